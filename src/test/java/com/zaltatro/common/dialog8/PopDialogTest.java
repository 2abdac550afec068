/*
 * Drives ConfirmDialog and PopDialog on a plain Activity, with one PopDialogListener that records
 * each callback as text in clicks. The first test presses the confirm's positive button, then a
 * pop option row, then the pop's negative button, and compares the recorded order. The second
 * finishes the screen while a dialog is open, then dismisses the dialog.
 */
package com.zaltatro.common.dialog8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.dialog8.popdialogs.ConfirmDialog;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A ConfirmDialog and a PopDialog shown from a screen hand their buttons and option rows to the
 * caller's listener, closing first.
 */
@RunWith(RobolectricTestRunner.class)
public class PopDialogTest {

    @Test
    public void buttonsAndRowsReachTheCallersListener() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        final List<String> clicks = new ArrayList<String>();
        // Option rows are recorded as text@position, so a single string shows both the row and its
        // index.
        PopDialogListener listener = new PopDialogListener() {
            @Override
            public void onNegativeClick() {
                clicks.add("negative");
            }

            @Override
            public void onPositiveClick() {
                clicks.add("positive");
            }

            @Override
            public void onOptionClick(OptionRow row) {
                clicks.add(row.getText() + "@" + row.getPosition());
            }
        };

        ConfirmDialog confirm = new ConfirmDialog(screen);
        confirm.setTitle("删除录音");
        confirm.setMessage("你确定删除所有录音?");
        confirm.setOnDialogClickListener(listener);
        confirm.show();
        confirm.findViewById(R.id.positiveBtn).performClick();
        // Pressing positive must also close the dialog.
        assertFalse(confirm.isShowing());

        PopDialog pop = new PopDialog(screen);
        pop.addOption("省流量升级");
        pop.addOption("直接升级");
        pop.setListener(listener);
        pop.show();
        // Options become children of optionArea in the order they were added, so child 1 holds the
        // second option.
        ViewGroup rows = (ViewGroup) pop.findViewById(R.id.optionArea);
        assertEquals("直接升级", ((TextView) rows.getChildAt(1).findViewById(R.id.optionHint)).getText().toString());
        // The row click must report position 1; the dialog is shown again because its negative
        // button is pressed next.
        rows.getChildAt(1).performClick();
        pop.show();
        pop.findViewById(R.id.negativeBtn).performClick();

        // The order matters: positive, then the row at position 1, then negative.
        assertEquals("[positive, 直接升级@1, negative]", clicks.toString());
    }

    /** A dialog closed as its screen finishes takes its window with it. */
    @Test
    public void aDialogClosedAsItsScreenFinishesIsGone() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        ConfirmDialog confirm = new ConfirmDialog(screen);
        confirm.show();
        // The screen finishes first and the dialog is dismissed afterwards, which is the order
        // this test covers.
        screen.finish();
        confirm.dismiss();
        assertFalse("the dialog is gone", confirm.isShowing());
    }
}

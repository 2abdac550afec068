/*
 * Exercises AbsFrameworkFragment's page stack on a plain FragmentActivity. A first
 * MainFragmentContainer is committed into a container, startFragment pushes a second one tagged
 * with its class name, and finish pops it. The checks cover the new page's container, its
 * arguments, and the first page's hidden state before and after.
 */
package com.zaltatro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page started from another with startFragment opens on top of it, in its container, with the
 * arguments; finish takes it away and shows the first page again.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsFrameworkFragmentTest {

    @Test
    public void startFragmentOpensOnTopAndFinishReturns() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // Fragments are added by container id, and the new page's id is compared to this one.
        container.setId(0x7f7f0001);
        activity.setContentView(container);
        FragmentManager manager = activity.getSupportFragmentManager();
        MainFragmentContainer first = new MainFragmentContainer();
        // commitNow attaches first before startFragment is called on it.
        manager.beginTransaction().add(container.getId(), first).commitNow();

        Bundle args = new Bundle();
        args.putString("audio_bundle", "history");
        first.startFragment(MainFragmentContainer.class, args, true);
        // The transaction from startFragment may be queued, so it is flushed before the checks;
        // the same is done after finish.
        manager.executePendingTransactions();

        // The new page is found through its class name, used as its tag.
        Fragment top = manager.findFragmentByTag(MainFragmentContainer.class.getName());
        assertTrue(top instanceof MainFragmentContainer && top != first);
        assertEquals(container.getId(), top.getId());
        assertEquals("history", top.getArguments().getString("audio_bundle"));
        assertTrue(first.isHidden());

        ((AbsFrameworkFragment) top).finish();
        manager.executePendingTransactions();
        assertFalse(top.isAdded());
        assertFalse(first.isHidden());
    }
}

/*
 * Robolectric tests drive the feedback, history, detail and report screens against a local server
 * whose feedback handler records each form, uploaded recording and reply. The handler keeps its
 * lists across tests, so each test counts entries before acting and then looks only at the newest
 * ones. The screens work off the main thread, so waitFor alternates moving the main looper with
 * real sleeps until a condition holds, and holds scans a list's adapter for a row with a given
 * text.
 */
package com.zaltatro.android.app.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.userfeedback.history.FeedbackDetailFragment;
import com.zaltatro.android.app.userfeedback.history.FeedbackListFragment;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackDetail;
import com.zaltatro.android.app.userfeedback.history.model.FeedbackItem;
import com.zaltatro.android.app.userfeedback.history.dialog.ContentDialog;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.shiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.screens.FeedbackHandler;
import stubserver.screens.ScreensHandlers;

/**
 * Feedback against the feedback stand-in, on a phone without a SIM: an empty text is refused; a
 * feedback with type, text and contact reaches the server and the success toast shows; the history
 * lists it and the detail shows the service's reply; an identify feedback on wifi first uploads the
 * unrecognized recordings and names them in its text; back with text asks before discarding; a
 * report that names no song is refused and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void startServer() {
        // Called before each test so the server is up before any screen sends a request.
        StubServer.get();
    }

    @Test
    public void emptyTextIsRefused_typedFeedbackIsSentAndItsReplyShowsInTheHistory() throws Exception {
        final FeedbackHandler server = ScreensHandlers.FEEDBACK;
        // Counted first because feedbacks from earlier tests stay on the server.
        final int before = server.getFeedbacks().size();
        FeedBackFragment page = Robolectric.setupActivity(FeedBackFragment.class);
        EditText content = (EditText) page.findViewById(R.id.feed_content);
        ((EditText) page.findViewById(R.id.feed_contact)).setText("13800000000");

        // The contact is filled but the text is empty, so the submit only shows the empty-text
        // toast.
        page.findViewById(R.id.feed_submit).performClick();
        assertEquals(page.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        // The type row opens a chooser dialog; picking the identify entry sets the type, which the
        // form then sends as ctype 4.
        page.findViewById(R.id.feedback_type_layout).performClick();
        Dialog typeDialog = ShadowDialog.getLatestDialog();
        typeDialog.findViewById(R.id.fb_identify_layout).performClick();
        content.setText("听歌识曲识别不出这首歌");
        page.findViewById(R.id.feed_submit).performClick();
        // There are two waits because the form reaching the server and the success toast may
        // happen at different times.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getFeedbacks().size() > before;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.feedback_success)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        List<FeedbackHandler.Feedback> sent = server.getFeedbacks();
        FeedbackHandler.Feedback feedback = sent.get(sent.size() - 1);
        // an identify feedback carries the failed recordings' ids after a space (none here)
        assertEquals("听歌识曲识别不出这首歌 ", feedback.form.get("content"));
        assertEquals("13800000000", feedback.form.get("contact"));
        assertEquals("4", feedback.form.get("ctype"));
        // Exactly one new feedback arrived, so the submit was sent only once.
        assertEquals(before + 1, sent.size());

        // The reply is added on the server before the detail screen is opened, so it is there when
        // that screen loads the messages.
        server.reply(feedback.fid, "已收到，正在处理");
        final FeedbackListFragment history = Robolectric.setupActivity(FeedbackListFragment.class);
        final ListView list = ((com.zaltatro.common.widget.listview.PullToRefreshListView) history
                .findViewById(R.id.kg_fb_history_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return holds(list, "听歌识曲识别不出这首歌");
            }
        });
        // The detail screen is opened with an intent built by hand rather than by tapping a row:
        // the feedback id as a string, its text and its add time.
        Intent detail = new Intent(history, FeedbackDetailFragment.class)
                .putExtra("EXTRA_FID", String.valueOf(feedback.fid))
                .putExtra("EXTRA_INIT_CONTENT", "听歌识曲识别不出这首歌")
                .putExtra("EXTRA_INIT_TIME", feedback.addTime);
        FeedbackDetailFragment chat = Robolectric.buildActivity(FeedbackDetailFragment.class, detail).setup().get();
        final ListView messages = ((com.zaltatro.common.widget.listview.PullToRefreshListView) chat
                .findViewById(R.id.kg_fb_detail_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return holds(messages, "已收到，正在处理");
            }
        });
        // The detail lists the feedback's own text as well as the reply.
        assertTrue(holds(messages, "听歌识曲识别不出这首歌"));
        // The server holds one message for this feedback, the reply added above.
        assertTrue(server.getMessages(feedback.fid).size() == 1);
    }

    @Test
    public void backWithTextAsksBeforeDiscarding() {
        FeedBackFragment page = Robolectric.setupActivity(FeedBackFragment.class);
        ((EditText) page.findViewById(R.id.feed_content)).setText("写了一半");
        // With text in the box, back shows the discard question and leaves the page open.
        page.findViewById(R.id.common_title_bar_btn_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(page.isFinishing());
        assertTrue(ask instanceof ContentDialog);
        // The negative button discards the text, and the page then finishes.
        ask.findViewById(R.id.negativeBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void identifyFeedbackOnWifiUploadsTheFailedRecordingsAndNamesThem() throws Exception {
        final FeedbackHandler server = ScreensHandlers.FEEDBACK;
        final int before = server.getFeedbacks().size();
        final int recordingsBefore = server.getRecordings().size();
        // The upload switch in the config is turned on and the active network set to connected
        // wifi, both before the page is built.
        ConfigManager.getInstance().put(ConfigKeys.FEEDBACK_UPLOAD_RECORDING, "1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The file is 8 bytes long, so the server must record a size of 8 for the upload.
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unrecognized.wav");
        FileOutputStream out = new FileOutputStream(wav);
        out.write(new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4});
        out.close();
        // A record with result type 0 and this save path is put in the record table for the
        // identify feedback to find.
        RecognizeRecord recording = new RecognizeRecord();
        recording.setResultType(0);
        recording.setSaveTime("2026-12-16 07:00:00");
        recording.setSavePath(wav.getPath());
        HunterRecordDao.insertRecord(recording);

        FeedBackFragment page = Robolectric.setupActivity(FeedBackFragment.class);
        page.findViewById(R.id.feedback_type_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_identify_layout).performClick();
        ((EditText) page.findViewById(R.id.feed_content)).setText("这段没识别出来");
        ((EditText) page.findViewById(R.id.feed_contact)).setText("13800000000");
        page.findViewById(R.id.feed_submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the recordings go up on their own thread, beside the feedback
                return server.getFeedbacks().size() > before && server.getRecordings().size() > recordingsBefore;
            }
        });
        List<Map<String, String>> recordings = server.getRecordings();
        assertEquals(recordingsBefore + 1, recordings.size());
        // The fpid the server gave the upload must then appear in the feedback's text after
        // '失败录音fpid:'.
        String fpid = recordings.get(recordings.size() - 1).get("fpid");
        assertEquals("8", recordings.get(recordings.size() - 1).get("size"));
        List<FeedbackHandler.Feedback> sent = server.getFeedbacks();
        assertTrue(sent.get(sent.size() - 1).form.get("content").contains("失败录音fpid:" + fpid));
    }

    @Test
    public void reportNamingNoSongIsRefusedAndSaysSo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportIllContentActivity.class)
                .putExtra("ill_content_song", "无名歌曲");
        final ReportIllContentActivity page = Robolectric.buildActivity(ReportIllContentActivity.class, intent).setup().get();
        // Tapping the song row and then copying the captcha shown on screen into the code box
        // gives a valid code, so only the song name decides the result.
        page.findViewById(R.id.song_text).performClick();
        ((EditText) page.findViewById(R.id.authcode_text))
                .setText(((TextView) page.findViewById(R.id.report_captcha)).getText());
        page.findViewById(R.id.report_submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getString(R.string.report_failure).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure toast the page stays open.
        assertFalse(page.isFinishing());
    }

    /**
     * Up to 100 rounds, each moving the looper 100 ms, checking the condition and then sleeping 50
     * ms of real time; that is about 10 s of looper time, and a condition that never holds ends in
     * an AssertionError.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Whether a row of the list's adapter is a feedback or message with this text. */
    private static boolean holds(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter counts as a list with no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Both row types are trimmed before comparing, because an identify feedback's text
            // ends with a space, as the content sent in the first test shows.
            if (item instanceof FeedbackItem && text.equals(((FeedbackItem) item).content.trim())
                    || item instanceof FeedbackDetail && text.equals(((FeedbackDetail) item).getContent().trim())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Drives the feedback dialog end to end against a local test server. Setup points the API and CDN
 * base URLs at the server, clears the shared form state and builds an activity. Each test opens
 * the form, which loads its reasons from the server, picks the first one, then covers submit,
 * refusal, failed auth or recovery of a closed draft. Work the form does off the main thread is
 * awaited by polling the main looper, and the server's issued tokens and submissions are checked
 * afterwards.
 */
package com.ixtafen.feedback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.RecoveryDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedbackserver.FeedbackServer;

/** The feedback form (IxtafenSdk.showFeedbackDialog's FeedbackDialog.show) against the loopback feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitTest {
    private static final String APP_ID = "poly360";
    /**
     * Four reasons in display order; the first, shown as Bug and flagged input, is the one
     * openMainPage picks.
     */
    private static final String REASONS = "[{\"id\":\"bug\",\"input\":true,\"locales\":{\"en\":\"Bug\"}},"
            + "{\"id\":\"xd45kd8jfn661jqa\",\"locales\":{\"en\":\"Purchase\"}},"
            + "{\"id\":\"praise\",\"locales\":{\"en\":\"I like it\"}},"
            + "{\"id\":\"idea\",\"input\":true,\"locales\":{\"en\":\"Idea\"}}]";

    private FeedbackServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Serves the reasons file for this app id; addApp is left to each test, so one test can
        // run without a registered app.
        server = new FeedbackServer().putFile(APP_ID, "feedback.json", REASONS);
        FeedbackApi.apiBaseUrl = server.baseUrl();
        FeedbackApi.cdnBaseUrl = server.baseUrl();
        // The state holder is shared through getInstance, so its state and main items are cleared
        // to keep one test's input out of the next.
        FeedbackStateHolder.getInstance().reset();
        FeedbackStateHolder.getInstance().getMainItems().clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void describedFeedbackIsPostedWithTokenAndFinishPageShows() throws Exception {
        // Registers the app with the secret the build carries, so the auth call can issue a token.
        server.addApp(APP_ID, activity.getString(R.string.sdkX_ixtafen_app_secret));
        Dialog dialog = openMainPage();
        this.<EditText>view(dialog, R.id.feedback_user_input).setText("Level 12 never loads");
        this.<EditText>view(dialog, R.id.feedback_contact).setText("me@example.org");
        view(dialog, R.id.feedback_submit).performClick();
        idle(300);
        Button finish = view(dialog, R.id.feedback_finish_button);
        assertNotNull("finish page shown", finish);

        // The send runs on a worker thread, so the test waits until the server has recorded it.
        finish.performClick();
        waitFor(() -> !server.submissions().isEmpty());
        FeedbackServer.Submission sent = server.submissions().get(0);
        // The submission's token must be one the server issued, which shows that auth came before
        // the post.
        assertTrue(server.issuedTokens().contains(sent.token));
        assertEquals("bug", sent.fields.get("feedback_type_id"));
        assertEquals("Level 12 never loads", sent.fields.get("feedback_desc"));
        assertEquals("me@example.org", sent.fields.get("contact"));
        assertFalse(new JSONObject(sent.fields.get("details")).getString("identifier").isEmpty());
        // The dialog closes after the send; each poll also idles 100 ms so delayed posts can run.
        waitFor(() -> { idle(100); return !dialog.isShowing(); });
    }

    @Test
    public void emptyDescriptionIsRefused() throws Exception {
        server.addApp(APP_ID, activity.getString(R.string.sdkX_ixtafen_app_secret));
        Dialog dialog = openMainPage();
        // Submitting without typing anything must show the empty-description toast and stay on the
        // form page.
        view(dialog, R.id.feedback_submit).performClick();
        idle(300);
        assertEquals(activity.getString(R.string.feedback_description_empty), ShadowToast.getTextOfLatestToast());
        assertNull(dialog.findViewById(R.id.feedback_finish_button));
    }

    @Test
    public void refusedAuthShowsFailureAndKeepsForm() throws Exception {
        Dialog dialog = openMainPage(); // no app registered: the auth call answers an error
        this.<EditText>view(dialog, R.id.feedback_user_input).setText("crash");
        this.<EditText>view(dialog, R.id.feedback_contact).setText("me@example.org");
        view(dialog, R.id.feedback_submit).performClick();
        idle(300);
        view(dialog, R.id.feedback_finish_button).performClick();
        // The failure toast comes back from the worker; the extra 1300 ms of idling lets any
        // delayed reaction to it run before the dialog is checked.
        waitFor(() -> activity.getString(R.string.feedback_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        idle(1300);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, view(dialog, R.id.feedback_finish_button).getVisibility());
        assertTrue(server.submissions().isEmpty());
    }

    @Test
    public void closedFormWithTextIsOfferedBackThroughRecoveryDialog() throws Exception {
        server.addApp(APP_ID, activity.getString(R.string.sdkX_ixtafen_app_secret));
        Dialog dialog = openMainPage();
        this.<EditText>view(dialog, R.id.feedback_user_input).setText("Level 12 never loads");
        // Closing with text in the description keeps it as a draft for the next open.
        view(dialog, R.id.feedback_close).performClick();
        idle(100);

        // Opening again with a draft shows the recovery dialog first instead of the form.
        FeedbackDialog.show(activity, "1.0.0", APP_ID);
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertTrue(recovery instanceof RecoveryDialog);
        view(recovery, R.id.feedback_import).performClick();
        idle(300);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened instanceof FeedbackDialog);
        assertEquals("Level 12 never loads", this.<EditText>view(reopened, R.id.feedback_user_input).getText().toString());

        this.<EditText>view(reopened, R.id.feedback_contact).setText("me@example.org");
        view(reopened, R.id.feedback_submit).performClick();
        idle(300);
        view(reopened, R.id.feedback_finish_button).performClick();
        waitFor(() -> !server.submissions().isEmpty());
        // The reason picked before closing comes back with the text, so the reopened form posts it
        // without another pick.
        assertEquals("the reason picked before closing", "bug", server.submissions().get(0).fields.get("feedback_type_id"));
    }

    /** Opens the form, waits for the reasons from the server and picks "Bug", which asks for a description. */
    private Dialog openMainPage() throws Exception {
        Dialog dialog = FeedbackDialog.show(activity, "1.0.0", APP_ID);
        Button first = view(dialog, R.id.feedback_reason_1);
        // The reason buttons stay hidden until the list arrives from the server.
        waitFor(() -> first.getVisibility() == View.VISIBLE);
        assertEquals("Bug", first.getText().toString());
        first.performClick();
        idle(300);
        return dialog;
    }

    /**
     * An unchecked cast to the caller's view type: a wrong type fails where the caller uses it,
     * and a missing id gives null, which one test relies on.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(Dialog dialog, int id) {
        return (T) dialog.findViewById(id);
    }

    /**
     * Advances the paused main looper by the given time, running the delayed posts that fall due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (the feedback calls run on a worker thread). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock limit; each round idles the looper, then sleeps so the worker
        // thread can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

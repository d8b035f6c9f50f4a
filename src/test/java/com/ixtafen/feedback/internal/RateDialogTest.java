/*
 * Shows the rate dialog, touches its stars, sets a rating and taps rate, then checks which path
 * follows. A rating of 5 logs an in-app review request and closes the dialog without opening
 * feedback, while 1 closes it and opens the feedback form with no review request. The review
 * request is found through the log tag the setup makes loggable.
 */
package com.ixtafen.feedback.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.dialog.rate.IxtafenRateDialog;
import com.ixtafen.dialog.rate.R;
import com.ixtafen.feedback.FeedbackDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import feedbackserver.FeedbackServer;

/** The rate dialog as IxtafenSdk.showRateDialog builds it (threshold 3, in-app review on). */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    private FeedbackServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new FeedbackServer(); // the low-star path opens the feedback form, which fetches its reasons
        FeedbackApi.apiBaseUrl = server.baseUrl();
        FeedbackApi.cdnBaseUrl = server.baseUrl();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Has verbose messages under this tag recorded, so the tests can search the log for the
        // review request.
        ShadowLog.setLoggable("PlayCore", Log.VERBOSE);
        // Robolectric restarts its clock for each test: forget the previous test's click time
        Field lastClick = Class.forName("com.ixtafen.dialog.rate.ClassChecker").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Setting -1 is how the previous click time is forgotten; the target is null because the
        // field is static.
        lastClick.setLong(null, -1L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fiveStarsRequestTheStoreReview() {
        Dialog rate = rate(5);
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("requestInAppReview")));
        // Idles 2 s before checking that the dialog has closed and that no feedback form opened
        // instead.
        idle(2000);
        assertFalse(rate.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }

    @Test
    public void oneStarOpensTheFeedbackForm() {
        Dialog rate = rate(1);
        assertFalse(rate.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No review request may be logged on the low-star path.
        assertNull(ShadowLog.getLogsForTag("PlayCore").stream().filter(l -> l.msg.contains("requestInAppReview")).findAny().orElse(null));
    }

    /** Touches the stars (which stops the demo hand), sets the rating and taps the rate button. */
    private Dialog rate(int stars) {
        // Threshold 3 splits the two tests: a rating of 5 is above it and takes the review path,
        // while 1 is below it and takes the feedback path.
        IxtafenRateDialog dialog = new IxtafenRateDialog.Builder().setThreshold(3).setDismissOnRate(true)
                .buildWithoutSecret(activity, "poly360", true);
        dialog.show();
        idle(100);
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        // The down event goes through the bar's own touch handling before the rating is set from
        // code.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0);
        bar.dispatchTouchEvent(down);
        bar.setRating(stars);
        dialog.findViewById(R.id.btRate).performClick();
        // Lets the click's posted work run before the caller checks the dialogs.
        idle(100);
        return dialog;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Runs the update popup path. check writes a "start_popup" JSON into the service config
 * preferences, calls IxtafenUpdate.init and then checkAndShow on a plain host activity, idles the
 * main looper, and returns the activity that was started, or null. Before each test, setUp clears
 * the update cache and sets a Chinese default locale, which tearDown restores, so no earlier show
 * carries over. installedDaysAgo rewrites the first launch time and reinitializes the app info, so
 * the install age read afterwards changes.
 */
package com.ixtafen.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;


import sdk.EyewindSdk2;

/**
 * The update check as SdkX runs it (IxtafenUpdate.init, then checkAndShow at the end of the launch
 * flow). No remote config stand-in carries values, so "start_popup" comes from the service
 * config's cache of an earlier launch.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String APK = "http://127.0.0.1:9/poly360-2.0.apk";
    private static final String POPUP = "{\"id\":\"v2\",\"title\":{\"en\":\"New version\"},"
            + "\"content\":{\"en\":\"Faster levels\"},"
            + "\"redirect_button\":{\"title\":{\"en\":\"Update\"},\"url\":\"" + APK + "\"}}";
    /**
     * The only "}}" in POPUP is its end, which closes redirect_button and the root; the
     * replacement keeps one brace for redirect_button, adds close_button and remove_button, and
     * closes the root with the last brace.
     */
    private static final String HIDABLE = POPUP.replace("}}", "},\"close_button\":{\"title\":{\"en\":\"Later\"}},"
            + "\"remove_button\":{\"title\":{\"en\":\"Don't show again\"}}}");
    private Locale locale;
    private Activity host;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA); // in-app download is for Chinese devices; others get the browser
        // Clears whatever an earlier test recorded about shown popups, so the first check here can
        // show one.
        IxtafenUpdate.cleanAllCache();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void offeredVersionOpensUpdateActivityAndItsButtonEnqueuesTheDownload() throws Exception {
        Intent started = check(POPUP);
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
        UpdateActivity popup = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
        // The update button of the started popup must hand APK to the system download manager.
        popup.findViewById(R.id.esuBtUpdate).performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager)
                EyewindSdk2.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        long end = System.currentTimeMillis() + 5000; // the installer enqueues on its own thread
        while (downloads.getRequestCount() == 0) {
            if (System.currentTimeMillis() > end) fail("no download enqueued");
            Thread.sleep(10);
        }
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 100; id++) request = downloads.getRequest(id); // the shadow's ids run on across tests
        // The enqueued request must point at the redirect button's url.
        assertEquals(APK, shadowOf(request).getUri().toString());
        popup.finish();
    }

    @Test
    public void hidablePopupIsNotShownTwiceOnOneDay() {
        // The first check shows the hidable popup; a second checkAndShow on the same day must
        // start nothing.
        assertEquals(UpdateActivity.class.getName(), check(HIDABLE).getComponent().getClassName());
        IxtafenUpdate.checkAndShow(host);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void hidablePopupFirstShownLateIsShownAgainOnTheNextDay() {
        // At 10 days the popup shows; moving the install a day earlier makes it appear again, as a
        // later day would.
        installedDaysAgo(10);
        assertEquals(UpdateActivity.class.getName(), check(HIDABLE).getComponent().getClassName());
        installedDaysAgo(11);
        Intent again = check(HIDABLE);
        assertNotNull("not shown again a day after its first show (policy 1)", again);
        assertEquals(UpdateActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void emptyPopupConfigShowsNothing() {
        // An empty JSON object has no id or buttons, so no activity is started and check returns
        // null.
        assertNull(check("{}"));
    }

    /** An install {@code days} ago, as the app info reads it at launch. */
    private void installedDaysAgo(long days) {
        EyewindSdk2.getContext().getSharedPreferences("ixtafen_app_info", Context.MODE_PRIVATE).edit()
                .putString("first_launch_time", String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))).commit();
        // Reinitializing reads the rewritten first launch time back into the app info.
        EyewindSdk2.getAppInfo().init(EyewindSdk2.getContext(), EyewindSdk2.getChannel());
    }

    private Intent check(String startPopup) {
        EyewindSdk2.getContext().getSharedPreferences("ixtafen_service_config", Context.MODE_PRIVATE)
                .edit().putString("start_popup", startPopup).commit();
        // init runs before every checkAndShow, so each check reads the popup just written.
        IxtafenUpdate.init(host, "poly360", "test");
        IxtafenUpdate.checkAndShow(host);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }
}

/*
 * Helpers that reach resources, assets, configuration and toasts through the application context
 * from BaseApplication, plus a global click throttle that every caller shares through one static
 * timestamp.
 */
package com.cyvanix.framework.utils;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyvanix.framework.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

public class Tools {
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True when called again within 500 ms of the last accepted click; callers then ignore it. */
    public static synchronized boolean cantOnclik() {
        long now = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged, so the 500 ms window counts from the last
        // accepted click. Example: clicks at 0, 300 and 600 ms give false, true, false.
        if (now - lastClickTime < CLICK_INTERVAL) return true;
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel; example: at density 2.625, 10 dp is 26.25 and becomes 26.
        return Math.round(dpToPx((float) dp));
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                BaseApplication.getContext().getResources().getDisplayMetrics());
    }

    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                BaseApplication.getContext().getResources().getDisplayMetrics());
    }

    /** The asset, or null when it cannot be opened. */
    public static InputStream getAssetsInputSteam(String name) {
        try {
            return BaseApplication.getContext().getAssets().open(name);
        } catch (IOException e) {
            LogUtil.e("asset not found: " + name);
            // Callers must handle null and close the stream they get.
            return null;
        }
    }

    public static String getResString(int id) {
        return BaseApplication.getContext().getString(id);
    }

    public static int getResColor(int id) {
        return ContextCompat.getColor(BaseApplication.getContext(), id);
    }

    /** A tablet: smallest screen width of 600 dp or more. */
    public static boolean isPad() {
        Configuration config = BaseApplication.getContext().getResources().getConfiguration();
        // Uses the smallest width, so the answer does not change with rotation.
        return config.smallestScreenWidthDp >= 600;
    }

    public static void printLog(String msg) {
        // Debug level, under the same tag LogUtil uses.
        Log.d("TJLog", String.valueOf(msg));
    }

    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the view the theme's touch ripple as foreground (borderless when asked), so a press
     * shows on any background.
     */
    public static void setOnclickBackground(View view, boolean borderless) {
        if (view == null) return;
        int attr = borderless ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground;
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
        // View.setForeground needs API 23 or later; the drawable is read before recycle returns
        // the array to its pool.
        view.setForeground(a.getDrawable(0));
        a.recycle();
        // Made clickable so the ripple reacts to presses even before a click listener is set.
        view.setClickable(true);
    }
}

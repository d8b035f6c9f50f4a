/*
 * Static helpers for the feedback screens: cache paths and bitmap decoding for screenshots,
 * hashing for cache names, locale codes and description lookup, theme and screen queries, and
 * inflating and sliding pages. Screenshots live under the app cache directory in feedback/images.
 * saveScaledBitmap writes the full decoded image there and returns a small thumbnail, and
 * loadCachedBitmap later reads the same file back at thumbnail size. The private constructor
 * throws, so the class is never instantiated.
 */
package com.ixtafen.feedback.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class Helper {

    private Helper() {
        throw new AssertionError();
    }

    @NonNull
    private static File ensureImagesDir(@NonNull Context context) {
        File dir = getImagesDir(context);
        if(dir.isDirectory()) return dir;
        if(dir.exists()) dir.delete();
        dir.mkdirs();
        return dir;
    }

    @Nullable
    public static Bitmap saveScaledBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull File target) throws IOException {
        final ContentResolver contentResolver = context.getContentResolver();

        final BitmapFactory.Options info = new BitmapFactory.Options();
        info.inJustDecodeBounds = true;
        try(InputStream stream = contentResolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, info);
            // inSampleSize comes from the larger side as (side + 1200) / 2000: 4000 gives 2 and
            // 2800 gives 2, while any side under 800 gives 0, which the decoder treats as 1.
            info.inSampleSize = (Math.max(info.outHeight, info.outWidth) + 1200) / 2000;
            info.inJustDecodeBounds = false;
        }

        try(InputStream stream = contentResolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, info);
            if (bitmap == null) return null;
            // The full decoded bitmap is written to target as PNG before the thumbnail is made, so
            // the file keeps the larger image.
            try(FileOutputStream os = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }

            // The thumbnail is at most 64 dp wide and keeps the aspect ratio. At density 3, 64 dp
            // is 192 px, so a 2000 x 1500 bitmap has a ratio of about 10.42 and becomes 192 x 144;
            // a bitmap narrower than 192 px keeps its size.
            int newWidth = Math.min(Helper.dpToPx(context, 64.0F), bitmap.getWidth());
            float ratio = (float) bitmap.getWidth() / (float) newWidth;
            int newHeight = (int) (bitmap.getHeight() / ratio);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            // createScaledBitmap hands back the source itself when the size is unchanged
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        }
    }
    public static int dpToPx(@NonNull Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 64 dp at density 2.625 is 168
        // + 0.5, which truncates to 168.
        return (int) (dp * metrics.density + 0.5f);
    }

    @NonNull
    public static byte[] digest(@NonNull String algorithm, @NonNull byte[] src) {
        Objects.requireNonNull(algorithm);
        Objects.requireNonNull(src);

        // The checked NoSuchAlgorithmException is rethrown unchecked, so callers need no try
        // block.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return md.digest(src);
    }

    @NonNull
    public static File getFeedbackDir(@NonNull Context context) {
        return new File(context.getCacheDir(), "feedback");
    }
    @NonNull
    public static File getImagesDir(@NonNull Context context) {
        return new File(getFeedbackDir(context), "images");
    }
    @NonNull
    public static File getImageFile(@NonNull Context context, @NonNull String filename, boolean ensureDir) {
        Objects.requireNonNull(filename);
        return new File(
                ensureDir ? ensureImagesDir(context) : getImagesDir(context),
                filename
        );
    }

    public static int getScreenHeight(@NonNull Window window) {
        Point point = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }

    @NonNull
    static List<String> getLocaleCodes(@NonNull Context context) {
        Locale locale;
        List<Locale> locale_list = new ArrayList<>();
        Configuration configuration = context.getResources().getConfiguration();
        List<String> localeCodes = new ArrayList<>();
        boolean hasEn = false;

        // Before API 24, only the single configured locale is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locale = configuration.locale;
            locale_list.add(locale);
        } else {
            LocaleList localeList = configuration.getLocales();

            for (int i = 0; i < localeList.size(); ++i) {
                locale_list.add(localeList.get(i));
            }
        }

        // For each locale, this adds language-country, then zhCN for zh-CN, then the bare
        // language. Reaching any English locale adds en and stops, and en is appended at the end
        // if none was seen. zh-CN followed by en-US gives zh-CN, zhCN, zh, en; fr-FR alone gives
        // fr-FR, fr, en.
        for (Locale val : locale_list) {
            String language = val.getLanguage();
            String country = val.getCountry();

            if ("en".equals(language)) {
                localeCodes.add("en");
                hasEn = true;
                break;
            }
            localeCodes.add(language + "-" + country);
            if ("zh".equals(language) && "CN".equals(country))
                localeCodes.add("zhCN");
            localeCodes.add(language);
        }

        if (!hasEn) localeCodes.add("en");
        return localeCodes;
    }

    @Nullable
    static String resolveDescription(@NonNull List<String> localePriorities, Map<String, String> descriptions) {
        for (String lang : localePriorities) {
            String description = descriptions.get(lang);
            if (description != null)
                return description;
        }
        return null;
    }

    public static void hideKeyboard(View view) {
        // Any exception while hiding the keyboard is printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @NonNull
    static <V extends FeedbackPage<? extends View>> V inflateWithScroll(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @LayoutRes int layoutRes, boolean scrollable) {
        View rootView = inflater.inflate(layoutRes, parent, false);
        if (rootView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && scrollable) {
            NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
            scrollView.addView(rootView);
            parent.addView(scrollView);
        } else {
            parent.addView(rootView);
        }
        return (V) rootView;
    }

    public static boolean isTablet(@NonNull Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private static void removeFromGroup(ViewGroup parent, FeedbackPage<?> fragment) {
        parent.removeView(fragment.self());
    }

    @Nullable
    public static Bitmap loadCachedBitmap(@NonNull Context context, @NonNull String filename) throws IOException {
        File file = getImageFile(context, filename, false);
        if(!file.exists()) return null;
        BitmapFactory.Options info = new BitmapFactory.Options();
        info.inJustDecodeBounds = true;
        try (InputStream stream = new FileInputStream(file)) {
            BitmapFactory.decodeStream(stream, null, info);
            // The sample size is the stored width divided by 64 dp in pixels, so 2000 / 192 = 10,
            // which the decoder rounds down to a power of two, here 8. Widths under 192 give 0,
            // which is decoded at full size.
            info.inSampleSize = info.outWidth / dpToPx(context, 64.0F);
            info.inJustDecodeBounds = false;
        }

        try (InputStream stream = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(stream, null, info);
        }
    }

    @NonNull
    public static String md5Hex(@NonNull byte[] src) {
        return toHex(digest("MD5", src));
    }
    /**
     * An insertion-ordered map that drops its oldest entry once it holds more than capacity
     * entries; storeShot re-inserts keys to refresh their position.
     */
    public static Map<String, Bitmap> createBitmapCache(int capacity) {
        return new LinkedHashMap<String, Bitmap>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > capacity;
            }
        };
    }
    @Nullable
    public static TypedValue resolveThemeAttr(@NonNull Context context, @AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, typedValue, true);
        return success ? typedValue : null;
    }
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attrRes, @ColorInt int defaultColor) {
        TypedValue value = resolveThemeAttr(context, attrRes);
        return value == null ? defaultColor : value.data;
    }
    static void switchPage(@Nullable FeedbackPage<?> from, @NonNull FeedbackPage<?> to, @NonNull ViewGroup parent) {
        // A null from page means nothing is animated, not even the incoming page. Otherwise the
        // old page slides out and is removed from parent when done, while the new one slides in.
        if(from == null) return;
        PageAnimator.slideThen(from.self(), (short) 3, 200, () -> {
            removeFromGroup(parent, from);
        });
        PageAnimator.slide(to.self(), (short) 1, 200);
    }
    @NonNull
    private static String toHex(@NonNull byte[] bytes) {
        // Each byte is masked to 0..255 and padded to two hex digits, so 10 gives 0a and -1 gives
        // ff, and an MD5 digest becomes 32 characters.
        if (bytes.length == 0) return "";

        StringBuilder buf = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(0xff & aByte);
            if (hex.length() < 2) buf.append(0);
            buf.append(hex);
        }
        return buf.toString();
    }

}

package com.cyvanix.framework.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import com.cyvanix.framework.base.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads local files and URLs into ImageViews through Glide. Each getInstance() is a loader with
 * its own default size and listener; the cache settings are shared.
 */
public class ImageDownloader {

    public interface OnImageLoaderListener {
        void onSuccess(String url, String path, Bitmap bitmap);

        void onFail(String url);
    }

    /**
     * 0 keeps Glide's default memory cache; read only on the first load.
     */
    private static int cacheSize;
    private static boolean strictMode = true;
    private static boolean sizeStrictMode = true;
    /**
     * Set on the first load; later setCacheSize calls have no effect.
     */
    private static boolean glideReady;
    /** Bumped by remove(path) so the next load of that path reads the file again. */
    private static final Map<String, Integer> versions = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int defaultWidth;
    private int defaultHeight;
    private OnImageLoaderListener onImageLoaderListener;

    /**
     * A new loader on every call, so one caller's size and listener never reach another's.
     */
    public static ImageDownloader getInstance() {
        return new ImageDownloader();
    }

    /** Memory cache size in bytes, applied before the first load. */
    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    /** Strict: every load reads its source again instead of the memory cache. */
    public static void setIsStrictMode(boolean isStrictMode) {
        strictMode = isStrictMode;
    }

    /** Size strict: images come out at exactly the default size; else at most that size. */
    public static void setIsSizeStrictMode(boolean isSizeStrictMode) {
        sizeStrictMode = isSizeStrictMode;
    }

    public void setDefaultImgSize(int width, int height) {
        this.defaultWidth = width;
        this.defaultHeight = height;
    }

    public void setOnImageLoaderListener(OnImageLoaderListener listener) {
        this.onImageLoaderListener = listener;
    }

    /**
     * Raising the version changes the request signature and so the cache key for this path; e.g. 0
     * becomes 1 after the first remove.
     */
    public void remove(String path) {
        synchronized (versions) {
            Integer v = versions.get(path);
            versions.put(path, v == null ? 1 : v + 1);
        }
    }

    /** Loads path (a file path or an http(s) URL) into the view; may be called off the main thread. */
    public void load(final String path, final ImageView imageView) {
        // Glide's into(view) needs the main thread, so other threads post the same call there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> load(path, imageView));
            return;
        }
        // Captured now; a listener set after this call is not used for this load.
        final OnImageLoaderListener listener = onImageLoaderListener;
        if (path == null || path.isEmpty()) {
            // A null path reaches onFail as "null".
            if (listener != null) listener.onFail(String.valueOf(path));
            return;
        }
        // Must run before Glide.with so a custom cache size takes effect.
        initGlide();
        boolean isUrl = path.startsWith("http://") || path.startsWith("https://");
        Object model = isUrl ? path : new File(path);
        int version;
        // versions is a plain HashMap, so every access holds its lock.
        synchronized (versions) {
            Integer v = versions.get(path);
            version = v == null ? 0 : v;
        }
        // The application context ties the request to the app, not to the activity's lifecycle.
        RequestBuilder<Bitmap> request = Glide.with(imageView.getContext().getApplicationContext())
                .asBitmap()
                .load(model)
                .signature(new ObjectKey(version))
                .skipMemoryCache(strictMode);
        // The size applies only when both sides are positive; otherwise Glide sizes to the view.
        if (defaultWidth > 0 && defaultHeight > 0) {
            request = request.override(defaultWidth, defaultHeight);
            if (!sizeStrictMode) request = request.downsample(DownsampleStrategy.AT_MOST);
        }
        // onSuccess gets the file path for local loads and null for URLs.
        final String localPath = isUrl ? null : path;
        request.into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                getView().setImageBitmap(resource);
                if (listener != null) listener.onSuccess(path, localPath, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (listener != null) listener.onFail(path);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
                getView().setImageDrawable(placeholder);
            }
        });
    }

    /**
     * Synchronized and flagged so Glide.init runs at most once across threads.
     */
    private static synchronized void initGlide() {
        if (glideReady) return;
        glideReady = true;
        // Without a cache size, Glide sets itself up with its defaults on first use.
        if (cacheSize > 0) {
            Glide.init(BaseApplication.getContext(), new GlideBuilder().setMemoryCache(new LruResourceCache(cacheSize)));
        }
    }
}

/*
 * Process-wide singleton, created on first getInstance through the nested Holder class, that keeps
 * feedback state across dialog instances: the cached main and tip reason lists, the pending
 * request builder and weak references to the registered controllers. Controllers register
 * themselves and check the cached lists to decide whether to fetch again. reset drops the pending
 * request so the next main dialog builds a new one. Once a registered controller is collected, its
 * getter returns null.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackStateHolder {

    String lastTag;
    private final List<FeedbackReason> mainItems = new ArrayList<>();
    private final List<FeedbackReason> tipItems = new ArrayList<>();
    private FeedbackRequestBuilder pendingRequest;
    private WeakReference<FeedbackPageController> mainPageRef;
    private WeakReference<FeedbackTipsController> tipsPageRef;
    private boolean cacheCleared;

    private FeedbackStateHolder() {
    }

    /**
     * Deletes children depth-first before the directory itself, since File.delete fails on a
     * non-empty directory; delete results are ignored. For a plain file listFiles returns null and
     * only that file is deleted.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        final File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    @NonNull
    public static FeedbackStateHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void reset() {
        setRequest(null);
    }

    void clearCacheOnce(@NonNull Context context) {
        // The flag lives in the singleton, so the images directory is wiped at most once per
        // process.
        if (cacheCleared) return;
        cacheCleared = true;
        deleteRecursively(Helper.getImagesDir(context));
    }

    @Nullable
    FeedbackRequestBuilder getRequest() {
        return pendingRequest;
    }

    @Nullable
    FeedbackPageController getMainPage() {
        return mainPageRef == null ? null : mainPageRef.get();
    }

    @Nullable
    FeedbackTipsController getTipsPage() {
        return tipsPageRef == null ? null : tipsPageRef.get();
    }

    /**
     * A held request with an empty reason list counts as not pending.
     */
    public boolean hasPendingRequest() {
        return !mainItems.isEmpty() && pendingRequest != null;
    }

    @NonNull
    public List<FeedbackReason> getMainItems() {
        return mainItems;
    }

    @NonNull
    public List<FeedbackReason> getTipItems() {
        return tipItems;
    }

    void setRequest(@Nullable FeedbackRequestBuilder request) {
        pendingRequest = request;
    }

    void setMainPage(@Nullable FeedbackPageController page) {
        if (page == null) {
            mainPageRef = null;
        } else {
            mainPageRef = new WeakReference<>(page);
        }
    }

    void setTipsPage(@Nullable FeedbackTipsController page) {
        if (page == null) {
            tipsPageRef = null;
        } else {
            tipsPageRef = new WeakReference<>(page);
        }
    }

    private static final class Holder {
        static final FeedbackStateHolder INSTANCE = new FeedbackStateHolder();
    }
}

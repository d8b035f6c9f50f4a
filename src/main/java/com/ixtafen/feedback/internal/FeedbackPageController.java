/*
 * Drives the main feedback dialog. The constructor clears the cached images directory once,
 * registers itself in the shared state holder, reuses a saved request builder or creates one, and
 * starts a background fetch of reasons when none are cached. It then opens the start page, or the
 * main page when a saved request names a reason found among at least four cached ones. Pages are
 * swapped inside one parent frame by switchPage, and arguments for the main page travel through
 * pageArgs keyed by layout id. The finished flag, set by release, stops a late fetch from touching
 * the UI.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.FeedbackLifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FeedbackPageController implements View.OnClickListener {

    /**
     * Supplies the executor, HTTP client, app id and pendingTask slot used by fetchItems, and runs
     * submission and dismissal.
     */
    final FeedbackSubmitter presenter;
    final FeedbackLifecycleFragment fragment;
    final List<String> pathList;
    private final FeedbackDialog dialog;
    private final FrameLayout pageParent;
    private final boolean fullscreen;
    /**
     * Page arguments keyed by layout id; showMainPage stores an Object[] of reason, fromStartPage
     * and withDescription here, read back through getPageArg.
     */
    private final Map<Integer, Object> pageArgs = new ArrayMap<>();

    /**
     * Volatile because fetchItems reads it on the executor's thread.
     */
    private volatile boolean finished;
    private FeedbackPage<?> currentPage = null;
    /**
     * Handed to presenter.dismiss in release; starts true.
     */
    boolean cancelable = true;

    public FeedbackPageController(
            @NonNull FeedbackDialog dialog,
            @NonNull String appVersion,
            @NonNull String appId,
            @NonNull String appKey,
            @NonNull FeedbackLifecycleFragment fragment,
            @NonNull Feedback.DialogOptions options,
            @Nullable Feedback.Callback listener,
            boolean fullscreen) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.fullscreen = fullscreen;
        pathList = Helper.getLocaleCodes(dialog.getContext());
        pageParent = findPageView(R.id.feedback_page_parent);

        FeedbackStateHolder stateHolder = FeedbackStateHolder.getInstance();
        // The holder is a singleton, so only the first controller in the process wipes the images
        // directory.
        stateHolder.clearCacheOnce(dialog.getContext());
        stateHolder.setMainPage(this);

        // Kept apart from request so the check below can tell a reused builder from a freshly
        // created one.
        final FeedbackRequestBuilder savedRequest = stateHolder.getRequest();
        FeedbackRequestBuilder request = savedRequest;
        if (request == null) {
            request = new FeedbackRequestBuilder(dialog.getContext(), appId, appKey, appVersion, null);
        }
        // Stored so a later dialog can reuse the same builder until the holder is reset.
        stateHolder.setRequest(request);

        presenter = new FeedbackSubmitter(listener, options, appId, request);
        findPageView(R.id.feedback_close).setOnClickListener(this);

        // Fetches only when nothing is cached; any earlier pending task is cancelled first so one
        // fetch is in flight.
        if (stateHolder.getMainItems().isEmpty()) {
            presenter.cancelPendingTask();
            presenter.pendingTask = presenter.executor.submit(this::fetchItems);
        }
        // A request kept from an earlier session reopens the main page directly.
        if (savedRequest != null && stateHolder.getMainItems().size() >= 4) {
            // A saved request with no chosen type falls through to the start page.
            final String id = savedRequest.getFeedbackTypeId();
            if (id != null) {
                boolean checked = false;
                final List<FeedbackReason> mainItems = stateHolder.getMainItems();
                for (FeedbackReason reason : mainItems) {
                    if (id.equals(reason.getId())) {
                        // The main page opens with the reason whose id matched, including its
                        // isCustomAllowed flag.
                        showMainPage(reason, true, reason.isCustomAllowed());
                        checked = true;
                        break;
                    }
                }
                // An id that matches no cached reason opens the start page; the return keeps
                // showStartPage from running twice.
                if (!checked) showStartPage();
                return;
            }
        }
        showStartPage();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private <T extends View> T findPageView(@IdRes int resId) {
        // Throws NullPointerException when the dialog layout lacks the id; the cast to T is
        // unchecked, so a wrong view type surfaces as ClassCastException at the caller.
        return Objects.requireNonNull((T) dialog.findViewById(resId), "View is null");
    }

    /**
     * Runs on the main thread; refills the holder's list in place, keeping the same list object,
     * then refreshes the current page unless the controller was released.
     */
    private void updateItems(List<FeedbackReason> items) {
        List<FeedbackReason> reasons = FeedbackStateHolder.getInstance().getMainItems();
        reasons.clear();
        reasons.addAll(items);
        if (finished) return;
        final FeedbackPage<?> currentPage = this.currentPage;
        if (currentPage == null) return;
        currentPage.refresh();
    }

    /**
     * Called as switchPage's create callback before currentPage is replaced, so currentPage is
     * still the outgoing page whose height it copies. Fullscreen uses MATCH_PARENT; after the main
     * page the height is matched; after the start page it is scaled by 1.35. Any other previous
     * page leaves the height as inflated.
     */
    private void adjustFinishPageHeight(FeedbackFinishPage page) {
        page.getFinishButton().setOnClickListener(this);
        if (fullscreen) {
            final ViewGroup.LayoutParams layoutParams = page.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            page.setLayoutParams(layoutParams);
        } else if (currentPage instanceof FeedbackMainPage) {
            final ViewGroup.LayoutParams layoutParams = page.getLayoutParams();
            layoutParams.height = ((FeedbackMainPage) currentPage).getHeight();
            page.setLayoutParams(layoutParams);
        } else if (currentPage instanceof FeedbackStartPage) {
            final ViewGroup.LayoutParams layoutParams = page.getLayoutParams();
            // The cast truncates, e.g. a 401 px start page gives 541.35 and so 541 px.
            layoutParams.height = (int) (((FeedbackStartPage) currentPage).getHeight() * 1.35F);
            page.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runs on the presenter's executor. finished is checked before and after the network call so a
     * released controller neither starts nor applies a fetch, and the list update is posted to the
     * main thread. On IOException the list stays empty, so the next controller's constructor
     * fetches again.
     */
    private void fetchItems() {
        try {
            if (finished) return;
            final List<FeedbackReason> items = FeedbackApi.fetchFeedbackConfig(
                    presenter.httpClient, presenter.appId);
            presenter.pendingTask = null;
            if (finished) return;
            presenter.executor.runOnMainThread(() -> updateItems(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores clicks unless the finish page is showing; dismiss is handed to startSubmit as its
     * completion action, with false as the last flag.
     */
    private void onFinishClick() {
        if (!(currentPage instanceof FeedbackFinishPage)) return;
        final FeedbackFinishPage page = (FeedbackFinishPage) currentPage;
        presenter.startSubmit(page.getFinishButton(), page.getAnimView(), this::dismiss, false);
    }

    /**
     * Returns early when the requested layout is already shown, so the create callback does not
     * run then. Only the start page is inflated with fillViewport. The callback sees the new page
     * while currentPage still points at the old one.
     */
    private <T extends FeedbackPage<? extends View>> void switchPage(
            @LayoutRes int layoutId,
            @Nullable Consumer<T> createCallback) {
        if (currentPage != null && currentPage.getLayoutId() == layoutId) return;

        final boolean fillViewport = layoutId == R.layout.feedback_page_start;
        final FeedbackPage next = Helper.inflateWithScroll(
                dialog.getLayoutInflater(), pageParent, layoutId, fillViewport);

        if (createCallback != null) createCallback.accept((T) next);
        final FeedbackPage<?> previousPage = currentPage;
        currentPage = next;
        Helper.switchPage(previousPage, next, pageParent);
    }

    void dismiss() {
        dialog.dismiss();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    <T> T getPageArg(@LayoutRes int pageId) {
        return (T) pageArgs.get(pageId);
    }

    void hide() {
        dialog.hide();
    }

    /**
     * Setting finished first keeps a fetch still in flight from applying its result.
     */
    public void release() {
        finished = true;
        presenter.dismiss(cancelable);
    }

    void show() {
        dialog.show();
    }

    void showFinishPage() {
        // The finish page is sized from whichever page it replaces.
        switchPage(FeedbackFinishPage.getLayoutRes(), this::adjustFinishPageHeight);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_finish_button) {
            onFinishClick();
        }
    }

    void showMainPage(
            @NonNull FeedbackReason reason,
            boolean fromStartPage,
            boolean withDescription) {
        final int layoutId = FeedbackMainPage.getLayoutRes();
        // Args are stored before switching; if the main page is already shown, switchPage returns
        // early and only the stored args change.
        pageArgs.put(layoutId, new Object[]{reason, fromStartPage, withDescription});
        switchPage(layoutId, null);
    }

    void showStartPage() {
        switchPage(FeedbackStartPage.getLayoutRes(), null);
    }
}

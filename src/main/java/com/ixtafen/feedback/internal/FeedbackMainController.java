/*
 * Drives the main feedback page: it fills a two-level choice panel from a FeedbackReason, animates
 * between the scene list and the subtype list, and switches to a free-text page where screenshots
 * can be attached before submitting. bindData must run first, because it pulls the page
 * controller, submitter and reason from FeedbackStateHolder, and the buttons it then builds read
 * those fields. A screenshot pick goes through the fragment's image picker and is decoded on the
 * submitter's executor. The result lands in the shared bitmap cache and attachment list back on
 * the main thread, after which the shot cards are redrawn from that list.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.InAppDialog;
import com.ixtafen.feedback.view.CheckedButton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FeedbackMainController implements View.OnClickListener {

    /**
     * One holder per scene of the current reason, rebuilt by populateSelectLayout; used to uncheck
     * the other scenes when one is clicked.
     */
    private final List<SubtypeButton> subtypeButtons = new ArrayList<>();
    final FeedbackMainPage page;
    /**
     * Page controller from FeedbackStateHolder; its presenter field becomes model, and it provides
     * the image picker and page navigation.
     */
    private FeedbackPageController presenter;
    /**
     * Height animation currently running between the two select panels, or null; the animator
     * clears this field itself on end or cancel.
     */
    private PanelAnimator panelAnimator;
    private FeedbackSubmitter model;
    /**
     * Locale codes in priority order, passed to Helper.resolveDescription for the button labels.
     */
    private List<String> locales;
    private FeedbackReason reason;
    public FeedbackMainController(FeedbackMainPage page) {
        this.page = page;
    }

    /**
     * Moves from the select page to the free-text page: the indicator goes to step 2, the select
     * layout slides out with the code switchPage uses for an outgoing page, and the submit layout
     * slides in with the incoming code.
     */
    private void showCustomSubmit() {
        page.getIndicator().setCurrentState(2);
        PageAnimator.slide(page.getSelectLayout().root, (short) 3, 200);
        PageAnimator.slide(page.getCustomSubmitLayout().root, (short) 1, 200);
    }

    /**
     * Runs on the executor thread. It looks up the bitmap under name in memory, then in the image
     * cache directory, where a file can exist from an earlier pick of the same URI because name is
     * derived from the URI. A hit is stored with a null file so storeShot resolves the path
     * itself. An IOException is printed and falls through to decoding the URI again into a fresh
     * file, creating the directory if needed; a null decode leaves the card unchanged.
     */
    private void loadShotImage(String name, Context context, FeedbackMainPage.FeedbackShotCard shotCard, int index, Uri imageUri) {
        Bitmap bitmap = model.bitmapCache.get(name);
        try {
            if(bitmap == null) {
                // Try loading from existing file cache
                bitmap = Helper.loadCachedBitmap(context, name);
            }
            if(bitmap != null) {
                storeShot(shotCard, bitmap, name, index, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // No cached copy, decode from the picked URI
        try {
            File file = Helper.getImageFile(context, name, true);
            bitmap = Helper.saveScaledBitmap(context, imageUri, file);
            if (bitmap != null) {
                storeShot(shotCard, bitmap, name, index, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleUriPicked(Context context, FeedbackMainPage.FeedbackShotCard shotCard, int index, Uri imageUri) {
        if(imageUri == null) {
            return;
        }
        // The name is the MD5 hex of the URI text plus .png (32 hex characters, then .png), so the
        // same URI always maps to the same cache key and file.
        final String name = Helper.md5Hex(imageUri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        // A URI that is already attached is ignored. This check runs before the background work;
        // storeShot repeats it on the main thread because two picks of one URI can both pass here
        // before either is added.
        List<FeedbackRequestBuilder.FileAttachment> attachments = this.model.feedbackData.getAttachments();
        for (FeedbackRequestBuilder.FileAttachment attachment : attachments) {
            if(attachment.name.equals(name)) {
                return;
            }
        }
        model.executor.execute(() -> {
            loadShotImage(name, context, shotCard, index, imageUri);
        });
    }
    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }
    /**
     * Clicking a filled card removes that shot; cards drawn by refreshShotCards and by
     * onShotLoaded both route here through removeShot.
     */
    private void onExistingShotClick(String imageId, View v) {
        removeShot(imageId);
    }
    private void onNewShotClick(String imageId, View v) {
        removeShot(imageId);
    }
    /**
     * Shows the decoded bitmap on its card and reveals the following card as an empty slot for the
     * next shot; nextCard is null for the last card.
     */
    private void onShotLoaded(FeedbackMainPage.FeedbackShotCard shotCard, Bitmap bitmap, String imageId, FeedbackMainPage.FeedbackShotCard nextCard) {
        shotCard.setBitmap(bitmap, v -> onNewShotClick(imageId, v));
        if(nextCard != null) {
            nextCard.showEmpty();
        }
    }
    /**
     * Opens the picker through the page controller's fragment; a picked URI goes to
     * handleUriPicked, and a refused permission shows a short toast.
     */
    private void pickShotImage(FeedbackMainPage.FeedbackShotCard shotCard, int index) {
        Context context = page.getContext();
        this.presenter.fragment.pickImage(
                uri -> handleUriPicked(context, shotCard, index, uri),
                () -> showPermissionDenied(context)
        );
    }
    /**
     * Redraws every shot card from the attachment list: card i shows attachment i, the card right
     * after the last attachment becomes the empty add slot, and later cards are hidden. With two
     * attachments and four cards, cards 0 and 1 show images, card 2 is empty and card 3 is hidden;
     * with no attachments, card 0 is empty and the rest are hidden.
     */
    private void refreshShotCards() {
        List<FeedbackRequestBuilder.FileAttachment> fileAttachments = model.feedbackData.getAttachments();
        int index = -1;
        for (FeedbackMainPage.FeedbackShotCard shotCard : page.getCustomSubmitLayout().shotCards) {
            index++;
            int size = fileAttachments.size();
            if(size > index) {
                String name = fileAttachments.get(index).name;
                Bitmap bitmap = model.bitmapCache.get(name);
                // A bitmap evicted from memory is reloaded from its cached file and put back; if
                // the file is gone or yields no bitmap, the card gets a null bitmap.
                if(bitmap == null) {
                    try {
                        bitmap = Helper.loadCachedBitmap(page.getContext(), name);
                        if (bitmap != null) {
                            model.bitmapCache.put(name, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                shotCard.setBitmap(bitmap, v -> onExistingShotClick(name, v));
            } else if(size == index) {
                shotCard.showEmpty();
            } else {
                shotCard.hide();
            }
        }
    }
    /**
     * Reverse of showCustomSubmit: the indicator goes back to step 1 and both layouts slide back.
     */
    private void showSelectPage() {
        page.getIndicator().setCurrentState(1);
        PageAnimator.slideBack(page.getCustomSubmitLayout().root, (short) 2, 200);
        PageAnimator.slideBack(page.getSelectLayout().root, (short) 1, 200);
    }

    /**
     * Called on the executor thread with either a freshly written file or null for an already
     * cached one.
     */
    private void storeShot(FeedbackMainPage.FeedbackShotCard shotCard, Bitmap bitmap, String imageId, int index, File file) {
        // Removing before putting moves the key to the newest end of the insertion-ordered cache,
        // so a reused shot is the last to be evicted.
        model.bitmapCache.remove(imageId);
        model.bitmapCache.put(imageId, bitmap);
        // Index 3 is the last card handled by onClick, so only cards 0 to 2 have a next card to
        // reveal.
        FeedbackMainPage.FeedbackShotCard nextCard = (index < 3) ? page.getCustomSubmitLayout().shotCards[index + 1] : null;

        if (file != null) {
            // A newly written file is deleted when the VM exits; a cached one is only resolved to
            // its path, without creating the directory.
            file.deleteOnExit();
        } else {
            file = Helper.getImageFile(shotCard.image.getContext(), imageId, false);
        }
        FeedbackRequestBuilder.FileAttachment attachment = new FeedbackRequestBuilder.FileAttachment(imageId, file);
        // The attachment list and the card are both updated on the main thread.
        model.executor.runOnMainThread(() -> {
            // Rechecked here because the attachment list is changed only on this thread, so this
            // test cannot interleave with another add.
            List<FeedbackRequestBuilder.FileAttachment> imageNames = model.feedbackData.getAttachments();
            for (FeedbackRequestBuilder.FileAttachment existing : imageNames) {
                if (existing.name.equals(imageId)) {
                    return;
                }
            }
            imageNames.add(attachment);
            onShotLoaded(shotCard, bitmap, imageId, nextCard);
        });
    }
    /**
     * Drops the first attachment with that name, then redraws all cards so that later shots move
     * up one slot; the bitmap stays in the cache.
     */
    private void removeShot(String imageId) {
        Iterator<FeedbackRequestBuilder.FileAttachment> iterator = model.feedbackData.getAttachments().iterator();
        while(iterator.hasNext()) {
            FeedbackRequestBuilder.FileAttachment next = iterator.next();
            if (next.name.equals(imageId)) {
                iterator.remove();
                break;
            }
        }
        refreshShotCards();
    }

    /**
     * Cancelling a running animator first lets its cancel callback finish that transition, hiding
     * its outgoing panel and restoring wrap_content, before the new animator measures the panels.
     * true expands sceneLayout and collapses subtypeLayout, false does the reverse, and the
     * matching indicator is shown.
     */
    public void toggleSelectPanel(boolean toSecond) {
        if (panelAnimator != null) panelAnimator.cancel();
        FeedbackMainPage.FeedbackSelectLayout selectLayout = page.getSelectLayout();
        panelAnimator = new PanelAnimator(toSecond);
        panelAnimator.start();
        // An invisible subtype button is made visible on any switch, and nothing here hides it
        // again.
        if (selectLayout.subtypeButton.getVisibility() == View.INVISIBLE)
            selectLayout.subtypeButton.setVisibility(View.VISIBLE);
        if (toSecond) {
            selectLayout.sceneIndicator.setVisibility(View.INVISIBLE);
            selectLayout.subtypeIndicator.setVisibility(View.VISIBLE);
        } else {
            selectLayout.sceneIndicator.setVisibility(View.VISIBLE);
            selectLayout.subtypeIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The scene button reopens the scene list only when that list is gone. The subtype button
        // switches to the subtype list only while the scene list is visible and some scene is
        // checked.
        int id = v.getId();
        if (id == R.id.feedback_scene_button) {
            if (page.getSelectLayout().sceneLayout.getVisibility() == View.GONE)
                toggleSelectPanel(true);
        } else if (id == R.id.feedback_subtype_button) {
            if (page.getSelectLayout().sceneLayout.getVisibility() == View.VISIBLE ) {
                for (SubtypeButton holder : subtypeButtons) {
                    if (holder.button.isChecked()) {
                        toggleSelectPanel(false);
                    }
                }
            }
        } else if (id == R.id.feedback_submit) {
            FeedbackMainPage.FeedbackCustomSubmitLayout customSubmitLayout = page.getCustomSubmitLayout();
            String custom = customSubmitLayout.userInput.getText().toString();
            // An empty description is reported before the validate result is looked at, and a
            // failed validation just returns. An empty contact is stored as null.
            boolean verified = customSubmitLayout.validate();

            if (custom.isEmpty()) {
                Toast.makeText(page.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!verified) {
                return;
            }

            String contact = customSubmitLayout.contact.getText().toString();
            model.feedbackData.setContact(contact.isEmpty() ? null : contact);
            model.feedbackData.setDescription(custom);
            presenter.showFinishPage();
        } else if (id == R.id.feedback_prev) {
            showSelectPage();
        } else if (id == R.id.feedback_shot_card_1) {
            pickShotImage(page.getCustomSubmitLayout().shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickShotImage(page.getCustomSubmitLayout().shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickShotImage(page.getCustomSubmitLayout().shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickShotImage(page.getCustomSubmitLayout().shotCards[3], 3);
        }
    }

    /**
     * Reads state set up elsewhere: the page controller from FeedbackStateHolder, then the page
     * argument array of reason, show-input-first flag and an optional direct-submit flag. Any
     * missing piece returns early and leaves the page unbuilt. locales must be set before
     * populateSelectLayout, because the buttons it creates resolve their labels with it.
     */
    public void bindData() {
        FeedbackPageController presenter = FeedbackStateHolder.getInstance().getMainPage();
        this.presenter = presenter;
        if (presenter == null) return;
        this.model = presenter.presenter;

        Object[] args = (Object[]) presenter.getPageArg(FeedbackMainPage.getLayoutRes());
        if (args == null) return;
        this.reason = (FeedbackReason) args[0];
        if (this.reason == null) return;
        this.locales = this.presenter.pathList;

        final boolean hasSecondPage = (Boolean) args[1];
        this.populateSelectLayout(hasSecondPage);

        // Direct submit hides the step indicator and the back button, so the user cannot return to
        // the select page.
        final boolean directSubmit = args.length > 2 && (Boolean) args[2];
        if (directSubmit) {
            page.getIndicator().setVisibility(View.GONE);
            page.getCustomSubmitLayout().hidePrevious();
        }
    }

    /**
     * Records the reason id as the feedback type first, so a submit made without choosing a scene
     * still carries it; a later scene or subtype click overwrites it. Both panels are cleared, and
     * one SubtypeButton per scene is rebuilt, each adding itself to sceneLayout. Listeners are set
     * again on every call, and isTryAgain skips straight to the input page.
     */
    void populateSelectLayout(boolean isTryAgain) {
        model.feedbackData.setFeedbackType(reason.getId(), reason.isCustomAllowed());
        FeedbackMainPage.FeedbackSelectLayout selectLayout = page.getSelectLayout();
        ViewGroup firstGroup = selectLayout.sceneLayout;
        ViewGroup secondGroup = selectLayout.subtypeLayout;
        firstGroup.removeAllViews();
        secondGroup.removeAllViews();
        if(this.reason == null) {
            return;
        }
        subtypeButtons.clear();
        LayoutInflater inflater = LayoutInflater.from(page.getContext());
        for (FeedbackReason.Scene scene : this.reason.getScenes()) {
            this.subtypeButtons.add(new SubtypeButton(scene, inflater));
        }
        selectLayout.sceneButton.setOnClickListener(this);
        selectLayout.subtypeButton.setOnClickListener(this);
        page.getCustomSubmitLayout().submitButton.setOnClickListener(this);
        page.getCustomSubmitLayout().prevButton.setOnClickListener(this);
        for (FeedbackMainPage.FeedbackShotCard shotCard : page.getCustomSubmitLayout().shotCards) {
            shotCard.container.setOnClickListener(this);
        }
        refreshShotCards();
        if(isTryAgain) showCustomSubmit();
    }

    /**
     * A subtype option inside subtypeLayout; the constructor adds its own inflated button, so
     * creating an instance is enough.
     */
    private final class SceneButton implements View.OnClickListener {

        private final FeedbackReason.Subtype subtype;
        private final FeedbackReason.Scene scene;

        SceneButton(FeedbackReason.Scene scene, FeedbackReason.Subtype subtype, LayoutInflater inflater) {
            this.subtype = subtype;
            this.scene = scene;

            CheckedButton button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().subtypeLayout, false);
            page.getSelectLayout().subtypeLayout.addView(button);
            button.setOnClickListener(this);
            button.setText(Helper.resolveDescription(locales, subtype.getDescriptions()));
        }

        @Override
        public void onClick(View v) {
            // The subtype id overwrites the scene id as the feedback type. A subtype with the
            // fixed dialog id hides the flow and opens InAppDialog. One that needs no input, under
            // any scene but the fixed input scene, finishes at once; otherwise the input page
            // opens.
            model.feedbackData.setFeedbackType(subtype.getId(), subtype.isInputRequired());

            if ("xd45kd8jfn661jqa".equals(subtype.getId())) {
                presenter.hide();
                new InAppDialog(page.getContext(), presenter, model.config).show();
            } else if(!subtype.isInputRequired() && !scene.isInputScene()) {
                presenter.showFinishPage();
            } else {
                showCustomSubmit();
            }
        }

    }

    /**
     * Wraps a Scene as a check button in sceneLayout; the constructor adds the inflated button to
     * that layout.
     */
    private final class SubtypeButton implements View.OnClickListener {

        private final FeedbackReason.Scene subtype;
        private final LayoutInflater inflater;
        private final CheckedButton button;

        SubtypeButton(FeedbackReason.Scene subtype, LayoutInflater inflater) {
            this.subtype = subtype;
            this.inflater = inflater;

            button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, page.getSelectLayout().sceneLayout, false);
            page.getSelectLayout().sceneLayout.addView(button);
            button.setOnClickListener(this);
            button.setText(Helper.resolveDescription(locales, subtype.getDescriptions()));
        }

        private void collapseSelectPanel() {
            toggleSelectPanel(false);
        }

        @Override
        public void onClick(View v) {
            // The checked state is read before this button is forced on, to tell a first click
            // from a repeat click.
            boolean firstCheckNow = button.isChecked();
            button.setChecked(true);
            for (SubtypeButton holder : subtypeButtons) {
                if (holder != this) holder.button.setChecked(false);
            }

            // A terminal scene passes isTerminal as the flag argument, and its button is unchecked
            // again.
            model.feedbackData.setFeedbackType(subtype.getId(), subtype.isTerminal());

            if (subtype.isTerminal()) {
                // Terminal scene: go straight to the input panel
                button.setChecked(false);
                showCustomSubmit();
            } else {
                LinearLayout layout = page.getSelectLayout().subtypeLayout;
                // On a newly checked scene, the subtype list is rebuilt from its subtypes and the
                // switch to that list is posted to run after this click handler. Clicking an
                // already checked scene only switches panels.
                if (!firstCheckNow) {
                    layout.removeAllViews();
                    for (FeedbackReason.Subtype option : subtype.getSubtypes()) {
                        new SceneButton(subtype, option, inflater);
                    }
                    layout.post(this::collapseSelectPanel);
                } else {
                    toggleSelectPanel(false);
                }
            }
        }

    }

    /**
     * Animates the two select panels over 200 ms: fromView grows from height 0 to its measured
     * height while toView shrinks from its measured height to 0. At the end, toView is hidden and
     * set back to wrap_content. With fromHeight 300 and toHeight 120, a value of 0.5 gives heights
     * of 150 and 60.
     */
    private final class PanelAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final float fromHeight;
        private final float toHeight;
        private final View fromView;
        private final View toView;

        public PanelAnimator(boolean second) {
            FeedbackMainPage.FeedbackSelectLayout selectLayout = page.getSelectLayout();
            fromView = second ? selectLayout.sceneLayout : selectLayout.subtypeLayout;
            toView = second ? selectLayout.subtypeLayout : selectLayout.sceneLayout;
            // fromView may be gone, so it is made visible in order to measure it and show it while
            // it grows.
            fromView.setVisibility(View.VISIBLE);
            // Each panel is measured at the select root's exact width with unbounded height, which
            // gives its natural content height.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(selectLayout.root.getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            fromView.measure(widthMeasureSpec, heightMeasureSpec);
            fromHeight = fromView.getMeasuredHeight();
            toView.measure(widthMeasureSpec, heightMeasureSpec);
            toHeight = toView.getMeasuredHeight();
            addUpdateListener(this);
            addListener(this);
            setDuration(200);
            setFloatValues(.0f, 1.0f);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the field tells toggleSelectPanel that no animation is running.
            panelAnimator = null;
            toView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = toView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toView.setLayoutParams(lp);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancel does the same cleanup as end, so a cancelled switch still leaves the outgoing
            // panel hidden and reset.
            panelAnimator = null;
            toView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = toView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toView.setLayoutParams(lp);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = fromView.getLayoutParams();
            lp.height = (int) (fromHeight * value);
            fromView.setLayoutParams(lp);
            lp = toView.getLayoutParams();
            lp.height = (int) (toHeight * (1 - value));
            toView.setLayoutParams(lp);
        }

    }

}

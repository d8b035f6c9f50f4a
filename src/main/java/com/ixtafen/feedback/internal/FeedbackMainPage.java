/*
 * A page holding a title, an indicator, a scene and subtype selector, and a form for description,
 * contact and four screenshot cards. onFinishInflate caches the views and, outside the layout
 * preview, wraps the two NestedScrollView hosts in holder classes, then calls controller.bindData,
 * so the holders exist before the controller binds. The form shares state through the
 * FeedbackStateHolder singleton: the description lives in the main page controller's presenter
 * data and the contact text in lastTag, and both text watchers write back on every edit. validate
 * marks each missing required field red and reports whether all passed.
 */
package com.ixtafen.feedback.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;
import com.ixtafen.feedback.view.FeedbackViewHolder;

import java.util.Objects;

public class FeedbackMainPage extends RelativeLayout implements FeedbackPage<FeedbackMainPage> {
    /**
     * Built when the page is constructed, before the children are inflated, so getController works
     * at any time while the view getters do not.
     */
    private final FeedbackMainController controller = new FeedbackMainController(this);
    private FeedbackIndicator indicator;
    private TextView title;
    private FeedbackSelectLayout selectLayout;
    private FeedbackCustomSubmitLayout customSubmitLayout;

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refresh() {}

    @NonNull
    public FeedbackMainController getController() {
        return controller;
    }

    @NonNull
    public FeedbackCustomSubmitLayout getCustomSubmitLayout() {
        return Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        return Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
    }

    @Override
    public int getLayoutId() {
        return FeedbackMainPage.getLayoutRes();
    }

    @NonNull
    public FeedbackSelectLayout getSelectLayout() {
        return Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public TextView getTitle() {
        return Objects.requireNonNull(title, "Call must be after onFinishInflate.");
    }

    @NonNull
    @Override
    public FeedbackMainPage self() {
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = requireView(R.id.feedback_title);
        indicator = requireView(R.id.feedback_indicator);
        // Skipped in the layout editor preview, where the form holder's constructor would read
        // FeedbackStateHolder and the controller would bind data; there only title and indicator
        // are cached and the select and form getters throw.
        if (!isInEditMode()) {
            // true, false means the back button and divider are looked up and no screenshot is
            // required, so only description and contact get an asterisk.
            customSubmitLayout = new FeedbackCustomSubmitLayout(requireView(R.id.feedback_custom_layout), true, false);
            selectLayout = new FeedbackSelectLayout(requireView(R.id.feedback_select_layout));
            // Called last so the controller can already reach both holders through the getters.
            controller.bindData();
        }
    }

    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @LayoutRes
    static int getLayoutRes() {
        return R.layout.feedback_page_main;
    }

    /**
     * Groups the scene and subtype rows with their buttons and indicators, each looked up once
     * from the scroll host.
     */
    public static final class FeedbackSelectLayout extends FeedbackViewHolder<NestedScrollView> {
        public final LinearLayout sceneLayout;
        public final LinearLayout subtypeLayout;
        public final View sceneButton;
        public final View sceneIndicator;
        public final View subtypeIndicator;
        public final View subtypeButton;

        public FeedbackSelectLayout(NestedScrollView host) {
            super(host);
            sceneLayout = (LinearLayout) findView(R.id.feedback_scene);
            subtypeLayout = (LinearLayout) findView(R.id.feedback_subtype);
            sceneButton = findView(R.id.feedback_scene_button);
            sceneIndicator = findView(R.id.feedback_scene_indicator);
            subtypeIndicator = findView(R.id.feedback_subtype_indicator);
            subtypeButton = findView(R.id.feedback_subtype_button);
        }
    }

    /**
     * Form holder that also acts as the focus listener for both text fields.
     */
    public final static class FeedbackCustomSubmitLayout extends FeedbackViewHolder<NestedScrollView> implements View.OnFocusChangeListener {
        public final TextView userInputLabel;

        public final TextView contactLabel;
        public final EditText userInput;
        public final EditText contact;
        public final Button submitButton;
        public final Button prevButton;
        /**
         * Always exactly four cards, in slot order 1 to 4.
         */
        public final FeedbackShotCard[] shotCards;
        public final TextView shotCardLabel;
        public final View divider;
        /**
         * When true the screenshot label gets an asterisk and validate demands at least one
         * attachment.
         */
        public final boolean requireShot;
        @ColorInt
        public final int primaryColor;
        @ColorInt
        public final int secondaryColor;

        @SuppressLint("SetTextI18n")
        FeedbackCustomSubmitLayout(@NonNull NestedScrollView host, boolean withPrevious, boolean requireShot) {
            super(host);
            userInputLabel = findView(R.id.feedback_user_input_text);
            contactLabel = findView(R.id.feedback_contact_input_text);
            userInput = findView(R.id.feedback_user_input);
            contact = findView(R.id.feedback_contact);
            submitButton = findView(R.id.feedback_submit);
            // Without a back button these two stay null, which hidePrevious checks before touching
            // them.
            prevButton = withPrevious ? findView(R.id.feedback_prev) : null;
            divider = withPrevious ? findView(R.id.feedback_division) : null;
            shotCardLabel = findView(R.id.feedback_shot_card_text);
            this.requireShot = requireShot;
            shotCards = new FeedbackShotCard[]{
                    new FeedbackShotCard(findView(R.id.feedback_shot_card_1)),
                    new FeedbackShotCard(findView(R.id.feedback_shot_card_2)),
                    new FeedbackShotCard(findView(R.id.feedback_shot_card_3)),
                    new FeedbackShotCard(findView(R.id.feedback_shot_card_4))};

            // Color.WHITE is passed as the default for each theme attribute.
            primaryColor = Helper.getThemeColor(host.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
            secondaryColor = Helper.getThemeColor(host.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

            FeedbackStateHolder page = FeedbackStateHolder.getInstance();
            // The main page controller must already be registered in the state holder when this
            // holder is built, or requireNonNull throws.
            FeedbackPageController controller = Objects.requireNonNull(page.getMainPage());
            // The fields are filled before the watchers are added, so these setText calls neither
            // write back to the state nor recolour the labels.
            userInput.setText(controller.presenter.feedbackData.getDescription());
            contact.setText(page.lastTag);
            userInput.setOnFocusChangeListener(this);
            contact.setOnFocusChangeListener(this);

            // Mark required fields
            userInputLabel.setText(userInputLabel.getText() + "*");
            // The asterisk is appended to whatever text the layout holds, so building this holder
            // twice over the same views would add a second one.
            contactLabel.setText(contactLabel.getText() + "*");
            if (requireShot) shotCardLabel.setText(shotCardLabel.getText() + "*");
            // On every edit the description is copied into the presenter data and the label
            // recoloured; deleting the last character turns it red at once.
            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    controller.presenter.feedbackData.setDescription(text);
                    userInputLabel.setTextColor(text.isEmpty() ? Color.RED : primaryColor);
                }
            });
            contact.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // The contact is kept in the singleton's lastTag rather than in the presenter
                    // data, so validate reads it from there.
                    page.lastTag = text;
                    contactLabel.setTextColor(text.isEmpty() ? Color.RED : primaryColor);
                }
            });
        }

        /**
         * Checks every required field without stopping at the first error, so all bad labels turn
         * red together. For example, an empty description with a filled contact gives a red
         * description label, a primary contact label and a result of false.
         */
        public boolean validate() {
            boolean hasError = false;
            FeedbackStateHolder page = FeedbackStateHolder.getInstance();
            FeedbackPageController controller = Objects.requireNonNull(page.getMainPage());
            boolean error = TextUtils.isEmpty(controller.presenter.feedbackData.getDescription());
            hasError |= error;
            userInputLabel.setTextColor(error ? Color.RED : primaryColor);
            error = TextUtils.isEmpty(page.lastTag);
            hasError |= error;
            contactLabel.setTextColor(error ? Color.RED : primaryColor);
            if (requireShot) {
                error = controller.presenter.feedbackData.getAttachments().isEmpty();
                hasError |= error;
                shotCardLabel.setTextColor(error ? Color.RED : primaryColor);
            }

            return !hasError;
        }

        /**
         * Does nothing when the holder was built without a back button; otherwise hides the button
         * and the divider together.
         */
        public void hidePrevious() {
            if (prevButton == null) return;
            prevButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        /**
         * A focused field uses the primary text colour and an unfocused one the secondary. The
         * label check repeats the empty rule, so focusing an empty field and leaving it marks it
         * red even if nothing was typed.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!(v instanceof EditText)) {
                return;
            }
            EditText editText = (EditText) v;
            editText.setTextColor(hasFocus ? primaryColor : secondaryColor);
            if (editText == userInput) {
                userInputLabel.setTextColor(editText.getText().length() == 0 ? Color.RED : primaryColor);
            } else if (editText == contact) {
                contactLabel.setTextColor(editText.getText().length() == 0 ? Color.RED : primaryColor);
            }
        }
    }

    /**
     * Wraps one screenshot slot in one of three states: hidden, an empty add tile, or a thumbnail
     * with a close button.
     */
    public final static class FeedbackShotCard {
        @NonNull
        public final ViewGroup container;
        @NonNull
        public final ImageView image;
        @NonNull
        public final ImageView closeButton;

        public FeedbackShotCard(@NonNull ViewGroup container) {
            this.container = container;
            image = container.findViewById(R.id.feedback_shot_image);
            closeButton = container.findViewById(R.id.feedback_shot_close);
        }

        /**
         * INVISIBLE rather than GONE, so the slot keeps its space in the layout.
         */
        public void hide() {
            container.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(null);
        }

        /**
         * The container takes clicks and the close button does not, so a tap anywhere on the tile
         * counts. The add icon is tinted with the theme primary colour, white by default.
         */
        public void showEmpty() {
            container.setVisibility(View.VISIBLE);
            container.setClickable(true);
            closeButton.setClickable(false);
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(null);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.feedback_add);
            final ColorStateList tintColor = ColorStateList.valueOf(Helper.getThemeColor(image.getContext(),
                    R.attr.feedbackPrimaryColor, Color.WHITE));
            ImageViewCompat.setImageTintList(image, tintColor);
        }

        /**
         * Null or recycled bitmaps are ignored and the card stays as it was. Otherwise clicks move
         * from the container to the close button, which receives the listener.
         */
        public void setBitmap(@Nullable Bitmap bitmap, @NonNull View.OnClickListener listener) {
            if (bitmap == null || bitmap.isRecycled()) return;
            container.setClickable(false);
            closeButton.setClickable(true);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(listener);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Clears the tint set by showEmpty, which would otherwise colour the screenshot.
            ImageViewCompat.setImageTintList(image, null);
            image.setImageBitmap(bitmap);
        }
    }
}

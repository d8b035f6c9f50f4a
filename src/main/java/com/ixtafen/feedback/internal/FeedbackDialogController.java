/*
 * Drives the in-app feedback dialog: wires its click handlers, switches from the hint to the form
 * on continue, attaches up to four screenshots and hands the form to the submitter. A picked image
 * is loaded on the submitter's single worker thread. It tries the bitmap cache first, then the
 * cached file, then decodes from the picked URI. Card updates and changes to the attachment list
 * are posted back to the main thread. Attachments live in submitter.feedbackData and bitmaps in
 * submitter.bitmapCache, both shared with the submitter. refreshCards redraws the cards from the
 * attachment list, so list order decides which card shows which image. Dismissal is reported
 * through submitter.dismiss together with whether the user continued.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.InAppDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

/**
 * 反馈弹窗控制器.
 *
 * <p>负责 Dialog 的交互与视图更新：截图选取与预览、展开详细信息、
 * 提交按钮等均由本类集中处理。
 */
public final class FeedbackDialogController implements View.OnClickListener {
    private final FeedbackPageController page;
    private final InAppDialog dialog;
    private final FeedbackSubmitter submitter;

    /**
     * These four cards are built from this dialog's views and indexed by pick position 0–3.
     * saveScreenshot and refreshCards draw on mainPageViews.shotCards instead.
     */
    private final FeedbackMainPage.FeedbackShotCard[] screenshotCards;
    private final FeedbackMainPage.FeedbackCustomSubmitLayout mainPageViews;

    /**
     * Set to true once the user taps continue. It is passed to submitter.dismiss, and only true
     * there shuts down the worker and fires the callback.
     */
    private boolean continued = false;

    public FeedbackDialogController(@NonNull InAppDialog dialog, @NonNull FeedbackPageController page) {
        this.dialog = dialog;
        this.page = page;
        // Uses the page's presenter as the submitter, so attachments, cache and executor are
        // shared with the page.
        this.submitter = page.presenter;

        findView(R.id.feedback_continue).setOnClickListener(this);
        findView(R.id.feedback_close).setOnClickListener(this);
        findView(R.id.feedback_submit).setOnClickListener(this);

        screenshotCards = new FeedbackMainPage.FeedbackShotCard[]{
                new FeedbackMainPage.FeedbackShotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                new FeedbackMainPage.FeedbackShotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                new FeedbackMainPage.FeedbackShotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                new FeedbackMainPage.FeedbackShotCard((ViewGroup) findView(R.id.feedback_shot_card_4))
        };
        mainPageViews = new FeedbackMainPage.FeedbackCustomSubmitLayout((NestedScrollView) findView(R.id.feedback_in_app), false, true);
        for (FeedbackMainPage.FeedbackShotCard shotCard : screenshotCards) {
            shotCard.container.setOnClickListener(this);
        }
        // Both query-order links are underlined and open the same page in onClick.
        TextView tv = findView(R.id.feedback_query_order);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        tv.setOnClickListener(this);
        TextView tv2 = findView(R.id.feedback_query_order_2);
        tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv2.getPaint().setAntiAlias(true);
        tv2.setOnClickListener(this);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(@IdRes int id) {
        // Throws instead of returning null, so a layout missing any id used in the constructor
        // fails at construction. The cast is unchecked, so a wrong target type shows up as
        // ClassCastException at the caller.
        View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        return (T) view;
    }

    // region 截图选取 / 加载 / 展示

    /**
     * 插入截图到指定位置，图片在后台线程加载
     */
    private void addScreenshot(Context context, FeedbackMainPage.FeedbackShotCard card, int position, Uri uri) {
        // A null URI means there is nothing to add.
        if (uri == null) {
            return;
        }
        // The attachment name is derived only from the URI string. Picking the same image again
        // gives the same name, and the loop below skips it.
        String filename = Helper.md5Hex(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
        List<FeedbackRequestBuilder.FileAttachment> attachments = submitter.feedbackData.getAttachments();
        for (FeedbackRequestBuilder.FileAttachment attachment : attachments) {
            // 判断文件是否存在图片列表，存在则跳过
            if (attachment.name.equals(filename)) {
                return;
            }
        }


        // Decoding and file work go to the worker thread so the main thread is not blocked.
        submitter.executor.execute(() -> loadScreenshot(filename, context, card, position, uri));
    }

    /**
     * 加载图片的任务，需要在后台线程执行
     */
    private void loadScreenshot(String filename, Context context, FeedbackMainPage.FeedbackShotCard card,
                                int position, Uri uri) {
        // 优先从缓存读取图片
        Bitmap bitmap = submitter.bitmapCache.get(filename);
        // Order of lookups: memory cache, then the file named by filename through
        // Helper.loadCachedBitmap, then the original URI. An IOException in the first stage falls
        // through to the URI path rather than giving up.
        try {
            if (bitmap == null) {
                bitmap = Helper.loadCachedBitmap(context, filename);
            }
            if (bitmap != null) {
                // Passing a null file tells saveScreenshot the image came from an existing cached
                // file.
                saveScreenshot(card, bitmap, filename, position, null);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // 缓存中没有时从原始URI重新加载图片
            File imageFile = Helper.getImageFile(context, filename, true);
            // A null bitmap here adds nothing and leaves the card unchanged.
            bitmap = Helper.saveScaledBitmap(context, uri, imageFile);
            if (bitmap != null) {
                saveScreenshot(card, bitmap, filename, position, imageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to pickImage as the second callback and shown when the picker reports a permission
     * refusal.
     */
    private static void showPermissionDenied(Context context) {
        Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
    }

    private void onCardRemoveClick(String filename, View v) {
        removeScreenshot(filename);
    }

    private void onPreviewRemoveClick(String filename, View v) {
        removeScreenshot(filename);
    }

    /**
     * Runs on the main thread. It shows the bitmap with a remove handler, then reveals the
     * following card as an empty slot so one more image can be added.
     */
    private void showCardImage(FeedbackMainPage.FeedbackShotCard card, Bitmap bitmap,
                               String filename, FeedbackMainPage.FeedbackShotCard nextCard) {
        card.setBitmap(bitmap, v -> onCardRemoveClick(filename, v));
        if (nextCard != null) {
            nextCard.showEmpty();
        }
    }

    /**
     * 保存位图到卡片，需要在后台线程调用
     */
    private void saveScreenshot(FeedbackMainPage.FeedbackShotCard card, Bitmap bitmap,
                                String filename, int position, @Nullable File file) {
        // 添加到缓存
        submitter.bitmapCache.remove(filename);
        submitter.bitmapCache.put(filename, bitmap);
        // For example, position 1 makes card 2 the next empty slot. Position 3 is the last card,
        // so no slot follows.
        final FeedbackMainPage.FeedbackShotCard nextCard = position < 3 ? mainPageViews.shotCards[position + 1] : null;
        submitter.executor.runOnMainThread(() -> showCardImage(card, bitmap, filename, nextCard));

        // 新写入的文件在退出时删除，否则使用缓存目录中的文件；
        // 然后添加到提交列表
        if (file != null) {
            file.deleteOnExit();
        } else {
            file = Helper.getImageFile(card.image.getContext(), filename, false);
        }
        FeedbackRequestBuilder.FileAttachment attachment = new FeedbackRequestBuilder.FileAttachment(filename, file);
        // This list is also read on the main thread by refreshCards and removeScreenshot, so the
        // add is posted to the main thread as well.
        submitter.executor.runOnMainThread(() -> submitter.feedbackData.getAttachments().add(attachment));
    }

    /**
     * Removes only the first match; names are unique because addScreenshot skips duplicates. It
     * then redraws, so later images shift one card to the left.
     */
    private void removeScreenshot(String filename) {
        final Iterator<FeedbackRequestBuilder.FileAttachment> iterator = submitter.feedbackData.getAttachments().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().name.equals(filename)) {
                iterator.remove();
                break;
            }
        }
        refreshCards();
    }

    /**
     * Card i shows attachment i when it exists, the card at index == size shows an empty slot, and
     * later cards are hidden. For example, with two attachments, cards 0 and 1 show images, card 2
     * is empty and card 3 is hidden. A bitmap missing from memory is reloaded from its file on the
     * main thread and cached again. If that fails, the null bitmap is passed to setBitmap as is.
     */
    private void refreshCards() {
        List<FeedbackRequestBuilder.FileAttachment> attachments = submitter.feedbackData.getAttachments();
        int position = -1;
        for (FeedbackMainPage.FeedbackShotCard card : mainPageViews.shotCards) {
            position++;
            final int size = attachments.size();
            if (size > position) {
                String filename = attachments.get(position).name;
                Bitmap bitmap = submitter.bitmapCache.get(filename);
                if (bitmap == null) {
                    try {
                        bitmap = Helper.loadCachedBitmap(mainPageViews.root.getContext(), filename);
                        if (bitmap != null) {
                            submitter.bitmapCache.put(filename, bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                card.setBitmap(bitmap, v -> onPreviewRemoveClick(filename, v));
            } else if (size == position) {
                card.showEmpty();
            } else {
                card.hide();
            }
        }
    }
    // endregion

    // region 点击事件分发

    public void onDismiss() {
        submitter.dismiss(continued);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Switches the dialog from the hint to the form and redraws the cards from any attachments
        // already held.
        if (id == R.id.feedback_continue) {
            // no cancel dialog and page
            page.cancelable = false;
            continued = true;
            page.dismiss();
            findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.feedback_title)).setText(R.string.feedback_in_app);
            refreshCards();
        } else if (id == R.id.feedback_close) {
            // Close goes back to the page and leaves continued false.
            dialog.dismiss();
            page.show();
        } else if (id == R.id.feedback_submit) {
            final String description = mainPageViews.userInput.getText().toString();
            final boolean valid = mainPageViews.validate();

            // The description is not trimmed, so whitespace-only text passes this check. validate
            // has already run above, whatever the result here.
            if (description.isEmpty()) {
                Toast.makeText(mainPageViews.root.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!valid) {
                return;
            }
            final String contact = mainPageViews.contact.getText().toString();
            submitter.feedbackData.setContact(contact);
            submitter.feedbackData.setDescription(description);
            // finish is true, so details are included. The dialog is dismissed through the
            // callback only after the success animation.
            submitter.startSubmit(
                    mainPageViews.root.findViewById(R.id.feedback_submit),
                    mainPageViews.root.findViewById(R.id.feedback_finish_anim),
                    dialog::dismiss,
                    true
            );
        } else if (id == R.id.feedback_shot_card_1) {
            // Card index and position match, so card N always fills attachment slot N-1.
            pickScreenshot(screenshotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            pickScreenshot(screenshotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            pickScreenshot(screenshotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            pickScreenshot(screenshotCards[3], 3);
        } else if (id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * The context is captured now for both callbacks, which run later when the picker returns.
     */
    private void pickScreenshot(final FeedbackMainPage.FeedbackShotCard card, final int position) {
        final Context context = mainPageViews.root.getContext();
        page.fragment.pickImage(uri -> addScreenshot(context, card, position, uri),
                () -> showPermissionDenied(context));
    }
    // endregion
}

/*
 * Headless fragment that owns the activity-result launchers used to pick a file for feedback. Its
 * ImagePicker is created in onCreate, which registers permission, get-content and open-document
 * launchers, and is unregistered in onDestroy. The public pick methods return false while no
 * picker exists. pickImage chooses by API level: above S_V2 it requests READ_MEDIA_IMAGES, and at
 * P or below READ_EXTERNAL_STORAGE, each followed by the content picker once permission is
 * granted. Between those levels it opens the document picker without asking for permission.
 */
package com.ixtafen.feedback;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FeedbackLifecycleFragment extends Fragment {

  @Nullable
  private ImagePicker launcher;

  /**
   * Starts with empty arguments; Feedback.getLifecycleFragment adds it to the activity without a
   * view.
   */
  static FeedbackLifecycleFragment newInstance() {
    FeedbackLifecycleFragment fragment = new FeedbackLifecycleFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  /**
   * Returns false when no picker exists, that is before onCreate or after onDestroy, so the caller
   * knows nothing was launched.
   */
  public boolean pickDocument(@NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable onCancel) {
    if (launcher == null) return false;
    launcher.pickDocument(mimeType, callback, onCancel);
    return true;
  }

  public boolean requestPermissionThenPick(@NonNull String permission, @NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable onCancel) {
    if (launcher == null) return false;
    launcher.requestPermissionThenPick(permission, mimeType, callback, onCancel);
    return true;
  }

  public boolean pickImage(@NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable onCancel) {
    // API 33 and up need READ_MEDIA_IMAGES, and API 28 and below need READ_EXTERNAL_STORAGE. APIs
    // 29 to 32 use the document picker, which needs no permission.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
      return requestPermissionThenPick(Manifest.permission.READ_MEDIA_IMAGES, "image/*", callback, onCancel);
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      return requestPermissionThenPick(Manifest.permission.READ_EXTERNAL_STORAGE, "image/*", callback, onCancel);
    } else {
      return pickDocument("image/*", callback, onCancel);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Unregisters any earlier picker's launchers before a new one replaces it.
    if (launcher != null) {
      launcher.unregisterAll();
      launcher = null;
    }
    // registerForActivityResult must run before the fragment is started, which onCreate satisfies.
    launcher = new ImagePicker(this);
  }

  @Override
  public void onDestroy() {
    // Reads the field once into a local, then clears the field, so later pick calls return false.
    final ImagePicker launcher = this.launcher;
    if (launcher != null) {
      launcher.unregisterAll();
    }
    this.launcher = null;
    super.onDestroy();
  }

  /**
   * The content and document launchers share this one result callback, so only the latest
   * request's callback and permission continuation are kept. A new request overwrites the pending
   * one.
   */
  private static class ImagePicker implements ActivityResultCallback<Uri> {
    private final ActivityResultLauncher<String> permissionLauncher;
    private final ActivityResultLauncher<String> contentLauncher;
    private final ActivityResultLauncher<String[]> documentLauncher;
    ActivityResultCallback<Uri> resultCallback;
    Consumer<Boolean> permissionCallback;

    public ImagePicker(Fragment fragment) {
      permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::dispatchPermissionResult);
      contentLauncher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), this);
      documentLauncher = fragment.registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
    }

    /**
     * On grant, opens the content picker for the mime type. On denial, runs onCancel if one was
     * given.
     */
    private void launchContentIfGranted(String mimeType, Runnable onCancel, Boolean aBoolean) {
      if (aBoolean) {
        contentLauncher.launch(mimeType);
      } else {
        if (onCancel == null) return;
        onCancel.run();
      }
    }

    /**
     * Forwards the permission result to the stored continuation, and drops it when none is set.
     */
    private void dispatchPermissionResult(Boolean granted) {
      if (permissionCallback == null) return;
      permissionCallback.accept(granted);
    }

    private void unregisterAll() {
      permissionLauncher.unregister();
      contentLauncher.unregister();
      documentLauncher.unregister();
    }

    public void pickDocument(@NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable onCancel) {
      Objects.requireNonNull(callback);
      resultCallback = callback;
      // OpenDocument takes an array of mime types; here it holds a single one.
      documentLauncher.launch(new String[]{mimeType});
    }

    public void requestPermissionThenPick(@NonNull String permission, @NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable onCancel) {
      Objects.requireNonNull(permission);
      Objects.requireNonNull(mimeType);
      Objects.requireNonNull(callback);
      resultCallback = callback;
      // The continuation captures this call's mime type and onCancel, so the content picker opens
      // with them once permission arrives.
      permissionCallback = aBoolean -> launchContentIfGranted(mimeType, onCancel, aBoolean);
      permissionLauncher.launch(permission);
    }

    @Override
    public void onActivityResult(Uri result) {
      // A cancelled pick yields a null Uri, which is passed to the callback unchanged.
      if (resultCallback == null) return;
      resultCallback.onActivityResult(result);
    }
  }

}

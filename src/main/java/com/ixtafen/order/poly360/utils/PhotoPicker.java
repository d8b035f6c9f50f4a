/*
 * Opens the system image picker and the crop activity for an Activity, then turns their results
 * into ResultListener callbacks. pickImage first sets a fresh imagePath, cropImage works on the
 * file at that path, and onActivityResult passes the listener either that path or the Uri from the
 * result Intent, depending on the request code. This class is not an Activity, so onActivityResult
 * only runs if the host Activity forwards its own results to it. setListener can be called at any
 * time; while no listener is set, results are dropped.
 */
package com.ixtafen.order.poly360.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cyvanix.framework.utils.ConstantUtil;

import java.io.File;
import java.util.UUID;

public class PhotoPicker {
    /**
     * Empty until pickImage runs, so pickImage has to come before cropImage for the path to name a
     * real file.
     */
    private String imagePath = "";
    private Activity activity;
    private ResultListener listener;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }
    public void pickImage() {
        // A random UUID gives each pick its own file name under the image cache path. The path
        // stays in the field so later request codes can report it.
        imagePath = ConstantUtil.getImageCachePath() + UUID.randomUUID().toString() + ".jpg";
        File file = new File(imagePath);

        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(file));
        intent.setType("image/*");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        // The result for request code 102 comes back through onActivityResult, which reports the
        // picked image's Uri rather than imagePath.
        activity.startActivityForResult(intent, 102);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER reach the listener; any other
        // result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Read before the switch; a null data on RESULT_OK gives a null Uri, even for codes
            // that only use imagePath.
            Uri sourceUri = data != null ? data.getData() : null;
            // Codes 104, 105 and 201 report imagePath, and 102, 203 and 301 report the Uri from
            // data. Code 101 starts a crop instead of calling back, and an unlisted code gets no
            // callback.
            switch (requestCode) {
                case 101:
                    // The crop's own result later returns under code 104, which hands imagePath to
                    // the listener.
                    cropImage();
                    break;
                case 102:
                    if (listener != null) {
                        // The overload is chosen by static type, so a null sourceUri still goes to
                        // the Uri version of onSuccess.
                        listener.onSuccess(requestCode, sourceUri, data);
                    }
                    break;
                case 104:
                    if (listener != null) {
                        listener.onSuccess(requestCode, imagePath, data);
                    }
                    break;
                case 201:
                    if (listener != null) {
                        listener.onSuccess(requestCode, imagePath, data);
                    }
                    break;
                case 203:
                    if (listener != null) {
                        listener.onSuccess(requestCode, sourceUri, data);
                    }
                    break;
                case 301:
                    if (listener != null) {
                        listener.onSuccess(requestCode, sourceUri, data);
                    }
                    break;
                case 105:
                    if (listener != null) {
                        listener.onSuccess(requestCode, imagePath, data);
                    }
                    break;
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                // A cancel and RESULT_FIRST_USER both end in onFail with the raw result code, so
                // the listener tells them apart by resultCode.
                listener.onFail(requestCode,resultCode);
            }
        }else if (resultCode == Activity.RESULT_FIRST_USER) {
            if (listener != null) {
                listener.onFail(requestCode,resultCode);
            }
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The String overload of onSuccess carries a file path and the Uri overload carries a Uri from
     * the result, so an implementation has to handle both.
     */
    public interface ResultListener {
        void onSuccess(int requestCode, String imagePath, Intent data);
        void onSuccess(int requestCode, Uri UriImagePath, Intent data);

        void onFail(int requestCode, int resultCode);
    }

    public void cropImage() {
        // The FileProvider authority is the package name plus ".app.provider". getUriForFile
        // throws if no provider with that authority covers this file.
        File file = new File(imagePath);
        // A file Uri may not leave the app from Android 7 on, so the cropper gets the game's
        // FileProvider Uri and the right to read and write it.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".app.provider", file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The output Uri is the same as the input Uri, so the crop is asked to write over the file
        // at imagePath, which code 104 then reports.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("crop", "true");
        // return-data false asks for the result in the output file rather than as a Bitmap inside
        // the result Intent.
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, 104);
    }
}

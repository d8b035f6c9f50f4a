/*
 * Gathers the fields of one feedback submission and turns them into a multipart form body. The
 * constructor fixes app identity, device model, package name and the locale's country and
 * language. Setters fill in the feedback type, description, contact and extra fields, and
 * getAttachments exposes the live file list. buildRequestBody writes the fixed fields plus a JSON
 * details part, and adds description, contact and files only when the chosen type allows details
 * or the caller forces it.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackRequestBuilder {

    /**
     * Returned directly by getAttachments, so files added there are each uploaded as a files part.
     */
    private final List<FileAttachment> attachments = new ArrayList<>();
    private final String appId;
    private final String appKey;
    private final String appVersion;
    private final String deviceModel;
    private final String country;
    private final String language;
    private final String packageName;
    /**
     * Copied into the details JSON only when non-null; the tips controller passes "tips", the main
     * controller null.
     */
    private final String type;
    private String feedbackTypeId;
    private String description;
    private String contact;
    private Map<String, Object> extraFields;
    /**
     * Set together with the type id; gates description, contact and files in the body.
     */
    private boolean includeDetails;

    FeedbackRequestBuilder(
            @NonNull Context context,
            @NonNull String appId,
            @NonNull String appKey,
            @NonNull String appVersion,
            @Nullable String type) {
        this.appId = Objects.requireNonNull(appId);
        this.appKey = Objects.requireNonNull(appKey);
        this.appVersion = Objects.requireNonNull(appVersion);
        this.deviceModel = Build.MODEL;
        this.type = type;

        final Configuration configuration = context.getResources().getConfiguration();
        Locale locale = null;
        // On API 24 and above the first entry of the locale list is used; an empty list leaves
        // locale null so the older single locale field is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final LocaleList list = configuration.getLocales();
            if (!list.isEmpty()) locale = list.get(0);
        }
        if (locale == null) locale = configuration.locale;
        country = locale.getCountry();
        language = locale.getLanguage();
        packageName = context.getPackageName();
    }

    private static void addPartIfNotNull(MultipartBody.Builder builder, String name, String value) {
        // Null values are left out rather than sent as empty parts.
        if (value == null) return;
        builder.addFormDataPart(name, value);
    }

    private static String guessImageMimeType(String fileName) {
        try {
            final String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (suffix.equalsIgnoreCase("png")) {
                return "image/png";
            } else if (suffix.equalsIgnoreCase("jpg")
                    || suffix.equalsIgnoreCase("jpeg")
                    || suffix.equalsIgnoreCase("jpe")) {
                return "image/jpeg";
            } else if (suffix.equalsIgnoreCase("heif")) {
                return "image/heif";
            } else if (suffix.equalsIgnoreCase("svg")) {
                return "image/svg";
            } else if (suffix.equalsIgnoreCase("bmp")) {
                return "image/bmp";
            } else if (suffix.equalsIgnoreCase("webp")) {
                return "image/webp";
            } else if (suffix.equalsIgnoreCase("gif")) {
                return "image/gif";
            } else {
                return "image/" + suffix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "image/*";
    }

    @NonNull
    FeedbackRequestBuilder setContact(@Nullable String contact) {
        this.contact = contact;
        return this;
    }

    @NonNull
    RequestBody buildRequestBody(boolean forceSend, String identifier) {
        String details = null;
        try {
            JSONObject object = new JSONObject();
            object.put("language", language);
            object.put("package_id", packageName);
            object.put("identifier", identifier);
            object.put("system_version", "Android " + Build.VERSION.RELEASE);
            if (getType() != null) {
                object.put("type", getType());
            }
            if (extraFields != null && !extraFields.isEmpty()) {
                for (Map.Entry<String, Object> entry : extraFields.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }
            details = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (details == null) {
            // The fallback carries only the four fixed keys; type and extra fields are dropped.
            details = "{\"language\": \"" + language + "\", " + "\"package_id\": \"" + packageName + "\", "
                    + "\"identifier\": \"" + identifier + "\", "
                    + "\"system_version\": \"Android " + Build.VERSION.RELEASE + "\"}";
        }

        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", appVersion)
                .addFormDataPart("feedback_type_id", Objects.requireNonNull(feedbackTypeId))
                .addFormDataPart("device", deviceModel)
                .addFormDataPart("country", country)
                .addFormDataPart("details", details);
        // Otherwise the body holds just the six fixed parts.
        if (includeDetails || forceSend) {
            addPartIfNotNull(builder, "feedback_desc", description);
            addPartIfNotNull(builder, "contact", contact);
            for (FileAttachment attachment : attachments) {
                final String fileName = attachment.name;
                // Each file's MIME type is guessed from its display name, not from the file
                // contents.
                builder.addFormDataPart("files", fileName,
                        RequestBody.create(MediaType.parse(guessImageMimeType(fileName)), attachment.file));
            }
        }
        return builder.build();
    }

    public boolean isIncludeDetails() {
        return includeDetails;
    }

    @NonNull
    FeedbackRequestBuilder setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getFeedbackTypeId() {
        return feedbackTypeId;
    }

    @NonNull
    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    @NonNull
    FeedbackRequestBuilder setExtraFields(@Nullable Map<String, Object> extraFields) {
        this.extraFields = extraFields;
        return this;
    }

    @NonNull
    FeedbackRequestBuilder setFeedbackType(
            @NonNull String feedbackTypeId,
            boolean includeDetails) {
        this.feedbackTypeId = feedbackTypeId;
        this.includeDetails = includeDetails;
        return this;
    }

    /**
     * Pairs the upload filename, also used for MIME guessing, with the file whose bytes are sent;
     * both are checked non-null.
     */
    static final class FileAttachment {

        @NonNull
        final String name;
        @NonNull
        final File file;

        public FileAttachment(@NonNull String name, @NonNull File file) {
            this.name = Objects.requireNonNull(name);
            this.file = Objects.requireNonNull(file);
        }
    }
}

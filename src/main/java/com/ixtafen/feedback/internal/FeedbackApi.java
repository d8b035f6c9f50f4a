/*
 * Talks to the feedback service through FeedbackHttpClient. It submits a report and downloads the
 * reason lists from the CDN. uploadFeedback makes two calls in a fixed order: first it trades the
 * app id and key for an access token, then it posts the feedback with that token as a Bearer
 * header. Any failure after the network returns ends in false rather than an exception; only
 * IOException propagates. Both fetch methods share fetchFeedbackList, which builds the URL from
 * cdnBaseUrl, the app id and a file name. It parses the JSON array into a three-level tree of
 * FeedbackReason, Scene and Subtype, each with per-locale descriptions.
 */
package com.ixtafen.feedback.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈 API 客户端.
 *
 * <p>负责反馈相关的网络接口交互：
 * 提交反馈、拉取反馈配置。底层 HTTP 请求委托给 {@link FeedbackHttpClient}。
 */
final class FeedbackApi {
    /** Base URLs of the feedback API and of the CDN that serves the reason lists: settings, so
     * that a test can point them at a local server. */
    static String apiBaseUrl = "https://api.appvendor.example";
    static String cdnBaseUrl = "https://cdn.appvendor.example";

    /**
     * Only static members are used, so the constructor throws to stop instantiation, including
     * through reflection.
     */
    private FeedbackApi() {
        throw new AssertionError();
    }

    /**
     * 提交反馈
     *
     * @param httpClient      HTTP 客户端
     * @param feedbackData    反馈请求构建器
     * @param includeDetails  是否包含详细信息
     * @param unique          设备唯一标识符
     * @return 是否提交成功
     */
    static boolean uploadFeedback(@NonNull FeedbackHttpClient httpClient,
                                  @NonNull FeedbackRequestBuilder feedbackData,
                                  boolean includeDetails,
                                  @NonNull String unique) throws IOException {
        // This runs before any network call, so the property is set whether or not the submission
        // later succeeds.
        UserPropertyReporter.setUserProperty("identifier", unique);
        // 认证
        FeedbackHttpClient.HttpResult authResult = httpClient.post(
                apiBaseUrl + "/v2/auth",
                "{\"app_id\": \"" + feedbackData.getAppId() + "\"," +
                        "\"app_secret\": \"" + feedbackData.getAppKey() + "\"}"
        );

        // Only a null body stops here. The status code is not checked, so a non-200 reply with a
        // JSON body still goes on to parsing.
        if (authResult.body == null) {
            return false;
        }
        String accessToken;
        try {
            JSONObject authJsonObj = new JSONObject(authResult.body);
            JSONObject authErr = authJsonObj.optJSONObject("error");
            if (authErr != null) {
                Log.i("feedback", "【auth】error:code=" + authErr.optInt("status") + ",message=" + authErr.optString("message"));
                return false;
            }
            // getJSONObject and getString throw JSONException if data or access_token is missing,
            // and the catch below turns that into false.
            accessToken = authJsonObj.getJSONObject("data").getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // The request body comes from buildRequestBody with the same includeDetails and
        // identifier. The token is captured by the anonymous ArrayMap initializer as the only
        // header.
        FeedbackHttpClient.HttpResult feedbackResult = httpClient
                .postBody(
                        apiBaseUrl + "/v2/feedback",
                        feedbackData.buildRequestBody(includeDetails, unique),
                        new ArrayMap<String, String>() {
                            {
                                put("Authorization", "Bearer " + accessToken);
                            }
                        }
                );
        // Unlike the auth call, this step also requires HTTP 200.
        if (feedbackResult.code != 200 || feedbackResult.body == null) {
            return false;
        }
        try {
            JSONObject feedbackJson = new JSONObject(feedbackResult.body);
            JSONObject feedbackErr = feedbackJson.optJSONObject("error");
            // Success needs three things: status 200, a body that parses as a JSON object, and no
            // "error" key. For example, {"data":{}} returns true, while
            // {"error":{"status":400,"message":"x"}} logs code=400 and returns false.
            if (feedbackErr == null) {
                Log.i("feedback", "【feedback】body=" + feedbackResult.body);
                return true;
            }
            Log.i("feedback", "【feedback】error:code=" + feedbackErr.optInt("status") + ",message=" + feedbackErr.optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the body holds an error object or does not parse.
        return false;
    }

    /**
     * 解析问题项及其子项（场景、具体类型）。
     *
     * <p>将
     * <pre>[{"id":"A","input":"false","locales":{},"children":[...]}]</pre>
     * 的格式解析为嵌套结构 {@code FeedbackReason -> Scene -> Subtype}。
     */
    private static void parseFeedbackItems(@NonNull List<FeedbackReason> reasonsOut,
                                           @NonNull JSONArray arr) throws JSONException {
        // Each element becomes a FeedbackReason, appended in array order. id and locales are
        // required, since getString and getJSONObject throw when they are absent. input defaults
        // to false, and children is optional. If a later element throws, the reasons already
        // appended stay in reasonsOut.
        for (int i = 0; i < arr.length(); i++) {
            JSONObject node = arr.getJSONObject(i);
            String id = node.getString("id");
            // optBoolean gives false when the key is missing or holds anything other than a true
            // value.
            boolean hasInput = node.optBoolean("input");
            FeedbackReason reason = new FeedbackReason(id, hasInput);
            JSONObject locales = node.getJSONObject("locales");
            readLocales(reason.getDescriptions(), locales);
            reasonsOut.add(reason);
            if (node.has("children")) {
                JSONArray children = node.getJSONArray("children");
                parseChildItems(reason, children);
            }
        }
    }

    /** 解析场景级别的子项（并收集孙字段） */
    private static void parseChildItems(@NonNull FeedbackReason parent, @NonNull JSONArray arr2) throws JSONException {
        for (int i = 0; i < arr2.length(); i++) {
            JSONObject child = arr2.getJSONObject(i);
            String id = child.getString("id");
            boolean hasInput = child.optBoolean("input");
            // A scene whose id is exactly "others" is marked as taking input even when input is
            // false. Top-level reasons do not get this rule, but subtypes do.
            FeedbackReason.Scene scene = new FeedbackReason.Scene(id, "others".equals(id) || hasInput);
            JSONObject locales = child.getJSONObject("locales");
            readLocales(scene.getDescriptions(), locales);
            parent.getScenes().add(scene);
            if (child.has("children")) {
                JSONArray children = child.getJSONArray("children");
                parseGrandchildItems(scene, children);
            }
        }
    }

    /**
     * 解析具体类型级别的孙子项
     */
    private static void parseGrandchildItems(@NonNull FeedbackReason.Scene scene, @NonNull JSONArray arr3) throws JSONException {
        // This is the deepest level read; any children of a subtype are ignored.
        for (int j = 0; j < arr3.length(); j++) {
            JSONObject grandChild = arr3.getJSONObject(j);
            String id = grandChild.getString("id");
            boolean hasInput = grandChild.optBoolean("input");
            FeedbackReason.Subtype issue = new FeedbackReason.Subtype(id, "others".equals(id) || hasInput);
            JSONObject locales = grandChild.getJSONObject("locales");
            readLocales(issue.getDescriptions(), locales);
            scene.getSubtypes().add(issue);
        }
    }

    /**
     * 拉取反馈配置
     */
    @NonNull
    static List<FeedbackReason> fetchFeedbackConfig(@NonNull FeedbackHttpClient httpClient,
                                                     @NonNull String appId) throws IOException {
        return fetchFeedbackList(httpClient, appId, "feedback.json");
    }

    /**
     * 拉取指定文件中的反馈配置
     */
    private static List<FeedbackReason> fetchFeedbackList(@NonNull FeedbackHttpClient httpClient,
                                                           @NonNull String appId,
                                                           @NonNull String fileName) throws IOException {
        // For example, appId "42" with "feedback.json" gives cdnBaseUrl +
        // "/apps/42/feedback.json".
        String configUrl = cdnBaseUrl + "/apps/" + appId + "/" + fileName;
        FeedbackHttpClient.HttpResult result = httpClient.get(configUrl);
        List<FeedbackReason> reasons = new ArrayList<>();
        // A non-200 status and a null body both return an empty list. A JSON error returns
        // whatever was parsed before it. The result is never null.
        if (result.code != 200) {
            return reasons;
        }
        if (result.body == null) {
            return reasons;
        }
        try {
            JSONArray array = new JSONArray(result.body);
            parseFeedbackItems(reasons, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reasons;
    }

    /**
     * 拉取反馈提示；格式同 feedback.json。
     */
    @NonNull
    static List<FeedbackReason> fetchFeedbackTips(@NonNull FeedbackHttpClient httpClient,
                                                                   @NonNull String appId) throws IOException {
        // Same URL scheme and parser as the config; only the file name differs.
        return fetchFeedbackList(httpClient, appId, "feedback_tips.json");
    }

    /**
     * Copies every key of the locale object into the map, such as "en" -> text, and overwrites
     * entries that already exist.
     */
    private static void readLocales(Map<String, String> locales, JSONObject localeJsonObj) throws JSONException {
        Iterator<String> iterator = localeJsonObj.keys();
        while (iterator.hasNext()) {
            String locale = iterator.next();
            String localeName = localeJsonObj.getString(locale);
            locales.put(locale, localeName);
        }
    }
}

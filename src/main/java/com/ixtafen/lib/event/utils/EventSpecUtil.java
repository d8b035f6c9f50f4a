/*
 * Loads an event spec asset named after the EAS_APP_ID manifest meta-data and checks its custom
 * events against the events EventTracker has collected. For each spec event it gathers the f_en
 * parameter names, skipping entries whose f_zh contains 弃用. It then marks the event as passing
 * when a collected event with the same name carries every one of those names. Results live in the
 * static eventChecks list, which is replaced on each load that finds an app id.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.EventCheckInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSpecUtil {

    /**
     * Cleared only after a non-empty app id is found, so a call without one leaves earlier results
     * in place.
     */
    private final static List<EventCheckInfo> eventChecks = new ArrayList<>();

    @Nullable
    public static String getEasAppId(Context context) {
        PackageManager manager = context.getPackageManager();
        String value = null;
        try {
            ApplicationInfo info = manager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                Bundle data = info.metaData;
                if (data.containsKey("EAS_APP_ID")) {
                    value = data.getString("EAS_APP_ID");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void loadEventChecks(Context context) {
        String appId = getEasAppId(context);
        if (appId == null || appId.isEmpty()) {
            return;
        }
        eventChecks.clear();
        try {
            String json = readStreamAsString(context.getAssets().open(appId + ".json"));
            if (json != null && !json.isEmpty()) {
                JSONObject jsonObject = new JSONObject(json);
                // getString and getLong throw JSONException when these keys are missing, which
                // aborts the parse. Their values are otherwise unused.
                jsonObject.getString("version");
                jsonObject.getLong("create_time");
                jsonObject.getString("app_id");
                JSONObject data = jsonObject.getJSONObject("data");
                data.optJSONObject("user_custom_prop");
                JSONArray customEvent = data.optJSONArray("custom_event");
                // Both custom_event and custom_prop must be present, or no events are added.
                if (customEvent != null) {
                    JSONObject customProp = data.optJSONObject("custom_prop");
                    if (customProp != null) {
                        for (int i = 0; i < customEvent.length(); i++) {
                            String eventCode = customEvent.getString(i);
                            EventCheckInfo info = new EventCheckInfo();
                            info.eventName = eventCode;
                            // An event with no property list is still added with no parameters, so
                            // it passes as soon as any collected event shares its name.
                            if (customProp.has(eventCode)) {
                                JSONArray propArray = customProp.optJSONArray(eventCode);
                                if (propArray != null) {
                                    for (int j = 0; j < propArray.length(); j++) {
                                        JSONObject propJson = propArray.optJSONObject(j);
                                        if (propJson != null) {
                                            // optString returns an empty string when the key is
                                            // absent, so the contains test is safe.
                                            String f_zh = propJson.optString("f_zh");
                                            if (f_zh.contains("弃用")) {
                                                continue;
                                            }
                                            String f_en = propJson.optString("f_en");
                                            if (!f_en.isEmpty()) {
                                                info.parameters.add(f_en);
                                            }
                                        }
                                    }
                                }
                            }
                            eventChecks.add(info);
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // 将自动埋的点和需要检测的点对比
        for (EventCheckInfo eventCheck : eventChecks) {
            for (CollectEventInfo.EventInfo info : EventTracker.getCollectInfo().eventInfoList) {
                // Each collected event with a matching name resets isPass and re-checks it. When
                // several share the name, the last one decides, e.g. a first one missing a
                // parameter then a complete one ends as passed.
                if (eventCheck.eventName.equals(info.name)) {
                    eventCheck.isPass = true;
                    for (String key : eventCheck.parameters) {
                        boolean eventParam = false;
                        for (CollectEventInfo.ParameterInfo info2 : info.parameterInfoList) {
                            if (key.equals(info2.name)) {
                                eventParam = true;
                                break;
                            }
                        }
                        if (!eventParam) {
                            eventCheck.isPass = false;
                            // Stops at the first required parameter the collected event lacks.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Read all bytes from an input stream.
     */
    @Nullable
    public static byte[] readStreamBytes(@NonNull InputStream stream) {
        // Same chunked reader as in CheckListUtil: it returns null on failure and leaves the
        // stream open for the caller to close.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            int len;
            while ((len = stream.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Read all bytes from an input stream and transform it to string.
     */
    @Nullable
    private static String readStreamAsString(@NonNull InputStream stream) {
        byte[] bytes = readStreamBytes(stream);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }

}

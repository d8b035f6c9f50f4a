/*
 * Reads an app id from the manifest meta-data, opens the asset named after it plus .json, and
 * turns its data.custom_event list into EventItem entries whose values come from data.custom_prop.
 * loadConfig fills a static list that getEventMap indexes by event name, so getEventMap returns an
 * empty map until a load has succeeded. readString and readAllBytes read the asset fully into
 * memory and decode it as UTF-8; IO and JSON failures are printed and end the load rather than
 * propagating.
 */
package com.ixtafen.lib.ui.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventConfigLoader {

    private static final List<String> eventNames = new ArrayList<>();
    private static final List<EventItem> eventItems = new ArrayList<>();

    /**
     * Returns the string stored under the EAS_APP_ID meta-data key, or null when the package has
     * no meta-data, the key is absent or its value is not a string.
     */
    @Nullable
    public static String getAppId(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.containsKey("EAS_APP_ID")
                        ? applicationInfo.metaData.getString("EAS_APP_ID") : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new map on every call from the loaded items; if two events share a name, the later
     * one in custom_event wins.
     */
    public static Map<String, EventItem> getEventMap() {
        Map<String, EventItem> map = new HashMap<>();
        for (EventItem item : eventItems) {
            map.put(item.name, item);
        }
        return map;
    }

    public static void loadConfig(Context context) {
        String appId = getAppId(context);
        // Returns before clearing, so items from an earlier successful load stay in place when the
        // id is missing.
        if (appId == null || appId.isEmpty()) return;

        eventItems.clear();
        try {
            InputStream inputStream = context.getAssets().open(appId+".json");
            String string = readString(inputStream);
            if (string != null && !string.isEmpty()) {
                JSONObject jsonObject = new JSONObject(string);
                // These keys are only checked for presence: a missing one throws JSONException,
                // which is caught below and leaves the list empty.
                jsonObject.getString("version");
                jsonObject.getLong("create_time");
                jsonObject.getString("app_id");
                JSONObject data = jsonObject.getJSONObject("data");


                data.optJSONObject("user_custom_prop");
                JSONArray customEvent = data.optJSONArray("custom_event");
                // A missing event list or prop object ends the load with the list already cleared,
                // so getEventMap returns an empty map.
                if (customEvent == null) return;
                JSONObject customProp = data.optJSONObject("custom_prop");
                if (customProp == null) return;

                // Example: custom_event ["buy"] with custom_prop
                // {"buy":[{"f_en":"price"},{"f_en":""}]} yields one item buy with values [price];
                // an event with no custom_prop entry is still added, with no values.
                for (int i = 0; i < customEvent.length(); i++) {
                    String eventName = customEvent.getString(i);
                    EventItem item = new EventItem();
                    item.name = eventName;
                    if (customProp.has(eventName)) {
                        JSONArray propArray = customProp.optJSONArray(eventName);
                        if (propArray != null) {
                            for (int j = 0; j < propArray.length(); j++) {
                                JSONObject propVal = propArray.optJSONObject(j);
                                if (propVal == null) continue;
                                // Props whose f_zh text contains 弃用 are dropped; a missing f_zh
                                // gives an empty string, which never matches.
                                if (propVal.optString("f_zh").contains("弃用")) continue;
                                String propValVal = propVal.optString("f_en");
                                if (!propValVal.isEmpty()) {
                                    item.values.add(propValVal);
                                }
                            }
                        }
                    }
                    eventItems.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and returns null on
     * IOException.
     */
    @Nullable
    public static byte[] readAllBytes(@NonNull InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null only when readAllBytes failed; an empty stream gives an empty string, which
     * loadConfig skips.
     */
    @Nullable
    public static String readString(@NonNull InputStream inputStream) {
        byte[] allBytes = readAllBytes(inputStream);
        if (allBytes != null) {
            return new String(allBytes, StandardCharsets.UTF_8);
        }
        return null;
    }
}

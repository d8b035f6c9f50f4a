/*
 * Checks tracked events against the rules in assets/ixtafen_event_check_list.json and stores a
 * CheckListInfo per rule title, persisted as JSON in prefs under console_check_list. loadConfig
 * runs lazily once per process and merges saved results with fresh rule entries. checkEvent
 * updates the first rule whose name and literal parameters match, then rewrites the whole map.
 * getCheckStatusList turns each rule into state 0 (never matched), 1 (info.check() true) or 2
 * (false). configs, infos and prefs are static and unlocked.
 */
package com.ixtafen.lib.event.utils;

import util.GsonFactory;
import util.Prefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.event.info.CheckListConfig;
import com.ixtafen.lib.event.info.CheckListInfo;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.EyewindSdk2;

public class CheckListUtil {
    /**
     * Kept in asset order, so checkEvent always updates the earliest matching rule.
     */
    private final static List<CheckListConfig> configs = new ArrayList<>();
    private final static Map<String, CheckListInfo> infos = new HashMap<>();
    /**
     * Guards loadConfig so its body runs at most once, including when the asset read fails.
     */
    private final static AtomicBoolean loaded = new AtomicBoolean(false);
    private static Prefs.Store prefs;

    /**
     * 对比上报的事件与 assets/ixtafen_event_check_list.json 中配置的事件及参数，
     * 检测结果保存到 SharedPreferences。
     *
     * @param eventName 事件名
     * @param params    事件参数
     * @return 是否未发现参数错误
     */
    public static boolean checkEvent(String eventName, Map<String, Object> params) {
        loadConfig(EyewindSdk2.getContext());
        boolean noError = true;
        configLoop:
        for (final CheckListConfig config : configs) {
            // The event name must match exactly, case included.
            if (!config.eventName.equals(eventName)) {
                continue;
            }
            CheckListInfo checkListInfo = infos.get(config.title);
            if (checkListInfo == null) {
                continue;
            }
            // Actual values of list-valued rule parameters. They are recorded through refresh only
            // once the whole rule is known to apply.
            Map<String, Object> tempArrayMap = new HashMap<>();
            boolean isAllParameterRight = true;
            for (final String key : config.parameter.keySet()) {
                Object o = config.parameter.get(key);
                Object o1 = params.get(key);
                // 将约定值为 ArrayList 的参数值放到 tempArrayMap
                if (o instanceof ArrayList) {
                    if (o1 != null) {
                        tempArrayMap.put(key, o1);
                    } else {
                        isAllParameterRight = false;
                    }
                    continue;
                }
                // Expected values that are neither lists nor strings, such as numbers or booleans
                // from JSON, are not checked at all.
                if (!(o instanceof String)) {
                    continue;
                }
                // Only needs a non-null value under that key; the type and content are not
                // checked.
                if (o.equals("#nonull#")) {
                    if (o1 == null) {
                        isAllParameterRight = false;
                    }
                    continue;
                }
                // 约定值为 #null# 时重置检查结果
                if (o.equals("#null#")) {
                    // Because this resets the flag, failures from keys iterated before it are
                    // forgotten, while later keys can still fail the rule.
                    isAllParameterRight = true;
                    continue;
                }

                if (o.equals("#double#")) {
                    // Needs a Double above 0. For ad_impression, ad_revenue (any case) and names
                    // starting Total_Ads_Revenue it must also be below 1, e.g. 0.003 passes, 1.2
                    // fails, and a Float 0.5 fails as not a Double.
                    if ((o1 instanceof Double)) {
                        if (((double) o1) <= 0) {
                            isAllParameterRight = false;
                        }
                        else if (eventName.equalsIgnoreCase("ad_impression") || eventName.startsWith("Total_Ads_Revenue") || eventName.equalsIgnoreCase("ad_revenue")) {
                            if ((double) o1 >= 1) {
                                isAllParameterRight = false;
                            }
                        }
                    } else {
                        isAllParameterRight = false;
                    }
                    continue;
                }


                if (o.equals("#int#")) {
                    // Needs an Integer above 0. A Long, a Double or a missing value fails.
                    if (!(o1 instanceof Integer)) {
                        isAllParameterRight = false;
                        continue;
                    }
                    int value = (int) o1;
                    if (value <= 0) {
                        isAllParameterRight = false;
                    }
                    continue;
                }

                // 参数值与约定值不同时，该配置不计入检测
                if (!o.equals(o1)) {
                    // The rule then does not apply: no result changes, and any failures found on
                    // earlier keys are dropped. Example: a rule expecting ad_type "banner" skips
                    // an event with ad_type "inter".
                    continue configLoop;
                }
            }

            // Marks the rule as seen, so its status is no longer 0.
            checkListInfo.isContains = true;
            if (!isAllParameterRight) {
                checkListInfo.isError = true;
                checkListInfo.isPass = false;
                noError = false;
            } else {
                // isError is sticky: once an event fails a rule, later correct events do not set
                // isPass back to true.
                if (!checkListInfo.isError) {
                    checkListInfo.isPass = true;
                }
            }
            for (String str : tempArrayMap.keySet()) {
                Object o1 = tempArrayMap.get(str);
                // refresh records the observed value for each list-valued parameter.
                if (str != null) {
                    checkListInfo.refresh(str, o1);
                }
            }

            // Only the first fully matching rule is updated. The method returns right after
            // persisting, so later rules with the same name are not checked.
            String json = GsonFactory.getGson().toJson(infos);
            prefs.putString("console_check_list", json);
            return noError;
        }
        // Results are rewritten to prefs even when no rule matched.
        String json = GsonFactory.getGson().toJson(infos);
        prefs.putString("console_check_list", json);
        return noError;
    }

    public static List<CheckStatus> getCheckStatusList() {
        loadConfig(EyewindSdk2.getContext());
        List<CheckStatus> checkStatuses = new ArrayList<>();
        for (CheckListConfig config : configs) {
            CheckStatus checkStatus = new CheckStatus();
            checkStatus.setName(config.title);
            checkStatus.setTag(config.eventName);

            // A title present with a null value is left at CheckStatus's own default state.
            if (infos.containsKey(config.title)) {
                CheckListInfo info = infos.get(config.title);
                if (info != null) {
                    if (info.isContains) {
                        if (info.check()) {
                            checkStatus.setState(1);
                        } else {
                            checkStatus.setState(2);
                        }
                    } else {
                        checkStatus.setState(0);
                    }
                }
            } else {
                checkStatus.setState(0);
            }
            checkStatuses.add(checkStatus);
        }
        return checkStatuses;
    }

    // 从SharedPreferences读取已保存的CheckListInfo，从assets/ixtafen_event_check_list.json读取CheckListConfig
    private static void loadConfig(Context context) {
        // The first caller claims the load. A later or concurrent caller returns at once, even if
        // the first has not finished filling configs.
        if (loaded.getAndSet(true)) {
            return;
        }
        try {
            // 1.从SharedPreferences读取已保存的检测结果
            prefs = Prefs.getInstance(context);
            String val = prefs.getString("console_check_list", null);
            if (val != null) {
                Map<String, CheckListInfo> map = GsonFactory.getGson().fromJson(val, new TypeToken<Map<String, CheckListInfo>>() {
                }.getType());
                infos.putAll(map);
            }

            // 2.读取assets/ixtafen_event_check_list.json
            String json = readStreamAsString(context.getAssets().open("ixtafen_event_check_list.json"));
            if (json != null && !json.isEmpty()) {
                List<CheckListConfig> list = GsonFactory.getGson().fromJson(json, new TypeToken<List<CheckListConfig>>() {
                }.getType());
                if (list != null && !list.isEmpty()) {
                    configs.addAll(list);
                }
            }

            for (final CheckListConfig config : configs) {
                CheckListInfo checkListInfo = new CheckListInfo();
                checkListInfo.title = config.title;
                // For list-valued parameters, each element is registered through add as a value
                // the rule expects.
                for (String key : config.parameter.keySet()) {
                    Object o = config.parameter.get(key);
                    if (o instanceof ArrayList) {
                        ArrayList arrayList = (ArrayList) o;
                        int size = arrayList.size();
                        for (int i = 0; i < size; i++) {
                            Object object = arrayList.get(i);
                            checkListInfo.add(key, object);
                        }
                    }
                }

                // An existing saved result is kept as is, so list elements added to the asset
                // later do not reach it.
                if (!infos.containsKey(checkListInfo.title)) {
                    infos.put(checkListInfo.title, checkListInfo);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Read all bytes from an input stream.
     */
    @Nullable
    public static byte[] readStreamBytes(@NonNull InputStream stream) {
        // Reads 4096-byte chunks until end of stream and returns null on an IOException. The input
        // stream is not closed here, so the caller still owns it.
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
        // Decodes as UTF-8; null when reading failed.
        byte[] bytes = readStreamBytes(stream);
        if (bytes != null) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return null;
    }

}

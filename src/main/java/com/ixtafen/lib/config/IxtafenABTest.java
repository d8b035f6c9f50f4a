/*
 * Assigns users to weighted A/B test plans, remembers those assignments and answers typed
 * parameter lookups from them. init loads persisted test history, admin overrides and parameter
 * history into static maps on a background thread, and only then marks the class initialized,
 * which addTest and initConfig rely on. addTest runs a chain of eligibility checks, draws a plan,
 * records and persists it in abHistory, seeds parameterCache and notifies listeners. getString and
 * the typed getters go through resolveParameter, which tries admin overrides, the cache, fixed
 * values, history, test configs and finally the online config, persisting what it settles on. A
 * sentinel string stands for null in the stored maps, and unwrapNullable maps it back.
 */
package com.ixtafen.lib.config;

import util.GsonFactory;
import util.ThreadUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.config.abtest.config.ABConfig;
import com.ixtafen.lib.config.abtest.config.ABCtrl;
import com.ixtafen.lib.config.abtest.config.ABFixed;
import com.ixtafen.lib.config.abtest.config.ABPlan;
import com.ixtafen.lib.config.abtest.config.ABTestConfig;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.reflect.TypeToken;
import listener.ABTestListener;
import sdk.EyewindSdk2;
import appinfo.AppInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenABTest {

  /**
   * 服务端提供的AB测试
   */
  private final static ABTestConfig config = new ABTestConfig();
  /**
   * 检验AB测试优先的配置缓存，以便提交参数之后直接调用获取
   */
  private static Map<String, String> parameterCache;
  /**
   * 用户AB测试历史
   */
  private static Map<String, ABValueInfo> abHistory;
  /**
   * 用户参数缓存
   */
  private static Map<String, String> parameterHistory;
  /**
   * 管理员模式，强制的AB测试历史
   */
  private static Map<String, ABValueInfo> adminHistory;
  /**
   * 是否初始化成功，在线配置读取成功
   */
  private static boolean initConfigSuccess = false;
  /**
   * 是否初始化完成，历史缓存是否读取完毕
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * Guarded by its own lock in add and remove; addTest walks it to call onAbTest.
   */
  private static final List<ABTestListener> listeners = new ArrayList<>();
  private static final AppInfo appInfo = EyewindSdk2.getAppInfo();
  /**
   * Indexed by plan position; toPlanLabel falls back to a 1-based number past the sixteenth label.
   */
  private static final String[] planLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",  "M", "N", "O", "P"};

  /**
   * Copies non-null values into parameterCache without overwriting an existing key, so whichever
   * source cached a parameter first keeps answering it. parameterCache must already exist;
   * finishInit creates it before any loader runs.
   */
  private static void cacheParameters(ABValueInfo valueInfo) {
    for (String key : valueInfo.parameterMap.keySet()) {
      String p = valueInfo.parameterMap.get(key);
      if (p != null && !parameterCache.containsKey(key)) {
        parameterCache.put(key, p);
      }
    }
  }

  private static void saveToStorage(String key, String value) {
    ABTestStore.put(key, value);
  }

  /**
   * 添加ABTest监听器
   */
  public static void addOnABTestListener(@Nullable ABTestListener listener) {
    // Removing first keeps one registration per listener and moves a re-added listener to the end
    // of the notification order.
    synchronized (listeners) {
      // 先移除再添加
      listeners.remove(listener);
      listeners.add(listener);
    }
  }

  /**
   * 动态添加ABTest配置
   */
  public static boolean addTest(ABConfig original) {
    // Refused until finishInit has built the history maps, because the checks below read them.
    if (!isInit()) {
      logWarn("不参与，请先调用初始化方法");
      return false;
    }
    if (original == null) {
      logWarn("不参与，空的ABTest配置");
      return false;
    }
    original.init();
    if (!original.check()) {
      logWarn("不参与，空的ABTest配置");
      return false;
    }
    // 同一个AB测试
    ABTestConfig config = IxtafenABTest.config;
    ABConfig sourceConfig = config.findTest(original.name);
    if (sourceConfig != null) {
      logWarn("不参与，存在的测试:" + original.name);
      return false;
    }
    // 加入AB测试集合中
    config.abList.add(original);
    // 检查是否存在固定参数
    ABValueInfo fixedInfo = findFixedInfo(original.name);
    // The test is already in abList here, so even when it is refused from this point on,
    // findConfigByParameter can still serve its first plan's values.
    if (fixedInfo != null) {
      logWarn("不参与，已经有固定值:" + original.name);
      return false;
    }
    // 检查是否已参与
    ABValueInfo valueInfo = findHistory(original.name);
    if (valueInfo != null) {
      logWarn("不参与，之前参与过该AB了:" + original.name);
      return false;
    }
    // 检查是否超过限制次数
    int abSize = countValidTests();
    // countValidTests skips invalid entries such as fixed or fallback ones, so only real draws
    // count toward maxABSize.
    if (abSize >= IxtafenABTest.config.maxABSize) {
      logWarn("不参与，超过最大测试参与次数限制:" + original.name + "," + abSize);
      return false;
    }
    // 检查版本限制条件
    if (!meetsVersionCondition(original)) {
      logWarn("不参与，不满足当前ABTest条件:" + original.name);
      return false;
    }
    // 检查是否存在相同参数的配置
    if (!original.ignoreGetHistory && !isParameterFree(original)) {
      logWarn("不参与，之前已经获取过相同参数的值:" + original.name);
      return false;
    }
    // buildValueInfo draws the plan and persists the history; cacheParameters then makes its
    // values answer first for keys not yet cached.
    ABValueInfo newValueInfo = buildValueInfo(original);
    cacheParameters(newValueInfo);
    // 日志打印
    String planName = toPlanLabel(newValueInfo.position);
    logInfo("参与了测试【" + original.name + "】【" + planName + "】方案\n" + newValueInfo.toParameterString());
    // 设置用户属性
    EventTracker.setUserProperty("abtest", getPlanFullName(original.name));
    // 通知监听回调
    for (ABTestListener listener : listeners) {
      // Called on the calling thread with the assignment already stored.
      listener.onAbTest(newValueInfo);
    }
    return true;
  }

  /**
   * 选择AB测试结果
   */
  private static int pickPlanIndex(ABConfig config) {
    // Weighted draw: with weights 1 and 3, total is 4 and random falls in 0..3. A draw of 0 meets
    // percent 1 and picks index 0; a draw of 2 passes the first plan (percent 1) and picks index 1
    // at percent 4.
    int total = 0;
    int percent = 0;
    for (ABPlan plan : config.getData()) {
      total += plan.weight;
    }
    int random = (int) (Math.random() * total);
    int selectIndex = -1;
    int ab = 0;
    for (ABPlan plan : config.getData()) {
      // Plans with weight zero or less add nothing to percent, so the draw can never land on them.
      if (plan.weight > 0) {
        percent += plan.weight;
      }
      if (random < percent) {
        selectIndex = ab;
        break;
      } else {
        ab++;
      }
    }
    return selectIndex;
  }

  public static boolean isInitConfigSuccess() {
    return initConfigSuccess;
  }

  /**
   * 判断是不是参与过测试
   */
  public static boolean canTest(String key) {
    // True only for a drawn, valid assignment; fixed or fallback entries kept in history give
    // false.
    ABValueInfo info = findHistory(key);
    return info != null && info.isValid();
  }

  /**
   * 创建一组无效的AB测试结果
   */
  public static ABValueInfo createInvalidABTest(String name, List<String> parameters) {
    // An existing entry is returned as it is, valid or not, with no new draw.
    ABValueInfo info = findHistory(name);
    if (info != null) {
      return info;
    } else {
      ABConfig config = new ABConfig();
      config.name = name;
      List<ABPlan> plans = new ArrayList<>();
      // One equal-weight plan per value, each mapping the test name to that value; for [x, y] the
      // draw yields {name: x} at position 0 or {name: y} at position 1 with even odds.
      for (int i = 0; i < parameters.size(); i++) {
        ABPlan plan = new ABPlan();
        Map<String, String> para = new HashMap<>();
        para.put(name, parameters.get(i));
        plan.weight = 1;
        plan.parameter = para;
        plans.add(plan);
      }
      config.setData(plans);
      // buildValueInfo writes this entry to abHistory and storage while it is still marked valid;
      // isValid is cleared on the same object afterwards, so the stored map sees the cleared flag,
      // and the history is saved again so the persisted JSON matches.
      ABValueInfo valueInfo = buildValueInfo(config);
      valueInfo.isValid = false;
      saveToStorage("ab_test_ab_history_v3", GsonFactory.getGson().toJson(abHistory));
      return valueInfo;
    }
  }

  /**
   * Draws a plan with pickPlanIndex, copies its values into a new valid entry, and stores and
   * persists that entry in abHistory under the test name, replacing any earlier entry.
   */
  @NonNull
  private static ABValueInfo buildValueInfo(ABConfig original) {
    // 选择具体的方案，随机组
    int position = pickPlanIndex(original);
    // 对象赋值
    ABValueInfo valueInfo = new ABValueInfo(original.name, original.desc);
    // 设置为有效的数据
    valueInfo.position = position;
    valueInfo.isValid = true;
    Map<String, String> p = original.getData().get(position).parameter;
    for (String key : p.keySet()) {
      String value = p.get(key);
      // Null or empty plan values are left out, so those keys fall through to later sources in
      // resolveParameter.
      if (value != null && !value.isEmpty()) {
        valueInfo.parameterMap.put(key, value);
      }
    }
    // 缓存ab测试数据
    abHistory.put(original.name, valueInfo);
    saveToStorage("ab_test_ab_history_v3", GsonFactory.getGson().toJson(abHistory));
    return valueInfo;
  }

  /**
   * 检查版本号的限制条件
   */
  private static boolean meetsVersionCondition(ABConfig original) {
    if (original.getData() == null) {
      return false;
    }
    // A ctrl that fails its own check rules the test out before the version rules are tried.
    ABCtrl ctrl = original.ctrl;
    if (ctrl != null && !ctrl.check()) {
      return false;
    }
    // New user means install version equals current version. Installed and running version 5 with
    // appVer 3 passes the plain new-user rule, but fails with isOnlyEqualVer, which needs appVer
    // 5.
    if (original.isOnlyNew) { // 只针对新用户
      if (original.isOnlyEqualVer) {// 只针对刚刚安装的
        return appInfo.getInstallVersion() == appInfo.getVersion() &&
            appInfo.getInstallVersion() == original.appVer;
      } else {
        return appInfo.getInstallVersion() == appInfo.getVersion() &&
            appInfo.getInstallVersion() >= original.appVer;
      }
    } else {
      if (original.isOnlyEqualVer) { // 指定版本号
        return appInfo.getVersion() == original.appVer;
      } else {
        return appInfo.getVersion() >= original.appVer;
      }
    }
  }

  public static void event(String eventName, String data) {
    Map<String, Object> map = new HashMap<>();
    map.put("data", data);
    event(eventName, map);
  }

  public static void event(String key, Map<String, Object> params) {
  }

  /**
   * 检查参数是否完全空闲，没有使用过，不能有和历史记录冲突
   */
  private static boolean isParameterFree(ABConfig original) {
    if (original.getData() == null) {
      return false;
    }
    // A single key seen anywhere is enough to refuse: a fixed value active for this user, any
    // history entry, or a value already read through the online fallback in parameterHistory.
    boolean parameterNotFree = false;
    // 被固定参数限制了不参与的AB测试
    for (ABPlan plan : original.getData()) {
      Map<String, String> p = plan.parameter;
      for (String key : p.keySet()) {
        if (findFixedByParameter(key) != null || findHistoryByParameter(key) != null ||
            parameterHistory.containsKey(key)) {
          parameterNotFree = true;
        }
      }
    }
    return !parameterNotFree;
  }

  /**
   * 固定参数的ABTest历史
   */
  public static void fixValue(@NonNull String name, @NonNull ABFixed abFixed) {
    // Only registers the value; keys already in parameterCache still answer first in
    // resolveParameter.
    config.fixed.put(name, abFixed);
  }

  /**
   * 处理特殊情况
   */
  @Nullable
  private static String unwrapNullable(String value) {
    // Null is stored as this sentinel in the parameter maps, so a remembered null survives
    // persistence and is read back as null.
    return "*#null#*".equals(value) ? null : value;
  }

  public static List<ABValueInfo> getAllTest() {
    // The list is new, but its entries are the live objects held in abHistory.
    return new ArrayList<>(abHistory.values());
  }

  @NonNull
  public static AppInfo getAppInfo() {
    return appInfo;
  }

  public static boolean getBoolean(@NonNull String key, boolean defValue) {
    // The default goes in as text so that resolveParameter can remember it when no source has the
    // key.
    String defString = String.valueOf(defValue);
    String value = getString(key, defString);
    if (value == null || value.isEmpty()) {
      return defValue;
    } else {
      try {
        // parseBoolean does not throw; any text other than true, in any case, yields false.
        return Boolean.parseBoolean(value);
      } catch (Exception e) {
        e.printStackTrace();
        return defValue;
      }
    }
  }

  public static float getFloat(@NonNull String key, float defValue) {
    String defString = String.valueOf(defValue);
    String value = getString(key, defString);
    if (value == null || value.isEmpty()) {
      return defValue;
    } else {
      try {
        // Text such as abc throws NumberFormatException and yields defValue.
        return Float.parseFloat(value);
      } catch (Exception e) {
        e.printStackTrace();
        return defValue;
      }
    }
  }

  @Nullable
  public static <T> T getFormJson(@NonNull String key, Type type) {
    // With a null default, a key found nowhere whose online value is also null is remembered as
    // the null sentinel in parameter history.
    String value = getString(key, null);
    if (value == null || value.isEmpty()) {
      return null;
    } else {
      try {
        return GsonFactory.getGson().fromJson(value, type);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  @Nullable
  public static <T> T getFormJson(@NonNull String key, Class<T> tClass) {
    String value = getString(key, null);
    if (value == null || value.isEmpty()) {
      return null;
    } else {
      try {
        // Same as the Type variant but typed by Class; Gson errors are printed and give null.
        return GsonFactory.getGson().fromJson(value, tClass);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  public static int getInt(@NonNull String key, int defValue) {
    String defString = String.valueOf(defValue);
    String value = getString(key, defString);
    if (value == null || value.isEmpty()) {
      return defValue;
    } else {
      try {
        // Text such as 3.5 fails parseInt and returns defValue.
        return Integer.parseInt(value);
      } catch (Exception e) {
        e.printStackTrace();
        return defValue;
      }
    }
  }

  public static long getLong(@NonNull String key, long defValue) {
    String defString = String.valueOf(defValue);
    String value = getString(key, defString);
    if (value == null || value.isEmpty()) {
      return defValue;
    } else {
      try {
        // Values beyond long range also fail to parse and return defValue.
        return Long.parseLong(value);
      } catch (Exception e) {
        e.printStackTrace();
        return defValue;
      }
    }
  }

  /**
   * 获取AB的完成方案名称
   */
  public static String getPlanFullName(String name) {
    // 格式为key_value,第一个为key_A
    ABValueInfo aBValueInfo = findHistory(name);
    // An invalid or absent entry gives label A, so btn with no draw and btn drawn to plan 0 both
    // read btn_A, while plan 1 gives btn_B.
    if (aBValueInfo != null && aBValueInfo.isValid()) {
      String a = toPlanLabel(aBValueInfo.position);
      return name + "_" + a;
    } else {
      return name + "_" + toPlanLabel(-1);
    }
  }

  /**
   * 获取AB的方案名称
   */
  public static String getPlanName(String name) {
    ABValueInfo aBValueInfo = findHistory(name);
    // Same labelling as getPlanFullName, without the test name prefix.
    if (aBValueInfo != null && aBValueInfo.isValid()) {
      return toPlanLabel(aBValueInfo.position);
    }
    return toPlanLabel(-1);
  }

  @Nullable
  public static String getString(@NonNull String key, @Nullable String defValue) {
    return resolveParameter(key, defValue);
  }

  /**
   * 按优先级查找参数：管理员修改、缓存、固定参数、AB历史、AB配置、在线参数
   */
  @Nullable
  private static String resolveParameter(@NonNull String key, @Nullable String defValue) {
    // Admin overrides win even over the cache; the stored value may be the null sentinel, which is
    // returned as null.
    ABValueInfo adminInfo = findAdminByParameter(key);
    if (adminInfo != null) {
      return unwrapNullable(adminInfo.parameterMap.get(key));
    }
    // A cached null or empty value counts as unresolved: the default, or the sentinel when the
    // default is null, replaces it so later calls return it, and parameter history is saved on a
    // background thread.
    if (parameterCache.containsKey(key)) {
      String cached = parameterCache.get(key);
      if (cached != null && !cached.isEmpty()) {
        return unwrapNullable(cached);
      }
      parameterCache.put(key, defValue == null ? "*#null#*" : defValue);
      ThreadUtil.runInBackground(() -> saveParameterHistory());
      return defValue;
    }
    // Fixed values are written into abHistory as invalid entries and cached, so this key and its
    // siblings come from the cache next time without counting toward maxABSize.
    ABValueInfo fixedInfo = findFixedByParameter(key);
    if (fixedInfo != null) {
      abHistory.put(fixedInfo.name, fixedInfo);
      saveToStorage("ab_test_ab_history_v3", GsonFactory.getGson().toJson(abHistory));
      cacheParameters(fixedInfo);
      return unwrapNullable(fixedInfo.parameterMap.get(key));
    }
    // History hits only need caching, since history is already stored.
    ABValueInfo historyInfo = findHistoryByParameter(key);
    if (historyInfo != null) {
      cacheParameters(historyInfo);
      return unwrapNullable(historyInfo.parameterMap.get(key));
    }
    // A test the user has no valid draw for supplies its first plan's value. Recording it in
    // abHistory under the test name makes a later addTest for that test refuse at the
    // already-participated check.
    ABValueInfo configInfo = findConfigByParameter(key);
    if (configInfo != null) {
      abHistory.put(configInfo.name, configInfo);
      saveToStorage("ab_test_ab_history_v3", GsonFactory.getGson().toJson(abHistory));
      cacheParameters(configInfo);
      return unwrapNullable(configInfo.parameterMap.get(key));
    }
    // The last resort is the online config. The result, with null stored as the sentinel, goes
    // into parameterHistory, which isParameterFree checks, so a later test using this key is
    // refused.
    String value = IxtafenConfig.getString(key, defValue);
    synchronized (parameterHistory) {
      parameterHistory.put(key, value == null ? "*#null#*" : value);
      saveToStorage("ab_test_parameter_history", GsonFactory.getGson().toJson(parameterHistory));
      return value;
    }
  }

  /**
   * 将方案序号转成方案名，无效时为A
   */
  static String toPlanLabel(int position) {
    // -1 (no plan) and 0 both give A; 15 gives P; 16 gives 17, the 1-based number.
    if (position <= -1) {
      return "A";
    }
    if (position < planLabels.length) {
      return planLabels[position];
    }
    return String.valueOf(position + 1);
  }

  /**
   * 统计所有有效的ABTest数量
   */
  private static int countValidTests() {
    int aBSize = 0;
    for (ABValueInfo info : abHistory.values()) {
      if (info.isValid()) {
        // 只计算有效的数量
        aBSize++;
      }
    }
    return aBSize;
  }

  @Nullable
  private static ABValueInfo findHistory(String testName) {
    if (abHistory.containsKey(testName)) {
      return abHistory.get(testName);
    }
    return null;
  }

  @Nullable
  private static ABValueInfo findHistoryByParameter(String key) {
    // Returns the first entry whose parameters hold the key, in the map's iteration order, so when
    // two tests share a key either may answer.
    for (String k : abHistory.keySet()) {
      ABValueInfo info = abHistory.get(k);
      if (info != null && info.parameterMap.containsKey(key)) {
        return info;
      }
    }
    return null;
  }

  @Nullable
  private static ABValueInfo findAdminByParameter(String key) {
    // adminHistory stays null outside admin mode, which switches overrides off here.
    if (adminHistory == null) {
      return null;
    }
    for (String k : adminHistory.keySet()) {
      ABValueInfo info = adminHistory.get(k);
      if (info != null && !info.parameterMap.isEmpty() && info.parameterMap.containsKey(key)) {
        return info;
      }
    }
    return null;
  }

  /**
   * 查找是否存在固定参数编号
   */
  @Nullable
  private static ABValueInfo findFixedInfo(String name) {
    // 检查是否存在固定参数
    ABFixed parameter = config.getFixed(name);
    // An isOnlyNew fixed value keeps an existing history entry for the test. Otherwise a synthetic
    // invalid entry at position -1 shares the fixed parameter map.
    if (parameter != null && !parameter.parameterMap.isEmpty()) {
      if (parameter.isOnlyNew) {// 是否固定条件下被限制
        ABValueInfo history = findHistory(name);
        if (history != null) {
          return history;
        }
      }
      ABValueInfo valueInfo = new ABValueInfo(name, parameter.desc);
      valueInfo.position = -1;
      valueInfo.isValid = false;
      valueInfo.parameterMap = parameter.parameterMap;
      // 固定条件不满足的
      return valueInfo;
    }
    return null;
  }

  @Nullable
  private static ABValueInfo findFixedByParameter(String key) {
    for (String fixKey : config.fixed.keySet()) {
      ABFixed abFixed = config.fixed.get(fixKey);
      // An empty or null fixed entry is skipped, and the search goes on with the fixed entries
      // after it.
      if (abFixed != null && !abFixed.parameterMap.isEmpty()) {
        // isOnlyNew fixed values apply only when install and current versions match; for other
        // users this entry is passed over.
        if (abFixed.isOnlyNew && !isNewUser()) {
        } else {
          if (abFixed.parameterMap.containsKey(key)) {
            ABValueInfo newValueInfo = new ABValueInfo(fixKey, abFixed.desc);
            newValueInfo.position = -1;
            newValueInfo.isValid = false;
            // The map is the fixed entry's own map, assigned rather than copied.
            newValueInfo.parameterMap = abFixed.parameterMap;
            return newValueInfo;
          }
        }
      } else {
        continue;
      }
    }
    return null;
  }

  @Nullable
  private static ABValueInfo findConfigByParameter(String key) {
    for (ABConfig original : config.abList) {
      // 参与过该AB不能再次进入
      if (original != null && !canTest(original.name)) {
        if (original.getData() != null && original.getData().size() > 0) {
          // Only the first plan is consulted, as the default set for users outside the test.
          Map<String, String> parameter = original.getData().get(0).parameter;
          if (parameter.containsKey(key)) {
            // 检查历史记录参数
            if (parameterHistory.containsKey(key)) {
              parameter.put(key, parameterHistory.get(key));
            }
            ABValueInfo newValueInfo = new ABValueInfo(original.name, original.desc);
            newValueInfo.position = -1;
            newValueInfo.isValid = false;
            newValueInfo.parameterMap = parameter;
            return newValueInfo;
          }
        }
      }
    }
    return null;
  }

  public static void init(Context context, boolean releaseVersion) {
    if (!initialized.get()) {
      // ABTestStore must be set up before finishInit reads it on the background thread; isInit
      // stays false until that load ends.
      ABTestStore.init(context);
      ThreadUtil.runInBackground(() -> {
        finishInit();
      });
    }
  }

  /**
   * 从服务端拉取的配置信息
   */
  public static void initConfig(@Nullable String data) {
    // 已经从服务端获取到了配置，不再进行二次初始化
    if (initConfigSuccess) return;
    // Null or empty data leaves initConfigSuccess false, so a later call can still apply a config.
    if (data == null || data.isEmpty()) {
      return;
    }
    ABTestConfig controllerConfig;
    // A parse failure is logged and also leaves the flag false.
    try {
      controllerConfig = GsonFactory.getGson().fromJson(data, ABTestConfig.class);
      if (controllerConfig != null) {
        initConfig(controllerConfig);
      }
    } catch (Exception e) {
      logError("解析ABTest在线配置失败", e);
    }
  }

  public static boolean isInit() {
    return initialized.get();
  }

  public static boolean isNewUser() {
    // New means the app has not been updated since install.
    return appInfo.getInstallVersion() == appInfo.getVersion();
  }

  /**
   * 管理员模式修改ABTest参数
   */
  static void overrideParameter(String name, String parameter, @Nullable String value) {
    // 只有管理员模式才能修改
    if (adminHistory == null) return;
    // A valid entry is edited in place, which also changes the same object in abHistory. A missing
    // or invalid entry is replaced by a new one holding only this parameter, so its other values
    // are dropped.
    ABValueInfo info = findHistory(name);
    if (info == null || !info.isValid()) {
      info = new ABValueInfo(name, "");
      info.parameterMap.put(parameter, value == null ? "*#null#*" : value);
    } else {
      info.parameterMap.put(parameter, value == null ? "*#null#*" : value);
    }
    // 修改ab结果
    adminHistory.put(info.name, info);
    saveToStorage("ab_test_admin_history", GsonFactory.getGson().toJson(adminHistory));
    abHistory.put(info.name, info);
    saveToStorage("ab_test_ab_history_v3", GsonFactory.getGson().toJson(abHistory));
    // 缓存ab测试数据
    cacheParameters(info);
  }

  /**
   * 移除监听器
   */
  public static void removeOnABTestListener(@NonNull ABTestListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * For each valid test, every non-null field gets a tagged copy: fields {level: 3} with test btn
   * on plan B gains level_AB_btn = 3_B.
   */
  private static void addAbTestFields(Map<String, Object> fields) {
    // 先取出原有的key，避免遍历时修改Map
    List<String> keys = new ArrayList<>(fields.keySet());
    for (ABConfig original : config.abList) {
      if (original != null) {
        for (String key : keys) {
          Object value = fields.get(key);
          if (value != null) {
            ABValueInfo info = findHistory(original.name);
            if (info != null && info.isValid()) {
              String planName = getPlanName(info.name);
              // Map自定义属性，添加测试唯一标志
              fields.put(key + "_AB_" + info.name, value + "_" + planName);
            }
          }
        }
      }
    }
  }

  private static void loadAbHistory() {
    if (abHistory == null) {
      abHistory = new ConcurrentHashMap<>();
    }
    String abHistoryCache = ABTestStore.get("ab_test_ab_history_v3", null);
    try {
      // 将所有的参数加入内存
      if (abHistoryCache != null && !abHistoryCache.isEmpty()) {
        Type mapType = new TypeToken<Map<String, ABValueInfo>>() {}.getType();
        Map<String, ABValueInfo> map = GsonFactory.getGson().fromJson(abHistoryCache, mapType);
        if (map != null) {
          for (String key : map.keySet()) {
            ABValueInfo value = map.get(key);
            if (value != null) {
              abHistory.put(key, value);
              cacheParameters(value);
            }
          }
        }
      }
    } catch (Exception e) {
      // A parse failure is printed and leaves no stored entries loaded.
      e.printStackTrace();
    }
  }

  private static void loadAdminHistory() {
    // Only admin mode creates adminHistory; elsewhere it stays null and overrides stay disabled.
    if (EyewindSdk2.isAdminMode()) {
      if (adminHistory == null) {
        adminHistory = new ConcurrentHashMap<>();
      }
      String adminHistoryCache = ABTestStore.get("ab_test_admin_history", null);
      try {
        // 将所有的参数加入内存
        if (adminHistoryCache != null && !adminHistoryCache.isEmpty()) {
          Type mapType2 = new TypeToken<Map<String, ABValueInfo>>() {}.getType();
          Map<String, ABValueInfo> map = GsonFactory.getGson().fromJson(adminHistoryCache, mapType2);
          if (map != null) {
            for (String key : map.keySet()) {
              ABValueInfo value = map.get(key);
              if (value != null) {
                adminHistory.put(key, value);
                // Loaded after abHistory, so these values only fill cache keys that history has
                // not set.
                cacheParameters(value);
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static void loadParameterHistory() {
    if (parameterHistory == null) {
      parameterHistory = new ConcurrentHashMap<>();
    }
    // 初始化所有的参数配置
    String parameterHistoryCache = ABTestStore.get("ab_test_parameter_history", null);
    try {
      // 将所有的参数加入内存
      if (parameterHistoryCache != null && !parameterHistoryCache.isEmpty()) {
        Type mapType3 = new TypeToken<Map<String, String>>() {}.getType();
        Map<String, String> map = GsonFactory.getGson().fromJson(parameterHistoryCache, mapType3);
        if (map != null) {
          for (String key : map.keySet()) {
            String value = map.get(key);
            // Values are kept as stored, sentinel included, and are not copied into
            // parameterCache.
            if (value != null) {
              parameterHistory.put(key, value);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void updateEvent(String action, String value) {
    Map<String, Object> map = new HashMap<>();
    map.put("data", value);
    event(action, map);
  }

  private static void saveParameterHistory() {
    saveToStorage("ab_test_parameter_history", GsonFactory.getGson().toJson(parameterHistory));
  }

  /**
   * 指定渠道
   */
  public static void setChannel(String channel) {
  }

  private static void finishInit() {
    // Created before the loaders, because each one feeds it through cacheParameters.
    parameterCache = new ConcurrentHashMap<>();
    loadAbHistory();
    loadAdminHistory();
    loadParameterHistory();
    if (EyewindSdk2.isAdminMode()) {
      // 管理员模式下才打印的信息
      int validABSize = countValidTests();
      if (validABSize > 0) {
        StringBuilder builder = new StringBuilder();
        builder.append("用户ABTest参与历史:有效次数(").append(validABSize).append(")");
        int i = 1;
        // Invalid entries are listed too, shown as plan A when their position is -1.
        for (String key : abHistory.keySet()) {
          ABValueInfo info = abHistory.get(key);
          if (info != null) {
            String planName = toPlanLabel(info.position);
            builder.append("\n\t【").append(i).append("】");
            builder.append("【").append(key).append("】");
            builder.append("【方案").append(planName).append("】");
            if (info.isValid()) {
              builder.append("【有效】");
            } else {
              builder.append("【无效】");
            }
            builder.append("\n");
            builder.append(info.toParameterString());
            i++;
          }
        }
        logInfo(builder.toString());
      }
    }
    // Set last, so isInit, and with it addTest, proceeds only once every map exists.
    initialized.set(true);
  }

  private static void logWarn(String message) {
    IxtafenLog.e("【ABTest】" + message);
  }

  private static void logError(String message, Exception e) {
    IxtafenLog.e("【ABTest】" + message, e);
  }

  private static void logInfo(String message) {
    IxtafenLog.i("【ABTest】" + message);
  }

  /**
   * 固定参数的ABTest历史
   */
  public static void fixValue(@NonNull String name, @NonNull Map<String, String> parametersMap) {
    // Defaults to isOnlyNew, so the values reach only users who have not updated since install.
    ABFixed abFixed = new ABFixed();
    abFixed.isOnlyNew = true;
    abFixed.parameterMap = parametersMap;
    config.fixed.put(name, abFixed);
  }

  /**
   * 固定参数的ABTest历史
   */
  public static void fixValue(@NonNull String name, @NonNull Map<String, String> parametersMap, boolean isOnlyNew) {
    ABFixed abFixed = new ABFixed();
    abFixed.isOnlyNew = isOnlyNew;
    abFixed.parameterMap = parametersMap;
    config.fixed.put(name, abFixed);
  }

  public static void initConfig(ABTestConfig controllerConfig) {
    // maxABSize is copied unconditionally, while listenEvent replaces the local list only when
    // non-empty.
    config.maxABSize = controllerConfig.maxABSize;
    if (controllerConfig.listenEvent != null && !controllerConfig.listenEvent.isEmpty()) {
      config.listenEvent = controllerConfig.listenEvent;
    }
    for (String key : controllerConfig.fixed.keySet()) {
      ABFixed abFixed = controllerConfig.fixed.get(key);
      if (abFixed != null) {
        config.fixed.put(key, abFixed);
        // 从服务端中保存参数
        for (String k : abFixed.parameterMap.keySet()) {
          String value = abFixed.parameterMap.get(k);
          if (value != null) {
            // put rather than cacheParameters: server fixed values overwrite anything cached, so
            // they win over stored history for these keys. This needs finishInit to have created
            // parameterCache.
            parameterCache.put(k, value);
          }
        }
      }
    }
    if (!controllerConfig.abList.isEmpty()) {
      // Each test goes through the full addTest checks; refusals are only logged, and the config
      // still counts as applied.
      for (ABConfig original : controllerConfig.abList) {
        addTest(original);
      }
    }
    logInfo("解析ABTest在线配置成功");
    initConfigSuccess = true;
  }

  /**
   * 更新指定Event
   */
  public static void updateEvent(String eventName, Map<String, Object> params) {
    // 只处理配置中监听的事件
    if (config.listenEvent != null && config.listenEvent.contains(eventName)) {
      // Map自定义属性，添加测试唯一标志
      addAbTestFields(params);
    }
  }

  public static void showAdminActivity(Context context) {
    String activityName = "com.ixtafen.abtest.activity.ABTestActivity";
    ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
    Intent intent = new Intent();
    Uri uri = Uri.parse("ew://abtest.app.example/main?token=YOUR_ADMIN_TOKEN");
    intent.setData(uri);
    intent.setComponent(componentName);
    // NEW_TASK is needed when the context is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * 配置监听的事件
   */
  public static void setListenEvent(List<String> listenEvent) {
    // A later initConfig with a non-empty listenEvent replaces this list again.
    config.listenEvent = listenEvent;
  }

  /**
   * 设置最多参与的AB测试
   */
  public static void setMaxABSize(int maxABSize) {
    // addTest reads it on every call; initConfig overwrites it.
    config.maxABSize = maxABSize;
  }
}

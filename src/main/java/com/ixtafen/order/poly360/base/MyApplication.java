/*
 * Configures process-wide services once when the application is created and registers callbacks
 * that later react to ads and SDK events. The install channel decides whether an ad adapter is set
 * and whether the default interstitial switch is on. ImageTableCreator gives the database helper
 * its tb_image schema and upgrade steps, AdStatsListener turns ad impressions into AdjustUtil
 * events and keeps a persistent count of video shows, and SdkEventListener turns two SDK result
 * codes into events.
 */
package com.ixtafen.order.poly360.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.adjust.sdk.imei.AdjustImei;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.adapter.SdkXAdapter;
import com.ixtafen.lib.ad.controller.AdControllerA;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.order.poly360.activity.LauncherActivity;
import com.ixtafen.order.poly360.utils.AdjustUtil;
import com.ixtafen.order.poly360.utils.AppConfigUtil;
import com.ixtafen.order.poly360.utils.ChannelHelper;
import com.cyvanix.framework.base.BaseApplication;
import com.cyvanix.framework.database.TJDataBaseHelper;
import com.cyvanix.framework.imp.DataBaseImp;
import com.cyvanix.framework.utils.ImageDownloader;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.paperdb.Paper;

import util.Prefs;

import listener.AdListener2;

import sdk.EyewindSdk2;

import callback.SdkListener;

/**
 * Starts the Flutter engines, storage, image cache and ad and analytics SDKs in this order;
 * IxtafenSdk.init runs last, after every setter has been applied.
 */
public class MyApplication extends Application {

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //创建Flutter引擎
        FlutterEngine flutterEngine1 = new FlutterEngine(this);
        // Each engine starts running the default Dart entrypoint now and is cached under its key,
        // so Flutter screens can attach to an already running engine by that id instead of
        // starting their own; the two keys give two independent engines.
        flutterEngine1.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("engine", flutterEngine1);

        //创建Flutter引擎
        FlutterEngine flutterEngine2 = new FlutterEngine(this);
        flutterEngine2.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("engine2", flutterEngine2);

        BaseApplication.init(this);
        TJDataBaseHelper.setDataBaseImp(new ImageTableCreator());
        Paper.init(this);
        // The image cache gets a seventh of the heap limit, capped at 83886080 bytes (80 MiB): a
        // 512 MiB limit gives about 73 MiB, while a 1 GiB limit gives about 146 MiB, which is cut
        // to the cap.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 7);
        if (maxSize > 83886080) {
            maxSize = 83886080;
        }
        ImageDownloader.setCacheSize(maxSize);
        ImageDownloader.setIsStrictMode(false);
        ImageDownloader.setIsSizeStrictMode(false);
        String channel = ChannelHelper.getChannelSafe(this);
        // A missing or empty channel becomes jrtt, the same value the ad controller below checks
        // to turn the interstitial switch off.
        if (channel == null || channel.isEmpty()) {
            channel = "jrtt";
        }

        SdkLocalConfig.PluginConfig pluginConfig = EyewindSdk2.getLocalConfig()
                .setInChina(true)
                .setChannel(channel)
                .setDebug(false)
                .getPluginConfig();
        pluginConfig.setAnalyticsPluginEnabled(true);
        pluginConfig.setAttributionPluginEnabled(true);
        pluginConfig.setAdPluginEnabled(true);
        IxtafenConfig.setSource("umeng");
        EventTracker.setEventEnabled(false);
        // On channels starting with pojie no custom adapter is set, so the launcher exception
        // below does not apply to them.
        if(!channel.startsWith("pojie")){
            IxtafenAd.setAdAdapter(new SdkXAdapter() {
                @Override
                public void onCreate(@NonNull Activity activity) {
                    // The launcher finishes itself once its import is done: the SDK's launch flow
                    // and its dialogs wait for the screen it opens.
                    if (!(activity instanceof LauncherActivity)) {
                        super.onCreate(activity);
                    }
                }
            });
        }
        IxtafenAd.setAdController(new AdControllerA() {
            @Override
            public CtrlConfig onGetDefConfig() {
                // A new default config is built on each call; only the interstitial switch depends
                // on the channel.
                CtrlConfig config = new CtrlConfig();
                config.insCtrl.cdTime = 60;
                config.insCtrl.afVideoTime = 30;
                if(EyewindSdk2.getChannel().equals("jrtt")){
                    config.insCtrl.mSwitch = false;
                }else{
                    config.insCtrl.mSwitch = true;
                }
                config.insCtrl.offset = 3;
                config.insCtrl.firstCdTime = 60;
                config.insCtrl.step = 0;
                return config;
            }

            @Override
            public int onGetLevelNum() {
                // The stored value is cast and unboxed, so it must be a non-null Integer or this
                // throws.
                return (Integer) AppConfigUtil.GAME_COMPLETE_NUM.getValue();
            }
        });
        IxtafenAd.addAdListener(new AdStatsListener());
        IxtafenSdk.setSdkListener(new SdkEventListener());
        // Must be set before IxtafenSdk.init so the attribution plugin never reads the IMEI.
        AdjustImei.doNotReadImei();
        IxtafenSdk.init(this);
    }

    /**
     * Fresh installs get every column from onCreate, while onUpgrade adds the later ones to older
     * tables; a new column has to be added in both places.
     */
    private static class ImageTableCreator implements DataBaseImp {
        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sqlBuilder = new StringBuilder("create table ");
            sqlBuilder.append("tb_image");
            sqlBuilder.append("( ");
            sqlBuilder.append("code varchar(36) Primary key,");
            sqlBuilder.append("name varchar(36) ,");
            sqlBuilder.append("path varchar(255),");
            sqlBuilder.append("imagePath varchar(255),");
            sqlBuilder.append("state integer default 0,");
            sqlBuilder.append("lockType integer,");
            sqlBuilder.append("version integer default 0,");
            sqlBuilder.append("isLocal integer default 0,");
            sqlBuilder.append("isLike integer default 0,");
            sqlBuilder.append("isTip integer default 0,");
            sqlBuilder.append("isFinish integer default 0,");
            sqlBuilder.append("playTime integer default 0,");
            sqlBuilder.append("showAt long ,");
            sqlBuilder.append("theme varchar ,");
            sqlBuilder.append("nameMap varchar ,");
            sqlBuilder.append("playNum integer default 0 ,");
            sqlBuilder.append("completeNum integer default 0,");
            sqlBuilder.append("createTime varchar(19),");
            sqlBuilder.append("changeTime varchar(19)");
            sqlBuilder.append(");");
            db.execSQL(sqlBuilder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The checks are not chained with else, so each step from oldVersion onward runs in
            // order: a version 1 table gets playTime, theme, nameMap, playNum and completeNum,
            // while a version 3 table gets only the last two.
            if (oldVersion < 2) {
                db.execSQL("Alter Table tb_image add playTime integer default 0");
            }
            if(oldVersion < 3){
                db.execSQL("Alter Table tb_image add theme varchar ");
                db.execSQL("Alter Table tb_image add nameMap varchar ");
            }
            if(oldVersion < 4){
                db.execSQL("Alter Table tb_image add playNum integer default 0");
                db.execSQL("Alter Table tb_image add completeNum integer default 0");
            }
        }
    }

    private static class AdStatsListener implements AdListener2<AdInfo> {

        @Override
        public void onAdShow(@NonNull AdInfo info) {
            if("video".equals(info.getType())){
                // num is the count of earlier video shows, read before incrementing, so the
                // one-time events fire on the 4th, 6th and 11th show; the per-show event and the
                // stored increment follow on every video show.
                int num = Prefs.getInt("app_ad_video_show_num", 0);
                switch (num) {
                    case 3 -> AdjustUtil.sendEventOnce("ghq9ve");
                    case 5 -> AdjustUtil.sendEventOnce("8lgz8v");
                    case 10 -> AdjustUtil.sendEventOnce("3jj2d8");
                }
                AdjustUtil.sendEvent("vnce4t");
                Prefs.putInt("app_ad_video_show_num", ++num);
            }else if("interstitial".equals(info.getType())){
                AdjustUtil.sendEvent("ge71nc");
            }else if("banner".equals(info.getType())){
                AdjustUtil.sendEvent("a4fk7q");
            }
        }

    }


    private static class SdkEventListener implements SdkListener{
        @Override
        public void onABTest(@NonNull String s) {

        }

        @Override
        public void onCodeReceived(int code) {
            // Only codes 1 and 6 send an event; every other code is ignored.
            if(code == 1){
                AdjustUtil.sendEvent("cyflpx");
            }else if(code == 6){
                AdjustUtil.sendEvent("w1ogo7");
            }
        }
    }
}

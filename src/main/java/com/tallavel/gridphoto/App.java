/*
 * Runs once when the process starts, before any activity. It keeps the context and this object in
 * static fields, then fills the shared AppConfig with ad unit ids for two ad networks, an ad
 * timeout, AdMob test devices and an analytics key. Last, it hands itself to CommonSetup.init.
 */
package com.tallavel.gridphoto;

import android.app.Application;
import android.content.Context;

import com.lafonapps.common.CommonSetup;
import com.lafonapps.common.config.AppConfig;

public class App extends Application {
    private static Context appContext;

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before initSdkConfig runs, so anything reached from
        // CommonSetup.init can already call getInstance.
        appContext = getApplicationContext();
        instance = this;

        initSdkConfig();
    }

    /**
     * 初始化SDK参数配置
     */
    private void initSdkConfig() {
        AppConfig.shared.admobAppId = "YOUR_ADMOB_APP_ID";
        AppConfig.shared.admobBannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        AppConfig.shared.admobNativeAdUnitId = "_";
        AppConfig.shared.admobRewardedAdUnitId = "_";
        AppConfig.shared.admobSplashAdUnitId = "_";

        AppConfig.shared.admobInterstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
        AppConfig.shared.admobVideoAdUnitId = "_";

        AppConfig.shared.xiaomiAppId = "YOUR_XIAOMI_APP_ID";
        AppConfig.shared.xiaomiBannerAdId = "YOUR_XIAOMI_BANNER_AD_ID";

        AppConfig.shared.xiaomiNativeAdId = "_";
        AppConfig.shared.xiaomiSplashAdId = "_";
        AppConfig.shared.xiaomiRewardedAdId = "_";
        AppConfig.shared.xiaomiInterstitialAdId = "YOUR_XIAOMI_INTERSTITIAL_AD_ID";
        AppConfig.shared.xiaomiVideoAdId = "_";

        // 谷歌广告公共配置
        AppConfig.shared.adTimeoutMillis = 10000;
        // AdMob requests from the devices whose ids are listed here are treated as test requests.
        AppConfig.shared.admobTestDevices = new String[]{
                "YOUR_TEST_DEVICE_ID_1",
                "YOUR_TEST_DEVICE_ID_2",
                "YOUR_TEST_DEVICE_ID_3",
                "YOUR_TEST_DEVICE_ID_4",
                "YOUR_TEST_DEVICE_ID_5",
                "YOUR_TEST_DEVICE_ID_6"
        };

        AppConfig.shared.analyticsAppKey = "YOUR_ANALYTICS_APP_KEY";

        // Called after every AppConfig field above is assigned, so whatever init reads from
        // AppConfig.shared already holds these values.
        CommonSetup.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

}

/*
 * Stand-in for the maker's ad/analytics SDK (com.lafonapps.common), which no registry serves:
 * the settings object that App fills before CommonSetup.init.
 */
package com.lafonapps.common.config;

public class AppConfig {
    public static final AppConfig shared = new AppConfig();

    public String admobAppId;
    public String admobBannerAdUnitId;
    public String admobNativeAdUnitId;
    public String admobRewardedAdUnitId;
    public String admobSplashAdUnitId;
    public String admobInterstitialAdUnitId;
    public String admobVideoAdUnitId;

    public String xiaomiAppId;
    public String xiaomiBannerAdId;
    public String xiaomiNativeAdId;
    public String xiaomiSplashAdId;
    public String xiaomiRewardedAdId;
    public String xiaomiInterstitialAdId;
    public String xiaomiVideoAdId;

    public int adTimeoutMillis;
    public String[] admobTestDevices;

    public String analyticsAppKey;
}

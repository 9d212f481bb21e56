/*
 * Holds the game's app id and key, fixed at construction, plus server config that is set later.
 */
package com.milero.sdk.bean;

/**
 * 游戏在SDK后台的配置：gameid、gamekey以及服务端下发的配置
 */
public class AppInfo {
    private String appId;
    private String appKey;
    /**
     * Null until setAppConfigInfo is called; OfficialAccountHelper checks this before reading the
     * config.
     */
    private AppConfigInfo appConfigInfo;

    public AppInfo(String appId, String appKey, boolean isLand, String sdkVersion, String sAdid, String platformVersion, String adid) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public AppConfigInfo getAppConfigInfo() {
        return appConfigInfo;
    }

    public void setAppConfigInfo(AppConfigInfo appConfigInfo) {
        this.appConfigInfo = appConfigInfo;
    }
}

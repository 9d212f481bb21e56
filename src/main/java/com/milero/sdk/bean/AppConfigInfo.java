/*
 * Holds the server-sent config map. It may be null, so readers must check, as the official account
 * lookup does.
 */
package com.milero.sdk.bean;

import java.util.Map;

/**
 * 服务端下发的游戏配置
 */
public class AppConfigInfo {
    private Map<String, Object> config;

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}

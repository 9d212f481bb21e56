/*
 * Builds every SDK endpoint URL from one base address, read from the application's manifest
 * meta-data on each call. The base always ends with a slash, so each getter just appends its path.
 * The debug flag is stored separately and does not affect the URLs.
 */
package com.milero.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milero.sdk.cp.SdkCore;

/**
 * SDK服务端地址，取自AndroidManifest里的meta-data "ppa_server_url"
 */
public class ApiConfig {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isTestServer() {
        return debug;
    }

    private static String getServerUrl() {
        Context app = SdkCore.get().getApp();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String url = metaData.getString("ppa_server_url");
            // A slash is added only when missing: a base ending in /v1 becomes .../v1/, and
            // getRequestUrl then gives .../v1/api.
            return url.endsWith("/") ? url : url + "/";
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; the checked exception is rethrown
            // unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static String getRequestUrl() {
        return getServerUrl() + "api";
    }

    public static String getAppConfigUrl() {
        return getServerUrl() + "app_config";
    }

    public static String getMessageUrl() {
        return getServerUrl() + "message";
    }

    public static String getHeartbeatUrl() {
        return getServerUrl() + "message_report";
    }

    public static String getPayUrl() {
        return getServerUrl() + "pay";
    }

    public static String getPayCheckUrl() {
        return getServerUrl() + "pay_check";
    }

    public static String getUploadUrl() {
        return getServerUrl() + "upload";
    }

    public static String getProtocolUrl() {
        return getServerUrl() + "protocol.html";
    }

    public static String getPrivateUrl() {
        return getServerUrl() + "private.html";
    }
}

/*
 * Collects SDK helpers: request-body encryption, typed reads of the server config in SdkCore's
 * AppInfo, input checks that show their own toast, time and date text, bitmap helpers, and
 * launchers for the agreement pages. Config reads all go through getConfigValue and getConfigInt.
 * A missing AppInfo, config map or key, or a non-numeric value, reads as 0 and turns every flag
 * off.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.pay.PayWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * 请求体加密：AES/ECB/PKCS5Padding，密钥取key的md5摘要(16字节)，结果做Base64
     */
    public static String encrypt(String key, String text) {
        try {
            // An MD5 digest is always 16 bytes, so any key string yields a valid AES-128 key.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 服务端配置里的值，没有配置时返回""
     */
    private static String getConfigValue(String key) {
        AppInfo appInfo = SdkCore.get().getAppInfo();
        if (appInfo == null || appInfo.getAppConfigInfo() == null) {
            return "";
        }
        Map<String, Object> config = appInfo.getAppConfigInfo().getConfig();
        // A missing map or a null value for the key also gives "".
        if (config == null || config.get(key) == null) {
            return "";
        }
        // Any value type is turned into text and trimmed, so an Integer 1 and the string " 1 "
        // both read as "1".
        return String.valueOf(config.get(key)).trim();
    }

    private static int getConfigInt(String key) {
        try {
            // parseInt("") throws, so a missing key reads as 0. A decimal such as "1.0" also fails
            // to parse and reads as 0.
            return Integer.parseInt(getConfigValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isShowFloatView() {
        // Flags are on only at exactly 1; 2, 0 or a missing key all read as off.
        return getConfigInt("float_view") == 1;
    }

    public static boolean isForcePermission() {
        return getConfigInt("force_permission") == 1;
    }

    public static boolean isQuickRegisterValid() {
        return getConfigInt("quick_register") == 1;
    }

    /**
     * 心跳间隔（秒），0表示关闭心跳
     */
    public static int getHeartBeatTime() {
        // A missing key reads as 0, which HeartbeatService.start treats as heartbeat off.
        return getConfigInt("heartbeat_time");
    }

    public static boolean isUseJrtt() {
        return getConfigInt("jrtt") == 1;
    }

    public static int getJRTTReportLimit() {
        // 0 when the key is missing or not a whole number.
        return getConfigInt("jrtt_report_limit");
    }

    public static boolean isShowFloatViewCustomer() {
        return getConfigInt("float_customer") == 1;
    }

    public static String getQQCustomerNum() {
        // The trimmed text as configured, or "" when absent.
        return getConfigValue("qq_customer");
    }

    /**
     * type 2: 最近一次注销的用户信息(json)，由AccountManager.logout写入
     */
    public static String readUserInfo(int type) {
        // The key is built by suffixing the type: type 2 reads "ppa_user_info_2", and the result
        // is "" when nothing is stored.
        return SharePrefUtil.getString("ppa_user_info_" + type, "");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static File convertBitmapToFile(Context context, Bitmap bitmap) {
        // The current millisecond in the name gives each call a new file in the cache directory.
        // The caller gets the file, or null on an IOException.
        File file = new File(context.getCacheDir(), "ppa_upload_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            LogUtil.e("convertBitmapToFile fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * 剩余秒数转成文字：满一天显示"N天"，不足一天显示"HH:mm"，已过期显示"00:00"
     */
    public static String convertTime(int seconds) {
        if (seconds >= 24 * 3600) {
            // Integer division drops the partial day: 90000 seconds (25 hours) gives 1 followed by
            // the day string.
            return seconds / (24 * 3600) + ResourceUtil.getString(SdkCore.get().getApp(), "ppa_coupon_time_str_day");
        }
        // Negative values clamp to 0 and show "00:00". 3725 seconds gives "01:02", because the
        // leftover 5 seconds are dropped.
        int remain = Math.max(seconds, 0);
        return String.format(Locale.getDefault(), "%02d:%02d", remain / 3600, remain % 3600 / 60);
    }

    /**
     * time为秒
     */
    public static String getDate(long time, String pattern) {
        // Seconds are multiplied to milliseconds, then formatted in the device's default locale
        // and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static boolean checkPhone(Context context, String phone) {
        // Exactly 11 digits starting with 1. A null or any other form shows the error toast and
        // returns false.
        if (phone == null || !phone.matches("1\\d{10}")) {
            ToastUtil.show(context, ResourceUtil.getString(context, "ppa_toast_phone_error"));
            return false;
        }
        return true;
    }

    /**
     * 密码为6-20位字母或数字
     */
    public static boolean checkPassword(Context context, String password) {
        // isEmpty covers both null and "", and the pattern then limits the length to 6 to 20
        // letters or digits.
        if (TextUtils.isEmpty(password) || !password.matches("[A-Za-z0-9]{6,20}")) {
            ToastUtil.show(context, ResourceUtil.getString(context, "ppa_toast_password_error"));
            return false;
        }
        return true;
    }

    public static void openProtocolActivity(Context context) {
        // The page opens in PayWebViewActivity with a title looked up by resource name.
        context.startActivity(PayWebViewActivity.createIntent(context, ApiConfig.getProtocolUrl(),
                ResourceUtil.getString(context, "ppa_protocol_page_title")));
    }

    public static void openPrivatActivity(Context context) {
        // Same as openProtocolActivity, but with the private-page URL and title.
        context.startActivity(PayWebViewActivity.createIntent(context, ApiConfig.getPrivateUrl(),
                ResourceUtil.getString(context, "ppa_private_page_title")));
    }
}

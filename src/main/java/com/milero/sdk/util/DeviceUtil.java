/*
 * Keeps a device id in a file in the app's files directory, reached through the Application held
 * by SdkCore. getUniqueIDFromMac returns the stored id, or creates, saves and returns a new one.
 * getUniqueIDFromFile only reads, and gives "" until something has been saved, so request builders
 * that call it see "" before the first getUniqueIDFromMac.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.milero.sdk.cp.SdkCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一id，保存在应用目录的文件里
 */
public class DeviceUtil {
    private static final String FILE_NAME = "ppa_unique_id";

    private static File idFile() {
        return new File(SdkCore.get().getApp().getFilesDir(), FILE_NAME);
    }

    /**
     * 没有保存过时返回""
     */
    public static String getUniqueIDFromFile() {
        File file = idFile();
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Only the byte count returned by one read is decoded and then trimmed. An empty file
            // reads 0 or -1 and gives "".
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            return read <= 0 ? "" : new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LogUtil.e("read unique id fail: " + e.getMessage());
            return "";
        }
    }

    public static void setUniqueID(String uniqueId) {
        // FileOutputStream truncates the file, so a new id replaces the old one. On an IOException
        // only a log line is written and the id is not stored.
        try (FileOutputStream out = new FileOutputStream(idFile())) {
            out.write(uniqueId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("save unique id fail: " + e.getMessage());
        }
    }

    /**
     * 新系统拿不到mac地址，用ANDROID_ID生成一个id并保存，没有ANDROID_ID时用随机id
     */
    public static String getUniqueIDFromMac(Context context) {
        String saved = getUniqueIDFromFile();
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // MD5 always yields 32 lowercase hex characters, so the stored id has the same form
        // whether it came from ANDROID_ID or a random UUID. With ANDROID_ID present, the same id
        // is derived again if the file is lost.
        String uniqueId = MD5.md5sum(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
        setUniqueID(uniqueId);
        return uniqueId;
    }
}

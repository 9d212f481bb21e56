/*
 * Builds the request maps for the device-info, heartbeat and enter-server reports. The heartbeat
 * and enter-server builders start from SignUtil.userParams, add their own fields, and put "sign"
 * last, because SignUtil.sign covers only the keys present when it runs. getDeviceInfo fills a
 * plain map with no signature. It reads the app id from SdkCore, hardware fields from Build, and
 * the id saved by DeviceUtil.
 */
package com.milero.sdk.request;

import android.content.Context;
import android.os.Build;

import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoBuilder {

    /**
     * 启动事件上报的设备信息
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("app_id", SdkCore.get().getAppInfo().getAppId());
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("pkg_name", context.getPackageName());
        // DeviceUtil returns "" while no id file exists, so this entry is never null.
        info.put("device", DeviceUtil.getUniqueIDFromFile());
        info.put("oaid", SdkCore.oaid);
        // Built from the current display metrics, so a width of 1080 and a height of 2340 gives
        // "1080x2340".
        info.put("screen", context.getResources().getDisplayMetrics().widthPixels + "x"
                + context.getResources().getDisplayMetrics().heightPixels);
        return info;
    }

    public static Map<String, Object> buildHeartbeatParams(Context context) {
        Map<String, Object> params = SignUtil.userParams(context, "heartbeat");
        params.put("sign", SignUtil.sign(params));
        return params;
    }

    /**
     * 进服上报，带上当前角色
     */
    public static Map<String, Object> buildEnterServerParams(Context context) {
        Map<String, Object> params = SignUtil.userParams(context, "enter_server");
        RoleInfo role = SdkCore.get().getRole();
        // With no current role, all server and role keys are left out, and the signature covers
        // only the user fields.
        if (role != null) {
            params.put("server_id", role.getServerId());
            params.put("server_name", role.getServerName());
            params.put("role_id", role.getRoleId());
            params.put("role_name", role.getRoleName());
            params.put("role_level", role.getRoleLevel());
        }
        params.put("sign", SignUtil.sign(params));
        return params;
    }
}

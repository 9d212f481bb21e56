/*
 * Offers static shortcuts that each create a fresh RequestSession and ApiClient for a single
 * request. Each shortcut picks the URL, the attempt count, whether the body is encrypted and
 * whether a loading dialog appears. The `postDefault`, `postWithTag` and `postWithDialog` methods
 * use the general request URL and end in `postWithOptions`, which always encrypts and allows two
 * attempts. `postWithRetries` sends plain JSON without a dialog, and `postAppInfo` issues a signed
 * GET.
 */
package com.milero.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.request.SignUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiHelper {


    /**
     * The sign is computed over time and app_id, then added to the map, so it is not part of its
     * own input. The GET is tried once, with no dialog.
     */
    public static void postAppInfo(HttpListener listener){
    	 long time = System.currentTimeMillis() / 1000;
    	Map<String, Object> map = new HashMap<>();
    	map.put("time", "" + time);
    	map.put("app_id", SdkCore.get().getAppInfo().getAppId());
    	map.put("sign", SignUtil.sign(map));
    	 new ApiClient(new RequestSession(null,listener,false,false),1).get(ApiConfig.getAppConfigUrl(), map);
    	
    }
    public static void uploadImage(Context context,String url,Bitmap bitmap,int fileType,HttpListener listener) {
    	ApiClient.uploadImage(context, url,bitmap, fileType, listener);
    }
    
    /**
     * The dialog cannot be cancelled. The loading dialog is shown only when mActivity is non-null,
     * because RequestSession checks for it.
     */
    public static void postWithActivity(String url,Map<String, Object> params,final String tag,Activity mActivity,HttpListener listener) {
		postWithOptions(url, params, tag, mActivity, listener, false, true);
    }
    
    public static void postDefault(Map<String, Object> params,HttpListener listener) {
    	postWithActivity(ApiConfig.getRequestUrl(),params,"",null,listener);
    }
    
    public static void postWithTag(Map<String, Object> params,final String tag,HttpListener listener) {
    	postWithActivity(ApiConfig.getRequestUrl(),params,tag,null,listener);
    }
    
    public static void postWithDialog(Activity activity,Map<String, Object> params,final String tag,HttpListener listener) {
    	postWithActivity(ApiConfig.getRequestUrl(),params,tag,activity,listener);
    	
    }
    
    /**
     * An empty or null URL returns without calling the listener. The body is sent unencrypted.
     */
    public static void postWithRetries(String url,Map<String, Object> params,HttpListener listener,int maxRetries) {
    	if(TextUtils.isEmpty(url)) {
    		return;
    	}
    	new ApiClient(new RequestSession(null,listener,false,false),maxRetries).postJson(url, params, "", false);
    }
    
    /**
     * Always allows two attempts (the first try and one retry) and encrypts the body.
     */
    public static void postWithOptions(String url,Map<String, Object> params,final String tag,Activity mActivity,HttpListener listener,final boolean cancelable,final boolean isShowLoading) {
        new ApiClient(new RequestSession(mActivity,listener,cancelable,isShowLoading),2).postJson(url, params,tag,true);
    }
    
    
    
    
}

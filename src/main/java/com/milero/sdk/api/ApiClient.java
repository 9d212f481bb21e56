/*
 * Sends the SDK's HTTP requests through a client that carries a retry interceptor, and hands the
 * results to a RequestSession on the main thread. The `get`, `getWithTag` and `postJson` methods
 * build a request and pass it to `send`. `send` calls `onStart` and enqueues the call. It then
 * posts either `notifySucceed` or `notifyFailed`, followed by `dismissDialog`, to the main-looper
 * handler. `uploadImage` is a separate static path. It builds its own plain client and a signed
 * multipart body, and calls the listener directly from the network callback thread, not through a
 * session or the handler.
 */
package com.milero.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.net.okhttp3.client.Call;
import com.milero.sdk.net.okhttp3.client.Callback;
import com.milero.sdk.net.okhttp3.client.ConnectionPool;
import com.milero.sdk.net.okhttp3.client.MediaType;
import com.milero.sdk.net.okhttp3.client.MultipartBody;
import com.milero.sdk.net.okhttp3.client.OkHttpClient;
import com.milero.sdk.net.okhttp3.client.Request;
import com.milero.sdk.net.okhttp3.client.RequestBody;
import com.milero.sdk.net.okhttp3.client.Response;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {

   /**
    * Used for both the plain and the encrypted JSON bodies built in postJson.
    */
   public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static, so the count is shared by every instance. The first client gets requestId 1, the
     * second gets 2, and so on.
     */
    public static int instanceCount = 0;
    public RequestSession session;
    public OkHttpClient client;
    public int readTimeoutSec = 30;
    public int connectTimeoutSec = 30;
    public int requestId = 0;
    /**
     * Network callbacks arrive on a background thread. Posting through this main-looper handler
     * makes every session call, including the dialog dismissal, run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public ApiClient(RequestSession session,int maxRetries) {
        this.session = session;
      
        // Given the interceptor's loop condition `retryCount < maxRetries - 1`, maxRetries counts
        // total attempts rather than extra ones. A value of 2 gives the first try plus one retry
        // 1000 ms later, and a value of 1 gives a single try.
        RetryInterceptor retryInterceptor = new RetryInterceptor.Builder()
        .setMaxRetries(maxRetries)
        .setRetryDelay(1000)
        .build();
        
        // The timeout fields are read only here, so changing them after construction does not
        // affect this client. Connection-failure retries from the client itself come on top of the
        // interceptor's attempts.
        client = new OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSec,TimeUnit.SECONDS)
            .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(retryInterceptor)
            .connectionPool(new ConnectionPool())
            .build();
        instanceCount++;
        // The id is passed to every session call, but RequestSession's shown methods do not use it
        // to pick a dialog or listener.
        requestId = instanceCount;
    }
    
    /**
     * Every outcome, whether failure, non-2xx or success, ends with `dismissDialog` on the main
     * thread, so a loading dialog opened by the session is always closed.
     */
    public final void send(Request request) {
        session.onStart(requestId);
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // This also covers the IOException the interceptor throws when no attempt produced
                // a response.
                LogUtil.e("request fail");
                handler.post(new Runnable() {
					
					@Override
					public void run() {
						session.notifyFailed(-1, "network exception");
						session.dismissDialog(requestId);
					}
				});
               
            }

            @Override
            public void onResponse(final Call call,final Response response) {
            	// The body is read here on the callback thread, so the posted runnable only
            	// handles a ready string.
            	final String content = response.body().string();
                // Only a successful status counts as success. Any other status goes to
                // `notifyFailed` with "request fail", whatever the body says.
                if (content != null && response.isSuccessful()) {
                	handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Exceptions from the listener's `onSucceed`, such as JSON parse
							// errors, are caught and logged with the raw body, so `dismissDialog`
							// below still runs.
							try {
		                    	 // The tag is the one set in getWithTag or postJson. A null tag
		                    	 // becomes the text "null".
		                    	 session.notifySucceed(requestId, "" + call.request().tag(), content);
		                    }catch (Exception  e) {
								LogUtil.e(content);
		                    	e.printStackTrace();
		                    }
	                        session.dismissDialog(requestId);
							
						}
					});
                   
                } else {
                    handler.post(new Runnable() {

						@Override
						public void run() {
							session.notifyFailed(requestId,"request fail");
							session.dismissDialog(requestId);
						}
					});
                }
            }
        });
    }
    
    public void get(String url, Map<String, Object> params) {
        getWithTag(url, params, "");
    }
    
    public void getWithTag(String url, Map<String, Object> params, String activityId) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(url).append("?");
    	for (Map.Entry<String, Object> item : params.entrySet()) {
    		sb.append(item.getKey());
    		sb.append("=");
    		sb.append(item.getValue());
    		sb.append("&");
    	}
    	// drop the trailing "&" (or the "?" when there are no params)
    	url = sb.substring(0, sb.length()-1);
        send(new Request.Builder().get().url(url).tag(activityId).build());
    }

    /**
     * With isEncrypt set, the whole JSON text goes through `Utils.encrypt` and the result is sent
     * under the JSON media type. Otherwise the JSON text is sent as is.
     */
    public void postJson(String url, Map<String, Object> params, String tag,boolean isEncrypt) {
        JSONObject json = new JSONObject(params);
       final  RequestBody body;
        if(isEncrypt) {
        	String jsonText = json.toString();
        	String encryptText = Utils.encrypt("YOUR_ENCRYPT_KEY",jsonText);
        	body = RequestBody.create(JSON_MEDIA_TYPE,encryptText);
        }else {
        	body = RequestBody.create(JSON_MEDIA_TYPE, json.toString());
        }
        send(new Request.Builder().url(url).post(body).tag(tag).build());
    }
    
    /**
     * If the bitmap cannot be written to a file, this returns without calling the listener. The
     * client made here has no retry interceptor, and no timeouts are set on it.
     */
    public static void uploadImage(final Context context,String url,Bitmap bitmap,final int fileType,final HttpListener listener) {
        File imagePath = Utils.convertBitmapToFile(context, bitmap);
        if(imagePath == null) {
        	return;
        }
        // Seconds since the epoch, as a string. The same value goes into the signed map and into
        // the "time" form field, so the signature matches the fields sent.
        long time = System.currentTimeMillis() / 1000;
        String timeStr = "" + time;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", timeStr);
        // Signed as an Integer in the map but sent as text in the form.
        map.put("file_type",fileType);
		String sign = SignUtil.sign(map);
        OkHttpClient client = new OkHttpClient();
    	LogUtil.e("imagePath: "+imagePath.getAbsolutePath());
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imagePath);
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", imagePath.getAbsolutePath(), fileBody)
                .addFormDataPart("time", timeStr)
                .addFormDataPart("file_type", ""+fileType)
                .addFormDataPart("sign", sign)
                .build();
        
        Request request = new Request.Builder()
        .url(url)
        .post(multipartBody)
        .build();
        
        client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Read before the listener check, as reading also closes the body.
					String text = response.body().string();
					if (listener != null) {
						 LogUtil.e(text);
							JSONObject data = JSON.parseObject(text);
							// If "ret" is 0, `data.file_url` is passed to `onSucceed` with code 0
							// and an empty tag. A nonzero ret is reported with the server's code
							// and msg, and a missing ret with -1.
							if(data.containsKey("ret")) {
								if(data.getInteger("ret") == 0) {
									data = data.getJSONObject("data");
									String url = data.getString("file_url");
									listener.onSucceed(0,"",url);
								}else {
									listener.onFailed(data.getInteger("ret"), data.getString("msg"));
								}							}else {
								LogUtil.e(text);
								listener.onFailed(-1, "request fail");
							}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or read error, such as a non-JSON body or a missing "data" object,
					// ends here with code -1.
					listener.onFailed(-1, "request exception");
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.e("upload fail");
				if(listener != null) {
					listener.onFailed(-1, "upload image exception");
				}
			}
		});
	}
}

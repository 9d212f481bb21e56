/*
 * Issues the SDK's background reports and queries: heartbeats, message polling, work orders,
 * identity reports and enter-server notices. Server replies become Android Messages sent to
 * SdkCore's handler. The `what` codes select the exit dialog, the anti-addiction tip, the guest
 * toast or the message displays. `fetchMessages` parses each polled message and acknowledges it
 * through `sendNewHeartbeat`. It then picks a handler code by message type and routes it through
 * `dispatchMessage` to `postMessage`. Exceptions while sending messages are printed and swallowed,
 * so callers never see them.
 */
package com.milero.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.message.MessageManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.request.DeviceInfoBuilder;
import com.milero.sdk.request.HeartbeatParams;
import com.milero.sdk.request.NewHeartbeatParams;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.request.WorkOrderParams;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SdkApi {
	
	public static void sendExitDialog(String title,String message) {
		try {
			// The handler receives a Map holding title and content as msg.obj.
			Map<String, String> param = new HashMap<>();
			param.put("title", title);
			param.put("content", message);
			Message msg = Message.obtain();
			msg.what = SdkCore.HANDLER_CODE_SHOW_EXIT;
			msg.obj = param;
			SdkCore.get().getHandler().sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendAntiAddiction(String message) {
		try {
			Message msg = Message.obtain();
			msg.what = SdkCore.HANDLER_CODE_SHOW_ANTIADDICTION;
			// Unlike the exit dialog, the obj here is the plain String.
			msg.obj = message;
			SdkCore.get().getHandler().sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendYoukeToast(String message) {
		try {
			Message msg = Message.obtain();
			msg.what = SdkCore.HANDLER_CODE_SHOW_TOAST_YOUKE;
			msg.obj = message;
			SdkCore.get().getHandler().sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 客户端主动请求消息列表
	 * @param context
	 */
	public static void fetchMessages(Context context){
		 // A null parameter map means nothing is sent.
		 Map<String, Object> param = NewHeartbeatParams.build(context);
		 if(param != null) {
			 // A single attempt, unencrypted, with no dialog.
			 ApiHelper.postWithRetries(ApiConfig.getMessageUrl(), param, new HttpListener() {
					
					@Override
					public void onSucceed(int requestId, String tag, String data) {
						LogUtil.e("NewHeartbeat请求成功："+data);
						// This parse sits outside the try, so a non-JSON body throws out of
						// `onSucceed`. ApiClient's success runnable then catches and logs it.
						JSONObject json = JSON.parseObject(data);
						try {
							// A "code" of 0 is expected, with "data" as a JSON object whose values
							// are each a MessageInfo. The keys themselves are ignored.
							if(json.containsKey("code")) {
								if(json.getInteger("code")==0) {
									HashMap<String, Object> map = JSON.parseObject(json.getString("data"), HashMap.class);
									Set<String> keys = map.keySet();
									for(String key:keys) {
										Object value = map.get(key);
										if(value != null) {
											MessageInfo messageInfo = JSON.parseObject(value.toString(), MessageInfo.class);
											// Every message with a value is acknowledged with code
											// 1004, even the types skipped below. For example,
											// type 1003 with title "T" and message "M" sends the
											// content "1003,T,M".
											sendNewHeartbeat(SdkCore.get().getApp(),1004, messageInfo.getId(), messageInfo.getMsgType()+"",messageInfo.getTitle(),messageInfo.getMessage());
											int code = 0;
											String msgId = messageInfo.getId();
											String msgType = messageInfo.getMsgType()+"";
											String msgTitle = messageInfo.getTitle();
											String msgContent = messageInfo.getMessage();
											// Type 1002 quits and type 1006 shows a marquee. Type
											// 1004 shows a dialog. Type 1003 is stored under the
											// current user's guid and triggers float-view tips
											// without a dispatch. Any other type is skipped.
											if(messageInfo.getMsgType() == 1002) {
												code = SdkCore.HANDLER_CODE_MSG_QUIT;
											}else if(messageInfo.getMsgType() == 1003) {
												MessageManager.getInstance().saveMessage(AccountManager.get().getUser().getGuid(), messageInfo);
												SdkCore.get().showMyFloatViewTips();
												continue;
											}else if(messageInfo.getMsgType() == 1006) {
												code = SdkCore.HANDLER_CODE_MSG_MARQUEEVIEW;
											}else if(messageInfo.getMsgType() == 1004) {
												code = SdkCore.HANDLER_CODE_MSG_DIALOG;
											}else {
												continue;
											}
											dispatchMessage(code, msgId, msgType,msgTitle,msgContent);
										}
									}
								}
							}
						}catch (Exception e) {
							// An exception from any message ends the loop, so the remaining
							// messages are neither acknowledged nor shown.
							LogUtil.e("parse Exception");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailed(int requestId, String message) {
						LogUtil.e("NewHeartbeat请求失败");
					}
				},1);
		 }
	}
	
	
	
	//上报心跳
	public static void sendHeartbeat(final Context context) {
		// Sent through `postDefault`, so it is encrypted, allows two attempts and shows no dialog.
		ApiHelper.postDefault(DeviceInfoBuilder.buildHeartbeatParams(context),new HttpListener() {
			
			@Override
			public void onSucceed(int requestId, String tag, String data) {
				LogUtil.e("Heartbeat请求成功："+data);
				JSONObject json = JSON.parseObject(data);
				// Since "ret" holds one value, at most one of these three branches runs. -4001
				// shows the anti-addiction tip, -4004 the guest toast, and -4003 an exit dialog
				// with a fixed title.
				if(json.containsKey("ret") && json.getInteger("ret") == -4001) {
					SdkApi.showAntiAddictionTip(json.getString("msg"));
				}
				if(json.containsKey("ret") && json.getInteger("ret") == -4004) {
					SdkApi.showYoukeToast(json.getString("msg"));
				}
				if(json.containsKey("ret") && json.getInteger("ret") == -4003) {
					SdkApi.showExitDialog("防沉迷提醒",json.getString("msg"));
				}
			}
			
			@Override
			public void onFailed(int requestId, String message) {
				LogUtil.e("Heartbeat请求失败");
				
			}
		});
	}
	
	
	//显示防沉迷提示
	public static void showAntiAddictionTip(String message) {
		sendAntiAddiction(message);
	}
	
	//显示游客提示
	public static void showYoukeToast(String message) {
		sendYoukeToast(message);
	}	
	
	
	//显示退出弹窗
	public static void showExitDialog(String title,String message) {
		sendExitDialog(title,message);
	}
	
	
	public static void createWorkOrder(final Activity activity,String account,int orderType,String connectInfo,String phone,String email,String content)  {
		Map<String, Object> params = WorkOrderParams.build(activity,account,orderType,connectInfo,phone,email,content);
        // A loading dialog is shown on the activity while the request runs. Success is shown only
        // when ret is 0, and any other ret shows the failure text. On a network failure the event
        // is only logged.
        ApiHelper.postWithDialog(activity,params,"",new HttpListener() {

			@Override
			public void onSucceed(int requestId, String tag, String data) {
				JSONObject result = JSONObject.parseObject(data);
				if(result.containsKey("ret") && result.getInteger("ret") == 0) {
					ToastUtil.show(activity, ResourceUtil.getString(activity, "ppa_workorder_create_success"));
				}else {
					ToastUtil.show(activity, ResourceUtil.getString(activity, "ppa_workorder_create_fail"));
				}
				
			}

			@Override
			public void onFailed(int requestId, String message) {
				LogUtil.e("创建工单请求失败");
			}
        	
		});
	}
	
	public static void sendNewHeartbeat(final Context context,int code,String id,String... contents) {
		// The contents are joined with commas, so ("1003","T","M") becomes "1003,T,M". A null
		// array gives an empty string.
		String joinedContent = contents !=null ? String.join(",", contents):"";
		HeartbeatParams heartbeatParams = new HeartbeatParams();
		heartbeatParams.code = code;
		heartbeatParams.content = joinedContent;
		heartbeatParams.msgId = id;
        Map<String, Object> param = heartbeatParams.build(context);
		Set<String> keys = param.keySet();
        // Prints every parameter to standard output before sending.
        for(String key:keys) {
        	System.out.println(key+" - "+ param.get(key));
        }
		
		
		// A single unencrypted attempt. The reply is only logged and parsed.
		ApiHelper.postWithRetries(ApiConfig.getHeartbeatUrl(), param, new HttpListener() {
			
			@Override
			public void onSucceed(int requestId, String tag, String data) {
				LogUtil.e("NewHeartbeat请求成功："+data);
				JSONObject json = JSON.parseObject(data);
				try {
					if(json.containsKey("code")) {
						json.getInteger("code").intValue();
					}
				}catch (Exception e) {
					LogUtil.e("parse Exception");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(int requestId, String message) {
				LogUtil.e("NewHeartbeat请求失败");
			}
		},1);
	}
	
	
	//上报身份认证id
	public static void reportIdAuthorization(Context context,int bt) {
		Map<String, Object> param = new HashMap<>();
		param.put("apitype", "user_collection");
    	param.put("app_id", SdkCore.get().getAppInfo().getAppId());
    	param.put("user_id", AccountManager.get().getUid());
    	param.put("bt", bt);
    	param.put("di", DeviceUtil.getUniqueIDFromFile());
    	long time = System.currentTimeMillis() / 1000;
    	// The time is stored as a Long here, whereas postAppInfo stores it as a string.
    	param.put("time", time);
    	param.put("pkg_name", Utils.getPackageName(context));
		String sign = SignUtil.sign(param);
		// Added after signing, so the sign is not part of its own input.
		param.put("sign", sign);
		ApiHelper.postWithTag(param, "", new HttpListener() {
			
			@Override
			public void onSucceed(int requestId, String tag, String data) {
				JSONObject json = JSON.parseObject(data);
				// Success marks the logged-in user, if there is one, as identity-authorized.
				if(json.getInteger("ret") == 0) {
					if(AccountManager.get().getUser() !=null) {
						AccountManager.get().getUser().setIs_idauth(1);
					}
					LogUtil.d("上报中宣部成功");
				}else {
					LogUtil.d("上报中宣部失败:"+json.getString("msg"));
				}
			}
			
			@Override
			public void onFailed(int requestId, String message) {
				LogUtil.d("上报中宣部失败,请求异常");
			}
		});
	}
	
	//上报登录信息
	public static void sendEnterServer(final Context context) {
		Map<String, Object> mapData = DeviceInfoBuilder.buildEnterServerParams(context);
		// The response is handled exactly like the heartbeat's ret codes.
		ApiHelper.postDefault(mapData,new HttpListener() {

			@Override
			public void onSucceed(int requestId, String tag,String data) {
				LogUtil.e("Enterserver请求成功："+data);
				JSONObject json = JSON.parseObject(data);
				if(json.containsKey("ret") && json.getInteger("ret") == -4001) {
					SdkApi.showAntiAddictionTip(json.getString("msg"));
				}
				if(json.containsKey("ret") && json.getInteger("ret") == -4004) {
					SdkApi.showYoukeToast(json.getString("msg"));
				}
				if(json.containsKey("ret") && json.getInteger("ret") == -4003) {
					SdkApi.showExitDialog("防沉迷提醒",json.getString("msg"));
				}
			}

			@Override
			public void onFailed(int requestId, String message) {
				LogUtil.e("Enterserver请求失败");
				
			}
			
		});
	}
	
	
	
	
    public static void dispatchMessage(int code,String msgId,String msgType,String msgTitle,String msgContent) {
    	postMessage(code, msgId, msgType,msgTitle,msgContent);
    }
    
    /**
     * The map of id, type, title and content becomes msg.obj. The code chosen in fetchMessages
     * becomes `what`, so the handler decides how the message is displayed.
     */
    public static void postMessage(int code,
			String msgId,String msgType,String msgTitle,String msgContent) {
		try {
			Map<String, String> param = new HashMap<>();
			param.put("id", msgId);
			param.put("type", msgType);
			param.put("title", msgTitle);
			param.put("content", msgContent);
			Message msg = Message.obtain();
			msg.what = code;
			msg.obj = param;
			SdkCore.get().getHandler().sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

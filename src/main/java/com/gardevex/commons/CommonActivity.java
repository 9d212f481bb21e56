/*
 * Hosts the Unity player and bridges game scripts to the YJSdk platform SDK, Umeng analytics and a
 * few device services. Lifecycle steps from onCreate to onDestroy, plus permission, configuration,
 * intent, activity-result and touch callbacks, are forwarded to YJSdk. onCreate hands YJSdk the
 * SdkListener field, which turns each SDK result into a named ToydogUtil.Call. Scripts reach the
 * public methods by name through the CallFunction* wrappers, which parse string arguments into the
 * target's parameter types and map any failure to a default value. State shared with the rest of
 * the program lives in statics: _inst, the clipboard manager, and ToydogUtil's roomid and
 * WX_APPID.
 */
package com.gardevex.commons;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.lib.platform.sdk.YJSdk;
import com.milero.sdk.cp.LoginInfo;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.RoleInfo;
import com.milero.sdk.cp.SDKCode;
import com.milero.sdk.cp.listener.SdkListener;
import com.gardevex.commons.util.ToydogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayerActivity;
import com.yp.platform.NeedShareListener;
import com.yp.platform.ShareListener;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonActivity extends UnityPlayerActivity {

    private static final String TAG = "CommonActivity";
    /**
     * Set to this activity in onCreate, so it points at the most recently created instance.
     */
    public static CommonActivity _inst;
    protected Context context;
    private String mWXAppId;



    /**
     * Passes the result to YJSdk first, then calls the initsdk hook after every permission result
     * whatever its requestCode; initsdk does nothing in this class, so any work there comes from a
     * subclass override.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YJSdk.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult "+requestCode);
        initsdk();
    }

    public void initsdk(){

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YJSdk.get().onConfigurationChanged(this, newConfig);
    }

    private HashMap<String, String> reqMap = new HashMap<String, String>();

    public boolean isWXAppInstalled(){return false;}




    private static String createFormString(Map<String, String> properties, boolean sort, boolean encode) {
        ArrayList<String> keys = new ArrayList<String>(properties.keySet());
        if (sort) {
            Collections.sort(keys);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = properties.get(key);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (i == keys.size() - 1) {
                builder.append(key).append("=").append(value);
            } else {
                builder.append(key).append("=").append(value).append("&");
            }
        }
        return builder.toString();
    }



    /**
     * Receives YJSdk results and reports them through ToydogUtil.Call, mostly with a _success name
     * for SDKCode.CODE_SUCCESS and a _fail name otherwise. onLogout reports its code whatever the
     * value, and onInit only logs.
     */
    SdkListener listener = new SdkListener() {
        @Override
        public void onInit(SDKCode code) {
            ToydogUtil.Log("SdkListener onInit code="+ code);
            if (code ==SDKCode.CODE_SUCCESS) {
                ToydogUtil.Log("初始化成功");
            }
        }

        @Override
        public void onLogin(SDKCode code, LoginInfo info){
            ToydogUtil.Log("SdkListener onLogin code="+ code);
            if(code == SDKCode.CODE_SUCCESS){
                ToydogUtil.Log("login userId:"+ info.userId);
                // The success payload joins both values with a colon, e.g. userId "u1" and
                // sessionId "s9" give "u1:s9".
                ToydogUtil.Call("yj_login_callback_success", (info.userId+":"+info.sessionId));
            }else{
                ToydogUtil.Log("SdkListener onLogin code="+ code);
                ToydogUtil.Call("yj_login_callback_fail", code+"");
            }
        }

        @Override
        public void onLogout(SDKCode code) {
            ToydogUtil.Log("SdkListener onLogout code="+ code);
            ToydogUtil.Call("yj_logout_callback", code + "");
        }

        @Override
        public void onCreateOrder(SDKCode code, String orderId) {
            ToydogUtil.Log("SdkListener onCreateOrder code="+ code);
            if (code == SDKCode.CODE_SUCCESS) {
                ToydogUtil.Log("SdkListener onCreateOrder orderId=" + orderId);
                Toast.makeText(CommonActivity.this, "下单成功:"+ orderId, Toast.LENGTH_SHORT).show();
                ToydogUtil.Call("yj_createorder_callback_success", orderId);
            }else{
                ToydogUtil.Call("yj_createorder_callback_fail", code+"");
            }
        }

        @Override
        public void onPay(SDKCode code, String msg) {
            ToydogUtil.Log("SdkListener onPay code="+ code +", msg:"+msg);
            if (code == SDKCode.CODE_SUCCESS) {
                ToydogUtil.Call("yj_pay_callback_success", msg);
            }else{
                // The failure payload is the code's string form, a colon and the message, e.g. a
                // failing code with msg "timeout" becomes "<code>:timeout"; success passes msg
                // alone.
                ToydogUtil.Call("yj_pay_callback_fail", code +":"+msg);
            }
        }

        @Override
        public void onAdReward(SDKCode code, String msg){
            // Only success, fail and cancel are reported; any other code produces no callback.
            if (code == SDKCode.CODE_SUCCESS){
                ToydogUtil.Call("yj_Ad_callback_success", msg);
            }else if (code == SDKCode.CODE_FAIL){
                ToydogUtil.Call("yj_Ad_callback_fail", msg);
            }else if (code == SDKCode.CODE_CANCEL){
                ToydogUtil.Call("yj_Ad_callback_cancel", msg);
            }
        }

        @Override
        public void onQuit(SDKCode code, String msg) {
            ToydogUtil.Log("SdkListener onQuit code="+ code +", msg:"+msg);
            // Only a successful quit closes the game: the activity finishes and the process exits.
            // Any other code leaves it running.
            if (code==SDKCode.CODE_SUCCESS) {
                finish();
                System.exit(0);
            }
        }
    };

    /**
     * context and _inst are set before Initialize because the analytics init uses context. The
     * subclass hook onCreate_impl runs next, and YJSdk receives the listener last, after the
     * keep-screen-on flag is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        _inst = this;
        Initialize();
        onCreate_impl();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        YJSdk.get().onCreate(this, savedInstanceState, listener);
    }

    protected void onCreate_impl() {

    }

    public void showmsg(String msg) {
        ToydogUtil.Log(msg);
    }

    /**
     * Stores the app id both in mWXAppId and in ToydogUtil.WX_APPID; it checks nothing and always
     * returns true.
     */
    public boolean initWechat(String appid) {
        mWXAppId = appid;
        ToydogUtil.WX_APPID = appid;
        return true;
    }

    /**
     * A random UUID with the dashes stripped, so 32 hexadecimal characters, e.g.
     * "123e4567-e89b-..." becomes "123e4567e89b...".
     */
    public String newUuid() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        ToydogUtil.Log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx uuid = "+uuid);
        return uuid;
    }

    public String getuid() {
        return UuidManager.fetchUUid(context);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YJSdk.get().onNewIntent(this, intent);
        // Deep links reach an already running activity here. After YJSdk has seen the intent, only
        // an ACTION_VIEW intent with a data uri is inspected, and every other case is just logged.
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri!=null) {
                    // A roomid that is not a decimal int is logged and ignored. It is stored before
                    // Unity is notified, so getRoomId already returns it inside the callback.
                    String roomid = uri.getQueryParameter("roomid");
                    // An empty roomid counts as a missing one. For a link with ?roomid=1024,
                    // ToydogUtil.roomid becomes 1024 and "UnityRoomOnResp" is called with the
                    // string "1024".
                    if(roomid!=null&&!roomid.isEmpty()){
                        Log.e("Unity3d", "1roomid is null");
                        try {
                            ToydogUtil.roomid=Integer.parseInt(roomid);
                            ToydogUtil.Call("UnityRoomOnResp",roomid);
                        } catch (NumberFormatException e) {
                            Log.e("Unity3d", "1roomid is not a number: " + roomid);
                        }
                    }else{
                        Log.e("Unity3d", "1roomid is null");
                    }
                }else{
                    Log.e("Unity3d", "1uri is null");
                }
            }else{
                Log.e("Unity3d", "1action is not ACTION_VIEW");
            }
        }else{
            Log.e("Unity3d", "1bootintent is null");
        }
    }

    /**
     * Reads an application-level meta-data entry from the manifest. Bundle.getString returns null,
     * not "", for a key that is absent or holds a non-string value. "" comes back only when the
     * lookup throws, e.g. when the application has no meta-data bundle at all.
     */
    public String GetMetaData(String key) {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo= packageManager.getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            ToydogUtil.Log("GetMetaData is error : "+key+" : "+e.toString());
            return "";
        }
    }

    public void tkaccount(int gender,String lvl) {

    }
    public boolean initTK(String appid, String token) {
        return  true;
    }
    public void tkChargeRequest(String orderId, String item, double amount, String currency, double price, String payType) {

    }
    public void tkChargeSuccess(String orderId) {

    }
    public void WXLogin() {

    }
    public void WXPay(String appid, String sign, String timestamp, String noncestr, String prepayid, String trancode) {

    }

    public void WXShare(String title, String content, String url, String imagePath, int share_type) {

    }
    public void WXShareImage(String path, String thumb_path, String image_path, int width, int height, int share_type) {

    }

    public void IapppayPay(String orderJson, int channel) {


    }

    public void initIapppay(String appid, String key) {

    }

    /**
     * Reads umen_key and umen_channel from the manifest meta-data and initialises Umeng with them
     * for a phone device. onCreate calls it before YJSdk is started.
     */
    public void Initialize() {
        ToydogUtil.Log("umenkey = "+GetMetaData("umen_key"));
        ToydogUtil.Log("umen_channel = "+GetMetaData("umen_channel"));
        UMConfigure.init(context,GetMetaData("umen_key"),GetMetaData("umen_channel"), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        YJSdk.get().onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        YJSdk.get().onResume(this);
        // Paired with the MobclickAgent.onPause call in onPause, so the analytics library sees
        // each period the activity spends in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        YJSdk.get().onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        YJSdk.get().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YJSdk.get().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YJSdk.get().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static ClipboardManager clipboard;
    /**
     * Replaces the system clipboard with a plain-text clip labelled "data". The manager is kept in
     * the static clipboard field, which getTextFromClipboard also refreshes.
     */
    public void copyTextToClipboard(String text) throws Exception {
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clip);
    }
    /**
     * Reads the system clipboard, so text copied by another app is returned too. Only the first
     * item of a plain-text clip is read; "" when there is none.
     */
    public String getTextFromClipboard() {
        String txt = "";
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            if (clipboard.hasPrimaryClip()) {
                ClipDescription description  = clipboard.getPrimaryClipDescription();
                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    txt = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                }
            }
        }
        return txt;
    }

    /**
     * A null receiver returns the current sticky battery broadcast without registering anything.
     * The result is a fraction, not a percentage: level 45 of scale 100 gives 0.45. Any exception
     * is logged and reported as 1.0.
     */
    public float getBatteryPrecent() {
        try {
            Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            return (float)level / (float)scale;
        } catch(Exception e) {
            ToydogUtil.Log("getBatteryPrecent is error : "+ToydogUtil.ToString(e));
        }
        return 1.0f;
    }

    /**
     * A full battery also counts as charging; any other status, or any exception, gives false.
     */
    public boolean getBatteryCharging() {
        try {
            Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

            return isCharging;
        } catch(Exception e) {
            ToydogUtil.Log("getBatteryCharging is error : "+ToydogUtil.ToString(e));
        }
        return false;
    }

    /**
     * Formats the current time with the caller's pattern in the default locale and time zone, e.g.
     * "HH:mm" at 9:05 gives "09:05". The pattern must be valid SimpleDateFormat syntax, because
     * the IllegalArgumentException from a bad one is not caught.
     */
    public String getCurrentTimes(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return  formatter.format(new Date(System.currentTimeMillis()));
    }
    /**
     * Returns the value last stored by onNewIntent, or ToydogUtil's initial value before any deep
     * link has arrived.
     */
    public int getRoomId(){
        return ToydogUtil.roomid;
    }
    /**
     * params_string uses the form "k1#v1,k2#v2"; an entry without '#' is skipped, and "k#" gives
     * an empty value. A repeated key keeps its last value. A null or empty string still sends the
     * event, with no data.
     */
    public void tkEvent(String type, String params_string) {
        Map<String,Object> data = new HashMap<>();
        if (params_string!=null&&!params_string.isEmpty()){
            String[] params = params_string.split(",");
            for (String param : params) {
                // Limit -1 keeps a trailing empty value, and only the first two parts are used, so
                // "a#1#2" stores a -> "1".
                String[] key_value = param.split("#", -1);
                if (key_value.length > 1) {
                    data.put(key_value[0], key_value[1]);
                }
            }
        }
        MobclickAgent.onEventObject(this, type, data);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument has no effect. With needRecycle
     * true the bitmap is recycled right after compressing, so the caller must not use it again;
     * the bytes are already in the stream by then.
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * All CallFunction* wrappers delegate to CallFunction_impl. Any exception, whether a missing
     * method, a wrong argument count, an unparsable number or a failure inside the target, becomes
     * a log line plus a default: nothing here, then "", false or 0.
     */
    public final void CallFunctionNoReturn(String function, String... args) {
        try {
            CallFunction_impl(function, args);
        } catch (Exception e) {
            ToydogUtil.Log("CallFunctionNoReturn is error  function : "+function+"  args : "+ToydogUtil.ToString(args)+"  error : "+ToydogUtil.ToString(e));
        }
    }
    /**
     * A target with no return value yields null here, not "". A non-String result throws
     * ClassCastException and falls back to "".
     */
    public final String CallFunctionReturnString(String function, String... args) {
        try {
            return (String) CallFunction_impl(function, args);
        } catch (Exception e) {
            ToydogUtil.Log("CallFunctionReturnString is error  function : "+function+"  args : "+ToydogUtil.ToString(args)+"  error : "+ToydogUtil.ToString(e));
        }
        return "";
    }
    /**
     * The primitive casts here and below unbox the result, so a void target (null) or a result of
     * another wrapper type throws and yields the default. For example,
     * CallFunctionReturnBool("hasQuitUI") returns the SDK's answer, while pointing it at getRoomId
     * returns false.
     */
    public final boolean CallFunctionReturnBool(String function, String... args) {
        try {
            return (boolean) CallFunction_impl(function, args);
        } catch (Exception e) {
            ToydogUtil.Log("CallFunctionReturnBool is error  function : "+function+"  args : "+ToydogUtil.ToString(args)+"  error : "+ToydogUtil.ToString(e));
        }
        return false;
    }
    public final int CallFunctionReturnInt(String function, String... args) {
        try {
            return (int) CallFunction_impl(function, args);
        } catch (Exception e) {
            ToydogUtil.Log("CallFunctionReturnInt is error  function : "+function+"  args : "+ToydogUtil.ToString(args)+"  error : "+ToydogUtil.ToString(e));
        }
        return 0;
    }

    public final float CallFunctionReturnFloat(String function, String... args) {
        try {
            return (float) CallFunction_impl(function, args);
        } catch (Exception e) {
            ToydogUtil.Log("CallFunctionReturnFloat is error  function : "+function+"  args : "+ToydogUtil.ToString(args)+"  error : "+ToydogUtil.ToString(e));
        }
        return 0;
    }

    public final long CallFunctionReturnLong(String function, String... args) {
        try {
            return (long) CallFunction_impl(function, args);
        } catch (Exception e) {
            ToydogUtil.Log("CallFunctionReturnLong is error  function : "+function+"  args : "+ToydogUtil.ToString(args)+"  error : "+ToydogUtil.ToString(e));
        }
        return 0;
    }

    /**
     * Looks the target up by name among this class's public methods, inherited ones included,
     * converts each string argument to the declared parameter type, and invokes it on this
     * activity. Example: ("roleLevelUp", "5") finds roleLevelUp(int), parses "5" to 5 and calls
     * roleLevelUp(5).
     */
    protected final Object CallFunction_impl(String function, String... args) throws Exception
    {
        Method[] methods = this.getClass().getMethods();
        Method method = null;
        // The first method whose name matches wins. getMethods returns its methods in no
        // particular order, so with overloads either one may be picked.
        for(int i = 0; i < methods.length; i++) {
            if(methods[i].getName().equals(function)) {
                method = methods[i];
                break;
            }
        }
        if(method == null) {
            throw new Exception("function '" + function + "' is not find");
        }

        Type[] types = method.getGenericParameterTypes();
        // The argument count must equal the parameter count, e.g. pay needs all ten strings.
        if(args.length != types.length) {
            throw new Exception("function param count is error  need = "+types.length+"  real = "+args.length);
        }

        Object allParam[] = new Object[args.length];
        for(int index = 0; index < args.length; index++) {
            // Primitive parameters come back as their Class objects, so comparing with int.class
            // and the like selects the parser. "5.0" for an int parameter throws
            // NumberFormatException.
            if(types[index].equals(int.class)) {
                allParam[index] = Integer.parseInt(args[index]);
            } else if(types[index].equals(float.class)) {
                allParam[index] = Float.parseFloat(args[index]);
            } else if(types[index].equals(double.class)) {
                allParam[index] = Double.parseDouble(args[index]);
            } else if(types[index].equals(long.class)) {
                allParam[index] = Long.parseLong(args[index]);
            } else if(types[index].equals(boolean.class)) {
                // Only the exact lower-case "true" gives true; "TRUE", "1" or anything else gives
                // false.
                allParam[index] = args[index].equals("true");
            } else {
                // Every other parameter type receives the raw string, so a target whose parameter
                // is neither a String nor one of these primitives fails inside invoke.
                allParam[index] = args[index];
            }
        }

        // One explicit invoke per arity from 0 to 16. A call with more than 16 arguments falls
        // through and returns null without invoking anything.
        if(allParam.length == 0) {
            return method.invoke(this);
        } else if(allParam.length == 1) {
            return method.invoke(this, allParam[0]);
        } else if(allParam.length == 2) {
            return method.invoke(this, allParam[0], allParam[1]);
        } else if(allParam.length == 3) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2]);
        } else if(allParam.length == 4) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3]);
        } else if(allParam.length == 5) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4]);
        } else if(allParam.length == 6) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5]);
        } else if(allParam.length == 7) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6]);
        } else if(allParam.length == 8) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7]);
        } else if(allParam.length == 9) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8]);
        } else if(allParam.length == 10) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9]);
        } else if(allParam.length == 11) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9], allParam[10]);
        } else if(allParam.length == 12) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9], allParam[10], allParam[11]);
        } else if(allParam.length == 13) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9], allParam[10], allParam[11], allParam[12]);
        } else if(allParam.length == 14) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9], allParam[10], allParam[11], allParam[12], allParam[13]);
        } else if(allParam.length == 15) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9], allParam[10], allParam[11], allParam[12], allParam[13], allParam[14]);
        } else if(allParam.length == 16) {
            return method.invoke(this, allParam[0], allParam[1], allParam[2], allParam[3], allParam[4], allParam[5], allParam[6], allParam[7], allParam[8], allParam[9], allParam[10], allParam[11], allParam[12], allParam[13], allParam[14], allParam[15]);
        }
        return null;
    }

    /*易接*/
    public void login(String number){
        ToydogUtil.Log("call login param="+number);
        YJSdk.get().login();
    }

    public void logout(String number){
        ToydogUtil.Log("call logout param="+number);
        YJSdk.get().logout();
    }

    /**
     * Builds the same RoleInfo as enterGame; the two methods differ only in the SDK call they
     * make.
     */
    public void createRole(String roleId, int roleLevel, String roleName, String serverId, String serverName, String gender, int power, int roleCreateTime, String vipLevel){
        ToydogUtil.Log("call createRole userid="+roleId+", level="+roleLevel+", name="+roleName+", serverId="+serverId+", serverName="+serverName+", gender="+gender+", power="+power+", create_time="+roleCreateTime+", vipLevel="+vipLevel);
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        roleInfo.setGender(gender);
        roleInfo.setPower(power);
        roleInfo.setRoleCreateTime(roleCreateTime);//角色创建的时间戳,注意上传时类型判断
        roleInfo.setVipLevel(vipLevel);
        YJSdk.get().roleCreate(roleInfo);//上传角色信息
    }

    public void enterGame(String roleId, int roleLevel, String roleName, String serverId, String serverName, String gender, int power, int roleCreateTime, String vipLevel){
        ToydogUtil.Log("call enterGame userid="+roleId+", level="+roleLevel+", name="+roleName+", serverId="+serverId+", serverName="+serverName+", gender="+gender+", power="+power+", create_time="+roleCreateTime+", vipLevel="+vipLevel);
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        roleInfo.setGender(gender);
        roleInfo.setPower(power);
        roleInfo.setRoleCreateTime(roleCreateTime);//角色创建的时间戳,注意上传时类型判断
        roleInfo.setVipLevel(vipLevel);
        YJSdk.get().enterGame(roleInfo);//上传角色信息
    }

    public void roleLevelUp(int roleLevel){
        ToydogUtil.Log("call roleLevelUp level="+roleLevel);
        YJSdk.get().roleUpgrade(roleLevel);
    }

    /**
     * Through CallFunction_impl, "6" or "6.0" both parse to an amount of 6.0f. Every argument,
     * extend included, is copied onto a Payinfo and handed to YJSdk.pay.
     */
    public void pay(float amount, String cpOrderId, String productId, String productName, String serverId, String serverName, String roleId, String roleName, int roleLevel, String extend){
        ToydogUtil.Log("call pay amount="+amount+", cpOrderId="+cpOrderId+", productId="+productId+", productName="+productName+", serverId="+serverId+", serverName="+serverName+", roleId="+roleId+", roleName="+roleName+", roleLevel="+roleLevel+", extend="+extend);
        Payinfo payinfo = new Payinfo();
        payinfo.setAmount(amount);
        payinfo.setCpOrderId(cpOrderId);
        payinfo.setProductId(productId);
        payinfo.setProductName(productName);
        payinfo.setServerId(serverId);
        payinfo.setServerName(serverName);
        payinfo.setRoleId(roleId);
        payinfo.setRoleName(roleName);
        payinfo.setRoleLevel(roleLevel);
        payinfo.setExtend(extend);
        YJSdk.get().pay(payinfo);//支付
    }

    public boolean hasQuitUI() {
        ToydogUtil.Log("call hasQuitUI");
        return YJSdk.get().hadQuitUI();
    }
    public void quit(){
        ToydogUtil.Log("call quit");
        YJSdk.get().quit();
    }
    public void watchad(){
        ToydogUtil.Log("watchAd");
        YJSdk.get().adReward();//视频广告
    }

    /**
     * rank and score go to the SDK unchanged. Only a result code of 0 is reported back, with its
     * message; any other code produces no callback.
     */
    public void share(String rank, String score){
        ToydogUtil.Log("share");
        YJSdk.get().share(CommonActivity.this, rank, score, new ShareListener() {
            @Override
            public void onComplete(int code, String msg) {
                if (code==0){
                    Log.d("yj", "分享成功...");
                    ToydogUtil.Call("yj_share_callback_success", msg);
                }
            }
        });
    }

    /**
     * Asks the SDK whether a share button should be shown and reports only a yes, as "true"; a no
     * produces no callback.
     */
    public void updateShare(){
        YJSdk.get().isShowShareBtn(CommonActivity.this, new NeedShareListener() {
            @Override
            public void onNeed(boolean need) {
                if (need){
                    ToydogUtil.Call("yj_share_show_success", "true");
                }
            }
        });
    }

    /**
     * YJSdk sees each touch event before normal dispatch, and the return value is left to the
     * standard handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        YJSdk.get().onDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Central singleton that a game drives through its lifecycle. onCreate stores the activity and
 * platform object. initSdk then reads the app id and key from manifest metadata, sets up the image
 * loader, OAID, pending-order checks, the remote config request and the notice request, and the
 * listener's onInit reports the outcome once the config arrives. login either auto-logs in with
 * the first saved account or opens the login or register screen, while pay runs an anti-addiction
 * check and a coupon request before opening the cashier. UI work triggered from network callbacks
 * goes through YPSdkHandler on the main looper, which dispatches on the HANDLER_CODE_* values.
 * onCreate and setYPSdkListener must come before initSdk, because initialization reads mActivity
 * and mPlatformBaseSdk and can call onInit synchronously.
 */
package com.milero.sdk.cp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.api.SdkApi;
import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.config.SdkConfig;
import com.milero.sdk.bean.AnnouncementInfo;
import com.milero.sdk.bean.AppConfigInfo;
import com.milero.sdk.bean.AppInfo;
import com.milero.sdk.data.AccountDbHelper;
import com.milero.sdk.report.AdReporter;
import com.milero.sdk.cp.listener.SdkListener;
import com.milero.sdk.floatview.MyFloatView;
import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.floatwindow.OrientationUtil;
import com.milero.sdk.params.AntiAddictionParams;
import com.milero.sdk.params.ConfigParamsBuilder;
import com.milero.sdk.request.DeviceInfoBuilder;
import com.milero.sdk.request.SignUtil;
import com.milero.sdk.login.AntiAddictionUtil;
import com.milero.sdk.login.UserViewType;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.dialog.AntiAddictionDialog;
import com.milero.sdk.pay.PayActivity;
import com.milero.sdk.services.GameTimeService;
import com.milero.sdk.services.HeartbeatService;
import com.milero.sdk.ui.ApkInstaller;
import com.milero.sdk.ui.CouponManager;
import com.milero.sdk.ui.LoginManager;
import com.milero.sdk.ui.MarqueeWindow;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.util.DeviceUtil;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.MsgDialog;
import com.milero.sdk.view.dialog.ProtocolDialog;
import com.milero.sdk.view.dialog.ProtocolDialogListener;
import com.milero.sdk.view.dialog.UpdateDialog;
import com.yp.mutil.MutilSdk;
import com.yp.mutilbase.PayReportInfo;
import com.yp.platform.PlatformBaseSdk;
import com.yp.platform.ProtocolListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All SDK state lives in the one instance returned by get(). Callers reach it through get() rather
 * than passing references around.
 */
public class SdkCore {
    /**
     * Created lazily by get(); stays null until the first get() call.
     */
    public static SdkCore instance;
    /**
     * Set only by onCreate. Every dialog, activity start, service bind and resource lookup in this
     * class uses it, so onCreate must run first.
     */
    public Activity mActivity;

    /**
     * Message codes compared against msg.what in YPSdkHandler.handleMessage's if-else chain, so
     * each value must stay distinct. They are plain static ints, not constants, so a reassignment
     * changes dispatch everywhere.
     */
    public static int HANDLER_CODE_SHOW_SUCCESS_VIEW       = 0x1001;//显示登录成功页面
    public static int HANDLER_CODE_SHOW_ANTIADDICTION      = 0x1002;//显示防沉迷弹框
    public static int HANDLER_CODE_REQUEST_PERMISSION      = 0x1003;//请求权限
    public static int HANDLER_CODE_SHOW_TOAST              = 0x1004;//显示吐司
    public static int HANDLER_CODE_SHOW_TOAST_YOUKE        = 0x1005;//显示游客登录提示安全码弹框
    /**
     * Sent after a delay by checkPayDelay. The handler then runs checkOrder, which drops orders
     * older than 24 hours.
     */
    public static int HANDLER_CODE_SHOW_CHECK_ORDER        = 0x1006;//定时检查订单
    /**
     * Runs checkOrderImmediately, which has no 24-hour expiry and does not bump the order's check
     * count.
     */
    public static int HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY        = 0x1007;//立即检查订单

    public static int HANDLER_CODE_SHOW_IDAUTH        = 0x1008;//实名认证
    public static int HANDLER_CODE_REALNAME_QUERY = 0x1009;//防沉迷实名查询
    public static int HANDLER_CODE_SHOW_LOGIN_VIEW        = 0x1011;//显示登录页面
    public static int HANDLER_CODE_SHOW_EXIT      = 0x1010;//防沉迷退出提示弹框
    /**
     * The handler destroys and then recreates the heartbeat binding for this code.
     */
    public static int HANDLER_CODE_START_HEATBEAT      = 0x1012;//启动心跳服务
    public static int HANDLER_CODE_MSG_MARQUEEVIEW      = 0x1021;//启动跑马灯
    public static int HANDLER_CODE_MSG_QUIT      = 0x1022;//退出提示
    public static int HANDLER_CODE_MSG_DIALOG      = 0x1023;//普通消息提示
    /**
     * Sent by _startPay once the coupon request finishes; the handler then calls _openPayActivity.
     */
    public static int HANDLER_CODE_GET_COUPON_PAY      = 0x1013;//领取红包，支付

    /**
     * Empty until setOaid finds a cached value in preferences or the identifier callback delivers
     * one. Because that callback is asynchronous, it can still be empty right after initSdk
     * returns.
     */
    public static String oaid = "";


    /**
     * Set by setRole and cleared by login and logout. updateRoleLevel does nothing while it is
     * null.
     */
    public RoleInfo mRoleInfo;
    public SdkListener mYPSdkListener;
    public AppInfo appInfo;
    /**
     * Created lazily by getHandler, which initSdk calls near its start. showToast, checkPayDelay
     * and _startPay use this field directly, so they need initSdk (or getHandler) to have run
     * first.
     */
    public YPSdkHandler mYingpaiSdkHandler;
    /**
     * Set by pay and cleared once PayActivity is launched. _openPayActivity shows a toast instead
     * of launching when it is already null.
     */
    public Payinfo mPayinfo;
    public PlatformBaseSdk mPlatformBaseSdk;
    public boolean isLogin = false;
    /**
     * Set true by setRole. logout reads it to decide whether to report real-name state 0.
     */
    public boolean isEnterServer = false;
    /**
     * Set true only when metadata has both an app id and key. requestConfig then overwrites it
     * with the config outcome, and login re-requests the config while it is false.
     */
    public boolean isInitSuccess;
    public MyFloatView mMyFloatView;
    /**
     * Non-null from bindService until destroyHeartbeatService. Together with heartbeatService it
     * decides whether create or destroy acts.
     */
    public HeartbeatServiceConnection mHeartbeatServiceConnection;
    /**
     * Non-null only after onServiceConnected has delivered the binder. start and stop calls are
     * skipped while it is null.
     */
    public HeartbeatService.HeartbeatBinder heartbeatService;
    /**
     * Built and initialized on the first update() call, then reused for later calls.
     */
    public UpdateDialog updateView;
    public AnnouncementInfo mAnnouncementInfo;
    public Context app;
    /**
     * Built once by showPermissionDialog and reused after each denial. Dismissed and cleared when
     * the permission is granted.
     */
    public CommonDialog mPermissionDialog;
    /**
     * Becomes true once READ_PHONE_STATE is granted. login only asks for the permission while this
     * is false.
     */
    public boolean isDevicePermission = false;
    /**
     * Guard that lets logStart post its device event at most once per SdkCore instance.
     */
    public boolean isLogStart = false;


    /**
     * Same lifecycle as the heartbeat pair: the connection exists from bind until destroy, and the
     * binder exists only after onServiceConnected.
     */
    public GameTimeServiceConnection mGameTimeServiceConnection;
    public GameTimeService.TimeBinder gameTimeService;

    /**
     * Synchronizing on the class makes concurrent first calls share one instance. Every call takes
     * the lock, not just the first.
     */
    public static SdkCore get() {
        synchronized (SdkCore.class) {
            if (instance == null) {
                instance = new SdkCore();
            }
            return instance;
        }
    }
    /**
     * 设置账号信息
     *
     * @param appInfo
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 设置是否处于debug模式，方便 测试
     *
     * @param debug
     */
    public void setIsDebug(boolean debug) {
        ApiConfig.setDebug(debug);
    }

    /**
     * 注册事件监听，用于处理SDK回调数据
     *
     * @param listener
     */
    public void setYPSdkListener(SdkListener listener) {
        this.mYPSdkListener = listener;
    }

    public SdkListener getYPSdkListener() {
        return this.mYPSdkListener;
    }

    public AppInfo getAppInfo(){
        return appInfo;
    }


    /**
     * 设置角色信息
     *
     * @param roleInfo
     */
    public void setRole(RoleInfo roleInfo) {
        // The time service is destroyed before it is created because createTimeService does
        // nothing while a connection still exists. The pair therefore rebinds the online-time
        // service for the new role.
        this.mRoleInfo = roleInfo;
        destroyTimeService(mActivity);
        createTimeService(mActivity);
        // Reports real-name state 1 only for a user whose is_idauth is 1. logout later reports 0
        // for the same kind of user.
        if (AccountManager.get().getUser()!=null&&AccountManager.get().getUser().getIs_idauth() == 1) {
            // 已实名认证
            SdkApi.reportIdAuthorization(mActivity, 1);
        }
        isEnterServer = true;
        SdkApi.sendEnterServer(mActivity);

    }

    public RoleInfo getRole() {
        return mRoleInfo;
    }

    /**
     * 支付（收银台）
     */
    private void _startPay(){
        // The cashier opens only once the coupon request finishes, whatever its result code. It
        // goes through the handler so _openPayActivity runs on the main thread.
        CouponManager.getInstance().requestCoupons(mActivity, new CouponManager.CouponCallback() {
            @Override
            public void onFinish(int code) {
                mYingpaiSdkHandler.sendEmptyMessage(HANDLER_CODE_GET_COUPON_PAY);
            }
        });
    }



    /**
     * Opens the cashier for mPayinfo. It gives PayActivity an instance rebuilt from a Parcel and
     * then nulls the field, so a later pay() starts from fresh data.
     */
    private void _openPayActivity() {
        if (mPayinfo == null) {
            ToastUtil.show(mActivity, getString("ppa_core_payinfo_null"));
        } else {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                parcel.writeParcelable(mPayinfo, 0);
                // Rewinds the parcel; without this, readParcelable would start after the data just
                // written.
                parcel.setDataPosition(0);
                // The Payinfo class loader lets readParcelable find the class's CREATOR when
                // rebuilding the object.
                Payinfo copy = parcel.readParcelable(mPayinfo.getClass().getClassLoader());
                Intent payIntent = PayActivity.createIntent(mActivity, copy);
                mActivity.startActivity(payIntent);
                mActivity.overridePendingTransition(ResourceUtil.getAnimId(mActivity, "ppa_activity_enter_anim"),
                        ResourceUtil.getAnimId(mActivity, "ppa_activity_exit_anim"));
                // 重置充值数据
                mPayinfo = null;
            } finally {
                // 在结束操作之前要进行回收操作
                parcel.recycle();
            }
        }
    }

    /**
     * info must not be null, since getRoleId is called on it first. The checks run in this order:
     * role id, server id, logged-in user, local pay limit. Only when all pass does the amount go
     * to the anti-addiction pay check on the server.
     */
    public void pay(Payinfo info) {
        mPayinfo = info;

        if (TextUtils.isEmpty(mPayinfo.getRoleId())) {
            SdkCore.get().showToast("请在Payinfo设置角色id");
        } else if (TextUtils.isEmpty(mPayinfo.getServerId())) {
            SdkCore.get().showToast("请在Payinfo设置服务器id");
        } else if(AccountManager.get().getUser()==null){
            ToastUtil.show(mActivity, getString("ppa_core_user_null"));
        }else if (AntiAddictionUtil.isPayLimited(mActivity)) {
            // 提示弹框
        } else {
            Map<String, Object> p = AntiAddictionParams.getPayCheckParams(mActivity,mPayinfo.getAmount());
            ApiHelper.postWithDialog(mActivity, p, "", new HttpListener() {
                @Override
                public void onFailed(int error, String msg) {
                    _startPay();
                }

                @Override
                public void onSucceed(int code, String tag, String body) {
                    JSONObject object = JSON.parseObject(body);
                    // ret -4001 shows the anti-addiction dialog with the server's msg and stops
                    // the purchase. Any other ret value continues to _startPay.
                    if (object.getInteger("ret") == -4001){
                        String title = getString("ppa_core_fancenmi_dialog_title");
                        AntiAddictionDialog dialog = new AntiAddictionDialog(mActivity,title,object.getString("msg"),1,false);
                        dialog.show();
                    } else {
                        _startPay();
                    }
                }
            });
        }
    }

    /**
     * 退出
     *
     * @param activity
     */
    public void quit(Activity activity) {
        // Only asks for confirmation. onQuit fires only when the right button is pressed in
        // showDialog.
        this.showDialog(activity);
    }

    /**
     * 注销
     */
    public void logout() {
        // Clears the role first. The real-name 0 report needs a server entry and an authenticated
        // user, and must run before AccountManager.logout clears the user. Then the float view,
        // login flag, time service and LoginManager are reset.
        mRoleInfo = null;
        if(isEnterServer && AccountManager.get().getUser()!=null&&AccountManager.get().getUser().getIs_idauth()==1){
            SdkApi.reportIdAuthorization(mActivity,0);
        }
        hideFloatView();
        setLogin(false);
        AccountManager.get().logout();
        destroyTimeService(mActivity);
        LoginManager.getInstance().logout(mActivity);
    }

    /**
     * 初始化SDK
     */
    public boolean initSdk(Activity activity, boolean isLand,String adid) {
        // Returns true only when the manifest metadata has an app id and key. The real readiness
        // arrives later through onInit when requestConfig completes.
        LogUtil.e("初始化yj");
        // Done first so the game window can extend into the display cutout before any UI appears.
        setUserNontchArea(activity);
        // Creates the main-looper handler before anything below can call showToast.
        getHandler();
        isInitSuccess = false;
        // Account storage must be attached before login reads saved accounts.
        AccountDbHelper accountDbHelper = new AccountDbHelper(activity);
        AccountManager.get().setDbAccount(accountDbHelper);
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Concatenating with "" turns a missing key into the string "null". That is why the
            // raw values are also null-checked below: an absent s_appid gives sAppId "null", which
            // isEmpty would accept. An absent s_adid is stored as "null".
            String sAppId = info.metaData.get("s_appid")+"";
            String sAppKey = info.metaData.get("s_appkey")+"";
            String sAdid = info.metaData.get("s_adid")+"";
            ApiConfig.isTestServer();
            if(info.metaData.get("s_appid")==null||info.metaData.get("s_appkey")==null||TextUtils.isEmpty(sAppId)||TextUtils.isEmpty(sAppKey)){
                get().showToast("未配置gameid，或者gamekey");
                isInitSuccess = false;
            }else{
                isInitSuccess = true;
                String sdkVersion = "1.0.6";
                appInfo = new AppInfo(sAppId, sAppKey, isLand, sdkVersion, sAdid, "2.6.0",adid);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 准备获取配置，将startTime清0
        SharePrefUtil.putLong("key_start_game_time", 0L);
        boolean initResult;
        // 如果初始化失败，直接走失败接口
        if (!isInitSuccess) {
            mYPSdkListener.onInit(SDKCode.CODE_FAIL);
            initResult = false;
        } else {
            // 初始化ImageLoader
            ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(mActivity)
                    .memoryCacheExtraOptions(512, 512)
                    .threadPoolSize(5)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .discCacheSize(50 * 1024 * 1024)
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .discCacheFileCount(100)
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .writeDebugLogs()
                    .build();
            ImageLoader.getInstance().init(cfg);
            // Order matters only loosely: the OAID lookup, pending-order check, config and notice
            // requests are all asynchronous. onInit comes later from requestConfig.
            setOaid();
            checkOrder();
            requestConfig(false);
            requestNotify();
            MutilSdk.get().onCreateActivity(mActivity);
            initResult = true;
        }
        return initResult;
    }

    /**
     * sdk是否登录了
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean loginState) {
        isLogin = loginState;
    }

    /**
     * Binds the handler to the main looper whatever thread calls it. The activity it stores is
     * whatever mActivity held at first creation.
     */
    public YPSdkHandler getHandler() {
        if (mYingpaiSdkHandler == null) {
            mYingpaiSdkHandler = new YPSdkHandler(mActivity);
        }
        return mYingpaiSdkHandler;
    }

    /**
     * Looks up a string resource by name through ResourceUtil, so it needs mActivity to be set.
     */
    private String getString(String sKey){
        return mActivity.getString(ResourceUtil.getStringId(mActivity,sKey));
    }


    /**
     * Runs on the main looper, so network callbacks can post UI work here safely. Most branches
     * use the outer mActivity; only the toast branch uses the activity captured at construction.
     */
    public class YPSdkHandler extends Handler {
        public Activity activity;

        public YPSdkHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_CODE_SHOW_SUCCESS_VIEW) {
                LogUtil.dwithLine("show login success view");
                LoginManager.getInstance().showDialog(mActivity);
            }else if(msg.what == HANDLER_CODE_SHOW_ANTIADDICTION){
                // Anti-addiction dialogs appear only when the platform id is "0". Any open
                // PayActivity is finished first so the limit dialog replaces the cashier.
                if(("0".equals(mPlatformBaseSdk.getPlatformId()))){
                    PayActivity.finishCurrent();
                    String msgString = (String) msg.obj;
                    String title = getString("ppa_core_fancenmi_dialog_title");
                    AntiAddictionDialog dialog = new AntiAddictionDialog(mActivity,title,msgString,2,false);
                    dialog.show();

                    AntiAddictionUtil.onLimitDialogShown();
                }
            }else if(msg.what == HANDLER_CODE_SHOW_EXIT){
                if(("0".equals(mPlatformBaseSdk.getPlatformId()))){
                    PayActivity.finishCurrent();
                    // For this code msg.obj must be a HashMap with "title" and "content" strings.
                    // The marquee and message codes below expect the same kind of map, and the
                    // message dialogs also read "id" and "type".
                    HashMap s = (HashMap) msg.obj;
                    AntiAddictionDialog dialog = new AntiAddictionDialog(mActivity,(String) s.get("title"),(String) s.get("content"),2,true);
                    dialog.show();
                    AntiAddictionUtil.onLimitDialogShown();
                }

            }else if(msg.what == HANDLER_CODE_SHOW_TOAST_YOUKE){
                // The guest tip goes only to guests, and only on platform "0". Non-guests fall
                // through with nothing shown.
                if(AntiAddictionUtil.isNotGuest()){
                    // 非游客
                }else {
                    if(("0".equals(mPlatformBaseSdk.getPlatformId()))){
                        String s = (String) msg.obj;
                        AntiAddictionUtil.showGuestTip(mActivity,s);
                    }
                }
            }else if(msg.what == HANDLER_CODE_REQUEST_PERMISSION) {
            } else if(msg.what == HANDLER_CODE_SHOW_IDAUTH){
                // Reached 6 seconds after a successful auto-login. Only guests are sent to
                // real-name authentication.
                if(AntiAddictionUtil.isNotGuest()){
                    // 非游客
                }else {
                    AntiAddictionUtil.showIdAuth(mActivity);
                }
            }
            else if(msg.what == HANDLER_CODE_SHOW_TOAST) {
                String s = (String) msg.obj;
                ToastUtil.show(activity, s);
            }else if(msg.what == HANDLER_CODE_SHOW_CHECK_ORDER){
                checkOrder();
            }else if(msg.what == HANDLER_CODE_SHOW_CHECK_ORDER_IMMEDIATELY){
                checkOrderImmediately();
            }else if(msg.what == HANDLER_CODE_REALNAME_QUERY){
                AntiAddictionUtil.queryRealName();
            }else if(msg.what == HANDLER_CODE_SHOW_LOGIN_VIEW){
                Intent loginIntent = UserActivity.createIntent(mActivity, UserViewType.LoginView);
                mActivity.startActivity(loginIntent);
            }else if(msg.what == HANDLER_CODE_START_HEATBEAT){
                get().destroyHeartbeatService(mActivity);
                get().createHeartbeatService(mActivity);
            }else if(msg.what == HANDLER_CODE_MSG_MARQUEEVIEW){
                HashMap s = (HashMap) msg.obj;
                MarqueeWindow.getInstance().show(mActivity,(String) s.get("content"));
            }else if(msg.what == HANDLER_CODE_MSG_QUIT){
                HashMap s = (HashMap) msg.obj;
                new MsgDialog(mActivity,(String)s.get("title"),(String)s.get("content"),true,"确定",(String)s.get("id"),(String)s.get("type")).show();
            }else if(msg.what == HANDLER_CODE_MSG_DIALOG){
                HashMap s = (HashMap) msg.obj;
                new MsgDialog(mActivity,(String)s.get("title"),(String)s.get("content"),false,"确定",(String)s.get("id"),(String)s.get("type")).show();
            }else if(msg.what == HANDLER_CODE_GET_COUPON_PAY){
                _openPayActivity();
            }

        }
    }


    public Activity getGameActivity() {
        return this.mActivity;
    }

    /**
     * 悬浮框
     */
    public void addMyFloatViewToWindow() {
        // The first call creates the view at x 0 and half the screen height. Later calls re-add
        // the same view until removeFloatView clears it.
        if(mMyFloatView==null){
            mMyFloatView = new MyFloatView(mActivity, 0, SystemUtils.getScreenHeight(mActivity)/2,
                    null);
        }
        mMyFloatView.addToWindow();
    }

    /**
     * Does nothing until the view exists, is attached and floating views are enabled. The tip
     * badge is refreshed only when a new message is pending.
     */
    public void showFloatView() {
        if(!isFloatViewCanuse()){
            return;
        }
        mMyFloatView.show();
        if (OrientationUtil.hasNewMessage()) {
            showMyFloatViewTips();
        }
    }

    /**
     * Keeps the float view's badge and the flag on FloatWindowManager tab 1 in step, setting both
     * on or both off.
     */
    public void showMyFloatViewTips(){
        if (OrientationUtil.hasNewMessage()) {
            mMyFloatView.showTips(true);
            FloatWindowManager.setTabHasMessage(1,true);
        }else{
            mMyFloatView.showTips(false);
            FloatWindowManager.setTabHasMessage(1,false);
        }
    }

    public void hideFloatView() {
        if(!isFloatViewCanuse()){
            return;
        }
        mMyFloatView.hide();
    }

    public void removeFloatView() {
        if(!isFloatViewCanuse()){
            return;
        }
        mMyFloatView.remove();
        // Cleared so the next addMyFloatViewToWindow builds a fresh view.
        mMyFloatView = null;
    }

    /**
     * Shared guard for show, hide and remove. All three are no-ops before addMyFloatViewToWindow
     * or when Utils disables float views.
     */
    private boolean isFloatViewCanuse(){
        if(Utils.isShowFloatView()&&mMyFloatView!=null&&mMyFloatView.isAttachedToWindow()){
            return true;
        }
        return false;
    }

    /**
     * 获取帐号信息
     */
    public void login() {
        // The role and time service are cleared first so a new login starts without the previous
        // session's online timer.
        destroyTimeService(mActivity);
        mRoleInfo = null;

        if(ApiConfig.isTestServer()){
            showToast("正在使用测试服");
        }
        //初始化后,有账号自动登录
        if(Utils.isForcePermission() && (!isDevicePermission)){
            getPermission(mActivity);
        }else{
            // Initialization failed: the config is requested again with isJumpToLogin true, so
            // login reruns after onInit succeeds.
            if(!isInitSuccess){
                showToast(getString("ppa_core_init_fail_to_restart"));
                requestConfig(true);
                return;
            }
            // The config is attached only when requestConfig succeeds. Calling login before that
            // shows a toast and returns.
            if(get().getAppInfo().getAppConfigInfo()==null){
                showToast(getString("ppa_core_init_fail_to_check_conf"));
                return;
            }
            if(AccountManager.get().getAccounts().size()>0){
                if (AccountManager.get().isLogout()) {
                    Intent loginIntent = UserActivity.createIntent(mActivity, UserViewType.LoginView);
                    mActivity.startActivity(loginIntent);
                } else {
                    List<String> accounts = AccountManager.get().getAccounts();
                    // The first entry of getAccounts is the account used for auto-login. Its
                    // stored password is read by username.
                    String username = accounts.get(0);
                    String password = AccountManager.get().getPassword(username);
                    LoginManager.getInstance().login(mActivity, username, password, new LoginManager.LoginCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            if(success){
                                List<String> accounts = AccountManager.get().getAccounts();
                                Message msg = Message.obtain();
                                msg.what = HANDLER_CODE_SHOW_SUCCESS_VIEW;
                                // The username rides along in msg.obj, but the SUCCESS_VIEW branch
                                // of the handler does not read it.
                                msg.obj = accounts.get(0);
                                getHandler().sendMessage(msg);
                                Message msg2 = Message.obtain();
                                msg2.what = HANDLER_CODE_SHOW_IDAUTH;
                                // The real-name prompt comes 6000 ms after the success view. The
                                // handler shows it only to guests.
                                getHandler().sendMessageDelayed(msg2, 6000);
                            }else{
                                // A failed auto-login falls back to the login screen.
                                getHandler().sendEmptyMessage(HANDLER_CODE_SHOW_LOGIN_VIEW);
                            }
                        }
                    });
                }
            } else {
                // With no saved accounts, a non-empty record from readUserInfo(2) opens the login
                // screen. Otherwise quick or phone registration opens, depending on
                // isQuickRegisterValid.
                String logoutUserJson = Utils.readUserInfo(2);
                if (!TextUtils.isEmpty(logoutUserJson)) {
                    Intent loginIntent = UserActivity.createIntent(mActivity, UserViewType.LoginView);
                    mActivity.startActivity(loginIntent);
                } else {
                    Intent registerIntent = Utils.isQuickRegisterValid() ? UserActivity.createIntent(mActivity, UserViewType.RegisterQuickView) : UserActivity.createIntent(mActivity, UserViewType.RegisterPhoneView);
                    mActivity.startActivity(registerIntent);
                }
            }
        }
    }

    /**
     * 显示更新弹框
     */
    public void update() {
        // The dialog is built and initialized once, then shown again on later calls.
        if (updateView == null) {
            updateView = new UpdateDialog(mActivity);
            updateView.initView();
        }
        updateView.show();
    }

    /**
     * Must run before initSdk, which uses both stored references.
     */
    public void onCreate(Activity activity, PlatformBaseSdk platformBaseSdk){
        this.mActivity = activity;
        this.mPlatformBaseSdk = platformBaseSdk;
    }

    /**
     * Only starts or stops an existing binder. Binding itself happens through the
     * HANDLER_CODE_START_HEATBEAT message.
     */
    public void onResume(){
        startHeartbeatService();
    }

    public void onPause(){
        stopHeartBeatService();
    }

    public void onNewIntent(Intent intent){

    }

    /**
     * Every activity result goes to ApkInstaller. SdkCore itself does nothing else with it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ApkInstaller.getInstance().handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * ApkInstaller sees every permission result first. The READ_PHONE_STATE handling below applies
     * only when permission is forced.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ApkInstaller.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
        if(Utils.isForcePermission()){
            // 17 is the request code shared by getPermission and the permission dialog's retry
            // button.
            if(requestCode==17){
                // 请求被取消时结果数组为空
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    // 成功
                    showToast(getString("ppa_core_permission_success"));
                    if(mPermissionDialog!=null){
                        mPermissionDialog.dismiss();
                        mPermissionDialog = null;
                    }
                    // The flag is set before login() so the permission gate in login passes
                    // instead of asking again.
                    isDevicePermission = true;
                    login();
                }else{
                    showToast(getString("ppa_core_permission_fail"));
                    // The dialog is built once; each denial shows it again until a grant dismisses it.
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * Only pauses or resumes the online timer. The binding stays in place until
     * destroyTimeService.
     */
    public void onStop(){
        stopTimeService();
    }

    public void onStart(){
        startTimeService();
    }

    /**
     * Ends the account session, removes an attached float view and unbinds the time service. The
     * float view is removed but mMyFloatView keeps its reference.
     */
    public void onDestroy(){
        AccountManager.get().exit();
        if(mMyFloatView!=null&&mMyFloatView.isAttachedToWindow()){
            mMyFloatView.remove();
        }
        destroyTimeService(mActivity);
    }

    /**
     * Does nothing before setRole or after login or logout cleared the role.
     */
    public void updateRoleLevel(int level) {
        if (mRoleInfo != null) {
            mRoleInfo.setRoleLevel(level);
        }
    }

    /**
     * When getHeartBeatTime is 0, neither stop nor start touches the binder.
     */
    public void stopHeartBeatService(){
        if(Utils.getHeartBeatTime()==0){
            return;
        }
        if(heartbeatService!=null){
            heartbeatService.stop();
        }
    }

    public void startHeartbeatService(){
        // Starting also needs a logged-in user, so onResume before login leaves the heartbeat
        // stopped.
        if(AccountManager.get().getUser()==null || Utils.getHeartBeatTime()==0){
            return;
        }
        if(heartbeatService!=null){
            heartbeatService.start();
        }
    }

    /**
     * Binds only when neither field is set, so a repeat call while a bind is pending does nothing.
     * The binder arrives later in onServiceConnected, which starts it.
     */
    public void createHeartbeatService(Activity activity){
        if(heartbeatService==null&&mHeartbeatServiceConnection==null){
            Intent intent = new Intent(activity, HeartbeatService.class);
            mHeartbeatServiceConnection = new HeartbeatServiceConnection();
            activity.bindService(intent,mHeartbeatServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    public void destroyHeartbeatService(Activity activity){
        // Needs both fields. While a bind is still pending (connection set, binder null) this
        // returns without unbinding, and createHeartbeatService also skips because the connection
        // exists.
        if(heartbeatService==null||mHeartbeatServiceConnection==null){
            return;
        }
        try{
            stopHeartBeatService();
            activity.unbindService(mHeartbeatServiceConnection);
            heartbeatService = null;
            mHeartbeatServiceConnection = null;
        }catch (Exception e){
            e.printStackTrace();
            heartbeatService = null;
            mHeartbeatServiceConnection = null;
        }
    }

    // 在线时长服务
    public void createTimeService(Activity activity) {
        // Same rule as the heartbeat: bind only when no connection and no binder exist.
        // GameTimeServiceConnection starts the timer once connected.
        if(gameTimeService==null&&mGameTimeServiceConnection==null){
            Intent intent = new Intent(activity, GameTimeService.class);
            mGameTimeServiceConnection = new GameTimeServiceConnection();
            activity.bindService(intent,mGameTimeServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Mirrors destroyHeartbeatService: the timer stops before unbinding, and both fields are
     * cleared on success or exception.
     */
    public void destroyTimeService(Activity activity) {
        if(gameTimeService==null||mGameTimeServiceConnection==null){
            return;
        }
        try{
            stopTimeService();
            activity.unbindService(mGameTimeServiceConnection);
            gameTimeService = null;
            mGameTimeServiceConnection = null;
        }catch (Exception e){
            e.printStackTrace();
            gameTimeService = null;
            mGameTimeServiceConnection = null;
        }
    }

    public void startTimeService(){
        if(gameTimeService!=null){
            gameTimeService.start();
        }
    }

    public void stopTimeService(){
        if(gameTimeService!=null){
            gameTimeService.stop();
        }
    }

    /**
     * The private constructor means only SdkCore creates these. The IBinder must be a
     * GameTimeService.TimeBinder, which means a local service in the same process.
     */
    public class GameTimeServiceConnection implements ServiceConnection {

        private GameTimeServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            gameTimeService = (GameTimeService.TimeBinder) iBinder;
            gameTimeService.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the binder is cleared. The connection field stays set, so createTimeService
            // keeps skipping until destroyTimeService runs.
            gameTimeService = null;
        }
    }

    /**
     * Converts seconds to milliseconds, for example 120 gives 120000 ms. It uses the handler field
     * directly, so initSdk must have created it.
     */
    public void checkPayDelay(int delaySecond){
        Message msg = Message.obtain();
        msg.what = HANDLER_CODE_SHOW_CHECK_ORDER;
        mYingpaiSdkHandler.sendMessageDelayed(msg,delaySecond*1000L);
    }

    // check本地订单，然后上报
    public void checkOrder(){
        // Runs only when Utils.isUseJrtt() is true. It handles just the order returned by
        // peekOrder on each call.
        if(Utils.isUseJrtt()){
            AdReporter.AdEventBuilder adEventBuilder = AdReporter.getInstance().peekOrder();
            if(adEventBuilder!=null){
                // Times are compared in seconds. An order whose stored time is more than 86400 s
                // old is removed without a request, and no further check is scheduled here.
                if((int)(System.currentTimeMillis() / 1000) - adEventBuilder.getTime() > 24*60*60){  // 超过24小时
                    // 超过24小时直接删除
                    AdReporter.getInstance().removeOrder(adEventBuilder.getOrderId()+"");
                }else{
                    LogUtil.e("start request:"+adEventBuilder.toString());
                    // The sign is computed over apitype, app_id, game_order_id and time, then
                    // added last, so the map passed to SignUtil does not yet hold it.
                    Map<String, Object> p = new HashMap<String,Object>();
                    p.put("apitype", "pay_check");
                    p.put("app_id", SdkCore.get().getAppInfo().getAppId());
                    p.put("game_order_id", adEventBuilder.getOrderId());
                    p.put("time", System.currentTimeMillis() / 1000);
                    p.put("sign", SignUtil.sign(p));
                    // The count is raised before the request. The retry delay below is derived
                    // from it.
                    AdReporter.getInstance().increaseCheckCount(adEventBuilder.getOrderId()+"");
                    // The order id goes in as the request tag and comes back as tag in onSucceed,
                    // which is how the callback finds the same order.
                    ApiHelper.postWithActivity(ApiConfig.getPayCheckUrl(), p, adEventBuilder.getOrderId(), null, new HttpListener() {
                        @Override
                        public void onFailed(int error, String msg) {
                            LogUtil.e("检查订单失败");
                            // A network failure schedules another checkOrder in 120 seconds.
                            checkPayDelay(120);
                        }

                        @Override
                        public void onSucceed(int code, String tag, String body) {
                            JSONObject obj = JSON.parseObject(body);
                            // ret 0 reports the payment and marks the order. ret 1 retries later.
                            // Any other present ret value deletes the order. A body without ret
                            // changes nothing.
                            if (obj.containsKey("ret") && obj.getInteger("ret") == 0) {
                                LogUtil.d("请求成功");
                                reportToJrtt(tag);
                                AdReporter.getInstance().markReported(tag);
                            }else if (obj.containsKey("ret") && obj.getInteger("ret") == 1){
                                LogUtil.e("retry");
                                AdReporter.AdEventBuilder adEventBuilder = AdReporter.getInstance().getOrder(tag);
                                // The delay grows with the square of the attempts: a check count
                                // of 3 gives i = 2 and a delay of 2*2*60 = 240 s. Counts of 1 or
                                // less give 60 s.
                                int i = adEventBuilder.getCheckCount() - 1;
                                if(i>0){
                                    checkPayDelay(i*(i*60));
                                }else{
                                    checkPayDelay(60);
                                }
                            }else if(obj.containsKey("ret") && obj.getInteger("ret") != 0) {
                                LogUtil.e("请求失败");
                                AdReporter.getInstance().removeOrder(tag);
                            }
                        }
                    });

                }

            }else{
                LogUtil.d("没有要上报的订单");
            }

        }

    }

    // 立即check本地订单，然后上报
    private void checkOrderImmediately(){
        // Same request and ret handling as checkOrder, but with no expiry check, no count
        // increment and no retry after a network failure.
        if(Utils.isUseJrtt()){
            AdReporter.AdEventBuilder adEventBuilder = AdReporter.getInstance().peekOrder();
            if(adEventBuilder!=null){
                LogUtil.e("start request:"+adEventBuilder.toString());
                Map<String, Object> p = new HashMap<String,Object>();
                p.put("apitype", "pay_check");
                p.put("app_id", SdkCore.get().getAppInfo().getAppId());
                p.put("game_order_id", adEventBuilder.getOrderId());
                p.put("time", System.currentTimeMillis() / 1000);
                p.put("sign", SignUtil.sign(p));
                ApiHelper.postWithActivity(ApiConfig.getPayCheckUrl(), p, adEventBuilder.getOrderId(), null, new HttpListener() {
                    @Override
                    public void onFailed(int error, String msg) {
                        LogUtil.e("检查订单失败");
                    }

                    @Override
                    public void onSucceed(int code, String tag, String body) {
                        JSONObject obj = JSON.parseObject(body);
                        if (obj.containsKey("ret") && obj.getInteger("ret") == 0) {
                            LogUtil.d("请求成功");
                            reportToJrtt(tag);
                            AdReporter.getInstance().markReported(tag);
                        }else if (obj.containsKey("ret") && obj.getInteger("ret") == 1){
                            LogUtil.e("retry");
                            AdReporter.AdEventBuilder adEventBuilder = AdReporter.getInstance().getOrder(tag);
                            int i = adEventBuilder.getCheckCount() - 1;
                            if(i>0){
                                checkPayDelay(i*(i*60));
                            }else{
                                checkPayDelay(60);
                            }
                        } else if(obj.containsKey("ret") && obj.getInteger("ret") != 0) {
                            LogUtil.e("请求失败");
                            AdReporter.getInstance().removeOrder(tag);
                        }
                    }
                });
            }else{
                LogUtil.d("没有要上报的订单");
            }

        }
    }

    /**
     * Tells the game about the successful payment, then builds a PayReportInfo from the stored
     * order and hands it to MutilSdk. The order for transId must still be stored when this runs.
     */
    public void reportToJrtt(String transId){
        if(mYPSdkListener!=null){
            mYPSdkListener.onPay(SDKCode.CODE_SUCCESS,transId);
        }
        AdReporter.AdEventBuilder adEventBuilder = AdReporter.getInstance().getOrder(transId);
        PayReportInfo payReportInfo = new PayReportInfo();
        payReportInfo.setMoney(adEventBuilder.getMoney());
        payReportInfo.setProductId(adEventBuilder.getProductId());
        payReportInfo.setProductName(adEventBuilder.getProductName());
        payReportInfo.setPayType(adEventBuilder.getPayType());
        payReportInfo.setProducType(adEventBuilder.getProductType());
        MutilSdk.get().payReport(payReportInfo);
    }

    /**
     * Starts the heartbeat as soon as the binder arrives. A disconnect clears only the binder, the
     * same as the time service connection.
     */
    public class HeartbeatServiceConnection implements ServiceConnection{

        private HeartbeatServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            heartbeatService = (HeartbeatService.HeartbeatBinder)iBinder;
            heartbeatService.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            heartbeatService = null;
        }
    }

    /**
     * When the permission is already granted, it sets the flag and calls login again, which now
     * passes the gate. Otherwise the result arrives in onRequestPermissionsResult with code 17.
     */
    private void getPermission(Activity activity){
        try{
            //未拥有READ_PHONE_STATE权限时申请
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.
                        requestPermissions(mActivity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                17);
            }else{
                isDevicePermission = true;
                login();
            }
        }catch (Exception e){
            // If the check itself throws, the permission is requested through the activity
            // parameter, while the normal path uses mActivity.
            ActivityCompat.
                    requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            17);
        }

    }

    /**
     * listener.onFinish runs only after the user agrees. On refusal a confirm dialog appears: its
     * left button just closes it, and its right button finishes the activity and ends the process.
     */
    public void showProtocolDialog(Activity context, ProtocolListener listener){
        ProtocolDialog.showProtocolDialog(context, new ProtocolDialogListener() {
            @Override
            public void onAgree(boolean agreed) {
                if(agreed){
                    ProtocolDialog.hideDialog();
                    listener.onFinish(agreed);
                }else{
                    String title = ResourceUtil.getString(context,"ppa_core_private_dialog_title");
                    String content = ResourceUtil.getString(context,"ppa_core_private_dialog_content");
                    CommonDialog dialog = new CommonDialog(context,title,content,false);
                    dialog.setLeftButtonText(ResourceUtil.getString(context,"ppa_core_private_dialog_btn1"));
                    dialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButtonText(ResourceUtil.getString(context,"ppa_core_private_dialog_btn2"));
                    dialog.setOnRightCliListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            context.finish();
                            System.exit(0);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }


    /**
     * All showToast variants post to the handler, so they can be called from any thread once
     * initSdk has created it.
     */
    public void showToast(String msg){
        Message message = Message.obtain();
        message.what = HANDLER_CODE_SHOW_TOAST;
        message.obj = msg;
        mYingpaiSdkHandler.sendMessage(message);
    }

    public void showToast(int strId){
        Message message = Message.obtain();
        message.what = HANDLER_CODE_SHOW_TOAST;
        // The text is resolved when showToast is called, not when the handler runs.
        message.obj = mActivity.getResources().getText(strId);
        mYingpaiSdkHandler.sendMessage(message);
    }

    /**
     * time is a delay in milliseconds before the toast message is handled.
     */
    public void showToast(String msg,int time){
        Message message = Message.obtain();
        message.what = HANDLER_CODE_SHOW_TOAST;
        message.obj = msg;
        mYingpaiSdkHandler.sendMessageDelayed(message,time);
    }

    /**
     * Stores the context for getApp; nothing else in this class reads it.
     */
    public void initApp(Context app){
        this.app = app;
    }

    public Context getApp(){
        return app;
    }

    /**
     * The platform name is part of the config request. initSdk sends false and login's retry sends
     * true. Because of that retry, the listener can receive onInit more than once.
     */
    private void requestConfig(boolean isJumpToLogin){
        Map<String, Object> p = ConfigParamsBuilder.getConfigParams(mActivity,mPlatformBaseSdk.getPlatformName());
        ApiHelper.postWithDialog(mActivity, p, "", new HttpListener() {
            @Override
            public void onFailed(int error, String msg) {
                mYPSdkListener.onInit(SDKCode.CODE_FAIL);
                isInitSuccess = false;
                // The toast and the exit-only config dialog are posted to the main looper because
                // this callback builds UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SdkCore.get().showToast(getString("ppa_core_init_fail"));
                        showGetConfigFail();
                    }
                });
            }

            @Override
            public void onSucceed(int code, String tag, String body) {
                JSONObject jsonObject = JSON.parseObject(body);
                Map<String, Object> data = jsonObject.getJSONObject("data");
                // Fails when data is missing or empty, or when ret is not 0. ret is read only
                // after data passes the first two checks.
                if (data == null || data.isEmpty() || jsonObject.getInteger("ret") != 0) {
                    mYPSdkListener.onInit(SDKCode.CODE_FAIL);
                    LogUtil.e("获取配置失败:" + body);
                    isInitSuccess = false;
                } else {
                    AppConfigInfo info = new AppConfigInfo();
                    // The config is stored on appInfo before initMutilSdk and onInit, so anything
                    // they trigger can already read it, including login's config check.
                    info.setConfig(data);
                    appInfo.setAppConfigInfo(info);
                    LogUtil.i("获取配置成功");
                    initMutilSdk();
                    LogUtil.e("初始化yj返回成功");
                    mYPSdkListener.onInit(SDKCode.CODE_SUCCESS);
                    SdkConfig.requestMsgConfig();
                    isInitSuccess = true;
                    // 在onInit回调之后再登录
                    if (isJumpToLogin){
                        login();
                    }
                }
            }
        });
    }

    /**
     * Only the last popup entry remains: each entry replaces mAnnouncementInfo, and it is marked
     * to show when game_id equals this app's id or is "0". A null entry ends the whole callback,
     * leaving the value from the previous entry.
     */
    private void requestNotify() {
        ApiHelper.postAppInfo(new HttpListener() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e("获取公告失败");
            }

            @Override
            public void onSucceed(int code, String tag, String body) {
                if (!TextUtils.isEmpty(body)) {
                    try{
                        JSONObject jsonObject = JSON.parseObject(body);
                        if (jsonObject.getInteger("ret") == 0) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray popups = data.getJSONArray("popup");
                            for(Object object : popups){
                                if(object==null){
                                    return;
                                }
                                JSONObject popup = (JSONObject)object;
                                String gameid = popup.getString("game_id");
                                String title = popup.getString("title");
                                String content = popup.getString("content");
                                mAnnouncementInfo = new AnnouncementInfo();
                                if(!TextUtils.isEmpty(gameid)&&appInfo.getAppId().equals(gameid)){
                                    mAnnouncementInfo.setShow(true);
                                }
                                if("0".equals(gameid)){
                                    mAnnouncementInfo.setShow(true);
                                }
                                mAnnouncementInfo.setTitle(title);
                                mAnnouncementInfo.setContent(content);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog's only button ends the process. Nothing here retries the config request.
     */
    public void showGetConfigFail(){
        CommonDialog dialog = new CommonDialog(mActivity,getString("ppa_core_config_dialog_title"),getString("ppa_core_config_dialog_content"),true);
        dialog.setLeftButtonText(getString("ppa_core_config_dialog_btn"));
        dialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * The only step is logStart, so this is the once-per-instance device event posted after the
     * config succeeds.
     */
    public void initMutilSdk(){
        logStart();
    }

    /**
     * isLogStart is set right after posting rather than on success, so a failed post is not sent
     * again by this instance.
     */
    private void logStart(){
        if(isLogStart){
            return;
        }
        Map<String, Object> p  = new HashMap<String, Object>();
        p.put("apitype", "event");
        p.put("ver", 1);
        p.put("data", DeviceInfoBuilder.getDeviceInfo(mActivity));
        ApiHelper.postDefault(p, new HttpListener() {
            @Override
            public void onFailed(int error, String msg) {
            }

            @Override
            public void onSucceed(int code, String tag, String body) {
                LogUtil.e(body);
                // A unique id already on file is kept. Otherwise a successful response's
                // data.unique_id is stored, or one is derived through getUniqueIDFromMac when the
                // key is absent.
                String unique_id = DeviceUtil.getUniqueIDFromFile();
                if(TextUtils.isEmpty(unique_id)){
                    JSONObject obj = JSON.parseObject(body);
                    if (obj.containsKey("ret") && obj.getInteger("ret") == 0) {
                        LogUtil.d("请求成功");
                        Map<String, Object> data = obj.getJSONObject("data");
                        String uniqueid = "";
                        // uniqueid is empty here, so the test checks the value's string form: a
                        // key holding null gives "null", which passes.
                        if (data.containsKey("unique_id")&&!TextUtils.isEmpty(uniqueid+data.get("unique_id"))) {
                            uniqueid = data.get("unique_id")+"";
                            DeviceUtil.setUniqueID(uniqueid);
                        } else {
                            DeviceUtil.getUniqueIDFromMac(mActivity);
                        }
                    }
                }
            }
        });
        isLogStart = true;
    }

    /**
     * A cached value under "yp_oaid" wins. Otherwise, unless the platform name is "quick",
     * MdidSdkHelper is asked, and its asynchronous OnSupport callback stores the id for later
     * starts.
     */
    private void setOaid(){
        String oaidOld = SharePrefUtil.getString("yp_oaid","");
        if (!TextUtils.isEmpty(oaidOld)) {
            oaid =  oaidOld;
        }else if(!"quick".equals(mPlatformBaseSdk.getPlatformName())){
            // 获取oaid
            try {
                MdidSdkHelper.InitSdk(mActivity, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                        // A value is taken only when the device reports support and supplies an
                        // IdSupplier.
                        if(idSupplier!=null&&isSupported){
                            oaid = idSupplier.getOAID();
                            LogUtil.e("获取oaid: "+oaid);
                            SharePrefUtil.putString("yp_oaid", oaid);
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }
    //游戏退出

    private void showDialog(Activity activity){
        CommonDialog dialog = new CommonDialog(activity,getString("ppa_core_quit_dialog_title"),getString("ppa_core_quit_dialog_content"),false);
        dialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnRightCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeFloatView();
                LoginManager.getInstance().dismissDialog();
                dialog.dismiss();
                String result = getString("ppa_core_quit_success");
                mYPSdkListener.onQuit(SDKCode.CODE_SUCCESS, result);
            }
        });
        dialog.setLeftButtonText(getString("ppa_core_quit_dialog_btn1"));
        dialog.setRightButtonText(getString("ppa_core_quit_dialog_btn2"));
        dialog.show();
    }

    /**
     * Applies only on Android P (API 28) and later. It lets the window use the short-edge cutout
     * area of the activity passed in.
     */
    private void setUserNontchArea(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            LogUtil.dwithLine("允许页面延伸到刘海区域");
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(layoutParams);   }
    }

    /**
     * Does nothing once the permission is granted. The left button reports onQuit, finishes the
     * activity and ends the process. The right button requests again with code 17, so the result
     * returns to onRequestPermissionsResult.
     */
    private void showPermissionDialog(){
        if(isDevicePermission){

        }else{
            if(mPermissionDialog==null){
                mPermissionDialog = new CommonDialog(mActivity,getString("ppa_core_permission_dialog_title"),
                getString("ppa_core_permission_dialog_content"),false);
                mPermissionDialog.setLeftButtonText(getString("ppa_core_permission_dialog_btn1"));
                mPermissionDialog.setRightButtonText(getString("ppa_core_permission_dialog_btn2"));
                mPermissionDialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mYPSdkListener.onQuit(SDKCode.CODE_SUCCESS, "exit");
                        mActivity.finish();
                        System.exit(0);
                    }
                });
                mPermissionDialog.setOnRightCliListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                17);
                    }
                });
            }
            mPermissionDialog.show();
        }
    }

    /**
     * Posts the anti-addiction check with no activity for the request dialog. Network failures are
     * ignored, and ret -4001 shows the limit dialog with the server's msg.
     */
    public void checkFangcenmi(){
        Map<String, Object> p = AntiAddictionParams.getCheckParams(mActivity);
        ApiHelper.postWithDialog(null, p, "", new HttpListener() {
            @Override
            public void onFailed(int error, String msg) {

            }

            @Override
            public void onSucceed(int code, String tag, String body) {
                JSONObject object = JSON.parseObject(body);
                if (object.getInteger("ret") == -4001){
                    String title = getString("ppa_core_fancenmi_dialog_title");
                    AntiAddictionDialog dialog = new AntiAddictionDialog(mActivity,title,object.getString("msg"),2,false);
                    dialog.show();
                }
            }
        });
    }

}

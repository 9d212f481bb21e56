/*
 * Shows the in-game payment screen for one order and turns the user's choices into a payment
 * request. onCreate reads the order from the intent, then initViews fills in the price, the
 * optional coupon row and the platform-currency option, and setupClickListeners wires the WeChat,
 * Alipay and close buttons. The package discount, a selected coupon (couponId) and the order feed
 * requestPay, which builds the request parameters, posts them and opens PayWebViewActivity with
 * the returned pay_url. A static instance is set on creation so helpers and the static
 * finishCurrent can reach the live screen.
 */
package com.milero.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.api.ApiHelper;
import com.milero.sdk.api.SdkApi;
import com.milero.sdk.bean.CouponInfo;
import com.milero.sdk.config.ApiConfig;
import com.milero.sdk.cp.Payinfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.floatwindow.CouponAdapter;
import com.milero.sdk.listener.ViewClickListener;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.popup.MoreCouponView;
import com.milero.sdk.report.AdReporter;
import com.milero.sdk.request.PayParams;
import com.milero.sdk.ui.CouponManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ToastUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.util.ViewUtil;
import com.milero.sdk.view.TextViewWithLine;
import com.milero.sdk.view.dialog.CommonDialog;
import com.milero.sdk.view.dialog.PayPasswdDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 游戏内的充值界面
 */
public class PayActivity extends Activity {
    /**
     * Order parcelled under the "orderInfo" extra; it may be null, so each price and request path
     * checks it before use.
     */
    public Payinfo payInfo;

    public LinearLayout wechatPay;
    public LinearLayout aliPay;
    public ImageView closeButton;
    public TextView titleView;
    public LinearLayout couponBox;

    /**
     * Set in onCreate and cleared only by finishCurrent; string lookups across the class pass it
     * as the Context.
     */
    public static PayActivity instance;
    public static PayActivity getInstance() {
        return instance;
    }

    /**
     * The extra key must stay "orderInfo" because onCreate reads the Payinfo back under that same
     * key.
     */
    public static Intent createIntent(Context context, Payinfo payinfo) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderInfo", payinfo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getLayoutId(this, "ppa_pay_view"));
        this.setFinishOnTouchOutside(false);

        // A missing extra gives null here, which initViews and requestPay handle by showing
        // ppa_pay_error_info instead of a price.
        payInfo = (Payinfo)getIntent().getParcelableExtra("orderInfo");
        // A new screen starts with no coupon, so requestPay applies the package discount unless
        // the user picks one.
        couponId = 0;
        initViews(payInfo);
        setupClickListeners();
    }

    /**
     * The custom transition is applied after super.finish so that both the confirm dialogs and the
     * quit dialog close with the same animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtil.getAnimId(this, "ppa_activity_enter_anim"), ResourceUtil.getAnimId(this, "ppa_activity_exit_anim"));
    }

    /**
     * Fills the static labels and then picks one of three price displays: the full price, the
     * package-discounted price, or the full price plus a platform-currency option.
     */
    public final void initViews(final Payinfo info){
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "tv_login_title"));
        titleView.setText(ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_view_title"));
        wechatPay = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_wechat_pay"));
        aliPay = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_ali_pay"));
        closeButton = (ImageView)findViewById(ResourceUtil.getId(this, "iv_close"));
        couponBox = (LinearLayout) findViewById(ResourceUtil.getId(this, "coupon_box"));
        TextViewWithLine more_coupon = (TextViewWithLine) findViewById(ResourceUtil.getId(this, "more_coupon"));
        more_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup gets the order amount so it can grey out coupons whose spending
                // threshold the order does not reach.
                new MoreCouponView(PayActivity.this,info.getAmount(), new MoreCouponView.OnCouponSelectListener() {
                    @Override
                    public void onCouponSelected(int id) {
                        // An id of 0 means nothing was chosen; otherwise the id is matched against
                        // the cached coupon list, and each match is shown as the selected coupon.
                        if(id != 0) {
                            List<CouponInfo> list = CouponManager.getInstance().getCoupons();
                            for(int i = 0; i < list.size(); i++) {
                                if(id == list.get(i).getId()) {
                                    showSelectedCoupon(list.get(i));
                                }
                            }
                        }
                    }
                }).show();
            }
        });

        // The coupon row (layout3) stays hidden unless the cache holds at least one coupon, and a
        // null list counts as empty.
        boolean showCouponBox = CouponManager.getInstance().getCoupons() != null && CouponManager.getInstance().getCoupons().size() > 0;
        if(showCouponBox) {
            RelativeLayout layout3 = (RelativeLayout)findViewById(ResourceUtil.getId(this, "layout3"));
            layout3.setVisibility(View.VISIBLE);
        }

        TextView productName = (TextView) findViewById(ResourceUtil.getId(this, "tv_product_name"));
        productName.setText(payInfo == null ? "" : payInfo.getProductName());
        // 人民币价格
        TextView rmbPrice = (TextView) findViewById(ResourceUtil.getId(this, "tv_rmb_price"));// 原价钱
        // With no order the price reads ¥0.00 rather than failing.
        rmbPrice.setText(String.format(Locale.getDefault(), "¥%.2f", payInfo == null ? 0 : payInfo.getAmount()));
        if (payInfo == null) {
            ToastUtil.show(PayActivity.this, ResourceUtil.getString(PayActivity.getInstance(), "ppa_pay_error_info"));
        } else {
            // Package discount is a percentage of the full amount that the user pays; 0 or less
            // means no discount.
            int packageDis = AccountManager.get().getUser().getPkg_discount();
            if (packageDis > 0) {
                TextView oldPrice = (TextView) findViewById(ResourceUtil.getId(this, "tv_discount"));
                oldPrice.setVisibility(View.VISIBLE);
                String discount = ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_discount_original_price");
                String disPrice = ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_discount_actual_price");
                oldPrice.setText(String.format(Locale.getDefault(), discount, payInfo == null ? 0 : payInfo.getAmount()));
                // Example: a discount of 80 on an amount of 6.00 gives 80 × 6.00 / 100 = 4.80 as
                // the shown actual price, while tv_discount shows 6.00 as the original.
                rmbPrice.setText(String.format(Locale.getDefault(), disPrice, packageDis * payInfo.getAmount() / 100));
            } else {
                // The platform-currency option is offered only when there is no package discount
                // and the user's balance is above zero.
                if(AccountManager.get().getUser().getPlatform_currency()>0){
                    RelativeLayout layout4 = (RelativeLayout)findViewById(ResourceUtil.getId(this, "layout4"));
                    layout4.setVisibility(View.VISIBLE);
                    TextView currence=(TextView)findViewById(ResourceUtil.getId(this,"currence"));
                    currence.setText(String.format(ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_platform_money"), AccountManager.get().getUser().getPlatform_currency()));
                    TextViewWithLine yppay=(TextViewWithLine)findViewById(ResourceUtil.getId(this,"yppay"));
                    yppay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The balance is compared with the amount times 100, so an order of
                            // 6.00 needs a balance of at least 600; a smaller balance only shows
                            // the failure dialog.
                            if(AccountManager.get().getUser().getPlatform_currency()<payInfo.getAmount()*100){
                                final CommonDialog dialog=new CommonDialog(PayActivity.this, ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_fail_dialog_title"), ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_fail_dialog_content"),true);
                                dialog.setLeftButtonText(ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_fail_dialog_btn"));
                                dialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int i) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }else{
                                // After the password dialog reports success, the screen stays open
                                // until the user taps the confirmation button, which dismisses the
                                // dialog and finishes the activity.
                                new PayPasswdDialog(PayActivity.this,payInfo,new PayPasswdDialog.PayCallback() {
                                    @Override
                                    public void onSucceed() {
                                        final CommonDialog dialog=new CommonDialog(PayActivity.this, ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_dialog_title"), ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_dialog_content"),true);
                                        dialog.setLeftButtonText(ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_dialog_btn"));
                                        dialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog1, int i) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Id of the coupon shown in couponBox, or 0 for none; requestPay sends it and drops the
     * package discount when it is positive.
     */
    public int couponId = 0;// 现金券
    /**
     * A coupon replaces the package discount on screen, so the original-price line is hidden and
     * the full amount is shown before the chosen coupon chip is drawn.
     */
    public final void showSelectedCoupon(final CouponInfo tempInfo) {
        TextView oldPrice = (TextView) findViewById(ResourceUtil.getId(this, "tv_discount"));
        // INVISIBLE keeps the line's space in the layout, so the price row does not shift when the
        // coupon is removed again.
        oldPrice.setVisibility(View.INVISIBLE);
        final TextView rmbPrice = (TextView) findViewById(ResourceUtil.getId(this, "tv_rmb_price"));// 原价钱
        // Uses ppa_pay_money_format with the full amount, and 0 when there is no order.
        rmbPrice.setText(String.format(Locale.getDefault(), ResourceUtil.getString(instance, "ppa_pay_money_format"), payInfo == null ? 0 : payInfo.getAmount()));
        couponId = tempInfo.getId();

        // couponBox holds at most one chip, so the previous selection is cleared before the new
        // one is added.
        couponBox.removeAllViews();
        View coupon = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "ppa_floatwindow_tab_coupon_item"), null);
        TextView desc = (TextView) coupon.findViewById(ResourceUtil.getId(this, "text"));
        ImageView bg = (ImageView) coupon.findViewById(ResourceUtil.getId(this, "bg"));
        TextView select = (TextView) coupon.findViewById(ResourceUtil.getId(this, "select"));
        View timeBox = coupon.findViewById(ResourceUtil.getId(this, "timebox"));

        // The selection mark and the validity period are hidden because this chip only shows the
        // chosen coupon.
        select.setVisibility(View.GONE);
        timeBox.setVisibility(View.GONE);
        desc.setTextSize(14);

        // Fixed 110 × 49 dp chip size, converted to pixels for the layout params.
        int width = ViewUtil.dpToPx(110, coupon);
        int height = ViewUtil.dpToPx(49, coupon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        couponBox.addView(coupon, params);
        // The coupon's condition picks one index that is used in both CouponAdapter.bgNames and
        // colorNames, so the background and text colour always match the popup's styling.
        int conditionLevel = CouponAdapter.getConditionLevel(tempInfo.getCondition());
        bg.setImageResource(ResourceUtil.getDrawableId(this, CouponAdapter.bgNames[conditionLevel]));
        desc.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, CouponAdapter.colorNames[conditionLevel])));
        desc.setText(String.format(ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_man_jian"), tempInfo.getCondition(), tempInfo.getPrice()));
        // Tapping the chip removes the coupon and resets couponId to 0; the discounted price is
        // restored only when a package discount exists, otherwise the full price stays.
        coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponBox.removeAllViews();
                couponId = 0;
                int packageDis = AccountManager.get().getUser().getPkg_discount();
                if (packageDis > 0) {
                    TextView oldPrice = (TextView) findViewById(ResourceUtil.getId(PayActivity.this, "tv_discount"));
                    oldPrice.setVisibility(View.VISIBLE);
                    String discount = ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_discount_original_price");
                    String disPrice = ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_discount_actual_price");
                    oldPrice.setText(String.format(Locale.getDefault(), discount, payInfo == null ? 0 : payInfo.getAmount()));
                    rmbPrice.setText(String.format(Locale.getDefault(), disPrice, packageDis * payInfo.getAmount() / 100));
                }
            }
        });
    }

    /**
     * The package discount is read once here and captured by both payment buttons, so it is fixed
     * for the life of this screen.
     */
    public final void setupClickListeners() {
        final int packageDis = AccountManager.get().getUser().getPkg_discount();// 优惠百分比
        wechatPay.setOnClickListener(new ViewClickListener(){
            @Override
            public void onViewClick(View v) {
                if(isWechatInstalled(PayActivity.this)){
                    String payWayName = ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_wx_title");
                    // Pay type 6 marks WeChat; requestPay reports every type other than 5 as
                    // "wechat".
                    requestPay(6, payWayName, "", packageDis);

                } else{
                    SdkCore.get().showToast(ResourceUtil.getString(PayActivity.getInstance(), "ppa_pay_wx_warning"));
                }
            }
        });
        aliPay.setOnClickListener(new ViewClickListener(){
            @Override
            public void onViewClick(View v) {
                if(isAlipayInstalled(PayActivity.this)){
                    String payWayName = ResourceUtil.getString(PayActivity.getInstance(),"ppa_pay_alipay_title");
                    // Pay type 5 is the one requestPay reports as "alipay".
                    requestPay(5, payWayName, "", packageDis);
                } else{
                    SdkCore.get().showToast(ResourceUtil.getString(PayActivity.getInstance(), "ppa_pay_alipay_warning"));
                }
            }
        });

        // Closing goes through the same confirm dialog as the back key instead of finishing at
        // once.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog(PayActivity.this);
            }
        });
    }

    public final boolean isWechatInstalled(Context context){
        return true;
    }

    public final boolean isAlipayInstalled(Context context){
        return true;
    }

    /**
     * 调起支付接口
     */
    public final void requestPay(int pay_type, final String payWayName, String extend, int packageDis) {
        // Without an order nothing is reported or sent; only the error toast is shown.
        if (payInfo == null) {
            ToastUtil.show(PayActivity.this, ResourceUtil.getString(instance, "ppa_pay_error_info"));
        } else {
            AdReporter.AdEventBuilder builder = new AdReporter.AdEventBuilder();
            builder.setUserId(AccountManager.get().getUid());//用户 ID
            builder.setOrderId(payInfo.getCpOrderId());//交易 ID
            builder.setProductName(payInfo.getProductName());//商品名称
            builder.setProductId(payInfo.getProductId());//商品 ID
            builder.setProductType("gift");//商品类别
            // Only type 5 is labelled "alipay"; every other type is reported as "wechat".
            builder.setPayType(pay_type == 5 ? "alipay" : "wechat");//支付方式
            builder.setAmount(payInfo.getAmount());//支付价格
            final int jrttReportLimit = Utils.getJRTTReportLimit();
            //当价格达到上报下限时，上报支付行为
            if (payInfo.getAmount() >= jrttReportLimit) {
                AdReporter.getInstance().reportPay(builder);
                SdkCore.get().checkPayDelay(60);
            }
            // A positive coupon id zeroes the local discount, so the request never carries both a
            // coupon and a package discount.
            if (couponId > 0) { // 使用优惠券时不用套餐折扣
                packageDis = 0;
            }
            // couponId is sent as text, and "0" is sent when no coupon is chosen.
            Map<String, Object> params = PayParams.build(PayActivity.this, payInfo.getAmount(),
                    payInfo.getCpOrderId(), payInfo.getProductName(),
                    pay_type,
                    payInfo.getServerId(), payInfo.getServerName(),
                    payInfo.getRoleId(), payInfo.getRoleName(),
                    payInfo.getRoleLevel(),
                    payInfo.getExtend(), extend,
                    packageDis, couponId + ""
            );

            // The event is sent only when a coupon is used, and it carries the coupon id, the game
            // order id and the product name.
            if (couponId != 0) {
                SdkApi.sendNewHeartbeat(SdkCore.get().getApp(), 1003, couponId + "", new String[] { payInfo.getCpOrderId(), payInfo.getProductName() });
            }

            final StringBuilder sb = new StringBuilder();
            sb.append(ApiConfig.getPayUrl()).append("?");
            for (String key : params.keySet()) {
                sb.append(key).append("=");
                sb.append(params.get(key)).append("&");
            }

            // postWithDialog receives the parameter map directly, and its outcome arrives in the
            // listener below.
            ApiHelper.postWithDialog(PayActivity.this, params, "", new HttpListener() {
                @Override
                public void onSucceed(int code, String tag, String body) {
                    // Only transport code 0 is parsed; the body's own "ret" field then decides
                    // between success and error.
                    if (code == 0) {
                        JSONObject jsonObject = JSON.parseObject(body);
                        // A success opens the web payment page with pay_url and finishes this
                        // screen; the payment-method name is passed along as the page's label.
                        if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 0) { // 支付成功
                            JSONObject data = jsonObject.getJSONObject("data");
                            String url = data.getString("pay_url");
                            Intent intent = PayWebViewActivity.createIntent(PayActivity.this, url, payWayName);
                            startActivity(intent);
                            PayActivity.this.finish();
                        } else if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") != 0) {
                            // Any non-zero ret shows the server's msg and keeps the screen open so
                            // the user can try again; a body without "ret" does nothing.
                            Toast.makeText(PayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailed(int code, String error) {
                }
            });
        }
    }

    /**
     * Back never leaves directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog(PayActivity.this);
    }

    /**
     * Lets code without an activity reference close the open payment screen; it also clears the
     * static reference so a later call does nothing.
     */
    public static void finishCurrent() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * The left button only closes the dialog, while the right button finishes the activity and
     * then dismisses the dialog.
     */
    public final void showQuitDialog(Context context) {
        CommonDialog dialog = new CommonDialog(PayActivity.this, ResourceUtil.getString(instance, "ppa_pay_quit_dialog_title"), ResourceUtil.getString(instance, "ppa_pay_quit_dialog_content"), false);
        dialog.setLeftButtonText(ResourceUtil.getString(context, "ppa_pay_quit_dialog_btn1"));
        dialog.setRightButtonText(ResourceUtil.getString(context, "ppa_pay_quit_dialog_btn2"));
        dialog.setOnLeftCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnRightCliListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PayActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

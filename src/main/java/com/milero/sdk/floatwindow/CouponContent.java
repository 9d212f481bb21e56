/*
 * Shows the coupon list tab inside the floating window. The tab layout is inflated and added to
 * the parent with padding margins right away, then coupons are fetched from CouponManager and
 * bound only when the callback arrives. A result code of 0 fills the grid with a CouponAdapter
 * that hides the select column; any other code reveals the empty view instead. gridView and
 * adapter stay null until a successful callback.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.milero.sdk.bean.CouponInfo;
import com.milero.sdk.ui.CouponManager;
import com.milero.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 优惠券列表界面
 *
 */
public class CouponContent extends FloatContent {

	public String layoutName = "ppa_floatwindow_tab_coupon";

	public GridView gridView;
	public CouponAdapter adapter;
	public List<CouponInfo> coupons;

	public CouponContent(final Context context, final RelativeLayout layout) {
		super(context, layout);
		contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(padding, padding, padding, padding);
		layout.addView(contentView, params);

        // The context is cast to Activity here, so this tab can only be built from an Activity.
        CouponManager.getInstance().requestCoupons((Activity) context, new CouponManager.CouponCallback() {

            @Override
            public void onFinish(int code) {
                if(code == 0) {
                    coupons = CouponManager.getInstance().getCoupons();

                    gridView = (GridView) contentView.findViewById(ResourceUtil.getId(context, "grid"));

                    adapter = new CouponAdapter(context, ResourceUtil.getLayoutId(context, "ppa_floatwindow_tab_coupon_item"), coupons, false);
                    gridView.setAdapter(adapter);
                } else {
                    RelativeLayout empty = (RelativeLayout) contentView.findViewById(ResourceUtil.getId(context, "empty"));
                    empty.setVisibility(View.VISIBLE);

                }
            }
        });
	}
}

/*
 * Lets the user pick a coupon for an order of a given price, shown in a popup that slides up from
 * the bottom of the screen. The constructor loads the coupons for that price, marks as selectable
 * only those whose condition the price meets, and shows them in a grid. Tapping a selectable
 * coupon dismisses the popup and passes the coupon id to the listener, while other coupons only
 * show a toast. animateIn and hideAnimated supply the motion that BasePopView triggers.
 */
package com.milero.sdk.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.milero.sdk.bean.CouponInfo;
import com.milero.sdk.floatwindow.CouponAdapter;
import com.milero.sdk.ui.CouponManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ViewUtil;

import java.util.List;

/**
 * 选择优惠券的界面
 */
public class MoreCouponView extends BasePopView{

    public View contentView;
    /**
     * Extra vertical shift added to both the starting position and the hidden position; it stays 0
     * here.
     */
    public int offset = 0;

    public MoreCouponView(final Context context, float price, final OnCouponSelectListener listener) {
        super(context,"MoreCouponView");
        //加载不同布局界面
        contentView = inflateLayout("ppa_floatwindow_tab_more_coupon");
        // Every returned coupon gets its select flag reset here, so state left over from an
        // earlier popup on the same objects is overwritten.
        final List<CouponInfo> coupons = CouponManager.getInstance().splitByCondition(price);
        for (CouponInfo info : coupons) {
            // Example: for a price of 30, a coupon with condition 30 is selectable and one with
            // condition 50 is not.
            if(info.getCondition() <= price) {
                info.setSelect(true);
            } else {
                info.setSelect(false);
            }
        }
        GridView grid = (GridView) contentView.findViewById(ResourceUtil.getId(context, "grid"));
        CouponAdapter adapter = new CouponAdapter(context, ResourceUtil.getLayoutId(context, "ppa_floatwindow_tab_coupon_item"), coupons, true);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CouponInfo info = coupons.get(position);
                if(info.isSelect()) {
                    // With a null listener a selectable tap does nothing, and the popup stays
                    // open.
                    if(listener != null) {
                        dismiss();
                        listener.onCouponSelected(info.getId());
                    }
                } else {
                    Toast.makeText(context, ResourceUtil.getString(context, "ppa_toast_no_choose"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView close = (ImageView) contentView.findViewById(ResourceUtil.getId(context, "close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void hideAnimated(int delay) {
        // Clearing transitioning first lets onAnimationEnd remove the popup, unless a new show
        // sets it true again during the 300 ms fade.
        transitioning=false;
        ViewPropertyAnimator.animate(popView)
                .setStartDelay(delay)
                .alpha(0)
                .translationY(-popView.getHeight()+offset)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(!transitioning){
                            removeTaggedViews();
                        }
                    }
                })
                .start();
    }

    /**
     * 自定义动画效果
     */
    @Override
    public void animateIn() {
        ViewHelper.setAlpha(popView,0f);
        // Starts just below the bottom edge of the root view, so the popup slides up into view.
        ViewHelper.setTranslationY(popView,rootView.getHeight()+offset);
        ViewPropertyAnimator.animate(popView)
                .alpha(1)
                .translationY((rootView.getHeight()-popView.getHeight() - ViewUtil.dpToPx(10, popView)))
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {}
                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // entered is set only when the entrance animation finishes; it is not
                        // reset when the popup hides.
                        entered=true;
                    }
                    @Override
                    public void onAnimationCancel(Animator arg0) {}
                    @Override
                    public void onAnimationRepeat(Animator arg0) {}
                })
                .setDuration(300)
                .setStartDelay(0).start();
    }

    /**
     * 优惠券选中回调
     */
    public interface OnCouponSelectListener {
        /**
         * 选中回调
         * @param id 选中优惠券的id
         */
        void onCouponSelected(int id);
    }
}

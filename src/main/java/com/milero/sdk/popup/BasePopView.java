/*
 * Base class for popups that are added on top of the activity's decor view, where at most one view
 * per tag is kept. showNow drops any view with the same tag, adds the popup invisible and, after
 * showDelay, positions it, marks it ready and calls the subclass's animateIn. The flags coordinate
 * with dismiss, since a dismiss that arrives before ready sets dismissPending so the pending
 * entrance is skipped. Subclasses supply animateIn and hideAnimated, and hideAnimated clears
 * transitioning.
 */
package com.milero.sdk.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.view.popview.PopView;

/**
 * 底部弹出的布局类
 */
public abstract class BasePopView {
    /**
     * Must be an Activity, because the constructor casts it to reach the window's decor view.
     */
    public Context context;
    public PopView popView;
    public int topMargin = 0;
    public ViewGroup rootView;
    /**
     * showPending asks for the entrance animation; dismissPending cancels it when dismiss comes
     * before ready.
     */
    public boolean showPending = false;
    public boolean dismissPending = false;
    public boolean ready=false;
    public boolean entered;
    public boolean transitioning=false;
    public String tag="";
    public int showDelay = 0;

    public BasePopView(Context context,String tag) {
        this.context = context;
        popView=new PopView(context);
        // Popups are attached straight to the decor view, so they sit above the whole activity
        // layout.
        rootView=(ViewGroup)((Activity)context).getWindow().getDecorView();
        popView.setTag(tag);
        this.tag = tag;
    }

    /**
     * 加载不同的布局
     */
    @SuppressWarnings("ResourceType")
    public View inflateLayout(String layoutName) {
        View childView= LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,layoutName), null);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.addView(childView,params);
        return childView;
    }

    /**
     * 延时显示悬浮窗
     */
    public BasePopView showWithDelay(int showDelay) {
        showPending=true;
        this.showDelay = showDelay;
        showNow();
        return this;
    }

    /**
     * The posted runnable runs on a later turn of the main thread, after this call has returned,
     * and only then reads the popup height and decides whether to animate in.
     */
    public final void showNow() {
        removeTaggedViews();
        transitioning=true;
        rootView.addView(popView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHelper.setAlpha(popView,0);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewHelper.setTranslationY(popView,-popView.getHeight()+topMargin);
                ready=true;
                if(!dismissPending && showPending){
                    animateIn();
                }
            }
        }, showDelay);
    }

    /**
     * 移除在此显示的所有悬浮窗
     */
    public void removeTaggedViews() {
        // The loop starts one past the last child, where getChildAt returns null and the index is
        // skipped; counting down keeps the indices valid while views are removed.
        for(int i = rootView.getChildCount(); i >= 0; i--){
            if(rootView.getChildAt(i) == null){
                continue;
            }
            if(tag.equals(rootView.getChildAt(i).getTag())){
                rootView.removeViewAt(i);
            }
        }
        ready=false;
        dismissPending=false;
    }

    /**
     * 消失某个悬浮窗  抽象方法
     * @param delay 动画开始前的延时
     */
    public abstract void hideAnimated(int delay);

    /**
     * 隐藏悬浮窗
     */
    public void dismiss() {
        // Before ready, a dismiss only records the request; after ready, it hides the popup only
        // while it is marked as transitioning.
        if(!ready){
            dismissPending=true;
        }else{
            if(transitioning) {
                hideAnimated(0);
            }
        }
    }

    public BasePopView show() {
        return showWithDelay(0);
    }

    /**
     * 从底部弹出时的动画
     */
    public abstract void animateIn();
}

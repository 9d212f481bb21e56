/*
 * One tab of the float window, inflated from a layout and sized for the current orientation when
 * it is constructed. setSelect swaps the background and the title colour. setText and setIconName
 * fill in the content, and setHasMessage shows or hides the red dot.
 */
package com.milero.sdk.floatviewv2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.sdk.floatwindow.OrientationUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.ViewUtil;

/**
 * 悬浮窗的一个tab：图标、标题、选中状态和新消息红点
 */
public class FloatWindowTabView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final View dotView;

    public FloatWindowTabView(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "ppa_floatview_tab_item"), this, false);
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iconView = (ImageView) content.findViewById(ResourceUtil.getId(context, "ppa_tab_icon"));
        titleView = (TextView) content.findViewById(ResourceUtil.getId(context, "ppa_tab_title"));
        dotView = content.findViewById(ResourceUtil.getId(context, "ppa_tab_dot"));
        // 竖屏tab横排在底部平分宽度，横屏tab竖排在左侧
        if (context instanceof Activity && OrientationUtil.isPortrait(context)) {
            // Zero width with weight 1 gives every tab in a horizontal parent an equal share of
            // the width.
            setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        } else {
            // Full width and a fixed 72 dp height stack the tabs as equal rows in a vertical
            // parent.
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(72, this)));
        }
    }

    public void setSelect(boolean select) {
        setSelected(select);
        // A selected tab takes the window background colour so it blends with the content area;
        // unselected tabs are transparent.
        setBackgroundColor(select ? getResources().getColor(ResourceUtil.getColorId(getContext(), "ppa_window_bg")) : Color.TRANSPARENT);
        titleView.setTextColor(getResources().getColor(ResourceUtil.getColorId(getContext(),
                select ? "ppa_text_link" : "ppa_text_secondary")));
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setIconName(Context context, String iconName) {
        // The drawable is resolved by name through ResourceUtil, using the context passed in
        // rather than the view's own.
        iconView.setImageResource(ResourceUtil.getDrawableId(context, iconName));
    }

    public void setHasMessage(boolean hasMessage) {
        dotView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
    }
}

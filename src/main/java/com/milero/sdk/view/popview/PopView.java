/*
 * FrameLayout adding no behavior; it has no AttributeSet constructor, so it can only be created in
 * code.
 */
package com.milero.sdk.view.popview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 承载底部弹出布局的容器
 */
public class PopView extends FrameLayout {

    public PopView(Context context) {
        super(context);
    }
}

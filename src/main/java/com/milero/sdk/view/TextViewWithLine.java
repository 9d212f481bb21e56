/*
 * TextView that draws its text underlined by adding the underline flag to its paint's existing
 * flags at construction, keeping the other flags.
 */
package com.milero.sdk.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带下划线的文字，用作链接
 */
public class TextViewWithLine extends TextView {

    public TextViewWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}

/*
 * A Dialog base that keeps its creating context so subclasses can look up strings by resource name
 * through getStr. An unknown name resolves to id 0, which Context.getString rejects with
 * Resources.NotFoundException.
 */
package com.milero.sdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.milero.sdk.util.ResourceUtil;

/**
 * SDK弹框的基类
 */
public class SdkBaseDialog extends Dialog {
    protected Context mContext;

    public SdkBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public String getStr(String name) {
        return ResourceUtil.getString(mContext, name);
    }
}

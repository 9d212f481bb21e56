/*
 * Dialog that shows the announcement cached on SdkCore, with a title, a scrollable content area
 * and a close button. The constructor does not show it, so the caller must call show().
 */
package com.milero.sdk.announcement;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.milero.sdk.bean.AnnouncementInfo;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.ui.SdkBaseDialog;
import com.milero.sdk.util.ResourceUtil;

/**
 * 公告弹框：显示初始化时获取的公告(SdkCore.mAnnouncementInfo)
 */
public class AnnouncementDialog extends SdkBaseDialog {

    public AnnouncementDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ppa_waite_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ppa_announcement_dialog"), null);
        setContentView(v);
        TextView title = (TextView) v.findViewById(ResourceUtil.getId(context, "title"));
        TextView content = (TextView) v.findViewById(ResourceUtil.getId(context, "content"));
        // The movement method lets a plain TextView scroll long content without a ScrollView.
        content.setMovementMethod(new ScrollingMovementMethod());
        AnnouncementInfo info = SdkCore.get().mAnnouncementInfo;
        // With no cached announcement, the layout's default texts stay. A null title keeps the
        // default title, while content is set even when null.
        if (info != null) {
            if (info.getTitle() != null) {
                title.setText(info.getTitle());
            }
            content.setText(info.getContent());
        }
        v.findViewById(ResourceUtil.getId(context, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

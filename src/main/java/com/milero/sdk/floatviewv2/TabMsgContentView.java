/*
 * Builds the detail page of one message from the strings passed in. Its back button closes the
 * float window's content page.
 */
package com.milero.sdk.floatviewv2;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.floatwindow.FloatWindowManager;
import com.milero.sdk.util.ResourceUtil;

/**
 * 消息详情：标题、时间、正文（可能是HTML），返回关闭详情回到消息列表
 */
public class TabMsgContentView extends RelativeLayout {

    public TabMsgContentView(Context context, String title, String text, String time, String id, String type) {
        super(context);
        View content = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "ppa_tabmsg_content"), this, false);
        addView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((TextView) content.findViewById(ResourceUtil.getId(context, "ppa_tabmsg_title"))).setText(title);
        ((TextView) content.findViewById(ResourceUtil.getId(context, "ppa_tabmsg_time"))).setText(time);
        TextView textView = (TextView) content.findViewById(ResourceUtil.getId(context, "ppa_tabmsg_text"));
        // A null body is shown as empty text; anything else is parsed as HTML, so tags in plain
        // text are interpreted rather than displayed.
        textView.setText(text == null ? "" : Html.fromHtml(text));
        // Needed for links in the HTML body to respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        content.findViewById(ResourceUtil.getId(context, "ppa_tabmsg_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through FloatWindowManager, not through this view, so the float window
                // decides what is shown next.
                FloatWindowManager.dismissContent();
            }
        });
    }
}

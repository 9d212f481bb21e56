/*
 * Builds a message detail panel on top of the floating window's content layout. For content type
 * 0, the data is read as a MessageInfo and shown in a TabMsgContentView, with its creation time
 * formatted as yyyy-MM-dd HH:mm:ss. The view is added to the parent with the shared padding as
 * margins.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.milero.sdk.floatviewv2.TabMsgContentView;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.util.Utils;

/**
 *
 * 用于显示消息详情的View
 *
 */
public class MessageContent extends FloatContent {

	public MessageContent(Context context, RelativeLayout layout,
			int contentType, Object contentData) {
		super(context, layout);

		RelativeLayout messageView = null;

		switch (contentType) {
		case 0:
			MessageInfo push = (MessageInfo) contentData;
			String title = push.getTitle();
			String text = push.getMessage();
			String time = Utils.getDate(push.getCreateTime(),
					"yyyy-MM-dd HH:mm:ss");
			String id = push.getId();
			String type = "" + push.getMsgType();
			messageView = new TabMsgContentView(context, title, text, time, id,
					type);
			break;

		default:
			break;
		}

		// An empty click listener makes the panel clickable, so taps on it are consumed and do not
		// reach the views underneath.
		messageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		contentView = messageView;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(padding, padding, padding, padding);
		layout.addView(contentView, params);
	}
}

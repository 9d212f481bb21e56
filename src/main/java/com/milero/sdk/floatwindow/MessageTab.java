/*
 * Shows the current user's messages in the floating window's message tab, with an empty-state
 * layout when there are none. Both the constructor and refresh load messages in states 0 and 1 for
 * the user's guid and bind them through MessageAdapter, which marks state-0 rows as new. Tapping a
 * row opens the message, stores state 1 for it, updates the float-view tips, hides the row's new
 * mark and reports the open through SdkApi.sendNewHeartbeat.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.api.SdkApi;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.message.MessageManager;
import com.milero.sdk.param.MessageInfo;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.List;

public class MessageTab extends FloatContent {

	public String layoutName = "ppa_floatwindow_tab_msg";
	public ListView listView;
	public MessageAdapter adapter;
	public List<MessageInfo> messages;

	public MessageTab(final Context context, final RelativeLayout rl_content) {
		super(context, rl_content);
		contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(padding, padding, padding, padding);
		rl_content.addView(contentView, lp);

		// Fetches messages whose state is 0 or 1; the adapter treats state 0 as unread.
		messages = MessageManager.getInstance().getMessages(AccountManager.get().getUser().getGuid(), new int[]{0, 1});
		// With no messages the list view, adapter and click listener are left unset; refresh
		// creates them later if needed.
		if (messages.size() > 0) {
			listView = (ListView) contentView.findViewById(ResourceUtil.getId(context, "list"));
			adapter = new MessageAdapter(context, ResourceUtil.getLayoutId(context, "ppa_floatwindow_tab_msg_item"), messages);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MessageInfo message = messages.get(position);
					// Shows the chosen message in the content area through
					// FloatWindowManager.showContent.
					FloatWindowManager.showContent(context, rl_content, 0, message);
					MessageManager.getInstance().updateState(message.getId(), 1);
					SdkCore.get().showMyFloatViewTips();
					ImageView iv = (ImageView) view.findViewById(ResourceUtil
							.getId(context, "newmsgtab"));
					// Only the tapped row's mark is hidden here; the adapter's copy of the message
					// keeps its old state until refresh reloads the list.
					iv.setVisibility(View.INVISIBLE);
					SdkApi.sendNewHeartbeat(context, 1002, message.getId(),
							new String[]{message.getTitle(), message.getMessage()});
				}
			});
		} else {
			RelativeLayout emptyLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId(context, "empty"));
			emptyLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void refresh() {
		if (contentView != null) {
			// Covers a tab built with an empty list, where the constructor never looked up the
			// list view or attached a listener.
			if (listView == null) {
				listView = (ListView) contentView.findViewById(ResourceUtil.getId(this.context, "list"));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MessageTab.this.openMessage(parent, view, position, id);
					}
				});
			}
			messages = MessageManager.getInstance().getMessages(AccountManager.get().getUser().getGuid(), new int[]{0, 1});
			// Toggles the empty layout both ways, so a list that empties out shows it again.
			if (messages.size() > 0) {
				contentView.findViewById(ResourceUtil.getId(this.context, "empty")).setVisibility(View.GONE);
			} else {
				contentView.findViewById(ResourceUtil.getId(this.context, "empty")).setVisibility(View.VISIBLE);
			}
			// A new adapter is built around the freshly loaded list, which also keeps openMessage
			// indexing the same list the rows came from.
			adapter = new MessageAdapter(this.context,
					ResourceUtil.getLayoutId(this.context, "ppa_floatwindow_tab_msg_item"),
					messages);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does the same steps as the constructor's click handler, but passes the inherited layout
	 * field as the container for showContent.
	 */
	public final void openMessage(AdapterView<?> parent, View view, int position, long id) {
		MessageInfo message = messages.get(position);
		FloatWindowManager.showContent(this.context, layout, 0, message);
		MessageManager.getInstance().updateState(message.getId(), 1);
		SdkCore.get().showMyFloatViewTips();
		ImageView iv = (ImageView) view.findViewById(ResourceUtil.getId(this.context, "newmsgtab"));
		iv.setVisibility(View.INVISIBLE);
		SdkApi.sendNewHeartbeat(this.context, 1002, message.getId(), new String[]{message.getTitle(), message.getMessage()});
	}

	public static class MessageAdapter extends ArrayAdapter<MessageInfo> {
		public Context context;
		public int layoutResId;

		public MessageAdapter(Context context, int layoutResId, List<MessageInfo> data) {
			super(context, layoutResId, data);
			this.context = context;
			this.layoutResId = layoutResId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the first use of a row inflates it and caches its three views in
			// a holder stored as the tag, and later uses read the holder back instead of calling
			// findViewById again.
			MessageViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());

				// Inflating against the parent with attach set to false lets the layout params
				// from the row layout take effect without adding the row twice.
				convertView = inflater.inflate(layoutResId, parent, false);

				holder = new MessageViewHolder();
				holder.titleView = (TextView) convertView.findViewById(ResourceUtil
						.getId(context, "title"));
				holder.dateView = (TextView) convertView.findViewById(ResourceUtil
						.getId(context, "dt"));
				holder.newMarkView = (ImageView) convertView.findViewById(ResourceUtil
						.getId(context, "newmsgtab"));

				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}

			MessageInfo msg = getItem(position);

			holder.titleView.setText(msg.getTitle());

			// Formats the creation time as month-day and hour-minute for the date column.
			String dtStr = Utils.getDate(msg.getCreateTime(), "MM-dd HH:mm");
			holder.dateView.setText(dtStr);
			// Visibility is set in both branches so a recycled row never keeps the mark from a
			// previous message.
			if (msg.getState() == 0) {
				holder.newMarkView.setVisibility(View.VISIBLE);
			} else {
				holder.newMarkView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		public static class MessageViewHolder {
			public TextView titleView;
			public TextView dateView;
			public ImageView newMarkView;
		}
	}
}

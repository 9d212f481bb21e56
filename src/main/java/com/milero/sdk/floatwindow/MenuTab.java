/*
 * Builds the floating window's menu tab: a grid of account and support shortcuts whose entries
 * depend on the current user's phone binding and real-name status, SDK config flags and
 * announcement state. buildMenuItems collects parallel icon-name and label lists and writes them
 * into the shared MenuAdapter. The grid's click handler dispatches on the icon name returned by
 * the adapter, so entries can appear or vanish without shifting any handling. The constructor must
 * create the adapter before buildMenuItems fills it, and refresh repeats the build against the
 * current user state.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.account.BindPhoneView;
import com.milero.sdk.account.ModifyPasswordView;
import com.milero.sdk.account.OfficialAccountHelper;
import com.milero.sdk.account.RealNameAuthView;
import com.milero.sdk.account.UnbindPhoneView;
import com.milero.sdk.announcement.AnnouncementDialog;
import com.milero.sdk.config.SdkConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.floatviewv2.WorkOrderActivity;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;
import com.milero.sdk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuTab extends FloatContent {
	/**
	 * Layout resource name resolved through ResourceUtil when the tab's content view is inflated.
	 */
	public String layoutName = "ppa_floatwindow_tab_menu";
	/**
	 * Shared by the constructor, refresh and the click handler; buildMenuItems replaces its arrays
	 * in place rather than creating a new adapter.
	 */
	public MenuAdapter adapter;
	
	public MenuTab(final Context context, RelativeLayout rl_content) {
		super(context, rl_content);
		
		contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Insets the tab by the padding value inherited from FloatContent on all four sides.
		lp.setMargins(padding, padding, padding, padding);
		rl_content.addView(contentView, lp);
		// Starts with empty arrays so the adapter exists before buildMenuItems assigns its icons
		// and labels; reversing these two lines would dereference a null adapter.
		adapter = new MenuAdapter(context, new String[]{}, new String[]{});
		buildMenuItems(context);
		setupGrid(context, contentView);
	}
	
	public final String resolveString(String res) {
		return ResourceUtil.getString(context, res);
	}
	
	@Override
	public void refresh() {
		// Skipped when no content view exists, which leaves the old menu in place.
		if (contentView != null) {
			GridView gridView = (GridView) contentView.findViewById(ResourceUtil.getId(this.context, "grid"));
			// Rebuilds the entries from current user state, e.g. after the phone is bound the bind
			// entry becomes an unbind entry.
			buildMenuItems(context);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Every branch adds one icon and one label together, so the two arrays always have equal
	 * length and index i of each describes the same cell. Example: activity disabled, phone bound,
	 * is_idauth 1, no visible announcement and no customer entry gives six cells: pwd, unbind,
	 * switch, problem, gzh, private.
	 */
	public final void buildMenuItems(Context context) {
		
		List<String> icons = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		
		if (SdkConfig.activityEnabled) {
			icons.add("ppa_floatview_icon_activity");
			labels.add(ResourceUtil.getString(context, "ppa_floatview_tab_menu_activity_red"));
		}
		
		icons.add("ppa_floatview_icon_pwd");// 修改密码图标
		labels.add(resolveString("ppa_floatview_tab_menu_pwd"));
		// 区分绑定手机号和解绑手机号
		if (AccountManager.get().getUser().getIs_bindphone() == 1) {
			icons.add("ppa_floatview_icon_unbind"); // 解绑手机号
			labels.add(resolveString("ppa_floatview_tab_menu_unbind_phone"));
		} else {
			icons.add("ppa_floatview_icon_bind"); //绑定手机号
			labels.add(resolveString("ppa_floatview_tab_menu_bind_phone"));
		}
		// is_idauth 为 0 或 2 时显示实名认证入口
		if (AccountManager.get().getUser().getIs_idauth() == 0 || AccountManager.get().getUser().getIs_idauth() == 2) {
			icons.add("ppa_floatview_icon_realname");
			labels.add(resolveString("ppa_floatview_tab_menu_auth"));
			
		}
		// The outer null check keeps isShow from being called when no announcement info is loaded.
		if (SdkCore.get().mAnnouncementInfo != null) {
			if (SdkCore.get().mAnnouncementInfo.isShow()) {
				icons.add("ppa_floatview_icon_announcement");
				labels.add(resolveString("ppa_floatview_tab_menu_notice"));
			}
		}
		//切换账号 
		icons.add("ppa_floatview_icon_switch");
		labels.add(resolveString("ppa_floatview_tab_menu_sw_account"));
		
		//客服
		if (Utils.isShowFloatViewCustomer()) {
			icons.add("ppa_floatview_icon_customer");
			labels.add(resolveString("ppa_floatview_tab_menu_customer"));
		}
		icons.add("ppa_floatview_icon_problem");
		labels.add(resolveString("ppa_floatview_tab_menu_problem"));
		icons.add("ppa_floatview_icon_gzh");
		labels.add(resolveString("ppa_floatview_tab_menu_gzh"));
		
			
		icons.add("ppa_floatview_icon_private");
		labels.add(resolveString("ppa_floatview_tab_menu_private"));
			
		String[] iconarr = new String[icons.size()];
		icons.toArray(iconarr);
		String[] labelarr = new String[labels.size()];
		labels.toArray(labelarr);
		
		// Assigning both arrays replaces the adapter's data; callers must still set or notify the
		// adapter for the grid to redraw.
		adapter.icons = iconarr;
		adapter.labels = labelarr;
	}
	
	public final void setupGrid(final Context context, View parent) {
		
		GridView gridView = (GridView) parent.findViewById(ResourceUtil.getId(context, "grid"));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The icon resource name doubles as the action key, so each branch below compares
				// against the same strings added in buildMenuItems.
				String icon = adapter.getItem(position);
				if ("ppa_floatview_icon_activity".equals(icon)) {
					
				}
				else if ("ppa_floatview_icon_person".equals(icon)) {
					
				}
				else if ("ppa_floatview_icon_pwd".equals(icon)) {
					// 1-已绑定，0-未绑定
					if (AccountManager.get().getUser().getIs_bindphone() != 1){
						CommonDialog cd = new CommonDialog(context,
								ResourceUtil.getString(context, "ppa_floatview_bindphone_dialog_title"),
								ResourceUtil.getString(context, "ppa_floatview_bindphone_dialog_content"),
								false);
						cd.setLeftButtonText(ResourceUtil.getString(context, "ppa_floatview_bindphone_dialog_btn1"));
						cd.setRightButtonText(ResourceUtil.getString(context, "ppa_floatview_bindphone_dialog_btn2"));
						cd.setOnLeftCliListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						cd.setOnRightCliListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								new BindPhoneView(context);
							}
						});
						cd.show();
					} else {
						new ModifyPasswordView(context);
					}
				}
				else if ("ppa_floatview_icon_unbind".equals(icon)) { 
					new UnbindPhoneView(context);
					
				}
				else if ("ppa_floatview_icon_bind".equals(icon)) { //绑定手机号
					new BindPhoneView(context);
					
				}
				else if ("ppa_floatview_icon_realname".equals(icon)) {
					new RealNameAuthView(context);
					
				}
				else if ("ppa_floatview_icon_announcement".equals(icon)) {
					AnnouncementDialog announcementDialog = new AnnouncementDialog(context);
					announcementDialog.show();
				}
				else if ("ppa_floatview_icon_customer".equals(icon)){
					//客服中心
                    String qqNumber = Utils.getQQCustomerNum();
                    if (TextUtils.isEmpty(qqNumber)) {
                        SdkCore.get().showToast(ResourceUtil.getString(context, "ppa_floatview_no_qq_num"));
                    } else {
                        if (qqNumber.startsWith("http")) {
                            Intent customer = new Intent(Intent.ACTION_VIEW, Uri.parse(qqNumber));
                            context.startActivity(customer);

                        } else {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                            Intent customerservice = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(customerservice);
                        }
                    }
				}
				else if ("ppa_floatview_icon_gzh".equals(icon)) {
					//公众号
					OfficialAccountHelper.show(context);
				}
				else if ("ppa_floatview_icon_switch".equals(icon)) {
					
					
					// Only the right button gets a listener here; confirming it closes the
					// floating popup before logging out.
					CommonDialog cd = new CommonDialog(context,
							resolveString("ppa_floatview_sw_dialog_title"),
							resolveString("ppa_floatview_sw_dialog_content"),
							false);
					cd.setLeftButtonText(resolveString("ppa_floatview_sw_dialog_btn1"));
					cd.setRightButtonText(resolveString("ppa_floatview_sw_dialog_btn2"));
					cd.setOnRightCliListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FloatWindowManager.dismissPopup();
							SdkCore.get().logout();
						}
					});
					cd.show();
				}
				else if ("ppa_floatview_icon_problem".equals(icon)) {
					// Opens the work-order screen using the tab's context.
					Intent intent = new Intent(context, WorkOrderActivity.class);
					context.startActivity(intent);
				}
				else if ("ppa_floatview_icon_private".equals(icon)) {
				    Utils.openPrivatActivity(context);
				}
			}
		});
	}
	
	/**
	 * Presents the two parallel arrays as grid cells; the item for a position is the icon name,
	 * not the label.
	 */
	public static class MenuAdapter extends BaseAdapter {
		public String[] icons;
		public String[] labels;
		public LayoutInflater inflater;
		public Context context;

		public MenuAdapter(Context context, String[] icons, String[] labels) {
			this.icons = icons;
			this.labels = labels;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// The cell count comes from icons alone, which relies on buildMenuItems keeping labels
			// the same length.
			return icons.length;
		}

		@Override
		public String getItem(int position) {
			return icons[position];
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever entries are added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			convertView = inflater.inflate(ResourceUtil.getLayoutId(this.context, "ppa_grid_item"), null);
			ImageView icon = (ImageView) convertView.findViewById(ResourceUtil.getId(this.context, "activity_image"));
			TextView label = (TextView) convertView.findViewById(ResourceUtil.getId(this.context, "activity_text"));
			// The icon name is resolved to a drawable id at bind time, so each name added in
			// buildMenuItems needs a matching drawable resource.
			icon.setImageResource(ResourceUtil.getDrawableId(this.context, icons[position]));
			label.setText(labels[position]);
			return convertView;
		}
	}
}

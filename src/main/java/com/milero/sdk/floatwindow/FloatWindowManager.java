/*
 * Builds and drives the floating account window as a PopupWindow, keeping all of its state in
 * static fields shared by every caller. showFloatWindow is the entry point: on first use it
 * creates the popup through createPopup, which sizes it by orientation, fills the account header
 * and calls initTabs. Later calls reshow the same popup and refresh its header and tabs. Tab
 * clicks go through selectTab to switchTab, which creates each tab's panel lazily with
 * createContent and shows only the chosen one. A message detail panel is tracked separately in
 * currentContent and is replaced or removed by showContent and dismissContent.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milero.sdk.config.SdkConfig;
import com.milero.sdk.floatviewv2.FloatWindowTabView;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.message.MessageManager;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SystemUtils;
import com.milero.sdk.util.ViewUtil;

import java.util.Random;

public class FloatWindowManager {

	/**
	 * Set true when the popup is shown, and set back to false by its dismiss listener.
	 */
	public static boolean isShowing = false;

	/**
	 * Index of the tab currently shown; createPopup resets it to 0 to match initTabs selecting the
	 * first tab.
	 */
	public static int selectedTab;
	/**
	 * Null until initTabs runs; showTabContent, switchTab and refreshTabs all need it filled, and
	 * setTabHasMessage ignores calls before then.
	 */
	public static TabHolder[] tabs;

	/**
	 * The single message detail panel, if there is one; switching tabs removes it.
	 */
	public static FloatContent currentContent;

	public static PopupWindow popupWindow;

	/**
	 * Slides along x by fractions of the view's own width, from 'from' to 'to', over 300 ms with
	 * no vertical move. dismissPopup passes 0 to -1 to slide the window out by its full width.
	 */
	public static Animation createSlideAnimation(float from, float to) {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				from, Animation.RELATIVE_TO_SELF, to,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		slide.setDuration(300);
		slide.setInterpolator(new DecelerateInterpolator());
		return slide;
	}

	public static PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public static class TabHolder {
		public String title;
		public String iconName;
		public boolean selected;
		public FloatWindowTabView tabView;
		public FloatContent content;
	}

	/**
	 * The content type matches the tab index: 0 gives the menu panel, 1 the message panel, 2 the
	 * coupon panel, and any other value returns null.
	 */
	public static FloatContent createContent(int contentType, Context context,
			RelativeLayout rootLayout) {
		FloatContent result = null;
		switch (contentType) {
		case 0:
			result = new MenuTab(context, rootLayout);
			break;
		case 1:
			result = new MessageTab(context, rootLayout);
			break;
		case 2:
			result = new CouponContent(context, rootLayout);
			break;
		default:
			break;
		}
		return result;
	}

	public static FloatWindowTabView createTabView(Context context,
			boolean isSelect, String text, String iconName, boolean hasMessage) {
		FloatWindowTabView result = new FloatWindowTabView(context);
		result.setSelect(isSelect);
		result.setText(text);
		result.setIconName(context, iconName);
		result.setHasMessage(hasMessage);
		return result;
	}

	/**
	 * Uses INVISIBLE rather than GONE for the other tabs, so their panels keep their place in the
	 * layout while hidden; tabs without a panel yet are skipped.
	 */
	public static void showTabContent(int tab) {
		for (int i = 0; i < tabs.length; i++) {
			if (i == tab) {
				if (tabs[i].content != null) {
					tabs[i].content.setContentVisibility(View.VISIBLE);
				}
			} else {
				if (tabs[i].content != null) {
					tabs[i].content.setContentVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 设置tab的消息标记并刷新tab内容
	 */
	public static void setTabHasMessage(int tab, boolean hasMessage) {
		// Ignored before the popup has built its tabs, and for indices past the end; there is no
		// lower-bound check.
		if (tabs == null || tab > tabs.length - 1) {
			return;
		}

		if (tabs[tab].tabView != null) {
			tabs[tab].tabView.setHasMessage(hasMessage);
		}
		refreshTabs();
	}

	/**
	 * The context must be an Activity. In landscape the popup is 526dp wide, takes the full screen
	 * height and is anchored at the start edge. In portrait it takes the full screen width, is
	 * 548dp (450 + 98) tall, is anchored at the bottom and uses a different animation style.
	 */
	public static void createPopup(final Context context) {
		final Activity activity = (Activity) context;
		int screenWidth = SystemUtils.getScreenWidth(activity);
		int screenHeight = SystemUtils.getScreenHeight(activity);

		View view = LayoutInflater.from(context).inflate(
				ResourceUtil
						.getLayoutId(context, "ppa_floatwindow_select"), null);

		String style = "ppaPopupAnimation";
		if (!OrientationUtil.isPortrait(context)) {
			screenWidth = ViewUtil.dpToPx(526, view);
		} else {
			screenHeight = ViewUtil.dpToPx(450 + 98, view);
			style = "ppaPopupAnimation2";
		}

		LogUtil.e("floatwindowview height: " + screenHeight);
		
		popupWindow = new PopupWindow(view, screenWidth, screenHeight);
		final View contentView = popupWindow.getContentView();

		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				isShowing = false;
			}
		});

		popupWindow.setAnimationStyle(ResourceUtil.getStyleId(context, style));

		// The popup is shown before its header and tabs are filled; the views are looked up from
		// its content view, which already exists.
		showPopup(activity, activity.getWindow().getDecorView(), popupWindow);

		// set strategy background
		View strategyLayout = contentView.findViewById(ResourceUtil.getId(
				context, "strategy_layout"));
		strategyLayout.setBackgroundResource(ResourceUtil.getDrawableId(
				context, SdkConfig.strategyBackground));

		TextView authView = (TextView) contentView.findViewById(ResourceUtil
				.getId(context, "auth"));
		if (AccountManager.get().getUser().getIs_idauth() == 1) {
			authView.setVisibility(View.INVISIBLE);
		} else {
			authView.setVisibility(View.VISIBLE);
		}

		TextView accountText = (TextView) contentView.findViewById(ResourceUtil
				.getId(context, "account"));
		String account = AccountManager.get().getUser().getUser_name();
		accountText.setText(account);

		Random random = new Random();
		// nextInt(19) + 1 gives 1 to 19, which picks one of the ppa_head_ drawables at random each
		// time the popup is created; a missing drawable is only logged.
		int head = random.nextInt(19) + 1;

		LogUtil.e("------" + head);

		int resId = ResourceUtil.getDrawableId(context, "ppa_head_" + head);

		try {
			accountText.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(resId), null, null, null);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// Reset before initTabs so that it agrees with the first tab being marked selected;
		// switchTab skips any call for the index that is already selected.
		selectedTab = 0;

		initTabs(context, contentView);

		isShowing = true;
	}

	/**
	 * Chooses the tab layout by orientation and adds it to the content frame. One TabHolder is
	 * made per title, so tabs has as many entries as tabTitles. Each tab view carries its index as
	 * its tag, which the click handler reads back. Only the message tab (index 1) can start with a
	 * message mark, taken from MessageManager for the current user's guid. Only the first tab's
	 * panel is created here; the others are created on first selection.
	 */
	public static void initTabs(final Context context, View contentView) {
		String resName = OrientationUtil.isPortrait(context) ? "ppa_floatwindow_tab_vertical"
				: "ppa_floatwindow_tab";

		// 内容主框，tab以及它的内容都挂在这个layout上
		RelativeLayout contentLayout = (RelativeLayout) contentView
				.findViewById(ResourceUtil
						.getId(context, "content"));
		View tabContent = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, resName), null);
		contentLayout.addView(tabContent, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		final RelativeLayout finalContentLayout = (RelativeLayout) tabContent.findViewById(ResourceUtil.getId(context, "content_layout"));
		String[] tabTitles = new String[]{ResourceUtil.getString(context, "ppa_floatview_tab1_title"), ResourceUtil.getString(context, "ppa_floatview_tab2_title")};
		
		String[] tabIcons = new String[] { "ppa_floatview_icon_menu",
				"ppa_floatview_icon_msg",
				"ppa_floatview_icon_coupon", "ppa_floatview_icon_activity"
				};
		LinearLayout tabGroup = (LinearLayout) tabContent
				.findViewById(ResourceUtil.getId(context, "group_tab"));

		tabs = new TabHolder[tabTitles.length];
		for (int i = 0; i < tabTitles.length; i++) {
			TabHolder item = new TabHolder();
			item.title = tabTitles[i];
			item.iconName = tabIcons[i];
			if (i == 1) {
				boolean hasMessage = MessageManager.getInstance().hasNewMessage(
						AccountManager.get().getUser().getGuid());
				item.tabView = createTabView(context, false, item.title,
						item.iconName, hasMessage);
			} else {
				item.tabView = createTabView(context, false, item.title,
						item.iconName, false);
			}
			tabGroup.addView(item.tabView);

			item.tabView.setTag(i);
			item.tabView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					selectTab(context, finalContentLayout, tag);
				}
			});

			tabs[i] = item;
		}

		// 默认选中menutab
		tabs[0].selected = true;
		tabs[0].tabView.setSelect(true);

		tabs[0].content = createContent(0, context, finalContentLayout);
	}

	public static void showPopup(Context context, View root,
			PopupWindow popupWindow) {

		if (OrientationUtil.isPortrait(context)) {
			popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow.showAtLocation(root, Gravity.START, 0, 0);
		}
	}

	public static void selectTab(final Context context,
			final RelativeLayout rootLayout, int tab) {
		switchTab(context, rootLayout, tab);
	}

	/**
	 * 显示消息详情页
	 * 
	 * @param rootLayout
	 * @param contentType
	 * @param contentData
	 */
	public static void showContent(final Context context,
			final RelativeLayout rootLayout, int contentType, Object contentData) {
		// Removing the old detail panel first keeps at most one attached.
		dismissContent();

		currentContent = new MessageContent(context, rootLayout, contentType,
				contentData);
	}

	public static void showFloatWindow(final Context context,
			boolean showAnim) {
		// A null user stops here, because the header needs the user's name and ID-auth flag.
		if (AccountManager.get().getUser() == null) {
			LogUtil.e("show floatwindow error: user is null");
			return;
		}

		// Reusing the existing popup keeps its tabs and panels; only the account name, auth mark
		// and tab contents are refreshed.
		if (popupWindow != null) {
			final Activity activity = (Activity) context;
			showPopup(activity, activity.getWindow().getDecorView(),
					popupWindow);
			isShowing = true;
			refreshTabs();

			View contentView = popupWindow.getContentView();
			TextView accountText = (TextView) contentView
					.findViewById(ResourceUtil.getId(context, "account"));
			String account = AccountManager.get().getUser().getUser_name();
			accountText.setText(account);

			TextView authView = (TextView) contentView
					.findViewById(ResourceUtil.getId(context, "auth"));
			if (AccountManager.get().getUser().getIs_idauth() == 1) {
				authView.setVisibility(View.INVISIBLE);
			} else {
				authView.setVisibility(View.VISIBLE);
			}
		} else {
			createPopup(context);
		}
	}

	public static void dismissPopup() {
		if (popupWindow != null) {
			Animation slide = createSlideAnimation(0, -1);
			popupWindow.getContentView().startAnimation(slide);
			// Dismissal waits for the slide to finish; the dismiss listener then clears isShowing.
			slide.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					getPopupWindow().dismiss();
				}
			});

		}
	}

	/**
	 * Does nothing when the tab is already selected. Otherwise it removes any message detail
	 * panel, hides the other tabs' panels, creates this tab's panel on its first visit and shows
	 * it. It then moves the selected mark on both the tab views and the holders. tabs must already
	 * be filled, and tab must be a valid index.
	 */
	public static void switchTab(Context context,
			RelativeLayout rootLayout, int tab) {
		if (selectedTab != tab) {
			selectedTab = tab;
			if (currentContent != null) {
				currentContent.removeContent();
			}

			showTabContent(tab);

			if (tabs[tab].content == null) {
				tabs[tab].content = createContent(tab, context, rootLayout);
			}

			tabs[tab].content.setContentVisibility(View.VISIBLE);

			for (int i = 0; i < tabs.length; i++) {
				tabs[i].tabView.setSelect(i == tab);
				tabs[i].selected = (i == tab);
			}
		}
	}

	/**
	 * Refreshes only the first two tabs' panels, so tabs needs at least two entries.
	 */
	public static void refreshTabs() {
		if (tabs[0].content != null) {
			tabs[0].content.refresh();
		}
		if (tabs[1].content != null) {
			tabs[1].content.refresh();
		}
	}

	/**
	 * 取消显示消息详情页
	 */
	public static void dismissContent() {
		if (currentContent != null) {
			currentContent.removeContent();
			currentContent = null;
		}
	}
}

/*
 * Small helpers for the floating window: a new-message check for the current account and an
 * orientation test.
 */
package com.milero.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.message.MessageManager;
import com.milero.sdk.util.SystemUtils;

public class OrientationUtil {

	public static boolean hasNewMessage() {
		return MessageManager.getInstance().hasNewMessage(AccountManager.get().getGuid());
	}

	/**
	 * Portrait means the width is strictly less than the height, so a square screen counts as
	 * landscape; the context must be an Activity.
	 */
	public static boolean isPortrait(Context context) {
		Activity activity = (Activity) context;
		return SystemUtils.getScreenWidth(activity) < SystemUtils
				.getScreenHeight(activity);
	}
}

/*
 * Base for panels shown inside the floating window: it keeps the parent layout, the panel's root
 * view, and a 10dp padding that subclasses use as margins.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.milero.sdk.util.ViewUtil;

public class FloatContent {
	public Context context;
	public RelativeLayout layout;
	public View contentView;

	public int padding = 0;

	public FloatContent(Context context, RelativeLayout layout) {
		this.context = context;
		this.layout = layout;
		padding = ViewUtil.dpToPx(10, layout);
	}

	/**
	 * Does nothing here; subclasses override it so that refreshTabs can update their data.
	 */
	public void refresh() {

	}

	public void setContentVisibility(int visibility) {
		if (contentView != null) {
			contentView.setVisibility(visibility);
		}
	}

	public void removeContent() {
		if (layout != null && contentView != null) {
			layout.removeView(contentView);
		}
		// Nulled even when nothing was attached, so later setContentVisibility calls do nothing
		// and calling this again is harmless.
		contentView = null;
	}
}

/*
 * Binds CouponInfo items to row views for a list or grid, and reuses inflated rows through a
 * ViewHolder kept in each view's tag. Each row's background image and text color come from a level
 * chosen by the coupon's condition amount. Its text comes from a format resource filled with the
 * condition and price, and its time line from the end timestamp compared with the current clock.
 * The optional select column shows on/off text and color from each item's select flag, or is
 * hidden when showSelect is false. Resources are looked up by name through ResourceUtil.
 */
package com.milero.sdk.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milero.sdk.bean.CouponInfo;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.Utils;

import java.util.List;
import java.util.Locale;

/**
 * 优惠券适配器
 *
 */
public class CouponAdapter extends ArrayAdapter<CouponInfo> {

	public Context context;
	public int layoutId;

	/**
	 * Fixed for each adapter; when false, every row's select view is set to GONE.
	 */
	public boolean showSelect;

	/**
	 * Indexed by getConditionLevel, so both arrays need three entries, one for each level from 0
	 * to 2.
	 */
	public static final String[] bgNames = new String[] { "ppa_coupon_b1",
			"ppa_coupon_b2", "ppa_coupon_b3" };
	public static final String[] colorNames = new String[] {
			"ppa_color_coupon_0", "ppa_color_coupon_1", "ppa_color_coupon_2" };

	public CouponAdapter(Context context, int layoutId,
			List<CouponInfo> objects, boolean showSelect) {
		super(context, layoutId, objects);
		this.context = context;
		this.layoutId = layoutId;
		this.showSelect = showSelect;
	}

	public static class ViewHolder {
		public ImageView bgView;
		public TextView textView;
		public TextView timeView;
		public TextView selectView;
	}

	/**
	 * Buckets a condition amount: below 100 (including zero and negatives) gives 0, 100 to 999
	 * gives 1, and 1000 or more gives 2. For example, 500 maps to 1, which picks ppa_coupon_b2 and
	 * ppa_color_coupon_1.
	 */
	public static int getConditionLevel(int condition) {
		int result = 0;
		if (100 <= condition && condition < 1000) {
			result = 1;
		} else if (1000 <= condition) {
			result = 2;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// A fresh row is inflated and its child views are looked up once; a recycled row gets them
		// back from its tag, so that tag must hold a ViewHolder.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.bgView = (ImageView) view.findViewById(ResourceUtil
					.getId(context, "bg"));
			viewHolder.textView = (TextView) view.findViewById(ResourceUtil
					.getId(context, "text"));
			viewHolder.timeView = (TextView) view.findViewById(ResourceUtil
					.getId(context, "time"));
			viewHolder.selectView = (TextView) view.findViewById(ResourceUtil
					.getId(context, "select"));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		CouponInfo item = getItem(position);
		int level = getConditionLevel(item.getCondition());

		viewHolder.bgView.setImageResource(ResourceUtil.getDrawableId(context,
				bgNames[level]));
		viewHolder.textView.setTextColor(context.getResources().getColor(
				ResourceUtil.getColorId(context, colorNames[level])));

		String text = context.getResources().getString(
				ResourceUtil.getStringId(context, "ppa_pay_man_jian"));

		// The format resource must take two arguments in this order: the condition, then the
		// price.
		text = String.format(Locale.getDefault(), text,
				item.getCondition(), item.getPrice());
		viewHolder.textView.setText(text);
		if (showSelect) {
			if (item.isSelect()) {
				String yes = context.getString(ResourceUtil
						.getStringId(context,
								"ppa_coupon_select_text_on"));
				viewHolder.selectView.setText(yes);
				viewHolder.selectView
						.setTextColor(context
								.getResources()
								.getColor(
										ResourceUtil
												.getColorId(
														context,
														"ppa_color_coupon_select")));
			} else {
				viewHolder.selectView.setText(ResourceUtil.getString(context, "ppa_coupon_select_text_off"));
				viewHolder.selectView
						.setTextColor(context
								.getResources()
								.getColor(
										ResourceUtil
												.getColorId(
														context,
														"ppa_color_coupon_unselect")));
			}
		} else {
			viewHolder.selectView.setVisibility(View.GONE);
		}

		String noTimeLimit = context.getString(ResourceUtil.getStringId(context, "ppa_coupon_time_str_no_limit"));
		String day = context.getString(ResourceUtil.getStringId(context, "ppa_coupon_time_str_day"));
		String endTime = item.getEndTime();
		
		// The end time is a string of seconds since the epoch; it must parse as an int, or
		// parseInt throws NumberFormatException.
		long end = Integer.parseInt(endTime);
		long currentTime = System.currentTimeMillis() / 1000;
		long total = end - currentTime;
		// More than 100 whole days left shows the no-limit text. The day count uses integer
		// division, so 9,000,000 seconds left is 104 days and shows no-limit, while 8,640,000 is
		// exactly 100 and goes to convertTime. A past end time gives a negative value and also
		// goes to convertTime.
		if(total>0&&total / 3600 / 24 > 100){
			endTime = context.getResources().getString(ResourceUtil.getStringId(context,"ppa_coupon_time_str_no_limit"));
		}else{
			endTime = Utils.convertTime((int) (end - System.currentTimeMillis() / 1000));
		}
		viewHolder.timeView.setText(endTime);
		
		// The warning color applies only when the shown text has neither the day word nor the
		// no-limit text; other rows get the normal color back, as a recycled row may hold the
		// warning color.
		if (!endTime.contains(day) && !noTimeLimit.equals(endTime)) {
			viewHolder.timeView.setTextColor(context.getResources().getColor(
					ResourceUtil.getColorId(context,
							"ppa_coupon_text_warning_time")));
		} else {
			viewHolder.timeView.setText(endTime);
			viewHolder.timeView.setTextColor(context.getResources().getColor(
					ResourceUtil.getColorId(context, "ppa_coupon_time")));
		}
		
		return view;
	}
}

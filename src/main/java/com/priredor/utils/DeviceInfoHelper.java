/*
 * Static helpers that read screen facts: the status bar height, whether the screen counts as large
 * or extra large, and conversions between pixels and dp using the vertical physical dpi.
 */
package com.priredor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

public class DeviceInfoHelper {

	public static int getStatusBarHeight(Context context) {
		Rect rectangle = new Rect();
		// The cast throws ClassCastException unless the context is an Activity.
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The visible frame starts just below the status bar, so its top offset is the bar height
		// in pixels.
		return rectangle.top;
	}

	public static boolean onTablet(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static int heightPxToDp(Context context, int px) {
		// Uses physical ydpi over 160: ydpi 320 gives factor 2, so 100 px becomes 50 dp.
		return Math.round(px/(context.getResources().getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public static int heightDpToPx(Context context, int dp) {
		return Math.round(dp*(context.getResources().getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}

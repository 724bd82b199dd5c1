/*
 * Stores one boolean in the private "trees_data" preferences. It reads false until writeTutoViewed
 * sets it true, and nothing here sets it back.
 */
package com.priredor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the flag that shows the tutorial on the first launch only.
 */
public class TreesDataUtil {

	private static final String PREFERENCES = "trees_data";
	private static final String TUTO_VIEWED = "tuto_viewed";

	public static boolean readTutoViewed(Context context) {
		return getPreferences(context).getBoolean(TUTO_VIEWED, false);
	}

	public static void writeTutoViewed(Context context) {
		// apply updates memory at once and writes to disk in the background.
		getPreferences(context).edit().putBoolean(TUTO_VIEWED, true).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

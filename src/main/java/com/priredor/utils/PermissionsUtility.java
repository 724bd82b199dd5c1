/*
 * Static helpers: a connectivity check and two permission paths. One asks in a single request for
 * whichever of fine location, coarse location and camera are missing. The other checks fine
 * location and, if it is missing, asks for both location permissions with the caller's request
 * code. Answers arrive in the activity's permission result callback.
 */
package com.priredor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtility {

	/**
	 * Request code that the bulk request's answer carries back to the activity.
	 */
	private static final int REQUEST_ALL_PERMISSIONS = 124;
	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, the answer is false rather than an error.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Asks at once for every permission the app uses that is not granted yet.
	 */
	public static void checkAndRequestPermissions(Activity activity) {
		List<String> missing = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When everything is granted, no request is made and no dialog appears.
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_ALL_PERMISSIONS);
		}
	}

	/**
	 * True when the location permission is granted; otherwise asks for it with the given request
	 * code and returns false.
	 */
	public static boolean checkPermission(Activity activity, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// Only fine location is checked, but coarse is asked for alongside it in the same request.
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
		return false;
	}
}

package com.obtetix.adsdk.publisher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.util.HashMap;
import java.util.Map;

public class Utils {

	public static final String apiVersion = "1.0.0";

	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public static boolean checkSelfPermission(String permission, Context context) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean NVL(String value) {
		return value == null || value.trim().equals("");
	}

	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
	}

	@SuppressWarnings("deprecation")
	public static String getConntectType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static Map<String, Object> getParams(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("limitTracking", Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0);
		params.put("packageName", context.getPackageName());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			params.put("versionCode", info.getLongVersionCode());
			params.put("versionName", info.versionName);
		} catch (PackageManager.NameNotFoundException exception) {
		}
		return params;
	}
}

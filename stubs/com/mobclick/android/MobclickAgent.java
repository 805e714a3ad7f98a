package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here. Each call is only logged.
 */
public class MobclickAgent {
	public static void onError(Context ctx) {
		Log.i("MobclickAgent", "onError " + ctx);
	}

	public static void onResume(Context ctx) {
		Log.i("MobclickAgent", "onResume " + ctx);
	}

	public static void onPause(Context ctx) {
		Log.i("MobclickAgent", "onPause " + ctx);
	}
}

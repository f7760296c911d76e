// Stand-in for UMeng analytics' MobclickAgent (not on Maven Central). Analytics is a
// service that is not rebuilt here: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}

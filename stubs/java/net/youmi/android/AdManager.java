// Stand-in for Youmi's AdManager (not on Maven Central). The ad/offer service is not
// rebuilt: init does nothing.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static final AdManager instance = new AdManager();

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}

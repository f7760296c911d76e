// Stand-in for Youmi's OffersManager (not on Maven Central). The offer wall service is not
// rebuilt: showing the wall shows nothing.
package net.youmi.android.offers;

import android.content.Context;

public class OffersManager {

	private static final OffersManager instance = new OffersManager();

	public static OffersManager getInstance(Context context) {
		return instance;
	}

	public void onAppLaunch() {
	}

	public void showOffersWall() {
	}

	public void onAppExit() {
	}
}

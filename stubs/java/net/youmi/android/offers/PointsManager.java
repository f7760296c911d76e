// Stand-in for Youmi's PointsManager (not on Maven Central). The offer wall service is not
// rebuilt: the balance is 0 unless a test gives points through setPointsForTest.
package net.youmi.android.offers;

import android.content.Context;

public class PointsManager {

	private static final PointsManager instance = new PointsManager();
	private static int points = 0;

	/** Test hook only: sets the balance queryPoints answers. Nothing in the app calls it. */
	public static synchronized void setPointsForTest(int value) {
		points = value;
	}

	public static PointsManager getInstance(Context context) {
		return instance;
	}

	public synchronized int queryPoints() {
		return points;
	}

	public synchronized boolean spendPoints(int amount) {
		if (amount < 0 || amount > points) {
			return false;
		}
		points -= amount;
		return true;
	}
}

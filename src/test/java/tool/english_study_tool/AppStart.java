/*
 * Launches the app, opens the screen the splash screen starts and, if that is the tab screen, also
 * its current tab. For each one it prints the visible texts and saves a PNG of the window under
 * target/.
 */
package tool.english_study_tool;

import android.app.Activity;
import android.app.TabActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): launches the app as the launcher does,
 * opens the screen it goes to (and on the tab screen its current tab), prints the texts a user
 * sees and saves screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppRun {

	@Test
	public void start() throws Exception {
		// On first use the screen opened here is the help pages, so the tab branch does not run.
		Activity screen = open(launch());
		show(screen);
		if (screen instanceof TabActivity)
			show(openCurrentTab((TabActivity) screen));
	}

	private static void show(Activity a) throws Exception {
		File png = new File("target/start-" + a.getClass().getSimpleName() + ".png");
		screenshot(a, png);
		System.out.println("== " + a.getClass().getName() + " (" + png + ")");
		System.out.print(texts(a.getWindow().getDecorView()));
	}
}

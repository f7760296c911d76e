/*
 * Base class for Robolectric tests that drive the app through its real screens. Each test starts
 * from a wiped data directory and a cleared ProjectCommon.g_Object, then launches SplashActivity
 * by the launcher intent. It follows each started intent by building that activity itself, and
 * waits on the main looper for the results that worker threads post back. Helpers are used in
 * order: launch or startToTabs first, then openTab for a tab's screen, then the dialog, toast and
 * list helpers to act and wait. The shared state is g_Object and its DBHelper: db() reads it and
 * closeApp closes it after every test.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.study.StudyActivity;

/** Test helper: starts the app as the launcher does and opens the screens it goes to. */
public abstract class AppRun {

	/**
	 * Order matters here. Storage is marked mounted before the data path is resolved, and the data
	 * directory is deleted before g_Object is cleared, so the next launch creates a new database.
	 * Clearing TabContentShadow.started drops the tab screens recorded by the previous test.
	 */
	@Before
	public void freshApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(ProjectCommon.shared(RuntimeEnvironment.getApplication()).getData_PATH()));
		ProjectCommon.g_Object = null;
		TabContentShadow.started.clear();
		// A new start is a new process: the Study tab's open class is not remembered.
		try {
			// The static field lives on across tests in the same JVM, so reflection writes -1 into
			// it, leaving no class open in the Study tab.
			java.lang.reflect.Field open = StudyActivity.class.getDeclaredField("m_LastGroupPos");
			open.setAccessible(true);
			open.setInt(null, -1);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The walk is depth-first because a directory can only be removed once it is empty. listFiles
	 * gives null for a plain file or a missing path, which ends the recursion. A failed delete is
	 * ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	@After
	public void closeApp() {
		// The database this run opened is closed first, then the global is dropped so that a later
		// launch in the same test (see newAppVersionKeepsStudyData) builds a new one.
		if (ProjectCommon.g_Object != null && ProjectCommon.g_Object.m_DBHelper != null)
			ProjectCommon.g_Object.m_DBHelper.close();
		ProjectCommon.g_Object = null;
	}

	/** Launches SplashActivity by the launcher intent and runs it until it starts its next screen. */
	protected static Intent launch() {
		// The intent carries ACTION_MAIN and the launcher category, so the splash screen receives
		// the same intent as on a device. setup() takes it through create, start and resume before
		// the wait begins.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
		return waitForStart(splash);
	}

	/** Starts the app from its launcher through the first-use help to the tab screen. */
	protected static EnglishStudyTool startToTabs() {
		Intent next = launch();
		// Only the first use goes through the help pages. The pager is moved to its last page so
		// that page's open button exists among the pager's children; that button's click gives the
		// intent for the tab screen.
		if (next.getComponent().getClassName().endsWith("HelpImageActivity")) {
			Activity help = open(next);
			android.support.v4.view.ViewPager pager = help.findViewById(R.id.viewpager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.openBtn).performClick();
			next = shadowOf(help).getNextStartedActivity();
		}
		return open(next);
	}

	/** Shows one tab of the tab screen and returns its screen (see TabContentShadow). */
	protected static Activity openTab(TabActivity tabs, String tag) {
		// Switching the tab makes TabContentShadow record the screen for that tag, which get then
		// returns.
		tabs.getTabHost().setCurrentTabByTag(tag);
		return TabContentShadow.get(tag);
	}

	/** Runs the main looper until the activity starts another one. */
	protected static Intent waitForStart(Activity activity) {
		// Polls for up to 60 seconds of wall time, running the looper between checks, because the
		// splash screen hands over through posted work. On timeout the message names the screen
		// that started nothing.
		long end = System.currentTimeMillis() + 60000;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
			idle();
		}
		return next;
	}

	/**
	 * Runs one pass of the main looper's queued work, then sleeps 10 ms so background threads get
	 * time to post their results before the next pass.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		// The class named by the intent's component is built with that intent, as the system would
		// start it. For a TabActivity, its tab screens are also resumed through TabContentShadow.
		T screen = (T) Robolectric.buildActivity(screenClass(intent), intent).setup().get();
		if (screen instanceof TabActivity)
			TabContentShadow.resumeTabs();
		return screen;
	}

	@SuppressWarnings("unchecked")
	static Class<Activity> screenClass(Intent intent) {
		try {
			// A class name that doesn't load fails the test as an assertion, not as a checked
			// exception.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The tab screen's current tab's screen. */
	protected static Activity openCurrentTab(TabActivity tabs) {
		return openTab(tabs, tabs.getTabHost().getCurrentTabTag());
	}

	protected static DBHelper db() {
		return ProjectCommon.g_Object.m_DBHelper;
	}

	/** A list's row as its adapter makes it. */
	protected static View row(ListView list, int pos) {
		// With no view to recycle, the adapter builds the row afresh. The view is not attached to
		// the list, so the list's click handling is reached only through helpers such as clickRow.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Lays a list row out 480 px wide: its control keeps its place at the right, its label has room. */
	protected static void assertLabelBesideControl(View row) {
		// The row is measured exactly 480 px wide with unlimited height, then laid out at its
		// measured height. Example: with a cell 480 wide, right padding 8 and a control right
		// margin of 10, the control's right edge must be at 462. The label must still get a width
		// above zero.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		View cell = row.findViewById(R.id.cellLayout), control = row.findViewById(R.id.itemBtn);
		int margin = ((ViewGroup.MarginLayoutParams) control.getLayoutParams()).rightMargin;
		assertEquals(cell.getWidth() - cell.getPaddingRight() - margin, control.getRight());
		assertTrue(row.findViewById(R.id.textValue).getWidth() > 0);
	}

	/** Fills the login / register dialog. */
	protected static void fill(Dialog dlg, String account, String password, String again) {
		((EditText) dlg.findViewById(R.id.AccountEditText)).setText(account);
		((EditText) dlg.findViewById(R.id.PasswdEditText)).setText(password);
		((EditText) dlg.findViewById(R.id.ConfigPassEditText)).setText(again);
	}

	/** Registers the account, password secret1, in the login / register dialog. */
	protected static void registerIn(Dialog dlg, String account) throws Exception {
		// Password and confirmation match, so the dialog takes the register path. The wait ends
		// only on the register-and-login success toast.
		fill(dlg, account, "secret1", "secret1");
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast("学员注册并登录成功！");
	}

	/** Registers the account through the Setup tab's login dialog. */
	protected static void register(Activity setup, String account) throws Exception {
		// Row 0 of the Setup list opens the login / register dialog while no account is logged in.
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		registerIn(ShadowDialog.getLatestDialog(), account);
	}

	/** Runs the main looper until the condition holds (worker threads post their results there). */
	protected static void until(Callable<Boolean> done, String what) throws Exception {
		// The limit is 20 seconds. The failure message carries the latest toast, which usually
		// tells why the condition never held.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + what + " (latest toast " + ShadowToast.getTextOfLatestToast() + ")");
			idle();
		}
	}

	protected static void waitToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, "toast " + text);
	}

	/** Waits for a new alert dialog (not a progress dialog) to show. */
	protected static AlertDialog waitDialog(final AlertDialog before) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is excluded because it is itself an AlertDialog shown while a
				// request runs. Comparing with before stops a dialog that was already the latest
				// from counting as new.
				return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
			}
		}, "a dialog");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts a user sees in a view tree, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden views are skipped together with their whole subtree. Text views with empty text
		// add no line.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws an activity's window into a PNG file. */
	protected static void screenshot(Activity a, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		// Both sizes are kept at least 1 because createBitmap rejects a zero size, which a window
		// that has not been laid out would give.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The parent directory is created so the stream can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

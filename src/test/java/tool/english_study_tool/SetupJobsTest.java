/*
 * Drives the statistics, settings, reminder and home-widget screens under Robolectric and checks
 * what each one stores, schedules or starts. Most tests begin at the tab host from startToTabs and
 * seed the shared DBHelper held by ProjectCommon.g_Object. They then act on views and assert on
 * personal values, alarms, started intents and dialogs. The helpers at the end reach private state
 * by reflection: type works the setup panel's key pad through its keyboardView field, key finds a
 * pad button by its label, and chart picks a chart and reads its dataset. idle, texts, open and
 * openTab are inherited from AppRun, and idle runs queued work before each assertion.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import tool.com.KeyboardView;
import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.setup.SetupPanel;
import tool.widget.AddWords_WidgetActivity;
import tool.widget.myenglish_widget;

/** Jobs 20, 21, 22 and 24: statistics, settings, reminders and the home widget. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest extends AppRun {

	// Job 20: the summary and the four charts from the study data.
	@Test
	public void statisticsShowStudyDataInSummaryAndCharts() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		ProjectCommon pc = ProjectCommon.g_Object;
		DBHelper db = pc.m_DBHelper;
		long now = pc.GetNowTimeSeconds();
		// Word 1 is dated two days back and words 2 and 3 are dated now, so the daily series see
		// two different days. The single log, for word 1 and due 40 days ahead, is the only review
		// the summary counts.
		db.AddNewStudyWord(1, now - 2 * pc.OneDaySeconds);
		db.AddNewStudyWord(2, now);
		db.AddNewStudyWord(3, now);
		db.SaveStudyLog(new ProjectCommon.StudyLogStruct(1, now, now + 40 * pc.OneDaySeconds, 2, 0, 0), false);

		Activity count = openTab(tabs, "count");
		idle();
		String summary = texts(count.getWindow().getDecorView());
		// The label and its value are separated by a newline, as the texts helper collects them
		// from the window, so "3个" must be the three seeded words.
		assertTrue(summary, summary.contains("已学单词总数：\n3个"));
		assertTrue(summary, summary.contains("累计复习次数：\n1次"));

		// Each chart call presses SelViewBtn again and picks one chooser item, so every block
		// reads the GraphicalView that is first in ViewLayout after that pick.
		XYMultipleSeriesDataset chart = chart(count, 1);
		assertEquals(2, last(chart.getSeriesAt(0)), 0);
		assertEquals(1, chart.getSeriesAt(0).getY(11), 0);
		assertEquals(1, last(chart.getSeriesAt(1)), 0);
		assertEquals(13, chart.getSeriesAt(2).getX(0), 0);
		assertEquals(2, chart.getSeriesAt(2).getY(0), 0);

		chart = chart(count, 2);
		assertEquals(1, last(chart.getSeriesAt(0)), 0);
		assertEquals(0, last(chart.getSeriesAt(1)), 0);

		chart = chart(count, 3);
		assertEquals(46, last(chart.getSeriesAt(0)), 0);
		// Worked number: 0.8 * 2 / 3 ≈ 0.5333, so the expected point is about 46.667, checked to
		// within 0.001.
		assertEquals(100 * (1 - 0.8 * 2 / 3), chart.getSeriesAt(1).getY(1), 0.001);

		chart = chart(count, 4);
		// The fourth chart must carry exactly two series; the last point of the first one is 178.
		assertEquals(2, chart.getSeriesCount());
		assertEquals(178, last(chart.getSeriesAt(0)), 0);
	}

	// Job 21: daily amounts on the key pad (minimum 10), auto pronounce, review reminder and its time.
	@Test
	public void settingsSaveAmountsSwitchesAndReminderTime() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		SetupPanel setup = (SetupPanel) openTab(tabs, "setup");
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		ListView list = setup.findViewById(R.id.setup_list);

		// Row 4 holds both count fields: editText1 is read back through GetMaxReviewCount and
		// editText2 through GetTodayLimitCount.
		EditText review = row(list, 4).findViewById(R.id.editText1);
		type(setup, review, "25");
		assertEquals(25, db.GetMaxReviewCount());
		// 5 is below the minimum of 10, so after OK both the stored value and the field's own text
		// are 10, not 5.
		type(setup, review, "5");
		assertEquals(10, db.GetMaxReviewCount());
		assertEquals("10", review.getText().toString());
		type(setup, (EditText) row(list, 4).findViewById(R.id.editText2), "8");
		assertEquals(8, db.GetTodayLimitCount());

		assertLabelBesideControl(row(list, 5));
		assertLabelBesideControl(row(list, 7));
		// One click on the row 5 switch stores autoAudio as "1".
		row(list, 5).findViewById(R.id.itemBtn).performClick();
		assertEquals("1", db.getPersonalValue("autoAudio"));
		// The reminder switch is clicked twice: first it stores "0" and hides row 7's time cell,
		// then it stores "1" and shows it again. The time row is visible only while the reminder
		// is on.
		row(list, 6).findViewById(R.id.itemBtn).performClick();
		assertEquals("0", db.getPersonalValue("alarm_setting"));
		assertEquals(View.GONE, row(list, 7).findViewById(R.id.cellLayout).getVisibility());
		row(list, 6).findViewById(R.id.itemBtn).performClick();
		assertEquals("1", db.getPersonalValue("alarm_setting"));
		assertEquals(View.VISIBLE, row(list, 7).findViewById(R.id.cellLayout).getVisibility());

		Button time = row(list, 7).findViewById(R.id.itemBtn);
		time.performClick();
		// The time button opens a TimePickerDialog, taken as the latest dialog. After
		// updateTime(7, 5) and the positive button, both the stored value and the button text are
		// the zero-padded "07:05".
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", db.getPersonalValue("time_setting"));
		assertEquals("07:05", time.getText().toString());
	}

	// Job 21: purchase link and offer wall (no points) with an account, and the version check.
	@Test
	public void settingsPurchaseLinkOfferWallAndVersionCheck() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		// The account, password and nPopularizeId are stored before the panel opens; the expected
		// purchase link carries 7 and pw5 as its query values.
		db.UpdatePersonalValue("account", "reader");
		db.UpdatePersonalValue("password", "pw5");
		db.UpdatePersonalValue("nPopularizeId", "7");
		SetupPanel setup = (SetupPanel) openTab(tabs, "setup");
		ListView list = setup.findViewById(R.id.setup_list);

		shadowOf(list).performItemClick(1);
		Intent buy = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://127.0.0.1:8765/purchase.php?id=7&pw=pw5", buy.getDataString());

		// With no points, the offer-wall row leaves lm_login_info empty and GetLMScore at 0.
		shadowOf(list).performItemClick(2);
		assertEquals("", db.getPersonalValue("lm_login_info"));
		assertEquals(0, ProjectCommon.g_Object.GetLMScore());

		// The stub server answers on port 8765 with version 9.9. It is stopped in finally so the
		// port is freed even when an assertion fails.
		ApiServer server = ApiServer.start(8765, "9.9");
		try {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(list).performItemClick(10);
			// The version check answers asynchronously, so the loop idles until a new alert dialog
			// replaces the one seen before. It gives up after 20 seconds, and the message
			// assertion then fails.
			long end = System.currentTimeMillis() + 20000;
			while (ShadowAlertDialog.getLatestAlertDialog() == before && System.currentTimeMillis() < end)
				idle();
			assertEquals("发现新版本 9.9，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// In this dialog the negative button is the update choice: it starts a view of the
			// download link carrying v=9.9.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals("http://127.0.0.1:8765/download.php?v=9.9",
					shadowOf(setup).getNextStartedActivity().getDataString());
		} finally {
			server.stop();
		}
	}

	// Job 21: list sort: drag a row, switch one off, the order saved as review_list_sort.
	@Test
	public void listSortSavesDraggedOrder() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		Activity setup = openTab(tabs, "setup");
		// List item 3 starts the sort screen; open builds that activity from the intent the setup
		// panel started.
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(3);
		Activity sort = open(shadowOf(setup).getNextStartedActivity());
		sort.findViewById(R.id.ChangeBtn).performClick();
		idle();
		ListView drag = sort.findViewById(R.id.drag_list);
		View first = drag.getChildAt(0), third = drag.getChildAt(2);
		long t = SystemClock.uptimeMillis();
		// One gesture shares the down time t: down at the middle of the first row, a move just
		// inside the third row's top at t+50, and up at its middle at t+100.
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, first.getTop() + first.getHeight() / 2, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, third.getTop() + 2, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, third.getTop() + third.getHeight() / 2, 0));
		idle();
		// After the drag, the button of whatever row is now on top is clicked to switch that row
		// off.
		drag.getChildAt(0).findViewById(R.id.dray_list_btn).performClick();
		sort.findViewById(R.id.ChangeBtn).performClick();
		// review_list_sort is read only after ChangeBtn is pressed a second time. The
		// colon-separated ids are the order after both the drag and the switch-off.
		assertEquals("1:16:13:17:18:19:12:14:15", ProjectCommon.g_Object.m_DBHelper.getPersonalValue("review_list_sort"));
	}

	// Job 22: going away schedules reminders; a fired one reaches BaseService, whose notification opens the app.
	@Test
	public void remindersFireNotificationsWithPlainMeaning() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		ProjectCommon pc = ProjectCommon.g_Object;
		DBHelper db = pc.m_DBHelper;
		long now = pc.GetNowTimeSeconds();
		db.AddNewStudyWord(1, now);
		db.AddNewStudyWord(27, now);
		// Word 27's log is due 600 seconds from now. With forgetword_remind set to "1", it is the
		// word the single non-review alarm names.
		db.SaveStudyLog(new ProjectCommon.StudyLogStruct(27, now, now + 600, 4, 4, 4), false);
		db.UpdatePersonalValue("account", "reader");
		db.UpdatePersonalValue("nLevel", "3");
		db.UpdatePersonalValue("forgetword_remind", "1");
		// Only the first line of word 27's meaning is expected after the word in msg2 and in the
		// notification text.
		String meaning = db.GetChMeaning(27).split("\n")[0];

		// Back on the tab host brings up the exit dialog, and its negative button leaves the app.
		// That exit is what the alarm list below is read after.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		int atReviewTime = 0, last = -1;
		Intent stubborn = null;
		// Alarms whose trigger time formats as 20:00 in the default zone are counted as review
		// reminders. The alarm with the highest request code is taken as the stubborn-word one.
		for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
			if (new SimpleDateFormat("HH:mm").format(new Date(a.triggerAtTime)).equals("20:00"))
				atReviewTime++;
			if (shadowOf(a.operation).getRequestCode() > last) {
				last = shadowOf(a.operation).getRequestCode();
				stubborn = shadowOf(a.operation).getSavedIntent();
			}
		}
		assertTrue(atReviewTime >= 14);
		// Every alarm but one is at 20:00, and there are at least 14 of those; the one left over
		// is the alarm whose saved intent is checked.
		assertEquals(atReviewTime + 1, scheduled.size());
		assertEquals("顽固词提醒：water", stubborn.getStringExtra("msg1"));
		assertTrue(meaning.length() > 0);
		assertEquals("[顽固词]water\n" + meaning, stubborn.getStringExtra("msg2"));

		// The saved intent is passed to AlarmReceiver directly instead of waiting for the alarm.
		// The intent it starts must resolve to BaseService.
		new AlarmReceiver().onReceive(app, stubborn);
		Intent service = shadowOf(app).getNextStartedService();
		ResolveInfo target = app.getPackageManager().resolveService(service, 0);
		assertEquals(BaseService.class.getName(), target.serviceInfo.name);
		// startCommand(0, 1) runs BaseService on the receiver's intent, and notification id 1 is
		// then read back.
		Robolectric.buildService(BaseService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("顽固词提醒：water", n.tickerText.toString());
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
		// text view can be read.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("[顽固词]water\n" + meaning, ((TextView) shown.findViewById(R.id.text)).getText().toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// Job 24: the home widget's update, next button and update alarm.
	@Test
	public void homeWidgetUpdatesNextAndAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		// createWidget makes one widget id. The update broadcast is limited to the app's package
		// and names only that id.
		int id = shadowOf(awm).createWidget(myenglish_widget.class, R.layout.myenglish_widget);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		app.sendBroadcast(update);
		idle();
		View widget = shadowOf(awm).getViewFor(id);
		assertEquals("123", ((TextView) widget.findViewById(R.id.widget_word)).getText().toString());

		// mtest is a static counter on the widget class, so it is read just before the click: next
		// shows "word" followed by that value plus one.
		int before = myenglish_widget.mtest;
		widget.findViewById(R.id.widget_next).performClick();
		idle();
		widget = shadowOf(awm).getViewFor(id);
		assertEquals("word" + (before + 1), ((TextView) widget.findViewById(R.id.widget_word)).getText().toString());

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The widget's update alarm repeats every 30000 ms. Broadcasting its saved intent runs an
		// update, which shows "123" again.
		assertEquals(30000L, alarm.getIntervalMs());
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		idle();
		widget = shadowOf(awm).getViewFor(id);
		assertEquals("123", ((TextView) widget.findViewById(R.id.widget_word)).getText().toString());
	}

	// Job 24: two home widgets; each one's next button and update alarm are its own.
	@Test
	public void twoHomeWidgetsKeepTheirOwnNextAndAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		int first = shadowOf(awm).createWidget(myenglish_widget.class, R.layout.myenglish_widget);
		int second = shadowOf(awm).createWidget(myenglish_widget.class, R.layout.myenglish_widget);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { first, second }));
		idle();
		// Only the second widget's next button is pressed. The first keeps "123", and one update
		// alarm is scheduled per widget.
		shadowOf(awm).getViewFor(second).findViewById(R.id.widget_next).performClick();
		idle();
		assertEquals("123", ((TextView) shadowOf(awm).getViewFor(first).findViewById(R.id.widget_word)).getText().toString());
		assertTrue(((TextView) shadowOf(awm).getViewFor(second).findViewById(R.id.widget_word)).getText().toString().startsWith("word"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
	}

	// Job 24: the add-words screen finds typed words and its row button adds or removes a word; TxActivity opens.
	@Test
	public void addWordsScreenTogglesPlanAndTxOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AddWords_WidgetActivity add = open(new Intent(app, AddWords_WidgetActivity.class));
		((EditText) add.findViewById(R.id.SearchWordEdit)).setText("wa");
		idle();
		ListView list = add.findViewById(R.id.word_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row), texts(row).startsWith("walk"));
		// The activity's private m_dbhelper is read by reflection so that the counts come from the
		// same helper the row button writes through.
		Field f = AddWords_WidgetActivity.class.getDeclaredField("m_dbhelper");
		f.setAccessible(true);
		DBHelper db = (DBHelper) f.get(add);

		row.findViewById(R.id.sel_btn).performClick();
		assertEquals(1, db.GetAllStudyWordsCount());
		// getView is called again with the old row as convertView to get the refreshed row. Its
		// second click removes the word, so the count drops back to 0.
		list.getAdapter().getView(0, row, list).findViewById(R.id.sel_btn).performClick();
		assertEquals(0, db.GetAllStudyWordsCount());
		// TxActivity shows msg2 in an alert, and its negative button starts SplashActivity.
		Activity tx = open(new Intent(app, TxActivity.class).putExtra("msg2", "time to review"));
		assertEquals("time to review", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(SplashActivity.class.getName(), shadowOf(tx).getNextStartedActivity().getComponent().getClassName());
	}

	/** Touches a count field and types the digits on the app's key pad, then OK. */
	private static void type(SetupPanel setup, EditText field, String digits) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A down/up pair at (5, 5) is the touch that makes the field bring up the app's key pad.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		Field f = SetupPanel.class.getDeclaredField("keyboardView");
		f.setAccessible(true);
		View pad = ((KeyboardView) f.get(setup)).getContentView();
		// The loop presses the key with id 1004 until the field is empty, so it ends only if that
		// key shortens the text.
		while (field.getText().length() > 0)
			pad.findViewById(1004).performClick();
		// Digit keys are found by their button label, not by id.
		for (char c : digits.toCharArray())
			key(pad, String.valueOf(c)).performClick();
		pad.findViewById(1000).performClick();
	}

	/**
	 * Depth-first search of the view tree for the first Button whose text equals text. It returns
	 * null when none matches, so a missing label fails at performClick.
	 */
	private static View key(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View k = key(((ViewGroup) v).getChildAt(i), text);
				if (k != null)
					return k;
			}
		return null;
	}

	/**
	 * Presses SelViewBtn and clicks the chooser item. It then reads achartengine's private
	 * mDataset field from the GraphicalView first in ViewLayout.
	 */
	private static XYMultipleSeriesDataset chart(Activity count, int item) throws Exception {
		count.findViewById(R.id.SelViewBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		GraphicalView view = (GraphicalView) ((LinearLayout) count.findViewById(R.id.ViewLayout)).getChildAt(0);
		Field f = GraphicalView.class.getDeclaredField("mDataset");
		f.setAccessible(true);
		return (XYMultipleSeriesDataset) f.get(view);
	}

	/**
	 * Y of the final point. An empty series would ask for index -1.
	 */
	private static double last(XYSeries s) {
		return s.getY(s.getItemCount() - 1);
	}
}

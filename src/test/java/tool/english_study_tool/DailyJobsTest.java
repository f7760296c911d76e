/*
 * Tests the daily sentence screen, its lucky words and the daily check-in against a local
 * ApiServer started per test. Each test starts the app to its tabs, points the stored "url" value
 * at that server, and drives the Review tab's buttons. Lessons, lottery pages and check-in replies
 * arrive from worker threads, so the tests wait for text, toasts or dialogs instead of reading
 * once. Effects are checked in the database: the plan's word count and the sign-in values.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import stubserver.ApiServer;
import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.review.EveryDayWordsActivity;
import tool.english_study_tool.review.ReviewActivity;

/** Jobs 12 and 13: daily lesson with lucky words, daily check-in and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DailyJobsTest extends AppRun {

	private ApiServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port, which getBaseUrl then carries.
		server = ApiServer.start(0, "1.0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app to its tabs and points it at this test's server. */
	private EnglishStudyTool tabs() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		// The url is written only after startToTabs, because only then does the app's database
		// exist; every later request goes to this test's server.
		db().UpdatePersonalValue_isNeed("url", server.getBaseUrl());
		return tabs;
	}

	private static EveryDayWordsActivity daily(EnglishStudyTool tabs) {
		// The intent started by the Review tab's button is checked to name EveryDayWordsActivity
		// before that screen is built from it.
		ReviewActivity review = (ReviewActivity) openTab(tabs, "review");
		review.findViewById(R.id.ad_edBtn).performClick();
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(EveryDayWordsActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity a, final int id, final String start) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).startsWith(start);
			}
		}, "text " + start);
	}

	private static String lottery(Activity a) {
		// The lottery box is a WebView filled through loadDataWithBaseURL; the shadow keeps the
		// last HTML passed to it.
		return shadowOf((WebView) a.findViewById(R.id.ed_award_info)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The date is formatted as the screen shows it. Example: daysAgo 1 on the 1st of a month gives
	 * the last day of the previous month, since Calendar rolls the month back.
	 */
	private static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
	}

	// Job 12: lessons day by day from the server; today's lucky words go into the plan and the server counts it.
	@Test
	public void dailyLessonDaysAndLuckyWordsToPlan() throws Exception {
		EnglishStudyTool tabs = tabs();
		register(openTab(tabs, "setup"), "lucy");
		final EveryDayWordsActivity daily = daily(tabs);
		// The first lesson shown is today's. upBtn goes back one day to yesterday's lesson and its
		// words, and downBtn returns.
		waitText(daily, R.id.ed_info, "An apple a day keeps the doctor away.\n一天一苹果，医生远离我。");
		assertEquals(day(0), text(daily, R.id.ed_info_date));
		assertEquals("apple water friend", text(daily, R.id.ed_words_info));
		daily.findViewById(R.id.upBtn).performClick();
		waitText(daily, R.id.ed_info, "A good friend");
		assertEquals(day(1), text(daily, R.id.ed_info_date));
		assertEquals("good friend tree", text(daily, R.id.ed_words_info));
		daily.findViewById(R.id.downBtn).performClick();
		waitText(daily, R.id.ed_info, "An apple");

		// Add first asks by dialog how many of today's lucky words are unlearned. Its negative
		// button is the one that adds them, so the plan then holds exactly 3 words.
		daily.findViewById(R.id.ed_add_Btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("今日幸运词中有3个单词你还未学习"));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, db().GetAllStudyWordsCount());
		// Each try presses nowBtn to reload the lottery page, because the server's count is read
		// back asynchronously. It repeats until the page reports one participant.
		until(new Callable<Boolean>() {
			public Boolean call() {
				daily.findViewById(R.id.nowBtn).performClick();
				idle();
				return lottery(daily).contains("当天幸运词已有 1 位学员参加学习。");
			}
		}, "lucky words counted by the server");
		assertTrue(lottery(daily).contains("你已参加当天的幸运词学习"));
		// A second add is refused by toast, and the count stays 3, so the words are never added
		// twice.
		daily.findViewById(R.id.ed_add_Btn).performClick();
		assertEquals("今日幸运词你已经全部学习过了，无法再参加幸运词学习", ShadowToast.getTextOfLatestToast());
		assertEquals(3, db().GetAllStudyWordsCount());
	}

	// Job 12 rules: no newer day than today, the server's end of lessons, login needed, the study limit.
	@Test
	public void luckyWordsNeedLoginAndRoomUnderTheLimit() throws Exception {
		EnglishStudyTool tabs = tabs();
		EveryDayWordsActivity daily = daily(tabs);
		waitText(daily, R.id.ed_info, "An apple");
		// downBtn on today's lesson only shows a toast, because there is no newer day.
		daily.findViewById(R.id.downBtn).performClick();
		assertEquals("已经是最新的一天了", ShadowToast.getTextOfLatestToast());
		// The server has three lessons. After two steps back, a third upBtn press gets the toast
		// saying there is no earlier sentence.
		for (String lesson : new String[] { "A good friend", "There is no place" }) {
			daily.findViewById(R.id.upBtn).performClick();
			waitText(daily, R.id.ed_info, lesson);
		}
		daily.findViewById(R.id.upBtn).performClick();
		waitToast("没有更早的每日一句了");
		daily.findViewById(R.id.downBtn).performClick();
		waitText(daily, R.id.ed_info, "A good friend");
		// Without a login, add only shows the login prompt and plans nothing.
		daily.findViewById(R.id.ed_add_Btn).performClick();
		assertEquals(daily.getString(R.string.notify_login_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db().GetAllStudyWordsCount());

		ReviewActivity review = (ReviewActivity) TabContentShadow.get("review");
		review.findViewById(R.id.check_Btn).performClick();
		registerIn(ShadowDialog.getLatestDialog(), "max");
		// The limit is changed on the server after registration. The next check-in brings it into
		// the local "nStudyLimit" value, and waiting for its dialog makes sure that has happened
		// before add is pressed.
		server.setStudyLimit("max", 2);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		review.findViewById(R.id.check_Btn).performClick();
		waitDialog(before);
		assertEquals("2", db().getPersonalValue("nStudyLimit"));
		// A limit of 2 is below the 3 lucky words, so nothing is added and a dialog quotes the
		// limit.
		daily.findViewById(R.id.ed_add_Btn).performClick();
		assertEquals(0, db().GetAllStudyWordsCount());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("已经达到了你当前的总学习上限（2）"));
	}

	// Job 13: check-in asks for login, then counts come back and show; a second one is refused; sharing runs.
	@Test
	public void checkInCountsRefusesSecondAndShares() throws Exception {
		EnglishStudyTool tabs = tabs();
		ReviewActivity review = (ReviewActivity) openTab(tabs, "review");
		// Without an account, check-in opens the login dialog. Registering there leaves the total
		// at "0", because no check-in has run yet.
		review.findViewById(R.id.check_Btn).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		registerIn(login, "sam");
		assertEquals("0", db().getPersonalValue("nSignInAll"));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The second press checks in. The dialog reports a total and a streak of 1 day, which are
		// stored as nSignInAll and nSignInCur.
		review.findViewById(R.id.check_Btn).performClick();
		AlertDialog done = waitDialog(before);
		assertEquals("签到成功！你已累计签到 1 天，连续签到 1 天。", shadowOf(done).getMessage().toString());
		assertEquals("1", db().getPersonalValue("nSignInAll"));
		assertEquals("1", db().getPersonalValue("nSignInCur"));

		// The positive button shares. A chooser wraps a send intent whose text ends with the link,
		// and the social service holds a share image wider than 0 and a custom platform first in
		// its config.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(review).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://wordplan.example/"));
		UMSocialService share = UMServiceFactory.getUMSocialService("Android", RequestType.SOCIAL);
		assertTrue(share.shareImage.bitmap.getWidth() > 0);
		CustomPlatform wx = share.getConfig().customPlatforms.get(0);
		assertEquals("微信", wx.mName);
		// The platform's click listener is called directly with the service's content and image,
		// so that share path runs without a UI.
		wx.mClickListener.onClick(wx, share.shareContent, share.shareImage);

		// A second check-in on the same day is refused by toast and the total stays 1, as the
		// Count tab also shows.
		review.findViewById(R.id.check_Btn).performClick();
		waitToast("你今天已经签到过了，明天再来吧");
		assertEquals("1", db().getPersonalValue("nSignInAll"));
		assertTrue(texts(openTab(tabs, "count").getWindow().getDecorView()).contains("一共累计签到：\n1天"));
	}

	// Jobs 12 and 13: an e-mail account holding '&' (made on the website) checks in and joins the lucky words.
	@Test
	public void ampersandAccountChecksInAndJoinsLuckyWords() throws Exception {
		EnglishStudyTool tabs = tabs();
		ProjectCommon p = ProjectCommon.g_Object;
		// The account is registered straight through the HTTP API, with & and @ percent-encoded.
		// The check code is the MD5 of the device id joined with the private code. The app is then
		// given that account and password so it acts as this account.
		try (InputStream in = new URL(server.getBaseUrl() + "/api/account_register.php?account=tom%26amy%40mail.com"
				+ "&password=pw&identifie=" + p.m_DeviceId + "&client_check_code=" + p.GetMD5(p.m_DeviceId + p.m_PrivateCode))
				.openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"result\":1"));
		}
		db().UpdatePersonalValue_isNeed("account", "tom&amy@mail.com");
		db().UpdatePersonalValue_isNeed("password", "pw");
		ReviewActivity review = (ReviewActivity) openTab(tabs, "review");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		review.findViewById(R.id.check_Btn).performClick();
		assertEquals("签到成功！你已累计签到 1 天，连续签到 1 天。", shadowOf(waitDialog(before)).getMessage().toString());

		final EveryDayWordsActivity daily = daily(tabs);
		waitText(daily, R.id.ed_info, "An apple");
		daily.findViewById(R.id.ed_add_Btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The join sends the account, so the loop waits until the reloaded lottery page says this
		// account has taken part.
		until(new Callable<Boolean>() {
			public Boolean call() {
				daily.findViewById(R.id.nowBtn).performClick();
				idle();
				return lottery(daily).contains("你已参加当天的幸运词学习");
			}
		}, "lucky words counted for the account");
	}
}

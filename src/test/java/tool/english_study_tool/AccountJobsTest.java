/*
 * Robolectric tests that drive the app through its screens and dialogs against an ApiServer stub
 * on port 8765, started before and stopped after each test. Each test reaches the setup tab, opens
 * list items by position, fills in the login dialog and clicks buttons. It then waits for the
 * toast or dialog the app shows and checks the local database and the records stored on the
 * server. A device change is made by closing the app, starting it fresh and setting a new
 * telephony device id, so one server account is seen from two phones. Error cases point the stored
 * "url" value at an unreachable address or an error path.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.dialog.MyMsgDialog;
import tool.english_study_tool.setup.SetupPanel;
import tool.english_study_tool.setup.UpdateLibraryActivity;

/** Jobs 9, 10 and 14 to 19: account, sync, notes, feedback, privileges and word-library update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppRun {

	/**
	 * Replaced in the patch test by a server that also serves patch files.
	 */
	private ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start(8765, "1.0");
	}

	@After
	public void stopServer() {
		// Stopping after each test frees the port for the next test's server.
		server.stop();
	}

	// Job 14: register, then on a second device a wrong password is refused and a login keeps local data.
	@Test
	public void registerThenLoginOnSecondDeviceKeepingLocalData() throws Exception {
		registered("alice");
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		assertEquals("alice", db.GetAccount());
		// The stored password is the MD5 of the typed one, not the typed text itself.
		assertEquals(ProjectCommon.g_Object.GetMD5("secret1"), db.GetPassword());

		closeApp();
		freshApp();
		device("second-phone");
		SetupPanel setup = setupTab();
		db = ProjectCommon.g_Object.m_DBHelper;
		// A word studied on this device before login lets the test see whether the login keeps
		// local data.
		db.AddNewStudyWord(1, ProjectCommon.g_Object.GetNowTimeSeconds());
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// SwitchBtn turns the dialog to login, which takes no confirm password, hence the empty
		// third field.
		dlg.findViewById(R.id.SwitchBtn).performClick();
		fill(dlg, "alice", "wrong99", "");
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast("密码错误");
		// A refused login stores no account.
		assertEquals("", db.GetAccount());

		fill(dlg, "alice", "secret1", "");
		dlg.findViewById(R.id.LoginBtn).performClick();
		AlertDialog newPhone = waitDialog(null);
		assertTrue(shadowOf(newPhone).getMessage().toString().startsWith("今年内你已经在1个不同的手机上登录过。"));
		// The negative button goes on with the login; in the cancelled-login test the positive one
		// gives it up.
		newPhone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog keep = waitDialog(newPhone);
		keep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("alice", db.GetAccount());
		// The word added before the login is still there.
		assertEquals(1, db.GetAllStudyWordsCount());
	}

	// Job 14 rules: the register dialog's own checks, then the server refuses a taken account name.
	@Test
	public void registerRefusesMismatchShortPasswordAndTakenAccount() throws Exception {
		registered("bob");
		closeApp();
		freshApp();
		SetupPanel setup = setupTab();
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The checks run in order on the same dialog: the mismatched confirmation first, then the
		// length ("abc" is shorter than 6), and only then the server.
		fill(dlg, "carol", "secret1", "secret2");
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast("两次输入的密码不一致，请重新确认！");
		fill(dlg, "carol", "abc", "abc");
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast("密码长度应该在 6至16 个字符之间！");
		fill(dlg, "bob", "secret9", "secret9");
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast("帐号 bob 已经被注册，请换一个帐号");
		assertEquals("", ProjectCommon.g_Object.m_DBHelper.GetAccount());
	}

	// Job 15: account info refreshed from the server, the paged messages, then log out clears local data.
	@Test
	public void accountInfoMessagesAndLogOut() throws Exception {
		SetupPanel setup = registered("dave");
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		db.AddNewStudyWord(1, ProjectCommon.g_Object.GetNowTimeSeconds());
		for (int i = 1; i <= 11; i++)
			server.addMessage("dave", "note " + i);
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Activity info = open(shadowOf(setup).getNextStartedActivity());
		ListView rows = info.findViewById(R.id.User_List);
		assertEquals("当前帐号：\ndave\n", texts(row(rows, 0)));
		info.findViewById(R.id.RefreshBtn).performClick();
		waitToast("更新完毕！");
		assertEquals("我的消息\n12\n", texts(row(rows, 2)));

		// Row 2 is the message row; opening its list sets the new-message count to 0.
		shadowOf(rows).performItemClick(2);
		Activity record = open(shadowOf(info).getNextStartedActivity());
		final ListView msgs = record.findViewById(R.id.log_List);
		// The first page holds 10 messages, newest first, plus a loading row, which makes 11 rows.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return msgs.getAdapter().getCount() == 11;
			}
		}, "first page");
		assertTrue(texts(row(msgs, 0)).endsWith("\n【新】note 11\n"));
		assertEquals("正在加载消息\n", texts(row(msgs, 10)));
		assertEquals("0", db.getPersonalValue("nNewMsgCount"));
		msgs.setSelection(10);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Selecting the last row each time makes the list load its next page; 12 messages
				// plus an end row give 13.
				msgs.setSelection(msgs.getAdapter().getCount() - 1);
				return msgs.getAdapter().getCount() == 13;
			}
		}, "second page");
		assertTrue(texts(row(msgs, 11)).endsWith("\n【新】欢迎注册，你的学号是 10001。\n"));
		assertEquals("没有更多的消息了\n", texts(row(msgs, 12)));

		info.findViewById(R.id.UserExitBtn).performClick();
		// The negative button confirms the logout, which empties the account and the study words
		// and closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", db.GetAccount());
		assertEquals(0, db.GetAllStudyWordsCount());
		assertTrue(info.isFinishing());
	}

	// Job 16: back up, a second device gets the study data back by login and sync, then clear student data.
	@Test
	public void backupSyncToSecondDeviceAndClear() throws Exception {
		SetupPanel setup = registered("erin");
		final DBHelper db1 = ProjectCommon.g_Object.m_DBHelper;
		long now = ProjectCommon.g_Object.GetNowTimeSeconds();
		db1.AddNewStudyWord(1, now);
		db1.AddNewStudyWord(2, now);
		// The note holds a line break; after the sync on the other phone it reads with a space in
		// its place.
		db1.ReplaceStudyNote(new String[] { "1", "苹果\n红色" }, false);
		backUp(setup);
		// A nonzero last sync id shows that the backup reached the server.
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db1.GetLastSynID() != 0;
			}
		}, "backup");

		closeApp();
		freshApp();
		device("erin-phone2");
		setup = setupTab();
		final DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.SwitchBtn).performClick();
		fill(dlg, "erin", "secret1", "");
		dlg.findViewById(R.id.LoginBtn).performClick();
		// The negative button goes on past the new-phone question, and the backed-up words arrive
		// by sync.
		waitDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return db.GetAllStudyWordsCount() == 2;
			}
		}, "synced words");
		assertEquals("erin", db.GetAccount());
		assertEquals("苹果 红色", db.GetStudyNote(1));

		// Menu item 2 clears the student data once "yes" is typed. Item 1 restores, and after the
		// clear the server has no backup left to restore.
		backupItem(setup, 2);
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(clear).getView()).setText("yes");
		clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("数据清除完成!");
		assertEquals(0, db.GetAllStudyWordsCount());
		backupItem(setup, 1);
		waitToast("服务器上没有你的备份数据");
	}

	// Job 17: feedback sent and stored on the server; an empty text gets the server's refusal.
	@Test
	public void feedbackSentAndEmptyRefused() throws Exception {
		SetupPanel setup = registered("fay");
		// Item 11 opens feedback; without a type the app refuses at once, so the toast is read
		// without waiting.
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(11);
		Activity fb = open(shadowOf(setup).getNextStartedActivity());
		fb.findViewById(R.id.SendBtn).performClick();
		assertEquals("请选择反馈的类型", ShadowToast.getTextOfLatestToast());
		fb.findViewById(R.id.radioButton2).performClick();
		fb.findViewById(R.id.SendBtn).performClick();
		waitToast("反馈内容不能为空");
		((EditText) fb.findViewById(R.id.InfoEditText)).setText("Words are great");
		fb.findViewById(R.id.SendBtn).performClick();
		waitToast("反馈信息发送完成");
		assertEquals(1, server.advices().size());
		assertEquals("fay", server.advices().get(0).get("account"));
		// The second radio button is sent as type "2".
		assertEquals("2", server.advices().get(0).get("advises_type"));
		assertEquals("Words are great", server.advices().get(0).get("content"));
	}

	// Job 19: the word-library update screen fetches the patch list and applies it; xylophone joins learn.db.
	@Test
	public void wordLibraryUpdateAddsXylophone() throws Exception {
		startToTabs();
		final DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		Activity update = open(new Intent(RuntimeEnvironment.getApplication(), UpdateLibraryActivity.class));
		// The library starts at version 1; the update moves it to 1.01 and adds the word with id
		// 90001.
		assertEquals("1", ((TextView) update.findViewById(R.id.CurrentVerText)).getText().toString());
		update.findViewById(R.id.UpdateBtn).performClick();
		waitToast("更新词库成功");
		assertEquals("1.01", ((TextView) update.findViewById(R.id.NewestVerText)).getText().toString());
		Cursor c = db.GetMyDataBase().rawQuery("select wsn_sName from Words_Show_Name where f_wl_uId=?", new String[] { "90001" });
		assertTrue(c.moveToFirst());
		assertEquals("xylophone", c.getString(0));
		c.close();
		assertEquals("1.01", db.GetWordsLibVer());
	}

	// Jobs 15 and 16 with a space in the account: the server gets the account as typed.
	@Test
	public void accountWithSpaceReachesServerAsTyped() throws Exception {
		SetupPanel setup = registered("Ann Lee");
		server.addMessage("Ann Lee", "hello");
		// Called directly, so the count is read without opening the account screen; a count of 1
		// shows the spaced account matched on the server.
		ProjectCommon.g_Object.DownloadAccountInfo();
		assertEquals("1", db().getPersonalValue("nNewMsgCount"));
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Activity info = open(shadowOf(setup).getNextStartedActivity());
		info.findViewById(R.id.RefreshBtn).performClick();
		waitToast("更新完毕！");
		shadowOf((ListView) info.findViewById(R.id.User_List)).performItemClick(2);
		final ListView msgs = open(shadowOf(info).getNextStartedActivity()).findViewById(R.id.log_List);
		// One message, the welcome and the end row make 3 rows.
		until(() -> msgs.getAdapter().getCount() == 3, "messages");
		db().AddNewStudyWord(1, ProjectCommon.g_Object.GetNowTimeSeconds());
		backupItem(setup, 2);
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(clear).getView()).setText("yes");
		clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("数据清除完成!");
	}

	// Jobs 14 and 15 with the server unreachable: the error is told and the progress dialog closes.
	@Test
	public void unreachableServerToldOnRegisterAndMessages() throws Exception {
		SetupPanel setup = setupTab();
		String error = setup.getString(R.string.conect_err_msg);
		// Port 1 on the local host serves as an address where the connection fails; a null
		// progress() shows the progress dialog was closed after the error.
		db().UpdatePersonalValue_isNeed("url", "http://127.0.0.1:1");
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		fill(dlg, "kim", "secret1", "secret1");
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast(error);
		assertNull(progress());

		db().UpdatePersonalValue_isNeed("url", server.getBaseUrl());
		// The same dialog, with its fields kept, registers once the url points back at the stub.
		dlg.findViewById(R.id.LoginBtn).performClick();
		waitToast("学员注册并登录成功！");
		db().UpdatePersonalValue_isNeed("url", "http://127.0.0.1:1");
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Activity info = open(shadowOf(setup).getNextStartedActivity());
		shadowOf((ListView) info.findViewById(R.id.User_List)).performItemClick(2);
		open(shadowOf(info).getNextStartedActivity());
		waitToast(error);
	}

	// Job 14: a login given up at the new-phone question, or over unsynced local data cancelled, closes the progress dialog.
	@Test
	public void loginCancelledOverUnsyncedDataClosesProgress() throws Exception {
		SetupPanel setup = registered("gus");
		// Word 1 is backed up here, while word 2, added later on the second phone, stays unsynced
		// there.
		db().AddNewStudyWord(1, ProjectCommon.g_Object.GetNowTimeSeconds());
		backUp(setup);
		until(() -> db().GetLastSynID() != 0, "backup");

		closeApp();
		freshApp();
		device("gus-phone2");
		setup = setupTab();
		db().AddNewStudyWord(2, ProjectCommon.g_Object.GetNowTimeSeconds());
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.SwitchBtn).performClick();
		fill(dlg, "gus", "secret1", "");
		dlg.findViewById(R.id.LoginBtn).performClick();
		AlertDialog newPhone = waitDialog(null);
		// The positive button gives up the login and must leave no progress dialog open.
		newPhone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(progress());
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.SwitchBtn).performClick();
		fill(dlg, "gus", "secret1", "");
		dlg.findViewById(R.id.LoginBtn).performClick();
		newPhone = waitDialog(newPhone);
		newPhone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Going on, then choosing the positive button of the next dialog, ends with no account
		// stored and the progress dialog closed.
		waitDialog(newPhone).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", db().GetAccount());
		assertNull(progress());
	}

	// Job 16: a backup the server answers with an error status is told as failed.
	@Test
	public void backupAnsweredWithErrorStatusToldAsFailed() throws Exception {
		SetupPanel setup = registered("hal");
		db().AddNewStudyWord(1, ProjectCommon.g_Object.GetNowTimeSeconds());
		db().UpdatePersonalValue_isNeed("url", server.getBaseUrl() + "/moved");
		backUp(setup);
		waitToast("数据备份失败，请稍后再试！");
		assertNull(progress());
	}

	// Job 19: a patch whose first 1 MB read ends just after a line applies every line.
	@Test
	public void wordLibraryPatchOverOneMegabyteApplies() throws Exception {
		StringBuilder patch = new StringBuilder("insert\twords_show_name\n");
		// Each line is 18 characters ("100000\tword100000\n"), and lines are added until the text
		// is within 40 characters of 1 MB.
		for (int id = 100000; patch.length() < 1024 * 1024 - 40; id++)
			patch.append(id).append("\tword").append(id).append('\n');
		// The padding count is taken after "200000\t" is appended, so that line with its newline
		// ends at 1048569 characters whatever the loop left, and the yacht line follows it.
		patch.append("200000\t").append("x".repeat(1024 * 1024 - 8 - patch.length())).append("\n200001\tyacht\n");
		// The patch goes in patch_1 with an info.txt giving its library version, inside the folder
		// the restarted server serves.
		File dir = Files.createTempDirectory("patches").toFile(), pd = new File(dir, "patch_1");
		pd.mkdir();
		Files.writeString(new File(pd, "info.txt").toPath(), "v_lexicon=1.01\n");
		Files.writeString(new File(pd, "patch.txt").toPath(), patch);
		server.stop();
		server = ApiServer.start(8765, "1.0", dir);
		startToTabs();
		Activity update = open(new Intent(RuntimeEnvironment.getApplication(), UpdateLibraryActivity.class));
		update.findViewById(R.id.UpdateBtn).performClick();
		waitToast("更新词库成功");
		// Both the long line and the line after it must be in the table.
		for (String id : new String[] { "200000", "200001" }) {
			Cursor c = db().GetMyDataBase().rawQuery("select 1 from Words_Show_Name where f_wl_uId=?", new String[] { id });
			assertTrue(id, c.moveToFirst());
			c.close();
		}
	}

	private SetupPanel registered(String account) throws Exception {
		SetupPanel setup = setupTab();
		register(setup, account);
		return setup;
	}

	private static void backupItem(SetupPanel setup, int item) {
		// Setup item 9 opens the backup menu, and idle lets the work of the chosen item run.
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(9);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Backs up, going on past the warning on words not yet done today. */
	private static void backUp(SetupPanel setup) {
		backupItem(setup, 0);
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		// The warning appears only when today's words are not done; otherwise nothing more is
		// clicked.
		if (warn.isShowing() && warn.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
			warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** The app's progress dialog, null when none is open. */
	private static Object progress() throws Exception {
		// The field is static, hence get(null); setAccessible lets the test read it from outside
		// MyMsgDialog.
		java.lang.reflect.Field f = MyMsgDialog.class.getDeclaredField("m_MyProgressDialog");
		f.setAccessible(true);
		return f.get(null);
	}

	private SetupPanel setupTab() {
		return (SetupPanel) openTab(startToTabs(), "setup");
	}

	private static void device(String id) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Sets the device id the app reads, so a fresh start counts as another phone.
		shadowOf(tm).setDeviceId(id);
	}
}

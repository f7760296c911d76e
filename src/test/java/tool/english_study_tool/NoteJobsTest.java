/*
 * Tests mnemonics and grammar notes (NoteActivity, YuFaActivity) and privileges (TeQuanActivity)
 * against a local ApiServer started per test. Other users' notes are put on the server straight
 * through its HTTP API with api, share and accept, while the app's own account acts through its
 * screens. find then reads the server's side to check what the app sent. Most tests start from
 * reviewAnswer, which plans three words and leaves the Review tab showing the first word's answer,
 * then take that word's id from the database. Lists fill from worker threads, so waitCount,
 * waitToast and until come before any row is read, and ReviewJobsTest.AssetSoundPool records sound
 * paths so playback can be checked.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubserver.ApiServer;
import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.help.HelpItemActivity;
import tool.english_study_tool.note.NoteActivity;
import tool.english_study_tool.note.UploadStudyNote;
import tool.english_study_tool.note.YuFaActivity;
import tool.english_study_tool.review.AutoAcceptActivity;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.setup.SetupPanel;
import tool.english_study_tool.setup.account_info.AccountInfoActivity;
import tool.english_study_tool.setup.tequan.TeQuanActivity;
import tool.english_study_tool.word.WordsListActivity;

/** Jobs 9, 10 and 18: mnemonics, grammar notes and privileges. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReviewJobsTest.AssetSoundPool.class)
public class NoteJobsTest extends AppRun {

	private ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start(0, "1.0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// Job 9: community mnemonics by adoption and time with paging, share (login first), adopt onto the review screen.
	@Test
	public void mnemonicsListShareAndAdopt() throws Exception {
		// Eleven users share one mnemonic each. u11 then adopts note id 3, which gives memo3 one
		// adoption, so it leads the by-adoption list while all the others have 0.
		ReviewActivity review = reviewAnswer();
		int wordId = currentWordId(review);
		for (int i = 1; i <= 11; i++)
			share("u" + i, "mnemonic", wordId, "memo" + i);
		accept("u11", "mnemonic", 3);

		review.findViewById(R.id.ShearchNoteBtn).performClick();
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Review", intent.getStringExtra("ViewType"));
		assertEquals(wordId, intent.getIntExtra("WordID", 0));
		NoteActivity note = open(intent);
		ListView byAccept = note.findViewById(R.id.OrderByAcceptNoteListView);
		// The first page shows 10 notes plus a loading row, making 11 rows. Paging adds the 11th
		// note, and the last row becomes the end-of-list row: 11 notes plus 1 gives 12, so row
		// index 11.
		waitCount(byAccept, 11);
		assertNote(byAccept, 0, "memo3", "1", "u3");
		assertEquals("正在加载。。。。。。\n", texts(row(byAccept, 10)));
		nextPage(byAccept, 12);
		assertEquals("没有更多的助记方案了\n", texts(row(byAccept, 11)));

		// OrderBtn switches to the by-time list, newest first, so memo11 with 0 adoptions leads.
		note.findViewById(R.id.OrderBtn).performClick();
		ListView byTime = note.findViewById(R.id.OrderBySubmitNoteListView);
		assertEquals(View.VISIBLE, byTime.getVisibility());
		waitCount(byTime, 11);
		assertNote(byTime, 0, "memo11", "0", "u11");

		// btn2 shows the edit box. Sharing while logged out stores the text locally as the word's
		// study note and opens the login dialog.
		note.findViewById(R.id.btn2).performClick();
		((EditText) note.findViewById(R.id.noteEditText)).setText("my own way");
		note.findViewById(R.id.shareBtn).performClick();
		Dialog login = waitLoginDialog();
		assertEquals("my own way", db().GetStudyNote(wordId));
		// Registering while keeping the data leaves the planned words in place. The next share
		// uploads, and the server lists the text under my_mnemonic.
		registerKeepingData(login, "nina");
		note.findViewById(R.id.shareBtn).performClick();
		waitToast("上传助记成功");
		JSONObject mine = find("nina", "mnemonic", wordId, 1, 0);
		assertEquals("my own way", mine.getJSONArray("my_mnemonic").getJSONArray(0).getString(1));

		// Back on btn1, OrderBtn returns to the by-adoption list, now 12 rows. The own share comes
		// first, labelled as mine, and memo3 moves to row 1.
		note.findViewById(R.id.btn1).performClick();
		note.findViewById(R.id.OrderBtn).performClick();
		waitCount(byAccept, 12);
		assertNote(byAccept, 0, "my own way", "0", "我的分享");
		// Tapping the own share is refused by toast. Adopting row 1 finishes the screen with
		// result 102 and stores memo3 as the word's mnemonic, and the server's count for it rises
		// to 2.
		clickRow(byAccept, 0);
		waitToast("不能采纳自己分享的内容");
		clickRow(byAccept, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return note.isFinishing();
			}
		}, "adopted");
		assertEquals(102, shadowOf(note).getResultCode());
		assertEquals("memo3", db().GetStudyMnemonic(wordId));
		assertEquals(2, find("nina", "mnemonic", wordId, 1, 0).getJSONArray("mnemonic_list").getJSONArray(0).getInt(2));
		// The screens are built separately, so the result is handed to the review screen here. Its
		// note text must then show both the own note and the adopted one.
		shadowOf(review).receiveResult(intent, 102, shadowOf(note).getResultIntent());
		String shown = ((TextView) review.findViewById(R.id.WordNoteText)).getText().toString();
		assertTrue(shown, shown.contains("my own way") && shown.contains("memo3"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("采纳成功"));
	}

	// Job 10: grammar notes listed, shared (login first), adopted onto the review screen.
	@Test
	public void grammarNotesShareAndAdopt() throws Exception {
		ReviewActivity review = reviewAnswer();
		int wordId = currentWordId(review);
		// g2 adopts note 1, so "past tense" leads by adoption with 1. The list holds the 2 notes
		// plus the end row, making 3 rows.
		share("g1", "yufa", wordId, "past tense");
		share("g2", "yufa", wordId, "plural form");
		accept("g2", "yufa", 1);

		// YuFaBtn toggles the grammar panel, so it is pressed only while the search button is
		// hidden; pressing it otherwise would close the panel.
		if (review.findViewById(R.id.ShearchYuFaBtn).getVisibility() != View.VISIBLE)
			review.findViewById(R.id.YuFaBtn).performClick();
		review.findViewById(R.id.ShearchYuFaBtn).performClick();
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(YuFaActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Review", intent.getStringExtra("ViewType"));
		YuFaActivity yufa = open(intent);
		ListView byAccept = yufa.findViewById(R.id.OrderByAcceptNoteListView);
		waitCount(byAccept, 3);
		assertNote(byAccept, 0, "past tense", "1", "g1");
		assertEquals("没有更多的语法方案了\n", texts(row(byAccept, 2)));
		yufa.findViewById(R.id.OrderBtn).performClick();
		ListView byTime = yufa.findViewById(R.id.OrderBySubmitNoteListView);
		waitCount(byTime, 3);
		assertNote(byTime, 0, "plural form", "0", "g2");

		yufa.findViewById(R.id.btn2).performClick();
		((EditText) yufa.findViewById(R.id.noteEditText)).setText("my grammar");
		yufa.findViewById(R.id.shareBtn).performClick();
		Dialog login = waitLoginDialog();
		assertEquals("my grammar", db().GetMyYuFa(wordId));
		registerKeepingData(login, "gina");
		yufa.findViewById(R.id.shareBtn).performClick();
		waitToast("语法分享成功");
		assertEquals("my grammar", find("gina", "yufa", wordId, 1, 0).getJSONArray("my_yufa").getJSONArray(0).getString(1));

		// The list is laid out before the tap on row 0. Afterwards it holds four rows: the own
		// share first, "past tense" at index 2, then the end row.
		byTime.layout(0, 0, 480, 800);
		clickRow(byTime, 0);
		waitCount(byTime, 4);
		assertNote(byTime, 0, "my grammar", "0", "我的分享");
		assertNote(byTime, 2, "past tense", "1", "g1");
		// Adopting row 2 finishes the screen with result 1, stores "past tense" as the word's
		// grammar note, and the server's count for it rises to 2.
		clickRow(byTime, 2);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return yufa.isFinishing();
			}
		}, "adopted");
		assertEquals(1, shadowOf(yufa).getResultCode());
		assertEquals("past tense", db().GetYuFa(wordId));
		assertEquals(2, find("gina", "yufa", wordId, 1, 0).getJSONArray("yufa_list").getJSONArray(0).getInt(2));
		shadowOf(review).receiveResult(intent, 1, shadowOf(yufa).getResultIntent());
		String shown = ((TextView) review.findViewById(R.id.WordYuFaText)).getText().toString();
		assertTrue(shown, shown.contains("my grammar") && shown.contains("past tense"));
	}

	// Jobs 9 and 10: the back key keeps my edited mnemonic and grammar note, as the exit button does.
	@Test
	public void backKeyKeepsMyNotes() throws Exception {
		ReviewActivity review = reviewAnswer();
		int wordId = currentWordId(review);
		// Each screen is opened directly for the word and left by the back key after an edit. Both
		// edits must be stored: as the study note and as the own grammar note.
		for (Class<? extends Activity> screen : Arrays.asList(NoteActivity.class, YuFaActivity.class)) {
			Activity notes = noteScreen(review, screen, wordId);
			((EditText) notes.findViewById(R.id.noteEditText)).setText("by heart");
			notes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(notes.isFinishing());
		}
		assertEquals("by heart", db().GetStudyNote(wordId));
		assertEquals("by heart", db().GetMyYuFa(wordId));
	}

	// Jobs 9 and 10: a long paste past the length limit (150, 280) is cut back to the limit before the cursor.
	@Test
	public void pastePastTheLimitIsCut() throws Exception {
		ReviewActivity review = reviewAnswer();
		int wordId = currentWordId(review);
		int[] limits = { 150, 280 };
		List<Class<? extends Activity>> screens = Arrays.asList(NoteActivity.class, YuFaActivity.class);
		// Between "a" and "b", limit plus 3000 x characters are inserted at the cursor. The text
		// must be cut to the limit with "b" kept last and the cursor just before it. Example for
		// 150: "a", then 148 x, then "b" at index 149, with the cursor at 149.
		for (int i = 0; i < 2; i++) {
			EditText edit = noteScreen(review, screens.get(i), wordId).findViewById(R.id.noteEditText);
			edit.setText("ab");
			edit.setSelection(1);
			edit.getText().insert(1, new String(new char[limits[i] + 3000]).replace('\0', 'x'));
			assertEquals(limits[i], edit.length());
			assertEquals('b', edit.getText().charAt(limits[i] - 1));
			assertEquals(limits[i] - 1, edit.getSelectionStart());
		}
	}

	// Jobs 9 and 10: an e-mail account holding '&' sees its own share first and adopts another's.
	@Test
	public void ampersandAccountFindsItsShareAndAdopts() throws Exception {
		ReviewActivity review = reviewAnswer();
		int wordId = currentWordId(review);
		// The account holds & and @ and is registered for this device through the API. For each
		// kind, another user shares "theirs" and the account uploads "mine", so the screen has to
		// recognise its own share by an account name containing &.
		registerHere("tom&amy@mail.com");
		String[] kinds = { "mnemonic", "yufa" };
		List<Class<? extends Activity>> screens = Arrays.asList(NoteActivity.class, YuFaActivity.class);
		for (int i = 0; i < 2; i++) {
			share("u" + i, kinds[i], wordId, "theirs");
			assertEquals(1, api("upload_" + kinds[i], "account", "tom&amy@mail.com", "password", "pw", "word_id",
					"" + wordId, kinds[i], "mine").getInt("result"));
			final Activity notes = noteScreen(review, screens.get(i), wordId);
			ListView byAccept = notes.findViewById(R.id.OrderByAcceptNoteListView);
			waitCount(byAccept, 3);
			assertNote(byAccept, 0, "mine", "0", "我的分享");
			clickRow(byAccept, 1);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return notes.isFinishing();
				}
			}, "adopted");
		}
		assertEquals("theirs", db().GetStudyMnemonic(wordId));
		assertEquals("theirs", db().GetYuFa(wordId));
	}

	// Jobs 9 and 10: a share reply in plain UTF-8 (its non-ASCII text not escaped) shows its message as sent.
	@Test
	public void shareReplyInPlainUtf8() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		// The server listens on a free local port and answers every path with the same JSON, whose
		// non-ASCII text is sent as raw UTF-8 bytes. The length header is the byte count, not the
		// character count.
		HttpServer utf8 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		utf8.createContext("/", ex -> {
			byte[] reply = "{\"result\":1,\"msg\":\"分享成功\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		utf8.start();
		db().UpdatePersonalValue_isNeed("url", "http://127.0.0.1:" + utf8.getAddress().getPort());
		db().UpdatePersonalValue_isNeed("account", "ann");
		// UploadNote must return true and show the server's message decoded as sent; UploadYuFa is
		// checked the same way.
		UploadStudyNote upload = new UploadStudyNote(tabs);
		assertTrue(upload.UploadNote(1, "note"));
		waitToast("分享成功");
		assertTrue(upload.UploadYuFa(1, "note"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		utf8.stop(0);
	}

	// Job 11: the best-mnemonic offer keeps nothing that the server refused to adopt.
	@Test
	public void bestMnemonicOfferKeepsNoRefusedAdoption() throws Exception {
		ReviewActivity review = reviewAnswer();
		int wordId = currentWordId(review);
		share("u1", "mnemonic", wordId, "theirs");
		registerHere("tom&amy@mail.com");
		// The stored password no longer matches "pw", so the server refuses the adoption. Level 2
		// and autoAccept "1" are set before the offer is made. After accepting, the toast reports
		// the wrong password and the word's mnemonic stays empty.
		db().UpdatePersonalValue_isNeed("password", "5f933566e6a228758725650790720349");
		db().UpdatePersonalValue_isNeed("nLevel", "2");
		db().UpdatePersonalValue_isNeed("autoAccept", "1");
		new AutoAcceptActivity(review).auto_accept_activity(wordId, "Review");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("theirs", ((TextView) offer.findViewById(R.id.noteText)).getText().toString());
		offer.findViewById(R.id.acceptBtn).performClick();
		assertEquals("密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", db().GetStudyMnemonic(wordId));
	}

	// Job 18: privilege toggles refused at level 0; after the level rises, toggles, voice-pack download and its word.
	@Test
	public void privilegesGatedThenVoicePackDownloaded() throws Exception {
		SetupPanel setup = registered("tina");

		// At level 0, rows 2, 5 and 7 refuse their toggles and name levels 1, 3 and 4; row 3
		// refuses the download at level 1. specialBook stays empty, the pack file is absent, and
		// playing a word asks for the voice extension pack.
		TeQuanActivity tequan = openTeQuan(setup);
		assertEquals("特权等级（0级）", ((TextView) tequan.findViewById(R.id.ViewNameText)).getText().toString());
		ListView list = tequan.findViewById(R.id.tequan_list);
		assertLabelBesideControl(row(list, 3));
		assertLabelBesideControl(row(list, 4));
		itemBtn(list, 2).performClick();
		assertEquals("只有\"特权等级\"达到 1 级时，才可以打开此功能", ShadowToast.getTextOfLatestToast());
		itemBtn(list, 5).performClick();
		assertEquals("只有\"特权等级\"达到 3 级时，才可以打开此功能", ShadowToast.getTextOfLatestToast());
		itemBtn(list, 7).performClick();
		assertEquals("只有\"特权等级\"达到 4 级时，才可以打开此功能", ShadowToast.getTextOfLatestToast());
		itemBtn(list, 3).performClick();
		assertEquals("只有\"特权等级\"达到 1 级时，才可以下载", ShadowToast.getTextOfLatestToast());
		assertEquals("", db().getPersonalValue("specialBook"));
		ProjectCommon pCommon = ProjectCommon.g_Object;
		File pack = new File(pCommon.getData_PATH() + pCommon.m_downSoundFile2);
		assertFalse(pack.exists());
		pCommon.m_PronunciationMgr.PlayPronunciation("friend", false, tequan);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("语音扩展包"));
		// Row 0 opens the privilege help page te_quan_jie_shao.html.
		shadowOf(list).performItemClick(0);
		Intent help = shadowOf(tequan).getNextStartedActivity();
		assertEquals(HelpItemActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("te_quan_jie_shao.html", help.getStringExtra("Url"));

		// The server raises the level to 4. The account info screen's refresh brings it into
		// nLevel, and the reopened privilege screen shows level 4 and lets the toggles write "1".
		server.setLevel("tina", 4);
		shadowOf((ListView) setup.findViewById(R.id.setup_list)).performItemClick(0);
		Activity info = open(shadowOf(setup).getNextStartedActivity());
		assertEquals(AccountInfoActivity.class, info.getClass());
		info.findViewById(R.id.RefreshBtn).performClick();
		waitToast("更新完毕！");
		assertEquals("4", db().getPersonalValue("nLevel"));

		tequan = openTeQuan(setup);
		assertEquals("特权等级（4级）", ((TextView) tequan.findViewById(R.id.ViewNameText)).getText().toString());
		list = tequan.findViewById(R.id.tequan_list);
		itemBtn(list, 2).performClick();
		assertEquals("1", db().getPersonalValue("specialBook"));
		// Row 6 is built before row 5 is toggled, and its cell must still be visible afterwards.
		View rows = row(list, 6);
		itemBtn(list, 5).performClick();
		assertEquals("1", db().getPersonalValue("forgetword_remind"));
		assertEquals(View.VISIBLE, rows.findViewById(R.id.cellLayout).getVisibility());
		itemBtn(list, 7).performClick();
		assertEquals("1", db().getPersonalValue("show_wi"));

		final Button download = itemBtn(list, 3);
		// Downloads run off the main thread, and each button's text turns to installed when its
		// file is in place. The pack zip must hold friend.mp3 byte for byte as the server's file.
		download.performClick();
		assertEquals("开始下载语音文件", ShadowToast.getTextOfLatestToast());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "已安装".contentEquals(download.getText());
			}
		}, "voice pack");
		final Button extDownload = itemBtn(list, 4);
		extDownload.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "已安装".contentEquals(extDownload.getText());
			}
		}, "extension voice pack");
		assertTrue(new File(pCommon.getData_PATH() + pCommon.m_downSoundFile1).isFile());
		try (ZipFile zip = new ZipFile(pack)) {
			InputStream in = zip.getInputStream(zip.getEntry("words_voices/f/friend.mp3"));
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/voices/f/friend.mp3").toPath()), in.readAllBytes());
		}
		// With the pack present, playing extracts friend.mp3 into the data path and hands that
		// path to the sound pool. Marking it loaded must lead to it being played.
		pCommon.m_PronunciationMgr.PlayPronunciation("friend", false, tequan);
		String extracted = pCommon.getData_PATH() + "friend.mp3";
		assertEquals(extracted, ReviewJobsTest.AssetSoundPool.lastPath);
		ReviewJobsTest.AssetSoundPool.last.notifyPathLoaded(extracted, true);
		assertTrue(ReviewJobsTest.AssetSoundPool.last.wasPathPlayed(extracted));
	}

	// Job 18: a voice-pack download the server refuses, or cannot be reached for, gives the download button back.
	@Test
	public void voicePackRefusedOrUnreachableGivesButtonBack() throws Exception {
		SetupPanel setup = registered("vera");
		// Level 1 is raised only locally, while the server keeps the account at the level it
		// registered with, so the server refuses both downloads and each button comes back. Then
		// url points at port 1, where nothing answers, and the button must come back again.
		db().UpdatePersonalValue("nLevel", "1");
		ListView list = openTeQuan(setup).findViewById(R.id.tequan_list);
		downloadGivesButtonBack(itemBtn(list, 3));
		downloadGivesButtonBack(itemBtn(list, 4));
		assertEquals("只有\"特权等级\"达到 1 级时，才可以下载", ShadowToast.getTextOfLatestToast());
		db().UpdatePersonalValue_isNeed("url", "http://127.0.0.1:1");
		downloadGivesButtonBack(itemBtn(list, 4));
	}

	private static void downloadGivesButtonBack(final Button download) throws Exception {
		download.performClick();
		// The button is hidden as soon as it is clicked, and the wait lasts until a failed
		// download shows it again.
		assertEquals(View.GONE, download.getVisibility());
		until(() -> download.getVisibility() == View.VISIBLE, "download button back");
	}

	/** Registers the account from the Setup tab, against this test's server. */
	private SetupPanel registered(String account) throws Exception {
		EnglishStudyTool tabs = startToTabs();
		pointAtServer();
		SetupPanel setup = (SetupPanel) openTab(tabs, "setup");
		register(setup, account);
		return setup;
	}

	private void pointAtServer() throws Exception {
		db().UpdatePersonalValue_isNeed("url", server.getBaseUrl());
	}

	/** From the app's start: three words planned from the Study tab, the review tab showing the first word's answer. */
	private ReviewActivity reviewAnswer() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		pointAtServer();
		// Three words are planned from the Study tab and the Review tab is resumed. AnswerBtn
		// shows the answer, and NoteBtn is pressed only if the note search button is still hidden,
		// because it toggles the panel.
		ReviewJobsTest.planWords(tabs, 3);
		ReviewActivity review = (ReviewActivity) ReviewJobsTest.resumeTab("review");
		review.findViewById(R.id.AnswerBtn).performClick();
		if (review.findViewById(R.id.ShearchNoteBtn).getVisibility() != View.VISIBLE)
			review.findViewById(R.id.NoteBtn).performClick();
		assertEquals(View.VISIBLE, review.findViewById(R.id.ShearchNoteBtn).getVisibility());
		return review;
	}

	private static int currentWordId(Activity review) {
		String name = ((TextView) review.findViewById(R.id.WordNameText)).getText().toString();
		// The id comes from Words_Library by the word text shown. If no row matches, the test
		// fails with that text as the message.
		Cursor c = db().GetMyDataBase().rawQuery("select wl_uWordID from Words_Library where wl_tWord=?",
				new String[] { name });
		assertTrue(name, c.moveToFirst());
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/** The account (made on the website) is registered with this device; the app holds it and its password. */
	private void registerHere(String account) throws Exception {
		String dev = ProjectCommon.g_Object.m_DeviceId;
		// The account is tied to this app's device id and check code, as a website account
		// registered on this device would be.
		assertEquals(1, api("account_register", "account", account, "password", "pw", "identifie", dev,
				"client_check_code", check(dev)).getInt("result"));
		db().UpdatePersonalValue_isNeed("account", account);
		db().UpdatePersonalValue_isNeed("password", "pw");
	}

	private static Activity noteScreen(Activity review, Class<? extends Activity> screen, int wordId) {
		return open(new Intent(review, screen).putExtra("WordID", wordId).putExtra("WordName", "w")
				.putExtra("ViewType", "Review"));
	}

	/** Another user (own device) registers and shares a note of the word through the server's HTTP API. */
	private void share(String user, String kind, int wordId, String text) throws Exception {
		// Each user gets its own device id "dev-" plus the name, so these registrations stay apart
		// from the app's device.
		assertEquals(1, api("account_register", "account", user, "password", "pw", "identifie", "dev-" + user,
				"client_check_code", check("dev-" + user)).getInt("result"));
		assertEquals(1, api("upload_" + kind, "account", user, "password", "pw", "word_id", "" + wordId, kind, text)
				.getInt("result"));
	}

	private void accept(String user, String kind, int noteId) throws Exception {
		assertEquals(1, api("accept_" + kind, "account", user, "password", "pw", kind + "_id", "" + noteId,
				"identifie", "dev-" + user, "client_check_code", check("dev-" + user)).getInt("result"));
	}

	private JSONObject find(String user, String kind, int wordId, int order, int page) throws Exception {
		JSONObject res = api("find_" + kind, "account", user, "word_id", "" + wordId, "order_type", "" + order,
				"page", "" + page);
		assertEquals(1, res.getInt("result"));
		return res;
	}

	private static String check(String dev) throws Exception {
		// The check code is the MD5 of the device id joined with the app's private code, computed
		// by the app's own GetMD5.
		return ProjectCommon.g_Object.GetMD5(dev + ProjectCommon.g_Object.m_PrivateCode);
	}

	private JSONObject api(String call, String... kv) throws Exception {
		StringBuilder url = new StringBuilder(server.getBaseUrl() + "/api/" + call + ".php?");
		for (int i = 0; i < kv.length; i += 2)
			url.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8").replace("+", "%20")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Taps a list row as the user would: the row's view goes to the list's item-click handler. */
	private static void clickRow(ListView list, int pos) {
		// The row view, its position and an id equal to the position go to the list's item-click
		// listener.
		list.performItemClick(row(list, pos), pos, pos);
	}

	private static void assertNote(ListView list, int pos, String text, String count, String user) {
		View v = row(list, pos);
		assertEquals(text, ((TextView) v.findViewById(R.id.NoteContentText)).getText().toString());
		assertEquals(count, ((TextView) v.findViewById(R.id.AcceptCountText)).getText().toString());
		assertEquals(user, ((TextView) v.findViewById(R.id.UserNameText)).getText().toString());
	}

	private static void waitCount(final ListView list, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A matching count alone is not enough. The last row must build, and row 0 must
				// not be the loading row that shows while a page is fetched.
				return list.getAdapter().getCount() == count && list.getAdapter().getView(count - 1, null, list) != null
						&& !texts(row(list, 0)).startsWith("正在加载");
			}
		}, count + " rows");
	}

	/** Scrolls to the list's end, as the user does to load the next page. */
	private static void nextPage(final ListView list, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				// The selection moves to the last row, and the layout pass then puts the list at
				// its end, which is how the user's scroll asks for more. This repeats until the
				// count reaches the expected value.
				list.setSelection(a.getCount() - 1);
				list.layout(0, 0, 480, 800);
				return a.getCount() == count;
			}
		}, "next page");
	}

	private static Dialog waitLoginDialog() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The login dialog is told apart by its LoginBtn. Once it shows, the latest toast
				// must be the login prompt.
				return d != null && d.isShowing() && d.findViewById(R.id.LoginBtn) != null;
			}
		}, "login dialog");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_login_msg), ShadowToast.getTextOfLatestToast());
		return ShadowDialog.getLatestDialog();
	}

	/** Registers in the login dialog; the planned words are kept. */
	private static void registerKeepingData(Dialog login, String account) throws Exception {
		fill(login, account, "secret1", "secret1");
		login.findViewById(R.id.LoginBtn).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The keep-data question appears because words are already planned locally. Its
				// positive button keeps them, which the count of 3 then confirms.
				return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
						&& "保留数据".contentEquals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			}
		}, "keep-data question");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("学员注册并登录成功！");
		assertEquals(3, db().GetAllStudyWordsCount());
	}

	private static TeQuanActivity openTeQuan(SetupPanel setup) {
		ListView rows = setup.findViewById(R.id.setup_list);
		// Setup row 3 opens the privilege screen; the started intent is checked to name
		// TeQuanActivity before it is built.
		shadowOf(rows).performItemClick(3);
		Intent intent = shadowOf(setup).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(TeQuanActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	private static Button itemBtn(ListView list, int pos) {
		return row(list, pos).findViewById(R.id.itemBtn);
	}
}

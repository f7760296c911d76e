/*
 * Robolectric tests that drive the review tab, word pronunciation and today's-reviewed-words
 * screen through real clicks, then check the effects in the database and the views. planWords
 * fills the study plan through the Study tab and word library, resumeTab brings the review screen
 * up, rate reveals the answer and presses a feedback button, and studyLog reads back the
 * scheduling row. Every test starts from startToTabs and a plan made by planWords, and every check
 * reads the database through db(). The AssetSoundPool shadow keeps the last pool and load path in
 * static fields, so the pronunciation test can tell what was loaded and played.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.word.TodayReWordsActivity;
import tool.english_study_tool.word.WordAnswerActivity;
import tool.english_study_tool.word.WordsListActivity;

/** Jobs 3, 4 and 8: review, pronunciation and today's reviewed words. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReviewJobsTest.AssetSoundPool.class)
public class ReviewJobsTest extends AppRun {

	/** Host for SoundPool.load(AssetFileDescriptor), native on a device: loads it as a path "asset:<length>". */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		/**
		 * Static so a test can reach the pool the app created; the value carries over between
		 * tests, so a test that polls for a new load clears lastPath first.
		 */
		static AssetSoundPool last;
		static String lastPath;

		/**
		 * An asset descriptor becomes the path "asset:" plus its length, which routes it through
		 * the path overload and its bookkeeping. The test builds the same string from openFd, so
		 * two assets of equal length would give the same path.
		 */
		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			return load("asset:" + afd.getLength(), priority);
		}

		@Override
		@Implementation
		protected int load(String path, int priority) {
			// Recorded before delegating, so that notifyPathLoaded and wasPathPlayed can be called
			// on this instance later.
			last = this;
			lastPath = path;
			return super.load(path, priority);
		}
	}

	/** Adds the first `count` library words to the plan from the Study tab. */
	static void planWords(EnglishStudyTool tabs, int count) throws Exception {
		// The limit is stored before the library is opened, and the final assertion expects
		// exactly `count` planned words.
		db().UpdatePersonalValue_isNeed("StudyLimitCount", "" + count);
		Activity study = openTab(tabs, "learn");
		ExpandableListView books = study.findViewById(R.id.book_list);
		// Clicking group 0 opens the first book, which must start the word library with StudyType
		// "WordLibrary".
		books.performItemClick(null, 0, 0);
		Intent libraryIntent = shadowOf(study).getNextStartedActivity();
		assertEquals("WordLibrary", libraryIntent.getStringExtra("StudyType"));
		WordsListActivity library = open(libraryIntent);
		library.findViewById(R.id.OrderSelectWordBtn).performClick();
		library.findViewById(R.id.SaveSelectWordBtn).performClick();
		// Two dialogs follow the save, and each is answered with its negative button. idle() runs
		// posted work, so the second dialog exists before getLatestAlertDialog fetches it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(count, db().GetAllStudyWordsCount());
	}

	/** Pauses and resumes a tab's screen, as TabHost does when the user comes back to it. */
	static Activity resumeTab(String tag) {
		// Pausing and resuming re-runs the screen's resume logic, which re-reads settings and due
		// words; later tests rely on this after changing the database. This fails with an
		// exception if the tab was never started.
		TabContentShadow.started.get(tag).pause().resume();
		return TabContentShadow.get(tag);
	}

	private static String word(Activity review) {
		return ((TextView) review.findViewById(R.id.WordNameText)).getText().toString();
	}

	/**
	 * The word must exist: moveToFirst is not checked, and getInt fails on an empty cursor.
	 */
	private static int wordId(String name) {
		Cursor c = db().GetMyDataBase().rawQuery("select wl_uWordID from Words_Library where wl_tWord=?",
				new String[] { name });
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/** Study_Log row: last test, next study, feedback 1..3, know, vague, forget counts. */
	private static long[] studyLog(int wordId) {
		Cursor c = db().GetMyDataBase().rawQuery("select sl_uLastTestTime, sl_uNextStudyTime, sl_uFeedbackID1,"
				+ " sl_uFeedbackID2, sl_uFeedbackID3, sl_uKnowNum, sl_uVagueNum, sl_uForgetNum from Study_Log"
				+ " where sl_uWordID=?", new String[] { "" + wordId });
		long[] row = null;
		if (c.moveToFirst()) {
			row = new long[8];
			for (int i = 0; i < 8; i++)
				row[i] = c.getLong(i);
		}
		c.close();
		return row;
	}

	/**
	 * The name is read before clicking, because a rating moves the screen on to the next word.
	 */
	private static String rate(Activity review, int button) {
		String name = word(review);
		review.findViewById(R.id.AnswerBtn).performClick();
		review.findViewById(button).performClick();
		return name;
	}

	// Job 3: planned words come up, are rated, scheduled in Study_Log and re-tested in the session.
	@Test
	public void reviewRatesSchedulesAndRetestsPlannedWords() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		planWords(tabs, 8);
		ReviewActivity review = (ReviewActivity) resumeTab("review");
		assertEquals(View.VISIBLE, review.findViewById(R.id.AnswerBtn).getVisibility());
		assertEquals(View.INVISIBLE, review.findViewById(R.id.AnswerLayout).getVisibility());
		review.findViewById(R.id.AnswerBtn).performClick();
		assertEquals(View.VISIBLE, review.findViewById(R.id.AnswerLayout).getVisibility());
		assertTrue(((TextView) review.findViewById(R.id.MeanText)).getText().length() > 0);

		String known = word(review);
		review.findViewById(R.id.KnowBtn).performClick();
		long[] log = studyLog(wordId(known));
		// Know stores feedback 2 with a know count of 1, and the next study comes at least two
		// days (172800 s) after the test, which is "now" within 5 s.
		assertEquals(2, log[2]);
		assertEquals(1, log[5]);
		assertTrue(Math.abs(log[0] - ProjectCommon.g_Object.GetNowTimeSeconds()) < 5);
		assertTrue(log[1] - log[0] >= 2 * 86400);

		String vague = rate(review, R.id.IllegibilityBtn);
		log = studyLog(wordId(vague));
		assertEquals(3, log[2]);
		// Vague stores feedback 3 with an interval of 108000 s (30 hours), and Forget stores 4
		// with 22 × 3600 = 79200 s; each allows 1 s of slack.
		assertEquals(108000, log[1] - log[0], 1);
		String forgotten = rate(review, R.id.ForgetBtn);
		log = studyLog(wordId(forgotten));
		assertEquals(4, log[2]);
		assertEquals(22 * 3600, log[1] - log[0], 1);

		// last word: shown with its answer, may be rated once more
		String current = word(review);
		// LastWordBtn steps back through the history, first to the forgotten word and then to the
		// vague one. NextWordBtn moves forward again to the forgotten word, and rating it Know
		// brings back the word that was current.
		review.findViewById(R.id.LastWordBtn).performClick();
		assertEquals(forgotten, word(review));
		assertEquals(View.VISIBLE, review.findViewById(R.id.NextWordBtn).getVisibility());
		review.findViewById(R.id.LastWordBtn).performClick();
		assertEquals(vague, word(review));
		assertEquals(View.VISIBLE, review.findViewById(R.id.ReturnCurrentWordBtn).getVisibility());
		review.findViewById(R.id.NextWordBtn).performClick();
		review.findViewById(R.id.KnowBtn).performClick();
		assertEquals(current, word(review));
		log = studyLog(wordId(forgotten));
		// Re-rating replaces the earlier Forget result: feedback becomes 2, know 1 and forget 0,
		// rather than adding a second result.
		assertEquals(2, log[2]);
		assertEquals(1, log[5]);
		assertEquals(0, log[7]);

		// an untested new word can be deleted from the plan
		String untested = word(review);
		// A last test time of 0 marks a word never tested, and only then is deleteBtn expected.
		assertEquals(0, studyLog(wordId(untested))[0]);
		assertEquals(View.VISIBLE, review.findViewById(R.id.deleteBtn).getVisibility());
		review.findViewById(R.id.deleteBtn).performClick();
		assertNull(studyLog(wordId(untested)));
		assertNotEquals(untested, word(review));
		// Eight planned words minus the deleted one leaves 7.
		assertEquals(7, db().GetAllStudyWordsCount());

		List<String> next = new ArrayList<String>();
		for (int i = 0; i < 6; i++)
			next.add(rate(review, R.id.KnowBtn));
		// Within the session the vague word comes back for a re-test but the forgotten one, now
		// rated Know, does not. Rating the re-test Know leaves the stored feedback at 3.
		assertTrue(next.toString(), next.contains(vague) && !next.contains(forgotten));
		assertEquals(3, studyLog(wordId(vague))[2]);
	}

	// Job 3: a word due 30 days after its last test converges: its next interval grows by less than its rate.
	@Test
	public void longIntervalConverges() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		planWords(tabs, 1);
		ReviewActivity review = (ReviewActivity) resumeTab("review");
		int id = wordId(rate(review, R.id.KnowBtn));
		// This updates every row, and only one word is planned. The word last tested 30 days ago
		// is now due, and its two earlier feedbacks are Know; LoadReviewWords rebuilds the list so
		// it comes up again.
		db().GetMyDataBase().execSQL("update Study_Log set sl_uNextStudyTime=sl_uLastTestTime,"
				+ " sl_uLastTestTime=sl_uLastTestTime-30*86400, sl_uFeedbackID2=2, sl_uFeedbackID3=2");
		ReviewActivity.LoadReviewWords(review);
		rate(review, R.id.KnowBtn);
		long[] log = studyLog(id);
		// Expected interval: 1.5^1.05 ≈ 1.531, 3/1.531 ≈ 1.96, so about 30 × 2.96 ≈ 89 days,
		// within 2 s.
		assertEquals(30 * 86400 * (1 + 3 / Math.pow(1.5, 1.05)), log[1] - log[0], 2);
	}

	// Job 3: answer sections follow review_list_sort; the daily prompt when due words exceed the review amount.
	@Test
	public void answerSectionsFollowSortAndOverdueReviewsPrompt() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		planWords(tabs, 3);
		ReviewActivity review = (ReviewActivity) resumeTab("review");
		// The new order only takes effect after the screen resumes again. The checks then find the
		// note laid out below MeanText, the example below WordNoteText, and the yufa line hidden.
		db().UpdatePersonalValue_isNeed("review_list_sort", "11:13:2:16:17:18:19:14:15");
		review = (ReviewActivity) resumeTab("review");
		review.findViewById(R.id.AnswerBtn).performClick();
		View example = review.findViewById(R.id.ExampleLayout);
		View note = review.findViewById(R.id.helpLineLayout);
		assertEquals(R.id.MeanText, ((RelativeLayout.LayoutParams) note.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
		assertEquals(R.id.WordNoteText,
				((RelativeLayout.LayoutParams) example.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
		assertEquals(View.GONE, review.findViewById(R.id.yufaLineLayout).getVisibility());
		assertEquals(View.VISIBLE, review.findViewById(R.id.WordExampleText).getVisibility());
		// The example button both hides the example text and saves show_eg as "0".
		review.findViewById(R.id.ExampleBtn).performClick();
		assertEquals(View.GONE, review.findViewById(R.id.WordExampleText).getVisibility());
		assertEquals("0", db().getPersonalValue("show_eg"));

		for (int i = 0; i < 3; i++)
			rate(review, R.id.KnowBtn);
		// After all three words are rated, TextLayout shows and the feedback buttons are hidden.
		assertTrue(review.findViewById(R.id.TextLayout).getVisibility() == View.VISIBLE);
		assertFalse(review.findViewById(R.id.FeedBackBtnLayout).isShown());
		// Moving both times back 864000 s (10 days) makes all 3 words due, and a review limit of 2
		// is below that, so the resume shows the prompt.
		db().GetMyDataBase().execSQL("update Study_Log set sl_uLastTestTime=sl_uLastTestTime-864000,"
				+ " sl_uNextStudyTime=sl_uNextStudyTime-864000");
		db().UpdatePersonalValue_isNeed("ReviewLimitCount", "2");
		db().GetMyDataBase().execSQL("update Var_Config set vc_tValue='1' where vc_tVarName='run_machine'");
		resumeTab("review");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("今天需要复习的单词数为 3 个"));
		prompt.dismiss();
		resumeTab("review");
		// The second resume creates no new dialog, so the prompt appears once.
		assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
	}

	// GetPhonetics through the answer view: US only, UK only, both.
	@Test
	public void phoneticsShowUsUkOrBoth() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		planWords(tabs, 3);
		// The lowest planned id gets an empty UK value and the highest a null US value, while the
		// middle word keeps both, so all three display cases appear.
		db().GetMyDataBase().execSQL("update Words_Library set wl_tPhonetics_UK='' where wl_uWordID="
				+ "(select min(sl_uWordID) from Study_List)");
		db().GetMyDataBase().execSQL("update Words_Library set wl_tPhonetics_USA=null where wl_uWordID="
				+ "(select max(sl_uWordID) from Study_List)");
		ReviewActivity review = (ReviewActivity) resumeTab("review");
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			Cursor c = db().GetMyDataBase().rawQuery(
					"select wl_tPhonetics_USA, wl_tPhonetics_UK from Words_Library where wl_tWord=?",
					new String[] { word(review) });
			c.moveToFirst();
			String us = c.getString(0), uk = c.getString(1);
			c.close();
			String phonetics = ((TextView) review.findViewById(R.id.PronounceText)).getText().toString();
			// A null US value is tested first, so only the UK text shows. An empty UK value shows
			// only the US text.
			shown.add(us == null ? "uk" : uk.equals("") ? "us" : "both");
			assertEquals(us == null ? "英［" + uk + "］" : uk.equals("") ? "美［" + us + "］" : "美［" + us + "］ 英［" + uk + "］",
					phonetics);
			rate(review, R.id.KnowBtn);
		}
		assertTrue(shown.containsAll(java.util.Arrays.asList("us", "uk", "both")));
	}

	// Job 4: pronounce from the bundled asset, then from a downloaded voice zip; auto-pronounce setting.
	@Test
	public void pronunciationFromAssetsThenVoiceZipAndAuto() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		planWords(tabs, 3);
		ReviewActivity review = (ReviewActivity) resumeTab("review");
		String name = word(review);
		// Expected path, built from the bundled file words_voices/<first letter>/<word>.mp3;
		// openFd throws if that asset is absent.
		String asset = "asset:" + review.getAssets()
				.openFd("words_voices/" + name.charAt(0) + "/" + name + ".mp3").getLength();
		int toasts = ShadowToast.shownToastCount();
		review.findViewById(R.id.WordNameText).performClick();
		assertEquals(asset, AssetSoundPool.lastPath);
		// Simulates the load finishing, so the app's load-complete listener plays the sound, and
		// an unchanged toast count means no error was shown.
		AssetSoundPool.last.notifyPathLoaded(asset, true);
		assertTrue(AssetSoundPool.last.wasPathPlayed(asset));
		assertEquals(toasts, ShadowToast.shownToastCount());

		ProjectCommon pCommon = ProjectCommon.g_Object;
		// "tree" has no voice yet, so a toast naming the voice extension pack is expected.
		pCommon.m_PronunciationMgr.PlayPronunciation("tree", false, review);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("语音扩展包"));

		// Writes a zip holding words_voices/t/tree.mp3 at the download file path. After
		// changeNetSoundFile, playing "tree" extracts it to the data path as tree.mp3 and loads it
		// from there.
		File zip = new File(pCommon.getData_PATH() + pCommon.m_downSoundFile1);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("words_voices/t/tree.mp3"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		pCommon.m_PronunciationMgr.changeNetSoundFile();
		pCommon.m_PronunciationMgr.PlayPronunciation("tree", false, review);
		String extracted = pCommon.getData_PATH() + "tree.mp3";
		assertEquals(extracted, AssetSoundPool.lastPath);
		AssetSoundPool.last.notifyPathLoaded(extracted, true);
		assertTrue(AssetSoundPool.last.wasPathPlayed(extracted));
		// "zebra" is in neither source, so the toast names the voice base pack.
		pCommon.m_PronunciationMgr.PlayPronunciation("zebra", false, review);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("语音基础包"));

		db().UpdatePersonalValue_isNeed("autoAudio", "1");
		// Cleared so that the loop only stops on a load caused by auto-pronounce. It idles for up
		// to 5 s because playback of the next word is posted.
		AssetSoundPool.lastPath = null;
		rate(review, R.id.KnowBtn);
		String next = word(review);
		long end = System.currentTimeMillis() + 5000;
		while (AssetSoundPool.lastPath == null && System.currentTimeMillis() < end)
			idle();
		assertNotNull("auto pronounce of " + next, AssetSoundPool.lastPath);
	}

	// Job 8: today's reviewed words by result, search, open a word.
	@Test
	public void todaysReviewedWordsByResult() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		planWords(tabs, 4);
		ReviewActivity review = (ReviewActivity) resumeTab("review");
		rate(review, R.id.KnowBtn);
		rate(review, R.id.IllegibilityBtn);
		String forgot1 = rate(review, R.id.ForgetBtn);
		String forgot2 = rate(review, R.id.ForgetBtn);
		// Setting both older feedbacks to 4 makes the second forgotten word also count under 顽固.
		// The loop then rates Know until the word text is empty, at most 20 times, to end the
		// session.
		db().GetMyDataBase().execSQL("update Study_Log set sl_uFeedbackID2=4, sl_uFeedbackID3=4 where sl_uWordID=?",
				new Object[] { wordId(forgot2) });
		for (int i = 0; i < 20 && word(review).length() > 0; i++)
			rate(review, R.id.KnowBtn);
		assertEquals(View.VISIBLE, review.findViewById(R.id.todayRE_Btn).getVisibility());
		review.findViewById(R.id.todayRE_Btn).performClick();
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(TodayReWordsActivity.class.getName(), intent.getComponent().getClassName());
		TodayReWordsActivity today = open(intent);
		// The counts reflect the first rating of each word: 1 known, 1 vague, 2 forgotten, of
		// which 1 is also 顽固.
		assertEquals("认识\n1", ((TextView) today.findViewById(R.id.btn1)).getText().toString());
		assertEquals("模糊\n1", ((TextView) today.findViewById(R.id.btn2)).getText().toString());
		assertEquals("忘记\n2", ((TextView) today.findViewById(R.id.btn3)).getText().toString());
		assertEquals("顽固\n1", ((TextView) today.findViewById(R.id.btn4)).getText().toString());
		assertTrue(texts(today.getWindow().getDecorView()).contains(forgot1));

		android.support.v4.view.ViewPager pager = today.findViewById(R.id.WordListViewPager);
		// The page holding both forgotten words is the one searched; if none matches, forgotPage
		// stays null and the next line throws.
		View forgotPage = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i)).contains(forgot1) && texts(pager.getChildAt(i)).contains(forgot2))
				forgotPage = pager.getChildAt(i);
		ListView list = forgotPage.findViewById(R.id.word_list);
		String last = ((TextView) list.getChildAt(1).findViewById(R.id.WordItemNameText)).getText().toString();
		((EditText) forgotPage.findViewById(R.id.SearchWordEdit)).setText(last.substring(0, 3));
		assertEquals(1, list.getSelectedItemPosition());

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(today).getNextStartedActivity();
		assertEquals(WordAnswerActivity.class.getName(), open.getComponent().getClassName());
		// The click opens WordAnswerActivity in pager mode with that word's id, the ids of both
		// words on the page, and position 1.
		assertEquals(wordId(last), open.getIntExtra("WordID", 0));
		assertEquals("WordPager", open.getStringExtra("ViewType"));
		assertEquals(2, open.getIntArrayExtra("WordsID").length);
		assertEquals(1, open.getIntExtra("currPos", 0));
		assertTrue(texts(open(open).getWindow().getDecorView()).contains(last));

		// btn1 switches the pager back to the first page.
		today.findViewById(R.id.btn1).performClick();
		assertEquals(0, pager.getCurrentItem());
	}
}

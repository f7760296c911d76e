/*
 * Exercises the Study tab, the word-book lists and the word detail pager against the app's seeded
 * library, starting from AppRun's tab host. openBook reaches a book by expanding its class group
 * in the ExpandableListView and clicking the child's flat position. WordsListActivity fills its
 * rows on a timer, so tests pass it through loaded before reading rows. field reaches private
 * views and timers by name, and layout measures the root at 480x800 so that list children exist
 * before rows are read or clicked. Each save goes through the negative button of the confirm
 * dialog and is checked through GetAllStudyWordsCount.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.note.NoteActivity;
import tool.english_study_tool.note.YuFaActivity;
import tool.english_study_tool.study.LocalFileList;
import tool.english_study_tool.study.StudyActivity;
import tool.english_study_tool.word.WordAnswerActivity;
import tool.english_study_tool.word.WordsListActivity;

/** Jobs 5, 6 and 7: the Study tab, the word lists and the word detail pager. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest extends AppRun {

	@Test
	public void studyTabListsBooksAndExtractsWordsFromTexts() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		ExpandableListView books = study.findViewById(R.id.book_list);
		idle();
		String rows = texts(books);
		// With nothing studied, the library header shows 0 of 70, and each class row shows its
		// number of books in brackets.
		assertTrue(rows, rows.contains("总词库 (0/70)") && rows.contains("基础词汇 (2)") && rows.contains("考试词汇 (1)"));
		// Flat position 0 is the whole-library row, which starts a list with StudyType WordLibrary
		// and all 70 words.
		shadowOf(books).performItemClick(0);
		Intent all = shadowOf(study).getNextStartedActivity();
		assertEquals("WordLibrary", all.getStringExtra("StudyType"));
		assertEquals(70, all.getIntExtra("WordCount", 0));
		Intent book = openBook(study, 1, 0);
		assertEquals(WordsListActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("童话故事词汇", book.getStringExtra("BookName"));
		assertEquals(20, book.getIntExtra("WordCount", 0));

		// The text button switches to extraction. From file 0 only the first six extracted words
		// are checked, and in order.
		study.findViewById(R.id.text_btn).performClick();
		assertEquals(Arrays.asList("good", "king", "young", "queen", "dark", "forest"),
				extract(study, 0).subList(0, 6));
		// A file written into the shared text directory is expected at index 1. From its sentence
		// only apple, queen and king come out, lower-cased, and "an", "for", "the" and "and" are
		// dropped.
		File mine = new File(ProjectCommon.shared(study).getFileTextDir(), "mine.txt");
		mine.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(mine)) {
			out.write("An apple for the Queen and the king.".getBytes("UTF-8"));
		}
		assertEquals(Arrays.asList("apple", "queen", "king"), extract(study, 1));
	}

	@Test
	public void wordListPicksSavesAndDeletesPlanWords() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		WordsListActivity list = loaded(open(openBook(study, 1, 0)));
		assertEquals("全部\n20", text(list, R.id.btn1));
		assertEquals("apple", rowWord(list, "m_AllWordsListView", 0));
		// The first press of OrderBtn puts queen first and the second press returns to the first
		// order. The search is then typed in that order.
		list.findViewById(R.id.OrderBtn).performClick();
		list = loaded(list);
		assertEquals("queen", rowWord(list, "m_AllWordsListView", 0));
		list.findViewById(R.id.OrderBtn).performClick();
		list = loaded(list);
		((EditText) page(list, "m_AllWordsView").findViewById(R.id.SearchWordEdit)).setText("m");
		// Row -1 tells rowWord to read the selected row, which the search for "m" moves to mirror.
		assertEquals("mirror", rowWord(list, "m_AllWordsListView", -1));

		// Ordered picking selects 20 against a limit of 50, as btn3 shows.
		list.findViewById(R.id.OrderSelectWordBtn).performClick();
		assertEquals("已选择\n20/50", text(list, R.id.btn3));
		list.findViewById(R.id.SaveSelectWordBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		assertEquals(20, db.GetAllStudyWordsCount());
		assertEquals("一共保存了20个新单词", ShadowToast.getTextOfLatestToast());
		// last_look_bookID remembers this book, so after the resume below the Study tab's first
		// row starts this book with BookID 1.
		assertEquals("1", db.getPersonalValue("last_look_bookID"));
		list = loaded(list);

		list.findViewById(R.id.btn4).performClick();
		ListView studied = (ListView) field(list, "m_StudiedWordListView");
		layout(studied);
		// On the studied page, the first row's state button removes that word from the plan,
		// leaving 19.
		studied.getChildAt(0).findViewById(R.id.ChangeStudyStateBtn).performClick();
		assertEquals(19, db.GetAllStudyWordsCount());

		// Pausing and resuming the learn tab makes it redraw, so its first row carries the new
		// studied count of 19.
		TabContentShadow.started.get("learn").pause().resume();
		ExpandableListView books = study.findViewById(R.id.book_list);
		layout(books);
		shadowOf(books).performItemClick(0);
		Intent last = shadowOf(study).getNextStartedActivity();
		assertEquals(1, last.getIntExtra("BookID", 0));
		assertEquals(19, last.getIntExtra("StudiedCount", 0));
	}

	// The order switch tapped while a word book still loads: the rows fill all the same.
	@Test
	public void orderSwitchWhileABookLoads() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		WordsListActivity list = open(openBook(study, 1, 0));
		for (int tap = 0; tap < 2; tap++) {
			list.findViewById(R.id.OrderBtn).performClick();
			// The real half-second sleep lets the background load run between the taps; the rows
			// must still fill afterwards.
			Thread.sleep(500);
		}
		list = loaded(list);
		assertTrue(rowWord(list, "m_AllWordsListView", 0).length() > 0);
	}

	// The last book is gone from the library: the Study tab drops its row and still draws.
	@Test
	public void lastBookGoneFromTheLibrary() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		// The last book is recorded first and then deleted from books, so the resumed tab must
		// drop its row and still list the whole library first.
		db().UpdatePersonalValue_isNeed("last_look_bookID", "1");
		ExpandableListView books = openTab(tabs, "learn").findViewById(R.id.book_list);
		layout(books);
		db().GetMyDataBase().execSQL("delete from books where b_uId=1");
		TabContentShadow.started.get("learn").pause().resume();
		shadowOf(books).performItemClick(1);
		layout(books);
		assertTrue(texts(books), texts(books).startsWith("总词库 (0/70)\n基础词汇"));
	}

	// Two saves in a book of the last class, then back to the Study tab: the new last-book row and counts.
	@Test
	public void secondSaveInTheLastClassThenBackToTheStudyTab() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		WordsListActivity list = loaded(open(openBook(study, 2, 0)));
		// StudyLimitCount is raised before each save, from 3 to 6, so the second save adds three
		// more words and the total is 6.
		for (int saved = 3; saved <= 6; saved += 3) {
			db().UpdatePersonalValue_isNeed("StudyLimitCount", "" + saved);
			list.findViewById(R.id.OrderSelectWordBtn).performClick();
			list.findViewById(R.id.SaveSelectWordBtn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			list = loaded(list);
		}
		assertEquals(6, db().GetAllStudyWordsCount());
		TabContentShadow.started.get("learn").pause().resume();
		ExpandableListView books = study.findViewById(R.id.book_list);
		layout(books);
		String rows = texts(books);
		// Splitting into 3 parts means the label "四级核心词汇 (6/" appears twice: once in the new
		// last-book row and once under its class.
		assertEquals(rows, 3, rows.split("四级核心词汇 \\(6/").length);
		assertTrue(rows, rows.contains("总词库 (6/"));
	}

	@Test
	public void savingKeepsToTheStudyLimitAndRandomPicksAreNewWords() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		ProjectCommon pCommon = ProjectCommon.g_Object;
		DBHelper db = pCommon.m_DBHelper;
		db.UpdatePersonalValue("account", "u");
		// The net limit of 5 is stored with a check code, the MD5 of the device id, the private
		// code and "5", under a non-empty account.
		db.saveNetInfo(new JSONObject().put("nStudyLimit", "5")
				.put("sLimitCheckCode", pCommon.GetMD5(pCommon.m_DeviceId + pCommon.m_PrivateCode + "5")));
		WordsListActivity list = loaded(open(openBook(study, 1, 0)));
		list.findViewById(R.id.RandomSelectWordBtn).performClick();
		assertEquals("已选择\n20/50", text(list, R.id.btn3));
		list.findViewById(R.id.SaveSelectWordBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Of the 20 random picks only 5 are saved. The selection shrinks to 15 and the limit shown
		// drops to 45, which is 50 minus 5.
		assertEquals(5, db.GetAllStudyWordsCount());
		assertEquals("已选择\n15/45", text(list, R.id.btn3));

		list = loaded(list);
		list.findViewById(R.id.SaveSelectWordBtn).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// With the limit already reached, a second save is refused by a dialog that names the
		// limit of 5, and the count stays at 5.
		assertTrue(shadowOf(refused).getMessage().toString().contains("总学习上限（5）"));
		assertEquals(5, db.GetAllStudyWordsCount());
	}

	@Test
	public void wordPagerPagesTheListAndOpensNotes() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		study.findViewById(R.id.text_btn).performClick();
		extract(study, 0);
		WordsListActivity list = open(shadowOf(study).getNextStartedActivity());
		ListView news = (ListView) field(list, "m_NewWordsListView");
		layout(news);
		// New-word row 2 of the extracted list is young, id 29, in table 1 at position 2. The
		// pager's title shows position + 1, so 3 over the number of ids.
		shadowOf(news).performItemClick(2);
		Intent pager = shadowOf(list).getNextStartedActivity();
		assertEquals("WordPager", pager.getStringExtra("ViewType"));
		assertEquals(29, pager.getIntExtra("WordID", 0));
		assertEquals(1, pager.getIntExtra("currTbl", -1));
		assertEquals(2, pager.getIntExtra("currPos", -1));
		int count = pager.getIntArrayExtra("WordsID").length;

		WordAnswerActivity answer = open(pager);
		assertEquals("3/" + count, text(answer, R.id.TitleText));
		assertEquals("young", text(answer, R.id.WordNameText));
		answer.findViewById(R.id.NextWordBtn).performClick();
		assertEquals("4/" + count, text(answer, R.id.TitleText));
		assertEquals("queen", text(answer, R.id.WordNameText));

		answer.findViewById(R.id.NoteBtn).performClick();
		answer.findViewById(R.id.ShearchNoteBtn).performClick();
		Intent note = shadowOf(answer).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
		assertEquals("WordAnswer", note.getStringExtra("ViewType"));
		assertEquals(21, note.getIntExtra("WordID", 0));
		ProjectCommon.g_Object.m_DBHelper.UpdateStudyMnemonic("queen in a crown", 21);
		// Result code 10 after the mnemonic is updated refreshes the note text, and 11 refreshes
		// the grammar text. Then 110 shows a message beginning "采纳成功".
		shadowOf(answer).receiveResult(note, 10, null);
		assertTrue(text(answer, R.id.WordNoteText).contains("queen in a crown"));

		answer.findViewById(R.id.YuFaBtn).performClick();
		answer.findViewById(R.id.ShearchYuFaBtn).performClick();
		Intent yufa = shadowOf(answer).getNextStartedActivity();
		assertEquals(YuFaActivity.class.getName(), yufa.getComponent().getClassName());
		ProjectCommon.g_Object.m_DBHelper.UpdateMyYuFa("queen: a noun", 21);
		shadowOf(answer).receiveResult(yufa, 11, null);
		assertTrue(text(answer, R.id.WordYuFaText).contains("queen: a noun"));
		shadowOf(answer).receiveResult(note, 110, null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("采纳成功"));
	}

	@Test
	public void studiedLibrarySearchAndUnloadedPagerFollowTheListOrder() throws Exception {
		StudyActivity study = (StudyActivity) openTab(startToTabs(), "learn");
		ExpandableListView books = study.findViewById(R.id.book_list);
		layout(books);
		shadowOf(books).performItemClick(0);
		WordsListActivity list = loaded(open(shadowOf(study).getNextStartedActivity()));
		ListView all = (ListView) field(list, "m_AllWordsListView");
		layout(all);
		shadowOf(all).performItemClick(0);
		// With fewer than 60 studied words, a whole-library row only shows this toast instead of
		// opening the word.
		assertEquals("学习单词数达到60个后，才可以查看单词内容！", ShadowToast.getTextOfLatestToast());
		db().UpdatePersonalValue_isNeed("StudyLimitCount", "70");
		list.findViewById(R.id.RandomSelectWordBtn).performClick();
		list.findViewById(R.id.SaveSelectWordBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		assertEquals(70, db.GetAllStudyWordsCount());
		// Every word but 29 gets last test time 1 and a next study time equal to its own id, which
		// fixes the studied list's order for the checks below.
		db.GetMyDataBase().execSQL("update Study_Log set sl_uLastTestTime=1, sl_uNextStudyTime=sl_uWordID where sl_uWordID<>29");

		list.findViewById(R.id.btn4).performClick();
		ListView studied = (ListView) field(list, "m_StudiedWordListView");
		layout(studied);
		EditText search = (EditText) page(list, "m_StudiedWordsView").findViewById(R.id.SearchWordEdit);
		search.setText("k");
		assertEquals("kind", rowWord(list, "m_StudiedWordListView", -1));
		search.setText("y");
		assertEquals("young", rowWord(list, "m_StudiedWordListView", -1));

		// Every id is -1, so the pager has no id to take. Next still brings apple, following the
		// order of table 3.
		int[] ids = new int[70];
		Arrays.fill(ids, -1);
		Intent pager = new Intent(list, WordAnswerActivity.class).putExtra("WordID", 29).putExtra("ViewType", "WordPager")
				.putExtra("WordsID", ids).putExtra("currTbl", 3).putExtra("currPos", 0);
		WordAnswerActivity answer = open(pager);
		assertEquals("young", text(answer, R.id.WordNameText));
		answer.findViewById(R.id.NextWordBtn).performClick();
		assertEquals("apple", text(answer, R.id.WordNameText));

		// 60 words studied: a word book's rows open the word's details
		WordsListActivity book = loaded(open(openBook(study, 1, 0)));
		all = (ListView) field(book, "m_AllWordsListView");
		layout(all);
		shadowOf(all).performItemClick(0);
		assertEquals(WordAnswerActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens a book of a class (group); the classes before it are collapsed. */
	private static Intent openBook(StudyActivity study, int group, int child) {
		ExpandableListView books = study.findViewById(R.id.book_list);
		layout(books);
		// A click on an expanded group collapses it, so the group is clicked only when collapsed.
		// The child's flat position, group + 1 + child, assumes every group before it is
		// collapsed.
		if (!books.isGroupExpanded(group))
			shadowOf(books).performItemClick(group);
		layout(books);
		shadowOf(books).performItemClick(group + 1 + child);
		return shadowOf(study).getNextStartedActivity();
	}

	/**
	 * Picks a file in LocalFileList and hands that activity's result back to the study screen by
	 * hand with receiveResult. It then extracts and returns the names held in StudyActivity's
	 * static extract list.
	 */
	private static List<String> extract(StudyActivity study, int file) throws Exception {
		study.findViewById(R.id.SelectLocalFileBtn).performClick();
		Intent pick = shadowOf(study).getNextStartedActivity();
		assertEquals(LocalFileList.class.getName(), pick.getComponent().getClassName());
		Activity files = open(pick);
		ListView fileList = files.findViewById(R.id.FileListView);
		layout(fileList);
		shadowOf(fileList).performItemClick(file);
		shadowOf(study).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		study.findViewById(R.id.ExtractWordsBtn).performClick();
		List<String> words = new ArrayList<String>();
		for (ProjectCommon.WordDataStruct w : StudyActivity.GetExtraWordsList())
			words.add(w.m_sWordName);
		return words;
	}

	/**
	 * Idles until m_MyGetWordListTimer is null, for at most 30 seconds. It returns the same
	 * activity either way, so a load that never ends shows up only in later assertions.
	 */
	private static WordsListActivity loaded(WordsListActivity list) {
		long end = System.currentTimeMillis() + 30000;
		do
			idle();
		while (field(list, "m_MyGetWordListTimer") != null && System.currentTimeMillis() < end);
		return list;
	}

	/**
	 * A negative row means the selected position. The child index is offset by the first visible
	 * position because the ListView only has children for the rows on screen.
	 */
	private static String rowWord(WordsListActivity list, String listField, int row) {
		ListView view = (ListView) field(list, listField);
		layout(view);
		int pos = row < 0 ? view.getSelectedItemPosition() : row;
		return text(view.getChildAt(pos - view.getFirstVisiblePosition()), R.id.WordItemNameText);
	}

	private static View page(Activity a, String name) {
		return (View) field(a, name);
	}

	/**
	 * Looks only at fields declared on the object's own class, not on its superclasses. Any
	 * failure becomes an AssertionError.
	 */
	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs queued work first, then measures and lays out the whole root at exactly 480x800 so that
	 * list rows get children and positions.
	 */
	private static void layout(View v) {
		idle();
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

/*
 * Wraps one writable SQLite connection, opened when the object is built, and exposes the
 * word-study app's queries and updates as methods on this single helper. Word lists and positions
 * come from Words_Library joined with book_words, Study_List and Study_Log, while review
 * scheduling compares Study_Log times with cut-offs taken from ProjectCommon.shared(m_Context).
 * Daily statistics are cached in the *_Log tables under a day ID (seconds divided by
 * OneDaySeconds), and settings are name/value rows in Var_Config. The GetNeedSyn* methods export
 * rows whose NeedSync flag is 0 and then set the flag to 1, the Replace* methods import rows, and
 * review_list holds a temporary review queue.
 */
package tool.db;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import junit.framework.Assert;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.word.WordsListActivity;

/**
 * Every method uses the one connection in m_MyDataBase. onCreate and onUpgrade are empty, so the
 * tables and seed rows read here must already exist in the file at dbPath.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Thirty drawables at indices 0 to 29. getWordForgetState picks seqImgs[fetchtime - 1] after
	 * capping fetchtime at 30, so index 29 is the highest one it reads.
	 */
	private int[] seqImgs =
		{ 
			R.drawable.s01, R.drawable.s02, 
			R.drawable.s03, R.drawable.s04, 
			R.drawable.s05, R.drawable.s06, 
			R.drawable.s07, R.drawable.s08,
			R.drawable.s09, R.drawable.s10,
			R.drawable.s11, R.drawable.s12, 
			R.drawable.s13, R.drawable.s14, 
			R.drawable.s15, R.drawable.s16, 
			R.drawable.s17, R.drawable.s18,
			R.drawable.s19, R.drawable.s20,
			R.drawable.s21, R.drawable.s22, 
			R.drawable.s23,R.drawable.s24,
			R.drawable.s25, R.drawable.s26, 
			R.drawable.s27, R.drawable.s28, 
			R.drawable.s29, R.drawable.s30 
		};

	/**
	 * Set by a field initializer, which Java runs after super(...) returns and before the
	 * constructor body. The database is therefore opened while m_Context is still null, so any
	 * code added to onCreate or onUpgrade could not use m_Context.
	 */
	public SQLiteDatabase m_MyDataBase = getWritableDatabase();
	/**
	 * Used to reach ProjectCommon.shared(...) for times and limits and to load string resources.
	 * saveNetInfo also casts it to Activity to reach the UI thread.
	 */
	private Context m_Context;

	public DBHelper(Context context, String dbPath) {
		// Version 2 goes to SQLiteOpenHelper. Because onUpgrade is empty, opening a version 1 file
		// only updates the stored version number and leaves every table unchanged.
		super(context, dbPath, null, 2);

		m_Context = context;
	}

	/**
	 * Gives callers the same connection that every method here uses, so their own statements share
	 * its transactions.
	 */
	public SQLiteDatabase GetMyDataBase() {
		return m_MyDataBase;
	}

	/**
	 * These three wrappers act on the shared connection. A caller must pair BeginTransaction with
	 * EndTransaction and call SetTransactionSuccessful in between; otherwise the writes made
	 * between them are rolled back when the transaction ends.
	 */
	public void BeginTransaction() {
		m_MyDataBase.beginTransaction();
	}

	public void SetTransactionSuccessful() {
		m_MyDataBase.setTransactionSuccessful();
	}

	public void EndTransaction() {
		m_MyDataBase.endTransaction();
	}

	/**
	 * Closes the connection from the field initializer, then lets SQLiteOpenHelper release its own
	 * cached database. m_MyDataBase keeps pointing at the closed object afterwards.
	 */
	@Override
	synchronized public void close() {

		if (m_MyDataBase != null) {
			m_MyDataBase.close();
		}

		super.close();
	}

	/**
	 * Empty, so a new database file gets no tables from this class.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty, so moving from version 1 to 2 runs no schema change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 通过单词名称，获取单词信息
	 * 
	 * @param sWord
	 */
	public ProjectCommon.WordDataStruct GetWordDataByWordName(String sWord) {
		ProjectCommon.WordDataStruct WordData = null;

		// This is an exact match on the spelling with limit 1. If several rows share the spelling,
		// only the first returned row is used. With no match the method returns null, which lets
		// callers detect an unknown word.
		Cursor cursor = m_MyDataBase.query("Words_Library",
				new String[] { "wl_uWordID" }, "wl_tWord = ?",
				new String[] { sWord }, null, null, null, "1");

		if (cursor.moveToFirst()) {
			int WordID = cursor.getInt(0);

			WordData = new ProjectCommon.WordDataStruct(WordID, sWord);

		}
		cursor.close();

		return WordData;
	}

	public String GetDBVersion() {
		// "0.0" is the result when Var_Config holds no v_client row.
		String version = "0.0";
		
		Cursor cursor = m_MyDataBase.query("Var_Config",
				new String[] { "vc_tValue" }, "vc_tVarName = 'v_client'", null, null, null, null);
		
		if (cursor.moveToFirst()) {
			version = cursor.getString(0);
		}
		
		cursor.close();
		
		return version;
	}
	
	/**
	 * Both containers are cleared, then filled from Words_Library joined to excellent_mnemonic,
	 * highest em_uSortID first. The list keeps every row in that order. The TreeMap is keyed by
	 * spelling, so if two rows share a word, the map keeps only the later one while the list keeps
	 * both.
	 */
	public void initExcellent_MnemonicList(TreeMap<String, ProjectCommon.WordDataStruct> WordMap
			, ArrayList<ProjectCommon.WordDataStruct> WordList){
		WordMap.clear();
		WordList.clear();
		
		int WordID = 0;
		String WordName = "";
		ProjectCommon.WordDataStruct WordData = null;
		
		// Both column names sit in one string. query splices it into the SELECT list unchanged,
		// which still yields column 0 (ID) and column 1 (word).
		Cursor cursor = m_MyDataBase.query("Words_Library,excellent_mnemonic", new String[] { "wl_uWordID,wl_tWord" }
		, "wl_uWordID = em_uWordID", null, null, null, "em_uSortID desc");
		
		// The first row is read before the loop because moveToFirst has already positioned the
		// cursor. The loop then repeats the same steps for each later row, and an empty join
		// leaves both containers empty.
		if (cursor.moveToFirst()) {
			WordID = cursor.getInt(0);
			WordName = cursor.getString(1);

			WordData = new ProjectCommon.WordDataStruct(WordID, WordName);

			WordMap.put(cursor.getString(1), WordData);
			
			WordList.add(WordData);

			while (cursor.moveToNext()) {
				WordID = cursor.getInt(0);
				WordName = cursor.getString(1);

				WordData = new ProjectCommon.WordDataStruct(WordID, WordName);

				WordMap.put(cursor.getString(1), WordData);
				
				WordList.add(WordData);
			}
		}
		cursor.close();
	}
	
	/**
	 * 获取单词在单词总表(包括 已学、未学)中的排序号（从0开始）
	 * 
	 * @param sWord
	 */
	public int GetWordPos(String sWord) {
		// Stays -1 only if the cursor has no row. A count(*) query without GROUP BY always returns
		// exactly one row.
		int res = -1;
		
		// The position is the number of library words that sort strictly before sWord in SQLite's
		// default binary text order. It is therefore also the insertion point when sWord is
		// absent. Example: with apple, bear and cat in the library, sWord "b" gives 1 and "bear"
		// also gives 1.
		Cursor cursor = m_MyDataBase.query("Words_Library",
				new String[] { "count(*)" }, "wl_tWord < ?", new String[] { sWord }, null, null, null);
		
		if (cursor.moveToFirst()) {
			res = cursor.getInt(0);
		}
		cursor.close();
		
		return res;
	}
	
	/**
	 * 获取单词在已学单词中的排序号（从0开始）
	 * 
	 * @param sWord
	 */
	public int GetStudiedWordPos(String sWord) {
		int res = -1;

		//获取已学单词中，以sWord开头且排序最靠前的单词名
		Cursor cursor = m_MyDataBase.query(
				"Study_Log,Words_Library",
				new String[] { "wl_tWord,sl_uNextStudyTime,case sl_uLastTestTime when 0 then 0 else 1 end" },
				"wl_uWordID = sl_uWordID and wl_tWord like ?",
				new String[] { sWord + "%" },
				null, null, "wl_tWord", "1");

		// Column 2 is 0 for a word never tested and 1 otherwise, and columns 1 and 0 are the
		// tie-breakers. The prefix match, ordered by spelling with limit 1, picks the
		// alphabetically first studied word that starts with sWord. For example, "ab" picks
		// abandon over able.
		if (cursor.moveToFirst()) {
			// Counts studied words that come earlier in the list's order (untested first, then
			// next study time, then word); the result is -1 when no studied word starts with sWord.
			String tested = "case sl_uLastTestTime when 0 then 0 else 1 end";
			// The tested flag is bound as text, and a CASE expression has no column affinity.
			// Without cast(? as integer), SQLite would compare an integer with text and treat
			// every integer as smaller, so both tested-flag comparisons would go wrong.
			Cursor tempCursor = m_MyDataBase.query("Words_Library,Study_Log",
					new String[] { "count(*)" },
					"wl_uWordID = sl_uWordID and (" + tested + "<cast(? as integer) or (" + tested + "=cast(? as integer) and "
							+ "(sl_uNextStudyTime<? or "
							+ "(sl_uNextStudyTime=? and wl_tWord<?))))",
					new String[] { cursor.getInt(2) + "", cursor.getInt(2) + "", cursor.getLong(1) + "", cursor.getLong(1) + "",
							cursor.getString(0) + "" }, null, null, null);

			if (tempCursor.moveToFirst()) {
				res = tempCursor.getInt(0);
			}
			tempCursor.close();
		}
		cursor.close();

		return res;
	}
	
	/**
	 * 获取单词在新词单词中的排序号（从0开始）
	 * 
	 * @param sWord
	 */
	public int GetNewWordPos(String sWord) {
		int res = -1;
		
		// Counts words with no Study_List row that sort before sWord, which is the position among
		// new words. The count is computed whether or not sWord itself has been studied.
		Cursor cursor = m_MyDataBase.query("Words_Library",
				new String[] { "count(*)" }, "wl_uWordID not in (select sl_uWordID from Study_List) and wl_tWord < ?", new String[] { sWord }, null, null, null);

		if (cursor.moveToFirst()) {
			res = cursor.getInt(0);
		}
		cursor.close();	
		
		return res;
	}
	
	/**
	 * 获取单词在单词本(包括 已学、未学)中的排序号（从0开始）
	 * 
	 * @param sWord
	 * @param BookID
	 * @param IsCharOrder
	 */
	public int GetWordPosByBookID(String sWord, int BookID, boolean IsCharOrder) {
		
		int res = -1;
		
		// In alphabetical mode the result is the number of this book's words that sort before
		// sWord, in the same way as GetWordPos but limited to rows in book_words for BookID.
		if(IsCharOrder){
			
			Cursor cursor = m_MyDataBase.query("Words_Library,book_words",
					new String[] { "count(*)" }, "wl_uWordID = f_wl_uId and "
					+ "f_b_uId = ? and wl_tWord < ?", new String[] {BookID +"", sWord }, null, null, null);
			
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}
			cursor.close();	
			
		}
		else{
			// Book-order mode works in three steps. It first takes the exact word's bw_uId, or
			// else the smallest bw_uId among the book's words starting with sWord, and then counts
			// the book's rows with a smaller bw_uId. Example: a book whose rows have bw_uId 10, 14
			// and 20, with sWord at 20, gives 2.
			int WordOrderID = 0;

			Cursor cursor = m_MyDataBase.query("Words_Library,book_words",
					new String[] { "bw_uId" },
					"wl_uWordID = f_wl_uId and "
							+ "f_b_uId = ? and wl_tWord = ?",
					new String[] { BookID + "", sWord + "" }, null,
					null, null);
			if (cursor.moveToFirst()) {
				WordOrderID = cursor.getInt(0);
			}
			cursor.close();

			// 如果没有找到相同的，则寻找以该单词开头且序号最小的
			if (WordOrderID == 0) {

				// min() always returns one row and yields NULL when nothing matches. Android's
				// cursor reads that NULL as 0, so WordOrderID stays 0 and res stays -1.
				cursor = m_MyDataBase.query("Words_Library,book_words",
						new String[] { "min(bw_uId)" },
						"wl_uWordID = f_wl_uId and "
						+ "f_b_uId = ? and wl_tWord like ?",
						new String[] { BookID + "", sWord + "%" }, null, null, null);

				if (cursor.moveToFirst()) {
					WordOrderID = cursor.getInt(0);
				}
				cursor.close();
			}

			// 如果存在序号，则统计所有比此序号小的单词个数
			if (WordOrderID > 0) {

				// This counts rows, not bw_uId values, so gaps in the bw_uId numbering do not
				// shift the position.
				cursor = m_MyDataBase.query("Words_Library,book_words",
						new String[] { "count(*)" },
						"wl_uWordID = f_wl_uId and "
								+ "f_b_uId = ? and bw_uId < ?",
						new String[] { BookID + "", WordOrderID + "" }, null,
						null, null);

				if (cursor.moveToFirst()) {
					res = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		
		return res;
	}

	/**
	 * 获取单词在单词本已学单词中的排序号（从0开始）
	 * 
	 * @param sWord
	 * @param BookID
	 * @param IsCharOrder
	 */
	public int GetStudiedWordPosByBookID(String sWord, int BookID, boolean IsCharOrder) {		
		
		int res = -1;
		
		// Same scheme as GetWordPosByBookID, but the extra join to Study_List restricts every step
		// to words already studied. An unstudied sWord is never found by the exact step and falls
		// back to the first studied book word that shares its prefix.
		if(IsCharOrder)
		{
			Cursor cursor = m_MyDataBase.query("Words_Library,book_words,Study_List",
					new String[] { "count(*)" }, "wl_uWordID = sl_uWordID and wl_uWordID = f_wl_uId and "
					+ "f_b_uId = ? and wl_tWord < ?", new String[] {BookID +"", sWord }, null, null, null);
			
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}
			cursor.close();	
		}
		else{
			int WordOrderID = 0;

			// min() makes the exact step return one row even with no match. The == 0 test below
			// then sends the method to the prefix step.
			Cursor cursor = m_MyDataBase.query(
					"Words_Library,book_words,Study_List",
					new String[] { "min(bw_uId)" },
					"wl_uWordID = sl_uWordID and "
							+ "wl_uWordID = f_wl_uId and "
							+ "f_b_uId = ? and wl_tWord = ?",
					new String[] { BookID + "", sWord + "" }, null, null, null);
			if (cursor.moveToFirst()) {
				WordOrderID = cursor.getInt(0);
			}
			cursor.close();

			if (WordOrderID == 0) {
				cursor = m_MyDataBase
						.query("Words_Library,book_words,Study_List",
								new String[] { "min(bw_uId)" },
								"wl_uWordID = sl_uWordID and "
								+ "wl_uWordID = f_wl_uId and "
								+ "f_b_uId = ? and wl_tWord like ?",
								new String[] { BookID + "", sWord + "%" }, null, null, null);

				if (cursor.moveToFirst()) {
					WordOrderID = cursor.getInt(0);
				}
				cursor.close();
			}

			if (WordOrderID > 0) {

				// The position counts only studied book words whose bw_uId is lower, so it indexes
				// into a list of studied book words kept in bw_uId order.
				cursor = m_MyDataBase.query("Words_Library,book_words,Study_List",
						new String[] { "count(*)" },
						"wl_uWordID = sl_uWordID and "
								+ "wl_uWordID = f_wl_uId and "
								+ "f_b_uId = ? and bw_uId < ?",
						new String[] { BookID + "",
								WordOrderID + "" }, null, null, null);

				if (cursor.moveToFirst()) {
					res = cursor.getInt(0);
				}
				cursor.close();
			}
		}		
		
		return res;
	}
	
	/**
	 * 获取单词在单词本新词中的排序号（从0开始）
	 * 
	 * @param sWord
	 * @param BookID
	 * @param IsCharOrder
	 */
	public int GetNewWordPosByBookID(String sWord, int BookID, boolean IsCharOrder) {
		
		int res = -1;
		
		// Mirror of the studied variant that uses "not in Study_List" instead of a join. The
		// studied and new positions are therefore taken over disjoint subsets of the book's words.
		if(IsCharOrder){
			
			Cursor cursor = m_MyDataBase.query("Words_Library,book_words",
					new String[] { "count(*)" }, "wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and "
					+ "f_b_uId = ? and wl_tWord < ?", new String[] {BookID +"", sWord }, null, null, null);
			
			if (cursor.moveToFirst()) {
				res = cursor.getInt(0);
			}
			cursor.close();	
			
		}
		else{
			int WordOrderID = 0;

			// Exact match among the book's new words. A studied sWord is excluded here and falls
			// through to the prefix step below.
			Cursor cursor = m_MyDataBase.query("Words_Library,book_words",
					new String[] { "min(bw_uId)" },
					"wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and "
							+ "f_b_uId = ? and wl_tWord = ?",
					new String[] { BookID + "", sWord + "" }, null,
					null, null);
			if (cursor.moveToFirst()) {
				WordOrderID = cursor.getInt(0);
			}
			cursor.close();

			if (WordOrderID == 0) {

				cursor = m_MyDataBase.query("Words_Library,book_words",
					new String[] { "min(bw_uId)" },
					"wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and "
						+ "f_b_uId = ? and wl_tWord like ?",
						new String[] { BookID + "", sWord + "%" }, null,
						null, null);

				if (cursor.moveToFirst()) {
					WordOrderID = cursor.getInt(0);
				}
				cursor.close();
			}

			// Runs only when the exact step or the prefix step found a bw_uId. Otherwise the
			// method returns -1.
			if (WordOrderID > 0) {

				cursor = m_MyDataBase.query("Words_Library,book_words",
					new String[] { "count(*)" },
					"wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and "
							+ "f_b_uId = ? and bw_uId < ?",
					new String[] { BookID + "", WordOrderID + "" }, null,
					null, null);

				if (cursor.moveToFirst()) {
					res = cursor.getInt(0);
				}
				cursor.close();
			}
		}		
		
		return res;
	}
	
	/**
	 * 根据排名次序，获得单词数据列表（以wl_tWord排名）（全部显示），包括已学单词、未学单词
	 * 
	 * @param WordList
	 * @param startpos
	 * @param count
	 */
	public void GetWordDataByCount(ProjectCommon.WordDataStruct[] WordList, int startpos, int count) {

		// i starts at startpos, so the rows are written to WordList[startpos] onward. The array
		// must hold at least startpos plus the rows returned, not just one page.
		int i = startpos;
		int WordID = 0;

		// The LIMIT string "startpos,count" is SQLite's offset,limit form: 40,20 returns the 41st
		// to 60th words in alphabetical order. The left join keeps unstudied words, whose
		// sl_uWordID comes back NULL.
		Cursor cursor = m_MyDataBase.query("Words_Library left join Study_List on wl_uWordID=sl_uWordID",
				new String[] { "wl_uWordID", "wl_tWord", "sl_uWordID" }, null, null, null, null,
				"wl_tWord asc", startpos + "," + count);

		if (cursor.moveToFirst()) {
			WordID = cursor.getInt(0);

			WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));

			// A NULL sl_uWordID reads as 0 and gives state 0. Any word with a Study_List row gets
			// state 1.
			if (cursor.getInt(2) != 0) {
				WordList[i].m_WordState = 1;
			} else {
				WordList[i].m_WordState = 0;
			}

			while (cursor.moveToNext()) {
				WordID = cursor.getInt(0);

				i++;
				WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));

				if (cursor.getInt(2) != 0) {
					WordList[i].m_WordState = 1;
				} else {
					WordList[i].m_WordState = 0;
				}
			}

		}
		cursor.close();
	}

	/**
	 * 根据排名次序，获得已学单词数据列表
	 * 
	 * @param WordList
	 * @param startpos
	 * @param count
	 */
	public void GetStudiedWordDataByCount(ProjectCommon.WordDataStruct[] WordList,
			int startpos, int count) {

		int i = startpos;
		int WordID = 0;

		// Never-tested words come first (the CASE gives 0), then the earliest next study time,
		// then the spelling. GetStudiedWordPos, getWordsID(3) and getWordID_FromPos(3, ...) use
		// the same order, so their positions and these rows line up.
		Cursor cursor = m_MyDataBase.query("Words_Library as wl,Study_Log as sl",
				new String[] { "wl.wl_uWordID", "wl.wl_tWord" },
				"wl.wl_uWordID = sl.sl_uWordID ", null, null,
				null, "case sl.sl_uLastTestTime"
						+ " when 0 then 0 else 1 end"
						+ ", sl.sl_uNextStudyTime, wl.wl_tWord",
				startpos + "," + count);

		if (cursor.moveToFirst()) {
			WordID = cursor.getInt(0);

			WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
			// Every row here comes from Study_Log, so state 1 is set without checking anything.
			WordList[i].m_WordState = 1;

			while (cursor.moveToNext()) {
				WordID = cursor.getInt(0);

				i++;
				WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
				WordList[i].m_WordState = 1;
			}
		}
		cursor.close();
	}

	/**
	 * 随机筛选几个需要学习的单词，即不在学习列表中的
	 * 
	 * @param WordsList
	 * @param SelectCount
	 */
	public void GetRandomNewWords(ArrayList<ProjectCommon.WordDataStruct> WordsList,
			int SelectCount) {

		String WordName = "";
		ProjectCommon.WordDataStruct WordData = null;

		// ORDER BY random() with a limit picks up to SelectCount words that have no Study_List
		// row. Fewer come back when fewer remain. Results are appended to WordsList, not put in
		// place of its entries, and each gets state 2.
		Cursor cursor = m_MyDataBase.query("Words_Library", new String[] {
				"wl_uWordID", "wl_tWord" },
				"wl_uWordID not in (select sl_uWordID from Study_List)", null,
				null, null, "random()", "" + SelectCount);

		if (cursor.moveToFirst()) {
			int WordID = cursor.getInt(0);
			WordName = cursor.getString(1);

			WordData = new ProjectCommon.WordDataStruct(WordID, WordName);

			// 单词状态
			WordData.m_WordState = 2;
			WordsList.add(WordData);

			while (cursor.moveToNext()) {
				int WordID1 = cursor.getInt(0);
				String WordName1 = cursor.getString(1);

				WordData = new ProjectCommon.WordDataStruct(WordID1, WordName1);

				// 单词状态
				WordData.m_WordState = 2;
				WordsList.add(WordData);
			}
		}
		cursor.close();

	}

	/**
	 * 获取随机的新词
	 * 
	 * @param WordsList
	 * @param BookID
	 * @param SelectCount
	 */
	public void GetRandomNewWordsByBookID(ArrayList<ProjectCommon.WordDataStruct> WordsList, int BookID, int SelectCount) {

		String WordName = "";
		ProjectCommon.WordDataStruct WordData = null;

		// Same random pick, limited to the words linked to BookID in book_words. The book ID is
		// bound as text.
		Cursor cursor = m_MyDataBase.query("Words_Library,book_words", new String[] {
				"wl_uWordID", "wl_tWord" },
				"wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and "
				+ "f_b_uId = ?", new String[] {BookID + "" },
				null, null, "random()", "" + SelectCount);

		if (cursor.moveToFirst()) {
			int WordID = cursor.getInt(0);
			WordName = cursor.getString(1);

			WordData = new ProjectCommon.WordDataStruct(WordID, WordName);

			// 单词状态
			WordData.m_WordState = 2;
			WordsList.add(WordData);

			while (cursor.moveToNext()) {
				int WordID1 = cursor.getInt(0);
				String WordName1 = cursor.getString(1);

				WordData = new ProjectCommon.WordDataStruct(WordID1, WordName1);

				// 单词状态
				WordData.m_WordState = 2;
				WordsList.add(WordData);
			}
		}
		cursor.close();

	}

	/**
	 * 根据排名次序，获得新单词数据列表（以wl_tWord排名）
	 * 
	 * @param WordList
	 * @param startpos
	 * @param count
	 */
	public void GetNewWordDataByCount(ProjectCommon.WordDataStruct[] WordList, int startpos,
			int count) {

		int i = startpos;
		int WordID = 0;

		// Alphabetical page of unstudied words that uses the same offset,limit paging as
		// GetWordDataByCount. Rows are written from WordList[startpos] with state 0.
		Cursor cursor = m_MyDataBase.query("Words_Library", new String[] {
				"wl_uWordID", "wl_tWord" }, "wl_uWordID not in (select sl_uWordID from Study_List)", null, null,
				null, "wl_tWord asc", startpos + "," + count);

		if (cursor.moveToFirst()) {
			WordID = cursor.getInt(0);

			WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
			WordList[i].m_WordState = 0;

			while (cursor.moveToNext()) {
				WordID = cursor.getInt(0);

				i++;
				WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
				WordList[i].m_WordState = 0;
			}

		}
		cursor.close();
	}

	/**
	 * 根据单词本ID，获得单词数据列表
	 * 
	 * @param WordList
	 * @param BookID
	 */
	public void GetWordDataByBookID(ProjectCommon.WordDataStruct[] WordList, int BookID, boolean IsCharOrder, 
			WordsListActivity.GetWordDataResListener Listener) {

		// The index starts at 0 here, so WordList must hold every word of the book.
		int i = 0;
		int WordID = 0;

		Cursor cursor = null;
		// Both branches select the same rows and differ only in order: by spelling, or by bw_uId
		// for the book's own order.
		if(IsCharOrder){
			
			// This mixes a comma join with a left join. book_words is matched through the WHERE
			// clause, while the left join keeps book words that have no Study_List row (sl_uWordID
			// NULL, read as 0).
			cursor = m_MyDataBase.query(
					"book_words,Words_Library left join Study_List on wl_uWordID=sl_uWordID",
					new String[] { "wl_uWordID", "wl_tWord", "sl_uWordID" },
					"wl_uWordID = f_wl_uId and f_b_uId = ? "
					, new String[] { BookID + "" }, null, null,
					"wl_tWord asc"
					);
			
		}
		else{
			cursor = m_MyDataBase.query(
					"book_words,Words_Library left join Study_List on wl_uWordID=sl_uWordID",
					new String[] { "wl_uWordID", "wl_tWord", "sl_uWordID" },
					"wl_uWordID = f_wl_uId and f_b_uId = ? "
					, new String[] { BookID + "" }, null, null,
					"bw_uId asc"
					);
		}

		if (cursor.moveToFirst()) {
			WordID = cursor.getInt(0);

			WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
			if (cursor.getInt(2) == 0) {
				WordList[i].m_WordState = 0;
			} else {
				WordList[i].m_WordState = 1;
			}

			while (cursor.moveToNext()) {
				WordID = cursor.getInt(0);

				i++;
				WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
				if (cursor.getInt(2) == 0) {
					WordList[i].m_WordState = 0;
				} else {
					WordList[i].m_WordState = 1;
				}
				
				// Refresh runs at indices 40, 80, 120 and so on, so the listener can show partial
				// results during a long load. Index 0 does not trigger it, and no final call is
				// made after the last row.
				if(i % 40 == 0){
					Listener.Refresh();
				}
			}

		}
		cursor.close();
	}

	/**
	 * 根据单词本ID，获得已学过的单词数据列表
	 * 
	 * @param WordList
	 * @param BookID
	 */
	public void GetStudiedWordDataByBookID(String testMsg, ProjectCommon.WordDataStruct[] WordList, int BookID, boolean IsCharOrder, 
			WordsListActivity.GetWordDataResListener Listener) {

		int i = 0;
		int WordID = 0;

		// Rows come in the review order used by GetStudiedWordDataByCount whichever IsCharOrder is
		// passed. The triple join keeps only studied words linked to BookID.
		Cursor cursor = m_MyDataBase.query("Words_Library as wl,book_words as bw,Study_Log as sl",
				new String[] { "wl.wl_uWordID", "wl.wl_tWord" },
				"wl.wl_uWordID = sl.sl_uWordID and "
						+ "wl.wl_uWordID = bw.f_wl_uId"
						+ " and bw.f_b_uId = ? ",
				new String[] { BookID + "" }, null, null, "case sl."
						+ "sl_uLastTestTime when 0 then 0 else 1 end"
						+ ", sl.sl_uNextStudyTime, wl."
						+ "wl_tWord"
						
				);

		// If the array is smaller than the row count, the cursor is closed and
		// Assert.assertTrue(msg, false) throws junit's AssertionFailedError. The message carries
		// the book ID, both sizes and testMsg. No element is written in that case.
		if(WordList.length < cursor.getCount()) {
			
			String msg = "GetStudiedWordDataByBookID：" + BookID + "====内存个数-数据库中的个数："+WordList.length + "-" + cursor.getCount() + "====错误信息：" + testMsg;
			cursor.close();
			Assert.assertTrue(msg, false);
			
		}
		else {
			if (cursor.moveToFirst()) {
				WordID = cursor.getInt(0);
				
				WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
				WordList[i].m_WordState = 1;

				while (cursor.moveToNext()) {
					WordID = cursor.getInt(0);

					i++;
					WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));
					WordList[i].m_WordState = 1;
					
					// The Refresh cadence is the same as in GetWordDataByBookID: every 40th index,
					// starting at 40.
					if(i % 40 == 0){
						Listener.Refresh();
					}
				}
			}
			cursor.close();
		}	
	}

// 此函数只初始化新词相关的数据
public void GetNewWordDataByBookID(String testMsg, ProjectCommon.WordDataStruct[] WordList, int BookID, boolean IsCharOrder, WordsListActivity.GetWordDataResListener Listener) {
    Cursor cursor;
    int nItemCount = 0;

    // Both branches select the book's words that have no Study_List row and differ only in
    // ordering: by spelling or by bw_uId.
    if (IsCharOrder)
    {
        cursor = m_MyDataBase.query("Words_Library,book_words",
                new String[] {"wl_uWordID", "wl_tWord"},
                "wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and f_b_uId = ?",
                new String[] { (BookID + "") },
                null, null, "wl_tWord asc");
    }
    else
    {
        cursor = m_MyDataBase.query("Words_Library,book_words",
                new String[] {"wl_uWordID", "wl_tWord"},
                "wl_uWordID not in (select sl_uWordID from Study_List) and wl_uWordID = f_wl_uId and f_b_uId = ?",
                new String[] { (BookID + "") },
                null, null, "bw_uId asc");
    }

    // Size guard as in GetStudiedWordDataByBookID. The assertion throws, so the return below only
    // matters if assertions were made not to throw.
    if(WordList.length < cursor.getCount())
    {
        testMsg = "getNewWordDataByBookID：" + BookID +
                "====内存个数-数据库中的个数：" + WordList.length + "-" + cursor.getCount() +
                "====错误信息：" + testMsg;

        cursor.close();
        Assert.assertTrue(testMsg, false);
        return;
    }

    if (cursor.moveToFirst())
    {
        WordList[nItemCount] = new ProjectCommon.WordDataStruct(cursor.getInt(0), cursor.getString(1));
        WordList[nItemCount].m_WordState = 0;

        while (cursor.moveToNext())
        {
            nItemCount++;

            WordList[nItemCount] = new ProjectCommon.WordDataStruct(cursor.getInt(0), cursor.getString(1));
            WordList[nItemCount].m_WordState = 0;

            // Listener.Refresh fires at indices 40, 80 and so on while the list fills.
            if(nItemCount % 40== 0) {
                Listener.Refresh();
            }
        }
    }

    cursor.close();
}

public ProjectCommon.WordDataStruct GetWordDataByWordID(int nWordID) {
    ProjectCommon.WordDataStruct WordData = null;
    // A null projection selects every column. Column 1 is read as the word, the same position
    // GetWordsLibraryMD5 reads. The ID in the result comes from the argument, not from the row.
    Cursor cursor = m_MyDataBase.query("Words_Library",
            null,
            "wl_uWordID = ?",
            new String[] { (Integer.toString(nWordID)) },
            null, null, null,
            "1");

    if (cursor.moveToFirst())
    {
        WordData = new ProjectCommon.WordDataStruct(nWordID, cursor.getString(1));
    }

    cursor.close();
    return WordData;
}

public int[] getWordsID(int tblPage) {
    int[] wordID = null;
    // tblPage chooses the list: 0 is all words alphabetically, 1 is words without a Study_List row
    // alphabetically, and 3 is studied words in review order. Any other value fails the assertion.
    if (tblPage == 0) {
        // Get all Value
        Cursor cursor_total = m_MyDataBase.query("Words_Library",
                new String[] {
                    "wl_uWordID"
                },
                null, null, null, null,
                "wl_tWord asc");
            
        // The array is sized from getCount, so every row has a slot. An empty result gives a
        // zero-length array, because moveToFirst returns false and the do-while is skipped.
        wordID = new int[cursor_total.getCount()];
        int i = 0;
        if (cursor_total.moveToFirst()) {
            do {
                wordID[i] = cursor_total.getInt(0);
                i ++;
            } while (cursor_total.moveToNext());
        }
        cursor_total.close();
    }
    
    else if (tblPage == 1) 
    {
    	// Get new value
    	Cursor cursor_new = m_MyDataBase.query("Words_Library", 
                new String[] {
                    "wl_uWordID"
                },
                "wl_uWordID not in (select sl_uWordID from Study_List)",
                null, null, null, 
                "wl_tWord asc");
            
        // For page 1, the slot count equals the number of words not in Study_List, matching the
        // new-word positions from GetNewWordPos.
        wordID = new int[cursor_new.getCount()];
            
        int i = 0;
        if (cursor_new.moveToFirst()) {
            do {
                wordID[i] = cursor_new.getInt(0);
                i++;
            } while(cursor_new.moveToNext());
        }
            
        cursor_new.close();
    }
    else if (tblPage == 3) {
        // Get study value
        Cursor cursor_study = m_MyDataBase.query("Words_Library as wl,Study_Log as sl",
                new String[] {
                    "sl.sl_uWordID"
                },
                "wl.wl_uWordID=sl.sl_uWordID", null, null, null,
                "case sl.sl_uLastTestTime when 0 then 0 else 1 end, sl.sl_uNextStudyTime, wl.wl_tWord");
            
        // The order matches GetStudiedWordDataByCount, so wordID[i] is the word at review position
        // i.
        wordID = new int[cursor_study.getCount()];
        int i = 0;
        if (cursor_study.moveToFirst()) {
            do {
                wordID[i] = cursor_study.getInt(0);
                i ++;
            } while (cursor_study.moveToNext());
        }
            
        cursor_study.close();
    }
    else 
    {
        // 无效值
        Assert.assertTrue("要查找的类型错误：" + tblPage,false);
        wordID = new int[1];
    }
    return wordID;
}

public int getWordID_FromPos(int tblPage, int pos)
{
    // Uses the same three orders as getWordsID with LIMIT pos,1. getWordID_FromPos(p, i) therefore
    // equals getWordsID(p)[i] while the data is unchanged. 0 is returned when pos is past the end.
    int WordID = 0;

    if (tblPage == 0) {
        // Get all Value
        Cursor cursor_total = m_MyDataBase.query("Words_Library",
                new String[] {
                    "wl_uWordID"
                },
                null, null, null, null,
                "wl_tWord asc", ""+pos + "," +  "1");

        if (cursor_total.moveToFirst()) {
            WordID = cursor_total.getInt(0);
        }
        cursor_total.close();
    }

    else if (tblPage == 1)
    {
        // Get new value
        Cursor cursor_new = m_MyDataBase.query("Words_Library",
                new String[] {
                    "wl_uWordID"
                },
                "wl_uWordID not in (select sl_uWordID from Study_List)",
                null, null, null,
                "wl_tWord asc", "" + pos + "," +  "1");

        if (cursor_new.moveToFirst()) {
            WordID = cursor_new.getInt(0);
        }

        cursor_new.close();
    }
    else if (tblPage == 3) {
        // Get study value
        Cursor cursor_study = m_MyDataBase.query("Words_Library as wl,Study_Log as sl",
                new String[] {
                    "sl.sl_uWordID"
                },
                "wl.wl_uWordID=sl.sl_uWordID", null, null, null,
                "case sl.sl_uLastTestTime when 0 then 0 else 1 end, sl.sl_uNextStudyTime, wl.wl_tWord",
                "" + pos + ","+  "1");

        if (cursor_study.moveToFirst()) {
            WordID = cursor_study.getInt(0);
        }

        cursor_study.close();
    }
    else
    {
        // 无效值
        Assert.assertTrue("要查找的类型错误：" + tblPage,false);
    }

    return WordID;

}

/**
 * 根据单词ID获取例句ID
 * @param nWordID 要查找的单词ID
 * @return 例句ID
 */
public int GetExampleID(int nWordID) {
    // 0 is returned both when the word is missing and when its wl_uExampleID is 0.
    int ExampleID = 0;
    Cursor cursor = m_MyDataBase.query ("Words_Library",
            new String[] {
                "wl_uExampleID"
            },
            "wl_uWordID = ?",
            new String[] { (Integer.toString(nWordID)) },
            null, null, null,
            "1");

    if (cursor.moveToFirst()) {
        ExampleID = cursor.getInt(0);
    }

    cursor.close();
    return ExampleID;
}

public String GetWordName(int nWordID) {
    // "" is returned for an unknown ID.
    String sWordName = "";
    Cursor cursor = m_MyDataBase.query("Words_Library",
            new String[] {
                "wl_tWord"
            },
            "wl_uWordID = ?",
            new String[] {
                (Integer.toString(nWordID))
            },
            null, null, null,
            "1");

    if (cursor.moveToFirst())
    { 
        sWordName = cursor.getString(0);
    }
    cursor.close();

    return sWordName;
}

public String GetShowName(int nWordID) {
    String sWordName = "";
    // Column f_wl_uId links a display name to a word ID, and limit 1 keeps the first row. An empty
    // stored name is treated like a missing one by the fallback below.
    Cursor cursor = m_MyDataBase.query("Words_Show_Name",
            new String[] {
                "wsn_sName"
            },
            "f_wl_uId = ?",
            new String[] {
                (Integer.toString(nWordID))
            },
            null, null, null,
            "1");

    if (cursor.moveToFirst())
    { 
        sWordName = cursor.getString(0);
    }
    cursor.close();
    if (sWordName.equals("")) sWordName = GetWordName(nWordID);  // 如果没有显示名称，返回单词名称替代
    return sWordName;
}

public HashMap<Integer, String> LoadAllShowName() {
    // The map is keyed by column 0, with column 1 as the name; GetWordsShowNameMD5 reads the same
    // two positions. If an ID repeats, the map keeps the last row read.
    HashMap<Integer, String> ShowNameMap = new HashMap<Integer, String>();
    Cursor cursor = m_MyDataBase
            .query("Words_Show_Name", null, null, null, null, null, null);
    
    if(cursor.moveToFirst()) {
        ShowNameMap.put(cursor.getInt(0), cursor.getString(1));
        while (cursor.moveToNext()) {
            ShowNameMap.put(cursor.getInt(0), cursor.getString(1));
        }
    }
    
    cursor.close();
    
    return ShowNameMap;
}

public String GetPhonetics(int nWordID) {

    // Each accent is added only when non-null and not blank. With US "kæt" and UK "kat" the result
    // is 美［kæt］ 英［kat］. With only the UK value, trim removes the leading space and leaves 英［kat］.
    String Phonetics = "";

    // query the db
    Cursor cursor = m_MyDataBase.query("Words_Library",
            new String[] { 
                "wl_tPhonetics_USA",
                "wl_tPhonetics_UK"
            },
            "wl_uWordID = ?",
            new String[] { (Integer.toString(nWordID)) },
            null, null, null,
            "1");

    String USA_UKPhonetics;
    if (cursor.moveToFirst()) {
        // 获取美音音标
        USA_UKPhonetics = cursor.getString(0);
        if (USA_UKPhonetics != null && !USA_UKPhonetics.trim().equals("")) {
            Phonetics = "美［" + USA_UKPhonetics + "］";
        }
        
        // 获取英音音标
        USA_UKPhonetics = cursor.getString(1);
        if (USA_UKPhonetics != null && !USA_UKPhonetics.trim().equals("")) {
            Phonetics = (Phonetics + " 英［" + USA_UKPhonetics + "］").trim();
        }
    }
    cursor.close();
    return Phonetics;
}

public int[] GetReviewInfo(int nWordID) {  // 获取认识，模糊，忘记的个数
    // Returns {know, vague, forget} counts. All three stay 0 for a word with no Study_Log row.
    int ret[] = new int[3];
   
    // query the db
    Cursor cursor = m_MyDataBase.query("Study_Log",
            new String[] { "sl_uKnowNum,sl_uVagueNum,sl_uForgetNum"
            },
            "sl_uWordID = ?",
            new String[] { (Integer.toString(nWordID)) },
            null, null, null,
            "1");

    if (cursor.moveToFirst()) {
        ret[0] = cursor.getInt(0);
        ret[1] = cursor.getInt(1);
        ret[2] = cursor.getInt(2);
    }
    cursor.close();
    return ret;
}

public String[][] GetExampleByWordID(int nWordID) {

    // The result has one row per Chinese meaning: [0] is the rekeyed meaning and [1] collects its
    // examples. null is returned when the word has no meaning rows.
    Cursor cursor = m_MyDataBase.query("Words_Library, Words_Meaning_Ch",
            new String[] {
                "wmc_uMeaingID",
                "wmc_tData"
            },
            "f_wl_uWordID = wl_uWordID and wl_uWordID = ?",
            new String[] { (Integer.toString(nWordID)) },
            null, null, null);

    boolean isExisted = cursor.moveToFirst();
    if (isExisted) {  
        int sExampleLen = cursor.getCount();
        MyLog.log("sExampleLen = "+sExampleLen, MyLog.E);
        String ssSentence[][] = new String[sExampleLen][];
        // Each inner array is created up front so that the += below starts from a real string.
        for (int i = 0; i < ssSentence.length;i++) ssSentence[i] = new String[2];

        int index = 0;
        while(isExisted){
            String wmc_uMeaingID = cursor.getString(0);
            MyLog.log("wmc_uMeaingID = "+wmc_uMeaingID, MyLog.E);

            // 对释义进行替换
            ssSentence[index][0] = ProjectCommon.rekey(cursor.getString(1), nWordID);
            ssSentence[index][1] = "";
            
            // 查询例句
            Cursor cs = m_MyDataBase.query("Words_Example",
                    new String[] {
                        "we_tSentence",
                        "we_tTranslation"
                    },
                    "f_wmc_uMeaingID=?",
                    new String[] { wmc_uMeaingID },
                    null, null, null);

            boolean exsitedEach = cs.moveToFirst();
            if (!exsitedEach)
                ssSentence[index][0] = "";

            while (exsitedEach)
            {
                if(!cs.getString(0).equals(""))
                {
                    // 先对例句进行处理
                    ssSentence[index][1] += ProjectCommon.rekey(cs.getString(0), nWordID) + "\n";
                    // Each example adds the sentence and a newline, then the translation between
                    // || markers with <br/> turned into newlines, then a blank line. Sentence "It
                    // runs." with translation "它跑。" adds It runs.\n||它跑。||\n\n.
                    ssSentence[index][1] += "||" + ProjectCommon.rekey(cs.getString(1), nWordID).replace("<br/>", "\n") + "||\n\n";

                    MyLog.log("例句 = "+ssSentence[index][1], MyLog.E);
                }
                else
                {
                    ssSentence[index][0] = "";
                }

                exsitedEach = cs.moveToNext();
            }

            cs.close();

            isExisted = cursor.moveToNext();
            index++;
            // Stops once all sExampleLen slots are filled, so index never passes the end of the
            // array.
            if(index>sExampleLen-1) break;
        }

        cursor.close();
        return ssSentence;
    }else{//不存在
        cursor.close();
        return null;
    }
}

public String getNearRvStringByWordID(int WordID) {
    // Builds up to two parts: synonyms after the R.string.NearWord label ending in a newline, then
    // antonyms after R.string.RvWord. A part is left out when its table has no row, so the result
    // can be "".
    String returnStr = ""; 

    Cursor c = m_MyDataBase.query("Words_Synonym",
            new String[] {
                "ws_tRelatedWords"
            },
            "f_wl_uWordID = ?",
            new String[] { (Integer.toString(WordID)) },
            null, null, null,
            "1");

    if(c.moveToFirst()) {
        returnStr += m_Context.getString(R.string.NearWord) + 
        		ProjectCommon.rekey(c.getString(0), WordID);
        returnStr += "\n";
    }
    c.close();

    c = m_MyDataBase.query("Words_Antonym",
            new String[] {
                "wa_tRelatedWords"
            },
            "f_wl_uWordID = ?",
            new String[] { (Integer.toString(WordID)) },
            null, null, null,
            "1");

    if(c.moveToFirst()) {
        returnStr += m_Context.getString(R.string.RvWord)+
        		ProjectCommon.rekey(c.getString(0), WordID);
    }
    c.close();
    
    return returnStr;
}

public String getPhraseByWordID(int WordID) {
    String returnStr = ""; 
        
    // Only the first phrase row is used, rekeyed with the word ID. "" is returned when there is
    // none.
    Cursor c = m_MyDataBase.query("Words_Phrases",
            new String[] {
                "wp_tRelatedWords"
            },
            "f_wl_uWordID = ?",
            new String[] {
                (Integer.toString(WordID))
            },
            null, null, null,
            "1");

    if(c.moveToFirst()) {
        returnStr += ProjectCommon.rekey(c.getString(0), WordID);
    }
    c.close();
    
    return returnStr;
}

public String getElseByWordID(int WordID) {
    String returnStr = ""; 

    // Same layout as getNearRvStringByWordID. The Words_Paronym text gets the ElseWord label and a
    // newline, then the Words_Similar text gets ElseWord1. Both are rekeyed and each is optional.
    Cursor c = m_MyDataBase.query("Words_Paronym",
            new String[] {
                "wa_tRelatedWords"
            },
            "f_wl_uWordID = ?",
            new String[] {
                (Integer.toString(WordID))
            },
            null, null, null,
            "1");

    if(c.moveToFirst()) {
        returnStr += m_Context.getString(R.string.ElseWord)+
        		ProjectCommon.rekey(c.getString(0), WordID);
        returnStr += "\n";
    }
    c.close();

    c = m_MyDataBase.query("Words_Similar",
            new String[] { 
                "ws_tRelatedWords"
            },
            "f_wl_uWordID = ?",
            new String[] {
                (Integer.toString(WordID))
            },
            null, null, null,
            "1");

    if(c.moveToFirst()) {
        returnStr += m_Context.getString(R.string.ElseWord1)+ProjectCommon.rekey(c.getString(0), WordID);
    }
    c.close();
    return returnStr;
}

public String getEditerByWordID(int WordID) {
    String returnStr = ""; 

    // No limit is set, but only the first row's nickname is read.
    Cursor c = m_MyDataBase.query("Words_Editor",
            new String[] {
                "we_tNickName"
            },
            "f_wl_uWordID = ?",
            new String[] {
                (Integer.toString(WordID))
            },
            null, null, null);

    if(c.moveToFirst()) {
        returnStr += c.getString(0);
    }
    c.close();

    return returnStr;
}

/**
 * 从已经复习过的单词中，获取要复习的单词信息
 *
 * 取出的个数不超过今天还可以复习的个数
 */
public ArrayList<ProjectCommon.StudyLogStruct> GetReviewWords_FromOld() throws MyException.MyDBException {
    ArrayList<ProjectCommon.StudyLogStruct> res = new ArrayList<>();

    // Review quota arithmetic: with a limit of 100 and 70 reviews already counted today, 30
    // remain, so at most 30 rows come back. With 100 or more done, the query is skipped and the
    // list is empty.
    long reviewTime = ProjectCommon.shared(m_Context).GetReviewTimeSeconds();
    int MaxReviewCount = GetMaxReviewCount();    // 获取最大的复习数量
    int TodayReviewCount = getFinishTestNumFromDay();  // 获取当前已经复习的数量
    int NowReviewCount = MaxReviewCount - TodayReviewCount;    // 还可以复习的个数
    if ( NowReviewCount > 0) {
        // Selects words tested at least once (last test time not 0) whose next study time is
        // before the cut-off, earliest due first. The quota becomes the LIMIT.
        Cursor cursor = m_MyDataBase.query("Study_Log",
                new String[] {
                    "sl_uWordID",
                    "sl_uLastTestTime",
                    "sl_uNextStudyTime",
                    "sl_uFeedbackID1",
                    "sl_uFeedbackID2",
                    "sl_uFeedbackID3"
                },
                "sl_uLastTestTime <> 0 and sl_uNextStudyTime < ?",
                new String[] {
                    reviewTime + ""
                },
                null, null, "sl_uNextStudyTime", NowReviewCount + "");
        if (cursor.moveToFirst()) {
            res.add (new ProjectCommon.StudyLogStruct(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2),cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));

            while (cursor.moveToNext()) {
                res.add (new ProjectCommon.StudyLogStruct(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2),cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
            }
        }
        cursor.close();
    }

    return res;
}

/**
 * 从新学习列表中，获取要复习的单词信息
 *
 * 返回结果，是从复习列表中取出所有的需要复习的数据。
 */
public ArrayList<ProjectCommon.StudyLogStruct> GetReviewWords_FromNewLearn() throws MyException.MyDBException {
    long reviewTime = ProjectCommon.shared(m_Context).GetReviewTimeSeconds();
    ArrayList<ProjectCommon.StudyLogStruct> res = new ArrayList<>();

    // Selects never-tested words that are due before the cut-off, with no quota and no ordering.
    // AddNewStudyWord sets next study time to the add time, so a new word qualifies as soon as the
    // cut-off passes that moment.
    Cursor cursor = m_MyDataBase.query("Study_Log",
            new String[] {
                "sl_uWordID",
                "sl_uLastTestTime",
                "sl_uNextStudyTime",
                "sl_uFeedbackID1",
                "sl_uFeedbackID2",
                "sl_uFeedbackID3"
            },
            "sl_uLastTestTime == 0 and sl_uNextStudyTime < ?", new String[] {
                            String.valueOf(reviewTime)
                    }, null, null, null);
   
    if (cursor.moveToFirst()) {
        res.add (new ProjectCommon.StudyLogStruct(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2),cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));

        while (cursor.moveToNext()) {
            res.add (new ProjectCommon.StudyLogStruct(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2),cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
        }
    }
    cursor.close();

    return res;
}

public int GetReviewWordsCount(String type) throws MyException.MyDBException {
    boolean reviewSel = false;
    boolean newLearnSel = false;

    // type must be "review", "new" or "all". Any other string selects nothing and returns 0.
    if (type.equals("review")) {
        newLearnSel = false; reviewSel = true;
    }
    else if (type.equals("new")) {
        newLearnSel = true; reviewSel = false;
    }
    else if (type.equals("all")) {
        newLearnSel = true; reviewSel = true;
    }


    int res = 0;
    long reviewTime = ProjectCommon.shared(m_Context).GetReviewTimeSeconds();
    if (reviewSel) {
        int MaxReviewCount = GetMaxReviewCount();    // 获取最大的复习数量
        int TodayReviewCount = getFinishTestNumFromDay();  // 获取当前已经复习的数量
        int NowReviewCount = MaxReviewCount - TodayReviewCount;    // 还可以复习的个数
        if ( NowReviewCount > 0) {
            // The filters and LIMIT repeat GetReviewWords_FromOld, and the second query repeats
            // GetReviewWords_FromNewLearn. The total therefore equals the combined length of the
            // lists those methods would return now.
            Cursor cursor = m_MyDataBase.query("Study_Log",
                    new String[] {
                        "sl_uWordID"
                    },
                    "sl_uLastTestTime <> 0 and sl_uNextStudyTime < ?",
                    new String[] {
                            reviewTime + ""
                    },
                    null, null,
                    "sl_uNextStudyTime", NowReviewCount + "");
            res += cursor.getCount();
            cursor.close();
        }
    }

    if (newLearnSel) {
        Cursor cursor = m_MyDataBase.query("Study_Log",
                new String[] {
                    "sl_uWordID"
                },
                "sl_uLastTestTime == 0 and sl_uNextStudyTime < ?",
                new String[] {
                    String.valueOf(reviewTime)
                },
                null, null, null);
        res += cursor.getCount();
        cursor.close();
    }

    return res;
}

public boolean ChechIsFinishReview(long TimeSec) throws MyException.MyDBException {
    long FirstStudyTime = 0;
    boolean IsFinish = false;

    // min() on an empty Study_List gives NULL, read as 0. That fails the test below, so the method
    // returns false before anything has been studied.
    Cursor cursor = m_MyDataBase.query("Study_List",
            new String[] {
                "min(sl_uAddTime)"
            },
            null, null, null, null, null);
    if (cursor.moveToFirst()) {
        FirstStudyTime = cursor.getLong(0);
    }
    cursor.close();

    // Review counts as finished when study began by TimeSec and either nothing is due before
    // TimeSec, or the previous day's logged reviews minus that day's new words reach the daily
    // cap. Example: 130 logged, 40 new, cap 80 gives 90 ≥ 80, so finished.
    if (FirstStudyTime != 0 && FirstStudyTime <= TimeSec) {
        // 存在学习过的单词
        int reviewcount = GetNeedReviewWordsCount(TimeSec);
        if (reviewcount == 0) {
            IsFinish = true; // 已经完成了所有复习

        } else {
            // 存在需要复习的，检查前一天复习的个数（去掉前一天新学的）是否已达到最大复习数量
            int countNum = GetOneDayReviewWordsCount(TimeSec - ProjectCommon.shared(m_Context).OneDaySeconds);
            int yesterday_newaddNum = Yesterday_Learn(TimeSec);

            if (countNum - yesterday_newaddNum >= GetMaxReviewCount()) {
                IsFinish = true;
            }

        }
    }

    return IsFinish;
}

/**
 * 获取当天已经完成的所有复习个数
 */
public int getFinishTestNumFromDay() {
    // Serves as today's spent review quota in GetReviewWords_FromOld and GetReviewWordsCount.
    // Words added to Study_List today are excluded from it.
    int count = 0;

    long beginSeconds = ProjectCommon.shared(m_Context).GetDayBeginTime(); // 获取当天凌晨时间
    long endSeconds = beginSeconds + ProjectCommon.shared(m_Context).OneDaySeconds;  // 获取明天凌晨时间

    // 统计今天测试过、但不是今天才加入学习列表的单词数
    Cursor cursor = m_MyDataBase.query("Study_Log as slo,Study_List as sl",
            new String[] {"count(*)"},
            "sl.sl_uWordID = slo.sl_uWordID and not(sl.sl_uAddTime >= ? and sl.sl_uAddTime < ?) and (sl_uLastTestTime >= ? and sl_uLastTestTime < ?)",
            new String[] {
                beginSeconds + "",
                endSeconds + "",
                beginSeconds + "",
                endSeconds + ""
            },
            null, null, null);

    if (cursor.moveToFirst()) {
        count = cursor.getInt(0);
    }

    cursor.close();
    return count;
}

public int GetOverRviewCount() throws MyException.MyDBException {
    // The full due count is returned only when it exceeds the cap; otherwise the result is 0.
    // Example: 120 due with a cap of 100 gives 120, not 20.
    int needReviewcount = GetTodayNeedReviewWordsCount();
    int maxReviewCount = GetMaxReviewCount();
    if (needReviewcount <= maxReviewCount)
        needReviewcount = 0;

    return needReviewcount;
}


	// 获取今日应复习单词数目
	public int GetTodayNeedReviewWordsCount()
	{
		int nSum = 0;
		// Same filter as GetReviewWords_FromOld (tested words due before the cut-off) but with no
		// quota, so this is the full backlog.
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uLastTestTime <> 0 and sl_uNextStudyTime < ?", 
				new String[] {""+ProjectCommon.shared(m_Context).GetReviewTimeSeconds()},
				null, null, null, "1");
		if (cursor.moveToFirst())
		{
			nSum = cursor.getInt(0);
		}
		cursor.close();
		return nSum;
	}
	
	// 获取某一天应复习的单词
	//这里的DaySeconds是UTC秒
	public int GetOneDayNeedReviewWordsCount(long DaySeconds) {
		int nSum = 0;
		// Half-open window [DaySeconds, DaySeconds+OneDaySeconds). Each bound needs its own bind
		// value, so DaySeconds is passed twice.
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime-?<" + ProjectCommon.shared(m_Context).OneDaySeconds + " and sl_uNextStudyTime-?>=0", 
				new String[] {""+DaySeconds, ""+DaySeconds},
				null, null, null, "1");
		// Example with OneDaySeconds at 86400 and DaySeconds at 864000: next study times 864000
		// and 950399 are counted, and 950400 is not.
		if (cursor.moveToFirst())
		{
			nSum = cursor.getInt(0);
		}
		cursor.close();
		return nSum;
	}

	// 获取某一天之前应复习的单词数目
	public int GetNeedReviewWordsCount(long DaySeconds)
	{
		// Counts every Study_Log row due before DaySeconds, tested or not, with no quota.
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime < ?", 
				new String[] {""+DaySeconds},
				null, null, null, "1");
		int Count = 0;
		if (cursor.moveToFirst())
		{
			Count = cursor.getInt(0);
		}
		cursor.close();
		return Count;
	}
	
	//获取前1天新加入且已经测试过的单词数量
	private int Yesterday_Learn(long DaySeconds)
	{
		// Here the upper bound DaySeconds is inclusive, unlike the half-open day windows the other
		// counters use.
		int nCount = 0;
		Cursor cursor = null;
		// Counts words added in (DaySeconds-OneDaySeconds, DaySeconds] that have also been
		// tested at least once.
		cursor = m_MyDataBase.query("Study_Log as slo,Study_List as sl", 
				new String[] {"count(*)"}, 
				"sl.sl_uWordID = slo.sl_uWordID and slo.sl_uLastTestTime<>0 and sl.sl_uAddTime > ? and sl.sl_uAddTime <= ?", 
				new String[] {""+(DaySeconds-ProjectCommon.shared(m_Context).OneDaySeconds), ""+DaySeconds},
				null, null, null, "1");
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		cursor.close();
		return nCount;
	}
	
	//获取遗忘量
	// nSqlState=0:表示存入数据库当前遗忘量状态
	// nSqlState=1:表示存入数据库历史遗忘量状态
	private int GetDayForgetLv(long DaySeconds, int nSqlState) throws MyException.MyDBException
	{
		// The divisor is read through the shared ProjectCommon helper and raised to 1 when
		// Study_List is empty, so the formula below never divides by zero.
		int TotalStudyWordsCount = ProjectCommon.shared(m_Context).m_DBHelper.GetAllStudyWordsCount();
		if (TotalStudyWordsCount == 0)
		{
			TotalStudyWordsCount = 1;
		}

		// The due count looks ahead two days past DaySeconds, using the same query as
		// GetFutureForgetWordsCount.
		int nDueCount = 0;
		//按照权重为0.8计算
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime < ?", 
				new String[] {""+(DaySeconds+ProjectCommon.shared(m_Context).OneDaySeconds*2)},
				null, null, null);
		if (cursor.moveToFirst())
		{
			nDueCount = cursor.getInt(0);
		}
		cursor.close();
		
		//遗忘量(万分比)=(1-0.8*到期单词数/总背单词数)*10000
		int ForgetLv = (int) (10000.0 * (1.0 - 0.8 * nDueCount / TotalStudyWordsCount));
		
		// Example: 40 due out of 200 studied gives 10000 × (1 − 0.8 × 40 / 200) = 8400 stored, and
		// 84 returned after dividing by 100.
		ContentValues cv = new ContentValues();
		// The day ID is the whole number of days in DaySeconds, the same key that
		// GetForgetWordsCount and ReCountForgetLog look up.
		cv.put("fl_uTimeID", DaySeconds/ProjectCommon.shared(m_Context).OneDaySeconds);
		cv.put("fl_uWordNum", ForgetLv);
		cv.put("fl_uCountState", nSqlState);
		cv.put("fl_uNeedSync", 0);
		// replace inserts the row, or overwrites one that conflicts on a unique key. A -1 result
		// means the write failed and becomes a MyDBException.
		if (-1 == m_MyDataBase.replace("ForgetWords_Log", null, cv))
		{
			String ErrStr = "------:Insert TBL_Familiarity_Log Err!";
			throw new MyException.MyDBException(ErrStr); 			
		}
		return (ForgetLv/100);
	}

	//获取当前遗忘单词数这里的DayTime是秒格式
	public int GetTodayForgetWordsCount(long DaySeconds) throws MyException.MyDBException
	{
		// Always recomputes and stores state 0. A later ReCountForgetLog for that day will
		// therefore recount it once.
		return GetDayForgetLv(DaySeconds, 0);
	}
	
	//获取两天内到期的单词数目
	public int GetFutureForgetWordsCount(long DaySeconds){
		// Same two-day look-ahead count that GetDayForgetLv uses, but nothing is stored.
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime < ?", 
				new String[] {""+(DaySeconds+ProjectCommon.shared(m_Context).OneDaySeconds*2)},
				null, null, null);
		int Count = 0;
		if (cursor.moveToFirst())
		{
			Count = cursor.getInt(0);
		}
		cursor.close();	
		return Count;
	}
	
	//这里的日期DaySeconds是秒格式
	public int GetForgetWordsCount(long DaySeconds) throws MyException.MyDBException
	{
		// Day ID is the whole number of days in DaySeconds. Any second from 2*OneDaySeconds to
		// 3*OneDaySeconds-1 maps to ID 2.
		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).OneDaySeconds;
		Cursor cursor = m_MyDataBase.query("ForgetWords_Log", 
				new String[] {"fl_uWordNum"}, 
				"fl_uTimeID = ?", 
				new String[] {""+lTimeID}, 
				null, null, null, "1");
		int Count = 0;
		// A cached value is stored per ten-thousand, so dividing by 100 gives the same percent
		// GetDayForgetLv returns. A missing day is computed and stored with state 1.
		if (cursor.moveToFirst())
		{
			Count = cursor.getInt(0);
			Count /= 100;
			cursor.close();				
		}
		else
		{
			cursor.close();	
			Count = GetDayForgetLv(DaySeconds, 1);
		}
		return Count;
	}

	//重新统计所有已经学习过的忘记单词，包括一些计算时间点后来才学会的单词的忘记单词数目
	// DaySeconds是当天的秒数
	public void ReCountForgetLog(long DaySeconds) throws MyException.MyDBException {
		
		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).OneDaySeconds;
		Cursor cursor = m_MyDataBase.query("ForgetWords_Log", 
				new String[] {"fl_uCountState"}, 
				"fl_uTimeID = ?", 
				new String[] {lTimeID+""}, 
				null, null, null, "1");
		int CountState = 0;
		if (cursor.moveToFirst())
		{
			CountState = cursor.getInt(0);
		}
		cursor.close();
		// Recounts when the day's row has state 0 or is missing (CountState stays 0). The recount
		// writes state 1, so later calls leave that day alone.
		if (CountState == 0)
		{
			GetDayForgetLv(DaySeconds, 1);
		}
	}

	public ProjectCommon.StudyLogStruct GetStudyLog(int nWordID) {
		// A null projection is used and columns are read by position 0 to 5. The result is null
		// when the word has no Study_Log row.
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				null, 
				"sl_uWordID = ?", 
				new String[] {Integer.toString(nWordID)},
				null, null, null, "1");
		ProjectCommon.StudyLogStruct Ret = null;
		if (cursor.moveToFirst())
		{
			Ret = new ProjectCommon.StudyLogStruct(cursor.getInt(0), cursor.getLong(1),
					cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5));
		}
		cursor.close();
		return Ret;
	}
	
	public ProjectCommon.FeedbackDefStruct[] GetFeedbackDefInfo()
	{
		Cursor cursor = m_MyDataBase.query("Feedback_Define", null, null, null, null, null, null);
		int nCount = cursor.getCount();
		// The array length always equals the row count. Columns are read by position as int,
		// double and string.
		ProjectCommon.FeedbackDefStruct[] Ret = new ProjectCommon.FeedbackDefStruct[nCount];
		if (nCount > 0)
		{
			cursor.moveToFirst();
			ProjectCommon.FeedbackDefStruct DefStruct = null;
			for (int i = 0; i < nCount; i++)
			{
				DefStruct = new ProjectCommon.FeedbackDefStruct(cursor.getInt(0), cursor.getDouble(1), cursor.getString(2));
				Ret[i] = DefStruct;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return Ret;
	}
	
	public void SaveStudyLog(ProjectCommon.StudyLogStruct pLogInfo, boolean isResave) throws MyException.MyDBException {
		
		String KnowNum = "0", VagueNum = "0", ForgetNum = "0";
		// Feedback IDs 2, 3 and 4 set a +1 delta for the know, vague and forget counters. Any
		// other ID adds nothing.
		if (pLogInfo.m_nFeedbackID1 == 2)
		{
			KnowNum = "1";
		}
		else if (pLogInfo.m_nFeedbackID1 == 3)
		{
			VagueNum = "1";
		}
		else if (pLogInfo.m_nFeedbackID1 == 4)
		{
			ForgetNum = "1";
		}
		
		//如果重复保存，需要在之前的反馈的基础上再减一
		if (isResave)
		{
			Cursor cursor = m_MyDataBase.query("Study_Log", 
					new String[] {"sl_uFeedbackID1"}, 
					"sl_uWordID = " + pLogInfo.m_nWordID, 
					null, null, null, null, "1");
			int nLastFeedbackID1 = 0;
			if (cursor.moveToFirst())
			{
				nLastFeedbackID1 = cursor.getInt(0);
			}
			cursor.close();
	
			// On a re-save, the previously stored feedback is undone. If it differs, its counter
			// gets −1 while the new one keeps +1: last 3, now 2 gives know +1 and vague −1. If it
			// is the same, all deltas are 0 and the counters stay as they are.
			if (nLastFeedbackID1 != pLogInfo.m_nFeedbackID1)
			{
				switch (nLastFeedbackID1)
				{
					case 2 : KnowNum = "-1"; break;
					case 3 : VagueNum = "-1"; break;
					case 4 : ForgetNum = "-1"; break;
				}
			}
			else
			{
				KnowNum = "0"; VagueNum = "0"; ForgetNum = "0";
			}
		}
		// The order of these values must match the ? placeholders in sql below, with the word ID
		// last for the WHERE clause.
		Object[] bindArgs = new Object[]{pLogInfo.m_lLastTestTime, pLogInfo.m_lNextStudytTime, 
				pLogInfo.m_nFeedbackID1, pLogInfo.m_nFeedbackID2, pLogInfo.m_nFeedbackID3, 
				KnowNum, VagueNum, ForgetNum, pLogInfo.m_nWordID};
		String sql = "update Study_Log set sl_uLastTestTime = ?,sl_uNextStudyTime = ?," +
				"sl_uFeedbackID1 = ?,sl_uFeedbackID2 = ?,sl_uFeedbackID3 = ?, ";
		// Counters are changed in SQL as column plus delta, so the deltas apply to the stored
		// values. SQLite's arithmetic turns bound strings such as "-1" into numbers.
		sql += "sl_uKnowNum=sl_uKnowNum+?,sl_uVagueNum=sl_uVagueNum+?,sl_uForgetNum=sl_uForgetNum+?, ";
		// Flag 0 marks the row as pending, so GetNeedSynStudyLog picks it up on the next
		// incremental export.
		sql += "sl_uNeedSync=0 ";
		sql += "where sl_uWordID = ?";
		m_MyDataBase.execSQL(sql,bindArgs);
		
		// Every save, re-saves included, adds 1 to rememberNum and to the review count for the
		// current day in ReviewWords_Log.
		AddRememberNum();
		AddReviewWordsLog(ProjectCommon.shared(m_Context).NowDateDev3Hour());
	}

	public void AddReviewWordsLog(long DateSeconds) throws MyException.MyDBException {
		
		// Read-then-write counter: an existing day row is set to its value + 1, and a missing day
		// is inserted with 1. Both paths set the flag to 0 for upload.
		long lTimeID = DateSeconds/ProjectCommon.shared(m_Context).OneDaySeconds;
		Cursor cursor = m_MyDataBase.query("ReviewWords_Log", 
				new String[] {"rl_uWordNum"}, 
				"rl_uTimeID=?", 
				new String[] {"" + lTimeID}, 
				null, null, null, "1");
		if (cursor.moveToFirst())
		{
			ContentValues cv = new ContentValues();
			cv.put("rl_uWordNum", cursor.getInt(0)+1);
			cv.put("rl_uNeedSync", 0);
			cursor.close();
			if (-1 == m_MyDataBase.update("ReviewWords_Log", cv, "rl_uTimeID=?", new String[] { "" + lTimeID }))
			{
				String ErrStr = "------:update ReviewWords_Log Err!";
				throw new MyException.MyDBException(ErrStr);			
			}			
		}
		else
		{
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("rl_uTimeID", lTimeID);
			cv.put("rl_uWordNum", 1);
			cv.put("rl_uNeedSync", 0);
			if (-1 == m_MyDataBase.insert("ReviewWords_Log", null, cv))
			{
				String ErrStr = "------:insert ReviewWords_Log Err!";
				throw new MyException.MyDBException(ErrStr);			
			}			
		}

	}
	
	//标识为已学单词，并添加学习计划
	public void AddNewStudyWord(int nWordID, long lAddTime) throws MyException.MyDBException {
		
		//从删除单词列表中删除该单词
		if (-1 == m_MyDataBase.delete("delete_words", "dw_uWordID="+nWordID, null))
		{
			throw new MyException.MyDBException("AddNewStudyWord Delete from TBL_Delete_Words Err!"); 
		}
		
		// The add time and flag 0 go to Study_List, which marks the word as studied for every "not
		// in Study_List" query.
		ContentValues cv = new ContentValues();
		cv.put("sl_uWordID", nWordID);
		cv.put("sl_uAddTime", lAddTime);
		cv.put("sl_uNeedSync", 0);
		if (-1 == m_MyDataBase.insert("Study_List", null, cv))
		{
			String ErrStr = "------" + nWordID + ":AddNewStudyWord Err!";
			throw new MyException.MyDBException(ErrStr);			
		}
		// The same ContentValues is cleared and reused, so no Study_List column leaks into the
		// Study_Log insert.
		cv.clear();
		cv.put("sl_uWordID", nWordID);
		cv.put("sl_uLastTestTime", 0);
		// Last test 0 with next study time equal to the add time makes the word due in
		// GetReviewWords_FromNewLearn once the review cut-off passes it.
		cv.put("sl_uNextStudyTime", lAddTime);
		cv.put("sl_uFeedbackID1", 0);
		cv.put("sl_uFeedbackID2", 0);
		cv.put("sl_uFeedbackID3", 0);
		cv.put("sl_uKnowNum", 0);
		cv.put("sl_uVagueNum", 0);
		cv.put("sl_uForgetNum", 0);
		cv.put("sl_uNeedSync", 0);
		if (-1 == m_MyDataBase.insert("Study_Log", null, cv))
		{
			String ErrStr = "------" + nWordID + ":AddNewWordStudyLog Err!";
			throw new MyException.MyDBException(ErrStr);			
		}
		// The word is also queued in review_list as type 1 at position 0. No transaction is opened
		// here, so if a later insert throws, the earlier changes stay unless the caller wrapped
		// this call in one.
		addTempData(nWordID);
	}

	public String GetChMeaning(int nWordID) {
		
		Cursor cursor = m_MyDataBase.query("Words_Meaning_Ch", 
				new String[] {"wmc_tData"}, 
				"f_wl_uWordID=?", 
				new String[] {Integer.toString(nWordID)}, 
				null, null, null);
		// Each meaning is rekeyed and followed by a newline, so two meanings give m1\nm2\n. No
		// rows give "".
		String sMeaning = "";
		for (boolean isHaveData = cursor.moveToFirst(); isHaveData; isHaveData = cursor.moveToNext())
		{
			sMeaning += ProjectCommon.rekey(cursor.getString(0), nWordID);
			sMeaning = sMeaning + "\n"; 
		}
		cursor.close();
		return sMeaning;
	}

	public String GetWordsTransform(int nWordID) {
		String TransOfWord = "";
		Cursor cursor = m_MyDataBase.query("Words_Transform", 
				new String[] {"wt_tRelatedWords"}, 
				"f_wl_uWordID=?", 
				new String[] {Integer.toString(nWordID)}, 
				null, null, null);
		// Only the first row is used, formatted as a newline followed by the text inside ［ ］. The
		// result is "" without a row.
		if (cursor.moveToFirst())
		{
			TransOfWord = "\n［";
			TransOfWord = TransOfWord + ProjectCommon.rekey(cursor.getString(0), nWordID);
			TransOfWord = TransOfWord + "］";
			
		}
		cursor.close();
		return TransOfWord;
	}

	public String GetEnMeaning(int nWordID) {
		
		Cursor cursor = m_MyDataBase.query("Words_Meaning_En", 
				new String[] {"wme_tData"}, 
				"f_wl_uWordID=?", 
				new String[] {Integer.toString(nWordID)}, 
				null, null, null);
		// Same assembly as GetChMeaning over Words_Meaning_En: one rekeyed line per row, each
		// ending in a newline.
		String sMeaning = "";
		for (boolean isHaveData = cursor.moveToFirst(); isHaveData; isHaveData = cursor.moveToNext())
		{
			sMeaning += ProjectCommon.rekey(cursor.getString(0), nWordID);
			sMeaning = sMeaning + "\n"; 
		}
		cursor.close();
		return sMeaning;
	}

	public int GetOneDayAddWordCount(long DaySeconds) throws MyException.MyDBException {
		
		int nCount = 0;
		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).OneDaySeconds;
		Cursor cursor = m_MyDataBase.query("IncreasingWord_Log", 
				new String[] {"il_uWordNum"}, 
				"il_uTimeID = ?", 
				new String[] {"" + lTimeID}, 
				null, null, null, "1");
		// A cached day count is returned as is. Otherwise Study_List rows added in [DaySeconds,
		// DaySeconds + OneDaySeconds) are counted and the result is stored.
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
			cursor.close();
		}
		else
		{
			cursor.close();
			cursor = m_MyDataBase.query("Study_List", 
					new String[] {"count(*)"}, 
					"sl_uAddTime-?<" + ProjectCommon.shared(m_Context).OneDaySeconds + " and sl_uAddTime-?>=0", 
					new String[] {DaySeconds+"",DaySeconds+""},
					null, null, null);
			if (cursor.moveToFirst())
			{
				nCount = cursor.getInt(0);
			}
			cursor.close();
			
			ContentValues cv = new ContentValues();
			cv.put("il_uTimeID", lTimeID);
			cv.put("il_uWordNum", nCount);
			cv.put("il_uNeedSync", 0);
			// insert is enough here because this branch only runs when no row exists for lTimeID.
			if (-1 == m_MyDataBase.insert("IncreasingWord_Log", null, cv))
			{
				String ErrStr = "------:Insert IncreasingWord_Log Err!";
				throw new MyException.MyDBException(ErrStr);			
			}
		}
		return nCount;
	}

	public int GetOneDayReviewWordsCount(long DaySeconds) throws MyException.MyDBException {

		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).OneDaySeconds;
		Cursor cursor = m_MyDataBase.query("ReviewWords_Log", 
				new String[] {"rl_uWordNum"}, 
				"rl_uTimeID=?", 
				new String[] {lTimeID+""}, 
				null, null, null, "1");
		
		int nCount = 0;
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
			cursor.close();
		}	
		else{
			// A missing day gives 0 and a new zero row, so reading a day also creates its log
			// entry. AddReviewWordsLog later increments that row.
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("rl_uTimeID", lTimeID);
			cv.put("rl_uWordNum", 0);
			cv.put("rl_uNeedSync", 0);
			if (-1 == m_MyDataBase.insert("ReviewWords_Log", null, cv))
			{
				String ErrStr = "------:insert ReviewWords_Log Err!";
				throw new MyException.MyDBException(ErrStr);			
			}			
		}

		return nCount;
	}

	public int GetAllWordsCount() {
		int nCount = 0;
		Cursor cursor = m_MyDataBase.query("Words_Library", new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		cursor.close();
		return nCount;
	}
	
	public int GetAllStudyWordsCount()
	{
		int nCount = 0;
		Cursor cursor = m_MyDataBase.query("Study_List", new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		cursor.close();
		return nCount;
	}
	
	public int GetAllExcellent_MnemonicCount()
	{
		int nCount = 0;
		Cursor cursor = m_MyDataBase.query("excellent_mnemonic", new String[] {"count(*)"}, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		cursor.close();
		return nCount;
	}
	
	public int GetAllStudyExcellent_MnemonicCount()
	{
		int nCount = 0;
		// Counts studied words that also have an excellent_mnemonic row.
		Cursor cursor = m_MyDataBase.query("excellent_mnemonic,Study_List", new String[] {"count(*)"}, 
				"sl_uWordID = em_uWordID", null, null, null, null);
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		cursor.close();
		return nCount;
	}
	
	public ProjectCommon.WordDataStruct[][] SplitToStudyListAndNewList(ProjectCommon.WordDataStruct[] WordsList)
	{
		// Words found in Study_Log go to the study map with state 1, and all others go to the new
		// list with state 0. The input elements' states are changed in place.
		TreeMap<String, ProjectCommon.WordDataStruct> temp_StudyMap = new TreeMap<String, ProjectCommon.WordDataStruct>();
		ArrayList<ProjectCommon.WordDataStruct> temp_NewList = new ArrayList<ProjectCommon.WordDataStruct>();
		
		for (int i = 0; i < WordsList.length; i++)
		{
			Cursor cursor = m_MyDataBase.query("Study_Log", new String[] {"sl_uLastTestTime, sl_uNextStudyTime"}, 
					"sl_uWordID=?", new String[]{""+WordsList[i].m_nWordID}, null, null, null, "1");
			if (cursor.moveToFirst())
			{
				WordsList[i].m_WordState = 1;
				if (0 == cursor.getInt(0))
				{//已经学过该单词，但从未进行过复习测试
					// The sort key is "0" for never tested or "1" for tested, then the next study
					// time as text, then the spelling. A word listed twice gives the same key, so
					// it appears once in StudyList.
					temp_StudyMap.put("0" + cursor.getString(1) + WordsList[i].m_sWordName, WordsList[i]);
				}
				else
				{
					temp_StudyMap.put("1" + cursor.getString(1) + WordsList[i].m_sWordName, WordsList[i]);
				}
			}
			else
			{
				WordsList[i].m_WordState = 0; temp_NewList.add(WordsList[i]);
			}
			cursor.close();
		}//end for
		
		List<Map.Entry<String, ProjectCommon.WordDataStruct>> infoIds = new ArrayList<Map.Entry<String, ProjectCommon.WordDataStruct>>(temp_StudyMap.entrySet());  
		
		//排序
		Collections.sort(infoIds, new Comparator<Map.Entry<String, ProjectCommon.WordDataStruct>>()
		{
		    @Override
			public int compare(Map.Entry<String, ProjectCommon.WordDataStruct> o1,
					Map.Entry<String, ProjectCommon.WordDataStruct> o2) {
				return (o1.getKey().compareTo(o2.getKey()));
		    } 
		}); 
		
		ProjectCommon.WordDataStruct[] StudyList = new ProjectCommon.WordDataStruct[infoIds.size()];
		for (int i = 0; i < infoIds.size(); i++) {  
			StudyList[i] = infoIds.get(i).getValue();
		}
		
		ProjectCommon.WordDataStruct[] NewList = new ProjectCommon.WordDataStruct[temp_NewList.size()];
		temp_NewList.toArray(NewList);
		
		// Returns {StudyList, NewList}, with untested words first in StudyList and NewList in
		// input order.
		return (new ProjectCommon.WordDataStruct[][]{StudyList, NewList});
	}


	public ArrayList<ArrayList<ProjectCommon.BookStruct>> InitBooksList(ArrayList<ArrayList<ProjectCommon.BookStruct>> BookList)
	{
        // Rows are ordered by class and then by book, so a change in bc_uId ends the current
        // group. Rows (class 1, book 1), (class 1, book 2), (class 2, book 3) give [[book 1, book
        // 2], [book 3]].
        Cursor cursor = m_MyDataBase.query("book_class,books",
        		new String[]{"b_uId","bc_uId","b_sName","bc_sName"}, 
        		"bc_uId=f_bc_uId", null, null, null,
                "bc_uId asc,b_uId asc");
        
        if(cursor.moveToFirst())
        {
        	int class_Id = cursor.getInt(1);
        	ArrayList<ProjectCommon.BookStruct> class_book_list = new ArrayList<ProjectCommon.BookStruct>();
        	int wordcount = 0;
        	// One extra count query runs per book to fill its word count.
        	Cursor tempcursor = m_MyDataBase.query("book_words", new String[]{"count(*)"},
        			"f_b_uId=?", new String[]{""+cursor.getInt(0)}, null, null, null, "1");
			if(tempcursor.moveToFirst())
				wordcount = tempcursor.getInt(0);
			tempcursor.close();
        	class_book_list.add(new ProjectCommon.BookStruct(cursor.getInt(0),
        			cursor.getInt(1),cursor.getString(2),cursor.getString(3),wordcount,0));
        	int temp_class_Id;
        	while(cursor.moveToNext() == true)
        	{
        		tempcursor = m_MyDataBase.query("book_words", new String[]{"count(*)"},
            			"f_b_uId=?", new String[]{""+cursor.getInt(0)}, null, null, null, "1");
    			if(tempcursor.moveToFirst())
    				wordcount = tempcursor.getInt(0);
    			tempcursor.close();
    			
        		temp_class_Id = cursor.getInt(1);
        		if(temp_class_Id == class_Id)
        		{
        			class_book_list.add(new ProjectCommon.BookStruct(cursor.getInt(0),
                			cursor.getInt(1),cursor.getString(2),cursor.getString(3),wordcount,0));
        		}else
        		{
        			BookList.add(class_book_list);
        			class_Id = temp_class_Id;
        			class_book_list = new ArrayList<ProjectCommon.BookStruct>();
        			class_book_list.add(new ProjectCommon.BookStruct(cursor.getInt(0),
                			cursor.getInt(1),cursor.getString(2),cursor.getString(3),wordcount,0));
        		}
        	}
        	// The last group is added after the loop, since only a class change inside the loop
        	// closes a group. The passed list is appended to and returned.
        	BookList.add(class_book_list);
        }
        cursor.close();
        return BookList;
	}
	
	public int GetLearnWords_FromBook(int bookID)
	{
		int learnedcount = 0;
		// Counts the book's words that have a Study_List row.
		Cursor tempcursor = m_MyDataBase.query("book_words,Study_List", new String[]{"count(*)"},
    			"f_b_uId=? and f_wl_uId=sl_uWordID", new String[]{""+bookID}, null, null, null, "1");
		if(tempcursor.moveToFirst())
			learnedcount = tempcursor.getInt(0);
		tempcursor.close();
		return learnedcount;
	}
	
	
	public String GetLastLearnBookInfo(int bookID)
	{
		String sBookName = "";
		
		Cursor tempcursor = m_MyDataBase.query("books", new String[]{"b_sName"}, "b_uId=?", 
				new String[]{""+bookID}, null, null, null, "1");
		if(tempcursor.moveToFirst())
			sBookName = tempcursor.getString(0);
		tempcursor.close();
		
		int wordcount = 0;
		tempcursor = m_MyDataBase.query("book_words", new String[]{"count(*)"}, "f_b_uId=?",
				new String[]{""+bookID}, null, null, null, "1");
		if(tempcursor.moveToFirst())
			wordcount = tempcursor.getInt(0);
		tempcursor.close();
		
		int  learnedcount = GetLearnWords_FromBook(bookID);
		
		// Produces text such as "Name (12/300)": learned count over total words. An unknown book
		// gives an empty name and (0/0).
		return sBookName+" ("+learnedcount+"/"+wordcount+")";
	}
	
	public String[] GetLastBookInfo(int bookID)
	{
		// Returns {name, learned count, total} as strings. The name stays "" for an unknown book.
		String sInfo[] = new String[]{"","",""};
		
		Cursor tempcursor = m_MyDataBase.query("books", new String[]{"b_sName"}, "b_uId=?", 
				new String[]{""+bookID}, null, null, null, "1");
		if(tempcursor.moveToFirst())
			sInfo[0] = tempcursor.getString(0);
		tempcursor.close();
		
		int wordcount = 0;
		tempcursor = m_MyDataBase.query("book_words", new String[]{"count(*)"}, "f_b_uId=?",
				new String[]{""+bookID}, null, null, null, "1");
		if(tempcursor.moveToFirst())
			wordcount = tempcursor.getInt(0);
		tempcursor.close();
		
		sInfo[1] = "" +GetLearnWords_FromBook(bookID);
		sInfo[2] = "" + wordcount; 
		
		return sInfo;
	}
	
	
	public int GetTodayAddWordCount(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr;
		int WordCount = 0;
		
		long Days = DaySeconds / ProjectCommon.shared(m_Context).OneDaySeconds;
		
		// Counts additions in [DaySeconds, DaySeconds + OneDaySeconds). Unlike
		// GetOneDayAddWordCount it always recomputes, and replace overwrites any cached value.
		Cursor cursor = m_MyDataBase.query( "Study_List", 
				new String[]{"count(*)" }, 
				"sl_uAddTime-?<"+ProjectCommon.shared(m_Context).OneDaySeconds+" and sl_uAddTime>=?", 
				new String[]{ DaySeconds+"",DaySeconds+""},
				null, null, null);
		
		if(cursor.moveToFirst() == true)
			WordCount = cursor.getInt(0);
		cursor.close();
		
		ContentValues Values = new ContentValues();
        Values.put("il_uTimeID", Days );
        Values.put("il_uWordNum", WordCount );
		Values.put("il_uNeedSync", 0 );
		if( m_MyDataBase.replace("IncreasingWord_Log", null, Values) == -1 )
		{
			ErrStr = "------:replace IncreasingWord_Log Err!";
			throw new MyException.MyDBException(ErrStr);
		}
		
		return WordCount;
	}
	
	public int[] GetFamiliarityLog(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr;
		int ThirtyDaysCount = 0;
		int SixtyDatsCount = 0;
		int NinetyDatsCount = 0;
		long Days = DaySeconds / ProjectCommon.shared(m_Context).OneDaySeconds;
		
		Cursor cursor = m_MyDataBase.query( "Familiarity_Log", 
				new String[]{"fl_uWordNum1", "fl_uWordNum2", "fl_uWordNum3" }, 
				"fl_uTimeID = ?", 
				new String[]{Days+""},
				null, null, null, "1");
		// Counts are computed only when the day has no cached row. Computed values are stored with
		// count state 1.
		if(cursor.moveToFirst() == false )
		{
			cursor.close();
			// words whose next study time is at least 30 days away, counted again past 60 and 90 days
			cursor = m_MyDataBase.query( "Study_Log", 
					new String[]{"sl_uNextStudyTime" }, 
					"sl_uNextStudyTime-?>="+ProjectCommon.shared(m_Context).ThirtyDaysSeconds,
					new String[]{ DaySeconds+""} ,
					null, null, null );
	    	
	    	// All three bands come from one query. Every row at least ThirtyDaysSeconds ahead
	    	// counts toward the first band, and within those, rows more than Sixty or Ninety days
	    	// ahead count toward the other two. Distances of 40, 70 and 100 days give 3, 2 and 1.
	    	ThirtyDaysCount = cursor.getCount();
	    	cursor.moveToFirst();
	    	for(int i=0;i<ThirtyDaysCount; i++)
	    	{
	    		// The thirty-day band uses >= in SQL, while the sixty- and ninety-day bands use a
	    		// strict > here, so a row exactly at those limits is not counted in them.
	    		final long Dist = cursor.getInt(0) - DaySeconds;
		    	if( Dist > ProjectCommon.shared(m_Context).SixtyDaysSeconds)
		    		SixtyDatsCount ++;
		    	if( Dist > ProjectCommon.shared(m_Context).NinetyDaysSeconds )
		    		NinetyDatsCount ++;
		    	
		    	cursor.moveToNext();
	    	}
	    	cursor.close();
	    	
	    	ContentValues Values = new ContentValues();
	    	Values.put("fl_uTimeID", Days );
	        Values.put("fl_uWordNum1", ThirtyDaysCount );
	        Values.put("fl_uWordNum2", SixtyDatsCount );
	        Values.put("fl_uWordNum3", NinetyDatsCount );
			Values.put("fl_uNeedSync", 0 );
			Values.put("fl_uCountState", 1 );
			if(m_MyDataBase.replace( "Familiarity_Log", null, Values ) == -1 )
			{
				ErrStr = "------:Insert TBL_Familiarity_Log Err!";
				throw new MyException.MyDBException(ErrStr);
			}
		}else
		{
			ThirtyDaysCount = cursor.getInt(0);
			SixtyDatsCount = cursor.getInt(1);
			NinetyDatsCount = cursor.getInt(2);
			cursor.close();
		}
		
		return new int[]{ThirtyDaysCount,SixtyDatsCount,NinetyDatsCount};
	}
	
	public void ReCountFamiliarityLog(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr = "";
		int ThirtyDaysCount = 0;
		int SixtyDatsCount = 0;
		int NinetyDatsCount = 0;
		long Days = DaySeconds / ProjectCommon.shared(m_Context).OneDaySeconds;
		
		Cursor cursor = m_MyDataBase.query( "Familiarity_Log", 
				new String[]{"fl_uCountState" }, 
				"fl_uTimeID = ?", 
				new String[]{Days+""},
				null, null, null, "1");
		// recount when there is no entry for the day yet or its count is not final
		if(cursor.moveToFirst() == false || cursor.getInt(0) == 0)
		{
			cursor.close();
			cursor = m_MyDataBase.query( "Study_Log", 
					new String[]{"sl_uNextStudyTime" }, 
					"sl_uNextStudyTime-?>="+ProjectCommon.shared(m_Context).ThirtyDaysSeconds,
					new String[]{ DaySeconds+""} ,
					null, null, null );
	    	
	    	ThirtyDaysCount = cursor.getCount();
	    	cursor.moveToFirst();
	    	for(int i=0;i<ThirtyDaysCount; i++)
	    	{
	    		// Same banding as GetFamiliarityLog, with the time read as a long.
	    		final long Dist = cursor.getLong(0) - DaySeconds;
		    	if( Dist > ProjectCommon.shared(m_Context).SixtyDaysSeconds)
		    		SixtyDatsCount ++;
		    	if( Dist > ProjectCommon.shared(m_Context).NinetyDaysSeconds )
		    		NinetyDatsCount ++;
		    	
		    	cursor.moveToNext();
	    	}
	    	cursor.close();
	    	
	    	ContentValues Values = new ContentValues();
	    	Values.put("fl_uTimeID", Days );
	        Values.put("fl_uWordNum1", ThirtyDaysCount );
	        Values.put("fl_uWordNum2", SixtyDatsCount );
	        Values.put("fl_uWordNum3", NinetyDatsCount );
			Values.put("fl_uNeedSync", 0 );
			Values.put("fl_uCountState", 1 );
			if(m_MyDataBase.replace( "Familiarity_Log", null, Values ) == -1 )
			{
				ErrStr = "------:Insert TBL_Familiarity_Log Err!";
				throw new MyException.MyDBException(ErrStr);
			}
		}else
		{
			cursor.close();		
		}
	}
	
	public int[] GetTodayFamiliarityLog(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr;
		int ThirtyDaysCount = 0;
		int SixtyDatsCount = 0;
		int NinetyDatsCount = 0;
		long Days = DaySeconds / ProjectCommon.shared(m_Context).OneDaySeconds;
		
		// Always recomputes, then stores the result with count state 0. ReCountFamiliarityLog will
		// therefore recount this day once later.
		Cursor cursor = m_MyDataBase.query( "Study_Log", 
				new String[]{"sl_uNextStudyTime" }, 
				"sl_uNextStudyTime-?>="+ProjectCommon.shared(m_Context).ThirtyDaysSeconds,
				new String[]{ DaySeconds+""} ,
				null, null, null );
    	
    	ThirtyDaysCount = cursor.getCount();
    	cursor.moveToFirst();
    	for(int i=0;i<ThirtyDaysCount; i++)
    	{
    		final long Dist = cursor.getLong(0) - DaySeconds;
	    	if( Dist > ProjectCommon.shared(m_Context).SixtyDaysSeconds)
	    		SixtyDatsCount ++;
	    	if( Dist > ProjectCommon.shared(m_Context).NinetyDaysSeconds )
	    		NinetyDatsCount ++;
	    	
	    	cursor.moveToNext();
    	}
    	cursor.close();
    	
    	ContentValues Values = new ContentValues();
    	Values.put("fl_uTimeID", Days );
        Values.put("fl_uWordNum1", ThirtyDaysCount );
        Values.put("fl_uWordNum2", SixtyDatsCount );
        Values.put("fl_uWordNum3", NinetyDatsCount );
		Values.put("fl_uNeedSync", 0 );
		Values.put("fl_uCountState", 0 );
		if(m_MyDataBase.replace( "Familiarity_Log", null, Values ) == -1 )
		{
			ErrStr = "------:replace TBL_Familiarity_Log Err!";
			throw new MyException.MyDBException(ErrStr);
		}
		return new int[]{ThirtyDaysCount,SixtyDatsCount,NinetyDatsCount};
	}
	
	public String GetStudyNote(int nWordID)
	{
		String note = "";
		Cursor cursor = m_MyDataBase.query("Study_Note",
				new String[]{"sn_tNote"},
				"sn_uWordID = ?",
				new String[]{Integer.toString(nWordID)},
				null,null,null, "1");
		if(cursor.moveToFirst() == true)
			note = cursor.getString(0);
		cursor.close();
		// Tabs and newlines become spaces on read, and UpdateStudyNote does the same on write, so
		// notes stay on one line. "" is returned when the word has no note.
		return note.replace("\n"," ").replace("\t", " ");
	}
	
	public String GetStudyMnemonic(int nWordID)
	{
		String note = "";
		Cursor cursor = m_MyDataBase.query("Words_Mnemonic",
				new String[]{"wm_tMnemonic"},
				"wm_uWordID = ?",
				new String[]{Integer.toString(nWordID)},
				null,null,null, "1");
		if(cursor.moveToFirst() == true)
			note = cursor.getString(0);
		cursor.close();
		return note.replace("\n"," ").replace("\t", " ");
	}
	
	public void UpdateStudyNote(String note,int nWordID) throws MyException.MyDBException
	{
		// Newlines and tabs are flattened before the write. Flag 0 queues the note for
		// GetNeedSynStudyNote.
		note = note.replace("\t", " ").replace("\n", " ");
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("sn_uWordID",nWordID);
    	initialValues.put("sn_tNote",note);
    	initialValues.put("sn_uNeedSync",0);
    	if( m_MyDataBase.replace("Study_Note", null, initialValues) == -1 )
			throw new MyException.MyDBException("replace TBL_Study_Note err! values sn_uWordID("+nWordID+") sn_tNote("+note+")");
	}
	
	public void UpdateStudyMnemonic(String note,int nWordID) throws MyException.MyDBException
	{
		// Same flattening and flag 0 as UpdateStudyNote, but written to Words_Mnemonic.
		note = note.replace("\t", " ").replace("\n", " ");
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("wm_uWordID",nWordID);
    	initialValues.put("wm_tMnemonic",note);
    	initialValues.put("wm_uNeedSync",0);
    	if( m_MyDataBase.replace("Words_Mnemonic", null, initialValues) == -1 )
			throw new MyException.MyDBException("replace TBL_Words_Mnemonic err! values wm_uWordID("+nWordID+") wm_tMnemonic("+note+")");
	}
	
	
	public String GetMyYuFa(int nWordID)
	{
		String note = "";
		Cursor cursor = m_MyDataBase.query("Words_MyYuFa",
				new String[]{"wm_tYuFa"},
				"wm_uWordID = ?",
				new String[]{Integer.toString(nWordID)},
				null,null,null, "1");
		if(cursor.moveToFirst() == true)
			note = cursor.getString(0);
		cursor.close();
		// Same single-line flattening as GetStudyNote, applied to the user's grammar text.
		return note.replace("\n"," ").replace("\t", " ");
	}
	
	public String GetYuFa(int nWordID)
	{
		String note = "";
		Cursor cursor = m_MyDataBase.query("Words_YuFa",
				new String[]{"wy_tYuFa"},
				"wy_uWordID = ?",
				new String[]{Integer.toString(nWordID)},
				null,null,null, "1");
		if(cursor.moveToFirst() == true)
			note = cursor.getString(0);
		cursor.close();
		// Same single-line flattening, applied to Words_YuFa.
		return note.replace("\n"," ").replace("\t", " ");
	}
	
	public void UpdateMyYuFa(String yufa,int nWordID) throws MyException.MyDBException
	{
		yufa = yufa.replace("\t", " ").replace("\n", " ");
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("wm_uWordID",nWordID);
    	initialValues.put("wm_tYuFa",yufa);
    	initialValues.put("wm_uNeedSync",0);
    	// Flag 0 queues the row for GetNeedSynWordsMyYuFa.
    	if( m_MyDataBase.replace("Words_MyYuFa", null, initialValues) == -1 )
			throw new MyException.MyDBException("replace Words_MyYuFa err! values wm_uWordID("+nWordID+") wm_tYuFa("+yufa+")");
	}
	
	public void UpdateYuFa(String yufa,int nWordID) throws MyException.MyDBException
	{
		yufa = yufa.replace("\t", " ").replace("\n", " ");
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("wy_uWordID",nWordID);
    	initialValues.put("wy_tYuFa",yufa);
    	initialValues.put("wy_uNeedSync",0);
    	// Flag 0 queues the row for GetNeedSynWordsYuFa.
    	if( m_MyDataBase.replace("Words_YuFa", null, initialValues) == -1 )
			throw new MyException.MyDBException("replace Words_YuFa err! values wy_uWordID("+nWordID+") wy_tYuFa("+yufa+")");
	}
	
	public int GetMaxReviewCount()
	{
		// 100 is used when Var_Config has no ReviewLimitCount row. A stored value that is not an
		// integer makes parseInt throw NumberFormatException.
		int res = 100;
	
		Cursor cursor = m_MyDataBase.query("Var_Config", 
				new String[]{"vc_tValue"}, 
				"vc_tVarName = \"ReviewLimitCount\"", null,null, null, null, "1");
		if(cursor.moveToFirst() == true)
		{
			res = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return res;
	}
	
	public int GetTodayLimitCount()
	{
		// 50 is used when StudyLimitCount is missing. It is parsed the same way as the review
		// limit.
		int res = 50;
	
		Cursor cursor = m_MyDataBase.query("Var_Config", 
				new String[]{"vc_tValue"}, 
				"vc_tVarName = \"StudyLimitCount\"", null,null, null, null, "1");
		if(cursor.moveToFirst() == true)
		{
			res = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return res;
	}
	
	public int GetTodayStudyCount()
	{
		int res = 0;
		final long beginTime = ProjectCommon.shared(m_Context).GetDayBeginTime();
		final long endTime = beginTime + ProjectCommon.shared(m_Context).OneDaySeconds;
	
		// Counts rows whose three feedback IDs are all 0, plus rows with only the first feedback
		// set whose last test falls inside today's window.
		Cursor cursor = m_MyDataBase.query(
				"Study_Log", new String[]{"count(*)"}, 
				"(sl_uFeedbackID1=0 and sl_uFeedbackID2=0 and sl_uFeedbackID3=0) or "+
				"(sl_uFeedbackID2=0 and sl_uFeedbackID3=0"+" and sl_uLastTestTime<? and sl_uLastTestTime>=?)", 
				new String[]{endTime+"",beginTime+""}, null, null, null);
		if(cursor.moveToFirst() == true)
		{
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}
	
	public long GetFirstStudyDay()
	{
		long FirstDay = 0;
		// The earliest add time, or 0 when Study_List is empty. The averages below test for 0 to
		// skip the division.
		Cursor cursor = m_MyDataBase.query(
				"Study_List", 
				new String[]{"sl_uAddTime"},
				null, null, null, null,
				"sl_uAddTime", "1");
		if(cursor.moveToFirst() == true)
		{
			FirstDay = cursor.getLong(0);
		}
		cursor.close();
		return FirstDay;
	}
	
	public float GetAVGStudyCount() throws MyException.MyDBException
	{
		float res = 0;
		long FirstDay = GetFirstStudyDay();
		long NowDay = ProjectCommon.shared(m_Context).NowDateDev3Hour() / ProjectCommon.shared(m_Context).OneDaySeconds;
		if(FirstDay > 0)
		{
			int AllNumber = GetAllStudyWordsCount();
			// Days are counted inclusively: first study on day 100 and today on day 104 give 5, so
			// 50 words average 10.0.
			long TimeDist = ( 1+NowDay - FirstDay/ProjectCommon.shared(m_Context).OneDaySeconds);
			res = ((float)AllNumber) / TimeDist;
		}
		return res;
	}
	
	public float GetAVGReviewCount() throws MyException.MyDBException
	{
		float res = 0;
		long FirstDay = GetFirstStudyDay();
		long NowDay = ProjectCommon.shared(m_Context).NowDateDev3Hour() / ProjectCommon.shared(m_Context).OneDaySeconds;
		if(FirstDay > 0)
		{
			// GetRememberNum inserts a zero rememberNum row if none exists, so this read can write
			// to Var_Config.
			int AllNumber = GetRememberNum();
			long TimeDist = ( 1+NowDay - FirstDay/ProjectCommon.shared(m_Context).OneDaySeconds);
			res = ((float)AllNumber) / TimeDist;
		}
		return res;
	}

	//近7天每天平均新学单词数
	public float GetLast7DaysAVGStudyCount() throws MyException.MyDBException
	{
		//本地库
		float	res		=	0;
		ProjectCommon pCommon	=  ProjectCommon.shared(m_Context);
		long	NowDaySeconds 	=  pCommon.NowDateDev3Hour();
		long FirstDay = GetFirstStudyDay();
		if(FirstDay > 0)
		{
			// The day span is counted inclusively and capped at 7; FirstDay is moved back 10800
			// seconds before its day is taken. Example: a current day of 200 and a first day of
			// 198 give 3.
			long DisDays = (NowDaySeconds / pCommon.OneDaySeconds) - ((FirstDay-10800) / pCommon.OneDaySeconds) + 1;
			if(DisDays > 7)
				DisDays =  7 ;
			NowDaySeconds = NowDaySeconds + pCommon.OneDaySeconds + 10800;
			// The window ends OneDaySeconds + 10800 past NowDaySeconds and starts DisDays days
			// before that end. Additions inside it, bounds included, are divided by DisDays; 30
			// words over 3 days give 10.0.
			long Seconds_6Days_Ago		=  NowDaySeconds - DisDays*pCommon.OneDaySeconds;
			Cursor cursor = m_MyDataBase.query("Study_List", new String[] {"count(*)"},
					"sl_uAddTime>=? and sl_uAddTime<= ?",
					new String[]{String.valueOf(Seconds_6Days_Ago),String.valueOf(NowDaySeconds)},null,null,null);
			if(cursor.moveToFirst())
				res = ((float)cursor.getInt(0)) / DisDays;
			MyLog.log("Seconds_6Days_Ago:"+Seconds_6Days_Ago+","+NowDaySeconds,MyLog.I);
			cursor.close();
		}
		return res;
	}
	
	//ReviewWords_Log 中近7天每天平均复习单词数
	public float GetLast7DaysAVGReviewCount() throws MyException.MyDBException
	{
		//本地库
		float	res		=	0;
		ProjectCommon pCommon	=  ProjectCommon.shared(m_Context);
		long	NowDays 	=  pCommon.NowDateDev3Hour()/pCommon.OneDaySeconds;
		long	NowDaySeconds 	=  pCommon.NowDateDev3Hour();
		long FirstDay = GetFirstStudyDay();
		if(FirstDay > 0)
		{
			// The span is capped at 6 here, so the day-ID range Day_6Days_Ago to NowDays covers at
			// most 7 IDs, bounds included.
			long DisDays = (NowDaySeconds / pCommon.OneDaySeconds) - ((FirstDay-10800) / pCommon.OneDaySeconds);
			if(DisDays >= 6)
				DisDays = 6;
			long Day_6Days_Ago		=  NowDays - DisDays;
			// avg() averages only the days that have a ReviewWords_Log row. Rows of 10 and 20 on
			// two of the seven days give 15, not 30/7.
			Cursor cursor = m_MyDataBase.query("ReviewWords_Log", new String[] {"avg(rl_uWordNum)"},
					"rl_uTimeID>=? and rl_uTimeID<= ?",
					new String[]{String.valueOf(Day_6Days_Ago),String.valueOf(NowDays)},null,null,null);
			if(cursor.moveToFirst())
				res = cursor.getFloat(0);
			cursor.close();
		}
		return res;
	}
	
	public String GetWordsLibVer()		//词库版本
	{
		// "0.00" is returned when v_lexicon is missing.
		String	sWordsLibVer	= "0.00";
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"v_lexicon\"",
				null, null, null, null, "1");
		if (cursor.moveToFirst()){
			sWordsLibVer = cursor.getString(0);
		}
		cursor.close();
		return sWordsLibVer;
	}
	
	public String GetNewestWordsLibVer()		//最新版本
	{
		// Same lookup for sNewLexiconVersion, also falling back to "0.00".
		String	sWordsLibVer	= "0.00";
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"sNewLexiconVersion\"",
				null, null, null, null, "1");
		if (cursor.moveToFirst()){
			sWordsLibVer = cursor.getString(0);
		}
		cursor.close();
		return sWordsLibVer;
	}
	
	public String GetServerUrl()		//Server Url
	{
		// The built-in address is used only when Var_Config has no url row.
		String	url	= "http://www.server.example";
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"url\"",
				null, null, null, null, "1");
		if (cursor.moveToFirst()){
			url = cursor.getString(0);
		}
		cursor.close();
		return url;
	}
	
	public int GetLastSynID()		//Last Sync ID
	{
		int	ID	= 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"nLastSynId\"",
				null, null, null, null, "1");
		if (cursor.moveToFirst()){
			// Stored as text and parsed, so a non-numeric value throws NumberFormatException.
			ID = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return ID;
	}
	
	public int GetMnemonicCoin()		//Mnemonic Coin
	{
		int	Coin	= 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"mnemonic_coin\"",
				null, null, null, null, "1");
		if (cursor.moveToFirst()){
			Coin = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return Coin;
	}
	
	public int GetRememberNum()		//记下单词次数，没有时创建为0
	{
		int	Num	= 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"rememberNum\"",
				null, null, null, null, "1");
		// When the row is missing, a row with value 0 is created. AddRememberNum depends on this,
		// because its update changes nothing if the row does not exist.
		if (cursor.moveToFirst()){
			Num = Integer.parseInt(cursor.getString(0));
			cursor.close();
		}
		else
		{
			cursor.close();
			ContentValues Values = new ContentValues();  
			Values.put("vc_tVarName", "rememberNum");  
	        Values.put("vc_tValue", 0);
	        Values.put("vc_uNeedSync", 0);
	        m_MyDataBase.insert("Var_Config", null, Values);
		}
		return Num;
	}
	
	//最近一次保存进度到服务器的日期
	public long GetLastSyncDay()	//最后同步的日期
	{
		long LastSyncDay = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				                             new String[] { "vc_tValue" },
		                                     "vc_tVarName=\"nLastSynTime\"",
		                                     null,
		                                     null,
		                                     null,
		                                     null);
		if (cursor.moveToFirst())
		{
			// Parsed as long. 0 is returned when nLastSynTime has never been written.
			LastSyncDay = Long.parseLong(cursor.getString(0));
		}
		cursor.close();
		return LastSyncDay;
	}
	
	public void UpdateLastSyncDay(long Day) throws MyException.MyDBException //最后同步的日期
	{
		ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "nLastSynTime");  
        Values.put("vc_tValue", Day);
        // Flag 1 means GetNeedSynVarConfig's incremental mode, which selects flag 0, does not
        // upload this value.
        Values.put("vc_uNeedSync", 1);
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdateLastSyncDay replace TBL_Var_Config nLastSynTime Err");
	}
	
	//获取最后的复习日期，如果没有创建为当天
	public long GetLastReviewDay() throws MyException.MyDBException	//最近一次的复习日期
	{
		long LastReviewDay = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				                             new String[] { "vc_tValue" },
		                                     "vc_tVarName=\"LastReviewDay\"",
		                                     null,
		                                     null,
		                                     null,
		                                     null);
		if (cursor.moveToFirst())
		{
			LastReviewDay = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		// When the value is missing or 0, today's day ID is stored, but this call still returns 0.
		// The next call returns the stored day.
		if(LastReviewDay == 0)
		{
			long tempLastReviewDay = ProjectCommon.shared(m_Context).NowDateDev3Hour()/ProjectCommon.shared(m_Context).OneDaySeconds;
			ContentValues Values = new ContentValues();  
			Values.put("vc_tVarName", "LastReviewDay");  
	        Values.put("vc_tValue", tempLastReviewDay);
	        Values.put("vc_uNeedSync", 0);
	        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("replace TBL_Var_Config LastReviewDay Err");
		}
		return LastReviewDay;
	}
		
	public int GetLastFinishReviewDays() throws MyException.MyDBException	//最近一次完成复习计划所需的天数
	{
		int LastFinishReviewDays = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				                             new String[] { "vc_tValue" },
		                                     "vc_tVarName=\"LastFinishReviewDays\"",
		                                     null,
		                                     null,
		                                     null,
		                                     null);
		if (cursor.moveToFirst())
		{
			// 0 is returned when the entry does not exist.
			LastFinishReviewDays = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return LastFinishReviewDays;
	}
	
	public int GetLastNotFinishReviewDays() throws MyException.MyDBException	//最近一次复习但没有完成计划的天数
	{
		int LastNotFinishReviewDays = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				                             new String[] { "vc_tValue" },
		                                     "vc_tVarName=\"LastNotFinishReviewDays\"",
		                                     null,
		                                     null,
		                                     null,
		                                     null);
		if (cursor.moveToFirst())
		{
			// 0 is returned when the entry does not exist.
			LastNotFinishReviewDays = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return LastNotFinishReviewDays;
	}
	
	public int GetMaxFinishReviewDays() throws MyException.MyDBException	//完成计划所需的最大天数
	{
		int MaxFinishReviewDays = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				                             new String[] { "vc_tValue" },
		                                     "vc_tVarName=\"MaxFinishReviewDays\"",
		                                     null,
		                                     null,
		                                     null,
		                                     null);
		if (cursor.moveToFirst())
		{
			// 0 is returned when the entry does not exist.
			MaxFinishReviewDays = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return MaxFinishReviewDays;
	}
	public boolean CheckIsFirstUse() throws MyException.MyDBException	//看是否有标记，没有时为第一次
	{
		long res = 0;
		// A missing or zero run_machine value means first use. UpdateTodayReviewPromptDay writes a
		// day ID under the same name, so after that call this returns false.
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[] { "vc_tValue" },
                                     "vc_tVarName=\"run_machine\"",
                                     null,
                                     null,
                                     null,
                                     null);
		if (cursor.moveToFirst())
		{
			res = Long.parseLong(cursor.getString(0));
		}
		cursor.close();
		return  res==0;
	}
	
	public boolean CheckIsTodayReviewPrompt() throws MyException.MyDBException	//看是否提示今日已复习内容
	{
		long		LastPromptDay = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				    new String[] { "vc_tValue" },
		            "vc_tVarName=\"run_machine\"",
		            null,
		            null,
		            null,
		            null);
		if (cursor.moveToFirst())
		{
			LastPromptDay = cursor.getLong(0);
		}
		cursor.close();
		
		// The day ID is taken after subtracting 10800 seconds from now, the same formula
		// UpdateTodayReviewPromptDay writes. A prompt already recorded today makes this return
		// false.
		long NowDay																							= (ProjectCommon.shared(m_Context).GetNowTimeSeconds()-10800)/ProjectCommon.shared(m_Context).OneDaySeconds;
		return !(LastPromptDay == NowDay);
	}
	
	public void UpdateTodayReviewPromptDay() throws MyException.MyDBException	//更新最后一次提示今日已复习内容的日期
	{
		long NowDay																							= (ProjectCommon.shared(m_Context).GetNowTimeSeconds()-10800)/ProjectCommon.shared(m_Context).OneDaySeconds;
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "run_machine");  
        Values.put("vc_tValue", NowDay);
        Values.put("vc_uNeedSync", 0);
        // Writes under run_machine, the key CheckIsFirstUse also reads.
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("CheckIsFirstUse replace TBL_Var_Config run_machine Err");
	}
	
	public boolean CheckIsStudyPanelPrompt() throws MyException.MyDBException	//看是否提示怎样使用学习面板
	{
		int	res = 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config",
				                             new String[] { "vc_tValue" },
		                                     "vc_tVarName=\"is_learn_prompt\"",
		                                     null,
		                                     null,
		                                     null,
		                                     null);
		if (cursor.moveToFirst())
		{
			res = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		// Only the exact value 1 counts as already prompted. A missing row gives false.
		return res == 1;
	}
	
	public void UpdateStudyPanelPrompt() throws MyException.MyDBException	//更新已经提示过学习面板的状态
	{
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "is_learn_prompt");  
        Values.put("vc_tValue", 1);
        Values.put("vc_uNeedSync", 1);
        // Writes 1, which makes CheckIsStudyPanelPrompt return true from then on.
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdateStudyPanelPrompt replace TBL_Var_Config is_learn_prompt Err!");
	}
	
	
	public void UpdateLastReviewDay(long Day) throws MyException.MyDBException //更新最近一次的复习日期
	{
		ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "LastReviewDay");  
        Values.put("vc_tValue", Day);
        Values.put("vc_uNeedSync", 0);
        // Uses update, not replace, so nothing is written when no LastReviewDay row exists.
        // GetLastReviewDay creates that row.
        if(m_MyDataBase.update("Var_Config", Values, "vc_tVarName=\"LastReviewDay\"", null) == -1) throw new MyException.MyDBException("update TBL_Var_Config LastReviewDay Err");
	}
	
	
	public String getPersonalValue(String varName) throws MyException.MyDBException //人为设置的会在服务器更新的变量，取值
	{
		String		ret		= "";
		// The name is bound as a parameter. "" is returned when it is absent.
		Cursor		cursor	=  m_MyDataBase.query("Var_Config",
										new String[] { "vc_tValue" },
										"vc_tVarName = ?", 
										new String[] { String.valueOf(varName) }, null, null, null, "1");
		if (cursor.moveToFirst()){
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}
	
	public void UpdatePersonalValue(String varName,String defValue) throws MyException.MyDBException            //人为设置的会在服务器更新的变量，设置
	{
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", varName);  
        Values.put("vc_tValue", defValue);
        // Flag 1 means the incremental export in GetNeedSynVarConfig skips this value.
        Values.put("vc_uNeedSync", 1);
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdatePersonalValue_isNeed TBL_Var_Config Err!");
	}
	
	public void UpdatePersonalValue_isNeed(String varName,String defValue) throws MyException.MyDBException //人为设置的不会在服务器更新的变量，设置
	{
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", varName);  
        Values.put("vc_tValue", defValue);
        // Flag 0 means the incremental export in GetNeedSynVarConfig picks this value up.
        Values.put("vc_uNeedSync", 0);
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdatePersonalValue_isNeed TBL_Var_Config Err!");
	}
	
	public void AddRememberNum() throws MyException.MyDBException //记下单词次数
	{
    	ContentValues Values = new ContentValues(); 
    	Values.put("vc_tVarName", "rememberNum");  
    	// GetRememberNum runs first and creates the row if needed, so the update below always
    	// finds a row. The first call stores 1.
    	Values.put("vc_tValue", GetRememberNum() + 1);
        Values.put("vc_uNeedSync", 0);
        if(m_MyDataBase.update("Var_Config", Values, "vc_tVarName=\"rememberNum\"", null) == -1) throw new MyException.MyDBException("AddRememberNum TBL_Var_Config Err!");
	}
	
	public String GetAccount()		//注册账号
	{
		// "" is returned when no account is stored.
		String		sAccount	= "";
		Cursor cursor	=  m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
							"vc_tVarName = \"account\"",
							null, null, null, null, "1");
		if (cursor.moveToFirst()){
			sAccount = cursor.getString(0);
		}
		cursor.close();
		return sAccount;
	}
	
	public int GetIsAutoPronunce()		//是否自动发音
	{
		// 0 is returned when autoAudio is missing. The value is parsed as int.
		int		ret =0;
		Cursor cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
							"vc_tVarName = \"autoAudio\"",
							null, null, null, null, "1");
		if (cursor.moveToFirst()){
			ret = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return ret;
	}
	
	public String GetPassword()		//注册密码
	{
		// "" is returned when no password is stored.
		String		sPasswd	= "";
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
							"vc_tVarName = \"password\"",
							null, null, null, null, "1");
		if (cursor.moveToFirst()){
			sPasswd = cursor.getString(0);
		}
		cursor.close();
		return sPasswd;
	}
	
	public int GetTotalStudyLimit()		//学习总数上限
	{
		// 300 is returned when nStudyLimit is missing.
		int res = 300;
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
							"vc_tVarName = \"nStudyLimit\"",
							null, null, null, null, "1");
		if (cursor.moveToFirst()){
			res = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return res;
	}
	
	public boolean IsRightLimitCheckCode() throws MyException.MyMD5Exception, MyException.MyDBException
	{
		// Recomputes the MD5 of device ID, private code and the current limit, then compares it
		// with the stored code. If no code is stored, GetLimitCheckCode first saves the hash for
		// 300, so the default limit of 300 matches.
		String check_code = ProjectCommon.shared(m_Context).GetMD5(String.valueOf(ProjectCommon.shared(m_Context).m_DeviceId)+ProjectCommon.shared(m_Context).m_PrivateCode+GetTotalStudyLimit());
		return check_code.equals(GetLimitCheckCode());
	}
	
	public String GetLimitCheckCode() throws MyException.MyMD5Exception, MyException.MyDBException
	{
		String check_code = "";
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"sLimitCheckCode\"",
				null, null, null, null, "1");
		if (cursor.moveToFirst()){
			check_code = cursor.getString(0);
		}
		cursor.close();
		// An empty or missing code is replaced by the hash for the default limit of 300 and stored
		// with flag 1.
		if(check_code.equals(""))
		{
			check_code = ProjectCommon.shared(m_Context).GetMD5(String.valueOf(ProjectCommon.shared(m_Context).m_DeviceId)+ProjectCommon.shared(m_Context).m_PrivateCode+300);
			ReplaceVarConfig("sLimitCheckCode", check_code, 1);
		}
		
		return  check_code;
	}
	
	public void SetIsAutoPronunce(int Type) throws MyException.MyDBException
	{
		ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "autoAudio");  
        Values.put("vc_tValue", Type);
        Values.put("vc_uNeedSync", 1);
        // Flag 1 keeps this value out of the incremental export.
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("replace TBL_Var_Config vc_tVarName(autoAudio) vc_tValue("+Type+") Err!");
	}
	
	public void UpdateWordsLibVersion(String Ver) throws MyException.MyDBException
	{
		ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "v_lexicon");  
        Values.put("vc_tValue", Ver);
        Values.put("vc_uNeedSync", 0);
        // Flag 0 queues the new lexicon version for the incremental export.
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("replace TBL_Var_Config vc_tVarName(v_lexicon) vc_tValue("+Ver+") Err!");
        
	}
	
	public ArrayList<String[]>	GetUpdateLog()
	{
		ArrayList<String[]> res = new ArrayList<String[]>();
		// Column 0 is skipped. Each entry holds columns 1 to 3, ordered by vl_tLexicon text from
		// highest to lowest.
		Cursor  cursor = m_MyDataBase.query("Version_Log", null, null, null, null,null, "vl_tLexicon desc");
		if (cursor.moveToFirst()){
                res.add(new String[]{cursor.getString(1),cursor.getString(2),cursor.getString(3)});
                while(cursor.moveToNext()){
                	res.add(new String[]{cursor.getString(1),cursor.getString(2),cursor.getString(3)});
                }
        }
        cursor.close();
        return res;
	}
	
	public void AddUpdateLog(String ver,String log,String date) throws MyException.MyDBException
	{
	    ContentValues Values = new ContentValues();  
		Values.put("vl_tLexicon", ver);  
        Values.put("vl_tLog", log);
        Values.put("vl_tDate", date);
        // replace overwrites a row that conflicts on a unique key, so writing the same entry twice
        // does not add a second row.
        if(m_MyDataBase.replace("Version_Log", null, Values) == -1) throw new MyException.MyDBException("AddUpdateLog replace TBL_Version_Log vl_tLexicon("+ver+"),vl_tLog("+log+"),vl_tDate("+date+") Err!");
	}
	
	public String GetBooksMD5() throws MyException.MyMD5Exception
	{
		// Digest over each row's ID, column 1 and column 2 in b_uId order, with no separators.
		// Equal tables give equal digests, and changing any of those values or the row set changes
		// it.
		Cursor cursor = m_MyDataBase.query("books", null, null, null, null,null, "b_uId");
		StringBuffer strBuffer = new StringBuffer("");
		if (cursor.moveToFirst()){
			strBuffer.append(cursor.getInt(0));
            strBuffer.append(cursor.getString(1));
            strBuffer.append(cursor.getInt(2));
            while(cursor.moveToNext()){
            	strBuffer.append(cursor.getInt(0));
                strBuffer.append(cursor.getString(1));
                strBuffer.append(cursor.getInt(2));
            }
        }
        cursor.close();
        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
	}
	
	public String GetBookClassMD5() throws MyException.MyMD5Exception
	{
		// Same digest scheme over the first two columns of book_class, in bc_uId order.
		Cursor cursor = m_MyDataBase.query("book_class", null, null, null, null,null, "bc_uId");
		StringBuffer strBuffer = new StringBuffer("");
		if (cursor.moveToFirst()){
			strBuffer.append(cursor.getInt(0));
            strBuffer.append(cursor.getString(1));
            while(cursor.moveToNext()){
            	strBuffer.append(cursor.getInt(0));
                strBuffer.append(cursor.getString(1));
            }
        }
        cursor.close();
        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
	}
	
	public String GetBookWordsMD5() throws MyException.MyMD5Exception
	{
		// Uses the first three integer columns in book-then-word order.
		Cursor cursor = m_MyDataBase.query("book_words", null, null, null, null,null, "f_b_uId,f_wl_uId");
		StringBuffer strBuffer = new StringBuffer("");
		if (cursor.moveToFirst()){
			strBuffer.append(cursor.getInt(0));
            strBuffer.append(cursor.getInt(1));
            strBuffer.append(cursor.getInt(2));
            while(cursor.moveToNext()){
            	strBuffer.append(cursor.getInt(0));
                strBuffer.append(cursor.getInt(1));
                strBuffer.append(cursor.getInt(2));
            }
        }
        cursor.close();
        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
	}

    // 查询单词例句表数据的MD5内容
    public String GetExampleLibraryMD5() throws MyException.MyMD5Exception
    {
        // Uses the ID, sentence and translation columns in we_uExampleID order.
        Cursor cursor = m_MyDataBase.query(
                "Words_Example",					// 数据表名
                null,									// 返回的数据字段
                null,									// 返回数据的条件子句
                null,									// 返回数据的条件参数
                null,									// 分组语句
                null,									// having条件语句
                "we_uExampleID");				// 排序语句

        StringBuffer strBuffer = new StringBuffer("");
        if( cursor.moveToFirst() )
        {
            strBuffer.append(cursor.getInt(0));
            strBuffer.append(cursor.getString(1));
            strBuffer.append(cursor.getString(2));


            while(cursor.moveToNext())
            {
                strBuffer.append(cursor.getInt(0) );
                strBuffer.append(cursor.getString(1));
                strBuffer.append(cursor.getString(2));
            }
        }
        cursor.close();

        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
    }

    // 查询单词库表数据的MD5内容
    public String GetWordsLibraryMD5() throws MyException.MyMD5Exception
    {
        // Uses the first seven columns in ID order: four read as text (column 1 is the word) and
        // three as int.
        Cursor cursor = m_MyDataBase.query(
                "Words_Library",					// 数据表名
                null,									// 返回的数据字段
                null,									// 返回数据的条件子句
                null,									// 返回数据的条件参数
                null,									// 分组语句
                null,									// having条件语句
                "wl_uWordID");					// 排序语句

        StringBuffer strBuffer = new StringBuffer("");
        if( cursor.moveToFirst() )
        {
            strBuffer.append(cursor.getInt(0));
            strBuffer.append(cursor.getString(1));
            strBuffer.append(cursor.getString(2));
            strBuffer.append(cursor.getString(3));

            strBuffer.append(cursor.getInt(4));
            strBuffer.append(cursor.getInt(5));
            strBuffer.append(cursor.getInt(6));
            


            while(cursor.moveToNext())
            {
                strBuffer.append(cursor.getInt(0) );
                strBuffer.append(cursor.getString(1));
                strBuffer.append(cursor.getString(2));
                strBuffer.append(cursor.getString(3));

                strBuffer.append(cursor.getInt(4));
                strBuffer.append(cursor.getInt(5));
                strBuffer.append(cursor.getInt(6));
            }
        }
        cursor.close();

        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
    }

    // 查询单词释义(及词性)表数据的MD5内容
    public String GetWordsShowNameMD5() throws MyException.MyMD5Exception
    {
        // Uses the ID and name columns in f_wl_uId order, the same positions LoadAllShowName
        // reads.
        Cursor cursor = m_MyDataBase.query(
            "Words_Show_Name",					// 数据表名
            null,									// 返回的数据字段
            null,									// 返回数据的条件子句
            null,									// 返回数据的条件参数
            null,									// 分组语句
            null,									// having条件语句
            "f_wl_uId");					// 排序语句

        StringBuffer strBuffer = new StringBuffer("");
        if( cursor.moveToFirst() )
        {
            strBuffer.append(cursor.getInt(0));
            strBuffer.append(cursor.getString(1));

            while(cursor.moveToNext())
            {
                strBuffer.append(cursor.getInt(0) );
                strBuffer.append(cursor.getString(1));
            }
        }
        cursor.close();

        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
    }

    // 获得打算删除的单词列表[返回单词ID]
    public String[][]  GetDeleteWords(boolean isRetAllData) throws MyException.MyDBException
    {
        // Each deleted word ID is returned as a one-element row.
        Cursor cursor = m_MyDataBase.query("delete_words",	null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = new String[rowCount][1];
        for(int i=0; i<rowCount; i++)
        {
            strRet[i] = new String[]{cursor.getInt(0)+""};

            cursor.moveToNext();
        }

        cursor.close();

        // Unless isRetAllData is set, the whole table is emptied once read, so each ID is handed
        // out once. AddNewStudyWord also removes an ID when the word is studied again.
        if( rowCount>0 && !isRetAllData)
        {
            if( m_MyDataBase.delete("delete_words", null, null)==-1 )
                throw new MyException.MyDBException("删除TBL_Delete_Words表失败");
        }

        return strRet;
    }

    // 读取打算上传的熟悉度日志[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynFamiliarityLog(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // isUploadAll selects every row; otherwise only rows with flag 0, meaning changed since
        // the last export, are selected.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Familiarity_Log", null, "fl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Familiarity_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        // isRetAllData adds the NeedSync column as the sixth field. Without it, five fields per
        // row are returned.
        if( isRetAllData )
        {
            strRet = new String[rowCount][6];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+"", cursor.getInt(3)+"", cursor.getInt(4)+"", cursor.getInt(5)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][5];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+"", cursor.getInt(3)+"", cursor.getInt(4)+""};
                cursor.moveToNext();
            }
        }

        cursor.close();


        // On an export without isRetAllData, every row of the table is set to 1, not just the rows
        // read. Example: 3 pending rows out of 10 are returned, and all 10 end up flagged 1. An
        // update that reports no rows throws.
        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("fl_uNeedSync", 1);

            if( m_MyDataBase.update("Familiarity_Log", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_Familiarity_Log的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的忘词询问日志[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynForgetWordsLog(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same export pattern as Familiarity_Log: three fields, or four with the flag, and the
        // whole table is flagged 1 after a non-full read.
        if( !isUploadAll ) cursor = m_MyDataBase.query("ForgetWords_Log", null, "fl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("ForgetWords_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][4];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+"", cursor.getInt(3)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("fl_uNeedSync", 1);

            if( m_MyDataBase.update("ForgetWords_Log", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_ForgetWords_Log的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的学习任务列表[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynStudyList(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern: word ID and add time, plus the flag when isRetAllData.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Study_List", null, "sl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Study_List", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+""};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("sl_uNeedSync", 1);

            if( m_MyDataBase.update("Study_List", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_Study_List的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的单词学习记录[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynStudyLog(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Nine columns, from word ID through forget count, plus the flag as a tenth when
        // isRetAllData. The column order matches ReplaceStudyLog's input.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Study_Log", null, "sl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Study_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][10];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+"", cursor.getInt(3)+"", cursor.getInt(4)+"",
                        cursor.getInt(5)+"", cursor.getInt(6)+"", cursor.getInt(7)+"", cursor.getInt(8)+"", cursor.getInt(9)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][9];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+"", cursor.getInt(3)+"", cursor.getInt(4)+"",
                        cursor.getInt(5)+"", cursor.getInt(6)+"", cursor.getInt(7)+"", cursor.getInt(8)+""};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("sl_uNeedSync", 1);

            if( m_MyDataBase.update("Study_Log", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_Study_Log的是否上传标志位失败");
            }
        }

        return strRet;
    }

    // 读取打算上传的学习笔记[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynStudyNote(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern for notes. A NULL note becomes "" so callers always get a string.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Study_Note", null, "sn_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Study_Note", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr, cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("sn_uNeedSync", 1);

            if( m_MyDataBase.update("Study_Note", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_Study_Note的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的单词记忆经验[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynWordsMnemonic(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern as Study_Note, for mnemonics.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Words_Mnemonic", null, "wm_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Words_Mnemonic", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr, cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("wm_uNeedSync", 1);

            if( m_MyDataBase.update("Words_Mnemonic", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_Words_Mnemonic的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的用户自定义语法[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynWordsMyYuFa(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern, using the wm_ flag column of Words_MyYuFa.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Words_MyYuFa", null, "wm_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Words_MyYuFa", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr, cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("wm_uNeedSync", 1);

            if( m_MyDataBase.update("Words_MyYuFa", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新Words_MyYuFa的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的语法[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynWordsYuFa(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern, using the wy_ flag column of Words_YuFa.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Words_YuFa", null, "wy_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Words_YuFa", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr, cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                String tempStr = cursor.getString(1);
                if( tempStr==null ) tempStr = "";

                strRet[i] = new String[]{cursor.getInt(0)+"", tempStr};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("wy_uNeedSync", 1);

            if( m_MyDataBase.update("Words_YuFa", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新Words_YuFa的是否上传标志位失败");
            }
        }
        return strRet;
    }


    // 读取打算上传的学习量变化日志[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynIncreasingWordLog(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern: day ID and word count, plus the flag when isRetAllData.
        if( !isUploadAll ) cursor = m_MyDataBase.query("IncreasingWord_Log", null, "il_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("IncreasingWord_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+""};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("il_uNeedSync", 1);

            if( m_MyDataBase.update("IncreasingWord_Log", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_IncreasingWord_Log的是否上传标志位失败");
            }
        }
        return strRet;
    }

    // 读取打算上传的复习量变化日志[如果isUploadAll = true表示上传所有；反之表示上传新数据]
    public String[][] GetNeedSynReviewWordLog(boolean isUploadAll, boolean isRetAllData) throws MyException.MyDBException
    {
        Cursor cursor = null;
        // Same pattern: day ID and review count, plus the flag when isRetAllData.
        if( !isUploadAll ) cursor = m_MyDataBase.query("ReviewWords_Log", null, "rl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("ReviewWords_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            strRet = new String[rowCount][3];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+"", cursor.getInt(2)+""};
                cursor.moveToNext();
            }
        }
        else
        {
            strRet = new String[rowCount][2];
            for(int i=0; i<rowCount; i++)
            {
                strRet[i] = new String[]{cursor.getInt(0)+"", cursor.getInt(1)+""};
                cursor.moveToNext();
            }
        }

        cursor.close();


        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("rl_uNeedSync", 1);

            if( m_MyDataBase.update("ReviewWords_Log", cv, null, null)<=0 )
            {
                throw new MyException.MyDBException("更新TBL_ReviewWords_Log的是否上传标志位失败");
            }
        }
        return strRet;
    }


    public String[][] GetNeedSynVarConfig(boolean isUploadAll, boolean isRetAllData)
            throws MyException.MyDBException {
        Cursor cursor;
        if (isUploadAll) {
            StringBuilder strBuilder = new StringBuilder();
            // A full dump sends every setting except the excluded names. A full read without
            // isRetAllData sends only the listed names.
            if (isRetAllData) {
                strBuilder.append("vc_tVarName<>'url'");
                strBuilder.append(" and vc_tVarName<>'v_client'");
                strBuilder.append(" and vc_tVarName<>'audio_file'");
                strBuilder.append(" and vc_tVarName<>'run_machine'");
                strBuilder.append(" and vc_tVarName<>'v_lexicon'");
                strBuilder.append(" and vc_tVarName<>'sNewLexiconVersion'");
                strBuilder.append(" and vc_tVarName<>'CheckUpdateTime'");
                strBuilder.append(" and vc_tVarName<>'last_em_id'");
                strBuilder.append(" and vc_tVarName<>'sNewsTitle'");
                strBuilder.append(" and vc_tVarName<>'sNewsContent'");
                strBuilder.append(" and vc_tVarName<>'atNight'");
                strBuilder.append(" and vc_tVarName<>'LastReviewDay'");
            } else {
                strBuilder.append("vc_tVarName='system_name'");
                strBuilder.append(" or vc_tVarName='run_machine'");
                strBuilder.append(" or vc_tVarName='system_name'");
                strBuilder.append(" or vc_tVarName='system_version'");
                strBuilder.append(" or vc_tVarName='last_v_lexicon'");
                strBuilder.append(" or vc_tVarName='ReviewLimitCount'");
                strBuilder.append(" or vc_tVarName='StudyLimitCount'");
                strBuilder.append(" or vc_tVarName='last_look_bookID'");
                strBuilder.append(" or vc_tVarName='alarm_setting'");
                strBuilder.append(" or vc_tVarName='time_setting'");
                strBuilder.append(" or vc_tVarName='rememberNum'");
                strBuilder.append(" or vc_tVarName='LastFinishReviewDays'");
                strBuilder.append(" or vc_tVarName='MaxFinishReviewDays'");
                strBuilder.append(" or vc_tVarName='LastReviewDay'");

                strBuilder.append(" or vc_tVarName='autoAccept'");
                strBuilder.append(" or vc_tVarName='show_mnemonic'");
                strBuilder.append(" or vc_tVarName='show_eg'");

                strBuilder.append(" or vc_tVarName='specialBook'");
                strBuilder.append(" or vc_tVarName='forgetword_remind'");
                strBuilder.append(" or vc_tVarName='remind_time1'");
                strBuilder.append(" or vc_tVarName='remind_time2'");
                strBuilder.append(" or vc_tVarName='autoAudio'");
            }
            cursor = m_MyDataBase.query("Var_Config", null, strBuilder
                    .toString(), null, null, null, null);
        } else {
            // Incremental mode returns rows with flag 0, which UpdatePersonalValue_isNeed,
            // ReplaceVarConfig with flag 0 and similar writers leave behind.
            cursor = m_MyDataBase.query("Var_Config", null, "vc_uNeedSync = 0",
                    null, null, null, null);
        }
        int iCount = cursor.getCount();
        cursor.moveToFirst();
        String[][] ret;
        if (isRetAllData) {
            // 4 matching rows give String[4][3]. With no rows the outer array is empty and the
            // loop is skipped.
            ret = new String[iCount][3];
            for (int i = 0; i < iCount; i++) {
                ret[i] = new String[]{cursor.getString(0),cursor.getString(1),""+cursor.getInt(2)};
                cursor.moveToNext();
            }
        } else {
            ret = new String[iCount][2];
            for (int i = 0; i < iCount; i++) {
                ret[i] = new String[]{cursor.getString(0),cursor.getString(1)};
                cursor.moveToNext();
            }
        }
        cursor.close();
        // As with the other tables, a non-full read sets every Var_Config row to flag 1. An update
        // reporting no rows throws.
        if (iCount > 0 && !isRetAllData) {
            ContentValues values = new ContentValues();
            values.put("vc_uNeedSync", 1);
            if (m_MyDataBase.update("Var_Config", values, null, null) <= 0)
                throw new MyException.MyDBException(
                        "更新TBL_Var_Config的是否上传标志位失败");
        }
        return ret;
    }

    /**
     * 清除旧数据
     * 
     * @throws MyException.MyDBException
     */
    public void ClearOldData() throws MyException.MyDBException {
        // Empties the progress, log, note and grammar tables; the word library and books are kept.
        // Without a surrounding transaction, a failure partway leaves the earlier tables already
        // cleared.
        if (m_MyDataBase.delete("Familiarity_Log", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_Familiarity_Log Err!");
        if (m_MyDataBase.delete("ForgetWords_Log", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_ForgetWords_Log Err!");
        if (m_MyDataBase.delete("IncreasingWord_Log", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_IncreasingWord_Log Err!");
        if (m_MyDataBase.delete("ReviewWords_Log", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_ReviewWords_Log Err!");
        if (m_MyDataBase.delete("Study_List", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_Study_List Err!");
        if (m_MyDataBase.delete("Study_Log", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_Study_Log Err!");
        if (m_MyDataBase.delete("Study_Note", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_Study_Note Err!");
        if (m_MyDataBase.delete("Words_Mnemonic", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_Words_Mnemonic Err!");

        if (m_MyDataBase.delete("Words_MyYuFa", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from Words_MyYuFa Err!");

        if (m_MyDataBase.delete("Words_YuFa", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from Words_YuFa Err!");
        
        if (m_MyDataBase.delete("delete_words", null, null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData Delete from TBL_Delete_Words Err!");
    }

    public void ClearAllData() throws MyException.MyDBException {

        ClearOldData();

        // After ClearOldData, every Var_Config row is deleted except the names excluded below,
        // which keep server, version, limit and display settings.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("vc_tVarName<>'url'");
        strBuilder.append(" and vc_tVarName<>'v_client'");
        strBuilder.append(" and vc_tVarName<>'ReviewLimitCount'");
        strBuilder.append(" and vc_tVarName<>'StudyLimitCount'");

        strBuilder.append(" and vc_tVarName<>'autoAudio'");
        strBuilder.append(" and vc_tVarName<>'audio_file'");
        strBuilder.append(" and vc_tVarName<>'run_machine'");
        strBuilder.append(" and vc_tVarName<>'alarm_setting'");
        strBuilder.append(" and vc_tVarName<>'time_setting'");
        strBuilder.append(" and vc_tVarName<>'v_lexicon'");
        strBuilder.append(" and vc_tVarName<>'sNewLexiconVersion'");
        strBuilder.append(" and vc_tVarName<>'CheckUpdateTime'");
        strBuilder.append(" and vc_tVarName<>'system_name'");
        strBuilder.append(" and vc_tVarName<>'system_version'");
        strBuilder.append(" and vc_tVarName<>'last_em_id'");

        strBuilder.append(" and vc_tVarName<>'show_eg'");
        strBuilder.append(" and vc_tVarName<>'show_mnemonic'");

        strBuilder.append(" and vc_tVarName<>'sNewsTitle'");
        strBuilder.append(" and vc_tVarName<>'sNewsContent'");
        strBuilder.append(" and vc_tVarName<>'atNight'");

        if (m_MyDataBase.delete("Var_Config", strBuilder.toString(), null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData delete TBL_Var_Config Err!");
    }

    public void ClearUserData() throws MyException.MyDBException {

        ClearOldData();

        // After ClearOldData, only the listed progress-related settings are deleted, and all other
        // settings stay.
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("vc_tVarName='LastReviewDay'");
        strBuilder.append(" or vc_tVarName='rememberNum'");
        strBuilder.append(" or vc_tVarName='nLastSynId'");
        strBuilder.append(" or vc_tVarName='learn_text'");
        strBuilder.append(" or vc_tVarName='learn_text_local'");
        strBuilder.append(" or vc_tVarName='last_look_bookID'");
        strBuilder.append(" or vc_tVarName='nLastSynTime'");
        strBuilder.append(" or vc_tVarName='LastFinishReviewDays'");
        strBuilder.append(" or vc_tVarName='MaxFinishReviewDays'");

        if (m_MyDataBase.delete("Var_Config", strBuilder.toString(), null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData delete TBL_Var_Config Err!");
    }

    public boolean CheckIsNeedSync() {
        Cursor cursor = m_MyDataBase.query("Familiarity_Log",
                new String[]{"1"}, "fl_uNeedSync = 0", null, null, null, null,
                "1");
        // Stops at the first table that has a pending row (flag 0). Each later check runs only
        // while res is still false.
        boolean res = cursor.moveToFirst();
        cursor.close();
        if (!res) {
            cursor = m_MyDataBase.query("ForgetWords_Log",
                    new String[]{"1"}, "fl_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("IncreasingWord_Log",
                    new String[]{"1"}, "il_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("ReviewWords_Log",
                    new String[]{"1"}, "rl_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("Study_List",
                    new String[]{"1"}, "sl_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("Study_Log",
                    new String[]{"1"}, "sl_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("Study_Note",
                    new String[]{"1"}, "sn_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("Words_Mnemonic",
                    new String[]{"1"}, "wm_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("Words_MyYuFa",
                    new String[]{"1"}, "wm_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }
        if (!res) {
            cursor = m_MyDataBase.query("Words_YuFa",
                    new String[]{"1"}, "wy_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }

        if (!res) {
            // delete_words has no flag column, so any row at all counts as pending.
            cursor = m_MyDataBase.query("delete_words",
                    new String[]{"1"}, null, null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }

        if (!res) {
            cursor = m_MyDataBase.query("Var_Config",
                    new String[]{"1"}, "vc_uNeedSync = 0", null, null,
                    null, null, "1");
            res = cursor.moveToFirst();
            cursor.close();
        }

        return res;
    }

    /**
     * 保存网络上的各种数据，例如未读新信息数
     * 
     * @param jsonObject
     */
    public void saveNetInfo(JSONObject jsonObject)
            throws MyException.MyDBException, JSONException {
        // Every key is stored with flag 1, so values received from the network are not exported
        // back.
        Iterator<?> it = jsonObject.keys();
        while (it.hasNext()) {
            final String key = (String) it.next();
            final String value = jsonObject.getString(key);
            ReplaceVarConfig(key, value, 1);
            if (key.equals("nNewMsgCount")
                    && !value.equals("0")) {
                // The message badge is updated on the UI thread. Off the main thread this goes
                // through runOnUiThread, which requires m_Context to be an Activity.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    ((Activity) m_Context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EnglishStudyTool.UpdateMsgNum(m_Context);
                        }
                    });
                } else {
                    EnglishStudyTool.UpdateMsgNum(m_Context);
                }
            }
        }
    }

    public void ReplaceFamiliarityLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("fl_uTimeID", saValues[0]);
        contentvalues.put("fl_uWordNum1", saValues[1]);
        contentvalues.put("fl_uWordNum2", saValues[2]);
        contentvalues.put("fl_uWordNum3", saValues[3]);
        contentvalues.put("fl_uCountState", saValues[4]);
        // saValues is positional, in the same order as GetNeedSynFamiliarityLog rows. With
        // isAllData the sixth value supplies the flag; otherwise 1 marks the imported row as
        // already synced, so it is not uploaded back.
        if (isAllData) {
            contentvalues.put("fl_uNeedSync", saValues[5]);
        } else {
            contentvalues.put("fl_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("Familiarity_Log", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_Familiarity_Log Err! values fl_uTimeID("
                            + saValues[0] + ")" + "fl_uWordNum1(" + saValues[1]
                            + ")" + "fl_uWordNum2(" + saValues[2] + ")"
                            + "fl_uWordNum3(" + saValues[3] + ")"
                            + "fl_uCountState(" + saValues[4] + ")");
        }
    }

    public void ReplaceForgetWordsLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: day ID, value, count state, and the flag when isAllData.
        contentvalues.put("fl_uTimeID", saValues[0]);
        contentvalues.put("fl_uWordNum", saValues[1]);
        contentvalues.put("fl_uCountState", saValues[2]);
        if (isAllData) {
            contentvalues.put("fl_uNeedSync", saValues[3]);
        } else {
            contentvalues.put("fl_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase
                .replace("ForgetWords_Log", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_ForgetWords_Log Err! values fl_uTimeID("
                            + saValues[0] + ")" + "fl_uWordNum(" + saValues[1]
                            + ")" + "fl_uCountState(" + saValues[2] + ")");
        }
    }

    public void ReplaceIncreasingWordLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: day ID, word count, and the flag when isAllData. Otherwise the flag is
        // 1.
        contentvalues.put("il_uTimeID", saValues[0]);// 添加时间
        contentvalues.put("il_uWordNum", saValues[1]);// 添加的单词数

        if (isAllData) {
            contentvalues.put("il_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("il_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("IncreasingWord_Log", null,
                contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_IncreasingWord_Log Err! values il_uTimeID("
                            + saValues[0] + ")" + "il_uWordNum("
                            + saValues[1] + ")");
        }
    }

    public void ReplaceReviewWordLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: day ID, review count, and the flag when isAllData.
        contentvalues.put("rl_uTimeID", saValues[0]);
        contentvalues.put("rl_uWordNum", saValues[1]);
        if (isAllData) {
            contentvalues.put("rl_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("rl_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("ReviewWords_Log", null,
                contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_ReviewWords_Log Err! values rl_uTimeID("
                            + saValues[0] + ")rl_uWordNum("
                            + saValues[1] + ")");
        }
    }

    public void ReplaceStudyList(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: word ID, add time, and the flag when isAllData.
        contentvalues.put("sl_uWordID", saValues[0]);
        contentvalues.put("sl_uAddTime", saValues[1]);
        if (isAllData) {
            contentvalues.put("sl_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("sl_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("Study_List", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_Study_List Err! values sl_uWordID("
                            + saValues[0] + ")sl_uAddTime(" + saValues[1]
                            + ")");
        }
    }

    public void ReplaceStudyLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // The ten positions match GetNeedSynStudyLog's row order, the last being the flag, which
        // is used only when isAllData.
        contentvalues.put("sl_uWordID", saValues[0]);
        contentvalues.put("sl_uLastTestTime", saValues[1]);
        contentvalues.put("sl_uNextStudyTime", saValues[2]);
        contentvalues.put("sl_uFeedbackID1", saValues[3]);
        contentvalues.put("sl_uFeedbackID2", saValues[4]);
        contentvalues.put("sl_uFeedbackID3", saValues[5]);
        // 添加三个不记得类型统计数，知道数，模糊数，忘记数
        contentvalues.put("sl_uKnowNum", saValues[6]);
        contentvalues.put("sl_uVagueNum", saValues[7]);
        contentvalues.put("sl_uForgetNum", saValues[8]);

        if (isAllData) {
            contentvalues.put("sl_uNeedSync", saValues[9]);
        } else {
            contentvalues.put("sl_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("Study_Log", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_Study_Log Err! values sl_uWordID("
                            + saValues[0] + ")sl_uLastTestTime("
                            + saValues[1] + ")" + "sl_uNextStudyTime("
                            + saValues[2] + ")" + "sl_uFeedbackID1("
                            + saValues[3] + ")" + "sl_uFeedbackID2("
                            + saValues[4] + ")" + "sl_uFeedbackID3("
                            + saValues[5] + ")");
        }
    }

    public void ReplaceStudyNote(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: word ID, note, and the flag when isAllData.
        contentvalues.put("sn_uWordID", saValues[0]);
        contentvalues.put("sn_tNote", saValues[1]);
        if (isAllData) {
            contentvalues.put("sn_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("sn_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("Study_Note", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_Study_Note Err! values sn_uWordID("
                            + saValues[0] + ")sn_tNote(" + saValues[1]
                            + ")");
        }
    }

    public void ReplaceWordsMnemonic(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: word ID, mnemonic, and the flag when isAllData.
        contentvalues.put("wm_uWordID", saValues[0]);
        contentvalues.put("wm_tMnemonic", saValues[1]);
        if (isAllData) {
            contentvalues.put("wm_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("wm_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase
                .replace("Words_Mnemonic", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_Words_Mnemonic Err! values wm_uWordID("
                            + saValues[0] + ")wm_tMnemonic(" + saValues[1]
                            + ")");
        }
    }

    public void ReplaceWordsMyYuFa(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: word ID, grammar text, and the flag when isAllData.
        contentvalues.put("wm_uWordID", saValues[0]);
        contentvalues.put("wm_tYuFa", saValues[1]);
        if (isAllData) {
            contentvalues.put("wm_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("wm_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("Words_MyYuFa", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace Words_MyYuFa Err! values wm_uWordID("
                            + saValues[0] + ")wm_tYuFa(" + saValues[1]
                            + ")");
        }
    }

    public void ReplaceWordsYuFa(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        // Positional input: word ID, grammar text, and the flag when isAllData.
        contentvalues.put("wy_uWordID", saValues[0]);
        contentvalues.put("wy_tYuFa", saValues[1]);
        if (isAllData) {
            contentvalues.put("wy_uNeedSync", saValues[2]);
        } else {
            contentvalues.put("wy_uNeedSync", 1);
        }
        if (-1 == m_MyDataBase.replace("Words_YuFa", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace Words_YuFa Err! values wy_uWordID("
                            + saValues[0] + ")wy_tYuFa(" + saValues[1]
                            + ")");
        }
    }

	// values: 变量名, 值, (isAllData 时) 是否需要同步
	public void ReplaceVarConfig(String[] values, boolean isAllData) throws MyException.MyDBException{
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("vc_tVarName", values[0]);
		contentvalues.put("vc_tValue", values[1]);
		// Without isAllData the flag is 1, so the imported setting stays out of the next
		// incremental export.
		if (isAllData){
			contentvalues.put("vc_uNeedSync", values[2]);
		}else{
			contentvalues.put("vc_uNeedSync", 1);
		}
		if (m_MyDataBase.replace("Var_Config", null, contentvalues) == -1) {
			throw new MyException.MyDBException("replace TBL_Var_Config Err! values vc_tVarName(" + values[0]
					+ ")vc_tValue(" + values[1] + ")");
		}
	}

	public void ReplaceDelWords(String[] values) throws MyException.MyDBException{
		ContentValues contentvalues = new ContentValues();
		// Records an ID from the server in delete_words. Because of replace, an ID already present
		// does not add a second row.
		contentvalues.put("dw_uWordID", values[0]);
		if (m_MyDataBase.replace("delete_words", null, contentvalues) == -1) {
			throw new MyException.MyDBException("replace delete_words Err! values dw_uWordID(" + values[0] + ")");
		}
	}

	public void ReplaceVarConfig(String varname, String value, int needsync) throws MyException.MyDBException{
		ContentValues values = new ContentValues();
		values.put("vc_tVarName", varname);
		values.put("vc_tValue", value);
		// The caller chooses the flag: 0 queues the setting for export and 1 does not.
		values.put("vc_uNeedSync", needsync);
		if (m_MyDataBase.replace("Var_Config", null, values) == -1) {
			throw new MyException.MyDBException("replace TBL_Var_Config Err! values vc_tVarName(" + varname
					+ ")vc_tValue(" + value + ")");
		}
	}

	public void modify_systeminfo() throws MyException.MyDBException{
		String dbModel = getPersonalValue("system_name");
		String dbSystemVersion = getPersonalValue("system_version");
		// Writes only when the stored value differs from Build.MODEL or Build.VERSION.RELEASE.
		// Flag 0 lets the next incremental sync send the change.
		if (!dbModel.equals(Build.MODEL)){
			UpdatePersonalValue_isNeed("system_name", Build.MODEL);
		}
		if (!dbSystemVersion.equals(Build.VERSION.RELEASE)){
			UpdatePersonalValue_isNeed("system_version", Build.VERSION.RELEASE);
		}
	}
	//拼装反馈信息
	public String[] feedback_get_systeminfo() throws MyException.MyDBException{
		//操作系统
		String dbModel = getPersonalValue("system_name");
		String dbSystemVersion = getPersonalValue("system_version");
		if (!dbModel.equals(Build.MODEL)){
			UpdatePersonalValue_isNeed("system_name", Build.MODEL);
		}

		if (!dbSystemVersion.equals(Build.VERSION.RELEASE)){
			UpdatePersonalValue_isNeed("system_version", Build.VERSION.RELEASE);
		}
		// Returns the live Build values, which match what was just stored.
		return new String[]{Build.MODEL, Build.VERSION.RELEASE};
	}	
	
	public boolean checkBooksID(int bookID) throws MyException.MyDBException{
		Cursor cursor = null;
		// True when at least one books row has this ID.
		cursor = m_MyDataBase.query("books", new String[]{"b_sName"}, "b_uId=" + bookID, null, null, null, null);
		int num = cursor.getCount();
		cursor.close();
		
		if(num > 0)
			return true;
		else{
			return false;
		}
	}
    
    // 获取单词使用频率系数
	public float GetWordUsedCofe(int wordID){
		float ret = 1.0f;

		Cursor cursor = null;
		// The default is 1.0 when the word is in neither book 800 nor book 801. Otherwise the
		// first matching bw_uId is divided by 7000; bw_uId 3500 gives 0.5.
		cursor = m_MyDataBase.query("book_words", new String[]{"bw_uId"},
									"(f_b_uId=800 or f_b_uId=801) and f_wl_uId=" + wordID, null, null, null, null);

		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			ret = cursor.getInt(0)/7000.0f;
		}
		cursor.close();
		
		return ret;
	}	

	public void updateSpecialMnemonic(JSONArray resultArr)throws JSONException, MyException.MyDBException{
		ContentValues values;
		// Each element must be an array of [word ID, help ID, info, sharer, sort ID]. A missing or
		// mistyped entry throws JSONException, and rows written before it stay written.
		for (int i = 0; i< resultArr.length(); ++i){
			JSONArray tempArray = resultArr.getJSONArray(i);
			values = new ContentValues();
			values.put("em_uWordID", tempArray.getInt(0));
			values.put("em_uHelpRemID", tempArray.getInt(1));
			values.put("em_sInfo", tempArray.getString(2));
			values.put("em_sSharer", tempArray.getString(3));
			values.put("em_uSortID", tempArray.getInt(4));
			if (m_MyDataBase.replace("excellent_mnemonic", null, values) == -1) {
				throw new MyException.MyDBException("replace TBL_Excellent_Mnemonic err!");
			}
		}
	}
	
	public String[] getSpecialMnemonicInfo(int wordID){
		// Returns {sharer, info} from the first matching row, or {"", ""} when none exists.
		String[] ret = {"", ""};
		Cursor cursor = null;
		cursor = m_MyDataBase.query("excellent_mnemonic", 
									new String[]{"em_sSharer", "em_sInfo"},
									"em_uWordID=" + wordID, null, null, null, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			ret[0] = cursor.getString(0);
			ret[1] = cursor.getString(1);
		}		
		cursor.close();
		
		return ret;
	}
	
	public String getSpecialMnemonicID(int wordID){
		// Returns the first matching em_uHelpRemID as text, or "".
		String ret = "";
		Cursor cursor = null;
		cursor = m_MyDataBase.query("excellent_mnemonic", 
									new String[]{"em_uHelpRemID"},
									"em_uWordID=" + wordID, null, null, null, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			ret = cursor.getString(0);
		}		
		cursor.close();
		return ret;
	}
	
	/**
	 * 获取还要复习的单词个数
	 * @param date
	 * @return
	 */
	public int GetReviewWordsCount(Date date){
		// The cut-off is 03:00:00 local time on the day after date, counted in seconds from
		// ProjectCommon's TimeSeconds_2001 base. If parsing failed, useDate would keep the
		// plus-one-day value at its original clock time.
		Date useDate = new Date(date.getTime() + 24*3600*1000); // 加1天
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(useDate)+ " 03:00:00"; // 凌晨三点 
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			useDate = sDateFormat1.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		
		long seconds = (useDate.getTime()/1000) - ProjectCommon.shared(m_Context).TimeSeconds_2001;
		return GetNeedReviewWordsCount(seconds);
	}
	
	public List<Map<String, Object>> GetRandomForgetWordInfo(){
		List<Map<String, Object>> retList = new ArrayList<Map<String,Object>>();
		Cursor cursor = null;
		//随机抽取最多3个不在提醒列表中的顽固词
		cursor = m_MyDataBase.query(
								"Study_Log", 
								new String[]{"sl_uWordID"}, 
								"sl_uFeedbackID1=4 and sl_uFeedbackID2=4 and sl_uFeedbackID3=4 and sl_uWordID not in(select rw_uWordID from remind_words)", 
								null, null, null, "random()", "3");
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			boolean ishaveinfo = true;
			
			while(ishaveinfo){
				String tempwordID = cursor.getString(0);
				Cursor temp_cursor = m_MyDataBase.query(
										"Words_Library,Words_Meaning_Ch",
										new String[]{"wl_tWord,wmc_tData"},
										"wl_uWordID=" + tempwordID + " and f_wl_uWordID=" + tempwordID,
										null, null, null, null);
				if(temp_cursor.moveToFirst()){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("wordid", tempwordID);
					map.put("word", temp_cursor.getString(0));
					
					// The text is a fixed label, the word, a newline, then each Chinese meaning
					// rekeyed and joined with commas, with a literal backslash-n turned into a
					// real newline.
					String wordinfo = "[\u987d\u56fa\u8bcd]" + temp_cursor.getString(0) + "\n" + ProjectCommon.rekey(temp_cursor.getString(1), Integer.parseInt(tempwordID)).replace("\\n", "\n");
					while(temp_cursor.moveToNext()){
						wordinfo += "," + ProjectCommon.rekey(temp_cursor.getString(1), Integer.parseInt(tempwordID)).replace("\\n", "\n");
					}
					map.put("wordinfo", wordinfo);
					retList.add(map);
				}
				temp_cursor.close();
				ishaveinfo = cursor.moveToNext();
			}
			
			
		}
		cursor.close();
		
		return retList;		
	}
	
	public void insertRemindWord(String wordID, long addTime){
		ContentValues values;
		values = new ContentValues();
		values.put("rw_uWordID", wordID);
		values.put("rw_uRunTime", addTime);
		try {
			// A failed write is logged and swallowed, so callers never see an exception.
			if (m_MyDataBase.replace("remind_words", null, values) == -1) {
				throw new MyException.MyDBException("Insert TBL_Remind_Words Err!");
			}
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public void clearRemindWords(){
		//复习提醒：只保留今天零点到当前时间之间的记录
		Date curDate;
		Date todayDate;
		SimpleDateFormat sDateFormat;
		String strDate;
		
		// Keeps rows whose rw_uRunTime, in Unix seconds, lies in [local midnight today, now) and
		// deletes the rest in two steps. A parse or delete failure is logged, not thrown.
		curDate = new Date(System.currentTimeMillis());
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		strDate = sDateFormat.format(curDate);
		try {
			todayDate = sDateFormat.parse(strDate);// 当天的零点时间
			//把今天之前的记录删除
			if (m_MyDataBase.delete("remind_words", "rw_uRunTime<" + (todayDate.getTime()/1000), null) == -1) {
				throw new MyException.MyDBException("ClearUserData delete TBL_Remind_Words Err!");
			}
			//把当前时间之后的都删除
			if (m_MyDataBase.delete("remind_words", "rw_uRunTime>=" + (curDate.getTime()/1000), null) == -1) {
				throw new MyException.MyDBException("ClearUserData delete TBL_Remind_Words Err!");
			}
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
	}	
	
	public ArrayList<String[]> getTodayReWords(){
		ArrayList<String[]> ret = new ArrayList<String[]>();
		
		// Returns words whose last test falls inside today's window, in review order. Each row is
		// five strings: ID, word and the three feedback IDs.
		long beginTime = ProjectCommon.shared(m_Context).GetDayBeginTime();
		Cursor cursor = this.m_MyDataBase.query("Study_Log as sl, Words_Library as wl", 
												new String[]{"wl.wl_uWordID, wl.wl_tWord, sl.sl_uFeedbackID1, sl.sl_uFeedbackID2, sl.sl_uFeedbackID3"},
												"wl.wl_uWordID=sl.sl_uWordID"
													+ " and " + 
												"sl.sl_uLastTestTime >= " + beginTime
													+ " and " + 
												"sl.sl_uLastTestTime < " + (beginTime + ProjectCommon.shared(m_Context).OneDaySeconds)
												, null, null, null, 
												"case sl.sl_uLastTestTime when 0 then 0 else 1 end, sl.sl_uNextStudyTime, wl.wl_tWord");

		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			boolean ishaveinfo = true;
			
			while(ishaveinfo){
				ret.add(new String[]{"" + cursor.getInt(0),
									"" + cursor.getString(1),
									"" + cursor.getInt(2),
									"" + cursor.getInt(3),
									"" + cursor.getInt(4)});
				
				ishaveinfo = cursor.moveToNext();
			}
		}
		cursor.close();
		return ret;
	}
	
	//获取掌握状态的图片
	public Bitmap getWordForgetState(Context context, int wordID){
		long LastTestTime = 0, NextStudyTime = 0;
		long CurrYear2001Time;
		
		Cursor cursor = null;
		cursor = m_MyDataBase.query("Study_Log", 
									new String[]{"sl_uLastTestTime,sl_uNextStudyTime"}, 
									"sl_uWordID=" + wordID, 
									null, null, null, null);
		
		Bitmap bitmap = null;
		// null is returned when the word has no Study_Log row.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			CurrYear2001Time = ProjectCommon.shared(m_Context).GetNowTimeSeconds();
			
			LastTestTime = cursor.getLong(0);
			NextStudyTime = cursor.getLong(1);
			int fetchtime = 0;
			// Within five days of the next study, an untested word gets no image. Otherwise
			// fetchtime scales from 1 to 9: 2.5 days gives 5, and an overdue word drops below 1
			// and is raised to 1.
			if(NextStudyTime - CurrYear2001Time < 432000l){ // 距下次学习不足5天
				if(LastTestTime == 0){
					cursor.close();
					return null;
				}
				fetchtime = (int) (10 * ((NextStudyTime - CurrYear2001Time) / (60 * 60 * 24.0) / 5));
				if(fetchtime <= 0)
					fetchtime = 1;
			}
			else if(NextStudyTime - CurrYear2001Time < 1728000l) // 不足20天
				fetchtime = (int) (10 * (((NextStudyTime - CurrYear2001Time) / (60 * 60 * 24.0) - 5) / 15)) + 10;
			else
				fetchtime = (int) (10 * (((NextStudyTime - CurrYear2001Time) / (60 * 60 * 24.0) - 20) / 20)) + 20;
			
			if(fetchtime > 30)
				fetchtime = 30;
			
			// bm_img is decoded only to size the output. A fresh transparent bitmap gets the
			// background and then the chosen sequence image drawn on top at the origin.
			Bitmap bm_img = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_bg);
			
			int bmpwidth = bm_img.getWidth();
			int bmpheight = bm_img.getHeight();
			
			// 创建一个支持透明的Bitmap
			bitmap = Bitmap.createBitmap(bmpwidth, bmpheight, Bitmap.Config.ARGB_8888);
			
			// 载入背景图片
			Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.s_bg);
			 
			// 创建一个bitmap的画布
			Canvas canvas = new Canvas(bitmap);
			// 把背景放画布上
			canvas.drawBitmap(bg, 0,0,null);
			
			Bitmap tempBmp = BitmapFactory.decodeResource(context.getResources(), seqImgs[fetchtime - 1]);
			
			canvas.drawBitmap(tempBmp, 0,0,null);
			cursor.close();
		}else
			cursor.close();
		
		return bitmap;
	}
	
	/**
	 * 删除一个单词
	 */
	public void delete_StudyWord(int wordID) throws MyException.MyDBException {
		ContentValues values;
		values = new ContentValues();	
		values.put("dw_uWordID", wordID);
		// Records the ID in delete_words first, so GetDeleteWords can export the deletion, and
		// AddNewStudyWord removes the ID again if the word is re-added. The user rows in the six
		// tables below are then removed; library rows are not touched.
		if (m_MyDataBase.insert("delete_words", null, values) == -1) {
			String ErrStr = "------:insert delete_words Err!"; 
			throw new MyException.MyDBException(ErrStr);
		}
		
		if (m_MyDataBase.delete("Study_List", "sl_uWordID=" + wordID, null) == -1) {
			throw new MyException.MyDBException("delete_StudyWord Delete from TBL_Study_List Err!");
		}
		if (m_MyDataBase.delete("Study_Log", "sl_uWordID=" + wordID, null) == -1) {
			throw new MyException.MyDBException("delete_StudyWord Delete from TBL_Study_Log Err!");
		}
		if (m_MyDataBase.delete("Study_Note", "sn_uWordID=" + wordID, null) == -1) {
			throw new MyException.MyDBException("delete_StudyWord Delete from TBL_Study_Note Err!");
		}
		if (m_MyDataBase.delete("Words_Mnemonic", "wm_uWordID=" + wordID, null) == -1) {
			throw new MyException.MyDBException("delete_StudyWord Delete from TBL_Words_Mnemonic Err!");
		}
		if (m_MyDataBase.delete("Words_MyYuFa", "wm_uWordID=" + wordID, null) == -1) {
			throw new MyException.MyDBException("delete_StudyWord Delete from Words_MyYuFa Err!");
		}
		if (m_MyDataBase.delete("Words_YuFa", "wy_uWordID=" + wordID, null) == -1) {
			throw new MyException.MyDBException("delete_StudyWord Delete from Words_YuFa Err!");
		}
	}
	
	/**
	 * 获取所有的此首字母的单词
	 * @param sChar
	 * @param words
	 */
	public void getWordsFromChar(String sChar, ArrayList<String[]> words){
		Cursor cursor = null;
		// Prefix match with at most 50 rows and no ORDER BY. SQLite's LIKE ignores case for ASCII
		// letters, so "A" also matches lowercase words. Each row costs one extra GetChMeaning
		// query.
		cursor = m_MyDataBase.query("Words_Library", 
									new String[]{"wl_uWordID", "wl_tWord"}, 
									"wl_tWord like ?", 
									new String[]{sChar + "%"}, null, null, null, "50");
		
		if(cursor.moveToFirst()){
			int wordId = cursor.getInt(0);
			String meaning = GetChMeaning(wordId);
			words.add(new String[]{wordId + "", cursor.getString(1), meaning.replace("\\n", "\n")});

			while(cursor.moveToNext()){
				int wordId1 = cursor.getInt(0);
				String meaning1 = GetChMeaning(wordId1);
				words.add(new String[]{wordId1 + "", cursor.getString(1), meaning1.replace("\\n", "\n")});
			}
		}
		cursor.close();
	}
	
	/**
	 *	获取某单词的学习状态 
	 */
	public String[] getWordsLearnState(int wordID){
		// {"0","0"} means not in Study_Log, {"1","0"} means added but never tested, and {"1","1"}
		// means tested at least once.
		String[] ret = {"0","0"}; 
		Cursor cursor = m_MyDataBase.query("Study_Log", 
								new String[]{"sl_uLastTestTime"}, 
								"sl_uWordID = " + wordID, null, 
								null, null, null);

		if(cursor.moveToFirst()){
			if(cursor.getLong(0) > 0)
				ret = new String[]{"1","1"};
			else
				ret = new String[]{"1","0"};
		}
		cursor.close();
		return ret;
	}
	
	//清空临时数据
	public void clearReviewWords_tempData(){
		// Empties the whole temporary review queue.
		m_MyDataBase.delete("review_list", null, null);
	}
	
	public void initReviewWords_tempData(ArrayList<ProjectCommon.StudyLogStruct> wordsInfo, int[] indexs, int type){
		// Inserts one review_list row per entry, in the order given by indexs, as
		// insert...select...union all select statements. A statement runs once wordCount exceeds
		// 30, that is every 31 rows, so 70 entries run as 31, 31 and 8. indexs must hold a valid
		// index for each position.
		if(wordsInfo.size() > 0){
			int wordCount = 0;
			StringBuffer sql = new StringBuffer("");
			for(int i = 0; i < wordsInfo.size(); i++){
				if(wordCount == 0){
					sql.append(" select " + wordsInfo.get(indexs[i]).m_nWordID + ", " + type + ", 0");
				}else{
					sql.append(" union all select " + wordsInfo.get(indexs[i]).m_nWordID + ", " + type + ", 0");
				}
				wordCount++;
				if(wordCount > 30){
					m_MyDataBase.execSQL("insert into review_list (rlt_tWord,rlt_uType,rlt_uPos)" + sql.toString());
					wordCount = 0;
					sql.setLength(0);
				}
			}
			if(wordCount > 0){
				m_MyDataBase.execSQL("insert into review_list (rlt_tWord,rlt_uType,rlt_uPos)" + sql.toString());
			}
		}
	}
	
	//返回的数组为：2行，两个list。
	public Object[] getReviewWords_tempData(){
		ArrayList<Map<String, Object>> learnedList = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> newlearnList = new ArrayList<Map<String, Object>>();
		
		// Joins the queue to Study_Log, so queued words without a Study_Log row are dropped. The
		// row order is whatever SQLite returns.
		Cursor cursor = m_MyDataBase.query("Study_Log as sl, review_list as rl", 
										new String[]{"sl.sl_uWordID",
													 "sl.sl_uLastTestTime",
													 "sl.sl_uNextStudyTime",
													 "sl.sl_uFeedbackID1",
													 "sl.sl_uFeedbackID2",
													 "sl.sl_uFeedbackID3",
													 "rl." + "rlt_uType",
													 "rl." + "rlt_uPos"}, 
										"rl." + "rlt_tWord" + " = " + "sl.sl_uWordID", 
										null, null, null, null);
		if(cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do{
					Map<String, Object> wordMap = new HashMap<String, Object>();

					ProjectCommon.StudyLogStruct logStr = new ProjectCommon.StudyLogStruct(
													cursor.getInt(0),
													cursor.getLong(1),
													cursor.getLong(2), 
													cursor.getInt(3), 
													cursor.getInt(4), 
													cursor.getInt(5));
					wordMap.put("studylogstruct", logStr);
					wordMap.put("type", cursor.getString(6));
					wordMap.put("pos", cursor.getString(7));
					// Type 0 goes to the learned list and any other type to the new list. type and
					// pos are stored in the maps as strings.
					if(cursor.getInt(6) == 0){
						learnedList.add(wordMap);
					}else{
						newlearnList.add(wordMap);
					}
				}while(cursor.moveToNext());		
			}
		}
		cursor.close();
		return new Object[]{learnedList, newlearnList};
	}
	
	/**
	 * New words enter the queue as type 1 at position 0; AddNewStudyWord calls this for every word
	 * it adds.
	 */
	public void addTempData(int wordID){
		ContentValues values;
		values = new ContentValues();	
		values.put("rlt_tWord", wordID);
		values.put("rlt_uType", 1);
		values.put("rlt_uPos", 0);
		m_MyDataBase.insert("review_list", null, values);
	}
	
	// type: 0已学，1没学；已有该单词时只更新位置
	public void modifyTempData(int wordID, int type, int pos){
		//判断有没有这个单词
		Cursor tempcursor = m_MyDataBase.query("review_list", new String[]{"rlt_uType"}, "rlt_tWord = " + wordID, null, null, null, null);
		// A word already queued keeps its type and only gets its position updated. Otherwise it is
		// inserted with the given type and position.
		if(tempcursor.getCount() > 0){
			ContentValues values;
			values = new ContentValues();	
			values.put("rlt_uPos", pos);

			String whereClause = "rlt_tWord"+"=?";
			String[] whereArgs = new String[]{""+wordID};
			m_MyDataBase.update("review_list", values, whereClause, whereArgs);
		}else{
			ContentValues values;
			values = new ContentValues();	
			values.put("rlt_tWord", wordID);
			values.put("rlt_uType", type);
			values.put("rlt_uPos", pos);
			m_MyDataBase.insert("review_list", null, values);				
		}
		tempcursor.close();
	}
	
	public void delTempData(int wordID){
		String whereClause = "rlt_tWord"+"=?";
		String[] whereArgs = new String[]{""+wordID};
		// Removes every queue row for the word.
		m_MyDataBase.delete("review_list", whereClause, whereArgs);
	}
	
}

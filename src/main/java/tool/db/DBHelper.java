package tool.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.TreeMap;

import junit.framework.Assert;
import tool.com.ProjectCommon;
import tool.english_study_tool.R;
import tool.english_study_tool.word.WordsListActivity;

public class DBHelper extends SQLiteOpenHelper {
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
	 * This runs after the super constructor has stored the path and version, so the database opens
	 * during construction and before m_Context is assigned.
	 */
	public SQLiteDatabase m_MyDataBase = getWritableDatabase();
	private Context m_Context;

	public DBHelper(Context context, String dbPath) {
		super(context, dbPath, null, 2);

		m_Context = context;
	}

	public SQLiteDatabase GetMyDataBase() {
		return m_MyDataBase;
	}

	/**
	 * Callers pair this with EndTransaction, usually in a finally block; changes are committed
	 * only if SetTransactionSuccessful runs before EndTransaction.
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

	@Override
	synchronized public void close() {

		// The cached handle is closed first, then the helper's own close runs.
		if (m_MyDataBase != null) {
			m_MyDataBase.close();
		}

		super.close();
	}

	/**
	 * No schema is created here, so the file at dbPath must already hold Words_Library,
	 * Study_List, Study_Log, book_words and the other queried tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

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
		// Returns null when no word matches; if several rows match, LIMIT 1 keeps only one of
		// them.
		ProjectCommon.WordDataStruct WordData = null;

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
		// "0.0" is returned when Var_Config has no v_client row.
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
	 * Both containers are cleared first and then hold only the joined rows in descending
	 * em_uSortID order. A repeated word keeps one map entry, holding the last row seen, while the
	 * list keeps every row.
	 */
	public void initExcellent_MnemonicList(TreeMap<String, ProjectCommon.WordDataStruct> WordMap
			, ArrayList<ProjectCommon.WordDataStruct> WordList){
		WordMap.clear();
		WordList.clear();
		
		int WordID = 0;
		String WordName = "";
		ProjectCommon.WordDataStruct WordData = null;
		
		Cursor cursor = m_MyDataBase.query("Words_Library,excellent_mnemonic", new String[] { "wl_uWordID,wl_tWord" }
		, "wl_uWordID = em_uWordID", null, null, null, "em_uSortID desc");
		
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
		int res = -1;
		
		// Counting the words that sort before sWord gives its zero-based position even when sWord
		// is absent; for "apple", "bear" and "cat", "bear" gives 1.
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
				new String[] { "wl_tWord,sl_uNextStudyTime" },
				"wl_uWordID = sl_uWordID and wl_tWord like ?",
				new String[] { sWord + "%" },
				null, null, "wl_tWord", "1");

		if (cursor.moveToFirst()) {
			// Counts studied words that come earlier in the order of next study time, then word;
			// the result is -1 when no studied word starts with sWord.
			Cursor tempCursor = m_MyDataBase.query("Words_Library,Study_Log",
					new String[] { "count(*)" },
					"wl_uWordID = sl_uWordID and "
							+ "(sl_uNextStudyTime<? or "
							+ "(sl_uNextStudyTime=? and wl_tWord<?))",
					new String[] { cursor.getLong(1) + "", cursor.getLong(1) + "",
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
		
		// New words are those whose ID is absent from Study_List; the position is how many of them
		// sort before sWord.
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
		
		if(IsCharOrder)
		{
			// The join with Study_List limits the count to book words that have been studied.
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

			// The not-in subquery limits each step to book words missing from Study_List, giving a
			// position among new words.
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

		// Rows are written from index startpos rather than 0, so WordList must hold at least
		// startpos + count entries; startpos 40 with count 20 fills indexes 40 to 59.
		int i = startpos;
		int WordID = 0;

		Cursor cursor = m_MyDataBase.query("Words_Library left join Study_List on wl_uWordID=sl_uWordID",
				new String[] { "wl_uWordID", "wl_tWord", "sl_uWordID" }, null, null, null, null,
				"wl_tWord asc", startpos + "," + count);

		if (cursor.moveToFirst()) {
			WordID = cursor.getInt(0);

			WordList[i] = new ProjectCommon.WordDataStruct(WordID, cursor.getString(1));

			// Unstudied words have a NULL sl_uWordID from the left join, which is read as 0; this
			// relies on word IDs never being 0.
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

		// Same as GetRandomNewWords, but limited to words linked to BookID in book_words.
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

		// Filling starts at index 0, so WordList must be at least as long as the book's word list,
		// or the writes go past its end.
		int i = 0;
		int WordID = 0;

		Cursor cursor = null;
		if(IsCharOrder){
			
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
				
				// Refresh fires only inside the loop, so the first call comes after the 41st row
				// (i == 40) and then after every further 40 rows.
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

		// Words with a last test time of 0 come first, then the rest, each group ordered by next
		// study time and then by word.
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

		// The length is checked before anything is written; the cursor is closed first because the
		// failed assertion throws and leaves the method.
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
					
					if(i % 40 == 0){
						Listener.Refresh();
					}
				}
			}
			cursor.close();
		}	
	}

}

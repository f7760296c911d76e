package tool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

import tool.com.MyException;
import tool.com.ProjectCommon;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Opened once, as a field initializer that runs after the superclass constructor. Every method
	 * shares this one writable handle.
	 */
	public SQLiteDatabase m_MyDataBase = getWritableDatabase();
	
	private Context m_Context;
	
	/**
	 * Rows are sorted by class id, then by book id, so each class's books are contiguous. A new
	 * group starts whenever the class id changes. For example, rows (class 1, book 3), (1, 5), (2,
	 * 4) become [[3, 5], [4]]. Groups are appended to the caller's list, and that same list is
	 * returned. An empty join adds nothing.
	 */
	public ArrayList<ArrayList<ProjectCommon.BookStruct>> InitBooksList(ArrayList<ArrayList<ProjectCommon.BookStruct>> BookList)
	{
        Cursor cursor = m_MyDataBase.query("book_class,books",
        		new String[]{"b_uId","bc_uId","b_sName","bc_sName"}, 
        		"bc_uId=f_bc_uId", null, null, null,
                "bc_uId asc,b_uId asc");
        
        if(cursor.moveToFirst())
        {
        	int class_Id = cursor.getInt(1);
        	ArrayList<ProjectCommon.BookStruct> class_book_list = new ArrayList<ProjectCommon.BookStruct>();
        	int wordcount = 0;
        	// count(*) always yields one row, so this is the book's word count and is 0 for a book
        	// with no words. It costs one extra query per book.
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
        			// The finished group is added before the new one is started.
        			BookList.add((class_book_list));
        			class_Id = temp_class_Id;
        			class_book_list = new ArrayList<ProjectCommon.BookStruct>();
        			class_book_list.add(new ProjectCommon.BookStruct(cursor.getInt(0),
                			cursor.getInt(1),cursor.getString(2),cursor.getString(3),wordcount,0));
        		}
        	}
        	// The last group never meets a class change inside the loop, so it is added here.
        	BookList.add((class_book_list));
        }
        cursor.close();
        return BookList;
	}
	
	/**
	 * Counts the book's words that also have a Study_List entry, joined on f_wl_uId = sl_uWordID.
	 */
	public int GetLearnWords_FromBook(int bookID)
	{
		int learnedcount = 0;
		Cursor tempcursor = m_MyDataBase.query("book_words,Study_List", new String[]{"count(*)"},
    			"f_b_uId=? and f_wl_uId=sl_uWordID", new String[]{""+bookID}, null, null, null, "1");
		if(tempcursor.moveToFirst())
			learnedcount = tempcursor.getInt(0);
		tempcursor.close();
		return learnedcount;
	}
	
	
	/**
	 * Formats the result as "name (learned/total)", for example "Name (12/300)". An unknown book
	 * gives an empty name and 0 totals.
	 */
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
		
		return sBookName+" ("+learnedcount+"/"+wordcount+")";
	}
	
	/**
	 * Returns {name, learned, total} as strings. The name stays "" when the book is not found.
	 */
	public String[] GetLastBookInfo(int bookID)
	{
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
	
	
	/**
	 * Counts words added in [DaySeconds, DaySeconds + 86400) and stores the count under the day
	 * index. A conflicting row is replaced, and the sync flag is reset to 0 on every write.
	 */
	public int GetTodayAddWordCount(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr;
		int WordCount = 0;
		
		// Integer division maps any second of a day to that day's index. For example, 172800 to
		// 259199 all give 2.
		long Days = DaySeconds / 86400L;
		
		Cursor cursor = m_MyDataBase.query( "Study_List", 
				new String[]{"count(*)" }, 
				"sl_uAddTime-?<"+86400L+" and sl_uAddTime>=?", 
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
	
	/**
	 * Returns the stored counts when the day already has a Familiarity_Log row. Otherwise it
	 * counts them and stores them with fl_uCountState 1.
	 */
	public int[] GetFamiliarityLog(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr;
		int ThirtyDaysCount = 0;
		int SixtyDatsCount = 0;
		int NinetyDatsCount = 0;
		long Days = DaySeconds / 86400L;
		
		Cursor cursor = m_MyDataBase.query( "Familiarity_Log", 
				new String[]{"fl_uWordNum1", "fl_uWordNum2", "fl_uWordNum3" }, 
				"fl_uTimeID = ?", 
				new String[]{Days+""},
				null, null, null, "1");
		if(cursor.moveToFirst() == false )
		{
			cursor.close();
			// words whose next study time is at least 30 days away, counted again past 60 and 90 days
			cursor = m_MyDataBase.query( "Study_Log", 
					new String[]{"sl_uNextStudyTime" }, 
					"sl_uNextStudyTime-?>="+2592000L,
					new String[]{ DaySeconds+""} ,
					null, null, null );
	    	
	    	// 2592000 s is 30 days, 5184000 s is 60 days and 7776000 s is 90 days. The 30-day
	    	// bound is inclusive, while the 60- and 90-day bounds are strict. So a word due
	    	// exactly 60 days ahead counts only toward the first number.
	    	ThirtyDaysCount = cursor.getCount();
	    	// On an empty cursor getCount() is 0, so the loop never reads a row.
	    	cursor.moveToFirst();
	    	for(int i=0;i<ThirtyDaysCount; i++)
	    	{
	    		final long Dist = cursor.getInt(0) - DaySeconds;
		    	if( Dist > 5184000L)
		    		SixtyDatsCount ++;
		    	if( Dist > 7776000L )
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
	
	/**
	 * Does nothing when the day's row has fl_uCountState 1. A missing row or a state of 0 is
	 * rebuilt from Study_Log and marked 1.
	 */
	public void ReCountFamiliarityLog(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr = "";
		int ThirtyDaysCount = 0;
		int SixtyDatsCount = 0;
		int NinetyDatsCount = 0;
		long Days = DaySeconds / 86400L;
		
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
					"sl_uNextStudyTime-?>="+2592000L,
					new String[]{ DaySeconds+""} ,
					null, null, null );
	    	
	    	ThirtyDaysCount = cursor.getCount();
	    	cursor.moveToFirst();
	    	for(int i=0;i<ThirtyDaysCount; i++)
	    	{
	    		final long Dist = cursor.getLong(0) - DaySeconds;
		    	if( Dist > 5184000L)
		    		SixtyDatsCount ++;
		    	if( Dist > 7776000L )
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
	
	/**
	 * Always recounts and writes fl_uCountState 0. That marks the day's row as provisional, so
	 * ReCountFamiliarityLog will recount it. GetFamiliarityLog still returns the stored values as
	 * they are.
	 */
	public int[] GetTodayFamiliarityLog(long DaySeconds) throws MyException.MyDBException
	{
		String ErrStr;
		int ThirtyDaysCount = 0;
		int SixtyDatsCount = 0;
		int NinetyDatsCount = 0;
		long Days = DaySeconds / 86400L;
		
		Cursor cursor = m_MyDataBase.query( "Study_Log", 
				new String[]{"sl_uNextStudyTime" }, 
				"sl_uNextStudyTime-?>="+2592000L,
				new String[]{ DaySeconds+""} ,
				null, null, null );
    	
    	ThirtyDaysCount = cursor.getCount();
    	cursor.moveToFirst();
    	for(int i=0;i<ThirtyDaysCount; i++)
    	{
    		final long Dist = cursor.getLong(0) - DaySeconds;
	    	if( Dist > 5184000L)
	    		SixtyDatsCount ++;
	    	if( Dist > 7776000L )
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
	
	/**
	 * Returns "" when the word has no note. Newlines and tabs come back as spaces.
	 */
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
	
	/**
	 * note must not be null, because replace is called on it. Tabs and newlines are flattened
	 * before storing, so a later read returns this exact text.
	 */
	public void UpdateStudyNote(String note,int nWordID) throws MyException.MyDBException
	{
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
		return note.replace("\n"," ").replace("\t", " ");
	}
	
	public void UpdateMyYuFa(String yufa,int nWordID) throws MyException.MyDBException
	{
		yufa = yufa.replace("\t", " ").replace("\n", " ");
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("wm_uWordID",nWordID);
    	initialValues.put("wm_tYuFa",yufa);
    	initialValues.put("wm_uNeedSync",0);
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
    	if( m_MyDataBase.replace("Words_YuFa", null, initialValues) == -1 )
			throw new MyException.MyDBException("replace Words_YuFa err! values wy_uWordID("+nWordID+") wy_tYuFa("+yufa+")");
	}
	
	/**
	 * Falls back to 100 when no ReviewLimitCount row exists. A stored value that is not an integer
	 * makes parseInt throw.
	 */
	public int GetMaxReviewCount()
	{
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
	
	/**
	 * Falls back to 50 when no StudyLimitCount row exists.
	 */
	public int GetTodayLimitCount()
	{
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
	
	/**
	 * Counts rows whose three feedback ids are all 0. It also counts rows whose second and third
	 * ids are 0 and whose last test fell in [beginTime, beginTime + 86400).
	 */
	public int GetTodayStudyCount()
	{
		int res = 0;
		final long beginTime = ProjectCommon.shared(m_Context).GetDayBeginTime();
		final long endTime = beginTime + 86400L;
	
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
	
	/**
	 * Earliest sl_uAddTime in seconds, or 0 when Study_List is empty.
	 */
	public long GetFirstStudyDay()
	{
		long FirstDay = 0;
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
		long NowDay = ProjectCommon.shared(m_Context).NowDateDev3Hour() / 86400L;
		// A FirstDay of 0 means nothing has been studied, so the average stays 0 and no division
		// is done.
		if(FirstDay > 0)
		{
			int AllNumber = GetAllStudyWordsCount();
			// The +1 counts both the first and the current day. For example, a first day index of
			// 100 and a current index of 104 give 5 days, and 250 words give 50.0.
			long TimeDist = ( 1+NowDay - FirstDay/86400L);
			res = ((float)AllNumber) / TimeDist;
		}
		return res;
	}
	
	/**
	 * Same per-day average as GetAVGStudyCount, but over GetRememberNum().
	 */
	public float GetAVGReviewCount() throws MyException.MyDBException
	{
		float res = 0;
		long FirstDay = GetFirstStudyDay();
		long NowDay = ProjectCommon.shared(m_Context).NowDateDev3Hour() / 86400L;
		if(FirstDay > 0)
		{
			int AllNumber = GetRememberNum();
			long TimeDist = ( 1+NowDay - FirstDay/86400L);
			res = ((float)AllNumber) / TimeDist;
		}
		return res;
	}
}

package tool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tool.com.MyException;
import tool.com.ProjectCommon;

// This file is an excerpt of the DBHelper class. It holds the database query and update
// methods for review, forgetting, study-log and word-count data. The members below are
// declared elsewhere in the class and are used by the code here:
//   public void AddRememberNum() throws MyException.MyDBException
//   public void addTempData(int wordID)
public class DBHelper extends SQLiteOpenHelper {

	public SQLiteDatabase m_MyDataBase = getWritableDatabase();
	private Context m_Context;
	
	// 获取今日应复习单词数目
	public int GetTodayNeedReviewWordsCount()
	{
		int nSum = 0;
		// Words never tested (sl_uLastTestTime 0) are excluded even when their next study time has
		// passed.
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
		// Half-open window [DaySeconds, DaySeconds+ONE_DAY_SECONDS). Each bound needs its own bind
		// value, so DaySeconds is passed twice.
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime-?<" + ProjectCommon.shared(m_Context).ONE_DAY_SECONDS + " and sl_uNextStudyTime-?>=0", 
				new String[] {""+DaySeconds, ""+DaySeconds},
				null, null, null, "1");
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
		int nCount = 0;
		Cursor cursor = null;
		// Counts words added in (DaySeconds-ONE_DAY_SECONDS, DaySeconds] that have also been
		// tested at least once.
		cursor = m_MyDataBase.query("Study_Log as slo,Study_List as sl", 
				new String[] {"count(*)"}, 
				"sl.sl_uWordID = slo.sl_uWordID and slo.sl_uLastTestTime<>0 and sl.sl_uAddTime > ? and sl.sl_uAddTime <= ?", 
				new String[] {""+(DaySeconds-ProjectCommon.shared(m_Context).ONE_DAY_SECONDS), ""+DaySeconds},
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
		int TotalStudyWordsCount = ProjectCommon.shared(m_Context).m_DBHelper.GetAllStudyWordsCount();
		// With no studied words the divisor becomes 1, which avoids division by zero. The result
		// then depends only on the due count.
		if (TotalStudyWordsCount == 0)
		{
			TotalStudyWordsCount = 1;
		}

		int nYesterdayLearn = 0;
		//按照权重为0.8计算
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime < ?", 
				new String[] {""+(DaySeconds+ProjectCommon.shared(m_Context).ONE_DAY_SECONDS*2)},
				null, null, null);
		if (cursor.moveToFirst())
		{
			nYesterdayLearn = cursor.getInt(0);
		}
		cursor.close();
		
		//遗忘量(万分比)=(1-0.8*到期单词数/总背单词数)*10000
		int ForgetLv = (int) (10000.0 * (1.0 - 0.8 * nYesterdayLearn / TotalStudyWordsCount));
		
		ContentValues cv = new ContentValues();
		cv.put("fl_uTimeID", DaySeconds/ProjectCommon.shared(m_Context).ONE_DAY_SECONDS);
		cv.put("fl_uWordNum", ForgetLv);
		cv.put("fl_uCountState", nSqlState);
		cv.put("fl_uNeedSync", 0);
		// replace, not insert, so a row that conflicts on a unique constraint is overwritten
		// instead of making the call fail.
		if (-1 == m_MyDataBase.replace("ForgetWords_Log", null, cv))
		{
			String ErrStr = "------:Insert TBL_Familiarity_Log Err!";
			throw new MyException.MyDBException(ErrStr); 			
		}
		// The stored value keeps 1/10000 precision. The returned value is truncated to a whole
		// percent, so 8050 gives 80.
		return (ForgetLv/100);
	}

	//获取当前遗忘单词数这里的DayTime是秒格式
	public int GetTodayForgetWordsCount(long DaySeconds) throws MyException.MyDBException
	{
		return GetDayForgetLv(DaySeconds, 0);
	}
	
	//获取两天内到期的单词数目
	public int GetFutureForgetWordsCount(long DaySeconds){
		Cursor cursor = m_MyDataBase.query("Study_Log", 
				new String[] {"count(*)"}, 
				"sl_uNextStudyTime < ?", 
				new String[] {""+(DaySeconds+ProjectCommon.shared(m_Context).ONE_DAY_SECONDS*2)},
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
		// Day ID is the whole number of days in DaySeconds. Any second from 2*ONE_DAY_SECONDS to
		// 3*ONE_DAY_SECONDS-1 maps to ID 2.
		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).ONE_DAY_SECONDS;
		Cursor cursor = m_MyDataBase.query("ForgetWords_Log", 
				new String[] {"fl_uWordNum"}, 
				"fl_uTimeID = ?", 
				new String[] {""+lTimeID}, 
				null, null, null, "1");
		int Count = 0;
		if (cursor.moveToFirst())
		{
			Count = cursor.getInt(0);
			Count /= 100;
			cursor.close();				
		}
		else
		{
			cursor.close();	
			// A cache miss computes the value and stores it as history state 1. Later calls for
			// that day read the stored row.
			Count = GetDayForgetLv(DaySeconds, 1);
		}
		return Count;
	}

	//重新统计所有已经学习过的忘记单词，包括一些计算时间点后来才学会的单词的忘记单词数目
	// DaySeconds是当天的秒数
	public void ReCountForgetLog(long DaySeconds) throws MyException.MyDBException {
		
		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).ONE_DAY_SECONDS;
		Cursor cursor = m_MyDataBase.query("ForgetWords_Log", 
				new String[] {"fl_uCountState"}, 
				"fl_uTimeID = ?", 
				new String[] {lTimeID+""}, 
				null, null, null, "1");
		// A day with no row also reads as state 0. It is recomputed here and stored as history
		// (state 1). Days already in state 1 are left as they are.
		int CopyCountState = 0;
		if (cursor.moveToFirst())
		{
			CopyCountState = cursor.getInt(0);
		}
		cursor.close();
		if (CopyCountState == 0)
		{
			GetDayForgetLv(DaySeconds, 1);
		}
	}

	public ProjectCommon.StudyLogStruct GetStudyLog(int nWordID) {
		// With a null projection, the column indexes follow the Study_Log table's column order.
		// Returns null when the word has no row.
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
		// With no rows the result is an empty array, never null.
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
	
	/**
	 * Worked counter deltas: first save with feedback 3 gives Vague +1. Resaving that word as 2
	 * gives Know +1 and Vague -1, so each save is counted once. Resaving with the same feedback
	 * adds nothing.
	 */
	public void SaveStudyLog(ProjectCommon.StudyLogStruct pLogInfo, boolean isResave) throws MyException.MyDBException {
		
		String KnowNum = "0", VagueNum = "0", ForgetNum = "0";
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
	
			// Only the old feedback's counter is set to -1. The new one keeps the +1 set above. An
			// old value outside 2..4, such as 0 for an untested word, gives only the +1.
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
		Object[] bindArgs = new Object[]{pLogInfo.m_lLastTestTime, pLogInfo.m_lNextStudytTime, 
				pLogInfo.m_nFeedbackID1, pLogInfo.m_nFeedbackID2, pLogInfo.m_nFeedbackID3, 
				KnowNum, VagueNum, ForgetNum, pLogInfo.m_nWordID};
		String sql = "update Study_Log set sl_uLastTestTime = ?,sl_uNextStudyTime = ?," +
				"sl_uFeedbackID1 = ?,sl_uFeedbackID2 = ?,sl_uFeedbackID3 = ?, ";
		sql += "sl_uKnowNum=sl_uKnowNum+?,sl_uVagueNum=sl_uVagueNum+?,sl_uForgetNum=sl_uForgetNum+?, ";
		sql += "sl_uNeedSync=0 ";
		sql += "where sl_uWordID = ?";
		m_MyDataBase.execSQL(sql,bindArgs);
		
		// Runs after the Study_Log update. A failure in either call throws after the log row has
		// already changed.
		AddRememberNum();
		AddReviewWordsLog(ProjectCommon.shared(m_Context).NowDateDev3Hour());
	}

	public void AddReviewWordsLog(long DateSeconds) throws MyException.MyDBException {
		
		long lTimeID = DateSeconds/ProjectCommon.shared(m_Context).ONE_DAY_SECONDS;
		Cursor cursor = m_MyDataBase.query("ReviewWords_Log", 
				new String[] {"rl_uWordNum"}, 
				"rl_uTimeID=?", 
				new String[] {"" + lTimeID}, 
				null, null, null, "1");
		// Read then write: the stored count plus one replaces the old value for that day.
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
		
		ContentValues cv = new ContentValues();
		cv.put("sl_uWordID", nWordID);
		cv.put("sl_uAddTime", lAddTime);
		cv.put("sl_uNeedSync", 0);
		if (-1 == m_MyDataBase.insert("Study_List", null, cv))
		{
			String ErrStr = "------" + nWordID + ":AddNewStudyWord Err!";
			throw new MyException.MyDBException(ErrStr);			
		}
		cv.clear();
		cv.put("sl_uWordID", nWordID);
		// Last test time 0 marks the word as untested. Next study time equal to the add time makes
		// it due at once.
		cv.put("sl_uLastTestTime", 0);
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
		addTempData(nWordID);
	}

	public String GetChMeaning(int nWordID) {
		
		Cursor cursor = m_MyDataBase.query("Words_Meaning_Ch", 
				new String[] {"wmc_tData"}, 
				"f_wl_uWordID=?", 
				new String[] {Integer.toString(nWordID)}, 
				null, null, null);
		String sMeaning = "";
		// Each row's text is followed by a newline. With no rows the result is an empty string.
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
		// Only the first row is used, placed after a newline inside full-width brackets.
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
		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).ONE_DAY_SECONDS;
		Cursor cursor = m_MyDataBase.query("IncreasingWord_Log", 
				new String[] {"il_uWordNum"}, 
				"il_uTimeID = ?", 
				new String[] {"" + lTimeID}, 
				null, null, null, "1");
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
					"sl_uAddTime-?<" + ProjectCommon.shared(m_Context).ONE_DAY_SECONDS + " and sl_uAddTime-?>=0", 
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
			// On a miss the recount is stored even when it is 0. Later calls return that stored
			// count, not words added afterwards.
			if (-1 == m_MyDataBase.insert("IncreasingWord_Log", null, cv))
			{
				String ErrStr = "------:Insert IncreasingWord_Log Err!";
				throw new MyException.MyDBException(ErrStr);			
			}
		}
		return nCount;
	}

	public int GetOneDayReviewWordsCount(long DaySeconds) throws MyException.MyDBException {

		long lTimeID = DaySeconds/ProjectCommon.shared(m_Context).ONE_DAY_SECONDS;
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
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("rl_uTimeID", lTimeID);
			cv.put("rl_uWordNum", 0);
			cv.put("rl_uNeedSync", 0);
			// A missing day gets a 0 row. AddReviewWordsLog then increments it rather than
			// inserting.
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
		// Implicit join: counts mnemonic rows whose word is in Study_List.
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
		TreeMap<String, ProjectCommon.WordDataStruct> temp_StudyMap = new TreeMap<String, ProjectCommon.WordDataStruct>();
		ArrayList<ProjectCommon.WordDataStruct> temp_NewList = new ArrayList<ProjectCommon.WordDataStruct>();
		
		for (int i = 0; i < WordsList.length; i++)
		{
			Cursor cursor = m_MyDataBase.query("Study_Log", new String[] {"sl_uLastTestTime, sl_uNextStudyTime"}, 
					"sl_uWordID=?", new String[]{""+WordsList[i].m_nWordID}, null, null, null, "1");
			if (cursor.moveToFirst())
			{
				// Sets the state on the caller's array elements as well as splitting them.
				WordsList[i].m_WordState = 1;
				if (0 == cursor.getInt(0))
				{//已经学过该单词，但从未进行过复习测试
					// Key is "0" for untested or "1" for tested, then next study time, then word
					// name. Untested words sort first. Keys compare as strings, and an equal key
					// replaces the earlier entry.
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
				return (o1.getKey().toString().compareTo(o2.getKey()));
		    } 
		}); 
		
		ProjectCommon.WordDataStruct[] StudyList = new ProjectCommon.WordDataStruct[infoIds.size()];
		for (int i = 0; i < infoIds.size(); i++) {  
			StudyList[i] = infoIds.get(i).getValue();
		}
		
		ProjectCommon.WordDataStruct[] NewList = new ProjectCommon.WordDataStruct[temp_NewList.size()];
		temp_NewList.toArray(NewList);
		
		return (new ProjectCommon.WordDataStruct[][]{StudyList, NewList});
	}

}

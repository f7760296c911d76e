package tool.db;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;

/**
 * Most settings live as name/value rows in Var_Config, keyed by vc_tVarName, and each setter marks
 * vc_uNeedSync as 1 or 0. replace overwrites a row only when vc_tVarName is covered by a unique or
 * primary key; otherwise it adds another row.
 */
public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Opened during field initialization, before any constructor body runs, and shared by every
	 * method. SQLiteOpenHelper may create or upgrade the database file at this point.
	 */
	public 	SQLiteDatabase m_MyDataBase = getWritableDatabase();//localDB,获得可写的SQLiteDatabase
	
	private Context  m_Context;
	
	//近7天每天平均新学单词数
	public float GetLast7DaysAVGStudyCount() throws MyException.MyDBException
	{
		//本地库
		float	res		=	0;
		ProjectCommon pCommon	=  ProjectCommon.shared(m_Context);
		long	NowDaySeconds 	=  pCommon.NowDateDev3Hour();
		long FirstDay = GetFirstStudyDay();
		// The calculation runs only for a positive first-study value; otherwise 0 is returned.
		if(FirstDay > 0)
		{
			// Counts the days from first study to today inclusive and caps them at 7, so the
			// result is also the divisor. Example: a first study time of 97200 is day 1 after
			// subtracting 10800, and with today on day 3 this gives 3 - 1 + 1 = 3.
			long DisDays = (NowDaySeconds / 86400L) - ((FirstDay-10800) / 86400L) + 1;
			if(DisDays > 7)
				DisDays =  7 ;
			// The upper bound moves one day plus 10800 seconds past the current value, and the
			// lower bound sits DisDays days before it. Example: 259200 with DisDays 3 gives the
			// range 97200 to 356400.
			NowDaySeconds = NowDaySeconds + 86400L + 10800;
			long Seconds_6Days_Ago		=  NowDaySeconds - DisDays*86400L;
			Cursor cursor = m_MyDataBase.query("Study_List", new String[] {"count(*)"},
					"sl_uAddTime>=? and sl_uAddTime<= ?",
					new String[]{(new StringBuilder(String.valueOf(Seconds_6Days_Ago))).toString(),(new StringBuilder(String.valueOf(NowDaySeconds))).toString()},null,null,null);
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
		long	NowDays 	=  pCommon.NowDateDev3Hour()/86400L;
		long	NowDaySeconds 	=  pCommon.NowDateDev3Hour();
		long FirstDay = GetFirstStudyDay();
		if(FirstDay > 0)
		{
			// There is no +1 here, so this counts the days since first study, capped at 6. The
			// inclusive range NowDays - DisDays to NowDays then spans at most 7 day numbers.
			// rl_uTimeID is compared to day numbers, not seconds.
			long DisDays = (NowDaySeconds / 86400L) - ((FirstDay-10800) / 86400L);
			if(DisDays >= 6)
				DisDays = 6;
			long Seconds_6Days_Ago		=  NowDays - DisDays;
			// avg over rl_uWordNum uses only the rows that exist, so a day with no log row does
			// not pull the average down.
			Cursor cursor = m_MyDataBase.query("ReviewWords_Log", new String[] {"avg(rl_uWordNum)"},
					"rl_uTimeID>=? and rl_uTimeID<= ?",
					new String[]{(new StringBuilder(String.valueOf(Seconds_6Days_Ago))).toString(),(new StringBuilder(String.valueOf(NowDays))).toString()},null,null,null);
			if(cursor.moveToFirst())
				res = cursor.getFloat(0);
			cursor.close();
		}
		return res;
	}
	
	public String GetWordsLibVer()		//词库版本
	{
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
			// A missing row gives 0; a stored value that is not integer text makes parseInt throw
			// NumberFormatException.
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
	
	/**
	 * Creating the row here gives the update in AddRememberNum a row to change. vc_tValue must be
	 * integer text or parseInt throws.
	 */
	public int GetRememberNum()		//记下单词次数，没有时创建为0
	{
		int	Num	= 0;
		Cursor  cursor = m_MyDataBase.query("Var_Config", new String[]{"vc_tValue"},
				"vc_tVarName = \"rememberNum\"",
				null, null, null, null, "1");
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
        Values.put("vc_uNeedSync", 1);
        // replace returns -1 on failure, and that is turned into MyDBException.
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
		// On a missing or zero value, today's day number is stored, but this call still returns 0.
		// The stored day is returned from the next call on.
		if(LastReviewDay == 0)
		{
			long tempLastReviewDay = ProjectCommon.shared(m_Context).NowDateDev3Hour()/86400L;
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
			MaxFinishReviewDays = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return MaxFinishReviewDays;
	}
	public boolean CheckIsFirstUse() throws MyException.MyDBException	//看是否有标记，没有时为第一次
	{
		long res = 0;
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
		// A missing row and a stored 0 both count as first use; any other number, including a
		// prompt day, does not.
		return  res==0;
	}
	
	public boolean CheckIsTodayReviewPrompt() throws MyException.MyDBException	//看是否提示今日已复习内容
	{
		long		LastPromptDay = 0;
		// Reads the same run_machine row that CheckIsFirstUse uses. UpdateTodayReviewPromptDay
		// writes today's day number there, which also makes CheckIsFirstUse return false from then
		// on.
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
		
		// Day number whose boundary falls 10800 seconds after each multiple of 86400. Example:
		// 97199 gives day 0 and 97200 gives day 1.
		long NowDay																							= (ProjectCommon.shared(m_Context).GetNowTimeSeconds()-10800)/86400L;
		return !(LastPromptDay == NowDay);
	}
	
	public void UpdateTodayReviewPromptDay() throws MyException.MyDBException	//更新最后一次提示今日已复习内容的日期
	{
		long NowDay																							= (ProjectCommon.shared(m_Context).GetNowTimeSeconds()-10800)/86400L;
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "run_machine");  
        Values.put("vc_tValue", NowDay);
        Values.put("vc_uNeedSync", 0);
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
		// True only once vc_tValue is 1, which UpdateStudyPanelPrompt writes.
		return res == 1;
	}
	
	public void UpdateStudyPanelPrompt() throws MyException.MyDBException	//更新已经提示过学习面板的状态
	{
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "is_learn_prompt");  
        Values.put("vc_tValue", 1);
        Values.put("vc_uNeedSync", 1);
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdateStudyPanelPrompt replace TBL_Var_Config is_learn_prompt Err!");
	}
	
	
	public void UpdateLastReviewDay(long Day) throws MyException.MyDBException //更新最近一次的复习日期
	{
		ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "LastReviewDay");  
        Values.put("vc_tValue", Day);
        Values.put("vc_uNeedSync", 0);
        // update changes only an existing LastReviewDay row and never inserts one;
        // GetLastReviewDay is what creates it.
        if(m_MyDataBase.update("Var_Config", Values, "vc_tVarName=\"LastReviewDay\"", null) == -1) throw new MyException.MyDBException("update TBL_Var_Config LastReviewDay Err");
	}
	
	
	public String getPersonalValue(String varName) throws MyException.MyDBException //人为设置的会在服务器更新的变量，取值
	{
		String		ret		= "";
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
        Values.put("vc_uNeedSync", 1);
        // Sets vc_uNeedSync to 1, while UpdatePersonalValue_isNeed sets 0; otherwise the two
        // methods do the same thing.
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdatePersonalValue_isNeed TBL_Var_Config Err!");
	}
	
	public void UpdatePersonalValue_isNeed(String varName,String defValue) throws MyException.MyDBException //人为设置的不会在服务器更新的变量，设置
	{
	    ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", varName);  
        Values.put("vc_tValue", defValue);
        Values.put("vc_uNeedSync", 0);
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("UpdatePersonalValue_isNeed TBL_Var_Config Err!");
	}
	
	public void AddRememberNum() throws MyException.MyDBException //记下单词次数
	{
    	ContentValues Values = new ContentValues(); 
    	Values.put("vc_tVarName", "rememberNum");  
    	// GetRememberNum runs first and inserts the row when it is missing, so the update below
    	// always has a row to change.
    	Values.put("vc_tValue", GetRememberNum() + 1);
        Values.put("vc_uNeedSync", 0);
        if(m_MyDataBase.update("Var_Config", Values, "vc_tVarName=\"rememberNum\"", null) == -1) throw new MyException.MyDBException("AddRememberNum TBL_Var_Config Err!");
	}
	
	public String GetAccount()		//注册账号
	{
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
		// The inputs go in the order device id, private code, then limit, and this must match
		// GetLimitCheckCode. Example: "A", "B" and 300 hash the text "AB300".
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
		if(check_code.equals(""))
		{
			// With no stored code, one is built from the default limit 300, the same default
			// GetTotalStudyLimit uses, and then saved. A database with no nStudyLimit row
			// therefore passes IsRightLimitCheckCode.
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
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("replace TBL_Var_Config vc_tVarName(autoAudio) vc_tValue("+Type+") Err!");
	}
	
	public void UpdateWordsLibVersion(String Ver) throws MyException.MyDBException
	{
		ContentValues Values = new ContentValues();  
		Values.put("vc_tVarName", "v_lexicon");  
        Values.put("vc_tValue", Ver);
        Values.put("vc_uNeedSync", 0);
        if(m_MyDataBase.replace("Var_Config", null, Values) == -1) throw new MyException.MyDBException("replace TBL_Var_Config vc_tVarName(v_lexicon) vc_tValue("+Ver+") Err!");
        
	}
	
	public ArrayList<String[]>	GetUpdateLog()
	{
		ArrayList<String[]> res = new ArrayList<String[]>();
		Cursor  cursor = m_MyDataBase.query("Version_Log", null, null, null, null,null, "vl_tLexicon desc");
		if (cursor.moveToFirst()){
                // Columns are read by position 1 to 3, skipping column 0, so the Version_Log
                // column order must not change.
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
        if(m_MyDataBase.replace("Version_Log", null, Values) == -1) throw new MyException.MyDBException("AddUpdateLog replace TBL_Version_Log vl_tLexicon("+ver+"),vl_tLog("+log+"),vl_tDate("+date+") Err!");
	}
	
	public String GetBooksMD5() throws MyException.MyMD5Exception
	{
		// Rows are ordered by key so the digest does not depend on storage order, and an empty
		// table hashes the empty string. Fields are joined with no separator: 1, "ab" and 2 become
		// "1ab2".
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
		// Ordered by both key columns so the same content always yields the same text before
		// hashing.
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
}

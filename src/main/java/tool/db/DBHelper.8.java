package tool.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.R;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * The initializer opens the database, so creation or upgrade runs while the helper is being
	 * constructed.
	 */
	public SQLiteDatabase m_MyDataBase = getWritableDatabase();
	private Context m_Context;

	// values: 变量名, 值, (isAllData 时) 是否需要同步
	public void ReplaceVarConfig(String[] values, boolean isAllData) throws MyException.MyDBException{
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("vc_tVarName", values[0]);
		contentvalues.put("vc_tValue", values[1]);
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
		contentvalues.put("dw_uWordID", values[0]);
		if (m_MyDataBase.replace("delete_words", null, contentvalues) == -1) {
			throw new MyException.MyDBException("replace delete_words Err! values dw_uWordID(" + values[0] + ")");
		}
	}

	public void ReplaceVarConfig(String varname, String value, int needsync) throws MyException.MyDBException{
		ContentValues values = new ContentValues();
		values.put("vc_tVarName", varname);
		values.put("vc_tValue", value);
		values.put("vc_uNeedSync", needsync);
		if (m_MyDataBase.replace("Var_Config", null, values) == -1) {
			throw new MyException.MyDBException("replace TBL_Var_Config Err! values vc_tVarName(" + varname
					+ ")vc_tValue(" + value + ")");
		}
	}

	public void modify_systeminfo() throws MyException.MyDBException{
		// getPersonalValue must not return null here, or equals throws. The values are written
		// back only when they differ from the device.
		String dbModel = getPersonalValue("system_name");
		String dbSystemVersion = getPersonalValue("system_version");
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
		// Returns the live device values, not the stored ones.
		return new String[]{Build.MODEL, Build.VERSION.RELEASE};
	}	
	
	public boolean checkBooksID(int bookID) throws MyException.MyDBException{
		Cursor cursor = null;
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
		cursor = m_MyDataBase.query("book_words", new String[]{"bw_uId"},
									"(f_b_uId=800 or f_b_uId=801) and f_wl_uId=" + wordID, null, null, null, null);

		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			// The first matching bw_uId is scaled by 7000; for example, 3500 gives 0.5. A word in
			// neither book keeps 1.0.
			ret = cursor.getInt(0)/7000.0f;
		}
		cursor.close();
		
		return ret;
	}	

	public void updateSpecialMnemonic(JSONArray resultArr)throws JSONException, MyException.MyDBException{
		ContentValues values;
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
		// {"",""} is returned when the word has no mnemonic. With several rows, only the first is
		// read.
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
		// This moves to the next day and then snaps to 03:00 local; for example, any time on the
		// 10th becomes the 11th at 03:00:00. If parsing fails, useDate keeps the unsnapped time
		// plus 24h.
		Date useDate = new Date(date.getTime() + 24*3600*1000); // 加1天
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(useDate)+ " 03:00:00"; // 凌晨三点 
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			useDate = sDateFormat1.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		
		// Converts to seconds counted from the TimeSeconds_2001 origin, the unit that Study_Log
		// times use.
		long seconds = (useDate.getTime()/1000) - ProjectCommon.shared(m_Context).TimeSeconds_2001;
		int num = GetNeedReviewWordsCount(seconds);
		return num;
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
					
					// Literal backslash-n pairs become real newlines. The first meaning follows
					// the fixed prefix and the word; each further joined row adds its meaning
					// after a comma.
					String wordinfo = "[\u987d\u56fa\u8bcd]" + temp_cursor.getString(0) + "\n" + temp_cursor.getString(1).replace("\\n", "\n");
					while(temp_cursor.moveToNext()){
						wordinfo += "," + temp_cursor.getString(1).replace("\\n", "\n");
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
			// Failures are only logged; the caller never sees them.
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
		Date yesDate;
		SimpleDateFormat sDateFormat;
		String strDate;
		
		curDate = new Date(System.currentTimeMillis());
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		strDate = sDateFormat.format(curDate);
		try {
			// Formatting to a date and parsing it back yields local midnight, so the kept range is
			// [midnight, now) in seconds.
			yesDate = sDateFormat.parse(strDate);// 当天的零点时间
			//把今天之前的记录删除
			if (m_MyDataBase.delete("remind_words", "rw_uRunTime<" + (yesDate.getTime()/1000), null) == -1) {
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
		
		long beginTime = ProjectCommon.shared(m_Context).GetDayBeginTime();
		Cursor cursor = this.m_MyDataBase.query("Study_Log as sl, Words_Library as wl", 
												new String[]{"wl.wl_uWordID, wl.wl_tWord, sl.sl_uFeedbackID1, sl.sl_uFeedbackID2, sl.sl_uFeedbackID3"},
												"wl.wl_uWordID=sl.sl_uWordID"
													+ " and " + 
												"sl.sl_uLastTestTime >= " + beginTime
													+ " and " + 
												"sl.sl_uLastTestTime < " + (beginTime + 86400L)
												, null, null, null, 
												"case sl.sl_uLastTestTime when 0 then 0 else 1 end, sl.sl_uNextStudyTime, wl.wl_tWord");

		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			boolean ishaveinfo = true;
			
			while(ishaveinfo){
				// The "" + prefix turns a null word into the text "null" rather than throwing.
				ret.add(new String[]{new String("" + cursor.getInt(0)),
									new String("" + cursor.getString(1)),
									new String("" + cursor.getInt(2)),
									new String("" + cursor.getInt(3)),
									new String("" + cursor.getInt(4))});
				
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
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			CurrYear2001Time = ProjectCommon.shared(m_Context).GetNowTimeSeconds();
			
			LastTestTime = cursor.getLong(0);
			NextStudyTime = cursor.getLong(1);
			int fetchtime = 0;
			// Diff is seconds until the next study: 432000 is 5 days and 1728000 is 20 days. An
			// overdue word gives a negative diff and lands in this branch.
			if(NextStudyTime - CurrYear2001Time < 432000l){ // 距下次学习不足5天
				// A word that has never been tested and is due within 5 days gets no image at all.
				if(LastTestTime == 0){
					cursor.close();
					return null;
				}
				// The result runs 0..10 over 0..5 days; for example, 2.5 days gives 10*2.5/5 = 5.
				// Anything at or below 0 is raised to 1, because seqImgs is read at fetchtime - 1.
				fetchtime = (int) (10 * ((NextStudyTime - CurrYear2001Time) / (60 * 60 * 24.0) / 5));
				if(fetchtime <= 0)
					fetchtime = 1;
			}
			else if(NextStudyTime - CurrYear2001Time < 1728000l) // 不足20天
				fetchtime = (int) (10 * (((NextStudyTime - CurrYear2001Time) / (60 * 60 * 24.0) - 5) / 15)) + 10;
			else
				fetchtime = (int) (10 * (((NextStudyTime - CurrYear2001Time) / (60 * 60 * 24.0) - 20) / 20)) + 20;
			
			// The cap keeps the seqImgs index at 29 or below, so seqImgs needs at least 30
			// entries.
			if(fetchtime > 30)
				fetchtime = 30;
			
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
		// The delete_words marker is written first, so a failed insert stops before any study data
		// is removed. The later deletes run one by one, and a throw part-way leaves earlier tables
		// already cleared.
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
		// {"0","0"} means no log row, {"1","0"} means logged but never tested, and {"1","1"} means
		// tested.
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
		m_MyDataBase.delete("review_list", null, null);
	}
	
	public void initReviewWords_tempData(ArrayList<ProjectCommon.StudyLogStruct> wordsInfo, int[] indexs, int type){
		if(wordsInfo.size() > 0){
			int wordCount = 0;
			StringBuffer sql = new StringBuffer("");
			for(int i = 0; i < wordsInfo.size(); i++){
				if(wordCount == 0){
					// indexs must have at least wordsInfo.size() entries, and each must be a valid
					// position in wordsInfo.
					sql.append(" select " + wordsInfo.get(indexs[i]).m_nWordID + ", " + type + ", 0");
				}else{
					sql.append(" union all select " + wordsInfo.get(indexs[i]).m_nWordID + ", " + type + ", 0");
				}
				wordCount++;
				// Flushes once 31 selects have been joined, so each insert carries at most 31
				// rows. union all keeps duplicate IDs.
				if(wordCount > 30){
					m_MyDataBase.execSQL(new String("insert into review_list (rlt_tWord,rlt_uType,rlt_uPos)" + sql.toString()));
					wordCount = 0;
					sql.setLength(0);
				}
			}
			if(wordCount > 0){
				m_MyDataBase.execSQL(new String("insert into review_list (rlt_tWord,rlt_uType,rlt_uPos)" + sql.toString()));
			}
		}
	}
	
	//返回的数组为：2行，两个list。
	public Object[] getReviewWords_tempData(){
		ArrayList<Map<String, Object>> learnedList = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> newlearnList = new ArrayList<Map<String, Object>>();
		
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
					// Type 0 goes to the learned list and every other type to the new list. The
					// map stores type and pos as strings.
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
	
	public void addTempData(int wordID){
		ContentValues values;
		values = new ContentValues();	
		values.put("rlt_tWord", wordID);
		values.put("rlt_uType", 1);
		values.put("rlt_uPos", 0);
		// This is a plain insert with type 1 and pos 0; unlike modifyTempData it does not check
		// for an existing row.
		m_MyDataBase.insert("review_list", null, values);
	}
	
	// type: 0已学，1没学；已有该单词时只更新位置
	public void modifyTempData(int wordID, int type, int pos){
		//判断有没有这个单词
		Cursor tempcursor = m_MyDataBase.query("review_list", new String[]{"rlt_uType"}, "rlt_tWord = " + wordID, null, null, null, null);
		// An existing row keeps its original type; only its position changes.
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
		m_MyDataBase.delete("review_list", whereClause, whereArgs);
	}
	
}

package tool.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.R;
import tool.english_study_tool.word.WordsListActivity;

public class DBHelper extends SQLiteOpenHelper {
private Context m_Context;
/**
 * Opens the database during construction, after the SQLiteOpenHelper constructor returns but
 * before the constructor body runs, so any onCreate or onUpgrade this triggers still sees fields
 * that the body sets as unset.
 */
public SQLiteDatabase m_MyDataBase = getWritableDatabase();

// 此函数只初始化新词相关的数据
public void GetNewWordDataByBookID(String testMsg, ProjectCommon.WordDataStruct[] WordList, int BookID, boolean IsCharOrder, WordsListActivity.GetWordDataResListener Listener) {
    Cursor cursor;
    int nItemCount = 0;

    if (IsCharOrder)
    {
        // Both branches pick the same not-yet-studied words of the book. They differ only in
        // order: alphabetical here, book order by bw_uId below.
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

    // WordList must have room for every row the query returns. Assert.assertTrue with false always
    // throws, so the cursor is closed first to avoid leaking it.
    if(WordList.length < cursor.getCount())
    {
        testMsg = "getNewWordDataByBookID：" + BookID +
                "====内存个数-数据库中的个数：" + WordList.length + "-" + cursor.getCount() +
                "====错误信息：" + testMsg;

        cursor.close();
        Assert.assertTrue(testMsg, false);
        return;
    }

    // Rows fill WordList from index 0. Slots past the last row keep whatever they already held.
    if (cursor.moveToFirst())
    {
        WordList[nItemCount] = new ProjectCommon.WordDataStruct(cursor.getInt(0), cursor.getString(1));
        WordList[nItemCount].m_WordState = 0;

        while (cursor.moveToNext())
        {
            nItemCount++;

            WordList[nItemCount] = new ProjectCommon.WordDataStruct(cursor.getInt(0), cursor.getString(1));
            WordList[nItemCount].m_WordState = 0;

            // Notifies the listener every 40 rows, at indices 40, 80 and so on. It never fires for
            // index 0 or after the last row, and it runs on the caller's thread.
            if(nItemCount % 40== 0) {
                Listener.Refresh();
            }
        }
    }

    cursor.close();
}

public ProjectCommon.WordDataStruct GetWordDataByWordID(int nWordID) {
    ProjectCommon.WordDataStruct WordData = null;
    Cursor cursor = m_MyDataBase.query("Words_Library",
            null,
            "wl_uWordID = ?",
            new String[] { (Integer.toString(nWordID)) },
            null, null, null,
            "1");

    if (cursor.moveToFirst())
    {
        // The projection is null, so column 1 depends on the table's column order. Returns null
        // when no row has this id.
        WordData = new ProjectCommon.WordDataStruct(nWordID, cursor.getString(1));
    }

    cursor.close();
    return WordData;
}

/**
 * tblPage 0 is every word, 1 is words not in Study_List, and 3 is words with a Study_Log row. Any
 * other value, including 2, fails the assertion.
 */
public int[] getWordsID(int tblPage) {
    int[] wordID = null;
    if (tblPage == 0) {
        // Get all Value
        Cursor cursor_total = m_MyDataBase.query("Words_Library",
                new String[] {
                    "wl_uWordID"
                },
                null, null, null, null,
                "wl_tWord asc");
            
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

/**
 * Returns the id at position pos of the same list that getWordsID builds, so each ORDER BY here
 * must stay identical to the matching branch there. The limit "pos,1" means offset pos, one row;
 * pos 5 gives the sixth row. Returns 0 when pos is past the end.
 */
public int getWordID_FromPos(int tblPage, int pos)
{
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
    // Falls back to the word itself when there is no show-name row or the stored name is empty.
    if (sWordName.equals("")) sWordName = GetWordName(nWordID);  // 如果没有显示名称，返回单词名称替代
    return sWordName;
}

public HashMap<Integer, String> LoadAllShowName() {
    HashMap<Integer, String> ShowNameMap = new HashMap<Integer, String>();
    Cursor cursor = m_MyDataBase
            .query("Words_Show_Name", null, null, null, null, null, null);
    
    if(cursor.moveToFirst()) {
        // Assumes the key is column 0 and the name is column 1. When an id repeats, the later row
        // overwrites the earlier one.
        ShowNameMap.put(cursor.getInt(0), cursor.getString(1));
        while (cursor.moveToNext()) {
            ShowNameMap.put(cursor.getInt(0), cursor.getString(1));
        }
    }
    
    cursor.close();
    
    return ShowNameMap;
}

public String GetPhonetics(int nWordID) {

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
            Phonetics = "美［" + USA_UKPhonetics;
        }
        
        // 获取英音音标
        USA_UKPhonetics = cursor.getString(1);
        if (USA_UKPhonetics != null && !USA_UKPhonetics.trim().equals("")) {
            // With both values present the result reads "美［us］ 英［uk］".
            Phonetics = Phonetics + "］ 英［" + USA_UKPhonetics + "］";
        }
    }
    cursor.close();
    return Phonetics;
}

public int[] GetReviewInfo(int nWordID) {  // 获取认识，模糊，忘记的个数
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

/**
 * Returns null when the word has no meanings. Otherwise each entry is {meaning, examples}. The
 * meaning is blanked when it has no example rows, or when any example sentence is empty.
 */
public String[][] GetExampleByWordID(int sWordID) {

    Cursor cursor = m_MyDataBase.query("Words_Library, Words_Meaning_Ch",
            new String[] {
                "wmc_uMeaingID",
                "wmc_tData"
            },
            "f_wl_uWordID = wl_uWordID and wl_uWordID = ?",
            new String[] { (Integer.toString(sWordID)) },
            null, null, null);

    boolean isExisted = cursor.moveToFirst();
    if (isExisted) {  
        int sExampleLen = cursor.getCount();
        MyLog.log("sExampleLen = "+sExampleLen, MyLog.E);
        String ssSentence[][] = new String[sExampleLen][];
        for (int i = 0; i < ssSentence.length;i++) ssSentence[i] = new String[2];

        int index = 0;
        while(isExisted){
            String wmc_uMeaingID = cursor.getString(0);
            MyLog.log("wmc_uMeaingID = "+wmc_uMeaingID, MyLog.E);

            // 对释义进行替换
            ssSentence[index][0] = ProjectCommon.rekey(cursor.getString(1), sWordID);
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
                    ssSentence[index][1] += ProjectCommon.rekey(cs.getString(0), sWordID) + "\n";
                    ssSentence[index][1] += "||" + ProjectCommon.rekey(cs.getString(1), sWordID).replace("<br/>", "\n") + "||\n\n";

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
            // Stops once every preallocated slot is filled, so index never passes the array
            // bounds.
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

    // The newline follows only the synonym line, so when both exist the antonym line comes right
    // after it.
    if(c.moveToFirst()) {
        returnStr += m_Context.getString(R.string.RvWord)+
        		ProjectCommon.rekey(c.getString(0), WordID);
    }
    c.close();
    
    return returnStr;
}

public String getPhraseByWordID(int WordID) {
    String returnStr = ""; 
        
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

    long reviewTime = ProjectCommon.shared(m_Context).GetReviewTimeSeconds();
    int MaxReviewCount = GetMaxReviewCount();    // 获取最大的复习数量
    int TodayReviewCount = getFinishTestNumFromDay();  // 获取当前已经复习的数量
    // Example: a maximum of 100 with 30 already reviewed today allows 70 more. When the result is
    // 0 or less, nothing is queried and the list is empty.
    int NowReviewCount = MaxReviewCount - TodayReviewCount;    // 还可以复习的个数
    if ( NowReviewCount > 0) {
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

/**
 * Accepts "review", "new" or "all". Any other type counts nothing and returns 0. Each query must
 * keep the same conditions and limit as GetReviewWords_FromOld and GetReviewWords_FromNewLearn, so
 * the count matches what those return.
 */
public int GetReviewWordsCount(String type) throws MyException.MyDBException {
    boolean reviewSel = false;
    boolean newLearnSel = false;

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

    Cursor cursor = m_MyDataBase.query("Study_List",
            new String[] {
                "min(sl_uAddTime)"
            },
            null, null, null, null, null);
    if (cursor.moveToFirst()) {
        // min over an empty table gives NULL, which reads back as 0. So 0 here means nothing has
        // been added to Study_List.
        FirstStudyTime = cursor.getLong(0);
    }
    cursor.close();

    if (FirstStudyTime != 0 && FirstStudyTime <= TimeSec) {
        // 存在学习过的单词
        int reviewcount = GetNeedReviewWordsCount(TimeSec);
        if (reviewcount == 0) {
            IsFinish = true; // 已经完成了所有复习

        } else {
            // 存在需要复习的，检查前一天复习的个数（去掉前一天新学的）是否已达到最大复习数量
            int countNum = GetOneDayReviewWordsCount(TimeSec - 86400L);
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
    int count = 0;

    long beginSeconds = ProjectCommon.shared(m_Context).GetDayBeginTime(); // 获取当天凌晨时间
    // The window covers [today 00:00, tomorrow 00:00) in seconds.
    long endSeconds = beginSeconds + 86400L;  // 获取明天凌晨时间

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
    int needReviewcount = GetTodayNeedReviewWordsCount();
    int maxReviewCount = GetMaxReviewCount();
    // Returns 0 while the day's due reviews fit within the maximum. Past that it returns the whole
    // due count, not the excess: 120 due with a maximum of 100 gives 120.
    if (needReviewcount <= maxReviewCount)
        needReviewcount = 0;

    return needReviewcount;
}

}

package tool.db;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import java.lang.reflect.Array;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException;
import tool.english_study_tool.EnglishStudyTool;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * getWritableDatabase runs in the field initializer after the SQLiteOpenHelper constructor, so
     * creating the helper opens the database at once and may create or upgrade it.
     */
    public SQLiteDatabase m_MyDataBase = getWritableDatabase();// 描述数据库的对象

    private Context m_Context;// 上下文对象

    /**
     * Returns Var_Config rows as name and value pairs, or as name, value and flag triples when
     * isRetAllData is true. The two-column form also marks the table as uploaded.
     */
    public String[][] GetNeedSynVarConfig(boolean isUploadAll, boolean isRetAllData)
            throws MyException.MyDBException {
        Cursor cursor;
        // With isUploadAll, rows are picked by name instead of by flag. isRetAllData takes every
        // name not excluded below, otherwise only the listed names are taken.
        if (isUploadAll) {
            StringBuilder strBuilder = new StringBuilder();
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
            // A vc_uNeedSync of 0 marks a row as waiting for upload. The Replace methods write 1
            // when they store a row without an explicit flag.
            cursor = m_MyDataBase.query("Var_Config", null, "vc_uNeedSync = 0",
                    null, null, null, null);
        }
        int iCount = cursor.getCount();
        cursor.moveToFirst();
        String[][] ret;
        if (isRetAllData) {
            int iArray[] = new int[2];
            iArray[0] = iCount;
            iArray[1] = 3;
            // Array.newInstance with {iCount, 3} builds a String[iCount][3], so 4 matching rows
            // give String[4][3]. With no rows the outer array is empty and the loop is skipped.
            ret = (String[][]) Array.newInstance(String.class, iArray);
            for (int i = 0; i < iCount; i++) {
                // Columns are read by position from a null projection, so this depends on
                // Var_Config keeping name, value and flag as its first three columns. The flag is
                // returned as text, so 1 becomes "1".
                ret[i] = new String[]{cursor.getString(0),cursor.getString(1),""+cursor.getInt(2)};
                cursor.moveToNext();
            }
        } else {
            int iArray[] = new int[2];
            iArray[0] = iCount;
            iArray[1] = 2;
            ret = (String[][]) Array.newInstance(String.class, iArray);
            for (int i = 0; i < iCount; i++) {
                ret[i] = new String[]{cursor.getString(0),cursor.getString(1)};
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (iCount > 0 && !isRetAllData) {
            ContentValues values = new ContentValues();
            values.put("vc_uNeedSync", 1);
            // With a null where clause this sets vc_uNeedSync to 1 on every Var_Config row, not
            // only the rows just read, so all settings count as uploaded afterwards. It runs only
            // when rows came back in the two-column form, and updating zero rows throws.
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
        // The deletes run one by one outside a transaction, so an exception partway leaves the
        // earlier tables already emptied. An empty table deletes zero rows and does not throw.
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

        // ClearOldData runs first, so if it throws, Var_Config is left untouched.
        ClearOldData();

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

        // This is a keep-list: every Var_Config row is deleted except the names above. A new
        // setting is wiped here unless its name is added to this list.
        if (m_MyDataBase.delete("Var_Config", strBuilder.toString(), null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData delete TBL_Var_Config Err!");
    }

    public void ClearUserData() throws MyException.MyDBException {

        ClearOldData();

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

        // This is a delete-list: only these names are removed and every other Var_Config row
        // survives, the reverse of ClearAllData.
        if (m_MyDataBase.delete("Var_Config", strBuilder.toString(), null) == -1)
            throw new MyException.MyDBException(
                    "ClearUserData delete TBL_Var_Config Err!");
    }

    /**
     * Returns true as soon as one table holds a row waiting for upload. Tables are probed in the
     * order below, and once one matches the rest are skipped. Each probe selects a constant with
     * limit 1, so at most one row is read per table.
     */
    public boolean CheckIsNeedSync() {
        Cursor cursor = m_MyDataBase.query("Familiarity_Log",
                new String[]{"1"}, "fl_uNeedSync = 0", null, null, null, null,
                "1");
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
            // Any row at all in delete_words counts as pending, since this probe has no flag
            // condition.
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
        // Each key is stored as soon as it is read. If one store throws, the keys already handled
        // stay saved and the rest are dropped. Key order follows JSONObject and is not fixed.
        Iterator<?> it = jsonObject.keys();
        while (it.hasNext()) {
            final String key = (String) it.next();
            final String value = jsonObject.getString(key);
            ReplaceVarConfig(key, value, 1);
            // The count is refreshed only for a nonzero nNewMsgCount, but the value is stored
            // either way.
            if (key.equals("nNewMsgCount")
                    && !value.equals("0")) {
                // UpdateMsgNum always runs on the UI thread. From another thread it is posted
                // through the Activity, so m_Context must then be an Activity or the cast throws
                // ClassCastException.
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

    /**
     * Writes one Familiarity_Log row from positional strings: time ID, three word counts, count
     * state, and with isAllData the sync flag at index 5. The array needs 5 entries, or 6 with
     * isAllData. Without isAllData the flag is forced to 1, so the row is not reported as waiting
     * for upload.
     */
    public void ReplaceFamiliarityLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("fl_uTimeID", saValues[0]);
        contentvalues.put("fl_uWordNum1", saValues[1]);
        contentvalues.put("fl_uWordNum2", saValues[2]);
        contentvalues.put("fl_uWordNum3", saValues[3]);
        contentvalues.put("fl_uCountState", saValues[4]);
        if (isAllData) {
            contentvalues.put("fl_uNeedSync", saValues[5]);
        } else {
            contentvalues.put("fl_uNeedSync", 1);
        }
        // replace is SQLite INSERT OR REPLACE: a row clashing on a unique key is removed and the
        // new row inserted. -1 means the insert failed.
        if (-1 == m_MyDataBase.replace("Familiarity_Log", null, contentvalues)) {
            throw new MyException.MyDBException(
                    "replace TBL_Familiarity_Log Err! values fl_uTimeID("
                            + saValues[0] + ")" + "fl_uWordNum1(" + saValues[1]
                            + ")" + "fl_uWordNum2(" + saValues[2] + ")"
                            + "fl_uWordNum3(" + saValues[3] + ")"
                            + "fl_uCountState(" + saValues[4] + ")");
        }
    }

    /**
     * Layout is time ID, word count and count state, then the flag at index 3 with isAllData, so 3
     * or 4 entries.
     */
    public void ReplaceForgetWordsLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Layout is time ID and word count, then the flag at index 2 with isAllData.
     */
    public void ReplaceIncreasingWordLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Layout is time ID and word count, then the flag at index 2 with isAllData.
     */
    public void ReplaceReviewWordLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Layout is word ID and add time, then the flag at index 2 with isAllData.
     */
    public void ReplaceStudyList(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Needs 9 entries, or 10 with isAllData, with the flag at index 9. The error message lists
     * only the first six values.
     */
    public void ReplaceStudyLog(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Layout is word ID and note text, then the flag at index 2 with isAllData.
     */
    public void ReplaceStudyNote(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Layout is word ID and mnemonic text, then the flag at index 2 with isAllData.
     */
    public void ReplaceWordsMnemonic(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Words_MyYuFa uses the wm_ column prefix, like Words_Mnemonic, and CheckIsNeedSync probes
     * wm_uNeedSync on it to match.
     */
    public void ReplaceWordsMyYuFa(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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

    /**
     * Layout is word ID and text, then the flag at index 2 with isAllData. Columns use the wy_
     * prefix.
     */
    public void ReplaceWordsYuFa(String saValues[], boolean isAllData)
            throws MyException.MyDBException {
        ContentValues contentvalues = new ContentValues();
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
}

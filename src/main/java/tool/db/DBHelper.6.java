package tool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tool.com.MyException;
import tool.com.ProjectCommon;

/**
 * Data layer over the local SQLite file. It computes MD5 fingerprints of the word tables and hands
 * out rows for upload, then marks or clears those rows. Every method reads columns by position, so
 * each table's column order is part of the contract.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Opened as a field initializer, which Java runs after the SQLiteOpenHelper constructor but
     * before the rest of this class's constructor. Any onCreate or onUpgrade this triggers
     * therefore runs while m_Context is still null.
     */
    public SQLiteDatabase m_MyDataBase = getWritableDatabase();

    private Context m_Context;

    // 查询单词例句表数据的MD5内容
    public String GetExampleLibraryMD5() throws MyException.MyMD5Exception
    {
        // A null column list returns every column in table order, so indexes 0 to 2 follow the
        // schema. Sorting by ID makes the same data always produce the same text and hash.
        Cursor cursor = m_MyDataBase.query(
                "Words_Example",					// 数据表名
                null,									// 返回的数据字段
                null,									// 返回数据的条件子句
                null,									// 返回数据的条件参数
                null,									// 分组语句
                null,									// having条件语句
                "we_uExampleID");				// 排序语句

        StringBuffer strBuffer = new StringBuffer("");
        // The first row is read before the loop and the rest inside it, so every row is read once.
        // An empty table skips both and hashes empty text.
        if( cursor.moveToFirst() )
        {
            // Fields are joined with no separator: ID 1 with text "23" and ID 12 with text "3"
            // both give "123". A null text column appends the four letters "null", and a null
            // integer reads as 0.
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

        // Any change to column order, sort or formatting changes this hash even when the data is
        // unchanged.
        return ProjectCommon.shared(m_Context).GetMD5(strBuffer.toString());
    }

    // 查询单词库表数据的MD5内容
    public String GetWordsLibraryMD5() throws MyException.MyMD5Exception
    {
        // Same scheme as the example table. Columns 1 to 3 are read as text and 4 to 6 as
        // integers, in schema order.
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
        // Only the first two columns take part in this hash, so later columns do not affect it.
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
        // Returns each row's first column as a one-element row, e.g. ID 42 becomes {"42"}.
        Cursor cursor = m_MyDataBase.query("delete_words",	null, null, null, null, null, null);

        // On an empty result moveToFirst returns false, the loop runs zero times, and an empty
        // array is returned.
        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = new String[rowCount][1];
        for(int i=0; i<rowCount; i++)
        {
            strRet[i] = new String[]{cursor.getInt(0)+""};

            cursor.moveToNext();
        }

        cursor.close();

        // With isRetAllData false the whole table is emptied after reading, so a second call
        // returns nothing. With true the rows stay.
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
        // Flag 0 means not yet sent. isUploadAll ignores the flag and also returns rows already
        // sent.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Familiarity_Log", null, "fl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Familiarity_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        // With isRetAllData all six columns are returned and the flags are left untouched.
        // Otherwise the last column is dropped and the rows are marked as sent.
        if( isRetAllData )
        {
            strRet = new String[rowCount][6];
            for(int i=0; i<rowCount; i++)
            {
                // Each integer is turned into its decimal text, e.g. 7 becomes "7".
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


        // Flags are set only after the array is filled and the cursor closed, so an exception
        // while reading leaves them at 0.
        if( rowCount>0 && !isRetAllData )
        {
            ContentValues cv = new ContentValues();
            cv.put("fl_uNeedSync", 1);

            // The update has no where clause, so every row in the table is set to 1, not only the
            // rows read above. With rowCount above 0 it matches zero rows only if the table was
            // emptied in between, and that case throws.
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
        // Flag 0 selects rows not yet sent. This table's flag column is also named fl_uNeedSync.
        if( !isUploadAll ) cursor = m_MyDataBase.query("ForgetWords_Log", null, "fl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("ForgetWords_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        // Four columns are returned with isRetAllData. Otherwise it returns the first three and
        // the rows get flagged.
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
        // Study_List and Study_Log both use sl_uNeedSync. The filter and the update below must
        // name the same column.
        if( !isUploadAll ) cursor = m_MyDataBase.query("Study_List", null, "sl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Study_List", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            // Three columns are returned with isRetAllData. Otherwise it returns two and every row
            // is flagged.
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
        if( !isUploadAll ) cursor = m_MyDataBase.query("Study_Log", null, "sl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("Study_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            // Ten integer columns are returned with isRetAllData, nine otherwise. Each is turned
            // into its decimal text.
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
                // A null note becomes an empty string, so column 1 of the result is never null.
                // The other columns are integers turned into text.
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


        // The flag is written only on the partial-data path. A call with isRetAllData true can be
        // repeated without side effects.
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
                // A null mnemonic text becomes an empty string, the same rule as for notes.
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
        // This table's flag column shares the name wm_uNeedSync with Words_Mnemonic. The update
        // below uses the same name.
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
                // A null grammar text becomes an empty string before it goes into the result.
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
        // Flag 0 selects grammar rows not yet sent. isUploadAll returns every row.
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
                // A null text becomes an empty string here too, so callers never see null in
                // column 1.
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
        // Flag 0 selects log rows not yet sent. After a partial read every row is set to 1.
        if( !isUploadAll ) cursor = m_MyDataBase.query("IncreasingWord_Log", null, "il_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("IncreasingWord_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            // Three integer columns are returned with isRetAllData, two otherwise.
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
        // Flag 0 selects review log rows not yet sent. The update below sets rl_uNeedSync on every
        // row.
        if( !isUploadAll ) cursor = m_MyDataBase.query("ReviewWords_Log", null, "rl_uNeedSync = 0", null, null, null, null);
        else cursor = m_MyDataBase.query("ReviewWords_Log", null, null, null, null, null, null);

        int rowCount = cursor.getCount();
        cursor.moveToFirst();

        String[][] strRet = null;
        if( isRetAllData )
        {
            // Three integer columns are returned with isRetAllData. Otherwise two are returned and
            // the rows are marked as sent.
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

}

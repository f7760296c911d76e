/*
 * Carries user data across an app upgrade that replaces the bundled database file. compareVersion
 * reads the version stored in the database and the app's versionName. When the stored version is
 * lower, upgradeDatabase dumps selected tables to a tab-separated temp file (CreateTempDBFile and
 * WriteToFile), deletes the database, copies a fresh one through ProjectCommon, and reloads the
 * dump with WriteToDBFromFile, which parses it and routes each row through ReplaceTableValues. If
 * the versions do not call for an upgrade but the temp file still exists, the reload runs again.
 * After either path, the helper cached on ProjectCommon is reopened so that it points at the
 * current file.
 */
package tool.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;

/**
 * 这个类用于处理新版本更新的时候，如何处理旧版本的数据库，如何把旧版本的数据，复制到新版本中。
 *
 */
public class CmpDiffVersion {
	private Context m_Context;
	
	/**
	 * Dump file under the app data path; it has a fixed name, so only one dump exists at a time.
	 */
	private String m_tempDBFilePath;
	
	public CmpDiffVersion( Context context ){
		m_Context = context;
		
		m_tempDBFilePath = ProjectCommon.shared(m_Context).getData_PATH() + "tempDBFile";
	}
	
	/**
	 * 判断版本，如果数据库版本低于应用版本则执行备份和恢复操作。
	 */
	public void compareVersion() {
		ProjectCommon pCommon = ProjectCommon.shared( m_Context );
		
		DBHelper dbHelper = new DBHelper( m_Context, pCommon.getData_PATH() + pCommon.m_DBName );
		String oldVersion = dbHelper.GetDBVersion();
		dbHelper.close();
		
        // If the package lookup fails, appVersion keeps the stored version, so the comparison
        // below is false and no upgrade runs.
        String appVersion = oldVersion ;
		try {  
	         PackageInfo pi=m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);  
	          appVersion = pi.versionName;  
	       } catch (PackageManager.NameNotFoundException e) {  
	       }  
		
		
		// Versions are compared as floats; for example, stored "1.2" against app "1.3" triggers an
		// upgrade.
		if( Float.parseFloat(oldVersion) < Float.parseFloat(appVersion) ) {
			upgradeDatabase();
			
			// The cached helper is closed and reopened on the replaced database file.
			if( pCommon.m_DBHelper != null ) {
				pCommon.m_DBHelper.close();
				pCommon.m_DBHelper = new DBHelper( m_Context, pCommon.getData_PATH() + pCommon.m_DBName );
			}
		}
		else {
			//查看文件是否存在
			File tempfile = new File( m_tempDBFilePath );
			// The file survives only when a reload did not reach its final delete step, so its
			// presence means the data still has to be written back.
			if( tempfile.exists() )  {
				//创建一下
				DBHelper new_dbHelper = new DBHelper( m_Context, pCommon.getData_PATH() + pCommon.m_DBName );
	        	
	        	WriteToDBFromFile( new_dbHelper );
	        	new_dbHelper.close();
	        	
	        	if( pCommon.m_DBHelper != null ) {
					pCommon.m_DBHelper.close();
					pCommon.m_DBHelper = new DBHelper( m_Context, pCommon.getData_PATH() + pCommon.m_DBName );
				}
			}
		}
	}
	
    /**
     * 读取已经存在的数据库，把允许备份的数据导入到临时文件中，然后用新的数据库文件覆盖旧的数据库文件。
     */
    private void upgradeDatabase() {
    	String dbPath = ProjectCommon.shared(m_Context).getData_PATH() + ProjectCommon.shared(m_Context).m_DBName;
        DBHelper dbHelper = new DBHelper( m_Context , dbPath );
        
        // If the dump fails, the old database is not deleted and the method returns, so user data
        // is never removed before it has been saved.
        if( !CreateTempDBFile(dbHelper) ) {
        	dbHelper.close();
        	return;
        }
        
        dbHelper.close();
        

        //删除原有的数据库
        File dbFile = new File( dbPath );
		if( dbFile.exists() ) {
			// The old file must be gone before CopyDataBase puts the fresh bundled database at the
			// same path.
			dbFile.delete();
		}
        
        //重新导入一份
        try {
			ProjectCommon.shared(m_Context).CopyDataBase();
		} catch (IOException e) {
			// An IOException from the copy is only logged; the reload below still runs against
			// whatever is at dbPath.
			MyLog.ExceptionLog(e);
		}
		
		//重新创建一个数据库
        DBHelper new_dbHelper = new DBHelper( m_Context, dbPath );
        
        // Reads back the temp file that CreateTempDBFile wrote above.
        WriteToDBFromFile( new_dbHelper );
        new_dbHelper.close();
    }
    
    /**
     * 将一个表中的所有值以字符串的形式输出到文件中。 格式： 表名称 + "\t" + 数量 + "\n" 每行的[0]表示主键，其后面表示其他值
     * @param tablevalues
     * @param output
     * @throws IOException
     */
    private void WriteToFile(String[][] tablevalues , String tablename , OutputStream output ) throws IOException {
    	int count = tablevalues.length;
    	
    	if( count > 0 ) {
    		String str = tablename + "\t" + count + "\n";
    		output.write( str.getBytes() );
    		
    		int i , k , len;
    		for( i = 0 ; i < count ; i++ ) {
    			String value = tablevalues[i][0].replace("\t", "\\t").replace("\n", "\\n");
    			
    			len = tablevalues[i].length;
    			
    			// A row with only a key field is written as that single escaped value.
    			if( len >= 2 ) {
	    			for( k = 1 ; k < len ; k++ ) {
	    				value += "\t" + tablevalues[i][k].replace("\t", "\\t").replace("\n", "\\n");
	    			}
    			}
    			
    			// getBytes uses the platform default charset; the reader's InputStreamReader also
    			// uses the default, so the two agree.
    			output.write( (value + "\n").getBytes() );
    		}
    	}
    }
    
    /**
     * 向临时文件写数据库能直接转换的数据，
     * @param dbHelper
     */
    private boolean CreateTempDBFile(DBHelper dbHelper) {
    	String[][] FamiliarityLog;
    	String[][] ForgetWordsLog;
    	String[][] IncreasingWordLog;
    	String[][] ReviewWordLog;
    	String[][] StudyList;
    	String[][] StudyLog;
    	String[][] StudyNote;
    	String[][] WordsMnemonic;
    	String[][] WordsMyYuFa;
    	String[][] WordsYuFa;
    	String[][] VarConfig;
    	String[][] DeleteWords;
		
    	try {
			// Any exception during reading or writing is caught below, so a failure in any table
			// makes the whole dump return false.
			FamiliarityLog = dbHelper.GetNeedSynFamiliarityLog(true,true);
	    	ForgetWordsLog = dbHelper.GetNeedSynForgetWordsLog(true,true);
	    	IncreasingWordLog = dbHelper.GetNeedSynIncreasingWordLog(true,true);
	    	ReviewWordLog = dbHelper.GetNeedSynReviewWordLog(true, true);
	    	StudyList = dbHelper.GetNeedSynStudyList(true, true);
	    	StudyLog = dbHelper.GetNeedSynStudyLog(true, true);
	    	StudyNote = dbHelper.GetNeedSynStudyNote(true, true);
	    	WordsMnemonic = dbHelper.GetNeedSynWordsMnemonic(true, true);
	    	WordsMyYuFa = dbHelper.GetNeedSynWordsMyYuFa(true, true);
	    	WordsYuFa = dbHelper.GetNeedSynWordsYuFa(true, true);
	    	VarConfig = dbHelper.GetNeedSynVarConfig(true, true);
	    	DeleteWords = dbHelper.GetDeleteWords(true);
	    	
	    	//创建文件
	    	File tempfile = new File( m_tempDBFilePath );
			// The old dump is removed first so that a new one never mixes with stale blocks.
			if( tempfile.exists() ) {
				tempfile.delete();
			}
	    	OutputStream outfile = new FileOutputStream( m_tempDBFilePath );
	    	
	    	// Each block starts with its own header line, so reading back does not depend on this
	    	// order.
	    	WriteToFile( FamiliarityLog , "Familiarity_Log" , outfile );
	    	WriteToFile( ForgetWordsLog , "ForgetWords_Log" , outfile );
	    	WriteToFile( IncreasingWordLog , "IncreasingWord_Log" , outfile );
	    	WriteToFile( ReviewWordLog , "ReviewWords_Log" , outfile );
	    	WriteToFile( StudyList , "Study_List" , outfile );
	    	WriteToFile( StudyLog , "Study_Log" , outfile );
	    	WriteToFile( StudyNote , "Study_Note" , outfile );
	    	WriteToFile( WordsMnemonic , "Words_Mnemonic" , outfile );
	    	WriteToFile( WordsMyYuFa , "Words_MyYuFa" , outfile );
	    	WriteToFile( WordsYuFa , "Words_YuFa" , outfile );
	    	WriteToFile( VarConfig , "Var_Config" , outfile );
	    	WriteToFile( DeleteWords , "delete_words" , outfile);
	    	
	    	outfile.flush();
	    	outfile.close();
	    	
	    	return true;
		} catch ( Exception e) {
			MyLog.ExceptionLog(e);
			return false;
		}
    }
    
    private void ReplaceTableValues( DBHelper dbHelper , String table , String[] values ) throws MyException.MyDBException
    {
        // These table names must match those written by CreateTempDBFile and recognised in
        // WriteToDBFromFile. An unknown or null table name is ignored.
        // The tabs and newlines that WriteToFile escaped inside values are restored here.
        for( int i = 0 ; i < values.length ; i++ ) {
        	// The values array is modified in place before it is handed to DBHelper.
        	values[i] = values[i].replace("\\t", "\t").replace("\\n", "\n");
        }
        if( table.equals( "Familiarity_Log" ))
        {
        	dbHelper.ReplaceFamiliarityLog( values , true );
        }
        else if( table.equals( "ForgetWords_Log" ))
        {
        	dbHelper.ReplaceForgetWordsLog( values , true );
        	
        }
        else if( table.equals( "IncreasingWord_Log" ))
        {
        	dbHelper.ReplaceIncreasingWordLog( values , true );
        }
        else if( table.equals( "ReviewWords_Log" ))
        {
        	dbHelper.ReplaceReviewWordLog( values , true );
        }
        else if( table.equals( "Study_List" ))
        {
        	dbHelper.ReplaceStudyList( values , true );
        }
        else if( table.equals( "Study_Log" ))
        {
        	dbHelper.ReplaceStudyLog( values , true );
        }
        else if( table.equals( "Study_Note" ))
        {
        	dbHelper.ReplaceStudyNote( values , true );
        }
        else if( table.equals( "Words_Mnemonic" ))
        {
        	dbHelper.ReplaceWordsMnemonic( values , true );
        }
        else if( table.equals( "Words_MyYuFa" ))
        {
        	dbHelper.ReplaceWordsMyYuFa( values , true );
        }
        else if( table.equals( "Words_YuFa" ))
        {
        	dbHelper.ReplaceWordsYuFa( values , true );
        }
        else if( table.equals( "Var_Config" ))
        {
        	dbHelper.ReplaceVarConfig( values , true );
        }
        else if( table.equals( "delete_words" ))
        {
        	// Unlike the other tables, delete_words rows are replaced without the boolean flag.
        	dbHelper.ReplaceDelWords( values );
        }
    }
    
    
    /**
     * Counts non-overlapping occurrences by cutting the string after each match; for example,
     * "a\tb\t" searched for "\t" gives 2.
     */
    private int searchCount(String bigString , String smallString) { 
        int times = 0; 
        while (true) { 
                int index = bigString.indexOf(smallString); 
                if (index == -1) { 
                        break; 
                } 
                times++; 
                bigString = bigString.substring(index + smallString.length());
        } 
        return times; 
	} 
    
    /**
     * 从文件中直接读取数据，然后写入到数据库中。
     * @param dbHelper
     */
    private void WriteToDBFromFile(DBHelper dbHelper) {
    	try {
	    	// ClearOldData and every row insert fall inside the transaction started here;
	    	// EndTransaction in finally closes it whether or not SetTransactionSuccessful was
	    	// reached.
	    	dbHelper.BeginTransaction();
	    	dbHelper.ClearOldData();
	    	
	    	File file = new File( m_tempDBFilePath );
	    	InputStream input = new FileInputStream( file );
	        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
	        String pendingLine = "";
	        String table = null;
	        String[] array;
	        // The file is read in chunks of up to one million chars, so a line can be split across
	        // two chunks.
	        char[] buf = new char[1024 * 1024];//每次读取1M的大小。
	        int readNum = reader.read( buf );
	        while( readNum != -1 ) {
	        	System.gc();
	        	
	        	String str = String.valueOf(buf, 0, readNum);
	        	
	        	// 保留末尾的空串，使以换行结束的块不会把最后一行当作未读完的行
	        	String[] lineArr = str.split("\n", -1);
	        	// For example, chunk "a\nb" splits into ["a","b"]: "a" is handled and "b" is held
	        	// over; chunk "a\n" gives ["a",""], leaving nothing pending.
	        	int lineNum = lineArr.length;
	        	
	        	for( int i = 0 ; i < lineNum - 1 ; i++ ) {
	        		String line;
	        		if( i == 0 ) {
	        			// The partial line held over from the previous chunk is joined to the
	        			// first piece of this chunk.
	        			line = pendingLine + lineArr[i];
	        			pendingLine = "";
	        		}
	        		else {
	        			line = lineArr[i];
	        		}
	        		
		        	// The slot count comes from counting tabs because split drops trailing empty
		        	// strings; for example, "5\tx\t" has 2 tabs and gets 3 slots, while split
		        	// returns 2, so the third slot is filled with "".
		        	int arrCount = searchCount(line,"\t");
		        	array = new String[arrCount+1];
		        	String[] temparr = line.split("\t");
		        	int num;
		        	for( num = 0 ; num < arrCount + 1 ; num++ ) {
		        		if( num < temparr.length ) {
		        			array[num] = temparr[num];
		        		}
		        		else {
		        			array[num] = "";
		        		}
		        	}
		        	
		        	// A line whose first field is a known table name is a header: it switches the
		        	// target table, and its count field is ignored. Every other line is a row for
		        	// the current table.
		        	if( array[0].equals("Familiarity_Log") ||
					array[0].equals("ForgetWords_Log") ||
					array[0].equals("IncreasingWord_Log") ||
					array[0].equals("ReviewWords_Log") ||
					array[0].equals("Study_List") ||
					array[0].equals("Study_Log") ||
					array[0].equals("Study_Note") ||
					array[0].equals("Words_Mnemonic") ||
					array[0].equals("Words_MyYuFa") ||
					array[0].equals("Words_YuFa") ||
					array[0].equals("Var_Config") ||
					array[0].equals("delete_words") ) {
		        		table = array[0];
		        	}
		        	else {
		        		ReplaceTableValues(dbHelper, table, array);
		        	}
	        	}
	        	
	        	// The last piece has no newline after it yet, so it waits for the next chunk or
	        	// for the final check after the loop.
	        	pendingLine = lineArr[lineNum - 1];
	        	
		        readNum = reader.read( buf );
	        }
	        
	        reader.close();
	        input.close();
	        
	        
	        
	        // Handles a final line with no newline. Since WriteToFile ends every line with "\n",
	        // pendingLine is normally empty here.
	        if( !pendingLine.equals("") ) {
	        	int arrCount = searchCount(pendingLine,"\t");
	        	array = new String[arrCount+1];
	        	String[] temparr = pendingLine.split("\t");
	        	int num;
	        	for( num = 0 ; num < arrCount + 1 ; num++ ) {
	        		if( num < temparr.length ) {
	        			array[num] = temparr[num];
	        		}
	        		else {
	        			array[num] = "";
	        		}
	        	}
	        	
	        	ReplaceTableValues(dbHelper, table, array);
	        }
	        
	        // Reached only when every line was applied without an exception.
	        dbHelper.SetTransactionSuccessful();
	        
	        //读取出来后删除这个文件。
	        if( file.exists() ) {
				// The file is deleted only after a complete reload; if anything failed, it stays,
				// and compareVersion retries the reload on a later run.
				file.delete();
			}
    	} 
    	catch ( MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
    	catch (FileNotFoundException e) {
			MyLog.ExceptionLog(e);
		} 
    	catch (IOException e) {
			MyLog.ExceptionLog(e);
		}
    	finally {
    		dbHelper.EndTransaction();
    	}
    }
}

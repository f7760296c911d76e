/*
 * Lets the user check a server for word-library patches and apply them in order, while showing the
 * installed and newest library versions and the update history. Tapping the update button fetches
 * the patch list on a worker thread and hands it back to the main thread. That thread records the
 * newest version and starts a chain. Each patch is downloaded on its own thread, whose finally
 * block posts a message to MyHandler. The handler unzips the file, replays its tab-separated
 * insert/update/delete lines in one transaction, refreshes the log, advances m_downIndex and
 * starts the next download. m_jsonArray, m_downIndex and m_filePatch carry the state between these
 * steps, and only one download runs at a time.
 */
package tool.english_study_tool.setup;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException.MyConnectException;
import tool.com.MyException.MyDBException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;

public class UpdateLibraryActivity extends BaseActivity {
	// 返回按钮
	private Button m_ExitBtn;
	private Button m_UpdateBtn;
	private ListView m_ListView;
	private TextView m_CurrentVerText;
	private TextView m_NewestVerText;
	/**
	 * Local path of the patch just downloaded. It is set to null before each download and again on
	 * any failure, and MyHandler reads it after the download thread finishes.
	 */
	private String m_filePatch;
	/**
	 * Patch list returned by the server, applied in array order. Its last entry's v_lexicon is
	 * taken as the newest version.
	 */
	private JSONArray m_jsonArray;
	/**
	 * Index into m_jsonArray of the patch now being downloaded or applied. It is reset to 0 when a
	 * chain starts and incremented only after a patch has been fully applied.
	 */
	private int m_downIndex;

	/**
	 * Receives the what == 0 message from DownloadPatch's worker thread. Because it is created in
	 * onCreate, it runs the install step on the main thread.
	 */
	MyHandler patchHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_panel);
		
		// Phones are locked to portrait, while tablets keep the default orientation.
		if(!ProjectCommon.shared(this).m_IsTabletPC)
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		patchHandler = new MyHandler(this);
		m_ExitBtn = (Button) findViewById(R.id.ExitBtn);
		m_ExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands result code 7 and an empty intent back to the caller before closing.
				UpdateLibraryActivity.this.setResult(7, intent);
				UpdateLibraryActivity.this.finish();
			}
		});
		m_CurrentVerText = (TextView) findViewById(R.id.CurrentVerText);
		m_NewestVerText = (TextView) findViewById(R.id.NewestVerText);
		m_UpdateBtn = (Button) findViewById(R.id.UpdateBtn);
		m_UpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateWords();
			}
		});
		m_ListView = (ListView) findViewById(R.id.log_List);
		InitUpdateLog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fills both version labels and the history list from the database. It is called at start and
	 * again after each applied patch, so the list gains the new entry.
	 */
	private void InitUpdateLog() {
		m_CurrentVerText.setText(ProjectCommon.shared(this).m_DBHelper
				.GetWordsLibVer());
		m_NewestVerText.setText(ProjectCommon.shared(this).m_DBHelper
				.GetNewestWordsLibVer());
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.updatelog_list, new String[] { "title", "info" },
				new int[] { R.id.log_title, R.id.log_info });
		m_ListView.setItemsCanFocus(true);
		m_ListView.setAdapter(adapter);
	}

	/**
	 * Each row from GetUpdateLog is read as [version, time, info]. The first two fields form the
	 * title and the third becomes the detail text, under the keys the adapter binds to log_title
	 * and log_info.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<String[]> LogList = ProjectCommon.shared(this).m_DBHelper
				.GetUpdateLog();
		int LogNum = LogList.size();
		for (int i = 0; i < LogNum; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "版本号:" + LogList.get(i)[0] + "        时间:"
					+ LogList.get(i)[1]);
			map.put("info", LogList.get(i)[2]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Called on a worker thread because it does network I/O. Only the account is URL-encoded, and
	 * the device type is sent twice, as client_type and as c_type.
	 */
	private JSONArray GetPatchList(String account,
			String ClienVer, String WordLibVersion)
			throws ClientProtocolException, IOException, JSONException, MyConnectException {

		String Url = ProjectCommon.shared(this).m_DBHelper.GetServerUrl() + "/api/update.php?" + "account="
				+ Uri.encode(account) + "&client_type=" + ProjectCommon.shared(this).m_DeviceType + "&c_type="+ ProjectCommon.shared(this).m_DeviceType +
				"&v_client=" + ClienVer + "&v_lexicon=" + WordLibVersion;
		MyLog.log("GetPatchList Url:"+Url, MyLog.I);
		HttpGet httpRequest = new HttpGet(Url);

		HttpClient httpclient = new DefaultHttpClient();
		// Only the connect timeout (10 s) is set here, not a read timeout.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10*1000);
		HttpResponse httpResponse = httpclient.execute(httpRequest);

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Any status other than 200 becomes MyConnectException, which UpdateWords' generic catch
		// reports with the connection-error toast.
		if (statusCode!=HttpStatus.SC_OK) {
			throw new MyConnectException("服务器链接失败!错误码为" + statusCode);
		}
		
		// 获取响应信息
		StringBuilder builder = new StringBuilder();
		InputStream inStream = null;
		inStream = httpResponse.getEntity().getContent();
		BufferedReader bReader = new BufferedReader(new InputStreamReader(
				inStream));
		// Lines are joined without their line breaks, which the JSON parse below tolerates.
		String temstrLine = bReader.readLine();
		while (temstrLine != null) {
			builder.append(temstrLine);
			temstrLine = bReader.readLine();
		}
		inStream.close();
		MyLog.log(">>>>>>" + builder.toString(), MyLog.I);
		JSONObject jsonObject = new JSONObject(builder.toString());
		// A result of 0 shows the server's msg as a toast and returns null, a result of 1 returns
		// patch_list, and any other value also returns null.
		int servert_result = jsonObject.getInt("result");
		if (servert_result == 0) // 服务器返回错误信息
		{
			EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), this);
		} else if (servert_result == 1) // 返回补丁列表
		{
			return jsonObject.getJSONArray("patch_list");
		}
		return null;
	}
	
	/**
	 * Runs on a thread started by DownAndSetupFile. The file is saved in the data folder under the
	 * URL's text after the last '/', so a URL ending in "a/b/lex_3.zip" is saved as lex_3.zip.
	 */
	private void DownloadPatch(String url)
	{
		InputStream input;
		m_filePatch = null;
		String filename = url.substring(url.lastIndexOf("/")+1);
		try {
			URL Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)Url.openConnection();
	        conn.connect();
	        
	        // A missing or zero Content-Length aborts the download, and the catch below then
	        // clears m_filePatch.
	        if(conn.getContentLength() <= 0 )
	        	throw new RuntimeException("补丁文件("+filename+")无法获知大小 ");

	        input = conn.getInputStream();
	        if(input == null) 
	        	throw new RuntimeException("无法下载补丁文件("+filename+")");
	        
	        m_filePatch = ProjectCommon.shared(this).getData_PATH() + filename;
	        File file = new File(m_filePatch);
	        // An old copy is deleted and a missing file is created. The FileOutputStream below
	        // creates or truncates the file either way.
	        if (file.exists()) 
	        {
	        	if(!file.delete())
	        		throw new RuntimeException("无法删除旧补丁文件("+filename+")");
	        }
	        else 
	        {
	        	if(!file.createNewFile())
	        		throw new RuntimeException("创建本地补丁文件("+filename+")失败");
	        }
			
			OutputStream output =  new FileOutputStream(m_filePatch);
			byte[] buffer = new byte[1024];
			int len=0;
			while((len=input.read(buffer))!=-1){
				output.write(buffer,0,len);
			}
			output.flush();
			output.close();
			input.close();
        } catch (Exception e) {
        	// Reset so that MyHandler sees no usable path for this patch.
        	m_filePatch = null;
        	MyLog.ExceptionLog(e);
        }finally{
    		// The finally block posts what = 0 on success and on failure alike, so the handler
    		// decides from m_filePatch. This message is the only thing that moves the chain
    		// forward.
    		Message msg=new Message(); 
        	msg.what=0;
        	patchHandler.sendMessage(msg);
        }
	}
	
	/**
	 * Extracts every zip entry directly under the data folder, appending the entry name to the
	 * folder path. It returns the path of the last entry written, which is the only file
	 * ParserFileForUpdate then applies.
	 */
	private String UnZipFile(String ZipPath) throws IOException
	{
		InputStream in;
		OutputStream out;
		String out_path = null;
		String FolderPath = ProjectCommon.shared(this).getData_PATH();//get unzip folder
		// Appending a dummy name and taking its parent gives the folder's canonical form whether
		// or not FolderPath ends in a separator. For example, "/d/data/" becomes "/d/data/x",
		// whose parent is "/d/data", and the separator is re-added as "/d/data/". The trailing
		// separator stops the prefix test from accepting a sibling such as "/d/data2".
		String baseDir = new File(FolderPath + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
		if (!baseDir.endsWith(File.separator))
			baseDir = baseDir + File.separator;
		File downloadedZip = new File(ZipPath);
		
		MyLog.log("UnZipFile ZipPath"+ZipPath, MyLog.I);
		try {
			ZipFile zipfile=new ZipFile(downloadedZip);
			Enumeration<?> filelist=zipfile.entries();
			
			while(filelist.hasMoreElements())//if has file
			{
				ZipEntry zEntry=(ZipEntry) filelist.nextElement();
				in=zipfile.getInputStream(zEntry);
				out_path = FolderPath + zEntry.getName();
				File file = new File(out_path);
				// Entries whose resolved path falls outside the data folder, such as "../a.sql",
				// stop the whole extraction with an IOException.
				if (!file.getCanonicalPath().startsWith(baseDir))
				{
					in.close();
					throw new IOException("补丁文件条目路径无效(" + zEntry.getName() + ")");
				}
				
				if (file.exists()) //remove existing file
				{
					file.delete();
				}
				file.createNewFile();
					
				out = new FileOutputStream(out_path);
				byte b[]=new byte[1024];
				int len=0;
				  
				// Copies in 1 KB blocks until read reports end of stream.
				while((len=in.read(b))>0)
				{
					out.write(b,0,len);
				}
				out.flush();
				out.close();
				in.close();
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		// Reached only when every entry was extracted, so a failed extraction leaves the zip on
		// disk.
		if(downloadedZip.exists())
			downloadedZip.delete();
		return out_path;
	}
	
	/**
	 * Writes one data row into the table named by the patch. Patch names map to database tables,
	 * for example words_library to Words_Library and example_library to Words_Example. A wrong
	 * field count or a failed insert throws MyDBException, which makes ParserFileForUpdate roll
	 * back the whole patch. A table name that matches no branch is skipped without error.
	 */
	private boolean ExecInsert(String[] array, String table) throws MyDBException
	{
		int len = array.length;
		ContentValues values = null;
		
		ProjectCommon pCommon = ProjectCommon.shared(this);
		if(table.equals("words_library"))
		{
			// A words_library row carries 7 fields: word id, word, phonetics, meaning and three
			// example ids.
			if(len!=7) {
				MyLog.log("words_library插入值失败("+len+array[0]+","+array[1]+","+array[2]+","+array[3]+")", MyLog.I);
				throw new MyDBException("补丁中插入表words_library的values数不等于表的col数(7)");
			}
			values= new ContentValues();
			values.put("wl_uWordID",array[0]);
			values.put("wl_tWord",array[1]);
			values.put("wl_tPhonetics",array[2]);
			values.put("wl_tMeaning",array[3]);
			values.put("wl_uExampleID1",array[4]);
			values.put("wl_uExampleID2",array[5]);
			values.put("wl_uExampleID3",array[6]);
			// SQLiteDatabase.insert returns -1 on error. The <= 0 test also treats a row id of 0
			// as a failure.
			if(pCommon.m_DBHelper.GetMyDataBase().insert("Words_Library",null,values)<=0)
				throw new MyDBException("words_library插入值失败("+array[0]+","+array[1]+","+array[2]+","+array[3]+","+array[4]+")");
		}
		else if(table.equals("example_library"))
		{
			if(len!=3) {
				throw new MyDBException("补丁中插入表example_library的value数不等于表的col数(3)");
			}
			values= new ContentValues();
			values.put("we_uExampleID",array[0]);
			values.put("we_tSentence",array[1]);
			values.put("we_tTranslation",array[2]);
			if(pCommon.m_DBHelper.GetMyDataBase().insert("Words_Example",null,values)<=0)
				throw new MyDBException("Words_Example插入值失败("+array[0]+","+array[1]+","+array[2]+")");
		}
		else if(table.equals("words_show_name"))
		{
			if(len!=2) {
				throw new MyDBException("补丁中插入表words_show_name的value数不等于表的col数(2)");
			}
			values= new ContentValues();
			values.put("f_wl_uId",array[0]);
			values.put("wsn_sName",array[1]);
			if(pCommon.m_DBHelper.GetMyDataBase().insert("Words_Show_Name",null,values)<=0)
				throw new MyDBException("Words_Show_Name插入值失败("+array[0]+","+array[1]+")");
		}
		else if(table.equals("book_class"))
		{
			if(len!=2) {
				throw new MyDBException("补丁中插入表book_class的values数不等于表的col数(2)");
			}
			values= new ContentValues();
			values.put("bc_uId",array[0]);
			values.put("bc_sName",array[1]);
			if(pCommon.m_DBHelper.GetMyDataBase().insert("book_class",null,values)<=0)
				throw new MyDBException("book_class插入值失败("+array[0]+","+array[1]+")");
		}
		else if(table.equals("books"))
		{
			if(len!=3) {
				throw new MyDBException("补丁中插入表books的values数不等于表的col数(3)");
			}
			values= new ContentValues();
			values.put("b_uId",array[0]);
			values.put("b_sName",array[1]);
			values.put("f_bc_uId",array[2]);
			if(pCommon.m_DBHelper.GetMyDataBase().insert("books",null,values)<=0)
				throw new MyDBException("books插入值失败("+array[0]+","+array[1]+","+array[2]+")");
		}
		else if(table.equals("book_words"))
		{
			if(len!=3) {
				throw new MyDBException("补丁中插入表book_words的values数不等于表的col数(2)");
			}
			values= new ContentValues();
			values.put("f_b_uId",array[0]);
			values.put("f_wl_uId",array[1]);
			values.put("bw_uId",array[2]);
			if(pCommon.m_DBHelper.GetMyDataBase().insert("book_words",null,values)<=0)
				throw new MyDBException("book_words插入值失败("+array[0]+","+array[1]+","+array[2]+")");
		}
		return false;
	}
	
	/**
	 * Deletes rows by key. Only a negative count throws, so deleting a key that matches no row is
	 * accepted.
	 */
	private boolean ExecDelete(String[] array, String table) throws MyDBException
	{
		int len = array.length;
		ProjectCommon pCommon = ProjectCommon.shared(this);
		
		if(table.equals("words_library"))
		{
			if(len!=1) {
				throw new MyDBException("words_library delete的条件value数和表的primary key数不一致");
			}
			// Removing a word also removes its rows from every per-word table below, so no row is
			// left pointing at the deleted id.
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Words_Library","wl_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("delete_words","dw_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("excellent_mnemonic","em_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("remind_words","rw_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Words_Show_Name","f_wl_uId = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Words_Show_Name delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Study_List","sl_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Study_List delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Study_Log","sl_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Study_Log delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Study_Note","sn_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Study_Note delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Words_Mnemonic","wm_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Words_Mnemonic delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Words_MyYuFa","wm_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Words_MyYuFa delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Words_YuFa","wy_uWordID = ?", new String[]{array[0]})<0)
				throw new MyDBException("words_library delete -> Words_YuFa delete 失败！传入主键值为"+array[0]);
		}
		else if(table.equals("example_library"))
		{
			if(len!=1) {
				throw new MyDBException("example_library delete的条件value数和表的primary key数不一致");
			}
			if(pCommon.m_DBHelper.GetMyDataBase().delete("Words_Example","we_uExampleID = ?", new String[]{array[0]})<0)
				throw new MyDBException("example_library delete 失败！传入主键值为"+array[0]);
		}
		else if(table.equals("book_class"))
		{
			if(len!=1) {
				throw new MyDBException("book_class delete的条件value数和表的primary key数不一致");
			}
			if(pCommon.m_DBHelper.GetMyDataBase().delete("book_class","bc_uId = ?", new String[]{array[0]})<0)
				throw new MyDBException("book_class delete 失败！传入主键值为"+array[0]);
			// The books of the class are deleted first, so the subquery that follows finds them
			// gone and clears their book_words rows too.
			if(pCommon.m_DBHelper.GetMyDataBase().delete("books","f_bc_uId = ?", new String[]{array[0]})<0)
				throw new MyDBException("book_class delete -> books delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("book_words","f_b_uId not in (select b_uId from books)",null)<0)
				throw new MyDBException("book_class delete -> book_words delete 失败！");
		}
		else if(table.equals("books"))
		{
			if(len!=1) {
				throw new MyDBException("books delete的条件value数和表的primary key数不一致");
			}
			if(pCommon.m_DBHelper.GetMyDataBase().delete("books","b_uId = ?", new String[]{array[0]})<0)
				throw new MyDBException("books delete 失败！传入主键值为"+array[0]);
			if(pCommon.m_DBHelper.GetMyDataBase().delete("book_words","f_b_uId = ?", new String[]{array[0]})<0)
				throw new MyDBException("books delete -> book_words delete 失败！传入主键值为"+array[0]);
		}
		else if(table.equals("book_words"))
		{
			if(len!=2) {
				throw new MyDBException("book_words delete的条件value数和表的primary key数不一致");
			}
			// book_words rows are matched by the pair (book id, word id).
			if(pCommon.m_DBHelper.GetMyDataBase().delete("book_words","f_b_uId = ? and f_wl_uId = ?", new String[]{array[0], array[1]})<0)
				throw new MyDBException("book_words delete 失败！传入主键值为"+array[0]+","+array[1]);
		}
		return true;
	}
	
	/**
	 * An update row is [field code, new value, key]. The code selects the column, so the
	 * words_library row "3\tnew meaning\t120" sets wl_tMeaning of word 120. Unlike deletes, an
	 * update that changes no row throws MyDBException, which rolls back the patch.
	 */
	private boolean ExecUpdate(String[] array, String table) throws MyDBException
	{
		int len = array.length;
		
		// book_words updates also read a fourth field, array[3], as the word id.
		if(len < 3) {
			throw new MyDBException("update的参数个数必须大于等于3");
		}
		
		ContentValues values = null;
		if(table.equals("words_library"))
		{
			values= new ContentValues();
			if(array[0].equals("1"))
				values.put("wl_tWord",array[1]);		
			else if(array[0].equals("2"))
				values.put("wl_tPhonetics",array[1]);
			else if(array[0].equals("3"))
				values.put("wl_tMeaning",array[1]);
			else if(array[0].equals("4"))
				values.put("wl_uExampleID1",array[1]);
			else if(array[0].equals("5"))
				values.put("wl_uExampleID2",array[1]);
			else if(array[0].equals("6"))
				values.put("wl_uExampleID3",array[1]);
			if(ProjectCommon.shared(this).m_DBHelper.GetMyDataBase().update("Words_Library",values,"wl_uWordID = ?",new String[]{array[2]})<=0)
				throw new MyDBException("words_library update 失败！传入主键值为"+array[2]);
		}
		else if(table.equals("example_library"))
		{
			values= new ContentValues();
			if(array[0].equals("1"))
				values.put("we_tSentence",array[1]);	
			else if(array[0].equals("2"))
				values.put("we_tTranslation",array[1]);
			if(ProjectCommon.shared(this).m_DBHelper.GetMyDataBase().update("Words_Example",values,"we_uExampleID = ?",new String[]{array[2]})<=0)
				throw new MyDBException("example_library update 失败！传入主键值为"+array[2]);
		}
		else if(table.equals("book_class"))
		{
			values= new ContentValues();
			if(array[0].equals("1"))
				values.put("bc_sName",array[1]);
			if(ProjectCommon.shared(this).m_DBHelper.GetMyDataBase().update("book_class",values,"bc_uId = ?",new String[]{array[2]})<=0)
				throw new MyDBException("book_class update 失败！传入主键值为"+array[2]);
		}
		else if(table.equals("books"))
		{
			values= new ContentValues();
			if(array[0].equals("1"))
				values.put("b_sName",array[1]);
			if(array[0].equals("2"))
				values.put("f_bc_uId",array[1]);
			if(ProjectCommon.shared(this).m_DBHelper.GetMyDataBase().update("books",values,"b_uId = ?",new String[]{array[2]})<=0)
				throw new MyDBException("books update 失败！传入主键值为"+array[2]);
		}
		else if(table.equals("book_words"))
		{
			values= new ContentValues();
			if(array[0].equals("2"))
				values.put("bw_uId",array[1]);
			if(ProjectCommon.shared(this).m_DBHelper.GetMyDataBase().update("book_words",values,"f_b_uId = ? and f_wl_uId = ?",new String[]{array[2], array[3]})<=0)
				throw new MyDBException("book_words update 失败！传入主键值为"+array[2]+","+array[3]);
		}
		return true;
	}
	
	/**
	 * Replays a patch file. A header line such as "insert\tbooks" sets the mode and table for the
	 * lines after it, and every following line is split on tabs and passed to ExecInsert,
	 * ExecDelete or ExecUpdate. Lines before the first header are ignored because cmd starts
	 * empty. The rows, the version bump and the log entry share one transaction, so a failing line
	 * leaves the library unchanged.
	 */
	private boolean ParserFileForUpdate(String ver, String sqlfile, String log, String date) throws IOException, MyDBException
	{
		InputStream in;
		String[] lineArr;
		String line;
		String[] array;
		String cmd, tem;
		String table;
		int len = 0;
		int lineNum;
		
		ProjectCommon pCommon = ProjectCommon.shared(this);
		// The transaction is opened before the try so that the finally block's EndTransaction
		// always pairs with it. Without SetTransactionSuccessful, that call rolls everything back.
		pCommon.m_DBHelper.BeginTransaction();
		try{
			in= new FileInputStream(sqlfile);
			BufferedReader bf = new BufferedReader(new InputStreamReader(in));
			// Reads in 1 MB character chunks. Line breaks rarely fall on chunk ends, which is why
			// a partial last line is carried over.
			char[] cbuf = new char[1024*1024];
			cmd = "";
			table = "";
			tem = "";
			
			len = bf.read(cbuf);
			while(len != -1)
			{
				System.gc();
				// The -1 limit keeps trailing empty pieces, so a chunk ending in "\n" yields a
				// final "" and the carried piece becomes empty.
				lineArr = String.valueOf(cbuf,0,len).split("\n", -1);
				lineNum = lineArr.length;
				
				// the last piece of each chunk may be an incomplete line; it is carried over
				for(int i=0;i<lineNum-1;i++)
				{
					// The first piece completes the line whose start was carried from the previous
					// chunk in tem.
					if(i==0)
						line = tem + lineArr[i];
					else
						line = lineArr[i];
					
					array = line.split("\t");
					// Header lines are recognized by their first field alone. The line only
					// changes cmd and table and runs no statement.
					if(array[0].equals("insert")||array[0].equals("update")||array[0].equals("delete"))
					{
						cmd = array[0];
						table = array[1];
						continue;
					}
					if(cmd.equals("insert"))
						ExecInsert(array,table);
					else if(cmd.equals("delete"))
						ExecDelete(array,table);
					else if(cmd.equals("update"))
						ExecUpdate(array,table);
				}		
				// A chunk with no newline (lineNum 1) is appended to the carried text. Otherwise
				// the carried text was already used at i == 0 and is replaced by the new tail. For
				// example, chunks "ab" and then "c\nd" give tem "ab", then the line "abc", then
				// tem "d".
				tem = (lineNum == 1 ? tem : "") + lineArr[lineNum-1];
					
				len = bf.read(cbuf);
			}
			bf.close();
			in.close();
			
			// A last line without a trailing newline is applied here. When the file ends in a
			// newline, tem is "" and nothing more runs.
			if(!tem.equals(""))
			{
				array = tem.split("\t");
				if(cmd.equals("insert"))
					ExecInsert(array,table);
				else if(cmd.equals("delete"))
					ExecDelete(array,table);
				else if(cmd.equals("update"))
					ExecUpdate(array,table);
			}
			
			// The version and log entry are written in the same transaction as the rows, so they
			// persist only if the whole patch does.
			pCommon.m_DBHelper.UpdateWordsLibVersion(ver);
			pCommon.m_DBHelper.AddUpdateLog(ver, log, date);
			pCommon.m_DBHelper.SetTransactionSuccessful();
		}catch(IOException e){
			throw e;
		}catch(MyDBException e){
			throw e;
		}finally{
			pCommon.m_DBHelper.EndTransaction();
		}
		// Reached only on success, so the SQL file is kept when parsing fails.
		File file = new File(sqlfile);
		if(file.exists())
			file.delete();
		return true;
	}
	
	/**
	 * Reads the client version, library version and account on the main thread, then fetches the
	 * patch list on a worker thread. The list returns to the main looper through a one-off
	 * Handler, because updateWords changes views.
	 */
	private void UpdateWords() {
		final String ClientVer = ProjectCommon.shared(this).getVersionName();
		final String WordLibVer = ProjectCommon.shared(this).m_DBHelper
				.GetWordsLibVer();
		final String account = ProjectCommon.shared(this).m_DBHelper.GetAccount();
		EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("正在获取版本信息！", this);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONArray jsonArray = GetPatchList(account, ClientVer, WordLibVer);
					Handler handler = new Handler(getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
							updateWords(jsonArray, WordLibVer);
						}
					};
					// The message carries nothing, because the handler uses the captured
					// jsonArray. A null list, from server result 0 or an unknown result, reaches
					// updateWords and ends in its generic catch with the failure toast.
					handler.sendMessage(handler.obtainMessage());
				} catch (ClientProtocolException e) {
					EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
					EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", UpdateLibraryActivity.this);
					MyLog.ExceptionLog(e);
				} catch (Exception e) {
					EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
					EnglishStudyTool.m_MyMsgDialog.ShowToast(
							getString(R.string.conect_err_msg), UpdateLibraryActivity.this);
					MyLog.ExceptionLog(e);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Starts the install chain only if the last entry's v_lexicon differs from the installed
	 * version. For example, installed "1.2" with a list of [1.3, 1.4] saves 1.4 as
	 * sNewLexiconVersion, updates the label and begins at index 0. An empty list, or a list whose
	 * last version equals the installed one, does nothing further.
	 */
	private void updateWords(JSONArray jsonArray, String WordLibVer) {
		try {
			int patchnum = jsonArray.length();
			if (patchnum != 0) {
				if (!WordLibVer
						.equals(((JSONObject) jsonArray.opt(patchnum - 1))
								.getString("v_lexicon"))) {
					final String newest_v_lexicon = ((JSONObject) jsonArray
							.opt(patchnum - 1)).getString("v_lexicon");

					ProjectCommon pCommon = ProjectCommon.shared(this);
					// The newest version is committed in its own transaction before any download,
					// so it persists even if a later patch fails.
					pCommon.m_DBHelper.BeginTransaction();
					try {
						pCommon.m_DBHelper.ReplaceVarConfig(
								"sNewLexiconVersion", newest_v_lexicon, 1);
						pCommon.m_DBHelper.SetTransactionSuccessful();
					} catch (MyDBException e) {
						throw e;
					} finally {
						pCommon.m_DBHelper.EndTransaction();
					}
					
					m_NewestVerText.setText(newest_v_lexicon);
					EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
					m_jsonArray = jsonArray;
					m_downIndex = 0;
					// Only schedules the first download and returns. The rest of the chain
					// continues through MyHandler.
					DownAndSetupFile();
				}
			}
		} catch (InterruptedException e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", this);
			MyLog.ExceptionLog(e);
		} catch (JSONException e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast(
					getString(R.string.conect_err_msg), this);
			MyLog.ExceptionLog(e);
		} catch (IOException e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast(
					getString(R.string.conect_err_msg), this);
			MyLog.ExceptionLog(e);
		} catch (MyDBException e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", this);
			MyLog.ExceptionLog(e);
		} catch (MyConnectException e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast(
					getString(R.string.conect_err_msg), this);
			MyLog.ExceptionLog(e);
		} catch (Exception e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", this);
			MyLog.ExceptionLog(e);
		}
	}
	
	
	/**
	 * One step of the chain. While patches remain, it shows a progress dialog and downloads the
	 * entry at m_downIndex on a new thread, and MyHandler later advances the index and calls back
	 * here. Entries are applied from index 0 in order, with no comparison against the installed
	 * version. Once past the end, it shows the success toast.
	 */
	private void DownAndSetupFile()throws InterruptedException, JSONException, Exception
	{
		try {
			if(m_downIndex < m_jsonArray.length())
			{	
				final String ver = ((JSONObject) m_jsonArray.opt(m_downIndex)).getString("v_lexicon");
				final String url = ((JSONObject) m_jsonArray.opt(m_downIndex)).getString("url");
				EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("正在下载补丁:"+ver, UpdateLibraryActivity.this);
				new Thread()
				{
					@Override
					public void run()
					{
						DownloadPatch(url);
					}
				}.start();
			}
			else
			{
				EnglishStudyTool.m_MyMsgDialog.ShowToast("更新词库成功", UpdateLibraryActivity.this);
			}
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}

	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * reachable.
	 */
	static class MyHandler extends Handler
	{
		WeakReference<UpdateLibraryActivity> mActivity;
		MyHandler(UpdateLibraryActivity activity)
		{
			mActivity=new WeakReference<UpdateLibraryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			UpdateLibraryActivity theActivity=mActivity.get();
			
			try{
				if(msg.what==0) 
				{
					// A non-empty path means DownloadPatch wrote the patch file.
					if(!theActivity.m_filePatch.equals(""))
					{
						// The entry at m_downIndex supplies the version, log text and date
						// recorded with this patch.
						final String ver = ((JSONObject) theActivity.m_jsonArray.opt(theActivity.m_downIndex)).getString("v_lexicon");
						final String log = ((JSONObject) theActivity.m_jsonArray.opt(theActivity.m_downIndex)).getString("log");
						final String date = ((JSONObject) theActivity.m_jsonArray.opt(theActivity.m_downIndex)).getString("date");
								
						EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
						EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("正在更新版本:"+ver, theActivity);
						
						// Unzipping and parsing both run on the main thread inside this handler,
						// and the progress dialog stays up until they finish.
						String filePath = theActivity.UnZipFile(theActivity.m_filePatch);
						theActivity.ParserFileForUpdate(ver, filePath, log, date);
						theActivity.InitUpdateLog();
						
						EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
						// Advancing the index before calling DownAndSetupFile starts the next
						// download. Any exception in this block stops the chain, leaving earlier
						// patches committed and m_downIndex on the failed entry.
						theActivity.m_downIndex++;
						theActivity.DownAndSetupFile();
					}
					else
					{
						EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", theActivity);
						EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
					}
				}
			}catch(InterruptedException e){
				EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", theActivity);
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			}catch(JSONException e){
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.ShowToast(theActivity.getString(R.string.conect_err_msg), theActivity);
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			}catch(IOException e){
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.ShowToast(theActivity.getString(R.string.conect_err_msg), theActivity);
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			}catch(MyDBException e){
				EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", theActivity);
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			}catch(Exception e){
				EnglishStudyTool.m_MyMsgDialog.ShowToast("词库更新失败，请稍后再试！", theActivity);
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			}
		}
	}	
}

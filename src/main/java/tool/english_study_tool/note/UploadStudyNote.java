/*
 * Sends a user's text for one word to the server as a multipart/form-data POST. There are two
 * variants, which differ only in the endpoint path, the form field that carries the text and the
 * thread on which their UI calls run. Each call first rejects empty text or a missing stored
 * account, then builds the whole body in memory from parts made by AppendParamValue, writes it and
 * parses the JSON reply. When the reply has result 1, its syn_var object is saved in one database
 * transaction and the server's msg is shown; any exception becomes a failure toast and a false
 * return. Credentials, server URL and device data all come from the shared ProjectCommon instance.
 */
package tool.english_study_tool.note;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;

public class UploadStudyNote {

	private Context 		m_MyContext;
	
	/**
	 * Created once in the constructor and used only to start a login when no account is stored.
	 */
	private UserLogin	m_LoginMgr;
	
	public UploadStudyNote(Context context) {
		m_MyContext = context;
		m_LoginMgr = new UserLogin(context);
	}
	
	/**
	 * Appends one form part: the delimiter line made of prefix and boundary, three header lines, a
	 * blank line, the raw value, then line_end. For example, param "word_id" with value "42"
	 * yields "--B\r\n", the header lines, "\r\n", then "42\r\n", where B is the boundary. The
	 * value is inserted without escaping.
	 */
	private void AppendParamValue(StringBuilder strBuilder, String char_set, String boundary, String prefix, String line_end, 
			String param, String value) {
		strBuilder.append(prefix);
		strBuilder.append(boundary);
		strBuilder.append(line_end);
		strBuilder.append("Content-Disposition: form-data; name=\"" + param + "\"" + line_end);
		strBuilder.append("Content-Type: text/plain; charset=" + char_set + line_end);
		strBuilder.append("Content-Transfer-Encoding: 8bit" + line_end);
		strBuilder.append(line_end);
		strBuilder.append(value);
		strBuilder.append(line_end);
	}
	
	//--------------------------------------------------------
	// UploadNote - 上传笔记
	// 参数说明：
	//  sNote - 笔记内容
	// 返回值：
	//  boolean - true表示服务器已响应，false表示失败
	//--------------------------------------------------------
	 public boolean UploadNote(int nWordID, String sNote) {
		 // Empty text returns false before any database or network access; sNote must not be null,
		 // since equals is called on it.
		 if (sNote.equals("")) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("不能为空！", m_MyContext);
    		return false;
    	 }
		 
		 ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		 String account = pCommon.m_DBHelper.GetAccount();
		 // Without a stored account the method returns false at once. Login is only posted, not
		 // awaited, so the user has to retry the upload after logging in.
		 if (account.equals("")) {
			// NoteActivity calls this on a worker thread: the login dialog is made on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					m_LoginMgr.LoginServer(0);
				}
			});
			EnglishStudyTool.m_MyMsgDialog.ShowToast(m_MyContext.getString(R.string.notify_login_msg), m_MyContext);
			return false;				
		 }
		 String passwd = pCommon.m_DBHelper.GetPassword();
		 
		 // The same 10000 ms limit applies to both connecting and reading.
		 final int time_out = 10000;
		 final String char_set = "utf-8";
		 String content_type = "multipart/form-data";
		 // A new UUID for each request is the multipart delimiter; the Content-Type header and
		 // every part must use this same string.
		 final String boundary = UUID.randomUUID().toString();
		 final String prefix = "--";
		 final String line_end = "\r\n";
		 try {
			 URL url = new URL(pCommon.m_DBHelper.GetServerUrl() + "/api/upload_mnemonic.php"); 
			 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			 conn.setReadTimeout(time_out);
			 conn.setConnectTimeout(time_out);
			 conn.setDoInput(true);
			 conn.setDoOutput(true);
			 conn.setUseCaches(false);
			 conn.setRequestMethod("POST");
			 conn.setRequestProperty("Charset", char_set);
			 conn.setRequestProperty("connection", "keep-alive");
			 conn.setRequestProperty("Content-Type", content_type + ";" + "boundary=" + boundary);
			 
			 DataOutputStream dataoutput;
			 try {
				 // Opening the output stream is where the connection is made. A failure here is
				 // rethrown as a RuntimeException, which the outer catch turns into the failure
				 // toast.
				 dataoutput = new DataOutputStream(conn.getOutputStream());
			 }
			 catch(Exception e) {
				throw new RuntimeException("链接服务器地址失败");
			 }
		
			 StringBuilder strBuilder = new StringBuilder();
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "account", account);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "password", passwd);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "word_id", ""+nWordID);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "mnemonic", sNote);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "c_type", pCommon.m_DeviceType);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "v_client", pCommon.getVersionName());
	
			 // The stored value is a string and empty counts as 0. Only when it is 0 are the
			 // device identifier and its GetMD5 check code added. A non-numeric value makes
			 // parseInt throw, which ends in the failure path.
			 String nShareAward = pCommon.m_DBHelper.getPersonalValue("nShareAward");
			 if (nShareAward.equals("")) nShareAward = "0";
			 if (Integer.parseInt(nShareAward) == 0) {
				 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "identifie", pCommon.m_DeviceId);
				 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "client_check_code", pCommon.GetMD5(pCommon.m_DeviceId+pCommon.m_PrivateCode));
			 }
			 // The closing delimiter, with "--" on both sides of the boundary, marks the end of
			 // the last part.
			 strBuilder.append(prefix + boundary + prefix + line_end);
		
			 // The body is written in one piece. Closing the stream completes the request before
			 // getResponseCode waits for the reply.
			 dataoutput.write(strBuilder.toString().getBytes());
			 dataoutput.flush();
			 dataoutput.close();

			 // Any status other than 200 throws and ends in the failure toast and false.
			 int code = conn.getResponseCode();
			 if (code == 200) {
				 InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");

				 StringBuffer strbuffer = new StringBuffer();
				 int ch;
				 while((ch = input.read()) != -1) {
					 strbuffer.append((char) ch);
					}
				 input.close();
					 
				 final JSONObject jsonObject = new JSONObject(strbuffer.toString());
				 // getInt throws if "result" is missing. A result other than 1 skips saving and
				 // the toast, but the method still returns true, so true means only that a
				 // parsable 200 reply arrived.
				 int res = jsonObject.getInt("result");				 
				 if (res == 1) {
					 // EndTransaction always runs through finally, while SetTransactionSuccessful
					 // is reached only if saveNetInfo returns normally. Any exception is rethrown
					 // to the outer catch.
					 pCommon.m_DBHelper.BeginTransaction();
					 try {
						 if (!jsonObject.isNull("syn_var"))
							 pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));

						 pCommon.m_DBHelper.SetTransactionSuccessful();
					 }
					 catch(Exception e) {
						 throw e;
					 }
					 finally {
						 pCommon.m_DBHelper.EndTransaction();
					 }

				    // The message is shown through a Handler on the main looper because this
				    // method runs off the UI thread. jsonObject is final so that the handler can
				    // read it, and a missing "msg" is ignored, which shows no toast.
				    Handler handle = new Handler(Looper.getMainLooper()) {
						 public void handleMessage(Message msg)
		                 {
							 try {
								 EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), m_MyContext);
        					 }catch (JSONException e) {}
		                 }
					    };
					    
					    Message msg = handle.obtainMessage();
					    handle.sendMessage(msg);

				 }
			 }
			 else {
				 throw new RuntimeException("服务器链接失败!错误码为" + code);
			 }
		 }
		 catch (Exception e) {
			// The failure toast is posted to the main thread the same way; the exception itself is
			// not logged here.
			Handler handle = new Handler(Looper.getMainLooper()) {
				 public void handleMessage(Message msg)
	                 {
					 EnglishStudyTool.m_MyMsgDialog.ShowToast("上传助记失败，请稍后再试！", m_MyContext);
	                 }
				    };
				    
			Message msg = handle.obtainMessage();
			handle.sendMessage(msg);
			return false;
		 }

	     return true;
	 }
	 
	//--------------------------------------------------------
	// UploadYuFa - 上传语法
	// 参数说明：
	//  sNote - 笔记内容
	// 返回值：
	//  boolean - true表示服务器已响应，false表示失败
	//--------------------------------------------------------
	 public boolean UploadYuFa(int nWordID, String sNote) {
		 // Unlike UploadNote, this variant starts login and shows toasts directly on the calling
		 // thread, so it needs a thread on which those UI calls are allowed.
		 if (sNote.equals("")) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("不能为空！", m_MyContext);
    		return false;
    	 }
		 
		 ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		 String account = pCommon.m_DBHelper.GetAccount();
		 if (account.equals("")) {
			m_LoginMgr.LoginServer(0);
			EnglishStudyTool.m_MyMsgDialog.ShowToast(m_MyContext.getString(R.string.notify_login_msg), m_MyContext);
			return false;				
		 }
		 String passwd = pCommon.m_DBHelper.GetPassword();
		 
		 final int time_out = 10000;
		 final String char_set = "utf-8";
		 String content_type = "multipart/form-data";
		 final String boundary = UUID.randomUUID().toString();
		 final String prefix = "--";
		 final String line_end = "\r\n";
		 try {
			 URL url = new URL(pCommon.m_DBHelper.GetServerUrl() + "/api/upload_yufa.php"); 
			 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			 conn.setReadTimeout(time_out);
			 conn.setConnectTimeout(time_out);
			 conn.setDoInput(true);
			 conn.setDoOutput(true);
			 conn.setUseCaches(false);
			 conn.setRequestMethod("POST");
			 conn.setRequestProperty("Charset", char_set);
			 conn.setRequestProperty("connection", "keep-alive");
			 conn.setRequestProperty("Content-Type", content_type + ";" + "boundary=" + boundary);
			 
			 DataOutputStream dataoutput;
			 try {
				 dataoutput = new DataOutputStream(conn.getOutputStream());
			 }
			 catch(Exception e) {
				throw new RuntimeException("链接服务器地址失败");
			 }
		
			 StringBuilder strBuilder = new StringBuilder();
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "account", account);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "password", passwd);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "word_id", ""+nWordID);
			 // This field name and the endpoint path are the only differences in what is sent.
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "yufa", sNote);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "c_type", pCommon.m_DeviceType);
			 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "v_client", pCommon.getVersionName());
	
			 String nShareAward = pCommon.m_DBHelper.getPersonalValue("nShareAward");
			 if (nShareAward.equals("")) nShareAward = "0";
			 if (Integer.parseInt(nShareAward) == 0) {
				 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "identifie", pCommon.m_DeviceId);
				 AppendParamValue(strBuilder, char_set, boundary, prefix, line_end, "client_check_code", pCommon.GetMD5(pCommon.m_DeviceId+pCommon.m_PrivateCode));
			 }
			 strBuilder.append(prefix + boundary + prefix + line_end);
		
			 dataoutput.write(strBuilder.toString().getBytes());
			 dataoutput.flush();
			 dataoutput.close();

			 int code = conn.getResponseCode();
			 if (code == 200) {
			        InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");

				 StringBuffer strbuffer = new StringBuffer();
				 int ch;
				 while((ch = input.read()) != -1) {
					 strbuffer.append((char) ch);
					}
				 input.close();
					 
				 JSONObject jsonObject = new JSONObject(strbuffer.toString());
				 int res = jsonObject.getInt("result");				 
				 if (res == 1) {
					 pCommon.m_DBHelper.BeginTransaction();
					 try {
						 if (!jsonObject.isNull("syn_var"))
							 pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));

						 pCommon.m_DBHelper.SetTransactionSuccessful();
					 }
					 catch(Exception e) {
						 throw e;
					 }
					 finally {
						 pCommon.m_DBHelper.EndTransaction();
					 }
  
					 // If "msg" is missing, getString throws and the outer catch returns false,
					 // even though syn_var was already committed.
					 EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), m_MyContext);
				 }
			 }
			 else {
				 throw new RuntimeException("服务器链接失败!错误码为" + code);
			 }
	      }
	      catch (Exception e) {
	    	 // The exception is logged through MyLog before the failure toast is shown.
	    	 MyLog.ExceptionLog(e);
	    	 EnglishStudyTool.m_MyMsgDialog.ShowToast("上传语法失败，请稍后再试！", m_MyContext);
	    	 return false;
	      }

	      return true;
	 }}

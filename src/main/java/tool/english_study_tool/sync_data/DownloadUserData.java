/*
 * Downloads a user's synced study data from the server and installs it into the local database,
 * then reports the outcome on the UI thread. DownloadData shows a progress dialog and starts a
 * worker thread that POSTs the account details as multipart form data (GetDownloadInfo) and reads
 * back a JSON reply. If the local word-library version is high enough, the sync file it names is
 * downloaded, unzipped and parsed line by line into table rows inside one database transaction.
 * When isCheckTime is set, the user must first confirm the backup time in an AlertDialog. Worker
 * threads never touch the UI directly: they post Bundles to the shared handler, keyed
 * "isCheckTime" for success and "dialog" for a toast message.
 */
package tool.english_study_tool.sync_data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyException.MyConnectException;
import tool.com.MyException.MyDBException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.setup.SetupPanel;

public class DownloadUserData {

	private Context m_MyContext = null;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this object; the object must be created on the UI thread for handleMessage
	 * to update dialogs safely.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message may carry either key; both branches are checked independently, so a Bundle
			// holding both would refresh and then toast.
			Bundle data = msg.getData();
			// Success path from DownAndSetupDate: review words are reloaded from the new data
			// before the tab count and setup panel are refreshed, since both read what
			// LoadReviewWords produced.
			if (data.containsKey("isCheckTime")) {
				ReviewActivity.LoadReviewWords(m_MyContext);
				EnglishStudyTool.UpdateReviewTabNum(m_MyContext, ReviewActivity.GetReviewWordCount());
				SetupPanel.UpdateSetupPanel(m_MyContext);
				if (data.getBoolean("isCheckTime")) {
					EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("数据同步  完成", null);
				} else {
					EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("学员登录  完成\n数据同步  完成", null);
				}
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialogAfterSecond(1);
			}
			// Failure or server message path: the progress dialog is closed immediately and the
			// text is shown as a toast.
			if (data.containsKey("dialog")) {
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
				String dialogStr = data.getString("dialog");
				EnglishStudyTool.m_MyMsgDialog.ShowToast(dialogStr, m_MyContext);
			}
		}

	};

	public DownloadUserData(Context context) {
		m_MyContext = context;
	}

	/**
	 * Appends one text part of a multipart body: a "--boundary" line, three header lines, a blank
	 * line, the value and a CRLF, for example "--id\r\nContent-Disposition: form-data;
	 * name=\"account\"\r\n...\r\n\r\nvalue\r\n".
	 */
	private void AppendParamValue(StringBuilder strbuiler, String char_set, String boundary, String prefix, String line_end, String param, String value) {
		strbuiler.append(prefix);
		strbuiler.append(boundary);
		strbuiler.append(line_end);
		strbuiler.append("Content-Disposition: form-data; name=\"" + param + "\"" + line_end);
		strbuiler.append("Content-Type: text/plain; charset=" + char_set + line_end);
		strbuiler.append("Content-Transfer-Encoding: 8bit" + line_end);
		strbuiler.append(line_end);
		strbuiler.append(value);
		strbuiler.append(line_end);
	}

	/**
	 * Sends the stored account, password, device id, device type and client version to the
	 * sync-down endpoint and parses the whole response body as one JSON object; throws
	 * MyConnectException when the connection or the HTTP status fails.
	 */
	private JSONObject GetDownloadInfo() throws IOException, MyConnectException, JSONException {
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		String account = pCommon.m_DBHelper.GetAccount();
		String passwd = pCommon.m_DBHelper.GetPassword();
		int time_out = 60000;
		String char_set = "utf-8";
		// A random UUID serves as the boundary so it is very unlikely to appear inside any field
		// value.
		String boundary = UUID.randomUUID().toString();
		String prefix = "--", line_end = "\r\n";
		String content_type = "multipart/form-data";
		HttpURLConnection conn = (HttpURLConnection) new URL(pCommon.m_DBHelper.GetServerUrl() + "/api/synchronize_all_down.php").openConnection();
		conn.setReadTimeout(time_out);
		conn.setConnectTimeout(time_out);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", char_set);// 设置编码
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Content-Type", content_type + ";boundary=" + boundary);
		DataOutputStream dataoutput = null;
		// Opening the output stream is where the connection is actually made, so any failure here
		// is reported as a server-address connection error.
		try {
			dataoutput = new DataOutputStream(conn.getOutputStream());
		} catch (Exception e) {
			throw new MyException.MyConnectException("链接服务器地址失败");
		}
		StringBuilder strbuiler = new StringBuilder();
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "account", account);
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "password", passwd);
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "identifie", pCommon.m_DeviceId);
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "c_type", pCommon.m_DeviceType);
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "v_client", pCommon.getVersionName());
		// The closing delimiter has "--" on both sides of the boundary, which ends the multipart
		// body.
		strbuiler.append(prefix + boundary + prefix + line_end);
		// The body is encoded with getBytes() using the platform default charset, even though each
		// part declares utf-8.
		dataoutput.write(strbuiler.toString().getBytes());
		dataoutput.flush();
		dataoutput.close();
		int code = conn.getResponseCode();
		// Any status other than 200 means the server was reached but the request failed.
		if (code != 200) {
			throw new MyException.MyConnectException("服务器连接成功，但任务请求失败！");
		}
		InputStream input = conn.getInputStream();
		// Lines are concatenated without their line breaks, which is harmless for JSON since
		// newlines are only whitespace there.
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
		StringBuilder strBuilder = new StringBuilder();
		String str = buffReader.readLine();
		while (str != null) {
			strBuilder.append(str);
			str = buffReader.readLine();
		}
		input.close();
		MyLog.log("GetDownloadInfo strBuilder.toString() " + strBuilder.toString(), MyLog.I);
		return new JSONObject(strBuilder.toString());
	}

	/**
	 * Writes one parsed row into the table named by the latest header line; a table name matching
	 * none of the branches is silently ignored.
	 */
	private void ReplaceTableValues(String table, String[] values) throws MyDBException {
		// UploadUserData escapes tabs and newlines inside values: they are restored here.
		for (int i = 0; i < values.length; i++)
			values[i] = values[i].replace("\\t", "\t").replace("\\n", "\n");
		if (table.equals("Familiarity_Log"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceFamiliarityLog(values, false);
		else if (table.equals("ForgetWords_Log"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceForgetWordsLog(values, false);
		else if (table.equals("IncreasingWord_Log"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceIncreasingWordLog(values, false);
		else if (table.equals("ReviewWords_Log"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceReviewWordLog(values, false);
		else if (table.equals("Study_List"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceStudyList(values, false);
		else if (table.equals("Study_Log"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceStudyLog(values, false);
		else if (table.equals("Study_Note"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceStudyNote(values, false);
		else if (table.equals("Words_Mnemonic"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceWordsMnemonic(values, false);
		else if (table.equals("Words_MyYuFa"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceWordsMyYuFa(values, false);
		else if (table.equals("Words_YuFa"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceWordsYuFa(values, false);
		else if (table.equals("Var_Config"))
			ProjectCommon.shared(m_MyContext).m_DBHelper.ReplaceVarConfig(values, false);
	}

	/**
	 * Counts non-overlapping occurrences recursively by cutting the string after each match; for
	 * example searchCount("a\tb\t", "\t") finds a tab at 1, recurses on "b\t", then on "",
	 * returning 2.
	 */
	public int searchCount(String bigString, String smallString) {
		int temp = bigString.indexOf(smallString);

		if (temp == -1) {
			return 0;
		}
		return searchCount(bigString.substring(temp + smallString.length()), smallString) + 1;
	}

	/**
	 * Parses the unzipped sync file: a line whose first field is one of the known table names
	 * switches the current table, and every other line is a tab-separated row handed to
	 * ReplaceTableValues for that table.
	 */
	private void Update(String filepath) throws MyDBException, IOException {
		File file = new File(filepath);
		try {
			InputStream input = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String temStr = "", line;
			String table = null;
			// The file is read in chunks of up to one million chars rather than line by line, so a
			// line can be split across two chunks.
			char[] buf = new char[1024 * 1024];
			int readNum = reader.read(buf);
			while (readNum != -1) {
				System.gc();
				// keep trailing empty pieces so a chunk ending in "\n" does not merge its last line with the next chunk
				String[] lineArr = String.valueOf(buf, 0, readNum).split("\n", -1);
				int lineNum = lineArr.length;
				// The last piece of each chunk is not processed here because it may be an
				// incomplete line; it is carried over instead.
				for (int i = 0; i < lineNum - 1; i++) {
					// The carried-over fragment from the previous chunk is joined to the first
					// piece, e.g. "Study_L" plus "og\t..." rebuilds the whole line.
					if (i == 0) {
						line = temStr + lineArr[i];
						temStr = "";
					} else
						line = lineArr[i];
					// split drops trailing empty fields, so the array is sized from the tab count
					// instead; "a\tb\t" gives 2 tabs and a 3-slot array of "a", "b" and "".
					int arrCount = searchCount(line, "\t");
					String[] array = new String[arrCount + 1];
					String[] temparr = line.split("\t");
					for (int num = 0; num < arrCount + 1; num++) {
						if (num < temparr.length)
							array[num] = temparr[num];
						else
							array[num] = "";
					}
					if (array[0].equals("Familiarity_Log") || array[0].equals("ForgetWords_Log") || array[0].equals("IncreasingWord_Log")
							|| array[0].equals("ReviewWords_Log") || array[0].equals("Study_List") || array[0].equals("Study_Log")
							|| array[0].equals("Study_Note") || array[0].equals("Words_Mnemonic") || array[0].equals("Words_MyYuFa")
							|| array[0].equals("Words_YuFa") || array[0].equals("Var_Config"))
						table = array[0];
					else
						ReplaceTableValues(table, array);
				}
				// With split(..., -1), a chunk ending in "\n" leaves an empty last piece, so
				// nothing is wrongly carried; otherwise the partial last line waits for the next
				// chunk.
				temStr = lineArr[lineNum - 1];
				readNum = reader.read(buf);
			}
			reader.close();
			input.close();
			// After the final chunk, a non-empty leftover is the file's last line without a
			// trailing newline; it is treated as a data row, never as a table header.
			if (!temStr.equals("")) {
				int arrCount = searchCount(temStr, "\t");
				String[] array = new String[arrCount + 1];
				String[] temparr = temStr.split("\t");
				for (int num = 0; num < arrCount + 1; num++) {
					if (num < temparr.length)
						array[num] = temparr[num];
					else
						array[num] = "";
				}
				ReplaceTableValues(table, array);
			}
		} catch (MyDBException e) {
			throw e;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		// The file is deleted only after every row was written; any exception is rethrown first
		// and leaves it in place.
		if (file.exists())
			file.delete();
	}

	/**
	 * Downloads the sync zip into the app data folder under the last path segment of the URL and
	 * returns that local path.
	 */
	private String DownloadFile(String url) throws IOException {
		String filename = url.substring(url.lastIndexOf("/") + 1);
		URL Url = null;
		try {
			Url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.connect();
			// A missing or zero Content-Length is rejected with a RuntimeException, which callers
			// catch as a general error and report as a connection failure.
			if (conn.getContentLength() <= 0)
				throw new RuntimeException("补丁文件(" + filename + ")无法获知大小 ");
			InputStream input = conn.getInputStream();
			if (input == null)
				throw new RuntimeException("无法下载补丁文件(" + filename + ")");
			String zipPath = ProjectCommon.shared(m_MyContext).getData_PATH() + filename;
			File file = new File(zipPath);
			// An old file of the same name is deleted; otherwise an empty one is created, and in
			// both cases FileOutputStream then writes the file from scratch.
			if (file.exists()) {
				if (!file.delete())
					throw new RuntimeException("无法删除旧补丁文件(" + filename + ")");
			} else {
				if (!file.createNewFile())
					throw new RuntimeException("创建本地补丁文件(" + filename + ")失败");
			}
			OutputStream output = new FileOutputStream(zipPath);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			output.close();
			input.close();
			return zipPath;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Extracts every zip entry into the data folder, deletes the downloaded zip, and returns the
	 * path of the last entry written, which is the file Update parses.
	 */
	private String UnZipFile(String ZipPath) throws IOException {
		String FolderPath = ProjectCommon.shared(m_MyContext).getData_PATH();
		String baseDir = new File(FolderPath).getCanonicalPath() + File.separator;
		String filepath = null;
		File downloadedZip = new File(ZipPath);
		MyLog.log("UnZipFile ZipPath" + ZipPath, MyLog.I);
		try {
			ZipFile zipfile = new ZipFile(downloadedZip);
			Enumeration<?> filelist = zipfile.entries();
			while (filelist.hasMoreElements()) {
				ZipEntry zEntry = (ZipEntry) filelist.nextElement();
				InputStream input = zipfile.getInputStream(zEntry);
				filepath = FolderPath + zEntry.getName();
				File file = new File(filepath);
				// Each entry's canonical path must lie under the canonical data folder; an entry
				// name such as "../x" resolves outside it and aborts extraction with an
				// IOException.
				if (!file.getCanonicalPath().startsWith(baseDir)) {
					input.close();
					throw new IOException("同步文件条目路径无效(" + zEntry.getName() + ")");
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				OutputStream output = new FileOutputStream(filepath);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = input.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
				output.flush();
				output.close();
				input.close();
			}
		} catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		// The zip is removed only after all entries were extracted, since any exception leaves the
		// method before this point.
		if (downloadedZip.exists()) {
			downloadedZip.delete();
		}
		return filepath;
	}

	/**
	 * Entry point called on the UI thread: it opens the progress dialog first, then runs the
	 * network and database work on a new thread so the UI is not blocked.
	 */
	public void DownloadData(final boolean isCheckTime) {
		if (isCheckTime)
			EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("数据同步  请耐心等候", m_MyContext);
		else
			EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("学员登录  完成\n数据同步  请耐心等候", m_MyContext);
		new Thread(new Runnable() {
			public void run() {
				DownData(isCheckTime);
			}
		}).start();
	}

	/**
	 * Runs on the worker thread: result 1 means data is available, and any other result stores the
	 * returned syn_var settings and shows the server's msg.
	 */
	private void DownData(boolean isCheckTime) {
		String dialogString = null;
		try {
			JSONObject jsonObject = GetDownloadInfo();
			if (jsonObject != null) {
				int result = jsonObject.getInt("result");
				ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
				if (result == 1) {
					String ver_limit = jsonObject.getJSONObject("syn_var").getString("sLastSynVersion");
					String WordLibVer = pCommon.m_DBHelper.GetWordsLibVer();
					// Versions are compared as floats, e.g. local "2.1" against required "2.0"
					// passes, while "1.9" stops the sync and reports both versions.
					if (Float.parseFloat(WordLibVer) >= Float.parseFloat(ver_limit)) {
						if (isCheckTime)
							updateToSomeday(jsonObject);
						else
							DownAndSetupDate(jsonObject, false);
					} else {
						dialogString = "本地词库版本(" + WordLibVer + ")和服务器词库版本(" + ver_limit + ")不一致";
					}
				} else {
					// Even when no data is downloaded, saveNetInfo runs inside a transaction;
					// SetTransactionSuccessful is reached only if it succeeds, and EndTransaction
					// runs in either case.
					pCommon.m_DBHelper.BeginTransaction();
					try {
						if (!jsonObject.isNull("syn_var"))
							pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
						pCommon.m_DBHelper.SetTransactionSuccessful();
					} catch (MyDBException e) {
						throw e;
					} finally {
						pCommon.m_DBHelper.EndTransaction();
					}
					dialogString = jsonObject.getString("msg");
				}
			}
			if (dialogString != null) {
				Message msg = handler.obtainMessage();
				Bundle data = msg.getData();
				data.putString("dialog", dialogString);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		} catch (MyDBException e) {
			// Database failures get their own message; every other exception, including JSON, I/O
			// and RuntimeException from DownloadFile, becomes the generic connection error.
			dialogString = "同步用户信息失败，请稍后再试！";
			MyLog.ExceptionLog(e);
		} catch (Exception e) {
			dialogString = m_MyContext.getString(R.string.conect_err_msg);
			MyLog.ExceptionLog(e);
		}
		if (dialogString != null) {
			Message msg = handler.obtainMessage();
			Bundle data = msg.getData();
			data.putString("dialog", dialogString);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Asks the user to confirm restoring the backup before anything is overwritten; it is called
	 * from the worker thread, so the dialog is built via runOnUiThread, which requires m_MyContext
	 * to be an Activity.
	 */
	private void updateToSomeday(JSONObject jsonObject) {
		final JSONObject tempJsonObject = jsonObject;
		final String fmsg;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String msg;
		try {
			// nLastSynTime is in seconds and Date expects milliseconds, hence the multiplication
			// by 1000.
			String timeStr = sDateFormat.format(new Date(jsonObject.getJSONObject("syn_var").getLong("nLastSynTime") * 1000));
			msg = "你确定要同步至 " + timeStr + " 的备份状态吗？";
		} catch (JSONException e) {
			Message hmsg = handler.obtainMessage();
			Bundle data = hmsg.getData();
			data.putString("dialog", m_MyContext.getString(R.string.conect_err_msg));
			hmsg.setData(data);
			handler.sendMessage(hmsg);
			return;
		}
		fmsg = msg;
		((Activity) m_MyContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The confirming action is wired to the negative button and cancelling to the
				// positive button; cancelling posts no message.
				new AlertDialog.Builder(m_MyContext).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage(fmsg)
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The sync does network and file I/O, so it runs on a fresh thread
								// rather than inside the click callback on the UI thread.
								new Thread(new Runnable() {
									public void run() {
										String dialogString = null;
										try {
											DownAndSetupDate(tempJsonObject, true);
										} catch (MyDBException e) {
											dialogString = "同步用户信息失败，请稍后再试！";
											MyLog.ExceptionLog(e);
										} catch (Exception e) {
											dialogString = m_MyContext.getString(R.string.conect_err_msg);
											MyLog.ExceptionLog(e);
										}
										if (dialogString != null) {
											Message msg = handler.obtainMessage();
											Bundle data = msg.getData();
											data.putString("dialog", dialogString);
											msg.setData(data);
											handler.sendMessage(msg);
										}
									}
								}).start();
							}
						}).setPositiveButton("取消", null).create().show();
			}
		});
	}

	/**
	 * Downloads and unzips the sync file, then clears the old data, imports the rows and saves
	 * syn_var in one transaction, so the old data is cleared in the same transaction that loads
	 * the new rows.
	 */
	private void DownAndSetupDate(JSONObject jsonObject, boolean isCheckTime) throws IOException, JSONException, MyDBException {
		String fil_url = jsonObject.getString("syn_file");
		String zipPath = DownloadFile(fil_url);
		String filePath = UnZipFile(zipPath);
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		// Download and extraction happen before the transaction opens, so a network or zip failure
		// never reaches ClearOldData.
		pCommon.m_DBHelper.BeginTransaction();
		try {
			pCommon.m_DBHelper.ClearOldData();
			Update(filePath);
			if (!jsonObject.isNull("syn_var"))
				pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (MyDBException e) {
			throw e;
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}
		// The success message is posted only when the transaction block completed without
		// throwing; the handler then refreshes the review views and closes the dialog.
		Message msg = handler.obtainMessage();
		Bundle data = msg.getData();
		data.putBoolean("isCheckTime", isCheckTime);
		msg.setData(data);
		handler.sendMessage(msg);
	}

}

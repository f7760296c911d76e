/*
 * Backs up the user's local study data to a server. On a worker thread it reads every sync table
 * from the shared database helper and writes them as tab-separated text into one zip entry. It
 * then posts that zip, together with account and device fields, as a multipart/form-data request.
 * Reading and uploading run inside one database transaction, which is marked successful only when
 * the JSON reply has result 1; in that case server variables and the last sync time are saved
 * first. The reply is then handed to the main looper, where an incremental upload can show an
 * error, log in again or fall back to a full upload.
 */
package tool.english_study_tool.sync_data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;
import tool.english_study_tool.setup.SetupPanel;

public class UploadUserData {

	private Context m_MyContext;
	/**
	 * Static, so each new instance replaces the login manager for every instance; it is used only
	 * from the incremental upload's main-thread handler.
	 */
	private static UserLogin m_LoginMgr;

	public UploadUserData(Context context) {
		m_MyContext = context;
		m_LoginMgr = new UserLogin(m_MyContext);
	}

	/**
	 * Writes one table as a header line "name<TAB>rowcount" followed by one line per row, with the
	 * fields joined by tabs. Tabs and newlines inside a field are escaped as backslash-t and
	 * backslash-n, so each row stays on one line. Example: "Study_Log" with the single row
	 * {"a","b<TAB>c"} gives "Study_Log\t1\n" and then "a\tb\\tc\n". Bytes come from getBytes() in
	 * the platform default charset.
	 */
	private void WriteTableValues(String[][] tablevalues, String tablename, ZipOutputStream output) throws IOException {
		int count = tablevalues.length;
		if (0 < count) { // 必须至少有一条数据才写入
			String str = tablename + "\t" + String.valueOf(count) + "\n";
			output.write(str.getBytes());
			for (int i = 0; i < count; i++) {
				String value = tablevalues[i][0].replace("\t", "\\t").replace("\n", "\\n");
				int len = tablevalues[i].length;
				if (2 <= len) {
					for (int k = 1; k < len; k++) {
						value += "\t" + tablevalues[i][k].replace("\t", "\\t").replace("\n", "\\n");
					}
				}

				value += "\n";

				output.write(value.getBytes());
			}
		}
	}

	/**
	 * Builds the zip at zipfile with a single entry, "syncfile.scv". isUploadAll is passed through
	 * to every helper query, so the helper decides which rows each table contributes.
	 */
	private void CreateUploadFile(boolean isUploadAll, String zipfile) throws Exception {
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		String[][] FamiliarityLog = pCommon.m_DBHelper.GetNeedSynFamiliarityLog(isUploadAll, false);
		String[][] ForgetWordsLog = pCommon.m_DBHelper.GetNeedSynForgetWordsLog(isUploadAll, false);
		String[][] IncreasingWordLog = pCommon.m_DBHelper.GetNeedSynIncreasingWordLog(isUploadAll, false);
		String[][] ReviewWordLog = pCommon.m_DBHelper.GetNeedSynReviewWordLog(isUploadAll, false);
		String[][] StudyList = pCommon.m_DBHelper.GetNeedSynStudyList(isUploadAll, false);
		String[][] StudyLog = pCommon.m_DBHelper.GetNeedSynStudyLog(isUploadAll, false);
		String[][] StudyNote = pCommon.m_DBHelper.GetNeedSynStudyNote(isUploadAll, false);
		String[][] WordsMnemonic = pCommon.m_DBHelper.GetNeedSynWordsMnemonic(isUploadAll, false);
		String[][] WordsMyYuFa = pCommon.m_DBHelper.GetNeedSynWordsMyYuFa(isUploadAll, false);
		String[][] WordsYuFa = pCommon.m_DBHelper.GetNeedSynWordsYuFa(isUploadAll, false);
		String[][] VarConfig = pCommon.m_DBHelper.GetNeedSynVarConfig(isUploadAll, false);

		// Removes any zip left at the same path by an earlier run.
		File ziptempfile = new File(zipfile);
		if (ziptempfile.exists()) {
			ziptempfile.delete();
		}

		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipfile));
		ZipEntry synfile = new ZipEntry("syncfile.scv");
		zipout.putNextEntry(synfile);

		// Deleted words are queried in both modes but written only for incremental uploads, and
		// always as the first section.
		String[][] DeleteWords = pCommon.m_DBHelper.GetDeleteWords(false);
		if (!isUploadAll) { //不是全量上传才有删除单词
			WriteTableValues(DeleteWords, "delete_words", zipout);
		}

		// Each section names itself and gives its row count, and empty tables write nothing, so
		// the file may hold any subset of these sections in this fixed order.
		WriteTableValues(FamiliarityLog, "Familiarity_Log", zipout);
		WriteTableValues(ForgetWordsLog, "ForgetWords_Log", zipout);
		WriteTableValues(IncreasingWordLog, "IncreasingWord_Log", zipout);
		WriteTableValues(ReviewWordLog, "ReviewWords_Log", zipout);
		WriteTableValues(StudyList, "Study_List", zipout);
		WriteTableValues(StudyLog, "Study_Log", zipout);
		WriteTableValues(StudyNote, "Study_Note", zipout);
		WriteTableValues(WordsMnemonic, "Words_Mnemonic", zipout);
		WriteTableValues(WordsMyYuFa, "Words_MyYuFa", zipout);
		WriteTableValues(WordsYuFa, "Words_YuFa", zipout);
		WriteTableValues(VarConfig, "Var_Config", zipout);

		zipout.flush();

		// Closing the stream finishes the zip's central directory; without it the archive on disk
		// would be incomplete.
		zipout.closeEntry();
		zipout.close();
	}

	/**
	 * Appends one text part: "--" plus boundary, a Content-Disposition naming the field, a content
	 * type with charset, an 8bit transfer encoding, a blank line, then the value and CRLF.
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
	 * Sends the credentials and the device fields as text parts, then the zip as the "syn_file"
	 * part, and closes with the final delimiter. It throws MyConnectException if the output stream
	 * can't be opened or the status isn't 200. It returns the reply parsed as JSON and deletes the
	 * zip only after parsing succeeds.
	 */
	private JSONObject UploadFile(File file, String RequestURL) throws IOException, MyException.MyConnectException, JSONException, MyException.MyDBException {
		// 1 * 60 * 1000 = 60000 ms, used for both the connect and the read timeout.
		int time_out = 1 * 60 * 1000;
		String char_set = "utf-8";
		// A random UUID makes it unlikely that the boundary string appears inside a field value or
		// the zip bytes.
		String boundary = UUID.randomUUID().toString();
		String prefix = "--";
		String line_end = "\r\n";
		String content_type = "multipart/form-data";

		URL url = new URL(RequestURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(time_out);
		conn.setConnectTimeout(time_out);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", char_set);
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Content-Type", (content_type + ";boundary=" + boundary));

		DataOutputStream dataoutput = null;

		try {
			dataoutput = new DataOutputStream(conn.getOutputStream());
		} catch (Exception e) {
			throw new MyException.MyConnectException("链接服务器地址(" + RequestURL + ")失败");
		}

		StringBuilder strbuiler = new StringBuilder();
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);

		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "account", pCommon.m_DBHelper.GetAccount());
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "password", pCommon.m_DBHelper.GetPassword());
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "v_lexicon", pCommon.m_DBHelper.GetWordsLibVer());
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "nLastSynId", String.valueOf(pCommon.m_DBHelper.GetLastSynID()));

		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "identifie", pCommon.m_DeviceId);
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "c_type", pCommon.m_DeviceType);
		AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "v_client", pCommon.getVersionName());

		// The check code is the MD5 of the device id concatenated with the private code; if
		// hashing fails, the field is left out and the upload continues.
		try {
			String tempcode = pCommon.m_DeviceId + pCommon.m_PrivateCode;
			String md5_code = pCommon.GetMD5(tempcode);
			AppendParamValue(strbuiler, char_set, boundary, prefix, line_end, "client_check_code", md5_code);
		} catch (MyException.MyMD5Exception e) {
			MyLog.ExceptionLog(e);
		}

		// All text parts go out before the file part.
		dataoutput.write(strbuiler.toString().getBytes());

		StringBuffer fileHeader = new StringBuffer();
		fileHeader.append(prefix);
		fileHeader.append(boundary);
		fileHeader.append(line_end);
		fileHeader.append("Content-Disposition: form-data; name=\"" + "syn_file" + "\"; filename=\"" + file.getName()
				+ "\"" + line_end);
		fileHeader.append("Content-Type: application/octet-stream; charset="
				+ char_set + line_end);
		fileHeader.append(line_end);
		dataoutput.write(fileHeader.toString().getBytes());

		InputStream input = new FileInputStream(file);

		byte[] buffer = new byte[1024];

		// Copies the zip in 1024-byte chunks until read returns -1.
		while (true) {
			int len = input.read(buffer);
			if (-1 == len) {
				break;
			}
			dataoutput.write(buffer, 0, len);
		}

		input.close();
		// CRLF ends the file part; the next write sends "--boundary--\r\n", the closing delimiter.
		dataoutput.write(line_end.getBytes());

		byte[] end_data = (prefix + boundary + prefix + line_end).getBytes();
		dataoutput.write(end_data);
		dataoutput.flush();
		// getResponseCode completes the request and blocks until the server answers or the timeout
		// expires.
		int res = conn.getResponseCode();

		if (res != 200) {
			throw new MyException.MyConnectException("服务器链接失败!错误码为" + res);
		}

		InputStream responseInput = conn.getInputStream();
		StringBuffer strbuffer = new StringBuffer();
		int ch;

		while ((ch = responseInput.read()) != -1) {
			strbuffer.append((char) ch);
		}

		responseInput.close();

		JSONObject jsonObject = new JSONObject(strbuffer.toString());

		if (file.exists()) {
			file.delete();
		}

		return jsonObject;
	}

	/**
	 * Returns the parsed reply, or null after showing a toast for any failure. A reply with result
	 * 0 is still returned so the caller can act on err_type.
	 */
	private JSONObject UploadData(boolean isUploadAll) {
		JSONObject result = null;
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		String zipfile = pCommon.getData_PATH() + "synfile.zip";

		// The transaction opened here is always ended in finally. It is marked successful only for
		// result 1, so every other outcome ends it unmarked.
		pCommon.m_DBHelper.BeginTransaction();
		try {
			try {
				CreateUploadFile(isUploadAll, zipfile);
			} catch (Exception e) {
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.ShowToast("初始化同步数据失败，请稍后再试！", m_MyContext);
				return null;
			}

			if (!isUploadAll) { //是否为全量上传
				// Incremental and full uploads differ only in endpoint and in the rows
				// CreateUploadFile collects.
				result = UploadFile(new File(zipfile), pCommon.m_DBHelper.GetServerUrl() + "/api/synchronize_up.php");
			} else {
				result = UploadFile(new File(zipfile), pCommon.m_DBHelper.GetServerUrl() + "/api/synchronize_all_up.php");
			}

			//请求成功，并同步成功
			if ((result != null) && (1 == result.getInt("result"))) {
				if (!result.isNull("syn_var")) {
					JSONObject syn_var = result.getJSONObject("syn_var");
					pCommon.m_DBHelper.saveNetInfo(syn_var);
				}
				pCommon.m_DBHelper.UpdateLastSyncDay(pCommon.GetNowTimeSeconds_1970());
				pCommon.m_DBHelper.SetTransactionSuccessful();
			}
		} catch (IOException e) {
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast(m_MyContext.getString(R.string.conect_err_msg), m_MyContext);
			return null;
		} catch (MyException.MyConnectException e) {
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast(m_MyContext.getString(R.string.conect_err_msg), m_MyContext);
			return null;
		} catch (JSONException e) {
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("上传用户信息失败，请稍后再试！", m_MyContext);
			return null;
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("上传用户信息失败，请稍后再试！", m_MyContext);
			return null;
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}

		// Reached for any parsed reply, whether or not its result was 1.
		File ziptempfile = new File(zipfile);
		if (ziptempfile.exists()) {
			ziptempfile.delete();
		}

		return result;
	}

	//全量上传
	private void UploadAllData() {
		//开启上传线程
		try {
			// Full upload: UploadData(true) runs on a new thread, then one empty message is posted
			// to a handler bound to the main looper. Dialogs and SetupPanel are therefore touched
			// only on the UI thread, with the reply captured as a final local. This is started
			// from the incremental handler when err_type is 2, and the progress dialog left open
			// there is cancelled here.
			new Thread(new Runnable() {

				@Override
				public void run() {
					//上传网络数据
					final JSONObject jsonObject = UploadData(true);

					//发送Handler更新页面
					Handler mHandler = new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
							try {
								//没有连接服务器有个默认提示信息
								if (jsonObject != null) {
									int result = jsonObject.getInt("result");
									if (1 == result) {
										EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("数据备份  完成", m_MyContext);
										EnglishStudyTool.m_MyMsgDialog.CancelProgressDialogAfterSecond(1);
									} else if (0 == result) {
										String errmsg = jsonObject.getString("msg");
										EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
										EnglishStudyTool.m_MyMsgDialog.ShowToast(errmsg, m_MyContext);
									}
								}

								// The panel is refreshed for every non-exception outcome,
								// including a null reply.
								SetupPanel.UpdateSetupPanel(m_MyContext);
							} catch (Exception e) {
								EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
								EnglishStudyTool.m_MyMsgDialog.ShowToast("数据备份失败，请稍后再试！", m_MyContext);
								MyLog.ExceptionLog(e);
							}
						}
					};

					mHandler.sendMessage(mHandler.obtainMessage());
				}
			}).start();
		} catch (Exception e) {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast("数据备份失败，请稍后再试！", m_MyContext);
			MyLog.ExceptionLog(e);
		}
	}

	//增量上传，上传期间显示进度框
	public void UpSyncData() {
		//显示进度框
		EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("数据备份  请耐心等候", m_MyContext);

		//开启上传线程
		try {
			// Incremental upload on a worker thread; the reply is handled on the main looper. For
			// result 1, the progress dialog shows completion and closes after one second. For
			// result 0 with err_type 1, the dialog closes, LoginServer(1) runs when relogin is 1,
			// and the server message is shown. For err_type 2, a full upload starts while the
			// dialog stays open. Any other result or err_type leaves the dialog as it is.
			new Thread(new Runnable() {

				@Override
				public void run() {
					//上传网络数据
					final JSONObject jsonObject = UploadData(false);

					//发送Handler更新页面
					Handler mHandler = new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							if (jsonObject != null) {
								// The panel is refreshed before the result is examined, and only
								// when a reply exists.
								SetupPanel.UpdateSetupPanel(m_MyContext);
								try {
									int result = jsonObject.getInt("result");
									if (1 == result) {
										EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("数据备份  完成", m_MyContext);
										EnglishStudyTool.m_MyMsgDialog.CancelProgressDialogAfterSecond(1);
									} else if (0 == result) {
										// A reply with result 0 but no err_type or msg throws
										// JSONException here and ends in the catch's failure
										// toast.
										int err_type = jsonObject.getInt("err_type");
										String errmsg = jsonObject.getString("msg");
										if (1 == err_type) {
											EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
											if (!jsonObject.isNull("relogin")) { //需要重新登录
												int relogin = jsonObject.getInt("relogin");
												if (1 == relogin) {
													m_LoginMgr.LoginServer(1); //重新登录
												}
											}
											EnglishStudyTool.m_MyMsgDialog.ShowToast(errmsg, m_MyContext);
										} else if (2 == err_type) {
											//需要全量上传
											UploadAllData();
										}
									}
								} catch (Exception e) {
									EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
									EnglishStudyTool.m_MyMsgDialog.ShowToast("数据备份失败，请稍后再试！", m_MyContext);
									MyLog.ExceptionLog(e);
								}
							} else {
								// A null reply means UploadData already showed its own toast; this
								// closes the dialog left open by UpSyncData.
								EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
								EnglishStudyTool.m_MyMsgDialog.ShowToast("数据备份失败，请稍后再试！", m_MyContext);
							}
						}
					};

					mHandler.sendMessage(mHandler.obtainMessage());
				}
			}).start();
		} catch (Exception e) {
			// Catches only a failure to create or start the thread; errors inside run are handled
			// within UploadData and the handler.
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			EnglishStudyTool.m_MyMsgDialog.ShowToast("数据备份失败，请稍后再试！", m_MyContext);
			MyLog.ExceptionLog(e);
		}
	}
}

/*
 * Shared helpers for a word-study app, reached through the static g_Object instance that the
 * constructor registers and shared() creates on demand. The constructor only makes the storage
 * folders; Init() must run before anything that touches m_DBHelper, because it opens the database,
 * hashes the device identifier and rebuilds the pronunciation manager. Account syncing fetches
 * JSON on the calling thread and then hands it to reFreshData on the main looper, which writes it
 * inside a database transaction. The time helpers treat 03:00 local time as the start of a study
 * day and count seconds from the TimeSeconds_2001 offset.
 */
package tool.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import tool.db.DBHelper;
import tool.english_study_tool.word.WordPronunciationMgr;

public class ProjectCommon {
	/**
	 * Derived spans are whole days in seconds; for example ThirtyDaysSeconds is 30 * 86400 =
	 * 2,592,000.
	 */
	public final long OneDaySeconds = 86400;
	public final long ThirtyDaysSeconds = 30 * OneDaySeconds;
	public final long SixtyDaysSeconds = 60 * OneDaySeconds;
	public final long NinetyDaysSeconds = 90 * OneDaySeconds;
	public Context m_Context;
	/**
	 * Set only by Init(); until then it is 0, so the helpers that subtract it return plain seconds
	 * since 1970.
	 */
	public long TimeSeconds_2001;
	public DBHelper m_DBHelper;
	public boolean m_IsTabletPC;
	public static int screenWidth;
	public static int screenHeight;
	public boolean m_isActive = false;
	public WordPronunciationMgr m_PronunciationMgr;

	/**
	 * Assigned by the constructor, so the most recently constructed instance wins;
	 * AutoPronunceTask reads its timer and pronunciation manager through this static.
	 */
	public static ProjectCommon g_Object;

	/**
	 * Appended to getData_PATH() by Init() and CopyDataBase(), so both resolve to the same
	 * database file path.
	 */
	public String m_DBName = "Pleisdfie";
	public String m_downSoundFile1 = "Jielsdlo";
	public String m_downSoundFile2 = "Jielsdlo1";
	/**
	 * Holds the lowercase MD5 hex of getDeviceID(), filled in once by Init(), and mixed into the
	 * check codes built by DownloadAccountInfo and GetLMScore.
	 */
	public String m_DeviceId;
	/**
	 * Holds at most one pending delayed pronunciation; AutoPronunce replaces it, and Init() and
	 * the task itself cancel it and clear it.
	 */
	public Timer m_AutoPronunceTimer;
	public String m_PrivateCode = "YOUR_PRIVATE_CODE";
	public String m_ADUnitID = "YOUR_AD_UNIT_ID";
	public String m_DeviceType = "android";
	public HashMap<Integer, String> m_ShowNameMap;

	/**
	 * Creates the data and Books folders before publishing this object as g_Object, so any later
	 * path lookup finds existing directories.
	 */
	public ProjectCommon(Context context) {
		m_Context = context;
		InitDirInfo();
		g_Object = this;
	}

	/**
	 * Builds the instance only on the first call and does not call Init(), so callers must still
	 * run Init() before using database-backed methods.
	 */
	public static ProjectCommon shared(Context context) {
		if (g_Object == null) {
			new ProjectCommon(context);
		}
		return g_Object;
	}

	/**
	 * Safe to repeat: the database helper and device ID are created only when missing, while the
	 * show-name map, the pronunciation manager and the timer are rebuilt on every call.
	 */
	public void Init() {
		MyLog.log("调试信息：projectCommon Init()!!!!!!!!!", MyLog.E);
		TimeSeconds_2001 = 978278400;

		// The helper must exist before LoadAllShowName below, and it points at the same file that
		// CopyDataBase() fills.
		if (m_DBHelper == null) {
			m_DBHelper = new DBHelper(m_Context, getData_PATH() + m_DBName);
		}

		// If hashing fails the ID stays null, and the next Init() tries again.
		if (m_DeviceId == null) {
			try {
				m_DeviceId = GetMD5(getDeviceID());
			} catch (MyException.MyMD5Exception e) {
				MyLog.ExceptionLog(e);
			}
		}

		if (android.os.Build.VERSION.SDK_INT >= 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build());
		}

		m_ShowNameMap = m_DBHelper.LoadAllShowName();

		// Closes both voice zip files of the old manager before it is dropped; if a close throws,
		// the exception is logged and the manager is still replaced on the next step.
		if (m_PronunciationMgr != null) {
			try {
				if (m_PronunciationMgr.m_VoiceZipFile1 != null) {
					m_PronunciationMgr.m_VoiceZipFile1.close();
					m_PronunciationMgr.m_VoiceZipFile1 = null;
				}
				if (m_PronunciationMgr.m_VoiceZipFile2 != null) {
					m_PronunciationMgr.m_VoiceZipFile2.close();
					m_PronunciationMgr.m_VoiceZipFile2 = null;
				}
				m_PronunciationMgr = null;
			} catch (IOException e) {
				MyLog.ExceptionLog(e);
			}
		}

		m_PronunciationMgr = new WordPronunciationMgr(m_Context);

		// Cancelling here stops a pronunciation that was scheduled for a word before
		// re-initialisation.
		if (m_AutoPronunceTimer != null)
			m_AutoPronunceTimer.cancel();
		m_AutoPronunceTimer = null;
	}

	/**
	 * Calls isLayoutSizeAtLeast(XLARGE) through reflection when SDK_INT is at least 11; on older
	 * systems, or if the reflective call throws, the result is false.
	 */
	public boolean Is_Tablet_PC() {
		boolean ret = false;
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			Configuration con = m_Context.getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				ret = (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception x) {
				MyLog.ExceptionLog(x);
			}
		}
		return ret;
	}

	public static class ActivityResultID {
		public static final int Result_None = 0;
		public static final int Review_YuFaList = Result_None + 1;
		public static final int Review_NoteList = Result_None + 2;
		public static final int Review_WordList = Result_None + 3;
		public static final int Learn_WordList = Result_None + 4;
		public static final int Learn_FileList = Result_None + 5;
		public static final int Setup_AccountInfo = Result_None + 6;
		public static final int Setup_UpdateLib = Result_None + 7;
		public static final int WordList_WordAnswer = Result_None + 8;
		public static final int WordAnswer_NoteList = Result_None + 10;
		public static final int WordAnswer_YuFaList = Result_None + 11;
		public static final int Setup_SoundList = Result_None + 12;
	}

	public static class WordState {
		/**
		 * These values match WordDataStruct.m_WordState, whose default of 0 is New.
		 */
		public static final int New = 0;
		public static final int Studied = 1;
		public static final int Selected = 2;
	}

	public static class ReviewWordDataStruct {
		public long m_lReviewInteralDays = 0;
		public int m_nWordID;
		public int m_FeedBackID;
		public int m_nReTestPos;
		public int SameDayReViewCount = 0;
		public StudyLogStruct m_pStudyLogInfo;
		public boolean m_IsShowAnswer = false;

		public ReviewWordDataStruct(int WordID, int pos, int FeedBackID) {
			m_nWordID = WordID;
			m_nReTestPos = pos;
			m_pStudyLogInfo = null;
			m_FeedBackID = FeedBackID;
		}
	}

	public static class FeedbackDefStruct {
		public int m_nID;
		public double m_dIdealValue;
		public String m_sDescribe;

		public FeedbackDefStruct(int nID, double dIdealValue, String sDescribe) {
			m_nID = nID;
			m_dIdealValue = dIdealValue;
			m_sDescribe = sDescribe;
		}
	}

	public static class StudyLogStruct {
		public int m_nWordID;
		public long m_lLastTestTime;
		public long m_lNextStudytTime;
		public int m_nFeedbackID1;
		public int m_nFeedbackID2;
		public int m_nFeedbackID3;

		public StudyLogStruct(int m_nWordID, long m_lLastTestTime, long m_lNextStudytTime, int m_nFeedbackID1,
				int m_nFeedbackID2, int m_nFeedbackID3) {
			this.m_nWordID = m_nWordID;
			this.m_lLastTestTime = m_lLastTestTime;
			this.m_lNextStudytTime = m_lNextStudytTime;
			this.m_nFeedbackID1 = m_nFeedbackID1;
			this.m_nFeedbackID2 = m_nFeedbackID2;
			this.m_nFeedbackID3 = m_nFeedbackID3;
		}
	}

	public static class BookStruct {
		public int m_nBookID;
		public int m_nClassID;
		public String m_sBookName;
		public String m_sClassName;
		public int m_WordCount = 0;
		public int m_StudiedCount = 0;

		public BookStruct(int m_nBookID, int m_nClassID, String sBookName, String m_sClassName, int WordCount,
				int StudiedCount) {
			this.m_nBookID = m_nBookID;
			this.m_nClassID = m_nClassID;
			this.m_sBookName = sBookName;
			this.m_sClassName = m_sClassName;
			this.m_WordCount = WordCount;
			this.m_StudiedCount = StudiedCount;
		}
	}

	public static class WordDataStruct {
		public int m_nWordID;
		public String m_sWordName;
		public int m_WordState = 0;

		public WordDataStruct(int m_nWordID, String sWordName) {
			this.m_nWordID = m_nWordID;
			this.m_sWordName = sWordName;
		}
	}

	/**
	 * Deterministically scrambles a string's characters using a seed derived from wordID, so the
	 * same source and wordID always give the same result. Strings shorter than 3 characters come
	 * back unchanged.
	 */
	public static String rekey(String source, int wordID) {

		int len = source.length();
		if (len < 3) {
			return source;
		}

		String sourceArray[] = new String[len];
		int i;
		for (i = 0; i < len; ++i)
			sourceArray[i] = source.substring(i, i + 1);

		// Each step advances a 32-bit linear congruential sequence, and int overflow wraps
		// silently. The mask keeps 15 bits, so temp is never negative and the modulo yields an
		// index from 0 to len-1. For wordID 0 and len 3: the seed is 1441, the first step gives
		// 310,923,744, shifting right by 16 gives 4744, and 4744 % 3 = 1.
		int nRandSeed = wordID + 1441;
		// Only about half as many indices as characters are drawn; for len 5 this is (5+1)/2 = 3.
		int resultArray[] = new int[(len + 1) / 2];

		for (i = 0; i < resultArray.length; ++i) {
			nRandSeed = nRandSeed * 214013 + 2531011;
			int temp = ((nRandSeed) >> 16) & 0x7fff;
			temp = temp % len;
			resultArray[i] = temp;
		}

		// Walking backwards from the last drawn index, position i is swapped with position
		// resultArray[i]. Only the first (len+1)/2 positions act as swap sources, and a position
		// can be moved more than once.
		for (i = resultArray.length - 1; i >= 0; --i) {
			String tmp = sourceArray[i];
			sourceArray[i] = sourceArray[resultArray[i]];
			sourceArray[resultArray[i]] = tmp;
		}

		StringBuffer stringBuffer = new StringBuffer();
		for (i = 0; i < len; ++i) {
			stringBuffer.append(sourceArray[i]);
		}

		String resultString = stringBuffer.toString();

		MyLog.log("resultString = " + resultString, MyLog.E); 
		return resultString;
	}

	/**
	 * Copies the bundled asset learn.db into the data folder in 1024-byte chunks, but only when no
	 * regular file already exists there. An existing database is never overwritten.
	 */
	public void CopyDataBase() throws IOException {
		String outFileName = getData_PATH() + m_DBName;
		File db_file = new File(outFileName);
		if (db_file.exists()) {
			if (db_file.isFile()) {
				return;
			}
		}
		InputStream myInput = m_Context.getAssets().open("learn.db");
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	private boolean externalMemoryAvailable() {
		boolean ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return ret;
	}

	/**
	 * Picks external storage when it is mounted, and otherwise the internal data directory.
	 * Callers append file names directly, which is why the path ends with a slash.
	 */
	public String getData_PATH() {
		String dir;
		if (!externalMemoryAvailable()) {
			dir = Environment.getDataDirectory() + "/data/tool.english_study_tool/";
		} else {
			dir = Environment.getExternalStorageDirectory() + "/Android/data/tool.english_study_tool/";
		}
		return dir;
	}

	/**
	 * Gives the same base as getData_PATH() plus "Books", with no trailing slash.
	 */
	public String getFileTextDir() {
		String dir;
		if (!externalMemoryAvailable()) {
			dir = Environment.getDataDirectory() + "/data/tool.english_study_tool/Books";
		} else {
			dir = Environment.getExternalStorageDirectory() + "/Android/data/tool.english_study_tool/Books";
		}
		return dir;
	}

	/**
	 * Uses mkdirs so missing parent folders are created too; the result of mkdirs is not checked.
	 */
	public void InitDirInfo() {
		File db_path = new File(getData_PATH());
		boolean exists = db_path.exists(); // 判斷是否文件夾存在
		if (exists && db_path.isDirectory()) {
			// 文件夾存在
		} else {
			db_path.mkdirs();
		}

		File file_dir = new File(getFileTextDir());
		exists = file_dir.exists(); // 判斷是否文件夾存在
		if (exists && file_dir.isDirectory()) {
			// 文件夾存在
		} else {
			file_dir.mkdirs();
		}
	}

	/**
	 * Tries the telephony device ID first, then the Wi-Fi MAC address, then
	 * Settings.Secure.ANDROID_ID. Each fallback runs only when the previous value is null or
	 * empty.
	 */
	public String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		if (deviceID == null || deviceID.equals("")) {
			WifiManager wm = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
			deviceID = wm.getConnectionInfo().getMacAddress();
		}

		if (deviceID == null || deviceID.equals("")) {
			deviceID = android.provider.Settings.Secure.getString(m_Context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		return deviceID;
	}

	/**
	 * Splits on the delimiter while keeping trailing empty fields. A marker is appended after each
	 * delimiter so no piece is empty at split time, and the marker is removed afterwards. For
	 * example, "a,b,," with "," gives ["a","b","",""], whereas plain split gives ["a","b"]. The
	 * delimiter is matched literally by replace but as a regular expression by split, so it needs
	 * a string that means the same in both.
	 */
	public String[] SplitString(String source, String regularExpression) {
		String temp = source.replace(regularExpression, regularExpression + "@&@3@&@");
		String[] res = temp.split(regularExpression);
		for (int i = 0; i < res.length; i++) {
			res[i] = res[i].replace("@&@3@&@", "");
		}
		return res;
	}

	/**
	 * Hashes the bytes from String.getBytes() in the platform default charset and renders the 16
	 * digest bytes as 32 lowercase hex characters. Any exception is logged and rethrown as
	 * MyMD5Exception.
	 */
	public String GetMD5_2(String srcStr) throws MyException.MyMD5Exception {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String ret = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(srcStr.getBytes());

			byte[] tmp = md.digest();

			char strs[] = new char[32];
			int k = 0;

			// Each byte yields its high nibble, then its low nibble; >>> 4 followed by & 0xf
			// strips the sign extension of negative bytes.
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				strs[k++] = hexDigits[byte0 >>> 4 & 0xf];
				strs[k++] = hexDigits[byte0 & 0xf];
			}
			ret = new String(strs);
			return ret;
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
		throw new MyException.MyMD5Exception("MD5异常！");
	}

	/**
	 * Unlike GetMD5_2, this keeps only the low 8 bits of each char, so it matches GetMD5_2 only
	 * for input whose characters are all single-byte in the default charset. Init() and all the
	 * check codes use this variant.
	 */
	public String GetMD5(String srcStr) throws MyException.MyMD5Exception {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
			throw new MyException.MyMD5Exception("MD5异常！");
		}

		char[] charArray = srcStr.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		int i;

		for (i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		// Masking with 0xff turns a negative byte into 0 to 255, and the leading "0" keeps the
		// width at two digits; for example, byte 0x0a becomes "0a", not "a".
		for (i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public String getVersionName() {
		String version = "";
		try {
			PackageManager packageManager = m_Context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(m_Context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
		return version;
	}

	/**
	 * Runs the HTTP request on the calling thread, and returns early when no account is stored. A
	 * 200 response is read line by line and parsed as JSON, and reFreshData then runs on the main
	 * looper. Other status codes, network errors and JSON errors are logged and end the call.
	 */
	public void DownloadAccountInfo() {
		String account = m_DBHelper.GetAccount();
		String password = m_DBHelper.GetPassword();
		if (account.equals("")) {
			return;
		}
		try {

			int studycount = m_DBHelper.GetAllStudyWordsCount();
			// The server check code is the MD5 of the hashed device ID followed by m_PrivateCode,
			// so Init() must have set m_DeviceId first.
			String check_code = GetMD5(m_DeviceId + m_PrivateCode);
			String url = m_DBHelper.GetServerUrl() + "/api/account_info.php" + "?account=" + Uri.encode(account) + "&password="
					+ password + "&identifie=" + m_DeviceId + "&client_check_code=" + check_code;
			url += "&study_count=" + studycount + "&c_type=" + m_DeviceType + "&v_client=" + getVersionName();
			// the password is masked before the url is logged
			MyLog.log("DownloadAccountInfo url:" + url.replace("&password=" + password, "&password=***"), MyLog.I);
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Only the connect timeout is set, to 10,000 ms; no read timeout is configured here.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				StringBuilder strBuilder = new StringBuilder();
				InputStream input = response.getEntity().getContent();
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
				String line = buffReader.readLine();
				while (line != null) {
					strBuilder.append(line);
					line = buffReader.readLine();
				}
				input.close();
				MyLog.log("jsonObject " + strBuilder.toString(), MyLog.I);

				final JSONObject jsonObject = new JSONObject(strBuilder.toString());

				// reFreshData may show an AlertDialog, so it is posted to a Handler on the main
				// looper instead of being called on the network thread.
				Handler mainHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						reFreshData(jsonObject);
					}
				};
				Message msg = mainHandler.obtainMessage();
				mainHandler.sendMessage(msg);
			} else {
				throw new MyException.MyConnectException("服务器链接失败!错误码为" + code);
			}
		} catch (MyException.MyMD5Exception e) {
			MyLog.ExceptionLog(e);
		} catch (MyException.MyConnectException e) {
			MyLog.ExceptionLog(e);
		} catch (ClientProtocolException e) {
			MyLog.ExceptionLog(e);
		} catch (IOException e) {
			MyLog.ExceptionLog(e);
		} catch (JSONException e) {
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * Acts only when "result" is 1. The optional "syn_var" object is stored inside a transaction
	 * that EndTransaction always closes. The server's "time" is then compared with the local
	 * clock.
	 */
	public void reFreshData(JSONObject jsonObject) {
		try {
			int result = jsonObject.getInt("result");
			if (result == 1) {// success
				// Calls Init() if the helper has not been created yet, so this also works when
				// shared() was used without Init().
				if (m_DBHelper == null) {
					Init();
				}
				m_DBHelper.BeginTransaction();
				try {
					if (!jsonObject.isNull("syn_var")) {
						m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
					}
					m_DBHelper.SetTransactionSuccessful();
				} catch (MyException.MyDBException e) {
					throw e;
				} finally {
					m_DBHelper.EndTransaction();
				}
				long time = jsonObject.getLong("time");
				long localtime = System.currentTimeMillis() / 1000;
				// The limit is 2 * 24 * 60 * 60 = 172,800 seconds, compared in both directions.
				// For example, a server time 3 days ahead of the device clock shows the warning
				// dialog.
				if (Math.abs(time - localtime) > 2 * 24 * 60 * 60) {
					Date curDate = new Date(System.currentTimeMillis());
					SimpleDateFormat sDateFormat;
					sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					new AlertDialog.Builder(m_Context).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
							.setMessage(
									"你本地的时间为 " + sDateFormat.format(curDate) + "，可能时间有误，请修正后再使用软件，否则会导致复习时间安排不正常")
							.setPositiveButton("确定", null).create().show();
				}

			}
		} catch (JSONException e) {
			MyLog.ExceptionLog(e);
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * Returns true when the stored last review day equals the current study-day number. When the
	 * current day is later, the stored day is advanced to it and false is returned; a stored day
	 * in the future is left unchanged and also returns false.
	 */
	public boolean getSameDay() {
		boolean runSameDay = false;
		m_DBHelper.BeginTransaction();
		try {
			long LastReviewDay = m_DBHelper.GetLastReviewDay();
			// For example, if NowDateDev3Hour() / 86400 is 5000 and the stored day is 4998, disDay
			// is 2, the stored value becomes 5000, and the result is false.
			int disDay = (int) (NowDateDev3Hour() / OneDaySeconds - LastReviewDay);
			if (disDay == 0) {
				runSameDay = true;
			}

			if (disDay > 0) {
				LastReviewDay += disDay;
				m_DBHelper.UpdateLastReviewDay(LastReviewDay);
			}
			m_DBHelper.SetTransactionSuccessful();
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
			return runSameDay;
		} finally {
			m_DBHelper.EndTransaction();
		}

		return runSameDay;
	}

	/**
	 * Each call cancels any pending timer and schedules playback after 500 ms, so during rapid
	 * calls only the last word is spoken.
	 */
	public void AutoPronunce(String WordName) {
		if (m_AutoPronunceTimer != null) {
			m_AutoPronunceTimer.cancel();
		}
		m_AutoPronunceTimer = new Timer();
		m_AutoPronunceTimer.schedule(new AutoPronunceTask(WordName, m_Context), 500);
	}

	/**
	 * Clears the shared timer before playing, so a finished timer is not left in g_Object, then
	 * plays the word through g_Object's current pronunciation manager if one exists.
	 */
	private static class AutoPronunceTask extends TimerTask {
		private String m_WordName;
		private Context m_context;

		public AutoPronunceTask(String WordName, Context context) {
			m_WordName = WordName;
			m_context = context;
		}

		public void run() {
			if (g_Object.m_AutoPronunceTimer != null) {
				g_Object.m_AutoPronunceTimer.cancel();
				g_Object.m_AutoPronunceTimer = null;
			}
			if (g_Object.m_PronunciationMgr != null) {
				g_Object.m_PronunciationMgr.PlayPronunciation(m_WordName, true, m_context);
			}
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest whole number; at density 2.0,
	 * px2dip(25) is (int)(12.5 + 0.5) = 13.
	 */
	public int px2dip(float pxValue) {
		final float scale = m_Context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * At density 2.0, dip2px(10) is (int)(20 + 0.5) = 20.
	 */
	public int dip2px(float dipValue) {
		final float scale = m_Context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Unlike the dip conversions, the sp helpers return the float with 0.5 added and do not
	 * truncate it.
	 */
	public float sp2px(float spValue) {
		final float fontScale = m_Context.getResources().getDisplayMetrics().scaledDensity;
		return (spValue * fontScale + 0.5f);
	}

	public float px2sp(float pxValue) {
		final float fontScale = m_Context.getResources().getDisplayMetrics().scaledDensity;
		return (pxValue / fontScale + 0.5f);
	}

	/**
	 * Returns 0 when adding addCount more words is allowed, 1 when the limit would be exceeded or
	 * any exception occurs, and 2 when the stored limit check code is invalid. Each refusal also
	 * shows a dialog, so it must run on a thread that can show UI.
	 */
	public int CheckIsCanStudy(int addCount) {
		int reult = 0;
		try {
			int TotalStudyCount = m_DBHelper.GetAllStudyWordsCount();
			if (m_DBHelper.GetAccount().equals("")) {
				int freeCan = 300;
				// Without an account, the limit is 300 plus the verified bonus from GetLMScore.
				// For example, with 290 words studied, addCount 20 and no bonus, 310 exceeds 300
				// and the result is 1.
				if (TotalStudyCount + addCount > GetLMScore() + freeCan) {
					String msg = "已达到了你当前的学习上限（" + (freeCan + GetLMScore()) + "），无法再继续学习新词。\n"
							+ "请通过设置界面，注册成为完美规划新学员获取更多学习上限";
					new AlertDialog.Builder(m_Context).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
							.setMessage(msg).setPositiveButton("确定", null).create().show();
					reult = 1;
				}
			} else {
				// With an account, the server-provided total limit is trusted only if the
				// database's check passes, and the same GetLMScore bonus is added to it.
				if (m_DBHelper.IsRightLimitCheckCode()) {
					int TotalLimitCount = m_DBHelper.GetTotalStudyLimit();
					TotalLimitCount += GetLMScore();
					if (TotalStudyCount + addCount > TotalLimitCount) {
						String msg = "已经达到了你当前的总学习上限（" + TotalLimitCount + "），无法再继续学习新的单词。\n"
								+ "如何提高自己的总学习上限，请看帮助界面";
						new AlertDialog.Builder(m_Context).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
								.setMessage(msg).setPositiveButton("确定", null).create().show();
						reult = 1;
					}
				} else {
					String msg = "数据异常，请尝试退出后重新登录";
					new AlertDialog.Builder(m_Context).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
							.setMessage(msg).setPositiveButton("确定", null).create().show();
					reult = 2;
				}
			}
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
			reult = 1;
		}
		return reult;
	}

	/**
	 * Returns a bonus only when no account is stored. The "lm_info" value must hold exactly three
	 * tab-separated fields, and the MD5 of field 0, field 2, m_DeviceId and m_PrivateCode must
	 * equal field 1. Only then is field 2 parsed as the score; otherwise the result is 0.
	 */
	public int GetLMScore() {
		int tempScore = 0;
		if (m_DBHelper.GetAccount().equals("")) {
			try {
				String[] temparr = m_DBHelper.getPersonalValue("lm_info").split("\t");
				if (temparr.length == 3) {
					String encode = GetMD5(temparr[0] + temparr[2] + m_DeviceId + m_PrivateCode);
					if (encode.equals(temparr[1])) {
						tempScore = Integer.parseInt(temparr[2]);
					}
				}
			} catch (MyException.MyDBException e) {
				MyLog.ExceptionLog(e);
			} catch (MyException.MyMD5Exception e) {
				MyLog.ExceptionLog(e);
			}
		}
		return tempScore;
	}

	/**
	 * Measures seconds from the TimeSeconds_2001 offset, the same scale as the day helpers below,
	 * whereas GetNowTimeSeconds_1970 uses plain seconds since 1970.
	 */
	public long GetNowTimeSeconds() {
		long lTimeSeconds = System.currentTimeMillis() / 1000 - TimeSeconds_2001;
		return lTimeSeconds;
	}

	public long GetNowTimeSeconds_1970() {
		long lTimeSeconds = System.currentTimeMillis() / 1000;
		return lTimeSeconds;
	}

	/**
	 * Expects seconds since 1970, not offset seconds, because the value is passed straight to Date
	 * after multiplying by 1000.
	 */
	public String getDateBySeconds(long seconds) {
		Date d = new Date(1000 * (seconds));

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy年MM月dd日");

		String dateString = sdf.format(d);

		return dateString;
	}

	/**
	 * Returns 03:00 of the following study day. Going back 3 hours first means that at 01:30 on
	 * day D the current study day is D-1, so the result is 03:00 on day D. If parsing fails, the
	 * shifted current moment is used instead.
	 */
	public long GetReviewTimeSeconds() {
		Date curDate = new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(curDate) + " 03:00:00";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			curDate = sDateFormat.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		return curDate.getTime() / 1000 - TimeSeconds_2001 + OneDaySeconds;
	}

	/**
	 * Returns local midnight, not 03:00, of the date three hours ago, as offset seconds;
	 * getSameDay divides this by OneDaySeconds to get a day number.
	 */
	public long NowDateDev3Hour() {
		Date curDate = new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(curDate);
		try {
			curDate = sDateFormat.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		long TodaySeconds = curDate.getTime() / 1000 - TimeSeconds_2001;
		return TodaySeconds;
	}

	/**
	 * Returns 03:00 of the current study day in offset seconds; this is one day earlier than
	 * GetReviewTimeSeconds().
	 */
	public long GetDayBeginTime() {
		Date curDate = new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(curDate) + " 03:00:00";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			curDate = sDateFormat.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		long TodaySeconds = curDate.getTime() / 1000 - TimeSeconds_2001;
		return TodaySeconds;
	}

	/**
	 * Fills the array in ascending order so that the last element is today's 03:00; for DayNum 3
	 * it holds [T-2d, T-1d, T]. A DayNum of 0 gives an empty array.
	 */
	public long[] GetLastDaySeconds(int DayNum) {
		long TodaySeconds;
		Date curDate = new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(curDate) + " 03:00:00";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			curDate = sDateFormat.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		TodaySeconds = curDate.getTime() / 1000 - TimeSeconds_2001;
		long[] Seconds = new long[DayNum];
		for (int i = 0; i < DayNum; ++i) {
			Seconds[DayNum - 1 - i] = TodaySeconds - i * OneDaySeconds;
		}
		return Seconds;
	}

	/**
	 * The mirror of GetLastDaySeconds: for DayNum 3 the array is [T, T+1d, T+2d], starting with
	 * today.
	 */
	public long[] GetNextDaySeconds(int DayNum) {
		long TodaySeconds;
		Date curDate = new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(curDate) + " 03:00:00";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			curDate = sDateFormat.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		TodaySeconds = curDate.getTime() / 1000 - TimeSeconds_2001;

		long[] Seconds = new long[DayNum];

		for (int i = 0; i < DayNum; ++i) {
			Seconds[i] = i * OneDaySeconds + TodaySeconds;
		}
		return Seconds;
	}

	/**
	 * Like GetLastDaySeconds, but it skips days whose day number is earlier than StartDaySecond /
	 * OneDaySeconds. Inserting at index 0 keeps the list in ascending order.
	 */
	public ArrayList<Long> GetLastEffectiveDaySeconds(int DayNum, long StartDaySecond) {
		long TodaySeconds;
		Date curDate = new Date(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String tempDateStr = sDateFormat.format(curDate) + " 03:00:00";
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			curDate = sDateFormat.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		int startDayNum = (int) (StartDaySecond / OneDaySeconds);
		TodaySeconds = curDate.getTime() / 1000 - TimeSeconds_2001;
		ArrayList<Long> Seconds = new ArrayList<Long>();

		for (int i = 0; i < DayNum; ++i) {
			// For example, with today's day number 100, startDayNum 99 and DayNum 5, only i = 0
			// and i = 1 pass the test, so the list holds [T-1d, T].
			if (TodaySeconds / OneDaySeconds - i >= startDayNum) {
				Seconds.add(0, TodaySeconds - i * OneDaySeconds);
			}
		}
		return Seconds;
	}
}

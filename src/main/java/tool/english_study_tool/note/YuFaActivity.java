/*
 * Shows the grammar notes for one word on two swipeable pages. One page lists notes shared on the
 * server, in either of two orders, and the other edits the user's own note and shows the note they
 * accepted, both kept in the local database. Each list pages through server results:
 * StartDownloadNote guards and schedules a Timer, DownloadTask fetches the page off the main
 * thread, and HandleDownloadRes merges it on the main thread through a Handler. Per-list page, end
 * and downloading fields are the shared state that keeps one request in flight per list. Accepting
 * a note uploads it on a worker thread, stores it locally and then exits through Exit, which saves
 * the user's own note first.
 */
package tool.english_study_tool.note;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import tool.com.MyException.MyDBException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;

public class YuFaActivity extends BaseActivity {

	/**
	 * Saves the user's note and finishes with a result code chosen from m_PreViewType.
	 */
	private Button m_ExitBtn;
	private TextView m_WordNameText;
	private int m_WordID;
	private String m_WordName;

	private Button m_TabBtn1;
	private Button m_TabBtn2;
	private ViewPager m_ViewPager;
	private MyPagerAdapter m_MyPagerAdapter;
	private ArrayList<View> m_ViewList;
	private View m_NoteListView;
	private View m_EditNoteView;

	private EditText m_noteEditText;
	private TextView m_accNoteText;
	private UploadStudyNote m_UploadNoteMgr;

	private RelativeLayout m_ChangeOrderTypeLayout;
	private ImageView m_OrderByAcceptCountBtn;
	private ImageView m_OrderBySubmitTimeBtn;
	private Button m_OrderBtn;
	/**
	 * True while the submit-time list is the visible one; the order button flips it.
	 */
	private boolean m_OrderforTime = false;
	private ListView m_OrderByAcceptNoteListView;
	/**
	 * Rows are String arrays: six entries for a note, one entry for a status message such as the
	 * loading or no-more row that always ends the list.
	 */
	private ArrayList<String[]> m_OrderByAcceptNoteList;
	private MyAdapter m_OrderByAcceptNoteListAdapter;
	private MyScrollListener m_OrderByAcceptScrollListener;
	private ListView m_OrderBySubmitNoteListView;
	private ArrayList<String[]> m_OrderBySubmitNoteList;
	private MyAdapter m_OrderBySubmitNoteListAdapter;
	private MyScrollListener m_OrderBySubmitScrollListener;

	/**
	 * Index of the last page merged for the accept-count list; -1 means none yet, so the first
	 * request asks for page 0.
	 */
	private int m_OrderByAcceptPage = -1;
	private int m_OrderBySubmitPage = -1;
	/**
	 * Set to the server's is_end value, where 1 makes StartDownloadNote ignore further requests
	 * for this list.
	 */
	private int m_IsEndOrderByAcceptPage = 0;
	private int m_IsEndOrderBySubmitPage = 0;
	/**
	 * True from scheduling a download until HandleDownloadRes finishes, so scroll callbacks don't
	 * start a second request for the same list.
	 */
	private boolean m_IsDownloadingByAccept = false;
	private boolean m_IsDownloadingBySubmit = false;
	private UserLogin m_LoginMgr;
	private String m_PreViewType; // 上一个页面 用来判读activity退出的返回状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_note);
		super.onCreate(savedInstanceState);
		m_LoginMgr = new UserLogin(this);

		Intent intent = this.getIntent();
		m_WordID = intent.getIntExtra("WordID", 0);
		m_WordName = intent.getStringExtra("WordName");
		m_PreViewType = intent.getStringExtra("ViewType");
		m_ExitBtn = (Button) findViewById(R.id.ExitBtn);
		m_ExitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YuFaActivity.this.Exit();
			}
		});

		m_WordNameText = (TextView) findViewById(R.id.WordNameText);
		m_WordNameText.setText(m_WordName);

		m_TabBtn1 = (Button) findViewById(R.id.btn1);
		m_TabBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YuFaActivity.this.ChangeTabSel(0);
				YuFaActivity.this.m_ViewPager.setCurrentItem(0);
			}
		});
		m_TabBtn2 = (Button) findViewById(R.id.btn2);
		m_TabBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YuFaActivity.this.ChangeTabSel(1);
				YuFaActivity.this.m_ViewPager.setCurrentItem(1);
			}
		});
		((Button) findViewById(R.id.btn2)).setText("语法编辑");

		m_ViewList = new ArrayList<View>();
		m_NoteListView = LayoutInflater.from(this).inflate(
				R.layout.study_note_list, null);
		m_EditNoteView = LayoutInflater.from(this).inflate(
				R.layout.study_note_edit, null);
		m_ViewList.add(m_NoteListView);
		m_ViewList.add(m_EditNoteView);

		m_ViewPager = (ViewPager) findViewById(R.id.NoteViewPager);
		m_MyPagerAdapter = new MyPagerAdapter();
		m_ViewPager.setAdapter(m_MyPagerAdapter);
		m_ViewPager.setOnPageChangeListener(new MyPagerChangedListener());

		TextView titleText = (TextView) m_EditNoteView.findViewById(R.id.text1);
		titleText.setText("我的语法：");
		EditText noteEditText = (EditText) m_EditNoteView
				.findViewById(R.id.noteEditText);
		noteEditText.setHint("你可以在这里编辑你的语法");
		TextView acc_noteText = (TextView) m_EditNoteView
				.findViewById(R.id.acc_noteText);
		acc_noteText.setHint("你可以通过网络分享，寻找适合你的语法方案");

		m_ChangeOrderTypeLayout = (RelativeLayout) findViewById(R.id.ChangeArrayLayout);

		// The accept-count list starts visible and starts loading at the end of onCreate; the
		// submit-time list is fetched only when first switched to.
		m_OrderforTime = false;
		m_OrderByAcceptCountBtn = (ImageView) findViewById(R.id.OrderByAcceptCountBtn);
		m_OrderBySubmitTimeBtn = (ImageView) findViewById(R.id.OrderBySubmitTimeBtn);

		m_OrderBtn = (Button) findViewById(R.id.OrderBtn);
		m_OrderBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_OrderforTime == false) {
					m_OrderforTime = true;
					m_OrderByAcceptNoteListView.setVisibility(View.INVISIBLE);
					m_OrderBySubmitNoteListView.setVisibility(View.VISIBLE);
					m_OrderByAcceptCountBtn
							.setBackgroundResource(R.drawable.acc_2);
					m_OrderBySubmitTimeBtn
							.setBackgroundResource(R.drawable.time_1);

					// Loads only the first page and only if this list was never loaded and nothing
					// is in flight; later pages come from scrolling.
					if ((m_OrderBySubmitPage == -1)
							&& (m_IsDownloadingBySubmit == false)) {
						StartDownloadNote(ListViewType.OrderBySubmit);
					}
				} else {
					m_OrderforTime = false;
					m_OrderByAcceptNoteListView.setVisibility(View.VISIBLE);
					m_OrderBySubmitNoteListView.setVisibility(View.INVISIBLE);
					m_OrderByAcceptCountBtn
							.setBackgroundResource(R.drawable.acc_1);
					m_OrderBySubmitTimeBtn
							.setBackgroundResource(R.drawable.time_2);
					if ((m_OrderByAcceptPage == -1)
							&& (m_IsDownloadingByAccept == false)) {
						StartDownloadNote(ListViewType.OrderByAccept);
					}
				}

			}
		});

		m_OrderByAcceptNoteListView = (ListView) m_NoteListView
				.findViewById(R.id.OrderByAcceptNoteListView);
		m_OrderByAcceptNoteListAdapter = new MyAdapter(
				ListViewType.OrderByAccept);
		m_OrderByAcceptNoteListView.setAdapter(m_OrderByAcceptNoteListAdapter);
		m_OrderByAcceptScrollListener = new MyScrollListener(
				ListViewType.OrderByAccept);
		m_OrderByAcceptNoteListView
				.setOnScrollListener(m_OrderByAcceptScrollListener);
		m_OrderByAcceptNoteListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows without a tag are status rows or notes whose id is "0"; clicking
						// them asks for more data. The one exception is a finished list holding a
						// single row, the no-more message for an empty list, which goes to
						// AcceptNote and switches to the edit page.
						if ((view.getTag() == null)
								&& ((m_IsEndOrderByAcceptPage != 1) || (m_OrderByAcceptNoteList
										.size() != 1))) {// tag不为null是不在提示信息中的点击
							StartDownloadNote(ListViewType.OrderByAccept);
						} else {
							AcceptNote(ListViewType.OrderByAccept, position);
						}
					}
				});
		// Each list begins with a single loading row so the scroll listener sees its end at once,
		// and HandleDownloadRes later removes that row.
		m_OrderByAcceptNoteList = new ArrayList<String[]>();
		m_OrderByAcceptNoteList.add(new String[] { "正在加载。。。。。。" });

		m_OrderBySubmitNoteList = new ArrayList<String[]>();
		m_OrderBySubmitNoteList.add(new String[] { "正在加载。。。。。。" });
		m_OrderBySubmitNoteListView = (ListView) m_NoteListView
				.findViewById(R.id.OrderBySubmitNoteListView);
		m_OrderBySubmitNoteListAdapter = new MyAdapter(
				ListViewType.OrderBySubmit);
		m_OrderBySubmitNoteListView
				.setAdapter(m_OrderBySubmitNoteListAdapter);
		m_OrderBySubmitScrollListener = new MyScrollListener(
				ListViewType.OrderBySubmit);
		m_OrderBySubmitNoteListView
				.setOnScrollListener(m_OrderBySubmitScrollListener);
		m_OrderBySubmitNoteListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if ((view.getTag() == null)
								&& ((m_IsEndOrderBySubmitPage != 1) || (m_OrderBySubmitNoteList
										.size() != 1))) {
							StartDownloadNote(ListViewType.OrderBySubmit);
						} else {
							AcceptNote(ListViewType.OrderBySubmit, position);
						}
					}
				});
		m_OrderByAcceptNoteListView.setVisibility(View.VISIBLE);
		m_OrderBySubmitNoteListView.setVisibility(View.INVISIBLE);

		MyLog.log("Main ThreadID " + Thread.currentThread().getId(),
				MyLog.I);
		// Only the default list is fetched here; InitEditNoteView must run before any user input
		// because it sets m_noteEditText, which Exit and the back key read.
		StartDownloadNote(ListViewType.OrderByAccept);

		InitEditNoteView();
		return;
	}

	private void InitEditNoteView() {
		m_UploadNoteMgr = new UploadStudyNote(this);

		Button sendNote = (Button) m_EditNoteView.findViewById(R.id.shareBtn);
		sendNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String note = YuFaActivity.this.m_noteEditText.getText()
						.toString();
				// Tabs and newlines become spaces before storing or uploading, the same as in Exit
				// and on the back key.
				note = note.replace("\t", " ");
				note = note.replace("\n", " ");
				try {
					ProjectCommon.shared(YuFaActivity.this).m_DBHelper
							.UpdateMyYuFa(note, m_WordID);
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
				// After a successful share both lists drop back to a single loading row with page
				// -1 and end 0, so the next download for each list starts again from page 0 and
				// includes the new note.
				if (m_UploadNoteMgr.UploadYuFa(m_WordID, note) == true) {
					m_OrderByAcceptPage = -1;
					m_OrderBySubmitPage = -1;
					m_IsEndOrderByAcceptPage = 0;
					m_IsEndOrderBySubmitPage = 0;

					m_OrderByAcceptNoteList.clear();
					m_OrderBySubmitNoteList.clear();

					m_OrderByAcceptNoteList.add(new String[] { "正在加载。。。。。。" });
					m_OrderBySubmitNoteList.add(new String[] { "正在加载。。。。。。" });
					m_OrderByAcceptNoteListAdapter.notifyDataSetChanged();
					m_OrderBySubmitNoteListAdapter.notifyDataSetChanged();
				}
				return;
			}
		});

		Button clearBtn = (Button) m_EditNoteView.findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the accepted note both on screen and in the database; the user's own note
				// is left as it is.
				YuFaActivity.this.m_accNoteText.setText("");
				try {
					ProjectCommon.shared(YuFaActivity.this).m_DBHelper
							.UpdateYuFa("", m_WordID);
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
				return;
			}
		});

		m_noteEditText = (EditText) m_EditNoteView
				.findViewById(R.id.noteEditText);
		// Both texts are loaded from the database for m_WordID, the own note into the editor and
		// the accepted note into the scrollable text view.
		m_noteEditText.setText(ProjectCommon.shared(this).m_DBHelper
				.GetMyYuFa(m_WordID));
		m_noteEditText.addTextChangedListener(TextChange_Listener);

		m_accNoteText = (TextView) m_EditNoteView
				.findViewById(R.id.acc_noteText);
		m_accNoteText.setMovementMethod(ScrollingMovementMethod.getInstance());
		m_accNoteText.setText(ProjectCommon.shared(this).m_DBHelper
				.GetYuFa(m_WordID));
	}

	/**
	 * 把我的语法保存到数据库，然后按上一个页面设置返回状态并退出
	 */
	private void Exit() {
		// Exit and the back key save the same way: flatten whitespace, store the own note, log any
		// database error and still leave.
		String note = m_noteEditText.getText().toString();
		note = note.replace("\t", " ");
		note = note.replace("\n", " ");
		try {
			ProjectCommon.shared(YuFaActivity.this).m_DBHelper.UpdateMyYuFa(
					note, m_WordID);
		} catch (MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		// Only the values "Review" and "WordAnswer" set a result and finish; any other view type
		// leaves the activity open.
		if (m_PreViewType.equals("Review")) {
			Intent intent = new Intent();
			this.setResult(ActivityResultID.Review_YuFaList, intent);
			this.finish();
		} else if (m_PreViewType.equals("WordAnswer")) {
			Intent intent = new Intent();
			this.setResult(ActivityResultID.WordAnswer_YuFaList, intent);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 手机按返回键
		// oRet stays false when the back key is handled here; only other keys reach the base
		// class.
		boolean oRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				ProjectCommon.shared(YuFaActivity.this).m_DBHelper.UpdateMyYuFa(
						m_noteEditText.getText().toString().replace("\t", " ").replace("\n", " "), m_WordID);
			} catch (MyDBException e) {
				MyLog.ExceptionLog(e);
			}
			if (m_PreViewType.equals("Review")) {
				Intent intent = new Intent();
				this.setResult(ActivityResultID.Review_YuFaList, intent);
				this.finish();
			} else if (m_PreViewType.equals("WordAnswer")) {
				Intent intent = new Intent();
				this.setResult(ActivityResultID.WordAnswer_YuFaList, intent);
				this.finish();
			}
		} else {
			oRet = super.onKeyDown(keyCode, event);
		}
		return oRet;
	}

	/**
	 * Sends one blocking GET for a page of notes; order_type is the ListViewType value and page
	 * counts from 0. Any non-200 status throws, and the body lines are joined with no newlines
	 * before being parsed as JSON.
	 */
	private JSONObject ConnectToServer(int order_type, int page)
			throws Exception {
		JSONObject jsonObject = null;
		ProjectCommon pCommon = ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		String url = pCommon.m_DBHelper.GetServerUrl() + "/api/find_yufa.php"
				+ "?account=" + Uri.encode(account) + "&c_type=" + pCommon.m_DeviceType
				+ "&v_client=" + pCommon.getVersionName() + "&word_id="
				+ m_WordID + "&order_type=" + order_type + "&page=" + page;
		MyLog.log("Url:" + url, MyLog.I);
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		// Only the connection timeout is set, at 10 seconds; reading the response has no timeout
		// set here.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		// 发送请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取响应码
		int code = httpResponse.getStatusLine().getStatusCode();
		if (code == 200) {
			InputStream input = httpResponse.getEntity().getContent();
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(input));
			StringBuilder strBuilder = new StringBuilder();
			String str = buffReader.readLine();
			while (str != null) {
				strBuilder.append(str);
				str = buffReader.readLine();
			}
			input.close();
			MyLog.log(">>>>>>" + strBuilder.toString(), MyLog.I);

			jsonObject = new JSONObject(strBuilder.toString());
		} else {
			throw new Exception("服务器链接失败!错误码为" + code);
		}
		return jsonObject;
	}

	/**
	 * 解析线程下载结果
	 * @param order_type 排序方式
	 * @param jsonObject 服务器返回的json对象
	 */
	private void HandleDownloadRes(int order_type, JSONObject jsonObject) {
		MyLog.log("ParseResult ThreadID " + Thread.currentThread().getId(),
				MyLog.I);
		ArrayList<String[]> noteList;
		MyAdapter adapter;
		if (order_type == ListViewType.OrderByAccept) {
			noteList = m_OrderByAcceptNoteList;
			adapter = m_OrderByAcceptNoteListAdapter;
		} else {
			noteList = m_OrderBySubmitNoteList;
			adapter = m_OrderBySubmitNoteListAdapter;
		}
		try{
			// A null object means DownloadTask failed to connect or parse, so a connection error
			// toast is shown and nothing changes.
			if (jsonObject == null) {
				EnglishStudyTool.m_MyMsgDialog.ShowToast(
						getString(R.string.conect_err_msg), YuFaActivity.this);
			}else{
				if (jsonObject.getInt("result") == 1) {
					// Drops the trailing status row, such as the loading row, before appending, so
					// it stays the last row after the new notes.
					int index = noteList.size() - 1;
					if (index >= 0) {
						if (noteList.get(index).length == 1) {
							noteList.remove(index);
						}
					}
					
					// The user's own shares come first in the reply and use five fields, so the
					// user-name slot is filled with a fixed label and element 4 becomes the
					// accepted flag in slot 5.
					if (!jsonObject.isNull("my_yufa")) {// 我的总结在最前面
						JSONArray myArray = jsonObject.getJSONArray("my_yufa");
						int myListLen = myArray.length();
						for (int i = 0; i < myListLen; i++) {
							JSONArray tempArray = (JSONArray) myArray.get(i);
							noteList.add(new String[] { tempArray.get(0) + "",
									tempArray.get(1) + "", tempArray.get(2) + "",
									tempArray.get(3) + "", "我的分享",
									tempArray.get(4) + "" });
						}
					}

					JSONArray jsonArray = jsonObject.getJSONArray("yufa_list");
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONArray tempArray = (JSONArray) jsonArray.get(i);
						// Note row layout: 0 id, 1 content, 2 accept count, 3 submit time in
						// seconds, 4 user name, 5 accepted flag where "1" marks it;
						// MyAdapter.getView reads these positions.
						noteList.add(new String[] { tempArray.get(0) + "",
								tempArray.get(1) + "", tempArray.get(2) + "",
								tempArray.get(3) + "", tempArray.get(4) + "",
								tempArray.get(5) + "" });
					}
					int is_end = jsonObject.getInt("is_end");
					if (is_end == 1) {
						noteList.add(new String[] { "没有更多的语法方案了" });
					} else {
						noteList.add(new String[] { "正在加载。。。。。。" });
					}

					if (order_type == ListViewType.OrderByAccept) {
						m_IsEndOrderByAcceptPage = is_end;
						// Example: the counter at -1 made StartDownloadNote request page 0; after
						// this success it is 0, so the next request asks for page 1.
						m_OrderByAcceptPage++;
					} else {
						m_IsEndOrderBySubmitPage = is_end;
						m_OrderBySubmitPage++;
					}
					adapter.notifyDataSetChanged();
				} else {
					EnglishStudyTool.m_MyMsgDialog.ShowToast(
							jsonObject.getString("msg"), YuFaActivity.this);
				}
			}
		}catch(Exception e){
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("下载语法失败，请稍后再试！",
					YuFaActivity.this);
		}finally{
			if (order_type == ListViewType.OrderByAccept) {
				m_IsDownloadingByAccept = false;
			} else {
				m_IsDownloadingBySubmit = false;
			}
		}
	}

	/**
	 * Runs on the Timer thread. The finally block posts to the main looper even after the catch
	 * returns, so on failure HandleDownloadRes receives null and still clears the downloading
	 * flag.
	 */
	private void DownloadTask(int order_type, int page) {
		MyLog.log("DownloadNote1 ThreadID order_type page "
				+ Thread.currentThread().getId() + " " + order_type + " "
				+ page, MyLog.I);
		JSONObject jsonObject = null;
		try {
			jsonObject = ConnectToServer(order_type, page);
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
			return;
		} finally {
			// 无论成功与否都交给主线程处理，失败时结果为null
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					HandleDownloadRes(msg.what, (JSONObject) msg.obj);
				}
			};
			// The order type travels as msg.what and the JSON as msg.obj, which handleMessage
			// unpacks into HandleDownloadRes.
			Message msg = handler.obtainMessage(order_type, jsonObject);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 开始一个线程去下载语法
	 * @param order_type 排序方式
	 */
	private void StartDownloadNote(int order_type) {
		// Callable from clicks, scrolling and the order button; the guard drops the call when the
		// list is finished or a request is already running.
		int page;
		if (order_type == ListViewType.OrderByAccept) {
			if ((m_IsEndOrderByAcceptPage == 1)
					|| (m_IsDownloadingByAccept == true)) {
				return;
			}
			page = m_OrderByAcceptPage;
			// The flag is set before scheduling, so scroll callbacks in the next 100 ms return
			// early instead of queuing duplicates.
			m_IsDownloadingByAccept = true;
		} else {
			if ((m_IsEndOrderBySubmitPage == 1)
					|| (m_IsDownloadingBySubmit == true)) {
				return;
			}
			page = m_OrderBySubmitPage;
			m_IsDownloadingBySubmit = true;
		}

		// Requests the page after the last merged one, for example page -1 plus 1 gives page 0.
		final int temppage = page + 1;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer is cancelled from its own task, so its thread runs just this one
				// download and then ends.
				if (timer != null) {
					timer.cancel();
				}
				DownloadTask(order_type, temppage);
			}
		}, 100);
	}

	/**
	 * Note rows are accepted only when an account is stored; with none, a login is started and a
	 * notice is shown. A status row at position 0 instead switches to the edit page.
	 */
	private void AcceptNote(int ListType, int pos) {
		String[] NoteInfo;
		if (ListType == ListViewType.OrderByAccept) {
			NoteInfo = m_OrderByAcceptNoteList.get(pos);
		} else {
			NoteInfo = m_OrderBySubmitNoteList.get(pos);
		}
		int len = NoteInfo.length;
		if (len > 1) {
			// Element 0 must be numeric; it is the id sent to the server as yufa_id.
			int NoteID = Integer.parseInt(NoteInfo[0]);
			String note = NoteInfo[1];
			String account = ProjectCommon.shared(this).m_DBHelper
					.GetAccount();
			if (account.equals("")) {
				m_LoginMgr.LoginServer(0);
				EnglishStudyTool.m_MyMsgDialog.ShowToast(
						getString(R.string.notify_login_msg), YuFaActivity.this);
			} else {
				UploadAcceptNote(NoteID, note);
			}
		} else {
			if (pos == 0) {
				ChangeTabSel(1);
				m_ViewPager.setCurrentItem(1);
			}
		}
	}

	/**
	 * Shows a progress dialog, then a worker thread calls the accept API. On success it saves the
	 * server's sync data and the accepted text for m_WordID in one database transaction. The
	 * main-thread handler shows the result, and on success leaves through Exit.
	 */
	private void UploadAcceptNote(int yufa_id, String note) {
		EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog(
				"正在分享语法", YuFaActivity.this);
		class MyManagerRunnable implements Runnable {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				Handler handler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(android.os.Message msg) {
						// Every message closes the progress dialog; only messages that carry
						// showStr also show a toast.
						EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
						Bundle data = msg.getData();
						if (data.containsKey("showStr")) {
							if (data.getBoolean("result") == true) {
								EnglishStudyTool.m_MyMsgDialog.ShowToast(
										data.getString("showStr"),
										YuFaActivity.this);
								Exit();
							} else {
								EnglishStudyTool.m_MyMsgDialog.ShowToast(
										data.getString("showStr"),
										YuFaActivity.this);
							}
						}
					}
				};
				Message msg;
				try {
					ProjectCommon pCommon = ProjectCommon
							.shared(YuFaActivity.this);
					String account = pCommon.m_DBHelper.GetAccount();
					// The check code is the MD5 of the device id joined with the private code,
					// sent along with the device id as identifie.
					String check_code = pCommon.GetMD5(pCommon.m_DeviceId
							+ pCommon.m_PrivateCode);
					String url = pCommon.m_DBHelper.GetServerUrl()
							+ "/api/accept_yufa.php" + "?account=" + Uri.encode(account)
							+ "&password="
							+ pCommon.m_DBHelper.GetPassword() + "&yufa_id="
							+ yufa_id + "&identifie="
							+ pCommon.m_DeviceId + "&client_check_code="
							+ check_code;
					url += "&c_type=" + pCommon.m_DeviceType + "&v_client="
							+ pCommon.getVersionName();
					HttpGet httpGet = new HttpGet(url);
					HttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					// 发送请求
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// 获取响应码
					int code = httpResponse.getStatusLine().getStatusCode();
					if (code == 200) {
						InputStream input = httpResponse.getEntity()
								.getContent();
						BufferedReader buffReader = new BufferedReader(
								new InputStreamReader(input));
						StringBuilder strBuilder = new StringBuilder();
						String str = buffReader.readLine();
						while (str != null) {
							strBuilder.append(str);
							str = buffReader.readLine();
						}
						input.close();
						MyLog.log("strBuilder.toString()>>>>>" + strBuilder.toString(), MyLog.I);
						jsonObject = new JSONObject(strBuilder.toString());
					} else {
						throw new RuntimeException("服务器链接失败!错误码为" + code);
					}
						int res = jsonObject.getInt("result");
						if (res == 1) {
							// Both writes share one transaction: a failure in either rethrows
							// before SetTransactionSuccessful, EndTransaction still runs, and the
							// outer catch reports failure.
							pCommon.m_DBHelper.BeginTransaction();
							try{
								if (!jsonObject.isNull("syn_var")) {
									pCommon.m_DBHelper.saveNetInfo(jsonObject
											.getJSONObject("syn_var"));
								}
								pCommon.m_DBHelper.UpdateYuFa(note,
										m_WordID);
								pCommon.m_DBHelper.SetTransactionSuccessful();
							}catch(Exception e){
								throw e;
							}finally{
								pCommon.m_DBHelper.EndTransaction();
							}
							msg = handler.obtainMessage();
							Bundle data = msg.getData();
							data.putBoolean("result", true);
							data.putString("showStr", "采纳语法成功");
							handler.sendMessage(msg);
						} else {
							msg = handler.obtainMessage();
							Bundle data = msg.getData();
							data.putBoolean("result", false);
							data.putString("showStr", jsonObject.getString("msg"));
							handler.sendMessage(msg);

							// A relogin value of 1 in a refusal starts a login with argument 1,
							// called from this worker thread.
							if (!jsonObject.isNull("relogin")) {
								int relogin = jsonObject.getInt("relogin");
								if (relogin == 1) {// 需要重新登录
									m_LoginMgr.LoginServer(1);
								}
							}
						}
				} catch (Exception e) {
					msg = handler.obtainMessage();
					Bundle data = msg.getData();
					data.putBoolean("result", false);
					data.putString("showStr", "采纳语法失败，请稍后再试!");
					handler.sendMessage(msg);
					MyLog.ExceptionLog(e);
				}finally{
					// 空消息用于关闭进度框
					msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}

		}
		Thread thisThread = new Thread(new MyManagerRunnable());
		thisThread.start();
		return;
	}

	/**
	 * Caps the own note at 280 characters by deleting the overflow just before the cursor.
	 */
	private TextWatcher TextChange_Listener = new TextWatcher() {

		private CharSequence temp; // 监听前的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Only keeps a reference to s; afterTextChanged reads its length as the current
			// length.
			temp = s;

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = m_noteEditText.getSelectionStart();
			editEnd = m_noteEditText.getSelectionEnd();
			int curlen = temp.length();
			if (curlen > 280) {
				EnglishStudyTool.m_MyMsgDialog
						.ShowToast("你输入的字数已经超过了限制", YuFaActivity.this);
				// Example: when the text held in temp is 285 long and the cursor sits at 100,
				// tempSelection is 95 and the five characters before the cursor are removed. The
				// setText call fires this watcher again, but 280 is not over the limit, so that
				// pass changes nothing.
				int tempSelection = editStart - (curlen - 280);
				s.delete(tempSelection, editEnd);
				m_noteEditText.setText(s);
				m_noteEditText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Page 0 shows the list page and its order toggle, page 1 the edit page; other values change
	 * nothing. Callers move the ViewPager themselves.
	 */
	protected void ChangeTabSel(int num) {
		if (num == 0) {
			m_TabBtn1.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_NoteListView.setVisibility(View.VISIBLE);
			m_ChangeOrderTypeLayout.setVisibility(View.VISIBLE);
			m_EditNoteView.setVisibility(View.GONE);
		} else if (num == 1) {
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_s);
			m_NoteListView.setVisibility(View.GONE);
			m_ChangeOrderTypeLayout.setVisibility(View.GONE);
			m_EditNoteView.setVisibility(View.VISIBLE);
		}
	}

	class MyPagerChangedListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab buttons in step when the user swipes instead of tapping a tab.
			YuFaActivity.this.ChangeTabSel(YuFaActivity.this.m_ViewPager
					.getCurrentItem());
		}

	}

	/**
	 * Serves the two fixed views from m_ViewList, adding and removing the same instances, so
	 * isViewFromObject can compare identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_ViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return m_ViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_ViewList.get(position));
			return m_ViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Rows are read live from the list picked by m_ListViewType, so notifyDataSetChanged after
	 * changing that list is enough to refresh it.
	 */
	class MyAdapter extends BaseAdapter {

		private int m_ListViewType;

		private ArrayList<String[]> GetData() {
			if (m_ListViewType == ListViewType.OrderByAccept) {
				return m_OrderByAcceptNoteList;
			} else {
				return m_OrderBySubmitNoteList;
			}
		}

		public MyAdapter(int ListViewType) {
			m_ListViewType = ListViewType;
		}

		@Override
		public int getCount() {
			ArrayList<String[]> data = GetData();
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArrayList<String[]> data = GetData();
			String[] NoteInfo = data.get(position);
			int len = NoteInfo.length;
			// A new row is inflated on every call. Six-entry rows use the note layout and
			// one-entry rows the plain text layout.
			if (len > 1) {
				convertView = LayoutInflater.from(YuFaActivity.this).inflate(
						R.layout.note_item, null);
				TextView AcceptCountText = (TextView) convertView
						.findViewById(R.id.AcceptCountText);
				TextView DateText = (TextView) convertView
						.findViewById(R.id.DateText);
				TextView UserNameText = (TextView) convertView
						.findViewById(R.id.UserNameText);
				TextView NoteContentText = (TextView) convertView
						.findViewById(R.id.NoteContentText);
				NoteContentText.setText(NoteInfo[1]);
				AcceptCountText.setText(NoteInfo[2]);
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Element 3 holds seconds, so it is multiplied by 1000 to get the milliseconds
				// that Date expects.
				String timeStr = sDateFormat.format(new Date(Long.parseLong(NoteInfo[3]) * 1000));
				DateText.setText(timeStr);
				UserNameText.setText(NoteInfo[4]);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.ImageView1);
				if (NoteInfo[5].equals("1")) {
					image.setImageResource(R.drawable.good_2);
				} else {
					image.setImageResource(R.drawable.good_1);
				}
				if (NoteInfo[0].equals("0")) {
				} else {// 非0，说明是服务器返回的note_id
					// Only notes with a non-zero id get a tag, and the item click listeners treat
					// a tagged row as acceptable.
					convertView.setTag(NoteInfo[0]);
				}
			} else {
				convertView = LayoutInflater.from(YuFaActivity.this).inflate(
						R.layout.text_item, null);
				TextView text_view = (TextView) convertView
						.findViewById(R.id.text_view);
				text_view.setText(NoteInfo[0]);
			}
			return convertView;
		}

	}

	/**
	 * Starts loading the next page whenever the last row is on screen; example: first 5 plus 5
	 * visible equals a total of 10, so the next page is requested.
	 */
	class MyScrollListener implements OnScrollListener {

		private int m_ListViewType;

		public MyScrollListener(int ListViewType) {
			m_ListViewType = ListViewType;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// An empty list skips loading, since 0 + 0 would equal 0; lists always hold at least a
			// status row once set up.
			if (totalItemCount != 0) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					StartDownloadNote(m_ListViewType);
				}
			}
		}

	}

	/**
	 * The values are sent to the server as order_type and also used as Message.what to route
	 * results back to the right list.
	 */
	private static class ListViewType {
		public static int OrderByAccept = 1;
		public static int OrderBySubmit = 2;
	}

}

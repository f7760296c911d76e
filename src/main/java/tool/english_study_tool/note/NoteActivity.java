/*
 * Shows the study notes (mnemonics) for one word in a two-page ViewPager: one page holds two
 * server-backed lists of other users' notes, and the other lets the user edit a personal note and
 * see the mnemonic they accepted. Each list pages its data from the server: StartDownloadNote
 * marks the list busy and schedules DownloadTask on a Timer thread, which calls ConnectToServer
 * and posts the JSON to the main thread, where HandleDownloadRes appends rows and clears the busy
 * flag. Tapping a row accepts it through UploadAcceptNote, which saves it locally and closes the
 * screen. The personal note is written to the local database before every exit path.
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
import org.json.JSONArray;
import org.json.JSONObject;

import tool.com.MyException.MyDBException;
import tool.com.MyException.MyMD5Exception;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;

public class NoteActivity extends BaseActivity{

	private TextView m_WordNameText;
	private Button m_ExitBtn;
	private int m_WordID;
	private String m_WordName;
	private Button m_TabBtn1;
	private Button m_TabBtn2;
	
	private ArrayList<View> m_ViewList;
	
	/**
	 * Order codes shared by adapters, scroll listeners and HandleDownloadRes, and sent unchanged
	 * as the server's order_type parameter.
	 */
	private static class ListViewType
	{
		public static int OrderByAccept = 1;
		public static int OrderBySubmit = 2;
	}
	
	/**
	 * True while the submit-time list is the visible one; the order button flips it.
	 */
	private boolean m_OrderforTime = false;

	private View m_NoteListView;
	
	private ListView m_OrderByAcceptNoteListView;
	/**
	 * Each row is either a one-element status row (loading or end-of-list text) or a six-element
	 * note: id, content, accept count, timestamp in seconds, user name and a "1"/other flag that
	 * picks the thumb image.
	 */
	private ArrayList<String[]> m_OrderByAcceptNoteList;
	private MyAdapter m_OrderByAcceptNoteListAdapter;
	private MyScrollListener m_OrderByAcceptScrollListener;
	/**
	 * Index of the last page loaded, -1 meaning none yet; StartDownloadNote requests this value
	 * plus one.
	 */
	private int m_OrderByAcceptPage = -1;
	/**
	 * Copy of the server's is_end field; 1 stops any further StartDownloadNote calls for this
	 * list.
	 */
	private int m_IsEndOrderByAcceptPage = 0;
	/**
	 * Set by StartDownloadNote and cleared only in HandleDownloadRes's finally block, so at most
	 * one request per list is in flight.
	 */
	private boolean m_IsDownloadingByAccept = false;
	
	private ListView m_OrderBySubmitNoteListView;
	private ArrayList<String[]> m_OrderBySubmitNoteList;
	private MyAdapter m_OrderBySubmitNoteListAdapter;
	private MyScrollListener m_OrderBySubmitScrollListener;
	private int m_OrderBySubmitPage = -1;
	private int m_IsEndOrderBySubmitPage = 0;
	private boolean m_IsDownloadingBySubmit = false;
	
	private Button m_OrderBtn;
	private RelativeLayout m_ChangeOrderTypeLayout;
	private ImageView m_OrderByAcceptCountBtn;
	private ImageView m_OrderBySubmitTimeBtn;
	
	private String m_PreViewType;
	private UserLogin m_LoginMgr;
	private View m_EditNoteView;
	private EditText m_noteEditText;
	private TextView m_accNoteText;
	private UploadStudyNote m_UploadNoteMgr;
	private MyPagerAdapter m_MyPagerAdapter;
	private ViewPager m_ViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_note);
		super.onCreate(savedInstanceState);
		
		m_LoginMgr = new UserLogin(this);
		
		Intent intent = getIntent();
		
		// A missing extra gives word id 0, which is still sent to the server and used for database
		// reads.
		m_WordID = intent.getIntExtra("WordID",0);
		m_WordName = intent.getStringExtra("WordName");
		// Decides which result code Exit and onKeyDown return; only "Review" and "WordAnswer" lead
		// to finish().
		m_PreViewType = intent.getStringExtra("ViewType");
		
		m_ExitBtn = (Button)findViewById(R.id.ExitBtn);
		m_ExitBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Exit(0);
			}});
		
		m_WordNameText = (TextView)findViewById(R.id.WordNameText);
		m_WordNameText.setText(m_WordName);
		
		m_TabBtn1 = (Button)findViewById(R.id.btn1);
		m_TabBtn1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tab buttons update their own highlight and then move the pager; swipes take the
				// other route, through MyPagerChangedListener.
				ChangeTabSel(0);
				m_ViewPager.setCurrentItem(0);
			}});
		
		m_TabBtn2 = (Button)findViewById(R.id.btn2);
        m_TabBtn2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ChangeTabSel(1);
				m_ViewPager.setCurrentItem(1);
			}});
		
        m_ViewList = new ArrayList<View>();
        // Both pages are inflated once and kept in m_ViewList, so MyPagerAdapter always hands the
        // pager these same two views.
        m_NoteListView = LayoutInflater.from(this).inflate(R.layout.study_note_list, null);
        m_EditNoteView = LayoutInflater.from(this).inflate(R.layout.study_note_edit, null);
        
        m_ViewList.add(m_NoteListView);
        m_ViewList.add(m_EditNoteView);
        
		m_ViewPager = (ViewPager)findViewById(R.id.NoteViewPager); 
	    m_MyPagerAdapter = new MyPagerAdapter();
	    m_ViewPager.setAdapter(m_MyPagerAdapter);
	    m_ViewPager.setOnPageChangeListener(new MyPagerChangedListener());
        
        m_ChangeOrderTypeLayout = (RelativeLayout)findViewById(R.id.ChangeArrayLayout);
        
        m_OrderforTime = false;
        m_OrderByAcceptCountBtn = (ImageView) findViewById(R.id.OrderByAcceptCountBtn);
        m_OrderBySubmitTimeBtn = (ImageView) findViewById(R.id.OrderBySubmitTimeBtn);
        
        m_OrderBtn = (Button) findViewById(R.id.OrderBtn);
        m_OrderBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Swaps which list is visible and the highlighted sort icon; both ListViews stay
				// attached and keep their loaded rows.
				if (m_OrderforTime == false)
				{
					m_OrderforTime = true;
					m_OrderByAcceptNoteListView.setVisibility(View.INVISIBLE);
					m_OrderBySubmitNoteListView.setVisibility(View.VISIBLE);
					m_OrderByAcceptCountBtn.setBackgroundResource(R.drawable.acc_2);
					m_OrderBySubmitTimeBtn.setBackgroundResource(R.drawable.time_1);
					
					// The submit-time list is fetched lazily: only the first time it is shown,
					// when no page has loaded and no request is running.
					if (m_OrderBySubmitPage == -1 && m_IsDownloadingBySubmit == false)
					{
						StartDownloadNote(ListViewType.OrderBySubmit);
					}
				}
				else
				{
					m_OrderforTime = false;
					m_OrderByAcceptNoteListView.setVisibility(View.VISIBLE);
					m_OrderBySubmitNoteListView.setVisibility(View.INVISIBLE);
					m_OrderByAcceptCountBtn.setBackgroundResource(R.drawable.acc_1);
					m_OrderBySubmitTimeBtn.setBackgroundResource(R.drawable.time_2);
					
					if (m_OrderByAcceptPage == -1 && m_IsDownloadingByAccept == false)
					{
						StartDownloadNote(ListViewType.OrderByAccept);
					}
				}
			}});
        
        m_OrderByAcceptNoteListView = (ListView) m_NoteListView.findViewById(R.id.OrderByAcceptNoteListView);
        //定义Adapter
        m_OrderByAcceptNoteListAdapter = new MyAdapter(ListViewType.OrderByAccept);
        //适配器加载数据
        m_OrderByAcceptNoteListView.setAdapter(m_OrderByAcceptNoteListAdapter);
        //设置ListView滑动状态的监听
        m_OrderByAcceptScrollListener = new MyScrollListener(ListViewType.OrderByAccept);
        m_OrderByAcceptNoteListView.setOnScrollListener(m_OrderByAcceptScrollListener);
        m_OrderByAcceptNoteListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// A null tag means a status row or a note with id "0"; these trigger another page
				// fetch unless the list holds only the end-of-list row, in which case AcceptNote
				// gets the tap and opens the edit page.
				if (v.getTag() == null && !(m_IsEndOrderByAcceptPage == 1 && m_OrderByAcceptNoteList.size() == 1))
				{
					StartDownloadNote(ListViewType.OrderByAccept);
				}
				else
				{
					AcceptNote(ListViewType.OrderByAccept,pos);
				}
			}});
        
        m_OrderByAcceptNoteList = new ArrayList<String[]>();
        // Each list starts with a loading status row so the adapter has something to draw and the
        // scroll listener sees a non-zero count.
        m_OrderByAcceptNoteList.add(new String[]{"正在加载。。。。。。"});
        
        
        m_OrderBySubmitNoteList = new ArrayList<String[]>();
        m_OrderBySubmitNoteList.add(new String[]{"正在加载。。。。。。"});

		m_OrderBySubmitNoteListView = (ListView) m_NoteListView.findViewById(R.id.OrderBySubmitNoteListView);
		//定义Adapter
		m_OrderBySubmitNoteListAdapter = new MyAdapter(ListViewType.OrderBySubmit);
		//适配器加载数据
		m_OrderBySubmitNoteListView.setAdapter(m_OrderBySubmitNoteListAdapter);
		//设置ListView滑动状态的监听
		m_OrderBySubmitScrollListener = new MyScrollListener(ListViewType.OrderBySubmit);
		m_OrderBySubmitNoteListView.setOnScrollListener(m_OrderBySubmitScrollListener);
		m_OrderBySubmitNoteListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				if (v.getTag() == null && !(m_IsEndOrderBySubmitPage == 1 && m_OrderBySubmitNoteList.size() == 1))
				{
					StartDownloadNote(ListViewType.OrderBySubmit);
				}
				else
				{
					AcceptNote(ListViewType.OrderBySubmit,pos);
				}
			}});
		// The accept-count list is shown first and its first page is requested immediately; the
		// other list waits for the order button.
		m_OrderByAcceptNoteListView.setVisibility(View.VISIBLE);
		m_OrderBySubmitNoteListView.setVisibility(View.INVISIBLE);
		MyLog.log("Main ThreadID " + Thread.currentThread().getId(),MyLog.I);
		StartDownloadNote(ListViewType.OrderByAccept);
		
		InitEditNoteView();
	}
	
	class MyPagerChangedListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab button highlight in step when the user swipes between pages.
			ChangeTabSel(m_ViewPager.getCurrentItem());
		}
	}
	/**
	 * Serves the two prebuilt pages from m_ViewList, adding and removing them from the pager by
	 * position.
	 */
	class MyPagerAdapter extends PagerAdapter{

		//销毁position位置的界面
		 @Override
		 public void destroyItem(View container, int position, Object object) {
			 ((ViewPager)container).removeView(m_ViewList.get(position));
		 }
		 @Override
		 public void finishUpdate(View container) {
		 
		 }
		 //获取当前窗体界面数
		 @Override
		 public int getCount() {
		  return m_ViewList.size();
		 }

		 //初始化position位置的界面
		 @Override
		 public Object instantiateItem(View container, int position) {
		  
		  ((ViewPager) container).addView(m_ViewList.get(position));
		  
		  // The page object is the view itself, which is what lets isViewFromObject compare with
		  // ==.
		  return m_ViewList.get(position);
		 }

		 @Override
		 public boolean isViewFromObject(View view, Object object) {
		  // Identity check works because instantiateItem returns the view it added.
		  return view == object;
		 }

		 @Override
		 public void restoreState(Parcelable state, ClassLoader loader) {
		 
		 }

		 @Override
		 public Parcelable saveState() {
		  // No pager state is saved; both pages are rebuilt in onCreate.
		  return null;
		 }

		 @Override
		 public void startUpdate(View container) {
		 }
	}
	/**
	 * Wires the edit page: the share button saves and uploads the note, the clear button wipes the
	 * stored accepted mnemonic, and both text views are filled from the database.
	 */
	private void InitEditNoteView()
	{
		m_UploadNoteMgr = new UploadStudyNote(this);

		Button sendNote = (Button)m_EditNoteView.findViewById(R.id.shareBtn);
		sendNote.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tabs and newlines become spaces before saving, matching what Exit and onKeyDown
				// store.
				String note = m_noteEditText.getText().toString().replace("\t"," ").replace("\n"," ");
				try {
					ProjectCommon.shared(NoteActivity.this).m_DBHelper.UpdateStudyNote(note,m_WordID);
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
				final String fNote = note;
				// The upload runs off the main thread; any result has to be posted back through a
				// main-looper Handler before it touches views or list data.
				new Thread(new Runnable(){
					public void run() {
						boolean result = m_UploadNoteMgr.UploadNote(m_WordID,fNote);
						Handler handle = new Handler(Looper.getMainLooper())  
			            { 
			    			@Override
			    			public void handleMessage(Message msg) {
			    				// After a successful upload both lists go back to their initial
			    				// state (page -1, not at end, a single loading row), so the next
			    				// fetch starts from page 0 and includes the new note.
			    				m_OrderByAcceptPage = -1;
			    		        m_OrderBySubmitPage = -1;
			    		        m_IsEndOrderByAcceptPage = 0;
			    		        m_IsEndOrderBySubmitPage = 0;
			    		        m_OrderByAcceptNoteList.clear();
			    		        m_OrderBySubmitNoteList.clear();
			    		        m_OrderByAcceptNoteList.add(new String[]{"正在加载。。。。。。"});
			    		        m_OrderBySubmitNoteList.add(new String[]{"正在加载。。。。。。"});
			    		        m_OrderByAcceptNoteListAdapter.notifyDataSetChanged();
			    		        m_OrderBySubmitNoteListAdapter.notifyDataSetChanged();
			    				EnglishStudyTool.m_MyMsgDialog.ShowToast("上传助记成功",NoteActivity.this);
			    			}
			            };
			            // The handler is created either way, but a message is posted only on
			            // success; a failed upload changes nothing on screen.
			            if (result)
			            {
			                Message msg = handle.obtainMessage(); 
			                handle.sendMessage(msg);
			            }
					}
				}).start();
			}});
		
		Button clearBtn = (Button)m_EditNoteView.findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears only the accepted mnemonic, both on screen and in the database; the
				// user's own note is untouched.
				m_accNoteText.setText("");
				try {
					ProjectCommon.shared(NoteActivity.this).m_DBHelper.UpdateStudyMnemonic("",m_WordID);
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}});
		
		m_noteEditText = (EditText)m_EditNoteView.findViewById(R.id.noteEditText);
		// The edit box starts from the locally saved note, and the length watcher is attached only
		// after this initial setText.
		m_noteEditText.setText(ProjectCommon.shared(this).m_DBHelper.GetStudyNote(m_WordID));
		m_noteEditText.addTextChangedListener(TextChange_Listener);
		
		m_accNoteText = (TextView)m_EditNoteView.findViewById(R.id.acc_noteText);
		m_accNoteText.setMovementMethod(ScrollingMovementMethod.getInstance());  
		m_accNoteText.setText(ProjectCommon.shared(this).m_DBHelper.GetStudyMnemonic(m_WordID));
	}
	/**
	 * Saves the edited note, then returns a result code of the caller's base ID plus codeID: 0 for
	 * the exit button and 100 after a note is accepted.
	 */
	private void Exit(int codeID)
	{
		String note = m_noteEditText.getText().toString().replace("\t"," ").replace("\n"," ");
		try {
			ProjectCommon.shared(this).m_DBHelper.UpdateStudyNote(note,m_WordID);
		} catch (MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		
		if (m_PreViewType.equals("Review"))
		{
			Intent intent = new Intent();
	    	// For example, Exit(100) from a "Review" caller sets ActivityResultID.Review_NoteList
	    	// + 100.
	    	setResult(codeID + ActivityResultID.Review_NoteList,intent);
	    	finish();
		}
		else if (m_PreViewType.equals("WordAnswer"))
		{
			Intent intent = new Intent();
	    	setResult(codeID + ActivityResultID.WordAnswer_NoteList,intent);
	    	finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same save and result setting as Exit(0), with no offset added.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			try {
				ProjectCommon.shared(this).m_DBHelper.UpdateStudyNote(m_noteEditText.getText().toString().replace("\t"," ").replace("\n"," "),m_WordID);
			} catch (MyDBException e) {
				MyLog.ExceptionLog(e);
			}
			if (m_PreViewType.equals("Review"))
			{
				Intent intent = new Intent();
		    	setResult(ActivityResultID.Review_NoteList,intent);
		    	finish();
			}
			else if (m_PreViewType.equals("WordAnswer"))
			{
				Intent intent = new Intent();
		    	setResult(ActivityResultID.WordAnswer_NoteList,intent);
		    	finish();
			}
		    // Returning false after finish() leaves the back key unconsumed; when the view type
		    // matches neither caller, the screen does not finish here.
		    return false;
		} 
		else 
		{
		    return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds a GET request for one page of notes for m_WordID in the given order and returns the
	 * parsed JSON body; it runs on the Timer thread, not the main thread.
	 */
	private JSONObject ConnectToServer(int order_type,int page) throws Exception
	{
		ProjectCommon pCommon = ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		String url = pCommon.m_DBHelper.GetServerUrl()+"/api/find_mnemonic.php";
		url += "?account="+Uri.encode(account);
		url += "&c_type="+pCommon.m_DeviceType;
		url += "&v_client="+ pCommon.getVersionName();
		url += "&word_id="+ m_WordID;
		url += "&order_type="+ order_type;
		url += "&page="+ page;
		
		MyLog.log("Url:" + url, MyLog.I);
		
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		
		// Only the connect timeout is set, to 10 seconds; reading the response has no timeout
		// here.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		
		/**执行HTTP GET请求*/
		HttpResponse httpResponse = httpClient.execute(httpGet);
		
		/**判断请求是否成功*/
		int code = httpResponse.getStatusLine().getStatusCode();
		// Any status other than 200 becomes an exception, which DownloadTask logs before passing
		// on a null result.
		if (code == 200) 
		{
			InputStream input = httpResponse.getEntity().getContent();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
			StringBuilder strBuilder = new StringBuilder();
			String line = buffReader.readLine();
			
	        while (line != null) 
	        {
	        	strBuilder.append(line);
	        	line = buffReader.readLine();
	        }
	        
	        input.close();
	        
	        MyLog.log(">>>>>>"+strBuilder.toString(),MyLog.I);
			return new JSONObject(strBuilder.toString());
		}
		else
		{
			throw new Exception("服务器链接失败!错误码为"+code);
		}
	}
	
	/**
	 * Runs on the main thread via DownloadTask's handler and merges one page into the chosen list.
	 * A null object means the request failed and only a toast is shown.
	 */
	private void HandleDownloadRes(int order_type,JSONObject jsonObject)
	{
		MyLog.log("ParseResult ThreadID " + Thread.currentThread().getId(),MyLog.I);
		ArrayList<String[]> noteList;
		MyAdapter adapter;
		if (order_type == ListViewType.OrderByAccept)
		{
			noteList = m_OrderByAcceptNoteList;
			adapter = m_OrderByAcceptNoteListAdapter;
		}
		else
		{
			noteList = m_OrderBySubmitNoteList;
			adapter = m_OrderBySubmitNoteListAdapter;
		}
		try {
			// The early return still reaches finally, so the busy flag is cleared and scrolling
			// can retry.
			if (jsonObject == null)
			{
				EnglishStudyTool.m_MyMsgDialog.ShowToast(getString(R.string.conect_err_msg),NoteActivity.this);
				return;
			}
			if (jsonObject.getInt("result") == 1)
			{
				// A trailing one-element row is the loading placeholder; it is dropped so the new
				// rows follow the existing notes directly.
				int index = noteList.size() - 1;
				if (index >= 0)
				{
					if (noteList.get(index).length == 1)
					{
						//删除正在加载标记
						noteList.remove(index);
					}
				}
				
				// The user's own notes arrive as five-element arrays; the user-name slot is filled
				// with a fixed "my share" label, giving the same six-field shape as the other
				// rows.
				if (!jsonObject.isNull("my_mnemonic"))
				{
					JSONArray myArray = jsonObject.getJSONArray("my_mnemonic");
					
					int len = myArray.length();
					for(int i = 0; i < len; i++)
					{
						JSONArray tempArray = (JSONArray)myArray.get(i);
						noteList.add(new String[]{
								""+tempArray.get(0),
								""+tempArray.get(1),
								""+tempArray.get(2),
								""+tempArray.get(3),
								"我的分享",
								""+tempArray.get(4)
								});
					}
				}
				
				// Unlike my_mnemonic, this array is required; if it is missing, getJSONArray
				// throws, the catch shows a toast, and the page counter is not advanced.
				JSONArray jsonArray = jsonObject.getJSONArray("mnemonic_list");
				
				int len = jsonArray.length();
				for(int i = 0; i < len; i++)
				{
					JSONArray tempArray = (JSONArray)jsonArray.get(i);
					noteList.add(new String[]{
							""+tempArray.get(0),
							""+tempArray.get(1),
							""+tempArray.get(2),
							""+tempArray.get(3),
							""+tempArray.get(4),
							""+tempArray.get(5)
							});
				}
				// The trailing row shows the end-of-list text when is_end is 1 and a fresh loading
				// placeholder otherwise, and the next successful page replaces that placeholder.
				int is_end = jsonObject.getInt("is_end");
				if (is_end == 1)
				{
					noteList.add(new String[]{"没有更多的助记方案了"});
				}
				else
				{
					noteList.add(new String[]{"正在加载。。。。。。"});
				}
				// The page counter advances only on success: starting at -1, the first request
				// asks for page 0 and then sets the counter to 0, so the next request asks for
				// page 1.
				if (order_type == ListViewType.OrderByAccept)
				{
					m_IsEndOrderByAcceptPage = is_end;
					m_OrderByAcceptPage++;
				}
				else
				{	
					m_IsEndOrderBySubmitPage = is_end;
					m_OrderBySubmitPage++;
				}
				adapter.notifyDataSetChanged();
			}
			else
			{
				EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"),NoteActivity.this);
			}
		} 
		catch (Exception e) {
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("下载助记失败，请稍后再试！",NoteActivity.this);
		}
		finally
		{
			// Clearing the busy flag on every outcome, including server errors and parse
			// exceptions, is what allows the next scroll or tap to request again.
			if (order_type == ListViewType.OrderByAccept)
			{
				m_IsDownloadingByAccept = false;
			}
			else
			{
				m_IsDownloadingBySubmit= false;
			}
		}
	}
	
	/**
	 * Worker-side half of a page fetch: it calls the server and always posts the JSON, or null, to
	 * the main looper.
	 */
	private void DownloadTask(final int order_type,final int page)
	{
		MyLog.log("DownloadNote1 ThreadID order_type page " + Thread.currentThread().getId() + " " + order_type + " " + page,MyLog.I);
        JSONObject jsonObject = null;
        try {
        	jsonObject = ConnectToServer(order_type,page);
        } catch (Exception e) {
        	MyLog.ExceptionLog(e);
        	return;
        } finally {
        	// Always post the result (null on failure) so the main thread clears the downloading flag
        	Handler handler = new Handler(Looper.getMainLooper())  
            { 
    			@Override
    			public void handleMessage(Message msg) {
    				
    				super.handleMessage(msg);
    				HandleDownloadRes(msg.what,(JSONObject)msg.obj);
    			}
            };

            // The message's what field carries the order type, so the main-thread handler knows
            // which list the JSON belongs to.
            Message msg = handler.obtainMessage(order_type, jsonObject);
            handler.sendMessage(msg);
        }
	}
	/**
	 * Entry point for all page fetches; it skips the call when the list has reached its end or a
	 * request is in flight, otherwise marks the list busy and starts the fetch after a 100 ms
	 * delay.
	 */
	private void StartDownloadNote(int order_type)
	{
		int page;
		if (order_type == ListViewType.OrderByAccept)
		{
			if (m_IsEndOrderByAcceptPage == 1 || m_IsDownloadingByAccept)
			{
				return;
			}
			page = m_OrderByAcceptPage;
			m_IsDownloadingByAccept = true;
		}
		else
		{
			if (m_IsEndOrderBySubmitPage == 1 || m_IsDownloadingBySubmit)
			{
				return;
			}
			page = m_OrderBySubmitPage;
			m_IsDownloadingBySubmit = true;
		}
		
		final int f_OrderType = order_type;
		// The page is captured now: with the counter at 2, page 3 is requested even if the counter
		// changes before the timer fires.
		final int temppage = page + 1;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread once this single run
                // finishes.
                if (timer != null) {
                    timer.cancel();
                }

                DownloadTask(f_OrderType,temppage);
            }
        }, 100);
	}
	
	//采纳助记
	private void AcceptNote(int ListType,int pos)
	{
		// Handles a row tap. A note row is accepted, or a login is started when no account is
		// stored; a status row at position 0 switches to the edit page.
		String[] NoteInfo;
		
		if (ListType == ListViewType.OrderByAccept)
		{
			NoteInfo = m_OrderByAcceptNoteList.get(pos);
		}
		else
		{
			NoteInfo = m_OrderBySubmitNoteList.get(pos);
		}
		int len = NoteInfo.length;
		// Only six-element note rows carry an id and content; the first field must parse as an
		// int, or parseInt throws.
		if (len > 1)
		{
			int NoteID = Integer.parseInt(NoteInfo[0]);
			String note = NoteInfo[1];
			// An empty account means no login; a login is started, and the note is not accepted
			// until the user taps again.
			if (ProjectCommon.shared(this).m_DBHelper.GetAccount().equals(""))
			{
				m_LoginMgr.LoginServer(0);
				EnglishStudyTool.m_MyMsgDialog.ShowToast(getString(R.string.notify_login_msg),this);
			}
			else
			{
				UploadAcceptNote(NoteID,note);
			}
		}
		else if (pos == 0)
		{
			// Position 0 with a status row means the list has no notes, so the user is taken to
			// the edit page to write one.
			ChangeTabSel(1);
			m_ViewPager.setCurrentItem(1);
		}
	}
	
	/**
	 * Sends the accept request for one mnemonic on a worker thread, then on the main thread saves
	 * it as the word's accepted mnemonic and exits with code offset 100.
	 */
	private void UploadAcceptNote(int mnemonic_id,String note)
	{
		ProjectCommon pCommon = ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		String url;
		try {
			// The client check code is the MD5 of the device id joined with the private code; if
			// hashing fails, no request is sent.
			String check_code = pCommon.GetMD5(pCommon.m_DeviceId + pCommon.m_PrivateCode);
			
			url = pCommon.m_DBHelper.GetServerUrl()+"/api/accept_mnemonic.php";
			url += "?account="+Uri.encode(account);
			url += "&password="+pCommon.m_DBHelper.GetPassword();
			url += "&mnemonic_id="+mnemonic_id;
			
			url += "&identifie="+pCommon.m_DeviceId;
			url += "&client_check_code="+check_code;
			
			url += "&c_type="+pCommon.m_DeviceType;
			url += "&v_client="+ pCommon.getVersionName();
		} catch (MyMD5Exception e2) {
			MyLog.ExceptionLog(e2);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("采纳助记失败，请稍后再试!", this);
			return;
		}

		final String fUrl = url;
		
		// Network work stays off the main thread, and every outcome is posted back through a
		// main-looper Handler before touching UI or the database.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					HttpGet httpGet = new HttpGet(fUrl);
					HttpClient httpClient = new DefaultHttpClient();
					
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
					
					/**执行HTTP GET请求*/
					HttpResponse httpResponse = httpClient.execute(httpGet);
					
					/**判断请求是否成功*/
					int code = httpResponse.getStatusLine().getStatusCode();
					// The body is read in full and parsed here, on the worker, so only the parsed
					// object is handed to the handler.
					if (code == 200) 
					{
						InputStream input = httpResponse.getEntity().getContent();
						BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
						StringBuilder strBuilder = new StringBuilder();
						String line = buffReader.readLine();
						
				        while (line != null) 
				        {
				        	strBuilder.append(line);
				        	line = buffReader.readLine();
				        }
				        
				        input.close();
				        MyLog.log("strBuilder.toString()>>>>>"+strBuilder.toString(),MyLog.I);
						final JSONObject jsonObject = new JSONObject(strBuilder.toString());
						
						Handler handler = new Handler(Looper.getMainLooper())
						{

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								try {
									// A result of 1 means the server accepted; anything else shows
									// the server's msg text.
									int res = jsonObject.getInt("result");
									if (res == 1)
									{
										ProjectCommon pCommon = ProjectCommon.shared(NoteActivity.this);
										// The sync values and the accepted mnemonic are written in
										// one transaction, so either both are kept or neither.
										pCommon.m_DBHelper.BeginTransaction();
										try
										{
											if (!jsonObject.isNull("syn_var"))
											{
												pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
											}
											pCommon.m_DBHelper.UpdateStudyMnemonic(note,m_WordID);
											pCommon.m_DBHelper.SetTransactionSuccessful();
										}catch (Exception e) {
							                // Rethrowing after the finally block has ended the
							                // transaction sends the error to the outer catch,
							                // which shows the failure toast instead of exiting.
							                throw e;
							            } finally {
							            	pCommon.m_DBHelper.EndTransaction();
							            }
										// Exit is reached only after the transaction commits.
										Exit(100);
									}
									else
									{
										EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"),NoteActivity.this);
										// relogin is optional; only the value 1 starts a new
										// login.
										if (!jsonObject.isNull("relogin"))
										{
											//需要重新登陆
											int relogin = jsonObject.getInt("relogin");
											if (relogin == 1)
											{
												m_LoginMgr.LoginServer(1);
											}
										}
									}
								} catch (Exception e) {
									MyLog.ExceptionLog(e);
									EnglishStudyTool.m_MyMsgDialog.ShowToast("采纳助记失败，请稍后再试!", NoteActivity.this);
								}
								finally
								{
									// The progress dialog is cancelled whatever the outcome of the
									// server reply.
									EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
								}
							}
						};
			            Message msg = handler.obtainMessage();
			            handler.sendMessage(msg);
					}
					else
					{
						// A non-200 status goes to the catch below, so it gets the same failure
						// toast as network and parse errors.
						throw new RuntimeException("服务器链接失败!错误码为"+code);
					}
				} 
				catch (Exception e) {
					MyLog.ExceptionLog(e);
					// Toasts must be shown from the main thread, so the failure message is posted
					// rather than shown here.
					Handler handler = new Handler(Looper.getMainLooper())
					{
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							EnglishStudyTool.m_MyMsgDialog.ShowToast("采纳助记失败，请稍后再试!", NoteActivity.this);
						}
					};
		            Message msg = handler.obtainMessage();
		            handler.sendMessage(msg);
				}
			}}).start();
	}
	
	/**
	 * Requests the next page for its list whenever the last row is on screen; StartDownloadNote's
	 * flags turn repeated callbacks into at most one request.
	 */
	class MyScrollListener implements OnScrollListener
	{
		private int m_ListViewType;
		public MyScrollListener(int ListViewType)
		{
			m_ListViewType = ListViewType;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			// An empty adapter would make 0 + 0 == 0 and trigger a fetch, so it is skipped.
			if(totalItemCount == 0)
            {
                return;
            }
            //当屏幕内可见条数加上上一页的数据数量等于总数量时，开始加载下一页
            if(firstVisibleItem+visibleItemCount == totalItemCount) 
            {
                // For example, rows 5 to 10 visible gives 5 + 6 == 11 total, meaning the bottom
                // status row is showing.
                StartDownloadNote(m_ListViewType);
            }
        }
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
		}
	}
	
	/**
	 * Draws one of the two note lists, choosing which list by its type code on every call, so it
	 * reflects in-place changes after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter
	{
		private int m_ListViewType;
		public MyAdapter(int ListViewType)
		{
			m_ListViewType = ListViewType;
		}
		@Override
		public int getCount() 
		{
			ArrayList<String[]> data = GetData();
			if (data == null)
				return 0;
			else
				return data.size();
		}
		
		private ArrayList<String[]> GetData()
		{
			return (m_ListViewType == ListViewType.OrderByAccept) ?
					m_OrderByAcceptNoteList : m_OrderBySubmitNoteList;
		}

		@Override
		public Object getItem(int position) 
		{
			// No item objects or ids are provided; click handling reads the list directly by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;
			// A new row view is inflated on every call, and the row's array length picks between
			// the note layout and the plain status text layout.
			String[] NoteInfo = GetData().get(position);
			if (NoteInfo.length > 1)
			{
				view = LayoutInflater.from(NoteActivity.this).inflate(R.layout.note_item, null);
				
				TextView AcceptCountText = (TextView)view.findViewById(R.id.AcceptCountText);
				TextView DateText = (TextView)view.findViewById(R.id.DateText);
				TextView UserNameText = (TextView)view.findViewById(R.id.UserNameText);
				TextView NoteContentText = (TextView)view.findViewById(R.id.NoteContentText);
				NoteContentText.setText(NoteInfo[1]);
				AcceptCountText.setText(NoteInfo[2]);
				
				SimpleDateFormat sDateFormat = new   SimpleDateFormat("yyyy-MM-dd");    
				// The server timestamp is in seconds and is multiplied by 1000 for Date, for
				// example 1000000000 becomes 2001-09-09 in UTC.
				String timeStr  =  sDateFormat.format(new  java.util.Date(Long.parseLong(NoteInfo[3])*1000)); 
				DateText.setText(timeStr);
				UserNameText.setText(NoteInfo[4]);
				
				ImageView image = (ImageView)view.findViewById(R.id.ImageView1);
				// "1" picks the good_2 thumb image, and any other value picks good_1.
				if (NoteInfo[5].equals("1"))
				{
					image.setImageResource(R.drawable.good_2);
				}
				else
				{
					image.setImageResource(R.drawable.good_1);
				}
				// Only rows with a non-"0" id get a tag, and the click listeners treat a tagged
				// view as an acceptable note.
				if (!NoteInfo[0].equals("0"))
				{
					view.setTag(NoteInfo[0]);
				}
			}
			else
			{
				// Status rows show their single string: the loading or end-of-list text.
				view = LayoutInflater.from(NoteActivity.this).inflate(R.layout.text_item, null);
				
				TextView text_view = (TextView)view.findViewById(R.id.text_view);
				text_view.setText(NoteInfo[0]);
			}
			return view;
		}
	}
	/**
	 * Tab 0 shows the lists and the order bar, tab 1 shows the edit page; any other value changes
	 * nothing.
	 */
	protected void ChangeTabSel(int num)
	{
		if (num == 0)
		{
			m_TabBtn1.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			
			m_NoteListView.setVisibility(View.VISIBLE);
			m_ChangeOrderTypeLayout.setVisibility(View.VISIBLE);
			
			m_EditNoteView.setVisibility(View.GONE);
		}
		else if (num == 1)
		{
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_s);
			
			m_NoteListView.setVisibility(View.GONE);
			m_ChangeOrderTypeLayout.setVisibility(View.GONE);
			
			m_EditNoteView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Caps the note at 150 characters by cutting the excess just before the cursor and then
	 * restoring the text and cursor.
	 */
	private TextWatcher TextChange_Listener = new TextWatcher()
    {  
        private CharSequence temp;//监听前的文本 
        private int editStart;//光标开始位置 
        private int editEnd;//光标结束位置 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
            temp = s; 
        } 
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){ 
        } 
        @Override
        public void afterTextChanged(Editable s) { 
        	editStart = m_noteEditText.getSelectionStart();
            editEnd = m_noteEditText.getSelectionEnd();
            // For example, with temp reporting 160 characters and the cursor at 160, tempSelection
            // is 160 - 10 = 150, and the range 150–160 is deleted, leaving 150 characters.
            if (temp.length() > 150)
            {
            	EnglishStudyTool.m_MyMsgDialog.ShowToast("你输入的字数已经超过了限制", NoteActivity.this);
                int tempSelection = editStart - (temp.length() - 150);
            	s.delete(tempSelection, editEnd); 
                // setText triggers this watcher again, but by then the text is within the limit,
                // so the nested call trims nothing.
                m_noteEditText.setText(s); 
                m_noteEditText.setSelection(tempSelection);
            }
        } 
    }; 
}

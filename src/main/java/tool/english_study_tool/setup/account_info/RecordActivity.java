/*
 * Shows a paged list of the user's server messages. onCreate reads the stored unread count, seeds
 * the list with a one-element "loading" row and starts the first download. A Timer thread calls
 * ConnectToServer and posts the resulting JSONObject, or null on failure, to MyHandler, which runs
 * HandleDownloadRes on the UI thread. HandleDownloadRes swaps the trailing status row for the new
 * [time, text] rows, adds a fresh status row and advances m_currPage. MyScrollListener asks for
 * the next page when the last row is visible, and m_isDownInfo keeps requests from overlapping.
 */
package tool.english_study_tool.setup.account_info;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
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

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;

public class RecordActivity extends BaseActivity {
	/**
	 * Static and replaced on every onCreate; it is used only to log in again when the server
	 * answers with relogin set to 1.
	 */
	private static UserLogin m_LoginMgr = null;
	private ListView				m_ListView=null;
	/**
	 * Two-element arrays are [formatted time, message text]; a one-element array is a status row,
	 * always kept as the last entry.
	 */
	private ArrayList<String[]>		m_ListData=null;
	private MyAdapter				m_Adapter=null;
	private MyScrollListener		m_ScrollListener=null;
	/**
	 * Page index sent to the server; it advances only when result is 1, so a failed page is
	 * requested again on the next scroll.
	 */
	private int	m_currPage = 0;
	/**
	 * Stays 0 while the server reports more pages; any other value stops scroll-triggered loading.
	 */
	private int m_isEnd = 0;
	/**
	 * Number of leading rows drawn as new, e.g. 3 marks positions 0 to 2.
	 */
	private int m_newNews = 0;
	/**
	 * Set by StartDownloadNote and cleared by HandleDownloadRes on every outcome, so at most one
	 * request is in flight.
	 */
	private boolean m_isDownInfo = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.record_activity);
		super.onCreate(savedInstanceState);

		m_LoginMgr = new UserLogin(this);
		if(!ProjectCommon.shared(this).m_IsTabletPC)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		downloadHandler = new MyHandler(this);
		Button ExitBtn = (Button) findViewById(R.id.ExitBtn);
		ExitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		try {
			// 读取未读个数
			String sNewNum = ProjectCommon.shared(this).m_DBHelper.getPersonalValue("nNewMsgCount");
			// An empty stored value counts as zero unread messages.
			if(sNewNum.equals("")) sNewNum = "0";
			m_newNews = Integer.parseInt(sNewNum);
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		
		m_ListData = new ArrayList<String[]>();
		m_ListData.add(new String[]{"正在加载消息"});
		m_ListView = (ListView) findViewById(R.id.log_List);
		m_Adapter = new MyAdapter();
		m_ListView.setAdapter(m_Adapter);
		m_ScrollListener = new MyScrollListener();
		m_ListView.setOnScrollListener(m_ScrollListener);
		StartDownloadNote();
	}

	/**
	 * Runs on the Timer thread, never the UI thread; the connect timeout is 10 seconds, and any
	 * status other than 200 throws instead of returning.
	 */
	private JSONObject ConnectToServer() throws Exception {
		JSONObject jObject = null;
		ProjectCommon pCommon = ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		String password = pCommon.m_DBHelper.GetPassword();
		String Url = pCommon.m_DBHelper.GetServerUrl() +
					"/api/get_user_message.php" +
					"?account=" + Uri.encode(account) + 
					"&password=" + password +
					"&c_type=" + pCommon.m_DeviceType +
					"&v_client=" + pCommon.getVersionName() +
					"&page=" + m_currPage;
		// 日志中隐藏密码
		MyLog.log("Url:" + Url.replace("&password=" + password, "&password=***"),MyLog.I);
		HttpGet httpGet = new HttpGet(Url);   
		HttpClient httpClient = new DefaultHttpClient();
		//设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		if(nStatusCode == 200) {
			// 读出文本内容
			InputStream input = httpResponse.getEntity().getContent();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
	    	StringBuilder strBuilder = new StringBuilder();
	    	// Lines are joined with no separator, so newlines in the body are dropped before JSON
	    	// parsing.
	    	String line = buffReader.readLine();   
			while (line != null) {   
			   strBuilder.append(line);   
			   line = buffReader.readLine();
			}
			input.close();
			MyLog.log(">>>>>>"+strBuilder.toString(),MyLog.I);
			// 解析服务器JSON数据
			jObject = new JSONObject(strBuilder.toString());
		}
		else {
			throw new Exception("服务器链接失败!错误码为" + nStatusCode);
		}
		return jObject;
	}
	
	/**
	 * Always runs on the UI thread through MyHandler; a null argument means the request or the
	 * parse failed.
	 */
	private void HandleDownloadRes(JSONObject jObject) {
		MyLog.log("ParseResult ThreadID " + Thread.currentThread().getId(), MyLog.I);
		m_isDownInfo = false;
		try {
			if(jObject != null) {
				// syn_var is saved before result is checked, so failure replies still sync it.
				if(!jObject.isNull("syn_var"))
					ProjectCommon.shared(this).m_DBHelper.saveNetInfo(jObject.getJSONObject("syn_var"));
				int resultCode = jObject.getInt("result");
				if(resultCode == 1) {
					m_currPage++;
					m_isEnd = jObject.getInt("is_end");
					if(!jObject.isNull("syn_var") && !jObject.getJSONObject("syn_var").isNull("nNewMsgCount")) {
						int num = jObject.getJSONObject("syn_var").getInt("nNewMsgCount");
						// A zero from the server leaves the local count alone, so the highlight
						// from onCreate survives.
						if(num != 0) m_newNews = num;
					}
					// 添加服务端返回的消息列表
					int index = m_ListData.size()-1;
					// Only a one-element status row is removed, e.g. [msgA, msgB, loading] becomes
					// [msgA, msgB] before the new page is appended.
					if(index >= 0 && m_ListData.get(index).length == 1) m_ListData.remove(index);
					JSONArray NoteArray = jObject.getJSONArray("msg_list");
					int len = NoteArray.length();
					for(int i=0; i<len; i++) {
						JSONArray tempArray = (JSONArray) NoteArray.get(i);
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// Element 0 is in seconds and Date takes milliseconds, so 1700000000
						// becomes 1700000000000 ms, formatted in the device's default time zone.
						String timeStr = sDateFormat.format(new Date(tempArray.getLong(0)*1000));
						m_ListData.add(new String[]{timeStr, tempArray.get(1)+""});
					}
					// The new status row goes last, so the next page can remove it the same way.
					if(m_isEnd == 0) m_ListData.add(new String[]{"正在加载消息"});
					else m_ListData.add(new String[]{"没有更多的消息了"});
					m_Adapter.notifyDataSetChanged();
					// 更新页面未读数量
					ProjectCommon.shared(this).m_DBHelper.UpdatePersonalValue("nNewMsgCount", "0");
				}
				else {
					if(!jObject.isNull("relogin") && 1==jObject.getInt("relogin"))
						m_LoginMgr.LoginServer(1);
					EnglishStudyTool.m_MyMsgDialog.ShowToast(jObject.getString("msg"), this);
				}
			}
			else {
				EnglishStudyTool.m_MyMsgDialog.ShowToast(getString(R.string.conect_err_msg), this);
			}
		}
		catch(Exception e) {
			// A missing key or bad element type lands here, and the list keeps its earlier rows.
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("下载失败，请稍后再试！", this);
		}
	}
	
	// 创建Handler进行消息传递
	static class MyHandler extends Handler {
		WeakReference<RecordActivity> mActivity;
		MyHandler(RecordActivity activity){
			mActivity = new WeakReference<RecordActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			RecordActivity theActivity = mActivity.get();
			if(theActivity != null)
				theActivity.HandleDownloadRes((JSONObject)msg.obj);
		}
	}
	MyHandler downloadHandler;

	/**
	 * Returns at once while a request is pending; otherwise a one-shot Timer runs the download
	 * after 100 ms.
	 */
	private void StartDownloadNote() {
		if(m_isDownInfo) return;
		m_isDownInfo = true;
		// 在线程中获取消息数据
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run(){
				// Cancelling after the single run lets the timer's thread end.
				if(timer != null)timer.cancel();
				try {
					JSONObject jObject = ConnectToServer();
					Message message = new Message();
					message.what = 0;
					message.obj = jObject;
	            	// 发送消息
	            	downloadHandler.sendMessage(message);
				} catch (Exception e) {
					MyLog.ExceptionLog(e);
					// An empty message carries a null obj, which HandleDownloadRes reports as a
					// connection error and uses to clear m_isDownInfo.
					downloadHandler.sendEmptyMessage(0);
				}
			}
		}, 100);
	}
	
	
	/**
	 * A new view is inflated on every call and convertView is ignored; the layout is chosen by the
	 * row array's length.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() { return m_ListData.size(); }
		@Override
		public Object getItem(int position) { return null; }
		@Override
		public long getItemId(int position) { return 0; }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			String[] NoteInfo = m_ListData.get(position);
			int len = NoteInfo.length;
			View view;
			if(len > 1) {
				view = LayoutInflater.from(RecordActivity.this).inflate(R.layout.record_list_item, null);
				TextView title = (TextView)view.findViewById(R.id.title);
				TextView info = (TextView)view.findViewById(R.id.info);
				title.setText(NoteInfo[0]);
				// Positions below m_newNews get the prefix and black text; with m_newNews 2, rows
				// 0 and 1 are marked.
				if(position < m_newNews) {
					info.setText("【新】" + NoteInfo[1]);
					info.setTextColor(getResources().getColor(R.color.black));				
				}
				else {
					info.setText(NoteInfo[1]);
					info.setTextColor(getResources().getColor(R.color.btn_normal));
				}
			}
			else {	// 正在加载或者没有更多了
				view = LayoutInflater.from(RecordActivity.this).inflate(R.layout.text_item, null);  
				TextView text_view = (TextView)view.findViewById(R.id.text_view);
				text_view.setText(NoteInfo[0]);
			}
			
			return view;
		}
	}
	class MyScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		@Override
		public void onScroll(AbsListView view, int FirstVisibleItem, int VisibleItemCount,int TotalItemCount) {
			// Fires when the last row is visible; a zero TotalItemCount is skipped, and repeat
			// calls are filtered by m_isDownInfo.
			if (m_isEnd == 0 && TotalItemCount != 0 && (FirstVisibleItem + VisibleItemCount) ==  TotalItemCount) {
				StartDownloadNote();
			}
		}
	}
}

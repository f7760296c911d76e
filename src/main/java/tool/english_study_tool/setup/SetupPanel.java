/*
 * Runs the settings screen as a grouped list and routes each tap to login, purchase, help pages,
 * backup or sync, data clearing, version check or feedback. The list view, row data, adapter,
 * managers and context are static fields filled by onCreate, so the static initList and
 * UpdateSetupPanel rely on onCreate having run first. Clearing student data goes from a typed
 * confirmation to a background HTTP request, then to a main-thread callback that stores the server
 * reply in a transaction, and finally to a local wipe and UI refresh. The two Save methods store
 * the review and study limits and then reload the review words.
 */
package tool.english_study_tool.setup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import tool.com.AdwallActivity;
import tool.com.CheckVersion;
import tool.com.KeyboardView;
import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.help.HelpItemActivity;
import tool.english_study_tool.login.UserLogin;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.setup.account_info.AccountInfoActivity;
import tool.english_study_tool.setup.revlist_sort.ListSortActivity;
import tool.english_study_tool.setup.tequan.TeQuanActivity;
import tool.english_study_tool.study.StudyActivity;
import tool.english_study_tool.sync_data.DownloadUserData;
import tool.english_study_tool.sync_data.UploadUserData;

public class SetupPanel extends BaseActivity {
	private static UserLogin m_LoginMgr; //登录对象
	private static UploadUserData m_UpSyncDataMgr; //上传用户管理
	/**
	 * Set in onCreate and reused by the static initList to build the adapter, and by the nested
	 * dialogs in backup.
	 */
	private static Context m_context;
	
	private static CheckVersion m_checkVersion = null;

	/**
	 * Supplied from outside through setKeyboardView; while it is showing, a list tap or the back
	 * key only dismisses it.
	 */
	private KeyboardView keyboardView;
	private static DownloadUserData m_DownloadMgr;
	private AdwallActivity m_adwallView;

	private static RoundListViewAdapter m_ListViewAdapter;
	/**
	 * One array per group. Its length is the group's row count, and its strings are row-shape tags
	 * passed to RoundListViewAdapter.
	 */
	private static List<String[]> m_adapterData;
	private static ListView m_ListView;  //设置列表view
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		
		// Only phones are locked to portrait; tablets keep the default orientation.
		if(ProjectCommon.shared(this).m_IsTabletPC==false){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		m_UpSyncDataMgr = new UploadUserData(this);
		m_DownloadMgr = new DownloadUserData(this);
		m_LoginMgr = new UserLogin(this);
		m_checkVersion = new CheckVersion(this);
		m_adwallView = new AdwallActivity(this);
		// Must be assigned before initList at the end of onCreate, because the adapter is built
		// from this static context.
		m_context = this;
		
		m_ListView = (ListView)findViewById(R.id.setup_list);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Unlike the back key handler, this keeps the keyboardView reference after
				// dismissing it.
				if(keyboardView!=null&&keyboardView.isShowing()){ //键盘弹出着， 不处理事件
					keyboardView.dismiss();
					return;
				}
				
				// Turns the flat list position into a group and row by counting rows group by
				// group. For example, with group sizes 2,1,1,... position 3 gives group 0
				// positions 0–1 and group 1 position 2, so group 2 row 0 is selected. A position
				// past every row leaves both at 0.
				int temp_index=0;
				int selection_row=0,selection_section=0;
				L1:for(int i=0;i<m_adapterData.size();i++){
					int section_count = m_adapterData.get(i).length; //第i组有几个cell
					for(int k=0;k<section_count;k++){
						if(position==temp_index){
							selection_section = i;
							selection_row = k;
							break L1;
						}
						temp_index++;
					}									
				}
				
				try
				{
					if(selection_section==0) //用户登录、注册
					{
						// An empty account means logged out. That section then has one or two
						// rows: row 0 logs in and any other row opens the offers wall, matching
						// the sizes chosen in initList.
						String account=ProjectCommon.shared(SetupPanel.this).m_DBHelper.getPersonalValue("account"); 
						if(account.equals(""))
						{
							if(selection_row==0){
								m_LoginMgr.LoginServer(0);
							}else{
								MobclickAgent.onEvent(SetupPanel.this, "lm_buyview","pass",1); //广告2
								m_adwallView.ShowOffersWall();		
							}
						}else {
							if(selection_row==0) //显示用户信息
							{
								Intent intent = new Intent();
								intent.setClass(SetupPanel.this,AccountInfoActivity.class);
								// Request code 6 gets no special handling, because
								// onActivityResult only forwards to super.
								startActivityForResult(intent,6);
							}else if(selection_row==1) //购买
							{
								MobclickAgent.onEvent(SetupPanel.this, "buyview","pass",1); //广告1
								// The stored base URL is used as is unless a promotion id is
								// stored. In that case the purchase path, the id and the stored
								// password are appended, and the result is opened with a VIEW
								// intent.
								String BuyUrl = ProjectCommon.shared(SetupPanel.this).m_DBHelper.getPersonalValue("url"); //调取外链
								String PopularizeId = ProjectCommon.shared(SetupPanel.this).m_DBHelper.getPersonalValue("nPopularizeId");  //推广id
								if(!PopularizeId.equals("")){
									String password = ProjectCommon.shared(SetupPanel.this).m_DBHelper.getPersonalValue("password");
									BuyUrl += ("/purchase.php?id=" + PopularizeId + "&pw=" + password);
								}
								
								Intent intent = new Intent(); 
								intent.setAction("android.intent.action.VIEW"); 
								Uri content_url = Uri.parse(BuyUrl); 
								intent.setData(content_url); 
								startActivity(intent); 
							} else {   //广告2
								MobclickAgent.onEvent(SetupPanel.this, "lm_buyview","pass",1);
								m_adwallView.ShowOffersWall();		
							}
						}
					} else if(selection_section==1) //特权
					{
						Intent intent = new Intent();
						intent.setClass(SetupPanel.this,TeQuanActivity.class);
						startActivity(intent);
					} else if(selection_section==2) //列表排序
					{
						Intent intent = new Intent();
						intent.setClass(SetupPanel.this,ListSortActivity.class);
						startActivity(intent);						
					} else if(selection_section==3) //复习量
					{
						Intent intent = new Intent(SetupPanel.this,HelpItemActivity.class);
						intent.putExtra("Url", "fu_xi_liang.html");
						intent.putExtra("Title", "复习量/学习量");
						intent.putExtra("ExitBtnName", "设置");
						startActivity(intent);						
					} else if(selection_section==4) //系统提醒
					{
						// This group has three rows, but only the middle one reacts to taps.
						if(selection_row==1) //复习提醒
						{
							Intent intent = new Intent(SetupPanel.this,HelpItemActivity.class);
							intent.putExtra("Url", "fu_xi_ti_xing.html");
							intent.putExtra("Title", "复习提醒");
							intent.putExtra("ExitBtnName", "设置");
							startActivity(intent);
						}
					}
					else if(selection_section==5) //备份/同步、检查更新
					{
						if(selection_row==0)
							backup();
						else if(selection_row==1){
							//检查版本更新
							m_checkVersion.CheckVersion_setting();
						}
					}else if(selection_section==6){  
						if(selection_row==0){ //意见反馈
							Intent feedBack = new Intent(SetupPanel.this,FeedBackActivity.class);
							startActivity(feedBack);
						}
					} 
				} 
				catch (MyException.MyDBException e) {
					MyLog.ExceptionLog(e);
				}
				catch (Exception e) {
					MyLog.ExceptionLog(e);
				}
			}			
		});
		
		initList(this);
	}
	
	/**
	 * 检查当前日期是否已到2013-11-08或之后
	 *  */
	private static boolean checkTime(){
		boolean isCorrect = false;
		String MY_FORMAT = "yyyy-MM-dd";
		Date curDate =  new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(MY_FORMAT);
		
		try {
			Date tempDate = sdf.parse("2013-11-08");
			
			if(curDate.getTime()>=tempDate.getTime()){
				isCorrect = true;
			}
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		
		return isCorrect;
	}
	
	/**
	 * Rebuilds every group and creates a new adapter on each call. The first group's size depends
	 * on login state and on whether "lmad_Show" is empty before the cutoff: logged out gives 1
	 * row, or 2 with the offers row; logged in gives 2 rows, or 3. A trailing "null" group ends
	 * the list. If a database read throws, the groups added so far are still shown.
	 */
	private static void initList(Context context){ //初始化list	
		
		m_adapterData = new ArrayList<String[]>();		
		try{
			String account = ProjectCommon.shared(context).m_DBHelper.getPersonalValue("account");
			String isShowAD = ProjectCommon.shared(context).m_DBHelper.getPersonalValue("lmad_Show");
			if (account.equals("")) {
				if(isShowAD.equals("") && !checkTime()){
					m_adapterData.add(new String[] { "single" });
				}else{
					m_adapterData.add(new String[]{"begin","end"});	
				}
			} else {
				if(isShowAD.equals("") && !checkTime()){
					m_adapterData.add(new String[]{"begin","end"});	
				}else{
					m_adapterData.add(new String[] { "begin", "cell", "end" });
				}
			}
			m_adapterData.add(new String[]{"single"});  //特权
			m_adapterData.add(new String[]{"single"});  //列表排序
			
			m_adapterData.add( new String[]{"single"});  //值范围  学习量/复习量
			
			m_adapterData.add(new String[]{"begin","cell","end"});  //系统提醒
			
			m_adapterData.add( new String[]{"begin","end"});  //备份/同步、检查更新

			m_adapterData.add(new String[]{"single"});  //意见反馈
			m_adapterData.add(new String[]{"null"});
		}
		catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);			
		}
		catch (Exception e) {
			MyLog.ExceptionLog(e);			
		}		
		
		// Uses the static m_context, not the parameter; the parameter is used only for the
		// database reads above.
		m_ListViewAdapter = new RoundListViewAdapter(m_context,m_adapterData);
		m_ListView.setAdapter(m_ListViewAdapter);
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
    } 
	
	@Override
    protected void onDestroy()
    {
		m_adwallView.Destroy();
		super.onDestroy();
    }
	 
	@Override
    protected void onResume()   //按返回回到这里
    {
    	MyLog.log("SetupPanel onResume!",MyLog.I);
		// Refreshes the existing rows without rebuilding the groups. This assumes onCreate already
		// created the adapter.
		m_ListViewAdapter.notifyDataSetChanged();
		super.onResume();
    }
	
	/**
	 * Back with the keyboard showing dismisses it, drops the reference and consumes the key. Back
	 * otherwise returns false without calling super; every other key goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)  //拦截back
		{
			if(keyboardView!=null&&keyboardView.isShowing()){
				keyboardView.dismiss();
				keyboardView = null;
				ret =  true;
			}else{
				ret = false;
			}
		}
		else ret = super.onKeyDown(keyCode, event);
		
		return ret;	
	}
	
	@SuppressWarnings("static-access")
	public void backup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String buttonCaption[] = {"向上备份","向下同步","清除学员数据","备份/同步介绍"};
		
		builder.setItems(buttonCaption, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface menuDialog, int item) {		
				if(item==0||item==1){
					final ProjectCommon pCommon= ProjectCommon.shared(SetupPanel.this);
					if(pCommon.m_DBHelper.GetAccount().equals(""))
					{
						EnglishStudyTool.m_MyMsgDialog.ShowToast(getString(R.string.notify_login_msg), SetupPanel.this);
						return;
					}
					
					if(item==0)  //备份到服务器
					{
						// CheckIsNeedSync returning false means nothing has changed locally, so no
						// upload is started.
						if(!pCommon.m_DBHelper.CheckIsNeedSync()){
							EnglishStudyTool.m_MyMsgDialog.ShowToast("没有需要备份的数据!", SetupPanel.this);
							return;
						}
						
						// The first two entries are lists of today's unfinished review and study
						// words. If either is non-empty the user is warned first: the negative
						// button labelled sync goes ahead, and the positive cancel button does
						// nothing.
						Object[] tempObject = ProjectCommon.shared(m_context).m_DBHelper.getReviewWords_tempData();
						if(((ArrayList)tempObject[0]).size()>0 ||
								((ArrayList)tempObject[1]).size()>0) //有值，提醒是否还要再次备份
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
							builder.setTitle("提醒");
							builder.setMessage("您今天还有未 复习／学习 完的单词，现在备份后，再同步有可能会导致目前 复习／学习 数据丢失！");
							builder.setNegativeButton("同步", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									backupUserData(pCommon);
								}});								
							builder.setPositiveButton("取消", null);	
							builder.show();
						}else backupUserData(pCommon);
		
					}else if(item==1)  //从服务器同步
					{
						m_DownloadMgr.DownloadData(true);
					}
				}else if(item==2){ //清除学员数据
					// With zero studied words there is nothing to clear, so an info dialog is
					// shown and the input dialog is skipped.
					int learnNum = ProjectCommon.shared(m_context).m_DBHelper.GetAllStudyWordsCount();
					if(learnNum>0 == false) {
						//没有可清空学习的单词
						AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
						builder.setTitle("提醒");
						builder.setMessage("当前没有可清空重学的单词");
						builder.setPositiveButton("确认", null);
						builder.show();
						return;
					}
					final EditText InText = new EditText(m_context);
					InText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);	
					builder.setMessage("本次清除重学," + "将扣除(" + learnNum + "个)" + "学习上限" + "\n\n" + "确定清除学员数据，请输入:yes");
					builder.setView(InText);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
						@SuppressLint("DefaultLocale")
						public void onClick(DialogInterface dialog, int which) {
							final String ret = InText.getText().toString();
							// The typed text must equal "yes" ignoring case. Any other text only
							// shows an input-error toast.
							if(ret.toLowerCase().equals("yes")){
								final String account = ProjectCommon.shared(SetupPanel.this).m_DBHelper.GetAccount();
								if(!account.equals("")){
									// Android does not allow network calls on the main thread, so
									// the request runs on a new thread. A null reply, from any
									// request or parse failure, ends silently without clearing.
									new Thread(new Runnable() {
										@Override
										public void run() {
											final JSONObject jsonObject = requestClearData(account);
											if(jsonObject!=null){
												// The callback shows toasts and rebuilds views, so
												// it is posted to a handler on the main looper. The
												// empty message only triggers handleMessage.
												Handler handler = new Handler(Looper.getMainLooper()){
													public void handleMessage(Message msg){
														if(clearData_callback(jsonObject)){
															clearData(); //清除
														}
													}
												};
												handler.sendMessage(handler.obtainMessage());
											}
										}
									}).start();
								}else{
									// Without an account the server is skipped and only local data
									// is cleared.
									clearData();
								}
							}else{
								EnglishStudyTool.m_MyMsgDialog.ShowToast("输入有误，清除失败", SetupPanel.this);
							}
						}
					});
					builder.create().show();
				}else if(item==3){
					Intent intent = new Intent(SetupPanel.this,HelpItemActivity.class);
					intent.putExtra("Url", "bei_fen_jie_shao.html");
					intent.putExtra("Title", "数据备份/同步");
					intent.putExtra("ExitBtnName", "设置");
					startActivity(intent);						
				}
			}});					
		
		AlertDialog ad = builder.create();
		ad.show();	
	}
	
	/**
	 * EndTransaction always runs in finally. The upload starts even if the local update threw.
	 */
	private void backupUserData(ProjectCommon pCommon){
		try {
			pCommon.m_DBHelper.BeginTransaction();
			pCommon.m_DBHelper.modify_systeminfo();
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}catch(Exception e){
			MyLog.ExceptionLog(e);
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}
		
		m_UpSyncDataMgr.UpSyncData(); //上传数据
	}
	
	/**
	 * Callable from other screens. It does nothing until this screen's list view exists, then
	 * rebuilds the groups and refreshes the study list.
	 */
	public static void UpdateSetupPanel(Context context){
		if(m_ListView!=null){
			initList(context);
			StudyActivity.UpdateStudyList(context);
		}
	}
	
	private JSONObject requestClearData(String account){
		JSONObject response = null;
		try {
			ProjectCommon mProjectCommon = ProjectCommon.shared(SetupPanel.this);
			String password = mProjectCommon.m_DBHelper.GetPassword();
			String version = mProjectCommon.getVersionName();
			// The check code is the MD5 of the device id followed by the private code. Only the
			// account is URI-encoded in the query.
			String check_code = mProjectCommon.GetMD5(mProjectCommon.m_DeviceId + mProjectCommon.m_PrivateCode);
			String URL = mProjectCommon.m_DBHelper.GetServerUrl() + "/api/clear_data.php" + 
								"?account=" + Uri.encode(account) + 
								"&password=" + password + 
								"&identifie=" + mProjectCommon.m_DeviceId + 
								"&c_type=" + mProjectCommon.m_DeviceType + 
								"&v_client=" + version + 
								"&client_check_code=" + check_code;
			
			HttpGet httpGet=new HttpGet(URL);
	        HttpClient HttpClient=new DefaultHttpClient();
	        HttpParams httpParams = HttpClient.getParams();
	        // Only the connect timeout is set to 10 seconds. A non-200 status throws, and like any
	        // other failure ends with a null return.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        HttpResponse httpResponse=HttpClient.execute(httpGet);
	        int resCode = httpResponse.getStatusLine().getStatusCode();
	        if(resCode!=200)
	        	throw new RuntimeException("服务器链接失败!错误码为" + resCode);
	        
	        StringBuilder mBuilder=new StringBuilder();
	        InputStream mInput=httpResponse.getEntity().getContent();
	        BufferedReader mReader=new BufferedReader(new InputStreamReader(mInput));
	        // Body lines are joined without newlines before being parsed as one JSON object.
	        String line=mReader.readLine();
	        while(line!=null)
	        {
	            mBuilder.append(line);
	            line=mReader.readLine();
	        }
	        mInput.close();
	        MyLog.log(mBuilder.toString(), MyLog.I);
	        
	        response = new JSONObject(mBuilder.toString());
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}		
		return response;		
	}
	
	/**
	 * Saves "syn_var" when present, then returns true only for result 1. On any other result,
	 * relogin 1 starts a login and the server's "msg" is shown. A missing "result" or "msg"
	 * throws, returns false and leaves the transaction unmarked.
	 */
	private boolean clearData_callback(JSONObject jsonObject){
		boolean isClearnData = false;
		ProjectCommon pCommon = ProjectCommon.shared(SetupPanel.this);
		try {
			pCommon.m_DBHelper.BeginTransaction();
			if(!jsonObject.isNull("syn_var")){
				JSONObject syn_var=jsonObject.getJSONObject("syn_var");
				pCommon.m_DBHelper.saveNetInfo(syn_var);
			}
			int res = jsonObject.getInt("result");
			
			if(res==1){
				isClearnData = true;
			}else{
				if(!jsonObject.isNull("relogin")){
					int relogin = jsonObject.getInt("relogin");	
					if(relogin == 1)
						m_LoginMgr.LoginServer(0);
				}
				EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), SetupPanel.this);
			}
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (Exception e) {
			isClearnData = false;
			MyLog.ExceptionLog(e);
		}finally{
			pCommon.m_DBHelper.EndTransaction();
		}
		return isClearnData;
	}
	
	/**
	 * On a database error only a failure toast is shown. Otherwise the review words are reloaded
	 * before the tab badge reads their count, and then the list is rebuilt.
	 */
	private void clearData(){
		try {			
			ProjectCommon.shared(SetupPanel.this).m_DBHelper.ClearUserData();						
		} catch (MyException.MyDBException e) {		
			MyLog.ExceptionLog(e);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("数据清除失败!", SetupPanel.this);
			return;
		}
		
		ReviewActivity.LoadReviewWords(m_context);
		EnglishStudyTool.UpdateReviewTabNum(SetupPanel.this, ReviewActivity.GetReviewWordCount());
		UpdateSetupPanel(SetupPanel.this);
		EnglishStudyTool.m_MyMsgDialog.ShowToast("数据清除完成!", SetupPanel.this);
	}
	
	/**
	 * Posts the scroll to the UI thread so it can be called from any thread, and skips it if no
	 * list view exists yet.
	 */
	public void scrollParent(final int h){
		try {
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	if(m_ListView!=null)
			    		m_ListView.scrollBy(0, h);
			    }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SaveReviewCountText(String text){ //保存复习量
		int oldReviewLimitCount = ProjectCommon.shared(SetupPanel.this).m_DBHelper.GetMaxReviewCount(); 
		// Empty or non-numeric input counts as 0. The comparison with the old value happens before
		// clamping: with an old value of 10, "5" still rewrites 10, while input equal to the old
		// value writes nothing.
		String s = text.equals("")? "0":text;
		int ReviewLimitCount = 0;
		try{
			ReviewLimitCount = Integer.parseInt(s);
		}catch(Exception e){
			ReviewLimitCount = 0;
		}
		
		if(oldReviewLimitCount==ReviewLimitCount) return;
		// Any value below 10 is raised to 10.
		if(ReviewLimitCount<10) ReviewLimitCount = 10;  //最小值保留为10
		ProjectCommon pCommon = ProjectCommon.shared(SetupPanel.this);
		
		pCommon.m_DBHelper.BeginTransaction();
		try { // 更新信息值
			pCommon.m_DBHelper.UpdatePersonalValue_isNeed("ReviewLimitCount", ReviewLimitCount+""); //复习量
			pCommon.m_DBHelper.SetTransactionSuccessful();
			
			ReviewActivity.LoadReviewWords(SetupPanel.this);
			EnglishStudyTool.UpdateReviewTabNum(SetupPanel.this, ReviewActivity.GetReviewWordCount()); //更新Tabhost上复习数字
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}
	}
	
	/**
	 * Unlike the review limit, non-numeric input returns without saving, and values below 1 are
	 * stored as 0. For example, "-3" becomes 0 unless the old limit was -3.
	 */
	public void SaveLimitCountText(String text){ //保存学习量
		int oldTodayLimitCount = ProjectCommon.shared(SetupPanel.this).m_DBHelper.GetTodayLimitCount(); 
		int TodayLimitCount = 0;
		String s = text.equals("")? "0":text;
		try {
			TodayLimitCount = Integer.parseInt(s);
		} catch (Exception e) {
			return;
		}
		
		if (oldTodayLimitCount == TodayLimitCount)
			return;
		if (TodayLimitCount < 1) // 小于1时按0保存
			TodayLimitCount = 0;
		ProjectCommon pCommon = ProjectCommon.shared(SetupPanel.this);

		pCommon.m_DBHelper.BeginTransaction();
		try { // 更新信息值
			pCommon.m_DBHelper.UpdatePersonalValue_isNeed("StudyLimitCount",TodayLimitCount + ""); // 学习量
			pCommon.m_DBHelper.SetTransactionSuccessful();

			// The review words are reloaded after a study-limit change too, so the tab badge is
			// recomputed.
			ReviewActivity.LoadReviewWords(SetupPanel.this);
			EnglishStudyTool.UpdateReviewTabNum(SetupPanel.this,ReviewActivity.GetReviewWordCount()); // 更新Tabhost上复习数字
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}
	}
	public void setKeyboardView(KeyboardView v){
		keyboardView = v;
	}
}

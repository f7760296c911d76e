/*
 * Shows the logged-in account's statistics as a list read from the local database, and lets the
 * user refresh them from the server or log out and wipe local data. onCreate wires the three
 * buttons and the list, then InitAccountInfo builds an adapter from getData; onResume repeats that
 * so the list is rebuilt from the database every time the screen reappears. Refresh computes an
 * MD5 check code on the UI thread and runs UpdateAccountInfo on a new thread, which sends an HTTP
 * GET, parses the JSON reply and posts a Handler message to the main looper. That handler saves
 * the returned sync data in one transaction and rebuilds the list.
 */
package tool.english_study_tool.setup.account_info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import tool.com.MyException.MyConnectException;
import tool.com.MyException.MyDBException;
import tool.com.MyException.MyMD5Exception;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.setup.SetupPanel;

public class AccountInfoActivity extends BaseActivity {

	private Button m_ExitBtn = null;
	private Button m_RefreshBtn = null;
	private Button m_UserExitBtn = null;
	private ListView m_ListView = null;
	
	/**
	 * Static and replaced on every onCreate; the main-thread response handler uses it to log in
	 * again when the server sets relogin to 1.
	 */
	private static UserLogin m_LoginMgr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//手机竖屏
		if(ProjectCommon.shared(this).m_IsTabletPC == false)
		{
			// Phones are locked to portrait; when m_IsTabletPC is true the orientation is left
			// unchanged.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.account_info);
		
		m_LoginMgr = new UserLogin(this);
		//确认按钮
		m_ExitBtn = (Button) findViewById(R.id.ExitBtn);
		m_ExitBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				//关闭本界面
				Intent intent = new Intent();
				// Result code 6 is returned to the caller, the same code the logout path returns.
				AccountInfoActivity.this.setResult(6, intent);
				AccountInfoActivity.this.finish();
			}
		});
		//刷新按钮
		m_RefreshBtn = (Button) findViewById(R.id.RefreshBtn);
		m_RefreshBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ProjectCommon pCommon =ProjectCommon.shared(AccountInfoActivity.this);
				final String account = pCommon.m_DBHelper.GetAccount();
				final String password = pCommon.m_DBHelper.GetPassword();
				// An empty stored account is treated as not logged in, so only a toast is shown
				// and no request is made.
				if(account.equals(""))
				{//没有账号
					EnglishStudyTool.m_MyMsgDialog.ShowToast(
							getString(R.string.notify_login_msg),
							AccountInfoActivity.this);
				}
				else
				{
					EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog(
							"正在更新用户信息！",
							AccountInfoActivity.this);
					String check_code = null;
					try
					{
						// The check code is the MD5 of the device id joined with the private code;
						// if hashing throws, the error is logged and no request is started.
						check_code = pCommon.GetMD5(pCommon.m_DeviceId + pCommon.m_PrivateCode);
					}
					catch(MyMD5Exception ex)
					{
						MyLog.ExceptionLog(ex);
						return;
					}
					final String fCheckCode = check_code;
					// The HTTP call blocks, so it runs on its own thread and posts results back
					// through Handlers bound to the main looper.
					new Thread(new Runnable()
					{
						public void run()
						{
							//更新账号信息
							UpdateAccountInfo(account,password,
									fCheckCode);
						}
					}).start();
				}
			}
		});
		//退出登陆
		m_UserExitBtn = (Button) findViewById(R.id.UserExitBtn);
		m_UserExitBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				new AlertDialog.Builder(AccountInfoActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("提示")
				.setMessage("退出登录会清空该帐号的本地数据，请先进行数据备份，然后再退出登录")
				.setNegativeButton("确认退出", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								//清空当前数据
								ProjectCommon pCommon =ProjectCommon.shared(AccountInfoActivity.this);
								// SetTransactionSuccessful is reached only when ClearAllData does
								// not throw; EndTransaction runs in either case.
								pCommon.m_DBHelper.BeginTransaction();
								try
								{
									pCommon.m_DBHelper.ClearAllData();
									pCommon.m_DBHelper.SetTransactionSuccessful();
								}
								catch(MyDBException ex)
								{
									MyLog.ExceptionLog(ex);
								}
								finally
								{
									pCommon.m_DBHelper.EndTransaction();
								}
								// After the wipe, the review words, the review tab count and the
								// setup panel are reloaded so they match the emptied database.
								ReviewActivity.LoadReviewWords(AccountInfoActivity.this);
								EnglishStudyTool.UpdateReviewTabNum(AccountInfoActivity.this,ReviewActivity.GetReviewWordCount());
								
								SetupPanel.UpdateSetupPanel(AccountInfoActivity.this);
								Intent intent = new Intent();
								AccountInfoActivity.this.setResult(6, intent);
								AccountInfoActivity.this.finish();
							}
						}
				).setPositiveButton("取消", null
				).create().show();
			}
		});
		//初始化
		m_ListView = (ListView) findViewById(R.id.User_List);
		m_ListView.setItemsCanFocus(false);
		m_ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index 2 is the third row built by getData, the messages row; rows exist only
				// when an account is stored.
				if(position == 2)
				{
					Intent intent = new Intent();
					intent.setClass(AccountInfoActivity.this, RecordActivity.class);
					AccountInfoActivity.this.startActivity(intent);
				}
			}
			
		});
		InitAccountInfo();
	}

	private void InitAccountInfo()
	{
		// A new adapter is built on every call, so each refresh or resume replaces the whole list.
		AccountListViewAdapter adapter = new AccountListViewAdapter(this,getData());
		m_ListView.setAdapter(adapter);
	}
	private List<Map<String,Object>> getData()
	{
		// With no stored account the list stays empty and the screen shows no rows.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		ProjectCommon pCommon =ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		if(!account.equals(""))
		{
			String nPopularizeId="";
			String msg="";
			String nMnemonicShareCount="";
			String nMnemonicAcceptCount="";
			String nYFShareCount="";
			String nYFAcceptCount="";
			String nPopularizeCount="";
			// Every value starts as an empty string; if one read throws, the reads after it are
			// skipped and those rows stay blank.
			try
			{
				nPopularizeId = pCommon.m_DBHelper.getPersonalValue("nPopularizeId");
				msg = pCommon.m_DBHelper.getPersonalValue("nNewMsgCount");
				nMnemonicShareCount = pCommon.m_DBHelper.getPersonalValue("nMnemonicShareCount");
				nMnemonicAcceptCount = pCommon.m_DBHelper.getPersonalValue("nMnemonicAcceptCount");
				nYFShareCount = pCommon.m_DBHelper.getPersonalValue("nYufaShareCount");
				nYFAcceptCount = pCommon.m_DBHelper.getPersonalValue("nYufaAcceptCount");
				nPopularizeCount = pCommon.m_DBHelper.getPersonalValue("nPopularizeCount");
			}
			catch(MyDBException ex)
			{
				MyLog.ExceptionLog(ex);
			}
			
			
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("title", "当前帐号：");
			map.put("info",account);
			list.add(map);
			
			Map<String,Object> map0 = new HashMap<String,Object>();
			map0.put("title", "我的完美学号：");
			map0.put("info",nPopularizeId);
			list.add(map0);

			Map<String,Object> map1 = new HashMap<String,Object>();
			map1.put("title", "我的消息");
			map1.put("info",msg);
			list.add(map1);

			Map<String,Object> map2 = new HashMap<String,Object>();
			map2.put("title", "总学习上限：");
			// When both calls return numbers, the parentheses add them before any text is joined;
			// for example, a limit of 500, a score of 20 and 130 studied words display as
			// 520(已学习130).
			map2.put("info",(pCommon.m_DBHelper.GetTotalStudyLimit() + pCommon.GetLMScore())+"(已学习"+pCommon.m_DBHelper.GetAllStudyWordsCount()+")");
			list.add(map2);

			Map<String,Object> map3 = new HashMap<String,Object>();
			map3.put("title", "分享助记条数：");
			map3.put("info",nMnemonicShareCount);
			list.add(map3);

			Map<String,Object> map4 = new HashMap<String,Object>();
			map4.put("title", "助记被采纳总次数：");
			map4.put("info",nMnemonicAcceptCount);
			list.add(map4);

			Map<String,Object> map5 = new HashMap<String,Object>();
			map5.put("title", "分享语法条数：");
			map5.put("info",nYFShareCount);
			list.add(map5);

			Map<String,Object> map6 = new HashMap<String,Object>();
			map6.put("title", "语法被采纳总次数：");
			map6.put("info",nYFAcceptCount);
			list.add(map6);

			Map<String,Object> map7 = new HashMap<String,Object>();
			map7.put("title", "我推荐的学员数：");
			map7.put("info",nPopularizeCount);
			list.add(map7);
		}
		return list;
	}
	/**
	 * Runs on the worker thread started by the refresh button, and all UI work is posted to the
	 * main looper. The finally block closes the progress dialog on every exit path, including the
	 * early return after a failed request.
	 */
	private void UpdateAccountInfo(String account,String password,
			String check_code)
	{
		try
		{
			ProjectCommon pCommon =ProjectCommon.shared(this);
			int studycount = pCommon.m_DBHelper.GetAllStudyWordsCount();
			String url = pCommon.m_DBHelper.GetServerUrl() + "/api/account_info.php";
			// Only the account is URI-encoded; the other values are appended as they are.
			url += ("?account=" + Uri.encode(account)
					+ "&password=" + password
					+ "&identifie=" + pCommon.m_DeviceId
					+ "&client_check_code=" + check_code);
			url += ("&study_count=" + studycount 
					+ "&c_type=" + pCommon.m_DeviceType
					+ "&v_client=" + pCommon.getVersionName());
			try
			{
				String lm_str = pCommon.m_DBHelper.getPersonalValue("lm_login_info");
				// lm_login_info holds three tab-separated fields: id, check code and count. They
				// are sent only when exactly three are present; the empty value written after a
				// processed reply splits into one element, so the parameters are omitted.
				String temparr[] = lm_str.split("\t");
				if (temparr.length == 3)
				{
					url += ("&jifen_id=" + temparr[0] 
							+ "&jifen_count=" + temparr[2]
									+ "&jifen_check_code=" + temparr[1]);
				}
			}
			catch(MyDBException exe)
			{
				MyLog.ExceptionLog(exe);
			}

			// The logged URL masks the password; the pattern matches because the identifie
			// parameter always follows the password.
			MyLog.log("UpdateAccountInfo url:"+url.replace("&password=" + password + "&", "&password=***&"),MyLog.I);
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Only the connection timeout, 10000 ms, is set on this client.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			InputStream input = null;
			final JSONObject jsonObject;
			final int res;
			try
			{
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int code = httpResponse.getStatusLine().getStatusCode();
				// A non-200 status is thrown into the catch below and produces the same
				// connection-error toast as a network failure.
				if(code != HttpStatus.SC_OK)
				{
					throw(new MyConnectException("服务器链接失败!错误码为"+code));
				}
				StringBuilder strBuilder = new StringBuilder();
				input = httpResponse.getEntity().getContent();
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
				// Lines are concatenated without separators before JSON parsing.
				String line = buffReader.readLine();
				while(line != null)
				{
					strBuilder.append(line);
					line = buffReader.readLine();
				}
				MyLog.log("jsonObject " + strBuilder.toString(),MyLog.I);
				jsonObject = new JSONObject(strBuilder.toString());
				// A reply without an integer result field throws here and is also reported as a
				// connection error.
				res = jsonObject.getInt("result");
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
				// The Handler is bound to the main looper so the toast is shown on the UI thread
				// rather than this worker.
				Handler handle = new Handler(getMainLooper())
				{
					public void handleMessage(Message msg)
					{
						EnglishStudyTool.m_MyMsgDialog.ShowToast(
								getString(R.string.conect_err_msg),
								AccountInfoActivity.this);
					}
				};
				Message msg = handle.obtainMessage();
				handle.sendMessage(msg);
				// The outer finally still runs after this return and cancels the progress dialog.
				return;
			}
			finally
			{
				if(input != null)
				{
					try
					{
						input.close();
					}
					catch(IOException e)
					{
						MyLog.ExceptionLog(e);
					}
				}
			}
			// Final copies are needed for capture by the anonymous Handler.
			final JSONObject fJsonObject = jsonObject;
			final int fRes = res;
			Handler handler = new Handler(getMainLooper())
			{
				public void handleMessage(Message msg)
				{
					try
					{
						ProjectCommon pCommon = ProjectCommon.shared(AccountInfoActivity.this);
						// The sync data and the lm_login_info reset are committed together, and
						// SetTransactionSuccessful is called before result is checked, so they are
						// saved even when result is not 1.
						pCommon.m_DBHelper.BeginTransaction();
						if(!fJsonObject.isNull("syn_var"))
						{
							pCommon.m_DBHelper.saveNetInfo(fJsonObject.getJSONObject("syn_var"));
						}
						if(!fJsonObject.isNull("jifen_result"))
						{
							// A jifen_result in the reply clears the stored info so the same
							// values are not sent again on the next refresh.
							pCommon.m_DBHelper.UpdatePersonalValue("lm_login_info", "");
						}
						pCommon.m_DBHelper.SetTransactionSuccessful();
						if (fRes == 1)
						{
							InitAccountInfo();
							EnglishStudyTool.m_MyMsgDialog.ShowToast(
									"更新完毕！",AccountInfoActivity.this);
							// Server time is in seconds and is compared with local seconds; for
							// example, if the device clock is three days off, the difference
							// exceeds 2*OneDaySeconds and the warning dialog appears.
							long time = fJsonObject.getLong("time");
							if(Math.abs(time - System.currentTimeMillis()/1000) > (2*pCommon.OneDaySeconds))
							{
								Date curDate = new Date(System.currentTimeMillis());
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								new AlertDialog.Builder(AccountInfoActivity.this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("提示")
								.setMessage("你本地的时间为 " + sDateFormat.format(curDate) + "，可能时间有误，请修正后再使用软件，否则会导致复习时间安排不正常")
								.setPositiveButton("确定", null)
								.create().show();
							}
						}
						else
						{
                            if(!fJsonObject.isNull("relogin"))
                            {
                            	// Only a relogin value of 1 triggers the login call; any other
                            	// value just shows the server message.
                            	int relogin = fJsonObject.getInt("relogin");
                            	if(relogin == 1)
                            	{//调用登陆接口
                            		m_LoginMgr.LoginServer(1);
                            	}
                            }
							// A reply missing msg throws, and the catch shows the generic failure
							// toast instead.
							EnglishStudyTool.m_MyMsgDialog.ShowToast(
									fJsonObject.getString("msg"),AccountInfoActivity.this);
						}
					}
					catch(Exception e)
					{
						MyLog.ExceptionLog(e);
						EnglishStudyTool.m_MyMsgDialog.ShowToast(
								"更新账号信息失败，请稍后再试！",
								AccountInfoActivity.this);
					}
					finally
					{
						// The transaction is always ended here, whether the block succeeded or
						// threw.
						ProjectCommon.shared(AccountInfoActivity.this).m_DBHelper.EndTransaction();
					}
				}
			};
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
		finally
		{
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
		}
	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is rebuilt on every resume, for example after returning from RecordActivity, so
		// it reflects the latest database values.
		InitAccountInfo();
	}
}

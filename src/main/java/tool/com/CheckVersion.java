/*
 * Asks the server for the newest app version and offers an update dialog. getNetVersionInfo does
 * the GET request and returns the parsed JSON, or null on any failure. Two entry points run it: a
 * start-up check that is skipped within three days of a stored day number, and a menu check on a
 * new thread. Both post the result to the main looper, where checkVersion compares versions and
 * shows the dialog or a toast.
 */
package tool.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import tool.english_study_tool.EnglishStudyTool;

public class CheckVersion {
	private Context m_myContext=null;
	/**
	 * Sent as channel_type with every version request.
	 */
	private String m_channelType="gw_Market";
	/**
	 * Set just before a dialog is shown, because the click listeners read the URL later.
	 */
	private String m_downurl;
	public CheckVersion(Context myContext) {
		m_myContext=myContext;
	}
	/**
	 * Returns null on a non-200 status or any exception, including network, stream and JSON
	 * errors; callers treat null as "no update".
	 */
	private JSONObject getNetVersionInfo () {
		JSONObject jsonObject=null;
		try {
			ProjectCommon pCommon = ProjectCommon.shared(m_myContext);
			String check_code =pCommon.GetMD5(pCommon.m_DeviceId+pCommon.m_PrivateCode);
			String url=pCommon.m_DBHelper.GetServerUrl()+"/api/check_version.php";
			
			url += "?identifie="+pCommon.m_DeviceId;
			url += "&channel_type="+m_channelType;
			url += "&client_check_code="+check_code;
			url += "&c_type="+pCommon.m_DeviceType;
			url += "&v_client="+pCommon.getVersionName();
			HttpGet httpGet = new HttpGet(url);
			//生成一个请求对象
			HttpClient httpClient=new DefaultHttpClient();//生成一个默认值的客户端对象
			HttpParams httpParams=httpClient.getParams();
			//设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					
			//response服务器响应
			HttpResponse httpResponse=httpClient.execute(httpGet);
			
			int ret=httpResponse.getStatusLine().getStatusCode();
			if (ret!=200) {
				return null;
			}
			InputStream inputStream=httpResponse.getEntity().getContent();
			BufferedReader buffReader=new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder strBuilder=new StringBuilder();
			String inputLine=buffReader.readLine();
			while(inputLine!=null){				
				strBuilder.append(inputLine);
				inputLine=buffReader.readLine();
			}
			inputStream.close();
			MyLog.log("strBuilder.toString()>>>>>"+strBuilder.toString(),MyLog.I);
			jsonObject = new JSONObject(strBuilder.toString());
		}
		catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
		return jsonObject;
	}
	// 启动机器的时候自动获取
	public void CheckVersion_starMachine(){
		try {
			// Day number since 1970: seconds / 86400. Example: stored 19000 and today 19002 gives
			// 19002 < 19003, so the check is skipped; on day 19003 it runs.
			int iDay = (int)(ProjectCommon.shared(m_myContext).GetNowTimeSeconds_1970()/(24*3600));
			String oldDay =ProjectCommon.shared(m_myContext).m_DBHelper.getPersonalValue("CheckUpdateTime");
			if (oldDay.equals("")==false) {
				if (iDay<Integer.parseInt(oldDay)+3) {
					return;
				}
			}
		}
		catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
	
		// The request runs on the calling thread; only the dialog step is moved to the main
		// looper.
		final JSONObject jsonObject = getNetVersionInfo();
		// The handler is bound to the main looper so the AlertDialog is built on the UI thread,
		// whatever thread called this.
		Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				checkVersion("star",jsonObject);
					
				
			}
		};
		Message msg = handler.obtainMessage();

		handler.sendMessage(msg);
	
	}
	// 菜单里面的获取
	public void CheckVersion_setting(){
		// The fetch runs on a fresh thread, then the result is posted back to the main looper for
		// the dialog or toast.
		new Thread(new Runnable(){

			public void run() {
				
				final JSONObject jsonObject = getNetVersionInfo();
				Handler handler = new Handler(Looper.getMainLooper()) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						checkVersion("setting",jsonObject);
					}
				};
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
			
		}).start();
		
		
}
	/**
	 * type "setting" is the menu check and always gives feedback; any other value is the start-up
	 * check, which stays silent when there is no update.
	 */
	private void  checkVersion(String type,JSONObject jsonObject){
		try {
			if (jsonObject!=null) {
				String SerVersion ="";
				String ClientVersion =ProjectCommon.shared(m_myContext).getVersionName();
				SerVersion =jsonObject.getString("version");
				
				// Versions are compared as floats, e.g. server "1.3" against client "1.2" shows
				// the dialog, while equal or lower values do not.
				if (Float.parseFloat(SerVersion)>Float.parseFloat(ClientVersion)) {
					String msg=jsonObject.getString("msg");
					m_downurl=jsonObject.getString("url");
					if (type.equals("setting")) {
						new AlertDialog.Builder(m_myContext)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("更新")
						.setMessage(msg)
						.setNegativeButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Choosing update from the menu clears the stored day, so the
									// next start-up check is not delayed.
									ProjectCommon.shared(m_myContext).m_DBHelper.UpdatePersonalValue("CheckUpdateTime","");
								}
								catch (MyException.MyDBException e) {
									MyLog.ExceptionLog(e);
								}
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(m_downurl);
								intent.setData(content_url);
								m_myContext.startActivity(intent);
							}
						})
						.setPositiveButton("放弃", null)
						.create().show();
						
					}
					else {
						new AlertDialog.Builder(m_myContext)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("更新")
						.setMessage(msg)
						.setNegativeButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(m_downurl);
								intent.setData(content_url);
								m_myContext.startActivity(intent);
								
								}
							})
							.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										// "Later" stores today's day number; this starts the
										// three-day skip in CheckVersion_starMachine.
										int iDay = (int)(ProjectCommon.shared(m_myContext).GetNowTimeSeconds_1970()/(24*3600));
										ProjectCommon.shared(m_myContext).m_DBHelper.UpdatePersonalValue("CheckUpdateTime",iDay+"");
									}
									catch (MyException.MyDBException e) {
										MyLog.ExceptionLog(e);
									}
								}
							})
							.create().show();
					}
					
					
				}
				else {
					if (type.equals("setting")) {
						EnglishStudyTool.m_MyMsgDialog.ShowToast("此版本已经是最新版本，不用更新", m_myContext);
					
					}
				}
			}
			else {
				// A failed request from the menu shows the same up-to-date toast as a real
				// up-to-date result.
				if (type.equals("setting")) {
					EnglishStudyTool.m_MyMsgDialog.ShowToast("此版本已经是最新版本，不用更新", m_myContext);
				}
			}		
		}
			catch (JSONException e) {
			MyLog.ExceptionLog(e);
		}
		
	}
}

/*
 * Tracks an offer-wall points balance and reports it to a server. The constructor initialises the
 * youmi SDK, ShowOffersWall opens the wall and collects the points, and Destroy pairs with the
 * constructor's launch call. Earned points are added to a locally stored record
 * ("id\tcheck\tscore") whose check value is an MD5 over the id, score, device id and private code.
 * When an account is logged in, check_jifen then sends the record to the server on a background
 * thread. A successful server reply clears the stored record.
 */
package tool.com;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AdwallActivity {
	// 广告展示的上下文
	private Context m_Context;
	
	/**
	 * Calls AdManager init and then OffersManager onAppLaunch, so the object must be built before
	 * ShowOffersWall or Destroy is used.
	 */
	public AdwallActivity(Context context) {
		
		m_Context = context;
		AdManager.getInstance(m_Context).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
		OffersManager.getInstance(m_Context).onAppLaunch();
	}
	
	/**
	 * Opens the wall, then reads the balance right away; points earned on the wall are only picked
	 * up by a later call.
	 */
	public void ShowOffersWall() {
		
		// 显示应用墙
		OffersManager.getInstance(m_Context).showOffersWall();
		// 二次确认积分是否大于零, 有剩余积分更新到服务器
		int pointsBalance = PointsManager.getInstance(m_Context).queryPoints();
		// A positive balance is spent in full, so the same points are never counted twice; with
		// none, the stored record is still re-sent so an earlier failed upload is retried.
		if (pointsBalance>0) {
			PointsManager.getInstance(m_Context).spendPoints(pointsBalance);
			SaveScoreToData(pointsBalance);
		}
		else {
			sendScoreToServer();
		}
		
	}
	
	/**
	 * Pairs with onAppLaunch in the constructor.
	 */
	public void Destroy() {
		
		OffersManager.getInstance(m_Context).onAppExit();
	}
	
	// 这个函数是存入本地的
	private void SaveScoreToData2(int score) {
		
		// Keeps time in str1, score in str2 and an MD5 of time+score+private code in str3, inside
		// preferences file "LM".
		SharedPreferences sp =  m_Context.getSharedPreferences("LM", 0);
		
		ProjectCommon pCommon = ProjectCommon.shared(m_Context);
		long tempTime = sp.getLong("str1", 0);
		int tempScore = sp.getInt("str2", 0);
		
		
		String str = tempTime+"";
		str += tempScore;
		str += pCommon.m_PrivateCode;
		try {
			String mdStr = pCommon.GetMD5(str);
			String totleStr = sp.getString("str3", "");
			
			// If the stored hash does not match the stored values, the old score is dropped and
			// counting restarts from the new points.
			if (mdStr.equals(totleStr)==false) {
				tempScore = 0;
			}
			long nowTime = System.currentTimeMillis();
			int nowScore = tempScore + score;
			
			String sStr = nowTime+"";
			sStr += nowScore;
			sStr += pCommon.m_PrivateCode;
			SharedPreferences.Editor et = sp.edit();
			et.putLong("str1",nowTime);
			et.putInt("str2",nowScore);
			et.putString("str3", pCommon.GetMD5(sStr));
			et.commit();
		}
		catch (MyException.MyMD5Exception e) {
			MyLog.ExceptionLog(e);
		}
		
		MyLog.log(sp.getLong("str1", 0)+"",MyLog.D);
		MyLog.log(sp.getInt("str2", 0)+"",MyLog.D);
		MyLog.log(sp.getString("str3", ""),MyLog.D);
	}
	
	// 这个函数是存入本地的
	private void SaveScoreToData(int score) {
		
		// Logged-in users keep their record under "lm_login_info", anonymous users under
		// "lm_info", so the two totals never mix.
		String KeyName = "lm_login_info";
		ProjectCommon pCommon = ProjectCommon.shared(m_Context);
		
		String account = "";
		account = pCommon.m_DBHelper.GetAccount();
		
		if (account.equals("")) {	// 没有登陆时
			KeyName="lm_info";
		}
		
		// id\t校验码\t分数
		try {
			String scoreStr = pCommon.m_DBHelper.getPersonalValue(KeyName);
			// A cleared record ("") splits into one element, so it fails the length check below
			// and is treated as empty.
			String [] temparr = scoreStr.split("\t");
			
			String lmID = ""+System.currentTimeMillis();
			int tempScore = 0;
			// Example: stored "123\tH\t50" with H equal to MD5("12350"+deviceId+privateCode) keeps
			// id 123 and score 50. Adding 20 then writes "123\tMD5(12370...)\t70". On a mismatch
			// the id becomes the current millis and the score starts at 0.
			if (temparr.length==3) { // 有效数据
				String totleStr = "";
				totleStr += temparr[0];
				totleStr += temparr[2];
				totleStr +=pCommon.m_DeviceId;
				totleStr += pCommon.m_PrivateCode;
				
				String mdStr = pCommon.GetMD5(totleStr);
				if (mdStr.equals(temparr[1])) {
					lmID = temparr[0];
					tempScore = Integer.parseInt(temparr[2]);
				}
			}
			
			tempScore += score;
			MyLog.log(""+tempScore, MyLog.D);
			String str = "";
			str += lmID;
			str += tempScore;
			str += pCommon.m_DeviceId;
			str += pCommon.m_PrivateCode;
			String newScore = pCommon.GetMD5(str);
			pCommon.m_DBHelper.UpdatePersonalValue(KeyName, lmID+"\t"+newScore+"\t"+tempScore);
			// Only logged-in users are synced; the anonymous "lm_info" total stays local.
			if (account.equals("")==false) {
				check_jifen(account, lmID, tempScore+"", newScore);
			}
		}
		catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		catch (MyException.MyMD5Exception e) {
			MyLog.ExceptionLog(e);
		}
		
	}
	
	// 没有 积分 时,也要更新 积分
	private void sendScoreToServer() {
	
		String account = "";
		account = ProjectCommon.shared(m_Context).m_DBHelper.GetAccount();
		
		// Without an account there is no record under "lm_login_info" to send.
		if (account.equals("")) {	// 没有登陆时
			return;
		}
		
		try {
			String scoreStr = ProjectCommon.shared(m_Context).m_DBHelper.getPersonalValue("lm_login_info");
			String [] temparr = scoreStr.split("\t");
			
			// Reorders the stored fields into check_jifen's order: id, score, check code.
			if (temparr.length==3) { // 有效数据	
				check_jifen(account, temparr[0], temparr[2], temparr[1]);
			}
		}
		catch (MyException.MyDBException e) {
			
			MyLog.ExceptionLog(e);
		}
		
	}
	
	// 向服务器检查积分
	private void check_jifen(final String account,final String keyID,final String score,final String jfCode) {
		// Runs the network call and database update off the caller's thread; the caller gets no
		// result.
		new Thread(new Runnable()
	    {
	        public void run()
	        {
	        	ProjectCommon pCommon = ProjectCommon.shared(m_Context);
				JSONObject jsonObject=null;
				try {		
					String version = pCommon.getVersionName();
					// client_check_code proves the request came from this device: MD5 of device id
					// plus private code.
					String check_code =pCommon.GetMD5(pCommon.m_DeviceId+pCommon.m_PrivateCode);
					
					String url = pCommon.m_DBHelper.GetServerUrl()+"/api/check_jifen.php";
					url += "?account="+account;
					url += "&jifen_id="+keyID;
					url += "&jifen_count="+score;
					url += "&jifen_check_code="+jfCode;
					url += "&identifie="+pCommon.m_DeviceId;
					url += "&c_type="+pCommon.m_DeviceType;
					url += "&v_client="+version;
					url +="&client_check_code="+check_code;
					
					HttpGet httpGet = new HttpGet(url);
					//生成一个请求对象
					HttpClient httpClient=new DefaultHttpClient();//生成一个默认值的客户端对象
					HttpParams httpParams=httpClient.getParams();
					//设置连接超时
					HttpConnectionParams.setConnectionTimeout(httpParams,10000);
					
					//response服务器响应
					HttpResponse httpResponse=httpClient.execute(httpGet);
					
					int ret=httpResponse.getStatusLine().getStatusCode();
					// A non-200 status is thrown into the catch below, which logs it and skips the
					// database step.
					if (ret!=200) {
						
						throw  new RuntimeException("服务器链接失败!错误码为"+ret);
					}
						
					
					StringBuilder strBuilder=new StringBuilder();
					InputStream inputStream=httpResponse.getEntity().getContent();
					BufferedReader buffReader=new BufferedReader(new InputStreamReader(inputStream));
					String inputLine=buffReader.readLine();
					while(inputLine!=null){				
						strBuilder.append(inputLine);
						inputLine=buffReader.readLine();
					}
					inputStream.close();
					MyLog.log(strBuilder.toString(),MyLog.I);
					
					jsonObject = new JSONObject(strBuilder.toString());
				}
				catch(Exception e) {	
					
					MyLog.ExceptionLog(e);
					return;
				}
				
				try {			
					// Both updates share one transaction; EndTransaction in finally runs even on
					// the early return, so the transaction is always closed.
					pCommon.m_DBHelper.BeginTransaction();
						
					if (jsonObject.isNull("syn_var")==false) {			
						pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
					}
					
					if (jsonObject.isNull("jifen_result")==false) {
						// When jifen_result is present, the stored record is emptied; later calls
						// then skip sending it.
						pCommon.m_DBHelper.UpdatePersonalValue("lm_login_info","");
					}
						
					pCommon.m_DBHelper.SetTransactionSuccessful();
				}
				catch(Exception e) {	
					
					MyLog.ExceptionLog(e);
					return;
				}
				finally {
					
					pCommon.m_DBHelper.EndTransaction();
				}
	        }
		}).start();
	}
}

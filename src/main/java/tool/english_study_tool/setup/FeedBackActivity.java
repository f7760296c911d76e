/*
 * Collects a feedback category and free text from the user and posts them, with account and
 * client/device details, to the server's advise endpoint as a multipart/form-data request.
 * onCreate wires three radio buttons that set m_selectIndex to 1–3, and the send button calls
 * SendFeedBackInfo. SendFeedBackInfo validates on the UI thread, then does all network work on a
 * new thread, using AppendParamValue to build every form part into one StringBuilder written as a
 * single body. The JSON reply is handled back on the main looper through a Handler, where server
 * sync data is saved in a database transaction and a toast reports the outcome.
 */
package tool.english_study_tool.setup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;

public class FeedBackActivity extends BaseActivity {
	private RadioButton m_RadioBtn1;
	private RadioButton m_RadioBtn2;
	private RadioButton m_RadioBtn3;
	/**
	 * 0 means no category chosen, and SendFeedBackInfo refuses to send while it stays 0; each
	 * radio button sets 1, 2 or 3, which is sent as advises_type.
	 */
	private int m_selectIndex;
	private EditText m_InfoText;
	/**
	 * Static, so it is replaced each time an instance is created; the reply handler uses it to log
	 * in again when the server asks.
	 */
	private static UserLogin m_LoginMgr;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        m_LoginMgr = new UserLogin(this);
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!ProjectCommon.shared(this).m_IsTabletPC) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        m_selectIndex = 0;
        m_RadioBtn1 = (RadioButton)findViewById(R.id.radioButton1);
        m_RadioBtn1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_selectIndex = 1;
			}
        });
        m_RadioBtn2 = (RadioButton)findViewById(R.id.radioButton2);
        m_RadioBtn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_selectIndex = 2;
			}
        });
        m_RadioBtn3 = (RadioButton)findViewById(R.id.radioButton3);
        m_RadioBtn3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_selectIndex = 3;
			}
        });
        m_InfoText = (EditText)findViewById(R.id.InfoEditText);
        // set click listener of back button
        Button ExitBtn = (Button)findViewById(R.id.ExitBtn);
        ExitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        Button SendBtn = (Button)findViewById(R.id.SendBtn);
        SendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendFeedBackInfo();
			}
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Appends one multipart part: "--" plus the boundary line, then disposition, type and encoding
     * headers, a blank line, the value and a CRLF. For param "account" with value "abc", the part
     * ends with an empty line, "abc", CRLF. It never writes the closing delimiter, so the caller
     * must add prefix+boundary+prefix after the last part.
     */
    private void AppendParamValue(StringBuilder strbuiler, String char_set, String boundary,
    		String prefix, String line_end, String param, String value) {
    	strbuiler.append(prefix); // 参数头
		strbuiler.append(boundary);
		strbuiler.append(line_end);
		// 参数名
		strbuiler.append("Content-Disposition: form-data; name=\"" + param + "\"" + line_end);
		strbuiler.append("Content-Type: text/plain; charset=" + char_set + line_end);
		strbuiler.append("Content-Transfer-Encoding: 8bit" + line_end);
		strbuiler.append(line_end); // 参数头设置完以后需要两个换行，然后才是参数内容
		// 参数值
		strbuiler.append(value);
		strbuiler.append(line_end);
    }
    /**
     * Checks run in order: a missing account is reported before a missing category, and either one
     * stops the send before any network call.
     */
    private void SendFeedBackInfo() {
    	final String account = ProjectCommon.shared(this).m_DBHelper.GetAccount();
    	if (account.equals("")) {
    		EnglishStudyTool.m_MyMsgDialog.ShowToast("请先登录帐号", this);
    		return;
    	} else if (m_selectIndex == 0) {
    		EnglishStudyTool.m_MyMsgDialog.ShowToast("请选择反馈的类型", this);
    		return;
    	}

    	// Network I/O runs on a plain thread; every UI and database update from the reply is
    	// posted back to the main looper below.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				ProjectCommon pCommon = ProjectCommon.shared(FeedBackActivity.this);
    				String passwd = pCommon.m_DBHelper.GetPassword();
                	int time_out = 20000;
    				String char_set = "utf-8";
    				// A random UUID serves as the boundary so it is unlikely to occur inside any
    				// field value; the same string must appear in the Content-Type header and in
    				// every part.
    				String boundary = UUID.randomUUID().toString();
    				String prefix = "--";
    				String line_end = "\r\n";
    				String content_type = "multipart/form-data"; // 内容类型
    				// 数据二进制输出流
    				DataOutputStream dataoutput;
    				HttpURLConnection conn = (HttpURLConnection)(new URL(
    						pCommon.m_DBHelper.GetServerUrl() + "/api/advise.php")).openConnection();
    				conn.setReadTimeout(time_out);
    				conn.setConnectTimeout(time_out);
    				conn.setDoInput(true); // 允许输入流
    				conn.setDoOutput(true); // 允许输出流
    				conn.setUseCaches(false); // 不允许使用缓存
    				conn.setRequestMethod("POST"); // 请求方式
    				conn.setRequestProperty("Charset", char_set); // 设置编码
    				conn.setRequestProperty("connection", "keep-alive");
    				conn.setRequestProperty("Content-Type", content_type + ";boundary=" + boundary);
    				// Connection failure surfaces when the output stream is opened; it is rethrown
    				// as MyConnectException and reaches the outer catch, which only logs it, so no
    				// toast is shown.
    				try {
    					dataoutput = new DataOutputStream(conn.getOutputStream());
    				} catch (Exception e1) {
    					throw new MyException.MyConnectException("链接服务器地址失败");
    				}
    				
    				StringBuilder strbuiler = new StringBuilder();
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"account", account);
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"password", passwd);
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"advises_type", "" + m_selectIndex);
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"v_lexicon", pCommon.m_DBHelper.GetWordsLibVer());
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"c_type", pCommon.m_DeviceType);
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"mac_addr", pCommon.getLocalMacAddress());
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"v_client", pCommon.getVersionName());
    				AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"content", m_InfoText.getText().toString());
    				
					// 系统信息
					String[] systeminfo = pCommon.m_DBHelper.feedback_get_systeminfo();
					// The two system info strings are joined with no separator between them.
					AppendParamValue(strbuiler, char_set, boundary, prefix, line_end,
    						"system_info", systeminfo[0] + systeminfo[1]);
					// The closing "--boundary--" line ends the multipart body; the server needs it
					// to know the last part is complete.
					strbuiler.append(prefix + boundary + prefix + line_end);
    				
    				
    				// 发送数据
    				dataoutput.write(strbuiler.toString().getBytes());
    				dataoutput.flush();
    				dataoutput.close();
    				
    				// 获取数据
    				if (conn.getResponseCode() != 200) {
    					throw new MyException.MyConnectException("服务器连接成功，但任务请求失败！");
    				}
    				InputStream input = conn.getInputStream();
    				BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
    				StringBuilder strBuilder = new StringBuilder();
    				// Lines are joined without line breaks, so the JSON is parsed from one
    				// concatenated string.
    				String str = buffReader.readLine();
    				while(str != null) {
    					strBuilder.append(str);
    					str = buffReader.readLine();
    				}
    				
    				input.close();
    				MyLog.log("GetDownloadInfo strBuilder.toString() " + strBuilder.toString(), MyLog.I);
    				
    				// 解析JSON
    				final JSONObject jsonObject = new JSONObject(strBuilder.toString());
    				// The handler is bound to the main looper so toasts and database work happen
    				// on the UI thread; the single empty message sent below triggers it once.
    				Handler handler = new Handler(getMainLooper())
  			   		{
  					   @Override
  					   public void handleMessage(Message msg)
  					   {
  						   ProjectCommon pCommon = ProjectCommon.shared(FeedBackActivity.this);
       		    			// SetTransactionSuccessful is called right after saving syn_var and
       		    			// before result is read, so sync data is committed even if a later
       		    			// getInt or getString throws; EndTransaction in finally always closes
       		    			// the transaction.
       		    			pCommon.m_DBHelper.BeginTransaction();
	       		    		try {
	       		    			if (!jsonObject.isNull("syn_var")) {
		       		    			pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
	       		    			}
	    		    			pCommon.m_DBHelper.SetTransactionSuccessful();
	       		    			
	       		    			// result 0 means the server rejected the request and msg holds its
	       		    			// text; result 1 means success; any other value shows nothing.
	       		    			int res = jsonObject.getInt("result");
	       		    			if (res == 0) { // 服务器返回错误
	       		    				if (!jsonObject.isNull("relogin")) {
	       		    					int relogin = jsonObject.getInt("relogin");
	       		    					if (relogin == 1) {
	       		    						// relogin 1 starts a server login with argument 0, and
	       		    						// the server's msg is still shown afterwards.
	       		    						m_LoginMgr.LoginServer(0);
	       		    					} // else 非登录错误
	       		    				}
	       		    				EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"),
	       		    						FeedBackActivity.this);
	       		    			} else if (res == 1) {
	       		    				EnglishStudyTool.m_MyMsgDialog.ShowToast("反馈信息发送完成", FeedBackActivity.this);
	       		    			}
	       		    			// else 未明错误
	       		    		} catch (MyException.MyDBException e) {
	       		    			MyLog.ExceptionLog(e);
	       		    		} catch (Exception e) {
	       		    			MyLog.ExceptionLog(e);
	       		    		} finally {
	    		    			pCommon.m_DBHelper.EndTransaction();
	       		    		}
  					   }
  			    	};
  			    	handler.sendMessage(handler.obtainMessage());
       		} catch (Exception e) {
       			// Every failure on the worker thread ends here and is only logged.
       			MyLog.ExceptionLog(e);
       		}
    		}
    	}).start();
    }
}

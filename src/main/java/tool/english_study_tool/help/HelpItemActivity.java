/*
 * Shows one help page from the app's assets. onCreate sets the layout and locks devices that are
 * not tablets to portrait. InitDescText then reads the page file name, the title and the button
 * label from the launching intent. getFromAssets loads the HTML from the help asset folder as
 * UTF-8 and fills its @(key)@ placeholders with personal values from the database before the page
 * is put into the WebView. Links tapped inside the page are handed to an outside viewer instead of
 * loading in place.
 */
package tool.english_study_tool.help;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.R;

public class HelpItemActivity extends BaseActivity 
{
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.help_url);  
        
        //非平板设备固定为竖屏
        if (!ProjectCommon.shared(this).m_IsTabletPC)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        InitDescText();
    }  
	
	/**
	 * Returns the asset text with its placeholders filled. If the asset cannot be opened, the
	 * failure is logged and the loop below runs on an empty string, which is returned. If a
	 * database read throws partway through, the values replaced so far are kept.
	 */
	public String getFromAssets(String fileName)
	{ 
		String result = "";
		try 
		{ 
			InputStream in = getResources().getAssets().open(fileName); 
			int lenght = in.available();
			byte[]  buffer = new byte[lenght]; 
			in.read(buffer); 
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close(); 
		} 
		catch (Exception e) 
		{ 
			MyLog.ExceptionLog(e);
		}
		//用个人数据替换页面中的 @(键名)@ 占位符
		try 
		{
			// Each entry is {value, key}, and the key forms the placeholder @(key)@. nPopularizeId
			// is read twice so a page can use it both as plain text and, under id_nPopularizeId,
			// as a query suffix.
			ArrayList<String[]> ListData = new ArrayList<String[]>();
			ProjectCommon pCommon = ProjectCommon.shared(this);	
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nPopularizeId") , "nPopularizeId"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nPopularizeId") , "id_nPopularizeId"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nBuyAward") , "nBuyAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nAcceptAward") , "nAcceptAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nBeAcceptAward") , "nBeAcceptAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nPopularizeAward") , "nPopularizeAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nBePopularizeAward") , "nBePopularizeAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nEvaluateAward") , "nEvaluateAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nBackupAward") , "nBackupAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nShareAcceptAward") , "nShareAcceptAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nShareAward") , "nShareAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nActivateAward") , "nActivateAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nLuckySignInAward") , "nLuckySignInAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nLuckyStudyAward") , "nLuckyStudyAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nSignInAward") , "nSignInAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nJiFenAward") , "nJiFenAward"});
			ListData.add(new String[]{pCommon.m_DBHelper.getPersonalValue("nHuoDongAward") , "nHuoDongAward"});	
			for(int i=0; i<ListData.size(); i++)
			{
				String temp[] = ListData.get(i);
				// Example: a stored id of 123 turns @(id_nPopularizeId)@ into ?id=123. An empty id
				// leaves the placeholder replaced by nothing.
				if(temp[1].equals("id_nPopularizeId"))
				{					 
					if (!temp[0].equals("")) 
						temp[0] = "?id=" + temp[0];
				}
				else
				{
					// Empty values get a fallback. The plain nPopularizeId shows the login prompt
					// text, and every award count shows 0.
					if (temp[0].equals("")) 
					{
						if(temp[1].equals("nPopularizeId"))
						{
							temp[0] = "登录后显示";					
						}
						else
						{
							temp[0] = "0";
						}
					}					
				}
				// String.replace swaps every occurrence, so a placeholder used several times in a
				// page is filled everywhere.
				result = result.replace("@("+temp[1]+")@", temp[0]);
			}
		}
		catch (MyException.MyDBException e) 
		{
			MyLog.ExceptionLog(e);
		} 

	    return result;
	}
	
	/**
	 * Expects the Url, Title and ExitBtnName extras. Url is a file name relative to the help asset
	 * folder, as HelpPanel sends it.
	 */
	private void InitDescText() 
	{
		Intent intent = getIntent();
		String Url = intent.getStringExtra("Url");
		String ExitBtnName = intent.getStringExtra("ExitBtnName");
		String Title = intent.getStringExtra("Title");
		
		final TextView TitleText = (TextView)findViewById(R.id.TitleText);
		TitleText.setText(Title);
		
		final Button ExitBtn = (Button)findViewById(R.id.ExitBtn);
		ExitBtn.setText(ExitBtnName);
		ExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.webview);
		String str = getFromAssets("help/" + Url);			
		webView.loadDataWithBaseURL("about：blank", str, "text/html", "utf-8", "");
		// Returning true consumes the long press, so the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
             public boolean onLongClick(View v) {
                  return true;
             }
		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
            public boolean shouldOverrideUrlLoading(WebView view,String url) 
            { 
                MyLog.log("shouldOverrideUrlLoading  url" + url, MyLog.I);                
			    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			    startActivity(intent);
				return true;
            }
		});
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}

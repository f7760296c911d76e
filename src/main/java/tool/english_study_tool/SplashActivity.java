/*
 * Shows the splash screen while a background thread copies the database and initializes shared
 * program settings. It then hands over through a Handler to the main thread. There the main thread
 * compares versions, clears remind words and opens either the first-use help images or the main
 * tabbed screen. The handler is created in onCreate before the thread starts, since the thread
 * posts to it when it is done.
 */
package tool.english_study_tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.db.CmpDiffVersion;
import tool.english_study_tool.help.HelpImageActivity;

public class SplashActivity extends Activity {
	
	/**
	 * Created on the main thread in onCreate, so the messages it receives are handled there.
	 */
	static MyHandler ttsHandler;
	private class MyHandler extends Handler {
		SplashActivity	mActivity = null;
		MyHandler(SplashActivity activity) {
			mActivity = activity;
		}
		@Override
		public void handleMessage(Message msg) {	//初始化完成后进入主界面
				// Any message, whatever its what value, moves on to the next screen.
				mActivity.RunMainActivity();
			}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		//平板保持当前方向，手机固定竖屏
		if (ProjectCommon.shared(this).m_IsTabletPC) {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else{
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		ttsHandler = new MyHandler(this);
		
		Thread tThread = new Thread() {
				@Override  
				public void run() {
					/*
					 *拷贝数据库并初始化程序设置
					 */
					InitProgramInfo(SplashActivity.this);
				}};
		tThread.start();
	}
	
	private void InitProgramInfo(Context context) {
		try {
			ProjectCommon.shared(context).CopyDataBase();
			ProjectCommon.shared(context).Init();
		} catch (IOException e) {
			MyLog.ExceptionLog(e);
		}
		
        Message message = ttsHandler.obtainMessage();
        message.what = 0;
        ttsHandler.sendMessage(message);
	}
	
	private void RunMainActivity() {
		//比较版本差异
		CmpDiffVersion cmpVersion = new CmpDiffVersion(this);
		cmpVersion.compareVersion();
		
		ProjectCommon.shared(this).m_DBHelper.clearRemindWords();
		
		try {
			boolean IsFirstUse = ProjectCommon.shared(this).m_DBHelper.CheckIsFirstUse();
			Intent mainIntent;
			// First use opens HelpImageActivity with ViewType "2", and otherwise the main tab
			// screen opens. The splash finishes in both cases, but on a database error neither
			// happens and the splash stays open.
			if (IsFirstUse) {
				//第一次使用时显示帮助图片
		        mainIntent = new Intent();
		        mainIntent.putExtra("ViewType", "2");
		        mainIntent.setClass(this, HelpImageActivity.class);
			} else {
				mainIntent = new Intent(SplashActivity.this, EnglishStudyTool.class);
			}
			
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
	}
}

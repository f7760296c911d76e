/*
 * Base activity that stores the screen size in ProjectCommon on creation and reports pause and
 * resume to the analytics agent. It also uses the m_isActive flag on ProjectCommon.shared(...) to
 * spot the app leaving or returning to the foreground. When the app leaves, alarms are scheduled;
 * when it returns, stored remind words are cleared and alarms cancelled. The flag lets each
 * transition run once, not on every activity switch.
 */
package tool.english_study_tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import tool.com.MyLog;
import tool.com.ProjectCommon;

public class BaseActivity extends Activity{

	private Context m_context;
	private AlarmClass m_AlarmClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		getScreenPixelsHeight();
		getScreenPixelsWidth();
	}

	@Override	
	protected void onPause() {
		MyLog.log("BaseActivity已经onPause", MyLog.I);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override 
	protected void onStop(){
		super.onStop(); 
		// Stopping while another of the app's activities is in front keeps the process in the
		// foreground, so nothing is scheduled.
		if(!isAppOnForeground()&&ProjectCommon.shared(m_context).m_isActive){
			MyLog.log("BaseActivity已经进入后台", MyLog.I);
			ProjectCommon.shared(m_context).m_isActive = false;
			if (m_AlarmClass == null)
				m_AlarmClass = new AlarmClass(this);
			m_AlarmClass.OpenAlarmList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.updateOnlineConfig(this);
		MyLog.log("BaseActivity1已经进入前台", MyLog.I);
		if(!ProjectCommon.shared(m_context).m_isActive){
			ProjectCommon.shared(m_context).m_isActive = true;
			if(ProjectCommon.shared(m_context).m_DBHelper!= null )
				ProjectCommon.shared(m_context).m_DBHelper.clearRemindWords();
			if (m_AlarmClass == null)
				m_AlarmClass = new AlarmClass(this);
			m_AlarmClass.CancelAllAlarm();
		}
	}
	
	public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        // True only when a process named like the package has foreground importance; a null list
        // counts as background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
	
	public void hideSoft(){
		try {
	        InputMethodManager im =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // With no focused view, getCurrentFocus() is null and the exception is swallowed, so
	        // nothing happens.
	        if(im!=null)
	        im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    } catch (Exception e) {
	    }
	}

	private void getScreenPixelsHeight() 
	{
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// frame.top is the status bar height; a 1920-pixel display with a 72-pixel bar stores
		// 1848.
		int statusBarHeight = frame.top;
		
		ProjectCommon.screenHeight = dm.heightPixels-statusBarHeight;
	}
	
	private void getScreenPixelsWidth() 
	{
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		ProjectCommon.screenWidth = dm.widthPixels;
	}


	
}

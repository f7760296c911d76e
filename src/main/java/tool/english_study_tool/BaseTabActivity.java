/*
 * Tab-host version of BaseActivity's background and foreground handling, driven by the same
 * m_isActive check. Leaving the foreground schedules alarms through AlarmClass. Returning to it
 * cancels them, but unlike BaseActivity it does not clear stored remind words and reports nothing
 * to analytics.
 */
package tool.english_study_tool;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;

import java.util.List;

import tool.com.MyLog;
import tool.com.ProjectCommon;

public class BaseTabActivity extends TabActivity {
	private AlarmClass m_AlarmClass;

	@Override 
	protected void onStop(){
		super.onStop(); 
		// Alarms are scheduled only on the first stop that leaves the app in the background; the
		// cleared flag blocks repeats.
		if(!isAppOnForeground()&&ProjectCommon.shared(BaseTabActivity.this).m_isActive){
			MyLog.log("BaseTabActivity已经进入后台", MyLog.I);
			ProjectCommon.shared(BaseTabActivity.this).m_isActive = false;
			if (m_AlarmClass == null)
				m_AlarmClass = new AlarmClass(this);
			m_AlarmClass.OpenAlarmList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.log("BaseTabActivity1已经进入前台", MyLog.I);
		// Cancels alarms once per return to the foreground, when the flag is still false.
		if(!ProjectCommon.shared(BaseTabActivity.this).m_isActive){
			ProjectCommon.shared(BaseTabActivity.this).m_isActive = true;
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
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

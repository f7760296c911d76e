/*
 * Schedules reminder broadcasts to AlarmReceiver through AlarmManager, using settings and word
 * data read from ProjectCommon.shared(...).m_DBHelper. OpenAlarmList resets the request-code
 * counter, then adds review-count alarms followed by stubborn-word alarms. Each alarm takes the
 * next request code, so their PendingIntents stay separate. CancelAllAlarm rebuilds the same
 * intent for codes 0 to 24 and cancels each.
 */
package tool.english_study_tool;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;

public class AlarmClass {
	private Context m_myContext;
	/**
	 * Next PendingIntent request code; it starts at 0 for each OpenAlarmList run.
	 */
	private int m_alarmCount;
	private AlarmManager m_alarmMgr;

	public AlarmClass(Context myContext) {
		super();
		this.m_myContext = myContext;
		m_alarmMgr = (AlarmManager) m_myContext.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void OpenAlarmList(){
		m_alarmCount = 0;
		ReviewWords_Thread();
		forgetWord_Remind_Thread();
	}
	
	public void CancelAllAlarm() {
		Intent intent = new Intent(m_myContext,AlarmReceiver.class);
		// AlarmManager matches on request code and intent, not extras, so a bare intent with the
		// same code cancels the alarm.
		for (int i = 0; i <25; i++) {
			PendingIntent pi = PendingIntent.getBroadcast(m_myContext,i, intent,PendingIntent.FLAG_UPDATE_CURRENT); 
			m_alarmMgr.cancel(pi);
		}
	}
	
	private void addAlarm_Remmind(Date date,String msg1,String msg2){
		Intent intent = new Intent(m_myContext, AlarmReceiver.class);
		intent.putExtra("msg1", msg1);
		intent.putExtra("msg2", msg2);
		// Post-increment gives the first alarm code 0, the second 1, and so on.
		PendingIntent pi = PendingIntent.getBroadcast(m_myContext, m_alarmCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		/**
		 * AlarmManager.ELAPSED_REALTIME AlarmManager.ELAPSED_REALTIME_WAKEUP
		 * 这两个都是相对时间。两者的区别在于，ELAPSED_REALTIME_WAKEUP能在系统睡眠的时候唤醒处于sleep状态的cpu
		 * */
		m_alarmMgr.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi); 
	}
	
	/** 提醒复习 */
	private void ReviewWords_Thread() {
		List<Map<String, Object>> ReviewWordsCountList = new ArrayList<Map<String, Object>>();
		try {
		// Review alarms are added only when the helper exists, alarm_setting is "1" and
		// time_setting is non-empty.
		if (ProjectCommon.shared(m_myContext).m_DBHelper == null
				|| !ProjectCommon.shared(m_myContext).m_DBHelper.getPersonalValue("alarm_setting")
				.equals("1")) return;

			String time_setting = ProjectCommon.shared(m_myContext).m_DBHelper.getPersonalValue("time_setting");
			if (time_setting.equals(""))
				return;
			ReviewWordsCountList = getReviewWordsCountList(time_setting); //获取需要复习单词提醒日期
		} catch (MyException.MyDBException e1) {
			MyLog.ExceptionLog(e1);
		}
		// After a logged database exception the list stays empty and no alarm is set.
		if (ReviewWordsCountList.size() > 0) {
			for (int i = 0; i < ReviewWordsCountList.size(); i++) {
				Date date1 = (Date) (ReviewWordsCountList.get(i).get("date"));
				final String sNum = (String) (ReviewWordsCountList.get(i)
						.get("wordsnum"));
				addAlarm_Remmind(date1, "需要复习的单词数" + sNum, "今天你有"+ sNum + "个单词处于遗忘临界点了，现在去复习只需花一点时间就能记的更牢固");
			}
		}
}
	
	/** 获取15天内的提醒信息 */
	@SuppressLint("SimpleDateFormat") private List<Map<String, Object>> getReviewWordsCountList(String alarmTime) {
		// alarmTime is "hours:minutes"; the parts are appended as integers, so "08:05" becomes
		// "8:5".
		String[] array = alarmTime.split(":");
		long tempLong = System.currentTimeMillis();
		Date curDate = new Date(tempLong);
		// Taking the date three hours back makes the series start on the previous day just after
		// midnight. At 01:00 with "20:30", the base is yesterday 20:30; i = 0 lies in the past and
		// is skipped, and i = 1 gives today 20:30.
		tempLong = curDate.getTime() - 10800000; //3个小时
		Date tempDate = new Date(tempLong);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String s = sDateFormat.format(tempDate);
		String tempDateStr = new StringBuilder().append(s).append(" ")
				.append(Integer.parseInt(array[0])).append(":")
				.append(Integer.parseInt(array[1])).toString();
		SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// If parsing fails, tempDate keeps the now-minus-three-hours value.
			tempDate = sDateFormat1.parse(tempDateStr);
		} catch (ParseException e) {
			MyLog.ExceptionLog(e);
		}
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 15; i++) { //15天提醒
			// Long arithmetic gives i whole days after the base; i runs 0 to 14.
			Date newFireDate = new Date(tempDate.getTime() + 86400L * 1000L * i);
			if (newFireDate.getTime() > curDate.getTime()) {
				int learnNum = ProjectCommon.shared(m_myContext).m_DBHelper
						.GetReviewWordsCount(newFireDate);
				SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				sDateFormat2.format(newFireDate);

				// Only future times that have words due are kept; the count is stored as a String
				// for ReviewWords_Thread's cast.
				if (learnNum != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("date", newFireDate);
					map.put("wordsnum", "" + learnNum);
					retList.add(map);
				}
			}
		}
		return retList;
	}

	/** 提醒顽固词 */
	private void forgetWord_Remind_Thread() {
		List<Map<String, Object>> forgetWordList = new ArrayList<Map<String, Object>>();
		try {
			ProjectCommon pCommon = ProjectCommon.shared(m_myContext);
			if (pCommon.m_DBHelper == null
					|| !pCommon.m_DBHelper.getPersonalValue("forgetword_remind")
							.equals("1"))
				return;
			String account = pCommon.m_DBHelper.getPersonalValue("account");
			String PrivilegeLevel = pCommon.m_DBHelper
					.getPersonalValue("nLevel");
			// Stubborn-word alarms also need a non-empty account and nLevel of at least 3.
			if (account.equals("")
					|| 3 > Integer
							.parseInt(PrivilegeLevel)) {
				return;
			}
			String time1 = pCommon.m_DBHelper.getPersonalValue("remind_time1");
			String time2 = pCommon.m_DBHelper.getPersonalValue("remind_time2");
			// Unset reminder times fall back to 08:00 and 21:00.
			time1 = time1.equals("") ? "08:00" : time1;
			time2 = time2.equals("") ? "21:00" : time2;

			forgetWordList = getForgetWordList(time1, time2); //获取需要顽固词提醒日期
		} catch (MyException.MyDBException e1) {
			MyLog.ExceptionLog(e1);
		}
		if (forgetWordList.size() > 0) {
			for (int i = 0; i < forgetWordList.size(); i++) {
				Date date1 = (Date) (forgetWordList.get(i).get("date"));
				final String word = (String) (forgetWordList.get(i).get("word"));
				final String wordinfo = (String) (forgetWordList.get(i).get("wordinfo"));
				addAlarm_Remmind(date1, "顽固词提醒："+word,	wordinfo);
			}
		}
	}
	
	/** 获取顽固词提醒信息，提醒时间落在time1到time2的时段内 */
	@SuppressLint("SimpleDateFormat") private List<Map<String, Object>> getForgetWordList(String time1, String time2) {
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		String[] am = time1.split(":");
		String[] pm = time2.split(":");
		// Times become seconds after midnight: 08:00 is 28800 and 21:00 is 75600. nowSec below
		// drops the seconds.
		int amSec = Integer.parseInt(am[0]) * 3600
				+ Integer.parseInt(am[1]) * 60;
		int pmSec = Integer.parseInt(pm[0]) * 3600
				+ Integer.parseInt(pm[1]) * 60;
		long tempLong = System.currentTimeMillis();
		Date dateNow = new Date(tempLong);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		String[] nowTime = sDateFormat.format(dateNow).split(":");
		int nowSec = Integer.parseInt(nowTime[0]) * 3600
				+ Integer.parseInt(nowTime[1]) * 60;
		int xcSec = 0;
		Date newDate = dateNow;
		boolean isNei = true;
		// Equal start and end times produce no alarms and an empty list.
		if (amSec != pmSec) {
			if (amSec < pmSec) {
				if (nowSec < amSec || nowSec > pmSec) {
					if(nowSec > pmSec){
						// After the window has closed, the start moves to tomorrow; before it
						// opens it stays today.
						newDate = new Date(dateNow.getTime() + 86400L * 1000L);//已过时段则推到第二天
					}
					isNei = false;
				}
				// xcSec is the length of the closed gap: 86400 - (75600 - 28800) = 39600 s, which
				// is 11 h.
				xcSec = 86400 - (pmSec - amSec);
			} else {
				if (nowSec >= amSec || nowSec <= pmSec) {
					// 在时间内
				} else {
					isNei = false;
				}
				// When the window wraps midnight, e.g. 22:00 to 06:00, the gap is 79200 - 21600 =
				// 57600 s.
				xcSec = amSec - pmSec;
			}
			// Outside the window, the start is reset to the window's opening time on newDate's
			// day.
			if(!isNei){
				SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
			    String strDate=String.format("%1$s %2$02d:%3$02d:00", sDateFormat1.format(newDate), Integer.parseInt(am[0]), Integer.parseInt(am[1]));
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						newDate = format.parse(strDate);
					} catch (ParseException e) {
						MyLog.ExceptionLog(e);
					}
			}
			List<Map<String, Object>> wordsInfo = ProjectCommon.shared(m_myContext).m_DBHelper
					.GetRandomForgetWordInfo();
			for (int i = 0; i < wordsInfo.size(); i++) {
				// Each word lands 3600 to 7199 s after the previous one, so reminders are spread
				// out cumulatively.
				int randomNum = (int) (3600 * Math.random()) + 3600;
				newDate = new Date(newDate.getTime() + randomNum * 1000);
				SimpleDateFormat sDateFormat1 = new SimpleDateFormat("HH:mm");
				String[] tempTime = sDateFormat1.format(newDate).split(":");
				int tempSec = Integer.parseInt(tempTime[0]) * 3600
						+ Integer.parseInt(tempTime[1]) * 60;
				// A time inside the closed gap jumps ahead by the gap length. From 20:30, adding
				// 90 min gives 22:00, past 21:00, so 39600 s are added and it lands on 09:00 the
				// next day.
				if (amSec < pmSec) {
					if (tempSec < amSec || tempSec > pmSec) { 
						newDate = new Date( newDate.getTime() + xcSec * 1000);
					} 
				} else if(!(tempSec >= amSec || tempSec <= pmSec)){ 
					newDate = new Date( newDate.getTime() + xcSec * 1000);
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("date", newDate);
				map.put("word", wordsInfo.get(i).get("word"));
				map.put("wordinfo", wordsInfo.get(i).get("wordinfo"));
				retList.add(map);
				SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				sDateFormat2.format(newDate);
				// Each scheduled word is stored with its fire time in epoch seconds.
				ProjectCommon.shared(m_myContext).m_DBHelper.insertRemindWord(
						(String) wordsInfo.get(i).get("wordid"),
						newDate.getTime()/1000);
			}
		}
		return retList;
	}
	
}

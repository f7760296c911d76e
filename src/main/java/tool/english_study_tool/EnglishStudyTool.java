/*
 * Hosts the main tabbed screen. onCreate builds five tabs, each launching its own activity and
 * showing an icon, a label and a number badge. The TabHost and indicator views sit in static
 * fields, so the static Update methods can refresh badges once onCreate has run: due words on the
 * review tab, words still allowed today on the learn tab, and unread messages on the setup tab.
 * Due words are reloaded at creation and on resume when the day has changed. The back key asks for
 * confirmation before releasing shared resources.
 */
package tool.english_study_tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import tool.com.CheckVersion;
import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.dialog.MyMsgDialog;
import tool.english_study_tool.count.CountActivity;
import tool.english_study_tool.count.DailyFamiliarityChart;
import tool.english_study_tool.count.DailyForgetChart;
import tool.english_study_tool.help.HelpPanel;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.setup.SetupPanel;
import tool.english_study_tool.study.StudyActivity;

public class EnglishStudyTool extends BaseTabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Static so the static helpers below can switch tabs; tab indices follow the addTab order: 0
	 * review, 1 learn, 2 count, 3 setup, 4 help.
	 */
	private static TabHost m_TabHost = null;
	protected Menu	myMenu;
	
	/**
	 * Indicator views of each tab; each holds a tabnum badge that the static Update methods show
	 * or hide, and all stay null until onCreate has run.
	 */
	private static View				    m_ReviewTabView = null;
	private static View				    m_LearnTabView = null;
	private static View				    m_HelpTabView = null;
	private static View				    m_CountTabView = null;
	private static View					m_SetupTabView = null;
	
	/**
	 * Built in onCreate from the application context rather than the activity, and public so other
	 * screens can reach it.
	 */
	public static MyMsgDialog m_MyMsgDialog = null;
	private static CheckVersion		m_checkVersion = null;
	public static int	m_SizeChangeType = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	MyLog.log("EnglishStudyTool onCreate", MyLog.I);
        
		setContentView(R.layout.mainlayout);
		
		m_TabHost = getTabHost();
		m_checkVersion = new CheckVersion(EnglishStudyTool.this);
		Intent	reviewIntent = new Intent();
		reviewIntent.setClass(this, ReviewActivity.class);
		// Every tab indicator is inflated from the same tab_view layout; its tabnum badge is
		// hidden here and is only shown later by the Update methods when a count is positive.
		m_ReviewTabView = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		m_ReviewTabView.setBackgroundResource(R.drawable.main_tab_background);
		m_ReviewTabView.findViewById(R.id.tabnum).setVisibility(View.GONE);
		((ImageView)m_ReviewTabView.findViewById(R.id.pic)).setImageResource(R.drawable.fx);
		((TextView)m_ReviewTabView.findViewById(R.id.tab_label_text)).setText("复习/学习");
		// The first tab added is index 0, which the TabHost shows when the screen opens.
		m_TabHost.addTab(m_TabHost.newTabSpec("review").setIndicator(m_ReviewTabView).setContent(reviewIntent));
		
		Intent	learnIntent = new Intent();
		learnIntent.setClass(this, StudyActivity.class);
		m_LearnTabView = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		m_LearnTabView.setBackgroundResource(R.drawable.main_tab_background);
		m_LearnTabView.findViewById(R.id.tabnum).setVisibility(View.GONE);
		((ImageView)m_LearnTabView.findViewById(R.id.pic)).setImageResource(R.drawable.add);
		((TextView)m_LearnTabView.findViewById(R.id.tab_label_text)).setText("选词");
		m_TabHost.addTab(m_TabHost.newTabSpec("learn").setIndicator(m_LearnTabView).setContent(learnIntent));
		
		Intent	countIntent = new Intent();
		countIntent.setClass(this, CountActivity.class);
		m_CountTabView = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		m_CountTabView.setBackgroundResource(R.drawable.main_tab_background);
		((ImageView)m_CountTabView.findViewById(R.id.pic)).setImageResource(R.drawable.count);
		((TextView)m_CountTabView.findViewById(R.id.tab_label_text)).setText("统计");
		m_CountTabView.findViewById(R.id.tabnum).setVisibility(View.GONE);
		m_TabHost.addTab(m_TabHost.newTabSpec("count").setIndicator(m_CountTabView).setContent(countIntent));
		
		// Unlike the other tabs, the setup badge is not hidden here, because UpdateMsgNum sets its
		// visibility right after all tabs are built.
		Intent	setupIntent = new Intent();
		setupIntent.setClass(this, SetupPanel.class);
		m_SetupTabView = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		m_SetupTabView.setBackgroundResource(R.drawable.main_tab_background);
		((ImageView)m_SetupTabView.findViewById(R.id.pic)).setImageResource(R.drawable.setting);
		((TextView)m_SetupTabView.findViewById(R.id.tab_label_text)).setText("设置");
		m_TabHost.addTab(m_TabHost.newTabSpec("setup").setIndicator(m_SetupTabView).setContent(setupIntent));
		
		Intent	helpIntent = new Intent();
		helpIntent.setClass(this, HelpPanel.class);
		m_HelpTabView = LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		m_HelpTabView.setBackgroundResource(R.drawable.main_tab_background);
		((ImageView)m_HelpTabView.findViewById(R.id.pic)).setImageResource(R.drawable.help);
		((TextView)m_HelpTabView.findViewById(R.id.tab_label_text)).setText("帮助");
		m_HelpTabView.findViewById(R.id.tabnum).setVisibility(View.GONE);
		m_TabHost.addTab(m_TabHost.newTabSpec("help").setIndicator(m_HelpTabView).setContent(helpIntent));

		m_MyMsgDialog = new MyMsgDialog(getApplicationContext());
		
		m_TabHost.setOnTabChangedListener(this);
		// Phones are locked to portrait; tablets keep whatever orientation the system gives.
		if (!ProjectCommon.shared(this).m_IsTabletPC) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        // Badges can only be updated here, after all five indicator views exist.
        UpdateMsgNum(this);
        // On a new day the due words are reloaded in full and the account download is scheduled;
        // on the same day the cached temporary list is used instead.
        if (!ProjectCommon.shared(this).getSameDay()) {
			ReviewActivity.LoadReviewWords(this);
			UpdateReviewTabNum(this, ReviewActivity.GetReviewWordCount());
	        
	        // One-shot timer: run first cancels the timer so its thread ends, then, 10000 ms after
	        // scheduling, downloads on the timer's background thread, and only if the database
	        // helper is still set (the exit path nulls it).
	        final Timer  timer = new Timer();
	        timer.schedule(new TimerTask(){
				@Override
				public void run() { 
					timer.cancel();
					if (ProjectCommon.shared(EnglishStudyTool.this).m_DBHelper != null) {
						DownloadAccountInfo();
					}
				} 		  
		    }, 10000);
		} else {
			ReviewActivity.LoadReviewWords_TempData(this);
			UpdateReviewTabNum(this, ReviewActivity.GetReviewWordCount());
		}
    }

    /**
     * Runs on the Timer thread, not the UI thread: downloads account info through the shared
     * ProjectCommon, then starts the version check.
     */
    private void DownloadAccountInfo() {
    	ProjectCommon.shared(this).DownloadAccountInfo();
		m_checkVersion.CheckVersion_starMachine();	//检测版本更新
	}

	@Override
    protected void onPause() {
    	MyLog.log("EnglishLearnTool onPause", MyLog.I);
        super.onPause();
    }
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig){
    	MyLog.log("EnglishStudyTool onConfigurationChanged........", MyLog.I);
    	super.onConfigurationChanged(newConfig); 
    }
    
    @Override
    protected void onStop() {
    	MyLog.log("EnglishLearnTool onStop", MyLog.I);
        super.onStop();
    }
    @Override
    protected void onRestart() {
    	MyLog.log("EnglishLearnTool onRestart", MyLog.I);
        super.onRestart();
    }
    @Override
    protected void onStart() {
    	MyLog.log("EnglishLearnTool onStart", MyLog.I);
        super.onStart();
    }
    @Override
    protected void onResume() {
    	MyLog.log("EnglishLearnTool onResume", MyLog.I);
    	// Familiarity and forget logs are recounted on every resume, before super.onResume runs.
    	DailyFamiliarityChart.ReCountFamiliarityLog(EnglishStudyTool.this);
    	DailyForgetChart.ReCountForgetLog(EnglishStudyTool.this);
        
        super.onResume();
        // Catches a day change while the app was in the background: the due list and the review
        // badge are rebuilt.
        if (!ProjectCommon.shared(this).getSameDay()) {
			ReviewActivity.LoadReviewWords(this);
			UpdateReviewTabNum(this, ReviewActivity.GetReviewWordCount());
		}
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	MyLog.log("EnglishLearnTool onKeyUp keyCode " + keyCode, MyLog.I);
    	
        return super.onKeyUp(keyCode, event);
    } 
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	MyLog.log("EnglishLearnTool onKeyDown keyCode " + keyCode, MyLog.I);
        boolean bResult = false;
    	// The back key is not passed to super, so it never closes the screen directly; it only
    	// opens a confirmation dialog, and the method returns false.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		MyLog.log("EnglishLearnTool onKeyDown KeyEvent.KEYCODE_BACK", MyLog.I);
            AlertDialog.Builder builder = new AlertDialog.Builder(this); //定义一个弹出框对象

            builder.setMessage("确认退出程序吗?");			//设置弹出提示框消息

            // The negative button performs the exit; the positive button has no listener and only
            // dismisses the dialog.
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
					// Shared resources are released in a fixed order: voice zip files,
					// pronunciation manager, auto-pronounce timer, then alarms and the database.
					ProjectCommon pCommon = ProjectCommon.shared(EnglishStudyTool.this);
					if (pCommon.m_PronunciationMgr != null) {
						// An IOException from closing either zip file is only logged, and the
						// fields after the failing close are left set.
						try {
							if (pCommon.m_PronunciationMgr.m_VoiceZipFile1 != null) {
								pCommon.m_PronunciationMgr.m_VoiceZipFile1.close();
								pCommon.m_PronunciationMgr.m_VoiceZipFile1 = null;
							}
							if (pCommon.m_PronunciationMgr.m_VoiceZipFile2 != null) {
								pCommon.m_PronunciationMgr.m_VoiceZipFile2.close();
								pCommon.m_PronunciationMgr.m_VoiceZipFile2 = null;
							}
							pCommon.m_PronunciationMgr = null;
						} catch (IOException e) {
							MyLog.ExceptionLog(e);
						}
					}
					if (pCommon.m_AutoPronunceTimer != null) {
						pCommon.m_AutoPronunceTimer.cancel();
						pCommon.m_AutoPronunceTimer = null;
					}
		    		
		    		// The alarm list is opened while the database helper is still open, before it
		    		// is closed below.
		    		AlarmClass alarmClass = new AlarmClass(EnglishStudyTool.this);
		            alarmClass.OpenAlarmList();
		            
		            // Nulling the helper also stops the delayed account download scheduled in
		            // onCreate from running afterwards.
		            if (pCommon.m_DBHelper != null) {
		            	pCommon.m_DBHelper.close();
		            	pCommon.m_DBHelper = null;
					}
		            
		    		// Brings up the home screen, then finishes this activity.
		    		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
		    		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		    		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    		EnglishStudyTool.this.startActivity(mHomeIntent);
		        	EnglishStudyTool.this.finish();}
			});
    			 
    		builder.setPositiveButton("取消", null);		//设置取消按钮

            builder.create().show();
            
            bResult = false;
    	} else {
    		bResult = super.onKeyDown(keyCode, event);
    	}
    	
        return bResult;
    }
    
    @Override
    public boolean onSearchRequested() {
    	return super.onSearchRequested();
    }
    
    /**
     * Sets the review badge to the number of due words. For example, 5 shows "5" on the review tab
     * and hides the learn badge. 0 hides the review badge and hands over to
     * UpdateTodayCanStudyNum, so at most one of the two badges is visible.
     */
    public static void UpdateReviewTabNum(Context context, int nNumValue) {
    	TextView tv = (TextView) m_ReviewTabView.findViewById(R.id.tabnum);
		tv.setText("" + nNumValue);
		
		if (nNumValue > 0) {
            tv.setVisibility(View.VISIBLE);
            EnglishStudyTool.m_LearnTabView.findViewById(R.id.tabnum).setVisibility(View.GONE);
        }else {
            tv.setVisibility(View.GONE);
            //如果复习词数为零，则显示今日可学词数
    		UpdateTodayCanStudyNum(context);
    	}
    }
    
    /**
     * Words still allowed today are the daily limit minus words already studied today, never below
     * zero. For example, a limit of 20 with 8 studied gives 12; with 25 studied it gives -5,
     * clamped to 0. The database helper must be open.
     */
    public static int GetTodayCanStudyNum(Context context) {
    	int		nNeedStudyNum = 0;
    	
    	int nStudyQuantity = ProjectCommon.shared(context).m_DBHelper.GetTodayLimitCount();
		int nTodayLearnNum = ProjectCommon.shared(context).m_DBHelper.GetTodayStudyCount();
		nNeedStudyNum = nStudyQuantity - nTodayLearnNum;
		if (nNeedStudyNum < 0)
			nNeedStudyNum = 0;
		
		return nNeedStudyNum;
    }
    
    /**
     * Writes that number to the learn tab badge and hides the badge when it is zero.
     */
    public static void UpdateTodayCanStudyNum(Context context) {
    	int nNumValue = GetTodayCanStudyNum(context);
    	
    	TextView tv = (TextView) m_LearnTabView.findViewById(R.id.tabnum);
		tv.setText("" + nNumValue);
		if (nNumValue <= 0) {
            tv.setVisibility(View.GONE);
        } else {
        	tv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reads the unread message count stored as the personal value nNewMsgCount. A database error
     * is logged and leaves the string empty, which, like an unset value, becomes "0" and hides the
     * setup badge.
     */
    public static void UpdateMsgNum(Context context) {
    	String sMsgNum = "";
    	try {
			sMsgNum = ProjectCommon.shared(context).m_DBHelper.getPersonalValue("nNewMsgCount");
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
    	
    	if (sMsgNum.equals(""))
    		sMsgNum = "0";
    	TextView tv = (TextView) m_SetupTabView.findViewById(R.id.tabnum);
		tv.setText(sMsgNum);
		if (Integer.parseInt(sMsgNum) > 0) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
	}
    
    /**
     * Relabels only the review tab's text; its icon and badge are left as they are.
     */
    public static void changeTabName(String sName) {
        ((TextView)m_ReviewTabView.findViewById(R.id.tab_label_text)).setText(sName);
    }
    
    /**
     * nId is the tab index in addTab order, from 0 (review) to 4 (help).
     */
    public static void changeTab(int nId) {
    	m_TabHost.setCurrentTab(nId);
    }
    
    //点击状态栏的上下选项卡时调用此函数
    @Override
    public void onTabChanged(String tabString) {
	}
}

/*
 * App widget that shows a word line, a meaning line and a next button, and refreshes through
 * alarms and click broadcasts. An update broadcast sets a repeating alarm for each widget id, and
 * that alarm's ALARM_UPDATE broadcast comes back here to redraw the widget. The inherited
 * onReceive also calls onUpdate for the same update broadcast. Clicking next sends
 * ACTION_WIDGET_CLICK, which bumps a static counter and redraws with it. onDeleted cancels the
 * alarm of each deleted widget.
 */
package tool.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.RemoteViews;

import tool.com.MyLog;
import tool.english_study_tool.R;

/**
 * 桌面控件
 */
public class myenglish_widget extends AppWidgetProvider {

	public static final String URI_SCHEME = "widget";//Intent传值协议
	private static final String ACTION_WIDGET_CLICK = "tool.englishtool.CLICK";
	private static final String ALARM_UPDATE = "tool.englishtool.AlarmUPDATE";

	/**
	 * Static and shared by every widget instance, so clicks on any widget advance the same count;
	 * it starts again at 0 whenever the process restarts.
	 */
	public static int mtest = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if(appWidgetIds != null && appWidgetIds.length > 0) {
					for (int widgetId : appWidgetIds) {
						// Intents whose scheme equals URI_SCHEME are excluded from alarm
						// scheduling.
						if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !URI_SCHEME.equals(intent.getScheme())){
							//进行相关的更新操作
							setAlarm(context, widgetId, 30 );
						}
					}
				}
			}
		}
		
		// ALARM_UPDATE is not a standard widget action, so only this branch handles it; the id
		// array comes from the extra set in setAlarm.
		if(ALARM_UPDATE.equals(action)){
			final Bundle extras = intent.getExtras();
			if(extras != null){
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if(appWidgetIds != null && appWidgetIds.length>0){
					for (int widgetId : appWidgetIds) {
						if( widgetId != AppWidgetManager.INVALID_APPWIDGET_ID ){
							//进行相关的更新操作
							updateDisplay( context, widgetId );
						}
					}
				}
			}
		}
		
		if (ACTION_WIDGET_CLICK.equals(action)) {
			// 1.接收视图被点击的事件
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
				// Example: after three clicks on any widgets, the clicked widget reads word3 and
				// next3.
				mtest = mtest + 1;
				
				//载入布局文件
				RemoteViews remoteView = new RemoteViews( context.getPackageName(), R.layout.myenglish_widget);
				//在桌面控件上显示数据
				remoteView.setTextViewText(R.id.widget_word, "word" + mtest);
				remoteView.setTextViewText(R.id.widget_meaning, "next" + mtest);
				// The next-button intent is rebuilt on every redraw because
				// makeControlPendingIntent returns a one-shot PendingIntent.
				remoteView.setOnClickPendingIntent(R.id.widget_next, makeControlPendingIntent(context, "next", widgetId) );
				
				//手动更新控件
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				appWidgetManager.updateAppWidget( widgetId, remoteView);
			}					
		}
		// The base class dispatches the standard widget actions to onUpdate, onDeleted and the
		// other callbacks.
		super.onReceive(context, intent);
	}
	
    private void setAlarm(Context context, int widgetId, int updateRate) {

        // Extras do not make PendingIntents distinct, so the widget id is the request code: each
        // widget has its own alarm PendingIntent, and FLAG_UPDATE_CURRENT keeps its ids current.
        Intent alarmIntent = new Intent( ALARM_UPDATE );
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        // onReceive passes 30, so the alarm repeats every 30 seconds, and onDeleted passes -1 to
        // cancel. cancel matches only because the Intent here has the same action and request code
        // as when the alarm was set.
        if (updateRate >= 0) {
            // 首次在30秒后触发，之后每updateRate秒重复
            long time = SystemClock.elapsedRealtime() + 1 * 30 * 1000L;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, time, updateRate * 1000L, pendingIntent);
        } 
        else {
            // updateRate小于0时取消定时
            alarmManager.cancel(pendingIntent);
        }
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		//批量更新组件方法
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			if(appWidgetIds[i] != AppWidgetManager.INVALID_APPWIDGET_ID){
				int appWidgetId = appWidgetIds[i];
				updateDisplay( context, appWidgetId );
			}
		}
	}
	
	
	public void updateDisplay( Context context, int appWidgetId ){
	    //载入布局文件
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),R.layout.myenglish_widget);
        //在桌面控件上显示数据
        remoteView.setTextViewText(R.id.widget_word, "123");
	    remoteView.setTextViewText(R.id.widget_meaning, "asdf");
	    PendingIntent pi = makeControlPendingIntent(context, "next", appWidgetId);
	    remoteView.setOnClickPendingIntent(R.id.widget_next, pi);			
		
	    //手动更新控件
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget( appWidgetId, remoteView );
	}
	
	/**
	 * 生成点击控件时发送的广播
	 */
	public PendingIntent makeControlPendingIntent(Context context,String command, int appWidgetId) {
		// The request code is the widget id, so each widget gets its own PendingIntent.
		// FLAG_ONE_SHOT lets that intent fire only once, and the next redraw supplies a new one.
		Intent intent = new Intent();
		intent.setAction(ACTION_WIDGET_CLICK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);

		//将给定的intent发送给广播接收者
		return PendingIntent.getBroadcast(context, appWidgetId, intent,
				PendingIntent.FLAG_ONE_SHOT);
	}
	
	/**
	 * 桌面删除组件调用方法
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			MyLog.log("this is ["+appWidgetId+"] onDelete!", MyLog.I);
			// Passing -1 reaches the cancel branch of setAlarm.
			setAlarm( context, appWidgetId, -1 );
		}
	}

}

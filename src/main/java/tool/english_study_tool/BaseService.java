/*
 * Turns each start command's msg1 and msg2 extras into a notification, then stops itself. msg1
 * becomes the ticker text and msg2 the text of a custom layout. Every notification uses id 1, so a
 * new reminder replaces the previous one. Tapping it opens SplashActivity and dismisses it.
 */
package tool.english_study_tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {  
	    super.onCreate();  
	} 
	@Override  
	public void onDestroy() {  
	    super.onDestroy();  
	}  
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a restart, shows nothing but still stops the service.
		if(intent!=null){
	        String msg1=intent.getStringExtra("msg1");  
	        String msg2=intent.getStringExtra("msg2"); 
	        addNotification(msg1,msg2);
		}
        stopSelf();  
        return super.onStartCommand(intent, flags, startId);  
	}
	
	private void addNotification(String tickerText,String msg) {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = tickerText;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		Intent intent = new Intent(this, SplashActivity.class);
		// FLAG_ONE_SHOT lets this PendingIntent fire once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
		notification.contentIntent=pendingIntent;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notifiication);
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.text, msg);
		notification.contentView = contentView;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1, notification);
	}
}

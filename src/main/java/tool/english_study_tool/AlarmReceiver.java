package tool.english_study_tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg1 = intent.getStringExtra("msg1");
		String msg2 = intent.getStringExtra("msg2");
		Intent service = new Intent();
		service.putExtra("msg1", msg1);
		service.putExtra("msg2", msg2);
		// Passes both texts to the service by action name, within this package (implicit service
		// intents are refused from Android 5 on). The service uses msg1 as ticker and
		// msg2 as body.
		service.setAction("tool.english_study_tool.baseservice");
		service.setPackage(context.getPackageName());
		context.startService(service);
	}

}

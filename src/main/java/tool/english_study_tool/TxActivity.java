/*
 * Shows a prompt dialog whose text comes from the msg2 intent extra, with one button that restarts
 * the app from its splash screen and one that only dismisses the dialog.
 */
package tool.english_study_tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import tool.com.ProjectCommon;

public class TxActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tx_activity);
		// Phones are locked to portrait; tablets are locked to the orientation in effect when the
		// activity is created.
		if (!ProjectCommon.shared(this).Is_Tablet_PC()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else{
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
		}
    	
		String title = "提示";
	    String msg = getIntent().getStringExtra("msg2");
	    
	    (new AlertDialog.Builder(TxActivity.this))
				.setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
			.setMessage(msg)
			.setNegativeButton("打开", new DialogInterface.OnClickListener() {
				// Starts SplashActivity, which reruns initialization; this activity itself is not
				// finished here.
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(TxActivity.this, SplashActivity.class);
					startActivity(intent);
				}
			})
			.setPositiveButton("取消", null)
			.create().show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}

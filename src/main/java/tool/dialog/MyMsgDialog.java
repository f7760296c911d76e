/*
 * Shows short messages from any activity through one progress dialog and one toast, both held in
 * static fields, so every instance works on the same pair. ShowProgressDialog builds the dialog
 * once and later calls only change its text. CancelProgressDialog, called directly or after a
 * delay, dismisses the dialog and clears the field. ShowToast cancels the current toast, then
 * shows either an alert dialog or a centred toast, moving to the UI thread when called from
 * another thread.
 */
package tool.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import tool.english_study_tool.BaseActivity;

public class MyMsgDialog extends BaseActivity {
	/**
	 * Null means no dialog is open; ShowProgressDialog and CancelProgressDialog both branch on it.
	 */
	private static ProgressDialog m_MyProgressDialog;
	private static Toast m_MyToast;
	
	public MyMsgDialog(Context context){
		// Each construction replaces the shared toast, so ShowToast's first cancel() has a target.
		m_MyToast = new Toast(context);
	}
	
	public void ShowProgressDialog(String message, Context context){
		m_MyToast.cancel();
        // An open dialog only gets new text; with no dialog and a null context nothing is shown.
        if(m_MyProgressDialog != null)
        	m_MyProgressDialog.setMessage(message);
        else{
        	if(context != null){
        		m_MyProgressDialog = new ProgressDialog(context);
        		m_MyProgressDialog.setTitle("提示");
        		m_MyProgressDialog.setMessage(message); 
        		m_MyProgressDialog.show();
        	}
        }
	}
	
	public void CancelProgressDialogAfterSecond(int second){
		// The Handler binds to the calling thread's Looper, so that thread needs one; second = 3
		// cancels after 3000 ms.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	CancelProgressDialog();
		    }
		},second*1000);
	}
	
	public void CancelProgressDialog(){
		if(m_MyProgressDialog != null ){
			m_MyProgressDialog.cancel();
			// Clearing the field makes the next ShowProgressDialog build a new dialog.
			m_MyProgressDialog = null;
		}
	}
	
	/** 以"@"开头的消息用对话框显示，其余用Toast显示 */
	public void ShowToast(final String msg, final Context context){
		// msg must be non-null and non-empty, since charAt(0) is read first; off the UI thread,
		// context must be an Activity for the cast.
		if (Looper.myLooper() != Looper.getMainLooper()) {			
			((Activity)context).runOnUiThread(new Runnable(){		 
		           public void run(){
		        	   m_MyToast.cancel();
		        	   // "@Saved" opens a dialog reading "Saved"; any other text becomes a long
		        	   // toast.
		        	   if(String.valueOf(msg.charAt(0)).equals("@")){
			      				AlertDialog dialog = new AlertDialog.Builder(context)
			      				.setIcon(android.R.drawable.ic_dialog_info)
			        				.setTitle("提示")
			        					.setMessage(msg.substring(1))
			        					// 添加确定按钮
			        					.setPositiveButton("确定", null)
			        				.create() ;
			      				dialog.show();
			      			} else {
			      				if(msg.length() <=15)
			        			    m_MyToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			        		    else 
			        			    m_MyToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			      				m_MyToast.setGravity(Gravity.CENTER, 0, 0); 
			      				m_MyToast.show();
			      		}
		           }
			});
		} else {
			m_MyToast.cancel();
 			if(String.valueOf(msg.charAt(0)).equals("@")){
   				AlertDialog dialog = new AlertDialog.Builder(context)
   				.setIcon(android.R.drawable.ic_dialog_info)
     				.setTitle("提示")
     					.setMessage(msg.substring(1))
     					// 添加确定按钮
     					.setPositiveButton("确定", null)
     				.create() ;
   				dialog.show();
   			} else {
   				if(msg.length() <=15)
     			    m_MyToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
     		    else 
     			    m_MyToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
   				m_MyToast.setGravity(Gravity.CENTER, 0, 0); 
   				m_MyToast.show();
   			}
		}
	}
	
}

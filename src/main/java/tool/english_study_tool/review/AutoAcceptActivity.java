/*
 * Shows a dialog offering the server's best shared mnemonic for a word, and lets the user accept
 * it, dismiss it, or switch off future prompts. auto_accept_activity inflates the layout and binds
 * the text and image views. It then calls initGUIinfo, which checks local settings and login state
 * and fetches the note over HTTP into those views; the dialog is built only when that call returns
 * true. The accept button calls AcceptNote, which sends the note id to the server and, on success,
 * stores the note locally. The bound views and m_noteID are shared state, set during setup and
 * read later by the click handlers.
 */
package tool.english_study_tool.review;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.word.WordAnswerActivity;

/**
 * Built with a Context; the constructor only stores it, and all work starts from
 * auto_accept_activity.
 */
public class AutoAcceptActivity extends BaseActivity {
	private Context m_MyContext;
	private Dialog m_AcceptDlg;
	private TextView m_SharerText;
	private TextView m_NoteText;
	private TextView m_AccNumText;
	private ImageView m_goodImage;
	private int m_wordID;
	/**
	 * Filled from element 0 of the server's array in initGUIinfo and sent as mnemonic_id by
	 * AcceptNote.
	 */
	private int m_noteID;
	/**
	 * Mirrors the "do not prompt" check box that the cancel button toggles; it starts true on
	 * every call to auto_accept_activity.
	 */
	private boolean m_isTiShi;
	/**
	 * Compared with "Review" after a successful accept to pick which SaveGoodNoteInfo runs.
	 */
	private String m_ViewType;
	

	
	public AutoAcceptActivity(Context myContext){
		m_MyContext = myContext;
	}
	
	
	/**
	 * Must run after the views are bound, because on success it writes the fetched note into them.
	 * It returns true only if auto-accept is on, the word has no stored mnemonic, the user is
	 * logged in at level 2 or higher, and the server returns a non-empty array.
	 */
	public boolean initGUIinfo(){
		try {
			String autoState = ProjectCommon.shared(m_MyContext).m_DBHelper.getPersonalValue("autoAccept");
			// If reading the setting throws, the exception is only printed and the remaining
			// checks still run.
			if(!autoState.equals("1")){//没有设置自动接受
				return false;
			}
		} catch (MyException.MyDBException e1) {
			e1.printStackTrace();
		} 	
		
		String Mnemonic = ProjectCommon.shared(m_MyContext).m_DBHelper.GetStudyMnemonic(m_wordID);
		// Any non-empty stored mnemonic stops the prompt, including the "#*#" marker written by
		// the close button, so a dismissed word is not offered again.
		if (!Mnemonic.equals("")){
			return false;
		}
		String username = ProjectCommon.shared(m_MyContext).m_DBHelper.GetAccount();
		String PrivilegeLevel="";
		try {
			PrivilegeLevel = ProjectCommon.shared(m_MyContext).m_DBHelper.getPersonalValue("nLevel");
		} catch (MyException.MyDBException e) {
			e.printStackTrace();
		}
		// An empty level counts as 0. For example, level "1" makes 2 > 1 true and returns false,
		// while "2" passes.
		if(PrivilegeLevel.equals(""))
			PrivilegeLevel = "0";
		if(username.equals("") || 2 > Integer.parseInt(PrivilegeLevel))//如果没有登陆
			return false;
		//从服务器获取最佳助记信息
		try{
			// Only the account is URL-encoded; the other values are appended as they are.
			String url = ProjectCommon.shared(m_MyContext).m_DBHelper.GetServerUrl()+ "/api/get_best_mnemonic.php"
			+"?account="+ Uri.encode(username)
			+"&word_id="+ m_wordID
			+"&c_type="+ ProjectCommon.shared(m_MyContext).m_DeviceType
			+"&v_client="+ ProjectCommon.shared(m_MyContext).getVersionName();
			HttpGet httpGet = new HttpGet(url);  
			HttpClient httpClient = new  DefaultHttpClient();  
			//设置获取响应的超时  
			HttpParams params = httpClient.getParams();
			// Connecting is limited to 10000 ms.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpResponse httpResponse = httpClient.execute(httpGet);  
			int  code  = httpResponse.getStatusLine().getStatusCode();  
			if  (code == 200) { //正常响应 
				InputStream input = httpResponse.getEntity().getContent();  
				BufferedReader buffReader = new  BufferedReader(new  InputStreamReader(input));  
				StringBuilder strBuilder = new  StringBuilder();  
				String  str = buffReader.readLine();
				while  (str != null ) {  
					strBuilder.append(str);  
					str = buffReader.readLine();  
					}  
				input.close();  
				System.out.println("strBuilder.toString()>>>>>"+strBuilder.toString());
				// The array is read by position: 0 is the note id, 1 the note text, 2 the accept
				// count, 4 the sharer, and 5 picks good_1 when it is 0 and good_2 otherwise. An
				// empty array means there is no note to offer.
				JSONArray jsonArray = new JSONArray(strBuilder.toString());
				if(jsonArray.length() > 0){
					m_noteID = jsonArray.getInt(0);
					m_SharerText.setText(jsonArray.getString(4));
					m_NoteText.setText(jsonArray.getString(1));
					m_AccNumText.setText(""+jsonArray.getInt(2));
					if(jsonArray.getInt(5) == 0)
						m_goodImage.setBackgroundResource(R.drawable.good_1);
					else
						m_goodImage.setBackgroundResource(R.drawable.good_2);
					return true;
				}
				else
					return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		// Reached when the status is not 200.
		return false;
	}

	public void auto_accept_activity(int wordID,String ViewType){
		m_wordID = wordID;
		m_ViewType = ViewType;
		m_isTiShi = true;//默认是打钩状态
		final View acceptView = LayoutInflater.from(m_MyContext).inflate( R.layout.autoacc_layout, null );

		m_SharerText = (TextView)acceptView.findViewById(R.id.sharerText);
		m_NoteText = (TextView)acceptView.findViewById(R.id.noteText);
		m_AccNumText = (TextView)acceptView.findViewById(R.id.acceptNum);
		m_goodImage = (ImageView)acceptView.findViewById(R.id.goodImageView);
		// When this returns false, no listeners are attached, no dialog is shown and m_AcceptDlg
		// stays unassigned.
		if(initGUIinfo()){
			final ImageView imbg = (ImageView)acceptView.findViewById(R.id.image_btnbg);
			Button cancelBtn = (Button) acceptView.findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View V){
					try {
						// The first click fills the box and stores autoAccept "0", so later calls
						// to initGUIinfo return false; a second click stores "1" again. The flag
						// flips only if the write does not throw.
						if(m_isTiShi){//只不提示 
							imbg.setBackgroundResource(R.drawable.checkbox_full);
							ProjectCommon.shared(m_MyContext).m_DBHelper.UpdatePersonalValue_isNeed("autoAccept", "0");
						}
						else{
							ProjectCommon.shared(m_MyContext).m_DBHelper.UpdatePersonalValue_isNeed("autoAccept", "1");
							imbg.setBackgroundResource(R.drawable.checkbox_empty);
						}
						m_isTiShi = !m_isTiShi;
					} catch (MyException.MyDBException e) {
						e.printStackTrace();
					}
				}
			});			
			
			
			final Button closeBtn = (Button)acceptView.findViewById(R.id.CloseBtn);
			closeBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View V){
					try {
						// Storing "#*#" makes the word's mnemonic non-empty, so initGUIinfo skips
						// this word from then on.
						ProjectCommon.shared(m_MyContext).m_DBHelper.UpdateStudyMnemonic("#*#",m_wordID);
					} catch (MyException.MyDBException e) {
						e.printStackTrace();
					}
					
					m_AcceptDlg.cancel();
				}
			});
			
			final Button acceptBtn = (Button)acceptView.findViewById(R.id.acceptBtn);
			acceptBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View V){
					// The note is saved for the calling screen only when the server accepted it;
					// the dialog closes either way.
					if(AcceptNote()){
						if(m_ViewType.equals("Review"))
							ReviewActivity.SaveGoodNoteInfo(m_wordID,m_NoteText.getText().toString(),m_MyContext);
						else
							WordAnswerActivity.SaveGoodNoteInfo(m_wordID,m_NoteText.getText().toString(),m_MyContext);						
					}
					m_AcceptDlg.cancel();
				}
			});
			
			System.out.print("length.......autoaccept");
			// Assigned before show(), so the handlers that cancel it always find it set.
			m_AcceptDlg = new Dialog( m_MyContext, R.style.NobackDialog );
			m_AcceptDlg.addContentView( acceptView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
			m_AcceptDlg.show();
		}
	}
	
	private boolean AcceptNote(){
		InputStream input;
		BufferedReader buffReader;
		StringBuilder strBuilder ;
		HttpResponse httpResponse;
		try{
			String account = ProjectCommon.shared(m_MyContext).m_DBHelper.GetAccount();
			// The check code is the MD5 of the device id concatenated with the private code.
			String check_code = ProjectCommon.shared(m_MyContext).GetMD5(ProjectCommon.shared(m_MyContext).m_DeviceId+ProjectCommon.shared(m_MyContext).m_PrivateCode);
			String url = ProjectCommon.shared(m_MyContext).m_DBHelper.GetServerUrl()+ "/api/accept_mnemonic.php"
			+"?account="+ Uri.encode(account)
			+"&password="+ ProjectCommon.shared(m_MyContext).m_DBHelper.GetPassword()
			+"&mnemonic_id="+ m_noteID
			+"&identifie="+ ProjectCommon.shared(m_MyContext).m_DeviceId
			+"&client_check_code="+ check_code;
			url = url +"&c_type="+ ProjectCommon.shared(m_MyContext).m_DeviceType
			+"&v_client="+ ProjectCommon.shared(m_MyContext).getVersionName();
			HttpGet httpGet = new HttpGet(url);  
			HttpClient httpClient = new  DefaultHttpClient();  
			//设置获取响应的超时  
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpResponse = httpClient.execute(httpGet);  
			int  code  = httpResponse.getStatusLine().getStatusCode();  
			if  (code == 200) { //正常响应 
				input = httpResponse.getEntity().getContent();  
				buffReader = new  BufferedReader(new  InputStreamReader(input));  
				strBuilder = new  StringBuilder();  
				String  str = buffReader.readLine();
				while  (str != null ) {  
					strBuilder.append(str);  
					str = buffReader.readLine();  
					}  
				input.close(); 
				System.out.println("strBuilder.toString()>>>>>"+strBuilder.toString());			
				JSONObject jsonObject = new JSONObject(strBuilder.toString());
				// A result of 1 means the server accepted the note. Any other value shows the
				// server's msg as a toast and returns false.
				int res = jsonObject.getInt("result");
				if(res == 1){			
					// The optional sync data and the word's new mnemonic are written inside one
					// transaction. SetTransactionSuccessful is reached only when both writes
					// succeed, and EndTransaction in finally runs in every case.
					ProjectCommon.shared(m_MyContext).m_DBHelper.BeginTransaction();  
					try{  
						if(!jsonObject.isNull("syn_var")){
							ProjectCommon.shared(m_MyContext).m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
						}
						ProjectCommon.shared(m_MyContext).m_DBHelper.UpdateStudyMnemonic(m_NoteText.getText().toString(),m_wordID);
						ProjectCommon.shared(m_MyContext).m_DBHelper.SetTransactionSuccessful();  
					}  
					catch(Exception e)  
					{
						// A rethrown database error reaches the outer catch, which shows the
						// failure toast and returns false instead of true.
						throw e;
					}  
					finally{  
						ProjectCommon.shared(m_MyContext).m_DBHelper.EndTransaction();  
					}  
					return true;
				}
				else
					EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"),m_MyContext);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// Network, status-body, JSON and database errors all end here with the same generic
			// message.
			EnglishStudyTool.m_MyMsgDialog.ShowToast("采纳助记失败，请稍后再试!",m_MyContext);
		}
		return false;
	}
}

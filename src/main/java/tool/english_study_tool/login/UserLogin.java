/*
 * Shows a login and registration dialog for a remote account service and stores the outcome in the
 * local database. LoginServer inflates the form and wires its buttons, and the action button calls
 * TryLogin or TryRegist depending on m_IsRegist, which InitLoginDlg and InitRegistDlg switch. Each
 * attempt hashes the typed password and calls LoginToServer or RegistAndLogin on a new thread. It
 * parks the parsed reply in m_tempJsonObject and posts a message whose result and type keys lead
 * the handler to loginResponse or registReponse. Those methods may ask whether to keep or clear
 * local study data before saveAccountInfo or registerUser_Finish writes the account, hashed
 * password and syn_var block in one transaction.
 */
package tool.english_study_tool.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.setup.SetupPanel;
import tool.english_study_tool.sync_data.DownloadUserData;

/**
 * Used as a plain object: it is built with a Context and LoginServer is called on it, and every
 * dialog, toast, resource and database call goes through m_MyContext.
 */
public class UserLogin extends BaseActivity {

	/**
	 * Built anew by each LoginServer call, and the response methods cancel it, so LoginServer must
	 * run before any server reply is handled.
	 */
	private Dialog m_LoginDlg;
	/**
	 * The view fields are filled by findViewById in LoginServer, and InitLoginDlg, InitRegistDlg
	 * and the response methods read them, so none of them may be called before LoginServer.
	 */
	private ImageView m_loginBg;
	private EditText m_AccountEditText;
	private EditText m_PasswdEditText;
	private EditText m_ConfigPassEditText;
	private EditText m_PopularizeEditText;
	private TextView m_ConfigPassLabel;
	private TextView m_PopularizeLabel;
	private TextView m_PopularizeLabel2;
	private TextView m_DescText;
	private TextView m_DescText2;
	private Button m_switchBtn;
	private Button m_CloseBtn;
	private Button m_LoginBtn;

	/**
	 * True while the form shows the registration layout, and it decides whether the action button
	 * registers or logs in; only InitRegistDlg and InitLoginDlg change it.
	 */
	private boolean m_IsRegist = false;

	private Context m_MyContext;

	/**
	 * 把字符串中的“＠”替换为“@”
	 * 
	 * @param account
	 * @return
	 */
	private String changeATString(String account){
		return account.replace("＠", "@");
	}
	
	/**
	 * Written by the worker thread before it sends its message, then read by the response methods
	 * on the handler's thread; dialog button callbacks read it later and then set it to null.
	 */
	private JSONObject m_tempJsonObject;
	/**
	 * The Handler binds to the looper of the thread that constructs this object, so handleMessage
	 * runs there and can touch the views. Workers send result 0 with type login or regist on
	 * success, and result -1 on any exception.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Bundle.getInt returns 0 for a missing key, so a message without result would count
			// as success; both workers always put it.
			int res = data.getInt("result");
			if (res == 0) {
				String sType = data.getString("type");
				// No progress dialog is closed on this branch, so the later login steps decide
				// when it is dismissed.
				if (sType.equals("login")) {
					loginResponse();
				} else if (sType.equals("regist")) {
					// The registration progress dialog is closed before registReponse can open its
					// keep-or-clear choice.
					EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
					MyLog.log("handlerMessage regist", MyLog.E);
					registReponse();
				}
			} else {
				// 网络错误返回后的操作
				EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
				// Both failed workers land here, and they all get the same connection-error toast
				// from resources, whatever the cause was.
				EnglishStudyTool.m_MyMsgDialog.ShowToast(m_MyContext
						.getString(R.string.conect_err_msg), m_MyContext);
			}
		}

	};

	/**
	 * Runs a blocking HTTP GET, so callers run it off the UI thread. Only the connect phase is
	 * limited to 10000 ms. A 200 body is read line by line, joined without line breaks and parsed
	 * as one JSON object. Any other status throws a RuntimeException that carries the code, and a
	 * body that is not JSON throws JSONException.
	 */
	private JSONObject GetConnetionRes(String url) throws Exception {
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpResponse response = httpClient.execute(request);
		int responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == 200) {
			StringBuilder strBuilder = new StringBuilder(); // 获取到的String
			InputStream input = response.getEntity().getContent(); // 获取输入流
			BufferedReader buff = new BufferedReader(new InputStreamReader(
					input));
			// Line breaks are dropped while joining, which JSON parsing tolerates, since breaks
			// between tokens are only whitespace.
			String strLine = buff.readLine();
			while (strLine != null) {
				strBuilder.append(strLine);
				strLine = buff.readLine();
			}

			input.close();
			MyLog.log(strBuilder.toString(), MyLog.I);
			return new JSONObject(strBuilder.toString());
		}

		throw new RuntimeException("服务器链接失败!错误码为" + responseCode);
	}

	/**
	 * 登录服务器
	 * 
	 * @param account
	 * @param password
	 *            MD5密码
	 * @param skip_check
	 *            跳过一年内一个账号最多允许登录的手机数检查，0表示正常检查，1表示用户确认后跳过检查
	 * @return
	 * @throws Exception
	 */
	private JSONObject LoginToServer(String account, String password,
			int skip_check) throws Exception {
		// Builds the query on the server base URL read from the database. Only the account is
		// normalised and URL-encoded, while the hashed password, device id, device type, app
		// version and lexicon version are appended as they are. The check code is the MD5 of the
		// device id followed by the private code, each turned to text with String.valueOf.
		try {
			ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
			String check_code = pCommon.GetMD5(String.valueOf(
					pCommon.m_DeviceId).concat(String.valueOf(pCommon.m_PrivateCode)));
			String v_lexicon = pCommon.m_DBHelper.GetWordsLibVer();
			String version = pCommon.getVersionName();

			StringBuilder url = new StringBuilder(String.valueOf(pCommon.m_DBHelper
					.GetServerUrl()));
			url.append("/api/account_login.php");
			url.append("?account=").append(Uri.encode(changeATString(account)))
					.append("&password=").append(password).append("&identifie=")
					.append(pCommon.m_DeviceId).append("&c_type=")
					.append(pCommon.m_DeviceType).append("&v_client=")
					.append(version).append("&v_lexicon=").append(v_lexicon)
					.append("&skip_check=").append(skip_check)
					.append("&client_check_code=").append(check_code);

			// Jifen parameters are sent only when lm_info splits into exactly three tab-separated
			// fields, mapped 0 to id, 2 to count and 1 to check code. The empty string stored
			// after a jifen_result reply splits into one element, so the next request sends none.
			// A database exception is logged and the request goes on without them.
			try {
				String[] temparr = pCommon.m_DBHelper
						.getPersonalValue("lm_info").split("\t");
				if (temparr.length == 3) {
					url.append("&jifen_id=").append(temparr[0])
							.append("&jifen_count=").append(temparr[2])
							.append("&jifen_check_code=").append(temparr[1]);
				}
			} catch (MyException.MyDBException e) {
				// 如果出现异常，则不处理。
				MyLog.ExceptionLog(e);
			}

			// 只记录接口地址，不记录带密码的参数
			MyLog.log("LoginToServer url:" + url.substring(0, url.indexOf("?")), MyLog.E);

			return GetConnetionRes(url.toString());
		} catch (Exception e) {
			// Rethrown unchanged, and the worker threads turn any exception into result -1.
			throw e;
		}
	}
	
	/**
	 * Only stores the context, and no views exist until LoginServer runs.
	 */
	public UserLogin(Context myContext){
		m_MyContext = myContext;
	}

	/**
	 * 注册并登录服务器
	 * 
	 * @param account
	 * @param password
	 *            MD5加密的密码
	 * @param popularize_id
	 * @return
	 * @throws Exception
	 */
	private JSONObject RegistAndLogin(String account, String password,
			String popularize_id) throws Exception {
		// Uses the same URL scheme and check code as LoginToServer but targets
		// account_register.php. It omits the lexicon version and skip_check, and adds study_count,
		// the number of locally studied words.
		try {
			ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
			String check_code = pCommon.GetMD5(String.valueOf(
					pCommon.m_DeviceId).concat(String.valueOf(pCommon.m_PrivateCode)));
			String version = pCommon.getVersionName();
			int studycount = pCommon.m_DBHelper.GetAllStudyWordsCount();

			StringBuilder url = new StringBuilder(String.valueOf(pCommon.m_DBHelper
					.GetServerUrl()));
			url.append("/api/account_register.php");
			url.append("?account=").append(Uri.encode(changeATString(account))).append("&password=")
					.append(password).append("&identifie=")
					.append(pCommon.m_DeviceId).append("&c_type=")
					.append(pCommon.m_DeviceType).append("&v_client=")
					.append(version).append("&client_check_code=")
					.append(check_code).append("&study_count=")
					.append(studycount);

			try {
				String[] temparr = pCommon.m_DBHelper
						.getPersonalValue("lm_info").split("\t");
				if (temparr.length == 3) {
					url.append("&jifen_id=").append(temparr[0])
							.append("&jifen_count=").append(temparr[2])
							.append("&jifen_check_code=").append(temparr[1]);
				}
			} catch (MyException.MyDBException e) {
				// 如果出现异常，则不处理。
				MyLog.ExceptionLog(e);
			}

			// TryRegist has already checked that popularize_id is empty or parses as an int. An
			// empty value leaves the parameter out, and it must not be null or equals would throw.
			if (!popularize_id.equals("")) {
				url.append("&popularize_id=").append(popularize_id);
			}

			// 只记录接口地址，不记录带密码的参数
			MyLog.log("RegistAndLogin url:" + url.substring(0, url.indexOf("?")), MyLog.I);
			return GetConnetionRes(url.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 初始化用户注册显示的对话框
	 */
	private void InitRegistDlg() {
		// Shows the confirm-password and referral fields, swaps the text and artwork to the
		// registration set, and sets m_IsRegist so the action button calls TryRegist.
		m_ConfigPassLabel.setVisibility(View.VISIBLE);
		m_ConfigPassEditText.setVisibility(View.VISIBLE);
		m_PopularizeLabel.setVisibility(View.VISIBLE);
		m_PopularizeEditText.setVisibility(View.VISIBLE);
		m_PopularizeLabel2.setVisibility(View.VISIBLE);
		m_DescText.setText(R.string.RegistDesc);
		m_DescText2.setVisibility(View.VISIBLE);
		m_switchBtn.setBackgroundResource(R.drawable.switch_reg);
		m_LoginBtn.setBackgroundResource(R.drawable.reg_btn);
		m_loginBg.setBackgroundResource(R.drawable.reg_bg);

		m_IsRegist = true;
	}

	/**
	 * 初始化用户登录显示的对话框
	 */
	private void InitLoginDlg() {
		// Hides the registration-only fields, restores the login text and artwork, and clears
		// m_IsRegist so the action button calls TryLogin.
		m_ConfigPassLabel.setVisibility(View.GONE);
		m_ConfigPassEditText.setVisibility(View.GONE);
		m_PopularizeLabel.setVisibility(View.GONE);
		m_PopularizeEditText.setVisibility(View.GONE);
		m_PopularizeLabel2.setVisibility(View.GONE);
		m_DescText.setText(R.string.LoginDesc);
		m_DescText2.setVisibility(View.GONE);
		m_switchBtn.setBackgroundResource(R.drawable.switch_login);
		m_LoginBtn.setBackgroundResource(R.drawable.login_btn);
		m_loginBg.setBackgroundResource(R.drawable.login_bg);

		m_IsRegist = false;
	}

	
	/**
	 * Finishes a registration after the server returned result 1. It can wipe local data, then
	 * stores the account, the MD5 of the typed password and any syn_var block in one transaction,
	 * which commits only if every step succeeds. On any exception it logs, and because the toast
	 * and dialog closing come later, both dialogs then stay open.
	 */
	private void registerUser_Finish(boolean isDelete,JSONObject jsonObject) {
		try {
			String account = changeATString(m_AccountEditText.getText().toString());
			String password = m_PasswdEditText.getText().toString();
			
			ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
			
			pCommon.m_DBHelper.BeginTransaction();
			try {
				if (isDelete) {
					// 清除所有的用户之前的数据。
					pCommon.m_DBHelper.ClearAllData();
				}
				
				String MD5Password = pCommon.GetMD5(password);

				pCommon.m_DBHelper.ReplaceVarConfig("account", account, 1);
				pCommon.m_DBHelper.ReplaceVarConfig("password", MD5Password, 1);

				if (!jsonObject.isNull("syn_var")) {
					JSONObject syn_var = jsonObject.getJSONObject("syn_var");
					pCommon.m_DBHelper.saveNetInfo(syn_var);
				}

				pCommon.m_DBHelper.SetTransactionSuccessful();
			} catch (Exception e) {
				throw e;
			} finally {
				// EndTransaction runs in finally, so the transaction is closed whether or not
				// SetTransactionSuccessful was reached.
				pCommon.m_DBHelper.EndTransaction();
			}

			// Review words are reloaded only after a wipe and only once the transaction has ended,
			// so the review list and tab count read the cleared tables.
			if (isDelete) {
				// 重新加载复习单词，并更新复习单词模块的标签数字。
				ReviewActivity.LoadReviewWords(m_MyContext);
				EnglishStudyTool.UpdateReviewTabNum(m_MyContext, ReviewActivity.GetReviewWordCount());
			}

			// 立即强制更新：设置版块的登录状态以及更新数据
			SetupPanel.UpdateSetupPanel(m_MyContext);
			EnglishStudyTool.m_MyMsgDialog.ShowToast("学员注册并登录成功！", m_MyContext);
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
			m_LoginDlg.cancel();
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * 尝试注册（注册成功后：自动登录上去）
	 */
	private void TryRegist() {
		// Validates the input before any network work. An empty field, a mismatched confirmation,
		// a password length outside 6 to 16 (5 characters fails, 16 passes) or a referral code
		// that is not an int each shows a toast and returns.
		final String account = m_AccountEditText.getText().toString();
		String password = m_PasswdEditText.getText().toString();
		String configpass = m_ConfigPassEditText.getText().toString();
		String popularizeText = m_PopularizeEditText.getText().toString();

		// 检查密码信息是否正确。
		if (account.equals("") || password.equals("")){
			EnglishStudyTool.m_MyMsgDialog.ShowToast("账号和密码不能为空，请重新输入！", m_MyContext);
			return;
		}
		if (!password.equals(configpass)) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("两次输入的密码不一致，请重新确认！", m_MyContext);
			return;
		}
		if (password.length() < 6 || password.length() > 16) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("密码长度应该在 6至16 个字符之间！", m_MyContext);
			return;
		}

		final String popularize_id = popularizeText;
		if (!popularize_id.equals("")) {
			try {
				// The text is parsed only to check it and is sent as typed, so 007 passes and is
				// sent as 007, while 3000000000 exceeds the int range and is refused.
				Integer.parseInt(popularize_id);
			} catch (Exception e) {
				MyLog.ExceptionLog(e);
				EnglishStudyTool.m_MyMsgDialog.ShowToast("请输入正确的推广号！", m_MyContext);
				return;
			}
		}

		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		try {
			// Hashing comes before the progress dialog, so an MD5 exception is logged below and
			// nothing is left on screen.
			final String MD5Password = pCommon.GetMD5(password);

			EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("正在注册并登陆！", m_MyContext);
			new Thread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle data = message.getData();
					try {
						// If this throws, m_tempJsonObject keeps its earlier value and only result
						// -1 is sent, so the handler just shows a toast and never reads it.
						m_tempJsonObject = RegistAndLogin(account, MD5Password,
								popularize_id);
						data.putInt("result", 0);
						data.putString("type", "regist"); // 注册的消息
					} catch (Exception e1) {
						MyLog.ExceptionLog(e1);
						data.putInt("result", -1);
					}
					message.setData(data);
					handler.sendMessage(message);
				}
			}).start();
		} catch (MyException.MyMD5Exception e) {
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * 注册服务器返回后的响应事务。
	 */
	private void registReponse() {
		// Interprets the registration reply. Result 1 is success and result 0 is a refusal
		// carrying msg, and any other value only closes the progress dialog. A null
		// m_tempJsonObject is skipped.
		try {
			if (m_tempJsonObject != null) {
				int res = m_tempJsonObject.getInt("result");
				ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);

				if (res == 1) {
					// When local study data exists, the user chooses to keep it (no wipe) or clear
					// it, and each button finishes registration and then nulls m_tempJsonObject.
					// Without local data the path always wipes.
					if (pCommon.m_DBHelper.GetAllStudyWordsCount() > 0) {
						// 如果本地有学习的数据。
						new AlertDialog.Builder(m_MyContext)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("提示")
								.setMessage("你本地有学习的数据，登录新帐号后你打算【保留数据】还是【清空重学】？")
								.setPositiveButton("保留数据",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												registerUser_Finish(false, m_tempJsonObject);
												m_tempJsonObject = null;
											}
										}
								).setNegativeButton("清空重学",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												registerUser_Finish(true, m_tempJsonObject);
												m_tempJsonObject = null;
											}
								}
								).create().show();
					} else {
						// 如果本地没有学习的数据。
						registerUser_Finish(true, m_tempJsonObject);
					}

					// 更新客户端的积分信息。
					if (!m_tempJsonObject.isNull("jifen_result")) {
						// This runs right after the choice dialog is shown, before any button is
						// pressed, so m_tempJsonObject is still set when it is read here.
						pCommon.m_DBHelper.UpdatePersonalValue("lm_info", "");
					}
				} else if (res == 0) {
					// 注册失败的处理。
					try {
						// A refused registration can still carry syn_var, which is saved in its
						// own transaction before the server's msg is shown.
						pCommon.m_DBHelper.BeginTransaction();
						if (!m_tempJsonObject.isNull("syn_var")) {
							JSONObject syn_var = m_tempJsonObject
									.getJSONObject("syn_var");
							pCommon.m_DBHelper.saveNetInfo(syn_var);
						}
						pCommon.m_DBHelper.SetTransactionSuccessful();
					} catch (Exception e) {
						throw e;
					} finally {
						pCommon.m_DBHelper.EndTransaction();
					}

					EnglishStudyTool.m_MyMsgDialog.ShowToast(m_tempJsonObject
							.getString("msg"), m_MyContext);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing result or msg key, gives this generic toast, and
			// finally closes the progress dialog on every path.
			EnglishStudyTool.m_MyMsgDialog
					.ShowToast("注册并登陆失败，请重新注册！", m_MyContext);
			MyLog.ExceptionLog(e);
		} finally {
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
		}

	}

	/**
	 * 尝试登录
	 */
	private void TryLogin(final int skipType) {
		// skipType 0 asks the server to run its device-count check, and 1 is passed only from
		// LoginPrompt after the user confirms. Field checks are left to the caller.
		EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("学员登录   请耐心等候",
				m_MyContext);

		final String account = m_AccountEditText.getText().toString();
		String password = m_PasswdEditText.getText().toString();
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);

		try {
			final String MD5Password = pCommon.GetMD5(password);

			new Thread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					Bundle data = message.getData();

					try {
						// On failure m_tempJsonObject keeps its earlier value and only result -1
						// reaches the handler.
						m_tempJsonObject = LoginToServer(account, MD5Password,skipType);
						data.putInt("result", 0);
						data.putString("type", "login"); // 登录的消息
					} catch (Exception e) {
						MyLog.ExceptionLog(e);
						data.putInt("result", -1);
					}
					message.setData(data);
					handler.sendMessage(message);
				}
			}).start();
		} catch (MyException.MyMD5Exception e) {
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * 登录服务器返回后的响应事务。
	 */
	private void loginResponse() {
		// On result 1 with local study data, the choice offered depends on syn_var.nLastSynId. A
		// non-zero value offers cancel or continue, and continue wipes; zero offers clear or keep.
		// A missing syn_var makes getJSONObject throw into the generic catch below.
		try {
			if (m_tempJsonObject != null) {
				int res = m_tempJsonObject.getInt("result");

				if (res == 1) {
					int TotalStudyCount = ProjectCommon.shared(m_MyContext).m_DBHelper
							.GetAllStudyWordsCount();
					if (TotalStudyCount > 0) {
						if (m_tempJsonObject.getJSONObject("syn_var").getInt("nLastSynId") != 0) {
							String message = "原来帐号有新数据未同步，如果登录其他帐号则会丢失原来帐号的新数据。请先进行同步操作。";
							new AlertDialog.Builder(m_MyContext)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle("提示").setMessage(message)
									.setPositiveButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Cancel only closes the progress dialog, and
													// m_tempJsonObject stays set.
													EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
												}
											})
									.setNegativeButton("继续登录",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													try {
														saveAccountInfo(m_tempJsonObject, true);
														m_tempJsonObject = null;
													} catch (JSONException e) {
														MyLog.ExceptionLog(e);
													}
												}
											}).create().show();
						} else {
							String message = "原来帐号有新数据未同步，如果登录其他帐号则会丢失原来帐号的新数据。请先进行同步操作。";
							new AlertDialog.Builder(m_MyContext)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle("提示").setMessage(message)
									.setNegativeButton("清空重学",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													try {
														saveAccountInfo(m_tempJsonObject, true);
														m_tempJsonObject = null;
													} catch (JSONException e) {
														MyLog.ExceptionLog(e);
													}
												}
											})
									.setPositiveButton("保留数据",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													try {
														// Keeping data passes false, so saveAccountInfo
														// skips both the wipe and the download.
														saveAccountInfo(m_tempJsonObject, false);
														m_tempJsonObject = null;
													} catch (JSONException e) {
														MyLog.ExceptionLog(e);
													}
												}
											}).create().show();
						}
					} else {
						// 如果本地没有学习的数据。
						saveAccountInfo(m_tempJsonObject, true);
					}

					// 更新客户端的积分信息。
					if (!m_tempJsonObject.isNull("jifen_result")) {
						// As in registReponse, this runs before the user answers the choice
						// dialog, while m_tempJsonObject is still set.
						ProjectCommon.shared(m_MyContext).m_DBHelper.UpdatePersonalValue("lm_info", "");
					}

					// The login dialog closes at once on success, even while a choice dialog is
					// open, and saveAccountInfo still reads the account and password from its
					// EditText fields afterwards.
					m_LoginDlg.cancel();
					SetupPanel.UpdateSetupPanel(m_MyContext);
				} else if (res == 0) {
					// Result 0 goes to LoginPrompt, which closes the progress dialog itself.
					LoginPrompt(m_tempJsonObject);
				}
			}
		} catch (MyException.MyDBException e) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("登陆失败，请重新登陆！", m_MyContext);
			MyLog.ExceptionLog(e);
		} catch (Exception e) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("登陆失败，请重新登陆！", m_MyContext);
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * 保存用户登录成功后的数据。
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void saveAccountInfo(JSONObject jsonObject,boolean isDelData) throws JSONException {
		// 清除之前的数据：为同步方式
		boolean TongBu = true;

		// TongBu records whether the data was wiped. True starts DownloadUserData for the account,
		// and false shows a completion note that closes after one second. A JSONException is
		// rethrown to the dialog callbacks, skipping that step; any other exception is logged, the
		// transaction ends without commit, and the step still runs.
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		pCommon.m_DBHelper.BeginTransaction();
		try {
			if (isDelData) {
				pCommon.m_DBHelper.ClearAllData();
			} else {
				TongBu = false;
			}

			String account = changeATString(m_AccountEditText.getText().toString());
			String password = m_PasswdEditText.getText().toString();
			
			pCommon.m_DBHelper.ReplaceVarConfig("account", account, 1);
			// An MD5 failure here falls into the general catch, so nothing in this transaction is
			// committed.
			pCommon.m_DBHelper.ReplaceVarConfig("password", pCommon.GetMD5(password),1);

			if (!jsonObject.isNull("syn_var")) {
				JSONObject syn_var = jsonObject.getJSONObject("syn_var");
				pCommon.m_DBHelper.saveNetInfo(syn_var);
			}

			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}

		if (TongBu) {
			// 同步操作
			new DownloadUserData(m_MyContext).DownloadData(false);
		} else {
			// 非同步操作：提示登录完成并关闭进度框。
			EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("学员登录  完成",m_MyContext);
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialogAfterSecond(1);
		}
	}

	/**
	 * 登录后的提示信息（弹出提示框）
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 * @throws MyException.MyDBException
	 */
	private void LoginPrompt(JSONObject jsonObject) throws JSONException,
			MyException.MyDBException {
		// 更新同步参数信息
		ProjectCommon pCommon = ProjectCommon.shared(m_MyContext);
		// Saves any syn_var sent with the refusal, then branches on type. 0 shows the server msg,
		// while 1 and 2 concern the yearly device limit and read binding_num, max_binding_num and
		// cutoff_date. Any other non-zero type closes both dialogs and shows nothing.
		pCommon.m_DBHelper.BeginTransaction();
		try {
			if (!jsonObject.isNull("syn_var")) {
				JSONObject syn_var = jsonObject.getJSONObject("syn_var");
				pCommon.m_DBHelper.saveNetInfo(syn_var);
			}
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (MyException.MyDBException e) {
			throw e;
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}

		int errType = jsonObject.getInt("type");

		if (errType == 0) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject
					.getString("msg"), m_MyContext);
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
		} else {
			m_LoginDlg.cancel();
			EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();

			int binding_num = jsonObject.getInt("binding_num");
			int max_binding_num = jsonObject.getInt("max_binding_num");
			String cutoff_date = jsonObject.getString("cutoff_date");

			if (errType == 1) {
				String msg = ("今年内你已经在" + binding_num + "个不同的手机上登录过。") + "每年内同一帐号最多只可以在"
						+ max_binding_num + "个不同的手机上登录。" + "到" + cutoff_date
						+ "前你还剩" + (max_binding_num - binding_num) + "次机会（包含本次）。";
				new AlertDialog.Builder(m_MyContext)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("提示").setMessage(msg)
						.setPositiveButton("放弃登录", null)
						.setNegativeButton("确认登录",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Retries with skip_check set to 1, and TryLogin reads the
										// account and password from the cancelled dialog's fields,
										// which keep their text.
										TryLogin(1);
									}
								}).create().show();
			} else if (errType == 2) {
				String msg = ("今年内你已经在" + binding_num + "个不同的手机上登录过。") + "每年内同一帐号最多只可以在"
						+ max_binding_num + "个不同的手机上登录。" + "到" + cutoff_date
						+ "后才能恢复你的登录次数。";
				// Type 2 only informs, and the user gets no option to retry.
				new AlertDialog.Builder(m_MyContext)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("拒绝登录").setMessage(msg)
						.setPositiveButton("我知道了", null).create().show();
			}
		}

	}

	/**
	 * 获取目录下的图片的长宽
	 * @param resources
	 * @param ResId
	 * @return
	 */
	public static int[] computeWH(Resources resources, int ResId) {
		// Decodes the whole bitmap only to read its size, measured through a BitmapDrawable built
		// with the same resources. A null resources object returns {0, 0}.
		int wh[] = new int[2];
		if (resources != null) {
			Bitmap mBitmap = BitmapFactory.decodeResource(resources, ResId);
			BitmapDrawable bDrawable = new BitmapDrawable(resources, mBitmap);
			wh[0] = bDrawable.getIntrinsicWidth();
			wh[1] = bDrawable.getIntrinsicHeight();
		}
		return wh;
	}

	/**
	 * 获取目录下的图片的长宽
	 * @param resources
	 * @param ResId
	 * @return
	 */
	public static int[] computeWHFromBounds(Resources resources, int ResId) {
		// inJustDecodeBounds reads only the image header and allocates no pixels, and the width
		// and height come back through options.
		int wh[] = new int[2];
		if (resources != null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, ResId, options);
			// A cancelled or failed decode reports -1, and the empty branch leaves {0, 0} in that
			// case.
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {

			} else {
				wh[0] = options.outWidth;
				wh[1] = options.outHeight;
			}
		}
		return wh;
	}

	/**
	 * Builds a new dialog on every call. iType 1 or 2 opens a re-login form with the account
	 * locked, the mode switch hidden and a different description. Any other value leaves switching
	 * and editing on.
	 */
	public void LoginServer(int iType) {
		// 如果已经存在账号，则默认为登录，而不是注册。
		String OldAccount = ProjectCommon.shared(m_MyContext).m_DBHelper.GetAccount();

		// Inflated without a parent, and the view is attached to the Dialog only at the end.
		View loginview = LayoutInflater.from(m_MyContext).inflate(R.layout.login_regist, null);

		m_loginBg = (ImageView) loginview.findViewById(R.id.login_bg);
		// The form's root is set to the width of the login background, so the fields line up with
		// that artwork; registration swaps the background but keeps this width.
		int[] size = computeWH(m_MyContext.getResources(), R.drawable.login_bg);
		RelativeLayout layout = (RelativeLayout) loginview.findViewById(R.id.Layout_parent);
		android.widget.FrameLayout.LayoutParams rlp = (android.widget.FrameLayout.LayoutParams) layout.getLayoutParams();

		rlp.width = size[0];
		layout.setLayoutParams(rlp);

		m_AccountEditText = (EditText) loginview.findViewById(R.id.AccountEditText);
		m_AccountEditText.setText(OldAccount);
		m_PasswdEditText = (EditText) loginview.findViewById(R.id.PasswdEditText);
		Editable etable = m_PasswdEditText.getText();
		// Puts the cursor at the end of the password text, and the same is done for the
		// confirmation field below.
		Selection.setSelection(etable, etable.length());

		m_ConfigPassLabel = (TextView) loginview.findViewById(R.id.ConfigPassLabel);
		m_ConfigPassEditText = (EditText) loginview.findViewById(R.id.ConfigPassEditText);

		etable = m_ConfigPassEditText.getText();
		Selection.setSelection(etable, etable.length());

		m_PopularizeLabel = (TextView) loginview.findViewById(R.id.PopularizeLabel);
		m_PopularizeLabel2 = (TextView) loginview.findViewById(R.id.selLabel);
		m_PopularizeEditText = (EditText) loginview.findViewById(R.id.PopularizeEditText);

		m_switchBtn = (Button) loginview.findViewById(R.id.SwitchBtn);
		m_switchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press flips between the two layouts, and the flag set there picks the
				// action for the next press of LoginBtn.
				if (!m_IsRegist) {
					InitRegistDlg();
				}else{
					InitLoginDlg();
				}
			}
		});

		m_DescText = (TextView) loginview.findViewById(R.id.DescText);
		m_DescText2 = (TextView) loginview.findViewById(R.id.DescText2);
		m_DescText2.setText(R.string.RegistDesc2);

		m_CloseBtn = (Button) loginview.findViewById(R.id.CloseBtn);
		m_CloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_LoginDlg.cancel();
			}
		});

		m_LoginBtn = (Button) loginview.findViewById(R.id.LoginBtn);
		m_LoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = m_AccountEditText.getText().toString();
				String password = m_PasswdEditText.getText().toString();

				// This check covers both modes, and TryRegist repeats it alongside its own checks.
				if (account.equals("") || password.equals("")) {
					EnglishStudyTool.m_MyMsgDialog.ShowToast("账号和密码不能为空，请重新输入！", m_MyContext);
					return;
				}

				if (!m_IsRegist) {
					TryLogin(0);
				} else {
					TryRegist();
				}
			}
		});

		// A stored account opens login mode and none opens registration. The iType block below
		// runs after this and can replace the description text.
		if (OldAccount == null || OldAccount.equals("")) {
			InitRegistDlg();
		} else {
			InitLoginDlg();
		}
		
		if(iType == 1){
			m_switchBtn.setVisibility(View.GONE);
			m_AccountEditText.setEnabled(false);
			m_DescText.setText(R.string.reLoginDesc1);
		}else if(iType == 2){
			m_switchBtn.setVisibility(View.GONE);
			m_AccountEditText.setEnabled(false);
			m_DescText.setText(R.string.reLoginDesc2);
		}else{
			m_switchBtn.setVisibility(View.VISIBLE);
			m_AccountEditText.setEnabled(true);
		}
		
		// The dialog uses the NobackDialog style, and its content view is added with wrap-content
		// size.
		m_LoginDlg = new Dialog(m_MyContext, R.style.NobackDialog);
		m_LoginDlg.addContentView(loginview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_LoginDlg.show();
	}
}

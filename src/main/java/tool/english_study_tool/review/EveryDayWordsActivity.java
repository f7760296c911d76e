/*
 * Shows a daily sentence screen backed by a server. Each day index (0 is today, larger is older)
 * is fetched on a background thread, parsed as JSON and applied to the views on the main thread
 * through a Handler. The response also carries a lucky-word string, which is split into
 * m_ExtraAllWordMap and m_ExtraAllWordList and checked against the local database to pick the add
 * button's look. saveAllWords re-extracts the words from the text on screen and offers to add the
 * unstudied ones to the study and review plan. It then reports the shown day's m_currTime to the
 * server from another thread.
 */
package tool.english_study_tool.review;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import tool.com.MyException.MyDBException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.WordDataStruct;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;
import tool.english_study_tool.study.StudyActivity;
import tool.english_study_tool.word.WordsMgr;

public class EveryDayWordsActivity extends BaseActivity {
	/**
	 * Day offset of the displayed entry: 0 is the newest and paging up increases it. It is
	 * assigned only when the server answers result 1, so paging always steps from the last day
	 * actually shown.
	 */
	private int m_currIndex;// 当前第几天
	private TextView m_edDateText; // 每日一句的日期
	private TextView m_edegTextView;// 每日一句英文
	private TextView m_awardTextView; // 今日幸运词汇
	private WebView m_awardWebInfo; // 今日中奖信息
	/**
	 * Server time of the shown entry in seconds. It is multiplied by 1000 for display and sent
	 * unchanged by sendNetMsg.
	 */
	private long m_currTime;
	private ScrollView m_scrollView;
	private Button m_addWordsBtn;
	private UserLogin m_LoginMgr;
	/**
	 * Filled by WordsMgr.ExtraWords from the lucky-word text. Both are static but recreated in
	 * every onCreate, so all instances share the most recently created pair.
	 */
	private static TreeMap<String, WordDataStruct> m_ExtraAllWordMap;
	private static ArrayList<WordDataStruct> m_ExtraAllWordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectCommon pCommon = ProjectCommon.shared(this);
		// Phones are locked to portrait; tablets keep the system orientation.
		if (!pCommon.m_IsTabletPC) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.everyday_activity);
		m_currIndex = 0;
		m_LoginMgr = new UserLogin(this);
		m_ExtraAllWordMap = new TreeMap<String, WordDataStruct>();
		m_ExtraAllWordList = new ArrayList<WordDataStruct>();

		// 退出按钮
		Button ExitBtn = (Button) findViewById(R.id.ExitBtn);
		ExitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 向上翻一天
		Button upBtn = (Button) findViewById(R.id.upBtn);
		upBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to an older day. The index has no upper bound here; the server's result
				// decides whether that day exists.
				getOneDayInfo(m_currIndex + 1);
			}
		});

		// 向下翻一天
		Button downBtn = (Button) findViewById(R.id.downBtn);
		downBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to a newer day. From index 0 this gives -1, which getOneDayInfo rejects
				// with a toast instead of sending a request.
				getOneDayInfo(m_currIndex - 1);
			}
		});

		// 回到当前日期
		Button nowBtn = (Button) findViewById(R.id.nowBtn);
		nowBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getOneDayInfo(0);
			}
		});

		Button gwBtn = (Button) findViewById(R.id.gw_Btn);
		gwBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ProjectCommon pCommon = ProjectCommon.shared(EveryDayWordsActivity.this);
					// The base address comes from stored personal values. When a popularize id is
					// stored, a login query with that id and the stored password value is appended
					// before the address is opened through a VIEW intent.
					String url = pCommon.m_DBHelper.getPersonalValue("url");
					String PopularizeId = pCommon.m_DBHelper.getPersonalValue("nPopularizeId");
					if (!PopularizeId.equals("")) {
						String pwd = pCommon.m_DBHelper.getPersonalValue("password");
						url += "?type=login&id=" + PopularizeId + "&pw=" + pwd;
					}
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
		});

		// This button and the next open fixed web pages through a VIEW intent, leaving the choice
		// of app to the system.
		Button xlBtn = (Button) findViewById(R.id.xl_Btn);
		xlBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.weibo.com/example_account");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		Button txBtn = (Button) findViewById(R.id.tx_Btn);
		txBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://t.qq.com/example_account_wb");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		m_addWordsBtn = (Button) findViewById(R.id.ed_add_Btn);
		m_addWordsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAllWords();
			}
		});

		m_scrollView = (ScrollView) findViewById(R.id.scroll_view);
		m_edegTextView = (TextView) findViewById(R.id.ed_info);
		m_edDateText = (TextView) findViewById(R.id.ed_info_date);
		m_awardTextView = (TextView) findViewById(R.id.ed_words_info);
		m_awardWebInfo = (WebView) findViewById(R.id.ed_award_info);
		// A fully transparent background lets the layout behind show through the lottery HTML.
		m_awardWebInfo.setBackgroundColor(Color.argb(0, 0, 0, 0));
		m_awardWebInfo.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Consuming long clicks stops the WebView's default long-press handling.
		m_awardWebInfo.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// While a finger is down inside the WebView, the outer ScrollView is told not to
		// intercept, so the WebView keeps the gesture; ACTION_UP allows interception again.
		// Returning false still lets the WebView handle the event itself.
		m_awardWebInfo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					m_scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					m_scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		// The first load always shows the newest day.
		getOneDayInfo(0);
	}

	// 获得每日一句的内容
	private void getOneDayInfo(final int iDayNum) {
		// A negative index means newer than today, so no request is made.
		if (iDayNum < 0) {
			EnglishStudyTool.m_MyMsgDialog.ShowToast("已经是最新的一天了", this);
		} else {
			// The request runs off the main thread, and each tap starts its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ProjectCommon pCommon = ProjectCommon.shared(EveryDayWordsActivity.this);
						String account = pCommon.m_DBHelper.GetAccount();
						String url = pCommon.m_DBHelper.GetServerUrl();
						// Query parameters: the URL-encoded account, the day index, the device
						// type and the client version.
						url += "/api/daily_lesson.php";
						url += "?account=" + Uri.encode(account);
						url += "&day_index=" + iDayNum;
						url += "&c_type=" + pCommon.m_DeviceType;
						url += "&v_client=" + pCommon.getVersionName();
						HttpGet httpGet = new HttpGet(url);
						HttpClient httpClient = new DefaultHttpClient();
						final HttpParams httpParams = httpClient.getParams();
						// Connection attempts give up after 10 seconds. Any thrown failure is
						// logged by the outer catch, and the displayed day stays unchanged.
						HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
						HttpResponse httpResponse = httpClient.execute(httpGet);
						int code = httpResponse.getStatusLine().getStatusCode();
						// A non-200 response is dropped with no toast and no state change.
						if (code == 200) {
							InputStream input = httpResponse.getEntity().getContent();
							BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
							StringBuilder strBuilder = new StringBuilder();
							String str = buffReader.readLine();
							// Lines are joined without separators. This is enough for JSON,
							// because line breaks between tokens are only whitespace.
							while (str != null) {
								strBuilder.append(str);
								str = buffReader.readLine();
							}
							input.close();
							MyLog.log("strBuilder.toString()>>>>>" + strBuilder.toString(), MyLog.I);
							final JSONObject jsonObject = new JSONObject(strBuilder.toString());
							// Views may only be touched on the main thread, so the parsed object
							// is captured in a Handler bound to the main Looper and triggered by
							// an empty message.
							Handler handler = new Handler(getMainLooper()) {
								public void handleMessage(Message msg) {
									ProjectCommon pCommon = ProjectCommon.shared(EveryDayWordsActivity.this);
									// syn_var, when present, is stored inside a transaction. If
									// storing throws, handleMessage returns before touching the
									// views, so the previous day stays on screen.
									pCommon.m_DBHelper.BeginTransaction();
									try {
										if (!jsonObject.isNull("syn_var")) {
											pCommon.m_DBHelper.saveNetInfo(jsonObject.getJSONObject("syn_var"));
										}
										pCommon.m_DBHelper.SetTransactionSuccessful();
									} catch (Exception e1) {
										MyLog.ExceptionLog(e1);
										return;
									} finally {
										pCommon.m_DBHelper.EndTransaction();
									}
									try {
										int res = jsonObject.getInt("result");
										if (res == 1) {
											m_currIndex = iDayNum;
											m_edegTextView.setText(jsonObject.getString("sentence") + "\n"
													+ jsonObject.getString("translate"));
											m_currTime = jsonObject.getLong("time");
											SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
											// The time arrives in seconds and Date expects
											// milliseconds, hence the factor 1000.
											String timeStr = sDateFormat.format(new Date(m_currTime * 1000));
											m_edDateText.setText(timeStr);
											m_awardTextView.setText(jsonObject.getString("lucky_words"));
											m_awardWebInfo.loadDataWithBaseURL("about：blank",
													jsonObject.getString("lottery"), "text/html", "utf-8", "");
											// The lucky words are parsed into the shared map and
											// list and split by the database into two arrays.
											// Index 1 is treated as the words not yet studied, as
											// in saveAllWords.
											WordsMgr.ExtraWords(m_ExtraAllWordMap, m_ExtraAllWordList,
													jsonObject.getString("lucky_words"), EveryDayWordsActivity.this);
											WordDataStruct[][] wordsState = pCommon.m_DBHelper
													.SplitToStudyListAndNewList(WordsMgr
															.GetWordsArrayFromList(m_ExtraAllWordList));
											// The ed_aw_nbtn look marks that unstudied words
											// remain; the ed_aw_sbtn look marks that nothing is
											// left to add.
											if (wordsState[1].length > 0) {
												m_addWordsBtn.setBackgroundResource(R.drawable.ed_aw_nbtn);
											} else {
												m_addWordsBtn.setBackgroundResource(R.drawable.ed_aw_sbtn);
											}
										} else {
											// Any result other than 1 shows the server's msg text
											// and keeps m_currIndex.
											EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), EveryDayWordsActivity.this);
										}
									} catch (Exception e) {
										MyLog.ExceptionLog(e);
									}
								}
							};
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						MyLog.ExceptionLog(e);
					}
				}
			}).start();
		}
	}

	// 保存所有幸运词汇到复习规划
	private void saveAllWords() {
		ProjectCommon pCommon = ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		final String addWords = "加入规划";
		// An empty account means no login, so nothing is extracted or added.
		if (account.equals(""))
			EnglishStudyTool.m_MyMsgDialog.ShowToast(getString(R.string.notify_login_msg), this);
		else {
			// The words are re-extracted from the text currently shown, so the unstudied set
			// reflects the database at the moment of the tap.
			WordsMgr.ExtraWords(m_ExtraAllWordMap, m_ExtraAllWordList, m_awardTextView.getText().toString(), this);
			final WordDataStruct[][] wordsState = pCommon.m_DBHelper
					.SplitToStudyListAndNewList(WordsMgr.GetWordsArrayFromList(m_ExtraAllWordList));
			if (wordsState[1].length > 0) {
				m_addWordsBtn.setBackgroundResource(R.drawable.ed_aw_nbtn);
				// CheckIsCanStudy receives the count of unstudied words. State 0 opens the
				// confirmation dialog, state 2 starts LoginServer(2), and any other value does
				// nothing here.
				int CanStudyState = pCommon.CheckIsCanStudy(wordsState[1].length);
				if (CanStudyState == 0) {
					String msg = "今日幸运词中有" + wordsState[1].length + "个单词你还未学习，加入复习规划后将有机会获得学习上限奖励";
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("提示")
							.setMessage(msg)
							.setPositiveButton("取消", null)
							.setNegativeButton(addWords, new DialogInterface.OnClickListener() {
								// Runs only when the addWords button of the dialog is pressed,
								// using the wordsState captured when the dialog was built.
								public void onClick(DialogInterface dialog, int which) {
									ProjectCommon pCommon = ProjectCommon.shared(EveryDayWordsActivity.this);
									// Every unstudied word is added as a new study word with one
									// shared timestamp and then registered for review, all in one
									// transaction. If anything throws, SetTransactionSuccessful is
									// skipped and EndTransaction closes the transaction without
									// success.
									pCommon.m_DBHelper.BeginTransaction();
									try {
										long lAddTime = pCommon.GetNowTimeSeconds();
										for (int i = 0; i < wordsState[1].length; i++)
											pCommon.m_DBHelper.AddNewStudyWord(wordsState[1][i].m_nWordID, lAddTime);
										for (int i = 0; i < wordsState[1].length; i++)
											ReviewActivity.AddReviewWord(EveryDayWordsActivity.this,
													wordsState[1][i].m_nWordID);
										m_addWordsBtn.setBackgroundResource(R.drawable.ed_aw_sbtn);
										// The book information is updated by the number of words
										// just added.
										StudyActivity.UpdateBookInfo(wordsState[1].length);
										new Thread(new Runnable() {
											@Override
											public void run() {
												sendNetMsg();
											}
										}).start();
										pCommon.m_DBHelper.SetTransactionSuccessful();
									} catch (Exception e1) {
										MyLog.ExceptionLog(e1);
										return;
									} finally {
										pCommon.m_DBHelper.EndTransaction();
									}
								}
							}).create().show();
				} else if (CanStudyState == 2) {
					m_LoginMgr.LoginServer(2);
				}
			} else {
				EnglishStudyTool.m_MyMsgDialog.ShowToast("今日幸运词你已经全部学习过了，无法再参加幸运词学习", this);
				m_addWordsBtn.setBackgroundResource(R.drawable.ed_aw_sbtn);
			}
		}
	}
	
	/**
	 * Runs on a worker thread started from the dialog. It reports m_currTime, the time of the last
	 * successfully loaded day; the response is ignored and failures are only logged.
	 */
	private void sendNetMsg() {
		try {
			ProjectCommon pCommon = ProjectCommon.shared(this);
			String account = pCommon.m_DBHelper.GetAccount();
			String url = pCommon.m_DBHelper.GetServerUrl();
			url += "/api/study_lucky_words.php";
			url += "?account=" + Uri.encode(account);
			url += "&time=" + m_currTime;
			url += "&c_type=" + pCommon.m_DeviceType;
			url += "&v_client=" + pCommon.getVersionName();
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			final HttpParams httpParams = httpClient.getParams();
			// The same 10-second connection timeout as the daily request applies.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			httpClient.execute(httpGet);
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
	}
}

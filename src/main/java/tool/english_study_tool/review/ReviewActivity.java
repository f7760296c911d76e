/*
 * Runs the daily spaced-repetition review screen. A static queue, m_ReviewWordsList, holds today's
 * due words first and newly learned words after them, and two static indices track it:
 * m_CurrentReviewIndex is how far the user has answered and m_CurrentShowIndex is which entry is
 * on screen. LoadReviewWords or LoadReviewWords_TempData fill the queue, and InitReviewPanel with
 * ShowReviewWord renders the entry at the show index. Feedback buttons go through OnFeedBack,
 * which writes the next review time and may insert a re-test copy further down the queue. The
 * static entry points depend on onCreate having set m_ReviewActivity, the list and the login
 * manager. Section toggles store their open state as personal values, which initViewListSort reads
 * back to order the answer sections.
 */
package tool.english_study_tool.review;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import tool.com.MyException.MyDBException;
import tool.com.MyException.MyMD5Exception;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.com.ProjectCommon.FeedbackDefStruct;
import tool.com.ProjectCommon.ReviewWordDataStruct;
import tool.com.ProjectCommon.StudyLogStruct;
import tool.com.ProjectCommon.WordDataStruct;
import tool.com.ShareClass;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;
import tool.english_study_tool.note.NoteActivity;
import tool.english_study_tool.note.YuFaActivity;
import tool.english_study_tool.study.StudyActivity;
import tool.english_study_tool.sync_data.UploadUserData;
import tool.english_study_tool.word.TodayReWordsActivity;
import tool.english_study_tool.word.WordsListActivity;
import tool.english_study_tool.word.WordsMgr;
import tool.myview.ScrollButtomView;

/**
 * Most review state is static, so other screens can reload or change the queue through the static
 * methods without holding an instance. Those methods reach the live screen through
 * m_ReviewActivity, which only onCreate assigns.
 */
public class ReviewActivity extends BaseActivity {

	private static RelativeLayout m_FeedBackBtnLayout;
	private RelativeLayout m_AnswerLayout, m_ReviewInfoView;
	private ImageButton m_NextWordBtn, m_LastWordBtn;
	private ScrollButtomView m_ScrollButtomView;
	private RelativeLayout m_WordNameLayout2, m_updownLayout;
	private ScrollView m_AnswerScrollView;
	private Button m_ReturnCurrentWordBtn, m_AnswerBtn, m_KnowBtn, m_ForgetBtn,
			m_PronounceText, m_PronounceText2, m_ExampleBtn, m_NoteBtn,
			m_ShearchNoteBtn, m_ShearchYuFaBtn, m_IllegibilityBtn,m_todayReBtn;
	private Button m_WordNameText, m_WordNameText2;
	private TextView m_tsInfo, m_ExampleText, m_ChMeaningText;
	private TextView m_NoReviewWordText,m_editerText2;
	private Button m_nearRvBtn, m_phraseBtn, m_elsebtn;
	private View.OnClickListener m_todayReBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent(ReviewActivity.this,TodayReWordsActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Holds entries from index 0 to m_needReviewNum-1 as due words and the rest as newly learned
	 * words; re-test copies are inserted in place. It is created in onCreate, so the static
	 * loaders and GetReviewWordCount need the activity to exist first.
	 */
	private static ArrayList<ProjectCommon.ReviewWordDataStruct> m_ReviewWordsList;
	private ImageButton m_NextWordBtn2, m_LastWordBtn2;
	private Button m_EnMeaningBtn;
	private TextView m_nearRvBtnText, m_phraseText, m_elseText, m_EnMeaningText;
	private View.OnClickListener edBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ReviewActivity.this,
					EveryDayWordsActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Jumps the view back from an earlier word to the word awaiting an answer by setting the show
	 * index equal to the review index.
	 */
	private View.OnClickListener m_ReturnCurrentWordBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			m_CurrentShowIndex = m_CurrentReviewIndex;
			InitReviewPanel();
		}
	};
	/**
	 * dist is how many answered words lie between the shown entry and the current one. Moving
	 * forward is allowed only while dist > 0, so the view never passes the word that has not been
	 * answered yet.
	 */
	private View.OnClickListener m_NextWordBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			int dist = m_CurrentReviewIndex - m_CurrentShowIndex;
			if (dist > 0)
				ShowNextReviewWord();
		}
	};
	private View.OnClickListener m_LastWordBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			ShowLastReviewWord();
		}
	};
	private TextView m_YuFaText, m_editerText;
	private static TextView m_NoteText;
	private static UserLogin m_LoginMgr;
	private TextView m_wordInfoText;
	private Button m_deleteBtn, m_editerBtn;
	/**
	 * Removes a study word completely: it deletes the DB row, removes the queue entry and its temp
	 * row, then adjusts the book count by -1. The button is only visible for a word that has never
	 * been tested (see deleteBtn_isShow).
	 */
	private View.OnClickListener deleteBtnListener = new View.OnClickListener() {

		public void onClick(View v) {
			ProjectCommon pCommon = ProjectCommon.shared(ReviewActivity.this);
			// All three DB changes share one transaction. If any step throws, the handler logs and
			// returns before SetTransactionSuccessful, and the finally block still ends the
			// transaction.
			pCommon.m_DBHelper.BeginTransaction();
			try {
				pCommon.m_DBHelper.delete_StudyWord(m_CurrentReviewWord.m_nWordID);// 删除单词操作
				delReviewWord(ReviewActivity.this,
						m_CurrentReviewWord.m_nWordID);
				StudyActivity.UpdateBookInfo(-1);// 更新单词表信息
				pCommon.m_DBHelper.SetTransactionSuccessful();
			} catch (Exception e) {
				MyLog.ExceptionLog(e);
				return;
			} finally {
				pCommon.m_DBHelper.EndTransaction();
			}
		}
	};

	/**
	 * Each section toggle follows one pattern: it swaps the arrow icon, saves the new state as "0"
	 * or "1" under its personal-value key, then flips the visibility. initViewListSort reads the
	 * same key ("show_editer" here) when it rebuilds the panel, so the state survives restarts.
	 */
	private View.OnClickListener editerBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_editerText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_editerBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_editer", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_editerBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_editer", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			// The flip comes after the preference write and reads the visibility as it was at the
			// start, so icon, stored value and visibility stay in step. This toggle also flips the
			// second editor text view together with the first.
			m_editerText
					.setVisibility(m_editerText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
			
			m_editerText2.setVisibility(m_editerText2.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	};
	private View.OnClickListener elseBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_elseText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_elsebtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_else", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_elsebtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_else", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			m_elseText
					.setVisibility(m_elseText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}
	};
	private static int m_nMaxIDOfFeedback;
	private Map<Integer, FeedbackDefStruct> m_FeedbackDefMap;
	private static int m_CurrentReviewIndex = 0;
	private static int m_CurrentShowIndex = 0;
	private static int m_needReviewNum = 0;// 今日需要复习的单词个数
	private static ReviewWordDataStruct m_CurrentReviewWord;
	private final static int Know_Feedback_Index = 2;
	private final static int Illegibility_Feedback_Index = 3;
	private final static int Forget_Feedback_Index = 4;

	private static ReviewActivity m_ReviewActivity;
	private int m_ViewID;

	class AnswerBtnListener implements View.OnClickListener {

		public void onClick(View v) {
			ShowReviewAnswer();
		}
	}

	class KnowBtnListener implements View.OnClickListener {

		public void onClick(View v) {
			OnFeedBack(Know_Feedback_Index);
		}
	}

	class IllegibilityBtnListener implements View.OnClickListener {

		public void onClick(View v) {
			OnFeedBack(Illegibility_Feedback_Index);
		}
	}

	class ForgetBtnListener implements View.OnClickListener {

		public void onClick(View v) {
			OnFeedBack(Forget_Feedback_Index);
		}
	}

	class PronounceBtnListener implements View.OnClickListener {

		public void onClick(View v) {
			if (m_CurrentReviewWord != null) {
				WordsMgr pWord = new WordsMgr(m_CurrentReviewWord.m_nWordID,
						ReviewActivity.this);
				ProjectCommon.shared(ReviewActivity.this).m_PronunciationMgr
						.PlayPronunciation(pWord.GetWordName(), false,
								ReviewActivity.this);
			}
		}
	}

	private View.OnClickListener exampleBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_ExampleText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_ExampleBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_eg", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_ExampleBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_eg", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			m_ExampleText
					.setVisibility(m_ExampleText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}
	};
	/**
	 * Opening the word-info section needs a logged-in account and a "nLevel" personal value of at
	 * least 4. An empty level counts as 0, so for example "3" shows a toast and returns without
	 * toggling. If reading the values throws a MyDBException, the exception is logged and the
	 * toggle goes ahead.
	 */
	private View.OnClickListener wordInfoBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String username = ProjectCommon.shared(ReviewActivity.this).m_DBHelper
						.getPersonalValue("account");
				String PrivilegeLevel = ProjectCommon.shared(ReviewActivity.this).m_DBHelper
						.getPersonalValue("nLevel");
				if (PrivilegeLevel.equals("")) {
					PrivilegeLevel = "0";
				}
				if (username.equals("") || 4 > Integer.valueOf(PrivilegeLevel)) {
					EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 4 级时，才可以打开此功能", ReviewActivity.this);
					return;
				}
			} catch (MyDBException e) {
				MyLog.ExceptionLog(e);
			}

			if (m_wordInfoText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((Button) v).setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_wi", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((Button) v).setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_wi", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			m_wordInfoText
					.setVisibility(m_wordInfoText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}
	};

	/**
	 * Unlike the plain toggles, the note section also shows or hides its search button and that
	 * button's background image together with the text. Visibility is tested against GONE rather
	 * than VISIBLE.
	 */
	private View.OnClickListener noteBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_NoteText.getVisibility() == View.GONE) {
				m_NoteText.setVisibility(View.VISIBLE);
				m_ShearchNoteBtn.setVisibility(View.VISIBLE);
				m_ShearchNoteBtn_bg.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_NoteBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_mnemonic", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				m_NoteText.setVisibility(View.GONE);
				m_ShearchNoteBtn.setVisibility(View.GONE);
				m_ShearchNoteBtn_bg.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_NoteBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_mnemonic", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
		}
	};
	private ImageView m_ShearchNoteBtn_bg, m_ShearchYuFaBtn_bg;
	/**
	 * Opens the note list for the current word with request code Review_NoteList. onActivityResult
	 * dispatches on the result code the child returns, not on this request code.
	 */
	private View.OnClickListener shearchNoteBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			WordsMgr pWord = new WordsMgr(m_CurrentReviewWord.m_nWordID,
					ReviewActivity.this);
			intent.putExtra("WordID", m_CurrentReviewWord.m_nWordID);
			intent.putExtra("WordName", pWord.GetShowName());
			intent.putExtra("ViewType", "Review");
			intent.setClass(ReviewActivity.this, NoteActivity.class);
			startActivityForResult(intent, ActivityResultID.Review_NoteList);
		}
	};
	/**
	 * Same pattern as the note toggle, for the grammar section; its button is taken from the
	 * clicked view.
	 */
	private View.OnClickListener yuFaBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_YuFaText.getVisibility() == View.GONE) {
				m_YuFaText.setVisibility(View.VISIBLE);
				m_ShearchYuFaBtn.setVisibility(View.VISIBLE);
				m_ShearchYuFaBtn_bg.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((Button) v).setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_yufa", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				m_YuFaText.setVisibility(View.GONE);
				m_ShearchYuFaBtn.setVisibility(View.GONE);
				m_ShearchYuFaBtn_bg.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((Button) v).setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_yufa", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
		}
	};
	private View.OnClickListener shearchYuFaBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			WordsMgr pWord = new WordsMgr(m_CurrentReviewWord.m_nWordID,
					ReviewActivity.this);
			intent.putExtra("WordID", m_CurrentReviewWord.m_nWordID);
			intent.putExtra("WordName", pWord.GetShowName());
			intent.putExtra("ViewType", "Review");
			intent.setClass(ReviewActivity.this, YuFaActivity.class);
			startActivityForResult(intent, ActivityResultID.Review_YuFaList);
		}
	};
	private View.OnClickListener transBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_EnMeaningText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_EnMeaningBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_EnMean", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_EnMeaningBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_EnMean", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			m_EnMeaningText
					.setVisibility(m_EnMeaningText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}
	};
	private View.OnClickListener nearRvBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_nearRvBtnText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_nearRvBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_nearRv", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_nearRvBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_nearRv", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			m_nearRvBtnText
					.setVisibility(m_nearRvBtnText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}
	};
	private View.OnClickListener phraseBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (m_phraseText.getVisibility() == View.VISIBLE) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_right);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_phraseBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_phrase", "0");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.common_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				m_phraseBtn.setCompoundDrawables(drawable, null, null, null);
				try {
					ProjectCommon.shared(ReviewActivity.this).m_DBHelper
							.UpdatePersonalValue_isNeed("show_phrase", "1");
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
			m_phraseText
					.setVisibility(m_phraseText.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}
	};

	/**
	 * Shows at most one backlog warning per day, and only when the user is not on first use. It
	 * estimates how many days of the configured daily review amount it takes to clear today's
	 * overdue count. The reads and the day stamp run in one transaction.
	 */
	private void ReviewPrompt() {
		ProjectCommon pCommon = ProjectCommon.shared(this);
		pCommon.m_DBHelper.BeginTransaction();
		try {
			boolean IsFirstUse = pCommon.m_DBHelper.CheckIsFirstUse();
			if ((!IsFirstUse)
					&& (pCommon.m_DBHelper.CheckIsTodayReviewPrompt())) {
				// A count of 0 or less skips the dialog, and UpdateTodayReviewPromptDay is not
				// reached, so the check repeats on the next resume.
				int reviewcount = pCommon.m_DBHelper.GetOverRviewCount();
				MyLog.log("CheckIsTodayReviewPrompt reviewcount " + reviewcount, MyLog.I);
				if (reviewcount > 0) {
					int Days = 1;
					int MaxCount = pCommon.m_DBHelper.GetMaxReviewCount();
					int temp = reviewcount;
					long NowDaySeconds = pCommon.GetDayBeginTime();
					// Each pass removes one day's quota, adds the words falling due on that later
					// day, and adds back 35% of the quota; the cast truncates the sum. For
					// example, with reviewcount 300, MaxCount 200 and nothing due tomorrow:
					// 300-200+0+70 = 170, so Days becomes 2 and the loop stops because 170 <= 200.
					while (temp > MaxCount) {
						temp = (int) (temp
								- MaxCount

								+ pCommon.m_DBHelper
										.GetOneDayNeedReviewWordsCount(NowDaySeconds
												+ Days * 24 * 60 * 60) + MaxCount * 0.35);

						Days++;
						// The loop is capped at 30 iterations. If it hits the cap, the message
						// leaves out the day estimate.
						if (Days >= 30)
							break;
					}
					String message = "";
					if (Days >= 30) {
						message = "今天需要复习的单词数为 " + reviewcount
								+ " 个。《完美规划》启动平衡压力方案，按照设定的复习量 "
								+ MaxCount + " 进行复习，你可通过增加复习量来加快进度。\n\n每日复习量可以通过设置界面修改";
					} else {
						message = "今天需要复习的单词数为 " + reviewcount
								+ " 个。《完美规划》启动平衡压力方案，按照设定的复习量 "
								+ MaxCount + " 进行复习，预计坚持 " + Days
								+ " 天便能恢复正常进度。\n\n每日复习量可以通过设置界面修改";
					}
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("提示")
							.setMessage(message)
							.setPositiveButton("知道了", null).create().show();
					// Recording the prompt day is what makes CheckIsTodayReviewPrompt skip the
					// dialog on later resumes the same day.
					pCommon.m_DBHelper.UpdateTodayReviewPromptDay();
				}
			}
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}
	}

	/**
	 * Every link clicked in the news WebView opens through an external VIEW intent. Returning true
	 * stops the WebView itself from navigating.
	 */
	private WebViewClient m_adWebInfoWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.log("shouldOverrideUrlLoading  url" + url, MyLog.I);
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			startActivity(intent);
			return true;
		}
	};
	/**
	 * Consuming every long click keeps the news WebView's default long-press behaviour from
	 * starting.
	 */
	private View.OnLongClickListener m_adWebInfoLongListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			return true;
		}
	};

	/**
	 * The delete button appears only when the word awaiting an answer is on screen (dist 0) and
	 * its study log has no last test time. Earlier words, an empty queue and tested words all hide
	 * it.
	 */
	public void deleteBtn_isShow() {
		if (m_CurrentReviewWord != null) {
			int dist = m_CurrentReviewIndex - m_CurrentShowIndex;
			if (dist == 0) {
				StudyLogStruct ret = ProjectCommon.shared(this).m_DBHelper
						.GetStudyLog(m_CurrentReviewWord.m_nWordID);
				if (ret.m_lLastTestTime == 0) {
					m_deleteBtn.setVisibility(View.VISIBLE);
				} else {
					m_deleteBtn.setVisibility(View.GONE);
				}
			} else {
				m_deleteBtn.setVisibility(View.GONE);
			}
		} else {
			m_deleteBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before BaseActivity.onCreate runs. Every findViewById below depends on
		// it.
		setContentView(R.layout.review_panel);
		super.onCreate(savedInstanceState);
		// The static indices survive a recreated activity, so they are reset here. They are reset
		// again at the end, after the lists are rebuilt.
		m_CurrentReviewIndex = 0;
		m_UpSyncDataMgr = new UploadUserData(this);
		m_LoginMgr = new UserLogin(this);
		// Exposes this instance to the static loaders (LoadReviewWords, delReviewWord,
		// refreshListView), which call instance methods through it.
		m_ReviewActivity = this;

		m_countSignNum = 0;
		m_LastWordBtn = (ImageButton) findViewById(R.id.LastWordBtn);
		m_LastWordBtn.setOnClickListener(m_LastWordBtnListener);
		m_NextWordBtn = (ImageButton) findViewById(R.id.NextWordBtn);

		m_NextWordBtn.setOnClickListener(m_NextWordBtnListener);
		m_LastWordBtn2 = (ImageButton) findViewById(R.id.LastWordBtn2);
		m_LastWordBtn2.setOnClickListener(m_LastWordBtnListener);

		m_NextWordBtn2 = (ImageButton) findViewById(R.id.NextWordBtn2);
		m_NextWordBtn2.setOnClickListener(m_NextWordBtnListener);

		m_AnswerScrollView = (ScrollView) findViewById(R.id.AnswerScrollView);
		m_ScrollButtomView = (ScrollButtomView) findViewById(R.id.ScrollButtomView);
		// Links the custom bottom view to the answer scroll view. onResume and
		// onConfigurationChanged later ask it to recount its height.
		m_ScrollButtomView.SetRootParentView(m_AnswerScrollView);

		m_WordNameText = (Button) findViewById(R.id.WordNameText);
		m_WordNameText.setOnClickListener(new PronounceBtnListener());
		m_PronounceText = (Button) findViewById(R.id.PronounceText);
		// Both phonetic buttons share one typeface loaded from the assets font, so the phonetic
		// symbols render with that font.
		Typeface mFace = Typeface.createFromAsset(getAssets(),
				"font/segoeui.ttf");
		m_PronounceText.setTypeface(mFace);
		m_PronounceText.setOnClickListener(new PronounceBtnListener());

		m_WordNameText2 = (Button) findViewById(R.id.WordNameText2);
		m_WordNameText2.setOnClickListener(new PronounceBtnListener());
		m_PronounceText2 = (Button) findViewById(R.id.PronounceText2);
		m_PronounceText2.setTypeface(mFace);
		m_PronounceText2.setOnClickListener(new PronounceBtnListener());

		m_updownLayout = (RelativeLayout) findViewById(R.id.updownLayout);
		m_updownLayout.setVisibility(View.INVISIBLE);

		m_WordNameLayout2 = (RelativeLayout) findViewById(R.id.WordNameLayout2);
		m_WordNameLayout2.setVisibility(View.INVISIBLE);

		m_deleteBtn = (Button) findViewById(R.id.deleteBtn);
		m_deleteBtn.setOnClickListener(deleteBtnListener);

		m_ChMeaningText = (TextView) findViewById(R.id.MeanText);
		// The meaning and example texts get the context menu whose ExtraText item runs ExtraWords
		// on their combined text.
		registerForContextMenu(m_ChMeaningText);
		m_ExampleText = (TextView) findViewById(R.id.WordExampleText);

		registerForContextMenu(m_ExampleText);
		m_AnswerBtn = (Button) findViewById(R.id.AnswerBtn);
		m_AnswerBtn.setOnClickListener(new AnswerBtnListener());
		m_KnowBtn = (Button) findViewById(R.id.KnowBtn);
		m_KnowBtn.setOnClickListener(new KnowBtnListener());
		m_IllegibilityBtn = (Button) findViewById(R.id.IllegibilityBtn);
		m_IllegibilityBtn.setOnClickListener(new IllegibilityBtnListener());
		m_ForgetBtn = (Button) findViewById(R.id.ForgetBtn);
		m_ForgetBtn.setOnClickListener(new ForgetBtnListener());
		m_tsInfo = (TextView) findViewById(R.id.tsInfo);
		m_ReturnCurrentWordBtn = (Button) findViewById(R.id.ReturnCurrentWordBtn);
		m_ReturnCurrentWordBtn.setVisibility(View.INVISIBLE);
		m_ReturnCurrentWordBtn.setOnClickListener(m_ReturnCurrentWordBtnListener);

		m_ExampleBtn = (Button) findViewById(R.id.ExampleBtn);
		m_ExampleBtn.setOnClickListener(exampleBtnListener);

		m_EnMeaningBtn = (Button) findViewById(R.id.transbtn);
		m_EnMeaningBtn.setOnClickListener(transBtnListener);
		m_EnMeaningText = (TextView) findViewById(R.id.englishtltext);

		m_nearRvBtn = (Button) findViewById(R.id.nearRvBtn);
		m_nearRvBtn.setOnClickListener(nearRvBtnListener);
		m_nearRvBtnText = (TextView) findViewById(R.id.nearAndReverseText);

		m_phraseBtn = (Button) findViewById(R.id.phraseBtn);
		m_phraseBtn.setOnClickListener(phraseBtnListener);
		m_phraseText = (TextView) findViewById(R.id.phraseText);

		m_elsebtn = (Button) findViewById(R.id.elsebtn);
		m_elsebtn.setOnClickListener(elseBtnListener);
		m_elseText = (TextView) findViewById(R.id.elseText);

		m_wordInfoText = (TextView) findViewById(R.id.WordInfoText);
		Button wordInfoBtn = (Button) findViewById(R.id.WIBtn);
		wordInfoBtn.setOnClickListener(wordInfoBtnListener);

		m_editerBtn = (Button) findViewById(R.id.editerBtn);
		m_editerBtn.setOnClickListener(editerBtnListener);
		m_editerText = (TextView) findViewById(R.id.editerInfoText);
		
		m_editerText2 = (TextView) findViewById(R.id.editerBBSText);

		 Button edBtn = (Button) findViewById(R.id.ad_edBtn); 
		 edBtn.setOnClickListener(edBtnListener);
		 
		 m_todayReBtn=(Button) findViewById(R.id.todayRE_Btn); 
		 m_todayReBtn.setOnClickListener(m_todayReBtnListener);
		

		m_AnswerLayout = (RelativeLayout) findViewById(R.id.AnswerLayout);
		m_AnswerLayout.setVisibility(View.INVISIBLE);
		m_FeedBackBtnLayout = (RelativeLayout) findViewById(R.id.FeedBackBtnLayout);
		m_FeedBackBtnLayout.setVisibility(View.INVISIBLE);

		m_ReviewInfoView = (RelativeLayout) findViewById(R.id.TextLayout);
		m_ReviewInfoView.setVisibility(View.INVISIBLE);

		m_checkBtn = (Button) findViewById(R.id.check_Btn);

		m_checkBtn.setOnClickListener(check_Listener);

		m_backupBtn = (Button) findViewById(R.id.backupBtn);
		m_backupBtn.setOnClickListener(backup_Listener);
		m_adTitle = (TextView) findViewById(R.id.ad_title);
		m_NoReviewWordText = (TextView) findViewById(R.id.NoReviewWordText);

		m_adWebInfo = (WebView) findViewById(R.id.ad_webinfo);
		m_adWebInfo.setBackgroundColor(Color.argb(0, 0, 0, 0));
		m_adWebInfo.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		m_adWebInfo.setOnLongClickListener(m_adWebInfoLongListener);
		m_adWebInfo.setWebViewClient(m_adWebInfoWebViewClient);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		RelativeLayout layout7 = (RelativeLayout) findViewById(R.id.layout7);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout7
				.getLayoutParams();
		// Sizes layout7 to a third of the screen height plus 10 pixels; for example, a
		// 1920-pixel-high display gives 650.
		layoutParams.height = height / 3 + 10;
		layout7.setLayoutParams(layoutParams);

		m_ReviewWordsList = new ArrayList<ProjectCommon.ReviewWordDataStruct>();
		m_FeedbackDefMap = new HashMap<Integer, FeedbackDefStruct>();
		m_NoteText = (TextView) findViewById(R.id.WordNoteText);
		m_YuFaText = (TextView) findViewById(R.id.WordYuFaText);
		m_NoteBtn = (Button) findViewById(R.id.NoteBtn);
		m_NoteBtn.setOnClickListener(noteBtnClickListener);
		m_ShearchNoteBtn_bg = (ImageView) findViewById(R.id.ShearchNoteBtn_bg);
		m_ShearchNoteBtn = (Button) findViewById(R.id.ShearchNoteBtn);
		m_ShearchNoteBtn.setOnClickListener(shearchNoteBtnListener);

		Button yufaBtn = (Button) findViewById(R.id.YuFaBtn);
		yufaBtn.setOnClickListener(yuFaBtnListener);
		m_ShearchYuFaBtn_bg = (ImageView) findViewById(R.id.ShearchYuFaBtn_bg);
		m_ShearchYuFaBtn = (Button) findViewById(R.id.ShearchYuFaBtn);
		m_ShearchYuFaBtn.setOnClickListener(shearchYuFaBtnListener);

		// These containers are reused by each ExtraWords call and handed to WordsListActivity
		// through the static getters.
		m_ExtraAllWordMap = new TreeMap<String, WordDataStruct>();
		m_ExtraAllWordList = new ArrayList<ProjectCommon.WordDataStruct>();

		// initViewListSort needs the section views found above. LoadFeedbackDefine must fill
		// m_FeedbackDefMap and m_nMaxIDOfFeedback before any queue entry is built or any feedback
		// is scored.
		initViewListSort();
		LoadFeedbackDefine();
		m_CurrentReviewWord = null;
		m_CurrentReviewIndex = 0;
		m_CurrentShowIndex = 0;

	}

	private static UploadUserData m_UpSyncDataMgr;
	private Button m_checkBtn, m_backupBtn;
	private TextView m_adTitle;
	private WebView m_adWebInfo;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyLog.log("ReviewActivity onKeyDown", MyLog.I);
		// The back key is reported as not handled, and the superclass handler is skipped, so this
		// activity takes no back action of its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static TreeMap<String, WordDataStruct> m_ExtraAllWordMap;
	private static ArrayList<WordDataStruct> m_ExtraAllWordList;

	/**
	 * Extracts words from the meaning text followed by the example text into the shared map and
	 * list. It then opens the word list in "ReviewTextExtra" mode, which reads them back through
	 * the static getters.
	 */
	private void ExtraWords() {
		WordsMgr.ExtraWords(m_ExtraAllWordMap,m_ExtraAllWordList, m_ChMeaningText.getText().toString()
				+ m_ExampleText.getText().toString(), this);

		Intent intent = new Intent();
		intent.putExtra("StudyType", "ReviewTextExtra");
		intent.setClass(this, WordsListActivity.class);
		startActivityForResult(intent, ActivityResultID.Review_WordList);
	}

	public static TreeMap<String, WordDataStruct> GetExtraWordsMap() {
		return m_ExtraAllWordMap;
	}

	public static ArrayList<WordDataStruct> GetExtraWordsList() {
		return m_ExtraAllWordList;
	}

	/**
	 * Returns the number of due words when there are any; otherwise it returns the whole queue
	 * size, which then counts only newly learned words.
	 */
	public static int GetReviewWordCount() {
		return m_needReviewNum > 0 ? m_needReviewNum : m_ReviewWordsList.size();// 当前待复习单词个数
	}

	/**
	 * Entries not yet answered: the queue size minus the review index, re-test copies included.
	 * For example, 40 entries with index 25 gives 15.
	 */
	public static int GetNeedReviewWordCount() {
		return m_ReviewWordsList.size() - m_CurrentReviewIndex;
	}

	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ExtraText) {
			ExtraWords();
		}
		return super.onContextItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu, menu);
	}

	/**
	 * Dispatches on resultCode. The note and grammar screens signal what changed through the code
	 * they return, and the panel is refreshed from the database afterwards.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == ActivityResultID.Review_NoteList) {
			// 编辑完笔记,更新权利笔记显示
			if (m_CurrentReviewWord != null) {
				m_NoteText
						.setText((new WordsMgr(m_CurrentReviewWord.m_nWordID,
								this)).GetStudyNoteAndMnemonic());
				ShowReviewWord();
			}
		} else if (resultCode == ActivityResultID.Review_YuFaList) {
			if (m_CurrentReviewWord != null) {
				m_YuFaText
						.setText((new WordsMgr(m_CurrentReviewWord.m_nWordID,
								this)).GetStudyYuFa());
				ShowReviewWord();
			}
		} else if (resultCode - 100 == ActivityResultID.Review_NoteList) {
			if (m_CurrentReviewWord != null) {
				m_NoteText
						.setText((new WordsMgr(m_CurrentReviewWord.m_nWordID,
								this)).GetStudyNoteAndMnemonic());// 重新获取当前词的最新助记
				ShowReviewWord();
				final WordsMgr pWord = new WordsMgr(m_CurrentReviewWord.m_nWordID, this);
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage("采纳成功，快来将这条助记分享给你的朋友们吧！").setPositiveButton("分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String msg = "我在使用@完美规划背单词 这个软件，记单词特别轻松，每个单词都有非常巧妙的助记方案，来看看 "+pWord.GetShowName()+" 这个单词怎么记吧！！ 官网下载地址 http://wordplan.example/download.php";
						ShareClass.shared(ReviewActivity.this).shareTextAndImage(ReviewActivity.this, msg, getSharePngThree(m_CurrentReviewWord.m_nWordID));
					}
				}).setNegativeButton("确定", null).create().show();
			}
		}
	}

	/**
	 * Called from outside with a chosen note. It saves the note as the mnemonic only if that word
	 * is still the one on screen, so a late call for another word changes nothing. Changes to the
	 * DB and the text happen only in that case.
	 */
	public static void SaveGoodNoteInfo(int wordId, String note,
			Context context) {
		if ((m_CurrentReviewWord != null)
				&& (m_CurrentReviewWord.m_nWordID == wordId)) {
			try {
				ProjectCommon.shared(context).m_DBHelper.UpdateStudyMnemonic(note, wordId);
				WordsMgr wordMgr = new WordsMgr(wordId, context);
				m_NoteText.setText(wordMgr.GetStudyNoteAndMnemonic());
			} catch (MyDBException e) {
				MyLog.ExceptionLog(e);
			}
		}
	}


	public boolean onKeyUp(int keyCode, KeyEvent event) {
		MyLog.log("ReviewActivity onKeyUp", MyLog.I);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The bottom view is told to recount its height before the framework applies the new
		// configuration.
		m_ScrollButtomView.SetReCountHeight(true);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Persists the study log of the shown entry, but only on its first answer today or on a
	 * re-answer of the most recently answered word. Re-test copies carry higher counts and never
	 * reach this save.
	 */
	private void SaveLastReviewWord() {
		if ((m_CurrentShowIndex >= 0)
				&& (m_ReviewWordsList.size() > m_CurrentShowIndex)) {
			ReviewWordDataStruct pLastWord = m_ReviewWordsList
					.get(m_CurrentShowIndex);
			boolean isReSave = false;
			// SameDayReViewCount 2 while the shown entry sits exactly one behind the review index
			// means the user changed the answer of the last word. Its log is written again as a
			// resave, so the feedback history is not shifted twice.
			if ((pLastWord.SameDayReViewCount == 2)
					&& (m_CurrentReviewIndex - m_CurrentShowIndex == 1)) {
				isReSave = true;
			}
			if ((pLastWord.SameDayReViewCount == 1) || (isReSave)) {
				UpdateStudyLog(pLastWord, isReSave);// 更新单词之间关系记录
				UpdateStudyData(pLastWord.m_pStudyLogInfo, isReSave);// 更新单词记录
			}
		}
	}

	/**
	 * Writes the updated log, including the next review time, in its own transaction. Failures are
	 * logged and the transaction is ended without being marked successful.
	 */
	private void UpdateStudyData(StudyLogStruct pStudyLogInfo, boolean isReSave) {
		ProjectCommon pCommon = ProjectCommon.shared(this);
		pCommon.m_DBHelper.BeginTransaction();
		try {
			pCommon.m_DBHelper.SaveStudyLog(pStudyLogInfo, isReSave);// 保存下次复习时间
			pCommon.m_DBHelper.SetTransactionSuccessful();
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		} finally {
			pCommon.m_DBHelper.EndTransaction();
		}
	}

	/**
	 * Scores the shown entry with the chosen feedback, saves its log, decides whether a re-test
	 * copy goes later in the queue, and then moves the view. m_FeedBackID still holds the previous
	 * answer when this method starts.
	 */
	private void OnFeedBack(int FeedbackID) {
		if (m_CurrentReviewWord != null) {
			boolean isDelTempData = true;
			// A previous answer with an ideal value below 0.6 scheduled a re-test copy, so that
			// copy is removed before re-scoring. Fresh entries start with m_nMaxIDOfFeedback, the
			// highest ideal value, so they normally skip this.
			if (m_FeedbackDefMap.get(m_CurrentReviewWord.m_FeedBackID).m_dIdealValue < 0.6) {
				RemoveReTestWord();
			}
			m_CurrentReviewWord.m_FeedBackID = FeedbackID;
			// A first answer raises the count from 0 to 1. A re-test copy is already at 1 or more
			// and gets +1 and then +2, so it never reaches 1 or 2 and SaveLastReviewWord skips it.
			m_CurrentReviewWord.SameDayReViewCount++;
			if (m_CurrentReviewWord.m_nReTestPos > 0)
				m_CurrentReviewWord.SameDayReViewCount += 2;
			SaveLastReviewWord();

			// A good answer (at least 0.6) on an original entry needs no re-test. Otherwise
			// AddReTestWord may insert a copy; when it does, the word's temp row is kept because
			// it now holds the copy's position.
			if ((m_FeedbackDefMap.get(FeedbackID).m_dIdealValue >= 0.6)
					&& (m_CurrentReviewWord.m_nReTestPos == 0)) {
				isDelTempData = true;
			} else if (AddReTestWord()) {
				isDelTempData = false;
			} else {
				isDelTempData = true;
			}
			// There are three cases. When the current word is answered, the review index advances
			// and the view follows. When the last answered word is edited, only the view moves
			// forward. Earlier words hide the feedback buttons, so the third case is a fallback
			// that just moves on.
			if (m_CurrentReviewIndex == m_CurrentShowIndex) {
				m_CurrentReviewIndex++;
				if (isDelTempData)
					ProjectCommon.shared(this).m_DBHelper
							.delTempData(m_CurrentReviewWord.m_nWordID);
				ShowNextReviewWord();
			} else if (m_CurrentReviewIndex == (m_CurrentShowIndex + 1)) {
				m_CurrentShowIndex++;
				InitReviewPanel();
			} else {
				if (isDelTempData)
					ProjectCommon.shared(this).m_DBHelper
							.delTempData(m_CurrentReviewWord.m_nWordID);
				ShowNextReviewWord();
			}
		}
	}

	/**
	 * Shifts the feedback history (newest in ID1), works out the interval actually waited, then
	 * sets the next review time. For a never-tested word the interval is 0 and only ID1 is set.
	 */
	public void UpdateStudyLog(ReviewWordDataStruct pReviewWord,
			boolean isResave) {
		long lNowTimes = ProjectCommon.shared(this).GetNowTimeSeconds();
		if (pReviewWord.m_pStudyLogInfo.m_lLastTestTime == 0) {
			pReviewWord.m_lReviewInteralDays = 0;
			pReviewWord.m_pStudyLogInfo.m_nFeedbackID1 = pReviewWord.m_FeedBackID;
		} else {
			int fb1 = pReviewWord.m_pStudyLogInfo.m_nFeedbackID1;
			int fb2 = pReviewWord.m_pStudyLogInfo.m_nFeedbackID2;
			pReviewWord.m_pStudyLogInfo.m_nFeedbackID1 = pReviewWord.m_FeedBackID;
			// On a resave the older history slots stay put, so editing the last answer replaces
			// ID1 instead of pushing a second entry into the history.
			if (!isResave) {
				pReviewWord.m_pStudyLogInfo.m_nFeedbackID2 = fb1;
				pReviewWord.m_pStudyLogInfo.m_nFeedbackID3 = fb2;
			}
			long lLastTestTime=pReviewWord.m_pStudyLogInfo.m_lLastTestTime/86400;
			long nextRevDay = pReviewWord.m_pStudyLogInfo.m_lNextStudytTime / 86400;
			// The interval is the planned gap plus one fifth of any lateness, capped at the
			// planned gap, all in whole days. For example, last test on day 100, due day 110, now
			// day 120 gives 10 + min(2, 10) = 12. Answering early on day 105 gives 10 + (-1) = 9,
			// because Java integer division truncates.
			long dInteralDay = (nextRevDay - lLastTestTime)+Math.min((lNowTimes/86400-nextRevDay)/5,nextRevDay-lLastTestTime);
			if (dInteralDay < 0) {// 保护一个异常情况
				dInteralDay = 0;
			}
			pReviewWord.m_lReviewInteralDays = dInteralDay;
		}
		// GetNextStudyTime reads the feedback IDs and interval just set above, so those must be
		// updated first. The last test time is overwritten only afterwards.
		long lNextStudyTime = GetNextStudyTime(pReviewWord);
		pReviewWord.m_pStudyLogInfo.m_lNextStudytTime = lNextStudyTime;
		pReviewWord.m_pStudyLogInfo.m_lLastTestTime = lNowTimes;
	}

	/**
	 * Builds a multiplier from the ideal values of the last three answers and applies it to the
	 * interval. The result is the current time plus that span, never less than 22 hours away.
	 */
	private long GetNextStudyTime(ReviewWordDataStruct pReviewWord) {
		Double v0 =m_FeedbackDefMap.get(pReviewWord.m_pStudyLogInfo.m_nFeedbackID1).m_dIdealValue;
		Double v1 =m_FeedbackDefMap.get(pReviewWord.m_pStudyLogInfo.m_nFeedbackID2).m_dIdealValue;
		Double v2 =m_FeedbackDefMap.get(pReviewWord.m_pStudyLogInfo.m_nFeedbackID3).m_dIdealValue;
		Double addValue = 0.0;
		// The trend term is counted only when a second answer exists, so a word's first log does
		// not get a difference against a missing answer.
		if (pReviewWord.m_pStudyLogInfo.m_nFeedbackID2 != 0) {
			addValue = (v0 - v1);
		}
		double coef = 1;
		// Example for the first branch: v0 0.8, v1 0.6, v2 0.5 gives addValue 0.2 and coef 1 +
		// 0.64 + 0.216 + 0.0625 + 0.2 = 2.1185. In the last branch, v0 0.5 with a falling trend
		// gives coef 1 - 0.25 = 0.75.
		if ((addValue >= 0) && (v0 > 0.1))//回馈分数加速度不为负数
			coef = 1+v0 *v0+ v1 * v1 * v1 + v2 * v2 * v2 * v2+addValue;
		else if (v0 > 0.75) 
			coef = v0 *v0+ v1 * v1 * v1 + v2 * v2 * v2 * v2+addValue;
		else
			coef = 1 - (1 - v0) * (1 - v0);

		// 刚学会给特殊对待
		if ((v0 > 0.75)
				&& (pReviewWord.m_lReviewInteralDays == 0)) {
			// A strongly known word with no interval yet gets a bonus that shrinks as the word's
			// usage coefficient grows. For example, v0 0.9 with coefficient 0.5 adds 4 - 2 = 2,
			// and above 0.95 the bonus doubles.
			float tempCofe = ProjectCommon.shared(this).m_DBHelper
					.GetWordUsedCofe(pReviewWord.m_nWordID);
			if (v0 > 0.95) {
				coef += 8 - 8 * tempCofe;
			} else {
				coef += 4 - 4 * tempCofe;
			}
		}

		// 动态收敛
		if ((coef > 1) && (pReviewWord.m_lReviewInteralDays > 20)) {
			// Beyond 20 days the part of coef above 1 is damped. With coef 2.1185 and a 40-day
			// interval, 1.1185 / 2^1.05 ≈ 0.54, so coef becomes about 1.54 and the span about 61.6
			// days.
			coef = 1 + (coef - 1) / Math.pow((pReviewWord.m_lReviewInteralDays/20.0), 1.05);
		}

		// With no interval yet, one day stands in as the base. For example, coef 0.75 gives 18
		// hours, which the next check raises to 22.
		double fSpan;
		if (pReviewWord.m_lReviewInteralDays > 0) {
			fSpan = pReviewWord.m_lReviewInteralDays * 24 * 60 * 60 * coef;
		} else
			fSpan = 24 * 60 * 60 * coef;
		if (fSpan < 22 * 60 * 60) // 下次学习时间不能小于22个小时
			fSpan = 22 * 60 * 60;
		long lNowTimeSeconds = ProjectCommon.shared(this).GetNowTimeSeconds();
		return (long) (lNowTimeSeconds + fSpan);// 下次复习时间
	}

	/**
	 * Steps the view back one entry, never below 0. The review index is untouched, so answers are
	 * not undone.
	 */
	private void ShowLastReviewWord() {
		m_CurrentShowIndex--;
		if (m_CurrentShowIndex < 0)
			m_CurrentShowIndex = 0;
		InitReviewPanel();
	}

	/**
	 * Callers keep the show index within the review index; passing the end of the queue makes
	 * InitReviewPanel clear the current word.
	 */
	private void ShowNextReviewWord() {
		m_CurrentShowIndex++;
		InitReviewPanel();
	}

	/**
	 * Inserts a copy of the current word a few entries ahead. The spacing grows with each retry
	 * and with better answers, and no copy is made once the spacing reaches 20. It runs before
	 * OnFeedBack advances the review index, so the current word still sits at
	 * m_CurrentReviewIndex.
	 */
	private boolean AddReTestWord() {
		int nPos = m_CurrentReviewWord.m_nReTestPos;

		double v = m_FeedbackDefMap.get(m_CurrentReviewWord.m_FeedBackID).m_dIdealValue;

		// n is (int)(10v - 3), truncated toward zero. For example, v 0.5 gives n 2, so spacing
		// goes 0 → 4 → 8 … and at 20 no copy is made. With v 0 the spacing is clamped up to 2.
		int n = (int) (10 * v - 3);
		nPos += n * 2;// 增大距离

		if (nPos < 2)
			nPos = 2;
		if (nPos < 20) {
			int maxMovePos = nPos + 1;

			// While still in the due-word section, the copy is kept inside it and the section
			// grows by one. For example, with 12 due words, index 10 and maxMovePos 5, the move is
			// clamped to 2, the copy lands at index 12, and the section becomes 13.
			if ((m_CurrentReviewIndex < m_needReviewNum)
					|| (m_CurrentReviewIndex == m_needReviewNum
							&& m_needReviewNum != 0 && m_CurrentReviewIndex > m_CurrentShowIndex)) {
				if (maxMovePos > (m_needReviewNum - m_CurrentReviewIndex)) {
					maxMovePos = (m_needReviewNum - m_CurrentReviewIndex);
				}
				m_needReviewNum++;
			}

			// The iterator starts at the current word and moves up to maxMovePos steps, fewer near
			// the end of the queue. add then inserts at the cursor, so for index 10 and 5 steps
			// the copy lands at index 15.
			ListIterator<ReviewWordDataStruct> it = m_ReviewWordsList
					.listIterator(m_CurrentReviewIndex);
			int i=0;
			while((i < maxMovePos)&&it.hasNext()){
				i++;
				it.next();
			}
			
			// The copy shares the original's StudyLogStruct object and keeps its same-day count,
			// so answers to the copy see the same log. The count keeps them from saving it again.
			ReviewWordDataStruct newReviewWord = new ReviewWordDataStruct(
					m_CurrentReviewWord.m_nWordID, 0,
					m_CurrentReviewWord.m_FeedBackID);
			newReviewWord.m_nReTestPos = nPos;
			newReviewWord.m_pStudyLogInfo = m_CurrentReviewWord.m_pStudyLogInfo;
			newReviewWord.m_lReviewInteralDays = m_CurrentReviewWord.m_lReviewInteralDays;
			newReviewWord.SameDayReViewCount = m_CurrentReviewWord.SameDayReViewCount;
			it.add(newReviewWord);
			// The flag given to modifyTempData matches initReviewWords_tempData's 0 for due words
			// and 1 for newly learned words. nPos is stored so LoadReviewWords_TempData can
			// restore the copy's "pos".
			if ((m_CurrentReviewIndex >= m_needReviewNum)
					&& (m_CurrentReviewIndex != m_ReviewWordsList.size())) {
				ProjectCommon.shared(this).m_DBHelper.modifyTempData(
						m_CurrentReviewWord.m_nWordID, 1, nPos);
			} else {
				ProjectCommon.shared(this).m_DBHelper.modifyTempData(
						m_CurrentReviewWord.m_nWordID, 0, nPos);
			}

			return true;
		}
		return false;
	}

	/**
	 * Removes the first later copy of the shown word, searching only after the shown index. It
	 * also deletes the word's temp row and shrinks the due section when the review index is still
	 * inside it.
	 */
	private void RemoveReTestWord() {

		if (m_CurrentShowIndex < m_ReviewWordsList.size() - 1) {
			ListIterator<ReviewWordDataStruct> it = m_ReviewWordsList
					.listIterator(m_CurrentShowIndex + 1);
			while(it.hasNext()){
				ReviewWordDataStruct temp = it.next();
				if (temp.m_nWordID == m_CurrentReviewWord.m_nWordID) {
					it.remove();
					ProjectCommon.shared(this).m_DBHelper
							.delTempData(m_CurrentReviewWord.m_nWordID);
					if (m_CurrentReviewIndex < m_needReviewNum)
						m_needReviewNum--;
					break;
				}	
			}			
		}
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Set while paused, so a queue rebuilt in the background does not trigger auto-pronunciation
	 * in ShowReviewWord.
	 */
	private boolean m_isLeaveView;

	protected void onPause() {
		MyLog.log("ReviewActivity onPause", MyLog.I);
		m_isLeaveView = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Same height recount as on a configuration change, done before the superclass resume.
		m_ScrollButtomView.SetReCountHeight(true);
		super.onResume();
		m_isLeaveView = false;
		try {
			m_adTitle.setText(ProjectCommon.shared(this).m_DBHelper
					.getPersonalValue("sNewsTitle"));
			// Loads the stored news title and HTML content. The WebView client above sends any
			// link in it to an external viewer.
			m_adWebInfo.loadDataWithBaseURL("about：blank",
					ProjectCommon.shared(this).m_DBHelper
							.getPersonalValue("sNewsContent"), "text/html",
					"utf-8", "");
		} catch (MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		// The backlog prompt runs first, the section layout is rebuilt next, and the panel is
		// redrawn only when no word is current, so a word already on screen keeps its state.
		ReviewPrompt();// 显示复习提示窗口
		refreshListView();
		if (m_CurrentReviewWord == null)
			InitReviewPanel();
		
	}

	// 获取待复习单词从临时大对象中 并不重新生成临时数据对象
	public static void LoadReviewWords_TempData(Context context) {
		// Rebuilds the queue from the saved temp rows in their stored order without reshuffling or
		// rewriting them, and updates the tab label. Unlike LoadReviewWords it does not redraw the
		// panel.
		m_CurrentReviewWord = null;
		m_CurrentReviewIndex = 0;
		m_CurrentShowIndex = 0;
		m_needReviewNum = 0;// 今日需要复习的单词个数
		m_ReviewWordsList.clear();
		// When the limit check code fails, a login is started and the queue stays empty. An
		// exception from the check is logged and loading goes on.
		try{
			if(!ProjectCommon.shared(context).m_DBHelper
				.IsRightLimitCheckCode()){
				m_LoginMgr.LoginServer(2);
				return;
			}
		}catch(MyMD5Exception e){
			MyLog.ExceptionLog(e);
		}catch(MyDBException e){
			MyLog.ExceptionLog(e);
		}
		// Element 0 holds the due words and element 1 the newly learned words. Each is a list of
		// maps with a "studylogstruct" and a string "pos".
		Object[] tempObject = ProjectCommon.shared(context).m_DBHelper.getReviewWords_tempData();
		ArrayList<Map<String,Object>>  mWordList_Old =(ArrayList<Map<String,Object>> )tempObject[0];
		ArrayList<Map<String,Object>>  mWordList_NewLearn = (ArrayList<Map<String,Object>> )tempObject[1];
		int i;
		if(mWordList_Old!=null&&mWordList_Old.size()!=0){
			int nCount = mWordList_Old.size();
			m_needReviewNum = nCount;
			for (i = 0; i < nCount; i++)
			{
				Map<String,Object> tempStudyInfo = mWordList_Old.get(i);
				StudyLogStruct StudyLog = (StudyLogStruct) tempStudyInfo.get("studylogstruct");
				// Every restored entry starts with the highest-valued feedback ID, matching
				// LoadReviewWords, so RemoveReTestWord skips it on its first answer.
				ReviewWordDataStruct ReviewWord = new ReviewWordDataStruct(
						StudyLog.m_nWordID, Integer.parseInt((String) tempStudyInfo.get("pos")), m_nMaxIDOfFeedback);

				ReviewWord.m_pStudyLogInfo = StudyLog;
				
				m_ReviewWordsList.add(ReviewWord);
			}
		}

		
		if(mWordList_NewLearn!=null&&mWordList_NewLearn.size()!=0){
			//新学单词获取
			for (i = 0; i < mWordList_NewLearn.size(); i++) {
				Map<String,Object> tempStudyInfo = mWordList_NewLearn.get(i);
				StudyLogStruct StudyLog = (StudyLogStruct) tempStudyInfo.get("studylogstruct");
				ReviewWordDataStruct ReviewWord = new ReviewWordDataStruct(
						StudyLog.m_nWordID, Integer.parseInt((String) tempStudyInfo.get("pos")), m_nMaxIDOfFeedback);
				ReviewWord.m_pStudyLogInfo = StudyLog;
				m_ReviewWordsList.add(ReviewWord);
			}

		}
		
		// The label reflects which section exists: reviewing if there are due words, studying if
		// only new ones, and a neutral label for an empty queue.
		if(mWordList_Old!=null&&mWordList_Old.size()!=0){
			EnglishStudyTool.changeTabName("复习中");
		}else if(mWordList_NewLearn!=null&&mWordList_NewLearn.size()!=0){
			EnglishStudyTool.changeTabName("学习中");
		}else{
			EnglishStudyTool.changeTabName("复习/学习");
		}
		
	}

	/**
	 * Builds today's queue from the database: it shuffles the due words and the newly learned
	 * words, stores their order as temp data for LoadReviewWords_TempData, fills the list, and
	 * redraws through the static activity reference. All indices and the due count are reset
	 * first.
	 */
	public static void LoadReviewWords(Context context) {
		m_CurrentReviewWord = null;
		m_CurrentReviewIndex = 0;
		m_CurrentShowIndex = 0;
		m_needReviewNum = 0;// 今日需要复习的单词个数
		m_ReviewWordsList.clear();
		ProjectCommon pCommon = ProjectCommon.shared(context);
		try{
			if(!pCommon.m_DBHelper
				.IsRightLimitCheckCode()){
				m_LoginMgr.LoginServer(2);
				return;
			}
		}catch(MyMD5Exception e){
			MyLog.ExceptionLog(e);
		}catch(MyDBException e){
			MyLog.ExceptionLog(e);
		}

		ArrayList<StudyLogStruct> mWordList_Old = null;
		ArrayList<StudyLogStruct> mWordList_NewLearn = null;
		
		try {
			mWordList_Old = pCommon.m_DBHelper.GetReviewWords_FromOld();
			mWordList_NewLearn = pCommon.m_DBHelper.GetReviewWords_FromNewLearn();
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}

		int i;
		// Old temp rows are cleared before the new order is written, so a restore never mixes two
		// days' queues.
		ProjectCommon.shared(context).m_DBHelper.clearReviewWords_tempData();

		if(mWordList_Old!=null&&mWordList_Old.size()!=0){
			int nCount = mWordList_Old.size();
			m_needReviewNum = nCount;
			int[] aIndexs=new int[nCount];
			for(i=0;i<nCount;i++){
				aIndexs[i]=i;
			}
			// The first min(30, n) DB rows are shuffled among themselves and the rest among
			// themselves. For example, with 50 due words, rows 0–29 end up somewhere in positions
			// 0–29 and rows 30–49 in positions 30–49.
			int nPreferentialCount=Math.min(30, nCount);//优先队列数不能大于总数
			for (i = 0; i < nPreferentialCount; i++){//优先队列
				int nTempIndex = (int) ((Math.random())*(nPreferentialCount));
				int nTempValue=aIndexs[nTempIndex];
				aIndexs[nTempIndex]=aIndexs[i];
				aIndexs[i]=nTempValue;
			}
			for(i=nPreferentialCount;i<nCount;i++){
				int nTempIndex = (int) (nPreferentialCount+(Math.random())*(nCount-nPreferentialCount));
				int nTempValue=aIndexs[nTempIndex];
				aIndexs[nTempIndex]=aIndexs[i];
				aIndexs[i]=nTempValue;
			}
			// The shuffled order is saved with flag 0 for due words; newly learned words below use
			// flag 1.
			ProjectCommon.shared(context).m_DBHelper.initReviewWords_tempData(mWordList_Old,aIndexs,0);
			for (i = 0; i < nCount; i++)
			{
				StudyLogStruct StudyLog = mWordList_Old.get(aIndexs[i]);
				ReviewWordDataStruct ReviewWord = new ReviewWordDataStruct(
						StudyLog.m_nWordID, 0, m_nMaxIDOfFeedback);

				ReviewWord.m_pStudyLogInfo = StudyLog;
				
				m_ReviewWordsList.add(ReviewWord);
			}
		}

		
		// Newly learned words are shuffled as a single group and always follow the due words.
		if(mWordList_NewLearn!=null&&mWordList_NewLearn.size()!=0){
			//初始到复习临时记录
			int nCount = mWordList_NewLearn.size();
			int[] aIndexs=new int[nCount];
			for(i=0;i<nCount;i++){
				aIndexs[i]=i;
			}
			for(i=0;i<nCount;i++){
				int nTempIndex = (int) ((Math.random())*(nCount));
				int nTempValue=aIndexs[nTempIndex];
				aIndexs[nTempIndex]=aIndexs[i];
				aIndexs[i]=nTempValue;
			}
			ProjectCommon.shared(context).m_DBHelper.initReviewWords_tempData(mWordList_NewLearn,aIndexs,1);
			//新学单词获取
			for (i = 0; i < mWordList_NewLearn.size(); i++) {
				StudyLogStruct StudyLog = mWordList_NewLearn.get(aIndexs[i]);
				ReviewWordDataStruct ReviewWord = new ReviewWordDataStruct(
						StudyLog.m_nWordID, 0, m_nMaxIDOfFeedback);
				ReviewWord.m_pStudyLogInfo = StudyLog;
				m_ReviewWordsList.add(ReviewWord);
			}
		}
		
		if(mWordList_Old!=null&&mWordList_Old.size()!=0){
			EnglishStudyTool.changeTabName("复习中");
		}else if(mWordList_NewLearn!=null&&mWordList_NewLearn.size()!=0){
			EnglishStudyTool.changeTabName("学习中");
		}else{
			EnglishStudyTool.changeTabName("复习/学习");
		}

		// This requires onCreate to have run, since it calls the instance stored in
		// m_ReviewActivity.
		m_ReviewActivity.InitReviewPanel();

	}

	/**
	 * Appends a new word with an all-zero study log, so UpdateStudyLog treats it as never tested.
	 * The tab is updated only when the user is already past the due section.
	 */
	public static void AddReviewWord(Context context, int WordID) {
		ReviewWordDataStruct ReviewWord = new ReviewWordDataStruct(WordID, 0,
				m_nMaxIDOfFeedback);
		ReviewWord.m_pStudyLogInfo = new StudyLogStruct(WordID, 0, 0, 0, 0, 0);
		m_ReviewWordsList.add(ReviewWord);

		if (m_CurrentReviewIndex >= m_needReviewNum) {
			EnglishStudyTool.changeTabName("学习中");
			EnglishStudyTool.UpdateReviewTabNum(context,
					m_ReviewWordsList.size() - m_CurrentReviewIndex);
		}
	}

	/**
	 * Removes only the first entry with this word ID, plus its temp row, then redraws. The indices
	 * are not adjusted, so the shown entry may shift.
	 */
	public static void delReviewWord(Context context, int wordID) {
		for (int i = 0; i < m_ReviewWordsList.size(); i++) {
			if (m_ReviewWordsList.get(i).m_nWordID == wordID) {
				m_ReviewWordsList.remove(i);
				ProjectCommon.shared(context).m_DBHelper.delTempData(wordID);
				break;
			}
		}
		m_ReviewActivity.InitReviewPanel();
	}

	/**
	 * Fills m_FeedbackDefMap from the DB and records in m_nMaxIDOfFeedback the ID with the highest
	 * ideal value. Ties keep the earlier ID; if no value is above 0, it stays 0.
	 */
	public void LoadFeedbackDefine() {
		FeedbackDefStruct[] FeedbackInfo = ProjectCommon.shared(this).m_DBHelper
				.GetFeedbackDefInfo();
		FeedbackDefStruct temp_fbs;
		double fIdealValue = 0, fMaxIdealValue = 0;
		m_nMaxIDOfFeedback = 0;
		for (int i = 0; i < FeedbackInfo.length; i++) {
			temp_fbs = FeedbackInfo[i];
			fIdealValue = temp_fbs.m_dIdealValue;
			if (fMaxIdealValue < fIdealValue) {
				fMaxIdealValue = fIdealValue;
				m_nMaxIDOfFeedback = temp_fbs.m_nID;
			}
			m_FeedbackDefMap.put(temp_fbs.m_nID, temp_fbs);
		}
	}

	/**
	 * Picks the entry at the show index, or null when the index is past the end, then redraws
	 * everything from it.
	 */
	public void InitReviewPanel() {
		if (m_CurrentShowIndex > m_ReviewWordsList.size() - 1)
			m_CurrentReviewWord = null;
		else {
			m_CurrentReviewWord = m_ReviewWordsList.get(m_CurrentShowIndex);
		}
		ShowReviewWord();
	}

	/**
	 * Updates the tab, then the word area, then the navigation buttons. For example, with 40
	 * entries, 30 due and review index 25, the tab reads reviewing with 5; at 32 it reads studying
	 * with 8; at 40 it shows the finished label with 0.
	 */
	public void ShowReviewWord() {
		if (m_CurrentReviewIndex == m_ReviewWordsList.size()) {
			EnglishStudyTool.changeTabName("复习/学习");
			EnglishStudyTool.UpdateReviewTabNum(this, 0);
		} else if (m_CurrentReviewIndex < m_needReviewNum) {
			EnglishStudyTool.changeTabName("复习中");
			EnglishStudyTool.UpdateReviewTabNum(this, m_needReviewNum
					- m_CurrentReviewIndex);
		} else {
			EnglishStudyTool.changeTabName("学习中");
			EnglishStudyTool.UpdateReviewTabNum(this, m_ReviewWordsList.size()
					- m_CurrentReviewIndex);
		}

		if (m_CurrentReviewWord != null) {
			m_ReviewInfoView.setVisibility(View.INVISIBLE);
			WordsMgr pWord = new WordsMgr(m_CurrentReviewWord.m_nWordID, this);
			m_WordNameText.setText(pWord.GetShowName());
			m_WordNameText2.setText(pWord.GetShowName());
			// Auto-pronunciation needs the activity in the foreground and the setting equal to 1.
			if(m_isLeaveView==false&&ProjectCommon.shared(this).m_DBHelper.GetIsAutoPronunce()==1)
				ProjectCommon.shared(this).AutoPronunce(pWord.GetWordName());
			String phonetics = pWord.GetPhonetics();
			if (phonetics.equals("")) {
				m_PronounceText.setVisibility(View.INVISIBLE);
				m_PronounceText2.setVisibility(View.INVISIBLE);
			} else {
				m_PronounceText.setText(phonetics);
				m_PronounceText2.setText(phonetics);
				m_PronounceText.setVisibility(View.VISIBLE);
				m_PronounceText2.setVisibility(View.VISIBLE);
			}
			// 更改复习栏中的单词显示信息
			int dist = m_CurrentReviewIndex - m_CurrentShowIndex;
			// dist 0 is the word awaiting an answer. It shows the answer button unless the answer
			// was already revealed, as after going back and returning.
			if (dist == 0) {// 显示当前复习单词
				m_NextWordBtn.setVisibility(View.INVISIBLE);
				m_NextWordBtn2.setVisibility(View.INVISIBLE);
				if (m_CurrentReviewWord.m_IsShowAnswer == false) {// 单词没有点击“显示答案”功能
					m_AnswerBtn.setVisibility(View.VISIBLE);
					m_WordNameLayout2.setVisibility(View.VISIBLE);
					m_updownLayout.setVisibility(View.VISIBLE);
					m_AnswerLayout.setVisibility(View.INVISIBLE);
				} else {
					ShowReviewAnswer();
				}
			} else if (dist == 1) {// 显示最后复习过的一个单词
				m_NextWordBtn.setVisibility(View.VISIBLE);
				m_NextWordBtn2.setVisibility(View.VISIBLE);
				// ShowReviewAnswer resets all three feedback buttons to their normal images, so
				// the earlier choice is highlighted only after that call.
				ShowReviewAnswer();
				if (m_CurrentReviewWord.m_FeedBackID == Know_Feedback_Index) {
					m_KnowBtn.setBackgroundResource(R.drawable.rs_btn_s);
				} else if (m_CurrentReviewWord.m_FeedBackID == Illegibility_Feedback_Index) {
					m_IllegibilityBtn
							.setBackgroundResource(R.drawable.mh_btn_s);
				} else if (m_CurrentReviewWord.m_FeedBackID == Forget_Feedback_Index) {
					m_ForgetBtn.setBackgroundResource(R.drawable.wj_btn_s);
				}
				m_tsInfo.setText("最后复习的单词，都有一次修改的机会");
			} else if (dist >= 2) {// 显示更早复习过的单词
				m_NextWordBtn.setVisibility(View.VISIBLE);
				m_NextWordBtn2.setVisibility(View.VISIBLE);
				ShowReviewAnswer();
				// Words two or more back are read-only: the feedback buttons are hidden and the
				// return button takes the user back to the current word.
				m_FeedBackBtnLayout.setVisibility(View.INVISIBLE);
				m_ReturnCurrentWordBtn.setVisibility(View.VISIBLE);
			}
		} else {
			m_WordNameText.setText("");
			m_WordNameText2.setText("");
			m_WordNameLayout2.setVisibility(View.INVISIBLE);
			// With nothing to show, the navigation bar stays visible if the queue has entries, so
			// earlier answers can still be browsed.
			if (m_ReviewWordsList.size() > 0) {
				m_updownLayout.setVisibility(View.VISIBLE);
			} else {
				m_updownLayout.setVisibility(View.INVISIBLE);
			}
			m_NextWordBtn.setVisibility(View.INVISIBLE);
			m_NextWordBtn2.setVisibility(View.INVISIBLE);
			m_AnswerBtn.setVisibility(View.INVISIBLE);
			m_AnswerLayout.setVisibility(View.INVISIBLE);
			m_ReviewInfoView.setVisibility(View.VISIBLE);// 当前没有要复习的单词
			// The empty-state text depends on whether anything was ever studied and on how many
			// new words may still be learned today. The check-in and backup buttons appear only
			// for a user who has studied words.
			int studyNum = ProjectCommon.shared(this).m_DBHelper.GetAllStudyWordsCount();
			if (studyNum > 0) {
				int needNum = EnglishStudyTool.GetTodayCanStudyNum(this);
				if (needNum > 0) {
					m_NoReviewWordText
							.setText("恭喜你今天已经完成了复习计划。 根据你设置的每日学习量，今天还需要学习 "+needNum+" 个新词");
				} else {
					m_NoReviewWordText
							.setText("当前没有要复习的单词，你可以通过设置界面修改每日学习量，加入新词到规划中，然后再进行复习测试。");
				}
				m_todayReBtn.setVisibility(View.VISIBLE);
				m_backupBtn.setVisibility(View.VISIBLE);
			} else {
				m_NoReviewWordText
						.setText("当前未学习任何单词，请通过选词界面添加单词到学习规划，然后再到此界面进行学习测试");
				m_todayReBtn.setVisibility(View.GONE);
				m_backupBtn.setVisibility(View.GONE);
			}
		}

		deleteBtn_isShow();

		// The back buttons hide at the first entry, matching the clamp in ShowLastReviewWord.
		if (m_CurrentShowIndex == 0) {
			m_LastWordBtn.setVisibility(View.INVISIBLE);
			m_LastWordBtn2.setVisibility(View.INVISIBLE);
		} else {
			m_LastWordBtn.setVisibility(View.VISIBLE);
			m_LastWordBtn2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills every answer section for the current word, shows the feedback bar with neutral button
	 * images and marks the entry as revealed. ShowReviewWord relies on that mark to reopen the
	 * answer later.
	 */
	private void ShowReviewAnswer() {
		if (m_CurrentReviewWord != null) {
			WordsMgr pWord = new WordsMgr(m_CurrentReviewWord.m_nWordID, this);
			String chMeanString = pWord.GetChMeaningAndWordTranform();
			String[] tranWord = null;
			// When the meaning text has a full-width bracket after its first character, the
			// comma-separated pieces between it and the last closing bracket become word forms for
			// highlighting in the examples. Each piece loses its first character, or its first two
			// when it begins with a space.
			int index = chMeanString.indexOf("［");
			if (index > 0) {
				String tranStr = chMeanString.substring(index + 1,
						chMeanString.lastIndexOf('］'));
				MyLog.log("tranStr = " + tranStr, MyLog.E);
				tranWord = tranStr.split(",");
				for (int i = tranWord.length - 1; i >= 0; --i) {
					if (tranWord[i].charAt(0) == ' ') {
						tranWord[i] = tranWord[i].substring(2);
					} else {
						tranWord[i] = tranWord[i].substring(1);
					}
				}
			}
			// Scrolls back to the top so a new answer never opens partway down.
			m_AnswerScrollView.scrollTo(0, 0);
			m_ChMeaningText.setText(WordsMgr.GetMeanSpannableStr(chMeanString));
			m_EnMeaningText.setText(pWord.GetEnMeaning());
			m_NoteText.setText(pWord.GetStudyNoteAndMnemonic());
			m_YuFaText.setText(pWord.GetStudyYuFa());
			m_ExampleText.setText(pWord.reBuildExampleString(
					pWord.GetExample(), pWord.GetWordName(), tranWord));

			m_nearRvBtnText.setText(pWord.reBuildNearRvSring(
					pWord.getNearRvString(), this));
			m_phraseText.setText(pWord.getPhrase());
			m_elseText.setText(pWord.reBuildElseSring(pWord.getElse(), this));
			m_editerText.setText(pWord.reBuildEditerSring(pWord.getEditer(),this));
			m_wordInfoText.setText(pWord.getWordInfo());

			m_AnswerLayout.setVisibility(View.VISIBLE);
			m_FeedBackBtnLayout.setVisibility(View.VISIBLE);
			m_KnowBtn.setBackgroundResource(R.drawable.rs_btn_n);
			m_IllegibilityBtn.setBackgroundResource(R.drawable.mh_btn_n);
			m_ForgetBtn.setBackgroundResource(R.drawable.wj_btn_n);
			m_tsInfo.setText("请根据未看见答案前的第一印象进行选择");
			m_ReturnCurrentWordBtn.setVisibility(View.INVISIBLE);

			m_AnswerBtn.setVisibility(View.INVISIBLE);
			m_WordNameLayout2.setVisibility(View.INVISIBLE);
			m_updownLayout.setVisibility(View.INVISIBLE);
			m_CurrentReviewWord.m_IsShowAnswer = true;
		}
	}

	/**
	 * Runs on a worker thread started by check_Listener. It sends a blocking GET with account,
	 * device and study-count parameters, then hands the parsed JSON to a main-looper Handler,
	 * because dialogs and toasts must run on the UI thread.
	 */
	private void NetCheck_ToServer() {
		try {
			ProjectCommon pCommon = ProjectCommon.shared(this);
			String account = pCommon.m_DBHelper.GetAccount();

			int studycount = pCommon.m_DBHelper.GetAllStudyWordsCount();

			// The client check code is the MD5 of the device ID joined with the private code, as
			// computed by ProjectCommon.GetMD5.
			String check_code = pCommon.GetMD5(pCommon.m_DeviceId + pCommon.m_PrivateCode);
			String url = pCommon.m_DBHelper.GetServerUrl();
			url += "/api/sign_in.php";
			url += "?account=" + Uri.encode(account);
			url += "&password=" + pCommon.m_DBHelper.GetPassword();
			url += "&identifie=" + pCommon.m_DeviceId;
			url += "&client_check_code=" + check_code;
			url += "&c_type=" + pCommon.m_DeviceType;
			url += "&v_client=" + pCommon.getVersionName();

			url += "&study_count=" + studycount;

			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();

			HttpParams params = httpClient.getParams();
			// Only the connection timeout is set, at 10 seconds. Any non-200 status ends the
			// method without telling the user.
			HttpConnectionParams.setConnectionTimeout(params, 10000);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream input = httpResponse.getEntity().getContent();
				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(input));
				StringBuilder strBuilder = new StringBuilder();
				String str = buffReader.readLine();
				while (str != null) {
					strBuilder.append(str);
					str = buffReader.readLine();
				}
				input.close();
				MyLog.log("strBuilder.toString()>>>>>" + strBuilder.toString(), MyLog.I);
				final JSONObject jsonObject = new JSONObject(
						strBuilder.toString());
				Handler handler = new Handler(getMainLooper()) {
					public void handleMessage(Message msg) {
						try {
							int res = jsonObject.getInt("result");
							// On result 1, any "syn_var" object is saved in a transaction, and a
							// failure is rethrown to the outer catch after the transaction ends.
							// Otherwise a "relogin" of 1 starts a login.
							if (res == 1) {
								ProjectCommon pCommon = ProjectCommon.shared(ReviewActivity.this);
								pCommon.m_DBHelper.BeginTransaction();
								try {
									if (!jsonObject.isNull("syn_var")) {
										pCommon.m_DBHelper.saveNetInfo(jsonObject
												.getJSONObject("syn_var"));
									}
									
									pCommon.m_DBHelper.SetTransactionSuccessful();
								} catch (Exception e) {
									throw e;
								} finally {
									pCommon.m_DBHelper.EndTransaction();
								}
							} else {
								if (!jsonObject.isNull("relogin")) {
									int relogin = jsonObject.getInt("relogin");
									if (relogin == 1)
										m_LoginMgr
												.LoginServer(1);
								}
							}
							// A message starting with "@" becomes a dialog without that character
							// and offers sharing, and it records "last_signin_id" for the image.
							// Any other message is shown as a toast.
							String jmsg = jsonObject.getString("msg");
							if (String.valueOf(jmsg.charAt(0)).equals("@")) {
								m_countSignNum = 0;
								if (!jsonObject.isNull("last_signin_id")) {
									m_countSignNum = jsonObject.getInt("last_signin_id");
								}
								new AlertDialog.Builder(ReviewActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage(jmsg.substring(1)).setPositiveButton("分享", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ArrayList<String> ShareArr = new ArrayList<String>();
										ShareArr.add("使用@完美规划背单词 感觉非常棒！");
										ShareArr.add("用过很多背单词软件，就@完美规划背单词 最给力！");
										ShareArr.add("嘻嘻，每天坚持使用@完美规划背单词");
										ShareArr.add("我今天又来签到了！！ @完美规划背单词 @StudyBuddy");
										ShareArr.add("今天又记了不少单词~  @完美规划背单词 @StudyBuddy");
										ShareArr.add("从没坚持这么久~ @完美规划背单词 设计太棒了~");
										ShareArr.add("继续努力，贵在坚持！ @完美规划背单词");
										ShareArr.add("背单词神器 @完美规划背单词");
										ShareArr.add("@完美规划背单词 的助记系统是最大亮点哦~各种奇葩巧记方案让你过目不忘！！");
										ShareArr.add("考四、六级的千万别错过 @完美规划背单词 ，绝对是提升词汇量的得力助手！！");
										ShareArr.add("真心强大的背单词App @完美规划背单词");
										ShareArr.add("@完美规划背单词 我用过最好的背单词软件（没有之一）");
										ShareArr.add("感谢开发团队~制作如此优秀的App @完美规划背单词 @StudyBuddy");
										ShareArr.add("全文提取生词，阅读最佳助手！ @完美规划背单词");
										ShareArr.add("学习记录可以备份，多设备同步使用，非常方便。 @完美规划背单词");
										ShareArr.add("需要掌握海量词汇的同学，为你们首推 @完美规划背单词");
										ShareArr.add("考研、考博的同学千万别错过， @完美规划背单词 绝对是你词汇量的得力助手！！");
										ShareArr.add("要考GRE、托福、雅思的同学 快来用@完美规划背单词 上万词汇轻松掌握。");
										// A share text is picked at random. When the check-in
										// number ends in 8 (for example 128), the image from
										// getSharePngOne is used; otherwise the one from
										// getSharePngTwo.
										int randomNum = (int) (Math.random() * (ShareArr.size()));
										String str = ""+m_countSignNum;
										if(str.substring(str.length()-1, str.length()).equals("8")){
											ShareClass.shared(ReviewActivity.this).shareTextAndImage(ReviewActivity.this, ShareArr.get(randomNum) + " http://wordplan.example/", getSharePngOne());	
										}else{
											ShareClass.shared(ReviewActivity.this).shareTextAndImage(ReviewActivity.this, ShareArr.get(randomNum) + " http://wordplan.example/", getSharePngTwo());
										}
									}
								}).setNegativeButton("确定", null).create().show();
							} else {
								EnglishStudyTool.m_MyMsgDialog.ShowToast(jmsg,
										ReviewActivity.this);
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

	/**
	 * The check-in number from the last "@" response. It is reset in onCreate and drawn on the
	 * share image.
	 */
	private int m_countSignNum;

	/**
	 * Copies the share1 drawable into a new ARGB bitmap of the same size and draws three bold
	 * numbers on it at fixed dip positions. The numbers are the check-in number and two personal
	 * values, where an empty value is drawn as "0".
	 */
	private Bitmap getSharePngOne() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share1);
		int bmpwidth = bmp.getWidth();
		int bmpheight = bmp.getHeight();
		Bitmap output = Bitmap.createBitmap(bmpwidth, bmpheight,
				Config.ARGB_8888);
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.share1);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bg, 0, 0, null);
		Paint paint = new Paint();
		ProjectCommon pCommon = ProjectCommon.shared(this);
		paint.setTextSize(pCommon.sp2px(15));
		paint.setColor(0xff007411);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect bounds = new Rect();
		String str = "" + m_countSignNum;
		paint.getTextBounds(str, 0, str.length(), bounds);
		int textwidth = bounds.width();
		canvas.drawText(str, pCommon.dip2px(319), pCommon.dip2px(120), paint);
		try{
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(pCommon.sp2px(28));
			str = pCommon.m_DBHelper.getPersonalValue("nSignInAll");
			if (str.equals("")) {
				str = "0";
			}
			paint.getTextBounds(str, 0, str.length(), bounds);
			textwidth = bounds.width();
			canvas.drawText(str, pCommon.dip2px(287), pCommon.dip2px(190), paint);
			
			str = pCommon.m_DBHelper.getPersonalValue("nSignInCur");
			if (str.equals("")) {
				str = "0";
			}
			paint.getTextBounds(str, 0, str.length(), bounds);
			textwidth = bounds.width();
			canvas.drawText(str, pCommon.dip2px(410), pCommon.dip2px(190), paint);
			
		}catch(Exception e){
			MyLog.ExceptionLog(e);
		}
		
		return output;
	}

	/**
	 * Same approach as getSharePngOne over share2, drawing the total check-in count and the number
	 * of studied words.
	 */
	private Bitmap getSharePngTwo() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share2);
		int bmpwidth = bmp.getWidth();
		int bmpheight = bmp.getHeight();
		Bitmap output = Bitmap.createBitmap(bmpwidth, bmpheight,
				Config.ARGB_8888);
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.share2);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bg, 0, 0, null);
		Paint paint = new Paint();
		ProjectCommon pCommon = ProjectCommon.shared(this);
		paint.setTextSize(pCommon.sp2px(15));
		paint.setColor(0xff007411);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect bounds = new Rect();
		try{
			String str = pCommon.m_DBHelper.getPersonalValue("nSignInAll");
			if (str.equals("")) {
				str = "0";
			}
			paint.getTextBounds(str, 0, str.length(), bounds);
			int textwidth = bounds.width();
			canvas.drawText(str, pCommon.dip2px(238), pCommon.dip2px(109), paint);
			
			str = ""+pCommon.m_DBHelper.GetAllStudyWordsCount();
			paint.getTextBounds(str, 0, str.length(), bounds);
			textwidth = bounds.width();
			canvas.drawText(str, pCommon.dip2px(95), pCommon.dip2px(129), paint);
		}catch(Exception e){
			MyLog.ExceptionLog(e);
		}
		
		
		return output;
	}
	
	/**
	 * Draws the word's display name and phonetics centred at x 220 dip, then renders the stored
	 * mnemonic through an offscreen TextView limited to six lines. The TextView is laid out to the
	 * canvas size so its padding places the text below the heading.
	 */
	private Bitmap getSharePngThree(int wordID) {
		WordsMgr wordMgr = new WordsMgr(wordID, this);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share3);
		int bmpwidth = bmp.getWidth();
		int bmpheight = bmp.getHeight();
		Bitmap output = Bitmap.createBitmap(bmpwidth, bmpheight,
				Config.ARGB_8888);
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.share3);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bg, 0, 0, null);
		Paint paint = new Paint();
		ProjectCommon pCommon = ProjectCommon.shared(this);
		paint.setTextSize(pCommon.sp2px(24));
		paint.setColor(0xff000000);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Rect bounds = new Rect();
		String str = wordMgr.GetShowName();
		paint.getTextBounds(str, 0, str.length(), bounds);
		int textwidth = bounds.width();
		canvas.drawText(str, pCommon.dip2px(220), pCommon.dip2px(100), paint);
		try{
			paint.setTextSize(pCommon.sp2px(16));
			paint.setTypeface(Typeface.DEFAULT);
			str = wordMgr.GetPhonetics();
			paint.getTextBounds(str, 0, str.length(), bounds);
			textwidth = bounds.width();
			canvas.drawText(str, pCommon.dip2px(220), pCommon.dip2px(125), paint);
			
			// The LinearLayout is never attached to a window. It is measured, laid out and drawn
			// straight onto the canvas.
			LinearLayout layout = new LinearLayout(this);
			TextView textView = new TextView(this);
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(0xff000000);
			textView.setText(pCommon.m_DBHelper.GetStudyMnemonic(wordID));
			textView.setTextSize(16);
			textView.setMaxLines(6);
			textView.setPadding(pCommon.dip2px(20), pCommon.dip2px(160), 0, 0);
			textView.setGravity(Gravity.LEFT);
			textView.setWidth(pCommon.dip2px(425));
			layout.addView(textView);
			layout.measure(canvas.getWidth(), canvas.getHeight());
			layout.layout(0, 0, canvas.getWidth(), canvas.getHeight());
			
			layout.draw(canvas);
		}catch(Exception e){
			MyLog.ExceptionLog(e);
		}
		
		return output;
	}

	/**
	 * Check-in needs an account, otherwise login mode 0 starts. The network call runs on a new
	 * thread, because NetCheck_ToServer blocks on HTTP.
	 */
	private View.OnClickListener check_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			String account = ProjectCommon.shared(ReviewActivity.this).m_DBHelper
					.GetAccount();
			if (account.equals("")) {
				m_LoginMgr.LoginServer(0);
			} else {
				new Thread(new Runnable() {
					public void run() {
						NetCheck_ToServer();
					}
				}).start();
			}
		}
	};

	/**
	 * Without an account, a short dialog is shown and a Handler dismisses it after 1000 ms. With
	 * one, the system info is updated in a transaction before the upload starts, but only if
	 * CheckIsNeedSync reports pending data.
	 */
	private View.OnClickListener backup_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			ProjectCommon pCommon = ProjectCommon.shared(ReviewActivity.this);
			String account = pCommon.m_DBHelper.GetAccount();
			if (account.equals("")) {
				final AlertDialog adRef = new AlertDialog.Builder(ReviewActivity.this).create();
				adRef.setTitle("");
				adRef.setMessage("请先登录帐号");
				adRef.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						adRef.dismiss();
					}
				}, 1000);
			} else  {
				if (pCommon.m_DBHelper.GetAccount().equals(""))
					EnglishStudyTool.m_MyMsgDialog.ShowToast(
							getString(R.string.notify_login_msg),
							ReviewActivity.this);
				if (pCommon.m_DBHelper.CheckIsNeedSync()) {
					try {
						pCommon.m_DBHelper.BeginTransaction();
						pCommon.m_DBHelper.modify_systeminfo();
						pCommon.m_DBHelper.SetTransactionSuccessful();
					} catch (MyDBException e) {
						MyLog.ExceptionLog(e);
					} catch (Exception e) {
						MyLog.ExceptionLog(e);
					} finally {
						pCommon.m_DBHelper.EndTransaction();
					}

					m_UpSyncDataMgr.UpSyncData();
				} else
					EnglishStudyTool.m_MyMsgDialog.ShowToast("没有需要备份的数据!",
							ReviewActivity.this);
			}
		}
	};

	/**
	 * Rebuilds the section layout only while a word is current, through the static activity
	 * reference.
	 */
	public static void refreshListView() {
		if (m_CurrentReviewWord != null)
			m_ReviewActivity.initViewListSort();
	}

	/**
	 * Rebuilds the answer panel from the stored state of each section and the colon-separated
	 * "review_list_sort" order. Codes 1–9 hide a section, and codes 11–19 show it and chain it
	 * below the previous shown section.
	 */
	public void initViewListSort() {
		RelativeLayout exampleLayout = (RelativeLayout) findViewById(R.id.ExampleLayout);
		RelativeLayout helpLineLayout = (RelativeLayout) findViewById(R.id.helpLineLayout);
		RelativeLayout englishTransrateLayout = (RelativeLayout) findViewById(R.id.englishtranslate);
		RelativeLayout nearReverseWordLayout = (RelativeLayout) findViewById(R.id.nearReverseWord);
		RelativeLayout phraseWordLayout = (RelativeLayout) findViewById(R.id.phraseWord);
		RelativeLayout elseWordLayout = (RelativeLayout) findViewById(R.id.elseWord);
		RelativeLayout yufaLineLayout = (RelativeLayout) findViewById(R.id.yufaLineLayout);
		RelativeLayout wiLineLayout = (RelativeLayout) findViewById(R.id.WILayout);
		RelativeLayout wordEditerLayout = (RelativeLayout) findViewById(R.id.WordEditer);
		// The chain starts below the meaning text; each shown section moves m_ViewID to its own
		// text view.
		m_ViewID = R.id.MeanText;

		try {
			ProjectCommon pCommon = ProjectCommon.shared(this);
			if(pCommon.m_DBHelper==null)
				pCommon.Init();
			
			final String show_mnemonic = pCommon.m_DBHelper.getPersonalValue("show_mnemonic");
			final String show_yufa = pCommon.m_DBHelper.getPersonalValue("show_yufa");
			String show_eg = pCommon.m_DBHelper.getPersonalValue("show_eg");
			String show_wi = pCommon.m_DBHelper.getPersonalValue("show_wi");
			String show_EnMean = pCommon.m_DBHelper.getPersonalValue("show_EnMean");
			String show_nearRv = pCommon.m_DBHelper.getPersonalValue("show_nearRv");
			String show_phrase = pCommon.m_DBHelper.getPersonalValue("show_phrase");
			String show_else = pCommon.m_DBHelper.getPersonalValue("show_else");
			String show_editer = pCommon.m_DBHelper.getPersonalValue("show_editer");
			String username = pCommon.m_DBHelper.getPersonalValue("account");
	
			String PrivilegeLevel = pCommon.m_DBHelper.getPersonalValue("nLevel");
			if (PrivilegeLevel.equals(""))
				PrivilegeLevel = "0";
			// The word-info section is forced closed without an account or below privilege level
			// 4, matching wordInfoBtnListener.
			if (username.equals("") || 4 > Integer.valueOf(PrivilegeLevel)) {
				show_wi = "0";
			}

			String review_list_sort = pCommon.m_DBHelper
					.getPersonalValue("review_list_sort");
			// The default order shows example, note, English meaning, near/reverse words, phrases,
			// other, grammar, word info and editor.
			if (review_list_sort.equals(""))
				review_list_sort = "13:11:16:17:18:19:12:14:15";
			// For example "13:11" puts the example section under the meaning and the note section
			// under the example text. Unknown codes fall to default and are ignored.
			String[] StateArr = review_list_sort.split(":");
			for (int i = 0; i < StateArr.length; i++) {
				int state = Integer.parseInt(StateArr[i]);
				switch (state) {
				// Hide codes remove both the section header and its text.
				case 1:
					helpLineLayout.setVisibility(View.GONE);
					m_NoteText.setVisibility(View.GONE);
					break;
				case 2:
					yufaLineLayout.setVisibility(View.GONE);
					m_YuFaText.setVisibility(View.GONE);
					break;
				case 3:
					exampleLayout.setVisibility(View.GONE);
					m_ExampleText.setVisibility(View.GONE);
					break;
				case 4:
					wiLineLayout.setVisibility(View.GONE);
					m_wordInfoText.setVisibility(View.GONE);
					break;
				case 5:
					wordEditerLayout.setVisibility(View.GONE);
					m_editerText.setVisibility(View.GONE);
					m_editerText2.setVisibility(View.GONE);
					break;
				case 6:
					englishTransrateLayout.setVisibility(View.GONE);
					m_EnMeaningText.setVisibility(View.GONE);
					break;
				case 7:
					nearReverseWordLayout.setVisibility(View.GONE);
					m_nearRvBtnText.setVisibility(View.GONE);
					break;
				case 8:
					phraseWordLayout.setVisibility(View.GONE);
					m_phraseText.setVisibility(View.GONE);
					break;
				case 9:
					elseWordLayout.setVisibility(View.GONE);
					m_elseText.setVisibility(View.GONE);
					break;
				// The note and grammar sections use the overload that also toggles the search
				// button and its background.
				case 11:
					helpLineLayout.setVisibility(View.VISIBLE);  
					resetViewVisibleState(helpLineLayout, m_NoteBtn, m_ShearchNoteBtn,m_ShearchNoteBtn_bg, m_NoteText,show_mnemonic);
					break;
				case 12:
					yufaLineLayout.setVisibility(View.VISIBLE);
					Button yufaBtn = (Button) findViewById(R.id.YuFaBtn);
					resetViewVisibleState(yufaLineLayout, yufaBtn,m_ShearchYuFaBtn, m_ShearchYuFaBtn_bg, m_YuFaText,show_yufa);
					break;
				case 13:
					exampleLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(exampleLayout, m_ExampleBtn,m_ExampleText, null, show_eg);
					break;
				case 14:
					Button wordInfoBtn = (Button) findViewById(R.id.WIBtn);
					wiLineLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(wiLineLayout, wordInfoBtn,m_wordInfoText, null,show_wi);
					break;
				case 15:
					wordEditerLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(wordEditerLayout, m_editerBtn,m_editerText, m_editerText2,show_editer);
					break;
				case 16:
					englishTransrateLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(englishTransrateLayout, m_EnMeaningBtn,m_EnMeaningText, null, show_EnMean);
					break;
				case 17:
					nearReverseWordLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(nearReverseWordLayout, m_nearRvBtn,m_nearRvBtnText, null, show_nearRv);
					break;
				case 18:
					phraseWordLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(phraseWordLayout, m_phraseBtn,
							m_phraseText, null,
							show_phrase);
					break;
				case 19:
					elseWordLayout.setVisibility(View.VISIBLE);
					resetViewVisibleState(elseWordLayout, m_elsebtn,
							m_elseText, null, show_else);
					break;
				default:
					break;
				}
			}
		} catch (MyDBException e) {
			MyLog.ExceptionLog(e);
		}	
	}

	/**
	 * Applies the stored open state ("1" means open; anything else, empty included, means closed)
	 * to the text views and the arrow icon. It then adds a BELOW rule pointing at m_ViewID and
	 * advances m_ViewID to the last text view, tv2 when given.
	 */
	private void resetViewVisibleState(RelativeLayout currentLayout, Button bt,
			TextView tv, TextView tv2, String open) {
		if (!open.equals("1")) {
			tv.setVisibility(View.GONE);
			if(tv2!=null){
				tv2.setVisibility(View.GONE);
			}
			Drawable drawable = getResources().getDrawable(R.drawable.common_right);
			drawable.setBounds(0, 0,drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bt.setCompoundDrawables(drawable, null, null, null);
		} else {
			tv.setVisibility(View.VISIBLE);
			if(tv2!=null){
				tv2.setVisibility(View.VISIBLE);
			}
			Drawable drawable = getResources().getDrawable(R.drawable.common_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bt.setCompoundDrawables(drawable, null, null, null);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLayout
				.getLayoutParams();
		// addRule adds to the existing layout params, so calling this again in the same order sets
		// the same anchor again.
		layoutParams.addRule(RelativeLayout.BELOW, m_ViewID);
		if(tv2!=null){
			m_ViewID = tv2.getId();
		}else{
			m_ViewID = tv.getId();
		}		
	}

	/**
	 * Variant for sections with a search button: that button and its background follow the text's
	 * visibility, and the chain continues below the text view.
	 */
	private void resetViewVisibleState(RelativeLayout currentLayout, Button bt,
			Button noteBtn, ImageView noteBtnBg, TextView tv, String open) {
		if (!open.equals("1")) {
			noteBtn.setVisibility(View.GONE);
			noteBtnBg.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			Drawable drawable = getResources()
					.getDrawable(R.drawable.common_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bt.setCompoundDrawables(drawable, null, null, null);
		} else {
			noteBtn.setVisibility(View.VISIBLE);
			noteBtnBg.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			Drawable drawable = getResources()
					.getDrawable(R.drawable.common_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bt.setCompoundDrawables(drawable, null, null, null);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLayout
				.getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, m_ViewID);
		m_ViewID = tv.getId();
	}

}

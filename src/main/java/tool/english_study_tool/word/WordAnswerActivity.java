/*
 * Shows every section of one word's answer and steps through an id array with the last and next
 * buttons. Each step goes through ShowWord, which resolves the id, fills all the texts and moves
 * m_CurrPos. The current word id and the note view are static, so SaveGoodNoteInfo can refresh the
 * note of the word on screen from outside the activity. The other handlers read m_CurrentWordID
 * when clicked, so they always act on the word now shown. Note and grammar edits go through
 * NoteActivity and YuFaActivity, and onActivityResult reloads the matching text by result code.
 */
package tool.english_study_tool.word;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import tool.com.MyException.MyDBException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.com.ShareClass;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.note.NoteActivity;
import tool.english_study_tool.note.YuFaActivity;

/**
 * Shows the answer of a word, as the answer view of ReviewActivity does, and pages through the
 * word list it was opened from (WordsID, at currPos). A -1 in WordsID is a WordLibrary word the
 * list has not loaded yet; it is loaded here in the same blocks of 40 the list uses.
 */
public class WordAnswerActivity extends BaseActivity {

	/**
	 * Static and shared by every instance; ShowWord sets it, and the pronounce button, the note
	 * screens and SaveGoodNoteInfo read it.
	 */
	private static int m_CurrentWordID;
	/**
	 * Static so that SaveGoodNoteInfo can update the note of the open screen; nothing ever clears
	 * it after the activity finishes.
	 */
	private static TextView m_NoteText;

	/**
	 * Word ids in list order, where -1 marks one not yet loaded; GetWordIDByPos fills these in
	 * place.
	 */
	private int[] m_WordsID;
	private int m_CurrPos;
	/**
	 * The type of list the screen came from; it chooses which query loads the missing ids.
	 */
	private int m_CurrTbl;
	/**
	 * When true, ShowWord looks up the shared mnemonic and its sharer for each word.
	 */
	private boolean m_showGoodView;

	private TextView m_TitleText;
	private Button m_LastWordBtn, m_NextWordBtn;
	private ScrollView m_AnswerScrollView;
	private Button m_WordNameText, m_PronounceText;
	private TextView m_ChMeaningText, m_EnMeaningText, m_ExampleText, m_nearRvBtnText,
			m_phraseText, m_elseText, m_editerText, m_wordInfoText, m_YuFaText;
	private Button m_ShearchNoteBtn, m_ShearchYuFaBtn;
	private View m_GoodNoteView;
	private TextView m_GoodNoteText, m_GoodNoteSharerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_answer);

		//非平板设备固定为竖屏
		if (!ProjectCommon.shared(this).m_IsTabletPC)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		int WordID = intent.getIntExtra("WordID", 0);
		m_WordsID = intent.getIntArrayExtra("WordsID");
		m_CurrPos = intent.getIntExtra("currPos", 0);
		m_CurrTbl = intent.getIntExtra("currTbl", 0);
		m_showGoodView = intent.getBooleanExtra("showGoodView", false);
		// Without a usable list or position the screen falls back to a one-word list, so both
		// paging buttons stay hidden.
		if (m_WordsID == null || m_CurrPos < 0 || m_CurrPos >= m_WordsID.length) {
			m_WordsID = new int[] { WordID };
			m_CurrPos = 0;
		}
		// The opened word is written into its slot, so the first ShowWord never has to load it
		// even when the list held -1 there.
		m_WordsID[m_CurrPos] = WordID;

		Button ExitBtn = (Button) findViewById(R.id.ExitBtn);
		ExitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		m_TitleText = (TextView) findViewById(R.id.TitleText);
		m_LastWordBtn = (Button) findViewById(R.id.LastWordBtn);
		m_LastWordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ShowWord ignores positions outside the list, so the first and last word need no
				// check here.
				ShowWord(m_CurrPos - 1);
			}
		});
		m_NextWordBtn = (Button) findViewById(R.id.NextWordBtn);
		m_NextWordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowWord(m_CurrPos + 1);
			}
		});

		m_AnswerScrollView = (ScrollView) findViewById(R.id.AnswerScrollView);
		// The phonetic font is loaded from the assets and used only on the pronunciation button.
		Typeface mFace = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		m_WordNameText = (Button) findViewById(R.id.WordNameText);
		m_WordNameText.setOnClickListener(m_PronounceBtnListener);
		m_PronounceText = (Button) findViewById(R.id.PronounceText);
		m_PronounceText.setTypeface(mFace);
		m_PronounceText.setOnClickListener(m_PronounceBtnListener);

		m_ChMeaningText = (TextView) findViewById(R.id.MeanText);
		m_EnMeaningText = (TextView) findViewById(R.id.englishtltext);
		m_ExampleText = (TextView) findViewById(R.id.WordExampleText);
		m_nearRvBtnText = (TextView) findViewById(R.id.nearAndReverseText);
		m_phraseText = (TextView) findViewById(R.id.phraseText);
		m_elseText = (TextView) findViewById(R.id.elseText);
		m_editerText = (TextView) findViewById(R.id.editerInfoText);
		m_wordInfoText = (TextView) findViewById(R.id.WordInfoText);
		m_NoteText = (TextView) findViewById(R.id.WordNoteText);
		m_YuFaText = (TextView) findViewById(R.id.WordYuFaText);
		m_ShearchNoteBtn = (Button) findViewById(R.id.ShearchNoteBtn);
		m_ShearchYuFaBtn = (Button) findViewById(R.id.ShearchYuFaBtn);

		// Each section title opens and closes the text below it, as in ReviewActivity; the
		// choice is not saved.
		findViewById(R.id.transbtn).setOnClickListener(new SectionBtnListener(m_EnMeaningText, null));
		findViewById(R.id.ExampleBtn).setOnClickListener(new SectionBtnListener(m_ExampleText, null));
		findViewById(R.id.nearRvBtn).setOnClickListener(new SectionBtnListener(m_nearRvBtnText, null));
		findViewById(R.id.phraseBtn).setOnClickListener(new SectionBtnListener(m_phraseText, null));
		findViewById(R.id.elsebtn).setOnClickListener(new SectionBtnListener(m_elseText, null));
		findViewById(R.id.editerBtn).setOnClickListener(new SectionBtnListener(m_editerText, null));
		findViewById(R.id.WIBtn).setOnClickListener(new SectionBtnListener(m_wordInfoText, null));
		// The note and grammar sections also show or hide their search button together with the
		// text.
		findViewById(R.id.NoteBtn).setOnClickListener(new SectionBtnListener(m_NoteText, m_ShearchNoteBtn));
		findViewById(R.id.YuFaBtn).setOnClickListener(new SectionBtnListener(m_YuFaText, m_ShearchYuFaBtn));

		m_ShearchNoteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request codes 2 and 1 are passed on, but onActivityResult chooses only by result
				// code.
				StartNoteActivity(NoteActivity.class, 2);
			}
		});
		m_ShearchYuFaBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartNoteActivity(YuFaActivity.class, 1);
			}
		});

		m_GoodNoteView = findViewById(R.id.yx_noteView);
		m_GoodNoteText = (TextView) findViewById(R.id.yxnote);
		m_GoodNoteSharerText = (TextView) findViewById(R.id.shareName);

		ShowWord(m_CurrPos);
	}

	private View.OnClickListener m_PronounceBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A new WordsMgr is built on each click from m_CurrentWordID, so after paging the word
			// now shown is the one spoken.
			WordsMgr pWord = new WordsMgr(m_CurrentWordID, WordAnswerActivity.this);
			ProjectCommon.shared(WordAnswerActivity.this).m_PronunciationMgr
					.PlayPronunciation(pWord.GetWordName(), false, WordAnswerActivity.this);
		}
	};

	class SectionBtnListener implements View.OnClickListener {
		private TextView m_Text;
		private View m_Btn;

		public SectionBtnListener(TextView text, View btn) {
			m_Text = text;
			m_Btn = btn;
		}

		public void onClick(View v) {
			// As in ReviewActivity, word info opens only at privilege level 4.
			if (v.getId() == R.id.WIBtn && m_Text.getVisibility() != View.VISIBLE
					&& !IsWordInfoOpen()) {
				EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 4 级时，才可以打开此功能", WordAnswerActivity.this);
				return;
			}
			// Toggles the section: an open one closes and a closed one opens.
			int visibility = (m_Text.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
			m_Text.setVisibility(visibility);
			if (m_Btn != null)
				m_Btn.setVisibility(visibility);
			Drawable drawable = getResources().getDrawable(
					visibility == View.VISIBLE ? R.drawable.common_down : R.drawable.common_right);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the drawable's
			// own minimum size is set first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			((Button) v).setCompoundDrawables(drawable, null, null, null);
		}
	}

	private boolean IsWordInfoOpen() {
		try {
			ProjectCommon pCommon = ProjectCommon.shared(this);
			String username = pCommon.m_DBHelper.getPersonalValue("account");
			String PrivilegeLevel = pCommon.m_DBHelper.getPersonalValue("nLevel");
			// An unset level counts as 0, so an account with no stored level cannot open word
			// info.
			if (PrivilegeLevel.equals(""))
				PrivilegeLevel = "0";
			// Both an account and a level of at least 4 are needed; level "3", or no account at
			// all, gives false.
			return !username.equals("") && 4 <= Integer.valueOf(PrivilegeLevel);
		} catch (MyDBException e) {
			MyLog.ExceptionLog(e);
		}
		// Reached only after a logged database error, which keeps the section closed.
		return false;
	}

	private void StartNoteActivity(Class<?> cls, int requestCode) {
		WordsMgr pWord = new WordsMgr(m_CurrentWordID, this);
		// The note screens get the word id, the shown name and the ViewType "WordAnswer".
		Intent intent = new Intent();
		intent.putExtra("WordID", m_CurrentWordID);
		intent.putExtra("WordName", pWord.GetShowName());
		intent.putExtra("ViewType", "WordAnswer");
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
	}

	// WordsListActivity passes ListViewType as currTbl: 0 All, 1 New, 2 Selected, 3 Studied.
	private int GetWordIDByPos(int pos) {
		// Loads the block of 40 that holds pos, the same blocks the list uses: pos 85 gives
		// startpos 80, and 40 rows are loaded from there.
		if (m_WordsID[pos] == -1) {
			ProjectCommon.WordDataStruct[] tempArray = new ProjectCommon.WordDataStruct[m_WordsID.length];
			int startpos = (pos / 40) * 40;
			if (m_CurrTbl == 3)
				ProjectCommon.shared(this).m_DBHelper.GetStudiedWordDataByCount(tempArray, startpos, 40);
			else if (m_CurrTbl == 1)
				ProjectCommon.shared(this).m_DBHelper.GetNewWordDataByCount(tempArray, startpos, 40);
			else
				ProjectCommon.shared(this).m_DBHelper.GetWordDataByCount(tempArray, startpos, 40);
			// Copies the ids for positions startpos to startpos+39, capped at the array length,
			// and only into slots still at -1, so ids already known are kept.
			for (int i = startpos; i < tempArray.length && i < startpos + 40; i++) {
				if (tempArray[i] != null && m_WordsID[i] == -1)
					m_WordsID[i] = tempArray[i].m_nWordID;
			}
		}
		return m_WordsID[pos];
	}

	private void ShowWord(int pos) {
		// An out-of-range step is ignored and the current word stays on screen.
		if (pos < 0 || pos >= m_WordsID.length)
			return;
		m_CurrPos = pos;
		m_CurrentWordID = GetWordIDByPos(pos);
		// The title is the 1-based place in the list, e.g. "41/120" at pos 40.
		m_TitleText.setText((pos + 1) + "/" + m_WordsID.length);
		// INVISIBLE, unlike GONE, keeps the hidden button's space in the layout.
		m_LastWordBtn.setVisibility(pos > 0 ? View.VISIBLE : View.INVISIBLE);
		m_NextWordBtn.setVisibility(pos < m_WordsID.length - 1 ? View.VISIBLE : View.INVISIBLE);

		WordsMgr pWord = new WordsMgr(m_CurrentWordID, this);
		m_WordNameText.setText(pWord.GetShowName());
		// Speaks each word as it is shown, but only when auto pronunciation is set to 1.
		if (ProjectCommon.shared(this).m_DBHelper.GetIsAutoPronunce() == 1)
			ProjectCommon.shared(this).AutoPronunce(pWord.GetWordName());
		String phonetics = pWord.GetPhonetics();
		if (phonetics.equals("")) {
			m_PronounceText.setVisibility(View.INVISIBLE);
		} else {
			m_PronounceText.setText(phonetics);
			m_PronounceText.setVisibility(View.VISIBLE);
		}

		// Same filling as ReviewActivity.ShowReviewAnswer.
		String chMeanString = pWord.GetChMeaningAndWordTranform();
		String[] tranWord = null;
		// The inflected forms follow "［" in the meaning; index > 0 means the bracket is not the
		// first character.
		int index = chMeanString.indexOf("［");
		if (index > 0) {
			String tranStr = chMeanString.substring(index + 1,
					chMeanString.lastIndexOf('］'));
			tranWord = tranStr.split(",");
			// Each comma-separated piece loses its first character, or its first two when it
			// starts with a space. The resulting array goes to reBuildExampleString along with the
			// word name.
			for (int i = tranWord.length - 1; i >= 0; --i) {
				if (tranWord[i].charAt(0) == ' ') {
					tranWord[i] = tranWord[i].substring(2);
				} else {
					tranWord[i] = tranWord[i].substring(1);
				}
			}
		}
		// The scroll is reset so each word starts at the top of its answer.
		m_AnswerScrollView.scrollTo(0, 0);
		m_ChMeaningText.setText(WordsMgr.GetMeanSpannableStr(chMeanString));
		m_EnMeaningText.setText(pWord.GetEnMeaning());
		m_NoteText.setText(pWord.GetStudyNoteAndMnemonic());
		m_YuFaText.setText(pWord.GetStudyYuFa());
		m_ExampleText.setText(pWord.reBuildExampleString(
				pWord.GetExample(), pWord.GetWordName(), tranWord));
		m_nearRvBtnText.setText(pWord.reBuildNearRvSring(pWord.getNearRvString(), this));
		m_phraseText.setText(pWord.getPhrase());
		m_elseText.setText(pWord.reBuildElseSring(pWord.getElse(), this));
		m_editerText.setText(pWord.reBuildEditerSring(pWord.getEditer(), this));
		m_wordInfoText.setText(pWord.getWordInfo());

		if (m_showGoodView) {
			// Index 0 is the sharer's name and index 1 the mnemonic text; the block is hidden when
			// the text is empty.
			String[] goodNote = ProjectCommon.shared(this).m_DBHelper.getSpecialMnemonicInfo(m_CurrentWordID);
			m_GoodNoteSharerText.setText(goodNote[0]);
			m_GoodNoteText.setText(goodNote[1]);
			m_GoodNoteView.setVisibility(goodNote[1].equals("") ? View.GONE : View.VISIBLE);
		} else {
			m_GoodNoteView.setVisibility(View.GONE);
		}
	}

	// NoteActivity answers 10 (note saved or back) and 110 (a mnemonic adopted); YuFaActivity 11.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result reloads only the changed section, reading the current word from the
		// database.
		if (resultCode == ActivityResultID.WordAnswer_NoteList) {
			m_NoteText.setText((new WordsMgr(m_CurrentWordID, this)).GetStudyNoteAndMnemonic());
		} else if (resultCode == ActivityResultID.WordAnswer_YuFaList) {
			m_YuFaText.setText((new WordsMgr(m_CurrentWordID, this)).GetStudyYuFa());
		} else if (resultCode == 110) {
			final WordsMgr pWord = new WordsMgr(m_CurrentWordID, this);
			m_NoteText.setText(pWord.GetStudyNoteAndMnemonic());
			// An adoption also offers to share the word's mnemonic. The message is built only when
			// the share button is pressed, from the mnemonic then stored in the database.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage("采纳成功，快来将这条助记分享给你的朋友们吧！").setPositiveButton("分享", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String msg = "来看看 " + pWord.GetShowName() + " 这个单词怎么记吧！！ "
							+ ProjectCommon.shared(WordAnswerActivity.this).m_DBHelper.GetStudyMnemonic(pWord.GetWordID());
					ShareClass.shared(WordAnswerActivity.this).shareText(WordAnswerActivity.this, msg);
				}
			}).setNegativeButton("确定", null).create().show();
		}
	}

	public static void SaveGoodNoteInfo(int wordId, String note, Context context) {
		// Does nothing unless a screen has been opened and is showing this word; in that case the
		// mnemonic is not written either.
		if ((m_NoteText != null) && (m_CurrentWordID == wordId)) {
			try {
				// The mnemonic is written first and the note is then reloaded from the database,
				// so a failed write leaves the text as it was.
				ProjectCommon.shared(context).m_DBHelper.UpdateStudyMnemonic(note, wordId);
				WordsMgr wordMgr = new WordsMgr(wordId, context);
				m_NoteText.setText(wordMgr.GetStudyNoteAndMnemonic());
			} catch (MyDBException e) {
				MyLog.ExceptionLog(e);
			}
		}
	}
}

/*
 * Shows one word collection in four swipeable tabs (all, not yet studied, picked for the plan,
 * studied), and lets the user pick new words by hand, in order or at random, then save them into
 * the study plan through the shared database helper. The "StudyType" intent extra picks the data
 * source. "WordBook" fills presized arrays on a Timer thread that posts progress messages to
 * m_MainThreadHandler. The two text-extraction types build their arrays from the words held by
 * StudyActivity or ReviewActivity. "WordLibrary" loads 40-word blocks on demand as rows are drawn.
 * The three arrays and the selection list are shared state read by the adapters, search watchers,
 * selection and save methods, and a null array slot always means "not loaded yet". onCreate must
 * create the pages, buttons and handler before InitWordsList runs, because that method creates the
 * adapters and may start the background load.
 */
package tool.english_study_tool.word;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.com.ProjectCommon.WordState;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.login.UserLogin;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.study.StudyActivity;

public class WordsListActivity extends BaseActivity {

	/**
	 * The four pages are inflated from the same layout, so each has its own search box and list
	 * view, found later through the page view.
	 */
	private View	m_AllWordsView;
	private View	m_NewWordsView;
	private View	m_SelectedWordsView;
	private View	m_StudiedWordsView;
	
	private ViewPager m_ViewPager; //页卡内容
	private MyWordListViewAdapter   m_AllWordAdapter;	//全部单词数据
	private MyWordListViewAdapter	m_NewWordAdapter;	//未学习的单词数据
	private MyWordListViewAdapter   m_SelectedWordAdapter;//准备加入学习规划单词数据
	private MyWordListViewAdapter   m_StudiedWordAdapter;	//已学习的单词数据
	/**
	 * Serves the views in m_ViewList to the pager; the page count is fixed at four.
	 */
	private MyPagerAdapter m_MyPagerAdapter; 
	
	/**
	 * Order is All, New, Selected, Studied, matching the ListViewType values 0 to 3, so a pager
	 * position, a tab id and a list type are always the same number.
	 */
	private ArrayList<View> m_ViewList;
	private ListView m_AllWordsListView;
	private ListView m_NewWordsListView;			//未学习的单词列表
	private ListView m_SelectedWordsListView;		//准备加入学习规划的单词列表
	private ListView m_StudiedWordListView;		//已学习的单词列表

	private Button m_ExitBtn;				//退出
	private RelativeLayout m_ChangeOrderTypeLayout;
	private ImageView m_AzBtn;				//按照字母排序
	private ImageView m_BkBtn;				//按照字库排序
	private Button m_OrderBtn;				//排序切换
	private EditText m_SearchAllWordEdit;	//搜索单元的Edit
	private EditText m_SearchNewWordEdit;	//搜索单元的Edit
	private EditText m_SearchSelectedWordEdit; //搜索单元的Edit
	private EditText m_SearchStudiedWordEdit; //搜索单元的Edit
	private Button m_refreshGoodNoteBtn;			//优秀助记词汇，手动更新 按钮
	private Button m_OrderSelectWordBtn;	//顺序选词
	private Button m_RandomSelectWordBtn;	//随机选词
	private Button m_SaveSelectWordBtn;	//保存已选词汇
	
	private Button m_TabBtn1;
	private Button m_TabBtn2;
	private Button m_TabBtn3;
	private Button m_TabBtn4;
	/**
	 * Also read on the timer thread to pick which list loads first, and by getWordsId to pick the
	 * ID array sent to the detail page.
	 */
	private int		m_currTabID;	//当前显示的页卡id

	private TextView m_BookNameText; //标题

	/**
	 * Words chosen but not yet saved; membership is tested by word ID, not by object, so a row
	 * rebuilt from the database still shows as selected.
	 */
	private ArrayList<ProjectCommon.WordDataStruct> m_SelectedWordsList;//准备加入学习规划的单词列表

	/**
	 * For WordBook and WordLibrary these are sized from counts and filled later, and adapters
	 * report the array length as the row count, so rows exist before their data; null entries
	 * render as blank rows.
	 */
	private ProjectCommon.WordDataStruct[] m_AllWordsArray; //全部单词数据
	private ProjectCommon.WordDataStruct[] m_StudiedWordsArray; //已学习的单词数据
	private ProjectCommon.WordDataStruct[] m_NewWordsArray; //未学习的单词数据
	/**
	 * Compared against "WordBook", "StudyTextExtra", "ReviewTextExtra" and "WordLibrary"; equals
	 * is called on it directly, so the intent must carry this extra.
	 */
	private String m_StudyType;//学习类型
	/**
	 * Non-null exactly while a WordBook load runs, so it doubles as the busy flag checked by the
	 * order switch and deleteSelected.
	 */
	private Timer m_MyGetWordListTimer;//获取单词列表的定时器
	/**
	 * Created on the UI thread; each message carries a ListViewType in what and a boxed 0/1 stop
	 * flag in obj.
	 */
	private Handler 	m_MainThreadHandler;	//主线程Handler
	/**
	 * Passed to the helper's new and studied load calls; each reload trigger appends one digit to
	 * it (1 order switch, 2 refresh, 3 save, 4 delete).
	 */
	private String	m_testMsg;

	/**
	 * Starts true, but the text-extraction types switch it to false in InitWordsList; the A-Z and
	 * library icons always mirror it.
	 */
	private boolean m_IsCharOrder = true; //当前的排列顺序标识，按字母排序还是按字库排序
	/**
	 * Gates both the detail page on row click and the arrow on each row; recomputed by
	 * ShowWordsInfo after every save or delete.
	 */
	private boolean m_isShowWordsInfo = false;


	/**
	 * Only set for WordBook; it is the book key for every background load and search.
	 */
	private int m_BookID;	//书本id
	private String			m_BookName;	//书本名称
	/**
	 * When true, the refresh button replaces the order-switch layout on every tab.
	 */
	private boolean 		m_showGoodView = false;

	private LayoutInflater m_Inflater;
	private UserLogin	m_LoginMgr;
	
	/**
	 * Order matters here: pages, buttons, pager and handler are all created before
	 * InitSearchWordEdit and InitWordsList, since the latter reads the intent, creates the
	 * adapters and may start the background load that posts to the handler.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.word_list_pager);	
		m_LoginMgr = new UserLogin(this);
		m_Inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//初始化变量
		m_ViewList = new ArrayList<View>();// 将要分页显示的View装入数组中   
		m_AllWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);
		m_NewWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);
		m_SelectedWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);  
		m_StudiedWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);  

		m_ViewList.add(m_AllWordsView);
		m_ViewList.add(m_NewWordsView);
		m_ViewList.add(m_SelectedWordsView);
		m_ViewList.add(m_StudiedWordsView);

		m_ExitBtn = (Button) findViewById(R.id.ExitBtn);
		// Returns to the screen that opened this one: ReviewActivity for ReviewTextExtra,
		// StudyActivity for every other type, each with its own result code.
		m_ExitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(!m_StudyType.equals("ReviewTextExtra")){
					intent.setClass(WordsListActivity.this, StudyActivity.class);
					setResult(ActivityResultID.Learn_WordList, intent);
				}
				else{
					intent.setClass(WordsListActivity.this, ReviewActivity.class);
					setResult(ActivityResultID.Review_WordList, intent);
				}
				finish();
			}
		});
		
		m_ChangeOrderTypeLayout = (RelativeLayout) findViewById(R.id.ChangeArrayLayout);
		m_AzBtn = (ImageView) findViewById(R.id.AzBtn);
		m_BkBtn = (ImageView) findViewById(R.id.BkBtn);

		m_OrderBtn = (Button) findViewById(R.id.OrderBtn);
		m_OrderBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching order reloads every list in the new order. The icons show which order
				// is active. It is refused while a load runs, as the arrays are being filled.
				if(m_MyGetWordListTimer != null)
					return;
				// Flips the order and swaps the two icons so the highlighted one names the order
				// now in effect.
				if(m_IsCharOrder == true)
				{
					m_IsCharOrder = false;
					m_AzBtn.setBackgroundResource(R.drawable.az_2);
					m_BkBtn.setBackgroundResource(R.drawable.bk_1);
				}
				else
				{
					m_IsCharOrder = true;
					m_AzBtn.setBackgroundResource(R.drawable.az_1);
					m_BkBtn.setBackgroundResource(R.drawable.bk_2);
				}
				m_testMsg = m_testMsg + "1";
				// WordBook re-sizes its arrays and restarts the background load; text types
				// rebuild from the extracted words in the new order; WordLibrary only empties its
				// arrays to be refetched per block.
				InitListData();
			}
		});
		
		m_refreshGoodNoteBtn = (Button) findViewById(R.id.refresh_goodnote);
		m_refreshGoodNoteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshGoodNote();
			}
		});

		m_OrderSelectWordBtn = (Button) findViewById(R.id.OrderSelectWordBtn);
		m_OrderSelectWordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetOrderSelectWords();
			}
		});

		m_RandomSelectWordBtn = (Button) findViewById(R.id.RandomSelectWordBtn);
		m_RandomSelectWordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetRandomStudiedWords();
			}
		});

		m_SaveSelectWordBtn = (Button) findViewById(R.id.SaveSelectWordBtn);
		m_SaveSelectWordBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Size of the selection before any cap; the cap against the total plan limit is
				// applied later inside SaveSelectedWords.
				int selectcount = m_SelectedWordsList.size();
				if(selectcount == 0)
					return;//如果没有需要保存的单词。直接返回

				// Result 0 allows saving behind a confirmation, 2 starts a server login, and any
				// other value silently does nothing.
				int CanStudyState = ProjectCommon.shared(WordsListActivity.this).CheckIsCanStudy(1);
				if(CanStudyState == 0)
				{
					String msg = "是否要将所选单词加入学习规划?";
					int CanStudyNum = EnglishStudyTool.GetTodayCanStudyNum(WordsListActivity.this);
					// Exceeding today's allowance only changes the wording; the user can still
					// confirm and save more than the allowance.
					if(selectcount > CanStudyNum)
					{
						msg = "你选择的单词数超出今天的规划值（" + CanStudyNum + "个），会造成你近几天内的复习压力过高。是否继续将所选的单词加入学习规划？";
					}
					// Saving is bound to the negative button; the positive button has no listener
					// and only closes the dialog.
					new AlertDialog.Builder(WordsListActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
					.setMessage(msg)
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SaveSelectedWords();
						}
					}).create().show();
				}
				else if(CanStudyState == 2)
					m_LoginMgr.LoginServer(2);
				else
					return;
			}
		});
		
		// ChangeTabSel updates the highlight and m_currTabID; moving the pager also fires
		// MyPagerChangedListener, which calls ChangeTabSel again with the same index when the page
		// changes.
		m_TabBtn1 = (Button) findViewById(R.id.btn1);
		m_TabBtn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeTabSel(0);
				m_ViewPager.setCurrentItem(0);
			}
		});
		
		m_TabBtn2 = (Button) findViewById(R.id.btn2);
		m_TabBtn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeTabSel(1);
				m_ViewPager.setCurrentItem(1);
			}
		});
		
		m_TabBtn3 = (Button) findViewById(R.id.btn3);
		m_TabBtn3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeTabSel(2);
				m_ViewPager.setCurrentItem(2);
			}
		});	
		
		m_TabBtn4 = (Button) findViewById(R.id.btn4);
		m_TabBtn4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeTabSel(3);
				m_ViewPager.setCurrentItem(3);
			}
		});			
		m_BookNameText = (TextView) findViewById(R.id.BookNameText);
		
		//初始化ViewPager
		m_ViewPager = (ViewPager) findViewById(R.id.WordListViewPager);
		//适配器   
	    m_MyPagerAdapter = new MyPagerAdapter();  
	    // 设置适配器  
	    m_ViewPager.setAdapter(m_MyPagerAdapter);  
	    //设置监听器
	    m_ViewPager.setOnPageChangeListener(new MyPagerChangedListener()); 
	    
		//初始化Handle
		m_MainThreadHandler = new Handler() {  
		    @Override  
		    public void handleMessage(Message msg) {  
		        super.handleMessage(msg);  
		        // The cast needs obj to be an Integer; every obtainMessage call in this class
		        // passes an int literal, which is autoboxed.
		        HandleGetWordDataRes(msg.what, (Integer)msg.obj);
		    }  
		};
		
		InitSearchWordEdit();
		InitWordsList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_MyGetWordListTimer != null)
			m_MyGetWordListTimer.cancel();
		m_MyGetWordListTimer = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(m_MyGetWordListTimer != null)
			m_MyGetWordListTimer.cancel();
		m_MyGetWordListTimer = null;
	}

	
	/**
	 * For WordBook and WordLibrary the detail view opens only once the whole plan holds at least
	 * 60 words (59 gives false, 60 true); the text-extraction types always allow it.
	 */
	private void ShowWordsInfo()
	{
		if(m_StudyType.equals("WordLibrary") || m_StudyType.equals("WordBook"))
		{
			int allstudycount = ProjectCommon.shared(this).m_DBHelper.GetAllStudyWordsCount();
			if(allstudycount >= 60)
			{
				m_isShowWordsInfo = true;
			}
			else
			{
				m_isShowWordsInfo = false;
			}
		}
		else
		{
			m_isShowWordsInfo = true;
		}
	}

	/**
	 * Any value other than 0, 1 or 2 is treated as tab 3. The order switch shows only on tabs 0
	 * and 1, never for WordLibrary and never in good-view mode; for example WordBook on tab 1
	 * shows it and on tab 2 hides it.
	 */
	protected void ChangeTabSel(int num) {
		if(num == 0){
			m_currTabID = 0;
			m_TabBtn1.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_n);
		}
		else if(num == 1){
			m_currTabID = 1;
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_n);
		}	
		else if(num == 2){
			m_currTabID = 2;
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_n);
		}	
		else{
			m_currTabID = 3;
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_s);
		}	
		
		if(m_showGoodView){
			m_refreshGoodNoteBtn.setVisibility(View.VISIBLE);
			m_ChangeOrderTypeLayout.setVisibility(View.GONE);
		}
		else{
			m_refreshGoodNoteBtn.setVisibility(View.GONE);
			if(num<2 && !m_StudyType.equals("WordLibrary")){
				m_ChangeOrderTypeLayout.setVisibility(View.VISIBLE);
			}
			else{
				m_ChangeOrderTypeLayout.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Results from the word detail page are ignored, so nothing is reloaded when it returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	//初始化搜索的Edit
	private void InitSearchWordEdit()
	{
		m_SearchAllWordEdit = (EditText) m_AllWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchAllWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.All));

		m_SearchNewWordEdit = (EditText) m_NewWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchNewWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.New));

		m_SearchSelectedWordEdit = (EditText) m_SelectedWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchSelectedWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.Selected));

		m_SearchStudiedWordEdit = (EditText) m_StudiedWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchStudiedWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.Studied));
	}

	/**
	 * Rebuilds all four tab labels from the current array lengths and selection size; it needs the
	 * arrays and the selection list to exist.
	 */
	private void ResetTabText()
	{
		int TodayCanStudyNum = EnglishStudyTool.GetTodayCanStudyNum(this);
		m_TabBtn1.setText("全部\n" + m_AllWordsArray.length);
		m_TabBtn2.setText("未学习\n" + m_NewWordsArray.length);
		// For example 25 selected against an allowance of 20 gives "25/20" in red; 15 selected
		// gives plain "15/20".
		if(m_SelectedWordsList.size() > TodayCanStudyNum)
		{
			String str =  m_SelectedWordsList.size() + "/" + TodayCanStudyNum;
			SpannableStringBuilder sp = new SpannableStringBuilder(str);
			sp.setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.insert(0, "已选择\n");
			m_TabBtn3.setText(sp);
		}	
		else
		m_TabBtn3.setText("已选择\n" + m_SelectedWordsList.size() + "/" + TodayCanStudyNum);
		// Equal lengths print 100% directly, which also covers an empty collection, where 0/0 in
		// float would give NaN.
		if(m_AllWordsArray.length==m_StudiedWordsArray.length)
		{
			m_TabBtn4.setText("已学习\n100%");
		}
		else
		{
			// For example 30 studied of 120 words gives 30/120 × 100 = "25.00%".
			m_TabBtn4.setText("已学习\n" + String.format("%.2f", ((float)m_StudiedWordsArray.length / m_AllWordsArray.length) * 100) + "%");
		}
	}


	//初始化列表的数据
	private void InitListData()
	{

		if(m_StudyType.equals("WordBook"))
		{
			// Fresh arrays of the same sizes; the new-word length is derived as all minus studied,
			// e.g. 500 and 120 give 380.
			m_AllWordsArray = new ProjectCommon.WordDataStruct[m_AllWordsArray.length];
			m_StudiedWordsArray = new ProjectCommon.WordDataStruct[m_StudiedWordsArray.length];
			m_NewWordsArray = new ProjectCommon.WordDataStruct[m_AllWordsArray.length - m_StudiedWordsArray.length];
			GetWordDataByThread();  
		}
		else if(m_StudyType.equals("StudyTextExtra"))
		{
			// The map-based array is used for letter order and the list-based one otherwise; both
			// are then split against the database.
			if(m_IsCharOrder)
				m_AllWordsArray = WordsMgr.GetWordsArrayFromMap(StudyActivity.GetExtraWordsMap());
			else
				m_AllWordsArray = WordsMgr.GetWordsArrayFromList(StudyActivity.GetExtraWordsList());
			// The helper returns two arrays: index 0 holds the words already in the plan, index 1
			// the rest.
			ProjectCommon.WordDataStruct[][] res = ProjectCommon.shared(this).m_DBHelper.SplitToStudyListAndNewList(m_AllWordsArray);
			m_StudiedWordsArray = res[0];
			m_NewWordsArray = res[1];
		}
		else if(m_StudyType.equals("ReviewTextExtra"))
		{
			if(m_IsCharOrder)
				m_AllWordsArray = WordsMgr.GetWordsArrayFromMap(ReviewActivity.GetExtraWordsMap());
			else
				m_AllWordsArray = WordsMgr.GetWordsArrayFromList(ReviewActivity.GetExtraWordsList());
			ProjectCommon.WordDataStruct[][] res = ProjectCommon.shared(this).m_DBHelper.SplitToStudyListAndNewList(m_AllWordsArray);
			m_StudiedWordsArray = res[0];
			m_NewWordsArray = res[1];
		}
		else if(m_StudyType.equals("WordLibrary"))
		{
			// WordLibrary only empties its arrays; GetWordDataByPos refetches each 40-word block
			// when its rows are drawn again.
			m_AllWordsArray = new ProjectCommon.WordDataStruct[m_AllWordsArray.length];
			m_StudiedWordsArray = new ProjectCommon.WordDataStruct[m_StudiedWordsArray.length];
			m_NewWordsArray = new ProjectCommon.WordDataStruct[m_AllWordsArray.length - m_StudiedWordsArray.length];

			m_ChangeOrderTypeLayout.setVisibility(View.GONE);
			m_refreshGoodNoteBtn.setVisibility(View.GONE);
		}
		

		// All four adapters are notified because any array may have been replaced; the selection
		// list is kept across the reload.
		m_AllWordAdapter.notifyDataSetChanged();
		m_StudiedWordAdapter.notifyDataSetChanged();
		m_NewWordAdapter.notifyDataSetChanged();
		m_SelectedWordAdapter.notifyDataSetChanged();
		ResetTabText();
	}
	
	private void GetWordDataByThread()
	{
		// Only one load runs at a time: the timer stays non-null until HandleGetWordDataRes
		// receives IsStop == 1. The selection buttons stay disabled and the order switch refuses
		// taps for that whole time, so the arrays are not replaced while the task writes into them.
		if(m_MyGetWordListTimer == null){
			m_MyGetWordListTimer = new Timer();
			// Runs the task once on the timer's own thread after 1 ms; every caller is on the
			// WordBook path.
			m_MyGetWordListTimer.schedule(new MyTimerTask(), 1);
			
			// Only the icons and the three selection buttons are disabled here;
			// HandleGetWordDataRes re-enables the same five when the stop message arrives.
			m_AzBtn.setClickable(false);
			m_BkBtn.setClickable(false);
			m_OrderSelectWordBtn.setClickable(false);
			m_RandomSelectWordBtn.setClickable(false);
			m_SaveSelectWordBtn.setClickable(false);
		}
	}
	
	/**
	 * Fills the shared arrays in place on the timer thread through the helper, loading the list on
	 * the visible tab first. Each Refresh callback and each finished list posts a message so the
	 * UI thread redraws that list. Only the final message of a sequence carries 1, which ends the
	 * load. Tab 0 loads All, New, Studied; tab 3 loads Studied, New, All; any other tab loads New,
	 * All, Studied.
	 */
	class MyTimerTask extends TimerTask {  
		  
	    public void run() {  
	    	MyLog.log("MyTimerTask", MyLog.I);

	    	if(m_StudyType.equals("WordBook")){
	    		ProjectCommon pCommon = ProjectCommon.shared(WordsListActivity.this);

	    		if(m_currTabID == 0){
		    		pCommon.m_DBHelper.GetWordDataByBookID(m_AllWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							// Refresh is called by the helper while it fills the array, so rows
							// appear in batches rather than only at the end.
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.All, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		Message msg = m_MainThreadHandler.obtainMessage(ListViewType.All, 0);
		    		m_MainThreadHandler.sendMessage(msg);
		    		
		    		pCommon.m_DBHelper.GetNewWordDataByBookID(m_testMsg, m_NewWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.New, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		msg = m_MainThreadHandler.obtainMessage(ListViewType.New, 0);
		    		m_MainThreadHandler.sendMessage(msg);
		    		
		    		pCommon.m_DBHelper.GetStudiedWordDataByBookID(m_testMsg, m_StudiedWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.Studied, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		// Stop flag 1: this is the last list of the tab-0 sequence.
		    		msg = m_MainThreadHandler.obtainMessage(ListViewType.Studied, 1);
		    		m_MainThreadHandler.sendMessage(msg);
		    	}
		    	else if(m_currTabID == 3){
		    		pCommon.m_DBHelper.GetStudiedWordDataByBookID(m_testMsg, m_StudiedWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.Studied, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		Message msg = m_MainThreadHandler.obtainMessage(ListViewType.Studied,0 );
		    		m_MainThreadHandler.sendMessage(msg);
		    		
		    		pCommon.m_DBHelper.GetNewWordDataByBookID(m_testMsg, m_NewWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.New, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		msg = m_MainThreadHandler.obtainMessage(ListViewType.New, 0);
		    		m_MainThreadHandler.sendMessage(msg);
		    		
		    		pCommon.m_DBHelper.GetWordDataByBookID(m_AllWordsArray,m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.All, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		msg = m_MainThreadHandler.obtainMessage(ListViewType.All, 1);
		    		m_MainThreadHandler.sendMessage(msg);
		    	}
		    	else{
		    		pCommon.m_DBHelper.GetNewWordDataByBookID(m_testMsg, m_NewWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.New, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		Message msg = m_MainThreadHandler.obtainMessage(ListViewType.New, 0);
		    		m_MainThreadHandler.sendMessage(msg);
		    		
		    		pCommon.m_DBHelper.GetWordDataByBookID(m_AllWordsArray,m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.All, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		msg = m_MainThreadHandler.obtainMessage(ListViewType.All, 0);
		    		m_MainThreadHandler.sendMessage(msg);
		    		
		    		pCommon.m_DBHelper.GetStudiedWordDataByBookID(m_testMsg, m_StudiedWordsArray, m_BookID, m_IsCharOrder, new GetWordDataResListener() {
						
						@Override
						public void Refresh() {
							Message msg = m_MainThreadHandler.obtainMessage(ListViewType.Studied, 0);
				    		m_MainThreadHandler.sendMessage(msg);
						}
					});
		    		msg = m_MainThreadHandler.obtainMessage(ListViewType.Studied, 1);
		    		m_MainThreadHandler.sendMessage(msg);
		    	}
	    	}

	    }  
	  
	};
	
	/**
	 * Runs on the UI thread. Selected is never sent, so only three adapters can be refreshed here;
	 * IsStop 1 releases the busy flag and re-enables the controls disabled in GetWordDataByThread.
	 */
	private void HandleGetWordDataRes(int ListType, int IsStop)
	{
	    	if(ListType == ListViewType.All)
	    		m_AllWordAdapter.notifyDataSetChanged();
	    	else if(ListType == ListViewType.New)
	    		m_NewWordAdapter.notifyDataSetChanged();
	    	else if(ListType == ListViewType.Studied)
	    		m_StudiedWordAdapter.notifyDataSetChanged();
	    	
	    	if(IsStop == 1)
			{
				if(m_MyGetWordListTimer != null)
					m_MyGetWordListTimer.cancel();
				m_MyGetWordListTimer = null;

				m_AzBtn.setClickable(true);
				m_BkBtn.setClickable(true);
				m_OrderSelectWordBtn.setClickable(true);
				m_RandomSelectWordBtn.setClickable(true);
				m_SaveSelectWordBtn.setClickable(true);
			}
	}
	
	/**
	 * Reads the intent, sizes or builds the arrays for the study type, creates the four adapters
	 * and list listeners, chooses the starting tab, and starts the WordBook load last so the
	 * adapters exist before the first message arrives.
	 */
	private void InitWordsList()
	{
		m_testMsg = "step begin:";
		Intent intent = getIntent();
		m_StudyType = intent.getStringExtra("StudyType");
		ShowWordsInfo();
		m_showGoodView = intent.getBooleanExtra("showGoodView", false);
		if(m_StudyType.equals("WordBook"))
		{
			m_BookName = intent.getStringExtra("BookName");
			m_BookID = intent.getIntExtra("BookID", 0);
			// Counts from the intent size the arrays, e.g. 500 words with 120 studied give 380 new
			// slots; a studied count above the word count would make the length negative and
			// throw.
			int AllWordCount = intent.getIntExtra("WordCount", 0);
			int StudiedWordCount = intent.getIntExtra("StudiedCount", 0);

			m_ExitBtn.setText("单词本");
			m_BookNameText.setText(m_BookName);

			m_AllWordsArray = new ProjectCommon.WordDataStruct[AllWordCount];
			m_StudiedWordsArray = new ProjectCommon.WordDataStruct[StudiedWordCount];
			m_NewWordsArray = new ProjectCommon.WordDataStruct[AllWordCount - StudiedWordCount];
		}
		else if(m_StudyType.equals("StudyTextExtra"))
		{
			if(m_showGoodView){
				m_ExitBtn.setText("单词本");
				m_BookNameText.setText("优秀助记词汇");
			}
			else{
				m_ExitBtn.setText("文本");
				m_BookNameText.setText("提取的单词");
			}


			// Text types start in extraction-list order, so the order flag and icons are set to
			// the non-letter order to match.
			m_AllWordsArray = WordsMgr.GetWordsArrayFromList(StudyActivity.GetExtraWordsList());
			ProjectCommon.WordDataStruct[][] res = ProjectCommon.shared(this).m_DBHelper.SplitToStudyListAndNewList(m_AllWordsArray);
			m_StudiedWordsArray = res[0];
			m_NewWordsArray = res[1];
			m_IsCharOrder = false;
			m_AzBtn.setBackgroundResource(R.drawable.az_2);
			m_BkBtn.setBackgroundResource(R.drawable.bk_1);
		}
		else if(m_StudyType.equals("ReviewTextExtra"))
		{
			m_ExitBtn.setText("复习");
			m_BookNameText.setText("提取的单词");

			m_AllWordsArray = WordsMgr.GetWordsArrayFromList(ReviewActivity.GetExtraWordsList());
			ProjectCommon.WordDataStruct[][] res = ProjectCommon.shared(this).m_DBHelper.SplitToStudyListAndNewList(m_AllWordsArray);
			m_StudiedWordsArray = res[0];
			m_NewWordsArray = res[1];
			m_IsCharOrder = false;
			m_AzBtn.setBackgroundResource(R.drawable.az_2);
			m_BkBtn.setBackgroundResource(R.drawable.bk_1);
		}
		else if(m_StudyType.equals("WordLibrary"))
		{
			// Same sizing rule as WordBook, but these slots are filled lazily per 40-word block
			// instead of by a background task.
			int AllWordCount = intent.getIntExtra("WordCount", 0);
			int StudiedWordCount = intent.getIntExtra("StudiedCount", 0);

			m_AllWordsArray = new ProjectCommon.WordDataStruct[AllWordCount];
			m_StudiedWordsArray = new ProjectCommon.WordDataStruct[StudiedWordCount];
			m_NewWordsArray = new ProjectCommon.WordDataStruct[AllWordCount - StudiedWordCount];

			m_ExitBtn.setText("单词本");
			m_BookNameText.setText("总词库");

			// WordLibrary hides both the order switch and the refresh button; ChangeTabSel keeps
			// the order switch hidden for this type afterwards.
			m_ChangeOrderTypeLayout.setVisibility(View.GONE);
			m_refreshGoodNoteBtn.setVisibility(View.GONE);
          
		}

		m_AllWordsListView = (ListView) m_AllWordsView.findViewById(R.id.word_list);
		m_AllWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_AllWordAdapter = new MyWordListViewAdapter(ListViewType.All);
		m_AllWordsListView.setAdapter(m_AllWordAdapter);
		// When scrolling stops, invalidateViews redraws the visible rows, so rows drawn blank
		// before their block or background data arrived get bound again through GetWordDataByPos.
		m_AllWordsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					m_AllWordsListView.invalidateViews();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		m_NewWordsListView = (ListView) m_NewWordsView.findViewById(R.id.word_list);
		m_NewWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_NewWordAdapter = new MyWordListViewAdapter(ListViewType.New);
		m_NewWordsListView.setAdapter(m_NewWordAdapter);
		m_NewWordsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					m_NewWordsListView.invalidateViews();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		


	    // Created before the adapters and ResetTabText, which both read its size.
	    m_SelectedWordsList = new ArrayList<ProjectCommon.WordDataStruct>();
		m_SelectedWordsListView = (ListView) m_SelectedWordsView.findViewById(R.id.word_list);
		m_SelectedWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_SelectedWordAdapter = new MyWordListViewAdapter(ListViewType.Selected);
		m_SelectedWordsListView.setAdapter(m_SelectedWordAdapter);
		m_SelectedWordsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					m_SelectedWordsListView.invalidateViews();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		m_StudiedWordListView = (ListView) m_StudiedWordsView.findViewById(R.id.word_list);
		m_StudiedWordListView.setOnItemClickListener(new MyItemClickListener());
		m_StudiedWordAdapter = new MyWordListViewAdapter(ListViewType.Studied);
		m_StudiedWordListView.setAdapter(m_StudiedWordAdapter);
		m_StudiedWordListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					m_StudiedWordListView.invalidateViews();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});


		// Safe to call now: the arrays and the selection list were both set above.
		ResetTabText();

		// WordLibrary opens on the All tab, scrolled to the position the helper returns for "a";
		// every other type opens on the New tab.
		if(m_StudyType.equals("WordLibrary"))
		{
			ChangeTabSel(0);
			int pos = ProjectCommon.shared(this).m_DBHelper.GetWordPos("a");
			m_AllWordsListView.setSelection(pos);
		}
		else
		{
			ChangeTabSel(1);
			m_ViewPager.setCurrentItem(1);
		}


		// Started after all four adapters exist, because the first handler message notifies them.
		if(m_StudyType.equals("WordBook"))
		{
			GetWordDataByThread();
		}
	}

	//按顺序挑选单词
	private void GetOrderSelectWords()
	{
		//今天可学习的新单词数
		int selectcount = EnglishStudyTool.GetTodayCanStudyNum(this);

		if(selectcount == 0)
		{
			EnglishStudyTool.m_MyMsgDialog.ShowToast("今天学习单词数已经达到上限", this);
			return;
		}

		// Cleared words may still carry Selected in the arrays, but GetWordDataByPos re-derives
		// New or Selected from this list whenever a row is drawn.
		m_SelectedWordsList.clear();
		if(selectcount > m_NewWordsArray.length)
			selectcount = m_NewWordsArray.length;
		if(selectcount > 0)
		{
			for(int i = 0; i < selectcount; i++)
			{
				// Only WordLibrary fetches missing entries here, loading 120 new words starting at
				// index i; for other types the entries must already be loaded.
				if(m_NewWordsArray[i] == null){
					if(m_StudyType.equals("WordLibrary")){
						ProjectCommon.shared(this).m_DBHelper.GetNewWordDataByCount(m_NewWordsArray, i, 120);
					}
				}
			
				m_NewWordsArray[i].m_WordState = WordState.Selected;
				m_SelectedWordsList.add(m_NewWordsArray[i]);
			}

			
			m_AllWordAdapter.notifyDataSetChanged();
			m_NewWordAdapter.notifyDataSetChanged();
			m_SelectedWordAdapter.notifyDataSetChanged();
			ResetTabText();
		}
		else 
			EnglishStudyTool.m_MyMsgDialog.ShowToast("没有新单词可选择", this);
	}
	
	
	//按照随机顺序挑选未学习单词
	private void GetRandomStudiedWords() 
	{
		int selectcount = EnglishStudyTool.GetTodayCanStudyNum(this);
		if(selectcount == 0)
		{
			EnglishStudyTool.m_MyMsgDialog.ShowToast("今天学习单词数已经达到上限", this);
			return;
		}
		m_SelectedWordsList.clear();
		int newwordcout = m_NewWordsArray.length;
		if(selectcount > newwordcout){
			selectcount = newwordcout;
		}
		if(selectcount > 0){
			if(m_StudyType.equals("StudyTextExtra") || m_StudyType.equals("ReviewTextExtra") || m_StudyType.equals("WordBook") ){
				//用数组做部分洗牌，避免随机数重复
				int[] random_pool = new int[newwordcout + 1];
				for (int i = 1; i <= selectcount; i++) {
			         // ran is uniform in [i, n], since Math.random() is below 1. Example with n 5
			         // and N 2: i=1, ran=4 gives pool[1]=4, pool[4]=1; i=2, ran=4 gives pool[2]=1,
			         // pool[4]=2; the picks are indices 3 and 0.
			         int ran =(int)( i+Math.random()*(newwordcout+1-i));// 获取随机数，并随机位置调换
			         if(random_pool[i] == 0){
			        	 random_pool[i] = i;
			         }
			         if(random_pool[ran] == 0){
			        	 random_pool[ran] = ran;
			         }
			         int temp = random_pool[i];
			         random_pool[i] = random_pool[ran];
			         random_pool[ran] = temp;
			      }
				for(int i = 1; i <= selectcount; i++){
					// Converts the 1-based pool value back to an array index; the swaps guarantee
					// the N picks are distinct.
					int wordindex = random_pool[i] - 1;
					m_NewWordsArray[wordindex].m_WordState = WordState.Selected;
					m_SelectedWordsList.add(m_NewWordsArray[wordindex]);
				}
			}
			else if(m_StudyType.equals("WordLibrary"))
			{
				// WordLibrary's array may be mostly unloaded, so the helper fills the selection
				// list directly with random new words.
				ProjectCommon.shared(this).m_DBHelper.GetRandomNewWords(m_SelectedWordsList, selectcount);
			}
			m_AllWordAdapter.notifyDataSetChanged();
			m_NewWordAdapter.notifyDataSetChanged();
			m_SelectedWordAdapter.notifyDataSetChanged();
			ResetTabText();
		}
		else 
			EnglishStudyTool.m_MyMsgDialog.ShowToast("没有新单词可选择", this);
	}
	
	//已选择缓存中是否已有此ID的单词
	private boolean CheckIsSelected(ProjectCommon.WordDataStruct WordData)
	{
		int size = m_SelectedWordsList.size();
		for(int i = 0; i < size; i++)
		{
			if(m_SelectedWordsList.get(i).m_nWordID == WordData.m_nWordID)
				return true;
		}
		
		return false;
	}
	
	//将选中的单词加入学习规划
	private void SaveSelectedWords()
	{
		ProjectCommon pCommon = ProjectCommon.shared(this);
		String account = pCommon.m_DBHelper.GetAccount();
		int TotalLimitCount = 300;
        if(!account.equals(""))
        {
        	TotalLimitCount = pCommon.m_DBHelper.GetTotalStudyLimit(); //总学习量配置
        }
        TotalLimitCount+=pCommon.GetLMScore();
		int SurplusNum = TotalLimitCount - pCommon.m_DBHelper.GetAllStudyWordsCount(); //剩余可添加单词数
		ArrayList<ProjectCommon.WordDataStruct> tempSelectedWordsList=new ArrayList<ProjectCommon.WordDataStruct>();
		for(int i=0;i<SurplusNum;i++){
			if(i < m_SelectedWordsList.size()){
				tempSelectedWordsList.add(m_SelectedWordsList.get(i));
			}else{
				break;
			}
		}
		// Removes each taken word from the selection by object, leaving only the ones over the
		// cap.
		for(int i=0;i<tempSelectedWordsList.size();i++){
			m_SelectedWordsList.remove(tempSelectedWordsList.get(i));
		}
		int selectcount = tempSelectedWordsList.size();
		if(selectcount > 0)
		{
			long lAddTime = pCommon.GetNowTimeSeconds();
			try
			{
				// The inserts and the array update share one transaction; SetTransactionSuccessful
				// is reached only if every add succeeds, and an exception is rethrown to the outer
				// catch after EndTransaction runs.
				pCommon.m_DBHelper.BeginTransaction();
				try
				{
					for(int i = 0; i < selectcount; i++){
						pCommon.m_DBHelper.AddNewStudyWord(tempSelectedWordsList.get(i).m_nWordID, lAddTime);
					}
					if(m_StudyType.equals("WordLibrary") || m_StudyType.equals("WordBook"))
					{
						// Lengths shift by the saved count, e.g. 120 studied and 380 new become
						// 130 and 370 after saving 10; the emptied arrays are refilled by the
						// WordBook load or by block fetches for WordLibrary.
						m_AllWordsArray = new ProjectCommon.WordDataStruct[m_AllWordsArray.length];
						m_StudiedWordsArray = new ProjectCommon.WordDataStruct[m_StudiedWordsArray.length + selectcount];
						m_NewWordsArray = new ProjectCommon.WordDataStruct[m_NewWordsArray.length - selectcount];
					}
					else
					{
						ProjectCommon.WordDataStruct[][] res = pCommon.m_DBHelper.SplitToStudyListAndNewList(m_AllWordsArray);
						m_StudiedWordsArray = res[0];
						m_NewWordsArray = res[1];
					}
				
					pCommon.m_DBHelper.SetTransactionSuccessful();
				}
				catch(Exception e)
				{
					throw e;
				}
				finally{
					pCommon.m_DBHelper.EndTransaction();
				}
				
				// Review registration happens after the transaction, one call per saved word.
				for(int i=0;i<selectcount;i++){
					//计入可复习
					ReviewActivity.AddReviewWord(this, tempSelectedWordsList.get(i).m_nWordID);
				}
				tempSelectedWordsList.clear();
				ShowWordsInfo();
				m_AllWordAdapter.notifyDataSetChanged();
				m_StudiedWordAdapter.notifyDataSetChanged();
				m_NewWordAdapter.notifyDataSetChanged();
				m_SelectedWordAdapter.notifyDataSetChanged();

				EnglishStudyTool.m_MyMsgDialog.ShowToast("一共保存了" + selectcount + "个新单词", this);
				StudyActivity.UpdateBookInfo(selectcount);//记录规划有的单词本总数和当前未学习数
				if(m_StudyType.equals("WordBook"))
				{
					String sLast_bookID = pCommon.m_DBHelper.getPersonalValue("last_look_bookID");
					// An empty stored value means no book was added before, so StudyActivity's
					// default expanded group is changed.
					if(sLast_bookID.equals("")){//第一次加入规划，把默认的单词打开取消
						StudyActivity.changeExpandedGroupPos();
					}
					pCommon.m_DBHelper.UpdatePersonalValue_isNeed("last_look_bookID", m_BookID+"");//记录最近添加规划的
					m_testMsg = m_testMsg + "3";
					GetWordDataByThread();
				}		
				//当前时间戳除以86400（一天的计时数 60*60*24），得到天数
				String review_noLP = pCommon.m_DBHelper.getPersonalValue("review_noLP");
				if(review_noLP.equals(""))
					review_noLP = "0";
				// For example 1,700,000,000 seconds divides to day number 19675; the prompt is
				// skipped while the stored value equals today's number.
				long tempTime = pCommon.GetNowTimeSeconds()/86400;
				if(Long.parseLong(review_noLP) != tempTime){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
					.setMessage("所选单词已成功加入学习规划，是否立刻去进行学习测试？")
					.setPositiveButton("今日不再提醒", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								ProjectCommon.shared(WordsListActivity.this).m_DBHelper.UpdatePersonalValue("review_noLP", tempTime+"");
							} catch (MyException.MyDBException e) {
								MyLog.ExceptionLog(e);
							}
						}
					}).setNegativeButton("去复习", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EnglishStudyTool.changeTab(0);
							Intent intent = new Intent();
							if(!m_StudyType.equals("ReviewTextExtra")){
								intent.setClass(WordsListActivity.this, StudyActivity.class);
								setResult(ActivityResultID.Learn_WordList, intent);
							}
							else{
								intent.setClass(WordsListActivity.this, ReviewActivity.class);
								setResult(ActivityResultID.Review_WordList, intent);
							}
							finish();
						}
					}).create().show();
				}
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
			}
			finally{
				// In finally so the tab counts refresh even when saving threw partway.
				ResetTabText();
			}
		}
	}

	class MyChangedStudyStateListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
		}
		
	}
	
	//根据位置获取对应ListViewType的数据
	private ProjectCommon.WordDataStruct GetWordDataByPos(int ListType, int GroupPos)
	{
		ProjectCommon.WordDataStruct WordData = null;
		int startpos = (GroupPos / 40) * 40;
		if(ListType == ListViewType.All)
		{
			if(null == m_AllWordsArray[GroupPos])
			{
				if(m_StudyType.equals("WordLibrary"))
				{
					ProjectCommon.shared(this).m_DBHelper.GetWordDataByCount(m_AllWordsArray, startpos, 40);
					// Asks the list to redraw so the other rows of the fetched block show their
					// data.
					m_AllWordAdapter.notifyDataSetChanged();
				}
				else if(m_StudyType.equals("WordBook"))
				{
					
				}
			}
			if((m_AllWordsArray[GroupPos] != null) && (m_AllWordsArray[GroupPos].m_WordState != WordState.Studied))
			{
				if(CheckIsSelected(m_AllWordsArray[GroupPos]))
				{
					m_AllWordsArray[GroupPos].m_WordState = WordState.Selected;
				}
				else
					m_AllWordsArray[GroupPos].m_WordState = WordState.New;
			}
			WordData = m_AllWordsArray[GroupPos];
		}
		else if(ListType == ListViewType.Studied)
		{
			if(null == m_StudiedWordsArray[GroupPos])
			{
				if(m_StudyType.equals("WordLibrary"))
				{
					ProjectCommon.shared(this).m_DBHelper.GetStudiedWordDataByCount(m_StudiedWordsArray, startpos, 40);
					m_StudiedWordAdapter.notifyDataSetChanged();
				}
				else if(m_StudyType.equals("WordBook"))
				{
					
				}
			}
			WordData = m_StudiedWordsArray[GroupPos];
		}
		else if(ListType == ListViewType.New)
		{
			if(null == m_NewWordsArray[GroupPos])
			{
				if(m_StudyType.equals("WordLibrary"))
				{
					ProjectCommon.shared(this).m_DBHelper.GetNewWordDataByCount(m_NewWordsArray, startpos, 40);
					m_NewWordAdapter.notifyDataSetChanged();
				}
				else if(m_StudyType.equals("WordBook"))
				{
					
				}
			}
			if((m_NewWordsArray[GroupPos] != null) && (m_NewWordsArray[GroupPos].m_WordState != WordState.Studied))
			{
				if(CheckIsSelected(m_NewWordsArray[GroupPos]))
				{
					m_NewWordsArray[GroupPos].m_WordState = WordState.Selected;
				}
				else
					m_NewWordsArray[GroupPos].m_WordState = WordState.New;
			}
			WordData = m_NewWordsArray[GroupPos];
		}
		else
		{
			// The Selected tab reads the in-memory list directly; nothing there is loaded lazily.
			WordData = m_SelectedWordsList.get(GroupPos);
		}

		return WordData;
	}
	
	/**
	 * Removes only the first entry with this ID; the selection never holds a word twice through
	 * ChangedSelectedState, because a word is added only while it shows as New.
	 */
	private void RemoveFromSelectedList(int WordID)
	{
		for(int i = 0; i < m_SelectedWordsList.size(); i++)
		{
			if(m_SelectedWordsList.get(i).m_nWordID == WordID)
			{
				m_SelectedWordsList.remove(i);
				break;
			}
		}
	}

	//改变当前item的选中状态
	private void ChangedSelectedState(int ListType, int GroupPos)
	{
		ProjectCommon.WordDataStruct WordData = GetWordDataByPos(ListType, GroupPos);
		if(ListType == ListViewType.All)
		{
			if(WordData.m_WordState == WordState.New)
			{
				m_AllWordsArray[GroupPos].m_WordState = WordState.Selected;
				m_SelectedWordsList.add(WordData);
			}
			else if(WordData.m_WordState == WordState.Selected)
			{
				m_AllWordsArray[GroupPos].m_WordState = WordState.New;
				RemoveFromSelectedList(WordData.m_nWordID);
			}
		}
		else if(ListType == ListViewType.New)
		{
			if(WordData.m_WordState == WordState.New)
			{
				m_NewWordsArray[GroupPos].m_WordState = WordState.Selected;
				m_SelectedWordsList.add(WordData);
			}
			else if(WordData.m_WordState == WordState.Selected)
			{
				m_NewWordsArray[GroupPos].m_WordState = WordState.New;
				RemoveFromSelectedList(WordData.m_nWordID);
			}
		}
		else if(ListType == ListViewType.Selected)
		{
				m_SelectedWordsList.remove(GroupPos);
		}

		m_AllWordAdapter.notifyDataSetChanged();
		m_NewWordAdapter.notifyDataSetChanged();
		m_SelectedWordAdapter.notifyDataSetChanged();
		ResetTabText();
	}
	
	//直接删除单词和规划
	private void deleteSelected(int ListType, int GroupPos)
	{
		if(m_MyGetWordListTimer != null)
			return;
		
		ProjectCommon.WordDataStruct WordData = GetWordDataByPos(ListType, GroupPos);
		
		if(ListType == ListViewType.All)
		{
			// From the All tab the row itself is reset; any other list type is looked up in the
			// studied array and its word is found in the All array by name.
			m_AllWordsArray[GroupPos].m_WordState = WordState.New;
		}else{
			String tempWordName = m_StudiedWordsArray[GroupPos].m_sWordName;
			for(int i = 0; i< m_AllWordsArray.length; i++)
			{
				if((m_AllWordsArray[i] != null) && (m_AllWordsArray[i].m_sWordName.equals(tempWordName)))
				{
					m_AllWordsArray[i].m_WordState = WordState.New;
					break;
				}
			}	
		}
		
		// The delete runs in its own transaction and is rethrown to the outer catch after
		// EndTransaction, so the later array and review updates are skipped on failure.
		try
		{
			ProjectCommon pCommon = ProjectCommon.shared(this);
			pCommon.m_DBHelper.BeginTransaction();
			try
			{
				pCommon.m_DBHelper.delete_StudyWord(WordData.m_nWordID);
				pCommon.m_DBHelper.SetTransactionSuccessful();
			}
			catch(Exception e)
			{
				throw e;
			}
			finally{
				pCommon.m_DBHelper.EndTransaction();
			}
			
			if(m_StudyType.equals("WordLibrary"))
			{
				// Counts move by one, e.g. 120 studied and 380 new become 119 and 381; contents
				// are refetched later.
				m_StudiedWordsArray = new ProjectCommon.WordDataStruct[m_StudiedWordsArray.length - 1];
				m_NewWordsArray = new ProjectCommon.WordDataStruct[m_NewWordsArray.length + 1];
			}
			else if(m_StudyType.equals("WordBook")){
				m_StudiedWordsArray = new ProjectCommon.WordDataStruct[m_StudiedWordsArray.length - 1];
				m_NewWordsArray = new ProjectCommon.WordDataStruct[m_NewWordsArray.length + 1];
				m_testMsg = m_testMsg + "4";
				GetWordDataByThread();
			}
			else
			{
				ProjectCommon.WordDataStruct[][] res = pCommon.m_DBHelper.SplitToStudyListAndNewList(m_AllWordsArray);
				m_StudiedWordsArray = res[0];
				m_NewWordsArray = res[1];
			}
			// Passes -1 so StudyActivity's stored book totals drop by the one removed word.
			StudyActivity.UpdateBookInfo(-1);//记录规划有的单词本总数和当前未学习数
			ReviewActivity.delReviewWord(this, WordData.m_nWordID);//清除可复习里面单词
			ShowWordsInfo();
			m_AllWordAdapter.notifyDataSetChanged();
			m_StudiedWordAdapter.notifyDataSetChanged();
			m_NewWordAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			MyLog.ExceptionLog(e);
		}
		finally{
			ResetTabText();
		}
	}

	//获取正在查看的列表的单词id数组，总词库（已选择页除外）返回-1占位
	private int[] getWordsId(){
		int ret[];
		if(m_StudyType.equals("WordLibrary") && m_currTabID != ListViewType.Selected){
        	ProjectCommon.WordDataStruct tempArray[];
			if(m_currTabID == ListViewType.All){
				tempArray = m_AllWordsArray;
			}else if(m_currTabID == ListViewType.Studied){
				tempArray = m_StudiedWordsArray;
			}else{
				tempArray = m_NewWordsArray;
			}
			ret = new int[tempArray.length];
            for(int i=0;i<tempArray.length;i++){
            	ret[i] = -1;
            }
            return ret;
        }else{
        	ProjectCommon.WordDataStruct tempArray[];
			if(m_currTabID == ListViewType.All){
				tempArray = m_AllWordsArray;
			}else if(m_currTabID == ListViewType.Studied){
				tempArray = m_StudiedWordsArray;
			}else if(m_currTabID == ListViewType.New){
				tempArray = m_NewWordsArray;
			}else{
				ret = new int[m_SelectedWordsList.size()];
            	for(int i=0;i<m_SelectedWordsList.size();i++){
            		ret[i] = m_SelectedWordsList.get(i).m_nWordID;
            	}
            	return ret;
			}
			ret = new int[tempArray.length];
            for(int i=0;i<tempArray.length;i++){
            	// Every entry is loaded for text-extraction lists, and for WordBook once its load
            	// has finished; before that no list is passed and the pager shows the tapped word.
            	if(tempArray[i] == null)
            		return null;
            	ret[i] = tempArray[i].m_nWordID;
            }
            return ret;
        }
	}

	//刷新优秀助词记忆
	 private void refreshGoodNote(){
		  try {
		   ProjectCommon pCommon = ProjectCommon.shared(this);
		   String account = pCommon.m_DBHelper.GetAccount();
		   String lastemID = pCommon.m_DBHelper.getPersonalValue("last_em_id");
		   // Sends 0 when no id has been stored yet.
		   if(lastemID.equals(""))
		    lastemID = "0";
		   String url = pCommon.m_DBHelper.GetServerUrl();
		   url = url+"/api/update_excellent_mnemonic.php"+
		     "?account="+Uri.encode(account)+
		     "&last_em_id="+lastemID;

		   url +="&c_type="+pCommon.m_DeviceType+
		     "&v_client="+pCommon.getVersionName();
		   HttpGet httpGet = new HttpGet(url);  
		       HttpClient httpClient = new DefaultHttpClient();  
		       HttpParams params = httpClient.getParams();  
		       HttpConnectionParams.setConnectionTimeout(params, 10000);//设置连接请求超时时间  
		       
		   
		   HttpResponse httpResponse = httpClient.execute(httpGet);  
		   int code = httpResponse.getStatusLine().getStatusCode();//返回结果
		   if(code == 200){

		    InputStream input = httpResponse.getEntity().getContent();   
		    BufferedReader buffReader = new BufferedReader( new InputStreamReader(input));   
		    
		    StringBuilder strBuilder = new StringBuilder();   
		    String str = buffReader.readLine();   
		    while ( str != null ) {   
		     strBuilder.append(str);   
		     str = buffReader.readLine();    
		    }   
		    input.close();   
		    MyLog.log("strBuilder.toString()>>>>>"+strBuilder.toString(), MyLog.I);
		    JSONObject jsonObject = new JSONObject(strBuilder.toString());
		    // If syn_var and em_list are absent they are skipped, but a missing last_em_id throws,
		    // and then SetTransactionSuccessful is never reached.
		    pCommon.m_DBHelper.BeginTransaction();
		    try{
		    	if(!jsonObject.isNull("syn_var")){
		    		JSONObject JData = jsonObject.getJSONObject("syn_var");
			    	pCommon.m_DBHelper.saveNetInfo(JData);
		    	}
		    	
		    	pCommon.m_DBHelper.UpdatePersonalValue("last_em_id", jsonObject.getString("last_em_id"));
		    	
		    	if(!jsonObject.isNull("em_list")){
		    		pCommon.m_DBHelper.updateSpecialMnemonic(jsonObject.getJSONArray("em_list"));
		    	}
		    	
		    	pCommon.m_DBHelper.SetTransactionSuccessful();
		    }catch(Exception e){
		    	throw e;
		    }finally{
		     pCommon.m_DBHelper.EndTransaction();
		    }
		   
		    StudyActivity.refreshWordListInfo(this);
		    m_testMsg = m_testMsg + "2";
		    InitListData();
		   }
		   
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		 
	 }
	
	/**
	 * Keeps the tab highlight and m_currTabID in step with swipes; it reads getCurrentItem, which
	 * equals position once a page is selected.
	 */
	class MyPagerChangedListener implements OnPageChangeListener{

        @Override
        public void onPageSelected(int position) {  
        	ChangeTabSel(m_ViewPager.getCurrentItem());
        }  
   
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        	
        }  
   
        @Override  
        public void onPageScrollStateChanged(int state) {  
        	
        }  
		
	}
	
	//适配器   
	class MyPagerAdapter extends PagerAdapter {  
	  
	    // 销毁position位置的界面   
	    @Override  
	    public void destroyItem(View container, int position, Object object) {  
	        ((ViewPager) container).removeView(m_ViewList.get(position) );  
	       
	    }  
	  
	    @Override  
	    public void finishUpdate(View container) {  
	    }  
	  
	    // 获取当前窗体界面数   
	    @Override  
	    public int getCount()
	    {  
	        return m_ViewList.size();  
	    }  
	  
	    // 初始化position位置的界面   
	    @Override  
	    public Object instantiateItem(View container, int position) {  
	    	((ViewPager) container).addView(m_ViewList.get(position));  
	        return m_ViewList.get(position);   
	    }  
	  
	    // 判断是否由对象生成界面   
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;  
	    }  
	  
	    @Override  
	    public void restoreState(Parcelable state, ClassLoader loader) {  
	    }  
	  
	    @Override  
	    public Parcelable saveState() {  
	        return null;  
	    }  
	  
	    @Override  
	    public void startUpdate(View container) {  
	    }        
	}
	
	/**
	 * A row's tag holds its word ID, set in getView; a null tag marks an unloaded row, which is
	 * ignored. Otherwise it opens WordAnswerActivity with the visible list's IDs, the tab and the
	 * tapped position.
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long id) {
			if(v.getTag() == null)
				return;

			if(m_isShowWordsInfo)
			{
				int WordID = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent();
				intent.putExtra("WordID", WordID);
				intent.putExtra("ViewType", "WordPager");
				intent.putExtra("showGoodView", m_showGoodView);
				intent.putExtra("WordsID", getWordsId());
				intent.putExtra("currTbl", m_currTabID);
				intent.putExtra("currPos", pos);
		        intent.setClass(WordsListActivity.this, WordAnswerActivity.class);
		        
				startActivityForResult(intent, ActivityResultID.WordList_WordAnswer);
			}
			else
				EnglishStudyTool.m_MyMsgDialog.ShowToast("学习单词数达到60个后，才可以查看单词内容！", WordsListActivity.this);
		}
	}
		
	/**
	 * Scrolls its list to the best match for the typed text rather than filtering; the text is
	 * lowercased first and an empty box jumps back to the top.
	 */
	class MyEditTextWatcher implements TextWatcher
	{
		private int m_ListType;

		public MyEditTextWatcher(int ListType)
		{
			m_ListType = ListType;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String sWord = s.toString().toLowerCase();
			if(sWord.equals(""))
			{
				if(m_ListType == ListViewType.All)
				{
					m_AllWordsListView.setSelection(0);
				}
				else if(m_ListType == ListViewType.Studied)
				{
					m_StudiedWordListView.setSelection(0);
				}
				else if(m_ListType == ListViewType.New)
				{
					m_NewWordsListView.setSelection(0);
				}
				else if(m_ListType == ListViewType.Selected)
				{
					m_SelectedWordsListView.setSelection(0);
				}
			}
			else
			{
				if(m_ListType == ListViewType.All)
				{
					int pos = -1;
					if(m_StudyType.equals("WordLibrary"))
					{
						pos = ProjectCommon.shared(WordsListActivity.this).m_DBHelper.GetWordPos(sWord);
					}
					else if(m_StudyType.equals("WordBook"))
					{
						// WordBook and WordLibrary ask the database for positions, because their
						// arrays may not be loaded yet; text types search the array in memory.
						pos = ProjectCommon.shared(WordsListActivity.this).m_DBHelper.GetWordPosByBookID(sWord, m_BookID,m_IsCharOrder);
					}
					else
					{
						pos = GetWordPosInList(sWord,m_IsCharOrder);
					}
					
					if(pos >= 0)
						m_AllWordsListView.setSelection(pos);
				}
				else if(m_ListType == ListViewType.Studied)
				{
					int pos = -1;
					if(m_StudyType.equals("WordLibrary"))
					{
						pos = ProjectCommon.shared(WordsListActivity.this).m_DBHelper.GetStudiedWordPos(sWord);
					}
					else if(m_StudyType.equals("WordBook"))
					{
						// The WordBook studied list is searched in memory without letter order, so
						// a match needs that list already loaded.
						pos = GetWordPosInList(sWord,false);
						
					}
					else
					{
						pos = GetWordPosInList(sWord,false);
					}
					if(pos >= 0)
						m_StudiedWordListView.setSelection(pos);
				}
				else if(m_ListType == ListViewType.New)
				{
					int pos = -1;
					if(m_StudyType.equals("WordLibrary"))
					{
						pos = ProjectCommon.shared(WordsListActivity.this).m_DBHelper.GetNewWordPos(sWord);
					}
					else if(m_StudyType.equals("WordBook"))
					{
						pos = ProjectCommon.shared(WordsListActivity.this).m_DBHelper.GetNewWordPosByBookID(sWord, m_BookID,m_IsCharOrder);
					}
					else
					{
						pos = GetWordPosInList(sWord,m_IsCharOrder);
					}
					
					if(pos >= 0)
						m_NewWordsListView.setSelection(pos);
				}
				else if(m_ListType == ListViewType.Selected)
				{
					int pos = GetWordPosInList(sWord,m_IsCharOrder);
					if(pos >= 0)
						m_SelectedWordsListView.setSelection(pos);
				}
			}
		}
		
		/**
		 * Finds a row index for a query. An exact name match wins at once; otherwise the
		 * alphabetically smallest name starting with the query is chosen, e.g. "app" among
		 * "apply", "apple", "happy" gives "apple". In letter order the array is taken as sorted
		 * and the first name not below the query is returned, e.g. "b" in [ant, bee, cat] gives 1.
		 * Any null entry met first returns -1, since later rows are not loaded.
		 */
		private int GetWordPosInList(String sWord, boolean isCharOrder)
		{
			int i;
			if(m_ListType == ListViewType.Selected){
				int res = -1;
				int size = m_SelectedWordsList.size();
				for(i = 0; i < size; i++)
				{
					ProjectCommon.WordDataStruct tempWordData = m_SelectedWordsList.get(i);
					if(tempWordData.m_sWordName.equals(sWord))
					{
						return i;
					}
					else if(tempWordData.m_sWordName.indexOf(sWord) == 0){
						if(res==-1){
							res = i;
						}else{
							if(tempWordData.m_sWordName.compareTo(m_SelectedWordsList.get(res).m_sWordName) < 0){
								res = i;
							}
						}
					}
				}
				return res;
			}else{

				ProjectCommon.WordDataStruct tempArray[] = null;
				if(m_ListType == ListViewType.All){
					tempArray = m_AllWordsArray;
				}else if(m_ListType == ListViewType.Studied){
					tempArray = m_StudiedWordsArray;
				}else if(m_ListType == ListViewType.New){
					tempArray = m_NewWordsArray;
				}
				if(tempArray != null){
					if(isCharOrder){
						for(i = 0; i < tempArray.length; i++)
						{
							if(tempArray[i] == null)
								return -1;
							else if(tempArray[i].m_sWordName.compareTo(sWord) >= 0)
								return i;
						}
					}else{
						int res = -1;
						for(i = 0; i < tempArray.length; i++)
						{
							if(tempArray[i] == null)
								return -1;
							else if(tempArray[i].m_sWordName.equals(sWord)){
								return i;
							}else if(tempArray[i].m_sWordName.indexOf(sWord) == 0){
								if(res==-1){
									res = i;
								}else{
									if(tempArray[i].m_sWordName.compareTo(tempArray[res].m_sWordName) < 0){
										res = i;
									}
								}
							}
						}
						return res;
					}
				}
			}
			
			// Reached when a letter-order query sorts after every loaded name, or when no array
			// matches the list type.
			return -1;
		}
		
	}

	/**
	 * Binds one list type's rows; the row count is the array length, including rows not loaded
	 * yet. getItem and getItemId return placeholders because clicks read the view tags instead.
	 */
	class MyWordListViewAdapter extends BaseAdapter
	{
		private int m_ListType;

		public MyWordListViewAdapter(int ListType)
		{
			m_ListType = ListType;
		}
		
		@Override
		public int getCount() {
			if(m_ListType == ListViewType.All)
				return m_AllWordsArray.length;
			else if(m_ListType == ListViewType.Studied)
				return m_StudiedWordsArray.length;
			else if(m_ListType == ListViewType.New)
				return m_NewWordsArray.length;
			else
			{
				return m_SelectedWordsList.size();
		}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = m_Inflater.inflate(R.layout.word_item, null);
			}
			else {
				v = convertView;
			}
			// Every binding resets background, text, icon, size and click state, because
			// convertView may still carry another row's state.
			v.setBackgroundResource(R.xml.normal_listitem);
			TextView WordNameText = (TextView) v.findViewById(R.id.WordItemNameText);
			Button ChangeStateBtn = (Button) v.findViewById(R.id.ChangeStudyStateBtn);
            ImageView btnbg  = (ImageView) v.findViewById(R.id.image_btnbg);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) btnbg.getLayoutParams(); 
			ImageView arrow_pic = (ImageView) v.findViewById(R.id.item_nav_arrow);
			
			ProjectCommon.WordDataStruct WordData = GetWordDataByPos(m_ListType, position);
			if(WordData != null)
			{			
				v.setTag(WordData.m_nWordID);

				ProjectCommon pCommon = ProjectCommon.shared(WordsListActivity.this);
				// A display name stored in the shared map takes priority over the raw word name.
				String ShowName = pCommon.m_ShowNameMap.get(WordData.m_nWordID);
				//有显示名称时优先显示
				if(ShowName != null && !ShowName.equals(""))
				{
					WordNameText.setText(ShowName);
				}
				else
					WordNameText.setText(WordData.m_sWordName);
			
                // The position is stored on the button and read at click time, so a recycled view
                // acts on the row it shows now, not the one it was built for.
                ChangeStateBtn.setTag(position);

                if(WordData.m_WordState == WordState.New)
                {//未学习的，未添加进可答题单词本。
					ChangeStateBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
								int position = Integer.parseInt(v.getTag().toString());
								ChangedSelectedState(m_ListType, position);
						}
					});
					ChangeStateBtn.setClickable(true);

				    linearParams.height = pCommon.dip2px(15);
				    linearParams.width = pCommon.dip2px(15);
					btnbg.setLayoutParams(linearParams); 
					btnbg.setImageResource(R.drawable.checkbox_empty);
                }
				else if(WordData.m_WordState == WordState.Studied)
                {//单词添加进可答题单词本内，遗忘状态。
					// A non-null forget-state image replaces the delete button and makes it
					// unclickable; only without it can a studied word be removed.
					Bitmap bitMap = pCommon.m_DBHelper.getWordForgetState(WordsListActivity.this, WordData.m_nWordID);
					if(bitMap!=null){
					    linearParams.height = pCommon.dip2px(24);
					    linearParams.width = pCommon.dip2px(24);
						btnbg.setLayoutParams(linearParams); 
						btnbg.setImageBitmap(bitMap);
						ChangeStateBtn.setClickable(false);
					}else{
						ChangeStateBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
									int position = Integer.parseInt(v.getTag().toString());
									deleteSelected(m_ListType, position);
							}
						});
						linearParams.height = pCommon.dip2px(26);
					    linearParams.width = pCommon.dip2px(26);
						btnbg.setLayoutParams(linearParams); 
						btnbg.setImageResource(R.drawable.del_words);
						ChangeStateBtn.setClickable(true);
					}
					
                }
				else if(WordData.m_WordState == WordState.Selected)
                {//已选中的，准备添加到可答题单词本。
					ChangeStateBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
								int position = Integer.parseInt(v.getTag().toString());
								ChangedSelectedState(m_ListType, position);
						}
					});

				    linearParams.height = pCommon.dip2px(15);
				    linearParams.width = pCommon.dip2px(15);
					btnbg.setLayoutParams(linearParams);
					btnbg.setImageResource(R.drawable.checkbox_full);
					ChangeStateBtn.setClickable(true);
                }
				if(m_isShowWordsInfo)
					arrow_pic.setVisibility(View.VISIBLE);
				else
					arrow_pic.setVisibility(View.GONE);
			}
			else
			{//数据尚未加载的位置
				// Unloaded rows clear both tags, so row clicks are ignored and the state button
				// cannot be parsed.
				v.setTag(null);
				WordNameText.setText("");
				WordNameText.setClickable(false);
				ChangeStateBtn.setTag(null);
				btnbg.setImageResource(0);
				ChangeStateBtn.setClickable(false);
				arrow_pic.setVisibility(View.GONE);
			}

			return v;
		}

		
	}

	/**
	 * Callback the database helper calls while filling a book's arrays; the implementations here
	 * only post a redraw message for one list.
	 */
	public interface GetWordDataResListener {

        void Refresh();

    }

	// 此处可以根据自己需求修改屏幕翻转时的动作
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The values double as pager positions, tab ids and Message.what codes, so they must stay 0 to
	 * 3 in m_ViewList order.
	 */
	private static class ListViewType {
		public static int All = 0;	//全部单词数据
		public static int New = 1;   //未学习的单词数据
		public static int Selected = 2; //准备加入学习规划的单词数据
		public static int Studied = 3; //已学习的单词数据
	}
}

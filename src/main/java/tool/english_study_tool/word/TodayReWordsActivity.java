/*
 * Shows today's review words in four swipeable lists (known, fuzzy, forgotten and stubborn), each
 * with a prefix search box, and opens a word pager when a row is tapped. onCreate inflates one
 * list page per category. InitWordsList then fills four arrays from the database and binds an
 * adapter to each page. The adapters, the search watchers and the click handler all read those
 * same arrays. The ListViewType codes index the arrays, the pager pages and the tab buttons alike,
 * so their order must stay in step. Tab clicks and page swipes both go through ChangeTabSel, which
 * records the shown page for getWordsId.
 */
package tool.english_study_tool.word;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.R;

public class TodayReWordsActivity extends BaseActivity{
	/**
	 * Per-category word arrays, in the order the database query returns rows. They stay null until
	 * InitWordsList runs, and every adapter, watcher and tab label reads them.
	 */
	private ProjectCommon.WordDataStruct m_rsWordsArray[];
	private ProjectCommon.WordDataStruct m_mhWordsArray[];
	private ProjectCommon.WordDataStruct m_wgWordsArray[];
	private ProjectCommon.WordDataStruct m_wjWordsArray[];
	private MyWordListViewAdapter m_rsWordAdapter;
	private MyWordListViewAdapter m_mhWordAdapter;
	private MyWordListViewAdapter m_wjWordAdapter;
	private MyWordListViewAdapter m_wgWordAdapter;
	private EditText m_SearchrsWordEdit;
	private EditText m_SearchmhWordEdit;
	private EditText m_SearchwjWordEdit;
	private EditText m_SearchwgWordEdit;
	private View m_rsWordsView;
	private View m_mhWordsView;
	private View m_wjWordsView;
	private View m_wgWordsView;
	private ListView m_rsWordsListView;
	private ListView m_mhWordsListView;
	private ListView m_wjWordsListView;
	private ListView m_wgWordsListView;
	private Button m_TabBtn1;
	private Button m_TabBtn2;
	private Button m_TabBtn3;
	private Button m_TabBtn4;
	private ArrayList<View> m_ViewList;
	private ViewPager m_ViewPager;
	private MyPagerAdapter m_MyPagerAdapter;
	/**
	 * Index of the page currently shown (0 to 3), kept by ChangeTabSel. It picks which array
	 * getWordsId hands to the answer screen.
	 */
	private int m_currTable;
	/**
	 * Inflater used by the list adapters to create row views.
	 */
	private LayoutInflater m_Inflater;
	private TextView m_BookNameText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.word_list_pager);
		m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_ViewList = new ArrayList<View>();
		// Each category gets its own copy of the same list layout, so every page has its own
		// search box and ListView. They are added in rs, mh, wj, wg order so that list position
		// equals the ListViewType code.
		m_rsWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);
		m_mhWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);
		m_wjWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);
		m_wgWordsView = LayoutInflater.from(this).inflate(R.layout.words_list, null);
		m_ViewList.add(m_rsWordsView);
		m_ViewList.add(m_mhWordsView);
		m_ViewList.add(m_wjWordsView);
		m_ViewList.add(m_wgWordsView);
		
		Button ExitBtn = (Button)findViewById(R.id.ExitBtn);
		// Relabels the shared layout's exit button; tapping it just closes this screen.
		ExitBtn.setText("复习");
		ExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Ordering, refresh and bottom controls of the shared layout are not used on this screen,
		// so they are hidden.
		RelativeLayout ChangeOrderTypeLayout = (RelativeLayout)findViewById(R.id.ChangeArrayLayout);
		Button refreshGoodNoteBtn = (Button)findViewById(R.id.refresh_goodnote);
		refreshGoodNoteBtn.setVisibility(View.GONE);
		ChangeOrderTypeLayout.setVisibility(View.GONE);
		
		RelativeLayout BottomLayout = (RelativeLayout)findViewById(R.id.BottomLayout);
		BottomLayout.setVisibility(View.GONE);
		
		// Each tab button highlights itself and jumps the pager to the page with the same index.
		// m_ViewPager is assigned further down, before any click can arrive.
		m_TabBtn1 = (Button)findViewById(R.id.btn1);
		m_TabBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ChangeTabSel(0);
				m_ViewPager.setCurrentItem(0);
			}
		});
		m_TabBtn2 = (Button)findViewById(R.id.btn2);
		m_TabBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ChangeTabSel(1);
				m_ViewPager.setCurrentItem(1);
			}
		});
		m_TabBtn3 = (Button)findViewById(R.id.btn3);
		m_TabBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ChangeTabSel(2);
				m_ViewPager.setCurrentItem(2);
			}
		});
		m_TabBtn4 = (Button)findViewById(R.id.btn4);
		m_TabBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ChangeTabSel(3);
				m_ViewPager.setCurrentItem(3);
			}
		});
		m_BookNameText = (TextView)findViewById(R.id.BookNameText);
		m_BookNameText.setText("今日复习单词");
		m_ViewPager = (ViewPager)findViewById(R.id.WordListViewPager);
		m_MyPagerAdapter = new MyPagerAdapter();
		// The pager's page-change listener keeps the tab highlight in step when the user swipes
		// instead of tapping a tab.
		m_ViewPager.setAdapter(m_MyPagerAdapter);
		m_ViewPager.setOnPageChangeListener(new MyPagerChangedListener());
		
		// The search boxes must be found before the arrays exist, and the tab labels below read
		// array lengths. So InitWordsList has to run before the labels are set, or the lengths
		// would be read from null arrays.
		InitSearchWordEdit();
		InitWordsList();
		
		m_TabBtn1.setText("认识\n"+m_rsWordsArray.length);
		m_TabBtn2.setText("模糊\n"+m_mhWordsArray.length);
		m_TabBtn3.setText("忘记\n"+m_wjWordsArray.length);
		m_TabBtn4.setText("顽固\n"+m_wgWordsArray.length);
		// Opens on the forgotten-words page (index 2).
		ChangeTabSel(2);
		m_ViewPager.setCurrentItem(2);
	}
	
	/**
	 * Highlights exactly one tab and records it as current. Any value other than 0, 1 or 2 selects
	 * the fourth tab.
	 */
	protected void ChangeTabSel(int num)
	{
		if(num==0)
		{
			m_TabBtn1.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_n);
		}
		else if(num==1)
		{
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_n);
		}
		else if(num==2)
		{
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_s);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_n);
		}
		else
		{
			m_TabBtn1.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn2.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn3.setBackgroundResource(R.drawable.tab_n);
			m_TabBtn4.setBackgroundResource(R.drawable.tab_s);
		}
		
		m_currTable = num;
	}
	
	/**
	 * Attaches a watcher per page, each bound to its category code, so typing in one page's box
	 * only moves that page's list.
	 */
	private void InitSearchWordEdit()
	{
		
		m_SearchrsWordEdit = (EditText)m_rsWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchrsWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.rs));
		m_SearchmhWordEdit = (EditText)m_mhWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchmhWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.mh));
		m_SearchwjWordEdit = (EditText)m_wjWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchwjWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.wj));
		m_SearchwgWordEdit = (EditText)m_wgWordsView.findViewById(R.id.SearchWordEdit);
		m_SearchwgWordEdit.addTextChangedListener(new MyEditTextWatcher(ListViewType.wg));
	}
	
	private void InitWordsList()
	{

		// Each row is read as: column 0 word id, 1 word name, 2 to 4 numeric state codes. A
		// non-numeric id or code makes Integer.parseInt throw.
		ArrayList<String[]> ret = ProjectCommon.shared(this).m_DBHelper.getTodayReWords();
		ArrayList<ProjectCommon.WordDataStruct> temp_rsList = new ArrayList<ProjectCommon.WordDataStruct>();
		ArrayList<ProjectCommon.WordDataStruct> temp_mhList = new ArrayList<ProjectCommon.WordDataStruct>();
		ArrayList<ProjectCommon.WordDataStruct> temp_wjList = new ArrayList<ProjectCommon.WordDataStruct>();
		ArrayList<ProjectCommon.WordDataStruct> temp_wgList = new ArrayList<ProjectCommon.WordDataStruct>();
		for(int i=0;i<ret.size();i++)
		{
			// Column 2 decides the main category: 2 is known, 3 is fuzzy, 4 is forgotten. Any
			// other code puts the word in none of these three lists.
			switch(Integer.parseInt(ret.get(i)[2]))
			{
			case 2:
				temp_rsList.add(new ProjectCommon.WordDataStruct(Integer.parseInt(ret.get(i)[0]), ret.get(i)[1]));//认识
				break;
			case 3:
				temp_mhList.add(new ProjectCommon.WordDataStruct(Integer.parseInt(ret.get(i)[0]), ret.get(i)[1]));//模糊
				break;
			case 4:
				temp_wjList.add(new ProjectCommon.WordDataStruct(Integer.parseInt(ret.get(i)[0]), ret.get(i)[1]));//忘记
				break;
			}
			//顽固
			if(Integer.parseInt(ret.get(i)[2])==4 && Integer.parseInt(ret.get(i)[3])==4 && Integer.parseInt(ret.get(i)[4])==4)
				temp_wgList.add(new ProjectCommon.WordDataStruct(Integer.parseInt(ret.get(i)[0]), ret.get(i)[1]));//顽固
		}
		//认识
		m_rsWordsArray = new ProjectCommon.WordDataStruct[temp_rsList.size()];
		temp_rsList.toArray(m_rsWordsArray);
		//模糊
		m_mhWordsArray = new ProjectCommon.WordDataStruct[temp_mhList.size()];
		temp_mhList.toArray(m_mhWordsArray);		
		//忘记
		m_wjWordsArray = new ProjectCommon.WordDataStruct[temp_wjList.size()];
		temp_wjList.toArray(m_wjWordsArray);
		//顽固
		m_wgWordsArray = new ProjectCommon.WordDataStruct[temp_wgList.size()];
		temp_wgList.toArray(m_wgWordsArray);
		
		// The four list setups are identical apart from the array and category code they use.
		m_rsWordsListView = (ListView)m_rsWordsView.findViewById(R.id.word_list);
		m_rsWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_rsWordAdapter = new MyWordListViewAdapter(ListViewType.rs);
		m_rsWordsListView.setAdapter(m_rsWordAdapter);
		m_rsWordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// When scrolling stops, every visible row is rebound through getView, which
				// reloads its name and forget-state icon.
				if(scrollState==SCROLL_STATE_IDLE)
				{
					m_rsWordsListView.invalidateViews();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		
		m_mhWordsListView = (ListView)m_mhWordsView.findViewById(R.id.word_list);
		m_mhWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_mhWordAdapter = new MyWordListViewAdapter(ListViewType.mh);
		m_mhWordsListView.setAdapter(m_mhWordAdapter);
		m_mhWordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==SCROLL_STATE_IDLE)
				{
					m_mhWordsListView.invalidateViews();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		
		m_wjWordsListView = (ListView)m_wjWordsView.findViewById(R.id.word_list);
		m_wjWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_wjWordAdapter = new MyWordListViewAdapter(ListViewType.wj);
		m_wjWordsListView.setAdapter(m_wjWordAdapter);
		m_wjWordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==SCROLL_STATE_IDLE)
				{
					m_wjWordsListView.invalidateViews();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
		
		m_wgWordsListView = (ListView)m_wgWordsView.findViewById(R.id.word_list);
		m_wgWordsListView.setOnItemClickListener(new MyItemClickListener());
		m_wgWordAdapter = new MyWordListViewAdapter(ListViewType.wg);
		m_wgWordsListView.setAdapter(m_wgWordAdapter);
		m_wgWordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==SCROLL_STATE_IDLE)
				{
					m_wgWordsListView.invalidateViews();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});
	}
	
	/**
	 * Maps a category code and row index to the word. Any code other than 0, 1 or 2 reads the
	 * stubborn array. Callers must pass an index below that array's length, as getView does
	 * through getCount.
	 */
	private ProjectCommon.WordDataStruct GetWordDataByPos(int ListType,int GroupPos)
	{
		return ListType == ListViewType.rs ? m_rsWordsArray[GroupPos] : 
			(ListType == ListViewType.mh ? m_mhWordsArray[GroupPos] : 
				(ListType == ListViewType.wj ? m_wjWordsArray[GroupPos] : m_wgWordsArray[GroupPos]));
	}
	
	/**
	 * Collects the word ids of the current page's array in display order. Together with the tapped
	 * position, this lets the answer screen page through the same list.
	 */
	private int[] getWordsId(){
		ProjectCommon.WordDataStruct [] tempArray = null;
		if(m_currTable == ListViewType.rs){
			tempArray = m_rsWordsArray;
		}else if(m_currTable == ListViewType.mh){
			tempArray = m_mhWordsArray;
		}else if(m_currTable == ListViewType.wj){
			tempArray = m_wjWordsArray;
		}else{
			tempArray = m_wgWordsArray;
		}
		int [] ret = new int[tempArray.length];
		for(int i=0;i<tempArray.length;i++){
			ret[i] = tempArray[i].m_nWordID;
		}
		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
	}
	
	/**
	 * Category codes shared by arrays, pages, tabs and adapters. Values 0 to 3 must match the
	 * order of m_ViewList and the tab buttons.
	 */
	private static class ListViewType
	{
		public static int rs = 0;
		public static int mh = 1;
		public static int wj = 2;
		public static int wg = 3;
	}
	
	/**
	 * Scrolls its own category's list to the best match for the typed text. Matching is done on
	 * every edit, not when editing ends.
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

		
		
		/**
		 * Returns the index of an exact name match at once. Otherwise it returns the index of the
		 * alphabetically smallest name that starts with the text, or -1 if nothing matches or a
		 * null entry is reached first. For example, "ap" over [apply, apple, bat] sets res to 0 at
		 * apply, then to 1 at apple (smaller), and returns 1.
		 */
		private int GetWordPosInList(String sWord)
		{
			ProjectCommon.WordDataStruct [] tempArray = null;
			if(m_ListType == ListViewType.rs)
				tempArray = m_rsWordsArray;
			else if(m_ListType == ListViewType.mh)
				tempArray = m_mhWordsArray;
			else if(m_ListType == ListViewType.wj)
				tempArray = m_wjWordsArray;
			else if(m_ListType == ListViewType.wg)
				tempArray = m_wgWordsArray;
			
			if(tempArray != null)
			{
				int res = -1;
				for(int i=0;i<tempArray.length;i++)
				{
					if(tempArray[i] == null)
						return -1;
					if(tempArray[i].m_sWordName.equals(sWord))
					{
						return i;
					}
					else if(tempArray[i].m_sWordName.indexOf(sWord) == 0)
					{
						if(res == -1)
						{
							res = i;
						}
						else if(tempArray[i].m_sWordName.compareTo(tempArray[res].m_sWordName) < 0)
						{
							res = i;
						}
					}
				}
				return res;
			}
			return -1;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(!s.toString().equals(""))
			{
				// The typed text is lowercased, but stored names are compared as they are, so
				// names with capitals only match on their lowercase-equal part.
				String sWord = s.toString().toLowerCase();
				
				if(m_ListType == ListViewType.rs)
				{
					int pos = GetWordPosInList(sWord);
					// When nothing matches, the list keeps its current scroll position.
					if(pos >= 0)
						m_rsWordsListView.setSelection(pos);
				}
				else if(m_ListType == ListViewType.mh)
				{
					int pos = GetWordPosInList(sWord);
					if(pos >= 0)
						m_mhWordsListView.setSelection(pos);
				}
				else if(m_ListType == ListViewType.wj)
				{
					int pos = GetWordPosInList(sWord);
					if(pos >= 0)
						m_wjWordsListView.setSelection(pos);
				}
				else if(m_ListType == ListViewType.wg)
				{
					int pos = GetWordPosInList(sWord);
					if(pos >= 0)
						m_wgWordsListView.setSelection(pos);
				}
			}
			else
			{
				// Clearing the search box scrolls back to the first row.
				if(m_ListType == ListViewType.rs)
					m_rsWordsListView.setSelection(0);
				else if(m_ListType == ListViewType.mh)
					m_mhWordsListView.setSelection(0);
				else if(m_ListType == ListViewType.wj)
					m_wjWordsListView.setSelection(0);
				else if(m_ListType == ListViewType.wg)
					m_wgWordsListView.setSelection(0);
			}
		}

	}
	
	/**
	 * Serves the four pre-inflated page views. Each page object is its own view, so
	 * isViewFromObject is an identity check. Pages are only attached and detached, never rebuilt,
	 * so scroll and search state survive swiping.
	 */
	class MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object item) {
			((ViewPager) container).removeView(m_ViewList.get(position));
			
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			
			return m_ViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_ViewList.get(position));
	           return m_ViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing needs restoring.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
	}
	
	class MyPagerChangedListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reads the current item from the pager, which equals the selected position. This
			// keeps m_currTable equal to the page the user swiped to.
			ChangeTabSel(m_ViewPager.getCurrentItem());
		}
		
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// getView tags each filled row with its word id. Rows tagged null (no word) ignore
			// taps.
			if(v.getTag() != null)
			{
				// The tag holds an Integer, so it is turned into text and parsed back into an int.
				int WordID = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent();
				intent.putExtra("WordID", WordID);
				intent.putExtra("ViewType", "WordPager");
				// Sends the id list of the current page along with the tapped position, so the
				// answer screen can start at that word within the same sequence.
				intent.putExtra("WordsID", getWordsId());
				intent.putExtra("currPos", pos);
				intent.setClass(TodayReWordsActivity.this, WordAnswerActivity.class);
				startActivityForResult(intent, ActivityResultID.WordList_WordAnswer);
			}
		}
	}

	class MyWordListViewAdapter extends BaseAdapter
	{
		private int m_ListType;
		
		public MyWordListViewAdapter(int ListType)
		{
			m_ListType = ListType;
		}
		
		@Override
		public int getCount() {
			// Row count equals the length of this adapter's category array. Any code other than 0,
			// 1 or 2 counts the stubborn array.
			return  m_ListType == ListViewType.rs ? m_rsWordsArray.length :
				(m_ListType == ListViewType.mh ? m_mhWordsArray.length :
					(m_ListType == ListViewType.wj ? m_wjWordsArray.length : m_wgWordsArray.length));
					
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; rows are identified by their view tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			// Reuses the recycled row when one is given. Every field below is therefore set on
			// both branches so no value from an earlier word remains.
			if(convertView==null)
			{
				v = m_Inflater.inflate(R.layout.word_item,null);
			}
			else
			{
				v = convertView;
			}
			
			v.setBackgroundResource(R.xml.normal_listitem);
			
			TextView WordNameText = (TextView)v.findViewById(R.id.WordItemNameText);
			Button ChangeStateBtn = (Button)v.findViewById(R.id.ChangeStudyStateBtn);
			ImageView btnbg = (ImageView)v.findViewById(R.id.image_btnbg);
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams)btnbg.getLayoutParams(); //取btnbg当前的布局参数
			ImageView arrow_pic = (ImageView)v.findViewById(R.id.item_nav_arrow);
			
			
			ProjectCommon.WordDataStruct WordData = GetWordDataByPos(m_ListType,position);
			
			if(WordData != null)
			{
				v.setTag(WordData.m_nWordID);
				ProjectCommon pCommon = ProjectCommon.shared(TodayReWordsActivity.this);
				// A non-empty display name from the shared map takes precedence over the stored
				// word name.
				String ShowName = pCommon.m_ShowNameMap.get(WordData.m_nWordID);
				if(ShowName != null && !ShowName.equals(""))
				{
					WordNameText.setText(ShowName);
				}
				else
				{
					WordNameText.setText(WordData.m_sWordName);
				}
				// If the database returns a forget-state bitmap, it is shown at 24dp. Otherwise
				// the delete drawable is shown at 26dp. dip2px turns these sizes into pixels for
				// the screen density.
				Bitmap bitMap = pCommon.m_DBHelper.getWordForgetState(TodayReWordsActivity.this, WordData.m_nWordID);
				if(bitMap != null)
				{
					linearParams.height = pCommon.dip2px(24);
					linearParams.width = pCommon.dip2px(24);
					btnbg.setLayoutParams(linearParams);
					btnbg.setImageBitmap(bitMap);
				}else{
					linearParams.height = pCommon.dip2px(26);
					linearParams.width =pCommon.dip2px(26);
					btnbg.setLayoutParams(linearParams);
					btnbg.setImageResource(R.drawable.del_words);
				}
				
				
				// The row's button is made non-clickable so it does not take the tap, leaving the
				// list's item click to handle it.
				ChangeStateBtn.setClickable(false);
				arrow_pic.setVisibility(View.VISIBLE);
			}
			else
			{
				// A row with no word is blanked and untagged, which makes MyItemClickListener
				// ignore it.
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




}

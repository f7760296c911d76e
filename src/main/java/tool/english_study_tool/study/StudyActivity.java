/*
 * Shows a two-page study screen: a ViewPager holds a book list and a text page, and the two tab
 * buttons and the page-scroll listener keep the tab backgrounds matched to the current page. The
 * book list is an ExpandableListView whose first rows are special rows (last book studied,
 * excellent mnemonics and the whole word library), followed by one group per book class. The
 * number of special rows is set by CheckTeShuCell and must be current before the adapter maps
 * positions. The text page keeps its text in a file across pauses, can load a local or bundled
 * file, and parses the text into a word map and list. Most book-list state is static, so other
 * screens can refresh counts through the static methods.
 */
package tool.english_study_tool.study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import junit.framework.Assert;

import tool.com.MyException.MyDBException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.com.ProjectCommon.BookStruct;
import tool.com.ProjectCommon.WordDataStruct;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.word.WordsListActivity;
import tool.english_study_tool.word.WordsMgr;

public class StudyActivity extends BaseActivity {

	//view相关
	private Button						m_wordsBtn;	//单词本
	private Button						m_textBtn;	//课文练习
	private ViewPager					m_MyViewPager;
	/**
	 * Tab bar container; while it is not visible, the pager's touch listener swallows all touches
	 * so pages cannot be swiped.
	 */
	private LinearLayout				m_linearLayout = null;
	private MyPagerAdapter 				m_MyPagerAdapter;
	private ArrayList<View> 			m_ViewList;		//存储可滑动的容器 list
	private View						m_BookView; 	//可滑动容器1：单词本
	private View						m_EditWordsView;//可滑动容器2：文本练习
	
	//BookView-单词本相关变量
	private static ArrayList<ArrayList<BookStruct>> m_BooksList;
	private static Context					m_context;
	private static MyBookListAdapter 		m_MyBookListAdapter;
	/**
	 * Group position of the one expanded class row, or -1 when none is open; it is used to
	 * collapse the previous class and to re-expand after resume or a count update.
	 */
	private static int						m_LastGroupPos = -1;
	private static ExpandableListView		m_BookListView;
	private static TextView					m_allWordsView;
	/**
	 * These three TextViews are whichever group row views last drew the matching special row, so
	 * UpdateBookGroupItem can rewrite their text; null until drawn and after ResetBookList.
	 */
	private static TextView					m_ysWordsView;  	//优秀助词计数
	private static TextView					m_lastLearnWordsView; //上次学习计数
	private static int  					m_AllWordsSum = 0;	//所有单词个数
	private static int						m_AllStudySum = 0;	//已开始学习的单词个数
	private static boolean					m_showLastLearn = false; //显示“上次学习”那条cell
	private static boolean					m_showysHelp = false;  //显示“优秀助词”那条cell
	/**
	 * Counts the rows before the class rows: 1 for the library row, plus one each when
	 * m_showLastLearn or m_showysHelp is set, so the value is 1 to 3.
	 */
	private static int						m_teshuBookNum = 1; //大类列表开头特殊行的个数，至少是1
	
	
	// EditWordView-文本练习 相关变量
	private EditText	m_AddWordsEditText;
	private Button		m_ClearEditTextBtn;
	private Button		m_ExtractWordsBtn;
	private Button		m_SelectLocalFileBtn;  //选择本地文件
	private File       	m_ReadingFile;
	/**
	 * Shared with other screens through the static getters; filled either by parsing the text page
	 * or with excellent-mnemonic data before WordsListActivity opens in "StudyTextExtra" mode.
	 */
	private static TreeMap<String, WordDataStruct> 		m_ExtraAllWordMap;
	private static ArrayList<WordDataStruct> 			m_ExtraAllWordList;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before BaseActivity.onCreate runs, and the later findViewById calls
		// depend on it.
		setContentView(R.layout.study_activity);
		super.onCreate(savedInstanceState);

		// Kept in a static field so the static refresh methods and the adapter can reach the
		// database helper without their own context.
		m_context = StudyActivity.this;
		m_linearLayout = (LinearLayout)findViewById(R.id.tab_layout);
		m_wordsBtn=(Button)findViewById(R.id.words_btn);
		m_textBtn=(Button)findViewById(R.id.text_btn);
		
		//单词/短文切换按钮监听
		m_wordsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //滑动堆迭容器中的第1个View，即m_BookView
                m_MyViewPager.setCurrentItem(0);
                m_wordsBtn.setBackgroundResource(R.drawable.tab_s);
                m_textBtn.setBackgroundResource(R.drawable.tab_n);
            }
        });
		m_textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //滑动堆迭容器中的第2个View，即m_EditWordsView
                m_MyViewPager.setCurrentItem(1);
                m_wordsBtn.setBackgroundResource(R.drawable.tab_n);
                m_textBtn.setBackgroundResource(R.drawable.tab_s);
            }
        });
		
		//viewpager的数据填充view
		m_ViewList = new ArrayList<View>();
		//book_list.xml
		m_BookView = LayoutInflater.from(this).inflate(R.layout.book_list, null);
		m_ViewList.add(m_BookView);
		
		//add_word.xml
		m_EditWordsView= LayoutInflater.from(this).inflate(R.layout.add_word, null);
		m_ViewList.add(m_EditWordsView);
		
		///初始化文本练习相关变量
		m_ExtraAllWordMap = new TreeMap<String, WordDataStruct>();
		m_ExtraAllWordList = new ArrayList<WordDataStruct>();
		m_AddWordsEditText = (EditText) m_EditWordsView.findViewById(R.id.AddWordsEditText);
		try {
	        // Restores the text saved by onPause; when the file is absent the edit box keeps
	        // whatever the layout gives it.
	        File file = new File("/data/data/tool.english_study_tool/EditWords.txt");
	        if (file.exists() && file.isFile()) {
	            m_AddWordsEditText.setText("");
	            InputStream input = new FileInputStream(file);
	            // The buffer is sized from available() and the loop appends each chunk read,
	            // decoded with the platform default charset just as onPause encoded it.
	            byte[] buffer = new byte[input.available()];
	            int len = 0;
	            while ((len = input.read(buffer)) > 0) {
	                m_AddWordsEditText.append(new String(buffer, 0, len));
	            }
	            input.close();
	        }
	    } catch (Exception e) {
	    	MyLog.ExceptionLog(e);
	    }
		m_ClearEditTextBtn = (Button) m_EditWordsView.findViewById(R.id.ClearEditTextBtn);
		m_ClearEditTextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_AddWordsEditText.setText("");
			}
		});
		m_ExtractWordsBtn = (Button) m_EditWordsView.findViewById(R.id.ExtractWordsBtn);
		m_ExtractWordsBtn.setOnClickListener(new ExtractWordsBtnListener());
		m_SelectLocalFileBtn = (Button) m_EditWordsView.findViewById(R.id.SelectLocalFileBtn);
		m_SelectLocalFileBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(StudyActivity.this, LocalFileList.class);
	            // The chosen file comes back through onActivityResult, which fills the edit box.
	            StudyActivity.this.startActivityForResult(intent, ActivityResultID.Learn_FileList);
			}
		});
		
		//填充ViewPager的数据适配器
		m_MyViewPager = (ViewPager) findViewById(R.id.Study_ViewPager);
		m_MyPagerAdapter = new MyPagerAdapter();
		m_MyViewPager.setAdapter(m_MyPagerAdapter);
		m_MyViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		
		//初始化BookListView
		m_BookListView = ((ExpandableListView)m_BookView.findViewById(R.id.book_list));
        m_MyBookListAdapter = new MyBookListAdapter();
        // The book data must exist before setAdapter, because the list asks the adapter for group
        // and child counts as soon as it is attached.
        ResetBookList(this);
        m_BookListView.setAdapter(m_MyBookListAdapter);
        

  		//listView指定一个监听器，监听分组的点击
        m_BookListView.setOnGroupClickListener(new OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView listView, View v,
					int groupPosition, long id) {			
				//是否截取该事件
				boolean bConsume = true;
				
				// Special rows open a word list directly and return true so the list never expands
				// them. Class rows return false so the list expands or collapses them itself.
				if(groupPosition < m_teshuBookNum)
				{
					// Row 0 is the last-book row if that is shown, otherwise the
					// excellent-mnemonic row if that is shown, otherwise the whole library; this
					// order matches getGroupView.
					if(groupPosition == 0) //第一条特殊行
					{
						if(m_showLastLearn){ //上次学习
							// If reading the stored ID fails, the default "0" makes the check
							// below skip opening a list.
							String sLast_bookID = "0";
							try {
								sLast_bookID = ProjectCommon.shared(m_context).m_DBHelper.getPersonalValue("last_look_bookID");
							} catch (MyDBException e) {
								MyLog.ExceptionLog(e);
							}
							 
							if(!sLast_bookID.equals("") && !sLast_bookID.equals("0")){
								// The returned array is read as book name at index 0, studied
								// count at 1 and word count at 2.
								String[] sInfo = ProjectCommon.shared(m_context).m_DBHelper.GetLastBookInfo(Integer.parseInt(sLast_bookID));
								Intent intent = new Intent();
						        intent.putExtra("BookName", sInfo[0]);
						        intent.putExtra("BookID", Integer.parseInt(sLast_bookID));
						        intent.putExtra("WordCount", Integer.parseInt(sInfo[2]));
						        intent.putExtra("StudiedCount", Integer.parseInt(sInfo[1]));
						        intent.putExtra("StudyType", "WordBook");
						        intent.setClass(StudyActivity.this, WordsListActivity.class);
					            startActivityForResult(intent, ActivityResultID.Learn_WordList);
							}
						}else if(m_showysHelp){ //优秀助词
							//生成优秀助词数据信息
							ProjectCommon.shared(m_context).m_DBHelper.initExcellent_MnemonicList(m_ExtraAllWordMap, m_ExtraAllWordList);
							Intent intent = new Intent();
					        intent.putExtra("StudyType", "StudyTextExtra");
					        intent.putExtra("showGoodView", true);
					        intent.setClass(StudyActivity.this, WordsListActivity.class);
				            startActivityForResult(intent, ActivityResultID.Learn_WordList);
						}else{  //单词总库
							Intent intent = new Intent();
                            intent.putExtra("StudyType", "WordLibrary");
                            intent.putExtra("WordCount", m_AllWordsSum);
                            intent.putExtra("StudiedCount", m_AllStudySum);
                            intent.setClass(StudyActivity.this, WordsListActivity.class);
                            startActivityForResult(intent, ActivityResultID.Learn_WordList);
						}
					}else if(groupPosition == 1){
						// With both optional rows shown, row 1 is the excellent-mnemonic row; with
						// only one shown, row 1 is the library row.
						if(m_showLastLearn && m_showysHelp){
							ProjectCommon.shared(m_context).m_DBHelper.initExcellent_MnemonicList(m_ExtraAllWordMap, m_ExtraAllWordList);
							Intent intent = new Intent();
					        intent.putExtra("StudyType", "StudyTextExtra");
					        intent.putExtra("showGoodView", true);
					        intent.setClass(StudyActivity.this, WordsListActivity.class);
				            startActivityForResult(intent, ActivityResultID.Learn_WordList);
						}else{
							Intent intent = new Intent();
                            intent.putExtra("StudyType", "WordLibrary");
                            intent.putExtra("WordCount", m_AllWordsSum);
                            intent.putExtra("StudiedCount", m_AllStudySum);
                            intent.setClass(StudyActivity.this, WordsListActivity.class);
                            startActivityForResult(intent, ActivityResultID.Learn_WordList);
						}
				    
					}else{ //其余特殊行为单词总库
						Intent intent = new Intent();
                        intent.putExtra("StudyType", "WordLibrary");
                        intent.putExtra("WordCount", m_AllWordsSum);
                        intent.putExtra("StudiedCount", m_AllStudySum);
                        intent.setClass(StudyActivity.this, WordsListActivity.class);
                        startActivityForResult(intent, ActivityResultID.Learn_WordList);
					}
				}else{
					
					//点击已展开的大类时将其收起
					if (m_LastGroupPos == groupPosition) {
						m_LastGroupPos = -1;
					}
					
					//交由列表展开或收起大类
					bConsume = false;
				}
				return bConsume;
			}
        	
        });
            
		//listView一个监听器，监听List中的分组下的Item点击事件
        m_BookListView.setOnChildClickListener(new OnChildClickListener(){
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//是否截取该事件
				boolean bConsume = false;
			
				// The tag is the BookStruct that getChildView stored on this child view, so the
				// extras match the book shown in the row.
				BookStruct bookstruct = (BookStruct) v.getTag();
                
                Intent intent = new Intent();
                intent.putExtra("BookName", bookstruct.m_sBookName);
                intent.putExtra("BookID", bookstruct.m_nBookID);
                intent.putExtra("WordCount", bookstruct.m_WordCount);
                intent.putExtra("StudiedCount", bookstruct.m_StudiedCount);
                intent.putExtra("StudyType", "WordBook");
                intent.setClass(StudyActivity.this, WordsListActivity.class);
                startActivityForResult(intent, ActivityResultID.Learn_WordList);
                
				return bConsume;
			}
        	
        });
        
        //标签栏不可见时拦截触摸，禁止滑动
        m_MyViewPager.setOnTouchListener(new OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, which stops paging while the tab bar is
				// hidden.
				return (m_linearLayout.getVisibility()!= View.VISIBLE ? true : false);  
			}
				
		});
        
	}
	
	
	//单词本展开列表的BaseExpandableListAdapter
 	class MyBookListAdapter extends BaseExpandableListAdapter {
        /**
         * Maps a book ID to the child view that last drew that book; views are recycled, so an
         * entry can point to a view now showing another book.
         */
        private HashMap<Integer ,View >m_BookItemViewMap = new HashMap<Integer,View >();//保存小类ItemView和书本ID号的键值对
        //更新BookView中的书本信息
        public void UpateBookItem(BookStruct bookstruct) {
        	// Books with no drawn view, or whose view now shows another book, are left as they
        	// are; their counts are read again when getChildView next runs.
        	View view = m_BookItemViewMap.get(bookstruct.m_nBookID);
        	if (view != null && ((BookStruct) view.getTag()).m_nBookID == bookstruct.m_nBookID) {
        		// The studied count is read again from the database, written back into the struct
        		// and the tag, and shown as "name (studied/total)".
        		bookstruct.m_StudiedCount = ProjectCommon.shared(m_context).m_DBHelper.GetLearnWords_FromBook(bookstruct.m_nBookID);
        		String text = bookstruct.m_sBookName + " (" + bookstruct.m_StudiedCount + "/" + bookstruct.m_WordCount + ")";
        		TextView booktext = (TextView)view.findViewById(R.id.Book_Name_Text);
        		view.setTag(bookstruct);
        		booktext.setText(text);
        	}
		}
        
      //更新BookGropItem——大类的信息
        public void UpdateBookGroupItem() {
			if (m_allWordsView != null) {
				//单词总库更新
				m_allWordsView.setText("总词库 ("+m_AllStudySum + "/" + m_AllWordsSum+")");
			}
			
			if(m_ysWordsView != null){
				//优秀助词更新
				int AllWordsSum = ProjectCommon.shared(m_context).m_DBHelper.GetAllExcellent_MnemonicCount();
	            int AllStudySum = ProjectCommon.shared(m_context).m_DBHelper.GetAllStudyExcellent_MnemonicCount(); 
	            m_ysWordsView.setText("优秀助词 ("+AllStudySum+"/"+AllWordsSum+")");		
			}
			
			if(m_lastLearnWordsView != null && m_showLastLearn){
	            //更新上次学习单词计数
				String sLast_bookID;
				try {
					sLast_bookID = ProjectCommon.shared(m_context).m_DBHelper.getPersonalValue("last_look_bookID");
					// The last-book row text is built entirely by the database helper from the
					// stored book ID.
					String bookInfo = ProjectCommon.shared(m_context).m_DBHelper.GetLastLearnBookInfo(Integer.parseInt(sLast_bookID));
		            m_lastLearnWordsView.setText(bookInfo);
				} catch (MyDBException e) {
					MyLog.ExceptionLog(e);
				}
			}
	    }
     
      //返回分组数
        @Override
        public int getGroupCount() {
            // The placeholder list at index 0 already stands for the library row, so only the
            // other special rows are added. Example: 5 lists (placeholder plus 4 classes) with
            // m_teshuBookNum 3 give 7 groups, 3 special and 4 class rows.
            return m_BooksList.size() + (m_teshuBookNum-1);
        }

        //返回指定分组下的子项个数
        @Override
        public int getChildrenCount(int groupPosition) {
        	//大类列表开始前几行为特殊行
        	int overGroupPos = groupPosition - (m_teshuBookNum-1);
            return m_BooksList.get(overGroupPos).size();
        }

        //表示返回与给定的父列表组相关的数据
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }
    
        //表示返回与给定的子列表组项相关的数据
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        //表示返回给定的组ID
        @Override
        public long getGroupId(int groupPosition) {
            // Every ID is 0 and hasStableIds is false, so nothing here can tell rows apart by ID;
            // rows are found by position only.
            return 0;
        }

        //表示返回给定的子对象ID
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        //分组没有稳定的ID
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        //列表始终视为非空
        @Override
        public boolean isEmpty() {
            // Always reports data, even before any class is loaded, since the library row is
            // always present.
            return false;
        }

        //表示获取显示给定分组的视图
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	
            // Recycled row views are reused; each field below is set again for either kind of row
            // so nothing stale from the previous use is kept.
            if (convertView == null){
            	convertView = LayoutInflater.from(StudyActivity.this).inflate(R.layout.book_class_item, null);
            }	

            ImageView signPic = (ImageView) convertView.findViewById(R.id.signPic);
            ImageView arraPic = (ImageView) convertView.findViewById(R.id.arrawPic);
            TextView ClassNameText = (TextView) convertView.findViewById(R.id.Class_Name_text);
            
            //前m_teshuBookNum行为特殊行
            if(groupPosition < m_teshuBookNum){
        		arraPic.setImageResource(R.drawable.next); //特殊行为next指向图片
        		signPic.setVisibility(View.VISIBLE);
        		
        		if (groupPosition == 0) {
        			if (m_showLastLearn) {
        				// Capturing the TextView here lets UpdateBookGroupItem update this row
        				// later without redrawing the list.
        				m_lastLearnWordsView = ClassNameText;
        				signPic.setImageResource(R.drawable.cell_sign);
        			}else if(m_showysHelp) {
        				m_ysWordsView = ClassNameText;
        				signPic.setImageResource(R.drawable.privilege_tb);
        			}else{
        				m_allWordsView = ClassNameText;
        				signPic.setImageResource(R.drawable.book_learn_all);
        			}
				} else if (groupPosition == 1){
					if (m_showLastLearn && m_showysHelp) {
						m_ysWordsView = ClassNameText;
        				signPic.setImageResource(R.drawable.privilege_tb);
					}else {
						m_allWordsView = ClassNameText;
        				signPic.setImageResource(R.drawable.book_learn_all);
					}
				}else {
					m_allWordsView = ClassNameText;
    				signPic.setImageResource(R.drawable.book_learn_all);
				}
        		// Writes current counts into every captured special-row TextView, including the
        		// one just captured.
        		UpdateBookGroupItem();
            }else{
            	//大类列表开始前几行为特殊行
            	int overGroupPos = groupPosition - (m_teshuBookNum-1);
            	
            	// A class row shows the class name of its first book and the number of books, e.g.
            	// "name (4)".
            	String text = m_BooksList.get(overGroupPos).get(0).m_sClassName+ " (" + m_BooksList.get(overGroupPos).size() + ")";
            	ClassNameText.setText(text);
                
                signPic.setVisibility(View.GONE);
                //改变辅助图片
                if (isExpanded) {
                	arraPic.setImageResource(R.drawable.up);
                }else{
                	arraPic.setImageResource(R.drawable.down);
                }
            }
            
            return convertView;
        }

        //表示获取一个视图显示给定组的子列表项
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	//大类列表开始前几行为特殊行
        	int overGroupPos = groupPosition - (m_teshuBookNum-1);
        	
        	
        	if (convertView == null){
        		convertView = LayoutInflater.from(StudyActivity.this).inflate(R.layout.book_item, null);    
        	}
            
        	ArrayList<BookStruct> temp = m_BooksList.get(overGroupPos);
        	// A child position past the end of its class fails the assertion at once, with a
        	// message listing the positions and list sizes.
        	if (temp.size() <= childPosition) {
				Assert.assertTrue("getChildView：====groupPosition-overGroupPos-m_teshuBookNum："+groupPosition+"-"+overGroupPos+"-"+m_teshuBookNum+"====单词本个数："+
						m_BooksList.size()+"====当前大类的本的个数"+temp.size(), false);
			}
        	BookStruct bookstruct = m_BooksList.get(overGroupPos).get(childPosition);
            // The studied count is read from the database on every draw, so collapsing and
            // expanding a class is enough to refresh its books.
            bookstruct.m_StudiedCount = ProjectCommon.shared(m_context).m_DBHelper.GetLearnWords_FromBook(bookstruct.m_nBookID);
            int WordCount = bookstruct.m_WordCount;
            int StudiedCount = bookstruct.m_StudiedCount;
            String text = bookstruct.m_sBookName + " (" + StudiedCount + "/" + WordCount + ")";
            
            
            
            TextView booktext = (TextView) convertView.findViewById(R.id.Book_Name_Text);
            booktext.setText(text);
            // The tag carries the book to onChildClick and to UpateBookItem's check that the view
            // still shows this book.
            convertView.setTag(bookstruct);
            
            m_BookItemViewMap.put(bookstruct.m_nBookID,convertView);//每当ChildView更新了，就存入最新的计数信息
            
            ImageView overPic = (ImageView) convertView.findViewById(R.id.overPic);
            
            // A book counts as finished when its studied count equals its word count, which also
            // holds for a book with 0 words; finished books get the marker image and green text.
            if (StudiedCount == WordCount) {
            	overPic.setVisibility(View.VISIBLE);
            	booktext.setTextColor(getResources().getColor(R.color.qian_green));
			}else {
				overPic.setVisibility(View.GONE);
				booktext.setTextColor(getResources().getColor(R.color.black));
			}
            
            return  convertView;
        }

        //表示孩子是否可选行
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        //返回长,来表示给定的一组合一个孩子的ID
        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
            }

        //返回组合后的分组ID
        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		//展开新的大类时收起上一个展开的大类
		@Override
		public void onGroupExpanded(int groupPosition) {
			// Keeps at most one class open: a different class being expanded collapses the one
			// recorded before.
			if ( m_LastGroupPos != groupPosition) {
				if( m_LastGroupPos !=-1){
					m_BookListView.collapseGroup( m_LastGroupPos );
				}
			}
			 m_LastGroupPos = groupPosition;
		}

    }
 	
 	
 	//重置特殊行的计数View并初始化BookView中的本列表
 	public static void ResetBookList(Context context) {
 		// Dropping the captured special-row views stops UpdateBookGroupItem from writing to rows
 		// from the old layout; they are captured again on the next draw.
 		m_lastLearnWordsView = null;
 		m_ysWordsView = null;
 		m_allWordsView = null;
 		StudyActivity.InitBookList(context);
 	}
 		
	public static void UpdateBookInfo(int AddNum){
	    // Collapsing and expanding the open class makes getChildView run again, which reads each
	    // book's studied count from the database again. The special rows are counted first, as
	    // changeExpandedGroupPos has already moved the position past a new last-book row.
	    if(m_BooksList != null && m_LastGroupPos != -1){
	    	CheckTeShuCell(m_context);
	    	StudyActivity.m_BookListView.collapseGroup(m_LastGroupPos);	
			StudyActivity.m_BookListView.expandGroup(m_LastGroupPos);
	    }

		if (m_MyBookListAdapter != null) {
			// The added count goes straight into the cached total. Example: 120 studied plus
			// AddNum 5 makes the library row show 125 over the word total.
			StudyActivity.m_AllStudySum += AddNum;
			m_MyBookListAdapter.UpdateBookGroupItem();
		}
	}
		
    // 收起当前展开的分组并将记录的位置后移一位
 	public static void changeExpandedGroupPos()
  	{
  		if(m_MyBookListAdapter != null) {
			m_BookListView.collapseGroup(m_LastGroupPos);
		}
  		m_LastGroupPos++;
  	}
 	
 	// 根据文件开头的BOM判断编码
 	public static String codeString(String fileName) throws Exception{
        BufferedInputStream bin = new BufferedInputStream(
        		new FileInputStream(fileName));
        // The first two bytes are joined as a big-endian number. Example: bytes EF BB give 0xefbb
        // and "UTF-8"; FE FF give 0xfeff and "UTF-16BE". Any other start gives "GBK".
        int p = (bin.read() << 8) + bin.read();
        String code = null;
        switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                code = "GBK";
        }
    
        bin.close(); //关闭流
        return code;
    }
 	
 	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either the request code or the result code matching the file-list ID is enough to load
		// the file.
		if(requestCode == ActivityResultID.Learn_FileList || resultCode == ActivityResultID.Learn_FileList){
			if(data != null){
				String FileName = data.getStringExtra("FileName");
					if(FileName != null){
						// The box is cleared before reading, so if reading fails the exception is
						// logged and the box stays empty.
						m_AddWordsEditText.setText("");
						try {
							boolean isDefault = data.getBooleanExtra("isDefault", false);
							InputStream in = null;
							String encoding = "UTF-8";
							// Bundled files come from the assets "books" folder and are decoded as
							// UTF-8; local files are in the app's text directory and their
							// encoding comes from codeString.
							if(isDefault){
								in = getResources().getAssets().open("books/"+FileName);
							}else{
								FileName = ProjectCommon.shared(m_context).getFileTextDir()+"/"+FileName;
								m_ReadingFile = new File(FileName);
								if (m_ReadingFile != null) {
									encoding = codeString(FileName);
									MyLog.log("\nencoding:"+encoding+"\n", MyLog.I);
									in = new FileInputStream(m_ReadingFile);
								}
							}
							
							if (in != null) {
								byte[]buffer = new byte[in.available()];
								in.skip(0);
								StringBuilder strBuilder = new StringBuilder(); 
								// Each chunk read is decoded on its own with the chosen encoding
								// and appended, and the whole text replaces the box content in one
								// step.
								for (int len = 0; (len = in.read(buffer)) > 0;) {
									strBuilder.append(new String(
											buffer, 0, len,encoding)); 
								}
								in.close();
								m_AddWordsEditText.setText(strBuilder.toString());
							}
						} catch (Exception e) {
							MyLog.ExceptionLog(e); 
						}
					}
			}
		}
 	}

	//初始化BookList
 	private static void InitBookList(Context context) {
 		// Totals are cached here for the library row and for the extras passed when it is clicked.
 		m_AllWordsSum = ProjectCommon.shared(context).m_DBHelper.GetAllWordsCount();
 		m_AllStudySum = ProjectCommon.shared(context).m_DBHelper.GetAllStudyWordsCount();
 		
 		//总单词库也占据列表中的第一个位置
 		m_BooksList = new ArrayList<ArrayList<BookStruct>>();
 		ArrayList<BookStruct>class_book_list = new ArrayList<BookStruct>();
 		// This placeholder stands in for the library row, so index 0 of m_BooksList is never drawn
 		// as a class.
 		class_book_list.add(new BookStruct(0, 0,"", "", m_AllWordsSum, m_AllStudySum));
 		m_BooksList.add(class_book_list);
 		//初始化单词本信息列表
 		ProjectCommon.shared(context).m_DBHelper.InitBooksList(m_BooksList);
	}
	
	@Override
    protected void onStop() {
		super.onStop();
    }
	
    @Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		
		//设置上次学习、优秀助词变量
		StudyActivity.CheckTeShuCell(m_context);
		
		if (m_LastGroupPos != -1) {
			m_BookListView.expandGroup(m_LastGroupPos);
		}
		
		if (m_MyBookListAdapter != null) {
			// Makes the list redraw, which re-reads every visible book's studied count and the
			// special-row counts.
			m_MyBookListAdapter.notifyDataSetChanged();//适配器更新数据
		}
	}
	
	//刷新单词列表
	public static void UpdateStudyList(Context context) {
		if (m_MyBookListAdapter != null) {
			// The expanded class is forgotten because positions may shift after the rebuild.
			m_LastGroupPos = -1;
			//刷新单词本页数据
			ResetBookList(context);
			
			//设置上次学习、优秀助词变量
			CheckTeShuCell(context);

			//重新设置适配器以刷新单词本页
			m_BookListView.setAdapter(m_MyBookListAdapter);
		}
	}

	// 设置上次学习、优秀助词变量
	public static void CheckTeShuCell(Context context) {
		// 获得上次学习
		try {
			ProjectCommon pCommon = ProjectCommon.shared(context);
			String sLast_bookID = pCommon.m_DBHelper.getPersonalValue("last_look_bookID");
			// The count is rebuilt from 1 each call and raised once for each optional row that is
			// shown.
			m_teshuBookNum = 1;
			if (!sLast_bookID.equals("")) {
				// A stored book ID that no longer matches a book is cleared, so its row is hidden
				// from now on.
				if (!pCommon.m_DBHelper.checkBooksID(Integer.parseInt(sLast_bookID))) {
					pCommon.m_DBHelper.UpdatePersonalValue_isNeed("last_look_bookID","");
					m_showLastLearn = false;
				} else {
					m_showLastLearn = true;
					m_teshuBookNum ++;
				}
			} else {
				m_showLastLearn = false;
			}

			// 优秀助词
			if (pCommon.m_DBHelper.getPersonalValue("specialBook").equals("1")) {
				String username = pCommon.m_DBHelper.getPersonalValue("account");
				String PrivilegeLevel = pCommon.m_DBHelper.getPersonalValue("nLevel");
				if (PrivilegeLevel.equals("")) {
					PrivilegeLevel = "0";
				}
				
				// The row needs specialBook "1", a non-empty account and a level of at least 1; an
				// empty level counts as 0. Example: account set and nLevel "2" shows it, nLevel ""
				// hides it.
				if (!username.equals("") && 1 <= Integer.parseInt(PrivilegeLevel)) {
					m_showysHelp = true;
					m_teshuBookNum++;
				} else {
					m_showysHelp = false;
				}
			} else {
				m_showysHelp = false;

			}
		} catch (MyDBException e) {
			// Values assigned before the error keep their new values; the rest keep their old
			// ones.
			MyLog.ExceptionLog(e);
		}
	}
    	
	//计划进度提示
	private void StudyPanelPrompt() {
    	try {
    		final ProjectCommon pCommon = ProjectCommon.shared(m_context);
	    	boolean IsNotPromptAnymore = pCommon.m_DBHelper.CheckIsStudyPanelPrompt();
	        // Prompts only while the user has not opted out and there are words waiting for
	        // review.
	        if (!IsNotPromptAnymore && ReviewActivity.GetNeedReviewWordCount() > 0) {
	        	String msg = "建议你复习完所有单词后再进行学习，《完美规划》会根据你复习的实时结果，及未来几天内的复习压力，动态计算出今天合适的学习数，达到理想的平衡压力效果。";
	        	AlertDialog dialog = new AlertDialog.Builder(StudyActivity.this)
	        	.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setMessage(msg).setPositiveButton("以后不再提示",
	        		new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// The opt-out is written in a transaction that is always ended in
	                    	// finally, and is marked successful only if the update does not throw.
	                    	pCommon.m_DBHelper.BeginTransaction();
	                        try {
	                        	pCommon.m_DBHelper.UpdateStudyPanelPrompt();
	                        	pCommon.m_DBHelper.SetTransactionSuccessful();
	                        } catch (Exception e) {
	                        	MyLog.ExceptionLog(e);
	                		} finally {
	                			pCommon.m_DBHelper.EndTransaction();
	                		}
	                    }
	                }
	        	).setNegativeButton("我知道了",null).create();
	        	
	        	dialog.show();
	        }            
    	} catch (Exception e) {
    		MyLog.ExceptionLog(e);
		}
	}
	    
    @Override
    protected void onPause() {
    	String sText = m_AddWordsEditText.getText().toString();
    	// Empty text does not overwrite the file, so text saved earlier comes back on the next
    	// onCreate.
    	if (!sText.equals("")) {
    		try {
        		File file = new File("/data/data/tool.english_study_tool/EditWords.txt");
    
    	        if (file.exists() && file.isFile()) {
    	            file.delete();
    	        }
    	        file.createNewFile();
    	        FileOutputStream output = new FileOutputStream(file);
    	        // Encoded with the platform default charset, the same one onCreate uses to read it
    	        // back.
    	        output.write(sText.getBytes());
    	        output.flush();
    	        output.close();
    		} catch (Exception e) {
    			MyLog.ExceptionLog(e);
    		}
    	}
	    super.onPause();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The back key skips Activity's default handling and is reported as not handled.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    		return false;
    	else
    		return  super.onKeyDown(keyCode, event);
    }
    
   
    class MyPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() 
        {
            // Two pages: the book list at 0 and the text page at 1, in the order onCreate added
            // them.
            return m_ViewList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) 
        {
        }

        @Override
        public int getItemPosition(Object object) {
            //必须返回POSITION_NONE，否则调用notifyDataSetChanged()无效
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) 
        {
            ((ViewPager) container).addView(m_ViewList.get(position));
            return m_ViewList.get(position);
        }

        @Override
        public void startUpdate(View container) 
        {
        }

        @Override
        public void finishUpdate(View container) 
        {
        }

        @Override
        public boolean isViewFromObject(View view, Object o) 
        {
            // instantiateItem returns the page view itself as the key, so a plain reference
            // comparison is enough.
            return view == o;
        }

        @Override
        public Parcelable saveState() 
        {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) 
        {
        }

    }
    
    class MyPagerChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        	// Reading the current item on each scroll-state change keeps the tab backgrounds right
        	// after a swipe as well as after a tap.
        	int selnum = m_MyViewPager.getCurrentItem();
        	if(selnum==0){
        		m_wordsBtn.setBackgroundResource(R.drawable.tab_s);
                m_textBtn.setBackgroundResource(R.drawable.tab_n);
        	}else{
        		m_wordsBtn.setBackgroundResource(R.drawable.tab_n);
                m_textBtn.setBackgroundResource(R.drawable.tab_s);
        	}
        }
    }
    
    /***********************************************
     *********************查单词部分****************
     ***********************************************/
    
  //解析textView中的内容
    private void ExtraWords() {
		// Parsing runs on the calling thread between showing and cancelling the progress dialog.
		EnglishStudyTool.m_MyMsgDialog.ShowProgressDialog("正在解析文本信息！", this);
	    
		//解析文字，放到对应列表
	    WordsMgr.ExtraWords(m_ExtraAllWordMap, m_ExtraAllWordList,
	    		m_AddWordsEditText.getText().toString(), this);
	    	    
		EnglishStudyTool.m_MyMsgDialog.CancelProgressDialog();
		
		//有解析出的单词时打开单词列表
		if (m_ExtraAllWordList.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("StudyType", "StudyTextExtra");
	        intent.setClass(this, WordsListActivity.class);
            startActivityForResult(intent, ActivityResultID.Learn_WordList);
		}
	}

    public static TreeMap<String, WordDataStruct> GetExtraWordsMap() {
    	return m_ExtraAllWordMap;
	}
    
    public static ArrayList<WordDataStruct> GetExtraWordsList() {
    	return m_ExtraAllWordList;
	}
    
 	// 重新生成优秀助词列表信息
    public static void refreshWordListInfo(Context context){
    	// Replaces the shared map and list contents with excellent-mnemonic data, as a click on
    	// that special row does.
    	ProjectCommon.shared(context).m_DBHelper.initExcellent_MnemonicList(m_ExtraAllWordMap, m_ExtraAllWordList);
    }
    
    
    //ExtractWordsBtn的监听器
    class ExtractWordsBtnListener implements OnClickListener{
    	
        @Override
        public void onClick(View v) {
        	// Runs the parse and opens the word list when any words are found.
        	ExtraWords(); //统计单词并显示到list
        }
    }
    
    
}

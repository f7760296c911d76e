/*
 * Activity where the user types letters, sees matching words, and adds each word to study or
 * removes it. Each keystroke refills m_ListData from the database through MyEditTextWatcher, and
 * MyAdapter draws each row with a button chosen from the word's current learn state. Button clicks
 * run learnWord or del_learnWord in a transaction and then refresh the list. When the main app's
 * database helper exists, they also update its review list, book count and tab. The database is
 * copied and opened in onCreate, before any search can run.
 */
package tool.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.review.ReviewActivity;
import tool.english_study_tool.study.StudyActivity;

public class AddWords_WidgetActivity extends Activity {

	/**
	 * Each row holds the word id as text at index 0, the title at 1 and the info line at 2; the id
	 * is parsed with Integer.parseInt wherever it is used.
	 */
	private ArrayList<String[]> m_ListData;
	private MyAdapter m_Adapter;
	private ListView m_ListView;
	
	private DBHelper m_dbhelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addwords_widgetlayout);
		
		// Phones are locked to portrait; tablets are locked to whichever orientation they had at
		// creation.
		if( (!ProjectCommon.shared(this).m_IsTabletPC) ){
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}else{
			Configuration config = getResources().getConfiguration();
    		
    		if( config.orientation == Configuration.ORIENTATION_LANDSCAPE ){
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		}else{
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    	}
	
		EditText SearchEdit = (EditText)findViewById(R.id.SearchWordEdit);
		SearchEdit.addTextChangedListener( new MyEditTextWatcher() );
		
		m_ListData = new ArrayList<String[]>();
		
		m_ListView = (ListView)findViewById(R.id.word_list);	
		//为ListView准备适配器
  		m_Adapter = new MyAdapter();
  		m_ListView.setAdapter(m_Adapter);
  		// Hidden until a search returns at least one word.
  		m_ListView.setVisibility(View.GONE);
  		
		//拷贝数据库并打开
		try {
			// A copy failure is only logged; the helper is still opened on whatever file is at the
			// path.
			ProjectCommon.shared(this).CopyDataBase();
		} catch (IOException e) {
			MyLog.ExceptionLog(e);
		}	  
		m_dbhelper = new DBHelper(this, ProjectCommon.shared(this).getData_PATH() + ProjectCommon.shared(this).m_DBName );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    
	
    //点击生词本的单词图标，加入背诵
	private void learnWord(int position) {

		// The position comes from the button tag set in getView, so it indexes the list as
		// currently filled. SetTransactionSuccessful runs only after the insert returns, so a
		// failed parse or insert is logged and EndTransaction in finally closes the transaction
		// without that mark.
		String[] NoteInfo = m_ListData.get(position);
		
	try{
		//开始事务
	    m_dbhelper.BeginTransaction();
	    //以2001年1月1日（东八区）为起点的秒数
	    long time = ( System.currentTimeMillis()/1000 - 978278400 );
	    m_dbhelper.AddNewStudyWord( Integer.parseInt(NoteInfo[0]), time  );
	    m_dbhelper.SetTransactionSuccessful();
	    
	} catch (Exception e) {
		MyLog.ExceptionLog(e);
	} finally
	{
		m_dbhelper.EndTransaction();
	}
		
	// Redrawing reruns getView, which rereads the learn state and swaps the row's button to the
	// remove icon.
	m_Adapter.notifyDataSetChanged();
	
	//如果主程序同时运行着
	if( ProjectCommon.shared(this).m_DBHelper != null ){
		MyLog.log("add. learnenglish is running!", MyLog.I);
		
        //加入复习列表
        ReviewActivity.AddReviewWord( this, Integer.parseInt(NoteInfo[0]) );

        //界面总词汇数改变
        StudyActivity.UpdateBookInfo( 1 );
        //切换到第一个标签页
        EnglishStudyTool.changeTab(0);

	}else{
		MyLog.log("add. learnenglish is not running!", MyLog.I);
	}
	
	}
	
    //点击已经添加的单词图标，删除词汇，回到未背诵的界面
	private void del_learnWord(int position) {
		// Mirrors learnWord: deletes the study record inside a transaction, redraws so the row
		// returns to the add button, then updates the main app if it is running.
		String[] NoteInfo = m_ListData.get(position);
		
	try{
		//开始事务
	    m_dbhelper.BeginTransaction();
	    m_dbhelper.delete_StudyWord( Integer.parseInt(NoteInfo[0]) );
	    m_dbhelper.SetTransactionSuccessful();
	    
	} catch (Exception e) {
		MyLog.ExceptionLog(e);
	} finally
	{
		m_dbhelper.EndTransaction();
	}
		
	m_Adapter.notifyDataSetChanged();
	
	//如果主程序同时运行着
	if( ProjectCommon.shared(this).m_DBHelper != null ){
		MyLog.log("del. learnenglish is running!", MyLog.I);
		
        //从复习列表中删除
        ReviewActivity.delReviewWord( this, Integer.parseInt(NoteInfo[0]) );

        //界面总词汇数改变
        StudyActivity.UpdateBookInfo( -1 );
        //切换到第一个标签页
        EnglishStudyTool.changeTab(0);

	}else{
		MyLog.log("del. learnenglish is not running!", MyLog.I);
	}
	
		
	}
	

		/**
		 * getItem and getItemId return fixed values; rows are read straight from m_ListData by
		 * position.
		 */
		class MyAdapter extends BaseAdapter {
			
	  		public MyAdapter() {
	  			
	  		}
	  		
			@Override
			public int getCount() {
				return m_ListData.size();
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
				String[] NoteInfo = m_ListData.get(position);
				//如果缓存convertView为空，则需要创建View
				if(convertView == null)
				{
					// 把单个的item布局解析成View对象
					convertView = LayoutInflater.from(AddWords_WidgetActivity.this).inflate(R.layout.aw_listitem_widget, null);
				}

				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView info = (TextView) convertView.findViewById(R.id.info);
				title.setText(NoteInfo[1]);
				info.setText(NoteInfo[2]);

				//设置按钮属性	
				Button ChangeStateBtn = (Button) convertView.findViewById(R.id.sel_btn);
				ImageView btnbg = (ImageView) convertView.findViewById(R.id.image_btnbg);
				// Views are recycled, so the row's position is stored on the button and read back
				// at click time rather than captured.
				ChangeStateBtn.setTag(position);
				
				//这里根据listview是 未加进背诵，还是正在背诵，还是背诵完成，用不同的按钮
				String[] wordState = m_dbhelper.getWordsLearnState( Integer.parseInt(NoteInfo[0]) );
				if( wordState[0].equals("1") )
				{
					if( wordState[1].equals("1") ){
						//设置按钮图片
						btnbg.setImageResource(R.drawable.widget_learnd);
						ChangeStateBtn.setClickable(false);
					}else{
						//设置按钮图片
						btnbg.setImageResource(R.drawable.widget_dw);
						ChangeStateBtn.setClickable(true);
						
			            //该list需要删除的生词位置
				        ChangeStateBtn.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	int position = Integer.parseInt( v.getTag().toString() );
				            	del_learnWord(position);
				            }			    		
				        });
					}
				}else{
					//设置按钮图片
					btnbg.setImageResource(R.drawable.widget_aw);
					ChangeStateBtn.setClickable(true);
					
		            //该list需要加入背诵的生词位置
			        ChangeStateBtn.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	int position = Integer.parseInt( v.getTag().toString() );
			            	learnWord(position);
			            }
			    		
			        });
				}

				
				return convertView;
			}
		}
		
		class MyEditTextWatcher implements TextWatcher{
			@Override
			public void afterTextChanged(Editable s) {
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
				// Input is lowercased before querying, and an empty box just clears the list.
				// Setting the adapter again after refilling makes the list redraw from the new
				// data.
				String sWord = s.toString().toLowerCase();
				
				if( !sWord.equals("") ){
					//清空list
					m_ListData.clear();
					m_dbhelper.getWordsFromChar(sWord, m_ListData);
					m_ListView.setAdapter(m_Adapter);
					
				}else{
					//清空list
					m_ListData.clear();
					m_ListView.setAdapter(m_Adapter);
				}
				
				if( m_ListData.size() > 0 ) m_ListView.setVisibility(View.VISIBLE);
				else m_ListView.setVisibility(View.GONE);
			}


		} 


}

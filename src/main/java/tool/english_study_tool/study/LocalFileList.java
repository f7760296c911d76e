/*
 * Lists the texts the user can study: one built-in story first, then each regular file in the
 * app's text directory. Choosing an entry returns its file name and a built-in flag to the caller
 * as a Learn_FileList result. Files found on disk must have a "txt" extension and be at most 300K.
 * m_FileNameList holds the real names and m_FileShowNameList the display names, kept at the same
 * indexes so a list position selects both.
 */
package tool.english_study_tool.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import tool.com.ProjectCommon;
import tool.com.ProjectCommon.ActivityResultID;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.help.HelpItemActivity;

public class LocalFileList extends BaseActivity
{
    private ArrayList<String> m_FileShowNameList; 
    private ArrayList<String> m_FileNameList; 
	private ListView m_FileListView;	
	/**
	 * Number of built-in entries at the head of the lists; positions below it skip the extension
	 * and size checks.
	 */
	private int m_defaultTextNum; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	setContentView(R.layout.file_list);
    	super.onCreate(savedInstanceState);
    	
		Button ExitBtn = (Button)findViewById(R.id.ExitBtn);
		ExitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(LocalFileList.this, StudyActivity.class);
				// Leaving this way returns the same result code but with no FileName extra.
				setResult(ActivityResultID.Learn_FileList, intent);
				finish();
			}
		});
		
		Button helpBtn = (Button) findViewById(R.id.HelpBtn); 
		helpBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(LocalFileList.this, HelpItemActivity.class);
				intent.putExtra("Url", "wen_ben.html");
				intent.putExtra("Title", "文件上传介绍");
				intent.putExtra("ExitBtnName", "文本列表");
	        	startActivity(intent);
			}
		});
		
		m_FileListView = (ListView)findViewById(R.id.FileListView);
		m_FileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) 
			{
				// The position indexes the real-name list, which lines up with the displayed list
				// because both are filled together.
				String FileName = m_FileNameList.get(position);
				// 内置文件
				if(position < m_defaultTextNum)
				{
					Intent intent = new Intent();
					intent.putExtra("FileName", FileName);
					intent.putExtra("isDefault", true);
					intent.setClass(LocalFileList.this, StudyActivity.class);
					setResult(ActivityResultID.Learn_FileList, intent);
					finish();
                    return; 
				}
				// 其他文件
				if(getExtensionName(FileName).equals("txt"))
				{
					// 文本文件支持
					File ReadingFile = new File(ProjectCommon.shared(LocalFileList.this).getFileTextDir() + "/" + FileName);
                    if(ReadingFile != null)
                    { 
                        // 307200 bytes is 300 × 1024, so a file of exactly that size is accepted;
                        // File.length returns 0 for a file that has vanished since listing, so
                        // such a file passes.
                        if(ReadingFile.length() <= 307200) // smaller than 300K
                        { 
                            Intent intent = new Intent();
                            intent.putExtra("FileName", FileName);
                            intent.putExtra("isDefault", false);
                            intent.setClass(LocalFileList.this, StudyActivity.class);
                            setResult(ActivityResultID.Learn_FileList, intent);
                            finish();
                        }
                        else
                        {
                            // 过大
    						EnglishStudyTool.m_MyMsgDialog.ShowToast("文件过大，请隔成小文本上传!", LocalFileList.this);                                
                        }
                    }
				}
				else
				{
					// 其他文件
					EnglishStudyTool.m_MyMsgDialog.ShowToast("我们仅支持txt的文本文件!", LocalFileList.this);
				}
				
			}
		});
		
		InitFileList();		
    }
	
	/* 获取文件扩展名 */
	public String getExtensionName(String filename) 
    { 
        // Returns the text after the last dot, e.g. "a.b.txt" gives "txt"; the compare is
        // case-sensitive, so "A.TXT" gives "TXT" and is rejected.
        if ((filename != null) && (filename.length() > 0))
        { 
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length() - 1))) 
            { 
                return filename.substring(dot + 1); 
            } 
        } 
        // With no dot, or a dot as the last character as in "notes.", the whole name is returned.
        return filename; 
    }
	
	private void InitFileList()
	{
		m_defaultTextNum = 0;
		
		m_FileNameList = new ArrayList<String>(); 
		m_FileShowNameList = new ArrayList<String>();
		// 添加默认文件
		m_FileNameList.add("SnowWhite.txt");
		m_FileShowNameList.add("白雪公主.txt");
		// The built-in story takes index 0, so m_defaultTextNum ends at 1.
		m_defaultTextNum++;
		
		File FileDir = new File(ProjectCommon.shared(this).getFileTextDir());
        // listFiles returns null if the directory is missing or unreadable, leaving only the
        // built-in entry.
        File[] FileArray = FileDir.listFiles(); 
        if(FileArray != null)
        {
            for(int i = 0; i < FileArray.length; ++i)
            {
                File tempFile = FileArray[i];
                // Subdirectories are skipped, and a file's real name is also used as its display
                // name.
                if(tempFile.isFile())
                {
                    m_FileNameList.add(tempFile.getName());                    
                    m_FileShowNameList.add(tempFile.getName());                    
                }
            }
        }
        // 显示文本列表
        if(m_FileNameList.size() > 0)
        {
            m_FileListView.setAdapter(new ArrayAdapter<String>(this,  R.layout.file_item, R.id.text_view,  m_FileShowNameList));
        }
	}

}

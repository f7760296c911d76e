/*
 * Shows the privilege-level screen: it reads the stored level, puts it in the title, and fills a
 * sectioned list whose rows open help pages. The list is a list of sections, and each section is
 * an array of row tags passed to TeQuanListViewAdapter. A tap gives a flat position, which is
 * mapped back to a section and row by walking those arrays in order. The static m_DownFileState
 * follows the lifecycle: it is 1 after create or resume and 2 after pause.
 */
package tool.english_study_tool.setup.tequan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.R;
import tool.english_study_tool.help.HelpItemActivity;

public class TeQuanActivity extends BaseActivity 
{
	private Context m_context;
    /**
     * Static, so other classes can read it without an instance; it is written only in onCreate,
     * onResume and onPause here.
     */
    public static int m_DownFileState = 1;						//1: ON FOREGROUND; 2：ON BACKGROUND
    
	private TextView m_TitleText;								// 标题
	private Button m_ExitBtn;									// 退出
	private ListView m_ListView;								// 列表
	/**
	 * Each element is one section, and its array length is that section's row count; the click
	 * handler depends on this layout matching what the adapter shows.
	 */
	private static List<String[]> m_adapterData;				// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tequan);	
		
		// m_context is this Activity.
		m_context = this;				
       	// The field is static, so a previous instance may have left it at 2; it is reset here.
       	m_DownFileState = 1;
        // Only non-tablet devices are locked to portrait; tablets keep free rotation.
        if(!ProjectCommon.shared(this).m_IsTabletPC)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        //取出当前等级
        String PrivilegeLevel = "";
        // If the database read throws, the exception is only logged and the level stays empty,
        // which the check below turns into "0".
        try
        {
        	PrivilegeLevel = ProjectCommon.shared(this).m_DBHelper.getPersonalValue("nLevel");
        }
        catch(MyException.MyDBException e)
        {
        	MyLog.ExceptionLog(e);
        }
        // A missing level is shown as level 0 in the title.
        if(PrivilegeLevel.equals(""))
        {
        	PrivilegeLevel = "0";
        }

   	 	// 标题
        m_TitleText = (TextView) findViewById(R.id.ViewNameText);
        m_TitleText.setText("特权等级（" + PrivilegeLevel + "级）");        
        
        // 退出
        m_ExitBtn = (Button) findViewById(R.id.SelViewBtn);
        m_ExitBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// 直接退出
				Intent intent = new Intent();
				// Returns result code 0 with an empty intent to the caller.
				setResult(0, intent);
				finish();
			}
        });
                
        // ListView

        m_ListView = (ListView)findViewById(R.id.tequan_list);
        InitListInfo();
	}
	
	
	/**
	 * Builds six sections with 1, 1, 3, 2, 1 and 1 rows, 9 rows in all; their order must match the
	 * section numbers tested in the click handler.
	 */
	private void InitListInfo()
	{
		// 以后加新功能请按顺序添加
    	m_adapterData = new ArrayList<String[]>();  
    	// 0
    	String[] section0 = new String[1]; 
    	section0[0] = "single";
    	m_adapterData.add(section0);
    	// 1
    	String[] section1 = new String[1]; 
    	section1[0] = "single";
    	m_adapterData.add(section1);
    	// 2
    	String[] section2 = new String[3]; 
    	section2[0] = "begin";
    	section2[1] = "cell";
    	section2[2] = "end";
    	m_adapterData.add(section2);
    	// 3
    	String[] section3 = new String[2]; 
    	section3[0] = "begin";
    	section3[1] = "end";
    	m_adapterData.add(section3);
    	// 4
    	String[] section4 = new String[1]; 
    	section4[0] = "single";
    	m_adapterData.add(section4);
		// 5
		String[] section5 = new String[1]; 
		// The click handler has no branch for section 5, so tapping this row does nothing.
		section5[0] = "null";
		m_adapterData.add(section5);
    	

        TeQuanListViewAdapter adapter = new TeQuanListViewAdapter(m_context, m_adapterData);
        m_ListView.setAdapter(adapter);
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Converts the flat position into a section and row by counting rows in order;
				// e.g. position 3 passes section 0 (index 0) and section 1 (index 1), then matches
				// the second row of section 2, giving nSection 2 and nRow 1.
				int nSection = 0;
				int nRow = 0;	
				int index = 0;
				for(int i = 0; i < m_adapterData.size(); i++)
				{
					// 段数
					int nCount = m_adapterData.get(i).length;
					for(int h = 0; h < nCount; h++)
					{					
						if(position == index)
						{
							// 赋值
							nSection = i;
							nRow = h;
							// 跳出循环
							index = -1;
							break;
						}					
						index++;
					}
					if(index == -1)
					{
						break;
					}
				}
				// 判断
				if(nSection == 0)
				{
					Intent intent = new Intent();
					intent.setClass(TeQuanActivity.this, HelpItemActivity.class);
					intent.putExtra("Url", "te_quan_jie_shao.html");
					intent.putExtra("Title", "特权功能介绍");	
					intent.putExtra("ExitBtnName", "特权");
					startActivity(intent);
				}
				else if(nSection == 1)
				{
                    Intent intentTemp = new Intent(TeQuanActivity.this, HelpItemActivity.class);
                    intentTemp.putExtra("Url", "zi_dian_mo_shi.html");
                    intentTemp.putExtra("Title", "字典模式");
                    intentTemp.putExtra("ExitBtnName", "特权");
                    startActivity(intentTemp);					
				}
				else if(nSection == 2)
				{					
					// Only the first row of section 2 opens a page; rows 1 and 2 do nothing when
					// tapped.
					if(nRow == 0)
					{
                        Intent intentTemp = new Intent(TeQuanActivity.this, HelpItemActivity.class);
                        intentTemp.putExtra("Url", "you_xiu_zhu_ji.html");
                        intentTemp.putExtra("Title", "优秀助记词汇");
                        intentTemp.putExtra("ExitBtnName", "特权");
                        startActivity(intentTemp);
					}
				}
				else if(nSection == 3)
				{
					if(nRow == 0)
					{
                        Intent intent = new Intent(TeQuanActivity.this, HelpItemActivity.class);
                        intent.putExtra("Url", "wan_gu_ci_ti_xing.html");
                        intent.putExtra("Title", "顽固词提醒");
                        intent.putExtra("ExitBtnName", "特权");
                        startActivity(intent);
					}
				}
				else if(nSection == 4)
				{
					if(nRow == 0)
					{
                        Intent intent = new Intent(TeQuanActivity.this, HelpItemActivity.class);
                        intent.putExtra("Url", "xue_xi_xin_xi.html");
                        intent.putExtra("Title", "学习信息");
                        intent.putExtra("ExitBtnName", "特权");
                        startActivity(intent);
					}
				}
			}
        });
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
    protected void onPause() 
    {
        super.onPause();
		m_DownFileState = 2;
    }
	
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        m_DownFileState = 1;
    }
}

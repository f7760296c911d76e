/*
 * Shows study statistics as one of five views picked from a dialog: a cached summary list or one
 * of four charts that are built anew each time. The selected index lives in m_ViewType.
 * InitCountView swaps the single child of m_ViewLayout to match that index, sets the heading, and
 * shows or hides the description text. onCreate and onResume both call InitCountView, so the view
 * is rebuilt from current database values whenever the screen comes back to the foreground.
 */
package tool.english_study_tool.count;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.R;

public class CountActivity extends BaseActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.count);
        
        super.onCreate(savedInstanceState);
        
        m_ViewLayout = (LinearLayout)findViewById(R.id.ViewLayout);
        m_SelViewBtn = (Button)findViewById(R.id.SelViewBtn);
        m_SelViewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CountActivity.this);

				// Item order matters: the tapped index arrives as which and is stored straight
				// into m_ViewType, so positions 0 to 4 must match the ViewType constants, from
				// summary at 0 to pressure at 4.
				String[] items = {"概要", "学习/复习", "记忆持久度", "遗忘曲线", "压力曲线"};

				// 设置一个下拉的列表选择项
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_ViewType = which;
						InitCountView();

					}
				});
				AlertDialog ad = builder.create();
				ad.show();
			}});
        
        m_ViewNameText = (TextView)findViewById(R.id.ViewNameText);
        
        m_DescText = (TextView)findViewById(R.id.DescText);
        
        // Starts on the summary view. As the activity starts, this InitCountView call is followed
        // by another one from onResume.
        m_ViewType = ViewType.SummaryCount;
        
        InitCountView();
    }
    
    /**
     * Replaces the view shown in m_ViewLayout with the one for m_ViewType. Only the child at index
     * 0 is removed, so the layout must never hold more than the single child added here. An
     * m_ViewType outside 0 to 4 leaves the layout empty and the heading blank.
     */
    private void InitCountView() {
    	
    	if (m_ViewLayout.getChildCount() > 0) {
    		m_ViewLayout.removeViewAt(0);
    	}
    	
    	// Cleared first so that an unmatched type shows no stale name.
    	m_ViewNameText.setText("");
    	
    	if (m_ViewType == ViewType.SummaryCount) {
    		m_ViewLayout.addView(GetSummaryCountView());
    		
    		m_ViewNameText.setText("概要");
    		
    		m_DescText.setVisibility(View.GONE);
    	}
    	else if (m_ViewType == ViewType.StudyAndReviewCount) {
    		// Chart objects are created on every call, so their data is read again each time; only
    		// the summary view is cached.
    		DailyStudyAndReviewChart dsrc = new DailyStudyAndReviewChart(CountActivity.this);
    		m_ViewLayout.addView(dsrc.GetChartView());
    		
    		m_ViewNameText.setText("学习/复习");
    		
    		m_DescText.setVisibility(View.VISIBLE);
    		m_DescText.setText(R.string.StudyAndReviewChartDesc);
    	}
    	else if (m_ViewType == ViewType.FamiliarityCount) {
    		DailyFamiliarityChart dfc = new DailyFamiliarityChart(CountActivity.this);
    		m_ViewLayout.addView(dfc.GetChartView());
    		
    		m_ViewNameText.setText("记忆持久度");
    		
    		m_DescText.setVisibility(View.VISIBLE);
    		m_DescText.setText(R.string.FamiliarityChartDesc);
    	}
    	else if (m_ViewType == ViewType.ForgetCount) {
    		DailyForgetChart dfc = new DailyForgetChart(CountActivity.this);
    		m_ViewLayout.addView(dfc.GetChartView());
    		
    		m_ViewNameText.setText("遗忘曲线");
    		
    		m_DescText.setVisibility(View.VISIBLE);
    		m_DescText.setText(R.string.ForgetChartDesc);
    	}
    	else if (m_ViewType == ViewType.PressureCount) {
    		DailyPressureChart dpc = new DailyPressureChart(CountActivity.this);
    		m_ViewLayout.addView(dpc.GetChartView());
    		
    		m_ViewNameText.setText("压力曲线");
    		
    		m_DescText.setVisibility(View.VISIBLE);
    		m_DescText.setText(R.string.PressureChartDesc);
    	}
    }
    
    /**
     * Inflates the summary layout once and keeps it in m_SummaryCountView, but builds a new
     * adapter from getData() on every call so the list shows current figures. The cached view can
     * be added again because InitCountView removes it from m_ViewLayout first.
     */
    private View GetSummaryCountView() {
    	if (m_SummaryCountView == null) {
    		//加载原自定义视图
            m_SummaryCountView = LayoutInflater.from(CountActivity.this).inflate(R.layout.summary_count, null);
            m_ListView = (ListView)m_SummaryCountView.findViewById(R.id.summaryListView);
    	}

        SimpleAdapter adapter = new SimpleAdapter(this, getData(), R.layout.userinfo_list, new String[] {"title", "info"}, new int[] {R.id.userinfo_title, R.id.userinfo_info});

        m_ListView.setItemsCanFocus(false);
        m_ListView.setAdapter(adapter); 
        
        return m_SummaryCountView;
    }
    
    /**
     * Builds the ten summary rows under the keys "title" and "info", which match the adapter's
     * from array. Stored personal values that are empty strings count as 0 before parsing. Any
     * exception, such as a non-numeric stored value, is logged, and the rows added so far are
     * returned, so the list can be short or empty instead of failing.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        try {
			ProjectCommon pCommon = ProjectCommon.shared(CountActivity.this);
			
			String tempStr = pCommon.m_DBHelper.getPersonalValue("nSignInAll");
			tempStr = ( tempStr.equals("") ? "0" : tempStr );		
			int nSignInAll = Integer.parseInt(tempStr);
			
			tempStr = pCommon.m_DBHelper.getPersonalValue("nSignInCur");
			tempStr = ( tempStr.equals("") ? "0" : tempStr );		
			int nSignInCur = Integer.parseInt(tempStr);
			
			tempStr = pCommon.m_DBHelper.getPersonalValue("nSignInMax");
			tempStr = ( tempStr.equals("") ? "0" : tempStr );		
			int nSignInMax = Integer.parseInt(tempStr);
      
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "当前总学习上限为：");
			// With a non-empty account the limit is GetTotalStudyLimit plus GetLMScore. Without
			// one it is GetLMScore plus a fixed 300, so a score of 20 shows 320.
			if (!pCommon.m_DBHelper.GetAccount().equals("")) {
				map.put("info", (pCommon.m_DBHelper.GetTotalStudyLimit() + pCommon.GetLMScore()) + "个");
			}
			else {
				map.put("info", (pCommon.GetLMScore() + 300) + "个");
			}
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "一共累计签到：");
			map.put("info", nSignInAll + "天");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "本次已连续签到：");
			map.put("info", nSignInCur + "天");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "最高连续签到：");
			map.put("info", nSignInMax + "天");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "已学单词总数：");
			map.put("info", pCommon.m_DBHelper.GetAllStudyWordsCount() + "个");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "累计复习次数：");
			map.put("info", pCommon.m_DBHelper.GetRememberNum() + "次");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "平均每天新学单词数：");
			// Averages are shown with one decimal, so 2.46 becomes "2.5".
			map.put("info", String.format("%.1f", pCommon.m_DBHelper.GetAVGStudyCount()) + "个");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "平均每天复习单词数：");
			map.put("info", String.format("%.1f", pCommon.m_DBHelper.GetAVGReviewCount()) + "个");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "近一周平均每天新学单词数：");
			map.put("info", String.format("%.1f", pCommon.m_DBHelper.GetLast7DaysAVGStudyCount()) + "个");
			list.add(map);
			
			map = new HashMap<String, Object>();
			map.put("title", "近一周平均每天复习单词数：");
			map.put("info", String.format("%.1f", pCommon.m_DBHelper.GetLast7DaysAVGReviewCount()) + "个");
			list.add(map);
			
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
        
        return list;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without passing the event to BaseActivity; every other key
		// takes the normal path.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		InitCountView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//控件对象
	private TextView m_ViewNameText;
	private TextView m_DescText;
	private ListView m_ListView;
	private LinearLayout m_ViewLayout;
	private Button m_SelViewBtn;
	
	private View m_SummaryCountView;
	
	/**
	 * Index of the current view; it must hold one of the ViewType values.
	 */
	private int m_ViewType = ViewType.SummaryCount;
	/**
	 * These int codes equal the dialog item positions, which lets the dialog's onClick assign
	 * which directly.
	 */
	private static class ViewType {
		public static int SummaryCount = 0;
		public static int StudyAndReviewCount = 1;
		public static int FamiliarityCount = 2;
		public static int ForgetCount = 3;
		public static int PressureCount = 4;
	}
}

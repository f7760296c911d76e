/*
 * Shows a settings list whose rows are grouped into sections, and runs the setting toggles,
 * reminder-time pickers and voice-pack downloads those rows offer. The constructor flattens the
 * per-section string arrays into one list of marker strings. getView maps each flat position back
 * to a section and row, builds a fixed layout for that row from stored personal values, then
 * rounds its background according to the marker. Toggle listeners check the account and level
 * before flipping a stored "1"/"0" value. Download listeners query the server on a worker thread,
 * goServerDownFile streams the zip, and MyHandler returns the outcome to the UI through
 * thread_callback. The static buttons, bars and handlers are captured in getView, so those rows
 * must be built before their listeners fire.
 */
package tool.english_study_tool.setup.tequan;

import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.study.StudyActivity;

/**
 * Every row is inflated fresh in getView, and which layout it gets depends only on its section and
 * row index. The marker string in mData only decides the rounded background and whether the header
 * shows.
 */
public class TeQuanListViewAdapter extends BaseAdapter {
	/**
	 * Key under which each row's marker string ("begin", "cell", "end", "single" or any other
	 * value) is stored in its map.
	 */
	public static final String ROUND_TEXT_1 = "text1";
    /**
     * One map per row, in section order, so its size is the sum of all array lengths in
     * m_cellData.
     */
    List<Map<String, Object>> mData;        
    Context mContext;
	/**
	 * Equal to the number of arrays passed in; getSection and getRow loop only this far.
	 */
	int m_SectionNum = 0;
	/**
	 * The per-section arrays as passed in; the length of each array is that section's row count,
	 * and getSection and getRow walk these lengths.
	 */
	List<String[]> m_cellData = null;
	/**
	 * Set when section 3 row 1 is built. timeBtnListener compares the clicked view to these by
	 * identity to pick which time to edit, and the time-set callbacks write the new text back to
	 * them.
	 */
	private static Button m_timeBtn1 = null;
	private static Button m_timeBtn2 = null;
	/**
	 * m_progressBar1 comes from section 2 row 2 (sound file 1) and m_progressBar2 from section 2
	 * row 1 (sound file 2). The download listeners show them, and goServerDownFile sets their max
	 * and progress.
	 */
	private static ProgressBar m_progressBar1 = null;
	private static ProgressBar m_progressBar2 = null;
	/**
	 * Replaced on every download click. The worker thread sends its result through the field, so
	 * it reaches the handler created by the most recent click.
	 */
	private static MyHandler downHandler1 = null;
	private static MyHandler downHandler2 = null;
	/**
	 * Assigned by row 0 of both section 3 and section 4, so it holds whichever of those rows was
	 * built last. switchListener3 changes its background.
	 */
	private RelativeLayout m_reviewBtnLayout = null;
	/**
	 * The reminder-time row, shown or hidden by switchListener3 when the reminder setting is
	 * switched.
	 */
	private RelativeLayout m_reviewTimeLayout = null;
	
    /**
     * nameList must not be null. Example: [{"single"}, {"begin","end"}] gives m_SectionNum 2 and
     * three maps in mData holding "single", "begin" and "end". An empty array adds a section with
     * no rows.
     */
    public TeQuanListViewAdapter(Context context, List<String[]> nameList  ) {       
        mContext = context;
        m_cellData = nameList;
        m_SectionNum = nameList.size();
        List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();  		 
		for(int i = 0 ; i < nameList.size(); i++)
		{
        	for(String strtmp : nameList.get(i))
        	{
        		Map<String, Object> map = new HashMap<String, Object>();
    			map.put(ROUND_TEXT_1, strtmp);
    			listMap.add(map);
        	}
		}
        mData = listMap;
    }

	@Override
    public int getCount() {
        // A null mData yields 0, which gives an empty list.
        return (mData == null) ? 0 : mData.size();
    } 

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the row's map; callers needing the marker must
        // read mData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Counts rows section by section until the counter equals position. Example: lengths [1,1,3]
     * and position 3 give section 2, because positions 0 and 1 fill the first two sections and 2,
     * 3, 4 fall in the third. A position past the last row returns 0.
     */
    private int getSection(int position)
    {
    	int begin = 0;
   		int i = 0;
    	for(i=0; i<m_SectionNum; i++)
    	{
    		int num = m_cellData.get(i).length;
    		int h = 0;
    		for(h=0; h < num; h++)
        	{
        		if (position == begin)
        		{
        			return(i);
        		}
        		begin ++;
        	}		
    	}
    	return(0);
    }
    
    /**
     * Uses the same walk as getSection but returns the index inside the section. With lengths
     * [1,1,3], position 3 gives row 1. Each call costs time in proportion to the position.
     */
    private int getRow(int position)
    {
   		int begin = 0;
   		int i = 0;
    	for(i=0; i<m_SectionNum; i++)
    	{
    		int num = m_cellData.get(i).length;
    		int h=0;
    		for(h=0; h < num; h++)
        	{
        		if (position == begin)
        		{
        			return(h);
        		}
        		begin ++;
        	}		
    	}
    	return(0);
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Becomes true only when the reminder-time row is hidden. The background step below then
        // gives a "cell" marker bottom rounding instead of middle rounding.
        boolean is_bottom = false;
        ProjectCommon pCommon = ProjectCommon.shared(mContext);

        // every row is inflated anew, converted views are not reused
        ViewHoder holder = new ViewHoder();
        int section = getSection(position);
        int row = getRow(position);
        try
        {
        	// Only row 0 of section 0 is handled; any other row there leaves convertView as it was
        	// passed in.
        	if (section == 0)
        	{
        		if(row == 0)
        		{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			ImageView imagePic = (ImageView) layout.findViewById(R.id.item_pic);
        			imagePic.setImageResource(R.drawable.privilege_js);
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("特权功能介绍");
        		}
        	}
        	else if (section == 1)
        	{
        		// Every row of section 1 gets this same layout, with the message count hidden.
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type1, null);
    			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
    			holder.textHeader.setText("");
    			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
    			TextView msg = (TextView) layout.findViewById(R.id.msg_num);
    			msg.setVisibility(View.GONE);
    			ImageView imagePic = (ImageView) layout.findViewById(R.id.item_pic);
    			imagePic.setImageResource(R.drawable.privilege_zd);
    			TextView text = (TextView) layout.findViewById(R.id.textValue);
    			text.setText("字典模式");
    			TextView text1 = (TextView) layout.findViewById(R.id.textValue1);
    			text1.setText("学习单词数达到60自动开启");
        	}
        	else if (section == 2)
        	{
        		if(row == 0)
        		{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type3, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("1级特权功能");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			ImageView imagePic = (ImageView) layout.findViewById(R.id.item_pic);
        			imagePic.setImageResource(R.drawable.privilege_tb);
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("优秀助记词汇");
        			
        			Button btn = (Button) layout.findViewById(R.id.itemBtn);
        			// Only the stored value "1" shows the open switch image; any other value,
        			// empty included, shows the closed one.
        			String specialBook = pCommon.m_DBHelper.getPersonalValue("specialBook");
        			if (specialBook.equals("1"))
        			{
            			btn.setBackgroundResource(R.drawable.audio_open);
        			}
        			else
        			{
        				btn.setBackgroundResource(R.drawable.audio_close);
        			}
        			// The listener reads the stored value again on click, so the image set here is
        			// only the starting display.
        			btn.setOnClickListener(switchListener1);
        		}
        		else if(row == 1)
        		{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type7, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			ImageView arrow = (ImageView) layout.findViewById(R.id.item_nav_arrow);
        			arrow.setVisibility(View.GONE);
        			ImageView imagePic = (ImageView) layout.findViewById(R.id.item_pic);
        			imagePic.setImageResource(R.drawable.privilege_df);
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("语音扩展包一");
        			TextView text1 = (TextView) layout.findViewById(R.id.textValue1);
        			text1.setText("内含低频词发音，约8.3M");
        			// Stored in a static field so downFileListener2 can show this bar, and
        			// goServerDownFile can update it while the download runs.
        			m_progressBar2 = (ProgressBar) layout.findViewById(R.id.progress_Bar);

                    Button downBtn = (Button) layout.findViewById(R.id.itemBtn);
                    downBtn.setOnClickListener(downFileListener2);
        			// Resizes the button to 54 by 31 dip, converted to pixels by dip2px.
        			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) downBtn.getLayoutParams();
        			linearParams.height = pCommon.dip2px(31);
        			linearParams.width = pCommon.dip2px(54);
        			downBtn.setLayoutParams(linearParams);
        			downBtn.setFocusable(true);
                  	downBtn.setTextColor(mContext.getResources().getColor(R.color.deep_green));
                  	downBtn.setTextSize(14);
        			
        			// 判断是否持久存在音包
        			boolean isShow = false;
                   	// The pack counts as installed only if the file exists and can be opened as a
                   	// zip. A file that fails to open throws IOException, which leaves the button
                   	// enabled so the pack can be downloaded again.
                   	File file = new File(pCommon.getData_PATH() + pCommon.m_downSoundFile2);
                   	if (file.exists() && file.isFile())
                   	{
                   		try
                   		{
                   			new ZipFile(pCommon.getData_PATH() + pCommon.m_downSoundFile2).close();
                   			isShow = true;
                   		}
                   		catch (IOException e)
                   		{
                           MyLog.ExceptionLog(e);
                           isShow = false;
                   		}
                   	}

                   	// Installed: the background is removed and the button is disabled with a text
                   	// label. Otherwise the download image shows with no text, and the button stays
                   	// clickable.
                   	if (isShow == true)
                   	{
                   		downBtn.setBackgroundResource(0);
                   		downBtn.setText("已安装");
                   		downBtn.setEnabled(false);
                   	}
                   	else
                   	{
                   		downBtn.setBackgroundResource(R.drawable.down_btn);
                   		downBtn.setText("");
                   		downBtn.setEnabled(true);
                   	}
        		}
        		else if(row == 2)
        		{
        			// Mirrors row 1 but works with sound file 1, m_progressBar1 and
        			// downFileListener1.
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type7, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			ImageView arrow = (ImageView) layout.findViewById(R.id.item_nav_arrow);
        			arrow.setVisibility(View.GONE);
        			ImageView imagePic = (ImageView) layout.findViewById(R.id.item_pic);
        			imagePic.setImageResource(R.drawable.privilege_df);
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("语音扩展包二");
        			TextView text1 = (TextView) layout.findViewById(R.id.textValue1);
        			text1.setText("内含生僻词发音，约8.6M");
        			
                    m_progressBar1 = (ProgressBar) layout.findViewById(R.id.progress_Bar);
                    
                    Button downBtn = (Button) layout.findViewById(R.id.itemBtn);
                    downBtn.setOnClickListener(downFileListener1);
        			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) downBtn.getLayoutParams();
        			linearParams.height = pCommon.dip2px(31);
        			linearParams.width = pCommon.dip2px(54);
        			downBtn.setLayoutParams(linearParams);
        			downBtn.setFocusable(true);
                  	downBtn.setTextColor(mContext.getResources().getColor(R.color.deep_green));
                  	downBtn.setTextSize(14);
        			
        			// 判断是否持久存在音包
        			boolean isShow = false;
                   	File file = new File(pCommon.getData_PATH() + pCommon.m_downSoundFile1);
                   	if (file.exists() && file.isFile())
                   	{
                   		try
                   		{
                   			new ZipFile(pCommon.getData_PATH() + pCommon.m_downSoundFile1).close();
                   			isShow = true;
                   		}
                   		catch (IOException e)
                   		{
                           MyLog.ExceptionLog(e);
                           isShow = false;
                   		}
                   	}

                   	if (isShow == true)
                   	{
                   		downBtn.setBackgroundResource(0);
                   		downBtn.setText("已安装");
                   		downBtn.setEnabled(false);
                   	}
                   	else
                   	{
                   		downBtn.setBackgroundResource(R.drawable.down_btn);
                   		downBtn.setText("");
                   		downBtn.setEnabled(true);
                   	}
        		}
        	}
        	else if (section == 3)
        	{
        		if(row == 0)
        		{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type3, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("3级特权功能");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			// Kept so switchListener3 can change this row's rounding when the reminder is
        			// switched.
        			m_reviewBtnLayout = layout;
        			ImageView imagePic = (ImageView) layout.findViewById(R.id.item_pic);
        			imagePic.setImageResource(R.drawable.privilege_wg);
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("顽固词提醒");
        			
        			Button btn = (Button) layout.findViewById(R.id.itemBtn);
        			String forgetword_remind = pCommon.m_DBHelper.getPersonalValue("forgetword_remind");
        			if (forgetword_remind.equals("1"))
        			{
            			btn.setBackgroundResource(R.drawable.audio_open);
        			}
        			else
        			{
        				btn.setBackgroundResource(R.drawable.audio_close);
        			}
        			btn.setOnClickListener(switchListener3);
        		}
        		else if(row == 1)
        		{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type6, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			m_reviewTimeLayout = layout;
        			// The time row is visible only while the reminder value is "1".
        			String forgetword_remind = pCommon.m_DBHelper.getPersonalValue("forgetword_remind");
        			if (forgetword_remind.equals("1"))
        			{
        				layout.setVisibility(View.VISIBLE);
        			}
        			else
        			{
        				layout.setVisibility(View.GONE);
        				is_bottom = true;
        			}
        			
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("提醒时间");
        			
        			TextView text2 = (TextView) layout.findViewById(R.id.textValue2);
        			text2.setText("到");
        			
                    // An empty stored value falls back to 08:00 for the first time and 21:00 for
                    // the second. The button text must stay in "HH:mm" form, because
                    // timeBtnListener splits it on the colon.
                    String am = pCommon.m_DBHelper.getPersonalValue("remind_time1");
                    if(am.equals(""))
                    {
                    	am = "08:00";
                    }
                    Button timeBtn1 = (Button) layout.findViewById(R.id.time_btn1);
                    timeBtn1.setText(am);
                    timeBtn1.setOnClickListener(timeBtnListener);
                    // timeBtnListener relies on this reference to tell the two time buttons apart.
                    m_timeBtn1 = timeBtn1;
                    
                    String pm = pCommon.m_DBHelper.getPersonalValue("remind_time2");
                    if(pm.equals(""))
                    {
                    	pm = "21:00";
                    }
                    Button timeBtn2 = (Button) layout.findViewById(R.id.time_btn2);
                    timeBtn2.setText(pm);
                    timeBtn2.setOnClickListener(timeBtnListener);
                    m_timeBtn2 = timeBtn2;
        		}
        	}
        	else if (section == 4)
        	{
        		if(row == 0)
        		{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type3, null);
        			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
        			holder.textHeader.setText("4级特权功能");
        			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        			// Overwrites the layout saved by section 3 row 0 whenever this row is built
        			// later.
        			m_reviewBtnLayout = layout;
        			ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
        			imagePic.setImageResource(R.drawable.privilege_xx);
        			TextView text = (TextView) layout.findViewById(R.id.textValue);
        			text.setText("学习信息");

        			Button btn = (Button) layout.findViewById(R.id.itemBtn);
        			String show_wi = pCommon.m_DBHelper.getPersonalValue("show_wi");
        			if (show_wi.equals("1"))
        			{
            			btn.setBackgroundResource(R.drawable.audio_open);
        			}
        			else
        			{
        				btn.setBackgroundResource(R.drawable.audio_close);
        			}
        			btn.setOnClickListener(switchListener4);
        		}
        	}
        	else
        	{
        		// Any section past 4 gets only the basic layout with an empty header.
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
    			holder.textHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
    			holder.textHeader.setText("");
        	}
        }
        catch (MyException.MyDBException e)
        {
        	MyLog.ExceptionLog(e);
        }
		catch (Exception e)
		{
			MyLog.ExceptionLog(e);
		}
        	
        // The holder is filled and stored in the view's tag, though the next getView call still
        // inflates a new view.
        holder.cellLayout = (RelativeLayout) convertView.findViewById(R.id.cellLayout);
        convertView.setTag(holder);

        // Copies the cell's current layout params. The -2 top margin pulls each following cell up
        // 2 pixels onto the one above; the "begin" and "single" branches reset it to 0.
        LinearLayout.LayoutParams layout = new  LinearLayout.LayoutParams(holder.cellLayout.getLayoutParams());
        layout.setMargins(0, -2, 0, 0);
        Map<String, Object> data = mData.get(position);
        String text1 = String.valueOf(data.get(ROUND_TEXT_1));
        
        // The marker decides rounding: "begin" rounds the top and shows the header, "cell" is
        // unrounded or bottom-rounded when is_bottom is set, "end" rounds the bottom, "single"
        // rounds both ends, and any other value hides the cell.
        if (text1.equals("begin"))
        {
        	holder.cellLayout.setBackgroundResource(R.drawable.round_top);
        	holder.textHeader.setVisibility(View.VISIBLE);
        	layout.setMargins(0, 0, 0, 0);
            holder.cellLayout.setLayoutParams(layout); 
        }
        else if (text1.equals("cell"))
        {
        	if (is_bottom == false)
        	{
        		holder.cellLayout.setBackgroundResource(R.drawable.round_no);
        	}
        	else
        	{
        		holder.cellLayout.setBackgroundResource(R.drawable.round_bottom);
        	}
        	holder.textHeader.setVisibility(View.GONE);
        	holder.cellLayout.setLayoutParams(layout); 
        }
        else if (text1.equals("end"))
        {
        	holder.cellLayout.setBackgroundResource(R.drawable.round_bottom);
        	holder.textHeader.setVisibility(View.GONE);
        	holder.cellLayout.setLayoutParams(layout); 
        }
        else if (text1.equals("single"))
        {
        	holder.cellLayout.setBackgroundResource(R.drawable.round_bottom_and_top);
        	holder.textHeader.setVisibility(View.VISIBLE);
        	layout.setMargins(0, 0, 0, 0);
            holder.cellLayout.setLayoutParams(layout); 
        }
        else
        {
        	holder.cellLayout.setBackgroundResource(R.drawable.round_bottom_and_top);
        	holder.cellLayout.setVisibility(View.GONE);
        	layout.setMargins(0, 0, 0, 0);
            holder.cellLayout.setLayoutParams(layout); 
        }
        
        return convertView;
    }
	
    /**
     * Holds the header and cell views that getView stores in each row's tag.
     */
    static class ViewHoder {
        TextView textHeader;
        RelativeLayout cellLayout;
    }

	/**
	 * Only calls the base method, which tells the list to call getView again for every row.
	 */
	@Override 
	public void notifyDataSetChanged() { 
		super.notifyDataSetChanged();
	}
	
	/**
	 * Handles section 2 row 0. An empty account, or a level below 1, shows a toast and returns
	 * without changing anything. An empty level counts as 0; a level that is not a number throws
	 * NumberFormatException, which the generic catch logs.
	 */
	private OnClickListener switchListener1 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try 
			{
				String username = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("account");
				String PrivilegeLevel = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("nLevel");
				if(PrivilegeLevel.equals(""))
					PrivilegeLevel = "0";
				if (username.equals("") || 1 > Integer.valueOf(PrivilegeLevel))
				{
					EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 1 级时，才可以打开此功能", mContext);
					return;
				}
				
				// The new value comes from the stored value, not from the button image. Any stored
				// value other than "1" becomes "1", and "1" becomes "0".
				String specialBook = "";
				String showStr = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("specialBook");
				if (!showStr.equals("1"))
				{
					v.setBackgroundResource(R.drawable.audio_open);
					specialBook = "1";
				}
				else
				{
					v.setBackgroundResource(R.drawable.audio_close);
					specialBook = "0";
				}
				ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("specialBook", specialBook);
				// Runs after the value is saved, so the study list is rebuilt with the new
				// setting.
				StudyActivity.UpdateStudyList(mContext);
			}
			catch (MyException.MyDBException e)
			{
				MyLog.ExceptionLog(e);
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
			}
		}
		
	};
	
	/**
	 * Needs level 3. Besides switching the button image, it moves the rounded bottom between the
	 * button row and the time row by showing or hiding the time row. It relies on
	 * m_reviewBtnLayout and m_reviewTimeLayout having been set by getView.
	 */
	private OnClickListener switchListener3 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try 
			{
				String username = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("account");
				String PrivilegeLevel = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("nLevel");
				if(PrivilegeLevel.equals(""))
					PrivilegeLevel = "0";
				if (username.equals("") || 3 > Integer.valueOf(PrivilegeLevel))
				{
					EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 3 级时，才可以打开此功能", mContext);
					return;
				}
				
				String forgetword_remind = "";
				String showStr = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("forgetword_remind");
				if (!showStr.equals("1"))
				{
					// Turning the reminder on makes the button row a middle cell, because the time
					// row now appears beneath it as the bottom.
					m_reviewBtnLayout.setBackgroundResource(R.drawable.round_no);
					m_reviewTimeLayout.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.audio_open);
					forgetword_remind = "1";
				}
				else
				{
					m_reviewBtnLayout.setBackgroundResource(R.drawable.round_bottom);
					m_reviewTimeLayout.setVisibility(View.GONE);
					v.setBackgroundResource(R.drawable.audio_close);
					forgetword_remind = "0";
				}
				ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("forgetword_remind", forgetword_remind);
			}
			catch (MyException.MyDBException e)
			{
				MyLog.ExceptionLog(e);
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
			}
		}
		
	};
	
	/**
	 * Needs level 4, and switches the stored "show_wi" value the same way switchListener1 switches
	 * its value.
	 */
	private OnClickListener switchListener4 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try 
			{
				String username = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("account");
				String PrivilegeLevel = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("nLevel");
				if(PrivilegeLevel.equals(""))
					PrivilegeLevel = "0";
				if (username.equals("") || 4 > Integer.valueOf(PrivilegeLevel))
				{
					EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 4 级时，才可以打开此功能", mContext);
					return;
				}
				
				String show_wi = "";
				String showStr = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("show_wi");
				if (!showStr.equals("1"))
				{
					v.setBackgroundResource(R.drawable.audio_open);
					show_wi = "1";
				}
				else
				{
					v.setBackgroundResource(R.drawable.audio_close);
					show_wi = "0";
				}
				ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("show_wi", show_wi);
			}
			catch (MyException.MyDBException e)
			{
				MyLog.ExceptionLog(e);
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
			}
		}
		
	};
	
   /**
    * Opens a TimePickerDialog seeded from the clicked button's current text. Example: "21:00"
    * splits into hour 21 and minute 0. The final false turns off the 24-hour picker view. The two
    * time-set callbacks then save the picked time and write it back to the button.
    */
   private OnClickListener timeBtnListener = new OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			
			String time = "";
			if (v == m_timeBtn1)
			{
				time = m_timeBtn1.getText().toString();
			}
			else if (v == m_timeBtn2)
			{
				time = m_timeBtn2.getText().toString();
			}
			
			// The text stays empty when the view matches neither static button; no dialog then
			// opens.
			if(!time.equals(""))
			{
				String [] array = time.split(":");
				// Anything that is not m_timeBtn1 gets the second callback, so its result is saved
				// as remind_time2.
				if (v == m_timeBtn1)
				{
					TimePickerDialog dialog = new TimePickerDialog(mContext, timeset_callback1, Integer.parseInt(array[0]), Integer.parseInt(array[1]), false);
					dialog.show();
				}
				else
				{
					TimePickerDialog dialog = new TimePickerDialog(mContext, timeset_callback2, Integer.parseInt(array[0]), Integer.parseInt(array[1]), false);
					dialog.show();
				}
			}
		}
    	
    };
    
    /**
     * Pads both parts to two digits: hour 8 and minute 5 give "08:05". The value is saved before
     * the button text changes, so a database error leaves the old text showing.
     */
    private TimePickerDialog.OnTimeSetListener timeset_callback1 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			try 
			{
				String timeStr = String.format("%02d:%02d", hourOfDay, minute);
				ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("remind_time1", timeStr);
				m_timeBtn1.setText(timeStr);
			} catch (MyException.MyDBException e)
			{
				MyLog.ExceptionLog(e);
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
			}
		}
    };
    
    /**
     * Same as timeset_callback1, but saves to "remind_time2" and updates m_timeBtn2.
     */
    private TimePickerDialog.OnTimeSetListener timeset_callback2 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			try 
			{
				String timeStr = String.format("%02d:%02d", hourOfDay, minute);
				ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("remind_time2", timeStr);
				m_timeBtn2.setText(timeStr);
			} catch (MyException.MyDBException e)
			{
				MyLog.ExceptionLog(e);
			}
			catch (Exception e)
			{
				MyLog.ExceptionLog(e);
			}
		}
    };
	
    /**
     * Downloads sound pack 1, which belongs to section 2 row 2. After the level check passes, the
     * button is hidden and the bar shown on the UI thread. Next a new MyHandler is made there, so
     * its messages run on the UI thread. The server query and the file download then run on a new
     * thread.
     */
    private OnClickListener downFileListener1 = new OnClickListener() {
    	
			@Override
			public void onClick(View v) {
				final Button fb = (Button) v;
				try
				{
					final ProjectCommon pCommon = ProjectCommon.shared(mContext);
					final String username = pCommon.m_DBHelper.getPersonalValue("account");
					String PivilegeLevel = pCommon.m_DBHelper.getPersonalValue("nLevel");
					if(PivilegeLevel.equals(""))
					{
						PivilegeLevel = "0";
					}
					
					if (username.equals("") || 1 > Integer.valueOf(PivilegeLevel))
					{
						EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 1 级时，才可以下载", mContext);
						return;
					}
					
					// This toast and the view changes below all run on the UI thread, before the
					// worker thread starts.
					EnglishStudyTool.m_MyMsgDialog.ShowToast("开始下载语音文件", mContext);
					
					m_progressBar1.setVisibility(View.VISIBLE);
					fb.setVisibility(View.GONE);
					// The handler is created here, on the click thread, so its messages are later
					// handled on that same thread even though the worker thread sends them.
					downHandler1 = new MyHandler(mContext, fb, m_progressBar1);

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// The query carries the account, device type, client version and
								// device id, plus a check code: the MD5 of the device id joined
								// with the private code.
								String url = pCommon.m_DBHelper.GetServerUrl();
								url += "/api/get_ext_voices.php";
								url += "?account="+Uri.encode(username);
								url += "&c_type="+pCommon.m_DeviceType;
								url += "&v_client="+pCommon.getVersionName();
								url +="&identifie="+pCommon.m_DeviceId;
								String strTmp = pCommon.GetMD5(pCommon.m_DeviceId + pCommon.m_PrivateCode);
								url +="&client_check_code="+strTmp;
								MyLog.log("GetPatchList Url:"+url, MyLog.I);
								HttpGet httpGet = new HttpGet(url);
								HttpClient httpClient = new DefaultHttpClient();
								HttpParams params = httpClient.getParams();
								// Only the connect step is limited, to 10 seconds. The response is
								// then read line by line and joined without line breaks before
								// JSON parsing.
								HttpConnectionParams.setConnectionTimeout(params, 10000);
								HttpResponse httpResponse = httpClient.execute(httpGet);
								int statusCode = httpResponse.getStatusLine().getStatusCode();

								// Any status other than 200 sends message 0, which hides the bar
								// and shows the button again.
								if (statusCode == 200)
								{
									StringBuilder builder = new StringBuilder();
									InputStream inputStream = httpResponse.getEntity().getContent();
									BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
									String s = bufferedReader.readLine();
									while (s != null)
									{
										builder.append(s);
										s = bufferedReader.readLine();
									}
									inputStream.close();
									MyLog.log(">>>>>>"+builder.toString(), MyLog.I);
									// Declared final so the main-thread handler below can read the
									// server message. A result of 0 carries a "msg" to show; a
									// result of 1 carries the "path" to download. Any other result
									// sends no message to downHandler1.
									final JSONObject jsonObject = new JSONObject(builder.toString());
									int result = jsonObject.getInt("result");
									if (result == 0)
									{
										// show the server message on the main thread
										Handler handler=new Handler(Looper.getMainLooper()){     
							                @Override     
							                public void handleMessage(Message msg) {     
												try 
												{
													EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), mContext);
												} 
												catch (JSONException e) 
												{
													MyLog.ExceptionLog(e);
												}
							                }     
							        	}; 
							        	
							        	handler.sendMessage(handler.obtainMessage());
							        	downHandler1.sendEmptyMessage(0);
									}
									else if (result == 1)
									{
										String urlPath = jsonObject.getString("path");
										// The download runs on this same worker thread;
										// goServerDownFile always sends its own 0 or 1 message
										// when it ends.
										goServerDownFile(urlPath, m_progressBar1, pCommon.m_downSoundFile1, downHandler1);
									}
								}
								else
								{
									downHandler1.sendEmptyMessage(0);
								}
							}
							catch (Exception e)
							{
								MyLog.ExceptionLog(e);
								downHandler1.sendEmptyMessage(0);
							}
						}
					}).start();
				}
				catch (Exception e)
				{
					MyLog.ExceptionLog(e);
				}
			}
		};	
		
		/**
		 * Downloads sound pack 2, which belongs to section 2 row 1. It follows downFileListener1
		 * but uses the basic-voices endpoint, sound file 2, m_progressBar2 and downHandler2.
		 */
		private OnClickListener downFileListener2 = new OnClickListener() {
	    	
				@Override
				public void onClick(View v) {
					try
					{
						final ProjectCommon pCommon = ProjectCommon.shared(mContext);
						final String username = pCommon.m_DBHelper.getPersonalValue("account");
						String PivilegeLevel = pCommon.m_DBHelper.getPersonalValue("nLevel");
						if(PivilegeLevel.equals(""))
						{
							PivilegeLevel = "0";
						}
						
						if (username.equals("") || 1 > Integer.valueOf(PivilegeLevel))
						{
							EnglishStudyTool.m_MyMsgDialog.ShowToast("只有\"特权等级\"达到 1 级时，才可以下载", mContext);
							return;
						}
						
						EnglishStudyTool.m_MyMsgDialog.ShowToast("开始下载语音文件", mContext);
						
						m_progressBar2.setVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
						downHandler2 = new MyHandler(mContext, (Button)v, m_progressBar2);

						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									String url = pCommon.m_DBHelper.GetServerUrl();
									url += "/api/get_basic_voices.php";
									url += "?account="+Uri.encode(username);
									url += "&c_type="+pCommon.m_DeviceType;
									url += "&v_client="+pCommon.getVersionName();
									url +="&identifie="+pCommon.m_DeviceId;
									String strTmp = pCommon.GetMD5(pCommon.m_DeviceId + pCommon.m_PrivateCode);
									url +="&client_check_code="+strTmp;
									MyLog.log("GetPatchList Url:"+url, MyLog.I);
									HttpGet httpGet = new HttpGet(url);
									HttpClient httpClient = new DefaultHttpClient();
									HttpParams params = httpClient.getParams();
									HttpConnectionParams.setConnectionTimeout(params, 10000);
									HttpResponse httpResponse = httpClient.execute(httpGet);
									// 若状态码为200，则请求和响应成功
									int statusCode = httpResponse.getStatusLine().getStatusCode();

									if (statusCode == 200)
									{
										StringBuilder builder = new StringBuilder();
										InputStream inputStream = httpResponse.getEntity().getContent();
										BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
										String s = bufferedReader.readLine();
										while (s != null)
										{
											builder.append(s);
											s = bufferedReader.readLine();
										}
										inputStream.close();
										MyLog.log(">>>>>>"+builder.toString(), MyLog.I);
										JSONObject jsonObject = new JSONObject(builder.toString());
										int result = jsonObject.getInt("result");
										if (result == 0)
										{
											EnglishStudyTool.m_MyMsgDialog.ShowToast(jsonObject.getString("msg"), mContext);
											downHandler2.sendEmptyMessage(0);
										}
										else if (result == 1)
										{
											String urlPath = jsonObject.getString("path");
											// Writes to sound file 2 and reports through
											// downHandler2, which matches the button and bar
											// captured for section 2 row 1.
											goServerDownFile(urlPath, m_progressBar2, pCommon.m_downSoundFile2, downHandler2);
										}
									}
									else
									{
										downHandler2.sendEmptyMessage(0);
									}
								}
								catch (Exception e)
								{
									MyLog.ExceptionLog(e);
									downHandler2.sendEmptyMessage(0);
								}
							}
						}).start();
					}
					catch (Exception e)
					{
						MyLog.ExceptionLog(e);
					}
				}
			};	
			
	/**
	 * Runs on the download worker thread. The file name is the text after the last slash and is
	 * used only in error messages; for example, a path ending "/v/ext.zip" gives "ext.zip". Any
	 * exception, including the thrown RuntimeExceptions, is logged and turned into message 0.
	 */
	private void goServerDownFile(String urlPath, ProgressBar proBar, String soundFile, MyHandler downHandler)
	{
		String filename = urlPath.substring( urlPath.lastIndexOf("/") + 1 );
		try
		{
			URL Url = null;
			Url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection)Url.openConnection();
			conn.setConnectTimeout(5000);
		    conn.connect();
		    
		    // The progress bar's max is the reported byte count. A missing or zero length aborts
		    // before anything is written to disk.
		    int filesize = conn.getContentLength();
		    if (filesize <= 0) {
		        throw new RuntimeException("补丁文件(" + filename + ")无法获知大小 ");
		    } else {
		    	proBar.setMax(filesize);
		    	proBar.setProgress(0);
		    }  
		    
		    InputStream input = conn.getInputStream();
		    
		    if (input == null) {
		        throw new RuntimeException("无法下载补丁文件(" + filename + ")");
		    }
		    
		    String downFilePatch = ProjectCommon.shared(mContext).getData_PATH() + soundFile;
		    File file = new File(downFilePatch);

		    // An existing file is deleted first, and if none exists an empty one is created. A
		    // failure in either step aborts the download.
		    if (file.exists()) {
                if (!file.delete()) {
                    throw new RuntimeException("无法删除旧补丁文件(" + filename + ")");
                }
            } else {
                if (!file.createNewFile()) {
                    throw new RuntimeException("创建本地补丁文件(" + filename + ")失败");  
                }
            }
            
		    OutputStream output = new FileOutputStream(downFilePatch);
		    int len = 0;
		    int countLen = 0;
		    byte[] buffer = new byte[1024];
		    boolean isDel = false;
		    // Reads in 1 KB chunks and sets progress to the running total. For example, after
		    // three full chunks of a 3000-byte file the progress is 3000 of 3000. After each chunk
		    // TeQuanActivity.m_DownFileState is checked; any value other than 1 stops the loop.
		    while ((len = input.read(buffer)) != -1) {
		        output.write(buffer, 0, len);
		        countLen += len;
		    	proBar.setProgress(countLen);
		    	if (TeQuanActivity.m_DownFileState != 1) {
		    		isDel = true;
		    		break;
		    	}
		    }
		    
		    output.flush();
		    output.close();
		    input.close();
		    
		    Message message = new Message();
		    // An interrupted download deletes the partial file and reports 0. A complete download
		    // reports 1, which marks the button installed.
		    if (isDel == true)
		    {
		    	if (!file.delete()) {
                    throw new RuntimeException("无法删除下载的文件(" + filename + ")");
                }
		    	message.what = 0;
		    }
		    else
		    {
		    	message.what = 1;
		    }
		    
            downHandler.sendMessage(message);
		}
		catch (Exception e)
		{
			MyLog.ExceptionLog(e);
			downHandler.sendEmptyMessage(0);
		}
	}
	
    /**
     * Static, so it holds only the context, button and bar it was given. It hands msg.what to
     * thread_callback on the thread whose looper it was created with.
     */
    static class MyHandler extends Handler {

		Context mContext;
		Button mButton;
		ProgressBar mProgressBar;
		
		MyHandler(
				Context context,
				Button button,
				ProgressBar proBar )
		{
			mContext = context;
			mButton = button;
			mProgressBar = proBar;
		}
		
		@Override 
		public void handleMessage(Message msg) {
			thread_callback(mContext, mButton, mProgressBar, msg.what);  
		}
	}
	
	
	/**
	 * Always hides the progress bar and shows the button again. On type 0 (failure, refusal or
	 * abort) the download state is reset to 1, so the next download is not stopped at its first
	 * chunk. On any other type the button is marked installed and disabled. The pronunciation
	 * manager, when present, is then told to change its net sound file, so the new pack can be
	 * used.
	 */
	private static void thread_callback( Context context, Button btn, ProgressBar proBar, int type )
	{
		proBar.setVisibility(View.GONE);
		if (type == 0) {
			TeQuanActivity.m_DownFileState = 1;
		} else {
			btn.setBackgroundResource(0);
			btn.setText("已安装");
			btn.setEnabled(false);
            if(ProjectCommon.shared(context).m_PronunciationMgr != null)
            {
            	ProjectCommon.shared(context).m_PronunciationMgr.changeNetSoundFile();
            }
		}
		btn.setVisibility(View.VISIBLE);
	}
}

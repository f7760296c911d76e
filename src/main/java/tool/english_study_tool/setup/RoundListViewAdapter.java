/*
 * Renders a sectioned settings list in which every row is a cell whose shape tag ("begin", "cell",
 * "end", "single") comes from the String[] given per section. The constructor flattens those
 * arrays into mData, and getSection and getRow walk the same arrays to turn a flat position back
 * into a section and a row. getView then picks a layout and fills it from personal values read
 * through the ProjectCommon DB helper. The toggle listeners and the time-picker callback write
 * "autoAudio", "alarm_setting" and "time_setting" back. Two number fields are edited through a
 * custom KeyboardView whose touch listener casts the context to BaseActivity and SetupPanel. The
 * alarm toggle and time callback use layouts and a button captured by getView, so section 4 must
 * have been bound first.
 */
package tool.english_study_tool.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tool.com.KeyboardView;
import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;

public class RoundListViewAdapter extends BaseAdapter{
	
	/**
	 * Key under which each row's shape tag is stored in an mData map; initCellLayout reads it back
	 * to choose the rounded background.
	 */
	public static final String ROUND_TEXT_1 = "text1";
	/**
	 * Set on ACTION_DOWN and consumed on the following ACTION_UP when the keyboard first appears;
	 * 0 means the list is not scrolled.
	 */
	int scrollUpDistance_ = 0;
	Context mContext;
	/**
	 * One String[] per section; an array's length is that section's row count and each element is
	 * the row's shape tag.
	 */
	List<String[]> m_cellData;
	int m_SectionNum;
	/**
	 * Views cached under the position as a string; getView reuses these instead of convertView, so
	 * each position keeps its own view for the adapter's lifetime.
	 */
	Map<String,View> m_cellView;
	/**
	 * Flat list holding one map per row, in section order then row order, so its size is the total
	 * row count.
	 */
	List<Map<String,Object>> mData;
	/**
	 * Assigned by getView for section 4 row 1 and read by alarmListener, which dereferences it on
	 * every click.
	 */
	private RelativeLayout m_reviewBtnLayout;//复习提醒布局
	/**
	 * Assigned by getView for section 4 row 2; alarmListener shows or hides it.
	 */
	private RelativeLayout m_reviewTimeLayout;//复习时间布局
	private EditText m_ReviewCountText;
	private EditText m_LimitCountText;
	/**
	 * Static, so it is shared by every adapter instance and points at the last time button bound;
	 * timeset_callback writes the chosen time into it.
	 */
	private static Button m_timeBtn;
	/**
	 * Created lazily on the first ACTION_UP and kept afterwards; it remembers which EditText it is
	 * currently typing into.
	 */
	KeyboardView keyboardView;
	/**
	 * Shared by both number fields, which are told apart by R.id.editText1 and R.id.editText2.
	 */
	private View.OnTouchListener editTextTouchListener = new View.OnTouchListener(){
        
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            int action = me.getAction();
            int y = (int) me.getY();
            MyLog.log("ecitText onTouch MotionEvent = " + action,MyLog.E);
            switch (action){
                case MotionEvent.ACTION_DOWN:{
                	((BaseActivity)mContext).hideSoft();
                	int aY = (int) me.getRawY();
                    // viewY becomes the screen position of the field's bottom edge: height minus
                    // touch offset plus raw screen y. For example, height 80, y 30 and rawY 1000
                    // give 1050; with screenHeight 1280 and sp2px(250) returning 600, 1280 - 1050
                    // = 230 < 600, so the scroll is 370.
                    int viewY = 0;
                    // If the touch y lies outside the view, viewY stays 0 and the test below
                    // compares the full screenHeight.
                    if(y > 0 && y <= v.getHeight())
                        viewY = v.getHeight() - y + aY;
                    // scroll the list up when the custom keyboard would cover the touched field
                    if((ProjectCommon.screenHeight - viewY) < ProjectCommon.shared(mContext).sp2px(250)){
                        scrollUpDistance_ = (int) (ProjectCommon.shared(mContext).sp2px(250) - (ProjectCommon.screenHeight - viewY));
                    }else{
                        scrollUpDistance_ = 0;
                    }
                    
                    // Focus is requested here and again on ACTION_UP, because the field is only
                    // focusable after the touch.
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    MyLog.log("ecitText requestFocus MotionEvent.ACTION_DOWN = " + MotionEvent.ACTION_DOWN,MyLog.E);
                     break;
            	}
                // ACTION_DOWN breaks before this point, so only CANCEL and UP reach the keyboard
                // handling.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                	MyLog.log("ecitText OnClickListener MotionEvent.ACTION_UP = " + MotionEvent.ACTION_UP,MyLog.E);
                	if(keyboardView == null)
                		keyboardView = new KeyboardView(mContext, 4);
                    // The parent is scrolled and the keyboard registered with SetupPanel only when
                    // it is not already showing; while it stays open, a new scroll distance is not
                    // applied.
                    if(!keyboardView.isShowing()){
                        keyboardView.showAtLocation((View) ((Activity)mContext).findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
                        ((SetupPanel)mContext).scrollParent(scrollUpDistance_);
                        keyboardView.setScrollUpDistance(scrollUpDistance_);
                        ((SetupPanel)mContext).setKeyboardView(keyboardView);
                    }
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                        
                    // et is the field the keyboard was editing before this touch; null means this
                    // is the first field it serves.
                    EditText et = keyboardView.getEditText();
                        
                    if(et == null){
                        keyboardView.setEditText((EditText) v);
                    }else if(v.getId() != et.getId()){
                        et.clearFocus();
                        et.setFocusable(false);
                        String saveStr = et.getText().toString();
                        if(et.getId() == R.id.editText1){
                        	 if(saveStr.length() < 2)
                                 et.setText("10");
                             ((SetupPanel)mContext).SaveReviewCountText(saveStr);
                        }else if(et.getId() == R.id.editText2){
                        	// For the second field, only empty text is reset, and the display
                        	// becomes "0".
                        	if(saveStr.length() < 1)
                                et.setText("0");
                            ((SetupPanel)mContext).SaveLimitCountText(saveStr); //修改每日学习单词的个数
                        }
                       
                       keyboardView.setEditText((EditText) v);
                    }
                     break;
                }
                
            }
            // Returning false leaves the touch unconsumed, so the EditText's own handling still
            // runs after this listener.
            return false;
        }

    };
	/**
	 * Flattens sections in order: for example, data {"begin","end"}, {"single"} gives three maps
	 * and m_SectionNum 2. data must be non-null, because size() is called on it directly.
	 */
	public RoundListViewAdapter(Context c, List<String[]> data){
		mContext = c;

		m_cellData = data;
		m_SectionNum = data.size();
		m_cellView = new HashMap<String,View>();
		
		List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
		
		for(int i=0; i<data.size(); i++){
			String[] array = data.get(i);
			for (String str : array) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put(ROUND_TEXT_1, str);
				listMap.add(map);  
			}
		}
		mData = listMap;
		
	}
		
	@Override  
    public int getCount() { 
		// Counts rows across all sections, or 0 when mData is null.
		return mData==null ? 0 : mData.size(); 
    }  
  
    @Override  
    public Object getItem(int position) {  
        // Returns the position itself, not the row's map.
        return position;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    
    /**
     * Walks sections in order, counting rows until the counter reaches position. With section
     * lengths 2 and 1, position 2 gives section 1. A position past the last row also returns 0,
     * which looks the same as section 0.
     */
    private int getSection(int position){
    	
    	int index = 0;
    	
    	for(int i=0; i<m_SectionNum; i++){
    		
    		int cellCount = m_cellData.get(i).length;
    		
    		for(int h=0; h<cellCount; h++){
    			
    			if( position == index){
    				return i;
    			}
    			index++;
        	}
    	}
    	
    	return 0;
    }
    
    /**
     * Same walk as getSection but returns the index inside the section: with lengths 2 and 1,
     * position 1 gives row 1 and position 2 gives row 0. Out-of-range positions give 0.
     */
    private int getRow(int position){
    	
    	int index = 0;
    	
    	for(int i=0; i<m_SectionNum; i++){
    		
    		int cellCount = m_cellData.get(i).length;
    		
    		for(int h=0; h<cellCount; h++){
    			
    			if( position == index){
    				return h;
    			}
    			index++;
        	}
    	}
    	
    	return 0;
    }

    /**
     * Flips "autoAudio": a stored "1" becomes "0", and any other value becomes "1". The icon is
     * changed before the write, so a DB exception only gets logged after the icon has already
     * switched.
     */
    private View.OnClickListener audioListener = new View.OnClickListener(){
        public void onClick(View v){  
        	try{
        		String autoState;
        		if(ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("autoAudio").equals("1")){
        			autoState = "0";
        			v.setBackgroundResource(R.drawable.audio_close);
        		}else{
        			autoState = "1";
        			v.setBackgroundResource(R.drawable.audio_open);
        		}
        		ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("autoAudio", autoState);
        	}
        	catch(MyException.MyDBException e){
        		MyLog.ExceptionLog(e);
        	}
        	catch(Exception e){
        		MyLog.ExceptionLog(e);
        	}
        }
    };
    
    /**
     * Flips "alarm_setting" and keeps section 4 consistent with it. When the reminder is off, the
     * time row is hidden and the reminder row takes the bottom-rounded background so it closes the
     * group. When it is on, the row takes the middle background and the time row is shown.
     */
    private View.OnClickListener alarmListener = new View.OnClickListener(){
        public void onClick(View v){  
        	try{
        		String autoState;
        		if(ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("alarm_setting").equals("1")){
        			autoState = "0";
        			m_reviewBtnLayout.setBackgroundResource(R.drawable.round_bottom);
        			m_reviewTimeLayout.setVisibility(View.GONE);
        			v.setBackgroundResource(R.drawable.audio_close);
        		}else{
        			autoState = "1";
        			m_reviewBtnLayout.setBackgroundResource(R.drawable.round_no);
        			m_reviewTimeLayout.setVisibility(View.VISIBLE);
        			v.setBackgroundResource(R.drawable.audio_open);
        		}
        		ProjectCommon.shared(mContext).m_DBHelper.UpdatePersonalValue_isNeed("alarm_setting", autoState);
        	}
        	catch(MyException.MyDBException e){
        		MyLog.ExceptionLog(e);
        	}
        	catch(Exception e){
        		MyLog.ExceptionLog(e);
        	}
        }
    };
    
    /**
     * Expects "time_setting" as hour:minute with integer parts, e.g. "21:30" gives 21 and 30. If
     * the read fails or the value is empty, no dialog is shown. The picker is in 12-hour mode
     * because of the false argument.
     */
    private View.OnClickListener timeBtnListener = new View.OnClickListener(){
        public void onClick(View v){ 
        	String time = "";
        	try{
        		time = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("time_setting");
        	}
        	catch(MyException.MyDBException e){
        		MyLog.ExceptionLog(e);
        	}
        	catch(Exception e){
        		MyLog.ExceptionLog(e);
        	}
        	if (!time.equals("")) {
        		String[] array = time.split(":");
    			TimePickerDialog dialog = new TimePickerDialog(mContext,
    					timeset_callback, Integer.parseInt(array[0]), Integer.parseInt(array[1]),
    					false);
    			dialog.show();
    		}
        	
        }  
    };
    
	/**
	 * Zero-pads the result, e.g. 9 and 5 become "09:05", and stores it. The static m_timeBtn is
	 * only updated when the DB write did not throw.
	 */
	private TimePickerDialog.OnTimeSetListener timeset_callback = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			try {
				String timeStr = String.format("%02d:%02d", hourOfDay,
						minute);
				ProjectCommon.shared(mContext).m_DBHelper
						.UpdatePersonalValue_isNeed("time_setting",
								timeStr);
				m_timeBtn.setText(timeStr);

			} catch (MyException.MyDBException e) {
				MyLog.ExceptionLog(e);
			} catch (Exception e) {
				MyLog.ExceptionLog(e);
			}
		}
	};
    
	/**
	 * Ignores convertView and uses the m_cellView cache: each branch inflates its layout only once
	 * per position, runs initCellLayout and caches the view, then refills texts and icons on every
	 * call. is_bottom stays false throughout. Any exception is logged, and whatever cellView holds
	 * at that point is returned.
	 */
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {
		boolean is_bottom=false;
		int section = 0;
		int row = 0;
		
		View cellView = m_cellView.get(position+"");
		
		section = getSection(position);
		row = getRow(position);
		try{ 
			if( section == 0){//section1
				
				// Runs on every bind of any section-0 row, before the account is read.
				EnglishStudyTool.UpdateMsgNum(mContext);
				String username = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("account");
				
				// An empty account means no login. Row 0 then becomes the login/register entry and
				// other rows the free-allowance row. With a login, rows 0, 1 and the rest become
				// account info, purchase and free allowance.
				if( username.equals("") ){
					
					if( row == 0 ){
						
			            if(cellView == null){  
			            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
			            	initCellLayout(position, cellView, is_bottom);
				    		m_cellView.put(position+"",cellView);
			            }
			            RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
			            ImageView image = (ImageView)layout.findViewById(R.id.item_nav_arrow);
			            image.setVisibility(View.GONE);
			            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
			            imagePic.setImageResource(R.drawable.setting_user);
			            TextView text = (TextView)layout.findViewById(R.id.textValue);
			    		text.setText("帐号登录/注册");
			    		
						} else {
							
				            if(cellView == null){  
				            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type1, null);
				            	initCellLayout(position, cellView, is_bottom);
					    		m_cellView.put(position+"",cellView);
				            }
				            RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
				            TextView msg = (TextView)layout.findViewById(R.id.msg_num);
				            msg.setVisibility(View.GONE);
				            ImageView image = (ImageView)layout.findViewById(R.id.item_pic);
				            image.setImageResource(R.drawable.setting_lmbuy);
				            TextView text = (TextView)layout.findViewById(R.id.textValue);
				    		text.setText("免费获取学习上限");
				    		TextView text1 = (TextView)layout.findViewById(R.id.textValue1);
				    		// When logged out, the earned amount comes from GetLMScore; the
				    		// logged-in branch below reads "nJiFenAward" instead.
				    		text1.setText("已获得：" + ProjectCommon.shared(mContext).GetLMScore() + "   (任务不定时刷新)");
				    		
						}
					
				} else {
					
					if( row == 0 ){
						
			            if(cellView == null){  
			            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type1, null);
			            	initCellLayout(position, cellView, is_bottom);
				    		m_cellView.put(position+"",cellView);
			            }
			            RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
			            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
			            imagePic.setImageResource(R.drawable.setting_user);
			            TextView text = (TextView)layout.findViewById(R.id.textValue);
			    		text.setText("我的帐号信息");
			    		TextView text1 = (TextView)layout.findViewById(R.id.textValue1);
			    		text1.setText(username);
			    		String msg = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("nNewMsgCount");
			    		TextView msgView = (TextView)layout.findViewById(R.id.msg_num);
			            // The unread badge is hidden when the stored count is empty or "0".
			            if( msg.equals("") || msg.equals("0"))
			            	msgView.setVisibility(View.GONE);
			            else{
			            	msgView.setText(msg);
			            	msgView.setVisibility(View.VISIBLE);
			            }
						} else if(row == 1){
							
				            if(cellView == null){  
				            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
				            	initCellLayout(position, cellView, is_bottom);
					    		m_cellView.put(position+"",cellView);
				            }
				            RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
				            ImageView image = (ImageView)layout.findViewById(R.id.item_pic);
				            image.setImageResource(R.drawable.setting_buy);
				            TextView text = (TextView)layout.findViewById(R.id.textValue);
				    		text.setText("学习上限购买");
						} else {
							
				            if(cellView == null){  
				            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type1, null);
				            	initCellLayout(position, cellView, is_bottom);
					    		m_cellView.put(position+"",cellView);
				            }
				            RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
				            TextView msg = (TextView)layout.findViewById(R.id.msg_num);
				            msg.setVisibility(View.GONE);
				            ImageView image = (ImageView)layout.findViewById(R.id.item_pic);
				            image.setImageResource(R.drawable.setting_lmbuy);
				            TextView text = (TextView)layout.findViewById(R.id.textValue);
				    		text.setText("免费获取学习上限");
				    		TextView text1 = (TextView)layout.findViewById(R.id.textValue1);
				    		String score = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("nJiFenAward");
				    		// An empty award is treated as 0 so that parseInt receives a number.
				    		if(score.equals(""))
				    			score = "0";
				    		text1.setText("已获得：" + Integer.parseInt(score) + "   (任务不定时刷新)");
						}
					
					
				}
	    		
	    	} else if (section == 1) {
	    		
	    		if(cellView == null){  
	            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
	            	initCellLayout(position, cellView, is_bottom);
		    		m_cellView.put(position+"",cellView);
	            }
	    		RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
	            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
	            imagePic.setImageResource(R.drawable.setting_privilege);
	            TextView text = (TextView)layout.findViewById(R.id.textValue);
	    		text.setText("特权功能");
	    		
	    	} else if (section == 2) {
	    		
	    		if(cellView == null){  
	            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
	            	initCellLayout(position, cellView, is_bottom);
		    		m_cellView.put(position+"",cellView);
	            }
	    		RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
	    		ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
	    		imagePic.setImageResource(R.drawable.setting_privilege);
	    		TextView text = (TextView)layout.findViewById(R.id.textValue);
	    		text.setText("单词内容显示设置");
	    		
			} else if (section == 3) {
				
				if(cellView == null){  
	            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type5, null);
	            	initCellLayout(position, cellView, is_bottom);
		    		m_cellView.put(position+"",cellView);
	            }
				RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
	    		ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
	    		imagePic.setImageResource(R.drawable.setting_words);
	    		TextView text = (TextView)layout.findViewById(R.id.textValue);
	    		text.setText("每日");
	    		TextView text1 = (TextView)layout.findViewById(R.id.textValue1);
	    		text1.setText("复习量");
	    		
	    		// Section 3 is one cell with two editable numbers: the maximum review count and
	    		// today's limit, both read fresh on each bind.
	    		String ReviewLimitCount = "" + ProjectCommon.shared(mContext).m_DBHelper.GetMaxReviewCount();
	    		m_ReviewCountText = (EditText)layout.findViewById(R.id.editText1);
	    		m_ReviewCountText.setText(ReviewLimitCount);
	    		
	    		// keep the system soft keyboard hidden; the custom KeyboardView is used instead
    			if (android.os.Build.VERSION.SDK_INT <= 10) {
	    			// On API 10 and lower, TYPE_NULL stops any input method from attaching. Newer
	    			// versions hide the soft input at window level and turn off show-on-focus for
	    			// the field.
	    			m_ReviewCountText.setInputType(InputType.TYPE_NULL);
				} else {
					((Activity)mContext).getWindow().setSoftInputMode(
				                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				        try {
				            Class<EditText> cls = EditText.class;
				            Method setShowSoftInputOnFocus;
				            // setShowSoftInputOnFocus is looked up by reflection. If the lookup or
				            // the call fails, the stack trace is printed and the window mode set
				            // above still applies.
				            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				           setShowSoftInputOnFocus.setAccessible(true);
				         setShowSoftInputOnFocus.invoke(m_ReviewCountText,false);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				}
    			
    			// Replaces any earlier listener on the same field, so repeated binds do not stack
    			// listeners.
    			m_ReviewCountText.setOnTouchListener(editTextTouchListener);
	    		
	    		TextView text2 = (TextView)layout.findViewById(R.id.textValue2);
	    		text2.setText("学习量");
				
	    		String TodayLimitCount = "" + ProjectCommon.shared(mContext).m_DBHelper.GetTodayLimitCount();
	    		m_LimitCountText = (EditText)layout.findViewById(R.id.editText2);
	    		
	    		m_LimitCountText.setText(TodayLimitCount);
	    		
				// Same input-method suppression as the first field, applied to the daily-limit
				// field.
				if (android.os.Build.VERSION.SDK_INT <= 10) {
					m_LimitCountText.setInputType(InputType.TYPE_NULL);
				} else {
					((Activity)mContext).getWindow().setSoftInputMode(
				                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				        try {
				            Class<EditText> cls = EditText.class;
				            Method setShowSoftInputOnFocus;
				            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				           setShowSoftInputOnFocus.setAccessible(true);
				         setShowSoftInputOnFocus.invoke(m_LimitCountText,false);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				}
				
	    		m_LimitCountText.setOnTouchListener(editTextTouchListener);
	    		
			} else if (section == 4) {
				
				// Section 4 holds the auto-audio toggle, the reminder toggle and the reminder
				// time, in that row order.
				if( row == 0 ){
					
					if(cellView == null){  
		            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type3, null);
		            	initCellLayout(position, cellView, is_bottom);
			    		m_cellView.put(position+"",cellView);
		            }
					RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
		            ImageView image = (ImageView)layout.findViewById(R.id.item_nav_arrow);
		            image.setVisibility(View.GONE);
		            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
		            imagePic.setImageResource(R.drawable.setting_audio);
		            TextView text = (TextView)layout.findViewById(R.id.textValue);
		    		text.setText("自动发音");
		    		
		    		Button btn = (Button)layout.findViewById(R.id.itemBtn);
		            btn.setFocusable(true);
		            String autoState = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("autoAudio");
	        		if(autoState.equals("1")){
	        			btn.setBackgroundResource(R.drawable.audio_open);
	        		}else{
	        			btn.setBackgroundResource(R.drawable.audio_close);
	        		}
		            btn.setOnClickListener(audioListener);
		            
				} else if( row == 1 ){
					
					if(cellView == null){  
		            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type3, null);
		            	initCellLayout(position, cellView, is_bottom);
			    		m_cellView.put(position+"",cellView);
		            }
					RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
					// Captured for alarmListener, which changes this background when the reminder
					// is toggled.
					m_reviewBtnLayout = layout;
		            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
		            imagePic.setImageResource(R.drawable.setting_time);
		            TextView text = (TextView)layout.findViewById(R.id.textValue);
		    		text.setText("复习提醒");
		    		
		    		Button btn = (Button)layout.findViewById(R.id.itemBtn);
		            String autoState = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("alarm_setting");
		    		if(autoState.equals("1")){
		    			btn.setBackgroundResource(R.drawable.audio_open);
		    		}else{
		    			btn.setBackgroundResource(R.drawable.audio_close);
		    		}
		            btn.setOnClickListener(alarmListener);
		    		
				} else if( row == 2 ){
					
					if(cellView == null){  
		            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type33, null);
		            	initCellLayout(position, cellView, is_bottom);
			    		m_cellView.put(position+"",cellView);
		            }
					RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
					// Captured for alarmListener; its visibility at bind time follows
					// "alarm_setting" being exactly "1".
					m_reviewTimeLayout = layout;
					ImageView image = (ImageView)layout.findViewById(R.id.item_nav_arrow);
		            image.setVisibility(View.GONE);
					String alarm_setting = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("alarm_setting");
		    		if(alarm_setting.equals("1")){
		    			layout.setVisibility(RelativeLayout.VISIBLE);
		    		}else{
		    			layout.setVisibility(RelativeLayout.GONE);
		    		}
		            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
		            imagePic.setImageResource(R.drawable.setting_reviewtime);
		            TextView text = (TextView)layout.findViewById(R.id.textValue);
		    		text.setText("复习时间");
		    		Button btn = (Button)layout.findViewById(R.id.itemBtn);
		    		btn.setFocusable(true);
		    		// Shows the stored time string unchanged, which may be empty.
		    		btn.setText(ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("time_setting"));
		    		btn.setOnClickListener(timeBtnListener);
		    		// Reassigned on each bind, so the time callback always writes to the most
		    		// recently bound button.
		    		m_timeBtn = btn;
				}
				
			}else if (section == 5) {
				
				if( row == 0 ){
					
					if(cellView == null){  
		            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type1, null);
		            	initCellLayout(position, cellView, is_bottom);
			    		m_cellView.put(position+"",cellView);
		            }
					
					RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
					ImageView image = (ImageView)layout.findViewById(R.id.item_nav_arrow);
					image.setVisibility(View.GONE);
					TextView msg = (TextView)layout.findViewById(R.id.msg_num);
					msg.setVisibility(View.GONE);
		            ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
		            imagePic.setImageResource(R.drawable.setting_lev);
		            TextView text = (TextView)layout.findViewById(R.id.textValue);
		    		text.setText("数据备份/同步");
		    		
		    		TextView text1 = (TextView)layout.findViewById(R.id.textValue1);
		    		// Times are seconds since 1970, and 0 means no sync has happened. The age then
		    		// picks a unit: 90000 s shows 1 day, 7200 s shows 2 hours, and exactly 3600 s
		    		// is not above 3600, so it shows 60 minutes.
		    		long lastSyncDay = ProjectCommon.shared(mContext).m_DBHelper.GetLastSyncDay();
		    		if (lastSyncDay == 0)
		    			text1.setText("上次同步时间：无");
		    		else{
		    			long Today = ProjectCommon.shared(mContext).GetNowTimeSeconds_1970();
		    			long distDay = Today - lastSyncDay;
		    			if( distDay > 86400)
		    				text1.setText("上次同步时间：" + (distDay / 86400) +"天前");
		    			else if( distDay > 3600)
		    				text1.setText("上次同步时间：" + (distDay / 3600) +"小时前");
		    			else
		    				text1.setText("上次同步时间：" + (distDay / 60) +"分钟前");
		    		}
				} else if( row == 1 ){
					
					// The upgrade row shows the current version name in a separate text field.
					if(cellView == null){  
		            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type4, null);
		            	initCellLayout(position, cellView, is_bottom);
			    		m_cellView.put(position+"",cellView);
		            }
					RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
					ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
		            imagePic.setImageResource(R.drawable.setting_checkup);
		            TextView text = (TextView)layout.findViewById(R.id.textValue);
		            text.setText("软件升级");
		            TextView text1 = (TextView)layout.findViewById(R.id.textValue1);
		            text1.setText("当前版本：");
		            TextView text2 = (TextView)layout.findViewById(R.id.textValue2);
		            text2.setText(ProjectCommon.shared(mContext).getVersionName());
				}
			}else if (section == 6) {
				
				if( row == 0 ){
					
					if(cellView == null){  
		            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
		            	initCellLayout(position, cellView, is_bottom);
			    		m_cellView.put(position+"",cellView);
		            }
					
					RelativeLayout layout = (RelativeLayout)cellView.findViewById(R.id.cellLayout);
					ImageView imagePic = (ImageView)layout.findViewById(R.id.item_pic);
					imagePic.setImageResource(R.drawable.setting_feedback);
					TextView text = (TextView)layout.findViewById(R.id.textValue);
		    		text.setText("意见反馈");
				}
			} else {
				
				// Sections beyond 6 get a bare list_item_type2 with only the shape background
				// applied.
				if(cellView == null){  
	            	cellView = LayoutInflater.from(mContext).inflate(R.layout.list_item_type2, null);
	            	initCellLayout(position, cellView, is_bottom);
		    		m_cellView.put(position+"",cellView);
	            }
			}
		}
		
		catch(MyException.MyDBException e){
			MyLog.ExceptionLog(e);
		}
		catch(Exception e){
			MyLog.ExceptionLog(e);
		}
		
        return cellView; 
    }  
	
	/**
	 * Only onCreateDialog uses this id.
	 */
	static final private int DIALOG_TIMESET_ID = 0;
	
	/**
	 * Chooses the background from the row's shape tag. "begin" and "single" show the empty header
	 * with a zero top margin; "cell" and "end" hide it and keep a -2 top margin, so neighbouring
	 * cells overlap by two pixels. Any other tag hides the whole cell layout.
	 */
	private void initCellLayout(int position, View convertView, boolean isbottom) {
		
		TextView textHeader = (TextView)convertView.findViewById(R.id.sectionHeader);
		RelativeLayout cellLayout = (RelativeLayout)convertView.findViewById(R.id.cellLayout);

		textHeader.setText("");
		
		// The margins are set on a copy of the cell's current layout params, and the copy is then
		// applied to the cell.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(cellLayout.getLayoutParams());
		layout.setMargins(0, -2, 0, 0);
		
		String key = String.valueOf(mData.get(position).get(ROUND_TEXT_1));
		if (key.equals("begin")) {
			cellLayout.setBackgroundResource(R.drawable.round_top);
			textHeader.setVisibility(View.VISIBLE);
			layout.setMargins(0, 0, 0, 0);
			cellLayout.setLayoutParams(layout);
		} else if (key.equals("cell")) {
			// getView always passes false, so a "cell" row always gets the middle background.
			if (!isbottom)
				cellLayout.setBackgroundResource(R.drawable.round_no);
			else
				cellLayout.setBackgroundResource(R.drawable.round_bottom);
			textHeader.setVisibility(View.GONE);
			cellLayout.setLayoutParams(layout);
		} else if (key.equals("end")) {
			cellLayout.setBackgroundResource(R.drawable.round_bottom);
			textHeader.setVisibility(View.GONE);
			cellLayout.setLayoutParams(layout);
		} else if (key.equals("single")) {
			cellLayout.setBackgroundResource(R.drawable.round_bottom_and_top);
			textHeader.setVisibility(View.VISIBLE);
			layout.setMargins(0, 0, 0, 0);
			cellLayout.setLayoutParams(layout);
		}
		else{
			cellLayout.setBackgroundResource(R.drawable.round_bottom_and_top);
			cellLayout.setVisibility(View.GONE);
			layout.setMargins(0, 0, 0, 0);
			cellLayout.setLayoutParams(layout);
		}
	}
	
    
    /**
     * 更新数据
     */  
    @Override  
    public void notifyDataSetChanged() {  
    	// Only forwards to the base class; the views cached in m_cellView survive, and the next
    	// getView refills their content.
    	super.notifyDataSetChanged();
    }  
    
    /**
     * Builds the same time picker as timeBtnListener but in 24-hour mode. It returns null for any
     * other id, or when "time_setting" is empty or could not be read.
     */
    protected Dialog onCreateDialog(int id) {
        
    	Dialog dialogBox = null;
        
        switch (id) {
        case DIALOG_TIMESET_ID:
        	String time = "";
        	try{
        		time = ProjectCommon.shared(mContext).m_DBHelper.getPersonalValue("time_setting");
        	}
        	catch(MyException.MyDBException e){
        		MyLog.ExceptionLog(e);
        	}
        	catch(Exception e){
        		MyLog.ExceptionLog(e);
        	}
        	if (!time.equals("")) {
        		String[] array = time.split(":");
    			dialogBox = new TimePickerDialog(mContext,
    					timeset_callback, Integer.parseInt(array[0]), Integer.parseInt(array[1]),
    					true);
    		}
            break;
        }
        return dialogBox;
    }
}

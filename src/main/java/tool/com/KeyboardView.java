/*
 * A popup number pad that edits a given EditText inside a SetupPanel screen. The constructor
 * inflates the layout and builds a 4×3 grid of buttons. setEditText must be called before the
 * popup is shown, because both listeners use that field. Digit keys insert at the cursor up to
 * maxSize characters, the delete key removes a character, and the OK key dismisses. On dismiss,
 * the view scrolls back and the value is saved through SetupPanel.
 */
package tool.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Timer;

import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;
import tool.english_study_tool.setup.SetupPanel;

public class KeyboardView extends PopupWindow {
	private Activity curActivity;
	/**
	 * Digit labels in grid order: rows 0–2 take entries 0–8, and entry 9 sits in the middle of the
	 * last row.
	 */
	private int mRandom[] = {1,2,3,4,5,6,7,8,9,0};
	Boolean bl=true;
	
	/**
	 * These ids match the literal 1000 and 1004 cases in KeyClickListener; change them together.
	 */
	private int OKButton = 1000;
	private int delButton = 1004;
	private int mMaxSize = 0;
	Timer AdvertisementTimer_ = null;
	
	private LinearLayout linear;
	
	/**
	 * The dismiss listener scrolls the parent back by the negative of this value, undoing the
	 * scroll the caller applied when showing the pad.
	 */
	private int scrollUpDistance = 0;
	private EditText editText = null;
	
	public KeyboardView(Context context,int maxSize) {
		
		super(context);
		
		// The context must be an Activity, and on dismiss it is also cast to SetupPanel.
		curActivity = (Activity) context;
		mMaxSize = maxSize;
		initView();
		initKeyboard();
	}
	
	public void setScrollUpDistance(int Distance) {
		scrollUpDistance = Distance;
	}
	
	public void setEditText(EditText et) {
		
		editText = et;
	}
	
	public EditText getEditText() {
		
		return editText;
	}
	
	private void initKeyboard() {
		
		// Clears earlier buttons so rebuilding the grid never duplicates rows.
		linear.removeAllViews();
		
		initNumKeyboard();
	}

	
	private void initView() {
	
		View view = LayoutInflater.from(curActivity).inflate(R.layout.keyboardview, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(null);
		setOnDismissListener(keyBoardDismissListener);
		linear = (LinearLayout)view.findViewById(R.id.passwordkeyboard);
	}
	
	private void initNumKeyboard() {
		
		int numCol = 3;
		int numRow = 4;
		
		ProjectCommon pCommon = ProjectCommon.shared(curActivity);
		
		LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpLayoutParams.bottomMargin = 2;
		
		// Side columns get (screenWidth-4)/3 and the middle column the remainder, so rounding is
		// absorbed. Example: width 720 gives 238 + 2 + 240 + 2 + 238 = 720.
		int buttonW = (pCommon.screenWidth-4)/3;
		LinearLayout.LayoutParams blpm = 
			new LinearLayout.LayoutParams(pCommon.screenWidth-(2*buttonW+4), (int)(pCommon.sp2px(60)));
		blpm.rightMargin = 2;
		blpm.leftMargin = 2;  
		LinearLayout.LayoutParams blp = 
			new LinearLayout.LayoutParams(buttonW, (int)(pCommon.sp2px(60)));
		
        for (int i=0;i<numRow;i++) {
        	
        	LinearLayout linearlayout = new LinearLayout(curActivity);
        	linearlayout.setLayoutParams(lpLayoutParams);
			
			for (int j=0;j<numCol;j++) {
			
				Button button = new Button(curActivity);
				button.setTextColor(Color.BLACK);
				button.setTextSize(18);
				// Only the middle column has the 2px margins and the remainder width.
				if (j==1) {
					button.setLayoutParams(blpm);
				}
				else {
					button.setLayoutParams(blp);
				}
				button.setOnClickListener(KeyClickListener);
				
				// The last row is OK, the digit from mRandom[9] and delete; rows 0–2 show
				// mRandom[i*3+j].
				if (i==3&&j==0) {
					button.setId(OKButton);
					button.setBackgroundResource(R.drawable.sk_num_ok_style);
					button.setText("确 定");
					button.setTextColor(Color.BLACK);
				}
				else if (i==3&&j==1) {
					button.setText(String.valueOf(mRandom[9]));
					button.setBackgroundResource(R.drawable.sk_num_style);
				}
				else if (i==3&&j==2) {
					button.setId(delButton);
					button.setBackgroundResource(R.drawable.sk_num_del_style);
				}
				else if (i*numCol+j < 10) {
					button.setText(String.valueOf(mRandom[i*numCol+j]));
					button.setBackgroundResource(R.drawable.sk_num_style);
					button.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				linearlayout.addView(button);
			}
			
			linear.addView(linearlayout);
    	}
	}
	OnDismissListener keyBoardDismissListener = 
		new OnDismissListener() {
		
		public void onDismiss() {
			editText.clearFocus();
			editText.setFocusable(false);
			
			((SetupPanel)curActivity).scrollParent(-scrollUpDistance);
			
			// Minimum lengths per field: editText1 is given "10" when shorter than 2 characters,
			// editText2 "0" when empty; the text read before that is what SetupPanel receives.
			if (editText.getId()==R.id.editText1) {
			
				String edStr = editText.getText().toString();
				
				if (edStr.length()<2) {
					editText.setText("10");
				}
				
				((SetupPanel)curActivity).SaveReviewCountText(edStr);
			}
			else if (editText.getId()==R.id.editText2) {
				String edStr = editText.getText().toString();
				
				if (edStr.length()<1) {
					editText.setText("0");
				}
				
				((SetupPanel)curActivity).SaveLimitCountText(edStr);
			}
		}
	};
	
	View.OnClickListener KeyClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Button button = (Button)v;
			
			switch (button.getId()) {
			case 1000: {//确定
				dismiss();
			}
				break;
			case 1004: {
				String etStr = editText.getText().toString();
				if (etStr!=null&&etStr.length()>0) {
					int ss = editText.getSelectionStart();
					
					// Removes the character before the cursor. Example: "123" with the cursor at 2
					// becomes "13" with the cursor at 1. With the cursor at 0 or at the end, the
					// last character is removed.
					if (ss<etStr.length()&&ss>0) {
						if(ss==1){
							etStr = etStr.substring(ss,etStr.length());
						}else{
							String beforeSs = etStr.substring(0, ss-1);
							String afterSs = etStr.substring(ss, etStr.length());
							etStr = beforeSs.concat(afterSs);
						}
					}
					else {
						etStr = etStr.substring(0, etStr.length()-1);
					}
					
					editText.setText(etStr);
					editText.setSelection((ss>0)? ss-1:ss);
				}
				
			}
				break;
			default:{	

				int ss = editText.getSelectionStart();
				String etStr = editText.getText().toString();
				// Inserts the key's text at the cursor. At position 0 it is prepended, at the end
				// it is appended.
				if (ss > 0) {//如果是在第二或之后的位置插入。
	            	if(ss == etStr.length()){
	            		etStr = etStr.concat(((Button)v).getText().toString());
	            	}else{
	            		String beforeSs = etStr.substring(0, ss);
		            	String afterSs = etStr.substring(ss, etStr.length());
		            	etStr = beforeSs.concat(((Button)v).getText().toString()).concat(afterSs);
	            	}
				}
	            else {
	            	etStr = ((Button)v).getText().toString().concat(etStr);
	            }   
				// Input longer than mMaxSize is not applied; the field keeps its text and a toast
				// is shown.
				if (etStr.length()<=mMaxSize) {
					editText.setText(etStr);
					editText.setSelection(ss+1);
				}
				else {
				
					EnglishStudyTool.m_MyMsgDialog.ShowToast("你输入的字数已经超过了限制", curActivity);
				}
			}
				break;
			}
		}
	};
}

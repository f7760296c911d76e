/*
 * Lets the user reorder and switch on or off the sections of the review list. initData reads
 * colon-separated numeric codes from the database, or a default string when none is saved, and
 * keeps them in the static StateList while mapping each code to a display name in nameList. Codes
 * above 10 mean the section is on, and the row button adds or subtracts 10. The edit button flips
 * the static isChangeState; leaving edit mode joins StateList with ':' and saves it under
 * review_list_sort. Both static fields are shared with the static DragListAdapter.
 */
package tool.english_study_tool.setup.revlist_sort;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.R;

/**
 * 自定义拖拽列表排序界面
 **/
public class ListSortActivity extends BaseActivity {
	private DragListAdapter adapter;
	private List<String> nameList;				// 列表名字

	/**
	 * Index i lines up with nameList index i as long as every stored code matches a case in
	 * initData's switch.
	 */
	static List<String> StateList;				// 列表状态（ListName对应的选中状态）
	/**
	 * Static so the static adapter's getView and listener can read it.
	 */
	private static boolean isChangeState;			// 是否处于编辑状态
	/**
	 * Activity生命周期开始
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_list_activity);

		// 默认不进入改变状态
		isChangeState = false;
		
		Button ExitBtn = (Button) findViewById(R.id.ExitBtn);
		ExitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置按钮OnClickListener
		Button ChangeBtn = (Button) findViewById(R.id.ChangeBtn);
		ChangeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 取反改变状态标志
				isChangeState = !isChangeState;
				// 改变状态
				if (isChangeState) {
					((Button) v).setText("完成");
				} else {
					((Button) v).setText("编辑");
					// 退出编辑时更新数据库
					try {
						// 保存修改后的排列顺序(以间隔符：连接StateList)
						StringBuffer value = new StringBuffer();
						// split always yields at least one element, so index 0 exists; e.g.
						// ["13","2","16"] is saved as "13:2:16".
						value.append(StateList.get(0).toString());
						for(int i=1; i<StateList.size(); i++) {
							value.append(":" + StateList.get(i).toString());
						}
						ProjectCommon.shared(ListSortActivity.this).m_DBHelper.UpdatePersonalValue_isNeed("review_list_sort", value.toString());
					} catch (MyException.MyDBException e) {
						MyLog.ExceptionLog(e);
					}
				}

				// 重新设置adapter
				DragListView dragListView = (DragListView) findViewById(R.id.drag_list);
				// A new adapter makes every row redraw with its button enabled or disabled for the
				// new mode.
				adapter = new DragListAdapter(ListSortActivity.this, nameList);
				dragListView.setAdapter(adapter);
			}
		});
		
		// 初始化列表数据
		initData();
		
		// 初始化拖拽列表
		DragListView dragListView = (DragListView) findViewById(R.id.drag_list);
		adapter = new DragListAdapter(this, nameList);
		dragListView.setAdapter(adapter);

	}
	
	/**
	 * 初始化列表数据
	 **/
	public void initData() {
		nameList = new ArrayList<String>();
		// 从数据库读取保存的列表，若为空，采用默认列表
		StateList = new ArrayList<String>();
		try {
			String review_list_sort = ProjectCommon.shared(this).m_DBHelper.getPersonalValue("review_list_sort");	// 取出保存的列表状态
			if(review_list_sort.equals(""))	{
				// Used only when nothing has been saved yet.
				review_list_sort = "13:11:16:17:18:19:12:14:15";
			}
			String[] StateArr = review_list_sort.split(":");// 根据冒号:分隔
			for(int i=0; i<StateArr.length; i++) {
				StateList.add(StateArr[i]);
				int state = Integer.parseInt(StateArr[i]);	// 状态取整
				switch(state) {
					// Each section has two codes, n when off and n+10 when on; 3 and 13 both give
					// the same name.
					case 1:case 11:nameList.add("助记");break;
					case 2:case 12:nameList.add("语法");break;
					case 3:case 13:nameList.add("例句");break;
					case 4:case 14:nameList.add("学习信息");break;
					case 5:case 15:nameList.add("单词编辑者");break;
					case 6:case 16:nameList.add("英文翻译");break;
					case 7:case 17:nameList.add("近/反义词");break;
					case 8:case 18:nameList.add("词组、短语");break;
					case 9:case 19:nameList.add("其他相关词");break;
					default:break;
				}
			}
		} catch (MyException.MyDBException e) {
			MyLog.ExceptionLog(e);
		}
	}

	/**
	 * 在ArrayAdapter基础上进行扩展
	 **/
	public static class DragListAdapter extends ArrayAdapter<String> {
		
		public DragListAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		/**
		 * 更改状态
		 **/
		public void changeState(int srcPos, int dstPos) {
			// Removes before inserting, so dstPos indexes the shortened list, e.g. [A,B,C] with
			// src 0 and dst 2 becomes [B,C,A].
			String tempObj = StateList.get(srcPos);
			StateList.remove(srcPos);
			StateList.add(dstPos, tempObj);
		}

		/**
		 * 重写获取View的方法
		 **/
		@Override
		public View getView(final int position, View convertView,	ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				convertView = mInflater.inflate(R.layout.drag_list_item, null);
			}
			Button dray_list_btn = (Button) convertView.findViewById(R.id.dray_list_btn);// 取得开关
			// The row position is stored as a tag so the one shared listener knows which StateList
			// entry to flip.
			dray_list_btn.setTag(position);
			dray_list_btn.setOnClickListener(switchListener);
			ImageView drag_list_item_image = (ImageView) convertView.findViewById(R.id.drag_list_item_image);// 取得拖拽图标
			// The switch buttons can be clicked only in edit mode.
			if (isChangeState) {
				dray_list_btn.setFocusable(true);
				dray_list_btn.setEnabled(true);
				drag_list_item_image.setVisibility(View.VISIBLE);// 改变状态时显示拖拽图标，否则不显示
			} else {
				dray_list_btn.setFocusable(false);
				dray_list_btn.setEnabled(false);
				drag_list_item_image.setVisibility(View.GONE);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.drag_list_item_text);// 取得列表名字
			textView.setText(getItem(position));
			// 开关的状态：大于10表示开启，否则关闭  get(position)表示第几个tab
			int State = Integer.parseInt(StateList.get(position));
			if(State > 10) dray_list_btn.setBackgroundResource(R.drawable.checkbox_full);// 开启状态
			else dray_list_btn.setBackgroundResource(R.drawable.checkbox_empty);// 关闭状态
			return convertView;
		}

		/**
		 * 开关切换监听事件，同时更改StateList的状态
		 **/
		private View.OnClickListener switchListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Reads back the position stored by getView.
				int position =Integer.parseInt(v.getTag().toString());  
				int state = Integer.parseInt(StateList.get(position));
				if(state > 10) {		// 关闭开关
					// Subtracting 10 turns the entry off, e.g. 13 becomes 3; adding 10 turns 3
					// back into 13. The background is set directly, with no adapter refresh.
					StateList.set(position, state-10 + "");
					v.setBackgroundResource(R.drawable.checkbox_empty);
				}
				else {							// 打开开关
					StateList.set(position, state+10 + "");
					v.setBackgroundResource(R.drawable.checkbox_full);
				}
			}
		};
	}
}

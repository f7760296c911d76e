/*
 * Shows a list of maps as rows of userinfo_list, writing each map's "title" and "info" values into
 * the row's two text views. The list is kept as given, so the row count and the texts follow
 * whatever the caller's list holds when getView runs.
 */
package tool.english_study_tool.setup.account_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import tool.english_study_tool.R;

/**
 * 帐号信息列表（每行 "title"、"info"）
 **/
public class AccountListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String,Object>> mData;

	public AccountListViewAdapter(Context context, List<Map<String,Object>> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() { return mData.size(); }
	@Override
	public Object getItem(int position) { return mData.get(position); }
	@Override
	public long getItemId(int position) { return position; }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both texts are set on every call, so no text from
		// an earlier row stays. A missing key shows as "null" through String.valueOf.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.userinfo_list, null);
		}
		Map<String,Object> map = mData.get(position);
		TextView title = (TextView)convertView.findViewById(R.id.userinfo_title);
		TextView info = (TextView)convertView.findViewById(R.id.userinfo_info);
		title.setText(String.valueOf(map.get("title")));
		info.setText(String.valueOf(map.get("info")));
		return convertView;
	}
}

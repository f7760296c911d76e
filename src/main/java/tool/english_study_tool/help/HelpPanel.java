/*
 * Lists help topics followed by a fixed tail of share and link rows, and acts on a tap according
 * to the row's position. initListData fills m_ListData before the adapter is attached. It puts a
 * picture-guide row first, then the topics read from a JSON asset, then four rows that both the
 * click handler and getView find by counting back from the end. A topic row opens HelpItemActivity
 * with that topic's asset file and title. The share row posts a random message together with a
 * bitmap that getSharePngTwo draws from the stored sign-in and study counts. The other tail rows
 * open outside pages.
 */
package tool.english_study_tool.help;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.com.ShareClass;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.R;

public class HelpPanel extends BaseActivity 
{
	private ListView m_ListView;
	/**
	 * Topic rows and the guide row hold {title, asset file}, and tail rows hold only {title}. The
	 * adapter picks the row layout by this length.
	 */
	private ArrayList<String[]> m_ListData;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
	{  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.help);  
        
        //非平板设备固定为竖屏
        if (!ProjectCommon.shared(this).m_IsTabletPC)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Must run before the adapter is set, because getCount and the click handler read
        // m_ListData.
        initListData();
        
        m_ListView = (ListView)findViewById(R.id.help_List);
        m_ListView.setItemsCanFocus(false); //父控件获得焦点以及优先于子控件        
        m_ListView.setAdapter(new MyAdapter());  
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Tail rows are found by their distance from the end. With 3 topics the list holds
				// 8 rows: position 7 is +1, 6 is +2, 5 is the website row at +3, and 4 is the
				// share row at +4. Positions 1 to 3 fall through to the topic branch.
				int listitemnum = m_ListData.size();
				// Position 0 is always the guide row that initListData adds first.
				if(position == 0)
				{
					//弹出图片指引
					Intent intent = new Intent();
					intent.putExtra("ViewType", "1");
					intent.setClass(HelpPanel.this, HelpImageActivity.class);
					startActivity(intent);
				}
				else
				if(position+1 == listitemnum)
				{
					//访问腾讯微博
					Intent intent = new Intent();  
					intent.setAction("android.intent.action.VIEW");  
					Uri content_url = Uri.parse("http://t.qq.com/wordapp_wb");  
					intent.setData(content_url);  
					startActivity(intent);
				}
				else
				if(position+2 == listitemnum)
				{
					//访问新浪微博
					Intent intent = new Intent();  
					intent.setAction("android.intent.action.VIEW");  
					Uri content_url = Uri.parse("http://www.weibo.com/wordapp");  
					intent.setData(content_url);  
					startActivity(intent);
				}
				else
				if(position+3 == listitemnum)
				{
					try 
					{
						//访问官网
						String url = ProjectCommon.shared(HelpPanel.this).m_DBHelper.getPersonalValue("url");
						
						String PopularizeId = ProjectCommon.shared(HelpPanel.this).m_DBHelper.getPersonalValue("nPopularizeId");
						if (!PopularizeId.equals("")) 
						{
							String pwd = ProjectCommon.shared(HelpPanel.this).m_DBHelper.getPersonalValue("password");
							url += "?type=login&id="+PopularizeId+"&pw="+pwd;
						}
						
						Intent intent = new Intent();  
						intent.setAction("android.intent.action.VIEW");  
						Uri content_url = Uri.parse(url);  
						intent.setData(content_url);  
						startActivity(intent);
					} 
					catch (MyException.MyDBException e) 
					{
						MyLog.ExceptionLog(e);
					}  
				}
				else
				if(position+4 == listitemnum)
				{
				    ArrayList<String> ShareArr = new ArrayList<String>();
				    ShareArr.add("使用@乐学英语 感觉非常棒！");
				    ShareArr.add("用过很多背单词软件，就@乐学英语 最给力！");
				    ShareArr.add("嘻嘻，每天坚持使用@乐学英语");
				    ShareArr.add("我今天又来签到了！！ @乐学英语 @AlexWen");
				    ShareArr.add("今天又记了不少单词~  @乐学英语 @AlexWen");
				    ShareArr.add("从没坚持这么久~ @乐学英语 设计太棒了~");
				    ShareArr.add("继续努力，贵在坚持！ @乐学英语");
				    ShareArr.add("背单词神器 @乐学英语");
				    ShareArr.add("@乐学英语 的助记系统是最大亮点哦~各种奇葩巧记方案让你过目不忘！！");
				    ShareArr.add("考四、六级的千万别错过 @乐学英语 ，绝对是提升词汇量的得力助手！！");
				    ShareArr.add("真心强大的背单词App @乐学英语");
				    ShareArr.add("@乐学英语 我用过最好的背单词软件（没有之一）");
				    ShareArr.add("感谢开发团队~制作如此优秀的App @乐学英语 @AlexWen");
				    ShareArr.add("全文提取生词，阅读最佳助手！ @乐学英语");
				    ShareArr.add("学习记录可以备份，多设备同步使用，非常方便。 @乐学英语");
				    ShareArr.add("需要掌握海量词汇的同学，为你们首推 @乐学英语");
				    ShareArr.add("考研、考博的同学千万别错过， @乐学英语 绝对是你词汇量的得力助手！！");
				    ShareArr.add("要考GRE、托福、雅思的同学 快来用@乐学英语 上万词汇轻松掌握。");
		    		// Math.random lies in [0,1), so the index runs from 0 to size-1. With 18
		    		// messages, a draw of 0.999 gives index 17.
		    		int randomNum = (int) (Math.random() * ShareArr.size());
					ShareClass.shared(HelpPanel.this).shareTextAndImage(HelpPanel.this, ShareArr.get(randomNum) + " http://wordapp.example/", getSharePngTwo());
				}
				else
				{
				    //弹出元素信息
	                String[] NoteInfo = m_ListData.get(position);
	                Intent intent = new Intent(HelpPanel.this, HelpItemActivity.class);
	                intent.putExtra("Url", NoteInfo[1]);
	                intent.putExtra("Title", NoteInfo[0]);
	                intent.putExtra("ExitBtnName", "帮助");
	                startActivity(intent);
				}
			}
        });
    }  
	
	/**
	 * Reads a whole asset as UTF-8. On any failure it logs the error and returns an empty string.
	 */
	public String getFromAssets(String fileName)
	{ 
		String result = "";
		try 
		{ 
			InputStream in = getResources().getAssets().open(fileName); 
			int lenght = in.available();
			byte[]  buffer = new byte[lenght]; 
			in.read(buffer); 
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close(); 
		} 
		catch (Exception e) 
		{ 
			MyLog.ExceptionLog(e);
		}
			
		return result;
	}
	
	private void initListData()
	{
	    m_ListData = new ArrayList<String[]>();
	    m_ListData.add(new String[]{"图文指引", ""});
        // The asset is a JSON object whose array field holds items with name and url fields.
        String cellinfo = getFromAssets("help/cell_list.txt");
        try 
        {
            // A missing asset gives an empty string, and parsing it throws JSONException, which
            // the catch below handles. The list then holds only the guide row and the tail rows. A
            // failure partway through keeps the topics added before it.
            JSONArray jsonArray = new JSONObject(cellinfo).getJSONArray("array");
            int len = jsonArray.length();  
            for(int i=0; i<len; i++)  
            {
               m_ListData.add(new String[]{((JSONObject) jsonArray.get(i)).getString("name"), ((JSONObject) jsonArray.get(i)).getString("url")});
            }
        } 
        catch (JSONException e) 
        {
            MyLog.ExceptionLog(e); 
        }
        // These four one-element rows must stay last and in this order, because the click handler
        // and getView identify them as position+4 through position+1 from the end.
        m_ListData.add(new String[]{"分享乐学英语"});
        m_ListData.add(new String[]{"访问官网："});
        m_ListData.add(new String[]{"访问新浪微博："});
        m_ListData.add(new String[]{"访问腾讯微博："});	
    }
	
	class MyAdapter extends BaseAdapter 
    {      
        @Override  
        public int getCount() 
        {
            return m_ListData.size();  
        } 
        
        @Override  
        public Object getItem(int position) 
        {
            return null;  
        }  
  
        @Override  
        public long getItemId(int position) 
        {
            return 0;  
        } 
        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view; 
            final String[] NoteInfo = m_ListData.get(position);
            
            int listitemnum = m_ListData.size();
        	// Two-element rows use the plain layout. One-element rows use the layout with three
        	// extra text fields.
        	if(NoteInfo.length > 1)
            {
                //帮助条目
                view=LayoutInflater.from(HelpPanel.this).inflate(R.layout.help_list_item1, null); 
                view.setBackgroundResource(R.xml.normal_listitem); 
                
	            TextView title=(TextView)view.findViewById(R.id.title);  
	            title.setText(NoteInfo[0]);
            }
            else
            {
            	//分享及外部链接条目
                view=LayoutInflater.from(HelpPanel.this).inflate(R.layout.help_list_item2, null); 
                view.setBackgroundResource(R.xml.normal_listitem);
                
                TextView title=(TextView)view.findViewById(R.id.title);
                title.setText(NoteInfo[0]);
                // Each link row shows its address split into three pieces across info1, info2 and
                // info3. The share row, at size-4, sets none of them and keeps whatever the layout
                // gives them.
                if (position+1 == listitemnum) 
                {
                	((TextView)view.findViewById(R.id.info1)).setText("t.qq.com/");
                	((TextView)view.findViewById(R.id.info2)).setText("w");
                	((TextView)view.findViewById(R.id.info3)).setText("ordapp_wb");
				}
                else
                if (position+2 == listitemnum) 
                {
					((TextView)view.findViewById(R.id.info1)).setText("weibo.com/");
                	((TextView)view.findViewById(R.id.info2)).setText("w");
                	((TextView)view.findViewById(R.id.info3)).setText("ordapp");
				}
                else
                if (position+3 == listitemnum) 
                {
                	((TextView)view.findViewById(R.id.info1)).setText("www.");
                	((TextView)view.findViewById(R.id.info2)).setText("w");
                	((TextView)view.findViewById(R.id.info3)).setText("ordapp.example");
				}
            }
            return view;  
         }  
    } 
	
	//绘制带有签到天数和已学单词数的分享图片
	private Bitmap getSharePngTwo()
	{
		//创建一个新的和SRC长度宽度一样的位图
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share2);
		int bmpwidth = bmp.getWidth();
		int bmpheight = bmp.getHeight();
		// The output has the same size as the share2 drawable and uses ARGB_8888. The drawable is
		// then drawn at the origin as its background.
		Bitmap output = Bitmap.createBitmap(bmpwidth, bmpheight, Bitmap.Config.ARGB_8888);		
		
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.share2);
		Canvas canvas = new Canvas(output);
		
        canvas.drawBitmap(bg, 0, 0, null);
        
        Paint paint = new Paint();
        ProjectCommon pCommon = ProjectCommon.shared(this);
        // The text is 15 sp, bold and centered on its x coordinate, so a number of any width stays
        // centered on the points below.
        paint.setTextSize(pCommon.sp2px(15));
        paint.setColor(0xFF007411);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        Rect bounds = new Rect();
        try
        {
            // An empty sign-in total is drawn as 0. If either database read throws, the error is
            // logged and the bitmap comes back with whatever was drawn so far, which is at least
            // the background.
            String str = pCommon.m_DBHelper.getPersonalValue("nSignInAll");
            if (str.equals("")) 
                str = "0";     
            paint.getTextBounds(str, 0, str.length(), bounds);
            int strwidth = bounds.width();
            // Positions are given in dp and converted with dip2px. The point (238,109) takes the
            // sign-in total and (95,129) takes the count of studied words.
            canvas.drawText(str, pCommon.dip2px(238), pCommon.dip2px(109), paint);
            str = "" + pCommon.m_DBHelper.GetAllStudyWordsCount();
            paint.getTextBounds(str, 0, str.length(), bounds);
            strwidth = bounds.width();
            canvas.drawText(str, pCommon.dip2px(95), pCommon.dip2px(129), paint);
        }
        catch(Exception e)
        {
            MyLog.ExceptionLog(e);
        }
		return output;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// For the back key this returns false without calling super.onKeyDown. Every other key
		// goes to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
	    {  
	        //屏蔽返回键
	        return false;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}

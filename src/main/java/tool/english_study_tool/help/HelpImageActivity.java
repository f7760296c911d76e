/*
 * Builds one page per entry of m_HelpTexts in a ViewPager and puts a button only on the last page,
 * which calls Exit. The ViewType extra is read once in onCreate into m_ViewType and decides both
 * the button label and what Exit does. With "2", Exit records the first use in the database and
 * starts EnglishStudyTool before finishing; with any other value it just finishes. The pages are
 * inflated once and kept in m_ViewList, and MyPagerAdapter only adds them to the pager and removes
 * them from it.
 */
package tool.english_study_tool.help;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.BaseActivity;
import tool.english_study_tool.EnglishStudyTool;
import tool.english_study_tool.R;

/**
 * Help pages the user swipes through. ViewType "1" comes from the help list and only closes;
 * "2" is the first use, from SplashActivity: it marks the first use done and goes on to the
 * main tab screen.
 */
public class HelpImageActivity extends BaseActivity
{
	private static final String[] m_HelpTexts = {
		"欢迎使用！\n\n在“学习”页选择单词本或整个词库，把要学的单词加入学习规划。",
		"“复习”页按规划安排今天要复习的单词。\n\n先回想单词的意思，再点“显示答案”，然后按第一印象选择“认识”、“模糊”或“忘记”。",
		"点单词或音标可以听发音。\n\n答案里可以查看助记、语法、例句、近反义词和词组，也可以采纳或分享助记。",
		"“统计”页查看学习曲线，“设置”页修改每日复习量、学习量和复习提醒。\n\n在“帮助”页可以再次查看本指引。"
	};

	private String m_ViewType;
	private ArrayList<View> m_ViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_image_activity);

		//非平板设备固定为竖屏
		if (!ProjectCommon.shared(this).m_IsTabletPC)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_ViewType = getIntent().getStringExtra("ViewType");

		LayoutInflater inflater = LayoutInflater.from(this);
		m_ViewList = new ArrayList<View>();
		// Each page ends with its place after a blank line, e.g. the third of four texts gets
		// "3/4".
		for (int i = 0; i < m_HelpTexts.length; i++)
		{
			View v = inflater.inflate(R.layout.help_image, null);
			((TextView)v.findViewById(R.id.text)).setText(m_HelpTexts[i] + "\n\n" + (i + 1) + "/" + m_HelpTexts.length);
			Button openBtn = (Button)v.findViewById(R.id.openBtn);
			// Only the last page can leave the screen; earlier pages hide the button, so the user
			// has to swipe to the end.
			if (i == m_HelpTexts.length - 1)
			{
				openBtn.setText("2".equals(m_ViewType) ? "开始使用" : "返回");
				openBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Exit();
					}
				});
			}
			else
				openBtn.setVisibility(View.GONE);
			m_ViewList.add(v);
		}

		ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyPagerAdapter());
	}

	private void Exit()
	{
		if ("2".equals(m_ViewType))
		{
			// CheckIsFirstUse reads the run_machine row that this writes.
			try {
				// A database failure here is only logged, and the main screen still opens.
				ProjectCommon.shared(this).m_DBHelper.UpdateTodayReviewPromptDay();
			} catch (MyException.MyDBException e) {
				MyLog.ExceptionLog(e);
			}
			startActivity(new Intent(this, EnglishStudyTool.class));
		}
		// Runs for every ViewType, so coming from the help list just closes the screen.
		finish();
	}

	/**
	 * Hands out the prebuilt pages: instantiateItem adds m_ViewList's view at that position and
	 * returns that same view as the page key, which isViewFromObject then matches by identity.
	 * destroyItem takes the view out of the pager but keeps it in the list, so it can be added
	 * again.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_ViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return m_ViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_ViewList.get(position));
			return m_ViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing of the adapter is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}

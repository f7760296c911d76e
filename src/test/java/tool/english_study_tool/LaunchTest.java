package tool.english_study_tool;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tool.com.ProjectCommon;
import tool.english_study_tool.help.HelpImageActivity;

/** Job 1: the launch copies learn.db and goes to the first-use help, then to the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppRun {

	@Test
	public void firstStartShowsHelpThenLaterStartsGoToTabs() throws Exception {
		Intent first = launch();
		assertEquals(HelpImageActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("2", first.getStringExtra("ViewType"));
		assertEquals(false, ProjectCommon.g_Object.m_DBHelper.CheckIsFirstUse());

		Intent second = launch();
		assertEquals(EnglishStudyTool.class.getName(), second.getComponent().getClassName());
	}
}

/*
 * Tests the start-up paths. The first launch goes to the help pages and later launches go straight
 * to the tab screen; the tab screen opens its five tabs and exits. Help rows build pages from
 * personal values, and a database recording an older client version keeps its study data across a
 * relaunch.
 */
package tool.english_study_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.help.HelpImageActivity;
import tool.english_study_tool.help.HelpItemActivity;

/** Jobs 1, 2, 23 and 25: launch, first use, the tab screen, help and the version migration. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppRun {

	@Test
	public void firstStartShowsHelpThenLaterStartsGoToTabs() throws Exception {
		// The first launch goes to HelpImageActivity with ViewType "2". Once startToTabs has
		// passed the help, the first-use flag is cleared, so the next launch goes directly to
		// EnglishStudyTool.
		Intent first = launch();
		assertEquals(HelpImageActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("2", first.getStringExtra("ViewType"));
		assertTrue(startToTabs() instanceof EnglishStudyTool);
		assertEquals(false, ProjectCommon.g_Object.m_DBHelper.CheckIsFirstUse());

		assertEquals(EnglishStudyTool.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void tabScreenOpensEachTabAndExitClosesTheDatabase() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		String[] screens = { "review.ReviewActivity", "study.StudyActivity", "count.CountActivity",
				"setup.SetupPanel", "help.HelpPanel" };
		String[] tags = { "review", "learn", "count", "setup", "help" };
		// tags and screens pair by index: each tag must show the screen class at the same
		// position.
		for (int i = 0; i < tags.length; i++)
			assertEquals("tool.english_study_tool." + screens[i], openTab(tabs, tags[i]).getClass().getName());

		// Back on the tab screen asks by dialog. Its negative button exits, which leaves the
		// DBHelper null and the activity finishing.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(ProjectCommon.g_Object.m_DBHelper);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void helpRowsOpenHelpPagesWithPersonalValues() throws Exception {
		EnglishStudyTool tabs = startToTabs();
		Activity help = openTab(tabs, "help");
		ListView list = help.findViewById(R.id.help_List);
		shadowOf(list).performItemClick(0);
		assertEquals("1", shadowOf(help).getNextStartedActivity().getStringExtra("ViewType"));
		// Personal values written before a row is opened appear in that page's HTML. Before login,
		// the popularize-id line shows its placeholder text instead of a number.
		ProjectCommon.g_Object.m_DBHelper.UpdatePersonalValue_isNeed("nSignInAward", "5");
		shadowOf(list).performItemClick(7);
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals(HelpItemActivity.class.getName(), page.getComponent().getClassName());
		Activity item = open(page);
		String html = shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("每日签到可获得 5 积分，分享助记被采纳可获得 0 积分"));
		assertTrue(html.contains("你的推广编号：登录后显示"));
		ProjectCommon.g_Object.m_DBHelper.UpdatePersonalValue("nPopularizeId", "10001");
		shadowOf(list).performItemClick(3);
		item = open(shadowOf(help).getNextStartedActivity());
		html = shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("推广编号：10001，推广链接参数：?id=10001"));
	}

	@Test
	public void newAppVersionKeepsStudyData() throws Exception {
		startToTabs();
		DBHelper db = ProjectCommon.g_Object.m_DBHelper;
		db.AddNewStudyWord(1, 1000);
		db.ReplaceStudyNote(new String[] { "1", "苹果\n红色" }, false);
		// Writing 0.5 as v_client makes the stored version older than the app's "1.0". The
		// relaunch after closeApp must raise it to "1.0" and keep the planned word and the note,
		// with the note's line break now a space.
		db.GetMyDataBase().execSQL("update Var_Config set vc_tValue='0.5' where vc_tVarName='v_client'");
		closeApp();

		assertNotNull(launch());
		db = ProjectCommon.g_Object.m_DBHelper;
		assertEquals("1.0", db.GetDBVersion());
		assertEquals(1, db.GetAllStudyWordsCount());
		assertEquals("苹果 红色", db.GetStudyNote(1));
	}
}

package tool.english_study_tool;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/**
 * Test host for tab screens: as Android's TabHost does, starts a tab's screen from its content
 * intent when the tab is first shown (the first tab as soon as it is added, created with the tab
 * screen and resumed after it). Robolectric's own TabHost only records the specs.
 */
@Implements(TabHost.class)
public class TabContentShadow extends ShadowTabHost {
	static final Map<String, ActivityController<Activity>> started = new HashMap<String, ActivityController<Activity>>();
	static boolean hostResumed;
	private int count;

	/** Resumes the tab screens created while the tab screen itself was being created. */
	static void resumeTabs() {
		hostResumed = true;
		for (ActivityController<Activity> c : started.values())
			if (!c.get().getWindow().getDecorView().isAttachedToWindow())
				c.start().postCreate(null).resume().visible();
	}

	static Activity get(String tag) {
		return started.get(tag).get();
	}

	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		if (count++ == 0)
			show(spec);
	}

	@Implementation
	protected void setCurrentTab(int index) {
		super.setCurrentTab(index);
		if (index < count)
			show(getCurrentTabSpec());
	}

	@Implementation
	protected void setCurrentTabByTag(String tag) {
		super.setCurrentTabByTag(tag);
		show(getSpecByTag(tag));
	}

	private void show(TabHost.TabSpec spec) {
		if (spec == null || started.containsKey(spec.getTag()))
			return;
		Intent intent = ((ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		ActivityController<Activity> c = Robolectric.buildActivity(AppRun.screenClass(intent), intent).create();
		started.put(spec.getTag(), c);
		if (hostResumed)
			c.start().postCreate(null).resume().visible();
	}
}

/*
 * Each tab indicator's displayName TextView is read in index order and compared with the expected
 * label. Host.tab(home) without a name gives the current tab's activity, which must be the news
 * screen right after launch.
 */
package com.selvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selvotro.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 and 2: the launcher's splash opens the home screen with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensHomeWithFourTabs() throws Exception {
		HomeActivity home = Host.start();
		assertEquals(4, home.getTabWidget().getTabCount());
		String[] names = { "首页", "职位搜索", "个人中心", "设置" };
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], ((TextView) home.getTabWidget().getChildTabViewAt(i)
					.findViewById(R.id.displayName)).getText().toString());
		assertTrue(Host.tab(home) instanceof RecruitmentAndWorkNewsActivity);
	}
}

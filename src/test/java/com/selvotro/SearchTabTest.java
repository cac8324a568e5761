/*
 * Drives the search tab under Robolectric against ReplacementServer's jobs. Each test starts the
 * app through Host, takes the social panel (the second child of panelLayout) or the campus panel
 * (the first), fills conditions through CityActivity pickers and list windows, and checks the
 * title, total and rows of SearchJobResultActivity. The app keeps its search conditions, history
 * and login in statics of Tools, so every test first resets them. Activities are taken with
 * Host.next after the tap that starts them, and list windows are found as the latest dialog.
 */
package com.selvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.entity.TreeElementModel;
import com.selvotro.host.Host;
import com.selvotro.map.MapJobActivity;
import com.util.NJContentResolverArrayList;
import com.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ReplacementServer;

/** Jobs 7-15: the search tab, its condition picker, the map of jobs and the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
	@Before
	public void freshProcess() {
		// What a new process starts with (the tests of this class share one JVM).
		Tools.jobinfoList = null;
		Tools.selectJobIds = new ArrayList<String>();
		Tools.searchCondition.clearCondition();
		Tools.schoolSearchCondition.clearCondition();
		Tools.loginedPersonalInfo = null;
		// searchMessage is private in Tools, so it is cleared through reflection.
		ReflectionHelpers.setStaticField(Tools.class, "searchMessage", null);
	}

	/** Job 7 (and 11's trees): keyword of a type, area, function, industry and date. */
	@Test
	public void keywordOfATypeWithConditionsFindsJobs() throws Exception {
		// With no keyword and no job function the search is refused with a toast and no results
		// screen opens.
		View p = social(Host.tab(Host.start(), "search"));
		p.findViewById(R.id.search_button).performClick();
		assertEquals("请选填关键字或职位(职能)", ShadowToast.getTextOfLatestToast());
		// The area defaults to the located city.
		assertEquals("南京市", value(p, R.id.area_layout));
		((EditText) p.findViewById(R.id.search_keyword)).setText("星海");
		// Makes the keyword a company name rather than a job name.
		p.findViewById(R.id.typeCompnayName).performClick();
		p.findViewById(R.id.functions_layout).performClick();
		pick("计算机/互联网", "软件工程师");
		p.findViewById(R.id.industry_layout).performClick();
		pick("计算机软件");
		p.findViewById(R.id.publish_date_layout).performClick();
		pick("三天内");
		SearchJobResultActivity r = search(p);
		// The title joins the keyword and each chosen condition with "+", in the panel's order.
		assertEquals("搜索: 星海+南京市+软件工程师+计算机软件+三天内", text(r, R.id.titleLabe));
		assertEquals("[ 共搜出2条职位 ]", text(r, R.id.totalCountText));
		List<String> rows = Host.texts(r.findViewById(R.id.search_jobresult_listview));
		assertTrue(rows.toString(), rows.contains("Java软件工程师") && rows.contains("Android开发工程师"));
	}

	/** Job 8: a hot keyword (one of each of the five groups is known) searches job names everywhere. */
	@Test
	public void hotKeywordSearchesIt() throws Exception {
		View p = social(Host.tab(Host.start(), "search"));
		ViewFlipper flipper = p.findViewById(R.id.keywordViewFlipper);
		// The number of jobs the server has for one keyword of each group.
		Map<String, Integer> found = Map.of("销售", 5, "财务", 1, "工程师", 7, "实习生", 2, "管理", 1);
		TextView keyword = null;
		// Each flipper page is a group of keyword views; whichever known keyword is found last is
		// the one tapped, and its count is the one expected.
		for (View row : children(flipper))
			for (View v : children((ViewGroup) row))
				if (found.containsKey(((TextView) v).getText().toString()))
					keyword = (TextView) v;
		keyword.performClick();
		SearchJobResultActivity r = Host.next(SearchJobResultActivity.class);
		assertEquals("[ 共搜出" + found.get(keyword.getText().toString()) + "条职位 ]", text(r, R.id.totalCountText));
	}

	/** Job 9: the last conditions are listed, replayed by a tap, saved at exit and read at start. */
	@Test
	public void historyIsReplayedAndKeptAcrossRuns() throws Exception {
		SearchJobActivity tab = Host.tab(Host.start(), "search");
		View p = social(tab);
		// Two searches, each followed by back, which adds each search to the history shown on the
		// panel.
		for (String key : new String[] { "工程师", "销售" }) {
			((EditText) p.findViewById(R.id.search_keyword)).setText(key);
			back(search(p), tab);
		}
		ViewGroup history = p.findViewById(R.id.search_condition_layout);
		// Newest first, each entry with its result count.
		assertEquals("[销售+南京市, 共1条, 工程师+南京市, 共3条]", Host.texts(history).toString());
		// Child 2 is the 工程师 entry, as the title of the replayed search shows.
		history.getChildAt(2).performClick();
		SearchJobResultActivity r = Host.next(SearchJobResultActivity.class);
		assertEquals("搜索: 工程师+南京市", text(r, R.id.titleLabe));
		assertEquals("[ 共搜出3条职位 ]", text(r, R.id.totalCountText));
		back(r, tab);

		// Back on the tab asks to exit, and selectall confirms; the exit must come with code 0,
		// and the history is saved as the app closes.
		assertEquals(Integer.valueOf(0), Host.refuseExit(() -> {
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowDialog.getLatestDialog().findViewById(R.id.selectall).performClick();
		}));
		// A new process: the history comes from the database.
		Tools.SearchConditionCacheList = new NJContentResolverArrayList<>(3);
		Tools.selectJobIds = new ArrayList<String>();
		p = social(Host.tab(Host.start(), "search"));
		// The saved history is read asynchronously, so the panel is given time before its texts
		// are read.
		Host.settle(200);
		assertEquals("[销售+南京市, 共1条, 工程师+南京市, 共3条]",
				Host.texts(p.findViewById(R.id.search_condition_layout)).toString());
	}

	/** Job 10: the panel flips to campus search, searched by major; the chosen type stays. */
	@Test
	public void campusSearchByMajor() throws Exception {
		SearchJobActivity tab = Host.tab(Host.start(), "search");
		// The title button flips from the social to the campus panel, after which its label offers
		// 社 会 to flip back.
		tab.findViewById(R.id.right_button).performClick();
		View c = ((ViewGroup) tab.findViewById(R.id.panelLayout)).getChildAt(0);
		Host.until("the campus panel", 5000, () -> c.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, social(tab).getVisibility());
		assertEquals("社 会", text(tab, R.id.action_textview));
		c.findViewById(R.id.search_button).performClick();
		// With no keyword and no major category the campus search is refused too.
		assertEquals("请选填关键字或专业类别", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.typeAll).performClick();
		c.findViewById(R.id.school_category_layout).performClick();
		// 工学全部 chooses the whole category, which the row shows as 工学 alone.
		pick("工学", "工学全部");
		assertEquals("工学", value(c, R.id.school_category_layout));
		SearchJobResultActivity r = search(c);
		assertEquals("搜索: 工学+南京市", text(r, R.id.titleLabe));
		assertEquals("[ 共搜出1条职位 ]", text(r, R.id.totalCountText));
		assertTrue(Host.texts(r.findViewById(R.id.search_jobresult_listview)).contains("软件开发实习生"));
		back(r, tab);
		// After coming back, typeAll still has the selected background and the job name type has
		// none.
		assertTrue(c.findViewById(R.id.typeAll).getBackground() != null);
		assertNull(c.findViewById(R.id.typeJobName).getBackground());
	}

	/** Job 11: the picker's filter box, the located city row and a district of the city tree. */
	@Test
	public void conditionPickerFilterBoxLocatedRowAndTree() throws Exception {
		View p = social(Host.tab(Host.start(), "search"));
		p.findViewById(R.id.area_layout).performClick();
		CityActivity city = Host.next(CityActivity.class);
		// The picker locates the device; its row must show 南京市 before it is used below.
		Host.until("the located city", 5000, () -> "南京市".equals(text(city, R.id.gps_cityName)));
		city.findViewById(R.id.search_button).performClick();
		// The search button turns into 取 消 while the filter box is open.
		assertEquals("取  消", text(city, R.id.searchButtonLabel));
		((EditText) city.findViewById(R.id.searchEditText)).setText("武");
		ListView found = city.findViewById(R.id.search_result_listView);
		// "武" leaves one matching city.
		Host.until("the filtered list", 5000, () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		tapRow(found, "武汉市");
		assertTrue(city.isFinishing());
		assertEquals("武汉市", value(p, R.id.area_layout));

		p.findViewById(R.id.area_layout).performClick();
		// The located city row picks that city and closes the picker.
		Host.next(CityActivity.class).findViewById(R.id.gps_item_relativeLayout).performClick();
		assertEquals("南京市", value(p, R.id.area_layout));

		p.findViewById(R.id.area_layout).performClick();
		// A province opens its tree, where a district of the city is chosen.
		pick("江苏省", "建邺区");
		((EditText) p.findViewById(R.id.search_keyword)).setText("工程师");
		assertEquals("[ 共搜出2条职位 ]", text(search(p), R.id.totalCountText));
	}

	/** Job 12: the map mode of the panel, its landmarks row, and the map's area tags. */
	@Test
	public void nearbySearchOpensTheMapWhoseAreaTagsSearch() throws Exception {
		SearchJobActivity tab = Host.tab(Host.start(), "search");
		View p = social(tab);
		// The map button turns the social panel into nearby mode: the landmarks row shows and the
		// plain search button hides.
		tab.findViewById(R.id.map_button).performClick();
		Host.until("the landmarks row", 5000, () -> p.findViewById(R.id.landmarksLayout).getVisibility() == View.VISIBLE
				&& p.findViewById(R.id.search_button).getVisibility() == View.GONE);
		assertEquals("南京市玄武区中山路1号", value(p, R.id.landmarksLayout));
		p.findViewById(R.id.landmarksLayout).performClick();
		CityActivity city = Host.next(CityActivity.class);
		assertEquals("选择地点", text(city, R.id.cityTitle));
		// Opened from the landmarks row, the picker is titled 选择地点 and shows its extra layout.
		assertEquals(View.VISIBLE, city.findViewById(R.id.city_otherLayout).getVisibility());
		city.findViewById(R.id.back_activity_button).performClick();

		p.findViewById(R.id.search_map_button).performClick();
		MapJobActivity map = Host.next(MapJobActivity.class);
		// button2 shows the map's area tags.
		map.findViewById(R.id.button2).performClick();
		ViewGroup tags = map.findViewById(R.id.keywordsflow);
		// The texts are read two levels above the tag view so the heading row is included.
		assertEquals("[南京市 各区域职位, 鼓楼区, 建邺区, 秦淮区, 玄武区]", Host.texts((View) tags.getParent().getParent()).toString());
		((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
		SearchJobResultActivity r = Host.next(SearchJobResultActivity.class);
		assertEquals("搜索: 建邺区", text(r, R.id.titleLabe));
		assertEquals("[ 共搜出2条职位 ]", text(r, R.id.totalCountText));
	}

	/** Job 13: total, page markers, the next page on scrolling, a viewed job greyed; paging after a dropped page. */
	@Test
	public void resultsPageOnScrollAndGreyViewedJobs() throws Exception {
		View p = social(Host.tab(Host.start(), "search"));
		p.findViewById(R.id.area_layout).performClick();
		pick("所有地点");
		p.findViewById(R.id.functions_layout).performClick();
		pick("计算机/互联网", "计算机/互联网全部");
		SearchJobResultActivity r = search(p);
		assertEquals("[ 共搜出11条职位 ]", text(r, R.id.totalCountText));
		ListView list = r.findViewById(R.id.search_jobresult_listview);
		// The list has one extra row beyond the jobs, so 11 found jobs load as 8 first and 3 on
		// the second page.
		assertEquals(8, list.getAdapter().getCount() - 1);
		list.smoothScrollToPosition(8);
		Host.until("the second page", 10000, () -> list.getAdapter().getCount() - 1 == 11);
		list.setSelection(8);
		Host.settle(100);
		// Selecting position 8, the first row of page two, updates the page label, and that row
		// carries the page marker.
		assertEquals("第2页", text(r, R.id.pageSizeAndcurrentPageIndex));
		assertTrue(Host.texts(row(list, 8)).contains("第2页"));

		list.setSelection(0);
		Host.settle(100);
		list.performItemClick(row(list, 0), 0, 0);
		Intent details = Host.started(JobInfoDetailsActivity.class);
		// The details screen is told the tapped job's index among the results.
		assertEquals(0, details.getIntExtra("currentJobIndex", -1));
		// Pausing and resuming the results redraws the rows, so the viewed job is greyed while the
		// next row keeps a zero colour.
		new Instrumentation().callActivityOnPause(r);
		new Instrumentation().callActivityOnResume(r);
		Host.settle(100);
		assertEquals(0xFFBBBBBB, shade(row(list, 0)));
		assertEquals(0, shade(row(list, 1)));

		// A filter search fails; while it is answered the list is flung to its end, and the page
		// that comes for the cleared list is dropped. Paging must go on after the next filter.
		list.setSelection(list.getCount() - 1);
		Host.settle(100);
		SlidingDrawer drawer = r.findViewById(R.id.filterJobslidingDrawer);
		// The next GetJobList reply is an error of status 500 with no body.
		ReplacementServer.answerNext("GetJobList", 500, "");
		drawer.open();
		drawer.findViewById(R.id.complete_button).performClick();
		Thread.sleep(2000); // the failed filter has its answer (not yet shown)
		// The scroll stops while the failed filter has cleared the list; a page requested now must
		// be dropped and must not block later paging.
		r.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.settle(2000);
		drawer.open();
		drawer.findViewById(R.id.complete_button).performClick();
		// The second filter, with the server's own answer, shows the first page of 8 again, and
		// scrolling must still load the rest up to 11.
		Host.until("the filtered results", 10000, () -> list.getAdapter().getCount() - 1 == 8);
		list.smoothScrollToPosition(8);
		Host.until("the second page", 10000, () -> list.getAdapter().getCount() - 1 == 11);
	}

	/** Job 14: the filter drawer narrows the results by a new search (salary sent as jobSalaryRange); after an empty one the shown jobs still act. */
	@Test
	public void filterDrawerSearchesAgain() throws Exception {
		View p = social(Host.tab(Host.start(), "search"));
		p.findViewById(R.id.area_layout).performClick();
		pick("所有地点");
		((EditText) p.findViewById(R.id.search_keyword)).setText("工程师");
		SearchJobResultActivity r = search(p);
		// 7 jobs match 工程师 in every place before filtering.
		assertEquals("[ 共搜出7条职位 ]", text(r, R.id.totalCountText));
		SlidingDrawer drawer = r.findViewById(R.id.filterJobslidingDrawer);
		drawer.open();
		choose(drawer.findViewById(R.id.filter_salary_layout), "6000-7999元");
		choose(drawer.findViewById(R.id.filter_company_layout), "民营企业");
		// The drawer's salary row shows the range chosen.
		assertEquals("6000-7999元", value(drawer, R.id.filter_salary_layout));
		drawer.findViewById(R.id.complete_button).performClick();
		// The drawer searches again with salary and company type, narrowing 7 jobs to 3.
		Host.until("the filtered results", 10000, () -> text(r, R.id.totalCountText).equals("[ 共搜出3条职位 ]"));
		ListView list = r.findViewById(R.id.search_jobresult_listview);
		assertEquals(3, list.getAdapter().getCount() - 1);

		drawer.open();
		choose(drawer.findViewById(R.id.filter_work_type_layout), "兼职");
		drawer.findViewById(R.id.complete_button).performClick();
		// 兼职 matches none of them, so the empty result is only a toast.
		Host.until("the empty filter", 10000, () -> "没有筛选到相符合的职位".equals(ShadowToast.getTextOfLatestToast()));
		// The three jobs found before stay listed: select mode and a row's details go on.
		r.findViewById(R.id.select_job_layout).performClick();
		assertEquals("取消", text(r, R.id.textView4));
		r.findViewById(R.id.select_job_layout).performClick();
		Host.settle(100);
		list.performItemClick(row(list, 0), 0, 0);
		// The details screen gets the ids of the three kept jobs, not of the empty filter.
		assertEquals(3, Host.started(JobInfoDetailsActivity.class).getIntArrayExtra("newsidList").length);
	}

	/** Job 15: select mode; applying while logged out asks to log in (password shown), then applies and saves. */
	@Test
	public void selectedJobsAreAppliedForAndSavedAfterLogin() throws Exception {
		View p = social(Host.tab(Host.start(), "search"));
		((EditText) p.findViewById(R.id.search_keyword)).setText("工程师");
		SearchJobResultActivity r = search(p);
		ListView list = r.findViewById(R.id.search_jobresult_listview);
		r.findViewById(R.id.select_job_layout).performClick();
		assertEquals("取消", text(r, R.id.textView4));
		Host.settle(100);
		// Applying while logged out shows a popup offering login rather than applying.
		r.findViewById(R.id.apply_job_button).performClick();
		PopupWindow tip = shadowOf(Host.app()).getLatestPopupWindow();
		tip.getContentView().findViewById(R.id.login_confirm).performClick();
		Host.settle(100);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_textview)).setText(ReplacementServer.USER);
		((EditText) login.findViewById(R.id.password_textview)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		// A wrong password leaves the dialog open with the refusal toast.
		Host.until("the refusal", 10000, () -> "用户名或密码错误,请检查！".equals(ShadowToast.getTextOfLatestToast()));
		// 显示密码: the field stays a text field, only its password is shown.
		((CheckBox) login.findViewById(R.id.showPassword)).setChecked(true);
		// Showing the password gives the field the visible password variation and keeps its text
		// class.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) login.findViewById(R.id.password_textview)).getInputType());
		((EditText) login.findViewById(R.id.password_textview)).setText(ReplacementServer.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		Host.until("the login", 10000, () -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful login closes the dialog.
		assertTrue(!login.isShowing());

		r.findViewById(R.id.apply_job_button).performClick();
		// Applying with nothing ticked is refused with a toast.
		assertEquals("请勾选需要操作的职位!", ShadowToast.getTextOfLatestToast());
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 1), 1, 0);
		// In select mode a row tap ticks it; two tapped rows give 已选 2 项.
		assertEquals("已选 2 项", text(r, R.id.selectTotalLabel));
		r.findViewById(R.id.apply_job_button).performClick();
		Host.until("the application", 10000, () -> "申请成功,共申请2个职位".equals(ShadowToast.getTextOfLatestToast()));
		// A third row is ticked before saving; the server's answer is the 收藏成功 toast.
		list.performItemClick(row(list, 2), 2, 0);
		r.findViewById(R.id.shoucang_button).performClick();
		Host.until("the saving", 10000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The social search panel of the search tab (the campus panel is its first child). */
	private static View social(SearchJobActivity tab) {
		return ((ViewGroup) tab.findViewById(R.id.panelLayout)).getChildAt(1);
	}

	/**
	 * Reads the value shown in a condition row of a panel or of the filter drawer.
	 */
	private static String value(View panel, int row) {
		return ((TextView) panel.findViewById(row).findViewById(R.id.search_item_value)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<View> children(ViewGroup g) {
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < g.getChildCount(); i++)
			out.add(g.getChildAt(i));
		return out;
	}

	/** The shown row of a list at that position. */
	private static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The background colour of a result row. */
	private static int shade(View row) {
		return ((ColorDrawable) row.findViewById(R.id.item_selected_layout).getBackground()).getColor();
	}

	private static SearchJobResultActivity search(View panel) {
		panel.findViewById(R.id.search_button).performClick();
		return Host.next(SearchJobResultActivity.class);
	}

	/** Back from the results to the tab, which resumes as its home comes to the front again. */
	private static void back(SearchJobResultActivity r, SearchJobActivity tab) {
		r.findViewById(R.id.back_activity_button).performClick();
		new Instrumentation().callActivityOnResume(tab);
		Host.settle(100);
	}

	/** In the condition picker the app opened, taps these rows in turn (a parent row opens). */
	private static void pick(String... names) {
		CityActivity c = Host.next(CityActivity.class);
		ListView list = c.findViewById(R.id.city_listView);
		Host.until("the condition list", 10000, () -> list.getAdapter() != null);
		for (String name : names)
			tapRow(list, name);
		assertTrue(c.isFinishing());
	}

	/** Taps a filter row of the results and the choice of the list window it opens. */
	private static void choose(View filterRow, String name) {
		Dialog before = ShadowDialog.getLatestDialog();
		filterRow.performClick();
		Host.until("the choice window", 10000, () -> ShadowDialog.getLatestDialog() != before);
		tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.popup_selectlist), name);
	}

	/**
	 * Finds the row by its TreeElementModel name and clicks it with a freshly built view and id 0;
	 * an absent name fails the test.
	 */
	private static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TreeElementModel) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				Host.settle(50);
				return;
			}
		throw new AssertionError("no row " + name);
	}
}

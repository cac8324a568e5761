/*
 * Robolectric tests that drive the app from its start screen through the home shell and the home
 * tab. They use the Host helper to start screens, switch tabs, poll conditions and catch started
 * activities, and ReplacementServer.answerNext to script the reply to one named service call. Much
 * of the state under test is static (Tools.loginedPersonalInfo, Tools.gpsCityModel,
 * SkinUpdateUtil.SkinIndex, the CONFIG preferences), so tests reset it before relying on it. The
 * private helpers at the end find the home tab's list by the type of its first row, fetch or build
 * a row, click it, read texts, and post a raw SOAP call to see whether the server still honours a
 * session key.
 */
package com.selvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.entity.LBSInfo;
import com.entity.Lunar;
import com.entity.TreeElementModel;
import com.entity.UrgentJobInfo;
import com.entity.RecruitmentGroupNews;
import com.entity.SearchCondition;
import com.entity.WorkplaceNews;
import com.selvotro.host.Host;
import com.util.DatabaseHelper;
import com.util.GPSLocation;
import com.util.LocationManager;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ReplacementServer;

/** Jobs 1-6: the start, the home shell and the home tab (urgent jobs, job fairs, news, weather). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/** Job 1: the splash copies the dictionary, reads the skin, locates the user and logs in automatically. */
	@Test
	public void startLocatesAndLogsInAutomatically() throws Exception {
		// Both statics are cleared so that the asserts on the located city and the logged-in user
		// prove this start set them, not an earlier test.
		Tools.loginedPersonalInfo = null;
		Tools.gpsCityModel = null;
		// The stored credentials, the auto-login flag and skin index 2 are what the start reads;
		// the key AUTO_LOING_STATE has to be written exactly as spelled here.
		Host.app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString("USERNAME", "demo")
				.putString("PASSWORD", "demo123").putBoolean("AUTO_LOING_STATE", true).putInt("skin", 2).commit();
		HomeActivity home = Host.start();
		assertEquals("V2.0", text(Tools.loginActivity, R.id.versionText));
		assertTrue(Host.app().getDatabasePath("NaJiJob.db").exists());
		SharedPreferences prefs = Host.app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		assertEquals("2.0", prefs.getString("dataBaseVersion", null));
		assertEquals(2, SkinUpdateUtil.SkinIndex);
		assertEquals("南京市", Tools.gpsCityModel.getName());
		// The stored point is latitude, a comma, then longitude, built from the same Host
		// constants the location fix uses.
		assertEquals(Host.LAT + "," + Host.LNG, prefs.getString("locationPoint", null));
		assertNotNull(Tools.loginedPersonalInfo);
		MyJobActivity my = Host.tab(home, "333job");
		assertEquals("您好,demo", text(my, R.id.userId_textview));
		// SkinIndex is static, so it is put back to 0 to keep later tests on the default skin.
		SkinUpdateUtil.SkinIndex = 0;
		// the locator hands on the first of two lookups once and can then be switched off
		LocationManager locator = new LocationManager(Host.app());
		List<LBSInfo> found = new ArrayList<LBSInfo>();
		locator.setAddressListenerComplete(found::add);
		Location fix = new Location("gps");
		fix.setLatitude(Host.LAT);
		fix.setLongitude(Host.LNG);
		// The same fix is delivered twice on purpose; the extra settle after the first address
		// gives a second callback time to arrive, so a size of exactly 1 proves it did not.
		locator.onLocationChanged(fix);
		locator.onLocationChanged(fix);
		Host.until("the address", 5000, () -> !found.isEmpty());
		Host.settle(500);
		assertEquals(1, found.size());
		locator.disableMyLocation();
		// the reverse lookup answers with the caller's codes: no position, its failure code
		List<Integer> codes = new ArrayList<Integer>();
		// A null location with codes 5 and 6 must produce exactly one message, code 6; the list's
		// string form checks both the count and the code.
		GPSLocation.requestGetLocation(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		}, new DatabaseHelper(Host.app()), null, 5, 6);
		Host.settle(100);
		assertEquals("[6]", codes.toString());
	}

	/** Job 2: tabs and their icons; the back key asks to exit, saves the history and logs out. */
	@Test
	@SuppressWarnings("removal")
	public void tabsSwapIconsAndBackKeyExits() throws Exception {
		Tools.loginedPersonalInfo = null;
		HomeActivity home = Host.start();
		// A home screen that is destroyed (turned, or closed by the system) no longer hears of skins.
		ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).create();
		assertTrue(SkinUpdateUtil.skinActivitys.contains(turned.get()));
		turned.destroy();
		assertFalse(SkinUpdateUtil.skinActivitys.contains(turned.get()));
		String[] ids = { "home", "search", "333job", "more" };
		Class<?>[] screens = { RecruitmentAndWorkNewsActivity.class, SearchJobActivity.class, MyJobActivity.class,
				MoreActivity.class };
		int[] normal = { R.drawable.home, R.drawable.search, R.drawable.user, R.drawable.setup };
		int[] hover = { R.drawable.home_hover, R.drawable.search_hover, R.drawable.user_hover, R.drawable.setup_hover };
		// Tabs are visited from last to first so each switch leaves a different tab; after each,
		// only the selected tab's image carries the hover drawable and the other three the normal
		// one.
		for (int i = 3; i >= 0; i--) {
			assertTrue(screens[i].isInstance(Host.tab(home, ids[i])));
			for (int j = 0; j < 4; j++)
				assertEquals(j == i ? hover[j] : normal[j], shadowOf(home.getTabWidget().getChildTabViewAt(j)
						.findViewById(R.id.tabImage).getBackground()).getCreatedFromResId());
		}
		Host.login(home, "demo", "demo123");
		String guid = Tools.UserGuid;
		// While logged in, the raw call with the session key must not get the login-required
		// reply; the last line expects that reply once the user has logged out.
		assertFalse(soap("ReturnJobAppList", guid).contains("请先登录"));
		Activity search = Host.tab(home, "search");
		ViewGroup panels = (ViewGroup) search.findViewById(R.id.panelLayout);
		// The search screen holds two panels and only one is visible, so the keyword goes into
		// whichever is shown.
		View shown = panels.getChildAt(0).getVisibility() == View.VISIBLE ? panels.getChildAt(0) : panels.getChildAt(1);
		((EditText) shown.findViewById(R.id.search_keyword)).setText("Java");
		shown.findViewById(R.id.search_button).performClick();
		Host.until("the search to be recorded", 20000, () -> Tools.SearchConditionCacheList.size() == 1);

		// A back key down on the shell opens the exit dialog; text 1 of its decor view is the
		// question.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你要退出星海招聘？", Host.texts(dialog.getWindow().getDecorView()).get(1));
		// The confirm click runs inside Host.refuseExit, whose returned status must be 0; the
		// search tab must be finishing afterwards.
		Integer status = Host.refuseExit(() -> dialog.findViewById(R.id.selectall).performClick());
		assertTrue(search.isFinishing());
		assertEquals(Integer.valueOf(0), status);
		// The history is read back from the database, not from the cache, so this checks the exit
		// saved it.
		List<SearchCondition> saved = new DatabaseHelper(Host.app()).getSearchConditionCacheToArrayList(false);
		assertEquals(1, saved.size());
		assertEquals("Java", saved.get(0).getJobKey());
		// The server-side logout is polled for rather than asserted at once.
		Host.until("the server session to end", 10000, () -> soap("ReturnJobAppList", guid).contains("请先登录"));
	}

	/**
	 * Job 2 without a network (nor the phone permission the device id needs): the splash goes on,
	 * no auto-login, and the home screen offers the wireless settings.
	 */
	@Test
	public void noNetworkOffersSettings() throws Exception {
		Tools.loginedPersonalInfo = null;
		Host.app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString("USERNAME", "demo")
				.putString("PASSWORD", "demo123").putBoolean("AUTO_LOING_STATE", true).commit();
		// With no active network and no phone-state permission the start still has to finish, yet
		// must not log in even though credentials are stored.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Host.start();
		assertNull(Tools.loginedPersonalInfo);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可以连接的网络,是否现在进行设置？", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button's settings screen is polled for because it is matched by its intent
		// action among started activities.
		Host.until("the wireless settings", 5000, () -> {
			Intent i = shadowOf(Host.app()).getNextStartedActivity();
			return i != null && Settings.ACTION_WIRELESS_SETTINGS.equals(i.getAction());
		});
	}

	/** Job 3: urgent jobs, pull to refresh, a row opens the company or, with a link, the browser. */
	@Test
	public void urgentJobsRefreshAndOpen() throws Exception {
		HomeActivity home = Host.start();
		ListView list = list(home, UrgentJobInfo.class);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("PHP开发工程师", ((TextView) row(list, 1).findViewById(R.id.jobNameLabel)).getText().toString());

		// The pull-to-refresh view is the list's parent, so the gesture goes there: down at y 10,
		// moves to 40 and 700, up at 700, 50 ms apart, a drag of 690 pixels.
		View pull = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 700, 700 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		Host.until("the refresh", 20000, () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

		// Row 1 carries a link, so its click opens a confirm dialog whose button starts a view
		// intent with that link; row 0 has none and opens the company screen.
		click(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.selectall).performClick();
		Intent browser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://jobs.example.com/guanggu", browser.getDataString());

		click(list, 0);
		CompanyInformationActivity company = Host.next(CompanyInformationActivity.class);
		assertTrue(Host.texts(company.getWindow().getDecorView()).contains("网页设计师"));
	}

	/** Job 4: job fairs by day with the lunar date, paged on scroll; a row opens its detail with previous/next. */
	@Test
	public void jobFairsPageAndOpenDetail() throws Exception {
		HomeActivity home = Host.start();
		Host.tab(home).findViewById(R.id.jobfairsNewsLayout).performClick();
		ListView list = list(home, RecruitmentGroupNews.class);
		// The first page gives 10 rows; getCount also counts one extra list row, hence the plus
		// one.
		assertEquals(10 + 1, list.getCount());
		Calendar today = Calendar.getInstance();
		View first = row(list, 0);
		// Row 0 shows today's day of month and a week text ending in today's lunar date; row 1 has
		// its date block hidden.
		assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(first, R.id.dayLabel));
		assertTrue(text(first, R.id.weekLabel).endsWith("(农历" + new Lunar(today) + ")"));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.jobDateLayout).getVisibility());

		// The fling reaches the end of the list, which loads the second page: 4 more rows, 14 plus
		// the extra row.
		list.fling(8000);
		Host.until("the second page", 20000, () -> list.getCount() == 14 + 1);

		click(list, 1);
		NewsDetailsActivity detail = Host.next(NewsDetailsActivity.class);
		assertEquals("南京IT专场招聘会", text(detail, R.id.newsTitle));
		assertEquals("地点:南京国际展览中心", text(detail, R.id.news_details_area));
		detail.findViewById(R.id.nextLayout).performClick();
		// Next and previous are polled for the title first and then the body, since the text
		// switcher may show the new body later than the title.
		Host.until("the next fair", 20000, () -> text(detail, R.id.newsTitle).equals("深圳南山科技园招聘会"));
		Host.until("the next body", 5000, () -> body(detail).contains("通信、电子企业为主。"));
		detail.findViewById(R.id.previousLayout).performClick();
		Host.until("the previous fair", 20000, () -> text(detail, R.id.newsTitle).equals("南京IT专场招聘会"));
		Host.until("the previous body", 5000, () -> body(detail).contains("软件、互联网企业专场。"));
	}

	/** Job 5: news sections; a row opens its detail, "more" opens the paged section whose rows page through details. */
	@Test
	public void newsSectionsAndGroupList() throws Exception {
		HomeActivity home = Host.start();
		Host.tab(home).findViewById(R.id.workNewsLayout).performClick();
		ListView list = list(home, WorkplaceNews.class);
		// The news page lists 12 rows, and row 0 names its section.
		assertEquals(12, list.getCount());
		assertEquals("求职指导", text(row(list, 0), R.id.newsGroupName));

		click(list, 1);
		NewsDetailsActivity detail = Host.next(NewsDetailsActivity.class);
		assertEquals("简历怎样写才能脱颖而出", text(detail, R.id.newsTitle));
		assertEquals("作者:职业顾问", text(detail, R.id.news_details_author));
		// A detail opened from the home tab hides the page-next panel.
		assertEquals(View.GONE, detail.findViewById(R.id.pageNextLayout).getVisibility());

		// The section row's show-all control opens the paged section list.
		row(list, 0).findViewById(R.id.showAllEvent).performClick();
		GroupNewsListActivity group = Host.next(GroupNewsListActivity.class);
		assertEquals("求职指导", text(group, R.id.titleLabe));
		assertEquals("[ 共有12条 ]", text(group, R.id.totalCountText));
		ListView groupList = (ListView) group.findViewById(R.id.group_news_listview);
		// The section shows 10 of its 12 items, and the fling loads the remaining 2.
		assertEquals(10 + 1, groupList.getCount());
		groupList.fling(8000);
		Host.until("the second page", 20000, () -> groupList.getCount() == 12 + 1);

		// Row 10 is the first of the second page; next goes to row 11, and next again past the
		// last row shows a toast instead of loading.
		click(groupList, 10);
		NewsDetailsActivity item = Host.next(NewsDetailsActivity.class);
		assertEquals("面试着装指南", text(item, R.id.newsTitle));
		item.findViewById(R.id.nextLayout).performClick();
		Host.until("the next news", 20000, () -> text(item, R.id.newsTitle).equals("网申常见误区"));
		item.findViewById(R.id.nextLayout).performClick();
		assertEquals("已经是列表最后条了", ShadowToast.getTextOfLatestToast());
	}

	/** Job 5: a news detail reply without an item, or one cut short, ends the wait and keeps the shown news. */
	@Test
	public void newsDetailThatCannotBeReadEndsTheWait() throws Exception {
		HomeActivity home = Host.start();
		Host.tab(home).findViewById(R.id.workNewsLayout).performClick();
		row(list(home, WorkplaceNews.class), 0).findViewById(R.id.showAllEvent).performClick();
		ListView groupList = (ListView) Host.next(GroupNewsListActivity.class).findViewById(R.id.group_news_listview);
		click(groupList, 0);
		NewsDetailsActivity item = Host.next(NewsDetailsActivity.class);
		String title = text(item, R.id.newsTitle);
		// One reply is an empty root, the other a detail cut off in the middle of a tag.
		String[] replies = { "<root/>", "<root><personNewsDetails title=\"t\" nid=\"1\" author=\"a\">b</personNewsDetails><br/><p" };
		for (String reply : replies) {
			// Only the next ReturnNewsDetail call gets the scripted reply; later calls go to the
			// normal stub.
			ReplacementServer.answerNext("ReturnNewsDetail", 200, reply);
			item.findViewById(R.id.nextLayout).performClick();
			Dialog wait = ShadowDialog.getLatestDialog();
			// The wait dialog has to close even though the reply could not be read, and the shown
			// title must stay as it was.
			Host.until("the end of the wait for " + reply, 20000, () -> !wait.isShowing());
			assertEquals(title, text(item, R.id.newsTitle));
		}
	}

	/** Job 6: the located city and its weather in the title panel. */
	@Test
	public void locatedCityAndWeather() throws Exception {
		HomeActivity home = Host.start();
		Activity news = Host.tab(home);
		Host.until("the weather", 20000, () -> news.findViewById(R.id.weatherPanel).getVisibility() == View.VISIBLE);
		assertEquals("南京市", text(news, R.id.action_textview));
		assertEquals("17℃ / 26℃", text(news, R.id.weatherTmepTo));
		// Hours 6 to 18 inclusive expect the day text, any other hour the night text; at 18:59 the
		// hour is 18, so the day text applies.
		int h = new Date().getHours();
		assertEquals(h >= 6 && h <= 18 ? "多云转晴" : "晴", text(news, R.id.weatherTextView));
	}

	/** Jobs 4-5: replies that resolve to no rows are shown as failed loads; "more" sends the section's count. */
	@Test
	public void failedRepliesAreShown() throws Exception {
		HomeActivity home = Host.start();
		Activity news = Host.tab(home);
		// A body that is not XML must count as a failed load, show the toast and reveal the retry
		// panel on the fairs page, which is pager child 1.
		ReplacementServer.answerNext("GetJobmeetingList", 200, "服务器繁忙");
		news.findViewById(R.id.jobfairsNewsLayout).performClick();
		Host.toast("加载数据失败,请稍后重试!");
		View fairs = ((ViewGroup) news.findViewById(R.id.viewpager)).getChildAt(1);
		assertEquals(View.VISIBLE, fairs.findViewById(R.id.loadFailureLayout).getVisibility());
		// An empty root also counts as failed; the third retry has no scripted reply and loads the
		// normal 10 rows.
		ReplacementServer.answerNext("GetJobmeetingList", 200, "<root></root>");
		fairs.findViewById(R.id.loadView).performClick();
		Host.toast("加载数据失败,请稍后重试!");
		fairs.findViewById(R.id.loadView).performClick();
		assertEquals(10 + 1, list(home, RecruitmentGroupNews.class).getCount());

		news.findViewById(R.id.workNewsLayout).performClick();
		ListView list = list(home, WorkplaceNews.class);
		ReplacementServer.answerNext("ReturnNewsDetail", 200, "<root/>");
		click(list, 1);
		Host.toast("请求失败,请稍候再试!");
		ReplacementServer.answerNext("ReturnNewsList", 200, "<root/>");
		row(list, 0).findViewById(R.id.showAllEvent).performClick();
		Host.toast("请求失败,请稍候再试!");
		row(list, 0).findViewById(R.id.showAllEvent).performClick();
		// The started intent is caught before the screen opens so its COUNT extra can be checked;
		// it is the section's 12, passed as a string.
		Intent more = Host.started(GroupNewsListActivity.class);
		assertEquals("12", more.getStringExtra("COUNT"));
		GroupNewsListActivity group = Host.open(more);
		// A detail with a body but no other attributes must also end in the failure toast.
		ReplacementServer.answerNext("ReturnNewsDetail", 200, "<personNewsDetails title=\"t\">正文<br/></personNewsDetails>");
		click((ListView) group.findViewById(R.id.group_news_listview), 0);
		Host.toast("请求失败,请稍候再试!");
	}

	/** Job 6: with no located city the weather waits, and stops waiting when the screen is destroyed. */
	@Test
	public void weatherWaitEndsWithScreen() throws Exception {
		Tools.gpsCityModel = null;
		// Threads alive before the screen is built are snapshotted so only a thread it starts can
		// match.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<RecruitmentAndWorkNewsActivity> news = Robolectric.buildActivity(RecruitmentAndWorkNewsActivity.class).setup();
		Thread[] wait = new Thread[1];
		Host.until("the weather thread", 5000, () -> {
			// Any new thread with a frame in a class whose name starts with the activity's name
			// matches, which includes its inner and anonymous classes.
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
				for (StackTraceElement f : e.getValue())
					if (!before.contains(e.getKey()) && f.getClassName().startsWith(RecruitmentAndWorkNewsActivity.class.getName()))
						wait[0] = e.getKey();
			return wait[0] != null;
		});
		// Destroying the screen must end the waiting thread; five seconds are allowed for the
		// join.
		news.pause().stop().destroy();
		wait[0].join(5000);
		assertFalse(wait[0].isAlive());
	}

	/** Issue 4: lunar dates of known days, including a leap month and the day-name forms. */
	@Test
	public void lunarDates() {
		String[][] days = { { "2024-02-10", "正月初一" }, { "2023-03-22", "闰二月初一" }, { "2023-04-20", "三月初一" },
				{ "2023-01-21", "腊月三十" }, { "2024-02-20", "正月十一" }, { "2024-03-01", "正月廿一" } };
		for (String[] d : days) {
			String[] ymd = d[0].split("-");
			Calendar cal = Calendar.getInstance();
			// The calendar is cleared and set at noon so no stray field or hour near midnight
			// shifts the day; the failure message is the input day.
			cal.clear();
			cal.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]), 12, 0);
			assertEquals(d[0], d[1], new Lunar(cal).toString());
		}
	}

	/** Issue 4: the dictionary tree links parent and level top-down; a parcel carries name and value only. */
	@Test
	public void treeElementsAndParcel() {
		TreeElementModel province = new TreeElementModel("江苏省", "12");
		TreeElementModel city = new TreeElementModel("南京市", "124");
		TreeElementModel district = new TreeElementModel("玄武区", "1241");
		// Parents are linked top-down, province before city, so each child takes its parent's
		// level plus one and the district ends at 2.
		province.addChild(city);
		city.addChild(district);
		assertNull(province.getParent());
		assertSame(province, city.getParent());
		assertSame(city, district.getParent());
		assertEquals(0, province.getLevel());
		assertEquals(1, city.getLevel());
		assertEquals(2, district.getLevel());
		assertEquals(List.of(city), province.getChilds());

		Parcel parcel = Parcel.obtain();
		city.writeToParcel(parcel, 0);
		// The parcel is rewound to 0 before reading; the copy keeps name and value but has no
		// parent and no children.
		parcel.setDataPosition(0);
		TreeElementModel copy = TreeElementModel.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals("南京市", copy.getName());
		assertEquals("124", copy.getValue());
		assertNull(copy.getParent());
		assertTrue(copy.getChilds().isEmpty());
	}

	/** The list of the home tab's pages whose rows are of that type, once it has rows. */
	private static ListView list(HomeActivity home, Class<?> rowType) {
		// Each pager page is expected to hold a list with id worknews_listview; the page is picked
		// by the type of its first item, which tells the pages apart.
		ViewGroup pager = (ViewGroup) Host.tab(home).findViewById(R.id.viewpager);
		ListView[] found = new ListView[1];
		// The scan is polled because rows arrive only after a load; found holds the match since
		// the lambda cannot assign a local.
		Host.until(rowType.getSimpleName() + " rows", 20000, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.worknews_listview);
				if (l.getAdapter() != null && l.getAdapter().getCount() > 0 && rowType.isInstance(l.getAdapter().getItem(0))) {
					found[0] = l;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The row the list shows at that position. */
	private static View row(ListView list, int position) {
		// Children are indexed from the first visible position: with 3 first visible, position 5
		// is child 2.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row off screen is built by the adapter with no view to reuse, so it is detached from
		// the list but bound the same way.
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// performItemClick hands the row, position and id to the list's item click listener as a
		// tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The body that the detail's text switcher shows. */
	private static String body(Activity detail) {
		// getCurrentView gives the view the switcher shows now, not the one it swaps in next.
		return ((TextView) ((TextSwitcher) detail.findViewById(R.id.newsContext)).getCurrentView()).getText().toString();
	}

	/** A header call to the person services with only the session key (GUID), as the server sees it. */
	private static String soap(String method, String guid) {
		try {
			// The call goes to the PersonServicesUrl string resource; the header has empty user
			// name and password and only the session key, and the body asks for page 1.
			HttpURLConnection c = (HttpURLConnection) new URL(
					Host.app().getString(R.string.PersonServicesUrl)).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>"
						+ "<SecurityContexts><UserName/><PassWord/><Enckey>" + guid + "</Enckey></SecurityContexts>"
						+ "</soap:Header><soap:Body><" + method + "><Pageindex>1</Pageindex></" + method
						+ "></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure is rethrown unchecked so the method can be called inside the polled
			// lambdas.
			throw new RuntimeException(e);
		}
	}
}

/*
 * These tests drive the job details pager end to end on a Robolectric device, with replies coming
 * from the ReplacementServer. Each test opens a search result through Host, taps views by id and
 * checks texts, toasts, dialogs and started intents. Content that arrives in a reply is checked
 * inside a Host.until condition. Effects that need no reply are asserted at once. Error paths are
 * reached by having ReplacementServer.answerNext set up the reply for one named request before the
 * tap that sends it. Paged lists are driven by scrollToEnd and rows by tap, and start clears the
 * static Tools state that tests in one JVM would otherwise share.
 */
package com.selvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.RouteOverlay;
import com.selvotro.customview.NJMapView;
import com.selvotro.host.Host;
import com.selvotro.map.CompanyMapLocationActivity;
import com.selvotro.map.JobOverlayItem;
import com.util.AppInfo;
import com.util.Tools;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Jobs 16-19: a job's details, what a job and a company offer, the company map. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {
	/**
	 * The company behind the first 物业收费员 result; three tests compare the company page's name text
	 * with it to tell when that page has loaded.
	 */
	private static final String COMPANY = "南京钟山物业服务有限公司";

	/** Job 16: the job page, the company page, the other jobs (paged), previous/next through the results. */
	@Test
	public void detailsPagerShowsJobCompanyOtherJobsAndSteps() throws Exception {
		// Result 0 of the search is opened, and that position matters later: stepping up from it
		// has nowhere to go.
		JobInfoDetailsActivity job = Host.openSearchResult(start(), "物业收费员", 0);
		assertEquals("物业收费员（钟山苑）", text(job, R.id.jobNameText));
		assertEquals("南京市", text(job, R.id.areaText));
		// COMPANY is the receiver of equals, so a null from text before the view exists makes the
		// condition false instead of throwing.
		Host.until("the company page", 20000, () -> COMPANY.equals(text(job, R.id.companyDescNameText)));
		job.findViewById(R.id.companyinfo_buttonlayout).performClick();
		assertEquals("025-84001234", text(job, R.id.tel_text));
		assertEquals("南京市秦淮区中华路50号", text(job, R.id.companyAddress));

		job.findViewById(R.id.otherjob_buttonlayout).performClick();
		Host.until("the other jobs", 20000, () -> "(该公司共有11条招聘信息)".equals(text(job, R.id.companyother_listcount_text)));
		ListView others = (ListView) job.findViewById(R.id.companyother_listview);
		// The first page holds 10 job rows plus one footer row, so the count is 11.
		assertEquals(10 + 1, others.getCount());
		// Reaching the footer asks for the second page; with 11 jobs in all, that page adds one
		// row, giving 11 + 1 = 12.
		scrollToEnd(others, job);
		Host.until("the second page", 20000, () -> others.getCount() == 11 + 1);
		// Row 10 is the eleventh job, the one that came with the second page; tapping it loads
		// that job into this same screen.
		tap(others, 10);
		Host.until("the tapped job", 20000, () -> "物业收费员（溧水苑）".equals(text(job, R.id.jobNameText)));

		// Stepping follows the search result position, which the tap on another job's row left at
		// 0: down reaches result 1, and up brings back result 0.
		job.findViewById(R.id.down_job_layout).performClick();
		Host.until("the next job", 20000, () -> "物业收费员（玄武苑）".equals(text(job, R.id.jobNameText)));
		job.findViewById(R.id.up_job_layout).performClick();
		Host.until("the previous job", 20000, () -> "物业收费员（钟山苑）".equals(text(job, R.id.jobNameText)));
		// At result 0 a further step up only shows a toast, and the job shown stays the same.
		job.findViewById(R.id.up_job_layout).performClick();
		assertEquals("已经是列表第一条了", ShadowToast.getTextOfLatestToast());
		// The other jobs of the job stepped to are paged from their second page again.
		job.findViewById(R.id.otherjob_buttonlayout).performClick();
		// The list is back to its first page of 10 rows plus the footer for the job stepped to.
		Host.until("its other jobs", 20000, () -> others.getCount() == 10 + 1);
		scrollToEnd(others, job);
		Host.until("their second page", 20000, () -> others.getCount() == 11 + 1);
	}

	/** Job 16: errors before the company pages are loaded, an empty page of other jobs, and a reply after back. */
	@Test
	public void detailsScreenTakesErrorsBeforeItsPagesLoadAndAfterBack() throws Exception {
		HomeActivity home = start();
		// The company request of the job about to open gets status 500 with an empty body, so the
		// company pages are still unloaded when the next tap comes.
		ReplacementServer.answerNext("GetJobCorpInfo", 500, "");
		JobInfoDetailsActivity job = Host.openSearchResult(home, "物业收费员", 0);
		// The next-job request fails as well, and the screen reports it with the general server
		// error toast while the company part is still unloaded.
		ReplacementServer.answerNext("GetJobInfo", 500, "");
		job.findViewById(R.id.down_job_layout).performClick();
		Host.toast("请求服务器失败,请稍候再试!");

		job.findViewById(R.id.otherjob_buttonlayout).performClick();
		ListView others = (ListView) job.findViewById(R.id.companyother_listview);
		Host.until("the other jobs", 20000, () -> others.getCount() == 10 + 1);
		// This second page claims 11 jobs but holds no rows. The list treats it as a failed load
		// and shows the retry view in its footer.
		ReplacementServer.answerNext("CompanyOtherJobsPage", 200, "<CompanyOther count=\"11\"></CompanyOther>");
		scrollToEnd(others, job);
		View retry = others.findViewById(R.id.load_error);
		Host.until("the retry", 20000, () -> retry.getVisibility() == View.VISIBLE);
		// The retry sends the request again; a normal second page follows and the list grows from
		// 11 to 12 rows.
		retry.performClick();
		Host.until("the second page", 20000, () -> others.getCount() == 11 + 1);

		// A next-job request is made to fail, and back is pressed before its reply arrives.
		ReplacementServer.answerNext("GetJobInfo", 500, "");
		job.findViewById(R.id.down_job_layout).performClick();
		job.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The screen finishes at once, and the error toast from the late reply is still expected
		// afterwards.
		assertTrue(job.isFinishing());
		Host.toast("请求服务器失败,请稍候再试!");
	}

	/** Job 16: company replies that cannot be read, one cut short among them, show the pages' failure views. */
	@Test
	public void companyRepliesThatCannotBeReadShowTheFailure() throws Exception {
		HomeActivity home = start();
		// The reply stops inside an element, so the company details cannot be parsed.
		ReplacementServer.answerNext("GetJobCorpInfo", 200, "<CompanyDetails><CName>c</CName><Tel>1");
		JobInfoDetailsActivity job = Host.openSearchResult(home, "物业收费员", 0);
		View companyFailure = failureView(job, R.id.companyDescNameText);
		Host.until("the company page's failure view", 20000, () -> companyFailure.getVisibility() == View.VISIBLE);
		// One complete row is followed by a tag that breaks off, so the whole page counts as a
		// failure and no part of it is shown.
		ReplacementServer.answerNext("GetCorpOthertJobList", 200,
				"<CompanyOther count=\"11\" title=\"c\"><JobsName title=\"a\" jid=\"1\"><Num>1</Num></JobsName><JobsName");
		job.findViewById(R.id.otherjob_buttonlayout).performClick();
		View othersFailure = failureView(job, R.id.companyother_listview);
		Host.until("the other jobs' failure view", 20000, () -> othersFailure.getVisibility() == View.VISIBLE);
		((View) othersFailure.getParent()).performClick();
		ListView others = (ListView) job.findViewById(R.id.companyother_listview);
		// The adapter is checked first because it may still be null; once it is set, the count is
		// 10 rows plus the footer.
		Host.until("the other jobs", 20000, () -> others.getAdapter() != null && others.getCount() == 10 + 1);
	}

	/** Job 17: save, apply (through the login window), share, save the company, recommend it, dial, map. */
	@Test
	public void jobActionsWithLoginWindowShareDialAndMap() throws Exception {
		HomeActivity home = start();
		// A registered mail app gives the share window a third row, which tap(apps, 2) below
		// relies on.
		ResolveInfo mail = new ResolveInfo(); // the phone has a mail app
		mail.nonLocalizedLabel = "邮件";
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		// It is registered only for ACTION_SEND with type text/plain, so only a query for exactly
		// that intent finds it.
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		JobInfoDetailsActivity job = Host.openSearchResult(home, "工程师", 0);
		// relativeLayout1 saves the job. While logged out, the first tap shows a login tip popup
		// instead of saving.
		job.findViewById(R.id.relativeLayout1).performClick();
		PopupWindow tip = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		tip.getContentView().findViewById(R.id.login_confirm).performClick();
		// The device runs for 100 ms so that the login dialog exists before the latest dialog is
		// taken.
		Host.settle(100);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_textview)).setText(ReplacementServer.USER);
		((EditText) login.findViewById(R.id.password_textview)).setText(ReplacementServer.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		Host.toast("登录成功！");
		// A successful login closes the dialog but does not save the job; the next tap does.
		assertFalse(login.isShowing());

		job.findViewById(R.id.relativeLayout1).performClick();
		Host.toast("收藏成功");
		// Saving the same job again is refused with a toast, not stored twice.
		job.findViewById(R.id.relativeLayout1).performClick();
		Host.toast("该职位已在收藏夹中");
		job.findViewById(R.id.apply_job).performClick();
		Host.toast("申请成功");
		// Applying sets the activity result with the job's id, 5001, so the caller learns which
		// job was applied to.
		assertEquals("5001", shadowOf(job).getResultIntent().getStringExtra("JobId"));

		job.findViewById(R.id.relativeLayout3).performClick();
		// The app list is the first child of context_layout in the share dialog; row 1 is a Weibo
		// entry and row 2 the mail app registered above.
		ListView apps = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.context_layout)).getChildAt(0);
		assertEquals("新浪微博", ((AppInfo) apps.getItemAtPosition(1)).getName());
		tap(apps, 2); // 邮件: recommend the job by e-mail
		recommend("分享职位给好友");

		// Saving and recommending the company need the company page, so the test first waits until
		// its name text is not empty.
		Host.until("the company page", 20000, () -> text(job, R.id.companyDescNameText).length() > 0);
		job.findViewById(R.id.collectionCompany).performClick();
		Host.toast("收藏成功");
		job.findViewById(R.id.shareFrindTocompany).performClick();
		recommend("分享公司给您的好友");

		job.findViewById(R.id.cell_phone_layout).performClick();
		// Dialling only starts ACTION_DIAL with a tel: URI; the user still places the call.
		Intent dial = shadowOf(job).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:025-86001234", dial.getDataString());
		job.findViewById(R.id.companyLocationLayout).performClick();
		Activity map = Host.next(CompanyMapLocationActivity.class);
		// The map screen gets latitude under "let" and longitude under "log", compared within 1e-9
		// because they are doubles.
		assertEquals(32.004, map.getIntent().getDoubleExtra("let", 0), 1e-9);
		assertEquals(118.73, map.getIntent().getDoubleExtra("log", 0), 1e-9);
		assertEquals("南京星海软件有限公司", text(map, R.id.comapny_name_textView));
	}

	/** Job 18: a saved company's screen: description, its jobs (paged), save, share, dial; a job opens. An ended company does not open; one without jobs shows its details. */
	@Test
	public void companyScreenShowsPagedJobsAndActs() throws Exception {
		HomeActivity home = start();
		// Host.login returns the personal centre screen, whose rows open the lists used below.
		MyJobActivity my = Host.login(home, ReplacementServer.USER, ReplacementServer.PASSWORD);
		my.findViewById(R.id.lookvitae_layout).performClick();
		Activity viewers = Host.next(UserInformationCommListViewActivity.class);
		// The ended company is turned away with a toast, so no company screen opens.
		tap((ListView) viewers.findViewById(R.id.group_news_listview), 2); // 1006, whose service has ended
		Host.toast("该公司服务已结束");
		// The next company details reply lists no other jobs, so row 0 opens a screen that has
		// only the details.
		ReplacementServer.answerNext("CorpDetails", 200, "<root><CompanyDetails><CName>南京星海软件有限公司</CName><Cid>1001</Cid>"
				+ "<Tel>025-86001234</Tel></CompanyDetails><CompanyOther count=\"0\"></CompanyOther></root>");
		tap((ListView) viewers.findViewById(R.id.group_news_listview), 0); // a company without other jobs
		CompanyInformationActivity jobless = Host.next(CompanyInformationActivity.class);
		assertEquals("南京星海软件有限公司", text(jobless, R.id.companyDescNameText));
		jobless.findViewById(R.id.cellByPhoneLayout).performClick();
		assertEquals("tel:025-86001234", shadowOf(jobless).getNextStartedActivity().getDataString());
		// Saving the company from its job's details page puts it in the saved list that is opened
		// below.
		JobInfoDetailsActivity job = Host.openSearchResult(home, "物业收费员", 0);
		Host.until("the company page", 20000, () -> COMPANY.equals(text(job, R.id.companyDescNameText)));
		job.findViewById(R.id.collectionCompany).performClick();
		Host.toast("收藏成功");
		Host.tab(home, "333job");
		// my's views are used again once the 333job tab is current.
		my.findViewById(R.id.companycollection_layout).performClick();
		Activity saved = Host.next(UserInformationCommListViewActivity.class);
		tap((ListView) saved.findViewById(R.id.group_news_listview), 0);
		CompanyInformationActivity company = Host.next(CompanyInformationActivity.class);
		assertEquals(COMPANY, text(company, R.id.companyDescNameText));
		assertEquals("公司规模：150-500人", text(company, R.id.company_size_textview));
		assertEquals("所属行业：房地产/建筑", text(company, R.id.company_industry_textview));

		company.findViewById(R.id.companyotherjob_buttonlayout).performClick();
		ListView jobs = (ListView) company.findViewById(R.id.companyother_listview);
		assertEquals("(该公司共有11条招聘信息)", text(company, R.id.companyother_listcount_text));
		// The company screen has its first page already, so the count is asserted directly rather
		// than waited for.
		assertEquals(10 + 1, jobs.getCount());
		scrollToEnd(jobs, company);
		Host.until("the second page", 20000, () -> jobs.getCount() == 11 + 1);

		company.findViewById(R.id.collection_comapny).performClick();
		Host.toast("该公司已在收藏夹中");
		company.findViewById(R.id.share_friend).performClick();
		Dialog mail = ShadowDialog.getLatestDialog();
		EditText friend = (EditText) mail.findViewById(R.id.friend_email);
		friend.setText("friend");
		((EditText) mail.findViewById(R.id.myemail)).setText("demo@example.com");
		mail.findViewById(R.id.selectall).performClick();
		// An address without @ gets a field error, and the window stays open.
		assertEquals("不正确的邮箱地址", friend.getError().toString());
		friend.setText("friend@example.com");
		mail.findViewById(R.id.selectall).performClick();
		Host.toast("推荐成功");
		assertFalse(mail.isShowing());

		company.findViewById(R.id.cellByPhoneLayout).performClick();
		assertEquals("tel:025-84001234", shadowOf(company).getNextStartedActivity().getDataString());
		// Row 10, the job from the second page, opens a new details screen here instead of
		// changing this one.
		tap(jobs, 10);
		JobInfoDetailsActivity details = Host.next(JobInfoDetailsActivity.class);
		assertEquals("物业收费员（溧水苑）", text(details, R.id.jobNameText));
	}

	/** Jobs 17 and 19: a company without a position is geocoded (an unknown address fails); the map's marker, address search, start point, routes. */
	@Test
	public void companyMapGeocodesSearchesAndRoutes() throws Exception {
		HomeActivity home = start();
		Tools.myLocation = null; // no position fix: the map asks for a start point
		JobInfoDetailsActivity job = Host.openSearchResult(home, "物业收费员", 0);
		Host.until("the company page", 20000, () -> COMPANY.equals(text(job, R.id.companyDescNameText)));
		job.findViewById(R.id.companyLocationLayout).performClick(); // an address the geocoder does not know
		Host.toast("检索位置失败");
		// After the failed search, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The geocoder now knows the company address with these coordinates, so the next tap finds
		// a position.
		Host.address("江苏省", "南京市", "秦淮区", "中华路50号", 32.02, 118.78);
		job.findViewById(R.id.companyLocationLayout).performClick();
		assertEquals("公司还没设置位置信息,正启动检索位置..", ShadowToast.getTextOfLatestToast());
		CompanyMapLocationActivity map = Host.next(CompanyMapLocationActivity.class);
		NJMapView view = (NJMapView) map.findViewById(R.id.main_mapView);
		assertEquals(COMPANY, text(map, R.id.comapny_name_textView));
		// 32.02 and 118.78 are formatted by marker with four decimals.
		assertEquals("32.0200,118.7800", marker(view));

		map.findViewById(R.id.map_tip_layout).performClick();
		((EditText) map.findViewById(R.id.company_add_textview)).setText("");
		map.findViewById(R.id.searchCompanyAddressBnt).performClick();
		// An empty address is refused before any search is made.
		assertEquals("公司地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) map.findViewById(R.id.company_add_textview)).setText("建邺区江东中路100号");
		map.findViewById(R.id.searchCompanyAddressBnt).performClick();
		// The marker moves only when the search reply arrives, hence the wait.
		Host.until("the marker to move", 20000, () -> "32.0039,118.7289".equals(marker(view)));

		map.findViewById(R.id.imageViewBus).performClick();
		// With no position fix and no start point, a bus route is refused.
		assertEquals("您的位置获取失败,请 \"设定起点\" ", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.settingPoint).performClick();
		assertEquals("取消设定", text(map, R.id.pointBntText));
		// A press and a release at (40, 40), 50 ms apart, tap the map while a start point is being
		// set. After 100 ms the newest child of the map view is the view placed there, and
		// clicking it confirms the start point.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
		Host.settle(100);
		view.getChildAt(view.getChildCount() - 1).performClick();
		assertEquals("设定起点", text(map, R.id.pointBntText));
		map.findViewById(R.id.imageViewBus).performClick();
		Host.until("the bus route", 20000, () -> routes(view) == 1);
		map.findViewById(R.id.imageViewTaxi).performClick();
		Host.settle(500);
		// After the taxi request there is still exactly one route overlay, so the new route
		// replaces the bus route.
		assertEquals(1, routes(view));
		map.findViewById(R.id.clearImageView).performClick();
		assertEquals(0, routes(view));
	}

	/** The company marker's position, "lat,lng". */
	private static String marker(MapView view) {
		// Overlays are searched in order, and item 0 of the first JobOverlayItem is used; null is
		// returned when there is none.
		for (Overlay o : view.getOverlays())
			if (o instanceof JobOverlayItem) {
				GeoPoint p = ((JobOverlayItem) o).getItem(0).getPoint();
				// E6 values are millionths of a degree: 32003900 / 1E6 gives 32.0039. Locale.ROOT
				// keeps the decimal point a dot whatever the default locale.
				return String.format(Locale.ROOT, "%.4f,%.4f", p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
			}
		return null;
	}

	private static int routes(MapView view) {
		int n = 0;
		// Counts only RouteOverlay overlays, so the marker does not affect the result.
		for (Overlay o : view.getOverlays())
			n += o instanceof RouteOverlay ? 1 : 0;
		return n;
	}

	/** The load failure view of the pager page that holds the view of that id. */
	private static View failureView(Activity activity, int id) {
		View page = activity.findViewById(id);
		// The loop has no other exit, so the id must lie inside a page that holds a
		// loadFailureLayout.
		while (page.findViewById(R.id.loadFailureLayout) == null)
			page = (View) page.getParent();
		return page.findViewById(R.id.loadFailureLayout);
	}

	/** Starts the app, without the login and the results that an earlier test left in Tools. */
	private static HomeActivity start() throws Exception {
		Tools.loginedPersonalInfo = null;
		Tools.jobinfoList = null;
		return Host.start();
	}

	/** Searches the keyword on the search tab and opens the result row's details. */
	private static void tap(ListView list, int row) {
		// getView builds a fresh row for the position, so rows not attached to the list work too.
		// The id comes from getItemIdAtPosition, so the listener sees the same id as for a real
		// click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
	}

	/** Scrolls the list to its footer and lets it come to rest, as a flick does. */
	private static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
		// Position count - 1 is the footer row.
		list.setSelection(list.getCount() - 1);
		Host.settle(100);
		// setSelection alone reports no scroll state, so the idle state is handed to the listener
		// directly. Callers pass the activity, which implements the listener.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Fills the recommend window (its title given) with two addresses and sends it; the reply closes it. */
	private static void recommend(String title) {
		// The dialog opened by the caller's last tap.
		Dialog mail = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) mail.findViewById(R.id.popup_title)).getText().toString());
		((EditText) mail.findViewById(R.id.friend_email)).setText("friend@example.com");
		((EditText) mail.findViewById(R.id.myemail)).setText("demo@example.com");
		mail.findViewById(R.id.selectall).performClick();
		Host.toast("推荐成功");
		assertFalse(mail.isShowing());
	}

	private static String text(Activity activity, int id) {
		View v = activity.findViewById(id);
		// Returns null when the id is not in the layout; a view that is not a TextView fails the
		// cast.
		return v == null ? null : ((TextView) v).getText().toString();
	}
}

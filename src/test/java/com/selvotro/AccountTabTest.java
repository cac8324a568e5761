/*
 * Drives the personal tab under Robolectric against ReplacementServer. Each test starts the home
 * screen through Host and reaches MyJobActivity by tab or by login. It then taps real views and
 * reads back texts, toasts, dialogs, saved preferences and the server's own records. Server state
 * is set up or checked with direct SOAP and chat-service calls that bypass the app, so a test can
 * prepare records before logging in and confirm afterwards what the app changed. Results of
 * network calls are not there right after a click, so most checks wait through Host.until with a
 * timeout.
 */
package com.selvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ReplacementServer.PASSWORD;
import static stubserver.ReplacementServer.USER;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.entity.JobInfo;
import com.selvotro.host.Host;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Jobs 20-28: the 个人中心 tab (MyJobActivity), its record lists and the shake screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
	/**
	 * These are the files the app writes for the downloaded head image and the saved card; tests
	 * watch them appear and, after logout, disappear.
	 */
	private static final File HEAD = new File("/sdcard/NaJieCache/handImage/head.jpg");
	private static final File CARD = new File("/sdcard/NaJieCache/handImage/card.jpg");

	@Before
	public void loggedOutWithoutCache() {
		// Tools' static fields outlive a single test, so each test starts with nobody logged in,
		// no job list, module id "0" and an empty image cache.
		Tools.loginedPersonalInfo = null;
		Tools.jobinfoList = null;
		Tools.ModuleId = "0";
		Tools.clearImageCache();
	}

	/** Job 20: empty fields and a wrong password are answered; the right one logs in and is kept. */
	@Test
	public void logIn() throws Exception {
		// While logged out, the tab opens on the login form, so both fields are there to fill.
		MyJobActivity my = Host.tab(Host.start(), "333job");
		EditText name = my.findViewById(R.id.username_textview), pw = my.findViewById(R.id.password_textview);
		assertEquals("", name.getText().toString());
		// An empty user name is answered at once on the field itself, with no wait.
		my.findViewById(R.id.login_button).performClick();
		assertEquals("请输入用户名", name.getError().toString());
		name.setText(USER);
		pw.setText("wrong1");
		// The show-password toggle switches the field to visible plain text; the expected type is
		// the bitwise OR of the class flag and the variation flag.
		my.findViewById(R.id.showPassword).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType());
		// The wrong password is refused with a toast, and nothing is stored in Tools.
		assertEquals("用户名或密码错误,请检查！", toastAfter(() -> my.findViewById(R.id.login_button).performClick()));
		assertNull(Tools.loginedPersonalInfo);
		pw.setText(PASSWORD);
		// Ticking auto-login before logging in is what makes the CONFIG preferences keep the flag,
		// the name and the password checked below.
		my.findViewById(R.id.auto_login).performClick();
		my.findViewById(R.id.login_button).performClick();
		// The logged-in view replaces the form only after the server answers, so the test polls
		// for the greeting's view for up to 20 s.
		Host.until("the logged-in view", 20000, () -> my.findViewById(R.id.userId_textview) != null);
		assertEquals("您好," + USER, text(my, R.id.userId_textview));
		SharedPreferences config = my.getSharedPreferences("CONFIG", 0);
		assertTrue(config.getBoolean("AUTO_LOING_STATE", false));
		assertEquals(USER, config.getString("USERNAME", null));
		assertEquals(PASSWORD, config.getString("PASSWORD", null));
	}

	/** Job 21: a refused password, a taken name, then the new account registers and logs in. */
	@Test
	public void register() throws Exception {
		MyJobActivity my = Host.tab(Host.start(), "333job");
		my.findViewById(R.id.register_button).performClick();
		// The register form is an overlay in the decor view, found by its "register" tag, not a
		// new activity.
		View reg = my.getWindow().getDecorView().findViewWithTag("register");
		EditText email = reg.findViewById(R.id.register_emial), name = reg.findViewById(R.id.register_username),
				pw = reg.findViewById(R.id.register_pwd), confirm = reg.findViewById(R.id.register_comfrimpwd);
		email.setText("wang@example.com");
		name.setText(USER);
		// A three-letter password fails the length rule on the password field itself.
		pw.setText("abc");
		confirm.setText("abc");
		reg.findViewById(R.id.registerButton).performClick();
		assertEquals("密码为最短6位最多20位的区分大小写字母", pw.getError().toString());
		pw.setText("abc123");
		confirm.setText("abc123");
		// With a valid password, the server refuses the user name because it is already taken.
		assertEquals("该用户名已被注册", toastAfter(() -> reg.findViewById(R.id.registerButton).performClick()));
		// This button copies the e-mail into the user-name field, giving a name the server has not
		// seen.
		reg.findViewById(R.id.use_emailToname).performClick();
		assertEquals("wang@example.com", name.getText().toString());
		assertEquals("赶快登录新注册的帐号吧", toastAfter(() -> reg.findViewById(R.id.registerButton).performClick()));
		// After a successful registration the overlay is removed and the login form is filled with
		// the new name and password.
		Host.until("the overlay to go", 5000, () -> my.getWindow().getDecorView().findViewWithTag("register") == null);
		assertEquals("wang@example.com", text(my, R.id.username_textview));
		assertEquals("abc123", text(my, R.id.password_textview));
		my.findViewById(R.id.login_button).performClick();
		Host.until("the logged-in view", 20000, () -> my.findViewById(R.id.userId_textview) != null);
		// No resume yet: no completeness bar, and the offer to create one.
		assertEquals(View.GONE, my.findViewById(R.id.compleprogresslayout).getVisibility());
		// popup() returns the latest dialog; its window's texts must include the offer.
		assertTrue(Host.texts(popup().getWindow().getDecorView()).contains("你还没有自己的个人简历,是否要创建?"));
	}

	/** Job 22: the counts, the completeness bar, the views count and the downloaded head image. */
	@Test
	public void loggedInSummary() throws Exception {
		// The home activity is kept so the test can switch tabs later.
		HomeActivity home = Host.start();
		MyJobActivity my = Host.login(home, USER, PASSWORD);
		// Each row's value comes from the server's counts for the fixture user: two applied jobs,
		// three saved jobs and two saved companies.
		assertEquals("共2条", rowValue(my, R.id.applyjob_collection_layout));
		assertEquals("共3条", rowValue(my, R.id.jobcollection_layout));
		assertEquals("共2条", rowValue(my, R.id.companycollection_layout));
		assertEquals(View.VISIBLE, my.findViewById(R.id.compleprogresslayout).getVisibility());
		assertEquals(100, ((ProgressBar) my.findViewById(R.id.personalResumeProgressBar1)).getProgress());
		assertEquals("100%", text(my, R.id.progressTextView));
		assertEquals("5", text(my, R.id.lookNumbarTextView));
		ImageView head = my.findViewById(R.id.resumeHeadimageView);
		// The head image arrives after login, so the test waits both for the file on disk and for
		// a 96 px wide bitmap in the view.
		Host.until("the head image", 20000, () -> HEAD.exists() && head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96);

		// A job saved from the search tab counts once this tab is back.
		JobInfoDetailsActivity job = Host.openSearchResult(home, "工程师", 0);
		// Tapping this layout on the detail screen saves the job to the server's favourites.
		assertEquals("收藏成功", toastAfter(() -> job.findViewById(R.id.relativeLayout1).performClick()));
		Host.tab(home, "333job");
		// Coming back to the tab reloads the counts: the three saved jobs plus this one give 共4条.
		Host.until("the new count", 20000, () -> "共4条".equals(rowValue(my, R.id.jobcollection_layout)));
	}

	/** Job 23: the card panel with the default resume's data, saved as an image, shared to Weibo. */
	@Test
	public void jobCard() throws Exception {
		// Host.login returns the tab already logged in.
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		my.findViewById(R.id.myJobCardLayout).performClick();
		// The card's data and the saved card image arrive separately, so the test waits for both.
		Host.until("the card", 20000, () -> text(my, R.id.userNameLabel).length() > 0 && CARD.exists());
		assertEquals(View.VISIBLE, my.findViewById(R.id.cardPanelLayout).getVisibility());
		assertEquals("张明", text(my, R.id.userNameLabel));
		assertEquals("南京大学", text(my, R.id.schoolNameLabel));
		assertEquals("计算机科学与技术", text(my, R.id.specialNameLabel));
		my.findViewById(R.id.imageButtonQQ).performClick();
		// This button starts WeiBoActivity with weiboName "qqweibo"; Host.started hands back the
		// intent that was started.
		assertEquals("qqweibo", Host.started(WeiBoActivity.class).getStringExtra("weiboName"));
		my.findViewById(R.id.imageButtonSain).performClick();
		// Host.next gives the started WeiBoActivity itself, so its title label can be read.
		WeiBoActivity weibo = Host.next(WeiBoActivity.class);
		assertEquals("新浪微博授权", text(weibo, R.id.anthWeiboName));
		my.findViewById(R.id.closeButton).performClick();
		// The panel may take time to hide, so the test waits for GONE instead of checking at once.
		Host.until("the card to close", 5000, () -> my.findViewById(R.id.cardPanelLayout).getVisibility() == View.GONE);
	}

	/** Job 23: a card reply that cannot be read asks for a retry and leaves the panel closed. */
	@Test
	public void jobCardThatCannotBeReadAsksForARetry() throws Exception {
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		// answerNext changes only the next GetUserCardInfo reply: a 200 status with a cut-off XML
		// body.
		ReplacementServer.answerNext("GetUserCardInfo", 200, "x↑<UserCardInfo sex=\"1\"><UserName>张明");
		assertEquals("请重试", toastAfter(() -> my.findViewById(R.id.myJobCardLayout).performClick()));
		// The fetch button stays shown and the panel stays hidden, so the user can tap again.
		assertEquals(View.VISIBLE, my.findViewById(R.id.getCardImageview).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.cardPanelLayout).getVisibility());
	}

	/** Job 24: applied and saved jobs: paging, apply/delete the selected, long-press actions, rows. */
	@Test
	public void jobRecords() throws Exception {
		HomeActivity home = Host.start();
		// Nine more saved jobs: twelve, two pages.
		soap("ReturnJobFavorite", USER, PASSWORD, "jobsid", "5001,5003,5004,5005,5007,5008,5009,5010,5013");
		// lisi applies to ten jobs that demo applies to at the end.
		String more = "5002,5004,5005,5006,5007,5008,5009,5010,5012,5013";
		// The second account needs a resume before it can apply; its applications give the jobs
		// different applicant counts, which are checked at the end.
		soap("UserFirstCreateResume", "lisi", "lisi123");
		soap("ReturnJobApp", "lisi", "lisi123", "jobsid", more);
		MyJobActivity my = Host.login(home, USER, PASSWORD);
		my.findViewById(R.id.applyjob_collection_layout).performClick();
		UserInformationCommListViewActivity list = Host.next(UserInformationCommListViewActivity.class);
		// The applied list shows the two applications from the summary.
		assertEquals("[ 共2条记录 ]", text(list, R.id.totalCountText));
		tap(list, 0);
		Intent detail = Host.started(JobInfoDetailsActivity.class);
		// The detail screen is told where it was opened from through "Jump": "3" from applied jobs
		// and "1" from saved jobs and from the shake list.
		assertEquals("3", detail.getStringExtra("Jump"));
		back(list);

		my.findViewById(R.id.jobcollection_layout).performClick();
		UserInformationCommListViewActivity saved = Host.next(UserInformationCommListViewActivity.class);
		ListView lv = saved.findViewById(R.id.group_news_listview);
		assertEquals("[ 共12条记录 ]", text(saved, R.id.totalCountText));
		// The adapter holds one row more than the loaded records, so count minus one is the number
		// of records: the first page brings 10 of the 12.
		assertEquals(10, lv.getAdapter().getCount() - 1);
		// Scrolling to that extra row at position 10 and flinging asks for the next page, after
		// which all 12 records are loaded.
		row(lv, 10);
		lv.fling(2000);
		Host.until("the second page", 20000, () -> lv.getAdapter().getCount() - 1 == 12);
		// 5001 and 5003 (applied already) selected.
		check(lv, 0, R.id.jobBox);
		check(lv, 1, R.id.jobBox);
		assertEquals("申请成功,共申请1个职位", toastAfter(() -> menu(saved, "申请选中职位")));
		// The applied state is written into the row only after the reply, so the test waits for
		// 已申请 on row 0.
		Host.until("the row marked", 5000, () -> text(row(lv, 0), R.id.collection_applyJobState).equals("已申请"));
		check(lv, 2, R.id.jobBox);
		assertEquals("删除成功", toastAfter(() -> menu(saved, "删除选中职位")));
		// Deleting the one checked row drops the total from 12 to 11.
		assertEquals("[ 共11条记录 ]", text(saved, R.id.totalCountText));
		// A long press acts on its own row without using the check boxes.
		assertEquals("申请成功", toastAfter(() -> longPress(lv, 2, "申请该职位")));
		assertEquals("删除成功", toastAfter(() -> longPress(lv, 0, "删除职位记录")));
		// The long-press delete takes the total from 11 to 10.
		assertEquals("[ 共10条记录 ]", text(saved, R.id.totalCountText));
		tap(saved, 0);
		assertEquals("1", Host.started(JobInfoDetailsActivity.class).getStringExtra("Jump"));
		String profile = soap("NewLogin", USER, PASSWORD);
		// On the server, the 2 applications at the start plus 1 from the menu and 1 from the long
		// press make 4. The 12 saved jobs less two deletes make 10.
		assertTrue(profile.contains("applyJobCount=\"4\"") && profile.contains("jobFavoriteCount=\"10\""));

		// Applied jobs past one screen: each row's icon tells its own job's applicants.
		soap("ReturnJobApp", USER, PASSWORD, "jobsid", more);
		// After these applications the applied list is longer than one screen.
		my.findViewById(R.id.applyjob_collection_layout).performClick();
		ListView applied = Host.next(UserInformationCommListViewActivity.class).findViewById(R.id.group_news_listview);
		// The list scrolls 60 px at a time until row 9 is on screen, so row views have been reused
		// on the way.
		Host.until("the rows scrolled to the 10th", 10000, () -> {
			applied.scrollListBy(60);
			return applied.getLastVisiblePosition() >= 9;
		});
		// For each visible row up to position 9, tapping its applicant icon must toast the
		// applicant number of the job at that position, not that of a job whose row view was
		// reused.
		for (int p = applied.getFirstVisiblePosition(); p <= Math.min(9, applied.getLastVisiblePosition()); p++)
			assertEquals(((JobInfo) applied.getItemAtPosition(p)).getJobApplyNumber(),
					toastAfter(row(applied, p).findViewById(R.id.applynumber)::performClick));
	}

	/** Job 24: saved companies (delete), companies that viewed the resume; rows open the company. */
	@Test
	public void companyRecords() throws Exception {
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		my.findViewById(R.id.companycollection_layout).performClick();
		UserInformationCommListViewActivity saved = Host.next(UserInformationCommListViewActivity.class);
		ListView lv = saved.findViewById(R.id.group_news_listview);
		assertEquals("[ 共2条记录 ]", text(saved, R.id.totalCountText));
		check(lv, 0, R.id.jobBox);
		// Deleting the checked one of the two companies leaves 1.
		assertEquals("删除成功", toastAfter(() -> menu(saved, "删除选中记录")));
		assertEquals("[ 共1条记录 ]", text(saved, R.id.totalCountText));
		assertEquals("删除成功", toastAfter(() -> longPress(lv, 0, "删除该记录")));
		// Deleting the last record by long press finishes the list screen.
		assertTrue(saved.isFinishing());
		// The server confirms that the company favourites are now empty.
		assertTrue(soap("NewLogin", USER, PASSWORD).contains("corpFavoriteCount=\"0\""));
		// Back returns to MyJobActivity before the next row of the tab is opened.
		back(saved);

		my.findViewById(R.id.lookvitae_layout).performClick();
		UserInformationCommListViewActivity views = Host.next(UserInformationCommListViewActivity.class);
		assertEquals("[ 共3条记录 ]", text(views, R.id.totalCountText));
		// Newest first: 1001, 1004, then 1006, whose service has ended.
		assertEquals("该公司服务已结束", toastAfter(() -> tap(views, 2)));
		// Row 0's company is still in service, so it opens CompanyInformationActivity.
		tap(views, 0);
		Host.started(CompanyInformationActivity.class);
	}

	/** Job 25: a wrong phone number is refused; a right one refreshes the resume. */
	@Test
	public void refreshResume() throws Exception {
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		my.findViewById(R.id.refreshvitae_layout).performClick();
		// The refresh dialog is prefilled with the user's saved mobile number.
		Dialog popup = popup();
		EditText phone = popup.findViewById(R.id.phone_number);
		assertEquals("13812345678", phone.getText().toString());
		// A ten-digit number is refused on the field, and the dialog stays open.
		phone.setText("1381234567");
		popup.findViewById(R.id.selectall).performClick();
		assertEquals("请输入正确的手机号码", phone.getError().toString());
		assertTrue(popup.isShowing());
		phone.setText("15900001111");
		// An eleven-digit number refreshes the resume: the dialog closes, Tools keeps the new
		// number and the server's profile holds it.
		assertEquals("简历刷新成功", toastAfter(() -> popup.findViewById(R.id.selectall).performClick()));
		assertFalse(popup.isShowing());
		assertEquals("15900001111", Tools.loginedPersonalInfo.getPhoneNumbar());
		assertTrue(soap("NewLogin", USER, PASSWORD).contains("mobile=\"15900001111\""));
	}

	/** Job 26: a wrong old password and a mismatched confirmation are refused; then it changes. */
	@Test
	public void changePassword() throws Exception {
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		my.findViewById(R.id.editpassword_layout).performClick();
		Dialog popup = popup();
		EditText old = popup.findViewById(R.id.nowPwd_editText), pw = popup.findViewById(R.id.newPwd_editText),
				confirm = popup.findViewById(R.id.comfirmPwd_eidtText);
		// The server's check of the old password is reported on the old-password field.
		old.setText("nope12");
		popup.findViewById(R.id.selectall).performClick();
		assertEquals("输入的旧密码错误！", old.getError().toString());
		old.setText(PASSWORD);
		pw.setText("newpw1");
		// A confirmation that differs from the new password is refused on its own field.
		confirm.setText("newpw2");
		popup.findViewById(R.id.selectall).performClick();
		assertEquals("两次输入的密码必须一致", confirm.getError().toString());
		confirm.setText("newpw1");
		assertEquals("密码修改成功", toastAfter(() -> popup.findViewById(R.id.selectall).performClick()));
		// A direct NewLogin with the new password must now succeed on the server.
		assertTrue(soap("NewLogin", USER, "newpw1").contains("↑"));
		// The new password is the old one of the next change.
		my.findViewById(R.id.editpassword_layout).performClick();
		// popup() now returns the newly opened dialog, not the one that closed.
		Dialog again = popup();
		((EditText) again.findViewById(R.id.nowPwd_editText)).setText("newpw1");
		((EditText) again.findViewById(R.id.newPwd_editText)).setText("newpw3");
		((EditText) again.findViewById(R.id.comfirmPwd_eidtText)).setText("newpw3");
		assertEquals("密码修改成功", toastAfter(() -> again.findViewById(R.id.selectall).performClick()));
		assertTrue(soap("NewLogin", USER, "newpw3").contains("↑"));
	}

	/** Job 27: log out while in a chat room: the room is left, the login form shows the saved user. */
	@Test
	public void logOut() throws Exception {
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		// The test waits for the head file so that its deletion at logout can be checked.
		Host.until("the head image", 20000, HEAD::exists);
		my.findViewById(R.id.getSystemMeg_layout).performClick();
		ChatModuleListActivity rooms = Host.next(ChatModuleListActivity.class);
		ListView lv = rooms.findViewById(R.id.chatModuleList);
		Host.until("the rooms", 20000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		// Entering the first room marks the user online there, which the chat service's module
		// list reports.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Host.next(ChatActivity.class);
		assertTrue(chat("GetModuleList").contains("\"onlineNumbar\":\"1\""));
		// Logout first asks for confirmation in a popup.
		my.findViewById(R.id.exit_login_button).performClick();
		Dialog popup = popup();
		assertEquals("注销成功!", toastAfter(() -> popup.findViewById(R.id.selectall).performClick()));
		// Logging out leaves the room, so its online count is no longer 1.
		assertFalse(chat("GetModuleList").contains("\"onlineNumbar\":\"1\""));
		assertNull(Tools.loginedPersonalInfo);
		// Logout clears the login state in Tools and deletes the cached head image.
		assertFalse(HEAD.exists());
		// The login form is refilled from the saved name and password.
		assertEquals(USER, text(my, R.id.username_textview));
		assertEquals(PASSWORD, text(my, R.id.password_textview));
	}

	/** Job 28: a small move is no shake; a shake brings recommended jobs to apply for, save, open. */
	@Test
	public void shake() throws Exception {
		MyJobActivity my = Host.login(Host.start(), USER, PASSWORD);
		// The shake screen needs an accelerometer, which the test registers with the shadow
		// SensorManager before opening the screen.
		SensorManager sm = (SensorManager) Host.app().getSystemService(Activity.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		my.findViewById(R.id.shakeClickLayout).performClick();
		ShakeActivity shake = Host.next(ShakeActivity.class);
		// A reading with a small x (3, 2, 9.8) is not taken as a shake, so there is no vibration.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 3, 2, 9.8f }).build());
		Vibrator vibrator = (Vibrator) Host.app().getSystemService(Activity.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		// Raising x to 20 counts as a shake: a 200 ms vibration and a request for jobs follow.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 20, 3, 9.8f }).build());
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		ListView lv = shake.findViewById(R.id.jobRecommendListView);
		Host.until("the recommended jobs", 20000, () -> lv.getAdapter() != null && lv.getChildCount() > 0);
		int rows = lv.getAdapter().getCount();
		// The count label must match the number of rows the adapter holds.
		assertEquals("共摇出" + rows + "条好职位", text(shake, R.id.shakeCountLabel));
		// The first recommended job is not fixed, so the expected toasts depend on whether that
		// job was already applied for or saved in the fixtures.
		String job = Tools.jobinfoList.get(0).getJobId();
		check(lv, 0, R.id.selectjobBox);
		assertEquals("已选 1 项", text(shake, R.id.selectTotalLabel));
		assertEquals(List.of("5003", "5011").contains(job) ? "您已申请过该职位" : "申请成功",
				toastAfter(() -> shake.findViewById(R.id.apply_job_button).performClick()));
		check(lv, 0, R.id.selectjobBox);
		assertEquals(List.of("5002", "5006", "5012").contains(job) ? "该职位已在收藏夹中" : "收藏成功",
				toastAfter(() -> shake.findViewById(R.id.shoucang_button).performClick()));
		// Tapping the row opens the job details with Jump "1".
		tap(lv, 0);
		assertEquals("1", Host.started(JobInfoDetailsActivity.class).getStringExtra("Jump"));
	}

	/**
	 * Both text helpers cast the view to TextView, so a view that is not a TextView fails with a
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the value label inside one summary row of the tab.
	 */
	private static String rowValue(Activity a, int row) {
		return text(a.findViewById(row), R.id.search_item_value);
	}

	/** Runs the action and returns the text of the toast it brings. */
	private static String toastAfter(Runnable action) {
		// Counting the toasts before the action makes sure the returned text comes from this
		// action and not an earlier toast. The helper waits up to 20 s; if the action shows
		// several toasts, the latest one wins.
		int shown = ShadowToast.shownToastCount();
		action.run();
		Host.until("a toast", 20000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The app's latest popup window (CommPopupWindow is a dialog). */
	private static Dialog popup() {
		// Gives the app 100 ms to show its dialog; if none appeared, an earlier dialog would be
		// returned.
		Host.settle(100);
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(UserInformationCommListViewActivity a, int position) {
		// Taps a row of the list screen's record list.
		tap(a.findViewById(R.id.group_news_listview), position);
	}

	private static void tap(ListView lv, int position) {
		// row() scrolls first, so the view handed to the click is on screen.
		lv.performItemClick(row(lv, position), position, 0);
	}

	private static void check(ListView lv, int position, int box) {
		// Clicks the given box inside the row after the row has been scrolled into sight.
		row(lv, position).findViewById(box).performClick();
	}

	/** The row's view, scrolled into sight. */
	private static View row(ListView lv, int position) {
		// The list is scrolled only when the position is outside the visible range.
		if (lv.getFirstVisiblePosition() > position || position > lv.getLastVisiblePosition())
			lv.setSelection(position);
		// Children are counted from the first visible row: with rows 3 to 8 shown, position 5 is
		// child 2.
		Host.until("row " + position, 5000, () -> lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void back(Activity a) {
		// Sends only the key-down event, then gives the app 100 ms.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle(100);
	}

	/** Opens the options menu and picks the item with that title. */
	private static void menu(Activity a, String title) {
		// The menu is built afresh from onCreateOptionsMenu on every call, so it holds the items
		// the activity offers right now.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				// The item is selected through onMenuItemSelected, as the options panel would do.
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				return;
			}
		// A missing title fails the test.
		throw new AssertionError("no menu item " + title);
	}

	/** Long-presses the row and picks the context menu item with that title. */
	private static void longPress(ListView lv, int position, String title) {
		// The context menu shows up as an AlertDialog with a list, taken after a 100 ms pause.
		row(lv, position).performLongClick();
		Host.settle(100);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(title)) {
				// Items are matched by their text, and the child at the same index is clicked, so
				// the item must be laid out.
				items.performItemClick(items.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no context menu item " + title);
	}

	/** A SOAP call of the person services with that user in the header. */
	private static String soap(String method, String user, String password, String... properties) {
		WebServiceHelper call = new WebServiceHelper();
		// Every call carries the given user's credentials in the SOAP header, so the helper can
		// act as any account.
		call.setSoapHeader((header, ns) -> Tools.addUserDefalutShopHeander(header, ns, user, password));
		call.setInsertSoapObject(so -> {
			// The properties are name/value pairs: ("jobsid", "5001,5003") adds one property named
			// jobsid.
			for (int i = 0; i < properties.length; i += 2)
				so.addProperty(properties[i], properties[i + 1]);
		});
		// Uses the namespace given here and the person-services URL from the app's resources.
		return call.RequestService("http://PersonSeavices.jobsite.example/",
				Host.app().getString(R.string.PersonServicesUrl), method);
	}

	/** A call of the chat service. */
	private static String chat(String method) throws Exception {
		// A plain GET of the chat URL plus the method name, read whole and decoded as UTF-8.
		return new String(new URL(Host.app().getString(R.string.talkUrl) + method).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
	}
}

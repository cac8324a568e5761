/*
 * Drives the resume screens under Robolectric against ReplacementServer. Each test logs in through
 * Host, opens 我的简历 from the stored 个人中心 activity and walks one resume's editors by clicking their
 * views. It then checks texts, toasts, and what the server returns once the list is reopened.
 * Activities the app starts are built from the intent that Host.started hands back, so the tap
 * that starts one must come before the open, section or start call that picks it up.
 * ReplacementServer.answerNext replaces the server's next reply to a named call, which is how
 * refusals are forced.
 */
package com.selvotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.TreeElementModel;
import com.selvotro.host.DeviceMediaStore;
import com.selvotro.host.Host;
import com.selvotro.resume.entity.ResumeSimpleInfo;
import com.selvotro.resume.view.EditResumeActivity;
import com.selvotro.resume.view.EditResumeEducationActivity;
import com.selvotro.resume.view.EditResumeEducationListActivity;
import com.selvotro.resume.view.EditResumeJobTargetActivity;
import com.selvotro.resume.view.EditResumeOtherContentActivity;
import com.selvotro.resume.view.EditResumePersonalActivity;
import com.selvotro.resume.view.EditResumeWorkExperienceActivity;
import com.selvotro.resume.view.EditResumeWorkExperienceListActivity;
import com.selvotro.resume.view.PerviewResumeActivity;
import com.selvotro.resume.view.ResumeListActivity;
import com.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.ReplacementServer;

/** Jobs 29-35: 个人中心, 我的简历 and its editors. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
	/**
	 * The 个人中心 activity after login, kept so reopen and editor can reach 我的简历 again. JUnit makes a
	 * new instance for each test, so it starts null, and that is what makes editor log in first.
	 */
	private MyJobActivity my;

	/** The tests of this class share the app's statics: each starts logged out. */
	@Before
	public void loggedOut() {
		// The logged-in user is a static of Tools, so without this a login made by an earlier test
		// would carry into the next one.
		Tools.loginedPersonalInfo = null;
	}

	/**
	 * 29: the list, the default resume set on the server (kept when saved as it stands, set again after a
	 * refusal), and the editor "+ 创建新简历" opens.
	 */
	@Test
	public void resumeListSetsDefaultAndAddsThroughJobTarget() throws Exception {
		ResumeListActivity list = resumes(ReplacementServer.USER, ReplacementServer.PASSWORD);
		ListView rows = list.findViewById(R.id.resume_listView);
		// subList(0, 2) keeps the resume's name and the default marker, the first two texts of the
		// row.
		assertEquals("[Java开发简历, 默认申请]", row(rows, 0).subList(0, 2).toString());
		View set = list.findViewById(R.id.setDefaultResumeButton);
		// The first tap enters choosing mode, which shows the confirm button checked on the next
		// line.
		set.performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.right_button).getVisibility());
		rows.performItemClick(null, 1, 1);
		list.findViewById(R.id.right_button).performClick();
		set.performClick();
		set.performClick();
		// Saving with the current default still chosen keeps Java开发简历 as the default on row 0.
		Host.toast("保存成功");
		assertEquals("[Java开发简历, 默认申请]", row(rows, 0).subList(0, 2).toString());
		set.performClick();
		rows.performItemClick(null, 1, 1);
		// The server's next SetDefaultResume reply is "0", which the app answers with the 设置失败
		// toast.
		ReplacementServer.answerNext("SetDefaultResume", 200, "0");
		set.performClick();
		Host.toast("设置失败");
		// Tried again with the server's own answer, the same choice succeeds.
		set.performClick();
		Host.toast("保存成功");
		// Reopening reloads the list from the server, so row 1 now carries the default marker and
		// row 0 has lost it.
		list = reopen();
		rows = list.findViewById(R.id.resume_listView);
		assertEquals("[测试岗位简历, 默认申请]", row(rows, 1).subList(0, 2).toString());
		assertTrue(!row(rows, 0).contains("默认申请"));
		list.findViewById(R.id.addResumeLayout).performClick();
		// The add row leads to the job target editor in its "add" state rather than to the full
		// resume editor.
		assertEquals("add", open(EditResumeJobTargetActivity.class).getIntent().getStringExtra("state"));
	}

	/**
	 * 30: name and public state saved; the gallery offers the user's photos; a camera picture
	 * uploaded and shown (native graphics, as the start); a refused public state put back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editResumeNameStateAndHeadImage() throws Exception {
		// editor logs in as the first user, because my is still null in this test.
		EditResumeActivity edit = editor(0);
		edit.findViewById(R.id.editNameImageView).performClick();
		((EditText) edit.findViewById(R.id.ResumeNameEditText)).setText("Java高级开发简历");
		pick(edit, R.id.resumePublicState, "公开状态", "完全隐藏");
		edit.findViewById(R.id.save_resumeNameButton).performClick();
		assertEquals("Java高级开发简历", text(edit, R.id.edit_resumeNameTextView));

		ImageView head = edit.findViewById(R.id.showHeadImage);
		// The upload-state layout hides once the head image from the server has been shown, so
		// before holds that drawable and not a placeholder.
		Host.until("the head image", 20000, () -> !edit.findViewById(R.id.uploadStateLayout).isShown());
		Object before = head.getDrawable();
		// Installed before the camera is asked for, so media.file can turn the EXTRA_OUTPUT uri of
		// the capture intent into a file the test can write.
		DeviceMediaStore media = DeviceMediaStore.install();
		edit.findViewById(R.id.selectImageLayoutView).performClick();
		// Item 0 is 手机相册; the order is asserted below with the second chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		edit.findViewById(R.id.selectImageLayoutView).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[手机相册, 相机拍照]", java.util.Arrays.toString(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(1);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes the picture the camera would have taken, and keeps its bytes, before the
		// result is delivered.
		byte[] jpeg = jpeg(media.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Host.toast("图像上传成功");
		assertTrue(head.getDrawable() != before);
		// 120 is the width of the picture jpeg wrote, so this is the uploaded image and not the
		// old one.
		assertEquals(120, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		edit.findViewById(R.id.editNameImageView).performClick();
		pick(edit, R.id.resumePublicState, "公开状态", "对所有公开");
		// A "0" reply to the next save is taken as a refusal.
		ReplacementServer.answerNext("UpdateResumeNameAndPubMode", 200, "0");
		edit.findViewById(R.id.save_resumeNameButton).performClick();
		Host.toast("保存失败,请重试!");
		// After the refusal the public state shows the saved 完全隐藏 again, not the 对所有公开 just
		// picked.
		assertEquals("完全隐藏", text(edit, R.id.resumePublicStateTextView));
		edit.findViewById(R.id.editNameImageView).performClick();
		// Saving unchanged, with the server's own answer, leaves the name and state as they were
		// before the refusal; settle lets that request finish before the list is reopened.
		edit.findViewById(R.id.save_resumeNameButton).performClick();
		Host.settle(300);

		ListView rows = reopen().findViewById(R.id.resume_listView);
		assertTrue(row(rows, 0).contains("Java高级开发简历"));
		assertTrue(row(rows, 0).toString().contains("公开程度: 完全隐藏"));
		String url = ((ResumeSimpleInfo) rows.getAdapter().getItem(0)).getUserImgUrl();
		// The image URL stored on the server serves exactly the bytes the camera step wrote.
		assertArrayEquals(jpeg, new URL(url).openStream().readAllBytes());
	}

	/** 31: lisi's first resume through the personal editor (a bad e-mail refused), then edited. */
	@Test
	public void personalInformationCreatesFirstResumeAndEdits() throws Exception {
		// The second user has no resume yet, so the list shows its empty image and the add row
		// opens the personal editor.
		ResumeListActivity list = resumes(ReplacementServer.USER2, ReplacementServer.PASSWORD2);
		assertEquals(View.VISIBLE, list.findViewById(R.id.emptyResumeImageview).getVisibility());
		list.findViewById(R.id.addResumeLayout).performClick();
		EditResumePersonalActivity p = open(EditResumePersonalActivity.class);
		type(p, R.id.resume_userNmae, "李四");
		pick(p, R.id.SexLinearLayout, "选择性别", "女");
		// DatePicker months count from zero, so month 2 with day 5 is shown as 1990-03-05 below.
		date(p, R.id.shengRiLinearLayout, 1990, 2, 5);
		type(p, R.id.phoneNumbarEdit, "13987654321");
		pick(p, R.id.targetJobLinearLayout, "求职状态", "有更好的可以考虑");
		pick(p, R.id.workNumbarLinearLayout, "工作经验", "2年");
		pick(p, R.id.educationalLinearLayout, "教育程度", "本科");
		pick(p, R.id.identityTypeLinearLayout, "证件类型", "学生证");
		type(p, R.id.resume_linkNumbar, "2010123");
		// One name picks a row directly; two names open a province and then choose its city.
		city(p, R.id.residenceLinearLayout, "湖北省");
		city(p, R.id.nowCityLinearLayout, "江苏省", "苏州市");
		type(p, R.id.emailEditText, "lisi@");
		// The save button with the bad address leaves the editor open and puts the error on the
		// e-mail field.
		tap(p, R.id.right_button);
		assertEquals("邮箱地址不合法", ((EditText) p.findViewById(R.id.emailEditText)).getError().toString());
		type(p, R.id.emailEditText, "lisi@example.com");
		save(p, "简历创建成功");
		// A created resume continues in the job target editor, which gets the new resume's id.
		String id = open(EditResumeJobTargetActivity.class).getIntent().getStringExtra("resumeId");
		assertTrue(p.isFinishing());

		// my is now set, so editor only reopens the list and opens row 0, the resume just created.
		EditResumePersonalActivity e = section(editor(0), R.id.myinfo_layout, EditResumePersonalActivity.class).get();
		shown(e);
		assertEquals(id, e.getIntent().getStringExtra("resumeId"));
		// The values are read in the order of the ids given and joined as a list, so the expected
		// text follows that order.
		assertEquals("[李四, 女, 1990-03-05, 13987654321, 有更好的可以考虑, 2年, 本科, 学生证, 2010123, lisi@example.com, 湖北省, 苏州市]",
				values(e, R.id.resume_userNmae, R.id.SexTextView, R.id.resume_shengriLabel, R.id.phoneNumbarEdit,
						R.id.targetJobTextView, R.id.workNumbarTextview, R.id.educationalTextView, R.id.identityTypeTextView,
						R.id.resume_linkNumbar, R.id.emailEditText, R.id.residenceTextView, R.id.nowCityTextView));
		type(e, R.id.phoneNumbarEdit, "13900001111");
		save(e, "个人信息保存成功");
	}

	/**
	 * 32: a third resume made through the job target editor (industries and jobs chosen), then edited; a target
	 * without jobs opens.
	 */
	@Test
	public void jobTargetCreatesResumeAndEdits() throws Exception {
		resumes(ReplacementServer.USER, ReplacementServer.PASSWORD).findViewById(R.id.addResumeLayout).performClick();
		EditResumeJobTargetActivity t = open(EditResumeJobTargetActivity.class);
		chooseMany(t, R.id.industryLinearLayout, "计算机软件", "通信/电信");
		// The first name opens its parent row; the two following names are the jobs chosen under
		// it.
		chooseMany(t, R.id.tarJobLinearLayout, "计算机/互联网", "软件工程师", "网页设计");
		city(t, R.id.workAreaLinearLayout, "江苏省", "苏州市");
		type(t, R.id.salaryEditText, "9000");
		save(t, "创建成功");
		assertTrue(t.isFinishing());

		ResumeListActivity list = reopen();
		// Three resumes are listed, and with three the add row is hidden.
		assertEquals(3, ((ListView) list.findViewById(R.id.resume_listView)).getCount());
		assertEquals(View.GONE, list.findViewById(R.id.addResumeLayout).getVisibility());
		EditResumeJobTargetActivity e = section(editor(2), R.id.job_drection_layout, EditResumeJobTargetActivity.class).get();
		shown(e);
		// 全职 was not chosen by the test; several industries or jobs are joined with " | ".
		assertEquals("[全职, 计算机软件 | 通信/电信, 软件工程师 | 网页设计, 苏州市, 9000]", values(e, R.id.workTypeTextView,
				R.id.industryTextView, R.id.tarJobTextView, R.id.workAreaTextView, R.id.salaryEditText));
		type(e, R.id.salaryEditText, "10000");
		save(e, "求职意向保存成功");

		// The next GetWorkIntent reply carries a target with no jobs, which the editor must still
		// open with an empty job field.
		ReplacementServer.answerNext("GetWorkIntent", 200, "1↑<WorkIntent workId=\"3002\" workMode=\"全职\" industry=\"3\""
				+ " workArea=\"259\" salary=\"0\"><OtherTreat></OtherTreat></WorkIntent>");
		EditResumeJobTargetActivity none = section(editor(1), R.id.job_drection_layout, EditResumeJobTargetActivity.class).get();
		shown(none);
		assertEquals("", text(none, R.id.tarJobTextView));
	}

	/** 33: education list, add, edit, delete. */
	@Test
	public void educationListAddEditDelete() throws Exception {
		// The controller is kept so back can bring this list to the front again after each editor
		// closes.
		ActivityController<EditResumeEducationListActivity> c = section(editor(0), R.id.user_education_layout,
				EditResumeEducationListActivity.class);
		ListView rows = loaded(c.get(), R.id.education_listView, 2);
		tap(c.get(), R.id.addEducationLayout);
		EditResumeEducationActivity a = open(EditResumeEducationActivity.class);
		// Zero-based months again: August 2013 to June 2016 show as 2013-9至2016-7.
		date(a, R.id.startTimeLinearLayout, 2013, 8, 1);
		date(a, R.id.endTimeLinearLayout, 2016, 6, 1);
		type(a, R.id.schoolNameEdit, "东南大学");
		city(a, R.id.specialtyLinearLayout, "工学", "计算机科学与技术");
		pick(a, R.id.degreeLinearLayout, "选择学历", "博士");
		save(a, "教育背景保存成功");
		// The list reloads on coming back and must now hold three schools, the new one last.
		rows = back(c, R.id.education_listView, 3);
		assertEquals("[东南大学, 2013-9至2016-7]", row(rows, 2).toString());

		rows.performItemClick(null, 0, 0);
		EditResumeEducationActivity e = open(EditResumeEducationActivity.class);
		shown(e);
		assertEquals("[2006-9, 2010-7, 武汉大学, 软件工程, 本科]", values(e, R.id.startTimeTextView, R.id.endTimeTextView,
				R.id.schoolNameEdit, R.id.specialtyTextView, R.id.degreeTextView));
		type(e, R.id.schoolNameEdit, "武汉大学计算机学院");
		save(e, "教育背景保存成功");
		rows = back(c, R.id.education_listView, 3);
		assertEquals("武汉大学计算机学院", row(rows, 0).get(0));

		// Row 2 is the school added above; deleting it leaves the server's two.
		delete(c.get(), rows, 2);
		assertEquals(2, back(c, R.id.education_listView, 2).getCount());
	}

	/** 34: work experience list, add with the long description editor, edit, delete. */
	@Test
	public void workExperienceListAddEditDelete() throws Exception {
		ActivityController<EditResumeWorkExperienceListActivity> c = section(editor(0), R.id.user_work_experience_layout,
				EditResumeWorkExperienceListActivity.class);
		// Work experience uses the same add row id as the education list.
		loaded(c.get(), R.id.work_exp_listView, 2);
		tap(c.get(), R.id.addEducationLayout);
		EditResumeWorkExperienceActivity a = open(EditResumeWorkExperienceActivity.class);
		type(a, R.id.companyNameEdit, "南京星海科技有限公司");
		date(a, R.id.startTimeLinearLayout, 2011, 6, 1);
		date(a, R.id.endTimeLinearLayout, 2012, 5, 1);
		type(a, R.id.workAreaEdit, "南京");
		pick(a, R.id.companyNatureLayout, "选择公司性质", "民营企业");
		pick(a, R.id.companySizeLinearLayout, "选择公司规模", "少于50人");
		type(a, R.id.departmentNameEdit, "技术部");
		type(a, R.id.jobNameEdit, "Android开发");
		// A new experience has no description, so the long editor opens empty.
		describe(a, null, "开发招聘客户端。");
		// 开发招聘客户端。 is eight characters, punctuation included, hence 已写 8 字.
		assertEquals("已写 8 字", text(a, R.id.comapnyDescByteCount));
		save(a, "工作经验保存成功");
		ListView rows = back(c, R.id.work_exp_listView, 3);
		assertEquals("[南京星海科技有限公司, 2011-7至2012-6, 南京]", row(rows, 2).toString());

		rows.performItemClick(null, 0, 0);
		EditResumeWorkExperienceActivity e = open(EditResumeWorkExperienceActivity.class);
		shown(e);
		assertEquals("[南京云帆信息技术有限公司, 2013-7, 至今, 民营企业, 150-500人, 研发部, Java工程师]",
				values(e, R.id.companyNameEdit, R.id.startTimeTextView, R.id.endTimeTextView, R.id.natureTextView,
						R.id.companySizeTextView, R.id.departmentNameEdit, R.id.jobNameEdit));
		// The existing description is shown in the long editor and replaced with a shorter one.
		describe(e, "负责订单系统后台开发和性能优化。", "负责订单系统。");
		save(e, "工作经验保存成功");
		rows = back(c, R.id.work_exp_listView, 3);

		// Deletes the second experience, so the preview must still contain the edited first one.
		delete(c.get(), rows, 1);
		assertEquals(2, back(c, R.id.work_exp_listView, 2).getCount());
		assertTrue(preview(0).contains("负责订单系统。"));
	}

	/** 35: the preview shows the server's page of the resume; back before the page comes. */
	@Test
	public void previewShowsResume() throws Exception {
		String html = preview(0);
		// The preview page comes from the server and starts with the resume's name as its heading.
		assertTrue(html, html.startsWith("<html><head></head><body><h2>Java开发简历</h2>"));
		assertTrue(html, html.contains("<td>姓名</td><td>张明</td>") && html.contains("武汉大学")
				&& html.contains("南京云帆信息技术有限公司"));

		tap(editor(0), R.id.perview_resume_layout);
		// Built with create only, so the activity asks for the page and shows its waiting dialog
		// without the test waiting for the reply.
		PerviewResumeActivity p = Robolectric.buildActivity(PerviewResumeActivity.class,
				Host.started(PerviewResumeActivity.class)).create().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Back is pressed while the request is still open.
		p.findViewById(R.id.back_activity_button).performClick();
		// The reply arrives after the activity was left; the wait ends when the dialog is
		// dismissed, and the activity must be finishing.
		Host.until("the late reply", 20000, () -> !wait.isShowing());
		assertTrue(p.isFinishing());
	}

	// ---- the user's steps

	/** Logs in on 个人中心, taps 我的简历 and waits for the list. */
	private ResumeListActivity resumes(String user, String password) throws Exception {
		my = Host.login(Host.start(), user, password);
		return reopen();
	}

	/** 我的简历 on 个人中心 (again). */
	private ResumeListActivity reopen() {
		my.findViewById(R.id.edit_resume).performClick();
		ResumeListActivity list = open(ResumeListActivity.class);
		shown(list);
		return list;
	}

	/** demo's resume on that row of 我的简历, opened. */
	private EditResumeActivity editor(int row) throws Exception {
		ResumeListActivity list = my == null ? resumes(ReplacementServer.USER, ReplacementServer.PASSWORD) : reopen();
		((ListView) list.findViewById(R.id.resume_listView)).performItemClick(null, row, row);
		return open(EditResumeActivity.class);
	}

	/**
	 * Opens the preview of that row's resume and returns the HTML the WebView was given; the base
	 * URL must be about:blank.
	 */
	private String preview(int row) throws Exception {
		tap(editor(row), R.id.perview_resume_layout);
		WebView web = open(PerviewResumeActivity.class).findViewById(R.id.perview_webView);
		// The page arrives after a server call, so the test waits until loadDataWithBaseURL has
		// been called at all.
		Host.until("the preview", 20000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("about:blank", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Picks up the next started activity of that class and returns it after setup has created,
	 * started and resumed it.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return start(cls).get();
	}

	/**
	 * Taps a section of the resume editor and returns the controller of the activity it opens, for
	 * tests that must cycle its lifecycle later.
	 */
	private static <T extends Activity> ActivityController<T> section(EditResumeActivity edit, int id, Class<T> cls) {
		tap(edit, id);
		return start(cls);
	}

	/** Waits for the next activity the app starts and opens it, keeping its controller. */
	private static <T extends Activity> ActivityController<T> start(Class<T> cls) {
		// Host.started supplies the intent the app started, so extras such as resumeId reach the
		// built activity.
		return Robolectric.buildActivity(cls, Host.started(cls)).setup();
	}

	/** Back on a list after its editor closed: the list comes to the front again and reloads. */
	private static ListView back(ActivityController<?> c, int list, int count) {
		// The same lifecycle steps Android takes when a stopped activity returns, which is what
		// makes the list reload its rows.
		c.pause().stop().restart().start().resume();
		return loaded(c.get(), list, count);
	}

	/**
	 * Waits, up to the given milliseconds, until the screen's dataView is shown, which the tests
	 * take as the server data being on screen.
	 */
	private static void shown(Activity a) {
		Host.until("the data", 20000, () -> a.findViewById(R.id.dataView).isShown());
	}

	/**
	 * Waits until the data view is shown and the list's adapter holds exactly count rows, so a
	 * stale list with the old count does not pass.
	 */
	private static ListView loaded(Activity a, int id, int count) {
		ListView rows = a.findViewById(id);
		Host.until(count + " rows", 20000, () -> a.findViewById(R.id.dataView).isShown()
				&& rows.getAdapter() != null && rows.getCount() == count);
		return rows;
	}

	/** Long press on the row, and the menu's one entry, "要删除 … ?". */
	private static void delete(Activity a, ListView rows, int row) {
		// The settle lets the list lay out its rows; getChildAt counts from the first shown row,
		// so row must be on screen.
		Host.settle(100);
		rows.getChildAt(row).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		shadowOf((AlertDialog) menu).clickOnItem(0);
		Host.toast("删除成功!");
	}

	/** The long description editor: shows the text it was given, returns what was typed. */
	private static void describe(Activity editor, String before, String after) {
		tap(editor, R.id.companyDescLayout);
		// The request is peeked before open takes it, so receiveResult can pass it back and
		// Robolectric can match the request code.
		Intent request = shadowOf(Host.app()).peekNextStartedActivity();
		EditResumeOtherContentActivity o = open(EditResumeOtherContentActivity.class);
		assertEquals(before == null ? "" : before, text(o, R.id.detailsEditText));
		type(o, R.id.detailsEditText, after);
		// The counter shows the typed length against the limit of 500.
		assertEquals(after.length() + " / 500", text(o, R.id.byteRecord));
		tap(o, R.id.right_button);
		assertTrue(o.isFinishing());
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(o).getResultIntent());
	}

	/** CityActivity's multiple choice: rows tapped, then back with the chosen ones. */
	private static void chooseMany(Activity caller, int id, String... names) {
		tap(caller, id);
		Intent request = shadowOf(Host.app()).peekNextStartedActivity();
		CityActivity city = open(CityActivity.class);
		choose(city, names);
		// Back is sent as a key event, since that path returns the chosen rows.
		city.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(city).getResultIntent());
	}

	/** CityActivity's single choice: a province opened and its city, or one row. */
	private static void city(Activity a, int id, String... names) {
		tap(a, id);
		CityActivity city = open(CityActivity.class);
		choose(city, names);
		assertTrue(city.isFinishing());
	}

	private static void choose(CityActivity city, String... names) {
		ListView rows = city.findViewById(R.id.city_listView);
		// The rows load asynchronously; clicking before the adapter exists would fail.
		Host.until("the choices", 20000, () -> rows.getAdapter() != null);
		for (String name : names)
			click(rows, name);
	}

	/** A choice list of Tools.initSearchCondition: the row of that name. */
	private static void pick(Activity a, int id, String title, String name) {
		tap(a, id);
		Host.until(title, 20000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.popup_selectlist) != null
					&& title.equals(((TextView) d.findViewById(R.id.popup_title)).getText().toString());
		});
		click(ShadowDialog.getLatestDialog().findViewById(R.id.popup_selectlist), name);
	}

	/**
	 * Finds the row by its TreeElementModel name and clicks it with a freshly built view, since
	 * the row may not be laid out; an absent name fails the test.
	 */
	private static void click(ListView rows, String name) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((TreeElementModel) rows.getAdapter().getItem(i)).getName().equals(name)) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
				Host.settle(50);
				return;
			}
		throw new AssertionError(name + " is not offered");
	}

	/**
	 * month is zero-based, as in DatePickerDialog.updateDate.
	 */
	private static void date(Activity a, int id, int year, int month, int day) {
		tap(a, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The device camera's picture: a JPEG written where the app asked. */
	private static byte[] jpeg(File file) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 120; y++)
				image.setRGB(x, y, 0xE98F15);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		Files.write(file.toPath(), out.toByteArray());
		return out.toByteArray();
	}

	/** The editor's save button, and the toast of the server's answer. */
	private static void save(Activity a, String text) {
		tap(a, R.id.right_button);
		Host.toast(text);
	}

	/**
	 * Every tap is followed by a short settle so posted work of the click has run before the next
	 * step.
	 */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle(50);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds "[a, b]", the same form as List.toString, so it can be compared with one expected
	 * string.
	 */
	private static String values(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() == 0 ? "[" : ", ").append(text(a, id));
		return b.append(']').toString();
	}

	/**
	 * Builds the row's view from the adapter, so the texts do not depend on whether the row is on
	 * screen.
	 */
	private static List<String> row(ListView rows, int i) {
		return Host.texts(rows.getAdapter().getView(i, null, rows));
	}
}

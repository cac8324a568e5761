/*
 * These tests exercise the 设置 tab against the ReplacementServer and the Weibo endpoints it serves.
 * Toggles and skins are checked through drawable resource ids, background levels and the CONFIG
 * preferences. Their persistence is checked through restart, which relaunches from the launcher
 * activity after newProcess wipes the statics kept in Tools and SkinUpdateUtil. What the server
 * received is read back over HTTP from ReplacementServer.BASE or from WeiboService.posts. Sharing
 * and posting go through share, signIn and post: they open the share window, do the sign-in step
 * the WebView would do, and wait for the success toast.
 */
package com.selvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.entity.SkinChangeListener;
import com.selvotro.host.Host;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ReplacementServer;
import stubserver.WeiboService;

/** Jobs 41-47: the 设置 tab (MoreActivity). */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	/**
	 * Every share text starts with this, so the tests compare only prefixes.
	 */
	private static final String APP_SHARE = "我在用\"示例人才网\"手机客户端";

	@Test
	public void autoLoginToggleIsReadByTheNextStart() throws Exception {
		HomeActivity home = start();
		Host.login(home, ReplacementServer.USER, ReplacementServer.PASSWORD);
		MoreActivity more = Host.tab(home, "more");
		// Auto login is off by default; the tap turns it on and stores true under
		// AUTO_LOING_STATE.
		assertEquals(R.drawable.toggle_off, image(more, R.id.autoLoginImageView));
		more.findViewById(R.id.autoLoginLayoutView).performClick();
		assertEquals(R.drawable.toggle_on, image(more, R.id.autoLoginImageView));
		assertTrue(config().getBoolean("AUTO_LOING_STATE", false));

		// restart clears Tools.loginedPersonalInfo first, so a non-null value afterwards can only
		// come from the launch logging in by itself.
		more = Host.tab(restart(), "more");
		assertNotNull("logged in by the start", Tools.loginedPersonalInfo);
		assertEquals(R.drawable.toggle_on, image(more, R.id.autoLoginImageView));
		more.findViewById(R.id.autoLoginLayoutView).performClick();
		// Switched off again, the next launch logs nobody in.
		restart();
		assertNull(Tools.loginedPersonalInfo);
	}

	@Test
	public void skinChangesEveryOpenScreenAndIsKept() throws Exception {
		HomeActivity home = start();
		// Opening these tabs creates their activities, so they register for skin changes as well.
		Host.tab(home, "search");
		Host.tab(home, "333job");
		MoreActivity more = Host.tab(home, "more");
		more.findViewById(R.id.switchSkin).performClick();
		Host.settle(500);
		assertEquals(View.VISIBLE, more.findViewById(R.id.skinPanel).getVisibility());
		// The child tagged "2" picks skin 2.
		more.findViewById(R.id.skinChildPanel).findViewWithTag("2").performClick();

		// Five screens are registered. The count holds only because newProcess emptied the static
		// list before start.
		assertEquals(5, SkinUpdateUtil.skinActivitys.size());
		for (SkinChangeListener screen : SkinUpdateUtil.skinActivitys)
			if (screen != home)
				assertEquals(screen.toString(), 2, level(((Activity) screen).findViewById(R.id.activityTitlePanel)));
		assertTabs(home, 2);
		int skinColor = more.getResources().getColor(R.color.all_keyword_text_color2);
		List<TextView> labels = new ArrayList<TextView>();
		// Text views marked by the hint "skin" are the skin-coloured labels; there are four in the
		// tab, and all take the new colour.
		skinLabels(more.getWindow().getDecorView(), labels);
		assertEquals(4, labels.size());
		for (TextView label : labels)
			assertEquals(skinColor, label.getCurrentTextColor());
		assertEquals(2, config().getInt("skin", 0));

		// newProcess reset SkinIndex to 0, so level 2 after the restart can only come from the
		// stored "skin" preference.
		home = restart();
		assertTabs(home, 2);
		assertEquals(2, level(Host.tab(home).findViewById(R.id.activityTitlePanel)));
		assertEquals(2, level(Host.tab(home, "more").findViewById(R.id.activityTitlePanel)));
	}

	@Test
	public void updateCheckDownloadsAndAsksToInstall() throws Exception {
		MoreActivity more = Host.tab(start(), "more");
		View check = more.findViewById(R.id.checkUpdate);
		check.performClick();
		assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
		Host.until("the up-to-date toast", 20000, () -> "当前已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
		// When the app is up to date, no dialog opens.
		assertNull(ShadowDialog.getLatestDialog());

		ReplacementServer.offerUpdate("2.1");
		check.performClick();
		Dialog window = updateWindow();
		assertTrue(Host.texts(window.getWindow().getDecorView()).contains("2.1"));
		// selectall confirms the download.
		window.findViewById(R.id.selectall).performClick();
		Intent install = waitForStart("the install prompt");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		byte[] served;
		// The same apk is fetched again over HTTP so that its size can be compared with the
		// downloaded file.
		try (InputStream in = new URL(ReplacementServer.BASE + "/download/NaJieJob.apk").openStream()) {
			served = in.readAllBytes();
		}
		assertEquals(served.length, apk.length());
		assertEquals("100%", ((TextView) window.findViewById(R.id.process_scale_text)).getText().toString());
		// After handing the apk to the installer, the app kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void startOffersTheUpdateOnWifiOnly() throws Exception {
		start();
		ReplacementServer.offerUpdate("2.1");
		restart();
		// On the device's default network, which is not Wi-Fi, no update window may appear even
		// after 3000 ms.
		Host.settle(3000);
		assertNull("no check on mobile data", ShadowDialog.getLatestDialog());
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// With Wi-Fi connected, the next launch checks and shows the update window.
		restart();
		assertTrue(Host.texts(updateWindow().getWindow().getDecorView()).contains("2.1"));
	}

	/** Job 47: 意见反馈's form; an empty text is not sent, a text reaches the server. */
	@Test
	public void feedbackReachesTheServer() throws Exception {
		MoreActivity more = Host.tab(start(), "more");
		more.findViewById(R.id.mesageupload).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form.isShowing());
		// The form's views have no ids, so they are reached by position: the layout's child 0 is
		// the text field, and child 1 holds the send button first.
		ViewGroup layout = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		View send = ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		send.performClick();
		// An empty text is refused before anything is sent.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) layout.getChildAt(0)).setText("希望增加夜间模式");
		send.performClick();
		Host.until("the reply", 20000, () -> "反馈已提交,谢谢！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isShowing());
		// GET /feedback returns the text the server received, read as UTF-8.
		try (InputStream in = new URL(ReplacementServer.BASE + "/feedback").openStream()) {
			assertEquals("希望增加夜间模式", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void aboutOpensTheWebsiteAndTheDialler() throws Exception {
		MoreActivity more = Host.tab(start(), "more");
		more.findViewById(R.id.aboutLayoutView).performClick();
		AboutActivity about = Host.next(AboutActivity.class);
		assertTrue(text(about, R.id.textView2).startsWith("示例职介集团"));
		about.findViewById(R.id.go33jobWebsite).performClick();
		Intent web = waitForStart("the browser");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.jobsite.example", web.getDataString());
		about.findViewById(R.id.cellPhone).performClick();
		Intent dial = waitForStart("the dialler");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void shareWindowListsWeiboSmsMailAndTheChooser() throws Exception {
		// Four apps are registered for ACTION_SEND with type text/plain; the window lists only
		// some of them, between the two Weibo rows and 更多....
		String[][] apps = { { "com.android.mms", "信息" }, { "com.android.email", "邮件" },
				{ "com.google.android.gm", "Gmail" }, { "com.example.notes", "便签" } };
		for (String[] app : apps) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app[0];
			info.activityInfo.name = app[0] + ".Share";
			info.nonLocalizedLabel = app[1];
			shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		MoreActivity more = Host.tab(start(), "more");
		ListView list = shareWindow(more);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.appNameTextView));
		// the mail app named 邮件 recommends jobs only
		assertEquals(List.of("腾讯微博", "新浪微博", "信息", "Gmail", "更多..."), names);

		// The SMS row starts its app by component and puts the text under sms_body; the mail row
		// uses EXTRA_TEXT; 更多... wraps the send intent in ACTION_CHOOSER.
		share(more, "信息");
		Intent sms = waitForStart("the SMS app");
		assertEquals("com.android.mms", sms.getComponent().getPackageName());
		assertEquals(Intent.ACTION_SEND + " text/plain", sms.getAction() + " " + sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith(APP_SHARE));
		share(more, "Gmail");
		Intent mail = waitForStart("the mail app");
		assertEquals(Intent.ACTION_SEND + " text/plain", mail.getAction() + " " + mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(APP_SHARE));
		share(more, "更多...");
		Intent chooser = waitForStart("the chooser");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(APP_SHARE));
	}

	@Test
	public void weiboBindUnbindAndPost() throws Exception {
		HomeActivity home = start();
		MoreActivity more = Host.tab(home, "more");
		// Binding stores the provider's token in CONFIG and turns the row's toggle on.
		assertEquals("新浪微博授权", bind(more, R.id.sinaWeiBoLayoutView));
		assertTrue(config().getString("SinaToken", "").startsWith("2.00sina"));
		assertEquals(R.drawable.toggle_on, image(more, R.id.sinaCheckImageView));
		assertEquals("腾讯微博授权", bind(more, R.id.qqWeiBoLayoutView));
		assertTrue(config().getString("qqToken", "").startsWith("qq"));
		// A tap on a bound row unbinds it: the token key is removed, so the null default comes
		// back.
		more.findViewById(R.id.sinaWeiBoLayoutView).performClick();
		assertNull(config().getString("SinaToken", null));
		assertEquals(R.drawable.toggle_off, image(more, R.id.sinaCheckImageView));

		// unbound Sina: the share signs in first, then posts
		share(more, "新浪微博");
		signIn(Host.next(WeiBoActivity.class));
		SendWeiBoActivity send = Host.next(SendWeiBoActivity.class);
		assertTrue(text(send, R.id.weiboMessageEdit).startsWith(APP_SHARE));
		((EditText) send.findViewById(R.id.weiboMessageEdit)).setText("找工作用这个");
		// The first line of a recorded post is the endpoint's host and path.
		assertEquals("api.weibo.com/2/statuses/update.json", post(send).split("\n")[0]);
		assertTrue(lastPost().contains("status=找工作用这个 http://m.jobsite.example  @求职助手"));

		// bound QQ: straight to posting
		share(more, "腾讯微博");
		// Even when bound, the sign-in screen opens before the send screen, so Host.next takes it
		// first.
		Host.next(WeiBoActivity.class);
		send = Host.next(SendWeiBoActivity.class);
		assertEquals("发送腾讯微博", text(send, R.id.weibo_textView));
		String qq = post(send);
		assertTrue(qq.startsWith("open.t.qq.com/api/t/add\n"));
		// The QQ post carries the openId stored at binding.
		assertTrue(qq.contains(config().getString("openId", null)));
		assertTrue(qq.contains(APP_SHARE));

		// the job card's share posts the card picture
		MyJobActivity my = Host.login(home, ReplacementServer.USER, ReplacementServer.PASSWORD);
		my.findViewById(R.id.myJobCardLayout).performClick();
		Host.until("the card", 20000, () -> my.findViewById(R.id.cardPanelLayout).getVisibility() == View.VISIBLE);
		// The device runs for 500 ms after the card panel shows, before the share is tapped.
		Host.settle(500);
		my.findViewById(R.id.imageButtonSain).performClick();
		Host.next(WeiBoActivity.class);
		send = Host.next(SendWeiBoActivity.class);
		assertEquals(View.VISIBLE, send.findViewById(R.id.cardImageView).getVisibility());
		String card = post(send);
		assertTrue(card.startsWith("upload.api.weibo.com/2/statuses/upload.json\n"));
		// The card goes to the upload endpoint as a multipart part named pic with the file name
		// card.jpg.
		assertTrue(card.contains("name=\"pic\"; filename=\"card.jpg\""));
		assertTrue(card.contains("的简历名片"));
	}

	/** Job 46: a refused sign-in and refused posts are reported; the sign-in page keeps no password. */
	@Test
	public void weiboRefusalsAreReported() throws Exception {
		MoreActivity more = Host.tab(start(), "more");
		share(more, "新浪微博");
		WeiBoActivity auth = Host.next(WeiBoActivity.class);
		// The sign-in WebView must not offer to save passwords.
		assertFalse(((WebView) auth.findViewById(R.id.weibo_webView)).getSettings().getSavePassword());
		// The token exchange is refused with 400, so the sign-in fails.
		ReplacementServer.answerNext("api.weibo.com/oauth2/access_token", 400, "{\"error\":\"invalid_grant\"}");
		// Toasts are cleared so that an earlier toast cannot satisfy the check below.
		ShadowToast.reset();
		signIn(auth);
		Host.toast("请求授权失败,请重试!");
		assertTrue(auth.isFinishing());

		String[][] refusals = { { "新浪微博", "api.weibo.com/2/statuses/update.json", "401" },
				{ "腾讯微博", "open.t.qq.com/api/t/add", "500" } };
		// Each row names the share target, the endpoint that refuses, and the status it answers
		// with.
		for (String[] refusal : refusals) {
			share(more, refusal[0]);
			signIn(Host.next(WeiBoActivity.class));
			SendWeiBoActivity send = Host.next(SendWeiBoActivity.class);
			ReplacementServer.answerNext(refusal[1], Integer.parseInt(refusal[2]), "{}");
			send.findViewById(R.id.send_weibo).performClick();
			Host.toast("发送失败,请重新绑定登录授权!");
			assertTrue(send.isFinishing());
		}
	}

	// --- helpers ---

	/** The app's static state as a new process has it (tests share one JVM). */
	private static void newProcess() {
		// Cleared here because these statics outlive a test in the shared JVM. Otherwise logins
		// and registered skin screens would carry into the next launch, and the size check in the
		// skin test would fail.
		Tools.loginedPersonalInfo = null;
		SkinUpdateUtil.SkinIndex = 0;
		SkinUpdateUtil.skinActivitys.clear();
	}

	private static HomeActivity start() throws Exception {
		newProcess();
		return Host.start();
	}

	/** The user starts the app again (a new process); the server and the device keep their state. */
	private static HomeActivity restart() {
		newProcess();
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		// The launcher intent starts the splash activity; Host.next takes the HomeActivity it
		// starts, and the wait ends once its first tab has an activity.
		Robolectric.buildActivity(LogingActivity.class, launcher).setup();
		HomeActivity home = Host.next(HomeActivity.class);
		Host.until("the first tab", 20000, () -> Host.tab(home) != null);
		return home;
	}

	private static SharedPreferences config() {
		// The private preferences where the app keeps toggles, the skin and Weibo tokens.
		return Host.app().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
	}

	private static int image(Activity activity, int id) {
		// The resource id the drawable was created from, compared with R.drawable constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a View so that dialogs and list rows can be read too.
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static int level(View view) {
		// The skin index shows as the level of the view's background drawable.
		return view.getBackground().getLevel();
	}

	private static void assertTabs(HomeActivity home, int level) {
		for (int i = 0; i < home.getTabWidget().getTabCount(); i++)
			assertEquals(level, level(home.getTabWidget().getChildTabViewAt(i)));
	}

	private static void skinLabels(View view, List<TextView> out) {
		// String.valueOf turns a missing hint into "null", so views without a hint never match.
		if (view instanceof TextView && "skin".equals(String.valueOf(((TextView) view).getHint())))
			out.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				skinLabels(((ViewGroup) view).getChildAt(i), out);
	}

	private static Intent waitForStart(String what) {
		// The lambda cannot assign a local, so the intent is kept in a one-element array. Each
		// call takes the next started intent off the queue.
		Intent[] found = new Intent[1];
		Host.until(what, 20000, () -> (found[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
		return found[0];
	}

	private static Dialog updateWindow() {
		// A dialog counts only once it has version_number, since the latest dialog may be a
		// different one.
		Host.until("the update window", 20000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.version_number) != null);
		Dialog window = ShadowDialog.getLatestDialog();
		assertEquals("在线更新", text(window.getWindow().getDecorView(), R.id.popup_title));
		return window;
	}

	private static ListView shareWindow(MoreActivity more) {
		more.findViewById(R.id.shareMyAppLayoutView).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		assertEquals("分享", text(window.getWindow().getDecorView(), R.id.popup_title));
		// The app list is the first child of context_layout.
		return (ListView) ((ViewGroup) window.findViewById(R.id.context_layout)).getChildAt(0);
	}

	/** Opens the share window and taps the app of that name. */
	private static void share(MoreActivity more, String name) {
		ListView list = shareWindow(more);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built through the adapter and clicked with position as the id.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.appNameTextView).equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// A name missing from the window fails the test.
		throw new AssertionError(name + " not in the share window");
	}

	/** Taps a Weibo row of the 设置 tab, signs in, and returns the sign-in screen's title. */
	private static String bind(MoreActivity more, int row) throws Exception {
		// Toasts are cleared so that an earlier 授权成功 cannot end the wait.
		ShadowToast.reset();
		more.findViewById(row).performClick();
		WeiBoActivity auth = Host.next(WeiBoActivity.class);
		signIn(auth);
		Host.until("the sign-in", 20000, () -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(auth.isFinishing());
		return text(auth, R.id.anthWeiboName);
	}

	/**
	 * The user's sign-in on the provider's page, the host's part: the page loads in the WebView and
	 * its link leads to the app's redirect URL.
	 */
	private static void signIn(WeiBoActivity auth) throws Exception {
		WebView web = auth.findViewById(R.id.weibo_webView);
		ShadowWebView browser = shadowOf(web);
		// The page-load callbacks run first, then the page last loaded in the WebView is fetched
		// from the server.
		browser.performSuccessfulPageLoadClientCallbacks();
		Host.settle(100);
		String page;
		try (InputStream in = new URL(browser.getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The first href is the link the user would follow. &amp; is unescaped because it comes
		// from an HTML attribute.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// onPageStarted is where the app's WebViewClient sees the redirect URL and continues the
		// sign-in.
		browser.getWebViewClient().onPageStarted(web, link.group(1).replace("&amp;", "&"), null);
	}

	/** Taps 发送 and returns what the Weibo server received. */
	private static String post(SendWeiBoActivity send) {
		// The post count is taken before sending so the test can check that exactly one post was
		// added.
		int before = WeiboService.posts.size();
		ShadowToast.reset();
		send.findViewById(R.id.send_weibo).performClick();
		Host.until("分享成功", 20000, () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isFinishing());
		assertEquals(before + 1, WeiboService.posts.size());
		return lastPost();
	}

	private static String lastPost() {
		// Fails when nothing has been posted yet.
		return WeiboService.posts.get(WeiboService.posts.size() - 1);
	}
}

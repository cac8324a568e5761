/*
 * Plays the phone and its user for tests under Robolectric. device grants the permissions, sets
 * the device id, fills DeviceGeocoder and enables both location providers, and locate feeds fixes
 * at LAT/LNG. start chains these with the stub server and the launcher intent until HomeActivity
 * is open. until and settle do all the waiting: they alternate main-looper idling with real sleeps
 * so that worker threads can post replies. The tab, login and search helpers act through real
 * views, using started and next, which drain the intents the app queued and build the target
 * activity.
 */
package com.selvotro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvotro.HomeActivity;
import com.selvotro.JobInfoDetailsActivity;
import com.selvotro.LogingActivity;
import com.selvotro.MyJobActivity;
import com.selvotro.R;
import com.selvotro.SearchJobResultActivity;
import com.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * The host's part of a phone for the start and the tests: what install grants, a device id,
 * a position with its address, and the activity starts the system would carry out.
 */
public final class Host {
	/**
	 * The first address that device adds sits exactly here, so a reverse lookup of a locate fix
	 * returns that address.
	 */
	public static final double LAT = 32.0415, LNG = 118.7781;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Grants the manifest's permissions and gives a device id, a position and its address. */
	public static void device(String deviceId) throws Exception {
		Application app = app();
		// Reads the permissions the manifest requests, so that all of them are granted without
		// listing them here.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		// Clearing first stops repeated starts in one JVM from piling duplicate entries into the
		// static list.
		DeviceGeocoder.addresses.clear();
		address("江苏省", "南京市", "玄武区", "中山路1号", LAT, LNG);
		address("江苏省", "南京市", "建邺区", "江东中路100号", 32.0039, 118.7289);
		address("湖北省", "武汉市", "洪山区", "光谷大道77号", 30.5052, 114.4092);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Adds an address to the device's geocoder. */
	public static void address(String province, String city, String district, String street, double lat, double lng) {
		Address address = new Address(Locale.CHINA);
		address.setCountryName("中国");
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setFeatureName(street);
		address.setAddressLine(0, "中国");
		address.setAddressLine(1, province + city);
		address.setAddressLine(2, district + street);
		address.setLatitude(lat);
		address.setLongitude(lng);
		DeviceGeocoder.addresses.add(address);
	}

	/** The position fix the location providers report. */
	public static void locate() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers report the same fix, so a position arrives whichever provider the app
		// listens to.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(LAT);
			l.setLongitude(LNG);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** Runs the main looper until the condition holds, letting worker threads answer. */
	public static void until(String what, long millis, BooleanSupplier condition) {
		// The condition is checked right after each idle, so one that already holds returns
		// without sleeping. The deadline is tested only after a failed check, so the condition
		// gets one last look after time runs out.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			looper.idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				// The real sleep gives background threads time to finish. idleFor then moves the
				// looper clock on by 30 ms, so that delayed messages come due.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			looper.idleFor(java.time.Duration.ofMillis(30));
		}
	}

	/** Waits for that toast, then forgets the toasts shown. */
	public static void toast(String text) {
		// Only the latest toast is compared, so a toast covered by a later one does not count. The
		// reset stops this toast from satisfying the next wait.
		until("the toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

		/** Idles the main looper for a while, so that replies of worker threads are shown. */
	public static void settle(long millis) {
		// Has no condition and always spends the whole time, idling every 30 ms. It ends with one
		// more idle to run whatever arrived during the last sleep.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Carries out an activity start that the app asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's explicit component. An intent without one throws a
			// NullPointerException here.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, as a real launch does.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the app to start that activity and returns the intent, without opening it. */
	public static Intent started(Class<? extends Activity> expected) {
		final Intent[] found = new Intent[1];
		until(expected.getSimpleName() + " to be started", 20000, () -> {
			Intent i;
			// Drains the queue of started intents on every poll. Intents for other activities are
			// consumed here, so a later call cannot see them.
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// found is an array so that the lambda can hand the matched intent out.
		return found[0];
	}

	/** Waits for the next activity the app starts and opens it. */
	public static <T extends Activity> T next(Class<T> expected) {
		return open(started(expected));
	}

	/**
	 * Runs the action with System.exit refused, so that the JVM runs on, and returns the status
	 * the app asked to exit with (within 20 s), or null.
	 */
	@SuppressWarnings("removal")
	public static Integer refuseExit(Runnable action) {
		final Integer[] status = new Integer[1];
		SecurityManager before = System.getSecurityManager();
		// Every permission check is allowed, so only exit is refused. checkExit records the code
		// before throwing, so the status survives even if the app catches the exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("System.exit(" + code + ") refused");
			}
		});
		try {
			try {
				// An exit on the calling thread lands here. One on another thread throws there,
				// and the loop below picks up its recorded code.
				action.run();
			} catch (SecurityException e) {
				// the app's System.exit, refused
			}
			long end = System.currentTimeMillis() + 20000;
			// Keeps settling for up to 20 s until some exit is recorded, since main-looper work
			// run by settle may itself call System.exit.
			while (status[0] == null && System.currentTimeMillis() < end) {
				try {
					settle(100);
				} catch (SecurityException e) {
					// the app's System.exit, refused
				}
			}
		} finally {
			// Restored in finally, so later code runs under the previous manager even if the
			// action throws something else.
			System.setSecurityManager(before);
		}
		return status[0];
	}

	/**
	 * Starts the app as a user does: the replacement services, the device, the launcher intent of
	 * the manifest to LogingActivity, then HomeActivity once the splash asks for it.
	 */
	public static HomeActivity start() throws Exception {
		return start("860000000000002");
	}

	/** The start on a phone with that device id. */
	public static HomeActivity start(String deviceId) throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		device(deviceId);
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<LogingActivity> splash = Robolectric.buildActivity(LogingActivity.class, launcher).setup();
		final Intent[] home = new Intent[1];
		until("HomeActivity to be started", 30000, () -> {
			// locate is repeated on every poll, so a fix is present whenever the app begins
			// listening.
			locate();
			Intent i;
			// Drains the whole queue each poll and keeps the last HomeActivity intent seen.
			while ((i = shadowOf(app()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(HomeActivity.class.getName()))
					home[0] = i;
			return home[0] != null;
		});
		HomeActivity activity = open(home[0]);
		// Waits until TabActivityManager has a current activity and the tab host shows its view.
		until("the first tab", 20000, () -> tab(activity) != null && activity.getTabHost().getCurrentView() != null);
		return activity;
	}

	/** The activity of the home screen's current tab. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(HomeActivity home) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller
		// assigns the result.
		return (T) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the home screen's tab with that id ("home", "search", "333job", "more"). */
	public static <T extends Activity> T tab(HomeActivity home, String id) {
		home.getTabHost().setCurrentTabByTag(id);
		// Settling for 300 ms lets the tab's activity run what its workers post before it is
		// returned.
		settle(300);
		return tab(home);
	}

	/** Logs in on the 个人中心 tab as a user does, and returns that tab's activity. */
	public static MyJobActivity login(HomeActivity home, String user, String password) {
		MyJobActivity my = tab(home, "333job");
		((EditText) my.findViewById(R.id.username_textview)).setText(user);
		((EditText) my.findViewById(R.id.password_textview)).setText(password);
		my.findViewById(R.id.login_button).performClick();
		// Waits for both the static Tools.loginedPersonalInfo and the userId_textview inside the
		// tab.
		until("the logged-in account view", 20000, () -> Tools.loginedPersonalInfo != null
				&& my.findViewById(R.id.userId_textview) != null);
		return my;
	}

	/** Searches the 职位搜索 tab's social panel for the keyword and opens the job on that row of the results. */
	public static JobInfoDetailsActivity openSearchResult(HomeActivity home, String keyword, int row) {
		// Child 1 of panelLayout is the panel searched here. The keyword box and button are looked
		// up inside that child only.
		View social = ((ViewGroup) tab(home, "search").findViewById(R.id.panelLayout)).getChildAt(1);
		((EditText) social.findViewById(R.id.search_keyword)).setText(keyword);
		social.findViewById(R.id.search_button).performClick();
		ListView list = next(SearchJobResultActivity.class).findViewById(R.id.search_jobresult_listview);
		// The row's view is built from the adapter and passed with its position and id, as a tap
		// would deliver them to the item-click listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		return next(JobInfoDetailsActivity.class);
	}

	/** Every text shown under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Views that are not VISIBLE are skipped along with all their children, so only shown text
		// is collected.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A window that is not laid out yet reports size 0, so 480 by 800 is used instead, because
		// createBitmap rejects a zero size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and its target folder is created if
		// missing.
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

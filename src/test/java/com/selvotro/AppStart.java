/*
 * Starts the app through Host with native graphics on a 360×640 dp xhdpi screen. It then prints
 * every text in the home window and saves a screenshot whose path it prints.
 */
package com.selvotro;

import com.selvotro.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under the Robolectric host (README's start command runs it): the launcher
 * intent to the splash, then the home screen; prints what the first tab shows and saves a
 * screenshot. The host's shadows are named in robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		HomeActivity home = Host.start();
		// Gives the start 3000 ms through Host.settle before the texts are read.
		Host.settle(3000);
		for (String text : Host.texts(home.getWindow().getDecorView()))
			System.out.println(text);
		System.out.println("screenshot: " + Host.screenshot(home, "start.png"));
	}
}

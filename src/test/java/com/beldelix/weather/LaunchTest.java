/*
 * Checks what the launcher activity shows on start: a prompt toast and an empty list when no city
 * is saved, otherwise the saved cities with the main one marked. The second test steps the
 * lifecycle by hand so the splash view can be seen visible right after create and gone after two
 * seconds of main-looper time, and then checks the update alarm that update_on turns on.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// the launcher activity: its city list, splash and update alarm
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void noCityAsksForOne() {
		WeatherForecast a = launch();
		assertEquals("请搜索设置城市", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
	}

	@Test
	public void listsCitiesHidesSplashSetsAlarm() {
		city("101010100", "北京", 0);
		city("101020100", "上海", 1);
		// No list_interval is stored, so the alarm checked below has the default interval of ten
		// minutes.
		prefs().edit().putBoolean("update_on", true).commit();
		ActivityController<WeatherForecast> ac = Robolectric.buildActivity(WeatherForecast.class).create();
		View flash = ac.get().findViewById(R.id.flash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		WeatherForecast a = ac.start().postCreate(null).resume().visible().get();
		ListView l = a.findViewById(R.id.list);
		assertEquals(2, l.getCount());
		assertEquals("1 北京", row(l, 0, R.id.cityname));
		assertEquals("", row(l, 0, R.id.maincity));
		assertEquals("2 上海", row(l, 1, R.id.cityname));
		assertEquals("·主城市", row(l, 1, R.id.maincity));

		// Advancing the looper clock two seconds runs the delayed hiding of the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, flash.getVisibility());
		assertUpdateAlarm(10);
	}
}

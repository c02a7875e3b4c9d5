/*
 * Checks that tapping a city or the update menu item fetches that city's weather into weather.xml
 * and loads it into both weather screens. shown() reads the screen's private wnd field, so it sees
 * what the screen parsed rather than what it drew. Menu items are clicked by id through the
 * shadow: 3 updates and 2 opens Setting.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.beldelix.weather.utils.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// show a city's weather; the options menu
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	static String shown(WeatherForecast a, int screen) {
		WeatherData wnd = ReflectionHelpers.getField(a.findViewById(screen), "wnd");
		return wnd.getWToday().cityname;
	}

	@Test
	public void tapShowsWeather() throws Exception {
		network(true);
		city("101010100", "北京", 0);
		city("101020100", "上海", 0);
		WeatherForecast a = launch();
		fling(a, -150);
		fling(a, -150);
		ListView l = a.findViewById(R.id.list);
		// Tapping row 1 returns the flipper to the first screen at once, before the fetch ends.
		l.performItemClick(null, 1, 1);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		await(a);
		assertTrue(saved().contains("<cityname>上海</cityname>"));
		assertEquals("上海", shown(a, R.id.Screen2));
		assertEquals("上海", shown(a, R.id.Screen3));

		CityTest.menu(a, 0, 1); // 北京 deleted: the menu still updates 上海
		// Deleting weather.xml first makes the check below prove that a new fetch took place.
		context().deleteFile("weather.xml");
		shadowOf(a).clickMenuItem(3);
		await(a);
		assertTrue(saved().contains("<cityname>上海</cityname>"));
	}

	@Test
	public void menuUpdateAndSettings() throws Exception {
		network(true);
		WeatherForecast a = launch();
		shadowOf(a).clickMenuItem(3);
		// With no main city the menu only toasts and fetches nothing.
		assertEquals("请设置主城市", ShadowToast.getTextOfLatestToast());
		assertFalse(context().getFileStreamPath("weather.xml").exists());

		shadowOf(a).clickMenuItem(2);
		assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		city("101301301", "北海", 1);
		// Launched again after the main city is added.
		a = launch();
		shadowOf(a).clickMenuItem(3);
		await(a);
		assertTrue(saved().contains("<cityname>北海</cityname>"));
	}
}

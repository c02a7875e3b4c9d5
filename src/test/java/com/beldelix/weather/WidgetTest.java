/*
 * Checks the home-screen widget built from weather.xml: empty text without the file, then the
 * saved city's text for day and for night. Each createWidget call builds a fresh widget view from
 * the current file and clock, so the loop moves the clock between creations. Every state must
 * still open WeatherForecast when tapped.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

// the home-screen widget
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	static void opensApp(View w) {
		w.findViewById(R.id.mywidget).performClick();
		Application app = (Application) context();
		assertEquals(WeatherForecast.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetShowsSavedWeather() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(context());
		View w = shadowOf(awm).getViewFor(shadowOf(awm).createWidget(WeatherWidget.class, R.layout.weatherwidget));
		assertEquals("", text(w, R.id.w_city));
		opensApp(w);

		saveWeather("101010100");
		Time t = new Time();
		t.setToNow();
		// (36 - hour) % 24 moves any hour to 12: at 9 it adds 3, at 15 it adds 21. Minutes are
		// untouched, so the time lands in 12:xx.
		ShadowSystemClock.advanceBy(Duration.ofHours((36 - t.hour) % 24)); // to 12:xx, day
		for (boolean day : new boolean[] { true, false }) {
			w = shadowOf(awm).getViewFor(shadowOf(awm).createWidget(WeatherWidget.class, R.layout.weatherwidget));
			assertEquals("北京", text(w, R.id.w_city));
			// Only the start and end of the update line are checked, since the text between them
			// varies.
			assertTrue(text(w, R.id.w_update).startsWith("[更新") && text(w, R.id.w_update).endsWith(" 云览21:00"));
			assertEquals(day ? "晴" : "多云", text(w, R.id.w_feellike));
			assertEquals("3", text(w, R.id.w_wd));
			assertEquals("冬月初一", text(w, R.id.w_lunar));
			assertEquals("无节日", text(w, R.id.w_holiday));
			ImageView icon = w.findViewById(R.id.w_bigicon);
			// The icon is compared by resource id; the same saved file gives different text and
			// icon by day and by night.
			assertEquals(day ? R.drawable.t101 : R.drawable.t102, shadowOf(icon.getDrawable()).getCreatedFromResId());
			opensApp(w);
			// Eight hours on from 12 reaches 20, which the widget shows as night.
			ShadowSystemClock.advanceBy(Duration.ofHours(8)); // to 20:xx, night
		}
		saveWeather("101080101"); // tonight 强沙尘暴, the last weather code
		w = shadowOf(awm).getViewFor(shadowOf(awm).createWidget(WeatherWidget.class, R.layout.weatherwidget));
		assertEquals("强沙尘暴", text(w, R.id.w_feellike));
		assertEquals(R.drawable.t121, shadowOf(((ImageView) w.findViewById(R.id.w_bigicon)).getDrawable()).getCreatedFromResId());
	}
}

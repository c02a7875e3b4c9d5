package com.beldelix.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelix.weather.utils.DBHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// job 1: launch
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	static String row(ListView l, int i, int id) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void noCityAsksForOne() {
		WeatherForecast a = Robolectric.buildActivity(WeatherForecast.class).setup().get();
		assertEquals("请搜索设置城市", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
	}

	@Test
	public void listsCitiesHidesSplashSetsAlarm() {
		Context c = RuntimeEnvironment.getApplication();
		DBHelper db = new DBHelper(c).open();
		db.createCity("101010100", "北京", 0);
		db.createCity("101020100", "上海", 1);
		AppHelper.prefs().edit().putBoolean("update_on", true).commit();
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

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, flash.getVisibility());
		AppHelper.assertUpdateAlarm(10);
	}
}

/*
 * Runs UpdateWeatherService and checks what it leaves behind: the saved weather.xml, the widget
 * text and the failure notification with id 1001. update() builds the service, whose work runs on
 * the thread held in its field t, and joins that thread for up to 20 seconds before reading
 * notices, so checks see the finished run. networkRule drives the private hasNet of both the
 * activity and the service through reflection over the same network states, and reads the isDirect
 * and proxyIP fields it sets.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import d2s.WeatherService;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// the background update service; the network rule of the activity and the service
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	// runs the service's update to its end; the notice it leaves, if any
	static Notification update() throws Exception {
		// create() alone starts the work; no start intent is sent.
		UpdateWeatherService s = Robolectric.buildService(UpdateWeatherService.class).create().get();
		((Thread) ReflectionHelpers.getField(s, "t")).join(20000);
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1001);
	}

	@Test
	public void updatesMainCityWeatherAndWidget() throws Exception {
		network(true);
		city("101020100", "上海", 0);
		city("101301301", "北海", 1);
		AppWidgetManager awm = AppWidgetManager.getInstance(context());
		int id = shadowOf(awm).createWidget(WeatherWidget.class, R.layout.weatherwidget);
		// A successful run leaves no notification, and the city fetched is the main one, not the
		// first saved.
		assertNull(update());
		assertTrue(saved().contains("<cityname>北海</cityname>"));
		assertEquals("北海", text(shadowOf(awm).getViewFor(id), R.id.w_city));
	}

	static void assertFailure(String reason) throws Exception {
		Notification n = update();
		assertEquals("天气更新失败", n.tickerText);
		assertEquals("天气更新失败", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(reason, n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void failureNotices() throws Exception {
		network(false);
		// Without notice_on, a failing run posts nothing.
		assertNull(update()); // notices off
		prefs().edit().putBoolean("notice_on", true).commit();
		// With no main city this reason is given even though the network is also down.
		assertFailure("未设置主城市");
		city("101301301", "北海", 1);
		assertFailure("无网络");
		// A failed run writes no weather.xml.
		assertFalse(context().getFileStreamPath("weather.xml").exists());

		network(true);
		// This saved file must survive the failing run below.
		saveWeather("101010100");
		// The local server is stopped and its field cleared, freeing port 80 for a server that
		// answers every path with status 503; the cleared field also lets a later start() bind
		// again.
		HttpServer stub = ReflectionHelpers.getStaticField(WeatherService.class, "server");
		stub.stop(0); // the service answers an error page
		ReflectionHelpers.setStaticField(WeatherService.class, "server", null);
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, 5);
			ex.getResponseBody().write("error".getBytes());
			ex.close();
		});
		down.start();
		// Stopping in finally frees the port even when the assertion fails.
		try {
			assertFailure("访问服务器失败");
		} finally {
			down.stop(0);
		}
		// The earlier file is kept when the server answers an error.
		assertTrue(saved().contains("<cityname>北京</cityname>"));
	}

	static void mobile(String apn) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
		// Only mobile is connected, and its extra info carries the APN name that hasNet matches.
		NetworkInfo ni = info(ConnectivityManager.TYPE_MOBILE, true);
		shadowOf(ni).setExtraInfo(apn);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ni);
	}

	@Test
	public void networkRule() throws Exception {
		WeatherForecast a = launch();
		UpdateWeatherService s = Robolectric.buildService(UpdateWeatherService.class).get();
		// APN, then the proxy it goes through (null: direct)
		String[][] known = { { "cmnet", null }, { "uninet", null }, { "cmwap", "10.0.0.172" },
				{ "uniwap", "10.0.0.172" }, { "ctwap", "10.0.0.200" } };
		for (Object o : new Object[] { a, s }) {
			for (String[] apn : known) {
				// proxyIP is reset before each case, so a value left by the previous APN can't
				// pass the check.
				ReflectionHelpers.setField(o, "proxyIP", null);
				mobile(apn[0]);
				// Each listed APN counts as a network; a name paired with a proxy sets proxyIP and
				// clears isDirect, the others leave proxyIP null.
				assertTrue(apn[0], ReflectionHelpers.<Boolean>callInstanceMethod(o, "hasNet"));
				assertEquals(apn[0], apn[1] == null, ReflectionHelpers.getField(o, "isDirect"));
				assertEquals(apn[0], apn[1], ReflectionHelpers.getField(o, "proxyIP"));
			}
			// Connected wifi gives a direct connection.
			network(true);
			assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(o, "hasNet"));
			assertTrue(ReflectionHelpers.<Boolean>getField(o, "isDirect"));
			network(false);
			assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(o, "hasNet"));
			// A connected mobile network with no APN is not accepted.
			mobile(null); // connected, no APN given
			assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(o, "hasNet"));
			ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
			// With both network infos null, hasNet returns false.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // no wifi, no mobile radio
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(o, "hasNet"));
		}
		// An APN outside the list is rejected; this case is checked on the service only.
		mobile("3gnet");
		assertFalse(s.hasNet());
	}
}

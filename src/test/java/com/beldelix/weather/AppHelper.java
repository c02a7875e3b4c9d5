package com.beldelix.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelix.weather.utils.DBHelper;

import d2s.WeatherService;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

// Test helpers: the weather service stand-in, the network, the saved cities, the activity's task.
final class AppHelper {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	// the stand-in serves; wifi connected or not, no mobile network
	static void network(boolean wifi) throws Exception {
		// start() returns at once when a server is already set, so any helper or test may call it
		// again.
		WeatherService.start();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		// Mobile is set off explicitly, so a mobile network left by an earlier mobile() call in
		// the same test no longer counts.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
	}

	static NetworkInfo info(int type, boolean connected) {
		// connected sets both the state and isConnected; isAvailable is always true, so only the
		// connected flag tells the cases apart.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}

	static long city(String cid, String name, int main) {
		return new DBHelper(context()).open().createCity(cid, name, main);
	}

	// weather.xml as the app saves it, from the stand-in's answer for this cid
	static void saveWeather(String cid) throws Exception {
		WeatherService.start();
		InputStream in = new URL("http://weather.example/d2s.php?action=update&cid=" + cid).openStream();
		// REPLACE_EXISTING lets a test save twice, as ScreenTest and WidgetTest do, the second
		// answer overwriting the first.
		Files.copy(in, context().getFileStreamPath("weather.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	static String saved() throws Exception {
		return new String(Files.readAllBytes(context().getFileStreamPath("weather.xml").toPath()), "UTF-8");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// the text of view id in row i of the city list
	static String row(ListView l, int i, int id) {
		// A null convertView makes the adapter build a fresh row, whether or not the list has laid
		// that row out.
		return text(l.getAdapter().getView(i, null, l), id);
	}

	static WeatherForecast launch() {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// resumed with its views laid out.
		return Robolectric.buildActivity(WeatherForecast.class).setup().get();
	}

	// the repeating alarm that starts UpdateWeatherService, every given minutes
	static void assertUpdateAlarm(int minutes) {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The interval is in milliseconds: 10 minutes is 600000.
		assertEquals(minutes * 60 * 1000, alarm.interval);
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		assertEquals(UpdateWeatherService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	static SharedPreferences prefs() {
		// This is the default preferences file name, package name plus "_preferences", the one the
		// settings screen writes.
		return context().getSharedPreferences("com.beldelix.weather_preferences", Context.MODE_PRIVATE);
	}

	// a fling of dx pixels (negative: to the left)
	static void fling(WeatherForecast a, float dx) {
		// Calling onFling directly skips gesture detection; both events share time 0 and y 100,
		// and the velocity is dx * 10, so -150 gives -1500 px/s.
		a.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 100, 0), dx * 10, 0);
	}

	// waits for the activity's PageTask, then runs its onPostExecute
	static void await(WeatherForecast a) throws Exception {
		((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(a, "pt")).get(20, TimeUnit.SECONDS);
		// get() waits only for doInBackground, and throws after 20 s; onPostExecute is posted to
		// the main looper, and idle() runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Tests the two weather screens by drawing them into a canvas that records text and paths, and the
 * flipper by touch swipes. Screen2 and Screen3 read weather.xml when constructed, so each
 * saveWeather call must come before the screen is built, and the constructor itself raises the
 * error toasts. todayScreen also checks that building Screen2 refreshes a widget created
 * beforehand. swipeMovesThroughScreens checks the options menu size and the shown child after each
 * swipe, in both directions.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.beldelix.weather.view.Screen2;
import com.beldelix.weather.view.Screen3;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

// swipe, the today screen, the six-day screen
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	// what a view draws into a bitmap: its texts, each placed within the bitmap, and "path" for each curve
	static List<String> drawn(View v) {
		// The assertion message carries the text and its coordinates, so a failure names what went
		// out of bounds; x may be 0 but y must be above 0, since y is the text's baseline. Each
		// override still passes the call on to the real canvas.
		final List<String> out = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				assertTrue(text + " at " + x + "," + y, x >= 0 && x < 320 && y > 0 && y <= 470);
				out.add(text);
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				out.add("path");
				super.drawPath(path, paint);
			}
		});
		return out;
	}

	@Test
	public void todayScreen() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(context());
		int id = shadowOf(awm).createWidget(WeatherWidget.class, R.layout.weatherwidget);
		// With no weather.xml yet, the constructor only toasts; null is passed for the attribute
		// set.
		new Screen2(context(), null);
		assertEquals("请更新天气", ShadowToast.getTextOfLatestToast());

		// Saving weather first makes Screen2 both draw it and push it to the widget created above.
		saveWeather("101010100");
		List<String> d = drawn(new Screen2(context(), null));
		// Each expected string must match the text of one whole drawText call, since contains
		// compares list items, not substrings.
		for (String s : new String[] { "北京", "湿度35%", "温度3C", "日出07:25", "气压1021", "北风3级微风", "冬月初一",
				"无节日", "5°C", "-4°C", "6°C", "2°C" })
			assertTrue(s, d.contains(s));
		View w = shadowOf(awm).getViewFor(id);
		assertEquals("北京", text(w, R.id.w_city));
		assertEquals("3", text(w, R.id.w_wd));
		assertEquals("冬月初一", text(w, R.id.w_lunar));
		assertEquals("无节日", text(w, R.id.w_holiday));

		// The cid 0 is not in the service's city data, so the saved file carries the error flag
		// and message that Screen2 toasts.
		saveWeather("0");
		new Screen2(context(), null);
		assertEquals("没有找到该城市", ShadowToast.getTextOfLatestToast());

		// A cut-off document with errorflag 0 gets the damaged-data toast instead.
		Files.write(context().getFileStreamPath("weather.xml").toPath(), "<wservicexml><errorflag>0".getBytes());
		new Screen2(context(), null);
		assertEquals("没有更新数据或者数据已损坏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sixDayScreen() throws Exception {
		saveWeather("101020100");
		List<String> d = drawn(new Screen3(context(), null));
		// Counts weekday labels, one per drawn day; six are expected.
		int days = 0;
		for (String s : d)
			if (s.startsWith("星期"))
				days++;
		assertEquals(6, days);
		for (String s : new String[] { "13°C", "8°C", "14°C", "9°C", "阴", "小雨", "东风", "2级" })
			assertTrue(s, d.contains(s));
		assertEquals(2, d.stream().filter("path"::equals).count());

		// The long names must still fall inside the bitmap, which drawn checks for every text.
		saveWeather("101080101"); // wind directions of 7 and 5 characters, split over two lines
		d = drawn(new Screen3(context(), null));
		for (String s : new String[] { "东北风", "转西北风", "无持续", "风向" })
			assertTrue(s, d.contains(s));
		assertEquals(2, d.stream().filter("path"::equals).count());
	}

	static void swipe(WeatherForecast a, float dx) {
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Events go to the decor view, so the activity's own touch handling decides the swipe,
		// unlike fling in AppHelper, which calls onFling directly.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
		// The MOVE at half the distance gives a moving pointer between down and up; the whole
		// gesture lasts 20 ms.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160 + dx / 2, 400, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160 + dx, 400, 0));
	}

	@Test
	public void swipeMovesThroughScreens() {
		WeatherForecast a = launch();
		ViewFlipper f = a.findViewById(R.id.flipper);
		// Left swipes step 0, 1, 2, 0 and right swipes step back 0, 2, 1, 0, so both directions
		// wrap around the three screens.
		int[] left = { 1, 2, 0 }, right = { 2, 1, 0 };
		for (int i = 0; i < 3; i++) {
			RoboMenu m = new RoboMenu();
			a.onPrepareOptionsMenu(m);
			// The options menu has two items on the first screen and none on the others.
			assertEquals(f.getDisplayedChild() == 0 ? 2 : 0, m.size());
			swipe(a, -150);
			assertEquals(left[i], f.getDisplayedChild());
		}
		for (int i = 0; i < 3; i++) {
			swipe(a, 150);
			assertEquals(right[i], f.getDisplayedChild());
		}
	}
}

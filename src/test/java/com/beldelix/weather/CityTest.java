/*
 * Drives the city screen: each test launches the activity through AppHelper, reaches the city list
 * with two flings and checks dialogs, toasts and list rows. searchAndAdd and searchMistakes go
 * through search(), which sets the network before launching and leaves the caller to await the
 * activity's task when a search starts. setMainAndDelete stores cities in the database directly
 * and uses menu() to open a row's long-click dialog. Rows are read from the views the adapter
 * builds, so each check sees the rendered text.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.beldelix.weather.utils.DBHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// search and add a city; set the main city, delete a city
@RunWith(RobolectricTestRunner.class)
public class CityTest {
	static WeatherForecast search(boolean wifi, String name) throws Exception {
		network(wifi);
		WeatherForecast a = launch();
		// Each left fling moves the flipper one screen on, so two reach the city list from the
		// start screen.
		fling(a, -150);
		fling(a, -150); // to the city screen
		((EditText) a.findViewById(R.id.scity)).setText(name);
		// The click starts a task only when the name is not empty and a network is up; otherwise a
		// toast appears at once, which is why searchMistakes checks those cases without await.
		a.findViewById(R.id.search).performClick();
		return a;
	}

	@Test
	public void searchAndAdd() throws Exception {
		WeatherForecast a = search(true, "bei");
		await(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("城市列表", shadowOf(d).getTitle());
		// The query matches two cities, listed in the order the service answers them.
		assertEquals(Arrays.asList("北京", "北海"), Arrays.asList(shadowOf(d).getItems()));
		// Choosing item 1 and then OK adds that city; the second search below presses OK without
		// choosing, which adds the first entry.
		shadowOf(d).clickOnItem(1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle the main looper so work posted by the OK handler runs before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = a.findViewById(R.id.list);
		assertEquals(1, l.getCount());
		// Row text is the 1-based position followed by the city name.
		assertEquals("1 北海", row(l, 0, R.id.cityname));

		a.findViewById(R.id.search).performClick(); // again, and OK on the first entry, as the list shows
		await(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second city goes after the first, as row 1 numbered 2.
		assertEquals("2 北京", row(l, 1, R.id.cityname));
	}

	@Test
	public void searchMistakes() throws Exception {
		// An empty name only toasts and starts no task, so there is nothing to await.
		search(true, "");
		assertEquals("请输入要搜索的城市", ShadowToast.getTextOfLatestToast());

		WeatherForecast a = search(true, "zz");
		await(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误", shadowOf(d).getTitle());
		assertEquals("没有找到该城市", shadowOf(d).getMessage());

		// With wifi off and mobile off, the check fails before any request is made.
		search(false, "bei");
		assertEquals("当前没有可用网络！", ShadowToast.getTextOfLatestToast());
	}

	static void menu(WeatherForecast a, int row, int item) {
		ListView l = a.findViewById(R.id.list);
		// Calls the listener directly with position and id both equal to row, and a null view.
		l.getOnItemLongClickListener().onItemLongClick(l, null, row, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("设为主城市", "删除"), Arrays.asList(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(item);
	}

	@Test
	public void setMainAndDelete() {
		// The third argument marks the main city: the first is main, the second is not.
		city("101010100", "北京", 1);
		city("101020100", "上海", 0);
		WeatherForecast a = launch();
		ListView l = a.findViewById(R.id.list);
		// Row 1, item 0 makes the second city main; the marker moves, so only one row shows it.
		menu(a, 1, 0);
		assertEquals("", row(l, 0, R.id.maincity));
		assertEquals("·主城市", row(l, 1, R.id.maincity));

		// Row 0, item 1 deletes the first city; the list and the database both drop to one, and
		// the remaining city is renumbered 1.
		menu(a, 0, 1);
		assertEquals(1, l.getCount());
		assertEquals("1 上海", row(l, 0, R.id.cityname));
		assertEquals(1, new DBHelper(context()).open().getForList().getCount());
	}
}

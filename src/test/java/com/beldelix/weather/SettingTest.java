/*
 * Covers the two paths that schedule UpdateWeatherService: leaving the Setting screen and the boot
 * broadcast. Both depend on update_on and list_interval in the default preferences, and the alarm
 * is checked through assertUpdateAlarm. The first test reopens Setting within the same test, so
 * the second screen sees the interval stored by the first before updates are switched off.
 */
package com.beldelix.weather;

import static com.beldelix.weather.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// the settings screen and the boot receiver schedule the update service
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void leavingSettingsSetsOrCancelsAlarm() {
		ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
		((CheckBoxPreference) c.get().findPreference("update_on")).setChecked(true);
		ListPreference lp = (ListPreference) c.get().findPreference("list_interval");
		// The listener is called directly; its summary changes at once, while the alarm is checked
		// only after the screen is left.
		lp.getOnPreferenceChangeListener().onPreferenceChange(lp, "30");
		assertEquals("更新间隔30分钟", lp.getSummary());
		c.pause().stop();
		assertUpdateAlarm(30);

		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// A pending notice, which switching updates off must clear along with the alarm.
		nm.notify(1001, new Notification());
		c = Robolectric.buildActivity(Setting.class).setup();
		// The summary set on reopening is worded differently from the one the listener sets.
		assertEquals("更新间隔：30分钟", c.get().findPreference("list_interval").getSummary());
		((CheckBoxPreference) c.get().findPreference("update_on")).setChecked(false);
		c.pause().stop();
		assertNull(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertNull(shadowOf(nm).getNotification(1001));
	}

	@Test
	public void bootSetsAlarmWhenAutoUpdateOn() {
		// With no preferences stored, boot schedules nothing.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

		// The interval is stored as a string, as ListPreference keeps its values.
		prefs().edit().putBoolean("update_on", true).putString("list_interval", "60").commit();
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertUpdateAlarm(60);
	}
}

/*
 * Settings screen that loads preferences from a resource, shows the device ID and the chosen
 * update interval in summaries, and turns the repeating weather-update alarm on or off when the
 * screen stops. The alarm's PendingIntent targets UpdateWeatherService with request code 1000, the
 * same as in UpdateReceiver, so either one can replace or cancel the other's alarm. Notification
 * 1001 is the one the service posts on failure.
 */
package com.beldelix.weather;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

public class Setting extends PreferenceActivity{

	private ListPreference lp;
	private CheckBoxPreference cbp, notice;
	private Preference imei;
	/**
	 * Whether updating was on when the screen opened; onStop uses it to cancel the alarm only on
	 * an on-to-off change.
	 */
	private boolean hasSet = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.set);
		
		cbp = (CheckBoxPreference)findPreference("update_on");
		lp = (ListPreference)findPreference("list_interval");
		notice = (CheckBoxPreference)findPreference("notice_on");
		
		lp.setOnPreferenceChangeListener(lp_l);
		imei = findPreference("imei");
		if(imei.getSummary().equals("")){
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			imei.setSummary(tm.getDeviceId());
		}
		// The summary is replaced only for values other than "15"; for "15" the summary from the
		// resource stays.
		if(!lp.getValue().equals("15"))
			lp.setSummary("更新间隔："+lp.getEntry());
		
		hasSet = cbp.isChecked();
	}

	private OnPreferenceChangeListener lp_l=new OnPreferenceChangeListener(){

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			lp.setValue((String) newValue);
			lp.setSummary("更新间隔"+lp.getEntry());
			// Returning false stops the framework from storing newValue itself, because setValue
			// above has already saved it.
			return false;
		}
		
	};

	@Override
	protected void onStop() {
		super.onStop();
		
		Intent i = new Intent(Setting.this,UpdateWeatherService.class);
		PendingIntent sender = PendingIntent.getService(Setting.this, 1000, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if((!cbp.isChecked()) && (hasSet)){
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1001);
		}else if(cbp.isChecked()){
			int interval =  Integer.valueOf(lp.getValue());
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// Converts minutes to milliseconds, so "15" gives 15*60*1000 = 900000. The first run
			// is now, and this alarm replaces any alarm with the same PendingIntent.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval*60*1000, sender);
			
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			if(!notice.isChecked())
				nm.cancel(1001);
		}
	}
}

/*
 * Re-arms the repeating update alarm from stored preferences whenever a broadcast arrives, and
 * does nothing if updating is switched off.
 */
package com.beldelix.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UpdateReceiver extends BroadcastReceiver{

	private boolean update=true;
	private int interval;
	
	@Override
	public void onReceive(Context context, Intent itn) {
		// Reads the same preference file the settings screen writes, so keys and defaults must
		// stay in step with it.
		SharedPreferences prefs = context.getSharedPreferences("com.beldelix.weather_preferences",Context.MODE_PRIVATE);
		update = prefs.getBoolean("update_on", false);
		
		if(update){
			Intent i = new Intent(context,UpdateWeatherService.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent sender = PendingIntent.getService(context, 1000, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The interval in minutes defaults to 15 when unset; a non-numeric string would throw
			// NumberFormatException.
			interval = Integer.valueOf((prefs.getString("list_interval", "15")));
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval*60*1000, sender);
		}
		
	}

}

/*
 * On any broadcast it receives while the background option is on, schedules a repeating wake-up
 * broadcast to bootalarmreciever, using the interval from preferences.
 */
package com.zenraren.redirects;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import zenraren.redirects.background.bootalarmreciever;

public class Bservice extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Shhjj", "hj");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean backgroundstring = prefs.getBoolean("backgroundboolean", true);
		// The interval is stored as a string of milliseconds; the default 86400000 is one day (24
		// × 60 × 60 × 1000).
		String inttime = prefs.getString("backgroundtime", "86400000");
		
		int intervalMillis = Integer.parseInt(inttime);

		if (backgroundstring == true) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, bootalarmreciever.class);
		// The same target and request code 0 are used each run, so later runs match the same
		// PendingIntent and replace the earlier alarm. The first delivery is asked for 20000 ms
		// (20 s) from now, and RTC_WAKEUP wakes the device for it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		    // Inexact repeating
		    alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+20000, intervalMillis, pendingIntent);

		}

	}

}

/*
 * When background runs are enabled in preferences, schedules a repeating wake-up alarm whose
 * broadcasts go to bootalarmreciever.
 */
package zenraren.redirects.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Bservice extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean backgroundstring = sharedPrefs.getBoolean("backgroundboolean", true);
		// Stored as text in milliseconds; the default 86400000 is 24 hours. parseInt throws
		// NumberFormatException on non-numeric text.
		String inttime = sharedPrefs.getString("backgroundtime", "86400000");
		int interval = Integer.parseInt(inttime);
		if (backgroundstring) {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent =PendingIntent.getBroadcast(context, 0,new Intent(context, bootalarmreciever.class),0);
			// The first alarm fires about 20000 ms (20 s) from now, then roughly once per
			// interval. An equal PendingIntent replaces any alarm already set with it.
			alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+20000, interval, pendingIntent);
		}
	}
}

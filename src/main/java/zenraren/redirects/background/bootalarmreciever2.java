/*
 * Starts RedirectRunner directly on every broadcast, skipping the preference and charging checks
 * that startrunall makes.
 */
package zenraren.redirects.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenraren.redirects.redirect.RedirectRunner;

public class bootalarmreciever2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, RedirectRunner.class);
		context.startService(i);
	}
}

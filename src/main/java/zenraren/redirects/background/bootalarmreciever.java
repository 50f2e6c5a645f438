/*
 * Starts the startrunall service on every broadcast it receives, without checking the intent's
 * action.
 */
package zenraren.redirects.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bootalarmreciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, startrunall.class);
		context.startService(i);
	}
}

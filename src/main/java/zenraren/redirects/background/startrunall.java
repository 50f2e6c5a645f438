package zenraren.redirects.background;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zenraren.redirects.app.Util;
import zenraren.redirects.redirect.RedirectRunner;

/**
 * Worker behind the repeating alarm. With the charging setting on, redirects run only when
 * Util.isConnected is true; with it off, they always run. Nothing happens when background runs are
 * disabled.
 */
public class startrunall extends IntentService {
	/** * A constructor is required, and must call the super <code>IntentService(String)</code>  * constructor with a name for the worker thread.  */
	public startrunall() {
		super("startrunall");
	}

	/** * The IntentService calls this method from the default worker thread with the intent that started * the service. When this method returns, IntentService stops the service, as appropriate.  */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing.
		if (intent != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Boolean backgroundstring = prefs.getBoolean("backgroundboolean", true);
			if (backgroundstring) {
				if (Util.isChargingSetting(this) && Util.isConnected(this)) {
					Intent yintent = new Intent(this,RedirectRunner.class);startService(yintent);
				} else if (!Util.isChargingSetting(this)) {
					Intent yintent = new Intent(this,RedirectRunner.class);startService(yintent);
				}	
			}
		}	
	}
}

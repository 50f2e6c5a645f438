/*
 * Wraps the app's default SharedPreferences with typed reads of the SD card redirect flag, the
 * chosen SD card directory and the background service switch, plus a write for that switch. The
 * keys "sdboolean", "selectsddir" and "backgroundboolean" are the same ones the preference screen
 * writes.
 */
package zenraren.redirects.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
    SharedPreferences preferences;
    Context context;

    public AppSettings(Context ctx) {
        context = ctx;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // SD CARD
    public boolean isSdCardEnabled() {
        return preferences.getBoolean("sdboolean", false);
    }

    // SD CARD DIRECTORY - or NONE
    public String getSdCard() {
        return preferences.getString("selectsddir", "none");
    }

    public boolean isSdCardSelected() {
        // "none" is the fallback when no directory has been stored, so this stays false until a
        // folder is picked and saved under "selectsddir".
        return !preferences.getString("selectsddir", "none").equals("none");
    }

    // Background Service
    public boolean isBackgroundServiceEnabled() {
        return preferences.getBoolean("backgroundboolean", true);
    }

    public void setBackgroundService(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("backgroundboolean", value);
        editor.commit();
    }

}

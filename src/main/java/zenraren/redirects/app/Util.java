package zenraren.redirects.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

/**
 * Shared helpers. The separators and the key are stored in the app's files, so they must never
 * change. The separators hold no regex metacharacter and no Base64 character, and are wrapped in
 * "<" ">", which FAT and SMB names cannot hold.
 */
public class Util {
    public static final String FILESPLIT = "<!>";
    public static final String MAINSPLIT = "<@>";
    public static final String SUBSPLIT = "<`>";
    public static final String UNDOSPLIT = "<%>";
    public static final String key = "zenraren redirects device key";

    public static int dptopx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String capitalize(String line) {
        if (line == null || line.length() == 0) return line;
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    /**
     * The "only while charging" setting of res/xml/preferences.
     */
    public static boolean isChargingSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("chargingboolean", false);
    }

    /**
     * Whether a charger is plugged in, read from the sticky battery broadcast.
     */
    public static boolean isConnected(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}

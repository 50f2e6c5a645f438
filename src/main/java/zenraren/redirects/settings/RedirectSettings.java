package zenraren.redirects.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RedirectSettings {
    private SharedPreferences settings;
    private Context context;
    public RedirectSettings(Context ctx) {
        context = ctx;

        settings = PreferenceManager
                .getDefaultSharedPreferences(context);

    }

    /**
     * See's of the user has enabled SD card redirects
     * @return true if enabled or false if disabled
     */
    public boolean SDAccess() {
        return settings.getBoolean("sdboolean", false);
    }

    /**
     * Get the user's SD card directory
     * @return String with location of sd card directory as string (may return "none")
     */
    public String SDDirectory() {
        return settings.getString("selectsddir", "none");
    }

    public boolean Rescan() {
        return settings.getBoolean("sdboolean", false);
    }
}

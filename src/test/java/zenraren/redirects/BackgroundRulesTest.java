/*
 * Robolectric tests of when a background pass may start the runner service and when a backup
 * restore is refused. workerStartsRunner runs one pass of the startrunall intent service and
 * reports whether that pass started another service. charger posts the plug state the next pass
 * sees. The tests flip the default shared preferences chargingboolean and backgroundboolean. For
 * restores, they write a zip under external storage and drive the settings screen through
 * SettingsJobsTest helpers.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenraren.redirects.SettingsJobsTest.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zenraren.redirects.background.startrunall;

/** The rules background runs and restores rest on: charging-only, background runs off, foreign backups. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {

    /**
     * The service is built, created and handled for exactly one pass. getNextStartedService takes
     * the intent off the shadow's queue, so each call reports only what its own pass started.
     */
    static boolean workerStartsRunner() {
        Robolectric.buildIntentService(startrunall.class, new Intent(app(), startrunall.class)).create().handleIntent();
        return shadowOf(app()).getNextStartedService() != null;
    }

    /**
     * The broadcast is sent sticky, so the last plug state stays available to code that reads
     * ACTION_BATTERY_CHANGED later. A value of 0 means running on battery, and BATTERY_PLUGGED_AC
     * means a mains charger.
     */
    static void charger(int plugged) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void chargingOnlySettingHoldsRunsUntilAChargerIsPlugged() {
        // With the setting off, an unplugged pass starts the runner. Once chargingboolean is set,
        // the same unplugged pass starts nothing, and plugging in AC lets it start again.
        charger(0);
        assertTrue(workerStartsRunner());
        // commit writes synchronously, so the very next pass already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("chargingboolean", true).commit();
        assertFalse(workerStartsRunner());
        charger(BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(workerStartsRunner());
    }

    @Test
    public void backgroundRunsOffArmNoAlarmAtBootAndRunNothing() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("backgroundboolean", false).commit();
        // With backgroundboolean false, boot must leave AlarmManager with no scheduled alarm. Even
        // with a charger plugged in, a pass must not start the runner.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        charger(BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(workerStartsRunner());
    }

    @Test
    public void backupMadeOnAnotherModelIsRefusedWithToastAndNothingRestored() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Redirect Backups");
        dir.mkdirs();
        // files/build.txt in this zip holds a build line that does not match the running device.
        // The restore must stop on that check before files/redirects/Films/id.txt is copied
        // anywhere.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "Foreign.zip")));
        zip.putNextEntry(new ZipEntry("files/build.txt"));
        zip.write("othermodel\n".getBytes());
        zip.putNextEntry(new ZipEntry("files/redirects/Films/id.txt"));
        zip.write("abc".getBytes());
        zip.close();

        // The redirect list on settings page 2 holds the backup rows; the Foreign row is tapped
        // and the restore confirmed.
        ListView list = (ListView) SettingsJobsTest.page(SettingsJobsTest.openSettings(2), 2).getView().findViewById(R.id.redirectlistView);
        SettingsJobsTest.tapRow(list, "Foreign");
        SettingsJobsTest.yes();
        // The refusal toast is awaited with Screens.until rather than read straight after the
        // confirmation.
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to restore: You must restore a backup on the same device it was made on", ShadowToast.getTextOfLatestToast());
        // Nothing from the zip may land in the app's files directory.
        assertFalse(new File(app().getFilesDir(), "redirects/Films/id.txt").exists());
    }
}

/*
 * Drives the settings screens and the background pieces through Robolectric. Each test reaches its
 * screen the way a user would: from the main activity's settings menu item, or through a broadcast
 * or a widget click. It then taps preferences, list dialogs and the folder picker, and checks
 * stored preferences, broadcasts, the alarm manager's alarms, saved files and started services.
 * The helpers share one pattern: a click followed by Screens.idle, so the main-thread work the
 * click queued runs before the next assertion. The folder picker is run as its own activity, and
 * its result intent is handed back to the settings activity with receiveResult.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.activities.splash;
import zenraren.redirects.background.Bservice;
import zenraren.redirects.background.bootalarmreciever;
import zenraren.redirects.background.runallwidget;
import zenraren.redirects.background.startrunall;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.redirect.RedirectRunner;
import zenraren.redirects.settings.settingstabactivity;
import zenraren.redirects.variables.SaveDevice;

/** Settings, global blacklists, backups, background runs and the widget, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    static Application app() { return RuntimeEnvironment.getApplication(); }


    /** The main screen's menu item opens the settings host; the given tab is selected. */
    static AppCompatActivity openSettings(int tab) {
        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        Screens.idle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Robolectric records activity starts instead of running them, so the settings activity is
        // built here from the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(settingstabactivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity s = Robolectric.buildActivity(settingstabactivity.class, next).setup().get();
        Screens.idle();
        ActionBar bar = s.getSupportActionBar();
        // tab is a position among the action bar's tabs. As the tests use them, 0 holds the
        // preferences, 1 the global blacklists and 2 the backups.
        bar.selectTab(bar.getTabAt(tab));
        Screens.idle();
        return s;
    }

    /**
     * The fragment is looked up by its position written as a string tag, such as "1"; the result
     * is null when no fragment carries that tag.
     */
    static Fragment page(Activity s, int tab) { return s.getFragmentManager().findFragmentByTag("" + tab); }

    static void tapPreference(Activity s, String key) {
        // Only the page of tab 0 is searched, so key must name a preference on that page.
        PreferenceFragment f = (PreferenceFragment) page(s, 0);
        Preference p = f.findPreference(key);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        // The row is matched by identity with the Preference object. getChildAt counts only
        // laid-out rows, so the position is shifted by the first visible one: row 5 with first
        // visible 3 is child 2.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == p) list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        }
        Screens.idle();
    }

    static void chooseInList(int index) {
        // Taps the item at index in the list dialog that was shown last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        Screens.idle();
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(text)) list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
        }
        Screens.idle();
    }

    /** Runs the folder picker the caller started: internal storage, into sub, "Select this folder". */
    static Intent pick(Intent start, String sub) throws Exception {
        final Choosefolder p = Robolectric.buildActivity(Choosefolder.class, start).setup().get();
        final ListView list = (ListView) p.findViewById(R.id.fileslistView);
        Screens.until(() -> list.getCount() > 0);
        // Row 0 is tapped only after the listing has rows; tapRow then needs sub among that row's
        // contents.
        list.performItemClick(null, 0, 0);
        Screens.idle();
        tapRow(list, sub);
        Screens.findByText(p.getWindow().getDecorView(), "Select this folder").performClick();
        // The picker must finish with RESULT_OK, and its result intent is what the caller hands to
        // receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        return shadowOf(p).getResultIntent();
    }

    static AlarmManager alarms() { return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE); }

    /** Broadcasts sent to Bservice since from (Robolectric delivers them as the system would). */
    static int sentToBservice(int from) {
        // from is a size of the broadcast list taken earlier, so only broadcasts sent since then
        // count. Intents without an explicit component are skipped.
        java.util.List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        int n = 0;
        for (Intent i : sent.subList(from, sent.size())) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Bservice.class.getName())) n++;
        }
        return n;
    }

    static void assertAlarm(long interval) {
        // Checks only the next alarm due: its repeat interval, that it wakes the device on
        // wall-clock time, and that its PendingIntent targets bootalarmreciever.
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(interval, a.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        assertEquals(bootalarmreciever.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsThemeIsKeptHelpAndCommunityOpenAndSdFolderIsPicked() throws Exception {
        AppCompatActivity s = openSettings(0);
        tapPreference(s, "theme");
        // Picks the last entry of the theme list, whatever the list holds; starting splash
        // afterwards must leave the stored theme unchanged.
        chooseInList(ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() - 1);
        String theme = PreferenceManager.getDefaultSharedPreferences(app()).getString("theme", "");
        Robolectric.buildActivity(splash.class).setup();
        assertEquals(theme, PreferenceManager.getDefaultSharedPreferences(app()).getString("theme", ""));

        // The help preference must start splash with showintro set, and the next preference must
        // start a view intent on a fixed web address.
        tapPreference(s, "showhelp");
        Intent help = shadowOf(s).getNextStartedActivity();
        assertEquals(splash.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("showintro", false));
        tapPreference(s, "gogoogle");
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://developer.example/posts", web.getDataString());

        // Music is made before the picker lists storage so that it can be chosen there.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        tapPreference(s, "sdboolean");
        tapPreference(s, "selectsddir");
        Intent picker = shadowOf(s).getNextStartedActivity();
        assertEquals(Choosefolder.class.getName(), picker.getComponent().getClassName());
        // The picked path must land both in the stored preference and in that preference's
        // summary.
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, pick(picker, "Music"));
        assertEquals(music.toString(), PreferenceManager.getDefaultSharedPreferences(app()).getString("selectsddir", ""));
        assertEquals(music.toString(), ((PreferenceFragment) page(s, 0)).findPreference("selectsddir").getSummary());
    }

    @Test
    public void settingsBackgroundSwitchAndIntervalCancelAndReArmTheAlarm() throws Exception {
        AppCompatActivity s = openSettings(0);
        // Broadcast count before the change; the later checks only look past it.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        tapPreference(s, "backgroundtime");
        // Entry 1 of the interval list must give an hourly alarm, 3600000 ms.
        chooseInList(1);
        // A copy, because the lambda needs an effectively final variable.
        final int before = sent;
        // Waits for at least one broadcast after the change. Exactly one must go to Bservice, and
        // the alarm must be replaced rather than added, since only one is scheduled.
        Screens.until(() -> shadowOf(app()).getBroadcastIntents().size() > before);
        assertEquals(1, sentToBservice(sent));
        assertAlarm(3600000L);
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

        sent = shadowOf(app()).getBroadcastIntents().size();
        // Turning the switch off must cancel the alarm and send nothing to Bservice.
        tapPreference(s, "backgroundboolean");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("backgroundboolean", true));
        assertEquals(0, sentToBservice(sent));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

        // sent is not reset here, so the expected count of 1 is the broadcast from switching back
        // on, following the 0 from switching off.
        tapPreference(s, "backgroundboolean");
        assertEquals(1, sentToBservice(sent));
        assertAlarm(3600000L);
    }

    @Test
    public void globalBlacklistAddedThroughPickerIsListedAppendedToRedirectsAndDeleted() throws Exception {
        // Tab 1 lists the global blacklists; its floating button opens the folder picker.
        AppCompatActivity s = openSettings(1);
        Fragment f = page(s, 1);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        f.getView().findViewById(R.id.fab).performClick();
        Intent picker = shadowOf(s).getNextStartedActivity();
        assertEquals(Choosefolder.class.getName(), picker.getComponent().getClassName());
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, pick(picker, "DCIM"));
        ListView list = (ListView) f.getView().findViewById(R.id.redirectlistView);
        assertEquals(1, list.getCount());
        // The row shows the folder's name, DCIM, not its full path.
        assertEquals("DCIM", list.getItemAtPosition(0));

        // A second blacklist file written straight into files/blacklists, one path per line. The
        // Delete Empty Folders redirect created afterwards must carry both the picked folder and
        // this line.
        File old = new File(app().getFilesDir(), "blacklists/old.txt");
        FileUtils.writeStringToFile(old, "/sdcard/Old\n");
        Redirect r = new Redirect(app());
        r.createDeleteEmpty(new ArrayList<SaveDevice>(), new ArrayList<SaveDevice>());
        r.loadRedirectFromName("Delete Empty Folders");
        assertTrue(r.getParsedBlacklistStrings().contains(dcim.toString()));
        assertTrue(r.getParsedBlacklistStrings().contains("/sdcard/Old"));
        // Deleted here so that, once DCIM is removed through the screen, the blacklists folder
        // must be empty.
        old.delete();

        // Tapping the row asks for confirmation; confirming must remove both the row and its file.
        tapRow(list, "DCIM");
        yes();
        assertEquals(0, list.getCount());
        assertEquals(0, new File(app().getFilesDir(), "blacklists").list().length);
    }

    @Test
    public void backupIsMadeAsNamedZipWithBuildTxtAndRestoredIntoAppFiles() throws Exception {
        // A file under the app's redirects folder, which the backup must contain and the restore
        // must bring back.
        File id = new File(app().getFilesDir(), "redirects/Films/id.txt");
        FileUtils.writeStringToFile(id, "abc");
        File folder = new File(Environment.getExternalStorageDirectory(), "Redirect Backups");
        // A plain file with the backup folder's name stands there while the tab opens, and is
        // deleted before the backup. The folder that Monday.zip lands in is therefore created by
        // the backup step itself.
        assertTrue(folder.createNewFile());
        AppCompatActivity s = openSettings(2);
        assertTrue(folder.delete());
        Fragment f = page(s, 2);
        final ListView list = (ListView) f.getView().findViewById(R.id.redirectlistView);
        f.getView().findViewById(R.id.fab).performClick();
        Screens.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextgopro)).setText("Monday");
        yes();
        // The backup is polled for until its one row appears.
        Screens.until(() -> list.getCount() == 1);
        assertEquals("Monday", list.getItemAtPosition(0));
        File zip = new File(Environment.getExternalStorageDirectory(), "Redirect Backups/Monday.zip");
        java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip);
        // Entries are stored under files/, with build.txt beside the app's own files.
        assertTrue(z.getEntry("files/build.txt") != null && z.getEntry("files/redirects/Films/id.txt") != null);
        z.close();

        // With the redirects folder removed, restoring Monday must rewrite id.txt with its old
        // content.
        FileUtils.deleteDirectory(new File(app().getFilesDir(), "redirects"));
        tapRow(list, "Monday");
        yes();
        Screens.until(id::exists);
        assertEquals("abc", FileUtils.readFileToString(id));
    }

    @Test
    public void bootCompletedArmsAlarmWhoseRunStartsRedirectRunner() throws Exception {
        // 10800000 ms is three hours; the boot broadcast must arm a repeating alarm with exactly
        // this stored interval.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("backgroundtime", "10800000").commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertAlarm(10800000L);
        // Firing the alarm runs bootalarmreciever, which must start startrunall. Robolectric only
        // records that start, so the service is built and its intent handled here.
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        Screens.idle();
        Intent worker = shadowOf(app()).getNextStartedService();
        assertEquals(startrunall.class.getName(), worker.getComponent().getClassName());
        Robolectric.buildIntentService(startrunall.class, worker).create().handleIntent();
        assertEquals(RedirectRunner.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void widgetClickBroadcastsItsActionWhichStartsRedirectRunner() {
        // A runallwidget widget is created with its layout, and its click view is tapped as a user
        // would.
        int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(runallwidget.class, R.layout.widget_runall);
        shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(R.id.widgetclick).performClick();
        Screens.idle();
        java.util.List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The click's broadcast is the last one sent. It must carry runallwidget's action and
        // target runallwidget, and RedirectRunner must then be started.
        Intent click = sent.get(sent.size() - 1);
        assertEquals(runallwidget.YOUR_AWESOME_ACTION, click.getAction());
        assertEquals(runallwidget.class.getName(), click.getComponent().getClassName());
        assertEquals(RedirectRunner.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}

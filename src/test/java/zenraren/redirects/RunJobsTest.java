/*
 * Robolectric tests that start each job the way the screens do, then run the service the click
 * started and check external storage. Jobs are started from the home button, the saved-redirect
 * row actions and the history list. Redirects are saved through Redirect, and each fixture is a
 * small text file whose content is its own path. AsyncTasks run inline on the calling thread, so
 * background work ends before the assertions. The static helpers at the end build fixtures, drive
 * the tabs and lists, and run RedirectRunner and undoservice; RunRulesTest reuses them.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.background.undoservice;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.redirect.RedirectRunner;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;

/** Run all, run one, preview and undo on external storage, each started as the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class RunJobsTest {

    @Before
    public void runTasksInPlace() {
        // Robolectric's paused AsyncTask shadow then runs each task at once on the submitting
        // thread, so job results exist by the time a click or service call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void runAllFromHomeButton() throws Exception {
        // Four redirect kinds: extension jpg into Pictures, name "invoice" into Papers, folder
        // DCIM into Backup, and delete-empty. Empty lists mean no blacklist and no whitelist.
        saveCustom(false, "Pics", "Pictures", "jpg", devs(), devs(), adv("rename", false));
        saveCustom(true, "Papers", "Papers", "invoice", devs(), devs(), adv("rename", false));
        new Redirect(app()).createFolderRedirect("Camera", dev("DCIM"), dev("Backup"), adv("rename", false));
        new Redirect(app()).createDeleteEmpty(devs(), devs());
        // Each fixture targets one rule: an upper-case extension, a mixed-case name in a
        // subfolder, a file nested in DCIM, a jpg already in Pictures, a file under Android/data,
        // and a chain of empty folders.
        put("Download/a.JPG");
        put("Download/sub/Invoice_3.txt");
        put("DCIM/2020/b.png");
        put("Pictures/old.jpg");
        put("Android/data/x.jpg");
        ext("empty/inner").mkdirs();

        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        Screens.idle();
        // The click only starts RedirectRunner; the test takes the started intent and runs the
        // service itself.
        Screens.findByText(main.getWindow().getDecorView(), "Run all redirects").performClick();
        RedirectRunner runner = run(shadowOf(main).getNextStartedService());

        // Matches are moved, not copied. The folder redirect keeps the subpath (2020/b.png), and
        // the empty chain is removed from its top.
        assertTrue(ext("Pictures/a.JPG").exists());
        assertFalse(ext("Download/a.JPG").exists());
        assertTrue(ext("Papers/Invoice_3.txt").exists());
        assertTrue(ext("Backup/2020/b.png").exists());
        assertFalse(ext("DCIM/2020/b.png").exists());
        assertFalse(ext("empty").exists());
        // Files under Android/data are left alone. A jpg already in its destination is not moved
        // onto itself, so no old(1).jpg appears.
        assertTrue(ext("Android/data/x.jpg").exists());
        assertFalse(ext("Pictures/old(1).jpg").exists());
        assertTrue(ext("Pictures/old.jpg").exists());
        // One run writes exactly one undo log folder, which holds undo.txt.
        File[] logs = new File(app().getFilesDir(), "undolog").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new File(logs[0], "undo.txt").exists());
        // The runner stops itself when it is done.
        assertTrue(shadowOf(runner).isStoppedBySelf());
    }

    @Test
    public void runOneFromSavedRedirectsEvenWhenTurnedOff() throws Exception {
        saveCustom(false, "Pics", "Pictures", "jpg", devs(), devs(), adv("rename", false));
        saveCustom(false, "Docs", "Docs", "pdf", devs(), devs(), adv("rename", false));
        put("Download/a.jpg");
        put("Download/b.pdf");
        main_tabactivity main = mainOnTab(1);
        // Tab 1 holds the list of saved redirects.
        ListView list = list(main, 1);
        // The row's imageView turns the redirect off, which is stored as disabled.txt in the
        // redirect's folder.
        View row = list.getChildAt(rowOf(list, "Pics"));
        row.findViewById(R.id.imageView).performClick();
        assertTrue(new File(app().getFilesDir(), "redirects/Pics/disabled.txt").exists());

        // Tapping the row opens an actions dialog; Run closes it and starts the service for this
        // redirect alone.
        Dialog actions = tapRow(list, "Pics");
        tap(actions, "Run");
        assertFalse(actions.isShowing());
        run(shadowOf(main).getNextStartedService());

        // Pics runs even though it is turned off, and Docs does not run, so b.pdf stays in
        // Download.
        assertTrue(ext("Pictures/a.jpg").exists());
        assertTrue(ext("Download/b.pdf").exists());
    }

    @Test
    public void previewListsWhatEachTypeWouldTake() throws Exception {
        saveCustom(false, "Pics", "Pictures", "jpg", devs(), devs(), adv("rename", false));
        saveCustom(true, "Papers", "Papers", "invoice", devs(), devs(), adv("rename", false));
        new Redirect(app()).createFolderRedirect("Camera", dev("DCIM"), dev("Backup"), adv("rename", false));
        new Redirect(app()).createDeleteEmpty(devs(), devs());
        put("Download/a.jpg");
        put("Download/invoice.txt");
        put("DCIM/sub/b.png");
        ext("hollow").mkdirs();
        ListView list = list(mainOnTab(1), 1);

        // For all four kinds, a preview lists each file name followed by its full path, including
        // the empty folder that delete-empty would remove.
        assertEquals(Arrays.asList("a.jpg", ext("Download/a.jpg").toString()), preview(list, "Pics"));
        assertEquals(Arrays.asList("invoice.txt", ext("Download/invoice.txt").toString()), preview(list, "Papers"));
        assertEquals(Arrays.asList("b.png", ext("DCIM/sub/b.png").toString()), preview(list, "Camera"));
        assertEquals(Arrays.asList("hollow", ext("hollow").toString()), preview(list, "Delete Empty Folders"));
        // Preview moves and deletes nothing.
        assertTrue(ext("Download/a.jpg").exists());
        assertTrue(ext("hollow").exists());
    }

    @Test
    public void undoFromHistoryPutsFilesBack() throws Exception {
        saveCustom(false, "Pics", "Pictures", "jpg", devs(), devs(), adv("rename", false));
        put("Download/a.jpg");
        // Runs all redirects directly, without the UI, to produce one undo log.
        run(new Intent(app(), RedirectRunner.class));
        assertTrue(ext("Pictures/a.jpg").exists());

        main_tabactivity main = mainOnTab(2);
        ListView list = list(main, 2);
        // The history row shows the log folder's name.
        String logName = new File(app().getFilesDir(), "undolog").list()[0];
        assertTrue(Screens.texts(list).contains(logName));
        Dialog ask = tapRow(list, logName);
        tap(ask, "Yes");
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the undo is done before onHandleIntent returns
        // The Yes button started undoservice; its intent is handled synchronously through
        // onHandleIntent.
        undo(shadowOf(main).getNextStartedService());

        assertTrue(ext("Download/a.jpg").exists());
        assertFalse(ext("Pictures/a.jpg").exists());
        // The result is posted as notification id 2, with the success rate in its title.
        assertEquals("Undo 100% successful", shadowOf(app().getSystemService(android.app.NotificationManager.class))
                .getNotification(2).extras.getString("android.title"));
        // After the logs are emptied, switching to tab 1 and back to tab 2 reloads the history
        // list, which is then empty.
        FileUtils.cleanDirectory(new File(app().getFilesDir(), "undolog"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        Screens.idle();
        pager.setCurrentItem(2);
        assertEquals(0, list.getCount());
    }

    // ---- shared with RunRulesTest ----

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every path in these tests is relative to Robolectric's external storage directory.
     */
    static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Writes the relative path as the file's own content, creating parent folders, so a later read
     * tells which source a file came from.
     */
    static File put(String path) throws Exception {
        FileUtils.writeStringToFile(ext(path), path);
        return ext(path);
    }

    /**
     * Also used for destinations that do not exist yet, such as Backup.
     */
    static SaveDevice dev(String path) {
        return SaveDevice.getDevicefromFile(ext(path));
    }

    /**
     * With no paths it returns an empty list, used here for no blacklist or no whitelist.
     */
    static ArrayList<SaveDevice> devs(String... paths) {
        ArrayList<SaveDevice> out = new ArrayList<>();
        for (String p : paths) out.add(dev(p));
        return out;
    }

    /**
     * Size limiting is off with a range of 0 to 100000; only the overwrite type and the copy flag
     * vary.
     */
    static AdvancedSettings adv(String overwrite, boolean copy) {
        return new AdvancedSettings(overwrite, false, "0", "100000", copy);
    }

    /**
     * Saves a custom redirect. byName chooses a name redirect over an extension redirect, and
     * words is split on commas into the match list.
     */
    static void saveCustom(boolean byName, String name, String dest, String words, ArrayList<SaveDevice> black,
                           ArrayList<SaveDevice> white, AdvancedSettings adv) {
        new Redirect(app()).createCustomRedirect(byName ? Redirect.NAME_REDIRECT : Redirect.CUSTOM_REDIRECT, name, dev(dest),
                new ArrayList<>(Arrays.asList(words.split(","))), black, white, adv);
    }


    /**
     * Builds, creates and starts RedirectRunner with flags 0 and start id 1, then idles. With
     * tasks running inline, the job is finished on return.
     */
    static RedirectRunner run(Intent intent) {
        RedirectRunner runner = Robolectric.buildService(RedirectRunner.class, intent).create().startCommand(0, 1).get();
        Screens.idle();
        return runner;
    }

    /**
     * IntentService.onHandleIntent is protected, so it is invoked by reflection. invoke dispatches
     * to undoservice's override and runs it on the test thread instead of the service's worker
     * thread.
     */
    static void undo(Intent intent) throws Exception {
        undoservice service = Robolectric.buildIntentService(undoservice.class, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        Screens.idle();
    }

    /**
     * Builds a fresh main activity and moves its pager to tab, idling so the fragment's view
     * loads.
     */
    static main_tabactivity mainOnTab(int tab) {
        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
        Screens.idle();
        return main;
    }

    /**
     * Finds the tab's fragment by simple class name: 1 means the redirects list and any other
     * number the history list. Both fragments use redirectlistView, and the method fails if the
     * fragment is not attached.
     */
    static ListView list(main_tabactivity main, int tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass().getSimpleName().equals(tab == 1 ? "fragment_redirects" : "fragment_history")) {
                return (ListView) f.getView().findViewById(R.id.redirectlistView);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Returns the first adapter position whose item string equals text, and fails when none does.
     */
    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Clicks the row at that position and returns the newest dialog. getChildAt uses the adapter
     * position as the child index, which holds only while the list is scrolled to the top.
     */
    static Dialog tapRow(ListView list, String text) {
        int i = rowOf(list, text);
        list.performItemClick(list.getChildAt(i), i, i);
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * performClick returns false when the view has no click listener, as with a label inside a
     * clickable row, so the click then goes to its parent.
     */
    static void tap(Dialog dialog, String text) {
        View view = Screens.findByText(dialog.getWindow().getDecorView(), text);
        if (!view.performClick()) ((View) view.getParent()).performClick();
        Screens.idle();
    }

    /**
     * Opens the row's actions and picks Preview, then polls up to 2000 times, 10 ms apart, until
     * the progress bar hides. It checks the title before reading the texts of the file list.
     */
    static List<String> preview(ListView list, String name) throws Exception {
        tap(tapRow(list, name), "Preview");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.progressBar);
        for (int i = 0; i < 2000 && bar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("Preview " + name));
        return Screens.texts(dialog.findViewById(R.id.fileslistView));
    }
}

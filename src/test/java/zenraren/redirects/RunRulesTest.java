/*
 * Robolectric tests of the rules a full run follows. Each test saves redirects or writes legacy
 * records into the files directory, places files on external storage and runs RedirectRunner with
 * a plain intent. They reuse RunJobsTest's static helpers, so each fixture's content is its own
 * relative path and read shows which source ended where. AsyncTasks run inline, so results are on
 * disk when runAll returns. Undo goes through undoservice, with the log name in the File extra.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenraren.redirects.RunJobsTest.adv;
import static zenraren.redirects.RunJobsTest.app;
import static zenraren.redirects.RunJobsTest.dev;
import static zenraren.redirects.RunJobsTest.devs;
import static zenraren.redirects.RunJobsTest.ext;
import static zenraren.redirects.RunJobsTest.put;
import static zenraren.redirects.RunJobsTest.run;
import static zenraren.redirects.RunJobsTest.saveCustom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.activities.splash;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.redirect.RedirectRunner;
import zenraren.redirects.variables.AdvancedSettings;

/** The rules a run rests on: overwrite, copy, size, lists, turned-off and old redirects, undo of copies and old logs. */
@RunWith(RobolectricTestRunner.class)
public class RunRulesTest {

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTasks inline, as in RunJobsTest, so each run and undo finishes before its
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void overwriteRenameIgnoreOverwriteAndCopy() throws Exception {
        // One redirect per mode, each with its own in and out folders and an a.txt on both sides
        // to force a name clash. The copy mode is overwrite with the copy flag set.
        for (String mode : new String[] {"rename", "ignore", "overwrite", "copy"}) {
            saveCustom(false, mode, "out/" + mode, "txt", devs(), devs("in/" + mode),
                    adv(mode.equals("copy") ? "overwrite" : mode, mode.equals("copy")));
            put("in/" + mode + "/a.txt");
            put("out/" + mode + "/a.txt");
        }
        // A folder redirect with rename and copy, clashing on sub/sub, a file with no extension.
        new Redirect(app()).createFolderRedirect("folder", dev("in/folder"), dev("out/folder"), adv("rename", true));
        put("in/folder/sub/sub");
        put("out/folder/sub/sub");
        runAll();

        // Rename keeps the existing file and gives the incoming one the name a(1).txt; the source
        // is moved away.
        assertEquals("out/rename/a.txt", read("out/rename/a.txt"));
        assertEquals("in/rename/a.txt", read("out/rename/a(1).txt"));
        assertFalse(ext("in/rename/a.txt").exists());
        // Ignore leaves both files as they were.
        assertEquals("out/ignore/a.txt", read("out/ignore/a.txt"));
        assertTrue(ext("in/ignore/a.txt").exists());
        // Overwrite replaces the destination and moves the source, leaving a single file.
        assertEquals("in/overwrite/a.txt", read("out/overwrite/a.txt"));
        assertEquals(1, ext("out/overwrite").list().length);
        assertFalse(ext("in/overwrite/a.txt").exists());
        // Copy with overwrite replaces the destination but keeps the source.
        assertEquals("in/copy/a.txt", read("out/copy/a.txt"));
        assertEquals(1, ext("out/copy").list().length);
        assertTrue(ext("in/copy/a.txt").exists());
        // For a name with no extension, rename appends (1) and a trailing dot, so sub becomes
        // "sub(1).". The folder redirect copies rather than moves.
        assertEquals("in/folder/sub/sub", read("out/folder/sub/sub(1)."));
        assertTrue(ext("in/folder/sub/sub").exists());
        // The renamed file is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(ext("out/rename/a(1).txt").toString()));
    }

    @Test
    public void sizeLimitsWhitelistsAndBlacklists() throws Exception {
        // Limits of 1 to 3 MiB with rename and no copy, against files of 10 bytes, 2 MiB (2 << 20
        // = 2097152) and 4 MiB (4194304); only mid.bin fits.
        saveCustom(false, "size", "out/size", "bin", devs(), devs("in/size"), new AdvancedSettings("Rename", true, "1", "3", false));
        sized("in/size/small.bin", 10);
        sized("in/size/mid.bin", 2 << 20);
        sized("in/size/big.bin", 4 << 20);
        // Blacklist in/lists/keep sits inside the whitelist of in/lists and in/more. a and c move,
        // b stays because it is blacklisted, and d stays because it is outside the whitelist.
        saveCustom(false, "lists", "out/lists", "jpg", devs("in/lists/keep"), devs("in/lists", "in/more"), adv("rename", false));
        put("in/lists/a.jpg");
        put("in/lists/keep/b.jpg");
        put("in/more/c.jpg");
        put("in/other/d.jpg");
        saveCustom(false, "all", "out/all", "png", devs(), devs(), adv("rename", false));
        // A global blacklist file under blacklists/ holds one SaveDevice save string per line. It
        // keeps in/secret out of the redirect with an empty whitelist, which otherwise reaches
        // in/x anywhere on storage.
        FileUtils.writeStringToFile(new File(app().getFilesDir(), "blacklists/secret.txt"), dev("in/secret").getSaveString() + "\n");
        put("in/secret/e.png");
        put("in/x/f.png");
        // Delete-empty with its own lists: gone and deeper are removed, keep/empty stays because
        // it is blacklisted, and outside lies beyond the whitelist.
        new Redirect(app()).createDeleteEmpty(devs("in/hollow/keep"), devs("in/hollow"));
        ext("in/hollow/gone/deeper").mkdirs();
        ext("in/hollow/keep/empty").mkdirs();
        ext("outside").mkdirs();
        runAll();

        // Only mid.bin reached out/size.
        assertEquals(Arrays.asList("mid.bin"), Arrays.asList(ext("out/size").list()));
        assertTrue(ext("out/lists/a.jpg").exists());
        assertTrue(ext("out/lists/c.jpg").exists());
        assertTrue(ext("in/lists/keep/b.jpg").exists());
        assertTrue(ext("in/other/d.jpg").exists());
        assertTrue(ext("out/all/f.png").exists());
        assertTrue(ext("in/secret/e.png").exists());
        assertFalse(ext("in/hollow/gone").exists());
        assertTrue(ext("in/hollow/keep/empty").exists());
        assertTrue(ext("outside").exists());
    }

    @Test
    public void fullRunSkipsTurnedOffAndConvertsOldRedirectsFirst() throws Exception {
        // disabled.txt turns the redirect off; a full run skips it, unlike a single run.
        saveCustom(false, "Off", "Off", "txt", devs(), devs("in"), adv("rename", false));
        assertTrue(new File(app().getFilesDir(), "redirects/Off/disabled.txt").createNewFile());
        put("in/a.txt");
        // Legacy records are written as redirects/<name>.txt. The run converts them first, so the
        // converted redirects move b.jpg and src/sub/f.doc.
        old("Old", "redirect<:>jpg<`><:>" + ext("Pics") + "<:>true<:>default<:>default<:>true<`>0<`>5");
        old("Olddir", "folderredirect<:>" + ext("src") + "<:>" + ext("dst") + "<:>true");
        put("b.jpg");
        put("src/sub/f.doc");
        runAll();

        assertTrue(ext("in/a.txt").exists());
        assertTrue(ext("Pics/b.jpg").exists());
        assertTrue(ext("dst/sub/f.doc").exists());
        // After the converted folder redirect runs, the src folder is gone entirely.
        assertFalse(ext("src").exists());
        // Conversion removes the legacy file; for the folder kind it writes a folder holding
        // folderedirect.txt.
        assertFalse(new File(app().getFilesDir(), "redirects/Old.txt").exists());
        assertTrue(new File(app().getFilesDir(), "redirects/Olddir/folderedirect.txt").exists());
    }

    @Test
    public void splashConvertsOldRedirectsOnStart() throws Exception {
        old("Papers", "nameredirect<:>invoice<`><:>" + ext("Papers") + "<:>false<:>default<:>default<:>true<`>1<`>5<:>true");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("openint2", 7).putInt("openint35", 7).putInt("openintgoogle", 78).commit();
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among those shown, then polls up to 2000 times, 10 ms
        // apart, until it closes.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        for (int i = 0; i < 2000 && progress.isShowing(); i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertFalse(progress.isShowing());
        // Splash then starts the main tab activity.
        assertEquals(main_tabactivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Reloading through Redirect reads the new-style files written from the legacy record; the
        // whitelist becomes the external storage root itself, ext("").
        Redirect r = new Redirect(app());
        r.loadRedirectFromName("Papers");
        assertTrue(r.isNameRedirect());
        assertEquals(Arrays.asList("invoice"), r.getParsedExtensions());
        assertEquals(ext("Papers").toString(), r.getParsedDirectory().getDirectory());
        assertEquals(Arrays.asList(ext("").toString()), r.getParsedWhitelistStrings());
        assertEquals("ignore", r.getAdvancedSettings().getOverwriteType());
        assertTrue(r.getAdvancedSettings().isCopyFiles());
        assertEquals(5, r.getAdvancedSettings().getMax());
        assertFalse(new File(app().getFilesDir(), "redirects/Papers.txt").exists());
    }

    @Test
    public void undoRemovesCopiesAndReversesLegacyLog() throws Exception {
        // A folder redirect with copy on, so undo must delete the copy and leave the source.
        new Redirect(app()).createFolderRedirect("folder", dev("in"), dev("out"), adv("rename", true));
        put("in/sub/a.txt");
        runAll();
        assertTrue(ext("out/sub/a.txt").exists());
        undo(new File(app().getFilesDir(), "undolog").list()[0]);
        assertFalse(ext("out/sub/a.txt").exists());
        assertTrue(ext("in/sub/a.txt").exists());

        put("moved/b.txt");
        // A legacy undo log is a flat .txt file; this record names the home path and then the
        // moved path, and undo moves the file back home.
        FileUtils.writeStringToFile(new File(app().getFilesDir(), "undolog/old.txt"), ext("home/b.txt") + "<`>" + ext("moved/b.txt") + "<:>");
        undo("old.txt");
        assertTrue(ext("home/b.txt").exists());
        assertFalse(ext("moved/b.txt").exists());
        // After undo the log is renamed with four spaces and "(Undone)" before .txt.
        assertTrue(new File(app().getFilesDir(), "undolog/old    (Undone).txt").exists());
    }

    /**
     * Runs every redirect through the service with a plain intent naming RedirectRunner.
     */
    static void runAll() {
        run(new Intent(app(), RedirectRunner.class));
    }

    /**
     * The log is named by its folder or file name inside undolog and passed as the File extra.
     */
    static void undo(String log) throws Exception {
        RunJobsTest.undo(new Intent(app(), zenraren.redirects.background.undoservice.class).putExtra("File", log));
    }

    /**
     * Returns a file's text, which put set to the path the file was first written at.
     */
    static String read(String path) throws Exception {
        return FileUtils.readFileToString(ext(path));
    }

    /**
     * Creates a file of the given length without writing content, making parent folders first;
     * try-with-resources closes it.
     */
    static void sized(String path, long length) throws Exception {
        ext(path).getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(ext(path), "rw")) {
            f.setLength(length);
        }
    }

    /**
     * Writes a legacy record as redirects/<name>.txt, the form that both a full run and splash
     * convert.
     */
    static void old(String name, String record) throws Exception {
        FileUtils.writeStringToFile(new File(app().getFilesDir(), "redirects/" + name + ".txt"), record);
    }
}

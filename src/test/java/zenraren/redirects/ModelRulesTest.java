/*
 * Robolectric tests that drive the model classes directly, without the job service. Redirect saves
 * and reloads AdvancedSettings, the scanners run over files built under the app cache directory,
 * and the empty-folder scans and Decompress work on real folders. The helpers build files of exact
 * byte sizes with RandomAccessFile, so size limits can be tested without writing data. They also
 * reduce scan results to sets of names, so order does not matter. The zip test writes into the
 * app's files directory, zips it to external storage, deletes part of it and restores it, so its
 * steps must run in that order.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenraren.redirects.app.Decompress;
import zenraren.redirects.file.LocalAPI;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.scan.folderScan;
import zenraren.redirects.scan.sdemptyscan;
import zenraren.redirects.scan.sdemptyscannondestructive;
import zenraren.redirects.scan.sdnamescan;
import zenraren.redirects.scan.sdscan;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;

/**
 * Rules of the model classes that the jobs rest on: advanced settings saved and loaded by Redirect,
 * the local scanners, the empty-folder rules and backup zips restored by Decompress.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * Robolectric's application context; its cache and files directories hold every fixture in
     * this class.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns a folder under the cache directory, creating it and any parents. mkdirs returns
     * false when the folder already exists, and that result is ignored, so a repeated name yields
     * the same folder.
     */
    private File dir(String name) {
        File d = new File(ctx.getCacheDir(), name);
        d.mkdirs();
        return d;
    }

    /**
     * Creates a file of exactly size bytes at root/path, making the parent folders first.
     * setLength extends a new file without writing any content, so multi-megabyte fixtures cost
     * nothing to build. An existing file is truncated or extended to size.
     */
    private static File file(File root, String path, long size) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        RandomAccessFile r = new RandomAccessFile(f, "rw");
        r.setLength(size);
        r.close();
        return f;
    }

    /**
     * Keeps only file names, so the assertions ignore order and folder. Files with the same name
     * in different folders collapse into one entry, which is why every fixture name differs.
     */
    private static HashSet<String> names(ArrayList<File> files) {
        HashSet<String> s = new HashSet<String>();
        for (File f : files) s.add(f.getName());
        return s;
    }

    private static HashSet<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }

    /**
     * Copies into a new ArrayList, which can grow, unlike the fixed-size view from Arrays.asList.
     */
    private static ArrayList<String> list(String... s) {
        return new ArrayList<String>(Arrays.asList(s));
    }

    /**
     * Reads a saved redirect back through a fresh Redirect, so the values come from storage and
     * not from the object that saved them.
     */
    private AdvancedSettings load(String name) {
        Redirect r = new Redirect(ctx);
        r.loadRedirectFromName(name);
        return r.getAdvancedSettings();
    }

    @Test
    public void advancedSettingsReadBackAsSavedByRedirect() {
        // Two folders under the cache directory serve as source and destination, each wrapped in a
        // SaveDevice built from its File.
        SaveDevice a = SaveDevice.getDevicefromFile(dir("a")), b = SaveDevice.getDevicefromFile(dir("b"));
        // Six-argument settings: a mixed-case overwrite type, min "5" and max "20" given as
        // strings, and all three booleans set to true.
        new Redirect(ctx).createFolderRedirect("a to b", a, b,
                new AdvancedSettings("Overwrite", true, "5", "20", true, true));
        AdvancedSettings s = load("a to b");
        // The type reads back in lower case, so "Overwrite" becomes "overwrite".
        assertEquals("overwrite", s.getOverwriteType());
        assertTrue(s.isSizeLimited() && s.isCopyFiles() && s.isDeleteSource());
        // Min and max come back as ints parsed from "5" and "20".
        assertEquals(5, s.getMin());
        assertEquals(20, s.getMax());

        // The editors' 5-argument form, with min and max fields left empty or mistyped.
        new Redirect(ctx).createCustomRedirect(Redirect.CUSTOM_REDIRECT, "films", a, list("mp4"),
                new ArrayList<SaveDevice>(), new ArrayList<SaveDevice>(),
                new AdvancedSettings("Rename", false, "", "12x", false));
        s = load("films");
        assertEquals("rename", s.getOverwriteType());
        // With both booleans of the five-argument form false, all three flags read back false.
        assertFalse(s.isSizeLimited() || s.isCopyFiles() || s.isDeleteSource());
        // An empty min reads as 0 and the unparsable max "12x" reads as 100000, the same values as
        // the defaults checked below.
        assertEquals(0, s.getMin());
        assertEquals(100000, s.getMax());

        // A redirect saved without advanced.txt gets the defaults.
        new File(ctx.getFilesDir(), "redirects/a to b/advanced.txt").delete();
        s = load("a to b");
        assertEquals("ignore", s.getOverwriteType());
        assertFalse(s.isSizeLimited() || s.isCopyFiles() || s.isDeleteSource());
        assertEquals(0, s.getMin());
        assertEquals(100000, s.getMax());
    }

    @Test
    public void scansMatchInAnyCaseRecurseAndSkipBlacklistedFolders() throws Exception {
        File root = dir("scan");
        file(root, "Film.MP4", 1);
        file(root, "deep/er/clip.mp4", 1);
        file(root, "notes.mp4.txt", 1);
        file(root, "amp4", 1);
        file(root, "my_HOLIDAY_pic.jpg", 1);
        file(root, "skip/hidden.mp4", 1);
        file(root, "skip/sub/holiday.mp4", 1);
        file(root, "skipper/shown.mp4", 1);
        // The blacklist entry is the skip folder with a trailing slash. skip/ and its subfolder
        // are left out, but skipper/, whose path shares the prefix, is still scanned.
        ArrayList<String> black = list(new File(root, "skip") + "/");

        // Extension matching ignores case (Film.MP4) and recurses (deep/er/clip.mp4). It needs the
        // whole last extension, so notes.mp4.txt and the dotless amp4 are not taken. Size limiting
        // is off here, so the 0 and 0 bounds play no part.
        assertEquals(set("Film.MP4", "clip.mp4", "shown.mp4"),
                names(sdscan.main(root.toString(), list("mp4"), black, false, 0, 0)));
        // The name scan matches each word as a case-insensitive substring of the file name,
        // whatever the extension. "Holiday" finds my_HOLIDAY_pic.jpg and "CLIP" finds clip.mp4,
        // while the blacklist keeps skip/sub/holiday.mp4 out.
        assertEquals(set("my_HOLIDAY_pic.jpg", "clip.mp4"),
                names(sdnamescan.main(root.toString(), list("Holiday", "CLIP"), black, false, 0, 0)));
        // A scan that starts inside a blacklisted folder returns nothing.
        assertEquals(Collections.emptySet(),
                names(sdscan.main(new File(root, "skip").toString(), list("mp4"), black, false, 0, 0)));
        // folderScan takes no words or blacklist and counts all eight fixture files, including the
        // blacklisted and non-mp4 ones.
        assertEquals(8, folderScan.main(root, false, 0, 0).size());
    }

    @Test
    public void sizeLimitsAreWholeMegabytesOnlyWhenSet() throws Exception {
        File root = dir("size");
        // One MiB is 1048576 bytes; the fixtures are 0.5, 1, 1.5, 2 and 3 times that.
        long mb = 1024 * 1024;
        file(root, "small.mp4", mb / 2);
        file(root, "low.mp4", mb);
        file(root, "mid/mid.mp4", mb * 3 / 2);
        file(root, "high.mp4", 2 * mb);
        file(root, "big.mp4", 3 * mb);

        // With limits 1 to 2, both bounds are inclusive. low (exactly 1 MiB), high (exactly 2 MiB)
        // and the 1.5 MiB file in a subfolder are kept, while 0.5 and 3 MiB are dropped. sdscan
        // and sdnamescan also accept a null blacklist.
        assertEquals(set("low.mp4", "mid.mp4", "high.mp4"), names(folderScan.main(root, true, 1, 2)));
        assertEquals(set("low.mp4", "mid.mp4", "high.mp4"),
                names(sdscan.main(root.toString(), list("mp4"), null, true, 1, 2)));
        // The name and size filters both apply: only mid.mp4 contains "mid" and lies in range.
        assertEquals(set("mid.mp4"), names(sdnamescan.main(root.toString(), list("mid"), null, true, 1, 2)));
        // With size limiting off, the 1 and 2 bounds are ignored and all five files come back.
        assertEquals(5, folderScan.main(root, false, 1, 2).size());
    }

    @Test
    public void emptyFoldersGoUntilNoneLeftRootBlacklistedAndFilledKept() throws Exception {
        File root = dir("empty");
        new File(root, "a/b/c").mkdirs();
        new File(root, "d").mkdirs();
        new File(root, "keep/x").mkdirs();
        new File(root, "mixed/e").mkdirs();
        file(root, "mixed/f.txt", 1);
        // This blacklist entry has no trailing slash, yet it still protects keep and its empty
        // child x.
        ArrayList<String> black = list(new File(root, "keep").toString());

        // The non-destructive scan only lists folders. a counts as empty because it holds nothing
        // but empty folders; mixed holds f.txt, so only its child e is listed. Paths compare as
        // File.toString strings.
        HashSet<String> listed = new HashSet<String>(sdemptyscannondestructive.main(root.toString(), black));
        HashSet<String> expected = new HashSet<String>();
        for (String p : new String[]{"a", "a/b", "a/b/c", "d", "mixed/e"}) expected.add(new File(root, p).toString());
        assertEquals(expected, listed);
        // Listing removes nothing.
        assertTrue(new File(root, "a/b/c").isDirectory() && new File(root, "d").isDirectory());

        // The deleting scan removes a whole chain of empty folders, from a/b/c up to a, not only
        // the deepest one.
        sdemptyscan.main(root.toString(), black);
        for (String p : expected) assertFalse(p, new File(p).exists());
        // The root survives; it still holds keep and mixed.
        assertTrue(root.isDirectory());
        assertTrue(new File(root, "keep/x").isDirectory());
        assertTrue(new File(root, "mixed/f.txt").isFile());

        // An empty root stays; a blacklisted root is left untouched.
        File lone = dir("lone");
        new File(lone, "z").mkdirs();
        // Blacklisting the root itself skips the whole tree, so the empty z remains.
        sdemptyscan.main(lone.toString(), list(lone.toString()));
        assertTrue(new File(lone, "z").isDirectory());
        // With no blacklist, z is removed but the now-empty root is kept.
        sdemptyscan.main(lone.toString(), null);
        assertTrue(lone.isDirectory());
        assertEquals(0, lone.list().length);
    }

    @Test
    public void zipOfFilesFolderIsRestoredByDecompress() throws Exception {
        File files = ctx.getFilesDir();
        // Fixtures in the files directory: a redirect id, a blacklist, a folder name with a space,
        // a folder name ending in .txt, and build.txt holding the device's product string.
        FileUtils.writeStringToFile(new File(files, "redirects/x/id.txt"), "abc123");
        FileUtils.writeStringToFile(new File(files, "blacklists/b1"), "/sdcard/DCIM");
        FileUtils.writeStringToFile(new File(files, "redirects/Old files/id.txt"), "old");
        FileUtils.writeStringToFile(new File(files, "redirects/Android.txt/id.txt"), "android");
        FileUtils.writeStringToFile(new File(files, "build.txt"), android.os.Build.PRODUCT);
        // The backup goes into "Redirect Backups" on the shadow external storage, and its parent
        // folder must exist before zipping.
        File zip = new File(Environment.getExternalStorageDirectory(), "Redirect Backups/one.zip");
        zip.getParentFile().mkdirs();
        // zipFileAtPath reports success as true.
        assertTrue(LocalAPI.zipFileAtPath(files.toString(), zip.toString()));

        HashSet<String> entries = new HashSet<String>();
        ZipFile z = new ZipFile(zip);
        for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = z.entries(); e.hasMoreElements(); )
            entries.add(e.nextElement().getName());
        z.close();
        // Entry names begin with files/, the name of the zipped folder, so the archive holds the
        // folder itself and not only its contents. containsAll allows other entries too.
        assertTrue(entries.toString(), entries.containsAll(set("files/redirects/x/id.txt", "files/blacklists/b1", "files/build.txt")));

        // Removes every redirect and changes the blacklist, so the restore must both recreate and
        // overwrite.
        FileUtils.deleteDirectory(new File(files, "redirects"));
        FileUtils.writeStringToFile(new File(files, "blacklists/b1"), "changed");

        // Decompress is given an Activity to show its dialog; a plain one set up by Robolectric is
        // enough.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The target is the files directory with a trailing slash; the assertions below show each
        // entry back in its original place.
        new Decompress(zip.toString(), files + "/", activity).unzip();
        // Polls up to 500 times, 10 ms apart (about 5 seconds), calling Screens.idle each time,
        // until the progress dialog closes at the end of the restore.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertFalse(dialog.isShowing());
        // The deleted redirect returns, the changed blacklist is back to its zipped text, and the
        // folder names with a space or a .txt ending survive.
        assertEquals("abc123", FileUtils.readFileToString(new File(files, "redirects/x/id.txt")));
        assertEquals("/sdcard/DCIM", FileUtils.readFileToString(new File(files, "blacklists/b1")));
        assertEquals("old", FileUtils.readFileToString(new File(files, "redirects/Old files/id.txt")));
        assertEquals("android", FileUtils.readFileToString(new File(files, "redirects/Android.txt/id.txt")));

        // Keeps only the first 40 bytes of the zip, so it can no longer be extracted.
        FileUtils.writeByteArrayToFile(zip, Arrays.copyOf(FileUtils.readFileToByteArray(zip), 40));
        new Decompress(zip.toString(), files + "/", activity).unzip();
        // A failed restore is reported by this toast text, and the dialog is closed as well.
        Screens.until(() -> "Unable to restore: the backup could not be extracted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

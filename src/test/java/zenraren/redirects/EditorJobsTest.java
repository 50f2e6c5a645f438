/*
 * Robolectric tests that open each editor from the main tab activity, fill it in, and choose
 * folders through the Choosefolder activity. Each test then checks the files the editor wrote
 * under the app's redirects folder. fromMain builds the editor from the intent that a main-screen
 * tap started. pick and answer hand the picker's result back to the caller by hand, since
 * separately built activities are not linked. Saved fields are read back from redirectinfo.txt and
 * advanced.txt, split on "<@>" and "<!>", with extensions joined by "<`>". The last test seeds
 * redirects through Redirect directly and drives the row actions on the main screen's second tab.
 */
package zenraren.redirects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zenraren.redirects.activities.fragment_redirects;
import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.newredirects.newcustomredirect;
import zenraren.redirects.newredirects.newemptyorganiser;
import zenraren.redirects.newredirects.newfolderedirect;
import zenraren.redirects.newredirects.newnameredirect;
import zenraren.redirects.newredirects.newsimpleredirect;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.views.CircleButton;

/** Each editor, the folder picker and the saved-redirect actions, driven from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {


    /**
     * Creates the path under external storage with its parents, so the picker can list it. The
     * File is returned even if the folder already existed.
     */
    static File ext(String path) {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.mkdirs();
        return f;
    }

    /**
     * Each saved redirect is a folder named after the redirect, inside files/redirects.
     */
    static File saved(Activity a, String name) { return new File(a.getFilesDir(), "redirects/" + name); }

    static String read(File f) throws Exception { return FileUtils.readFileToString(f, "UTF-8"); }

    static View view(Activity a) { return a.getWindow().getDecorView(); }

    static void tap(Activity a, String text) { tap(view(a), text); }

    /**
     * Finds the view showing the text, failing the test if there is none. It then climbs to the
     * nearest clickable ancestor, since the text often sits in a child TextView of a clickable row
     * or button.
     */
    static void tap(View root, String text) {
        View v = Screens.findByText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        Screens.idle();
    }

    /** Taps a main-screen button and builds the screen it starts. */
    static <T extends Activity> T fromMain(String button, Class<T> type) {
        // setup runs create, start, resume and visible, so the taps reach laid-out views.
        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        Screens.idle();
        tap(main, button);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Some buttons open a chooser dialog instead of starting an activity. In that case the
        // first dialog item is clicked, and the started intent is read again.
        if (next == null) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The editor is built from the same intent the tap started, so it receives that intent's
        // extras.
        T a = Robolectric.buildActivity(type, next).setup().get();
        Screens.idle();
        return a;
    }

    static Choosefolder picker(Activity caller) throws Exception {
        // peek leaves the request queued, so answer can still take it with
        // getNextStartedActivityForResult later.
        Intent start = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(Choosefolder.class.getName(), start.getComponent().getClassName());
        final Choosefolder p = Robolectric.buildActivity(Choosefolder.class, start).setup().get();
        final ListView list = (ListView) p.findViewById(R.id.fileslistView);
        // The picker is handed back only once its file list has rows.
        Screens.until(() -> list.getCount() > 0);
        return p;
    }

    static void row(Choosefolder p, String name) {
        ListView list = (ListView) p.findViewById(R.id.fileslistView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                // getChildAt counts only the rows on screen, so the position is offset by the
                // first visible one. For example, item 7 with item 5 first visible is child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                Screens.idle();
                return;
            }
        }
        fail("no row " + name);
    }

    /** The caller's tap opened the picker: internal storage, the folders given, "Select this folder". */
    static void pick(Activity caller, String... path) throws Exception {
        Choosefolder p = picker(caller);
        row(p, "Internal Storage");
        for (String name : path) row(p, name);
        tap(p, "Select this folder");
        // This must run after Select this folder has set the picker's result; otherwise the caller
        // would receive no chosen folder.
        answer(caller, p);
    }

    static void answer(Activity caller, Activity picker) {
        // Takes the request queued by the caller's tap and delivers the picker's result code and
        // data to the caller, as if the picker had returned.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.idle();
    }

    static void create(Activity a, String button) throws Exception {
        tap(a, button);
        // The editor counts as done only once it finishes itself, and it must then report
        // RESULT_OK.
        Screens.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    static int colour(CircleButton b) throws Exception {
        // paint is package-private in another package, so it is read by reflection to get the
        // circle colour that setColor changes.
        java.lang.reflect.Field f = CircleButton.class.getDeclaredField("paint");
        f.setAccessible(true);
        return ((android.graphics.Paint) f.get(b)).getColor();
    }

    @Test
    public void quickRedirectTakesTheTappedTypeIntoThePickedFolder() throws Exception {
        File music = ext("Music");
        newsimpleredirect q = fromMain("New quick redirect", newsimpleredirect.class);
        CircleButton video = (CircleButton) q.findViewById(R.id.video_simple), audio = (CircleButton) q.findViewById(R.id.audio_simple);
        // Video starts in the selected colour with audio in the other one; tapping audio swaps the
        // two colours.
        assertEquals(0xFF4BCA2F, colour(video));
        assertEquals(0xFF848484, colour(audio));
        audio.performClick();
        assertEquals(0xFF848484, colour(video));
        assertEquals(0xFF4BCA2F, colour(audio));
        // This button opens the picker. pick then chooses Music, and that path must show in
        // textViewdir.
        q.findViewById(R.id.button).performClick();
        pick(q, "Music");
        assertEquals(music.toString(), ((TextView) q.findViewById(R.id.textViewdir)).getText().toString());
        create(q, "Create");
        // A quick redirect is saved under the fixed name Audio Redirect. Its info starts with the
        // destination path and two "file" fields, then audioredirect as the extension entry,
        // followed by default.
        String info = read(new File(saved(q, "Audio Redirect"), "redirectinfo.txt"));
        assertTrue(info, info.startsWith(music + "<!>file<!>file<!>") && info.contains("<@>audioredirect<`><@>default"));
        assertTrue(new File(saved(q, "Audio Redirect"), "redirect.txt").exists());
    }

    /** The "Add" button of the list header just above the given list. */
    static void add(Activity a, int list) {
        View box = a.findViewById(list);
        ViewGroup parent = (ViewGroup) box.getParent();
        // The header sits right before the list in the same parent: for a list at index 4, the Add
        // button is searched for in child 3.
        tap(parent.getChildAt(parent.indexOfChild(box) - 1), "Add");
    }

    /**
     * Each extension row is a LinearLayout of EditTexts, and i selects the field. Extensions go in
     * fields 0 and 1, name words in field 2.
     */
    static void field(View row, int i, String text) { ((EditText) ((LinearLayout) row).getChildAt(i)).setText(text); }

    static AlertDialog advanced(Activity a, String button) {
        // This fills the advanced dialog with the third spinner entry, checkBox2 and
        // checkBoxfilesize ticked, and the values 1 and 50. advanced.txt later records these as
        // overwrite<@>true<@>1<@>50<@>true. Its last field stays false unless checkBox is also
        // ticked, as the folder test does.
        tap(a, button);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(2);
        d.findViewById(R.id.checkBox2).performClick();
        d.findViewById(R.id.checkBoxfilesize).performClick();
        ((EditText) d.findViewById(R.id.editText2)).setText("1");
        ((EditText) d.findViewById(R.id.editText)).setText("50");
        Screens.idle();
        return d;
    }

    @Test
    public void customRedirectSavesNameExtensionsFolderListsAndAdvancedSettings() throws Exception {
        File pics = ext("Pictures"), dcim = ext("DCIM"), android = ext("Android");
        ext("Download");
        newcustomredirect c = fromMain("New custom redirect", newcustomredirect.class);
        ((EditText) c.findViewById(R.id.editText8)).setText("Photos");
        // Row 0 gets jpg and PNG, and an added row gets gif. The saved list keeps their case and
        // order, each entry followed by "<`>".
        LinearLayout rows = (LinearLayout) c.findViewById(R.id.extensions);
        field(rows.getChildAt(0), 0, "jpg");
        field(rows.getChildAt(0), 1, "PNG");
        tap(c, "+ Add row");
        field(rows.getChildAt(1), 0, "gif");
        // The destination is Pictures. Android and Download go to the blacklist and DCIM to the
        // whitelist.
        c.findViewById(R.id.buttonnewred).performClick();
        pick(c, "Pictures");
        add(c, R.id.linearLayoutblacklists);
        pick(c, "Android");
        add(c, R.id.linearLayoutblacklists);
        pick(c, "Download");
        add(c, R.id.linearLayoutwhitelist);
        pick(c, "DCIM");
        LinearLayout black = (LinearLayout) c.findViewById(R.id.linearLayoutblacklists);
        assertTrue(Screens.texts(black).contains(ext("Download").toString()));
        // Removing child 2, the Download entry, leaves two children and keeps Download out of the
        // saved blacklist.
        tap(black.getChildAt(2), "Remove");
        assertEquals(2, black.getChildCount());
        c.findViewById(R.id.imageView).performClick();
        assertEquals("New Redirect Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        AlertDialog d = advanced(c, "Advanced settings");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        create(c, "Create");
        String info = read(new File(saved(c, "Photos"), "redirectinfo.txt"));
        // After splitting on "<@>", part 0 is the destination, 1 the extensions, 2 the blacklist
        // and 3 the whitelist.
        String[] parts = info.trim().split("<@>");
        assertTrue(parts[0].startsWith(pics + "<!>file<!>"));
        assertEquals("jpg<`>PNG<`>gif<`>", parts[1]);
        assertTrue(parts[2].startsWith(android + "<!>") && !parts[2].contains("Download"));
        assertTrue(parts[3].startsWith(dcim + "<!>"));
        assertEquals("overwrite<@>true<@>1<@>50<@>true<@>false", read(new File(saved(c, "Photos"), "advanced.txt")).trim());
        assertTrue(new File(saved(c, "Photos"), "redirect.txt").exists());
    }

    @Test
    public void nameRedirectSavesWordsUnderItsOwnType() throws Exception {
        File docs = ext("Documents");
        newnameredirect n = fromMain("New name redirect", newnameredirect.class);
        List<String> shown = Screens.texts(view(n));
        // The name editor reuses the custom layout but must show its own title and label.
        assertTrue(shown.contains("New Name Redirect") && shown.contains("Names to Redirect:"));
        ((EditText) n.findViewById(R.id.editText8)).setText("Invoices");
        field(((LinearLayout) n.findViewById(R.id.extensions)).getChildAt(0), 2, "invoice");
        n.findViewById(R.id.buttonnewred).performClick();
        pick(n, "Documents");
        create(n, "Create");
        File dir = saved(n, "Invoices");
        assertTrue(new File(dir, "nameredirect.txt").exists());
        // Device fields that were never set are written as none and null after the path, and the
        // word invoice follows as the single name entry.
        assertTrue(read(new File(dir, "redirectinfo.txt")).startsWith(docs + "<!>file<!>file<!>none<!>null<!>none<@>invoice<`><@>default"));
    }

    @Test
    public void folderRedirectSavesSourceDestinationAndDeleteSource() throws Exception {
        File camera = ext("DCIM/Camera"), backup = ext("Backup");
        newfolderedirect f = fromMain("New folder redirect", newfolderedirect.class);
        // Two pickers are needed, and each tap decides which of the two fields the returned folder
        // fills.
        tap(f, "Choose source folder");
        pick(f, "DCIM", "Camera");
        tap(f, "Choose destination folder");
        pick(f, "Backup");
        assertTrue(Screens.texts(view(f)).containsAll(Arrays.asList(camera.toString(), backup.toString())));
        AlertDialog d = advanced(f, "Advanced");
        d.findViewById(R.id.checkBox).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        create(f, "Create");
        // The saved name is built from the two folder names, as Camera to Backup. Each editor
        // leaves its own marker file: redirect.txt, nameredirect.txt, folderedirect.txt or
        // delete.txt.
        File dir = saved(f, "Camera to Backup");
        assertTrue(new File(dir, "folderedirect.txt").exists());
        String[] parts = read(new File(dir, "redirectinfo.txt")).trim().split("<@>");
        assertTrue(parts[0].startsWith(camera + "<!>file<!>") && parts[1].startsWith(backup + "<!>file<!>"));
        // The extra checkBox tick turns the last advanced field from false to true.
        assertEquals("overwrite<@>true<@>1<@>50<@>true<@>true", read(new File(dir, "advanced.txt")).trim());
    }

    @Test
    public void organiserSavesBlacklistAndWhitelist() throws Exception {
        File android = ext("Android"), dcim = ext("DCIM");
        newemptyorganiser o = fromMain("Delete empty folders", newemptyorganiser.class);
        add(o, R.id.linearLayoutblacklists);
        pick(o, "Android");
        add(o, R.id.linearLayoutwhitelist);
        pick(o, "Android");
        // Removing the only whitelist entry shows whitelistText again, and adding DCIM hides it.
        tap(o.findViewById(R.id.linearLayoutwhitelist), "Remove");
        assertEquals(View.VISIBLE, o.findViewById(R.id.whitelistText).getVisibility());
        add(o, R.id.linearLayoutwhitelist);
        pick(o, "DCIM");
        assertEquals(View.GONE, o.findViewById(R.id.whitelistText).getVisibility());
        create(o, "Save");
        File dir = saved(o, "Delete Empty Folders");
        assertTrue(new File(dir, "delete.txt").exists());
        String[] parts = read(new File(dir, "redirectinfo.txt")).trim().split("<@>");
        assertTrue(parts[0].startsWith(android + "<!>file<!>") && parts[1].startsWith(dcim + "<!>file<!>"));
    }

    static List<String> rows(Choosefolder p) {
        ListView list = (ListView) p.findViewById(R.id.fileslistView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(list.getItemAtPosition(i).toString());
        return out;
    }

    static String header(Choosefolder p) { return ((TextView) p.findViewById(R.id.curdir)).getText().toString(); }

    @Test
    public void pickerBrowsesFiltersMakesFoldersAndReturnsTheChoice() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ext("Download");
        ext("Documents/Work");
        new File(root, "notes.txt").createNewFile();
        // A device folder under files/devices, with its deviceinfo fields joined by "<~>", makes
        // NAS appear between Internal Storage and New SMB device on the home list.
        File nas = new File(RuntimeEnvironment.getApplication().getFilesDir(), "devices/NAS");
        nas.mkdirs();
        FileUtils.writeStringToFile(new File(nas, "deviceinfo.txt"), "127.0.0.1<~>none<~>x<~>none", "UTF-8");
        FileUtils.writeStringToFile(new File(nas, "type.txt"), "guest", "UTF-8");
        newcustomredirect c = fromMain("New custom redirect", newcustomredirect.class);
        c.findViewById(R.id.buttonnewred).performClick();
        Choosefolder p = picker(c);
        assertEquals(Arrays.asList("Internal Storage", "NAS", "New SMB device"), rows(p));
        assertTrue(Screens.texts(view(p)).containsAll(Arrays.asList("SMB Device", "Click here to add a new SMB Device")));
        row(p, "Internal Storage");
        assertEquals(root.toString(), header(p));
        // Inside a folder, the list starts with Home and "..." before the folder's own entries,
        // and files such as notes.txt are listed too.
        assertEquals(Arrays.asList("Home", "...", "Documents", "Download", "notes.txt"), rows(p));
        row(p, "Documents");
        row(p, "Work");
        // "..." goes up one level, so from Work the header returns to Documents.
        row(p, "...");
        assertEquals(new File(root, "Documents").toString(), header(p));
        // Home goes back to the device list, whose header reads Devices.
        row(p, "Home");
        assertEquals("Devices", header(p));
        row(p, "Internal Storage");
        row(p, "Documents");
        tap(p, "New folder");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Trips");
        // Confirming creates Trips inside the current folder and moves the picker into it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        File trips = new File(root, "Documents/Trips");
        assertTrue(trips.isDirectory());
        assertEquals(trips.toString(), header(p));
        tap(p, "Select this folder");
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent got = shadowOf(p).getResultIntent();
        // A local folder comes back with api "file" and a device array of "file" followed by three
        // "none" values.
        assertEquals("file", got.getStringExtra("api"));
        assertArrayEquals(new String[] {"file", "none", "none", "none"}, got.getStringArrayExtra("device"));
        answer(c, p);
        assertEquals(trips.toString(), ((TextView) c.findViewById(R.id.textViewfolder)).getText().toString());
        c.findViewById(R.id.buttonnewred).performClick();
        p = picker(c);
        // Cancel finishes the picker with RESULT_CANCELED.
        tap(p, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
    }

    static ListView redirectsTab(main_tabactivity main) {
        // Tab 1 holds the saved redirects; its ListView is taken from whichever attached fragment
        // is a fragment_redirects.
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof fragment_redirects) return (ListView) f.getView().findViewById(R.id.redirectlistView);
        }
        throw new AssertionError("no redirects tab");
    }

    static Dialog actions(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose item equals the name is clicked, and the latest dialog, the row's
            // action menu, is returned.
            if (list.getItemAtPosition(i).equals(name)) list.performItemClick(list.getChildAt(i), i, i);
        }
        Screens.idle();
        return ShadowDialog.getLatestDialog();
    }

    static List<String> details(ListView list, String name) {
        tap(actions(list, name).getWindow().getDecorView(), "Details");
        Dialog d = ShadowDialog.getLatestDialog();
        // The details dialog must be wider than half the screen; all of its texts are returned for
        // checking.
        assertTrue(d.getWindow().getDecorView().getWidth() * 2 > d.getContext().getResources().getDisplayMetrics().widthPixels);
        return Screens.texts(d.getWindow().getDecorView());
    }

    @Test
    public void savedRedirectRowsShowTypeToggleEditRenameDeleteAndDetails() throws Exception {
        Redirect r = new Redirect(RuntimeEnvironment.getApplication());
        SaveDevice pics = SaveDevice.getDevicefromFile(ext("Pictures")),
                dcim = SaveDevice.getDevicefromFile(ext("DCIM"));
        // These settings are written later as rename<@>true<@>2<@>9<@>true<@>false, which also
        // shows how they survive an edit.
        AdvancedSettings adv = new AdvancedSettings("Rename", true, "2", "9", true);
        ArrayList<SaveDevice> none = new ArrayList<>(), some = new ArrayList<>(Arrays.asList(dcim));
        r.createCustomRedirect(Redirect.CUSTOM_REDIRECT, "Photos", pics, new ArrayList<>(Arrays.asList("jpg", "png")), some, none, adv);
        r.createCustomRedirect(Redirect.NAME_REDIRECT, "Scans", pics, new ArrayList<>(Arrays.asList("scan")), none, some, adv);
        r.createFolderRedirect("DCIM to Pictures", dcim, pics, adv);
        r.createDeleteEmpty(some, none);
        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        Screens.idle();
        ListView list = redirectsTab(main);
        List<String> shown = Screens.texts(list);
        // Each row shows the redirect's name followed by its type label.
        assertEquals(Arrays.asList("DCIM to Pictures", "Folder redirect", "Delete Empty Folders", "Delete empty folders",
                "Photos", "Custom redirect", "Scans", "Name redirect"), shown);

        // Child 2 is the Photos row. Its round button adds disabled.txt to the redirect folder,
        // and a second tap removes it.
        View round = list.getChildAt(2).findViewById(R.id.imageView);
        File off = new File(saved(main, "Photos"), "disabled.txt");
        round.performClick();
        assertTrue(off.exists());
        round.performClick();
        assertFalse(off.exists());

        List<String> custom = details(list, "Photos");
        // Sizes are shown with an MB suffix, and the Rename setting reads Rename / Copy.
        assertTrue(custom.toString(), custom.containsAll(Arrays.asList("Photos details", "jpg  png  ", pics.getDirectory(), dcim.getDirectory(), "2MB", "9MB", "Rename / Copy")));
        List<String> name = details(list, "Scans");
        assertTrue(name.toString(), name.containsAll(Arrays.asList("Redirect Names", "scan  ", "None", dcim.getDirectory())));
        List<String> folder = details(list, "DCIM to Pictures");
        assertTrue(folder.toString(), folder.containsAll(Arrays.asList(dcim.getDirectory(), pics.getDirectory(), "Rename / Copy")));
        List<String> empty = details(list, "Delete Empty Folders");
        assertTrue(empty.toString(), empty.containsAll(Arrays.asList(dcim.getDirectory(), Environment.getExternalStorageDirectory().toString())));

        tap(actions(list, "Photos").getWindow().getDecorView(), "Edit");
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        newcustomredirect c = Robolectric.buildActivity(newcustomredirect.class, edit).setup().get();
        Screens.idle();
        assertEquals("Photos", ((EditText) c.findViewById(R.id.editText8)).getText().toString());
        assertTrue(Screens.texts(view(c)).containsAll(Arrays.asList("jpg", "png", pics.getDirectory(), dcim.getDirectory())));
        ((EditText) c.findViewById(R.id.editText8)).setText("Pics");
        create(c, "Create");
        // The editor's result is handed back by hand. Saving under a new name must remove the old
        // Photos folder while keeping its advanced settings.
        shadowOf(main).receiveResult(edit, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        Screens.idle();
        assertFalse(saved(main, "Photos").exists());
        assertTrue(Screens.texts(list).contains("Pics") && !Screens.texts(list).contains("Photos"));
        assertEquals("rename<@>true<@>2<@>9<@>true<@>false", read(new File(saved(main, "Pics"), "advanced.txt")).trim());

        tap(actions(list, "Pics").getWindow().getDecorView(), "Rename");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextgopro)).setText("Holiday");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Renaming moves the folder to the new name and refreshes the row text.
        assertTrue(saved(main, "Holiday").isDirectory() && !saved(main, "Pics").exists());
        assertTrue(Screens.texts(list).contains("Holiday"));

        tap(actions(list, "Holiday").getWindow().getDecorView(), "Delete");
        d = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion asks for confirmation by name before removing the folder and its row.
        assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("Are you sure you would like to permanently delete Holiday?"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(saved(main, "Holiday").exists());
        assertFalse(Screens.texts(list).contains("Holiday"));

        // The folders are cleared behind the screen's back, and switching tabs away and back must
        // empty the list.
        FileUtils.cleanDirectory(new File(main.getFilesDir(), "redirects"));
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
        main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
        // Redirects removed elsewhere: the list is told at once that its rows are gone.
        assertEquals(0, list.getCount());
    }
}

/*
 * Robolectric tests of the refusals and warnings given by the editors, the folder picker and the
 * rename dialog. They drive screens through the static helpers imported from EditorJobsTest. toast
 * compares the newest toast and then resets ShadowToast, so a later check cannot pass on an older
 * message. button clicks a dialog button and lets the screen settle.
 */
package zenraren.redirects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zenraren.redirects.EditorJobsTest.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.newredirects.newcustomredirect;
import zenraren.redirects.newredirects.newfolderedirect;
import zenraren.redirects.newredirects.newsimpleredirect;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;

/** The refusals and warnings the editors, the picker and the rename dialog give. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    /**
     * One message covers a missing name, extension or folder.
     */
    static final String FILL = "Please fill the name/at least one extension/choose a directory!";

    static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    static void button(AlertDialog d, int which) {
        d.getButton(which).performClick();
        Screens.idle();
    }

    @Test
    public void customEditorNeedsNameExtensionAndFolderAndWarnsOfALonePeriod() throws Exception {
        ext("Pictures");
        newcustomredirect c = fromMain("New custom redirect", newcustomredirect.class);
        EditText name = (EditText) c.findViewById(R.id.editText8);
        LinearLayout rows = (LinearLayout) c.findViewById(R.id.extensions);
        // The row count never drops below one: removing from one row leaves one, and three
        // removals from three rows also leave one.
        tap(c, "- Remove row");
        assertEquals(1, rows.getChildCount());
        tap(c, "+ Add row");
        tap(c, "+ Add row");
        assertEquals(3, rows.getChildCount());
        tap(c, "- Remove row");
        tap(c, "- Remove row");
        tap(c, "- Remove row");
        assertEquals(1, rows.getChildCount());

        name.setText("Photos");
        tap(c, "Create");
        toast(FILL);
        // A lone "." still gets the same refusal while no folder is chosen, and so does an emptied
        // name after a folder is picked.
        field(rows.getChildAt(0), 3, ".");
        tap(c, "Create");
        toast(FILL);
        c.findViewById(R.id.buttonnewred).performClick();
        pick(c, "Pictures");
        name.setText("");
        tap(c, "Create");
        toast(FILL);
        name.setText("Photos");
        tap(c, "Create");
        // Once everything is filled, a lone period raises a warning. Go back keeps the editor open
        // with nothing saved, and Continue saves and finishes.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Screens.texts(warning.getWindow().getDecorView()).toString().contains("lone period"));
        button(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Go back", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(c.isFinishing());
        assertFalse(saved(c, "Photos").exists());
        tap(c, "Create");
        warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue", warning.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.until(c::isFinishing);
        assertTrue(new File(saved(c, "Photos"), "redirect.txt").exists());
    }

    @Test
    public void quickAndFolderEditorsRefuseMissingOrWholeStorageFolders() throws Exception {
        newsimpleredirect q = fromMain("New quick redirect", newsimpleredirect.class);
        tap(q, "Create");
        // Without a chosen destination the quick editor refuses and stays open.
        toast("Choose a destination directory");
        assertFalse(q.isFinishing());

        ext("Backup");
        newfolderedirect f = fromMain("New folder redirect", newfolderedirect.class);
        tap(f, "Create");
        toast("Select 2 directories first!");
        tap(f, "Choose destination folder");
        pick(f, "Backup");
        tap(f, "Create");
        toast("Select 2 directories first!");
        tap(f, "Choose source folder");
        // pick with no folder names selects Internal Storage itself, and the whole storage is
        // refused as a source.
        pick(f);
        tap(f, "Create");
        toast("Don't redirect your entire storage!");
        assertFalse(f.isFinishing());
        // No redirect was written; list() is null if files/redirects was never made.
        String[] made = saved(f, "").list();
        assertTrue(made == null || made.length == 0);
    }

    @Test
    public void pickerRefusesBadNewFoldersAndNonFoldersAndFiltersByName() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ext("Download");
        ext("Documents");
        ext("Music");
        newcustomredirect c = fromMain("New custom redirect", newcustomredirect.class);
        c.findViewById(R.id.buttonnewred).performClick();
        Choosefolder p = picker(c);
        // The home list is not a folder, so Select is refused and the picker stays open.
        tap(p, "Select this folder");
        toast("Please select a valid local/SMB folder");
        assertFalse(p.isFinishing());
        row(p, "Internal Storage");

        EditText search = (EditText) p.findViewById(R.id.editText);
        // The filter ignores case and keeps "..." but hides Home: "DO" and "d" match Documents and
        // Download, "dow" matches only Download. Clearing the filter brings every row back.
        search.setText("DO");
        assertEquals(Arrays.asList("...", "Documents", "Download"), rows(p));
        search.setText("dow");
        assertEquals(Arrays.asList("...", "Download"), rows(p));
        search.setText("d");
        assertEquals(Arrays.asList("...", "Documents", "Download"), rows(p));
        search.setText("");
        assertEquals(Arrays.asList("Home", "...", "Documents", "Download", "Music"), rows(p));

        // A slash, an existing folder name and an empty name are each refused with their toast.
        // The current folder and its five rows stay unchanged.
        for (String[] bad : new String[][] {{"a/b", "You can't have /'s in a folder name!"}, {"Music", "Can't create folder!"}, {"", "Can't create folder!"}}) {
            tap(p, "New folder");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText(bad[0]);
            button(d, DialogInterface.BUTTON_POSITIVE);
            toast(bad[1]);
        }
        assertEquals(root.toString(), header(p));
        assertEquals(5, rows(p).size());
        assertFalse(new File(root, "a").exists());

        // Storage unmounted: its folder lists as empty.
        FileUtils.deleteDirectory(root);
        // Leaving and re-entering reads the folder again, and only Home and "..." remain.
        row(p, "Home");
        row(p, "Internal Storage");
        assertEquals(Arrays.asList("Home", "..."), rows(p));
    }

    @Test
    public void renameRefusesEmptyNamesAndIllegalCharacters() throws Exception {
        new Redirect(RuntimeEnvironment.getApplication()).createDeleteEmpty(new ArrayList<>(), new ArrayList<>());
        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        Screens.idle();
        ListView list = redirectsTab(main);
        // The empty name, the slash, the question mark and the colon each get the same toast. The
        // redirect keeps its folder, and it stays the only one saved.
        for (String bad : new String[] {"", "a/b", "why?", "x:y"}) {
            tap(actions(list, "Delete Empty Folders").getWindow().getDecorView(), "Rename");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.editTextgopro)).setText(bad);
            button(d, DialogInterface.BUTTON_POSITIVE);
            toast("Invalid file name: Too short, or contains characters not allowed!");
        }
        assertTrue(saved(main, "Delete Empty Folders").isDirectory());
        assertEquals(1, saved(main, "").list().length);
    }
}

/*
 * Tests the SMB features against a real Samba server on loopback. SambaHost starts it once for the
 * class and stops it afterwards. Before each test both shares are emptied, and Robolectric's
 * connectivity and Wi-Fi services report a connected Wi-Fi network whose address is 127.0.0.1.
 * Redirects are built either through the screens (device dialog, folder picker, editor, history)
 * or directly with Redirect's create methods, using SaveDevice values from smb and dir.
 * RedirectRunner or undoservice is then run as a Robolectric service and polled with Screens.until
 * until it stops itself, and results are read straight from the share folders on disk that Samba
 * serves.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenraren.redirects.SambaHost.PASSWORD;
import static zenraren.redirects.SambaHost.USER;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import se.simbio.encryption.Encryption;
import zenraren.redirects.activities.fragment_history;
import zenraren.redirects.activities.fragment_redirects;
import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.app.Util;
import zenraren.redirects.background.undoservice;
import zenraren.redirects.newredirects.newcustomredirect;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.redirect.RedirectRunner;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.FileContainer;
import zenraren.redirects.variables.HostName;
import zenraren.redirects.variables.SaveDevice;

/**
 * The SMB jobs against the Samba that SambaHost starts on 127.0.0.1: the folder picker's devices,
 * shares and subnet scan, runs between local folders and shares, preview and undo.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbJobsTest {
    static final String HOST = "smb://127.0.0.1/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Local working folder t under external storage; dir builds its paths from it.
     */
    File local;

    @BeforeClass
    public static void startSamba() throws Exception {
        // One Samba process serves every test of the class.
        SambaHost.start();
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        SambaHost.stop();
    }

    @Before
    public void cleanSharesAndJoinWifiOnLoopback() throws Exception {
        FileUtils.cleanDirectory(SambaHost.guest);
        FileUtils.cleanDirectory(SambaHost.user);
        local = new File(Environment.getExternalStorageDirectory(), "t");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @Test
    public void pickerAddsOpensEditsAndDeletesDevicesOfEachKind() throws Exception {
        // One file per share lets each kind of device prove it can open its share.
        put(SambaHost.user, "u.txt", "u");
        put(SambaHost.guest, "g.txt", "g");
        Choosefolder picker = picker(new Intent(app, Choosefolder.class));
        AlertDialog dialog = deviceDialog(picker);
        CheckBox anon = (CheckBox) dialog.findViewById(R.id.anon), guest = (CheckBox) dialog.findViewById(R.id.guest);
        View login = dialog.findViewById(R.id.hide);
        // Ticking anon hides the login fields. Ticking guest unticks anon and keeps them hidden,
        // and unticking guest shows them again.
        anon.performClick();
        assertEquals(View.GONE, login.getVisibility());
        guest.performClick();
        assertFalse(anon.isChecked());
        assertEquals(View.GONE, login.getVisibility());
        guest.performClick();
        assertEquals(View.VISIBLE, login.getVisibility());
        // Three devices are saved: one with a login, one anonymous and one guest; the last two
        // leave the login fields empty.
        saveDevice(dialog, "nas", USER, PASSWORD, "WORKGROUP");
        anon = (CheckBox) deviceDialog(picker).findViewById(R.id.anon);
        anon.performClick();
        saveDevice(ShadowAlertDialog.getLatestAlertDialog(), "anon", "", "", "");
        guest = (CheckBox) deviceDialog(picker).findViewById(R.id.guest);
        guest.performClick();
        saveDevice(ShadowAlertDialog.getLatestAlertDialog(), "guesty", "", "", "");
        assertTrue(listed(picker).containsAll(Arrays.asList("nas", "anon", "guesty", "New SMB device")));
        File nas = new File(app.getFilesDir(), "devices/nas");
        // The login device is stored with type default, and its stored info must not hold the
        // password in plain text.
        assertEquals("default", read(new File(nas, "type.txt")).trim());
        assertFalse(read(new File(nas, "deviceinfo.txt")).contains(PASSWORD));

        // open taps a row, waits for loading to end and checks for a row that must then be listed.
        // A device shows its shares, and a share shows its files.
        open(picker, "nas", "user/");
        open(picker, "user/", "u.txt");
        // The anonymous and guest devices reach the guest share; Home leads back to the device
        // list first.
        for (String device : new String[]{"anon", "guesty"}) {
            open(picker, "Home", device);
            open(picker, device, "guest/");
            open(picker, "guest/", "g.txt");
        }

        open(picker, "Home", "nas");
        // Menu item 0 of the long press edits the device. The dialog must show the password in
        // plain text again and the other fields as saved.
        longPress(picker, "nas", 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PASSWORD, text(dialog, R.id.password));
        assertEquals(USER + "|127.0.0.1|WORKGROUP", text(dialog, R.id.username) + "|" + text(dialog, R.id.ipaddress) + "|" + text(dialog, R.id.domian));
        // With a wrong password the share list still opens, but opening user/ fails with a toast,
        // and the list stays on the shares with user/ still shown.
        saveDevice(dialog, "nas", USER, "wrong", "WORKGROUP");
        open(picker, "nas", "user/");
        ShadowToast.reset();
        open(picker, "user/", "user/");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to access SMB folder"));

        open(picker, "Home", "nas");
        longPress(picker, "nas", 0);
        // Saving the edit under a new name must replace the old device, both its row and its
        // folder.
        saveDevice(ShadowAlertDialog.getLatestAlertDialog(), "box", USER, PASSWORD, "WORKGROUP");
        assertFalse(listed(picker).contains("nas"));
        assertFalse(nas.exists());
        // Menu item 1 deletes the device after a confirmation.
        longPress(picker, "box", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(listed(picker).contains("box"));
        assertFalse(new File(app.getFilesDir(), "devices/box").exists());
    }

    @Test
    public void pickerBrowsesShareMakesFolderAndReturnsItToTheEditor() throws Exception {
        put(new File(SambaHost.user, "docs"), "d.txt", "d");
        // The custom redirect editor starts the picker for a result; the recorded request is run
        // here as its own activity.
        newcustomredirect editor = Robolectric.buildActivity(newcustomredirect.class).setup().get();
        editor.findViewById(R.id.buttonnewred).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Choosefolder picker = picker(pick.intent);
        // An empty domain is saved; the result below must carry it as none.
        saveDevice(deviceDialog(picker), "nas", USER, PASSWORD, "");
        open(picker, "nas", "user/");
        open(picker, "user/", "docs/");
        ListView rows = (ListView) picker.findViewById(R.id.fileslistView);
        // docs/ is tapped again and the looper is not run for 300 ms, so any change made to the
        // rows meanwhile would show as a count mismatch below.
        rows.performItemClick(null, listed(picker).indexOf("docs/"), 0);
        Thread.sleep(300);
        // The listing thread leaves the rows to the screen's thread, which tells the list.
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        Screens.until(() -> listed(picker).contains("d.txt"));
        // The ... row goes up one level: from docs/ to the share, from the share to the device's
        // share list, and from there to the device list titled Devices.
        open(picker, "...", "docs/");
        assertEquals(HOST + "user/", text(picker, R.id.curdir));
        open(picker, "...", "user/");
        open(picker, "...", "New SMB device");
        assertEquals("Devices", text(picker, R.id.curdir));

        open(picker, "nas", "user/");
        open(picker, "user/", "docs/");
        // New folder asks for a name in a dialog whose view is the text field. Afterwards the
        // picker must have entered the new folder, and Samba must hold it.
        Screens.findByText(picker.getWindow().getDecorView(), "New folder").performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("made");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> text(picker, R.id.curdir).equals(HOST + "user/made/"));
        assertTrue(new File(SambaHost.user, "made").isDirectory());
        Screens.findByText(picker.getWindow().getDecorView(), "Select this folder").performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result names the SMB API and describes the device as type, user, password and
        // domain. The empty domain comes back as none, and the password is not in plain text.
        assertEquals(FileContainer.SMB, result.getStringExtra("api"));
        String[] device = result.getStringArrayExtra("device");
        assertEquals("default|" + USER + "|none", device[0] + "|" + device[1] + "|" + device[3]);
        assertNotEquals(PASSWORD, device[2]);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals(HOST + "user/made/", text(editor, R.id.textViewfolder));
        ((EditText) editor.findViewById(R.id.editText8)).setText("ToShare");
        ((EditText) ((LinearLayout) ((LinearLayout) editor.findViewById(R.id.extensions)).getChildAt(0)).getChildAt(0)).setText("txt");
        // The name ToShare and one extension, txt, are set before create; the editor finishes once
        // the redirect is saved.
        editor.findViewById(R.id.buttoncreate).performClick();
        Screens.until(editor::isFinishing);
        // Loaded back by name, the redirect must hand out the plain password and reach the made
        // folder on the share.
        Redirect saved = new Redirect(app);
        saved.loadRedirectFromName("ToShare");
        assertEquals(PASSWORD, saved.getParsedDirectory().getPassword());
        assertTrue(saved.getSmbFileFromDevice(saved.getParsedDirectory()).exists());
    }

    @Test
    public void scanDialogPingsTheWifiSubnetAndFillsInTheChosenAddress() throws Exception {
        Choosefolder picker = picker(new Intent(app, Choosefolder.class));
        AlertDialog device = deviceDialog(picker);
        // Scan opens a second dialog that lists addresses.
        Screens.findByText(device.getWindow().getDecorView(), "Scan").performClick();
        AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scan for usable IP addresses", shadowOf(scan).getTitle());
        ListView hosts = (ListView) scan.findViewById(R.id.fileslistView);
        Thread.sleep(300);
        // The scan's thread leaves the rows to the screen's thread, which tells the list.
        assertEquals(hosts.getCount(), hosts.getAdapter().getCount());
        Screens.until(() -> ips(hosts).contains("127.0.0.254"));
        assertTrue(ips(hosts).stream().allMatch(ip -> ip.startsWith("127.0.0.")));
        int i = ips(hosts).indexOf("127.0.0.1");
        // Choosing a host must close the scan dialog and write its address into the device dialog.
        hosts.performItemClick(null, i, i);
        assertFalse(scan.isShowing());
        assertEquals("127.0.0.1", text(device, R.id.ipaddress));
    }

    @Test
    public void runsMoveAndCopyByEachOverwriteRuleBetweenLocalFoldersAndShares() throws Exception {
        // Each row holds the overwrite rule, the copy flag and the expected state string:
        // destination file, numbered copy beside it, and whether the source still exists. A Rename
        // move keeps the old destination, lands the moved file as name(1).txt and removes the
        // source, giving old,new,false. Ignore leaves the source even when moving, and copying
        // keeps every source.
        String[][] modes = {{"Rename", "false", "old,new,false"}, {"Ignore", "false", "old,-,true"}, {"Overwrite", "false", "new,-,false"},
                {"Rename", "true", "old,new,true"}, {"Ignore", "true", "old,-,true"}, {"Overwrite", "true", "new,-,true"}};
        File u = SambaHost.user, g = SambaHost.guest;
        for (String[] mode : modes) {
            // Each mode starts from nothing: shares emptied, and the local folder and all saved
            // redirects deleted.
            cleanSharesAndJoinWifiOnLoopback();
            FileUtils.deleteDirectory(local);
            FileUtils.deleteDirectory(new File(app.getFilesDir(), "redirects"));
            AdvancedSettings rule = new AdvancedSettings(mode[0], false, "", "", Boolean.parseBoolean(mode[1]));
            put(new File(local, "L1"), "l.txt", "new");
            put(new File(u, "S1"), "s.txt", "new");
            put(new File(u, "D1"), "l.txt", "old");
            put(new File(u, "D1"), "s.txt", "old");
            // One custom redirect takes txt files from a local and an SMB folder into the same SMB
            // folder, so each mode meets a clashing old file from both kinds of source.
            custom(Redirect.CUSTOM_REDIRECT, "c", smb("user/D1", "default"), "txt", rule, dir("L1"), smb("user/S1", "default"));
            put(new File(g, "S2"), "note.txt", "new");
            put(new File(g, "S2"), "other.txt", "x");
            put(new File(local, "D2"), "note.txt", "old");
            // A name redirect on the word note from the guest share; other.txt does not match and
            // must stay behind.
            custom(Redirect.NAME_REDIRECT, "n", dir("D2"), "note", rule, smb("guest/S2", "guest"));
            put(new File(local, "L3/sub"), "f.txt", "new");
            put(new File(u, "D3/sub"), "f.txt", "old");
            put(new File(u, "S4/sub"), "f.txt", "new");
            put(new File(local, "D4/sub"), "f.txt", "old");
            put(new File(u, "S5/sub"), "f.txt", "new");
            put(new File(u, "D5/sub"), "f.txt", "old");
            Redirect save = new Redirect(app);
            // Folder redirects for each direction carry sub/f.txt, so state checks sub/f.txt and
            // its numbered sub/f(1).txt.
            save.createFolderRedirect("f3", dir("L3"), smb("user/D3", "default"), rule);
            save.createFolderRedirect("f4", smb("user/S4", "default"), dir("D4"), rule);
            save.createFolderRedirect("f5", smb("user/S5", "default"), smb("user/D5", "default"), rule);
            runAll();
            String m = mode[0] + " copy=" + mode[1] + " ";
            assertEquals(m + "custom local to SMB", mode[2], state(new File(local, "L1"), new File(u, "D1"), "l.txt"));
            assertEquals(m + "custom SMB to SMB", mode[2], state(new File(u, "S1"), new File(u, "D1"), "s.txt"));
            assertEquals(m + "name SMB to local", mode[2], state(new File(g, "S2"), new File(local, "D2"), "note.txt"));
            assertTrue(new File(g, "S2/other.txt").exists());
            assertEquals(m + "folder local to SMB", mode[2], state(new File(local, "L3"), new File(u, "D3"), "sub/f.txt"));
            assertEquals(m + "folder SMB to local", mode[2], state(new File(u, "S4"), new File(local, "D4"), "sub/f.txt"));
            assertEquals(m + "folder SMB to SMB", mode[2], state(new File(u, "S5"), new File(u, "D5"), "sub/f.txt"));
        }
    }

    @Test
    public void runsKeepSizeLimitsAndSmbBlacklistsAndEmptyTheUserShare() throws Exception {
        File src = new File(SambaHost.user, "src");
        // 2 << 20 bytes is 2 MiB. The rule carries the limits "1" and "3", and only the 2 MiB file
        // outside the blacklisted skip folder may move; small.bin's one byte is left.
        FileUtils.writeByteArrayToFile(new File(src, "big.bin"), new byte[2 << 20]);
        FileUtils.writeByteArrayToFile(new File(src, "skip/big.bin"), new byte[2 << 20]);
        put(src, "small.bin", "s");
        new File(SambaHost.user, "e1/e2").mkdirs();
        new File(SambaHost.user, "keep").mkdirs();
        new Redirect(app).createCustomRedirect(Redirect.CUSTOM_REDIRECT, "sized", dir("D"), list("bin"),
                list(smb("user/src/skip", "default")), list(smb("user/src", "default")), new AdvancedSettings("Rename", true, "1", "3", false));
        // A delete-empty job over the whole user share with keep blacklisted: the empty chain
        // e1/e2 must go and keep must stay.
        new Redirect(app).createDeleteEmpty(list(smb("user/keep", "default")), list(smb("user", "default")));
        runAll();
        assertEquals("[big.bin]", Arrays.toString(new File(local, "D").list()));
        assertTrue(new File(src, "small.bin").exists() && new File(src, "skip/big.bin").exists());
        assertFalse(new File(SambaHost.user, "e1").exists());
        assertTrue(new File(SambaHost.user, "keep").exists());
    }

    @Test
    public void movesAcrossSharesNumberBesideTheFileAndDeleteTheEmptiedSource() throws Exception {
        File u = SambaHost.user, g = SambaHost.guest;
        put(new File(g, "S9"), "note.txt", "n");
        // The name redirect's target folder D9 does not exist before the run.
        custom(Redirect.NAME_REDIRECT, "n", smb("user/D9", "default"), "note", new AdvancedSettings("Rename", false, "", "", false), smb("guest/S9", "guest"));
        put(new File(g, "F/sub"), "0.1", "new");
        put(new File(u, "G/sub"), "0.1", "old");
        // The sixth argument is true here, and the test expects the source folder F to be gone
        // once its only file has moved.
        new Redirect(app).createFolderRedirect("f", smb("guest/F", "guest"), smb("user/G", "default"), new AdvancedSettings("Rename", false, "", "", false, true));
        runAll();
        assertEquals("false true", exist(new File(g, "S9/note.txt"), new File(u, "D9/note.txt")));
        // The clash number goes before the last dot, so 0.1 becomes 0(1).1.
        assertEquals("new", read(new File(u, "G/sub/0(1).1")));
        assertFalse(new File(g, "F").exists());
    }

    @Test
    public void previewOfAnSmbRedirectListsTheShareFilesItWouldTake() throws Exception {
        // Files in a subfolder count and files of another extension do not, so the preview must
        // list a.txt and b.txt only.
        put(new File(SambaHost.user, "in/sub"), "b.txt", "b");
        put(new File(SambaHost.user, "in"), "a.txt", "a");
        put(new File(SambaHost.user, "in"), "c.jpg", "c");
        custom(Redirect.CUSTOM_REDIRECT, "Prev", dir("D"), "txt", new AdvancedSettings("Rename", false, "", "", false), smb("user/in", "default"));
        ListView rows = tab(1, fragment_redirects.class);
        // Row 0 opens the redirect's menu dialog, and red3 opens the preview.
        rows.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.red3).performClick();
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Preview Prev", shadowOf(preview).getTitle());
        ListView found = (ListView) preview.findViewById(R.id.fileslistView);
        // The found list becomes visible when the search ends; names are sorted so the check does
        // not depend on listing order.
        Screens.until(() -> found.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.getAdapter().getCount(); i++) names.add(found.getAdapter().getItem(i).toString());
        names.sort(null);
        assertEquals("[a.txt, b.txt]", names.toString());
    }

    @Test
    public void undoFromHistoryPutsBackWhatARunMovedOrCopiedToAndFromTheUserShare() throws Exception {
        File u = SambaHost.user;
        put(new File(local, "L"), "l.txt", "l");
        put(new File(u, "S"), "s.txt", "s");
        put(new File(u, "C"), "c.txt", "c");
        AdvancedSettings move = new AdvancedSettings("Rename", false, "", "", false);
        // Five redirects: in moves local to SMB, out moves SMB to local, copy copies within the
        // user share, folder moves a whole SMB tree to local, and over copies onto an existing
        // file with Overwrite.
        custom(Redirect.CUSTOM_REDIRECT, "in", smb("user/D", "default"), "txt", move, dir("L"));
        custom(Redirect.CUSTOM_REDIRECT, "out", dir("D"), "txt", move, smb("user/S", "default"));
        custom(Redirect.CUSTOM_REDIRECT, "copy", smb("user/E", "default"), "txt", new AdvancedSettings("Rename", false, "", "", true), smb("user/C", "default"));
        put(new File(u, "S10/sub"), "f.doc", "f");
        new Redirect(app).createFolderRedirect("folder", smb("user/S10", "default"), dir("D10"), move);
        put(new File(local, "O"), "o.txt", "new");
        put(new File(u, "P"), "o.txt", "old");
        custom(Redirect.CUSTOM_REDIRECT, "over", smb("user/P", "default"), "txt", new AdvancedSettings("Overwrite", false, "", "", true), dir("O"));
        runAll();
        assertEquals("false false true true true", exist(new File(local, "L/l.txt"), new File(u, "S/s.txt"), new File(u, "D/l.txt"), new File(local, "D/s.txt"), new File(u, "E/c.txt")));
        assertEquals("false true", exist(new File(u, "S10/sub/f.doc"), new File(local, "D10/sub/f.doc")));
        // A new s.txt appears at the emptied source after the run; the undo must still leave s.txt
        // with the content the run moved, s.
        put(new File(u, "S"), "s.txt", "again");
        ListView logs = tab(2, fragment_history.class);
        logs.performItemClick(null, 0, 0);
        // Confirming the history entry starts undoservice. Robolectric only records that start, so
        // the service is built from the recorded intent and started here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        undoservice service = Robolectric.buildService(undoservice.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        Screens.until(() -> shadowOf(service).isStoppedBySelf());
        // Undo must put moved files back at their sources and remove what was copied, while the
        // copy's source C/c.txt stays.
        Screens.until(() -> exist(new File(local, "L/l.txt"), new File(u, "S/s.txt"), new File(u, "D/l.txt"), new File(local, "D/s.txt"), new File(u, "E/c.txt"))
                .equals("true true false false false"));
        Screens.until(() -> exist(new File(u, "S10/sub/f.doc"), new File(local, "D10/sub/f.doc")).equals("true false"));
        assertTrue(new File(u, "C/c.txt").exists());
        // The overwriting copy is not rolled back: O/o.txt and P/o.txt both still read new.
        assertEquals("s new new", read(new File(u, "S/s.txt")) + " " + read(new File(local, "O/o.txt")) + " " + read(new File(u, "P/o.txt")));
    }

    // ---- helpers ----

    ListView tab(int page, Class<? extends Fragment> type) {
        // Opens a fresh main activity on each call, moves its pager to page and returns the list
        // view of the first fragment of type; throws if none is attached.
        main_tabactivity main = Robolectric.buildActivity(main_tabactivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.redirectlistView);
        }
        throw new AssertionError(type);
    }

    static String state(File from, File to, String name) throws Exception {
        // Joins the destination's content, the numbered copy's content and whether the source
        // still has the file, with - for a missing file; a Rename move of x.txt gives
        // old,new,false.
        return read(new File(to, name)) + "," + read(new File(to, name.replace(".txt", "(1).txt"))) + "," + new File(from, name).exists();
    }

    static String exist(File... files) {
        StringBuilder out = new StringBuilder();
        // Space-joined existence flags in argument order, such as "false true".
        for (File f : files) out.append(out.length() > 0 ? " " : "").append(f.exists());
        return out.toString();
    }

    static SaveDevice smb(String path, String type) {
        Encryption e = new Encryption();
        // The login array is type, user, encrypted password and domain. Guest devices use none for
        // the user and an encrypted none as the password, in the same layout the picker returns.
        String[] login = type.equals("default") ? new String[]{type, USER, e.encrypt(Util.key, PASSWORD), "none"}
                : new String[]{type, "none", e.encrypt(Util.key, "none"), "none"};
        return new SaveDevice(HOST + path + "/", FileContainer.SMB, login);
    }

    SaveDevice dir(String name) {
        // Local folders use the file type with no login.
        return new SaveDevice(new File(local, name).getPath(), FileContainer.LOCAL, new String[]{"file", "none", "none", "none"});
    }

    @SafeVarargs
    static <T> ArrayList<T> list(T... items) {
        // A resizable ArrayList, unlike the fixed-size view that Arrays.asList gives.
        return new ArrayList<>(Arrays.asList(items));
    }

    void custom(String type, String name, SaveDevice to, String word, AdvancedSettings rule, SaveDevice... from) {
        // One matching word, an empty blacklist and the given source folders.
        new Redirect(app).createCustomRedirect(type, name, to, list(word), list(), list(from), rule);
    }

    void runAll() throws Exception {
        // Starts RedirectRunner and waits until it stops itself, or until Screens.until gives up
        // after about a minute.
        RedirectRunner runner = Robolectric.buildService(RedirectRunner.class).create().startCommand(0, 1).get();
        Screens.until(() -> shadowOf(runner).isStoppedBySelf());
    }


    static void put(File dir, String name, String content) throws Exception {
        FileUtils.writeStringToFile(new File(dir, name), content, StandardCharsets.UTF_8);
    }

    static String read(File f) throws Exception {
        // A missing file reads as -, so state and the other checks compare plain strings.
        return f.exists() ? FileUtils.readFileToString(f, StandardCharsets.UTF_8) : "-";
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    Choosefolder picker(Intent intent) throws Exception {
        Choosefolder picker = Robolectric.buildActivity(Choosefolder.class, intent).setup().get();
        // The New SMB device row appears once the first listing is shown, which marks the picker
        // as ready.
        Screens.until(() -> listed(picker).contains("New SMB device"));
        return picker;
    }

    static List<String> listed(Choosefolder picker) {
        ListView list = (ListView) picker.findViewById(R.id.fileslistView);
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the list, so rows that are not laid out count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        return names;
    }

    static List<String> ips(ListView hosts) {
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < hosts.getAdapter().getCount(); i++) ips.add(((HostName) hosts.getAdapter().getItem(i)).ip);
        return ips;
    }

    static void tap(Choosefolder picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.fileslistView);
        int i = listed(picker).indexOf(name);
        // Clicks by position with no view, so name must be among the listed rows.
        list.performItemClick(null, i, i);
        Screens.idle();
    }

    static void open(Choosefolder picker, String name, String shows) throws Exception {
        tap(picker, name);
        // Loading is over once the progress bar is no longer visible; on failure the message lists
        // the rows.
        Screens.until(() -> picker.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertTrue(name + " shows " + listed(picker), listed(picker).contains(shows));
    }

    static void longPress(Choosefolder picker, String name, int item) {
        ListView list = (ListView) picker.findViewById(R.id.fileslistView);
        int i = listed(picker).indexOf(name);
        // Calls the long-click listener directly, then chooses item in the menu dialog it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Screens.idle();
    }

    static AlertDialog deviceDialog(Choosefolder picker) {
        // The New SMB device row opens the device dialog.
        tap(picker, "New SMB device");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void saveDevice(AlertDialog d, String name, String user, String password, String domain) {
        ((EditText) d.findViewById(R.id.name)).setText(name);
        ((EditText) d.findViewById(R.id.ipaddress)).setText("127.0.0.1");
        ((EditText) d.findViewById(R.id.username)).setText(user);
        ((EditText) d.findViewById(R.id.password)).setText(password);
        ((EditText) d.findViewById(R.id.domian)).setText(domain);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }
}

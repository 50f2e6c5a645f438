/*
 * Creates, loads and queries redirect definitions, each kept as a folder under
 * <filesDir>/redirects/ holding redirectinfo.txt, id.txt, optional advanced.txt and disabled.txt,
 * and a marker file whose name fixes the type. The create methods write those files, and
 * loadRedirectFromFile reads them back. It picks the type by marker, splits redirectinfo.txt on
 * Util.MAINSPLIT into sections, then splits each list section on Util.SUBSPLIT into SaveDevice
 * entries. Parsed state lives in instance fields, so a load must come before the type checks and
 * getters. The getters turn raw whitelist and blacklist devices into local paths, File or jcifs
 * SmbFile objects, and find the stored credentials for an SMB path.
 */
package zenraren.redirects.redirect;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;
import zenraren.redirects.settings.RedirectSettings;
import zenraren.redirects.settings.fragment_blacklists;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.FileContainer;
import zenraren.redirects.variables.SaveDevice;

public class Redirect {
    /**
     * Integer codes returned by getTypeInt, one for each string type keyword below.
     */
    public static final int CUSTOM = 1, NAME = 2, FOLDER = 3, DELETE_EMPTY = 4;
    public Context context;
    RedirectSettings redirectSettings;

    /**
     * Built-in extension lists for the preset keywords, joined with "<`>"; extensions() lowercases
     * and returns one of them in place of a preset keyword.
     */
    static String movies = "mp4<`>avi<`>3gp<`>mov<`>MOV<`>mpg<`>wmv<`>mkv<`>mpeg<`>asf<`>srt<`>stl<`>m4v<`>flv";
    static String audio = "wav<`>flac<`>mp3<`>m4a<`>aac<`>rm<`>m3u<`>pamp<`>aiff";
    static String documents = "docx<`>doc<`>ppt<`>pdf<`>odt";
    /**
     * Type keywords; getTypeFromFile looks for the marker file <keyword>.txt for each, except
     * DELETE_EMPTY_REDIRECT, whose marker is delete.txt.
     */
    public static String CUSTOM_REDIRECT = "redirect",
    NAME_REDIRECT = "nameredirect",
    FOLDER_REDIRECT = "folderedirect",
    DELETE_EMPTY_REDIRECT = "deleteempty";

    private AdvancedSettings AdvancedSettings;
    private boolean COPYFILES_BOOLEAN;
    private String OVERWRITE_TYPE_METHOD;
    public ArrayList<String> PREVIEW_FILES;
    /**
     * REDIRECT_DIRECTORY is the target for custom and name redirects; for a folder redirect it and
     * REDIRECT_DESTINATION are both parsed from the same destination section.
     */
    private SaveDevice REDIRECT_DESTINATION, REDIRECT_DIRECTORY;
    private String REDIRECT_DESTINATION_CLIENT;
    private String REDIRECT_NAME;
    private SaveDevice REDIRECT_SOURCE;
    private String REDIRECT_TYPE;
    private int REDIRECT_TYPE_INT;
    private File ROOT_REDIRECT_FILE, SAVE_DIRECTORY;
    private String alexsmells = "Robin is stinky";
    /**
     * Set by loadRedirectFromFile when the details text contains "filedocument"; no method here
     * sets it back to false.
     */
    boolean SDTrigger = false;
    /**
     * Preset prefixes that extensions() recognises in the extensions section.
     */
    public String SIMPLE_MOVIE = "movieredirect";
    public String SIMPLE_AUDIO = "audioredirect";
    public String SIMPLE_DOCUMENT = "documentredirect";

    /**
     * Only the root folder is fixed here. REDIRECT_TYPE stays null until loadRedirectFromFile
     * runs, so the isXRedirect checks and getTypeInt need a load first.
     */
    public Redirect(Context context){
        this.context = context;
        this.ROOT_REDIRECT_FILE = new File(context.getFilesDir() + "/redirects/");
    }

    /**
     * The argument is the redirect's folder path, not a file. The type is read from the marker
     * files before parsing, because it decides how the sections are laid out.
     */
    public void loadRedirectFromFile(String File){
        SAVE_DIRECTORY = new File(File);
        File SAVE_FILE = new File(SAVE_DIRECTORY + "/redirectinfo.txt");

        REDIRECT_TYPE = getTypeFromFile(File);
        String REDIRECT_DETAILS;
        // A read error, such as a missing redirectinfo.txt, leaves the "failed" sentinel. That
        // skips all parsing, but disabled.txt is still checked and the type code still set.
        try {
            REDIRECT_DETAILS = FileUtils.readFileToString(SAVE_FILE, Charset.defaultCharset()).trim();
        } catch (IOException e) {
            REDIRECT_DETAILS = "failed";
            e.printStackTrace();
        }
        if (REDIRECT_DETAILS.contains("filedocument")){
            SDTrigger = true;
        }
        if (!REDIRECT_DETAILS.equals("failed")){
            // Sections by type: custom and name use directory, extensions, blacklists, whitelists;
            // delete-empty uses blacklists, whitelists; folder uses source, destination. A custom
            // or name entry needs all four sections for the indexing below.
            String[] RedirectSplit = REDIRECT_DETAILS.split(Util.MAINSPLIT);
            if (isCustomRedirect() || isNameRedirect()) {
                REDIRECT_DIRECTORY = SaveDevice.getDeviceFromString(RedirectSplit[0]);
                // A preset keyword such as movieredirect expands to its built-in list; any other
                // text is only lowercased.
                String Extensions = extensions(RedirectSplit[1]);
                REDIRECT_EXTENSIONS = new ArrayList<>(Arrays.asList(Extensions.split(Util.SUBSPLIT)));
                ArrayList<String> temp = new ArrayList<>();
                for (String t : REDIRECT_EXTENSIONS) {
                    temp.add(t.toLowerCase());
                }

                REDIRECT_EXTENSIONS = temp;
                REDIRECT_BLACKLISTS_RAW = new ArrayList<>();
                // Entries starting with "default" are the placeholder that getBlacklistSave writes
                // for an empty list, so they are dropped instead of being parsed as devices.
                for (String s : RedirectSplit[2].split(Util.SUBSPLIT)) {
                    if (!s.startsWith("default")) {
                        REDIRECT_BLACKLISTS_RAW.add(SaveDevice.getDeviceFromString(s));
                    }
                }

                REDIRECT_WHITELISTS_RAW = new ArrayList<>();
                for (String s : RedirectSplit[3].split(Util.SUBSPLIT)) {
                    if (!s.startsWith("default")) {
                        REDIRECT_WHITELISTS_RAW.add(SaveDevice.getDeviceFromString(s));
                    }
                }
                // Only custom, name and folder redirects read advanced.txt; delete-empty leaves
                // AdvancedSettings as it was, which is null on a fresh instance.
                AdvancedSettings = new AdvancedSettings(new File(SAVE_DIRECTORY + "/advanced.txt"));
            } else if (isDeleteEmptyRedirect()) {
                REDIRECT_BLACKLISTS_RAW = new ArrayList<>();
                for (String s : RedirectSplit[0].split(Util.SUBSPLIT)) {
                    if (!s.startsWith("default")) {
                        REDIRECT_BLACKLISTS_RAW.add(SaveDevice.getDeviceFromString(s));
                    }
                }
                REDIRECT_WHITELISTS_RAW = new ArrayList<>();
                for (String s : RedirectSplit[1].split(Util.SUBSPLIT)) {
                    if (!s.startsWith("default")) {
                        REDIRECT_WHITELISTS_RAW.add(SaveDevice.getDeviceFromString(s));
                    }
                }
            } else if (isFolderRedirect()) {

                REDIRECT_SOURCE = SaveDevice.getDeviceFromString(RedirectSplit[0]);
                REDIRECT_DESTINATION = SaveDevice.getDeviceFromString(RedirectSplit[1]);
                REDIRECT_DIRECTORY = SaveDevice.getDeviceFromString(RedirectSplit[1]);
                AdvancedSettings = new AdvancedSettings(new File(SAVE_DIRECTORY + "/advanced.txt"));
            }
            // Global blacklists are appended after the redirect's own. Folder and unrecognized
            // types have no branch that replaces the list, so the global entries are added to
            // whatever it already holds.
            REDIRECT_BLACKLISTS_RAW.addAll(fragment_blacklists.getBlacklists(context));
        }

        // A disabled.txt file in the folder marks the redirect disabled; its absence does not
        // clear a flag set by an earlier load on this instance.
        File DISABLED = new File(SAVE_DIRECTORY + "/disabled.txt");
        if (DISABLED.exists()){
            isDisabled = true;
        }
        // Called for its side effect of setting REDIRECT_TYPE_INT; the return value is ignored.
        getTypeInt();

    }
    public void getRedirectNamefromID(String ID){
    }

    public void loadRedirectFromName(String name){
        // Resolves a bare redirect name to <filesDir>/redirects/<name>.
        loadRedirectFromFile(ROOT_REDIRECT_FILE + "/" + name);

    }
    /**
     * Each entry is followed by "<`>", including the last, e.g. [mp4, avi] gives "mp4<`>avi<`>";
     * an empty list gives "".
     */
    private String getExtensionSave(ArrayList<String> extensionlist){
        String extensions = "";
        for (String ext : extensionlist){
            extensions += ext + "<`>";
        }
        return extensions;
    }

    /**
     * Writes redirectinfo.txt with four MAINSPLIT sections in the order the loader reads them,
     * plus the marker <type>.txt, advanced.txt and id.txt. The marker holds this instance's
     * REDIRECT_TYPE, which prints "null" when unset; loading only checks that the marker exists.
     * Returns false if any write throws, and files written before the failure remain.
     */
    public boolean createCustomRedirect(String type, String name, SaveDevice Directory, ArrayList<String> Extensions, ArrayList<SaveDevice> blacklists, ArrayList<SaveDevice> whitelists, AdvancedSettings advancedSettings){
        String redirectdetails = Directory.getSaveString() + Util.MAINSPLIT +
        getExtensionSave(Extensions) + Util.MAINSPLIT +
        getBlacklistSave(blacklists) + Util.MAINSPLIT +
        getWhitelistSave(whitelists);

        boolean success = false;
        // This local shadows the SAVE_DIRECTORY field, so creating a redirect does not change what
        // getRedirectName returns.
        File SAVE_DIRECTORY = new File(context.getFilesDir() + "/redirects/" + name);
        SAVE_DIRECTORY.mkdirs();
        File SAVE_FILE = new File(context.getFilesDir() + "/redirects/" + name + "/redirectinfo.txt");
        File ID_FILE = new File(context.getFilesDir() + "/redirects/" + name + "/id.txt");
        File ADVANCED = new File(context.getFilesDir() + "/redirects/" + name + "/advanced.txt");
        File REDIRECT_TYPE_FILE = new File(context.getFilesDir() + "/redirects/" + name + "/" + type + ".txt");
        try {
            PrintWriter out = new PrintWriter(SAVE_FILE);
            out.println(redirectdetails);
            out.close();
            PrintWriter out2 = new PrintWriter(REDIRECT_TYPE_FILE);
            out2.println(REDIRECT_TYPE);
            out2.close();
            PrintWriter out4 = new PrintWriter(ADVANCED);
            out4.println(advancedSettings.getSaveString().trim());
            out4.close();
            // The id is 10 characters picked by java.util.Random from 26 lowercase letters and 10
            // digits; nothing checks it against ids already in use.
            char[] chars = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 10; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            String output = sb.toString();
            PrintWriter out3 = new PrintWriter(ID_FILE);
            out3.println(output);
            out3.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The folder name is always "Delete Empty Folders", so a second call overwrites the first. The
     * marker is delete.txt, matching getTypeFromFile. Write errors are only printed, and the
     * caller gets no result.
     */
    public void createDeleteEmpty(ArrayList<SaveDevice> blacklists, ArrayList<SaveDevice> whitelists){
        File ID_Folder = new File(context.getFilesDir() + "/redirects/Delete Empty Folders");
        ID_Folder.mkdirs();
        // Two sections in the loader's delete-empty order: blacklists, then whitelists.
        String redirectDetails = getBlacklistSave(blacklists) + Util.MAINSPLIT + getWhitelistSave(whitelists);
        File ID_FILE = new File(context.getFilesDir() + "/redirects/Delete Empty Folders/id.txt");
        File REDIRECT_TYPE_FILE = new File(context.getFilesDir() + "/redirects/Delete Empty Folders/delete.txt");
        try {
            File SAVE_FILE = new File(context.getFilesDir() + "/redirects/Delete Empty Folders/redirectinfo.txt");
            PrintWriter out = new PrintWriter(SAVE_FILE);
            out.println(redirectDetails);
            out.close();
            char[] chars = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 10; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            String output = sb.toString();
            PrintWriter out3 = new PrintWriter(ID_FILE);
            out3.println(output);
            out3.close();
            PrintWriter out2 = new PrintWriter(REDIRECT_TYPE_FILE);
            out2.println(REDIRECT_TYPE);
            out2.close();
        } catch (IOException i){
            i.printStackTrace();

        }
    }

    /**
     * The marker comes from FOLDER_REDIRECT and the details hold source then destination. The
     * loader reads the source into REDIRECT_SOURCE and the destination into both
     * REDIRECT_DESTINATION and REDIRECT_DIRECTORY. Errors are only printed.
     */
    public void createFolderRedirect(String name, SaveDevice redirectFrom, SaveDevice redirectTo, AdvancedSettings advancedSettings){
        File SAVE_DIRECTORY = new File(context.getFilesDir() + "/redirects/" + name);
        SAVE_DIRECTORY.mkdirs();
        File ID_FILE = new File(context.getFilesDir() + "/redirects/" + name + "/id.txt");
        File ADVANCED = new File(context.getFilesDir() + "/redirects/" + name + "/advanced.txt");
        File SAVE_FILE = new File(context.getFilesDir() + "/redirects/" + name + "/redirectinfo.txt");
        String redirectDetails = redirectFrom.getSaveString() + Util.MAINSPLIT + redirectTo.getSaveString();
        File REDIRECT_TYPE_FILE = new File(context.getFilesDir() + "/redirects/" + name + "/" + FOLDER_REDIRECT + ".txt");
        try {
            PrintWriter out = new PrintWriter(SAVE_FILE);
            out.println(redirectDetails);
            out.close();
            char[] chars = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 10; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            String output = sb.toString();
            PrintWriter out3 = new PrintWriter(ID_FILE);
            out3.println(output);
            out3.close();
            PrintWriter out4 = new PrintWriter(ADVANCED);
            out4.println(advancedSettings.getSaveString().trim());
            out4.close();
            PrintWriter out2 = new PrintWriter(REDIRECT_TYPE_FILE);
            out2.println(REDIRECT_TYPE);
            out2.close();
        } catch (IOException i){
            i.printStackTrace();

        }
    }

    /**
     * Each entry, including the last, is followed by SUBSPLIT. An empty list is saved as the
     * placeholder "default" plus SUBSPLIT, so the section is never blank, and the loader skips it.
     */
    private String getBlacklistSave(ArrayList<SaveDevice> blacklists){
        String string = "";
        for (SaveDevice ext : blacklists){
            string += ext.getSaveString() + Util.SUBSPLIT;
        }
        if (blacklists.size() == 0){
            string += "default" + Util.SUBSPLIT;
        }
        return string;
    }

    /**
     * Same format as getBlacklistSave, including the "default" placeholder for an empty list.
     */
    private String getWhitelistSave(ArrayList<SaveDevice> whitelists){
        String string = "";
        for (SaveDevice ext : whitelists){
            string += ext.getSaveString() + Util.SUBSPLIT;
        }
        if (whitelists.size() == 0){
            string += "default" + Util.SUBSPLIT;
        }
        return string;
    }

    public AdvancedSettings getAdvancedSettings(){
        return AdvancedSettings;
    }

    /**
     * Packs a "read" flag set to true with the redirect name, so a receiver can load that redirect
     * by name.
     */
    public Bundle createReadFromNameBundle(String name){
        Bundle redirect = new Bundle();
        redirect.putBoolean("read", true);
        redirect.putString("name", name);
        return redirect;
    }
    /**
     * The folder name from the last load; SAVE_DIRECTORY is set only by loadRedirectFromFile, so
     * this needs a load first.
     */
    public String getRedirectName(){
        return SAVE_DIRECTORY.getName();
    }
    public SaveDevice getFolderSource(){
        return REDIRECT_SOURCE;
    }
    public SaveDevice getFolderDestination(){
        return REDIRECT_DESTINATION;
    }
    /**
     * Marker files are checked in a fixed order: custom, folder, name, then delete-empty, so a
     * folder holding several markers gets the first match. With no marker the returned string
     * matches no keyword, so every isXRedirect check is false.
     */
    public static String getTypeFromFile(String File){
            File redirect = new File(File);
            if (new File( redirect + "/redirect.txt").exists()) {
                return CUSTOM_REDIRECT;
            } else if (new File(redirect + "/folderedirect.txt").exists()) {
                return FOLDER_REDIRECT;
            } else if (new File( redirect + "/nameredirect.txt").exists()) {
                return NAME_REDIRECT;
            } else if (new File(redirect + "/delete.txt").exists()){
                return DELETE_EMPTY_REDIRECT;
            } else {
                return "FGHSFGHSDG";
            }
    }
    public boolean isCustomRedirect(){
        return REDIRECT_TYPE.equals(CUSTOM_REDIRECT);
    }
    public boolean isNameRedirect(){
        return REDIRECT_TYPE.equals(NAME_REDIRECT);
    }
    public boolean isDeleteEmptyRedirect(){return REDIRECT_TYPE.equals(DELETE_EMPTY_REDIRECT);}
    public boolean isFolderRedirect(){
        return REDIRECT_TYPE.equals(FOLDER_REDIRECT);
    }

    /**
     * On each load these lists are replaced: extensions for custom and name types, and both device
     * lists for custom, name and delete-empty types.
     */
    private ArrayList<String> REDIRECT_EXTENSIONS = new ArrayList<>();
    private ArrayList<SaveDevice> REDIRECT_BLACKLISTS_RAW = new ArrayList<>();
    private ArrayList<SaveDevice> REDIRECT_WHITELISTS_RAW = new ArrayList<>();
    private boolean RENAME_FILES_BOOLEAN = false;
    private boolean FILESIZE_BOOLEAN = false;
    private String MIN_FILESIZE = "0";
    private String MAX_FILESIZE = "1000000";
    private int MIN_FILESIZE_INT = 0;
    private int MAX_FILESIZE_INT = 1000000;
    public ArrayList<SaveDevice> getREDIRECT_BLACKLISTS_RAW(){
        return REDIRECT_BLACKLISTS_RAW;
    }
    public ArrayList<SaveDevice> getREDIRECT_WHITELISTS_RAW(){
        return REDIRECT_WHITELISTS_RAW;
    }
    private boolean isDisabled = false;
    boolean defaultWhitelist = false;
    public boolean isDisabled(){
        return isDisabled;
    }

    /**
     * Maps REDIRECT_TYPE to its code and caches it in REDIRECT_TYPE_INT. An unrecognized type
     * returns 1, the same value as CUSTOM, and leaves the cached field unchanged.
     */
    public int getTypeInt(){
        int ret = 1;
        if (isCustomRedirect()){
             REDIRECT_TYPE_INT = CUSTOM;
             ret = CUSTOM;

        } else if (isFolderRedirect()){
            REDIRECT_TYPE_INT = FOLDER;
            ret = FOLDER;

        } else if (isNameRedirect()){
            REDIRECT_TYPE_INT = NAME;
            ret = NAME;
        } else if (isDeleteEmptyRedirect()){
            REDIRECT_TYPE_INT = DELETE_EMPTY;
            ret = DELETE_EMPTY;
        }
        return ret;
    }
    /**
     * Matching is by prefix, so "audioredirect" with anything after it still expands to the audio
     * list. Any other text is just lowercased, e.g. "MP4<`>Avi" gives "mp4<`>avi".
     */
    public static String extensions(String ext){
        if (ext.startsWith("movieredirect") || ext.startsWith("audioredirect") || ext.startsWith("documentredirect")){
            if (ext.startsWith("movieredirect")){
                return movies.toLowerCase();
            }else if (ext.startsWith("audioredirect")){
                return audio.toLowerCase();
            } else if (ext.startsWith("documentredirect")) {
                return documents.toLowerCase();
            }
        } else {
            return ext.toLowerCase();
        }
        return ext.toLowerCase();
    }

    /**
     * Only SMB whitelist entries are converted; where getSmbFileFromDevice returns null, null is
     * added to the list.
     */
    public ArrayList<SmbFile> getParsedWhitelistSMBFiles(){
        ArrayList<SmbFile> files = new ArrayList<>();
        for (SaveDevice s : REDIRECT_WHITELISTS_RAW){

            if (s.getAPI().equals(FileContainer.SMB)){
                files.add(getSmbFileFromDevice(s));
            }
        }
        return files;
    }


    /**
     * Only SMB blacklist entries, each turned into the string form of its SmbFile.
     */
    public ArrayList<String> getParsedBlacklistSMBStrings(){
        ArrayList<String> files = new ArrayList<>();
        for (SaveDevice s : REDIRECT_BLACKLISTS_RAW){
            if (s.getAPI().equals(FileContainer.SMB)){
               files.add(getSmbFileFromDevice(s).toString());
            }
        }
        return files;
    }
    /**
     * Every blacklist entry's directory whatever its API, including the global entries added on
     * load.
     */
    public ArrayList<String> getParsedBlacklistStrings(){
        ArrayList<String> files = new ArrayList<>();
        for (SaveDevice s : REDIRECT_BLACKLISTS_RAW){
                files.add(s.getDirectory());
        }
        return files;
    }
    /**
     * The device's type picks the credentials: "default" uses its domain, user and password,
     * "anon" uses the jcifs anonymous credentials, and "guest" uses null domain, user and
     * password. Any other type, or a malformed URL (which is printed), returns null.
     */
    public SmbFile getSmbFileFromDevice(SaveDevice s){
        SmbFile smbFile = null;

        if (s.getType().equals("default")){
            try {
                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(s.getDomain(), s.getUsername(), s.getPassword());
                smbFile = new SmbFile(s.getDirectory(), auth);
            } catch (MalformedURLException m){
                m.printStackTrace();
            }
        }
        if (s.getType().equals("anon")){
            try {
                NtlmPasswordAuthentication auth = NtlmPasswordAuthentication.ANONYMOUS;
                smbFile = new SmbFile(s.getDirectory(), auth);
            } catch (MalformedURLException m){
                m.printStackTrace();
            }
        }
        if (s.getType().equals("guest")){
            try {
                NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, null, null);
                smbFile = new SmbFile(s.getDirectory(), auth);
            } catch (MalformedURLException m){
                m.printStackTrace();
            }
        }
        return smbFile;
    }
    /**
     * Only local blacklist entries, as plain directory strings.
     */
    public ArrayList<String> getParsedBlacklistFiles(){
        ArrayList<String> files = new ArrayList<>();
        for (SaveDevice s : REDIRECT_BLACKLISTS_RAW){
            if (s.getAPI().equals(FileContainer.LOCAL)){
                files.add(s.getDirectory());
            }
        }
        return files;
    }
    public ArrayList<String> getParsedExtensions(){
        return REDIRECT_EXTENSIONS;
    }
    /**
     * Local whitelist folders, with the external storage root used only when there are no
     * whitelist entries at all. A list holding only SMB entries therefore gives an empty result.
     */
    public ArrayList<File> getParsedWhitelistFiles(){
        ArrayList<File> files = new ArrayList<>();
        for (SaveDevice s : REDIRECT_WHITELISTS_RAW){
            if (s.getAPI().equals(FileContainer.LOCAL)){
                files.add(new File(s.getDirectory()));
            }
        }
        if (REDIRECT_WHITELISTS_RAW.size() == 0){
            files.add(new File(Environment.getExternalStorageDirectory().toString()));
        }
        return files;
    }
    /**
     * Local directories come first, then SMB ones, then the storage-root fallback when the
     * whitelist is empty. Unlike getParsedWhitelistFiles, SMB paths are included.
     */
    public ArrayList<String> getParsedWhitelistStrings(){
        ArrayList<String> files = new ArrayList<>();
        for (SaveDevice s : REDIRECT_WHITELISTS_RAW){
            if (s.getAPI().equals(FileContainer.LOCAL)){
                files.add(s.getDirectory());
            }
        }
        for (SaveDevice s : REDIRECT_WHITELISTS_RAW){
            if (s.getAPI().equals(FileContainer.SMB)){
                files.add(s.getDirectory());
            }
        }
        if (REDIRECT_WHITELISTS_RAW.size() == 0){
            files.add(Environment.getExternalStorageDirectory().toString());
        }
        return files;
    }
    public SaveDevice getParsedDirectory(){
        return REDIRECT_DIRECTORY;
    }

    public String getAuthFromSmbFile(String from){
        String authString = "failed";
        for (SaveDevice s : REDIRECT_WHITELISTS_RAW){
            if (from.contains(s.getDirectory())){
                authString = s.getAuthString();
                break;
            }
        }
        return authString;
    }
    /**
     * Matches on REDIRECT_SOURCE.toString(), not its directory, and needs a loaded folder redirect
     * so that REDIRECT_SOURCE is set.
     */
    public String getAuthFromSmbSourceFile(String from){
        if (from.contains(REDIRECT_SOURCE.toString())){
            return REDIRECT_SOURCE.getAuthString();
        } else {
            return "failed";
        }

    }
}

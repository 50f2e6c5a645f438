/*
 * Holds public fields describing a redirect for a caller to fill in; the constructor only stores
 * the context and resolves REDIRECT_FILE.
 */
package zenraren.redirects.redirect;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class ConvertRedirect {
    public Context context;
    public ArrayList<String> REDIRECT_WHITELIST_DIRS, REDIRECT_BLACKLIST_DIRS;
    public File REDIRECT_FILE;
    public String REDIRECT_VERSION, REDIRECT_TYPE, REDIRECT_DIRECTORY;
    public boolean RENAME_FILES_BOOLEAN, MINMAX_FILESIZE_BOOLEAN, COPY_FILES;
    public int MIN_FILESIZE, MAX_FILESIZE;
    public String[] REDIRECT_EXTENSIONS;
    public ConvertRedirect(String File, Context context){
        this.context = context;
        // The given name is resolved inside the app's private files directory, e.g. "x" becomes
        // <filesDir>/x.
        this.REDIRECT_FILE = new File(context.getFilesDir() + "/"+File);

    }


}

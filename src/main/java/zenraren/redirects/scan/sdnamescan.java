/*
 * Passes byName true to scanrules.local, so each word is a case-insensitive substring of the file
 * name, with blacklist and size limits applied along the way.
 */
package zenraren.redirects.scan;

import java.io.File;
import java.util.ArrayList;

/**
 * Files under dir whose name contains one of words.
 */
public class sdnamescan {
    public static ArrayList<File> main(String dir, ArrayList<String> words, ArrayList<String> blacklist,
                                       boolean sizeLimited, long min, long max) {
        ArrayList<File> found = new ArrayList<File>();
        scanrules.local(new File(dir), words, true, blacklist, sizeLimited, min, max, found);
        return found;
    }
}

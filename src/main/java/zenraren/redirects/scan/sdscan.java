package zenraren.redirects.scan;

import java.io.File;
import java.util.ArrayList;

/**
 * Files under dir whose extension is in extensions (written without the period).
 */
public class sdscan {
    public static ArrayList<File> main(String dir, ArrayList<String> extensions, ArrayList<String> blacklist,
                                       boolean sizeLimited, long min, long max) {
        ArrayList<File> found = new ArrayList<File>();
        scanrules.local(new File(dir), extensions, false, blacklist, sizeLimited, min, max, found);
        return found;
    }
}

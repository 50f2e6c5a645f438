package zenraren.redirects.scan;

import java.io.File;
import java.util.ArrayList;

/**
 * Every file under root, within the size limits.
 */
public class folderScan {
    public static ArrayList<File> main(File root, boolean sizeLimited, long min, long max) {
        ArrayList<File> found = new ArrayList<File>();
        scanrules.local(root, null, false, null, sizeLimited, min, max, found);
        return found;
    }
}

package zenraren.redirects.scan;

import java.io.File;
import java.util.ArrayList;

/**
 * The paths of the folders sdemptyscan would delete under dir; nothing is deleted.
 */
public class sdemptyscannondestructive {
    public static ArrayList<String> main(String dir, ArrayList<String> blacklist) {
        ArrayList<String> found = new ArrayList<String>();
        if (!scanrules.isBlacklisted(dir, blacklist)) {
            scanrules.emptyLocal(new File(dir), blacklist, false, found);
        }
        return found;
    }
}

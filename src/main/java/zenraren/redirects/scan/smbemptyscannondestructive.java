package zenraren.redirects.scan;

import java.util.ArrayList;

import jcifs.smb.SmbFile;

/**
 * The URLs of the folders sdemptyscan would delete under dir; nothing is deleted.
 */
public class smbemptyscannondestructive {
    public static ArrayList<String> main(SmbFile dir, ArrayList<String> blacklist) {
        ArrayList<String> found = new ArrayList<String>();
        if (dir != null && !scanrules.isBlacklisted(dir.getPath(), blacklist)) {
            scanrules.emptySmb(dir, blacklist, false, found);
        }
        return found;
    }
}

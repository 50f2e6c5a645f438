package zenraren.redirects.scan;

import java.util.ArrayList;

import jcifs.smb.SmbFile;

/**
 * Files under dir whose extension is in extensions (written without the period).
 */
public class smbscan {
    public static ArrayList<SmbFile> main(SmbFile dir, ArrayList<String> extensions, ArrayList<String> blacklist,
                                          boolean sizeLimited, long min, long max) {
        ArrayList<SmbFile> found = new ArrayList<SmbFile>();
        scanrules.smb(dir, extensions, false, blacklist, sizeLimited, min, max, found);
        return found;
    }
}

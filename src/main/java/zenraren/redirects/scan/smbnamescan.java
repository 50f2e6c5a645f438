/*
 * Collects matching SMB files into a new list by handing every argument to scanrules.smb, which
 * fills the list it is given.
 */
package zenraren.redirects.scan;

import java.util.ArrayList;

import jcifs.smb.SmbFile;

/**
 * Files under dir whose name contains one of words.
 */
public class smbnamescan {
    public static ArrayList<SmbFile> main(SmbFile dir, ArrayList<String> words, ArrayList<String> blacklist,
                                          boolean sizeLimited, long min, long max) {
        ArrayList<SmbFile> found = new ArrayList<SmbFile>();
        // True here where smbscan passes false, the only difference between the two scans.
        scanrules.smb(dir, words, true, blacklist, sizeLimited, min, max, found);
        return found;
    }
}

/*
 * scanrules.smb gets no word list and no blacklist, so only the size limits filter; a null root
 * yields an empty list.
 */
package zenraren.redirects.scan;

import java.util.ArrayList;

import jcifs.smb.SmbFile;

/**
 * Every file under root, within the size limits.
 */
public class smbfolderScan {
    public static ArrayList<SmbFile> main(SmbFile root, boolean sizeLimited, long min, long max) {
        ArrayList<SmbFile> found = new ArrayList<SmbFile>();
        scanrules.smb(root, null, false, null, sizeLimited, min, max, found);
        return found;
    }
}

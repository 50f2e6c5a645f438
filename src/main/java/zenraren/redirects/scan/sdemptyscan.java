package zenraren.redirects.scan;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jcifs.smb.SmbFile;

/**
 * Deletes every empty folder under dir, and the folders left empty by that, until none is left.
 * dir itself and blacklisted folders (with all under them) stay.
 */
public class sdemptyscan {
    /**
     * An smb:// URL is opened with jcifs' default (guest) login, since a string carries no
     * credentials.
     */
    public static void main(String dir, ArrayList<String> blacklist) {
        if (dir.startsWith("smb://")) {
            try {
                main(new SmbFile(dir), blacklist);
            } catch (MalformedURLException m) {
                m.printStackTrace();
            }
        } else if (!scanrules.isBlacklisted(dir, blacklist)) {
            scanrules.emptyLocal(new File(dir), blacklist, true, new ArrayList<String>());
        }
    }

    public static void main(SmbFile dir, ArrayList<String> blacklist) {
        if (dir != null && !scanrules.isBlacklisted(dir.getPath(), blacklist)) {
            scanrules.emptySmb(dir, blacklist, true, new ArrayList<String>());
        }
    }
}

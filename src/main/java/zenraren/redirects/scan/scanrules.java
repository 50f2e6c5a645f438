/*
 * Recursive tree walks behind the local and SMB scanners. local and smb add every file passing
 * matches and inSize to a list the caller supplies, pruning blacklisted folders. emptyLocal and
 * emptySmb walk bottom-up to find, and optionally delete, folders that hold nothing but other such
 * folders. The found list is only appended to, so reusing it across calls accumulates results.
 */
package zenraren.redirects.scan;

import java.io.File;
import java.util.ArrayList;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Rules the scanners share. Names and extensions match in any case; a blacklisted folder is
 * skipped with everything under it; size limits are whole MB, both ends included.
 */
final class scanrules {
    /**
     * 1024 * 1024 bytes, so a limit of 5 reaches up to 5,242,880 bytes.
     */
    static final long MB = 1024 * 1024;

    static boolean isBlacklisted(String path, ArrayList<String> blacklist) {
        if (blacklist == null) return false;
        path = trim(path);
        for (String b : blacklist) {
            b = trim(b);
            // Matching is by whole path segments: with the entry "/sdcard/DCIM/", both
            // "/sdcard/DCIM" and "/sdcard/DCIM/x" match after trimming, but "/sdcard/DCIMold" does
            // not. An empty blacklist blocks nothing.
            if (path.equals(b) || path.startsWith(b + "/")) return true;
        }
        return false;
    }

    private static String trim(String path) {
        // Only one trailing slash is removed.
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    static boolean inSize(long length, boolean sizeLimited, long min, long max) {
        // With min 1 and max 2, a 1,500,000-byte file passes and a 500,000-byte file does not.
        return !sizeLimited || (length >= min * MB && length <= max * MB);
    }

    /**
     * No word list takes every file. Extensions are written without the period.
     */
    static boolean matches(String name, ArrayList<String> words, boolean byName) {
        if (words == null) return true;
        name = name.toLowerCase();
        for (String w : words) {
            // An empty word is skipped so that contains("") cannot make it match every name; a
            // list of only empty words matches nothing.
            if (w.length() == 0) continue;
            w = w.toLowerCase();
            // By extension, "jpg" matches "a.JPG" but not "jpg" or "a.jpgx"; by name, "cat"
            // matches "Concatenate.txt".
            if (byName ? name.contains(w) : name.endsWith("." + w)) return true;
        }
        return false;
    }

    static void local(File dir, ArrayList<String> words, boolean byName, ArrayList<String> blacklist,
                      boolean sizeLimited, long min, long max, ArrayList<File> found) {
        if (isBlacklisted(dir.toString(), blacklist)) return;
        File[] children = dir.listFiles();
        // Null when dir cannot be listed or is not a directory; that branch of the scan just ends.
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                local(child, words, byName, blacklist, sizeLimited, min, max, found);
            } else if (child.isFile() && matches(child.getName(), words, byName)
                    && inSize(child.length(), sizeLimited, min, max)) {
                found.add(child);
            }
        }
    }

    /**
     * A folder that cannot be listed is left out; the rest of the scan goes on.
     */
    static void smb(SmbFile dir, ArrayList<String> words, boolean byName, ArrayList<String> blacklist,
                    boolean sizeLimited, long min, long max, ArrayList<SmbFile> found) {
        if (dir == null || isBlacklisted(dir.getPath(), blacklist)) return;
        try {
            // The catch also covers the per-child calls, so an exception partway through drops the
            // rest of that folder's children while files already added stay in found.
            for (SmbFile child : dir.listFiles()) {
                if (child.isDirectory()) {
                    smb(child, words, byName, blacklist, sizeLimited, min, max, found);
                } else if (child.isFile() && matches(child.getName(), words, byName)
                        && inSize(child.length(), sizeLimited, min, max)) {
                    found.add(child);
                }
            }
        } catch (SmbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists, children first, every folder under dir that is empty or holds only such folders, and
     * deletes them when delete is set. Returns whether dir itself ends up empty.
     */
    static boolean emptyLocal(File dir, ArrayList<String> blacklist, boolean delete, ArrayList<String> found) {
        File[] children = dir.listFiles();
        // An unlistable folder counts as not empty, so its parent is kept as well.
        if (children == null) return false;
        boolean empty = true;
        for (File child : children) {
            // A file, a blacklisted folder or a non-empty folder makes dir non-empty. For dir/a/b
            // with b empty: b is added and deleted, a's loop then ends empty, and a is added and
            // deleted.
            if (child.isDirectory() && !isBlacklisted(child.toString(), blacklist)
                    && emptyLocal(child, blacklist, delete, found)) {
                found.add(child.toString());
                // If the delete fails, dir is reported non-empty and kept, although the child's
                // path is already in found.
                if (delete && !child.delete()) empty = false;
            } else {
                empty = false;
            }
        }
        return empty;
    }

    static boolean emptySmb(SmbFile dir, ArrayList<String> blacklist, boolean delete, ArrayList<String> found) {
        SmbFile[] children;
        try {
            children = dir.listFiles();
        } catch (SmbException e) {
            e.printStackTrace();
            // An unlistable folder counts as not empty, so its parent is kept.
            return false;
        }
        boolean empty = true;
        for (SmbFile child : children) {
            try {
                if (child.isDirectory() && !isBlacklisted(child.getPath(), blacklist)
                        && emptySmb(child, blacklist, delete, found)) {
                    found.add(child.getPath());
                    // jcifs reports a failed delete by throwing SmbException, which the catch
                    // below turns into a non-empty parent.
                    if (delete) child.delete();
                } else {
                    empty = false;
                }
            } catch (SmbException e) {
                e.printStackTrace();
                empty = false;
            }
        }
        return empty;
    }
}

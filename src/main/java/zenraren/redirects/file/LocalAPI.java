/*
 * Packs a folder tree into one zip archive. zipFileAtPath opens the output stream and hands the
 * source folder to addToZip, which recurses through subfolders and writes one entry per regular
 * file, joining folder names with "/". Folders get no entries of their own, so empty folders are
 * absent from the archive.
 */
package zenraren.redirects.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class LocalAPI {
    Context context;

    public LocalAPI(Context context) {
        this.context = context;
    }

    /**
     * Zips every file under sourceFolder into zipPath. Entry names start with the source folder's
     * own name, e.g. "files/redirects/x/id.txt", as app/Decompress reads them. Returns false if
     * anything fails.
     */
    public static boolean zipFileAtPath(String sourceFolder, String zipPath) {
        File source = new File(sourceFolder);
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
            try {
                addToZip(out, source, source.getName());
            } finally {
                // Closing in finally writes the zip's end records even when addToZip throws; that
                // IOException still reaches the catch, which returns false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // listFiles gives null for a folder that cannot be listed; that folder is skipped and
            // the zip still succeeds.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(entryName));
            FileInputStream in = new FileInputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}

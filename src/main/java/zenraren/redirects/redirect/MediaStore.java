/*
 * Records file operations in memory: deleted files go in one list, and moves and copies go as
 * fromto pairs in two separate lists, each appended in call order.
 */
package zenraren.redirects.redirect;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class MediaStore {

    ArrayList<File> deletedFiles = new ArrayList<>();
    ArrayList<fromto> movedFiles = new ArrayList<>();
    ArrayList<fromto> copiedFiles = new ArrayList<>();
    Context context;
    public MediaStore(Context context){
        this.context = context;

    }
    public void addDeletedFile(File deletedFile){
        deletedFiles.add(deletedFile);

    }
    /**
     * The destination comes first and the source second, the reverse of the usual from/to order.
     */
    public void addMovedFile(File To, File From){
        fromto MOVED = new fromto();
        MOVED.setTo(To);
        MOVED.setFrom(From);
        movedFiles.add(MOVED);
    }
    public void addCopiedFile(File copyTo, File copyFrom){
        fromto COPIED = new fromto();
        COPIED.setTo(copyTo);
        COPIED.setFrom(copyFrom);
        copiedFiles.add(COPIED);
    }
}

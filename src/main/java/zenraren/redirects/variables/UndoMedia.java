/*
 * Records file copies and moves between local File and SmbFile locations so they can be logged for
 * undo, and tracks which local files appeared or vanished so the media store can be updated. Each
 * add overload appends one text record with source, target, move flag and direbefore flag. Each
 * side is tagged "file" or "smbfile", with an auth string after SMB sides, and the parts are
 * joined by SUBSPLIT and MAINSPLIT. saveUndoData writes the records to a timestamped undo.txt, and
 * addToMedia rescans the tracked files. Both read only what earlier add calls have collected.
 */
package zenraren.redirects.variables;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;

public class UndoMedia {
    private Context context;
    /**
     * One serialized record per add call, e.g. add(File,File,MOVE) gives
     * "/a.mp3"+SUBSPLIT+"file"+MAINSPLIT+"/b.mp3"+SUBSPLIT+"file"+MAINSPLIT+"0"+MAINSPLIT+"false".
     */
    ArrayList<String> media = new ArrayList<>();
    /**
     * Local targets only; overloads whose target is an SmbFile never add here.
     */
    ArrayList<File> added = new ArrayList<>();
    /**
     * Local sources of moves, plus anything passed to addDeleted.
     */
    ArrayList<File> deleted = new ArrayList<>();
    /**
     * Compared by value in the add overloads: only MOVE marks a source as deleted, and any other
     * value is treated like a copy.
     */
    public static int MOVE = 0;
    public static int COPY = 1;

    public UndoMedia(Context context){
        this.context = context;
    }

    /**
     * The target is remote, so only the source can be tracked locally; direbefore is recorded as
     * "false".
     */
    public void add(File source, SmbFile target, String targetauth, int move){
        media.add(source.toString()+ Util.SUBSPLIT+"file"+ Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+targetauth + Util.MAINSPLIT + move+ Util.MAINSPLIT + "false");
        if(move == MOVE)deleted.add(source);
    }

    public void add(File source, File target, int move){
        media.add(source.toString()+ Util.SUBSPLIT+"file"+ Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"file"+ Util.MAINSPLIT+move+ Util.MAINSPLIT + "false");
        if(move == MOVE)deleted.add(source);
        added.add(target);
    }

    /**
     * Neither side is local, so only the record is kept and neither list changes.
     */
    public void add(SmbFile source,String sourceauth, SmbFile target, String targetauth, int move){
        media.add(source.toString()+ Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+sourceauth + Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+targetauth + Util.MAINSPLIT+move+ Util.MAINSPLIT + "false");
    }

    /**
     * A remote source is never put in deleted, even for a move; only the local target is tracked.
     */
    public void add(SmbFile source,String sourceauth, File target, int move){
        media.add(source.toString()+ Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+sourceauth + Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"file"+ Util.MAINSPLIT+move+ Util.MAINSPLIT + "false");
        added.add(target);
    }

    public void add(File source, SmbFile target, String targetauth, int move, boolean direbefore){
        media.add(source.toString()+ Util.SUBSPLIT+"file"+ Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+targetauth + Util.MAINSPLIT + move + Util.MAINSPLIT+direbefore);
        if(move == MOVE)deleted.add(source);
    }

    public void addAdded(File file){
        added.add(file);
    }

    public void addDeleted(File file){
        deleted.add(file);
    }

    public void add(File source, File target, int move, boolean direbefore){
        media.add(source.toString()+ Util.SUBSPLIT+"file"+ Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"file"+ Util.MAINSPLIT+move+ Util.MAINSPLIT+direbefore);
        if(move == MOVE)deleted.add(source);
        added.add(target);
    }

    public void add(SmbFile source,String sourceauth, SmbFile target, String targetauth, int move, boolean direbefore){
        media.add(source.toString()+ Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+sourceauth + Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+targetauth + Util.MAINSPLIT +move+ Util.MAINSPLIT+direbefore);
    }

    public void add(SmbFile source,String sourceauth, File target, int move, boolean direbefore){
        media.add(source.toString()+ Util.SUBSPLIT+"smbfile"+ Util.SUBSPLIT+sourceauth + Util.MAINSPLIT + target.toString() + Util.SUBSPLIT+"file"+ Util.MAINSPLIT+move+ Util.MAINSPLIT+direbefore);
        added.add(target);
    }

    /**
     * Does nothing when no records exist. Each record is followed by UNDOSPLIT, the last one
     * included. The folder is named by date and time down to seconds, so two saves in the same
     * second write to the same undo.txt, and writeStringToFile replaces its contents. A write
     * failure is ignored.
     */
    public void saveUndoData(){
        if(media.size()>0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            File undolog = new File(context.getFilesDir() + "/undolog/" + dateFormat.format(cal.getTime()) + "/undo.txt");
            String all = "";
            for (String s : media) {
                all += s + Util.UNDOSPLIT;
            }
            try {
                FileUtils.writeStringToFile(undolog, all);
            } catch (IOException e) {

            }
        }
    }

    /**
     * Reverses deleted in place, so each call flips its order relative to the previous call.
     */
    public void addToMedia(){
        Collections.reverse(deleted);
        for(File file:added) {
            if(file.exists())
                MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("Redirect", "file " + path + " was scanned successfully: " + uri);
                    }
                });
        }
        for (File file : deleted) {
            // A source that is already gone is sent to the media scanner so its stale media-store
            // entry can be refreshed.
            if(!file.exists()) {
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                if(file.exists())file.delete();
            }
        }
        // empty added files are dropped from the media store and deleted
        for(File file : added){
            BufferedReader br;
            try {
                // Opening a missing added file throws FileNotFoundException, which is caught here,
                // so that file is skipped. A file is removed only when its length is 0 and its
                // first readLine returns null.
                br = new BufferedReader(new FileReader(file.toString()));
                if(file.exists() && file.length()==0 && br.readLine()==null){
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                    if(file.exists())file.delete();
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

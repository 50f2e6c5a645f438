/*
 * Undoes a recorded redirect run. The intent's "File" extra names an entry under files/undolog,
 * and that log is replayed in reverse, moving files back or deleting copies. A directory entry is
 * read in the undo.txt format, which covers local and SMB paths and records a move flag for each
 * entry. A plain file is read in the older two-field format. The work runs synchronously on the
 * IntentService worker thread, and the instance fields carry the log data, counters and
 * notification builder between these methods.
 */
package zenraren.redirects.background;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.app.Util;
import zenraren.redirects.app.myR;
import zenraren.redirects.file.smbAPI;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.variables.UndoMedia;

public class undoservice extends IntentService {
	
	/**
	 * These fields live as long as the service instance; parents and restoredpaths are not reset
	 * between intents.
	 */
	ArrayList<String> datalist; File ffrom; File fto; String data;Boolean ift = true;String item;NotificationManager mNotifyManager;NotificationCompat.Builder mBuilder;
	/**
	 * fail is reset for each intent and success is derived at the end as records minus failures.
	 */
	int success;	int fail;HashSet<String> parents = new HashSet<String>();String movefrom;String moveto;ArrayList<String> restoredpaths = new ArrayList<String>();
	
	public undoservice() {
		super("runallservice");
	}

	/** * The IntentService calls this method from the default worker thread with the intent that started * the service. When this method returns, IntentService stops the service, as appropriate.  */
	@Override
	protected void onHandleIntent(Intent intent) {
			// ift is reset so a log that failed to load in an earlier intent does not block this
			// one.
			fail = 0;ift = true;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefEditor = prefs.edit();
			// Nothing in this class sets this flag back to false.
			prefEditor.putBoolean("service1runstate", true);
			prefEditor.commit();
			Intent notificationIntent = new Intent(getApplicationContext(),main_tabactivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent, 0);
			// item, taken from the "File" extra, picks both the undo log path and the notification
			// title.
			Bundle bundle = intent.getExtras();item = bundle.getString("File");Bitmap bm = BitmapFactory.decodeResource(getResources(), myR.drawable.history);mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(this);mBuilder.setContentTitle("Reversing - "+item).setContentText("Extrapolating Undo data").setSmallIcon(myR.drawable.smallicon).setLargeIcon(bm).setContentIntent(contentIntent);
			// Every notify here and in updateNotification uses id 2, so each one replaces the same
			// notification.
			mNotifyManager.notify(2, mBuilder.build());		
			runallredirects runner = new runallredirects();
			ArrayList<String> passing = new ArrayList<String>();
			// The undo runs here, on the service's worker thread, so the service stops only after it.
			runner.doInBackground(passing);		
	}

	
	public void updateNotification(){
		mNotifyManager.notify(2, mBuilder.build());
	}
	
	/**
	 * Records are separated by "<:>" and fields by "<`>". Field 0 is the original path and field 1
	 * is where the file went. The list is reversed so the most recent operation is undone first.
	 */
	public void legacyUndo() {
		File undolog = new File(getFilesDir()+ "/undolog/" + item);
		try {
			data = FileUtils.readFileToString(undolog, Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
			ift = false;
			Log.v("Redirect","Undo File does not exist");
		}
		if (ift) {
			datalist = new ArrayList<String>(Arrays.asList(data.split("<:>")));data = null;
			Collections.reverse(datalist);int incr = 0;mBuilder.setContentText("Reversing/Undoing Redirect Data");updateNotification();
			for (String s : datalist) {
				String[] split = s.split("<`>");
				// Records without exactly two fields are skipped but still count toward
				// datalist.size() in the final percentage.
				if (split.length == 2) {
					 movefrom = split[1];moveto = split[0];
					ffrom = new File(movefrom);
					fto = new File(moveto);restoredpaths.add(moveto);parents.add(fto.getParentFile().toString());
					// When both paths exist with equal length, the redirected file is treated as a
					// copy and removed. Otherwise it is moved back, and FileUtils.moveFile throws
					// if the original path already exists, which counts as one failure.
					if (ffrom.exists() && fto.exists() && ffrom.length() == fto.length()) {
						ffrom.delete();
					} else {
						try {
							FileUtils.moveFile(ffrom, fto);
						} catch (IOException e) {
							fail = fail + 1;
							e.printStackTrace();
						}
					}
					
					mBuilder.setProgress(datalist.size(),incr++,false);updateNotification();
				}
			}
			// Worked example: 10 records with 2 failures give success 8 and percent 80. The
			// notification is cancelled and then posted again under the same id with the result.
			rescan(this);mNotifyManager.cancel(2);success = (datalist.size() - fail);float percent = 100 * ((float) success / datalist.size());
			mBuilder.setContentTitle("Undo " + Math.round(percent) + "% successful").setProgress(0, 0, false).setContentText(success + " Undo operations were successful");updateNotification();
			// removeExtension drops the last extension, so "run.txt" becomes "run
			// (Undone).txt".
			undolog.renameTo(new File(FilenameUtils.removeExtension(undolog.toString()) + "    (Undone).txt"));
		}
	}
	
	/**
	 * Records are split by Util.UNDOSPLIT and fields by Util.MAINSPLIT. Field 0 describes the
	 * source and field 1 the destination, each as path, API ("smbfile" or "file") and, for SMB, an
	 * auth string at index 2. Field 2 is the operation code and field 3 says whether the
	 * destination existed before.
	 */
	public void newUndo() {
		File undolog = new File(getFilesDir()+ "/undolog/" + item + "/undo.txt");
		try {
			data = FileUtils.readFileToString(undolog, Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
			ift = false;
		}
		if (ift) {
			datalist = new ArrayList<String>(Arrays.asList(data.split(Util.UNDOSPLIT)));
			Collections.reverse(datalist);int incr = 0;mBuilder.setContentText("Reversing/Undoing Redirect Data");updateNotification();
			UndoMedia undo = new UndoMedia(getApplicationContext());
			for (String s : datalist) {
				String[] split = s.split(Util.MAINSPLIT);
				String[] fRaw = split[0].split(Util.SUBSPLIT);String[] tRaw = split[1].split(Util.SUBSPLIT);
				String fFile = fRaw[0];String tFile = tRaw[0];String fAPI = fRaw[1];String tAPI = tRaw[1];
				boolean smbFrom = false;boolean smbTo = false;File fromFile = null;File toFile = null;SmbFile fromSMBFile = null;SmbFile toSMBFile = null;
				if(fAPI.equals("smbfile")){
					smbFrom = true;
					try {
						fromSMBFile = new SmbFile(fFile,SaveDevice.getAuthFromString(fRaw[2]));
					} catch (MalformedURLException e2) {
						e2.printStackTrace();
					}
				}else if (fAPI.equals("file")){
					fromFile = new File(fFile);
				}
				if(tAPI.equals("smbfile")){
					smbTo = true;
					try {
						toSMBFile = new SmbFile(tFile,SaveDevice.getAuthFromString(tRaw[2]));
					} catch (MalformedURLException e2) {
						e2.printStackTrace();
					}
				}else if (tAPI.equals("file")){
					toFile = new File(tFile);
				}
				boolean isMove; 
					// Any code other than UndoMedia.MOVE is handled as a copy.
					if(Integer.parseInt(split[2]) == UndoMedia.MOVE){
						isMove = true;
					} else {
						isMove = false;
					}
				boolean EXISTED_BEFORE = Boolean.parseBoolean(split[3]);
				
				// The branch is chosen by which sides are SMB. In each branch a thrown exception
				// counts as one failure, and the loop moves on to the next record.
				if(smbFrom && smbTo){
					try{
						// A copy is removed only if its destination did not exist before and both
						// sides have equal length. A copy that overwrote an existing file is left
						// in place, so that earlier file is kept.
						if (!isMove && !EXISTED_BEFORE && fromSMBFile.exists() && toSMBFile.exists() && fromSMBFile.length() == toSMBFile.length()) {
							toSMBFile.delete();
						}
						if (isMove){
							// A move is reversed by moving the destination back to the source
							// path.
							smbAPI.moveSmbFiletoSmbFile(toSMBFile, fromSMBFile);
						}
					}catch (IOException e) {
						fail = fail + 1;
					}
					catch (Exception e1){
						fail = fail + 1;
					}
				}
				else if(smbFrom && !smbTo){
					try {
						if (!isMove && !EXISTED_BEFORE && fromSMBFile.exists() && toFile.exists() && fromSMBFile.length() == toFile.length()) {
							toFile.delete();
						}
						if (isMove){
							smbAPI.moveFiletoSmbFile(toFile, fromSMBFile);
							// Local files removed or added are recorded in undo, and addToMedia
							// handles them after the loop.
							undo.addDeleted(toFile);
					}
					} catch (IOException e) {
						fail = fail + 1;
					}catch (Exception e1){
						fail = fail + 1;
					}
				}
				else if(!smbFrom && smbTo){
					try {
						// A failed check of the copy counts as one failure; the move back still runs
						try {
							if (!isMove && !EXISTED_BEFORE && fromFile.exists() && toSMBFile.exists() && fromFile.length() == toSMBFile.length()) {
								toSMBFile.delete();
							}
						} catch (IOException e) {
							fail = fail + 1;
							e.printStackTrace();
						}
						if (isMove){
							smbAPI.moveSmbFiletoLocalFile(toSMBFile, fromFile);
							undo.addAdded(fromFile);
					}
					} catch (Exception e1){
						fail = fail + 1;
					}
				}else {
					try {
						if (!smbFrom && !smbTo){
							if (!isMove && !EXISTED_BEFORE && fromFile.exists() && toFile.exists() && fromFile.length() == toFile.length()) {
								toFile.delete();
								undo.addDeleted(toFile);
						    }
						    if (isMove){
							    FileUtils.moveFile(toFile, fromFile);
							    undo.addDeleted(toFile);
							    undo.addAdded(fromFile);
						    }
						}
					}catch (IOException e) {
						fail = fail + 1;
					}    
					catch (Exception e1){
						fail = fail + 1;
					}
				}	
				
	            mBuilder.setProgress(datalist.size(),incr++,false);updateNotification();
			}
			// Worked example: 4 records with 1 failure give success 3 and percent 75.
			undo.addToMedia();success = (datalist.size() - fail);float percent = 100 * ((float) success / datalist.size());
			mBuilder.setContentTitle("Undo " + Math.round(percent) + "% successful").setProgress(0, 0, false).setContentText(success + " Undo operations were successful");updateNotification();
			mNotifyManager.notify(2, mBuilder.build());
		}
	}
	/**
	 * onHandleIntent calls doInBackground directly, so it runs on the service's worker thread.
	 * AsyncTask runs onPreExecute and onPostExecute only for a task started through execute().
	 */
	public class runallredirects extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... passing2) {
			File undolog = new File(getFilesDir()+ "/undolog/"+ item);
			// A directory means the newer format and a plain file the legacy one. If neither
			// exists, nothing runs and the notification keeps its first text.
			if(undolog.isDirectory()){
				newUndo();
			}else if (undolog.isFile()){
				legacyUndo();
			}			
			ArrayList<String> passed = new ArrayList<String>();
			return passed;
		}

		@Override
		public void onPostExecute(ArrayList<String> passed) {
	    	 stopForeground(true);undoservice.this.stopSelf();
		}

		@Override
		public void onPreExecute() {
		}
	}	
	
	/**
	 * On API 18 and above each restored path is scanned individually; below that, one
	 * ACTION_MEDIA_SCANNER_SCAN_FILE broadcast is sent per parent directory. restoredpaths is set at
	 * declaration, so the null check always passes.
	 */
	public void rescan(Context arg1){
		// Only legacyUndo fills restoredpaths and parents; newUndo hands its paths to UndoMedia
		// instead.
		if(restoredpaths!=null){
		mBuilder.setProgress(0,0,true);mBuilder.setContentText("Adding moved files to Media Database");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			for(String rescanf:restoredpaths){
			    // scanFile is asynchronous and the callback is empty, so rescan returns before the
			    // scans finish.
			    MediaScannerConnection.scanFile(arg1, new String[] { rescanf }, null,
			            new MediaScannerConnection.OnScanCompletedListener() {
			        public void onScanCompleted(String path, Uri uri) {
	
			        }
			    });
			}
		}
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ){
		  if(parents.size()>0){
			  for(String rescan:parents){
				  arg1.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+rescan)));
	  	}
	    }
	  }
	  }
	}
	
}

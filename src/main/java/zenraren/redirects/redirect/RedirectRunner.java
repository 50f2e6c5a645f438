package zenraren.redirects.redirect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.activities.splash;
import zenraren.redirects.app.myR;
import zenraren.redirects.file.LocalAPI;
import zenraren.redirects.file.smbAPI;
import zenraren.redirects.scan.folderScan;
import zenraren.redirects.scan.sdemptyscan;
import zenraren.redirects.scan.sdnamescan;
import zenraren.redirects.scan.sdscan;
import zenraren.redirects.scan.smbfolderScan;
import zenraren.redirects.scan.smbnamescan;
import zenraren.redirects.scan.smbscan;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.FileContainer;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.variables.UndoMedia;

/**
 * Per-run state lives in fields that onStartCommand assigns before it starts a task. The
 * AsyncTasks read those fields from a background thread, so that assignment has to come first.
 */
public class RedirectRunner extends Service
{

	
	/**
	 * Comes from the "single" extra. When true, only singleName is run, and executeRedirect runs
	 * it even if the rule is disabled. A start intent without extras leaves the value from the
	 * previous start in place.
	 */
	boolean runSingle = false;
	/**
	 * Name of the rule folder to run when runSingle is true. runsingleredirect passes it straight
	 * to executeRedirect.
	 */
	String singleName = "";
	/**
	 * The "redirects" folder under the app's private files directory. Each subdirectory is one
	 * saved rule whose folder name is passed to executeRedirect. Plain files found directly in it
	 * are old-format rules that convertOldRedirects turns into the current form.
	 */
	File ROOT_REDIRECT_FILE;
	/**
	 * Kept after createNotification, although the later updates reach the notification through
	 * startForeground rather than through this manager.
	 */
	NotificationManager mNotifyManager;
	/**
	 * The single builder behind the ongoing notification. Every status change edits this builder
	 * and then calls updateNotification, so title, text and progress persist from one update to
	 * the next.
	 */
	NotificationCompat.Builder mBuilder;
	/**
	 * Collects every completed transfer during a run. The transfer branches add entries, and the
	 * runners finish with addToMedia and then saveUndoData.
	 */
	UndoMedia undoMedia;
	LocalAPI localApi;
	
	
	/**
	 * Transfer modes for local source files, as returned by getTypefromFile. Values 0 to 5 target
	 * a local destination and 6 to 11 an SMB destination. Within each half, the three move modes
	 * come before the three copy modes, in rename, ignore, overwrite order.
	 */
	final int MOVE_RENAME_LOCALTOLOCAL = 0;
	final int MOVE_IGNORE_LOCALTOLOCAL = 1;
	final int MOVE_OVERWRITE_LOCALTOLOCAL = 2;
	final int COPY_RENAME_LOCALTOLOCAL = 3;
	final int COPY_IGNORE_LOCALTOLOCAL = 4;
	final int COPY_OVERWRITE_LOCALTOLOCAL = 5;
	
	final int MOVE_RENAME_LOCALTOSMB = 6;
	final int MOVE_IGNORE_LOCALTOSMB = 7;
	final int MOVE_OVERWRITE_LOCALTOSMB = 8;
	final int COPY_RENAME_LOCALTOSMB = 9;
	final int COPY_IGNORE_LOCALTOSMB = 10;
	final int COPY_OVERWRITE_LOCALTOSMB = 11;
	
	/**
	 * None of the switches below has a case for this value, so a run that gets it transfers
	 * nothing in that method.
	 */
	final int NAUGHTY = 666; //returned for users who have not paid, blocks smb transfers
	
	/**
	 * Modes for SMB source files, as returned by getTypefromSmbFile. They reuse the numbers 0 to
	 * 11 in the same order as the local-source constants, so a value alone does not say which
	 * source kind it belongs to. Only the method that produced it does.
	 */
	final int MOVE_RENAME_SMBTOLOCAL = 0;
	final int MOVE_IGNORE_SMBTOLOCAL = 1;
	final int MOVE_OVERWRITE_SMBTOLOCAL = 2;
	final int COPY_RENAME_SMBTOLOCAL = 3;
	final int COPY_IGNORE_SMBTOLOCAL = 4;
	final int COPY_OVERWRITE_SMBTOLOCAL = 5;
	
	final int MOVE_RENAME_SMBTOSMB = 6;
	final int MOVE_IGNORE_SMBTOSMB = 7;
	final int MOVE_OVERWRITE_SMBTOSMB = 8;
	final int COPY_RENAME_SMBTOSMB = 9;
	final int COPY_IGNORE_SMBTOSMB = 10;
	final int COPY_OVERWRITE_SMBTOSMB = 11;
	
	
	/**
	 * Returning null means clients cannot bind. The service runs only through startService and
	 * onStartCommand.
	 */
	public IBinder onBind(Intent arg0)
	{
		return null;
	}


	/**
	 * Sets up one run and starts it off the main thread. The transfers use blocking file and
	 * network calls, so they are done in an AsyncTask's doInBackground, not here.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		
		
		// The extras are read only when present. A start with a null intent or no extras keeps
		// runSingle and singleName from before, which are false and "" on a fresh instance.
		if (intent != null && intent.getExtras() != null)
		{
			runSingle = intent.getExtras().getBoolean("single");
			singleName = intent.getExtras().getString("name");
		}
		
		// Must come before either task starts, because every run method and both tasks use
		// mBuilder. It also puts the service in the foreground right away.
		createNotification();
		// Resolves to <filesDir>/redirects/. mkdirs makes sure that listFiles in runAllRedirects
		// has a directory to read.
		ROOT_REDIRECT_FILE = new File(getFilesDir() + "/" + "redirects/");
		
		ROOT_REDIRECT_FILE.mkdirs();
		// A fresh UndoMedia for each start command, so entries from an earlier run are not carried
		// into this one.
		undoMedia = new UndoMedia(getApplicationContext());
		
		
		
		localApi = new LocalAPI(getApplicationContext());
		
		// Picks the task. Both tasks ignore the empty list they are given and work only through
		// the fields set above.
		if (runSingle == true)
		{
			runsingleredirect runner = new runsingleredirect();
			ArrayList<String> passing = new ArrayList<String>();
			runner.execute(passing);
		}
		else
		{
			runallredirects runner = new runallredirects();
			ArrayList<String> passing = new ArrayList<String>();
			runner.execute(passing);
		}
		
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	
	public void onCreate()
	{
		super.onCreate();
	}
	
	
	/**
	 * Builds the ongoing notification. Tapping it opens main_tabactivity through a PendingIntent
	 * with request code 0. It starts with an indeterminate bar, and updateNotification then posts
	 * it as the foreground notification with id 8.
	 */
	public void createNotification()
	{
		
		
		// Decodes the large icon shown beside the title.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), myR.drawable.listarrow);
		
		Intent notificationIntent = new Intent(getApplicationContext(),main_tabactivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
				
		
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("Redirecting").setContentText("Redirecting in progress").setSmallIcon(myR.drawable.smallicon).setLargeIcon(bm).setContentIntent(contentIntent);
		
		// Arguments (0, 0, true) give an indeterminate bar, used until a scan has counted the
		// files to transfer.
		mBuilder.setProgress(0, 0, true);
		updateNotification();
		
	}
	
	/**
	 * Runs every saved rule in the order of their folder names, then hands the collected transfers
	 * to the media database and saves the undo data. It runs on runallredirects' background
	 * thread.
	 */
	public void runAllRedirects()
	{
		
		// Old single-file rules are converted before the folder listing, so whatever the
		// converters write is already in place when the directories are read.
		if (ifConvertRedirects(this))
		{
			convertOldRedirects(this);
		}
		
		
		ArrayList<String> allfilename = new ArrayList<String>();
		
		// Only subdirectories count as rules. Plain files were dealt with by the conversion step
		// above.
		for (File f : ROOT_REDIRECT_FILE.listFiles())
		{
			if (f.isDirectory())
			{
				allfilename.add(f.getName());
			}
		}
		// An English Collator orders names mostly by letters rather than by character code. For
		// example, "alpha", "Beta", "gamma" keeps that order, while String.compareTo would put
		// "Beta" first because uppercase sorts before lowercase.
		Collections.sort(allfilename, Collator.getInstance(Locale.ENGLISH));
		if (allfilename.size() != 0)
		{
			for (String name : allfilename)
			{
				executeRedirect(name);
			}
		}
		
		else
		{
			// With no rule folders, the notification with id 8 is cancelled and the service is
			// asked to stop. Execution still continues to the media step below.
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(8);
			stopForeground(true);
			stopSelf();
		}
		// Switches the bar back to indeterminate, because addToMedia and saveUndoData have no
		// per-file count.
		mBuilder.setProgress(0, 0, true);
		mBuilder.setContentText("Adding moved files to Media Database");
		
		// Same steps as updateNotification, spelled out.
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(8, notification);
		// The media database is updated before the undo data is saved, so both steps see the full
		// list built during the run.
		undoMedia.addToMedia();
		undoMedia.saveUndoData();
		
		
	}
	
	
	
	/**
	 * Loads the rule stored in the folder with this name and runs it according to its type. CUSTOM
	 * and NAME share runCustomRedirect and differ only in the byName flag. A type matching none of
	 * the four cases does nothing.
	 */
	public void executeRedirect(String name)
	{
		
		
		Redirect currentRedirect = new Redirect(this);
		currentRedirect.loadRedirectFromName(name);
		
		// A disabled rule is skipped during a run of all rules, but it still runs when started on
		// its own with runSingle.
		if (currentRedirect.isDisabled() == true && runSingle == false)
		{}
		
		else
			{
			
			switch (currentRedirect.getTypeInt())
			{
			case Redirect.CUSTOM:
				runCustomRedirect(currentRedirect, false);
				break;
				
			case Redirect.NAME:
				runCustomRedirect(currentRedirect, true);
				break;
				
			case Redirect.FOLDER:
				runFolderRedirect(currentRedirect);
				break;
				
			case Redirect.DELETE_EMPTY:
				runDeleteEmptyRedirect(currentRedirect);
				break;
			
			}
		}
		
	}
	
	/**
	 * Deletes empty folders under each whitelisted path, skipping blacklisted ones. Local whitelist
	 * entries are handed to sdemptyscan as path strings, SMB ones as SmbFiles with their login.
	 */
	public void runDeleteEmptyRedirect(Redirect redirect)
	{
		mBuilder.setContentTitle("Scanning and deleting empty folders");
		mBuilder.setContentText("Deleting empty folders").setProgress(0, 0, true);
		updateNotification();
		
		
		ArrayList<File> whitelistFiles = redirect.getParsedWhitelistFiles();
		ArrayList<String> blacklistFiles = redirect.getParsedBlacklistFiles();
		
		ArrayList<SmbFile> whitelistSMBFiles = redirect.getParsedWhitelistSMBFiles();
		ArrayList<String> blacklistSMBFiles = redirect.getParsedBlacklistSMBStrings();
		
		// Each local whitelist root is swept on its own with the same local blacklist. The SMB
		// roots follow with the SMB blacklist strings.
		for (File whitelist : whitelistFiles)
		{
			sdemptyscan.main(whitelist.toString(), blacklistFiles);
		}
		
		for (SmbFile whitelist : whitelistSMBFiles)
		{
			sdemptyscan.main(whitelist, blacklistSMBFiles);
		}
		
	}
	
	/**
	 * Scans the rule's local and SMB whitelist roots for matching files and transfers them to the
	 * rule's destination. byName chooses the name scanners (sdnamescan, smbnamescan) instead of
	 * the extension scanners (sdscan, smbscan). Both kinds get the same extension list, blacklist
	 * and size limits from AdvancedSettings.
	 */
	public void runCustomRedirect(Redirect redirect, boolean byName)
	{
		mBuilder.setContentTitle("Redirecting " + redirect.getRedirectName()).setContentText("Scanning source folders").setProgress(0, 0, true);
		updateNotification();
		
		
		// Fresh lists from the Redirect. The entries added below go into these local copies before
		// the scans.
		ArrayList<File> whitelistFiles = redirect.getParsedWhitelistFiles();
		ArrayList<String> blacklistFiles = redirect.getParsedBlacklistFiles();
		
		ArrayList<SmbFile> whitelistSMBFiles = redirect.getParsedWhitelistSMBFiles();
		ArrayList<String> blacklistSMBFiles = redirect.getParsedBlacklistSMBStrings();
		
		
		//Add the dest directory as blacklist
		blacklistFiles.add(redirect.getParsedDirectory().getDirectory());
		// Puts the destination directory, and the Android folder on external storage, into the
		// same list as the user's blacklist entries. The local scanners then receive them exactly
		// like blacklisted paths.
		blacklistFiles.add(Environment.getExternalStorageDirectory()+"/Android");
		
		// The SMB scanners get the destination path string in their blacklist as well.
		blacklistSMBFiles.add(redirect.getParsedDirectory().getDirectory());
		
		
		AdvancedSettings advanced = redirect.getAdvancedSettings();
		
		
		ArrayList<File> mFiles = new ArrayList<File>();
		ArrayList<SmbFile> mSMBFiles = new ArrayList<SmbFile>();
		
		
		// Creates the destination directory before scanning, so the transfer branches can write
		// into it. For SMB, a bad URL or a server error is only printed, and scanning still goes
		// ahead.
		if (redirect.getParsedDirectory().getAPI().equals(FileContainer.LOCAL))
		{
			File f = new File (redirect.getParsedDirectory().getDirectory());
			f.mkdirs();
		}
		
		else if (redirect.getParsedDirectory().getAPI().equals(FileContainer.SMB))
		{
			try
			{
				// Uses the destination's own NTLM credentials, which can differ from those of the
				// source shares.
				SmbFile f = new SmbFile(redirect.getParsedDirectory().getDirectory(), redirect.getParsedDirectory().getNtlmAuth());
				f.mkdirs();
			} 
			catch (MalformedURLException m)
			{
				m.printStackTrace();
			} 
			catch (SmbException s)
			{
				s.printStackTrace();
			}
			
		}
		
		// Every whitelist root adds its results to one combined list per side. A file found under
		// two roots would therefore appear twice.
		if (byName == false)
		{
			for (File whitelist : whitelistFiles)
			{
				mFiles.addAll(sdscan.main(whitelist.toString(), redirect.getParsedExtensions(), blacklistFiles, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax()));
				
			}
			
			for (SmbFile white : whitelistSMBFiles)
			{
				mSMBFiles.addAll(smbscan.main(white, redirect.getParsedExtensions(), blacklistSMBFiles, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax()));
				
			}
		}
		
		else
		{
			
			
			for (File whitelist : whitelistFiles)
			{
				mFiles.addAll(sdnamescan.main(whitelist.toString(), redirect.getParsedExtensions(), blacklistFiles, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax()));
				
			}
			
			for (SmbFile white : whitelistSMBFiles)
			{
				mSMBFiles.addAll(smbnamescan.main(white, redirect.getParsedExtensions(), blacklistSMBFiles, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax()));
				
			}
			
		}
		// The bar's maximum is the total of both lists, for example 7 local + 3 SMB = 10. Each
		// transfer loop then moves it forward by one per file.
		int progress = 0;
		mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress, false);
		updateNotification();
		
		
		
		/*
		 * If mFiles size is greater than 0, then start moving these local files to the destination type
		 */
		if (mFiles.size() > 0)
		{
			// progress is an int passed by value, so increments inside beginMovingFromLocal are
			// not seen here. The SMB phase below receives the same starting value.
			beginMovingFromLocal(advanced, redirect, mFiles, mSMBFiles, progress);
			
		}
		
		
		/*
		 * do the same as above except move the smb files
		 */
		
		if (mSMBFiles.size() > 0)
		{
			// The SMB files are transferred after all local files are done, on the same
			// destination and settings.
			beginMovingFromSMBFiles(advanced, redirect, mFiles, mSMBFiles, progress);
			
		}
		
		
		
	
	
	}
	
	
	/**
	 * Transfers the whole tree under the rule's folder source to the destination, keeping each
	 * file's path relative to the source root. Afterwards, if the settings ask for it, it removes
	 * the emptied source folder. Only one of the two lists is filled, according to the source's
	 * API.
	 */
	public void runFolderRedirect(Redirect redirect)
	{
		mBuilder.setContentTitle("Redirecting " + redirect.getRedirectName()).setContentText("Scanning source folders").setProgress(0, 0, true);
		updateNotification();
		
		// The folder scanners get the same size limits as the custom scans, but no extension or
		// blacklist filter.
		AdvancedSettings advancedsettings = redirect.getAdvancedSettings();
		
		int progress = 0;
		
		ArrayList<File> mFiles = new ArrayList<File>();
		ArrayList<SmbFile> mSMBFiles = new ArrayList<SmbFile>();
		
		// The source's API picks the scanner. A source that is neither LOCAL nor SMB leaves both
		// lists empty, and nothing is transferred.
		if (redirect.getFolderSource().getAPI().equals(FileContainer.LOCAL))
		{
			mFiles.addAll(folderScan.main(new File(redirect.getFolderSource().getDirectory()), advancedsettings.isSizeLimited(), advancedsettings.getMin(), advancedsettings.getMax()));
			
			// On the local branch mFiles alone sets the maximum, since mSMBFiles is still empty at
			// this point.
			mBuilder.setProgress(mFiles.size(), progress, false);
			updateNotification();
		}
		
		else if (redirect.getFolderSource().getAPI().equals(FileContainer.SMB))
		{
			mSMBFiles.addAll(smbfolderScan.main(redirect.getSmbFileFromDevice(redirect.getFolderSource()), advancedsettings.isSizeLimited(), advancedsettings.getMin(), advancedsettings.getMax()));
			
			mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress, false);
			updateNotification();
		}
		
		
		// Each transfer method uses the source directory string as the root to strip from every
		// file path.
		if (mFiles.size() > 0)
		{
			folderBeginMovingFromLocalToDest(advancedsettings, redirect, mFiles, mSMBFiles, progress);
			
		}
		
		
		if (mSMBFiles.size() > 0)
		{
			folderBeginMovingFromSMBToDest(advancedsettings, redirect, mFiles, mSMBFiles, progress);
			
		}
		
		
		/*
		 * If the setting is enabled to delete the folder afterwards
		 */
		if (advancedsettings.isDeleteSource() == true)
		{
			
			//if the source is from a local api
			if (redirect.getFolderSource().getAPI().equals(FileContainer.LOCAL))
			{
				// Empty subfolders are swept first with no blacklist. The source root itself is
				// removed only if nothing is left in it afterwards.
				File f = new File(redirect.getFolderSource().getDirectory());
				sdemptyscan.main(f.toString(), new ArrayList<String>());
				
				//Check if the items inside are 0
				if (f.listFiles() == null || (f.listFiles().length == 0 && f.list().length == 0))
				{
					try
					{
						FileUtils.deleteDirectory(f);
					} 
					catch (IOException io)
					{
						io.printStackTrace();
					}
				}
				
			}
			
			//if the source is from a smb file
			else if (redirect.getFolderSource().getAPI().equals(FileContainer.SMB))
			{
				try
				{
					// For an SMB source, the share is reached with the folder source's own NTLM
					// credentials, and the same empty-folder sweep and final delete are done
					// through jcifs.
					SmbFile f = new SmbFile(redirect.getFolderSource().getDirectory(),redirect.getFolderSource().getNtlmAuth());
					sdemptyscan.main(f, new ArrayList<String>());
					
					if (f.listFiles() == null || (f.listFiles().length == 0 && f.list().length == 0))
					{
						try
						{
							f.delete();
						} 
						catch (IOException io)
						{
							io.printStackTrace();
						}
					}
					
				} catch (MalformedURLException m)
				{
					m.printStackTrace();
				} catch (SmbException s)
				{
					s.printStackTrace();
				}
				
			}
			
		}
		
		
	
	}
	
	/**
	 * Rebuilds the notification from mBuilder and reposts it with startForeground under id 8. This
	 * keeps the service in the foreground and replaces the previous content. FLAG_NO_CLEAR stops
	 * the user from dismissing it while work is running.
	 */
	public void updateNotification()
	{
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(8, notification);
	}
	
	
	
	 /**
	  * Sends every local file in mFiles into the flat destination directory, using the branch that
	  * getTypefromFile selects. Each branch reports progress per file and records successful
	  * transfers in undoMedia. An exception for one file is printed, and the loop goes on with the
	  * next file.
	  */
	 public void beginMovingFromLocal(AdvancedSettings advancedSettings, Redirect redirect, ArrayList<File> mFiles, ArrayList<SmbFile> mSMBFiles, int progress)
	{
		// The returned value picks a branch. An unpaid user with an SMB destination gets NAUGHTY,
		// and an unknown overwrite type gets 100. Neither has a case, so in those cases no file is
		// transferred.
		int type = getTypefromFile(advancedSettings, redirect.getParsedDirectory());
		
		
		switch(type)
		{
		
		case MOVE_RENAME_LOCALTOLOCAL:
			// Scanned files lose their source folders here. Every file goes directly into this one
			// directory.
			File dest = new File(redirect.getParsedDirectory().getDirectory());
			
			
			for (File f : mFiles)
			{
				
				// progress++ passes the value before incrementing. With 10 files in total, the
				// first file shows 0/10 and the tenth shows 9/10.
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				try
				{
					// The target keeps the source file's name inside the destination directory.
					File to = new File(dest + "/" + f.getName());
					
					if (to.exists())
					{
						int counter = 1;
						
						// Looks for a free name by counting up. If "song.mp3" and "song(1).mp3"
						// exist, the loop tries "song(1).mp3", then "song(2).mp3", and stops
						// there.
						while(to.exists())
						{
							to = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
							
							counter++;
						}
						// moveFile takes the source away from its old place. The undo entry
						// records the pair and that it was a move.
						FileUtils.moveFile(f, to);
						undoMedia.add(f, to, undoMedia.MOVE);
					
						
					}
					
					else
					{
							FileUtils.moveFile(f, to);
							undoMedia.add(f, to, undoMedia.MOVE);
						
						
					}
					
				}
				catch (IOException io)
				{
					io.printStackTrace();
				}
				
				
			}
			break;
		
		
		// With ignore, an existing target means the file is skipped. The source stays where it is,
		// and no undo entry is made.
		case MOVE_IGNORE_LOCALTOLOCAL:
			dest = new File(redirect.getParsedDirectory().getDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					File to = new File(dest + "/" + f.getName());
					
					if (!to.exists())
					{
							FileUtils.moveFile(f, to);
							undoMedia.add(f, to, undoMedia.MOVE);
						
					}
					
				}
				catch (IOException io)
				{
					io.printStackTrace();
				}
				
				
			}
			
			
			break;
		
		
			// With overwrite, the existing target is first moved aside to a free numbered name,
			// the new file takes the original name, and the moved-aside copy is deleted once the
			// new file is in place.
			case MOVE_OVERWRITE_LOCALTOLOCAL:
			dest = new File(redirect.getParsedDirectory().getDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					File to = new File(dest + "/" + f.getName());
					
					if (!to.exists())
					{
						FileUtils.moveFile(f, to);
						undoMedia.add(f, to, undoMedia.MOVE);
					}
					
					else
					{
						// backup starts at the same path as to, which exists here, so the loop
						// runs at least once. The first candidate is "name(1).ext".
						File backup = new File(dest + "/" + f.getName());
						
						int counter = 1;
						
						while (backup.exists())
						{
							backup = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
							counter++;
						}
						
						// If this move throws, the catch below skips the file, and the target
						// keeps its original content.
						FileUtils.moveFile(to, backup); //moving the old file to the backup location
						FileUtils.moveFile(f, to); // moving the new file to the `to` as an overwrite
						
						// Only the overwrite branches pass the extra true to undoMedia.add. The
						// other branches use the shorter form.
						undoMedia.add(f, to, undoMedia.MOVE, true);
						
						//if to.exists(), then the operation was successful, and it can delete hte backup file
						if (to.exists())
						{
							backup.delete();
						}
						
						
					}
					
				}
				catch (IOException io)
				{
					io.printStackTrace();
				}
				
				
			}
			
			
			
			break;
		
		// Same naming as the move-rename branch, but copyFile leaves the source file in place, and
		// the undo entry is marked COPY.
		case COPY_RENAME_LOCALTOLOCAL:
			dest = new File(redirect.getParsedDirectory().getDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					File to = new File(dest + "/" + f.getName());
					
					if (to.exists())
					{
						int counter = 1;
						
						while(to.exists())
						{
							to = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
							counter++;
						}
						
						
						FileUtils.copyFile(f, to);
						undoMedia.add(f, to, undoMedia.COPY);
					
						
						
					}
					
					else
					{
							FileUtils.copyFile(f, to);
							undoMedia.add(f, to, undoMedia.COPY);						
					}
					
				}
				
				catch (IOException io)
				{
					io.printStackTrace();
				}
				
				
			}
			
			break;
		
		// Copies only when the name is free. An existing target is left alone, and nothing is
		// recorded.
		case COPY_IGNORE_LOCALTOLOCAL:
			dest = new File(redirect.getParsedDirectory().getDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					File to = new File(dest + "/" + f.getName());
					
					if (!to.exists())
					{
						FileUtils.copyFile(f, to);
						undoMedia.add(f, to, undoMedia.COPY);
					}
					
					
				}
				
				catch (IOException io)
				{
					io.printStackTrace();
				}
				
				
			}
			
			break;
		
		// Same backup, replace and delete steps as the move-overwrite branch, but the new file is
		// copied in and the source stays.
		case COPY_OVERWRITE_LOCALTOLOCAL:
			dest = new File(redirect.getParsedDirectory().getDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					File to = new File(dest + "/" + f.getName());
					
					if (!to.exists())
					{
						FileUtils.copyFile(f, to);
						undoMedia.add(f, to, undoMedia.COPY);
					}
					
					else
					{
						File backup = new File(dest + "/" + f.getName());
						
						
						int counter = 1;
						
						while (backup.exists())
						{
							backup = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
							counter++;
						}
						
						FileUtils.moveFile(to, backup); //moving the old file to the backup location
						// The old target is already at the backup path when this copy runs. If the
						// copy throws, the catch skips the file and the old content stays at the
						// backup name.
						FileUtils.copyFile(f, to); // copying the new file to the `to` as an overwrite
						
						undoMedia.add(f, to, undoMedia.COPY, true);
						
						//if to.exists(), then the operation was successful, and it can delete hte backup file
						if (to.exists())
						{
							backup.delete();
						}
						
						
					}
					
				}
				catch (IOException io)
				{
					io.printStackTrace();
				}
				
				
			}
			
			
			break;
		
		// Local files to an SMB share. The destination SmbFile comes from getSmbFileFromDevice,
		// and each target uses the destination's NTLM credentials.
		case MOVE_RENAME_LOCALTOSMB:
			SmbFile smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
					// The target URL is the destination's URL string with the file name appended.
					SmbFile to = new SmbFile(smbDest + f.getName(), auth);
					
					if (to.exists())
					{
						int counter = 1;
						
						while(to.exists())
						{
							// The numbered candidate puts a "/" between the destination URL and
							// the new name, then is checked against the share with exists().
							to = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
							counter++;
						}
						
						// moveFiletoSmbFile reports success as a boolean, and an undo entry is
						// made only on true. The destination's auth string goes with the entry for
						// the SMB side.
						if (smbAPI.moveFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
						}
						
						
					}
					
					else
					{
						if (smbAPI.moveFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
						}
					}
					
				}
				
				catch (SmbException s)
				{
					s.printStackTrace();
				}
				
				
				catch (MalformedURLException m)
				{
					m.printStackTrace();
				}
				
				
			}
	
			
			
			break;
		
		// Moves only when no file with that name exists on the share. Otherwise the file is
		// skipped.
		case MOVE_IGNORE_LOCALTOSMB:
			
			smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				try
				{
					NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
					SmbFile to = new SmbFile(smbDest + f.getName(), auth);
					
					if (!to.exists())
					{
						if (smbAPI.moveFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
						}
						
					}
					
				}
				
				
				catch (SmbException s)
				{
					s.printStackTrace();
				}
				
				
				catch (MalformedURLException m)
				{
					m.printStackTrace();
				}
				
				
			}
			break;
		
		// Overwrite on a share: the existing remote file is renamed to a free numbered name, the
		// local file is moved in under the original name, and the renamed copy is deleted after a
		// successful move.
		case MOVE_OVERWRITE_LOCALTOSMB:
			smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				try
				{
					NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
					SmbFile to = new SmbFile(smbDest + f.getName(), auth);
					
					if (!to.exists())
					{
						
						if (smbAPI.moveFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
						}
					}
					
					else
					{
						// backup starts as null so the loop runs at least once. The first
						// candidate is "name(1).ext", and the counter goes up while that name
						// exists.
						SmbFile backup = null;
						
						int counter = 1;
						
						while (backup == null || backup.exists())
						{
							backup = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
						counter++;
						}
						
						// SmbFile.renameTo moves the existing remote file aside on the server,
						// which frees the original name for the move below.
						to.renameTo(backup);
						
						if (smbAPI.moveFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE, true);
							// The backup is deleted only when the move reported success and the
							// new file exists on the share.
							if (to.exists())
							{
								backup.delete();
							}
						}
						
					}
					
				}
				
				catch (SmbException s)
				{
					s.printStackTrace();
				}
				
				
				catch (MalformedURLException m)
				{
					m.printStackTrace();
				}
				
				catch (NullPointerException n)
				{
					n.printStackTrace();
				}
				
				
			}
			
			
			
			break;
		
		
		// Same naming as the move-rename SMB branch, but copyFiletoSmbFile leaves the local file
		// in place, and the entry is marked COPY.
		case COPY_RENAME_LOCALTOSMB:
			smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
					SmbFile to = new SmbFile(smbDest + f.getName(), auth);
					
					if (to.exists())
					{
						int counter = 1;
						
						while(to.exists())
						{
							to = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
							counter++;
						}
						
						if (smbAPI.copyFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
						}
						
						
					}
					
					else
					{
						if (smbAPI.copyFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
						}
					}
					
				}
				
				catch (SmbException s)
				{
					s.printStackTrace();
				}
				
				
				catch (MalformedURLException m)
				{
					m.printStackTrace();
				}
				
				
			}
			
			
			
			break;
		
		// Copies only when the remote name is free. Otherwise the file is skipped and nothing is
		// recorded.
		case COPY_IGNORE_LOCALTOSMB:
			smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				
				try
				{
					NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
					SmbFile to = new SmbFile(smbDest + f.getName(), auth);
					
					if (!to.exists())
					{
						if (smbAPI.copyFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
						}
						
					}
					
				}
				
				
				catch (SmbException s)
				{
					s.printStackTrace();
				}
				
				
				catch (MalformedURLException m)
				{
					m.printStackTrace();
				}
				
				
			}
			
			
			break;
		
		// Same rename-aside, copy and delete steps as the move-overwrite SMB branch, with the
		// local file kept.
		case COPY_OVERWRITE_LOCALTOSMB:
			smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
			
			
			for (File f : mFiles)
			{
				
				mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
				mBuilder.setContentText("Redirecting " + f.getName());
				updateNotification();
				
				try
				{
					NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
					SmbFile to = new SmbFile(smbDest + f.getName(), auth);
					
					if (!to.exists())
					{
						if (smbAPI.copyFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
						}
					}
					
					else
					{
						SmbFile backup = null;
						
						int counter = 1;
						
						while (backup == null || backup.exists())
						{
							backup = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
							counter++;
						}
						
						to.renameTo(backup);
						
						
						if (smbAPI.copyFiletoSmbFile(f, to) == true)
						{
							undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY, true);
							
							if (to.exists())
							{
								backup.delete();
							}
						}
						
					}
					
				}
				
				catch (SmbException s)
				{
					s.printStackTrace();
				}
				
				
				catch (MalformedURLException m)
				{
					m.printStackTrace();
				}
				
				
				
			}
			
			
			break;
		}
	
	}
	
	
	/**
	 * Sends every file in mSMBFiles to the flat destination, either local or SMB, using the branch
	 * that getTypefromSmbFile selects. Any MalformedURLException reaching the outer catch ends all
	 * remaining files of this call, while many branches also catch exceptions per file.
	 */
	public void beginMovingFromSMBFiles(AdvancedSettings advancedSettings, Redirect redirect, ArrayList<File> mFiles, ArrayList<SmbFile> mSMBFiles, int progress)
	{
		
		// Credentials of the destination device. Here they are used to build SMB targets in the
		// branches going to an SMB destination.
		NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
		String saveString = redirect.getParsedDirectory().getSaveString();
		
		int type = getTypefromFile(advancedSettings, redirect.getParsedDirectory());
		
		// Unlike getTypefromFile, getTypefromSmbFile returns NAUGHTY for an unpaid user whatever
		// the destination is, so an SMB source is not transferred even to a local folder.
		int newType = getTypefromSmbFile(advancedSettings, redirect.getParsedDirectory());

		try
		{
			switch(newType) 
		{
			// SMB file to local folder with rename. The move helper returns a boolean instead of
			// throwing, so no per-file try is needed.
			case MOVE_RENAME_SMBTOLOCAL:
				File dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(dest + "/" + f.getName());
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								// Example: if "clip.mp4" exists locally, the loop tries
								// "clip(1).mp4", then "clip(2).mp4", and so on until a free name
								// is found.
								to = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								// For an SMB source, undoMedia.add takes the source SmbFile and
								// its credential string, looked up from the URL through
								// getAuthFromSmbFile, before the local target.
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.MOVE);
							}
							
						}
						
						else
						{
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.MOVE);
							}
						}
					
					
				}
				break;
			
			// SMB to local, ignore mode: an existing local name means the remote file is skipped.
			case MOVE_IGNORE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(dest + "/" + f.getName());
						
						if (!to.exists())
						{
				
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.MOVE);
							}
							
						}
						
					
				}
				break;
			
			// SMB to local, overwrite mode: the existing local file is moved aside with FileUtils,
			// the remote file is brought in under the original name, and the backup is removed
			// once the new file exists.
			case MOVE_OVERWRITE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(dest + "/" + f.getName());
						
						if (to.exists())
						{
							// As in the local branches, backup starts on the existing path, so the
							// first candidate tried is "name(1).ext".
							File backup = new File(dest + "/" + f.getName());
							
							int counter = 1;
							
							while (backup.exists())
							{
								backup = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							// An IOException here skips the remote file. Its local counterpart
							// keeps the original name.
							FileUtils.moveFile(to, backup); //moving the old file to the backup location
							
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.MOVE, true);
								
								//if to.exists(), then the operation was successful, and it can delete hte backup file
								if (to.exists())
								{
									backup.delete();
								}
								
							}
							
							
						}
						
						else
						{
							
								if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
								{
									undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.MOVE);
								}
							
							
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				
				
				
				break;
			
			// Same as the SMB-to-local rename branch, but copySmbFiletoLocalFile leaves the remote
			// file in place, and the entry is marked COPY.
			case COPY_RENAME_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(dest + "/" + f.getName());
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.COPY);
							}
							
							
						}
						
						else
						{
								if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
								{
									undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.COPY);
								}					
						}
					
					
				}
				break;
			
			// Copies the remote file only when the local name is free.
			case COPY_IGNORE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(dest + "/" + f.getName());
						
						if (!to.exists())
						{
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.COPY);
							}
						}
						
						
					
				}
				break;
			
			// Same backup, replace and delete steps as the move-overwrite branch, with the remote
			// source kept.
			case COPY_OVERWRITE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(dest + "/" + f.getName());
						
						if (to.exists())
						{
							File backup = new File(dest + "/" + f.getName());
							
							int counter = 1;
							
							while (backup.exists())
							{
								backup = new File(dest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							FileUtils.moveFile(to, backup); //moving the old file to the backup location
							
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.COPY, true);
							}
						
							
							//if to.exists(), then the operation was successful, and it can delete hte backup file
							if (to.exists())
							{
								backup.delete();
							}
							
						}
						
						else
						{
							
								if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
								{
									undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, undoMedia.COPY);
								}
							
							
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				
				
				
				break;
			
			// SMB to SMB with rename. The destination is built from its directory string and
			// credentials, and targets are joined with "/".
			case MOVE_RENAME_SMBTOSMB:
				SmbFile smbDest = new SmbFile(redirect.getParsedDirectory().getDirectory(), auth);

				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(smbDest + "/" + f.getName(), auth);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								// For SMB to SMB, undoMedia.add gets both sides' credential
								// strings: the source's from its URL and the destination's from
								// the parsed directory.
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
							
							
						}
						
						else
						{
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				// no break: continues into MOVE_IGNORE_SMBTOSMB
			
			case MOVE_IGNORE_SMBTOSMB:
				// The destination SmbFile here comes from getSmbFileFromDevice. Targets append the
				// name to its URL without adding "/".
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(smbDest + f.getName(), auth);
						
						if (!to.exists())
						{
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					
				}
				break;
			
			// SMB to SMB, overwrite mode: the existing remote target is renamed to a numbered
			// backup, the source is moved in, and the backup is deleted when the move succeeds and
			// the target exists.
			case MOVE_OVERWRITE_SMBTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(smbDest + f.getName(), auth);
						
						if (to.exists())
						{
							SmbFile backup = null;
							
							
							int counter = 1;
							
							while (backup == null || backup.exists())
							{
								backup = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							to.renameTo(backup);
							
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE, true);
								
								if (to.exists())
								{
									backup.delete();
								}
							}
							
						}
						
						else
						{
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								// When no file is in the way, this branch still passes true to
								// undoMedia.add, unlike the other plain, non-overwrite transfers.
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE, true);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					catch (NullPointerException n)
					{
						n.printStackTrace();
					}
					
					
					
				}
				break;
			
			// Same as SMB-to-SMB move-rename, but copySmbFiletoSmbFile keeps the source on its
			// share.
			case COPY_RENAME_SMBTOSMB:
				smbDest = new SmbFile(redirect.getParsedDirectory().getDirectory(), auth);
				
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(smbDest + "/" + f.getName(), auth);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
							
							
						}
						
						else
						{
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				// no break: continues into COPY_IGNORE_SMBTOSMB
			
			case COPY_IGNORE_SMBTOSMB:
				// Copies to the share only when the target name is free.
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(smbDest + f.getName(), auth);
						
						if (!to.exists())
						{
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					
				}
				break;
			
			// Same rename-aside, copy and delete steps as the SMB-to-SMB move-overwrite branch,
			// with the source kept.
			case COPY_OVERWRITE_SMBTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(smbDest + f.getName(), auth);
						
						if (to.exists())
						{
							SmbFile backup = null;
							
							
							int counter = 1;
							
							while (backup == null || backup.exists())
							{
								backup = new SmbFile(smbDest + "/" + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							to.renameTo(backup);
							
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY, true);
								
								if (to.exists())
								{
									backup.delete();
								}
							}
							
						}
						
						else
						{
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					catch (NullPointerException n)
					{
						n.printStackTrace();
					}
					
					
					
				}
				
				
				break;
			
		}
		
		} 
		
		catch (MalformedURLException m)
		{
			m.printStackTrace();
		} 
		
		
		
		
	}
	
	
	/**
	 * Folder-redirect counterpart of beginMovingFromLocal. Each file's path below the source root
	 * is kept under the destination, and makeDir creates the needed parent directories before
	 * every transfer.
	 */
	public void folderBeginMovingFromLocalToDest(AdvancedSettings advancedSettings, Redirect redirect, ArrayList<File> mFiles, ArrayList<SmbFile> mSMBFiles, int progress)
	{
		
		// The source root string is removed from each file path to get the part that is kept.
		String root = redirect.getFolderSource().getDirectory();
		
		int type = getTypefromFile(advancedSettings, redirect.getParsedDirectory());
		
		switch(type) 
		{
			case MOVE_RENAME_LOCALTOLOCAL:
				File dest = new File(redirect.getParsedDirectory().getDirectory());
				
				
				for (File f : mFiles)
				{
					
					// Example: root "/sdcard/DCIM" and file "/sdcard/DCIM/Camera/a.jpg" give dest
					// + "/" + "/Camera/a.jpg". java.io.File collapses the doubled separator, so
					// the result is <dest>/Camera/a.jpg. String.replace removes every occurrence
					// of root, not just the leading one.
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					try
					{
						File to = new File(root_destination);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{

								// Numbered names stay in the same subfolder as the target, for
								// example <dest>/Camera/a(1).jpg, so the folder structure is kept.
								to = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								
								counter++;
							}
							
							// Creates <dest>/Camera and any missing parents, so a file from a new
							// subfolder can be moved in.
							makeDir(to);
							
							FileUtils.moveFile(f, to);
							undoMedia.add(f, to, undoMedia.MOVE);
							
							
						}
						
						else
						{
								makeDir(to);
								
								FileUtils.moveFile(f, to);
								undoMedia.add(f, to, undoMedia.MOVE);						
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
				}
				
				
				break;
			
			case MOVE_IGNORE_LOCALTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(root_destination);
						
						// Ignore mode for folder transfers: a file whose relative path already
						// exists at the destination is left where it is.
						if (!to.exists())
						{
								makeDir(to);
								
									FileUtils.moveFile(f, to);
									undoMedia.add(f, to, undoMedia.MOVE);
								
						}
						
					}
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
				}
				
				
				break;
			
			case MOVE_OVERWRITE_LOCALTOLOCAL:
				
				dest = new File(redirect.getParsedDirectory().getDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(root_destination);
						
						if (!to.exists())
						{
							makeDir(to);
							FileUtils.moveFile(f, to);
							undoMedia.add(f, to, undoMedia.MOVE);
						}
						
						
						else
						{
							// backup begins as the existing target, so the loop runs at least
							// once. The first candidate is name(1).ext in the same subfolder.
							File backup = to;
							
							int counter = 1;
							
							while (backup.exists())
							{

								backup = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								
								
								counter++;
							}
							
							// Parents are created for both paths before the moves. They share a
							// folder here, so the second call finds it already present.
							makeDir(backup);
							FileUtils.moveFile(to, backup); //moving the old file to the backup location
							makeDir(to);
							FileUtils.moveFile(f, to); // moving the new file to the `to` as an overwrite
							
							undoMedia.add(f, to, undoMedia.MOVE, true);

							//if to.exists(), then the operation was successful, and it can delete hte backup file
							if (to.exists())
							{
								backup.delete();
							}
							
						}
						
					}
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
				}
				
				break;
			
			// Same as the folder move-rename branch, but copyFile keeps the source tree intact,
			// and the entries are marked COPY.
			case COPY_RENAME_LOCALTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				
				
				for (File f : mFiles)
				{
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					try
					{
						File to = new File(root_destination);
						
						if (to.exists())
						{
							int counter = 1;
							while(to.exists())
							{
								to = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								

								
								counter++;
							}
							
							makeDir(to);
							
							FileUtils.copyFile(f, to);
							undoMedia.add(f, to, undoMedia.COPY);
							
							
						}
						
						else
						{
							makeDir(to);
							
							FileUtils.copyFile(f, to);
							undoMedia.add(f, to, undoMedia.COPY);
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
				}
				
				break;
			
			// Copies a file only when nothing exists at its relative path under the destination.
			case COPY_IGNORE_LOCALTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				
				
				for (File f : mFiles)
				{
					String root_destination = dest + "/" + f.toString().replace(root, "");;
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(root_destination);
						
						if (!to.exists())
						{

							makeDir(to);
							
							FileUtils.copyFile(f, to);
							undoMedia.add(f, to, undoMedia.COPY);
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
				}
				
				break;
			
			// Folder copy with overwrite: the existing file is moved aside, the source is copied
			// to the original path, and the backup is deleted once the copy exists.
			case COPY_OVERWRITE_LOCALTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				
				
				for (File f : mFiles)
				{
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(root_destination);
						
						if (!to.exists())
						{
							makeDir(to);
							FileUtils.copyFile(f, to);
							undoMedia.add(f, to, undoMedia.COPY);
						}
						
						else
						{
							File backup = new File(dest + "/" + f.getName());
							
							int counter = 1;
							
							while (backup.exists())
							{
								backup = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								
								
								counter++;
							}
							
							makeDir(backup);
							FileUtils.moveFile(to, backup); //moving the old file to the backup location
							makeDir(to);
							FileUtils.copyFile(f, to); // copying the new file to the `to` as an overwrite
							undoMedia.add(f, to, undoMedia.COPY, true);
							
							//if to.exists(), then the operation was successful, and it can delete hte backup file
							if (to.exists())
							{
								backup.delete();
							}
							
						}
						
					}
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
				}
				
				break;
			
			
			
			// Local folder tree to an SMB destination. Relative paths are joined onto the
			// destination's URL string, and each target uses the destination's NTLM credentials.
			case MOVE_RENAME_LOCALTOSMB:
				SmbFile smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (File f : mFiles)
				{
					
					// Example: root "/sdcard/Music" and file "/sdcard/Music/Live/x.mp3" give the
					// destination URL + "/" + "/Live/x.mp3". This is used as an SMB URL, with no
					// separator cleanup like java.io.File does.
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								// SmbFile.getParent gives the parent URL, and the numbered name is
								// appended to it directly, so the new name stays in the target's
								// remote subfolder.
								to = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							// makeDir(SmbFile) creates the remote parent folders with the same
							// credentials as to, before the move writes the file.
							makeDir(to);
							
							if (smbAPI.moveFiletoSmbFile(f, to) == true)
							{
								
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
							
							
						}
						
						else
						{
							makeDir(to);
							
							if (smbAPI.moveFiletoSmbFile(f, to) == true)
							{
								
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					
				}
			
				
				
				break;
			
			// Moves only when the remote relative path is free, creating its parent folders first.
			case MOVE_IGNORE_LOCALTOSMB:
				
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (!to.exists())
						{
							
							makeDir(to);
							
							if (smbAPI.moveFiletoSmbFile(f, to) == true)
							{
								
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
							
							
						}
						
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					
				}
				break;
			
			// Overwrite on a share, keeping relative paths: the existing remote file is renamed to
			// a numbered backup in the same folder, the local file is moved in, and the backup is
			// deleted after success.
			case MOVE_OVERWRITE_LOCALTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					try
					{
						NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (!to.exists())
						{
							makeDir(to);
							if (smbAPI.moveFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
						}
						
						else
						{
							SmbFile backup = null;
							
							int counter = 1;
							
							// Starting from null makes the loop build at least one candidate. The
							// first one tried is name(1).ext in the target's remote folder.
							while (backup == null || backup.exists())
							{
								backup = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(backup);
							to.renameTo(backup);
							
							makeDir(to);
							if (smbAPI.moveFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE, true);
								if (to.exists())
								{
									backup.delete();
								}
							}
							
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					catch (NullPointerException n)
					{
						n.printStackTrace();
					}
					
					
				}
				
				
				
				break;
			
			
			// Same as the folder move-rename SMB branch, but the local source files stay in place.
			case COPY_RENAME_LOCALTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(to);
							if (smbAPI.copyFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
							
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.copyFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					
				}
				
				
				
				break;
			
			// Copies to the share only when the remote relative path does not exist yet.
			case COPY_IGNORE_LOCALTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (!to.exists())
						{
							makeDir(to);
							if (smbAPI.copyFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
							
						}
						
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					
				}
				
				
				break;
			
			// Same rename-aside, copy and delete steps as the folder move-overwrite SMB branch,
			// with local sources kept.
			case COPY_OVERWRITE_LOCALTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (File f : mFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					try
					{
						NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							SmbFile backup = null;
							
							int counter = 1;
							
							while (backup == null || backup.exists())
							{
								backup = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(backup);
							to.renameTo(backup);
							
							
							makeDir(to);
							if (smbAPI.copyFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY, true);
								
								if (to.exists())
								{
									backup.delete();
								}
							}
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.copyFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					
					
				}
				
				
				break;
			
			
		
				
			
		}	
		
		
	}
	
	/**
	 * Folder-redirect counterpart of beginMovingFromSMBFiles, keeping each remote file's path
	 * relative to the SMB source root. The switch uses getTypefromFile, whose values 0 to 11 equal
	 * the SMB-source constants in order. For example, rename + move + local destination gives 0,
	 * which is MOVE_RENAME_SMBTOLOCAL.
	 */
	public void folderBeginMovingFromSMBToDest(AdvancedSettings advancedSettings, Redirect redirect, ArrayList<File> mFiles, ArrayList<SmbFile> mSMBFiles, int progress)
	{
		
		// Destination credentials, used to build every SMB target in the SMB-to-SMB branches.
		NtlmPasswordAuthentication auth = redirect.getParsedDirectory().getNtlmAuth();
		String saveString = redirect.getParsedDirectory().getSaveString();
		
		String root = redirect.getFolderSource().getDirectory();

		try
		{
			switch(getTypefromFile(advancedSettings, redirect.getParsedDirectory())) 
		{
			case MOVE_RENAME_SMBTOLOCAL:
				File dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					// f.toString() is the file's SMB URL. Removing the source directory string
					// from it leaves the part below the source root, which is appended to the
					// local destination.
					String root_destination = dest + "/" + f.toString().replace(root, "");

					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(root_destination);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							makeDir(to);
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								// Folder sources look up the source credential string through
								// getAuthFromSmbSourceFile, while the flat SMB transfers use
								// getAuthFromSmbFile.
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.MOVE);
							}
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.MOVE);
							}
						}
					
					
				}
				break;
			
			case MOVE_IGNORE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = dest + "/" + f.toString().replace(root, "");;
					
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(root_destination);
						// The parent folder is created even when the target exists and the file is
						// then skipped. makeDir below repeats this for the transfer itself.
						to.getParentFile().mkdirs();
						
						
						if (!to.exists())
						{
			
							makeDir(to);
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.MOVE);
							}
							
						}
						
					
				}
				break;
			
			case MOVE_OVERWRITE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(root_destination);
						
						if (to.exists())
						{
							// backup starts at the destination's top level under the plain file
							// name. The loop replaces it with numbered names in the target's
							// folder only while the current candidate exists.
							File backup = new File(dest + "/" + f.getName());
							
							int counter = 1;
							
							while (backup.exists())
							{
								backup = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							makeDir(backup);
							FileUtils.moveFile(to, backup); //moving the old file to the backup location
							
							makeDir(to);
							// The remote file is moved into the freed local path. The backup is
							// removed only if that move reports success and the file exists.
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.MOVE, true);
								
								//if to.exists(), then the operation was successful, and it can delete hte backup file
								if (to.exists())
								{
									backup.delete();
								}
								
							}
							
							
						}
						
						else
						{
							if (smbAPI.moveSmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.MOVE);
							}
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				
				
				
				break;
			
			// Same as the folder SMB-to-local move-rename branch, but the remote source stays on
			// its share.
			case COPY_RENAME_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(root_destination);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							makeDir(to);
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.COPY);
							}
							
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.COPY);
							}
						}
					
					
				}
				break;
			
			// Copies a remote file only when its local relative path is free.
			case COPY_IGNORE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					
						File to = new File(root_destination);
						
						if (!to.exists())
						{
							makeDir(to);
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.COPY);
							}
						}
						
						
					
				}
				break;
			
			// Same backup and copy steps as the folder SMB-to-local overwrite branch, with the
			// remote source kept.
			case COPY_OVERWRITE_SMBTOLOCAL:
				dest = new File(redirect.getParsedDirectory().getDirectory());
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = dest + "/" + f.toString().replace(root, "");
					
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						File to = new File(root_destination);
						
						if (to.exists())
						{
							File backup = new File(dest + "/" + f.getName());
							
							int counter = 1;
							
							while (backup.exists())
							{
								backup = new File(to.getParentFile(), FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()));
								counter++;
							}
							
							makeDir(backup);
							FileUtils.moveFile(to, backup); //moving the old file to the backup location
							
							makeDir(to);
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.COPY, true);
							}
						
							
							//if to.exists(), then the operation was successful, and it can delete hte backup file
							if (to.exists())
							{
								backup.delete();
							}
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.copySmbFiletoLocalFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, undoMedia.COPY);
							}
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				
				
				
				break;
			
			// Folder tree from one share to another. Targets use the destination URL plus the
			// relative path, with the destination's credentials.
			case MOVE_RENAME_SMBTOSMB:
				SmbFile smbDest = new SmbFile(redirect.getParsedDirectory().getDirectory(), auth);

				for (SmbFile f : mSMBFiles)
				{

					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(to);
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
							
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				// no break: continues into MOVE_IGNORE_SMBTOSMB
			
			case MOVE_IGNORE_SMBTOSMB:
				// Here the destination comes from getSmbFileFromDevice, and relative paths are
				// appended after a "/".
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (!to.exists())
						{
							makeDir(to);
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					
				}
				break;
			
			// Overwrite between shares: the existing target is renamed to a numbered backup in its
			// folder, the source is moved in, and the backup is deleted after a successful move.
			case MOVE_OVERWRITE_SMBTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							SmbFile backup = null;
							
							
							int counter = 1;
							
							while (backup == null || backup.exists())
							{
								backup = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(backup);
							to.renameTo(backup);
							
							makeDir(to);
							
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE, true);
								
								if (to.exists())
								{
									backup.delete();
								}
							}
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.moveSmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.MOVE, true);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					catch (NullPointerException n)
					{
						n.printStackTrace();
					}
					
					
					
				}
				break;
			
			// Same as the folder SMB-to-SMB move-rename branch, but the source stays on its share.
			case COPY_RENAME_SMBTOSMB:
				smbDest = new SmbFile(redirect.getParsedDirectory().getDirectory(), auth);
				
				for (SmbFile f : mSMBFiles)
				{
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							int counter = 1;
							
							while(to.exists())
							{
								to = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(to);
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
							
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (IOException io)
					{
						io.printStackTrace();
					}
					
					
					
				}
				// no break: continues into COPY_IGNORE_SMBTOSMB
			
			case COPY_IGNORE_SMBTOSMB:
				// Copies a remote file to the other share only when its relative path is free
				// there.
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (!to.exists())
						{
							makeDir(to);
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					
					
				}
				break;
			
			// Same rename-aside, copy and delete steps as the folder SMB-to-SMB move-overwrite
			// branch, with the source kept.
			case COPY_OVERWRITE_SMBTOSMB:
				smbDest = redirect.getSmbFileFromDevice(redirect.getParsedDirectory());
				
				
				for (SmbFile f : mSMBFiles)
				{
					
					String root_destination = smbDest + "/" + f.toString().replace(root, "");
					
					mBuilder.setProgress(mFiles.size() + mSMBFiles.size(), progress++, false);
					mBuilder.setContentText("Redirecting " + f.getName());
					updateNotification();
					
					
					try
					{
						SmbFile to = new SmbFile(root_destination, auth);
						
						if (to.exists())
						{
							SmbFile backup = null;
							
							
							int counter = 1;
							
							while (backup == null || backup.exists())
							{
								backup = new SmbFile(to.getParent() + FilenameUtils.getBaseName(f.getName()) + "(" + counter + ")." + FilenameUtils.getExtension(f.getName()), auth);
								counter++;
							}
							
							makeDir(backup);
							to.renameTo(backup);
							
							makeDir(to);
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY, true);
								
								if (to.exists())
								{
									backup.delete();
								}
							}
							
						}
						
						else
						{
							makeDir(to);
							if (smbAPI.copySmbFiletoSmbFile(f, to) == true)
							{
								undoMedia.add(f, redirect.getAuthFromSmbSourceFile(f.toString()), to, redirect.getParsedDirectory().getAuthString(), undoMedia.COPY);
							}
						}
						
					}
					
					catch (SmbException s)
					{
						s.printStackTrace();
					}
					
					catch (MalformedURLException m)
					{
						m.printStackTrace();
					}
					
					catch (NullPointerException n)
					{
						n.printStackTrace();
					}
					
					
					
				}
				
				
				
				break;
			
		}
		}
		
		catch (MalformedURLException m)
		{
			m.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Creates every missing directory above a local target, so a later move or copy can write it.
	 * Callers pass paths built under a destination directory, so getParentFile has a parent to
	 * return. mkdirs is harmless when the folders already exist.
	 */
	public void makeDir(File to)
	{
		File dir = to.getParentFile();
		
		dir.mkdirs();
	}
	
	public void makeDir(SmbFile to) throws MalformedURLException, SmbException
	{
		// The parent is opened with the same principal as the target, cast to
		// NtlmPasswordAuthentication, so the folders are created with the credentials the target
		// uses.
		SmbFile dir = new SmbFile(to.getParent(), (NtlmPasswordAuthentication) to.getPrincipal());
		
		// Checking exists() first avoids asking the server to create folders that are already
		// there.
		if (!dir.exists()) dir.mkdirs();
	}
	
	
		
/**
 * Maps the rule's overwrite type, the copy flag and the destination API to one of the local-source
 * modes. Example: overwrite type "ignore", copy enabled, SMB destination and a paid user give
 * COPY_IGNORE_LOCALTOSMB, which is 10. The folder transfer of SMB sources also relies on this
 * method.
 */
public int getTypefromFile(AdvancedSettings advancedSettings, SaveDevice destination)
{
	// 100 matches no case. It stays when the overwrite type is not "rename", "ignore" or
	// "overwrite", or when the destination API is neither LOCAL nor SMB.
	int type = 100;
	
	// The paid check applies only to an SMB destination. A local destination gets a real mode
	// whatever myR.isPaid returns.
	if (myR.isPaid(getApplicationContext()) == false && destination.getAPI().equals(FileContainer.SMB))
	{
		type = NAUGHTY;
	}
	
	else
	{
		if (advancedSettings.getOverwriteType().equals("rename"))
		{
			if (advancedSettings.isCopyFiles() == false) //MOVE is set instead
			{
				if (destination.getAPI().equals(FileContainer.LOCAL)) //Move to local
				{
					type = MOVE_RENAME_LOCALTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //Move to samba
				{
					type = MOVE_RENAME_LOCALTOSMB;
				}
			}
			
			else
			{
				//if the copy file option is selected
				if (destination.getAPI().equals(FileContainer.LOCAL)) //copy a local to a local destination
				{
					type = COPY_RENAME_LOCALTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //copy a local to a smb location destination
				{
					type = COPY_RENAME_LOCALTOSMB;
				}
			}
		}
		
		else if (advancedSettings.getOverwriteType().equals("ignore"))
		{
			//if the file move option is selected
			if (advancedSettings.isCopyFiles() == false) //MOVE is set instead
			{
				if (destination.getAPI().equals(FileContainer.LOCAL)) //Move to local
				{
					type = MOVE_IGNORE_LOCALTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //Move to samba
				{
					type = MOVE_IGNORE_LOCALTOSMB;
				}
			}
			
			else
			{
				//if the copy file option is selected
				if (destination.getAPI().equals(FileContainer.LOCAL)) //copy a local to a local destination
				{
					type = COPY_IGNORE_LOCALTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //copy a local to a smb location destination
				{
					type = COPY_IGNORE_LOCALTOSMB;
				}
			}
			
		}
		
		else if (advancedSettings.getOverwriteType().equals("overwrite"))
		{
			if (advancedSettings.isCopyFiles() == false) //MOVE is set instead
			{
				if (destination.getAPI().equals(FileContainer.LOCAL)) //Move to local
				{
					type = MOVE_OVERWRITE_LOCALTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //Move to samba
				{
					type = MOVE_OVERWRITE_LOCALTOSMB;
				}
			}
			
			else
			{
				//if the copy file option is selected
				if (destination.getAPI().equals(FileContainer.LOCAL)) //copy a local to a local destination
				{
					type = COPY_OVERWRITE_LOCALTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //copy a local to a smb location destination
				{
					type = COPY_OVERWRITE_LOCALTOSMB;
				}
			}
			
		}
	}
	
	
	return type;
	
	
	
}

/**
 * Same mapping as getTypefromFile, but it returns the SMB-source constants. Example: "rename" with
 * move, local destination and a paid user give MOVE_RENAME_SMBTOLOCAL, which is 0.
 */
public int getTypefromSmbFile(AdvancedSettings advancedSettings, SaveDevice destination)
{
	int type = 100;
	
	// Any unpaid run gets NAUGHTY here, including SMB-to-local, because the source itself is on a
	// share.
	if (myR.isPaid(getApplicationContext()) == false)
	{
		type = NAUGHTY;
	}
	
	else
	{
		if (advancedSettings.getOverwriteType().equals("rename"))
		{
			if (advancedSettings.isCopyFiles() == false) //MOVE is set instead
			{
				if (destination.getAPI().equals(FileContainer.LOCAL)) //Move to local
				{
					type = MOVE_RENAME_SMBTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //Move to samba
				{
					type = MOVE_RENAME_SMBTOSMB;
				}
			}
			
			else
			{
				//if the copy file option is selected
				if (destination.getAPI().equals(FileContainer.LOCAL)) //copy to a local destination
				{
					type = COPY_RENAME_SMBTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //copy to a smb location destination
				{
					type = COPY_RENAME_SMBTOSMB;
				}
			}
		}
		
		else if (advancedSettings.getOverwriteType().equals("ignore"))
		{
			//if the file move option is selected
			if (advancedSettings.isCopyFiles() == false) //MOVE is set instead
			{
				if (destination.getAPI().equals(FileContainer.LOCAL)) //Move to local
				{
					type = MOVE_IGNORE_SMBTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //Move to samba
				{
					type = MOVE_IGNORE_SMBTOSMB;
				}
			}
			
			else
			{
				//if the copy file option is selected
				if (destination.getAPI().equals(FileContainer.LOCAL)) //copy to a local destination
				{
					type = COPY_IGNORE_SMBTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //copy to a smb location destination
				{
					type = COPY_IGNORE_SMBTOSMB;
				}
			}
			
		}
		
		else if (advancedSettings.getOverwriteType().equals("overwrite"))
		{
			if (advancedSettings.isCopyFiles() == false) //MOVE is set instead
			{
				if (destination.getAPI().equals(FileContainer.LOCAL)) //Move to local
				{
					type = MOVE_OVERWRITE_SMBTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //Move to samba
				{
					type = MOVE_OVERWRITE_SMBTOSMB;
				}
			}
			
			else
			{
				//if the copy file option is selected
				if (destination.getAPI().equals(FileContainer.LOCAL)) //copy to a local destination
				{
					type = COPY_OVERWRITE_SMBTOLOCAL;
				}
				
				else if (destination.getAPI().equals(FileContainer.SMB)) //copy to a smb location destination
				{
					type = COPY_OVERWRITE_SMBTOSMB;
				}
			}
			
		}
	}
	
	
	return type;
	
	
	
}


/**
 * Reports whether the redirects folder holds any plain file, meaning an old-format rule.
 * runAllRedirects calls it before listing rule folders and converts only when it returns true.
 */
public boolean ifConvertRedirects(Context context)
{
	boolean verdict = false;
	File directory = new File(context.getFilesDir() + "/" + "redirects");
	directory.mkdirs();
	
	// listFiles returns null on an I/O error. The check then simply reports false.
	File[] files = directory.listFiles();
	if (files != null)
	{
		for (File f : files)
		{
			if (f.isFile()) //if the object is a file, not a directory
			{
				verdict = true;
			}
		}
	}
	
	return verdict;
}

/**
 * Turns each old single-file rule into the current form through the converters in splash, then
 * deletes the old file. A file's first "<:>"-separated part picks the converter, and the rest of
 * the parts go along unchanged.
 */
public void convertOldRedirects(Context context)
{
	File directory = new File(context.getFilesDir() + "/" + "redirects");
	directory.mkdirs();
	
	File[] files = directory.listFiles();
	if (files != null)
	{
		for (File f : files)
		{
			if (f.isFile()) //if the object is a file, not a directory
			{
				// The rule name is the file name without its extension. For example, "Photos.txt"
				// becomes "Photos".
				String name = FilenameUtils.removeExtension(f.getName());
				
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("message", name);
				msg.setData(b);
				
				
				// If the file cannot be read, contents stays "failed". The split then gives one
				// part that matches no known type, so no converter runs.
				String contents = "failed";
				
				try
				{
					contents = FileUtils.readFileToString(f, Charset.defaultCharset()).trim();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				
				// Example: "redirect<:>a<:>b" splits into ["redirect", "a", "b"], and the first
				// part selects the custom converter. Only the first part is read here.
				String[] parts = contents.split("<:>");
				
				String type = parts[0];
				
				if (type.equals("redirect")) //if it is an old style custom redirect
				{
					// "redirect" and "nameredirect" share convertCustom. The third argument is
					// false for an extension rule and true for a name rule.
					splash.convertCustom(parts, name, false,context);
				}
				
				else if (type.equals("folderredirect")) //if it is an old style folder redirect
				{
					splash.convertFolder(parts, name,context);
				}
				
				else if (type.equals("nameredirect")) //if it is an old style custom name redirect
				{
					splash.convertCustom(parts, name, true,context);
				}
				
				else if (type.equals("deleteempty")) //the old empty delete redirect
				{
					splash.convertDelete(parts,context);
				}
				
				//delete the original file here
				f.delete();
			}
		}
		
	}
}



/**
 * Runs every rule in the background. doInBackground calls runAllRedirects and ignores its
 * parameters, and the empty result list is only passed on to onPostExecute.
 */
public class runallredirects extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>
{
	
	public void onPreExecute()
	{
	}
	
	protected ArrayList<String> doInBackground(ArrayList<String>... params)
	{
		runAllRedirects();
		return(new ArrayList<String>());
	}
	
	/**
	 * onPostExecute runs on the main thread after all transfers and the undo save. It removes the
	 * notification with id 8, leaves the foreground state and stops the service.
	 */
	public void onPostExecute(ArrayList<String> passed)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(8);
		stopForeground(true);
		stopSelf();
	}
}

/**
 * Runs the single rule named in singleName, then does the same media and undo steps that
 * runAllRedirects does after its loop.
 */
public class runsingleredirect extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>
{
	
	public void onPreExecute()
	{
	}
	
	protected ArrayList<String> doInBackground(ArrayList<String>... params)
	{
		// Replaces the UndoMedia created in onStartCommand, so only this rule's transfers are
		// added to the media database and saved.
		undoMedia = new UndoMedia(getApplicationContext());
		
		// runSingle is true on this path, so executeRedirect runs the rule even when it is
		// disabled.
		executeRedirect(singleName);
		mBuilder.setProgress(0, 0, true);
		mBuilder.setContentText("Adding moved files to Media Database");
		
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(8, notification);
		undoMedia.addToMedia();
		undoMedia.saveUndoData();
		return(new ArrayList<String>());
	}
	
	/**
	 * Same shutdown as runallredirects: cancels notification 8, leaves the foreground state and
	 * stops the service once the background work returns.
	 */
	public void onPostExecute(ArrayList<String> passed)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(8);
		stopForeground(true);
		stopSelf();
	}
}

}

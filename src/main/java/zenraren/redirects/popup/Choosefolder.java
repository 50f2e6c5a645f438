/*
 * Shows a dimmed pop-up window for browsing local storage folders and SMB network shares, and
 * returns the chosen folder to the calling activity. On start, a worker thread runs buildMain to
 * fill main with a home entry, usable storage mounts, the saved SMB devices and a "create device"
 * entry, and handler5 then shows that list. Clicks go through refreshAdapter, buildLocal,
 * buildRootDevice and buildSMB, which refill files, the list adapter1 displays, and they move
 * curdir, the folder selectCurrentFolder returns. filesDuplicate keeps the unfiltered copy that
 * the search box filters from. Each saved device is a folder under the app's files directory
 * holding deviceinfo.txt and type.txt, written by showdevicedialog and read by buildRootDevice.
 * showIpDialog pings the local subnet to offer addresses for the device dialog.
 */
package zenraren.redirects.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.io.FileUtils;

import se.simbio.encryption.Encryption;

import zenraren.redirects.activities.CustomArrayAdapterIp;
import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.app.Util;
import zenraren.redirects.app.myR;
import zenraren.redirects.variables.FileContainer;
import zenraren.redirects.variables.HostName;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.views.CustomArrayAdapterFolder;

/**
 * Its state is shared between the UI thread and worker threads: files belongs to adapter1, so
 * worker threads hand their results back through the handlers or runOnUiThread rather than
 * touching it directly.
 */
public class Choosefolder extends ActionBarActivity {
	 /**
	  * Primary external storage path, set in onCreate. The type-5 home entry opens this folder.
	  */
	 String m_mainDirectory;
	    Boolean statesd;
	    /**
	     * Starts as a placebo entry of type 2, the type refreshAdapter answers with showMain.
	     * refreshAdapter and buildSMB replace it as the user moves around.
	     */
	    FileContainer curdir=new FileContainer(true,2);
	   	TextView textString;
	    /**
	     * Only ever assigned LOCAL, in onCreate, so every MODE!=MAIN check in this class passes
	     * and the extra navigation entries are added.
	     */
	    int MODE;
	    /**
	     * Candidate removable-storage paths. buildMain adds one only if it is a readable
	     * directory, is not the primary storage path, and is also reported by
	     * getRawExternalMounts.
	     */
	    String[] possiblesd=new String[]{"/storage/sdcard1","/sdcard/sd", "/mnt/sdcard/bpemmctest","/mnt/sdcard/_ExternalSD",
			    "/mnt/Removable/MicroSD", "/Removable/MicroSD", "/mnt/external1", "/mnt/extSdCard", "/mnt/sdcard/external_sd",
			    "/mnt/external_sd", "/mnt/sdcard-ext","/mnt/extsd","/storage/extsd"};
	    ListView listView1;
	    /**
	     * The list adapter1 wraps. It is changed in place and followed by notifyDataSetChanged,
	     * and the search filter overwrites it.
	     */
	    ArrayList<FileContainer> files=new ArrayList<FileContainer>();
	    /**
	     * Unfiltered copy of the current listing. onTextChanged rebuilds files from it, so it has
	     * to be refreshed whenever a new listing is shown.
	     */
	    ArrayList<FileContainer> filesDuplicate=new ArrayList<FileContainer>();
	    /**
	     * Entries of the main "Devices" list. buildMain only appends to it, so every rebuild
	     * clears it first.
	     */
	    ArrayList<FileContainer> main=new ArrayList<FileContainer>();
	    /**
	     * Mode constants compared with MODE; only LOCAL is ever assigned.
	     */
	    int MAIN=0;
	    int LOCAL=1;
	    int SMB=2;
	    EditText search;
	    String themestring;

	    AlertDialog.Builder alertbox2;
	    AlertDialog alertbox3;
	    LinearLayout dr;
	    ArrayAdapter<FileContainer> adapter1;
	    ArrayAdapter<HostName> adapter2;

	    /**
	     * Used by buildSMB when a share lists nothing. It shows the "message" string as a long
	     * toast and hides the spinner.
	     */
	    Handler handler2 = new Handler() {
	         public void handleMessage(Message msg) {
	              Toast.makeText(Choosefolder.this, msg.getData().getString("message"),
	                        Toast.LENGTH_LONG).show();
	              spinny.setVisibility(View.INVISIBLE);
	         }
	    };
	    /**
	     * Receives the message from onCreate's worker thread once buildMain has finished, so the
	     * main list is shown and the spinner hidden on the UI thread.
	     */
	    Handler handler5 = new Handler() {
	         public void handleMessage(Message msg) {
	        		showMain();
		            spinny.setVisibility(View.INVISIBLE);
	         }
	    };
	    String gravitystring;
	    /**
	     * Runs on the UI thread as soon as buildSMB's listing is in files. Copying files into
	     * filesDuplicate here makes the new listing the base the search filter works from.
	     */
	    Handler handler = new Handler() {
	         public void handleMessage(Message msg) {
	              textString.setText(msg.getData().getString("dir"));
	              filesDuplicate.clear();
	              filesDuplicate.addAll(files);
	              listView1.invalidateViews();
	              adapter1.notifyDataSetChanged();
	              spinny.setVisibility(View.INVISIBLE);
	           
	         }
	    };
	    ProgressBar spinny;
	    Comparator<SmbFile> smbFileComparator=new Comparator<SmbFile>() {

			    @Override
			    public int compare(SmbFile c1, SmbFile c2) {
			        return (c1.toString().toLowerCase().compareTo(c2.toString().toLowerCase()));
			    }
			};
	    ListView Ip;
	    /**
	     * Rows of the IP scan dialog, the list adapter2 wraps. The scan thread only adds to it
	     * through handler3.
	     */
	    ArrayList<HostName> addresses = new ArrayList<HostName>();
	    /**
	     * Adds a HostName found by the scan thread and refreshes the dialog list on the UI thread.
	     */
	    Handler handler3 = new Handler() {
	        public void handleMessage(Message msg) {
	            addresses.add((HostName) msg.obj);
	            adapter2.notifyDataSetChanged();
	       
	        }
   };
   /**
    * Refreshes the scan list without adding a row.
    */
   Handler handler4 = new Handler() {
       public void handleMessage(Message msg) {
           adapter2.notifyDataSetChanged();
       }
  };
  /**
   * Scan stop flag. showIpDialog sets it true before starting a scan, the "Go back" button sets it
   * false, and the scan loop checks it before each ping and before adding a host.
   */
  boolean continueRun=true;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	       final SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(this);
	        // The theme preference is read with "holo_colour" as its default.
	        themestring=settings.getString("theme","holo_colour");

	    	  m_mainDirectory=Environment.getExternalStorageDirectory().toString();
	        // The activity is drawn as a floating window: the activity underneath is dimmed to
	        // half strength while this window stays fully opaque.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
	        layoutParams.alpha = 1.0f;
	        layoutParams.dimAmount = 0.5f;
	        this.getWindow().setAttributes(layoutParams);
	         setContentView(R.layout.activity_choosefolder);

	      spinny = (ProgressBar) this.findViewById(R.id.progressBar);
	      spinny.setIndeterminate(true);
	      // Stays visible until handler5 hides it after buildMain has finished on the worker
	      // thread.
	      spinny.setVisibility(View.VISIBLE);
	       
		    	// Any gravity value other than "right", "left" or "centre" leaves the window's
		    	// default gravity in place.
		    	gravitystring=settings.getString("gravity","centre");
		  	      if (gravitystring.equals("right")){
		  	    	  getWindow().setGravity(Gravity.RIGHT);
		  	      }
		  	       else if (gravitystring.equals("left")){
		  	    	  getWindow().setGravity(Gravity.LEFT);
		  	      }
		  	       else if (gravitystring.equals("centre")){
		  	    	  getWindow().setGravity(Gravity.CENTER);
		  	      }
	    	 
	         listView1 = (ListView) this.findViewById(R.id.fileslistView);
	         textString = (TextView) this.findViewById(R.id.curdir);

	         MODE=LOCAL;

	        // The adapter is built over files itself, so later in-place changes to files appear
	        // after notifyDataSetChanged.
	        adapter1 = new CustomArrayAdapterFolder(this ,R.layout.rowfiles, R.id.name, files);

	        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	            @Override
	            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

	                final FileContainer itemclicked = (FileContainer) a.getItemAtPosition(position);
	                
	                // A real entry opens only if it is a readable directory. Local folders open at
	                // once through refreshAdapter, while SMB folders also need the paid check and
	                // a Wi-Fi connection before buildSMB lists them over the network.
	                if (!itemclicked.isPlacebo()){
	                    if (itemclicked.isDirectory() && itemclicked.canRead()) {
	                    	if (itemclicked.isLocal()){
	                    		 	textString.setText(itemclicked.getDirectory());
							        refreshAdapter(itemclicked);
	                    	}
	                    	else if(itemclicked.isSMB()){
	        	            	if(myR.isPaid(getApplicationContext())){
	        	            		if(isWifiConnected()){
							            textString.setText(itemclicked.getDirectory());
		        	            		buildSMB(itemclicked);
	        	            		}
	            	            	else{
	    	    	            		Toast.makeText(Choosefolder.this, "Not connected to a WiFi network",Toast.LENGTH_LONG).show();
	    	            	     	}
	           	            	}
	              	            else{
	       	            		    dialogTypes.paidOnly(Choosefolder.this).show();
	              	            }
	                    	} 
	                    }             
	                    else {
	                        // An unreadable or non-directory entry does nothing, apart from this
	                        // toast for the .android_secure folder.
	                        if (itemclicked.toString().equals(".android_secure")) {
	                            Toast.makeText(Choosefolder.this, ".android_secure is too secure for you! - this folder for the apps that have been moved to the Internal Storage!",
	                                    Toast.LENGTH_LONG).show();
	                        }
	                    }
	                }
	                else{
	                    // Placebo type 5 is the first entry buildMain adds, and it opens primary
	                    // storage.
	                    if(itemclicked.getType()==5){
	                        refreshAdapter(new FileContainer(m_mainDirectory));
	                         
	                    }
	                }
	      
	            	// Then act on the kind of entry: device, device creation, home or up
	            	if(itemclicked.isMainDevice()){
	            		if(myR.isPaid(getApplicationContext())){
	            			refreshAdapter(itemclicked);
	            		}
	            		else{
		        			dialogTypes.paidOnly(Choosefolder.this).show();
		        		}
	            	}
	            	else if (itemclicked.isDevice()){
	            		if(myR.isPaid(getApplicationContext())){
		            		if(isWifiConnected()){
		            			buildRootDevice(itemclicked);
							}
		            		else{
	    	            		Toast.makeText(Choosefolder.this, "Not connected to a WiFi network",Toast.LENGTH_LONG).show();
		            	     	}
	            		}
	            		else{
		        			dialogTypes.paidOnly(Choosefolder.this).show();
		        		}
	            	}
	            	else if(itemclicked.isCreateDevice()){
	            		if(myR.isPaid(getApplicationContext())){
	            			// With edit false, showdevicedialog only uses its name argument in
	            			// edit branches, so this string is never read and the dialog opens
	            			// blank.
	            			showdevicedialog(false,"ggee");
	            		}
	            		else{
		        			dialogTypes.paidOnly(Choosefolder.this).show();
		        		}
	            	}
	            	else if(itemclicked.isHome()){
	            		showMain();
	            	}
	            	else if(itemclicked.isUp()){
	            		goback();
	            	}



	   
	            	  }
	            });
	        
	        listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        	public boolean onItemLongClick(AdapterView<?> a, View v,int position, long id) {
		            final FileContainer itemclicked = (FileContainer) a.getItemAtPosition(position);
		            // Only saved devices get the Edit/Delete menu. Item index 0 opens the device
		            // dialog prefilled for editing, and index 1 asks before deleting.
		            if (itemclicked.isDevice()){
	                         final CharSequence[] items = {"Edit","Delete"};
	                         AlertDialog.Builder builder = new AlertDialog.Builder(Choosefolder.this);
	                         builder.setTitle(itemclicked.toString());
	                         builder.setItems(items, new DialogInterface.OnClickListener() {
	                             public void onClick(DialogInterface dialog, int item) {
	                                     if(item==0){
	                                     	showdevicedialog(true,itemclicked.toString());
	                                     }
	                                     else if(item==1){
		                             		deleteDialog(itemclicked);
	                                     }
	                             }
	                         });
	                         AlertDialog alert = builder.create();
	                         alert.show();
		            	
		            }
		            // The long click is reported as not consumed.
		            return false;
	        }
	                                 });
	       listView1.setAdapter(adapter1);
	        Button button = (Button)this.findViewById(R.id.buttoncancel);
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	 // Cancelling returns RESULT_CANCELED with an empty intent, so the caller
	            	 // receives no folder extras.
	            	 Intent returnIntent = new Intent();
	                 setResult(RESULT_CANCELED,returnIntent);  
	       	      	finish();
	       	      	overridePendingTransition(R.anim.window_down, R.anim.window_down);

	   	         
	            }
	        });
	       
	         search=(EditText) this.findViewById(R.id.editText);
	         search.addTextChangedListener(new TextWatcher() {

	             @Override
	             public void onTextChanged(CharSequence s, int start, int before, int count) {

	            	 // Keeps entries whose name contains the typed text in any letter case, and
	            	 // keeps "..." entries in every case. Typing "doc" over ["...", "Documents",
	            	 // "Music"] leaves ["...", "Documents"]. An empty string matches everything,
	            	 // which restores the full listing.
	            	 final String text = s.toString().toLowerCase();
                     ArrayList<FileContainer> muffin = new ArrayList<FileContainer>();
                     for (FileContainer file : filesDuplicate) {
                         if (file.toString().toLowerCase().contains(text) || file.toString().equals("...")) {
                             muffin.add(file);
                         }
                     }
                     // files is refilled in place instead of being replaced, because adapter1
                     // holds this exact list.
                     files.clear();
                     files.addAll(muffin);
                     adapter1.notifyDataSetChanged();

	             }

	             @Override
	             public void afterTextChanged(Editable s) {
	            	 
	            	 
	            	
	             }

	             @Override
	             public void beforeTextChanged(CharSequence s, int start,
	                     int count, int after) {

	             }
	         });    
	         
	         // buildMain reads mounts and the devices folder from storage, so it runs off the UI
	         // thread. handler5 then shows the result on the UI thread.
	         Thread t = new Thread(){
	 			public void run() {
	 				super.run();
	 				
	 		     buildMain();
	 		   
	 		       handler5.sendEmptyMessage(0);
	 		   			
	 		      }
	 		     };
	 		   t.start();
	 		  
	        }

	 /**
	  * The window is resized whenever focus changes: full screen width minus 50 px, and screen
	  * height minus Util.dptopx(this,55). On a 1080 px wide screen this gives 1030 px.
	  */
	 public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        getWindow().setLayout(displaymetrics.widthPixels -50, displaymetrics.heightPixels - Util.dptopx(this,55));
	        
	    }
	 
	 
	 /**
	  * Returns the current folder to the caller. Local and SMB folders give "dir", an "api" value
	  * of FileContainer.LOCAL or FileContainer.SMB, and "device" from getEncryptedStringArray. Any
	  * other kind of curdir, such as the main list, only shows a toast.
	  */
	 public void selectCurrentFolder(View view) {

         if (!curdir.isLocal() && !curdir.isSMB()) {
             Toast.makeText(Choosefolder.this, "Please select a valid local/SMB folder", Toast.LENGTH_LONG).show();
         }
         else{
             String api;
             if (curdir.isLocal()) api=FileContainer.LOCAL;
             else api=FileContainer.SMB;
             Intent returnIntent = new Intent();
             returnIntent.putExtra("dir", curdir.getDirectory());
             returnIntent.putExtra("api", api);
             returnIntent.putExtra("device", curdir.getEncryptedStringArray());
             setResult(RESULT_OK, returnIntent);
             finish();
             overridePendingTransition(R.anim.window_folderleave, R.anim.window_folderleave);
         }
	 }
	    
	    /**
	     * Asks for a name and creates a folder under curdir, then opens the new folder. A name
	     * containing "/" is refused in both branches. When curdir is neither local nor SMB, OK
	     * does nothing.
	     */
	    public void newfolder(View obj){
	    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	 builder.setTitle("New folder");
	    	 final EditText input = new EditText(this);
	    	 builder.setView(input);
	    	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	     @Override
	    	     public void onClick(DialogInterface dialog, int which) {
	    	     	if(curdir.isLocal()){
	    	     		 String m_Text = input.getText().toString();
	    	     		 if (!m_Text.contains("/")) {
	                         // The name is joined to the current path with the platform separator.
	                         // mkdir returns false if the folder already exists or cannot be made.
	                         File make = new File(curdir.getDirectory() + File.separator + m_Text);
	                         Boolean result = (make.mkdir());
	                         if (result) {
	                             refreshAdapter(new FileContainer(make));
	                         } else {
	                             Toast.makeText(Choosefolder.this, "Can't create folder!", Toast.LENGTH_SHORT).show();
	                         }
	                     } else {
	                         Toast.makeText(Choosefolder.this, "You can't have /'s in a folder name!", Toast.LENGTH_SHORT).show();
	                     }
	    	     	}
	    	     	else if(curdir.isSMB()){
	    	     		String m_Text = input.getText().toString();
	    	     		if(!m_Text.contains("/")){
	                         try {
	                             // For SMB, the name is appended directly to getDirectory() with
	                             // no separator added, and the device's NTLM credentials are
	                             // reused for the new folder.
	                             final SmbFile make = new SmbFile(curdir.getDirectory() + m_Text, curdir.getDevice().getNtlmAuth());
	                             final FileContainer made = new FileContainer(make, curdir.getDevice());
	                             // Success is judged by exists() afterwards rather than by a
	                             // return value. An SmbException here is only logged, and no toast
	                             // is shown. Both calls go over the network, so they run on a
	                             // worker thread and the result is shown on the UI thread.
	                             new Thread() {
	                                 public void run() {
	                                     try {
	                                         make.mkdir();
	                                         final boolean exists = make.exists();
	                                         runOnUiThread(new Runnable() {
	                                             public void run() {
	                                                 if (exists) {
	                                                     buildSMB(made);
	                                                 } else {
	                                                     Toast.makeText(Choosefolder.this, "Can't create folder!", Toast.LENGTH_SHORT).show();
	                                                 }
	                                             }
	                                         });
	                                     } catch (SmbException s) {
	                                         s.printStackTrace();
	                                     }
	                                 }
	                             }.start();
	                         } catch (MalformedURLException m) {
	                             m.printStackTrace();
	                         }
	    	     		}
	    	     		else{
	    	     			 Toast.makeText(Choosefolder.this, "You can't have /'s in a folder name!", Toast.LENGTH_SHORT).show();
	    	     		}
	    	     	}
	    	     	 
	    	     }
	    	 });
	    	 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	     @Override
	    	     public void onClick(DialogInterface dialog, int which) {
	    	     	dialog.cancel();
	    	     }
	    	 });

	    	 builder.show();

	    }
	    


		/**
		 * Clearing the search box fires the TextWatcher, which refills files from the old
		 * filesDuplicate. The lines after this then overwrite both lists with main, so the device
		 * list always starts unfiltered.
		 */
		public void showMain(){
			search.setText("");
			textString.setText("Devices");
		    this.files.clear();
		    this.files.addAll(main);
		    filesDuplicate.clear();
		    filesDuplicate.addAll(files);
		    adapter1.notifyDataSetChanged();

		}

		/**
		 * Makes file the current folder and rebuilds files for its type: 1 opens a saved device, 2
		 * shows the main list, 3 lists a local folder, and any other type gives a toast. For a
		 * local folder the result is [type 7, type 0, sorted folders, sorted files]. For type 2,
		 * showMain replaces the list, so the type-7 entry added here is dropped.
		 */
		public void refreshAdapter(FileContainer file) {

		    // Cleared first so the new listing is not filtered by old search text.
		    search.setText("");
		    files.clear();
		    curdir=file;
		    if(MODE!=MAIN){
		         
		           this.files.add(new FileContainer(true, 7)); 
		        
		    }
		    switch (file.getType()) {
		        case 1:
		            buildRootDevice(file);
		            break;
		        case 2:
		            showMain();
		            break;
		        case 3:
		            buildLocal(file);
		            break;
		        default:
		           Toast.makeText(getApplicationContext(), "Couldn't access:  " + file.toString(), Toast.LENGTH_SHORT).show();
		    }
		    // The unfiltered copy is taken after the build. For type 1, buildSMB fills files later
		    // on the UI thread and its handler takes the copy again.
		    filesDuplicate.clear();
		    filesDuplicate.addAll(files);
		    adapter1.notifyDataSetChanged();

		}
		/**
		 * Appends to main in this order: the type-5 home entry, extra storage mounts, matching
		 * possiblesd paths, then the saved devices and the create entry. It does not clear main,
		 * so callers rebuilding the list clear it first.
		 */
		public void buildMain(){

	  		this.main.add(new FileContainer(true, 5)); 
	  		String sdinternal = Environment.getExternalStorageDirectory().toString();
	  		// A raw mount is listed only if it is not the primary storage path, can be both read
	  		// and written, and its path does not contain "media_rw".
	  		HashSet<String> Strings = main_tabactivity.getRawExternalMounts();
	  		if (Strings != null) {
	  			for (String s : Strings) {
	  				File test=new File(s);
	  				if (!s.equals(sdinternal) && test.canRead() && test.canWrite() && !s.contains("media_rw")) {
	  						 this.main.add(new FileContainer(test));
	  				}
	  			}
	  		}
	  		for(String s:possiblesd){
	  			File sdtest=new File(s);
	  			if(sdtest.canRead() && sdtest.isDirectory()){
	  				// A known removable path is added only when the raw mount list also reports
	  				// it.
	  				if(!s.equals(Environment.getExternalStorageDirectory().toString()) && Strings.contains(s)){
	  					this.main.add(new FileContainer(sdtest));

	  				}
	  				
	  			}

	  		}
	  		buildMainDevices();


	}
		
		    /**
		     * Lists a local folder into files, which refreshAdapter has already cleared and
		     * started with a type-7 entry. A type-0 entry comes next, then folders, then files,
		     * each group in Collator (locale-aware) order. A folder "b" and a file "A.txt" list as
		     * "b" then "A.txt", because folders always come first.
		     */
		    public void buildLocal(FileContainer file){
		    statesd=false;
		    textString.setText(file.getDirectory());
		    if(MODE!=MAIN){
		        files.add(new FileContainer(true, 0));
		    }

		    ArrayList<String> sort=new ArrayList<String>();
		    List<String> dirs=new ArrayList<String>();

		    File dirFile=file.getFile();
		 
		//list of the files and folders in the directory
		File list[] = dirFile.listFiles();
		// An unmounted or unreadable folder lists as null, shown as an empty folder.
		if (list == null) list = new File[0];
		 
		for (File nFile : list)
		{
		    
		    // Entries that are neither directories nor files are skipped.
		    if (nFile.isDirectory()) {
		        dirs.add(nFile.toString());
		    }
		    if (nFile.isFile()) {
		        sort.add(nFile.toString());
		    }
		}

		        // The sort uses the full path strings, but every entry shares the same parent, so
		        // the order is the same as sorting by name.
		        Collections.sort(dirs, Collator.getInstance());
		        for (String sorted : dirs) {
		            files.add(new FileContainer(new File(sorted)));
		        }
		        Collections.sort(sort, Collator.getInstance());
		        for (String sorted : sort) {
		            files.add(new FileContainer(new File(sorted)));
		        }

		 
		}   
		
		/**
		 * Lists an SMB folder. The list empties and the spinner shows at once, and the listing
		 * follows when the worker's runnable runs on the UI thread. curdir moves to file before
		 * the listing is known, so even an unreachable folder can still be chosen with
		 * selectCurrentFolder, as the toast below suggests.
		 */
		public void buildSMB(final FileContainer file){
		    // Clearing the search box here refilters from the old filesDuplicate, and the clear
		    // below then empties the list anyway.
		    search.setText("");
		    
		    curdir=file;
		    statesd=false;
		    files.clear();
		    adapter1.notifyDataSetChanged();
		    spinny.setVisibility(View.VISIBLE);
		    // SMB listing makes network calls, which Android does not allow on the UI thread. The
		    // results go back through handler or handler2, and files, the adapter's list, is only
		    // changed on the UI thread together with handler's notify.
		    Thread t = new Thread(){
		        public void run() {
		            super.run();
		            // Filled on the worker thread and only read later inside the UI runnable,
		            // after the worker has finished writing them.
		            List<SmbFile> sort=new ArrayList<SmbFile>();
		    		    		    List<SmbFile> dirs=new ArrayList<SmbFile>();

		    		    		    try {
		    		    		        SmbFile dirFile=file.getSmbFile();
		    		    		        SmbFile list[] =dirFile.listFiles();
		    		    		        for (SmbFile nFile : list)
		    		    		        {
		    		    		            if (nFile.isDirectory()) {
		    		    		                dirs.add(nFile);
		    		    		            }
		    		    		            if (nFile.isFile()) {
		    		    		                sort.add(nFile);
		    		    		            }
		    		    		        }
		    		    		    } catch (SmbException se) {
		    		    		        se.printStackTrace();
		    		    		    }
		    		    		    catch (NullPointerException n){
		    		    		        n.printStackTrace();
		    		    		    }
		    		    		    catch (Exception e){

		    		    		        e.printStackTrace();
		    		    		    }

		    		    		    runOnUiThread(new Runnable() {
		    		    		    public void run() {
		    		    		    // An empty folder and an unreachable share are handled the
		    		    		    // same way: files gets filesDuplicate's content back and
		    		    		    // handler2 shows the explanatory toast.
		    		    		    if (dirs.size()==0 && sort.size()==0){
		    		    		        files.clear();
		    		    		        files.addAll(filesDuplicate);
		    		    		         
		    		    		        Message msg = new Message();
		    		    		            Bundle b = new Bundle();

		    		    		        	b.putString("message","Unable to access SMB folder because it is empty or unreachable, click select current folder after clicking to choose this folder");
		    		    		            msg.setData(b);
		    		    		            handler2.sendMessage(msg);

		    		    		    }
		    		    		    else {
		    		    		        // MODE is never MAIN, so both navigation entries, type 7
		    		    		        // then type 0, always come before the SMB folders and
		    		    		        // files.
		    		    		        if(MODE!=MAIN){
		    		    		         
		    		    		                files.add(new FileContainer(true, 7)); 
		    		    		             
		    		    		         } 
		    		    		        if(MODE!=MAIN){
		    		    		            files.add(new FileContainer(true, 0)); 
		    		    		         } 
		 
		    		    		            Collections.sort(dirs, smbFileComparator);
		    		    		            for (SmbFile sorted : dirs) {
		    		    		                files.add(new FileContainer(sorted,file.getDevice()));
		    		    		            }
		    		    		            Collections.sort(sort, smbFileComparator);
		    		    		            for (SmbFile sorted : sort) {
		    		    		                files.add(new FileContainer(sorted,file.getDevice()));
		    		    		            }

		    		    		    }
		    		// dispatchMessage calls handleMessage straight away on this UI thread instead
		    		// of queueing the message. The path label and filesDuplicate are therefore
		    		// updated, and the spinner hidden, before this runnable returns, in both
		    		// branches.
		    		Message msg = new Message();
		            Bundle b = new Bundle();

		        	b.putString("dir",file.getDirectory());
		            msg.setData(b);
		            handler.dispatchMessage(msg);
		    		    		    }
		    		    		    });
		            
		           

		        }
		    };

		    t.start();






		}
		
		/**
		 * Saved devices are the child folders of "devices" under the app's files directory. mkdir
		 * creates that folder on first use, each child's name becomes a type-1 entry, and a type-6
		 * "create device" entry follows. If the folder cannot be made, neither kind of entry is
		 * added.
		 */
		public void buildMainDevices(){
		    File dirFile=new File(getApplicationContext().getFilesDir() + "/devices");
		    dirFile.mkdir();
		    if (dirFile.exists()) {
		        if (dirFile.listFiles().length>0) {
		           
		            File list[] = dirFile.listFiles();
		            for (File nFile : list) {
		                    main.add(new FileContainer(nFile.getName(), 1));
		            }
		        }
		        main.add(new FileContainer(true, 6));
		    }
		}
		
		    /**
		     * Opens a saved device's root share by rebuilding its connection from the files
		     * showdevicedialog wrote. deviceinfo.txt holds one line, "address<~>user<~>encrypted
		     * password<~>domain", and type.txt holds "default", "anon" or "guest". If
		     * deviceinfo.txt is missing, nothing happens.
		     */
		    public void buildRootDevice(FileContainer file){

		        search.setText("");
		        
		        File SAVE_FILE = new File(getFilesDir()+"/devices/" + file.toString() + "/deviceinfo.txt");
		        File TYPE_FILE = new File(getFilesDir()+"/devices/" + file.toString() + "/type.txt");
		        if (SAVE_FILE.exists()) {
		            String DEVICE_DETAILS;
		            String TYPE="anon";
		            // A failed read of either file turns DEVICE_DETAILS into "failed", so a
		            // missing type.txt stops the whole open silently.
		            try {
		                DEVICE_DETAILS = FileUtils.readFileToString(SAVE_FILE, Charset.defaultCharset()).trim();
		                TYPE = FileUtils.readFileToString(TYPE_FILE, Charset.defaultCharset()).trim();
		            } catch (IOException e) {
		                DEVICE_DETAILS = "failed";
		                e.printStackTrace();
		            }
		            if (!DEVICE_DETAILS.equals("failed")) {
		                SmbFile smbFile=null;

		                // The SaveDevice is built from the same split fields and travels with
		                // every FileContainer of this share, so later folders and
		                // selectCurrentFolder reuse it.
		                SaveDevice d=new SaveDevice(TYPE,DEVICE_DETAILS.split("<~>"));
		                if (TYPE.equals("default")) {
		                    Encryption encryption = new Encryption();
		                    String[] DeviceSplit = DEVICE_DETAILS.split("<~>");
		                    String ipaddress = DeviceSplit[0];
		                    String username = DeviceSplit[1];
		                    String password = encryption.decrypt(Util.key, DeviceSplit[2]);
		                    String domain=DeviceSplit[3];
			            		    					String domaintouse=domain;
			            		    					if(domain.equals("none")){
			            		    						domaintouse=null;
			            		    					}

			            		    					try {
			            		    						NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domaintouse, username, password);
			            		    					    smbFile = new SmbFile("smb://" + ipaddress, auth);     


			            		    					} catch (MalformedURLException e) {
			            		    						e.printStackTrace();
			            		    						Toast.makeText(Choosefolder.this, "Not a valid IP address: " + ipaddress, Toast.LENGTH_LONG).show();
			            		    						// A bad address gives a toast and returns before
			            		    						// buildSMB, so the list stays as it was.
			            		    						return;
			            		    					}
			            		    					buildSMB(new FileContainer(smbFile,d));
				            	    				 }
			            		        // Anonymous devices only use the address field and the
			            		        // library's ANONYMOUS credentials.
			            		        if (TYPE.equals("anon")) {
			            		        
			            		        	String ipaddress=DEVICE_DETAILS.split("<~>")[0];
			            		        
			            		            	try {
			            		            		NtlmPasswordAuthentication auth = NtlmPasswordAuthentication.ANONYMOUS;
		            		            	        smbFile = new SmbFile("smb://" + ipaddress, auth);
			            		                } 
			            		            	catch (MalformedURLException e) {
			            		            		e.printStackTrace();
			            		            		Toast.makeText(Choosefolder.this, "Not a valid IP address: " + ipaddress, Toast.LENGTH_LONG).show();
			            		            		return;
			            		            	}
			            		            buildSMB(new FileContainer(smbFile,d));
			            	    		}
			            	    		// Guest devices only use the address field, with an
			            	    		// authentication object whose domain, user and password
			            	    		// are all null. A type outside these three opens nothing.
			            	    		if (TYPE.equals("guest")) {
			            	    		    String ipaddress=DEVICE_DETAILS.split("<~>")[0];
			            		        
			            	    		    try {
			            	    		        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, null, null);
		            		            	    smbFile = new SmbFile("smb://" + ipaddress, auth);
			            		                } 
			            		            	catch (MalformedURLException e) {
			            		            		e.printStackTrace();
			            		            		Toast.makeText(Choosefolder.this, "Not a valid IP address: " + ipaddress, Toast.LENGTH_LONG).show();
			            		            		return;
			            		            	}
			            	    		    buildSMB(new FileContainer(smbFile, d));
			            	    		}
			            	    	}
			            		    
			            	    
		            		    
		        }


		    }
		 
		    
		    /**
		     * Does the same as the cancel button: RESULT_CANCELED with an empty intent, then the
		     * closing animation.
		     */
		    public void cancel(){
		    	Intent returnIntent = new Intent();
			    setResult(RESULT_CANCELED,returnIntent);  
			    finish();
		        overridePendingTransition(R.anim.window_down, R.anim.window_down);

		    }
		   
		   public void goback(){

		        if (curdir.isLocal() || curdir.isUp()){
		        if (!curdir.getFile().toString().equals("/")) {
		        	
		            curdir.getParent().getFile();
		            refreshAdapter(curdir.getParent());
		        } else {
		        
		        	showMain();
		     
		        }}
		        else if (curdir.isSMB()) {
		            if (!curdir.getParent().toString().equals("smb://")) {
		                buildSMB(curdir.getParent());
		            } else {
		                refreshAdapter(new FileContainer(true, 2));
		            }
		        }
		        else if (curdir.isMainDevice()){
		            showMain();
		        }

		   }
		    
		    /**
		     * Confirms and then removes a saved device by deleting its whole folder. A failed
		     * delete is only logged, and main is still cleared and rebuilt on the UI thread, then
		     * shown.
		     */
		    public void deleteDialog(final FileContainer item)  {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Delete " + item.toString() + "?");
                builder.setMessage("Would you like to delete this SMB device permanently?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File ROOT_FILE = new File(getFilesDir() + "/devices/" + item.toString());
                        try {
                            FileUtils.deleteDirectory(ROOT_FILE);
                        } catch (IOException io) {
                            io.printStackTrace();
                        }


                        main.clear();
                        buildMain();
                        showMain();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }
   
		    
		    /**
		     * Builds the create/edit device dialog from the new_smbdevice layout. The layout is
		     * kept in dr so showIpDialog can write a scanned address into it. The anonymous and
		     * guest boxes exclude each other and hide the credential block. OK validates the name
		     * and address, then writes the device files and rebuilds the main list.
		     */
		    public void showdevicedialog(final boolean edit,final String name){
		        // In edit mode the device's original name is kept so OK can delete its old folder
		        // even when the name field is changed.
		        final String oldname = name;
		        alertbox2=new AlertDialog.Builder(this);

		           // set the title to display
		        alertbox2.setTitle("New SMB device");

		        alertbox2.setCancelable(false);

		        LayoutInflater layoutInflater = getLayoutInflater();
		        dr = (LinearLayout) layoutInflater
		                .inflate(R.layout.new_smbdevice, null, false);
		        final CheckBox anonboolean = (CheckBox) dr.findViewById(R.id.anon);
		        final CheckBox guestboolean = (CheckBox) dr.findViewById(R.id.guest);
		        
		        final LinearLayout ll = (LinearLayout) dr.findViewById(R.id.hide);
		        // Checking anon while guest is checked unchecks guest, and that fires guest's
		        // listener with false, which shows the credential block again. Setting anon true
		        // again and hiding the block afterwards undoes that side effect.
		        anonboolean.setOnCheckedChangeListener(new
		                                                       CompoundButton.OnCheckedChangeListener() {
			                                                          @Override
			                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                                            
			                                                              if (!isChecked) {
			                                                                  ll.setVisibility(LinearLayout.VISIBLE);
			                                                              }
			                                                              else {
			                                                            	  ll.setVisibility(LinearLayout.GONE);
			                                                            	  if (guestboolean.isChecked()) {
			                                                                    guestboolean.setChecked(false);
			                                                                    anonboolean.setChecked(true);
			                                                                    ll.setVisibility(LinearLayout.GONE);
			                                                            	  }

			                                                              }
			                                                          }
		                                                       });
		            // Mirrors the anon listener: unchecking anon from here fires its listener,
		            // which shows the block, so the block is hidden again after it.
		            guestboolean.setOnCheckedChangeListener(new
			                                                        CompoundButton.OnCheckedChangeListener() {
							                                                           @Override
							                                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							                                            
							                                                               if (!isChecked) {
							                                                                   ll.setVisibility(LinearLayout.VISIBLE);
							                                                               }
							                                                               else {
							                                                            	   ll.setVisibility(LinearLayout.GONE);
							                                                                   if (anonboolean.isChecked()) {
							                                                                      anonboolean.setChecked(false);
							                                                                      guestboolean.setChecked(true);
							                                                                      ll.setVisibility(LinearLayout.GONE);
							                                                                   }

							                                                               }
							                                                           }
						                                                        });

		            

		            
		        // On pressing Ok, save the device details
		        
		        alertbox2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialogInterface, int i) {
		                	EditText hostname = (EditText) dr.findViewById(R.id.name);
		                	EditText ip = (EditText) dr.findViewById(R.id.ipaddress);
		                    String name = hostname.getText().toString();
		                    String ipaddress = ip.getText().toString();
		                    if (!(name == null) && !name.equals("")) {
		                        if (!(ipaddress == null) && !ipaddress.equals("")) {
		                        	// Guest is checked before anon. Both keep "none" for user,
		                        	// password and domain, and only the default type reads the
		                        	// credential fields.
		                        	String type="default";
		                        	String domain="none";
		                        	String username="none";
		                        	String password="none";
		                        	if(guestboolean.isChecked()){
		                        		type="guest";
		                        	}
		                        	else if(anonboolean.isChecked()){
		                        		type="anon";
		                        	}
		                        	else{

		                        		EditText uname = (EditText) dr.findViewById(R.id.username);
		           
		                        		EditText pword = (EditText) dr.findViewById(R.id.password);
		                        		EditText domian = (EditText) dr.findViewById(R.id.domian);

		                        		username = uname.getText().toString();
		                        		password = pword.getText().toString();
		                        		domain = domian.getText().toString();
		                        		}

			                                // Blank credentials become "none" so the saved line
			                                // always has four non-empty fields. Without this, a
			                                // blank domain would leave a trailing empty field that
			                                // split drops, and buildRootDevice's DeviceSplit[3]
			                                // would fail.
			                                if (type.equals("default")) {
			                                    if (username.equals("")) {
			                                        username = "none";
			                                    }
			                                    if (password.equals("")) {
			                                        password = "none";
			                                    }
			                                    if (domain.equals("")) {
			                                        domain = "none";
			                                    }
			                                }
		                            
		                            

		                            // The device name becomes the folder name, so it identifies
		                            // the device. Saving under an existing name overwrites that
		                            // device's files.
		                            File ROOT_FILE = new File(getFilesDir() + "/devices/" + name);
		                            ROOT_FILE.mkdirs();
		                            File SAVE_FILE = new File(getFilesDir() + "/devices/" + name+ "/deviceinfo.txt");
		                            File TYPE_FILE = new File(getFilesDir() + "/devices/" + name+ "/type.txt");
		                            String separator = "<~>";
		                            Encryption encryption = new Encryption();
		                            // The password is encrypted with Util.key before it is stored,
		                            // including the literal "none".
		                            String encrypted = encryption.encrypt(Util.key, password);
		                            String DEVICE_DETAILS = ipaddress + separator + username + separator + encrypted + separator + domain;
		                            try {
		                                // An edit deletes the device folder of the name it was
		                                // opened with and writes the device under the name given.
		                                // The mkdirs below has to run after this deletion, or the
		                                // PrintWriters would have no folder to write into.
		                                if (edit) {

		                                    File todelete = new File(getFilesDir() + "/devices/" + oldname);
		                                    FileUtils.deleteDirectory(todelete);
		                                }
		                                ROOT_FILE.mkdirs();
		                                PrintWriter out = new PrintWriter(SAVE_FILE);
		                                out.println(DEVICE_DETAILS);
		                                out.close();
		                                PrintWriter out2 = new PrintWriter(TYPE_FILE);
		                                out2.println(type);
		                                out2.close();
		                            } catch (IOException e) {
		                                e.printStackTrace();
		                            }


		                            // main is cleared because buildMain only appends.
		                            main.clear();
		                            buildMain();


		                            showMain();

		                        } else {
		                            Toast.makeText(Choosefolder.this, "Enter an IP address first", Toast.LENGTH_LONG).show();
		                        }

		                    } else {
		                        Toast.makeText(Choosefolder.this, "Enter a device name first", Toast.LENGTH_LONG).show();
		                    }
		            }
		        });

		            // Pressing cancel button

		            alertbox2.setNegativeButton("Cancel",
		                                        new DialogInterface.OnClickListener() {
		                                            public void onClick(DialogInterface dialogInterface, int i) {

		                                            }
		                                        });
		            // Edit mode prefills the fields from the saved files, reading them the same
		            // way buildRootDevice does. Any read failure leaves the fields as they are
		            // apart from the name.
		            if (edit) {
		                File SAVE_FILE = new File(getFilesDir() + "/devices/" + name + "/deviceinfo.txt");
		                File TYPE_FILE = new File(getFilesDir() + "/devices/" + name + "/type.txt");
		                EditText hostname = (EditText) dr.findViewById(R.id.name);
		                hostname.setText(name);
		                EditText ipa = (EditText) dr.findViewById(R.id.ipaddress);
		                EditText use = (EditText) dr.findViewById(R.id.username);
		                EditText pas = (EditText) dr.findViewById(R.id.password);
		                EditText dom = (EditText) dr.findViewById(R.id.domian);
		                 if (SAVE_FILE.exists()) {
		                    String DEVICE_DETAILS;
		                    String TYPE = "anon";
		                    try {
		                        DEVICE_DETAILS = FileUtils.readFileToString(SAVE_FILE, Charset.defaultCharset()).trim();
		                        TYPE = FileUtils.readFileToString(TYPE_FILE, Charset.defaultCharset()).trim();
		                    } catch (IOException io) {
		                        DEVICE_DETAILS = "failed";
		                        io.printStackTrace();
		                    }
		                    if (!DEVICE_DETAILS.equals("failed")) {
		                        if (TYPE.equals("default")) {
		                            Encryption encryption = new Encryption();
		                            String[] DeviceSplit = DEVICE_DETAILS.split("<~>");
		                            String ipaddress = DeviceSplit[0];
		                            String username = DeviceSplit[1];
		                            String password = encryption.decrypt(Util.key, DeviceSplit[2]);
		                            String domain=DeviceSplit[3];
		    					String domaintouse=domain;
		    					if(domain.equals("none")){
		    						domaintouse=null;
		    					}

		                            if (ipaddress != null) {
		                                ipa.setText(ipaddress);
		                            }
		                            if (username != null) {
		                                use.setText(username);
		                            }
		                            if (password != null) {
		                            
		                                pas.setText(password);
		                            }
		                            // The domain field is only filled when the saved domain is not
		                            // the placeholder "none".
		                            if (domaintouse != null) {
		                                dom.setText(domain);
		                            }
		                        }
		                        if (TYPE.equals("anon")) {
		                        	String ipaddress=DEVICE_DETAILS.split("<~>")[0];
		                        
		                            	if ((ipaddress != null)) {
		                            		ipa.setText(ipaddress);
		                                }
	
		                          
		                        	// Checking the box fires its listener, which hides the
		                        	// credential block for this device type.
		                        	anonboolean.setChecked(true);
		                        	}
		                        if (TYPE.equals("guest")) {
		                            	String ipaddress=DEVICE_DETAILS.split("<~>")[0];
		                            
		                            	if (ipaddress != null) {
		                            		ipa.setText(ipaddress);
		                                }
		    		            	
		                          guestboolean.setChecked(true);
		                        	}
		                    }
		            }
		        }
		            

		            
		            
		            
		        // The view is attached after prefilling, so the dialog opens with the saved values
		        // in place.
		        alertbox2.setView(dr);

		        
		        alertbox2.show();
		    }
		    
		    /**
		     * Opens a dialog that fills addresses with hosts on the Wi-Fi subnet that answer ping.
		     * Tapping a row closes the dialog and writes that address into the ipaddress field of
		     * dr, the most recent device dialog view.
		     */
		    public void showIpDialog(View view){
		    

		        alertbox3=new AlertDialog.Builder(this).setPositiveButton("Go back", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialogInterface, int i) {
		                continueRun=false;

		            }
		        }).create();

		        alertbox3.setTitle("Scan for usable IP addresses");

		        alertbox3.setCancelable(false);

		        LayoutInflater layoutInflater = getLayoutInflater();
		        final LinearLayout d = (LinearLayout) layoutInflater
		                .inflate(R.layout.dialog_ip, null, false);
		       
		            Ip = (ListView) d.findViewById(R.id.fileslistView);
		            
		           adapter2 = new CustomArrayAdapterIp(this  ,R.layout.row_ip, R.id.hostname, addresses);
		           Ip.setAdapter(adapter2);
		         // Rows from an earlier scan are cleared, and the same list is reused for the new
		         // adapter.
		         addresses.clear();
		          adapter2.notifyDataSetChanged();

		           Ip.setOnItemClickListener(new
		                                                        AdapterView.OnItemClickListener(){

		                                                            @Override
		                                                            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		                                                                final HostName itemclicked = (HostName) a.getItemAtPosition(position);
		        		                                                alertbox3.dismiss();
		        		                                                EditText ip = (EditText) dr.findViewById(R.id.ipaddress);
	    			                                					    			                                					ip.setText((itemclicked.ip));
	    			                                					    			                                			          
		                                                               }
		                                                           });

		      
		        // continueRun is reset before the thread starts. scan holds this dialog, so an
		        // older scan thread stops once a newer call replaces alertbox3.
		        continueRun=true;
		        final AlertDialog scan = alertbox3;

		           Thread t = new Thread() {
		               public void run() {
		                   
		            	   // Without Wi-Fi the thread ends at once and the list stays empty.
		            	   if(isWifiConnected()){
		                     WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		                            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		                     String[] stuff= ip.split("\\."); 
		                    String prefix=stuff[0]+"."+stuff[1]+"."+stuff[2]+".";




		                       ProgressBar mProgress = (ProgressBar) d.findViewById(R.id.progressBar);

		                            ExecutorService executor = Executors.newFixedThreadPool(10);

		                           
		                           // Each ping runs to completion before the next starts, so a
		                           // full scan is up to 255 sequential pings. continueRun, cleared
		                           // by "Go back", and a newer scan's dialog in alertbox3 stop the
		                           // loop before the next ping and before a found host is added.
		                           for (int dest=0; dest<255 && continueRun && alertbox3 == scan; dest++) {
		                               String host = prefix + dest;
		                               if (isReachableByPing(host)) {
		                                   String hostname="Unknown";
		                                            try {

		                                                // A reverse lookup supplies the display name. If the
		                                                // lookup throws UnknownHostException, the name stays
		                                                // "Unknown".
		                                                InetAddress addr = InetAddress.getByName(host);
		                                                hostname = addr.getHostName();

		                        
		                                      	Log.v("host found:",host);
		                                      	Log.v("host found:",hostname);
		                                            }
		                                            catch (UnknownHostException u){
		                                                u.printStackTrace();

		                                            }
		                                            if (!continueRun || alertbox3 != scan){
		                                                break;
		                                            }
		                                            else{
		                                            	// Runs on a worker thread, so the row is added and the
		                                            	// adapter refreshed by handler3 on the UI thread.
		                                            	handler3.sendMessage(handler3.obtainMessage(0, new HostName(hostname,host)));
		                                            }
		                }
		            } 
		                           executor.shutdown();
		                         // Wait for executor to finish all the tasks
		                            try {
		                                executor.awaitTermination(60000, TimeUnit.MILLISECONDS);
		                            } catch (InterruptedException ex) {
		                            }
		            }

		               }


		           };
		           t.start();


		        alertbox3.setView(d);

		        alertbox3.show();
		     
		    }
		    
		    /**
		     * Back moves up one level through goback instead of closing the activity.
		     */
		    public void onBackPressed()
		    {
		        
		        goback();
		    }
		    
		    /**
		     * Reports whether the Wi-Fi network connection is up, the condition for opening SMB
		     * folders and devices and for scanning.
		     */
		    public boolean isWifiConnected() {
		        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        return mWifi.isConnected();
		    }
		    
		    public static boolean isReachableByPing(String host) {
		        try {
		            Process myProcess =  Runtime.getRuntime().exec("ping -c 1 " + host);
		
		            myProcess.waitFor();
		
		          
		            if (myProcess.exitValue() == 0)
		                return true;

		        } catch (Exception e) {

		        }

		    return false;
		    }
}

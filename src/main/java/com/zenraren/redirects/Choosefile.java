/*
 * Runs a dialog-sized file browser over external storage that returns one chosen file path to its
 * caller. onCreate sizes and dims the window, lists the storage root, and wires up the list and
 * the cancel button. A folder click calls refreshadapter, which rewrites the shared list behind
 * adapter1 for the new curdir. Confirming a readable file ends the activity with RESULT_OK and the
 * path in the "file" extra, while cancel, or back at the root, ends it with RESULT_CANCELED.
 * goback and the back key climb one level at a time and stop at the storage root.
 */
package com.zenraren.redirects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zenraren.redirectspaid.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Choosefile extends SherlockActivity{

    ListView listView1;
    /**
     * m_sdcardDirectory is the fixed root: the back entry is hidden there and climbing stops
     * there. curdir is the folder on screen and is replaced on every refreshadapter call.
     */
    String m_sdcardDirectory = Environment.getExternalStorageDirectory().toString();
    String curdir = Environment.getExternalStorageDirectory().toString();
    String rootdir = Environment.getExternalStorageDirectory().toString();
    String newdir = Environment.getExternalStorageDirectory().toString();
    TextView textString;
    /**
     * Kept as a field so the confirm dialog's listener can read the file chosen by the latest
     * click.
     */
    File fileclicked;
	ArrayAdapter<String> adapter1;
	/**
	 * This is the list adapter1 wraps. It is cleared and refilled in place so notifyDataSetChanged
	 * shows the new contents.
	 */
	ArrayList<String> your_array_list;
	File curdirfile;
	String themestring;
	String gravitystring;
	int currentapiVersion = Build.VERSION.SDK_INT;



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		themestring = prefs.getString("theme", "holo_colour");
		
		// FLAG_DIM_BEHIND with dimAmount 0.5 darkens the activity beneath to half brightness,
		// while this window itself stays fully opaque at alpha 1.0.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
		        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		
		setTitle("Choose a single file (for now)");
        setContentView(R.layout.filechoose_main);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The window is 50 px narrower than the screen, e.g. a 1080 px screen gives 1030 px, and
        // its height follows the content.
        int buttonWidth = width - 50;
        getWindow().setLayout(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
   		

   		
   		if (themestring.equals("holo_dark_colour")) {
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.darkgray);
   		}

   		ActionBar actionBar = getSupportActionBar();
   		actionBar.setIcon(R.drawable.folder); 
   		
	        // Any value other than "right" or "left", including the default "centre", leaves the
	        // window's gravity unchanged.
	        gravitystring = prefs.getString("gravity", "centre");

	        if (gravitystring.equals("right")) {
	        	 getWindow().setGravity(Gravity.RIGHT);
	             }
	        
	        if (gravitystring.equals("left")) {
	        	 getWindow().setGravity(Gravity.LEFT);
	             } 

	        listView1 = (ListView) findViewById(R.id.fileslistView);
	       
	        your_array_list = new ArrayList<String>();
	      

		//add the back ... directory only if we are not at the root (i.e sdcardDirectory)
		if (!curdir.equals(m_sdcardDirectory)) {
		// On first creation curdir still equals the root, so this entry is not added here.
		your_array_list.add("...");
		}
		
		List<String> dirs = new ArrayList<String>();
		File dir = new File(m_sdcardDirectory);
		// An unmounted or unreadable storage lists as null, shown as an empty folder.
		File[] listed = dir.listFiles();
		if (listed == null) listed = new File[0];
	    // Directories and files come from two passes over the same listing so folders come first.
	    // Each group is sorted with the locale's Collator rather than by raw character order.
	    for (File file : listed) {
	    	if (file.isDirectory()) {
	    		dirs.add(file.getName());
	    	}
	    }
	    Collections.sort(dirs, Collator.getInstance());
	    your_array_list.addAll(dirs);
	    
	   
	    List<String> fileslist = new ArrayList<String>();
	    for (File file : listed) { 
	    	if (file.isFile()) {
	    		fileslist.add(file.getName());
	    	}
	    }
	    Collections.sort(fileslist, Collator.getInstance());
	    your_array_list.addAll(fileslist);
	    
	    
	    // The row layout follows the theme: the dark row for "holo_dark_colour", the light row for
	    // the other two known values.
	    if (themestring.equals("holo_dark_colour")) { 
		adapter1 = new ArrayAdapter<String>(this,
				R.layout.darkrowfiles, your_array_list);
	    }
	    
	    if (themestring.equals("holo_colour") || themestring.equals("holo_light_darkab")) { 
		adapter1 = new ArrayAdapter<String>(this,
				R.layout.rowfiles, your_array_list);
	    }
	    			    
	
	    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @SuppressWarnings("unchecked")
	      public void onItemClick(AdapterView<?> parent, final View view,
	          int position, long id) {
	        String itemclicked = (String) parent.getItemAtPosition(position);

	        // The path is rebuilt from curdir plus the shown name, so it is correct only while
	        // curdir matches the listing on screen.
	        fileclicked = new File(curdir + "/" + itemclicked);

	        // Checks run in order: readable folder, then readable file, then the "..." entry, then
	        // the .android_secure name. The last two are reached only when the item is not a
	        // readable folder or file.
	        if (fileclicked.isDirectory() && fileclicked.canRead()) {
	        	  
	            Toast.makeText(getApplicationContext(), "Directory clicked",
	                Toast.LENGTH_SHORT).show();
	 		   // textString is looked up here before refreshadapter uses it. goback and the back
	 		   // key only call refreshadapter away from the root, which needs a folder click
	 		   // first, so it is set by then.
	 		   textString = (TextView) findViewById(R.id.curdir);
	            newdir = fileclicked.toString();
	            textString.setText(fileclicked.toString());
	            refreshadapter(fileclicked.toString());
	        }
	        
	        else if (fileclicked.isFile() && fileclicked.canRead()) {
	        	// The listener reads fileclicked when a button is pressed, not when the dialog
	        	// opens.
	        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    switch (which){
	                    case DialogInterface.BUTTON_POSITIVE:

			    		   Intent returnIntent = new Intent();
									  // The caller receives the absolute path under the "file"
									  // extra; "No" only closes the dialog and leaves the browser
									  // open.
									  returnIntent.putExtra("file",fileclicked.toString());
									  setResult(RESULT_OK,returnIntent);
									  finish();
	                        break;

	                    case DialogInterface.BUTTON_NEGATIVE:
	                        break;
	                    }
	                }
	            };

	            AlertDialog.Builder builder = new AlertDialog.Builder(Choosefile.this);
	            builder.setMessage("Would you like to backup this file? Multiple file support is coming soon!").setPositiveButton("Yes", dialogClickListener)
	                .setNegativeButton("No", dialogClickListener).show();

	        }
	        
	        else if (itemclicked.equals("...")) {
	        	goback();
	        }
	        
	        else if (itemclicked.equals(".android_secure")) {
	    	String errorToastString = ".android_secure is too secure for you! - this folder for the apps that have been moved to the Internal Storage!";

	        Toast toast = Toast.makeText(
	        		getApplicationContext(),
	                errorToastString, Toast.LENGTH_LONG);
	           toast.show();

	        }
	        
	        return;
	      }
	    });
	    listView1.setAdapter(adapter1);
	    

	    
	    Button button = (Button)findViewById(R.id.buttoncancel);
        // Cancel ends with RESULT_CANCELED and no extras, the same result as cancel() and as back
        // at the root.
        button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				 setResult(RESULT_CANCELED,returnIntent);        
				 finish();
			}
        	
        });

	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		 
		      DisplayMetrics displaymetrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		        int width = displaymetrics.widthPixels;

		        int buttonWidth = width - 50;
		        getWindow().setLayout(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			

	}
	
	/**
	 * Makes str the current folder and rebuilds the listing in place in the same order as
	 * onCreate: "..." unless at the root, then sorted folders, then sorted files. It needs
	 * textString and adapter1 to be set already.
	 */
	public void refreshadapter(String str) {
		curdir = str;
		listView1 = (ListView) findViewById(R.id.fileslistView);
		
		textString.setText(str);
		your_array_list.clear();
		
		if (!curdir.equals(m_sdcardDirectory)) {
			your_array_list.add("...");
			}
			
			List<String> dirlist = new ArrayList<String>();
			File dirs = new File(curdir);
			File[] listed = dirs.listFiles();
			if (listed == null) listed = new File[0];
		    for (File file : listed) {
		    	if (file.isDirectory()) {
		    		dirlist.add(file.getName());
		    	}
		    }
		    Collections.sort(dirlist, Collator.getInstance());
		    your_array_list.addAll(dirlist);
		    
		   
		    List<String> fileslist = new ArrayList<String>();
		    for (File file : listed) { 
		    	if (file.isFile()) {
		    		fileslist.add(file.getName());
		    	}
		    }
		    Collections.sort(fileslist, Collator.getInstance());
		    your_array_list.addAll(fileslist);
		    
		    // Redraws the visible rows and tells the adapter its backing list changed, since the
		    // list object itself is reused.
		    listView1.invalidateViews();
		    adapter1.notifyDataSetChanged();
	 }
	
	
	
	public void cancel() {
		   Intent returnIntent = new Intent();
		   setResult(RESULT_CANCELED,returnIntent);        
		   finish();
	}
	
	/**
	 * Moves up one level by refreshing with the parent path. At the root it does nothing, so this
	 * step cannot climb above m_sdcardDirectory.
	 */
	public void goback () {
        if (!curdir.equals(m_sdcardDirectory)) 
      	{
        	File curdirr = new File(curdir);
        	String getready = curdirr.getParent();
          refreshadapter(getready);	    
          }
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first climbs one folder, like goback; only at the root does it close with
	    // RESULT_CANCELED. Repeat events of a held key go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	if (!curdir.equals(m_sdcardDirectory)) {
	        	File curdirr = new File(curdir);
	        	String getready = curdirr.getParent();
	          refreshadapter(getready);	    
	        }
	        else {
	        	   Intent returnIntent = new Intent();
				 	  setResult(RESULT_CANCELED,returnIntent);        
				 	  finish();
	        	
	        }

	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}


}

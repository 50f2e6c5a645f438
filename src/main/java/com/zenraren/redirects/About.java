/*
 * Shows the app's about screen and lets the user send a feedback email. onCreate picks a style and
 * action bar icon from the "theme" preference before inflating the layout. On KitKat and later it
 * then tints the status bar to match. sendFeedback gathers device, Android and app details into a
 * send intent. The up button and the back key both close the screen with the same slide animation.
 */
package com.zenraren.redirects;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenraren.redirectspaid.R;

public class About extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default "holo_colour" applies when no theme has been saved; "holo_light_darkab"
		// keeps the activity's current theme and only swaps the icon.
		String themestring = prefs.getString("theme", "holo_colour");
		if (themestring.equals("holo_dark_colour")) {
			setTheme(R.style.DarkGreenTheme);		
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(R.drawable.appicon);
		}
		if (themestring.equals("holo_colour")) {
			setTheme(R.style.GreenTheme);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(R.drawable.appicon);
		}
		if (themestring.equals("holo_light_darkab")) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(R.drawable.appicon);
		}

		
		// The theme has to be set before the layout is inflated, so setContentView comes after the
		// theme checks.
		setContentView(R.layout.about);	

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);	
		
		// Create manager
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// Enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// Set a tint color for the status bar
		tintManager.setStatusBarTintColor(Color.parseColor("#ff99cc00"));
		
		// The dark theme overrides the green tint set just above with a darker green.
		if (themestring.equals("holo_dark_colour")) {
			tintManager.setStatusBarTintColor(Color.parseColor("#ff204d1b"));
		}
		}	
	}
	
	public void sendFeedback(View view) {
		// Stays "Unknown" if the package lookup fails; otherwise it holds the numeric versionCode,
		// not the version name.
		String versionName="Unknown";
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionName = Integer.toString(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
	   SharedPreferences prefess = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		 intent.setType("plain/text");
		 intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app-support.example" });
		 intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Redirect File Organizer Feedback/Questions/Issues");
		 // The body starts with three blank lines for the user's message. After them come the text
		 // from Util.getDeviceData, the API level, the release string, the chosen storage
		 // directory (or "None") and the app version code.
		 intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\nDevice:  " + Util.getDeviceData() + "\n" + "API Number:  " + Build.VERSION.SDK_INT + "\n" + "Android Version:  " + Build.VERSION.RELEASE + "\n" + "SD Card Directory:  " + prefess.getString("selectsddir", "None") + "\n" + "App Version:  " + versionName);
		 // An empty chooser title is passed, so the user picks the sending app from an untitled
		 // list.
		 startActivity(Intent.createChooser(intent, ""));
	}
	
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			 switch (item.getItemId()) {
			    // Only the home (up) item is handled, and it falls through to the empty default.
			    // Every item is reported as consumed.
			    case android.R.id.home:
				finish();
			    overridePendingTransition(R.anim.slide_inright, R.anim.slide_outleft);
			    default:
			    	break;
			 }
			 return true;
		}
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Only the first event of a press is handled, so a held key does not finish
		    // repeatedly; the exit uses the same slide as the up button.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		    	finish();
			    overridePendingTransition(R.anim.slide_inright, R.anim.slide_outleft);
		        return true;
		    }

		    return super.onKeyDown(keyCode, event);
		}
}

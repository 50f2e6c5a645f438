/*
 * Shows a dialog-styled folder picker over device storage and hands the chosen folder back to the
 * caller. onCreate reads the theme and gravity preferences, sizes the window, lists the starting
 * folder, and wires the list, search box and buttons. After that, refreshadapter, Rootdir and
 * goback rewrite the shared your_array_list and files lists in place and notify the single
 * adapter. curdir holds the folder being shown, and statesd marks the storage-root view of
 * Internal Storage plus detected SD cards, whose paths go into sdcards. Done returns curdir in the
 * "dir" extra with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package com.zenraren.redirects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashSet;
import java.util.List;

public class Choosefolder extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The list adapter is created further down only for the three theme values checked there,
		// so this string also selects the row layout.
		themestring = sharedPrefs.getString("theme", "holo_colour");
		// Dimming what lies behind at half strength makes the activity look like a floating dialog
		// over the calling screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		setTitle("Choose folder");
		setContentView(R.layout.folderchoose_main);
		if (themestring.equals("holo_dark_colour")) {
			Window rightHere = getWindow();
			rightHere.setBackgroundDrawableResource(R.drawable.curve_dark);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// The window is made 50 px narrower and 20 px shorter than the display, so a 1080x1920
		// display gives a 1030x1900 window.
		int width1 = width - 50;

		getWindow().setLayout(width1, (height - 20));

		ActionBar actionBar = getSupportActionBar();

		actionBar.setIcon(R.drawable.folder);

		gravitystring = sharedPrefs.getString("gravity", "centre");

		// Any other preference value leaves the window's default gravity in place.
		if (gravitystring.equals("right")) {
			getWindow().setGravity(Gravity.RIGHT);
		} else if (gravitystring.equals("left")) {
			getWindow().setGravity(Gravity.LEFT);
		} else if (gravitystring.equals("centre")) {
			getWindow().setGravity(Gravity.CENTER_VERTICAL);
		}

		// sstorage is the parent of the starting folder, for example /storage/emulated for
		// /storage/emulated/0. Only a listing of exactly that path omits the "..." entry.
		File awesome = new File(curdir);
		storage = awesome.getParentFile();
		sstorage = storage.toString();

		listView1 = (ListView) findViewById(R.id.fileslistView);
		textString = (TextView) findViewById(R.id.curdir);
		statesd = false;

		your_array_list = new ArrayList<String>();

		if (!curdir.equals(sstorage))
			your_array_list.add("...");

		// Folders first, then files, each sorted
		List<String> dirs = new ArrayList<String>();
		File awesome1 = new File(m_sdcardDirectory);
		// An unmounted or unreadable storage lists as null, shown as an empty folder.
		File[] listed = awesome1.listFiles();
		// Treating a null listing as empty keeps both loops below from failing.
		if (listed == null)
			listed = new File[0];
		for (File file : listed) {
			if (file.isDirectory())
				dirs.add(file.getName());
		}
		// Collator gives a locale-aware alphabetical order rather than plain code-point order.
		Collections.sort(dirs, Collator.getInstance());
		your_array_list.addAll(dirs);

		List<String> files1 = new ArrayList<String>();
		for (File file : listed) {
			if (file.isFile())
				files1.add(file.getName());
		}
		Collections.sort(files1, Collator.getInstance());
		your_array_list.addAll(files1);

		// files keeps the unfiltered listing, while your_array_list backs the adapter and is cut
		// down by the search box.
		this.files = new ArrayList<String>();
		this.files.addAll(your_array_list);

		if (themestring.equals("holo_dark_colour"))
			adapter1 = new ArrayAdapter<String>(this, R.layout.darkrowfiles,
					your_array_list);
		if (themestring.equals("holo_colour")
				|| themestring.equals("holo_light_darkab"))
			adapter1 = new ArrayAdapter<String>(this, R.layout.rowfiles,
					your_array_list);

		// Names are resolved against curdir, so in the storage-root view the !statesd guard stops
		// full paths from being joined onto it. Those entries are handled by the later branches
		// instead.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String itemclicked = (String) parent
						.getItemAtPosition(position);

				// For example, tapping "DCIM" in /storage/emulated/0 tests
				// /storage/emulated/0/DCIM.
				File fileclicked = new File(curdir + "/" + itemclicked);

				if (fileclicked.isDirectory() && fileclicked.canRead()
						&& !statesd) {

					newdir = fileclicked.toString();
					textString.setText(fileclicked.toString());
					refreshadapter(fileclicked.toString());

				} else if (fileclicked.isFile() && fileclicked.canRead()) {
					// readable files are not selectable
				} else if (itemclicked.equals("...")) {

					goback();

				} else if (sdcards.contains(itemclicked) && statesd) {

					refreshadapter(itemclicked);

				} else if (itemclicked.equals("Internal Storage") && statesd) {

					refreshadapter(m_sdcardDirectory);

				} else if (itemclicked.equals(".android_secure")) {
					Toast.makeText(
							Choosefolder.this,
							".android_secure is too secure for you! - this folder for the apps that have been moved to the Internal Storage!",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		listView1.setAdapter(adapter1);

		Button b = (Button) findViewById(R.id.buttoncancel);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		Button b2 = (Button) findViewById(R.id.buttondone);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent returnIntent = new Intent();
				// This returns the folder currently shown, not a tapped item. In the storage-root
				// view, curdir still holds the last folder listed.
				returnIntent.putExtra("dir", curdir);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		search = (EditText) findViewById(R.id.editText);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matching is a case-insensitive substring test, so "dc" keeps "DCIM". "..." is
				// always kept so the way up stays visible while filtering.
				String text = s.toString().toLowerCase();

				ArrayList<String> muffin = new ArrayList<String>();

				for (String dirandf : files) {
					if (dirandf.toLowerCase().contains(text)
							|| dirandf.equals("..."))
						muffin.add(dirandf);
				}

				// The backing list is changed in place because the adapter holds this same list
				// object. files is left untouched, so deleting characters brings entries back.
				your_array_list.clear();
				your_array_list.addAll(muffin);
				listView1.invalidateViews();
				adapter1.notifyDataSetChanged();

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Intent i = getIntent();
		// When the caller passes "sd" as true, the picker opens on the storage-root view instead
		// of the internal storage folder.
		boolean data = i.getBooleanExtra("sd", false);

		if (data)
			Rootdir();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int width1 = width - 50;

		// After a rotation only the width is recomputed, and the height switches to wrap content
		// instead of display height minus 20.
		getWindow().setLayout(width1, WindowManager.LayoutParams.WRAP_CONTENT);

	}

	public void newfolder(View target) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("New folder");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String m_Text = input.getText().toString();
				// A slash would name a nested path, and mkdir creates just one level. On success
				// the picker moves into the new folder.
				if (!m_Text.contains("/")) {

					File file1 = new File(curdir + "/" + m_Text);
					if (file1.mkdir()) {
						refreshadapter(file1.toString());
					} else {
						Toast.makeText(Choosefolder.this,
								"Can't create folder!", Toast.LENGTH_SHORT)
								.show();

					}
				} else {
					Toast.makeText(Choosefolder.this,
							"You can't have /'s in a folder name!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	public void refreshadapter(String file) {

		// Clearing the search fires onTextChanged first, which re-filters the old files list with
		// empty text. The listing built below then replaces that result.
		search.setText("");

		// Any listed folder ends the storage-root view, which re-enables tapping directories by
		// name.
		statesd = false;
		curdir = file;

		listView1 = (ListView) findViewById(R.id.fileslistView);
		textString.setText(file);

		your_array_list.clear();

		// The list is rebuilt in the same order as onCreate: "..." unless at sstorage, then sorted
		// folders, then sorted files.
		if (!file.equals(sstorage))
			your_array_list.add("...");

		List<String> dirs = new ArrayList<String>();
		File awesome1 = new File(file);
		File[] listed = awesome1.listFiles();
		if (listed == null)
			listed = new File[0];
		for (File file1 : listed) {
			if (file1.isDirectory())
				dirs.add(file1.getName());
		}
		Collections.sort(dirs, Collator.getInstance());
		your_array_list.addAll(dirs);

		List<String> files1 = new ArrayList<String>();
		for (File file1 : listed) {
			if (file1.isFile())
				files1.add(file1.getName());
		}
		Collections.sort(files1, Collator.getInstance());
		your_array_list.addAll(files1);

		// files is refreshed so later searches filter the new folder, not the previous one.
		files.clear();
		files.addAll(your_array_list);

		listView1.invalidateViews();
		adapter1.notifyDataSetChanged();
	}

	/**
	 * Finishes with RESULT_OK but without the "dir" extra that the Done button adds.
	 */
	public void alldone() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	public void cancel() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();

	}

	/**
	 * Moves to the parent folder, for example /storage/emulated/0/DCIM to /storage/emulated/0.
	 * From internal storage, from a listed SD root, or from the storage-root view, it shows the
	 * storage-root view instead.
	 */
	public void goback() {
		if (!curdir.equals(Environment.getExternalStorageDirectory().toString())
				&& !sdcards.contains(curdir) && !statesd) {
			File curdirr = new File(curdir);
			String getready = curdirr.getParent();
			refreshadapter(getready);
		} else {
			Rootdir();
		}
	}

	/**
	 * Lists "Internal Storage" first. Next come mounts from MainActivity.getExternalMounts that
	 * are readable, writable, not internal and free of "media_rw". Last come candidate paths from
	 * possiblesd that are readable directories not already listed.
	 */
	public void Rootdir() {
		search.setText("");
		statesd = true;
		// sdcards is rebuilt on each visit, and its contains checks stop a path found both as a
		// mount and as a candidate from appearing twice.
		sdcards.clear();

		textString.setText("Storage");

		your_array_list.clear();
		String sdinternal = Environment.getExternalStorageDirectory()
				.toString();

		HashSet<String> Strings = MainActivity.getExternalMounts();

		your_array_list.add("Internal Storage");

		if (Strings != null) {
			for (String stringer : Strings) {
				File test = new File(stringer);
				if (!stringer.equals(sdinternal) && test.canRead()
						&& test.canWrite() && !stringer.contains("media_rw")) {
					your_array_list.add(stringer);
					sdcards.add(stringer);
				}
			}
		}
		File sdtest;
		for (String posible : possiblesd) {

			sdtest = new File(posible);
			if (sdcard.equals("") && sdtest.canRead() && sdtest.isDirectory()
					&& !posible.equals(sdinternal) && !sdcards.contains(posible)) {

				your_array_list.add(sdtest.toString());
				sdcards.add(sdtest.toString());

			}
		}

		files.clear();
		files.addAll(your_array_list);

		// curdir is left unchanged here, so refreshadapter and Done still refer to the last folder
		// shown.
		adapter1.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {

		// The two branches cover every case, so Back never closes the activity. It either goes up
		// a level or shows the storage-root view.
		if (!curdir.equals(Environment.getExternalStorageDirectory().toString())
				&& !sdcards.contains(curdir)) {
			goback();
		} else if (curdir.equals(Environment
				.getExternalStorageDirectory().toString())
				|| sdcards.contains(curdir)) {
			Rootdir();
		}
	}

	ListView listView1;
	TextView textString;
	String themestring;

	EditText search;

	String gravitystring;

	String m_sdcardDirectory = Environment.getExternalStorageDirectory()
			.toString();

	/**
	 * curdir is the folder whose contents are listed; new-folder creation, navigation and the
	 * returned result all read it.
	 */
	String curdir = Environment.getExternalStorageDirectory().toString();

	File curdirfile;
	File storage;
	String sstorage;
	/**
	 * statesd is true while the storage-root view is shown; refreshadapter sets it false and
	 * Rootdir sets it true.
	 */
	Boolean statesd;

	String rootdir = Environment.getExternalStorageDirectory().toString();

	ArrayList<String> your_array_list;
	ArrayList<String> files;
	ArrayAdapter<String> adapter1;

	String sddir = Environment.getExternalStorageState();

	String newdir = Environment.getExternalStorageDirectory().toString();

	// Known mount points of removable SD cards on various devices
	String[] possiblesd = { "/storage/sdcard1", "/sdcard/sd",
			"/mnt/sdcard/bpemmctest", "/mnt/sdcard/_ExternalSD",
			"/mnt/Removable/MicroSD", "/Removable/MicroSD", "/mnt/external1",
			"/mnt/extSdCard", "/mnt/sdcard/external_sd", "/mnt/external_sd",
			"/mnt/sdcard-ext", "/mnt/extsd" };

	String sdcard = "";
	/**
	 * sdcards holds the SD roots shown in the storage-root view; goback and onBackPressed treat
	 * them as top-level folders.
	 */
	ArrayList<String> sdcards = new ArrayList<String>();

}

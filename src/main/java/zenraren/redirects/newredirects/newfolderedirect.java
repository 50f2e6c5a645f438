/*
 * Lets the user create a folder-to-folder redirect, or edit an existing one, from a dimmed
 * dialog-style window. The source and destination are picked through Choosefolder (request codes 1
 * and 2) and kept as SaveDevice objects. The advanced-settings fields are shared by the settings
 * dialog, by editFromName and by the background task. create() checks the selection and then
 * starts the muffin task. When editing, that task first deletes the old redirect's folder, then
 * stores the new redirect and finishes this activity with RESULT_OK.
 */
package zenraren.redirects.newredirects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;
import zenraren.redirects.app.myR;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;

public class newfolderedirect extends ActionBarActivity {

	/**
	 * Advanced settings shared by showAdvanced, editFromName and muffin; these defaults apply when
	 * the dialog is never opened and nothing is being edited.
	 */
	Boolean FILESIZE_LIMIT = false;
	String MIN_FILESIZE = "";
	String MAX_FILESIZE = "";
	Boolean COPYFILES = false;
	/**
	 * Must match one of the spinner entries exactly, because showAdvanced restores the selection
	 * with adapter.getPosition, which returns -1 for any other string.
	 */
	String OVERWRITE_TYPE = "Ignore";
	Boolean DELETE_SOURCE = false;

	/**
	 * Filled by onActivityResult or editFromName; create refuses to run while either is still
	 * null.
	 */
	SaveDevice redirectFrom = null;
	SaveDevice redirectTo = null;

	/**
	 * Set from the launching intent; editName names the stored redirect whose folder muffin
	 * deletes before it writes the replacement.
	 */
	boolean edit = false;
	String editName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_DIM_BEHIND has to be set for dimAmount to affect the content behind this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		// Dim the content behind this window to 50%
		getWindow().setAttributes(params);
		setContentView(myR.layout.new_folderedirect);

		// The screen_type resource picks the window width: a value of 2 gives width minus 700, and
		// 0 or 1 gives width minus 40 (a 1080 px screen gives 1040). Any other value leaves the
		// layout untouched.
		boolean bigScreen = getResources().getInteger(
				myR.integer.screen_type) == 2;
		boolean smallScreen = getResources().getInteger(
				myR.integer.screen_type) == 1;
		boolean smallestScreen = getResources().getInteger(
				myR.integer.screen_type) == 0;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		int width_new = width - 700;
		int width_new_new = width - 40;

		if (bigScreen) {

			getWindow().setLayout(width_new, WindowManager.LayoutParams.WRAP_CONTENT);

		}
		if (smallestScreen | smallScreen) {

			getWindow().setLayout(width_new_new, WindowManager.LayoutParams.WRAP_CONTENT);

		}

		
		 // editFromName runs whenever the intent carries extras, whatever the "edit" flag holds;
		 // getBoolean returns false when that key is missing.
		 Intent intent = getIntent();
			if (intent != null) {
				if (intent.getExtras() != null) {
					edit = intent.getExtras().getBoolean("edit");
					
					editName = intent.getExtras().getString("name");

			editFromName(editName);
				}
			}
	}

	/**
	 * Request code 1 fills the source and code 2 fills the destination. A cancelled chooser leaves
	 * the earlier choice in place, and data is only read when the result is RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		TextView textfrom = null;
		textfrom = (TextView) findViewById(myR.id.redirectFrom);
		TextView textto = null;
		textto = (TextView) findViewById(myR.id.redirectTo);

		if ((requestCode == 1))
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("dir");
				textfrom.setText(result);
				// The SaveDevice is built from the chooser's "dir", "api" and "device" extras; the
				// text view shows only the "dir" string.
				redirectFrom = new SaveDevice(data.getStringExtra("dir"),
						data.getStringExtra("api"),
						data.getStringArrayExtra("device"));
				;

			}
		if ((requestCode == 2))
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("dir");
				textto.setText(result);

				redirectTo = new SaveDevice(data.getStringExtra("dir"),
						data.getStringExtra("api"),
						data.getStringArrayExtra("device"));

			}
	}

	public void showHelp(View t) {
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle("New Redirect Help");

		LayoutInflater inflater = getLayoutInflater();
		ScrollView view = (ScrollView) inflater
				.inflate(myR.layout.new_folderredirect_help, null);

		alertBox.setView(view);

		alertBox.show();

	}

	/**
	 * Builds a fresh dialog on each call, prefilled from the fields, so reopening it shows the
	 * last choices. The spinner and checkbox listeners write the fields at once, so Cancel does
	 * not undo them; only the min and max text is saved, and only by Ok.
	 */
	public void showAdvanced(View t) {

		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle("Advanced settings");
		alertBox.setCancelable(false);

/*
Initialise all the UI 
 */
		
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout view = (LinearLayout) inflater.inflate(
				myR.layout.dialog_advancedfolder, null);

		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Only the "holo_dark_colour" theme swaps the background; any other stored value, or a
		// missing one, keeps the layout's default.
		if (sharedpreferences.getString("theme", "holo_colour").equals(
				"holo_dark_colour")) {

			view.setBackgroundDrawable(getResources().getDrawable(
					myR.drawable.curve_dark));

		}

		// The size-limit input row, shown only while FILESIZE_LIMIT is true.
		LinearLayout remove = (LinearLayout) view
				.findViewById(myR.id.filesizelayout);

		final String[] array = { "Rename", "Ignore", "Overwrite" };
		Spinner spinner = (Spinner) view.findViewById(myR.id.spinner);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array);
		adapter.setDropDownViewResource(myR.layout.view_spinner);

		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Stores the entry's text ("Rename", "Ignore" or "Overwrite"), not its position.
				OVERWRITE_TYPE = adapter.getItem(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

		final CheckBox copyboolean = (CheckBox) view
				.findViewById(myR.id.checkBox2);
		
		

		// The toast shows on every toggle, on or off. This listener is attached before the restore
		// at the COPYFILES check below, so opening the dialog with COPYFILES already true shows
		// the toast as well.
		copyboolean
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean b) {

						Toast.makeText(newfolderedirect.this,
								"Copying files (not moving them) will make the Redirect MUCH slower.",
								Toast.LENGTH_LONG).show();
						if (b) {
							COPYFILES = true;
						} else {
							COPYFILES = false;
						}

					}

				});

		
		final CheckBox deleteSource = (CheckBox) view
				.findViewById(myR.id.checkBox);
			
		deleteSource
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean b) {

						

						if (b) {
							DELETE_SOURCE = true;
							
						} else {
							DELETE_SOURCE = false;
						}

					}

				});
		// Runs after the listener is attached, so restoring the box just writes true back into
		// DELETE_SOURCE.
		if (DELETE_SOURCE){
			deleteSource.setChecked(true);
		}

		
		
		
		final CheckBox filesizelimits = (CheckBox) view
				.findViewById(myR.id.checkBoxfilesize);
		final EditText editmin = (EditText) view
				.findViewById(myR.id.editText2);
		// Prefilled with the last committed text, which is the empty string until Ok has been
		// pressed or an edit has loaded values.
		editmin.setText(MIN_FILESIZE);
		final EditText editmax = (EditText) view
				.findViewById(myR.id.editText);
		editmax.setText(MAX_FILESIZE);
		// The listener is attached only after this restore, so here the row's visibility is set by
		// hand instead.
		if (!FILESIZE_LIMIT) {
			remove.setVisibility(View.GONE);
		} else {
			filesizelimits.setChecked(true);
		}

		spinner.setSelection(adapter.getPosition(OVERWRITE_TYPE));
		if (COPYFILES)
			copyboolean.setChecked(true);

		filesizelimits
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean b) {
						if (!b) {
							remove.setVisibility(View.GONE);
							FILESIZE_LIMIT = false;
						} else {
							remove.setVisibility(View.VISIBLE);
							FILESIZE_LIMIT = true;
						}
					}
				});

		alertBox.setView(view);
		// Commits the raw min and max strings with no parsing; they reach AdvancedSettings as
		// text.
		alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				MIN_FILESIZE = editmin.getText().toString();
				MAX_FILESIZE = editmax.getText().toString();

			}

		});
		alertBox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}

				});

		alertBox.create().show();

	}

	/**
	 * Needs both folders, and refuses to run when the source's string form equals the external
	 * storage root.
	 */
	public void create(View t) {
		if (redirectFrom != null && redirectTo != null) {
			if (!redirectFrom.toString().equals(
					Environment.getExternalStorageDirectory().toString()
							)) {
				ArrayList<String> execute = new ArrayList<String>();
				execute.add("swag");
				// The redirect is written on a background thread; the one-item list only travels
				// through to onPostExecute.
				muffin newproverbs = new muffin();
				newproverbs.execute(execute);
			} else {
				Toast.makeText(this, "Don't redirect your entire storage!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "Select 2 directories first!",
					Toast.LENGTH_LONG).show();
		}

	}

	/*
	 * LOAD EDITING STUFF 
	 */
	
	public void editFromName(String name) {
		// Loads a stored redirect by name and copies its folders into the text views and fields,
		// and its settings into the advanced fields the dialog reads. Numbers become strings
		// through +"", so a max of 100000 becomes "100000". The overwrite type goes through
		// Util.capitalize before getPosition in showAdvanced looks it up among the spinner
		// entries.
		Redirect redirect = new Redirect(this);
		redirect.loadRedirectFromName(name);
		
		AdvancedSettings adv = redirect.getAdvancedSettings();
	
		TextView textfrom = null;
		textfrom = (TextView) findViewById(myR.id.redirectFrom);
		TextView textto = null;
		textto = (TextView) findViewById(myR.id.redirectTo);
		
		
		textfrom.setText(redirect.getFolderSource().getDirectory());
		redirectFrom = redirect.getFolderSource();
		
		textto.setText(redirect.getFolderDestination().getDirectory());
		redirectTo = redirect.getParsedDirectory();
		
		FILESIZE_LIMIT = adv.isSizeLimited();
		MAX_FILESIZE = adv.getMax()+"";
		MIN_FILESIZE = adv.getMin()+"";
		COPYFILES = adv.isCopyFiles();
		OVERWRITE_TYPE = Util.capitalize(adv.getOverwriteType());
		DELETE_SOURCE = adv.isDeleteSource();
		
		
		
	}
	
/*
 * 
 * CANCEL
 */

	public void cancel(View t) {

		// The same animation is used for entering and leaving while this window closes.
		finish();
		overridePendingTransition(myR.anim.window_down,
				myR.anim.window_down);

	}

	/*
	 * START THE Chooser Activity
	 */
	public void choooseFromFolder(View t) {

		Intent intent = new Intent(this, Choosefolder.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(myR.anim.window_uyp, myR.anim.window_uyp);

	}

	public void chooseToFolder(View t) {

		Intent intent = new Intent(this, Choosefolder.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(myR.anim.window_uyp, myR.anim.window_uyp);

	}

	/*
	 * 
	 * START CREATE ASYNC TASK
	 */
	private class muffin extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

		/**
		 * Called off the UI thread with the list built in create; it reads the activity's fields
		 * directly.
		 */
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... params) {
		
			ArrayList<String> passed = params[0];
			
			
			// Removes the old redirect's folder under the app's files directory, so saving an edit
			// replaces it instead of adding a copy. An IOException is only printed, and creation
			// still goes ahead.
			if(edit) {
				try
				{
					FileUtils.deleteDirectory(new File(getApplicationContext().getFilesDir()
							+ "/redirects/" + editName));
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			

				// The name is "<source name> to <destination name>", taken from each SaveDevice's
				// getName.
				String name = redirectFrom.getName() + " to "
						+ redirectTo.getName();

				Redirect newredirect = new Redirect(getApplicationContext());

				AdvancedSettings advancedSettings = new AdvancedSettings(
						OVERWRITE_TYPE,
						FILESIZE_LIMIT, 
						MIN_FILESIZE, MAX_FILESIZE, COPYFILES, DELETE_SOURCE);

				newredirect.createFolderRedirect(name, redirectFrom,
						redirectTo, advancedSettings);

		

			
			return passed;

		}

		

		

		@Override
        public void onPreExecute() {

		
        }

        /**
         * Runs on the UI thread once the redirect is written; it returns RESULT_OK with an empty
         * intent to the caller, then closes with the leave animation.
         */
        @Override
        public void onPostExecute(ArrayList<String> passed) {

        	Intent returnIntent = new Intent();
 		   
 		    setResult(RESULT_OK, returnIntent);
        	finish();
        	overridePendingTransition(myR.anim.window_leave, myR.anim.window_leave);

        }

		

		

		

	}

}

/*
 * Creates a preset redirect of a single media kind (movie, audio or document) into a folder the
 * user chooses. Three circle buttons set the index current, and a folder button starts
 * Choosefolder with request code 8, whose result becomes Redirect_Destination. createsimple then
 * starts a background task. That task saves a custom redirect with fixed advanced settings, using
 * the preset key and display name at index current, and then the activity finishes with RESULT_OK.
 */
package zenraren.redirects.newredirects;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zenraren.redirects.app.myR;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.views.CircleButton;

public class newsimpleredirect extends ActionBarActivity {

	CircleButton video;
	CircleButton audio;
	CircleButton document;

	TextView dir;

	/**
	 * Index into extensions and names; it starts at 0, so the movie preset is used if no button is
	 * tapped.
	 */
	int current;

	final int ACTIVITY_CHOOSE_FOLDER = 8;

	int currentapiVersion = Build.VERSION.SDK_INT;

	String[] array;
	/**
	 * Matches names entry by entry: index 1 gives key "audioredirect" and display name "Audio
	 * Redirect".
	 */
	String[] extensions = new String[] { "movieredirect", "audioredirect",
			"documentredirect" };
	String[] names = new String[] { "Movie Redirect", "Audio Redirect",
			"Document Redirect" };
	SaveDevice Redirect_Destination = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		// Dim the content behind this window to 50%
		getWindow().setAttributes(params);

		PreferenceManager.getDefaultSharedPreferences(this);

		// Above Honeycomb, tapping outside the dialog-style window no longer closes it.
		if (currentapiVersion > Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);

		}

		setContentView(myR.layout.new_simpleredirect);
		dir = (TextView) findViewById(myR.id.textViewdir);

		CircleButton chooseFolder = (CircleButton) findViewById(myR.id.button);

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
		// Small screens get width minus 60 here, not the 40 the folder redirect window uses.
		int width_new_new = width - 60;

		if (bigScreen) {

			getWindow().setLayout(width_new, WindowManager.LayoutParams.WRAP_CONTENT);

		}
		if (smallestScreen | smallScreen) {

			getWindow().setLayout(width_new_new, WindowManager.LayoutParams.WRAP_CONTENT);

		}

		array = getResources().getStringArray(myR.array.simpleredirects);

		video = (CircleButton) findViewById(myR.id.video_simple);
		audio = (CircleButton) findViewById(myR.id.audio_simple);
		document = (CircleButton) findViewById(myR.id.document_simple);

		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Each preset button stores its index, gives itself one colour and gives the other
				// two another colour, so only one button looks selected.
				current = 0;
				video.setColor(0xFF4BCA2F);
				audio.setColor(0xFF848484);
				document.setColor(0xFF848484);
			}
		});
		audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				current = 1;
				video.setColor(0xFF848484);
				audio.setColor(0xFF4BCA2F);
				document.setColor(0xFF848484);
			}
		});
		document.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				current = 2;
				video.setColor(0xFF848484);
				audio.setColor(0xFF848484);
				document.setColor(0xFF4BCA2F);

			}
		});

		chooseFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(newsimpleredirect.this,
						Choosefolder.class);
				startActivityForResult(intent, ACTIVITY_CHOOSE_FOLDER);
				overridePendingTransition(myR.anim.window_uyp,
						myR.anim.window_uyp);

			}
		});

	}

	public void createsimple(View t) {
		// Only the destination is needed; the preset key stands in for a source folder.
		if (Redirect_Destination != null) {

			ArrayList<String> execute = new ArrayList<String>();
			execute.add("eeedddd");
			muffin newproverbs = new muffin();
			newproverbs.execute(execute);
		} else {
			Toast.makeText(this, "Choose a destination directory",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void cancel(View t) {

		finish();
		overridePendingTransition(myR.anim.window_down,
				myR.anim.window_down);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only code 8 is handled; a cancelled chooser keeps the earlier destination and its text.
		if (requestCode == ACTIVITY_CHOOSE_FOLDER) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("dir");

				Redirect_Destination = new SaveDevice(
						data.getStringExtra("dir"),
						data.getStringExtra("api"),
						data.getStringArrayExtra("device"));

				dir.setText(result);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void showHelp(View t) {
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle("New Redirect Help");

		LayoutInflater inflater = getLayoutInflater();
		ScrollView view = (ScrollView) inflater
				.inflate(myR.layout.new_simpleredirect_help, null);

		alertBox.setView(view);

		alertBox.show();

	}

	private class muffin extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... params) {

			// Fixed settings: overwrite "Ignore", no size limit, min "0" and max "100000" as
			// strings, and move instead of copy.
			Redirect newredirect = new Redirect(getApplicationContext());

			AdvancedSettings advancedSettings = new AdvancedSettings(
					"Ignore", false, "0", "100000", false);

			// The list holds only the preset key, and both device lists stay empty. For example,
			// current 2 saves "Document Redirect" with the key "documentredirect".
			ArrayList<String> exten = new ArrayList<String>();
			exten.add(extensions[current]);

			ArrayList<SaveDevice> blacklistDevices = new ArrayList<SaveDevice>();
			ArrayList<SaveDevice> whitelistDevices = new ArrayList<SaveDevice>();

			newredirect.createCustomRedirect(Redirect.CUSTOM_REDIRECT,
					names[current], Redirect_Destination, exten,
					blacklistDevices, whitelistDevices, advancedSettings);

			// The null result is not used; onPostExecute only closes the window.
			return null;

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(ArrayList<String> passed) {

			// Returns an empty RESULT_OK intent so the caller sees success, then finishes with the
			// leave animation.
			Intent returnIntent = new Intent();

			setResult(RESULT_OK, returnIntent);
			finish();
			overridePendingTransition(myR.anim.window_leave,
					myR.anim.window_leave);

		}

	}
}

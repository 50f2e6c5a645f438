/*
 * Preference screen built from R.xml.preferences. It reacts to changes through a listener
 * registered in onCreate and unregistered in onDestroy. Toggling "backgroundboolean" cancels the
 * bootalarmreciever alarm and, when it is enabled, broadcasts to Bservice. Changing
 * "backgroundtime" cancels the alarm and re-broadcasts after one second on a separate thread.
 * Changing "theme" relaunches the app. Click handlers open the intro, a web page and the folder
 * picker, whose result is stored under "selectsddir" through onActivityResult with request code 0.
 */
package zenraren.redirects.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenraren.redirectspaid.R;

import zenraren.redirects.activities.splash;
import zenraren.redirects.app.Util;
import zenraren.redirects.background.Bservice;
import zenraren.redirects.background.bootalarmreciever;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.popup.dialogTypes;

public class settings extends PreferenceFragment {

	/**
	 * The activity captured in onCreate, used where getActivity() may already be null, such as the
	 * delayed thread and onDestroy.
	 */
	Context lc;
	/**
	 * Kept as a field so the same instance can be unregistered in onDestroy, and so it stays
	 * reachable while the fragment lives.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener;

	public static settings newInstance() {
		settings fragment = new settings();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		settings
				.getString("theme", "holo_colour");
		addPreferencesFromResource(R.xml.preferences);

		lc = getActivity();

		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				SharedPreferences prefses = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// Defaults to true, matching AppSettings.isBackgroundServiceEnabled, so an unset
				// switch counts as on.
				Boolean backgroundEnabled = prefses.getBoolean(
						"backgroundboolean", true);
				if (key.equals("backgroundboolean")) {
					Toast.makeText(
							getActivity(),
							"These settings will persist when the phone is next turned on/restarted (for now)",
							Toast.LENGTH_LONG).show();
					
					
					if (backgroundEnabled) {
						AlarmManager alarmMgr = (AlarmManager) lc
								.getSystemService(Context.ALARM_SERVICE);
						// AlarmManager.cancel removes any alarm whose PendingIntent equals this
						// one: a broadcast to bootalarmreciever with request code 0.
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(
										lc,
										0,
										new Intent(lc,
												bootalarmreciever.class),
										0);
						alarmMgr.cancel(pendingIntent);
						if (backgroundEnabled) {
							Intent intent = new Intent(getActivity(),
									Bservice.class);
							// Broadcasts to Bservice straight away, so turning the switch on takes
							// effect without waiting for a reboot.
							getActivity().sendBroadcast(intent);
						}
					}else{
						AlarmManager alarmMgr = (AlarmManager) lc
								.getSystemService(Context.ALARM_SERVICE);
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(
										lc,
										0,
										new Intent(lc,
												bootalarmreciever.class),
										0);
						alarmMgr.cancel(pendingIntent);
					}
				}
				if (key.equals("backgroundtime")) {
					AlarmManager alarmMgr = (AlarmManager) lc
							.getSystemService(Context.ALARM_SERVICE);
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(
									lc,
									0,
									new Intent(lc,
											bootalarmreciever.class),
									0);
					// The old alarm is cancelled first so the restarted service can schedule with
					// the new interval instead of the old one firing as well.
					alarmMgr.cancel(pendingIntent);
					// Restart the service after a short delay
					Thread t = new Thread() {

						@Override
						public void run() {
							try {
								// Waits 1000 ms after the change before broadcasting to Bservice.
								sleep(1000);
								// lc, as getActivity() is null once the screen is left.
								Intent intent = new Intent(
										lc,
										Bservice.class);
								lc.sendBroadcast(intent);
							} catch (Exception e) {

							}
						};
					};
					t.start();
				}

				if (key.equals("theme")) {
					Toast.makeText(getActivity(), "Changed theme",
							Toast.LENGTH_SHORT).show();
					Intent i = getActivity()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getActivity().getPackageName());
					// CLEAR_TOP drops the activities above the launcher activity, so the app
					// restarts from its entry screen and the new theme applies there.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		};

		Preference myPref2 = findPreference("showhelp");
		myPref2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getActivity(), splash.class);
				i.putExtra("showintro",true);
				startActivityForResult(i, 0);
				return true;
			}
		});
		Preference myPref4 = findPreference("gogoogle");
		myPref4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://developer.example/posts"));
				startActivity(browserIntent);
				return true;
			}
		});
		findPreference("selectsddir").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(getActivity(), Choosefolder.class), 0);
				return true;
			}
		});
		
		// Registered only after the listener and all click handlers exist.
		settings.registerOnSharedPreferenceChangeListener(listener);
	}
	@Override
	public void onDestroy() {
		// Uses lc because the listener was registered on the default preferences of that same
		// context.
		PreferenceManager.getDefaultSharedPreferences(lc).unregisterOnSharedPreferenceChangeListener(listener);
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				// Choosefolder returns the picked path in "dir". Storing it under "selectsddir"
				// makes AppSettings.getSdCard and isSdCardSelected report it.
				String result = data.getStringExtra("dir");

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("selectsddir", result);
				editor.commit();
				Preference myPref = findPreference("selectsddir");

				// The summary is set by hand so the screen shows the new folder without being
				// reloaded.
				myPref.setSummary(result);

				break;

			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// android.R.id.list is the ListView that PreferenceFragment creates.
		// setClipToPadding(false) lets rows scroll through the bottom padding added by setInsets.
		ListView l = (ListView) getView().findViewById(android.R.id.list);
		l.setClipToPadding(false);		
		setInsets(getActivity(), l);
	}
	public void showprodialog() {
		final Dialog d = new Dialog(getActivity());
		d.setContentView(R.layout.dialog_advanced);
		d.setTitle("Unlock pro with App Gratis!");
		d.show();
		Button close_btn = (Button) d.findViewById(R.id.buttoncccan);

		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		Button unlock_btn = (Button) d.findViewById(R.id.buttongopro);

		unlock_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText unlock_text = (EditText) d
						.findViewById(R.id.editTextgopro);

				unlock_text.getText().toString();

				SharedPreferences prefs2 = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs2.edit();
				// Sets the "backgroundwidget" flag, then dismisses the dialog and shows a toast
				// and a follow-up dialog.
				editor.putBoolean("backgroundwidget", true);
				editor.commit();
				d.dismiss();

				Toast.makeText(getActivity(), "Pro version unlocked!",
						Toast.LENGTH_SHORT).show();
				dialogTypes.okeydokey(getActivity()).show();

			}
		});

	}

	public void setInsets(Activity activity, View v) {
		// Only from KitKat, when the system bars can be translucent. The list gets 8 dp on every
		// side plus the navigation bar's bottom inset, so the last row is not hidden behind that
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			
			v.setPadding(
					Util.dptopx(activity, 8),
					Util.dptopx(activity, 8),
					Util.dptopx(activity, 8),
					config.getPixelInsetBottom() + Util.dptopx(activity, 8));

		}
	}

	public void showhelpdialog() {
		// Shows the library licenses layout inside a scrolling view in a plain dialog without
		// buttons.
		AlertDialog.Builder alertbox2 = new AlertDialog.Builder(getActivity());
		alertbox2.setTitle("Library Licenses");

		final ScrollView inflate = (ScrollView) getActivity()
				.getLayoutInflater()
				.inflate(R.layout.fragment_libraries, null);

		alertbox2.setView(inflate);
		alertbox2.show();

	}
	
}

/*
 * Manages blacklists kept as .txt files under the app's private "blacklists" folder. The screen
 * lists their names and deletes one after a confirmation. It adds one from the Choosefolder result
 * (request code 8) by writing a SaveDevice's save string. your_array_list is the adapter's backing
 * list and is refilled in place by updateRedirects. The static getBlacklists reads every file back
 * into SaveDevice objects for other callers.
 */
package zenraren.redirects.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.activities.CustomArrayAdapterblacklist;
import zenraren.redirects.app.Util;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.variables.SaveDevice;

public class fragment_blacklists extends Fragment {

	ListView listView1;
	ArrayAdapter<String> adapter1;
	/**
	 * Holds file names without ".txt"; mutated in place because adapter1 keeps a reference to it.
	 */
	ArrayList<String> your_array_list = new ArrayList<String>();

	public static fragment_blacklists newInstance() {
		fragment_blacklists fragment = new fragment_blacklists();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_global_blacklist,
				container, false);
		listView1 = (ListView) rootView.findViewById(R.id.redirectlistView);

		String path = getActivity().getFilesDir() + "/blacklists";
		File f = new File(path);
		// mkdirs creates the folder on first use, so the listing below finds an empty directory
		// rather than a missing one.
		f.mkdirs();
		String file_list[] = f.list();
		if (file_list.length > 0) {
			for (String string : file_list) {
				// "home.txt" is shown as "home"; deleting rebuilds the path by appending ".txt".
				your_array_list.add(string.replace(".txt", ""));
			}
			Collections.sort(your_array_list, Collator.getInstance());
		}

		adapter1 = new CustomArrayAdapterblacklist(getActivity(),
				android.R.layout.simple_list_item_1, R.id.undo_name,
				your_array_list);

		listView1.setAdapter(adapter1);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							String name = (String) parent
									.getItemAtPosition(position);
							File file = new File(getActivity().getFilesDir()
									+ "/blacklists/" + name + ".txt");
							// After the file is removed, the list is rebuilt from disk rather than
							// removing the row directly, so the display matches the folder.
							file.delete();
							updateRedirects();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						"Are you sure you would like to delete this blacklist?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

			}
		});

		com.melnykov.fab.FloatingActionButton fab = (com.melnykov.fab.FloatingActionButton) rootView
				.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(getActivity(), Choosefolder.class);
				// Request code 8 is what onActivityResult checks to treat the returned extras as a
				// new blacklist.
				startActivityForResult(i, 8);
				getActivity().overridePendingTransition(R.anim.window_uyp,R.anim.window_uyp);

			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The folder picker returns "dir", "api" and "device" extras, which are combined
				// into one SaveDevice.
				SaveDevice d = new SaveDevice(data.getStringExtra("dir"), data
						.getStringExtra("api"), data
						.getStringArrayExtra("device"));
				
				File SAVE_DIRECTORY = new File(getActivity().getFilesDir()+"/blacklists/");
				SAVE_DIRECTORY.mkdirs();
				PrintWriter out;
				try {
					// The file is named after d.getName(), so a second blacklist with the same
					// name overwrites the first.
					out = new PrintWriter(SAVE_DIRECTORY + "/" + d.getName()
							+ ".txt");
					out.println(d.getSaveString());
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				updateRedirects();

				break;

			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (getView() != null) {
				updateRedirects();
			}
		}
	}

	public void updateRedirects() {
		File f = new File(getActivity().getFilesDir() + "/blacklists");
		f.mkdirs();
		String file_list[] = f.list();
		// Cleared before refilling so that deleted files disappear from the list.
		your_array_list.clear();
		if (file_list.length > 0) {
			for (String string : file_list) {
				your_array_list.add(string.replace(".txt", ""));
			}
			Collections.sort(your_array_list, Collator.getInstance());
		}
		// Notifying after the refill tells adapter1 to redraw from the updated backing list.
		adapter1.notifyDataSetChanged();

	}


	public static ArrayList<SaveDevice> getBlacklists(Context ctx) {
		File f = new File(ctx.getFilesDir() + "/blacklists");
		f.mkdirs();
		// listFiles returns null if the folder cannot be read; the check below then yields an
		// empty list.
		File[] files = f.listFiles();

		ArrayList<SaveDevice> your_array_list = new ArrayList<SaveDevice>();
		if (files != null) {
			for (File file : files) {
				// A file that cannot be read is skipped by the empty catch, so one bad file does
				// not stop the others from loading.
				try {
					String data = FileUtils.readFileToString(file);

					// Two formats are accepted: content containing Util.FILESPLIT is parsed
					// directly as a device string, and otherwise the trimmed content is treated as
					// a path to a file to load the device from.
					if (data.contains(Util.FILESPLIT)) {
						your_array_list.add(SaveDevice
								.getDeviceFromString(data));
					} else {
						your_array_list
								.add(SaveDevice.getDevicefromFile(new File(data.trim())));
					}
				} catch (IOException e) {

				}
			}
		}
		return your_array_list;
	}

}

/*
 * Lists backup archives from the "Redirect Backups" folder on external storage, restores one after
 * a confirmation, and creates new ones by zipping the app's private files directory. Restoring
 * passes the chosen "<name>.zip" to Decompress, which targets the files directory. onCreateView
 * fills your_array_list from the folder listing with ".zip" stripped and sorted by Collator.
 * adapter1 shows that same list object, so updateRedirects clears and refills it in place and then
 * notifies. quickBackup writes build.txt and zips on a worker thread, then posts to handler, which
 * refreshes the list on the thread that owns handler.
 */
package zenraren.redirects.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

import zenraren.redirects.app.Decompress;
import zenraren.redirects.app.Util;
import zenraren.redirects.file.LocalAPI;
import zenraren.redirects.views.CustomArrayAdapterBAckup;

public class fragment_backup extends Fragment {
	/**
	 * Makes the empty-state card slide in only once per fragment instance, so returning to an
	 * empty tab does not replay the animation.
	 */
	boolean hasSeen = false;
	ListView listView1;
	int maxPadding;
	ArrayAdapter<String> adapter1;
	/**
	 * The backing list of adapter1. It must be mutated, not replaced, or the adapter keeps showing
	 * the old entries.
	 */
	ArrayList<String> your_array_list = new ArrayList<String>();
	ListView list;

	public static fragment_backup newInstance() {
		fragment_backup fragment = new fragment_backup();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_backups, container,
				false);

		listView1 = (ListView) rootView.findViewById(R.id.redirectlistView);

		String path = Environment.getExternalStorageDirectory().toString()
				+ "/Redirect Backups/";

		File f = new File(path);
		f.mkdirs();
		
		// File.list() returns null if the folder cannot be read, for example when external storage
		// is unavailable, hence the null check below.
		String file_list[] = f.list();

		maxPadding = Util.dptopx(getActivity(), 56);
		if (file_list != null) for (String string : file_list) {
			// "work.zip" becomes "work", the label shown; restoring appends ".zip" again to
			// rebuild the file name.
			your_array_list.add(string.replace(".zip", ""));
		}
		// Collator sorts by the current locale's rules rather than by raw char codes, so case and
		// accents do not scatter entries.
		Collections.sort(your_array_list, Collator.getInstance());
		
		adapter1 = new CustomArrayAdapterBAckup(
				getActivity(), R.layout.row_backups, R.id.file_name,
				your_array_list);

		listView1.setAdapter(adapter1);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            String name = (String) parent
									.getItemAtPosition(position);
							File file = new File(Environment
									.getExternalStorageDirectory().toString()
									+ "/Redirect Backups/"
									+ name
									+ ".zip");
									File directory = getActivity().getFilesDir();
									// The trailing slash matters if Decompress joins entry names
									// directly onto the target path; the archive's contents land
									// in the app's files directory.
									Decompress dzip = new Decompress(file.toString(), directory + "/" ,getActivity());
									dzip.unzip();
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are you sure you would like to restore this backup?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		});

		com.melnykov.fab.FloatingActionButton fab = (com.melnykov.fab.FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBackupDialog();
			}
		});

		// For scrolling with a listview
		fab.attachToListView(listView1);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		list = (ListView) view.findViewById(R.id.redirectlistView);
		list.setClipToPadding(false);
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // setUserVisibleHint can run before onCreateView, when there is no view yet, so the
	    // refresh is skipped until a view exists.
	    if (isVisibleToUser && getView() != null) {
			View view = getView();
			
			
			ListView list = (ListView) view.findViewById(R.id.redirectlistView);
			list.setClipToPadding(false);
	    	updateRedirects();
	    }
	}
	
	
	public void updateRedirects(){
		your_array_list.clear();
		File f = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/Redirect Backups/");
				f.mkdirs();
				String file_list[] = f
						.list();
				// A null listing counts as zero, which takes the empty-state branch.
				int lengre = file_list == null ? 0 : file_list.length;
				if (lengre > 0) {
					View view = getView();
					CardView l = (CardView) view
							.findViewById(R.id.getorg);
					l.clearAnimation();
					// With at least one backup, the empty-state card is hidden and its animation
					// cleared so it does not stay on screen.
					l.setVisibility(CardView.GONE);
					TextView tv1 = (TextView) l
							.findViewById(R.id.alertview);
					tv1.setText("You have no redirects, create a redirect to get organised!");
					for (String string : file_list) {
						your_array_list.add(string.replace(".zip", ""));					
					}
					Collections.sort(your_array_list, Collator.getInstance());
					adapter1.notifyDataSetChanged();
				} else {
					// Unlike the branch above, nothing clears the list on screen here beyond the
					// earlier clear(); the card only appears the first time.
					if (!hasSeen) {
						View view = getView();
						CardView l = (CardView) view
								.findViewById(R.id.getorg);
						TranslateAnimation aTransformation = new TranslateAnimation(
								0, 0, -Util.dptopx(getActivity(), 104), 0);
						aTransformation.setDuration(500L);
						aTransformation.setFillAfter(true);
						l.startAnimation(aTransformation);
						l.setVisibility(CardView.VISIBLE);
						TextView tv1 = (TextView) l
								.findViewById(R.id.alertview);
						tv1.setText("You don't have any backups, click the plus button to create one");
						hasSeen = true;
					}
				}

	}
	public void showBackupDialog(){
		AlertDialog.Builder alertbox2 = new AlertDialog.Builder(
				getActivity());
		alertbox2.setTitle("New Backup");
		alertbox2.setCancelable(false);
		
		final LinearLayout inflate = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(
						R.layout.rename, null);
				
				
		alertbox2.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface arg0, int arg1) {
						EditText name_text = (EditText) inflate.findViewById(R.id.editTextgopro);
						String name = name_text.getText().toString();
						// The typed text is used unchanged as the archive name: entering "phone"
						// produces "Redirect Backups/phone.zip".
						quickBackup(name);
					}
				});
		alertbox2.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface arg0, int arg1) {

					}
				});
	
		
		
		alertbox2.setView(inflate);
		alertbox2.show();
	}
	public void quickBackup(final String name){
		final File privateRootDir = getActivity().getFilesDir();
		String filesname = privateRootDir.toString()
				+ "/build.txt";
		File file = new File(filesname);

		PrintWriter out;
		try {
			// build.txt is written into the files directory before zipping starts, so the archive
			// records the device's Build.PRODUCT alongside the data.
			out = new PrintWriter(file);
			out.println(android.os.Build.PRODUCT);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		

		// Zipping runs off the main thread. The list refresh is then requested through handler,
		// because views must be touched on the thread that owns them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File f = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/Redirect Backups/");
				f.mkdirs();
				LocalAPI.zipFileAtPath(
						privateRootDir.toString(),
						Environment.getExternalStorageDirectory()
								.toString() + "/Redirect Backups/" + name + ".zip");
				handler.sendEmptyMessage(0);
			}
		}).start();
	
		
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The backup may finish after the fragment's view is gone; updateRedirects calls
			// getView() without a check, so the refresh is skipped.
			if (getView() != null) updateRedirects();
		}
	};

}

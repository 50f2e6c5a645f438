/*
 * Shows the files in the app's undolog folder as a list, newest name first, and offers to undo one
 * by starting undoservice with the chosen file name. onCreateView builds the list and adapter;
 * setUserVisibleHint and updateRedirects reload the folder into that same list when the page
 * becomes visible. If the folder is empty, a notice card slides down once per created view,
 * tracked by hasSeen, which onCreateView resets; hasLoaded stops a refresh before any view exists.
 */
package zenraren.redirects.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import zenraren.redirects.app.Util;
import zenraren.redirects.app.myR;
import zenraren.redirects.background.undoservice;

public class fragment_history extends Fragment {

    boolean hasSeen = false;
    boolean hasLoaded = false;

    ListView list;
    /**
     * This list object is shared with adapter1, so updateRedirects can clear and refill it and
     * only needs to call notifyDataSetChanged.
     */
    ArrayList<String> your_array_list = new ArrayList<>();
    ArrayAdapter<String> adapter1;
    int padding = 0, maxPadding;
    int lastscroll = 0;

    public static fragment_history newInstance() {

        fragment_history fragment = new fragment_history();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(myR.layout.fragment_redirects, container, false);

        String directory = getActivity().getFilesDir() + "/undolog";
        File f = new File(directory);
        // mkdirs makes sure the folder exists before listing, so a first run gets an empty array
        // rather than listing a missing path.
        f.mkdirs();
        String[] filenames = f.list();

        list = (ListView) rootView.findViewById(myR.id.redirectlistView);
        your_array_list.clear();
        your_array_list.addAll(Arrays.asList(filenames));
        // Sorting by Collator and then reversing gives descending order: names a, c, b sort to a,
        // b, c and are shown as c, b, a.
        Collections.sort(your_array_list, Collator.getInstance());
        Collections.reverse(your_array_list);
        adapter1 = new zenraren.redirects.activities.CustomArrayAdapterhistory(getActivity(), myR.layout.row_undo, myR.id.undo_name, your_array_list);
        list.setAdapter(adapter1);

        maxPadding = Util.dptopx(getActivity(), 56);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the undo log file name, which goes into the dialog title and then to
                // undoservice.
                final String item = (String) parent.getItemAtPosition(position);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent yintent = new Intent(getActivity(), undoservice.class);
                                // undoservice receives only the file name under the File key, not
                                // a path, so it must resolve the name against its own folder.
                                yintent.putExtra("File", item);
                                getActivity().startService(yintent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Would you like to Undo, and reverse the operation of this redirect?").setTitle("Undo " + item + "?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
        // A newly created view has shown no notice card yet, so the empty folder notice may play
        // again for it.
        hasSeen = false;
        hasLoaded = true;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (ListView) view.findViewById(myR.id.redirectlistView);
        list.setClipToPadding(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The view may not exist yet when the pager first makes this fragment visible, so the
            // refresh waits until onCreateView has run.
            if (hasLoaded) {
                updateRedirects();
            }
            if (hasLoaded && !hasSeen) {
                File f = new File(getActivity().getFilesDir() + "/undolog");
                f.mkdirs();
                String[] filenames = f.list();
                // getView can be null here, so the card is only touched once the view is attached.
                if (filenames.length == 0 && getView() != null) {
                    CardView l = (CardView) getView().findViewById(myR.id.getorg);
                    // The card moves down 104 dp over 500 ms, and fillAfter keeps it at the end
                    // position when the animation stops.
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, Util.dptopx(getActivity(), 104));
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    l.startAnimation(animate);
                    l.setVisibility(View.VISIBLE);
                    ((TextView) l.findViewById(myR.id.alertview)).setText("You have no history :(");
                    hasSeen = true;
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Toast.makeText(getActivity(), "test on rersume " , Toast.LENGTH_SHORT);
    }

    public void updateRedirects(){
        // With no view there is nothing to refresh, so the list is left as it is until the next
        // call.
        if(getView()!= null) {
            // The list is cleared first, so when the folder is empty the notify call below leaves
            // an empty list.
            your_array_list.clear();
            File f = new File(getActivity().getFilesDir() + "/undolog");
            f.mkdirs();
            String[] filenames = f.list();

            if (filenames.length > 0) {
                CardView l = (CardView) getView().findViewById(myR.id.getorg);
                // clearAnimation drops the kept slide offset before hiding the card, so it won't
                // reappear moved down if shown again.
                l.clearAnimation();
                l.setVisibility(View.GONE);

                your_array_list.addAll(Arrays.asList(filenames));
            Collections.sort(your_array_list, Collator.getInstance());
            Collections.reverse(your_array_list);
            adapter1.notifyDataSetChanged();
            } else {
                adapter1.notifyDataSetChanged();
                // hasSeen keeps the slide from playing again each time the page becomes visible
                // while the folder stays empty.
                if (!hasSeen) {
                    CardView l = (CardView) getView().findViewById(myR.id.getorg);
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, Util.dptopx(getActivity(), 104));
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    l.startAnimation(animate);
                    l.setVisibility(View.VISIBLE);
                    ((TextView) l.findViewById(myR.id.alertview)).setText("You have no history :(");
                    hasSeen = true;
                }
            }
        }
    }
}

/*
 * Collects the settings for a custom redirect in a dimmed, resized window and saves them on a
 * background task. The settings are a name, a target directory, extensions typed into rows of four
 * fields, blacklist and whitelist directories, and advanced options. Directory choices come back
 * from Choosefolder through onActivityResult, and the request code decides which of the three
 * targets receives them. The create button checks that a name, at least one extension and a
 * directory are present, may ask about a lone "." extension, and then runs muffin. muffin saves
 * the redirect through Redirect and closes the activity with RESULT_OK. When the launching intent
 * has extras, editFromName fills the form from a stored redirect, and saving first deletes that
 * redirect's folder.
 */
package zenraren.redirects.newredirects;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.views.whiteblacklistView;

public class newcustomredirect extends Activity {

    private Handler h;
    private Runnable r;
    /**
     * Set from the name field each time the create button is pressed.
     */
    String filen;
    CheckBox rb;
    EditText text;
    /**
     * Request codes passed to Choosefolder; onActivityResult uses them to route the chosen
     * directory to the target directory, a new blacklist entry or a new whitelist entry.
     */
    final int ACTIVITY_CHOOSE_FOLDER = 8;
    final int ACTIVITY_CHOOSE_BLACKLIST = 81;
    final int ACTIVITY_CHOOSE_WHITELIST = 810;
    /**
     * Extension rows in on-screen order; getextensions reads them and editFromName fills them in
     * this order.
     */
    ArrayList<LinearLayout> extensionlayouts = new ArrayList<>();
    /**
     * Number of extension rows, kept equal to extensionlayouts.size(); each new row also takes the
     * current value as its view id.
     */
    Integer extensionsint = 0;
    Integer blacklistsint = 0;
    Integer whitelistsint = 0;
    /**
     * Entry views whose order matches the children of their container; muffin reads each entry's
     * device from these lists when saving.
     */
    ArrayList<whiteblacklistView> blacklists = new ArrayList<>();
    ArrayList<whiteblacklistView> whitelists = new ArrayList<>();
    /**
     * While false, the next onWindowFocusChanged resizes the window; onConfigurationChanged clears
     * it so a rotation resizes again.
     */
    Boolean redraw = false;
    /**
     * Stays null until a directory is chosen or loaded, and the create button refuses to save
     * while it is null.
     */
    SaveDevice REDIRECT_DIRECTORY = null;
    TextView directoryTextView;
    TextView whitelistTextView;
    TextView blacklistTextView;
    /**
     * Scroll state for the collapsing toolbar: padding is how far the toolbar is pushed up,
     * lastscroll is the previous scroll offset used to tell the direction.
     */
    int padding=0;
    int lastscroll=0;
    /**
     * Taken from the launching intent's extras; when edit is true, muffin deletes the folder named
     * editName before saving.
     */
    boolean edit = false;
    String editName = "";
    /**
     * Advanced settings edited by showAdvanced and passed to AdvancedSettings on save; "Ignore"
     * matches one of the spinner's entries so it can be preselected.
     */
    Boolean FILESIZE_LIMIT = false;
    String MIN_FILESIZE = "";
    String MAX_FILESIZE = "";
    Boolean COPYFILES = false;
    String OVERWRITE_TYPE = "Ignore";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the activity as a floating window with the content behind it dimmed to half
        // brightness.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        setContentView(R.layout.new_redirect);


        final Button createButton = (Button) findViewById(R.id.buttoncreate);
        ImageView newButton = (ImageView) findViewById(R.id.buttonnewred);
        // Adds the first extension row, so the form always starts with four extension fields;
        // editFromName relies on this row existing.
        newextension(newButton);
        text = (EditText)findViewById(R.id.editText8);



        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.y -= 50;

        directoryTextView = (TextView) findViewById(R.id.textViewfolder);
        blacklistTextView = (TextView) findViewById(R.id.blacklistTextView);
        whitelistTextView = (TextView) findViewById(R.id.whitelistText);

        View.OnClickListener intentlistener = new View.OnClickListener() {
            Intent i;
            @Override
            public void onClick(View v) {
                i= new Intent(newcustomredirect.this, Choosefolder.class);
                startActivityForResult(i,ACTIVITY_CHOOSE_FOLDER);
                overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
            }
        };

        // The new button opens the folder chooser for the redirect's target directory, not a new
        // extension row.
        newButton.setOnClickListener(intentlistener);


        View.OnClickListener buttoncreate = new View.OnClickListener() {
            @Override public void onClick(View clickedView) {

                File yolo = new File(getFilesDir()+"/redirects/");
                yolo.mkdirs();

                filen = text.getText().toString();


                // All three are required: a chosen directory, at least one non-empty extension
                // field and a non-empty name.
                if (REDIRECT_DIRECTORY != null && getextensions().size() != 0 && !filen.equals("")) {

                    // When a lone "." entry is found, periodwarning lets the user go back or save
                    // anyway.
                    if (checkforperiods()) {
                        muffin lele = new muffin();
                        ArrayList<String> passing2 = new ArrayList<>();
                        passing2.add("le le li");
                        lele.execute(passing2);

                    } else {


                        periodwarning();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please fill the name/at least one extension/choose a directory!", Toast.LENGTH_SHORT).show();
                }


            }
        };


        createButton.setOnClickListener(buttoncreate);
        ScrollView list = (ScrollView) findViewById(R.id.getheight); // Your scroll view
        list.setClipToPadding(false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);


        // Toolbar height in pixels; it caps how far the toolbar can slide away.
        final int toolbarHeight = Util.dptopx(this, 60);

        final ImageView help = (ImageView) findViewById(R.id.imageView);

        list.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        int scrollY = list.getScrollY();


                        // Scrolling down pushes the toolbar up by the scroll offset, capped at its
                        // height. It also moves the help icon down and narrows the name field by
                        // the same amount. With a toolbar height of 180 px, a scroll of 100 gives
                        // padding 100, and a scroll of 250 gives 180.
                        if (scrollY > lastscroll) {

                            padding = scrollY;
                            if (padding > toolbarHeight) {
                                padding = toolbarHeight;
                            }


                            toolbar.setPadding(0,-padding, 0, 0);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(toolbarHeight, toolbarHeight);
                            lp.setMargins(0, padding, 0, 0);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            help.setLayoutParams(lp);
                            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
                            lp2.setMargins(0, Util.dptopx(newcustomredirect.this, 8), padding, Util.dptopx(newcustomredirect.this, 8));
                            lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            text.setLayoutParams(lp2);
                        } else if (scrollY < lastscroll){

                            // Scrolling up starts from the toolbar's current offset, read back
                            // from its negative top padding, and does nothing when the toolbar is
                            // already fully shown.
                            padding = -toolbar.getPaddingTop();
                            if (padding != 0) {
                                if (padding > toolbarHeight) {
                                    padding = toolbarHeight;
                                }
                                // Near the top, the offset follows the scroll position, so the
                                // toolbar is fully back when scrollY reaches 0.
                                if (scrollY < toolbarHeight) {
                                    padding=scrollY;
                                }


                                toolbar.setPadding(0,-padding, 0, 0);
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(toolbarHeight, toolbarHeight);
                                lp.setMargins(0, padding, 0, 0);
                                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                help.setLayoutParams(lp);
                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
                                lp2.setMargins(0, Util.dptopx(newcustomredirect.this, 8), padding, Util.dptopx(newcustomredirect.this, 8));
                                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                text.setLayoutParams(lp2);
                            }
                        }


                        // Saved after every event so the next event can tell its direction.
                        lastscroll = scrollY;


                    }
                });


        // Extras mean editing: "edit" and "name" are read and the form is filled. This runs last
        // because editFromName needs the text views found above and the first extension row.
        Intent intent = getIntent();
        if (intent!=null) {
            if (intent.getExtras() != null){
                edit = intent.getExtras().getBoolean("edit");
                editName = intent.getExtras().getString("name");
                editFromName(editName);
            }
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the guard and resizes the window straight away for the new screen size.
        redraw = false;
        onWindowFocusChanged(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();


        // The guard makes the resize run only once per configuration, not on every focus change.
        if (!redraw) {
            redraw = true;
            int screenType = getResources().getInteger(R.integer.screen_type);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.main);
            // get root view  height

            int neww;
            int newl;
            // Screen types 0 and 1 keep a 50 px side margin and type 2 keeps 400 px. Any other
            // value leaves the window size unchanged.
            if (screenType==0 | screenType == 1) {
                neww = width - 50;
                // The height leaves room for the status bar, the bottom inset and 20 px, taken
                // from the current height of the main layout.
                newl = (mainRelativeLayout.getHeight() - config.getStatusBarHeight()-config.getPixelInsetBottom()-20);
                this.getWindow().setLayout(neww, newl);

            } else if (screenType==2){
                neww = width - 400;
                newl = (mainRelativeLayout.getHeight() - config.getStatusBarHeight()-config.getPixelInsetBottom()-20);
                this.getWindow().setLayout(neww, newl);
            }

        }
    }



    public void seefiles(View view){

    }

    /**
     * Opens the chooser for a blacklist directory; the result adds an entry in onActivityResult.
     */
    public void newblacklist(View view){
        Intent i = new Intent(this, Choosefolder.class);
        startActivityForResult(i,ACTIVITY_CHOOSE_BLACKLIST);
        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
    }

    public void newwhitelist(View view){
        Intent i = new Intent(this, Choosefolder.class);
        startActivityForResult(i,ACTIVITY_CHOOSE_WHITELIST);
        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
    }

    /**
     * List contains() compares whole entries, so this returns false only when some field holds
     * exactly "."; an entry such as ".jpg" passes.
     */
    public boolean checkforperiods(){
        return !(getextensions().contains("."));
    }


    /**
     * Appends a row of extension fields and slides it down from one row height above its place
     * over 300 ms. The view argument is not read, so editFromName passes a new View.
     */
    public void newextension(View view){


        LinearLayout extensions = (LinearLayout) findViewById(R.id.extensions);

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout someView = (LinearLayout) inflater.inflate(R.layout.view_extensions, extensions, false);

        // The id equals the row's index, because extensionsint is the row count before it is
        // incremented.
        someView.setId(extensionsint);
        extensionlayouts.add(someView);
        extensionsint++;

        extensions.addView(someView);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setDuration(300);
        someView.startAnimation(animation);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.overflow, menu);
        return true;
    }

    /**
     * Removes the last row but never the first, so at least one row always remains.
     */
    public void extensionremove(View view){
        if (extensionsint>1){
            LinearLayout extensions = (LinearLayout) findViewById(R.id.extensions);

            // The child index equals the row index only while the extensions container holds
            // nothing but these rows.
            extensions.removeViewAt(extensionsint - 1);

            extensionlayouts.remove(extensionsint-1);

            extensionsint--;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        switch (request) {
            case (ACTIVITY_CHOOSE_FOLDER):
                if (result == Activity.RESULT_OK) {

                    // Keeps the directory together with the "api" and "device" extras the chooser
                    // returned, and shows the path.
                    REDIRECT_DIRECTORY = new SaveDevice(data.getStringExtra("dir"), data.getStringExtra("api"), data.getStringArrayExtra("device"));


                    directoryTextView.setText(data.getStringExtra("dir"));
                }
                break;
            case (ACTIVITY_CHOOSE_BLACKLIST):
                if (result == Activity.RESULT_OK) {

                    // Hides the empty-list placeholder, builds an entry view for the chosen
                    // directory and appends it to both the list and the container.
                    blacklistsint++;

                    blacklistTextView.setVisibility(View.GONE);

                    SaveDevice device = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"),data.getStringArrayExtra("device"));

                    LinearLayout root = (LinearLayout) findViewById(R.id.linearLayoutblacklists);
                    whiteblacklistView inside = new whiteblacklistView(this, device, root, false, true);
                    TextView set = (TextView) inside.findViewById(R.id.textView);
                    set.setText(data.getStringExtra("dir"));
                    blacklists.add(inside);
                    root.addView(inside);
                    // Grows the container by one 50 dp slot, e.g. from 50 dp to 100 dp for the
                    // second entry.
                    ValueAnimator mAnimator = slideAnimator((blacklists.size() - 1) * Util.dptopx(this, 50), blacklists.size() * Util.dptopx(this, 50), root);
                    mAnimator.start();



                }
                break;

            case (ACTIVITY_CHOOSE_WHITELIST):
                if (result == Activity.RESULT_OK) {


                    whitelistsint++;

                    whitelistTextView.setVisibility(View.GONE);
                    SaveDevice device = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"),data.getStringArrayExtra("device"));

                    LinearLayout root = (LinearLayout) findViewById(R.id.linearLayoutwhitelist);
                    whiteblacklistView inside = new whiteblacklistView(this, device, root, false, false);
                    TextView set = (TextView) inside.findViewById(R.id.textView);
                    set.setText(data.getStringExtra("dir"));
                    whitelists.add(inside);
                    root.addView(inside);
                    ValueAnimator mAnimator = slideAnimator((whitelists.size() - 1) * Util.dptopx(this, 50), whitelists.size() * Util.dptopx(this, 50), root);
                    mAnimator.start();

                }
                break;


        }
    }





    public void wdelete(View view){
        LinearLayout parent = (LinearLayout) findViewById(R.id.linearLayoutwhitelist);
        // The delete button sits three levels below its entry view, so the third parent is the
        // whiteblacklistView to remove.
        whiteblacklistView child = (whiteblacklistView) view.getParent().getParent().getParent();

        whitelists.remove(child);
        parent.removeView(child);

        // Shrinks the container by one 50 dp slot, e.g. from 100 dp to 50 dp when two entries
        // become one.
        if (whitelists.size()>0) {

            ValueAnimator mAnimator = slideAnimator((whitelists.size() + 1) * Util.dptopx(this, 50), whitelists.size() * Util.dptopx(this, 50), parent);
            mAnimator.start();
        } else {

            if (whitelists.size()==0) {

                whitelistTextView.setVisibility(View.VISIBLE);
                whitelistTextView.setPadding(0,0,0, Util.dptopx(this, 4));
                // With no entries left, the placeholder is shown again and the container shrinks
                // from 50 dp to 40 dp to fit it.
                ValueAnimator mAnimator = slideAnimator((whitelists.size() + 1) * Util.dptopx(this, 50), Util.dptopx(this, 40), parent);
                mAnimator.start();
            }

        }

    }

    public void bdelete(View view){
        LinearLayout parent = (LinearLayout) findViewById(R.id.linearLayoutblacklists);
        whiteblacklistView child = (whiteblacklistView) view.getParent().getParent().getParent();

        blacklists.remove(child);
        parent.removeView(child);


        if (blacklists.size()>0) {
            ValueAnimator mAnimator = slideAnimator((blacklists.size() + 1) * Util.dptopx(this, 50), blacklists.size() * Util.dptopx(this, 50), parent);
            mAnimator.start();
        } else {

            if (blacklists.size()==0) {

                blacklistTextView.setVisibility(View.VISIBLE);
                blacklistTextView.setPadding(0,0,0, Util.dptopx(this, 4));
                ValueAnimator mAnimator = slideAnimator((blacklists.size() + 1) * Util.dptopx(this, 50), Util.dptopx(this, 40), parent);
                mAnimator.start();
            }

        }

        Log.v("Blacklist size:  " + blacklists.size(), "Test");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overflow item opens the menu and then still reaches the switch, where it falls to
        // the default branch.
        if (item.getItemId() == R.id.overflow) {
            openOptionsMenu();
        }
        switch (item.getItemId()) {
            case android.R.id.home:


                finish();
                overridePendingTransition(R.anim.slide_inright, R.anim.slide_outleft);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Edits the advanced settings in a dialog. The spinner and both checkboxes write their fields
     * as soon as they change, while the minimum and maximum sizes are saved only by "Ok".
     */
    public void showAdvanced(View view){

        AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);

        alertbox2.setTitle("Advanced settings");
        // Not cancelable, so the dialog closes only through "Ok" or "Cancel".
        alertbox2.setCancelable(false);
        LayoutInflater layoutInflater = getLayoutInflater();
        final LinearLayout inflate = (LinearLayout) layoutInflater.inflate(R.layout.dialog_advanced, null);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);


        if (SP.getString("theme", "holo_colour").equals("holo_dark_colour")){
            inflate.setBackgroundDrawable(getResources().getDrawable(R.drawable.curve_dark));
        }

        final LinearLayout remove = (LinearLayout) inflate.findViewById(R.id.filesizelayout);

        final String[] array = {"Rename","Ignore", "Overwrite"};
        final Spinner spinner = (Spinner) inflate.findViewById(R.id.spinner);



        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(R.layout.view_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Applied right away, so "Cancel" does not undo a changed overwrite type.
                OVERWRITE_TYPE = adapter.getItem(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final CheckBox copyboolean = (CheckBox) inflate.findViewById(R.id.checkBox2);
        copyboolean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toast appears on every change of the checkbox, whether it is checked or
                // cleared.
                Toast.makeText(newcustomredirect.this, "Copying files (not moving them) will make the Redirect MUCH slower.", Toast.LENGTH_LONG).show();
                if (isChecked){
                    COPYFILES = true;
                } else {
                    COPYFILES = false;
                }
            }
        });

        final CheckBox filesizelimits = (CheckBox) inflate.findViewById(R.id.checkBoxfilesize);


        final EditText editmin = (EditText) inflate.findViewById(R.id.editText2);
        editmin.setText(MIN_FILESIZE);
        final EditText editmax = (EditText) inflate.findViewById(R.id.editText);
        editmax.setText(MAX_FILESIZE);

        if (!FILESIZE_LIMIT){
            remove.setVisibility(View.GONE);
        } else {
            filesizelimits.setChecked(true);
        }

        // Preselects the stored type. This works only when OVERWRITE_TYPE matches one of the
        // array's entries exactly, which is why editFromName capitalizes the loaded value.
        spinner.setSelection(adapter.getPosition(OVERWRITE_TYPE));

        // The copy listener is already attached, so restoring a true value here also runs it and
        // shows its toast.
        if (COPYFILES){
            copyboolean.setChecked(true);
        }

        // Attached after the checkbox is restored above, so restoring it does not run this code;
        // the visibility of the size fields was set by hand instead.
        filesizelimits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked){

                    remove.setVisibility(View.GONE);

                    FILESIZE_LIMIT = false;

                } else {

                    remove.setVisibility(View.VISIBLE);

                    FILESIZE_LIMIT = true;
                }
            }
        });

        alertbox2.setView(inflate);


        alertbox2.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // The sizes are kept as typed text and handed to AdvancedSettings when the
                        // redirect is saved.
                        MIN_FILESIZE = editmin.getText().toString();
                        MAX_FILESIZE = editmax.getText().toString();

                    }
                });

        // Closes without saving the size fields; changes made to the checkboxes and spinner
        // remain.
        alertbox2.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });


        AlertDialog dismiss = alertbox2.create();
        dismiss.show();
    }
    /**
     * Leaves without saving and without setting a result.
     */
    public void cancel(View view){
        finish();
        overridePendingTransition(R.anim.window_down, R.anim.window_down);
    }

    /**
     * Back closes the window without saving and without a custom transition.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the help layout in a dialog that can be dismissed normally.
     */
    public void showHelp(View view){
        AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);

        alertbox2.setTitle("New Redirect Help");
        LayoutInflater layoutInflater = getLayoutInflater();
        final ScrollView inflate = (ScrollView) layoutInflater.inflate(R.layout.new_redirect_help, null);


        alertbox2.setView(inflate);



        alertbox2.show();

    }



    /**
     * Asks before saving when an extension field holds only "."; the layout explains the problem.
     */
    public void periodwarning(){
        AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);

        alertbox2.setTitle("New Redirect Help");
        LayoutInflater layoutInflater = getLayoutInflater();
        final ScrollView inflate = (ScrollView) layoutInflater.inflate(R.layout.dialog_periodwarning, null);


        alertbox2.setPositiveButton("Go back",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

        // "Continue" starts the same save as the create button; "Go back" only closes the dialog
        // so the fields can be fixed.
        alertbox2.setNegativeButton("Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        muffin lele = new muffin();
                        ArrayList<String> passing2 = new ArrayList<>();
                        passing2.add("le le li");
                        lele.execute(passing2);
                    }
                });



        alertbox2.setView(inflate);



        alertbox2.show();
    }


    /**
     * Saves the redirect off the main thread and then closes the activity.
     */
    private class muffin extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
        public void onPreExecute(){}

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            ArrayList<String> passed = params[0];
            // Deleting the old folder first means a renamed redirect does not leave its previous
            // copy behind. A failed delete is only logged, and the save still goes ahead.
            if (edit) {
                try {
                    FileUtils.deleteDirectory(new File(getApplicationContext().getFilesDir() + "/redirects/" + editName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Redirect newredirect = new Redirect(getApplicationContext());
            AdvancedSettings advancedSettings = new AdvancedSettings(OVERWRITE_TYPE, FILESIZE_LIMIT, MIN_FILESIZE, MAX_FILESIZE, COPYFILES);
            ArrayList<SaveDevice> blacklistDevices = new ArrayList<>();
            for (whiteblacklistView wbView : blacklists) {
                blacklistDevices.add(wbView.getDevice());
            }
            ArrayList<SaveDevice> whitelistDevices = new ArrayList<>();
            for (whiteblacklistView wbView : whitelists) {
                whitelistDevices.add(wbView.getDevice());
            }
            // Saves under the name currently in the text field with the chosen directory, all
            // non-empty extensions, both device lists and the advanced settings.
            newredirect.createCustomRedirect(Redirect.CUSTOM_REDIRECT, text.getText().toString(), REDIRECT_DIRECTORY, getextensions(), blacklistDevices, whitelistDevices, advancedSettings);
            // The list passed in is returned unchanged and is not read anywhere else.
            return passed;
        }
        @Override
        public void onPostExecute(ArrayList<String> passed){

            // Runs on the main thread after the save; the caller receives RESULT_OK with an empty
            // intent.
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.window_leave, R.anim.window_leave);

        }
    }

    /**
     * Collects the non-empty extension fields row by row, left to right. For example, rows "jpg",
     * "", "png", "" and "mp3", "", "", "" give [jpg, png, mp3].
     */
    public ArrayList<String> getextensions(){
        ArrayList<String> extensions = new ArrayList<>();
        for (LinearLayout row : extensionlayouts) {
            int index = -1;
            // Each row is expected to hold exactly four EditText children, in positions 0 to 3.
            for (int i = 0; i < 4; i++) {
                index++;
                EditText edit = (EditText) row.getChildAt(index);
                String text = edit.getText().toString();
                // Empty fields are skipped, so gaps never reach the saved list or the create
                // check.
                if (!text.equals("")) {
                    extensions.add(text);
                }
            }
        }

        return extensions;
    }

    /**
     * Builds, but does not start, an animator that sets the view's layout height to each
     * intermediate value from start to end; callers call start().
     */
    private ValueAnimator slideAnimator(int start, int end, final View summary) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = summary.getLayoutParams();
                layoutParams.height = value;
                summary.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Fills the form from a stored redirect: name, directory, blacklist and whitelist entries,
     * extension rows and advanced settings. The entries are added the same way as in
     * onActivityResult.
     */
    public void editFromName(String name){

        Redirect redirect = new Redirect(this);
        redirect.loadRedirectFromName(name);

        text.setText(name);

        REDIRECT_DIRECTORY = redirect.getParsedDirectory();
        AdvancedSettings adv = redirect.getAdvancedSettings();

        directoryTextView.setText(redirect.getParsedDirectory().getDirectory());


        // Each stored entry gets a view and a one-slot height animation, just like an entry picked
        // through the chooser.
        for (SaveDevice device: redirect.getREDIRECT_BLACKLISTS_RAW()){
            blacklistsint++;

            blacklistTextView.setVisibility(View.GONE);


            LinearLayout root = (LinearLayout) findViewById(R.id.linearLayoutblacklists);
            whiteblacklistView inside = new whiteblacklistView(this, device, root, false, true);
            TextView set = (TextView) inside.findViewById(R.id.textView);
            set.setText(device.getDirectory());
            blacklists.add(inside);
            root.addView(inside);
            ValueAnimator mAnimator = slideAnimator((blacklists.size() - 1) * Util.dptopx(this, 50), blacklists.size() * Util.dptopx(this, 50), root);
            mAnimator.start();
        }
        for (SaveDevice device: redirect.getREDIRECT_WHITELISTS_RAW()){
            whitelistsint++;

            whitelistTextView.setVisibility(View.GONE);

            LinearLayout root = (LinearLayout) findViewById(R.id.linearLayoutwhitelist);
            whiteblacklistView inside = new whiteblacklistView(this, device, root, false, false);
            TextView set = (TextView) inside.findViewById(R.id.textView);
            set.setText(device.getDirectory());
            whitelists.add(inside);
            root.addView(inside);
            ValueAnimator mAnimator = slideAnimator((whitelists.size() - 1) * Util.dptopx(this, 50), whitelists.size() * Util.dptopx(this, 50), root);
            mAnimator.start();
        }
        // Extra rows needed beyond the one onCreate added. Six extensions give ceil(1.5) - 1 = 1
        // extra row, four give 0, and none give -1, so the loop below adds nothing.
        int runt = (int) Math.ceil(redirect.getParsedExtensions().size() / 4.0) - 1;

        Log.v("Number ", "Equals: " + runt);

        // Rows are added before any field is filled so that every extension has a field to go
        // into.
        for (int count = 1;count<=runt;count++){
            newextension(new View(this));
        }

        FILESIZE_LIMIT = adv.isSizeLimited();
        MAX_FILESIZE = "" + adv.getMax();
        MIN_FILESIZE = "" + adv.getMin();
        COPYFILES = adv.isCopyFiles();
        // Capitalized so it can match the spinner entries "Rename", "Ignore" and "Overwrite" when
        // showAdvanced preselects it.
        OVERWRITE_TYPE = Util.capitalize(adv.getOverwriteType());
        int run = 0;


        // Hands out the extensions in order, four per row. With six extensions, the first row gets
        // items 0 to 3 and the second row gets items 4 and 5, leaving its last two fields empty.
        for (LinearLayout extension: extensionlayouts){
            if (run<redirect.getParsedExtensions().size()) {
                EditText extension1 = (EditText) extension.getChildAt(0);
                extension1.setText(redirect.getParsedExtensions().get(run));
                run++;
            }
            if (run<redirect.getParsedExtensions().size()) {
                EditText extension2 = (EditText) extension.getChildAt(1);
                extension2.setText(redirect.getParsedExtensions().get(run));
                run++;
            }
            if (run<redirect.getParsedExtensions().size()) {
                EditText extension3 = (EditText) extension.getChildAt(2);
                extension3.setText(redirect.getParsedExtensions().get(run));
                run++;
            }
            if (run<redirect.getParsedExtensions().size()) {
                EditText extension4 = (EditText) extension.getChildAt(3);
                extension4.setText(redirect.getParsedExtensions().get(run));
                run++;
            }
        }

    }
}

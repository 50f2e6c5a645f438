/*
 * Builds the create-or-edit screen for a name redirect: the user enters a name, fills rows of four
 * extension fields, and picks a target folder plus optional blacklist and whitelist folders
 * through the Choosefolder activity. Folder picks return through onActivityResult, told apart by
 * request code, and become SaveDevice objects held in REDIRECT_DIRECTORY or in whiteblacklistView
 * rows; advanced options live in plain fields set by a dialog. The create button validates the
 * input, then the muffin AsyncTask gathers all of this state and calls
 * Redirect.createCustomRedirect off the UI thread before finishing with RESULT_OK. When the
 * launching intent carries extras, editFromName pre-fills the fields from a stored redirect, and
 * muffin deletes that stored redirect's folder first when the edit flag is set.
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
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import zenraren.redirects.app.myR;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.views.whiteblacklistView;

/**
 * Runs as a dimmed floating window whose size is set in onWindowFocusChanged; several public
 * methods take a View they do not use, which is the signature Android requires of onClick handlers
 * named in layouts.
 */
public class newnameredirect extends Activity {

//Initializing

    final int ACTIVITY_CHOOSE_FOLDER = 8;
    /**
     * All three request codes launch the same Choosefolder activity, so onActivityResult can only
     * tell a target-folder pick from a blacklist or whitelist pick by these values; they must stay
     * distinct.
     */
    final int ACTIVITY_CHOOSE_BLACKLIST = 81;
    final int ACTIVITY_CHOOSE_WHITELIST = 810;

    //Basic variable instantiation
    ArrayList<LinearLayout> extensionlayouts = new ArrayList<>();
    /**
     * Number of extension rows, kept equal to extensionlayouts.size(); it also becomes the view id
     * of the next row and is the index extensionremove uses to drop the last row.
     */
    Integer extensionsint = 0;
    Integer blacklistsint = 0;
    Integer whitelistsint = 0;
    EditText text;
    ArrayList<whiteblacklistView> blacklists = new ArrayList<>();
    ArrayList<whiteblacklistView> whitelists = new ArrayList<>();
    /**
     * Name typed by the user, read when the create button is pressed; an empty value blocks
     * creation.
     */
    String filen;
    /**
     * False means the window still needs resizing; onWindowFocusChanged sets it true after one
     * resize, and onConfigurationChanged clears it so a configuration change resizes again.
     */
    Boolean redraw = false;
    /**
     * Target folder; stays null until a pick succeeds or editFromName loads one, and the create
     * button refuses to run while it is null.
     */
    SaveDevice REDIRECT_DIRECTORY = null;
    CheckBox rb;

    //Advanced settings

    Boolean FILESIZE_LIMIT = false;
    /**
     * Size bounds kept as typed text and handed to AdvancedSettings unparsed; the dialog commits
     * them only when its Ok button is pressed.
     */
    String MIN_FILESIZE = "";
    String MAX_FILESIZE = "";
    Boolean COPYFILES = false;
    /**
     * Must equal one of the spinner entries in showAdvanced, because that dialog preselects it by
     * exact match through adapter.getPosition.
     */
    String OVERWRITE_TYPE = "Ignore";
    TextView directoryTextView;
    TextView blacklistTextView;
    TextView whitelistTextView;
    /**
     * Pixels of the toolbar currently slid out of view, between 0 and the toolbar height; the
     * scroll listener rewrites it.
     */
    int padding = 0;
    /**
     * Scroll position seen by the previous scroll callback, used to tell scrolling down from
     * scrolling up.
     */
    int lastscroll = 0;
    /**
     * Taken from the launching intent; when true, muffin deletes the stored folder named editName
     * before creating the redirect.
     */
    boolean edit = false;
    String editName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DIM_BEHIND with dimAmount 0.5 darkens whatever is behind this window by half, so
        // the screen shows as a dialog-like window over it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.getString("theme", "holo_colour");

        setContentView(R.layout.new_redirect);

        // Only "right" and "left" change the window gravity; any other stored value, including the
        // default, keeps the window's default placement.
        String gravitystring = prefs.getString("gravity","centre");

        //Set gravity
        if (gravitystring.equals("right")) {
            getWindow().setGravity(Gravity.RIGHT);
        }
        else if (gravitystring.equals("left")) {
            getWindow().setGravity(Gravity.LEFT);
        }

        //API-dependent code for Android KitKat transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Tints the status bar navy blue and the navigation bar transparent; the SDK check
            // limits this to KitKat and later.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(myR.color.navy_blue));
            tintManager.setNavigationBarTintColor(getResources().getColor(myR.color.transparent));
        }

        //Method listeners and button listeners for adding/removing extensions, creating the redirect etc.

        Button createButton = (Button) findViewById(myR.id.buttoncreate);

        ImageView newRedButton = (ImageView) findViewById(myR.id.buttonnewred);
        // Adds the first extension row at start-up; newextension ignores its argument, so any View
        // works here, and editFromName below counts on this row already existing.
        newextension(newRedButton);
        text = (EditText)findViewById(myR.id.editText8);

        final TextView title = (TextView) findViewById(myR.id.view);
        title.setText("New Name Redirect");
        TextView tv = (TextView) findViewById(myR.id.textViewiio);
        tv.setText("Names to Redirect:");
        directoryTextView = (TextView) findViewById(myR.id.textViewfolder);
        blacklistTextView = (TextView) findViewById(myR.id.blacklistTextView);
        whitelistTextView = (TextView) findViewById(myR.id.whitelistText);


        //Opens the folder chooser; the result arrives in onActivityResult
        newRedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(newnameredirect.this,Choosefolder.class);
                startActivityForResult(i,ACTIVITY_CHOOSE_FOLDER);

                overridePendingTransition(myR.anim.window_uyp, myR.anim.window_uyp);
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View hv) {
                // Makes sure the redirects folder under the app's files directory exists before a
                // redirect is created.
                File yolo = new File(getFilesDir() + "/redirects/");yolo.mkdirs();
                filen = text.getText().toString();
                // Creation needs a target folder, at least one non-empty extension field and a
                // non-empty name; if any is missing, only a toast is shown.
                if (REDIRECT_DIRECTORY==null || getextensions().size()==0 || filen.equals("")) {
                    Toast.makeText(getApplicationContext(),"Please fill the name/at least one extension/choose a directory!",Toast.LENGTH_SHORT).show();
                }
                else {
                    // When checkforperiods fails, the period warning dialog decides instead, and
                    // its Continue button starts the same task.
                    if (checkforperiods()) {
                        // The single-item list is handed through doInBackground unchanged to
                        // onPostExecute, which does not read it.
                        muffin lele = new muffin();
                        ArrayList<String> passing2 = new ArrayList<String>();
                        passing2.add("le le li");
                        lele.execute(passing2);
                    }
                    else {
                        periodwarning();
                    }

                }
            }
        });

        final ScrollView list = (ScrollView) findViewById(myR.id.getheight);
        list.setClipToPadding(false);
        final Toolbar toolbar = (Toolbar) findViewById(myR.id.my_awesome_toolbar);
        // Distance the toolbar can slide by, also used as the width and height of the image view
        // and the height of the name field's layout.
        final int toolbarHeight = Util.dptopx(this,60);
        final ImageView hm = (ImageView) findViewById(myR.id.imageView);

        //Slides the toolbar out of view while scrolling down and back in while scrolling up
        list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                int scrollY = list.getScrollY();
                // Scrolling down: the toolbar hides by as many pixels as the content has scrolled,
                // capped at its height; with a 120 px toolbar, scrollY 50 hides 50 px and scrollY
                // 300 hides all 120.
                if (scrollY > lastscroll) {
                    padding = scrollY;
                    if (padding > toolbarHeight) {padding = toolbarHeight;}
                    // Negative top padding pushes the toolbar content up out of view; the image
                    // view's top margin and the name field's right margin below shift by the same
                    // amount to keep pace.
                    toolbar.setPadding(0,-padding,0,0);

                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(toolbarHeight,toolbarHeight);
                    relativeParams.setMargins(0,padding,0,0);
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

                    hm.setLayoutParams(relativeParams);

                    RelativeLayout.LayoutParams anotherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
                    anotherParams.setMargins(0,Util.dptopx(newnameredirect.this,8),padding,Util.dptopx(newnameredirect.this,8));
                    anotherParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                    anotherParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    text.setLayoutParams(anotherParams);


                }
                else if (scrollY < lastscroll) {
                    // Scrolling up: the hidden amount is read back from the toolbar's padding, and
                    // nothing changes when the toolbar is already fully shown.
                    padding = -toolbar.getPaddingTop();
                    if (padding != 0) {
                        if (padding > toolbarHeight) {padding = toolbarHeight;}
                        // Near the top the hidden amount follows scrollY, so the toolbar is fully
                        // back when scrollY reaches 0; with a 120 px toolbar at scrollY 40, 40 px
                        // stay hidden.
                        if (scrollY < toolbarHeight) {padding = scrollY;}
                        toolbar.setPadding(0,-padding,0,0);

                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(toolbarHeight,toolbarHeight);
                        relativeParams.setMargins(0,padding,0,0);
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

                        hm.setLayoutParams(relativeParams);

                        RelativeLayout.LayoutParams anotherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
                        anotherParams.setMargins(0,Util.dptopx(newnameredirect.this,8),padding,Util.dptopx(newnameredirect.this,8));
                        anotherParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                        anotherParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                        text.setLayoutParams(anotherParams);
                    }

                }
                // Stored after both branches so the next callback compares against this position;
                // an unchanged position changes nothing.
                lastscroll = scrollY;
            }
        });

        Intent intent = getIntent();
        // Any extras trigger the pre-fill, whether or not "edit" is true; the edit flag only
        // decides whether muffin later deletes the old stored redirect.
        if (intent != null && intent.getExtras() != null) {
            edit = intent.getExtras().getBoolean("edit");
            editName = intent.getExtras().getString("name");

            editFromName(editName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the flag before calling onWindowFocusChanged makes it resize the window again
        // for the new configuration.
        redraw = false;
        onWindowFocusChanged(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        // The resize runs once per flag reset, not on every focus change.
        if (redraw == false) {
            redraw = true;
            // screen_type comes from resources, so it can differ by device configuration; type 2
            // makes the window 400 px narrower than the display, types 0 and 1 make it 50 px
            // narrower, and any other value leaves the window size alone.
            int type = getResources().getInteger(R.integer.screen_type);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            RelativeLayout lay =(RelativeLayout) findViewById(R.id.main);
            if (type == 2) {
                // Height is the main layout's height less the status bar, the bottom system inset
                // and 20 px; a 1800 px layout with a 50 px status bar and a 100 px inset gives
                // 1630.
                int height = lay.getHeight() - config.getStatusBarHeight() - config.getPixelInsetBottom() - 20;
                int newWidth = width - 400;
                getWindow().setLayout(newWidth, height);
            }
            else if (type == 0 | type == 1) {
                int height = lay.getHeight()-config.getStatusBarHeight()-config.getPixelInsetBottom()-20;

                int newWidth = width - 50;
                getWindow().setLayout(newWidth,height);
            }
        }
    }

    public void seefiles(View t) {

    }

//Blacklist/whitelist handling -- new blacklist

    public void newblacklist(View t) {
        // Same chooser as the target folder, but the blacklist request code makes onActivityResult
        // add a blacklist row instead.
        Intent i = new Intent(newnameredirect.this,Choosefolder.class);
        startActivityForResult(i,ACTIVITY_CHOOSE_BLACKLIST);
        overridePendingTransition(myR.anim.window_uyp, myR.anim.window_uyp);
    }
    public void newwhitelist(View t) {
        // Whitelist counterpart of newblacklist, told apart only by its request code.
        Intent i = new Intent(newnameredirect.this,Choosefolder.class);
        startActivityForResult(i,ACTIVITY_CHOOSE_WHITELIST);
        overridePendingTransition(myR.anim.window_uyp, myR.anim.window_uyp);
    }

    public boolean checkforperiods() {
        ArrayList<String> ext = getextensions();
        // contains compares whole strings, so this returns false only when some field holds
        // exactly "." and true otherwise, including for entries such as ".jpg".
        if (ext.contains(".")) {
            return false;
        } else {
            return true;
        }
    }

//Code for adding a new extensions element

    public void newextension(View t) {
        // Inflates one extension row without attaching it, then adds it both to the container and
        // to extensionlayouts so getextensions can read it.
        LinearLayout l = (LinearLayout) findViewById(myR.id.extensions);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout someView = (LinearLayout) inflater.inflate(myR.layout.view_extensions, l, false);
        // The row's id is its position, 0 for the first row.
        someView.setId(extensionsint);
        extensionlayouts.add(someView);
        extensionsint++;
        l.addView(someView);

        //Slide down animation code
        Animation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f,TranslateAnimation.RELATIVE_TO_SELF,-1.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f);
        // The translation built above starts the row one full own height higher and slides it into
        // place over 300 ms.
        a.setDuration(300);
        someView.startAnimation(a);
    }

//Granular code-handling for each element

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(myR.menu.overflow,menu);
        return true;
    }

    public void extensionremove(View target) {
        // The last row is removed only while more than one exists, so the screen keeps at least
        // one row.
        if (extensionsint > 1) {
            LinearLayout l = (LinearLayout) findViewById(myR.id.extensions);
            l.removeViewAt(extensionsint-1);
            // extensionsint-1 unboxes to an int, so this calls remove by position and drops the
            // last row, matching the view removed just above.
            extensionlayouts.remove(extensionsint-1);
            extensionsint--;
        }
    }

//Activity result code -- callback for Choose File

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_CHOOSE_FOLDER) {
            if (resultCode==RESULT_OK) {
                // Builds the device from the chooser's "dir", "api" and "device" extras, while the
                // label shows "dir" alone; any result other than RESULT_OK leaves everything
                // unchanged.
                SaveDevice customDir = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"), data.getStringArrayExtra("device"));
                REDIRECT_DIRECTORY = customDir;
                directoryTextView.setText(data.getStringExtra("dir"));
            }
        }
        else if (requestCode == ACTIVITY_CHOOSE_BLACKLIST) {
            if (resultCode==RESULT_OK) {
                blacklistsint++;
                // The empty-list placeholder text is hidden once a blacklist entry appears.
                blacklistTextView.setVisibility(View.GONE);
                SaveDevice customDir = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"), data.getStringArrayExtra("device"));
                LinearLayout r = (LinearLayout) findViewById(myR.id.linearLayoutblacklists);
                // The last constructor argument is true for blacklist rows and false for whitelist
                // rows; the lists keep the rows so muffin can read their devices later.
                whiteblacklistView inside = new whiteblacklistView(this,customDir,r,false,true);
                TextView set = (TextView) inside.findViewById(myR.id.textView);
                set.setText(data.getStringExtra("dir"));
                blacklists.add(inside);
                r.addView(inside);

                // Grows the container by one 50 dp slot, from n-1 to n slots; adding the third
                // blacklist with 50 dp as 100 px animates the height from 200 to 300 px.
                ValueAnimator mAnimator = slideAnimator((blacklists.size()-1)*Util.dptopx(this,50), (blacklists.size())*Util.dptopx(this,50),r);
                mAnimator.start();
            }
        }
        else if (requestCode == ACTIVITY_CHOOSE_WHITELIST) {
            if (resultCode==RESULT_OK) {
                whitelistsint++;
                whitelistTextView.setVisibility(View.GONE);
                SaveDevice customDir = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"), data.getStringArrayExtra("device"));
                LinearLayout r = (LinearLayout) findViewById(myR.id.linearLayoutwhitelist);
                whiteblacklistView inside = new whiteblacklistView(this,customDir,r,false,false);
                TextView set = (TextView) inside.findViewById(myR.id.textView);
                set.setText(data.getStringExtra("dir"));
                whitelists.add(inside);
                r.addView(inside);

                ValueAnimator mAnimator = slideAnimator((whitelists.size()-1)*Util.dptopx(this,50), (whitelists.size())*Util.dptopx(this,50),r);
                mAnimator.start();
            }
        }
    }

//Whitelist/Blacklist deleting code

    public void wdelete(View t) {
        LinearLayout parent = (LinearLayout) findViewById(myR.id.linearLayoutwhitelist);
        // The delete button sits three levels inside its whiteblacklistView row, so the third
        // parent is the row to remove; changing the nesting of the row layout breaks this cast.
        whiteblacklistView child = (whiteblacklistView) t.getParent().getParent().getParent();
        whitelists.remove(child);
        parent.removeView(child);

        if (whitelists.size()>0) {

            // Shrinks from n+1 slots to n, the reverse of the growth in onActivityResult; removing
            // one of three whitelists goes from 150 dp to 100 dp.
            ValueAnimator mAnimator = slideAnimator((whitelists.size()+1)*Util.dptopx(this,50), (whitelists.size())*Util.dptopx(this,50),parent);
            mAnimator.start();
        }
        else if (whitelists.size()==0) {
            whitelistTextView.setVisibility(View.VISIBLE);
            whitelistTextView.setPadding(0,0,0,Util.dptopx(this,4));
            // With no entries left, the placeholder returns and the container animates from one 50
            // dp slot down to 40 dp to fit it.
            ValueAnimator mAnimator = slideAnimator((whitelists.size()+1)*Util.dptopx(this,50), (Util.dptopx(this, 40)),parent);
            mAnimator.start();
        }
    }
    public void bdelete(View t) {
        LinearLayout parent = (LinearLayout) findViewById(myR.id.linearLayoutblacklists);
        // Same lookup and shrink as wdelete, applied to the blacklist container and list.
        whiteblacklistView child = (whiteblacklistView) t.getParent().getParent().getParent();
        blacklists.remove(child);

        parent.removeView(child);
        if (blacklists.size()>0) {
            ValueAnimator mAnimator = slideAnimator((blacklists.size()+1)*Util.dptopx(this,50), (blacklists.size())*Util.dptopx(this,50),parent);
            mAnimator.start();

        }
        else if (blacklists.size()==0) {
            blacklistTextView.setVisibility(View.VISIBLE);
            blacklistTextView.setPadding(0,0,0,Util.dptopx(this,4));
            ValueAnimator mAnimator = slideAnimator((blacklists.size()+1)*Util.dptopx(this,50), (Util.dptopx(this, 40)),parent);
            mAnimator.start();
        }
        Log.v("Blacklist size:  " + blacklists.size(),"Test");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overflow item reopens the options menu and then still falls through the switch below
        // to the superclass handler.
        if (item.getItemId() == myR.id.overflow) {
            openOptionsMenu();
        }
        // Handle item selection
        switch (item.getItemId()) {
            // The home button closes the screen with a sideways slide rather than the window
            // animations used elsewhere.
            case android.R.id.home:
                finish();
                overridePendingTransition(myR.anim.slide_inright, myR.anim.slide_outleft);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

//Popup window for advanced settings

    public void showAdvanced(View t) {
        AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);
        alertbox2.setTitle("Advanced settings");
        // Not cancellable, so the dialog closes only through Ok or Cancel.
        alertbox2.setCancelable(false);
        LayoutInflater layoutInflater = getLayoutInflater();
        final LinearLayout le = (LinearLayout) layoutInflater.inflate(myR.layout.dialog_advanced, null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("theme", "holo_colour");

        if (theme.equals("holo_dark_colour")) {
            le.setBackgroundDrawable(getResources().getDrawable(myR.drawable.curve_dark));
        }

        // Container of the size fields, hidden whenever the size-limit box is unchecked.
        final LinearLayout remove =  (LinearLayout) le.findViewById(myR.id.filesizelayout);

        final String[] array = {"Rename","Ignore","Overwrite"};
        Spinner s = (Spinner) le.findViewById(myR.id.spinner);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array);
        adapter.setDropDownViewResource(myR.layout.view_spinner);
        s.setAdapter(adapter);
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Written as soon as the selection changes, so Cancel does not undo it.
                OVERWRITE_TYPE = adapter.getItem(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        final CheckBox copyboolean = (CheckBox) le.findViewById(myR.id.checkBox2);
        copyboolean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toast shows on every change of the box, and COPYFILES is updated at once
                // rather than on Ok.
                Toast.makeText(newnameredirect.this,"Copying files (not moving them) will make the Redirect MUCH slower.",Toast.LENGTH_LONG).show();
                if (isChecked) {
                    COPYFILES = true;
                }
                else {
                    COPYFILES = false;
                }
            }
        });

        final CheckBox filesizelimits = (CheckBox) le.findViewById(myR.id.checkBoxfilesize);
        final EditText editmin = (EditText) le.findViewById(myR.id.editText2);editmin.setText(MIN_FILESIZE);
        final EditText editmax = (EditText) le.findViewById(myR.id.editText);editmax.setText(MAX_FILESIZE);

        // The saved size-limit state is restored before its listener is attached below, so
        // restoring does not run that listener.
        if (!FILESIZE_LIMIT) {remove.setVisibility(View.GONE);} else {filesizelimits.setChecked(true);}
        // getPosition matches the stored text exactly against the three entries.
        s.setSelection(adapter.getPosition(OVERWRITE_TYPE));
        // The copy listener is already attached, so checking the box here runs it, showing the
        // toast and setting COPYFILES to true again.
        if (COPYFILES) {copyboolean.setChecked(true);}

        // Toggles the visibility of the size fields and the flag immediately.
        filesizelimits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    remove.setVisibility(View.GONE);
                    FILESIZE_LIMIT = false;
                }
                else {
                    remove.setVisibility(View.VISIBLE);
                    FILESIZE_LIMIT = true;
                }
            }
        });

        alertbox2.setView(le);

        alertbox2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the two size texts wait for Ok; every other setting in this dialog was
                // already written by its listener.
                MIN_FILESIZE = editmin.getText().toString();
                MAX_FILESIZE = editmax.getText().toString();
            }
        });

        // Cancel only closes the dialog; the typed size texts are dropped, while changes already
        // made through the spinner and checkboxes stay.
        alertbox2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dismiss = alertbox2.create();
        dismiss.show();
    }

    public void cancel(View target) {
        // Closes with the downward window animation; Back below closes with the default
        // transition.
        finish();
        overridePendingTransition(myR.anim.window_down,myR.anim.window_down);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

//Show new name redirect help dialog

    public void showHelp(View t) {
        AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);
        alertbox2.setTitle("New Redirect Help");
        LayoutInflater layoutInflater = getLayoutInflater();
        ScrollView le = (ScrollView) layoutInflater.inflate(myR.layout.new_nameredirect_help, null);
        alertbox2.setView(le);
        alertbox2.show();
    }

//DialogInterface when period is warned about

    public void periodwarning() {
        AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);
        alertbox2.setTitle("New Redirect Help");
        LayoutInflater layoutInflater = getLayoutInflater();
        ScrollView le = (ScrollView) layoutInflater.inflate(myR.layout.dialog_periodwarning, null);
        // Go back just dismisses the warning, leaving the form as it is.
        alertbox2.setPositiveButton("Go back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertbox2.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continue creates the redirect exactly as the create button does when the check
                // passes.
                muffin lele = new muffin();
                ArrayList<String> passing2 = new ArrayList<String>();
                passing2.add("le le li");
                lele.execute(passing2);
            }
        });

        alertbox2.setView(le);
        alertbox2.show();
    }

//Useful methods not related to GUI

    public ArrayList<String> getextensions() {
        // Reads every row in extensionlayouts in order and the first four children of each, which
        // must all be EditText views; empty fields are skipped and duplicates kept. Rows holding
        // "jpg", "", "png", "" and "gif", "", "", "" give [jpg, png, gif].
        ArrayList<String> extensions = new ArrayList<>();
        for (LinearLayout row : extensionlayouts) {
            int index = -1;
            for (int i = 0; i<4; i++) {
                index++;
                EditText field = (EditText) row.getChildAt(index);
                String cmp = field.getText().toString();
                if (!(cmp.equals(""))) {
                    extensions.add(cmp);
                }
            }
        }
        return extensions;
    }

//Backend + how the redirect is created -- through the muffin class

    private class muffin extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
        /**
         * Runs on a background thread; when editing, the deletion below finishes before the
         * redirect is created.
         */
        protected ArrayList<String> doInBackground(ArrayList<String>... passing2) {
            ArrayList<String> passed = passing2[0];
            if (edit) {
                try {
                    // Removes the whole folder named after the redirect being edited; a failed
                    // delete is only printed, and creation still goes ahead.
                    FileUtils.deleteDirectory(new File(getApplicationContext().getFilesDir() + "/redirects/" + editName));
                } catch (IOException i) {
                    i.printStackTrace();
                }
            }

            Redirect newredirect = new Redirect(getApplicationContext());
            // Packs the current advanced fields, so values restored by editFromName are used even
            // when the dialog was never opened.
            AdvancedSettings advancedSettings = new AdvancedSettings(OVERWRITE_TYPE,FILESIZE_LIMIT,MIN_FILESIZE,MAX_FILESIZE,COPYFILES);
            ArrayList<SaveDevice> blacklistDevices = new ArrayList<>();
            for (whiteblacklistView wbView : blacklists) {
                blacklistDevices.add(wbView.getDevice());
            }
            ArrayList<SaveDevice> whitelistDevices = new ArrayList<>();
            for (whiteblacklistView wbView : whitelists) {
                whitelistDevices.add(wbView.getDevice());
            }
            // Redirect.NAME_REDIRECT selects the redirect kind; the name is reread from the text
            // field here rather than taken from filen.
            newredirect.createCustomRedirect(Redirect.NAME_REDIRECT,text.getText().toString(),REDIRECT_DIRECTORY,getextensions(),blacklistDevices,whitelistDevices,advancedSettings);
            return passed;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(ArrayList<String> passed) {
            Intent returnIntent = new Intent();
            // Reports success to the caller with an empty intent, then closes this screen.
            setResult(RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(myR.anim.window_leave,myR.anim.window_leave);
        }
    }

//Height animation for the blacklist/whitelist containers

    private ValueAnimator slideAnimator(int start, int end, final View summary) {

        // Returns the animator unstarted, so each caller starts it; every frame writes the current
        // value as the view's layout height in pixels, leaving the height at end.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = summary.getLayoutParams();
                layoutParams.height = value;
                summary.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public void editFromName(String name) {
        Redirect redirect = new Redirect(this);
        // Loads the stored redirect first, since each getter used below reads what
        // loadRedirectFromName filled in.
        redirect.loadRedirectFromName(name);
        text.setText(name);

        // The loaded folder counts as already chosen, so the create button's null check passes
        // without a new pick.
        REDIRECT_DIRECTORY = redirect.getParsedDirectory();

        AdvancedSettings adv = redirect.getAdvancedSettings();

        directoryTextView.setText(redirect.getParsedDirectory().getDirectory());
        // Each stored blacklist and whitelist device gets a row built the same way as in
        // onActivityResult, with one grow animation per row.
        for (SaveDevice device : redirect.getREDIRECT_BLACKLISTS_RAW()) {
            blacklistsint++;
            blacklistTextView.setVisibility(View.GONE);
            LinearLayout r = (LinearLayout) findViewById(myR.id.linearLayoutblacklists);
            whiteblacklistView inside = new whiteblacklistView(this,device,r,false,true);
            TextView set = (TextView) inside.findViewById(myR.id.textView);
            set.setText(device.getDirectory());
            blacklists.add(inside);
            r.addView(inside);

            ValueAnimator mAnimator = slideAnimator((blacklists.size()-1)*Util.dptopx(this,50), (blacklists.size())*Util.dptopx(this,50),r);
            mAnimator.start();

        }
        for (SaveDevice device : redirect.getREDIRECT_WHITELISTS_RAW()) {
            whitelistsint++;
            whitelistTextView.setVisibility(View.GONE);
            LinearLayout r = (LinearLayout) findViewById(myR.id.linearLayoutwhitelist);
            whiteblacklistView inside = new whiteblacklistView(this,device,r,false,false);
            TextView set = (TextView) inside.findViewById(myR.id.textView);
            set.setText(device.getDirectory());
            whitelists.add(inside);
            r.addView(inside);

            ValueAnimator mAnimator = slideAnimator((whitelists.size()-1)*Util.dptopx(this,50), (whitelists.size())*Util.dptopx(this,50),r);
            mAnimator.start();
        }

        //Each extension row holds four fields; one row already exists
        int runt = ((int) Math.ceil((double) redirect.getParsedExtensions().size()/4))-1; Log.v("Number ","Equals: " + runt);

        // Adds ceil(n/4)-1 rows, since one row exists from onCreate; 9 extensions give
        // ceil(2.25)-1 = 2 more rows, and 0 to 4 extensions add none.
        for (int count = 1; count <= runt; count++) {
            this.newextension(new View(this));
        }

        // These replace the defaults so muffin and showAdvanced both see the stored settings; the
        // sizes become text through string concatenation.
        FILESIZE_LIMIT = adv.isSizeLimited();
        MAX_FILESIZE = "" + adv.getMax();
        MIN_FILESIZE = "" + adv.getMin();
        COPYFILES = adv.isCopyFiles();
        // Passed through Util.capitalize before storing, since showAdvanced looks this value up by
        // exact match among "Rename", "Ignore" and "Overwrite".
        OVERWRITE_TYPE = Util.capitalize(adv.getOverwriteType());


        // Fills fields in row order, four per row, advancing run after each; with 9 extensions,
        // row 0 gets items 0 to 3, row 1 items 4 to 7 and row 2's first field item 8, leaving its
        // other three empty.
        int run = 0;
        for (LinearLayout extension : extensionlayouts) {
            if (run < redirect.getParsedExtensions().size()) {
                EditText extension1 = (EditText) extension.getChildAt(0);
                extension1.setText(redirect.getParsedExtensions().get(run));
                ++run;
            }
            if (run < redirect.getParsedExtensions().size()) {
                EditText extension1 = (EditText) extension.getChildAt(1);
                extension1.setText(redirect.getParsedExtensions().get(run));
                ++run;
            }
            if (run < redirect.getParsedExtensions().size()) {
                EditText extension1 = (EditText) extension.getChildAt(2);
                extension1.setText(redirect.getParsedExtensions().get(run));
                ++run;
            }
            if (run < redirect.getParsedExtensions().size()) {
                EditText extension1 = (EditText) extension.getChildAt(3);
                extension1.setText(redirect.getParsedExtensions().get(run));
                ++run;
            }
        }

    }
}

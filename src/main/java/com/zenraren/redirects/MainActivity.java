/*
 * Main screen: it picks a theme and layout from the "theme" preference, runs one-time prompts
 * spread across the first launches, builds a navigation drawer and shows counts read from the
 * app's private storage. Two background threads work on the private "undolog" folder. One trims it
 * to 150 entries. The other sends the name of the largest entry through the handler field to the
 * UI thread, because views may only be changed there. The menu key and the action bar home button
 * open and close the same drawer, and drawer taps start other screens through explicit intents.
 */
package com.zenraren.redirects;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

@SuppressLint("HandlerLeak")
public class MainActivity extends SherlockFragmentActivity {
    private ListView drawerListView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Labels loaded from items_array; a tapped row's position in this array is what
     * DrawerItemClickListener switches on, so reordering the array changes which screen each row
     * opens.
     */
    private String[] drawerListViewItems;
    /**
     * Written only by setTitle below, which also pushes it to the support action bar.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    public Boolean isDrawerLocked;
    TextView runall;
    /**
     * Created during field initialisation on the UI thread, so handleMessage runs on the main
     * looper. It is the only place the undodate view is updated, using the "myKey" string that the
     * thread started in onCreate puts in the message bundle.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            TextView myTextView = (TextView) findViewById(myR.id.undodate);
            String undoDate = bundle.getString("myKey");
            myTextView.setText(undoDate);
        }
    };

    /**
     * Order matters: setTheme runs before setContentView so inflated views take the theme's
     * attributes, and removeAdvertisement runs after setContentView because it looks up views in
     * the inflated layout. For "holo_light_darkab" no setTheme call is made, so the activity keeps
     * its declared theme.
     */
    public void onCreate(Bundle savedInstanceState) {
        // With readAgain false, defaults are applied only while the defaults-set flag is absent,
        // so values the user has changed are not overwritten on later launches.
        PreferenceManager.setDefaultValues(this, myR.xml.preferences, false);
        // read shared preferences file it's saved
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "holo_colour" when the preference has never been stored.
        String themestring = prefs.getString("theme", "holo_colour");
        if (themestring.equals("holo_dark_colour")) {
            setTheme(myR.style.DarkBlueTheme);
            setContentView(myR.layout.darkactivity_main);
            getSupportActionBar().setIcon(myR.drawable.appicon);
            removeAdvertisement();
        }
        if (themestring.equals("holo_colour")) {
            setTheme(myR.style.BlueTheme);
            setContentView(myR.layout.activity_main);
            getSupportActionBar().setIcon(myR.drawable.appicon);
            removeAdvertisement();
        }
        if (themestring.equals("holo_light_darkab")) {
            setContentView(myR.layout.activity_main);
            getSupportActionBar().setIcon(myR.drawable.appicon);
            removeAdvertisement();
        }

        super.onCreate(savedInstanceState);
        // set the title of actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Adds " Pro" to the title only when myR.isPaid reports true; the leading space is part of
        // both titles.
        if (myR.isPaid(this)) {
            getSupportActionBar().setTitle(" Redirect" + " Pro");
        } else {
            getSupportActionBar().setTitle(" Redirect");
        }
        // The three flags schedule one prompt per launch. On launch 1, openint2 is 0, so it is set
        // to 78 and the tutorial runs. On launch 2, openint2 is 78 and openintgoogle is 0, so the
        // social page dialog shows and that flag becomes 78. On launch 3, the disclaimer shows the
        // same way. On later launches no prompt appears.
        int prompt = prefs.getInt("openint2", 0);
        int promptgoogle = prefs.getInt("openintgoogle", 0);
        int promptdisclaimer = prefs.getInt("openintdisclaimer", 0);
        // on first launch look for an external sd card and show the tutorial
        if (prompt == 0) {
            String sdinternal =
                    Environment.getExternalStorageDirectory().toString();
            // Each mount path that differs from the primary external storage path is shown in a
            // toast and stored as "selectsddir" with "sdboolean" true. If there are several such
            // paths, each commit overwrites the last, so the stored one depends on the set's
            // iteration order.
            HashSet<String> mmountd = getExternalMounts();
            SharedPreferences.Editor editor = prefs.edit();
            // Committed before the mount scan and the tutorial start, so the first-launch branch
            // runs once.
            editor.putInt("openint2", 78);
            editor.commit();
            if (mmountd != null) {
                for (String mounted : mmountd) {
                    if (!mounted.equals(sdinternal)) {
                        Toast.makeText(getApplicationContext(),
                                mounted, Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor setter = prefs.edit();
                        setter.putString("selectsddir", mounted);
                        // check to see if user has a valid sd dir that's not
                        // the internal memory
                        setter.putBoolean("sdboolean", true);
                        setter.commit();
                    }
                }
                // The tutorial is started only when getExternalMounts returned a set, even an
                // empty one.
                Intent i =
                        new Intent(MainActivity.this,
                                tutorial.class);
                startActivity(i);
            }
        } else if (prompt == 78) {
            if (promptgoogle == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("openintgoogle", 78);
                editor.commit();
                showgoogleplusdialog();
            } else if (promptdisclaimer == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("openintdisclaimer", 78);
                editor.commit();
                showdisclaimerdialog();
            }

        }
        // The trim thread and the newest-log thread below read the same folder. Neither waits for
        // the other, so their order is not fixed.
        trimundo();
        Random rand = new Random();
        Resources res = getResources();
        // sets the array from array.xml
        drawerListViewItems = res.getStringArray(myR.array.items_array);
        drawerListView = (ListView) findViewById(myR.id.left_drawer);
        // displays the listview arrays using the drawer_list_item layout
        drawerListView.setAdapter(new ArrayAdapter<String>(this,
                myR.layout.drawer_list_item, drawerListViewItems));
        // defining the drawer layout
        mDrawerLayout =
                (DrawerLayout) findViewById(myR.id.drawer_layout);
        // Registered as the drawer listener so the home indicator follows the drawer's slide; its
        // icon state is synced later in onPostCreate.
        actionBarDrawerToggle =
                new ActionBarDrawerToggle(this, mDrawerLayout,
                        myR.drawable.ic_drawer,
                        myR.string.drawer_open,
                        myR.string.drawer_close);
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // shadow displayed on left of drawer layout when opened
        mDrawerLayout.setDrawerShadow(myR.drawable.drawer_shadow,
                GravityCompat.START);

        drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        // On KitKat and later the status bar is tinted per theme. For the two holo themes, the
        // drawer list is padded by the system bar insets so its first rows do not sit under the
        // bars; "holo_light_darkab" only gets the tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            if (themestring.equals("holo_dark_colour")) {
                tintManager.setStatusBarTintColor(Color
                        .parseColor("#ff1a5971"));
                SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                // getPixelInsetTop(true) includes the action bar height as well as the status bar.
                drawerListView.setPadding(0, config.getPixelInsetTop(true),
                        config.getPixelInsetRight(),
                        config.getPixelInsetBottom());
            } else if (themestring.equals("holo_colour")) {
                tintManager.setStatusBarTintColor(Color
                        .parseColor("#ff28a0ff"));
                SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                drawerListView.setPadding(0, config.getPixelInsetTop(true),
                        config.getPixelInsetRight(),
                        config.getPixelInsetBottom());
            } else if (themestring.equals("holo_light_darkab")) {
                tintManager.setStatusBarTintColor(Color
                        .parseColor("#ff1a5971"));
            }
        }
        // Shows how many entries the private "redirects" folder holds, as counted by getnumber.
        TextView rednumber =
                (TextView) findViewById(myR.id.redirectnumber);
        rednumber
                .setText(getnumber());

        // shows the name of the newest undo log, or "Never" if there is none
        final Runnable r1 = new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                File mFolder1 = new File(
                        getFilesDir() + "/undolog");
                // mkdirs makes sure the folder exists before it is listed, which also covers the
                // first run.
                mFolder1.mkdirs();
                String[] undolist = mFolder1
                        .list();
                ArrayList<String> your_array_list =
                        new ArrayList<String>();
                if (undolist != null && undolist.length > 0) {
                    for (String h : undolist) {
                        // Extensions are stripped before sorting, so the displayed name and the
                        // ordering ignore them.
                        String removedext = FilenameUtils.removeExtension(h);
                        your_array_list.add(removedext);
                    }
                    // A Collator sort followed by a reverse gives descending order, and element 0
                    // is displayed. For "log2" and "log10", the collator places "log10" first
                    // because '1' sorts before '2'. Reversed, "log2" is shown, so the ordering is
                    // by characters, not by numeric value.
                    Collections.sort(your_array_list,
                            Collator.getInstance());
                    java.util.Collections.reverse(your_array_list);
                    bundle.putString("myKey", your_array_list.get(0));
                    msg.setData(bundle);
                } else {
                    bundle.putString("myKey", "Never");
                    msg.setData(bundle);
                }
                handler.sendMessage(msg);
            }
        };
        new Thread(r1).start();
        // The dark theme gets a gray drawer background with one-pixel black dividers;
        // "holo_colour" only changes the scrim drawn over content while the drawer is open.
        if (themestring.equals("holo_dark_colour")) {
            drawerListView.setBackgroundColor(getResources().getColor(
                    myR.color.darkgray));
            drawerListView.setDivider(new ColorDrawable(getResources().getColor(
                    myR.color.black)));
            drawerListView.setDividerHeight(1);
        }
        if (themestring.equals("holo_colour")) {
            mDrawerLayout.setScrimColor(getResources()
                    .getColor(myR.color.tgray));
        }
        // With the password option on, the password screen is opened over this one only when
        // "redirectid" holds something other than its "none" default. If it is still "none", a
        // toast warns instead and nothing blocks access.
        if (prefs.getBoolean(
                "password", false)
                && !prefs.getString("redirectid", "none")
                        .equals("none") == true) {
            Intent messageIntent =
                    new Intent(MainActivity.this,
                            password.class);
            startActivity(messageIntent);

        } else if (prefs.getBoolean(
                "password", false)
                && prefs.getString("redirectid", "none")
                        .equals(
                                "none") == true) {
            Toast.makeText(getApplicationContext(),
                    "App password has been enabled but has not been set!",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The public void method(View) signature is the form a layout's onClick attribute requires.
     * This one opens the store listing in whichever app handles ACTION_VIEW.
     */
    public void buy(View t) {
        Intent browserIntent =
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri
                                .parse("https://play.google.com/store/apps/details?id=com.zenraren.redirectspaid"));
        startActivity(browserIntent);
    }

    /**
     * When myR.isPaid reports true, the free-version banner layout and its image are removed from
     * the jjj container. Callers must have set the content view first, because the views are
     * looked up in it.
     */
    public void removeAdvertisement() {
        if (myR.isPaid(this) == true) {
            LinearLayout remove =
                    (LinearLayout) findViewById(
                            myR.id.linearLayoutfree);
            LinearLayout parent =
                    (LinearLayout) findViewById(
                            myR.id.jjj);
            ImageView remove2 =
                    (ImageView) findViewById(
                            myR.id.imageView098);
            parent.removeView(remove);
            parent.removeView(remove2);
        }
    }

    /**
     * The slide animation is set right after startActivity, which is when
     * overridePendingTransition takes effect.
     */
    public void undo(View target) {
        Intent Mainu =
                new Intent(MainActivity.this,
                        undo.class);
        startActivity(Mainu);
        overridePendingTransition(myR.anim.slide_inleft,
                myR.anim.slide_outright);
    }

    /**
     * On a background thread, the full file names in "undolog" are sorted in descending collator
     * order. The first 150 are kept and the rest are deleted. For example, with 152 files the
     * counter reaches 151 and 152 on the two smallest names, and those two files are removed.
     * Unlike the display thread, extensions stay part of the compared names here.
     */
    public void trimundo() {
        final Runnable trimundo = new Runnable() {
            public void run() {
                File mFolder1 = new File(
                        getFilesDir() + "/undolog");
                mFolder1.mkdirs();
                String[] undolist5 = mFolder1
                        .list();
                ArrayList<String> your_array_list5 =
                        new ArrayList<String>();
                if (undolist5 != null) {
                    for (String h : undolist5) {
                        your_array_list5.add(h);
                    }
                    Collections.sort(your_array_list5,
                            Collator.getInstance());
                    java.util.Collections.reverse(your_array_list5);
                    // At 150 entries or fewer nothing is deleted.
                    if (your_array_list5.size() > 150) {
                        int i = 0;
                        for (String delete : your_array_list5) {
                            i++;
                            if (i > 150) {
                                File deletthisone = new File(mFolder1 + "/"
                                        + delete);
                                deletthisone.delete();
                            }
                        }
                    }
                }

            }
        };
        // delete old
        final Thread mythread = new Thread(trimundo);
        mythread.start();
    }
    /**
     * The menu key toggles the drawer and reports the event as consumed; every other key goes to
     * the superclass.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean handled = false;
        switch (keycode) {
        case KeyEvent.KEYCODE_MENU:
            if (!mDrawerLayout.isDrawerOpen(drawerListView)) {
                mDrawerLayout.openDrawer(drawerListView);
            } else {
                mDrawerLayout.closeDrawer(drawerListView);
            }
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keycode, e);
            break;
        }
        return handled;
    }

    /**
     * Dialog built from the googleplus layout. Its cancel button dismisses it; the other button
     * opens the page through ACTION_VIEW and leaves the dialog open.
     */
    public void showgoogleplusdialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(myR.layout.googleplus);
        d.setTitle("Google Plus Page!");
        d.show();
        Button close_btn = (Button) d.findViewById(myR.id.buttoncccan);
        close_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
            }
        });
        Button unlock_btn = (Button) d.findViewById(myR.id.buttongopro);
        unlock_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri
                                        .parse(
                                                "https://plus.example/developer/posts"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * The button IDs have the opposite roles from the other dialog: buttoncccan starts a feedback
     * email and buttongopro dismisses.
     */
    public void showdisclaimerdialog() {
        final Dialog d = new Dialog(this);
        d.setContentView(myR.layout.disclaimer);
        d.setTitle("App Disclaimer");
        d.show();
        Button close_btn = (Button) d.findViewById(myR.id.buttoncccan);
        close_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Stays "Unknown" if the package lookup throws, so the email can still be sent.
                String version = "Unknown";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(
                            getPackageName(), 0);
                    version = Integer.toString(pInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                SharedPreferences prefess =
                        PreferenceManager.getDefaultSharedPreferences(
                                MainActivity.this);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { "support@mail.example" });
                emailIntent
                        .putExtra(Intent.EXTRA_SUBJECT,
                                "Redirect File Organizer Feedback/Questions/Issues");
                // The body lists device data, the API level, the release string, the stored SD
                // directory ("None" if unset) and the version code, below blank lines left for the
                // user's message.
                emailIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "\n\n\nDevice:  " + Util.getDeviceData()
                                + "\nAPI Number:  " + android.os.Build.VERSION.
                                SDK_INT + "\nAndroid Version:  "
                                + android.os.Build.VERSION.
                                RELEASE + "\nSD Card Directory:  "
                                + prefess
                                        .getString(
                                                "selectsddir",
                                                "None")
                                + "\nApp Version:  " + version);
                // The chooser lets the user pick the app that sends the email.
                MainActivity.this.startActivity(Intent.createChooser(emailIntent, ""
                        ));
            }
        });
        Button unlock_btn = (Button) d.findViewById(myR.id.buttongopro);
        unlock_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }
    /**
     * Finishes this activity directly instead of using the default back handling.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Counts the entries in the private "redirects" folder and returns the count as text. For
     * example, three files give "3". mkdirs runs first so the folder exists before list() is
     * called.
     */
    public String getnumber() {
        File mFolder = new File(getFilesDir() + "/redirects");
        mFolder.mkdirs();
        String[] list = mFolder.list();
        return "" + list.length;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (mDrawerLayout.isDrawerOpen(drawerListView)) {
                mDrawerLayout.closeDrawer(drawerListView);
            } else {
                mDrawerLayout.openDrawer(drawerListView);
            }
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Only request code 1 is handled. On RESULT_OK the "dir" extra is shown in a toast, and on
     * RESULT_CANCELED "Cancel" is shown; other codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
        case (1):
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("dir");
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Position 0 opens the redirects screen and position 1 opens settings; taps on any other
     * position do nothing.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switch (position) {
            case 0:
                menu0();
                break;
            case 1:
                menu2();
                break;
            }
        }
    }

    /**
     * finish() runs before the redirects screen starts, so this activity leaves the back stack and
     * back from there does not return here.
     */
    protected void menu0() {
        // "All redirects"
        finish();
        Intent Main0 = new Intent(this,
                    redirects.class);
        startActivity(Main0);
        overridePendingTransition(myR.anim.slide_inleft,
                myR.anim.slide_outright);
    }

    /**
     * Unlike menu0, this activity stays on the back stack beneath settings.
     */
    protected void menu2() {
        // opens the settings screen
        Intent Main3 = new Intent(this,
                settings.class);
        startActivity(Main3);
        overridePendingTransition(myR.anim.slide_inleft,
                myR.anim.slide_outright);
    }

    /**
     * Overrides Activity.setTitle so titles go to the support action bar used throughout this
     * class.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Runs after onCreate, so the toggle created there already exists when its state is synced.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        actionBarDrawerToggle.syncState();
    }

    /**
     * The toggle must be told about configuration changes so its indicator matches the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }
}

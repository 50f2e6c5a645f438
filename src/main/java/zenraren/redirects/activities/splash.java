/*
 * Runs the app's launch screen: it fades in a title, may show an intro or a what's-new pager,
 * converts any legacy redirect files still on disk, and then opens main_tabactivity. onCreate sets
 * the flags first, second and b. It starts the conversion thread if old files exist, and posts
 * goOn to the main-thread handler after 900 ms. goOn reads those flags to choose between showing a
 * pager and leaving for the main screen. The worker thread reports each file name through
 * handlerUpdate and reports the end through handlerFinish. handlerFinish clears b and reruns goOn,
 * so the screen is left only after conversion ends. Each legacy file is one record of fields
 * joined by "<:>". Lists inside a field are joined by "<`>". The first field picks one of the
 * convert methods, which builds the matching Redirect.
 */
package zenraren.redirects.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenraren.redirectspaid.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import zenraren.redirects.app.myR;
import zenraren.redirects.newredirects.simplealias;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.SaveDevice;

/**
 * Implements ActionBar.TabListener only to keep the pager in step with action bar tabs.
 * onTabSelected is its one handler with a body.
 */
public class splash extends ActionBarActivity implements ActionBar.TabListener {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that provides the "what's new" pages.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    /**
     * Adapter for the nine-page intro. It is created only when first is true, and it then replaces
     * any changelog adapter.
     */
    FirstAdapter mFirstPagerAdapter;
    SharedPreferences prefs;
    TextView txtView;
    /**
     * True while legacy redirect files are waiting to be converted. goOn will not leave the screen
     * while it is set, and handlerFinish clears it on the main thread.
     */
    boolean b;
    ProgressDialog progress;
    /**
     * Shows the intro pager. It is set by the "showintro" intent extra, or when "openint2" has
     * never been stored.
     */
    boolean first = false;
    /**
     * Shows the changelog pager. It is set when "openint35" has never been stored, but onCreate
     * clears it again whenever first is true.
     */
    boolean second = false;
    /**
     * Created during field initialisation, so on the main thread, which means goOn and its UI work
     * run there.
     */
    Handler handler = new Handler();
    /**
     * The decision step that either shows a pager or moves on to the main screen. handlerFinish
     * removes it and posts it again, so it must stay a single shared instance.
     */
    Runnable goOn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(myR.layout.activity_splash);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set up the ViewPager that shows the intro or changelog pages.
        mViewPager = (ViewPager) findViewById(R.id.pager);


        // Indicator sizes are given in dp and scaled to pixels. With a density of 3.0, the stroke
        // becomes 6 px and the dot radius 12.6 px.
        final float density = getResources().getDisplayMetrics().density;
        final CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setFillColor(Color.WHITE);
        mIndicator.setStrokeWidth(2*density);
        mIndicator.setRadius(4.2f*density);
        // Unselected dots are white at alpha 0x40, about 25% opacity. The stroke is opaque light
        // grey.
        mIndicator.setPageColor(0x40FFFFFF);
        mIndicator.setStrokeColor(Color.LTGRAY);

        txtView = (TextView)findViewById(R.id.shimmer_tv);

        // The same animation is reused later to fade the pager in. setFillAfter keeps the view
        // fully opaque once it has finished.
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        txtView.setVisibility(View.VISIBLE);
        txtView.startAnimation(fadeIn);

        Intent intent = getIntent();
        // The extras are checked for null first. getBoolean returns false when "showintro" is
        // absent, so a plain launch does not force the intro.
        if(intent != null && intent.getExtras() != null){
            first = intent.getExtras().getBoolean("showintro");
        }

        // The check runs before the pager flags are read. The dialog cannot be cancelled, so the
        // user cannot interact with the screen until handlerFinish dismisses it.
        b = ifConvertRedirects(this);
        if(b){
            progress=new ProgressDialog(this);
            progress.setMessage("Converting redirects...");
            progress.setCancelable(false);
            progress.show();

            // Conversion reads and writes files, so it runs off the main thread. It touches the UI
            // only through the two handlers.
            startBackgroundConversion();
        }

        // A value of 0 means the key was never written. goOn's pager branch stores 7 in both keys,
        // so each pager appears once unless "showintro" asks for the intro again.
        int firstOpen = prefs.getInt("openint2", 0);
        int secondOpen = prefs.getInt("openint35",0);

        if(firstOpen == 0){
            first = true;
        }
        if(secondOpen == 0){
            second = true;
        }

        // The intro takes priority over the changelog. On a fresh install both keys are 0, but
        // second is cleared here, so only the intro is shown. Because both keys are then written,
        // the changelog is skipped on later launches.
        if(first){
            mFirstPagerAdapter = new FirstAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mFirstPagerAdapter);
            mViewPager.setOffscreenPageLimit(5);
            mIndicator.setViewPager(mViewPager);
            second =false;
        }
        if(second){
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.setOffscreenPageLimit(5);
            mIndicator.setViewPager(mViewPager);
        }

        // The default is "holo_colour", so a preference with no stored theme also falls into a
        // migration branch and gets "material_light" written. The three legacy values all map to
        // "material_light", and any other value is left alone.
        String themestring = prefs.getString("theme","holo_colour");

        // Old holo themes are migrated to the material light theme.
        if(themestring.equals("holo_light_darkab")){
            SharedPreferences.Editor prefEditor = prefs.edit();
            // commit writes synchronously, so the new theme is stored before any later screen
            // reads it.
            prefEditor.putString("theme","material_light"); prefEditor.commit();
        }
        else if(themestring.equals("holo_colour")){
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("theme","material_light"); prefEditor.commit();
        }
        else if(themestring.equals("holo_dark_colour")){
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("theme","material_light"); prefEditor.commit();
        }

        goOn = new Runnable() {
            @Override
            public void run() {

                // Runs 900 ms after start, and again when a conversion ends, and goes on to the
                // main screen only when no pager is shown and no conversion is running.
                if(!first && !second){
                // With no pager to show, the screen waits for conversion. If b is still true at
                // 900 ms nothing happens here, and the handlerFinish repost repeats this check.
                if(!b){

                    // "openintgoogle" is 0 until the community prompt has been shown. It is set to
                    // 78 before the dialog appears, so the prompt is offered only once, even if
                    // the user leaves without answering.
                    int googlePrompt = prefs.getInt("openintgoogle", 0);
                    if(googlePrompt == 0){
                        SharedPreferences.Editor prefEditor2 = prefs.edit();
                        prefEditor2.putInt("openintgoogle", 78); prefEditor2.commit();



                        // "Yes" opens the community page in a browser and leaves this activity
                        // open behind it. "No" goes on to the main screen.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                "https://social.example/redirect-community"));
                                        startActivity(browserIntent);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        fadeOutFromtheCrowd();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(splash.this);
                        builder.setMessage("Would you like to join the Google plus community to here about all the updates to the app and more?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    } else{

                        fadeOutFromtheCrowd();

                    }

                }} else{

                    // Pager branch: both "seen" keys are stored at once, before the user has
                    // swiped any page. The main screen is then reached from the last pages through
                    // fadeOutFromtheCrowd(View).
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putInt("openint35", 7); prefEditor.commit();

                    SharedPreferences.Editor prefEditor1 = prefs.edit();
                    prefEditor1.putInt("openint2", 7); prefEditor1.commit();

                    SystemBarTintManager tintManager = new SystemBarTintManager(splash.this);

                    SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                    int[] location = {0, 0};
                    txtView.getLocationOnScreen(location);

                    int top = location[1] - config.getStatusBarHeight();

                    // The title fades out over 700 ms. When it ends, the pager fades in 300 ms
                    // later using fadeIn, and the page indicator slides up in parallel.
                    AlphaAnimation anim = new AlphaAnimation( 1.0f , 0.0f );
                    anim.setDuration(700);
                    anim.setFillAfter(true);

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {}
                        @Override
                        public void onAnimationRepeat(Animation arg0) {}
                        @Override
                        public void onAnimationEnd(Animation arg0) {

                            // Fade in the pager shortly after the title has faded out
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    mViewPager.setVisibility(View.VISIBLE);
                                    mViewPager.startAnimation(fadeIn);


                                }
                            },300);


                            // The indicator starts hidden in the layout. It is made visible only
                            // here, together with the slide-up animation.
                            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), myR.anim.sliedup);
                            mIndicator.startAnimation(slideUp);
                            mIndicator.setVisibility(View.VISIBLE);

                        }


                    });

                    txtView.setVisibility(View.GONE);
                    txtView.startAnimation(anim);
                }
            }
        };
        // The 900 ms delay lets the 500 ms title fade-in finish before anything replaces it. If
        // conversion ends sooner, handlerFinish drops this post and runs goOn straight away.
        handler.postDelayed(goOn, 900);






        // Turning off clipping to padding lets pages draw into the right-hand inset that
        // setInsetsTabs adds as padding.
        mViewPager.setClipToPadding(false);
        setInsetsTabs(this ,mViewPager);
        LinearLayout l = (LinearLayout) findViewById(R.id.linsets);
        setInsets(this , l);

    }

    /**
     * On KitKat and later, pads the view on the right by the navigation bar's right inset, which
     * is non-zero when that bar sits at the side. Below KitKat the view is left unchanged.
     */
    public void setInsetsTabs(Activity context, View yourView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager;
            SystemBarTintManager.SystemBarConfig config;
            tintManager = new SystemBarTintManager(context);
            config = tintManager.getConfig();
            yourView.setPadding(0, 0, config.getPixelInsetRight(), 0);
        }
    }

    /**
     * Like setInsetsTabs, but also pads the bottom by the navigation bar inset, and tints that bar
     * transparent so the layout shows through it. Below KitKat nothing is changed.
     */
    public void setInsets(Activity context, View yourView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager;
            SystemBarTintManager.SystemBarConfig config;
            tintManager = new SystemBarTintManager(context);
            config = tintManager.getConfig();
            yourView.setPadding(0, 0, config.getPixelInsetRight(), config.getPixelInsetBottom());
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
        }



    }

    /**
     * Opens the main tab screen with the slide transition. finish() removes the splash, so
     * pressing Back from the main screen does not return to it.
     */
    public void fadeOutFromtheCrowd(){
        Intent intent = new Intent(this,main_tabactivity.class);
        startActivity(intent);

        overridePendingTransition(myR.anim.slide_inleft,myR.anim.slide_outright);

        finish();
    }

    /**
     * This overload has the View parameter that a layout onClick attribute needs, and it only
     * forwards to the no-argument version.
     */
    public void fadeOutFromtheCrowd(View view){
        fadeOutFromtheCrowd();
    }

    /**
     * Starts a plain thread for the conversion. Its results reach the UI only as messages to
     * handlerUpdate and handlerFinish, both of which were created on the main thread.
     */
    public void startBackgroundConversion(){

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                convertOldRedirects(splash.this);
            }
        });

        thread.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(myR.menu.splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == myR.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * This link opener and the three after it have the View-parameter signature of layout onClick
     * handlers. Each one sends an ACTION_VIEW intent for a fixed web address.
     */
    public void goGooglePlus(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://social.example/redirect-community/posts/1"));
        startActivity(browserIntent);
    }

    public void goYouTube(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://video.example/channel/redirect"));
        startActivity(browserIntent);
    }

    public void goEmail(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://forum.example/r/redirect"));
        startActivity(browserIntent);
    }

    public void buy(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://store.example/apps/details?id=redirects.paid"));
        startActivity(browserIntent);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The section number is stored in the fragment's arguments rather than in a field, so the
         * pager can recreate the fragment and still show the same page.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Create the view associated with the fragment.
            View rootView = inflater.inflate(myR.layout.changelog_template, container, false);
            TextView title = (TextView) rootView.findViewById(myR.id.title);
            TextView text = (TextView) rootView.findViewById(myR.id.text);
            ImageView photo = (ImageView) rootView.findViewById(myR.id.imageView);

            // Sections 0 to 5 match the six changelog pages. A number outside that range leaves
            // the template views unfilled.
            switch(getArguments().getInt(ARG_SECTION_NUMBER)){
                case 0:
                    title.setText("Welcome to Redirect 3.0");
                    text.setText("Swipe to see what's new!");
                    photo.setBackgroundResource(myR.drawable.t1);
                    break;
                case 1:
                    title.setText("Organise your PC and Mac");
                    text.setText("When creating a new redirect, simply choose a folder on your Mac or PC by following the on-screen prompts and you can organise your files on or between your computer too!");
                    photo.setBackgroundResource(myR.drawable.t2);
                    break;
                case 2:
                    title.setText("A brand new app");
                    text.setText("When creating a new redirect, simply choose a folder on your Mac or PC by following the on-screen prompts and you can organise your files on or between your computer too!");
                    photo.setBackgroundResource(myR.drawable.t3);
                    break;
                case 3:
                    title.setText("A beautiful new UI");
                    text.setText("A pleasing and intuitive new User Interface, " +
                            "designed with tabs, new animations and a new colour scheme!");
                    photo.setBackgroundResource(myR.drawable.t4);
                    break;
                case 4:
                    title.setText("The little things");
                    text.setText("With advanced options for every redirect type, " +
                            "folder syncing between your computer, backing up and restoring of redirects," +
                            " disabling redirects and a complete rewrite, " +
                            "Redirect File Organizer is smarter and faster than ever before!");
                    photo.setBackgroundResource(myR.drawable.t5);
                    break;
                case 5:
                    title.setText("Enjoy!");
                    text.setText("I've worked super hard on the update so if you like it, " +
                            "please give it a nice rating!");
                    photo.setBackgroundResource(myR.drawable.t2);
                    // The button in the template is hidden by default. Only the last changelog
                    // page shows it.
                    Button b = (Button)rootView.findViewById(myR.id.imageVie);
                    b.setVisibility(View.VISIBLE);
                    break;

            }
            return rootView;
        }
    }

    public static class FirstPlaceholderFragment extends Fragment {

        public static FirstPlaceholderFragment newInstance(int sectionNumber) {
            FirstPlaceholderFragment fragment = new FirstPlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public FirstPlaceholderFragment() {
        }

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Create the view associated with the fragment.
            View rootView = inflater.inflate(myR.layout.intro_template, container, false);
            TextView title = (TextView) rootView.findViewById(myR.id.title);
            TextView text = (TextView) rootView.findViewById(myR.id.text);
            ImageView photo = (ImageView) rootView.findViewById(myR.id.imageView);

            // Sections 0 to 6 fill in the shared template. Sections 7 and 8 discard it and inflate
            // a whole different layout, so the title, text and photo lookups above are not used
            // for those pages.
            switch(getArguments().getInt(ARG_SECTION_NUMBER)){
                case 0:
                    title.setText("Welcome to Redirect");
                    text.setText("Swipe to to learn the essentials");
                    photo.setBackgroundResource(myR.drawable.t1);
                    break;
                case 1:
                    title.setText("Complete control");
                    text.setText("Picture this: \n \n Your downloads folder neatly sorted into 'Documents', 'Videos', 'Music' and 'Zips'. " +
                            "\n \n " +
                            "Your computer files wireless-ly synced and organised to your phone securely. " +
                            "\n \n " +
                            "All of your TV and movie libraries neatly sorted. \n \n Redirect File Organizer allows you to do this and more.");
                    photo.setBackgroundResource(myR.drawable.t2);
                    break;
                case 2:
                    title.setText("How does it work?");
                    text.setText("It's simple. \n " +
                            "For example, if you wanted all of your PDF documents to go into a " +
                            "folder called 'PDF' - just create a custom redirect, " +
                            "choose a name, add 'pdf' to the extensions and select a destination folder! " +
                            "\n " +
                            "Then click 'Run all Redirects' to try it out! ");
                    photo.setBackgroundResource(myR.drawable.t3);
                    break;
                case 3:
                    title.setText("Advanced organisation");
                    text.setText("RFO gives you complete control in the form of advanced options, " +
                            "letting you choose an overwrite type, " +
                            "whether to copy or move files and even file size limits.");
                    photo.setBackgroundResource(myR.drawable.t4);
                    break;
                case 4:
                    title.setText("The best way");
                    text.setText("The best way to use Redirect File Organizer is to place the widget " +
                            "on your home screen and just click it to organise your files. " +
                            "But a background service is available to keep you always organised! ");
                    photo.setBackgroundResource(myR.drawable.t5);
                    break;
                case 5:
                    title.setText("Control your computer");
                    text.setText("The first of it's kind, Redirect File Organizer lets you organize " +
                            "your computer without installing a single program. " +
                            "The pro version let's you choose any folder on your computer to organise.");
                    photo.setBackgroundResource(myR.drawable.t2);
                    break;
                case 6:
                    title.setText("Preview before, undo after!");
                    text.setText("If you need help using the app, just click the help button " +
                            "in the top right hand corner when creating a redirect. \n " +
                            "\n " +
                            "To avoid mistakes, preview your redirects before running them, " +
                            "but remember Your organization history is saved, " +
                            "so if you make a mistake just go to the history tab and click undo!");
                    photo.setBackgroundResource(myR.drawable.t2);
                    break;
                case 7:
                    rootView = inflater.inflate(myR.layout.links,container,false);
                    break;
                case 8:
                    // Paid builds get the "already pro" page instead of the upgrade page. The
                    // choice is made each time the fragment's view is created.
                    if(!myR.isPaid(getActivity())){
                        rootView = inflater.inflate(myR.layout.pro,container,false);
                    } else{
                        rootView = inflater.inflate(myR.layout.alreadypro,container,false);
                    }

                    break;

            }
            return rootView;
        }
    }

    /**
     * Intro pager with nine pages. Each position p maps to FirstPlaceholderFragment section p, so
     * position 8 is the pro or "already pro" page.
     */
    public class FirstAdapter extends FragmentStatePagerAdapter {

        public FirstAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions outside 0 to 8 return null. The pager only asks for positions below getCount,
         * which is 9.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Fragment fragment = null;
            switch(position){

                case 0:
                    fragment =FirstPlaceholderFragment.newInstance(0); break;
                case 1:
                    fragment =FirstPlaceholderFragment.newInstance(1); break;
                case 2:
                    fragment =FirstPlaceholderFragment.newInstance(2); break;
                case 3:
                    fragment =FirstPlaceholderFragment.newInstance(3); break;
                case 4:
                    fragment =FirstPlaceholderFragment.newInstance(4); break;
                case 5:
                    fragment = FirstPlaceholderFragment.newInstance(5); break;
                case 6:
                    fragment = FirstPlaceholderFragment.newInstance(6); break;
                case 7:
                    fragment = FirstPlaceholderFragment.newInstance(7); break;
                case 8:
                    fragment = FirstPlaceholderFragment.newInstance(8); break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Every page gets the same title, so the page title cannot be used to tell pages
            // apart.
            return "preview";
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Changelog pager with six pages. Position p maps to PlaceholderFragment section p.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position p is passed straight through as the section number. Only positions 0 to 5
         * create a fragment, which matches getCount returning 6.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Fragment fragment = null;
            switch(position){

                case 0:
                    // Return a PlaceholderFragment (defined as a static inner class above).
                    fragment = PlaceholderFragment.newInstance(0); break;
                case 1:
                    fragment = PlaceholderFragment.newInstance(1); break;
                case 2:
                    fragment = PlaceholderFragment.newInstance(2); break;
                case 3:
                    fragment = PlaceholderFragment.newInstance(3); break;
                case 4:
                    fragment = PlaceholderFragment.newInstance(4); break;
                case 5:
                    fragment = PlaceholderFragment.newInstance(5); break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            return "preview";
        }
    }

    /**
     * Receives the name of the file being converted from the worker thread, and shows it in the
     * progress dialog on the main thread.
     */
    Handler handlerUpdate = new Handler() {
        public void handleMessage(Message msg) {
            progress.setMessage(msg.getData().getString("message"));
        }
    };

    /**
     * Closes the conversion dialog when the worker thread signals the end, and goes on as the
     * splash does when nothing was converted.
     */
    Handler handlerFinish = new Handler() {
        public void handleMessage(Message msg) {
            progress.dismiss();
            b = false;
            if(!first && !second){
                // Removing the pending post first stops goOn from running twice if the 900 ms
                // timer has not fired yet. Running it again now lets it pass the b check it may
                // have failed earlier.
                handler.removeCallbacks(goOn);
                handler.post(goOn);
            }
        }
    };




    //CONVERTING_________________________________________________________________________



    public boolean ifConvertRedirects(Context c){
        // Returns true as soon as it finds a regular file in filesDir/redirects. Subdirectories
        // are ignored, and an empty or unreadable folder gives false. mkdirs creates the folder on
        // first run so that the later listing has something to list.
        File dir = new File(c.getFilesDir() + "/redirects");
        dir.mkdirs();
        boolean exists = false;

        File[] allfilename = dir.listFiles();
        if(allfilename != null){
            for (File filestringall : allfilename)
            {
                if (filestringall.isFile())
                {
                    return true;


                }
            }
        }

        return exists;
    }


    /**
     * For each regular file in filesDir/redirects: post the name without its extension, wait 500
     * ms, read and split the record, convert it by its type, then delete the file. With four files
     * this takes at least 2 s. A record whose first field matches no type, including one whose
     * read failed and so left "failed", is deleted without a redirect being created.
     */
    public void convertOldRedirects(Context c){

        File dir = new File(c.getFilesDir() + "/redirects");
        dir.mkdirs();

        File[] allfilename = dir.listFiles();
        if(allfilename != null){
            for (File filestringall : allfilename)
            {
                if (filestringall.isFile())
                {
                    String name = FilenameUtils.removeExtension(filestringall.getName());
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", name);
                    msg.setData(bundle);
                    handlerUpdate.sendMessage(msg);
                    // The pause keeps each file name on the dialog long enough to read. It runs on
                    // the worker thread, so the UI stays responsive.
                    SystemClock.sleep(500);
                    String wordall = "failed";
                    File file = new File(filestringall.getPath());
                    try {
                        wordall = FileUtils.readFileToString(file, Charset.defaultCharset()).trim();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Record layout: field 0 is the type, and the fields after it depend on the
                    // type. For example, "folderredirect<:>/a<:>/b" gives the type
                    // "folderredirect", a source of "/a" and a destination of "/b".
                    String[] allle = wordall.split("<:>");

                    String type = allle[0];
                    if(type.equals("redirect")){
                        convertCustom(allle,name,false,c);
                    } else if(type.equals("folderredirect")){
                        convertFolder(allle,name,c);
                    } else if(type.equals("nameredirect")){
                        convertCustom(allle,name,true,c);
                    } else if(type.equals("deleteempty")){
                        convertDelete(allle,c);
                    }

                    // The file is deleted after its conversion, so a later launch's
                    // ifConvertRedirects will not find it again.
                    filestringall.delete();

                }


            }
        }
        // Sent even when the listing is null, so the dialog is dismissed and b is cleared in every
        // case where the loop completes.
        handlerFinish.sendEmptyMessage(0);
    }

    /**
     * Field 6 holds "flag<`>min<`>max". The result is true only when the flag is exactly "true".
     * For example, "true<`>10<`>500" gives true, and convertCustom then reads 10 and 500. Records
     * with six or fewer fields give false.
     */
    public static Boolean filesizelimit(String[] check){
        if(check.length > 6)
        {
            String f = check[6].split("<`>")[0];
            if (f.equals("true")){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * True when the record has more than seven fields. convertCustom then takes the copy flag from
     * field 7.
     */
    public static boolean copyFilesCheck(String[] check){
        // With eight or more fields, index 7 exists, so convertCustom can read the copy flag
        // without going past the end of the array.
        if(check.length > 7){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Field 1 is the source folder and field 2 the destination. Field 3 is the delete flag, read
     * only when the record has exactly four fields. Boolean.valueOf ignores case and treats
     * anything other than "true" as false. The settings are fixed except for that flag, which is
     * the last argument. Both paths are wrapped with SaveDevice.getDevicefromFile.
     */
    public static void convertFolder(String[] le, String name,Context c){

        String redirectfrom = le[1];
        String redirectto = le[2];

        String delete = "false";

        if (le.length == 4){
            delete = le[3];
        }

        Boolean ddelete = Boolean.valueOf(delete);

        AdvancedSettings adv = new AdvancedSettings("Ignore",false,"0","100000",false,ddelete);



        Redirect convert = new Redirect(c);
        convert.createFolderRedirect(name,SaveDevice.getDevicefromFile(new File (redirectfrom)),SaveDevice.getDevicefromFile(new File(redirectto)),adv);

    }


    /**
     * Field 1 is a "<`>"-separated list of blacklist paths. Field 2 is either "default" or a
     * "<`>"-separated whitelist. With "default", the whitelist is the external storage root, plus
     * the chosen SD folder when "sdboolean" is on and "selectsddir" is not "none". Every path is
     * wrapped as a SaveDevice before the delete-empty redirect is created.
     */
    public static void convertDelete(String[] stuff,Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        ArrayList<String> blacklists = new ArrayList<String>(Arrays.asList(stuff[1].split("<`>")));
        ArrayList<String>whitelists = new ArrayList<String>();
        if(stuff[2].equals("default")){
            whitelists.add(Environment.getExternalStorageDirectory().toString());

            Boolean sdb = prefs.getBoolean("sdboolean", false);
            if(sdb){
                String sddir = prefs.getString("selectsddir", "none");
                if(!sddir.equals("none")){
                    whitelists.add(sddir);
                }
            }
        } else {
            whitelists.addAll(Arrays.asList(stuff[2].split("<`>")));
        }


        ArrayList<SaveDevice> whitelistt = new ArrayList<SaveDevice>();
        for(String s : whitelists){
            whitelistt.add(SaveDevice.getDevicefromFile(new File(s)));
        }

        ArrayList<SaveDevice> blacklist = new ArrayList<SaveDevice>();
        for(String s : blacklists){
            blacklist.add(SaveDevice.getDevicefromFile(new File(s)));
        }

        Redirect convert = new Redirect(c);
        convert.createDeleteEmpty(blacklist, whitelistt);

    }

    /**
     * Fields used: 1 is the extensions, passed through simplealias.extensions and split on "<`>";
     * 2 is the destination; 3 is the overwrite flag; 4 is the blacklist; 5 is the whitelist or
     * "default"; 6 is the optional size limit; 7 is the optional copy flag. nameRed picks
     * NAME_REDIRECT instead of CUSTOM_REDIRECT, and everything else is built the same way.
     */
    public static void convertCustom(String[] allle,String name,boolean nameRed,Context c) {

        String allextensions = allle[1];
        allextensions = simplealias.extensions(allextensions);
        String allredirectlocation = allle[2];
        String overwrite = allle[3];
        String[] allexten = allextensions.split("<`>");
        String blacklists = allle[4];
        String whitelist = allle[5];

        Boolean filesize = filesizelimit(allle);
        int minsize = 0;
        int maxsize = 0;
        Boolean copy = false;
        // Min and max are read only when the flag in field 6 is "true". Otherwise both stay 0.
        if (filesize) {
            minsize = Integer.parseInt(allle[6].split("<`>")[1]);
            maxsize = Integer.parseInt(allle[6].split("<`>")[2]);
        }
        // Copy is true only when field 7 is exactly "true". Records without field 7 keep false.
        if (copyFilesCheck(allle)) {
            if (allle[7].equals("true")) {
                copy = true;
            } else {
                copy = false;
            }
        }


        if (whitelist.equals("default")) {
            // The trailing separator does not add an element, because String.split drops trailing
            // empty strings. The list therefore holds just the external storage root.
            whitelist = Environment.getExternalStorageDirectory()+"<`>";
        }

        String[] whitelists = whitelist.split("<`>");

        ArrayList<SaveDevice> whitelistt = new ArrayList<SaveDevice>();

        for (String s : whitelists) {
            whitelistt.add(SaveDevice.getDevicefromFile(new File(s)));
        }

        ArrayList<String> blacklistlist = new ArrayList<String>(Arrays.asList(blacklists.split("<`>")));

        ArrayList<SaveDevice> blacklist = new ArrayList<SaveDevice>();

        for (String s : blacklistlist) {
            blacklist.add(SaveDevice.getDevicefromFile(new File(s)));
        }

        String OverwriteType = "Ignore";

        // The legacy boolean maps to an overwrite type: "true" becomes "Rename", and any other
        // value becomes "Ignore".
        if(overwrite.equals("true")){
            OverwriteType ="Rename";
        }

        // The sizes are passed as decimal strings. When no limit is set, both are "0".
        AdvancedSettings adv = new AdvancedSettings(OverwriteType,filesize,""+minsize,""+maxsize,copy);



        Redirect convert = new Redirect(c);
        if(!nameRed){
            convert.createCustomRedirect(Redirect.CUSTOM_REDIRECT,name,SaveDevice.getDevicefromFile(new File(allredirectlocation)),new ArrayList<String>(Arrays.asList(allexten)),blacklist,whitelistt,adv);
        } else {
            convert.createCustomRedirect(Redirect.NAME_REDIRECT,name,SaveDevice.getDevicefromFile(new File(allredirectlocation)),new ArrayList<String>(Arrays.asList(allexten)),blacklist,whitelistt,adv);
        }



    }



    /**
     * Reads each file in filesDir/blacklists as trimmed text, one list entry per file. A file that
     * throws an IOException is skipped. The order follows listFiles, which is not sorted.
     */
    public static ArrayList<String> getBlacklists(Context c){
        File dir = new File(c.getFilesDir() + "/blacklists");
        dir.mkdirs();


        File[] filenames = dir.listFiles();

        ArrayList<String> your_array_list = new ArrayList<String>();
        if (filenames != null){
            for (File f : filenames) {
                try {
                    your_array_list.add(FileUtils.readFileToString(f).trim());
                } catch(java.io.IOException e){};
            }
        }

        return your_array_list;
    }

}

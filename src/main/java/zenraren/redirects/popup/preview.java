/*
 * Activity drawn as a dimmed, dialog-like window for previewing files. onCreate applies the
 * gravity preference, sizes the window to the screen minus fixed pixel margins, adds a button that
 * closes it, and starts a thread. That thread only picks which handler runs: handler2 shows the
 * message view, and handler binds the files list to the ListView. onConfigurationChanged resizes
 * the width again and lets the height wrap its content.
 */
package zenraren.redirects.popup;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenraren.redirectspaid.R;

import java.util.ArrayList;

import zenraren.redirects.app.myR;
import zenraren.redirects.redirect.Redirect;

public class preview extends ActionBarActivity {

    String themestring;
    Boolean statesd;
    ProgressBar progressBar;
    TextView textString;
    ArrayList<String> your_array_list;
    /**
     * The list that handler binds to the ListView; the start-up thread checks its size to choose
     * between the message and the list.
     */
    ArrayList<String> files= new ArrayList<>();
    TextView txt;
    String gravitystring;
    ArrayAdapter<String> adapter1;
    ListView listView1;
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    Redirect redirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
        themestring = prefs.getString("theme", "holo_colour");
        // The window is drawn fully opaque (alpha 1.0) and the content behind it is dimmed by
        // half.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        setTitle("Preview");

        setContentView(myR.layout.dialog_preview);

        LinearLayout layout9 = (LinearLayout) findViewById(myR.id.l9);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with layout9 as parent only to get layout params, then added by hand; a click
        // calls cancelpreview, which finishes the activity.
        final Button btn = (Button) inflater.inflate(zenraren.redirects.app.myR.layout.view_bluebutton, layout9, false);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelpreview();
            }
        });
        layout9.addView(btn);



        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // For example, a 1080×1920 px display gives a 1030×1900 px window.
        int test = width - 50;
        getWindow().setLayout(test, height -20);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        // An unknown value leaves the window's default gravity unchanged; the default "centre"
        // maps to CENTER_VERTICAL, not to full centring.
        gravitystring = prefs.getString("gravity", "centre");
        if(gravitystring.equals("right")) {
            getWindow().setGravity(Gravity.RIGHT);
        }else if(gravitystring.equals("left")) {
            getWindow().setGravity(Gravity.LEFT);
        }
        else if(gravitystring.equals("centre")) {
           getWindow().setGravity(Gravity.CENTER_VERTICAL);
        }
        getIntent().getBundleExtra("redirect");
        redirect = new Redirect(this);

        listView1 = (ListView) findViewById(zenraren.redirects.app.myR.id.fileslistView);
        textString=(TextView)findViewById(zenraren.redirects.app.myR.id.curdir);
        txt=(TextView) findViewById(zenraren.redirects.app.myR.id.textViewmessage);
        // Hidden until handler2 reports that there is nothing to preview.
        txt.setVisibility(View.INVISIBLE);
        statesd = false;
        PreferenceManager.getDefaultSharedPreferences(this);

        progressBar=(ProgressBar)findViewById(R.id.progressBar);    progressBar.setIndeterminate(true);
        // The thread only picks a handler: an empty files list shows the message, otherwise the list
        // is filled.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                if (files.size() == 0) {
                    handler2.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        t.start();
    }
    /**
     * Runs on the main thread because it is created when the activity is instantiated. It replaces
     * the spinner with the message text.
     */
    Handler handler2 = new Handler() {

        public void handleMessage(Message msg) {
            txt.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    /**
     * True when the array has more than 6 fields, which means index 6 exists.
     */
    public boolean copyFilesCheck(String[] check){
        return (check.length > 6);
    }
    /**
     * True only if index 6 exists and the part before its first "<`>" is exactly "true". For
     * example, "true<`>5" gives true, while "false<`>5" or a six-field array gives false.
     */
    public Boolean filesizelimit(String[] check){

        if(check.length>6) {
            if(check[6].split("<`>")[0].equals("true")) {
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }
    public void cancelpreview(){

        finish();
    }
    /**
     * Builds a new ArrayAdapter over files on each message and hides the spinner, so the list
     * appears in place of the progress bar.
     */
    Handler handler=new Handler() {

        public void handleMessage(Message msg) {

            progressBar.setVisibility(View.GONE);
            ArrayAdapter<String> adaptertest = new ArrayAdapter<String>(preview.this, myR.layout.rowfiles, files);
            listView1.setAdapter(adaptertest);


        }
    };
    /**
     * Recomputes only the width, again 50 px less than the display; the height becomes
     * WRAP_CONTENT instead of onCreate's screen height minus 20.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int test = width - 50;
        getWindow().setLayout(test, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

}

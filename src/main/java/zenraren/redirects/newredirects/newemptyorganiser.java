/*
 * An activity, shown as a dimmed floating window, lets the user build or edit a redirect from a
 * list of blacklisted folders and a list of whitelisted folders. Each folder comes back from a
 * Choosefolder activity and becomes a whiteblacklistView row, and its list container grows by 50
 * dp through a height animation; delete buttons shrink the container again. When the activity is
 * launched with edit and name extras, the rows of the saved redirect are loaded first. The create
 * button runs the muffin task, which deletes the old saved folder when editing, collects each
 * row's SaveDevice and passes both lists to Redirect.createDeleteEmpty, then returns RESULT_OK and
 * closes.
 */
package zenraren.redirects.newredirects;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;
import zenraren.redirects.popup.Choosefolder;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.variables.SaveDevice;
import zenraren.redirects.views.whiteblacklistView;

public class newemptyorganiser extends ActionBarActivity {
	
	 /**
	  * Incremented for each added row and never decremented by the delete handlers; layout sizes
	  * come from the row lists instead.
	  */
	 Integer   blacklistsint = 0;
	Integer  whitelistsint = 0;
	 TextView blacklistTextView;
	 TextView whitelistTextView;
	  ArrayList<whiteblacklistView> blacklists = new  ArrayList<whiteblacklistView>();
	 ArrayList<whiteblacklistView>whitelists = new  ArrayList<whiteblacklistView>();
	 /**
	  * Request codes that send onActivityResult to the blacklist or the whitelist branch; both
	  * launch the same Choosefolder activity.
	  */
	 final int ACTIVITY_CHOOSE_BLACKLIST = 81;
	 final int ACTIVITY_CHOOSE_WHITELIST = 810;
	 /**
	  * Only the background task reads this, and it replaces an empty value with "default".
	  */
	 String whitelist = "";
	 
	/**
	 * Makes onWindowFocusChanged size the window once, on the first focus change only.
	 */
	Boolean redraw = false;
	 
	 private Handler h;
	 private Runnable r;
	 /**
	  * Set from the launching intent; when edit is true, muffin deletes redirects/<editName>
	  * before saving.
	  */
	 boolean edit = false;
	 String editName = "";
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// FLAG_DIM_BEHIND with dimAmount 0.5 dims whatever lies behind this window by half, so the
		// screen appears as a dialog.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params); 
		
		setContentView(R.layout.new_emptydelete);
		Button createButton = (Button) findViewById(R.id.buttoncreate);
		createButton.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v){
        	// Makes sure the redirects folder under the app's files directory exists before the
        	// task runs.
        	File yolo = new File(getFilesDir() + "/redirects/");
        	yolo.mkdirs();
	 		muffin lele = new muffin();
	 		
	 		// The single string is returned unchanged by doInBackground to onPostExecute, which
	 		// ignores it.
	 		ArrayList<String> passing2 = new ArrayList<String>();
	 		passing2.add("le le li");
			lele.execute(passing2);

        }
		});
        blacklistTextView = (TextView) findViewById(R.id.blacklistTextView);
        whitelistTextView = (TextView) findViewById(R.id.whitelistText);
        Intent intent = getIntent();
        // editFromName must run after both placeholder text views have been found, because it
        // hides them.
        if(intent != null && intent.getExtras() != null){
        	edit = intent.getExtras().getBoolean("edit");
        	editName = intent.getExtras().getString("name");
        	editFromName(editName);
        }
		
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (!redraw) {
			redraw = true;
		 int screensize = getResources().getInteger(R.integer.screen_type);
		 DisplayMetrics displaymetrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		 int width = displaymetrics.widthPixels;
		 LinearLayout l = (LinearLayout) findViewById(R.id.scrollheight);
		 // Measured sizes exist only after layout has run, so sizing waits for focus instead of
		 // happening in onCreate.
		 final int height = l.getMeasuredHeight();
		 
		 // Screen type 2 leaves 700 px of margin and types 0 and 1 leave 40 px; on a 1080 px wide
		 // phone the window becomes 1040 px wide. Any other type leaves the window size unchanged.
		 if (screensize==2){
		 width = width-700;
			 getWindow().setLayout(width, height); //first arg width, second height.
		 }
		 if ((screensize==1)|(screensize==0)){
		 width = width-40;
			 getWindow().setLayout(width, height); //first arg width, second height.
		 }
		 
		 
		 Bundle extras = getIntent().getExtras(); 
		}
	}
	 
	public void newblacklist(View v){
    	Intent i = new Intent(this, Choosefolder.class);
    	// The chosen folder comes back to onActivityResult under ACTIVITY_CHOOSE_BLACKLIST.
    	startActivityForResult(i, ACTIVITY_CHOOSE_BLACKLIST);
    }
	
	
	public void newwhitelist(View v){
    	Intent i = new Intent(this, Choosefolder.class);
    	startActivityForResult(i, ACTIVITY_CHOOSE_WHITELIST);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ACTIVITY_CHOOSE_BLACKLIST){
		  // Only an OK result adds a row, built from the result's dir, api and device extras; a
		  // cancelled choice adds nothing.
		  if(resultCode == RESULT_OK){

	        	blacklistsint++;
	        	blacklistTextView.setVisibility(View.GONE);
	            SaveDevice device = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"),data.getStringArrayExtra("device"));

	    		// The final flag is true for blacklist rows and false for whitelist rows; the
	    		// label is set to the chosen directory.
	    		whiteblacklistView inside = new whiteblacklistView(this, device,    ((LinearLayout) findViewById(R.id.linearLayoutblacklists)), false,true);
	    		TextView set = (TextView) inside.findViewById(R.id.textView); set.setText(data.getStringExtra("dir"));
	    		
	    		
	    		blacklists.add(inside);
	    		((LinearLayout) findViewById(R.id.linearLayoutblacklists)).addView(inside);
	    		  // Grows the container from (n-1)*50 dp to n*50 dp, so adding a third row
	    		  // animates it from 100 dp to 150 dp.
	    		  ValueAnimator mAnimator = slideAnimator((blacklists.size()-1)*Util.dptopx(this,50),(blacklists.size())*Util.dptopx(this,50), findViewById(R.id.linearLayoutblacklists));			  
	    		   mAnimator.start();
	    		    
	    		 }
		  }else if(requestCode == ACTIVITY_CHOOSE_WHITELIST){
			  if(resultCode == RESULT_OK){
		        	whitelistsint++;
		        	whitelistTextView.setVisibility(View.GONE);
		    
		        SaveDevice device = new SaveDevice(data.getStringExtra("dir"),data.getStringExtra("api"),data.getStringArrayExtra("device"));
		    		// Same steps as the blacklist branch, with the whitelist container and a false
		    		// final flag.
		    		whiteblacklistView inside = new whiteblacklistView(this,device,((LinearLayout) findViewById(R.id.linearLayoutwhitelist)), false,false);
		    		TextView set = (TextView) inside.findViewById(R.id.textView); set.setText(data.getStringExtra("dir"));
		    		

		    		whitelists.add(inside);
		    		((LinearLayout) findViewById(R.id.linearLayoutwhitelist)).addView(inside);
		   		  ValueAnimator mAnimator = slideAnimator((whitelists.size()-1)*Util.dptopx(this,50),(whitelists.size())*Util.dptopx(this,50), findViewById(R.id.linearLayoutwhitelist));			  
		   		   mAnimator.start(); 
		   		   
		    		
		    		 }
		  }
	 }
    
    
    
    public void showHelp(View t){

		AlertDialog.Builder alertbox2 = new AlertDialog.Builder(this);

	    alertbox2. setTitle("New Redirect Help");
	    LayoutInflater inflater = getLayoutInflater();
		// The help layout is inflated without a parent because the dialog takes ownership of it as
		// its content view.
		ScrollView view = (ScrollView) inflater.inflate(R.layout.new_deleteredirect_help, null);
	    alertbox2.setView(view);
	    alertbox2.show();
    }
       
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
			case android.R.id.home:
			// The Up button closes without setting a result, using a slide transition.
			finish();
			 overridePendingTransition(R.anim.slide_inright, R.anim.slide_outleft);
	
			return true;
		}
		return super.onOptionsItemSelected(item);
    }
    
    
    public void wdelete(View t){
   	 LinearLayout parent = 	((LinearLayout) findViewById(R.id.linearLayoutwhitelist));
	    	 // The row is the clicked view's great-grandparent, so the row layout must keep that
	    	 // nesting depth or this cast fails.
	    	 whiteblacklistView child = (whiteblacklistView) t.getParent().getParent().getParent();
	    	 whitelists.remove(child);
	    	 parent.removeView(child);
	    	
		    		  if(whitelists.size() > 0){
		    			  
		    			    // Shrinks the container from (n+1)*50 dp to n*50 dp, so going from two
		    			    // rows to one animates 100 dp down to 50 dp.
		    			    ValueAnimator mAnimator = slideAnimator((whitelists.size()+1)*Util.dptopx(this,50),(whitelists.size())*Util.dptopx(this,50), parent);
		    				 mAnimator.start();
		    		  }else if(whitelists.size() == 0){
		    			  whitelistTextView.setVisibility(View.VISIBLE);
		    			  whitelistTextView.setPadding(0, 0, 0, Util.dptopx(this,4));
		    				ValueAnimator mAnimator = slideAnimator((whitelists.size()+1)*Util.dptopx(this,50),Util.dptopx(this,40), parent);  
		    				 mAnimator.start();
		    			  	
		    		  }

    }
    
  
    /**
     * Mirror of wdelete for the blacklist container, list and placeholder.
     */
    public void bdelete(View t){
    	   	 LinearLayout parent = 	((LinearLayout) findViewById(R.id.linearLayoutblacklists));
    		    	 whiteblacklistView child = (whiteblacklistView) t.getParent().getParent().getParent();
    		    	 blacklists.remove(child);
    		    	 parent.removeView(child);
    		    	 if(blacklists.size() > 0){
    		    			  
 		    			    ValueAnimator mAnimator = slideAnimator((blacklists.size()+1)*Util.dptopx(this,50),(blacklists.size())*Util.dptopx(this,50), parent);
 		    				 mAnimator.start();
 		    				   
 		    		  }else if(blacklists.size() == 0){
 		    			 blacklistTextView.setVisibility(View.VISIBLE);
 		    			blacklistTextView.setPadding(0, 0, 0, Util.dptopx(this,4));
 		    			ValueAnimator mAnimator = slideAnimator((blacklists.size()+1)*Util.dptopx(this,50),Util.dptopx(this,40), parent);  
 		    				 mAnimator.start();
 		    			
 		    		  }
    		    	 Log.v("Blacklist size:  " + blacklists.size(), "Test");    
    }
    
 
	
	
    /**
     * Finishing without setResult gives the caller RESULT_CANCELED.
     */
    public void cancel(View target){ //go back
       	  finish();
       	 overridePendingTransition(R.anim.window_down, R.anim.window_down);
    }
    
  
    @Override
	public void onBackPressed() {
     // Closes like cancel, but without its window-down transition.
     finish();
    }
    
    
    
    
    /**
     * Callers must start the returned animator. Each frame writes the animated pixel value into
     * the view's existing LayoutParams, so the view must already be laid out inside a parent.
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
  * The list parameter and result are only passed through; the real output is the saved redirect
  * and the RESULT_OK sent to the caller.
  */
 private class muffin extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> { 
    
	// Taken on the UI thread when the task is made, as the delete buttons change the row lists.
	ArrayList<whiteblacklistView> blackRows = new ArrayList<whiteblacklistView>(blacklists);
	ArrayList<whiteblacklistView> whiteRows = new ArrayList<whiteblacklistView>(whitelists);
	
	@Override
    public void onPreExecute(){
	
    }
    		
    /**
     * Runs off the UI thread, using only the row copies taken when the task was created.
     */
    @Override protected ArrayList<String> doInBackground(final ArrayList<String>... passing2) {
    	 ArrayList<String> passed = passing2[0];
         
			

                 if(edit){
                	 // If deleting the old folder fails, the error is only printed and saving
                	 // continues.
                	 try { //Delete edited directory
         		    	FileUtils.deleteDirectory(   new File(getApplicationContext().getFilesDir()+ "/redirects/" +  editName));
         			} catch (IOException i) {
         				i.printStackTrace();
         			}
                 }
                 
                if(whitelist.equals("") || whitelist == null){ whitelist = "default"; }
	         	ArrayList<SaveDevice> blacklistDevices = new ArrayList<SaveDevice>();
	         	// Each row contributes the SaveDevice it was built with, in on-screen order.
	         	for(whiteblacklistView wbView : blackRows){
	         		blacklistDevices.add(wbView.getDevice());
	         	}
	         	
	         	ArrayList<SaveDevice> whitelistDevices = new ArrayList<SaveDevice>();
	         	for(whiteblacklistView wbView : whiteRows){
	         		whitelistDevices.add(wbView.getDevice());
	         	}
	         	Redirect deleteem = new Redirect(getApplicationContext());
	         	deleteem.createDeleteEmpty(blacklistDevices, whitelistDevices);
         	
		
        return passed; 
		}
    
    
    
    
    
    
    /**
     * Back on the UI thread, this reports RESULT_OK to the caller and closes with the leave
     * animation.
     */
    @Override public void onPostExecute(ArrayList<String> passed) { 
    	
    	  Intent returnIntent = new Intent();
       	  setResult(RESULT_OK,returnIntent);  
    	  finish();
    	  overridePendingTransition(R.anim.window_leave, R.anim.window_leave);
    } 
 
}

 /**
  * Rebuilds the rows of the saved redirect called name with the same steps as onActivityResult,
  * labelling each row with its SaveDevice directory. onCreate calls it before the window has been
  * sized.
  */
 public void editFromName(String name){
    	
    	Redirect loadRedirect = new Redirect(this);
    	loadRedirect.loadRedirectFromName(name);
     		  for(SaveDevice device : loadRedirect.getREDIRECT_BLACKLISTS_RAW()){
     	        	blacklistsint++;
     	        	blacklistTextView.setVisibility(View.GONE);
     	    		

     	    		whiteblacklistView inside = new whiteblacklistView(this, device,    ((LinearLayout) findViewById(R.id.linearLayoutblacklists)), false,true);
     	    		TextView set = (TextView) inside.findViewById(R.id.textView); set.setText(device.getDirectory());
     	    		
     	    		 
     	    		blacklists.add(inside);
     	    		((LinearLayout) findViewById(R.id.linearLayoutblacklists)).addView(inside);
     	    		  // For three saved blacklist folders the passes animate 0 to 50, 50 to 100
     	    		  // and 100 to 150 dp, each starting on the same container.
     	    		  ValueAnimator mAnimator = slideAnimator((blacklists.size()-1)*Util.dptopx(this,50),(blacklists.size())*Util.dptopx(this,50), findViewById(R.id.linearLayoutblacklists));			  
     	    		   mAnimator.start();
     		  }
     		  for(SaveDevice device : loadRedirect.getREDIRECT_WHITELISTS_RAW()){
     			   whitelistsint++;
     	        	whitelistTextView.setVisibility(View.GONE);

     		        
     	    		// Whitelist rows are rebuilt the same way, with a false final flag.
     	    		whiteblacklistView inside = new whiteblacklistView(this,device,((LinearLayout) findViewById(R.id.linearLayoutwhitelist)), false,false);
     	    		TextView set = (TextView) inside.findViewById(R.id.textView); set.setText(device.getDirectory());
     	    		

     	    		whitelists.add(inside);
     	    		((LinearLayout) findViewById(R.id.linearLayoutwhitelist)).addView(inside);
     	   		  ValueAnimator mAnimator = slideAnimator((whitelists.size()-1)*Util.dptopx(this,50),(whitelists.size())*Util.dptopx(this,50), findViewById(R.id.linearLayoutwhitelist));			  
     	   		   mAnimator.start(); 
     		  }
     }
}

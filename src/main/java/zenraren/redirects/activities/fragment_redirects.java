/*
 * Lists the saved redirects, each kept as a subdirectory of the app's private "redirects" folder,
 * and opens an action dialog when a row is tapped. From that dialog a redirect can be run through
 * the RedirectRunner service, edited in the editor activity for its type, shown in a details
 * dialog, previewed, renamed or deleted. The row names live in your_array_list, which backs
 * adapter1. updateRedirects clears and refills that list from disk and notifies the adapter. It
 * runs when the page becomes visible, after an editor activity returns, and after a rename or
 * delete. onCreateView must run before any of these, since they need adapter1 and the fragment's
 * view.
 */
package zenraren.redirects.activities;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;
import zenraren.redirects.newredirects.newcustomredirect;
import zenraren.redirects.newredirects.newemptyorganiser;
import zenraren.redirects.newredirects.newfolderedirect;
import zenraren.redirects.newredirects.newnameredirect;
import zenraren.redirects.popup.PreviewDialog;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.redirect.RedirectRunner;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.views.CustomArrayAdapter;

/**
 * Fragment holding the redirect list; a row's text doubles as the name of its folder under the
 * files directory.
 */
public class fragment_redirects extends Fragment {

  /**
   * Takes no arguments and puts nothing in the fragment's arguments, so the instance carries no
   * state until its view is created.
   */
  public static fragment_redirects newInstance() {
    fragment_redirects fragment = new fragment_redirects();
    return fragment;
  }
  
  /**
   * Makes the empty-state slide-in in updateRedirects run at most once for this fragment instance.
   */
  boolean hasSeen = false;
  /**
   * Backing list shared with adapter1; it is cleared and refilled in place, so the adapter keeps
   * seeing the same list object and only needs notifyDataSetChanged.
   */
  ArrayList<String> your_array_list = new ArrayList<String>();
  /**
   * Built in onCreateView; updateRedirects calls it without a null check, so it must not run
   * before the view exists.
   */
  ArrayAdapter<String> adapter1;
  ListView list;
  ListView listView1;
  /**
   * Request code for every editor activity; onActivityResult refreshes without checking it.
   */
  final int REDIRECT = 0;
  int padding = 0;
  int maxPadding;
  int lastscroll = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_redirects, container,
        false);
    listView1 = (ListView)rootView.findViewById(R.id.redirectlistView);
    // mkdirs makes sure the folder exists, so on a first run listFiles reads an empty directory.
    String folder1 = this.getActivity().getFilesDir() + "/redirects";
    File main = new File(folder1);
    main.mkdirs();
    // Only subdirectories become list entries, and plain files in the folder are skipped. The
    // list is emptied first, since a recreated view reuses this fragment's list.
    your_array_list.clear();
    File fileList1[] = main.listFiles();
    if (fileList1 != null) {
      for (File file : fileList1) {
        if (file.isDirectory()) {
          your_array_list.add(file.getName());
        }
      }
      // Collator orders names the way the locale does, so "apple" comes before "Banana", whereas
      // String.compareTo would put "Banana" first because 'B' (66) is below 'a' (97).
      Collections.sort(your_array_list, Collator.getInstance());
    }
    // The adapter gets the row layout and the id of the TextView inside it that shows each name.
    adapter1 = new CustomArrayAdapter(getActivity(), R.layout.row_redirects, R.id.file_name, your_array_list);
    listView1.setAdapter(adapter1); 
    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Final so the option listeners below can capture it; it is the redirect name and also its
        // folder name.
        final String clicked = (String)parent.getItemAtPosition(position);
        // Only the delete option uses this folder handle.
        final File file = new File(fragment_redirects.this.getActivity().getFilesDir() + "/redirects/" + clicked);
        // Action dialog for this row; run, edit, details and rename close it at once, delete
        // closes it only after a confirmed delete, and preview leaves it open.
        final Dialog d = new Dialog(fragment_redirects.this.getActivity());
        d.setTitle(clicked);
        LinearLayout inflate = (LinearLayout)fragment_redirects.this.getActivity().getLayoutInflater().inflate(R.layout.action_page, null);
        LinearLayout red1 = (LinearLayout)inflate.findViewById(R.id.red1); 
        LinearLayout red2 = (LinearLayout)inflate.findViewById(R.id.red2); 
        LinearLayout red3 = (LinearLayout)inflate.findViewById(R.id.red3); 
        LinearLayout red4 = (LinearLayout)inflate.findViewById(R.id.red4); 
        LinearLayout red5 = (LinearLayout)inflate.findViewById(R.id.red5); 
        LinearLayout red6 = (LinearLayout)inflate.findViewById(R.id.red6); 

        red1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The "single" flag and the redirect name are passed to the service, which is started
            // rather than bound, so it outlives this dialog.
            Intent i = new Intent(getActivity(), RedirectRunner.class);
            i.putExtra("single", true);
            i.putExtra("name", clicked);
            fragment_redirects.this.getActivity().startService(i);
            d.dismiss();

          }
        });

        red2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Loads the stored redirect by name only to read its type, which picks the editor
            // activity. Each editor gets "edit"=true and the name. If the type matches no case,
            // nothing happens and the dialog stays open.
            Redirect redirect = new Redirect(fragment_redirects.this.getActivity());
            redirect.loadRedirectFromName(clicked);
            switch (redirect.getTypeInt()){
              // Started for a result so that onActivityResult reloads the list when the editor
              // closes; the same slide animation is used for both enter and exit.
              case Redirect.CUSTOM: d.dismiss(); Intent plusredirect = new Intent(getActivity(), newcustomredirect.class);plusredirect.putExtra("edit", true).putExtra("name", clicked);startActivityForResult(plusredirect, REDIRECT);getActivity().overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);break;
              case Redirect.NAME: d.dismiss(); Intent plusredirect2 = new Intent(getActivity(), newnameredirect.class);plusredirect2.putExtra("edit", true).putExtra("name", clicked);startActivityForResult(plusredirect2, REDIRECT);getActivity().overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);break;
              case Redirect.FOLDER: d.dismiss(); Intent plusredirect3 = new Intent(getActivity(), newfolderedirect.class);plusredirect3.putExtra("edit", true).putExtra("name", clicked);startActivityForResult(plusredirect3, REDIRECT);getActivity().overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);break;
              case Redirect.DELETE_EMPTY: d.dismiss(); Intent plusredirect4 = new Intent(getActivity(), newemptyorganiser.class);plusredirect4.putExtra("edit", true).putExtra("name", clicked);startActivityForResult(plusredirect4, REDIRECT);getActivity().overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);break;
            }
          }
        }); 

        red6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Dismissed before the details dialog is built, so only one dialog is on screen.
            d.dismiss();

            Redirect redirect = new Redirect(fragment_redirects.this.getActivity());
            redirect.loadRedirectFromName(clicked);
            // The content of t depends on the type; if the type matches no case, t is shown with
            // its title and no content.
            Dialog t = new Dialog(fragment_redirects.this.getActivity());

            switch (redirect.getTypeInt()){
              case Redirect.CUSTOM: 
                ScrollView details = (ScrollView)fragment_redirects.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_details, null);
                TextView extensions = (TextView)details.findViewById(R.id.extensions); 
                TextView folder = (TextView)details.findViewById(R.id.folder); 
                TextView blacklist = (TextView)details.findViewById(R.id.blacklist); 
                TextView whitelist = (TextView)details.findViewById(R.id.whitelist); 
                TextView min = (TextView)details.findViewById(R.id.minfile); 
                TextView max = (TextView)details.findViewById(R.id.maxfile); 
                TextView type = (TextView)details.findViewById(R.id.type); 

                // Joined with two spaces after each entry, trailing ones included; for example
                // ["jpg","png"] becomes "jpg  png  ".
                ArrayList<String> extensionArray = redirect.getParsedExtensions();
                String show = "";
                for (String s : extensionArray){
                  show = show + s + "  ";
                }
                extensions.setText(show);

                folder.setText(redirect.getParsedDirectory().getDirectory());

                ArrayList<String> whitelistArray = redirect.getParsedWhitelistStrings();
                String showw = "";
                for (String s : whitelistArray){
                  // Each entry is prefixed with a blank line; for example ["a","b"] builds
                  // "\n\na\n\nb".
                  showw = showw + "\n\n" + s;
                }
                // Drops the first separator only, turning "\n\na\n\nb" into "a\n\nb".
                // Pattern.quote makes replaceFirst match the text literally. An empty whitelist
                // leaves an empty view, not "None".
                showw = showw.replaceFirst(Pattern.quote("\n\n"), "");
                whitelist.setText(showw);

                ArrayList<String> blacklistArray = redirect.getParsedBlacklistStrings();
                if (blacklistArray.size() > 0) {
                  String showb = "";
                  for (String s : blacklistArray){
                    showb = showb + "\n\n" + s;
                  }
                  showb = showb.replaceFirst(Pattern.quote("\n\n"), "");
                  blacklist.setText(showb);
                }
                else{
                  blacklist.setText("None");
                }

                // This layout holds the min and max size rows and is hidden when the redirect has
                // no size limit.
                LinearLayout size = ((LinearLayout)details.findViewById(R.id.flash));

                AdvancedSettings adv = redirect.getAdvancedSettings();
                if (adv.isSizeLimited()){
                  min.setText(adv.getMin() + "MB");
                  max.setText(adv.getMax() + "MB");
                }
                else{
                  size.setVisibility(View.GONE);
                }

                String copytype;
                if (adv.isCopyFiles()){copytype = "Copy";}else{copytype = "Move";}
                // capitalize raises only the first character, so an overwrite type such as
                // "rename" with copying off shows as "Rename / Move".
                type.setText(capitalize(adv.getOverwriteType() + " / " + copytype));
                t.setContentView(details);
                break;
              // Same layout and fields as CUSTOM, with only the names heading relabelled. The
              // variables declared in the CUSTOM case are reused here because all cases of a
              // switch share one scope.
              case Redirect.NAME: 
                details = (ScrollView)fragment_redirects.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_details, null);
                TextView na = (TextView)details.findViewById(R.id.textViewnames); na.setText("Redirect Names");
                extensions = (TextView)details.findViewById(R.id.extensions); 
                folder = (TextView)details.findViewById(R.id.folder); 
                blacklist = (TextView)details.findViewById(R.id.blacklist); 
                whitelist = (TextView)details.findViewById(R.id.whitelist); 
                min = (TextView)details.findViewById(R.id.minfile); 
                max = (TextView)details.findViewById(R.id.maxfile); 
                type = (TextView)details.findViewById(R.id.type); 

                extensionArray = redirect.getParsedExtensions();
                show = "";
                for (String s : extensionArray){
                  show = show + s + "  ";
                }
                extensions.setText(show);

                folder.setText(redirect.getParsedDirectory().getDirectory());

                whitelistArray = redirect.getParsedWhitelistStrings();
                showw = "";
                for (String s : whitelistArray){
                  showw = showw + "\n\n" + s;
                }
                showw = showw.replaceFirst(Pattern.quote("\n\n"), "");
                whitelist.setText(showw);

                blacklistArray = redirect.getParsedBlacklistStrings();
                if (blacklistArray.size() > 0) {
                  String showb = "";
                  for (String s : blacklistArray){
                    showb = showb + "\n\n" + s;
                  }
                  showb = showb.replaceFirst(Pattern.quote("\n\n"), "");
                  blacklist.setText(showb);
                }
                else{
                  blacklist.setText("None");
                }

                size = ((LinearLayout)details.findViewById(R.id.flash));

                adv = redirect.getAdvancedSettings();
                if (adv.isSizeLimited()){
                  min.setText(adv.getMin() + "MB");
                  max.setText(adv.getMax() + "MB");
                }
                else{
                  size.setVisibility(View.GONE);
                }

                if (adv.isCopyFiles()){copytype = "Copy";}else{copytype = "Move";}
                type.setText(capitalize(adv.getOverwriteType() + " / " + copytype));
                t.setContentView(details);
                break;
              // Folder redirects use a separate layout that shows the source and destination
              // folders plus the size and copy settings, and has no extension, whitelist or
              // blacklist fields.
              case Redirect.FOLDER: 
                details = (ScrollView)fragment_redirects.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_detailsfolder, null);
                TextView source = (TextView)details.findViewById(R.id.source); 
                TextView destination = (TextView)details.findViewById(R.id.destination); 
                min = (TextView)details.findViewById(R.id.minfile); 
                max = (TextView)details.findViewById(R.id.maxfile); 
                type = (TextView)details.findViewById(R.id.type); 

                source.setText(redirect.getFolderSource().getDirectory());
                destination.setText(redirect.getParsedDirectory().getDirectory());


                size = ((LinearLayout)details.findViewById(R.id.flash));

                adv = redirect.getAdvancedSettings();
                if (adv.isSizeLimited()){
                  min.setText(adv.getMin() + "MB");
                  max.setText(adv.getMax() + "MB");
                }
                else{
                  size.setVisibility(View.GONE);
                }

                if (adv.isCopyFiles()){copytype = "Copy";}else{copytype = "Move";}
                type.setText(capitalize(adv.getOverwriteType() + " / " + copytype));
                t.setContentView(details);
                break;
              // Empty-folder cleanup shows only its whitelist and blacklist, so it has no size or
              // copy settings to read.
              case Redirect.DELETE_EMPTY: 
                details = (ScrollView)fragment_redirects.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_detailsdelete, null);
                blacklist = (TextView)details.findViewById(R.id.blacklist); 
                whitelist = (TextView)details.findViewById(R.id.whitelist); 

                whitelistArray = redirect.getParsedWhitelistStrings();
                showw = "";
                for (String s : whitelistArray){
                  showw = showw + "\n\n" + s;
                }
                showw = showw.replaceFirst(Pattern.quote("\n\n"), "");
                whitelist.setText(showw);

                blacklistArray = redirect.getParsedBlacklistStrings();
                if (blacklistArray.size() > 0) {
                  String showb = "";
                  for (String s : blacklistArray){
                    showb = showb + "\n\n" + s;
                  }
                  showb = showb.replaceFirst(Pattern.quote("\n\n"), "");
                  blacklist.setText(showb);
                }
                else{
                  blacklist.setText("None");
                }
                t.setContentView(details);
                break;
            }
            t.setTitle(clicked + " details");
            t.show();

          }
        }); 
        // The preview dialog loads the redirect by name itself, and the action dialog stays open
        // underneath it.
        red3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PreviewDialog pd = new PreviewDialog(fragment_redirects.this.getActivity());
            pd.showPreviewDialogFromName(clicked);
          }
        }); 
        red4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The rename dialog is built before the action dialog closes; its own OK handler
            // reloads the list.
            showRenameDialog(clicked);
            d.dismiss();

          }
        }); 
        red5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // One listener serves both buttons, and only BUTTON_POSITIVE acts. "No" falls through
            // the switch, and the alert closes itself.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which){
                  case DialogInterface.BUTTON_POSITIVE:
                    // The row is removed from the adapter first. updateRedirects then rebuilds the
                    // list from disk, so a folder that could not be deleted appears again next to
                    // the toast.
                    adapter1.remove(clicked);
                    try {
                      // deleteDirectory removes the folder with everything inside it, so all of
                      // the redirect's stored files go in one step.
                      FileUtils.deleteDirectory(file);
                    } catch (IOException i) {
                      i.printStackTrace();
                      Toast.makeText(getActivity(), "Couldn't delete " + clicked, Toast.LENGTH_LONG).show();
                    }
                    d.dismiss();
                    updateRedirects();
                    break;
                }
              }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you sure you would like to permanently delete " + clicked + "?").setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();
          }
        }); 
        d.setContentView(inflate);
        d.show();
      }
    });
    return rootView;
  }

  /**
   * Upper-cases only the first character, for example "overwrite / Copy" becomes "Overwrite /
   * Copy". It needs a string of at least one character, and each caller here appends " / " first.
   */
  private String capitalize(String line){
    return Character.toUpperCase(line.charAt(0)) + line.substring(1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs whatever the request or result code is, so a cancelled edit also reloads the list from
    // disk.
    updateRedirects();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    list = (ListView)view.findViewById(R.id.redirectlistView);
    // Without clipping to padding, rows can scroll through the list's padding area instead of
    // being cut off at its edge.
    list.setClipToPadding(false);
  }

  @Override 
  public void setUserVisibleHint(boolean isVisibleToUser) { 
    super.setUserVisibleHint(isVisibleToUser); 
    // The list is reloaded from disk each time the page becomes visible, so redirects created,
    // renamed or deleted elsewhere show up. A hint given before the view exists is left to
    // onCreateView, which loads the list itself.
    if(isVisibleToUser && getView() != null){
     ((ListView)getView().findViewById(R.id.redirectlistView)).setClipToPadding(false);
     updateRedirects();
   } 
 }

 private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

 /**
  * Rebuilds the rows from the subdirectories on disk. It needs getView() and adapter1, so it is
  * only valid after onCreateView.
  */
 public void updateRedirects() { 
  your_array_list.clear();
  File main = new File(getActivity().getFilesDir() + "/redirects");
  main.mkdirs();
  File fileList1[] = main.listFiles();

  // The count includes plain files, so the empty-state card is hidden whenever the folder has any
  // entry, even if no subdirectory becomes a row.
  if (fileList1.length > 0) {
    CardView l = ((CardView)getView().findViewById(R.id.getorg));
    // Clearing the animation first drops the fillAfter offset left by the slide-in, so the card is
    // really hidden.
    l.clearAnimation();
    l.setVisibility(View.GONE);
    ((TextView)l.findViewById(R.id.alertview)).setText("You have no redirects, create a redirect to get organised!");

    for (File file : fileList1) {
      if (file.isDirectory()) {
        your_array_list.add(file.getName());
      }
    }
    Collections.sort(your_array_list, Collator.getInstance());
  }
  else if (!hasSeen){
    // slide the empty-state card into view once
    CardView l = ((CardView)getView().findViewById(R.id.getorg));
    // Moves the card from its layout position down by 104 dp, converted to pixels, over half a
    // second. fillAfter keeps it at the end position after the animation stops.
    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, Util.dptopx(getActivity(), 104));
    animate.setDuration(500);
    animate.setFillAfter(true);
    l.startAnimation(animate);
    l.setVisibility(View.VISIBLE);
    ((TextView)l.findViewById(R.id.alertview)).setText("You have no redirects, create a redirect to get organised!");
    hasSeen = true;
  }
  // Notified on every path, as the list was cleared above even when no redirect is left.
  adapter1.notifyDataSetChanged();
}

/**
 * Not cancelable, so only the two buttons close it; the EditText lives in the inflated layout,
 * which the OK handler reads back.
 */
public void showRenameDialog(final String clicked){
  AlertDialog.Builder alertbox2 = new AlertDialog.Builder((fragment_redirects.this).getActivity());
  alertbox2.setTitle("Rename " + clicked);
  alertbox2.setCancelable(false);
  final LinearLayout inflate = (LinearLayout)(fragment_redirects.this).getActivity().getLayoutInflater().inflate(R.layout.rename, null);

  alertbox2.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      boolean ok = true;
      EditText unlock_text = (EditText)inflate.findViewById(R.id.editTextgopro);
      final String text = unlock_text.getText().toString();
      // A name is rejected when it is empty or contains any of these characters; for example "a/b"
      // fails on "/", so the new name stays a single folder inside "redirects".
      String[] ILLEGAL_CHARACTERS = { "/", "\n", "\r", "\t", "\0", "\f", "`", "?", "*", "\\", "<", ">", "|", "\"", ":" };

      for (String c : ILLEGAL_CHARACTERS) {
        if (text.length() == 0 || text.contains(c)){
          ok = false;
        }
      }           
      if (ok){
        // Both paths are under the same folder, so renaming the directory renames the redirect.
        // The reload then lists whatever name is on disk afterwards.
        File newFile = new File( getActivity().getFilesDir() + "/redirects/" + text);
        File oldFile = new File( getActivity().getFilesDir() + "/redirects/" + clicked);
        oldFile.renameTo(newFile); 
        updateRedirects();
      }
      else{
        Toast.makeText(getActivity(), "Invalid file name: Too short, or contains characters not allowed!", Toast.LENGTH_LONG).show();
      }
    }
  });
  // Does nothing; the builder's button closes the dialog by itself.
  alertbox2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialogInterface, int i){
    }
  });
  alertbox2.setView(inflate);
  alertbox2.show();
}
}

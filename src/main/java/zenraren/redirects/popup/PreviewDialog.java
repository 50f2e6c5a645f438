/*
 * Shows a dialog previewing the files a saved redirect would act on, without moving anything.
 * showPreviewDialogFromName builds the dialog with the list hidden and a progress bar showing,
 * then starts a worker thread. That thread loads the redirect by name and appends matches to the
 * shared filesFound list according to its type, handing custom and name-based types to loadCustom.
 * When scanning ends, the thread posts an empty message to handler3, which reveals the list,
 * refreshes the adapter and hides the progress bar on the handler's own thread.
 */
package zenraren.redirects.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zenraren.redirectspaid.R;

import java.io.File;
import java.util.ArrayList;

import jcifs.smb.SmbFile;

import zenraren.redirects.activities.CustomArrayAdapterPr;
import zenraren.redirects.app.Util;
import zenraren.redirects.app.myR;
import zenraren.redirects.redirect.Redirect;
import zenraren.redirects.scan.folderScan;
import zenraren.redirects.scan.sdemptyscannondestructive;
import zenraren.redirects.scan.sdnamescan;
import zenraren.redirects.scan.sdscan;
import zenraren.redirects.scan.smbemptyscannondestructive;
import zenraren.redirects.scan.smbfolderScan;
import zenraren.redirects.scan.smbnamescan;
import zenraren.redirects.scan.smbscan;
import zenraren.redirects.variables.AdvancedSettings;
import zenraren.redirects.variables.FileContainer;
import zenraren.redirects.variables.HostName;

public class PreviewDialog {

    /**
     * Used for the dialog builder, the layout inflater, the list adapter and the Redirect that the
     * worker thread loads.
     */
    Context ctx;
    AlertDialog alertbox3; //Alertbox which is presented.
    /**
     * Each entry is a HostName built from a file's name and its full path string. It is never
     * cleared, so a second showPreviewDialogFromName call on the same instance adds to the first
     * scan's entries.
     */
    ArrayList<HostName> filesFound=new ArrayList<>();
    ListView fileList;
    ArrayAdapter<HostName> adapter2;
    ProgressBar p;

    public PreviewDialog(Context context){
        this.ctx=context;
    }

    /**
     * Returns right after starting the scan thread; the dialog stays up showing the progress bar
     * until handler3 runs.
     */
    public void showPreviewDialogFromName(final String name){
        alertbox3 = new AlertDialog.Builder(ctx).create();
        alertbox3.setTitle("Preview "+name);
        alertbox3.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.dialog_ip, null);
        fileList=(ListView) ll.findViewById(R.id.fileslistView);
        // The adapter wraps filesFound itself rather than a copy made here, so appends from the
        // worker show up once notifyDataSetChanged is called.
        adapter2=new CustomArrayAdapterPr(ctx, R.layout.row_preview, R.id.name, filesFound);
        fileList.setAdapter(adapter2);
        //The side scan is running
        fileList.setVisibility(View.GONE);
        alertbox3.setView(ll);
        p=(ProgressBar)ll.findViewById(R.id.progressBar);
        p.setVisibility(View.VISIBLE);
        // Adds 20 dp of bottom padding, converted to pixels for this context's screen density.
        p.setPadding(0,0,0,Util.dptopx(ctx, 20));
        alertbox3.show();

        // Scanning runs off the thread that called this method; only handler3 touches the views
        // afterwards.
        Thread scanfolder=new Thread(){
            @Override
            public void run() {
                Redirect redirect=new Redirect(ctx);
                redirect.loadRedirectFromName(name);
                // A type that matches no case adds nothing, but the completion message is still
                // sent, so the dialog shows an empty list.
                switch (redirect.getTypeInt()){
                    case Redirect.FOLDER: {
                        AdvancedSettings advanced=redirect.getAdvancedSettings();
                        // The source's API picks a local File scan or an SMB scan, and the
                        // size-limit flag and bounds are forwarded to either. An API matching
                        // neither adds nothing.
                        if(redirect.getFolderSource().getAPI().equals(FileContainer.LOCAL)) {
                            for(File file : folderScan.main(new File(redirect.getFolderSource().getDirectory()), advanced.isSizeLimited(), advanced.getMin(), advanced.getMax())) {
                                filesFound.add(new HostName(file.getName(),file.toString()));
                            }
                        }else if(redirect.getFolderSource().getAPI().equals(FileContainer.SMB)) {
                            for(SmbFile file : smbfolderScan.main(redirect.getSmbFileFromDevice(redirect.getFolderSource()), advanced.isSizeLimited(), advanced.getMin(), advanced.getMax())) {
                                filesFound.add(new HostName(file.getName(),file.toString()));
                            }
                        }
                        break;
                    }
                    case Redirect.CUSTOM:
                        loadCustom(redirect, false);
                        break;
                    case Redirect.NAME:
                        loadCustom(redirect, true);
                        break;
                    case Redirect.DELETE_EMPTY:
                        // Empty-folder preview: each local and SMB whitelist root is scanned
                        // nondestructively with its own blacklist. The results are path strings,
                        // so the display name comes from new File(Path).getName(), for SMB paths
                        // as well.
                        ArrayList<File> Whitelist=redirect.getParsedWhitelistFiles();
                        ArrayList<String> blacklist=redirect.getParsedBlacklistFiles();
                        ArrayList<SmbFile> Smbwhitelist=redirect.getParsedWhitelistSMBFiles();
                        ArrayList<String> Smbblacklist=redirect.getParsedBlacklistSMBStrings();
                        for(File file : Whitelist) {
                            for(String Path : sdemptyscannondestructive.main(file.toString(), blacklist)) {
                                filesFound.add(new HostName(new File(Path).getName(),Path));
                            }
                        }
                        for(SmbFile file : Smbwhitelist) {
                            for(String Path : smbemptyscannondestructive.main(file, Smbblacklist)) {
                                filesFound.add(new HostName(new File(Path).getName(),Path));
                            }
                        }

                        break;
                }
                // Sent once, after whichever branch ran, so the UI is updated only when scanning
                // has finished.
                handler3.sendEmptyMessage(0);
            }
        };
        scanfolder.start();
    }

    /**
     * Fills filesFound for the custom and name-based types. When namescan is true the name
     * scanners are used instead of the extension scanners; both get the parsed extensions, the
     * blacklist and the size limits.
     */
    public void loadCustom(Redirect redirect, boolean namescan){
        ArrayList<File> Whitelist=redirect.getParsedWhitelistFiles();
        ArrayList<String> blacklist=redirect.getParsedBlacklistFiles();
        ArrayList<SmbFile> Smbwhitelist=redirect.getParsedWhitelistSMBFiles();
        ArrayList<String> Smbblacklist=redirect.getParsedBlacklistSMBStrings();
        // The target directory and the external storage Android folder are added to the local
        // blacklist. The SMB blacklist gets only the target directory.
        blacklist.add(redirect.getParsedDirectory().getDirectory());
        blacklist.add(Environment.getExternalStorageDirectory()+"/Android");
        Smbblacklist.add(redirect.getParsedDirectory().getDirectory());
        AdvancedSettings advanced=redirect.getAdvancedSettings();

        ArrayList<File> foundFiles = new ArrayList<File>();
        ArrayList<SmbFile> foundSmbFiles = new ArrayList<SmbFile>();
        if(!namescan) {
            for (File file : Whitelist) {
                Log.v("Whitelist:   ", file.toString());
                // foundFiles is replaced for each whitelist root, so only that root's results are
                // copied into filesFound on each pass.
                foundFiles = sdscan.main(file.toString(), redirect.getParsedExtensions(), blacklist, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax());
                for (File Path : foundFiles) {
                    filesFound.add(new HostName(Path.getName(), Path.toString()));
                }
            }
            for (SmbFile file : Smbwhitelist) {
                Log.v("SmbWhitelist:   ", file.toString());
                foundSmbFiles = smbscan.main(file, redirect.getParsedExtensions(), Smbblacklist, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax());
                for (SmbFile Path : foundSmbFiles) {
                    filesFound.add(new HostName(Path.getName(), Path.toString()));
                }
            }
        }else{
            for (File file : Whitelist) {
                Log.v("Whitelist:   ", file.toString());
                foundFiles = sdnamescan.main(file.toString(), redirect.getParsedExtensions(), blacklist, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax());
                for (File Path : foundFiles) {
                    filesFound.add(new HostName(Path.getName(), Path.toString()));
                }
            }
            for (SmbFile file : Smbwhitelist) {
                Log.v("SmbWhitelist:   ", file.toString());
                foundSmbFiles = smbnamescan.main(file, redirect.getParsedExtensions(), Smbblacklist, advanced.isSizeLimited(), advanced.getMin(), advanced.getMax());
                for (SmbFile Path : foundSmbFiles) {
                    filesFound.add(new HostName(Path.getName(), Path.toString()));
                }
            }
        }
    }

    public void showPreviewDialogFromRedirect(){

    }

    /**
     * Created as a field initializer, so it is tied to the looper of the thread that constructs
     * this PreviewDialog; handleMessage ignores the message contents.
     */
    Handler handler3=new Handler() {

        public void handleMessage(Message msg) {
            // The list is shown before the adapter is refreshed, so the rows appear already
            // filled.
            fileList.setVisibility(View.VISIBLE);
            adapter2.notifyDataSetChanged();
            p.setVisibility(View.INVISIBLE);
        }
    };

}

/*
 * Shows redirect names in a list, where each name is a folder under filesDir/redirects. getView
 * inflates a fresh row_redirects for every call and labels it by which marker file the folder
 * contains. It also wires a button that creates or deletes disabled.txt in that folder. The
 * finished row goes to ArrayAdapter.getView, which sets the item string into the text view whose
 * id was passed to the constructor.
 */
package zenraren.redirects.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import zenraren.redirects.app.myR;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The same list handed to super, so getCount and getItem read it directly and see any change
     * made to it.
     */
    private List<String> content;
    private String rootdir;




    public CustomArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, List<String> files) {
        super(context, layoutResourceId, textViewResourceId, files);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.content = files;
        rootdir = this.context.getFilesDir().toString()+"/redirects";
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public String getItem(int position) {
        return content.get(position);
    }

    @Override
    public View getView(final int position, View row,
                            ViewGroup parent) {

        // A new row is inflated on every call; the recycled row argument is never used.
        View view = inflater.inflate(myR.layout.row_redirects, parent, false);
        TextView name = (TextView) view.findViewById(myR.id.file_name);
        name.setTextColor(context.getResources().getColor(myR.color.darkgray));
        TextView type = (TextView) view.findViewById(myR.id.type);
        // Marker files are checked in this order and the first one found sets the label; if none
        // exists the type text keeps its layout default.
        if(new File(rootdir+"/"+content.get(position)+"/redirect.txt").exists()){
            type.setText(context.getString(myR.string.customredirect));
        }else if(new File(rootdir+"/"+content.get(position)+"/folderedirect.txt").exists()){
            type.setText(context.getString(myR.string.folderredirect));
        }else if(new File(rootdir+"/"+content.get(position)+"/nameredirect.txt").exists()){
            type.setText(context.getString(myR.string.nameredirect));
        }else if(new File(rootdir+"/"+content.get(position)+"/delete.txt").exists()){
            type.setText(context.getString(myR.string.deleteempty));
        }
        final CircleButton imageButton = (CircleButton) view.findViewById(myR.id.imageView);
        // the presence of disabled.txt marks the redirect as switched off
        final File disabled = new File(rootdir+"/"+content.get(position)+"/disabled.txt");
        // ARGB 0xFFFF3533 is opaque red; rows without the marker keep the layout's default colour
        // and icon.
        if(disabled.exists()){
            imageButton.setColor(0xFFFF3533);
            imageButton.setImageResource(myR.drawable.crossed);
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state on disk and the button together: deleting the marker
                // shows green and ticked, creating it shows red and crossed. A failed
                // createNewFile is only printed, and the button still turns crossed.
                if(disabled.exists()) {
                    disabled.delete();
                    imageButton.setColor(0xFF4BCA2F);
                    imageButton.setImageResource(myR.drawable.ticked);
                }
                else{
                    try {
                        disabled.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageButton.setColor(0xFFFF3533);
                    imageButton.setImageResource(myR.drawable.crossed);
                }
            }
        });
        return super.getView(position, view, parent);
    }
}

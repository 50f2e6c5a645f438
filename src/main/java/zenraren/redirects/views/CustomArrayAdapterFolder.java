/*
 * Shows FileContainer entries, picking an icon and type label from the item's kind. It plays a
 * push-up animation the first time each item is drawn. The label and icon are set by successive
 * checks, so a later match overwrites an earlier one. The "already animated" flag lives on the
 * FileContainer itself, so it lasts across scrolling as long as the list keeps the same objects.
 */
package zenraren.redirects.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zenraren.redirects.app.myR;
import zenraren.redirects.variables.FileContainer;

public class CustomArrayAdapterFolder extends ArrayAdapter<FileContainer> {

    private LayoutInflater inflater;
    private Context context;
    private List<FileContainer> content;
    private String rootdir;
    /**
     * Reassigned on each animated getView, so it holds only the most recently loaded animation.
     */
    Animation animation;

    public CustomArrayAdapterFolder(Context context, int layoutResourceId, int textViewResourceId, List<FileContainer> files) {
        super(context, layoutResourceId, textViewResourceId, files);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.content = files;
        // Unlike the redirect adapter, this is filesDir itself without a "/redirects" suffix.
        rootdir = this.context.getFilesDir().toString();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public FileContainer getItem(int position) {
        return content.get(position);
    }

    @Override
    public View getView(final int position, View row,
                        ViewGroup parent) {

        View view = inflater.inflate(myR.layout.rowfiles, parent, false);
        FileContainer item = content.get(position);
        TextView smallline = (TextView) view.findViewById(myR.id.name);
        smallline.setText(item.toString());

        boolean shouldanimate = true;

        // isFile and isSMBDirectory are separate checks, so an item matching both ends up with the
        // SMB directory look, and a placebo match below can overwrite either.
        if(item.isFile()){
            ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
            imageView.setImageResource(myR.drawable.file);
            TextView textView = (TextView) view.findViewById(myR.id.type);
            textView.setText("File");
        }
        if(item.isSMBDirectory()) {
            ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
            imageView.setImageResource(myR.drawable.smbfolder_drawable);
            TextView textView = (TextView) view.findViewById(myR.id.type);
            textView.setText("SMB Directory");
        }
        if(item.isPlacebo()){
            // Placebo kinds are tried in a fixed order and only the first match applies; the isSMB
            // case sets just the icon and leaves the type text at its layout default.
            if(item.isUp()){
                shouldanimate = false;
                ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
                imageView.setImageResource(myR.drawable.up);
                TextView textView = (TextView) view.findViewById(myR.id.type);
                textView.setText("Go up");
            }else if(item.isSMB()){
                ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
                imageView.setImageResource(myR.drawable.smbfolder_drawable);
            }else if(item.isMainDevice()){
                ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
                imageView.setImageResource(myR.drawable.smb);
                TextView textView = (TextView) view.findViewById(myR.id.type);
                textView.setText("SMB");
            }else if(item.isCreateDevice()){
                ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
                imageView.setImageResource(myR.drawable.newsmb);
                TextView textView = (TextView) view.findViewById(myR.id.type);
                textView.setText("Click here to add a new SMB Device");
            }else if(item.isDevice()){
                ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
                imageView.setImageResource(myR.drawable.smbfolder_drawable);
                TextView textView = (TextView) view.findViewById(myR.id.type);
                textView.setText("SMB Device");
            }else if(item.isHome()){
                shouldanimate = false;
                ImageView imageView = (ImageView) view.findViewById(myR.id.imageView);
                imageView.setImageResource(myR.drawable.home);
                TextView textView = (TextView) view.findViewById(myR.id.type);
                textView.setText("Home");
            }
        }
        // each item is animated only the first time it is shown
        if(shouldanimate&&!item.animated) {
            item.setAnimated(true);
            animation = AnimationUtils.loadAnimation(context, myR.anim.pushup_in);
            view.startAnimation(animation);
        }
        return super.getView(position, view, parent);
    }
}

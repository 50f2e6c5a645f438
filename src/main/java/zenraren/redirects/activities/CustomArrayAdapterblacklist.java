/*
 * Lists plain strings using the row_black layout, giving each row the global icon. The row's text
 * is not set here; the base ArrayAdapter writes each string into the label whose id was passed to
 * the constructor.
 */
package zenraren.redirects.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import zenraren.redirects.app.myR;

public class CustomArrayAdapterblacklist extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    private List<String> content;
    String directory;

    public CustomArrayAdapterblacklist(Context c, int Layout, int textView, List<String> files) {
        super(c, Layout, textView, files);
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = c;
        this.content = files;
        this.directory = context.getFilesDir() + "/redirect";
    }

    @Override
    public int getCount() {
        return this.content.size();
    }

    @Override
    public String getItem(int index) {
        return this.content.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflated row goes to the base getView as convertView, so ArrayAdapter reuses it and
        // fills in getItem(position) rather than inflating its own row.
        View row = inflater.inflate(myR.layout.row_black, parent, false);

        ((ImageView) row.findViewById(myR.id.imageView2)).setImageResource(myR.drawable.global);

        return super.getView(position, row, parent);
    }
}

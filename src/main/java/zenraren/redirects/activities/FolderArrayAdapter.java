/*
 * Lists strings using the row_redirects layout with the history icon and a dark gray file_name
 * label, then lets the base ArrayAdapter fill the text of the field whose id was passed to the
 * constructor.
 */
package zenraren.redirects.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zenraren.redirects.app.myR;

public class FolderArrayAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    private List<String> content;

    public FolderArrayAdapter(Context c, int Layout, int textView, List<String> files) {
        super(c, Layout, textView, files);
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = c;
        this.content = files;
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

            // The row built here becomes the convertView for the base getView, so its icon, prefix
            // text and color stay unless the base class writes over that same label.
            View row = inflater.inflate(myR.layout.row_redirects, parent, false);

            ((ImageView) row.findViewById(myR.id.imageView)).setImageResource(myR.drawable.history);

            TextView fileName = (TextView) (row.findViewById(myR.id.file_name));
            fileName.setText(" -   " + this.content.get(0));
            fileName.setTextColor(context.getResources().getColor(myR.color.darkgray));

        return super.getView(position, row, parent);
    }
}

/*
 * Lists strings, such as the undo log file names given by fragment_history, using the row_undo
 * layout with the history icon and a dark gray undo_name label. The base ArrayAdapter fills in
 * each row's text.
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

public class CustomArrayAdapterhistory extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    private List<String> content;
    String directory;

    public CustomArrayAdapterhistory(Context c, int Layout, int textView, List<String> files) {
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


            // A new row is inflated on every call and passed on as convertView, so ArrayAdapter's
            // getView keeps these icon and color settings and only writes the item's text.
            View row = inflater.inflate(myR.layout.row_undo, parent, false);

            ((ImageView) row.findViewById(myR.id.imageView2)).setImageResource(myR.drawable.history);

            TextView fileName = (TextView) (row.findViewById(myR.id.undo_name));
            // fragment_history passes undo_name as the text field id, so this colored label is the
            // one the base class fills with the file name.
            fileName.setTextColor(context.getResources().getColor(myR.color.darkgray));

        return super.getView(position, row, parent);
    }
}

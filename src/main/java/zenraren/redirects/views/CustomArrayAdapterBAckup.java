/*
 * Lists backup names by inflating a fresh row_backups for each position and letting
 * ArrayAdapter.getView fill in the item string.
 */
package zenraren.redirects.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import zenraren.redirects.app.myR;

public class CustomArrayAdapterBAckup extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private Context context;
    private List<String> content;
    private String rootdir;




    public CustomArrayAdapterBAckup(Context context, int layoutResourceId, int textViewResourceId, List<String> files) {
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

        // Ignores the recycled row and inflates a new one each time; the text is set only by the
        // super call.
        View view = inflater.inflate(myR.layout.row_backups, parent, false);

        return super.getView(position, view, parent);
    }
}

/*
 * Lists HostName entries using the row_preview layout, putting each entry's text in the name label
 * and its ip field in the label with id type. Count and items come from the list passed to the
 * constructor, so edits to it show after notifyDataSetChanged.
 */
package zenraren.redirects.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import zenraren.redirects.app.myR;
import zenraren.redirects.variables.HostName;

public class CustomArrayAdapterPr extends ArrayAdapter<HostName> {

    private LayoutInflater inflater;
    private Context context;
    private List<HostName> content;
    String directory;

    public CustomArrayAdapterPr(Context c, int Layout, int textView, List<HostName> files) {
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
    public HostName getItem(int index) {
        return this.content.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and passes it to the base getView as convertView, so
        // ArrayAdapter fills this row and also writes the item's text into the label whose id was
        // given as textView.
        View row = inflater.inflate(myR.layout.row_preview, parent, false);

        TextView Name = (TextView)row.findViewById(myR.id.name);
        Name.setText(content.get(position).toString());

        TextView ip = (TextView)row.findViewById(myR.id.type);
        ip.setText(content.get(position).ip);

        return super.getView(position, row, parent);
    }
}

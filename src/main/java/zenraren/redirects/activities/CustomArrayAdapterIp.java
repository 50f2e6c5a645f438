/*
 * Lists HostName entries, building each row from the row_ip layout with the entry's text in the
 * hostname label and its ip field in the ip label. getCount and getItem read the list object given
 * to the constructor, so edits to that list appear after notifyDataSetChanged.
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

public class CustomArrayAdapterIp extends ArrayAdapter<HostName> {

    private LayoutInflater inflater;
    private Context context;
    private List<HostName> content;
    String directory;

    public CustomArrayAdapterIp(Context c, int Layout, int textView, List<HostName> files) {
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

        // A fresh row is inflated on each call and handed to the base getView as convertView, so
        // ArrayAdapter fills this row instead of inflating one; it also sets the label whose id
        // was passed as textView to the item's text.
        View row = inflater.inflate(myR.layout.row_ip, parent, false);

        TextView Name = (TextView)row.findViewById(myR.id.hostname);
        Name.setText(content.get(position).toString());

        TextView ip = (TextView)row.findViewById(myR.id.ip);
        ip.setText(content.get(position).ip);

        return super.getView(position, row, parent);
    }
}

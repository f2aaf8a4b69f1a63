/*
 * Draws each DasaruItem as a row showing its name. It reuses a recycled row when one is given and
 * inflates the configured layout otherwise. The item is attached as the text view's tag.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class DasaruItemAdapter extends ArrayAdapter<DasaruItem> {
    Context mContext;
    int layout_id;
    DasaruItem data[] = null;
    
    public DasaruItemAdapter(Context context, int layout_Id, DasaruItem[] data) {
        super(context, layout_Id, data);
        this.mContext = context;
        this.layout_id = layout_Id;
        this.data = data;
    }

    @Override    
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;        
        if(row == null){
            // mContext is cast to Activity to get its inflater, so the adapter must be built with
            // an Activity context.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();            
            row = inflater.inflate(layout_id, parent, false);            
        }
        
        DasaruItem item = data[position];

        TextView textViewItem = row.findViewById(R.id.dasaruItemTextView);
        textViewItem.setText(item.name_);
        // The tag lets click handlers recover the full item from the row's text view.
        textViewItem.setTag(item);
        
        return row;
    }

}

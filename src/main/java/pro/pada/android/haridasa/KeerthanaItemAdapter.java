/*
 * Binds KeerthanasItem objects to list rows, showing the trimmed title and a light grey dasaru
 * name looked up through Utils for each row.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class KeerthanaItemAdapter extends ArrayAdapter<KeerthanasItem> {

    Context mContext;
    int layout_id;
    List<KeerthanasItem> data = null;

    public KeerthanaItemAdapter(Context context, int layout_Id, List<KeerthanasItem> data) {
        super(context, layout_Id, data);
        mContext = context;
        layout_id = layout_Id;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view; the cast requires that the
            // adapter was built with an Activity context.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(layout_id, parent, false);
        }

        KeerthanasItem item = data.get(position);

        TextView textViewItem = convertView.findViewById(R.id.keerthanaItemTextView);

        // Titles are trimmed for display only; item.title_ keeps any surrounding spaces.
        textViewItem.setText(item.title_.trim());

        // The bound item is stored on the view so later code can get it from the row's text view.
        textViewItem.setTag(item);

        // Set the text for the view.
        TextView keerthanaItemDasaruNameTextView = convertView.findViewById(R.id.keerthanaItemDasaruNameTextView);

        // Side effect: the looked-up name is written back into the item each time the row is
        // bound.
        item.dasaru_name = Utils.getDasaruName(convertView.getContext(), item.dasaru_id_);

        keerthanaItemDasaruNameTextView.setText(item.dasaru_name);

        keerthanaItemDasaruNameTextView.setTextColor(Color.LTGRAY);

        return convertView;
    }
}

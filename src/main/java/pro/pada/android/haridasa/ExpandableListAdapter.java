/*
 * Adapts a list of header strings and a map from header to child strings for an expandable list
 * view. A group position indexes the header list, and the header found there is the key for that
 * group's children in the map. Both collections are held by reference, so the caller's lists
 * remain the data source. Group rows and child rows are drawn by one helper that either reuses a
 * recycled TextView or inflates the given layout.
 */
package pro.pada.android.haridasa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are the header strings in order; the children of a group are the texts stored under its
 * header.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Activity mContext;
    private List<String> mListDataHeader;
    private HashMap<String, List<String>> mListDataChild;

    public ExpandableListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        mContext = context;
        mListDataHeader = listDataHeader;
        mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map counts as zero children rather than failing.
        List<String> children = mListDataChild.get(mListDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return rowView(R.layout.list_group, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return rowView(R.layout.list_item, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View rowView(int layoutId, String text, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A fresh row is inflated against the parent for its
        // layout params but is not attached. The layout's root view must be a TextView for the
        // cast to hold.
        TextView row = (TextView) (convertView != null ? convertView : mContext.getLayoutInflater().inflate(layoutId, parent, false));
        row.setText(text);
        return row;
    }
}

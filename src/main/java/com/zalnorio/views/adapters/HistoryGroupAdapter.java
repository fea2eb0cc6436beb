package com.zalnorio.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalnorio.browser.History;

import java.util.LinkedList;

/**
 * History screen list: one group per age group (named by setGroupNames, with its item count),
 * each child a visited page with its title and URL. A child's id is the history item's id.
 */
public class HistoryGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Null until setGroups, so it must be set before the list asks for counts.
     */
    private LinkedList<LinkedList<History.HistoryItem>> groups;
    /**
     * Indexed by group position; there must be a name for each group.
     */
    private String[] groupNames;

    public HistoryGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(LinkedList<LinkedList<History.HistoryItem>> groups) {
        this.groups = groups;
    }

    public void setGroupNames(String[] groupNames) {
        this.groupNames = groupNames;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group position is the id, so group ids follow the list's order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The history item's own id, so a child click can find its item.
        return groups.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are positions and change when the groups are set again.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                groupNames[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,
                    parent, false);
        }
        History.HistoryItem item = groups.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getUrl());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for taps to reach the child click listener.
        return true;
    }
}

/*
 * Keeps the groups of an expandable list as ListAdapterBase.ItemHolder pairs of group data and
 * state. The group count, group lookup and ids all come from that list, and subclasses supply the
 * children and the group and child views.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the expandable lists whose groups are items of a group and its state: counts, ids and clearing.
 */
public abstract class GroupListAdapter<G, S> extends BaseExpandableListAdapter {

    protected final LayoutInflater inflater;
    protected final List<ListAdapterBase.ItemHolder<G, S>> groups = new ArrayList<ListAdapterBase.ItemHolder<G, S>>();

    protected GroupListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only empties the list; the view is not told until notifyDataSetChanged runs, which destory
     * adds.
     */
    public void clear() {
        groups.clear();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public ListAdapterBase.ItemHolder<G, S> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Ids are just positions, which is why hasStableIds returns false: an id does not follow a
     * group when the list changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The screen calls it to drop all groups and refresh the view in one step.
     */
    public void destory() {
        clear();
        notifyDataSetChanged();
    }
}

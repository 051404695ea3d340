/*
 * Drives an expandable list of chapter groups. For each group it keeps a parallel list of child
 * adapter items, filled lazily from the group's own chapters. Group rows show a range title, an
 * expand arrow and either a group check box or the all-downloaded text, while child rows reuse
 * ChapterListAdapter's binding. Check box clicks write the new state into the group or chapter
 * state object, then pass control to the item's listener with the positions as extra arguments.
 * groups and children must stay index-aligned, so groups go in only through addItemGroup and are
 * emptied through clear.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.pelverix.R;
import com.pelverix.holder.ChapterGroupState;
import com.pelverix.holder.ChapterItemState;
import com.pelverix.model.BatchDownloadGroup;
import com.pelverix.model.OnLineChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch download list: groups of chapters ("第1-20章", with an expand arrow, a check box that checks the whole
 * group and an "all downloaded" mark) and their chapters. Checking a group or a chapter's box tells its state
 * listener (params: group position[, child position]).
 */
public class ChapterGroupAdapter extends GroupListAdapter<BatchDownloadGroup, ChapterGroupState> {

    /**
     * Suffix for the range title; a null constructor argument falls back to "章".
     */
    private final String unit;
    /**
     * Cache of child items, one list per group at the same index as groups. Each inner list only
     * grows.
     */
    private final List<List<AdapterItem<OnLineChapterInfo, ChapterItemState>>> children =
            new ArrayList<List<AdapterItem<OnLineChapterInfo, ChapterItemState>>>();

    public ChapterGroupAdapter(Context context, String unit) {
        super(context);
        this.unit = unit == null ? "章" : unit;
    }

    /**
     * Adds the group holder and an empty child list together so both lists keep the same length. A
     * group added to groups any other way would make children.get fail in childItems.
     */
    public void addItemGroup(BatchDownloadGroup group, ChapterGroupState state,
                             OnAdapterItemStateChangeListener<BatchDownloadGroup, ChapterGroupState> listener) {
        ListAdapterBase.ItemHolder<BatchDownloadGroup, ChapterGroupState> h =
                new ListAdapterBase.ItemHolder<BatchDownloadGroup, ChapterGroupState>(group, state);
        h.setListener(listener);
        groups.add(h);
        children.add(new ArrayList<AdapterItem<OnLineChapterInfo, ChapterItemState>>());
    }

    @Override
    public void clear() {
        // Both lists are cleared together so indices line up again after the next additions.
        super.clear();
        children.clear();
    }

    /**
     * The chapters of a group as adapter items; the chapters the group gained since the last call are added.
     */
    private List<AdapterItem<OnLineChapterInfo, ChapterItemState>> childItems(int groupPosition) {
        BatchDownloadGroup g = groups.get(groupPosition).getData();
        List<AdapterItem<OnLineChapterInfo, ChapterItemState>> list = children.get(groupPosition);
        // Starts at the cached size, so only chapters past it are wrapped. With 20 cached and the
        // group now reporting 25, indices 20 to 24 are added and the first 20 holders keep their
        // state objects. If the count drops, nothing is removed.
        for (int i = list.size(); i < g.getChildCount(); i++) {
            ListAdapterBase.ItemHolder<OnLineChapterInfo, ChapterItemState> h =
                    new ListAdapterBase.ItemHolder<OnLineChapterInfo, ChapterItemState>(g.getChild(i), g.getChildState(i));
            // The group gives the listener back as a plain Object, so it is attached only when it
            // is a state-change listener.
            Object l = g.getChildListener(i);
            if (l instanceof OnAdapterItemStateChangeListener) {
                h.setListener((OnAdapterItemStateChangeListener<OnLineChapterInfo, ChapterItemState>) l);
            }
            list.add(h);
        }
        return list;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts from the group's data, not from the cache, so getChild fills the cache on demand.
        return groups.get(groupPosition).getData().getChildCount();
    }

    @Override
    public AdapterItem<OnLineChapterInfo, ChapterItemState> getChild(int groupPosition, int childPosition) {
        return childItems(groupPosition).get(childPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_batch_down_group, parent, false);
        }
        ImageView indicator = (ImageView) convertView.findViewById(R.id.item_batch_down_group_iv);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.item_batch_down_group_status_select_cb);
        TextView downStatus = (TextView) convertView.findViewById(R.id.item_batch_down_group_status_download_tv);
        TextView name = (TextView) convertView.findViewById(R.id.item_batch_down_group_title_tv);
        final ListAdapterBase.ItemHolder<BatchDownloadGroup, ChapterGroupState> item = groups.get(groupPosition);
        BatchDownloadGroup g = item.getData();
        ChapterGroupState state = item.getState();
        indicator.setImageResource(isExpanded ? R.drawable.ic_arrow_new_down : R.drawable.ic_arrow_new_up);
        name.setText("第" + g.getStartTitle() + "-" + g.getEndTitle() + unit);
        downStatus.setText("已全部下载");
        // A focusable check box inside a list row would take the row's clicks, which the list
        // needs to expand and collapse the group.
        check.setFocusable(false);
        // Clearing the previous listener stops a recycled row from acting on the group it showed
        // before.
        check.setOnClickListener(null);
        // A fully downloaded group hides its box and forces its stored check to false, so it
        // cannot stay selected.
        if (g.isAllDownloaded()) {
            downStatus.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            if (state != null) {
                state.setChecked(false);
            }
        } else {
            downStatus.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            check.setChecked(state != null && state.isChecked());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is written before the listener runs, so the listener sees the new
                    // value and receives the group position as its parameter. Without a listener
                    // the adapter redraws itself instead.
                    if (item.getState() != null) {
                        item.getState().setChecked(check.isChecked());
                    }
                    if (item.getListener() != null) {
                        item.getListener().onStateChanged(item, v, groupPosition);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter_group_adapter_child, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_chapter_group_adapter_child_title);
        TextView status = (TextView) convertView.findViewById(R.id.item_chapter_group_adapter_child_status);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.item_chapter_group_adapter_child_check);
        // getChild goes through childItems, so drawing a child also extends the cache.
        final AdapterItem<OnLineChapterInfo, ChapterItemState> item = getChild(groupPosition, childPosition);
        ChapterListAdapter.bindChapter(convertView, title, status, check, item.getData(), item.getState());
        check.setClickable(true);
        check.setFocusable(false);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterItemState s = item.getState();
                // A downloaded chapter or one with no state cannot be selected: the box is
                // unticked again and the state is left as it was.
                if (s != null && !s.isDownloaded()) {
                    s.setSelected(check.isChecked());
                } else {
                    check.setChecked(false);
                }
                // Only an ItemHolder carries a listener, which receives the group and child
                // positions. The adapter then always redraws, even when a listener ran, unlike the
                // group row.
                if (item instanceof ListAdapterBase.ItemHolder
                        && ((ListAdapterBase.ItemHolder<OnLineChapterInfo, ChapterItemState>) item).getListener() != null) {
                    ((ListAdapterBase.ItemHolder<OnLineChapterInfo, ChapterItemState>) item).getListener()
                            .onStateChanged(item, v, groupPosition, childPosition);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}

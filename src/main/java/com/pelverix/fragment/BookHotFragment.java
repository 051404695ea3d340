/*
 * Fetches the featured rows for one reading-preference id and shows them in a list, where each row
 * is drawn by a holder chosen from its layout type. onViewCreated stores this instance in a static
 * weak reference, takes the hobby from the arguments or else from the user's stored preference,
 * and starts load. Setting event 59 replaces the hobby and loads again. The loading and
 * reloadPending flags make a request made during a running load wait for it, then fetch once more.
 * The static helpers act on the live instance or report a tapped book to analytics.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.SimpleListActivity;
import com.pelverix.api.Api;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.HotHolder0;
import com.pelverix.holder.HotHolder10;
import com.pelverix.holder.HotHolder11;
import com.pelverix.holder.HotHolder12;
import com.pelverix.holder.HotHolder14;
import com.pelverix.holder.HotHolder15;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.holder.HotListHolder;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotStat;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.service.SettingService;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The featured tab ("精选"): the server's featured rows for the reader's hobby (HotList), each drawn by the
 * holder of its layout type: 0 three books, 10 tags, 11 rolling notices, 12 book bags, 14 book grid,
 * 15 banner (others: a plain book list). HotActivity shows it for one hobby ("hobby" argument);
 * EVENT_TYPE_59 from the library tab switches the hobby.
 */
public class BookHotFragment extends SuperFragment {

    public static final String CLASS_TAG = BookHotFragment.class.getName();
    public static final String ARG_HOBBY = "hobby";

    /**
     * These layout types each get their own view type: the index here is the id getItemViewType
     * returns. Every other layout type shares the extra id TYPES.length (6), which makes 7 view
     * types. ListView passes getView only views recycled from rows of the same view type, and
     * getView reuses any tagged holder, so a new layout case also needs its type listed here.
     */
    private static final int[] TYPES = {0, 10, 11, 12, 14, 15};

    /**
     * Points to the last instance whose view was created. scrollToFreeBooks reaches the fragment
     * through it and does nothing once the reference is empty.
     */
    private static WeakReference<BookHotFragment> current;

    private ListView listView;
    private TextView emptyView;
    private final List<HotModel> models = new ArrayList<HotModel>();
    private HotAdapter adapter;
    /**
     * Sent as HotList's "hobby" value and also passed to each book-bag holder when it is created.
     */
    private int hobby;
    /** Opens a row's book; held here because the holders keep only a weak reference to it. */
    private final HotModel.ClickCallBack bookClick = new HotModel.ClickCallBack() {
        @Override
        public void callback(Book book, int layoutType, int position, HotStat stat) {
            if (getActivity() != null && book != null) {
                startActivity(BookDetailsActivity.buildIntent(getActivity(), book, BookHotFragment.class.getSimpleName()));
            }
        }
    };
    private boolean loading;
    /** Set when the hobby changed while a load was running, so the new hobby is fetched after it. */
    private boolean reloadPending;

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        current = new WeakReference<BookHotFragment>(this);
        // An explicit argument wins over the stored preference, so a page opened for one hobby
        // keeps that hobby.
        hobby = getArguments() != null && getArguments().containsKey(ARG_HOBBY)
                ? getArguments().getInt(ARG_HOBBY) : UserUtil.getUserHobby();
        listView = (ListView) view.findViewById(R.id.act_simple_list_view);
        listView.setDivider(null);
        emptyView = (TextView) view.findViewById(R.id.act_simple_list_empty);
        adapter = new HotAdapter();
        listView.setAdapter(adapter);
        load();
    }

    /** Loads the featured rows of the current hobby. */
    public void load() {
        // While a load runs, this sets reloadPending to true so the call is repeated afterwards.
        // Without an activity, loading is false, so any pending reload is dropped and nothing is
        // fetched.
        if (loading || getActivity() == null) {
            reloadPending = loading;
            return;
        }
        loading = true;
        new SimpleListActivity.LoadTask<List<HotModel>>(getActivity(), emptyView) {
            @Override
            protected List<HotModel> performTask() throws Exception {
                // The Gson TypeToken carries the full List<HotModel> type, so Api.call can parse
                // the response array into HotModel elements and not into raw maps.
                return Api.call(new TypeToken<List<HotModel>>() {
                }.getType(), "HotList", "hobby", hobby);
            }

            @Override
            protected void onSuccess(List<HotModel> result) throws Exception {
                // Replaces the rows instead of appending to them. Null entries are skipped, and
                // each kept model gets bookClick so that its holders can open the book details.
                models.clear();
                if (result != null) {
                    for (HotModel m : result) {
                        if (m != null) {
                            m.setCcb(bookClick);
                            models.add(m);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty text shows only when no non-null row came back.
                emptyView.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setText("暂无内容");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failed load keeps the rows already on screen. The failure text appears only
                // when the list is empty.
                if (models.isEmpty() && emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("加载失败，请稍后重试");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // The flag is cleared before the pending load so that load is not deferred again.
                // It then fetches with the latest hobby, which a mid-load event may have changed.
                loading = false;
                if (reloadPending) {
                    reloadPending = false;
                    load();
                }
            }
        }.execute();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Only an Integer payload is taken as the new hobby id. If a load is already running, load
        // defers the fetch until it ends.
        if (event != null && event.getWhat() == SettingService.EVENT_TYPE_59 && event.getData() instanceof Integer) {
            hobby = (Integer) event.getData();
            load();
        }
    }

    /** The "FreeBook" landing: shows the featured row of free books (its title names them) of the live tab. */
    public static void scrollToFreeBooks() {
        // Selects the first row whose title contains "免费". Adapter positions equal indices in
        // models, so i is also the list position. If there is no live view or no such row, nothing
        // happens.
        BookHotFragment f = current == null ? null : current.get();
        if (f == null || f.listView == null) {
            return;
        }
        for (int i = 0; i < f.models.size(); i++) {
            String t = f.models.get(i).getTitle();
            if (t != null && t.contains("免费")) {
                f.listView.setSelection(i);
                return;
            }
        }
    }

    /** Counts a tap on a featured book by row title. */
    public static void reportBook(String fromTitle, String bookTitle) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The row title is the key and the book title its value, so each event carries a single
        // pair. A null on either side becomes "".
        map.put(fromTitle == null ? "" : fromTitle, bookTitle == null ? "" : bookTitle);
        AnalyticsUtil.onEvent(SupperApplication.getInstance(), "Feature_Book", map);
    }

    private class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPES.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps a layout type to its index in TYPES. For example, layout 14 gives 4, and an
            // unlisted layout such as 3 gives 6, the shared id.
            int t = models.get(position).getLayoutType();
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i] == t) {
                    return i;
                }
            }
            return TYPES.length;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotModel model = models.get(position);
            int type = model.getLayoutType();
            HotHolderBase holder;
            View view = convertView;
            // A new view and holder are built when nothing can be recycled or the recycled view's
            // tag is not a holder. Otherwise the tagged holder is reused and only rebound.
            if (view == null || !(view.getTag() instanceof HotHolderBase)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (type) {
                    case 0:
                        holder = new HotHolder0(position, type);
                        view = inflater.inflate(R.layout.item_hot_0, parent, false);
                        break;
                    case 10:
                        holder = new HotHolder10();
                        view = inflater.inflate(R.layout.item_hot_10, parent, false);
                        break;
                    case 11:
                        holder = new HotHolder11();
                        view = inflater.inflate(R.layout.item_hot_11, parent, false);
                        break;
                    case 12:
                        holder = new HotHolder12(hobby);
                        view = inflater.inflate(R.layout.item_hot_12, parent, false);
                        break;
                    case 14:
                        holder = new HotHolder14();
                        view = inflater.inflate(R.layout.item_hot_14, parent, false);
                        if (((ViewGroup) view).getChildCount() == 0) {
                            // the grid row draws into the first child of its container: a grid
                            ScrollbarGridView grid = new ScrollbarGridView(parent.getContext());
                            grid.setNumColumns(3);
                            ((ViewGroup) view).addView(grid);
                        }
                        break;
                    case 15:
                        holder = new HotHolder15();
                        view = inflater.inflate(R.layout.item_hot_15, parent, false);
                        break;
                    default:
                        // Any unlisted layout type gets a HotListHolder on a vertical LinearLayout
                        // built in code, with no inflated layout.
                        holder = new HotListHolder();
                        LinearLayout ll = new LinearLayout(parent.getContext());
                        ll.setOrientation(LinearLayout.VERTICAL);
                        view = ll;
                        break;
                }
                // The type is set before bindViews. The holder is stored as the tag so a recycled
                // view can find it again.
                holder.setLayoutType(type);
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                holder = (HotHolderBase) view.getTag();
            }
            holder.setModel(model);
            // Each layout type binds a different part of the model: tags for 10, the notice list
            // wrapped in a NoticeTmpModel for 11, bags for 12, the banner for 15, and books for 0,
            // 14 and any other type.
            switch (type) {
                case 10:
                    holder.bindData(model.getTags());
                    break;
                case 11:
                    NoticeTmpModel notice = new NoticeTmpModel();
                    notice.setLst(model.getBuglets());
                    holder.bindData(notice);
                    break;
                case 12:
                    holder.bindData(model.getBags());
                    break;
                case 15:
                    holder.bindData(model.getBanner());
                    break;
                default:
                    holder.bindData(model.getBooks());
                    break;
            }
            // Every row, new or recycled, is bound and loads its images after the typed data is
            // set.
            holder.bindData();
            holder.loadImages();
            return view;
        }
    }
}

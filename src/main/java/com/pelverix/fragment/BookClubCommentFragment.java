package com.pelverix.fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.ScreenRows;
import com.pelverix.activity.SimpleListActivity.Row;
import com.pelverix.adapter.FragmentBookClubMyCommentAdapter;
import com.pelverix.adapter.FragmentBookClubSpecialAdapterNew;
import com.pelverix.api.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of book reviews in the book club: in BookClubSpecialActivity the book's reviews, or in its seek
 * mode the book requests, sorted by the "order" argument (0 all, 1 hot, 2 new); or with the "mine"
 * argument the reviews the user wrote. A tap opens the review's (or request's) discussion.
 */
public class BookClubCommentFragment extends SimpleListFragment {

    private boolean mine() {
        return getArguments() != null && getArguments().getBoolean(FragmentBookClubMyCommentAdapter.ARG_MINE, false);
    }

    private BookClubSpecialActivity club() {
        return getActivity() instanceof BookClubSpecialActivity ? (BookClubSpecialActivity) getActivity() : null;
    }

    private boolean seek() {
        return club() != null && club().isSeekMode();
    }

    private int order() {
        return getArguments() == null ? 0 : getArguments().getInt(FragmentBookClubSpecialAdapterNew.ARG_ORDER, 0);
    }

    /** Pulled from the top of the club screen: load again. */
    public void onTopRefresh() {
        reloadRows();
    }

    @Override
    protected String getEmptyText() {
        return mine() ? "还没有发表书评" : "暂无书评";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        JsonElement r = mine() ? Api.call("MyComments", "type", 2, "page", 1)
                : seek() ? Api.call("BookClubList", "order", order(), "page", 1)
                : Api.call("BookComments", "bookId", club() == null ? "" : club().getBookId(), "order", order(), "page", 1);
        List<Row> rows = new ArrayList<Row>();
        for (JsonElement e : ScreenRows.array(r, "comments")) {
            JsonObject o = e.getAsJsonObject();
            String book = o.has("book") && o.get("book").isJsonObject() ? "《" + ScreenRows.str(o.getAsJsonObject("book"), "title") + "》 " : "";
            String title = seek() ? "" : ScreenRows.str(o, "title");
            rows.add(new Row(book + (title.length() > 0 ? title : ScreenRows.str(o, "content")),
                    ScreenRows.str(o, "userName") + "  " + ScreenRows.str(o, "date") + "  赞 " + ScreenRows.str(o, "up")
                            + "  回复 " + ScreenRows.str(o, "reply"), o));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        JsonObject o = (JsonObject) row.data;
        startActivity(seek() ? DiscussDetailActivity.createIntent(getActivity(), ScreenRows.str(o, "commentId", "id"), getClass().getSimpleName())
                : DiscussDetailActivity.createBookIntent(getActivity(), ScreenRows.str(o, "commentId", "id"), ScreenRows.str(o, "title"), getClass().getSimpleName()));
    }
}

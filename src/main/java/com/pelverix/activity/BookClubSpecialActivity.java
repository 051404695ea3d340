/*
 * Hosts either the seek-book board or one book's review board, and the intent action picks which.
 * The two factory methods set that action. onActionBarCreate reads the extras into bookId,
 * bookTitle and coverUrl, then builds the title and, for non-cartoon reviews, a share item.
 * onCreate sets the bottom button's text and a two-tab pager, each tab with its own sort order.
 * The bottom button sends temporary users to log in and everyone else to the publish screen for
 * the current mode. When the publish screen posts REFRESH_EVENT_WHAT, executeEvent reloads every
 * tab fragment.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubSpecialAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.enums.PostOrderType;
import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.model.BookClub;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书荒/书评入口Activity<br>
 */
public class BookClubSpecialActivity extends SupperActivity {
    /**
     * This is the event code that the seek-book publish screen sends on success; executeEvent
     * reloads every tab when it receives it.
     */
    public static final int REFRESH_EVENT_WHAT = 101;

    /**
     * The intent action selects the mode: ACTION_SEEK for seek posts and ACTION_COMMENT for one
     * book's reviews.
     */
    private static final String ACTION_SEEK = "seek";

    private static final String ACTION_COMMENT = "comment";

    /**
     * bookId, bookTitle and coverUrl are filled from the intent in onActionBarCreate, not in
     * onCreate.
     */
    private String bookId;

    private String bookTitle;

    private String coverUrl;

    private Bitmap coverBitmap;

    ViewPagerIndicator indicator;
    ViewPager viewPager;
    View bottomLayout;
    TextView bottomTextView;

    @Override
    protected void initView() {
        super.initView();
        indicator = (ViewPagerIndicator) findViewById(R.id.act_act_book_club_special_indicator);
        viewPager = (ViewPager) findViewById(R.id.act_book_club_special_viewPager);
        bottomLayout = findViewById(R.id.act_book_club_special_bottom_layout);
        bottomTextView = (TextView) findViewById(R.id.act_book_club_special_llLayout);
    }

    public static Intent newSeekIntent(Context context, String title) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.setAction(ACTION_SEEK);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent newCommentIntent(Context context, BookClub data) {
        // Defaults isCartoon to false, which keeps the share item in the action bar.
        return newCommentIntent(context, data, false);
    }

    public static Intent newCommentIntent(Context context, BookClub data,
                                          boolean isCartoon) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.setAction(ACTION_COMMENT);
        Bundle bundle = new Bundle();
        // The BookClub is stored serialized under "data", and onActionBarCreate reads it back with
        // the same key.
        bundle.putSerializable("data", data);
        bundle.putBoolean("isCartoon", isCartoon);
        intent.putExtras(bundle);
        return intent;
    }

    public boolean isSeekMode() {
        // Compares against the intent action, so any action other than ACTION_SEEK, including
        // null, counts as review mode.
        return ACTION_SEEK.equals(getIntent().getAction());
    }

    public String getBookId() {
        // Empty strings are returned as null, so callers need only a null check; in seek mode
        // bookId is always null.
        return StringUtil.isEmpty(bookId) ? null : bookId;
    }

    public String getBookTitle() {
        return StringUtil.isEmpty(bookTitle) ? null : bookTitle;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomLayout.setVisibility(View.VISIBLE);
        setupTabPager();
        if (isSeekMode())
            bottomTextView.setText("发布书荒");
        else
            bottomTextView.setText("发表评论");

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temporary users are sent to log in first. Everyone else goes to the seek-book
                // publisher or to CommentsAddActivity, depending on the mode.
                if (isTempUser()) {
                    startActivity(LoginActivityNew.getLaunchIntent(BookClubSpecialActivity.this));
                } else {
                    if (isSeekMode())
                        startActivity(BookClubIssuedSeekBookActivity.newIntent(BookClubSpecialActivity.this));
                    else {
                        // Passes on the bookId and bookTitle that onActionBarCreate stored.
                        startActivity(CommentsAddActivity.createIntent(BookClubSpecialActivity.this, bookId, bookTitle));
                    }
                }
            }
        });

    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        boolean isCartoon = false;

        // In review mode the fields come from the serialized BookClub. In seek mode only the title
        // extra is used, and bookId is cleared.
        if (ACTION_COMMENT.equals(getIntent().getAction())) {
            BookClub data = (BookClub) getIntent().getSerializableExtra("data");
            isCartoon = getIntent().getBooleanExtra("isCartoon", false);
            bookId = data.getBookId();
            bookTitle = data.getBookTitle();
            coverUrl = data.getBookCoverURL();
        } else if (ACTION_SEEK.equals(getIntent().getAction())) {
            bookId = null;
            bookTitle = getIntent().getStringExtra("title");
        }
        ActionBarMenu bar = new ActionBarMenu(bookTitle);
        // The share icon appears only for non-cartoon review mode; seek mode and cartoons get a
        // plain title bar.
        if (!isSeekMode() && !isCartoon) {
            List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
            ActionBarMenu.ItemView item1 = new ActionBarMenu.ItemView(createShareIcon());
            item1.setClickable(true);
            items.add(item1);
            bar.setItems(items);
        }
        return bar;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // super.executeEvent already runs before this null check.
        if (null == event) return;
        if (event.getWhat() == REFRESH_EVENT_WHAT) {
            // reload every tab after a new post was published
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (viewPager == null) return;
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter == null) return;
                    if (adapter instanceof FragmentBookClubSpecialAdapterNew) {
                        FragmentBookClubSpecialAdapterNew realAdapter = (FragmentBookClubSpecialAdapterNew) adapter;
                        List<BookClubCommentFragment> fragments = realAdapter.getFragments();
                        if (fragments != null && fragments.size() > 0) {
                            for (BookClubCommentFragment fragment : fragments) {
                                // Every fragment reloads from the top, so both sort tabs can show
                                // the new post.
                                fragment.onTopRefresh();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleCoverBitmap();
    }

    private void recycleCoverBitmap() {
        // The isRecycled check makes a repeat call harmless, and the field is cleared in every
        // case.
        if (coverBitmap != null && !coverBitmap.isRecycled())
            coverBitmap.recycle();
        coverBitmap = null;
    }

    private void setupTabPager() {
        List<String> titles;
        int[] orders;
        // titles and orders pair by index. In seek mode tab 0 "最新" loads PostOrderType.New and tab
        // 1 "最热" loads PostOrderType.Hot. Review mode pairs "热门" with CommentOrderType.Hot and
        // "全部" with CommentOrderType.All.
        if (isSeekMode()) {
            titles = Arrays.asList("最新", "最热");
            orders = new int[]{PostOrderType.New.getValue(), PostOrderType.Hot.getValue()};
        } else {
            titles = Arrays.asList("热门", "全部");
            orders = new int[]{CommentOrderType.Hot.getValue(), CommentOrderType.All.getValue()};
        }
        FragmentBookClubSpecialAdapterNew adapter = new FragmentBookClubSpecialAdapterNew(getSupportFragmentManager(), orders);

        viewPager.setAdapter(adapter);

        indicator.setTabTitles(titles);

        // The indicator opens on tab 0, which is the first entry of titles and orders.
        indicator.setViewPager(viewPager, 0);
    }
}

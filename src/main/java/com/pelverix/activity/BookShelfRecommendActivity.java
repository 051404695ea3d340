package com.pelverix.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CardStackAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.RecommendBookItem;
import com.pelverix.model.RecommendEmptyItem;
import com.pelverix.model.RecommendGuideItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.AddBookToShelfTask;
import com.pelverix.task.RecommendBooksTask2;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.CustomCircleView;
import com.pelverix.widget.cardview.StackCardsView;
import com.pelverix.widget.cardview.CardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows recommended books as a swipeable card stack. On first use, two guide cards come before the
 * books. A final "no more" card ends the stack, and swiping it closes the screen. Book cards
 * accept any of the four directions (dismissDir 15 = 1|2|4|8).
 */
public class BookShelfRecommendActivity extends SupperActivity implements View.OnClickListener, StackCardsView.OnCardSwipedListener {
    private CardStackAdapter cardAdapter;
    private final List<RecommendBook> books = new ArrayList<RecommendBook>();

    private RecommendBookItem.OnStacksCardViewItemClickListener itemClickListener = new RecommendBookItem.OnStacksCardViewItemClickListener() {

        @Override
        public void onCardItemClick(String bookId, String bookTitle) {
            // Only the top card may open details. A click whose book id does not match the top
            // card is ignored.
            CardItem cardItem = cardAdapter.getItem(0);
            if (cardItem != null && cardItem instanceof RecommendBookItem) {
                if (bookId.equals(((RecommendBookItem) cardItem).getBookId())) {
                    Intent intent = new Intent(BookShelfRecommendActivity.this, BookDetailsActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("bookTitle", bookTitle);
                    intent.putExtra("debug_from", "3_" + BookShelfRecommendActivity.class.getSimpleName());
                    SupperActivity.putSfExtra(SF.create("005"), intent);
                    // Kept so that a RESULT_OK from the details screen can mark this book handled
                    // and press the collect button for it.
                    pendingBookId = bookId;
                    startActivityForResult(intent, REQUEST_BOOK_DETAIL);
                    AnalyticsUtil.logEvent("Today_Card_Click", bookTitle);
                }
            }
        }
    };

    private static final int REQUEST_BOOK_DETAIL = 1003;

    /**
     * Set when the like / dislike button removed the card, so the slide event is not reported.
     */
    private boolean likeReported;
    private boolean dislikeReported;
    private String pendingBookId;

    ImageView closeImage;
    StackCardsView cardsView;
    CustomCircleView delCircle;
    CustomCircleView collectCircle;
    LinearLayout bottomLayout;
    LinearLayout lookedLayout;
    TextView readCountView;
    TextView topTitle;
    private boolean showingGuide;
    /**
     * Keys are ids of books already handled, and values are always "". Loaded books with such an
     * id are skipped, and a collect swipe on one does not add it again.
     */
    private Map<String, String> handledBookIds;
    float radiusRange;
    private int minRadius;
    private float maxRadius;

    @Override
    protected void initView() {
        super.initView();
        closeImage = (ImageView) findViewById(R.id.id_bf_recommend_close_iv);
        cardsView = (StackCardsView) findViewById(R.id.act_bf_recommend_view);
        readCountView = (TextView) findViewById(R.id.id_bf_recommend_looked_tv);
        delCircle = (CustomCircleView) findViewById(R.id.act_bf_commend_del);
        collectCircle = (CustomCircleView) findViewById(R.id.act_bf_commend_collect);
        bottomLayout = (LinearLayout) findViewById(R.id.act_bf_recommend_bottom);
        lookedLayout = (LinearLayout) findViewById(R.id.id_bf_recommend_looked_layout);
        topTitle = (TextView) findViewById(R.id.id_bg_recommend_top_layout);
    }

    public static android.content.Intent createIntent(android.content.Context context, String title) {
        Intent intent = new Intent(context, BookShelfRecommendActivity.class);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bf_recommend;
    }

    private void initSwipeCircles() {
        // The circles grow from minRadius to maxRadius as a swipe progresses. At density 2.0 that
        // is 60 px to 80 px minus the stroke width. With a 4 px stroke, maxRadius is 76 and
        // radiusRange is 16.
        minRadius = ScreenUtil.dip2px(this, 30);
        maxRadius = ScreenUtil.dip2px(this, 40) - delCircle.getStrokeWidth();
        radiusRange = maxRadius - minRadius;
        cardsView.addOnCardSwipedListener(BookShelfRecommendActivity.this);
        delCircle.setOnClickListener(BookShelfRecommendActivity.this);
        collectCircle.setOnClickListener(BookShelfRecommendActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSwipeCircles();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        topTitle.setText(title);
        cardAdapter = new CardStackAdapter();
        cardsView.setAdapter(cardAdapter);
        closeImage.setOnClickListener(this);
        loadRecommendCards();
    }

    /**
     * Created lazily. onDestroy sets the field to null, so a later call starts with an empty map.
     */
    public Map<String, String> getHandledBookIds() {
        if (handledBookIds == null) {
            handledBookIds = new HashMap<String, String>();
        }
        return handledBookIds;
    }

    /**
     * Loads this recommendations and fills the card stack, or shows a message card.
     */
    private void loadRecommendCards() {
        new RecommendBooksTask2(this) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                loadBooks((List<RecommendBook>) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载数据...");
            }

            protected void loadBooks(List<RecommendBook> books) throws Exception {
                super.onSuccess(books);
                // A null or empty result shows a single failure card instead of books.
                if (books == null || books.size() == 0) {
                    List<CardItem> emptyRetryItems = new ArrayList<CardItem>();
                    emptyRetryItems.add(new RecommendEmptyItem(BookShelfRecommendActivity.this, "数据获取失败，请稍后再试!"));
                    cardAdapter.setItems(emptyRetryItems);
                } else {
                    handledBookIds = getHandledBookIds();
                    for (RecommendBook book : books) {
                        // Books already handled are left out. If none remain, only the "all
                        // already on shelf" card is shown.
                        if (!(getHandledBookIds().containsKey(book.getBookId()))) {
                            BookShelfRecommendActivity.this.books.add(book);
                        }
                    }
                    if (BookShelfRecommendActivity.this.books.size() == 0) {
                        List<CardItem> retryItems = new ArrayList<CardItem>();
                        retryItems.add(new RecommendEmptyItem(BookShelfRecommendActivity.this, "本期好书均已在书架"));
                        cardAdapter.setItems(retryItems);
                    } else {
                        // Reached only when books is non-empty, which showRecommendCards relies on
                        // because it reads books.get(0).
                        showRecommendCards();
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                List<CardItem> emptyRetryItems = new ArrayList<CardItem>();
                emptyRetryItems.add(new RecommendEmptyItem(BookShelfRecommendActivity.this, "数据获取失败，请稍后再试!"));
                cardAdapter.setItems(emptyRetryItems);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Builds the stack in this order: optional guides, the books in list order, then the "no more"
     * card.
     */
    private void showRecommendCards() {
        List<CardItem> recommendItems = new ArrayList<CardItem>();
        // On first use the bottom bar, read counter and title stay hidden. onCardSwiped shows them
        // once both guide cards have been swiped.
        if (!UserUtil.hasShownGuide()) {
            showingGuide = true;
            RecommendGuideItem loveGuide = new RecommendGuideItem(this, R.drawable.icon_bfr_right_iv1, R.drawable.icon_bfr_right_iv3);
            loveGuide.dismissDir = 2;
            loveGuide.fastDismissAllowed = true;
            recommendItems.add(loveGuide);
            RecommendGuideItem delGuide = new RecommendGuideItem(this, R.drawable.icon_bfr_left_iv1, R.drawable.icon_bfr_left_iv3);
            delGuide.dismissDir = 1;
            delGuide.fastDismissAllowed = true;
            recommendItems.add(delGuide);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            lookedLayout.setVisibility(View.VISIBLE);
            topTitle.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < books.size(); i++) {
            RecommendBook book = books.get(i);
            RecommendBookItem item = new RecommendBookItem(this, book.getBookId(), book.getTitle(), book.getReadPeopleCount(), book.getBookCover(),
                    book.getBookName(), book.getRecommendTxt(), book.getSubScript(), itemClickListener);
            // onCardSwiped looks up the swipe direction by the book's position in books, so the
            // card index must equal that position.
            item.setIndex(i);
            item.dismissDir = 15;
            item.fastDismissAllowed = true;
            recommendItems.add(item);
        }
        // Counter and page-view event for the first book. onCardSwiped handles the following
        // books.
        readCountView.setText(books.get(0).getReadPeopleCount() + " ");
        AnalyticsUtil.logEvent("Today_Card_PV", books.get(0).getTitle());
        // Swiping this card makes swipeCount exceed books.size(), which finishes the activity.
        recommendItems.add(new RecommendEmptyItem(this, "没有更多了哟"));
        cardAdapter.setItems(recommendItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the data. The book is marked handled so the collect
        // swipe will not add it again. After 500 ms the collect button is clicked for the card
        // that is on top.
        if (resultCode == RESULT_OK && requestCode == REQUEST_BOOK_DETAIL) {
            if (cardAdapter.getItem(0) instanceof RecommendBookItem) {
                AnalyticsUtil.logEvent("Today_BookDetail_Add", ((RecommendBookItem) cardAdapter.getItem(0)).getTitle());
            }
            if (StringUtil.isNotEmpty(pendingBookId)) {
                getHandledBookIds().put(pendingBookId, "");
                collectCircle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collectCircle.performClick();
                    }
                }, 500);
            }
        }
    }

    private int swipeCount = 0;
    private int guideSwipeCount = 0;
    private SparseIntArray swipeDirections = new SparseIntArray();


    @Override
    public void onCardSwiped(int dir) {
        // The top card is always removed first. The first two swipes while guides are shown count
        // only as guide swipes and do not advance swipeCount.
        cardAdapter.remove(0);
        if (showingGuide && guideSwipeCount < 2) {
            guideSwipeCount += 1;
            if (guideSwipeCount == 2) {
                UserUtil.setGuideShown(true);
                lookedLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                topTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // swipeCount is the number of book cards swiped. books.get(swipeCount) is the new top
            // book. When swipeCount equals books.size(), the "no more" card is on top.
            swipeCount += 1;
            if (swipeCount < books.size()) {
                readCountView.setText(books.get(swipeCount).getReadPeopleCount() + " ");
                AnalyticsUtil.logEvent("Today_Card_PV", books.get(swipeCount).getTitle());
            }
            // directions 2 and 4 keep the book
            boolean isCollected = false;
            // Key swipeCount - 1 is the card just swiped. A card with no recorded direction reads
            // 0 and counts as not collected.
            if (swipeCount <= books.size()) {
                int code = swipeDirections.get(swipeCount - 1);
                if (code == 2 || code == 4) {
                    isCollected = true;
                }
            }
            int index = (swipeCount - 1);
            if (isCollected) {
                if (index >= 0 && books.size() > 0) {
                    RecommendBook book = books.get(index);
                    if (!getHandledBookIds().containsKey(books.get(index).getBookId())) {
                        if (!likeReported) {
                            AnalyticsUtil.logEvent("Today_Book_Like_Slide", book.getTitle());
                        }
                        addBook(book.getBookId());
                    }
                }
            } else {
                if (index < books.size() && index >= 0 && books.size() > 0) {
                    RecommendBook book = books.get(index);
                    if (!dislikeReported) {
                        AnalyticsUtil.logEvent("Today_Book_Dislike_Slide", book.getTitle());
                    }
                }
            }
            // Reset so that the next swipe is reported as a slide unless a button sets the flag
            // again.
            likeReported = false;
            dislikeReported = false;
            // Example with 3 books: the third swipe hides the bars, and the fourth swipe, on the
            // "no more" card, closes the screen.
            if (swipeCount == books.size()) {
                lookedLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
            } else if (swipeCount > books.size()) {
                finish();
            }
            // Whichever circle is still enlarged is the one shrunk back.
            animateCircles(collectCircle.getCurrentRadius() > minRadius);
        }
    }

    /**
     * Over 50 ms, shrinks the enlarged circle from maxRadius to minRadius. The other circle's
     * alpha goes from 0.5 back to 1.
     */
    private void animateCircles(final boolean animateCollect) {
        collectCircle.clearAnimation();
        delCircle.clearAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(maxRadius, minRadius);
        animator.setDuration(50);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentRadius = (Float) animation.getAnimatedValue();
                // At r = maxRadius alpha is 0.5, and at minRadius it is 1. With min 60 and range
                // 16, r = 68 gives 1 - 0.5 * 0.5 = 0.75.
                float alpha = 1 - (currentRadius - minRadius) / radiusRange * 0.5f;
                if (animateCollect) {
                    collectCircle.setRadius(currentRadius);
                    delCircle.setAlpha(alpha);
                } else {
                    delCircle.setRadius(currentRadius);
                    collectCircle.setAlpha(alpha);
                }
            }
        });

    }

    @Override
    public void onCardSwiping(View cover, float ratio, int dir) {
        // Only book cards drive the circles, because guide and empty cards carry other tags. The
        // last direction seen per card is what onCardSwiped uses.
        if (cover.getTag() instanceof RecommendBookItem.ViewHolder) {
            RecommendBookItem.ViewHolder vh = (RecommendBookItem.ViewHolder) cover.getTag();
            swipeDirections.put(vh.dataIndex, dir);
            // ratio is the swipe progress. Directions 1 and 8 preview dislike, and 2 and 4 preview
            // collect, matching the collect test in onCardSwiped. For example, ratio 0.5 sets the
            // growing circle to minRadius + range / 2 and the other circle's alpha to 0.75.
            if (ratio > 0) {
                switch (dir) {
                    case 1: {
                        delCircle.setAlpha(1);
                        collectCircle.setAlpha(1 - 0.5f * ratio);
                        collectCircle.setRadius(minRadius);
                        delCircle.setRadius(minRadius + radiusRange * ratio);
                        vh.ivLove.setAlpha(0);
                        vh.ivDel.setAlpha(ratio);
                        break;
                    }
                    case 2: {
                        delCircle.setAlpha(1 - 0.5f * ratio);
                        collectCircle.setAlpha(1);
                        collectCircle.setRadius(minRadius + radiusRange * ratio);
                        delCircle.setRadius(minRadius);
                        vh.ivLove.setAlpha(ratio);
                        vh.ivDel.setAlpha(0);
                        break;
                    }
                    case 4: {
                        delCircle.setAlpha(1 - 0.5f * ratio);
                        collectCircle.setAlpha(1);
                        collectCircle.setRadius(minRadius + radiusRange * ratio);
                        delCircle.setRadius(minRadius);
                        vh.ivLove.setAlpha(ratio);
                        vh.ivDel.setAlpha(0);
                        break;
                    }
                    case 8: {
                        delCircle.setAlpha(1);
                        collectCircle.setAlpha(1 - 0.5f * ratio);
                        collectCircle.setRadius(minRadius);
                        delCircle.setRadius(minRadius + radiusRange * ratio);
                        vh.ivLove.setAlpha(0);
                        vh.ivDel.setAlpha(ratio);
                        break;
                    }
                }

            } else {
                // With no progress, overlays are cleared and both circles return to minRadius.
                vh.ivLove.setAlpha(0);
                vh.ivDel.setAlpha(0);
                collectCircle.setRadius(minRadius);
                delCircle.setRadius(minRadius);
            }
        }


    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            finish();
        } else if (v == delCircle) {
            // The flag is set before removal so that onCardSwiped does not log a slide event as
            // well. Direction 1 is used for dislike and 2 for collect.
            dislikeReported = true;
            reportSwipeEvent(false);
            cardsView.removeCover(1);
        } else if (v == collectCircle) {
            likeReported = true;
            reportSwipeEvent(true);
            cardsView.removeCover(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardsView.removeOnCardSwipedListener(BookShelfRecommendActivity.this);
        // Handled ids and loaded books exist only for the lifetime of this screen.
        books.clear();
        if (getHandledBookIds() != null) {
            getHandledBookIds().clear();
            handledBookIds = null;
        }
    }

    /**
     * Adds the book to the shelf. On success it toasts the returned message and tells the shelf to
     * refresh.
     */
    private void addBook(String bookId) {
        new AddBookToShelfTask(this, bookId) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                showResult((String) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在处理...");
            }

            protected void showResult(String msg) throws Exception {
                super.onSuccess(msg);
                ToastUtil.show(getContext(), msg);
                BookShelfFragment.sendRefreshEvent();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.setSourceFlag(SF.create("005")).execute();
    }

    //true喜欢，false不喜欢
    private void reportSwipeEvent(boolean isLike) {
        // Only book cards are reported. Exceptions are swallowed so that the card is still removed
        // afterwards.
        try {
            if (cardAdapter.getItem(0) instanceof RecommendBookItem) {
                RecommendBookItem bookItem = ((RecommendBookItem) cardAdapter.getItem(0));
                if (isLike) {
                    AnalyticsUtil.logEvent("Today_Book_Like", bookItem.getTitle());
                } else {
                    AnalyticsUtil.logEvent("Today_Book_Dislike", bookItem.getTitle());
                }
            }
        } catch (Exception e) {

        }
    }

}

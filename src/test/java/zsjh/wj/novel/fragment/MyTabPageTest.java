/*
 * Tests the feed tab of MainActivity, tab index 3, against one StandIn server shared by the whole
 * class, with the feed-tab switch turned on before any test runs. startFeedTab waits until
 * OnlineParameterRequest reports the switch, builds MainActivity and selects tab 3. The tests then
 * use list, row and showCategory to reach posts, tap them with StandIn.tap, and wait with
 * idleUntil for the UI or for the server's Store to change. Votes and new posts are checked
 * directly on Store.Duanzi objects, and answered checks that every request sent through
 * okhttputils has returned. Because the server is shared, a test that changes the switch must set
 * it back.
 */
package zsjh.wj.novel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelverix.StandIn;
import com.pelverix.activity.MainActivity;
import com.pelverix.fragment.BookSearchFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
import okhttp3.Dispatcher;

import standin.StandInServer;
import standin.Store;
import zsjh.wj.novel.R;
import zsjh.wj.novel.activity.FullScreenVideoActivity;
import zsjh.wj.novel.activity.ImageDetailsActivity;
import zsjh.wj.novel.activity.PassageDetailsActivity;
import zsjh.wj.novel.activity.VideoDetailsActivity;
import zsjh.wj.novel.net.PassageJson;
import zsjh.wj.novel.net.bean.GeneralModule;
import zsjh.wj.novel.util.OnlineParameterRequest;

/** The 辣眼睛 tab, with the stand-in's tab switch on before the application starts (and asks for its parameters). */
@RunWith(RobolectricTestRunner.class)
public class MyTabPageTest {

    /**
     * Shared by every test, so posts, comments and votes added by one test stay in place for the
     * later ones.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
        // Set before any activity starts, so the parameters the application asks for already carry
        // the switch as on.
        server.store().setFeedTab(true);
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void switchOnShowsTheFeedTabAtThree() throws Exception {
        MainActivity a = startFeedTab();
        TabWidget tabs = (TabWidget) a.findViewById(android.R.id.tabs);
        // The fourth tab, index 3, carries the feed label when the switch is on.
        assertEquals("辣眼睛", ((TextView) tabs.getChildTabViewAt(3).findViewById(com.pelverix.R.id.tv_tab)).getText().toString());
        // The category buttons use the view ids 0 to 4; id 0 is 图片.
        assertEquals("图片", ((TextView) a.findViewById(0)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco starts a picture's fetch when its view is drawn
    public void selectingTheTabShowsTheStandInsPictures() throws Exception {
        ListView pictures = list(startFeedTab(), R.id.image_list_view);
        Store.Duanzi newest = null;
        // Keeps the last category-21 post in the store's order, which the list is expected to show
        // first.
        for (Store.Duanzi d : server.store().duanzi) {
            if (d.category == 21) newest = d;
        }
        idleUntil(() -> pictures.getChildCount() > 0, 10);
        assertTrue(pictures.getChildCount() > 0 && pictures.getChildAt(0).getHeight() > 0);
        // The first row must show that newest post's title.
        assertEquals(newest.title, text(pictures.getChildAt(0), R.id.image_text_content));
        // The URL is trimmed before parsing so that surrounding spaces do not change the cache
        // key.
        Uri picture = Uri.parse(((GeneralModule) pictures.getAdapter().getItem(0)).getImgURL().trim());
        // Waits up to 50 rounds for the drawn row's image to be decoded into Fresco's memory
        // cache.
        idleUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(picture), 50);
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(picture));
    }

    @Test
    public void tappingPicturesAgainAddsOnlyANewerPost() throws Exception {
        MainActivity a = startFeedTab();
        ListView pictures = list(a, R.id.image_list_view);
        // Row count after the first load; the refresh must add exactly one row to it.
        int shown = pictures.getAdapter().getCount();
        // The list sits inside a PtrFrameLayout, whose refresh state the next line waits on.
        PtrFrameLayout frame = (PtrFrameLayout) pictures.getParent();
        idleUntil(() -> !frame.isRefreshing() && !frame.isAutoRefresh(), 50); // the first load's refresh has closed
        frame.setDurationToCloseHeader(0); // the header's scroller re-posts itself at once, and the paused clock stands still
        Store.Duanzi d = new Store.Duanzi(); // a post made after the list was loaded (it stays: the app keeps its list)
        d.id = 999;
        d.category = 21;
        d.title = "趣图 新的一条";
        d.content = "";
        // Reuses the author of an existing post, so the new post points at a user the store
        // already has.
        d.userId = server.store().duanzi.get(0).userId;
        // Timestamped now, so it is newer than every post already loaded.
        d.time = System.currentTimeMillis();
        server.store().duanzi.add(d);
        // Tapping 图片 again, while it is already selected, triggers the refresh.
        StandIn.tap(a.findViewById(0));
        // Waits for the new row and for every request to return, so that no late answer adds
        // another row after the count is checked.
        idleUntil(() -> pictures.getAdapter().getCount() > shown && answered(), 50);
        assertEquals(shown + 1, pictures.getAdapter().getCount());
        // The newer post goes to the top of the list.
        assertEquals(d.title, ((GeneralModule) pictures.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void withTheSwitchOffTabThreeIsDiscover() throws Exception {
        // Waits for the switch from the application start to arrive first, so that it cannot
        // overwrite the off value set next.
        idleUntil(() -> new OnlineParameterRequest().isOpenTabSwitch(), 50);
        server.store().setFeedTab(false);
        try {
            new OnlineParameterRequest().initRequest(); // as the next start asks for the parameters
            // Continues only once the stored parameters say the switch is off.
            idleUntil(() -> !new OnlineParameterRequest().isOpenTabSwitch(), 50);
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.selectTab(3);
            TabWidget tabs = (TabWidget) a.findViewById(android.R.id.tabs);
            assertEquals("发现", ((TextView) tabs.getChildTabViewAt(3).findViewById(com.pelverix.R.id.tv_tab)).getText().toString());
            assertTrue(a.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof BookSearchFragment);
        } finally {
            // Turns the shared switch back on even if an assert fails, so the other tests still
            // see the feed tab.
            server.store().setFeedTab(true);
        }
    }

    @Test
    public void aVoteCountsOnceOnTheStandIn() throws Exception {
        MainActivity a = startFeedTab();
        showCategory(a, 2);
        ListView jokes = list(a, R.id.passage_list_view);
        // Reads the post behind the first joke row from the store, so its vote counters can be
        // watched directly.
        Store.Duanzi d = duanzi(((zsjh.wj.novel.net.bean.GeneralModule) jokes.getAdapter().getItem(0)).getDuanZiID());
        // The counts before voting; the asserts compare against them.
        int good = d.good, bad = d.bad;
        // The same row is fetched again before each tap, in case the list has rebound its views.
        StandIn.tap(row(jokes, 0).findViewById(R.id.passage_good_ll));
        StandIn.tap(row(jokes, 0).findViewById(R.id.passage_good_ll));
        // After two likes and a dislike, only the first like may count.
        StandIn.tap(row(jokes, 0).findViewById(R.id.passage_bad_ll));
        // Waits until every vote request has returned before comparing the counts.
        idleUntil(MyTabPageTest::answered, 50);
        assertEquals(good + 1, d.good);
        assertEquals(bad, d.bad);
    }

    @Test
    public void aVoteOnAPictureAndOnItsCommentPageCountsOnce() throws Exception {
        MainActivity a = startFeedTab();
        ListView pictures = list(a, R.id.image_list_view);
        // The row is fetched once and used for both the vote and the comment tap.
        View row = row(pictures, 0);
        Store.Duanzi d = duanzi(((GeneralModule) pictures.getAdapter().getItem(0)).getDuanZiID());
        int good = d.good;
        StandIn.tap(row.findViewById(R.id.image_good_ll));
        // The list vote must reach the store before the detail page loads the post's counts.
        idleUntil(() -> d.good > good, 50);
        StandIn.tap(row.findViewById(R.id.image_comment_ll));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(2, next.getExtras().getInt("enterType")); // the page opens at its comments
        ImageDetailsActivity detail = Robolectric.buildActivity(ImageDetailsActivity.class, next).setup().get();
        // The detail page's like count must be filled in before the second vote, so the page knows
        // the post's state.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.detailImg_good_count)).getText().length() > 0, 50);
        StandIn.tap(detail.findViewById(R.id.detailImg_good_ll));
        idleUntil(MyTabPageTest::answered, 50);
        // The second like, made on the detail page, must not be counted.
        assertEquals(good + 1, d.good);
    }

    @Test
    public void aJokeOpensItsDetailPageWithItsText() throws Exception {
        MainActivity a = startFeedTab();
        showCategory(a, 2);
        ListView jokes = list(a, R.id.passage_list_view);
        StandIn.tap(row(jokes, 0).findViewById(R.id.passage_card_ll));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PassageDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the post id, and the expected text is read from the store for
        // that id.
        String text = duanzi(next.getExtras().getInt("DuanZiID")).content;
        PassageDetailsActivity detail = Robolectric.buildActivity(PassageDetailsActivity.class, next).setup().get();
        // Searches the whole window for a TextView showing exactly that text.
        idleUntil(() -> withText(detail.getWindow().getDecorView(), text) != null, 50);
        assertNotNull(withText(detail.getWindow().getDecorView(), text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco starts a picture's fetch when its view is drawn
    public void aPictureAndAVideoOpenTheirDetailPagesWithPictureTitleAndComment() throws Exception {
        MainActivity a = startFeedTab();
        // Pictures are the default category, so no category switch is needed first.
        opensDetailPage(a, R.id.image_list_view, R.id.image_card_ll, ImageDetailsActivity.class, R.id.detailImg_funnyImg);
        // Switches to 视频 before checking a video's detail page.
        showCategory(a, 1);
        opensDetailPage(a, R.id.video_list_view, R.id.video_card_ll, VideoDetailsActivity.class, R.id.detail_video_img);
    }

    @Test
    public void theTabShowsItsFiveCategoriesSideBySideAndNoRetryOnline() throws Exception {
        MainActivity a = startFeedTab();
        ViewGroup categories = (ViewGroup) a.findViewById(R.id.rg_top_navigation);
        // Exactly five category buttons.
        assertEquals(5, categories.getChildCount());
        for (int i = 0; i < 5; i++) {
            View c = categories.getChildAt(i);
            // Every button is visible, has a width and shares the first button's top, so all five
            // sit on one row.
            assertTrue(c.isShown() && c.getWidth() > 0 && c.getTop() == categories.getChildAt(0).getTop());
            // Each button starts at or after the previous button's right edge, so none overlap.
            assertTrue(i == 0 || c.getLeft() >= categories.getChildAt(i - 1).getRight());
        }
        View retry = a.findViewById(R.id.btn_retry);
        // Any click that reaches the retry button fails the test.
        retry.setOnClickListener(v -> fail("重试 is reachable online"));
        StandIn.tap(retry); // a finger where 重试 lies touches the content that covers it
    }

    @Test
    public void startedOfflineTheTabShowsRetryAloneWhichBringsTheContentBack() throws Exception {
        idleUntil(() -> new OnlineParameterRequest().isOpenTabSwitch(), 50);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline when the tab starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.selectTab(3);
        idleUntil(() -> a.findViewById(R.id.btn_retry) != null, 50);
        // Offline, the category bar is hidden and only the retry button remains.
        assertFalse(a.findViewById(R.id.rg_top_navigation).isShown());
        // Back online before tapping retry, so that the retry loads the content.
        shadowOf(cm).setActiveNetworkInfo(online);
        StandIn.tap(a.findViewById(R.id.btn_retry));
        idleUntil(() -> a.findViewById(R.id.rg_top_navigation).isShown(), 50);
        assertTrue(a.findViewById(R.id.rg_top_navigation).isShown());
    }

    @Test
    public void aVideosFullScreenShowsOnlyWithTheControlsOfAPlayingVideo() throws Exception {
        // Every media source reports a 60 s duration and prepares without delay, so playback can
        // start at once under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity a = startFeedTab();
        showCategory(a, 1);
        View row = row(list(a, R.id.video_list_view), 0);
        View video = row.findViewById(R.id.item_video_rl), fullScreen = row.findViewById(R.id.video_fullscreen_btn);
        // Before playback, the full-screen button is hidden.
        assertFalse(fullScreen.isShown());
        StandIn.tap(video); // on the cover: it plays, its controls stay hidden
        // While playing, neither the cover nor the full-screen button may show.
        assertFalse(row.findViewById(R.id.video_img).isShown() || fullScreen.isShown());
        StandIn.tap(video); // on the playing video: its controls show
        StandIn.tap(fullScreen);
        // The full-screen button opens FullScreenVideoActivity.
        assertEquals(FullScreenVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoStartedAfterVisitingJokesStillPlaysTwoSecondsLater() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity a = startFeedTab();
        showCategory(a, 1);
        // Visiting jokes and coming back must not leave a stale state that stops the next video.
        showCategory(a, 2); // 段子: leaving 视频 with nothing playing
        showCategory(a, 1);
        View row = row(list(a, R.id.video_list_view), 0);
        StandIn.tap(row.findViewById(R.id.item_video_rl));
        StandIn.idle(21, 100); // the playing row polls once a second
        // GONE rather than merely not shown: the cover has been removed from the layout, not just
        // hidden.
        assertEquals(View.GONE, row.findViewById(R.id.video_img).getVisibility()); // its cover has not come back
    }

    @Test
    public void aJokeWithoutCommentsKeepsTheJokesAfterIt() {
        PassageJson page = new PassageJson();
        // The first joke has no CommentList key, and the second has an empty one.
        page.checkResponse("[{\"DuanziId\":1,\"UserInfo\":{},\"Content\":\"一\"},"
                + "{\"DuanziId\":2,\"UserInfo\":{},\"Content\":\"二\",\"CommentList\":[]}]");
        // Both jokes must be kept, not only those with a comment list.
        assertEquals(2, page.passagePageList.size());
    }

    @Test
    public void sharingAPictureBeforeItsDetailHasLoadedDoesNotCrash() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageDetailsActivity.class)
                .putExtra("DuanZiID", server.store().duanzi.get(0).id);
        ImageDetailsActivity detail;
        synchronized (server.store()) { // the stand-in answers no request while its store is held: the detail comes after the share
            detail = Robolectric.buildActivity(ImageDetailsActivity.class, open).setup().get();
            StandIn.tap(detail.findViewById(R.id.nav_share));
            // Picks the first share target while the detail has not loaded yet.
            StandIn.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0); // QQ
            StandIn.idle(1, 0); // a list clicks after the row's pressed state
        }
        // Once the store is released, the detail loads, and the comment area shows without a
        // crash.
        idleUntil(() -> detail.findViewById(R.id.comment_sv).isShown(), 50);
        assertTrue(detail.findViewById(R.id.comment_sv).isShown());
    }

    /** Comments on the list's first post, opens it from its card and waits for its picture, title and comment. */
    private static void opensDetailPage(MainActivity a, int listId, int card, Class<? extends Activity> page, int picture)
            throws Exception {
        // Waits until the list has items, then reads the first post it shows.
        ListView list = list(a, listId);
        GeneralModule post = (GeneralModule) list.getAdapter().getItem(0);
        Store.Reply comment = new Store.Reply();
        // The comment is posted as user "u1001".
        comment.userId = "u1001";
        // The comment text includes the post's title, so the comment's TextView is unique on the
        // page.
        comment.content = "评论 " + post.getTitle();
        // Added to the store before the page opens, so the page's fetch of the post includes the
        // comment.
        duanzi(post.getDuanZiID()).comments.add(comment);
        StandIn.tap(row(list, 0).findViewById(card));
        // Starts the intent that the card tap recorded and takes the page's whole view tree.
        View detail = Robolectric.buildActivity(page, shadowOf(a).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        SimpleDraweeView image = (SimpleDraweeView) detail.findViewById(picture);
        // Waits for both the comment text and a loaded image before asserting.
        idleUntil(() -> withText(detail, comment.content) != null && image.getHierarchy().hasImage(), 50);
        assertTrue(image.getHierarchy().hasImage());
        assertNotNull(withText(detail, post.getTitle()));
        assertNotNull(withText(detail, comment.content));
    }

    /** Waits for the parameters asked for at the application start, starts MainActivity and selects tab 3. */
    private static MainActivity startFeedTab() throws Exception {
        // The switch must be on in the stored parameters before MainActivity decides what tab 3
        // is.
        idleUntil(() -> new OnlineParameterRequest().isOpenTabSwitch(), 50);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.selectTab(3);
        // A width above 0 means the category bar has been laid out, so its buttons can be tapped.
        idleUntil(() -> a.findViewById(0) != null && a.findViewById(0).getWidth() > 0, 50); // the tab's 图片, laid out
        return a;
    }

    /** Taps the category i (图片 0 … 漫画 4) and lets the pages slide to it: they slide as the screen draws them. */
    private static void showCategory(MainActivity a, int i) throws Exception {
        StandIn.tap(a.findViewById(i));
        View screen = a.getWindow().getDecorView();
        // An off-screen bitmap the size of the window, used only as a drawing target.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten rounds of one idle step followed by one draw let the pages finish sliding.
        for (int f = 0; f < 10; f++) {
            StandIn.idle(1, 0);
            screen.draw(frame);
        }
    }

    private static ListView list(MainActivity a, int id) throws Exception {
        // Waits for the list to exist, to have an adapter and to hold at least one item.
        idleUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
                && ((ListView) a.findViewById(id)).getAdapter().getCount() > 0, 50);
        return (ListView) a.findViewById(id);
    }

    /** The list's row i where it shows. */
    private static View row(ListView list, int i) throws Exception {
        // One idle step first, so that the list lays out its current rows.
        StandIn.idle(1, 0);
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position. For example, position 0 with first visible 0 gives child 0.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Store.Duanzi duanzi(int id) {
        // Linear search of the store's posts by id; the result is null when no post has that id.
        for (Store.Duanzi d : server.store().duanzi) {
            if (d.id == id) return d;
        }
        return null;
    }

    private static TextView withText(View v, String text) {
        // Matches the whole text exactly, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        // Depth-first through the children in order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Whether the requests sent through okhttputils are all answered. */
    private static boolean answered() {
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Running and queued calls together; zero means nothing is in flight or waiting.
        return d.runningCallsCount() + d.queuedCallsCount() == 0;
    }

    private static void idleUntil(Callable<Boolean> done, int rounds) throws Exception {
        // Passes the given round count on, with 100 and 0 as the remaining arguments.
        StandIn.idleUntil(done, rounds, 100, 0);
    }
}

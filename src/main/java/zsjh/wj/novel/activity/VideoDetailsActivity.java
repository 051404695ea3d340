/*
 * Shows one video post's detail page: it requests the post named by the DuanZiID extra, fills the
 * header, counters, hot-video grid and top comments from the response, and plays the video inline
 * through a DemoPlayer built on ExoPlayer. getData starts the request, and DataCallback.onResponse
 * stores detailModule, which the vote, share, comment and playback handlers read afterwards. Until
 * that response arrives, those handlers only see a fresh DetailModule. playVideo creates the
 * player. onStateChanged releases it on end or idle, and the full-screen button and onDestroy
 * release it too. Votes are recorded in the shared MyTabPage.videoPressType map, keyed by post id,
 * which both the vote handlers and the response handler consult.
 */
package zsjh.wj.novel.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.adapter.CommentAdapter;
import zsjh.wj.novel.adapter.HotVideoAdapter;
import zsjh.wj.novel.base.BaseActivity;
import zsjh.wj.novel.fragment.MyTabPage;
import zsjh.wj.novel.net.EvaluationRequest;
import zsjh.wj.novel.net.VideoDetailsJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.DetailModule;
import zsjh.wj.novel.util.ImageHelper;
import zsjh.wj.novel.util.ShareListener;
import zsjh.wj.novel.widget.CommentListView;
import zsjh.wj.novel.widget.CustomDialog;
import zsjh.wj.novel.widget.HotVideoGridView;
import zsjh.wj.novel.widget.video.SmoothStreamingTestMediaDrmCallback;
import zsjh.wj.novel.widget.video.WidevineTestMediaDrmCallback;
import zsjh.wj.novel.widget.video.exoplayer.DashRendererBuilder;
import zsjh.wj.novel.widget.video.exoplayer.DemoPlayer;
import zsjh.wj.novel.widget.video.exoplayer.ExtractorRendererBuilder;
import zsjh.wj.novel.widget.video.exoplayer.HlsRendererBuilder;
import zsjh.wj.novel.widget.video.exoplayer.SmoothStreamingRendererBuilder;

/**
 * Serves as its own click listener for the home and full-screen buttons, and as a DemoPlayer
 * listener that resets the page when playback ends or goes idle.
 */
public class VideoDetailsActivity extends BaseActivity implements SurfaceHolder.Callback, DemoPlayer.Listener, View.OnClickListener {

    private ImageView homeBtn;
    private ImageView backBtn;
    private ImageView shareBtn;
    private TextView textContent;
    private RelativeLayout videoRL;
    private LinearLayout toolBar;
    private LinearLayout userArea;
    private LinearLayout contentArea;
    private ScrollView video_sv;
    private SimpleDraweeView imgeAvatar, draweeView;
    private TextView userName, sendTime;
    /**
     * Cover bitmap set by the Fresco subscriber in shareFromUmeng; it stays null until a fetch has
     * delivered, and later shares reuse the last value.
     */
    private Bitmap firstBitmap;
    /**
     * Launch extras read across the page. DuanZiID selects the post, and a Type of 2 shows the
     * home button. An enterType of 1 skips the scroll to comments and, together with a nonzero
     * videoPosition, starts playback on load.
     */
    private Bundle bundle;
    private SeekBar seekBar;
    private RelativeLayout videoControl, video_skin;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private ImageView fullScreen, detailTouchplayImg, playBtn;
    private TextView prompt;

    private ImageView detailDing, detailCai;
    private TextView goodCount, badCount, commentCount, shareCount;
    private LinearLayout goodLayout, badLayout, commentLayout, shareLayout;
    private HotVideoGridView hotVideoGridView;
    private HotVideoAdapter hotVideoAdapter;
    private LinearLayout commentArea;
    private CommentListView commentListView;
    private CommentAdapter commentAdapter;
    private LinearLayout noComment;

    /**
     * Size of the video frame, captured when the player reaches the ready state; both stay 0
     * before that, and onConfigurationChanged restores them only when both are nonzero.
     */
    private int video_width, video_heigth;
    /**
     * Reset to 0 on each release of the player.
     */
    private long playerPosition;
    /**
     * Null while no video is loaded. playVideo creates it, and each release path sets it back to
     * null. The play button, the seek bar and the progress thread all check it for null before
     * use.
     */
    private DemoPlayer player;
    /**
     * Becomes true when the detail loads; becomes false after a vote on this page, or when a
     * stored vote is restored, and stays false.
     */
    private boolean isTouch = false;
    private int contentType;
    /**
     * Replaced by the parsed response in DataCallback; handlers that run earlier read whatever a
     * new DetailModule holds.
     */
    private DetailModule detailModule = new DetailModule();
    /**
     * Returned by the scroll view's touch listener, so while it is true the listener consumes
     * touches and the page does not scroll.
     */
    private boolean isLock = false;


    /**
     * bundle must be read here, before initView checks the Type extra; the hot-video adapter is
     * sized from the screen width.
     */
    @Override
    public void setLayout() {
        setContentView(R.layout.activity_video_details);
        bundle = this.getIntent().getExtras();
        hotVideoAdapter = new HotVideoAdapter(this, getScreenWidth());
        commentAdapter = new CommentAdapter(this);
    }

    /**
     * Binds every view before calling getData, because the response callback writes straight into
     * these views.
     */
    @Override
    public void initView() {
        homeBtn = (ImageView) findViewById(R.id.nav_home);
        //Type 为 2 时显示主页按钮
        if (bundle.getInt("Type") == 2) {
            homeBtn.setVisibility(View.VISIBLE);
        } else {
            homeBtn.setVisibility(View.GONE);
        }
        contentArea = (LinearLayout) findViewById(R.id.details_content_ll);
        backBtn = (ImageView) findViewById(R.id.nav_back);
        shareBtn = (ImageView) findViewById(R.id.nav_share);
        textContent = (TextView) findViewById(R.id.detailVideo_text_content);
        videoRL = (RelativeLayout) findViewById(R.id.dteail_video_rl);
        userArea = (LinearLayout) findViewById(R.id.details_user_area);
        toolBar = (LinearLayout) findViewById(R.id.details_tool_bar);
        video_sv = (ScrollView) findViewById(R.id.video_detail_sv);
        imgeAvatar = (SimpleDraweeView) findViewById(R.id.detailVideo_avatar);
        userName = (TextView) findViewById(R.id.detailVideo_user_name);
        sendTime = (TextView) findViewById(R.id.detailVideo_send_time);

        seekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        videoControl = (RelativeLayout) findViewById(R.id.video_control);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        video_skin = (RelativeLayout) findViewById(R.id.video_exo_skin);
        prompt = (TextView) findViewById(R.id.detail_video_prompt);
        draweeView = (SimpleDraweeView) findViewById(R.id.detail_video_img);
        detailTouchplayImg = (ImageView) findViewById(R.id.detail_video_touchplay);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        fullScreen = (ImageView) findViewById(R.id.video_fullscreen_btn);
        playBtn = (ImageView) findViewById(R.id.detail_video_play_btn);

        detailDing = (ImageView) findViewById(R.id.detailVideo_ding);
        detailCai = (ImageView) findViewById(R.id.detailVideo_cai);
        goodCount = (TextView) findViewById(R.id.detailVideo_good_count);
        badCount = (TextView) findViewById(R.id.detailVideo_bad_count);
        commentCount = (TextView) findViewById(R.id.detailVideo_comment_count);
        shareCount = (TextView) findViewById(R.id.detailVideo_share_count);

        goodLayout = (LinearLayout) findViewById(R.id.detailVideo_good_ll);
        badLayout = (LinearLayout) findViewById(R.id.detailVideo_bad_ll);
        commentLayout = (LinearLayout) findViewById(R.id.detailVideo_comment_ll);
        shareLayout = (LinearLayout) findViewById(R.id.detailVideo_share_ll);
        hotVideoGridView = (HotVideoGridView) findViewById(R.id.detail_hot_video);

        commentArea = (LinearLayout) findViewById(R.id.top_comment_ll);
        commentListView = (CommentListView) findViewById(R.id.details_comment_list);

        noComment = (LinearLayout) findViewById(R.id.no_comment_ll);
        getData();
    }


    /**
     * Builds the detail URL from ServerHost and the DuanZiID extra and fetches it asynchronously.
     * DataCallback fills the page and calls this method again whenever the parsed result is null,
     * with no retry count.
     */
    private void getData() {
        OkHttpUtils
                .get()
                .url(ServerHost.url("/duanzi/info-22-") + bundle.getInt("DuanZiID") + ".html?appid=YOUR_APP_ID&ver=1.0")
                .addParams("", "")
                .build()
                .execute(new DataCallback());
    }

    /**
     * Wires every control. The vote, share, comment and full-screen handlers read detailModule, so
     * they act on real data only after the response has arrived.
     */
    @Override
    public void setListener() {
        homeBtn.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFromUmeng();
            }
        });

        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        // Toggles playWhenReady and swaps the icon, showing the play icon while paused and the
        // pause icon while playing; before playVideo has created a player, a tap does nothing.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.getPlayWhenReady()) {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_play_video));
                    player.setPlayWhenReady(false);
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_pause_video));
                    player.setPlayWhenReady(true);
                }
            }
        });
        // Seeks only when the thumb is released. Progress values are milliseconds, because the max
        // is set from the player's duration in the ready state.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        // The skin over the video and its container both toggle the control bar, so a tap anywhere
        // on the video area shows or hides it.
        video_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voidControlsVisibility();
            }
        });
        videoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voidControlsVisibility();
            }
        });
        // Counts an up-vote only when the detail has loaded, no vote was made on this page, and
        // the shared map has neither 1 nor 2 for this post. It stores 1, colours the counter and
        // posts the digg request. It then shows the loaded count plus one: a loaded count of 41
        // displays 42 without waiting for the server.
        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null test has to come first, because || short-circuits and the !=
                // comparisons would unbox a missing entry and throw.
                if (isTouch &&
                        (MyTabPage.videoPressType.get(detailModule.getDuanZiID()) == null ||
                                ((MyTabPage.videoPressType.get(detailModule.getDuanZiID()) != 1)
                                        && (MyTabPage.videoPressType.get(detailModule.getDuanZiID()) != 2)))) {
                    MyTabPage.videoPressType.put(detailModule.getDuanZiID(), 1);
                    detailDing.setImageResource(R.drawable.toolbar_ding_true);
                    goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    isTouch = false;
                    OkHttpUtils
                            .post()
                            .url(ServerHost.url("/duanzi/updatedata?type=digg&id=") + detailModule.getDuanZiID())
                            .addParams("", "")
                            .id(100)
                            .build()
                            .execute(new Evaluation());
                    goodCount.setText("" + (detailModule.getGoodCount() + 1));
                }
            }
        });
        // Mirrors the up-vote handler, storing 2 and posting the bury request. Both handlers
        // reject a stored 1 or 2, so a vote of either kind blocks the other.
        badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouch &&
                        (MyTabPage.videoPressType.get(detailModule.getDuanZiID()) == null ||
                                ((MyTabPage.videoPressType.get(detailModule.getDuanZiID()) != 1)
                                        && (MyTabPage.videoPressType.get(detailModule.getDuanZiID()) != 2)))) {
                    MyTabPage.videoPressType.put(detailModule.getDuanZiID(), 2);
                    detailCai.setImageResource(R.drawable.toolbar_cai_true);
                    badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    isTouch = false;
                    OkHttpUtils
                            .post()
                            .url(ServerHost.url("/duanzi/updatedata?type=bury&id=") + detailModule.getDuanZiID())
                            .addParams("", "")
                            .id(100)
                            .build()
                            .execute(new Evaluation());
                    badCount.setText("" + (detailModule.getBadCount() + 1));
                }
            }
        });
        // Opens a new detail page for the same post with Type 2, so that page shows the home
        // button. enterType is not set, so it reads 0 there, and the new page scrolls to its
        // comments when there are any.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoDetailsActivity.this, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID",detailModule.getDuanZiID());
                bundle.putInt("Type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFromUmeng();
            }
        });
        // Returning true consumes the touch so the ScrollView never sees it; returning false lets
        // normal scrolling happen.
        video_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isLock;
            }
        });

    }

    /**
     * Starts inline playback of detailModule's video URL and keeps the screen on. With no player,
     * it hides the cover and infers the stream type from the URL. It then builds a DemoPlayer with
     * the matching renderer, seeks to the videoPosition extra, prepares it, attaches the surface
     * and starts it. If a player already exists, it only clears the backgrounded flag.
     */
    private void playVideo() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        detailTouchplayImg.setVisibility(View.GONE);
        draweeView.setVisibility(View.GONE);
        contentType = inferContentType(Uri.parse(detailModule.getVideoURL()));
        if (player == null) {
            boolean playerNeedsPrepare = false;
            if (player == null) {
                player = new DemoPlayer(getRendererBuilder(contentType, Uri.parse(detailModule.getVideoURL())));
                // A new player's initial playWhenReady only chooses the icon here; the
                // setPlayWhenReady(true) further down starts playback in either branch.
                if (player.getPlayWhenReady()) {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_play_video));
                    player.setPlayWhenReady(false);
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_pause_video));
                    player.setPlayWhenReady(true);
                }

                // This anonymous listener drives the progress UI, while the activity itself is
                // added after prepare as a second listener that handles end and idle.
                player.addListener(new DemoPlayer.Listener() {
                    @Override
                    public void onStateChanged(boolean playWhenReady, int playbackState) {
                        switch (playbackState) {
                            // On ready: hide the prompt, set the seek bar range to the duration in
                            // milliseconds, fit the skin to the frame, and start a thread that
                            // writes the position into the seek bar about once a second while
                            // playing.
                            case ExoPlayer.STATE_READY:
                                prompt.setVisibility(View.GONE);
                                if (true) {
                                    // The millisecond duration is cast to int to fit SeekBar's int
                                    // range; a 90-second clip gives 90000.
                                    int Duration = (int) player.getDuration();
                                    Log.e("TAG", "Duration--" + Duration);
                                    seekBar.setMax(Duration);
                                    video_width = videoFrame.getWidth();
                                    video_heigth = videoFrame.getHeight();
                                    // The frame can still measure 0 before layout, and scaleLayout
                                    // would treat 0 as full screen, so it is only applied when
                                    // both sides are nonzero.
                                    if (video_width != 0 && video_heigth != 0) {
                                        scaleLayout(video_skin, video_width, video_heigth);
                                    }
                                    final int finalDuration = Duration;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DemoPlayer p;
                                            // The loop copies player into a local on every pass,
                                            // so it stops once a release path sets the field to
                                            // null or the position passes the duration.
                                            while (((p = player) != null) && (p.getCurrentPosition() <= finalDuration)) {
                                                if (p.getPlayWhenReady()) {
                                                    seekBar.setProgress((int) p.getCurrentPosition());
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }).start();
                                }

                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                    }
                });
                // Resumes from the videoPosition extra; a missing extra reads as 0, which means
                // the start.
                player.seekTo(bundle.getLong("videoPosition"));
                playerNeedsPrepare = true;
            }
            if (playerNeedsPrepare) {
                player.prepare();
            }
            // Attaches whatever surface the SurfaceView's holder has at the moment of this call.
            player.setSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(true);
            // Added after prepare, so the activity's onStateChanged receives the later state
            // changes and releases the player at end or idle.
            player.addListener(VideoDetailsActivity.this);

        } else {
            // An existing player is only taken out of the backgrounded state; no seek or prepare
            // happens again.
            player.setBackgrounded(false);
        }
    }

    /**
     * Handles only the two buttons bound to this activity: home and full screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Home opens the main activity and finishes this page, so back does not return here.
            case R.id.nav_home:
                startActivity(new Intent(this, com.pelverix.activity.MainActivity.class));
                finish();
                break;
            // Full screen passes the image URL, video URL, current position and height-to-width
            // ratio to FullScreenVideoActivity. It then releases the local player and shows the
            // cover again, so tapping the cover here later builds a fresh player. The position is
            // read before release, because release nulls the field.
            case R.id.video_fullscreen_btn:
                Intent intent = new Intent(this, FullScreenVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imgURL", detailModule.getImgURL());
                bundle.putString("videoURL", detailModule.getVideoURL());
                bundle.putLong("videoPosition", player != null ? player.getCurrentPosition() : 0);
                String[] videoSize = detailModule.getVideoSize().split("x");
                // For a videoSize of 640x360, the ratio is 360/640 = 0.5625. A value without two
                // numeric parts separated by x throws here, before the player is released.
                float videoR = (float) ((Integer.parseInt(videoSize[1]) * 1.0) / Integer.parseInt(videoSize[0]));
                bundle.putFloat("videoR", videoR);
                intent.putExtras(bundle);
                playerPosition = 0;
                if (player != null) {
                    player.release();
                }
                player = null;
                startActivity(intent);
                detailTouchplayImg.setVisibility(View.VISIBLE);
                draweeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the share board with the QQ and SINA entries. The board callback builds a web share of
     * the post's share URL, with a thumbnail and a title or description that depend on the chosen
     * platform.
     */
    private void shareFromUmeng() {
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // A null platform does nothing. Otherwise the thumbnail is built by merging
                // firstBitmap, which the image subscriber sets, with the play logo, or is the logo
                // alone until firstBitmap is set.
                if (share_media != null) {
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(detailModule.getImgURL()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {

                        @Override
                        public void onNewResultImpl(Bitmap bitmap) {
                            firstBitmap = bitmap;
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {

                        }
                    }, CallerThreadExecutor.getInstance());
                    Bitmap secondBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.img_video_play_logo);
                    Bitmap resultBitmap = ImageHelper.mergeBitmap(firstBitmap,secondBitmap);
                    UMImage thumb = new UMImage(VideoDetailsActivity.this, resultBitmap);
                    UMWeb web = new UMWeb(detailModule.getShareURL());
                    web.setThumb(thumb);
                    // WEIXIN_CIRCLE puts the post title in the title, falling back to a fixed text
                    // when the title is empty. Other platforms get a fixed title and carry the
                    // post title, or the same fallback, as the description.
                    if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        if (detailModule.getTitle().equals("")) {
                            web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                        } else {
                            web.setTitle(detailModule.getTitle());
                        }
                        new ShareAction(VideoDetailsActivity.this).setPlatform(share_media).setCallback(new ShareListener(VideoDetailsActivity.this)).withMedia(web).share();
                    } else {
                        web.setTitle("辣眼睛");
                        if (detailModule.getTitle().equals("")) {
                            web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                        } else {
                            web.setDescription(detailModule.getTitle());
                        }
                        new ShareAction(VideoDetailsActivity.this).setPlatform(share_media).setCallback(new ShareListener(VideoDetailsActivity.this)).withMedia(web).share();
                    }
                }
            }
        };
        new ShareAction(VideoDetailsActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA).
                setShareboardclickCallback(shareBoardlistener).open();
    }

    /**
     * Flips the control bar between GONE and VISIBLE, so any state other than GONE, INVISIBLE
     * included, becomes GONE. In portrait it also resizes the skin to the frame's current size,
     * and scaleLayout turns a zero side into the display size.
     */
    private void voidControlsVisibility() {
        int vs = (videoControl.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
        videoControl.setVisibility(vs);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scaleLayout(video_skin,videoFrame.getWidth(),videoFrame.getHeight());
        }
    }

    /**
     * Makes a best guess to infer the type from a media {@link Uri}.
     *
     * @param uri The {@link Uri} of the media.
     * @return The inferred type.
     */
    @SuppressWarnings("deprecation")
    private static int inferContentType(Uri uri) {
        String u = uri.toString();
        // Only the text from the last dot onward is passed: .../clip.m3u8 gives .m3u8, which Util
        // maps to HLS. A URL with no dot makes lastIndexOf return -1, and substring then throws.
        String fileName = u.substring(u.lastIndexOf("."));
        return Util.inferContentType(fileName);
    }

    // Internal methods

    private DemoPlayer.RendererBuilder getRendererBuilder(int contentType, Uri contentUri) {
        // The user agent combines app details from this context with the fixed name given here.
        String userAgent = Util.getUserAgent(this, "MyExoPlayer");
        String url = contentUri.toString();
        DemoPlayer.RendererBuilder builder;
        switch (contentType) {
            case Util.TYPE_DASH:
                builder = new DashRendererBuilder(this, userAgent, url,
                        new WidevineTestMediaDrmCallback(null, null));
                break;
            case Util.TYPE_SS:
                builder = new SmoothStreamingRendererBuilder(this, userAgent, url,
                        new SmoothStreamingTestMediaDrmCallback());
                break;
            case Util.TYPE_HLS:
                builder = new HlsRendererBuilder(this, userAgent, url);
                break;
            case Util.TYPE_OTHER:
                builder = new ExtractorRendererBuilder(this, userAgent, contentUri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return builder;
    }

    //SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    /**
     * The SurfaceHolder callbacks do nothing; playVideo takes the surface straight from the holder
     * instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * The activity-level listener added in playVideo. On ENDED or IDLE it releases the player and
     * nulls the field, which also stops the progress thread. It then shows the cover and the
     * tap-to-play image again, so the next tap on the cover runs playVideo with a new player.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                playerPosition = 0;
                player.release();
                player = null;
                detailTouchplayImg.setVisibility(View.VISIBLE);
                draweeView.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_IDLE:
                playerPosition = 0;
                player.release();
                player = null;
                detailTouchplayImg.setVisibility(View.VISIBLE);
                draweeView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Shows a dialog whose text depends on msg.what. Codes 1 to 4 select fixed texts, and code 3
     * appends the err string from the message data. Any other code shows the dialog with a null
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            if (msg.what == 1) {
                message = "收藏成功";
            } else if (msg.what == 2) {
                message = "取消收藏";
            } else if (msg.what == 3) {
                String err = msg.getData().getString("err");
                message = "服务器返回错误:" + err;
            } else if (msg.what == 4) {
                message = "亲，请先登录哦～";
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(VideoDetailsActivity.this);
            builder.setMessage(message);
            builder.create().show();
        }
    };


    /**
     * Releasing here nulls the player field, so the progress thread's loop ends the next time it
     * reads it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Releasing twice is harmless: once player is null, later calls do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = 0;
            player.release();
            player = null;
        }
    }

    /**
     * Passes every activity result on to UMShareAPI after the base handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for the vote POSTs. It adds nothing to the base handling, because the vote UI has
     * already been updated before the request is sent.
     */
    public class Evaluation extends DataCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest result, int id) {
            super.onResponse(result, id);
        }
    }

    /**
     * Receives the detail response from getData. It stores detailModule, enables voting, sizes the
     * video area, and fills texts, images, counters, hot videos and comments. It then restores a
     * stored vote and may autoplay. A null result sends the same request again.
     */
    public class DataCallback extends DataCallBack<VideoDetailsJson> {
        @Override
        public void onResponse(VideoDetailsJson result, int id) {
            super.onResponse(result, id);
            if (result != null) {
                detailModule = result.detailModule;
                isTouch = true;
                // Cover width over height. A 600x400 cover on a 1080 px screen gives imgR 1.5 and
                // a container height of (1080 - 40) / 1.5 = 693 px. A cover height of 0 makes imgR
                // infinite and the height 0.
                float imgR = (float) (detailModule.getImgWidth() * 1.0) / detailModule.getImgHight();
                LinearLayout.LayoutParams paramsRl = (LinearLayout.LayoutParams) videoRL.getLayoutParams();
                paramsRl.width = LinearLayout.LayoutParams.MATCH_PARENT;
                paramsRl.height = (int) ((getScreenWidth() - 40) / imgR);
                videoRL.setLayoutParams(paramsRl);
                String[] videoSize = detailModule.getVideoSize().split("x");
                //视频的高/宽
                float videoR = (float) ((Integer.parseInt(videoSize[1]) * 1.0) / Integer.parseInt(videoSize[0]));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_skin.getLayoutParams();
                // The skin takes the container's height and a width of that height divided by
                // videoR. Continuing the example with a 640x360 video, 693.33 / 0.5625 gives 1232
                // px wide and 693 px high.
                params.width = (int) (((getScreenWidth() - 40) / imgR) / videoR);
                params.height = (int) ((getScreenWidth() - 40) / imgR);
                video_skin.setLayoutParams(params);

                userName.setText(detailModule.getUserName());
                sendTime.setText(detailModule.getSendTime());

                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setRoundAsCircle(true);
                // The avatar is drawn as a circle, because setRoundAsCircle takes precedence over
                // the 5 px corner radius.
                DraweeController avatarController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(detailModule.getUserAvatar().trim()))
                        .setAutoPlayAnimations(true)
                        .build();
                ((GenericDraweeHierarchy) imgeAvatar.getHierarchy()).setRoundingParams(roundingParams);
                imgeAvatar.setController(avatarController);
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(detailModule.getImgURL().trim()))
                        .setAutoPlayAnimations(true).build();
                draweeView.setController(controller);
                if (detailModule.getTitle() != null) {
                    textContent.setText(detailModule.getTitle());
                }
                // Counters are shown as loaded; a stored vote below replaces one of them with the
                // count plus one.
                goodCount.setText(detailModule.getGoodCount() + "");
                badCount.setText(detailModule.getBadCount() + "");
                commentCount.setText(detailModule.getCommentCount() + "");
                shareCount.setText(detailModule.getShareCount() + "");

                hotVideoAdapter.setList(result.hotVideo);
                hotVideoGridView.setAdapter(hotVideoAdapter);
                // Bound to the looper of the thread running onResponse. Message 5 scrolls the page
                // until the comment area sits at the top.
                final Handler moveHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 5) {
                            video_sv.smoothScrollTo(0, commentArea.getTop());
                        }
                    }
                };
                // The page is reset to the top first. The 800 ms delay below lets the lists lay
                // out, so commentArea.getTop has a real value when the scroll runs.
                video_sv.smoothScrollTo(0, 0);
                // With no comments, the list is hidden and the empty-state view is shown;
                // topComment is dereferenced here, so it must not be null.
                if (result.topComment.size() > 0) {
                    commentAdapter.setList(result.topComment);
                    commentListView.setAdapter(commentAdapter);
                    if (bundle.getInt("enterType") != 1) {
                        Message msg = new Message();
                        msg.what = 5;
                        moveHandler.sendMessageDelayed(msg, 800);
                    }
                    commentListView.requestFocus();
                } else {
                    commentListView.setVisibility(View.GONE);
                    noComment.setVisibility(View.VISIBLE);
                }
                // Restores a vote stored in the shared map for this post: 1 marks the up-vote and
                // 2 the down-vote. Both set isTouch false, so the vote handlers refuse another
                // vote. Any other stored value leaves the icons as they are.
                if (MyTabPage.videoPressType.get(detailModule.getDuanZiID()) != null) {
                    switch (MyTabPage.videoPressType.get(detailModule.getDuanZiID())) {
                        case 1:
                            isTouch = false;
                            detailDing.setImageResource(R.drawable.toolbar_ding_true);
                            goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                            goodCount.setText("" + (detailModule.getGoodCount() + 1));
                            detailCai.setImageResource(R.drawable.toolbar_cai_false);
                            badCount.setTextColor(Color.parseColor("#666666"));
                            break;
                        case 2:
                            isTouch = false;
                            detailCai.setImageResource(R.drawable.toolbar_cai_true);
                            badCount.setTextColor(Color.parseColor("#FF6F6F"));
                            badCount.setText("" + (detailModule.getBadCount() + 1));
                            detailDing.setImageResource(R.drawable.toolbar_ding_false);
                            goodCount.setTextColor(Color.parseColor("#666666"));
                            break;
                    }
                } else {
                    detailDing.setImageResource(R.drawable.toolbar_ding_false);
                    goodCount.setTextColor(Color.parseColor("#666666"));
                    detailCai.setImageResource(R.drawable.toolbar_cai_false);
                    badCount.setTextColor(Color.parseColor("#666666"));
                }

                // Autoplay needs enterType 1 and a nonzero videoPosition, and playVideo then seeks
                // to that position.
                if (bundle.getInt("enterType") == 1) {
                    if (bundle.getLong("videoPosition") != 0) {
                        playVideo();
                    }
                }

            } else {
                getData();
            }
        }
    }

    /**
     * In landscape, the status bar is hidden and the skin fills the screen, because zero sizes
     * make scaleLayout use the display size. In portrait, the skin returns to the frame size saved
     * at the ready state, or stays unchanged if no size was saved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            scaleLayout(video_skin, 0, 0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (video_width != 0 && video_heigth != 0) {
                scaleLayout(video_skin, video_width, video_heigth);
            }
        }
    }

    /**
     * Sets the view's RelativeLayout params to the given width and height, replacing a zero side
     * with the display's pixel size: (0, 0) on a 1920x1080 landscape display gives 1920x1080. The
     * view's existing params are cast, so its parent must be a RelativeLayout.
     */
    private void scaleLayout(View view, int width, int height) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (width == 0) {
            width = outMetrics.widthPixels;
        }
        if (height == 0) {
            height = outMetrics.heightPixels;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params.height = height;
            params.width = width;
        }
        view.setLayoutParams(params);
    }
}

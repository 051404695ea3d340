/*
 * Binds a list of GeneralModule posts to list rows that show the poster, the text, a video preview
 * with inline ExoPlayer-based playback, a top comment, vote buttons, and sharing and detail
 * navigation. getView builds every row fresh with its own ViewHolder, and all of that row's
 * listeners capture that holder, so each row owns at most one DemoPlayer at a time. The hosting
 * screen reports scroll state through setPosition and can ask playback to end through the static
 * stopVideo. A per-row polling thread reads those values and posts message 4 to a main-thread
 * Handler, which releases the player and shows the preview again. Votes are remembered per post id
 * in shared preferences (1 for up, 2 for down) and also posted to the server.
 */
package zsjh.wj.novel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.google.android.exoplayer.util.Util;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.activity.FullScreenVideoActivity;
import zsjh.wj.novel.activity.VideoDetailsActivity;
import zsjh.wj.novel.net.EvaluationRequest;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.GeneralModule;
import zsjh.wj.novel.util.ImageHelper;
import zsjh.wj.novel.util.ShareListener;
import zsjh.wj.novel.util.SharedPrefUtils;
import zsjh.wj.novel.widget.video.SmoothStreamingTestMediaDrmCallback;
import zsjh.wj.novel.widget.video.WidevineTestMediaDrmCallback;
import zsjh.wj.novel.widget.video.exoplayer.DashRendererBuilder;
import zsjh.wj.novel.widget.video.exoplayer.DemoPlayer;
import zsjh.wj.novel.widget.video.exoplayer.ExtractorRendererBuilder;
import zsjh.wj.novel.widget.video.exoplayer.HlsRendererBuilder;
import zsjh.wj.novel.widget.video.exoplayer.SmoothStreamingRendererBuilder;

/**
 * Acts both as the list adapter and as the SurfaceHolder.Callback registered on every row's
 * SurfaceView; its own callback and DemoPlayer.Listener methods have empty bodies, so the listener
 * that drives a row is the one created in getView.
 */
public class VideoPageAdapter extends BaseAdapter implements SurfaceHolder.Callback, DemoPlayer.Listener {
    /**
     * Null until setList is called; getCount reports 0 in that state.
     */
    private List<GeneralModule> list;
    /**
     * Screen width in pixels, used only to size the video area; 40 pixels are taken off before the
     * height is computed.
     */
    private int screenWidth;
    private Activity activity;
    /**
     * List position last reported by the host through setPosition; each polling thread compares
     * its own row position against it once a second.
     */
    private int isVideoPosition;
    /**
     * Count of visible rows reported alongside isVideoPosition; a value of 1 makes the row just
     * below the reported position stop as well.
     */
    private int visibleCount;
    /**
     * Static, so it is shared by every adapter instance and every polling thread; it is cleared by
     * the first playing row that acts on it, or when a new playback starts.
     */
    private static boolean isStop = false;
    /**
     * Holds the decoded share image for the share being built; it is set back to null before each
     * fetch so an earlier post's image is not merged in.
     */
    private Bitmap firstBitmap;

    /**
     * Only raises the flag; the actual stop happens on the next poll of a row whose player is
     * playing, up to about a second later.
     */
    public static void stopVideo() {
        isStop = true;
    }

    public List<GeneralModule> getList() {
        return list;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row.
     */
    public void setList(List<GeneralModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The list stays null until setList, so the adapter shows no rows before then.
     */
    public VideoPageAdapter(Activity activity, int screenWidth) {
        this.activity = activity;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setList has supplied a list that covers this position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a post when setList changes the order.
        return position;
    }

    /**
     * Called by the host as the list scrolls; the values take effect on the running polling
     * threads at their next one-second check, not at once.
     */
    public void setPosition(int position, int visibleCount) {
        this.isVideoPosition = position;
        this.visibleCount = visibleCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated view are made on every call and the passed
        // convertView is ignored, so no row state or player carries over to another position.
        final ViewHolder holder = new ViewHolder();
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_video_page, null);
        findViewByID(holder, convertView);
        final GeneralModule videoPageModule = (GeneralModule) list.get(position);

        //设置头像
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        // Circle rounding overrides the 5-unit corner radius; the same params object is reused for
        // the comment author's avatar further down.
        roundingParams.setRoundAsCircle(true);
        // The avatar URL is trimmed before parsing; calling trim on a null URL throws a
        // NullPointerException.
        DraweeController controllerAvatar = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(videoPageModule.getUserAvatar().trim()))
                .setAutoPlayAnimations(true)
                .build();
        ((GenericDraweeHierarchy) holder.userAvatar.getHierarchy()).setRoundingParams(roundingParams);
        holder.userAvatar.setController(controllerAvatar);
        holder.userName.setText(videoPageModule.getUserName());
        holder.sendTime.setText(videoPageModule.getSendTime());
        holder.textContent.setText(videoPageModule.getTextContent());

        //控制视频宽高
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(videoPageModule.getImgURL().trim()))
                .setAutoPlayAnimations(true)
                .build();
        // Width over height, for example 640 and 360 give 1.778; a zero height makes the ratio
        // infinite, which drives the computed row height to 0.
        final float ratio = (float) (videoPageModule.getVideoWidth() * 1.0) / videoPageModule.getVideoHight();
        holder.draweeView.setController(controller);
        // The size string must look like "WIDTHxHEIGHT"; a string without an "x" or with
        // non-numeric parts throws here.
        String[] videoSize = videoPageModule.getVideoSize().split("x");
        // Height over width taken from the size string, for example "1280x720" gives 0.5625; this
        // value is only handed on to the full-screen and detail screens, not used for layout.
        final float videoR = (float) (Integer.parseInt(videoSize[1]) * 1.0 / Integer.parseInt(videoSize[0]));
        LinearLayout.LayoutParams paramsRl = (LinearLayout.LayoutParams) holder.videoRL.getLayoutParams();
        paramsRl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Example: with a screen width of 1080 and a ratio of 1.778, the height is 1040 / 1.778,
        // which truncates to 584 pixels.
        paramsRl.height = (int) ((screenWidth - 40) / ratio);
        holder.videoRL.setLayoutParams(paramsRl);

        // Single holder reference captured by every listener below, so they all see the same
        // player and the same views.
        ViewHolder finalHolder = holder;
        holder.draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keep-screen-on flag is added to the whole window here; no code in this
                // adapter clears it.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                finalHolder.touchplayImg.setVisibility(View.GONE);
                finalHolder.draweeView.setVisibility(View.GONE);
                // The stream type is decided from the URL's suffix and then selects the renderer
                // builder in getRendererBuilder.
                finalHolder.contentType = inferContentType(Uri.parse(videoPageModule.getVideoURL()));
                // A first tap creates the player; a tap while a player already exists only calls
                // setBackgrounded(false) on it.
                if (finalHolder.player == null) {
                    finalHolder.player = new DemoPlayer(getRendererBuilder(finalHolder.contentType, Uri.parse(videoPageModule.getVideoURL())));
                    // Flips play-when-ready once and sets the button icon to match;
                    // setPlayWhenReady(true) further down then forces playback on in either case.
                    if (finalHolder.player.getPlayWhenReady()) {
                        finalHolder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_play_video));
                        finalHolder.player.setPlayWhenReady(false);
                    } else {
                        finalHolder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_pause_video));
                        finalHolder.player.setPlayWhenReady(true);
                    }
                    // Created inside onClick, so it is bound to the main looper; releasing the
                    // player and touching views therefore happens on the UI thread even when the
                    // polling thread asks for it.
                    Handler videoHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 4:
                                    // The null check makes repeated message 4s harmless: only the
                                    // first one releases the player, and the rest find it null.
                                    if (finalHolder.player != null) {
                                        finalHolder.player.release();
                                        finalHolder.playerPosition = 0;
                                        finalHolder.player = null;
                                        finalHolder.touchplayImg.setVisibility(View.VISIBLE);
                                        finalHolder.draweeView.setVisibility(View.VISIBLE);
                                        // This flag belongs to the adapter, not to the row, so
                                        // every row reads and writes the same value.
                                        playerNeedsPrepare = false;
                                    }
                                    break;
                            }
                        }
                    };
                    // A one-element array lets the anonymous listener change the flag, so only one
                    // polling thread starts per player even if the ready state is reached again,
                    // for example after buffering.
                    final boolean[] pollingStarted = {false};
                    finalHolder.player.addListener(new DemoPlayer.Listener() {
                        @Override
                        public void onStateChanged(boolean playWhenReady, int playbackState) {
                            // 1: idle, 4: ready, 5: ended
                            switch (playbackState) {
                                // Falling back to idle is handled like the end of playback: the
                                // row is reset through the handler.
                                case 1:
                                    videoHandler.sendEmptyMessage(4);
                                    break;
                                case 4:
                                    // The prompt text is hidden once the player first reports
                                    // ready.
                                    finalHolder.prompt.setVisibility(View.GONE);
                                    if (!pollingStarted[0]) {
                                        pollingStarted[0] = true;
                                        // The duration is read once, at the first ready state, and
                                        // becomes both the seek bar maximum and the loop bound, in
                                        // the same units as getCurrentPosition.
                                        final int Duration = (int) finalHolder.player.getDuration();
                                        finalHolder.seekBar.setMax(Duration);
                                        Log.e("Video", "Duration:" + Duration);
                                        // Background poller for this row: while its player is
                                        // playing it updates the seek bar every second and checks
                                        // whether the row should stop; it ends once the handler
                                        // has nulled the player or the position passes the
                                        // duration.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DemoPlayer polled;
                                                // The volatile player is read once per pass into a
                                                // local, so the rest of the pass uses one instance
                                                // even if the main thread nulls the field meanwhile.
                                                while ((polled = finalHolder.player) != null && polled.getCurrentPosition() <= Duration) {
                                                    Log.i("视频位置：", "视频位置：" + position + " 当前位置：" + isVideoPosition + "可见数：" + visibleCount);
                                                    if (polled.getPlayWhenReady()) {
                                                        finalHolder.seekBar.setProgress((int) polled.getCurrentPosition());
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // A pending global stop is consumed here by the
                                                        // first playing row that sees it, and the flag is
                                                        // cleared so other rows keep playing.
                                                        if (isStop && finalHolder.player != null) {
                                                            videoHandler.sendEmptyMessage(4);
                                                            isStop = false;
                                                        }
                                                        // Rows below the reported position stop when only
                                                        // one row is visible, or when they are two or more
                                                        // rows past it; for example, with isVideoPosition 3
                                                        // and visibleCount 2, row 4 keeps playing and row 5
                                                        // stops.
                                                        if (position > isVideoPosition && finalHolder.player != null) {
                                                            if (visibleCount == 1) {
                                                                videoHandler.sendEmptyMessage(4);
                                                            }
                                                            if (position > isVideoPosition + 1) {
                                                                videoHandler.sendEmptyMessage(4);
                                                            }
                                                        }
                                                        // Rows above the reported position always stop,
                                                        // whatever the visible count.
                                                        if (position < isVideoPosition && finalHolder.player != null) {
                                                            videoHandler.sendEmptyMessage(4);
                                                        }
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                    break;
                                case 5:
                                    // The ended state resets the row the same way as idle, so the
                                    // preview and the touch-to-play image come back.
                                    videoHandler.sendEmptyMessage(4);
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
                    // Starts from the holder's saved position; every release in this adapter
                    // resets that position to 0.
                    finalHolder.player.seekTo(finalHolder.playerPosition);
                    // The listener is added before prepare so the first state changes are seen;
                    // the surface is then attached and playback is requested.
                    playerNeedsPrepare = true;
                    if (playerNeedsPrepare) {
                        finalHolder.player.prepare();
                        playerNeedsPrepare = false;
                    }
                    // The surface comes from the row's SurfaceView holder, which the preview image
                    // was covering until the two hide calls above.
                    finalHolder.player.setSurface(finalHolder.surfaceView.getHolder().getSurface());
                    finalHolder.player.setPlayWhenReady(true);
                    // A stop asked for while nothing played is dropped, so it doesn't stop this video.
                    isStop = false;
                } else {
                    finalHolder.player.setBackgrounded(false);
                }
            }
        });

        // Play/pause does nothing until a player exists; the icon shows the play image while
        // paused and the pause image while playing.
        holder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.player == null) {
                    return;
                }
                if (finalHolder.player.getPlayWhenReady()) {
                    finalHolder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_play_video));
                    finalHolder.player.setPlayWhenReady(false);
                } else {
                    finalHolder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_pause_video));
                    finalHolder.player.setPlayWhenReady(true);
                }
            }
        });

        // Only the release of a drag seeks; because the seek bar's maximum was set from the
        // duration, its progress maps directly to a player position.
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (finalHolder.player != null) {
                    finalHolder.player.seekTo(seekBar.getProgress());
                }
            }
        });


        // Hands over the current position and the release of this row's player to the full-screen
        // screen, so the two players do not play at once.
        holder.fullscreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FullScreenVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imgURL", videoPageModule.getImgURL());
                bundle.putString("videoURL", videoPageModule.getVideoURL());
                // The live position is used while a player exists; otherwise the holder's saved
                // position is sent.
                bundle.putLong("videoPosition", finalHolder.player != null ? finalHolder.player.getCurrentPosition() : finalHolder.playerPosition);
                bundle.putFloat("videoR", videoR);
                intent.putExtras(bundle);
                // The row is reset to its preview state before the full-screen screen starts, so a
                // later tap begins with a new player at position 0.
                finalHolder.playerPosition = 0;
                if (finalHolder.player != null) {
                    finalHolder.player.release();
                }
                finalHolder.player = null;
                playerNeedsPrepare = false;
                activity.startActivity(intent);
                finalHolder.touchplayImg.setVisibility(View.VISIBLE);
                finalHolder.draweeView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the skin or the video area shows or hides the control bar, which findViewByID
        // starts hidden.
        holder.video_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.video_control.setVisibility(finalHolder.video_control.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                } else {
                }
            }
        });

        holder.videoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.video_control.setVisibility(finalHolder.video_control.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                } else {
                }
            }
        });

        //设置杂音评论
        if (videoPageModule.getCommentContent() != null) {
            DraweeController cuAvatar = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(videoPageModule.getCommentUserlogo().trim()))
                    .setAutoPlayAnimations(true)
                    .build();
            ((GenericDraweeHierarchy) holder.commentUserAvatar.getHierarchy()).setRoundingParams(roundingParams);
            holder.commentUserAvatar.setController(cuAvatar);
            holder.commentUserName.setText(videoPageModule.getCommentUsername());
            holder.commentContent.setText(videoPageModule.getCommentContent());
            holder.commentArea.setVisibility(View.VISIBLE);
        } else {
            holder.commentArea.setVisibility(View.GONE);
        }


        //顶
        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity, videoPageModule.getDuanZiID() + "", 0);
                    if (spData != 0 && (spData == 1 || spData == 2)) {

                    } else {
                        // The vote is saved locally before the request is sent, so the row shows
                        // the vote even if the request fails.
                        SharedPrefUtils.writeIntToSP(activity, "" + videoPageModule.getDuanZiID(), 1);
                        finalHolder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        finalHolder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        finalHolder.isTouch = false;
                        // The post id is appended to the path returned by ServerHost.url; the
                        // response goes to Evaluation, which only passes it to the base callback.
                        OkHttpUtils.post().url(ServerHost.url("/duanzi/updatedata?type=digg&id=") + videoPageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        // The shown count is the post's count plus one, worked out locally rather
                        // than taken from the server reply.
                        finalHolder.goodCount.setText((videoPageModule.getGoodCount() + 1) + "");
                    }
                }
            }
        });

        //踩
        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity, videoPageModule.getDuanZiID() + "", 0);
                    if (spData != 0 && (spData == 1 || spData == 2)) {

                    } else {
                        SharedPrefUtils.writeIntToSP(activity, "" + videoPageModule.getDuanZiID(), 2);
                        finalHolder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        finalHolder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        finalHolder.isTouch = false;
                        OkHttpUtils.post().url(ServerHost.url("/duanzi/updatedata?type=bury&id=") + videoPageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        finalHolder.badCount.setText((videoPageModule.getBadCount() + 1) + "");
                    }
                }
            }
        });

        //进入视频详情页
        holder.videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转
                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", videoPageModule.getDuanZiID());
                if (finalHolder.player != null) {
                    bundle.putLong("videoPosition", finalHolder.player.getCurrentPosition());
                }
                bundle.putInt("Type", 1);
                bundle.putInt("enterType", 1);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        //进入评论列表
        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转
                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", videoPageModule.getDuanZiID());
                bundle.putFloat("VideoR", videoR);
                bundle.putInt("Type", 1);
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        //进入评论列表
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转
                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", videoPageModule.getDuanZiID());
                bundle.putFloat("VideoR", videoR);
                bundle.putInt("Type", 1);
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });


        //分享
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media != null) {
                            ImageRequest imageRequest = ImageRequestBuilder
                                    .newBuilderWithSource(Uri.parse(videoPageModule.getImgURL()))
                                    .setProgressiveRenderingEnabled(true)
                                    .build();
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            // The decoded image is requested through the Fresco pipeline, with the
                            // board listener passed as the caller context.
                            DataSource<CloseableReference<CloseableImage>> dataSource =
                                    imagePipeline.fetchDecodedImage(imageRequest, this);
                            firstBitmap = null;
                            // The subscriber runs on the thread that delivers the result, so
                            // firstBitmap is only filled if decoding has finished before the merge
                            // just below.
                            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                                     @Override
                                                     public void onNewResultImpl(Bitmap bitmap) {
                                                         firstBitmap = bitmap;
                                                     }

                                                     @Override
                                                     public void onFailureImpl(DataSource dataSource) {
                                                     }
                                                 },
                                    CallerThreadExecutor.getInstance());
                            Bitmap secondBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_video_play_logo);
                            // The shared thumbnail is the post image merged with the play logo
                            // bitmap, or the logo alone until the image is decoded.
                            Bitmap resultBitmap = ImageHelper.mergeBitmap(firstBitmap, secondBitmap);
                            UMImage image = new UMImage(activity, resultBitmap);
                            UMWeb web = new UMWeb(videoPageModule.getShareURL());
                            web.setThumb(image);  //缩略图
                            // Moments shares put the post title, or a fixed line when the title is
                            // empty, in the web title; every other platform gets a fixed title and
                            // uses the post title, or the fixed line, as the description.
                            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                if (videoPageModule.getTitle().equals("")) {
                                    web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");//标题
                                } else {
                                    web.setTitle(videoPageModule.getTitle());//标题
                                }
                                new ShareAction(activity).setPlatform(share_media)
                                        .setCallback(new ShareListener(activity))
                                        .withMedia(web)
                                        .share();
                            } else {
                                web.setTitle("辣眼睛");//标题
                                if (videoPageModule.getTitle().equals("")) {
                                    web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                } else {
                                    web.setDescription(videoPageModule.getTitle());//描述
                                }
                                new ShareAction(activity).setPlatform(share_media)
                                        .setCallback(new ShareListener(activity))
                                        .withMedia(web)
                                        .share();
                            }
                        }
                    }
                };
                new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(shareBoardlistener)
                        .open();
            }
        });


        // Base counts from the post; a stored vote below may overwrite one of them with the count
        // plus one.
        holder.goodCount.setText(videoPageModule.getGoodCount() + "");
        holder.badCount.setText(videoPageModule.getBadCount() + "");
        holder.commonCount.setText(videoPageModule.getCommentCount() + "");
        holder.shareCount.setText(videoPageModule.getShareCount() + "");

        // Restores the stored vote so a rebuilt row shows it and blocks further voting: 1
        // highlights up, 2 highlights down, and any other nonzero value leaves the icons and
        // colours as the layout defines them.
        int readData = SharedPrefUtils.readIntFromSP(activity, videoPageModule.getDuanZiID() + "", 0);
        if (readData != 0) {
            switch (readData) {
                case 1:
                    holder.isTouch = false;
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                    holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.goodCount.setText((videoPageModule.getGoodCount() + 1) + "");
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                    holder.badCount.setTextColor(Color.parseColor("#666666"));
                    break;
                case 2:
                    holder.isTouch = false;
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                    holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.badCount.setText((videoPageModule.getBadCount() + 1) + "");
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                    holder.goodCount.setTextColor(Color.parseColor("#666666"));
                    break;
            }
        } else {
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));
            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));
        }

        return convertView;
    }

    /**
     * Looks up every row view into the holder and registers the adapter as the SurfaceView
     * callback; it must run before any listener in getView touches the holder.
     */
    private void findViewByID(ViewHolder holder, View convertView) {
        holder.userAvatar = (SimpleDraweeView) convertView.findViewById(R.id.video_user_avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.video_user_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.video_send_time);
        holder.textContent = (TextView) convertView.findViewById(R.id.video_text_content);

        holder.videoRL = (RelativeLayout) convertView.findViewById(R.id.item_video_rl);
        holder.videoCard = (LinearLayout) convertView.findViewById(R.id.video_card_ll);
        //控制视频
        holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.video_img);
        holder.touchplayImg = (ImageView) convertView.findViewById(R.id.video_touchplay);
        holder.surfaceView = (SurfaceView) convertView.findViewById(R.id.surface_view);
        holder.surfaceView.getHolder().addCallback(this);
        holder.video_skin = (RelativeLayout) convertView.findViewById(R.id.video_exo_skin);
        holder.prompt = (TextView) convertView.findViewById(R.id.video_prompt);
        holder.video_control = (RelativeLayout) convertView.findViewById(R.id.video_control);
        // Controls start hidden and are shown by a tap on the skin or on the video area.
        holder.video_control.setVisibility(View.GONE);
        holder.playBtn = (ImageButton) convertView.findViewById(R.id.video_play_btn);
        holder.seekBar = (SeekBar) convertView.findViewById(R.id.video_seek_bar);
        holder.fullscreenBtn = (ImageButton) convertView.findViewById(R.id.video_fullscreen_btn);
        //评论
        holder.commentArea = (RelativeLayout) convertView.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (SimpleDraweeView) convertView.findViewById(R.id.commentuser_avatar);
        holder.commentUserName = (TextView) convertView.findViewById(R.id.commentuser_name);
        holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
        //底部
        holder.goodCount = (TextView) convertView.findViewById(R.id.video_good_count);
        holder.badCount = (TextView) convertView.findViewById(R.id.video_bad_count);
        holder.commonCount = (TextView) convertView.findViewById(R.id.video_common_count);
        holder.shareCount = (TextView) convertView.findViewById(R.id.video_share_count);
        holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.video_good_ll);
        holder.badLayout = (LinearLayout) convertView.findViewById(R.id.video_bad_ll);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.video_comment_ll);
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.video_share_ll);
        holder.imgDing = (ImageView) convertView.findViewById(R.id.video_ding);
        holder.imgBad = (ImageView) convertView.findViewById(R.id.video_cai);
    }

    /**
     * Callback for vote requests; it adds nothing to DataCallBack's handling of the response.
     */
    public class Evaluation extends DataCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest response, int id) {
            super.onResponse(response, id);
        }
    }

    /**
     * State for one row, created anew in getView and captured by that row's listeners and polling
     * thread.
     */
    public class ViewHolder {
        private SimpleDraweeView userAvatar;
        private TextView userName;
        private TextView sendTime;
        private TextView textContent;

        private SimpleDraweeView draweeView;
        private ImageView touchplayImg;
        private SurfaceView surfaceView;
        private RelativeLayout video_skin;
        private TextView prompt;
        private RelativeLayout video_control;
        private ImageButton playBtn;
        private SeekBar seekBar;
        private ImageButton fullscreenBtn;
        /**
         * Volatile because the polling thread reads it while the main thread sets and clears it.
         */
        private volatile DemoPlayer player;
        private int contentType;
        /**
         * Start position for a newly created player; every release path in this adapter sets it
         * back to 0.
         */
        private long playerPosition;
        private RelativeLayout commentArea;
        private SimpleDraweeView commentUserAvatar;
        private TextView commentUserName;
        private TextView commentContent;

        private TextView goodCount;
        private TextView badCount;
        private TextView commonCount;
        private TextView shareCount;
        private LinearLayout goodLayout;
        private LinearLayout badLayout;
        private LinearLayout commentLayout;
        private LinearLayout shareLayout;
        private RelativeLayout videoRL;
        private LinearLayout videoCard;
        private ImageView imgDing;
        private ImageView imgBad;

        /**
         * Cleared after a vote, or when a stored vote is restored, so later taps on either vote
         * button do nothing for this row.
         */
        private boolean isTouch = true;
    }

    /**
     * The surface callbacks do nothing; the surface is attached to the player directly when
     * playback starts.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Shared by all rows; getView sets it true and then false around each prepare call.
     */
    public boolean playerNeedsPrepare = false;

    /**
     * Takes everything from the last dot onward, dot included, for example ".m3u8" from a URL
     * ending in "v.m3u8"; a query string stays attached, and a URL with no dot at all makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private static int inferContentType(Uri uri) {
        String uri2 = uri.toString();
        String lastSegment = uri2.substring(uri2.lastIndexOf("."));
        // The library maps the suffix to a type code; a suffix that matches no known stream type
        // is reported as "other".
        return Util.inferContentType(lastSegment);
    }

    /**
     * Chooses how the player loads media from the inferred type: DASH and SmoothStreaming get DRM
     * callbacks, HLS gets a plain builder, everything else uses the extractor builder, and an
     * unknown code throws IllegalStateException.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder(int contentType, Uri uri) {
        String userAgent = Util.getUserAgent(activity, "MyExoPlayer");
        // 0: DASH, 1: SmoothStreaming, 2: HLS, 3: other
        switch (contentType) {
            case 1:
                return new SmoothStreamingRendererBuilder(activity, userAgent, uri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case 0:
                return new DashRendererBuilder(activity, userAgent, uri.toString(),
                        new WidevineTestMediaDrmCallback(null, null));
            case 2:
                return new HlsRendererBuilder(activity, userAgent, uri.toString());
            case 3:
                // The extractor builder takes the Uri object itself, while the streaming builders
                // take its string form.
                return new ExtractorRendererBuilder(activity, userAgent, uri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

}

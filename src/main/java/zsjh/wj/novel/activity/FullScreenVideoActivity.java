/*
 * Plays a feed video full screen in landscape through DemoPlayer, with a cover image over a
 * same-sized SurfaceView until playback is ready. setLayout sizes both views from the ratio extra,
 * and initView builds the player, seeks to the passed position and prepares it. The SurfaceHolder
 * callbacks attach and detach the surface as it appears and goes away. Player callbacks hide the
 * cover when ready, close the screen at the end and show the cover again on error, while onPause
 * pauses and onDestroy releases.
 */
package zsjh.wj.novel.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

import zsjh.wj.novel.base.BaseActivity;
import zsjh.wj.novel.widget.video.exoplayer.DemoPlayer;
import zsjh.wj.novel.widget.video.exoplayer.ExtractorRendererBuilder;

/**
 * Plays a feed video in landscape over the whole screen, from the position it had in the list.
 * A tap pauses or resumes. Extras: imgURL (cover), videoURL, videoPosition (ms), videoR (height /
 * width).
 */
public class FullScreenVideoActivity extends BaseActivity implements SurfaceHolder.Callback, DemoPlayer.Listener {
    private Bundle extras;
    private SurfaceView surfaceView;
    private SimpleDraweeView coverView;
    private DemoPlayer player;

    @Override
    public void setLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // Taking the larger and smaller screen sizes gives landscape dimensions whichever
        // orientation the reported sizes reflect.
        int width = Math.max(getScreenWidth(), getScreenHight());
        int height = Math.min(getScreenWidth(), getScreenHight());
        float ratio = extras.getFloat("videoR", 0f);
        // The ratio is height/width. On 1920x1080 with 0.75, 1920*0.75 = 1440 exceeds 1080, so
        // height is 1080 and width is 1080/0.75 = 1440. With 0.5 the result is 960 by 1920, and
        // without a ratio the view fills the screen.
        int videoHeight = ratio > 0 ? Math.min(height, (int) (width * ratio)) : height;
        int videoWidth = ratio > 0 ? (int) (videoHeight / ratio) : width;
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(videoWidth, videoHeight, Gravity.CENTER));
        coverView = new SimpleDraweeView(this);
        // Added after the surface, so the cover draws on top until it is hidden.
        root.addView(coverView, new FrameLayout.LayoutParams(videoWidth, videoHeight, Gravity.CENTER));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initView() {
        String cover = extras.getString("imgURL");
        if (cover != null && cover.length() > 0) {
            coverView.setImageURI(Uri.parse(cover));
        }
        // The surface reaches the player only through surfaceCreated, which skips the call if
        // player is still null.
        surfaceView.getHolder().addCallback(this);
        player = new DemoPlayer(new ExtractorRendererBuilder(this, Util.getUserAgent(this, "MyExoPlayer"),
                Uri.parse(extras.getString("videoURL", ""))));
        player.addListener(this);
        // Seeking before prepare makes playback start at the list position instead of 0.
        player.seekTo(extras.getLong("videoPosition", 0));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    public void setListener() {
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Each tap flips play-when-ready, toggling pause and resume.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detached when the surface goes away, so the player stops rendering to it.
            player.setSurface(null);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {
            // The cover is hidden only at READY, and reaching ENDED closes the activity.
            coverView.setVisibility(View.GONE);
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            finish();
        }
    }

    @Override
    public void onError(Exception e) {
        coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Nulled after release, so any later surface or tap callback skips the player through
            // its null check.
            player.release();
            player = null;
        }
    }
}

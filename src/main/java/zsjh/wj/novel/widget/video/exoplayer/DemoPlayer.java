/*
 * Wraps android.media.MediaPlayer behind an ExoPlayer-style API. prepare builds a fresh
 * MediaPlayer from the RendererBuilder's context and URI and prepares it asynchronously.
 * onPrepared then applies the remembered seek and play request and reports READY. Settings given
 * before preparation are kept in fields and applied later. An error releases the player and
 * returns to IDLE, so prepare must run again to recover.
 */
package zsjh.wj.novel.widget.video.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed's video player, in the shape of the ExoPlayer demo player, handing on to
 * android.media.MediaPlayer. States are ExoPlayer's (1 idle, 2 preparing, 4 ready, 5 ended).
 */
public class DemoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    private final RendererBuilder rendererBuilder;
    /**
     * Copy-on-write, so a listener can be added while a notification loop is iterating.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    /**
     * True only between onPrepared and the next release. start, seekTo, getDuration and
     * getCurrentPosition are called on the player only when it is true.
     */
    private boolean prepared;
    private boolean backgrounded;
    /**
     * -1 means no seek is waiting. seekTo stores a position here while unprepared, and onPrepared
     * uses it up.
     */
    private long pendingSeek = -1;
    private int state = ExoPlayer.STATE_IDLE;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Opens the stream; the listeners hear READY when it can play. */
    public void prepare() {
        // Any previous player is released first, so calling prepare again, for example after an
        // error, starts over with a new MediaPlayer.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (surface != null && !backgrounded) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(rendererBuilder.context, rendererBuilder.uri);
            setState(ExoPlayer.STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null && !backgrounded) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** In the background the video keeps going without a picture. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        if (mediaPlayer != null) {
            // Detaching the surface keeps playback going without a picture. Leaving the background
            // reattaches the last surface set.
            mediaPlayer.setSurface(backgrounded ? null : surface);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Listeners also hear playWhenReady changes. Before preparation the flag is only
            // stored, and onPrepared acts on it.
            notifyState();
        }
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeek = positionMs;
        }
    }

    /** Length in ms, -1 while unknown. */
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        // Before preparation this reports the pending seek, so a requested position shows at once.
        // Both -1 and 0 give 0.
        return pendingSeek > 0 ? pendingSeek : 0;
    }

    public void release() {
        releasePlayer();
        surface = null;
        state = ExoPlayer.STATE_IDLE;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A seek to 0 is applied too, since the check is >= 0.
        if (pendingSeek >= 0) {
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(ExoPlayer.STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new Exception("MediaPlayer error " + what + "/" + extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener l : listeners) {
            // MediaPlayer gives no rotation or pixel ratio here, so 0 degrees and square pixels
            // are passed.
            l.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void reportError(Exception e) {
        for (Listener l : listeners) {
            l.onError(e);
        }
        releasePlayer();
        setState(ExoPlayer.STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (Listener l : listeners) {
            l.onStateChanged(playWhenReady, state);
        }
    }

    /** Says what to play: the stream URI and the context to open it with (MediaPlayer needs no more). */
    public static class RendererBuilder {
        final Context context;
        final Uri uri;

        RendererBuilder(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }
}

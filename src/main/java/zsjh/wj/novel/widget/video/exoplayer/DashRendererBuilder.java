package zsjh.wj.novel.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * A DASH stream (MediaPlayer opens it without the user agent and drmCallback).
 */
public class DashRendererBuilder extends DemoPlayer.RendererBuilder {
    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(context, Uri.parse(url));
    }
}

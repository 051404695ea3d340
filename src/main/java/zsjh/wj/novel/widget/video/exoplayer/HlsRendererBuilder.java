package zsjh.wj.novel.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * An HLS stream (MediaPlayer opens it without the user agent).
 */
public class HlsRendererBuilder extends DemoPlayer.RendererBuilder {
    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, Uri.parse(url));
    }
}

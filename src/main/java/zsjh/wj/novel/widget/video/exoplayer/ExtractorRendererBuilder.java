package zsjh.wj.novel.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * A plain media file, MP4 and the like (MediaPlayer opens it without the user agent).
 */
public class ExtractorRendererBuilder extends DemoPlayer.RendererBuilder {
    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        super(context, uri);
    }
}

package zsjh.wj.novel.widget.video;

import android.media.MediaDrm;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * PlayReady licence requests of a SmoothStreaming stream, posted to the licence URL the stream
 * names (on the one server, see ServerHost).
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception {
        return WidevineTestMediaDrmCallback.post(request.getDefaultUrl() + "&signedRequest="
                + new String(request.getData(), "UTF-8"), new byte[0]);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        return WidevineTestMediaDrmCallback.post(request.getDefaultUrl(), request.getData());
    }
}

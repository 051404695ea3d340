/*
 * Answers DRM provisioning and key requests by POSTing to the URL each request carries, rewritten
 * through ServerHost, and returns the raw response body. Provisioning sends the request data as a
 * signedRequest query parameter with an empty body. Key requests send the data as the body.
 */
package zsjh.wj.novel.widget.video;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.pelverix.net.ServerHost;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import zsjh.wj.novel.utils.HttpClient;

/**
 * Widevine licence requests of a DASH stream, posted to the licence URL the stream names (on the
 * one server, see ServerHost). contentId and provider are added to the request when given.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {
    private final String contentId;
    private final String provider;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), "UTF-8");
        return post(url, new byte[0]);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        String url = request.getDefaultUrl();
        // Both values must be non-empty to be added. A URL with no '?' gains
        // '?video_id=…&provider=…', while one that already has a query gains '&video_id=…'
        // instead.
        if (!TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(provider)) {
            url += (url.contains("?") ? "&" : "?") + "video_id=" + contentId + "&provider=" + provider;
        }
        return post(url, request.getData());
    }

    /**
     * SmoothStreamingTestMediaDrmCallback also uses this method, which is why it is static and
     * package-visible.
     */
    static byte[] post(String url, byte[] data) throws Exception {
        Request request = new Request.Builder().url(ServerHost.rewrite(url))
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        // try-with-resources closes the response once the body bytes are read. A failing call
        // throws out to the DRM caller.
        try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
            return response.body().bytes();
        }
    }
}

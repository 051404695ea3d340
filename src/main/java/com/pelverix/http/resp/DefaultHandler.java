package com.pelverix.http.resp;

import com.google.gson.Gson;
import java.io.IOException;
import java.lang.reflect.Type;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a server reply into the object of the given type (the JSON body parsed with Gson).
 */
public class DefaultHandler {
    private static final DefaultHandler DEFAULT = new DefaultHandler();

    private final Gson gson = new Gson();

    public static DefaultHandler getDefaultInstance() {
        return DEFAULT;
    }

    /** The parsed body; an IOException for an HTTP error or an empty body. The response is closed. */
    public Object handResposne(Response response, Type type) throws IOException {
        if (response == null) {
            throw new IOException("no response");
        }
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            String text = body == null ? null : body.string();
            if (text == null || text.trim().length() == 0) {
                throw new IOException("empty reply");
            }
            return gson.fromJson(text, type);
        } finally {
            response.close();
        }
    }
}

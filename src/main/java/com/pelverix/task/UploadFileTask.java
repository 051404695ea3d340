/*
 * Uploads the file at the given path with the default parameters, parses the reply text as a JSON
 * object and returns its returnJSON value as a string.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.io.File;

/**
 * Uploads a local file (a picture chosen in a web page); the result is the server's file code.
 */
public class UploadFileTask extends BaseTask {

    private final String path;

    public UploadFileTask(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected Object performTask() throws Exception {
        File file = new File(path);
        // Fails without any network call when the path is not a regular file.
        if (!file.isFile()) {
            throw new Exception("文件不存在");
        }
        String text = Api.upload("UploadFile", "file", file, Api.params());
        JsonObject o = new JsonParser().parse(text).getAsJsonObject();
        String status = o.has("status") ? o.get("status").getAsString() : "";
        // Only a status of exactly "1" counts as success. A missing status becomes "" and,
        // together with the msg text, is turned into an exception.
        if (!"1".equals(status)) {
            throw Api.toException(status, o.has("msg") ? o.get("msg").getAsString() : "");
        }
        JsonElement r = o.get("returnJSON");
        // A missing or JSON-null returnJSON gives an empty string.
        return r == null || r.isJsonNull() ? "" : r.getAsString();
    }
}

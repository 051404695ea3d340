/*
 * Asks the server whether a book is on the user's shelf, and returns that as a Boolean. While
 * doing so it collects the listed chapters whose files are missing or too small on the device. The
 * collected list is read through getChaptersToDownload once the task has run.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Whether an online book is on the user's server shelf, and which bought chapters are not on the device yet.
 */
public class OnlineBookStatusTask extends BaseTask {

    private final Book book;
    private final Handler handler;
    /**
     * Filled during performTask and read by callers after the task finishes.
     */
    private final List<OnLineChapterInfo> chaptersToDownload = new ArrayList<>();

    public OnlineBookStatusTask(Context context, Book book, Handler handler) {
        super(context);
        this.book = book;
        this.handler = handler;
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        // An empty uid is sent when no user is set.
        JsonElement r = Api.call("OnlineBookStatus", "uid", user == null ? "" : user.getUserID(), "bookId", book.getBookID());
        boolean inShelf = false;
        // A null or non-object reply gives false and an empty download list.
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            // A missing "inShelf" key counts as not on the shelf.
            inShelf = o.has("inShelf") && o.get("inShelf").getAsBoolean();
            if (o.has("chapters") && o.get("chapters").isJsonArray()) {
                List<OnLineChapterInfo> list = Api.gson().fromJson(o.get("chapters"), new TypeToken<List<OnLineChapterInfo>>() {
                }.getType());
                for (OnLineChapterInfo c : list) {
                    File f = new File(PathUtil.getChapterFilePath(book.getBookID(), c.getId()));
                    // A chapter file that is absent or holds 10 bytes or fewer is queued, e.g. an
                    // 8-byte file is downloaded again.
                    if (!f.exists() || f.length() <= 10) {
                        chaptersToDownload.add(c);
                    }
                }
            }
        }
        return inShelf;
    }

    public List<OnLineChapterInfo> getChaptersToDownload() {
        return chaptersToDownload;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}

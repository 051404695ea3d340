package com.pelverix.task;

import android.os.Handler;
import android.os.Looper;

import com.pelverix.api.Api;

/**
 * Loads the first words of a chapter (the preview above a buy panel). runTask() starts it; the hooks run on the
 * main thread.
 */
public class ChapterPreviewTask {

    private final String chapterId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean success;

    public ChapterPreviewTask(String chapterId) {
        this.chapterId = chapterId;
    }

    public void runTask() {
        onTaskStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = Api.callString("ChapterPreview", "chapterId", chapterId);
                    success = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskSuccess(text);
                            onTaskFinally();
                        }
                    });
                } catch (final Exception e) {
                    success = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskException(e);
                            onTaskFinally();
                        }
                    });
                }
            }
        }, getTaskName()).start();
    }

    public String getTaskName() {
        return "ChapterPreviewTask-" + chapterId;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void onTaskStart() {
    }

    protected void onTaskSuccess(String result) {
    }

    protected void onTaskException(Exception e) {
    }

    protected void onTaskFinally() {
    }
}

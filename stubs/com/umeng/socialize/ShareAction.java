// Stands in for Umeng share's ShareAction: shows a local share board; sharing reaches no platform and reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    /**
     * The link is dropped and share() never reads it, unlike Umeng, which attaches it to the
     * shared content.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    /** No share platform is reachable from this build: the callback gets onStart, then onError. */
    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener cb = callback;
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onStart(p);
                cb.onError(p, new IllegalStateException("分享不可用：未接入分享平台"));
            }
        });
    }

    /** Shows the share board with the display list; a pick goes to the board listener, or shares at once. */
    public void open() {
        final SHARE_MEDIA[] list = displayList;
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = list[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA picked = list[which];
                        if (boardListener != null) {
                            // An empty SnsPlatform is passed here, where Umeng hands over the
                            // details of the picked board entry.
                            boardListener.onclick(new SnsPlatform(), picked);
                        } else {
                            setPlatform(picked).share();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

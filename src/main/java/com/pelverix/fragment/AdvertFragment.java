/*
 * Shows one advert item's cover in a fragment and routes a tap on it through handleClick. The
 * cover is loaded by an ImageLoadTask from the item's cover URL, with a default file path from
 * PathUtil. The fragment keeps the resulting bitmap and recycles it when a newer one arrives or
 * the view is destroyed; becoming visible reloads it if it is missing or recycled. handleClick is
 * static and takes any Context: a click URL with no colon is a keyword that opens a fixed screen,
 * while one with a colon is split into a type and data that choose a book, series, web page, APK
 * download, partner list or activity. When the item came from a push, that is when from equals 1,
 * several routes also log an analytics event.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonalityRecommendListActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.BookHobby;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.net.ServerHost;

import java.util.HashMap;

public class AdvertFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up in initViews, so it stays null until onViewCreated has run.
     */
    ImageView coverView;

    AdvertLocationItem item;

    /**
     * The bitmap currently shown; this fragment owns it and recycles it when a new one arrives or
     * the view is destroyed.
     */
    private Bitmap bitmap = null;

    /**
     * Set by the task in onPreExecute and cleared in onFinally, so loadCover does not start a
     * second load while one is running.
     */
    boolean loading = false;

    private void initViews(View v){
        coverView=(ImageView)v.findViewById(R.id.fg_advert_iv);
    }


    /**
     * Must be set before the view is created for onViewCreated to load a cover; setting it later
     * does not reload by itself.
     */
    public void setItem(AdvertLocationItem item) {
        this.item = item;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_advert;
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
        coverView.setOnClickListener(this);
        loadCover();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The image is cleared before recycling so the ImageView is never left holding a recycled
        // bitmap.
        if (bitmap != null) {
            coverView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // After onDestroyView the bitmap is null, so the page reloads its cover when it
            // becomes visible again; the loading flag prevents a duplicate task.
            if (bitmap == null || bitmap.isRecycled()) {
                loadCover();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == coverView) {
            handleClick(item, getActivity());
        }
    }

    private void loadCover() {
        if (null == item) return;
        if (loading) return;
        final String url = item.getCoverUrl();

        String defaultImageFilePath = PathUtil.getAdvertImagePath(item);

        new ImageLoadTask(getActivity(), url, defaultImageFilePath) {
            @Override
            protected void onPreExecute() throws Exception {
                loading = true;
            }

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                // The new bitmap is shown before the previous one is recycled, so the view never
                // displays a recycled bitmap.
                coverView.setImageBitmap(bitmap);
                if (AdvertFragment.this.bitmap != null) {
                    AdvertFragment.this.bitmap.recycle();
                    AdvertFragment.this.bitmap = null;
                }
                AdvertFragment.this.bitmap = bitmap;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
            }
        }.execute();
    }

    private static void openBookStore(Context context) {
        // A user whose A1_intent is 1 gets the native recommendation list; anyone else gets the
        // web bookshop page built from the server host.
        if (UserUtil.getUserInfo().getA1_intent() == 1) {
            context.startActivity(PersonalityRecommendListActivity.createIntent(context));
        } else {
            String url = ServerHost.url("/webapp/page/personal-bookshop.html?hostsdk=fullscreen");
            context.startActivity(BarHasSharedWebActivity.createIntent3(context, "", url, false));
        }
    }


    /**
     * 对广告集中处理,点击效果
     *
     * @param item
     */
    public static void handleClick(AdvertLocationItem item, Context context) {
        if (item == null) return;
        String url = item.getClickUrl();
        String title = item.getTitle();
        // The title keeps only the part after the first ":::": "a:::b" becomes "b", while "a:::"
        // splits into one element and stays as it is.
        if (title != null && title.contains(":::")) {
            String[] tempArr = title.split(":::");
            if (tempArr.length > 1) {
                title = tempArr[1];
            }
        }
        // A null or blank click URL does nothing.
        if (null == url || url.trim().length() == 0)
            return;
        HashMap<String, String> extraData = new HashMap<String, String>();
        extraData.put("title", StringUtil.isNotEmpty(title) ? title : url);
        // A URL with no colon is a trimmed keyword; an unrecognised keyword opens nothing.
        if (!url.contains(":")) {
            String flag = url.trim();
            if (flag.equals("recharge")) {
                context.startActivity(R1Activity.createIntentFromPage(context, "焦点图"));
            } else if (flag.equals("book_store")) {
                openBookStore(context);
            } else if (flag.equals("shortage_of_book")) {
                context.startActivity(BookClubSpecialActivity.newSeekIntent(context, "书荒互助区"));
            } else {
                // man gives 1, woman 2, publish 22 and free 3; any other keyword keeps 0 and
                // nothing opens.
                int hID = 0;
                if ("man".equals(flag))
                    hID = 1;
                else if ("woman".equals(flag))
                    hID = 2;
                else if ("publish".equals(flag))
                    hID = 22;
                else if ("free".equals(flag))
                    hID = 3;

                if (hID > 0) {
                    // Keyed by hobby ID so that get(hID) returns the matching hobby; for example,
                    // "publish" gives 22 and opens the hot list under the publish hobby's name.
                    SparseArray<BookHobby> bookHobbies = new SparseArray<BookHobby>();

                    BookHobby woman = new BookHobby(2, "女频");

                    BookHobby man = new BookHobby(1, "男频");

                    BookHobby publish = new BookHobby(22, "出版");

                    BookHobby free = new BookHobby(3, "免费");
                    bookHobbies.put(woman.getID(), woman);
                    bookHobbies.put(man.getID(), man);
                    bookHobbies.put(publish.getID(), publish);
                    bookHobbies.put(free.getID(), free);


                    context.startActivity(HotActivity.createIntent(context, hID, bookHobbies.get(hID).getName()));
                }
            }
        } else {
            // Only when this is true are the Push_ analytics events below logged.
            boolean isPushOpen = item.getFrom() == 1;
            HashMap<String, String> extra = new HashMap<String, String>();
            try {
                String[] obj = url.split(":", 2);
                String type = obj[0];
                String data = obj[1];
                data = data.trim();
                // The bookid type is matched case-insensitively, but updateBookId must match
                // exactly.
                if ("bookid".equalsIgnoreCase(type)) {
                    context.startActivity(BookDetailsActivity
                            .buildIntentWithTitle(context, data, "书籍详情", AdvertFragment.class.getSimpleName()));

                    if (isPushOpen) {
                        extra.put("Push_OpenBook", data);
                        AnalyticsUtil.logEvent(context, "Push_OpenBook", extra);
                    }
                } else if ("updateBookId".equals(type)) {
                    context.startActivity(BookDetailsActivity
                            .buildActionIntent(context, data, true, AdvertFragment.class.getSimpleName()));

                    if (isPushOpen) {
                        extra.put("Push_OpenUpdateBook", data);
                        AnalyticsUtil.logEvent(context, "Push_OpenUpdateBook", extra);
                    }
                } else if ("series".equalsIgnoreCase(type) || "seriesid".equalsIgnoreCase(type)) {
                    Special special = new Special();
                    special.setImageUrl(null);
                    special.setSeriesID(data);
                    special.setSeriesName(title);
                    context.startActivity(SpecialBookDetailsActivity.createIntent(context, special));

                    if (isPushOpen) {
                        extra.put("Push_OpenSeries", data);
                        AnalyticsUtil.logEvent(context, "Push_OpenSeries", extra);
                    }
                } else if ("http".equalsIgnoreCase(type) || "https".equalsIgnoreCase(type)) {
                    String fType = type + ":";
                    // An address ending in .apk, in any case, asks for confirmation before
                    // downloading, and only when the context is an Activity; otherwise nothing
                    // opens. The download gets the full URL rebuilt from fType and data.
                    if (data.substring(data.length() - 4).equalsIgnoreCase(".apk")) {
                        final String finalUrl = data;
                        final String downApkName = StringUtil.getFileName(finalUrl);
                        if (context instanceof Activity) {
                            SupperActivity.showConfirmDialog((Activity) context, "提示", "是否要下载" + title,
                                    null, new ProxyOnClickListener.DialogCallBack() {

                                        @Override
                                        public void onOK(Bundle b) {
                                            MainActivity.downloadApk(fType + finalUrl, downApkName);
                                        }

                                        @Override
                                        public void onCancel(Bundle b) {

                                        }

                                    });
                        }
                    } else {
                        context.startActivity(BarHasSharedWebActivity.createIntent2(context, title, data,
                                false, fType));
                    }

                    // The URL event is logged on a push even when only the APK confirmation was
                    // shown.
                    if (isPushOpen) {
                        extra.put("Push_OpenURL", data);
                        AnalyticsUtil.logEvent(context, "Push_OpenURL", extra);
                    }
                } else if ("partnerid".equalsIgnoreCase(type)) {
                    context.startActivity(BookListActivity.createPartnerIntent(context, data, title));
                } else if ("itunesid".equalsIgnoreCase(type)) {

                } else if ("activity".equalsIgnoreCase(type)) {
                    // The data names a screen: NewBook, Recommended and FreeBook are matched
                    // case-insensitively, as are Notice, sign and recharge.
                    if ("NewBook".equalsIgnoreCase(data)) {
                        Rank rank = new Rank();
                        rank.setID("new");
                        rank.setIsServices("1");
                        rank.setRankName("最新上架");
                        context.startActivity(BookListActivity.createRankIntent(context, rank));
                    } else if ("Recommended".equalsIgnoreCase(data)) {
                        context.startActivity(RecommendBookListActivity.createIntent(context));
                    } else if ("FreeBook".equalsIgnoreCase(data)) {
                        BookHotFragment.scrollToFreeBooks();
                    } else if ("Notice".equalsIgnoreCase(data)) {
                        if (context instanceof Activity) {
                            SupperActivity.showNoticeDialog((Activity) context, "公告",
                                    title, "确定", null, null);
                        }
                    } else if ("sign".equalsIgnoreCase(data.trim())) {
                        // sign ends the handling without opening anything.
                        return;
                    } else if ("recharge".equalsIgnoreCase(data.trim())) {
                        context.startActivity(R1Activity.createIntentFromPage(context, "焦点图"));
                        return;
                    } else {
                        try {
                            // Any other data is taken as a fully qualified class name and started
                            // as an explicit Intent; if the class is not found, the error is
                            // printed and nothing opens.
                            Class clazz = Class.forName(data);
                            Intent intent = new Intent(context, clazz);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while routing is printed, and the click then has no further
                // effect.
                e.printStackTrace();
            }
        }
    }
}

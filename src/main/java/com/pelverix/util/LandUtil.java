/*
 * Routes a landing model to a screen, dialog or action chosen by its numeric land type.
 * dispatchLand reads the type, calls one private handler per case and returns a status code. Most
 * handlers first call checkParamCount, which compares the number of non-empty params with the
 * model's declared paramCount and, on a mismatch, shows a toast and makes the handler return.
 * Handlers read param1 and param2, build an Intent, usually attach the model's SF with
 * SupperActivity.putSfExtra, and start it on the given context. Several also log an analytics
 * event through reportPush, which fires only when the model's from value is 1.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.UserExchangeCenterActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.BookTag;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.Rank;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.Special;
import com.pelverix.model.temp.SF;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.ContextAsyncTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandUtil implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fallback list title that getListTitle uses when param2 is empty.
     */
    final static String defaultTitle = "书籍列表";

    /**
     * 分发落地页
     *
     * @param context
     * @param model
     * @return 返回1代表跳转OK，-1表示非法跳转，0代表静默跳转，2表示非正常跳转, 3代表未知的落地页Type
     */
    public static int dispatchLand(Context context, MsgLandModel model) {
        // Stays -1 for a null model or a land type of -1; every switch case below overwrites it.
        int res = -1;
        if (model == null || model.getLandType() == -1) {
            return res;
        }
        int type = model.getLandType();
        Map<String, String> customStrMap = new HashMap<>();
        String title = "";
        if (type == 6) {
            if (StringUtil.isEmpty(model.getParam1())) {
                title = model.getParam2();
            } else {
                title = model.getParam1();
            }
        }
        title = StringUtil.isEmpty(title) ? String.valueOf(type) : title;
        customStrMap.put("title", title);
        // Return codes by case: 18 does nothing and returns 0; 0 and 11 return 2; 26 opens nothing
        // but returns 1; unknown types show a toast and return 3. A 1 only means the handler was
        // called, because handlers can return early on bad params.
        switch (type) {
            case 18:
                res = 0;
                break;
            case 0:
                handleOpenUrl(context, model);
                res = 2;
                break;
            case 11:
                showConfirmDialog(context, model);
                res = 2;
                break;
            case 2:
                openPayActivity(context, model);
                res = 1;
                break;
            case 1:
                handleWebUrl(context, model);
                res = 1;
                break;
            case 19:
                openMyVouchers(context, model);
                res = 1;
                break;
            case 3:
                openBookClubSpecial(context, model);
                res = 1;
                break;
            case 7:
                openBookDetails(context, model);
                res = 1;
                break;
            case 20:
                openSpecialBook(context, model, true);
                res = 1;
                break;
            case 6:
                openRecommendBookList(context, model);
                res = 1;
                break;
            case 8:
                openSpecialBook(context, model, false);
                res = 1;
                break;
            case 4:
                openMain(context);
                res = 1;
                break;
            // All these types go to openBookList, which switches on the type again to pick the
            // list.
            case 5:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                openBookList(context, model);
                res = 1;
                break;
            case 100:
                openBookFromJson(context, model);
                res = 1;
                break;
            case 10:
                openHobbyHot(context, model);
                res = 1;
                break;
            case 21:
                openUpdatedBooks(context, model);
                res = 1;
                break;
            case 16:
                openClassify(context, model);
                res = 1;
                break;
            case 17:
                openVipZone(context, model);
                res = 1;
                break;
            case 22:
                openDiscuss(context, model);
                res = 1;
                break;
            case 23:
                openFeedback(context, model);
                res = 1;
                break;
            case 24:
                context.startActivity(SpecialBookListActivity.createIntent(context));
                res = 1;
                break;
            case 25:
                context.startActivity(BookCommentBoutiqueActivity.createIntent(context));
                res = 1;
                break;
            case 26:
                res = 1;
                break;
            case 27:
                openExchangeCenter(context);
                res = 1;
                break;
            case 28:
                // Type 28 passes param1 to the shelf recommendation screen without a param count
                // check.
                Intent intent1= BookShelfRecommendActivity.createIntent(context,model.getParam1());
                SF sf = model.getSf();
                if (sf != null) {
                    SupperActivity.putSfExtra(sf, intent1);
                }
                context.startActivity(intent1);
                res = 1;
                break;
            case 29:
                // Fixed hobby id 3, the id that openHobbyHot pairs with 免费, with "-" as the name.
                context.startActivity(HotActivity.createIntent(context,3,"-"));
                res = 1;
                break;
            default:
                // The toast text includes the model's string form, to show which model had the
                // unhandled type.
                ToastUtil.show(context, "unknown Type for " + model);
                res = 3;
                break;
        }


        return res;
    }

    private static void reportPush(Context ctx, MsgLandModel model, String pushEventname, String pushEventAtt) {
        // A from value other than 1 logs nothing; otherwise one event is tracked whose single
        // attribute has the event name as its key, e.g. Push_OpenBook -> "123".
        boolean isPush = model.getFrom() == 1;
        if (isPush) {
            Map<String, String> customStrMap = new HashMap<>();
            customStrMap.put(pushEventname, pushEventAtt);
            AnalyticsUtil.trackEvent(ctx, pushEventname, customStrMap);
        }
    }

    /**
     * 处理 【打开URL】类落地页(Type=0)
     *
     * @param ctx
     * @param model
     */
    private static void handleOpenUrl(Context ctx, MsgLandModel model) {
        // param1 is the URL; it must be non-empty whenever the declared count includes it.
        if (checkParamCount(model)) {
            return;
        }
        String param1 = model.getParam1();
        reportPush(ctx, model, "Push_OpenURL", param1);
        // Non-APK URLs open in the web activity titled 下载. URLs ending in .apk instead ask before
        // downloading under the file name taken from the URL.
        if (!param1.endsWith(".apk")) {
            ctx.startActivity(BarHasSharedWebActivity.createIntent3(ctx, "下载", param1, false));
        } else {
            String saveName = StringUtil.getFileName(param1);
            // The dialog needs an Activity; with any other Context an .apk link only produces the
            // push report.
            if (ctx instanceof Activity) {
                SupperActivity.showConfirmDialog((Activity) ctx, "提示", "是否要下载" + saveName, null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        MainActivity.downloadApk(param1, saveName);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {
                    }
                });
            }
        }
    }

    /**
     * 处理 打开外部URL类型
     *
     * @param ctx
     */
    private static void handleWebUrl(Context ctx, MsgLandModel model) {
        // param1 is the URL and param2 the page title.
        if (checkParamCount(model)) {
            return;
        }
        String param1 = model.getParam1();
        String param2 = model.getParam2();
        reportPush(ctx, model, "Push_OpenURL", param1);
        SF sf = model.getSf();
        if (sf != null) {
            // The SF code is set on HostSdkScope before launching, instead of being put into the
            // intent extras as the other handlers do.
            HostSdkScope.setSource(sf.getCode());
        }
        ctx.startActivity(BarHasSharedWebActivity.createIntent3(ctx, param2, param1, false));
    }

    /**
     * 处理 打开充值中心
     *
     * @param ctx
     */
    private static void openPayActivity(Context ctx, MsgLandModel model) {
        // Always opens the recharge screen preset to alipay; the params are neither checked nor
        // read.
        Intent intent = R1Activity.createIntentForPayType(ctx, PAY_TYPE.alipay);
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 处理 打开互动专区
     *
     * @param ctx
     */
    private static void openBookClubSpecial(Context ctx, MsgLandModel model) {
        // Fixed title; the model only supplies the SF.
        Intent intent = BookClubSpecialActivity.newSeekIntent(ctx, "书荒互助区");
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 处理 打开首页
     *
     * @param ctx
     */
    private static void openMain(Context ctx) {
        ctx.startActivity(MainActivity.createIntent(ctx));
    }

    /**
     * 打开标准书籍推荐列表
     */
    private static void openRecommendBookList(Context context, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        String title = model.getParam1();
        // param2 must be a JSON array of id strings. Malformed JSON makes Gson throw, and nothing
        // in this class catches it.
        List<String> idList = GsonUtil.getGson().fromJson(model.getParam2(), new TypeToken<List<String>>() {
        }.getType());
        if (idList == null || idList.size() == 0) {
            return;
        }
        StringBuilder bookIds = new StringBuilder();
        // Joins the ids with ":::" and no trailing separator, e.g. ["12","34","56"] becomes
        // "12:::34:::56"; a single id gets no separator.
        for (int i = 0; i < idList.size(); i++) {
            bookIds.append(idList.get(i));
            if (i != idList.size() - 1) {
                bookIds.append(":::");
            }
        }

        Intent intent = RecommendBookListActivity.createIntentWithIds(context, bookIds.toString(), title);
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        context.startActivity(intent);
    }

    /**
     * 打开书籍详情页
     *
     * @param ctx
     * @param model
     */
    private static void openBookDetails(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        String bookID = model.getParam1();
        reportPush(ctx, model, "Push_OpenBook", bookID);
        // The last argument joins the class name and both params, e.g. param1 "123" and param2 "x"
        // give "LandUtil_123_x".
        Intent intent = BookDetailsActivity.buildIntentWithTitle(ctx,
                bookID,
                "书籍详情",
                LandUtil.class.getSimpleName() + "_" + model.getParam1() + "_" + model.getParam2());
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 打开专题或打赏专题列表
     *
     * @param ctx
     * @param model
     * @param isRewardList
     */
    private static void openSpecialBook(Context ctx, MsgLandModel model, boolean isRewardList) {
        if (checkParamCount(model)) {
            return;
        }
        String seriesId = model.getParam1();
        String seriesName = model.getParam2();
        // Builds a Special with only the series id and name, which is all the details screen
        // receives here.
        Special special = new Special();
        special.setImageUrl(null);
        special.setSeriesID(seriesId);
        special.setSeriesName(seriesName);
        // Type 20 (reward list) logs Push_OpenReward and type 8 logs Push_OpenSeries, both with
        // the series id.
        if (isRewardList) {
            reportPush(ctx, model, "Push_OpenReward", seriesId);
        } else {
            reportPush(ctx, model, "Push_OpenSeries", seriesId);
        }
        Intent intent = SpecialBookDetailsActivity.createIntent(ctx, special, isRewardList);
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 打开热度排行榜
     *
     * @param ctx
     * @param model
     */
    private static void openHobbyHot(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        String hobbyIdStr = model.getParam1();
        // param1 must be decimal digits; other text throws NumberFormatException out of
        // dispatchLand.
        int hobbyID = Integer.parseInt(hobbyIdStr);
        // Ids of zero or below return without opening anything.
        if (hobbyID > 0) {
            // Only ids 1, 2, 3 and 22 have names. Any other positive id returns below; e.g. param1
            // "22" opens HotActivity with 22 and 出版.
            SparseArray<BookHobby> sparseArray = new SparseArray<>();
            BookHobby bookHobby1 = new BookHobby(2, "女频");
            BookHobby bookHobby2 = new BookHobby(1, "男频");
            BookHobby bookHobby3 = new BookHobby(22, "出版");
            BookHobby bookHobby4 = new BookHobby(3, "免费");
            sparseArray.put(bookHobby1.getID(), bookHobby1);
            sparseArray.put(bookHobby2.getID(), bookHobby2);
            sparseArray.put(bookHobby3.getID(), bookHobby3);
            sparseArray.put(bookHobby4.getID(), bookHobby4);
            if (sparseArray.get(hobbyID) == null) {
                return;
            }
            Intent intent = HotActivity.createIntent(ctx, hobbyID, sparseArray.get(hobbyID).getName());
            SF sf = model.getSf();
            if (sf != null) {
                SupperActivity.putSfExtra(sf, intent);
            }
            ctx.startActivity(intent);
        }
    }

    /**
     * 显示确认对话框
     *
     * @param ctx
     * @param model
     */
    private static void showConfirmDialog(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        String title = model.getParam1();
        String message = model.getParam2();
        // param1 is the title and param2 the message; a non-Activity context shows nothing.
        if (ctx instanceof Activity) {
            // Single 确定 button with no callback, so the dialog only informs.
            SupperActivity.showNoticeDialog((Activity) ctx,
                    title,
                    message,
                    "确定", null,
                    null);
        }
    }

    /**
     * 打开书籍分类
     *
     * @param ctx
     * @param model
     */
    private static void openClassify(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }

        String categoryID = model.getParam1();
        // The name comes from param2, or defaultTitle when param2 is empty, which passes the count
        // check when paramCount is 1.
        String title = getListTitle(model);
        SmallCategory smallCategory = new SmallCategory();
        smallCategory.setId(categoryID);
        smallCategory.setName(title);

        Intent intent = ClassifyDetailsActivity.createIntent(ctx, smallCategory);
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 打开VIP专区
     *
     * @param ctx
     * @param model
     */
    private static void openVipZone(Context ctx, MsgLandModel model) {
        // No param check; the model only supplies the SF.
        Intent intent = VIPZoneActivity.createIntent(ctx);
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 打开我的券页
     *
     * @param ctx
     * @param model
     */
    private static void openMyVouchers(Context ctx, MsgLandModel model) {
        // No param check; the model only supplies the SF.
        Intent intent = MyVouchersActivity.createIntent(ctx);
        SF sf = model.getSf();
        if (sf != null) {
            SupperActivity.putSfExtra(sf, intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 打开章节更新的书籍
     *
     * @param ctx
     * @param model
     */
    private static void openUpdatedBooks(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        reportPush(ctx, model, "Push_OpenUpdateBook", "章节更新");
        // The params are checked even though none are read. The update flag event is raised before
        // the main screen is started.
        BookShelfFragment.sendUpdateFlagEvent();
        ctx.startActivity(MainActivity.createIntent(ctx));
    }

    /**
     * 打开评论
     *
     * @param ctx
     * @param model
     */
    private static void openDiscuss(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        String discussType = model.getParam1();
        String contentID = model.getParam2();
        Intent intent = null;
        String statisSubCate = "";
        // param1 picks the discussion kind, "0" book, "1" chapter or "2" the help area, and param2
        // is the content id. Any other value still logs Push_OpenReply with an empty subcategory
        // but opens nothing.
        if (discussType.equals("0")) {
            statisSubCate = "书籍评论";
            intent = DiscussDetailActivity.createTitledIntent(ctx, contentID, "书籍评论", Location.any.getUri());
        } else if (discussType.equals("1")) {
            statisSubCate = "章节评论";
            intent = DiscussDetailActivity.createChapterIntent(ctx, contentID, "章节评论", Location.any.getUri());
        } else if (discussType.equals("2")) {
            statisSubCate = "书荒互助";
            intent = DiscussDetailActivity.createIntent(ctx, contentID, Location.any.getUri());
        }

        reportPush(ctx, model, "Push_OpenReply", statisSubCate);
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }

    /**
     * 打开json 格式的书籍信息
     *
     * @param ctx
     * @param model
     */
    private static void openBookFromJson(Context ctx, MsgLandModel model) {
        if (checkParamCount(model)) {
            return;
        }
        String param1 = model.getParam1();
        // With paramCount 0 and both params empty the count check passes, so the emptiness is
        // checked again here.
        if (StringUtil.isEmpty(param1)) {
            return;
        }
        // param1 carries a whole Book as JSON; the model's SF, which may be null, is handed to
        // openBook as is.
        Book book = GsonUtil.getGson().fromJson(param1, Book.class);
        BookDetailsActivity.openBook(book, ctx, model.getSf());
    }

    /**
     * 打开 意见反馈
     *
     * @param ctx
     * @param model
     */
    private static void openFeedback(Context ctx, MsgLandModel model) {
        Intent intent = WebViewActivity.createIntent(ctx, "意见反馈", HostSdkScope.getFeedBackUrl(), false);
        // Only guards the model; the SF itself reaches putSfExtra without the null check the other
        // handlers make.
        if (model != null) {
            SupperActivity.putSfExtra(model.getSf(), intent);
        }
        ctx.startActivity(intent);
    }

    /**
     * 跳转到兑换中心
     */
    private static void openExchangeCenter(Context ctx) {
        // The exchange center is started from onSuccess, so it opens only once the task reports
        // success. getContext() supplies the context the task was built with.
        new ContextAsyncTask<Void, Void>(ctx) {

            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                getContext().startActivity(UserExchangeCenterActivity.createIntent(getContext()));
            }
        }.execute();
    }

    /**
     * 处理打开书籍列表
     *
     * @param ctx
     * @param model
     */
    private static void openBookList(Context ctx, MsgLandModel model) {
        int type = model.getLandType();
        Intent intent = null;
        String title = "";
        // Type 5 needs no params and opens the fixed 最新上架 rank list. 12 and 15 open by id or key
        // from param1, and 14, 13 and 9 also take a title from param2 through getListTitle.
        switch (type) {
            case 12:
                if (checkParamCount(model)) {
                    return;
                }
                intent = BookListActivity.createIntentById(ctx, model.getParam1());
                break;
            case 15:
                if (checkParamCount(model)) {
                    return;
                }
                intent = BookListActivity.createIntentByKey(ctx, model.getParam1());
                break;
            case 14:
                if (checkParamCount(model)) {
                    return;
                }
                title = getListTitle(model);
                String tagID = model.getParam1();
                BookTag bookTag = new BookTag();
                bookTag.setTagID(tagID);
                bookTag.setTagName(title);

                intent = BookListActivity.createTagIntent(ctx, bookTag);
                break;
            case 5:
                Rank rank = new Rank();
                rank.setID("new");
                rank.setIsServices("1");
                rank.setRankName("最新上架");
                intent = BookListActivity.createRankIntent(ctx, rank);
                break;
            case 13:
                if (checkParamCount(model)) {
                    return;
                }
                title = getListTitle(model);
                intent = BookListActivity.createIntentWithTitle(ctx, model.getParam1(), title);
                break;
            case 9:
                if (checkParamCount(model)) {
                    return;
                }
                title = getListTitle(model);
                intent = BookListActivity.createIntentWithName(ctx, model.getParam1(), title);
                break;

        }
        // Every type that dispatchLand routes here sets intent; the null check only matters for
        // other types. The SF is put without a null check.
        if (intent != null) {
            SF sf = model.getSf();
            SupperActivity.putSfExtra(sf, intent);
            ctx.startActivity(intent);
        }
    }

    /**
     * 获取列表标题
     *
     * @param model
     * @return
     */
    private static String getListTitle(MsgLandModel model) {
        // E.g. param2 "都市" gives 都市, while a null or empty param2 gives 书籍列表.
        return StringUtil.isEmpty(model.getParam2()) ? defaultTitle : model.getParam2();
    }

    /**
     * 检查参数个数是否匹配，如果不对应则提示
     *
     * @param model
     * @return true代表不对应
     */
    private static boolean checkParamCount(MsgLandModel model) {
        // Only non-empty params count, so an empty string counts as missing. E.g. param1 "123", an
        // empty param2 and paramCount 2 give 1 != 2: a toast is shown, true is returned and the
        // caller returns.
        int actCount = 0;
        if (StringUtil.isNotEmpty(model.getParam1())) {
            actCount += 1;
        }
        if (StringUtil.isNotEmpty(model.getParam2())) {
            actCount += 1;
        }
        boolean res = actCount != model.getParamCount();
        if (res) {
            // Shown through the application instance rather than the caller's context, with the
            // type, the counted number and the declared count.
            ToastUtil.show(SupperApplication.getInstance(), "参数个数不对应,type=" + model.getLandType() + ",pc=" + actCount + ",paramCount=" + model.getParamCount());
        }
        return res;
    }

}

/*
 * Drives the weekly sign-in feature for one Activity. It loads this week's sign records, rebuilds
 * them into a seven-day Monday-to-Sunday list, and derives from that list whether today is signed,
 * how many past days are missing and which action comes next. Signing, repair and prize draws each
 * run an async task. Each success callback updates the shared counters and calls refreshState(),
 * which recomputes nextAction and rebinds the repair, share and prize helpers, before the listener
 * is told. The constructor starts the first load, and release() drops the helpers and the
 * Activity.
 */
package com.pelverix.activity.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Coupon;
import com.pelverix.model.Punch;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookListTask;
import com.pelverix.task.PrizeTask;
import com.pelverix.task.SignInfoTask;
import com.pelverix.task.RepairTask;
import com.pelverix.task.SignTask;
import com.pelverix.task.LoginTask;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

import java.io.InvalidObjectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.pelverix.util.ConfigCache;
import com.pelverix.net.ServerHost;

/**
 * 签到工具类
 */
public class Signer {

    /**
     * Next step the UI should offer. refreshState() chooses SIGNING, SIGNED, REPAIR or DRAWER,
     * while SHARE is set only from a prize name and then freezes that choice.
     */
    public enum NextAction {
        /**
         * 签到
         */
        SIGNING(0),
        /**
         * 已签到
         */
        SIGNED(1),
        /**
         * 补签
         */
        REPAIR(2),
        /**
         * 抽奖
         */
        DRAWER(3),
        /**
         * 分享
         */
        SHARE(4);
        final int code;

        NextAction(int code) {
            this.code = code;
        }
    }

    /**
     * 今天是星期几（Calendar.DAY_OF_WEEK）
     */
    public static int currentWeekday = 2;

    /**
     * Request codes matched in onActivityResult(): refresh reloads sign info, login and share
     * rebind the prize helper, and draw starts a prize draw.
     */
    public static final int REQUEST_DRAW = 999;
    public static final int REQUEST_SHARE = 998;
    public static final int REQUEST_LOGIN = 997;
    public static final int REQUEST_REFRESH = 996;

    /**
     * Filled asynchronously by loadBooks() and null until that task succeeds.
     */
    private List<BookItem> bookItems;

    /**
     * Created in the constructor, rebound on every refreshState() and nulled by release().
     */
    private RepairHelper repairHelper;
    private ShareHelper shareHelper;
    private PrizeHelper prizeHelper;

    /**
     * 签到埋点类型 0:书架 1:任务中心
     */
    public enum BuriedPoint {
        BOOK_SHELF(0),
        TASK_CENTER(1);

        public int code;

        BuriedPoint(int c) {
            code = c;
        }
    }

    /**
     * Defaults to the bookshelf entry; set it before a click is tracked to get the task-center
     * label prefix instead.
     */
    private BuriedPoint buriedPoint = BuriedPoint.BOOK_SHELF;

    /**
     * Only changes the label prefix chosen in trackClick(), not any sign logic.
     */
    public void setBuriedPoint(BuriedPoint buriedPoint) {
        this.buriedPoint = buriedPoint;
    }

    private Activity activity;
    /**
     * Derived state rebuilt by loadSignInfo() and the task callbacks; reset() returns it to
     * starting values.
     */
    private NextAction nextAction = NextAction.SIGNING;
    private boolean isVip = false;
    private boolean signedToday = false;
    /**
     * When false, getRepairTotal() deducts one day's price. It starts false only for a VIP with
     * remaining free time, and turns true once a loaded record is a VIP sign or a repair succeeds.
     */
    private boolean isFreeRepair = false;

    /**
     * 补签单价
     */
    private int repairPrice = 25;
    /**
     * 已签到天数
     */
    private int signedDays;
    /**
     * This week's seven days, Monday first (server entries, placeholders and future days)
     */
    private List<Punch> weekPunches = new ArrayList<>();
    /**
     * 补签天数
     */
    private int repairDays;
    /**
     * 抽奖名称
     */
    private String prizeName;
    /**
     * 到期日期
     */
    private String endDateText;
    /**
     * 奖券数量
     */
    private int couponCount;

    /**
     * Optional; every notification is skipped while it is null.
     */
    private SignerListener listener;

    /**
     * Click kinds passed to trackClick() to pick the analytics label.
     */
    private final int TYPE_SIGN = 0;
    private final int TYPE_REPAIR = 1;
    private final int TYPE_PRIZE = 2;

    /**
     * 当前日：yyyy-MM-dd
     */
    private String today;
    /**
     * yyyy-MM-dd
     */
    private final SimpleDateFormat dateFormat;
    /**
     * yyyy.MM.dd
     */
    private final SimpleDateFormat dotDateFormat;

    /**
     * Tags the failure with the step that failed; dropped when no listener is set.
     */
    private void notifyError(ESource source, Exception ex) {
        if (listener != null) {
            listener.onError(source, ex);
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Recomputes the VIP flags from cached VIP info and clears every counter and the week. It
        // then reloads with refresh=true so the repair helper keeps its state.
        VipInfo vipInfo = UserUtil.getVipInfo();

        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            isFreeRepair = false;
            isVip = true;
        } else {
            isFreeRepair = true;
            isVip = false;
        }

        nextAction = NextAction.SIGNING;
        signedToday = false;
        signedDays = 0;
        weekPunches = new ArrayList<>();
        repairDays = 0;
        couponCount = 0;
        prizeName = "";
        endDateText = "";
        loadUserThenSign(true);
    }

    /**
     * 获取用户信息并尝试签到
     */
    public void loadUserThenSign(final boolean refresh) {
        // Without a user ID a silent login task runs first, and sign info is loaded from its
        // onFinally hook, so the load waits for the login task.
        User user = UserUtil.getUser();
        if (user == null || StringUtil.isEmpty(user.getUserID())) {
            new LoginTask(activity, "", "") {
                @Override
                protected boolean isShowLoading() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadSignInfo(refresh);
                }
            }.execute();
        } else {
            loadSignInfo(refresh);
        }
    }

    /**
     * 加载签到信息
     */
    public void loadSignInfo(final boolean refresh) {
        // A non-refresh load clears the repair helper first; reset() passes true to skip this.
        if (!refresh) {
            repairHelper.clear();
        }
        new SignInfoTask(activity) {

            @Override
            protected void onSuccess(Object result) throws Exception {
                // The task result is cast unchecked to Result<PunchWeek>.
                onResult((Result<PunchWeek>) result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                notifyError(ESource.ERROR_FOR_SIGN_INFO, e);
                if (repairHelper != null) {
                    repairHelper.onError(Signer.this, e);
                }
            }

            // Runs after super.onSuccess(). A null result reports an error and passes a null
            // exception to the repair helper.
            protected void onResult(Result<PunchWeek> response) throws Exception {
                super.onSuccess(response);
                if (response == null) {
                    notifyError(ESource.ERROR_FOR_SIGN_INFO, new InvalidObjectException("Result<PunchWeek> is invalid."));
                    if (repairHelper != null) {
                        repairHelper.onError(Signer.this, null);
                    }
                } else {
                    PunchWeek punchWeek = response.getReturnJSON();
                    //记录今日
                    try {
                        // Today comes from the server's system time in GMT+8, with the device
                        // clock as fallback if formatting throws, so week positions follow the
                        // server day.
                        today = dateFormat.format(new Date(response.getSystemTime()));
                    } catch (Exception fe) {
                        today = dateFormat.format(new Date(System.currentTimeMillis()));
                    }

                    // Stored in the shared static, so every Signer sees the weekday of the last
                    // load.
                    currentWeekday = getWeekdayOf(today);

                    List<Punch> signDetails = punchWeek.getSignDetails();

                    // 构建一周日期
                    List<Date> weekDates = buildWeekDates(today);

                    // Indexes records by their yyyy-MM-dd sign date; for a duplicate date the last
                    // record wins.
                    HashMap<String, Punch> filters = new HashMap<>(signDetails.size());

                    for (Punch p : signDetails) {
                        filters.put(p.getSignDate(), p);
                    }

                    String userId = getUserId();

                    signedToday = false;

                    Punch punch;
                    List<Punch> week = new ArrayList<>(7);

                    // Monday=1 through Sunday=7. For example, Wednesday (Calendar 4) gives 3, so
                    // positions 4 to 7 become future placeholders.
                    int todayIndex = toCalendarWeekIndex(currentWeekday);

                    for (int i = 1; i <= 7; i++) {
                        String day = dateFormat.format(weekDates.get(i - 1));
                        if (i > todayIndex) {
                            // Future days always get a fresh zero record marked future, even if
                            // the server sent one for that date.
                            punch = new Punch(userId, day, 0);
                            punch.setFuture(true);
                        } else {
                            if (filters.containsKey(day)) {
                                punch = filters.get(day);

                                // While false, any VIP-signed record up to today switches free
                                // repair on.
                                if (!isFreeRepair) {
                                    isFreeRepair = punch.isVipSign();
                                }

                                // signedToday is cleared before this loop and set again only when
                                // today has an entry.
                                if (today.equals(punch.getSignDate())) {
                                    signedToday = true;
                                }
                            } else {
                                // Past days with no record become unsigned placeholders.
                                punch = new Punch(userId, day, 0);
                            }
                            punch.setFuture(false);
                        }
                        week.add(punch);
                    }

                    // Counted from the raw server list before matching against week dates.
                    signedDays = signDetails.size();
                    // 补签天数不计算今日
                    if (signedToday) {
                        repairDays = todayIndex - 1 - (signedDays - 1);
                    } else {
                        repairDays = todayIndex - 1 - signedDays;
                    }

                    // Clamped at zero when the records outnumber the past days.
                    if (repairDays < 0) {
                        repairDays = 0;
                    }

                    // An already-won draw jumps straight to SHARE, which refreshState() then
                    // leaves untouched.
                    if (punchWeek.isHasSignLuckDraw()) {
                        nextAction = NextAction.SHARE;
                        prizeName = punchWeek.getPrizeName();
                    }

                    // The server object is rewritten with today and the seven-day list before it
                    // reaches the listener.
                    punchWeek.setSignToday(signedToday);
                    punchWeek.setTodayDate(today);
                    punchWeek.setSignDetails(week);
                    weekPunches = week;
                    refreshState();

                    if (listener != null) {
                        listener.onPunchWeek(punchWeek, refresh);
                    }
                }
            }
        }.execute();
    }

    /**
     * 构建一周日期（周一至周日）
     */
    private List<Date> buildWeekDates(String date) {
        // Falls back to the device clock when the date string can't be parsed.
        Date today;
        try {
            today = new Date(DateUtil.getMillonsByDateStr(date));
        } catch (Exception e) {
            today = new Date(System.currentTimeMillis());
        }

        // Date.getDay() gives 0 for Sunday through 6 for Saturday, read in the device's default
        // time zone.
        int wd = today.getDay();
        List<Date> weekDates = new ArrayList<>();

        // On Sunday the list is the six prior days plus today, at offsets -6 through 0 days.
        if (wd == 0) {
            long beginTime = today.getTime();
            for (int i = 6; i >= 0; i--) {
                Date td = new Date();
                // Fixed 24-hour steps. The largest product, 6*86400000=518400000, fits in an int.
                long lt = beginTime - (i * 24 * 3600 * 1000);
                td.setTime(lt);
                weekDates.add(td);
            }
        } else {
            // Otherwise it steps back to the previous Sunday and adds 1 to 7 days. For example,
            // Wednesday (3) starts three days back and yields Monday through Sunday.
            long beginTime = today.getTime() - (wd * 24 * 3600 * 1000);
            for (int i = 1; i <= 7; i++) {
                Date td = new Date();
                long lt = (i * 24 * 3600 * 1000) + beginTime;
                td.setTime(lt);
                weekDates.add(td);
            }
        }
        return weekDates;
    }

    /**
     * 获取星期几
     *
     * @param date yyyy-MM-dd
     */
    private int getWeekdayOf(String date) {
        // Returns Calendar.SUNDAY for an empty or unparsable date; otherwise the day is read in
        // Calendar's default time zone.
        int weekday = Calendar.SUNDAY;
        if (StringUtil.isNotEmpty(date)) {
            long millis;
            try {
                millis = DateUtil.getMillonsByDateStr(date);
            } catch (Exception e) {
                return weekday;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            weekday = calendar.get(Calendar.DAY_OF_WEEK);
        }
        return weekday;
    }

    /**
     * 签到
     */
    public void signToday() {
        // When offline, tracking only shows a toast; the sign task still runs.
        trackClick(TYPE_SIGN);
        new SignTask(activity) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                onCoupon((Coupon) result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                notifyError(ESource.ERROR_FOR_SIGNING, e);
            }

            protected void onCoupon(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                if (coupon == null) {
                    notifyError(ESource.ERROR_FOR_SIGNING, new InvalidObjectException("Coupon is invalid."));
                } else {
                    // Counters are updated locally rather than reloaded: one more signed day,
                    // today marked, coupons stored, then state recomputed.
                    formatEndDate(coupon.getEndDate());
                    signedDays++;
                    signedToday = true;
                    couponCount = coupon.getCoupon();
                    refreshState();
                    if (listener != null) {
                        listener.onCoupon(coupon);
                    }

                    // After the listener has the coupon, the share helper is paused and the sign
                    // date is cached for this user.
                    pauseShareHelper();
                    UserUtil.saveSignDate(getUserId(), today);
                }
            }
        }.execute();
    }

    /**
     * When the field is null, for example after release(), a newly created helper is returned
     * without being stored.
     */
    public ShareHelper getShareHelper() {
        if (shareHelper == null) {
            return ShareHelper.create(activity);
        }
        return shareHelper;
    }

    public void pauseShareHelper() {
        if (this.shareHelper != null) {
            shareHelper.pause();
        }
    }

    public void resumeShareHelper() {
        if (this.shareHelper != null) {
            shareHelper.resume();
        }
    }

    /**
     * 补签
     */
    public void repairSign() {
        // The cost sent with the request is getRepairTotal() at click time.
        trackClick(TYPE_REPAIR);
        new RepairTask(activity, getRepairTotal()) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                onCoupon((Coupon) result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                notifyError(ESource.ERROR_FOR_SIGNING, e);
            }

            protected void onCoupon(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                if (coupon == null) {
                    notifyError(ESource.ERROR_FOR_SIGNING, new InvalidObjectException("Coupon is invalid."));
                } else {
                    formatEndDate(coupon.getEndDate());
                    // After a successful repair, later totals no longer deduct one day's price.
                    if (!isFreeRepair) {
                        isFreeRepair = true;
                    }
                    int todayIndex = toCalendarWeekIndex(currentWeekday);
                    couponCount = coupon.getCoupon();
                    // All past days now count as signed. Thursday (4) gives 3, or 4 when today is
                    // already signed.
                    repairDays = 0;
                    if (!signedToday) {
                        signedDays = todayIndex - 1;
                    } else {
                        signedDays = todayIndex;
                    }
                    refreshState();
                    if (listener != null) {
                        listener.onCoupon(coupon);
                    }
                    // The prize helper is resumed only when it reports ready; the share helper is
                    // paused either way.
                    if (prizeHelper != null && prizeHelper.isReady()) {
                        resumePrizeHelper();
                    }
                    pauseShareHelper();
                }
            }
        }.execute();
    }

    /**
     * Calendar 的星期（周日为1，周六为7）转为周一为1、周日为7的序号
     *
     * @param sun2sat Calendar.DAY_OF_WEEK
     */
    private int toCalendarWeekIndex(int sun2sat) {
        // Any value outside Calendar.SUNDAY..SATURDAY maps to 0.
        int index = 0;
        switch (sun2sat) {
            case Calendar.SUNDAY:
                index = 7;
                break;
            case Calendar.MONDAY:
                index = 1;
                break;
            case Calendar.TUESDAY:
                index = 2;
                break;
            case Calendar.WEDNESDAY:
                index = 3;
                break;
            case Calendar.THURSDAY:
                index = 4;
                break;
            case Calendar.FRIDAY:
                index = 5;
                break;
            case Calendar.SATURDAY:
                index = 6;
                break;
        }
        return index;
    }

    public void resumePrizeHelper() {
        if (this.prizeHelper != null) {
            prizeHelper.resume();
        }
    }

    /**
     * Like getShareHelper(), a null field yields a new helper that is not stored.
     */
    public PrizeHelper getPrizeHelper() {
        if (this.prizeHelper == null) {
            return PrizeHelper.create(activity);
        }
        return prizeHelper;
    }

    public void pausePrizeHelper() {
        if (this.prizeHelper != null) {
            prizeHelper.pause();
        }
    }

    public void refreshRepairHelper() {
        if (repairHelper != null) {
            repairHelper.refresh();
        }
    }

    /**
     * 抽奖
     */
    public void drawPrize() {
        // Does nothing once nextAction is SHARE, so no further draw starts from here.
        if (this.nextAction != NextAction.SHARE) {
            trackClick(TYPE_PRIZE);
            new PrizeTask(activity) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    onPrize((PunchPrize) result);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    notifyError(ESource.ERROR_FOR_PRIZE, e);
                }

                protected void onPrize(PunchPrize prize) throws Exception {
                    super.onSuccess(prize);
                    if (prize == null) {
                        notifyError(ESource.ERROR_FOR_PRIZE, new InvalidObjectException("PunchPrize is invalid."));
                    } else {
                        prizeName = prize.getPrizeName();
                        // Only a non-empty prize name switches to SHARE; the listener hears of the
                        // prize either way.
                        if (StringUtil.isNotEmpty(prizeName)) {
                            nextAction = NextAction.SHARE;
                            refreshState();
                        }
                        if (listener != null) {
                            listener.onPrize(prize);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * 更新状态
     */
    private void refreshState() {
        // SHARE is sticky. Otherwise: signed today with 7 days gives DRAWER; signed with missing
        // days gives REPAIR; signed with none missing gives SIGNED; unsigned gives SIGNING. For
        // example, Friday, signed, 1 missing gives REPAIR.
        if (this.nextAction != NextAction.SHARE) {
            if (signedToday) {
                if (signedDays == 7) {
                    nextAction = NextAction.DRAWER;
                } else {
                    if (repairDays == 0) {
                        nextAction = NextAction.SIGNED;
                    } else {
                        nextAction = NextAction.REPAIR;
                    }
                }
            } else {
                nextAction = NextAction.SIGNING;
            }
        }
        // Each helper is bound only while release() has not nulled it.
        if (this.repairHelper != null) {
            this.repairHelper.bind(this);
        }
        if (this.shareHelper != null) {
            this.shareHelper.bind(this);
        }
        if (this.prizeHelper != null) {
            this.prizeHelper.bind(this);
        }
    }

    /**
     * Forwards a click event to the listener if one is set.
     */
    public void notifyClick(ClickEvent event) {
        if (this.listener != null) {
            listener.onClickEvent(event);
        }
    }

    /**
     * 格式化日期
     */
    private void formatEndDate(long endMillis) {
        // Formats in GMT+8 as yyyy.MM.dd. If that throws, today's yyyy-MM-dd string with dashes
        // replaced by dots stands in.
        try {
            endDateText = dotDateFormat.format(new Date(endMillis));
        } catch (Exception fe) {
            endDateText = today.replaceAll("-", ".");
        }
    }

    /**
     * Releases and nulls each helper, then drops the Activity. The null-checked helper calls then
     * do nothing, and the getters return new, unstored helpers.
     */
    public void release() {
        if (repairHelper != null) {
            repairHelper.release();
            repairHelper = null;
        }
        if (shareHelper != null) {
            this.shareHelper.release();
            this.shareHelper = null;
        }
        if (prizeHelper != null) {
            this.prizeHelper.release();
            this.prizeHelper = null;
        }
        if (activity != null) {
            this.activity = null;
        }
    }

    /**
     * Restores share and prize helper state, skipping any that release() cleared.
     */
    public void resumeHelpers() {
        if (shareHelper != null) {
            shareHelper.resumeState();
        }
        if (prizeHelper != null) {
            prizeHelper.resumeState();
        }
    }

    /**
     * REQUEST_REFRESH reloads with refresh=false, which also clears the repair helper; unknown
     * request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_REFRESH: {
                loadUserThenSign(false);
            }
            break;
            case REQUEST_LOGIN:
            case REQUEST_SHARE: {
                if (prizeHelper != null) {
                    prizeHelper.bind(this);
                }
            }
            break;
            case REQUEST_DRAW: {
                drawPrize();
            }
            break;
        }
    }

    private void trackClick(int type) {
        // Offline, the user only gets a toast and no event is sent.
        if (!NetworkUtil.isAvailable(activity)) {
            ToastUtil.show(activity, "网络未链接，请检测");
        } else {
            // The label joins the entry point with the action. The repair label includes the
            // current repairDays, for example 书架-补签2天.
            HashMap<String, String> map = new HashMap<>();
            switch (type) {
                case TYPE_SIGN:
                    if (buriedPoint == BuriedPoint.BOOK_SHELF) {
                        map.put("Sign_Click", "书架-今日签到");
                    } else if (buriedPoint == BuriedPoint.TASK_CENTER) {
                        map.put("Sign_Click", "任务中心-今日签到");
                    }
                    break;
                case TYPE_REPAIR:
                    if (buriedPoint == BuriedPoint.BOOK_SHELF) {
                        map.put("Sign_Click", "书架-补签" + repairDays + "天");
                    } else if (buriedPoint == BuriedPoint.TASK_CENTER) {
                        map.put("Sign_Click", "任务中心-补签" + repairDays + "天");
                    }
                    break;
                case TYPE_PRIZE:
                    if (buriedPoint == BuriedPoint.BOOK_SHELF) {
                        map.put("Sign_Click", "书架-立即抽奖");
                    } else if (buriedPoint == BuriedPoint.TASK_CENTER) {
                        map.put("Sign_Click", "任务中心-立即抽奖");
                    }
                    break;
            }

            if (activity != null) {
                AnalyticsUtil.trackEvent(activity, "Sign_Click", map);
            }
        }
    }

    public String getPrizeUrl() {
        StringBuilder sb = new StringBuilder();
        RespURLInfo urlInfo = ConfigCache.getUrlInfo();
        // Uses the URL from cached URL info when it exists, otherwise a built-in page on the
        // server host.
        String url = urlInfo == null ? ServerHost.url("/WebResource/page/weekendPrize/weekendPrize.html?hostsdk=fullscreen") : urlInfo.getWeekendLucky();
        // Parameters join with & when the URL already has a query, and start one with ? otherwise.
        boolean b = url.contains("?");

        // requestTime is the current today string, which a successful load replaces with the
        // server's date.
        sb.append(url)
                .append(b ? "&" : "?")
                .append("idfa=").append(SettingService.getDevId())
                .append("&deviceType=Android")
                .append("&channelID=").append(SupperApplication.getChannel())
                .append("&requestTime=").append(today);
        return sb.toString();
    }

    public String getShareText() {
        return "每天看书签到就能抽大奖，赶快来试试吧";
    }

    /**
     * Reads the metrics of the Activity's display and returns width, then height, in pixels.
     */
    public int[] getScreenSize() {
        DisplayMetrics args = new DisplayMetrics();
        Display disp = ScreenUtil.getDisplay(activity);

        disp.getMetrics(args);
        return new int[]{args.widthPixels, args.heightPixels};
    }

    public Activity getActivity() {
        return this.activity;
    }

    public RepairHelper getRepairHelper() {
        if (this.repairHelper == null) {
            return RepairHelper.create(activity);
        }
        return repairHelper;
    }

    public NextAction getNextAction() {
        return nextAction;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public String getToday() {
        return today;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    public boolean isFreeRepair() {
        return isFreeRepair;
    }

    public int getRepairPrice() {
        return repairPrice;
    }

    public List<Punch> getWeekPunches() {
        return weekPunches;
    }

    public int getSignedDays() {
        return signedDays;
    }

    public int getRepairDays() {
        return repairDays;
    }

    /**
     * Price times missing days, minus one day's price unless isFreeRepair is set. With 25 gold and
     * 3 days the total is 75, or 50 when isFreeRepair is false. A negative product throws.
     */
    public int getRepairTotal() {
        int total = repairPrice * repairDays;
        if (total < 0) {
            throw new IllegalStateException("Repair total gold number of less than 0.");
        }
        return isFreeRepair ? total : (total - repairPrice);
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getEndDateText() {
        return endDateText;
    }

    public void setListener(SignerListener listener) {
        this.listener = listener;
    }

    /**
     * Creating a Signer immediately starts the sign-info and book-list loads.
     */
    public static Signer create(Activity activity) {
        return new Signer(activity);
    }

    /**
     * Both formats use GMT+8, so today and the week's date keys use one fixed zone whatever the
     * device setting.
     */
    private Signer(final Activity activity) {
        this.activity = activity;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dotDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // 补签单价
        int rp = UserUtil.getPunchConfig().getRepairGold();
        // A non-positive configured repair price keeps the default of 25.
        repairPrice = rp > 0 ? rp : repairPrice;
        // Device-based today until the first load replaces it with the server's date.
        today = dateFormat.format(new Date(System.currentTimeMillis()));

        VipInfo vipInfo = UserUtil.getVipInfo();

        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            isFreeRepair = false;
            isVip = true;
        } else {
            isFreeRepair = true;
            isVip = false;
        }

        // Helpers are created before the first load because loadSignInfo(false) clears the repair
        // helper.
        this.repairHelper = RepairHelper.create(activity);
        this.shareHelper = ShareHelper.create(activity);
        this.prizeHelper = PrizeHelper.create(activity);
        loadUserThenSign(false);
        loadBooks(activity);
    }

    public List<BookItem> getBookItems() {
        return bookItems;
    }

    /**
     * Only onSuccess is overridden, so bookItems changes only when the task succeeds.
     */
    private void loadBooks(final Context context) {
        new BookListTask(context) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onBookList((List<BookItem>) o);
            }

            protected void onBookList(List<BookItem> items) throws Exception {
                super.onSuccess(items);
                bookItems = items;
            }
        }.execute();
    }
}

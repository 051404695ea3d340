package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.zxing.WriterException;
import com.iflytek.cloud.SpeechError;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.task.CommentCountTask;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.SharePreTextView;
import com.lg.qrcode.sample.CaptureActivity;
import image.UrlUtil;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ChapterProvider,LegacyReaderCallback {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    ImageView coverImage2;

    ImageView backImage;

    SelectionView selectionView;

    ViewGroup menuContainer;

    TextView titleText;

    TextView pageText;

    SeekBar brightnessSeekBar;

    GridView chapterGrid;

    View bottomMenuDir;

    View bottomMenuOptions;

    View bottomMenuYunyin;

    ViewGroup bottomContainer2;

    private volatile SimpleReaderView readerView;

    View topBar;

    ProgressBar chapterBar;

    ProgressBar loadingBar;

    View chapterPanel;

    RadioGroup fontSizeGroup;

    RadioGroup colorGroup;

    View closeButton;

    View coverView;

    View shadowView;

    ImageView coverImage;

    ViewGroup shareLayout;

    Bitmap shareBitmap;

    TextView shareTitle;

    ImageView logoImage;

    SharePreTextView sharePreview;

    TextView shareChapter;

    ScrollView scrollView;

    private volatile Book book = null;
    private volatile TTSHelper ttsHelper;
    private AtomicBoolean ttsActive;
    private final AtomicBoolean ttsStopping;

    private boolean clockRunning;
    /**
     * 0 until the first automatic page advance in onTtsError. It is incremented on every advance
     * after that.
     */
    private volatile int activeState;

    TextView commentBadge;
    /**
     * True while a comment-count request is running. It is reset in onFinally.
     */
    private volatile boolean commentLoading;
    private String lastCommentChapter;

    /**
     * Passed along with every comment count given to the reader helper.
     */
    private int awardUserTotal;

    String shareText;

    /**
     * The page most recently loaded for speech by onTtsError.
     */
    private volatile PageInfo nextPageInfo;

    /**
     * Colors and resource ids for one share color scheme. alpha starts at 0 and is used as both
     * the preview line color and the quote-mark color filter.
     */
    private static class TMP_MODE implements Serializable {
        private static final long serialVersionUID = 1L;
        private int backgroundColor;// 分享布局背景色
        private int bgColor;// 主体背景色
        private int logoRes;// logo
        private int backgroundResource;// 预览区域背景
        private int accentColor;// 文字颜色
        private int alpha = 0;

        public TMP_MODE(int backgroundColor, int bgColor, int logoRes, int backgroundResource, int accentColor) {
            this.backgroundColor = backgroundColor;
            this.bgColor = bgColor;
            this.logoRes = logoRes;
            this.backgroundResource = backgroundResource;
            this.accentColor = accentColor;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public static long getFormatVersion() {
            return 1;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getLogoRes() {
            return logoRes;
        }

        public void setLogoRes(int logoRes) {
            this.logoRes = logoRes;
        }

        public int getBackgroundResource() {
            return backgroundResource;
        }

        public void setBackgroundResource2(int backgroundResource) {
            this.backgroundResource = backgroundResource;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw "level" extra is passed on as is. The "scale" extra is not read.
                int level = intent.getExtras().getInt("level");// 获得当前电量
                batteryView.setPower(level);
            }
        }
    }

    // Releases views of this context that the InputMethodManager still holds.
    public static void clearInputMethodLeak(Context context) {
        if (context == null) return;
        InputMethodManager manager = null;
        try {
            manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (manager == null) return;
        String[] reflectViewField = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        for (int i = 0; i < reflectViewField.length; i++) {
            String curField = reflectViewField[i];
            try {
                Field f = manager.getClass().getDeclaredField(curField);
                // These are private fields, so access has to be forced before get and set.
                if (!f.isAccessible())
                    f.setAccessible(true);
                final Object o = f.get(manager);
                // Null values and values that are not a View are skipped.
                if (o == null || !(o instanceof View)) {
                    continue;
                }
                // A view that belongs to another context ends the whole scan, not just this field,
                // so the fields after it are left as they are.
                if (((View) o).getContext() != context) return;
                f.set(manager, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Only ONLINE books get a comment badge. The count comes from CommentCountTask's cache or from
     * a new request.
     */
    private void loadChapterComments2(boolean isShow) {
        if (book.getBookType() != Book.BookType.ONLINE) {
            commentBadge.setVisibility(View.GONE);
            return;
        }
        if (readerView == null) return;
        PageInfo pi = readerView.getCurPageInfo();
        // Goes on only when there is no page info, or when the page has at least two items and
        // item 1's type is not 2. Any other page leaves the badge unchanged.
        if (pi != null && !(pi.getItems().size() >= 2
                && ((PageItem) pi.getItems().get(1)).getType() != 2)) return;
        ReadRecord curReadRecord = readerView.getCurrentReaderRecord();
        if (curReadRecord == null) {
            commentBadge.setVisibility(View.GONE);
            return;
        }
        int chapterIndex = curReadRecord.getChapterIndex();
        final ReaderHelper readerHelper = readerView.getHelper();
        if (readerHelper == null) return;
        String curTitle = readerHelper.getChapterKey(chapterIndex);
        if (StringUtil.isEmpty(curTitle)) return;
        if (AppContast.isDebugModel()) LogUtil.e(tag, "loadChapterComments(),curTitle=" + readerHelper.getChapterTitle(chapterIndex));
        int cachedCount = CommentCountTask.getCachedCount(curTitle);
        final int finalChapterIndex = chapterIndex;

        // A negative cached count means nothing is cached for this chapter key yet.
        if(cachedCount<0){
            // Allows only one count request at a time. It also skips a chapter whose key equals
            // the key stored by the last finished request, whether that request succeeded or
            // failed.
            if (commentLoading == false && curTitle.equals(lastCommentChapter) == false) {
                commentLoading = true;
                List<String> titlesCache = new ArrayList<>();
                titlesCache.add(curTitle);
                CommentCountTask countTask = new CommentCountTask(this, titlesCache, curTitle) {
                    @Override
                    protected void onSuccess(Object commentCount) throws Exception {
                        applyCount((String) commentCount);
                    }

                    protected void applyCount(String commentCount) throws Exception {
                        super.onSuccess(commentCount);
                        if (StringUtil.isEmpty(commentCount)) return;
                        try {
                            int cnt = Integer.parseInt(commentCount);
                            // The helper is fetched again at callback time instead of using the
                            // one captured above.
                            BookReadingActivityNew.this.readerView.getHelper().setCommentCount(finalChapterIndex, cnt, awardUserTotal);
                            // Badge text: 150 gives "99+", 42 gives "42", and a count of 0 is
                            // replaced by the zero-count text on the next line.
                            String str = cnt>=100?"99+":(cnt+"");
                            str=cnt==0?"抢沙发":str;
                            commentBadge.setText(str);
                            // A fetched count always shows the badge. The cached branch below
                            // shows it only when isShow is true.
                            commentBadge.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        commentLoading = false;
                        // Recorded in onFinally, so a chapter whose request failed is not asked
                        // again until another chapter's request finishes.
                        lastCommentChapter = getKey();
                    }
                };
                countTask.execute();
            }
        }else {
            try {
                readerHelper.setCommentCount(finalChapterIndex,cachedCount,awardUserTotal);
                String str = cachedCount>=100?"99+":(cachedCount+"");
                str=cachedCount==0?"抢沙发":str;
                commentBadge.setText(str);
                if(isShow) commentBadge.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
                if (AppContast.isDebugModel()) {
                    postRunOnUi(new UITask(this, ExceptionUtil.getStackTrace(e)) {@Override
                    public void run() {
                        SupperActivity.showNoticeDialog(BookReadingActivityNew.this, "err", getData().toString(), "ok", null, null);
                    }});
                }
            }
        }
    }

    /**
     * Static and given the activity explicitly. A non-null error only shows a toast. A null error
     * moves speech on: the next queued record is spoken, else the next page is loaded, else
     * reading stops at the last chapter.
     */
    private static void onTtsError(final SpeechError curError, final BookReadingActivityNew activity) {
        if (activity == null || activity.isSelfDestoryed()) return;
        if (curError != null) {
            String errMsg = curError.getPlainDescription(true);
            Bundle bundle = new Bundle();
            bundle.putString("err_msg", errMsg);
            // The message travels in a Bundle and is read back through getExtra() when the task
            // runs on the UI thread.
            activity.postRunOnUi(new UITask(SupperApplication.getAppContext(), bundle) {
                @Override
                public void run() {
                    String msg = getExtra().getString("err_msg");
                    ToastUtil.show(SupperApplication.getAppContext(), msg);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One record is taken per callback. The page is redrawn at that record
                        // before it is spoken.
                        PageInfoPositionRecord curRecord = (PageInfoPositionRecord) activity.ttsHelper.getRecordQueue().poll();
                        if (curRecord != null) {
                            activity.ttsHelper.setCurRecord(curRecord);
                            activity.readerView.reDraw(curRecord);
                            activity.ttsHelper.setSpeakRecord(curRecord);
                            int errCode = activity.ttsHelper.speak();
                            if (errCode != 0) {
                                // Code 21001 is passed to TTSHelper.handleSpeakError. Any other
                                // nonzero code is shown in a toast together with the number.
                                if (errCode == 21001) {
                                    TTSHelper.handleSpeakError(activity);
                                } else {
                                    ToastUtil.show(SupperApplication.getAppContext(),
                                            "(b)语音合成失败,错误码: " + errCode);
                                }

                            }
                        } else {
                            try {
                                ReaderHelper helper = activity.readerView.getHelper();
                                boolean isLastPage = helper.isLastChapter();
                                // On the last chapter, ttsStopping is set before the closing
                                // notice is spoken, and nothing further is loaded.
                                if (isLastPage) {
                                    if (activity.ttsActive.get() && activity.ttsHelper != null)
                                     {  activity.ttsStopping.set(true);
                                         activity.ttsHelper.setSpeakText("已读完最后一章");
                                        activity.ttsHelper.speak();}
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // While clockRunning is set, the page is turned by a simulated turn.
                            // Otherwise the next page is loaded directly for speech.
                            if (activity.clockRunning) {
                                activity.simulatePageTurn(true);
                            } else {
                                // The current page's read position is marked only before the first
                                // automatic advance. activeState counts the advances after that.
                                if (activity.activeState == 0) {
                                    PageInfo tmpInfo = activity.readerView.getCurPageInfo();
                                    if (tmpInfo != null) {
                                        PageInfoPositionRecord tmpPi = tmpInfo.toPositionRecord();
                                        activity.readerView.getHelper().markReadPosition(tmpPi);
                                    }
                                }
                                activity.activeState++;
                                activity.nextPageInfo = activity.readerView.loadNextPageInfoByTTSHelper(activity.clockRunning);
                                // Speech continues only if the next page has a non-empty speak
                                // queue. The record is saved in either case.
                                if (activity.nextPageInfo != null) {
                                    Queue<PageInfoPositionRecord> queue = activity.nextPageInfo.getSpeakQueue();
                                    if (queue != null && queue.size() > 0)
                                        activity.speakQueue(queue);
                                }
                                activity.saveRecord(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    private void applyShareTemplate(){
        TMP_MODE mode=showBuyView();
        int shareBanShiId = fontSizeGroup.getCheckedRadioButtonId();
        // QR side length by template: 58, 48 or 50 dp. It is 0 when none of the three templates is
        // checked.
        int qrcode_size = shareBanShiId == R.id.layout_reader_share_ban_shi_1 ? ScreenUtil.dip2px(this, 58)
                : shareBanShiId == R.id.layout_reader_share_ban_shi_2 ?
                ScreenUtil.dip2px(this, 48)
                : shareBanShiId == R.id.layout_reader_share_ban_shi_3 ? ScreenUtil.dip2px(this, 50)
                : 0;
        coverImage = (ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        // The drawable is cleared before the old bitmap is recycled, so the view never holds a
        // recycled bitmap.
        coverImage.setImageDrawable(null);
        // shareBitmap is owned here. It is recycled and replaced each time the template is
        // applied.
        if (shareBitmap != null) {
            if (!shareBitmap.isRecycled()) shareBitmap.recycle();
        }
        shareBitmap = null;
        try {
            int qrcodeBackColor = mode.getAccentColor();
            int padding = 0;
            int qrcodeColor = 0;
            // The black scheme draws a 1 dp frame: the qrcodeColor background shows through the
            // padding. Other schemes clear the background and the padding.
            if (colorGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {
                padding = 1;
                if (shareBanShiId == R.id.layout_reader_share_ban_shi_1) {
                    qrcodeBackColor=mode.getBgColor();
                    qrcodeColor = mode.getAccentColor();
                } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_2) {
                    qrcodeBackColor = Color.parseColor("#232323");
                    qrcodeColor = Color.parseColor("#A98D5F");
                } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_3) {
                    qrcodeBackColor = Color.parseColor("#232323");
                    qrcodeColor = mode.getAccentColor();
                }
            }
            shareBitmap = CaptureActivity.encodeQrBitmap("hello", qrcode_size, null, qrcodeBackColor);
            coverImage.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));
            if (padding == 1) {
                padding = ScreenUtil.dip2px(this, 1);
                coverImage.setBackgroundColor(qrcodeColor);
                coverImage.setPadding(padding, padding, padding, padding);
            } else {
                coverImage.setBackgroundColor(0);
                coverImage.setPadding(0, 0, 0, 0);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        sharePreview.setBgColor(mode.getBgColor(), mode.getAccentColor());
        sharePreview.setLineColor(mode.getAlpha());
        shareTitle.setTextColor(mode.getAccentColor());
        shareChapter.setTextColor(mode.getAccentColor());
        logoImage.setImageResource(mode.getLogoRes());
        // A background resource of 0 means none. The preview's parent then keeps whatever
        // background it already has.
        if(mode.getBackgroundResource()!=0)
            ((View)sharePreview.getParent()).setBackgroundResource(mode.getBackgroundResource());
        if (shareBanShiId ==R.id.layout_reader_share_ban_shi_1) {
            shareLayout.setBackgroundColor(mode.getBackgroundColor());
            ImageView bookCoverImageView = (ImageView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            ImageLoader.loadImage(book.getGenericBookCoverURL(), book, bookCoverImageView);
        } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_2) {
            shareLayout.setBackgroundColor(mode.getBackgroundColor());
            ImageView ban_shi_2_before=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView ban_shi_2_after=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView shareUserIconIV = (ImageView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);
            TextView shareUserIdTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTV.setTextColor(mode.getAccentColor());
            TextView shareDateTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTV.setTextColor(mode.getAccentColor());
            User user = UserUtil.getLoginUser();
            if (user != null) {
                ImageLoader.loadImage(UrlUtil.getFullUrl(user.getUserIconURL()), user, shareUserIconIV);
                shareUserIdTV.setText(user.getTempNickNameBy());
            }
            // Four-digit year, then month and day, separated by dots.
            String cover_date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");
            shareDateTV.setText(cover_date);
            ban_shi_2_before.setColorFilter(mode.getAlpha());
            ban_shi_2_after.setColorFilter(mode.getAlpha());
            int checkIdId=colorGroup.getCheckedRadioButtonId();
            int black_color=getResources().getColor(R.color.col_353C46);
            int white_color=getResources().getColor(R.color.col_919191);
            // The date always uses col_919191. The user id uses col_919191 only in the black
            // scheme and col_353C46 otherwise.
            if(checkIdId==R.id.layout_reader_share_black){
                shareUserIdTV.setTextColor(white_color);
                shareDateTV.setTextColor(white_color);
            }else {
                shareUserIdTV.setTextColor(black_color);
                shareDateTV.setTextColor(white_color);
            }
        } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_3) {
            ImageView ban_shi_3_before=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView ban_shi_3_after=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            TextView shareUserIdTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTV.setTextColor(mode.getAccentColor());
            TextView shareDateTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTV.setTextColor(mode.getAccentColor());
            User user = UserUtil.getLoginUser();
            if (user != null) {
                shareUserIdTV.setText(user.getTempNickNameBy());
            }
            String cover_date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");
            shareDateTV.setText(cover_date);
            int checkIdId=colorGroup.getCheckedRadioButtonId();
            // A color choice outside white, black and pink leaves the template 3 images and
            // background as they were.
            if(checkIdId==R.id.layout_reader_share_white){
                ban_shi_3_before.setImageResource(R.drawable.bs3_white_img_top);
                ban_shi_3_after.setImageResource(R.drawable.bs3_white_img_bottom);
                shareLayout.setBackgroundResource(R.drawable.bs3_bg_white);
            }else if(checkIdId==R.id.layout_reader_share_black){
                ban_shi_3_before.setImageResource(R.drawable.bs3_black_img_top);
                ban_shi_3_after.setImageResource(R.drawable.bs3_black_img_bottom);
                shareLayout.setBackgroundResource(R.drawable.bs3_bg_black);
            }else if(checkIdId==R.id.layout_reader_share_pink){
                ban_shi_3_before.setImageResource(R.drawable.bs3_pink_img_top);
                ban_shi_3_after.setImageResource(R.drawable.bs3_pink_img_bottom);
                shareLayout.setBackgroundResource(R.drawable.bs3_bg_pink);
            }
            TextView shareBookLogoTV=(TextView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View shareBookLogoLineBeforeV=shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View shareBookLogoLineAfterV=shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            shareBookLogoTV.setTextColor(mode.getAccentColor());
            shareBookLogoLineBeforeV.setBackgroundColor(mode.getAccentColor());
            shareBookLogoLineAfterV.setBackgroundColor(mode.getAccentColor());
        }
    }
    /**
     * Rebuilds the share preview for a template. The previous layout is removed first, and the new
     * one is added only after its title and chapter texts are set.
     */
    private void showShareTemplate(final int shareTemplateId) {
        try {
            if (scrollView.getChildCount() > 0) scrollView.removeAllViews();
            if (shareTemplateId == R.id.layout_reader_share_ban_shi_1) {
                // Inflated with attachToRoot false so that scrollView's layout params are applied
                // without adding the view yet.
                shareLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_1, scrollView, false);
            } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_2) {
                shareLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_2, scrollView, false);
            } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_3) {
                shareLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_3, scrollView, false);
            }
            final ViewGroup shareLayoutContent = (ViewGroup)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
            logoImage=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo) ;
            shareTitle = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            shareTitle.setText("摘自 《" + book.getBookTitle() + "》");
            shareChapter = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            ReaderHelper readerHelper = readerView.getHelper();
            String chapter = readerHelper.getCurChapterTitle();
            shareChapter.setText(chapter);
            // Listeners are set again on every call. The setters replace rather than stack them.
            closeButton.setOnClickListener(this);
            colorGroup.setOnCheckedChangeListener(this);
            fontSizeGroup.setOnCheckedChangeListener(this);
            coverView.setOnClickListener(this);
            shadowView.setOnClickListener(this);
            scrollView.addView(shareLayout);
            shadowView.setVisibility(View.VISIBLE);
            // Posted so it runs after the inflated layout has been attached and laid out. Before
            // that, shareLayoutContent.getWidth() is 0 and every preview would be built zero
            // pixels wide.
            shadowView.post(new Runnable() {
                public void run() {

                    TMP_MODE mode=showBuyView();
                    int accentColor=mode.getAccentColor();
                    int bgColor=mode.getBgColor();

                    int screenHeight = SupperApplication.getScreenHeight();
                    int bottomHeight = ScreenUtil.dip2px(SupperApplication.getAppContext(), 209);
                    // Upper bound for the share layout. For example, on a 1920 px screen at
                    // density 3, 209 dp is 627 px, leaving 1293 px.
                    int maxLayoutHeight =screenHeight - bottomHeight;
                    ViewGroup.LayoutParams layoutParams = shareLayout.getLayoutParams();
                    int padding = ScreenUtil.dip2px(SupperApplication.getAppContext(), 20);
                    int sharePreviewWidth = shareLayoutContent.getWidth();

                    int sharePreviewHeight;
                    int layoutHeight = 0;
                    if (shareTemplateId == R.id.layout_reader_share_ban_shi_1) {
                        // Template 1 takes 34 raw pixels (not dp) off the width and adds them back
                        // to the height.
                        sharePreviewWidth = shareLayoutContent.getWidth() - 34;
                        sharePreview = new SharePreTextView(shareLayoutContent.getContext(), sharePreviewWidth, shareText,bgColor ,accentColor);
                        sharePreviewHeight = sharePreview.getAllChildViewHeight() + 34;
                        // For example, a 600 px preview plus 34 px plus 154 dp (462 px at density
                        // 3) gives 1096 px. That is under the 1293 px cap.
                        layoutHeight = sharePreviewHeight + ScreenUtil.dip2px(SupperApplication.getAppContext(), 154);
                    } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_2) {
                        sharePreview = new SharePreTextView(shareLayoutContent.getContext(), sharePreviewWidth, shareText,bgColor ,accentColor);
                        sharePreview.setLineColor(mode.getAlpha());
                        sharePreview.setPaddingBySelf(0, padding, 0, padding);
                        sharePreviewHeight = sharePreview.getAllChildViewHeight();
                        layoutHeight = sharePreviewHeight + ScreenUtil.dip2px(SupperApplication.getAppContext(), 182);
                    } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_3) {
                        sharePreview = new SharePreTextView(shareLayoutContent.getContext(), sharePreviewWidth, shareText,bgColor ,accentColor);
                        sharePreview.setPaddingBySelf(0, padding, 0, padding);
                        sharePreviewHeight = sharePreview.getAllChildViewHeight();
                        layoutHeight = sharePreviewHeight + ScreenUtil.dip2px(SupperApplication.getAppContext(), 207);
                    }
                    // The child's height is the preview's own height, without the 34 px that
                    // template 1 adds to layoutHeight.
                    shareLayoutContent.addView(sharePreview, new ViewGroup.LayoutParams(sharePreviewWidth, sharePreview.getAllChildViewHeight()));
                    // Long excerpts are capped so the layout fits above the bottom area; the
                    // scroll view shows the rest.
                    layoutHeight = Math.min(layoutHeight, maxLayoutHeight);
                    layoutParams.height = layoutHeight;
                    shareLayout.setLayoutParams(layoutParams);
                    // Must run last. applyShareTemplate styles sharePreview, and sharePreview is
                    // only created a few lines above in this runnable.
                    applyShareTemplate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

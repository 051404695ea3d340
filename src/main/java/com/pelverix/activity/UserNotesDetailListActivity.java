/*
 * Shows one book's notes in a swipe list where a row can be deleted after a confirmation, and
 * exports the listed notes as a file offered through an ACTION_SEND chooser. It also holds helpers
 * that fill a share card with the cover, the title, a QR code and a note's text, and one that
 * draws such a card into a single bitmap. The book travels as a serializable extra written by
 * createIntent and read back in onActionBarCreate, and it then drives the title, loading, the
 * header views and the export subject. LoadNotesTask refills the adapter and toggles the export
 * icon, while DeleteNoteTask notifies the notes list screen and reloads without the cache. The QR
 * bitmap lives in a field and is recycled when it is replaced and in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.zxing.WriterException;
import com.pelverix.R;
import com.pelverix.adapter.NotesListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.DeleteNoteTask;
import com.pelverix.task.ExportNotesTask;
import com.pelverix.task.LoadNotesTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.widget.SharePreTextView;
import com.lg.qrcode.sample.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

public class UserNotesDetailListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Value returned by getAppDownloadUrl and then encoded by showQrCode.
     */
    private static final String APK_DOWNLOAD_URL = "http://apk.example/reader.apk";

    /**
     * Views bound by findViewById in initView; those after the list belong to the share card that
     * showBookInfo and showShareCards fill.
     */
    SwipeMenuListView listView;
    ScrollView shareScrollView;
    ImageView bookCover;
    TextView bookTitleChapter;
    TextView bookChapter;
    LinearLayout preContentLayout;
    LinearLayout preContentLayout2;
    ImageView qrCodeView;

    /**
     * Created in onCreate and null before that, which is why the listeners check it; each loaded
     * note becomes two rows (see loadNotes).
     */
    private NotesListAdapter adapter;

    /**
     * Read from the intent extra in onActionBarCreate; loadNotes and the share listener test it
     * for null before use.
     */
    private PageInfoPositionRecordDao.TempSampleBook tempBook;

    /**
     * Export icon built in onActionBarCreate; updateSendEmailButton hides it while the list has no
     * rows.
     */
    private ImageView sendEmailButton;

    /**
     * Only rows of view type 0 get a 75dp delete item whose title breaks onto two lines through
     * the newline; rows of any other type get a menu with no items.
     */
    private SwipeMenuCreator menuCreator=new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            if(menu.getViewType()==0){
                SwipeMenuItem deleteItem=new SwipeMenuItem(UserNotesDetailListActivity.this);
                deleteItem.setWidth(ScreenUtil.dip2px(UserNotesDetailListActivity.this,75));
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.col_ff6565)));
                deleteItem.setTitle("删\n除");
                deleteItem.setTitleColor(Color.rgb(255,255,255));
                deleteItem.setTitleSize(17);
                menu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * i is the tapped row position; the record behind that row's holder is passed to confirmDelete
     * rather than deleted here, and returning true marks the tap as handled only when the adapter
     * exists.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener=new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int i, SwipeMenu menu, int index) {
            if(adapter!=null){
                ItemHolder holder=adapter.getHolder(i);
                PageInfoPositionRecord r=(PageInfoPositionRecord) holder.getData();
                // isDeleteAll is false, so after deleting, deleteNote only toasts the result and
                // keeps this screen open.
                UserNotesDetailListActivity.this.confirmDelete(r.getRid(),false,r.getBookFrom());
                AnalyticsUtil.logEvent("My_Note_Click", "删除");
                return true;
            }
            return false;
        }
    };

    /**
     * Reacts only when the list has rows, the tapped record's click type is 1 and a book is
     * present.
     */
    private final ItemActionListener shareClickListener=new ItemActionListener() {

        @Override
        public void onItemAction(ItemHolder itemHolder, View view, int... args) {
            if(adapter!=null&&adapter.getCount()>0){
                PageInfoPositionRecord r=  (PageInfoPositionRecord) itemHolder.getData();
                if(r.getClickType()==1&&tempBook!=null){
                    UserNotesDetailListActivity.this.shareNote(r, view);
                    AnalyticsUtil.logEvent("My_Note_Click", "分享");
                }

            }
        }
    };

    /**
     * The book is stored under the "tempBook" key that onActionBarCreate reads back, so its class
     * has to be Serializable.
     */
    public static Intent createIntent(Context context, PageInfoPositionRecordDao.TempSampleBook tempBook){
        Intent intent = new Intent(context,UserNotesDetailListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tempBook",tempBook);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (SwipeMenuListView) findViewById(R.id.act_user_notes_detail_list);
        shareScrollView = (ScrollView) findViewById(R.id.layout_reader_share_top_scroll_view);
        bookCover = (ImageView) findViewById(R.id.layout_reader_share_ban_shi_book_cover);
        bookTitleChapter = (TextView) findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
        bookChapter = (TextView) findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
        preContentLayout = (LinearLayout) findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
        preContentLayout2 = (LinearLayout) findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout_2);
        qrCodeView = (ImageView) findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_notes_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Runs when the base class builds the action bar; a null book makes the title fall back to
        // a fixed text.
        tempBook = (PageInfoPositionRecordDao.TempSampleBook) getIntent().getExtras().getSerializable("tempBook");
        String s=tempBook==null?"笔记详情":tempBook.getBookTitle();
        ActionBarMenu actionBarMenu = new ActionBarMenu(s);
        ArrayList<ActionBarMenu.ItemView> itemViewList = new ArrayList<ActionBarMenu.ItemView>();
        // The bar holds one clickable item, the export icon, kept in a field so onCreate can pad
        // it and updateSendEmailButton can hide it.
        sendEmailButton = createTintedIcon(this, R.drawable.icon_user_note_send_email);
        ActionBarMenu.ItemView sendEmailBt = new ActionBarMenu.ItemView(sendEmailButton);
        sendEmailBt.setClickable(true);
        itemViewList.add(sendEmailBt);
        actionBarMenu.setItems(itemViewList);
        return actionBarMenu;
    }

    /**
     * The bar's only clickable item is the export icon, so every click here starts the export.
     */
    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        AnalyticsUtil.logEvent("My_Note_Click", "导出笔记");
        exportNotesByEmail();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon exists here only if the base class already called onActionBarCreate; for
        // example, with dip2px(10) = 30 px the padding becomes left 15, top 30, right 45, bottom
        // 30.
        if (sendEmailButton != null){
            int maxPadding = ScreenUtil.dip2px(this, 10);
            int leftAndRightPadding = maxPadding / 2;
            int topAndBottomPadding = maxPadding;
            sendEmailButton.setPadding(leftAndRightPadding, topAndBottomPadding, leftAndRightPadding + maxPadding, topAndBottomPadding);
        }
        // The adapter has to exist before loadNotes, because the task callbacks write into it.
        adapter=new NotesListAdapter(this);
        listView.setAdapter(adapter);
        listView.setMenuCreator(menuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(this);
        // First load shows the progress dialog and reads from the cache; reloads after a delete
        // pass false for both.
        loadNotes(true,true);
        // showBookInfo dereferences tempBook, so the activity must be started with a non-null
        // tempBook.
        showBookInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            adapter.release();
        }
        // The drawable is cleared before the QR bitmap is recycled, so the view no longer refers
        // to a recycled bitmap.
        qrCodeView.setImageDrawable(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()){
            shareBitmap.recycle();
        }
        recycleBitmap(shareBitmap);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    private void shareNote(PageInfoPositionRecord pageInfoPositionRecord, View view){
    }

    /**
     * Draws a full-width card: the cover centred, the title, a divider, the wrapped original text,
     * an optional remark box and the QR code at the bottom. The height is summed first and the
     * drawing follows, so the two passes must agree; it returns null when either input bitmap is
     * null.
     */
    private Bitmap createShareBitmap(Bitmap bookCover,Bitmap qrCodeBitmap,PageInfoPositionRecord pageInfoPositionRecord){
        Bitmap result=null;
        if(bookCover==null){
            return null;
        }
        if(qrCodeBitmap==null){
            return null;
        }
        // padding is the outer margin and the gap around the title; paddingForText is the inset
        // inside the remark box.
        int padding=ScreenUtil.dip2px(this,15);
        int paddingForText=ScreenUtil.dip2px(this,10);
        Paint titlePaint=new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,getResources().getDisplayMetrics()));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setColor(getResources().getColor(R.color.col_353C46));

        Paint contentPaint=new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,getResources().getDisplayMetrics()));
        contentPaint.setStyle(Paint.Style.FILL);
        contentPaint.setColor(getResources().getColor(R.color.col_353C46));

        Paint.FontMetrics contentFontMetrics=contentPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full height of one text line, used as
        // the step between drawn lines.
        float contentTextHeight=contentFontMetrics.descent-contentFontMetrics.ascent;



        String title;
        // An empty book title falls back to a fixed heading.
        if(StringUtil.isEmpty(tempBook.getBookTitle())){
            title="笔记分享";
        }else{
            title=tempBook.getBookTitle();
        }


        Paint.FontMetrics titleFontMetrics=titlePaint.getFontMetrics();
        float titleTextHeight=titleFontMetrics.descent-titleFontMetrics.ascent;

        Display display=ScreenUtil.getDisplay(this);

        int shareBitmapWidth=display.getWidth();
        int shareBitmapHeight=0;

        String originalText=pageInfoPositionRecord.getOriginalText();
        String remarksText=null;
        List<String> originTextBreaks=null;
        List<String> remarkTextBreaks=null;
        // Remarks are laid out only inside this branch, so a note without original text gets no
        // remark box even when it has a remark.
        if(StringUtil.isNotEmpty(originalText)){
            // For example, with padding 45 px on a 1080 px display the original text wraps at 990
            // px, and the remarks wrap at 990 minus twice paddingForText because of the box inset.
            int contentWidth=shareBitmapWidth-padding*2;
            originTextBreaks=breakTextIntoLines(originalText,contentWidth,contentPaint);

            // Compound assignment casts back to int each time, so 3 lines at 40.5 px add 121 px
            // rather than 121.5.
            shareBitmapHeight+=originTextBreaks.size()*contentTextHeight;

            shareBitmapHeight+=ScreenUtil.dip2px(this,24);

            remarksText=pageInfoPositionRecord.getRemarksText();

            if(StringUtil.isNotEmpty(remarksText)){
                // The prefix is added before wrapping, so its width counts toward the first line.
                remarksText="注:"+remarksText;
                remarkTextBreaks=breakTextIntoLines(remarksText, contentWidth - paddingForText * 2, contentPaint);
                shareBitmapHeight+=remarkTextBreaks.size()*contentTextHeight;
                shareBitmapHeight+=paddingForText*2;
            }
        }
        // Fixed 54dp of space plus the cover, one title line and the QR height make up the rest of
        // the total.
        shareBitmapHeight+=ScreenUtil.dip2px(this,54);
        shareBitmapHeight+=bookCover.getHeight();
        shareBitmapHeight+=titleTextHeight;
        shareBitmapHeight+=qrCodeBitmap.getHeight();

        int titleAvailableWidth=display.getWidth();
        // The title is cut to what fits the full display width and is never wrapped, so a long
        // title loses its tail.
        int titleTextIndex= titlePaint.breakText(title,0,title.length(),true,titleAvailableWidth,null);
        String titleText=title.substring(0,titleTextIndex);

        float titleWidth= titlePaint.measureText(titleText,0,titleText.length());

        // The card takes the cover bitmap's pixel config.
        result=Bitmap.createBitmap(shareBitmapWidth, shareBitmapHeight, bookCover.getConfig());

        Canvas canvasTemp = new Canvas(result);
        canvasTemp.drawColor(getResources().getColor(R.color.white));

        // Integer halves centre the cover; for width 1080 and a cover 301 px wide, left = 540 −
        // 150 = 390.
        float bookCoverLeft= shareBitmapWidth /2-bookCover.getWidth()/2;
        float bookCoverTop=ScreenUtil.dip2px(this, 23);

        canvasTemp.drawBitmap(bookCover, bookCoverLeft, bookCoverTop, null);

        // drawText places text by its baseline, so the top of the title line is shifted down by
        // the ascent's magnitude.
        float titleBaseLine=bookCoverTop+bookCover.getHeight()+padding+Math.abs(titleFontMetrics.ascent);

        canvasTemp.drawText(titleText,shareBitmapWidth /2-titleWidth/2,titleBaseLine,titlePaint);

        float lineY=titleBaseLine+padding;

        // The title paint is reused for the divider after the title is already drawn, so
        // recolouring it leaves the title as drawn.
        titlePaint.setColor(getResources().getColor(R.color.col_e5e5e5));
        canvasTemp.drawLine(padding,lineY,shareBitmapWidth-padding,lineY,titlePaint);

        float originTextLeft=padding;
        // The first line sits 1dp below the divider plus padding and one ascent; each later line
        // adds one line height.
        float orginTextBaseLine=lineY+ScreenUtil.dip2px(this,1);
        if(originTextBreaks!=null){
            orginTextBaseLine+=padding+Math.abs(contentFontMetrics.ascent);
            for(int i=0;i<originTextBreaks.size();i++){
                String textLine= originTextBreaks.get(i);
                if(i!=0){
                    orginTextBaseLine+=contentTextHeight;
                }
                canvasTemp.drawText(textLine,originTextLeft,orginTextBaseLine,contentPaint);
            }
        }

        if(remarkTextBreaks!=null){
            // The remark box starts 9dp below the last original-text baseline.
            float remarkTextTop=orginTextBaseLine+ScreenUtil.dip2px(this,9);

            contentPaint.setColor(getResources().getColor(R.color.col_eedcb0));
            Rect bgRect=new Rect();
            bgRect.left=padding;
            bgRect.right=shareBitmapWidth-padding;
            bgRect.top=(int)remarkTextTop;
            // The box height uses the line height truncated to int before multiplying, plus the
            // inset above and below the text.
            bgRect.bottom=(int)remarkTextTop+(int)contentTextHeight*remarkTextBreaks.size()+paddingForText*2;
            canvasTemp.drawRect(bgRect, contentPaint);

            float remarkTextBaseLine=remarkTextTop+paddingForText+Math.abs(contentFontMetrics.ascent);
            float remarkTextLeft=padding+paddingForText;

            // The same paint first fills the box background and is then recoloured for the remark
            // text.
            contentPaint.setColor(getResources().getColor(R.color.col_885e37));
            for(int i=0;i<remarkTextBreaks.size();i++){
                String textLine= remarkTextBreaks.get(i);
                if(i!=0){
                    remarkTextBaseLine+=contentTextHeight;
                }
                canvasTemp.drawText(textLine,remarkTextLeft,remarkTextBaseLine,contentPaint);
            }
        }

        // The QR code height was added last to the total, so placing it at height minus its own
        // height puts it flush with the bottom edge, at x = 0.
        float qrCodeTop=shareBitmapHeight-qrCodeBitmap.getHeight();
        canvasTemp.drawBitmap(qrCodeBitmap, 0, qrCodeTop, null);

        return result;
    }

    /**
     * Greedy wrap: each pass keeps as many leading characters as breakText says fit the width,
     * then continues with the rest; "abcdef" with room for four characters gives "abcd" and "ef".
     * The do-while yields one empty line for empty input.
     */
    private List<String> breakTextIntoLines( String src,float availableWidth,Paint paint){
        List<String> list=new ArrayList<String>();
        String tempSrc=src;
        do{
            int breakResult= paint.breakText(tempSrc, 0, tempSrc.length(), true, availableWidth, null);
            list.add(tempSrc.substring(0,breakResult));
            tempSrc=tempSrc.substring(breakResult);
        }while(!StringUtil.isEmpty(tempSrc));
        return list;
    }


    @Override
    public void onClick(View view) {
        if(tempBook==null){
            return;
        }
    }

    /**
     * Does nothing when no book is present; otherwise the task loads that book's notes, using the
     * cache only when fromCache is true.
     */
    private void loadNotes(final boolean showProgress,final boolean fromCache){
        if(tempBook!=null)
            new LoadNotesTask(this,tempBook,fromCache) {
                @Override
                protected void onSuccess(List<PageInfoPositionRecord> ts) throws Exception {
                    super.onSuccess(ts);
                    // Clearing first makes each load replace the rows instead of appending to
                    // them.
                    adapter.clear();
                    if(ts!=null&&ts.size()!=0){
                        for(PageInfoPositionRecord r:ts){
                            // Each record is added as-is with scrolling enabled, then a copy built
                            // through the constructor with false as its fifth argument is added
                            // after it, so 3 notes give 6 rows.
                            r.setCanScroll(true);
                            adapter.addRecord(r,null,shareClickListener);
                            PageInfoPositionRecord tempR=new PageInfoPositionRecord(r.getRid(),
                                    r.getBookId(),
                                    r.getBookTitle(),
                                    r.getBookAuthor(),
                                    false,
                                    r.getRemarksText(),
                                    r.getOriginalText(),
                                    r.getActionType(),
                                    r.getCreateTime(),r.getBookFrom());
                            adapter.addRecord(tempR,null,shareClickListener);
                        }
                    }
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if(showProgress){
                        showProgressDialog("正在加载...");
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // onFinally refreshes the list and the icon even when loading failed, and
                    // closes the dialog only if onPreExecute opened one.
                    super.onFinally();
                    adapter.notifyDataSetChanged();
                    updateSendEmailButton();
                    if(showProgress){
                        closeProgressDialog();
                    }
                    if(!fromCache){

                    }
                }
            }.execute();
    }
    private void updateSendEmailButton(){
        // The icon shows once there is at least one row and hides on zero.
        if(adapter.getCount()<1){
            sendEmailButton.setVisibility(View.GONE);
        }else {
            sendEmailButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Deletion starts only when the user confirms; cancel leaves everything unchanged.
     */
    private void confirmDelete(final String recordId, final boolean isDeleteAll, final String bookFrom){
        SupperActivity.showConfirmDialog(this, "清除提示",
                "是否清除当前笔记?",
                null,
                new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle options) {
                        deleteNote(recordId, isDeleteAll, bookFrom);
                    }

                    @Override
                    public void onCancel(Bundle options) {

                    }
                }
        );
    }

    /**
     * The progress dialog opens in onPreExecute; with isDeleteAll it is closed in onSuccess and
     * the screen finishes on success, otherwise onFinally closes it.
     */
    private void deleteNote(String recordId, boolean isDeleteAll, String bookFrom){
        new DeleteNoteTask(this,recordId,isDeleteAll,bookFrom) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                // The list screen is notified before the result is known to be a success, so it
                // refreshes in both cases.
                notifyNotesListChanged();
                if(isDeleteAll()){
                    closeProgressDialog();
                    if(aBoolean){
                        ToastUtil.show(getContext(), "删除成功");
                        finish();
                    }
                    else {
                        ToastUtil.show(getContext(), "删除失败");
                    }
                }else {
                    if(aBoolean){
                        ToastUtil.show(getContext(), "删除成功");
                    }
                    else {
                        ToastUtil.show(getContext(), "删除失败");
                    }
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在删除...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(!isDeleteAll()){
                    closeProgressDialog();
                }
                // Reloads without the dialog and without the cache, so the rows reflect the
                // deletion.
                if(adapter!=null){
                    loadNotes(false,false);
                }
            }
        }.execute();
    }
    private void notifyNotesListChanged(){
        // Event from this screen to UserNotesListActivity with type EVENT_TYPE_50, used to tell
        // that screen the notes changed.
        BaseEvent event=new BaseEvent(getLocation(),findLocation(UserNotesListActivity.class));
        event.setWhat(SettingService.EVENT_TYPE_50);
        sendEvent(event);
    }


    /**
     * Exports the adapter's records and offers the file through an ACTION_SEND chooser. When
     * there are no rows, it only shows a toast.
     */
    private void exportNotesByEmail(){
        if (adapter != null && adapter.getCount() > 0){
            ArrayList<PageInfoPositionRecord> list = adapter.getRecords();
            new ExportNotesTask(this, list) {
                @Override
                protected void onSuccess(String s) throws Exception {
                    super.onSuccess(s);

                    // s is the exported file's path and getFileContent is the exported text; empty
                    // text stops here with a toast.
                    if (StringUtil.isEmpty(getFileContent())){
                        ToastUtil.show(getContext(), "文件内容为空!");
                    }else{
                        if (!IOUtil.fileExist(s)){
                            ToastUtil.show(getContext(), "附件不存在!");
                            return;
                        }
                        Intent selectorIntent = new Intent(Intent.ACTION_SEND);
                        File file = new File(s);
                        // A generic binary type keeps the chooser open to any app that accepts
                        // ACTION_SEND with a stream.
                        selectorIntent.setType("application/octet-stream");
                        // The subject is built from the book title and subtitle, so tempBook must
                        // be non-null here.
                        selectorIntent.putExtra(Intent.EXTRA_SUBJECT, "<<" + tempBook.getBookTitle() + ">>的笔记(" + tempBook.getBookSubtitle() + ")");
                        selectorIntent.putExtra(Intent.EXTRA_TEXT, "笔记导出，请查收附件!");
                        selectorIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri(file));
                        // The read grant lets the receiving app open a content URI returned by
                        // attachmentUri.
                        selectorIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        boolean isResolvable = isIntentResolvable(UserNotesDetailListActivity.this, selectorIntent); //判断调用端是否支持发送邮件
                        if (!isResolvable){
                            // Once isSelfDestoryed is true a toast is shown, since a dialog needs
                            // a live window; otherwise a notice dialog is shown.
                            if(isSelfDestoryed()){
                                ToastUtil.show(UserNotesDetailListActivity.this, "没有应用可执行此操作!");
                            }else{
                                SupperActivity.showNoticeDialog(UserNotesDetailListActivity.this, "", "没有应用可执行此操作!",
                                        "OK", null, null);
                            }
                        }else{
                            startActivity(Intent.createChooser(selectorIntent, "请选择邮件发送软件"));
                        }
                    }
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("正在处理笔记...");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }
            }.execute();
        }else {
            ToastUtil.show(this, "暂无可导出笔记！");
        }
    }


    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, false for a null or empty
     * list; any exception is swallowed and true is returned, so the chooser is still attempted.
     */
    public boolean isIntentResolvable(Context context, Intent intent){
        try{
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null){
                return false;
            }
            if (list.size() > 0){
                return true;
            }
            return false;
        }catch (Exception e){
        }
        return true;
    }

    /**
     * A content URI of the app's FileProvider for the attachment (file URIs are refused from API 24);
     * a file URI only when the file lies outside the provider's paths.
     */
    private Uri attachmentUri(File file) {
        try {
            // The authority is the package name plus ".fileprovider" and has to match the provider
            // declared for this app.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * For every book, including null, the shown code returns the constant.
     */
    private static String getAppDownloadUrl(PageInfoPositionRecordDao.TempSampleBook tempBook){
        if (tempBook != null){
            if (tempBook.getBookType().equals("1")){

            }
        }
        return APK_DOWNLOAD_URL;
    }

    /**
     * Recycles only a non-null bitmap that is not yet recycled, so repeated calls on the same
     * bitmap are harmless.
     */
    private void recycleBitmap(Bitmap bitmap){
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * Hands the cover URL, the book and the target view to ImageLoader, then sets the title and
     * subtitle text.
     */
    private void showBookInfo(){
        ImageLoader.display(tempBook.getBookCoverUrl(), tempBook, bookCover);
        bookTitleChapter.setText(tempBook.getBookTitle());
        bookChapter.setText(tempBook.getBookSubtitle());
    }

    /**
     * Order is QR, original text, then remarks; an exception is printed and skips the steps after
     * it, so a failure in the original text leaves the remarks empty.
     */
    private void showShareCards(PageInfoPositionRecord pageInfoPositionRecord, String appDownloadUrl){
        try{
            showQrCode(appDownloadUrl);
            showOriginalText(pageInfoPositionRecord.getOriginalText());
            showRemarksText(pageInfoPositionRecord.getRemarksText());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the container's current width, which is zero before the first layout pass. Old children
     * are removed so repeated calls do not stack views, and the container's height is set to the
     * new text's height.
     */
    private void showOriginalText(String orginText){
        int textColor = Color.parseColor("#885E37");
        int backgroundColor = Color.parseColor("#00000000");
        if (preContentLayout.getChildCount() > 0){
            preContentLayout.removeAllViews();
        }
        SharePreTextView sharePreTextView = new SharePreTextView(getApplicationContext(), preContentLayout.getWidth(), orginText, backgroundColor, textColor);
        int tmpHeight = ScreenUtil.dip2px(this,20);
        sharePreTextView.setPaddingBySelf(0, tmpHeight, 0, tmpHeight);
        preContentLayout.addView(sharePreTextView, new ViewGroup.LayoutParams(preContentLayout.getWidth(), sharePreTextView.getAllChildViewHeight()));
        ViewGroup.LayoutParams layoutParams = preContentLayout.getLayoutParams();
        layoutParams.height = sharePreTextView.getAllChildViewHeight();
        preContentLayout.setLayoutParams(layoutParams);
    }

    private void showRemarksText(String remarksText){
        int textColor = Color.parseColor("#353535");
        int backgroundColor = Color.parseColor("#00000000");
        if (preContentLayout2.getChildCount() > 0){
            preContentLayout2.removeAllViews();
        }
        int preparedWidth = preContentLayout2.getWidth();
        // The note marker is prefixed before layout, so it wraps with the remark; the width is
        // read once and used for both the text view and its layout params.
        SharePreTextView sharePreTextView = new SharePreTextView(getApplicationContext(), preparedWidth, "注：" + remarksText, backgroundColor, textColor);
        int tmpHeight = ScreenUtil.dip2px(this,20);
        sharePreTextView.setPaddingBySelf(0, tmpHeight, 0, tmpHeight);
        preContentLayout2.addView(sharePreTextView, new ViewGroup.LayoutParams(preparedWidth, sharePreTextView.getAllChildViewHeight()));
        ViewGroup.LayoutParams layoutParams = preContentLayout2.getLayoutParams();
        layoutParams.height = sharePreTextView.getAllChildViewHeight();
        preContentLayout2.setLayoutParams(layoutParams);
    }

    /**
     * QR bitmap owned by this activity: replaced in showQrCode and recycled there and in
     * onDestroy.
     */
    private Bitmap shareBitmap = null;

    private void showQrCode(String downloadApkUrl){
        // The view is cleared before the old bitmap is recycled, and the field is nulled so a
        // failed encode leaves no stale reference.
        qrCodeView.setImageDrawable(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()){
            shareBitmap.recycle();
        }
        shareBitmap = null;
        try {
            // Encodes a 60dp square code; on WriterException the field stays null and the view
            // stays empty.
            shareBitmap = CaptureActivity.encodeQrBitmap(downloadApkUrl,ScreenUtil.dip2px(this, 60), null, Color.parseColor("#A3702D"));
            qrCodeView.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}

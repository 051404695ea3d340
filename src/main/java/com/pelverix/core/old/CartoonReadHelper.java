/*
 * Loads and tracks reading of one book whose chapters are lists of images. The chapter list is
 * loaded and indexed first, and purchased chapter ids are synced for a logged-in user. The
 * reader's saved chapter is then loaded as JSON pages into Cartoon objects, which a
 * ChapterPageCache built with capacity 3 holds by chapter id. Pages load either on the caller's
 * thread through loadChapterPages, or on a ChapterLoadThread that posts start, success, failure
 * and finish callbacks to the task handler. loadAndSync must run first, because index lookups,
 * last-chapter checks and progress math all read the chapter list it fills.
 */
package com.pelverix.core.old;

import com.core.sdk.core.LogUtil;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterImageDownloadTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.ChapterPageCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.api.BookApi;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reading state for one book: the chapter list, an id-to-position index, cached pages and the
 * shared ReadRecord that chapter loading moves.
 */
public class CartoonReadHelper implements Serializable{

    private static final long serialVersionUID=1L;
    private final String tag=CartoonReadHelper.class.getSimpleName();

    /**
     * Replaced wholesale by loadChapterList and read from ChapterLoadThread, so volatile makes the
     * new reference visible to that thread.
     */
    private volatile List<OnLineChapterInfo> chapterInfos;
    /**
     * Maps chapter id to its position in chapterInfos and is rebuilt on every loadChapterList.
     * Callers that assign the result to an int need the id to be present.
     */
    private volatile Map<String,Integer> chapterIndexMap;
    private volatile ChapterPageCache<List<Cartoon>> pageCache;
    /**
     * When set before loadAndSync, loadChapterList moves the read record to the first page of this
     * chapter.
     */
    private String currentChapterId;
    private final Book book;

    private final ReadRecordDao readRecordDao;

    private final ReadRecord readRecord;

    public String getCurrentChapterId() {
        return currentChapterId;
    }

    public void setCurrentChapterId(String currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    /**
     * The record and DAO are kept as given; the listener field starts as a do-nothing
     * implementation.
     */
    public CartoonReadHelper(ReadRecord readRecord, Book book, ReadRecordDao readRecordDao) {
        this.pageCache=new ChapterPageCache<>(3);
        this.readRecord = readRecord;
        this.book = book;
        this.readRecordDao=readRecordDao;
        this.listener=new NoOpChapterListener();
    }

    /**
     * Order matters: chapter list, then the purchase sync for logged-in readers of cartoon books,
     * then the current chapter. An empty list throws from the first step, so nothing after it
     * runs.
     */
    public void loadAndSync() throws Exception {
        loadChapterList();
        Book xBook=this.getBook();
        if(xBook!=null&&xBook.isCartoonBook()){
            User user=UserUtil.getLoginUser();
            String userID=null;
            if(user!=null){
                userID=user.getUserID();
            }

            if(StringUtil.isNotEmpty(userID)){
                String bookId=xBook.getBookID();
                // Locally stored purchased ids are marked in the reading activity before the
                // remote call, and their count is sent with it; with none stored, an empty list
                // gives a count of 0.
                List<String> purchasedIds=ChapterStatusCodes.getPurchasedChapterIds(bookId);
                List<String> puids = null;
                if(purchasedIds==null) {
                    purchasedIds = new ArrayList<>();
                } else {
                    for(String id : purchasedIds)
                        BookReadingActivityNew.markPurchased(id);
                }
                BookApi myExpApi=new BookApi();
                // A failed remote call is printed and ignored; puids stays null and nothing is
                // saved.
                try {
                    puids = myExpApi.loadPurchasedChapterIds(bookId, userID, purchasedIds.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a non-empty remote result is saved, so an empty answer leaves the stored
                // ids as they were.
                if(puids!=null&&puids.size()>0){
                    ChapterStatusCodes.savePurchasedChapterIds(puids,bookId);
                }
            }

        }

        loadCurrentChapter();
    }

    private Book getBook() {
        return book;
    }

    /**
     * 加载当前章节
     * @throws Exception
     */
    private void loadCurrentChapter() throws Exception {
        // With no chapters, the read record is left untouched and no pages load.
        if(chapterInfos==null||chapterInfos.size()==0){
            //如果为空,则不加载任何东西
            return;
        }

        // Clamps the saved index into the list and writes it back, so later calls see the clamped
        // value; with 10 chapters, 14 becomes 9 and -2 becomes 0.
        int chapterIndex=readRecord.getChapterIndex();
        if(chapterIndex<0){
            chapterIndex=0;
        }else if(chapterIndex>=chapterInfos.size()){
            chapterIndex=chapterInfos.size()-1;
        }
        readRecord.setChapterIndex(chapterIndex);
        String currentChapterID = chapterInfos.get(chapterIndex).getId();
        loadChapterPages(currentChapterID);
        if(book.hasDiscount()){
        }
    }

    /**
     * 加载章节列表
     * @throws Exception
     */
    private void loadChapterList() throws Exception {
        // Throws on an empty list, which stops loadAndSync before the purchase sync.
        chapterInfos=ChapterStatusCodes.loadChapterInfos(book.getBookID());
        if(chapterInfos==null||chapterInfos.size()==0){
            throw new Exception("章节列表为空");
        }
        chapterIndexMap=new HashMap<String, Integer>();
        // Only the first matching id moves the record, and the flag stops later matches; the map
        // itself keeps the last index of a duplicate id, because put overwrites.
        boolean hasCurrentChapterID=StringUtil.isNotEmpty(currentChapterId);
        boolean loadChapterIDEnd=false;
        for(int i=0;i<chapterInfos.size();i++){
            OnLineChapterInfo oci=chapterInfos.get(i);
            String id=oci.getId();
            chapterIndexMap.put(id,i);
            if(AppContast.isDebugModel()){
                LogUtil.d(tag,"oci.id="+oci.getId()+"oci.name="+oci.getName()+",oci.coin="+oci.getCoin());
            }
            if(hasCurrentChapterID&&!loadChapterIDEnd){
                if(currentChapterId.equals(id)){
                    readRecord.setChapterIndex(i);
                    readRecord.setPageIndex(0);
                    readRecord.setCharOffset(0);
                    loadChapterIDEnd=true;
                }
            }
        }
    }

    /**
     * 加载chapterID对应的所有页
     * @param chapterID
     * @return
     * @throws Exception
     */
    public List<Cartoon> loadChapterPages(String chapterID) throws Exception {
        List<Cartoon> lst=null;
        // A cache hit returns the stored list without reading content again.
        if(pageCache!=null&&pageCache.containsKey(chapterID)){
            lst=pageCache.get(chapterID);
        }else {
            // Requires the id to be in the index and the list to be loaded.
            int chapterIndex=chapterIndexMap.get(chapterID);
            OnLineChapterInfo oci=chapterInfos.get(chapterIndex);

            OnLineChapterContent content=ChapterStatusCodes.loadChapterContent(oci,book,chapterIndex);
            if(content!=null){
                String contentStr=content.getContent();
                // Content is parsed only when its trimmed text starts with a JSON array bracket;
                // anything else gives null, so nothing is cached and the method returns null.
                List<Cartoon> pages= StringUtil.isNotEmpty(contentStr)&&contentStr.trim().startsWith("[") ? GsonUtil.getGson().fromJson(contentStr,new TypeToken<List<Cartoon>>(){}.getType()): null;
                if(pages!=null&&pages.size()>0){
                    int total_page_size=pages.size();
                    // Stamps every page with its chapter index, its position and the chapter's
                    // page total, which isFirstPage, isLastPage and saveReadProgress rely on.
                    for(int i=0;i<total_page_size;i++){
                        Cartoon cartoon=pages.get(i);
                        cartoon.setChapterIndex(chapterIndex);
                        cartoon.setPageIndex(i);
                        cartoon.setPageSize(total_page_size);
                    }
                    User u = UserUtil.getLoginUser();
                    String user_id = "";
                    if (u!=null) {
                      user_id = u.getUserID();
                    }

                    int count = 0;
                    // Prefetch runs only for the chapter the read record points at; for other
                    // chapters count stays 0.
                    if (chapterIndex==readRecord.getChapterIndex()) {
                      // A new pool is created for each prefetch, sized one above the task
                      // service's core pool size.
                      ExecutorService e = Executors.newFixedThreadPool(TaskService.getCorePoolSize() + 1);
                      // Prefetch window for the chapter being read: at most 5 pages, starting at
                      // the page index clamped to [0, total-1]. Example: 12 pages, page 9
                      // gives from=9 and need=min(12-9, 5)=3.
                      int need_download_count = Math.min(5, total_page_size);
                      int from = Math.min(Math.max(readRecord.getPageIndex(), 0), total_page_size - 1);
                      need_download_count = Math.min(total_page_size - from, need_download_count);
                      // Each download task receives this latch, and await below blocks the loading
                      // thread until the latch reaches zero.
                      CountDownLatch countDownLatch = new CountDownLatch(need_download_count);
                      for (int j = from; j < total_page_size; j++) {
                        Cartoon data = pages.get(j);
                        e.submit(new ChapterImageDownloadTask(data.getUrl(), book.getBookID(), countDownLatch));
                        count++;
                        if (count >= need_download_count)
                          break;
                      }
                      try {
                        // Because from is at most total-1, need is at least 1 and the loop submits
                        // exactly need tasks, so this path waits on the latch.
                        if(count == need_download_count)
                            countDownLatch.await();
                        else
                            LogUtil.e(tag, "addedCount=" + count + ",need_download_count=" + need_download_count);
                        // shutdown lets the submitted downloads finish but accepts no new ones.
                        e.shutdown();
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                    // Requests a whole-chapter download whenever prefetch did not cover every
                    // page. With 12 pages and 3 prefetched it is sent; with 4 pages read from page
                    // 0 all 4 are prefetched and it is not; for non-current chapters it is always
                    // sent.
                    if (count<total_page_size) {
                        // 下载整章
                        ChapterDownloadTask.sendDownloadEventWithFlag(SupperApplication.getDefaultMessageSender(), null, oci, user_id, getBook(), false);
                    }
                    //保存到缓存
                    pageCache.put(chapterID,pages);
                    lst=pages;
                }
            }

        }
        // Null when content is missing, is not a JSON array, or parses to no pages.
        return lst;
    }

    /**
     * 加载chapterID对应的所有页
     * @param chapterID
     * @param chapterLoadListener
     */
    public void loadChapterPagesAsync(final String chapterID,ChapterLoadListener chapterLoadListener){
        // On a hit the listener is called on the caller's thread, without onPreExecute or
        // onFinally; an empty cached list is reported as a failure.
        if(pageCache.containsKey(chapterID)) {
            List<Cartoon> lst=pageCache.get(chapterID);
            if(chapterLoadListener!=null){
                int chapterIndex=chapterIndexMap.get(chapterID);
                if(lst!=null&&lst.size()>0){
                    chapterLoadListener.onLoadSuccess(chapterID,chapterIndex,lst);
                }else{
                    chapterLoadListener.onLoadFail(chapterID,chapterIndex,new Exception("lst is empty"));
                }
            }
        }else {
            // On a miss, each call starts its own thread.
            ChapterLoadThread chapterLoadThread=new ChapterLoadThread(chapterID,chapterLoadListener);
            chapterLoadThread.start();
        }
    }

    /**
     * Relies on the indexes stamped during loading; page 0 of chapter 0 is the first page.
     */
    public boolean isFirstPage(Cartoon cartoon) {
        int chapterIndex = cartoon.getChapterIndex();
        int pageIndex = cartoon.getPageIndex();
        return chapterIndex == 0 && pageIndex == 0;
    }

    public boolean isLastPage(Cartoon cartoon) {
        int chapterIndex = cartoon.getChapterIndex();
        int pageIndex = cartoon.getPageIndex();
        // True only in the last chapter when that chapter's pages are cached; an uncached last
        // chapter gives false.
        if(chapterIndex == chapterInfos.size() - 1) {
            OnLineChapterInfo info = chapterInfos.get(chapterIndex);
            String chapterID = info.getId();
            if(pageCache.containsKey(chapterID)) {
                List<Cartoon> lst = pageCache.get(chapterID);
                if(pageIndex == lst.size() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInLastChapter(Cartoon cartoon) {
        int chapterIndex = cartoon.getChapterIndex();
        return isLastChapterIndex(chapterIndex);
    }

    /**
     * Looks the index up by id, so the id must be in the index.
     */
    public boolean isLastChapter(OnLineChapterInfo cinfo) {
        int chapterIndex = chapterIndexMap.get(cinfo.getId());
        return isLastChapterIndex(chapterIndex);
    }

    public boolean isLastChapterIndex(int chapterIndex) {
        return chapterIndex == chapterInfos.size() - 1;
    }

    public boolean isInFirstChapter(Cartoon cartoon) {
        int chapterIndex = cartoon.getChapterIndex();
        return isFirstChapterIndex(chapterIndex);
    }

    public boolean isFirstChapter(OnLineChapterInfo cinfo) {
        int chapterIndex = getChapterIndex(cinfo);
        return isFirstChapterIndex(chapterIndex);
    }

    public boolean isFirstChapterIndex(int chapterIndex) {
        return chapterIndex == 0;
    }


    /**
     * 获取指定章节的购买状态
     * @return
     */
    public int loadChapterState(int chapterIndex){
        // Starts as failed, which is also the result when any step below throws.
        int chapterCheckState=ChapterStatusCodes.STATE_FAILED;

        try {
            // With no chapter list, the network check decides between a no-network code and a
            // plain failure.
            if(chapterInfos==null||chapterInfos.size()==0){

                if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
                    //无网络
                    chapterCheckState=ChapterStatusCodes.STATE_NO_NETWORK;
                }else {
                    //无章节信息
                    chapterCheckState=ChapterStatusCodes.STATE_FAILED;
                }
                return chapterCheckState;
            }
            OnLineChapterInfo oci=chapterInfos.get(chapterIndex);
            // A coin value of zero or less marks the chapter free.
            if (oci.getCoin()<=0) {
                //免费章节
                return ChapterStatusCodes.STATE_OK;
            }
            //非免费章节
            String chapterID=oci.getId();
            String bookID = getBook().getBookID();
            String path = PathUtil.getChapterFilePath(bookID, chapterID);
            File checkFile = new File(path);
            // A local chapter file longer than 10 bytes counts as already owned, so no buying
            // happens.
            if(checkFile.exists() && checkFile.length() > 10) {
                return ChapterStatusCodes.STATE_OK;
            } else {
                int price = 0;
                String tmpLogCoinInfo = "";

                VipInfo vipInfo = UserUtil.getVipInfo();
                // Price choice in order: VIP book with VIP free time left, then free promotion,
                // then discount price, then the computed single-chapter price. Only the last two
                // can give a price above zero.
                if(getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    tmpLogCoinInfo = "VIP";
                } else if(getBook().hasFree()){
                    tmpLogCoinInfo = "限免";
                } else if(getBook().hasDiscount()) {
                    price = getBook().getDiscountGoldNum();
                    tmpLogCoinInfo = getBook().getDiscountGoldNum() + "分一章";
                } else {
                    price = R2aActivity.calculateSingleChapterPrice(oci,oci.getCoin(),book);
                    tmpLogCoinInfo = price + "金币";
                }
                LogUtil.d(tag, "getAndSaveChapterContentStr(),tmpLogCoinInfo=" + tmpLogCoinInfo);

                // Buys only when the price is positive and returns buyChapter's state as is; a
                // discount price of 5 calls buyChapter with 5.0f.
                if (price > 0) {
                    int state=ChapterStatusCodes.buyChapter(oci,getBook(),(float) price);
                    LogUtil.d(tag, "getAndSaveChapterContentStr(),state=" + state);
                    return state;
                }else {
                    return ChapterStatusCodes.STATE_OK;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return chapterCheckState;
    }

    /**
     * Needs the chapter list to be loaded.
     */
    public int getChapterCount(){
        return chapterInfos.size();
    }



    /**
     * 保存阅读进度
     */
    public void saveReadProgress(Cartoon cartoon, int orientation, boolean isLandscape) {
        // Works on a copy, so the shared readRecord keeps its values. With 10 chapters, chapter
        // index 2 and page index 3 of 8 pages: start 20, end 30, growth 10, progress 20 + 10*4/8 =
        // 25.
        try {
            //保存本地数据库
            ReadRecord rrObj=readRecord.copy();
            rrObj.setChapterIndex(cartoon.getChapterIndex());
            rrObj.setPageIndex(cartoon.getPageIndex());
            rrObj.setReadPosition(orientation);
            // Screen mode 1 means landscape and 2 portrait.
            rrObj.setScreenMode(isLandscape ? 1 : 2);

            int chapterCount=chapterInfos.size();
            float startProgress=rrObj.getChapterIndex()*100.0f/chapterCount;
            float endProgress=(rrObj.getChapterIndex() + 1)*100.0f/chapterCount;
            float growth=endProgress-startProgress;
            float currentProgress=startProgress+(growth*(cartoon.getPageIndex()+1)/cartoon.getPageSize());
            rrObj.setProgress(currentProgress);

            if (readRecordDao!=null){
                readRecordDao.saveOrUpdate(rrObj);
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including a missing chapter list, is shown to the reader as a toast
            // instead of thrown.
            ToastUtil.show(SupperApplication.getInstance(), "阅读进度保存失败");
        }

    }


    /**
     * 根据求【当前屏幕与基准(标准)值】比例;
     * @param baseValue 参考值
     * @param widthOrHeight 宽或高
     * @param currentValue 当前值
     * @return
     */
    public static float ratioToScreenHeight(int baseValue,int widthOrHeight,int currentValue){
        // Scales currentValue to the screen height, then divides baseValue by it. Screen height
        // 1920, widthOrHeight 1080, currentValue 540 gives round(1920*540/1080) = 960; baseValue
        // 480 then gives 0.5.
        int screenValue=scaleToScreenHeight(widthOrHeight,currentValue);
        return baseValue*1.0f/screenValue;
    }


    /**
     * 根据比例; 求当前屏幕的[y,height]
     * @param baseValue 基准;
     * @param currentValue 比例值,如宽10;
     * @return
     */
    public static int scaleToScreenHeight(int baseValue,int currentValue){
        int screenHeight=SupperApplication.getScreenHeight();
        // Screen height times currentValue over baseValue, rounded to the nearest int.
        int scaleHeight = Math.round(screenHeight*currentValue*1.0f/baseValue);
        return scaleHeight;
    }

    /**
     * 根据求【当前屏幕与基准(标准)值】比例;
     * @param baseValue 参考值
     * @param widthOrHeight 宽或高
     * @param currentValue 当前值
     * @return
     */
    public static float ratioToScreenWidth(int baseValue,int widthOrHeight,int currentValue){
        // Same as the height version, but measured against screen width.
        int screenValue=scaleToScreenWidth(widthOrHeight,currentValue);
        return baseValue*1.0f/screenValue;
    }


    /**
     * 根据比例; 求当前屏幕的[x,width]
     * @param baseValue 基准;
     * @param currentValue 比例值,如宽10;
     * @return
     */
    public static int scaleToScreenWidth(int baseValue,int currentValue){
        int screenWidth=SupperApplication.getScreenWidth();
        // Screen width times currentValue over baseValue, rounded; width 1080, base 720, value 360
        // gives 540.
        int scaleWidth = Math.round(screenWidth*currentValue*1.0f/baseValue);
        return scaleWidth;
    }


    /**
     * Stores progress as the end of the given chapter on a copy of the record: with 10 chapters,
     * index 2 gives 100*3/10 = 30.
     */
    public void markChapterRead(OnLineChapterInfo item,int maxProgress){
        try {
            int chapterIndex=getChapterIndex(item);
            //保存本地数据库
            ReadRecord rrObj=readRecord.copy();
            rrObj.setChapterIndex(chapterIndex);
            rrObj.setPageIndex(0);
            rrObj.setReadPosition(0);

            int chapterCount=chapterInfos.size();
            float startProgress=100*1.0f*(rrObj.getChapterIndex()+1)/chapterCount;
            rrObj.setProgress(startProgress);

            if (readRecordDao!=null){
                readRecordDao.saveOrUpdate(rrObj);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public OnLineChapterInfo getChapterInfo(int index){
        return chapterInfos.get(index);
    }

    /**
     * Returns 0 for a null argument or an unloaded list, which cannot be told apart from the first
     * chapter.
     */
    public int getChapterIndex(OnLineChapterInfo chapterInfo) {
        if (null==chapterInfo||null==chapterInfos){
            return 0;
        }
        return chapterIndexMap.get(chapterInfo.getId());
    }

    /**
     * Same fallback to 0 when the id is null or no list is loaded.
     */
    public int getChapterIndex(String chapterID){
        if(chapterID==null||chapterInfos==null){
            return 0;
        }
        return chapterIndexMap.get(chapterID);
    }

    public List<Cartoon> getCachedPages(String chapterID) {
        return pageCache.get(chapterID);
    }

    /**
     * Reads only the cache, keyed by the record's chapter; returns whatever the cache holds for
     * that id, which may be null if it was never loaded or has left the cache.
     */
    public List<Cartoon> getCurrentPages() {
        int chapterIndex = readRecord.getChapterIndex();
        return getCachedPages(chapterInfos.get(chapterIndex).getId());
    }

    public List<OnLineChapterInfo> getChapterInfos() {
        return chapterInfos;
    }

    // The names CartoonReadingActivity calls these members by.
    public boolean isFirstChapter(int chapterIndex) { return isFirstChapterIndex(chapterIndex); }
    public boolean isLastChapter(int chapterIndex) { return isLastChapterIndex(chapterIndex); }
    public boolean isFirstChapter(Cartoon cartoon) { return isInFirstChapter(cartoon); }
    public boolean isLastChapter(Cartoon cartoon) { return isInLastChapter(cartoon); }
    public OnLineChapterInfo getChapter(int index) { return getChapterInfo(index); }
    /** loadChapterState in the reader's codes: OK is LOADABLE, a failure LOAD_ERROR, no network ACCESS_ERROR; too little gold stays STATE_NO_MONEY (the buy page). */
    public int getChapterStatus(int chapterIndex) {
        // Only the three mapped codes are renamed; every other state from loadChapterState passes
        // through unchanged.
        int state = loadChapterState(chapterIndex);
        return state == ChapterStatusCodes.STATE_OK ? ChapterStatusCodes.LOADABLE : state == ChapterStatusCodes.STATE_FAILED ? ChapterStatusCodes.LOAD_ERROR
                : state == ChapterStatusCodes.STATE_NO_NETWORK ? ChapterStatusCodes.ACCESS_ERROR : state;
    }
    public void loadChapter(String chapterID, ChapterLoadListener l) { loadChapterPagesAsync(chapterID, l); }
    public List<Cartoon> getCartoons(String chapterID) { return getCachedPages(chapterID); }
    public List<Cartoon> getCartoons() { return getCurrentPages(); }
    public void saveReadPosition(Cartoon cartoon, int offset, boolean isLandscape) { saveReadProgress(cartoon, offset, isLandscape); }
    public void saveReadPosition(OnLineChapterInfo item, int maxProgress) { markChapterRead(item, maxProgress); }
    /**
     * Portrait methods measure against screen width and landscape methods against screen height.
     */
    public static float getPortraitRatio(int base, int w, int h) { return ratioToScreenWidth(base, w, h); }
    public static int getPortraitLength(int w, int h) { return scaleToScreenWidth(w, h); }
    public static float getLandscapeRatio(int base, int w, int h) { return ratioToScreenHeight(base, w, h); }
    public static int getLandscapeLength(int w, int h) { return scaleToScreenHeight(w, h); }

    /**
     * Set to the do-nothing listener by the constructor; the async paths use the listener passed
     * to each call.
     */
    ChapterLoadListener listener;


    /**
     * On the thread path, callbacks arrive in this order: onPreExecute, then onLoadSuccess or
     * onLoadFail, then onFinally, all posted to the task handler.
     */
    public interface ChapterLoadListener {
        void onPreExecute(String chapterID);
        void onLoadSuccess(String chapterID,int chapterIndex,List<Cartoon> lst);
        void onLoadFail(String chapterID, int chapterIndex, Throwable e);
        void onFinally(String chapterID);
    }

    /**
     * Inner class with empty callbacks, used as the default listener.
     */
    public class NoOpChapterListener implements ChapterLoadListener {

        @Override
        public void onPreExecute(String chapterID) {

        }

        @Override
        public void onLoadSuccess(String chapterID,int chapterIndex,List<Cartoon> lst) {

        }

        @Override
        public void onLoadFail(String chapterID, int chapterIndex, Throwable e) {

        }

        @Override
        public void onFinally(String chapterID) {

        }

    }

    /**
     * Posted from the finally block, so it arrives after success or failure; a null listener is
     * skipped.
     */
    private static class ChapterFinishTask implements Runnable{
        private String chapterID;
        ChapterLoadListener listener;

        public ChapterFinishTask(String chapterID,ChapterLoadListener listener) {
            this.chapterID=chapterID;
            this.listener=listener;
        }

        @Override
        public void run() {
            if(listener!=null){
                listener.onFinally(chapterID);
            }
        }
    }

    /**
     * Carries the exception and the index known when it was thrown, which is -1 if the id lookup
     * failed.
     */
    private static class ChapterErrorTask implements Runnable{
        private String chapterID;
        ChapterLoadListener listener;
        private int chapterIndex;
        Exception e;

        public ChapterErrorTask(String chapterID,ChapterLoadListener listener,int chapterIndex,Exception e) {
            this.chapterID=chapterID;
            this.listener=listener;
            this.chapterIndex=chapterIndex;
            this.e=e;
        }

        @Override
        public void run() {
            if(listener!=null){
                listener.onLoadFail(chapterID,chapterIndex,e);
            }
        }
    }


    /**
     * Posted first, before any loading work starts.
     */
    private static class ChapterStartTask implements Runnable{
        private String chapterID;
        ChapterLoadListener listener;

        public ChapterStartTask(String chapterID,ChapterLoadListener listener) {
            this.chapterID=chapterID;
            this.listener=listener;
        }

        @Override
        public void run() {
            if(listener!=null){
                listener.onPreExecute(chapterID);
            }
        }
    }
    /**
     * Delivers the loaded pages to the listener on the handler's thread.
     */
    private static class ChapterLoadedTask implements Runnable{
        private String chapterID;
        ChapterLoadListener listener;
        private int chapterIndex;
        List<Cartoon> lst;

        public ChapterLoadedTask(String chapterID,ChapterLoadListener listener,int chapterIndex,List<Cartoon> lst) {
            this.chapterID=chapterID;
            this.listener=listener;
            this.chapterIndex=chapterIndex;
            this.lst=lst;
        }

        @Override
        public void run() {
            if(listener!=null){
                listener.onLoadSuccess(chapterID,chapterIndex,lst);
            }
        }
    }

    /**
     * Runs loadChapterPages off the caller's thread. Results go back only through the handler
     * runnables, never by direct calls.
     */
    public class ChapterLoadThread extends Thread{
        private String chapterID;
        ChapterLoadListener listener;

        public ChapterLoadThread(String chapterID,ChapterLoadListener listener) {
            this.chapterID=chapterID;
            this.listener=listener;
        }

        @Override
        public void run() {
            //加载每页数据
            AsyncTask.getTaskHandler().post(new ChapterStartTask(chapterID,listener));
            int chapterIndex=-1;
            try {

                // Throws when the id is unknown, leaving chapterIndex at -1 for the error
                // callback.
                chapterIndex=chapterIndexMap.get(chapterID);
                List<Cartoon> lst=loadChapterPages(chapterID);
                // A null or empty result posts neither success nor failure; only the start and
                // finish callbacks arrive.
                if(lst!=null&&lst.size()>0){
                    // Stores the list under the same id that loadChapterPages already used.
                    pageCache.put(chapterID,lst);
                    AsyncTask.getTaskHandler().post(new ChapterLoadedTask(chapterID,listener,chapterIndex,lst));
                }
            } catch (Exception e) {
                AsyncTask.getTaskHandler().post(new ChapterErrorTask(chapterID,listener,chapterIndex,e));
            }finally {
                AsyncTask.getTaskHandler().post(new ChapterFinishTask(chapterID,listener));
            }

        }
    }

}

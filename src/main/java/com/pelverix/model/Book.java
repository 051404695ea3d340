/*
 * Holds one book as an ORMLite row of table _book, covering catalog metadata, reading progress,
 * purchase data and time-limited promotion data, and converts it for list adapters and BookItem
 * views. Format detection runs through getBookTypeByBookURL. getBookFormat uses it to fill an
 * empty format, and getBookType passes it a suffix taken from the URL, the temporary import path
 * or the format. Promotion checks combine bookTag ranges with endDate compared against the current
 * time, and getDiscountText and getDiscountGoldNum build on hasFree and hasDiscount. Some getters
 * write back to fields (getBookDesc, getBookFormat), so reading an instance can change what a
 * later save stores.
 */
package com.pelverix.model;

import android.text.TextUtils;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.adapter.ItemDataType;
import com.pelverix.adapter.ItemDataProvider;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BookIdFromFile;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.pelverix.util.UrlUtil;

@DatabaseTable(tableName = "_book")
public class Book implements ItemDataProvider, Serializable, Cloneable {
    /**
     * 导入书籍
     */
    public static final int OLD_TO_NEW_IMPORTED = 10003;

    /**
     * 书籍来源 | 下载阅读
     */
    public static final int OLD_TO_NEW_DOWNLOAD = 10000;

    @DatabaseField(columnName = "bookIdBak")
    private String bookIdBak;
    @DatabaseField(columnName = "bk3")
    private String bk3;
    @DatabaseField(columnName = "nbk")
    private String nbk;
    /** 主键 */
    @DatabaseField(columnName = "bookID", id = true)
    private String bookID;

    /** 书籍标题 */
    @DatabaseField(columnName = "bookTitle")
    private String bookTitle;
    /** 书籍作者 */
    @DatabaseField(columnName = "bookAuthor")
    private String bookAuthor;
    /** 书籍封面URL */
    @DatabaseField(columnName = "bookCoverURL")
    private String bookCoverURL;
    /** 书籍下载URL */
    @DatabaseField(columnName = "bookURL")
    private String bookURL;
    /** 书籍格式，txt,pdf,epub */
    @DatabaseField(columnName = "bookFormat")
    private String bookFormat;
    /** 书籍文件大小 */
    @DatabaseField(columnName = "bookSize")
    private int bookSize;
    /** 评论的个数 */
    @DatabaseField(columnName = "bookCommentsNum")
    private long bookCommentsNum;
    /** 上传书籍的用户昵称 */
    @DatabaseField(columnName = "bookUploadedUserName")
    private String bookUploadedUserName;
    /** 书籍原始文件名 */
    @DatabaseField(columnName = "bookOriginalFileName")
    private String bookOriginalFileName;
    /** 书籍图片原始URL */
    @DatabaseField(columnName = "ebookCoverURL")
    private String ebookCoverURL;
    /** 书籍原始URL */
    @DatabaseField(columnName = "ebookURL")
    private String ebookURL;
    /** 书籍的主要分类 */
    @DatabaseField(columnName = "primaryCategory")
    private String primaryCategory;
    /** 书籍标签 */
    @DatabaseField(columnName = "tags")
    private String tags;
    /** 书籍分类名 */
    @DatabaseField(columnName = "categoryName")
    private String categoryName;
    /** 书籍发布日期 */
    @DatabaseField(columnName = "bookPublishedDate")
    private String bookPublishedDate;
    /** 书籍最后更新日期 */
    @DatabaseField(columnName = "bookLastUpdateDate")
    private String bookLastUpdateDate;
    /** 书籍使用语言 */
    @DatabaseField(columnName = "booklanguage")
    private String booklanguage;


    /** 书籍评级 */
    @DatabaseField(columnName = "bookScore")
    private float bookScore;

    /** 最后阅读的章节 */
    @DatabaseField(columnName = "lastReadingChapter")
    private int lastReadingChapter;

    /**
     * 书籍最新章节序号
     */
    @DatabaseField(columnName = "last_update_chapter_order",defaultValue = "-1")
    private int lastUpdateChapterOrder;

    /** 是否上传到服务器 */
    @DatabaseField(columnName = "upload_to_server")
    private boolean uploadToServer = false;
    /** 分组标示 */
    @DatabaseField(columnName = "groupId")
    private int groupId = 0;
    /** 书籍来源 */
    @DatabaseField(columnName = "bookFrom")
    private int bookFrom = 1; // 默认是1表示是下载阅读
    /** 上次阅读的开始时间 */
    @DatabaseField(columnName = "lastLoadedTime")
    private String lastLoadedTime;
    /** 书籍的下载时间 */
    @DatabaseField(columnName = "downloadTime")
    private long downloadTime = 0;

    /** 阅读的时间 */
    private long lastReadTime = 0;

    /** MD5之后的BookID */
    @DatabaseField(columnName = "md5BookId")
    private String md5BookId;

    /** 书籍简介 */
    @DatabaseField(columnName = "bookIntre")
    private String bookIntre;

    /** 书籍的写作状态 0 完本 101 连载 102 完结 */
    @DatabaseField(columnName = "writestatus", defaultValue = "0")
    private int writestatus;

    /** 书籍的购买状态 */
    @DatabaseField(columnName = "purchaseFlag", defaultValue = "0")
    private int purchaseFlag;

    /** 书籍的下载状态 */
    @DatabaseField(columnName = "downloadStatus", defaultValue = "0")
    private int downloadStatus = 0;

    /**
     * Has no column, so it lives only on this in-memory instance and is not restored when the row
     * is read back from _book.
     */
    private HotParam hotParam;

    /**
     * Has no column; it starts at 0 on every instance built from the database.
     */
    private int progressIndex = 0;

    /**
     * In-memory flag read by isLossedByOld. It has no column, so it is false again after every
     * reload.
     */
    private boolean isLossed = false;

    /**
     * 临时文件路径
     */
    @DatabaseField(columnName = "tmpImportFilePath")
    private String tmpImportFilePath = null;

    /** 分级标识 */
    @DatabaseField(columnName = "contentRating")
    private int contentRating;

    /** 章节所有字数 */
    @DatabaseField(columnName = "bookWords", defaultValue = "0")
    private int bookWords;

    /** 书籍标签 */
    @DatabaseField(columnName = "bookTag")
    private int bookTag;

    @DatabaseField(columnName = "bookPartner")
    private String bookPartner;

    /**
     * End of the promotion window, read by hasFree, hasDiscount and hasYouHui. hasYouHui parses
     * only the "yyyy-MM-dd HH:mm:ss" form, while the other two also accept "yyyy/MM/dd HH:mm:ss".
     */
    @DatabaseField(columnName = "endDate")
    private String endDate;

    @DatabaseField(columnName = "BookOriginalScore")
    private int BookOriginalScore;

    public int getBookOriginalScore() {
        return BookOriginalScore;
    }

    public void setBookOriginalScore(int bookOriginalScore) {
        BookOriginalScore = bookOriginalScore;
    }

    /**
     * 得到 bk3值
     *
     * @return String
     */
    public String getBk3() {
        return bk3;
    }

    /**
     * 设置 bk3值
     *
     * @param bk3
     */
    public void setBk3(String bk3) {
        this.bk3 = bk3;
    }

    /** 标记广告生成Book */
    private boolean isAd = false;

    /**
     * Has no column, so a Book rebuilt from the table always reports false here.
     */
    public boolean isAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    @DatabaseField(columnName = "bookKey2")
    private String bookKey2;

    @DatabaseField(columnName = "oldBookFileName")
    private String oldBookFileName;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the annotated
     * fields, so it must stay public and parameterless.
     */
    public Book() {
        super();
    }

    public Book(String bookID, String bookTitle, String bookAuthor, String bookCoverURL, String bookURL,
            String bookFormat, int writestatus) {
        // These fields are assigned directly, so bookFormat keeps its given case and spaces and
        // skips the trim and lowercasing in setBookFormat.
        this.bookID = bookID;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.bookCoverURL = bookCoverURL;
        this.bookURL = bookURL;
        this.bookFormat = bookFormat;
        this.writestatus = writestatus;
    }

    public String getNbk() {
        return nbk;
    }

    public void setNbk(String nbk) {
        this.nbk = nbk;
    }

    /**
     * {bookID, groupId, md5BookId, bookFrom, bookTitle, bookAuthor,
     * bookScore,
     * bookURL, bookCoverURL, bookFormat, bookStatus, bookSize, bookAverageRating,
     * lastReadingChapter, downloadTime, downloadStatus}
     */
    public String gennerInsertSql() {
        // Produces the same parameterized insert text for every instance: 16 columns and 16
        // placeholders. The column order here must match the value order in gennerInsertSqlArgs
        // exactly, or values land in the wrong columns.
        StringBuffer sb = new StringBuffer();
        sb.append("insert into _book("
                + "bookID,"
                + "groupId,"
                + "md5BookId,"
                + "bookFrom,"
                + "bookTitle,"
                + "bookAuthor,"
                + "bookScore,"
                + "bookURL,"
                + "bookCoverURL"
                + new StringBuilder().append(",bookFormat,bookStatus,bookSize,bookAverageRating,lastReadingChapter,downloadTime,downloadStatus)  values(")
                        .append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?")
                        .append(")")
                        .toString()
        );
        return sb.toString();
    }

    /**
     * {bookID, groupId, md5BookId, bookFrom, bookTitle, bookAuthor,
     * bookScore,
     * bookURL, bookCoverURL, bookFormat, bookStatus, bookSize, bookAverageRating,
     * lastReadingChapter, downloadTime, downloadStatus}
     */
    public String[] gennerInsertSqlArgs() {
        // Values follow the column order of gennerInsertSql. Numbers become text through string
        // concatenation, so bookScore 4.5f gives "4.5". getBookTitle supplies "" instead of null.
        // getBookFormat may infer the format from the URL and store it as a side effect. Other
        // null strings stay null in the array.
        return new String[]{getBookID(),
                getGroupId() + "", getMd5BookId(), getBookFrom() + "",
                getBookTitle(), getBookAuthor(), getBookScore() + "", getBookURL(),
                getBookCoverURL(), getBookFormat(),
                getBookStatus() + "", getBookSize() + "", getBookAverageRating() + "",
                getLastReadingChapter() + "", getDownloadTime() + "",
                getDownloadStatus() + ""};
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isUploadToServer() {
        return uploadToServer;
    }

    public void setUploadToServer(boolean uploadToServer) {
        this.uploadToServer = uploadToServer;
    }

    /**
     * @return the contentRating
     */
    public int getContentRating() {
        return contentRating;
    }

    /**
     * @param contentRating the contentRating to set
     */
    public void setContentRating(int contentRating) {
        this.contentRating = contentRating;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookTitle() {
        // Never returns null: a null or empty title becomes "", so callers and the insert
        // arguments always get a string.
        return StringUtil.isEmpty(bookTitle) ? "" : bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    /** 去掉p和br标签，并写回bookDesc */
    public String getBookDesc() {
        // A null or empty description returns "" and leaves the field as it is.
        if (StringUtil.isEmpty(bookDesc)) {
            return "";
        }
        // (?i) makes case ignored from that point in each pattern, so only the tag name and the
        // rest of the tag ignore case. Spaces and slashes are optional, so "a<BR/>b</p>" becomes
        // "ab". The result is assigned back to the field, so the original markup is gone for any
        // later save or toBookItem call.
        bookDesc = bookDesc.replaceAll("<(\\s)*[/]*(?i)p[/]*(\\s)*>","")
                        .replaceAll("<(\\s)*[/]*(?i)br[/]*(\\s)*>","");
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBooklanguage() {
        return booklanguage;
    }

    public void setBooklanguage(String booklanguage) {
        this.booklanguage = booklanguage;
    }

    public float getBookScore() {
        return bookScore;
    }

    public void setBookScore(float bookScore) {
        this.bookScore = bookScore;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    public String getEbookCoverURL() {
        return ebookCoverURL;
    }

    public void setEbookCoverURL(String ebookCoverURL) {
        this.ebookCoverURL = ebookCoverURL;
    }

    public String getBookURL() {
        return bookURL;
    }

    public void setBookURL(String bookURL) {
        this.bookURL = bookURL;
    }

    public String getEbookURL() {
        return ebookURL;
    }

    public void setEbookURL(String ebookURL) {
        this.ebookURL = ebookURL;
    }

    public String getBookOriginalFileName() {
        return bookOriginalFileName;
    }

    public void setBookOriginalFileName(String bookOriginalFileName) {
        this.bookOriginalFileName = bookOriginalFileName;
    }

    public String getBookUploadedUserName() {
        return bookUploadedUserName;
    }

    public void setBookUploadedUserName(String bookUploadedUserName) {
        this.bookUploadedUserName = bookUploadedUserName;
    }

    public String getBookFormat() {
        // Fills an empty format on demand and caches it in the field. A bookURL of ".../a.epub"
        // yields EPUB, which is stored as "epub". If writestatus is 101 or 102, the stored value
        // is "online". UNKNOW leaves the field empty, so the inference runs again on the next
        // call.
        if (TextUtils.isEmpty(bookFormat)) {
            BookType bt = getBookTypeByBookURL(getBookURL());
            if (bt != BookType.UNKNOW) {
                bookFormat = StringUtil.toLowerCase(bt.name());
            }
        }
        return bookFormat;
    }

    public void setBookFormat(String bookFormat) {
        // Trims and lowercases a non-null value, so " EPUB " is stored as "epub". A null argument
        // is stored as null.
        String tmp = bookFormat;
        if (bookFormat != null) {
            tmp = StringUtil.toLowerCase(bookFormat.trim());
        }
        this.bookFormat = tmp;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getBookSize() {
        return bookSize;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public int getBookAverageRating() {
        return bookAverageRating;
    }

    public void setBookAverageRating(int bookAverageRating) {
        this.bookAverageRating = bookAverageRating;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    public String getBookPublishedDate() {
        return bookPublishedDate;
    }

    public void setBookPublishedDate(String bookPublishedDate) {
        this.bookPublishedDate = bookPublishedDate;
    }

    public String getBookLastUpdateDate() {
        return bookLastUpdateDate;
    }

    public void setBookLastUpdateDate(String bookLastUpdateDate) {
        this.bookLastUpdateDate = bookLastUpdateDate;
    }

    public long convertToLongByBookLastUpdateTime() {
        // Returns 0 when the date is empty, matches none of the shapes below, or fails to parse,
        // because every exception is swallowed.
        long result = 0;
        if (!StringUtil.isEmpty(bookLastUpdateDate)) {
            String tmp = StringUtil.replaceTrim_R_N(bookLastUpdateDate).toLowerCase();
            if (tmp.startsWith("/date")) {
                try {
                    // Trace for "/date(1234567890123+0800)/": removing slashes, then letters, then
                    // parentheses leaves "1234567890123+0800", and cutting at the last "+" leaves
                    // the milliseconds. Without a "+", lastIndexOf gives -1, substring throws, and
                    // the result stays 0.
                    tmp = tmp.replaceAll("/", "");
                    tmp = tmp.replaceAll("[a-z|A-z]+", "");
                    tmp = tmp.replaceAll("[(|)]", "");
                    tmp = tmp.substring(0, tmp.lastIndexOf("+"));
                    result = Long.parseLong(tmp);
                } catch (Exception e) {

                }
            }else if(tmp.matches("\\d+")){
                try {
                    // Digit strings shorter than 13 characters are treated as seconds, so
                    // "1234567890" gives 1234567890000. Longer strings are taken as milliseconds.
                    // A value too large for a long throws and leaves 0.
                    result=tmp.length() < 13 ? Long.valueOf(tmp) * 1000 : Long.valueOf(tmp);
                } catch (Exception e) {
                }
            }else if(tmp.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                try {
                    // This full date-time check must come before the date-prefix branch below,
                    // because that pattern also matches these strings and would drop the time of
                    // day. Parsing uses the device's default time zone.
                    result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tmp).getTime();
                } catch (Exception e) {
                }
            }else if(tmp.matches( "\\d{4}-\\d{2}-\\d{2}.*")){
                try {
                    // Only the leading "yyyy-MM-dd" is kept, so the result is midnight of that day
                    // in the default time zone.
                    tmp = tmp.substring(0, 10);
                    result = new SimpleDateFormat("yyyy-MM-dd").parse(tmp).getTime();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public String getLastLoadedTime() {
        return lastLoadedTime;
    }

    public void setLastLoadedTime(String lastLoadedTime) {
        this.lastLoadedTime = lastLoadedTime;
    }

    public int getLastReadingChapter() {
        return lastReadingChapter;
    }

    public void setLastReadingChapter(int lastReadingChapter) {
        this.lastReadingChapter = lastReadingChapter;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getMd5BookId() {
        return md5BookId;
    }

    public void setMd5BookId(String md5BookId) {
        this.md5BookId = md5BookId;
    }

    public String getBookIntre() {
        return bookIntre;
    }

    public void setBookIntre(String bookIntre) {
        this.bookIntre = bookIntre;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGenericBookCoverURL() {
        return UrlUtil.toGenericUrl(this.bookCoverURL);
    }

    public void setProgressIndex(int progressIndex) {
        this.progressIndex = progressIndex;
    }

    public int getProgressIndex() {
        return progressIndex;
    }

    public ArrayList<HashMap<String, String>> getBookChapter() {
        return bookChapter;
    }

    public void setBookChapter(ArrayList<HashMap<String, String>> bookChapter) {
        this.bookChapter = bookChapter;
    }

    public ArrayList<HashMap<String, String>> getOpfchapter() {
        return opfchapter;
    }

    public void setOpfchapter(ArrayList<HashMap<String, String>> opfchapter) {
        this.opfchapter = opfchapter;
    }

    /**
     * Lowercased constant names become bookFormat values in getBookFormat, so renaming a constant
     * changes the stored format text. UNKNOW is the fallback for unmatched input.
     */
    public static enum BookType {
        TXT, PDF, EPUB, UNKNOW, ONLINE,PDFV2,EBK2,UMD;
    }

    /** 书籍状态 */
    @DatabaseField(columnName = "bookStatus")
    private int bookStatus;

    /** 用于推荐书籍平均值 */
    @DatabaseField(columnName = "bookAverageRating")
    private int bookAverageRating;

    /** 书籍简介 */
    @DatabaseField(columnName = "bookDesc")
    private String bookDesc;

    /** 书籍章节 */
    private ArrayList<HashMap<String, String>> bookChapter;

    /** 书籍的写作状态 0 完本 101 连载 102 完结 */
    public int getWritestatus() {
        return writestatus;
    }

    public void setWritestatus(int writestatus) {
        this.writestatus = writestatus;
    }

    /** 获取购买标记 */
    public int getPurchaseFlag() {
        return purchaseFlag;
    }

    public void setPurchaseFlag(int purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    /**
     * 获取所有字数
     *
     * @return
     */
    public int getBookWords() {
        return bookWords;
    }

    public void setBookWords(int bookWords) {
        this.bookWords = bookWords;
    }

    /**
     * @return the lastUpdateChapterOrder 最新章节序号
     */
    public int getLastUpdateChapterOrder() {
        return lastUpdateChapterOrder;
    }

    public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) {
        this.lastUpdateChapterOrder = lastUpdateChapterOrder;
    }

    public String getWriteStatusText(){
        // Codes 101, 102, 0 and 51 map to fixed labels. Any other code is returned as its number,
        // so 7 gives "7".
        return writestatus==101?"连载"
                :writestatus==102?"完结"
                :writestatus==0?"完本"
                :writestatus==51?"短文"
                :writestatus+"";
    }

    /** 书籍章节 */
    private ArrayList<HashMap<String, String>> opfchapter;

    /**
     * Fixed version for Java serialization. Changing it makes previously serialized Book instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBookKey2() {
        return bookKey2;
    }

    public void setBookKey2(String bookKey2) {
        this.bookKey2 = bookKey2;
    }

    public String getOldBookFileName() {
        return oldBookFileName;
    }

    public void setOldBookFileName(String oldBookFileName) {
        this.oldBookFileName = oldBookFileName;
    }

    public String getRealBookDesc() {
        // getBookDesc never returns null, so only the blank check matters. That call also strips
        // p/br tags and writes the result back to the field.
        if (this.getBookDesc() == null || this.getBookDesc().trim().length() == 0) {
            return "";
        }
        // Splits on the separator line of '=' characters. Every section is trimmed and cleaned,
        // but only the first is returned. A description that begins with the separator therefore
        // yields "".
        String[] bds = this.getBookDesc().split("===========================");
        // Full-width (ideographic) spaces are removed after trimming.
        String[] resultArra = new String[bds.length];
        for (int i = 0; i < bds.length; i++) {
            String tmpStr = bds[i];
            if (tmpStr == null) {
                tmpStr = "";
            }
            resultArra[i] = tmpStr.trim().replace("　", "");
        }
        return resultArra[0];
    }

    public String[] splitBookDesc() {
        // A non-empty bookIntre takes priority and yields {intro, ""}. Otherwise the sections of
        // the cleaned description are returned.
        if (this.getBookIntre() != null && this.getBookIntre().length() > 0) {
            return new String[]{this.getBookIntre(), ""};
        }
        if (this.getBookDesc() == null || this.getBookDesc().trim().length() == 0) {
            return new String[]{"", ""};
        }
        // Without a separator, split gives a one-element array, so callers reading index 1 must
        // check the length first. Trailing empty sections are dropped by split.
        String[] bds = this.getBookDesc().split("===========================");
        String[] resultArra = new String[bds.length];
        for (int i = 0; i < bds.length; i++) {
            String tmpStr = bds[i];
            if (tmpStr == null) {
                tmpStr = "";
            }
            resultArra[i] = tmpStr.trim().replace("　", "");
        }
        return resultArra;
    }

    public BookType getBookTypeByBookURL(String bookURL) {
        BookType type = BookType.UNKNOW;
        // Checks run in a fixed order. writestatus 101 or 102 forces ONLINE. A bookID equal to the
        // stored bookURL (not the argument) also gives ONLINE. Only after both checks is the
        // argument examined.
        if (getWritestatus() == 101 || getWritestatus() == 102) {
            type = BookType.ONLINE;
        } else if (bookID != null && bookID.equals(getBookURL())) {
            type = BookType.ONLINE;
        } else {
            if (bookURL == null) {
                type = BookType.UNKNOW;
            } else {
                // Matching looks for a substring anywhere in the lowercased text, and the first
                // match wins. "txt" is tested first, and "ylpdfv2" is tested before "ylpdf" and
                // "pdf". So "ylpdfv2" gives PDFV2, "ylpdf" gives PDF, and plain "pdf" gives PDFV2.
                bookURL = StringUtil.toLowerCase(bookURL).trim();
                if (bookURL.contains("txt")) {
                    type = BookType.TXT;
                } else if (bookURL.contains("ylpdfv2")) {
                    type = BookType.PDFV2;
                } else if (bookURL.contains("ylpdf")) {
                    type = BookType.PDF;
                } else if (bookURL.contains("pdf")) {
                    type = BookType.PDFV2;
                } else if (bookURL.contains("epub")) {
                    type = BookType.EPUB;
                } else if (bookURL.contains("online")) {
                    type = BookType.ONLINE;
                } else if (bookURL.contains("ebk2")) {
                    type = BookType.EBK2;
                } else if (bookURL.contains("umd")) {
                    type = BookType.UMD;
                } else if (bookURL.contains("cartoon") || bookURL.trim().equals("cartoon")) {//漫画
                    type = BookType.ONLINE;
                } else {
                    type = BookType.UNKNOW;
                }
            }
        }
        return type;
    }

    public BookType getBookType() {
        BookType re = null;
        // Cartoon and h5 formats are always ONLINE, whatever the URL says.
        if (isCartoonBook()) {
            re = BookType.ONLINE;
        } else {
            // Uses the first available source: the URL suffix, then the temporary import path
            // suffix, then the format. Whatever is found is lowercased before matching, and none
            // found passes null, which yields UNKNOW unless the writestatus or bookID rule
            // applies. Never returns null.
            String tmp = null;
            if (getBookURL() != null) {
                tmp = IOUtil.getFileSuffix(getBookURL());
            } else if (getTmpImportFilePath() != null) {
                tmp = IOUtil.getFileSuffix(getTmpImportFilePath());
            } else if (getBookFormat() != null) {
                tmp = getBookFormat();
            }
            if (tmp != null) tmp = StringUtil.toLowerCase(tmp);
            re = getBookTypeByBookURL(tmp);
        }
        return re;
    }

    public boolean isImportedBook() {
        // A temporary import path longer than 4 characters after trimming counts as imported.
        if (StringUtil.isNotEmpty(tmpImportFilePath) && tmpImportFilePath.trim().length() > 4) return true;
        // bookFrom 10003, 2, 3 or 4 counts as imported. The default 1 and OLD_TO_NEW_DOWNLOAD
        // (10000) fall through to the file check.
        if ((bookFrom == Book.OLD_TO_NEW_IMPORTED) || (bookFrom == 4) || bookFrom == 2 || bookFrom == 3) return true;
        // Final check: the book file at PathUtil's path counts as imported when the id derived
        // from it by BookIdFromFile equals bookID, ignoring case.
        String bPath = PathUtil.getBookPath(this);
        if (StringUtil.isNotEmpty(bPath) && BookIdFromFile.getIdFromFile(new File(bPath)).equalsIgnoreCase(getBookID()))
            return true;
        return false;
    }

    public boolean isDownloadBook() {
        // Simply the negation of isImportedBook, so any book failing all three import checks
        // counts as a download.
        return !isImportedBook();
    }

    // ===== ItemDataProvider
    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.BOOK;
    }

    /** 判断书籍是否处于丢失状态 */
    public boolean isLossedByOld() {
        return isLossed;
    }

    public void setLossedByOld(boolean isLossed) {
        this.isLossed = isLossed;
    }

    /** 获取临时文件路径 */
    public String getTmpImportFilePath() {
        return tmpImportFilePath;
    }

    public void setTmpImportFilePath(String tmpImportFilePath) {
        this.tmpImportFilePath = tmpImportFilePath;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getPreferentialChapterPrice() {
        return preferentialChapterPrice;
    }

    public void setPreferentialChapterPrice(int preferentialChapterPrice) {
        this.preferentialChapterPrice = preferentialChapterPrice;
    }

    public int getFreeChaperNum() {
        return freeChaperNum;
    }

    public void setFreeChaperNum(int freeChaperNum) {
        this.freeChaperNum = freeChaperNum;
    }

    public int getPreferentialBookGoldNum() {
        return preferentialBookGoldNum;
    }

    public void setPreferentialBookGoldNum(int preferentialBookGoldNum) {
        this.preferentialBookGoldNum = preferentialBookGoldNum;
    }

    /**
     * 设置源头标记
     *
     * @param fs
     */
    public void setFromSource(String fs) {
        // Reuses the ebookURL column for the source mark, so setting one overwrites the other.
        this.ebookURL = fs;
    }

    /**
     * 获取源头标记
     *
     * @return
     */
    public String getFromSource() {
        return this.ebookURL;
    }

    /** 设置源头时间戳标记 */
    public void setFromTime(String s) {
        // Reuses the bookPublishedDate column for the source time, so the published date and this
        // mark overwrite each other.
        this.bookPublishedDate = s;
    }

    /** 获取源头时间戳标记 */
    public String getFromTime() {
        return this.bookPublishedDate;
    }

    /** 设置推广标记 */
    public void setBookSF(SF sf) {
        // Writes nothing unless code and time are both non-empty, so the two fields are set
        // together or left unchanged.
        if (sf == null) return;
        if(StringUtil.isEmpty(sf.getCode())) return;
        if(StringUtil.isEmpty(sf.getTime())) return;
        setFromSource(sf.getCode());
        setFromTime(sf.getTime());
    }

    /** 获取推广标记 */
    public SF getBookSF() {
        // Returns null unless both source fields are non-empty, and builds a new SF on each call.
        if( StringUtil.isEmpty( getFromSource() ) )return null;
        if( StringUtil.isEmpty( getFromTime() ) )return null;
        return new SF( getFromSource() , getFromTime() );
    }

    /** 返回是否不支持批量购买的原因 是否 是免费或者优惠 */
    public boolean notBatchBuy() {
        // True for bookTag 3 or 5, or 101 to 199. For example, 150 gives true and 4 gives false.
        // No end-date check is made here, unlike hasYouHui.
        boolean h = this.getBookTag() == 3 || this.getBookTag()==5;
        h = h || ( this.getBookTag() > 100 && this.getBookTag() < 200 );
        return h;
    }

    @Override
    public Book clone() {
        Book tp = null;
        try {
            // Object.clone makes a shallow copy, so the chapter lists and hotParam are shared with
            // the original.
            tp = (Book) super.clone();
        } catch (Exception e) {
        }
        // If cloning fails, the same instance is returned, so a caller may receive this object
        // itself rather than a copy.
        return tp == null ? this : tp;
    }

    public String getLastUpdateTimeForOnLine() {
        // A value that is empty after StringUtil.replaceTrim_R_N returns "". Otherwise the stored
        // string is returned unchanged.
        return StringUtil.isEmpty(StringUtil.replaceTrim_R_N(lastUpdateTimeForOnLine))?"":lastUpdateTimeForOnLine;
    }

    public void setLastUpdateTimeForOnLine(String s) {
        this.lastUpdateTimeForOnLine = s;
    }

    public boolean isNeedBuyAll(){
        // A non-positive bookScore returns false before any type check.
        if(this.bookScore<=0){
            return false;
        }
        // ONLINE books need a full purchase only while purchaseFlag is 0. EPUB, TXT and PDFV2
        // always do. PDF, EBK2, UMD and UNKNOW never do. getBookType is recomputed for each
        // comparison.
        if(getBookType() == BookType.ONLINE && purchaseFlag==0){
            return true;
        }
        if(getBookType() == BookType.EPUB || getBookType() == BookType.TXT || getBookType() == BookType.PDFV2){
            return true;
        }
        return false;
    }

    public HotParam getHotParam() {
        return hotParam;
    }

    public void setHotParam(HotParam hotParam) {
        this.hotParam = hotParam;
    }

    public String getBookIdBak() {
        return bookIdBak;
    }

    public void setBookIdBak(String bookIdBak) {
        this.bookIdBak = bookIdBak;
    }

    @DatabaseField(columnName = "last_update_time_online")
    private String lastUpdateTimeForOnLine;

    @DatabaseField(columnName = "freeChaperNum")
    private int freeChaperNum;
    @DatabaseField(columnName = "discount")
    private int discount;
    @DatabaseField(columnName = "preferentialChapterPrice")
    private int preferentialChapterPrice;
    @DatabaseField(columnName = "preferentialBookGoldNum")
    private int preferentialBookGoldNum;

    /**
     * Not persisted. These values are copied into BookItem as row1 and row2 by toBookItem.
     */
    private String tempRow1;
    private String tempRow2;


    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getBookCommentsNum() {
        return bookCommentsNum;
    }

    public void setBookCommentsNum(long bookCommentsNum) {
        this.bookCommentsNum = bookCommentsNum;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getFirstTagFromTags() {
        if (StringUtil.isEmpty(tags))
            return "";
        // Returns the first non-empty comma-separated entry, untrimmed. ",,a,b" splits to ["", "",
        // "a", "b"] and gives "a". ",," splits to an empty array because split drops trailing
        // empties, and gives "".
        String[] tagArr = tags.split(",");
        if (tagArr.length == 0) {
            return "";
        } else {
            String tempTag = tagArr[0];
            if ((StringUtil.isEmpty(tempTag)) && (tagArr.length > 1)) {
                for (int i = 1; i < tagArr.length; i++) {
                    tempTag = tagArr[i];
                    if (StringUtil.isNotEmpty(tempTag))
                        break;
                }
                // If every later entry is also empty, the loop ends on the last entry, so an empty
                // string is returned.
                return tempTag;
            } else if (StringUtil.isEmpty(tempTag)) {
                return "";
            } else {
                return tempTag;
            }
        }
    }

    public boolean hasYouHui() {
        long curTime = System.currentTimeMillis();
        // Only the "yyyy-MM-dd HH:mm:ss" form of endDate is parsed here.
        long outTime = DateUtil.getMillonsByDateStr(getEndDate(), "yyyy-MM-dd HH:mm:ss");
        if (curTime < outTime) {
            // While the end time is in the future, bookTag 3 to 8 or 101 to 199 counts as an
            // active promotion.
            int bt = getBookTag();
            if (bt >= 3 && bt <= 8)
                return true;
            if (bt > 100 && bt < 200) {
                return true;
            }
        }
        return false;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** 获取书籍标签 */
    public int getBookTag() {
        return bookTag;
    }

    /** 设置书籍标签 */
    public void setBookTag(int bookTag) {
        this.bookTag = bookTag;
    }

    public String getBookPartner() {
        return bookPartner;
    }

    public void setBookPartner(String bookPartner) {
        this.bookPartner = bookPartner;
    }

    //限时免费
    public boolean hasFree() {
        // Free for a limited time only with bookTag 3, a non-empty endDate and the current time
        // before it.
        if (getBookTag() == 3) {
            String endTimeStr = getEndDate();
            if (StringUtil.isEmpty(endTimeStr)) return false;
            // A string matching the dash pattern is parsed in that form. Anything else is parsed
            // as "yyyy/MM/dd HH:mm:ss".
            long endTime = endTimeStr.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? DateUtil.getMillonsByDateStr(endTimeStr, "yyyy-MM-dd HH:mm:ss") : DateUtil.getMillonsByDateStr(endTimeStr, "yyyy/MM/dd HH:mm:ss");
            long nowTime = System.currentTimeMillis();
            if (nowTime < endTime) {
                return true;
            }
        }
        return false;
    }

    //限时打折
    public boolean hasDiscount() {
        // Uses the same end-time rule as hasFree, but for the bookTag range 101 to 199.
        if (getBookTag() > 100 && getBookTag() < 200) {
            String endTimeStr = getEndDate();
            if (StringUtil.isEmpty(endTimeStr)) return false;
            long endTime = endTimeStr.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? DateUtil.getMillonsByDateStr(endTimeStr, "yyyy-MM-dd HH:mm:ss") : DateUtil.getMillonsByDateStr(endTimeStr, "yyyy/MM/dd HH:mm:ss");
            long nowTime = System.currentTimeMillis();
            if (nowTime < endTime) {
                return true;
            }
        }
        return false;
    }

    //VIP
    public boolean isVip() {
        return getBookTag() == 200;
    }

    //限时打折
    public int getDiscountGoldNum() {
        if (!hasDiscount()) {
            // Without an active discount, the price is bookScore times 100, truncated, so 0.5f
            // gives 50.
            return (int) (getBookScore() * 100);
        }
        // During a discount, the price is the tag minus 100, so tag 130 gives 30.
        return getBookTag() - 100;
    }

    //限时打折
    public String getDiscountText() {
        String text = "";
        // Free takes precedence over discount. An active tag 120 gives "20分一章". A tag 3 book whose
        // end time has passed gives "".
        if (hasFree()) {
            text = "限时免费";
        } else if (hasDiscount()) {
            text = getDiscountGoldNum() + "分一章";
        }
        return text;
    }

    // Cartoon 特殊处理
    public boolean isCartoonBook() {
        // Reads the raw field rather than getBookFormat, so no URL inference runs. It matches
        // "cartoon" or "h5", ignoring case and surrounding spaces.
        return StringUtil.isNotEmpty(bookFormat) && ("cartoon".equalsIgnoreCase(bookFormat.trim()) || "h5".equalsIgnoreCase(bookFormat.trim()));
    }

    public BookItem toBookItem() {
        BookItem bookItem = new BookItem();
        bookItem.setId(this.getBookID());
        bookItem.setImg(this.getBookCoverURL());
        bookItem.setTitle(this.getBookTitle());
        bookItem.setAuthor(this.getBookAuthor());
        // getBookDesc strips p/br tags and writes the result back to this Book.
        bookItem.setDesc(this.getBookDesc());
        bookItem.setIntro(this.getBookIntre());
        bookItem.setRow1(this.getTempRow1());
        bookItem.setRow2(this.getTempRow2());
        if (categoryName != null && categoryName.trim().length() > 0) {
            // Categories and tags are split on commas without trimming, and Arrays.asList gives
            // fixed-size lists. Blank strings leave the BookItem lists unset.
            List<String> categories = Arrays.asList(categoryName.split(","));
            bookItem.setCategories(categories);
        }
        if (tags != null && tags.trim().length() > 0) {
            List<String> tagsList = Arrays.asList(tags.split(","));
            bookItem.setTags(tagsList);
        }
        return bookItem;
    }

    public String getChapterUnitText() {
        // Cartoon books count in "话", all others in "章".
        return isCartoonBook() ? "话" : "章";
    }

    public String getTempRow1() {
        return tempRow1;
    }

    public void setTempRow1(String tempRow1) {
        this.tempRow1 = tempRow1;
    }

    public String getTempRow2() {
        return tempRow2;
    }

    public void setTempRow2(String tempRow2) {
        this.tempRow2 = tempRow2;
    }

}

/*
 * Stores position records through an ORMLite Dao keyed by the string rid, and reads them back per
 * book, as a set of rids, as local-library records, or grouped per book. Each query goes through
 * getDao, which caches the Dao and fetches a new one from the injected helper once its connection
 * source is closed. Records can be removed in two ways: marking sets opState to 2 and refreshes
 * lastModifyTime, and the per-book and grouped reads then skip them, while the physical deletes
 * remove the rows. updateRecord writes only a fixed set of columns, and only over an older stored
 * lastModifyTime; saveRecord and saveOrUpdate write the whole object.
 */
package com.pelverix.db;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import com.pelverix.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Singleton
public class PageInfoPositionRecordDao {

    @Inject
    DatabaseHelperProvider databaseHelper;

    @Inject
    BookDao bookManager;

    /**
     * Cached Dao: null until the first getDao call, and replaced whenever its connection source is
     * no longer open.
     */
    Dao<PageInfoPositionRecord, String> dao = null;

    /**
     * 根据bookId获取一本书中所有笔记
     * <pre>
     *     获取所有 opState 不为2(标记删除)的记录，顺序与查询结果相反<br/>
     * </pre>
     *
     * @param bookId
     * @throws Exception
     */
    public List<PageInfoPositionRecord> getRecordsByBookId(String bookId) throws Exception {
        // queryForFieldValues matches bookId by equality, so this returns every row of the book,
        // marked ones included, before the filter below.
        Map<String, Object> query = new HashMap<>();
        query.put("bookId", bookId);
        List<PageInfoPositionRecord> list = getDao().queryForFieldValues(query);
        // A null or empty result is returned unchanged, so callers may receive null.
        if (list != null && list.size() != 0) {
            List<PageInfoPositionRecord> tempList = new ArrayList<>();
            // Walking backwards both reverses the order and drops marked rows: a result of [A
            // opState 0, B opState 2, C opState 1] becomes [C, A].
            for (int i = list.size() - 1; i >= 0; i--) {
                PageInfoPositionRecord temp = list.get(i);
                if (temp.getOpState() != 2) {
                    tempList.add(temp);
                }
            }
            list = tempList;
        }
        return list;
    }

    /**
     * 获取所有rid
     * <pre>
     *     获取结果key:rid，value为null<br/>
     * </pre>
     */
    public Map<String, String> getRecordIds() throws Exception {
        // Each result row holds the single selected column, read below as r[0].
        GenericRawResults<String[]> results = getDao().queryRaw("select rid from _PageInfoPositionRecord");
        List<String[]> rsList = results.getResults();
        Map<String, String> map = new HashMap<>();

        if (rsList != null && rsList.size() > 0) {
            for (String[] r : rsList) {
                // The map serves as a set of rids, so a repeated rid leaves one key, and every
                // value is null.
                map.put(r[0], null);
            }
        }

        return map;
    }

    /**
     * 更新记录
     * <pre>
     *     只会更新 originalText 、remarksText 、createTime 、lastModifyTime 、lastSyncTime 、
     *     startShowableIndex 、startIndexOfShowable 、endShowableIndex 、endIndexOfShowable 、
     *     pageStartShowableIndex 、pageStartIndexOfShowable 字段，根据rid定位,同时限定了库中 lastModifyTime<传递的时间，否则无法更新<br/>
     *
     *     <b>PageInfoPositionRecord 的其它字段将无法进行更新。如果需要更新,请使用 saveRecord 方法</b><br/>
     * </pre>
     *
     * @param record
     * @return 更新的记录数
     */
    public int updateRecord(PageInfoPositionRecord record) throws Exception {
        final String tab = "_PageInfoPositionRecord";

        StringBuilder sql = new StringBuilder();
        sql.append("update ").append(tab + " set ");

        // Nine columns are always written, including null texts; the two timestamps are added only
        // when positive, so a zero leaves the stored value as it is.
        Map<String, String> mapFields = new HashMap<>();
        mapFields.put("originalText", record.getOriginalText());
        mapFields.put("remarksText", record.getRemarksText());
        if (record.getCreateTime() > 0) {//只有大于0才进行更新
            mapFields.put("createTime", record.getCreateTime() + "");
        }
        if (record.getLastModifyTime() > 0) {//只有大于0才进行更新
            mapFields.put("lastModifyTime", record.getLastModifyTime() + "");
        }
        mapFields.put("lastSyncTime", record.getLastSyncTime() + "");
        mapFields.put("startShowableIndex", record.getStartShowableIndex() + "");
        mapFields.put("startIndexOfShowable", record.getStartIndexOfShowable() + "");
        mapFields.put("endShowableIndex", record.getEndShowableIndex() + "");
        mapFields.put("endIndexOfShowable", record.getEndIndexOfShowable() + "");
        mapFields.put("pageStartShowableIndex", record.getPageStartShowableIndex() + "");
        mapFields.put("pageStartIndexOfShowable", record.getPageStartIndexOfShowable() + "");

        // HashMap iteration order is unspecified, but each placeholder and its parameter are
        // appended in the same pass, so they stay aligned.
        Set<String> keys = mapFields.keySet();
        int count = keys.size();
        List<String> paramList = new ArrayList<>();
        int i = 0;
        for (String key : keys) {
            String value = mapFields.get(key);
            sql.append(key).append("=?");
            paramList.add(value);
            // Columns are joined by commas, and a space follows the last one before the where
            // clause.
            if (i == count - 1) {
                sql.append(" ");
            } else {
                sql.append(",");
            }
            i++;
        }

        // With both timestamps positive this gives 11 "col=?" pairs plus these 2 conditions, so 13
        // parameters; a stored lastModifyTime equal to or newer than the record's matches no row,
        // and 0 is returned.
        sql.append(" where rid = ? and lastModifyTime < ?");
        paramList.add(record.getRid());
        // Every value, numbers included, is bound as a string.
        paramList.add(record.getLastModifyTime() + "");
        return getDao().updateRaw(sql.toString(), paramList.toArray(new String[paramList.size()]));
    }

    /**
     * 根据rid删除一条笔记记录
     *
     * @param rid
     * @return 是否删除成功
     */
    public boolean deleteRecord(String rid) {
        int count = 0;
        try {
            // An exception leaves count at 0, so a failed delete and a missing rid both return
            // false.
            count = getDao().deleteById(rid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count > 0 ? true : false;
    }

    /**
     * 根据rid标记为删除笔记记录
     *
     * @param rid
     * @return 是否删除成功
     */
    public boolean markRecordDeleted(String rid) {
        int count = 0;
        try {
            // Refreshing lastModifyTime as well as setting opState means a later updateRecord that
            // carries an older time matches no row.
            count = getDao().updateRaw("update _PageInfoPositionRecord set opState=?,lastModifyTime=? where rid=?", "2", System.currentTimeMillis() + "", rid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count > 0 ? true : false;
    }

    /**
     * 根据bookId标记为删除该书的所有记录
     *
     * @param bookId
     * @return 是否删除成功
     */
    public boolean markBookRecordsDeleted(String bookId) {
        int count = 0;
        try {
            // Marks every row of the book; true as soon as at least one row changed, false for a
            // book with no rows or on failure.
            count = getDao().updateRaw("update _PageInfoPositionRecord set opState=?,lastModifyTime=? where bookId=?", "2", System.currentTimeMillis() + "", bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count > 0 ? true : false;
    }

    /**
     * 物理删除,根据bookId删除一本书所有笔记记录
     *
     * @param bookID
     */
    public boolean deleteByBookId(String bookID) throws Exception {
        // Removes the rows outright, marked ones included, and unlike the marking methods it lets
        // exceptions reach the caller.
        DeleteBuilder<PageInfoPositionRecord, String> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.setWhere(deleteBuilder.where().eq("bookId", bookID));
        int num = deleteBuilder.delete();
        return num > 0 ? true : false;
    }

    /**
     * 是否包含记录
     *
     * @param record
     */
    public boolean recordExists(PageInfoPositionRecord record) {
        // A null record or an empty rid returns false without querying.
        if (record == null || StringUtil.isEmpty(record.getRid())) {
            return false;
        }

        PageInfoPositionRecord temp = null;
        try {
            // A failed lookup leaves temp null, so errors read as "not present".
            temp = getDao().queryForId(record.getRid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp != null ? true : false;
    }

    /**
     * 存储一条记录
     *
     * @param record
     */
    public boolean saveRecord(PageInfoPositionRecord record) {
        boolean res = false;
        if (record != null) {
            try {
                // The generated rid is written into the caller's object, so after the call
                // record.getRid() holds the stored key.
                if (record.getRid() == null) {
                    record.setRid(UUID.randomUUID().toString());
                }
                Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(record);
                // false is returned when no status comes back, when the row was neither created
                // nor updated, or when an exception was caught.
                if (status != null) {
                    if (status.isCreated() || status.isUpdated()) {
                        res = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Stores the record (a new rid when it has none); unlike saveRecord, a failure is thrown.
     */
    public void saveOrUpdate(PageInfoPositionRecord record) throws Exception {
        // record must not be null here; only a null rid gets a generated one.
        if (record.getRid() == null) {
            record.setRid(UUID.randomUUID().toString());
        }
        getDao().createOrUpdate(record);
    }

    private Dao<PageInfoPositionRecord, String> getDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen(null)) { // a restore closes the old database
            dao = this.databaseHelper.getDao(PageInfoPositionRecord.class);
        }
        return dao;
    }

    /**
     * Keeps the records whose effective bookFrom is "1", taking the book's value when the record
     * has none; opState is not checked, so marked records are included.
     */
    public List<PageInfoPositionRecord> getLocalBookRecords() throws Exception {
        List<PageInfoPositionRecord> temp = getDao().queryForAll();
        List<PageInfoPositionRecord> res = new ArrayList<>();
        for (PageInfoPositionRecord item : temp) {
            String itemFrom = item.getBookFrom();
            // When the Book is no longer found the record is skipped rather than guessed.
            if (itemFrom == null) {
                Book book = bookManager.getBookById(item.getBookId());
                if (book == null) {
                    continue;
                }
                itemFrom = resolveBookFrom(book);
            }

            // A stored bookFrom other than "1", for example "0", excludes the record without
            // looking at the Book.
            if (itemFrom.equals("1")) {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Book bookFrom 0 or 1 gives "1"; any other value, for example 2, gives "0".
     */
    private String resolveBookFrom(Book book) {
        int bookFrom = book.getBookFrom();
        if (bookFrom == 1 || bookFrom == 0) {
            return "1";
        }
        return "0";
    }

    /**
     * 获取所有同步书籍，按bookId分组
     *
     * @throws Exception
     */
    public Map<String, TempSampleBook> getSampleBooks() throws Exception {
        Map<String, TempSampleBook> res = new HashMap<>();
        // One row per bookId among unmarked rows with bookFrom 0; the count(bookId) column is that
        // book's number of such rows, and the other columns come from one row of the group.
        GenericRawResults<String[]> results = getDao().queryRaw("select bookId ,bookTitle,bookAuthor,bookCoverUrl,bookFrom,count(bookId),actionType,opState,lastModifyTime from _PageInfoPositionRecord where opState != 2 and bookFrom = 0 group by bookId");
        List<String[]> list = results.getResults();
        // No rows yields null rather than an empty map, so callers must check for null.
        if (list == null || list.size() == 0) {
            res = null;
        } else {
            for (String[] item : list) {
                // Column 7 is opState; a row with value "2" is skipped.
                if(item[7].equals("2")){
                    continue;
                }
                TempSampleBook writeItem = new TempSampleBook();
                writeItem.setBookId(item[0]);
                writeItem.setBookTitle(item[1]);
                writeItem.setBookAuthor(item[2]);
                writeItem.setBookCoverUrl(item[3]);
                writeItem.setBookFrom(item[4]);
                // The first value that fails to parse ends this block, so the fields after it keep
                // their defaults: an unparseable actionType leaves opState and lastModifyTime at 0
                // while count is already set.
                try {
                    writeItem.setCount(Integer.parseInt(item[5]));
                    writeItem.setActionType(Integer.parseInt(item[6]));
                    writeItem.setOpState(Integer.valueOf(item[7]));
                    writeItem.setLastModifyTime(Long.parseLong(item[8]));
                } catch (Exception e) {

                }

                // Books without a title are left out of the result.
                if(!StringUtil.isEmpty(writeItem.getBookTitle())){
                    res.put(item[0], writeItem);
                }
            }
        }
        return res;
    }

    /**
     * One grouped row from getSampleBooks, with the numeric columns parsed and a selection flag.
     */
    public static class TempSampleBook implements AdapterEntity, Serializable {

        private static final long serialVersionUID = 1L;

        private String bookId, bookTitle, bookAuthor, bookCoverUrl, bookFrom;

        private int count, actionType, opState;

        private long lastModifyTime;

        /**
         * Starts as true, so every book built by getSampleBooks begins selected.
         */
        private boolean selected = true;

        /**
         * Returns the serialVersionUID constant, 1.
         */
        public static long getVersion() {
            return serialVersionUID;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public void setBookAuthor(String bookAuthor) {
            this.bookAuthor = bookAuthor;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public void setBookCoverUrl(String bookCoverUrl) {
            this.bookCoverUrl = bookCoverUrl;
        }

        public String getBookFrom() {
            return bookFrom;
        }

        public void setBookFrom(String bookFrom) {
            this.bookFrom = bookFrom;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public int getOpState() {
            return opState;
        }

        public void setOpState(int opState) {
            this.opState = opState;
        }

        public long getLastModifyTime() {
            return lastModifyTime;
        }

        public void setLastModifyTime(long lastModifyTime) {
            this.lastModifyTime = lastModifyTime;
        }

        public String getLocalCoverPath(){
            return UrlUtil.getLocalPath(  bookCoverUrl);
        }

        /**
         * The line under the title in the notes screen and the export mail: the note count.
         */
        public String getBookSubtitle() {
            // For example, a count of 3 gives "3" followed by the fixed suffix.
            return count + "条笔记";
        }

        /**
         * "1" for a book of the online library, "0" for an imported one (the bookFrom of its records).
         */
        public String getBookType() {
            // Any other bookFrom, null included, maps to "0".
            return "1".equals(bookFrom) ? "1" : "0";
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

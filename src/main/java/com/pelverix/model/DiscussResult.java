package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * One page of a discussion thread: the thread head (first page only), the replies, and whether this is the last page.
 */
public class DiscussResult implements Serializable {
    private HeaderEntity header;
    private List<ListEntity> list;
    private boolean end;

    /** The thread itself: its text, book, stars, counts, writer and the users who praised it. */
    public static class HeaderEntity implements Serializable {
        private String id;
        private int stars;
        private String intro;
        private BookItem book;
        private int praiseCount;
        private int commentCount;
        private String nick;
        private String icon;
        private String userId;
        private List<UserItem> users;
        private String date;
        private String content;

        public String getId() {
            return id;
        }

        /** Stars given, 0..10. */
        public int getStars() {
            return stars;
        }

        public String getIntro() {
            return intro;
        }

        public BookItem getBook() {
            return book;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public String getNick() {
            return nick;
        }

        public String getIcon() {
            return icon;
        }

        public String getUserId() {
            return userId;
        }

        public List<UserItem> getUsers() {
            return users;
        }

        /** yyyy-MM-dd HH:mm:ss */
        public String getDate() {
            return date;
        }

        public String getContent() {
            return content;
        }
    }

    /** A reply, and the user it answers. */
    public static class ListEntity implements Serializable, AdapterEntity {
        private String id;
        private String content;
        private String date;
        private String nick;
        private String icon;
        private String userId;
        private UserItem replyUser;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public String getNick() {
            return nick;
        }

        public String getIcon() {
            return icon;
        }

        public String getUserId() {
            return userId;
        }

        /** The user this reply answers; an empty user when it answers the thread. */
        public UserItem getReplyUser() {
            return replyUser == null ? new UserItem() : replyUser;
        }
    }

    public HeaderEntity getHeader() {
        return header;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public boolean isEnd() {
        return end;
    }
}

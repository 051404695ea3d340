/*
 * Plain holder for a book-list author's id, avatar and nickname, used as the author field of
 * BookListDetailBean.
 */
package zsjh.wj.novel.model.bean;

/**
 * Author of a book list.
 */
public class AuthorBean {
    /**
     * Same _id naming and get_id/set_id accessors as the other book beans.
     */
    private String _id;
    private String avatar;
    private String nickname;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

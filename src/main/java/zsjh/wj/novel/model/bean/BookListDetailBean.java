/*
 * Plain holder for a book list's detail: its id, author object, description, tags and entries,
 * where each entry is a BookLikeDetialBean.
 */
package zsjh.wj.novel.model.bean;

import java.util.List;

/**
 * A book list with its author, description, tags and books.
 */
public class BookListDetailBean {
    private String _id;
    /**
     * An AuthorBean rather than the name string that BookListBean uses.
     */
    private AuthorBean author;
    private String desc;
    private List<String> tags;
    /**
     * Null until set. The list is stored and returned by reference, so edits made through getBooks
     * change this bean.
     */
    private List<BookLikeDetialBean> books;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<BookLikeDetialBean> getBooks() {
        return books;
    }

    public void setBooks(List<BookLikeDetialBean> books) {
        this.books = books;
    }
}

/*
 * Carries a collected book together with a success flag, both as public mutable fields.
 */
package zsjh.wj.novel.event;

import zsjh.wj.novel.model.bean.CollBookBean;

public class CollBookStateEvent {

    public boolean success;
    public CollBookBean book;

    public CollBookStateEvent(boolean success, CollBookBean book) {
        this.success = success;
        this.book = book;
    }
}

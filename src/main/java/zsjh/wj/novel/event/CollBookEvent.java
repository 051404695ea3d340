/*
 * Carries one collected book as an event payload in a public field.
 */
package zsjh.wj.novel.event;

import zsjh.wj.novel.model.bean.CollBookBean;

public class CollBookEvent {
    public CollBookBean book;

    public CollBookEvent(CollBookBean book) {
        this.book = book;
    }
}

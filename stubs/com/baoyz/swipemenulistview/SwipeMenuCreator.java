// Stands in for swipemenulistview's SwipeMenuCreator: fills the menu of one row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

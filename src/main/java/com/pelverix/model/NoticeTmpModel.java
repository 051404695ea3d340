package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The rolling notice row: its notices and the one on screen.
 */
public class NoticeTmpModel implements Serializable {
    private List<JXBuglet> lst;
    private JXBuglet selItem;

    public List<JXBuglet> getLst() {
        return lst;
    }

    public void setLst(List<JXBuglet> lst) {
        this.lst = lst;
    }

    public JXBuglet getSelItem() {
        return selItem;
    }

    public void setSelItem(JXBuglet selItem) {
        this.selItem = selItem;
    }
}

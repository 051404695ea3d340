package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the grants of a book list: the number of grants and of gold, and the grants.
 */
public class Exs implements Serializable {
    private boolean end;
    private int count;
    private int num;
    private List<ExcetionalSeries> exs;

    public boolean isEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

    public int getNum() {
        return num;
    }

    public List<ExcetionalSeries> getExs() {
        return exs;
    }
}

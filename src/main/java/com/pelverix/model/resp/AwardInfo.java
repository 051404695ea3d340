package com.pelverix.model.resp;

import com.pelverix.model.GiftItem;
import java.io.Serializable;
import java.util.List;

/**
 * Reward summary of a book: its ranking, the gold and readers it got, and the gifts on offer.
 */
public class AwardInfo implements Serializable {
    private int ranking;
    private int awardCoinTotal;
    private int awardUserTotal;
    private List<String> awardUserIcons;
    private List<GiftItem> gifts;

    public int getRanking() {
        return ranking;
    }

    public int getAwardCoinTotal() {
        return awardCoinTotal;
    }

    public int getAwardUserTotal() {
        return awardUserTotal;
    }

    public List<String> getAwardUserIcons() {
        return awardUserIcons;
    }

    public List<GiftItem> getGifts() {
        return gifts;
    }
}

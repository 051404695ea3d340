/*
 * A read-only page holder. end stays false and the card list stays null unless the reply supplies
 * them.
 */
package com.pelverix.http.resp;

import java.io.Serializable;
import java.util.List;

/**
 * One page of sign-in page cards.
 */
public class RespSignCardsWrapper implements Serializable {
    private boolean end;
    private List<RespSignCard> signInterfaceCards;

    public boolean isEnd() {
        return end;
    }

    public List<RespSignCard> getSignInterfaceCards() {
        return signInterfaceCards;
    }
}

/*
 * Pins down Book's pricing rules with tags and end dates set relative to now. It covers
 * getDiscountGoldNum and PayDescInfo.getNeedPayCoin across discount and free periods, isVip by
 * tag, and isNeedBuyAll for online books and books with a file URL. book() builds each case with
 * score 0.5, which the first test shows becomes a price of 50.
 */
package com.pelverix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** What a chapter costs now, which books are VIP books and which must be bought whole. */
@RunWith(RobolectricTestRunner.class)
public class BookPurchaseRulesTest {

    private static final long DAY = 24L * 3600 * 1000;

    private static String date(String pattern, long offset) {
        // Dates are formatted in the default time zone at an offset from now, so a DAY offset is
        // still running and -DAY has clearly passed, whatever the exact time the comparison uses.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(System.currentTimeMillis() + offset));
    }

    private static Book book(int tag, String endDate) {
        Book b = new Book();
        b.setBookScore(0.5f);
        b.setBookTag(tag);
        b.setEndDate(endDate);
        return b;
    }

    @Test
    public void chapterPriceFollowsFreeAndDiscountPeriods() {
        Book plain = book(0, null);
        // With no tag and no end date, score 0.5 gives 50, and getNeedPayCoin returns the chapter
        // price passed in, whether 50 or 0.
        assertEquals(50, plain.getDiscountGoldNum());
        assertEquals(50, PayDescInfo.getInstance(plain, 50).getNeedPayCoin());
        assertEquals(0, PayDescInfo.getInstance(plain, 0).getNeedPayCoin());

        Book discount = book(130, date("yyyy-MM-dd HH:mm:ss", DAY));
        // Tag 130 with a running end date gives 30 instead of 50.
        assertEquals(30, discount.getDiscountGoldNum());
        assertEquals(30, PayDescInfo.getInstance(discount, 50).getNeedPayCoin());
        assertEquals("a discount never raises the price", 20, PayDescInfo.getInstance(discount, 20).getNeedPayCoin());

        Book discountOver = book(130, date("yyyy-MM-dd HH:mm:ss", -DAY));
        assertEquals(50, PayDescInfo.getInstance(discountOver, 50).getNeedPayCoin());

        // This end date uses slashes, so that pattern must parse as well as the dashed one.
        Book free = book(3, date("yyyy/MM/dd HH:mm:ss", DAY));
        assertEquals(0, PayDescInfo.getInstance(free, 50).getNeedPayCoin());
        Book freeOver = book(3, date("yyyy-MM-dd HH:mm:ss", -DAY));
        assertEquals(50, PayDescInfo.getInstance(freeOver, 50).getNeedPayCoin());
    }

    @Test
    public void onlyTag200IsAVipBook() {
        assertTrue(book(200, null).isVip());
        // Tag 199 is not VIP even with a running end date.
        assertFalse(book(199, date("yyyy-MM-dd HH:mm:ss", DAY)).isVip());
    }

    @Test
    public void wholeBookPurchaseForPricedUnboughtOnlineBooksAndFileBooks() {
        Book online = book(0, null);
        // Write status 101 with no purchase flag makes an online book need a whole-book purchase,
        // and a purchase flag of 1 lifts that.
        online.setWritestatus(101);
        assertTrue(online.isNeedBuyAll());
        online.setPurchaseFlag(1);
        assertFalse("bought or chapter-priced online book", online.isNeedBuyAll());

        Book epub = book(0, null);
        // A book with a file URL still needs a whole-book purchase with flag 1; only a zero score
        // lifts it.
        epub.setBookURL("http://host/b/1.epub");
        epub.setPurchaseFlag(1);
        assertTrue(epub.isNeedBuyAll());

        epub.setBookScore(0);
        assertFalse("a book without a price is never bought whole", epub.isNeedBuyAll());
    }
}

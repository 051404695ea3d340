package com.pelverix.enums;

/**
 * The kind of the last purchase started: whole book, batch of chapters, one chapter, custom range.
 */
public enum LastBuyType {
    zenben_buy, batch_buy, signle_buy, custom_buy
}

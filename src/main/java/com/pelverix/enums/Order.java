/*
 * Lists orderings, each paired with a fixed integer code, with Unknown using -1.
 */
package com.pelverix.enums;

public enum Order
{
    Hot(1), New(2), Star(3), DownTimes(4),Favourite(5),Unknown(-1);

    public final int value;

    private Order(int value)
    {
        this.value = value;
    }
}

package com.pelverix.enums;

/**
 * Whether the open book is in the local shelf database (unknow until checked).
 */
public enum BookDBStatus {
    unknow, exists, unexists
}

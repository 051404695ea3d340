package com.pelverix.model;

/**
 * Where the current user was loaded from.
 */
public enum UserFrom {
    Local, Server
}

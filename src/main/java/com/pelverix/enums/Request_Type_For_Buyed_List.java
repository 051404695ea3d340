package com.pelverix.enums;

/**
 * Where the list of bought chapters comes from: cache first then server (auto), the local file only, the server only.
 */
public enum Request_Type_For_Buyed_List {
    load_by_auto, load_by_file, load_by_server
}

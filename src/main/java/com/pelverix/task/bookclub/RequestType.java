package com.pelverix.task.bookclub;

/**
 * What a discussion thread hangs on: a book request (Seek), a chapter (Chapter) or a book comment (Comment).
 */
public enum RequestType {
    Seek, Chapter, Comment
}

package com.pelverix.db;

import com.google.inject.Singleton;

/**
 * The name the reader screen injects for the reader-style store: the same as {@link ReaderStyleDao}.
 */
@Singleton
public class ReadRecordDao2 extends ReaderStyleDao {
}

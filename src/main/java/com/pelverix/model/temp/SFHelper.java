/*
 * submit hands each report to one shared worker thread, so reports go out one at a time in submit
 * order without blocking the caller. A null param is ignored.
 */
package com.pelverix.model.temp;

import com.pelverix.api.Api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports where a VIP purchase or a recharge started ("SourceFlag" API), in the background.
 */
public class SFHelper {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private SFHelper() {
    }

    public static void submit(final TempUserSourceParam param) {
        if (param == null) {
            return;
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Api.call("SourceFlag", "bookId", param.getBookId(), "type", param.getType(), "sf", param.getFrom(),
                            "gold", param.getGold(), "money", param.getMoney());
                } catch (Exception e) {
                    // A failure is only printed. The report is dropped, not retried, and the
                    // worker goes on to the next one.
                    e.printStackTrace();
                }
            }
        });
    }
}

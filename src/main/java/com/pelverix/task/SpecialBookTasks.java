package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;

/**
 * Tasks of the user's own book lists.
 */
public final class SpecialBookTasks {

    private SpecialBookTasks() {
    }

    /**
     * Publishes a new book list (name, intro, books as JSON [{"bookID":..,"status":"1"}]); a temp user is refused
     * (UserNotReallyValid). The list is reviewed before it shows.
     */
    public static class PublishTask extends UserTask<Boolean> {

        private final String name;
        private final String intro;
        private final String json;
        private final String sessionId;

        public PublishTask(Context context, String name, String intro, String json, String sessionId) {
            super(context);
            this.name = name;
            this.intro = intro;
            this.json = json;
            this.sessionId = sessionId;
        }

        @Override
        protected Boolean doWithAccount(Account account) throws Exception {
            String id = Api.callString("SeriesPublish", "uid", account.name, "name", name, "intro", intro, "json", json,
                    "sessionId", sessionId);
            return id.length() > 0;
        }
    }
}

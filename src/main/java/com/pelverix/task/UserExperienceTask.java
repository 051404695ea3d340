/*
 * Loads a user's ExperienceInfo from the server, keeps it in a field and exposes its category and
 * read-time lists through null-safe getters.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's reading experience: books read, reading time, rank, days, favourite categories, recent reading times.
 */
public class UserExperienceTask extends BaseTask<ExperienceInfo> {

    private final String userId;
    /**
     * Set only by performTask; it stays null until the task has run, or when the reply is null.
     */
    private ExperienceInfo info;

    public UserExperienceTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected ExperienceInfo performTask() throws Exception {
        info = Api.call(ExperienceInfo.class, "UserExperience", "userId", userId);
        return info;
    }

    /**
     * Returns an empty list before the data arrives or when the list is missing, so callers need
     * no null checks.
     */
    public List<ExperienceCategoryInfo> getCategoryList() {
        return info == null || info.getCategoryList() == null ? new ArrayList<ExperienceCategoryInfo>() : info.getCategoryList();
    }

    public List<ExperienceReadTimeInfo> getReadTimeList() {
        return info == null || info.getReadTimeList() == null ? new ArrayList<ExperienceReadTimeInfo>() : info.getReadTimeList();
    }
}

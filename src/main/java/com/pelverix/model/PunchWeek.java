/*
 * Only signDetails, signToday and todayDate have setters; hasSignLuckDraw, prizeName and
 * todaySigned have getters only, so they keep their defaults (false, null) unless they are set by
 * means other than this class's methods.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Sign-ins of this week, whether the weekly prize draw is open, and today's state (set by the client).
 */
public class PunchWeek implements Serializable {
    private List<Punch> signDetails;
    private boolean hasSignLuckDraw;
    private String prizeName;
    /**
     * todaySigned and signToday are separate fields: setSignToday changes only signToday, and
     * isTodaySigned never reflects it.
     */
    private boolean todaySigned;
    private boolean signToday;
    private String todayDate;

    public List<Punch> getSignDetails() {
        return signDetails;
    }

    public void setSignDetails(List<Punch> signDetails) {
        this.signDetails = signDetails;
    }

    public boolean isHasSignLuckDraw() {
        return hasSignLuckDraw;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public boolean isTodaySigned() {
        return todaySigned;
    }

    public boolean isSignToday() {
        return signToday;
    }

    public void setSignToday(boolean signToday) {
        this.signToday = signToday;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }
}

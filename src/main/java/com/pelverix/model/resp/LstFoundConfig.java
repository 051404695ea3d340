/*
 * Holds the discover tab's groups, each a list of Found entries, and can build a fixed fallback
 * set. defaultGroups builds that set with found and returns a new mutable list on every call, so
 * callers may change it without affecting later calls.
 */
package com.pelverix.model.resp;

import com.pelverix.model.Found;
import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The discover tab config: groups of entries.
 */
public class LstFoundConfig implements Serializable {
    private List<Group> groups;

    /** A group of discover entries. */
    public static class Group implements Serializable {
        /**
         * Despite its name, this holds the entries of one group, not nested groups.
         */
        private List<Found> groups;

        public Group() {
        }

        public Group(List<Found> groups) {
            this.groups = groups;
        }

        public List<Found> getGroups() {
            return groups;
        }
    }

    /** The entries shown when the server sends none: book lists and reviews, help and VIP zone, scan. */
    public static List<Group> defaultGroups() {
        List<Group> list = new ArrayList<Group>();
        List<Found> g1 = new ArrayList<Found>();
        g1.add(found("书单", "好书推荐,与书友分享", 24));
        g1.add(found("书评", "精彩书评", 25));
        list.add(new Group(g1));
        List<Found> g2 = new ArrayList<Found>();
        g2.add(found("书荒互助区", "找书求书", 3));
        g2.add(found("VIP专区", "VIP免费读", 17));
        list.add(new Group(g2));
        List<Found> g3 = new ArrayList<Found>();
        g3.add(found("扫一扫", "扫码登录网页版", 26));
        list.add(new Group(g3));
        return list;
    }

    /**
     * Each default entry gets an empty icon string and a Land with only landType set, so
     * landType_help, param1, param2 and paramCount stay at their defaults.
     */
    private static Found found(String title, String desc, int landType) {
        Land land = new Land();
        land.setLandType(landType);
        Found f = new Found();
        f.setTitle(title);
        f.setDesc(desc);
        f.setIcon("");
        f.setLand(land);
        return f;
    }

    public List<Group> getGroups() {
        return groups;
    }
}

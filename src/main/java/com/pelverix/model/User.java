/*
 * Maps one user to ORMLite columns of the same names and holds the account values the app reads,
 * such as gold, coupons, VIP state and token. Every field has a plain getter and setter except the
 * display name, whose getter computes a fallback instead of returning the stored field. The public
 * no-argument constructor lets reflective code, such as ORMLite, create instances.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * The signed-in user (a temporary one until a real login): stored in the "_user" table and parsed from the server's User JSON.
 */
@DatabaseTable(tableName = "_user")
public class User implements Serializable {
    /**
     * The primary key, so each userID can name only one row of the table.
     */
    @DatabaseField(columnName = "userID", id = true)
    private String userID;
    @DatabaseField(columnName = "nickName")
    private String nickName;
    @DatabaseField(columnName = "tempNickNameBy")
    private String tempNickNameBy;
    @DatabaseField(columnName = "userIconURL")
    private String userIconURL;
    @DatabaseField(columnName = "tel")
    private String tel;
    /**
     * Stored as a float, so the balance can hold a fractional amount.
     */
    @DatabaseField(columnName = "androidGoldNum")
    private float androidGoldNum;
    @DatabaseField(columnName = "coupon")
    private int coupon;
    @DatabaseField(columnName = "tempUser")
    private boolean tempUser;
    @DatabaseField(columnName = "userFrom")
    private int userFrom;
    @DatabaseField(columnName = "vip")
    private boolean vip;
    @DatabaseField(columnName = "vipFreeTime")
    private long vipFreeTime;
    @DatabaseField(columnName = "hobby")
    private int hobby;
    @DatabaseField(columnName = "token")
    private String token;
    @DatabaseField(columnName = "lgaxy")
    private String lgaxy;

    public User() {
    }

    /** The name to show: the temporary nick name the server gave, else the nick name, else "书友" and the id's last digits. Never null. */
    public String getTempNickNameBy() {
        // Blank text counts as missing: "  " trims to length 0 and falls through to the next
        // choice.
        if (tempNickNameBy != null && tempNickNameBy.trim().length() > 0) {
            return tempNickNameBy;
        }
        if (nickName != null && nickName.trim().length() > 0) {
            return nickName;
        }
        // A null id becomes "", so the fallback is plain "书友" with no digits.
        String id = userID == null ? "" : userID;
        // Keeps at most the last six characters. For example, userID "1234567890" gives
        // "书友567890", while the short id "42" gives "书友42".
        return "书友" + (id.length() > 6 ? id.substring(id.length() - 6) : id);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The getter returns a fallback when this field is blank, so passing the getter's result back
     * here stores that fallback as the temporary name.
     */
    public void setTempNickNameBy(String tempNickNameBy) {
        this.tempNickNameBy = tempNickNameBy;
    }

    public String getUserIconURL() {
        return userIconURL;
    }

    public void setUserIconURL(String userIconURL) {
        this.userIconURL = userIconURL;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public float getAndroidGoldNum() {
        return androidGoldNum;
    }

    public void setAndroidGoldNum(float androidGoldNum) {
        this.androidGoldNum = androidGoldNum;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public boolean isTempUser() {
        return tempUser;
    }

    public void setTempUser(boolean tempUser) {
        this.tempUser = tempUser;
    }

    public int getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(int userFrom) {
        this.userFrom = userFrom;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVipFreeTime() {
        return vipFreeTime;
    }

    public void setVipFreeTime(long vipFreeTime) {
        this.vipFreeTime = vipFreeTime;
    }

    public int getHobby() {
        return hobby;
    }

    public void setHobby(int hobby) {
        this.hobby = hobby;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLgaxy() {
        return lgaxy;
    }

    public void setLgaxy(String lgaxy) {
        this.lgaxy = lgaxy;
    }
}

package zsjh.advertising.system.model;

/**
 * One ad of the ad server's list (AdManager.init fills it from the reply, AdFeedManager and
 * AdBookCoverManager also from GDT ads). Strings default to "" so callers may use them at once.
 */
public class AdInfoBean {
    private String masterAppPackageName = "";
    private int adId;
    private int weight;
    private String adAppPackageName = "";
    private String downloadUrl = "";
    private int adType;
    private String adPicName = "";
    private String adImgPath = "";
    private String adAppName = "";
    private String adAppLogo = "";
    private String adBrief = "";
    private String adSummary = "";
    private int adImgWidth;
    private int adImgHeight;

    public String getMasterAppPackageName() {
        return masterAppPackageName;
    }

    public void setMasterAppPackageName(String masterAppPackageName) {
        this.masterAppPackageName = nn(masterAppPackageName);
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getAdAppPackageName() {
        return adAppPackageName;
    }

    public void setAdAppPackageName(String adAppPackageName) {
        this.adAppPackageName = nn(adAppPackageName);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = nn(downloadUrl);
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAdPicName() {
        return adPicName;
    }

    public void setAdPicName(String adPicName) {
        this.adPicName = nn(adPicName);
    }

    public String getAdImgPath() {
        return adImgPath;
    }

    public void setAdImgPath(String adImgPath) {
        this.adImgPath = nn(adImgPath);
    }

    public String getAdAppName() {
        return adAppName;
    }

    public void setAdAppName(String adAppName) {
        this.adAppName = nn(adAppName);
    }

    public String getAdAppLogo() {
        return adAppLogo;
    }

    public void setAdAppLogo(String adAppLogo) {
        this.adAppLogo = nn(adAppLogo);
    }

    public String getAdBrief() {
        return adBrief;
    }

    public void setAdBrief(String adBrief) {
        this.adBrief = nn(adBrief);
    }

    public String getAdSummary() {
        return adSummary;
    }

    public void setAdSummary(String adSummary) {
        this.adSummary = nn(adSummary);
    }

    public int getAdImgWidth() {
        return adImgWidth;
    }

    public void setAdImgWidth(int adImgWidth) {
        this.adImgWidth = adImgWidth;
    }

    public int getAdImgHeight() {
        return adImgHeight;
    }

    public void setAdImgHeight(int adImgHeight) {
        this.adImgHeight = adImgHeight;
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        return "AdInfoBean{adId=" + adId + ", adType=" + adType + ", adAppName=" + adAppName
                + ", adImgPath=" + adImgPath + ", downloadUrl=" + downloadUrl + "}";
    }
}

/*
 * Carries one ad's image path, type, target URL, brief text, app name and five report URL strings,
 * with no behaviour beyond getters and setters. Every String field starts null and adType starts
 * at 0 until a setter fills it.
 */
package zsjh.wj.novel.model.bean;

/**
 * A self-served ad: image, type (1 = web page, otherwise app download), text and the report URLs.
 */
public class ADInfoBean {
    private String adImgPath;
    /**
     * Left unset, adType is 0, which the class rule above puts in the app-download case; only the
     * value 1 selects the web page.
     */
    private int adType;
    /**
     * One string serves both ad types, so what it points to depends on adType.
     */
    private String downloadUrl;
    private String adBrief;
    private String adAppName;
    /**
     * The five report fields are plain strings with no format checks, and each stays null until
     * set.
     */
    private String showReport;
    private String clickReport;
    private String downloadStartReport;
    private String downloadEndReport;
    private String appInstallReport;

    public String getAdImgPath() {
        return adImgPath;
    }

    public void setAdImgPath(String adImgPath) {
        this.adImgPath = adImgPath;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAdBrief() {
        return adBrief;
    }

    public void setAdBrief(String adBrief) {
        this.adBrief = adBrief;
    }

    public String getAdAppName() {
        return adAppName;
    }

    public void setAdAppName(String adAppName) {
        this.adAppName = adAppName;
    }

    public String getShowReport() {
        return showReport;
    }

    public void setShowReport(String showReport) {
        this.showReport = showReport;
    }

    public String getClickReport() {
        return clickReport;
    }

    public void setClickReport(String clickReport) {
        this.clickReport = clickReport;
    }

    public String getDownloadStartReport() {
        return downloadStartReport;
    }

    public void setDownloadStartReport(String downloadStartReport) {
        this.downloadStartReport = downloadStartReport;
    }

    public String getDownloadEndReport() {
        return downloadEndReport;
    }

    public void setDownloadEndReport(String downloadEndReport) {
        this.downloadEndReport = downloadEndReport;
    }

    public String getAppInstallReport() {
        return appInstallReport;
    }

    public void setAppInstallReport(String appInstallReport) {
        this.appInstallReport = appInstallReport;
    }
}

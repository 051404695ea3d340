/*
 * Holds one advertising slot: its click target, cover image, size, ordering and display values. It
 * reports itself as an ADVERT row through ItemDataProvider, so a list can pick the advert view for
 * it. An item can be built in full through the seven-argument constructor, or sparsely through
 * toNew and the setters. It implements Serializable with a fixed serialVersionUID of 1.
 */
package com.pelverix.model;

import com.pelverix.adapter.ItemDataType;
import com.pelverix.adapter.ItemDataProvider;
import com.pelverix.service.SettingService;

import java.io.Serializable;

/**
 *考虑通用性,增加字段请继承使用<br>
 * 作为列表数据源时显示为广告位项<br/>
 */
public class AdvertLocationItem implements ItemDataProvider,Serializable {

    public static final int SPLASH = 0; // 开屏

    private static final long serialVersionUID = 1L;

    private String clickUrl;

    private String coverUrl;

    private int showPer;

    private int indexOrder;

    private String title;

    private int width;

    private int height;

    /**
     * Origin of the item, which defaults to SPLASH (0). Neither constructor assigns it, so only
     * setFrom changes it.
     */
    private int mFrom = SPLASH;

    private FocusMapClickStatistics fmcs;

    /**
     * Local image resource id, where 0 means none is set. No constructor assigns it, so only
     * setImgResId changes it.
     */
    private int imgResId = 0;

    public AdvertLocationItem(String clickUrl, String coverUrl, int showPer, int indexOrder, String title, int width, int height) {
        this.clickUrl = clickUrl;
        this.coverUrl = coverUrl;
        this.showPer = showPer;
        this.indexOrder = indexOrder;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public AdvertLocationItem(){};

	public String getClickUrl() {
		return this.clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getCoverUrl() {
		return this.coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getShowPer() {
		return this.showPer;
	}

	public void setShowPer(int showPer) {
		this.showPer = showPer;
	}

	public int getIndexOrder() {
		return this.indexOrder;
	}

	public void setIndexOrder(int indexOrder) {
		this.indexOrder = indexOrder;
	}

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int mFrom) {
        this.mFrom = mFrom;
    }

    @Override
	public ItemDataType getItemDataType(){
		return ItemDataType.ADVERT;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImgResId() {
		return this.imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Joins the app version code and the click URL with an underscore, so version 25 with click
	 * URL "ad7" gives "25_ad7". Two items with the same click URL get the same id. A null click
	 * URL is concatenated as the text "null", giving "25_null".
	 */
	public String getMsgId() {
        return SettingService.getVersionCode()+"_"+this.getClickUrl();
    }

    public FocusMapClickStatistics getFmcs() {
        return fmcs;
    }

    public void setFmcs(FocusMapClickStatistics fmcs) {
        this.fmcs = fmcs;
    }

    /**
     * Sets only the click and cover URLs. The numeric fields stay 0, title and fmcs stay null, and
     * the origin stays SPLASH.
     */
    public static AdvertLocationItem toNew(String clickUrl,String coverUrl){
        AdvertLocationItem item=new AdvertLocationItem();
        item.setClickUrl(clickUrl);
        item.setCoverUrl(coverUrl);
        return item;
    }
}

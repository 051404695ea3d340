/*
 * Carries a cartoon chapter directory as a list of ItemHolder rows. The list is stored and
 * returned as the same reference with no copy, and it is null until set.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

import com.pelverix.holder.ItemHolder;

public class CartoonDirLandInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ItemHolder> chapterInfoList;

	public List<ItemHolder> getChapterInfoList() {
		return this.chapterInfoList;
	}

	public void setChapterInfoList(List<ItemHolder> chapterInfoList) {
		this.chapterInfoList = chapterInfoList;
	}

}

/*
 * Holds app-wide string keys, delimiters and build switches, and decides from the app's channel
 * whether this build counts as a first release. The three boolean switches are compile-time false,
 * so their getters always return false.
 */
package com.pelverix.model;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;

import java.util.HashMap;

public class AppContast {

	public static final String SHARE_APP_KEY="YOUR_SHARE_APP_KEY";
	
	
	public static final String SHARE_APP_SECRET="YOUR_SHARE_APP_SECRET";//分享

	private static final HashMap<String, String> FIRST_PUBLISH = new HashMap<String, String>();// 首次发布的渠道
	
	public static final String DELIMITER_STR = ":::";

	public static final String SYNC_NOTES_STR="_";
	
	public static final String KEY_WORD_SEARCH = "key_word";

    public static final String KEY_CHAPTER_INDEX = "chapter_index";
	
	public static final int INTERVAL_VERSION_CODE=2;
	
	private static final boolean IS_DEBUG_MODE = false;
	private static final boolean IS_TEST_URL = false;
	private static final boolean IS_SHOW_ERR_MSG = false;

	public static boolean isDebugModel() {
		return IS_DEBUG_MODE;
	}
	
	public static boolean isIsTestUrl(){
		return IS_TEST_URL;
	}
	
	public static boolean isShowErrMsg(){
		return IS_SHOW_ERR_MSG;
	}
	
	/**
	 * 返回是否是首次发布
	 */
	public static boolean isFirstPublish() {
		String channel = SupperApplication.getChannel();
		if (StringUtil.isEmpty(channel)) {
			return false;
		}
		// The channel is lowercased before the lookup, so map keys must be stored in lower case to
		// match. An empty channel returns false before any lookup is made.
		channel = StringUtil.toLowerCase(channel);
		if (FIRST_PUBLISH.containsKey(channel)) {
			return true;
		}
		return false;
	}

}

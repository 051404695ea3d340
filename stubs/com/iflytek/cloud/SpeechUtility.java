// Stands in for iFlytek's SpeechUtility: the local speech engine entry; lists its voices, reaches no service.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /** Voices of the stand-in engine, in the engine's {"result":{"tts":[...]}} form; "xiaojing" is the default. */
    private static final String TTS_VOICES = "{\"ret\":0,\"result\":{\"tts\":["
            + "{\"name\":\"xiaojing\",\"nickname\":\"小婧\",\"selected\":\"1\"},"
            + "{\"name\":\"xiaoyan\",\"nickname\":\"小燕\",\"selected\":\"0\"},"
            + "{\"name\":\"xiaofeng\",\"nickname\":\"小峰\",\"selected\":\"0\"}]}}";

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    /** The stand-in engine is part of the app, so it is always there. */
    public boolean checkServiceInstalled() {
        return true;
    }

    public String getParameter(String key) {
        if ("tts".equals(key)) {
            return TTS_VOICES;
        }
        return "";
    }

    /** The stand-in engine has no settings screen; returns false. */
    public boolean openEngineSettings(String type) {
        return false;
    }
}

// Stands in for iFlytek's SpeechConstant: parameter names of the speech engine.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
}

// Stands in for iFlytek's SpeechError: an error of the speech engine (the stand-in engine reports none).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public String getPlainDescription(boolean withCode) {
        return getMessage();
    }
}

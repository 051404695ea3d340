/*
 * The voice list sits one level deep; getResult().getTts() can return null at either step, since
 * neither field has a setter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The TTS voice config: {"result":{"tts":[...]}}.
 */
public class SpeakerResultParent implements Serializable {
    private Result result;

    public static class Result implements Serializable {
        private List<SpeakerModel> tts;

        public List<SpeakerModel> getTts() {
            return tts;
        }
    }

    public Result getResult() {
        return result;
    }
}

package com.pelverix.model;

import java.io.Serializable;

/**
 * A TTS voice of the config: its engine name, shown name, and "1" when it is the default.
 */
public class SpeakerModel implements Serializable {
    private String name;
    private String nickname;
    private String selected;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSelected() {
        return selected;
    }
}

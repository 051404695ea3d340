// Stands in for ExoPlayer r1's ExoPlayer: the playback state constants that the video pages read.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}

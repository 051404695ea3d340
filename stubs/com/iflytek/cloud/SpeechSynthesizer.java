// Stands in for iFlytek's SpeechSynthesizer: speaks a text silently, reporting begin, progress and completion on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The text is spoken in parts that end at punctuation; each part takes (chars x 150 ms x 50 / speed).
 * stopSpeaking ends a text without onCompleted; pauseSpeaking and resumeSpeaking hold and continue it.
 */
public class SpeechSynthesizer {
    private static final String BREAKS = "。！？；，、.!?;,\n";
    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private String text;
    private SynthesizerListener listener;
    private int position;
    private boolean speaking;
    private boolean paused;
    private Runnable next;

    private SpeechSynthesizer() {
    }

    /**
     * The context is not used and onInit always gets SUCCESS on the next main-looper turn, where
     * iFlytek's engine reports its own start-up result, which can be an error.
     */
    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return instance;
    }

    /**
     * Only SPEED is ever read back, by speed(); a VOICE_NAME set here changes nothing, unlike
     * iFlytek's engine, which speaks in the named voice.
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || text.length() == 0 || listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        cancel();
        this.text = text;
        this.listener = listener;
        this.position = 0;
        this.speaking = true;
        this.paused = false;
        final SynthesizerListener l = listener;
        final int length = text.length();
        schedule(new Runnable() {
            @Override
            public void run() {
                l.onSpeakBegin();
                l.onBufferProgress(100, 0, length, null);
                speakNextPart();
            }
        }, 0);
        return ErrorCode.SUCCESS;
    }

    private void speakNextPart() {
        if (!speaking || paused) {
            return;
        }
        final SynthesizerListener l = listener;
        final int length = text.length();
        if (position >= length) {
            speaking = false;
            next = null;
            l.onCompleted(null);
            return;
        }
        int end = position;
        while (end < length && BREAKS.indexOf(text.charAt(end)) < 0) {
            end++;
        }
        end = Math.min(length, end + 1);
        final int begin = position;
        final int stop = end;
        l.onSpeakProgress(begin * 100 / length, begin, stop);
        position = stop;
        schedule(new Runnable() {
            @Override
            public void run() {
                speakNextPart();
            }
        }, (long) (stop - begin) * 150L * 50L / speed());
    }

    private int speed() {
        try {
            int s = Integer.parseInt(params.get(SpeechConstant.SPEED));
            return s > 0 ? Math.min(s, 100) : 50;
        } catch (Exception e) {
            return 50;
        }
    }

    private void schedule(Runnable r, long delay) {
        next = r;
        handler.postDelayed(r, delay);
    }

    private void cancel() {
        if (next != null) {
            handler.removeCallbacks(next);
            next = null;
        }
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            cancel();
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            speakNextPart();
        }
    }

    public void stopSpeaking() {
        cancel();
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}

package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.Queue;

/**
 * Reads the book aloud through the speech engine (iFlytek SpeechSynthesizer): the reader hands it a
 * queue of text pieces (one {@link PageInfoPositionRecord} each); it speaks the current piece, and the
 * reader's listener takes the next one from the queue when a piece is completed.
 */
public class TTSHelper {

    /** Code of the engine when the speech component is not installed. */
    public static final int ERROR_NOT_INSTALLED = 21001;

    public enum PlayStatus {
        none, playing, paused
    }

    private final Context context;
    private SpeechSynthesizer synthesizer;
    private volatile SynthesizerListener listener;
    private volatile boolean inited;
    private volatile PlayStatus status = PlayStatus.none;
    /** Speaking was started and not stopped: between pieces and pages it goes on. */
    private volatile boolean started;

    private Queue<PageInfoPositionRecord> queue;
    private volatile PageInfoPositionRecord currentRecord;
    private volatile String speakText;

    /**
     * Speaks through the listener it was last given (the reader's, or a short-lived one for a notice).
     */
    private final SynthesizerListener proxy = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            status = PlayStatus.playing;
            SynthesizerListener l = listener;
            if (l != null) {
                l.onSpeakBegin();
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            SynthesizerListener l = listener;
            if (l != null) {
                l.onBufferProgress(percent, beginPos, endPos, info);
            }
        }

        @Override
        public void onSpeakPaused() {
            status = PlayStatus.paused;
            SynthesizerListener l = listener;
            if (l != null) {
                l.onSpeakPaused();
            }
        }

        @Override
        public void onSpeakResumed() {
            status = PlayStatus.playing;
            SynthesizerListener l = listener;
            if (l != null) {
                l.onSpeakResumed();
            }
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            SynthesizerListener l = listener;
            if (l != null) {
                l.onSpeakProgress(percent, beginPos, endPos);
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            status = PlayStatus.none;
            SynthesizerListener l = listener;
            if (l != null) {
                l.onCompleted(error);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            SynthesizerListener l = listener;
            if (l != null) {
                l.onEvent(eventType, arg1, arg2, obj);
            }
        }
    };

    /**
     * Creates the engine; initListener hears when it is ready (the reader then calls {@link #setInited}).
     */
    public TTSHelper(Context context, SynthesizerListener listener, InitListener initListener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.synthesizer = SpeechSynthesizer.createSynthesizer(this.context, initListener);
        setSpeaker(UserUtil.getDefaultSpeaker());
        setSpeed(UserUtil.getSpeakSpeed());
    }

    // ---------------------------------------------------------------- state

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    /**
     * The engine exists and reported that it is ready.
     */
    public boolean isReady() {
        return synthesizer != null && inited;
    }

    public PlayStatus getPlayStatus() {
        return status;
    }

    public boolean isSpeaking() {
        return status == PlayStatus.playing;
    }

    public boolean isPlaying() {
        return isSpeaking();
    }

    public boolean isPaused() {
        return status == PlayStatus.paused;
    }

    /**
     * Speaking or paused in the middle of a piece.
     */
    public boolean isRunning() {
        return status != PlayStatus.none;
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * There is a piece to speak.
     */
    public boolean isPrepared() {
        return speakText != null && speakText.length() > 0;
    }

    // ---------------------------------------------------------------- settings

    public void setSpeaker(String speaker) {
        if (synthesizer != null && speaker != null && speaker.length() > 0) {
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, speaker);
        }
    }

    /**
     * Speed 0..100 (50 normal).
     */
    public void setSpeed(int speed) {
        if (synthesizer != null) {
            synthesizer.setParameter(SpeechConstant.SPEED, String.valueOf(Math.max(0, Math.min(100, speed))));
        }
    }

    public void setSynthesizerListener(SynthesizerListener listener) {
        this.listener = listener;
    }

    // ---------------------------------------------------------------- what to speak

    /**
     * The pieces to speak; the first one becomes the current piece.
     */
    public void setQueue(Queue<PageInfoPositionRecord> queue) {
        this.queue = queue;
        PageInfoPositionRecord first = queue == null ? null : queue.poll();
        if (first != null) {
            setSpeakRecord(first);
        }
    }

    public Queue<PageInfoPositionRecord> getRecordQueue() {
        return queue;
    }

    public PageInfoPositionRecord getCurrentRecord() {
        return currentRecord;
    }

    public PageInfoPositionRecord getSpeakingInfo() {
        return currentRecord;
    }

    public void setCurrentRecord(PageInfoPositionRecord record) {
        this.currentRecord = record;
    }

    public void setCurRecord(PageInfoPositionRecord record) {
        setCurrentRecord(record);
    }

    /**
     * Makes the record the current piece and its text the text to speak.
     */
    public void setSpeakRecord(PageInfoPositionRecord record) {
        this.currentRecord = record;
        this.speakText = record == null ? null : record.getOriginalText();
    }

    public void setStartRecord(PageInfoPositionRecord record) {
        setSpeakRecord(record);
    }

    public void setSpeakText(String text) {
        this.speakText = text;
    }

    // ---------------------------------------------------------------- speaking

    /**
     * Speaks the current text; 0 or the engine's error code.
     */
    public int speak() {
        if (synthesizer == null) {
            return ERROR_NOT_INSTALLED;
        }
        String text = speakText;
        if (text == null || text.trim().length() == 0) {
            // nothing to say in this piece: report it done so the reader goes on
            proxy.onCompleted(null);
            return 0;
        }
        int code = synthesizer.startSpeaking(text, proxy);
        if (code == 0) {
            status = PlayStatus.playing;
            started = true;
        }
        return code;
    }

    public int speak(String text) {
        setSpeakText(text);
        return speak();
    }

    public int start() {
        return speak();
    }

    /**
     * Resumes a paused piece, else speaks the current one from its start.
     */
    public int play() {
        if (status == PlayStatus.paused && synthesizer != null) {
            synthesizer.resumeSpeaking();
            status = PlayStatus.playing;
            return 0;
        }
        return speak();
    }

    public void pause() {
        if (synthesizer != null && status == PlayStatus.playing) {
            synthesizer.pauseSpeaking();
            status = PlayStatus.paused;
        }
    }

    public void stop() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
        status = PlayStatus.none;
        started = false;
    }

    public void stopSpeaking() {
        stop();
    }

    /**
     * The network went away (the online voices need it): tells the user; the reader then starts the
     * current page again.
     */
    public void onNetworkLost() {
        Toast.makeText(context, "网络已断开，从本页重新朗读", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops and frees the engine; the helper is not usable afterwards.
     */
    public void destroy() {
        stop();
        if (synthesizer != null) {
            synthesizer.destroy();
            synthesizer = null;
        }
        inited = false;
        queue = null;
    }

    public void release() {
        destroy();
    }

    // ---------------------------------------------------------------- errors

    /**
     * Tells the user the speech component is missing and offers its settings.
     */
    public static void showInstallDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("语音朗读需要讯飞语音组件，请先安装或启用后再试。")
                .setPositiveButton("去设置", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        SpeechUtility utility = SpeechUtility.getUtility();
                        if (utility != null) {
                            utility.openEngineSettings(null);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void handleSpeakError(Activity activity) {
        showInstallDialog(activity);
    }
}

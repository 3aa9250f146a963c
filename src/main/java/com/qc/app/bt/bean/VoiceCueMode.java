/*
 * Holds one int voice mode meant to match MALE, FEMALE or OFF; neither the constructor nor the
 * setter checks the value, so any int is kept.
 */
package com.qc.app.bt.bean;

public class VoiceCueMode {

    /**
     * 0：男性语音 1：女性语音 2：关闭语音
     */
    public static final int MALE = 0;
    public static final int FEMALE = 1;
    public static final int OFF = 2;


    private int voiceMode;

    public VoiceCueMode(int voiceMode) {
        this.voiceMode = voiceMode;
    }

    public int getVoiceMode() {
        return voiceMode;
    }

    public void setVoiceMode(int voiceMode) {
        this.voiceMode = voiceMode;
    }
}

package com.fenlavex.interfaces;

/**
 * Follows a VoiceRecorder through recording and playback.
 */
public interface VoiceListener {
    void startRecording();

    void failedToRecord();

    void startPlayback();

    void finished();
}

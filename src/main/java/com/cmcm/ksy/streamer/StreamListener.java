package com.cmcm.ksy.streamer;

/**
 * Combines notifications (errors, messages, state) with control actions such as switchCamera and
 * toggleFlash.
 */
public interface StreamListener {

    void onError(String message);

    void onMessage(String message);

    void onStateChanged(boolean isRecording);

    void goBack();

    void switchCamera();

    void startRecording();

    void stopRecording();

    void toggleFlash();
}

package com.cmcm.ksy.streamer;

/**
 * The streamer's controls, as the screens call them.
 */
public interface StreamControls {

    /** Streams to a new push url (after a restart). */
    void restartWithUrl(String pushUrl);

    /** Streams to a new push url (after a network change). */
    void reconnectWithUrl(String pushUrl);

    /** Turns the torch on (true) or off. */
    void setTorch(boolean on);

    /** The screen resumes: the camera opens again. */
    void resumeCamera();

    /** Stops the stream. */
    void stopStream();

    /** Releases the streamer. */
    void release();

    /** The screen pauses: the camera closes. */
    void pauseCamera();

    /** Switches between the front and back cameras. */
    void switchCamera();
}

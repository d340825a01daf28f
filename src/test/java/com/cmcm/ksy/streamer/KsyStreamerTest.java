/*
 * Starts KsyStreamer on an activity and a GLSurfaceView, over Robolectric's cameras and a recorder
 * shadow that records what the encoder is given. Camera, encode and preprocessing work run on the
 * streamer's own threads. Tests therefore poll with waitFor, which idles the main looper and
 * sleeps until a condition holds. Events counts each listener callback, and
 * ShadowFFmpegRecorder.latest gives the recorder most recently created. This lets a test tell a
 * new recorder from the one it replaced.
 */
package com.cmcm.ksy.streamer;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.ralviria.recordlib.service.core.StreamerCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.recorder.ShadowFFmpegRecorder;

import static com.ralviria.recordlib.service.core.StreamerCamera.BACK;
import static com.ralviria.recordlib.service.core.StreamerCamera.FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's streamer on Robolectric's camera, with the native encoder stood in for by
 * ShadowFFmpegRecorder. The app's own Application is not needed here.
 */
@RunWith(RobolectricTestRunner.class)
public class KsyStreamerTest {
    private static final String PUSH_URL = "rtmp://127.0.0.1/live/room1";

    private final Events events = new Events();
    private Activity activity;
    private KsyStreamer streamer;

    @Before
    public void setUp() {
        // Clears recorder state left by an earlier test, so latest() refers only to recorders this
        // test makes. Write failures are switched off again.
        ShadowFFmpegRecorder.reset();
        // Registers the front and back cameras the streamer opens.
        StreamerCamera.addCameras();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases a streamer the test left running. The last test releases its own and sets the
        // field to null, so it is not released twice.
        if (streamer != null) {
            streamer.release();
        }
    }

    @Test
    public void streamsCameraFramesToThePushUrl() throws Exception {
        startStreamer(PUSH_URL);
        // The stream is reported started only after the camera is open, so every test waits for
        // the first start before looking at the recorder.
        waitFor(() -> events.started == 1);
        final ShadowFFmpegRecorder encoder = ShadowFFmpegRecorder.latest();
        assertEquals(PUSH_URL, encoder.getUrl());
        assertEquals(22050, encoder.getSampleRate());
        assertEquals(1, encoder.getAudioChannels());
        // The front camera is the one opened first.
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());

        Camera.Size size = sendFrame();
        waitFor(() -> encoder.getFrameCount() == 1);
        // The encoder's image size comes from the preview frame, so it matches the size sendFrame
        // used.
        assertEquals(size.width, encoder.getImageWidth());
        assertEquals(size.height, encoder.getImageHeight());
    }

    @Test
    public void aFailedWriteIsReportedAndANewPushUrlStreamsAgain() throws Exception {
        startStreamer(PUSH_URL);
        waitFor(() -> events.started == 1);
        final ShadowFFmpegRecorder lost = ShadowFFmpegRecorder.latest();
        ShadowFFmpegRecorder.failWrites(true);
        sendFrame();
        // A failed write stops the recorder and is reported through onFrameWriteFailed, not as a
        // stopped stream.
        waitFor(() -> events.writeFailed == 1 && !lost.isStarted());
        assertEquals(0, events.stopped);

        ShadowFFmpegRecorder.failWrites(false);
        // Reconnecting with a new URL builds a second recorder; started reaches 2 and latest() now
        // returns it.
        streamer.reconnectWithUrl("rtmp://127.0.0.1/live/room1?retry=1");
        waitFor(() -> events.started == 2);
        final ShadowFFmpegRecorder encoder = ShadowFFmpegRecorder.latest();
        assertEquals("rtmp://127.0.0.1/live/room1?retry=1", encoder.getUrl());
        sendFrame();
        waitFor(() -> encoder.getFrameCount() == 1);
    }

    @Test
    public void aStreamStartedRightAfterAStopFirstTearsTheOldRecorderDown() throws Exception {
        startStreamer(PUSH_URL);
        waitFor(() -> events.started == 1);
        final ShadowFFmpegRecorder old = ShadowFFmpegRecorder.latest();

        // streamer.streamer is the inner streamer field of KsyStreamer; its stopStream and
        // startStream are called back to back.
        streamer.streamer.stopStream();
        streamer.streamer.startStream();
        // Right after startStream returns the old recorder is already stopped, before the new one
        // reports its start.
        assertFalse(old.isStarted());
        waitFor(() -> events.started == 2);
        final ShadowFFmpegRecorder encoder = ShadowFFmpegRecorder.latest();
        sendFrame();
        waitFor(() -> encoder.getFrameCount() == 1);
    }

    @Test
    public void aCameraThatCannotOpenIsReportedAndNothingIsStreamed() throws Exception {
        // With no camera info left the camera cannot open: the failure is reported, no recorder is
        // ever created and no start is reported.
        ShadowCamera.clearCameraInfo();
        startStreamer(PUSH_URL);
        waitFor(() -> events.cameraFailed == 1);
        assertNull(ShadowFFmpegRecorder.latest());
        assertEquals(0, events.started);
    }

    /**
     * The screens' calls: switchCamera switches the camera, setTorch turns the torch on,
     * pauseCamera and resumeCamera close and reopen the camera on pause and resume, stopStream
     * stops the stream, and release releases the streamer.
     */
    @Test
    public void theControlsDoWhatTheirNamesSay() throws Exception {
        startStreamer(PUSH_URL);
        waitFor(() -> events.started == 1);
        final ShadowFFmpegRecorder encoder = ShadowFFmpegRecorder.latest();
        Camera front = previewingCamera();

        streamer.switchCamera();
        // Switching opens the BACK camera and, as checked below, releases the front one.
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == BACK);
        Camera back = previewingCamera();
        assertTrue(shadowOf(front).isReleased());
        // The shadow parameters start without flash modes, so torch support is added before
        // setTorch is tried.
        shadowOf(back.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        streamer.setTorch(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());

        streamer.pauseCamera();
        assertTrue(shadowOf(back).isReleased());
        // Pausing releases the camera, and StreamerCamera.of then returns null for the streamer.
        assertNull(StreamerCamera.of(streamer.streamer));
        streamer.resumeCamera();
        previewingCamera();
        // The recorder keeps running across pause and resume of the camera.
        assertTrue(encoder.isStarted());

        streamer.stopStream();
        // onStreamStopped is counted as soon as stopStream returns; the recorder itself stops
        // later, so that check waits.
        assertEquals(1, events.stopped);
        waitFor(() -> !encoder.isStarted());

        Camera last = StreamerCamera.of(streamer.streamer);
        streamer.release();
        // release reports the camera closed once and releases the camera that was open at that
        // moment.
        assertEquals(1, events.closed);
        assertTrue(shadowOf(last).isReleased());
        streamer = null;
    }

    private void startStreamer(String url) {
        streamer = new KsyStreamer(activity, new GLSurfaceView(activity), url);
        streamer.setEventListener(events);
        // resumeCamera opens the camera; the stream starts after that and is reported through the
        // listener.
        streamer.resumeCamera();
    }

    /**
     * Hands one NV21 image of the preview's size to the camera's preview callback.
     */
    private Camera.Size sendFrame() throws Exception {
        // Waits for a previewing camera first and returns the frame size, so callers can compare
        // it with the encoder's image size.
        return StreamerCamera.sendFrame(previewingCamera());
    }

    private Camera previewingCamera() throws Exception {
        waitFor(() -> StreamerCamera.previewing(StreamerCamera.of(streamer.streamer)));
        return StreamerCamera.of(streamer.streamer);
    }

    /**
     * Runs the main looper, and lets the camera, encode and preprocessing threads work, until the
     * condition holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms looper time plus 10 ms of real sleep, about 5 s; the final
        // assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static class Events implements StreamEventListener {
        /**
         * volatile so waitFor on the test thread sees counts raised by callbacks on the streamer's
         * threads.
         */
        volatile int started;
        volatile int stopped;
        volatile int writeFailed;
        volatile int cameraFailed;
        volatile int closed;

        public void onStreamStarted() {
            started++;
        }

        public void onStreamStopped() {
            stopped++;
        }

        public void onFrameWriteFailed() {
            writeFailed++;
        }

        public void onCameraOpenFailed() {
            cameraFailed++;
        }

        public void onCameraClosed() {
            closed++;
        }
    }
}

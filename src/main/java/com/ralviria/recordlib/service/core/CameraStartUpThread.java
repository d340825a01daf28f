/*
 * Opens the camera off the calling thread and takes the streamer through device open, parameter
 * fetch, configuration and preview start. The cancel flag is checked again between steps, so a
 * cancelled startup stops at the next check. Progress and failures go back as message codes posted
 * to the streamer's handler: 7 after parameters are set, 8 then 4 once preview starts, 10 when the
 * camera is disabled, and 9 for hardware or any other error.
 */
package com.ralviria.recordlib.service.core;

import com.ralviria.recordlib.service.recorder.camera.CameraDisabledException;
import com.ralviria.recordlib.service.recorder.camera.CameraHardwareException;
import com.ralviria.recordlib.service.recorder.camera.Util;

//Open hardware camera, this action is asynchronous

class CameraStartUpThread extends Thread {
    /**
     * Volatile so that a cancel() made on another thread is seen by run() at its next check.
     */
    private volatile boolean mCancelled;
    final KSYStreamer streamer;

    CameraStartUpThread(KSYStreamer streamer) {
        this.streamer = streamer;
    }

    public void cancel() {
        mCancelled = true;
        // The interrupt also ends an interruptible wait, so cancelling does not have to wait for
        // it to finish.
        interrupt();
    }

    public boolean isCanceled() {
        return mCancelled;
    }

    @Override
    public void run() {
        try {
            if (!mCancelled) {
                streamer.mCameraDevice = Util.openCamera(streamer.mActivity, streamer.mCameraId);
                if (!mCancelled) {
                    streamer.onCameraDeviceOpen();
                    if (!mCancelled) {
                        streamer.mParameters = streamer.mCameraDevice.getParameters();
                        // Configuration waits here until the streamer signals that preview can
                        // start; the check after it catches a cancel made during the wait.
                        streamer.mStartPreviewPrerequisiteReady.block();
                        if (!mCancelled) {
                            streamer.setCameraParameters(-1);
                            streamer.mHandler.sendEmptyMessage(7);
                            if (!mCancelled) {
                                streamer.startPreview();
                                streamer.mHandler.sendEmptyMessage(8);
                                streamer.mHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                }
            }
        } catch (CameraHardwareException e) {
            streamer.mHandler.sendEmptyMessage(9);
        } catch (CameraDisabledException e) {
            streamer.mHandler.sendEmptyMessage(10);
        } catch (Exception e) {
            streamer.mHandler.sendEmptyMessage(9);
        }
    }
}

/*
 * Turns message codes posted to it, including those from CameraStartUpThread, into calls on the
 * streamer, so that preview setup, camera switching, orientation and status reporting run on this
 * handler's thread. Codes 8, 9 and 10 each end a startup by dropping the streamer's reference to
 * the startup thread. Code 8 then sets camera state 1 and applies the preview size, while 9 and 10
 * set a failure flag and tell the listener, if one is set.
 */
package com.ralviria.recordlib.service.core;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.ralviria.recordlib.service.recorder.RecorderConstants;
import com.ralviria.recordlib.service.recorder.camera.Util;

//Operating in the main thread, manage the camera switch, etc.
class MainHandler extends Handler {
    final KSYStreamer streamer;

    MainHandler(KSYStreamer streamer) {
        this.streamer = streamer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                streamer.setupPreview();
                break;
            }
            case 3: {
                // Clearing the keep-screen-on flag lets the display turn off again.
                streamer.mActivity
                        .getWindow()
                        .clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }

            case 4: {
                // Orientation is set again only when the display rotation differs from the stored
                // mDisplayRotation, so a repeated code 4 does no work.
                final int orientation = Util.getDisplayRotation(streamer.mActivity);
                if (orientation != streamer.mDisplayRotation) {
                    streamer.setDisplayOrientation();
                }
                break;
            }

            case 5: {
                streamer.doSwitchCamera();
                break;
            }

            case 8: {
                streamer.mCameraStartUpThread = null;
                streamer.setCameraState(1);

                // Before Honeycomb the preview display is attached here, and only when both the
                // camera device and the surface holder exist.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                        && streamer.mCameraDevice != null
                        && streamer.mCameraSurfaceHolder != null) {
                    streamer.mCameraDevice
                            .setPreviewDisplayAsync(streamer.mCameraSurfaceHolder);
                }
                streamer.setPreviewSize();
                break;
            }
            case 9: {
                //The camera is open fail
                streamer.mCameraStartUpThread = null;
                streamer.mOpenCameraFail = true;

                // The listener is optional, and a null listener means the error is not reported.
                if (streamer.mOnStatusListener != null) {
                    streamer.mOnStatusListener.onStatus(RecorderConstants.KSYVIDEO_OPEN_CAMERA_FAIL, 0, 0, null);
                }
                break;
            }
            case 10: {
                //The camera is disabled
                streamer.mCameraStartUpThread = null;
                streamer.mCameraDisabled = true;

                if (streamer.mOnStatusListener != null) {
                    streamer.mOnStatusListener.onStatus(RecorderConstants.KSYVIDEO_CAMERA_DISABLED, 0, 0, null);
                }
                break;
            }
            case 11: {

                if (streamer.mOnStatusListener != null) {
                    streamer.mOnStatusListener.onStatus(RecorderConstants.KSYVIDEO_INIT_DONE, 0, 0, null);
                }
                break;
            }
            // Codes without a case, such as 7 posted after parameters are set, are ignored.
            default:
                break;
        }
    }
}

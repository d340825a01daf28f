/*
 * Runs on an AsyncTask worker for one preview frame. It copies the NV21 bytes into a native Frame
 * using the preview size and rotation read at that moment, adds the frame to the video queue, and
 * posts VIDEO_PACKET_ARRIVED to the encode handler when the add succeeds. Any exception is logged
 * and the frame is dropped.
 */
package com.ralviria.recordlib.service.recorder.camera.soft;

import android.os.AsyncTask;
import android.util.Log;

import com.ralviria.recordlib.service.recorder.FFmpegException;
import com.ralviria.recordlib.service.recorder.Frame;
import com.ralviria.recordlib.service.recorder.RecorderInnerConstants;

/**
 * Copies a preview frame to native memory and queues it for encoding
 */
public class PreProcessTask extends AsyncTask<Void, Void, Void> {
    final SoftRecorder recorder;
    private byte[] mByteArray;
    private long timestamp;

    public PreProcessTask(SoftRecorder recorder, byte[] byteArray, long timestamp) {
        super();
        this.recorder = recorder;
        mByteArray = byteArray;
        this.timestamp = timestamp;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Frame frame = new Frame();
            frame.copyYUVData(mByteArray, recorder.mSharedData.previewWidth, recorder.mSharedData.previewHeight, RecorderInnerConstants.AV_PIX_FMT_NV21, recorder.mImageRotateDegree);
            // Dropped once copied, so the preview byte array can be collected while the frame
            // waits in the queue.
            mByteArray = null;
            // The frame carries this size and rotation with it; EncodeHandler reads the size from
            // the frame, so a later change does not affect frames already queued.
            if (recorder.mFrameQueue.add(frame, timestamp, recorder.mSharedData.previewWidth, recorder.mSharedData.previewHeight, recorder.mImageRotateDegree)) {
                if (recorder.mEncodeHandlerThread != null) {
                    recorder.mEncodeHandler.obtainMessage(SoftRecorder.VIDEO_PACKET_ARRIVED).sendToTarget();
                }
            } else {
                // A refused frame is freed here because neither the queue nor the encode handler
                // will ever see it.
                frame.releaseNativeAllocation();
            }
        } catch (FFmpegException e) {
            Log.e(SoftRecorder.TAG, "copy frame to native memory exception", e);
        } catch (NoClassDefFoundError e) {
            Log.e(SoftRecorder.TAG, "copy frame to native memory exception", e);
        } catch (Exception e) {
            Log.e(SoftRecorder.TAG, "copy frame to native memory exception", e);
        }

        mByteArray = null;
        return null;
    }


}

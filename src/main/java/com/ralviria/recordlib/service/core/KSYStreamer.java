/*
 * Drives one camera and one SoftRecorder for a live push. The constructor wires a GL view whose
 * renderer creates the SurfaceTexture the camera previews into. startCameraPreview starts a
 * CameraStartUpThread, on which onCameraDeviceOpen, setCameraParameters and startPreview run. Once
 * the preview runs, setPreviewSize publishes its size into the CameraSharedData the recorder was
 * given. The stream runs only while mStreamRequested is set and mCameraState is 1, so a
 * startStream made before the camera is ready is held back, not lost. closeCamera joins the
 * start-up thread before releasing the device and always resets mCameraState to 0.
 */
package com.ralviria.recordlib.service.core;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.ralviria.recordlib.service.recorder.camera.CameraProxy;
import com.ralviria.recordlib.service.recorder.camera.CameraSharedData;
import com.ralviria.recordlib.service.recorder.camera.Util;
import com.ralviria.recordlib.service.recorder.camera.soft.SoftRecorder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera and push engine. It opens the camera on a CameraStartUpThread, hands the preview frames
 * to a SoftRecorder, which encodes them and pushes them to the config's url, and reports camera
 * and native status to mOnStatusListener (codes in RecorderConstants). Create it and call its
 * public methods on the main thread.
 */
public class KSYStreamer {
    private static final String TAG = "KSYStreamer";
    /**
     * The preview height wanted for each video resolution, 0 (360P) to 3 (720P).
     */
    private static final int[] PREVIEW_HEIGHTS = {360, 480, 540, 720};

    /**
     * Read for the display rotation in setDisplayOrientation.
     */
    final Activity mActivity;
    /**
     * Index passed to Camera.getCameraInfo; chosen by findCamera at construction and again on
     * every camera switch.
     */
    int mCameraId;
    /**
     * Null whenever no camera is open; closeCamera nulls it after releasing, and most methods
     * check it before touching the camera.
     */
    CameraProxy mCameraDevice;
    /**
     * The one parameter object that setCameraParameters edits and applies; toggleTorch mutates and
     * reapplies the same object, so it carries the earlier size and format along.
     */
    Camera.Parameters mParameters;
    /**
     * Opened by the constructor, once the config and the preview view are in place.
     */
    final ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();
    /**
     * Receives the numbered messages and the restart runnable; closeCamera drops message 8 from
     * it, and release drops everything queued.
     */
    final Handler mHandler;
    public OnStatusListener mOnStatusListener;
    /**
     * Non-null from startCameraPreview until closeCamera joins it; while it is set,
     * startCameraPreview will not start a second thread.
     */
    CameraStartUpThread mCameraStartUpThread;
    SurfaceHolder mCameraSurfaceHolder;
    /**
     * Refreshed from Util.getDisplayRotation each time setDisplayOrientation runs.
     */
    int mDisplayRotation;
    /**
     * onResume skips reopening while this is set; startCameraPreview clears it before each new
     * attempt.
     */
    boolean mOpenCameraFail;
    /**
     * onResume also skips reopening while this is set.
     */
    boolean mCameraDisabled;

    /**
     * The same object the recorder was built with, so the url that updateUrl writes here is the
     * one the recorder sees.
     */
    private final KSYStreamerConfig mConfig;
    private final GLSurfaceView mPreviewView;
    private final OrientationObserver mOrientationObserver;
    /**
     * Passed to the recorder at construction; the preview size and camera rotation written here
     * are what the recorder reads.
     */
    private final CameraSharedData mSharedData = new CameraSharedData();
    private final SoftRecorder mRecorder;
    /**
     * Flipped by doSwitchCamera, which also passes the new value to the recorder.
     */
    private boolean mFrontCamera;
    /**
     * 1 while the preview runs, else 0.
     */
    private int mCameraState;
    /**
     * Set by startStream and cleared by stopStream; the stream starts once the preview runs.
     */
    private volatile boolean mStreamRequested;
    /**
     * Made on the GL thread when the view gets its surface, and given to the camera as its preview
     * target.
     */
    private volatile SurfaceTexture mPreviewTexture;
    /**
     * The texture last handed to the camera: it lets setupPreview skip a repeated attach, and
     * closeCamera clears it so the next camera gets the current texture again.
     */
    private SurfaceTexture mAttachedTexture;

    public KSYStreamer(Activity activity, GLSurfaceView previewView, KSYStreamerConfig config) {
        mActivity = activity;
        mConfig = config;
        mPreviewView = previewView;
        mHandler = new MainHandler(this);
        mFrontCamera = config.getDefaultFront();
        // Falls back to camera 0 when no camera faces the wanted way.
        mCameraId = findCamera(mFrontCamera);
        mRecorder = new SoftRecorder(mSharedData, config);
        // A weak reference, so the recorder's link back does not by itself keep this streamer
        // alive.
        mRecorder.setWeakReference(new WeakReference<KSYStreamer>(this));
        mOrientationObserver = new OrientationObserver(this, activity);
        mCameraSurfaceHolder = previewView.getHolder();
        // GLSurfaceView needs the client version set before setRenderer, and setRenderMode only
        // after it; reordering these three calls throws.
        previewView.setEGLContextClientVersion(2);
        previewView.setRenderer(mPreviewRenderer);
        // Draws only when requestRender is called, which the texture's frame listener does once
        // per camera image.
        previewView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mStartPreviewPrerequisiteReady.open();
    }

    /**
     * Opens the camera and starts its preview, unless that is done or under way.
     */
    public void startCameraPreview() {
        // Both checks matter: the device may already be open, or a start-up thread may still be
        // opening it.
        if (mCameraDevice == null && mCameraStartUpThread == null) {
            mOpenCameraFail = false;
            mCameraStartUpThread = new CameraStartUpThread(this);
            mCameraStartUpThread.start();
        }
    }

    public void onResume() {
        mPreviewView.onResume();
        mOrientationObserver.enable();
        // A camera that failed to open or is disabled is not tried again
        if (!mOpenCameraFail && !mCameraDisabled) {
            startCameraPreview();
        }
        // The recorder resumes only for a stream that was asked for.
        if (mStreamRequested) {
            mRecorder.onResume();
        }
    }

    /**
     * Closes the camera and the microphone; a running stream stays open.
     */
    public void onPause() {
        mOrientationObserver.disable();
        mPreviewView.onPause();
        // Cancels and joins any start-up thread, so the camera is released before this returns.
        closeCamera();
        mRecorder.onPause();
    }

    public void startStream() {
        // Recorded first, so a preview that comes up later still starts the stream from
        // setPreviewSize.
        mStreamRequested = true;
        // 1 means the preview is running and its size is already in the shared data; otherwise the
        // start waits for setPreviewSize.
        if (mCameraState == 1) {
            mRecorder.start();
        }
    }

    public void stopStream() {
        // Cleared before stopping, so a queued restart or a later setPreviewSize does not start
        // the stream again.
        mStreamRequested = false;
        mRecorder.stop();
    }

    /**
     * Pushes to a new url: the stream stops, and starts again on the new url. The recorder's start
     * first waits until the encode thread has torn the old recorder down and ended.
     */
    public void updateUrl(String url) {
        // Written before the restart is queued, so the restarted stream uses the new url.
        mConfig.setUrl(url);
        stopStream();
        // Set again after stopStream cleared it, so mRestartStream sees the request when it runs.
        mStreamRequested = true;
        // Posted rather than called, so the restart runs on a later pass of the handler; a
        // stopStream in between clears the flag and the restart does nothing.
        mHandler.post(mRestartStream);
    }

    public void switchCamera() {
        mHandler.sendEmptyMessage(5);
    }

    /**
     * Turns the torch on or off, where the open camera has one.
     */
    public void toggleTorch(boolean on) {
        // No camera open, or its parameters not read yet: nothing is changed.
        if (mCameraDevice == null || mParameters == null) {
            return;
        }
        // Null on cameras without a flash; the flash mode is then left untouched and the call does
        // nothing.
        List<String> modes = mParameters.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            mParameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            // Applies the whole parameter object, including the preview size and format set
            // earlier.
            mCameraDevice.camera.setParameters(mParameters);
        }
    }

    public void release() {
        // Clears the request, so a queued restart finds nothing to start.
        stopStream();
        mOrientationObserver.disable();
        closeCamera();
        mRecorder.release();
        // Drops the pending restart and any numbered messages, so none of them run after release.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * On the start-up thread, once the camera is open: its frames go to the recorder.
     */
    void onCameraDeviceOpen() {
        // The recorder receives every preview frame as the Camera.PreviewCallback; closeCamera
        // clears this before stopping the preview.
        mCameraDevice.camera.setPreviewCallback(mRecorder);
    }

    /**
     * On the start-up thread. -1 sets every parameter: the preview size nearest the configured
     * resolution, in NV21.
     */
    void setCameraParameters(int updateSet) {
        // Null only when the camera lists no sizes; the camera then keeps its current preview
        // size.
        Camera.Size size = choosePreviewSize(mParameters.getSupportedPreviewSizes());
        if (size != null) {
            mParameters.setPreviewSize(size.width, size.height);
        }
        // NV21 is the preview format every Android camera must support.
        mParameters.setPreviewFormat(ImageFormat.NV21);
        // One setParameters call applies size and format together, before the preview starts; the
        // camera API expects the preview to be stopped before its size changes.
        mCameraDevice.camera.setParameters(mParameters);
    }

    /**
     * On the start-up thread.
     */
    void startPreview() {
        // Set before startPreview, so the first images already appear upright.
        setDisplayOrientation();
        mCameraDevice.camera.startPreview();
        // Gives the camera the view's texture, if the view already has one
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Gives the camera the view's texture as its preview target, once both exist.
     */
    void setupPreview() {
        // Read once into a local because the GL thread may replace the volatile field at any
        // moment.
        SurfaceTexture texture = mPreviewTexture;
        // Either side may be ready first: message 1 comes both after the texture is made and after
        // the preview starts, the later call does the attach, and an attached texture is skipped.
        if (mCameraDevice != null && texture != null && texture != mAttachedTexture) {
            try {
                mCameraDevice.camera.setPreviewTexture(texture);
                // Recorded only on success, so a failed attach is tried again on the next call.
                mAttachedTexture = texture;
            } catch (IOException e) {
                Log.e(TAG, "set preview texture failed", e);
            }
        }
    }

    /**
     * Turns the preview upright for the display's rotation; the camera's own rotation is what
     * the recorder turns the frames by.
     */
    void setDisplayOrientation() {
        mDisplayRotation = Util.getDisplayRotation(mActivity);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras mirror, so the sum is negated: orientation 270 with display 90 gives
            // (360 - 0) % 360 = 0, and with display 0 gives 90; the outer % 360 turns 360 into 0.
            degrees = (360 - (info.orientation + mDisplayRotation) % 360) % 360;
        } else {
            // Adding 360 keeps the difference non-negative: orientation 90 with display 270 gives
            // (90 - 270 + 360) % 360 = 180.
            degrees = (info.orientation - mDisplayRotation + 360) % 360;
        }
        mSharedData.previewDegrees = info.orientation;
        // Read into a local and null-checked, since the camera may not be open.
        CameraProxy device = mCameraDevice;
        if (device != null) {
            device.camera.setDisplayOrientation(degrees);
        }
    }

    void doSwitchCamera() {
        // The old camera is released and its start-up thread joined before the other id is chosen.
        closeCamera();
        mFrontCamera = !mFrontCamera;
        mCameraId = findCamera(mFrontCamera);
        // The recorder learns the new facing before the new camera is opened.
        mRecorder.switchCamera(mFrontCamera);
        // closeCamera left the device and thread null, so this always starts a fresh start-up
        // thread.
        startCameraPreview();
    }

    void setCameraState(int state) {
        // closeCamera sets 0; startStream starts the recorder at once only when this is 1.
        mCameraState = state;
    }

    /**
     * The preview runs: its size goes to the recorder, a requested stream starts with it, and the
     * listener hears that the camera is ready (message 11).
     */
    void setPreviewSize() {
        // The size applied in setCameraParameters, read back from the same parameter object.
        Camera.Size size = mParameters.getPreviewSize();
        // Published before mRecorder.start below, so a starting recorder sees this size.
        mSharedData.previewWidth = size.width;
        mSharedData.previewHeight = size.height;
        // A startStream made before the preview ran takes effect here.
        if (mStreamRequested) {
            mRecorder.start();
        }
        mHandler.sendEmptyMessage(11);
    }

    /**
     * Degrees from the OrientationObserver, rounded to a quarter turn for the recorder.
     */
    void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN comes when the device lies close to flat; that reading is dropped
        // and the recorder keeps the last quarter turn.
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 330 gives 375 /
            // 90 * 90 = 360, which % 360 turns into 0.
            mRecorder.onOrientationChanged((orientation + 45) / 90 * 90 % 360);
        }
    }

    private void closeCamera() {
        // The thread is cancelled and joined first, so it cannot still be opening or configuring
        // mCameraDevice while it is torn down below.
        if (mCameraStartUpThread != null) {
            mCameraStartUpThread.cancel();
            try {
                mCameraStartUpThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "camera start-up thread interrupted", e);
            }
            mCameraStartUpThread = null;
        }
        // A preview start that the thread reported before it was cancelled
        mHandler.removeMessages(8);
        if (mCameraDevice != null) {
            // Cleared first, so the recorder stops receiving frames before the preview stops.
            mCameraDevice.camera.setPreviewCallback(null);
            mCameraDevice.camera.stopPreview();
            mCameraDevice.camera.release();
            mCameraDevice = null;
            // Cleared together with the device, so the next camera gets the current texture
            // attached again.
            mAttachedTexture = null;
        }
        // Reset even when no camera was open, so startStream never starts the recorder without a
        // running preview.
        setCameraState(0);
    }

    /**
     * The first front or back camera, or camera 0 when there is none.
     */
    private static int findCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // With no cameras the loop never runs and 0 is returned; Util.openCamera then rejects that
        // id.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Null makes setCameraParameters keep the camera's current size.
        if (sizes == null) {
            return null;
        }
        // The resolution indexes the table directly, so only 0 to 3 are valid; anything else
        // throws ArrayIndexOutOfBoundsException.
        int wanted = PREVIEW_HEIGHTS[mConfig.getVideoResolution()];
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // The strict < keeps the first of equally close sizes: wanting 540 from heights 600
            // then 480, both are 60 away and 600 is kept.
            if (best == null || Math.abs(size.height - wanted) < Math.abs(best.height - wanted)) {
                best = size;
            }
        }
        return best;
    }

    private final Runnable mRestartStream = new Runnable() {
        @Override
        public void run() {
            // Checked when the runnable runs, so a stopStream between posting and running cancels
            // the restart.
            if (mStreamRequested) {
                startStream();
            }
        }
    };

    /**
     * Feeds the camera's images through the view's texture. The images are taken so the camera
     * can go on, but not drawn: the view stays black.
     */
    private final GLSurfaceView.Renderer mPreviewRenderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread with its context current, and again whenever the view
            // recreates its surface, which yields a new texture for setupPreview to attach.
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            SurfaceTexture surfaceTexture = new SurfaceTexture(texture[0]);
            // Each new camera image asks for one draw, since the view renders only when dirty.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    mPreviewView.requestRender();
                }
            });
            // Published before the message is sent, so setupPreview on the handler's thread reads
            // the new texture.
            mPreviewTexture = surfaceTexture;
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            SurfaceTexture surfaceTexture = mPreviewTexture;
            if (surfaceTexture != null) {
                // Must run on this GL thread, whose context the texture was created in; it latches
                // the newest camera image.
                surfaceTexture.updateTexImage();
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    };
}

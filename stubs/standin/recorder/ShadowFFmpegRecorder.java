// Stand-in for the recorder's native encoder and RTMP pusher (libksyrecorder), which no registry
// serves: a Robolectric shadow of FFmpegRecorder's natives, registered in
// src/test/resources/robolectric.properties. It encodes and sends nothing. It keeps what it is
// given (the url, the audio format, the frame rate, the frames it is handed with their size),
// reports the stream as open when started, and fails only when a test tells it to.
package standin.recorder;

import com.ralviria.recordlib.service.recorder.FFmpegException;
import com.ralviria.recordlib.service.recorder.FFmpegRecorder;
import com.ralviria.recordlib.service.recorder.Frame;
import com.ralviria.recordlib.service.recorder.RecorderConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;

@Implements(FFmpegRecorder.class)
public class ShadowFFmpegRecorder {
    private static volatile ShadowFFmpegRecorder latest;
    private static volatile boolean failWrites;

    @RealObject
    private FFmpegRecorder realRecorder;

    private String url;
    private int audioChannels;
    private int sampleRate;
    private Object weakReference;
    private volatile boolean started;
    private volatile double frameRate;
    private volatile int imageWidth;
    private volatile int imageHeight;
    private volatile int frames;

    /**
     * The recorder allocated last.
     */
    public static ShadowFFmpegRecorder latest() {
        return latest;
    }

    /**
     * Every frame written from now on fails, as when the connection is lost.
     */
    public static void failWrites(boolean fail) {
        failWrites = fail;
    }

    @Resetter
    public static void reset() {
        latest = null;
        failWrites = false;
    }

    public String getUrl() {
        return url;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public boolean isStarted() {
        return started;
    }

    public int getFrameCount() {
        return frames;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Implementation
    protected boolean nativeAllocate(String outputUrl, int width, int height, int audioChannels,
                                     int sampleFormat, int sampleRate, String initPictureFile) {
        url = outputUrl;
        this.audioChannels = audioChannels;
        this.sampleRate = sampleRate;
        NativeIds.allocate(FFmpegRecorder.class, realRecorder);
        latest = this;
        return true;
    }

    @Implementation
    protected boolean nativeDeallocate() {
        started = false;
        return true;
    }

    @Implementation
    protected void setWeakReference(Object obj) {
        weakReference = obj;
    }

    @Implementation
    protected void setFrameRate(double d) {
        frameRate = d;
    }

    @Implementation
    protected double getFrameRate() {
        return frameRate;
    }

    @Implementation
    protected void setImageWidth(int w) {
        imageWidth = w;
    }

    @Implementation
    protected void setImageHeight(int h) {
        imageHeight = h;
    }

    @Implementation
    protected int getFrameNumber() {
        return frames;
    }

    @Implementation
    protected void start() throws FFmpegException {
        started = true;
        postEvent(RecorderConstants.KSYVIDEO_OPEN_STREAM_SUCC);
    }

    @Implementation
    protected void stop() throws FFmpegException {
        started = false;
    }

    @Implementation
    protected void recordFrame(Frame frame) throws FFmpegException {
        ShadowFrame image = Shadow.extract(frame);
        if (!started || image.data == null) {
            throw new FFmpegException(started ? "empty frame" : "stream not open");
        }
        if (failWrites) {
            postEvent(RecorderConstants.KSYVIDEO_WRITE_FRAME_FAILED);
            throw new FFmpegException("write to " + url + " failed");
        }
        frames++;
    }

    /**
     * Calls the recorder's postEventFromNative, as the native library does from its thread.
     */
    private void postEvent(int what) {
        try {
            Method post = FFmpegRecorder.class.getDeclaredMethod("postEventFromNative",
                    Object.class, int.class, int.class, int.class, String.class);
            post.setAccessible(true);
            post.invoke(realRecorder, weakReference, what, 0, 0, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

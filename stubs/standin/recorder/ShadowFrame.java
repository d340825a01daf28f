// Stand-in for the recorder's native image library (libksyyuv), which no registry serves: a
// Robolectric shadow of Frame's natives, registered in src/test/resources/robolectric.properties. A
// frame keeps a copy of the NV21 image it is given.
package standin.recorder;

import com.ralviria.recordlib.service.recorder.FFmpegException;
import com.ralviria.recordlib.service.recorder.Frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Frame.class)
public class ShadowFrame {
    @RealObject
    private Frame realFrame;

    byte[] data;

    @Implementation
    protected boolean nativeAllocate() {
        NativeIds.allocate(Frame.class, realFrame);
        return true;
    }

    @Implementation
    protected boolean nativeDeallocate() {
        data = null;
        return true;
    }

    /**
     * The caller passes the pixel format (26, NV21) and the rotation in the last two arguments.
     */
    @Implementation
    protected void copyYUVData(byte[] image, int width, int height, int format, int rotation)
            throws FFmpegException {
        if (image == null || width <= 0 || height <= 0 || image.length < width * height * 3 / 2) {
            throw new FFmpegException("no " + width + "x" + height + " NV21 image");
        }
        this.data = image.clone();
    }
}

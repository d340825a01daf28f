// Part of the stand-in for the recorder's native library (see ShadowFFmpegRecorder).
package standin.recorder;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes the id of a native allocation into the object's nativeId field, as the native library
 * does.
 */
final class NativeIds {
    private static final AtomicInteger next = new AtomicInteger();

    static void allocate(Class<?> type, Object object) {
        try {
            Field field = type.getDeclaredField("nativeId");
            field.setAccessible(true);
            field.setInt(object, next.incrementAndGet());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

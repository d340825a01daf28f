// Corrects the host in Robolectric's legacy graphics mode: its BitmapFactory.decodeFileDescriptor closes
// the descriptor, while Android's leaves it open at its position, so a picture decoded from it can still be
// read. A Robolectric shadow, registered in src/test/resources/robolectric.properties; the native graphics
// mode keeps Robolectric's own ShadowNativeBitmapFactory, which leaves the descriptor open.
package standin.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(value = BitmapFactory.class, shadowPicker = DescriptorKeepingBitmapFactory.Picker.class)
public class DescriptorKeepingBitmapFactory extends ShadowBitmapFactory {
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(DescriptorKeepingBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }

    @Implementation
    protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect padding, BitmapFactory.Options opts) {
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            long position = channel.position();
            ByteBuffer bytes = ByteBuffer.allocate((int) (channel.size() - position));
            while (bytes.hasRemaining() && channel.read(bytes) > 0) {
            }
            channel.position(position);
            return BitmapFactory.decodeByteArray(bytes.array(), 0, bytes.position(), opts);
        } catch (IOException e) {
            return null;
        }
    }
}

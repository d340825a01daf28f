// Corrects the host: Robolectric's BitmapFactory.decodeFileDescriptor closes the descriptor, while
// Android's leaves it open at its position, so a picture decoded from it can still be read. A
// Robolectric shadow, registered in src/test/resources/robolectric.properties.
package standin.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(BitmapFactory.class)
public class DescriptorKeepingBitmapFactory extends ShadowBitmapFactory {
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

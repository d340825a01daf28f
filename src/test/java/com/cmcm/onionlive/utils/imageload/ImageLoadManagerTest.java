/*
 * Robolectric tests for ImageLoadManager, which the tests obtain through getInstance with the
 * application context. load shows the placeholder at once and later replaces it with the bitmap
 * decoded from a file path. A second load for the same view supersedes the first: while loading is
 * paused, two requests are queued for one view, and after resume only the last one's image may
 * remain. The test images are PNG files of known sizes written with ImageIO into a temporary
 * folder, so the decoded width tells which request won.
 */
package com.cmcm.onionlive.utils.imageload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the size matters to the tests; the returned absolute path is what load receives.
     */
    private String writePng(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Tries up to 200 rounds of 10 ms plus an idle of the main looper, about 2 s in all, and stops
     * as soon as a bitmap is shown; on timeout it returns whatever drawable is there, so a
     * caller's cast then fails.
     */
    private Drawable waitForBitmap(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }

    @Test
    public void showsThePlaceholderThenTheLoadedImage() throws Exception {
        String path = writePng("avatar.png", 40, 30);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoadManager loader = ImageLoadManager.getInstance(RuntimeEnvironment.getApplication());

        // darker_gray is a colour resource, so the placeholder is a ColorDrawable, and it is
        // already set when load returns.
        loader.placeholder(android.R.color.darker_gray).load(path, view);
        assertTrue(view.getDrawable() instanceof ColorDrawable);

        Drawable loaded = waitForBitmap(view);
        // A 40 by 30 source is shown at its own size.
        assertEquals(40, ((BitmapDrawable) loaded).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) loaded).getBitmap().getHeight());
    }

    @Test
    public void theLastRequestForAViewWins() throws Exception {
        // The two sizes differ so that the width shown tells which request was displayed.
        String first = writePng("first.png", 1500, 1500);
        String second = writePng("second.png", 50, 50);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoadManager loader = ImageLoadManager.getInstance(RuntimeEnvironment.getApplication());
        loader.release();

        // While loading is paused, both requests for the view are queued before either can start.
        loader.pause();
        loader.load(first, view);
        loader.load(second, view);
        loader.resume();
        waitForBitmap(view);
        // After the first bitmap appears, the extra wait and idle give a late result for the first
        // request time to overwrite it; a width of 50 shows that it did not.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(50, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}

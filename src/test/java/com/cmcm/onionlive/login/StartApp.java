/*
 * Runs as a program rather than in the test suite. main sets two system properties, runs the
 * single start test through JUnitCore, prints each failure's trace and exits with 0 or 1. start
 * prints the activity and the visible texts, draws the decor view into a bitmap, saves it as a PNG
 * and stops the server.
 */
package com.cmcm.onionlive.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.onionlive.ui.AppDriver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.server.StandInServer;

/**
 * The start command (README: mvn -q test-compile exec:exec@start), not a test. main picks a free
 * port for the stand-in server and points the app at it (the server setting), then runs start()
 * under Robolectric: Robolectric creates the manifest's Application subclass, start() starts the
 * HTTP and chat stand-ins, builds the LAUNCHER activity the manifest names, prints the texts on
 * screen and writes a PNG of it to the path given as the first argument.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) throws Exception {
        // Binding port 0 on loopback lets the OS choose a free port; it is read, and the socket is
        // closed so the server can bind that port later.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(NetworkConfig.SERVER_PROPERTY, "http://127.0.0.1:" + probe.getLocalPort());
        probe.close();
        // JUnitCore runs the class without arguments, so the output path reaches start() through a
        // system property, defaulting to target/screenshots/start.png.
        System.setProperty("start.png", args.length > 0 ? args[0] : "target/screenshots/start.png");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code lets a caller tell success from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = AppDriver.servers();
        Activity activity = AppDriver.launch();
        View screen = activity.getWindow().getDecorView();
        System.out.println(activity.getApplication().getClass().getName() + " / "
                + activity.getClass().getName() + " (stand-in server " + server.getUrl() + ")");
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }

        // A bitmap the size of the laid-out decor view; under the NATIVE graphics mode, draw
        // writes real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png"));
        // Creates the parent directories when missing, so the default path works in a fresh tree.
        png.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath());
        server.stop();
    }
}

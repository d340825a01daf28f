/*
 * A process-wide loader. load() tags the view with its URL, serves a cache hit or the placeholder
 * at once, and sends misses through submit() to two worker threads. Each worker's loadBitmap()
 * result is posted to the main handler and set only if the view still wants that URL. pause() and
 * resume() gate submit(), holding tasks in waiting until the workers may take them.
 */
package com.cmcm.onionlive.utils.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.cmcm.onionlive.utils.UiUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http(s) URLs or local paths. load() shows the placeholder at once and sets the
 * image on the main thread when a worker thread has it; loadBitmap() loads on the calling thread.
 * Decoded images are kept in a small memory cache. While paused, new loads wait for resume().
 */
public class ImageLoadManager {
    private static ImageLoadManager instance;

    private final ExecutorService workers = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoad");
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Capacity is 4 MiB of bitmap bytes. A 512 x 512 ARGB_8888 bitmap is 1 MiB, so four fit before
     * the least recently used one is evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Tasks submitted while paused, kept in order and guarded by this.
     */
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    /** The last URL asked for per view; used on the main thread only. */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
    private boolean paused;
    /**
     * 0 means none. load() resets it, so it never carries over to a later call.
     */
    private int placeholder;

    public static synchronized ImageLoadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoadManager();
        }
        return instance;
    }

    /**
     * The URL of the image at the given size. The image host serves one size, so this is the URL
     * itself; the views scale what they get.
     */
    public static String buildUrl(String url, int width, int height) {
        return url;
    }

    /**
     * The placeholder for the next load() call.
     */
    public ImageLoadManager placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    /**
     * Call on the main thread. The view keeps the last URL asked for, so an older load that ends
     * later does not overwrite a newer one.
     */
    public void load(final String url, final ImageView view) {
        int holder = placeholder;
        // Reset before any early return, so even a cache hit or an empty URL uses it up.
        placeholder = 0;
        // Recorded first, so an empty URL also cancels the effect of an earlier load still in
        // flight.
        requested.put(view, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (holder != 0) {
            view.setImageResource(holder);
        }
        // An empty URL leaves only the placeholder, or the old image when no placeholder was
        // given.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                UiUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: load(A, v) then load(B, v). When A ends last, requested holds
                        // B, so A's bitmap is dropped.
                        if (TextUtils.equals(url, requested.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads on the calling thread, which must not be the main thread for a URL. Returns null when
     * the image cannot be had.
     */
    public Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try {
                    // Any status other than 200 counts as failure, including other 2xx codes.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } finally {
                    connection.disconnect();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
            }
        } catch (Exception e) {
            return null;
        }
        // Only decoded bitmaps are cached, so a failed URL is tried again next time; two loads of
        // the same uncached URL may both fetch it.
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Synchronized with pause and resume so that a task cannot slip between the paused check and
     * the queue.
     */
    private synchronized void submit(Runnable task) {
        if (paused) {
            waiting.add(task);
        } else {
            workers.execute(task);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        for (Runnable task : waiting) {
            workers.execute(task);
        }
        waiting.clear();
    }

    /**
     * Drops the cached images and the loads still waiting.
     */
    public synchronized void release() {
        waiting.clear();
        // Loads already on the workers still finish and may put images back; the paused state is
        // left as it was.
        cache.evictAll();
    }
}

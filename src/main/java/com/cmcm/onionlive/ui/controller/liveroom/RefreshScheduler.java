/*
 * Reloads a MainPageModel every 20 seconds through a Handler. start posts refreshTask, and each
 * run calls model.load and reposts itself. pause removes the pending post, and release also drops
 * the model so that later runs do nothing.
 */
package com.cmcm.onionlive.ui.controller.liveroom;

import android.os.Handler;

import com.cmcm.onionlive.ui.model.MainPageModel;

/**
 * 定期刷新器
 */
public class RefreshScheduler {

    private MainPageModel model;

    /**
     * Static, so all schedulers share one Handler tied to the Looper of the thread that
     * initialised this class.
     */
    private static final Handler handler = new Handler();
    private boolean paused = false;

    public RefreshScheduler(MainPageModel model) {
        this.model = model;
    }

    private void scheduleNext() {
        // remove old
        handler.removeCallbacks(refreshTask);
        paused = false;
        handler.postDelayed(refreshTask, 20 * 1000);
    }

    public void release() {
        handler.removeCallbacks(refreshTask);
        model = null;
        paused = true;
    }

    public void start(){
        scheduleNext();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(refreshTask);
    }

    final void refresh() {
        if(model != null && !paused) {
            model.load();
            scheduleNext();
        }
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
}

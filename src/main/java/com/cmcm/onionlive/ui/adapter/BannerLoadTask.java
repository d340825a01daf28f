/*
 * Loads one banner bitmap from a URL through ImageLoadManager in doInBackground, then hands it
 * with the target ImageView to InterestAdapter.showBanner in onPostExecute, where a null result
 * counts as a failed load. InterestAdapter starts a new task each time it binds its header.
 */
package com.cmcm.onionlive.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.onionlive.utils.BackgroundTask;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

class BannerLoadTask extends BackgroundTask {
    final InterestAdapter adapter;

    private String url;

    private ImageView imageView;

    @Override
    protected Object doInBackground() {
        return loadBitmap();
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        showBitmap(bitmap);
    }

    public BannerLoadTask(InterestAdapter adapter, String url, ImageView imageView) {
        this.adapter = adapter;
        this.url = url;
        this.imageView = imageView;
    }

    protected Bitmap loadBitmap() {

        return ImageLoadManager.getInstance(ContextHolder.getContext()).loadBitmap(url);
    }

    protected void showBitmap(Bitmap bitmap) {
        adapter.showBanner(imageView, bitmap);
    }
}

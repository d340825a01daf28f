/*
 * Feeds a ViewPager from a list of BasePage objects. instantiateItem adds a page's view to the
 * container and returns that view as the page key, and isViewFromObject matches keys by identity.
 * destroyItem calls the page's onDestroy before removing its view. A null list, or a position past
 * the list end, yields a null key and does no work.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cloud.common.utils.CollectionUtils;
import com.cmcm.onionlive.ui.interest.BasePage;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    List<BasePage> pages = null;

    /**
     * Keeps the given list reference and sends no change notification.
     */
    public void setPages(List<BasePage> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(pages) ? 0 : pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container == null || isPageEmpty(position)) {
            return;
        }
        BasePage page = getPage(position);
        page.onDestroy();
        container.removeView(page.getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (isPageEmpty(position)) {
            return view;
        }

        view = getPage(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private boolean isPageEmpty(int position) {
        return pages == null ? true : pages.size() <= position;
    }

    private BasePage getPage(int position) {
        return pages.get(position);
    }

}

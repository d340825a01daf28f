/*
 * Lays out an optional header, the rows of dataList and an optional footer as one RecyclerView
 * list, and routes creation and binding to the subclass's abstract methods. getItemViewType marks
 * the header as 1, the footer as Integer.MIN_VALUE and data rows as 0. onCreateViewHolder picks
 * the factory from that type, and onBindViewHolder picks the binder from the position. With a
 * header and three items the count is 5: position 0 is the header, positions 1 to 3 are items and
 * position 4 is the footer.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 支持Header和Footer的RecyclerView.Adapter
 */
public abstract class HeaderFooterAdapter<T, ITEM extends RecyclerView.ViewHolder, HEAD extends RecyclerView.ViewHolder, FOOT extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    private boolean hasHeader = false;
    private boolean hasFooter;
    private boolean loading;
    protected List<T> dataList = new LinkedList<T>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            return createFooterHolder(parent, viewType);
        }
        // Type 1 yields a header holder only while hasHeader is set; otherwise it falls through to
        // an item holder.
        if (viewType == 1) {
            if (hasHeader) {
                return createHeaderHolder(parent, viewType);
            }
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on this position test agreeing with getItemViewType. bindItem receives
        // the raw adapter position, header slot included, so subclasses subtract the header
        // themselves.
        if (isHeaderPosition(position)) {
            bindHeaderHolder((HEAD) holder);
        } else if (isFooterPosition(position)) {
            bindFooterHolder((FOOT) holder);
        } else {
            bindItem((ITEM) holder, position);
        }
    }

    /**
     * 是否为头部Position
     */
    public boolean isHeaderPosition(int position) {
        return position == 0 && hasHeader;
    }

    /**
     * 是否为尾部Position
     */
    public boolean isFooterPosition(int position) {
        // The footer sits right after the last data row, which is one slot later when a header is
        // shown.
        return position == getDataCount() + getHeaderCount() && hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 1;
        }
        if (position == getDataCount() + getHeaderCount()) {
            if (hasFooter) {
                return Integer.MIN_VALUE;
            }
        }
        return 0;
    }

    /**
     * 返回数据源
     */
    public List<T> getDataList() {
        return dataList;
    }

    /**
     * 获取Item个数
     */
    private int getDataCount() {
        return dataList.size();
    }

    private int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    private int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    /**
     * 获取单元数量
     */
    @Override
    public int getItemCount() {
        return getDataCount() + getFooterCount() + getHeaderCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so a row's id changes when rows are inserted above it.
        return position;
    }

    /**
     * 顶部View
     */
    public abstract HEAD createHeaderHolder(ViewGroup parent, int viewType);

    /**
     * 底部View（加载更多）
     */
    public abstract FOOT createFooterHolder(ViewGroup parent, int viewType);

    /**
     * Item View（有数据）
     */
    public abstract ITEM createItemHolder(ViewGroup parent, int viewType);

    /**
     * 绑定头部View数据
     */
    public abstract void bindHeaderHolder(HEAD holder);

    /**
     * 绑定底部View数据
     */
    public abstract void bindFooterHolder(FOOT holder);

    /**
     * 绑定Item View 数据
     */
    public abstract void bindItem(ITEM holder, int position);

    /**
     * 设置是否显示底部View
     */
    public void setHasFooter(boolean hasFooter) {
        // Only the flag changes here; no redraw is requested, unlike setHasHeader and
        // setLoadingAndFooter.
        if (this.hasFooter != hasFooter) {
            this.hasFooter = hasFooter;
        }
    }

    /**
     * 设置是否显示头部View
     */
    public void setHasHeader(boolean hasHeader) {
        if (this.hasHeader != hasHeader) {
            this.hasHeader = hasHeader;
            notifyDataSetChanged();
        }
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    /**
     * 设置加载状态
     */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets both flags and requests a single redraw if either of them differs.
     */
    public void setLoadingAndFooter(boolean loading, boolean footerShown) {
        if (this.loading != loading || this.hasFooter != footerShown) {
            this.loading = loading;
            this.hasFooter = footerShown;
            notifyDataSetChanged();
        }
    }
}

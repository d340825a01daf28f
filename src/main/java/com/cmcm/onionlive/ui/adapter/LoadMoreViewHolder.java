/*
 * Holds the list footer's progress bar and text for InterestAdapter, which sets the no-more-data
 * text.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.widget.MaterialProgressBarSupport;

/**
 * 加载更多Footer，进度条默认隐藏
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public final MaterialProgressBarSupport progressView;
    public final TextView        contentText;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        progressView = (MaterialProgressBarSupport) itemView.findViewById(R.id.progress_view);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        progressView.setVisibility(View.GONE);

    }

    @Override
    public String toString() {
        // Appends a quote mark and the footer's current text to the default holder description.
        return super.toString() + " '" + contentText.getText();
    }

}

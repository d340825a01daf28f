/*
 * A RecyclerView that asks for more items when it is scrolled to its last position. A scroll
 * listener, attached by setLoadMoreListener, checks the position after each scroll and fires the
 * listener's onDismiss once. It then stays quiet until setLoadFinish clears the loading flag.
 * setPrepare must be called first, or it never fires.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecycleView extends RecyclerView {

  OnDismissListener loadMoreListener;

  boolean loading = false;

  boolean prepared = false;

  boolean hasHeader = false;
  int visibleItemCount;
  int totalItemCount;
  int lastVisibleItem;

  public MyRecycleView(Context context) {
    super(context);
  }

  public MyRecycleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyRecycleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }


  public void setHasHeader(boolean hasHeader) {
    this.hasHeader = hasHeader;
  }

  private void setLoadingState(boolean state) {
    loading = state;
  }

  public void setPrepare() {
    prepared = true;
  }

  public void setLoadFinish() {
    setLoadingState(false);
  }

  /**
   * Scrolls so that the item at position is shown, e.g. the old end of the list after more items
   * were added.
   */
  public void restorePosition(int position) {
    scrollToPosition(position);
  }

  public void setLoadMoreListener(OnDismissListener listener) {
    loadMoreListener = listener;
    addOnScrollListener(scrollListener);
  }

  // Requests more items once the list has scrolled to its last position
  private final OnScrollListener scrollListener = new OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (null == getLayoutManager()) return;

      visibleItemCount = recyclerView.getChildCount();
      // A header adds one to the count, e.g. 10 items with a header give 11, so the trigger
      // position becomes 10 instead of 9.
      totalItemCount = getLayoutManager().getItemCount() + (hasHeader ? 1 : 0);
      // The cast requires a LinearLayoutManager or a subclass of it.
      lastVisibleItem = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

      if (!loading && lastVisibleItem == (totalItemCount - 1) && prepared) {
        // Set before calling the listener so that further scroll events do not request again while
        // loading.
        loading = true;
        if (loadMoreListener != null) {
          loadMoreListener.onDismiss();
        }
      }
    }
  };

}

package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ah;
import android.util.AttributeSet;

public class MyRecycleView extends RecyclerView {

  OnLoadMoreListener loadMoreListener;

  /**
   * Set before onLoadMore is called so further scroll callbacks do not request again. It is
   * cleared only by setLoadFinish.
   */
  boolean loading = false;

  /**
   * Loading more never fires until setPrepare is called. Nothing here sets it back to false.
   */
  boolean prepared = false;

  /**
   * When true, one is added to the total before the last-position check.
   */
  boolean hasHeader = false;
  int visibleItemCount;
  int totalItemCount;
  int firstVisibleItem;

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

  public void setLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
    a(scrollListener);
  }

  // Requests more items once the list has scrolled to its last position
  private final ah scrollListener = new ah() {
    @Override
    public void a(RecyclerView recyclerView, int dx, int dy) {
      super.a(recyclerView, dx, dy);
      // Returns early with no layout manager. The cast below requires a LinearLayoutManager.
      if (null == getLayoutManager()) return;

      visibleItemCount = recyclerView.getChildCount();
      totalItemCount = getLayoutManager().C() + (hasHeader ? 1 : 0);
      firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).l();

      if (!loading && firstVisibleItem == (totalItemCount - 1) && prepared) {
        loading = true;
        if (loadMoreListener != null) {
          loadMoreListener.onLoadMore();
        }
      }
    }
  };

}

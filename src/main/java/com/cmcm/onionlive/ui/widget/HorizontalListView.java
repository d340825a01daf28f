/*
 * Horizontal adapter view that keeps only the children covering its width. Scrolling only sets
 * nextScrollX and requests a layout. onLayout then clamps that value, drops children that moved
 * out, adds children for the uncovered ends, and places them from displayOffset. Flings run
 * through a Scroller, and each layout posts another until the fling finishes. Touches go first to
 * the children, then to a GestureDetector whose listener calls back into onDown, onFling and the
 * package-private helpers.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out in one row that scrolls sideways (drag and fling). Only the items on screen are
 * attached; items scrolled off are kept for reuse as convertView. Gestures arrive through
 * HorizontalListGestureListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Holds the scroll state that HorizontalListGestureListener reports.
     */
    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_TOUCH_SCROLL
        }
    }

    ListAdapter adapter;
    View.OnClickListener onClickListener;
    /** Adapter position of the first attached child. */
    int firstAdapterIndex;
    /** Scroll position the next layout moves to. */
    int nextScrollX;
    /** Set by a touch that stopped a fling, so that touch is not taken as a tap. */
    boolean clicksBlocked;

    private int lastAdapterIndex = -1;
    /**
     * Scroll position of the children as last laid out; onLayout shifts them by its difference
     * from nextScrollX.
     */
    private int currentX;
    /**
     * Highest scroll position, known only once the last item has been attached; until then only
     * the left end stops scrolling.
     */
    private int maxX = Integer.MAX_VALUE;
    /** Left edge of the first attached child. */
    private int displayOffset;
    private boolean dataChanged;
    private View pressedChild;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * One queue of detached views per item view type, indexed by type.
     */
    private final List<ArrayDeque<View>> recycled = new ArrayList<ArrayDeque<View>>();
    private final Rect hitRect = new Rect();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll position, while invalidation below returns the row to the
            // start.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new HorizontalListGestureListener(this));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        recycled.clear();
        // The cached views belong to the old adapter's view types, so they are dropped.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * AdapterView refuses a click listener; here it receives taps that hit no item.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    private void reset() {
        removeAllViewsInLayout();
        firstAdapterIndex = 0;
        lastAdapterIndex = -1;
        currentX = 0;
        nextScrollX = 0;
        displayOffset = 0;
        // Forgotten until the last item is reached again.
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            int oldX = currentX;
            reset();
            // The row is rebuilt from item 0 and then shifted by the old position; for example,
            // oldX 250 gives dx = -250.
            nextScrollX = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextScrollX = scroller.getCurrX();
        }
        if (nextScrollX <= 0) {
            nextScrollX = 0;
            scroller.forceFinished(true);
        } else if (nextScrollX >= maxX) {
            nextScrollX = maxX;
            scroller.forceFinished(true);
        }
        // A positive dx moves children right; for example, currentX 100 and nextScrollX 160 give
        // dx = -60, which moves every child 60 pixels left.
        int dx = currentX - nextScrollX;
        removeHiddenChildren(dx);
        fillRow(dx);
        positionChildren(dx);
        currentX = nextScrollX;
        if (!scroller.isFinished()) {
            // Each frame of a fling requests the next layout until the scroller finishes.
            post(layoutRunnable);
        }
    }

    private void removeHiddenChildren(int dx) {
        View child = getChildAt(0);
        // A left child is dropped once its right edge would be at or past 0. Its width moves
        // displayOffset right, so the next child keeps its position.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycle(firstAdapterIndex++, child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycle(lastAdapterIndex--, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillRow(int dx) {
        View last = getChildAt(getChildCount() - 1);
        int edge = last != null ? last.getRight() : 0;
        // edge is the right end of the attached content in current coordinates, before the dx
        // shift.
        while (edge + dx < getWidth() && lastAdapterIndex + 1 < adapter.getCount()) {
            View child = obtainView(++lastAdapterIndex);
            addAndMeasure(child, -1);
            edge += child.getMeasuredWidth();
            if (lastAdapterIndex == adapter.getCount() - 1) {
                // currentX + edge is the content's total width; for example, 500 in a 300-wide
                // view gives maxX 200, and content narrower than the view gives 0.
                maxX = Math.max(0, currentX + edge - getWidth());
            }
        }
        View first = getChildAt(0);
        edge = first != null ? first.getLeft() : 0;
        // Prepending moves displayOffset left by each new child's width, so the existing children
        // keep their place.
        while (edge + dx > 0 && firstAdapterIndex > 0) {
            View child = obtainView(--firstAdapterIndex);
            addAndMeasure(child, 0);
            edge -= child.getMeasuredWidth();
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void positionChildren(int dx) {
        // The shift is applied once here, to the start; children then follow one another without
        // gaps, all at the top.
        displayOffset += dx;
        int left = displayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    private View obtainView(int position) {
        ArrayDeque<View> cache = cacheFor(position);
        // The adapter gets a cached view of the same type as convertView, or null when none is
        // queued.
        return adapter.getView(position, cache == null ? null : cache.poll(), this);
    }

    private void recycle(int position, View view) {
        ArrayDeque<View> cache = cacheFor(position);
        if (cache != null) {
            cache.offer(view);
        }
    }

    private ArrayDeque<View> cacheFor(int position) {
        int type = adapter.getItemViewType(position);
        // Negative types, such as AdapterView.ITEM_VIEW_TYPE_IGNORE, are never cached or reused.
        if (type < 0) {
            return null;
        }
        // The list grows on demand up to the requested type index.
        while (recycled.size() <= type) {
            recycled.add(new ArrayDeque<View>());
        }
        return recycled.get(type);
    }

    private void addAndMeasure(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without params default to their own width and the full row height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        // A positive fixed width is measured exactly, and anything else, zero included, is
        // unbounded. A MATCH_PARENT height is exactly the view's height, and WRAP_CONTENT is
        // capped by it.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), params.height == ViewGroup.LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, then the gesture detector, and the event is reported as
        // handled if either one handles it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Lifting or cancelling always clears the pressed child and lets the parent intercept
        // again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            clearPressedState();
            setUserScrollingInteract(false);
        }
        return handled;
    }

    boolean onDown(MotionEvent e) {
        // A touch that stops a running fling presses nothing.
        clicksBlocked = !scroller.isFinished();
        scroller.forceFinished(true);
        clearPressedState();
        if (!clicksBlocked) {
            int index = getChildIndexAt((int) e.getX(), (int) e.getY());
            if (index >= 0) {
                pressedChild = getChildAt(index);
                pressedChild.setPressed(true);
                refreshDrawableState();
            }
        }
        return true;
    }

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated so that a leftward swipe raises the scroll position; the fling
        // is bounded to 0 through maxX, and each layout reads its position.
        scroller.fling(nextScrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        requestLayout();
        return true;
    }

    /**
     * While the user drags the row, the parent may not take the touch over.
     */
    void setUserScrollingInteract(boolean scrolling) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scrolling);
        }
    }

    /**
     * Nothing listens to the scroll state, so it is not kept.
     */
    void setCurrentScrollState(OnScrollStateChangedListener.ScrollState state) {
    }

    void clearPressedState() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
        refreshDrawableState();
    }

    /**
     * A drag stops at either end of the row.
     */
    void handleScrollDelta(int delta) {
        if (nextScrollX < 0) {
            nextScrollX = 0;
        } else if (nextScrollX > maxX) {
            nextScrollX = maxX;
        }
    }

    /**
     * Returns the index of the child under (x, y), or -1.
     */
    int getChildIndexAt(int x, int y) {
        // Tests the children in order, using their hit rectangles in this view's coordinates;
        // hitRect is reused for each.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}

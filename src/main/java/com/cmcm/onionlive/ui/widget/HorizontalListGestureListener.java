/*
 * Forwards gesture-detector callbacks to a HorizontalListView, reading and writing its
 * package-visible fields directly. onScroll marks a user touch scroll, adds the distance to
 * nextScrollX and requests layout so the view repositions children. Tap and long press map the
 * touch point to a child index and add firstAdapterIndex to get the adapter position. They then
 * call the item listeners, but only while clicksBlocked is false.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final HorizontalListView view;
	
	HorizontalListGestureListener(HorizontalListView _view) { 
		view = _view;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return view.onDown(e);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return view.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        view.setUserScrollingInteract(true);
		view.setCurrentScrollState(HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
		
		view.clearPressedState();

		// nextScrollX gets the truncated distance, while handleScrollDelta gets the rounded one.
		// For example, a distance of 2.6 adds 2 here but passes 3.
		view.nextScrollX += (int)distanceX;
		view.handleScrollDelta(Math.round(distanceX));

		// The new scroll offset is applied in the following layout pass.
		view.requestLayout();
		
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {  
		view.clearPressedState();
		
		AdapterView.OnItemClickListener listener = view.getOnItemClickListener();
		
		int index = view.getChildIndexAt((int)e.getX(), (int)e.getY());
		if(index >= 0 && !view.clicksBlocked) {
			View child = view.getChildAt(index);
			// The child index counts from the first visible child. Index 2 with firstAdapterIndex
			// 10 gives adapter position 12.
			int position = view.firstAdapterIndex + index;
			if(listener != null) {
				listener.onItemClick(view, child, position, view.adapter.getItemId(position));
				return true;
			}
		}

		// Reached when no child was hit or no item listener is set. The view-level click listener
		// then gets the tap, and the method still returns false.
		if(view.onClickListener != null && !view.clicksBlocked) {
			view.onClickListener.onClick(view);
		}
		
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		view.clearPressedState();
		
		int index = view.getChildIndexAt((int)e.getX(), (int)e.getY());
		if(index >= 0 && !view.clicksBlocked) {
			View child = view.getChildAt(index);
			AdapterView.OnItemLongClickListener listener = view.getOnItemLongClickListener();
			if(listener != null) {
				int position = view.firstAdapterIndex + index;
				boolean handled = listener.onItemLongClick(view, child, position, view.adapter.getItemId(position));
				// Haptic feedback plays only when the item listener reports that it handled the
				// long press.
				if(handled)
					view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	}
}

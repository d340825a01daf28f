/*
 * Builds a HorizontalListView of twenty fixed-size text items in a 300 by 80 box, laid out by hand
 * with exact measure specs. Each item is 100 wide, so three fit at first. Setting nextScrollX and
 * laying out again scrolls the strip. The test then checks which adapter index comes first and
 * sends a tap to see which position the click listener reports.
 */
package com.cmcm.onionlive.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The viewer strip: a tap reports the adapter position of the item under it, also after the row
 * has been scrolled.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    @Test
    public void tapAfterScrollingReportsTheAdapterPositionUnderTheFinger() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            names.add("viewer " + i);
        }
        final HorizontalListView list = new HorizontalListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses any given view and fixes each item at 100 by 80.
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 80));
                view.setText(getItem(position));
                return view;
            }
        });
        final List<Integer> tapped = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tapped.add(position);
            }
        });
        // A width of 300 over items 100 wide gives three children.
        layout(list);
        assertEquals(3, list.getChildCount());

        // A scroll of 250 passes items 0 and 1 (content 0 to 200). Item 2 (200 to 300) comes first
        // and sits at -50 to 50 on screen, so at most four children are needed to cover 300
        // pixels.
        list.nextScrollX = 250;
        list.requestLayout();
        layout(list);
        assertEquals(2, list.firstAdapterIndex);
        assertTrue(list.getChildCount() <= 4);
        assertEquals("viewer 2", ((TextView) list.getChildAt(0)).getText().toString());

        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 40, 0));
        // An up event 50 ms after the down, at the same point, makes a tap, not a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 60, 40, 0));
        // One second of looper time lets any delayed tap handling run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, tapped.size());
        // Screen x 60 plus the 250 scroll is 310 in content, inside item 3 (300 to 400). On screen
        // that is the second child, so reporting the child index would give 1 instead.
        assertEquals(3, (int) tapped.get(0));
    }

    /**
     * Exact specs fix the size at 300 by 80, so the layout depends on neither a parent nor the
     * screen.
     */
    private void layout(HorizontalListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 80);
    }
}

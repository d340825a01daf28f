/*
 * Tests InteractionActivity's stack of BaseInteraction pages inside ShellActivity, which inflates
 * the app's main layout so the title and footer views exist. Page records the children that finish
 * above it and the footer pages selected. Home adds a footer and a title bar, Detail is a plain
 * Page, and Unmakeable cannot be created. The asserts read each interaction's state: 2 on top, 1
 * when covered, and 0 once closed or dismissed, along with whether its content is shown or
 * attached.
 */
package com.cmcm.onionlive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The interaction stack of InteractionActivity: start, title and footer, back, dismiss.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionActivityTest {

    /** The shell with the app's own root layout, as MainActivity builds it. */
    public static class ShellActivity extends InteractionActivity {
        @Override
        protected ViewGroup createRootView() {
            // The layout is inflated without a parent, set as the content view, and then returned
            // as the root the activity builds on.
            ViewGroup root = (ViewGroup) View.inflate(this, R.layout.main, null);
            setContentView(root);
            return root;
        }
    }

    public static class Page extends BaseInteraction {
        final List<BaseInteraction> finishedChildren = new ArrayList<BaseInteraction>();
        final List<Integer> selectedPages = new ArrayList<Integer>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each page gets its own empty FrameLayout, so tests can check whether that view is
            // shown or detached.
            setContentView(new FrameLayout(activity));
        }

        @Override
        public TitleBarConfig getTitleConfig() {
            TitleBarConfig config = new TitleBarConfig();
            // The title is the simple class name, so shownTitle tells which page is on top: "Home"
            // or "Detail".
            config.centerTitle = getClass().getSimpleName();
            config.backIvImage = android.R.drawable.ic_menu_revert;
            return config;
        }

        @Override
        public void onChildFinished(BaseInteraction child) {
            finishedChildren.add(child);
        }

        @Override
        public void onPageSelected(int position) {
            selectedPages.add(position);
        }
    }

    public static class Home extends Page {
        @Override
        public FooterBarConfig getBottomConfig() {
            // Only Home returns a footer config; the footer click in the first test depends on it.
            return new FooterBarConfig();
        }

        @Override
        public boolean hasTitleBar() {
            return true;
        }
    }

    public static class Detail extends Page {
    }

    /** Has no no-argument constructor, so createInteraction cannot make one. */
    public static class Unmakeable extends Page {
        /**
         * The parameter is unused; the only point is that no no-argument constructor exists.
         */
        public Unmakeable(String name) {
        }
    }

    private ActivityController<ShellActivity> controller;
    private ShellActivity activity;

    @Before
    public void setUp() {
        // Each test gets a freshly created, started and resumed shell, so stacks never carry over
        // between tests.
        controller = Robolectric.buildActivity(ShellActivity.class).setup();
        activity = controller.get();
    }

    private String shownTitle() {
        return ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString();
    }

    @Test
    public void startedInteractionIsResumedAndShowsItsTitleAndFooter() {
        Home home = (Home) activity.startInteraction(Home.class, null, null);

        assertSame(home, activity.getTopInteraction());
        assertEquals(2, home.state);
        assertTrue(home.contentView.isShown());
        assertEquals("Home", shownTitle());

        // Clicking iv_live in the footer reaches Home.onPageSelected with position 1.
        activity.findViewById(R.id.iv_live).performClick();
        assertEquals(1, (int) home.selectedPages.get(0));
    }

    @Test
    public void titleBackClosesTheTopAndResumesTheOneBelow() {
        Home home = (Home) activity.startInteraction(Home.class, null, null);
        Detail detail = (Detail) activity.startInteraction(Detail.class, null, null);
        // Starting Detail drops Home to state 1 and hides its content while Home stays on the
        // stack.
        assertEquals(1, home.state);
        assertFalse(home.contentView.isShown());
        assertEquals("Detail", shownTitle());

        activity.findViewById(R.id.iv_title_back).performClick();

        assertSame(home, activity.getTopInteraction());
        assertEquals(0, detail.state);
        assertEquals(2, home.state);
        assertTrue(home.contentView.isShown());
        // Closing detaches the content from the root, so its parent is null.
        assertNull(detail.contentView.getParent());
        assertEquals("Home", shownTitle());
        // The title-bar back counts as the child finishing, and that is reported once, to the
        // interaction beneath it.
        assertEquals(1, home.finishedChildren.size());
        assertSame(detail, home.finishedChildren.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheRootFinishesTheActivity() {
        activity.startInteraction(Home.class, null, null);

        // Back on a single interaction finishes the activity but leaves that interaction on the
        // stack, so the size stays 1.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(1, activity.getStackSize());
    }

    @Test
    public void replacingWithAClassThatCannotBeMadeKeepsTheStack() {
        Home home = (Home) activity.startInteraction(Home.class, null, null);
        Detail detail = (Detail) activity.startInteraction(Detail.class, null, null);

        // replaceInteraction returns false when the new interaction cannot be made, and nothing on
        // the stack changes.
        assertFalse(activity.replaceInteraction(Unmakeable.class, null, null));

        assertEquals(2, activity.getStackSize());
        assertSame(detail, activity.getTopInteraction());
        assertEquals(2, detail.state);
        assertTrue(detail.contentView.isShown());
        assertEquals(1, home.state);
    }

    @Test
    public void dismissingALowerInteractionLeavesTheTopShown() {
        Home home = (Home) activity.startInteraction(Home.class, null, null);
        Detail lower = (Detail) activity.startInteraction(Detail.class, null, null);
        Detail top = (Detail) activity.startInteraction(Detail.class, null, null);

        assertTrue(activity.dismissInteraction(lower));

        // lower ends at state 0, but top keeps state 2 and Home gets no onChildFinished call.
        assertEquals(0, lower.state);
        assertSame(top, activity.getTopInteraction());
        assertEquals(2, top.state);
        assertTrue(home.finishedChildren.isEmpty());

        activity.dismissInteraction(top);
        assertSame(home, activity.getTopInteraction());
        // After top goes, Home is on top again and top is the first and only child recorded as
        // finished, because dismissing lower added nothing.
        assertSame(top, home.finishedChildren.get(0));
    }
}

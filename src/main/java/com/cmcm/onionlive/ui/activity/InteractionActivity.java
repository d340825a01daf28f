/*
 * Hosts a stack of BaseInteraction screens inside one activity. Each interaction is created by
 * reflection and pushed onto interactionStack, and its contentView is added to a ContainerLayout;
 * the top one is visible and receives lifecycle, input, result and click callbacks. Pushing pauses
 * and hides the previous top. Popping tears entries down with setState(1) then setState(0), shows
 * the one beneath, and finishes the activity once the stack is empty. The state field follows the
 * activity lifecycle and gates these operations; the top's title and footer bars are rebuilt on
 * each push and pop, and the stack is saved to and restored from the instance bundle in the same
 * order.
 */
package com.cmcm.onionlive.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;
import com.cmcm.onionlive.ui.widget.ContainerLayout;

import java.util.Stack;

public abstract class InteractionActivity extends BaseActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * The returned view must contain a ContainerLayout with id R.id.container, because onCreate
     * casts the result of that lookup and every push adds views to it.
     */
    protected abstract ViewGroup createRootView();
    
    private ContainerLayout container;
    /**
     * -1 before onCreate and after onDestroy, 1 after onCreate or onStop, 2 after onStart or
     * onPause, and 3 after onResume. Nothing in this class sets 0, but startInteraction defers at
     * 0 and clearStack and replaceInteraction refuse to run at 0.
     */
    protected int state;
    /**
     * Index 0 is the root; the top is the interaction being shown. onSaveInstanceState writes it
     * from index 0 upward.
     */
    private final Stack<BaseInteraction> interactionStack;
    private Bundle pendingState;
    /**
     * Together with pendingState, records the last interaction passed through startInteraction,
     * whether it was pushed right away or deferred.
     */
    private BaseInteraction pendingInteraction;
    private final BroadcastReceiver closeDialogReceiver;
    /**
     * Stops a second registerReceiver call on repeated onStart and a needless unregister in
     * onDestroy.
     */
    private boolean receiverRegistered;
    
    public InteractionActivity() {
        this.interactionStack = new Stack<BaseInteraction>();
        this.state = -1;
        this.closeDialogReceiver = new CloseDialogReceiver(this);
        this.receiverRegistered = false;
    }
    
    /**
     * Returns null on an empty stack instead of letting peek throw EmptyStackException.
     */
    public BaseInteraction getTopInteraction() {
        return (this.interactionStack.size() > 0) ? this.interactionStack.peek() : null;
    }
    
    public int getStackSize() {
        return this.interactionStack.size();
    }
    
    /**
     * Returns the created interaction even if it was only recorded and not pushed, and returns
     * null when creation failed.
     */
    public BaseInteraction startInteraction(final Class<?> cls, final Intent intent, final Bundle state) {
        final BaseInteraction interaction = this.createInteraction(cls, intent);
        if (interaction != null) {
            this.pendingInteraction = interaction;
            this.pendingState = state;
            // At state 0 the interaction is neither created nor pushed here. In every other state,
            // including 1 during onCreate's restore loop, it is created and pushed at once.
            if (this.state != 0) {
                this.resumeInteraction(interaction, state);
            }
        }
        return interaction;
    }
    
    /**
     * The class needs an accessible no-argument constructor and must be a BaseInteraction
     * subclass. Any failure, such as an instantiation error or ClassCastException, is printed,
     * shown as a long toast and turned into null. activity and intent are set before onCreate
     * runs, so onCreate can use them.
     */
    public BaseInteraction createInteraction(final Class<?> clazz, final Intent intent) {
    	try {
    		BaseInteraction interaction = (BaseInteraction)clazz.newInstance();
    		interaction.activity = this;
    		interaction.intent = intent;
    		return interaction;
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(this, "create failed: " + e, Toast.LENGTH_LONG).show();
    	}
    	return null;
    }
    
    /**
     * Empties the whole stack without showing anything beneath or calling finish. It returns false
     * before the activity is created, after it is destroyed, at state 0, or when the stack is
     * already empty.
     */
    public boolean clearStack() {
        if (this.state == 0 || this.state == -1) {
            return false;
        }
        BaseInteraction interaction = this.getTopInteraction();
        if (interaction == null) {
            return false;
        }
        // Each pass removes the current top, e.g. [A,B,C] removes C, then B, then A; the last
        // getTopInteraction returns null and the loop ends at size 0.
        while (this.getStackSize() >= 1) {
            this.interactionStack.remove(interaction);
            interaction.pendingFlag = false;
            interaction.setState(1);
            interaction.setState(0);
            this.detachView(interaction.contentView);
            interaction = this.getTopInteraction();
        }
        return true;
    }
    
    /**
     * The new interaction is created before the stack is touched. Only entries above the root are
     * removed, so [A,B,C] becomes [A,new], not [new].
     */
    public boolean replaceInteraction(final Class<?> cls, final Intent intent, final Bundle state) {
        if (this.state == 0 || this.state == -1) {
            return false;
        }
        final BaseInteraction interaction = this.createInteraction(cls, intent);
        if (interaction != null) {
            interaction.setState(1);
            interaction.onCreate(state);
        }
        else {
            // createInteraction has already toasted the failure; the stack stays as it is.
            return false;
        }
        BaseInteraction current = this.getTopInteraction();
        if (current == null) {
            return false;
        }
        // Stops at one entry, so the root survives; each removed entry gets the same silent
        // teardown as in clearStack, and none receives onChildFinished.
        while (this.getStackSize() > 1) {
            this.interactionStack.remove(current);
            current.pendingFlag = false;
            current.setState(1);
            current.setState(0);
            this.detachView(current.contentView);
            current = this.getTopInteraction();
        }
        // The root is paused here, and pushInteraction then hides it beneath the new interaction.
        current.setState(1);
        this.pushInteraction(interaction);
        return true;
    }
    
    /**
     * popInteractions(size - 1) removes everything except the root, e.g. size 3 gives
     * popInteractions(2). With one entry or none the argument is 0 or less, and nothing happens.
     */
    public boolean popToRoot() {
        return this.popInteractions(this.getStackSize() - 1);
    }
    
    public boolean pop() {
        return this.popInteractions(1);
    }
    
    /**
     * A null argument means the top. Dismissing the top goes through popInteractions, so the screen
     * beneath is shown and receives onChildFinished. Dismissing a lower entry only tears it down,
     * returns true and leaves the visible screen as it is.
     */
    public boolean dismissInteraction(final BaseInteraction interaction) {
        boolean popped = false;
        if (this.state == -1) {
            return popped;
        }
        final BaseInteraction topInteraction = this.getTopInteraction();
        BaseInteraction target;
        if (interaction == null) {
            target = topInteraction;
        }
        else {
            target = interaction;
        }
        if (topInteraction == target) {
            popped = this.popInteractions(1);
        }
        else {
            // When target is not on the stack, remove does nothing, yet target is still torn down
            // and its view detached.
            this.interactionStack.remove(target);
            target.pendingFlag = false;
            target.setState(1);
            target.setState(0);
            this.detachView(target.contentView);
            return true;
        }
        return popped;
    }
    
    /**
     * Removes n entries from the top. The first n-1 are torn down silently and the last goes
     * through popInteraction, which reveals the next one. For example, n = 3 on [A,B,C,D,E]
     * silently removes E and D, then pops C, so B is shown.
     */
    public boolean popInteractions(final int n) {
        if (this.state == -1) {
            return false;
        }
        if (n <= 0) {
            return false;
        }
        BaseInteraction interaction = this.getTopInteraction();
        // The size-1 break keeps one entry for popInteraction, e.g. n = 3 on [A,B] removes B,
        // breaks at A, and popInteraction(A) then empties the stack and finishes the activity.
        for (int i = n - 1; i > 0; --i) {
            if (this.getStackSize() == 1) {
                break;
            }
            this.interactionStack.remove(interaction);
            interaction.pendingFlag = false;
            interaction.setState(1);
            interaction.setState(0);
            this.detachView(interaction.contentView);
            interaction = this.getTopInteraction();
        }
        this.popInteraction(interaction);
        return true;
    }
    
    /**
     * Order matters: the entry leaves the stack first so getTopInteraction yields the one beneath.
     * The outgoing entry is paused before the new top resumes, and it is destroyed and detached
     * before the bars are rebuilt for the new top.
     */
    private void popInteraction(final BaseInteraction interaction) {
        this.interactionStack.remove(interaction);
        final BaseInteraction topInteraction = this.getTopInteraction();
        // pendingFlag is true only during this setState(1) call, while the silent teardowns
        // elsewhere clear it before both calls.
        interaction.pendingFlag = true;
        interaction.setState(1);
        // Called with the new top, or null when the stack is now empty, so subclasses also learn
        // about the top changing on a pop.
        this.onInteractionPushed(topInteraction);
        if (topInteraction != null) {
            topInteraction.setState(2);
            topInteraction.contentView.setVisibility(View.VISIBLE);
        }
        interaction.pendingFlag = false;
        interaction.setState(0);
        this.detachView(interaction.contentView);
        this.attachInteraction(topInteraction);
        if (topInteraction != null && interaction != null) {
            topInteraction.onChildFinished(interaction);
        }
        // Popping the last entry closes the activity, e.g. pop on a one-entry stack through
        // dismissInteraction.
        if (this.getTopInteraction() == null) {
            this.finish();
        }
    }
    
    /**
     * Chooses the bar layout from which of the two configs exist. With neither, both bars are
     * hidden and contentView stays directly in the container where pushInteraction put it. A null
     * interaction, as after the last pop, takes that branch.
     */
    private void attachInteraction(final BaseInteraction interaction) {
        final TitleBarConfig titleBarConfig = (interaction != null) ? interaction.getTitleConfig() : null;
        final FooterBarConfig footerConfig = (interaction != null) ? interaction.getBottomConfig() : null;
        if (titleBarConfig == null && footerConfig == null) {
            this.hideTitle();
            this.hideFooter();
        }
        else if (titleBarConfig != null && footerConfig == null) {
            this.attachTitleOnly(interaction);
        }
        else if (titleBarConfig == null && footerConfig != null) {
            this.attachFooterOnly(interaction);
        }
        else {
            this.attachBoth(interaction, titleBarConfig, footerConfig);
        }
    }
    
    /**
     * When hasTitleBar is true, the title view goes straight into the container beside
     * contentView. Otherwise contentView is moved into a vertical wrapper under the title.
     */
    private void attachTitleOnly(BaseInteraction interaction) {
        TitleBarConfig config = null;
        if (interaction != null) {
            config = interaction.getTitleConfig();
        }
        if (config == null) {
            hideTitle();
        } else {
            setTitleStyle(config);
            if (interaction.hasTitleBar()) {
                addTitleView(container, null);
            } else {
                addFullLayout(interaction);
            }
        }
    }
    
    /**
     * Vertical wrapper: title at wrap-content height on top, contentView below at match-parent.
     * The wrapper is added to the container.
     */
    private void addFullLayout(BaseInteraction interaction) {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.addTitleView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // contentView already has a parent from pushInteraction or an earlier wrapper, and Android
        // throws IllegalStateException when adding a view that still has one.
        this.detachView(interaction.contentView);
        linearLayout.addView(interaction.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container.addView(linearLayout);
    }
    
    private void attachFooterOnly(BaseInteraction interaction) {
        FooterBarConfig config = null;
        if (interaction != null) {
            config = interaction.getBottomConfig();
        }
        if (config == null) {
            hideFooter();
        } else {
            setFooterStyle(config);
            if (interaction.hasFooterBar()) {
                addFooterView(container, null);
            } else {
                addWeightedLayout(interaction);
            }
        }
    }
    
    /**
     * Vertical wrapper with contentView above the footer. A height of 0 with weight 1 lets the
     * content take whatever height the wrap-content footer leaves.
     */
    private void addWeightedLayout(BaseInteraction interaction) {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.detachView(interaction.contentView);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        linearLayout.addView(interaction.contentView, layoutParams);
        this.addFooterView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.container.addView(linearLayout);
    }
    
    /**
     * Both configs exist, so both styles are set, and the two has-bar flags choose which bars go
     * straight into the container and which go into a wrapper with contentView.
     */
    private void attachBoth(final BaseInteraction interaction, final TitleBarConfig titleBarConfig, final FooterBarConfig footerConfig) {
        this.setTitleStyle(titleBarConfig);
        this.setFooterStyle(footerConfig);
        final boolean hasTitleBar = interaction.hasTitleBar();
        final boolean hasFooterBar = interaction.hasFooterBar();
        if (hasTitleBar && hasFooterBar) {
            // Both bars are added directly to the container, after contentView is re-added, so
            // they come later in the container's child order.
            this.detachView(interaction.contentView);
            this.container.addView(interaction.contentView);
            this.addTitleView(this.container, null);
            this.addFooterView(this.container, null);
        }
        else if (hasTitleBar && !hasFooterBar) {
            // The footer sits in the wrapper under the weighted content, and the title goes
            // straight into the container.
            this.addWeightedLayout(interaction);
            this.addTitleView(this.container, null);
        }
        else if (!hasTitleBar && hasFooterBar) {
            // The title sits in the wrapper above the content, and the footer goes straight into
            // the container.
            this.addFullLayout(interaction);
            this.addFooterView(this.container, null);
        }
        else {
            this.addStackedLayout(interaction);
        }
    }
    
    /**
     * Neither bar goes into the container directly: title, weighted content and footer are stacked
     * in one vertical wrapper.
     */
    private void addStackedLayout(final BaseInteraction interaction) {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.addTitleView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.detachView(interaction.contentView);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        linearLayout.addView(interaction.contentView, layoutParams);
        this.addFooterView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.container.addView(linearLayout);
    }
    
    /**
     * onCreate runs while the interaction is in state 1, before its contentView is used, so
     * onCreate must leave contentView non-null for pushInteraction.
     */
    public void resumeInteraction(final BaseInteraction interaction, final Bundle bundle) {
        interaction.setState(1);
        interaction.onCreate(bundle);
        this.pushInteraction(interaction);
    }
    
    /**
     * Does nothing after onDestroy or before onCreate (state -1).
     */
    public void pushInteraction(final BaseInteraction interaction) {
        if (this.state != -1) {
            final BaseInteraction topInteraction = this.getTopInteraction();
            if (topInteraction != null) {
                topInteraction.setState(1);
                // The previous top is paused and made INVISIBLE rather than removed, so
                // popInteraction can show it again by setting VISIBLE.
                topInteraction.contentView.setVisibility(View.INVISIBLE);
            }
            this.interactionStack.push(interaction);
            interaction.contentView.setVisibility(View.VISIBLE);
            // The view is added to the container first. attachInteraction may then detach it and
            // move it into a bar wrapper.
            container.addView(interaction.contentView);
            attachInteraction(interaction);
            onInteractionPushed(interaction);
            // The new top is resumed only while the activity is resumed; otherwise the next
            // onResume does it.
            if (this.state == 3) {
                interaction.setState(2);
            }
        }
    }
    
    private void detachView(View v) {
        // remove from its parent
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
    
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the top interaction is told about the configuration change; hidden entries below it
        // are not.
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            topInteraction.onConfigurationChanged(configuration);
        }
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before createRootView sets the content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setting state to 1 before the restore loop means startInteraction creates and pushes
        // each saved interaction at once.
        this.state = 1;
        this.container = (ContainerLayout)this.createRootView().findViewById(R.id.container);
        Bundle bundle = savedInstanceState;
        // Below Honeycomb, with no saved state, the bundle may instead come from the launch
        // intent's "activity_extras" extra.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (savedInstanceState == null) {
                bundle = this.getIntent().getParcelableExtra("activity_extras");
            }
        }
        if (bundle != null) {
            final ClassLoader classLoader = this.getClassLoader();
            // getInt returns 0 when the key is absent, so a bundle without saved interactions
            // restores nothing. Index 0 is pushed first, rebuilding the saved bottom-to-top order;
            // the "iteraction_" keys must match onSaveInstanceState.
            for (int count = bundle.getInt("iteraction_count"), i = 0; i < count; ++i) {
                try {
                    final Class<?> clazz = classLoader.loadClass(bundle.getString("iteraction_class_" + i));
                    final Intent intent = bundle.getParcelable("iteraction_intent_" + i);
                    // A missing saved intent throws NullPointerException here; the catch below
                    // skips that entry and keeps restoring the rest.
                    intent.setExtrasClassLoader(classLoader);
                    this.startInteraction(clazz, intent, bundle.getBundle("iteraction_state_" + i));
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        // Set before the loop so that push, pop and dismiss calls made during teardown return
        // early.
        this.state = -1;
        // Interactions are destroyed top first with setState(0). Their views are not detached, and
        // none receives onChildFinished.
        while (this.interactionStack.size() > 0) {
            this.interactionStack.pop().setState(0);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The receiver stays registered through onStop, and receiverRegistered prevents a second
        // registration when onStart runs again.
        this.registerCloseReceiver();
        if (this.state == 1) {
            this.onResume();
        }
        this.state = 2;
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Dropping back to 1 means the next onStart goes through the state-1 branch again before
        // state becomes 2.
        this.state = 1;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Acts only from state 2, i.e. after onStart or onPause, then moves to 3 and resumes the
        // top interaction.
        if (this.state == 2) {
            this.state = 3;
            final BaseInteraction topInteraction = this.getTopInteraction();
            if (topInteraction != null) {
                topInteraction.setState(2);
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The activity and its top interaction both drop to paused; a later onResume raises them
        // again.
        this.state = 2;
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            topInteraction.setState(1);
        }
    }
    
    @Override
    public void onBackPressed() {
        this.handleBack();
    }
    
    public void handleBack() {
        final BaseInteraction topInteraction = this.getTopInteraction();
        // The top interaction gets the first chance; when it returns false, a deeper stack pops
        // one entry, and a single entry or none falls through to the platform's back handling.
        if (topInteraction == null || !topInteraction.onBackPressed()) {
            if (this.getStackSize() > 1) {
                this.pop();
            } else {
                this.superBackPressed();
            }
        }
    }
    
    /**
     * Will call super.onBackPressed() only if the activity isn't finishing
     */
    private void superBackPressed() {
        if (!isFinishing()) {
            try {
                // Any exception the platform throws here is swallowed.
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }
    
    protected void postCreateTopInteraction() {
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            topInteraction.onPostCreate();
        }
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        int n = 0;
        // A Stack iterates from index 0 upward, so entries are saved root first, the same order
        // onCreate pushes them back.
        for (final BaseInteraction baseInteraction : this.interactionStack) {
            final Bundle savedState = new Bundle();
            baseInteraction.onSaveState(savedState);
            bundle.putString("iteraction_class_" + n, baseInteraction.getClass().getName());
            bundle.putParcelable("iteraction_intent_" + n, baseInteraction.intent);
            bundle.putBundle("iteraction_state_" + n, savedState);
            ++n;
        }
        // The count is written after the loop, so it equals the number of saved entries, and it is
        // 0 for an empty stack.
        bundle.putInt("iteraction_count", n);
    }
    
    protected void onInteractionPushed(final BaseInteraction interaction) {
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        final BaseInteraction topInteraction = this.getTopInteraction();
        // When the top interaction consumes the event, the activity's normal dispatch is skipped,
        // so views never see it.
        return (topInteraction != null && topInteraction.onTouchEvent(motionEvent)) || super.dispatchTouchEvent(motionEvent);
    }
    
    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        final BaseInteraction topInteraction = this.getTopInteraction();
        return (topInteraction != null && topInteraction.onKeyEvent(keyEvent, false)) || super.dispatchKeyEvent(keyEvent);
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        final BaseInteraction topInteraction = this.getTopInteraction();
        return (topInteraction != null && topInteraction.onKeyDown(keyCode, keyEvent)) || super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        final BaseInteraction topInteraction = this.getTopInteraction();
        // Touch events no view consumed are offered to the top interaction through onHoverEvent.
        return (topInteraction != null && topInteraction.onHoverEvent(motionEvent)) || super.onTouchEvent(motionEvent);
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The incoming result code also becomes this activity's own result before the top
        // interaction sees the data.
        this.setResult(resultCode);
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            topInteraction.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onTitleClick(final int position) {
        super.onTitleClick(position);
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            // Title clicks reach the top interaction through onEvent, with the same position.
            topInteraction.onEvent(position);
        }
    }
    
    @Override
    protected void onFooterClick(final int position) {
        super.onFooterClick(position);
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            // Footer clicks reach the top interaction through onPageSelected, with the same
            // position.
            topInteraction.onPageSelected(position);
        }
    }
    
    private void registerCloseReceiver() {
        if (!this.receiverRegistered) {
            try {
                final IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                this.registerReceiver(this.closeDialogReceiver, intentFilter);
            }
            catch (Exception ex) {}
            // The flag is set even when registration threw, so unregisterCloseReceiver will still
            // try once and swallow any error.
            this.receiverRegistered = true;
        }
    }
    
    private void unregisterCloseReceiver() {
        if (this.receiverRegistered) {
            try {
                this.unregisterReceiver(this.closeDialogReceiver);
            }
            catch (Exception ex) {}
            this.receiverRegistered = false;
        }
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final BaseInteraction topInteraction = this.getTopInteraction();
        if (topInteraction != null) {
            // Permission results go only to the top interaction, even when a lower one made the
            // request.
            topInteraction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

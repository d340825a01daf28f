/*
 * Builds a full-size loading overlay on top of an activity's content and drives it through four
 * states. The constructor inflates the layout, hides it and adds it to the activity. setState then
 * chooses which of the spinning image, result icon and progress bar show, sets the message and
 * reveals the overlay, starting the spinner only in the loading and process states. hide stops the
 * spinner, and isShowing and isDismissable report the flag that show and hide keep.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.loading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.ui.widget.CMProgressBar;
import com.cmcm.onionlive.login.sdk.kbackup.ui.widget.FrameRotateAnimationView;

public class LoadingView
{
        Activity          activity      = null;
        View              view          = null;
        FrameRotateAnimationView    spinner       = null;
        ImageView         icon          = null;
        CMProgressBar     progressBar   = null;
        TextView          titleText     = null;
        /**
         * Set by show and cleared by hide; isDismissable also needs it to be true.
         */
        boolean           visible       = false;
        /**
         * Returned by the overlay's touch listener; true keeps touches on the overlay from
         * reaching the views beneath it.
         */
        boolean           touchConsumed;
        boolean dismissable;
        /**
         * Starts as STATE_LOADING; show reads it to decide whether to start the spinner.
         */
        int               state         = 1;

        public LoadingView(final Activity activity)
        {
                // Defaults to swallowing touches and allowing dismissal.
                this(activity, true, true);
        }
        public LoadingView(final Activity activity, boolean touchConsumed, boolean dismissable)
        {
            this.activity = activity;
            this.touchConsumed = touchConsumed;
            this.dismissable = dismissable;
            // Inflated with no parent, so the params built below, not the layout's root params,
            // set its size when it is added.
            view = LayoutInflater.from(this.activity).inflate(R.layout.activity_loading, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = 0;
            spinner = (FrameRotateAnimationView) view.findViewById(R.id.img_icon1);
            icon = (ImageView) view.findViewById(R.id.img_icon2);
            
            titleText = (TextView) view.findViewById(R.id.tv_under_title);
            progressBar = (CMProgressBar) view.findViewById(R.id.Loading_progress_bar);
            progressBar.setProgressLayoutBg(R.drawable.loading_progress_bg);
            progressBar.setSecondaryProgressBg(R.drawable.loading_progress_fg);
            // Hidden before it is added, so the overlay does not appear until setState is called.
            hide();
            this.activity.addContentView(view, layoutParams);
            view.setOnTouchListener(new View.OnTouchListener(){
                        public boolean onTouch(View v, MotionEvent event)
                        {
                                return LoadingView.this.touchConsumed;
                        }});
        }
        
        private void show()
        {
                visible = true;
                view.setVisibility(View.VISIBLE);
                // The succeeded and failed states show a still icon, so the spinner is not started
                // for them.
                if(this.STATE_LOADING == state || this.STATE_PROCESS == state)
                {
                        spinner.startSpin();
                }
        }
        
        /**
         * A value matching no case leaves the child views as they were, but the text is still set
         * and the overlay is still shown. For example, STATE_PROCESS shows the spinner and a
         * progress bar reset to 0, then show starts the spinner.
         */
        public void setState(int myState, String messageText)
        {
                state = myState;
                switch(state)
                {
                        case STATE_LOADING:
                                spinner.setVisibility(View.VISIBLE);
                                icon.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                break;
                        case STATE_PROCESS:
                                spinner.setVisibility(View.VISIBLE);
                                icon.setVisibility(View.GONE);
                                progressBar.setProgress(0);
                                progressBar.setVisibility(View.VISIBLE);
                                break;
                        case STATE_SUCCEED:
                                spinner.setVisibility(View.GONE);
                                icon.setVisibility(View.VISIBLE);
                                icon.setImageResource(R.drawable.loading_icon_ok); 
                                progressBar.setVisibility(View.GONE);
                                break;
                        case STATE_FAILED:
                                spinner.setVisibility(View.GONE);
                                icon.setVisibility(View.VISIBLE);
                                icon.setImageResource(R.drawable.loading_icon_error); 
                                progressBar.setVisibility(View.GONE);
                                break;
                }
                        titleText.setText(messageText);
                show();
        }
        
        /**
         * Resolves the message id through the application context and passes the text to setState.
         */
        public void setStateWithRes(int myState, int messageTextId)
        {
            setState(myState, OnionLiveApplication.appContext.getString(messageTextId));
        }
        
        public void hide() {
                visible = false;
                view.setVisibility(View.INVISIBLE);
                spinner.stopSpin();
        }
        public boolean isShowing()
        {
                return visible;
        }
        /**
         * Returns false whenever the overlay is hidden, whatever the constructor's flag.
         */
        public boolean isDismissable()
        {
                return visible && dismissable;
        }
        
        /**
         * State codes for setState; show starts the spinner only for the first two.
         */
        public static final int STATE_LOADING = 1;
        public static final int STATE_PROCESS = 2;
        public static final int STATE_SUCCEED = 3;
        public static final int STATE_FAILED  = 4;
}

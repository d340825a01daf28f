/*
 * Receiver that makes its presenter reload the banner settings whenever an intent with the banner
 * action arrives. The presenter registers it for that action in its constructor and unregisters it
 * in onDestroy.
 */
package com.cmcm.onionlive.ui.interest.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BannerReceiver extends BroadcastReceiver {

    static final String ACTION_BANNER_TAG = "banner_tag";

    final InterestListPresenter presenter;

   BannerReceiver(InterestListPresenter presenter){
       super();
       this.presenter = presenter;
   }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_BANNER_TAG.equals(intent.getAction())) {
            presenter.refreshBanner();
        }
    }
}

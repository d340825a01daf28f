/*
 * When a stub inflates, routes clicks on the retry button in the inflated layout to the
 * controller, whose onClick reloads.
 */
package com.cmcm.onionlive.ui.page.controller;

import android.view.View;
import android.view.ViewStub;

import com.cmcm.onionlive.R;

class RetryInflateListener implements ViewStub.OnInflateListener {
	MePageController controller;

	@Override
	public void onInflate(ViewStub stub, View inflated) {
		inflated.findViewById(R.id.btn_retry).setOnClickListener(controller);
	}
}

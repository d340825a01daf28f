/*
 * Keeps a context, the shared ServerAddress client and a payment status path built from baseUrl;
 * only a constructor is defined.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;

import com.cmcm.cloud.user.core.server.ServerAddress;

public class PaymentStatusRequest {
	private static final String paymentStatusPath = ServerAddress.baseUrl + "/payment/status";

    private Context context = null;
    private ServerAddress netClient = null;

    public PaymentStatusRequest(Context context) {
		this.context = context;
        this.netClient = ServerAddress.getInstance();
	}
}

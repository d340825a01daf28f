/*
 * Delivers one user info lookup result; cancelled marks an abandoned request.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.net.KsyUserInfoResponse;

public interface UserInfoCallback {
    void onUserInfoResult(boolean cancelled, KsyUserInfoResponse ksyUserInfoResponse);
}

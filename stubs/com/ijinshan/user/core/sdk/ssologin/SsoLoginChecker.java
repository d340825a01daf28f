// Stand-in for the account single-sign-on SDK (a vendor sign-in service that no package registry
// serves). A shared session would come from the vendor's other apps; none is installed here, so
// there is never one.
package com.ijinshan.user.core.sdk.ssologin;

import android.content.Context;

public class SsoLoginChecker {
    public static boolean isLoggedIn(Context context) {
        return false;
    }
}

// Stand-in for the vendor platform library's bootstrap (a vendor SDK that no package registry
// serves). Nothing in the app reads what it sets up, so it does nothing.
package com.cmcm;

import android.content.Context;

public class AppBootstrap {
    public static void init(Context context) {
    }
}

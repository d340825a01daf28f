// Stand-in for the vendor SDK initialiser that the app calls at start (a vendor SDK that no package
// registry serves). Nothing in the app reads what it sets up, so it does nothing.
package com.cmcm.sdk.init;

public class Initializer {
    public static void init() {
    }
}

/*
 * Keeps one application-wide Context in a static field that is read and written under the class
 * lock.
 */
package com.cmcm.cloud.common.registry;

import android.content.Context;

public class ContextHolder {
    private static Context context=null;
    public synchronized static void setContext(Context pContext){context=pContext;}
    public synchronized static Context getContext(){  return context;}

}

/*
 * Keyed background work; the key is used to dedupe runs, cache results and label logs.
 */
package com.cmcm.onionlive.utils;

public abstract class Task<T> {

    public abstract String getKey();

    protected abstract T doInBackground(T cacheValue);

    protected void onCancelled() {

    }

    @Override
    public String toString() {
        return getKey();
    }
}

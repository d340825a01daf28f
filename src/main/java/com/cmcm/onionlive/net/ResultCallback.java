/*
 * Generic callback type with no members, passed unchanged into HttpRequest by RequestExecutor.
 */
package com.cmcm.onionlive.net;

public interface ResultCallback<T> {
}

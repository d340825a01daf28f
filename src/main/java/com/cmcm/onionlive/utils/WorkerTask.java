/*
 * Callable base holding a params array; concrete subclasses implement call.
 */
package com.cmcm.onionlive.utils;

import java.util.concurrent.Callable;

abstract class WorkerTask<Params, Result> implements Callable<Result> {
    Params[] params;
}

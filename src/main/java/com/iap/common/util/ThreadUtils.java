package com.iap.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The billing client's worker threads, for waits that must stay off the main thread.
 */
public abstract class ThreadUtils {

    public static final Executor executor = Executors.newCachedThreadPool();
}

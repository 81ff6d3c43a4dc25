/*
 * Wraps a Runnable so that every Throwable it raises is printed, then either swallowed or rethrown
 * as unchecked.
 */
package com.zalvolia.android.commons;

public class WMSafeRunnable implements Runnable {
    private Runnable delegate;
    private boolean throwRuntimeExceptions;


    public WMSafeRunnable(Runnable aDelegate, boolean aThrowRuntimeExceptions) {
        delegate = aDelegate;
        throwRuntimeExceptions = aThrowRuntimeExceptions;
    }

    @Override
    public void run() {
        try {
            delegate.run();
        } catch (Throwable err) {
            err.printStackTrace();
            // RuntimeExceptions are rethrown as they are; checked exceptions and Errors are
            // wrapped in a new RuntimeException.
            if (throwRuntimeExceptions) {
                if (err instanceof  RuntimeException) {
                    throw (RuntimeException)err;
                } else {
                    throw new RuntimeException(err);
                }
            }
        }
    }
}

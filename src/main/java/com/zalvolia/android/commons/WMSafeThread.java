/*
 * A Thread whose Runnable is wrapped so that any Throwable it raises is printed and swallowed.
 */
package com.zalvolia.android.commons;

public class WMSafeThread extends Thread {
    public WMSafeThread(Runnable aRunnable) {
        super(new WMSafeRunnable(aRunnable, false));
    }

    private WMSafeThread(Runnable aRunnable, boolean aThrowRuntimeExceptions) {
        super(new WMSafeRunnable(aRunnable, aThrowRuntimeExceptions));
    }


}

/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean;

public class ConnectionError {
    private final Throwable mThrowable;
    private final boolean mRetry;

    public ConnectionError(Throwable throwable, boolean retry) {
        mThrowable = throwable;
        mRetry = retry;
    }

    public Throwable getThrowable() { return mThrowable; }

    public boolean isRetry() { return mRetry; }
}

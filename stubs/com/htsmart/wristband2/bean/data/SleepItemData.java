/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean.data;

public class SleepItemData {
    private final long mStartTime, mEndTime;
    private final int mStatus;

    public SleepItemData(long startTime, long endTime, int status) {
        mStartTime = startTime;
        mEndTime = endTime;
        mStatus = status;
    }

    public long getStartTime() { return mStartTime; }

    public long getEndTime() { return mEndTime; }

    public int getStatus() { return mStatus; }
}

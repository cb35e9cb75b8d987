/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean.data;

public class StepData {
    private final long mTimeStamp;
    private final int mStep;
    private final float mDistance, mCalories;

    public StepData(long timeStamp, int step, float distance, float calories) {
        mTimeStamp = timeStamp;
        mStep = step;
        mDistance = distance;
        mCalories = calories;
    }

    public long getTimeStamp() { return mTimeStamp; }

    public int getStep() { return mStep; }

    public float getDistance() { return mDistance; }

    public float getCalories() { return mCalories; }
}

/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean.data;

public class SportItem {
    private final int mDuration, mSteps, mHeartRate;
    private final float mDistance, mCalories;

    public SportItem(int duration, float distance, float calories, int steps, int heartRate) {
        mDuration = duration;
        mDistance = distance;
        mCalories = calories;
        mSteps = steps;
        mHeartRate = heartRate;
    }

    public int getDuration() { return mDuration; }

    public float getDistance() { return mDistance; }

    public float getCalories() { return mCalories; }

    public int getSteps() { return mSteps; }

    public int getHeartRate() { return mHeartRate; }
}

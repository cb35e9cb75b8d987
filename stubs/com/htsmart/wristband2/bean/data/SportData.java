/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean.data;

import java.util.List;

public class SportData {
    private final long mTimeStamp;
    private final int mSportType, mDuration, mSteps;
    private final float mDistance, mCalories;
    private final List<SportItem> mItems;

    public SportData(long timeStamp, int sportType, int duration, float distance, float calories, int steps,
                     List<SportItem> items) {
        mTimeStamp = timeStamp;
        mSportType = sportType;
        mDuration = duration;
        mDistance = distance;
        mCalories = calories;
        mSteps = steps;
        mItems = items;
    }

    public long getTimeStamp() { return mTimeStamp; }

    public int getSportType() { return mSportType; }

    public int getDuration() { return mDuration; }

    public float getDistance() { return mDistance; }

    public float getCalories() { return mCalories; }

    public int getSteps() { return mSteps; }

    public List<SportItem> getItems() { return mItems; }
}

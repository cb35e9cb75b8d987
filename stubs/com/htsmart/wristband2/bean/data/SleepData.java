/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean.data;

import java.util.List;

public class SleepData {
    private final long mTimeStamp;
    private final List<SleepItemData> mItems;

    public SleepData(long timeStamp, List<SleepItemData> items) {
        mTimeStamp = timeStamp;
        mItems = items;
    }

    public long getTimeStamp() { return mTimeStamp; }

    public List<SleepItemData> getItems() { return mItems; }
}

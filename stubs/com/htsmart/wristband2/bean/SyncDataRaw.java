/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean;

import java.util.List;

/** Records of one data type as the watch stores them; their byte layouts are in SyncDataParser. */
public class SyncDataRaw {
    private final int mDataType;
    private final List<byte[]> mDatas;
    private final int mConfig;

    public SyncDataRaw(int dataType, List<byte[]> datas, int config) {
        mDataType = dataType;
        mDatas = datas;
        mConfig = config;
    }

    public int getDataType() { return mDataType; }

    public List<byte[]> getDatas() { return mDatas; }

    public int getConfig() { return mConfig; }
}

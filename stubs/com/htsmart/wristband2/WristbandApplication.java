/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2;

import android.app.Application;

import com.polidea.rxandroidble2.RxBleClient;

public class WristbandApplication {
    static boolean sDebugEnable;
    private static RxBleClient sRxBleClient;
    private static WristbandManager sWristbandManager;

    public static void init(Application application) {
        sRxBleClient = RxBleClient.create(application);
        sWristbandManager = new WristbandManager();
    }

    public static void setDebugEnable(boolean enable) {
        sDebugEnable = enable;
    }

    public static WristbandManager getWristbandManager() {
        return sWristbandManager;
    }

    public static RxBleClient getRxBleClient() {
        return sRxBleClient;
    }
}

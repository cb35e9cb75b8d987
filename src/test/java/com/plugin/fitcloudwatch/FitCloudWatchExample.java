/*
 * Runs one scripted session of the module through UniHost with printing on, so its output is a
 * transcript of each call, callback answer and event rather than a set of checks. The watch's side
 * is played on the SDK's manager, which supplies measurements for real-time data and stored
 * records for the sync, each delivered to the page by idling the main looper.
 */
package com.plugin.fitcloudwatch;

import static java.util.Collections.singletonList;

import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.SyncDataRaw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the uni-app host runs every job once while the watch plays its part (mvn -q test -Dtest=FitCloudWatchExample). */
@RunWith(RobolectricTestRunner.class)
public class FitCloudWatchExample {

    @Test
    public void run() throws Exception {
        // true makes say print each line; the tests pass false.
        UniHost host = new UniHost(true);
        UniHost.allowBluetooth(true);
        host.call("startScan", "{}");
        UniHost.advertise("C0:FF:EE:00:00:01", "FLink-W1", -48);
        UniHost.advertise("AB:CD:EF:12:34:56", "Headset", -70);
        host.call("stopScan", "{}");
        // This call has no mac, so it is answered with an error, as the tests expect for a missing
        // mac.
        host.call("connect", "{}");
        // Binds user 42, which lets the unbind below succeed.
        host.call("connect", "{\"mac\":\"C0:FF:EE:00:00:01\",\"userId\":\"42\",\"isBind\":true,\"sex\":true,"
                + "\"age\":30,\"height\":175,\"weight\":70}");
        host.call("getConnectionState", "{}");
        host.call("startRealTimeData", "{\"heartRate\":true,\"oxygen\":true}");

        WristbandManager watch = WristbandApplication.getWristbandManager();
        host.say("watch measures heart rate 72, oxygen 98, blood pressure 80/120, respiratory rate 16");
        watch.measure(72, 98, 80, 120, 16);
        UniHost.idle();
        host.call("stopRealTimeData", "{}");

        host.say("watch stores a day of steps, a night of sleep and a run");
        watch.store(new SyncDataRaw(0x01, singletonList(UniHost.record(1765411200, 8042, 5.6f, 320.5f)), 0));
        watch.store(new SyncDataRaw(0x02, singletonList(UniHost.record(1765386000,
                1765386000, 1765391400, (byte) 1, 1765391400, 1765398000, (byte) 2)), 0));
        // Both heart rates are read back unsigned: (byte) 128 holds -128 and comes out as 128.
        watch.store(new SyncDataRaw(0x10, singletonList(UniHost.record(1765443600, (byte) 1, 1800, 4.2f, 260f, 5200,
                900, 2.0f, 125f, 2500, (byte) 128, 900, 2.2f, 135f, 2700, (byte) 142)), 0));
        host.call("syncData", "{}");
        host.call("unbind", "{}");
        host.call("disconnect", "{}");
        host.say("onActivityDestroy");
        host.module.onActivityDestroy();
    }
}

/*
 * Checks the module that UniHost loads against the stubbed SDK under Robolectric. Each test calls
 * JS methods through host.call, plays the watch on the manager that WristbandApplication hands out
 * once connect has answered, and checks the callback answers and the global events that
 * host.events records per name. Events reach the page through the main looper, so a test idles it
 * after the watch acts and before reading them. A new host per test gives new event lists, while
 * the SDK's static manager and client outlive a test.
 */
package com.plugin.fitcloudwatch;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSONObject;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.SyncDataRaw;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitCloudWatchModuleTest {
    /**
     * Upper case here; the scan test asks for OTHER in lower case to show that a lower-case mac
     * still matches.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";
    private static final String OTHER = "AB:CD:EF:12:34:56";
    /**
     * Only a mac: the watch connects without binding a user, so an unbind after it fails.
     */
    private static final String CONNECT = "{\"mac\":\"" + MAC + "\"}";

    private UniHost host;

    @Before
    public void setUp() throws Exception {
        // Robolectric makes a new Application and BluetoothAdapter for each test, and the module starts the SDK once
        // a process: once it has, start it again on this test's Application, as the app's new process would
        if (WristbandApplication.getRxBleClient() != null) {
            WristbandApplication.init(RuntimeEnvironment.getApplication());
        }
        // Granted again for each test, since each gets a new Application; the refused-scan test
        // denies them afterwards.
        UniHost.allowBluetooth(true);
        host = new UniHost(false);
    }

    /**
     * Returns the live list, so a list fetched before a call grows as events arrive; a name
     * outside UniHost.EVENTS gives null.
     */
    private List<JSONObject> events(String event) {
        return host.events.get(event);
    }

    /**
     * Throws IndexOutOfBoundsException when no such event has come.
     */
    private JSONObject last(String event) {
        List<JSONObject> list = events(event);
        return list.get(list.size() - 1);
    }

    private String message(List<JSONObject> answers) {
        return answers.get(answers.size() - 1).getString("message");
    }

    /**
     * Returns only once connect has answered "Connecting..."; the returned manager is the static
     * one, which the stub moves to CONNECTED within connect.
     */
    private WristbandManager connectedWatch(String options) throws Exception {
        assertEquals("Connecting...", message(host.call("connect", options)));
        return WristbandApplication.getWristbandManager();
    }

    /** The reading that reaches the page when the watch measures, once real-time data is started with these options. */
    private JSONObject reading(String options) throws Exception {
        WristbandManager watch = connectedWatch(CONNECT);
        host.call("startRealTimeData", options);
        watch.measure(72, 98, 80, 120, 16);
        // Idling delivers the reading to the page; without it last would find no event.
        UniHost.idle();
        return last("onFitCloudRealTimeData");
    }

    @Test
    public void scanReportsFLinkWatchesOrTheAskedMacUntilStopped() throws Exception {
        // Taken before the scan starts, this list keeps growing through the whole test.
        List<JSONObject> found = events("onFitCloudDeviceFound");
        assertEquals("Scan started", message(host.call("startScan", "{}")));
        UniHost.advertise(MAC, "FLink-W1", -48);
        UniHost.advertise(OTHER, "Headset", -70);
        // Only the FLink watch counts: with no mac asked, the headset's advertisement is dropped.
        assertEquals(1, found.size());
        assertEquals("FLink-W1", found.get(0).getString("name"));
        assertEquals(MAC, found.get(0).getString("mac"));
        assertEquals(-48, found.get(0).getIntValue("rssi"));

        host.call("stopScan", "{}");
        // scanCallbacks(false) polls up to 100 times, 20 ms apart, for the scan to leave the
        // platform's scanner.
        assertTrue(UniHost.scanCallbacks(false).isEmpty());
        host.call("startScan", "{\"mac\":\"" + OTHER.toLowerCase() + "\"}");
        UniHost.advertise(MAC, "FLink-W1", -48);
        UniHost.advertise(OTHER, "Headset", -70);
        // Now only the asked headset is added, taking the list from 1 to 2; the FLink watch is not
        // reported.
        assertEquals(2, found.size());
        assertEquals("Headset", found.get(1).getString("name"));

        host.call("stopScan", "{}");
        assertTrue(UniHost.scanCallbacks(false).isEmpty());
    }

    @Test
    public void connectReportsTheLinkAndItsDevice() throws Exception {
        // Names the device on Robolectric's shadow so that getConnectionState has a name to
        // report.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setName("FLink-W1");
        connectedWatch(CONNECT);
        assertEquals("CONNECTED", last("onFitCloudConnectionStateChanged").getString("state"));
        assertEquals(MAC, last("onFitCloudConnectionStateChanged").getString("mac"));
        JSONObject state = host.call("getConnectionState", "{}").get(0);
        assertEquals("CONNECTED", state.getString("state"));
        assertEquals(MAC, state.getString("mac"));
        assertEquals("FLink-W1", state.getString("name"));
    }

    @Test
    public void disconnectEndsTheLink() throws Exception {
        connectedWatch(CONNECT);
        assertEquals("Disconnected", message(host.call("disconnect", "{}")));
        assertEquals("DISCONNECTED", last("onFitCloudConnectionStateChanged").getString("state"));
        assertEquals("DISCONNECTED", host.call("getConnectionState", "{}").get(0).getString("state"));
    }

    @Test
    public void unbindSucceedsOnlyForABoundUser() throws Exception {
        // Binds user 42, so the first unbind finds a bound user.
        connectedWatch("{\"mac\":\"" + MAC + "\",\"userId\":\"42\",\"isBind\":true}");
        assertEquals("Unbind success", message(host.call("unbind", "{}")));
        // Reconnecting without isBind binds nobody, and the unbind above has already cleared user
        // 42, so this unbind gets false.
        connectedWatch(CONNECT);
        List<JSONObject> answers = host.call("unbind", "{}");
        assertEquals(-1, answers.get(0).getIntValue("code"));
        assertEquals("Unbind failed", message(answers));
    }

    @Test
    public void realTimeDataCarriesTheAskedKindsUntilStopped() throws Exception {
        // Only oxygen and blood pressure are asked for: of measure(72, 98, 80, 120, 16) the stub
        // passes 98, 80 and 120 and zeroes heart rate and respiratory rate.
        JSONObject data = reading("{\"oxygen\":true,\"bloodPressure\":true}");
        assertEquals(0, data.getIntValue("heartRate"));
        assertEquals(98, data.getIntValue("oxygen"));
        assertEquals(80, data.getIntValue("diastolicPressure"));
        assertEquals(120, data.getIntValue("systolicPressure"));
        assertEquals(0, data.getIntValue("respiratoryRate"));

        host.call("stopRealTimeData", "{}");
        // A new measurement after the stop must add nothing, leaving the count at 1.
        WristbandApplication.getWristbandManager().measure(75, 97, 81, 121, 17);
        UniHost.idle();
        assertEquals(1, events("onFitCloudRealTimeData").size());
    }

    @Test
    public void syncDeliversStoredStepSleepAndSportRecords() throws Exception {
        WristbandManager watch = connectedWatch(CONNECT);
        // Type 0x01 step record: timestamp, steps, distance and calories, laid out by
        // UniHost.record.
        watch.store(new SyncDataRaw(0x01, singletonList(UniHost.record(1765411200, 8042, 5.5f, 320.5f)), 0));
        watch.store(new SyncDataRaw(0x02, singletonList(UniHost.record(1765386000,
                1765386000, 1765391400, (byte) 1, 1765391400, 1765398000, (byte) 2)), 0));
        // Type 0x10 sport record: sport type 7, its totals, then one item whose (byte) 142 heart
        // rate is read back unsigned as 142.
        watch.store(new SyncDataRaw(0x10, singletonList(UniHost.record(1765443600, (byte) 7, 1800, 4.25f, 260f, 5200,
                900, 2.0f, 125f, 2500, (byte) 142)), 0));
        assertEquals("Sync complete", message(host.call("syncData", "{}")));

        JSONObject step = last("onFitCloudStepData").getJSONArray("stepData").getJSONObject(0);
        assertEquals(1765411200L, step.getLongValue("timestamp"));
        assertEquals(8042, step.getIntValue("steps"));
        // 320.5 and 4.25 are exact in a float, so these compare with delta 0.
        assertEquals(320.5f, step.getFloatValue("calories"), 0);
        JSONObject sleep = last("onFitCloudSleepData").getJSONArray("sleepData").getJSONObject(0);
        assertEquals(2, sleep.getJSONArray("items").size());
        assertEquals(1765398000L, sleep.getJSONArray("items").getJSONObject(1).getLongValue("endTime"));
        assertEquals(2, sleep.getJSONArray("items").getJSONObject(1).getIntValue("status"));
        JSONObject sport = last("onFitCloudSportData").getJSONArray("sportData").getJSONObject(0);
        assertEquals(7, sport.getIntValue("sportType"));
        assertEquals(4.25f, sport.getFloatValue("distance"), 0);
        assertEquals(142, sport.getJSONArray("items").getJSONObject(0).getIntValue("heartRate"));
    }

    @Test
    public void activityDestroyLetsGoOfEverything() throws Exception {
        WristbandManager watch = connectedWatch(CONNECT);
        host.call("startScan", "{}");
        // With {} real-time data asks for heart rate, so the measurement below would reach the
        // page unless destroy stops it.
        host.call("startRealTimeData", "{}");
        // Waits until the scan is registered, so the emptiness checked after destroy comes from
        // the module.
        UniHost.scanCallbacks(true);
        // States are counted before destroy; the close below would add a DISCONNECTED event if the
        // module still listened.
        int states = events("onFitCloudConnectionStateChanged").size();

        host.module.onActivityDestroy();
        UniHost.idle();
        assertTrue(UniHost.scanCallbacks(false).isEmpty());
        watch.measure(72, 98, 80, 120, 16);
        watch.close();
        UniHost.idle();
        assertTrue(events("onFitCloudRealTimeData").isEmpty());
        assertEquals(states, events("onFitCloudConnectionStateChanged").size());
    }

    @Test
    public void connectRejectsAMissingOrMalformedMac() throws Exception {
        // A missing mac is code -1; the malformed "C0-FF-EE" below is -3.
        List<JSONObject> answers = host.call("connect", "{\"userId\":\"42\"}");
        assertEquals(-1, answers.get(0).getIntValue("code"));
        assertEquals("Missing mac address", message(answers));
        answers = host.call("connect", "{\"mac\":\"C0-FF-EE\"}");
        assertEquals(-3, answers.get(0).getIntValue("code"));
        assertTrue(message(answers).startsWith("Bluetooth device error"));
    }

    @Test
    public void jobsThatNeedALinkAnswerMinusOneWithoutOne() throws Exception {
        // Each job with no connected watch answers -1; disconnect's message differs from the other
        // three.
        String[][] cases = {{"disconnect", "Not connected"}, {"unbind", "Device not connected"},
                {"startRealTimeData", "Device not connected"}, {"syncData", "Device not connected"}};
        for (String[] c : cases) {
            List<JSONObject> answers = host.call(c[0], "{}");
            assertEquals(c[0], -1, answers.get(0).getIntValue("code"));
            assertEquals(c[0], c[1], message(answers));
        }
    }

    @Test
    public void realTimeDataAsksForHeartRateWhenNoKindIsAsked() throws Exception {
        // Empty options: measure's heart rate 72 comes through and oxygen stays 0.
        JSONObject data = reading("{}");
        assertEquals(72, data.getIntValue("heartRate"));
        assertEquals(0, data.getIntValue("oxygen"));
    }

    @Test
    public void aSecondSyncWhileOneRunsIsRefused() throws Exception {
        connectedWatch(CONNECT);
        final List<Object> first = new ArrayList<>();
        // As the bridge calls it, before the main looper delivers the sync's end
        ((FitCloudWatchModule) host.module).syncData(new JSONObject(), new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                first.add(data);
            }
        });
        List<JSONObject> second = host.call("syncData", "{}");
        assertEquals(-1, second.get(0).getIntValue("code"));
        assertEquals("Syncing in progress", message(second));
        // Only now, after host.call has idled, has the first sync answered.
        assertEquals("Sync complete", ((JSONObject) first.get(0)).getString("message"));
    }

    @Test
    public void aLostLinkIsReportedWithItsCauseAndRetry() throws Exception {
        WristbandManager watch = connectedWatch(CONNECT);
        // The stub emits the error and moves the state to CONNECTING when retry is set,
        // DISCONNECTED otherwise.
        watch.loseLink(new IOException("GATT error 133"), true);
        UniHost.idle();
        assertEquals("GATT error 133", last("onFitCloudConnectionError").getString("error"));
        assertTrue(last("onFitCloudConnectionError").getBooleanValue("isRetry"));

        // With no cause the module reports a fixed message.
        watch.loseLink(null, false);
        UniHost.idle();
        assertEquals("Unknown connection error", last("onFitCloudConnectionError").getString("error"));
        assertEquals(false, last("onFitCloudConnectionError").getBooleanValue("isRetry"));
    }

    @Test
    public void aScanThatThePlatformRefusesIsReported() throws Exception {
        // Denies the Bluetooth and location permissions while leaving location and Bluetooth on.
        UniHost.allowBluetooth(false);
        List<JSONObject> answers = host.call("startScan", "{}");
        assertEquals(1, events("onFitCloudScanError").size());
        // Code -2 marks the refused scan, unlike -1 for a missing link and -3 for a bad mac.
        assertEquals(-2, answers.get(answers.size() - 1).getIntValue("code"));
        assertTrue(message(answers).startsWith("Scan failed: "));
    }
}

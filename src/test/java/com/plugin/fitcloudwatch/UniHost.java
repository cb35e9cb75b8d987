package com.plugin.fitcloudwatch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the uni-app host under Robolectric for the example and the tests: loads the module that the plug-in's
 * registration names, listens to its global events, and calls its @UniJSMethod methods by their JS name.
 */
class UniHost {
    /**
     * Only these events are recorded. For an event not listed, events.get gives null.
     */
    static final String[] EVENTS = {"onFitCloudDeviceFound", "onFitCloudScanError", "onFitCloudConnectionStateChanged",
            "onFitCloudConnectionError", "onFitCloudRealTimeData", "onFitCloudRealTimeDataError",
            "onFitCloudSleepData", "onFitCloudSportData", "onFitCloudStepData"};

    final Map<String, List<JSONObject>> events = new HashMap<>();
    final UniModule module;
    private final boolean mPrint;

    UniHost(boolean print) throws Exception {
        mPrint = print;
        // The path is relative, so it resolves against the working directory, the project root
        // under mvn.
        JSONObject registration = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("nativeplugins/FitCloudWatch/package.json")), StandardCharsets.UTF_8));
        String className = registration.getJSONObject("_dp_nativeplugin").getJSONObject("android")
                .getJSONArray("plugins").getJSONObject(0).getString("class");
        // Follows whatever class the registration names. That class needs a public no-argument
        // constructor.
        module = (UniModule) Class.forName(className).newInstance();
        // Set before any call, since the module sends its events through this instance's global
        // listeners.
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        for (final String event : EVENTS) {
            events.put(event, new ArrayList<JSONObject>());
            module.mUniSDKInstance.addGlobalEventListener(event, new UniJSCallback() {
                @Override
                public void invoke(Object data) {
                    say("event " + event + " " + JSON.toJSONString(data));
                    // Assumes every event carries a JSONObject. Any other payload throws
                    // ClassCastException.
                    events.get(event).add((JSONObject) data);
                }
            });
        }
    }

    /** As the bridge does: on the main looper (the test's own thread), then idles it; returns the callback's answers. */
    List<JSONObject> call(String method, String options) throws Exception {
        for (Method m : module.getClass().getMethods()) {
            // Matches by name alone among public methods, so the first annotated method of that
            // name is called.
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                say("call " + method + " " + options);
                final List<JSONObject> answers = new ArrayList<>();
                // An exception thrown by the method arrives wrapped in InvocationTargetException.
                m.invoke(module, JSON.parseObject(options), new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        say("callback " + JSON.toJSONString(data));
                        answers.add((JSONObject) data);
                    }
                });
                // Runs what the module posted to the main looper, so answers and events sent from
                // there are in before returning.
                idle();
                return answers;
            }
        }
        throw new NoSuchMethodException(method);
    }

    void say(String line) {
        if (mPrint) {
            System.out.println(line);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the platform asks of a scan: the app's Bluetooth and location permissions, location on, Bluetooth on. */
    static void allowBluetooth(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        // Set whether or not access is allowed, so a refused scan comes only from the permissions.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The scan callbacks registered with the platform's scanner, once there are some (or none, as asked), or after 2 s. */
    static Set<ScanCallback> scanCallbacks(boolean registered) throws InterruptedException {
        // 100 rounds of 20 ms give the 2 s. After that the set is returned as it is, so callers
        // must assert on it.
        for (int i = 0; ; i++) {
            Set<ScanCallback> callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
            if (callbacks.isEmpty() != registered || i == 100) {
                return callbacks;
            }
            Thread.sleep(20);
            // Lets main-looper work that registers or drops a callback run between checks.
            idle();
        }
    }

    /** A watch's advertisement, handed to the scan callbacks that are registered with the platform's scanner. */
    static void advertise(String mac, String name, int rssi) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (ScanCallback callback : scanCallbacks(true)) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, ScanRecord.parseFromBytes(new byte[0]), rssi, System.nanoTime()));
        }
        idle();
    }

    /** One record in SyncDataParser's layout: a Byte as u8, a Float as float, an Integer as int. */
    static byte[] record(Object... fields) {
        // 256 bytes is the most a record can take; a larger one throws BufferOverflowException. A
        // step record takes 4 + 4 + 4 + 4 = 16.
        ByteBuffer buffer = ByteBuffer.allocate(256);
        for (Object field : fields) {
            if (field instanceof Byte) {
                buffer.put((Byte) field);
            } else if (field instanceof Float) {
                buffer.putFloat((Float) field);
            } else {
                // Anything else must be an Integer: a Long throws ClassCastException. Timestamps
                // such as 1765411200 still fit below 2^31.
                buffer.putInt((Integer) field);
            }
        }
        // Trimmed to the bytes written, since the parser reads items until none remain.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}

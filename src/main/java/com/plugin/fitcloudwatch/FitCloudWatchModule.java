/*
 * Bridges a uni-app JavaScript layer to a wristband SDK, exposing scan, connect, disconnect,
 * unbind, real-time health readings and history sync as JS-callable methods. Most methods call
 * ensureInitialized first, which starts the SDK once per process and subscribes this module to
 * connection state and error streams. Results come back two ways: a one-shot callback with a
 * numeric code and message, and named global events for streamed data such as found devices,
 * readings and synced records. Each long-running stream is held in its own Disposable field so
 * that restarting, stopping or destroying the activity can cancel it.
 */
package com.plugin.fitcloudwatch;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.ConnectionError;
import com.htsmart.wristband2.bean.ConnectionState;
import com.htsmart.wristband2.bean.HealthyDataResult;
import com.htsmart.wristband2.bean.SyncDataRaw;
import com.htsmart.wristband2.bean.data.SleepData;
import com.htsmart.wristband2.bean.data.SleepItemData;
import com.htsmart.wristband2.bean.data.SportData;
import com.htsmart.wristband2.bean.data.SportItem;
import com.htsmart.wristband2.bean.data.StepData;
import com.htsmart.wristband2.packet.SyncDataParser;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FitCloudWatchModule extends UniModule {

    private static final String TAG = "FitCloudWatchModule";
    /**
     * Static, so the SDK is initialised once per process and shared by every module instance; it
     * is never reset, including in onActivityDestroy.
     */
    private static boolean isInitialized = false;

    /**
     * Each field holds at most one live subscription of its kind; starting a new scan or real-time
     * stream disposes the old one first, and onActivityDestroy disposes all five.
     */
    private Disposable mScanDisposable;
    private Disposable mStateDisposable;
    private Disposable mErrorDisposable;
    private Disposable mRealTimeDataDisposable;
    private Disposable mSyncDisposable;

    /**
     * Lazily starts the SDK and, per module instance, attaches the connection observers that
     * forward state changes and errors as global events. It is safe to call repeatedly: the static
     * flag skips re-initialisation and the disposable check skips re-subscribing while observers
     * are live.
     */
    private void ensureInitialized() {
        Context context = mUniSDKInstance.getContext();
        // Without a context nothing is initialised and the caller carries on; startScan then
        // relies on its client null check, while other callers call straight into the manager.
        if (context == null) {
            return;
        }
        if (!isInitialized) {
            Application app = (Application) context.getApplicationContext();
            Log.d(TAG, "Initializing WristbandApplication with context: " + app);
            WristbandApplication.init(app);
            WristbandApplication.setDebugEnable(true);
            isInitialized = true;
        }

        // The error subscription is created in the same block, so both observers are (re)attached
        // together whenever the state subscription is missing or disposed, for example after
        // onActivityDestroy.
        if (mStateDisposable == null || mStateDisposable.isDisposed()) {
            WristbandManager manager = WristbandApplication.getWristbandManager();
            mStateDisposable = manager.observerConnectionState()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ConnectionState>() {
                        @Override
                        public void accept(ConnectionState state) throws Exception {
                            // A DISCONNECTED event is dropped while the manager still reports a
                            // live connection, so JS only sees a disconnect once the manager
                            // itself agrees.
                            if (state == ConnectionState.DISCONNECTED) {
                                if (WristbandApplication.getWristbandManager().isConnected()) {
                                    return;
                                }
                            }

                            JSONObject options = new JSONObject();
                            options.put("state", state.toString());
                            // Only CONNECTED events carry a mac field, and only when the manager
                            // can return the connected device; other states send just the state
                            // name.
                            if (state == ConnectionState.CONNECTED) {
                                BluetoothDevice device = WristbandApplication.getWristbandManager().getConnectedDevice();
                                if (device != null) {
                                    options.put("mac", device.getAddress());
                                }
                            }
                            mUniSDKInstance.fireGlobalEventCallback("onFitCloudConnectionStateChanged", options);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Log.e(TAG, "Connection state error", e);
                        }
                    });

            // Connection errors are forwarded with the SDK's isRetry flag so JS can tell whether
            // the SDK will retry on its own.
            mErrorDisposable = manager.observerConnectionError()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ConnectionError>() {
                        @Override
                        public void accept(ConnectionError error) throws Exception {
                            JSONObject options = new JSONObject();
                            Throwable throwable = error.getThrowable();
                            // A null throwable falls back to a fixed message, so the error field
                            // is only null if the throwable's own message is null.
                            String msg = (throwable != null) ? throwable.getMessage() : "Unknown connection error";
                            options.put("error", msg);
                            options.put("isRetry", error.isRetry());
                            mUniSDKInstance.fireGlobalEventCallback("onFitCloudConnectionError", options);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Log.e(TAG, "Connection error", e);
                        }
                    });
        }
    }

    /**
     * Starts an unfiltered BLE scan and filters results in code, emitting onFitCloudDeviceFound
     * for each matching advertisement. Because CALLBACK_TYPE_ALL_MATCHES is used, the same device
     * can be reported many times with changing rssi, so JS must de-duplicate by mac.
     */
    @UniJSMethod(uiThread = true)
    public void startScan(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        RxBleClient client = WristbandApplication.getRxBleClient();
        if (client == null) {
            invokeCallback(callback, -1, "BleClient not initialized");
            return;
        }

        // An absent, null or empty mac means no target; only a non-empty value switches the filter
        // to single-device mode.
        final String targetMac = (options != null && options.containsKey("mac"))
                ? options.getString("mac") : null;

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();

        // Any earlier scan is cancelled first, so at most one scan runs and a second call restarts
        // it with the new settings.
        if (mScanDisposable != null && !mScanDisposable.isDisposed()) {
            mScanDisposable.dispose();
        }

        // An empty ScanFilter array means the radio reports every advertiser; all matching happens
        // in the consumer below.
        mScanDisposable = client.scanBleDevices(settings, new ScanFilter[0])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScanResult>() {
                    @Override
                    public void accept(ScanResult result) throws Exception {
                        BluetoothDevice device = result.getBleDevice().getBluetoothDevice();
                        String deviceName = device.getName();
                        String deviceMac = device.getAddress();

                        // With a target MAC only that device is reported, otherwise only "FLink" devices
                        boolean shouldAdd = false;
                        if (targetMac != null && !targetMac.isEmpty()) {
                            // The MAC comparison ignores case, but the name prefix check that
                            // follows is case-sensitive, so a name of "flink-1" would be skipped.
                            if (deviceMac != null && deviceMac.equalsIgnoreCase(targetMac))
                                shouldAdd = true;
                        } else {
                            if (deviceName != null && deviceName.startsWith("FLink"))
                                shouldAdd = true;
                        }

                        if (shouldAdd) {
                            // Only devices that passed the filter reach here, so a null name is
                            // possible only in target-MAC mode; a placeholder is sent instead of
                            // null.
                            if (deviceName == null)
                                deviceName = "未知设备";

                            JSONObject deviceInfo = new JSONObject();
                            deviceInfo.put("name", deviceName);
                            deviceInfo.put("mac", deviceMac);
                            deviceInfo.put("rssi", result.getRssi());

                            mUniSDKInstance.fireGlobalEventCallback("onFitCloudDeviceFound", deviceInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "Scan failed", throwable);

                        JSONObject errorInfo = new JSONObject();
                        errorInfo.put("error", throwable.getMessage());
                        mUniSDKInstance.fireGlobalEventCallback("onFitCloudScanError", errorInfo);
                        // A scan failure is reported twice, as the onFitCloudScanError event and
                        // through the callback with code -2, after the callback already received
                        // code 0 below.
                        invokeCallback(callback, -2, "Scan failed: " + throwable.getMessage());
                    }
                });

        // Reported as soon as the subscription is set up, before any device is found or any scan
        // error can arrive.
        invokeCallback(callback, 0, "Scan started");
    }

    @UniJSMethod(uiThread = true)
    public void stopScan(JSONObject options, UniJSCallback callback) {
        if (mScanDisposable != null && !mScanDisposable.isDisposed()) {
            mScanDisposable.dispose();
        }
        invokeCallback(callback, 0, "Scan stopped");
    }

    /**
     * Answers synchronously from the manager's current state rather than from the last event.
     * Unlike the other methods, the callback receives a state object with no code or message
     * fields.
     */
    @UniJSMethod(uiThread = true)
    public void getConnectionState(JSONObject options, UniJSCallback callback) {
        Log.d(TAG, "getConnectionState called by Vue");
        try {
            ensureInitialized();
            WristbandManager manager = WristbandApplication.getWristbandManager();
            JSONObject result = new JSONObject();
            // A null manager is treated the same as not connected; name may be absent even when
            // connected if no device object is returned.
            if (manager != null && manager.isConnected()) {
                result.put("state", "CONNECTED");
                BluetoothDevice device = manager.getConnectedDevice();
                if (device != null) {
                    result.put("mac", device.getAddress());
                    result.put("name", device.getName());
                }
            } else {
                result.put("state", "DISCONNECTED");
            }
            if (callback != null) {
                Log.d(TAG, "getConnectionState invoking callback with result: " + result.toString());
                callback.invoke(result);
            } else {
                Log.e(TAG, "getConnectionState callback is null!");
            }
        } catch (Exception e) {
            Log.e(TAG, "getConnectionState error", e);
            // Any exception still yields DISCONNECTED plus an error message, so JS always gets a
            // state field when a callback was supplied.
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("state", "DISCONNECTED");
                result.put("error", e.getMessage());
                callback.invoke(result);
            }
        }
    }

    /**
     * Builds the user profile the SDK needs for connect and starts the connection; the callback
     * only means the request was issued, and the real outcome arrives through the state and error
     * events set up in ensureInitialized.
     */
    @UniJSMethod(uiThread = true)
    public void connect(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        // A present key with a null value passes this check; getRemoteDevice then fails and the
        // catch below reports code -3.
        if (options == null || !options.containsKey("mac")) {
            invokeCallback(callback, -1, "Missing mac address");
            return;
        }

        String mac = options.getString("mac");
        String userId = options.getString("userId");
        // Missing userId defaults to "1000"; fastjson's getBooleanValue returns false for absent
        // keys, so isBind and sex default to false.
        if (userId == null)
            userId = "1000";

        // Missing user profile values fall back to defaults
        boolean isBind = options.getBooleanValue("isBind");
        boolean sex = options.getBooleanValue("sex");
        int age = options.getIntValue("age");
        // fastjson returns 0 for an absent key, so 0 doubles as "not supplied": {age: 0} becomes
        // 25, as does omitting age; likewise height 0 becomes 170 and weight 0 becomes 65.
        if (age == 0)
            age = 25;
        float height = options.getFloatValue("height");
        if (height == 0)
            height = 170;
        float weight = options.getFloatValue("weight");
        if (weight == 0)
            weight = 65;

        // A null default adapter means the device has no Bluetooth hardware, reported as code -2
        // before any address parsing.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            invokeCallback(callback, -2, "Bluetooth not supported");
            return;
        }

        try {
            // Android rejects a malformed address here with IllegalArgumentException, which the
            // catch turns into code -3 with the exception message.
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            WristbandManager manager = WristbandApplication.getWristbandManager();
            manager.connect(device, userId, isBind, sex, age, height, weight);
            invokeCallback(callback, 0, "Connecting...");
        } catch (Exception e) {
            Log.e(TAG, "Bluetooth device error", e);
            invokeCallback(callback, -3, "Bluetooth device error: " + e.getMessage());
        }
    }

    /**
     * Closes the manager only when connected, otherwise returns -1; the resulting DISCONNECTED
     * event still reaches JS through the state observer.
     */
    @UniJSMethod(uiThread = true)
    public void disconnect(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        WristbandManager manager = WristbandApplication.getWristbandManager();
        if (manager.isConnected()) {
            manager.close();
            invokeCallback(callback, 0, "Disconnected");
        } else {
            invokeCallback(callback, -1, "Not connected");
        }
    }

    /**
     * Requires a live connection and asks the watch to drop the user binding; the result of that
     * request, not this call, decides the callback code.
     */
    @UniJSMethod(uiThread = true)
    public void unbind(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        WristbandManager manager = WristbandApplication.getWristbandManager();
        if (!manager.isConnected()) {
            invokeCallback(callback, -1, "Device not connected");
            return;
        }
        // The returned Disposable is not stored, so this request is not cancelled by
        // onActivityDestroy.
        manager.userUnBind()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A null or false result maps to -1 and an exception to -2, keeping 0 for
                        // a confirmed true.
                        if (success != null && success) {
                            invokeCallback(callback, 0, "Unbind success");
                        } else {
                            invokeCallback(callback, -1, "Unbind failed");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "Unbind error", throwable);
                        invokeCallback(callback, -2, throwable.getMessage());
                    }
                });
    }

    /**
     * Turns boolean options into a bit mask for the SDK and streams readings as
     * onFitCloudRealTimeData events. For example, {heartRate: true, bloodPressure: true} gives 1 |
     * 4 = 5; no options or all false falls back to 1, heart rate only.
     */
    @UniJSMethod(uiThread = true)
    public void startRealTimeData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        WristbandManager manager = WristbandApplication.getWristbandManager();
        if (!manager.isConnected()) {
            invokeCallback(callback, -1, "Device not connected");
            return;
        }

        int healthyType = 0;
        if (options != null) {
            if (options.getBooleanValue("heartRate"))
                healthyType |= (1 << 0);
            if (options.getBooleanValue("oxygen"))
                healthyType |= (1 << 1);
            if (options.getBooleanValue("bloodPressure"))
                healthyType |= (1 << 2);
            if (options.getBooleanValue("respiratoryRate"))
                healthyType |= (1 << 3);
        }

        // Default to heart rate when nothing was requested
        if (healthyType == 0)
            healthyType = (1 << 0);

        // Any running real-time stream is replaced, so calling again with other options switches
        // the measured types instead of stacking streams.
        if (mRealTimeDataDisposable != null && !mRealTimeDataDisposable.isDisposed()) {
            mRealTimeDataDisposable.dispose();
        }

        mRealTimeDataDisposable = manager.openHealthyRealTimeData(healthyType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HealthyDataResult>() {
                    @Override
                    public void accept(HealthyDataResult result) throws Exception {
                        JSONObject data = new JSONObject();
                        // All five values are sent on every reading whatever was requested; fields
                        // for types not in the mask carry whatever the SDK result holds for them.
                        data.put("heartRate", result.getHeartRate());
                        data.put("oxygen", result.getOxygen());
                        data.put("diastolicPressure", result.getDiastolicPressure());
                        data.put("systolicPressure", result.getSystolicPressure());
                        data.put("respiratoryRate", result.getRespiratoryRate());
                        mUniSDKInstance.fireGlobalEventCallback("onFitCloudRealTimeData", data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "Real time data error", throwable);
                        JSONObject error = new JSONObject();
                        error.put("error", throwable.getMessage());
                        mUniSDKInstance.fireGlobalEventCallback("onFitCloudRealTimeDataError", error);
                    }
                });

        // Code 0 here means only that the stream was opened; stream failures go to
        // onFitCloudRealTimeDataError, not to this callback.
        invokeCallback(callback, 0, "Real time data started");
    }

    @UniJSMethod(uiThread = true)
    public void stopRealTimeData(JSONObject options, UniJSCallback callback) {
        // Disposing an already-finished or never-started stream is skipped, so the callback always
        // gets code 0.
        if (mRealTimeDataDisposable != null && !mRealTimeDataDisposable.isDisposed()) {
            mRealTimeDataDisposable.dispose();
        }
        invokeCallback(callback, 0, "Real time data stopped");
    }

    /**
     * Pulls stored history from the watch, turning each SyncDataRaw packet into a JSON event by
     * its data type; the callback fires once at the end, code 0 on completion or -2 on error.
     * Packets of any other type are ignored without an event.
     */
    @UniJSMethod(uiThread = true)
    public void syncData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        WristbandManager manager = WristbandApplication.getWristbandManager();
        if (!manager.isConnected()) {
            invokeCallback(callback, -1, "Device not connected");
            return;
        }
        // Rejects overlapping syncs while a previous one is live. Once the stream completes or
        // errors, RxJava's lambda subscriber reports itself disposed, so the next call can start a
        // fresh sync.
        if (mSyncDisposable != null && !mSyncDisposable.isDisposed()) {
            invokeCallback(callback, -1, "Syncing in progress");
            return;
        }

        // One sync may emit several packets, so each type's event can fire more than once before
        // the completion callback.
        mSyncDisposable = manager.syncData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SyncDataRaw>() {
                    @Override
                    public void accept(SyncDataRaw raw) throws Exception {
                        // Each branch parses with the packet's own config and flattens the SDK
                        // objects into plain JSON arrays the JS side can read.
                        if (raw.getDataType() == 0x02) {
                            // 睡眠数据：数组，每项含 timestamp 和 items，items 每项为{startTime,endTime,status}，status 为 int
                            List<SleepData> sleepDatas = SyncDataParser.parserSleepData(raw.getDatas(), raw.getConfig());
                            JSONArray sleepArray = new JSONArray();
                            // A null parse result still sends an event with an empty array, and a
                            // null items list becomes an empty items array, so JS never receives
                            // null.
                            if (sleepDatas != null) {
                                for (SleepData sd : sleepDatas) {
                                    JSONObject dayObj = new JSONObject();
                                    dayObj.put("timestamp", sd.getTimeStamp());
                                    JSONArray itemsArr = new JSONArray();
                                    List<SleepItemData> items = sd.getItems();
                                    if (items != null) {
                                        for (SleepItemData item : items) {
                                            JSONObject itemObj = new JSONObject();
                                            itemObj.put("startTime", item.getStartTime());
                                            itemObj.put("endTime", item.getEndTime());
                                            itemObj.put("status", item.getStatus());
                                            itemsArr.add(itemObj);
                                        }
                                    }
                                    dayObj.put("items", itemsArr);
                                    sleepArray.add(dayObj);
                                }
                            }
                            JSONObject sleepResult = new JSONObject();
                            sleepResult.put("sleepData", sleepArray);
                            Log.i(TAG, "Sync sleepData: " + sleepArray.toJSONString());
                            // The whole array is logged at info level before being sent, which can
                            // be large for long sleep histories.
                            mUniSDKInstance.fireGlobalEventCallback("onFitCloudSleepData", sleepResult);
                        } else if (raw.getDataType() == 0x10) {
                            // 运动数据，类型为数组
                            List<SportData> sportDatas = SyncDataParser.parserSportData(raw.getDatas(),
                                    raw.getConfig());
                            JSONArray sportArray = new JSONArray();
                            if (sportDatas != null) {
                                for (SportData sd : sportDatas) {
                                    JSONObject dayObj = new JSONObject();
                                    dayObj.put("timestamp", sd.getTimeStamp());
                                    dayObj.put("sportType", sd.getSportType());
                                    dayObj.put("duration", sd.getDuration());
                                    dayObj.put("distance", sd.getDistance());
                                    dayObj.put("calories", sd.getCalories());
                                    dayObj.put("steps", sd.getSteps());
                                    JSONArray itemsArr = new JSONArray();
                                    List<SportItem> items = sd.getItems();
                                    if (items != null) {
                                        for (SportItem item : items) {
                                            JSONObject itemObj = new JSONObject();
                                            itemObj.put("duration", item.getDuration());
                                            itemObj.put("distance", item.getDistance());
                                            itemObj.put("calories", item.getCalories());
                                            itemObj.put("steps", item.getSteps());
                                            itemObj.put("heartRate", item.getHeartRate());
                                            itemsArr.add(itemObj);
                                        }
                                    }
                                    dayObj.put("items", itemsArr);
                                    sportArray.add(dayObj);
                                }
                            }
                            JSONObject sportResult = new JSONObject();
                            sportResult.put("sportData", sportArray);
                            Log.i(TAG, "Sync sportData: " + sportArray.toJSONString());
                            // Session-level totals and per-item values use the same key names, so
                            // JS must tell them apart by nesting level.
                            mUniSDKInstance.fireGlobalEventCallback("onFitCloudSportData", sportResult);
                        } else if (raw.getDataType() == 0x01) {
                            // 计步数据，保留时间、步数、距离、热量
                            List<StepData> stepDatas = SyncDataParser.parserStepData(raw.getDatas(), raw.getConfig());
                            JSONArray stepArray = new JSONArray();
                            if (stepDatas != null) {
                                for (StepData sd : stepDatas) {
                                    JSONObject dayObj = new JSONObject();
                                    dayObj.put("timestamp", sd.getTimeStamp());
                                    dayObj.put("steps", sd.getStep());
                                    dayObj.put("distance", sd.getDistance());
                                    dayObj.put("calories", sd.getCalories());
                                    stepArray.add(dayObj);
                                }
                            }
                            JSONObject stepResult = new JSONObject();
                            stepResult.put("stepData", stepArray);
                            Log.i(TAG, "Sync stepData: " + stepArray.toJSONString());
                            // Step records have no items array, unlike sleep and sport records.
                            mUniSDKInstance.fireGlobalEventCallback("onFitCloudStepData", stepResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "Sync error", throwable);
                        // The error path and the completion action are mutually exclusive in
                        // RxJava, so the callback is invoked once per accepted sync.
                        invokeCallback(callback, -2, throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Fires only after every packet has been turned into events, so JS can
                        // treat it as the end of the data.
                        invokeCallback(callback, 0, "Sync complete");
                    }
                });
    }

    /**
     * Shared reply shape for the one-shot callbacks: code 0 for success, negative values for
     * failures, plus a readable message. A null callback is silently skipped, so JS may call any
     * method without one.
     */
    private void invokeCallback(UniJSCallback callback, int code, String message) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("message", message);
            callback.invoke(result);
        }
    }

    /**
     * Cancels every stored stream when the host activity is destroyed, including the connection
     * observers, which ensureInitialized attaches again on the next call. The watch connection
     * itself is not closed here.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Null checks cover streams that were never started; dispose on an already-disposed stream
        // has no effect.
        if (mScanDisposable != null)
            mScanDisposable.dispose();
        if (mStateDisposable != null)
            mStateDisposable.dispose();
        if (mErrorDisposable != null)
            mErrorDisposable.dispose();
        if (mRealTimeDataDisposable != null)
            mRealTimeDataDisposable.dispose();
        if (mSyncDisposable != null)
            mSyncDisposable.dispose();
    }
}

/*
 * Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from
 * FitCloudWatchModule's calls; measure, store and loseLink play the watch's side of the link.
 */
package com.htsmart.wristband2;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.htsmart.wristband2.bean.ConnectionError;
import com.htsmart.wristband2.bean.ConnectionState;
import com.htsmart.wristband2.bean.HealthyDataResult;
import com.htsmart.wristband2.bean.SyncDataRaw;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WristbandManager {
    private static final String TAG = "WristbandManager";

    private final BehaviorSubject<ConnectionState> mState = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED);
    private final PublishSubject<ConnectionError> mErrors = PublishSubject.create();
    private final PublishSubject<HealthyDataResult> mReadings = PublishSubject.create();
    private final List<SyncDataRaw> mStored = new ArrayList<>();
    private BluetoothDevice mDevice;
    private String mBoundUserId;

    public Observable<ConnectionState> observerConnectionState() {
        return mState;
    }

    public Observable<ConnectionError> observerConnectionError() {
        return mErrors;
    }

    public void connect(BluetoothDevice device, String userId, boolean isBind, boolean sex, int age, float height, float weight) {
        log("connect " + device.getAddress() + " user " + userId + " bind " + isBind);
        mDevice = device;
        mState.onNext(ConnectionState.CONNECTING);
        if (isBind) {
            mBoundUserId = userId;
        }
        mState.onNext(ConnectionState.CONNECTED);
    }

    public boolean isConnected() {
        return mState.getValue() == ConnectionState.CONNECTED;
    }

    public BluetoothDevice getConnectedDevice() {
        return isConnected() ? mDevice : null;
    }

    public void close() {
        log("close");
        mState.onNext(ConnectionState.DISCONNECTED);
    }

    public Observable<Boolean> userUnBind() {
        boolean bound = mBoundUserId != null;
        log("unbind user " + mBoundUserId);
        mBoundUserId = null;
        return Observable.just(bound);
    }

    public Observable<HealthyDataResult> openHealthyRealTimeData(final int healthyType) {
        return mReadings.map(new Function<HealthyDataResult, HealthyDataResult>() {
            @Override
            public HealthyDataResult apply(HealthyDataResult r) {
                return new HealthyDataResult(
                        (healthyType & (1 << 0)) != 0 ? r.getHeartRate() : 0,
                        (healthyType & (1 << 1)) != 0 ? r.getOxygen() : 0,
                        (healthyType & (1 << 2)) != 0 ? r.getDiastolicPressure() : 0,
                        (healthyType & (1 << 2)) != 0 ? r.getSystolicPressure() : 0,
                        (healthyType & (1 << 3)) != 0 ? r.getRespiratoryRate() : 0);
            }
        });
    }

    public Observable<SyncDataRaw> syncData() {
        return Observable.defer(new Callable<Observable<SyncDataRaw>>() {
            @Override
            public Observable<SyncDataRaw> call() {
                List<SyncDataRaw> stored = new ArrayList<>(mStored);
                mStored.clear();
                return Observable.fromIterable(stored);
            }
        });
    }

    // The watch's side

    public void measure(int heartRate, int oxygen, int diastolicPressure, int systolicPressure, int respiratoryRate) {
        mReadings.onNext(new HealthyDataResult(heartRate, oxygen, diastolicPressure, systolicPressure, respiratoryRate));
    }

    public void store(SyncDataRaw raw) {
        mStored.add(raw);
    }

    public void loseLink(Throwable cause, boolean retry) {
        log("link lost, retry " + retry);
        mErrors.onNext(new ConnectionError(cause, retry));
        mState.onNext(retry ? ConnectionState.CONNECTING : ConnectionState.DISCONNECTED);
    }

    private void log(String msg) {
        if (WristbandApplication.sDebugEnable) {
            Log.d(TAG, msg);
        }
    }
}

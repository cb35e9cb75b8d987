/* Stand-in for the FitCloud SDK (com.htsmart.wristband2, served by no registry here), written from FitCloudWatchModule's calls. */
package com.htsmart.wristband2.bean;

public class HealthyDataResult {
    private final int mHeartRate, mOxygen, mDiastolicPressure, mSystolicPressure, mRespiratoryRate;

    public HealthyDataResult(int heartRate, int oxygen, int diastolicPressure, int systolicPressure, int respiratoryRate) {
        mHeartRate = heartRate;
        mOxygen = oxygen;
        mDiastolicPressure = diastolicPressure;
        mSystolicPressure = systolicPressure;
        mRespiratoryRate = respiratoryRate;
    }

    public int getHeartRate() { return mHeartRate; }

    public int getOxygen() { return mOxygen; }

    public int getDiastolicPressure() { return mDiastolicPressure; }

    public int getSystolicPressure() { return mSystolicPressure; }

    public int getRespiratoryRate() { return mRespiratoryRate; }
}

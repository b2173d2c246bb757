/*
 * Stand-in for the wristband SDK's BLEServiceOperate: owns the Bluetooth service and connects to
 * the band. connect(address) succeeds when the address is the simulated band's (BandStandIn):
 * the band is marked connected, "ble_connected" is set in the SDK's settings file, and the
 * callback hears 20 (connected) then 6 (ready to sync). Otherwise it hears 19.
 * startLeScan(listener) looks for bands: the simulated band is found (on the main looper) until
 * stopLeScan().
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yc.pedometer.utils.GlobalVariable;

public class BLEServiceOperate {

    /** ServiceStatusCallback status: the Bluetooth service is ready. */
    private static final int SERVICE_READY = 39;

    private static BLEServiceOperate sInstance;

    private final Context mContext;
    private final BluetoothLeService mService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mScan;

    private BLEServiceOperate(Context context) {
        mContext = context;
        mService = new BluetoothLeService(context);
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        Context app = BandStandIn.appContext(context);
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new BLEServiceOperate(app);
        }
        return sInstance;
    }

    /** The stand-in's service is ready at once, so the callback hears that straight away. */
    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        if (callback != null) {
            callback.OnServiceStatuslt(SERVICE_READY);
        }
    }

    public BluetoothLeService getBleService() {
        return mService;
    }

    public void connect(String address) {
        if (address != null && address.equalsIgnoreCase(BandStandIn.address)) {
            setConnected(true);
            mService.report(true, BluetoothLeService.STATUS_CONNECTED);
            mService.report(true, BluetoothLeService.STATUS_READY_TO_SYNC);
        } else {
            setConnected(false);
            mService.report(false, BluetoothLeService.STATUS_DISCONNECTED);
        }
    }

    public void startLeScan(final DeviceScanListener listener) {
        stopLeScan();
        mScan = new Runnable() {
            @Override
            public void run() {
                mScan = null;
                listener.onDeviceFound(BandStandIn.name, BandStandIn.address);
            }
        };
        mHandler.post(mScan);
    }

    public void stopLeScan() {
        if (mScan != null) {
            mHandler.removeCallbacks(mScan);
            mScan = null;
        }
    }

    public void disConnect() {
        mService.stopRateTest();
        if (BandStandIn.connected) {
            setConnected(false);
            mService.report(true, BluetoothLeService.STATUS_DISCONNECTED);
        }
    }

    private void setConnected(boolean connected) {
        BandStandIn.connected = connected;
        mContext.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit()
                .putBoolean("ble_connected", connected).commit();
    }
}

/*
 * Stand-in for the wristband SDK's WriteCommandToBLE: commands written to the band. Only a
 * connected band (BandStandIn.connected) takes them; each one it takes is added to
 * BandStandIn.commands. The band answers from what BandStandIn holds:
 * - sendToReadBLEVersion / sendToReadBLEBattery broadcast READ_BLE_VERSION_ACTION
 *   ("get_ble_version") / READ_BATTERY_ACTION ("get_ble_battery");
 * - syncAllStepData gives the steps to the step listener, then reports 2;
 * - syncAllSleepData tells the sleep listener, then reports 5;
 * - syncAllRateData gives the heart rate to the rate listener, reports 23, then syncs the band's
 *   clock and reports 10;
 * - sendRateTestCommand(2) starts a heart-rate test (one reading after a moment, on the main
 *   looper), sendRateTestCommand(1) stops it;
 * - the reminder, step-length/weight and alarm settings are only recorded.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.content.Intent;

import com.yc.pedometer.utils.GlobalVariable;

public class WriteCommandToBLE {

    private static final int RATE_TEST_STOP = 1;
    private static final int RATE_TEST_START = 2;

    private final Context mContext;

    public WriteCommandToBLE(Context context) {
        mContext = BandStandIn.appContext(context);
    }

    public void sendRateTestCommand(int command) {
        if (!write("sendRateTestCommand", command)) {
            return;
        }
        if (command == RATE_TEST_START) {
            service().startRateTest();
        } else if (command == RATE_TEST_STOP) {
            service().stopRateTest();
        }
    }

    public void sendToReadBLEVersion() {
        if (!write("sendToReadBLEVersion")) {
            return;
        }
        Intent intent = new Intent(GlobalVariable.READ_BLE_VERSION_ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("get_ble_version", BandStandIn.version);
        mContext.sendBroadcast(intent);
    }

    public void sendToReadBLEBattery() {
        if (!write("sendToReadBLEBattery")) {
            return;
        }
        Intent intent = new Intent(GlobalVariable.READ_BATTERY_ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("get_ble_battery", BandStandIn.battery);
        mContext.sendBroadcast(intent);
    }

    public void syncAllStepData() {
        if (!write("syncAllStepData")) {
            return;
        }
        DataProcessing.getInstance(mContext).reportSteps(BandStandIn.steps);
        service().report(true, BluetoothLeService.STATUS_STEP_SYNC_DONE);
    }

    public void syncAllSleepData() {
        if (!write("syncAllSleepData")) {
            return;
        }
        DataProcessing.getInstance(mContext).reportSleepChange();
        service().report(true, BluetoothLeService.STATUS_SLEEP_SYNC_DONE);
    }

    public void syncAllRateData() {
        if (!write("syncAllRateData")) {
            return;
        }
        DataProcessing.getInstance(mContext).reportRate(BandStandIn.heartRate, BluetoothLeService.RATE_STATUS);
        service().report(true, BluetoothLeService.STATUS_RATE_SYNC_DONE);
        service().report(true, BluetoothLeService.STATUS_TIME_SYNC_DONE);
    }

    public void sendSedentaryRemindCommand(int onOff, int minutes) {
        write("sendSedentaryRemindCommand", onOff, minutes);
    }

    public void sendStepLenAndWeightToBLE(int stepLength, int weight, int lightTime, int stepGoal,
            boolean brighten, boolean flag, int value) {
        write("sendStepLenAndWeightToBLE", stepLength, weight, lightTime, stepGoal, brighten, flag, value);
    }

    public void sendToSetAlarmCommand(int alarm, byte weekDays, int hour, int minute, boolean enabled,
            int vibrations) {
        write("sendToSetAlarmCommand", alarm, weekDays, hour, minute, enabled, vibrations);
    }

    /** Records the command if the band is connected; says whether it was taken. */
    private boolean write(String command, Object... args) {
        if (!BandStandIn.connected) {
            return false;
        }
        StringBuilder sb = new StringBuilder(command).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(args[i]);
        }
        BandStandIn.commands.add(sb.append(')').toString());
        return true;
    }

    private BluetoothLeService service() {
        return BLEServiceOperate.getInstance(mContext).getBleService();
    }
}

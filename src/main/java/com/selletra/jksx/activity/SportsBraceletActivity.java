/*
 * Scans for nearby bands through the pedometer SDK's BLEServiceOperate and lists them. scan checks
 * that the device has Bluetooth and that it is on. If Bluetooth is off, scan asks the system to
 * turn it on, and onActivityResult restarts the scan once the user agrees. Each found device
 * reaches onDeviceFound, which keeps one row per address. Picking a row stops the scan and opens
 * SportsBraceletDetailActivity with that name and address; destroying the screen also stops
 * scanning.
 */
package com.selletra.jksx.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.jksx.R;
import com.selletra.jksx.adapter.CommonAdapter;
import com.selletra.jksx.adapter.ViewHolder;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.DeviceScanListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动手环：搜索附近的手环，点选一个进入手环详情（连接并同步）
 */
@ContentView(R.layout.activity_sports_bracelet)
public class SportsBraceletActivity extends BaseActivity implements DeviceScanListener {

    /**
     * Request code of the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @ViewInject(R.id.lv_bracelet)
    private ListView mList;
    @ViewInject(R.id.tv_state)
    private TextView tvState;

    private BLEServiceOperate mBLEServiceOperate;
    private List<String[]> mBracelets = new ArrayList<>(); // {蓝牙名, 蓝牙地址}
    private CommonAdapter<String[]> mAdapter;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SportsBraceletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mBLEServiceOperate = BLEServiceOperate.getInstance(getApplicationContext());
        mAdapter = new CommonAdapter<String[]>(this, mBracelets, R.layout.item_bracelet) {
            @Override
            public void convert(ViewHolder holder, String[] bracelet, int position) {
                holder.setText(R.id.tv_name, bracelet[0]);
                holder.setText(R.id.tv_address, bracelet[1]);
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning stops before the detail screen opens, so this screen's scan is not
                // still running when the detail screen takes over.
                mBLEServiceOperate.stopLeScan();
                String[] bracelet = mBracelets.get(position);
                SportsBraceletDetailActivity.start(SportsBraceletActivity.this, bracelet[0], bracelet[1]);
            }
        });
        scan();
    }

    /**
     * 蓝牙已打开时开始搜索，否则请用户打开蓝牙
     */
    private void scan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本机不支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Returns without scanning; the scan starts from onActivityResult once the user
            // agrees.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        // Each scan starts from an empty list, so a rescan through tv_scan drops rows for bands
        // that are no longer seen until they are found again.
        mBracelets.clear();
        mAdapter.notifyDataSetChanged();
        tvState.setText("正在搜索手环...");
        mBLEServiceOperate.startLeScan(this);
    }

    @Override
    public void onDeviceFound(String name, String address) {
        // Linear search by address: a device reported again is ignored and keeps the name from its
        // first report. For example, reports A, B, A give two rows.
        for (String[] bracelet : mBracelets) {
            if (bracelet[1].equals(address)) {
                return;
            }
        }
        mBracelets.add(new String[]{name, address});
        mAdapter.notifyDataSetChanged();
        tvState.setText("点选手环进行连接");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                scan();
            } else {
                // A refusal leaves the list as it was and only changes the status text; tv_scan
                // prompts again.
                tvState.setText("请打开蓝牙后搜索手环");
            }
        }
    }

    @Event(value = {R.id.ib_left_top_bar, R.id.tv_scan}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_top_bar:
                finish();
                break;
            case R.id.tv_scan:
                scan();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scan still running when the screen is destroyed, for example after leaving
        // without picking a band.
        mBLEServiceOperate.stopLeScan();
    }
}

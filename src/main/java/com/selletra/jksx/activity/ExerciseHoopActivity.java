package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selletra.jksx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 健身空间, a tile of the fitness tab: the places near the user. A space-type row opens that type's venues (its tag is
 * the type's key); the other rows open the monitoring sites, activity stations, sports associations and match venues.
 */
@ContentView(R.layout.activity_exercise_hoop)
public class ExerciseHoopActivity extends BaseActivity {

    /** The user's place, "longitude,latitude": the default until the location service reports a fix. */
    private String locations = "108.952055,34.347674";
    private LocationClient mLocationClient;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExerciseHoopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initLocation();
    }

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setOpenGps(true); // 打开gps
        option.setScanSpan(0);     //只定位一次
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                String place = location.getLongitude() + "," + location.getLatitude();
                // Both coordinates printing as 4.9E-324 (Double.MIN_VALUE) means no usable fix, so the default stays.
                if (!place.equals("4.9E-324,4.9E-324")) {
                    locations = place;
                }
            }
        });
        mLocationClient.start();
    }

    @Event(value = R.id.ib_left_top_bar, type = View.OnClickListener.class)
    private void onClick(View v) {
        finish();
    }

    @Event(value = {R.id.tv_space_a01, R.id.tv_space_a12, R.id.tv_space_a07, R.id.tv_space_a05, R.id.tv_space_a02,
            R.id.tv_space_a03, R.id.tv_space_a04, R.id.tv_space_a06, R.id.tv_space_a09, R.id.tv_space_a10,
            R.id.tv_space_a11, R.id.tv_monitor, R.id.tv_site, R.id.tv_turnverein, R.id.tv_competition_hall},
            type = View.OnClickListener.class)
    private void onRowClick(View v) {
        switch (v.getId()) {
            case R.id.tv_monitor:
                MonitorActivity.start(this, locations);
                break;
            case R.id.tv_site:
                ActivitySiteActivity.start(this, locations);
                break;
            case R.id.tv_turnverein:
                TurnvereinActivity.start(this, locations);
                break;
            case R.id.tv_competition_hall:
                CompetitionHall.start(this);
                break;
            default:
                MultifunctionActivity.start(this, ((TextView) v).getText().toString(), (String) v.getTag(), locations);
                break;
        }
    }
}

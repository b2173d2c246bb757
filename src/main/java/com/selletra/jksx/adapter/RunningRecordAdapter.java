/*
 * Shows one run per row: start date, distance, energy, minutes, a lap count derived from the
 * distance, and the place when present. Tapping the row opens RunningRecordPageActivity with the
 * distance, the duration formatted by showTimeCount, energy, speed and the getLatLng value.
 * getDate and showTimeCount are plain string helpers that keep no state.
 */
package com.selletra.jksx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.jksx.R;
import com.selletra.jksx.activity.RunningRecordPageActivity;
import com.selletra.jksx.bean.RunningRecord;
import com.selletra.jksx.utils.DataUtil;

import java.util.List;

/**
 *
 * 跑步记录适配器
 *
 */
public class RunningRecordAdapter extends CommonAdapter<RunningRecord.Data.Results> {
    private Context mcontext;
    private LinearLayout layout;
    private TextView mKM;

    public RunningRecordAdapter(Context context, List<RunningRecord.Data.Results> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mcontext = context;
    }

    @Override
    public void convert(ViewHolder holder, final RunningRecord.Data.Results t, int position) {
        holder.setText(R.id.createDate, getDate(t.getStartTime()));  //运动日期
        holder.setText(R.id.tv_gongli, "距离："+ t.getLength()+" KM"); //运动总公里数
        holder.setText(R.id.power, "热量："+ t.getPower()+" KJ"); //消耗热量
        // getTimes is in milliseconds and integer division drops the remainder: 150000 gives 2
        // min.
        holder.setText(R.id.tv_time, "用时："+t.getTimes()/1000/60 + " min"); // 单次运动用时
        // 公里数折算成环古城
        Double length = Double.parseDouble(t.getLength());
        holder.setText(R.id.tv_circle, "相当于绕古城西安"+DataUtil.formatDouble((length/13.7),2) + "圈");

        // The address text is set only when present; otherwise the view keeps whatever it already
        // showed.
        if(!TextUtils.isEmpty(t.getAddress())){
            holder.setText(R.id.address, "地点："+ t.getAddress()); // 单次运动地址
        }
        layout = (LinearLayout) holder.getView(R.id.ll_running);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RunningRecordPageActivity.start(mContext,t.getLength(),showTimeCount(t.getTimes()), t.getPower(), t.getSpeed(),t.getLatLng());

            }
        });
    }

    /**
     * 解析时间
     * 日期支持：2015-08-20T10:21:04.4402599-07:00
     * 2015-08-20T10:21:04.44-07:00
     * 2015-08-20T10:21:04-07:00
     */
    public String getDate(String date1) {

        // Reads fixed character positions, so the input must begin as yyyy-MM-ddTHH:mm:ss. For
        // 2015-08-20T10:21:04-07:00, hour takes "10:" (colon included) and minute "21", giving
        // 2015年08月20日, the week text, then 10:21am. Hours 13 to 23 get pm, and 00 to 12 get am.
        String date = date1;
        String year = date.substring(0, 4); //年
        String month = date.substring(5, 7); // 月
        String day = date.substring(8, 10);// 日
        String hour = date.substring(11, 14); //时
        String minute = date.substring(14, 16); //分
        String second = date.substring(17, 18); //秒

        String time = "am";
        if (Integer.parseInt(date.substring(11, 13)) > 12) {
            time = "pm";
        }
        return year +"年"+ month +"月"+ day +"日 "+ DataUtil.getWeek(date1) + " " + hour + minute + time;
    }
    /**
     * 计算运动总时间
     */
    public String showTimeCount(long time) {
        String timeCount = "";
        // Durations of 100 hours (360000000 ms) or more show as 00:00:00, because each field keeps
        // only two digits.
        if (time >= 360000000) {
            timeCount = "00:00:00";
        } else {
            // Each field is prefixed with 0 and cut to its last two characters: 3723000 ms gives
            // hourc 1, minuec 2, secc 3, so 01:02:03.
            long hourc = time / 3600000;
            String hour = "0" + hourc;
            hour = hour.substring(hour.length() - 2, hour.length());
            long minuec = (time - hourc * 3600000) / (60000);
            String minue = "0" + minuec;
            minue = minue.substring(minue.length() - 2, minue.length());
            long secc = (time - hourc * 3600000 - minuec * 60000) / 1000;
            String sec = "0" + secc;
            sec = sec.substring(sec.length() - 2, sec.length());
            timeCount = hour + ":" + minue + ":" + sec;
        }
        return timeCount;
    }
}

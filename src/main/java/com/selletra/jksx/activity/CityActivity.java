/*
 * Lets the user pick one of twelve cities from fixed rows. A tap returns the city name, its region
 * code and a comma-separated coordinate pair to the caller as a RESULT_OK intent. It also saves
 * the same three values in shared preferences under city, region and locations, then closes the
 * screen. The region field is overwritten on each tap and holds the last code chosen. The
 * preferences object is created in initView(), and every tap needs it.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.selletra.jksx.R;
import com.selletra.jksx.utils.SharedPreferencesUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity {

    @ViewInject(R.id.xi_an)
    private LinearLayout XiAn;

    @ViewInject(R.id.bao_ji)
    private LinearLayout BaoJi;

    @ViewInject(R.id.xian_yang)
    private LinearLayout XianYang;

    @ViewInject(R.id.tong_chuan)
    private LinearLayout TongChuan;

    @ViewInject(R.id.wei_nan)
    private LinearLayout WeiNan;

    @ViewInject(R.id.yan_an)
    private LinearLayout YanAn;

    @ViewInject(R.id.yu_lin)
    private LinearLayout YuLin;

    @ViewInject(R.id.han_zhong)
    private LinearLayout HanZhong;

    @ViewInject(R.id.an_kang)
    private LinearLayout AnKang;

    @ViewInject(R.id.shang_luo)
    private LinearLayout ShangLuo;

    @ViewInject(R.id.han_cheng)
    private LinearLayout HanCheng;

    @ViewInject(R.id.yang_lin)
    private LinearLayout YangLin;

    private String region;//地区编号
    private String locations;  //经纬度
    private SharedPreferencesUtil sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("市区切换");
        initView();
    }

    /**
     * When this is opened with startActivity rather than for a result, the result intent reaches
     * no one, but the saved preferences still record the choice.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initView() {
        sharedPreferences = new SharedPreferencesUtil(this);
    }

    @Event(value = {R.id.xi_an, R.id.bao_ji, R.id.xian_yang, R.id.tong_chuan,
            R.id.wei_nan, R.id.yan_an, R.id.yu_lin, R.id.han_zhong,
            R.id.an_kang, R.id.shang_luo, R.id.han_cheng, R.id.yang_lin}, type = View.OnClickListener
            .class)
    private void onClick(View v) {
        switch (v.getId()) {
            // The name and coordinate literals appear twice in each case, once for the result and
            // once for preferences. Both copies must change together, or the caller and later
            // readers of preferences would disagree.
            case R.id.xi_an:
                region = "610100";
                Intent It1 = new Intent();
                It1.putExtra("name", "西安市");
                It1.putExtra("region", region);
                // The coordinates travel as one string, two decimal numbers joined by a comma with
                // no space, so readers must split it.
                It1.putExtra("locations", "108.952055,34.347674");
                // setResult has to come before finish() for this intent to be the one delivered
                // back.
                setResult(RESULT_OK, It1);
                // These saved values outlive the screen, so code that later reads city, region or
                // locations gets the last pick.
                sharedPreferences.putString("city", "西安市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "108.952055,34.347674");
                // Closing right after the writes means only one city can be chosen per visit.
                finish();
                break;
            // Same steps as the first case, with this row's own name, code and coordinates.
            case R.id.bao_ji:
                region = "610300";
                Intent It2 = new Intent();
                It2.putExtra("name", "宝鸡市");
                It2.putExtra("region", region);
                It2.putExtra("locations", "107.24045,34.361787");
                setResult(RESULT_OK, It2);
                sharedPreferences.putString("city", "宝鸡市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "107.24045,34.361787");
                finish();
                break;
            case R.id.xian_yang:
                region = "610400";
                Intent It3 = new Intent();
                It3.putExtra("name", "咸阳市");
                It3.putExtra("region", region);
                It3.putExtra("locations", "108.715712,34.336195");
                setResult(RESULT_OK, It3);
                sharedPreferences.putString("city", "咸阳市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "108.715712,34.336195");
                finish();
                break;
            // Case order doesn't follow the code values (this one sets 610200 after 610400 above);
            // order has no effect, since only the tapped id matches.
            case R.id.tong_chuan:
                region = "610200";
                Intent It4 = new Intent();
                It4.putExtra("name", "铜川市");
                It4.putExtra("region", region);
                It4.putExtra("locations", "108.955582,34.912074");
                setResult(RESULT_OK, It4);
                sharedPreferences.putString("city", "铜川市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "108.955582,34.912074");
                finish();
                break;
            case R.id.wei_nan:
                region = "610500";
                Intent It5 = new Intent();
                It5.putExtra("name", "渭南市");
                It5.putExtra("region", region);
                It5.putExtra("locations", "109.514152,34.506044");
                setResult(RESULT_OK, It5);
                sharedPreferences.putString("city", "渭南市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "109.514152,34.506044");
                finish();
                break;
            case R.id.yan_an:
                region = "610600";
                Intent It6 = new Intent();
                It6.putExtra("name", "延安市");
                It6.putExtra("region", region);
                It6.putExtra("locations", "109.498086,36.593205");
                setResult(RESULT_OK, It6);
                sharedPreferences.putString("city", "延安市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "109.498086,36.593205");
                finish();
                break;

            // Here 610800 comes before 610700 in the next case; each case stands alone.
            case R.id.yu_lin:
                region = "610800";
                Intent It7 = new Intent();
                It7.putExtra("name", "榆林市");
                It7.putExtra("region", region);
                It7.putExtra("locations", "109.741195,38.291113");
                setResult(RESULT_OK, It7);
                sharedPreferences.putString("city", "榆林市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "109.741195,38.291113");
                finish();
                break;
            case R.id.han_zhong:
                region = "610700";
                Intent It8 = new Intent();
                It8.putExtra("name", "汉中市");
                It8.putExtra("region", region);
                It8.putExtra("locations", "107.030484,33.082896");
                setResult(RESULT_OK, It8);
                sharedPreferences.putString("city", "汉中市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "107.030484,33.082896");
                finish();
                break;
            case R.id.an_kang:
                region = "610900";
                Intent It9 = new Intent();
                It9.putExtra("name", "安康市");
                It9.putExtra("region", region);
                It9.putExtra("locations", "109.028734,32.699204");
                setResult(RESULT_OK, It9);
                sharedPreferences.putString("city", "安康市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "109.028734,32.699204");
                finish();
                break;
            // Same shape again; only the three literals differ from the other cases.
            case R.id.shang_luo:
                region = "611000";
                Intent It10 = new Intent();
                It10.putExtra("name", "商洛市");
                It10.putExtra("region", region);
                It10.putExtra("locations", "109.932507,33.876165");
                setResult(RESULT_OK, It10);
                sharedPreferences.putString("city", "商洛市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "109.932507,33.876165");
                finish();
                break;
            // Region codes are passed through unchanged as strings, so callers and preferences get
            // exactly this literal.
            case R.id.han_cheng:
                region = "610581";
                Intent It11 = new Intent();
                It11.putExtra("name", "韩城市");
                It11.putExtra("region", region);
                It11.putExtra("locations", "110.451855,35.483542");
                setResult(RESULT_OK, It11);
                sharedPreferences.putString("city", "韩城市");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "110.451855,35.483542");
                finish();
                break;
            // This last row stores a name ending in 区 rather than 市. Callers get the literal
            // exactly as written, so any text shown from the city key reflects it.
            case R.id.yang_lin:
                region = "611100";
                Intent It12 = new Intent();
                It12.putExtra("name", "杨凌区");
                It12.putExtra("region", region);
                It12.putExtra("locations", "108.094869,34.276097");
                setResult(RESULT_OK, It12);
                sharedPreferences.putString("city", "杨凌区");
                sharedPreferences.putString("region", region);
                sharedPreferences.putString("locations", "108.094869,34.276097");
                finish();
                break;
        }

    }


}

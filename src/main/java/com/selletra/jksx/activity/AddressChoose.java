/*
 * Walks the user down three levels of a region list (province, city, district) built from a string
 * array whose entries are space-separated triples. Each tap appends the picked name to chosen.
 * showLevel then lists the distinct next-level names among the entries whose leading parts equal
 * chosen, and the third tap joins the three names into the result. With the add extra set, the
 * joined region goes to BuyAddress instead, and whatever result that screen returns is passed
 * straight back to the caller.
 */
package com.selletra.jksx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.jksx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地区选择：依次选省、市、区县，选好的"省 市 区县"作为region返回给调用方。
 * 从收货地址列表新增地址时（add为true），接着打开BuyAddress填写其余信息，保存后一起返回。
 */
@ContentView(R.layout.activity_address_choose)
public class AddressChoose extends BaseActivity {

    @ViewInject(R.id.tv_region_chosen)
    private TextView mChosen;
    @ViewInject(R.id.lv_region)
    private ListView listView;

    //可选地区，每项为"省 市 区县"
    private String[] regions;
    //已选的省、市、区县
    private List<String> chosen = new ArrayList<String>();
    //当前这一级可选的名称
    private List<String> items = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        super.setStatusBarStyle();
        setTitle("选择地区");
        // Each entry needs at least three space-separated parts, because showLevel reads part
        // chosen.size() and would throw on a shorter entry once the user gets that deep.
        regions = getResources().getStringArray(R.array.address_regions);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen.add(items.get(position));
                // After the third pick, chosen holds three names, which are joined with single
                // spaces into the region string; before that, the list is rebuilt for the next
                // level.
                if (chosen.size() < 3) {
                    showLevel();
                } else {
                    choose(TextUtils.join(" ", chosen));
                }
            }
        });
        showLevel();
    }

    /**
     * 列出已选的省（市）下一级的名称
     */
    private void showLevel() {
        items.clear();
        for (String region : regions) {
            // Splitting on a single space means a name containing a space would be cut into two
            // levels.
            List<String> parts = Arrays.asList(region.split(" "));
            // An entry qualifies when its first chosen.size() parts equal the picks so far; at the
            // start both are empty lists, so every province qualifies. The contains check drops
            // repeats, since many entries share a province or city, and keeps first-seen order.
            if (parts.subList(0, chosen.size()).equals(chosen) && !items.contains(parts.get(chosen.size()))) {
                items.add(parts.get(chosen.size()));
            }
        }
        adapter.notifyDataSetChanged();
        mChosen.setText(chosen.isEmpty() ? "请选择省份" : TextUtils.join(" ", chosen));
    }

    private void choose(String region) {
        if (getIntent().getBooleanExtra("add", false)) {
            Intent intent = new Intent(this, BuyAddress.class);
            intent.putExtra("info", region);
            // Request code 1 is not checked in onActivityResult, so any result from BuyAddress
            // ends this screen.
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent();
            intent.putExtra("region", region);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //新增地址的结果原样交给收货地址列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is forwarded; the data Intent from BuyAddress is not passed on.
        setResult(resultCode);
        finish();
    }
}

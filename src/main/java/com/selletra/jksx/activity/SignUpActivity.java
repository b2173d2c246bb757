/*
 * Fills the CompOrdersActivity template for competition sign-ups with a title, an empty-list text,
 * the request URL and a SignUpAdapter that reports back through getRefresh. read parses each reply
 * with Gson.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.SignUpAdapter;
import com.selletra.jksx.adapter.CommonAdapter;
import com.selletra.jksx.bean.SignUp;
import com.selletra.jksx.config.AppConfig;

import java.util.List;

/**
 * 我的报名：当前用户的赛事报名，分页显示；未付款的可以取消，取消后的可以删除。
 */
public class SignUpActivity extends CompOrdersActivity<SignUp.Data.Results> implements SignUpAdapter.isRefresh {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SignUpActivity.class));
    }

    @Override
    protected String getTitleText() {
        return "我的报名";
    }

    @Override
    protected String getEmptyText() {
        return "暂无报名信息";
    }

    @Override
    protected String getUrl() {
        return AppConfig.MyApplyComp();
    }

    @Override
    protected CommonAdapter<SignUp.Data.Results> createAdapter(List<SignUp.Data.Results> orders) {
        SignUpAdapter adapter = new SignUpAdapter(this, orders, R.layout.sign_up_item);
        adapter.setRefresh(this);
        return adapter;
    }

    @Override
    protected int read(String result, List<SignUp.Data.Results> orders) {
        SignUp mgs = new Gson().fromJson(result, SignUp.class);
        // Any result other than 1 adds nothing and returns -1 in place of a page count.
        if (mgs.getResult() != 1) {
            return -1;
        }
        // A null results list adds nothing, but the page count is still returned.
        if (mgs.getData().getResults() != null) {
            orders.addAll(mgs.getData().getResults());
        }
        return mgs.getData().getPageCount();
    }

    /**
     * 取消或删除后由SignUpAdapter调用
     */
    @Override
    public void getRefresh() {
        refresh();
    }
}

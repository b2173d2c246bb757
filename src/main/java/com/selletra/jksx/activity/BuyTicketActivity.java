/*
 * Fills the shared paged-order screen with the user's event tickets by supplying the title, empty
 * text, URL and a BuyTicketAdapter, and by parsing each page into ticket rows. The adapter calls
 * back getRefresh after a cancel or delete, which reloads the list from page one.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selletra.jksx.R;
import com.selletra.jksx.adapter.BuyTicketAdapter;
import com.selletra.jksx.adapter.CommonAdapter;
import com.selletra.jksx.bean.BuyTicket;
import com.selletra.jksx.config.AppConfig;

import java.util.List;

/**
 * 我的购票：当前用户的赛事门票，分页显示；未付款的可以取消，取消后的可以删除。
 */
public class BuyTicketActivity extends CompOrdersActivity<BuyTicket.Data.Results> implements BuyTicketAdapter.isRefresh {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyTicketActivity.class));
    }

    @Override
    protected String getTitleText() {
        return "我的购票";
    }

    @Override
    protected String getEmptyText() {
        return "暂无购票信息";
    }

    @Override
    protected String getUrl() {
        return AppConfig.MyBuyComp();
    }

    @Override
    protected CommonAdapter<BuyTicket.Data.Results> createAdapter(List<BuyTicket.Data.Results> orders) {
        BuyTicketAdapter adapter = new BuyTicketAdapter(this, orders, R.layout.buy_ticket_item);
        adapter.setRefresh(this);
        return adapter;
    }

    @Override
    protected int read(String result, List<BuyTicket.Data.Results> orders) {
        BuyTicket mgs = new Gson().fromJson(result, BuyTicket.class);
        // A result other than 1 returns -1, which the base class shows as a network failure; a
        // null results list adds nothing, so that page counts as empty.
        if (mgs.getResult() != 1) {
            return -1;
        }
        if (mgs.getData().getResults() != null) {
            orders.addAll(mgs.getData().getResults());
        }
        // The server's page count lets the base class turn off pull-up once curPage reaches it.
        return mgs.getData().getPageCount();
    }

    /**
     * 取消或删除后由BuyTicketAdapter调用
     */
    @Override
    public void getRefresh() {
        refresh();
    }
}

package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The physique test page (国民体质监测) of the mine tab: WebActivity's titled web page. No address of the page is
 * known to the app, so it opens blank under its title.
 */
public class WebPhysiqueActivity extends WebActivity {

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, WebPhysiqueActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", "about:blank");
        context.startActivity(intent);
    }
}

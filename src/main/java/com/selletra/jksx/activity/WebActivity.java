/*
 * Shows a web page under a title bar. start packs the article id, title and URL into the intent,
 * and onCreate puts the title in the bar and loads the URL in the WebView. The back button in the
 * bar closes the screen.
 */
package com.selletra.jksx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selletra.jksx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A titled web page: articles, adverts and a competition's link.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    @ViewInject(R.id.tv_web_title)
    private TextView mTitle;
    @ViewInject(R.id.wv_web)
    private WebView mWebView;

    /**
     * @param articleId the article shown, or null for a page that is no article
     */
    public static void start(Context context, String articleId, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mTitle.setText(getIntent().getStringExtra("title"));
        // Scripts on the loaded pages run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Event(value = R.id.ib_left_top_bar, type = View.OnClickListener.class)
    private void onClick(View v) {
        finish();
    }
}

package ru.pelrera.refresh.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;

/**
 * Shows one web page, such as a story opened from the history tab.
 */
public class WebActivity extends BaseActivity {

    private static final String URL = "url";

    @BindView(R.id.webView)
    WebView web;

    public static Intent getIntent(Context context, String url) {
        return new Intent(context, WebActivity.class).putExtra(URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        bindView(this);
        // Links followed on the page stay in this view.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(getIntent().getStringExtra(URL));
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }
}

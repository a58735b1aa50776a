/*
 * Full-screen support page that loads a fixed feedback address into a WebView with JavaScript
 * enabled and closes when the back control is tapped.
 */
package ru.pelrera.refresh.ui.support;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;

public class SupportActivity extends BaseActivity {

    @BindView(R.id.webView) WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        bindView(this);

        web.getSettings().setJavaScriptEnabled(true);
        // The load is posted to the main thread 300 ms later instead of running inside onCreate.
        new Handler(getMainLooper()).postDelayed(() ->
                web.loadUrl("https://support-portal.example/feedback/"), 300);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }
}

/*
 * Trampoline for incoming links: it shows the splash background, reports the link data to
 * AppsFlyer, then forwards the intent's URI to SplashActivity and finishes at once.
 */
package ru.pelrera.refresh.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.appsflyer.AppsFlyerLib;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;

public class DeepLinkActivity extends BaseActivity {

  @BindView(R.id.splashBack) View view;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_splash);
    AppsFlyerLib.getInstance().sendDeepLinkData(this);
    bindView(this);
    view.setBackgroundResource(R.drawable.background);
    Uri uri = getIntent().getData();
    Log.e("AppsFlyer_4", "LINK: " + uri);
    Intent intent = new Intent(this, SplashActivity.class);
    // Launches without data still go to SplashActivity, just without a URI.
    if (uri != null) {
      intent.setData(uri);
    }
    startActivity(intent);
    // Zero animations make the hand-off to SplashActivity show no transition.
    overridePendingTransition(0, 0);
    finish();
  }
}

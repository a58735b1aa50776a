/*
 * Stand-in for the Yandex ID sign-in SDK (com.yandex.authsdk): its account-pick screen. One button
 * per account of "yandex.authsdk.accounts"; a pick returns that account's token.
 */
package com.yandex.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one button per "name=token" entry of yandex.authsdk.accounts, skipping entries with no
 * name; a tap finishes with RESULT_OK carrying that token.
 */
public class YandexAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Выберите аккаунт");
        list.addView(title);
        for (String account : System.getProperty("yandex.authsdk.accounts", "").split(",")) {
            int eq = account.indexOf('=');
            if (eq <= 0) continue;
            String token = account.substring(eq + 1);
            Button button = new Button(this);
            button.setText(account.substring(0, eq));
            button.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra(YandexAuthSdk.EXTRA_TOKEN, token));
                finish();
            });
            list.addView(button);
        }
        setContentView(list);
    }
}

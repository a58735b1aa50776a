/*
 * Keeps the activity's presenter and binds its views with ButterKnife, which needs setContentView
 * to have run first; getPresenter returns null until the two-argument bindView stores one.
 */
package ru.pelrera.refresh.base;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Binds the activity's views with ButterKnife and keeps its presenter.
 */
public class BaseActivity<P extends BasePresenter> extends AppCompatActivity {
    private P presenter;

    protected void bindView(Activity activity) {
        ButterKnife.bind(activity);
    }

    protected void bindView(Activity activity, P presenter) {
        this.presenter = presenter;
        bindView(activity);
    }

    public P getPresenter() {
        return presenter;
    }
}

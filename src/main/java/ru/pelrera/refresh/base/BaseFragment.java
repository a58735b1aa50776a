/*
 * Keeps the fragment's presenter and binds this fragment's fields to views under the given root
 * view; getPresenter returns null until the two-argument bindView stores one.
 */
package ru.pelrera.refresh.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Binds the fragment's views with ButterKnife and keeps its presenter.
 */
public class BaseFragment<P extends BasePresenter> extends Fragment {
    private P presenter;

    protected void bindView(View view) {
        ButterKnife.bind(this, view);
    }

    protected void bindView(View view, P presenter) {
        this.presenter = presenter;
        bindView(view);
    }

    public P getPresenter() {
        return presenter;
    }
}

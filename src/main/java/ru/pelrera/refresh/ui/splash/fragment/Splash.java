package ru.pelrera.refresh.ui.splash.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;

/**
 * The splash shown while SplashPresenter decides where the app starts.
 */
public class Splash extends BaseFragment {

    @BindView(R.id.splashBack)
    View splashBack;

    public static Splash getInstance() {
        return new Splash();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        bindView(view);
        // Same background as DeepLinkActivity gives this layout.
        splashBack.setBackgroundResource(R.drawable.background);
        return view;
    }
}

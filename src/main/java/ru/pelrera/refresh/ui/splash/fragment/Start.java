package ru.pelrera.refresh.ui.splash.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.splash.SplashMvp;

/**
 * The start screen ("ENTER"), where sign-in begins. Its logo (imageView) and panel (view) are
 * the shared elements of the moves from the splash and on to sign-in.
 */
public class Start extends BaseFragment {

    @BindView(R.id.description)
    TextView description;

    private SplashMvp mvp;

    /**
     * With onBoarding (a first sign-in) the screen also says what the app does.
     */
    public static Start getInstance(boolean onBoarding) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("onBoarding", onBoarding);
        Start frag = new Start();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SplashMvp) {
            mvp = (SplashMvp) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        bindView(view);
        description.setVisibility(getArguments().getBoolean("onBoarding") ? View.VISIBLE : View.GONE);
        return view;
    }

    @OnClick(R.id.enter)
    void enter() {
        mvp.showAuth();
    }
}

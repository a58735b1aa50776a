/*
 * Shows a web page as a dialog. newInstance puts the address into the arguments Bundle.
 * onCreateView loads it into the WebView with JavaScript on and makes the close button dismiss the
 * dialog. onStart then stretches the dialog's window to fill the screen.
 */
package ru.pelrera.refresh.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import ru.pelrera.refresh.R;

/**
 * Full-screen dialog that shows a web page, such as the rules linked from the sign-in screen.
 */
public class WebFragment extends DialogFragment {

    private static final String URL = "url";

    /**
     * The address goes into the arguments rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        WebView webView = view.findViewById(R.id.webView);
        // Links followed on the page stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Only newInstance sets the arguments, so the fragment has to be created through it.
        webView.loadUrl(getArguments().getString(URL));
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart because the dialog's window exists by then. The null check
        // covers a dialog that has no window.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}

/*
 * Runs a 3-D Secure check in a full-screen dialog. The factory stores the ACS address, MD, PaReq
 * and TermUrl in the arguments, and onCreate copies them into fields. onCreateView sets up a
 * JavaScript-enabled WebView, and onActivityCreated POSTs the form to the ACS address. A private
 * WebViewClient watches each navigation; when a URL matches one of the listed payment hosts, the
 * custom scheme or the TermUrl, it reports completion to the listener with the saved MD and
 * dismisses the dialog. Any dismissal also fires the separate OnDismissListener.
 */
package ru.pelrera.refresh.ui.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.cloudpayments.sdk.ui.dialogs.ThreeDsDialogFragment;
import ru.pelrera.refresh.R;

public class ThreeDSDialog extends DialogFragment {

    private static final String ACS_URL = "acs_url";
    private static final String MD = "md";
    private static final String PA_REQ = "pa_req";
    private static final String TERM_URL = "term_url";

    /**
     * Copied from the arguments in onCreate; md is both sent in the form and handed back to the
     * listener on completion.
     */
    private String acsUrl;
    private String md;
    private String paReq;
    private String termUrl;

    private WebView webViewThreeDs;
    /**
     * Receives onAuthorizationCompleted; it is set either by setListener or by the host context in
     * onAttach, whichever assigned it last.
     */
    private ThreeDsDialogFragment.ThreeDSDialogListener listener;

    private OnDismissListener onDismissListener;

    /**
     * Fired from onDismiss, so it runs on every dismissal, whether or not authorization completed.
     */
    public interface OnDismissListener {

        void dismissed();

    }

    /**
     * The values travel in the arguments bundle rather than in fields, so they are still there
     * when the framework recreates the fragment through the empty constructor.
     */
    public static ThreeDSDialog newInstance(String acsUrl, String md, String paReq, String termUrl) {
        ThreeDSDialog dialogFragment = new ThreeDSDialog();
        Bundle args = new Bundle();
        args.putString(ACS_URL, acsUrl);
        args.putString(MD, md);
        args.putString(PA_REQ, paReq);
        args.putString(TERM_URL, termUrl);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public ThreeDSDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the dialog was built through newInstance.
        acsUrl = getArguments().getString(ACS_URL);
        md = getArguments().getString(MD);
        paReq = getArguments().getString(PA_REQ);
        termUrl = getArguments().getString(TERM_URL);
    }

    /**
     * Left empty with no super call, so nothing is written here; the four values are read back
     * from the arguments in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three_ds, container, false);
        webViewThreeDs = view.findViewById(R.id.web_view_three_ds);
        webViewThreeDs.setWebViewClient(new ThreeDsWebViewClient());
        // DOM storage and JavaScript are enabled because the ACS page is a script-driven form.
        webViewThreeDs.getSettings().setDomStorageEnabled(true);
        webViewThreeDs.getSettings().setJavaScriptEnabled(true);
        webViewThreeDs.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Each value is URL-encoded to build a form body; for example a paReq of "a+b" is sent
            // as "a%2Bb". This runs after onCreateView, so webViewThreeDs already exists.
            String params = "PaReq=" + URLEncoder.encode(paReq, "UTF-8")
                    + "&MD=" + URLEncoder.encode(md, "UTF-8")
                    + "&TermUrl="  + URLEncoder.encode(termUrl, "UTF-8");
            // postUrl sends the body as a POST; getBytes uses the default charset, which is
            // harmless here because the encoded text is plain ASCII.
            webViewThreeDs.postUrl(acsUrl, params.getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is widened in onStart, once the dialog's window exists, so the WebView fills
        // the screen instead of keeping the default dialog size.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setListener(ThreeDsDialogFragment.ThreeDSDialogListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.dismissed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, the cast throws before the assignment,
            // and any listener given earlier through setListener is kept.
            listener = (ThreeDsDialogFragment.ThreeDSDialogListener)context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private class ThreeDsWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the dialog is detached, it can no longer dismiss itself or reach its activity,
            // so the URL goes straight to the default handling.
            if (!isAdded()) return super.shouldOverrideUrlLoading(view, url);
            // A match on any of these substrings, or on termUrl itself, is treated as the ACS page
            // redirecting back after the check; the second callback argument is always an empty
            // string.
            if (url.contains( "alpha.dev.payhost.example")|| url.contains("alpha.payhost.example")|| url.contains("beta.payhost.example") || url.contains("sampleapp://") || url.contains( termUrl) ) {
                // The callback is posted to the UI thread before the dismiss; returning the super
                // result still lets the WebView load the URL.
                if (listener != null && getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAuthorizationCompleted(md, "");
                    }
                });
                if (isAdded()) dismiss();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (!isAdded()) return super.shouldOverrideUrlLoading(view, request);
            if (request.getUrl().toString().contains( "alpha.dev.payhost.example")||request.getUrl().toString().contains( "alpha.payhost.example")||request.getUrl().toString().contains( "beta.payhost.example") || request.getUrl().toString().contains( "sampleapp://") || request.getUrl().toString().contains( termUrl) ) {
                if (listener != null && getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAuthorizationCompleted(md, "");
                    }
                });
                if (isAdded()) dismiss();
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

}

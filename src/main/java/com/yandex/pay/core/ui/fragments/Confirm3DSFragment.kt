/*
 * Shows a 3-D Secure page for the card issuer in a full-screen WebView, using the URL given to
 * newInstance. The fragment only loads the page. The code that opened it closes the screen once
 * binding settles.
 */
package com.yandex.pay.core.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.yandex.pay.core.viewmodels.BaseViewModel
import com.yandex.pay.core.viewmodels.infra.ViewModelProviderFactory

/**
 * The card issuer's 3-D Secure page. The binding learns the outcome from the backend, and closes
 * this screen then.
 */
internal class Confirm3DSFragment : BaseFragment<Confirm3DSFragment.Confirm3DSViewModel>() {

    override val viewModel: Confirm3DSViewModel by viewModels {
        ViewModelProviderFactory { Confirm3DSViewModel(requireActivity().application) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // The URL must arrive through newInstance. If the fragment is built any other way, the
            // argument is missing and the !! throws. Setting a plain WebViewClient keeps links
            // inside this view instead of handing them to a browser.
            loadUrl(requireArguments().getString(EXTRA_URI)!!)
        }

    internal class Confirm3DSViewModel(application: Application) : BaseViewModel(application)

    companion object {
        private const val EXTRA_URI = "uri"

        fun newInstance(uri: String): Confirm3DSFragment =
            Confirm3DSFragment().also { it.arguments = bundleOf(EXTRA_URI to uri) }
    }
}

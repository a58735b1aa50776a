/*
 * Base for the SDK's fragments: each subclass supplies its own view model, and all of them get
 * access to the activity-scoped MainViewModel. The layout constructor hands the layout id to
 * Fragment, which inflates it as the content view.
 */
package com.yandex.pay.core.ui.fragments

import androidx.annotation.ContentView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.yandex.pay.core.viewmodels.BaseViewModel
import com.yandex.pay.core.viewmodels.MainViewModel

public abstract class BaseFragment<VM : BaseViewModel> : Fragment {

    public constructor() : super()

    @ContentView
    public constructor(
        @LayoutRes contentLayoutId: Int
    ) : super(contentLayoutId)

    protected abstract val viewModel: VM

    /**
     * Resolved from the host activity, so every fragment in the same activity shares one
     * MainViewModel instance.
     */
    protected val parentViewModel: MainViewModel by activityViewModels()

    public open fun onBackPressed(): Boolean = false
}

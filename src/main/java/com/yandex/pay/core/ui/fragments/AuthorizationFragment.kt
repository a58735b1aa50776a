/*
 * Runs the authorization step of the flow. onCreate gets two activity-result launchers from the
 * view model, and onViewCreated binds the layout and then observes the view model. A loading flag
 * toggles the progress bar, and each auth request event launches the auth SDK with the scopes from
 * resources. On first creation only, the start option stored in the arguments decides between
 * asking the view model to load a token and launching user selection at once. The view model is
 * built from the auth component, which is scoped to this fragment and is reached through the
 * classic component.
 */
package com.yandex.pay.core.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.yandex.pay.core.R
import com.yandex.pay.core.databinding.YandexpayAuthorizationFragmentBinding
import com.yandex.pay.core.di.auth.AuthComponent
import com.yandex.pay.core.di.infra.ComponentFinder
import com.yandex.pay.core.di.infra.scopedComponent
import com.yandex.pay.core.extensions.setVisible
import com.yandex.pay.core.viewmodels.AuthorizationViewModel
import com.yandex.pay.core.viewmodels.infra.ViewModelProviderFactory
import kotlin.properties.Delegates

class AuthorizationFragment : BaseFragment<AuthorizationViewModel>(R.layout.yandexpay_authorization_fragment) {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so requireBinding throws if it is read
     * outside that window.
     */
    private var binding: YandexpayAuthorizationFragmentBinding? = null

    private val requireBinding: YandexpayAuthorizationFragmentBinding
        get() = requireNotNull(binding)

    /**
     * Created lazily on first access, which happens when the view model factory first asks for the
     * view model.
     */
    private val authComponent: AuthComponent by scopedComponent {
        val classicComponent =
            ComponentFinder.findClassicComponent(fragment = this@AuthorizationFragment)
        classicComponent.authComponent()
    }

    override val viewModel: AuthorizationViewModel by viewModels {
        ViewModelProviderFactory {
            authComponent.viewModel
        }
    }

    /**
     * Delegates.notNull makes any read before onCreate assigns these launchers throw instead of
     * returning null.
     */
    private var authSdkActivityLauncher: ActivityResultLauncher<Set<String>> by Delegates.notNull()
    private var selectUserActivityLauncher: ActivityResultLauncher<Set<String>> by Delegates.notNull()

    private val authorizationScopes: Set<String>
        get() {
            // Read from resources on every access, so the fragment must be attached to a context
            // whenever a launcher is started.
            return resources.getStringArray(R.array.yandexpay_authsdk_scopes).toSet()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authSdkActivityLauncher = viewModel.authLauncher(fragment = this@AuthorizationFragment)
        selectUserActivityLauncher =
            viewModel.selectUserLauncher(fragment = this@AuthorizationFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = YandexpayAuthorizationFragmentBinding.bind(view)

        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            requireBinding.yandexpayProgressBar.setVisible(loading)
        }

        viewModel.authRequestEvent.observe(viewLifecycleOwner) {
            authSdkActivityLauncher.launch(authorizationScopes)
        }

        // Skipped when state is being restored, so a recreated fragment does not load the token or
        // open user selection a second time.
        if (savedInstanceState == null) {
            when (getStartOptions(extras = arguments)) {
                StartOptions.AUTHORIZATION ->
                    viewModel.loadToken()
                StartOptions.SELECT_USERS ->
                    selectUserActivityLauncher.launch(authorizationScopes)
            }
        }
    }

    override fun onDestroyView() {
        // Drops the reference to the destroyed view hierarchy, because the fragment instance can
        // outlive its view.
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val EXTRA_START_OPTIONS = "start_options"

        fun newInstance(startOptions: StartOptions): AuthorizationFragment {
            return AuthorizationFragment().also {
                // The enum is Serializable, so bundleOf stores it as a serializable value, which
                // getStartOptions reads back.
                it.arguments = bundleOf(EXTRA_START_OPTIONS to startOptions)
            }
        }

        fun getStartOptions(extras: Bundle?): StartOptions {
            // If the bundle is null or has no value under the key, the cast to the non-null
            // StartOptions throws.
            return extras?.getSerializable(EXTRA_START_OPTIONS) as StartOptions
        }
    }

    enum class StartOptions {
        AUTHORIZATION,
        SELECT_USERS
    }
}

/*
 * Base view model that gives subclasses the library's shared component holder and the
 * application's resources, plus one routine that turns a thrown error into an action on a parent
 * main view model.
 */
package com.yandex.pay.core.viewmodels

import android.app.Application
import android.content.Context
import android.content.res.Resources

import androidx.lifecycle.AndroidViewModel

import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.data.Error
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.di.ComponentsHolder
import com.yandex.pay.core.utils.AuthorizationException
import com.yandex.pay.core.utils.ErrorDescriptor
import com.yandex.pay.core.utils.ValidationException

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read through the library singleton on each access rather than cached in this view model.
     */
    protected val components: ComponentsHolder
        get() = YandexPayLib.instance.componentsHolder

    @Suppress("unused")
    protected val applicationContext: Context
        get() = getApplication<Application>().applicationContext

    protected val resources: Resources
        get() = getApplication<Application>().resources

    /**
     * Authorization failures start reauthorization; validation failures become a fatal error built
     * from the validation result; any other throwable becomes a recoverable error carrying its
     * localized message, with null as the second argument.
     */
    protected fun processError(error: Throwable, parentViewModel: MainViewModel) {
        when (error) {
            is AuthorizationException -> parentViewModel.reauthorize()

            is ValidationException -> parentViewModel.store.dispatch(
                GeneralActions.SetError(
                    ErrorType.Fatal(Error(error.validationResult))
                )
            )

            else -> parentViewModel.store.dispatch(
                GeneralActions.SetError(
                    ErrorType.Recoverable(ErrorDescriptor(error.localizedMessage), null)
                )
            )
        }
    }
}

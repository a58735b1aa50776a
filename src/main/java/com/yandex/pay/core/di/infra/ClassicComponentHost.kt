package com.yandex.pay.core.di.infra

import com.yandex.pay.core.di.classic.ClassicComponent

/**
 * An activity or fragment that holds the payment sheet's component for the fragments under it.
 */
internal interface ClassicComponentHost {
    val component: ClassicComponent
}

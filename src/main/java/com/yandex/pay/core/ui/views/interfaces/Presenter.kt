package com.yandex.pay.core.ui.views.interfaces

/**
 * Puts a payload of type P onto a view of type V.
 */
internal interface Presenter<P, V> {
    fun present(data: P, view: V)
}

package com.yandex.pay.core.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs a block on the main thread: at once when called there, else posted.
 */
internal class MainThreadRunner {
    private val handler = Handler(Looper.getMainLooper())

    operator fun invoke(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}

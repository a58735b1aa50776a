package com.yandex.pay.core.data.resources

import android.content.Context
import android.content.res.Configuration

/**
 * Reads the host's configuration for code that keeps no Context of its own.
 */
public class ResourceProvider(private val context: Context) {

    /**
     * The night-mode bits of the UI mode (Configuration.UI_MODE_NIGHT_*).
     */
    public fun getUiMode(): Int = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
}

package com.yandex.xplat.common

/**
 * Where the xplat code's log messages go.
 */
interface Logger {
    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)
}

/**
 * The xplat code's log; messages are dropped until a logger is registered.
 */
object Log {
    @Volatile
    private var logger: Logger? = null

    @JvmStatic
    fun registerDefaultLogger(logger: Logger) {
        this.logger = logger
    }

    @JvmStatic
    fun info(message: String?) {
        logger?.info(message.toString())
    }

    @JvmStatic
    fun warn(message: String?) {
        logger?.warn(message.toString())
    }

    @JvmStatic
    fun error(message: String?) {
        logger?.error(message.toString())
    }
}

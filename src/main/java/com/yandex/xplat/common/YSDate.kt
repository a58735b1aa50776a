/*
 * Holds a millisecond epoch timestamp, taking the current time when none is given, and reads
 * calendar fields through a fresh Calendar in the default time zone on each call.
 */
package com.yandex.xplat.common

import java.util.Calendar
import java.util.Date

internal class YSDate {
    private val value: Long

    constructor() : this(YSDate.now())

    constructor(value: Long) {
        this.value = value
    }

    fun getMonth(): Int {
        val calendar = Calendar.getInstance()
        calendar.setTime(Date(value))
        // Calendar months start at zero, so January gives 0.
        return calendar.get(Calendar.MONTH)
    }

    fun getFullYear(): Int {
        val calendar = Calendar.getInstance()
        calendar.setTime(Date(value))
        return calendar.get(Calendar.YEAR)
    }

    companion object {
        fun now(): Long {
            return System.currentTimeMillis()
        }
    }

}

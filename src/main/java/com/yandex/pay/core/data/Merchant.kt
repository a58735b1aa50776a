package com.yandex.pay.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The merchant a payment goes to.
 */
@Parcelize
public data class Merchant(
    val id: String,
    val name: String,
    val url: String,
) : Parcelable

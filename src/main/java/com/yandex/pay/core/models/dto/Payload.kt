package com.yandex.pay.core.models.dto

/**
 * The envelope of the Pay backend's answers: {"data": ...}.
 */
internal class Payload<T>(val data: T)

package com.yandex.pay.core.mappers.xplat

internal interface Mapper<I, O> {
    fun map(model: I): O
}

package com.yandex.pay.core.actions

/**
 * Something the payment sheet's store is asked to do; middlewares and the reducer handle it.
 */
public interface Action

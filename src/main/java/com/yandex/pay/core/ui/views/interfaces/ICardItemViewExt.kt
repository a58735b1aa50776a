/*
 * Copies the loading flag, accessory type, title, subtitle, image and click handler from another
 * card item view onto this one, calls update only when asked, and returns the receiver for
 * chaining.
 */
package com.yandex.pay.core.ui.views.interfaces

internal fun ICardItemView.from(other: ICardItemView, update: Boolean): ICardItemView {
    loading = other.loading
    accessoryType = other.accessoryType
    title = other.title
    subtitle = other.subtitle
    image = other.image
    onClick = other.onClick

    if (update) {
        update()
    }

    return this
}

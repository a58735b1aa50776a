package com.yandex.pay.core.data

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * The signed-in user: as the backend describes it (Unresolved, avatar still a link) or ready to
 * show (Resolved, avatar loaded or absent).
 */
internal sealed class UserProfile {

    class Resolved(val name: String, val image: Drawable?) : UserProfile() {
        val imageOrNull: Drawable? get() = image
    }

    class Unresolved(
        val fullName: String,
        val userId: Uid,
        val avatarLo: Uri?,
        val avatarHi: Uri?,
    ) : UserProfile()
}

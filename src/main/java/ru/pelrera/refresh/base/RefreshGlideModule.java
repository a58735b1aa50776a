package ru.pelrera.refresh.base;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's processor generate GlideApp in this package.
 */
@GlideModule
public final class RefreshGlideModule extends AppGlideModule {
}

package com.dortevel.inmate.widget;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Its only job is to make Glide's annotation processor generate GlideApp
 * in this package; Glide's default options are kept.
 */
@GlideModule
public final class InmateGlideModule extends AppGlideModule {
}

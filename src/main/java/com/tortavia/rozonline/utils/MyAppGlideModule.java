/*
 * Marks the app-wide module from which Glide's annotation processor generates its API.
 */
package com.tortavia.rozonline.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}

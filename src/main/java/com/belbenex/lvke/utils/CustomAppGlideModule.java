/*
 * Empty subclass of Glide's AppGlideModule that keeps Glide's default settings.
 */
package com.belbenex.lvke.utils;

import com.bumptech.glide.module.AppGlideModule;

public class CustomAppGlideModule extends AppGlideModule {
}

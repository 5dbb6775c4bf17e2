/*
 * Empty AppGlideModule that marks the app's Glide configuration for Glide's annotation processor.
 */
package com.elvarel.launcher

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideApp:AppGlideModule()

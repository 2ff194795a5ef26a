/*
 * A Glide module that makes Glide prefer full 32-bit ARGB_8888 decoding for images and registers
 * no extra components.
 */
package com.mivorio.dev605364.app592713;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {

	    // ARGB_8888 = higher quality
	    builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}

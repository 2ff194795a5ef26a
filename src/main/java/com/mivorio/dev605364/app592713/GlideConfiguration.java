package com.mivorio.dev605364.app592713;

import com.bumptech.glide.GlideBuilder;

/**
 * Prefers ARGB_8888 decoding at 4 bytes per pixel, e.g. about 4 MB for 1000×1000.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(GlideBuilder builder) {

	    // ARGB_8888 = higher quality
	    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}

/*
 * Single-method listener that receives the adapter position of a tapped thumbnail.
 */
package com.mivorio.dev605364.app592713;

/**
 * Told which thumbnail was tapped.
 */
public interface ColorCallback {
    void onThumbnailClick(int position);
}

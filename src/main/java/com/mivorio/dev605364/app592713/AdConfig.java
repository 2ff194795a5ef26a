/*
 * Holds the placement names passed when a banner is requested.
 */
package com.mivorio.dev605364.app592713;

/**
 * Where the app's ads go.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}

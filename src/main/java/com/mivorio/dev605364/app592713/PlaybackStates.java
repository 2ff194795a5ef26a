/*
 * Names the playback states, which travel as strings in audio broadcasts.
 */
package com.mivorio.dev605364.app592713;

/**
 * States the audio service broadcasts.
 */
public final class PlaybackStates {

    private PlaybackStates() {
    }

    public enum PlaybackState {
        Paused
    }
}

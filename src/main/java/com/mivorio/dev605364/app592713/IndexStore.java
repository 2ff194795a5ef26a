/*
 * Reads the saved index position from the default shared preferences; -1 is the no-value marker,
 * so a stored -1 looks the same as nothing saved.
 */
package com.mivorio.dev605364.app592713;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The index position kept in the app's preferences.
 */
public final class IndexStore {

    private static final String KEY_INDEX_POSITION = "index_position";

    private IndexStore() {
    }

    /**
     * @return the saved index position, or -1 when none is saved.
     */
    public static int getSavedPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_INDEX_POSITION, -1);
    }
}

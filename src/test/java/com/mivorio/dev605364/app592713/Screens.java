/*
 * Static helpers that the screen tests use to act on the screen and read back results. They wait
 * out image loads, long-press views, list dialog entries, unwrap chooser intents, read asset and
 * stream bytes, and check an exported wallpaper copy against the media store. waitForImages and
 * longPress drive the main looper themselves, so callers need not idle before reading the results.
 */
package com.mivorio.dev605364.app592713;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests and the start do as a user or a device would.
 */
final class Screens {

    private Screens() {
    }

    /** Runs the main looper until no image view waits for its photo (its tag holds the path), 10 s at most. */
    static void waitForImages(View root) throws InterruptedException {
        // 1000 rounds, each an idle plus a 10 ms sleep, make the limit; reaching it ends the wait
        // silently, so an unfinished load surfaces only as a later failed assertion.
        for (int i = 0; i < 1000 && waiting(root); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Searches the tree depth first; any ImageView with a non-null tag counts as still loading,
     * whatever the tag holds.
     */
    private static boolean waiting(View view) {
        if (view instanceof ImageView && view.getTag() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (waiting(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Long-presses the view and returns the context menu dialog that opens. */
    static AlertDialog longPress(View view) {
        view.performLongClick();
        // The dialog is shown through the looper, so idling comes before picking up the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives whichever alert dialog was shown last, which may be an earlier dialog if this
        // press opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The titles of a menu dialog's entries. */
    static List<String> items(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        // The entries come from the list view's adapter, so only dialogs built from an item list
        // have any.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** The intent a chooser offers. */
    static Intent offered(Intent chooser) {
        // Null when the intent carries no EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The bytes of a photo of the gallery's assets. */
    static byte[] photo(String file) throws IOException {
        // Always reads from the gallery_0 folder under Gallery86653 in the assets.
        return read(RuntimeEnvironment.getApplication().getAssets().open("Gallery86653/gallery_0/" + file));
    }

    /** The wallpaper copy in Pictures/Marcos para Fotos holds the photo, and the chooser offers its media row. */
    static void assertExported(String name, byte[] photo, Intent chooser) throws IOException {
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Marcos para Fotos/" + name);
        assertArrayEquals(photo, read(new FileInputStream(copy)));
        Intent attach = offered(chooser);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Finds the media row by the copy's _data path; the attach intent's data must end in that
        // row's _id.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{copy.getAbsolutePath()}, null);
        // Fails when the export inserted no row for the copy.
        assertTrue(row.moveToFirst());
        assertEquals(attach.getData().getLastPathSegment(), row.getString(0));
        row.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to the end of the stream and then closes it, so callers pass a stream they no
        // longer need.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

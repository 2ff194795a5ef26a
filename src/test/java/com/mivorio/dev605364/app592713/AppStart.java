/*
 * Runs as a JUnit test but only reports what it sees. It registers the media store provider,
 * resolves the launcher activity from the package manager and starts it through Robolectric. After
 * waiting for images, it prints the visible view tree and saves a PNG of the window. Native
 * graphics mode makes the saved picture hold real rendered pixels.
 */
package com.mivorio.dev605364.app592713;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hoststubs.LegacyMediaStore;

/**
 * The start, not a test: launches the app under Robolectric as the launcher would, prints its
 * views and writes a picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Registered before launch, so screens that query the media store find a provider under
        // its authority.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolved the way a launcher would, with MAIN plus LAUNCHER limited to this package;
        // resolveActivity returns null when no such activity is declared.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        System.out.println("Launcher activity: " + launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the window has a measured
        // size for the picture.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // Waiting first means the printed tree and the picture show loaded images rather than
        // empty thumbnails.
        Screens.waitForImages(root);
        print(root, "");

        // The bitmap matches the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            line.append(((ImageView) view).getDrawable() != null ? " (image shown)" : " (no image)");
        }
        // A group prints its own line and then recurses with two more spaces of indent per level,
        // so nesting shows in the output.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            line.append(" children=").append(group.getChildCount());
            System.out.println(line);
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        } else {
            System.out.println(line);
        }
    }
}

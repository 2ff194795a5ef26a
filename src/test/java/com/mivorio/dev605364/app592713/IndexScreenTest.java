/*
 * Robolectric tests of the index screen, each launching it as the launcher would with the media
 * store provider registered. They check the thumbnail grid, image loading and caching, taps and
 * the long-press menu. They also cover sharing through FileAssetProvider and the wallpaper flow
 * through the permission request and the chooser. Photo names come from the string array the
 * screen uses, and finishLoads waits for Glide after each test.
 */
package com.mivorio.dev605364.app592713;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import hoststubs.LegacyMediaStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private String[] files;
    /**
     * The last launched screen, kept so finishLoads can wait for its image loads.
     */
    private Gallery86653 launched;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Photo names in adapter order, used to build expected asset paths and to match pixel
        // checks to positions.
        files = app.getResources().getStringArray(R.array.Gallery86653_photo_index_files);
    }

    private Gallery86653 launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launched = Robolectric.buildActivity(Gallery86653.class, launcher).setup().get();
        return launched;
    }

    @After
    public void finishLoads() throws InterruptedException {
        // Glide outlives a test: a load left running would hold back the same load in the next one.
        if (launched != null) {
            Screens.waitForImages(launched.recyclerView);
        }
    }

    private static RecyclerView.ViewHolder item(Gallery86653 activity, int position) {
        // Null for a position with no laid-out holder, so only positions on screen can be used.
        return activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void launcherShowsOneThumbnailPerPhotoInComputedColumns() {
        // Default display 320x470: a third of 320 is 106, 320/106 rounds up to 4 columns of 80.
        Gallery86653 activity = launch();
        assertEquals(app.getString(R.string.Gallery86653_activity_title), activity.getTitle().toString());
        // The title is set even though the action bar is hidden.
        assertFalse(activity.getSupportActionBar().isShowing());
        // The child count equals the photo count, so every thumbnail fits on the default display
        // without scrolling.
        assertEquals(files.length, activity.recyclerView.getChildCount());
        assertEquals(4, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        ImageView thumbnail = (ImageView) item(activity, 0).itemView.findViewById(R.id.thumbnail);
        // Each thumbnail is 320 / 4 = 80 px square, the display width shared equally by the
        // columns.
        assertEquals(80, thumbnail.getLayoutParams().width);
        assertEquals(80, thumbnail.getLayoutParams().height);
    }

    @Test
    public void columnsFillTheDisplayExactlyWhenTheyDivideIt() {
        // 360x540: a third of 360 is 120, which divides 360 three times with nothing left.
        RuntimeEnvironment.setQualifiers("w360dp-h540dp-mdpi");
        Gallery86653 activity = launch();
        assertEquals(3, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        ImageView thumbnail = (ImageView) item(activity, 0).itemView.findViewById(R.id.thumbnail);
        assertEquals(120, thumbnail.getLayoutParams().width);
    }

    @Test
    public void thumbnailsShowTheirAssetsDecodedAsArgb8888AndComeFromTheCacheOnRebind() throws Exception {
        Gallery86653 activity = launch();
        Screens.waitForImages(activity.recyclerView);
        // Expected centre colours per photo, in file order; each channel may differ by up to 15 to
        // allow for JPEG decoding.
        int[] centreColours = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2};
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = (ImageView) item(activity, i).itemView.findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            assertTrue(files[i], Math.abs(Color.red(centre) - Color.red(centreColours[i])) < 16
                    && Math.abs(Color.green(centre) - Color.green(centreColours[i])) < 16
                    && Math.abs(Color.blue(centre) - Color.blue(centreColours[i])) < 16);
        }

        RecyclerView.ViewHolder holder = item(activity, 0);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        // Clearing the drawable and binding again shows the second bind is served synchronously
        // from the cache: the drawable is back at once and the tag is already cleared.
        thumbnail.setImageDrawable(null);
        activity.adapter.onBindViewHolder(holder, 0);
        assertNotNull(thumbnail.getDrawable());
        assertNull(thumbnail.getTag());
    }

    @Test
    public void aLateLoadLandsOnlyOnTheViewStillWaitingForItsPath() {
        ImageView view = new ImageView(app);
        BitmapDrawable photo = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        // A view now tagged with another path must keep its tag and stay empty.
        view.setTag("Gallery86653/gallery_0/other.jpg");
        new ImageLoadCallback(view, "Gallery86653/gallery_0/" + files[0]).onImageLoaded(photo);
        assertNull(view.getDrawable());
        assertEquals("Gallery86653/gallery_0/other.jpg", view.getTag());

        // Once the tags match, the photo is set and the tag cleared.
        view.setTag("Gallery86653/gallery_0/" + files[0]);
        new ImageLoadCallback(view, "Gallery86653/gallery_0/" + files[0]).onImageLoaded(photo);
        assertEquals(photo, view.getDrawable());
        assertNull(view.getTag());
    }

    @Test
    public void tapOpensThePhotoScreenAtThatPosition() {
        Gallery86653 activity = launch();
        item(activity, 1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery86653_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        // CLEAR_TOP is expected on the photo screen intent, alongside the tapped position under
        // index_position.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressOffersWallpaperAndShareButNoWallpaperOnABlockedDevice() throws Exception {
        // The long press opens the context menu as a dialog, with wallpaper first and share
        // second.
        AlertDialog menu = Screens.longPress(item(launch(), 0).itemView);
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        assertEquals(Arrays.asList(app.getString(R.string.photo_context_menu_wallpaper),
                app.getString(R.string.photo_context_menu_share)), Screens.items(menu));

        // Robolectric's ShadowBuild changes the manufacturer string the device check reads.
        ShadowBuild.setManufacturer("Amazon");
        Field wallpaperEnabled = Gallery86653.class.getDeclaredField("wallpaperEnabled");
        wallpaperEnabled.setAccessible(true);
        // The screen reads the device check once, when its class loads.
        wallpaperEnabled.set(null, !DeviceCheck.isWallpaperBlocked());
        try {
            menu = Screens.longPress(item(launch(), 0).itemView);
            assertEquals(Arrays.asList(app.getString(R.string.photo_context_menu_share)), Screens.items(menu));
        } finally {
            // Restored in finally, since the static field would otherwise carry into later tests
            // in the same process.
            wallpaperEnabled.set(null, true);
        }
    }

    @Test
    public void shareSendsTheAssetThroughTheAssetProvider() throws Exception {
        Gallery86653 activity = launch();
        // Item 1 of the menu is share, so the screen must start a chooser wrapping the send
        // intent.
        shadowOf(Screens.longPress(item(activity, 2).itemView)).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = Screens.offered(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider's authority followed by the asset path, which
        // FileAssetProvider maps back by dropping the leading slash.
        assertEquals("content://com.mivorio.dev605364.app592713.provider.FileAssetProvider/Gallery86653/gallery_0/"
                + files[2], stream.toString());
        // Reading through the content resolver must yield exactly the asset's bytes.
        assertArrayEquals(Screens.photo(files[2]),
                Screens.read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void wallpaperWithoutPermissionAsksForItThenSetsItOnceGranted() {
        Gallery86653 activity = launch();
        shadowOf(Screens.longPress(item(activity, 0).itemView)).clickOnItem(0);
        // Without the storage permission, picking wallpaper requests it at once with request code
        // 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // When a rationale is due, the dialog explains first, and its OK asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity = launch();
        shadowOf(Screens.longPress(item(activity, 0).itemView)).clickOnItem(0);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // No request yet: the rationale dialog is waiting for its OK.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's queued work run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Granting first and then delivering the result simulates the user's approval; the screen
        // must go on to offer ACTION_ATTACH_DATA.
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, Screens.offered(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    @Test
    public void wallpaperCopiesThePhotoUnderANewNumberAndOffersItsMediaRow() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Gallery86653 activity = launch();
        // Two wallpaper requests for the same photo must export it first as wallpaper.jpg, then as
        // wallpaper1.jpg, each time offering the new media row.
        for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg"}) {
            shadowOf(Screens.longPress(item(activity, 1).itemView)).clickOnItem(0);
            Screens.assertExported(name, Screens.photo(files[1]), shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void withNoAppForTheChooserTheScreenSetsTheWallpaperAndToastsOnlyForItsOwnChange() {
        shadowOf(app).grantPermissions(WRITE);
        Gallery86653 activity = launch();

        // A change made elsewhere shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idled so the broadcast is delivered; no toast may follow a change the screen did not
        // make.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // checkActivities makes startActivity throw when nothing resolves the intent, so the
        // screen must set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        shadowOf(Screens.longPress(item(activity, 0).itemView)).clickOnItem(0);
        // The system wallpaper now holds a bitmap set directly through WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the screen's own change, the same broadcast produces the success toast.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}

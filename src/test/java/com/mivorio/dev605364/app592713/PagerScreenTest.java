/*
 * Robolectric tests that drive the photo pager screen the way a user and the device would: through
 * its opening intent, menu items, long-press dialog, permission request, rationale dialog and
 * wallpaper-changed broadcast. They check the pages, captions, shared copy and wallpaper export
 * that result. Every test opens the screen through open(), which keeps the controller so
 * finishLoads can wait out image loads before the next test starts. setUp must run before any
 * screen opens: it installs the media store that accepts _data rows and empties the FileProvider
 * root cache. page() and captionVisibility() reach into the adapter's live fragments, so they can
 * read only pages the pager has built.
 */
package com.mivorio.dev605364.app592713;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import hoststubs.LegacyMediaStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerScreenTest {

    /**
     * The permission that wallpaper export needs; tests either grant it on the shadow app or leave
     * it out to reach the request and rationale path.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last screen opened; open() overwrites it, so finishLoads and recreate() always act on
     * the latest one.
     */
    private ActivityController<Gallery86653_Content> controller;
    /**
     * Asset file names, one per page; the length is the expected page count, and each entry names
     * the bytes Screens.photo compares against.
     */
    private String[] files;

    @Before
    public void setUp() throws Exception {
        // Set up per test and before any screen opens, so the wallpaper export finds a media store
        // that takes _data rows.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // FileProvider keeps the files dir of the first test it served; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it can only be reached through reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        files = app.getResources().getStringArray(R.array.Gallery86653_photo_files);
    }

    @After
    public void finishLoads() throws InterruptedException {
        // Glide outlives a test: a load left running would hold back the same load in the next one.
        if (controller != null) {
            Screens.waitForImages(controller.get().pager);
        }
    }

    /** Opens the screen as the index does, with index_position when a position is given. */
    private Gallery86653_Content open(Integer position) {
        Intent intent = new Intent(app, Gallery86653_Content.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (position != null) {
            intent.putExtra("index_position", position);
        }
        // setup() takes the activity through create, start and resume, so the pager and its first
        // pages exist once this returns.
        controller = Robolectric.buildActivity(Gallery86653_Content.class, intent).setup();
        return controller.get();
    }

    private static View page(Gallery86653_Content activity, int position) {
        // Reads the live fragment the adapter keeps for that position, so only built pages can be
        // checked: the current one and its neighbours.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static int captionVisibility(Gallery86653_Content activity, int position) {
        return page(activity, position).findViewById(R.id.photo_caption).getVisibility();
    }

    @Test
    public void pagesShowEachPhotoWithTitleAndCaptionFromTheIndexPosition() throws Exception {
        // Position 2 must set both the current item and which entries of the title and caption
        // arrays the page shows.
        Gallery86653_Content activity = open(2);
        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, activity.getThemeResId());
        assertEquals(files.length, activity.pagerAdapter.getCount());
        assertEquals(2, activity.pager.getCurrentItem());
        View page = page(activity, 2);
        assertEquals(app.getResources().getStringArray(R.array.Gallery86653_photo_titles)[2],
                ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.Gallery86653_photo_captions)[2],
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        // The photo loads asynchronously, so the drawable is only checked after every image view's
        // tag has cleared.
        Screens.waitForImages(activity.pager);
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());

        // Without index_position, the screen starts on page 0.
        assertEquals(0, open(null).pager.getCurrentItem());
    }

    @Test
    public void swipeBringsTheShownPageToTheCaptionState() {
        Gallery86653_Content activity = open(0);
        ((PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(1).get()).setCaptionVisible(false, false);
        activity.pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, captionVisibility(activity, 1));
        assertEquals(View.VISIBLE, captionVisibility(activity, 2));
    }

    @Test
    public void captionsToggleHidesAndShowsEveryLivePageAndSurvivesRecreation() {
        Gallery86653_Content activity = open(0);
        // One click hides the captions on page 0 and on its built neighbour, page 1; a second
        // click shows them again.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.INVISIBLE, captionVisibility(activity, 0));
        assertEquals(View.INVISIBLE, captionVisibility(activity, 1));
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(activity, 0));
        assertEquals(View.VISIBLE, captionVisibility(activity, 1));

        // A third click leaves the captions hidden; after recreate(), the new activity from
        // controller.get() must restore that state.
        shadowOf(activity).clickMenuItem(R.id.captions);
        controller.recreate();
        assertEquals(View.INVISIBLE, captionVisibility(controller.get(), 0));
    }

    @Test
    public void shareSendsACopyOfTheCurrentPhotoThroughTheFileProvider() throws Exception {
        Gallery86653_Content activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = Screens.offered(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev605364.app592713.provider", stream.getAuthority());
        // The bytes read through the provider URI must equal page 1's asset, so the share sends a
        // full copy of the current photo.
        assertArrayEquals(Screens.photo(files[1]), Screens.read(app.getContentResolver().openInputStream(stream)));

        // A copy that cannot be written leaves nothing to share, and the screen stays up.
        File filesDir = activity.getFilesDir();
        // File.delete removes only an empty directory, hence this loop; the directory is then
        // replaced by a plain file, so the next copy cannot be written.
        for (File copy : filesDir.listFiles()) {
            assertTrue(copy.delete());
        }
        assertTrue(filesDir.delete() && filesDir.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShareButNoWallpaperOnABlockedDevice() throws Exception {
        Gallery86653_Content activity = open(0);
        // The long press goes to the image view inside page 0's fragment view, not to the pager.
        AlertDialog menu = Screens.longPress(page(activity, 0).findViewById(R.id.photo));
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        assertEquals(Arrays.asList(app.getString(R.string.photo_context_menu_wallpaper),
                app.getString(R.string.photo_context_menu_share)), Screens.items(menu));
        // Item 1 is share, going by the order asserted above; its stream must hold page 0's photo.
        shadowOf(menu).clickOnItem(1);
        Uri stream = Screens.offered(shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Screens.photo(files[0]), Screens.read(app.getContentResolver().openInputStream(stream)));

        // Changing the build manufacturer affects only screens opened afterwards, so a new screen
        // is opened, and its menu must drop the wallpaper entry.
        ShadowBuild.setManufacturer("Amazon");
        activity = open(0);
        menu = Screens.longPress(page(activity, 0).findViewById(R.id.photo));
        assertEquals(Arrays.asList(app.getString(R.string.photo_context_menu_share)), Screens.items(menu));
    }

    @Test
    public void wallpaperExportsTheCurrentPhotoAndOffersItsMediaRowFromMenuAndLongPress() throws Exception {
        // Granted up front, so the export runs at once instead of asking for the permission.
        shadowOf(app).grantPermissions(WRITE);
        Gallery86653_Content activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        Screens.assertExported("wallpaper.jpg", Screens.photo(files[1]), shadowOf(activity).getNextStartedActivity());
        // Item 0 of the long-press menu is wallpaper; a second export of the same photo must get
        // the next name, wallpaper1.jpg.
        shadowOf(Screens.longPress(page(activity, 1).findViewById(R.id.photo))).clickOnItem(0);
        Screens.assertExported("wallpaper1.jpg", Screens.photo(files[1]), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndTheRationaleCancelLeavesAllAsItWas() {
        Gallery86653_Content activity = open(0);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // With no permission and no rationale needed, the screen requests the permission straight
        // away with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once a rationale is required, a freshly opened screen shows the support-library dialog
        // instead of requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity = open(0);
        // Clears whatever the new screen started, so the null check after cancel sees only what
        // the dialog caused.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog delivers its button clicks through a message on the main looper, so idling is
        // needed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The positive button must lead to the same request, still with code 2.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(activity).clearNextStartedActivities();
        // The result is passed to the callback by hand; with the permission held, the export runs
        // and offers an ATTACH_DATA chooser.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, Screens.offered(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    @Test
    public void withNoAppForTheChooserTheScreenSetsTheWallpaperAndToastsOnlyForItsOwnChange() {
        shadowOf(app).grantPermissions(WRITE);
        Gallery86653_Content activity = open(0);
        // A wallpaper change that the screen did not cause must not show a toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // With activity checking on, starting the chooser fails because no activity resolves it,
        // so the screen sets the wallpaper itself.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // A system wallpaper bitmap shows that this fallback ran.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the screen's own change, the same broadcast must produce the success toast.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outOfRangePagesAndPathsAreIgnored() throws Exception {
        Gallery86653_Content activity = open(files.length - 1);
        // On the last page the scroll update asks for the page after it, which does not exist.
        activity.onPageScrolled(files.length - 1, 0f, 0);
        // The page count is unchanged, so nothing was added for the page that does not exist.
        assertEquals(files.length, activity.pagerAdapter.getCount());

        // getAssetPath is private, so reflection calls it; one past the end and -1 must both give
        // an empty path.
        Method getAssetPath = Gallery86653_Content.class.getDeclaredMethod("getAssetPath", int.class);
        getAssetPath.setAccessible(true);
        assertEquals("", getAssetPath.invoke(activity, files.length));
        assertEquals("", getAssetPath.invoke(activity, -1));
    }
}

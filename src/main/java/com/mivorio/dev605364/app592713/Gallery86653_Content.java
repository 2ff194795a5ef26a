/*
 * Shows the bundled gallery photos in a swipeable pager. Each page is a PhotoViewerFragment built
 * from three parallel string arrays of files, titles and captions, read from the
 * Gallery86653/gallery_0/ asset folder. One captionsVisible flag is pushed into the fragments on
 * scroll, on page selection and from the menu toggle; it is kept across state saves. Sharing
 * copies the current asset into the app's files directory and passes a FileProvider URI to a
 * chooser. Setting a wallpaper first passes a storage-permission check. It then either exports the
 * asset to public Pictures storage for an ACTION_ATTACH_DATA chooser or streams it to
 * WallpaperManager, and a broadcast receiver confirms the change with a toast.
 */
package com.mivorio.dev605364.app592713;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity registers itself as the pager's page-change listener in onCreate, so scroll and
 * selection events reach updateFragment directly.
 */
public class Gallery86653_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int lastIndex = -1;

    // module configuration
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity is constructed. It gates the wallpaper context-menu entry,
     * the options-menu item, and both setWallpaper and setAsViaChooser.
     */
    private boolean wallpaperSupported = !DeviceCheck.isWallpaperBlocked();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    // context menu group IDs
    private static final int WALLPAPER_GROUP_ID = 1;
    private static final int CAPTION_GROUP_ID = 2;
    private static final int SHARE_CHOOSER_ID = 3;

    // saved instance state key
    private static final String STATE_CAPTION_STATE = "CaptionState";

	// used to track attempts to stream wallpapers, so a success toast can be shown once the wallpaper changes
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a wallpaper stream is written and back to false on failure or after
     * the toast. This way only changes started here produce a success message.
     */
    private boolean wallpaperPending = false;

    final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// ACTION_WALLPAPER_CHANGED also arrives for changes made by other apps; the pending
			// flag filters those out.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
    
    // track whether captions are being shown:
    private boolean captionsVisible = captionsEnabled;

    // one instance shared by all page fragments:
    private ImageCache imageCache = null;

    // permissions
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 2;
    /**
     * Request code used when the rationale dialog's OK button asks for permission. It is only ever
     * set to WRITE_EXTERNAL_REQUEST_CODE, the one case handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * Static, so one AdSettings instance is shared by every instance of this activity.
     */
    private static MivorioActivity.AdSettings adSettings = new MivorioActivity.AdSettings();

    /**
     * Provides page fragments to the pager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each page position to the fragment most recently instantiated there. Weak
         * references let fragments that FragmentStatePagerAdapter discards be collected.
         * onOptionsItemSelected reads this map to sync captions on pages other than the current
         * one.
         */
        Map<Integer,WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // The three arrays are indexed by the same position, so they must have equal lengths
            // and match getCount (the files array). For example, a files entry "a.jpg" becomes the
            // asset path "Gallery86653/gallery_0/a.jpg". The current captionsVisible value is
            // passed in so that newly built pages start in sync.
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery86653_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery86653_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery86653_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery86653/gallery_0/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageCache);
                }
            }
            // Reached only when resources are unavailable or one of the arrays is null.
            return null;
        }
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already attached for this position or, if there
            // is none, calls getItem to build one. This is why updateFragment can use
            // instantiateItem as a lookup. Any older reference for the position is cleared and
            // replaced, so the map always holds the newest fragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
        @Override
        public final int getCount() {
            // The page count comes only from the photo files array.
            return getResources().getStringArray(R.array.Gallery86653_photo_files).length;
        }
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but its key stays in the map, so later lookups see
            // ref.get() return null and skip that position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * {@link ViewPager.OnPageChangeListener} callback method. Updates the captions when the page is scrolled.
     *
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page at position and the one to its right are on screen, so both
        // are updated. When position is the last page, position + 1 is dropped by updateFragment's
        // range check.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * {@link ViewPager.OnPageChangeListener} callback method. Updates the caption of the given page.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.d = null;
        // The newly selected page also gets the current caption state, with fromMenu false because
        // the change did not come from the toggle.
        updateFragment(position, captionsVisible, false);
    }

    /**
     * {@link ViewPager.OnPageChangeListener} callback method.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {}

    /**
     * Updates a page fragment to be with or without captions.
     * @param index Position of fragment to update.
     * @param visible Whether the photo caption should be shown (or not).
     * @param fromMenu Whether the change was requested from the options menu.
     */
    private void updateFragment(final int index, final boolean visible, final boolean fromMenu) {
        // avoid index out of range
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // find the fragment at that position
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            // The range check above keeps index within 0 to getCount() - 1 before instantiateItem
            // is called. For a page not yet attached, that call may build and add its fragment.
            if (fragment != null) {
                // update the fragment's caption visibility:
                fragment.setCaptionVisible(visible, fromMenu);
            }
        }
    }

    /**
     * Returns null when sharing is off, when the asset path is empty, or when any step of the copy
     * or URI creation throws. Otherwise the result is an ACTION_SEND intent that streams a private
     * copy of the asset.
     */
    private Intent createShareIntent(int item) {
        Intent share = null;
        if (shareEnabled) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // get the path/filename
            String assetPath = getAssetPath(item);
            if (assetPath != "") {
                // The copy is named with the current millisecond time plus the asset's extension.
                // For example, "a.jpg" copied at time 12345 becomes "12345.jpg", so repeated
                // shares do not overwrite each other. The asset file name must contain a "." for
                // this substring to work.
                String filename = assetPath.substring(assetPath.lastIndexOf("."));
                filename = System.currentTimeMillis() + filename;
                // create a target file in the app's files directory
                File shareFile = new File(getFilesDir(), filename);
                InputStream myInput = null;
                FileOutputStream myOutput = null;
                try {
                    myInput = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    myOutput = new FileOutputStream(shareFile);
                    int length;
                    // The asset is copied in chunks of up to 1024 bytes, and the loop stops once
                    // read returns 0 or -1.
                    while ((length = myInput.read(buffer, 0, 1024)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                    // Both streams are closed before the URI is built, so the file is fully
                    // written before another app can read it.
                    myOutput.close();
                    myInput.close();
                    // The authority is the package name plus ".provider". FileProvider throws
                    // IllegalArgumentException if no configured root covers the files directory,
                    // and that exception lands in the catch below.
                    Uri contentUri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                    // Grants the receiving app temporary read access to the content URI; without
                    // it the target could not open the stream.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, contentUri);
                }
                catch (Exception e) {
                    // Any failure while copying or building the URI yields null, which
                    // createShareChooser treats as nothing to share. Streams left open by the
                    // failure are closed here.
                    share = null;
                    try {
                        if (myInput != null) {
                            myInput.close();
                        }
                        if (myOutput != null) {
                            myOutput.close();
                        }
                    }
                    catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
            else {
                share = null;
            }
        }
        return share;
    }

    /**
     * Wraps the share intent in a titled chooser, and returns null whenever createShareIntent
     * does, so callers only need one null check before startActivity.
     */
    private Intent createShareChooser(int item) {
        Intent chooserIntent = null;
        if (shareEnabled) {
            Intent share = createShareIntent(item);
            if (share != null) {
                // create share chooser
                chooserIntent = Intent.createChooser(share, getString(R.string.share_using));
            }
        }
        return chooserIntent;
	}

    /**
     * Retrieves the asset path for the image at the given index.
     * @param item Image index
     * @return Relative asset path for the image
     */
    private String getAssetPath(final int item) {
        // Returns "" for an index outside the files array or an empty entry. Callers test for ""
        // to skip the export, copy or stream.
        String assetPath = "";
        String[] files = getResources().getStringArray(R.array.Gallery86653_photo_files);
        if (item >= 0 && item < files.length) {
            String currentImgFile = files[item];
            if (currentImgFile != "") {
                assetPath = "Gallery86653/gallery_0/" + currentImgFile;
            }
        }
        return assetPath;
    }

    /**
     * Sets an image as the wallpaper, either directly or via the "set as" chooser.
     */
    private void setWallpaper(int item) {
		// On API level GINGERBREAD and above, the chooser path is taken whatever
		// WallpaperSupport.useChooser returns. The direct WallpaperManager stream runs only on
		// older levels when useChooser is false.
		if (wallpaperSupported) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperSupport.useChooser()) {
				setAsViaChooser(item);
			}
			else {
				String assetPath = getAssetPath(item);
				if (assetPath != "") {
					InputStream is;

					try {
						// The flag is raised before setStream, so the ACTION_WALLPAPER_CHANGED
						// broadcast that the change triggers sees it set.
						wallpaperPending = true;
						is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally {
							// The stream is closed even if setStream throws. An IOException from
							// either call clears the pending flag and shows the failure toast.
							is.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
    }

    /**
     * Writes a file to disk using Android's AssetFileDescriptor API
     * @param fd AssetFileDescriptor to the resource
     * @param destFile Target file to be written
     * @throws IOException If an error occurs while reading the source file or writing
     *                     to the target file.
     */
    private static void copyAsset(AssetFileDescriptor fd, File destFile) throws IOException {
        // Copies through buffered streams with an 8 KB buffer. IOExceptions are logged and
        // rethrown so that exportImage can report the failure. Both streams are closed in the
        // finally block.
        InputStream sourceStream = null;
        OutputStream destStream = null;

        try {
            byte[] buffer = new byte[8192];
            sourceStream = new BufferedInputStream(fd.createInputStream());
            destStream = new BufferedOutputStream(new FileOutputStream(destFile));
            int size;
            // The loop ends only at end of stream (-1); a read of 0 bytes just writes nothing and
            // continues.
            while ((size = sourceStream.read(buffer)) != -1) {
                destStream.write(buffer, 0, size);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (sourceStream != null) {
                    sourceStream.close();
                }
                if (destStream != null) {
                    destStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Generates a unique file path for storing a photo to the device Pictures directory.
     * @param directory Path of the target directory.
     * @param baseName Base name of the file to be written.
     * @param extension Extension of the file to be written including the leading period.
     * @return A unique file path in the form "file://path/basename.ext"
     */
    private static String uniqueFilePath(final String directory, final String baseName, final String extension) {
        int i = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Given a file, find/insert the share file to the device media store.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {

        // Looks up the MediaStore row whose DATA column equals the file's absolute path. If one
        // exists, its _ID is appended to the external images URI, so id 42 becomes
        // EXTERNAL_CONTENT_URI/42. Otherwise a row with only DATA is inserted. The cursor is
        // closed on both branches.
        String filePath = imageFile.getAbsolutePath();
        // search the media store:
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // A new row is inserted only for a file that exists; insert returns that row's content
        // URI. A missing file gives null, and setAsViaChooser then does nothing.
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else {
            return null;
        }
    }

    /**
     * Exports a photo to device storage with an autogenerated filename:<br />
     * /Pictures/Marcos para Fotos/original_file_name.ext<br />
     * An exported filename will be suffixed with a number if a file with the same name/extension
     * already exists
     * @param item Photo index
     * @param wallpaper If true the file will be named with an appropriate filename for wallpaper
     * @return The uri path to the exported file
     */
    private Uri exportImage(final int item, final boolean wallpaper) {

        // get the file path and create URI
        final String assetPath = getAssetPath(item);
        Uri fileUri = null;
        File destFile = null;
        if (assetPath != "") {
            fileUri = Uri.parse(assetPath);
            if (fileUri != null) {

                // Parses the relative asset path to take its last segment. For example,
                // "Gallery86653/gallery_0/a.png" gives "a.png", and the extension taken from the
                // last "." is ".png".
                String baseName = fileUri.getLastPathSegment();
                String fileExt = baseName.substring(baseName.lastIndexOf("."));

                // In wallpaper mode the export is renamed "wallpaper" and keeps the asset's
                // extension. Successive exports of the example file become wallpaper.png, then
                // wallpaper1.png, and so on.
                if (wallpaper) {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "wallpaper";
                        fileExt = ".jpg";
                    }
                    else {
                        fileExt = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }

                }
                else {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        fileExt = ".jpg";
                    }
                }

                File externalStorageDir = null;
                // From FROYO onward the public Pictures directory comes from the platform API.
                // Older levels build the same layout by hand under the external storage root. Both
                // use the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalStorageDir =
                            new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                                    File.separator + "Marcos para Fotos");
                }
                else {
                    externalStorageDir =
                            new File(Environment.getExternalStorageDirectory() + File.separator +
                                    "Pictures" + File.separator +
                                    "Marcos para Fotos");
                }
                // ensure paths exist:
                if (!externalStorageDir.exists()) {
                    // mkdirs also creates any missing parent directories of the subfolder.
                    externalStorageDir.mkdirs();
                }
                String filePath = externalStorageDir.getAbsolutePath();
                if (filePath != null) {
                    // create a unique path for the exported file:
                    filePath = uniqueFilePath(filePath, baseName, fileExt);
                }
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        destFile = new File(fileUri.getPath());
                    }
                }
                else {
                    fileUri = null;
                }
                if (destFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAsset(afd, destFile);
                        // Asks the media scanner to index the new file, so that it appears in
                        // galleries and wallpaper pickers.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Failures are logged and reported with the wallpaper-failure toast,
                        // because the only caller exports for use as a wallpaper.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Launches an activity to Intent.ACTION_ATTACH_DATA via a chooser
     * @param item Photo index
     */
    private void setAsViaChooser(int item) {

        // Exports the asset and resolves a MediaStore content URI for the exported file. It then
        // offers every app that handles ACTION_ATTACH_DATA for images, such as wallpaper or
        // contact-photo setters.
        if (wallpaperSupported) {

            final String assetPath = getAssetPath(item);
            if (assetPath != "") {

                // export a unique asset file:
                Uri fileUri = exportImage(item, wallpaperSupported);

                // locate the mediastore content uri for the file
                Uri mediaStoreUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));
                // A null MediaStore URI means the exported file could not be found or inserted,
                // and nothing is launched.
                if (mediaStoreUri != null) {

                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(mediaStoreUri, "image/*");
                    // The "mimeType" extra repeats the data type for receivers that read it from
                    // the extras instead of from the intent type.
                    attachIntent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the MediaStore URI it
                    // receives.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // launch with intent chooser
                    Intent setasIntent = Intent.createChooser(attachIntent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    setasIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(setasIntent);
                    }
                    catch (ActivityNotFoundException e) {
                        // call the generic wallpaper manager in the various error cases below:
                        if (WallpaperSupport.hasFallback()) {
                            // If the chooser cannot be started, a WallpaperSupport fallback is
                            // shown when one exists. Otherwise the asset is streamed straight to
                            // WallpaperManager, following the same pending-flag rules as
                            // setWallpaper.
                            WallpaperSupport.showFallback(this);
                        }
						else {
							try {
								if (assetPath != "") {
									InputStream is;

									try {
										// As in setWallpaper, the flag is raised before the stream
										// is set so the change broadcast triggers the success
										// toast.
										wallpaperPending = true;
										is = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(this).setStream(is);
										}
										finally {
											is.close();
										}
									} catch (IOException ioe) {
										wallpaperPending = false;
										Toast.makeText(Gallery86653_Content.this,
												R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e1) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
	}

    /**
     * Set the wallpaper via a selected photo.<br />
     * Prompts the user for permission if required.
     */
    private void checkStoragePermission() {

        // Stored in a field so that the anonymous dialog listener below can pass it to
        // requestPermissions.
        permissionRequestCode = WRITE_EXTERNAL_REQUEST_CODE;

        int hasStoragePerm = android.support.v4.content.ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission already granted, the wallpaper is set for the current page at once.
        // Otherwise the request result arrives in onRequestPermissionsResult, which makes the same
        // call on a grant.
        if (hasStoragePerm != PackageManager.PERMISSION_GRANTED) {

            // The rationale dialog appears when the system reports it should, for example after an
            // earlier denial. Only its OK button requests the permission; Cancel reaches the
            // listener but matches no case.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // prompt the user to allow storage access...
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery86653_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_REQUEST_CODE);
            }
        }
        else {
            // Uses the page visible now, not the page on which the menu was opened.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Prompts the user for a Yes/No response
     * @param promptText Message to show
     * @param listener Responses
     */
    private void showConfirmDialog(String promptText,
                                   DialogInterface.OnClickListener listener) {

        // The same listener handles both buttons, so it must tell them apart by the which
        // argument.
        android.support.v7.app.AlertDialog dialog =
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(promptText)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();

        dialog.show();
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final int getThemeResId() {
        // Maps the two unpinned detail themes to their pinned versions; any other theme is
        // returned unchanged.
        int themeId = super.getThemeResId();
        if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeId;
    }

    @Override
    protected final boolean isAdsEnabled() {
        return adSettings.shouldShowAds(this, "none");
    }

    @Override
    protected final boolean hasDetailBackground() {
        return true;
    }

    @Override
    protected final String getActivityTag() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery86653_activity_title);
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void initAds() {
        // The content banner is loaded into contentAdLayout after the base class has done its own
        // ad setup.
        super.initAds();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }


    /* Activity Lifecycle and Override Methods */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
		
		// Context-menu entries are added with Menu.NONE item IDs, so the selection is dispatched
		// on the group ID.
		int index = pager.getCurrentItem();
        if (index != -1) {
			switch (item.getGroupId()) {
				case WALLPAPER_GROUP_ID:
					if (wallpaperSupported) {
						// Wallpaper setting always goes through the storage-permission check
						// first.
						checkStoragePermission();
					}
					return true;

				case CAPTION_GROUP_ID:
					// The caption group is consumed without taking any action.
					return true;

				case SHARE_CHOOSER_ID:
					// Share this photo (context menu):
					if (shareEnabled) {
						Intent shareChooser = createShareChooser(index);
						if (shareChooser != null) {
							startActivity(shareChooser);
						}
					}
					return true;
			}
        }
        // Unknown groups, and an index of -1, fall through to the base implementation.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When saved state exists, the flag defaults to true if the key is missing. On a fresh
        // start it takes the captionsEnabled setting.
        super.onCreate(savedInstanceState);
        initActivity();

        // restore the captions state
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean(STATE_CAPTION_STATE, true) : captionsEnabled;

        // The cache is obtained before the adapter is created, so every page fragment receives the
        // same instance from getItem.
        imageCache = ImageCache.getInstance(this);

        // register wallpaper intentreceiver
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with unregisterReceiver in onDestroy. The receiver is active
        // for the activity's whole life, so a wallpaper change that completes while the activity
        // is in the background still shows a toast.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        // instantiate the pager adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // setup the viewpager with the adapter
        pager = findViewById(R.id.pager);

        // The gap between pages is 16 dp, e.g. 32 px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        // The adapter is set only after the page margin, and the listener after the adapter, so
        // page events refer to a populated pager.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // jump to page index from intent
        if (useIntentIndex) {
            Bundle bundle = getIntent().getExtras();
            // The extra "index_position" chooses the starting page, and -1 or a missing extra
            // keeps page 0. ViewPager clamps an out-of-range value to the first or last page, and
            // passing false skips the scroll animation.
            int position = bundle != null ? bundle.getInt("index_position", -1) : -1;
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Entries are added only for enabled features. Their group IDs are what
        // onContextItemSelected dispatches on.
        if (wallpaperSupported) {
            menu.add(WALLPAPER_GROUP_ID, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
			menu.add(SHARE_CHOOSER_ID, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Removes the menu items whose features are turned off, so the options menu only shows
        // supported actions.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code under R.id.share, the ID that onOptionsItemSelected handles,
            // and is always shown as an action-bar icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle captions off/on (options menu):
                captionsVisible = !captionsVisible;
                final int index = pager.getCurrentItem();
                updateFragment(index, captionsVisible, true);
                // Sync all other "stale" fragments to avoid caption flicker on swipe
                for (int pos = 0; pos < pagerAdapter.getCount(); pos++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(pos);
                    // Positions whose fragment has been destroyed or collected give null and are
                    // skipped.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (pos != index && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;

            case R.id.share:
                // A null chooser, from sharing being off or a failed copy, leaves the menu action
                // with no effect.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate and reapplies the saved flag, with true as the default if the
            // key is missing.
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under STATE_CAPTION_STATE, the key read back in both onCreate and
            // onRestoreInstanceState.
            outState.putBoolean(STATE_CAPTION_STATE, captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

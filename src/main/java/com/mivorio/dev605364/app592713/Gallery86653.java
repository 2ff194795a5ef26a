/*
 * Shows the bundled photos as a grid of thumbnails, opens a detail screen when one is tapped, and
 * offers a long-press menu to share a photo or set it as wallpaper. The wallpaper path goes from
 * the menu through a storage-write permission check to applyWallpaper. That method either streams
 * the asset straight into WallpaperManager, or copies it to the public Pictures folder, registers
 * it with MediaStore and offers it through a "Set as" chooser. A receiver registered in onCreate
 * and removed in onDestroy shows a success toast only while wallpaperPending is raised. The static
 * flags wallpaperEnabled and shareEnabled are read by both the activity and the nested view
 * holder, so the menu entries and their handlers agree.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery86653 extends MivorioActivity implements ColorCallback {
    /**
     * Evaluated once when the class loads and shared with the static ThumbnailHolder, which uses
     * it to decide whether a wallpaper menu entry exists at all.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();
    private static boolean shareEnabled = true;
    /**
     * One static settings object shared by every instance; isAdsEnabled queries it with the "none"
     * key.
     */
    private static MivorioActivity.AdSettings adSettings = new MivorioActivity.AdSettings();
    PhotoAdapter adapter;

    /**
     * Kept in a field because the rationale dialog's OK listener reads it later, after
     * onContextItemSelected has returned.
     */
    int permissionRequestCode;
    /**
     * Remembers which photo the wallpaper request was for, so onRequestPermissionsResult can apply
     * the same photo once the asynchronous permission prompt answers.
     */
    private int selectedPosition;

    /**
     * Both values are computed in onCreate from the display size; columnWidth also becomes the
     * thumbnail edge length.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Picks the layout manager in onCreate; it is never changed here, so the grid branch is the
     * one taken.
     */
    private int layoutMode = LAYOUT_GRID;

    @Override
    protected final String getActivityTag() {
        return "Photo Index";
    }

    private Uri copyPhotoToStorage(final int position, final boolean isWallpaper) {
        final String assetPath = getAssetPath(position);

        if (assetPath != "") {
            final Uri assetFileUri = Uri.parse(assetPath);
            if (assetFileUri != null) {
                final String fileName = assetFileUri.getLastPathSegment();
                // The extension keeps its dot, so "beach.png" gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                String baseName = fileName;
                // Wallpaper copies take the base name "wallpaper" and keep the original extension,
                // so "beach.png" is saved as "wallpaper.png", then "wallpaper1.png" on the next
                // copy. setAsPhoto is the only caller and passes true here.
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileExtension = ".jpg";
                        baseName = "wallpaper";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileExtension = ".jpg";
                        baseName = "image";
                    }
                }

                File picturesDir;
                // From API 8 the platform supplies the public Pictures directory; older versions
                // build the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                            File.separator + "Marcos para Fotos"
                    );
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Marcos para Fotos");
                }
                // Creates the whole folder chain on first use so that FileOutputStream can open
                // the target file.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String filePath = picturesDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, baseName, fileExtension);
                }

                Uri uri;
                File outFile;
                if (filePath != null) {
                    uri = Uri.parse(filePath);
                    if (uri != null) {
                        outFile = new File(uri.getPath());
                    } else {
                        outFile = null;
                    }
                } else {
                    uri = null;
                    outFile = null;
                }
                if (outFile != null) {
                    AssetFileDescriptor afd = null;
                    try {
                        // AssetManager.openFd throws a FileNotFoundException, an IOException, when
                        // the asset is stored compressed in the package, so that case also ends in
                        // the toast below.
                        afd = getResources().getAssets().openFd(assetPath);
                        copyAsset(afd, outFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return uri;
            }
        }

        return null;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content Uri. For example, row id 42 gives EXTERNAL_CONTENT_URI + "/42". When no row matches
     * but the file exists, it inserts a row holding only the path and returns the new Uri; if the
     * file is absent it returns null. The cursor is closed on every path that opened it.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File outFile) {
        final Uri mediaUri;
        final String filePath = outFile.getAbsolutePath();
        final Cursor mediaCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ",
                new String[]{filePath}, null);
        // moveToFirst is false for an empty result, which sends the lookup to the insert branch.
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int id = mediaCursor.getInt(mediaCursor.getColumnIndex(BaseColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            // The scan requested by copyPhotoToStorage runs asynchronously, so the row may not
            // exist yet; inserting it here gives the chooser a content Uri straight away.
            if (outFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                mediaUri = null;
            }
        }
        if (mediaCursor != null) {
            mediaCursor.close();
        }
        return mediaUri;
    }

    private static String uniqueFilePath(String filepath, String baseName, String fileExtension) {
        String filename = baseName + fileExtension;
        File file = new File(filepath, filename);

        int count = 0;
        while (file.exists()) {
            count++;
            filename = baseName + count + fileExtension;
            file = new File(filepath, filename);
        }

        return "file://" + filepath + File.separator + filename;
    }

    /**
     * Streams the asset into outFile in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown so the caller can show its toast. The input stream is closed before the output
     * stream, in the finally block.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outFile) throws IOException {
        final byte[] buf = new byte[8192];
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a list position to an asset path through the photo_files array. The adapter draws
     * thumbnails from a different array, photo_index_files, so both arrays must list photos in the
     * same order. A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(final int index) {
        final Resources res = getResources();
        final String photoFiles[] = res.getStringArray(R.array.Gallery86653_photo_files);
        String assetFolder = "Gallery86653/gallery_0/";

        if (photoFiles[index] != "") {
            return assetFolder + photoFiles[index];
        }

        return "";
    }

    /**
     * Sets the photo at position as wallpaper, when wallpaper is enabled. Before Gingerbread, and
     * unless WallpaperSupport asks for the chooser, the asset is streamed directly into
     * WallpaperManager. Every other case goes through setAsPhoto.
     */
    private void applyWallpaper(final int position) {
        if (wallpaperEnabled) {
            final String assetPath;

            // Old devices set the wallpaper directly; otherwise the photo is offered via "Set as".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
                assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
                        // that follows is reported by WallpaperReceiver. It is cleared on failure
                        // so a later, unrelated change shows no toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(is);
                        } finally {
                            // The inner finally closes the asset stream even when setStream
                            // throws.
                            is.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsPhoto(position);
            }
        }
    }

    /**
     * Copies the photo to shared storage, resolves its MediaStore Uri and offers it to other apps
     * through an ACTION_ATTACH_DATA chooser with read and write grants. If no activity can take
     * the chooser, it shows WallpaperSupport's fallback when one exists; otherwise it streams the
     * asset into WallpaperManager itself, with the same pending-flag handling as applyWallpaper.
     */
    private void setAsPhoto(final int position) {
        if (wallpaperEnabled) {
            final String assetPath = getAssetPath(position);
            if (assetPath != "") {
                final Uri assetFileUri = copyPhotoToStorage(position, wallpaperEnabled);
                final Uri mediaUri = findOrInsertMediaUri(this, new File(assetFileUri.getPath()));

                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(
                            intent,
                            getString(R.string.set_as_chooser_title)
                    );
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // No activity that can handle ACTION_ATTACH_DATA found.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            // Set the wallpaper ourselves.
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ne) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, looked up by class name at run time, with the tapped position as
     * "index_position". CLEAR_TOP reuses an existing instance in the back stack. If the class
     * cannot be found, the tap does nothing.
     */
    @Override
    public final void onThumbnailClick(int position) {
        try {
            Class clazz = Class.forName("com.mivorio.dev605364.app592713.Gallery86653_Content");
            final Intent contentIntent = new Intent(this, clazz);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // ignored
        }
    }

    @Override
    protected final boolean isTitleBarShown() {
        return false;
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery86653_activity_title);
    }

    @Override
    protected final boolean isAdsEnabled() {
        // Decides per instance whether ads show, through the shared static settings object.
        return adSettings.shouldShowAds(this, "none");
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void initAds() {
        super.initAds();
        // The same banner load also runs at the end of onCreate.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means "not loaded yet"; onCreate fills it from IndexStore only while it still holds -1.
     */
    int savedPosition = -1;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // RecyclerView.NO_POSITION is what the context menu stores when the holder has no adapter
        // position. It is passed to super rather than used as an index.
        if (id == RecyclerView.NO_POSITION) {
            // The check keeps a missing position away from getAssetPath and the share and
            // wallpaper handlers.
            return super.onContextItemSelected(item);
        }
        // The group id picks the action, and the item id carries the adapter position that
        // ThumbnailHolder stored when it built the menu.
        switch (item.getGroupId()) {
            case CONTENT_SHARE:
                if (shareEnabled) {
                    onShare(id);
                }
                return true;

            case CONTENT_WALLPAPER:
                if (wallpaperEnabled) {
                    // Stored before any permission prompt, because the grant may arrive later
                    // through onRequestPermissionsResult.
                    selectedPosition = id;
                    permissionRequestCode = WRITE_EXTERNAL_REQUEST_CODE;

                    // With the permission already granted the wallpaper is applied at once.
                    // Otherwise the request goes out, after a rationale dialog if the system asks
                    // for one, and onRequestPermissionsResult continues the flow.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);

                            AlertDialog alert = new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery86653.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .create();
                            alert.show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }else {
                        applyWallpaper(selectedPosition);
                    }
                }
                return true;

            // Group id 2 is consumed with no action; the holder adds no items in that group.
            case 2:
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The menu group ids used by onCreateContextMenu and onContextItemSelected.
     */
    private static final int CONTENT_WALLPAPER = 1;
    private static final int CONTENT_SHARE = 3;
    /**
     * A request code matched in onRequestPermissionsResult; it is separate from the menu group ids
     * even though it shares the value 2 with the empty case above.
     */
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 2;
    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is paired with unregisterReceiver in onDestroy; registering without
        // that call would leak the receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (savedPosition == -1) {
            savedPosition = IndexStore.getSavedPosition(this);
        }

        initActivity();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // Sizes columns from a third of the shorter screen side. For 1000x1920:
            // min(333,640)=333, 1000/333=3, and 3 < 3.003 raises the count to 4, giving columns
            // 1000/4=250 px wide. For 1080x1920: 360, then 3 columns, with no remainder, so they
            // stay 360 px.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / columnWidth;
            // Rounds the column count up whenever the integer division left a remainder, then
            // widens the columns so they divide the display width evenly.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount += 1;
            }
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // GridLayoutManager extends LinearLayoutManager, so one variable can hold the manager
            // for either mode.
            LinearLayoutManager layoutManager;

            switch (layoutMode) {
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the final column width as the square thumbnail size, and this
            // activity as the callback for taps.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == LAYOUT_GRID) {
                // Padding between cells is added only in grid mode.
                recyclerView.addItemDecoration(new PaddingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate; the two calls must stay paired.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only one permission is requested, so only the first result is checked. A denial, or an empty
     * result from a cancelled prompt, leaves the wallpaper unset without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Binds thumbnail file names, read once from photo_index_files in the constructor, to square
     * image cells. The item count is the length of that array. Bitmaps come from the shared
     * ImageCache, either at once or through an ImageLoadCallback.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String photoFiles[];
        int indexFilesResId = R.array.Gallery86653_photo_index_files;
        private int thumbSize;
        private ColorCallback clickListener;

        public PhotoAdapter(Context context, int thumbSize, ColorCallback clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(indexFilesResId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Uses the same asset folder that getAssetPath uses for full-size photos.
                String pathStr = "Gallery86653/gallery_0/" + photoFiles[position];

                ImageLoadCallback callback = new ImageLoadCallback(viewHolder.thumbnail, pathStr);

                // The path is stored as the view's tag before the cache is asked; when the cache
                // returns a drawable at once, the tag is cleared again.
                viewHolder.thumbnail.setTag(pathStr);
                // A non-null result is a ready drawable and is shown now; on null the view is left
                // to the callback created above.
                BitmapDrawable result = imageCache.loadBitmap(pathStr, callback);
                if (result != null) {
                    viewHolder.thumbnail.setImageDrawable(result);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoAdapter.ThumbnailHolder(root, thumbSize, clickListener);
        }



        /**
         * Forwards taps to the activity and builds the long-press menu. Each cell's thumbnail is
         * forced to a square whose edge is the column width it is given.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ColorCallback listener;

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView, int columnWidth, ColorCallback listener ) {
                super(itemView);

                this.listener = listener;
                itemView.setOnClickListener(this);

                // The context-menu listener is attached only when at least one action is enabled,
                // so a long press never shows a menu with no entries.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The position goes straight to onThumbnailClick and may be
                    // RecyclerView.NO_POSITION if the item is being removed.
                    final int position = getAdapterPosition();
                    listener.onThumbnailClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id; it may be
                // RecyclerView.NO_POSITION, which onContextItemSelected sends to super.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // The group id tells onContextItemSelected which action was chosen; the item
                    // id tells it which photo.
                    menu.add(CONTENT_WALLPAPER, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(CONTENT_SHARE, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * True only between starting a direct wallpaper set and the resulting change broadcast, or
     * until a failure clears it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Shows the success toast once per pending request and then lowers the flag, so unrelated
     * wallpaper changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void onShare(final int position) {
        // Can we share?
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            final String assetPath = getAssetPath(position);
            if (assetPath != "") {
                intent.putExtra(android.content.Intent.EXTRA_STREAM,  Uri.parse("content://com.mivorio.dev605364.app592713.provider.FileAssetProvider/" + assetPath));
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

}

/*
 * Static helpers built on the app-wide App.context: a media store query that turns audio rows into
 * SongInfo objects, opening an audio path in an outside player, and Glide image loading with one
 * placeholder for both loading and errors. It also has share and toast shortcuts and checks for
 * the storage and write-settings permissions. The storage check shows an explaining dialog and
 * leaves the system request to its positive button.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.phonebells.ringtone.ringtonemaker.R;
import com.ringtone.ringtonemaker.App;
import com.ringtone.ringtonemaker.bean.SongInfo;

import java.io.File;
import java.util.ArrayList;

public class AppUtils {
    /**
     * Projection for queryAudioSongs; only some of these columns are read there.
     */
    public static final String audioColumns[] = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.ARTIST_ID,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.COMPOSER
    };

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5
        // pixels.
        return (int) (dp * App.context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static void openAudio(String path) {
        try {
            Uri uri;
            // Paths not starting with "http" are treated as local files and turned into a content
            // URI through the FileProvider registered under the package name plus ".provider"; web
            // addresses are passed unchanged.
            if (!path.startsWith("http")) {
                String authority = App.context.getPackageName() + ".provider";
                uri = FileProvider.getUriForFile(App.context, authority, new File(path));

            } else {
                uri = Uri.parse(path);
            }
            Intent openintent = new Intent();
            openintent.setAction(Intent.ACTION_VIEW);
            openintent.setDataAndType(uri, "audio/mp3");
            // NEW_TASK is needed to start an activity from the application context, and the read
            // grant lets the player open the content URI.
            openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                openintent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            }

            App.context.startActivity(openintent);
        } catch (Throwable e) {
            // Covers a null path, a file outside the provider's paths and a missing player; in
            // each case nothing opens.
            e.printStackTrace();
        }
    }


    public static void loadAlbumArt(long albumId, ImageView imageView, int placeholderId) {
        RequestManager requestManager = Glide.with(App.context);
        // The album id is appended to the album art base URI; when no art loads, the placeholder
        // stays as the error image.
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        Uri artworkUri = ContentUris.withAppendedId(albumArtUri, albumId);
        RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable();
        // set the model to load
        requestBuilder = requestBuilder.load(artworkUri);
        requestBuilder.placeholder(placeholderId).error(placeholderId).centerCrop().into(imageView);

    }

    public static void loadImage(String url, ImageView imageView, int placeholderId) {
        RequestManager requestManager = Glide.with(App.context);
        RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable();
        // set the model to load
        requestBuilder = requestBuilder.load(url);
        requestBuilder.placeholder(placeholderId).error(placeholderId).centerCrop().into(imageView);

    }


    public static boolean isIntentResolvable(Context context, Intent intent) {
        // True when at least one activity matches with the default category.
        return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .size() > 0;
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        // Below Android M the permission is granted at install; from M either the permission check
        // or Settings.System.canWrite counts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                || Settings.System.canWrite(context);
    }

    public static void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the store listing address ending in this app's package name.
        String shareMessage = "https://play.google.com/store/apps/details?id=";
        shareMessage = shareMessage + App.context.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        Intent chooser = Intent.createChooser(shareIntent, App.context.getString(R.string.share_text));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.context.startActivity(chooser);
    }

    public static void showToast(final String message) {
        // Toasts are shown on the main thread; calls from other threads post the same toast to the
        // main looper.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Toast.makeText(App.context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static ArrayList<SongInfo> queryAudioSongs() {

        Cursor localCursor = null;
        try {
            // Returns null without read permission, and also when the cursor is null or has no
            // rows, so callers must tell null from an empty list, which is returned when no listed
            // file exists.
            if (ContextCompat.checkSelfPermission(App.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                return null;
            ArrayList<SongInfo> songs = new ArrayList<>();
            localCursor = App.context.getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns,
                            null, null, "title asc");
            if (localCursor != null && localCursor.moveToFirst()) {
                int titleIndex = localCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artistIndex = localCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumNameIndex = localCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int albumIdIndex = localCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                int songDataIndex = localCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int artistIdIndex = localCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);

                do {
                    String titleValue = localCursor.getString(titleIndex);
                    String artistValue = localCursor.getString(artistIndex);
                    String albumNameValue = localCursor.getString(albumNameIndex);
                    long albumIdValue = localCursor.getLong(albumIdIndex);
                    String songData = localCursor.getString(songDataIndex);
                    long artistId = localCursor.getLong(artistIdIndex);
                    File songFile = new File(songData);
                    // Rows whose file is no longer on disk are skipped; a null album or artist
                    // leaves SongInfo's defaults in place.
                    if (songFile.exists()) {
                        SongInfo songInfo = new SongInfo();
                        if (albumNameValue != null) {
                            songInfo.album = albumNameValue;
                        }
                        if (artistValue != null)
                            songInfo.artist = artistValue;
                        songInfo.path = songData;
                        songInfo.albumId = albumIdValue;
                        songInfo.title = titleValue;
                        songInfo.artistId = artistId;
                        songs.add(songInfo);
                    }
                } while (localCursor.moveToNext());

                return songs;
            }
        } catch (Throwable e) {
            // Any failure, such as an unexpected column, is logged and leads to the null return
            // below.
            e.printStackTrace();
        } finally {
            // Closed on every path: empty, failed or whole.
            if (localCursor != null) localCursor.close();
        }
        return null;
    }

    public static boolean checkStoragePermission(final Activity activity, final int requestCode) {
        // Returns true below Android M or when write storage is granted. Otherwise it returns
        // false at once, and the grant result arrives later through the activity's permission
        // callback with requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionGranted = true;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
            if (!permissionGranted) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.title(R.string.permissions_title);
                builder.content(R.string.read_store_tip);
                builder.positiveText(R.string.permission_grant);
                builder.negativeText(R.string.cancel);
                builder.cancelable(true);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // requests the storage permission from the system
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

                // The dialog is shown unless the activity both lacks focus and is finishing.
                if (activity.hasWindowFocus() || !activity.isFinishing()) {
                    builder.show();
                }
                return false;
            }
        }
        return true;
    }
}

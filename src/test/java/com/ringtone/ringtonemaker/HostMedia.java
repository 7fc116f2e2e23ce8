package com.ringtone.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests and the launcher: puts audio into Robolectric's MediaStore as a device
 * would have it, and waits for the app's background work.
 */
public final class HostMedia {

    /** Inserts a song under Music/ and writes its bytes; returns the file path the row names. */
    public static String addSong(String title, String displayName, byte[] bytes) throws Exception {
        ContentResolver resolver = App.context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Tester");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) return;
            Thread.sleep(10);
        }
    }
}

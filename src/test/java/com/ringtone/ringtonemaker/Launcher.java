/*
 * Starts the app under Robolectric and seeds the MediaStore, either with the audio files in the
 * folder named by launcher.folder or with two generated WAV tones. It waits until the local-music
 * tab lists them, draws the whole window into a PNG under target/, and prints the tab labels and
 * the visible song rows. It borrows its start, tab and permission steps from MainScreenTest and
 * its MediaStore writes from HostMedia.
 */
package com.ringtone.ringtonemaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.phonebells.ringtone.ringtonemaker.R;

import app.songlist.BaseSongsFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (not part of the default test run):
 * mvn -B -q test -Dtest=Launcher [-Dlauncher.folder=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Storage is granted before the activity starts, because the local tab stays empty without
        // read permission (see localMusicStaysEmptyWithoutReadPermission).
        MainScreenTest.grantStorage();
        // The host's native graphics start on this thread before the app's background work does.
        Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(warm).drawColor(0);
        warm.copyPixelsToBuffer(ByteBuffer.allocate(4));
        String folder = System.getProperty("launcher.folder", "");
        // listFiles gives null when the path is not a directory, which falls back to the tones. An
        // existing folder with no matching files gives an empty array, so no songs are added and
        // the wait below ends at once. The case-insensitive regex needs at least one character
        // before the dot, so ".mp3" is skipped and "A.MP3" is kept.
        File[] files = folder.isEmpty() ? null : new File(folder).listFiles(
                f -> f.getName().matches("(?i).+\\.(mp3|m4a|aac|wav|ogg|flac)"));
        int songs = 0;
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                // The title is the file name without its extension. lastIndexOf cannot return -1
                // here because the filter above required a dot.
                HostMedia.addSong(name.substring(0, name.lastIndexOf('.')), name, Files.readAllBytes(f.toPath()));
                songs++;
            }
        } else {
            HostMedia.addSong("Tone A 440 Hz", "tone_a.wav", wav(440));
            HostMedia.addSong("Tone B 660 Hz", "tone_b.wav", wav(660));
            songs = 2;
        }

        MainActivity activity = MainScreenTest.start();
        BaseSongsFragment local = MainScreenTest.tab(activity, 0);
        // The lambda needs an effectively final copy of the count.
        final int expected = songs;
        // waitFor gives up silently after five seconds, so a slow load yields a screenshot with
        // fewer rows rather than a failure.
        HostMedia.waitFor(() -> local.songs.size() >= expected);

        View decor = activity.getWindow().getDecorView();
        // The decor's size follows the @Config qualifiers. For example, 360dp wide at xhdpi (2x)
        // gives a bitmap 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The host draws no frames of its own, so the rows' fall-down animation, which that first
        // draw started, would stay at its first frame: end it, as a device's frames would.
        for (int i = 0; i < local.recyclerView.getChildCount(); i++) {
            local.recyclerView.getChildAt(i).clearAnimation();
        }
        // The first draw is wiped to transparent so it cannot show through the second.
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        // This relative path resolves against the working directory, which is the project root
        // when run through mvn.
        File shot = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView list = local.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a title view, such as an ad header row, give null and are skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            TextView artist = list.getChildAt(i).findViewById(R.id.artist);
            if (title != null) System.out.println("Song: " + title.getText() + " - " + artist.getText());
        }
        System.out.println("Screen: " + shot.getAbsolutePath());
    }

    /** Half a second of a sine tone as a 16-bit mono WAV file. */
    static byte[] wav(int hz) {
        // At 8000 Hz, half a second is n = 4000 samples, which is 8000 bytes of 16-bit PCM. The
        // amplitude of 8000 stays well inside the short range of ±32767.
        int rate = 8000, n = rate / 2;
        ByteBuffer pcm = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This builds a 44-byte RIFF header: the RIFF size is 36 + 8000 = 8036, then a 16-byte fmt
        // chunk with format 1 (PCM), 1 channel, the sample rate, a byte rate of 16000, a block
        // align of 2 and 16 bits, then a data size of 8000. The finished file is 8044 bytes.
        header.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array(), 0, 44);
        out.write(pcm.array(), 0, n * 2);
        return out.toByteArray();
    }
}

/*
 * Checks the main screen's two tabs under Robolectric and holds the shared helpers that Launcher
 * and SongJobsTest reuse: start, tab and grantStorage. Each test seeds data first, through
 * HostMedia or the audio-cutter content provider, and only then starts the activity. It then polls
 * the tab fragment's songs list and asserts on the titles, the paths and the bound rows.
 */
package com.ringtone.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.phonebells.ringtone.ringtonemaker.R;

import app.db.AudioCutterTable;
import app.songlist.BaseSongsFragment;
import app.ui.TabAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static MainActivity start() {
        // setup() drives the activity through create, start, resume and visible, so its views and
        // pager fragments exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static BaseSongsFragment tab(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Index 0 is the local-music tab and index 1 is the audio-cutter tab, matching the labels
        // asserted in mainScreenShowsBothTabs.
        return ((TabAdapter) pager.getAdapter()).fragments.get(index);
    }

    static void grantStorage() {
        // This must run before start(), since the tab begins loading when the activity comes up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void mainScreenShowsBothTabs() {
        TabLayout tabs = start().findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Local music", tabs.getTabAt(0).getText().toString());
        assertEquals("Audio cutter", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void localMusicListsMediaStoreSongsByTitleSkippingMissingFiles() throws Exception {
        grantStorage();
        // The songs are inserted out of order, Bravo then Alpha, so the expected Alpha-first order
        // shows the list is sorted by title.
        HostMedia.addSong("Bravo", "b.mp3", new byte[]{1, 2});
        HostMedia.addSong("Alpha", "a.mp3", new byte[]{3});
        String gone = HostMedia.addSong("Charlie", "c.mp3", new byte[]{4});
        // Charlie's MediaStore row remains but its file is gone, so the expected count is 2, not
        // 3.
        assertTrue(new File(gone).delete());

        BaseSongsFragment local = tab(start(), 0);
        // waitFor does not fail on timeout; the assertions below do the checking.
        HostMedia.waitFor(() -> local.songs.size() == 2);
        assertEquals("Alpha", local.songs.get(0).title);
        assertEquals("Bravo", local.songs.get(1).title);
        RecyclerView list = local.recyclerView;
        // With only two songs the adapter holds exactly two items, so no header row sits ahead of
        // the first song.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView firstRow = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Alpha", firstRow.getText().toString());
    }

    @Test
    public void localMusicStaysEmptyWithoutReadPermission() throws Exception {
        HostMedia.addSong("Alpha", "a.mp3", new byte[]{3});
        BaseSongsFragment local = tab(start(), 0);
        // No permission was granted, so the test waits for the refresh spinner to stop rather than
        // for a count, since the expected count is zero.
        HostMedia.waitFor(() -> !local.refreshLayout.isRefreshing());
        assertEquals(0, local.songs.size());
    }

    @Test
    public void audioCutterListsTheTableRows() throws Exception {
        ContentValues row = new ContentValues();
        row.put("title", "My tone");
        row.put("artist", "Me");
        row.put("file_path", "/storage/emulated/0/Ringtones/My tone.m4a");
        // The row goes straight into the table through its content URI. No file exists at that
        // path, and the listing below still shows it with the path unchanged.
        App.context.getContentResolver().insert(AudioCutterTable.CONTENT_URI, row);

        BaseSongsFragment cutter = tab(start(), 1);
        HostMedia.waitFor(() -> cutter.songs.size() == 1);
        assertEquals("My tone", cutter.songs.get(0).title);
        assertEquals("/storage/emulated/0/Ringtones/My tone.m4a", cutter.songs.get(0).path);
    }
}

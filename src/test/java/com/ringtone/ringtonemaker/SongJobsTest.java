/*
 * Covers what a user does on the main screen under Robolectric: tapping a song opens the ringtone
 * sheet and its play button, long-pressing offers a delete dialog in both tabs, and the tests also
 * cover the share menu, the back-press rating prompt and the Vungle ad box. The helpers chain
 * together: localWith seeds songs and starts the activity, row scrolls a position into view and
 * idles the looper so it is bound, and openSheet and longPress click that row and return the
 * resulting sheet or dialog.
 */
package com.ringtone.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mopub.rateus.RateusActivity;
import com.phonebells.ringtone.ringtonemaker.R;
import com.vungle.warren.error.VungleException;

import app.db.AudioCutterTable;
import app.songlist.BaseSongsFragment;
import app.ui2.RingtoneSheetFragment;
import app.util.AppUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongJobsTest {

    @Before
    public void setUp() {
        MainScreenTest.grantStorage();
        // This static flag is reset before each test so that no test sees a value left behind by
        // another.
        RateusActivity.alwaysPop = false;
    }

    /**
     * Each title becomes a one-byte ".mp3" song, and the wait is on the given count.
     */
    static BaseSongsFragment localWith(int count, String... titles) throws Exception {
        for (String title : titles) HostMedia.addSong(title, title + ".mp3", new byte[]{1});
        BaseSongsFragment local = MainScreenTest.tab(MainScreenTest.start(), 0);
        HostMedia.waitFor(() -> local.songs.size() == count);
        return local;
    }

    static View row(BaseSongsFragment fragment, int adapterPosition) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there and the looper idled first.
        fragment.recyclerView.scrollToPosition(adapterPosition);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.recyclerView.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    static RingtoneSheetFragment openSheet(BaseSongsFragment fragment) {
        row(fragment, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by its "song" tag in the child fragment manager; this gives null
        // if no sheet was shown.
        return (RingtoneSheetFragment) fragment.getChildFragmentManager().findFragmentByTag("song");
    }

    static MaterialDialog longPress(BaseSongsFragment fragment, int adapterPosition) {
        row(fragment, adapterPosition).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tapOpensTheSheetWithTitleAndBanner() throws Exception {
        RingtoneSheetFragment sheet = openSheet(localWith(1, "Alpha"));
        assertEquals("Alpha", sheet.song.title);
        assertEquals("Alpha", ((TextView) sheet.contentView.findViewById(R.id.title_tv)).getText().toString());
        View ad = sheet.contentView.findViewById(R.id.bottom_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(sheet.getDialog().isShowing());
    }

    @Test
    public void playClosesTheSheetAndHandsTheSongToAPlayer() throws Exception {
        RingtoneSheetFragment sheet = openSheet(localWith(1, "Alpha"));
        sheet.contentView.findViewById(R.id.play_view_viewgroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is removed before the player is launched.
        assertFalse(sheet.isAdded());
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The player gets a content URI from this authority plus a read grant, so another app can
        // open the file.
        assertEquals("com.phonebells.ringtone.ringtonemaker.provider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void longPressDeletesThePressedSongBelowTheAdHeader() throws Exception {
        BaseSongsFragment local = localWith(6, "A", "B", "C", "D", "E", "F");
        // The banner header sits at position 2, so position 4 shows the fourth song.
        assertEquals(7, local.adapter.getItemCount());
        String pressed = local.songs.get(3).path;
        MaterialDialog dialog = longPress(local, 4);
        // A pull to refresh before the answer puts a new song ahead of the pressed one.
        HostMedia.addSong("AA", "AA.mp3", new byte[]{1});
        // After the reload, "AA" sorts between "A" and "B", shifting "D" from index 3 to index 4.
        // This checks that the delete removes the song that was pressed, not whatever now sits at
        // index 3.
        local.loadSongs();
        HostMedia.waitFor(() -> local.songs.size() == 7);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The scan is asked for right after the file is deleted.
        HostMedia.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(pressed));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pressed));
        assertFalse(new File(pressed).exists());
        // Another song's file must survive the delete.
        assertTrue(new File(local.songs.get(2).path).exists());
    }

    @Test
    public void cancelKeepsTheSong() throws Exception {
        BaseSongsFragment local = localWith(1, "Alpha");
        longPress(local, 0).getActionButton(DialogAction.NEGATIVE).performClick();
        // There is no state to poll on a cancel, so a short sleep and an idle give any queued work
        // the chance to run before the file is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(local.songs.get(0).path).exists());
    }

    @Test
    public void deletingAToneRemovesItsRowAndReloadsTheList() throws Exception {
        // The tone is given a real file through the MediaStore so the delete has something to
        // remove; its path is stored in the cutter table row.
        String path = HostMedia.addSong("Tone", "tone.m4a", new byte[]{1});
        ContentValues row = new ContentValues();
        row.put("title", "Tone");
        row.put("file_path", path);
        App.context.getContentResolver().insert(AudioCutterTable.CONTENT_URI, row);
        BaseSongsFragment cutter = MainScreenTest.tab(MainScreenTest.start(), 1);
        HostMedia.waitFor(() -> cutter.songs.size() == 1);

        longPress(cutter, 0).getActionButton(DialogAction.POSITIVE).performClick();
        // A delete here must remove the file and the table row, reload the list to empty, and show
        // a "Deleted" toast.
        HostMedia.waitFor(() -> cutter.songs.isEmpty());
        assertTrue(cutter.songs.isEmpty());
        assertFalse(new File(path).exists());
        try (Cursor c = App.context.getContentResolver().query(AudioCutterTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareMenuItemSharesTheApp() {
        MainActivity activity = MainScreenTest.start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.phonebells.ringtone.ringtonemaker"));
    }

    @Test
    public void backOffersTheRatingOnceThenLeaves() {
        MainActivity activity = MainScreenTest.start();
        // The first back press opens RateusActivity and leaves the activity running; the second
        // starts nothing and finishes it.
        activity.onBackPressed();
        Intent rating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateusActivity.class.getName(), rating.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenShowsTheVungleAdAndHidesItOnFailure() {
        MainActivity activity = MainScreenTest.start();
        // Idling runs the work that start posted to the main looper before the ad box is checked.
        shadowOf(Looper.getMainLooper()).idle();
        App app = (App) activity.getApplication();
        assertEquals(View.VISIBLE, app.adContainer.getVisibility());
        assertEquals(1, app.adContainer.getChildCount());
        // The ad box is sized 300 by 250 dp, converted to pixels.
        assertEquals(AppUtils.dpToPx(300), app.adContainer.getLayoutParams().width);
        assertEquals(AppUtils.dpToPx(250), app.adContainer.getLayoutParams().height);
        assertNotNull(app.vungleNativeAd);
        // The ad's error callback is invoked directly, which must hide the container.
        app.vungleNativeAd.callback.onError("vungle-mrec", new VungleException("play failed"));
        assertEquals(View.GONE, app.adContainer.getVisibility());
    }
}

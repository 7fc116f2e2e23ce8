/*
 * Drives RingtoneEditActivity, PcmData and PcmPlayer under Robolectric. Each song is registered
 * with the host media store and given a ShadowMediaExtractor track of raw PCM, so decoding yields
 * known samples. deviceEncoder registers an AAC encoder with ShadowMediaCodec. The tests cover
 * opening from the song sheet, selecting, previewing, saving as a default ringtone, the permission
 * prompt, selection bounds, unreadable files, decoding, the .m4a box layout and where playback
 * resumes. boxes walks a saved file into a map of box offsets, from which the assertions read
 * fields.
 */
package com.ringtone.ringtonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Surface;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.adds.VungleAdDialogActivity;
import com.phonebells.ringtone.ringtonemaker.R;

import app.atom.PcmData;
import app.audio.PcmPlayer;
import app.songlist.BaseSongsFragment;
import app.ui2.FileSaveDialog;
import app.ui2.RingtoneSheetFragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static final String AAC = "audio/mp4a-latm";
    /**
     * Bytes that deviceEncoder emits as one encoded frame for each input buffer.
     */
    static final byte[] FRAME = {(byte) 0xFF, (byte) 0xF1, 1, 2, 3, 4};

    @Before
    public void setUp() {
        // Grants storage before each test so the save button reaches the dialog.
        MainScreenTest.grantStorage();
    }

    static short[] samples(int count) {
        short[] s = new short[count];
        // Sample i holds i * 7, so a value shows its frame; frame 1000 reads 7000.
        for (int i = 0; i < count; i++) s[i] = (short) (i * 7);
        return s;
    }

    static byte[] bytes(short[] samples) {
        // Native byte order, the same order used to read the first mdat sample back.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        b.asShortBuffer().put(samples);
        return b.array();
    }

    static PcmData mono8000(int frames) {
        PcmData data = new PcmData();
        data.buffer = ShortBuffer.wrap(samples(frames));
        data.sampleRate = 8000;
        data.channels = 1;
        data.endFrame = frames;
        return data;
    }

    /** A song the host can read back: its track holds the PCM, which the host's decoder copies through. */
    static String song(String title, int rate, int channels, short[] pcm) throws Exception {
        String path = HostMedia.addSong(title, title + ".mp3", bytes(pcm));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(AAC, rate, channels), bytes(pcm));
        return path;
    }

    /** An AAC encoder shaped like a device's: one short frame per 1024 PCM frames, and a csd-0. */
    static void deviceEncoder(int channels) {
        // The input buffer is 1024 * channels * 2 bytes, one block of 1024 16-bit frames; the
        // output buffer holds 64 bytes.
        ShadowMediaCodec.addEncoder(AAC, new ShadowMediaCodec.CodecConfig(1024 * channels * 2, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Each non-empty buffer is consumed whole and yields one FRAME, so the
                        // output frame count equals the input buffer count.
                        if (in.hasRemaining()) {
                            in.position(in.limit());
                            out.put(FRAME);
                        }
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x10}));
                    }
                }));
    }

    static RingtoneEditActivity openEditor(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingtoneEditActivity.class)
                .putExtra(RingtoneEditActivity.EXTRA_PATH, path);
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        // Returns once decoding has succeeded or the editor is finishing; the unreadable-file test
        // relies on the second case.
        HostMedia.waitFor(() -> editor.pcmData != null || editor.isFinishing());
        return editor;
    }

    /** Every box's offset by its dotted path; fails unless sizes and nesting add up. */
    static Map<String, Integer> boxes(byte[] file) {
        Map<String, Integer> found = new HashMap<>();
        // The top-level walk must use up exactly the file's length.
        assertEquals(file.length, walk(ByteBuffer.wrap(file), 0, file.length, "", found));
        return found;
    }

    static int walk(ByteBuffer b, int from, int to, String parent, Map<String, Integer> found) {
        int at = from;
        while (at < to) {
            // ByteBuffer reads big-endian by default, matching the box size field.
            int size = b.getInt(at);
            String type = new String(new byte[]{b.get(at + 4), b.get(at + 5), b.get(at + 6), b.get(at + 7)});
            // Each box must be at least its 8-byte header long and end inside its parent.
            assertTrue(type + " size " + size, size >= 8 && at + size <= to);
            found.put(parent + type, at);
            // Container boxes are walked into, and their children must fill the body after the
            // header exactly.
            if ("moov trak mdia minf stbl dinf".contains(type)) {
                assertEquals(size - 8, walk(b, at + 8, at + size, parent + type + ".", found));
            }
            at += size;
        }
        // Number of bytes consumed, which callers compare with the expected length.
        return at - from;
    }

    static final String STBL = "moov.trak.mdia.minf.stbl.";

    @Test
    public void editFromTheSheetSaveAsRingtoneListsItAndMakesItTheDefault() throws Exception {
        deviceEncoder(1);
        song("Song", 8000, 1, samples(16000));
        MainActivity main = MainScreenTest.start();
        BaseSongsFragment local = MainScreenTest.tab(main, 0);
        // Waits until the local tab lists the one registered song.
        HostMedia.waitFor(() -> local.songs.size() == 1);
        RingtoneSheetFragment sheet = SongJobsTest.openSheet(local);
        sheet.contentView.findViewById(R.id.edit_view_viewgroup).performClick();
        // Clicking edit in the sheet starts the editor; the test takes that intent and builds the
        // activity from it.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, edit).setup().get();
        assertEquals("Song", ((TextView) editor.findViewById(R.id.edit_title)).getText().toString());
        HostMedia.waitFor(() -> editor.pcmData != null);
        // 16000 frames at 8000 Hz is 2000 ms.
        assertEquals(2000, editor.endSeek.getMax());
        editor.startSeek.setProgress(500);
        // A selection of 500 to 1500 ms covers frames 4000 to 12000.
        editor.endSeek.setProgress(1500);
        assertEquals("Start 0:00.500", editor.startTime.getText().toString());

        editor.playButton.performClick();
        assertTrue(editor.player.isPlaying());
        assertEquals("Pause", editor.playButton.getText().toString());
        editor.playButton.performClick();
        assertEquals("Play", editor.playButton.getText().toString());

        editor.saveButton.performClick();
        FileSaveDialog dialog = (FileSaveDialog) ShadowDialog.getLatestDialog();
        assertEquals("Song Ringtone", dialog.filenameEdit.getText().toString());
        dialog.findViewById(R.id.save).performClick();

        BaseSongsFragment cutter = MainScreenTest.tab(main, 1);
        HostMedia.waitFor(() -> cutter.songs.size() == 1);
        assertEquals("Song Ringtone", cutter.songs.get(0).title);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = editor.getContentResolver().query(tone, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(cutter.songs.get(0).path, c.getString(0));
            // The folder comes from RELATIVE_PATHS for type 3.
            assertTrue(c.getString(0).contains("/Ringtones/"));
            assertEquals(1, c.getInt(1));
            assertEquals("audio/mp4", c.getString(2));
        }
        // One second chosen: eight AAC frames of 1024 at 8000 Hz.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(cutter.songs.get(0).path).toPath()));
        Map<String, Integer> box = boxes(file.array());
        int mdhd = box.get("moov.trak.mdia.mdhd");
        // In an mdhd box the timescale sits 20 bytes in and the duration 24; in stsz the sample
        // count sits at 16.
        assertEquals(8000, file.getInt(mdhd + 20));
        assertEquals(8 * 1024, file.getInt(mdhd + 24));
        assertEquals(8, file.getInt(box.get(STBL + "stsz") + 16));
        assertTrue(ShadowToast.showedToast("Saved: Song Ringtone"));
        // The last toast comes from setAsDefault, which set the default without asking.
        assertEquals("Set as default", ShadowToast.getTextOfLatestToast());
        assertEquals(VungleAdDialogActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheSettingsPermissionSavingAsksForIt() throws Exception {
        // Denies the write-settings app op so setAsDefault has to ask.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        Intent settings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.fromParts("package", RuntimeEnvironment.getApplication().getPackageName(), null));
        // Makes the settings intent resolvable so the dialog's positive button can start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(settings, new ResolveInfo());
        RingtoneEditActivity editor = openEditor(song("Song", 8000, 1, samples(8000)));

        // Type 1 is alarm; calling save directly skips FileSaveDialog.
        editor.save("Song Alarm", 1);
        HostMedia.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set as default", ask.getTitleView().getText().toString());
        // Nothing is set as default while the dialog is open.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_ALARM));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Opened for a result so onActivityResult can apply the pending default.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void endStaysAfterStart() throws Exception {
        RingtoneEditActivity editor = openEditor(song("Song", 8000, 1, samples(16000)));
        editor.endSeek.setProgress(800);
        // The start is clamped to 799, one below the end.
        editor.startSeek.setProgress(1200);
        assertEquals(799, editor.startSeek.getProgress());
        editor.endSeek.setProgress(100);
        // The end is pushed to 800, one above the start.
        assertEquals(800, editor.endSeek.getProgress());
    }

    @Test
    public void anUnreadableFileClosesTheEditor() throws Exception {
        // A one-byte file with no extractor track cannot be decoded, so the editor shows the read
        // error and finishes.
        RingtoneEditActivity editor = openEditor(HostMedia.addSong("Broken", "broken.mp3", new byte[]{1}));
        assertTrue(editor.isFinishing());
        assertEquals("This file can't be read", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decodeKeepsEverySampleAndTheChannels() throws Exception {
        short[] pcm = samples(6000);
        PcmData data = PcmData.decode(song("Stereo", 8000, 2, pcm));
        assertEquals(2, data.channels);
        // 6000 interleaved samples over 2 channels make 3000 frames.
        assertEquals(3000, data.endFrame);
        short[] back = new short[data.buffer.remaining()];
        // duplicate reads the samples without moving the buffer's own position.
        data.buffer.duplicate().get(back);
        assertArrayEquals(pcm, back);
    }

    @Test
    public void m4aBoxesHoldTheFramesTheEncoderGave() throws Exception {
        PcmData data = mono8000(3000);
        // The host's own encoder copies PCM through in 512-byte frames and gives no csd-0.
        ByteBuffer file = ByteBuffer.wrap(data.toM4a(1000, 2000));
        Map<String, Integer> box = boxes(file.array());
        int stsz = box.get(STBL + "stsz");
        // 2000 bytes in 512-byte frames give three of 512 and a last one of 2000 - 1536 = 464.
        // stsz entries start at 20 and are 4 bytes apart, so the fourth sits at 32.
        assertEquals(4, file.getInt(stsz + 16));
        assertEquals(512, file.getInt(stsz + 20));
        assertEquals(464, file.getInt(stsz + 32));
        int mdat = box.get("mdat");
        // A single chunk that starts right after mdat's 8-byte header.
        assertEquals(mdat + 8, file.getInt(box.get(STBL + "stco") + 16));
        assertEquals(2000, file.getInt(mdat) - 8);
        // The first stored sample is frame 1000, which holds 1000 * 7.
        assertEquals(1000 * 7, file.order(ByteOrder.nativeOrder()).getShort(mdat + 8));
        // With no csd-0, esds carries the AudioSpecificConfig of AAC-LC, 8000 Hz, mono.
        int config = box.get(STBL + "stsd") + 16 + 36 + 12 + 5 + 15 + 2;
        assertEquals(0x1588, file.order(ByteOrder.BIG_ENDIAN).getShort(config));
    }

    @Test
    public void playAfterPauseGoesOnFromWhereItPaused() throws Exception {
        PcmPlayer player = new PcmPlayer(mono8000(16000));
        player.seek(500);
        player.play();
        player.playThread.join();
        // The host's track counts only byte writes as played: half a second of them plays here.
        player.audioTrack.write(new byte[8000], 0, 8000);
        player.pause();
        player.play();
        // The 500 ms seek plus 8000 bytes (4000 frames at 8000 Hz mono, 500 ms) give 1000; play
        // after pause carries on from there rather than from the seek point.
        assertEquals(1000, player.getPosition());
    }
}

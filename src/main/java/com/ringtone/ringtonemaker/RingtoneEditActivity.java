/*
 * Lets the user mark a span of a decoded song with two seek bars, preview it, and save it as an
 * .m4a of a chosen type. onCreate decodes the file on a TaskRunner background task. Only when that
 * finishes do pcmData and player exist, the bars get their millisecond range and the buttons are
 * enabled. Saving runs from FileSaveDialog through saveHandler to save, which encodes and inserts
 * on a background task via writeTone and then calls setAsDefault for every type but music. When
 * the settings permission is missing, the Uri and type wait in the pending fields until
 * onActivityResult finds the permission granted.
 */
package com.ringtone.ringtonemaker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.adds.VungleAdDialogActivity;
import com.phonebells.ringtone.ringtonemaker.R;

import app.atom.PcmData;
import app.audio.MediaInfo;
import app.audio.PcmPlayer;
import app.db.AudioCutterTable;
import app.event.SongUpdateEvent;
import app.ui2.FileSaveDialog;
import app.util.AppUtils;
import app.util.DismissListener;
import app.util.WriteSettingsListener;

import async.Task;
import async.TaskRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The editor: cuts a part of a song into a ringtone, alarm, notification or music file, and can
 * make it the phone's default.
 */
public class RingtoneEditActivity extends AppCompatActivity {

    /**
     * Intent key for the song's file path; start sets it and onCreate reads it.
     */
    public static final String EXTRA_PATH = "path";
    /**
     * Request code handed to AppUtils.checkStoragePermission when the save button is tapped.
     */
    public static final int REQUEST_STORAGE = 2;
    /**
     * Request code for the write-settings screen opened from setAsDefault's dialog;
     * onActivityResult matches on it.
     */
    public static final int REQUEST_WRITE_SETTINGS = 3;

    /** By FileSaveDialog's type index: 0 music, 1 alarm, 2 notification, 3 ringtone. */
    public static final String[] RELATIVE_PATHS = {"Music/", "Alarms/", "Notifications/", "Ringtones/"};
    /**
     * MediaStore flag column set to 1 on the inserted row, indexed by the same type index as
     * RELATIVE_PATHS.
     */
    public static final String[] TYPE_COLUMNS = {MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_RINGTONE};
    /**
     * RingtoneManager type per type index. Within this class setAsDefault is reached only for
     * types 1 to 3, so the first entry is not read on that path.
     */
    public static final int[] RINGTONE_TYPES = {0, RingtoneManager.TYPE_ALARM,
            RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE};

    public String path;
    /**
     * Supplies the title shown in the editor and the default file name, and the artist written to
     * both MediaStore and the audio cutter row.
     */
    public MediaInfo mediaInfo;
    /**
     * Null until decoding finishes; frameToMillis and millisToFrame read its sampleRate and
     * endFrame.
     */
    public PcmData pcmData;
    /**
     * Null until decoding finishes, which is why stopPlayback and onDestroy check it.
     */
    public PcmPlayer player;
    public SeekBar startSeek;
    public SeekBar endSeek;
    public TextView startTime;
    public TextView endTime;
    public Button playButton;
    public Button saveButton;
    /**
     * Main-looper handler on which playbackWatcher reposts itself while a preview plays.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** A saved tone that waits for the permission to become the default. */
    public Uri pendingDefaultUri;
    /**
     * Type index that belongs to pendingDefaultUri; it only matters while that Uri is non-null.
     */
    public int pendingDefaultType;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any Context, not only an activity, open the editor.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, RingtoneEditActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        path = getIntent().getStringExtra(EXTRA_PATH);
        mediaInfo = new MediaInfo(this, path);
        ((TextView) findViewById(R.id.edit_title)).setText(mediaInfo.title);
        startSeek = findViewById(R.id.start_seek);
        endSeek = findViewById(R.id.end_seek);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        playButton = findViewById(R.id.play_button);
        saveButton = findViewById(R.id.save_button);
        startSeek.setOnSeekBarChangeListener(selectionListener);
        endSeek.setOnSeekBarChangeListener(selectionListener);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new play seeks to the start bar first, so a preview always begins at the
                // selection start; player.seek takes milliseconds, the same unit as bar progress.
                if (player.isPlaying()) {
                    stopPlayback();
                } else {
                    player.seek(startSeek.getProgress());
                    player.play();
                    playButton.setText(R.string.pause);
                    // Starts the polling that pauses the preview at the end bar.
                    handler.post(playbackWatcher);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save dialog appears only when the storage check passes; otherwise this click
                // does nothing more.
                if (AppUtils.checkStoragePermission(RingtoneEditActivity.this, REQUEST_STORAGE)) {
                    // The Message is bound to saveHandler; the dialog fills in the name and type
                    // and sends it back.
                    new FileSaveDialog(RingtoneEditActivity.this, getResources(), mediaInfo.title,
                            Message.obtain(saveHandler)).show();
                }
            }
        });
        // Labels show the bars' initial values before decoding has set any range.
        showTimes();

        TaskRunner.submit(new Task() {
            @Override
            public Object doInBackground() {
                try {
                    // Decoding runs off the main thread; any IOException or RuntimeException
                    // becomes null, which onPostExecute treats as an unreadable file.
                    return PcmData.decode(path);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // Decoding can outlast the activity, so views are not touched once it is
                // destroyed.
                if (isDestroyed()) return;
                if (result == null) {
                    AppUtils.showToast(getString(R.string.read_error));
                    finish();
                    return;
                }
                pcmData = (PcmData) result;
                player = new PcmPlayer(pcmData);
                // The whole song length in ms becomes both bars' max, for example 16000 frames at
                // 8000 Hz gives 2000. The end bar starts at that max, so the first selection is
                // the whole song.
                int duration = frameToMillis(pcmData.endFrame);
                startSeek.setMax(duration);
                endSeek.setMax(duration);
                endSeek.setProgress(duration);
                // Both click handlers use player or pcmData, which exist only from here on.
                playButton.setEnabled(true);
                saveButton.setEnabled(true);
            }
        });
    }

    /** Keeps the end after the start, and shows both times. */
    public final SeekBar.OnSeekBarChangeListener selectionListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The start bar is pushed to one ms before the end, and the end bar to one ms after
            // the start. For example, with the end at 800 and the start dragged to 1200, the start
            // becomes 799. The setProgress call fires this listener again, this time within range.
            if (seekBar == startSeek && progress >= endSeek.getProgress()) {
                startSeek.setProgress(endSeek.getProgress() - 1);
            } else if (seekBar == endSeek && progress <= startSeek.getProgress()) {
                endSeek.setProgress(startSeek.getProgress() + 1);
            }
            // Runs for every change, including programmatic ones, so the labels follow the
            // clamping.
            showTimes();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /** Pauses the preview once it reaches the end of the selection. */
    public final Runnable playbackWatcher = new Runnable() {
        @Override
        public void run() {
            // Polls every 50 ms while playing; getPosition and bar progress are both milliseconds.
            if (player.isPlaying()) {
                if (player.getPosition() >= endSeek.getProgress()) {
                    stopPlayback();
                } else {
                    handler.postDelayed(this, 50);
                }
            }
        }
    };

    public void stopPlayback() {
        // Removing the watcher first keeps an already queued poll from running after the pause.
        handler.removeCallbacks(playbackWatcher);
        if (player != null) {
            player.pause();
        }
        playButton.setText(R.string.play);
    }

    public void showTimes() {
        startTime.setText(getString(R.string.start_time, formatMillis(startSeek.getProgress())));
        endTime.setText(getString(R.string.end_time, formatMillis(endSeek.getProgress())));
    }

    public static String formatMillis(int millis) {
        // Gives minutes, then seconds within the minute, then milliseconds, so 61500 becomes
        // "1:01.500" and 500 becomes "0:00.500". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }

    public int frameToMillis(int frame) {
        // Multiplies in long: in int, frame * 1000 would overflow past 2,147,483 frames, about
        // 48.7 s at 44100 Hz. The result truncates toward zero.
        return (int) (frame * 1000L / pcmData.sampleRate);
    }

    public int millisToFrame(int millis) {
        // Inverse of frameToMillis, clamped to endFrame so a millisecond value cannot point past
        // the decoded data; for example, 1500 ms at 8000 Hz gives 12000.
        return (int) Math.min(pcmData.endFrame, millis * (long) pcmData.sampleRate / 1000);
    }

    /** Gets FileSaveDialog's choice: the name in obj, the type in arg1. */
    public final Handler saveHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main looper, so save reads the seek bars on the UI thread. Returning
            // true marks the message handled.
            save(msg.obj.toString(), msg.arg1);
            return true;
        }
    });

    public void save(final String name, final int type) {
        stopPlayback();
        // Frames are fixed here, before the task starts, so moving the bars during the save does
        // not change what gets written.
        final int startFrame = millisToFrame(startSeek.getProgress());
        final int endFrame = millisToFrame(endSeek.getProgress());
        TaskRunner.submit(new Task() {
            @Override
            public Object doInBackground() {
                try {
                    // Any IOException or RuntimeException, including a MediaStore refusal raised
                    // in writeTone, becomes null and the save_error toast.
                    return writeTone(name, type, startFrame, endFrame);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    AppUtils.showToast(getString(R.string.save_error));
                    return;
                }
                AppUtils.showToast(getString(R.string.save_success, name));
                // Posted on the default EventBus so subscribers can reload their song lists.
                EventBus.getDefault().post(new SongUpdateEvent());
                // Type 0 (music) is saved but never made a default.
                if (type != 0) {
                    setAsDefault((Uri) result, type);
                }
                // The ad dialog activity opens after each successful save.
                startActivity(new Intent(RingtoneEditActivity.this, VungleAdDialogActivity.class));
            }
        });
    }

    /**
     * Writes the chosen frames as an .m4a into the MediaStore folder of its type and lists it in
     * the Audio cutter table; returns the MediaStore Uri.
     */
    public Uri writeTone(String name, int type, int startFrame, int endFrame) throws IOException {
        // Encoding happens before the MediaStore row is created, so an encoding failure leaves no
        // row behind.
        byte[] m4a = pcmData.toM4a(startFrame, endFrame);
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name + ".m4a");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        // Places the file in its type's folder, for example "Ringtones/" for type 3.
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, RELATIVE_PATHS[type]);
        values.put(TYPE_COLUMNS[type], 1);
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.ARTIST, mediaInfo.artist);
        // A null Uri is turned into an IOException so save reports the failure.
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore refused " + name);
        }
        // try-with-resources closes the stream even when the write throws.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(m4a);
        }
        String filePath;
        // The DATA column gives the on-disk path, which the audio cutter row records.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            filePath = cursor.getString(0);
        }
        // Row with the audio cutter table's title, artist and file_path columns.
        ContentValues row = new ContentValues();
        row.put("title", name);
        row.put("artist", mediaInfo.artist);
        row.put("file_path", filePath);
        resolver.insert(AudioCutterTable.CONTENT_URI, row);
        // setAsDefault stores this MediaStore Uri as the default, not the file path.
        return uri;
    }

    /** Makes the tone the default of its type, or asks for the permission that needs. */
    public void setAsDefault(Uri uri, int type) {
        if (AppUtils.hasWriteSettingsPermission(this)) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RINGTONE_TYPES[type], uri);
            AppUtils.showToast(getString(R.string.set_default_success));
        } else {
            // Remembered so onActivityResult can apply the default once the user comes back from
            // the settings screen.
            pendingDefaultUri = uri;
            pendingDefaultType = type;
            new MaterialDialog.Builder(this)
                    .title(R.string.set_default_title)
                    .content(R.string.set_default_tip)
                    .positiveText(R.string.alert_ok_button)
                    .negativeText(R.string.cancel)
                    .onPositive(new WriteSettingsListener(this, REQUEST_WRITE_SETTINGS))
                    .onNegative(new DismissListener())
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; the permission is checked again instead, and only a deferred
        // default is applied.
        if (requestCode == REQUEST_WRITE_SETTINGS && pendingDefaultUri != null
                && AppUtils.hasWriteSettingsPermission(this)) {
            setAsDefault(pendingDefaultUri, pendingDefaultType);
            // Cleared after applying, so a later result with the same code does nothing.
            pendingDefaultUri = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the preview whenever the editor leaves the foreground.
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player exists only if decoding succeeded.
        if (player != null) {
            player.audioTrack.release();
        }
    }
}

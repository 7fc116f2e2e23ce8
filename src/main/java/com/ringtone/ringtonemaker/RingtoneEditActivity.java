package com.ringtone.ringtonemaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.phonebells.ringtone.ringtonemaker.R;

import app.audio.MediaInfo;

/**
 * The editor: cuts a part of a song into a ringtone, alarm, notification or music file.
 */
public class RingtoneEditActivity extends AppCompatActivity {

    public static final String EXTRA_PATH = "path";

    public String path;
    public MediaInfo mediaInfo;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, RingtoneEditActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        path = getIntent().getStringExtra(EXTRA_PATH);
        mediaInfo = new MediaInfo(this, path);
        ((TextView) findViewById(R.id.edit_title)).setText(mediaInfo.title);
    }
}

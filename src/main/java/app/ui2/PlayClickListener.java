package app.ui2;

import android.view.View;

import app.util.AppUtils;

/**
 * Calls O0 on the sheet, then plays the song's path in an external player.
 */
public class PlayClickListener implements View.OnClickListener {

    public final RingtoneSheetFragment fragment;

    public PlayClickListener(RingtoneSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.O0();
        AppUtils.openAudio(fragment.song.path);
    }
}

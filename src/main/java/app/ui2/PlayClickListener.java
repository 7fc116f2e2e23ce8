package app.ui2;

import android.view.View;

import app.util.AppUtils;

/**
 * Dismisses the sheet, then plays the song's path in an external player.
 */
public class PlayClickListener implements View.OnClickListener {

    public final RingtoneSheetFragment fragment;

    public PlayClickListener(RingtoneSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
        AppUtils.openAudio(fragment.song.path);
    }
}

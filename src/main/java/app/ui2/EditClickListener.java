package app.ui2;

import android.view.View;

import com.ringtone.ringtonemaker.App;
import com.ringtone.ringtonemaker.RingtoneEditActivity;

/**
 * Calls O0 on the sheet, then opens the editor with the song's path; song must already be set.
 */
public class EditClickListener implements View.OnClickListener {

    public final RingtoneSheetFragment fragment;

    public EditClickListener(RingtoneSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.O0();
        RingtoneEditActivity.start(App.context, fragment.song.path);
    }
}

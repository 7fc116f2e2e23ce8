package app.ui2;

import android.view.View;

import com.ringtone.ringtonemaker.App;
import com.ringtone.ringtonemaker.RingtoneEditActivity;

/**
 * Dismisses the sheet, then opens the editor with the song's path; song must already be set.
 */
public class EditClickListener implements View.OnClickListener {

    public final RingtoneSheetFragment fragment;

    public EditClickListener(RingtoneSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
        RingtoneEditActivity.start(App.context, fragment.song.path);
    }
}

/*
 * Sheet subclass whose song field the base sheet fills from its arguments.
 */
package app.ui2;

import com.ringtone.ringtonemaker.bean.SongInfo;

public class RingtoneSheetFragment extends BaseSheetFragment {
    public SongInfo song;
}

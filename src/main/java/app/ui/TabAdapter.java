/*
 * Backs a two-page view pager: a local-files song list and an audio-cutter song list, each with
 * its tab title. Both fragments are created once in the constructor and getItem returns the same
 * instances.
 */
package app.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.songlist.AudioCutterSongsFragment;
import app.songlist.BaseSongsFragment;
import app.songlist.FileSongsFragment;

import com.phonebells.ringtone.ringtonemaker.R;
import com.ringtone.ringtonemaker.App;

import java.util.ArrayList;

public class TabAdapter extends FragmentPagerAdapter
{
    /**
     * Resolved through App.context when the class loads, so that context must already be set; the
     * order matches the fragments list.
     */
    public static final String[] TITLES = new String[]{
            App.context.getString(R.string.local_music),
            App.context.getString(R.string.audio_cutter)
    };

    public ArrayList<BaseSongsFragment> fragments = new ArrayList<>();

    public TabAdapter(FragmentManager fm, int behavior)
    {
        super(fm, behavior);

        fragments.add(new FileSongsFragment());
        fragments.add(new AudioCutterSongsFragment());
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public BaseSongsFragment getItem(int index)
    {
        return fragments.get(index);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return TITLES[position];
    }
}

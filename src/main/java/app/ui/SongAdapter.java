/*
 * Binds song records to list rows and labels sections for a fast-scrolling list. For each row,
 * convert fills the title and artist views and loads a cover image into the cover view, passing a
 * default drawable, and picks the image source by whether the song has an album id.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.AbstractItemAdapter;
import app.ui.adapter.base.ViewHolder;
import app.util.AppUtils;

import com.phonebells.ringtone.ringtonemaker.R;
import com.ringtone.ringtonemaker.bean.SongInfo;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class SongAdapter extends AbstractItemAdapter implements FastScrollRecyclerView.SectionedAdapter {

    public SongAdapter(Context context, int layoutId, List<SongInfo> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {

        // Every item must be a SongInfo, or the cast throws ClassCastException.
        final SongInfo song = (SongInfo) item;

        ((TextView) holder.getView(R.id.title)).setText(song.title);
        ((TextView)holder.getView(R.id.artist)).setText(song.artist);

        // Without an album id the cover is read from the file itself
        if(song.albumId == 0) {
            ImageView view = (ImageView) holder.getView(R.id.music_cover);
            AppUtils.loadImage(song.path, view, R.drawable.default_art);
        } else {
            ImageView view = (ImageView) holder.getView(R.id.music_cover);
            AppUtils.loadAlbumArt(song.albumId, view, R.drawable.default_art);
        }
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the first letter of the song's title.
        String title = ((SongInfo) data.get(position)).title;
        // A title of "bye" gives "B"; a null or empty title gives an empty section name, and
        // toUpperCase uses the default locale.
        return title == null || title.isEmpty() ? "" : title.substring(0, 1).toUpperCase();
    }

}

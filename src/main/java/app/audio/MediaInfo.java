/*
 * Works out a display title and artist for one audio file path by looking it up in the device's
 * media store. The constructor stores the activity and path, sets a title from the file name, then
 * calls loadMetadata, which reads the first media row whose data column equals the path and
 * replaces title and artist from it. Any exception from these steps is printed and swallowed, so
 * the fields keep what was set before the failure.
 */
package app.audio;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public class MediaInfo
{
    public    Uri        genresUri   = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public    Activity   activity    = null;
    public    String     path        = "";
    public    String     title       = "";
    public    String     artist      = "";

    public MediaInfo(Activity activity, String path)
    {
        try
        {
            this.activity = activity;
            this.path = path;
            // Set before loadMetadata so an exception there still leaves a file-name title and the
            // empty artist.
            this.title = getFileNameWithoutExt(path);
            loadMetadata();

        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public final void loadMetadata()
    {
        HashMap<String, String> genresMap = new HashMap<String, String>();
        Cursor cur = activity.getContentResolver().query ( genresUri, new String[] {MediaStore.Audio.Genres._ID,MediaStore.Audio.Genres.NAME},null,null, null);
        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            genresMap.put(cur.getString(0), cur.getString(1));
            cur.moveToNext();
        }
        cur.close();
        for (String genreIndex : genresMap.keySet())
        {
            // The path is bound as an argument and matched exactly.
            Cursor cur2 = activity.getContentResolver().query ( Uri.parse(genresUri.toString()+"/"+genreIndex+"/members"), new String[] {MediaStore.Audio.Genres.Members.DATA},MediaStore.Audio.Genres.Members.DATA+" = ?",new String[] {path}, null);

            if ( cur2.getCount() != 0 )
            {
                cur2.close();
                break;
            }
            cur2.close();
        }
        // getContentUriForPath picks the internal or external media table from the path; the path
        // is bound as a selection argument, so only rows whose DATA value equals it exactly match.
        Uri          uri       = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor       cur3      = activity.getContentResolver().query ( uri, new String[] {  MediaStore.Audio.Media._ID,
                                                                                            MediaStore.Audio.Media.TITLE,
                                                                                            MediaStore.Audio.Media.ARTIST,
                                                                                            MediaStore.Audio.Media.ALBUM,
                                                                                            MediaStore.Audio.Media.YEAR,
                                                                                            MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.DATA+" = ?",new String[] {path}, null);



        // With several matching rows only the first is read. The artist keeps getStringColumn's
        // null when its column is empty or null, unlike the title.
        if ( cur3.getCount() != 0 )
        {
            cur3.moveToFirst();

            // Title
            title = getStringColumn(cur3, MediaStore.Audio.Media.TITLE);
            if (title == null || title.length() == 0)
            {
                title = getFileNameWithoutExt(path);
            }
            // Artist
            artist = getStringColumn(cur3, MediaStore.Audio.Media.ARTIST);

        }
        else
        {
            // No row matched: the file name stands in for the title and the artist is reset to
            // empty.
            title = getFileNameWithoutExt(path);
            artist = "";
        }
        cur3.close();
    }

    /**
     * Returns null for both a null and an empty value, so callers test one case;
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the cursor's
     * projection.
     */
    public final String getStringColumn(Cursor cur, String column)
    {
        String s = cur.getString(cur.getColumnIndexOrThrow(column));
        return s != null && s.length() > 0 ? s : null;
    }

    public final String getFileNameWithoutExt(String path)
    {
        // For example, "/sdcard/Music/song.mp3" gives "song". A path with no '.' after its last
        // '/' gives the whole file name.
        int slash = path.lastIndexOf('/');
        // The dot counts only after the last slash, so "/music.v2/track" gives "track"; with no
        // slash, lastIndexOf gives -1 and the name starts at index 0.
        int dot = path.lastIndexOf('.');
        return path.substring(slash + 1, dot > slash ? dot : path.length());
    }
}

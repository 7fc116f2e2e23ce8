/*
 * Lists songs stored in the app's own audio table. A background Task reads the title, artist and
 * file_path columns into SongInfo objects. onPostExecute then stops the spinner, refills the
 * shared list in place, adds an ad header when there are enough songs and redraws. Source type 2
 * makes the base delete path remove the table row instead of rescanning media.
 */
package app.songlist;

import android.database.Cursor;
import android.view.View;

import com.ringtone.ringtonemaker.App;
import com.ringtone.ringtonemaker.bean.SongInfo;

import app.db.AudioCutterTable;
import app.ui2.HeaderWrapperAdapter;

import async.Task;
import async.TaskRunner;

import java.util.ArrayList;

public class AudioCutterSongsFragment extends BaseSongsFragment {
    /**
     * Loads the songs stored in the app's audio table.
     */
    @Override 
    public void loadSongs() {
        final Task fetchAudioCutterTask = new Task() {
            @Override
            public Object doInBackground() throws InterruptedException {
                Object result;
                try {
                    Cursor cursor = App.context.getContentResolver().query(AudioCutterTable.CONTENT_URI,
                            null, null, null, null);
                    // A null cursor or any thrown error yields null, which leaves the current list
                    // untouched.
                    if (cursor != null) {
                        ArrayList<SongInfo> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            SongInfo songInfo = new SongInfo();
                            songInfo.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                            songInfo.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                            songInfo.path = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                            list.add(songInfo);
                        }
                        cursor.close();
                        result = list;
                    } else {
                        result = null;
                    }
                } catch(Throwable e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            @Override
            public void onPostExecute(Object obj) {
                // Unchecked cast; doInBackground returns only an ArrayList or null.
                ArrayList<SongInfo> songs = (ArrayList<SongInfo>)obj;
                // Posted whether or not the load succeeded, so the spinner never stays on.
                refreshLayout.post(new AudioCutterRefreshStopper(AudioCutterSongsFragment.this)); 
                // isAdded guards against a fragment that was detached while the query ran.
                if (songs != null && isAdded()) {
                    AudioCutterSongsFragment.this.songs.clear();
                    View bannerAd = com.facebook.adds.FacebookBannerAds.getBannerView(activity);
                    // An ad header goes at position 2 only when there are more than four songs: 5
                    // songs get one, 4 do not.
                    if(bannerAd != null && songs.size() > 4) {
                        adapter.clearHeaders();
                        adapter.headers.put(2, new HeaderWrapperAdapter.HeaderItem(bannerAd, 2));
                    } else if(songs.size() > 4){
                        // Fall back to the other ad view when no banner is available
                        View moPubAdView = com.facebook.adds.MoPubAdsHelper.getBannerAdView();
                        if(moPubAdView != null) {
                            adapter.headers.put(2, new HeaderWrapperAdapter.HeaderItem(moPubAdView, 2));
                        }
                    }
                    // The list is updated in place, because the adapter holds this same list
                    // object.
                    AudioCutterSongsFragment.this.songs.addAll(songs);                    
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.scheduleLayoutAnimation();
                }
            }
        };

        TaskRunner.submit(fetchAudioCutterTask);
    }

    @Override
    public int getSourceType() {
        // Any value other than 1 selects the table-row delete in the base class.
        return 2;
    }
}

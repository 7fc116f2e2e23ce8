/*
 * Lists device audio files returned by AppUtils.queryAudioSongs. A background Task runs the query.
 * onPostExecute stops the spinner, refills the shared list in place, adds an ad header at position
 * 2 when there are more than four songs and redraws. Source type 1 makes deletes rescan media.
 */
package app.songlist;

import android.view.View;

import com.ringtone.ringtonemaker.bean.SongInfo;

import app.ui2.HeaderWrapperAdapter;
import app.util.AppUtils;

import async.Task;
import async.TaskRunner;

import java.util.ArrayList;

public class FileSongsFragment extends BaseSongsFragment {

    /**
     * Loads the audio songs returned by AppUtils.
     */
    @Override
    public void loadSongs() {
        final Task fetchMediaStoreTask = new Task() {
            @Override
            public Object doInBackground() throws InterruptedException {
                return AppUtils.queryAudioSongs();
            }

            @Override
            public void onPostExecute(Object obj) {
                ArrayList<SongInfo> songs = (ArrayList<SongInfo>) obj;
                // Posted before the null check, so the spinner stops even when the query failed.
                refreshLayout.post(new FileSongsRefreshStopper(FileSongsFragment.this));
                // A null result or a detached fragment leaves the list as it was.
                if (songs != null && isAdded()) {
                    FileSongsFragment.this.songs.clear();
                    View bannerAd = com.facebook.adds.FacebookBannerAds.getBannerView(activity);
                    if(bannerAd != null && songs.size() > 4) {
                        adapter.clearHeaders();
                        adapter.headers.put(2, new HeaderWrapperAdapter.HeaderItem(bannerAd, 2));
                    } else if(songs.size() > 4) {
                        // Fall back to the other ad view when no banner is available
                        View moPubAdView = com.facebook.adds.MoPubAdsHelper.getBannerAdView();
                        if(moPubAdView != null) {
                            adapter.headers.put(2, new HeaderWrapperAdapter.HeaderItem(moPubAdView, 2));
                        }
                    }                   
                    // Refilled in place because the adapter holds this same list object.
                    FileSongsFragment.this.songs.addAll(songs);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.scheduleLayoutAnimation();
                }
            }
        };

        TaskRunner.submit(fetchMediaStoreTask);
    }

    @Override
    public int getSourceType() {
        // Selects the media-rescan branch of the base class's delete.
        return 1;
    }

}

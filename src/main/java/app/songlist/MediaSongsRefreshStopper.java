package app.songlist;

/**
 * Hides the host's pull-to-refresh spinner once a song load finishes.
 */
public class MediaSongsRefreshStopper implements Runnable{
    public final MediaStoreSongsFragment host;
    public MediaSongsRefreshStopper(MediaStoreSongsFragment host){
        this.host = host;
    }
    @Override
    public void run(){
        this.host.refreshLayout.setRefreshing(false);
    }
}

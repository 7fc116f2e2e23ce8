/*
 * Stops the host fragment's pull-to-refresh spinner once a song load has finished.
 */
package app.songlist;

public class AudioCutterRefreshStopper implements Runnable{
    public final AudioCutterSongsFragment host;
    public AudioCutterRefreshStopper(AudioCutterSongsFragment host){
        this.host = host;
    }
    @Override
    public void run(){
        this.host.refreshLayout.setRefreshing(false);
    }
}

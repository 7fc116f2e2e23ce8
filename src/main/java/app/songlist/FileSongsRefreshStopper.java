/*
 * Stops the host fragment's pull-to-refresh spinner after its media song load finishes.
 */
package app.songlist;

public class FileSongsRefreshStopper implements Runnable{
    public final FileSongsFragment host;
    public FileSongsRefreshStopper(FileSongsFragment host){
        this.host = host;
    }
    @Override
    public void run(){
        this.host.refreshLayout.setRefreshing(false);
    }
}

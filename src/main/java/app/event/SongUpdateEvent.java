package app.event;

/**
 * Posted on the event bus to make the song lists reload.
 */
public class SongUpdateEvent {
    /**
     * Carries no data; receiving it is the whole signal to reload.
     */
    public SongUpdateEvent() {
    }
}

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI tracks /music/N.mid: 0 is the menu, 1 to 7 the stages. playLooped only
 * queues a track; GameCanvas.run starts it with stopPlayback, setLoopCount and start.
 */
public final class SoundPlayer {
    boolean queued;
    int pendingTrack;
    int track;
    Player player;

    public final void playLooped(final int track) {
        this.pendingTrack = track;
        this.queued = true;
    }

    /**
     * Closes what is playing and readies an unstarted player for the queued track, or for the
     * current one when nothing is queued.
     */
    public final void stopPlayback() {
        close(this.player);
        this.player = open("/music/" + (this.queued ? this.pendingTrack : this.track) + ".mid");
    }

    public final void start() {
        try {
            this.player.start();
        }
        catch (Exception ex) {}
    }

    /**
     * Without a sound device the player still exists, so the callers go on without music.
     */
    static Player open(final String path) {
        try {
            return Manager.createPlayer(SoundPlayer.class.getResourceAsStream(path), "audio/midi");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static void close(final Player player) {
        try {
            if (player != null) {
                player.close();
            }
        }
        catch (Exception ex) {}
    }
}

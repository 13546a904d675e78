/**
 * The current screen of GameCanvas: TitleMenu or GameScreen.
 */
public interface Listener {
    /** A key was pressed. */
    void onHit(int key);

    /** A key was released. */
    void onSpawn(int key);

    /** Called once for every painted frame, before update. */
    void reset();

    /** Draws one frame through GameCanvas.graphics. */
    void update();
}

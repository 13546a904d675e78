/**
 * The current screen of GameCanvas: TitleMenu or GameScreen.
 */
public interface Listener {
    /** A key was pressed. */
    void keyPressed(int key);

    /** A key was released. */
    void keyReleased(int key);

    /** Called once for every painted frame, before update. */
    void reset();

    /** Draws one frame through GameCanvas.graphics. */
    void update();
}

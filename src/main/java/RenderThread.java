/**
 * Runs GameCanvas.enterGame off the paint thread, so the loading screen keeps drawing.
 */
public final class RenderThread extends Thread {
    private final GameCanvas canvas;

    RenderThread(final GameCanvas canvas) {
        this.canvas = canvas;
        this.start();
    }

    public final void run() {
        this.canvas.enterGame();
    }
}

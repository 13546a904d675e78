import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The menu's own screens: the boot splash with the sound question, the logo sequence with its
 * music, and the exit and more-games screens (option 0 and 2).
 */
public final class LogoScreen {
    /** Frames the logo sequence stays on screen; state 7 paints every 100 ms. */
    private static final int LOGO_FRAMES = 30;
    static Player logoMusic;
    private final GameCanvas game;
    private final int width;
    private final int height;
    private Image splashImage;
    private Image logoImage;
    private Image boxImage;
    private int frame;
    /** 0 is the exit screen, 2 the more-games screen. */
    int option;

    LogoScreen(final GameCanvas game, final int width, final int height) {
        this.game = game;
        this.width = width;
        this.height = height;
    }

    public final void loadLogo() {
        this.splashImage = GameCanvas.loadImage("logo/splash");
    }

    /**
     * The sound question under the title; the left soft key answers yes, the right one no.
     */
    public final void drawSplash() {
        clear();
        GameCanvas.graphics.drawImage(this.splashImage, this.width >> 1, this.height >> 1, 3);
        GameCanvas.graphics.setColor(0xffffff);
        drawCentred("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", this.height - 60);
        drawSoftKeys("\u662f", "\u5426");
    }

    /**
     * Loads the logo sequence and starts its music when sound is on.
     */
    public final void loadAssets() {
        this.splashImage = null;
        this.logoImage = GameCanvas.loadImage("logo/logo");
        this.frame = 0;
        if (GameCanvas.volume != 0) {
            logoMusic = SoundPlayer.open("/music/logo.mid");
            try {
                logoMusic.start();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * One frame of the logo sequence; at its end the menu loads (subState 2).
     */
    public final void drawFrame() {
        clear();
        GameCanvas.graphics.drawImage(this.logoImage, this.width >> 1, this.height >> 1, 3);
        if (++this.frame >= LOGO_FRAMES) {
            stopMusic();
            this.logoImage = null;
            this.game.menu.subState = 2;
        }
    }

    public static void stopMusic() {
        SoundPlayer.close(logoMusic);
        logoMusic = null;
    }

    public final void loadExitAssets() {
        this.boxImage = GameCanvas.loadImage("dyfox/PopMenu_0");
    }

    public final void drawExit() {
        clear();
        GameCanvas.graphics.drawImage(this.boxImage, this.width >> 1, (this.height >> 1) - 5, 3);
        GameCanvas.graphics.setColor(0xffffff);
        if (this.option == 0) {
            drawCentred("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417?", (this.height >> 1) - 20);
        }
        else {
            drawCentred("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", (this.height >> 1) - 30);
            drawCentred("\u8bbf\u95ee\u4e0b\u8f7d\u9875\u9762?", (this.height >> 1) - 10);
        }
        drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
    }

    /**
     * Confirm (5, -5 or the left soft key) ends the MIDlet; on the more-games screen the run
     * loop first makes its platform request. -7 goes back to the main menu.
     */
    public final void handleKey(final int key) {
        if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
            if (this.option == 0) {
                this.game.midlet.notifyDestroyed();
            }
            else {
                this.game.exited = false;
            }
        }
        else if (key == -7) {
            this.boxImage = null;
            this.game.menu.state = 1;
            this.game.menu.resetIntro();
        }
    }

    private void clear() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, this.width, this.height);
    }

    private void drawCentred(final String s, final int y) {
        GameCanvas.graphics.drawString(s, (this.width - GameCanvas.font.stringWidth(s)) >> 1, y, 0);
    }

    private void drawSoftKeys(final String left, final String right) {
        final int y = this.height - GameCanvas.font.getHeight() - 5;
        GameCanvas.graphics.drawString(left, 5, y, 0);
        GameCanvas.graphics.drawString(right, this.width - GameCanvas.font.stringWidth(right) - 5, y, 0);
    }
}

/*
 * Runs the game's screen and frame loop, and loads and saves its data. A background thread sleeps
 * for a delay chosen by load state, menu state and difficulty, then requests a repaint, advances
 * the shared timers and starts any queued music track. paint() either hands the frame to the
 * current screen (the title menu or the game) or, while loadProgress is 0 or more, draws a loading
 * animation and starts a RenderThread. startLoad() and enterGame() build the game screen and fill
 * its image, sprite and stat arrays from the static per-stage tables, raising loadProgress to 100.
 * Coins, progress and high scores persist in three record stores, and the class also keeps a
 * seeded pseudo-random generator and table-based fixed-point trigonometry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One instance is created by the midlet and published through the static instance field. Most
 * drawing helpers draw through the static graphics field, so they work only after the first
 * paint() has stored it.
 */
public final class GameCanvas extends Canvas implements Runnable{
    /**
     * Cleared on every key release that arrives while no load is running.
     */
    public static boolean soundMuted;
    public static boolean paused = false;
    /**
     * The screen size is used only for the paused prompt; coins is stored both in the "Coin" store
     * and as the last field of the progress record.
     */
    public static int screenWidth = 240, screenHeight = 320, coins=1;
    /**
     * Set by hideNotify() and cleared only by key code -5 in keyPressed(). While it is set,
     * paint() draws only the resume prompt and enterGame() puts off the load.
     */
    private static boolean hidden;
    /**
     * Queued music starts only while this is 0, and it is saved and restored with the progress
     * record.
     */
    public static int state;
    /**
     * A value of 0 stops queued tracks from starting and keeps hideNotify() from stopping the logo
     * music.
     */
    public static int volume = 4;
    /**
     * Both timers count frames, wrapping from above 1000 back to 16; animTimer is also set to 0
     * whenever run() switches the music track.
     */
    public static int blinkTimer = 16;
    public static int animTimer = 16;
    public static SoundPlayer musicManager;
    /**
     * Frame counter that wraps to 0 after 1000; the loading dots advance on its even values.
     */
    public static int tick;
    static boolean keyHeld;
    static boolean exitFlag = false;
    MoApp midlet;
    /**
     * Set in the constructor, before anything else can read it.
     */
    public static GameCanvas instance;
    /**
     * Either the menu or the game screen; paint() and the key handlers forward to it whenever no
     * load is running.
     */
    private Listener currentScreen;
    TitleMenu menu;
    private GameScreen game;
    SpriteSheet epgLoader;
    static Font font;
    /**
     * Starts at -1; startLoad() sets it to 1, which is the only value enterGame() acts on.
     */
    private int pendingState = -1;
    /**
     * Frame delay in milliseconds, indexed by difficulty: 0 gives 120 ms and the default 2 gives
     * 60 ms. A difficulty outside 0..2 throws inside run(), and the catch there ends the loop.
     */
    private int[] sleepTimes = { 120, 90, 60 };
    private Thread gameThread;
    public static Graphics graphics;
    /**
     * Fixed at 240 by 320 in the constructor; the view size copies them, and centerX and centerY
     * come out as 120 and 160.
     */
    private int canvasWidth;
    private int canvasHeight;
    int centerX;
    int centerY;
    int viewWidth;
    int viewHeight;
    /**
     * Five names with five matching scores, kept in descending score order so insertScore() can
     * place new entries.
     */
    private static String[] highScoreNames;
    public static int[] highScores;
    /**
     * -1 means no load, 0 means a load has been requested, 1 to 99 means a load is running and 100
     * means it has finished; paint() turns 100 back into -1.
     */
    private int loadProgress = -1;
    private byte soundSetting;
    byte difficulty;
    /**
     * Set by startLoad(); when true, enterGame() resets level, score, powers, bonus and coins and
     * saves them before loading.
     */
    private boolean newGame;
    int cellSize;
    /**
     * One-based level number; every per-stage table is indexed with level - 1.
     */
    byte level = 1;
    // cosine of 0..90 degrees, scaled by 1000
    public int[] cosTable = {
        1000, 999, 999, 998, 997, 996, 994, 992, 990, 987,
        984, 981, 978, 974, 970, 965, 961, 956, 951, 945,
        939, 933, 927, 920, 913, 906, 898, 891, 882, 874,
        866, 857, 848, 838, 829, 819, 809, 798, 788, 777,
        766, 754, 743, 731, 719, 707, 694, 681, 669, 656,
        642, 629, 615, 601, 587, 573, 559, 544, 529, 515,
        500, 484, 469, 453, 438, 422, 406, 390, 374, 358,
        342, 325, 309, 292, 275, 258, 241, 224, 207, 190,
        173, 156, 139, 121, 104, 87, 69, 52, 34, 17,
        0 };
    // tangent of 0..89 degrees, scaled by 1000
    public int[] tanTable = {
        0, 17, 34, 52, 69, 87, 105, 122, 140, 158,
        176, 194, 212, 230, 249, 267, 286, 305, 324, 344,
        363, 383, 404, 424, 445, 466, 487, 509, 531, 554,
        577, 600, 624, 649, 674, 700, 726, 753, 781, 809,
        839, 869, 900, 932, 965, 1000, 1035, 1072, 1110, 1150,
        1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664,
        1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605,
        2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144,
        5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289 };
    /**
     * Seeded from the system clock in the static initializer and advanced on each random() call.
     */
    private static long randomSeed;
    /**
     * Holds the first two entries of Img/help/help.mpng, loaded in the constructor.
     */
    Image[] helpImages;
    public SmsBootstrap helpPanel;
    /**
     * Set to 1 when enterGame() creates the game screen.
     */
    int phase;
    /**
     * True from construction onward; run() acts on it only when some other code sets it to false.
     */
    public boolean exited;
    /**
     * Cycles 0 to 5 to choose among three loading-text variants, each shown twice per cycle.
     */
    private int loadingFrame;
    /**
     * Restored from the first int of the progress record; it picks the menu's starting selection
     * and is set to true when a new game begins.
     */
    boolean hasSave;
    // last key pressed, replayed as a release when the canvas is shown again
    private int lastKey;
    /**
     * Five shorts per spawn (monster id, x, y, bounce count, variant), read in enterGame() and set
     * back to null at the end of every loadLevel() call.
     */
    public short[] monsterSpawns;
    
    
    /**
     * Reads the coin count as a 4-byte int from record 1 of the "Coin" store, creating the store
     * if absent. An empty store leaves coins unchanged, and any failure is swallowed, which also
     * leaves the current value.
     */
    public static void loadCoins() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("Coin", true)).getNumRecords() > 0) {
                final ByteArrayInputStream bis;
                final DataInputStream dis = new DataInputStream(bis = new ByteArrayInputStream(rs.getRecord(1)));
                coins = dis.readInt();
                dis.close();
                bis.close();
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {}
    }
    /**
     * Writes coins as a 4-byte int, overwriting record 1 if the store has any record and adding
     * one otherwise, so loadCoins() finds it at record 1. Errors are printed and the in-memory
     * value is kept.
     */
    public static void saveCoins() {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(coins);
            final byte[] bs = bos.toByteArray();
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("Coin", true)).getNumRecords() > 0) {
                rs.setRecord(1, bs, 0, bs.length);
            }
            else {
                rs.addRecord(bs, 0, bs.length);
            }
            rs.closeRecordStore();
            dos.close();
            bos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Advances a linear congruential seed (multiply by 214013, add 2531011), then keeps bits 16 to
     * 30, giving 0..32767. That is reduced into the inclusive range between a and b in either
     * order. For example, r = 1000 with random(50, 70) gives 1000 % 21 + 50 = 63. When a equals b,
     * the else branch returns b.
     */
    public static int random(final int a, final int b) {
        final long r = (randomSeed = randomSeed * 214013L + 2531011L) >> 16 & 0x7FFFL;
        long r2;
        if (a < b) {
            r2 = r % (b - a + 1) + a;
        }
        else {
            r2 = r % (a - b + 1) + b;
        }
        return (int)r2;
    }
    /**
     * Runs loadProgress() before initMenu() because the menu's starting selection reads hasSave.
     * The frame thread is started last, after the screen sizes and help images are in place.
     */
    GameCanvas(final MoApp midlet) {
        this.epgLoader = new SpriteSheet();
        this.phase = 0;
        this.exited = true;
        this.loadingFrame = 0;
        this.lastKey = 0;
        this.midlet = midlet;
        instance = this;
        loadProgress();
        initMenu(true);
        this.helpPanel = new SmsBootstrap();
        this.canvasWidth =  240;
        this.canvasHeight = 320;
        this.viewWidth = this.canvasWidth;
        this.viewHeight = this.canvasHeight;
        this.cellSize = 30;
        this.centerX = this.viewWidth / 2;
        this.centerY = this.viewHeight / 2 ;
        this.loadImages(this.helpImages = new Image[2], 0, "help", 0, 1, "Img/help/");
        (this.gameThread = new Thread(this)).start();
    }
    /**
     * Releases the game screen's images before dropping it, so menu and game resources are not
     * held together. Selection starts at 1 when a save exists and 0 otherwise; p false starts the
     * menu in state 1 instead of its default.
     */
    public final void initMenu(final boolean p) {
        if (this.game != null) {
        	this.game.releaseImages();
            this.game = null;
            
        }        
        (this.menu = new TitleMenu(this)).selection = (this.hasSave?1:0);
        if (!p) {
            this.menu.state = 1;
        }
        this.currentScreen = this.menu;
    }
    /**
     * The first paint stores its Graphics and a small plain system font (face 0, style 0, size 8)
     * in static fields that every drawing helper here uses.
     */
    protected final void paint(final Graphics screen) {
    	
        if (GameCanvas.graphics == null) {
            GameCanvas.graphics = screen;
            GameCanvas.font = Font.getFont(0, 0, 8);
        }
        graphics.setFont(GameCanvas.font);        
        if (!GameCanvas.hidden) {
            // A value of -1 means no load is running. RenderThread is only created while progress
            // is exactly 0, and progress moves to 1 first, so a frame painted before the thread
            // runs starts no second load.
            if (this.loadProgress >= 0) {
                if (this.loadProgress <= 0) {
                    this.loadProgress = 1;
                    new RenderThread(this);
                }
            }
            else {
            	// With no load running, the current screen gets reset() and then update() on each
            	// frame.
            	this.currentScreen.reset();
            }
            if (this.loadProgress < 0) {
                this.currentScreen.update();
            }
            else {
                // Black background with white text (16777215 is 0xFFFFFF).
                this.clearScreen(0);
                graphics.setColor(16777215);
                // Frames 0 to 5 show one, two, three, one, two, then three dots. The x position is
                // centered on the width of the text without dots, so the dots grow to the right
                // while the text stays put.
                switch (this.loadingFrame) {
                    case 0: {
                        graphics.drawString("载入中.", this.centerX - GameCanvas.font.stringWidth("载入中") / 2, this.centerY - GameCanvas.font.getHeight() / 2, 0);
                        break;
                    }
                    case 1: {
                    	graphics.drawString("载入中..", this.centerX - GameCanvas.font.stringWidth("载入中") / 2, this.centerY - GameCanvas.font.getHeight() / 2, 0);
                        break;
                    }
                    case 2: {
                    	graphics.drawString("载入中...", this.centerX - GameCanvas.font.stringWidth("载入中") / 2, this.centerY - GameCanvas.font.getHeight() / 2, 0);
                        break;
                    }
                    case 3: {
                    	graphics.drawString("载入中.", this.centerX - GameCanvas.font.stringWidth("载入中") / 2, this.centerY - GameCanvas.font.getHeight() / 2, 0);
                        break;
                    }
                    case 4: {
                    	graphics.drawString("载入中..", this.centerX - GameCanvas.font.stringWidth("载入中") / 2, this.centerY - GameCanvas.font.getHeight() / 2, 0);
                        break;
                    }
                    case 5: {
                    	graphics.drawString("载入中...", this.centerX - GameCanvas.font.stringWidth("载入中") / 2, this.centerY - GameCanvas.font.getHeight() / 2, 0);
                        break;
                    }
                }
                // The frame advances only on even ticks, so each dot count stays for two ticks
                // before frame 5 wraps back to 0.
                if (GameCanvas.tick % 2 == 0 && ++this.loadingFrame > 5) {
                    this.loadingFrame = 0;
                }
                // enterGame() ends at 100; this resets progress to -1 so the next frame goes back
                // to the current screen.
                if (this.loadProgress > 99) {
                    this.loadProgress = -1;
                }
            }
        }
        else {
            // Paused view: a black screen with the prompt centered by halving the screen size and
            // the text size with shifts.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("按确认键继续", (GameCanvas.screenWidth >> 1) - (GameCanvas.font.stringWidth("按确认键继续") >> 1), (GameCanvas.screenHeight >> 1) - (GameCanvas.font.getHeight() >> 1), 0);
        }
    }
    /**
     * Sleeps 50 ms while loading, 100 ms when the menu is in state 7 and the difficulty delay
     * otherwise, then repaints the whole canvas. Any exception, including an interrupt, ends the
     * loop silently.
     */
    public final void run() {
        try {
            while (true) {
                if (this.loadProgress >= 0) {
                    Thread.sleep(50L);
                }
                else if (this.menu != null) {
                    if (this.menu.state == 7) {
                        Thread.sleep(100L);
                    }
                    else {
                        Thread.sleep(this.sleepTimes[this.difficulty]);
                    }
                }
                else {
                    Thread.sleep(this.sleepTimes[this.difficulty]);
                }
                this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
                if (++GameCanvas.blinkTimer > 1000) {
                    GameCanvas.blinkTimer = 16;
                }
                if (++GameCanvas.animTimer > 1000) {
                    GameCanvas.animTimer = 16;
                }
                if (++GameCanvas.tick > 1000) {
                    GameCanvas.tick = 0;
                }
                // A queued track starts only 16 or more frames after the last switch, because a
                // switch resets animTimer to 0. The request is dropped if the game is not in state
                // 0 or the sound is off.
                if (GameCanvas.animTimer > 15 && GameCanvas.musicManager.queued) {
                	final int pending = GameCanvas.musicManager.pendingTrack;
                	if (GameCanvas.state == 0 && GameCanvas.volume != 0) {
                		GameCanvas.musicManager.stopPlayback();
                		GameCanvas.musicManager.track = pending;
                		GameCanvas.musicManager.player.setLoopCount(-1);
                		GameCanvas.musicManager.start();
                		GameCanvas.animTimer = 0;
                	}
                	GameCanvas.musicManager.queued = false;
                }
                // When exited has been set to false, asks the platform to open a fixed address,
                // then destroys the midlet; setting exited back to true makes this run once.
                if (!this.exited) {
                    try {
                        this.midlet.platformRequest("http://games.example/go/game");
                    }
                    catch (Exception ex) {}
                    this.midlet.notifyDestroyed();
                    this.exited = true;
                }
            }
        }
        catch (Exception ex2) {}
    }
    /**
     * The argument is ignored; the whole view is filled with black.
     */
    public final void clearScreen(final int n) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
    }
    /**
     * All three arguments are ignored; the view is filled with pure yellow.
     */
    public final void clearYellow(final int n, final int n2, final int n3) {
    	graphics.setColor(255, 255, 0);
    	graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
    }
    /**
     * Clips to the image's own bounds and draws it at top-left anchor (20 is TOP | LEFT), then
     * restores a full-view clip for the next draw.
     */
    public final void drawImageClipped(final Image image, final int n, final int n2) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        graphics.setClip(n, n2, width, height);
        graphics.drawImage(image, n, n2, 20);
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
    }
    
    /**
     * Shows only the top n3 pixels of the image, for example a bar that fills from the top.
     */
    public final void drawImageClippedHeight(final Image image, final int n, final int n2, final int n3) {
        final int width = image.getWidth();
        graphics.setClip(n, n2, width, n3);
        graphics.drawImage(image, n, n2, 20);
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
    }
    /**
     * Shows the source rectangle at (n3, n4), sized n5 by n6, at screen point (n, n2) by shifting
     * the whole image left and up under a clip. For example, drawImageRegion(img, 10, 20, 32, 0,
     * 16, 16) draws the image at (-22, 20) and only x 10..25 stays visible.
     */
    public final void drawImageRegion(final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setClip(n, n2, n5, n6);
        graphics.drawImage(image, n - n3, n2 - n4, 20);
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }
    
    /**
     * Only image, n2 and n3 are used: the x position is 52 - n3 at top-left anchor, and the clip
     * is left as it is.
     */
    public static void drawImageStatic(final Image image, final int n, final int n2, final int n3, final int n4) {   	
        graphics.drawImage(image, 52-n3, n2, 20);
    }
    /**
     * Transform 2 is a horizontal mirror; the image is clipped to its own size at (n, n2).
     */
    public final void drawImageFlipped(final Image image, final int n, final int n2) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        graphics.setClip(n, n2, width, height);
        graphics.drawRegion(image, 0, 0, width, height, 2, n, n2, 20);
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
    }
    /**
     * Transform 7 mirrors and then rotates 90 degrees, so an n5-wide, n6-high source comes out n6
     * wide and n5 high, which is why the clip swaps the two sizes.
     */
    public final void drawImageFlippedRegion(final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setClip(n, n2, n6, n5);
        graphics.drawRegion(image, 0, 0, n5, n6, 7, n, n2, 20);
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
    }
    /**
     * Builds a level in a fixed order: drop the menu, create the game screen, optionally reset
     * stats, then init, spawns, level data, drawing, camera, shared images and view. Progress
     * rises from 5 to 100 as it goes. Each later step reads state the earlier ones set up.
     */
    public final void enterGame() {
        switch (this.pendingState) {
            case 1: {
                // Only pendingState 1 starts a load. While the canvas is hidden nothing happens,
                // and progress goes back to 0 so that a later frame starts the load again.
                if (GameCanvas.hidden) {
                    // Progress goes back to 0 so that a later frame starts the load again.
                    this.loadProgress = 0;
                    break;
                }
                // The menu is released before the game screen is created so that both image sets
                // are not held at once.
                this.loadProgress = 5;
                if (this.menu != null) {
                	this.menu.release();
                    this.menu = null;
                }
                this.loadProgress = 10;                
                this.game = new GameScreen(this);
                this.phase = 1;
                this.currentScreen = this.game;
                this.loadProgress = 20;
                // A fresh game starts at level 1 with speed 2, zero score and bonus, 3 of each
                // power and 1 coin, and writes both the progress and coin stores right away.
                if (this.newGame){
                	this.level = 1;
                	this.speed = 2;
                	hasSave=true;
                	this.score = 0;
                    this.powerA = 3;
                    this.powerB = 3;
                    this.bonus = 0;
                    GameCanvas.coins = 1;
                    saveProgress();
                    saveCoins();
                }
                
                game.init();
                // Resets mapOffsetX and cursorY together to 0 before the level is loaded.
                this.game.mapOffsetX = (this.game.cursorY=0);
                // Spawn data is read before game.loadLevel and the drawing and camera calls; the
                // loadLevel(62, ...) call below ends by setting monsterSpawns back to null.
                this.monsterSpawns = this.loadMonsterSpawns(this.level - 1);
                this.loadProgress = 30;
                this.game.loadLevel(this.level);
                this.loadProgress = 35;
                this.loadProgress = 40;
                this.loadProgress = 45;
                this.loadProgress = 50;
                this.game.drawAt(this.level - 1, 0);
                this.loadProgress = 80;
                this.game.updateCamera(this.level);                
                // Case 62 with mode 3 loads the drop-item and sp images and changes neither
                // progress counter.
                loadLevel(62, this.level-1, 3);
                this.loadProgress = 90;
                this.game.openOverlay(this.level);
                this.game.player.posY = 0;
                this.game.scrollOffset = 0;
                this.game.initView(this.game.player.posX, this.game.player.posY);
                this.game.enterState((byte)0);
                // Reaching 100 tells the next paint() to end the loading screen; the level's music
                // starts only when the canvas is visible.
                this.loadProgress = 100;
                if (!GameCanvas.hidden) {
                	GameCanvas.musicManager.playLooped(this.level);
                    break;
                }
                break;
            }
        }
    }
    /**
     * Draws only one copy of the text, one pixel up and to the left of (n, n2), in the current
     * color with anchor 0, which MIDP treats as TOP | LEFT.
     */
    public static void drawShadowText(final String s, final int n, final int n2) {
        graphics.drawString(s, n-1, n2-1, 0);
    }
    /**
     * While paused, only key code -5 is handled: it unpauses and resumes the current track looped,
     * unless the game state is not 0, the menu is in state 2 or 7, or the game is redrawing or in
     * state 5. During a load all keys are dropped; otherwise the key is recorded for showNotify()
     * and passed to the current screen.
     */
    public final void keyPressed(final int key) {
        if (GameCanvas.hidden) {
            if (key == -5) {
                GameCanvas.hidden = false;
                if (GameCanvas.state != 0) {
                    return;
                }
                if (this.menu != null && this.menu.state == 2) {
                    return;
                }
                if (this.game != null && this.game.redraw) {
                    return;
                }
                if (this.game != null && this.game.state == 5) {
                    return;
                }
                if (this.menu == null || this.menu.state != 7) {
                	GameCanvas.musicManager.playLooped(GameCanvas.musicManager.track);
                }
            }
            return;
        }
        if (this.loadProgress >= 0) {
            return;
        }
        this.lastKey = key;
        this.currentScreen.keyPressed(key);
    }
    /**
     * Dropped during a load; otherwise it clears soundMuted and forwards the release to the
     * current screen.
     */
    public final void keyReleased(final int key) {
        if (this.loadProgress >= 0) {
            return;
        }
        GameCanvas.soundMuted = false;
        this.currentScreen.keyReleased(key);
    }
    public final void pointerPressed(final int n, final int n2) {
    }
    public final void pointerReleased(final int n, final int n2) {
    }
    /**
     * The assignment inside repaint() sets loadProgress to 0 and also passes 0 as the x of a
     * full-canvas repaint, so the next paint() starts the load.
     */
    public final void startLoad(final boolean newGame) {
        this.newGame = newGame;
        this.pendingState = 1;
        this.repaint(this.loadProgress = 0, 0, this.canvasWidth, this.canvasHeight);
    }
    /**
     * n picks the job: 60 loads a stage's board, monster, bullet and effect images and builds its
     * sprites, and 62 loads the drop-item and sp images. n2 is the stage index into the per-stage
     * tables. n3 picks which counter rises by 5 after each step of case 60 (0 for loadProgress, 1
     * for game.mode, other values neither), which adds 25 in total over the five steps.
     */
    public final void loadLevel(final int n, final int n2, final int n3) {
        switch (n) {
            case 60: {
                this.game.dirty4 = true;
                this.game.dirty = true;
                // The per-level bytes in tmpA and tmpB fill the 48-entry bufX and bufY and are
                // later passed to getFrames for monster types 1 and 20: levels 1 and 2 use 0 and
                // load one board image, level 3 uses 4 and 0, and level 4 uses 2 and 2 and loads
                // two board images.
                if (this.level == 1 || this.level == 2) {
                    this.tmpA = 0;
                    for (int i = 0; i < 48; ++i) {
                        this.game.bufX[i]=(byte)(this.tmpA);
                    }
                    this.game.frames2 = new Image[1];
                    this.loadImages(this.game.frames2, 0, "board", 0, 0, "Img/monster/");
                }
                else if (this.level == 3) {
                    this.tmpA = 4;
                    this.tmpB = 0;
                    for (int i = 0; i < 48; ++i) {
                        this.game.bufX[i]=(byte)(this.tmpA);
                        this.game.bufY[i]=(byte)(this.tmpB);
                    }
                }
                else if (this.level == 4) {
                    this.game.frames2 = new Image[2];
                    this.loadImages(this.game.frames2, 0, "board", 0, 1, "Img/monster/");
                    this.tmpA = 2;
                    this.tmpB = 2;
                    for (int i = 0; i < 48; ++i) {
                        this.game.bufX[i]=(byte)(this.tmpA);
                        this.game.bufY[i]=(byte)(this.tmpB);
                    }
                }
                if (n3 == 0) {
                    this.loadProgress += 5;
                }
                else if (n3 == 1) {
                	this.game.mode += 5;
                }
                // Blocks until the pending repaint has run, so the loading animation moves on
                // between steps.
                this.serviceRepaints();
                // One frame array per monster type in the stage list, at the same position as in
                // that list. Its length is the type's first stat value; for example, type 1 starts
                // its row with 52, so it gets 52 slots.
                final byte length = (byte)stageMonsters[n2].length;
                this.game.spriteFrames = new Image[length][];
                for (int i = 0; i < length; ++i) {
                    final byte b = stageMonsters[n2][i];
                    final byte b2 = (byte)monsterStats[b * 11+0];
                    this.game.spriteFrames[i] = new Image[b2];
                    // The fixed slots 5 and 6 match stage 0's list, where type 6 sits at index 5
                    // and type 7 at index 6, so type 7 shares type 6's two frames.
                    if (b == 7) {
                        this.game.spriteFrames[6][0] = this.game.spriteFrames[5][0];
                        this.game.spriteFrames[6][1] = this.game.spriteFrames[5][1];
                    }
                    else if (b != 2 && b != 5 && b != 6 && b != 8 && b != 9 && b != 11 && b != 12 && b != 15 && b != 19 && b != 21 && b != 24 && b != 27 && b != 36 && b != 37 && b != 40 && b != 41 && b != 42 && b != 43 && b != 44 && b != 45 && b != 46 && b != 47 && b != 48 && b != 49 && b != 50 && b != 57 && b != 59 && b != 61 && b != 62 && b != 63 && b != 29 && b != 30 && b != 31 && b != 32) {
                        // Types 10, 14, 16, 17 and 18 pass this test but load nothing, so their
                        // slots stay null.
                        if (b != 14 && b != 10 && b != 16 && b != 17 && b != 18 && b != 29) {
                            // Type 1 takes its frames from the bufferA loader using tmpA. On level
                            // 3 the loader is released and only frame 0 is kept, with slots 1 to
                            // 31 cleared.
                            if (b == 1) {
                            	this.game.bufferA.load("Img/monster/monster" + b + ".epg");
                                this.game.spriteFrames[i] = this.game.bufferA.getFrames(this.tmpA);
                                if (this.level == 3) {
                                	this.game.bufferA.release();
                                    for (int j = 1; j < 32; ++j) {
                                    	this.game.spriteFrames[i][j] = null;
                                    }
                                }
                            }
                            else if (b == 20) {
                                this.game.bufferB.load("Img/monster/monster20.epg");
                                this.game.spriteFrames[i] = this.game.bufferB.getFrames(this.tmpB);
                                for (int k = 0; k < 48; ++k) {
                                	this.game.bufY[k]=(byte)(this.tmpB);
                                }
                            }
                            else if (b != 23 && b != 33 && b != 34) {
                                if (b == 25) {
                                    this.loadImages(this.game.spriteFrames[i], 0, "monster" + b, 0, b2, "Img/monster/");
                                }
                                else if (b == 26) {
                                    this.game.spriteFrames[i][0] = this.game.spriteFrames[i-1][1];
                                }
                                else if (b == 60) {
                                    for (int l = 0; l < 4; l++) {
                                    	this.game.spriteFrames[i][l] = null;
                                    }
                                    System.out.println("j===" + i);
                                }
                                else if (b == 35) {
                                    this.epgLoader.load("Img/monster/monster35.epg");
                                    final Image[] allFrames = this.epgLoader.getAllFrames();
                                    this.epgLoader.release();
                                    this.game.spriteFrames[i][0] = allFrames[2];
                                    this.game.spriteFrames[i-1][0] = allFrames[1];
                                    this.game.spriteFrames[i-2][0] = allFrames[0];
                                }
                                else if (b == 55) {
                                    this.epgLoader.load("Img/monster/monster55.epg");
                                    final Image[] allFrames2 = this.epgLoader.getAllFrames();
                                    this.epgLoader.release();
                                    this.epgLoader.load("Img/monster/monster55_1.epg");
                                    final Image[] allFrames3 = this.epgLoader.getAllFrames();
                                    this.epgLoader.release();
                                    for (int n4 = 0; n4 < 5; ++n4) {
                                    	this.game.spriteFrames[i][n4 + 4] = allFrames2[n4 + 2];
                                    }
                                    this.game.spriteFrames[i][0] = allFrames2[0];
                                    this.game.spriteFrames[i][2] = allFrames2[1];
                                    this.game.spriteFrames[i][1] = allFrames3[0];
                                    this.game.spriteFrames[i][3] = allFrames3[1];
                                }
                                else {
                                    this.loadImages(this.game.spriteFrames[i], 0, "monster" + b, 0, b2, "Img/monster/");
                                }
                            }
                        }
                    }
                    else {
                        // Types in the long exclusion list replace their slot with every frame of
                        // their .epg file, so the array length comes from the file rather than the
                        // stat table.
                        this.epgLoader.load("Img/monster/monster" + b + ".epg");
                        this.game.spriteFrames[i] = this.epgLoader.getAllFrames();
                        this.epgLoader.release();
                    }
                }
                if (n3 == 0) {
                    this.loadProgress += 5;
                }
                else if (n3 == 1) {
                	this.game.mode += 5;
                }
                this.serviceRepaints();
                // Bullet images follow the same pattern: five stat values per shot type, the first
                // being the frame count. Types 2, 3 and 19 all take every frame of shoot2.epg.
                final byte length2 = (byte)shootTypes[n2].length;
                this.game.bulletFrames = new Image[length2][];
                for (int n5 = 0; n5 < length2; ++n5) {
                    final byte b5 = shootTypes[n2][n5];
                    final byte b6 = (byte)shootStats[b5 * 5+0];
                    this.game.bulletFrames[n5] = new Image[b6];
                    if (b5 != 2 && b5 != 3 && b5 != 19) {
                        this.loadImages(this.game.bulletFrames[n5], 0, "shoot" + b5, 0, b6, "Img/shoot1/");
                    }
                    else {
                        this.epgLoader.load("Img/shoot1/shoot2.epg");
                        this.game.bulletFrames[n5] = this.epgLoader.getAllFrames();
                        this.epgLoader.release();
                    }
                }
                if (n3 == 0) {
                    this.loadProgress += 5;
                }
                else if (n3 == 1) {
                	this.game.mode += 5;
                }
                this.serviceRepaints();
                // Effect types have two stat values each, the first being the frame count; for
                // example, type 1 reads effectStats[2], which is 4. Types 4, 9, 10 and 16 load a
                // whole .epg instead.
                final byte length3 = (byte)effectTypes[n2].length;
                this.game.effectImages = new Image[length3][];
                for (int n6 = 0; n6 < length3; ++n6) {
                    final byte b7 = effectTypes[n2][n6];
                    final byte b8 = effectStats[b7 * 2];
                    if (b7 != 4 && b7 != 9 && b7 != 10 && b7 != 16) {
                        this.game.effectImages[n6] = new Image[b8];
                        this.loadImages(this.game.effectImages[n6], 0, "effect" + b7, 0, b8, "Img/effect/");
                    }
                    else {
                        this.epgLoader.load("Img/effect/effect" + b7 + ".epg");
                        this.game.effectImages[n6] = this.epgLoader.getAllFrames();
                        this.epgLoader.release();
                    }
                }
                if (n3 == 0) {
                    this.loadProgress += 5;
                }
                else if (n3 == 1) {
                	this.game.mode += 5;
                }
                this.serviceRepaints();
                // Integer division drops any trailing partial record; each full five-short record
                // becomes one Projectile.
                this.game.spriteCount = this.monsterSpawns.length / 5;
                this.game.sprites = new Projectile[this.game.spriteCount];
                for (int n7 = 0; n7 < this.game.spriteCount; ++n7) {
                    final Projectile projectile;
                    (projectile = new Projectile()).index = n7;
                    projectile.monsterId = (byte)this.monsterSpawns[n7 * 5+0];
                    projectile.targetX = (byte)this.monsterSpawns[n7 * 5 + 1];
                    projectile.targetY = this.monsterSpawns[n7 * 5 + 2];
                    projectile.bounceCount = (byte)this.monsterSpawns[n7 * 5 + 3];
                    projectile.variant = this.monsterSpawns[n7 * 5 + 4];
                    projectile.startX = projectile.targetX;
                    projectile.startY = projectile.targetY;
                    // Grid x is turned into pixels by shifting left 3 (times 8), and y starts at
                    // 0.
                    projectile.pixelX = projectile.targetX << 3;
                    projectile.pixelY = 0;
                    projectile.deferred = false;
                    // On level 4, spawns with y of 47 or less are deferred and start at (40 - y) *
                    // 8, since the subtraction binds tighter than the shift. For example, y = 10
                    // gives 240 and y = 45 gives -40.
                    if (projectile.startY <= 47 && this.level == 4) {
                        projectile.deferred = true;
                        projectile.pixelY = 40 - projectile.startY << 3;
                    }
                    projectile.stepSize = 1;
                    projectile.radius = 8;
                    this.game.sprites[n7] = projectile;
                }
                if (n3 == 0) {
                    this.loadProgress += 5;
                }
                else if (n3 == 1) {
                	this.game.mode += 5;
                }
                this.serviceRepaints();
                // Finds each sprite's type in the stage list and copies the stat columns it uses:
                // 2 and 3 are size, 4 flags, 5 effect kind, 6 trail, 7 shot type and 8 both hp and
                // maxHp. A sprite whose type is not in the list keeps its defaults.
                final byte length4 = (byte)stageMonsters[n2].length;
                for (int n8 = 0; n8 < this.game.spriteCount; ++n8) {
                    for (byte b9 = 0; b9 < length4; ++b9) {
                        if (this.game.sprites[n8].monsterId == stageMonsters[n2][b9]) {
                            final byte b10 = stageMonsters[n2][b9];
                            this.game.sprites[n8].stageIndex = b9;
                            this.game.sprites[n8].width = monsterStats[b10 * 11 + 2];
                            this.game.sprites[n8].height = monsterStats[b10 * 11 + 3];
                            this.game.sprites[n8].flags = (byte)monsterStats[b10 * 11 + 4];
                            this.game.sprites[n8].effectKind = (byte)monsterStats[b10 * 11 + 5];
                            this.game.sprites[n8].trail = (byte)monsterStats[b10 * 11 + 6];
                            this.game.sprites[n8].hp = monsterStats[b10 * 11 + 8];
                            this.game.sprites[n8].maxHp = monsterStats[b10 * 11 + 8];
                            this.game.sprites[n8].shootType = (byte)monsterStats[b10 * 11 + 7];
                            // Type 1 gets a random offset in 50..70, and type 59's size depends on
                            // its variant: 39 by 9 for variant 1, 16 by 36 for variants 2 and 3.
                            if (b10 == 1) {
                                this.game.sprites[n8].randomOffset = (byte)random(50, 70);
                            }
                            else if (b10 == 59) {
                                if (this.game.sprites[n8].variant == 1) {
                                    this.game.sprites[n8].width = 39;
                                    this.game.sprites[n8].height = 9;
                                }
                                else if (this.game.sprites[n8].variant == 2 || this.game.sprites[n8].variant == 3) {
                                    this.game.sprites[n8].width = 16;
                                    this.game.sprites[n8].height = 36;
                                }
                            }
                        }
                    }
                }
                // Turns each sprite's shot type id into its position in the stage's shot list,
                // which is also its index into bulletFrames; a type with no match leaves
                // shootIndex unchanged.
                final byte length5 = (byte)shootTypes[n2].length;
                for (int n9 = 0; n9 < this.game.spriteCount; ++n9) {
                    for (int n10 = 0; n10 < length5; ++n10) {
                        if (this.game.sprites[n9].shootType == shootTypes[n2][n10]) {
                        	this.game.sprites[n9].shootIndex = (byte)n10;
                        }
                    }
                }
                // The same mapping is done against the stage's effect list for three fields: the
                // flags, effectKind and trail values become fadeTimer, effectIndex and trailIndex,
                // the positions used in effectImages.
                final byte length6 = (byte)effectTypes[n2].length;
                for (int n11 = 0; n11 < this.game.spriteCount; ++n11) {
                    for (int n12 = 0; n12 < length6; ++n12) {
                        if (this.game.sprites[n11].flags == effectTypes[n2][n12]) {
                        	this.game.sprites[n11].fadeTimer = (byte)n12;
                        }
                        if (this.game.sprites[n11].effectKind == effectTypes[n2][n12]) {
                        	this.game.sprites[n11].effectIndex = (byte)n12;
                        }
                        if (this.game.sprites[n11].trail == effectTypes[n2][n12]) {
                        	this.game.sprites[n11].trailIndex = (byte)n12;
                        }
                    }
                }
                break;
            }
            case 62: {
            	// Slots 0 to 3 take entry pairs 2k and 2k+1 of Img/dropItem.mpng; for example, k =
            	// 1 reads entries 0 to 3 and keeps entries 2 and 3.
            	this.game.backImages = new Image[10][];
                for (int n13 = 0; n13 < 4; ++n13) {
                    this.game.backImages[n13] = new Image[2];
                    this.loadImages(this.game.backImages[n13], 0, "dropItem", n13 << 1, (n13 << 1) + 1, "Img/");
                }
                this.epgLoader.load("Img/sp.epg");
                final Image[] allFrames4 = this.epgLoader.getAllFrames();
                // Slots 4 to 9 take frame pairs from sp.epg at index (slot - 4) * 2 and the one
                // after it; for example, slot 6 gets frames 4 and 5.
                for (int n14 = 4; n14 < 10; ++n14) {
                    this.game.backImages[n14] = new Image[2];
                    this.game.backImages[n14][0] = allFrames4[n14 - 4 << 1];
                    this.game.backImages[n14][1] = allFrames4[(n14 - 4 << 1) + 1];
                }
                this.epgLoader.release();
                break;
            }
        }
        // Runs for every n, so spawn data must be loaded again before the next case 60 call.
        this.monsterSpawns = null;
    }
    /**
     * Reads entries 0 through n3 of the file s2 + s + ".mpng" in order, and only those with index
     * n2 or higher are decoded, into array[b - n2]. For example, n2 = 0 and n3 = 1 fill slots 0
     * and 1 from the first two entries. Any failure stops the loop silently and leaves the
     * remaining slots as they were.
     */
    public final void loadImages(final Image[] array, final int n, final String s, final int n2, final int n3, final String s2) {
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(s2 + s +  ".mpng");
            // each entry is a little-endian 16-bit length followed by the image bytes
            for (int b = 0; b <= n3; ++b) {
                final byte[] array2 = new byte[resourceAsStream.read() | resourceAsStream.read() << 8];
                resourceAsStream.read(array2, 0, array2.length);
                if (b > n2 - 1) {
                    array[b - n2] = Image.createImage(array2, 0, array2.length);
                }
            }
        }
        catch (Exception ex) {}
        try {
            resourceAsStream.close();
        }
        catch (Exception ex) {}
    }
    /**
     * Folds the angle into the 0..90 table by quadrant. For example, cos(120) = -cosTable[60] =
     * -500 and cos(200) = -cosTable[20] = -939. Angles from 271 to 360 use 360 - n, and anything
     * outside 0..360 indexes past the table.
     */
    public final int cos(int n) {
        if (n >= 0 && n <= 90) {
            return this.cosTable[n];
        }
        if (n > 90 && n <= 180) {
            return -this.cosTable[180 - n];
        }
        if (n > 180 && n <= 270) {
            return -this.cosTable[n - 180];
        }
        return this.cosTable[360 - n];
    }
    /**
     * Shifts the angle back by 90 degrees and wraps it into 0..359 before calling cos(), so the
     * result is 1000 * sin(n). For example, sin(30) looks up cos(300), which gives 500. n must be
     * at least -270, or the remainder goes negative and the lookup fails.
     */
    public final int sin(int n) {
        return this.cos((n - 90 + 360) % 360);
    }
    /**
     * Reads /dat/mon<n>.dat as a big-endian short count followed by that many shorts. On any error
     * it prints the trace and returns null.
     */
    final short[] loadMonsterSpawns(final int n) {
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream("/dat/mon" + n + ".dat");
            final DataInputStream dataInputStream;
            final short[] array = new short[(dataInputStream = new DataInputStream(resourceAsStream)).readShort()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
            return array;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Writes eleven ints in a fixed order (save flag, level, bonus, score, two powers, speed,
     * sound setting, difficulty, state, coins) to record 1 of "oz". loadProgress() reads them back
     * in the same order, so the two must change together.
     */
    public final void saveProgress() {
        try {
            final RecordStore open = RecordStore.openRecordStore("oz", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int v;
			if (hasSave) {
				v = 1;
			} else {
				v = 0;
			}
			dataOutputStream.writeInt(v);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.bonus);
            dataOutputStream.writeInt(this.score);
            dataOutputStream.writeInt(this.powerA);
            dataOutputStream.writeInt(this.powerB);
            dataOutputStream.writeInt(this.speed);
            dataOutputStream.writeInt(this.soundSetting);
            dataOutputStream.writeInt(this.difficulty);
            dataOutputStream.writeInt(GameCanvas.state);
            dataOutputStream.writeInt(GameCanvas.coins);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (open.getNumRecords() != 0) {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            open.closeRecordStore();
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * With an empty store it sets defaults (level 1, difficulty 2, speed 0, 3 of each power, 1
     * coin) and leaves hasSave as it was. If a read fails partway, the fields read so far keep
     * their new values and the rest are unchanged.
     */
    public final void loadProgress() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("oz", true)).getNumRecords() == 0) {
            	this.level = 1;
            	this.score = 0;
                this.bonus = 0;
                this.powerA = 3;
                this.powerB = 3;
                this.speed = 0;
                this.soundSetting = 0;
                this.difficulty = 2;
                GameCanvas.coins = 1;
            }
            else {
                final DataInputStream dataInputStream;
                int v;
				// The save flag counts only when it is exactly 1. All fields except score and
				// coins are narrowed to byte.
				if ((v = (dataInputStream = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)))).readInt()) == 1) {
					hasSave = true;
				} else {
					hasSave = false;
				}
				this.level = (byte)dataInputStream.readInt();
                this.bonus = (byte)dataInputStream.readInt();
                this.score = dataInputStream.readInt();
                this.powerA = (byte)dataInputStream.readInt();
                this.powerB = (byte)dataInputStream.readInt();
                this.speed = (byte)dataInputStream.readInt();
                this.soundSetting = (byte)dataInputStream.readInt();
                this.difficulty = (byte)dataInputStream.readInt();
                GameCanvas.state = (byte)dataInputStream.readInt();
                GameCanvas.coins = dataInputStream.readInt();
                dataInputStream.close();
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    
    /**
     * Reads five pairs, each a UTF name followed by an int score, from record 1 of "xx". With no
     * record the built-in table stays as it is; errors are printed.
     */
    public static void loadScores() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("xx", true)).getNumRecords() > 0) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < 5; ++i) {
                    GameCanvas.highScoreNames[i] = dataInputStream.readUTF();
                    GameCanvas.highScores[i] = dataInputStream.readInt();
                }
                dataInputStream.close();
            }
            else {
                rs.getNumRecords();
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Writes the five name and score pairs in the layout loadScores() expects, overwriting record
     * 1 or adding it. Errors are swallowed.
     */
    public static void saveScores() {
        try {
            final RecordStore open = RecordStore.openRecordStore("xx", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 5; ++i) {
                dataOutputStream.writeUTF(GameCanvas.highScoreNames[i]);
                dataOutputStream.writeInt(GameCanvas.highScores[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (open.getNumRecords() != 0) {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    /**
     * Puts the entry above the first score strictly lower than it, shifting the rest down and
     * dropping the last. For example, 10000 into {25876, 11548, 9985, 8471, 7526} lands at index 2
     * and 7526 falls off. A tie ranks below the existing score, and -1 means the entry did not
     * qualify.
     */
    public static int insertScore(final String name, final int score) {
        for (int i = 0; i < GameCanvas.highScoreNames.length; ++i) {
            if (GameCanvas.highScores[i] < score) {
                System.arraycopy(GameCanvas.highScoreNames, i, GameCanvas.highScoreNames, i + 1, GameCanvas.highScoreNames.length - i - 1);
                System.arraycopy(GameCanvas.highScores, i, GameCanvas.highScores, i + 1, GameCanvas.highScores.length - i - 1);
                GameCanvas.highScoreNames[i] = name;
                GameCanvas.highScores[i] = score;
                return i;
            }
        }
        return -1;
    }
    /**
     * Loads /Img/<s>.png and returns null if an IOException is thrown.
     */
    public static Image loadImage(final String s) {
        Image image = null;
        try {
            image = Image.createImage("/Img/" + s + ".png");
        }
        catch (IOException ex) {}
        return image;
    }
    
    /**
     * Marks the canvas hidden, sets the camera to 100, stops the logo music when the menu is in
     * state 7 with sound on, and stops all music. A game running in state 0 that is not redrawing
     * moves to state 5.
     */
    public final void hideNotify() {
        GameCanvas.hidden = true;
        if (game != null) {
            game.cameraX = 100;
        }

        if ((menu != null && menu.state == 7) && volume != 0 && LogoScreen.logoMusic != null) {
            LogoScreen.stopMusic();
        }
        GameCanvas.musicManager.stopPlayback();

        if (game != null && game.state == 0 && game.state != 5 && !game.redraw) {
            game.state = 5;
        }
    }

    /**
     * The synthesized release still goes through keyReleased(), so it is dropped during a load and
     * otherwise clears soundMuted.
     */
    public final void showNotify() {
        if (game != null) {
            game.cameraX = 100;
        }
        keyReleased(this.lastKey);
    }
    /**
     * The five default high scores are in descending order, which insertScore() depends on.
     */
    static  
    {
        GameCanvas.keyHeld = false;
        GameCanvas.soundMuted = false;
        GameCanvas.state = 0;
        GameCanvas.musicManager = new SoundPlayer();
        GameCanvas.tick = 0;
        GameCanvas.highScoreNames = new String[] { "aaa", "bbb", "ccc", "ddd", "eee" };
        GameCanvas.highScores = new int[] { 25876,11548, 9985, 8471, 7526};
        GameCanvas.randomSeed = System.currentTimeMillis();
    }
    // eleven values per monster type
    public static final short[] monsterStats = {
        52, 26, 32, 32, 0, 1, 2, 1, 1, 0, 0,
        52, 26, 32, 32, 0, 1, 2, 1, 3, 390, -1,
        15, 0, 32, 48, 0, 9, 2, 1, 10, 410, -1,
        1, 0, 32, 32, 0, 9, 0, 0, 2, 210, -1,
        1, 0, 40, 40, 0, 9, 0, 0, 2, 230, -1,
        2, 1, 80, 128, 0, 10, 0, 0, 100, 1720, 2,
        2, 1, 48, 72, 12, 9, 11, 9, 25, 810, -1,
        2, 1, 48, 72, 12, 9, 11, 9, 25, 810, -1,
        1, 0, 48, 53, 0, 9, 11, 8, 15, 1490, -1,
        1, 0, 30, 45, 0, 9, 2, 1, 19, 290, -1,
        2, 1, 111, 78, 0, 10, 0, 0, 20, 1530, -1,
        3, 2, 60, 56, 12, 9, 11, 9, 220, 2530, 1,
        2, 1, 32, 32, 0, 9, 2, 1, 10, 430, -1,
        1, 0, 48, 53, 0, 10, 0, 0, 1, 0, -1,
        2, 1, 32, 32, 0, 9, 0, 0, 5, 200, -1,
        2, 1, 50, 43, 0, 9, 2, 1, 16, 740, -1,
        2, 1, 70, 64, 0, 10, 0, 0, 25, 1530, -1,
        2, 1, 32, 32, 0, 9, 2, 1, 9, 410, -1,
        2, 1, 64, 64, 0, 10, 11, 9, 24, 830, -1,
        1, 0, 36, 45, 0, 10, 0, 0, 10, 100, -1,
        14, 0, 32, 32, 0, 1, 2, 1, 4, 430, -1,
        4, 2, 64, 56, 13, 1, 2, 12, 13, 500, -1,
        3, 0, 17, 36, 0, 0, 7, 14, 100, 0, -1,
        3, 0, 17, 36, 0, 0, 7, 13, 100, 0, -1,
        3, 1, 49, 36, 0, 1, 2, 1, 8, 1310, -1,
        2, 0, 56, 48, 0, 0, 0, 0, 100, 0, -1,
        1, 0, 56, 48, 0, 0, 0, 0, 100, 0, -1,
        6, 3, 32, 32, 0, 1, 2, 1, 8, 480, -1,
        2, 1, 25, 22, 0, 1, 2, 1, 6, 100, -1,
        3, 1, 120, 91, 0, 10, 0, 0, 20, 1530, -1,
        5, 0, 66, 65, 0, 10, 11, 9, 10, 790, -1,
        2, 1, 56, 52, 0, 9, 11, 8, 7, 230, -1,
        2, 1, 120, 40, 0, 1, 11, 16, 10, 840, -1,
        1, 0, 64, 64, 0, 0, 0, 0, 100, 0, -1,
        1, 0, 64, 40, 0, 0, 0, 0, 100, 0, -1,
        1, 0, 32, 64, 0, 0, 0, 0, 100, 0, -1,
        2, 0, 128, 128, 0, 0, 0, 0, 100, 0, -1,
        2, 1, 68, 78, 0, 10, 2, 1, 10, 450, -1,
        3, 0, 27, 51, 0, 10, 2, 1, 10, 400, -1,
        2, 0, 126, 32, 0, 10, 2, 1, 10, 840, -1,
        2, 0, 88, 45, 0, 10, 2, 12, 10, 560, -1,
        6, 3, 32, 64, 0, 9, 0, 0, 15, 230, -1,
        2, 1, 38, 38, 0, 9, 2, 12, 10, 580, -1,
        2, 0, 80, 96, 0, 9, 2, 19, 10, 830, -1,
        3, 0, 64, 64, 0, 9, 2, 17, 10, 1190, -1,
        4, 0, 32, 64, 0, 9, 2, 19, 10, 400, -1,
        7, 2, 48, 64, 0, 9, 11, 9, 4, 930, -1,
        2, 0, 80, 30, 0, 9, 2, 18, 4, 530, -1,
        2, 0, 53, 28, 0, 9, 2, 18, 4, 530, -1,
        1, 0, 95, 64, 0, 0, 0, 0, 100, 0, -1,
        12, 6, 32, 32, 0, 0, 0, 1, 20, 780, -1,
        1, 0, 72, 48, 0, 0, 0, 0, 100, 1530, -1,
        5, 0, 40, 35, 0, 14, 0, 0, 10, 100, -1,
        7, 0, 36, 36, 0, 9, 11, 9, 4, 450, -1,
        6, 0, 64, 100, 0, 9, 11, 9, 10, 1310, -1,
        9, 0, 64, 64, 0, 0, 0, 0, 1, 0, -1,
        1, 0, 10, 10, 0, 0, 0, 0, 1, 0, -1,
        5, 0, 30, 30, 0, 1, 11, 1, 4, 470, -1,
        1, 0, 30, 30, 0, 1, 0, 0, 1, 210, -1,
        8, 0, 48, 40, 0, 0, 0, 0, 100, 0, -1,
        4, 0, 64, 40, 0, 0, 0, 0, 100, 0, -1,
        3, 0, 64, 64, 0, 0, 0, 0, 100, 100, -1,
        2, 1, 61, 72, 0, 0, 2, 17, 120, 800, -1,
        4, 2, 116, 108, 0, 0, 11, 9, 240, 1670, -1 };
    /**
     * Each row lists the monster types of one stage, indexed by level - 1, so seven levels are
     * covered. A type's position in its row is its spriteFrames slot and stageIndex, and some
     * branches in loadLevel rely on those positions.
     */
    static final byte[][] stageMonsters = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }, { 1, 2, 3, 4, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19 },
            { 1, 3, 4, 20, 21, 22, 23, 24, 25, 26, 27, 28 }, { 1, 2, 3, 4, 20, 29, 30, 31, 32, 49, 57, 61, 62, 63 },
            { 1, 3, 4, 33, 34, 35, 36, 48, 47, 50 }, { 1, 3, 4, 20, 25, 26, 37, 38, 39, 40, 41, 51, 57, 59 },
            { 1, 3, 4, 20, 24, 29, 30, 42, 43, 44, 45, 46, 52, 54, 55, 56 } };
    /**
     * Shot types per stage; a type's position in its row becomes shootIndex and its bulletFrames
     * slot.
     */
    static final byte[][] shootTypes = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 22, 23 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 22, 23 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 22, 23 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17, 22, 23 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 18, 19, 22, 23 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 20, 22, 23 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17, 19, 21, 22, 23 } };
    /**
     * Five values per shot type, the first being the frame count; for example, type 1 starts at
     * index 5 with 2.
     */
    static final byte[] shootStats = { 1, 7, 6, 3, 1, 2, 7, 6, 3, 1, 5, 16, 16, 7, 1, 4, 16, 16, 7, 2, 1, 16, 16, 7, 3, 3, 16, 16, 8, 1,
            3, 16, 16, 8, 2, 3, 16, 24, 8, 3, 3, 10, 30, 8, 1, 2, 13, 15, 8, 1, 1, 5, 17, 8, 1, 1, 24, 24, 7, 1, 1,
            8, 8, 2, 1, 1, 8, 8, 2, 1, 1, 8, 8, 2, 1, 9, 32, 32, 8, 1, 1, 8, 39, 8, 1, 1, 4, 8, 8, 1, 3, 16, 16, 8,
            1, 5, 32, 32, 8, 1, 4, 16, 16, 8, 1, 3, 13, 13, 8, 1, 3, 24, 24, 8, 10, 5, 16, 16, 8, 10 };
    /**
     * Two values per effect type, the first being the frame count read at index type * 2.
     */
    static final byte[] effectStats = { 4, 4, 4, 4, 1, 1, 1, 1, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 3, 3, 1, 10, 4, 4, 6, 6,
            4, 4 };
    /**
     * Effect types per stage; a sprite's flags, effect kind and trail are matched against its row
     * to get fadeTimer, effectIndex and trailIndex.
     */
    static final byte[][] effectTypes = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 },
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15 } };
    /**
     * Per-level bytes set at the start of loadLevel case 60; they fill bufX and bufY and select
     * frames for types 1 and 20.
     */
    byte tmpA;
    byte tmpB;
    /**
     * These run-state values go into the progress record, and a new game resets them to score 0,
     * bonus 0, 3 of each power and speed 2.
     */
    public int score;
    public byte bonus;
    public byte powerA;
    public byte powerB;
    public byte speed;
}

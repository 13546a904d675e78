/*
 * Runs one stage of play for the canvas, which forwards keys to keyPressed and keyReleased and
 * calls reset then update once per frame. update runs step unless the game is paused or the stage
 * menu is up, then draws. step advances the frame count, scrolls the board, moves the player,
 * fires every third frame, and moves the spawned monsters, the player's shots, the boss, the
 * monsters' shots and the falling items before checking for game over and stage clear. The static
 * stats array is copied from the canvas in init and written back by storeRun. A monster shot can
 * sit both in the shots Vector and in a monsterShots slot, and removeShot and clearShots keep the
 * two in step.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage: the canvas's current screen while a level is played. GameCanvas.enterGame sets it up
 * in the order init, loadLevel, drawAt, updateCamera, openOverlay, initView, enterState.
 * <p>
 * Rows of the spawn table are 8-px cells and the stage runs one row a frame: a spawn at row r
 * enters at the top when elapsed reaches r - 40. backImages holds the items (0 P, 1 C, 2 E,
 * 3 energy refill, 4 shield, 5 flamethrower), then the player, the shield, and the life and bomb
 * icons.
 */
public final class GameScreen implements Listener {
    /** The run's figures: lives, bombs, score, shot (weapon * 3 + level) and move speed. */
    static int[] stats = new int[5];
    /**
     * Indices into stats; storeRun writes LIVES to powerA, BOMBS to powerB and SHOT to bonus, the
     * reverse of init.
     */
    static final int LIVES = 0, BOMBS = 1, SCORE = 2, SHOT = 3, SPEED = 4;
    /**
     * Only clearStage applies this cap; init copies the canvas value as it stands.
     */
    static final int BOMB_MAX = 5;
    /**
     * Also the energy bar's full width in pixels: drawStatus fills energy pixels inside a 101-px
     * frame and turns it red below 20.
     */
    static final int ENERGY_MAX = 100;
    /** Stage 3's boss enters at this frame; Boss3 scrolls in from it. */
    static final int BOSS_FRAME = 714;
    /**
     * The player's square hit box, and the margin used to clamp it inside the view.
     */
    private static final int PLAYER_SIZE = 32;
    /**
     * Energy lost when the player touches an active monster; hurt's grace period limits this to
     * one hit per 10 frames.
     */
    private static final int BODY_POWER = 10;
    /**
     * Taken off the hp of each active monster that is at least partly below the top edge when a
     * bomb goes off.
     */
    private static final int BOMB_DAMAGE = 30;
    /**
     * A flamethrower shot (kind 22) is dropped once its timer passes 6, so it moves six times and
     * vanishes on the seventh frame.
     */
    private static final int FLAME_LIFE = 6;
    /**
     * Indexed by drawAt's stage argument, so that argument must lie in 0..6.
     */
    private static final int[] BACKDROPS = { 0x102040, 0x204010, 0x301010, 0x101030, 0x302010, 0x103030, 0x200020 };

    private final GameCanvas canvas;
    Sprite player;
    /** 0 running, 5 paused. */
    byte state;
    /** The stage menu (left soft key) is up; cursorY is its cursor. */
    boolean redraw;
    /**
     * 0 is the first menu entry (resume) and 1 the second (save and return to the menu);
     * keyPressed toggles it with XOR.
     */
    int cursorY;
    int cameraX;
    int mapOffsetX;
    /**
     * Grows 2 px a frame; draw wraps it modulo the board image's height, so it never needs
     * resetting.
     */
    int scrollOffset;
    boolean dirty;
    boolean dirty4;
    int mode;
    byte[] bufX = new byte[48];
    byte[] bufY = new byte[48];
    /**
     * draw tiles frames2[0] down the screen as the scrolling board, and skips it when it is null.
     */
    Image[] frames2;
    SpriteSheet bufferA = new SpriteSheet();
    SpriteSheet bufferB = new SpriteSheet();
    /**
     * Indexed by a monster's stageIndex, its position in the level's list of monster ids.
     */
    Image[][] spriteFrames;
    /**
     * Indexed by a shot's shootIndex, its type's position in the level's list of shot types.
     */
    Image[][] bulletFrames;
    /**
     * Indexed by effectIndex; draw shows each image for two frames.
     */
    Image[][] effectImages;
    Image[][] backImages;
    /**
     * Number of valid entries in sprites; only spawnObject can raise it after loading.
     */
    int spriteCount;
    /** The monsters of the spawn table, and those spawnObject adds. */
    Projectile[] sprites;
    /**
     * Sizes both slot arrays when the object is built; every loop over them uses this field as its
     * bound, so it must keep matching their length.
     */
    int shotSlots = 24;
    /** The player's shots. */
    Projectile[] playerShots = new Projectile[this.shotSlots];
    /** The slots of the monsters' shots; a monster fires only into a free one. */
    Projectile[] monsterShots = new Projectile[this.shotSlots];
    /** Every monster and boss shot in flight, with a slot or without. */
    private final Vector shots = new Vector();
    /**
     * Explosions; draw advances and removes them once their frames have run out.
     */
    private final Vector effects = new Vector();
    /**
     * Dropped pickups; kind 0..5 selects both the effect in take and the image in backImages.
     */
    private final Vector items = new Vector();
    /**
     * Frames since loadLevel; it drives spawn timing, the boss entry and several animations.
     */
    int elapsed;
    /**
     * Read only on level 3, where step clears the stage once it is true.
     */
    boolean canContinue;
    /**
     * Created once by step on level 3 at BOSS_FRAME and stays set afterwards.
     */
    Boss3 boss;
    /**
     * 1-based: every GameCanvas table lookup uses level - 1.
     */
    private int level;
    int energy;
    boolean shield;
    /**
     * Frames of grace left after a hit; while it is odd, draw hides the player, which makes it
     * blink.
     */
    private int hurtTimer;
    /**
     * -1, 0 or 1 per axis, set by a key press and cleared by any release.
     */
    private int moveX;
    private int moveY;
    /**
     * Frames the stage number stays on screen.
     */
    private int overlayTimer;
    /** The frame by which the last spawn of the table has entered. */
    private int stageEnd;
    private int background;

    /**
     * The stage has no player or figures until init runs, so enterGame's order must be kept.
     */
    GameScreen(final GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** This run's figures from the canvas, a full energy bar and the player. */
    public final void init() {
        // The canvas holds the figures between stages; storeRun copies them back.
        stats[LIVES] = this.canvas.powerA;
        stats[BOMBS] = this.canvas.powerB;
        stats[SCORE] = this.canvas.score;
        stats[SHOT] = this.canvas.bonus;
        stats[SPEED] = this.canvas.speed;
        this.energy = ENERGY_MAX;
        this.player = new Sprite();
        // Centred horizontally; initView sets the final position later in the start-up order.
        this.player.posX = (this.canvas.viewWidth - PLAYER_SIZE) / 2;
    }

    /** Loads the art and the spawns of the level; the spawns must have been read just before. */
    public final void loadLevel(final int level) {
        this.level = level;
        // Restarting the count restarts spawn timing, because monsters wait for elapsed to reach
        // their row minus 40.
        this.elapsed = 0;
        // The last argument is the 0-based level, matching the level - 1 lookups in this class.
        this.canvas.loadLevel(60, level - 1, 0);
    }

    /** The backdrop of the stage and where its board starts. */
    public final void drawAt(final int stage, final int offset) {
        this.background = BACKDROPS[stage];
        this.scrollOffset = offset;
    }

    /** How long the stage runs: until its last spawn has entered, on level 3 until its boss. */
    public final void updateCamera(final int level) {
        // Level 3 runs at least until the boss frame. For example, spawns at rows 100 and 300 give
        // max(0, 60, 260) = 260. With no spawns on another level, stageEnd stays 0 and the stage
        // clears on its first frame.
        this.stageEnd = level == 3 ? BOSS_FRAME : 0;
        for (int i = 0; i < this.spriteCount; ++i) {
            this.stageEnd = Math.max(this.stageEnd, this.sprites[i].targetY - 40);
        }
    }

    /** Shows the stage's number over its first frames. */
    public final void openOverlay(final int level) {
        // drawStatus shows the level field, not this argument.
        this.overlayTimer = 20;
    }

    /** Puts the player at x, y pixels above the bottom of the view. */
    public final void initView(final int x, final int y) {
        this.player.posX = x;
        // For example, a 320-px view with y = 0 gives 320 - 32 - 24 = 264.
        this.player.posY = this.canvas.viewHeight - PLAYER_SIZE - 24 - y;
    }

    public final void enterState(final byte state) {
        this.state = state;
        this.redraw = false;
        // Clears any move left over from before, so the player starts still.
        this.moveX = this.moveY = 0;
    }

    public final void releaseImages() {
        // Dropping the references leaves the images free to be collected; the sheets release their
        // own.
        this.spriteFrames = this.bulletFrames = this.effectImages = this.backImages = null;
        this.frames2 = null;
        this.bufferA.release();
        this.bufferB.release();
    }

    public static boolean overlaps(final int x, final int y, final int w, final int h, final int x2, final int y2, final int w2, final int h2) {
        // Strict comparisons mean boxes that only touch do not overlap: x = 0, w = 10 against x2 =
        // 10 gives 10 < 10, which is false.
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    public final void keyPressed(final int key) {
        // While the stage menu is up it takes every key, so pause and movement keys do nothing.
        if (this.redraw) {
            if (key == -1 || key == -2 || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
                this.cursorY ^= 1;
            }
            else if (key == -6 || (key == -5 || key == Canvas.KEY_NUM5) && this.cursorY == 0) {
                this.redraw = false;
                GameCanvas.musicManager.playLooped(this.level);
            }
            else if (key == -5 || key == Canvas.KEY_NUM5) {
                this.storeRun();
                this.canvas.saveProgress();
                this.toMenu();
            }
            return;
        }
        // -7 toggles pause even from state 5, so it is checked before the paused early return.
        if (key == -7) {
            if (this.state == 5) {
                this.state = 0;
                GameCanvas.musicManager.playLooped(this.level);
            }
            else {
                this.state = 5;
                GameCanvas.musicManager.stopPlayback();
            }
            return;
        }
        if (this.state == 5) {
            return;
        }
        // Opening the menu stops the music; resuming from it restarts the level's track.
        if (key == -6) {
            this.redraw = true;
            this.cursorY = 0;
            GameCanvas.musicManager.stopPlayback();
        }
        else if (key == -5 || key == Canvas.KEY_NUM5) {
            this.bomb();
        }
        else if (key == -1 || key == Canvas.KEY_NUM2) {
            // Each press sets one axis and leaves the other as it was, so two held directions move
            // diagonally.
            this.moveY = -1;
        }
        else if (key == -2 || key == Canvas.KEY_NUM8) {
            this.moveY = 1;
        }
        else if (key == -3 || key == Canvas.KEY_NUM4) {
            this.moveX = -1;
        }
        else if (key == -4 || key == Canvas.KEY_NUM6) {
            this.moveX = 1;
        }
    }

    public final void keyReleased(final int key) {
        // Any release stops both axes, even when another direction key is still held.
        this.moveX = this.moveY = 0;
    }

    /** Every frame starts with the whole screen as the clip. */
    public final void reset() {
        GameCanvas.graphics.setClip(0, 0, this.canvas.viewWidth, this.canvas.viewHeight);
    }

    public final void update() {
        // When paused or in the menu, the frame is still drawn without stepping; when step hands
        // over to another screen, nothing is drawn.
        if (this.state == 0 && !this.redraw && !this.step()) {
            return;
        }
        this.draw();
    }

    /** One frame of play; false when the stage has handed over to the menu or the next load. */
    final boolean step() {
        ++this.elapsed;
        if (this.overlayTimer > 0) {
            --this.overlayTimer;
        }
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
        }
        this.scrollOffset += 2;
        // Pixels per frame: SPEED 0 gives 4 and SPEED 2 gives 8.
        final int speed = 4 + 2 * stats[SPEED];
        this.player.posX = Math.max(0, Math.min(this.canvas.viewWidth - PLAYER_SIZE, this.player.posX + this.moveX * speed));
        this.player.posY = Math.max(0, Math.min(this.canvas.viewHeight - PLAYER_SIZE, this.player.posY + this.moveY * speed));
        // One shot every three frames, and only when a player slot is free.
        if (this.elapsed % 3 == 0) {
            this.firePlayer();
        }
        this.moveMonsters();
        this.movePlayerShots();
        if (this.boss != null) {
            this.boss.update();
        }
        else if (this.level == 3 && this.elapsed >= BOSS_FRAME) {
            this.boss = new Boss3(this.canvas, this.player, this);
        }
        // Iterates backwards because removeShot can take elements out of the Vector during the
        // loop.
        for (int i = this.shots.size() - 1; i >= 0; --i) {
            final Projectile p = (Projectile)this.shots.elementAt(i);
            p.posX += p.velocityX;
            p.posY += p.velocityY;
            if (overlaps(p.posX, p.posY, p.width, p.height, this.player.posX, this.player.posY, PLAYER_SIZE, PLAYER_SIZE)) {
                this.removeShot(p);
                // The shot is removed even when the grace period makes hurt do nothing.
                this.hurt(p.power);
            }
            else if (!this.onScreen(p.posX, p.posY, p.width, p.height)) {
                this.removeShot(p);
            }
        }
        for (int i = this.items.size() - 1; i >= 0; --i) {
            final Projectile item = (Projectile)this.items.elementAt(i);
            // Items fall 2 px a frame and are caught through a 16x16 box.
            item.posY += 2;
            if (overlaps(item.posX, item.posY, 16, 16, this.player.posX, this.player.posY, PLAYER_SIZE, PLAYER_SIZE)) {
                this.items.removeElementAt(i);
                this.take(item.kind);
            }
            else if (item.posY > this.canvas.viewHeight) {
                this.items.removeElementAt(i);
            }
        }
        // gameOver returns true when a coin buys a continue, so play goes on within the same
        // frame.
        if (stats[LIVES] <= 0) {
            return this.gameOver();
        }
        // On level 3 only canContinue ends the stage; elsewhere the frame must pass stageEnd and
        // every monster must have status 2.
        if (this.level == 3 ? this.canContinue : this.elapsed > this.stageEnd && this.allGone()) {
            this.clearStage();
            return false;
        }
        return true;
    }

    private void moveMonsters() {
        // status 0 means waiting to enter, 1 active, and 2 gone (killed or off screen).
        for (int i = 0; i < this.spriteCount; ++i) {
            final Projectile m = this.sprites[i];
            if (m.status == 0) {
                // Deferred monsters from spawnObject enter at once at their own position. Table
                // monsters wait: row 100 enters at frame 60.
                if (!m.deferred && this.elapsed < m.targetY - 40) {
                    continue;
                }
                m.status = 1;
                if (!m.deferred) {
                    // Starts just above the top edge, so it slides into view.
                    m.pixelY = -m.height;
                }
                // Bouncers start sideways at 2 * stepSize px a frame, rightwards for variant 1 and
                // leftwards otherwise.
                m.velocityX = m.bounceCount > 0 ? (m.variant == 1 ? 2 : -2) * m.stepSize : 0;
            }
            if (m.status != 1) {
                continue;
            }
            ++m.timer;
            // Falls stepSize * 4 px a frame.
            m.pixelY += m.stepSize << 2;
            m.pixelX += m.velocityX;
            // Each wall bounce uses up one count; at 0 it stops reversing and drifts off the side.
            if (m.bounceCount > 0 && (m.pixelX < 0 || m.pixelX > this.canvas.viewWidth - m.width)) {
                m.velocityX = -m.velocityX;
                --m.bounceCount;
            }
            // The pixelY > 0 test keeps monsters still above the top from being marked gone as
            // they enter.
            if (!this.onScreen(m.pixelX, m.pixelY, m.width, m.height) && m.pixelY > 0) {
                m.status = 2;
                continue;
            }
            if (overlaps(m.pixelX, m.pixelY, m.width, m.height, this.player.posX, this.player.posY, PLAYER_SIZE, PLAYER_SIZE)) {
                this.hurt(BODY_POWER);
            }
            // Fires at timer interval/2, then every interval frames after: 20, 60, 100 for the
            // default of 40. It only fires while on screen vertically and when it has a shot type.
            final int interval = m.randomOffset > 0 ? m.randomOffset : 40;
            if (m.shootType != 0 && m.pixelY >= 0 && m.timer % interval == interval / 2) {
                this.fire(m);
            }
        }
    }

    /** A monster's shot at the player, into a free slot of monsterShots only. */
    private void fire(final Projectile m) {
        // When every slot is taken, the monster does not fire.
        for (int j = 0; j < this.shotSlots; ++j) {
            if (this.monsterShots[j] == null) {
                final Projectile p = new Projectile();
                p.kind = m.shootType;
                // Damage is four times the shot type's column 4.
                p.power = 4 * GameCanvas.shootStats[p.kind * 5 + 4];
                p.width = GameCanvas.shootStats[p.kind * 5 + 1];
                p.height = GameCanvas.shootStats[p.kind * 5 + 2];
                p.posX = m.pixelX + (m.width - p.width) / 2;
                p.posY = m.pixelY + m.height;
                // The offset from the player, which trackProjectile turns into an aimed velocity.
                p.velocityX = p.posX - this.player.posX;
                p.velocityY = p.posY - this.player.posY;
                p.status = 1;
                this.addProjectile(p);
                this.monsterShots[j] = p;
                this.trackProjectile(p);
                return;
            }
        }
    }

    /** The player's shot: weapon A or B at its level, or the short flamethrower. */
    private void firePlayer() {
        for (int i = 0; i < this.shotSlots; ++i) {
            if (this.playerShots[i] == null) {
                final Projectile p = new Projectile();
                // SHOT 0..5 maps to kinds 2..7, weapon A then B at levels 0..2; SHOT 4 gives kind
                // 6. SHOT 6 and above always uses the flame kind 22.
                p.kind = stats[SHOT] < 6 ? 2 + stats[SHOT] : 22;
                // indexOf gives 0 when the kind is not among the level's shot types, so the first
                // image set is used.
                p.shootIndex = (byte)indexOf(GameCanvas.shootTypes[this.level - 1], p.kind);
                p.width = GameCanvas.shootStats[p.kind * 5 + 1];
                p.height = GameCanvas.shootStats[p.kind * 5 + 2];
                p.posX = this.player.posX + (PLAYER_SIZE - p.width) / 2;
                p.posY = this.player.posY - p.height;
                // Negative because shots go up; twice the type's column 3 speed.
                p.velocityY = -2 * GameCanvas.shootStats[p.kind * 5 + 3];
                p.status = 1;
                this.playerShots[i] = p;
                return;
            }
        }
    }

    private void movePlayerShots() {
        for (int i = 0; i < this.shotSlots; ++i) {
            final Projectile p = this.playerShots[i];
            if (p == null) {
                continue;
            }
            ++p.timer;
            if (p.status != 1) {
                // A shot that has hit keeps its slot for one more frame after the hit so draw can
                // show its last frame: the timer goes from 0 to 1 and is kept, then reaches 2 and
                // the slot is cleared.
                if (p.timer > 1) {
                    this.playerShots[i] = null;
                }
                continue;
            }
            p.posY += p.velocityY;
            if (p.posY + p.height < 0 || p.kind == 22 && p.timer > FLAME_LIFE) {
                this.playerShots[i] = null;
                continue;
            }
            // A shot hits only the first overlapping active monster in slot order.
            for (int j = 0; j < this.spriteCount; ++j) {
                final Projectile m = this.sprites[j];
                if (m.status == 1 && overlaps(p.posX, p.posY, p.width, p.height, m.pixelX, m.pixelY, m.width, m.height)) {
                    p.status = 2;
                    p.timer = 0;
                    this.damage(m, GameCanvas.shootStats[5 * p.kind + 4]);
                    break;
                }
            }
        }
    }

    private void damage(final Projectile m, final int amount) {
        m.hp -= amount;
        // Damage beyond zero hp is not carried anywhere.
        if (m.hp > 0) {
            return;
        }
        m.status = 2;
        // Score reward from column 9 of the monster's 11-value row.
        stats[SCORE] += GameCanvas.monsterStats[m.monsterId * 11 + 9];
        if (m.effectKind != 0) {
            this.addEffect(null, m.effectKind, m.effectIndex, m.pixelX + m.width / 2, m.pixelY + m.height / 2);
        }
        // An item drops only when GameCanvas.random(0, 5) returns 0, and its kind comes from a
        // second call.
        if (GameCanvas.random(0, 5) == 0) {
            final Projectile item = new Projectile();
            item.kind = GameCanvas.random(0, 5);
            item.posX = m.pixelX + m.width / 2 - 8;
            item.posY = m.pixelY + m.height / 2 - 8;
            this.items.addElement(item);
        }
    }

    private void take(final int kind) {
        // The weapon's level, 0..2, within its group of three.
        final int level = stats[SHOT] % 3;
        switch (kind) {
            case 0:
                // P raises the level up to 2: SHOT 4 becomes 5, and SHOT 5 stays.
                if (level < 2) {
                    ++stats[SHOT];
                }
                break;
            case 1:
                // C swaps weapon A and B and keeps the level: 1 becomes 4 and 4 becomes 1, and the
                // flame at 7 gives (7 + 3) % 6 = 4.
                stats[SHOT] = (stats[SHOT] + 3) % 6;
                break;
            case 2:
                this.energy = Math.min(ENERGY_MAX, this.energy + 30);
                break;
            case 3:
                this.energy = ENERGY_MAX;
                break;
            case 4:
                this.shield = true;
                break;
            default:
                // Any other kind gives the flamethrower at the current level; firePlayer fires
                // flame for any SHOT of 6 or more.
                stats[SHOT] = 6 + level;
                break;
        }
    }

    /**
     * Takes energy, then a short grace; the shield takes one hit instead, and a life goes at 0
     * energy.
     */
    final void hurt(final int power) {
        if (this.hurtTimer > 0) {
            return;
        }
        // Set before the shield check, so a hit the shield takes also starts a grace period.
        this.hurtTimer = 10;
        if (this.shield) {
            this.shield = false;
            return;
        }
        this.energy -= power;
        if (this.energy <= 0) {
            --stats[LIVES];
            // A lost life refills energy and doubles the grace to 20 frames.
            this.energy = ENERGY_MAX;
            this.hurtTimer = 20;
        }
    }

    /** At most BOMB_MAX carried: clears the monsters' shots and hurts every monster on screen. */
    final void bomb() {
        if (stats[BOMBS] <= 0) {
            return;
        }
        --stats[BOMBS];
        this.clearShots();
        for (int i = 0; i < this.spriteCount; ++i) {
            // The bottom edge must be below the top of the view, so monsters waiting above it are
            // spared.
            if (this.sprites[i].status == 1 && this.sprites[i].pixelY + this.sprites[i].height > 0) {
                this.damage(this.sprites[i], BOMB_DAMAGE);
            }
        }
    }

    private void clearShots() {
        // The Vector and the slots are cleared together so no slot points at a shot that is no
        // longer in flight.
        this.shots.removeAllElements();
        for (int j = 0; j < this.shotSlots; ++j) {
            this.monsterShots[j] = null;
        }
    }

    private void removeShot(final Projectile p) {
        // Shots added through addProjectile alone have no slot, and only leave the Vector.
        this.shots.removeElement(p);
        for (int j = 0; j < this.shotSlots; ++j) {
            if (this.monsterShots[j] == p) {
                this.monsterShots[j] = null;
            }
        }
    }

    /** Boss3's death: its shots go, and every monster left explodes. */
    public final void clearFinished() {
        this.clearShots();
        for (int i = 0; i < this.spriteCount; ++i) {
            final Projectile m = this.sprites[i];
            // Unlike damage, this gives no score and drops no items.
            if (m.status == 1) {
                m.status = 2;
                this.addEffect(null, m.effectKind, m.effectIndex, m.pixelX + m.width / 2, m.pixelY + m.height / 2);
            }
        }
    }

    public final void addProjectile(final Projectile p) {
        // Without a slot, these shots are not limited by shotSlots.
        this.shots.addElement(p);
    }

    /**
     * p's velocity holds the offset from the player to the muzzle; it becomes the shot's speed
     * (shootStats column 3) towards the player, drawn from its type's bulletFrames.
     */
    public final void trackProjectile(final Projectile p) {
        final int dx = -p.velocityX;
        final int dy = -p.velocityY;
        final int ax = Math.abs(dx);
        final int ay = Math.abs(dy);
        // Approximates the distance as the larger leg plus 3/8 of the smaller. For dx = 30 and dy
        // = 40 that gives 40 + 11 = 51, and at speed 5 the velocity is (150/51, 200/51) = (2, 3)
        // after integer division.
        final int length = Math.max(ax, ay) + Math.min(ax, ay) * 3 / 8;
        final int speed = GameCanvas.shootStats[p.kind * 5 + 3];
        p.shootIndex = (byte)indexOf(GameCanvas.shootTypes[this.level - 1], p.kind);
        p.velocityX = length == 0 ? 0 : dx * speed / length;
        // When the muzzle is on the player, the shot goes straight down at full speed.
        p.velocityY = length == 0 ? speed : dy * speed / length;
    }

    /**
     * A monster added mid-stage at pixel (x, y), into a slot whose monster has gone, or a new one.
     */
    public final void spawnObject(final byte monsterId, final int targetX, final int targetY, final byte bounceCount, final short variant, final int x, final int y, final byte radius, final byte phase, final byte stepSize) {
        final Projectile m = new Projectile();
        m.monsterId = monsterId;
        // The casts keep only the low bits of values outside byte and short range.
        m.targetX = (byte)targetX;
        m.targetY = (short)targetY;
        m.bounceCount = bounceCount;
        m.variant = variant;
        m.pixelX = x;
        m.pixelY = y;
        m.radius = radius;
        m.phase = phase;
        m.stepSize = stepSize;
        // Deferred monsters skip the row wait in moveMonsters and keep pixelY as given.
        m.deferred = true;
        m.stageIndex = (byte)indexOf(GameCanvas.stageMonsters[this.level - 1], monsterId);
        // Columns of the 11-value row: 2 width, 3 height, 8 hp, 7 shot type, 5 effect kind.
        m.width = GameCanvas.monsterStats[monsterId * 11 + 2];
        m.height = GameCanvas.monsterStats[monsterId * 11 + 3];
        m.hp = m.maxHp = GameCanvas.monsterStats[monsterId * 11 + 8];
        m.shootType = (byte)GameCanvas.monsterStats[monsterId * 11 + 7];
        m.effectKind = (byte)GameCanvas.monsterStats[monsterId * 11 + 5];
        m.shootIndex = (byte)indexOf(GameCanvas.shootTypes[this.level - 1], m.shootType);
        m.effectIndex = (byte)indexOf(GameCanvas.effectTypes[this.level - 1], m.effectKind);
        // The first gone monster's slot is reused, so the array grows only when none is free.
        for (int i = 0; i < this.spriteCount; ++i) {
            if (this.sprites[i].status == 2) {
                m.index = i;
                this.sprites[i] = m;
                return;
            }
        }
        // Grows by exactly one each time; index records the slot so the monster knows where it is
        // stored.
        final Projectile[] grown = new Projectile[this.spriteCount + 1];
        System.arraycopy(this.sprites, 0, grown, 0, this.spriteCount);
        m.index = this.spriteCount;
        grown[this.spriteCount++] = m;
        this.sprites = grown;
    }

    private static int indexOf(final byte[] list, final int id) {
        for (int i = 0; i < list.length; ++i) {
            if (list[i] == id) {
                return i;
            }
        }
        // 0 for a missing id, so lookups fall back to the first image set and never go out of
        // range.
        return 0;
    }

    /** An effect of the given type, animated from effectImages[index] around (x, y). */
    public final void addEffect(final char[] text, final byte type, final byte index, final int x, final int y) {
        final Projectile e = new Projectile();
        // The timer starts at 0, which draw uses to step through the frames.
        e.kind = type;
        e.effectIndex = index;
        e.posX = x;
        e.posY = y;
        this.effects.addElement(e);
    }

    private boolean onScreen(final int x, final int y, final int w, final int h) {
        return overlaps(x, y, w, h, 0, 0, this.canvas.viewWidth, this.canvas.viewHeight);
    }

    /**
     * With no monsters at all this is true, so an empty stage ends as soon as stageEnd has passed.
     */
    private boolean allGone() {
        for (int i = 0; i < this.spriteCount; ++i) {
            if (this.sprites[i].status != 2) {
                return false;
            }
        }
        return true;
    }

    /** The run's figures back to the canvas, which saves them. */
    private void storeRun() {
        this.canvas.score = stats[SCORE];
        this.canvas.powerA = (byte)stats[LIVES];
        this.canvas.powerB = (byte)stats[BOMBS];
        this.canvas.bonus = (byte)stats[SHOT];
        this.canvas.speed = (byte)stats[SPEED];
    }

    /** The next stage loads with progress saved, with one more bomb; after stage 7, the menu. */
    private void clearStage() {
        // Each clear grants one bomb, capped at BOMB_MAX: 5 stays 5.
        stats[BOMBS] = Math.min(BOMB_MAX, stats[BOMBS] + 1);
        this.storeRun();
        // Past stage 7 the run is over; the level goes back to 1 and the save flag is cleared
        // before saving.
        if (++this.canvas.level > 7) {
            this.canvas.level = 1;
            this.canvas.hasSave = false;
            this.canvas.saveProgress();
            this.toMenu();
            return;
        }
        this.canvas.saveProgress();
        // Saving first means the next stage's load sees the figures just stored.
        this.canvas.startLoad(false);
    }

    /** A coin buys a continue; without one the score goes into the table and the menu opens. */
    private boolean gameOver() {
        if (GameCanvas.coins > 0) {
            --GameCanvas.coins;
            GameCanvas.saveCoins();
            // Also written to the canvas so a later save carries the continue; energy was already
            // refilled by hurt.
            stats[LIVES] = this.canvas.powerA = 3;
            return true;
        }
        // A negative result means the score did not enter the table, so nothing is saved.
        if (GameCanvas.insertScore("YOU", stats[SCORE]) >= 0) {
            GameCanvas.saveScores();
        }
        this.toMenu();
        return false;
    }

    private void toMenu() {
        // Track 0 is the menu's music; playLooped otherwise takes the level number.
        GameCanvas.musicManager.playLooped(0);
        this.canvas.initMenu(false);
    }

    private void draw() {
        final Graphics g = GameCanvas.graphics;
        final int w = this.canvas.viewWidth;
        final int h = this.canvas.viewHeight;
        g.setColor(this.background);
        g.fillRect(0, 0, w, h);
        if (this.frames2 != null && this.frames2[0] != null) {
            final int boardHeight = this.frames2[0].getHeight();
            // The first tile starts between -boardHeight and 0. With a 100-px board and
            // scrollOffset 250, tiles go at -50, 50, 150 and so on, so the board moves down 2 px a
            // frame.
            for (int y = this.scrollOffset % boardHeight - boardHeight; y < h; y += boardHeight) {
                g.drawImage(this.frames2[0], 0, y, 20);
            }
        }
        for (int i = 0; i < this.spriteCount; ++i) {
            final Projectile m = this.sprites[i];
            if (m.status == 1) {
                // timer >> 1 advances the animation every second frame.
                drawFrame(this.spriteFrames[m.stageIndex], m.timer >> 1, m.pixelX, m.pixelY);
            }
        }
        if (this.boss != null) {
            this.boss.render();
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final Projectile item = (Projectile)this.items.elementAt(i);
            drawFrame(this.backImages[item.kind], this.elapsed >> 2, item.posX, item.posY);
        }
        for (int i = 0; i < this.shotSlots; ++i) {
            final Projectile p = this.playerShots[i];
            if (p != null) {
                // A shot that has hit is drawn with its last frame (n = -1).
                drawFrame(this.bulletFrames[p.shootIndex], p.status == 1 ? p.timer : -1, p.posX, p.posY);
            }
        }
        for (int i = 0; i < this.shots.size(); ++i) {
            final Projectile p = (Projectile)this.shots.elementAt(i);
            drawFrame(this.bulletFrames[p.shootIndex], this.elapsed, p.posX, p.posY);
        }
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            final Projectile e = (Projectile)this.effects.elementAt(i);
            final Image[] frames = this.effectImages[e.effectIndex];
            // Each image lasts two frames, so 4 images play over 8 frames before the effect is
            // removed.
            if (frames == null || e.timer >= frames.length << 1) {
                this.effects.removeElementAt(i);
                continue;
            }
            final Image frame = frames[e.timer++ >> 1];
            if (frame != null) {
                // Anchor 3 is HCENTER | VCENTER, which centres the frame on the point where the
                // monster died.
                g.drawImage(frame, e.posX, e.posY, 3);
            }
        }
        // Hidden on odd grace frames, which makes the player blink after a hit.
        if (this.hurtTimer % 2 == 0) {
            drawFrame(this.backImages[6], this.elapsed >> 1, this.player.posX, this.player.posY);
        }
        if (this.shield) {
            drawFrame(this.backImages[7], 0, this.player.posX, this.player.posY);
        }
        this.drawStatus(g, w, h);
    }

    /** Score, lives, bombs and the energy bar, then the overlay, pause or stage menu. */
    private void drawStatus(final Graphics g, final int w, final int h) {
        final int line = GameCanvas.font.getHeight();
        g.setColor(0xffffff);
        g.drawString(String.valueOf(stats[SCORE]), 4, 2, 0);
        drawFrame(this.backImages[8], 0, w - 80, 2);
        g.drawString("x" + stats[LIVES], w - 62, 2, 0);
        drawFrame(this.backImages[9], 0, w - 40, 2);
        g.drawString("x" + stats[BOMBS], w - 22, 2, 0);
        // True below 20 energy, that is, under a fifth of ENERGY_MAX.
        final boolean low = this.energy * 5 < ENERGY_MAX;
        g.drawRect(4, h - 10, 101, 6);
        g.setColor(low ? 0xff0000 : 0x00ff00);
        g.fillRect(5, h - 9, this.energy, 5);
        // The warning blinks, on for 4 frames and off for 4.
        if (low && this.elapsed % 8 < 4) {
            g.drawString("\u8b66\u544a", 110, h - 6 - line, 0);
        }
        g.setColor(0xffffff);
        if (this.overlayTimer > 0) {
            drawCentred(g, "\u7b2c " + this.level + " \u5173", h / 2 - line);
        }
        if (this.redraw) {
            g.setColor(0x000052);
            // The menu panel, with the selected entry in green.
            g.fillRect(50, h / 2 - 40, w - 100, 70);
            final String[] labels = { "\u7ee7\u7eed\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
            for (int i = 0; i < 2; ++i) {
                g.setColor(i == this.cursorY ? 0x00ff00 : 0xffffff);
                drawCentred(g, labels[i], h / 2 - 30 + i * 30);
            }
        }
        else if (this.state == 5) {
            drawCentred(g, "\u6682\u505c", h / 2 - line);
        }
    }

    private void drawCentred(final Graphics g, final String s, final int y) {
        g.drawString(s, (this.canvas.viewWidth - GameCanvas.font.stringWidth(s)) / 2, y, 0);
    }

    /** Frame n of a set, counted round; a null frame falls back to frame 0, and null draws nothing. */
    private static void drawFrame(final Image[] frames, final int n, final int x, final int y) {
        if (frames == null || frames.length == 0) {
            return;
        }
        // A negative n picks the last frame and other values wrap: 3 frames with n = 7 gives frame
        // 1.
        Image frame = frames[n < 0 ? frames.length - 1 : n % frames.length];
        if (frame == null) {
            frame = frames[0];
        }
        if (frame != null) {
            GameCanvas.graphics.drawImage(frame, x, y, 20);
        }
    }
}

/*
 * Runs a boss that slides down into view, opens its mouth on a timer to fire aimed shots, spawns
 * minions, and is drawn as a mirrored body between two cage walls. Each frame, update steps the
 * fight state (0 fighting, 2 dying, 3 dead) and a separate attack cycle, and render draws from the
 * scrollY, animState and effectFrame values that update leaves. Player shots cost hp only while
 * the attack cycle runs. frameCount paces the attack start, the minion spawns and the death
 * delays.
 */
import javax.microedition.lcdui.Image;

public final class Boss3 {
    int hp;
    boolean dead;              
    private GameCanvas game;
    private GameScreen stage;
    private Sprite player;
    private int timerA;
    /**
     * 0 idle, 1 mouth opening for ten frames, 2 firing for twenty frames, then back to 0.
     */
    private int attackPhase;
    private int timerB;
    private int timerC;
    private int timerD;
    /**
     * Counts update calls in the current state; it is reset on entering state 2 and state 3.
     */
    private int frameCount;
    int spawnCount;
    int scrollY;
    int bodyWidth;
    int bodyHeight;
    private int phaseTimer;
    private int velocityX;
    private int velocityY;
    private Image[] phase0Images;
    private Image[] phase1Images;
    /**
     * Mouth overlay step: 0 hides it, and 1 to 3 pick frames 6 to 8 of the current nine-frame
     * block.
     */
    private int effectFrame;
    private int leftWallY;   // Y offset of the left wall column
    private int rightWallY;  // Y offset of the right wall column
    /**
     * Index 2 is the mouth, used for the hit box, the overlay and the bullet offset; index 4 gives
     * the right wall's x.
     */
    private static int[][] anchorOffsets = {new int[2], {0, 52}, {106, 46}, {223, 52}, {222, 0}};
    private byte state;
    /**
     * 0 normal, 1 on a frame when a shot landed; picks the nine-frame block render draws.
     */
    private int animState;
    private int[] iconX;
    private int[] iconY;
    /**
     * hp levels below which one more damage icon shows; from 650 hp none show until hp drops under
     * 150.
     */
    private int[] hpThresholds;
    /**
     * Number of thresholds hp has gone below; it only grows, so icons stay once shown.
     */
    private int activeCount;
    private int[] iconFrames;
    
    public Boss3(GameCanvas gameCanvas, Sprite sprite, GameScreen gameScreen) {
        super();
        hp = 650;
        dead = false;
        activeCount = 0;
        iconX = new int[]{120, 96, 148};
        iconY = new int[]{48, 77, 56};
        hpThresholds = new int[]{150, 100, 50};
        iconFrames = new int[3];
        timerA = 0;
        attackPhase = 0;
        timerB = 0;
        timerC = 0;
        timerD = 0;
        effectFrame = 0;
        phaseTimer = 0;
        velocityX = 0;
        velocityY = 0;
        this.game = gameCanvas;
        this.player = sprite;
        this.stage = gameScreen;
        this.spawnCount = 0;
        // Negative, so the first update recomputes it from the elapsed time and the slide-in
        // begins.
        this.scrollY = -10;
        this.bodyWidth = 240;
        this.bodyHeight = 107;
        // The loader is released after each getAllFrames call, before the next load uses it again.
        this.game.epgLoader.load("Img/monster/boss3_0.epg");
        this.phase0Images = this.game.epgLoader.getAllFrames();
        this.game.epgLoader.release();
        this.game.epgLoader.load("Img/monster/boss3_1.epg");
        this.phase1Images = this.game.epgLoader.getAllFrames();
        this.game.epgLoader.release();
        this.leftWallY = -296;
        this.rightWallY = -296;
        this.state = 0;
    }
    
    /**
     * Runs the hit test and death sequence first, then the attack cycle, scroll-in and minion
     * spawns. The scroll-in runs every frame; attacks start, fire and spawn only in state 0.
     */
    public final void update() {
        switch (state) {
            case 0:                    
                // Reset every frame, so the hit frames show only on frames when a shot lands.
                animState = 0;
                for (int i = 0; i < stage.shotSlots; ++i) {
                    Projectile obj;
                    if ((obj = stage.playerShots[i]) != null && obj.status == 1 && GameScreen.overlaps(obj.posX, obj.posY, obj.width, obj.height, Boss3.anchorOffsets[2][0], scrollY + Boss3.anchorOffsets[2][1], 28, 34)) {
                        obj.status = 2;
                        obj.timer  = 0;
                        // A shot that hits while attackPhase is 0 is used up but does no damage.
                        if (attackPhase != 0) {
                            if (hp > 1) {
                                this.animState = 1;
                                // Damage is the fifth value in the shot kind's five-value row of
                                // shootStats.
                                this.hp -= GameCanvas.shootStats[5 * obj.kind + 4];
                            }
                            // The killing shot switches to state 2 at once; later shots in the
                            // same loop do no damage because hp is no longer above 1.
                            if (hp <= 1) {
                                this.state = 2;
                                this.frameCount = 0;
                            }
                        }
                    }
                }
                // Incremented before the attack check, so the first update sees 1, and 1 % 140 ==
                // 1 starts an attack right away.
                ++frameCount;
                break;
            case 2:                    
                // frameCount 0 and 1 only count up; the third call adds the score and leaves state
                // 2, so the score is added once.
                if (frameCount < 2) {
                    ++frameCount;
                    break;
                }
                frameCount = 0;
                GameScreen.stats[2] += 30000;
                stage.clearFinished();
                state = 3;
                break;
            case 3:                    
                // frameCount first goes above 50 on the 52nd call in state 3, and the flag is set
                // again on every call after that.
                if (frameCount > 50) {
                    stage.canContinue = true;
                }
                ++frameCount;
                break;
        }
        if (scrollY < 0) {
            // Shifting binds before the minus, so this is (elapsed - BOSS_FRAME) * 8 - bodyHeight.
            // With elapsed = 720 and BOSS_FRAME = 714 that gives 48 - 107 = -59. The boss slides
            // down until a positive value is clamped to 0, after which neither branch changes it.
            scrollY = (stage.elapsed - GameScreen.BOSS_FRAME << 3) - bodyHeight;
        } else if (scrollY > 0) {
            scrollY = 0;
        }
        if (attackPhase == 0) {
            // Phases 1 and 2 keep stepping after state leaves 0, but only state 0 starts a new
            // cycle or fires.
            if (state == 0 && frameCount % 140 == 1) {
                attackPhase = 1;
                effectFrame = 1;
            }
        } else if (attackPhase == 1) {
            // phaseTimer counts 1 to 10 and changes the overlay at 5; the call after it reaches 10
            // enters phase 2.
            if (phaseTimer < 10) {
                ++phaseTimer;
                if (phaseTimer == 5) {
                    effectFrame = 2;
                }
            } else {
                phaseTimer = 0;
                attackPhase = 2;
                effectFrame = 3;
            }
        } else if (attackPhase == 2) {
            if (phaseTimer < 20) {
                // phaseTimer % 8 == 1 holds at 1, 9 and 17, so each firing phase shoots three
                // bullets.
                if (state == 0 && phaseTimer % 8 == 1) {
                    if (stage.player != null) {
                        final Projectile bullet;
                        (bullet = new Projectile()).kind = 15;
                        bullet.power = 12;
                        stage.addProjectile(bullet);
                        bullet.phase = 0;
                        // The velocity holds the offset from the player to the mouth anchor, not a
                        // speed.
                        bullet.velocityX = Boss3.anchorOffsets[2][0] - player.posX ;
                        bullet.velocityY = Boss3.anchorOffsets[2][1] - player.posY ;
                        bullet.status = 1;
                        bullet.width = GameCanvas.shootStats[bullet.kind * 5 + 1];
                        bullet.height = GameCanvas.shootStats[bullet.kind * 5 + 2];
                        // A fixed point that scrollY does not shift.
                        bullet.posX = 117;
                        bullet.posY = 67;
                        // The direction code depends on which half of the view the player is in:
                        // 10 left, 6 right, 8 centred.
                        if (player.posX < game.viewWidth / 2) {
                            bullet.direction = 10;
                        } else if (player.posX > game.viewWidth / 2) {
                            bullet.direction = 6;
                        } else {
                            bullet.direction = 8;
                        }
                        // Takes the first free slot. If none is free the bullet is not stored in
                        // monsterShots, but it is still tracked.
                        for (int j = 0; j < stage.shotSlots; j++) {
                            if (stage.monsterShots[j] == null) {
                                stage.monsterShots[j] = bullet;
                                break;
                            }
                        }
                        stage.trackProjectile(bullet);
                    }
                }
                ++phaseTimer;
                // The overlay steps back from 3 to 2 at ten and to 1 at fifteen; phase 0 hides it
                // at twenty.
                if (phaseTimer == 10) {
                    effectFrame = 2;
                } else if (phaseTimer == 15) {
                    effectFrame = 1;
                }
            } else {
                phaseTimer = 0;
                attackPhase = 0;
                effectFrame = 0;
            }
        }
        // Multiples of 60 spawn on the right. Multiples of 90 that are not multiples of 60 spawn
        // on the left, so 90 and 270 do and 180 does not.
        if (state == 0 && frameCount % 60 == 0) {
            stage.spawnObject((byte)28, 0, 0, (byte)15, (short)0, 160, 64 , (byte)8, (byte)0, (byte)2);
        }else if (state == 0 && frameCount % 90 == 0) {
            stage.spawnObject((byte)28, 0, 0, (byte)15, (short)1, 64 , 64, (byte)8, (byte)0, (byte)2);
        }
    }
    
    public final void render() {
        final Image image;
        // The body image is the left half, and the flipped copy drawn at its width forms the right
        // half.
        game.drawImageClipped(image = phase0Images[animState * 9], 0, scrollY);
        game.drawImageFlipped(image, image.getWidth(), scrollY);
        if (effectFrame > 0) {
            // Each nine-frame block holds 0 body, 3 wall tile, 4 wall cap and the mouth overlays,
            // and effectFrame 1, 2, 3 map to 6, 7, 8.
            final Image image2 = phase0Images[5 + effectFrame % 4 + animState * 9];
            game.drawImageClipped(image2, Boss3.anchorOffsets[2][0], scrollY + Boss3.anchorOffsets[2][1]);
            game.drawImageFlipped(image2, Boss3.anchorOffsets[2][0] + image2.getWidth(), scrollY + Boss3.anchorOffsets[2][1]);
        }
        //draw left vertical wall, it looks like a cage
        Image leftWall = phase0Images[3 + animState * 9];
        // The clip keeps the walls out of the top 54 pixels.
        GameCanvas.graphics.setClip(0, 54 , game.viewWidth, game.viewHeight - 54 );
        for(int i = 0; i < 5; i++){
            // Starts one tile above leftWallY, so five tiles cover the column. Anchor 20 is
            // top-left.
            GameCanvas.graphics.drawImage(leftWall, 0, (i - 1) * leftWall.getHeight() + leftWallY, 20);
        }
        Image leftCap = phase0Images[4 + animState * 9];
        // The five tiles end at 4 tile heights below leftWallY, so the cap sits right under them;
        // it uses block 0's tile height in both anim states.
        GameCanvas.graphics.drawImage(leftCap, 0, 4 * phase0Images[3].getHeight() + leftWallY, 20);
        GameCanvas.graphics.setClip(0,0, game.viewWidth,game.viewHeight );
        //draw right side vertical wall and up to down wall
        Image rightWall = phase0Images[3 + animState * 9];
        GameCanvas.graphics.setClip(0, 54 , game.viewWidth, game.viewHeight - 54 );
        // Four tiles starting at rightWallY end at the same y as the left column, 4 pixels right
        // of anchor 4.
        for(int i = 0; i < 4; i++){
            GameCanvas.graphics.drawImage(rightWall, Boss3.anchorOffsets[4][0] + 4, (i) * rightWall.getHeight() + rightWallY, 20);
        }
        Image rightCap = phase0Images[4 + animState * 9];
        // Transform 2 is Sprite.TRANS_MIRROR, so this cap is the left cap flipped and drawn at
        // anchor 4's x without the 4-pixel shift.
        GameCanvas.graphics.drawRegion(rightCap, 0, 0, rightCap.getWidth(), rightCap.getHeight(), 2, Boss3.anchorOffsets[4][0], 4 * phase0Images[3].getHeight() + rightWallY, 20);
        GameCanvas.graphics.setClip(0,0, game.viewWidth,game.viewHeight );
        // Starts at activeCount so passed thresholds are not counted twice: hp 90 with activeCount
        // 0 gives 2, since 90 is under 150 and 100 but not 50.
        for (int i = activeCount; i < hpThresholds.length; ++i) {
            if (hp < hpThresholds[i]) {
                ++activeCount;
            }
        }
        for (int i = 0; i < activeCount; ++i) {
            Image last;
            // Values 0 to 5 halved give frames 0, 0, 1, 1, 2, 2, so each image shows for two
            // render calls.
            this.iconFrames[i] = (this.iconFrames[i] + 1) % 6;
            // Centred on iconX, with its bottom edge at scrollY + iconY.
            game.drawImageClipped((last = stage.effectImages[11][this.iconFrames[i] / 2]),this.iconX[i] - last.getWidth() / 2,scrollY + this.iconY[i] - last.getHeight());
        }
        // While dead, every third frame adds an effect at a random point in the body area;
        // frameCount keeps rising in state 3, so this goes on as long as render is called.
        if (state == 3 && frameCount % 3 == 0) {
            stage.addEffect(null, (byte)10, (byte)9, GameCanvas.random(0, bodyWidth), scrollY + GameCanvas.random(0, bodyHeight));
        }
    }
}

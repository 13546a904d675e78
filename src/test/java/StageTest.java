/*
 * Plays stages through ship movement, monsters shot down and monsters firing, damage, lives,
 * bombs, item pickup, pause and the stage menu, stage clear with saving, and game over. Most tests
 * pause a stage with held() and advance it with step(), on the event thread, so no painted frame
 * runs in between. aimedMonster turns the first table sprite into a still target above the player;
 * calm() removes monsters and shots and waits out the grace after a hit; enemyShot() places a
 * monster shot on the player so the next step hits. Score, lives, shot level and bombs live in the
 * static GameScreen.stats, which is why tests set the values they rely on.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StageTest {
    /** A stage held still (paused), so a test steps its frames itself on the event thread. */
    static GameScreen held(final int level) {
        final GameScreen game = Phone.play(level);
        // Pressing -7 in a stage gives state 5, during which the run loop leaves elapsed
        // unchanged; step() still runs frames.
        Phone.run(() -> game.state = 5);
        return game;
    }

    /**
     * All the frames run in one event-thread block, so nothing is painted between them.
     */
    static void step(final GameScreen game, final int frames) {
        Phone.run(() -> {
            for (int i = 0; i < frames; ++i) {
                game.step();
            }
        });
    }

    /** Every monster of the table gone, and one on the player's column, 100 px above it. */
    static Projectile aimedMonster(final GameScreen game, final int hp) {
        // Every table sprite is marked gone, so only the reused sprite 0 can be hit or shoot.
        for (int i = 0; i < game.spriteCount; ++i) {
            game.sprites[i].status = 2;
        }
        final Projectile m = game.sprites[0];
        m.status = 1;
        // Zero stepSize, velocityX and bounceCount keep the monster in place, and shootType 0
        // keeps it silent. Its place, on the player's column and 100 px up, is where the player's
        // fire hits it.
        m.stepSize = 0;
        m.velocityX = 0;
        m.bounceCount = 0;
        m.shootType = 0;
        m.pixelX = game.player.posX;
        m.pixelY = game.player.posY - 100;
        m.hp = hp;
        return m;
    }

    /** No monster or shot left, and the grace after the last hit over. */
    static void calm(final GameScreen game) {
        // The aimed monster is marked gone at once and the shots list is emptied. The 20 frames
        // let the grace after the last hit run out.
        aimedMonster(game, 1).status = 2;
        Phone.run(() -> ((Vector)Phone.get(game, "shots")).removeAllElements());
        step(game, 20);
    }

    /**
     * A kind-1 shot with the given power and a 6x6 box 10 px inside the player's top-left corner,
     * already flying. The next step hits, and for power 8 energy drops from 100 to 92.
     */
    static Projectile enemyShot(final GameScreen game, final int power) {
        final Projectile p = new Projectile();
        p.kind = 1;
        p.power = power;
        p.width = p.height = 6;
        p.posX = game.player.posX + 10;
        p.posY = game.player.posY + 10;
        p.status = 1;
        game.addProjectile(p);
        return p;
    }

    @Test
    public void aStagePlaysMonstersEnterFireAndFallThePlayerMovesAndIsHurt() {
        final GameScreen game = Phone.play(1);
        final int x = game.player.posX;
        // Holding left moves the ship within three frames. After the release, posX is unchanged
        // over three more frames.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-3);
        Phone.frames(3);
        assertTrue("held left moves", game.player.posX < x);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-3);
        Phone.run(() -> { });
        final int stopped = game.player.posX;
        Phone.frames(3);
        assertEquals("the release stops it", stopped, game.player.posX);
        // Waits until the first table monster has entered, then pauses the stage.
        Phone.await("monsters enter", () -> game.sprites[0].status != 0);
        Phone.run(() -> game.state = 5);

        final Projectile m = aimedMonster(game, 1);
        // The score is reset, so after the kill it equals exactly the monster's value at offset 9
        // of its monsterStats row.
        GameScreen.stats[GameScreen.SCORE] = 0;
        step(game, 12);
        assertEquals("shot down", 2, m.status);
        assertEquals(GameCanvas.monsterStats[m.monsterId * 11 + 9], GameScreen.stats[GameScreen.SCORE]);

        // 1000 hp keeps this monster alive. shootType 1 with randomOffset 0 and timer 19 makes it
        // fire on the next step, and from pixelX 0 the shot heads right and down towards the
        // player.
        final Projectile gunner = aimedMonster(game, 1000);
        gunner.shootType = 1;
        gunner.randomOffset = 0;
        gunner.pixelX = 0;
        gunner.timer = 19;
        step(game, 1);
        final Vector shots = (Vector)Phone.get(game, "shots");
        assertEquals("it fires", 1, shots.size());
        final Projectile shot = (Projectile)shots.elementAt(0);
        assertTrue("at the player", shot.velocityX > 0 && shot.velocityY > 0);
        // The new shot sits in shots and also in monsterShots slot 0.
        assertEquals(shot, game.monsterShots[0]);

        calm(game);
        game.energy = 100;
        final Projectile hit = enemyShot(game, 8);
        step(game, 1);
        // A hit for 8 from 100 leaves 92 energy, and the shot leaves the list.
        assertEquals(92, game.energy);
        assertFalse(shots.contains(hit));
    }

    @Test
    public void shotsTakeTheirDamageAndEnergyRunsOutIntoALife() {
        final GameScreen game = held(1);
        // With SHOT at 5, each hit takes 3: hp 4 falls to 1 on the first hit, and the next hit
        // shoots the monster down.
        GameScreen.stats[GameScreen.SHOT] = 5;
        final Projectile m = aimedMonster(game, 4);
        for (int i = 0; i < 20 && m.hp == 4; ++i) {
            step(game, 1);
        }
        assertEquals("weapon B level 2 takes 3", 1, m.hp);
        for (int i = 0; i < 20 && m.status == 1; ++i) {
            step(game, 1);
        }
        assertEquals(2, m.status);

        calm(game);
        // With energy 10, a hit of 12 costs a life: lives go from 3 to 2 and energy refills to
        // ENERGY_MAX. A second identical hit during the grace changes nothing.
        GameScreen.stats[GameScreen.LIVES] = 3;
        game.energy = 10;
        Phone.run(() -> enemyShot(game, 12));
        step(game, 1);
        assertEquals(2, GameScreen.stats[GameScreen.LIVES]);
        assertEquals(GameScreen.ENERGY_MAX, game.energy);
        Phone.run(() -> enemyShot(game, 12));
        step(game, 1);
        assertEquals("a short grace after a life", GameScreen.ENERGY_MAX, game.energy);
    }

    @Test
    public void bombsClearShotsHurtMonstersAndRunOut() {
        final GameScreen game = held(1);
        final Projectile m = aimedMonster(game, 100);
        GameScreen.stats[GameScreen.BOMBS] = 1;
        Phone.run(() -> {
            // The monster is placed on the far side of the screen from the player, out of the
            // player's fire, so only the bomb hurts it, taking hp from 100 to 70. A shot at posY 0
            // and a dummy in monsterShots slot 3 must both be cleared; state 0 runs the stage so
            // -5 reaches the bomb.
            m.pixelX = game.player.posX > 120 ? 0 : 200;
            enemyShot(game, 8).posY = 0;
            game.monsterShots[3] = new Projectile();
            game.state = 0;
        });
        Phone.press(-5);
        assertEquals(0, GameScreen.stats[GameScreen.BOMBS]);
        assertEquals(70, m.hp);
        assertEquals(0, ((Vector)Phone.get(game, "shots")).size());
        assertEquals(null, game.monsterShots[3]);
        // With no bombs left, a second -5 does nothing.
        Phone.press(-5);
        assertEquals("none left", 70, m.hp);
    }

    @Test
    public void itemsArePickedUpByTouch() {
        final GameScreen game = held(1);
        final Vector items = (Vector)Phone.get(game, "items");
        final int[] shots = { 0, 1, 4, 3 };
        GameScreen.stats[GameScreen.SHOT] = 1;
        // Each case gives the item kind and then SHOT after the pickup, starting from 1. Kind 0
        // gives 2 and a second one stays at 2; kind 1 gives 5; kind 5 gives 8; kind 1 again goes
        // back to 5.
        int[][] cases = { { 0, 2 }, { 0, 2 }, { 1, 5 }, { 5, 8 }, { 1, 5 } };
        for (final int[] c : cases) {
            take(game, items, c[0]);
            assertEquals("item " + c[0], c[1], GameScreen.stats[GameScreen.SHOT]);
        }
        // Kind 2 adds 30 energy up to 100 (50 to 80, then 80 to 100), and kind 3 fills energy from
        // 5 to 100.
        game.energy = 50;
        take(game, items, 2);
        assertEquals(80, game.energy);
        take(game, items, 2);
        assertEquals(100, game.energy);
        game.energy = 5;
        take(game, items, 3);
        assertEquals(100, game.energy);
        // Kind 4 gives a shield that takes the next hit whole: the shield ends and energy stays at
        // 100.
        calm(game);
        take(game, items, 4);
        assertTrue(game.shield);
        Phone.run(() -> enemyShot(game, 12));
        step(game, 1);
        assertFalse(game.shield);
        assertEquals("the shield took the hit", 100, game.energy);
    }

    /**
     * Puts an item of the given kind on the player's spot and steps once. An empty items list
     * afterwards shows it was picked up.
     */
    private static void take(final GameScreen game, final Vector items, final int kind) {
        Phone.run(() -> {
            final Projectile item = new Projectile();
            item.kind = kind;
            item.posX = game.player.posX;
            item.posY = game.player.posY;
            items.addElement(item);
            game.step();
        });
        assertEquals(0, items.size());
    }

    @Test
    public void pauseAndTheStageMenuHoldTheStage() {
        final GameCanvas canvas = Phone.canvas();
        final GameScreen game = Phone.play(2);
        // -7 pauses (state 5) and elapsed holds over three frames. A second -7 resumes and queues
        // stage 2's track again.
        Phone.press(-7);
        assertEquals(5, game.state);
        final int frame = game.elapsed;
        Phone.frames(3);
        assertEquals(frame, game.elapsed);
        Phone.press(-7);
        assertEquals(0, game.state);
        assertEquals(2, GameCanvas.musicManager.pendingTrack);
        // Hiding pauses the stage, and -5 does not resume it; only -7 does.
        MenuTest.hide(canvas);
        assertEquals("hiding pauses", 5, game.state);
        Phone.press(-5);
        assertEquals(5, game.state);
        Phone.press(-7);
        assertEquals(0, game.state);
        // -6 opens the stage menu, which sets redraw and also holds elapsed. -5 resumes, and the
        // frames advance again.
        Phone.press(-6);
        assertTrue(game.redraw);
        final int held = game.elapsed;
        Phone.frames(3);
        assertEquals(held, game.elapsed);
        Phone.press(-5);
        assertFalse("resume", game.redraw);
        Phone.frames(2);
        assertTrue(game.elapsed > held);
    }

    @Test
    public void clearingAStageSavesAndLoadsTheNextWithABombAtMostFive() throws Exception {
        final GameCanvas canvas = Phone.canvas();
        GameScreen game = held(1);
        // Bombs at 5 are still 5 on the next stage, and a score of 1234 carries over.
        GameScreen.stats[GameScreen.BOMBS] = 5;
        GameScreen.stats[GameScreen.SCORE] = 1234;
        aimedMonster(game, 1).status = 2;
        // With no monster left and elapsed at 5000, one step ends stage 1 and level turns 2 at
        // once.
        game.elapsed = 5000;
        step(game, 1);
        assertEquals(2, canvas.level);
        Phone.await("stage 2 is loaded", () -> Phone.get(canvas, "game") != game && (Integer)Phone.get(canvas, "loadProgress") < 0);
        assertEquals(5, GameScreen.stats[GameScreen.BOMBS]);
        assertEquals(1234, GameScreen.stats[GameScreen.SCORE]);
        // Reading the save again with level forced to 1 gives back level 2 and score 1234.
        canvas.level = 1;
        canvas.loadProgress();
        assertEquals(2, canvas.level);
        assertEquals(1234, canvas.score);

        // Clearing stage 7 goes back to the main menu and clears hasSave.
        final GameScreen last = held(7);
        aimedMonster(last, 1).status = 2;
        last.elapsed = 5000;
        step(last, 1);
        assertEquals("after stage 7, the menu", 1, canvas.menu.state);
        assertFalse(canvas.hasSave);
    }

    @Test
    public void gameOverSpendsACoinOrEndsInTheScoreTable() throws Exception {
        final GameCanvas canvas = Phone.canvas();
        final GameScreen game = held(1);
        calm(game);
        // One coin, one life and 1 energy: the hit ends the game, spends the coin and restarts
        // with 3 lives. loadCoins reading 0 back shows the spend was saved.
        GameCanvas.coins = 1;
        GameScreen.stats[GameScreen.LIVES] = 1;
        game.energy = 1;
        Phone.run(() -> enemyShot(game, 5));
        step(game, 1);
        assertEquals(0, GameCanvas.coins);
        assertEquals(3, GameScreen.stats[GameScreen.LIVES]);
        GameCanvas.coins = 5;
        GameCanvas.loadCoins();
        assertEquals("the continue is saved", 0, GameCanvas.coins);

        // With no coin left, game over goes to the menu. The 26000 score takes the top of
        // highScores and is saved as the single record of store "xx".
        calm(game);
        GameScreen.stats[GameScreen.LIVES] = 1;
        GameScreen.stats[GameScreen.SCORE] = 26000;
        game.energy = 1;
        Phone.run(() -> enemyShot(game, 5));
        step(game, 1);
        assertNotNull(canvas.menu);
        assertEquals(1, canvas.menu.state);
        assertEquals(26000, GameCanvas.highScores[0]);
        final RecordStore rs = RecordStore.openRecordStore("xx", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }
}

/*
 * Drives stage 3's boss through its entry, its damage, its attacks, its minion and its death, on a
 * paused stage whose frames are stepped by hand with StageTest's helpers. Each test gets the boss
 * from boss(), which empties the spawn table and steps across GameScreen.BOSS_FRAME. Private Boss3
 * fields are forced by reflection through set(), inside Phone.run, so no painted frame falls
 * between the change and the next step. mouthShot() parks a still player's shot on the boss, so
 * that a single step decides whether a hit lands and how much it takes.
 */
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BossTest {
    /** Stage 3 held at the frame its boss enters, with the spawn table gone. */
    private static Boss3 boss(final GameScreen game) {
        // The aimed monster is marked gone at once, so no table monster is left beside the boss.
        // posX 0 keeps the player at the screen's left, which is why the boss's aimed shot in the
        // second test moves left (velocityX < 0).
        StageTest.aimedMonster(game, 1).status = 2;
        game.player.posX = 0;
        // Elapsed is set one frame short of BOSS_FRAME, so the single step below is the one that
        // brings the boss in, as the null check before it and the non-null check after it pin
        // down.
        game.elapsed = GameScreen.BOSS_FRAME - 1;
        assertNull(game.boss);
        StageTest.step(game, 1);
        assertNotNull(game.boss);
        return game.boss;
    }

    /**
     * Writes an int field of Boss3 by reflection. A field name that does not exist fails the test
     * with an AssertionError.
     */
    private static void set(final Boss3 boss, final String name, final int value) {
        try {
            final Field f = Boss3.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(boss, value);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A player's shot standing still on the boss's mouth. */
    private static Projectile mouthShot(final GameScreen game, final Boss3 boss) {
        // The shot has kind 2, a 16x16 box at x 112 and 52 px below the boss's scrollY, and status
        // 1 (flying). It has no velocity, and it takes playerShots slot 0 over, whatever that slot
        // held.
        final Projectile p = new Projectile();
        p.kind = 2;
        p.width = p.height = 16;
        p.posX = 112;
        p.posY = boss.scrollY + 52;
        p.status = 1;
        game.playerShots[0] = p;
        return p;
    }

    @Test
    public void theBossSlidesInAndTakesDamageOnlyWhileAttacking() {
        // held(3) pauses stage 3, so only the explicit steps advance it.
        final GameScreen game = StageTest.held(3);
        final Boss3 boss = boss(game);
        // Twenty frames let the slide-in finish; scrollY 0 means the boss is fully in place.
        StageTest.step(game, 20);
        assertEquals("in place", 0, boss.scrollY);
        // Render is run on the event thread, where GameCanvas.graphics is valid. Afterwards the
        // clip height must still be the full 320-px screen, so whatever the stage draws after the
        // boss is not cut off.
        Phone.run(() -> {
            game.boss.render();
            assertEquals("the stage below the boss is not cut off", 320, GameCanvas.graphics.getClipHeight());
        });
        // attackPhase 0 with frameCount 2 holds the boss outside its attack, where a shot must be
        // used up (status 2) and leave hp unchanged.
        Phone.run(() -> {
            set(boss, "attackPhase", 0);
            set(boss, "frameCount", 2);
        });
        final int hp = boss.hp;
        final Projectile idle = mouthShot(game, boss);
        StageTest.step(game, 1);
        assertEquals("used up", 2, idle.status);
        assertEquals(hp, boss.hp);
        // In attackPhase 2 the same kind of shot takes exactly shootStats[5 * 2 + 4] off the
        // boss's hp.
        Phone.run(() -> set(boss, "attackPhase", 2));
        mouthShot(game, boss);
        StageTest.step(game, 1);
        assertEquals(hp - GameCanvas.shootStats[5 * 2 + 4], boss.hp);
    }

    @Test
    public void itsAttacksAimAtThePlayerItsMinionsComeAndItsIconsLight() {
        final GameScreen game = StageTest.held(3);
        final Boss3 boss = boss(game);
        // shots is GameScreen's private list of live enemy shots, read by reflection.
        final Vector shots = (Vector)Phone.get(game, "shots");
        game.energy = 100;
        // Filling every monsterShots slot with a dummy leaves no free slot. The boss's shot must
        // still land in shots, as the size check of 1 shows.
        for (int i = 0; i < game.shotSlots; ++i) {
            game.monsterShots[i] = new Projectile();
        }
        StageTest.step(game, 14);
        assertEquals("one shot, though no slot was free", 1, shots.size());
        final Projectile shot = (Projectile)shots.elementAt(0);
        assertEquals(15, shot.kind);
        assertTrue("towards the player", shot.velocityX < 0 && shot.velocityY > 0);
        // Up to 40 frames are allowed for the aimed shot to reach the player. The loop stops at
        // the first drop in energy, which must be exactly 12.
        for (int i = 0; i < 40 && game.energy == 100; ++i) {
            StageTest.step(game, 1);
        }
        assertEquals("a boss shot hurts", 100 - 12, game.energy);

        // Sixty more frames bring in a minion, a sprite with monsterId 28 in status 1. If there
        // are several, the last one found is used.
        StageTest.step(game, 60);
        Projectile minion = null;
        for (int i = 0; i < game.spriteCount; ++i) {
            if (game.sprites[i].monsterId == 28 && game.sprites[i].status == 1) {
                minion = game.sprites[i];
            }
        }
        assertNotNull("a minion entered", minion);
        final int score = GameScreen.stats[GameScreen.SCORE];
        // The minion is left with 1 hp, 60 px straight above the player and held still, so the
        // player's fire kills it within 12 frames, and the kill adds 100 to the score.
        minion.hp = 1;
        minion.pixelX = game.player.posX;
        minion.pixelY = game.player.posY - 60;
        minion.stepSize = 0;
        minion.velocityX = 0;
        for (int i = 0; i < 12 && minion.status == 1; ++i) {
            StageTest.step(game, 1);
        }
        assertEquals(score + 100, GameScreen.stats[GameScreen.SCORE]);

        // After each render, activeCount follows the boss's hp: 1 at 120 hp and 3 at 40 hp.
        boss.hp = 120;
        Phone.run(() -> game.boss.render());
        assertEquals(1, Phone.get(boss, "activeCount"));
        boss.hp = 40;
        Phone.run(() -> game.boss.render());
        assertEquals(3, Phone.get(boss, "activeCount"));
    }

    @Test
    public void itsDeathScoresOnceClearsTheStageAndStageFourLoads() {
        final GameCanvas canvas = Phone.canvas();
        final GameScreen game = StageTest.held(3);
        final Boss3 boss = boss(game);
        // With the slide-in done, the boss set to attacking and hp at 2, the mouth shot's hit is
        // enough to end it.
        StageTest.step(game, 20);
        Phone.run(() -> set(boss, "attackPhase", 2));
        boss.hp = 2;
        GameScreen.stats[GameScreen.SCORE] = 0;
        mouthShot(game, boss);
        // All of this runs in one event-thread block. First comes the killing step, then a fresh
        // Projectile added to shots so the death can be seen clearing it, then 40 frames in which
        // every table sprite is forced gone each frame so no monster adds to the score.
        Phone.run(() -> {
            game.step();
            game.addProjectile(new Projectile());
            for (int i = 0; i < 40; ++i) {
                game.step();
                for (int j = 0; j < game.spriteCount; ++j) {
                    game.sprites[j].status = 2;
                }
            }
        });
        assertTrue(boss.hp <= 1);
        // A score of exactly 30000 after 40 frames shows the death is scored only once.
        assertEquals("30000 once, and the boss's shots are gone", 30000, GameScreen.stats[GameScreen.SCORE]);
        assertEquals(0, ((Vector)Phone.get(game, "shots")).size());
        // Level is still 3 right after the death; it turns 4 only once canContinue is set, within
        // 20 more frames.
        assertEquals(3, canvas.level);
        Phone.run(() -> {
            for (int i = 0; i < 20 && !game.canContinue; ++i) {
                game.step();
            }
        });
        assertTrue(game.canContinue);
        assertEquals(4, canvas.level);
        Phone.await("stage 4 is loaded", () -> Phone.get(canvas, "game") != game && (Integer)Phone.get(canvas, "loadProgress") < 0);
        // Level is forced back to 1 and the save is read again. Getting 4 and a score of 30000
        // back shows the stage clear saved both.
        canvas.level = 1;
        canvas.loadProgress();
        assertEquals("progress saved", 4, canvas.level);
        assertEquals(30000, canvas.score);
    }
}

/*
 * Checks loading paths: a new game started from the menu, a single load thread per startLoad even
 * when frames are painted first, the full spawn table and its art on every level, leaving a stage
 * for the menu, and how SpriteSheet and loadImages handle missing or broken data. A finished load
 * is recognised throughout as a new game object together with loadProgress below 0. savedLevel
 * reads the level from the save record only after the leading flag is found to be 1.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoadTest {
    /**
     * Record 1 of store "oz" holds a save flag int, which must be 1, followed by the level int.
     */
    private static int savedLevel() throws Exception {
        final DataInputStream in = Phone.savedRecord();
        assertEquals("save flag", 1, in.readInt());
        return in.readInt();
    }

    @Test
    public void newGameShowsTheLoadingScreenThenStageOneWithItsPlayer() throws Exception {
        final GameCanvas canvas = Phone.canvas();
        // No save and a stale level 5: starting a new game must reset the level to 1, save it and
        // set hasSave.
        canvas.hasSave = false;
        canvas.level = 5;
        final TitleMenu menu = Phone.mainMenu();
        menu.selection = 0;
        Phone.press(-5);
        Phone.await("stage 1 is loaded", () -> Phone.get(canvas, "game") != null && (Integer)Phone.get(canvas, "loadProgress") < 0);
        final GameScreen game = (GameScreen)Phone.get(canvas, "game");
        assertEquals(1, canvas.level);
        assertEquals(1, savedLevel());
        assertTrue(canvas.hasSave);
        assertNotNull(game.player);
        assertEquals(3, GameScreen.stats[GameScreen.LIVES]);
        // Three painted frames must advance elapsed, which shows the run loop is driving the
        // loaded stage.
        Phone.frames(3);
        assertTrue("the stage runs", game.elapsed > 0);
    }

    @Test
    public void twoFramesPaintedBeforeTheLoadThreadRunsStartOneLoad() {
        final GameCanvas canvas = Phone.canvas();
        final GameScreen first = Phone.play(2);
        final long[] loads = new long[1];
        // startLoad and two paints happen in one event-thread block, before the load thread can
        // run. Counting live RenderThreads right afterwards shows the paints did not start a
        // second load.
        Phone.run(() -> {
            canvas.startLoad(false);
            canvas.paint(GameCanvas.graphics);
            canvas.paint(GameCanvas.graphics);
            loads[0] = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof RenderThread).count();
        });
        assertEquals("load threads", 1, loads[0]);
        Phone.await("the stage is loaded again", () -> Phone.get(canvas, "game") != first && (Integer)Phone.get(canvas, "loadProgress") < 0);
        final GameScreen game = (GameScreen)Phone.get(canvas, "game");
        // Each spawn entry takes five shorts, so the stage's sprite count equals the table length
        // divided by 5.
        assertEquals(canvas.loadMonsterSpawns(1).length / 5, game.spriteCount);
        Phone.frames(3);
        assertTrue("the stage runs", game.elapsed > 0);
    }

    @Test
    public void everyLevelContinuesWithItsWholeSpawnTableBuilt() {
        final GameCanvas canvas = Phone.canvas();
        // Each level from 1 to 7 is continued from a save, and sprite i is checked against the
        // spawn entry that starts at index 5 * i with its monster type.
        for (int level = 1; level <= 7; ++level) {
            final GameScreen game = Phone.play(level);
            final short[] spawns = canvas.loadMonsterSpawns(level - 1);
            assertEquals(spawns.length / 5, game.spriteCount);
            for (int i = 0; i < game.spriteCount; ++i) {
                final Projectile m = game.sprites[i];
                final int id = spawns[5 * i];
                final String where = "level " + level + " spawn " + i + " type " + id;
                assertEquals(where, id, m.monsterId);
                // stageIndex maps back through stageMonsters to the same type. Hp, width and
                // height come from the type's row of 11 values in monsterStats, at offsets 8, 2
                // and 3.
                assertEquals(where, id, GameCanvas.stageMonsters[level - 1][m.stageIndex]);
                assertEquals(where, GameCanvas.monsterStats[id * 11 + 8], m.hp);
                // Type 59 is left out of the size check.
                if (id != 59) {
                    assertEquals(where, GameCanvas.monsterStats[id * 11 + 2], m.width);
                    assertEquals(where, GameCanvas.monsterStats[id * 11 + 3], m.height);
                }
                final Image[] frames = game.spriteFrames[m.stageIndex];
                assertNotNull(where, frames);
                assertNotNull(where, frames[0]);
                // For a shooter, shootType must equal the stage's shootTypes entry at shootIndex;
                // for a non-shooter, the right side multiplies to 0. A shooter's bullet frames
                // must also be loaded.
                assertEquals(where, m.shootType, GameCanvas.shootTypes[level - 1][m.shootIndex] * (m.shootType == 0 ? 0 : 1));
                if (m.shootType != 0) {
                    assertNotNull(where, game.bulletFrames[m.shootIndex][0]);
                }
                if (m.effectKind != 0) {
                    // a kind missing from the stage's list (52's 14 on level 7) falls back to index 0
                    assertTrue(where, m.effectKind == GameCanvas.effectTypes[level - 1][m.effectIndex] || m.effectIndex == 0);
                    assertNotNull(where, game.effectImages[m.effectIndex][0]);
                }
            }
            // Whatever the level, each of the ten backImages slots must hold an image at index 1.
            for (int slot = 0; slot < 10; ++slot) {
                assertNotNull("item and player art " + slot, game.backImages[slot][1]);
            }
        }
    }

    @Test
    public void backToTheMenuFromAStageDropsItsImagesAndSavesTheLevel() throws Exception {
        final GameCanvas canvas = Phone.canvas();
        final GameScreen game = Phone.play(2);
        // Waits until track 2 is actually playing with nothing queued, so that the later change to
        // track 0 can only come from leaving the stage.
        Phone.await("the stage music starts", () -> GameCanvas.musicManager.track == 2 && !GameCanvas.musicManager.queued);
        Phone.press(-6);
        assertTrue(game.redraw);
        // In the stage menu that -6 opened, -2 and then -5 choose going back to the main menu
        // (state 1).
        Phone.press(-2, -5);
        assertEquals(1, canvas.menu.state);
        assertNull(Phone.get(canvas, "game"));
        // Leaving drops the stage's frame and image arrays and saves level 2.
        assertNull(game.spriteFrames);
        assertNull(game.backImages);
        assertEquals(2, savedLevel());
        Phone.await("the menu music is queued", () -> GameCanvas.musicManager.track == 0);
    }

    @Test
    public void packsHoldFrameSetsAndBrokenOrMissingDataLeavesNothing() {
        final GameCanvas canvas = Phone.canvas();
        final SpriteSheet sheet = new SpriteSheet();
        // monster1.epg holds five sets of 32 frames. getAllFrames joins them in file order, so its
        // first entry is the very Image that starts set 0.
        sheet.load("Img/monster/monster1.epg");
        assertEquals(32, sheet.getFrames(4).length);
        assertEquals(5 * 32, sheet.getAllFrames().length);
        assertSame(sheet.getFrames(0)[0], sheet.getAllFrames()[0]);
        // Set 5 lies past the last set, so the result is null rather than an exception.
        assertNull(sheet.getFrames(5));
        sheet.release();
        assertNull(sheet.getAllFrames());
        // A missing pack and a broken one both leave getAllFrames null, and an unknown spawn index
        // such as 9 gives null too.
        sheet.load("Img/monster/none.epg");
        assertNull(sheet.getAllFrames());
        sheet.load("broken.epg");
        assertNull(sheet.getAllFrames());
        assertNull(canvas.loadMonsterSpawns(9));
        final Image[] images = new Image[2];
        // loadImages with a missing name leaves images[0] null, while "dropItem" with 6 and 7 puts
        // a 16-px-wide image in images[1].
        canvas.loadImages(images, 0, "none", 0, 1, "Img/");
        assertNull(images[0]);
        canvas.loadImages(images, 0, "dropItem", 6, 7, "Img/");
        assertEquals(16, images[1].getWidth());
    }
}

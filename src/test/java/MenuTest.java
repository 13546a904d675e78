/*
 * Drives the boot splash, the main menu's movement, settings, the help and about pages, the
 * new-game confirmation and hiding then showing the canvas, all by key presses, and reads
 * TitleMenu's private state by reflection. splash() puts the menu back into its boot state (state
 * 7, subState 0), as the MIDlet's start does. hide() shows another Form and then the canvas again,
 * as an incoming call would. The MIDlet and its statics are shared with later tests, so tests that
 * change volume or difficulty set them back at the end.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    /** The boot splash again, as the MIDlet's start shows it. */
    private static TitleMenu splash() {
        final GameCanvas canvas = Phone.canvas();
        Phone.run(() -> {
            // phase 0 together with initMenu(true) reopens the boot splash.
            canvas.phase = 0;
            canvas.initMenu(true);
        });
        assertEquals(7, canvas.menu.state);
        assertEquals(0, canvas.menu.subState);
        return canvas.menu;
    }

    @Test
    public void bootWithSoundPlaysTheLogoMusicThenTheTitleOpensTheMenu() {
        final TitleMenu menu = splash();
        // At the splash, -6 sets volume 4, starts the logo music and moves to subState 1.
        Phone.press(-6);
        assertEquals(4, GameCanvas.volume);
        assertEquals(1, menu.subState);
        assertNotNull(LogoScreen.logoMusic);
        // track is set to 5, so that a later 0 can only come from the title queuing the menu
        // music.
        GameCanvas.musicManager.track = 5;
        Phone.await("the title screen", () -> menu.state == 0);
        assertNull(LogoScreen.logoMusic);
        Phone.await("the menu music starts", () -> GameCanvas.musicManager.track == 0);
        // After 20 frames the title is still waiting (state 0), and only -5 opens the menu (state
        // 1).
        Phone.frames(20);
        assertEquals(0, menu.state);
        Phone.press(-5);
        assertEquals(1, menu.state);
    }

    @Test
    public void bootWithoutSoundPlaysNoMusic() {
        final TitleMenu menu = splash();
        // At the splash, -7 sets volume 0 and starts no logo music.
        Phone.press(-7);
        assertEquals(0, GameCanvas.volume);
        assertNull(LogoScreen.logoMusic);
        GameCanvas.musicManager.track = 5;
        Phone.await("the title screen", () -> menu.state == 0);
        // Without sound the menu's music request is dropped: nothing stays queued and track
        // remains 5.
        Phone.await("the music request is dropped", () -> !GameCanvas.musicManager.queued);
        assertEquals(5, GameCanvas.musicManager.track);
        GameCanvas.volume = 4;
    }

    @Test
    public void mainMenuWrapsAndSkipsContinueOnlyWithoutASave() {
        final GameCanvas canvas = Phone.canvas();
        // Without a save, selection starts at 0, and moving down from 0 jumps over Continue (1) to
        // 2; moving up goes back to 0.
        canvas.hasSave = false;
        TitleMenu menu = Phone.mainMenu();
        assertEquals(0, menu.selection);
        Phone.press(-2);
        assertEquals(2, menu.selection);
        Phone.press(-1);
        assertEquals(0, menu.selection);
        // KEY_NUM2 wraps up from 0 to the last item, 6, and KEY_NUM8 wraps back down to 0.
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(6, menu.selection);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(0, menu.selection);
        // With a save, the menu opens on Continue (1), and an up followed by a down returns there.
        canvas.hasSave = true;
        menu = Phone.mainMenu();
        assertEquals(1, menu.selection);
        Phone.press(-1, -2);
        assertEquals(1, menu.selection);
    }

    @Test
    public void settingsToggleSoundClampSpeedAndAreSavedOnLeaving() throws Exception {
        final GameCanvas canvas = Phone.canvas();
        // Deleting the "oz" store first means the record read below can only have been written on
        // leaving the settings.
        Phone.deleteStore("oz");
        GameCanvas.volume = 4;
        canvas.difficulty = 1;
        final TitleMenu menu = Phone.mainMenu();
        menu.selection = 3;
        Phone.press(-5);
        assertEquals(2, menu.state);
        // Item 3 opens settings (state 2), where -3 turns sound off (volume 0) and -4 turns it
        // back on at volume 4.
        Phone.press(-3);
        assertEquals(0, GameCanvas.volume);
        Phone.press(-4);
        assertEquals(4, GameCanvas.volume);
        // -2 moves to the difficulty row. From 1, three presses of -4 stop at 2, and three presses
        // of -3 stop at 0, so difficulty stays within 0 to 2.
        Phone.press(-2, -4, -4, -4);
        assertEquals(2, canvas.difficulty);
        Phone.press(-3, -3, -3);
        assertEquals(0, canvas.difficulty);
        GameCanvas.musicManager.track = 5;
        // -7 leaves for the menu (state 1) and saves. Difficulty is the int that follows the first
        // eight ints of the record.
        Phone.press(-7);
        assertEquals(1, menu.state);
        final DataInputStream in = Phone.savedRecord();
        in.skipBytes(8 * 4);
        assertEquals("difficulty saved", 0, in.readInt());
        Phone.await("the menu music is queued again", () -> GameCanvas.musicManager.track == 0);
        canvas.difficulty = 2;
    }

    @Test
    public void helpHasFourPagesAndAboutThreeBothWrapAndGoBack() {
        final TitleMenu menu = Phone.mainMenu();
        menu.selection = 4;
        Phone.press(-5);
        assertEquals(4, menu.state);
        Phone.press(-3);
        assertEquals((byte)4, Phone.get(menu, "helpPage"));
        Phone.press(-4);
        assertEquals((byte)1, Phone.get(menu, "helpPage"));
        Phone.press(-4, -4, -7);
        assertEquals(1, menu.state);
        assertEquals((byte)1, Phone.get(menu, "helpPage"));
        // Returning replays the menu intro, which must end before keys work again. About (item 5,
        // state 9) then wraps over three pages in the same way.
        Phone.introDone(menu);
        menu.selection = 5;
        Phone.press(-5);
        assertEquals(9, menu.state);
        Phone.press(-3);
        assertEquals((byte)3, Phone.get(menu, "aboutPage"));
        Phone.press(-4);
        assertEquals((byte)1, Phone.get(menu, "aboutPage"));
        Phone.press(-7);
        assertEquals(1, menu.state);
    }

    @Test
    public void newGameOverASaveAsksFirst() {
        // With a save, New game first asks (state 6), where -3 moves confirmFocus to 0.
        final GameCanvas canvas = Phone.canvas();
        canvas.hasSave = true;
        final TitleMenu menu = Phone.mainMenu();
        menu.selection = 0;
        Phone.press(-5);
        assertEquals(6, menu.state);
        Phone.press(-3);
        assertEquals(0, Phone.get(menu, "confirmFocus"));
        // -4 and then -5 decline, so the menu returns with Continue selected.
        Phone.press(-4, -5);
        assertEquals(1, Phone.introDone(menu).state);
        assertEquals(1, menu.selection);
        menu.selection = 0;
        // KEY_NUM2 in the question also returns to the menu, while KEY_NUM1 accepts at once and
        // loads stage 1.
        Phone.press(-5, Canvas.KEY_NUM2);
        assertEquals(1, menu.state);
        menu.selection = 0;
        Phone.press(-5, Canvas.KEY_NUM1);
        Phone.await("stage 1 is loaded", () -> Phone.get(canvas, "game") != null && (Integer)Phone.get(canvas, "loadProgress") < 0);
        assertEquals(1, canvas.level);
    }

    @Test
    public void hidingShowsTheContinueScreenAndConfirmQueuesTheMusicAgain() {
        final GameCanvas canvas = Phone.canvas();
        final TitleMenu menu = Phone.mainMenu();
        // The current player is kept to show that hiding replaces it, and track 3 to show that
        // confirming queues that same track again.
        final Object player = GameCanvas.musicManager.player;
        GameCanvas.musicManager.track = 3;
        hide(canvas);
        assertNotSame("the music is stopped", player, GameCanvas.musicManager.player);
        final int selection = menu.selection;
        // After the canvas is shown again, keys wait for -5, so -2 leaves the selection alone.
        Phone.press(-2);
        assertEquals("keys wait for confirm", selection, menu.selection);
        Phone.press(-5);
        assertFalse((Boolean)Phone.get(GameCanvas.class, "hidden"));
        assertTrue(GameCanvas.musicManager.queued);
        assertEquals(3, GameCanvas.musicManager.pendingTrack);
        // The same sequence with logo music playing: hiding stops and releases it, and confirming
        // still leads to the title.
        final TitleMenu boot = splash();
        Phone.press(-6);
        assertNotNull(LogoScreen.logoMusic);
        hide(canvas);
        assertNull("the logo music is stopped", LogoScreen.logoMusic);
        Phone.press(-5);
        Phone.await("the title screen", () -> boot.state == 0);
    }

    /** A call comes in and ends: another screen is shown, then the canvas again. */
    static void hide(final GameCanvas canvas) {
        // Showing a Form on the event thread makes the canvas hidden, and making the canvas
        // current again shows it. The final empty run waits for the event thread to pass once more
        // after the show.
        Phone.run(() -> Phone.display().setCurrent(new Form("call")));
        Phone.await("the canvas is hidden", () -> (Boolean)Phone.get(GameCanvas.class, "hidden"));
        Phone.run(() -> Phone.display().setCurrent(canvas));
        Phone.await("the canvas is shown", () -> Phone.display().getCurrent() == canvas);
        Phone.run(() -> { });
    }
}

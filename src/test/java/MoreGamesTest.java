import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Ends the MIDlet, so it runs in a JVM of its own. */
public class MoreGamesTest {
    @Test
    public void moreGamesMakesThePlatformRequestAndEndsTheMIDlet() {
        final GameCanvas canvas = Phone.canvas();
        final TitleMenu menu = Phone.mainMenu();
        menu.selection = 2;
        Phone.press(-5);
        assertEquals(8, menu.state);
        assertEquals(2, ((LogoScreen)Phone.get(menu, "subScreen")).option);
        Phone.press(-7);
        assertEquals(1, Phone.introDone(menu).state);
        Phone.press(-5);
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(-5);
        assertFalse(canvas.exited);
        Phone.await("the run loop ends the MIDlet", () -> canvas.exited && MIDletBridge.getCurrentMIDlet() != midlet);
    }
}

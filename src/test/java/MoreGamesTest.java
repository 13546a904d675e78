import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;

/** Ends the MIDlet, so it runs in a JVM of its own. */
public class MoreGamesTest {
    @Test
    public void moreGamesMakesThePlatformRequestAndEndsTheMIDlet() {
        final GameCanvas canvas = Phone.canvas();
        Phone.logoScreen(2, 2);
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(-5);
        assertFalse(canvas.exited);
        Phone.await("the run loop ends the MIDlet", () -> canvas.exited && MIDletBridge.getCurrentMIDlet() != midlet);
    }
}

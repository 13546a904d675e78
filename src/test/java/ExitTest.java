import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

/** Ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {
    @Test
    public void exitGoesBackOrEndsTheMIDlet() {
        final TitleMenu menu = Phone.mainMenu();
        menu.selection = 6;
        Phone.press(-5);
        assertEquals(8, menu.state);
        assertEquals(0, ((LogoScreen)Phone.get(menu, "subScreen")).option);
        Phone.press(-7);
        assertEquals(1, Phone.introDone(menu).state);
        Phone.press(-5);
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
        Phone.await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}

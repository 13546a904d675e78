import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {
    @Test
    public void exitGoesBackOrEndsTheMIDlet() {
        Phone.logoScreen(6, 0);
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
        Phone.await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}

/**
 * The player's ship; posX and posY are its top-left corner on the screen.
 */
public final class Sprite {
    int posX;
    int posY;
}

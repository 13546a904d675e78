import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads an .epg pack: frame sets one after another up to the end of the file, each a
 * little-endian 16-bit frame count followed by that many entries in the .mpng form (a
 * little-endian 16-bit length, then the PNG bytes).
 */
public final class SpriteSheet {
    private Image[][] sets;

    /**
     * A missing or broken pack leaves no frames: getAllFrames and getFrames return null.
     */
    public final void load(final String path) {
        this.sets = null;
        try {
            final DataInputStream data = new DataInputStream(this.getClass().getResourceAsStream(path));
            Image[][] read = new Image[0][];
            int count;
            while ((count = data.read()) >= 0) {
                final Image[] set = new Image[count | data.readUnsignedByte() << 8];
                for (int i = 0; i < set.length; ++i) {
                    final byte[] png = new byte[data.readUnsignedByte() | data.readUnsignedByte() << 8];
                    data.readFully(png);
                    set[i] = Image.createImage(png, 0, png.length);
                }
                final Image[][] grown = new Image[read.length + 1][];
                System.arraycopy(read, 0, grown, 0, read.length);
                grown[read.length] = set;
                read = grown;
            }
            data.close();
            this.sets = read;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Every frame of every set, in file order. */
    public final Image[] getAllFrames() {
        if (this.sets == null) {
            return null;
        }
        int total = 0;
        for (int i = 0; i < this.sets.length; ++i) {
            total += this.sets[i].length;
        }
        final Image[] all = new Image[total];
        total = 0;
        for (int i = 0; i < this.sets.length; ++i) {
            System.arraycopy(this.sets[i], 0, all, total, this.sets[i].length);
            total += this.sets[i].length;
        }
        return all;
    }

    public final Image[] getFrames(final int set) {
        return this.sets == null || set >= this.sets.length ? null : this.sets[set];
    }

    public final void release() {
        this.sets = null;
    }
}

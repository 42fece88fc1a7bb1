/*
 * Stores a width-by-height grid of byte cells, all zero at first, as height rows of width bytes.
 */
package qrcode.mask;

/**
 * A grid of cells indexed [row][col], as QrMaskPenalty reads it.
 */
public final class ByteMatrix {

    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the backing array itself, so callers fill cells by writing through it.
     */
    public byte[][] getArray() {
        return bytes;
    }
}

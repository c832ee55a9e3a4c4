/*
 * current gathers up to seven pending bits, and used counts them. Each full byte moves into the
 * bytes stream, and toByteArray pads the unfinished byte on the right without changing any state.
 */
package bits;

import java.io.ByteArrayOutputStream;

/** Collects bits, most significant first, and gives them as bytes (the last one zero-padded). */
public final class BitWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int current;
    private int used;

    /**
     * Takes the low numBits bits of value, top first. For example, appendBits(5, 3) adds 1, 0, 1,
     * and numBits 0 adds nothing.
     */
    public void appendBits(int value, int numBits) {
        for (int i = numBits - 1; i >= 0; i--) {
            current = (current << 1) | ((value >> i) & 1);
            if (++used == 8) {
                bytes.write(current);
                current = 0;
                used = 0;
            }
        }
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] full = bytes.toByteArray();
        out.write(full, 0, full.length);
        // For example, pending 101 (used 3, current 5) gives 5 << 5 = 160, that is 10100000.
        if (used > 0) {
            out.write(current << (8 - used));
        }
        return out.toByteArray();
    }
}

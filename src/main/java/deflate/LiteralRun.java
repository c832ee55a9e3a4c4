package deflate;

import bits.BitWriter;

/**
 * A run of raw bytes of the source: its length (5 bits up to 31, else 5 zero bits and 11 bits of
 * length - 31), then each byte in 8 bits.
 */
final class LiteralRun extends Token {
	private final int srcIdx;
	private final int length;

	LiteralRun(final Token parent, final int srcIdx, final int length) {
		super(parent);
		this.srcIdx = srcIdx;
		this.length = length;
	}

	@Override
	void emit(final BitWriter writer, final byte[] src) {
		if (length <= 31) {
			writer.appendBits(length, 5);
		} else {
			writer.appendBits(0, 5);
			writer.appendBits(length - 31, 11);
		}
		for (int i = srcIdx; i < srcIdx + length; i++) {
			writer.appendBits(src[i] & 0xff, 8);
		}
	}
}

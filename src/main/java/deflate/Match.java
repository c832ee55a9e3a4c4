package deflate;

import bits.BitWriter;

/** A fixed code: value written in length bits. */
final class Match extends Token {
	private final int value;
	private final int length;

	Match(final Token parent, final int value, final int length) {
		super(parent);
		this.value = value;
		this.length = length;
	}

	@Override
	void emit(final BitWriter writer, final byte[] src) {
		writer.appendBits(value, length);
	}
}

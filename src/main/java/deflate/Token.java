/*
 * Tokens form an immutable list linked from newest to oldest. Each append creates a node that
 * points at the current one, so states branching from a common prefix share it without copying.
 * Subclasses decide what emit writes for a match value or a literal run. ROOT, with a null parent,
 * starts every chain.
 */
package deflate;

import bits.BitWriter;

abstract class Token {
	static final Token ROOT = new Match(null, 0, 0);
	private final Token parent;

	Token(final Token parent) {
		this.parent = parent;
	}

	abstract void emit(BitWriter writer, byte[] src);

	/**
	 * value is written in length bits. CostState passes codes and extra-bit values together with
	 * their widths.
	 */
	final Token appendMatch(final int value, final int length) {
		return new Match(this, value, length);
	}

	final Token appendLiteralRun(final int srcIdx, final int length) {
		return new LiteralRun(this, srcIdx, length);
	}

	final Token getParent() {
		return parent;
	}
}

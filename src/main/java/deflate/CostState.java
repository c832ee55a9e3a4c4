/*
 * Immutable search state used while choosing how to encode a byte array. Each state holds a
 * running bit cost, the current mode (type), the length of an open literal run and a chain of
 * tokens. advance adds one literal byte, withMatch and withRepeat append coded tokens, and flush
 * closes the open run. canPrecede compares two states so that dominated ones can be dropped.
 * encode flushes the state, walks the chain back to ROOT and emits the tokens in order.
 */
package deflate;

import java.util.Deque;
import java.util.LinkedList;

import bits.BitWriter;

final class CostState {
	/**
	 * Every search starts here, with the ROOT token, type 0, no open run and zero cost.
	 */
	static final CostState START = new CostState(Token.ROOT, 0, 0, 0);

	private final Token token;
	private final int cost;
	private final int length;
	private final int type;

	private CostState(final Token token, final int type, final int length, final int cost) {
		this.token = token;
		this.type = type;
		this.length = length;
		this.cost = cost;
	}

	CostState advance(final int srcLength) {
		Token newToken = token;
		int newType = type;
		int newCost = cost;
		// In types 2 and 4 a literal byte cannot follow directly. The table entry for switching to
		// type 0 is emitted and charged first.
		if (newType == 4 || newType == 2) {
			// low 16 bits hold the code, high 16 bits its length in bits
			final int eob = Tables.transitions[newType][0];
			final int bits = eob >> 16;
			newToken = newToken.appendMatch(eob & 0xffff, bits);
			newCost += bits;
			newType = 0;
		}
		// The charge depends on the run length before this byte. Trace: the first byte (length 0)
		// costs 18, the next 30 cost 8 each, the byte at length 31 costs 18, the one at length 62
		// costs 9, and the rest cost 8.
		final int byteBits = length == 0 || length == 31 ? 18 : length == 62 ? 9 : 8;
		newCost += byteBits;
		final CostState state = new CostState(newToken, newType, length + 1, newCost);
		// a run that reached its maximum length is closed right away
		return state.length == 2078 ? state.flush(1 + srcLength) : state;
	}

	CostState flush(final int srcLength) {
		if (length == 0)
			return this;

		// srcLength is the exclusive end of the run. For example, srcLength 10 with length 3
		// starts the run at index 7. From advance, 1 + srcLength makes the run end just after the
		// current byte.
		final int srcPos = srcLength - length;
		final Token newToken = token.appendLiteralRun(srcPos, length);
		// The cost is unchanged because every literal byte was already charged in advance.
		return new CostState(newToken, type, 0, cost);
	}

	int getLength() {
		return length;
	}

	int getCost() {
		return cost;
	}

	int getType() {
		return type;
	}

	/**
	 * Returns true when this state, plus the cost of switching to next's type, is no more
	 * expensive than next. An extra 10 bits are added when next has an open run that this state
	 * lacks or cannot extend because its own run is longer. Example: cost 100, switch 5, next cost
	 * 110 with run 3 and this run 0 gives 115 > 110, so false.
	 */
	boolean canPrecede(final CostState next) {
		int transitionCost = Tables.transitions[type][next.type];
		int bits = transitionCost >> 16;
		if (next.length > 0 && (length == 0 || length > next.length))
			bits += 10;

		return cost + bits <= next.cost;
	}

	CostState withMatch(final int matchType, final int lenExtraBits) {
		int newCost = cost;
		Token newToken = token;
		if (matchType != type) {
			final int transitionCode = Tables.transitions[type][matchType];
			final int transitionBits = transitionCode >> 16;
			newToken = newToken.appendMatch(transitionCode & 0xffff, transitionBits);
			newCost += transitionBits;
		}
		// In type 2 the value is written in 4 bits, otherwise in 5. Changing the type first costs
		// the table's transition bits.
		final int codeBits = matchType == 2 ? 4 : 5;
		newToken = newToken.appendMatch(lenExtraBits, codeBits);
		newCost += codeBits;
		return new CostState(newToken, matchType, 0, newCost);
	}

	CostState withRepeat(final int repeat, final int lenExtraBits) {
		Token newToken = token;
		// A repeat never changes type. It writes the type's shift-table entry for repeat, then
		// lenExtraBits in 5 bits, so it costs matchBits + 5 bits.
		final int matchBits = type == 2 ? 4 : 5;
		newToken = newToken.appendMatch(Tables.shifts[type][repeat], matchBits);
		newToken = newToken.appendMatch(lenExtraBits, 5);
		return new CostState(newToken, type, 0, cost + matchBits + 5);
	}

	BitWriter encode(final byte[] src) {
		final Deque<Token> tokens = new LinkedList<>();
		// Flushing first makes sure a trailing open literal run becomes a token and gets emitted.
		Token t = flush(src.length).token;
		// ROOT's parent is null, which ends the walk. ROOT itself is included as the first token,
		// and addFirst reverses the chain into source order.
		while (t != null) {
			tokens.addFirst(t);
			t = t.getParent();
		}
		final BitWriter writer = new BitWriter();
		for (final Token token : tokens) {
			token.emit(writer, src);
		}
		return writer;
	}

	@Override
	public String toString() {
		return String.format("%s bits=%d bytes=%d", Tables.modeNames[type], cost, length);
	}
}

package deflate;

/**
 * The encoder's mode tables, by mode number: transitions[from][to] and shifts[mode][repeat] hold
 * a code in the low 16 bits and its length in bits in the high 16 bits. No mode table has been
 * filled in yet: nothing in the app calls the encoder.
 */
final class Tables {
	static final String[] modeNames = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};
	static final int[][] transitions = new int[5][5];
	static final int[][] shifts = new int[5][6];

	private Tables() {
	}
}

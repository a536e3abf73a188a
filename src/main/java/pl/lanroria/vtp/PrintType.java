/*
 * Kinds of print item, each with a fixed integer code returned by getValue.
 */
package pl.lanroria.vtp;

enum PrintType {
	PRN_TEXT(1),PRN_CUT(2),PRN_FEED(3),PRN_IMG(4);

	private final int type;

    PrintType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }
}

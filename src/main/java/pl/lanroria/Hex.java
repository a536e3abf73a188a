package pl.lanroria;

public class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/** Two hex digits a byte, e.g. {0x0A, (byte) 0xFF} gives "0aff". */
	public static String bytesToHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return new String(out);
	}
}

package pl.lanroria;

/**
 * Values shared between the printer and its renderer.
 */
public class Globals {
	/** Width in pixels of the widest image drawn so far; image caches start at least this wide. */
	public static int MAX_IMG_PRINTOUT_WIDTH = 0;
}

/*
 * Mutable print layout state shared through public fields; alignment, attributes, charset and head
 * position stay null until assigned.
 */
package pl.lanroria.vtp;

import com.badlogic.gdx.math.Vector2;

import java.nio.charset.Charset;

public class PrinterSettings {

	public int charWidth = 8, charHeight = 12;
	public int spacing = 6;
	public int margin = 0;
	public PrintAlign printAlign;
	public int pixsPerlLine = 0;
	public PrintAttrs printAttrs;
	public Charset curentCharset;

	public Vector2 headPos;

}

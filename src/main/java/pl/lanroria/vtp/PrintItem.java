/*
 * Describes one printed element (a text line, feed, cut or image) with its attributes, alignment,
 * pixel offset and size. Text keeps its characters and charset name, and images keep
 * Base64-encoded one-bit pixel rows in data.
 */
package pl.lanroria.vtp;

import com.google.gson.annotations.Expose;

public class PrintItem {
	@Expose(deserialize = true,serialize = true)
	public PrintType type = PrintType.PRN_TEXT;
	@Expose(deserialize = true,serialize = true)
	public PrintAttrs attrs 	= new PrintAttrs(PrintAttrs.NORMAL);
	@Expose(deserialize = true,serialize = true)
	public PrintAlign align = new PrintAlign(0);
	@Expose(deserialize = true,serialize = true)
	public Vec2 pos = new Vec2();
	@Expose(deserialize = true,serialize = true)
	public Vec2 size = new Vec2();
	@Expose(deserialize = true,serialize = true)
    public String text = "";
	@Expose(deserialize = true,serialize = true)
    public boolean fullCut = false;
	@Expose(deserialize = true,serialize = true)
    public String charset = "US-ASCII";
	@Expose(deserialize = true,serialize = true)
	public String data;
}

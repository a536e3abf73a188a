/*
 * Emulates a receipt printer. Incoming bytes or text become print items in the current buffer, and
 * paperCut or dividePrintout move that buffer into the history and start an empty one. The
 * settings hold the head position, margin, spacing, charset and the active attributes and
 * alignment. curentItem gathers the characters of the line being printed until newLine adds it to
 * the buffer and starts a fresh item that carries the active settings. init must run first,
 * because it creates the settings, loads or creates the buffer and history, and loads the sounds.
 * Line ends, feeds, cuts and images record a timestamp, and isPrinting reports activity during the
 * 800 ms that follow.
 */
package pl.lanroria.vtp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Date;

import pl.lanroria.Globals;
import pl.lanroria.Utils;

public class Printer {	
	private String ip;
	private PrinterSettings settings;
	private Music printSound,cutSound,feedSound,beepSound,trashSound;

	/**
	 * Current printout, replaced by a new empty buffer after each cut or division.
	 */
	private PrintBuffer buffer;
	private PrintHistory history;
	/**
	 * The text line being assembled; only newLine adds it to the buffer.
	 */
	private PrintItem curentItem;

	/**
	 * Undecoded bytes carried between printByte calls; outside printByte the buffer stays in write
	 * mode.
	 */
	private ByteBuffer pendingBytes = ByteBuffer.allocate(8);
	/**
	 * Set by endTransmission. The next newLine or printImage saves the buffer once and resets the
	 * flag.
	 */
	private boolean saveAfterNewLine=false;
	private long lastPrinting =0;
	
	/**
	 * Widths and heights are in pixels. The first item is a text item one normal character high.
	 */
	public void init(int pixsPerlLine,int charWidth,int charHeight) {
		this.settings = new PrinterSettings();

		settings.pixsPerlLine = pixsPerlLine;
		settings.charWidth = charWidth;
		settings.charHeight = charHeight;

		settings.headPos = new Vector2();
		settings.printAttrs = new PrintAttrs(PrintAttrs.NORMAL);
		settings.printAlign = new PrintAlign(0L);
		settings.curentCharset = Charset.forName("UTF-8");

		this.buffer = Utils.loadCurrentPrintout();
		if (buffer == null) {
			buffer = new PrintBuffer();
		}

		this.history = Utils.loadPrintoutsHistory();
		if (history == null) {
			history = new PrintHistory();
		}

		curentItem = new PrintItem();
		curentItem.type = PrintType.PRN_TEXT;
		curentItem.size.y = settings.charHeight;

		beepSound = Gdx.audio.newMusic(Gdx.files.internal("beep.wav"));
		printSound = Gdx.audio.newMusic(Gdx.files.internal("print.wav"));
		cutSound = Gdx.audio.newMusic(Gdx.files.internal("cut.wav"));
		feedSound = Gdx.audio.newMusic(Gdx.files.internal("feed.wav"));
		trashSound = Gdx.audio.newMusic(Gdx.files.internal("trash.wav"));
	}

	public PrintBuffer getBuffer() {
		return buffer;
	}

	public PrintHistory getHistory() {
		return history;
	}

	public int getWidth() {
		return settings.pixsPerlLine;
	}

	public void beep() {
		beepSound.play();
	}

	/**
	 * The settings always change, but the current item takes the flag only while its line is still
	 * empty (isLoaded false). Otherwise the flag applies from the next line, which newLine starts
	 * with the settings' attributes.
	 */
	public void setDoubleWidth(boolean val) {
		settings.printAttrs.setAttrs(val,PrintAttrs.WIDTH2X);
		if (!isLoaded()) {
			curentItem.attrs.setValue(settings.printAttrs.getValue());
		}
	}

	public void setDoubleHeight(boolean val) {
		settings.printAttrs.setAttrs(val,PrintAttrs.HIGHT2X);
		if (!isLoaded()) {
			curentItem.attrs.setValue(settings.printAttrs.getValue());
			int coefficient = settings.printAttrs.isAttr(PrintAttrs.HIGHT2X)?2:1;
			curentItem.size.y = settings.charHeight * coefficient;
		}
	}

	public void setUnderline(boolean val) {
		settings.printAttrs.setAttrs(val,PrintAttrs.UNDERLINE);
		if (!isLoaded()) {
			curentItem.attrs.setValue(settings.printAttrs.getValue());
		}
	}

	public void setBold(boolean val) {
		settings.printAttrs.setAttrs(val,PrintAttrs.BOLD);
		if (!isLoaded()) {
			curentItem.attrs.setValue(settings.printAttrs.getValue());
		}
	}

	/**
	 * Ends the line first if the item is not text or the head has reached the line width, then
	 * appends the character and moves the head one or two character widths. Example with margin 0,
	 * pixsPerlLine 384 and charWidth 12: 32 characters fill a line and the 33rd starts a new one,
	 * or the 17th with WIDTH2X.
	 */
	public void printChar(char chr) {
		if (this.curentItem.type != PrintType.PRN_TEXT)
			newLine();

		if (settings.headPos.x>=settings.pixsPerlLine) {
	    	newLine();
		}

		curentItem.text += String.valueOf(chr);
		int coefficient = settings.printAttrs.isAttr(PrintAttrs.WIDTH2X)?2:1;
		settings.headPos.x += coefficient*settings.charWidth;
	}

	public void printByte(byte chr) {
		// The byte is appended and the buffer is flipped for reading. Decoding with the current
		// charset replaces malformed or unmappable input, and endOfInput false lets an incomplete
		// sequence stay unread.
		pendingBytes.put(chr).flip();
		CharBuffer out = CharBuffer.allocate(8);
		settings.curentCharset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE).decode(pendingBytes, out, false);
		// The first bytes of a multi-byte character wait for the rest of it.
		pendingBytes.compact();
		out.flip();
        printText(out.toString());
	}

	/**
	 * Each character goes through printChar, so wrapping applies per character.
	 */
	public void printText(String txt) {
		for (int i = 0; i < txt.length(); i++) {
			printChar(txt.charAt(i));
 		}
	}

	/**
	 * Flushes pending text, then appends a cut item of zero size, which the renderer skips, so the
	 * printout ends with no visible cut line. The buffer is saved before being moved into history
	 * and replaced by an empty one.
	 */
	public void dividePrintout() {
		this.flush();
		PrintItem newLinePrintItem = new PrintItem();
		newLinePrintItem.type = PrintType.PRN_CUT;
		newLinePrintItem.attrs = settings.printAttrs;
		newLinePrintItem.pos.y = 0;
		newLinePrintItem.pos.x = 0;
		newLinePrintItem.size.x = 0;
		newLinePrintItem.size.y = 0;
		newLinePrintItem.fullCut =true;

		buffer.addItem(newLinePrintItem);

		Utils.savePrintout(buffer);
		history.addReceipt(buffer);
		buffer = new PrintBuffer();
		Utils.renameCurrentPrintout();
		updateLastPrinting();
	}

	/**
	 * Waits until isPrinting is false, flushes the line, then appends a cut item 12 pixels high
	 * that spans the line and part of the screen margins. Example with an 800-wide screen and a
	 * 384-pixel line: pos.x = 416/4 = 104 and size.x = 384 + 104 + 208 = 696.
	 */
	public void paperCut(boolean full) {
		while(this.isPrinting()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		this.flush();
		PrintItem newLinePrintItem = new PrintItem();
		newLinePrintItem.type = PrintType.PRN_CUT;
		newLinePrintItem.attrs = settings.printAttrs;
		newLinePrintItem.pos.y = settings.spacing;
		newLinePrintItem.pos.x = (Gdx.graphics.getWidth()-settings.pixsPerlLine) /4;
		newLinePrintItem.size.x = settings.pixsPerlLine+newLinePrintItem.pos.x+(Gdx.graphics.getWidth()-settings.pixsPerlLine) /2;
		newLinePrintItem.size.y = 12;
		newLinePrintItem.fullCut =full;

		buffer.addItem(newLinePrintItem);

		// With more than 50 receipts, the history is cleared while the current buffer keeps its
		// items, and the buffer's pixmap is rebuilt.
		if (history.getHistoryItemsCount() > 50) {
			this.clear(false);
			buffer.initPixmap();
		}

		// Saves the finished buffer, moves it into history and starts an empty one. It then waits
		// again until isPrinting is false before renaming and playing the cut sound.
		Utils.savePrintout(buffer);
		history.addReceipt(buffer);
		buffer = new PrintBuffer();
		while(this.isPrinting()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		Utils.renameCurrentPrintout();
		if (!cutSound.isPlaying()) {
			cutSound.play();
		}
		updateLastPrinting();
	}

	/**
	 * Only a line holding characters (head past the margin) is ended, so flushing an empty line
	 * adds nothing.
	 */
	public void flush() {
		if (isLoaded()) {
			newLine();
		}
	} 

	/**
	 * Closes the current text item: its width becomes the head position, its top gap the line
	 * spacing, and its charset the current one. The head then returns to the margin, and a fresh
	 * item copies the active attributes, alignment and line height. Called on an empty line, it
	 * adds a blank item of full line height.
	 */
	public void newLine() {
		curentItem.size.x = settings.headPos.x;
		curentItem.pos.y = settings.spacing; 
		curentItem.charset = settings.curentCharset.name();
		settings.headPos.x = settings.margin;

		buffer.addItem(curentItem);		
		
		curentItem = new PrintItem();
		curentItem.type = PrintType.PRN_TEXT;
		int coefficient = settings.printAttrs.isAttr(PrintAttrs.HIGHT2X)?2:1;
		curentItem.size.y = settings.charHeight*coefficient;
		curentItem.attrs.setValue(settings.printAttrs.getValue());
		curentItem.align.setValue(settings.printAlign.getValue());

		if (!printSound.isPlaying()) {
			printSound.play();
		}

		// After endTransmission, the first completed line triggers one save.
		if (this.saveAfterNewLine) {
			Utils.savePrintout(buffer);
			this.saveAfterNewLine=false;
		}

		updateLastPrinting();
	}

	/**
	 * Flushes pending text, then appends a feed item len pixels high across the line width; the
	 * renderer only advances past it.
	 */
	public void feedPx(int len) {
		this.flush();
		PrintItem feedItem = new PrintItem();
		feedItem.type = PrintType.PRN_FEED;
		feedItem.attrs = settings.printAttrs;
		feedItem.pos.y = settings.spacing;
		feedItem.pos.x = 0;
		feedItem.size.x = settings.pixsPerlLine;
		feedItem.size.y = len;

		buffer.addItem(feedItem);

		if (!feedSound.isPlaying()) {
			feedSound.play();
		}
		updateLastPrinting();
	} 

	/**
	 * On a line with characters, feed just ends that line; on an empty line it adds a feed one
	 * character high. So feed(3) after text gives one line end plus two character-high feeds.
	 */
	public void feed() {
		if (isLoaded()) {
			this.flush();
		} else {
			this.feedPx(settings.charHeight);
		}
	}

	public void feed(int lines) {
		for (int i = 0; i < lines; i++) {
			feed();
		}
	} 

	/**
	 * Alignment codes are 1 for left, 3 for center, 2 for right and 0 after reset. The renderer
	 * shifts code 3 by half the free width and code 2 by all of it.
	 */
	public void alignLeft() {
		settings.printAlign.setValue(1L);
		if (!isLoaded()) {
			curentItem.align.setValue(settings.printAlign.getValue());
		}
	}

	public void alignCenter() {
		settings.printAlign.setValue(3L);
		if (!isLoaded()) {
			curentItem.align.setValue(settings.printAlign.getValue());
		}
	}

	public void alignRight() {
		settings.printAlign.setValue(2L);
		if (!isLoaded()) {
			curentItem.align.setValue(settings.printAlign.getValue());
		}
	} 	

	/**
	 * True once a character has moved the head past the margin on the current line.
	 */
	public boolean isLoaded() {
		return (settings.headPos.x > settings.margin);
	}

	/**
	 * Starts a fresh text item and restores alignment 0, normal attributes, margin 0 and 6-pixel
	 * spacing. The head position is left unchanged.
	 */
	public void reset() {
		curentItem = new PrintItem();
		curentItem.type = PrintType.PRN_TEXT;
		curentItem.size.y = settings.charHeight;
		settings.printAlign.setValue(0L);
		settings.printAttrs.setValue(PrintAttrs.NORMAL);
		settings.margin = 0;
		settings.spacing = 6;
	}

	public void endTransmission() {
    	this.saveAfterNewLine=true;
    }

	/**
	 * Also turns on continuous rendering in libGDX.
	 */
	private void updateLastPrinting() {
		lastPrinting = new Date().getTime();
		Gdx.graphics.setContinuousRendering(true);
	}

	/**
	 * Example: a line ended 500 ms ago still counts as printing, but after 800 ms it no longer
	 * does.
	 */
	public boolean isPrinting() {
		return (new Date().getTime()-lastPrinting)<800;
	}

	/**
	 * blockWith is the row width in bytes, so the item is 8 pixels per byte wide, and
	 * alocationHeight is the number of rows. Example: blockWith 48 and 100 rows give a 384 by 100
	 * item, whose raw bytes are stored Base64-encoded.
	 */
	public synchronized void printImage(int blockWith,int alocationHeight,byte[] data) {
		this.flush();

		PrintItem newImageItem = new PrintItem();
		newImageItem.type = PrintType.PRN_IMG;
		newImageItem.attrs.setValue(settings.printAttrs.getValue());
		newImageItem.align.setValue(settings.printAlign.getValue());
		newImageItem.pos.y = 0;
		newImageItem.pos.x = (Gdx.graphics.getWidth()-settings.pixsPerlLine) /2;
		newImageItem.size.x = 8*blockWith;
		newImageItem.size.y = alocationHeight;
		newImageItem.data = String.valueOf(Base64Coder.encode(data));
		buffer.addItem(newImageItem);

		if (!printSound.isPlaying()) {
			printSound.play();
		}

		if (this.saveAfterNewLine) {
			Utils.savePrintout(buffer);
			this.saveAfterNewLine=false;
		}

		updateLastPrinting();
		// The wait always sleeps at least one second, because updateLastPrinting has just run and
		// isPrinting is still true.
		if (buffer.getPrintItemsCount()>=1024) {//dziel wydruk co 1024 linie
			while(this.isPrinting()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			dividePrintout();
		}
	}

	/**
	 * Empties the history data and list, and also the current buffer when full is true. Resets the
	 * shared minimum image width to 0 and switches alignment to left.
	 */
	public void clear(boolean full) {
		Utils.clearHistoryData();
		history.clear();
		if (full) {
			buffer.clear();
		}
		Globals.MAX_IMG_PRINTOUT_WIDTH = 0;
		if (!trashSound.isPlaying()) {
			trashSound.play();
		}
		this.alignLeft();
	}

	/**
	 * The double size and centering are set before any character, so the title line takes them at
	 * once. setBold(false) runs while the IP line still holds text, so that whole line stays bold
	 * and only the next line is plain.
	 */
	public void printHelp() {
		alignCenter();
		setDoubleWidth(true);
		setDoubleHeight(true);
		printText("WITAJ W DRUKARCE 2.28");
		flush();
		feed();

		alignCenter();
		setDoubleWidth(false);
		setDoubleHeight(false);
		printText("------------------------------------------------");
		flush();
		flush();

		setBold(true);
		printText("IP: "+ip+" Port:9100");
		setBold(false);
		flush();

		printText("------------------------------------------------");
		flush();

		paperCut(true);
	}

	public void setIP(String ip) {
		this.ip = ip;	
	}

	/**
	 * Unknown, invalid or null names fall back to US-ASCII instead of throwing.
	 */
	public void setEncoding(String chName) {
        try{
            settings.curentCharset = Charset.forName(chName);
        } catch (Exception e) {
            settings.curentCharset = Charset.forName("US-ASCII");
        }
	}

	/**
	 * More than 100 stored receipts count as out of paper.
	 */
	public boolean isOutOfPaper() {
		return this.history.getHistoryItemsCount()>100;
	}
}

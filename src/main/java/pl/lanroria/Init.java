package pl.lanroria;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.nio.charset.Charset;

import pl.lanroria.escp.Server;
import pl.lanroria.vtp.Printer;
import pl.lanroria.vtp.PrinterRender;

/**
 * Static wiring: the shared drawing objects, the font, the printer, its renderer and the
 * ESC/POS server.
 */
public class Init {
	/** Height above the window's bottom at which the print head is kept, just above the buttons. */
	public static float _headOffset = 140f;

	private static SpriteBatch defaultSpriteBatch;
	private static ShapeRenderer defaultShapeRenderer;
	private static BitmapFont defaultFont;
	private static FreeTypeFontGenerator fontGenerator;
	private static Charset defaultCharset;
	private static Printer printer;
	private static PrinterRender printerRender;
	private static Server server;
	private static Texture connectedTexture, disconnectedTexture;

	public static void initBase() {
		defaultSpriteBatch = new SpriteBatch();
		defaultShapeRenderer = new ShapeRenderer();
		connectedTexture = new Texture(Gdx.files.internal("connected.png"));
		disconnectedTexture = new Texture(Gdx.files.internal("disconnected.png"));
	}

	/** Makes the default font anew with the printable characters of the given charset. */
	public static void initFont(String charsetName) {
		defaultCharset = Charset.forName(charsetName);
		byte[] printable = new byte[0x100 - 0x20];
		for (int i = 0; i < printable.length; i++) {
			printable[i] = (byte) (0x20 + i);
		}
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("DejaVuSansMono.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// A glyph is 0.6 of the size wide: 48 of them take about 3/4 of the window's width.
		parameter.size = Gdx.graphics.getWidth() * 26 / 1000;
		parameter.characters = new String(printable, defaultCharset);
		// A multi-byte charset such as UTF-8 gives no character for a byte above 0x7F alone: its
		// font makes those glyphs when text first needs them, so the generator stays open.
		parameter.incremental = defaultCharset.newEncoder().maxBytesPerChar() > 1;
		if (defaultFont != null) {
			defaultFont.dispose();
			fontGenerator.dispose();
		}
		defaultFont = generator.generateFont(parameter);
		// MainClass takes the height of "W" as the paper's line pitch: a whole line keeps rows apart.
		// An incremental font places its new glyphs by capHeight, so it keeps its own.
		if (!parameter.incremental) {
			defaultFont.getData().capHeight = defaultFont.getLineHeight();
		}
		fontGenerator = generator;
	}

	public static void initPrinter(int pixsPerLine, int charWidth, int charHeight, String ip) {
		printer = new Printer();
		printer.init(pixsPerLine, charWidth, charHeight);
		printer.setIP(ip);
	}

	public static void initPrinterRenderer() {
		printerRender = new PrinterRender();
		printerRender.init(printer);
	}

	public static void initServer() {
		server = new Server();
		server.setParams(9100);
		server.start();
	}

	public static SpriteBatch getDefaultSpriteBatch() {
		return defaultSpriteBatch;
	}

	public static ShapeRenderer getDefaultShapeRenderer() {
		return defaultShapeRenderer;
	}

	public static BitmapFont getDefaultFont() {
		return defaultFont;
	}

	public static Charset getDefaultCharset() {
		return defaultCharset;
	}

	public static Printer getPrinter() {
		return printer;
	}

	public static PrinterRender getDefaultPrinterRenderer() {
		return printerRender;
	}

	public static Server getServer() {
		return server;
	}

	public static Image getConnectedImg() {
		return statusImage(connectedTexture);
	}

	public static Image getDisconnectedImg() {
		return statusImage(disconnectedTexture);
	}

	/** Both status icons stand in the top right corner. */
	private static Image statusImage(Texture texture) {
		Image image = new Image(texture);
		image.setPosition(Gdx.graphics.getWidth() - texture.getWidth() - 10, Gdx.graphics.getHeight() - texture.getHeight() - 10);
		return image;
	}

	/** Disposes what Init made; the SpriteBatch is left to MainClass.dispose. */
	public static void dispose() {
		defaultShapeRenderer.dispose();
		defaultFont.dispose();
		fontGenerator.dispose();
		connectedTexture.dispose();
		disconnectedTexture.dispose();
	}
}

/*
 * Runs a real escp.Server on a free port and sends it ESC/POS byte streams over TCP, then reads
 * what the printer recorded: wrapping, reset, text modes, code pages, raster and DC2 images, cuts,
 * status and the beep. Each test first makes a new printer through Headless, which Init then
 * holds, so the server's sessions print into it and printed() reads from it.
 */
package pl.lanroria.vtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.lanroria.escp.Server;

/** A client prints to a real escp.Server, whose sessions drive the printer that Init holds. */
public class EscPosSessionTest {
	/**
	 * Control byte values as they go on the wire: ESC 0x1B, GS 0x1D, DLE 0x10, DC2 0x12, DC4 0x14,
	 * SO 0x0E, RS 0x1E, LF 0x0A.
	 */
	static final int ESC = 27, GS = 29, DLE = 16, DC2 = 18, DC4 = 20, SO = 14, RS = 30, LF = 10;
	static Server server;
	static int port;
	/**
	 * Set by each test to the printer it made, so printed() reads the one Init holds.
	 */
	Printer printer;

	@BeforeClass
	public static void startServer() throws IOException {
		// Binding port 0 and closing at once yields a port number the system reports free, which
		// the server then binds.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new Server();
		server.setParams(port);
		server.start();
	}

	/** Sends the bytes, then asks for the status, whose answer comes once all before it is printed. */
	int send(Object... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				out.write(((String) part).getBytes("ISO-8859-1"));
			} else if (part instanceof byte[]) {
				out.write((byte[]) part);
			} else {
				// An Integer or Character part goes out as one byte: write(int) keeps only the low
				// eight bits, so 0xB8 or 0xA5 stays a single byte.
				out.write(part instanceof Character ? (Character) part : (Integer) part);
			}
		}
		// DLE EOT 2 asks for a status byte; send() returns the first byte read back.
		out.write(new byte[] { DLE, 4, 2 });
		Socket socket = null;
		// The listener may not be accepting yet, so connecting retries every 100 ms and gives up
		// after 51 tries, about five seconds.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
		try {
			// A ten-second read timeout keeps a missing reply from hanging the test.
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(out.toByteArray());
			int status = socket.getInputStream().read();
			// Right after the reply the server still reports an open connection.
			assertTrue(server.isConnected());
			return status;
		} finally {
			socket.close();
		}
	}

	/** The items printed after the greeting, "Polaczenie..." and a blank line. */
	List<PrintItem> printed() {
		PrintBuffer buffer = printer.getBuffer();
		List<PrintItem> items = new ArrayList<>();
		for (int i = 2; i < buffer.getPrintItemsCount(); i++) {
			items.add(buffer.getPrintItemAt(i));
		}
		return items;
	}

	@Test
	public void textWrapsAtThePaperWidthWhileConnected() throws Exception {
		printer = Headless.newPrinter();
		// "Hello " plus 50 x's is 56 characters: the first line takes 48, "Hello " and 42 x's, and
		// the last 8 x's wrap.
		send("Hello ", "x".repeat(50), LF);

		assertEquals(Arrays.asList("Polaczenie...", " ", "Hello " + "x".repeat(42), "x".repeat(8)), Headless.texts(printer.getBuffer()));
		// Closing the client socket ends the session; the loop waits up to five seconds for the
		// server to notice.
		for (int i = 0; i < 50 && server.isConnected(); i++) {
			Thread.sleep(100);
		}
		assertFalse(server.isConnected());
	}

	@Test
	public void stopFreesThePort() throws Exception {
		printer = Headless.newPrinter();
		int other;
		try (ServerSocket free = new ServerSocket(0)) {
			other = free.getLocalPort();
		}
		// A second server on its own port, so stopping it leaves the shared one running.
		Server stopped = new Server();
		stopped.setParams(other);
		stopped.start();
		// Loops until a connection succeeds, so the port is known to be listening before stop().
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", other)) {
				break;
			} catch (IOException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
		stopped.stop();
		// Binding the same port again throws unless stop() closed the listening socket.
		new ServerSocket(other).close();
	}

	@Test
	public void resetKeepsTheNextByteAndGivesTheLineItsHeight() throws Exception {
		printer = Headless.newPrinter();
		// ESC @ resets, ESC a 1 centres and ESC E 1 turns bold on, each for the line that follows.
		send(ESC, '@', "Hello first line", LF, ESC, 'a', 1, ESC, 'E', 1, "BOLD CENTER", LF);

		List<PrintItem> items = printed();
		assertEquals("Hello first line", items.get(0).text);
		// The plain line's height is the character height of 14 that Headless gives the printer.
		assertEquals(14, items.get(0).size.y, 0);
		assertEquals("BOLD CENTER", items.get(1).text);
		assertEquals(PrintAttrs.BOLD, items.get(1).attrs.getValue());
		// ESC a 1 on the wire is recorded as 3, PrintAlign's centre value.
		assertEquals(3, items.get(1).align.getValue());
	}

	@Test
	public void textModesApplyToTheirLines() throws Exception {
		printer = Headless.newPrinter();
		// ESC ! 0xB8 sets four mode bits at once, 0x80 underline, 0x20 double width, 0x10 double
		// height and 0x08 bold; ESC - 1, ESC W 1 and ESC h 1 then set the same three non-bold
		// modes one by one.
		send(ESC, '!', 0xB8, "all", LF, ESC, '!', 0, ESC, 'a', 2, "right", LF,
				ESC, '-', 1, ESC, 'W', 1, ESC, 'h', 1, "wide", LF, ESC, '@', SO, "so", LF, DC4, "dc4", LF,
				ESC, 'd', 2, ESC, 'J', 30);

		List<PrintItem> items = printed();
		assertEquals(PrintAttrs.UNDERLINE | PrintAttrs.WIDTH2X | PrintAttrs.HIGHT2X | PrintAttrs.BOLD, items.get(0).attrs.getValue());
		// Double height doubles the 14-pixel line to 28.
		assertEquals(28, items.get(0).size.y, 0);
		assertEquals(PrintAttrs.NORMAL, items.get(1).attrs.getValue());
		assertEquals(2, items.get(1).align.getValue());
		assertEquals(PrintAttrs.UNDERLINE | PrintAttrs.WIDTH2X | PrintAttrs.HIGHT2X, items.get(2).attrs.getValue());
		// Four characters at double width take 4 × 2 × 12 = 96 pixels, written as 8 × 12.
		assertEquals(8 * 12, items.get(2).size.x, 0);
		assertEquals("so", items.get(3).text);
		// SO widens only its own line after the ESC @ reset, and DC4 brings the next line back to
		// normal.
		assertEquals(PrintAttrs.WIDTH2X, items.get(3).attrs.getValue());
		assertEquals("dc4", items.get(4).text);
		assertEquals(PrintAttrs.NORMAL, items.get(4).attrs.getValue());
		// ESC d 2 adds two 14-pixel lines and ESC J 30 one feed 30 pixels tall.
		assertEquals(Arrays.asList(14f, 14f, 30f), Arrays.asList(items.get(5).size.y, items.get(6).size.y, items.get(7).size.y));
		assertEquals(PrintType.PRN_FEED, items.get(7).type);
	}

	@Test
	public void codePagePrintsItsCharacters() throws Exception {
		printer = Headless.newPrinter();
		// The UTF-8 bytes print as "żółw" before any code page is chosen; ESC t 18 then selects
		// IBM852, and the three bytes after it print as the assertion's "ąćę".
		send("żółw".getBytes("UTF-8"), LF, ESC, 't', 18, 0xA5, 0x86, 0xA9, LF);

		assertEquals("żółw", printed().get(0).text);
		assertEquals("ąćę", printed().get(1).text);
		assertEquals("IBM852", printed().get(1).charset);
	}

	@Test
	public void rasterAndDc2ImagesTakeTheirWholeData() throws Exception {
		printer = Headless.newPrinter();
		// GS v 0 with m 0, xL 1, xH 1, yL 2, yH 0 means 257 bytes a row and 2 rows, so 514 data
		// bytes and 8 × 257 pixels across; "END" shows none of the data spilled into text.
		byte[] raster = new byte[257 * 2];
		raster[0] = (byte) 0x80;
		// DC2 * 3 2 is 3 rows of 2 bytes, 6 data bytes and 16 pixels wide; DC2 * 0 0 carries no
		// data, yet still yields an image item before "after".
		send(GS, 'v', '0', 0, 1, 1, 2, 0, raster, "END", LF, DC2, '*', 3, 2, new byte[6], DC2, '*', 0, 0, "after", LF);

		List<PrintItem> items = printed();
		assertEquals(PrintType.PRN_IMG, items.get(0).type);
		assertEquals(8 * 257, items.get(0).size.x, 0);
		assertEquals(2, items.get(0).size.y, 0);
		assertEquals("END", items.get(1).text);
		assertEquals(PrintType.PRN_IMG, items.get(2).type);
		assertEquals(16, items.get(2).size.x, 0);
		assertEquals(3, items.get(2).size.y, 0);
		assertEquals(PrintType.PRN_IMG, items.get(3).type);
		assertEquals("after", items.get(4).text);
	}

	@Test
	public void cutFilesTheReceipt() throws Exception {
		printer = Headless.newPrinter();
		// GS V 0 makes a full cut and GS V 1 a partial one; each files its receipt into the
		// history and a file into data/.
		send("full", LF, GS, 'V', 0, "partial", LF, GS, 'V', 1);

		assertEquals(2, printer.getHistory().getHistoryItemsCount());
		PrintBuffer first = printer.getHistory().getPrintItemAt(0);
		PrintBuffer second = printer.getHistory().getPrintItemAt(1);
		assertTrue(first.getPrintItemAt(first.getPrintItemsCount() - 1).fullCut);
		assertFalse(second.getPrintItemAt(second.getPrintItemsCount() - 1).fullCut);
		assertEquals(2, com.badlogic.gdx.Gdx.files.local("data").list().length);
	}

	@Test
	public void statusTellsWhetherPaperIsLeft() throws Exception {
		printer = Headless.newPrinter();
		// With an empty history the status byte is 0x12; after 101 receipts are added straight to
		// the history it reads 0x72.
		assertEquals(0x12, send());
		for (int i = 0; i <= 100; i++) {
			printer.getHistory().addReceipt(new PrintBuffer());
		}
		assertEquals(0x72, send());
	}

	@Test
	public void rsBeeps() throws Exception {
		printer = Headless.newPrinter();
		// played is shared by all tests, so it is emptied before the RS byte is sent.
		Headless.played.clear();
		send(RS);

		assertTrue(Headless.played.contains("beep.wav"));
	}
}

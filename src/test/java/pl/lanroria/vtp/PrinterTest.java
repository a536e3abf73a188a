/*
 * Drives Printer directly, without the server, to check line wrapping and double height, how cut
 * receipts and the uncut printout save to data/ and load into a new printer, clearing, and
 * MainClass's sample receipt.
 */
package pl.lanroria.vtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import java.util.Arrays;

import org.junit.Test;

import pl.lanroria.Init;
import pl.lanroria.MainClass;

public class PrinterTest {

	@Test
	public void linesWrapAtThePaperWidthAndDoubleHeightDoublesThem() {
		Printer printer = Headless.newPrinter();
		// 49 characters: 48 fill the first line and the last one wraps onto its own.
		printer.printText("0123456789012345678901234567890123456789012345678");
		printer.flush();
		printer.setDoubleHeight(true);
		printer.printText("tall");
		printer.flush();

		PrintBuffer buffer = printer.getBuffer();
		assertEquals(Arrays.asList("012345678901234567890123456789012345678901234567", "8", "tall"), Headless.texts(buffer));
		assertEquals(14, buffer.getPrintItemAt(1).size.y, 0);
		// setDoubleHeight doubles the 14-pixel line to 28.
		assertEquals(28, buffer.getPrintItemAt(2).size.y, 0);
	}

	@Test
	public void cutReceiptsAndThePrintoutInProgressLoadAgain() {
		Printer printer = Headless.newPrinter();
		printer.printText("first receipt");
		printer.paperCut(true);
		printer.printText("in progress");
		// After endTransmission and flush the uncut text sits in data/current.txt beside the one
		// receipt's file.
		printer.endTransmission();
		printer.flush();

		assertEquals(1, printer.getHistory().getHistoryItemsCount());
		assertEquals(2, Gdx.files.local("data").list().length);
		assertTrue(Gdx.files.local("data/current.txt").exists());

		// A printer made anew through Init loads the receipt into its history and current.txt back
		// into its buffer.
		Init.initPrinter(48 * 12, 12, 14, "10.1.2.3");
		Printer restarted = Init.getPrinter();
		assertEquals(1, restarted.getHistory().getHistoryItemsCount());
		assertEquals(Arrays.asList("first receipt"), Headless.texts(restarted.getHistory().getPrintItemAt(0)));
		assertEquals(Arrays.asList("in progress"), Headless.texts(restarted.getBuffer()));

		// Beyond 50 files the oldest receipts go, never the printout in progress.
		for (int i = 1; i <= 50; i++) {
			// Fifty more receipt files push the count past the limit, so on the next load 1.txt is
			// among those removed and 49 receipts remain.
			Gdx.files.local("data/" + i + ".txt").writeString("{}", false);
		}
		Init.initPrinter(48 * 12, 12, 14, "10.1.2.3");
		assertTrue(Gdx.files.local("data/current.txt").exists());
		assertFalse(Gdx.files.local("data/1.txt").exists());
		assertEquals(49, Init.getPrinter().getHistory().getHistoryItemsCount());
	}

	@Test
	public void clearEmptiesPaperHistoryAndData() {
		Printer printer = Headless.newPrinter();
		printer.printText("gone");
		printer.paperCut(false);
		printer.printText("gone too");
		printer.flush();

		// clear(true) empties the history and the paper and removes the data folder itself.
		printer.clear(true);

		assertEquals(0, printer.getHistory().getHistoryItemsCount());
		assertEquals(0, printer.getBuffer().getPrintItemsCount());
		assertFalse(Gdx.files.local("data").exists());
	}

	@Test
	public void sampleReceiptIsPrintedAndCut() {
		Printer printer = Headless.newPrinter();
		// MainClass gets a null share service here; testReceipt prints onto the printer Init
		// holds, so the Headless printer receives it.
		new MainClass("10.1.2.3", null).testReceipt();

		assertEquals(1, printer.getHistory().getHistoryItemsCount());
		PrintBuffer receipt = printer.getHistory().getPrintItemAt(0);
		assertTrue(Headless.texts(receipt).contains("Receipt No: 742/356             Date: 2016/06/01"));
		assertTrue(Headless.texts(receipt).contains("TOTAL:             29.97"));
		PrintItem cut = receipt.getPrintItemAt(receipt.getPrintItemsCount() - 1);
		assertEquals(PrintType.PRN_CUT, cut.type);
		// The sample receipt ends with a full cut.
		assertTrue(cut.fullCut);
	}
}

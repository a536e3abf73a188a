/*
 * Prints a small image, cuts it into the history and checks that the desktop store writes a
 * raport_<digits>.png file that exists in the local folder.
 */
package pl.lanroria;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Test;

import pl.lanroria.vtp.Headless;
import pl.lanroria.vtp.Printer;

public class DesktopLauncherTest {

	@Test
	public void shareStoresTheHistoryAsPng() {
		Printer printer = Headless.newPrinter();
		printer.printImage(1, 2, new byte[] { (byte) 0xff, 0x0f });
		printer.paperCut(true);
		// The renderer makes the receipt's image cache when it draws it.
		printer.getHistory().getPrintItemAt(0).initPixmap();

		String name = new DesktopLauncher().store(true);

		assertTrue(name, name.matches("raport_\\d+\\.png"));
		assertTrue(Gdx.files.local(name).exists());
	}
}

/*
 * Checks Utils2's static helpers under Robolectric, which supplies the Android classes they use:
 * date formatting and parsing, money rounding and tax, byte conversions, an info dialog, bitmap
 * scaling and the device id.
 */
package pl.lanroria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Utils2Test {

	@Test
	public void datesFormatAndParse() throws Exception {
		// Parsing keeps the milliseconds, as ms % 1000 is 123; the formats below drop them, and
		// the same time without ".123" parses to 123 ms less.
		long ms = Utils2.GetTimeMillis("2024-03-05 14:07:09.123");
		assertEquals(123, ms % 1000);
		assertEquals("2024-03-05 14:07", Utils2.MSToDateTimeString(ms));
		assertEquals("2024-03-05 14:07:09", Utils2.MSToDateTimeStringEx(ms));
		assertEquals("20240305_140709", Utils2.MSToDateTimeStringEx2(ms));
		assertEquals("05-03-2024", Utils2.GetDateStrEx(ms));
		assertEquals(ms - 123, Utils2.GetTimeMillis("2024-03-05 14:07:09"));
		// The calendar-style overload takes Calendar's month constant, so Calendar.MARCH gives the
		// same March instant as the string.
		assertEquals(ms, Utils2.GetTimeMillis(2024, Calendar.MARCH, 5, 14, 7, 9, 123));
		assertEquals("2024-03-05", Utils2.GetDateStr(Utils2.GetTimeMillis(2024, Calendar.MARCH, 5)));
	}

	@Test
	public void moneyAndTax() {
		// 1.005 rounds up to 1.01 at two places, and a Discount of 15 takes 15% off, turning
		// 100.00 into 85.00.
		assertEquals(new BigDecimal("1.01"), Utils2.Round(new BigDecimal("1.005")));
		assertEquals(new BigDecimal("85.00"), Utils2.Discount(new BigDecimal("100.00"), new BigDecimal("15")));
		// On a gross 123.00, rate A gives 23.00 tax and 100.00 net, so both helpers treat the
		// amount as tax-inclusive at 23%.
		assertEquals(new BigDecimal("23.00"), Utils2.CalcTax(new BigDecimal("123.00"), Utils2.GetDefaultTaxRate("A")));
		assertEquals(new BigDecimal("100.00"), Utils2.CalcNet(new BigDecimal("123.00"), Utils2.GetDefaultTaxRate("A")));
		// Rate B on 10.00 gives 0.7407, which matches 10 × 8 / 108, an 8% rate; the third argument
		// sets four decimal places.
		assertEquals(new BigDecimal("0.7407"), Utils2.CalcTax(new BigDecimal("10.00"), Utils2.GetDefaultTaxRate("B"), 4));
		assertEquals("2.35", Utils2.BigDecimalToStr(new BigDecimal("2.345")));
		// An unknown rate letter gives null, not a zero rate.
		assertNull(Utils2.GetDefaultTaxRate("Z"));
	}

	@Test
	public void bytesFromHexBase64AndInt() {
		// Hex digits parse in either case, two to a byte, and four base64 characters give three
		// bytes.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, Utils2.HexStringToByteArray("0aFF10"));
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xff }, Utils2.Base64StringToByteArray("AQL/"));
		// The int comes out big-endian: its top byte 0xf1 is first.
		assertArrayEquals(new byte[] { (byte) 0xf1, (byte) 0xa2, (byte) 0xb3, (byte) 0xc4 }, Utils2.IntToByteArray(0xf1a2b3c4));
	}

	@Test
	public void infoDialogClosesOnOk() {
		// setup() takes the activity through its lifecycle so a dialog can be shown on it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils2.ShowInfo(activity, "Printer", "Paper is out");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Printer", shadowOf(dialog).getTitle().toString());
		assertEquals("Paper is out", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bitmapIsScaledTo128() {
		// A 300 × 200 bitmap comes back 128 × 128: both sides are set to 128 whatever the source's
		// shape.
		Bitmap scaled = Utils2.ScaleBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		assertEquals(128, scaled.getWidth());
		assertEquals(128, scaled.getHeight());
	}

	@Test
	public void deviceIdIsEightHexDigitsOfTheAndroidId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The id is eight uppercase hex digits, the same for one ANDROID_ID on repeated calls and
		// different once that setting changes.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String id = Utils2.GetDeviceID(activity);
		assertTrue(id, id.matches("[0-9A-F]{8}"));
		assertEquals(id, Utils2.GetDeviceID(activity));

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertNotEquals(id, Utils2.GetDeviceID(activity));
	}
}

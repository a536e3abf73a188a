/*
 * Static helpers for formatting and parsing dates and times in the default time zone, and for
 * two-decimal money arithmetic on amounts that already include tax. Also covers tax-rate lookup by
 * letter code, hex and int byte conversions, bitmap scaling, a one-button dialog and a device
 * identifier. The long-based date helpers and the current-time helpers delegate to the Date
 * formatters, and both CalcNet overloads are built on the matching CalcTax.
 */
package pl.lanroria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Utils2
{
	/**
	 * Maps tax code letters to percentage rates; GetDefaultTaxRate returns null for any other
	 * code.
	 */
	static HashMap<String, BigDecimal> _defaultTaxRates = new HashMap<String, BigDecimal>()
	{
		{
			put("A", new BigDecimal("23.00"));
			put("B", new BigDecimal("8.00"));
			put("C", new BigDecimal("5.00"));
			put("D", new BigDecimal("0.00"));
		}
	};

	public static String MSToDateTimeString(long ms)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(ms));
	}

	public static String MSToDateTimeStringEx(long ms)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(ms));
	}
	
	public static String MSToDateTimeStringEx2(long ms)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdf.format(new Date(ms));
	}

	public static String GetDateStr(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public static String GetDateStrEx(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		return sdf.format(date);
	}

	/**
	 * Rounds to two decimals with halves going up, so 2.345 becomes 2.35 and 2.344 becomes 2.34.
	 */
	public static BigDecimal Round(BigDecimal val)
	{
		return val.setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal Discount(BigDecimal price, BigDecimal discount)
	{
		// The discount is a percentage of price, rounded before subtracting: 10.00 with 15 gives
		// 1.5000, rounded to 1.50, result 8.50. Dividing by 100 always terminates, so the unscaled
		// divide cannot throw.
		return price.subtract(Round(price.multiply(discount).divide(BigDecimal.valueOf(100))));
	}

	public static BigDecimal CalcTax(BigDecimal amount, BigDecimal taxRate)
	{
		// Extracts the tax contained in a gross amount as amount × rate / (100 + rate): 123.00 at
		// rate 23 gives 2829.00 / 123 = 23.00.
		return amount.multiply(taxRate).divide(taxRate.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP);
	}

	public static BigDecimal CalcTax(BigDecimal amount, BigDecimal taxRate, int scale)
	{
		return amount.multiply(taxRate).divide(taxRate.add(BigDecimal.valueOf(100)), scale, RoundingMode.HALF_UP);
	}

	public static BigDecimal CalcNet(BigDecimal amount, BigDecimal taxRate)
	{
		// Net is gross minus the extracted tax, so 123.00 at rate 23 yields 100.00.
		return amount.subtract(CalcTax(amount, taxRate));
	}

	public static BigDecimal CalcNet(BigDecimal amount, BigDecimal taxRate, int scale)
	{
		return amount.subtract(CalcTax(amount, taxRate, scale));
	}

	public static String BigDecimalToStr(BigDecimal val)
	{
		return val.setScale(2, RoundingMode.HALF_UP).toString();
	}

	public static String GetDateStr(long timeMillis)
	{
		return GetDateStr(new Date(timeMillis));
	}

	public static String GetDateStrEx(long timeMillis)
	{
		return GetDateStrEx(new Date(timeMillis));
	}

	public static String GetCurrentDateStr()
	{
		return GetDateStr(new Date());
	}

	public static String GetCurrentDateTimeStr()
	{
		return MSToDateTimeString(new Date().getTime());
	}

	public static String GetCurrentDateTimeStrEx2()
	{
		return MSToDateTimeStringEx2(new Date().getTime());
	}

	public static long GetCurrentTimeMillis()
	{
		return GregorianCalendar.getInstance().getTimeInMillis();
	}

	/**
	 * Month goes straight to Calendar and so is zero-based; only date fields are set, so hour,
	 * minute, second and millisecond keep the values of the moment of the call.
	 */
	public static long GetTimeMillis(int year, int month, int day)
	{
		Calendar gc = GregorianCalendar.getInstance();
		gc.set(year, month, day);
		return gc.getTimeInMillis();
	}

	public static long GetTimeMillis(String val) throws ParseException
	{
		int timeMsPart = 0;

		// Text long enough for a fraction has its three millisecond digits at offsets 20 to 22
		// added separately, because the pattern stops at seconds and DateFormat.parse ignores
		// trailing text.
		if (val.length() >= 23)
			timeMsPart = Integer.parseInt(val.substring(20, 23));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(val).getTime() + timeMsPart;
	}

	public static long GetTimeMillis(int year, int month, int day, int hour, int min, int sec, int ms)
	{
		Calendar gc = GregorianCalendar.getInstance();
		gc.set(year, month, day, hour, min, sec);
		gc.set(Calendar.MILLISECOND, 0);
		return gc.getTimeInMillis() + ms;
	}

	public static Bitmap ScaleBitmap(Bitmap image)
	{
		int maxLength = 128;
		int maxHeight = 128;

		// Always yields 128 by 128 pixels, ignoring aspect ratio, without filtering.
		return Bitmap.createScaledBitmap(image, maxLength, maxHeight, false);
	}

	public static void ShowInfo(Context context, String title, String text)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		alertDialog.setMessage(text);
		alertDialog.show();
	}

	public static byte[] Base64StringToByteArray(String base64)
	{
		return Base64.decode(base64, Base64.DEFAULT);
	}

	public static byte[] HexStringToByteArray(String str)
	{
		int len = str.length();
		byte[] data = new byte[len / 2];

		for (int i = 0; i < len; i += 2)
		{
			// Each character pair becomes one byte, high nibble first, so "1F" gives 0x1F; the
			// input must have even length.
			data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
		}

		return data;
	}

	public static BigDecimal GetDefaultTaxRate(String taxCode)
	{
		return _defaultTaxRates.get(taxCode);
	}

	public static byte[] IntToByteArray(int val)
	{
		// Big-endian split: 0x12345678 becomes 0x12, 0x34, 0x56, 0x78; the byte cast keeps only
		// the low eight bits, so sign extension from >> has no effect.
		return new byte[] { (byte) ((val & 0xFF000000) >> 24), (byte) ((val & 0x00FF0000) >> 16), (byte) ((val & 0x0000FF00) >> 8),
				(byte) ((val & 0x000000FF) >> 0) };
	}

	public static String GetDeviceID(Activity activity)
	{
		String androidID = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String val_mac = "00:00:00:00:00:00";
		String val_salt = "DEVICE_ID_SALT_PLACEHOLDER";
		byte[] baTmp = (val_mac + androidID + val_salt).getBytes();

		int val = 0xFF00FF00;

		for (int i = 0; i < baTmp.length; i++)
		{
			// XOR-folds every byte into the seed, each shifted left by its index modulo 32; bytes
			// from 0x80 up are sign-extended by the int cast and so also flip high bits.
			val = val ^ (((int) baTmp[i]) << (i % 32));
		}

		byte[] ba = IntToByteArray(val);

		String deviceID = Hex.bytesToHex(ba).toUpperCase();

		return deviceID;
	}
}

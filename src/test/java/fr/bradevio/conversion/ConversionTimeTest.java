/*
 * Checks the date and time conversions through fixed examples: database and French text formats,
 * day arithmetic over the 2021 clock changes and the 2020 leap year, weekday numbering and week
 * rules, minute counts written as hours, and the bit string encoding of dates. The whole class
 * runs in the Europe/Paris zone so that the clock change days fall on their real dates. The zone
 * it replaces is restored after the last test.
 */
package fr.bradevio.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Règles de ConversionTime sur lesquelles s'appuient les appelants, sous Europe/Paris comme
 * après Transport.init.
 */
public class ConversionTimeTest {

	/**
	 * The default zone is global to the JVM, so it is kept here and restored after the class so
	 * that it does not carry over into other tests.
	 */
	private static TimeZone previous;

	@BeforeClass
	public static void paris() {
		previous = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
	}

	@AfterClass
	public static void restore() {
		TimeZone.setDefault(previous);
	}

	/**
	 * Parses in the default zone, so every date built here is a Paris local time.
	 */
	private static Date d(String date) {
		return ConversionTime.stringToDate(date, "yyyy-MM-dd HH:mm");
	}

	@Test
	public void dateFormatsBothWays() {
		// The trailing ".0" that JDBC adds to timestamps is accepted; the two flags add the time
		// and then the seconds.
		assertEquals("05/03/2021", ConversionTime.dateFromBDDToFrance("2021-03-05 14:07:00.0"));
		assertEquals("05/03/2021 14:07", ConversionTime.dateFromBDDToFrance("2021-03-05 14:07:00.0", true, false));
		assertEquals("05/03/2021 14:07:30", ConversionTime.dateFromBDDToFrance("2021-03-05 14:07:30.0", true, true));
		assertEquals("", ConversionTime.dateFromBDDToFrance(null, false, true));
		assertEquals("2021-03-05", ConversionTime.dateFromFranceToBDD("05/03/2021", false));
		// le jour sans heure, comme le calendrier le passe au détail du jour, revient à la date de la base
		assertEquals("2026-11-02", ConversionTime.dateFromFranceToBDD(ConversionTime.dateFromBDDToFrance("2026-11-02", false, false), false));
		assertEquals("2021-03-05 14:07:00", ConversionTime.dateFromFranceToBDD("05/03/2021 14:07", true));
		assertEquals("", ConversionTime.dateFromFranceToBDD("", false));
		// The hexadecimal text of 0x19750312 is "19750312", which intToDate reads as year, month
		// and day.
		assertEquals("1975-03-12", ConversionTime.intToDate(Integer.toHexString(0x19750312)));

		// une date vide ou illisible se lit null, une date nulle s'écrit vide (JTextDate)
		assertNull(ConversionTime.stringToDate("", "dd/MM/yyyy"));
		assertNull(ConversionTime.stringToDateFr("2021-03-05"));
		assertEquals("", ConversionTime.dateToString(null, "dd/MM/yyyy"));
		// When null is given as the third argument, a null date gives null here, not the empty
		// string of the two-argument form.
		assertNull(ConversionTime.dateToString(null, "yyyy-MM-dd", null));

		Date withTime = ConversionTime.stringToDateDb("2021-03-05 14:07:30", true);
		assertEquals("2021-03-05 14:07:30", ConversionTime.dateToString(withTime, "yyyy-MM-dd HH:mm:ss"));
		// With true, a date without a time is still accepted and gives the same date as the
		// one-argument form.
		assertEquals(ConversionTime.stringToDateDb("2021-03-05"), ConversionTime.stringToDateDb("2021-03-05", true));
		assertEquals("2021-03-05", ConversionTime.dateToStringDb(withTime));
		// "24:00:00" rolls over to midnight of the next day, which is one day after the 5th.
		assertEquals(ConversionTime.addDay(ConversionTime.stringToDateFr("05/03/2021"), 1),
				ConversionTime.stringToDateFr("05/03/2021 24:00:00", true));
		assertEquals("20210305", ConversionTime.dateStringToFormat("05/03/2021", "dd/MM/yyyy", "yyyyMMdd"));

		// With false only the day is compared; with true, 10:00 and 11:00 differ even though one
		// text ends in ".0".
		assertTrue(ConversionTime.dateStringEquals("2021-03-05 00:00:00", "2021-03-05", false));
		assertFalse(ConversionTime.dateStringEquals("2021-03-05 10:00:00.0", "2021-03-05 11:00:00", true));
		assertTrue(ConversionTime.compare("2021-03-05", "2021-02-28", "yyyy-MM-dd") > 0);
	}

	@Test
	public void dayArithmeticAcrossSummerTimeMonthEndsAndLeapYears() {
		// 28/03/2021 : passage à l'heure d'été, 31/10/2021 : retour à l'heure d'hiver
		assertEquals("2021-03-28 08:00", ConversionTime.dateToString(ConversionTime.addDay(d("2021-03-27 08:00"), 1), "yyyy-MM-dd HH:mm"));
		assertEquals("2021-10-31", ConversionTime.addDay("2021-10-30", "yyyy-MM-dd", 1));
		// Changes of date are counted, not 24-hour spans: from 23:00 to 00:30 is 1, and from the
		// 29th to the 26th is -3.
		assertEquals(1, ConversionTime.getDaysBetween(d("2021-03-27 23:00"), d("2021-03-28 00:30")));
		assertEquals(2, ConversionTime.getDaysBetween(d("2021-10-30 12:00"), d("2021-11-01 00:00")));
		assertEquals(-3, ConversionTime.getDaysBetween(d("2021-03-29 00:00"), d("2021-03-26 23:59")));
		// un service de 22:00 à 06:00 compte un jour de calendrier
		assertEquals(1, ConversionTime.getNbJourBetween("2021-03-27 22:00:00", "2021-03-28 06:00:00", "yyyy-MM-dd HH:mm:ss"));
		// 2020 is a leap year, so one year gives 366 days.
		assertEquals(366, ConversionTime.getNbJourBetween("2020-01-01", "2021-01-01", "yyyy-MM-dd"));
		// A date without a time comes back without one; the expected values keep the clock hour
		// across the 23-hour and the 25-hour days.
		assertEquals("2021-03-28", ConversionTime.addHeureBDD("2021-03-29", -24));
		assertEquals("2021-10-31 23:00:00", ConversionTime.addHeureBDD("2021-10-30 23:00:00", 24));

		Date leap = d("2020-03-31 10:00");
		assertEquals("29/02/2020", ConversionTime.dateToStringFr(ConversionTime.getLastDayOfPreviousMonth(leap)));
		assertEquals("01/02/2020", ConversionTime.dateToStringFr(ConversionTime.getFirstDayOfPreviousMonth(leap)));
		assertEquals("01/12/2020", ConversionTime.dateToStringFr(ConversionTime.getFirstDayOfPreviousMonth(d("2021-01-15 10:00"))));
		assertEquals("28/02/2021", ConversionTime.getLastDayOfMonth(d("2021-02-10 10:00"), ConversionTime.STRING));
		assertEquals("31/12/2021", ConversionTime.getLastDayOfYear(d("2021-02-10 10:00"), ConversionTime.STRING));
		// In DATE mode the result keeps the 10:00 of the input.
		assertEquals(d("2021-02-01 10:00"), ConversionTime.getFirstDayOfMonth(d("2021-02-10 10:00"), ConversionTime.DATE));
		assertEquals("2021-03-28 00:00", ConversionTime.dateToString(ConversionTime.dateTruncate(d("2021-03-28 23:59")), "yyyy-MM-dd HH:mm"));
		// 30 January plus 3 months gives 30 April, because April has 30 days.
		assertEquals("2021-04-30", ConversionTime.dateToStringDb(ConversionTime.add(d("2021-01-30 10:00"), Calendar.MONTH, 3)));
	}

	@Test
	public void dayOfWeekAndWeekConventions() {
		Date saturday = d("2021-01-02 12:00");
		Date sunday = d("2021-01-03 12:00");
		Date monday = d("2021-01-04 12:00");
		assertEquals(Calendar.SATURDAY, ConversionTime.getDayOfWeek(saturday, false));
		// With false the numbering is that of Calendar, so Monday is 2; with true Monday is 1 and
		// Sunday 7.
		assertEquals(2, ConversionTime.getDayOfWeek(monday, false));
		assertEquals(1, ConversionTime.getDayOfWeek(monday, true));
		assertEquals(7, ConversionTime.getDayOfWeek("2021-01-03 12:00:00", "yyyy-MM-dd HH:mm:ss", true));
		assertTrue(ConversionTime.isWE(sunday));
		assertFalse(ConversionTime.isWE(monday));

		// semaines ISO : le dimanche 03/01/2021 est encore en semaine 53
		assertEquals(53, ConversionTime.getWeek(sunday));
		assertEquals(1, ConversionTime.getWeek(monday));
		// The Monday 28/12/2020 and the Sunday 03/01/2021 are in the same ISO week.
		assertEquals(ConversionTime.getWeek("2020-12-28", "yyyy-MM-dd"), ConversionTime.getWeek("2021-01-03", "yyyy-MM-dd"));
		// avec SUNDAY_START la semaine change entre samedi et dimanche
		assertTrue(ConversionTime.getWeek(saturday, ConversionTime.SUNDAY_START) != ConversionTime.getWeek(sunday, ConversionTime.SUNDAY_START));
		assertEquals(ConversionTime.getWeek(sunday, ConversionTime.SUNDAY_START), ConversionTime.getWeek(monday, ConversionTime.SUNDAY_START));

		// jours ouvrés bornes comprises : vendredi -> lundi = 2, lundi -> mercredi = 3
		assertEquals(2, ConversionTime.getWorkday(d("2021-01-01 00:00"), monday));
		assertEquals(3, ConversionTime.getWorkday(monday, d("2021-01-06 00:00")));
		// February 2021 runs from a Monday to a Sunday: four full weeks of 5 days give 20.
		assertEquals(20, ConversionTime.getWorkday(d("2021-02-01 00:00"), d("2021-02-28 00:00")));

		// From Wednesday the 6th the result is Monday the 4th, and a Monday gives itself.
		assertEquals("2021-01-04", ConversionTime.dateToStringDb(ConversionTime.getFirstDayOfPreviousWeek(d("2021-01-06 10:00"), Calendar.MONDAY)));
		assertEquals("2021-01-04", ConversionTime.dateToStringDb(ConversionTime.getFirstDayOfPreviousWeek(monday, Calendar.MONDAY)));
		// With 1, the value of Calendar.SUNDAY, the week begins on Sunday the 3rd.
		assertEquals("2021-01-03", ConversionTime.getFirstDayOfPreviousWeek(d("2021-01-06 10:00"), new SimpleDateFormat("yyyy-MM-dd"), 1));
		// Sunday the 10th closes the week that began on Monday the 4th.
		assertEquals("04/01/2021", ConversionTime.getFirstDayOfWeek(d("2021-01-10 10:00"), ConversionTime.STRING));
		assertEquals("10/01/2021", ConversionTime.getLastDayOfWeek(d("2021-01-10 10:00"), ConversionTime.STRING));
	}

	@Test
	public void minutesToHoursAndBack() {
		// 485 = 8 × 60 + 5; hours do not wrap at 24, so 9100 gives 151h40, and a negative count
		// takes a single leading sign.
		assertEquals("08h05", ConversionTime.heureIntToString(485, "h"));
		assertEquals("00:00", ConversionTime.heureIntToString(0, ":"));
		assertEquals("24:00", ConversionTime.heureIntToString(1440, ":"));
		assertEquals("151h40", ConversionTime.heureIntToString(9100, "h"));
		assertEquals("-01h30", ConversionTime.heureIntToString(-90, "h"));
		assertEquals("02h00", ConversionTime.heureIntToString("120", "h"));
		assertEquals(485, ConversionTime.heureStringToInt("08h05", "h"));
		assertEquals(9100, ConversionTime.heureStringToInt("151h40", "h"));
		assertEquals(-90, ConversionTime.heureStringToInt("-01h30", "h"));
		// After "." the digits are minutes (9 × 60 + 30 = 570); after "," they are hundredths of
		// an hour (1.50 × 60 = 90).
		assertEquals(570, ConversionTime.heureStringToInt("9.30", "."));
		assertEquals(90, ConversionTime.heureStringToInt("1,50", ","));
		// Round trip on every 7th minute from -61 to 2999, covering negative values and values
		// past 24 hours.
		for (int minutes = -61; minutes < 3000; minutes += 7)
			assertEquals(minutes, ConversionTime.heureStringToInt(ConversionTime.heureIntToString(minutes, ":"), ":"));

		assertEquals("01h30", ConversionTime.timeToString(90, 1));
		// Mode 0 writes decimal hours; the replace lets the check pass whichever decimal separator
		// is produced.
		assertEquals("1,50", ConversionTime.timeToString(90, 0).replace('.', ','));
		assertEquals("", ConversionTime.timeToString(null, 1));

		// 14 × 60 + 30 = 870, on the day of the spring clock change.
		assertEquals(870, ConversionTime.getMinut(d("2021-03-28 14:30")));
		assertEquals("2021-03-28 14:30:00", ConversionTime.dateToString(
				ConversionTime.clearSeconds(ConversionTime.stringToDate("2021-03-28 14:30:59", "yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss"));
		// getDate takes seconds, so the date holds 1000 times that count in milliseconds.
		assertEquals(1616938200000L, ConversionTime.getDate(1616938200L).getTime());
	}

	@Test
	public void binaryDatesRoundTrip() {
		// A date alone is encoded in 13 characters, and any extra characters after them are
		// ignored on decoding.
		String bits = ConversionTime.dateStringToBinary("2024-02-29 10:15:00");
		assertEquals(13, bits.length());
		assertEquals("2024-02-29", ConversionTime.binaryToDateString(bits + "0101"));
		assertEquals("2031-12-31", ConversionTime.binaryToDateString(ConversionTime.dateStringToBinary("2031-12-31")));
		assertEquals("2010-01-01", ConversionTime.binaryToDateString(ConversionTime.dateStringToBinary("2010-01-01")));
		String withTime = ConversionTime.dateStringToBinary("2021-03-28 23:59:00", true);
		// With the time the string is 24 characters, and its first 13 still decode to the date
		// alone.
		assertEquals(24, withTime.length());
		assertEquals("2021-03-28 23:59:00", ConversionTime.binaryToDateString(withTime, true));
		assertEquals("2021-03-28", ConversionTime.binaryToDateString(withTime.substring(0, 13)));
	}
}

package fr.bradevio.conversion;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Conversions de dates et de durées utilisées par toute l'application.
 * <ul>
 * <li>base de données : "yyyy-MM-dd" et "yyyy-MM-dd HH:mm:ss"</li>
 * <li>écrans : "dd/MM/yyyy", heures "HHhmm"</li>
 * <li>activités et durées : minutes (0 à 1440 pour une heure du jour)</li>
 * </ul>
 * Les calculs de jours se font dans le fuseau par défaut (Europe/Paris, fixé par
 * Transport.init) et comptent des jours de calendrier, pas des tranches de 24 h.
 */
public class ConversionTime {

	/** Type de retour de getFirstDayOfMonth & co : chaîne "dd/MM/yyyy" */
	public static final int STRING = 0;
	/** Type de retour de getFirstDayOfMonth & co : objet Date */
	public static final int DATE = 1;
	/** Semaines commençant le dimanche pour getWeek(Date, int) */
	public static final int SUNDAY_START = Calendar.SUNDAY;

	private static final String FORMAT_DB = "yyyy-MM-dd";
	private static final String FORMAT_DB_HEURE = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_FR = "dd/MM/yyyy";
	private static final String FORMAT_FR_HEURE = "dd/MM/yyyy HH:mm:ss";

	/** Origine des dates binaires sur 13 bits (nombre de jours depuis le 01/01/2010) */
	private static final long BINARY_ORIGIN = utc("2010-01-01");
	/**
	 * 86,400,000 ms in one day.
	 */
	private static final long MS_JOUR = 24L * 60 * 60 * 1000;

	// ------------------------------------------------------------------ dates <-> chaînes

	/**
	 * Formate une date ; une date nulle donne une chaîne vide
	 */
	public static String dateToString(Date date, String format) {
		return dateToString(date, format, "");
	}

	/**
	 * Formate une date ; une date nulle donne defaultValue
	 */
	public static String dateToString(Date date, String format, String defaultValue) {
		if (date == null)
			return defaultValue;
		// The date is formatted in the default time zone.
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * Lit une date au format donné ; null si la chaîne est vide ou illisible
	 */
	public static Date stringToDate(String date, String format) {
		// Blank strings give null without attempting to parse.
		if (date == null || date.trim().equals(""))
			return null;
		try {
			// The parse is lenient and stops at the end of the pattern. "2024-05-01 10:00:00" read
			// with "yyyy-MM-dd" gives midnight, and "31/02/2024" rolls over to 2 March.
			return new SimpleDateFormat(format).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Même lecture que stringToDate (dates facultatives : échéances, bornes de rapport)
	 */
	public static Date stringToDate2(String date, String format) {
		return stringToDate(date, format);
	}

	/** Date -> "yyyy-MM-dd" */
	public static String dateToStringDb(Date date) {
		return dateToString(date, FORMAT_DB);
	}

	/** Date -> "dd/MM/yyyy" */
	public static String dateToStringFr(Date date) {
		return dateToString(date, FORMAT_FR);
	}

	/** "yyyy-MM-dd" (ou plus long) -> Date à minuit */
	public static Date stringToDateDb(String date) {
		return stringToDate(date, FORMAT_DB);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> Date si heure vaut true ; une valeur sans heure donne minuit
	 */
	public static Date stringToDateDb(String date, boolean heure) {
		// More than 10 characters means a time part is present; shorter values are read as a date
		// only.
		if (heure && date != null && date.trim().length() > 10)
			return stringToDate(date, FORMAT_DB_HEURE);
		return stringToDate(date, FORMAT_DB);
	}

	/** "dd/MM/yyyy" -> Date */
	public static Date stringToDateFr(String date) {
		return stringToDate(date, FORMAT_FR);
	}

	/**
	 * "dd/MM/yyyy HH:mm:ss" -> Date si heure vaut true ("24:00:00" donne minuit le lendemain)
	 */
	public static Date stringToDateFr(String date, boolean heure) {
		if (heure && date != null && date.trim().length() > 10)
			return stringToDate(date, FORMAT_FR_HEURE);
		return stringToDate(date, FORMAT_FR);
	}

	/**
	 * Change le format d'une date chaîne ; chaîne vide si elle ne se lit pas dans from
	 */
	public static String dateStringToFormat(String date, String from, String to) {
		// An unreadable date becomes null, then an empty string.
		return dateToString(stringToDate(date, from), to);
	}

	/**
	 * "yyyy-MM-dd[ HH:mm:ss[.0]]" -> "dd/MM/yyyy"
	 */
	public static String dateFromBDDToFrance(String date) {
		return dateFromBDDToFrance(date, false, true);
	}

	/**
	 * "yyyy-MM-dd[ HH:mm:ss[.0]]" -> "dd/MM/yyyy", suivi de " HH:mm" si heure vaut true, et
	 * de ":ss" si secondes vaut aussi true. Travaille sur le texte, sans passer par le fuseau
	 * horaire. Vide pour null ou vide ; une chaîne qui n'est pas au format base est rendue
	 * telle quelle.
	 */
	public static String dateFromBDDToFrance(String date, boolean heure, boolean secondes) {
		if (date == null)
			return "";
		date = date.trim();
		// Only the leading "yyyy-MM-dd" is checked; anything after it is read by position.
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*"))
			return date;
		String toReturn = date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
		if (heure)
			toReturn += " " + (date.length() >= 16 ? date.substring(11, 16) : "00:00")
					+ (!secondes ? "" : date.length() >= 19 ? date.substring(16, 19) : ":00");
		return toReturn;
	}

	/**
	 * "dd/MM/yyyy[ HH:mm[:ss]]" -> "yyyy-MM-dd", suivi de " HH:mm:ss" si heure vaut true.
	 * Vide pour null ou vide ; une chaîne qui n'est pas au format écran est rendue telle quelle.
	 */
	public static String dateFromFranceToBDD(String date, boolean heure) {
		if (date == null)
			return "";
		date = date.trim();
		// Checked the same way as the base format. "01/05/2024 08:30" becomes "2024-05-01
		// 08:30:00", but "01/05/2024 8:30" is too short and becomes "00:00:00".
		if (!date.matches("\\d{2}/\\d{2}/\\d{4}.*"))
			return date;
		String toReturn = date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
		if (heure) {
			String time = date.length() >= 16 ? date.substring(11, 16) : "00:00";
			toReturn += " " + time + (date.length() >= 19 ? date.substring(16, 19) : ":00");
		}
		return toReturn;
	}

	/**
	 * Date de naissance de la carte conducteur : chiffres "yyyymmdd" -> "yyyy-MM-dd"
	 */
	public static String intToDate(String date) {
		// The value is left-padded with zeros to 8 digits; "19800512" becomes "1980-05-12".
		while (date.length() < 8)
			date = "0" + date;
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/**
	 * Compare deux dates chaînes lues au même format (négatif, 0 ou positif comme compareTo)
	 */
	public static int compare(String date1, String date2, String format) {
		// A date that cannot be read gives null here and a NullPointerException.
		return stringToDate(date1, format).compareTo(stringToDate(date2, format));
	}

	/**
	 * Egalité de deux dates chaînes de la base : le jour seul, ou aussi l'heure à la seconde
	 * près si heure vaut true (un ".0" final est ignoré)
	 */
	public static boolean dateStringEquals(String date1, String date2, boolean heure) {
		if (date1 == null || date2 == null)
			return date1 == date2;
		// 10 characters cover the day and 19 reach the seconds. "2024-05-01 08:30:00.0" equals
		// "2024-05-01 08:30:00".
		int length = heure ? 19 : 10;
		date1 = date1.trim();
		date2 = date2.trim();
		return date1.substring(0, Math.min(length, date1.length()))
				.equals(date2.substring(0, Math.min(length, date2.length())));
	}

	/**
	 * Date du format binaire des tachygraphes (secondes depuis le 01/01/1970 UTC)
	 */
	public static Date getDate(long secondes) {
		// Multiplied in long, so second counts beyond the int millisecond range do not overflow.
		return new Date(secondes * 1000L);
	}

	// ------------------------------------------------------------------ dates binaires

	/**
	 * Date "yyyy-MM-dd..." -> 13 bits (jours depuis le 01/01/2010, jusqu'au 05/06/2032)
	 */
	public static String dateStringToBinary(String date) {
		return dateStringToBinary(date, false);
	}

	/**
	 * Date -> 13 bits de jour, suivis si heure vaut true de 11 bits de minutes dans le jour
	 * ("yyyy-MM-dd HH:mm:ss" -> 24 bits)
	 */
	public static String dateStringToBinary(String date, boolean heure) {
		// The input needs at least 10 characters. Both ends are UTC midnights, so rounding gives
		// whole days: "2010-01-02" gives 1.
		long jours = Math.round((utc(date.substring(0, 10)) - BINARY_ORIGIN) / (double) MS_JOUR);
		// The mask keeps 13 bits (0 to 8191), so dates outside that range wrap modulo 8192. Adding
		// 1 << 13 forces a 14th digit that is then dropped, leaving 13 zero-padded digits.
		String toReturn = Integer.toBinaryString((int) (jours & 0x1FFF) + (1 << 13)).substring(1);
		if (heure) {
			// Minutes in a day (0 to 1439) fit in 11 bits and are padded the same way: "08:30"
			// gives 510, which becomes "00111111110".
			int minutes = date.length() >= 16 ? heureStringToInt(date.substring(11, 16), ":") : 0;
			toReturn += Integer.toBinaryString(minutes + (1 << 11)).substring(1);
		}
		return toReturn;
	}

	/**
	 * Les 13 premiers bits -> "yyyy-MM-dd"
	 */
	public static String binaryToDateString(String binary) {
		return binaryToDateString(binary, false);
	}

	/**
	 * Les 13 premiers bits -> "yyyy-MM-dd", et si heure vaut true les 11 suivants (minutes)
	 * ajoutent " HH:mm:00"
	 */
	public static String binaryToDateString(String binary, boolean heure) {
		SimpleDateFormat df = new SimpleDateFormat(FORMAT_DB);
		// Formatting in UTC mirrors the encoding, so adding whole days never shifts the date.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The input needs at least 13 characters, and 24 when heure is true.
		String toReturn = df.format(new Date(BINARY_ORIGIN + Integer.parseInt(binary.substring(0, 13), 2) * MS_JOUR));
		if (heure)
			toReturn += " " + heureIntToString(Integer.parseInt(binary.substring(13, 24), 2), ":") + ":00";
		return toReturn;
	}

	/** "yyyy-MM-dd" lu comme minuit UTC, pour compter des jours sans heure d'été */
	private static long utc(String date) {
		SimpleDateFormat df = new SimpleDateFormat(FORMAT_DB);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return df.parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(date);
		}
	}

	// ------------------------------------------------------------------ heures en minutes

	/**
	 * Minutes -> "HH" + separateur + "mm", heures sur deux chiffres au moins (90, "h" ->
	 * "01h30" ; -90 -> "-01h30" ; 2000 -> "33h20")
	 */
	public static String heureIntToString(int minutes, String separateur) {
		// The sign is handled apart so the division and remainder work on a positive value. "00"
		// pads to two digits but does not cap the hours.
		int abs = Math.abs(minutes);
		DecimalFormat df = new DecimalFormat("00");
		return (minutes < 0 ? "-" : "") + df.format(abs / 60) + separateur + df.format(abs % 60);
	}

	/**
	 * Même conversion pour un nombre de minutes écrit en chaîne
	 */
	public static String heureIntToString(String minutes, String separateur) {
		// A value that is not a number throws NumberFormatException.
		return heureIntToString(Integer.parseInt(minutes.trim()), separateur);
	}

	/**
	 * "HH" + separateur + "mm" -> minutes ("08h30" -> 510, "-1h30" -> -90). Avec le
	 * séparateur "," la partie après la virgule est en centièmes d'heure ("1,50" -> 90), comme
	 * l'affichage en centièmes des rapports. Une chaîne sans séparateur est lue en heures.
	 */
	public static int heureStringToInt(String heure, String separateur) {
		heure = heure.trim();
		// The sign applies to the total, so "-1h30" gives -90 and not -30.
		boolean negatif = heure.startsWith("-");
		if (negatif)
			heure = heure.substring(1);
		int idx = heure.indexOf(separateur);
		String h = idx == -1 ? heure : heure.substring(0, idx);
		// A missing part counts as 0: "8" with "h" gives 480.
		String m = idx == -1 ? "" : heure.substring(idx + separateur.length());
		int minutes;
		// The digits after the comma are read as a decimal fraction, so "1,5" and "1,50" both give
		// 90, and "1,05" gives 63.
		if (",".equals(separateur))
			minutes = Math.round(Float.parseFloat((h.equals("") ? "0" : h) + "." + (m.equals("") ? "0" : m)) * 60);
		else
			minutes = (h.equals("") ? 0 : Integer.parseInt(h)) * 60 + (m.equals("") ? 0 : Integer.parseInt(m));
		return negatif ? -minutes : minutes;
	}

	/**
	 * Durée en minutes pour les rapports : resolution 1 -> "HHhmm", 0 -> heures en centièmes
	 * ("1,50") ; vide pour null
	 */
	public static String timeToString(Integer minutes, int resolution) {
		if (minutes == null)
			return "";
		if (resolution == 1)
			return heureIntToString(minutes.intValue(), "h");
		// Separators follow the default locale, with two decimals rounded half-even: 100 minutes
		// gives 1.67.
		return new DecimalFormat("#,###,###,##0.00").format(minutes.intValue() / 60f);
	}

	/**
	 * Minutes écoulées depuis minuit (08:30 -> 510)
	 */
	public static int getMinut(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The clock time is taken in the default time zone.
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	/**
	 * Ajoute des heures à une date chaîne de la base et la rend dans le même format
	 * ("yyyy-MM-dd" ou "yyyy-MM-dd HH:mm:ss"). Heures d'horloge : le passage à l'heure d'été ne
	 * décale pas le jour.
	 */
	public static String addHeureBDD(String date, int heures) {
		// The result keeps the input's format, chosen from its length.
		String format = date.trim().length() > 10 ? FORMAT_DB_HEURE : FORMAT_DB;
		SimpleDateFormat df = new SimpleDateFormat(format);
		// Parsing and formatting in UTC keeps the text free of daylight-saving gaps, so adding 2
		// hours always moves the written time by 2.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Computed in long so large hour counts do not overflow int.
			return df.format(new Date(df.parse(date.trim()).getTime() + heures * 3600000L));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date);
		}
	}

	// ------------------------------------------------------------------ calculs sur les dates

	/**
	 * Ajoute n jours de calendrier (l'heure d'horloge est conservée) ; null pour null
	 */
	public static Date addDay(Date date, int n) {
		// Calendar.add on DAY_OF_MONTH keeps the clock time across daylight-saving changes.
		return add(date, Calendar.DAY_OF_MONTH, n);
	}

	/**
	 * Ajoute n jours à une date chaîne et la rend dans le même format
	 */
	public static String addDay(String date, String format, int n) {
		return dateToString(addDay(stringToDate(date, format), n), format);
	}

	/**
	 * Calendar.add sur une copie de la date ; null pour null
	 */
	public static Date add(Date date, int field, int n) {
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, n);
		return cal.getTime();
	}

	/**
	 * Minuit du même jour ; null pour null
	 */
	public static Date dateTruncate(Date date) {
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Même date sans secondes ni millisecondes
	 */
	public static Date clearSeconds(Date date) {
		// No null check here: a null date throws.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Nombre de jours de calendrier de debut à fin (négatif si fin est avant debut), heures
	 * ignorées : 23:00 puis 01:00 le lendemain donnent 1
	 */
	public static int getDaysBetween(Date debut, Date fin) {
		// Local midnights can be 23 or 25 hours apart. Rounding turns 23 hours (0.96) into 1 day.
		long diff = dateTruncate(fin).getTime() - dateTruncate(debut).getTime();
		return (int) Math.round(diff / (double) MS_JOUR);
	}

	/**
	 * getDaysBetween sur deux dates chaînes lues au format donné
	 */
	public static int getNbJourBetween(String debut, String fin, String format) {
		return getDaysBetween(stringToDate(debut, format), stringToDate(fin, format));
	}

	/**
	 * Nombre de jours ouvrés (lundi à vendredi) de debut à fin, bornes comprises
	 */
	public static int getWorkday(Date debut, Date fin) {
		int count = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTruncate(debut));
		Date last = dateTruncate(fin);
		// Both bounds are included; a fin before debut gives 0.
		while (!cal.getTime().after(last)) {
			if (!isWE(cal.getTime()))
				count++;
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return count;
	}

	/**
	 * true le samedi et le dimanche
	 */
	public static boolean isWE(Date date) {
		int day = getDayOfWeek(date, false);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * Jour de la semaine : lundiPremier false -> numérotation Calendar (dimanche 1, lundi 2 ...
	 * samedi 7) ; true -> numérotation européenne (lundi 1 ... dimanche 7)
	 */
	public static int getDayOfWeek(Date date, boolean lundiPremier) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		if (lundiPremier)
			return day == Calendar.SUNDAY ? 7 : day - 1;
		return day;
	}

	/**
	 * getDayOfWeek d'une date chaîne lue au format donné
	 */
	public static int getDayOfWeek(String date, String format, boolean lundiPremier) {
		return getDayOfWeek(stringToDate(date, format), lundiPremier);
	}

	/**
	 * Nom du jour dans la langue par défaut ("lundi")
	 */
	public static String getJour(String date) {
		// The day name is in the default locale; an unreadable date gives "".
		return dateToString(stringToDate(date, FORMAT_DB), "EEEE");
	}

	/**
	 * Numéro de semaine ISO (semaines du lundi au dimanche, semaine 1 = celle du premier jeudi)
	 */
	public static int getWeek(Date date) {
		return getWeek(date, Calendar.MONDAY);
	}

	/**
	 * Numéro de semaine avec des semaines commençant le jour premierJour (SUNDAY_START)
	 */
	public static int getWeek(Date date, int premierJour) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(premierJour);
		// Requiring at least 4 days in the first week, with Monday first, is the ISO rule:
		// 2021-01-01, a Friday, falls in week 53.
		cal.setMinimalDaysInFirstWeek(4);
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Numéro de semaine ISO d'une date chaîne lue au format donné
	 */
	public static int getWeek(String date, String format) {
		return getWeek(stringToDate(date, format));
	}

	/**
	 * Mois (1 à 12) d'une date chaîne lue au format donné
	 */
	public static int getMonth(String date, String format) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(stringToDate(date, format));
		// Calendar.MONTH counts from 0.
		return cal.get(Calendar.MONTH) + 1;
	}

	/**
	 * Dernier jour premierJour (Calendar.MONDAY ...) tombant le jour même ou avant : le premier
	 * jour de la semaine qui contient la date
	 */
	public static Date getFirstDayOfPreviousWeek(Date date, int premierJour) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// At most 6 steps back. premierJour must be a Calendar day constant from 1 to 7, or this
		// loop never ends.
		while (cal.get(Calendar.DAY_OF_WEEK) != premierJour)
			cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.getTime();
	}

	/**
	 * Même calcul, rendu avec le format donné
	 */
	public static String getFirstDayOfPreviousWeek(Date date, DateFormat format, int premierJour) {
		return format.format(getFirstDayOfPreviousWeek(date, premierJour));
	}

	// ------------------------------------------------------------------ bornes de périodes
	// Les bornes gardent l'heure de la date donnée (maintenant pour null).

	/** Premier jour du mois de la date (du mois courant pour null) */
	public static Date getFirstDayOfMonth(Date date) {
		Calendar cal = calendar(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/** Dernier jour du mois de la date (du mois courant pour null) */
	public static Date getLastDayOfMonth(Date date) {
		Calendar cal = calendar(date);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/** Premier jour du mois précédent (celui de maintenant pour null) */
	public static Date getFirstDayOfPreviousMonth(Date date) {
		// Going back from 31 March clamps to the end of February, still in the previous month.
		return getFirstDayOfMonth(add(calendar(date).getTime(), Calendar.MONTH, -1));
	}

	/** Dernier jour du mois précédent (celui de maintenant pour null) */
	public static Date getLastDayOfPreviousMonth(Date date) {
		return getLastDayOfMonth(add(calendar(date).getTime(), Calendar.MONTH, -1));
	}

	/** Premier jour du mois, en chaîne "dd/MM/yyyy" (STRING) ou en Date (DATE) */
	public static Object getFirstDayOfMonth(Date date, int type) {
		return typed(getFirstDayOfMonth(date), type);
	}

	/** Dernier jour du mois, en chaîne "dd/MM/yyyy" (STRING) ou en Date (DATE) */
	public static Object getLastDayOfMonth(Date date, int type) {
		return typed(getLastDayOfMonth(date), type);
	}

	/** Lundi de la semaine, en chaîne "dd/MM/yyyy" (STRING) ou en Date (DATE) */
	public static Object getFirstDayOfWeek(Date date, int type) {
		return typed(getFirstDayOfPreviousWeek(calendar(date).getTime(), Calendar.MONDAY), type);
	}

	/** Dimanche de la semaine, en chaîne "dd/MM/yyyy" (STRING) ou en Date (DATE) */
	public static Object getLastDayOfWeek(Date date, int type) {
		// Sunday is the Monday on or before the date plus 6 days.
		return typed(addDay(getFirstDayOfPreviousWeek(calendar(date).getTime(), Calendar.MONDAY), 6), type);
	}

	/** 1er janvier, en chaîne "dd/MM/yyyy" (STRING) ou en Date (DATE) */
	public static Object getFirstDayOfYear(Date date, int type) {
		Calendar cal = calendar(date);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return typed(cal.getTime(), type);
	}

	/** 31 décembre, en chaîne "dd/MM/yyyy" (STRING) ou en Date (DATE) */
	public static Object getLastDayOfYear(Date date, int type) {
		Calendar cal = calendar(date);
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
		return typed(cal.getTime(), type);
	}

	private static Calendar calendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date == null ? new Date() : date);
		return cal;
	}

	private static Object typed(Date date, int type) {
		// Any type other than STRING returns the Date itself.
		return type == STRING ? dateToStringFr(date) : date;
	}
}

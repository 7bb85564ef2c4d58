package transpo.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Tachograph downloads built byte by byte for the tests, as the EU tachograph data dictionary
 * lays them out and the program's parsers read them: a first-generation driver card (its
 * elementary files, each behind a file id, a type and a length), and vehicle-unit downloads of
 * the first generation (TREP blocks 76 01 to 76 05) and of the second (76 21 to 76 25 made of
 * typed record arrays). Dates are seconds since 1970 (TimeReal), activity changes are the
 * 'scpaattttttttttt' words of minutes in UTC.
 */
public final class TachographFiles {

	/** Card of the driver DUPONT JEAN issued in France (nation 0x11). */
	public static final String CARD_NUMBER = "1000000000000100";
	public static final int FRANCE = 0x11;
	public static final String REGISTRATION = "AB-123-CD";
	public static final String VIN = "VF1234567890ABCDE";

	/** Activity codes of an ActivityChangeInfo (aa). */
	public static final int REST = 0, AVAILABILITY = 1, WORK = 2, DRIVING = 3;

	/**
	 * The class holds static helpers only.
	 */
	private TachographFiles() {
	}

	/** Seconds since 1970 of a UTC time "yyyy-MM-dd HH:mm". */
	public static long time(String utc) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(utc).getTime() / 1000;
		} catch (java.text.ParseException ex) {
			throw new IllegalArgumentException(utc);
		}
	}

	/** An ActivityChangeInfo of the driver slot, single driver, card inserted. */
	public static int change(int activity, int minute) {
		// The activity sits in bits 11 and 12 and the minute of the day in the low 11 bits; the
		// slot, crew and card bits stay 0. DRIVING at minute 300 (05:00) gives 3 << 11 | 300 =
		// 6444. A minute above 2047 would run into the activity bits.
		return activity << 11 | minute;
	}

	/** Writes a file in a folder of its own under the given name. */
	public static File write(File folder, String name, byte[] content) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), content);
		return file;
	}

	/** Big-endian bytes. */
	public static class Bytes {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * Writes the low size bytes of value, most significant first, and drops the higher bytes:
		 * n(0x1234, 3) gives 00 12 34 and n(0x1234, 1) gives 34.
		 */
		public Bytes n(long value, int size) {
			for (int i = size - 1; i >= 0; i--)
				out.write((int) (value >> (8 * i)));
			return this;
		}

		/**
		 * ByteArrayOutputStream keeps the low 8 bits of each value, so 0xFF writes a single byte.
		 */
		public Bytes b(int... values) {
			for (int value : values)
				out.write(value);
			return this;
		}

		/** Text in size bytes, padded with spaces. */
		public Bytes s(String text, int size) {
			byte[] padded = new byte[size];
			Arrays.fill(padded, (byte) ' ');
			// Characters outside ISO-8859-1 become '?', and a longer text is cut to size.
			byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(bytes, 0, padded, 0, Math.min(size, bytes.length));
			out.write(padded, 0, size);
			return this;
		}

		/** A Name: code page 1 and 35 characters. */
		public Bytes name(String text) {
			// This is 36 bytes in all.
			return b(1).s(text, 35);
		}

		public Bytes zeros(int size) {
			out.write(new byte[size], 0, size);
			return this;
		}

		public Bytes add(byte[] bytes) {
			out.write(bytes, 0, bytes.length);
			return this;
		}

		public int size() {
			return out.size();
		}

		public byte[] get() {
			return out.toByteArray();
		}
	}

	// ------------------------------------------------------------------ driver card

	/** One elementary file as a card download stores it: file id, type (0 data), length, data. */
	private static void ef(Bytes file, int id, byte[] data) {
		// A 5-byte header goes before the data: id on 2 bytes, type on 1, length on 2.
		file.n(id, 2).b(0).n(data.length, 2).add(data);
	}

	/** A day record of the cyclic activity buffer. */
	private static byte[] day(int previousLength, String date, int distance, int... changes) {
		// The 12-byte header holds the previous record length, the record's own length, the date
		// at 00:00 UTC on 4 bytes, a counter of 1 and the distance. Then come 2 bytes per change,
		// so five changes give 22 bytes and four give 20.
		Bytes day = new Bytes().n(previousLength, 2).n(12 + 2 * changes.length, 2).n(time(date + " 00:00"), 4).n(1, 2).n(distance, 2);
		for (int change : changes)
			day.n(change, 2);
		return day.get();
	}

	/** The day after a "yyyy-MM-dd" day. */
	public static String next(String day) {
		return java.time.LocalDate.parse(day).plusDays(1).toString();
	}

	/**
	 * A first-generation driver card of DUPONT JEAN with two days of activity (11 and 12 March
	 * 2024, last activity at 11:00 UTC on the 12th), one event, one vehicle used (REGISTRATION)
	 * and two places.
	 */
	public static byte[] driverCard() {
		return driverCard("2024-03-11");
	}

	/** The same card with its two days of activity on first and the day after. */
	public static byte[] driverCard(String first) {
		return driverCard(first, CARD_NUMBER);
	}

	/** The same card under another number (its last two digits: replacement and renewal). */
	public static byte[] driverCard(String first, String cardNumber) {
		return driverCard(first, cardNumber, "DUPONT", 2);
	}

	/**
	 * A card of another driver (surname) with days of activity from first on, those of the two
	 * days above in turn: 7 hours of work and 250 km, then 5 hours and 180 km.
	 */
	public static byte[] driverCard(String first, String cardNumber, String surname, int days) {
		Bytes file = new Bytes();
		ef(file, 0x0002, new byte[25]);
		ef(file, 0x0005, new byte[8]);
		// A day takes at most 22 bytes, so 24 a day always holds the records; Arrays.copyOf pads
		// the unused end with zeros. Two days fill 42 of 48.
		int activityLength = 24 * days;
		// application identification: driver card, structure version, 1 event and 1 fault per
		// type, the activity buffer length, 2 vehicle records, 2 place records
		ef(file, 0x0501, new Bytes().b(1).n(0, 2).b(1, 1).n(activityLength, 2).n(2, 2).b(2).get());
		ef(file, 0xC100, new byte[194]);
		ef(file, 0xC108, new byte[194]);
		ef(file, 0x0520, new Bytes().b(FRANCE).s(cardNumber, 16).name("PREFECTURE DU RHONE").n(time("2020-01-01 00:00"), 4)
				.n(time("2020-01-01 00:00"), 4).n(time("2030-01-01 00:00"), 4).name(surname).name("JEAN").b(0x19, 0x80, 0x05, 0x04)
				.s("fr", 2).get());
		ef(file, 0x050E, new Bytes().n(time("2024-02-01 08:00"), 4).get());
		ef(file, 0x0521, new Bytes().name("PREFECTURE DU RHONE").b(FRANCE).s("LIC123", 16).get());
		// events: one power supply interruption, then the empty records of the other types
		ef(file, 0x0502, new Bytes().b(0x05).n(time(first + " 03:00"), 4).n(time(first + " 03:10"), 4).b(FRANCE, 1)
				.s(REGISTRATION, 13).zeros(5 * 24).get());
		ef(file, 0x0503, new byte[2 * 24]);
		Bytes records = new Bytes();
		// newest is the offset of the last record added, and each record's previous length is its
		// distance from that one: 0 for the first, 22 for the second.
		int newest = 0, odometer = 10000;
		String last = first;
		for (int i = 0; i < days; i++) {
			last = i == 0 ? first : next(last);
			byte[] record = i % 2 == 0
					? day(records.size() - newest, last, 250, change(REST, 0), change(DRIVING, 300), change(WORK, 480), change(DRIVING, 540),
							change(REST, 720))
					: day(records.size() - newest, last, 180, change(REST, 0), change(DRIVING, 360), change(WORK, 600), change(REST, 660));
			newest = records.size();
			// The odometer adds each day's distance, so two days go from 10000 to 10430.
			odometer += i % 2 == 0 ? 250 : 180;
			records.add(record);
		}
		byte[] cyclic = Arrays.copyOf(records.get(), activityLength);
		// These are the buffer pointers: the oldest record at 0, the newest at the offset of the
		// last day.
		ef(file, 0x0504, new Bytes().n(0, 2).n(newest, 2).add(cyclic).get());
		// One vehicle record runs from 10000 km to the odometer above, used from 05:00 on the
		// first day to 11:00 on the last.
		ef(file, 0x0505, new Bytes().n(0, 2).n(10000, 3).n(odometer, 3).n(time(first + " 05:00"), 4).n(time(last + " 11:00"), 4)
				.b(FRANCE, 1).s(REGISTRATION, 13).n(1, 2).zeros(31).get());
		// Two place records: the begin on the first day at 10000, the end on the last day at the
		// final odometer.
		ef(file, 0x0506, new Bytes().b(1).n(time(first + " 05:00"), 4).b(0, FRANCE, 0).n(10000, 3).n(time(last + " 11:00"), 4)
				.b(1, FRANCE, 0).n(odometer, 3).get());
		ef(file, 0x0507, new byte[19]);
		ef(file, 0x0508, new byte[46]);
		ef(file, 0x0522, new byte[56 * 5]);
		return file.get();
	}

	/** A company card with two company activity records (locks of REGISTRATION). */
	public static byte[] companyCard() {
		Bytes file = new Bytes();
		ef(file, 0x0002, new byte[25]);
		ef(file, 0x0005, new byte[8]);
		ef(file, 0x0501, new Bytes().b(4).n(0, 2).n(2, 2).get());
		ef(file, 0xC100, new byte[194]);
		ef(file, 0xC108, new byte[194]);
		ef(file, 0x0520, new byte[139]);
		Bytes activity = new Bytes().n(1, 2);
		// Two records, on 1 and 12 March, each for DUPONT's card on REGISTRATION at 08:00.
		for (String day : new String[] { "2024-03-01", "2024-03-12" })
			activity.b(1).n(time(day + " 08:00"), 4).b(1, FRANCE).s(CARD_NUMBER, 16).b(FRANCE, 1).s(REGISTRATION, 13)
					.n(time(day + " 00:00"), 4).n(time(day + " 08:00"), 4);
		ef(file, 0x050D, activity.get());
		return file.get();
	}

	// ------------------------------------------------------------------ vehicle unit, generation 1

	/** A FullCardNumber of a driver card (type 1). */
	private static Bytes driverCardNumber(Bytes out) {
		return out.b(1, FRANCE).s(CARD_NUMBER, 16);
	}

	/** An absent card: a FullCardNumber filled with 0xFF. */
	private static Bytes noCard(Bytes out) {
		// 18 bytes: card type, nation and 16 characters of number.
		for (int i = 0; i < 18; i++)
			out.b(0xFF);
		return out;
	}

	/** A TREP 02 block: one day of activity with the insertion of DUPONT's card. */
	private static byte[] vuDay(String date, int odometer, String inserted, String withdrawn, int... changes) {
		// DUPONT's card goes in at odometer - 250 and comes out at odometer, the value given for
		// the day.
		Bytes day = new Bytes().b(0x76, 0x02).n(time(date + " 00:00"), 4).n(odometer, 3);
		day.n(1, 2).name("DUPONT").name("JEAN");
		driverCardNumber(day).n(time("2030-01-01 00:00"), 4).n(time(inserted), 4).n(odometer - 250, 3).b(0).n(time(withdrawn), 4)
				.n(odometer, 3).zeros(19).b(0);
		day.n(changes.length, 2);
		for (int change : changes)
			day.n(change, 2);
		// no place record, no specific condition, signature
		return day.b(0).n(0, 2).zeros(128).get();
	}

	/**
	 * A first-generation vehicle-unit download of REGISTRATION: overview with one company lock,
	 * the 11 and 12 March 2024 with DUPONT driving, one power supply interruption event, one minute
	 * of detailed speed going over 90 km/h, and the technical data with one periodic inspection.
	 * The download itself is on 12 March 2024 at 18:00 UTC.
	 */
	public static byte[] vehicleUnitG1() {
		return vehicleUnitG1("2024-03-11", "2024-03-12 18:00",
				vuDay("2024-03-11", 10250, "2024-03-11 05:00", "2024-03-11 12:00", change(REST, 0), change(DRIVING, 300),
						change(WORK, 480), change(DRIVING, 540), change(REST, 720)),
				vuDay("2024-03-12", 10430, "2024-03-12 06:00", "2024-03-12 11:00", change(REST, 0), change(DRIVING, 360),
						change(WORK, 600), change(REST, 660)));
	}

	/**
	 * The same download of the days from first on, one a day, each closed on the odometer given,
	 * with DUPONT driving from 06:00 to 10:00; downloaded at 18:00 UTC on the last day.
	 */
	public static byte[] vehicleUnitG1(String first, int... odometers) {
		// Days follow each other from first. With no odometer there is no day, and the download is
		// at 18:00 on first. ("2024-03-11", 10250, 10430) covers 11 and 12 March and is downloaded
		// at 2024-03-12 18:00.
		byte[][] days = new byte[odometers.length][];
		String day = first;
		for (int i = 0; i < odometers.length; i++) {
			if (i > 0)
				day = next(day);
			days[i] = vuDay(day, odometers[i], day + " 06:00", day + " 11:00", change(REST, 0), change(DRIVING, 360),
					change(WORK, 600), change(REST, 660));
		}
		return vehicleUnitG1(first, day + " 18:00", days);
	}

	private static byte[] vehicleUnitG1(String first, String download, byte[]... days) {
		Bytes file = new Bytes();
		// overview
		file.b(0x76, 0x01).zeros(194 + 194).s(VIN, 17).b(FRANCE, 1).s(REGISTRATION, 13).n(time(download), 4)
				.n(time(first + " 00:00"), 4).n(time(download), 4).b(0x00).n(time("2024-02-01 08:00"), 4);
		file.b(2, FRANCE).s("C000000000000100", 16).name("TRANSPORTS TEST");
		file.b(1).n(time("2024-03-01 08:00"), 4).n(time(download), 4).name("TRANSPORTS TEST").name("1 RUE DE LA GARE")
				.b(2, FRANCE).s("C000000000000100", 16);
		file.b(0).zeros(128);
		// activities
		for (byte[] day : days)
			file.add(day);
		// events and faults: no fault, one power supply interruption, no over speeding, no time
		// adjustment
		file.b(0x76, 0x03).b(0).b(1).b(0x05, 1).n(time("2024-03-11 03:00"), 4).n(time("2024-03-11 03:10"), 4);
		// All four card numbers of the event read as absent.
		noCard(noCard(noCard(noCard(file)))).b(0);
		file.n(time("2024-03-01 08:00"), 4).n(time("2024-03-01 08:00"), 4).b(0).b(0).b(0).zeros(128);
		// detailed speed: one minute at 80 km/h with 10 seconds at 95
		file.b(0x76, 0x04).n(1, 2).n(time("2024-03-11 07:00"), 4);
		// Seconds 20 to 29 give 10 seconds at 95.
		for (int second = 0; second < 60; second++)
			file.b(second >= 20 && second < 30 ? 95 : 80);
		file.zeros(128);
		// technical data: identification, paired sensor, one periodic inspection
		file.b(0x76, 0x05).name("TACHO MAKER").name("1 RUE DES CAPTEURS").s("PART-1", 16).n(1234, 4).b(0x03, 0x20, 0x06, 0x21)
				.s("0101", 4).n(time("2020-01-01 00:00"), 4).n(time("2020-01-01 00:00"), 4).s("e1-84", 8);
		file.zeros(8).s("e1-85", 8).n(time("2020-01-01 00:00"), 4);
		file.b(1).b(4).name("GARAGE DU CENTRE").name("2 AVENUE DU PORT").b(3, FRANCE).s("W000000000000100", 16)
				.n(time("2026-01-01 00:00"), 4).s(VIN, 17).b(FRANCE, 1).s(REGISTRATION, 13).n(8000, 2).n(8000, 2).n(3200, 2)
				.s("315/80R22.5", 15).b(90).n(9000, 3).n(9000, 3).n(time("2024-01-10 10:00"), 4).n(time("2024-01-10 10:00"), 4)
				.n(time("2026-01-10 00:00"), 4);
		return file.zeros(128).get();
	}

	// ------------------------------------------------------------------ vehicle unit, generation 2

	/** A record array: record type, record size, number of records, the records. */
	private static Bytes records(Bytes out, int type, int size, byte[]... records) {
		// Each record is cut or zero-padded to size. With no records, only the 5-byte header is
		// written.
		out.b(type).n(size, 2).n(records.length, 2);
		for (byte[] record : records)
			out.add(Arrays.copyOf(record, size));
		return out;
	}

	/** A FullCardNumberAndGeneration of DUPONT's driver card, second generation. */
	private static byte[] driverCardG2() {
		// 19 bytes: the 18 of the card number and a generation byte of 2.
		return driverCardNumber(new Bytes()).b(2).get();
	}

	private static byte[] g2Day(String date, int odometer, String inserted, String withdrawn, int... changes) {
		Bytes day = new Bytes().b(0x76, 0x22);
		records(day, 0x06, 4, new Bytes().n(time(date + " 00:00"), 4).get());
		records(day, 0x05, 3, new Bytes().n(odometer, 3).get());
		// The data fill all 131 bytes: two names of 36, the card's 19, then 4+4+3+1+4+3+20+1.
		records(day, 0x0D, 131, new Bytes().name("DUPONT").name("JEAN").add(driverCardG2()).n(time("2030-01-01 00:00"), 4)
				.n(time(inserted), 4).n(odometer - 250, 3).b(0).n(time(withdrawn), 4).n(odometer, 3).zeros(20).b(0).get());
		byte[][] words = new byte[changes.length][];
		for (int i = 0; i < changes.length; i++)
			words[i] = new Bytes().n(changes[i], 2).get();
		// There is one 2-byte record per activity change.
		records(day, 0x01, 2, words);
		records(day, 0x1C, 41);
		records(day, 0x09, 5);
		return records(day, 0x08, 64, new byte[64]).get();
	}

	/**
	 * A second-generation vehicle-unit download of REGISTRATION with the same days, card
	 * insertions, event and speed as vehicleUnitG1, and one periodic inspection on 10 January 2024.
	 */
	public static byte[] vehicleUnitG2() {
		Bytes file = new Bytes().b(0x76, 0x21);
		records(file, 0x04, 204, new byte[204]);
		records(file, 0x0F, 204, new byte[204]);
		records(file, 0x0A, 17, new Bytes().s(VIN, 17).get());
		records(file, 0x0B, 14, new Bytes().b(1).s(REGISTRATION, 13).get());
		records(file, 0x03, 4, new Bytes().n(time("2024-03-12 18:00"), 4).get());
		records(file, 0x13, 8, new Bytes().n(time("2024-03-11 00:00"), 4).n(time("2024-03-12 18:00"), 4).get());
		records(file, 0x02, 1, new byte[1]);
		// The data fill exactly 59 bytes: 4 + 2 + 16 + 1 + 36.
		records(file, 0x14, 59, new Bytes().n(time("2024-02-01 08:00"), 4).b(2, FRANCE).s("C000000000000100", 16).b(2)
				.name("TRANSPORTS TEST").get());
		// The data fill exactly 99 bytes: 4 + 4 + 36 + 36 + 2 + 16 + 1.
		records(file, 0x10, 99, new Bytes().n(time("2024-03-01 08:00"), 4).n(time("2024-03-12 18:00"), 4).name("TRANSPORTS TEST")
				.name("1 RUE DE LA GARE").b(2, FRANCE).s("C000000000000100", 16).b(2).get());
		records(file, 0x11, 32);
		records(file, 0x08, 64, new byte[64]);
		file.add(g2Day("2024-03-11", 10250, "2024-03-11 05:00", "2024-03-11 12:00", change(REST, 0), change(DRIVING, 300),
				change(WORK, 480), change(DRIVING, 540), change(REST, 720)));
		file.add(g2Day("2024-03-12", 10430, "2024-03-12 06:00", "2024-03-12 11:00", change(REST, 0), change(DRIVING, 360),
				change(WORK, 600), change(REST, 660)));
		file.b(0x76, 0x23);
		records(file, 0x18, 90);
		Bytes event = new Bytes().b(0x05, 1).n(time("2024-03-11 03:00"), 4).n(time("2024-03-11 03:10"), 4);
		// Four card slots, each 18 bytes of 0xFF followed by one more 0xFF.
		for (int slot = 0; slot < 4; slot++)
			noCard(event).b(0xFF);
		// The data fill exactly 91 bytes: 1 + 1 + 4 + 4 + 4 × 19 + 1 + 4.
		records(file, 0x15, 91, event.b(0).zeros(4).get());
		records(file, 0x1B, 32);
		records(file, 0x1E, 99);
		records(file, 0x08, 64, new byte[64]);
		Bytes speed = new Bytes().n(time("2024-03-11 07:00"), 4);
		for (int second = 0; second < 60; second++)
			speed.b(second >= 20 && second < 30 ? 95 : 80);
		file.b(0x76, 0x24);
		// 4 bytes of time and 60 speeds fill the 64 bytes.
		records(file, 0x12, 64, speed.get());
		records(file, 0x08, 64, new byte[64]);
		file.b(0x76, 0x25);
		// The data fill exactly 126 bytes: 36 + 36 + 16 + 4 × 5 + 16 + 2.
		records(file, 0x19, 126, new Bytes().name("TACHO MAKER").name("1 RUE DES CAPTEURS").s("PART-2", 16).n(1234, 4)
				.b(0x03, 0x20, 0x06, 0x21).s("0201", 4).n(time("2020-01-01 00:00"), 4).n(time("2020-01-01 00:00"), 4).s("e1-86", 16)
				.b(2, 0).get());
		// The data fill only 167 of the 222 bytes, and records pads the rest with zeros.
		records(file, 0x0C, 222, new Bytes().b(4).name("GARAGE DU CENTRE").name("2 AVENUE DU PORT").b(3, FRANCE)
				.s("W000000000000100", 16).n(time("2026-01-01 00:00"), 4).s(VIN, 17).b(FRANCE, 1).s(REGISTRATION, 13).n(8000, 2)
				.n(8000, 2).n(3200, 2).s("315/80R22.5", 15).b(90).n(9000, 3).n(9000, 3).n(time("2024-01-10 10:00"), 4)
				.n(time("2024-01-10 10:00"), 4).n(time("2026-01-10 00:00"), 4).get());
		return records(file, 0x08, 64, new byte[64]).get();
	}
}

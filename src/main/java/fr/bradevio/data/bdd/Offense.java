/*
 * Holds one offence record (driver, day, time, code, measured threshold and a brute flag) and
 * moves it between three forms. insert() writes a row of t_infractions, getSQLInsert() builds a
 * tab-separated line, and write() and read() handle a compact binary record. write() emits a
 * three-byte header followed by a payload, and read() expects just that payload, starting with the
 * date bits. The constructors differ in which fields they fill: one pair identifies the offence by
 * driverId and code, the other by last and first name with a designation.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.SQLException;

import transpo.system.TimsLogger;

public class Offense extends MainElement {

	/**
	 * Tag byte that write() puts first, ahead of each offence record.
	 */
	public static int OFFSET = 0x77;

	/**
	 * Display labels for the driving, rest and working-time rules.
	 */
	public final static String designCC = "Conduite continue max (CC)";
	public final static String designCJMax = "Conduite journaliere maximale (CJ)";
	public final static String designCJTolere = "CJ toléré";
	public final static String designCHMax = "Conduite hebdomadaire max (CH)";
	public final static String designCBHMax = "Conduite sur 2 semaines max (C2S)";
	public final static String designRJMin = "Repos journalier min (RJ)";
	public final static String designRJTolere = "RJ toléré";
	public final static String designRHMin = "Repos hebdomadaire min (RH)";
	public final static String designRHRed = "2 repos hebdomadaire réduit";
	public final static String designTEJMax = "TE journalier max (TEJ)";
	public final static String designTEJTolere = "TEJ toléré";
	public final static String designTEHMax = "TE hebdomadaire max (TEH) grands routiers";
	public final static String designTEBHMax = "TE sur 2 semaines (TE2S) max";
	public final static String designTEC1 = "TE continue 6h";
	public final static String designTEC2 = "TE continue 9h";

	private int driverId = 0;
	private String lastName = null;
	private String firstName = null;
	/**
	 * Kept as the first 10 characters of the given day string. insert() parses it with
	 * java.sql.Date.valueOf, so it must be in yyyy-mm-dd form.
	 */
	private String date = null;
	/**
	 * write() stores it in 11 bits, so only values from 0 to 2047 survive the round trip through
	 * read().
	 */
	private int time = 0;
	private String code = null;
	private String maxThreshold = null;
	private String threshold = null;
	private String designation = null;
	/**
	 * Stored as 1 or 0 in the database, in the binary record and in the getSQLInsert() line.
	 */
	private boolean brute = false;

	public Offense() {
	}

	public Offense(int cleCond, String dateJour, int heure, String cleInfra, String seuilInfra, String seuilT, String design, boolean brute) {
		this.driverId = cleCond;
		// substring(0, 10) throws on a day string shorter than 10 characters; the same holds in
		// every constructor.
		this.date = dateJour.substring(0, 10);
		this.time = heure;
		this.code = cleInfra;
		this.threshold = seuilInfra;
		this.designation = design;
		this.maxThreshold = seuilT;
		this.brute = brute;
	}

	public Offense(int cleCond, String dateJour, int heure, String cleInfra, String seuilInfra, boolean brute) {
		this.driverId = cleCond;
		this.date = dateJour.substring(0, 10);
		this.time = heure;
		this.code = cleInfra;
		this.threshold = seuilInfra;
		this.brute = brute;
	}

	public Offense(String dateJour, int heure, String designInfra, String seuilT, String seuilInfra, String nom, String prenom, boolean brute) {
		this.date = dateJour.substring(0, 10);
		this.time = heure;
		this.designation = designInfra;
		this.threshold = seuilInfra;
		this.lastName = nom;
		this.firstName = prenom;
		this.maxThreshold = seuilT;
		this.brute = brute;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public int getTime() {
		return time;
	}

	public String getThreshold() {
		return threshold;
	}

	public String getMaxThreshold() {
		return maxThreshold;
	}

	public String getDesignation() {
		return designation;
	}

	public boolean getBrute() {
		return brute;
	}

	public void affiche() {
		TimsLogger.info("Cle conducteur : " + this.getDriverId() + "\tCle infraction : " + this.getCode() + ", jour infraction : " + this.getDate() + ", heure infraction : " + this.getTime() + ", seuil infraction : " + this.getThreshold());
	}

	public String getSQLInsert() {
		String sBrut = "0";
		if (getBrute()) {
			sBrut = "1";
		}
		// Field order matches the insert() columns after the key: driver, date, time, code,
		// threshold, brute.
		String sql = this.getDriverId() + "\t" + this.getDate() + "\t" + this.getTime() + "\t" + this.getCode() + "\t" + this.getThreshold() + "\t" + sBrut;
		return sql;
	}

	// Insertion dans la base de données des infractions
	public void insert() {
		String sql = "";
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// Oracle needs the DATE column quoted and takes the key from a sequence. On MySQL the
			// date column name comes from BddTransport.getChampDate().
			sql = "INSERT INTO t_infractions (CLE,CLE_CHAUFFEUR,\"DATE\", HEURE_DEPASSEMENT , NUM_INFRACTIONS ,SEUIL_CONSTATE, BRUTE ) VALUES (GEN_T_INFRACTIONS.nextval,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO t_infractions (CLE_CHAUFFEUR," + BddTransport.getChampDate() + ", HEURE_DEPASSEMENT , NUM_INFRACTIONS ,SEUIL_CONSTATE, BRUTE ) VALUES (?,?,?,?,?,?)";
		}

		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			// Date.valueOf accepts only yyyy-mm-dd text. Other input raises
			// IllegalArgumentException, which propagates to the caller.
			statement.setDate(2, Date.valueOf(date));
			statement.setObject(3, time, java.sql.Types.INTEGER);
			statement.setObject(4, code, java.sql.Types.VARCHAR);
			statement.setObject(5, threshold, java.sql.Types.INTEGER);
			statement.setObject(6, brute, java.sql.Types.INTEGER);

			statement.executeUpdate();

			statement.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public byte[] write(OutputStream out) {
		try {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();

			String activite = ConversionTime.dateStringToBinary(date);

			// Adding 2^11 forces a leading 1, so the binary string has 12 digits; dropping that 1
			// leaves the time zero-padded to 11 bits. For time 5, 2053 is 100000000101, so
			// 00000000101 is appended.
			activite += Integer.toBinaryString(time + (int) Math.pow(2, 11)).substring(1);

			// Packs the first 24 bits into three bytes. read() takes bits 13 to 23 as the time, so
			// the date part fills the first 13.
			for (int x = 0; x < 3; x++) {
				tmp.write(Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
			}

			tmp.write(brute ? 1 : 0);
			// write(int) keeps only the low 8 bits, so code and threshold must stay under 256
			// bytes to be read back. getBytes() uses the platform default charset.
			tmp.write(code.getBytes().length);
			tmp.write(code.getBytes());

			tmp.write(threshold.getBytes().length);
			tmp.write(threshold.getBytes());

			// The header is the tag, then tmp.size() / 255 + 1, then the low byte of the size. A
			// 20-byte payload gives 0x77, 1, 20, and a 300-byte payload gives 0x77, 2, 44.
			out.write((byte) OFFSET);
			out.write((byte) (tmp.size() / 255 + 1));
			out.write((byte) (tmp.size()));
			tmp.writeTo(out);

			// Returns the payload without the three header bytes. On any exception it logs and
			// returns null, possibly after part of the output was already written.
			return tmp.toByteArray();
		} catch (Exception ex) {
			TimsLogger.error("#Offenses.write# " + ex);
		}
		return null;
	}

	public void read(byte[] fileBuffer) {
		String tmp = "";

		for (int x = 0; x < 3; x++) {
			// Rebuilds each signed byte as an 8-digit binary string: a negative byte first gets
			// 0x100 added, then 0x100 is added again and its leading 1 dropped. Byte -1 becomes
			// 255, then 0x1FF, and finally 11111111.
			tmp += Integer.toBinaryString(0x100 + (fileBuffer[x] < 0 ? (fileBuffer[x] + 0x100) : fileBuffer[x])).substring(1);
		}

		date = ConversionTime.binaryToDateString(tmp);
		time = Integer.parseInt(tmp.substring(13, 24), 2);

		// Only the exact value 1 counts as true, which is what write() emits for a set flag.
		brute = fileBuffer[3] == 1;

		// Byte 4 holds the code length and the code starts at byte 5. String indexes stand in for
		// byte offsets, which holds when each byte decodes to one character.
		this.code = new String(fileBuffer).substring(5, (5 + fileBuffer[4]));
		// threshold follows the code: one length byte, then its bytes
		threshold = new String(fileBuffer).substring(5 + (fileBuffer[4]) + 1, 5 + (fileBuffer[4]) + 1 + (fileBuffer[5 + fileBuffer[4]]));
	}
}

/*
 * Holds one vehicle-unit activity (its times, type, card and driving state, reader, day and
 * vehicle) and converts it between database rows in t_activite_uev, a packed 4-byte form and a
 * 6-byte file record. An activity is filled from fields, from a query in load, or from 4 packed
 * bytes through the byte-array constructor. toCondensed and fromCondensed pack and unpack whole
 * lists at 4 bytes per activity, and fromCondensed takes the day and vehicle from a JourUEV.
 * insert and both delete methods use the parent's connection, and the instance methods also share
 * the parent's statement field.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class UevActivity extends Activite {
	/**
	 * Same value that write emits as the first header byte of each file record.
	 */
	public final static int OFFSET = 49;

	private int cleVehicule;

	private String dateJour;
	public final static String table = "t_activite_uev";

	public UevActivity() {
		super();
	}

	public UevActivity(int cleVehicule, int cleType, String description, String couleur, int heureDebut, int heureFin,
			int duree, String etatCarte, String etatConduite, String lecteur, String dateJour) {
		super();
		this.cleVehicule = cleVehicule;
		this.cleType = cleType;
		this.description = description;
		this.couleur = couleur;
		this.heureDebut = heureDebut;
		this.heureFin = heureFin;
		this.duree = duree;
		this.etatCarte = etatCarte;
		this.etatConduite = etatConduite;
		this.lecteur = lecteur;
		this.dateJour = dateJour;
	}

	/**
	 * Day and vehicle are set here because the packed bytes carry neither.
	 */
	public UevActivity(byte[] one, String date, int vehicleId) {
		super();
		this.dateJour = date;
		this.cleVehicule = vehicleId;
		loadCondensedRepresentation(one);
	}

	public void setActivite(int cleVehicule, int cleType, String description, String couleur, int heureDebut,
			int heureFin, int duree, String etatCarte, String etatConduite, String lecteur, String dateJour) {
		this.cleVehicule = cleVehicule;
		this.cleType = cleType;
		this.description = description;
		this.couleur = couleur;
		this.heureDebut = heureDebut;
		this.heureFin = heureFin;
		this.duree = duree;
		this.etatCarte = etatCarte;
		this.etatConduite = etatConduite;
		this.lecteur = lecteur;
		this.dateJour = dateJour;

	}

	public void clone(UevActivity activ) {
		this.cleVehicule = activ.getCleVehicule();
		this.cleType = activ.getCleType();
		this.description = activ.getDescription();
		this.couleur = activ.getCouleur();
		this.heureDebut = activ.getHeureDebut();
		this.heureFin = activ.getHeureFin();
		this.duree = activ.getDuree();
		this.etatCarte = activ.getEtatCarte();
		this.etatConduite = activ.getEtatConduite();
		this.lecteur = activ.getLecteur();
		this.dateJour = activ.getDateJour();

	}

	/**
	 * Packs the activity into 32 bits: start (11), end (11), type (5), two zero bits, reader,
	 * driving state and card state (1 each).
	 */
	public byte[] getCondensedRepresentation() {
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		// Adding 2^11 forces a leading 1 so toBinaryString returns 12 digits, and substring(1)
		// leaves exactly 11 zero-padded bits; e.g. 5 gives 2053, "100000000101", then
		// "00000000101". Values must stay below 2048, or the string grows and every later field
		// shifts.
		String activite = Integer.toBinaryString(heureDebut + (int) Math.pow(2, 11)).substring(1);
		activite += Integer.toBinaryString(heureFin + (int) Math.pow(2, 11)).substring(1);
		activite += Integer.toBinaryString(cleType + (int) Math.pow(2, 5)).substring(1);
		activite += "00";
		// Any reader other than CONVOYEUR, null included, is stored as 0 and reads back as
		// CONDUCTEUR.
		activite += "CONVOYEUR".equals(lecteur) ? "1" : "0";
		// SEUL and INCONNU both give 0. On load, this bit is combined with the card bit to pick
		// one of four driving states.
		activite += ("SEUL".equals(etatConduite) || "INCONNU".equals(etatConduite)) ? "0" : "1";
		activite += ("INSEREE".equals(etatCarte)) ? "0" : "1";
		for (int x = 0; x < 4; x++) {
			tmp.write(Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
		}
		return tmp.toByteArray();
	}

	/**
	 * Needs at least 4 bytes, uses only the first 4, and always returns true.
	 */
	public boolean loadCondensedRepresentation(byte[] buffer) {
		String tmp = "";
		for (int x = 0; x < 4; x++) {
			// A signed byte is mapped to 0..255, then 256 is added and the leading digit dropped
			// to get 8 bits; e.g. -1 becomes 255, then 511, then "11111111".
			tmp += Integer.toBinaryString(256 + (buffer[x] < 0 ? buffer[x] + 256 : buffer[x])).substring(1);
		}
		// Offsets mirror getCondensedRepresentation. Bits 27 and 28 are skipped, and duration is
		// recomputed from the two times.
		heureDebut = Integer.parseInt(tmp.substring(0, 11), 2);
		heureFin = Integer.parseInt(tmp.substring(11, 22), 2);
		duree = (heureFin - heureDebut);
		cleType = Integer.parseInt(tmp.substring(22, 27), 2);
		lecteur = tmp.substring(29, 30).equals("0") ? "CONDUCTEUR" : "CONVOYEUR";
		int eConduite = Integer.parseInt(tmp.substring(30, 31));
		int eCarte = Integer.parseInt(tmp.substring(31, 32));
		// Card 0 with bit 1 gives EQUIPAGE and card 1 with bit 1 gives S. MAN. A SEUL activity
		// with the card not inserted therefore reads back as INCONNU.
		etatConduite = eCarte == 0 ? (eConduite == 1 ? "EQUIPAGE" : "SEUL") : (eConduite == 1 ? "S. MAN" : "INCONNU");
		etatCarte = eCarte == 0 ? "INSEREE" : "NON INSEREE";

		return true;
	}

	public boolean insert() {
		String sql = "";

		// The SGBDR system property defaults to mysql. For oracle the key column is filled from
		// the sequence GEN_T_ACTIVITE_UEV, while the mysql statement leaves the key column out.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + this.table + " (CLE_ACTIVITE_UEV,"
					+ "CLE_VEHICULE,TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE,ETAT_CARTE,JOUR_TELECHARGE,ETAT_CONDUITE,LECTEUR) VALUES (GEN_"
					+ this.table.toUpperCase() + ".nextval,?,?,?,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO " + this.table + " ("
					+ "CLE_VEHICULE,TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE,ETAT_CARTE,JOUR_TELECHARGE,ETAT_CONDUITE,LECTEUR) VALUES (?,?,?,?,?,?,?,?,?)";

		}

		try {
			this.statement = getConnection().prepareStatement(sql);
			this.statement.setObject(1, this.cleVehicule, Types.INTEGER);
			this.statement.setObject(2, this.cleType, Types.INTEGER);
			this.statement.setObject(3, this.heureDebut, Types.INTEGER);
			this.statement.setObject(4, this.heureFin, Types.INTEGER);
			this.statement.setObject(5, this.duree, Types.INTEGER);
			this.statement.setObject(6, this.etatCarte, Types.VARCHAR);
			// Date.valueOf needs dateJour in yyyy-[m]m-[d]d form. Otherwise it throws
			// IllegalArgumentException, which the SQLException handlers below do not catch.
			this.statement.setDate(7, java.sql.Date.valueOf(this.dateJour));
			this.statement.setObject(8, this.etatConduite, Types.VARCHAR);
			this.statement.setObject(9, this.lecteur, Types.VARCHAR);
			this.statement.executeUpdate();
			// The change event is fired only after the row was written.
			BddTransport.getInstance().fireDBChanged(new BddEvent(this.table, Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			System.err.println("#ActiviteUEV.insert# erreur");
			e.printStackTrace();
		} finally {
			try {
				if (this.statement != null) {
					this.statement.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Deletes by cleActivite, inherited from the parent, which none of the constructors or load
	 * set.
	 */
	public void delete() {
		String sql = "DELETE FROM " + this.table + " WHERE CLE_ACTIVITE_UEV=?";

		try {
			this.statement = getConnection().prepareStatement(sql);
			this.statement.setObject(1, this.cleActivite, Types.INTEGER);
			this.statement.executeUpdate();
			this.statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(this.table, Constants.ACTION_TYPE.DELETE));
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

	public int getCleVehicule() {
		return cleVehicule;
	}

	public void setCleVehicule(int cleVehicule) {
		this.cleVehicule = cleVehicule;
	}

	public String getDateJour() {
		return dateJour;
	}

	public void setDateJour(String dateJour) {
		this.dateJour = dateJour;
	}

	/**
	 * The returned driver activity is tagged VEHICULE and carries this vehicle's key as text. Its
	 * duration is recomputed as end minus start.
	 */
	public ActiviteConducteur toDriverActivity(Conducteur driver) {
		return new ActiviteConducteur(driver.getCleConducteur(), driver.getCleAgence(), this.getCleType(), "",
				this.getHeureDebut(), this.getHeureFin(), this.getHeureFin() - this.getHeureDebut(), this.getDateJour(),
				"VEHICULE", String.valueOf(this.getCleVehicule()), "", "", "", 0);
	}

	public void affiche() {
		TimsLogger.info(getDateJour() + " " + getHeureDebut() + ", " + getHeureFin() + ", " + getDescription() + ", "
				+ getCouleur());
	}

	/**
	 * Builds a 48-bit record: date bits from ConversionTime, start and end (11 each), modification
	 * (4), deletion flag, reader, driving and card bits, and type (3), zero-padded to 48. read
	 * expects the date in the first 13 bits.
	 */
	public byte[] write(OutputStream out) {
		this.affiche();
		try {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			String activite = ConversionTime.dateStringToBinary(this.dateJour);
			activite += Integer.toBinaryString(this.heureDebut + (int) Math.pow(2, 11)).substring(1);
			activite += Integer.toBinaryString(this.heureFin + (int) Math.pow(2, 11)).substring(1);
			activite += Integer.toBinaryString(this.modification + (int) Math.pow(2, 4)).substring(1);
			// Appended as a decimal number, so it keeps the layout only while it is 0 or 1.
			activite += this.suppression;
			activite += this.lecteur.equals("CONDUCTEUR") ? "0" : "1";
			// Unlike the packed form, every state other than SEUL becomes 1 here.
			activite += this.etatConduite.equals("SEUL") ? "0" : "1";
			activite += this.etatCarte.equals("INSEREE") ? "0" : "1";
			// Only types 0 to 6 fit in 3 bits; 7 and above are written as 000, and read turns 000
			// into 8.
			if (this.cleType < 7) {
				activite += Integer.toBinaryString(this.cleType + (int) Math.pow(2, 3)).substring(1);
			} else {
				activite += "000";
			}
			for (int x = activite.length(); x < 48; x++) {
				activite += "0";
			}
			int offset = 49;
			for (int x = 0; x < 6; x++) {
				tmp.write(Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
			}

			out.write(offset);
			// For the fixed 6-byte payload this writes 49, then 6/255+1 = 1, then 6, then the
			// payload. The returned array excludes these header bytes.
			out.write((byte) (tmp.toByteArray().length / 255 + 1));
			out.write((byte) tmp.toByteArray().length);

			out.write(tmp.toByteArray());

			return tmp.toByteArray();
		} catch (Exception ex) {
			TimsLogger.error("#UevActivity.write# " + ex);
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs at least 6 bytes. The two trailing padding bits are ignored.
	 */
	public void read(byte[] fileBuffer) {
		String tmp = "";

		for (int x = 0; x < 6; x++) {
			tmp += Integer.toBinaryString(256 + (fileBuffer[x] < 0 ? fileBuffer[x] + 256 : fileBuffer[x])).substring(1);
		}
		dateJour = ConversionTime.binaryToDateString(tmp);
		heureDebut = Integer.parseInt(tmp.substring(13, 24), 2);
		heureFin = Integer.parseInt(tmp.substring(24, 35), 2);
		duree = (heureFin - heureDebut);
		modification = Integer.parseInt(tmp.substring(35, 39), 2);
		suppression = Integer.parseInt(tmp.substring(39, 40), 2);
		lecteur = tmp.substring(40, 41).equals("0") ? "CONDUCTEUR" : "CONVOYEUR";
		etatConduite = tmp.substring(41, 42).equals("0") ? "SEUL" : "EQUIPAGE";
		etatCarte = tmp.substring(42, 43).equals("0") ? "INSEREE" : "NON INSEREE";
		// A type field of 000 becomes 8, so types 0, 7 and above written by write all read back as
		// 8.
		cleType = Integer.parseInt(tmp.substring(43, 46), 2) == 0 ? 8 : Integer.parseInt(tmp.substring(43, 46), 2);
	}

	public static Vector<UevActivity> load(int cleVehicule, String dateDebut, String dateFin) {
		Vector<UevActivity> liste = new Vector<>();

		String sql;
		String res = "";
		// Both dates give a BETWEEN filter and only a start date gives an equality filter. An end
		// date without a start date is ignored.
		if ((dateDebut != null) && !dateDebut.equals("")) {
			if (((dateFin != null) && !dateFin.equals(""))) {
				res += " AND JOUR_TELECHARGE BETWEEN " + BddTransport.getDateStringToSGBDR(dateDebut, false) + " AND "
						+ BddTransport.getDateStringToSGBDR(dateFin, false);
			} else {
				res += " AND JOUR_TELECHARGE =" + BddTransport.getDateStringToSGBDR(dateDebut, false);
			}
		}
		// A vehicle key of 0 selects every vehicle.
		if (cleVehicule != 0)
		{
			res += " AND CLE_VEHICULE = " + cleVehicule;
		}

		sql = "SELECT CLE_VEHICULE, TYPE_ACTIV," + BddTransport.getDateSGBDRToString("JOUR_TELECHARGE", false, "")
				+ " ," + "HEURE_DEBUT," + " HEURE_FIN," + " ETAT_CARTE," + " ETAT_CONDUITE," + " LECTEUR, "
				+ "t_type_activite" + ".DESIGNATION," + " COULEUR" + " FROM " + table + " activite" + " JOIN "
				+ "t_type_activite" + " ON TYPE_ACTIV=ID" + " WHERE LECTEUR='CONDUCTEUR" + "'";

		if (res.length() != 0) {
			sql += res;
		}
		sql += " ORDER BY JOUR_TELECHARGE,HEURE_DEBUT";

		ResultSet rs = null;

		try {
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				// The vehicle key comes from the parameter, not from column 1, so with 0 every
				// result carries 0. Columns 9 and 10 give the description and colour from
				// t_type_activite.
				liste.add(new UevActivity(cleVehicule, rs.getInt(2), rs.getString(9), rs.getString(10), rs.getInt(4),
						rs.getInt(5), rs.getInt(5) - rs.getInt(4), rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getString(3)));
			}
			rs.close();
			stm.close();
		} catch (Exception ex) {
			TimsLogger.warn("UevActivity.load()  : " + ex);

			if (Transport.debug >= 1) {
				ex.printStackTrace();
			}
			TimsLogger.debug("sql = " + sql);
			return liste;
		}

		return liste;
	}

	/**
	 * A null list gives null. Each activity takes 4 bytes at offset 4*i; e.g. 3 activities give 12
	 * bytes, with the second at bytes 4 to 7.
	 */
	public static byte[] toCondensed(Vector<UevActivity> tmp, String source) {
		if (tmp == null) {
			return null;
		}
		byte[] toReturn = new byte[tmp.size() * 4];

		int offset = 0;
		for (UevActivity activite : tmp) {
			byte[] activity = activite.getCondensedRepresentation();
			System.arraycopy(activity, 0, toReturn, offset, 4);
			offset += 4;
		}
		return toReturn;
	}

	public static Vector<UevActivity> fromCondensed(byte[] tmp, JourUEV from) {
		Vector<UevActivity> toReturn = new Vector<>();

		// A length that is not a multiple of 4 makes the last arraycopy throw
		// IndexOutOfBoundsException.
		for (int x = 0; x < tmp.length; x += 4) {
			byte[] one = new byte[4];
			System.arraycopy(tmp, x, one, 0, 4);
			// The day is formatted as yyyy-MM-dd, which is the form insert's Date.valueOf accepts.
			toReturn.add(new UevActivity(one, ConversionTime.dateToString(from.getDay(), "yyyy-MM-dd"),
					from.getVehicleId()));
		}

		return toReturn;
	}

	/**
	 * Removes every activity of the vehicle for that day. Returns true whenever the update ran,
	 * even if no row matched.
	 */
	public static boolean delete(int vehicleId, java.util.Date date) {
		boolean toReturn = false;
		String sql = "DELETE FROM " + table + " WHERE CLE_VEHICULE  = ? AND JOUR_TELECHARGE = ?";
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			stm.setObject(1, vehicleId, Types.INTEGER);
			stm.setDate(2, new java.sql.Date(date.getTime()));
			stm.executeUpdate();
			stm.close();
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stm != null) {
				try {
					stm.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return toReturn;
	}

	/**
	 * Joins the day with the start time converted by heureIntToString plus ":00" seconds, then
	 * returns epoch milliseconds.
	 */
	public long getBeginTimestamp() {
		return ConversionTime.stringToDateDb(this.dateJour + " " + ConversionTime.heureIntToString(heureDebut, ":")
				+ ":00", true).getTime();
	}

	/**
	 * Same as getBeginTimestamp, but for the end time.
	 */
	public long getEndTimestamp() {
		return ConversionTime.stringToDateDb(this.dateJour + " " + ConversionTime.heureIntToString(heureFin, ":")
				+ ":00", true).getTime();
	}
}

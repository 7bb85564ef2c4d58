/*
 * Models one period during which a card was in a vehicle: start and end dates, odometer readings,
 * the driver and vehicle keys, and the card holder's data, stored in a table whose name the caller
 * passes in. update() sends a new object (cle 0) to insert() and a stored one to updateValue().
 * Each of insert, updateValue, delete and the static update methods fires a BddEvent through
 * BddTransport after its statement succeeds, and a CommunicationsException makes them call
 * showTimeout(). loadList builds a filtered SELECT and returns one object per row, ordered by
 * DATE_DEBUT. write() and read() pack and unpack the same record as 12 bit-packed bytes followed
 * by three length-prefixed strings.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.object.VuCardRecord;
import transpo.system.util.Constants;

public class VehicleUsed extends MainElement
{
	/**
	 * The loadList helpers query these two tables; updateConducteur always writes vehicle_table,
	 * and updateVehicule always writes driver_table.
	 */
	public static final String driver_table = "driver_vehicle_used";
	public static final String vehicle_table = "vehicle_used";
	/**
	 * write() sends this as the first header byte, ahead of the two length bytes.
	 */
	public static final int OFFSET = 52;

	/**
	 * Stored in the LECTEUR column and packed into two bits by write(), so a value must stay in
	 * 0..3.
	 */
	public static int LECTEUR_AUCUN = 2;
	public static int LECTEUR_CONVOYEUR = 1;
	public static int LECTEUR_CONDUCTEUR = 0;
	
	/**
	 * write() packs source into two bits, so 3 (SOURCE_IMPORT) is the largest value it can encode.
	 */
	public static int SOURCE_CARD = 0;
	public static int SOURCE_UEV = 1;
	public static int SOURCE_IMPORT = 3;

	public static int CARTE = 0;
	public static int SCAN = 2;
	
	/**
	 * Zero means no database row yet: update() inserts when it is 0 and updates the row WHERE
	 * CLE=cle otherwise.
	 */
	private int cle = 0;
	private int cleConducteur = 0;
	private int cleVehicule = 0;
	private Date dateDebut = null;
	private Date dateFin = null;
	private int kmDebut = 0;
	private int kmFin = 0;
	/**
	 * Only the constructors and setter fill this; insert and updateValue ignore it and compute
	 * KM_FIN-KM_DEBUT themselves.
	 */
	private int kmEffectue = 0;

	private int source = SOURCE_CARD;
	
	private String nom = null;
	private String prenom = null;
	private String numeroCarte = null;
	private String immatriculation = null;
	/**
	 * Stays 2 (LECTEUR_AUCUN) unless a constructor or setLecteur gives another value.
	 */
	private int lecteur = LECTEUR_AUCUN;
	private boolean manualInput = false;
	
	public VehicleUsed()
	{}
	
	/**
	 * Leaves cleVehicule, the km fields and immatriculation at their defaults, so insert() stores
	 * 0 and null for them.
	 */
	public VehicleUsed(int cleConducteur, String nom, String prenom, String numeroCarte, Date dateDebut, Date dateFin)
	{
		super();
		this.cleConducteur = cleConducteur;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.nom = nom;
		this.prenom = prenom;
		this.numeroCarte = numeroCarte;
	}

	public VehicleUsed(int cle, int cleConducteur, int cleVehicule, Date dateDebut, Date dateFin, int kmDebut, int kmFin, int kmEffectue,
			boolean manualInput, int lecteur, String nom, String prenom, String numeroCarte, String immatriculation, int source)
	{
		super();
		this.cle = cle;
		this.cleConducteur = cleConducteur;
		this.cleVehicule = cleVehicule;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.kmDebut = kmDebut;
		// 0xFFFFFF marks an unknown odometer value
		this.kmFin = kmFin == 0xFFFFFF?-1:kmFin;
		// Taken as passed, even when kmFin was turned into -1 above, so the two can disagree.
		this.kmEffectue = kmEffectue;
		this.manualInput = manualInput;
		this.lecteur = lecteur;
		this.nom = nom;
		this.prenom = prenom;
		this.numeroCarte = numeroCarte;
		this.immatriculation = immatriculation;
		this.source = source;
	}
	
	/**
	 * Two records match when card number, start date, registration and start km all agree. Each
	 * call goes through obj's value, so obj's numeroCarte, dateDebut and immatriculation must be
	 * non-null. exist() uses a different test (vehicle key and start date).
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof VehicleUsed))
			return false;
		
		if (((VehicleUsed) obj).getNumeroCarte().equals(getNumeroCarte()) && 
				((VehicleUsed) obj).getDateDebut().equals(getDateDebut()) &&
				((VehicleUsed) obj).getImmatriculation().equals(getImmatriculation()) &&
				((VehicleUsed) obj).getKmDebut() == getKmDebut())
			return true;
		else
			return false;
	}
	
	/**
	 * Runs the caller's query and copies its CLE column into cle. It returns true when at least
	 * one row came back. A failure is logged and returns false.
	 */
	public boolean genericLoad(String sql)
	{
		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try
		{	
			Transport.ps.startOperation();
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			// Every row overwrites cle, so after several rows it holds the last row's CLE.
			while (rs.next())
			{
				cle = rs.getInt("CLE");
				toReturn = true;
			}
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête VehicleUsed", "#VehicleUsed.load() => %s# sql = "+sql, 3);
		}
		catch (CommunicationsException ex){BddTransport.getInstance().showTimeout();}
		catch (SQLException ex)
		{
			TimsLogger.warn("#VehicleUsed.genericLoad() # : "+ex);
		}
		finally
		{
			// Both resources are checked for null because the query can fail before either one is
			// assigned.
			try
			{
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
		
	/**
	 * insert() does not read back the generated key, so cle stays 0 and a second update() call
	 * inserts another row unless cle is set first.
	 */
	public boolean update(String tableToInsert)
	{
		if (cle == 0)
			return insert(tableToInsert);
		else
			return updateValue(tableToInsert);

	}
	
	/**
	 * Writes all fields as a new row and returns true only when executeUpdate completes. It uses
	 * the statement field, not a local, so the finally block closes whatever was prepared.
	 */
	public boolean insert(String tableToInsert)
	{
		boolean toReturn = false;
		String sql = "";
		// With SGBDR=oracle, CLE comes from the sequence GEN_<table>. With mysql, which is also
		// the default when the property is unset, the CLE column is left out. Any other value
		// leaves sql empty.
		if(System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO "+tableToInsert+" (CLE, CLE_CHAUFFEUR, CLE_VEHICULE," +
					"DATE_DEBUT, DATE_FIN, KM_DEBUT, KM_FIN, KM_EFFECTUE," +
					" MANUAL_INPUT, LECTEUR, NOM, PRENOM, NUMERO_CARTE, IMMATRICULATION, SOURCE)" +
					" VALUES (GEN_"+tableToInsert+".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		if(System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO "+tableToInsert+" (CLE_CHAUFFEUR, CLE_VEHICULE, DATE_DEBUT, DATE_FIN, KM_DEBUT, KM_FIN, KM_EFFECTUE," +
				" MANUAL_INPUT, LECTEUR, NOM, PRENOM, NUMERO_CARTE, IMMATRICULATION, SOURCE)" +
				" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cleConducteur, Types.INTEGER);
			statement.setObject(2, cleVehicule, Types.INTEGER);
			// dateDebut and dateFin must be non-null here, since getTime() is called on them.
			statement.setTimestamp(3, new Timestamp(dateDebut.getTime()));
			statement.setTimestamp(4, new Timestamp(dateFin.getTime()));
			statement.setObject(5, kmDebut, Types.INTEGER);
			statement.setObject(6, kmFin, Types.INTEGER);
			// Keeps -1 as the unknown-distance marker. Otherwise start 12000 and end 12500 store
			// 500.
			statement.setObject(7, kmFin == -1?-1:kmFin-kmDebut, Types.INTEGER);
			statement.setObject(8, manualInput, Types.INTEGER);
			statement.setObject(9, lecteur, Types.INTEGER);
			statement.setObject(10, nom, Types.VARCHAR);
			statement.setObject(11, prenom, Types.VARCHAR);
			statement.setObject(12, numeroCarte, Types.VARCHAR);
			statement.setObject(13, immatriculation, Types.VARCHAR);
			statement.setObject(14, source, Types.INTEGER);

			statement.executeUpdate();
			// Listeners are told only after the row is written, because an exception skips this
			// line.
			BddTransport.getInstance().fireDBChanged(new BddEvent(tableToInsert, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex){BddTransport.getInstance().showTimeout();} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null)
					statement.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Rewrites every column of the row whose CLE equals cle, binding parameters 1 to 14 in the
	 * same order as insert().
	 */
	public boolean updateValue(String tableToUpdate)
	{
		boolean toReturn = false;
		// A zero key only logs a warning; the UPDATE still runs with WHERE CLE=0.
		if (cle == 0)
		{
			TimsLogger.warn("#VehicleUsed.update()#Error# clePrise to update == 0");
		}
		String sql = "UPDATE " + tableToUpdate + " SET "
				+ " CLE_CHAUFFEUR=? ," 
				+ " CLE_VEHICULE=? ,"
				+ " DATE_DEBUT=? ,"
				+ " DATE_FIN=? ,"
				+ " KM_DEBUT=? ,"
				+ " KM_FIN=? ,"
				+ " KM_EFFECTUE= ? ,"
				+ " MANUAL_INPUT= ? ,"
				+ " LECTEUR= ? ,"
				+ " NOM= ? ,"
				+ " PRENOM= ? ,"
				+ " NUMERO_CARTE= ? ,"
				+ " IMMATRICULATION= ? ,"
				+ " SOURCE= ? "
				+ " WHERE CLE=?";

		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cleConducteur, Types.INTEGER);
			statement.setObject(2, cleVehicule, Types.INTEGER);
			statement.setTimestamp(3, new Timestamp(dateDebut.getTime()));
			statement.setTimestamp(4, new Timestamp(dateFin.getTime()));
			statement.setObject(5, kmDebut, Types.INTEGER);
			statement.setObject(6, kmFin, Types.INTEGER);
			statement.setObject(7, kmFin == -1?-1:kmFin-kmDebut, Types.INTEGER);
			statement.setObject(8, manualInput, Types.INTEGER);
			statement.setObject(9, lecteur, Types.INTEGER);
			statement.setObject(10, nom, Types.VARCHAR);
			statement.setObject(11, prenom, Types.VARCHAR);
			statement.setObject(12, numeroCarte, Types.VARCHAR);
			statement.setObject(13, immatriculation, Types.VARCHAR);
			statement.setObject(14, source, Types.INTEGER);
			// The key is the 15th parameter, matching the WHERE clause after the 14 SET values.
			statement.setObject(15, cle, Types.INTEGER);
			statement.executeUpdate();
			BddTransport.getInstance().fireDBChanged(new BddEvent(tableToUpdate, Constants.ACTION_TYPE.UPDATE));
			toReturn = true;
		} catch (CommunicationsException ex){BddTransport.getInstance().showTimeout();}catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null)
					statement.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Deletes the row WHERE CLE=cle and returns true after executeUpdate. The object's fields are
	 * kept.
	 */
	public boolean delete(String tableToDelete)
	{
		boolean toReturn = false;
		String sql = "DELETE FROM " + tableToDelete + " WHERE CLE=?";
		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cle, Types.INTEGER);
			statement.executeUpdate();
			// The finally block closes the statement again; JDBC defines a second close on a
			// Statement as having no effect.
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(tableToDelete, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex){BddTransport.getInstance().showTimeout();}catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null)
					statement.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	public void print()
	{
		TimsLogger.debug("#VehicleUsed.print() #"+cleVehicule+" ("+immatriculation+") "+dateDebut+" => "+dateFin+" : "+kmDebut+" "+kmFin);
	}
	
	public int getCle()
	{
		return cle;
	}
	
	public void setCle(int cle)
	{
		this.cle = cle;
	}
	
	public int getCleConducteur()
	{
		return cleConducteur;
	}

	public void setCleConducteur(int cleConducteur)
	{
		this.cleConducteur = cleConducteur;
	}

	public int getCleVehicule()
	{
		return cleVehicule;
	}

	public void setCleVehicule(int cleVehicule)
	{
		this.cleVehicule = cleVehicule;
	}

	public Date getDateDebut()
	{
		return dateDebut;
	}

	public void setDateDebut(Date dateDebut)
	{
		this.dateDebut = dateDebut;
	}

	public Date getDateFin()
	{
		return dateFin;
	}

	public void setDateFin(Date dateFin)
	{
		this.dateFin = dateFin;
	}

	public String getImmatriculation()
	{
		return immatriculation;
	}

	public void setImmatriculation(String immatriculation)
	{
		this.immatriculation = immatriculation;
	}

	public int getKmDebut()
	{
		return kmDebut;
	}

	public void setKmDebut(int kmDebut)
	{
		this.kmDebut = kmDebut;
	}
	
	public int getKmEffectue()
	{
		return kmEffectue;
	}

	public void setKmEffectue(int kmEffectue)
	{
		this.kmEffectue = kmEffectue;
	}

	public int getKmFin()
	{
		return kmFin;
	}

	public void setKmFin(int kmFin)
	{
		this.kmFin = kmFin == 0xFFFFFF?-1:kmFin;
	}

	public int getLecteur()
	{
		return lecteur;
	}

	public void setLecteur(int lecteur)
	{
		this.lecteur = lecteur;
	}

	public boolean isManualInput()
	{
		return manualInput;
	}

	public void setManualInput(boolean manualInput)
	{
		this.manualInput = manualInput;
	}

	public String getNom()
	{
		return nom;
	}

	public void setNom(String nom)
	{
		this.nom = nom;
	}

	public String getNumeroCarte()
	{
		return numeroCarte;
	}

	public void setNumeroCarte(String numeroCarte)
	{
		this.numeroCarte = numeroCarte;
	}

	public String getPrenom()
	{
		return prenom;
	}

	public void setPrenom(String prenom)
	{
		this.prenom = prenom;
	}

	public int getSource()
	{
		return source;
	}

	public void setSource(int source)
	{
		this.source = source;
	}
	

	
	/**
	 * Writes a header and the payload to out and returns the payload alone, or null after logging
	 * any exception. nom, prenom, numeroCarte and both dates must be non-null.
	 */
	public byte[] write(OutputStream out)
	{
		try
		{
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();	

			// Each date takes 24 bits: 13 bits of day, then 11 bits of minutes in the day.
			String activite = ConversionTime.dateStringToBinary(ConversionTime.dateToString(dateDebut, "yyyy-MM-dd HH:mm:ss"), true)
					+ ConversionTime.dateStringToBinary(ConversionTime.dateToString(dateFin, "yyyy-MM-dd HH:mm:ss"), true);
			
			// Adding 2^21 forces a 22-digit string whose leading 1 is dropped, giving 21
			// zero-padded bits: 1000 becomes 2098152, and dropping the leading 1 leaves 21 bits. A
			// value of -1 becomes 21 ones. Values of 2^21 or more give longer strings and shift
			// every later field.
			activite += Integer.toBinaryString(kmDebut+((int)Math.pow(2, 21))).substring(1);
			activite += Integer.toBinaryString(kmFin+((int)Math.pow(2, 21))).substring(1);

			// source (0 to 3) and lecteur (0 to 2) take 2 bits each, manualInput 1 bit
			activite += Integer.toBinaryString(source+4).substring(1);

			activite += manualInput?"1":"0";
			
			activite += Integer.toBinaryString(lecteur+4).substring(1);
			
			// The fields take 24+24+21+21+2+1+2 = 95 bits, so one 0 is appended to fill 12 bytes.
			while (activite.length() < 12*8)
				activite += "0";
			
			for(int x =  0 ; x < 12 ; x++)
			{
				// Each 8-character slice is parsed as an unsigned 0..255 value, and write(int)
				// keeps its low 8 bits.
				tmp.write(Integer.parseInt(activite.substring(x*8, (x+1)*8), 2));
			}

			// Each string gets a one-byte length, so a string longer than 255 bytes wraps the
			// count. getBytes() uses the platform default charset, and read() decodes with the
			// same default.
			tmp.write((byte)nom.getBytes().length);
			tmp.write(nom.getBytes());
			
			tmp.write((byte)prenom.getBytes().length);
			tmp.write(prenom.getBytes());
			
			tmp.write((byte)numeroCarte.getBytes().length);
			tmp.write(numeroCarte.getBytes());
			
			// Header bytes: OFFSET, then length/255+1, then the length's low byte. A 40-byte
			// payload gives 52, 1, 40. A 300-byte payload gives 52, 2, 44.
			out.write(OFFSET);
			out.write((byte)(tmp.toByteArray().length/0xFF+1));
			out.write((byte)tmp.toByteArray().length);
			out.write(tmp.toByteArray());
			// The returned array leaves out the three header bytes, matching what read() expects.
			return tmp.toByteArray();
		}
		catch (Exception ex)
		{
			// Any failure, including a null string or an error from out, ends here; out may
			// already hold some bytes.
			TimsLogger.error("#VehicleUsed.write# "+ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the payload that write() produces, without its header. The cle is not restored, and
	 * the dates come back to the minute. The buffer must hold at least the 12 packed bytes and the
	 * three length-prefixed strings.
	 */
	public void read(byte[] fileBuffer)
	{
		String tmp = "";

		// Turns each signed byte into 0..255, adds 256 to force nine digits and drops the leading
		// 1. For example, byte -1 gives 255, then 511, and finally 11111111.
		for(int x =  0 ; x < 12 ; x++)
			tmp += Integer.toBinaryString(256+(fileBuffer[x]<0?fileBuffer[x]+256:((int)fileBuffer[x]))).substring(1);
	
		// Bit layout: 0..23 is dateDebut, 24..47 is dateFin, 48..68 is kmDebut, 69..89 is kmFin,
		// 90..91 is source, 92 is manualInput and 93..94 is lecteur.
		dateDebut = ConversionTime.stringToDate(ConversionTime.binaryToDateString(tmp, true), "yyyy-MM-dd HH:mm:ss");
		// The rest of the bit string is passed on, starting at bit 24.
		dateFin = ConversionTime.stringToDate(ConversionTime.binaryToDateString(tmp.substring(24), true), "yyyy-MM-dd HH:mm:ss");
		kmDebut = Integer.parseInt(tmp.substring(48, 69), 2);
		// An unknown end value written as -1 reads back as 2097151 (21 ones), not -1.
		kmFin = Integer.parseInt(tmp.substring(69, 69+21), 2);
		source = Integer.parseInt(tmp.substring(90, 90+2), 2);
		manualInput = Integer.parseInt(tmp.substring(92, 92+1), 2) == 1;
		lecteur = Integer.parseInt(tmp.substring(93, 93+2), 2);

		// The strings start right after the 12 packed bytes, each read as a length byte followed
		// by that many bytes.
		int offset = 12;
		
		// The length is read as unsigned, so a byte of -56 gives a length of 200.
		int length = fileBuffer[offset] >= 0?fileBuffer[offset]:fileBuffer[offset]+256;
		offset++;
		nom = new String(fileBuffer, offset, length);
		
		offset += length;
		length = fileBuffer[offset] >= 0?fileBuffer[offset]:fileBuffer[offset]+256;
		offset++;
		prenom = new String(fileBuffer, offset, length);

		offset += length;
		length = fileBuffer[offset] >= 0?fileBuffer[offset]:fileBuffer[offset]+256;
		offset++;
		numeroCarte = new String(fileBuffer, offset, length);
	}
	
	/**
	 * The dates are cut to yyyy-MM-dd, so their time of day plays no part in the filter.
	 */
	public static Vector<VehicleUsed> loadListVehicle(int cleConducteur, int cleVehicule, Date dateDebut, Date dateFin)
	{
		return loadListVehicle(cleConducteur, cleVehicule, ConversionTime.dateToString(dateDebut, "yyyy-MM-dd", null), ConversionTime.dateToString(dateFin, "yyyy-MM-dd", null), false);
	}
	
	/**
	 * With extend, periods that overlap the day range are returned, not only those that start in
	 * it.
	 */
	public static Vector<VehicleUsed> loadListVehicle(int cleConducteur, int cleVehicule, Date dateDebut, Date dateFin, boolean extend)
	{
		return loadListVehicle(cleConducteur, cleVehicule, ConversionTime.dateToString(dateDebut, "yyyy-MM-dd", null), ConversionTime.dateToString(dateFin, "yyyy-MM-dd", null),extend);
	}
	
	public static Vector<VehicleUsed> loadListVehicle(int cleConducteur, int cleVehicule, String dateDebut, String dateFin, boolean extend)
	{
		return loadList(cleConducteur, cleVehicule, dateDebut, dateFin,vehicle_table, extend);
	}

	/**
	 * Driver-table queries always use the start-date filter, never the overlap one.
	 */
	public static Vector<VehicleUsed> loadListDriver(int cleConducteur, int cleVehicule, Date dateDebut, Date dateFin)
	{
		return loadListDriver(cleConducteur, cleVehicule, ConversionTime.dateToString(dateDebut, "yyyy-MM-dd", null), ConversionTime.dateToString(dateFin, "yyyy-MM-dd", null));
	}
	
	public static Vector<VehicleUsed> loadListDriver(int cleConducteur, int cleVehicule, String dateDebut, String dateFin)
	{
		return loadList(cleConducteur, cleVehicule, dateDebut, dateFin,driver_table, false);
	}
	
	/**
	 * Returns matching rows from tableToLoad. A zero key or a null dateDebut drops that filter. On
	 * failure, the Vector holds the rows read so far, possibly none.
	 */
	private static Vector<VehicleUsed> loadList(int cleConducteur, int cleVehicule, String dateDebut, String dateFin, String tableToLoad, boolean extend)
	{
		String sql = "";
		Vector<VehicleUsed> result = new Vector<VehicleUsed>();
		try
		{
			sql = "SELECT CLE, CLE_VEHICULE, CLE_CHAUFFEUR, NOM, PRENOM, NUMERO_CARTE, IMMATRICULATION, " +
					"DATE_DEBUT, DATE_FIN, " +
					" KM_DEBUT, KM_FIN, KM_EFFECTUE, MANUAL_INPUT, LECTEUR, SOURCE" +
					" FROM " +tableToLoad;
			
			String res = "";
			if (dateDebut != null)
			{
				// The end mark is the day after dateFin, or after dateDebut when dateFin is null.
				// That makes the range run from the start of the first day to the start of the day
				// after the last. dateFin is ignored when dateDebut is null.
				String beginMark = BddTransport.getDateStringToSGBDR(dateDebut, false);
				String endMark = BddTransport.getDateStringToSGBDR(ConversionTime.addDay((dateFin==null?dateDebut:dateFin), "yyyy-MM-dd", 1), false);
				
				// Overlap test: a period from 23:00 on the day before the range to 01:00 on its
				// first day matches only with extend, since it ends after the begin mark but
				// starts before it.
				if (extend)
					res += " AND DATE_DEBUT < "+endMark+" AND DATE_FIN > "+beginMark;
				else
					res += " AND DATE_DEBUT>="+beginMark
							+" AND DATE_DEBUT<"+endMark;
			}
			// Zero means no filter, so both keys set to 0 with a null date load the whole table.
			if (cleVehicule != 0)
				res += " AND CLE_VEHICULE ="+cleVehicule;

			if (cleConducteur != 0)
				res += " AND CLE_CHAUFFEUR="+cleConducteur;

			// drop the leading " AND "
			if (!res.equals(""))
				sql += " WHERE " + res.substring(5);
			
			sql += " ORDER BY DATE_DEBUT";

			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();

			ResultSet rs = stm.executeQuery(sql);
			// The timing ends before the rows are read, so it measures only the query.
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête VehicleUsed", "#VehicleUsed.loadList() => %s# sql = "+sql, 1);

			// A stored KM_EFFECTUE of 0 is replaced by KM_FIN-KM_DEBUT. This uses the raw KM_FIN,
			// even when the constructor turns 0xFFFFFF into -1.
			while (rs.next())
				result.add(new VehicleUsed(rs.getInt("CLE"), rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_VEHICULE"), 
						rs.getTimestamp("DATE_DEBUT"), rs.getTimestamp("DATE_FIN"), rs.getInt("KM_DEBUT"), rs.getInt("KM_FIN"),
						rs.getInt("KM_EFFECTUE")==0?rs.getInt("KM_FIN")-rs.getInt("KM_DEBUT"):rs.getInt("KM_EFFECTUE"), 
						rs.getBoolean("MANUAL_INPUT"), rs.getInt("LECTEUR"), rs.getString("NOM"), rs.getString("PRENOM"), rs.getString("NUMERO_CARTE"), rs.getString("IMMATRICULATION"), rs.getInt("SOURCE")));
	
			rs.close();
			stm.close();
		} 
		catch (CommunicationsException ex){ex.printStackTrace();
		BddTransport.getInstance().showTimeout();}
		
		catch (Exception ex)
		{
			// Other errors are only logged, and the caller gets whatever the Vector holds.
			TimsLogger.error("#getVehicleUsedDriver()# Erreur sql = " + sql + " => " + ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns the first element of list with the same vehicle key and a start date equal by
	 * compareTo, or null if none matches.
	 */
	public static VehicleUsed exist(VehicleUsed toSearch, Vector<VehicleUsed> list)
	{
		TimsLogger.debug("VehicleUsed.exist # search "+toSearch.getDateDebut()+" "+toSearch.getCleVehicule());
		for (VehicleUsed tmp : list)
		{
			TimsLogger.debug("VehicleUsed.exist # compare "+tmp.getDateDebut()+" "+tmp.getCleVehicule());
			if (tmp.getCleVehicule() == toSearch.getCleVehicule() && tmp.getDateDebut().compareTo(toSearch.getDateDebut()) == 0)
				return tmp;
		}
		
		return null;
	}
	
	/**
	 * Sets CLE_CHAUFFEUR on every vehicle_table row with that card number. A card number matching
	 * no row changes nothing.
	 */
	public static void updateConducteur(String numeroCarte, int driverId)
	{
		TimsLogger.debug("#VehicleUsed.updateConducteur()# numeroCarte "+numeroCarte);

		String sql = "UPDATE " + vehicle_table + " SET " 
				+ " CLE_CHAUFFEUR= ? WHERE NUMERO_CARTE=?";

		try
		{
			PreparedStatement statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, Types.INTEGER);
			statement.setObject(2, numeroCarte, Types.VARCHAR);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(vehicle_table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex){BddTransport.getInstance().showTimeout();}catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * In driver_table, sets CLE_VEHICULE from the t_vehicule row whose N_IMMATRICULATION equals
	 * the argument. It targets rows whose IMMATRICULATION, after BddTransport.getClearedImmat,
	 * equals the argument after the same call. Both parameters are the same string. A subquery
	 * with no row sets NULL, and one with several rows makes the UPDATE fail.
	 */
	public static void updateVehicule(String immatriculation)
	{
		TimsLogger.debug("#VehicleUsed.updateVehicule()# immatriculation "+immatriculation);

		String sql = "UPDATE " + driver_table + " SET " 
				+ " CLE_VEHICULE= (SELECT CLE_VEHICULE FROM t_vehicule WHERE N_IMMATRICULATION = ?) WHERE "
				+ BddTransport.getClearedImmat("IMMATRICULATION") + " = " +  BddTransport.getClearedImmat("?");

		try
		{
			PreparedStatement statement = getConnection().prepareStatement(sql);
			statement.setObject(1, immatriculation, Types.VARCHAR);
			statement.setObject(2, immatriculation, Types.VARCHAR);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(driver_table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex){BddTransport.getInstance().showTimeout();}catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one tab-separated line: vehicle key, driver key, prenom, nom, card, registration,
	 * start, start km, end, end km, km difference, 0/1 manual flag, lecteur, source. Unlike
	 * insert(), the difference does not check for -1, so kmFin -1 with kmDebut 1000 gives -1001.
	 */
	public String getSQLInsert()
	{
	       return getCleVehicule()+"\t"+getCleConducteur()+"\t"+getPrenom()+"\t"+getNom()+"\t"+getNumeroCarte()+"\t"+getImmatriculation()+"\t"+
				ConversionTime.dateToString(getDateDebut(), "yyyy-MM-dd HH:mm:ss")+"\t"+getKmDebut()+"\t"+ConversionTime.dateToString(getDateFin(), "yyyy-MM-dd HH:mm:ss")+"\t"+getKmFin()+"\t"+(getKmFin()-getKmDebut())+"\t"+(isManualInput()?"1":"0")+"\t"+getLecteur()+"\t"+getSource();
	}

	/**
	 * Builds an unsaved record (cle 0, driver key 0) with source SOURCE_UEV. It takes the vehicle
	 * key and registration from vehicle, and the card slot number as lecteur. Manual input is true
	 * only when the flag equals 0x01. kmEffectue uses the raw withdraw value, so an insertion
	 * reading of 1000 and a withdraw reading of 0xFFFFFF give kmFin -1 but kmEffectue 16776215.
	 */
	public static VehicleUsed fromVuCardRecord(VuCardRecord vcr, Vehicule vehicle)
	{
		return new VehicleUsed(0, 0, vehicle.getCleVehicule(), vcr.getInsertion(), vcr.getWithdraw(), vcr.getOdometerValueAtInsertion(), vcr.getOdometerValueAtWithdraw(), vcr.getOdometerValueAtWithdraw() - vcr.getOdometerValueAtInsertion(),
				vcr.getManualInput() == 0x01, vcr.getCardSlotNumber(), 
				vcr.getCardHolder().getSurName(), vcr.getCardHolder().getFirstName(), vcr.getCard().getCardNumber().getCardNumber(), 
				vehicle.getRegistrationNumber(), SOURCE_UEV);
	}

}

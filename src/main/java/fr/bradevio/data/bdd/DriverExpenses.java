/*
 * Maps one row of t_lien_jour_frais, which links a driver, a day and an expense type, to an object
 * and back, and also serialises the same data to a compact binary record. Instance methods keep
 * their prepared statement in the statement field, so a statement is opened, used and closed
 * within one call. update() picks insert() or updateValue() from whether id is still 0. insert()
 * and updateValue() then report the change through BddTransport.fireDBChanged, and delete() also
 * records it with a Tracking entry. The static loadList overloads build a WHERE clause that they
 * pass to loadList(String), and deleteExpenses and updateAmount change many rows at once.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

/**
 * Objet de jointure entre un chauffeur et un frais pour une date donnée :
 * <UL><LI>soit le frais est saisi, et bien sûr appliqué
 * <LI>soit le frais n'est pas saisi, et il s'agit d'un frais au forfait</UL>
 */
public class DriverExpenses extends MainElement {
	/**
	 * Table name passed in every BddEvent and Tracking entry so listeners can tell which table
	 * changed.
	 */
	public final static String table	= "t_lien_jour_frais";
	/**
	 * First byte that write() puts in front of each record; read() expects the buffer to start
	 * after this header.
	 */
	public static int	OFFSET			= 0x76;

	/**
	 * Row key; 0 means not yet stored, which makes update() insert instead of update.
	 */
	private int											id																					= 0;
	private int											driverId																		= 0;
	private int											expensesId																	= 0;
	private Date										date																				= null;
	/**
	 * Stored as FORFAIT 1/0; updateAmount only rewrites the amount of rows where it is 1.
	 */
	private boolean									forfait																			= false;
	private float										base																				= 0;
	private float										rate																				= 0;
	private float										amount																			= 0;
	/**
	 * Stored as ETRANGER 1/0; updateAmount uses it to choose between the French and the foreign
	 * amount.
	 */
	private boolean									outside																			= false;
	/**
	 * Bound to CLE_USER by insert() only; updateValue() leaves that column as it is.
	 */
	private float										userId																			= 0;
	/**
	 * Stored as AUTOMATIC; deleteExpenses filters rows on the values 0, 1 and 2.
	 */
	private int											automatic																		= 0;

	public DriverExpenses() {}

	/**
	 * The parameter order (key, driver, date, expense, forfait, base, rate, amount, outside,
	 * automatic) differs from the column order, and loadList(String) passes its columns in this
	 * order.
	 */
	public DriverExpenses(int cle, int cleConducteur, Date dateJour, int cleFrais, boolean forfait, float base, float rate, float montant, boolean etranger, int automatic) {
		id = cle;
		this.driverId = cleConducteur;
		this.date = dateJour;
		this.expensesId = cleFrais;
		this.forfait = forfait;
		this.base = base;
		this.rate = rate;
		this.amount = montant;
		this.outside = etranger;
		this.automatic = automatic;
	}

	/**
	 * Two links are equal when driver, expense type and day match; key and amounts are ignored.
	 * this.date must be non-null, and dates compare to the millisecond, so the same day with a
	 * different time is not equal.
	 */
	public boolean equals(Object o) {
		if (	(o instanceof DriverExpenses)
			&&	(this.driverId == ((DriverExpenses)o).getDriverId())
			&&	(this.expensesId == ((DriverExpenses)o).getExpensesId())
			&&	(this.date.equals(((DriverExpenses)o).getDate()))
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads one row by its key and returns true only when the row exists; it leaves automatic at
	 * its old value because AUTOMATIC is not selected. A lost connection shows the timeout notice
	 * and returns false.
	 */
	public boolean load(int cle) {
		ResultSet 		rs=null;
		String 				sql ="SELECT CLE_LIEN_JOUR_FRAIS, CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT FROM t_lien_jour_frais WHERE CLE_LIEN_JOUR_FRAIS=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cle, java.sql.Types.INTEGER);
			rs = statement.executeQuery();
			if (rs.next() ) {
				id=cle;
				driverId=rs.getInt("CLE_CHAUFFEUR");
				date=rs.getDate("DATE_JOUR");
				expensesId=rs.getInt("CLE_FRAIS");
				amount=rs.getFloat("MONTANT");
				outside=rs.getBoolean("ETRANGER");
				base=rs.getFloat("BASE");
				rate=rs.getFloat("TAUX");
				forfait = rs.getBoolean("FORFAIT");
				forfait=rs.getBoolean("FORFAIT");
				return	true;
			} else {
				return false;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException 		ex)	{
			TimsLogger.error("load()# sql = "+sql+" => "+ex.getMessage());
		} finally {
			try	{
				statement.close();
				rs.close();
			} catch (SQLException  ex) {
			}
		}
		return false;
	}
	/**
	 * Chargement à partir du chauffeur, de la date et du type de frais
	 * @param cleConducteur	int
	 * @param dateJour			Date
	 */
	public boolean load(int cleConducteur, Date dateJour, int cleFrais) {
		// Returns true if at least one row matched. Rows are read in a while loop without ORDER
		// BY, so when several match (expense key 0) the fields keep the values of the last row the
		// database returns.
		boolean toReturn=false;
		ResultSet 		rs=null;
		String 				sql ="SELECT CLE_LIEN_JOUR_FRAIS, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT, AUTOMATIC FROM t_lien_jour_frais WHERE CLE_CHAUFFEUR = ? AND DATE_JOUR = ?";

		// An expense key of 0 leaves out the expense filter, so every expense of the driver that
		// day can match. In that case expensesId takes the key of the matching row.
		if (cleFrais != 0) {
			sql += " AND CLE_FRAIS = ?";
		}
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cleConducteur, java.sql.Types.INTEGER);
			// The date bound here is the dateJour argument.
			statement.setDate(2, new java.sql.Date(dateJour.getTime()));
			if (cleFrais != 0) {
				statement.setObject(3, cleFrais, java.sql.Types.INTEGER);
			}
			rs = statement.executeQuery();
			while (rs.next() ) {
				id				= rs.getInt("CLE_LIEN_JOUR_FRAIS");
				driverId= cleConducteur;
				date		= dateJour;
				expensesId		= rs.getInt("CLE_FRAIS");
				amount	= rs.getFloat("MONTANT");
				outside	= rs.getBoolean("ETRANGER");
				base		= rs.getFloat("BASE");
				rate		= rs.getFloat("TAUX");
				forfait	= rs.getBoolean("FORFAIT");
				automatic=rs.getInt("AUTOMATIC");
				toReturn =	true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("load()# sql = "+sql+" => "+ex.getMessage());
		} finally {
			try	{
				if (statement != null)  {
					statement.close();
				}
				if (rs != null)  {
					rs.close();
				}
			} catch (SQLException  ex) {
			}
		}
		return toReturn;
	}

	/**
	 * Looks up the key of the row that has the same driver, day and expense type as this object.
	 * Only id changes, and it is left alone when no row exists, so a caller can run this before
	 * update() to turn an insert into an update.
	 */
	public boolean loadExistingId() {
		boolean toReturn=false;
		ResultSet 	rs=null;
		String 			sql	=	"SELECT CLE_LIEN_JOUR_FRAIS FROM t_lien_jour_frais WHERE CLE_CHAUFFEUR = ? AND DATE_JOUR = ? AND CLE_FRAIS = ?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId,java.sql.Types.INTEGER);
			statement.setDate(2, new java.sql.Date(date.getTime()));
			statement.setObject(3, expensesId,java.sql.Types.INTEGER);
			rs = statement.executeQuery();
			if (rs.next() ) {
				id				= rs.getInt("CLE_LIEN_JOUR_FRAIS");
				toReturn	=	true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("loadExistingId()# sql = "+sql+" => "+ex.getMessage());
		} finally {
			try	{
				statement.close();
				rs.close();
			} catch (SQLException  ex) {
			}
		}
		return toReturn;
	}

	/**
	 * The insert/update choice rests on id alone, so an object built with key 0 for a row that
	 * already exists adds a second row unless loadExistingId() runs first.
	 */
	public boolean update() {
		if (id == 0) {
			return insert();
		} else {
			return updateValue();
		}
	}

	/**
	 * Builds one tab-separated line with nine values in the column order of the MySQL insert,
	 * without CLE_USER, and with both flags as 1 or 0.
	 */
	public String getInsertString() {
		return	getDriverId()+"\t"+
						ConversionTime.dateToString(getDate(), "yyyy-MM-dd")+"\t"+
						getExpensesId()+"\t"+
						getAmount()+"\t"+
						(isOutside()?1:0)+"\t"+
						getBase()+"\t"+
						getRate()+"\t"+
						(isForfait()?1:0)+"\t"+
						getAutomatic();
	}

	/**
	 * A 0 expense key is refused before any SQL runs. date must be non-null. Returns true once the
	 * row is written, even if no key could be read back afterwards.
	 */
	public boolean insert() {
		if (expensesId == 0) {
			TimsLogger.warn("Impossible d'enregistrer un frais non connu pour un conducteur");
			return false;
		} else {
			boolean retour = false;
			String sql = "";

			TimsLogger.debug("#DriverExpenses.insert()#");
			try {
				
				// The SGBDR system property, defaulting to mysql, chooses the dialect. On Oracle
				// the key comes from the GEN_T_LIEN_JOUR_FRAIS sequence inside the statement, so
				// the ten placeholders keep the same positions in both forms.
				if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
					// GEN_T_LIEN_JOUR_FRAIS ,  en ORACLE
					sql = "INSERT INTO t_lien_jour_frais (CLE_LIEN_JOUR_FRAIS, CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT, AUTOMATIC, CLE_USER) VALUES (GEN_T_LIEN_JOUR_FRAIS.nextval,?,?,?,?,?,?,?,?,?,?)";
					statement = getConnection().prepareStatement(sql);
				}
				// On MySQL the statement is prepared with RETURN_GENERATED_KEYS so that
				// getGeneratedKeys() below can return the new auto-increment key.
				if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
					sql = "INSERT INTO t_lien_jour_frais (CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT, AUTOMATIC, CLE_USER) VALUES (?,?,?,?,?,?,?,?,?,?)";
					statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				}
				
				statement.setObject(1, driverId,		java.sql.Types.INTEGER);
				statement.setDate(	2, new java.sql.Date(date.getTime()));
				statement.setObject(3, expensesId,	java.sql.Types.INTEGER);
				statement.setObject(4, amount,			java.sql.Types.FLOAT);
				statement.setObject(5, outside?1:0,	java.sql.Types.INTEGER);
				statement.setObject(6, base,				java.sql.Types.FLOAT);
				statement.setObject(7, rate,				java.sql.Types.FLOAT);
				statement.setObject(8, forfait?1:0,	java.sql.Types.INTEGER);
				statement.setObject(9, automatic,		java.sql.Types.INTEGER);
				statement.setObject(10,userId,			java.sql.Types.INTEGER);

				statement.executeUpdate();
				// The change event fires before the key is read back, so a listener that reacts at
				// once may still see id as 0 on this object.
				BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
				retour=true;
				// A failure while reading the generated key is only logged; id stays 0 and the
				// loadId() fallback below runs.
				if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
					ResultSet rs;
					try {
						rs = statement.getGeneratedKeys();
						if (!rs.next()) {
							TimsLogger.warn("#DriverExpenses.insert# no auto generated key availaible");
						} else {
							TimsLogger.debug("#DriverExpenses.insert# auto generated key value = "+rs.getInt(1));
							id = rs.getInt(1);
						}
						rs.close();
					} catch (Exception ex) {
						TimsLogger.error("#DriverExpenses.insert# "+ex.getMessage());
						ex.printStackTrace();
					}
				}
				// Oracle always reaches this branch, because its sequence value is never read
				// back. The key is taken as the highest key stored for the same driver, day and
				// expense type.
				if (id == 0) {
					if (loadId()) {
						TimsLogger.debug("#DriverExpenses.insert# generated key value = "+id);
					} else {
						TimsLogger.warn("#DriverExpenses.insert# no generated key availaible");
					}
				}
			} catch (CommunicationsException ex) {
				BddTransport.getInstance().showTimeout();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try	{
					if (statement != null)  statement.close();
				} catch (SQLException  ex){TimsLogger.error("insert()# sql = "+sql+" => "+ex.getMessage());}
			}
			return retour;
		}
	}

	/**
	 * Returns true whenever the query runs, even if it finds no row. For no matching row, MAX
	 * yields one row whose NULL key getInt reads as 0, so id becomes 0.
	 */
	public boolean loadId() {
		boolean		retour			= false;
		ResultSet	rs					= null;
		String 		sql					= "SELECT MAX(CLE_LIEN_JOUR_FRAIS) AS ID FROM t_lien_jour_frais WHERE CLE_CHAUFFEUR = ? AND DATE_JOUR = ? AND CLE_FRAIS= ?";
		// A local statement shadows the field on purpose, because insert() calls this method while
		// its own statement is still open and will close it in its finally block.
		PreparedStatement 	statement	= null;

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId,java.sql.Types.VARCHAR);
			statement.setDate(2, new java.sql.Date(date.getTime()));
			statement.setObject(3, expensesId,java.sql.Types.VARCHAR);
			rs 				= statement.executeQuery();
			// An aggregate without GROUP BY returns exactly one row, so this loop runs once.
			while (rs.next() ) {
				id = rs.getInt("ID");
				TimsLogger.debug("#DriverExpenses.loadId# id found "+rs.getInt("ID"));
			}
			retour = true;
		}catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}catch (SQLException    ex)
		{
			TimsLogger.error("loadId()#  sql = "+sql+" => "+ex.getMessage());
		}		finally
		{
			try
			{
				if (statement != null)  statement.close();
				if (rs 				!= null)  rs						.close();
			}catch (SQLException  ex){}
		}
		return retour;
	}

	/**
	 * Rewrites every column but CLE_USER for the row whose key is id. It does not check whether a
	 * row was changed, so an id that matches no row still returns true.
	 */
	public boolean updateValue() {
		boolean retour = false;
		String sql ="UPDATE t_lien_jour_frais SET  CLE_CHAUFFEUR=? , DATE_JOUR=? , CLE_FRAIS=? , MONTANT=? , ETRANGER = ? , BASE = ? , TAUX = ? , FORFAIT = ? , AUTOMATIC = ?  WHERE CLE_LIEN_JOUR_FRAIS=?";

		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, driverId,java.sql.Types.INTEGER);
			statement.setDate(2, new java.sql.Date(date.getTime()));
			statement.setObject(3, expensesId,java.sql.Types.INTEGER);
			statement.setObject(4, amount,java.sql.Types.FLOAT);
			statement.setObject(5, outside?1:0,java.sql.Types.INTEGER);
			statement.setObject(6, base,java.sql.Types.FLOAT);
			statement.setObject(7, rate,java.sql.Types.FLOAT);
			statement.setObject(8, forfait?1:0,java.sql.Types.INTEGER);
			statement.setObject(9, automatic,java.sql.Types.INTEGER);
			// The key is bound last, because it fills the WHERE placeholder after the nine SET
			// values.
			statement.setObject(10, id,java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			retour=true;
		}catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}finally
		{
			try
			{
				if (statement != null)  statement.close();
			}catch (SQLException  ex){TimsLogger.error("updateValue()# sql = "+sql+" => "+ex.getMessage());}
		}
		return retour;
	}

	/**
	 * Deletes the row with key id. An id of 0 deletes nothing, but the event and the tracking
	 * entry are still produced.
	 */
	public boolean delete() {
		boolean retour = false;
		String sql ="DELETE FROM t_lien_jour_frais WHERE CLE_LIEN_JOUR_FRAIS=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id,java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			// Records the deletion with the current user's key, this table, the current time and
			// the text from affiche(). This happens after the row is gone, so the text describes
			// the object's fields in memory.
			new Tracking(	0, ConnexionSettings.getInstance().getUserCle(), table, 1, new Date(), affiche()).insert();
			retour=true;
		}catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}finally
		{
			try
			{
				if (statement != null)  statement.close();
			}catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return retour;
	}

	public int getId() {
		return id;
	}

	public void setId(int cle) {
		this.id = cle;
	}
	
	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int cleConducteur) {
		this.driverId = cleConducteur;
	}

	public int getExpensesId() {
		return expensesId;
	}

	public void setExpensesId(int cleFrais) {
		this.expensesId = cleFrais;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date dateJour) {
		this.date = dateJour;
	}

	public boolean isOutside() {
		return outside;
	}

	public void setOutside(boolean etranger) {
		this.outside = etranger;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float montant) {
		this.amount = montant;
	}

	public float getBase() {
		return base;
	}

	public void setBase(float base) {
		this.base = base;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public boolean isForfait() {
		return forfait;
	}

	public void setForfait(boolean forfait) {
		this.forfait = forfait;
	}

	public int getAutomatic() {
		return automatic;
	}

	public void setAutomatic(int automatic) {
		this.automatic = automatic;
	}

	/**
	 * Besides returning the description, it logs it at verbose level, so each call also writes to
	 * the log.
	 */
	public String affiche(){
		String returnString = "#DriverExpenses# driver:"+driverId+", expenses:"+expensesId+", date:"+date+", montant:"+amount+", base: "+base+", rate: "+rate+" , outside: "+outside;
		TimsLogger.verbose(returnString);
		return returnString;
	}

	/**
	 * The payload is two date bytes, one expense-key byte, one outside byte (1 or 0) and then the
	 * amount as text. Out gets OFFSET, a length-class byte of size/255 + 1 and the low byte of the
	 * size, followed by the payload. Example: an amount of 12.5f gives "12.5", a payload of
	 * 2+1+1+4 = 8 bytes, and a header of OFFSET, 1, 8. Any exception is logged and null is
	 * returned.
	 */
	public byte[] write(OutputStream out) {
		try {
			// On va écrire ce data; pour la taille, il faudra se debrouiller ensuite...
			ByteArrayOutputStream	tmp = new ByteArrayOutputStream();
			// la date (format 2 octet)
			String activite = ConversionTime.dateStringToBinary(ConversionTime.dateToString(date, "yyyy-MM-dd"))+"000";
			// The bit string of the date with three '0' characters added is cut into two
			// 8-character slices, each parsed in base 2 and written as one byte, most significant
			// first.
			for (int x=0; x<2; x++) {
				tmp.write(Integer.parseInt(activite.substring(x*8, (x+1)*8), 2));
			}
			tmp.write(expensesId);
			tmp.write(outside?1:0);
			tmp.write(Float.toString(amount).getBytes());

			// on écrit le constructeur
			out.write((byte)OFFSET);

			// Integer division gives 1 for sizes up to 254 and 2 for sizes from 255 to 509. The
			// next byte keeps only the low 8 bits of the size.
			out.write(	(byte)((tmp.size() / 255) + 1));
			out.write(	(byte)tmp.size());
			// Only the payload goes to out after the three header bytes, and only the payload is
			// returned, without the header.
			tmp.writeTo(out);
			
			// on renvoie le tableau d'octets au cas où on voudrait le désigner
			return tmp.toByteArray();
		} catch (Exception ex) {
			TimsLogger.error("insert()# write => "+ex.getMessage());
			return null;
		}
	}

	/**
	 * fileBuffer must hold the payload exactly as write() returns it, with no header and nothing
	 * after the amount text, because the amount is parsed from everything from index 4 to the end.
	 */
	public void read(byte[] fileBuffer) {
		String tmp = "";
		for (int x=0; x<2; x++) {
			// Adding 256 forces a ninth bit so toBinaryString always gives 9 digits, and
			// substring(1) drops it to leave 8 zero-padded bits. Example: byte 5 gives 261,
			// "100000101", then "00000101". Byte -1 first becomes 255.
			tmp += Integer.toBinaryString(256+(fileBuffer[x]<0?fileBuffer[x]+256:(int)fileBuffer[x])).substring(1);
			TimsLogger.debug("#DriverExpenses.read#"+(fileBuffer[x]<0?fileBuffer[x]+256:(int)fileBuffer[x])+" => "+tmp.substring(x*8));
		}
		// The 16 collected bits go back through ConversionTime to a "yyyy-MM-dd" string and then
		// to a Date, reversing the encoding in write().
		date					=	ConversionTime.stringToDate(ConversionTime.binaryToDateString(tmp),	"yyyy-MM-dd");
		// Byte 2 is read as 0..255.
		// write() stores only the low byte of the key.
		expensesId= fileBuffer[2] & 0xFF;
		outside		=	fileBuffer[3]==1;
		// The whole buffer is turned into a String with the default charset and cut at index 4.
		// Any byte after the amount text makes parseFloat throw.
		amount		=	Float.parseFloat(new String(fileBuffer).substring(4));
	}

	/**
	 * Charger la liste de tous les frais des chauffeurs pour la période donnée d'une agence
	 */
	public static Vector<DriverExpenses> loadList(int agencyId, Vector<Conducteur> drivers, Date begin, Date end) {
		// Each clause is added with a leading " AND " and the first one is removed at the end.
		// Either the archive clause or the driver filter is always added, so the result always has
		// a WHERE.
		String restriction = "";
		if (agencyId != 0) {
			restriction += " AND LJF.CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "+agencyId+")";
		}
		// Without an explicit driver list only rows of drivers with ARCHIVAGE = 0 are kept. A
		// non-empty list is used as given, archived drivers included.
		if (drivers == null || drivers.size() == 0) {
			restriction += " AND c.ARCHIVAGE = 0";
		} else {
			restriction += " AND "+MainElement.buildDriverFilters(drivers, "LJF.CLE_CHAUFFEUR");
		}
		// Whatever restriction BddTransport returns for this table is added as one more AND clause
		// when it is not empty.
		String restrict = BddTransport.addNewRestriction(null, true, table, false);
		if (restrict != "") {
			restriction += " AND "+restrict;
		}
		if (begin != null) {
			// A Date never equals a String, so any non-null end selects the BETWEEN range, and a
			// null end gives a single-day match on begin.
			if (end != null && end.equals("") == false) {
				restriction+=" AND DATE_JOUR BETWEEN "+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)+" AND "+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
			} else {
				restriction+=" AND DATE_JOUR ="+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
			}
		}
		if (restriction != "") {
			// substring(5) removes exactly the first " AND ". Example: " AND c.ARCHIVAGE = 0"
			// becomes " WHERE c.ARCHIVAGE = 0".
			restriction = " WHERE "+restriction.substring(5);
		}
		return loadList(restriction);
	}

	/**
	 * Chargement des frais des chauffeurs pour une liste d'agences
	 */
	public static Vector<DriverExpenses> loadList(Vector<Agence> agencies, Vector<Conducteur> drivers, Date begin, Date end) {
		String restriction = "";

		// The agency filter is used only when no drivers are given, so an explicit driver list
		// replaces the agency restriction instead of narrowing it.
		if (drivers == null || drivers.size() == 0) {
			String agencyFilter = buildAgencyFilters(agencies, "CLE_AGENCE");
			restriction += " AND LJF.CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE "+agencyFilter+") AND c.ARCHIVAGE = 0";
		} else {
			restriction += " AND "+MainElement.buildDriverFilters(drivers, "LJF.CLE_CHAUFFEUR");
		}
		String restrict = BddTransport.addNewRestriction(null, true, table, false);
		if (restrict != "") {
			restriction += " AND "+restrict;
		}
		if (begin != null) {
			if (end != null && end.equals("") == false) {
				// This overload writes the dates as quoted 'yyyy-MM-dd' literals, while the other
				// two format them with BddTransport.getDateStringToSGBDR.
				restriction+=" AND DATE_JOUR BETWEEN '"+ConversionTime.dateToString(begin, "yyyy-MM-dd")+"' AND '"+ConversionTime.dateToString(end, "yyyy-MM-dd")+"'";
			} else {
				restriction+=" AND DATE_JOUR ='"+ConversionTime.dateToString(begin, "yyyy-MM-dd")+"'";
			}
		}
		if (restriction != "") {
			restriction = " WHERE "+restriction.substring(5);
		}
		return loadList(restriction);
	}

	/**
	 * Charger la liste de tous les frais des chauffeurs pour la période donnée d'une agence
	 */
	public static Vector<DriverExpenses> loadList(int agencyId, int driverId, Date begin, Date end) {
		String restriction = "";
		// The agency subquery applies only when no single driver is given. A non-zero driverId
		// selects that driver whatever the agency, and archived drivers included.
		if (agencyId != 0 && driverId == 0) {
			restriction += " AND LJF.CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "+agencyId+")";
		}
		if (driverId != 0) {
			restriction += " AND LJF.CLE_CHAUFFEUR = "+driverId;
		} else {
			restriction += " AND c.ARCHIVAGE = 0";
		}
		String restrict = BddTransport.addNewRestriction(null, true, table, false);
		if (restrict != "") {
			restriction += " AND "+restrict;
		}
		if (begin != null) {
			if (end != null && end.equals("") == false) {
				restriction+=" AND DATE_JOUR BETWEEN "+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)+" AND "+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
			} else {
				restriction+=" AND DATE_JOUR ="+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
			}
		}
		if (restriction != "") {
			restriction = " WHERE "+restriction.substring(5);
		}
		return loadList(restriction);
	}

	/**
	 * filters must be empty or start with " WHERE". The join to t_conducteur provides c.ARCHIVAGE
	 * and the name columns used in ORDER BY. Any failure is logged and the rows read so far are
	 * returned, so an error and "no rows" can look the same to the caller.
	 */
	public static Vector<DriverExpenses> loadList(String filters) {
		String 											sql = "";
		Vector<DriverExpenses> result = new Vector<DriverExpenses>();
	
		try {
			// Results come sorted by driver last name, first name, driver key and expense key, so
			// each driver's rows are grouped together.
			sql = 	"SELECT LJF.CLE_CHAUFFEUR, CLE_LIEN_JOUR_FRAIS, CLE_FRAIS, MONTANT, ETRANGER, DATE_JOUR, FORFAIT, BASE, TAUX, AUTOMATIC "
					+ 	"FROM t_lien_jour_frais LJF JOIN t_conducteur c on LJF.CLE_CHAUFFEUR=c.CLE_CHAUFFEUR "
					+ 	filters
					+ 	" ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, CLE_CHAUFFEUR, CLE_FRAIS";
			TimsLogger.debug("DriverExpenese.loadList# "+sql);
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// The timing window covers only executeQuery, not the reading of rows.
			Transport.ps.startOperation();
			ResultSet rs = stm.executeQuery();
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête frais conducteur", "#DriverExpenses.loadList() => %s# sql = "+sql, 1);
			while (rs.next()) {	
				result.add(new DriverExpenses(
					rs.getInt("CLE_LIEN_JOUR_FRAIS"), 
					rs.getInt("CLE_CHAUFFEUR"), 
					rs.getDate("DATE_JOUR"),
					rs.getInt("CLE_FRAIS"), 
					rs.getBoolean("FORFAIT"),
					rs.getFloat("BASE"),
					rs.getFloat("TAUX"),
					rs.getFloat("MONTANT"),
					rs.getBoolean("ETRANGER"),
					rs.getInt("AUTOMATIC")
				));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("loadList()# sql = "+sql+" returns "+ex.getMessage());
		}
		return result;
	}

	/**
	 * Supprimer les frais automatique ou non du conducteur
	 */
	public static boolean deleteExpenses(int driverId, String begin, String end, int deleteType) {
		String sql = "";
		boolean toReturn = false;
		// deleteType is a bit mask: 8 also deletes days listed in expenses_validation, 4 keeps
		// rows with AUTOMATIC 2, 2 deletes only AUTOMATIC 0 and 1 deletes only AUTOMATIC 1. With
		// no bits set, all of the driver's rows in the period that the validation filter allows
		// are deleted.
		boolean validate 	= (deleteType & 8) != 0;
		boolean excludeWs = (deleteType & 4) != 0;
		boolean manualOnly = (deleteType & 2) != 0;
		boolean autoOnly 	= (deleteType & 1) != 0;
		PreparedStatement stm = null;

		try {
			String dateB;
			if (begin == null) {
				dateB = null;
			} else if (end != null) {
				dateB = "BETWEEN "+BddTransport.getDateStringToSGBDR(begin, false)+" AND "+BddTransport.getDateStringToSGBDR(end, false);
			} else {
				dateB = "= "+BddTransport.getDateStringToSGBDR(begin, false);
			}
			sql = "DELETE FROM t_lien_jour_frais WHERE CLE_CHAUFFEUR="+driverId;
			// Only one AUTOMATIC filter is used, chosen in the order 4, 2, 1. Example: deleteType
			// 6 gives "AUTOMATIC != 2", and the manual-only bit has no effect.
			if (excludeWs) {
				sql += " AND AUTOMATIC != 2";
			} else if (manualOnly) {
				sql += " AND AUTOMATIC = 0";
			} else if (autoOnly) {
				sql += " AND AUTOMATIC = 1";
			}
			if (dateB != null) sql += " AND DATE_JOUR "+dateB;
			// Without bit 8, days recorded for this driver in expenses_validation with
			// USER_UNVALID = -1 are kept. The subquery uses the same date range as the main
			// delete.
			if (! validate) {
				sql += " AND DATE_JOUR NOT IN (SELECT DAY FROM expenses_validation WHERE USER_UNVALID = -1 AND DRIVER_ID = "+driverId+(dateB != null ? " AND DAY "+dateB : "")+")";
			}
			stm = getConnection().prepareStatement(sql);
			TimsLogger.verbose("#deleteExpenses# sql = "+sql);
			Transport.ps.startOperation();
			stm.executeUpdate();
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête suppression frais conducteur", "#DriverExpenses.loadList() => %s# sql = "+sql, 1);
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			stm.close();
			toReturn = true;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("deleteExpenses()# sql = "+sql+" returns "+ex.getMessage());
		} finally {
			try {
				if (stm != null) stm.close();
			} catch (SQLException ex){TimsLogger.error("deleteExpenses()# unable to close statement => "+ex.getMessage());}
		}
		return toReturn;
	}

	/**
	 * Returns a new Vector holding, in their original order, the elements whose driver and date
	 * match. Dates compare to the millisecond.
	 */
	public static Vector<DriverExpenses> find(Vector<DriverExpenses> toSearch, int driverId, Date date) {
		Vector<DriverExpenses> toReturn = new Vector<DriverExpenses>();
		for (DriverExpenses de:toSearch) {
			if (de.getDate().equals(date) && de.getDriverId() == driverId) {
				toReturn.add(de);
			}
		}
		return toReturn;
	}

	/**
	 * Mettre à jour le montant des frais au forfait depuis since, selon les montants en vigueur
	 */
	public static boolean updateAmount(ExpensesType current, Date since) {
		TimsLogger.debug("#DE.updateAmount# on met à jour le frais "+current.getCode()+" depuis le "+since);
		if (since == null) {
			// A null since is replaced by a date parsed with the pattern "yyyy-MM-dd".
			since = ConversionTime.stringToDate("2000-01-01", "yyyy-MM-dd");
		}
		PreparedStatement	stm			=	null;
		boolean						toReturn=	true;
		Date 								until;
		
		// Only flat-rate rows are changed. The same statement runs twice for each period, once for
		// ETRANGER 0 and once for ETRANGER 1.
		String sql = "UPDATE t_lien_jour_frais SET MONTANT=? WHERE CLE_FRAIS = ? AND ETRANGER=? AND FORFAIT=1 AND DATE_JOUR BETWEEN ? AND ?";
		try {
			// All updates for every period run in one transaction, committed after the loop or
			// rolled back on any exception.
			BddTransport.getInstance().startTransaction();
			stm = getConnection().prepareStatement(sql);
			// getMontants() is read as a list ordered by enacted date; each amount applies until
			// the day before the next one is enacted.
			for (int x=0; x<current.getMontants().size(); x++) {
				ExpensesAmount toUpdate = current.getMontants().get(x);
				TimsLogger.debug("#DE.updateAmount# on vérifie le montant depuis "+toUpdate.getEnacted());
				// The last amount has no successor, so its period ends 365 days after today, and
				// later rows stay unchanged.
				if (current.getMontants().size() == x+1) until = ConversionTime.addDay(new Date(), 365);
				else until = ConversionTime.addDay(current.getMontants().get(x+1).getEnacted(), -1);
				// Periods that end on or before since are skipped. A period that ends after since
				// is updated from its own enacted date, not from since. Example: with since inside
				// the first period, that whole first period is rewritten.
				if (until.compareTo(since) <= 0) {
					TimsLogger.debug("#DE.updateAmount# on est avant la date demandée ("+until+" <= "+since+"). On passe ce montant");
				} else if (until.before(toUpdate.getEnacted())) {
					TimsLogger.debug("#DE.updateAmount# "+until+" est avant "+toUpdate.getEnacted()+". Ce n'est pas logique, il y a une erreur...");
					BddTransport.getInstance().rollback();
					toReturn=false;
					break;
				} else {
					TimsLogger.debug("#DE.updateAmount# on met à jour "+current.getCode()+" ("+current.getCle()+") de "+toUpdate.getEnacted()+" à "+until+" "+toUpdate.getFrenchAmount()+" ("+toUpdate.getForeignAmount()+")");
					stm.setObject(1, toUpdate.getFrenchAmount(),java.sql.Types.FLOAT);
					stm.setObject(2, current.getCle(),java.sql.Types.INTEGER);
					stm.setObject(3, 0,java.sql.Types.INTEGER);
					stm.setTimestamp(4, new java.sql.Timestamp(toUpdate.getEnacted().getTime()));
					stm.setTimestamp(5, new java.sql.Timestamp(until.getTime()));
					stm.executeUpdate();
					// Only the amount and the ETRANGER value are bound again; the expense key and
					// the two dates keep their values from the first execution.
					stm.setObject(1, toUpdate.getForeignAmount(),java.sql.Types.FLOAT);
					stm.setObject(3, 1,java.sql.Types.INTEGER);
					stm.executeUpdate();
				}
			}
			// Reached after the break as well, so commit follows the rollback in that case.
			BddTransport.getInstance().commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			toReturn = false;
			BddTransport.getInstance().rollback();
		}
		return toReturn;
	}
}

package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

/**
 * Defini une infraction du module UEV
 */
public class UevOffence extends MainElement {
	public static final int OFFSET = 58;
	/** Nom de la table */
	public static final String table = "UEV_OFFENCE";
	/** Type d'infraction calibration */
	public static final int CALIBRATION = 0;
	/** Type d'infraction carte */
	public static final int CARD = 1;
	/** Type d'infraction vitesse */
	public static final int SPEED = 2;
	/** Type d'infraction vitesse synthese */
	public static final int SPEED_OVERVIEW = 3;
	/** Liste des libellés */
	public static String[] LIBELLE = { LanguageTranslator.getString("uev.offence.calibration"),
		LanguageTranslator.getString("uev.offence.card"), LanguageTranslator.getString("uev.offence.speed"),
		LanguageTranslator.getString("uev.offence.speedOverview") };
	
	/** Clé primaire */
	private int id;
	/** Associe la donnée UEV à un véhicule */
	private int vehicleId;
	/** Associe la donnée UEV à un conducteur */
	private int driverId;
	/** Date de début de l'infraction */
	private Date begin;
	/** Date de fin de l'infraction */
	private Date end;
	/** Durée de l'infraction */
	private int length = 0;
	/** Seuil de l'évènement */
	private int threshold = 0;
	/** Indice de gravité du dépassement */
	private int gravity = 0;
	/** Clé ètrangère qui référence le type d'infraction */
	private int offenceTypeId = 0;
	
	
	/**
	 * Constructeur
	 */
	public UevOffence() {}
	
	/**
	 * Constructeur avec l'ensemble des champs hors cle primaire
	 * @param vehicleId
	 * @param driverId
	 * @param begin
	 * @param end
	 * @param length
 	 * @param threshold
	 * @param gravity
 	 * @param offenceTypeId
	 */
	public UevOffence(int vehicleId, int driverId, Date begin, Date end, int length, int threshold, int gravity, int offenceTypeId) {
		this.vehicleId = vehicleId;
		this.driverId = driverId;
		this.begin = begin;
		this.end = end;
		this.length = length;
		this.threshold = threshold;
		this.gravity = gravity;
		this.offenceTypeId = offenceTypeId;
	}
	
	/** 
	 * Redefinition de la methode #equals()#
	 * @param object l'objet a comparer
	 * @return vrai si les donnees sont egales faux sinon
	 */
	public boolean equals(Object object) {
		// Two offences are equal when begin, offence type and vehicle match. Driver, end and
		// measurements are ignored. getBegin() of the other object must not be null.
		if (object instanceof UevOffence)
			if (((UevOffence) object).getBegin().equals(begin) && ((UevOffence) object).getOffenceTypeId() == offenceTypeId &&
				((UevOffence) object).getVehicleId() == vehicleId)
				return true;
		
		return false;
	}
	
	
	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		int hash = 3;
		// The hash uses only vehicleId and begin, both of which equals() also compares, so equal
		// offences hash equally. Example: vehicleId 5 and a begin hashing to 100 give 23 * (3 + 5
		// + 100) = 2484. A null begin throws here.
		hash = 23 * (hash + vehicleId + begin.hashCode());
		return hash;
	}
	
	/**
	 * Chargement de l'objet via la base de donnees 
	 * @param cle, la cle du vehicule possedant l'infraction
	 * @param day, date de l'infraction
	 * @return vrai si le chargement s'est correctement passe.
	 */
	public boolean load(int cle, Date day) {
		// Stays false when no row matches or the query fails.
		boolean toReturn = false;

		ResultSet rs = null;
		// La requete sql pour charger les donnees de l'objet depuis la base
		String sql = new StringBuilder("SELECT ").append(UevOffence.getAllFields()).append(" FROM ")
								.append(UevOffence.table).append(" WHERE VEHICLE_ID=? AND BEGIN = ?").toString();	    

		try {
		    statement = getConnection().prepareStatement(sql);
		    statement.setObject(1, new Integer(cle), Types.INTEGER);
		    statement.setObject(2, day, Types.TIMESTAMP);
		    rs = statement.executeQuery();

		    // If several rows share this vehicle and begin, the fields end up holding the last row
		    // read.
		    while (rs.next()) {
		    	id = rs.getInt("ID");
		    	vehicleId = rs.getInt("VEHICLE_ID");
		    	driverId = rs.getInt("DRIVER_ID");
		    	begin = rs.getTimestamp("BEGIN");
		    	end = rs.getTimestamp("END");
		    	length = rs.getInt("LENGTH");
		    	threshold = rs.getInt("THRESHOLD");
		    	gravity = rs.getInt("GRAVITY");
		    	offenceTypeId = rs.getInt("OFFENCE_TYPE_ID");
		    	toReturn = true;
		    }
		    
		}
		catch (CommunicationsException ex) {
		    BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {
			TimsLogger.warn(new StringBuilder("#OffenceUev.load()# ").append(ex).toString());
		}
		finally {
			try {
				statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Envoi des donnes de l'objet dans la base de donnees
	 * @return vrai si l'envoi s'est bien executee faux sinon
	 */
	public boolean insert() {
		// Initialiser les donnees
		boolean retour = false;
		String sql = "";
		
		if (gravity == 127)
			TimsLogger.debug(new StringBuilder().append(gravity).toString());
		
		// On Oracle the ID comes from the GEN_UEV_OFFENCE sequence, and the eight placeholders
		// follow it in getAllFields() order.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = new StringBuilder("INSERT INTO ").append(table).append(" (").append(getAllFields()).append(") ")
									.append("VALUES (GEN_").append(UevOffence.table.toUpperCase()).append(".nextval,?,?,?,?,?,?,?,?)").toString();
		
		// MySQL generates ID itself, so the text after the first comma of getAllFields() drops the
		// ID column and leaves eight columns for the eight placeholders.
		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = new StringBuilder("INSERT INTO ").append(table).append(" (")
					.append(getAllFields().substring(getAllFields().indexOf(",") + 1))
					.append(") ").append("VALUES (?,?,?,?,?,?,?,?)").toString();
		
		try {
		    statement = getConnection().prepareStatement(sql);
		    // Bind order follows getAllFields() without ID: VEHICLE_ID, DRIVER_ID,
		    // OFFENCE_TYPE_ID, BEGIN, END, THRESHOLD, GRAVITY, LENGTH. Note that LENGTH comes
		    // last, after GRAVITY.
		    statement.setObject(1, new Integer(vehicleId), Types.INTEGER);
		    statement.setObject(2, new Integer(driverId), Types.INTEGER);
		    statement.setObject(3, new Integer(offenceTypeId), Types.INTEGER);
		    // begin must be non-null here. end may be null and is then written as SQL NULL.
		    statement.setTimestamp(4, new Timestamp(begin.getTime()));
		    statement.setTimestamp(5, end == null ? null : new Timestamp(end.getTime()));
		    statement.setObject(6, new Integer(threshold), Types.INTEGER);
		    statement.setObject(7,  new Integer(gravity), Types.INTEGER);
		    statement.setObject(8,  new Integer(length), Types.INTEGER);


		    statement.executeUpdate();
	     	
		    // Listeners are notified only after the insert has succeeded.
		    BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
		    
		    retour = true;
		}
		catch (SQLException e) {
			System.err.println("#OffenceUev.insert# erreur");
			e.printStackTrace();
		} finally {
			try {
		    	if (statement != null)
		    		statement.close();
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
		}
		return retour;
	}
	
	/**
	 * Mise a jour de la ligne correspondante a l'objet dans la table.
	 * @return vrai ou faux si la mise a jour s'est bien passee ou non.
	 */
	public boolean update() {
		// La requete sql pour envoyer les donnees dans la base associee a l'objet
		String sql = new StringBuilder("UPDATE ")
		.append(table).append(" SET  VEHICLE_ID=? , DRIVER_ID=? , OFFENCE_TYPE_ID=? , BEGIN=? , END=? , THRESHOLD=? , GRAVITY=? , LENGTH=?  WHERE ID=?").toString();

		try {
		    statement = getConnection().prepareStatement(sql);
		    statement.setObject(1, new Integer(vehicleId), Types.INTEGER);
		    statement.setObject(2, new Integer(driverId), Types.INTEGER);
		    statement.setObject(3, new Integer(offenceTypeId), Types.INTEGER);
		    statement.setTimestamp(4, new Timestamp(begin.getTime()));
		    statement.setTimestamp(5, end == null ? null : new Timestamp(end.getTime()));
		    statement.setObject(6, new Integer(threshold), Types.INTEGER);
		    statement.setObject(7,  new Integer(gravity), Types.INTEGER);
		    statement.setObject(8, new Integer(length), Types.INTEGER);
		    // The row is located by id, so id must already be set, by load() or setId().
		    statement.setObject(9, new Integer(id), Types.INTEGER);
		    statement.executeUpdate();
		    statement.close();
		    // Listeners are notified only after the update has run.
		    BddTransport.getInstance().fireDBChanged(new BddEvent(UevOffence.table, Constants.ACTION_TYPE.UPDATE));

		    return true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {
			TimsLogger.error(new StringBuilder("loadId()#  sql = ").append(sql).append(" => ").append(ex.getMessage()).toString());
		}
		return false;
	}

	/**
	 * @return id du vehicule
	 */
	public int getVehicleId() {
		return vehicleId;
	}

	/**
	 * @param cleVehicule the value of the cle vehicule to set
	 */
	public void setVehicleId(int cleVehicule) {
		this.vehicleId = cleVehicule;
	}

	/**
	 * @return driver id
	 */
	public int getDriverId() {
		return driverId;
	}

	/**
	 * @param driverId value of the cle Conducteur to set
	 */
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	/**
	 * @return the offence type id
	 */
	public int getOffenceTypeId() {
		return offenceTypeId;
	}

	/**
	 * @param offenceTypeId the value of the offence type id to set
	 */
	public void setOffenceTypeId(int offenceTypeId) {
		this.offenceTypeId = offenceTypeId;
	}

	/**
	 * @return the begin date
	 */
	public Date getBegin() {
		return begin;
	}

	/**
	 * @param begin the value of the begin date to set
	 */
	public void setBegin(Date begin) {
		this.begin = begin;
	}
	
	/**
	 * @return date de fin d'infraction
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the value of the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length the value of the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the threshold
	 */
	public int getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold the value of the threshold to set
	 */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/**
	 * @return l'indice de gravite
	 */
	public int getGravity() {
		return gravity;
	}

	/**
	 * @param type, l'indice de gravite
	 */
	public void setGravity(int type) {
		this.gravity = type;
	}
	
	/**
	 * @return String des champs de l'infraction separes par des tabulations
	 */
	public String getSQLString() {
		// Fields are separated by tabs. Column order here differs from getAllFields(): length
		// comes before gravity.
		return new StringBuilder().append(vehicleId).append("\t").append(driverId).append("\t").append(offenceTypeId)
																	 .append("\t").append(ConversionTime.dateToString(begin, "yyyy-MM-dd HH:mm:ss"))
																	 .append("\t").append(ConversionTime.dateToString(end, "yyyy-MM-dd HH:mm:ss"))
																	 .append("\t").append(threshold).append("\t").append(length)
																	 .append("\t").append(gravity).toString();
	}
	
	/**
	 * Retourne l'enssemble des donnees de la table
	 * @return String
	 */
	private static String getAllFields() {
		// Column order matters: insert() binds its parameters 1 to 8 in this order after ID, and
		// its MySQL branch removes everything up to the first comma. ID must stay first.
		return new StringBuilder("ID, VEHICLE_ID, DRIVER_ID, OFFENCE_TYPE_ID, BEGIN, END, THRESHOLD, GRAVITY, LENGTH").toString();
	}
	
	/**
	 * Renvoi la liste des infractions par rapport au véhicule et aux dates
	 * @param agencies
	 * @param vehicles
	 * @param begin
	 * @param end
	 * @return liste
	 */
	public static ArrayList<UevOffence> load(Vector<Agence> agencies, Vector<Vehicule> vehicles, String begin, String end) {
		String restriction = "";
		// The agency filter keeps vehicles of the given agencies whose archive flag matches the
		// current MainFrameTransport.archivage state.
		if (agencies != null && agencies.size() != 0) {
			String agencyFilter = buildAgencyFilters(agencies, "c.CLE_AGENCE");
			restriction = new StringBuilder(restriction).append(" AND ").append("VEHICLE_ID IN (SELECT ").append("CLE_VEHICULE").append(" FROM ")
																  .append("t_vehicule c").append(" WHERE ")
																  .append(agencyFilter)
																  .append(" AND c.ARCHIVAGE" + 
																		  " = " + (MainFrameTransport.archivage ? "1" : "0")).append(")").toString();
		}
		// When both agencies and vehicles are given, both conditions apply together.
		if (vehicles != null && vehicles.size() != 0) {
			restriction = new StringBuilder(restriction).append(" AND ")
			.append(buildVehicleFilters(vehicles, "VEHICLE_ID")).toString();
		}
		
		if (begin != null && !begin.equals("")) {
			// With both dates the BEGIN range includes both bounds. With only a begin date, BEGIN
			// is compared after truncation by getDateTruncation. An end date without a begin date
			// adds no date condition.
			if (end != null && !end.equals("")) {
				restriction = new StringBuilder(restriction).append(" AND ").append("BEGIN").append(" >= ")
																 .append(BddTransport.getDateStringToSGBDR(begin, false))
																 .append(" AND ").append("BEGIN").append(" <= ")
																 .append(BddTransport.getDateStringToSGBDR(end, false)).toString();
			} else {
				restriction = new StringBuilder(restriction).append(" AND ")
						 .append(BddTransport.getDateTruncation("BEGIN"))
						 .append(" = ").append(BddTransport.getDateStringToSGBDR(begin, false)).toString();
			}
		}
		
		// Every condition above is built with a leading " AND " (5 characters). This strips the
		// first one because loadList adds its own " AND " before the filters.
		if (!restriction.equals(""))
			restriction = restriction.substring(5);

		
		return loadList(restriction);
	}
	
	/**
	 * Renvoi la liste des infractions par rapport au véhicule et aux dates
	 * @param vehicleId
	 * @param begin
	 * @param end
	 * @return liste
	 */
	public static ArrayList<UevOffence> load(int vehicleId, Date begin, Date end) {
		// Both dates are formatted as "yyyy-MM-dd HH:mm:ss" before the string overload runs.
		return load(vehicleId, ConversionTime.dateToString(begin, "yyyy-MM-dd HH:mm:ss"),
							   ConversionTime.dateToString(end, "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * Renvoi la une liste des infractions par rapport au véhicule et aux dates
	 * @param vehicleId
	 * @param begin
	 * @param end
	 * @return liste
	 */
	public static ArrayList<UevOffence> load(int vehicleId, String begin, String end) {
		String restriction = "";
		// A vehicleId of 0 means every vehicle whose archive flag matches the current archivage
		// state.
		if (vehicleId != 0) {
			// Si l'identifiant est connu pour le véhicule alors uniquement l'ensemble des données liées à ce véhicule sont récupérées
			restriction = new StringBuilder(restriction).append(" AND ").append("VEHICLE_ID")
																 .append(" = ").append(vehicleId).toString();
		} else {
			// S'il n'y a pas d'identifiant associé alors les données de l'ensemble des véhicules selon l'archivage sont demandées 
			restriction = new StringBuilder(restriction).append(" AND ").append("VEHICLE_ID")
														 		 .append(" IN (SELECT ").append("CLE_VEHICULE")
														 		 .append(" FROM ").append("t_vehicule")
														 		 .append(" WHERE ARCHIVAGE = ")
														 		 .append((MainFrameTransport.archivage ? "1" : "0")).append(")").toString();
		}
		
		if (begin != null && !begin.equals("")) {
			if (end != null && !end.equals("")) {
				// This overload passes true to getDateStringToSGBDR, while the agency and driver
				// overloads pass false.
				restriction = new StringBuilder(restriction).append(" AND ").append("BEGIN").append(" >= ")
																 .append(BddTransport.getDateStringToSGBDR(begin, true))
																 .append(" AND ").append("BEGIN").append(" <= ")
																 .append(BddTransport.getDateStringToSGBDR(end, true)).toString();
			} else {
				
				restriction = new StringBuilder(restriction).append(" AND ")
						 .append(BddTransport.getDateTruncation("BEGIN"))
						 .append(" = ").append(BddTransport.getDateStringToSGBDR(begin, true)).toString();
			}
				
		}
		
		if (!restriction.equals(""))
			restriction = restriction.substring(5);

		return loadList(restriction);
	}
	
	/**
	 * Renvoi la liste des infractions par rapport au conducteur et aux dates
	 * @param agencies
	 * @param drivers
	 * @param begin
	 * @param end
	 * @return liste
	 */
	public static ArrayList<UevOffence> loadByDriver(Vector<Agence> agencies, Vector<Conducteur> drivers, String begin, String end) {
		String restriction = "";
		// The agency filter keeps drivers of the given agencies whose archive flag matches the
		// current archivage state.
		if (agencies != null && agencies.size() != 0) {
			String agencyFilter = buildAgencyFilters(agencies, "c.CLE_AGENCE");
			restriction = new StringBuilder(restriction).append(" AND ").append("DRIVER_ID IN (SELECT ").append("CLE_CHAUFFEUR").append(" FROM ")
																  .append("t_conducteur c").append(" WHERE ")
																  .append(agencyFilter)
																  .append(" AND c.ARCHIVAGE" + 
																		  " = " + (MainFrameTransport.archivage ? "1" : "0")).append(")").toString();
		}
		if (drivers != null && drivers.size() != 0) {
			restriction = new StringBuilder(restriction).append(" AND ")
			.append(buildDriverFilters(drivers, "DRIVER_ID")).toString();
		}
		
		if (begin != null && !begin.equals("")) {
			if (end != null && !end.equals("")) {
				restriction = new StringBuilder(restriction).append(" AND ").append("BEGIN").append(" >= ")
																 .append(BddTransport.getDateStringToSGBDR(begin, false))
																 .append(" AND ").append("BEGIN").append(" <= ")
																 .append(BddTransport.getDateStringToSGBDR(end, false)).toString();
			} else {
				restriction = new StringBuilder(restriction).append(" AND ")
						 .append(BddTransport.getDateTruncation("BEGIN"))
						 .append(" = ").append(BddTransport.getDateStringToSGBDR(begin, false)).toString();
			}
		}
		
		if (!restriction.equals(""))
			restriction = restriction.substring(5);

		
		return loadList(restriction);
	}
	
	
	
	
	/**
	 * Renvoi la liste des infractions correspondant aux filtres sql donnes
	 * @param filters restriction sql ajoutee a la requete
	 * @return ArrayList<UevOffence>
	 */
	public static ArrayList<UevOffence> loadList(String filters) {
		ArrayList<UevOffence> liste = new ArrayList<UevOffence>();
		// Offences shorter than the "uev.offence.minLength" system property (default 1) are always
		// excluded. With the default, rows with LENGTH 0 never load. Rows come back ordered by
		// BEGIN.
		String sql = new StringBuilder().append("SELECT ").append(UevOffence.getAllFields()).append(" FROM ")
									.append(UevOffence.table).append(" WHERE LENGTH >= ").append(System.getProperty("uev.offence.minLength", "1"))
									.append(filters != null && !filters.equals("") ? new StringBuilder().append(" AND ").append(filters).toString() : "")
									.append(" ORDER BY BEGIN").toString();
		
		TimsLogger.debug(new StringBuilder().append("UevOffence.loadList # ").append(sql).toString());
		
		ResultSet rs = null;
		
		try {

			// The start and end of the performance measure surround only the query execution, not
			// the reading of the rows.
			Transport.ps.startOperation(); 
			
			Statement stm = getConnection().createStatement();
		    rs = stm.executeQuery(sql);
		    
		    Transport.ps.endOperation(PerformanceScanner.PROCESS,"Requ\u00eate infraction uev",
		    		new StringBuilder("#UevEventsFaults.load() => %s# sql = ").append(sql).toString(),1);

		    while (rs.next()) {
		    	UevOffence toAdd = new UevOffence(rs.getInt("VEHICLE_ID"), rs.getInt("DRIVER_ID"),
		    									rs.getTimestamp("BEGIN"), rs.getTimestamp("END"),
		    									rs.getInt("LENGTH"), rs.getInt("THRESHOLD"), rs.getInt("GRAVITY"),
		    									rs.getInt("OFFENCE_TYPE_ID"));
		    	// The field constructor has no id parameter, so the primary key is set separately.
		    	toAdd.setId(rs.getInt("ID"));
		    	liste.add(toAdd);
		    }
		    
		    rs.close();
		    stm.close();
		}
		catch(Exception ex) {
			TimsLogger.warn(new StringBuilder("UevOffence.loadList# Error in sql  : ").append(ex).toString());
		    ex.printStackTrace();
		}

		return liste;
	}
	
}

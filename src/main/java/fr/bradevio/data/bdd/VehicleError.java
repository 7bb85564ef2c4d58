package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

/**
 * Cette classe implante une ligne de la table "vehicle_error" : les erreurs lors
 * de la lecture d'un fichier vu.
 *
 */
public class VehicleError extends MainElement {

	/**
	 * Nom de la table
	 */
	public final static String table = "vehicle_error";

	/**
	 * Type - Jour de téléchargement hors session
	 */
	public final static int DOWNLOAD_DAY_OUT_OF_SESSION = 1;
	/**
	 * Type - Période de téléchargement manquante
	 */
	public final static int DOWNLOAD_PERIOD_MISSING = 2;
	/**
	 * Type - Fichier élémentaire manquant
	 */
	public final static int ELEMENTARY_FILE_MISSING = 3;

	/**
	 * Identifiant de la ligne (automatique)
	 */
	private int id = 0;
	/**
	 * ID du véhicule
	 */
	private int vehicleId = 0;
	/**
	 * Date et heure du début de l'erreur
	 */
	private Date errorBegin = null;
	/**
	 * Date et heure de la fin de l'erreur
	 */
	private Date errorEnd = null;
	/**
	 * Type d'erreur
	 */
	private int type = 0;
	/**
	 * Détail de l'erreur
	 */
	private String detail = null;
	/**
	 * Date de l'impression
	 */
	private Date printed = null;
	/**
	 * ID de l'utilisateur ayant imprimé
	 */
	private int user = 0;
	/**
	 * Date du réglement (null si non réglée)
	 */
	private Date processed = null;
	/**
	 * ID du fichier vu
	 */
	private int vehicleFileId = 0;


	/**
	 * Constructeur par defaut
	 */
	public VehicleError() {}


	/**
	 * Constructeur utilisé pour insérer une nouvelle erreur d'un vu
	 * @param id
	 * @param vehicleId
	 * @param errorBegin
	 * @param errorEnd
	 * @param type
	 * @param detail
	 * @param vehicleFileId
	 */
	public VehicleError(int id, int vehicleId, Date errorBegin, Date errorEnd, int type, String detail, int vehicleFileId) {

		this.id = id;
		this.vehicleId = vehicleId;
		this.errorBegin = errorBegin;
		this.errorEnd = errorEnd;
		this.type = type;
		this.detail = detail;
		// A new error is stamped with the current time and the connected user's key, and starts as
		// not settled.
		this.printed = new Date();
		this.user = ConnexionSettings.getInstance().getUserCle();
		this.processed = null;
		this.vehicleFileId = vehicleFileId;
	}


	/**
	 * Constructeur complet
	 * @param id
	 * @param vehicleId
	 * @param errorBegin
	 * @param errorEnd
	 * @param type
	 * @param detail
	 * @param printed
	 * @param user
	 * @param processed
	 * @param vehicleFileId
	 */
	public VehicleError(int id, int vehicleId, Date errorBegin, Date errorEnd, int type, String detail, Date printed, int user, Date processed, int vehicleFileId) {

		this.id = id;
		this.vehicleId = vehicleId;
		this.errorBegin = errorBegin;
		this.errorEnd = errorEnd;
		this.type = type;
		this.detail = detail;
		this.printed = printed;
		this.user = user;
		this.processed = processed;
		this.vehicleFileId = vehicleFileId;
	}


	/**
	 * getter id
	 * @return id
	 */
	public int getId() {

		return this.id;
	}
	/**
	 * setter id
	 * @param id
	 */
	public void setId(int id) {

		this.id = id;
	}
	/**
	 * getter vehicleId
	 * @return vehicleId
	 */
	public int getVehicleId() {

		return this.vehicleId;
	}
	/**
	 * setter vehicleId
	 * @param vehicleId
	 */
	public void setVehicleId(int vehicleId) {

		this.vehicleId = vehicleId;
	}
	/**
	 * getter errorBegin
	 * @return errorBegin
	 */
	public Date getErrorBegin() {

		return this.errorBegin;
	}
	/**
	 * setter errorBegin
	 * @param errorBegin
	 */
	public void setErrorBegin(Date errorBegin) {

		this.errorBegin = errorBegin;
	}
	/**
	 * getter errorEnd
	 * @return errorEnd
	 */
	public Date getErrorEnd() {

		return this.errorEnd;
	}
	/**
	 * setter errorEnd
	 * @param errorEnd
	 */
	public void setErrorEnd(Date errorEnd) {

		this.errorEnd = errorEnd;
	}
	/**
	 * getter type
	 * @return type
	 */
	public int getType() {

		return this.type;
	}
	/**
	 * setter type
	 * @param type
	 */
	public void setType(int type) {

		this.type = type;
	}
	/**
	 * getter detail
	 * @return detail
	 */
	public String getDetail() {

		return this.detail;
	}
	/**
	 * setter detail
	 * @param detail
	 */
	public void setDetail(String detail) {

		this.detail = detail;
	}
	/**
	 * getter printed
	 * @return printed
	 */
	public Date getPrinted() {

		return this.printed;
	}
	/**
	 * setter printed
	 * @param printed
	 */
	public void setPrinted(Date printed) {

		this.printed = printed;
	}
	/**
	 * getter user
	 * @return user
	 */
	public int getUser() {

		return this.user;
	}
	/**
	 * setter user
	 * @param user
	 */
	public void setUser(int user) {

		this.user = user;
	}
	/**
	 * getter processed
	 * @return processed
	 */
	public Date getProcessed() {

		return this.processed;
	}
	/**
	 * setter processed
	 * @param processed
	 */
	public void setProcessed(Date processed) {

		this.processed = processed;
	}
	/**
	 * getter vehicleFileId
	 * @return vehicleFileId
	 */
	public int getVehicleFileId() {

		return this.vehicleFileId;
	}
	/**
	 * setter vehicleFileId
	 * @param vehicleFileId
	 */
	public void setVehicleFileId(int vehicleFileId) {

		this.vehicleFileId = vehicleFileId;
	}


	/**
	 * Affichage dans le journal
	 */
	public void print() {

		TimsLogger.info("#VuError.affiche# du "+this.errorBegin+" au "+this.errorEnd+". Erreur de "+this.type+". Détail : "+this.detail+")");
	}
	 /**
	 * Mise en forme à l'affichage
	 */
	@Override
	public String toString(){

		String affichage;

		// Only the day part of both dates is shown, followed by the label for the type.
		affichage = ConversionTime.dateToString(this.errorBegin, "dd/MM/yyyy")+" - "+ConversionTime.dateToString(this.errorEnd, "dd/MM/yyyy")+" : "+getLibelle(this.type);

		return affichage;
	}


	/**
	 * Insertion d'une ligne dans la table
	 * @return Enregistrement réussi (true) ou echoué (false)
	 */
	public boolean insert() {

		String sql = "";

		// Cas ou le SGBDR est Oracle
		if(System.getProperty("SGBDR", "mysql").equals("oracle")) {

			// Under Oracle ID stays in the column list and takes its value from the sequence
			// GEN_vehicle_error. The nine placeholders still start at VEHICLE_ID, so the parameter
			// numbering below is the same for both databases.
			sql = "INSERT INTO "+table+" ("+getAllFields()+")"+
				  " VALUES (GEN_"+table+".nextval,?,?,?,?,?,?,?,?,?)";
		}
		// Cas ou le SGBDR est MySQL
		if(System.getProperty("SGBDR", "mysql").equals("mysql")) {

			// Under MySQL the leading "ID" is cut from the column list, so the database fills in
			// the key. The text after the first comma ("VEHICLE_ID, ERROR_BEGIN, ...,
			// VEHICLE_FILE_ID") has nine columns for the nine placeholders.
			sql = "INSERT INTO "+table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")"+
				  " VALUES (?,?,?,?,?,?,?,?,?)";
		}
		
		try {
			
			this.statement = this.getConnection().prepareStatement(sql);

			statement.setObject(1, this.vehicleId, Types.INTEGER);
			// errorBegin, errorEnd and printed must not be null here, since getTime is called on
			// each of them.
			statement.setTimestamp(2, new java.sql.Timestamp(this.errorBegin.getTime()));
			statement.setTimestamp(3, new java.sql.Timestamp(this.errorEnd.getTime()));
			statement.setObject(4, this.type, Types.INTEGER);
			statement.setObject(5, this.detail, Types.VARCHAR);
			statement.setTimestamp(6, new java.sql.Timestamp(this.printed.getTime()));
			statement.setObject(7, this.user, Types.INTEGER);
			// processed is null while the error is not settled, and it is then written as SQL
			// NULL.
			statement.setTimestamp(8, ((this.processed==null) ? null : new java.sql.Timestamp(this.processed.getTime())));
			statement.setObject(9, this.vehicleFileId, Types.INTEGER);
			
			statement.executeUpdate();
			statement.close();

			// Listeners are told of the change only after executeUpdate returned without an
			// exception.
			BddTransport.getInstance().fireDBChanged(new BddEvent("vehicle_error", Constants.ACTION_TYPE.CREATE));
			
			return true;
		}
		catch(CommunicationsException ex) {
			
			// A lost connection shows the timeout notice instead of a stack trace. Every failure
			// path ends by returning false.
			BddTransport.getInstance().showTimeout();
		}
		catch(SQLException ex) {

			ex.printStackTrace();
		}
		catch(Exception ex) {

			ex.printStackTrace();
		}

		return false;
	}


	/**
	 * Modification d'une ligne dans la table
	 * @return Modification réussie (true) ou echouée (false)
	 */
	public boolean update() {

		String sql = "";

		sql = "UPDATE "+table+" SET "+				
			  " VEHICLE_ID = ?, ERROR_BEGIN = ?, ERROR_END = ?, TYPE = ?, DETAIL = ?, PRINTED = ?, USER_ID = ?, PROCESSED = ?, VEHICLE_FILE_ID = ?"+
			  " WHERE ID = ?";

		try {
			
			// The row to change is chosen by id, which is bound last as parameter 10.
			this.statement = this.getConnection().prepareStatement(sql);
			
			statement.setObject(1, this.vehicleId, Types.INTEGER);
			statement.setTimestamp(2, new java.sql.Timestamp(this.errorBegin.getTime()));
			statement.setTimestamp(3, new java.sql.Timestamp(this.errorEnd.getTime()));
			statement.setObject(4, this.type, Types.INTEGER);
			statement.setObject(5, this.detail, Types.VARCHAR);
			statement.setTimestamp(6, new java.sql.Timestamp(this.printed.getTime()));
			statement.setObject(7, this.user, Types.INTEGER);
			statement.setTimestamp(8, ((this.processed==null) ? null : new java.sql.Timestamp(this.processed.getTime())));
			statement.setObject(9, this.vehicleFileId, Types.INTEGER);
			statement.setObject(10, this.id, Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent("vehicle_error", Constants.ACTION_TYPE.UPDATE));

			return true;
		}
		catch(CommunicationsException ex) {
			
			BddTransport.getInstance().showTimeout();
		}
		catch(SQLException ex) {
			
			ex.printStackTrace();
		}
		catch(Exception ex) {
			
			ex.printStackTrace();
		}

		return false;
	}


	/**
	 * Retourne tous les noms des champs sous forme d'une chaine
	 * @return Chaine comportant les champs séparés par des virgules
	 */
	private static String getAllFields() {

		return ("ID, VEHICLE_ID, ERROR_BEGIN, ERROR_END, TYPE, DETAIL, PRINTED, USER_ID, PROCESSED, VEHICLE_FILE_ID");
	}


	/**
	 * Retourne les erreurs correspondant aux critères
	 * @param vehicleId ID du véhicule
	 * @param begin Debut de l'erreur
	 * @param end Fin de l'erreur
	 * @return Liste des erreurs remplissant les conditions
	 */
	public static Vector<VehicleError> getVuError(int vehicleId, Date begin, Date end) {

		Vector<VehicleError> result = new Vector<VehicleError>();
		String sql = "";
		PreparedStatement stm = null;
		ResultSet rs = null;
		String restriction = "";
		int idx;

		try {

			sql = "SELECT "+getAllFields()+" FROM "+table;

			// A vehicleId of 0 or a null date means no filter on that criterion. With none given,
			// every row of the table is returned.
			if(vehicleId != 0) {

				restriction += " AND VEHICLE_ID = ?";
			}
			if(begin != null) {

				restriction += " AND ERROR_BEGIN >= ?";
			}
			if(end != null) {

				restriction += " AND ERROR_END <= ?";
			}
			if(!restriction.equals("")) {

				// Each condition starts with " AND ", which is 5 characters, and substring(5)
				// drops the first one. For example " AND VEHICLE_ID = ? AND ERROR_BEGIN >= ?"
				// becomes "VEHICLE_ID = ? AND ERROR_BEGIN >= ?".
				sql += " WHERE "+restriction.substring(5);
			}

			// Results are grouped by vehicle, and within each vehicle sorted by start of the
			// error.
			sql += " ORDER BY VEHICLE_ID, ERROR_BEGIN";
			
			stm = getConnection().prepareStatement(sql);

			// Parameters are bound in the same order the conditions were added, and idx moves on
			// only for conditions that are present. The placeholder numbers therefore stay in step
			// with the WHERE clause.
			idx = 1;
			if(vehicleId != 0) {

				stm.setObject(idx, vehicleId, Types.INTEGER);
				idx++;
			}
			if(begin != null) {

				stm.setTimestamp(idx, new java.sql.Timestamp(begin.getTime()));
				idx++;
			}
			if(end != null) {

				stm.setTimestamp(idx, new java.sql.Timestamp(end.getTime()));
				idx++;
			}

			rs = stm.executeQuery();
			// Each row goes through the full constructor, so printed, user and processed keep the
			// values stored in the row.
			while(rs.next()) {

				result.add(new VehicleError(
						rs.getInt("ID"),
						rs.getInt("VEHICLE_ID"),
						rs.getTimestamp("ERROR_BEGIN"),
						rs.getTimestamp("ERROR_END"),
						rs.getInt("TYPE"),
						rs.getString("DETAIL"),
						rs.getTimestamp("PRINTED"),
						rs.getInt("USER_ID"),
						rs.getTimestamp("PROCESSED"),
						rs.getInt("VEHICLE_FILE_ID")
				));

			}
			rs.close();
			stm.close();
		}
		catch(CommunicationsException ex) {
			
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch(Exception ex) {

			TimsLogger.warn("VuError.getVuError(  )  : "+ex);
			TimsLogger.debug("sql = "+sql);
		} finally {
			// The finally block closes again on every path, including after an exception. Closing
			// a JDBC statement or result set that is already closed has no effect.
			try {
				if(stm != null)
					stm.close();
				if(rs != null)
					rs.close();
			} catch(SQLException sqle) {
				sqle.printStackTrace();
			}
		}

		return result;
	}
	
	
	/**
	 * Renseigne la date de réglement des erreurs correspondant aux critères
	 * @param vehicleId ID du véhicule
	 * @param begin Debut de l'erreur
	 * @param end Fin de l'erreur
	 * @param type Type d'erreur (-1 pour tous)
	 */
	public static void setProcessed(int vehicleId, Date begin, Date end, int type) {
		String sql = "";
		PreparedStatement stm = null;
		String restriction = "";
		int idx;

		try {

			sql = "UPDATE vehicle_error SET PROCESSED = ? ";
			if(vehicleId != 0) restriction += " AND VEHICLE_ID = ?";
			if(begin != null) restriction += " AND ERROR_BEGIN >= ?";
			if(end != null) restriction += " AND ERROR_END <= ?";
			if(type != -1) restriction += " AND TYPE = ?";
			// The leading " AND " is removed the same way as in getVuError. With no criteria the
			// update applies to every row.
			if(!restriction.equals("")) sql += " WHERE "+restriction.substring(5);
			
			stm = getConnection().prepareStatement(sql);

			idx = 1;
			stm.setTimestamp(idx, new java.sql.Timestamp(new Date().getTime()));
			idx++;
			if(vehicleId != 0) {

				stm.setObject(idx, vehicleId, Types.INTEGER);
				idx++;
			}
			if(begin != null) {

				stm.setTimestamp(idx, new java.sql.Timestamp(begin.getTime()));
				idx++;
			}
			if(end != null) {

				stm.setTimestamp(idx, new java.sql.Timestamp(end.getTime()));
				idx++;
			}
			if(type != -1) {

				stm.setObject(idx, type, Types.INTEGER);
				idx++;
			}

			stm.executeUpdate();
			stm.close();
		}
		catch(CommunicationsException ex) {
			
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch(Exception ex) {

			TimsLogger.warn("VuError.getVuError(  )  : "+ex);
			TimsLogger.debug("sql = "+sql);
		} finally {
			try {
				if(stm != null) stm.close();
			} catch(SQLException sqle) {
				sqle.printStackTrace();
			}
		}
	}


	/**
	 * Retourne le libelle associé à un numero
	 * @param type Numero
	 * @return Le libellé
	 */
	private static String getLibelle(int type) {

		if(type == DOWNLOAD_DAY_OUT_OF_SESSION) {

			return(LanguageTranslator.getString("uev.missing.session"));
		}
		else
			if(type == DOWNLOAD_PERIOD_MISSING) {

				return(LanguageTranslator.getString("uev.missing.download"));
			}
			else
				if(type == ELEMENTARY_FILE_MISSING) {

					return(LanguageTranslator.getString("uev.missing.file"));
				}

		// Any type other than the three constants gets the generic "unknown" label.
		return(LanguageTranslator.getString("generics.unknown"));
	}
}

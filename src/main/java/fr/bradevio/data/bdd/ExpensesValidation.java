package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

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
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * One row of expenses_validation locks one driver's day. The row stays locked while USER_UNVALID
 * is -1, and unlocking fills in UNVALID_DATE and USER_UNVALID instead of deleting the row.
 */
public class ExpensesValidation extends MainElement {

	/**
	 * Nom de la table
	 */
	public static final String table = "expenses_validation";
	
	public static int OFFSET = 118;
	
	/**
	 * Clé primaire
	 */
	private int cle = 0;
	
	/**
	 * Clé du conducteur
	 */
	private int cleConducteur = 0;
	
	/**
	 * Date du jour
	 */
	private Date dateJour = null;
	
	/**
	 * Date qui verrouille
	 */
	private Date valid = null;
	
	/**
	 * User qui verrouille
	 */
	private int userValid = 0;
	
	/**
	 * Date qui déverrouille
	 */
	private Date unvalid = null;
	
	/**
	 * User qui déverrouille
	 */
	private int userUnvalid = 0;
	
	/**
	 * Constructeur par défaut
	 */
	public ExpensesValidation() {
	}
	
	/**
	 * Constructeur complet
	 */
	public ExpensesValidation(int cle, int cleConducteur, Date dateJour, Date valid, int userValid, Date unvalid, int userUnvalid) {
		this.cle = cle;
		this.cleConducteur = cleConducteur;
		this.dateJour = dateJour;
		this.valid = valid;
		this.userValid = userValid;
		this.unvalid = unvalid;
		this.userUnvalid = userUnvalid;
	}
	
	public boolean load(int cle) {
		ResultSet rs = null;
		
		String sql = "SELECT ID, DRIVER_ID, DAY, VALID_DATE, USER_VALID, UNVALID_DATE, USER_UNVALID FROM expenses_validation WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cle, Types.INTEGER);
			rs = statement.executeQuery();
			// parcourt du résultat de la requéte
			if (rs.next()) {
				// peuplement des attributs
				this.cle = cle;
				this.cleConducteur = rs.getInt("DRIVER_ID");
				this.dateJour = rs.getDate("DAY");
				this.valid = rs.getTimestamp("VALID_DATE");
				this.userValid = rs.getInt("USER_VALID");
				this.unvalid = rs.getDate("UNVALID_DATE");
				this.userUnvalid = rs.getInt("USER_UNVALID");
				return true;
			} else {
				return false;
			}
		} catch (CommunicationsException ex) {
			// On a lost connection the timeout notice is shown and false is returned after the
			// finally block.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExpensesValidation.load()# " + ex);
			return false;
		} finally {
			// A statement or result set that was never opened is skipped. A failure while closing
			// the statement ends the cleanup early, so the result set can be left open.
			try {
				if (statement != null) { statement.close(); }
				if (rs != null) { rs.close(); }
			} catch (SQLException e) {
			}
		}
		return false;
	}
	
	/**
	 * Déverrouille la ligne au nom de l’utilisateur courant si elle est encore verrouillée
	 */
	public boolean unlock() {
		// A USER_UNVALID of -1 marks a row that is still locked; any other value means it was
		// already unlocked, so nothing is written and the call counts as a success.
		if (userUnvalid != -1) {
			return true;
		}
		return compareAndUpdate(ConnexionSettings.getInstance().getUserCle(), new Date());
	}
	
	/**
	 * permet de mettre à jour l’utilisateur et date d’annulation et d’enregistrer dans la table
	 */
	public boolean compareAndUpdate(int userUnvalid, Date unvalid) {
		String tracer = LanguageTranslator.getString("expensesValidation") + " n° " + cle + "\n";
		// compare les données
		if (userUnvalid != this.userUnvalid) {
			tracer += LanguageTranslator.getString("user") + " '" + this.userUnvalid + "' => '" + userUnvalid + "'\n";
			setUserUnvalid(userUnvalid);
		}
		if (Fonctions.fieldChange(unvalid, this.unvalid)) {
			tracer += LanguageTranslator.getString("generics.date") + " '" + this.unvalid + "' => '" + unvalid + "'\n";
			setUnvalid(unvalid);
		}
		// si une modification a eu lieu alors on met à jour l’enregistrement
		if (!tracer.equals(LanguageTranslator.getString("expensesValidation") + " n° " + cle + "\n")) {
			if (update()) {
				// The Tracking row is written only after a successful save, recording the current
				// user and the trace text.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "expenses_validation", 2, new Date(), tracer).insert();
				return true;
			} else {
				return false;
			}
		}
		TimsLogger.debug("#ExpensesValidation# no changes");
		// je signale que malgré le fait qu’aucun changement n’est intervenu l’opération c’est bien passé
		return true;
	}
	
	/**
	 * Permet la mise à jour de la ligne
	 * L'insertion ou la mise à jour sont selon si l'objet existe déjà en base ou pas
	 */
	public boolean update() {
		// A key of 0 means the row was never stored, so it is inserted; any other key updates the
		// existing row in place.
		if (cle == 0 ) {
			return insert();
		} else {
			return updateValue();
		}
	}
	
	/**
	 * insére en DB la nouvelle ligne
	 * @return boolean : true si ok
	 */
	public boolean insert() {
		boolean retour = false;
		String sql="";
		TimsLogger.debug("#ExpensesValidation.insert()#");
		try  {
			// Only "oracle" and "mysql" prepare a statement, using the sequence on Oracle and
			// auto-increment on MySQL; the property defaults to mysql when unset. Any other value
			// reaches the setters with the statement left over from an earlier call.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO expenses_validation (ID, DRIVER_ID, DAY, VALID_DATE, USER_VALID, UNVALID_DATE, USER_UNVALID) VALUES (GEN_T_LIEN_JOUR_FRAIS.nextval,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
				
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "INSERT INTO expenses_validation (DRIVER_ID, DAY, VALID_DATE, USER_VALID, UNVALID_DATE, USER_UNVALID) VALUES (?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			statement.setObject(1, cleConducteur, Types.INTEGER);
			// dateJour and valid must be non-null here. unvalid may be null, which stores SQL
			// NULL, as validAll does for a fresh lock.
			statement.setDate(2, new java.sql.Date(dateJour.getTime()));
			statement.setTimestamp(3, new Timestamp(valid.getTime()));
			statement.setObject(4, userValid, Types.INTEGER);
			statement.setTimestamp(5, unvalid !=null ? new Timestamp(unvalid.getTime()) : null);
			statement.setObject(6, userUnvalid, Types.INTEGER);
			
			statement.executeUpdate();
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				ResultSet rs = statement.getGeneratedKeys();
				if (!rs.next()) {
					TimsLogger.debug("#ExpensesValidation.insert# no auto generated key availaible");
				} else {
					TimsLogger.debug("#ExpensesValidation.insert# auto generated key value = " + rs.getInt(1));
					cle = rs.getInt(1);
				}
				rs.close();
			}
			// If no generated key came back, which is always the case on Oracle, the key is looked
			// up again by driver and day.
			if (cle ==0 ) {
				if (loadId()) {
					TimsLogger.debug("#ExpensesValidation.insert# generated key value = " + cle);
				} else {
					TimsLogger.debug("#ExpensesValidation.insert# no generated key availaible");
				}
			}
			statement.close();
			// déclenchement de l’évennement
			BddTransport.getInstance().fireDBChanged(new BddEvent(ExpensesValidation.table, Constants.ACTION_TYPE.CREATE));
			
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
	    } catch(SQLException e) {
	    	e.printStackTrace();
	    } finally {
	        try {
	            if (statement != null) { statement.close(); }
	        } catch (SQLException ex) {
	            TimsLogger.warn("Erreur sql = " + sql);
	            ex.printStackTrace();
	        }
	    }
		return retour;
	}

	
	/**
	 * Permet de récupérer l’id dans la base SQL et de le charger dans l’objet
	 */
	public boolean loadId(){
		boolean retour = false;
	    ResultSet rs = null;
	    // MAX(ID) takes the newest row for this driver and day, so if several rows share that
	    // pair, the one just inserted is assumed to have the highest ID. When no row matches, MAX
	    // yields NULL, getInt returns 0, and cle stays 0.
	    String sql = "SELECT MAX(ID) AS ID FROM expenses_validation WHERE DRIVER_ID = ? AND DAY = ?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cleConducteur, Types.VARCHAR);
			statement.setDate(2, new java.sql.Date(dateJour.getTime()));
			rs = statement.executeQuery();
			while (rs.next()) {
				cle = rs.getInt("ID");
				TimsLogger.debug("#ExpensesValidation.loadId# id found "+rs.getInt("ID"));
			}
			retour=true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExpensesValidation.loadId()#  : " + ex);
			ex.printStackTrace();
		} finally {
			try {
				if (statement != null) { statement.close(); }
				if (rs != null) { rs.close(); }
			} catch(SQLException e) {
			}
		}
		return retour;
	}
	
	
	/**
	 * Modification de la ligne en utilisant la clé comme référence, et en remplaçant sans discernement
	 * les champs (use with care)
	 * @return boolean : true si opération réussi false si une erreur
	 */
	public boolean updateValue() {
		boolean retour = false;
		String sql = "UPDATE expenses_validation SET "
				+ " DRIVER_ID=? "
				+ ", DAY=? "
				+ ", VALID_DATE=? "
				+ ", USER_VALID=? "
				+ ", UNVALID_DATE = ? "
				+ ", USER_UNVALID = ? "
				+ " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cleConducteur, Types.INTEGER);
			statement.setDate(2, new java.sql.Date(dateJour.getTime()));
			statement.setTimestamp(3, new Timestamp(valid.getTime()));
			statement.setObject(4, userValid, Types.INTEGER);
			// Unlike insert, unvalid must be non-null here, because an update always rewrites
			// every column from the object's fields.
			statement.setTimestamp(5, new Timestamp(unvalid.getTime()));
			statement.setObject(6, userUnvalid, Types.INTEGER);
			statement.setObject(7, cle, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// déclenchement de l’évennement
			BddTransport.getInstance().fireDBChanged(new BddEvent(ExpensesValidation.table, Constants.ACTION_TYPE.UPDATE));
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null) { statement.close(); }
			} catch (SQLException ex) {
				TimsLogger.warn("Erreur sql = " + sql);
				ex.printStackTrace();
			}
		}
		return retour;
	}
	
	/**
	 * @return L’attribut cle de l’objet
	 */
	public int getId() {
		return cle;
	}

	/**
	 * @param cle L’attribut cle de l’objet à mettre à jour
	 */
	public void setId(int cle) {
		this.cle = cle;
	}

	/**
	 * @return L’attribut cleConducteur de l’objet
	 */
	public int getDriverId() {
		return cleConducteur;
	}

	/**
	 * @param cleConducteur L’attribut cleConducteur de l’objet à mettre à jour
	 */
	public void setDriverId(int cleConducteur) {
		this.cleConducteur = cleConducteur;
	}

	/**
	 * @return L’attribut dateJour de l’objet
	 */
	public Date getDate() {
		return dateJour;
	}

	/**
	 * @param dateJour L’attribut dateJour de l’objet à mettre à jour
	 */
	public void setDate(Date dateJour) {
		this.dateJour = dateJour;
	}

	/**
	 * @return L’attribut valid de l’objet
	 */
	public Date getValid() {
		return valid;
	}

	/**
	 * @param valid L’attribut valid de l’objet à mettre à jour
	 */
	public void setValid(Date valid) {
		this.valid = valid;
	}
	
	/**
	 * @return L’attribut userValid de l’objet
	 */
	public int getUserValid() {
		return userValid;
	}

	/**
	 * @param userValid L’attribut userValid de l’objet à mettre à jour
	 */
	public void setUserValid(int userValid) {
		this.userValid = userValid;
	}

	/**
	 * @return L’attribut unvalid de l’objet
	 */
	public Date getUnvalid() {
		return unvalid;
	}

	/**
	 * @param unvalid L’attribut unvalid de l’objet à mettre à jour
	 */
	public void setUnvalid(Date unvalid) {
		this.unvalid = unvalid;
	}

	/**
	 * @return L’attribut userUnvalid de l’objet
	 */
	public int getUserUnvalid() {
		return userUnvalid;
	}

	/**
	 * @param userUnvalid L’attribut userUnvalid de l’objet à mettre à jour
	 */
	public void setUserUnvalid(int userUnvalid) {
		this.userUnvalid = userUnvalid;
	}

	/**
	 * Permet la récupération de la liste des journées verrouillées du conducteur cleConducteur
	 */
	public static Vector<ExpensesValidation> loadList(int cleConducteur, Date dateDebut, Date dateFin) {
		String sql="";
		Vector<ExpensesValidation> result = new Vector<ExpensesValidation>();
		try {
			sql = "SELECT ID, DRIVER_ID, DAY, VALID_DATE, USER_VALID, UNVALID_DATE, USER_UNVALID FROM expenses_validation";
			String restriction = "";
			if (cleConducteur != 0) {
				// The driver key is an int joined straight into the SQL. A value of 0 means all
				// drivers.
				restriction += " AND DRIVER_ID = " + cleConducteur;
			}
			// An extra restriction from BddTransport for this table is added only when it returns
			// a non-empty string.
			String restrict = BddTransport.addNewRestriction(null, true, ExpensesValidation.table, false);
			if (!restrict.equals("")) {
				restriction += " AND " + restrict;
			}
			if (dateDebut != null) {
				if (dateFin != null && !dateFin.equals("")) {
					restriction += " AND DAY BETWEEN ? AND ?";
				} else {
					restriction += " AND DAY = ?";
				}
			}
			// Only rows still locked (USER_UNVALID = -1) are listed. Each optional filter is added
			// with a leading " AND ", and substring(5) strips the first one, because the WHERE
			// clause already has a condition.
			sql += " WHERE USER_UNVALID = -1";
			if (!restriction.equals("")) {
				sql += " AND " + restriction.substring(5);
			}
			sql += " ORDER BY DRIVER_ID";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// Parameter slots follow the order the clauses were built: slot 1 is the start day and
			// slot 2 is the end day, which exists only when BETWEEN was chosen. Without a start
			// date the end date is ignored entirely.
			if (dateDebut != null) {
				if (dateDebut != null) {
					stm.setDate(1, new java.sql.Date(dateDebut.getTime()));
				}
				if (dateFin != null) {
					stm.setDate(2, new java.sql.Date(dateFin.getTime()));
				}
			}
			// The query is timed with Transport.ps. The "%s" in the label is left for the
			// performance scanner to fill.
			Transport.ps.startOperation();
			ResultSet rs = stm.executeQuery();
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête clôture frais", "#ExpensesValidation.loadList() => %s# sql = " + sql, 1);
			while (rs.next()) {
				result.add(new ExpensesValidation(
						rs.getInt("ID"), 
						rs.getInt("DRIVER_ID"), 
						rs.getDate("DAY"), 
						rs.getTimestamp("VALID_DATE"), 
						rs.getInt("USER_VALID"), 
						rs.getTimestamp("UNVALID_DATE"), 
						rs.getInt("USER_UNVALID")));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("#ExpensesValidation.loadList()# ex : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return result;
	}
	
	/**
	 * Permet de trouver les lignes correspondant au jour et au conducteur donnés
	 */
	public static Vector<ExpensesValidation> find(Vector<ExpensesValidation> toSearch, int cleConducteur, Date dateToFind) {
		Vector<ExpensesValidation> toReturn = new Vector<ExpensesValidation>();
		if (toSearch == null) {
			return toReturn;
		}
		for (ExpensesValidation de : toSearch) {
			// Date.equals compares exact milliseconds, so dateToFind must carry the same time of
			// day as the loaded DAY values, usually midnight.
			if (de.getDate().equals(dateToFind) && de.getDriverId() == cleConducteur) {
				toReturn.add(de);
			}
		}
		return toReturn;
	}
	
	
	/**
	 * Permet de tester si une journée est vérouillé pour un driver donné
	 */
	public static boolean checkLocked(Date date, int cleDriver) {
		boolean toReturn = false;
		// no day (a scanned disc not yet dated), nothing locked
		if (date == null)
			return toReturn;
        // A day counts as locked only while at least one row for it still has USER_UNVALID = -1.
        String sql = "SELECT ID FROM expenses_validation WHERE DRIVER_ID = ? AND DAY = ? AND USER_UNVALID = -1";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            stm = getConnection().prepareStatement(sql);
            stm.setObject(1, cleDriver, Types.INTEGER);
            stm.setDate(2, new java.sql.Date(date.getTime()));
            rs = stm.executeQuery();
            if (rs.next()) {
            	toReturn = true;
            }
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#DriverExpenses.load()# " + ex);
		} finally {
			try {
				if (stm != null) { stm.close(); }
				if (rs != null) { rs.close(); }
			} catch (SQLException e) {}
		}
		return toReturn;
	}

	/**
	 * Permet la cloture de tous les frais de dateDebut jusqu'à la journée désignée
	 */
	public static void validAll(int cleConducteur, Date dateDebut, Date dateValid) {
		// parcours des journées
		for (Date curDay = dateDebut; curDay.compareTo(dateValid) <= 0; curDay = ConversionTime.addDay(curDay, 1)) {
			TimsLogger.debug("check " + curDay);
			// je récupére son statut et je le vérouille s’il n’est pas déjà vérouillé
			if (!checkLocked(curDay, cleConducteur)) {
				TimsLogger.debug("ExpensesValidation.validAll# add lock on " + curDay + " for " + cleConducteur);
				// Each new lock takes the current user and time as the locking pair, with -1 as
				// the unlocking user so that the day reads as locked. Days that are already locked
				// are skipped, so running this again adds no duplicate rows.
				new ExpensesValidation(0, cleConducteur, curDay, new Date(), ConnexionSettings.getInstance().getUserCle(), null, -1).insert();
			}
		}
		
	}
	
}

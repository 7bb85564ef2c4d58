/*
 * Maps rows of the t_type_activite table to activity-type objects and keeps a lazily loaded,
 * process-wide cache of the rows whose DELETED flag is 0. loadByCode and loadById each build a
 * SELECT and hand it to genericLoad, which fills one instance. insert, updateValue and delete
 * write the object back, each firing a BddEvent on BddTransport; insert, compareAndUpdate and
 * delete also record a Tracking row. update chooses insert or updateValue by whether cle is still
 * 0, and insert relies on loadId to learn the new key. Dialect-specific SQL is chosen from the
 * SGBDR system property, which defaults to mysql.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class TypeActivite extends MainElement {
	public static final int UPDATE_NEVER = 0;
	public static final int UPDATE_WITH_COMMENT = 1;
	public static final int UPDATE_ALWAYS = 2;

	public static final int UPDATABLE = 0;
	public static final int DELETABLE = 1;
	/**
	 * conduite
	 */
	public static final int CLE_CONDUITE = 1;
	public static final int CLE_TRAVAIL = 2;
	/**
	 * dispo
	 */
	public static final int CLE_DISPOSITION = 3;
	public static final int CLE_REPOS = 4;
	public static final int CLE_DE = 5;
	public static final int CLE_AA = 6;
	/**
	 * inconnu
	 */
	public static final int CLE_INCONNU = 7;
	/**
	 * table SQL
	 */
	public static String table = "t_type_activite";
	/**
	 * liste des activités
	 */
	private static Vector<TypeActivite> list = null;


	/**
	 * Database ID of the row, where 0 means the object has never been stored; update branches on
	 * it, and loadId overwrites it after an insert.
	 */
	private int cle = 0;

	private int color = 0;

	private String name = null;

	private String code = null;

	private boolean hsGenerator = false;

	private boolean rcGenerator = false;
	private boolean rest = false;

	private boolean showPaid = false;

	/**
	 * Set from the MODIFIABLE column only by loadList, or through the constructor and setter;
	 * genericLoad leaves it as it was, and neither insert nor updateValue writes it.
	 */
	private boolean updatable = false;

	private int paidPercentage = 0;
	private int modificationLevel = 0;

	public TypeActivite() {

	}

	public TypeActivite(final int cle, final String name, final String code, final int color, final boolean updatable, final boolean hsGenerator, final boolean rcGenerator, final int percentage, final boolean rest, final int modificationLevel, final boolean showPaid) {
		this.cle = cle;
		this.color = color;
		this.name = name;
		this.code = code;
		this.showPaid = showPaid;
		this.updatable = updatable;
		this.hsGenerator = hsGenerator;
		this.rcGenerator = rcGenerator;
		this.paidPercentage = percentage;
		this.rest = rest;
		this.modificationLevel = modificationLevel;
	}

	/**
	 * Pour clôner un élément (et ne pas modifier l'original)
	 */
	@Override
	public Object clone() {
		// Builds the copy through the full constructor, so each of the eleven instance fields
		// carries over; the two String fields are shared references, which is harmless because
		// String is immutable.
		final TypeActivite copy = new TypeActivite(this.cle, this.name, this.code, this.color, this.updatable, this.hsGenerator, this.rcGenerator, this.paidPercentage, this.rest,
				this.modificationLevel, this.showPaid);
		return copy;
	}

	public boolean loadByCode(final String code) {
		// escape the code so it stays a string literal in the query
		String safeCode = code;
		// A null code skips escaping and is concatenated as the text null, so the query then looks
		// for the literal string 'null'.
		if (safeCode != null) {
			// Under MySQL a backslash acts as an escape character inside string literals, so it is
			// doubled first: a\b becomes a\\b before quotes are handled.
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				safeCode = safeCode.replace("\\", "\\\\");
			}
			// Doubling single quotes keeps the value inside the literal on every dialect, for
			// example l'hiver becomes l''hiver.
			safeCode = safeCode.replace("'", "''");
		}
		final String sql = "SELECT " + getAllFields() + " FROM " + TypeActivite.table + " WHERE CODE = '" + safeCode + "'";
		return genericLoad(sql);
	}
	/**
	 * Neither this query nor loadByCode filters on DELETED, unlike loadList, so a soft-deleted
	 * type can still be loaded by its ID or code.
	 */
	public boolean loadById(final int id) {
		final String sql = "SELECT " + getAllFields() + " FROM " + TypeActivite.table + " WHERE ID = " + id;
		return genericLoad(sql);
	}
	
	/**
	 * load object from SQL order
	 */
	public boolean genericLoad(final String sql) {
		boolean toReturn = false;

		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = getConnection().createStatement();

			rs = statement.executeQuery(sql);
			// If several rows match, each one overwrites the fields in turn, so the last row wins.
			// toReturn becomes true once a row is read; with no row the object is untouched and
			// false is returned.
			while (rs.next()) {
				this.cle = rs.getInt("ID");
				this.name = rs.getString("DESIGNATION");
				this.code = rs.getString("CODE");
				this.color = rs.getInt("COULEUR");
				this.paidPercentage = rs.getInt("PERCENTAGE");
				this.modificationLevel = rs.getInt("MODIFICATION_LEVEL");
				this.hsGenerator = rs.getBoolean("GENERE_HS");
				this.rcGenerator = rs.getBoolean("GENERE_RC");
				this.showPaid = rs.getBoolean("SHOW_PAID");
				this.rest = rs.getBoolean("REST");

				toReturn = true;
			}

		} catch (final CommunicationsException ex) {
			// CommunicationsException is caught ahead of the general SQLException so that a lost
			// connection shows the timeout notice; other SQL errors are only logged and the method
			// returns false.
			BddTransport.getInstance().showTimeout();
		} catch (final SQLException ex) {
			TimsLogger.warn("#JourType.genericLoad() # : " + ex);
		}finally{
			try {
				if( statement != null) statement.close();
				if( rs != null) rs.close();
			} catch (final SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	/**
	 * enregistre une nouvelle activité
	 */
	public boolean insert() {
		boolean toReturn = false;

		String sql = "";
		PreparedStatement statement = null;
		try {

			// On Oracle the ID is drawn from the GEN_T_TYPE_ACTIVITE sequence inside the INSERT
			// and no generated keys are requested, so loadId later falls back to its lookup by
			// CODE.
			if( System.getProperty("SGBDR","mysql").equals("oracle")){
				sql = "INSERT INTO "+TypeActivite.table
				+" (ID, CODE, DESIGNATION, COULEUR, PERCENTAGE, MODIFICATION_LEVEL, GENERE_HS, GENERE_RC, REST, SHOW_PAID)"
				+" VALUES (GEN_T_TYPE_ACTIVITE.nextval,?,?,?,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}
			
			// On MySQL the ID column is left out of the column list, and RETURN_GENERATED_KEYS
			// lets loadId read the key the database assigned straight from the statement.
			if( System.getProperty("SGBDR","mysql").equals("mysql")){
				sql = "INSERT INTO "+TypeActivite.table
				+" (CODE, DESIGNATION, COULEUR, PERCENTAGE, MODIFICATION_LEVEL, GENERE_HS, GENERE_RC, REST, SHOW_PAID)"
				+" VALUES (?,?,?,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			


			// Placeholder positions 1 to 9 match both dialects' column lists, because the Oracle
			// list only adds ID, which the sequence fills rather than a placeholder.
			statement.setObject(1, this.code, java.sql.Types.VARCHAR);
			statement.setObject(2, this.name, java.sql.Types.VARCHAR);
			statement.setObject(3, this.color, java.sql.Types.INTEGER);
			statement.setObject(4, this.paidPercentage, java.sql.Types.INTEGER);
			statement.setObject(5, this.modificationLevel, java.sql.Types.INTEGER);
			// The four boolean flags are bound with INTEGER as the target type, so the driver
			// sends each one as 1 or 0.
			statement.setObject(6, this.hsGenerator, java.sql.Types.INTEGER);
			statement.setObject(7, this.rcGenerator, java.sql.Types.INTEGER);
			statement.setObject(8, this.rest, java.sql.Types.INTEGER);
			statement.setObject(9, this.showPaid, java.sql.Types.INTEGER);

			statement.executeUpdate();
			// loadId has to run after executeUpdate, once the generated key or the new row exists;
			// the cle it sets is what later update and delete calls use.
			loadId(statement);
			BddTransport.getInstance().fireDBChanged(new BddEvent(TypeActivite.table , Constants.ACTION_TYPE.CREATE));
			//Tracing
			String tracer = LanguageTranslator.getString("generics.activity")+" (" + getName() + ") \n";
			// The fourth Tracking argument is 0 here, 1 in delete and 2 in compareAndUpdate, which
			// is the only difference between the three kinds of trace written by this class.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), TypeActivite.table, 0, new Date(), tracer).insert();
			toReturn = true;


		} catch (final CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (final SQLException e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * if "fromStatement" is null or the database is not mysql, find the ID using CODE
	 * 
	 * @param fromStatement
	 *            : use getGeneratedKeys() instead (more simple)
	 * @throws SQLException
	 */
	public boolean loadId(final PreparedStatement fromStatement) throws SQLException {
		// retour becomes true either when a generated key is read, or when the fallback query
		// completes without an SQLException, whether or not it found a row.
		boolean retour = false;

		ResultSet rs = null;
		if( fromStatement != null ){
			// Generated keys are read only on MySQL; on other dialects, or with a null statement,
			// control goes straight to the CODE lookup. An SQLException from getGeneratedKeys is
			// not caught here and reaches the caller.
			if( System.getProperty("SGBDR","mysql").equals("mysql")){
				rs = fromStatement.getGeneratedKeys();
				if (!rs.next()) {
					TimsLogger.debug("#TypeActivite.loadId# no auto generated key availaible");
				}else{
					TimsLogger.debug("#TypeActivite.loadId# auto generated key value = " + rs.getInt(1));
					this.cle = rs.getInt(1);
					retour = true;
				}
				rs.close();
			}
		}
		if (retour == false ){
			

			//if KEY_MYSQL does not work
			final String sql = "SELECT MAX(ID) AS ID FROM " + TypeActivite.table + " WHERE CODE = ?";
			PreparedStatement statement = null;
			try {
				// The fallback takes MAX(ID) among rows with this CODE, so rows 4 and 9 sharing a
				// code give cle = 9. With no matching row the aggregate still returns one row
				// holding NULL, which getInt reads as 0, so cle becomes 0.
				statement = getConnection().prepareStatement(sql);
				statement.setObject(1, this.code, java.sql.Types.VARCHAR);

				rs = statement.executeQuery();

				while (rs.next()) {
					this.cle = rs.getInt("ID");
					TimsLogger.debug("#TypeActivite.loadId# id found " + rs.getInt("ID"));
				}
				retour = true;
			} catch (final CommunicationsException ex) {
				BddTransport.getInstance().showTimeout();
			} catch (final SQLException ex) {
				TimsLogger.warn("#TypeActivite.loadId()#  : " + ex);
				ex.printStackTrace();
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (final SQLException e1) {
				}
			}

		}
		
		return retour;
	}

	/**
	 * si modifiable, met à jour l'élement dans la BD
	 */
	public boolean update() {
		// A cle of 0 means the object was never stored or loaded, so it is inserted; any other
		// value rewrites the row with that ID.
		if (this.cle != 0) {
			return updateValue();
		} else {
			return insert();
		}
	}

	/**
	 * charge une nouvelle activité en comparant les données, et met à jour si besoin
	 */
	public boolean compareAndUpdate(final String name, final String code, final int couleur, final boolean hsGenerator, final boolean rcGenerator, final int percentage, final boolean rest, final int modificationLevel, final boolean showPaid) {
		// The trace starts with a header holding the number and the current name. Each changed
		// field appends a line of the form label 'old' => 'new' and is copied into the object; for
		// example, a color going from 3 to 5 adds the color label followed by '3' => '5'.
		String tracer = LanguageTranslator.getString("generics.activity") + " n\u00b0 " + this.cle + " (" + getName() + ") \n";
		// test modification
		if (Fonctions.fieldChange(name, this.name)) {
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
			this.setName(name);
		}
		if (Fonctions.fieldChange(code, this.code)) {
			tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
			this.setCode(code);
		}
		if (couleur != this.color) {
			tracer += LanguageTranslator.getString("generics.color") + " '" + this.color + "' => '" + couleur + "'\n";
			this.setColor(couleur);
		}

		if (hsGenerator != this.hsGenerator) {
			tracer += LanguageTranslator.getString("activity.HS") + " '" + this.hsGenerator + "' => '" + hsGenerator + "'\n";
			this.setHsGenerator(hsGenerator);
		}
		if (rcGenerator != this.rcGenerator) {
			tracer += LanguageTranslator.getString("activity.RC") + " '" + this.rcGenerator + "' => '" + rcGenerator + "'\n";
			this.setRcGenerator(rcGenerator);
		}
		if (percentage != this.paidPercentage) {
			tracer += LanguageTranslator.getString("generics.percentage") + " '" + this.paidPercentage + "' => '" + percentage + "'\n";
			this.setPaidPercentage(percentage);
		}
		if (rest != this.rest) {
			tracer += LanguageTranslator.getString("generics.rest") + " '" + this.rest + "' => '" + rest + "'\n";
			this.setRest(rest);
		}
		if (showPaid != this.showPaid) {
			tracer += LanguageTranslator.getString("generics.showPaid") + " '" + this.showPaid + "' => '" + showPaid + "'\n";
			this.setShowPaid(showPaid);
		}
		if (modificationLevel != this.modificationLevel) {
			tracer += LanguageTranslator.getString("generics.modification") + " '" + this.modificationLevel + "' => '" + modificationLevel + "'\n";
			this.setModificationLevel(modificationLevel);
		}

		// Rebuilding the header after the setters still detects a change: if only the name
		// changed, the header now carries the new name while tracer holds the old one plus a
		// designation line. With no change at all, the method returns true without touching the
		// database. On a failed write the object keeps the new values.
		if (!tracer.equals(LanguageTranslator.getString("generics.activity") + " n\u00b0 " + this.cle + " (" + getName() + ") \n")) { // si modification
			// mise à jour dans la bd
			if (updateValue()) { // tout s'est bien passé
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), TypeActivite.table, 2, new Date(), tracer).insert();
				return true;
			} else {
				return false;
			}
		} else {
			TimsLogger.debug("#TypeActivite# no changes");
			return true;
		}
	}

	public void affiche() {
		TimsLogger.info("#TypeActivite# " + this.code + ", " + this.name + ", " + this.color + ", " + this.paidPercentage + ", rest = " + this.rest + ", " + this.hsGenerator + ", " + this.cle);
	}

	/**
	 * mise à jour de l'activité
	 */
	private boolean updateValue() {
		boolean toReturn = false;

		affiche();

		final String sql = "UPDATE " + TypeActivite.table + " SET " + " CODE=? ," + " DESIGNATION=? ," + " COULEUR=? ," + " PERCENTAGE=? ," + " REST=? ," + " GENERE_HS=? ," + " GENERE_RC=? ," + " MODIFICATION_LEVEL=?, " + " SHOW_PAID=?" + " WHERE ID=?";
		PreparedStatement statement = null;
		try {

			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, this.code, java.sql.Types.VARCHAR);
			statement.setObject(2, this.name, java.sql.Types.VARCHAR);
			statement.setObject(3, this.color, java.sql.Types.INTEGER);
			statement.setObject(4, this.paidPercentage, java.sql.Types.FLOAT);
			statement.setObject(5, this.rest, java.sql.Types.INTEGER);
			statement.setObject(6, this.hsGenerator, java.sql.Types.INTEGER);
			statement.setObject(7, this.rcGenerator, java.sql.Types.INTEGER);
			statement.setObject(8, this.modificationLevel, java.sql.Types.INTEGER);
			// showPaid is turned into 1 or 0 by hand, while the other booleans are left for the
			// driver to convert to INTEGER.
			statement.setObject(9, this.showPaid ? 1 : 0, java.sql.Types.INTEGER);

			// The ID fills the tenth placeholder. The row count from executeUpdate is not checked,
			// so a cle that matches no row still yields true.
			statement.setObject(10, this.cle, java.sql.Types.INTEGER);
			statement.executeUpdate();

			statement.close();
			toReturn = true;

			// The UPDATE event fires only after a successful write, and the static cached list is
			// not changed here.
			BddTransport.getInstance().fireDBChanged(new BddEvent(TypeActivite.table , Constants.ACTION_TYPE.UPDATE));

		} catch (final CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (final SQLException e) {
			TimsLogger.debug("sql = " + sql);
			e.printStackTrace();
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * supprime une activité de la BDD
	 */
	public boolean delete() {
		// mise à jour de la BD
		final String sql = "UPDATE " + TypeActivite.table + " SET DELETED = 1" + " WHERE ID =?";
		PreparedStatement statement = null;
		try {

			statement = getConnection().prepareStatement(sql);
			// Deletion is soft: the row stays with DELETED = 1, which loadList filters out while
			// loadById and loadByCode can still find it.
			statement.setObject(1, this.cle);

			statement.executeUpdate();
			statement.close();

			// Tracing
			final String tracer = LanguageTranslator.getString("generics.activity") + " n\u00b0 " + this.cle + " (" + getName() + ") \n";
			// Tracing and the DELETE event happen only after the UPDATE has run. The cached list
			// still holds this entry until setList replaces it.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), TypeActivite.table, 1, new Date(), tracer).insert();
			BddTransport.getInstance().fireDBChanged(new BddEvent(TypeActivite.table , Constants.ACTION_TYPE.DELETE));
			return true;
		} catch (final CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (final SQLException e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;

	}

	// *********************//
	// Getters and Setters //
	// *********************//

	public int getCle() {
		return this.cle;
	}

	public void setCle(final int cle) {
		this.cle = cle;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(final int couleur) {
		this.color = couleur;
	}

	/**
	 * Get designation
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set designation
	 */
	public void setName(final String description) {
		this.name = description;
	}

	public boolean isHsGenerator() {
		return this.hsGenerator;
	}

	public void setHsGenerator(final boolean isService) {
		this.hsGenerator = isService;
	}

	public int getPaidPercentage() {
		return this.paidPercentage;
	}

	public void setPaidPercentage(final int percentage) {
		this.paidPercentage = percentage;
	}

	public boolean isUpdatable() {
		return this.updatable;
	}

	public void setUpdatable(final boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isRcGenerator() {
		return this.rcGenerator;
	}

	public void setRcGenerator(final boolean rcGenerator) {
		this.rcGenerator = rcGenerator;
	}

	public int getModificationLevel() {
		return this.modificationLevel;
	}

	public void setModificationLevel(final int modificationLevel) {
		this.modificationLevel = modificationLevel;
	}

	public boolean isShowPaid() {
		return this.showPaid;
	}

	public void setShowPaid(final boolean showPaid) {
		this.showPaid = showPaid;
	}

	public boolean isRest() {
		return this.rest;
	}

	public void setRest(final boolean rest) {
		this.rest = rest;
	}

	/**
	 * Loads the list on first successful use and keeps it. Later database changes are not seen until setList
	 * replaces the list, for example with null to force a reload.
	 */
	public static Vector<TypeActivite> getList() {
		// A failed load returns a fresh empty Vector without caching it, so list stays null and
		// the next call retries; a successful load is cached even when empty. Callers receive the
		// cached Vector itself, so any change they make to it alters the cache.
		if (list == null) {
			final Vector<TypeActivite> loaded = TypeActivite.loadList();
			if (loaded == null) {
				return new Vector<TypeActivite>();
			}
			list = loaded;
		}
		return list;
	}

	/**
	 * Put list in cache
	 * 
	 * @param list
	 *            the current list to set
	 */
	public static void setList(final Vector<TypeActivite> list) {
		// The debug line is written only when Transport.apiMode is 0; the list is replaced either
		// way.
		if (Transport.apiMode == 0) {
			TimsLogger.debug("#TypeActivite.setList# define a new list");
		}

		TypeActivite.list = list;
	}

	public static TypeActivite getActivityType(final int activityTypeId) throws ActivityTypeNotFoundException {
		// Searches the cached list linearly by cle, loading it first if needed, and returns the
		// cached instance itself. Soft-deleted types are absent, and a failed load leaves an empty
		// list, so both cases end in ActivityTypeNotFoundException.
		for (final TypeActivite tmp : getList()) {
			if (tmp.getCle() == activityTypeId) {
				return tmp;
			}
		}
		TimsLogger.warn("#TypeActivite.getActivityType# not found : " + activityTypeId);
		throw new ActivityTypeNotFoundException();
	}

	private static String getAllFields(){
		// Both readers fetch columns by name, so their order in this list does not matter.
		return "ID, DESIGNATION, CODE, COULEUR, MODIFIABLE, PAYER, REST, GENERE_HS, GENERE_RC, PERCENTAGE, MODIFICATION_LEVEL, SHOW_PAID";
	}
	/**
	 * load a list of all TypeActivity
	 * 
	 * @return a vector of TypeActivity, or null if the load failed
	 */
	private static Vector<TypeActivite> loadList() {
		// Only rows with DELETED = 0 are listed. getList relies on a null return, rather than an
		// empty Vector, to know that it should not cache the result.
		final Vector<TypeActivite> toReturn = new Vector<TypeActivite>();
		final String sql = "SELECT "+ getAllFields()+ " FROM " + TypeActivite.table+ " WHERE DELETED = 0";
		try {
			final Statement stm = getConnection().createStatement();
			final ResultSet rs = stm.executeQuery(sql);

			// Each row becomes one instance built through the full constructor, with MODIFIABLE
			// filling updatable.
			while (rs.next()) {
				// load all types in DB
				toReturn.add(new TypeActivite(rs.getInt("ID"), rs.getString("DESIGNATION"), rs.getString("CODE"), rs.getInt("COULEUR"), rs.getBoolean("MODIFIABLE"), rs.getBoolean("GENERE_HS"),
						rs.getBoolean("GENERE_RC"), rs.getInt("PERCENTAGE"), rs.getBoolean("REST"), rs.getInt("MODIFICATION_LEVEL"), rs.getBoolean("SHOW_PAID")));
			}

		} catch (final CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			return null;
		} catch (final SQLException ex) {
			TimsLogger.warn("#TypeActivity.loadList()# " + ex);
			TimsLogger.debug(sql);
			return null;
		}
		return toReturn;
	}
}

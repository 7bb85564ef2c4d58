package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * <B>Rate</B> est un bean contenant les informations relatives aux taux,
 * avec leur date d'insertion et leur date de début. <br>
 */
public class Rate extends MainElement{

	/** table intitule : <B>taux_base</B> */
	public static final String table = "taux_base";

	private int cle = 0;
	private float t115M = 0;
	private float t118M = 0;
	private float t120M = 0;
	private float t128M = 0;
	private float t138M = 0;
	private float t150M = 0;
	private Date dateInsertion = null;
	private Date dateDebut = null;

	/**
	 * Constructeur par defaut
	 */
	public Rate() {
		this.cle = 0;
		this.dateDebut = new Date();
		this.dateInsertion = new Date();
	}

	public Rate(int cle, float t115m, float t118m, float t120m, float t128m,
			float t138m, float t150m, Date dateInsertion, Date dateDebut) {
		super();
		this.cle = cle;
		this.t115M = t115m;
		this.t118M = t118m;
		this.t120M = t120m;
		this.t128M = t128m;
		this.t138M = t138m;
		this.t150M = t150m;
		this.dateInsertion = dateInsertion;
		this.dateDebut = dateDebut;
	}

	/**
	 * <B>Rate</B> construit un objet Rate en fonction de sa cle.
	 * 
	 * @param cle
	 */
	public Rate(int cle) {
		// The instance is built only if a row with this key exists; when none is found, or the
		// query fails, every field keeps its zero or null default and no error reaches the caller.
		this.load(cle);
	}

	/**
	 * <B>load</B> charge les informations complètes sur un taux à partir
	 * de sa cle.
	 * 
	 * @param cle clé du taux a charger
	 * @return boolean true si le taux a bien été chargé, false dans le cas
	 *         contraire.
	 */
	public boolean load(int cle) {
		ResultSet rs = null;
		String sql = "SELECT T115M, T118M, T120M, T128M, T138M, T150M, DATE_INSERTION, DATE_DEBUT "
				+ " FROM "
				+ table + " WHERE CLE=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cle, Types.INTEGER);

			rs = statement.executeQuery();

			// A key matches at most one row, so only the first row is read; the fields change only
			// when a row is found, which leaves the object untouched on a miss or an error.
			if (rs.next()) {
				this.cle = cle;
				this.t115M = rs.getFloat("T115M");
				this.t118M = rs.getFloat("T118M");
				this.t120M = rs.getFloat("T120M");
				this.t128M = rs.getFloat("T128M");
				this.t138M = rs.getFloat("T138M");
				this.t150M = rs.getFloat("T150M");
				this.dateInsertion = rs.getDate("DATE_INSERTION");
				this.dateDebut = rs.getDate("DATE_DEBUT");
				return true;
			}
		} catch (CommunicationsException ex) {
			// A lost connection is reported through the transport's timeout display rather than
			// the log, and the method then returns false like any other failure.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			 TimsLogger.warn("Rate.load()  : "+ex);
		}

		finally {
			try {

				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();

			} catch (SQLException e) {
			}
		}
		return false;
	}

	/**
	 * <B>loadCurrent</B> charge les informations complètes sur le taux
	 * courant a utiliser.
	 * 
	 * @return boolean true si le taux a bien été chargé, false dans le cas
	 *         contraire.
	 */
	public boolean loadCurrent() {
		ResultSet rs = null;
		boolean toReturn = false;

		// The cut-off date is put straight into the SQL text instead of being bound, so its text
		// form must be valid SQL for the database in use. The comparison is strict, so a rate
		// starting on that exact date is not selected.
		String sql = "SELECT CLE, T115M, T118M, T120M, T128M, T138M, T150M, "
				+ "DATE_INSERTION, DATE_DEBUT FROM " + table
				+ " WHERE DATE_DEBUT < " + BddTransport.getCurrentDate()
				+ " ORDER BY DATE_DEBUT";

		try {
			statement = getConnection().prepareStatement(sql);

			rs = statement.executeQuery();

			// the last row (latest start date) is kept
			while (rs.next()) {
				// Rows come in ascending DATE_DEBUT order and each one overwrites the last, so the
				// fields end up holding the row with the latest start date. If no row matches, the
				// object keeps its earlier values and false is returned.
				this.cle = rs.getInt("CLE");
				this.t115M = rs.getFloat("T115M");
				this.t118M = rs.getFloat("T118M");
				this.t120M = rs.getFloat("T120M");
				this.t128M = rs.getFloat("T128M");
				this.t138M = rs.getFloat("T138M");
				this.t150M = rs.getFloat("T150M");
				this.dateInsertion = rs.getDate("DATE_INSERTION");
				this.dateDebut = rs.getDate("DATE_DEBUT");
				toReturn=true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			 TimsLogger.warn("Rate.load()  : "+ex);
		}

		finally {
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
		return toReturn;
	}

	/**
	 * <B>update</B> insere le taux s'il est nouveau, sinon met à jour ses
	 * valeurs.
	 */
	public void update() {
		// A key of 0 marks a rate that has never been saved, which is why the default constructor
		// sets it to 0.
		if (this.cle == 0)
			this.insert();
		else
			this.updateValue();
	}

	/**
	 * <B>insert</B> insere un nouveau taux dans la base de donnees
	 * 
	 * @return boolean true si le taux a bien été inséré, false dans le cas
	 *         contraire.
	 */
	public boolean insert() {
		try {
			String sql = "";
			// Only "oracle" and "mysql" are handled. With Oracle the key comes from a sequence;
			// with MySQL the CLE column is left out and its value comes from the table. For any
			// other value sql stays empty and preparing the statement throws.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO " + table
						+ "(CLE, T115M, T118M, T120M, T128M, T138M, T150M, "
						+ "DATE_INSERTION, DATE_DEBUT)"
						+ " VALUES "
						+ "(GEN_T_JOUR_TYPE.nextval,?,?,?,?,?,?,?,?)";
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "INSERT INTO "
						+ table
						+ "(T115M, T118M, T120M, T128M, T138M, T150M, "
						+ "DATE_INSERTION, DATE_DEBUT)"
						+ " VALUES "
						+ "(?,?,?,?,?,?,?,?)";

			}

			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, this.t115M, Types.FLOAT);
			statement.setObject(2, this.t118M, Types.FLOAT);
			statement.setObject(3, this.t120M, Types.FLOAT);
			statement.setObject(4, this.t128M, Types.FLOAT);
			statement.setObject(5, this.t138M, Types.FLOAT);
			statement.setObject(6, this.t150M, Types.FLOAT);
			// Both dates are dereferenced here, so neither may be null; the default constructor
			// sets both to the current time.
			statement.setDate(7, new java.sql.Date(this.dateInsertion.getTime()));
			statement.setDate(8, new java.sql.Date(this.dateDebut.getTime()));
			// The generated key is not read back, so cle stays 0 after an insert and a later
			// update() will insert again.
			statement.executeUpdate();
			statement.close();

			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * <B>updateValue</B> met à jour les valeurs d'un taux
	 * 
	 * @return boolean true si le taux a bien été mis à jour, false dans le cas
	 *         contraire.
	 */
	public boolean updateValue() {
		// DATE_INSERTION is not in the update, so the insertion date stored in the table keeps its
		// value from the first insert.
		String sql = "UPDATE " + table + " SET " + " T115M=?, "
				+ " T118M=?, " + " T120M=?, " + " T128M=?, " + " T138M=?, "
				+ " T150M=?, " + " DATE_DEBUT=? WHERE CLE=?";

		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, this.t115M, Types.FLOAT);
			statement.setObject(2, this.t118M, Types.FLOAT);
			statement.setObject(3, this.t120M, Types.FLOAT);
			statement.setObject(4, this.t128M, Types.FLOAT);
			statement.setObject(5, this.t138M, Types.FLOAT);
			statement.setObject(6, this.t150M, Types.FLOAT);
			statement.setDate(7,	new java.sql.Date(this.dateDebut.getTime()));
			statement.setObject(8, this.cle);

			statement.executeUpdate();
			statement.close();
			// Listeners are told only once the statement has run without error; a failed update
			// returns false and sends no event.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			return true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * <B>delete</B> supprime un taux
	 * 
	 * 
	 * @return boolean true si le taux a bien été supprimé, false dans le cas
	 *         contraire.
	 */
	public boolean delete() {
		String sql = "DELETE FROM " + table + " WHERE " + "CLE =?";

		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, this.cle);

			statement.executeUpdate();
			statement.close();

			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getCle() {
		return cle;
	}

	public void setCle(int cle) {
		this.cle = cle;
	}

	public Date getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(Date dateDebut) {
		this.dateDebut = dateDebut;
	}

	public Date getDateInsertion() {
		return dateInsertion;
	}

	public void setDateInsertion(Date dateInsertion) {
		this.dateInsertion = dateInsertion;
	}

	public float getT115M() {
		return t115M;
	}

	public void setT115M(float t115m) {
		t115M = t115m;
	}

	public float getT118M() {
		return t118M;
	}

	public void setT118M(float t118m) {
		t118M = t118m;
	}

	public float getT120M() {
		return t120M;
	}

	public void setT120M(float t120m) {
		t120M = t120m;
	}

	public float getT128M() {
		return t128M;
	}

	public void setT128M(float t128m) {
		t128M = t128m;
	}

	public float getT138M() {
		return t138M;
	}

	public void setT138M(float t138m) {
		t138M = t138m;
	}

	public float getT150M() {
		return t150M;
	}

	public void setT150M(float t150m) {
		t150M = t150m;
	}

	/**
	 * <B>load</B> charge la liste des taux, triée par date de début
	 * 
	 * @return Vector liste des taux
	 */
	public static Vector<Rate> load() {
		Vector<Rate> toReturn = new Vector<Rate>();
		Statement stm = null;
		ResultSet rs = null;

		String sql = "SELECT CLE, T115M, T118M, T120M, T128M, T138M, T150M, "
				+ "DATE_INSERTION, DATE_DEBUT FROM " + table
				+ " ORDER BY DATE_DEBUT";

		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			while (rs.next()) {
				// The list keeps the ascending DATE_DEBUT order, so its last element is the rate
				// with the latest start date. An empty list is returned on error as well as when
				// the table is empty.
				toReturn.add(new Rate(rs.getInt("CLE"),
						rs.getFloat("T115M"), rs.getFloat("T118M"), rs
								.getFloat("T120M"), rs.getFloat("T128M"), rs
								.getFloat("T138M"), rs.getFloat("T150M"), rs
								.getDate("DATE_INSERTION"), rs
								.getDate("DATE_DEBUT")));
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("Rate.load()  : "+ex);
	        TimsLogger.debug(sql);
		}

		finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
}

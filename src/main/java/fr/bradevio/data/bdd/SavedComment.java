/*
 * Stores predefined comment texts in a table whose name and key handling depend on the SGBDR
 * system property, read as oracle or mysql with mysql as the default. insert, updateValue and
 * delete each prepare a statement in the inherited statement field, run it, and fire a BddEvent on
 * "comment" after it succeeds. update chooses between insert and updateValue from cle. loadList
 * builds one object per stored row. A lost connection shows the timeout prompt, while other SQL
 * errors are printed or logged and the method returns false.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class SavedComment extends MainElement {

	private int cle = 0;

	private String designation = null;

	/**
	 * cle stays 0, so a later update() takes the insert path.
	 */
	public SavedComment() {
		designation = "COMMENTAIRE";
	}

	public SavedComment(int cle, String designation) {
		super();
		this.cle = cle;
		this.designation = designation;
	}

	public boolean insert() {

		String sql = "";

		// On Oracle the key comes from the GEN_T_COMMENT sequence; on MySQL CLE is left out of the
		// column list so the database assigns it. The new key is not read back, so cle stays 0 and
		// each update() on this object inserts again.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO T_COMMENT (CLE, DESIGNATION) VALUES (GEN_T_COMMENT.nextval,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO comment (DESIGNATION) VALUES (?)";
		}

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.designation, Types.VARCHAR);
			statement.executeUpdate();
			statement.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent("comment", Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean updateValue() {

		// T_COMMENT is used on Oracle and comment for any other SGBDR value, matching insert's
		// table choice.
		String sql = "UPDATE "+(System.getProperty("SGBDR", "mysql").equals("oracle")?"T_COMMENT":"comment")+" SET "
				+ " DESIGNATION =? "
				+ " WHERE CLE=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, designation, Types.VARCHAR);
			statement.setObject(2, cle);
			statement.executeUpdate();
			statement.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent("comment", Constants.ACTION_TYPE.UPDATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A cle of 0 means the comment has no stored row yet: new SavedComment() inserts, while new
	 * SavedComment(5, "x") rewrites row 5.
	 */
	public boolean update() {
		if (cle==0)
			return this.insert();

		return this.updateValue();
	}

	public boolean delete() {

		// The row count from executeUpdate is not checked, so the DELETE event fires even when no
		// row had this cle.
		String sql = "DELETE FROM "+(System.getProperty("SGBDR", "mysql").equals("oracle")?"T_COMMENT":"comment")+" WHERE CLE=?";

		try {
			statement = this.getConnection().prepareStatement(sql);

			statement.setObject(1, cle);

			statement.executeUpdate();

			statement.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent("comment", Constants.ACTION_TYPE.DELETE));
			return true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * @return the cle
	 */
	public int getCle() {
		return cle;
	}

	/**
	 * @return the designation
	 */
	public String getDesignation() {
		return designation;
	}

	/**
	 * @param designation the designation to set
	 */
	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public void affiche() {
		TimsLogger.info("#TypeContrat.affiche# " + designation);
	}

	public static Vector<SavedComment> loadList() {
		Vector<SavedComment> toReturn = new Vector<SavedComment>();

		ResultSet rs = null;
		Statement stm = null;
		String sql = "SELECT CLE, DESIGNATION FROM "+(System.getProperty("SGBDR", "mysql").equals("oracle")?"T_COMMENT":"comment");

		try {
			// Only the query execution is timed; reading the rows afterwards falls outside the
			// measured operation.
			Transport.ps.startOperation();
			stm = MainElement.getConnection().createStatement();

			rs = stm.executeQuery(sql);

			Transport.ps.endOperation(
					PerformanceScanner.PROCESS,
					"Requête commentaire prédéfini",
					"#SavedComment.loadList() => %s# sql = " + sql,
					1);

			while (rs.next()) {
				toReturn.add(new SavedComment(rs.getInt("CLE"),
						rs.getString("DESIGNATION")));
			}

			// The finally block still runs after this return and closes both the result set and
			// the statement, ignoring close errors.
			return toReturn;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("Comment.loadList()  : "
					+ ex);
			TimsLogger.debug(sql);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (stm != null)
					stm.close();
			} catch (SQLException e) {
			}
		}
		// Reached only after a caught exception: the vector is empty, or holds the rows read
		// before the failure.
		return toReturn;
	}
}

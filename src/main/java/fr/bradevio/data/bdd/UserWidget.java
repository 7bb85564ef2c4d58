package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * One row of USER_WIDGET linking a user to a widget at a display position; id 0 means the row has
 * not been inserted yet.
 */
public class UserWidget extends MainElement{

	public static final String table = "USER_WIDGET";
	
	private int id = 0;
	private int widgetId = 0;
	private int userId = 0;
	private int position = 0;

	public UserWidget(int id, int widgetId, int userId, int position) {
		super();
		this.id = id;
		this.widgetId = widgetId;
		this.userId = userId;
		this.position = position;
	}

	/**
	 * Equality ignores id and position: two entries are equal when they link the same user to the
	 * same widget, so a list holds at most one entry per pair.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UserWidget) {
			if(((UserWidget) obj).getWidgetId() == this.widgetId && ((UserWidget) obj).getUserId()==this.userId) {
				return true;
			}
		} 
		return false;
	}

	@Override
	public int hashCode() {
		// The hash uses only userId and widgetId, matching equals; for userId 3 and widgetId 5 it
		// hashes 3+5+3 = 11.
		return Integer.valueOf(userId+widgetId+userId).hashCode();
	}
	
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	
	/**
	 * Sauvegarde les données. Soit par un insert, soit par un update, selon la clé.
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean update(){
		// Rows read by getList carry their database ID, so only a freshly built object with id 0
		// goes to insert.
		if(id == 0)
			return insert();
		else
			return updateValue();
	}
	
	/**
	 * Insère l'objet en bdd
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean insert () {
		boolean retour = false;
		PreparedStatement statement = null;
		String sql = null;
		try{
			//génération de la requete en fonction du sgbdr
			if(System.getProperty("SGBDR", "mysql").equals("oracle"))
				sql = "INSERT INTO USER_WIDGET(ID, WIDGET_ID, USER_ID, POSITION) VALUES (GEN_USER_WIDGET.nextval,?,?,?)";
			if(System.getProperty("SGBDR", "mysql").equals("mysql"))
				sql = new StringBuilder().append("INSERT INTO ").append(BddTransport.getBaseDefault(true)).append("USER_WIDGET").append("(WIDGET_ID, USER_ID, POSITION) VALUES ").append("(?,?,?)").toString();
			// Any SGBDR value other than oracle or mysql leaves sql null, so nothing is sent and
			// false is returned.
			if(sql!= null){
				//préparation de la requete
				statement = getConnection().prepareStatement(sql);
				//positionnement des paramètres
				statement.setObject(1, widgetId, java.sql.Types.INTEGER);
				statement.setObject(2, userId, java.sql.Types.INTEGER);
				statement.setObject(3, position, java.sql.Types.INTEGER);
				//execution de la requete
				if(statement.executeUpdate() == 1)
					retour = true;
				statement.close();
				BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			}
			else{
				TimsLogger.warn("#UserWidget.insert# unknown database "+System.getProperty("SGBDR", "mysql"));
				retour = false;
			}
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				if(statement != null)
					statement.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retour;
	}
	
	/**
	 * Sauvegarde l'objet en BDD
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean updateValue(){
		boolean retour = false;
		String sql = new StringBuilder().append("UPDATE ").append(BddTransport.getBaseDefault(true)).append("USER_WIDGET").append(" SET ")
				.append(" WIDGET_ID=?, ").append(" USER_ID=?, ").append(" POSITION=? ").append(" WHERE ID=?")
				.toString();

		try {
			//préparation de la reauete
			statement = getConnection().prepareStatement(sql);
			//positionnement des paramètres
			statement.setObject(1, widgetId, java.sql.Types.INTEGER);
			statement.setObject(2, userId, java.sql.Types.INTEGER);
			statement.setObject(3, position, java.sql.Types.INTEGER);
			// The WHERE clause matches on id, so an object still at id 0 updates no row and
			// returns false.
			statement.setObject(4, id, java.sql.Types.INTEGER);
			//execution de la requête
			if(statement.executeUpdate() == 1)
				retour = true;
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				if(statement != null)
					statement.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retour;
	}
	
	/**
	 * Supprime l'entrée en BDD
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean delete(){
		// Returns true whenever no SQLException occurs, even when no row had this id.
		String sql = new StringBuilder().append("DELETE FROM ").append(BddTransport.getBaseDefault(true)).append("USER_WIDGET").append(" WHERE ID =?").toString();
		try {
			//préparation de la reauete
			statement = getConnection().prepareStatement(sql);
			//positionnement des paramètres
			statement.setObject(1, id);
			//execution de la requête
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally{
			try{
				if(statement != null)
					statement.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	
	
	/**
	 * A userId of 0 removes the user filter, and a null toDelete removes the id filter; with both,
	 * every row of the table is deleted.
	 */
	public static boolean multipleDelete (int userId, Vector<Integer> toDelete) {
		boolean toReturn = false;
		String where = "";
		if (userId != 0) {
			where += " AND USER_ID = " + userId;
		}
		// An empty toDelete leaves list empty, so the IN clause holds NULL and matches no row.
		if (toDelete != null) {
			where += " AND WIDGET_ID IN (";
			String list = "";
			for (Integer iter: toDelete) {
				list += "," + iter;
			}
			where += (list.isEmpty() ? "NULL" : list.substring(1))+")";
		}
		String sql = "DELETE FROM "+BddTransport.getBaseDefault(true)+"USER_WIDGET";
		if (!where.equals("")) {
			// Each condition is built with a leading " AND "; substring(5) drops the first one, so
			// for userId 4 the clause reads "USER_ID = 4".
			sql += " WHERE "+where.substring(5);
		}
		Statement stm = null;
		try {
			stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			toReturn =true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			TimsLogger.warn("#UW.multipleDelete# sql error ("+sql+")");
			e.printStackTrace();
		} finally {
			try {
				if (stm!=null) {
					stm.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * Charge la liste en fonction des paramètres
	 * @param userId the user id for which to load the widget list, -1 loads every entry
	 * @return une ArrayList d'objets correspondants aux paramètres
	 */
	public static ArrayList<UserWidget> getList(int userId){
		ArrayList<UserWidget> toReturn = new ArrayList<UserWidget>();
		ResultSet rs = null;
		Statement stm = null;
		String sql = new StringBuilder().append("SELECT * FROM ").append(BddTransport.getBaseDefault(true)).append("USER_WIDGET").toString();
		// -1 is the sentinel for loading every row, with no WHERE clause.
		if(userId !=-1)
			sql = sql + " WHERE USER_ID = " + userId;
		TimsLogger.info("#UWA.getList#" + " société : " + userId +" => "+ sql);
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while(rs.next()) {
				toReturn.add(new UserWidget(rs.getInt("ID"), rs.getInt("WIDGET_ID"), rs.getInt("USER_ID"), rs.getInt("POSITION")));
			}
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stm!=null) {
					stm.close();
				}
				if (rs!=null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
 		}
		return toReturn;
	}
	
	
	
}

/*
 * Maps rows of the REGION table, with only its ID and NAME columns, to region objects. The loadBy
 * methods build SQL text and pass it to genericLoad, which copies the matching row into the
 * current instance. update chooses between insert and updateValue by id, and every successful
 * write or delete fires a BddEvent through BddTransport. compareAndUpdate applies a name change,
 * updates the row and logs it to Tracking. A static cache filled once by getList serves lookups by
 * id through get.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class IcontactRegion  extends MainElement {

	public static final String table = BddTransport.getBaseDefault(true) + "REGION";
	/**
	 * Cache of all regions, null until getList fills it or after setList(null).
	 */
	private static Vector<IcontactRegion> list           = null;	
						
	/**
	 * Zero means not yet inserted; update relies on this to choose insert.
	 */
	private int     id           = 0;
	private String name         = null;

	// Getteurs & Setteurs	
	
	public IcontactRegion() {
		super();
	}
	
	public IcontactRegion(int id, String name) {
		this.id        = id;
		this.name      = name;
	}
	
	/**
	 * Two regions are equal when their names match; the id is not compared.
	 */
	public boolean equals(Object o) {
		if (o instanceof IcontactRegion 
			&& this.name.equals(((IcontactRegion)o).getName())) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return getName();
	}
			
	/**
	 * Recherche d'une région par désignation
	 *
	 * @param designation
	 */
	public boolean loadByName(String designation) {
		// The name is escaped with addSlashes before it goes inside the quoted SQL literal.
		String sql = "SELECT " + getAllFields() + " FROM " + table 
		+ " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
		return genericLoad(sql);
	}

	/**
	 * Recherche d'une région par code
	 *
	 * @param code
	 */
	public boolean loadByCode(String code) {
		// Filters on CODE, but only ID and NAME are read back into the object.
		String sql = "SELECT " + getAllFields() + " FROM " + table 
		+ " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
		return genericLoad(sql);
	}
	
	/**
	 * Recherche d'une région par clé
	 *
	 * @param cle
	 */
	public boolean loadById(int cle) {
		String sql = "SELECT " + getAllFields() + " FROM " + table 
					+ " WHERE ID=" + cle;
		return genericLoad(sql);
	}	
	
	/**
	 * Returns true if at least one row matched. When several match, the last row's values remain
	 * in the object, and with none the fields keep their previous values.
	 */
	public boolean genericLoad(String sql) {
		boolean toReturn     = false;
		ResultSet rs         = null;
		Statement statement  = null;		
		try {
			statement    = getConnection().createStatement();
			rs           =  statement.executeQuery(sql);	
			TimsLogger.debug("#IcontactRegion.genericLoad# sql " + sql);
			while (rs.next()) {
				TimsLogger.debug("#IcontactRegion.genericLoad# Found id " + rs.getInt("ID"));
				// Lecture
				id        = rs.getInt("ID");
				name      = rs.getString("NAME");
				toReturn = true;
				
			}		
		}catch(CommunicationsException ex ){
			BddTransport.getInstance().showTimeout();
		}catch (SQLException ex){
			TimsLogger.warn("#IcontactRegion.genericLoad() # : " + ex);
		}
		finally {			
			try {
				if( statement != null ) statement.close();
				if( rs != null ) rs.close();						
			} catch( SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * An id of 0 routes to insert, which then sets id from the generated key; any other id
	 * rewrites the existing row.
	 */
	public boolean update() {
		if (id == 0) {
			return this.insert();
		} else {
			return this.updateValue();
		}
	}
	
	public boolean insert() {
		boolean toReturn     = false;
		String sql = "";
		TimsLogger.debug("#IcontactRegion.insert()");
		// Under oracle, ID comes from the GEN_<table> sequence and only NAME is bound. Under
		// mysql, ID is left out of the column list so the database assigns it.
		if (System.getProperty("SGBDR","mysql").equals("oracle")) {
			sql = "INSERT INTO " + table + " (" + this.getAllFields() + ")" 
					+ " VALUES (GEN_" + table + ".nextval,?)";
		}
		if (System.getProperty("SGBDR","mysql").equals("mysql")) {
			sql = "INSERT INTO " + table + " (" + this.getAllFields().substring(this.getAllFields().indexOf(",") + 1) + ")" 
					+ " VALUES (?)";
		}
	
		try {
			// Naming the ID column asks the driver to return its generated value in
			// getGeneratedKeys.
			statement         = getConnection().prepareStatement(sql, new String[] {"ID"});		
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.executeUpdate();			
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				id = keys.getInt(1);
			}
			keys.close();
			statement.close();			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));			
			toReturn = true;
		} catch(CommunicationsException ex ){
			BddTransport.getInstance().showTimeout();
		} catch(SQLException e) {
			e.printStackTrace();
		} 
		return toReturn;
	}
	
	/**
	 * Writes NAME for the row with this id; returns false on SQL errors, and a
	 * CommunicationsException shows the timeout notice.
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET " 
					// Designation
				 + " NAME=? "
					// Clef
				 + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2,    id,   java.sql.Types.INTEGER);		
			statement.executeUpdate();			
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}catch(CommunicationsException ex ) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e) {
			e.printStackTrace();
		} 
		return toReturn;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Champs utilisés dans la table
	private static String getAllFields() {
		return "ID, NAME";
	}
	
	/**
	 * The id parameter appears only in the log header. This method calls updateValue whatever
	 * this.id holds, so it expects an already stored row.
	 */
	public boolean compareAndUpdate(int id, String name, String code, boolean archive) {
		String tracer = LanguageTranslator.getString("generics.type") +  " n° "+ id + " (" + this.getName() + ") " 
				+ "\n";
		if (Fonctions.fieldChange(name, this.name)) {
			// Designation
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name
					+ "' => '" + name +"'" + "\n";
			this.setName(name);
		}
		// tracer differs from the rebuilt header only when the name line was appended, so an
		// unchanged name skips the database write.
		if (!tracer.equals(LanguageTranslator.getString("generics.type") +  " n° "+ id + " (" + this.getName() + ") " 
				+ "\n")) {
			if (this.updateValue()) {
				new Tracking(0, 
					   ConnexionSettings.getInstance().getUserCle(), 
					   table, 
					   2, 
					   new Date(), 
					   tracer).insert();
				return true;
			} else {
				return false;
			}
		} else {
			TimsLogger.debug("#IcontactRegion# no changes");
		}
		return true;
	}
	
	/**
	 * Deletes the row by id and returns nothing, so callers cannot tell whether the delete failed.
	 * The cached list is not modified here.
	 */
	public void delete() {
		String sql  = "DELETE FROM " + table
					+ " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, java.sql.Types.INTEGER);
			statement.executeUpdate();			
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch(CommunicationsException ex ){
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace();
		} 
	}
	
	/**
	 * Reads every region sorted by NAME into a new Vector. On errors it returns the rows gathered
	 * so far.
	 */
	public static Vector<IcontactRegion> loadList(boolean archive){
		Vector<IcontactRegion> liste = new Vector<IcontactRegion>();
		String sql          = "SELECT " + getAllFields() + " FROM " + table 
							  + " ORDER BY NAME";
		try {
			ResultSet rs        = null;
			Statement stm       = getConnection().createStatement();
			rs       = stm.executeQuery(sql);
			while(rs.next()){
				IcontactRegion tmp =new IcontactRegion(rs.getInt("ID"), rs.getString("NAME"));
				liste.add(tmp);
			}
			rs.close(); rs = null;
			stm.close(); stm = null;
		} catch(CommunicationsException ex ){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn( "IcontactRegion.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}
	
	/**
	 * Fills the cache once and returns the same instance afterwards.
	 */
	public static Vector<IcontactRegion> getList() {
		if (list == null) {
			list = loadList(false);
		}
		return list;
	}

	public static void setList(Vector<IcontactRegion> list) {
		IcontactRegion.list = list;
	}
	
	/**
	 * Linear search of the cache by id that throws DBObjectNotFoundException when no region
	 * matches.
	 */
	public static IcontactRegion get(int id) throws DBObjectNotFoundException {
		IcontactRegion tmp = null;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			tmp = (IcontactRegion) iterator.next();
			if (tmp.getId() == id) {
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("IcontactRegion " + id);
	}

}

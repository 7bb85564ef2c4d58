package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

import transport.report.generator.TimeConverter;
import transport.report.generator.TimeConverterFactory;

/**
 * Persisted report definition: a row of CUSTOM_REPORT plus its columns, groups and properties.
 * Columns, groups and properties are loaded lazily by report id when first read and not set yet.
 */
public class CustomReport extends MainElement{

	public final static String table = "CUSTOM_REPORT";
	public final static String DEFAULT_NAME = LanguageTranslator.getString("report.custom");
	// Les différents types de rapports personnalisés
	public final static int SERVICE=1;
	public final static int EXPENSE=2;
	public final static int OFFENCE=3;
	/**
	 * Type 0 is also the value loadList treats as "no filter", so GENERIC reports cannot be listed
	 * alone by type.
	 */
	public final static int GENERIC=0;

	private int id=0;
	private String name=null;
	private int type=0;
	private TimeConverter timeConverter=null;
	private Vector<CustomReportColumn> column=null;
	private Vector<CustomReportGroup> groups=null;
	private HashMap<String, Object> properties=null;

	/**
	 * The complete constructor
	 * @param id the custom report id
	 * @param name the custom report name
	 * @param type the custom report type
	 * @param column the custom report column
	 * @param groups the custom report column groups
	 * @param properties the custom report properties
	 */
	public CustomReport(int id,String name,int type, Vector<CustomReportColumn> column, Vector<CustomReportGroup> groups, HashMap<String, Object> properties) {
		super();
		this.id=id;
		this.name=name;
		this.type=type;
		this.column=column;
		this.groups=groups;
		this.properties=properties;
	}

	/**
	 * Constructor without the groups (they are loaded on demand)
	 * @param id the custom report id
	 * @param name the custom report name
	 * @param type the custom report type
	 * @param column the custom report column
	 * @param properties the custom report properties
	 */
	public CustomReport(int id,String name,int type, Vector<CustomReportColumn> column, HashMap<String, Object> properties) {
		super();
		this.id=id;
		this.name=name;
		this.type=type;
		this.column=column;
		this.properties=properties;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * the selected resolution in the properties convert in a timeconverter
	 * @return the resulted timeconverter
	 */
	public TimeConverter getTimeConverter(){
		//lazy
		if(this.timeConverter==null){
			// Missing RESOLUTION falls back to 1; a non-numeric value throws NumberFormatException
			// here. The converter is cached, so later changes to RESOLUTION are not seen until
			// setTimeConverter(null).
			int type=(getProperties().get("RESOLUTION")==null ? 1 : Integer.parseInt((getProperties().get("RESOLUTION").toString())));
			TimsLogger.info("#CustomReport.getTimeConverter# Report "+name+" has a "+type+" timeConverter");
			this.timeConverter=TimeConverterFactory.getTimeConverter(type);
		}
		return timeConverter;
	}

	/**
	 * @param timeConverter the timeConverter to set
	 */
	public void setTimeConverter(TimeConverter timeConverter) {
		this.timeConverter = timeConverter;
	}

	/**
	 * @return the column
	 */
	public Vector<CustomReportColumn> getColumn() {
		//Lazy
		if(column==null){
			// With id 0 the column query has no WHERE clause and returns the columns of every
			// report.
			column = CustomReportColumn.loadList(this.getId());
			TimsLogger.info("#CustomReport.getColumn# Report "+name+" has "+column.size()+" columns");
		}
		
		return column;
	}

	/**
	 * @param column the column to set
	 */
	public void setColumn(Vector<CustomReportColumn> column) {
		this.column = column;
	}

	/**
	 * @param groups the groups to set
	 */
	public void setGroups(Vector<CustomReportGroup> groups) {
		this.groups = groups;
	}

	/**
	 * Getting the custom report column groups
	 * @return the groups
	 */
	public Vector<CustomReportGroup> getGroups() {
		//Lazy
		if(groups==null){
			// Same as the columns: id 0 is passed through to the group loader unchanged.
			groups=CustomReportGroup.loadList(this.getId());
			TimsLogger.info("#CustomReport.getGroup# Report "+name+" has "+groups.size()+" groups");
		}
		return groups;
	}

	/**
	 * @return the properties
	 */
	public HashMap<String, Object> getProperties() {
		//Lazy, a report without id has no stored properties
		if(properties==null){
			// Properties are not queried for id 0; an unsaved report starts with an empty map.
			if(this.getId()!=0)
				properties = CustomReportParameter.loadList(this.getId());
			else
				properties = new HashMap<String, Object>();
			TimsLogger.info("#CustomReport.getProperties# Report "+name+" has "+properties.size()+" properties");
		}
		return properties;
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(HashMap<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * Update (or add if not present) the property
	 * @param propertyName the name of the property
	 * @param propertyValue the value of the property
	 * @return true if the process is ok, false else
	 */
	public boolean updateProperty(String propertyName,Object propertyValue){
		// Triggers the lazy load when the properties were never read, so the entry is added to
		// the stored properties of the report.
		if(properties==null){
			properties = getProperties();
		}
		properties.put( propertyName, propertyValue);
		return true;
	}


	/**
	 * if the id exists the report is deleted then inserted again,
	 *  the properties and columns are reinitialised
	 * @see fr.bradevio.data.bdd.MainElement#update()
	 */
	public boolean update() {
		// Update is a delete followed by a fresh insert, so the report gets a new id. Callers
		// holding the old id must re-read it after a successful update.
		// delete() and insert() join this transaction, so a failed insert also undoes the delete
		// and the report keeps its id.
		Transport.bdd.startTransaction();
		int kept=id;
		if(id!=0){
			getProperties();
			if(!delete()){
				Transport.bdd.rollback();
				return false;
			}
			// Reset so insert() takes the generated key instead of keeping the deleted id.
			id=0;
		}
		if(!insert()){
			Transport.bdd.rollback();
			id=kept;
			return false;
		}
		Transport.bdd.commit();
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.bradevio.data.bdd.MainElement#updateValues()
	 */
	public boolean updateValues(){
		boolean toReturn=true;

		String sql = "UPDATE "+table+" SET NAME=?,TYPE=? WHERE ID=?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, name,Types.VARCHAR);
			statement.setObject(2, type,Types.INTEGER);
			statement.setObject(3, id,Types.INTEGER);
			statement.executeUpdate();
			BddTransport.getInstance().fireDBChanged(new fr.bradevio.data.BddEvent(table,Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			toReturn=false;
		} catch (SQLException e) {
			e.printStackTrace();
			toReturn=false;
		}

		return toReturn;
	}

	/**
	 * by extension the properties and columns are inserted
	 * (@see fr.bradevio.data.bdd.MainElement#insert())
	 */
	public boolean insert(){
		// Opens its own transaction, closed by the commit or rollback at the end of this method,
		// unless update() holds one already: update() then commits or rolls back.
		boolean own=true;
		try { own=getConnection().getAutoCommit(); } catch (SQLException e) {}
		if(own)
			BddTransport.getInstance().startTransaction();
		boolean toReturn=true;

		String sql="";
		try {
			// SGBDR selects the SQL dialect and defaults to mysql. Oracle takes the id from a GEN_
			// sequence, MySQL from an auto-increment key.
			if(System.getProperty("SGBDR", "mysql").equals("oracle")){
				sql = "INSERT INTO "+table+" (ID, NAME, TYPE) VALUES (GEN_"+table+".nextval,?,?)";
				statement = this.getConnection().prepareStatement(sql);
			}
			else if(System.getProperty("SGBDR", "mysql").equals("mysql")){
				sql = "INSERT INTO "+table+" (NAME, TYPE) VALUES (?,?)";
				statement = this.getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			}
			else{
				TimsLogger.error("#CustomReport.insert# database type unrecognized");
				// Returns without commit or rollback, leaving the transaction opened above
				// pending.
				return false;
			}

			statement.setObject(1, name,Types.VARCHAR);
			statement.setObject(2, type,Types.INTEGER);
			statement.executeUpdate();
			if(System.getProperty("SGBDR", "mysql").equals("mysql")){
				ResultSet rs=statement.getGeneratedKeys();
				if (rs.next()) {
					TimsLogger.debug("#CustomReport.insert# auto generated key value = "+rs.getInt(1));
					id=rs.getInt(1);
				} 
				else 
					TimsLogger.warn("#CustomReport.insert# no auto generated key availaible");
				rs.close();
			}
			// Fallback when no key was returned (always the case on Oracle): take the highest id
			// with the same name. Two reports saved with one name at once can receive each other's
			// id.
			if(id==0){
				if(loadId())
					TimsLogger.debug("#CustomReport.insert# generated key value = "+id);
				else
					TimsLogger.warn("#CustomReport.insert# no generated key availaible");
			}
			//insertion des colonnes
			for(CustomReportColumn toAdd:this.getColumn()){
				toAdd.setCustomReportId(id);
				if(!toAdd.insert()){
					toReturn=false;
					break;
				}
			}
			//insertion des propriètes
			if(toReturn){
				for(Map.Entry<String, Object> property : getProperties().entrySet())
				{
					// Empty values and the run-time selection keys (agencies, drivers, period
					// bounds, report reference) are not stored as parameters.
					if(property.getValue()!=null && !property.getValue().toString().equals("") && !property.getKey().equals("AGENCIES") && !property.getKey().equals("DRIVERS")
							&& !property.getKey().equals("BEGIN") && !property.getKey().equals("END") && !property.getKey().equals("CUSTOM_REPORT")){
						CustomReportParameter toAdd=new CustomReportParameter(0, id, property.getKey(), property.getValue().toString(),null);
						// A failed parameter insert does not stop the loop; the remaining
						// parameters are still tried before the final rollback.
						if(!toAdd.insert())
							toReturn=false;
					}
				}
			}			

			if(toReturn)
				BddTransport.getInstance().fireDBChanged(new fr.bradevio.data.BddEvent(table,Constants.ACTION_TYPE.CREATE));
		} 
		catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
			toReturn=false;
		} 
		catch (SQLException ex) {
			TimsLogger.error("insert()# sql = "+sql+" => "+ex.getMessage());
			toReturn=false;
		} 

		if(!own)
			return toReturn;
		if(toReturn)
			BddTransport.getInstance().commit();
		else
			BddTransport.getInstance().rollback();
		return toReturn;
	}

	/**
	 * Load the last custom report identifier inserted with the same attribute
	 * @return true if the query succeeded
	 */
	public boolean loadId(){
		boolean retour=false;
		ResultSet rs =null;
		
		// Selects the highest id for the name. With no matching row MAX gives NULL, getInt returns
		// 0, and the method still returns true.
		String sql =  "SELECT MAX(ID) AS ID FROM "+table+" WHERE NAME = ?";
		try{
			statement= this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.name,Types.VARCHAR);
			rs =statement.executeQuery();
			// An aggregate query yields one row, so this loop runs at most once.
			while(rs.next())
			{
				this.id=rs.getInt("ID");
				TimsLogger.info("#CustomReport.loadId# id found "+rs.getInt("ID"));
			}
			retour=true;
		}
		catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}
		catch(SQLException ex){
			TimsLogger.error("loadId()# sql = "+sql+" => "+ex.getMessage());
		}
		finally{
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {}
		}

		return retour;
	}	

	/**
	 * by extension the columns are deleted
	 * (@see fr.bradevio.data.bdd.MainElement#delete())
	 */
	public boolean delete() {
		// Opens its own transaction, unless update() holds one already: the delete is then
		// committed or undone by update() together with the insert that follows.
		boolean own=true;
		try { own=getConnection().getAutoCommit(); } catch (SQLException e) {}
		if(own)
			BddTransport.getInstance().startTransaction();
		boolean toReturn=false;

		String sql = "DELETE FROM "+table+" WHERE ID=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, id,Types.INTEGER);
			// The report row is removed before its columns. The columns come from getColumn(), so
			// for a report never read they are loaded here by id.
			statement.executeUpdate();

			//suppression des colonnes
			for(CustomReportColumn toAdd:this.getColumn()){
				if(!toAdd.delete()){
					toReturn=false;
					break;
				}
			}

			BddTransport.getInstance().fireDBChanged(new fr.bradevio.data.BddEvent(table,Constants.ACTION_TYPE.DELETE));
			// Set to true even when a column delete failed and broke the loop above, so a column
			// failure still commits and reports success.
			toReturn=true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if(!own)
			return toReturn;
		if(toReturn)
			BddTransport.getInstance().commit();
		else
			BddTransport.getInstance().rollback();
		return toReturn;
	}

	/**
	 * Retrieve the list of custom report
	 * @param type The type of custom report wanted
	 * @return the found list
	 */
	public static Vector<CustomReport> loadList(int type){
		// Returns an empty vector on any error, never null.
		Vector<CustomReport> result = new Vector<CustomReport>();
		String sql = "";
		try
		{
			sql="SELECT ID, NAME, TYPE FROM "+table;
			// 0 means every type; other values are concatenated into the SQL as an int.
			if(type!=0)
				sql+=" WHERE TYPE = "+type;
			TimsLogger.debug(sql);
			Statement stm= getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				// Only id, name and type are read; columns and properties load lazily on first
				// access.
				CustomReport tmp = new CustomReport(rs.getInt("ID"), rs.getString("NAME"),rs.getInt("TYPE"),null,null);
				result.add(tmp);
			}
			rs.close();
			stm.close();
		}
		catch(CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch(Exception ex){
			// Log tag reads loadId although this is loadList.
			TimsLogger.error("loadId()# sql = "+sql+" => "+ex.getMessage());
		}
		return result;
	}

}

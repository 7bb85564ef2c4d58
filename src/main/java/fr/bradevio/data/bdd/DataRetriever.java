package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * The <b>DataRetriever<b> is the class which represents a data
 * extraction task.
 *
 */
public class DataRetriever extends MainElement {
	/** Name of the table in the database **/
	public static String table = "data_retriever";
	
	/** List of the data extraction task stored in the database **/
	public static ArrayList<DataRetriever> list = null;

	/** Data extraction task identifier **/
	private int id = 0;
	
	/** Data extraction task name **/
	private String name = null;
	
	/** Data extraction task analyze date **/
	private Date analyzeDate = null;
	
	/** Data extraction task beginning date **/
	private Date begin = null;
	
	/** Data extraction task ending date **/
	private Date end = null;
	
	/** List of agencies **/
	private ArrayList<Agence> agencies = null;

	/** Card files downloads **/
	private ArrayList<CardDownload> cardFiles = null;
	
	/** Vehicle units downloads **/
	private ArrayList<UevDownload> vuFiles = null;

	/** VU missing activities **/
	private ArrayList<DCMissingVuActivity> vuMissingActivities = null;
	
	/** Driver missing activities **/
	private ArrayList<DCMissingDriverActivity> driverMissingActivities = null;

	/** Driver offences **/
	private ArrayList<Offence> driverOffences = null;
	
	/** Vehicle offences **/
	private ArrayList<UevOffence> vehicleOffences = null;

	/** Data extraction task type **/
	private int type = 0;
	
	/**
	 * Constructor of the class <b>DataRetriever</b>
	 * 
	 * @param cle
	 * 		Data extraction task identifier
	 * @param designation
	 * 		Name of the data extraction task
	 * @param debut
	 * 		Beginning date of the data extraction task
	 * @param fin
	 * 		Ending date of the data extraction task
	 */
	public DataRetriever(int cle,String designation,Date debut,Date fin,ArrayList<Agence> agences){
		// The agencies list is kept by reference. The download, missing activity and offence lists
		// stay null until their setters are called, and type stays 0.
		id = cle;
		name = designation;
		begin = debut;
		end = fin;
		agencies = agences;
	}
	
	/**
	 * Redéfinition de la méthode equals de <b>java.lang.Object</b>
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		// Two tasks are equal only if both id and name match. The name of this object must not be
		// null, or the name comparison throws a NullPointerException.
		if ((obj instanceof DataRetriever) && (id == ((DataRetriever)obj).getId())
				&& (name.equals(((DataRetriever)obj).getName())))
			return true;
		return false;
	}
	
	/**
	 * Redéfinition de la méthode hashCode de <b>java.lang.Object</b>
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode(){
		// The hash uses the name only. This is consistent with equals, since equal tasks share a
		// name, and two tasks differing only by id get the same hash. The name must not be null.
		return name.hashCode();
	}
	
	/**
	 * Insert the data extraction task dans la base de données
	 * @return
	 * 		<b>true</b> if the insertion on the database has worked out and <b>false</b> otherwise
	 */
	public boolean insert(){
		boolean toReturn = false;
		String sql="";
		TimsLogger.debug("#"+DataRetriever.class.getName()+".insert()");
		// The SGBDR system property picks the SQL dialect and defaults to mysql when it is unset.
		// Any value other than oracle or mysql leaves sql as an empty string.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO "+table+" ("+getAllFields()+")" +
			" VALUES (GEN_"+table+".nextval,?,?,?)";
		// For MySQL the column list drops everything up to the first comma, so "ID, NAME, BEGIN,
		// END" becomes " NAME, BEGIN, END". The database then supplies ID, and the three
		// placeholders match the three remaining columns.
		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO "+table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")" +
			" VALUES (?,?,?)";
		try {
			statement = this.getConnection().prepareStatement(sql, new String[]{"ID"});
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, begin==null ? null : new java.sql.Date(begin.getTime()), Types.DATE);
			statement.setObject(3, end==null ? null : new java.sql.Date(end.getTime()), Types.DATE);
			// The generated identifier is stored in this object's id once the insert is done.
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next())
				id = keys.getInt(1);
			keys.close();
			statement.close();
			// Listeners are notified only after executeUpdate returned without an exception.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table,Constants.ACTION_TYPE.CREATE)
			);
			toReturn=true;
		} catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Update the current data extraction task on the database
	 * @return
	 * 		<b>true</b> if the modification on the database has worked out and <b>false</b> otherwise
	 */
	public boolean updateValue(){
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET "+
		" NAME=? ," +
		" TYPE=?" +
		" WHERE ID=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, type, Types.INTEGER);
			statement.setObject(3, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// The update event is fired only once the row update has returned without an
			// exception.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table,Constants.ACTION_TYPE.UPDATE));
		} catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Method which updates or inserts in the database the data extraction
	 * task taking into account any potential changes 
	 * @param newDesignation
	 * 		Name of the data extraction task
	 * @param newType
	 * 		Type of the data extraction task
	 * @return
	 * 		Returns <b>true</b> if the modification has worked out and <b>false</b> otherwise
	 */
	public boolean compareAndUpdate(String newDesignation,int newType){
		// The tracer starts with a header of id and current name. Each changed field appends one
		// line, and the final comparison against the same header tells whether anything changed.
		String tracer = LanguageTranslator.getString("data.control")+
			" n\u00b0 "+this.id+" ("+this.getName()+") \n";

		if (Fonctions.fieldChange(newDesignation,this.name)){
			tracer += LanguageTranslator.getString("generics.designation")+
			" '"+this.name+"' => '"+newDesignation+"'\n";
			this.setName(newDesignation);
		}
		if (newType!=this.type){
			tracer += LanguageTranslator.getString("generics.type")+
			" '"+this.type+"' => '"+newType+"'\n";
			this.setType(newType);
		}

		// The header is rebuilt after any setName call, so a name change alters both this text and
		// the tracer. The comparison still reports a change. Only when nothing was appended and
		// the name is unchanged are both strings equal.
		if (!tracer.equals(LanguageTranslator.getString("data.control")+
				" n\u00b0 "+this.id+" ("+this.getName()+") \n")){
			// An id of 0 means the task has never been stored, so it is inserted; any other id
			// updates the existing row.
			if (this.id==0){
				if (this.insert()) {
					// Tracking of the creation in the database
					new Tracking(
							0,
							ConnexionSettings.getInstance().getUserCle(),
							table,
							0,
							new Date(),
							tracer
					).insert();
					return true;
				} else return false;
			}	 
			else {
				if (updateValue()) {
					// Tracking of the update in the database
					new Tracking(
							0,
							ConnexionSettings.getInstance().getUserCle(),
							table,
							2,
							new Date(),
							tracer
					).insert();
					return true;
				} else 
					return false;
			}
		} else {
			// No field changed, so the database is not touched and the call still counts as a
			// success.
			TimsLogger.debug("#"+DataRetriever.class.getName()+"# no changes");
			return true;
		}
	}
	
	/**
	 * Returns the data extraction task identifier stored on
	 * the database
	 * @return
	 * 		Identifier of the data extraction task
	 */
	public int getId(){
		return id;
	}

	/**
	 * Modifies the identifier of the data extraction task
	 * @param cle
	 * 		New identifier of the data extraction task
	 */
	public void setId(int cle){
		this.id=cle;
	}

	/**
	 * Returns the data extraction task name
	 * @return
	 * 		Name of the data extraction task
	 */	
	public String getName(){
		return name;
	}
	
	/**
	 * Modifies the name of the data extraction task
	 * @param designation
	 * 		New name of the data extraction task
	 */
	public void setName(String designation){
		this.name=designation;
	}
	
	/**
	 * Returns the type of the data extraction task
	 * @return
	 * 		Type of the data extraction task
	 */
	public int getType(){
		return type;
	}
	
	/**
	 * Modifies the type of the data extraction task
	 * @param type
	 * 		New type of the data extraction task
	 */
	public void setType(int type){
		this.type=type;
	}
	
	/**
	 * Returns the beginning date of the data extraction task
	 * @return
	 * 		Beginning date of the data extraction task
	 */
	public Date getBegin() {
		return begin;
	}

	/**
	 * Modifies the beginning date of the data extraction task
	 * @param begin
	 * 		New beginning date of the data extraction task
	 */
	public void setBegin(Date begin) {
		this.begin = begin;
	}

	/**
	 * Returns the ending date of the data extraction task
	 * @return
	 * 		Ending date of the data extraction task
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * Modifies the ending date of the data extraction task
	 * @param end
	 * 		New ending date of the data extraction task
	 */
	public void setEnd(Date end) {
		this.end = end;
	}	
	
	/**
	 * Returns the agencies of the data extraction task
	 * @return
	 * 		Agencies of the data extraction task
	 */
	public ArrayList<Agence> getAgencies() {
		return agencies;
	}

	/**
	 * Modifies the agencies of the data extraction task
	 * @param agencies
	 */
	public void setAgencies(ArrayList<Agence> agencies) {
		this.agencies = agencies;
	}

	/**
	 * Returns the card downloads which are linked to the data extraction task
	 * @return
	 * 		the list of card downloads of this data extraction task
	 */
	public ArrayList<CardDownload> getCardFiles() {
		return cardFiles;
	}

	/**
	 * Modifies the list of card downloads which are linked to the data extraction task
	 * @param cardFiles
	 * 		list of the new card downloads
	 */
	public void setCardFiles(ArrayList<CardDownload> cardFiles) {
		this.cardFiles = cardFiles;
	}

	/**
	 * Returns the vehicle units downloads which are linked to the data extraction task
	 * @return
	 * 		the list of vehicle unit downloads of this data extraction task
	 */
	public ArrayList<UevDownload> getVuFiles() {
		return vuFiles;
	}

	/**
	 * Modifies the list of vehicle unit downloads which are linked to the data extraction task
	 * @param vuFiles
	 * 		list of the new vehicle unit downloads
	 */
	public void setVuFiles(ArrayList<UevDownload> vuFiles) {
		this.vuFiles = vuFiles;
	}
	
	/**
	 * Returns the VU missing activities of the data extraction task
	 * @return
	 * 		VU missing activities of the data extraction task
	 */
	public ArrayList<DCMissingVuActivity> getVuMissingActivities() {
		return vuMissingActivities;
	}

	/**
	 * Modifies the VU missing activities of the data extraction task 
	 * @param vuMissingActivities
	 * 		the new VU missing activities of the data extraction task 
	 */
	public void setVuMissingActivities(ArrayList<DCMissingVuActivity> vuMissingActivities) {
		this.vuMissingActivities = vuMissingActivities;
	}

	/**
	 * Returns the driver missing activities of the data extraction task
	 * @return
	 * 		driver missing activities of the data extraction task
	 */
	public ArrayList<DCMissingDriverActivity> getDriverMissingActivities() {
		return driverMissingActivities;
	}

	/**
	 * Modifies the driver missing activities of the data extraction task 
	 * @param driverMissingActivities
	 * 		the new driver missing activities of the data extraction task 
	 */
	public void setDriverMissingActivities(ArrayList<DCMissingDriverActivity> driverMissingActivities) {
		this.driverMissingActivities = driverMissingActivities;
	}

	/**
	 * Returns the driver offences of the data extraction task
	 * @return
	 * 		driver offences of the data extraction task
	 */
	public ArrayList<Offence> getDriverOffences() {
		return driverOffences;
	}

	/**
	 * Modifies the driver offences of the data extraction task 
	 * @param driverOffences
	 * 		the new driver offences of the data extraction task 
	 */
	public void setDriverOffences(ArrayList<Offence> driverOffences) {
		this.driverOffences = driverOffences;
	}

	/**
	 * Returns the vehicle offences of the data extraction task
	 * @return
	 * 		vehicle offences of the data extraction task
	 */
	public ArrayList<UevOffence> getVehicleOffences() {
		return vehicleOffences;
	}

	/**
	 * Modifies the vehicle offences of the data extraction task 
	 * @param vehicleOffences
	 * 		the new vehicle offences of the data extraction task 
	 */
	public void setVehicleOffences(ArrayList<UevOffence> vehicleOffences) {
		this.vehicleOffences = vehicleOffences;
	}

	/**
	 * Method which logs the data extraction task
	 */
	public void print(){
		TimsLogger.info("#" + DataRetriever.class.getName()+
				".print# id = " + this.id + ", name = " + this.name);
	}
	
	
	
	// STATIC PART
	/**
	 * Returns the field "*"
	 * @return
	 * 		the string which corresponds to the field "*"
	 */
	private static String getAllFields(){
		// ID must stay the first column, because the MySQL insert removes exactly the text before
		// the first comma to leave ID out.
		return "ID, NAME, BEGIN, END";		
	}

	/**
	 * Returns the list of all the data extraction tasks
	 * @return
	 * 		the list of all the data extraction tasks
	 */
	public static ArrayList<DataRetriever> getList(){
		// The list is loaded once and cached in the static field. Later calls return the same list
		// without re-reading the table, and a failed load leaves an empty list cached.
		if (list==null){
			list = new ArrayList<DataRetriever>();
			String sql = "SELECT * FROM " + table;
			Statement stm = null;
			ResultSet rs = null;
			try {
				stm = getConnection().createStatement();
				rs = stm.executeQuery(sql);
				while (rs.next()) {
					// Listed tasks have null agencies, and their type is not read, so it stays 0.
					list.add(
							new DataRetriever(
									rs.getInt("ID"),
									rs.getString("NAME"),
									rs.getDate("BEGIN"),
									rs.getDate("END"),
									null
							)
					);
				}	
			} catch(CommunicationsException ex){
				BddTransport.getInstance().showTimeout();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Close failures are only printed, so they never replace the list being returned.
				try {
					if (stm!=null) { stm.close(); }
					if (rs!=null) { rs.close(); }
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Method which searches and returns an data extraction task with 
	 * his identifier from a list of data extraction tasks. 
	 * If the identifier does not correspond to any data extraction task
	 * in the list, the method throws a <b>DBObjectNotFoundException</b> instance.
	 * @param source
	 * 		List of the data extraction tasks in which we look for the data extraction task
	 * @param cle
	 * 		Identifier of the data extraction task
	 * @return
	 * 		The found data extraction task
	 * @throws DBObjectNotFoundException
	 * 		Exception returned when no data extraction task matching 
	 * with the specified identifier can be found
	 */
	public static DataRetriever find(ArrayList<DataRetriever> source,int cle) throws DBObjectNotFoundException{
		Iterator<DataRetriever> it;
		// A null source falls back to the cached list of all tasks, loading it on first use.
		if (source!=null)
			it=source.iterator();
		else it = getList().iterator();
		while (it.hasNext()){
			DataRetriever tmp = it.next();
			// The scan is linear and returns the first task with the identifier, so a duplicate id
			// later in the list is never reached.
			if (tmp.getId()==cle)
				return tmp;
		}
		// Thrown for an empty list as well as when no identifier matches.
		throw new DBObjectNotFoundException(DataRetriever.class.getName());
	}
}

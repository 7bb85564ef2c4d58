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

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Records that a company was contacted by some call or intervention -
 * ID				identifier
 * COMPANY_ID		the contacted company
 * ACTION_DATE		date of the contact
 * STATE_ID			state of the contact
 * MANAGER_ID		who handled it
 * PRODUCT_ID		product/service involved
 * ACTION_TYPE_ID	type of contact
 * PRIORITY_ID		priority of the contact
 * CONTACT_ID		contact at the company
 * 
 */

public class CompanyAction extends MainElement {
	// general table descriptor
	public final static String table = BddTransport.getBaseDefault(true)+"COMPANY_ACTION";
	private static Vector<CompanyAction> list = null;


	// attributes
	private int id = 0, companyId = 0, stateId = 0, managerId = 0, productId = 0, 
							actionTypeId = 0, priorityId = 0, contactId = 0, 
							lengthTel = 0, lengthInterv = 0;
	private Date date = null;
	private String problem = null, solve = null;
	private float cost = 0;

	/**
	 * Constructor by default
	 */
	public CompanyAction() {
		// Constructor without arguments
	}

	/**
	 * Constructor with all value as parameter
	 * @param id
	 * @param idCompany
	 * @param date
	 * @param id_state
	 * @param id_manager
	 * @param id_product
	 * @param id_action
	 * @param id_priority
	 * @param id_contact
	 * @param problem
	 * @param solve
	 * @param lengthTel
	 * @param lengthInterv
	 * @param cost
	 */
	public CompanyAction(int id, int idCompany, Date date, int id_state, 
					int id_manager, int id_product, int id_action, int id_priority, 
					int id_contact, String problem, String solve, 
					int lengthTel, int lengthInterv, float cost) {
		this.id = id;
		this.companyId = idCompany;
		this.date = date;
		stateId = id_state;
		managerId = id_manager;
		productId = id_product;
		actionTypeId = id_action;
		priorityId = id_priority;
		contactId = id_contact;
		this.problem = problem;
		this.solve = solve;
		this.lengthTel = lengthTel;
		this.lengthInterv = lengthInterv;
		this.cost = cost;
	}

	@Override
	public String toString() {
		// Used as the display text, the id followed by the contact date.
		return getId() + " " + getDate();
	}

	/**
	 * Loads the action recorded for the company (the last row read wins)
	 * @param companyId
	 * @return true if a record was found
	 */
	public boolean loadByCompany(int companyId) {
		String sql = "SELECT " + getAllFields() + " FROM " + table
			+ " WHERE COMPANY_ID="+companyId;
		return genericLoad(sql);
	}	
	
	/**
	 * Loads the CompanyAction record with the given id
	 * @param id
	 * @return true if a record was found
	 */
	public boolean loadById(int id) {
		String sql = "SELECT " + getAllFields() + " FROM " + table
			+ " WHERE ID="+id;
		return genericLoad(sql);
	}

	/**
	 * Loads into this object the rows returned by a query
	 * @param sql query
	 * @return true if a record was found
	 */
	public boolean genericLoad(String sql) {
		// Stays false when the query returns no row or fails, and in that case the fields of this
		// object keep their previous values.
		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#CompanyAction.genericLoad# sql "+sql);
			// Every row overwrites the same fields, so with several matching rows the object holds
			// the last one read.
			while (rs.next()) {
				TimsLogger.debug("#Garage.genericLoad# Found id "+rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.companyId = rs.getInt("COMPANY_ID");
				// ACTION_DATE is read here with getTimestamp(), as the list loaders also read it.
				this.date = rs.getTimestamp("ACTION_DATE");
				this.stateId = rs.getInt("STATE_ID");
				this.managerId = rs.getInt("MANAGER_ID");
				this.productId = rs.getInt("PRODUCT_ID");
				this.actionTypeId = rs.getInt("ACTION_TYPE_ID");
				this.priorityId = rs.getInt("PRIORITY_ID");
				this.contactId = rs.getInt("CONTACT_ID");
				this.problem = rs.getString("PROBLEM");
				this.solve = rs.getString("SOLVE");
				this.lengthTel = rs.getInt("LENGTH_TEL");
				this.lengthInterv = rs.getInt("LENGTH_INTERV");
				this.cost = rs.getFloat("COST");
				toReturn = true;
			}
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#CompanyAction.genericLoad() # : " + ex);
		}
		finally{
			try{
				if (statement != null) { statement.close(); }
				if (rs != null) {rs.close();}
			} catch (SQLException ex) { ex.printStackTrace(); }
		}
		return toReturn;
	}
	
	/**
	 * Creates or updates the record
	 * @return
	 */
	public boolean update() {
		// insert record
		if (id == 0)
			return insert();
		// update record
		else
			return updateValue();
	}



	/**
	 * Creates the record in the BD
	 * @return success or not
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#CompanyAction.insert()");
		// Oracle fills ID from the sequence named "GEN_" plus the full table name, so only the
		// thirteen remaining columns take placeholders.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
					+ " VALUES (" + "GEN_"+table+".nextval"
					+ ",?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		// MySQL leaves ID out of the column list: everything after the first comma of
		// getAllFields() is kept, which works only while ID stays the first field listed there.
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			sql = "INSERT INTO " + table + " ("
					+ getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		// The placeholder order below follows getAllFields() without ID, so any change to that
		// list must be made here too and in updateValue().
		try {
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1, companyId, Types.INTEGER);
			// date must be set before saving, because getTime() is called on it.
			statement.setTimestamp(2, new Timestamp(date.getTime()));
			statement.setObject(3, stateId, Types.INTEGER);
			statement.setObject(4, managerId, Types.INTEGER);
			statement.setObject(5, productId, Types.INTEGER);
			statement.setObject(6, actionTypeId, Types.INTEGER);
			statement.setObject(7, priorityId, Types.INTEGER);
			statement.setObject(8, contactId, Types.INTEGER);
			statement.setObject(9, problem, Types.VARCHAR);
			statement.setObject(10, solve, Types.VARCHAR);
			statement.setObject(11, lengthTel, Types.INTEGER);
			statement.setObject(12, lengthInterv, Types.INTEGER);
			statement.setObject(13, cost, Types.FLOAT);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) { id = keys.getInt(1); }
			keys.close();
			// Listeners are told of the new row only after executeUpdate() returned without an
			// exception.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			try{
				if (statement != null)	{ statement.close();}
			} catch (SQLException ex) { ex.printStackTrace(); }
		}
		return toReturn;
	}

	/**
	 * Update the record in the BD
	 * @return success or not
	 */
	public boolean updateValue() {
		// Returns true only when the update ran without an SQL exception, even if no row has that
		// ID.
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET " + " COMPANY_ID=? ,"
				+ " ACTION_DATE=? ," + " STATE_ID=? ,"
				+ " MANAGER_ID=? ," + " PRODUCT_ID=? ,"
				+ " ACTION_TYPE_ID=? ," + " PRIORITY_ID=? ,"
				+ " CONTACT_ID=? ," + " PROBLEM=?, "
				+ " SOLVE=?, "+ " LENGTH_TEL=? ," 
				+ " LENGTH_INTERV=? ," + " COST=? " 
				+ " WHERE ID=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, companyId, Types.INTEGER);
			statement.setTimestamp(2, new Timestamp(date.getTime()));
			statement.setObject(3, stateId, Types.INTEGER);
			statement.setObject(4, managerId, Types.INTEGER);
			statement.setObject(5, productId, Types.INTEGER);
			statement.setObject(6, actionTypeId, Types.INTEGER);
			statement.setObject(7, priorityId, Types.INTEGER);
			statement.setObject(8, contactId, Types.INTEGER);
			statement.setObject(9, problem, Types.VARCHAR);
			statement.setObject(10, solve, Types.VARCHAR);
			statement.setObject(11, lengthTel, Types.INTEGER);
			statement.setObject(12, lengthInterv, Types.INTEGER);
			statement.setObject(13, cost, Types.FLOAT);
			// The fourteenth placeholder is the WHERE ID clause, after the thirteen column values.
			statement.setObject(14, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Compares the current action with the given values,
	 * saves the changes and records them in a tracking
	 * @param companyId
	 * @param date
	 * @param stateId
	 * @param managerId
	 * @param productId
	 * @param actionTypeId
	 * @param priorityId
	 * @param contactId
	 * @param problem
	 * @param solve
	 * @param lengthTel
	 * @param lengthInterv
	 * @param cost
	 * @return false if saving failed
	 */
	public boolean compareAndUpdate(int companyId, Date date, int stateId, int managerId, 
			int productId, int actionTypeId, int priorityId, int contactId, String problem, 
			String solve, int lengthTel, int lengthInterv, float cost) {
		// This header is built from the values held before any change, and it is also the "nothing
		// changed" marker tested further down.
		String idS = LanguageTranslator.getString("generics.companyAction")+" n° "
			+id+" ("+getDate()+"," + getCompanyId()+") \n";
		// Each differing field adds an "old => new" line to tracer and is copied into this object
		// at the same time.
		String tracer = idS;
		if (this.companyId != companyId) {
			tracer+=LanguageTranslator.getString("generics.company")+
			" '"+this.companyId+"' => '"+companyId+"'\n";
			setCompanyId(companyId);
		}
		if (Fonctions.fieldChange(date, this.date)) {
			tracer+=LanguageTranslator.getString("generics.date")+
	    		" '"+this.date+"' => '"+date+"'\n";
			setDate(date);
		}
		if (this.stateId != stateId) {
			tracer+=LanguageTranslator.getString("generics.state")+
			" '"+this.stateId+"' => '"+stateId+"'\n";
			setStateId(stateId);
		}
		if (this.managerId != managerId) {
			tracer+=LanguageTranslator.getString("generics.manager")+
			" '"+this.managerId+"' => '"+managerId+"'\n";
			setManagerId(managerId);
		}
		if (this.productId != productId) {
			tracer+=LanguageTranslator.getString("generics.product")+
			" '"+this.productId+"' => '"+productId+"'\n";
			setProductId(productId);
		}
		if (this.actionTypeId != actionTypeId) {
			tracer+=LanguageTranslator.getString("generics.action")+
			" '"+this.actionTypeId+"' => '"+actionTypeId+"'\n";
			setActionTypeId(actionTypeId);
		}
		if (this.priorityId != priorityId) {
			tracer+=LanguageTranslator.getString("generics.priority")+
			" '"+this.priorityId+"' => '"+priorityId+"'\n";
			setPriorityId(priorityId);
		}
		if (this.contactId != contactId) {
			tracer+=LanguageTranslator.getString("generics.contact")+
			" '"+this.contactId+"' => '"+contactId+"'\n";
			setContactId(contactId);
		}
		if (Fonctions.fieldChange(problem, this.problem)) {
			tracer+=LanguageTranslator.getString("generics.problem")+
			" '"+this.problem+"' => '"+problem+"'\n";
			setProblem(problem);
		}
		if (Fonctions.fieldChange(solve, this.solve)) {
			tracer+=LanguageTranslator.getString("generics.solve")+
			" '"+this.solve+"' => '"+solve+"'\n";
			setSolve(solve);
		}
		if (this.lengthTel != lengthTel) {
			tracer+=LanguageTranslator.getString("generics.lengthTel")+
			" '"+this.lengthTel+"' => '"+lengthTel+"'\n";
			setLengthTel(lengthTel);
		}
		if (this.lengthInterv != lengthInterv) {
			tracer+=LanguageTranslator.getString("generics.lengthInterv")+
			" '"+this.lengthInterv+"' => '"+lengthInterv+"'\n";
			setLengthInterv(lengthInterv);
		}
		// Floats are compared exactly, so any difference in the stored value counts as a change.
		if (this.cost != cost) {
			tracer+=LanguageTranslator.getString("generics.cost")+
			" '"+this.cost+"' => '"+cost+"'\n";
			setCost(cost);
		}
		// record the information that has changed with a tracking	
		if (!tracer.equals(idS)) {
			// id 0 marks a record not yet in the table, as in update().
			if (id == 0) {
				if (insert()) {
					// 0: creation
					new Tracking(0,
							ConnexionSettings.getInstance().getUserCle(),
							table,
							0, new Date(),
							tracer).insert();
				}
				else {
					return false;
				}
			}
			else {
				if (updateValue()) {
					// 2: update
					new Tracking(0,
							ConnexionSettings.getInstance().getUserCle(),
							table,
							2, new Date(),
							tracer).insert();
				}
				else {
					return false;
				}
			}
		}
		else {
			TimsLogger.debug("#CompanyAction# no changes");
		}
		return true;
	}

	/**
	 * Delete the record
	 */
	public void delete() {
		// Deletes by the id held in this object; the object itself keeps its values afterwards.
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns this id 
	 * @return
	 */
	public int getId() { return this.id;	}

	/**
	 * Sets this id
	 * @param id
	 */
	public void setId(int id) {	this.id = id; }

	/**
	 * Returns the contact company 
	 * @return
	 */
	public int getCompanyId() {return this.companyId;	}

	/**
	 * Sets the contact company
	 * @param companyId
	 */
	public void setCompanyId(int companyId) { this.companyId = companyId;}

	/**
	 * Returns the date of contact with the company
	 * @return
	 */
	public Date getDate() {	return this.date;	}

	/**
	 * Sets the date of contact with the company
	 * @param date
	 */
	public void setDate(Date date) { this.date = date;	}

	/**
	 * Returns the state of the contact
	 * @return
	 */
	public int getStateId() {	return this.stateId;	}

	/**
	 * Sets the state of the contact
	 * @param stateId
	 */
	public void setStateId(int stateId) { this.stateId = stateId;	}

	/**
	 * Returns who handled it
	 * @return
	 */
	public int getManagerId() { return this.managerId; }

	/**
	 * Sets who handled the contact
	 * @param managerId
	 */
	public void setManagerId(int managerId) { this.managerId = managerId;	}

	/**
	 * Returns the product involved in the contact
	 * @return
	 */
	public int getProductId() { return this.productId;	}

	/**
	 * Sets the product involved in the contact
	 * @param productId
	 */
	public void setProductId(int productId) {	this.productId = productId;	}

	/**
	 * Returns the type of action with the company
	 * @return
	 */
	public int getActionTypeId() {	return this.actionTypeId;	}

	/**
	 * Sets the type of action with the company
	 * @param actionTypeId
	 */
	public void setActionTypeId(int actionTypeId) {	this.actionTypeId = actionTypeId;	}

	/**
	 * Returns the priority of the contact
	 * @return
	 */
	public int getPriorityId() {	return this.priorityId;	}

	/**
	 * Sets the priority of the contact
	 * @param priorityId
	 */
	public void setPriorityId(int priorityId) {	this.priorityId = priorityId;	}

	/**
	 * Returns the identifier of the company contact
	 * @return
	 */
	public int getContactId() { return this.contactId;	}

	/**
	 * Sets the identifier of the company contact
	 * @param contactId
	 */
	public void setContactId(int contactId) {	this.contactId = contactId;	}

	/**
	 * Returns the description of the problem involved
	 * @return
	 */
	public String getProblem() {	return this.problem;	}

	/**
	 * Sets the description of the problem involved
	 * @param problem
	 */
	public void setProblem(String problem) {this.problem = problem;	}

	/**
	 * Returns the solution provided to the problem
	 * @return
	 */
	public String getSolve() { return this.solve;	}

	/**
	 * Sets the solution provided to the problem
	 * @param solve
	 */
	public void setSolve(String solve) { this.solve = solve;	}

	/**
	 * Returns the duration of the telephone conversation
	 * @return
	 */
	public int getLengthTel() { return this.lengthTel;	}

	/**
	 * Sets the duration of the telephone conversation
	 * @param lengthTel
	 */
	public void setLengthTel(int lengthTel) {	this.lengthTel = lengthTel;	}

	/**
	 * Returns the duration of the intervention
	 * @return
	 */
	public int getLengthInterv() { return this.lengthInterv; }

	/**
	 * Sets the duration of the intervention
	 * @param lengthInterv
	 */
	public void setLengthInterv(int lengthInterv) { this.lengthInterv = lengthInterv;	}

	/**
	 * Returns the cost of the intervention
	 * @return
	 */
	public float getCost() { return this.cost;	}

	/**
	 * Sets the cost of the intervention
	 * @param cost
	 */
	public void setCost(float cost) {	this.cost = cost;	}

	/**
	 * Returns all the fields of the table
	 * @return
	 */
	private static String getAllFields() {
		// ID must stay first: insert() removes it for MySQL by cutting at the first comma.
		return "ID, COMPANY_ID, ACTION_DATE, STATE_ID, " +
		"MANAGER_ID, PRODUCT_ID, ACTION_TYPE_ID, PRIORITY_ID, " +
		"CONTACT_ID, PROBLEM, SOLVE, LENGTH_TEL, " +
		"LENGTH_INTERV, COST";
	}

	/**
	 * Returns a list that contains the filtered action history 
	 * @param companyId company identifier
	 * @param managerId person in charge
	 * @param actionTypeId type of action performed
	 * @param stateId state of the action
	 * @param productId product involved in the action 
	 * @param contactId identifier of the contact
	 * @param priorityId priority of the action
	 * @param begin
	 * @param end
	 * @return
	 */
	public static Vector<CompanyAction> loadList(int companyId, 
			int managerId, int actionTypeId, int stateId, int productId, 
			int contactId, int priorityId, Date begin, Date end) {
		Vector<CompanyAction> liste = new Vector<CompanyAction>();
		String sql = "SELECT " + getAllFields() + " FROM " + table;
		String restrictions = "";
		// A value of 0 or -1 means "no filter" for every id criterion.
		if (companyId != 0 && companyId != -1)
			restrictions += " AND COMPANY_ID = " + companyId;
		if (managerId != 0 && managerId != -1)
			restrictions += " AND MANAGER_ID = " + managerId;
		if (actionTypeId != 0 && actionTypeId != -1)
			restrictions += " AND ACTION_TYPE_ID = " + actionTypeId;
		if (stateId != 0 && stateId != -1)
			restrictions += " AND STATE_ID = " + stateId;
		if (productId != 0 && productId != -1)
			restrictions += " AND PRODUCT_ID = " + productId;
		if (contactId != 0 && contactId != -1)
			restrictions += " AND CONTACT_ID = " + contactId;
		if (priorityId != 0 && priorityId != -1)
			restrictions += " AND PRIORITY_ID = " + priorityId;
		// An end date is used only together with a begin date; end alone is ignored.
		if (begin != null) {
			if (end == null) {
				// With only a begin date, actions of that single calendar day are selected.
				restrictions += " AND DATE(ACTION_DATE)" + " = '"
						+ ConversionTime.dateToString(begin, "yyyy-MM-dd") + "'";
			} else {
				// With both dates, the day of ACTION_DATE is compared with the two days written as
				// yyyy-MM-dd, for example BETWEEN '2020-01-01' AND '2020-01-31'.
				restrictions += " AND DATE(ACTION_DATE)"
						+ " BETWEEN '" + ConversionTime.dateToString(begin, "yyyy-MM-dd") 
						+ "' AND '" + ConversionTime.dateToString(end, "yyyy-MM-dd") + "'";
			}
		}
		if (!restrictions.equals("")) {
			// substring(5) removes the leading " AND " of the first restriction, for example " AND
			// MANAGER_ID = 3" becomes "MANAGER_ID = 3".
			sql += " WHERE " + restrictions.substring(5);
			TimsLogger.debug("sql += " + sql);
		}
		// Results always come in ascending ACTION_DATE order.
		sql += " ORDER BY ACTION_DATE";
		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				CompanyAction tmp = new CompanyAction(
						rs.getInt("ID"),
						rs.getInt("COMPANY_ID"),
						rs.getTimestamp("ACTION_DATE"),
						rs.getInt("STATE_ID"),
						rs.getInt("MANAGER_ID"),
						rs.getInt("PRODUCT_ID"),
						rs.getInt("ACTION_TYPE_ID"),
						rs.getInt("PRIORITY_ID"),
						rs.getInt("CONTACT_ID"),
						rs.getString("PROBLEM"),
						rs.getString("SOLVE"),
						rs.getInt("LENGTH_TEL"),
						rs.getInt("LENGTH_INTERV"),
						rs.getFloat("COST"));
				liste.add(tmp);
			} 
			rs.close();
			stm.close();
		}catch(CommunicationsException ex){
			// On any error an empty or partly filled list is returned, never null.
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("CompanyAction.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		} 
		return liste;
	}

	/**
	 * Returns a list that contains the filtered action history 
	 * @param companyRegex part of the company name
	 * @param managerId person in charge
	 * @param actionTypeId type of action performed
	 * @param stateId state of the action
	 * @param productId product involved in the action
	 * @param contactId contact with the company
	 * @param priorityId priority of the action
	 * @param begin start date for the filter
	 * @param end (optional) end date to filter the interval
	 * @return
	 */
	public static Vector<CompanyAction> loadList(String companyRegex, 
			int managerId, int actionTypeId, int stateId, int productId, 
			int contactId, int priorityId, Date begin, Date end) {
		Vector<CompanyAction> liste = new Vector<CompanyAction>();
		String sql = "SELECT " + getAllFields() + " FROM " + table;
		String restrictions = "";
		// A null or empty name means no name filter, so no parameter is bound.
		boolean byName = companyRegex != null && !companyRegex.equals("");
		// the name pattern is bound as the only parameter of the query
		if (byName)
			restrictions += " AND COMPANY_ID IN (SELECT ID FROM "+
					BddTransport.getBaseDefault(true)+"icontact_company WHERE NAME LIKE ?)";
		// A value of 0 or -1 means "no filter" for every id criterion.
		if (managerId != 0 && managerId != -1)
			restrictions += " AND MANAGER_ID = " + managerId;
		if (actionTypeId != 0 && actionTypeId != -1)
			restrictions += " AND ACTION_TYPE_ID = " + actionTypeId;
		if (stateId != 0 && stateId != -1)
			restrictions += " AND STATE_ID = " + stateId;
		if (productId != 0 && productId != -1)
			restrictions += " AND PRODUCT_ID = " + productId;
		if (contactId != 0 && contactId != -1)
			restrictions += " AND CONTACT_ID = " + contactId;
		if (priorityId != 0 && priorityId != -1)
			restrictions += " AND PRIORITY_ID = " + priorityId;
		// An end date is used only together with a begin date; end alone is ignored.
		if (begin != null) {
			if (end == null) {
				restrictions += " AND DATE(ACTION_DATE)" + " = '"
						+ ConversionTime.dateToString(begin, "yyyy-MM-dd") + "'";
			} else {
				restrictions += " AND DATE(ACTION_DATE)"
						+ " BETWEEN '" + ConversionTime.dateToString(begin, "yyyy-MM-dd") 
						+ "' AND '" + ConversionTime.dateToString(end, "yyyy-MM-dd") + "'";
			}
		}
		if (!restrictions.equals("")) {
			// substring(5) removes the leading " AND " of the first restriction.
			sql += " WHERE " + restrictions.substring(5);
			TimsLogger.debug("sql += " + sql);
		}
		sql += " ORDER BY ACTION_DATE";
		try {
			ResultSet rs = null;
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// The name filter is the only placeholder, so it is always parameter 1; the
			// surrounding % make it match any name containing the given text.
			if (byName)
				stm.setString(1, "%" + companyRegex + "%");
			rs = stm.executeQuery();
			while (rs.next()) {
				CompanyAction tmp = new CompanyAction(
						rs.getInt("ID"),
						rs.getInt("COMPANY_ID"),
						rs.getTimestamp("ACTION_DATE"),
						rs.getInt("STATE_ID"),
						rs.getInt("MANAGER_ID"),
						rs.getInt("PRODUCT_ID"),
						rs.getInt("ACTION_TYPE_ID"),
						rs.getInt("PRIORITY_ID"),
						rs.getInt("CONTACT_ID"),
						rs.getString("PROBLEM"),
						rs.getString("SOLVE"),
						rs.getInt("LENGTH_TEL"),
						rs.getInt("LENGTH_INTERV"),
						rs.getFloat("COST"));
				liste.add(tmp);
			} 
			rs.close();
			stm.close();
		}catch(CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("CompanyAction.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		} 
		// On any error an empty or partly filled list is returned, never null.
		return liste;
	}
	
}

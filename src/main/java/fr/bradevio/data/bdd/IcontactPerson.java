/*
 * Maps rows of the icontact_person table to contact objects and keeps a lazily filled static cache
 * of them. compareAndUpdate copies changed values into the object and builds a readable change
 * log. It then inserts the row when id is 0, or updates it otherwise, and records a Tracking
 * entry. insert and updateValue write through the connection from BddTransport and announce each
 * successful write with fireDBChanged. getList fills the cache once via loadList, and get and
 * filterCompany search only that cache, never the table.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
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

public class IcontactPerson  extends MainElement {

	/**
	 * Table name carries the prefix returned by BddTransport.getBaseDefault(true), so every query
	 * below targets that base.
	 */
	public static final String table = BddTransport.getBaseDefault(true) + "icontact_person";
	/**
	 * Shared cache of all contacts; it stays null until the first getList call, or after
	 * setList(null).
	 */
	private static Vector<IcontactPerson> list           = null;	
						
	/**
	 * Zero marks an object whose row has not been inserted yet; insert replaces it with the
	 * generated key.
	 */
	private int     id           = 0;
	private int     companyId        = 0; 
	private String  firstName        = null;
	private String  lastName         = null;
	private String  phone        	 = null;
	private String  mail        	 = null;
	

	// Getteurs & Setteurs	
	
	public IcontactPerson() {
		super();
	}
	
	/**
	 * Parameters take lastName before firstName, the reverse of the column order in getAllFields,
	 * so callers must match this order.
	 */
	public IcontactPerson(int id, int companyId, String lastName, String firstName, String phone, String mail) {
		this.id         = id;
		this.companyId  = companyId;
		this.phone      = phone;
		this.lastName   = lastName;
		this.firstName  = firstName;
		this.mail       = mail;
	}
	
	public String toString() {
		return getLastName() + " " + getFirstName();
	}
			
	/**
	 * Getter de id
	 *
	 * @return  id
	 */
	public int getId(){
		return id;
	}

	/**
	 * Setter de id
	 *
	 * @param id  valeur à passer
	 */
	public void setId(int id){
		this.id = id;
	}
	

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
	
	/**
	 * For each field that differs, the value is copied in and a line "label 'old' => 'new'" is
	 * appended to tracer. For example, a phone change from A to B appends the phone label followed
	 * by 'A' => 'B'. Returns true when nothing changed or the write succeeded, and false when the
	 * write failed.
	 */
	public boolean compareAndUpdate(String firstName, String lastName, int companyId, String mail, String phone) {
		String tracer = LanguageTranslator.getString("generics.contact") +  " n° "+ this.id + " (" + this.getLastName() + ") " 
				+ "\n";
		if (Fonctions.fieldChange(firstName, this.firstName)) {
			tracer += LanguageTranslator.getString("user.firstName") + " '" + this.firstName
					+ "' => '" + firstName +"'" + "\n";
			this.setFirstName(firstName);
		}
		if (Fonctions.fieldChange(lastName, this.lastName)) {
			tracer += LanguageTranslator.getString("user.lastName") + " '" + this.lastName
					+ "' => '" + lastName +"'" + "\n";
			this.setLastName(lastName);
		}
		if (Fonctions.fieldChange(mail, this.mail)) {
			tracer += LanguageTranslator.getString("generics.mail") + " '" + this.mail
					+ "' => '" + mail +"'" + "\n";
			this.setMail(mail);
		}
		if (Fonctions.fieldChange(phone, this.phone)) {
			tracer += LanguageTranslator.getString("generics.phone") + " '" + this.phone
					+ "' => '" + phone +"'" + "\n";
			this.setPhone(phone);
		}
		if (companyId != this.companyId) {
			// Region
			tracer += LanguageTranslator.getString("generics.region") + " '" + this.companyId
					+ "' => '" + companyId +"'" + "\n";
			this.setCompanyId(companyId);			
		}
		// The header is rebuilt and compared to detect change: tracer equals it only when no line
		// was appended, since an appended line always makes tracer longer.
		if (!tracer.equals(LanguageTranslator.getString("generics.contact") +  " n° "+ this.id + " (" + this.getLastName() + ") " 
				+ "\n")) {
			// An id of 0 means the row has never been stored. If that insert fails, no update
			// is attempted and false is returned.
			if (this.id == 0 && this.insert()) {
				// Action code 0 is passed after an insert and 2 after an update; the table name
				// and the current user key come along with the log text.
				new Tracking(0, 
					   ConnexionSettings.getInstance().getUserCle(), 
					   table, 
					   0, 
					   new Date(), 
					   tracer).insert();				
				return true;
			} else if (this.id != 0 && this.updateValue()) {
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
			TimsLogger.debug("#TypeActivite# no changes");
		}
		// Reached only when nothing changed, so no database access happens on this path.
		return true;
	}
	
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		
		// Under the oracle setting the method returns false without touching the database.
		if (System.getProperty("SGBDR","mysql").equals("oracle")) {
			return toReturn;
		}
		if (System.getProperty("SGBDR","mysql").equals("mysql")) {
			// Dropping everything up to the first comma removes ID, leaving five columns
			// (COMPANY_ID, FIRST_NAME, LAST_NAME, PHONE, MAIL) that match the five placeholders;
			// the setObject calls must follow this order.
			sql = "INSERT INTO " + table + " (" + this.getAllFields().substring(this.getAllFields().indexOf(",") + 1) + ")" 
					+ " VALUES (?,?,?,?,?)";
		}
		
		
		try
		{
			// RETURN_GENERATED_KEYS lets the auto-assigned ID be read back below; statement is the
			// field inherited from MainElement.
			statement = BddTransport.getInstance().getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setObject(1, companyId, java.sql.Types.VARCHAR);
			statement.setObject(2, firstName, java.sql.Types.VARCHAR);			
			statement.setObject(3, lastName, java.sql.Types.VARCHAR);
			statement.setObject(4, phone, java.sql.Types.VARCHAR);
			statement.setObject(5, mail, java.sql.Types.VARCHAR);
			statement.executeUpdate();			
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				// Storing the key makes later compareAndUpdate calls take the update path instead
				// of inserting a duplicate.
				this.id = keys.getInt(1);
			}
			keys.close();
			statement.close();
			toReturn = true;
			
			// The event is fired only after executeUpdate succeeded, since an SQLException jumps
			// past it.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
		} catch(SQLException e)
		{
			e.printStackTrace();
		} 
		finally
		{
			try {statement.close();} catch( SQLException ex){ex.printStackTrace();}
		}
		return toReturn;
	}
	
	
	/**
	 * Rewrites all five data columns of the row whose ID equals this.id. It returns false on any
	 * SQL error. A CommunicationsException, caught before its parent SQLException, shows the
	 * timeout notice instead of a stack trace.
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET " 
				 + " FIRST_NAME=? ,"
				 + " LAST_NAME=? ,"
				 + " MAIL=? ,"
				 + " PHONE=? ,"
				 + " COMPANY_ID=? "
					// Clef
				 + " WHERE ID=?";		
		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, firstName, java.sql.Types.VARCHAR);			
			statement.setObject(2, lastName, java.sql.Types.VARCHAR);
			statement.setObject(3, mail, java.sql.Types.VARCHAR);
			statement.setObject(4, phone, java.sql.Types.VARCHAR);
			statement.setObject(5, companyId, java.sql.Types.VARCHAR);
			statement.setObject(6, id, java.sql.Types.INTEGER);
			statement.executeUpdate();			
			statement.close();
			toReturn = true;
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}
		catch(CommunicationsException ex )
		{
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e)
		{
			e.printStackTrace();
		} 
		return toReturn;
	}	
		
	// Chargement	
	public static String getAllFields() {
		// Column order matters: insert strips the leading ID from this list to build its column
		// list.
		return "ID, COMPANY_ID, FIRST_NAME, LAST_NAME, PHONE, MAIL";
	}	
	
	/**
	 * Returns the first row matching both names, or null when none match or any exception occurs.
	 * The loop still reads every row but keeps only the first.
	 */
	public static IcontactPerson loadByName(String nom, String prenom) {
		IcontactPerson result = null;
		ResultSet rs         = null;
		PreparedStatement stm = null;
		String sql           = "";
		try
		{
			sql = "SELECT " + getAllFields() + " FROM " 
					+ table + " WHERE LAST_NAME = ? AND" 
							+ " FIRST_NAME = ? ";
		
			stm = BddTransport.getInstance().getConnection().prepareStatement(sql);
			stm.setString(1, nom);
			stm.setString(2, prenom);
			rs = stm.executeQuery();				
			while (rs.next())
			{
				if (result == null) {
					result = new IcontactPerson(rs.getInt("ID"), rs.getInt("COMPANY_ID"), rs.getString("LAST_NAME"),
											  rs.getString("FIRST_NAME"), rs.getString("PHONE"), rs.getString("MAIL"));
				}
			}
			rs.close();
			stm.close();
		} 	catch (Exception ex) {
			ex.printStackTrace();
			TimsLogger.debug("sql = " + sql);
		}
		return result;		
	}
	
	/**
	 * Queries the table on every call, sorted by last then first name. On failure it returns
	 * whatever rows were already added, possibly none.
	 */
	public static Vector<IcontactPerson> loadList() {
		String sql              = "";
		ResultSet rs            = null;
		Statement stm           = null;
		Vector<IcontactPerson> result = new Vector<IcontactPerson>();		
		
		try
		{
			//Lecture de la table
			sql = "SELECT " + getAllFields() + " FROM " 
					+ table + " ORDER BY LAST_NAME, FIRST_NAME";
		
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);				
			while (rs.next())
			{
				IcontactPerson toAdd = new IcontactPerson(rs.getInt("ID"), rs.getInt("COMPANY_ID"), rs.getString("LAST_NAME"),
						  						  rs.getString("FIRST_NAME"), rs.getString("PHONE"), rs.getString("MAIL"));
				result.add(toAdd);
			}
			rs.close(); rs = null;
			stm.close(); stm = null;
		} 	
		catch(CommunicationsException ex ){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn( "IcontactPerson.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return result;
	}
	
	/**
	 * Loads the cache on the first call and then returns the same Vector instance to every caller.
	 */
	public static Vector<IcontactPerson> getList() {
		if (list == null) {
			list = loadList();
		}
		return list;
	}

	/**
	 * Passing null forces the next getList call to reload from the table.
	 */
	public static void setList(Vector<IcontactPerson> list) {
		IcontactPerson.list = list;
	}
	
	/**
	 * Linear search of the cached list by id. It throws DBObjectNotFoundException rather than
	 * returning null when nothing matches.
	 */
	public static IcontactPerson get(int id) throws DBObjectNotFoundException {
		IcontactPerson tmp = null;
		for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
			tmp = (IcontactPerson) iterator.next();
			if (tmp.getId() == id) {
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("IcontactPerson " + id);
	}
	
	/**
	 * A companyId of 0 selects every cached contact. The returned Vector is new, but it holds the
	 * same objects as the cache.
	 */
	public static Vector<IcontactPerson> filterCompany(int companyId) {
		Vector<IcontactPerson> toReturn = new Vector<IcontactPerson>();
		for (IcontactPerson tmp : getList()) {
			if (companyId == 0 || tmp.getCompanyId() == companyId) {
				toReturn.add(tmp);
			}
		}
		return toReturn;		
	}

}

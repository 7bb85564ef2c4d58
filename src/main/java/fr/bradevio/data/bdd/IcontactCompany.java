/*
 * Maps rows of the icontact_company table to objects and writes edits back through prepared
 * statements. compareAndUpdate is the editing entry point: it copies changed values into the
 * fields and builds a translated change trace. It then calls insert when id is 0 and updateValue
 * otherwise, and on success it stores the trace as a Tracking record. Both write methods fire a
 * BddEvent after they succeed. The static list caches every company for getList(false) and
 * get(id), and setList replaces that cache.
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
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class IcontactCompany extends MainElement {

	/**
	 * Built once at class load by prefixing the default base name from BddTransport, so every SQL
	 * string here targets the same qualified table.
	 */
	public static final String table = BddTransport.getBaseDefault(true) + "icontact_company";
	/**
	 * Shared cache of the unfiltered company list. It stays null until the first getList(false) or
	 * setList call.
	 */
	private static Vector<IcontactCompany> list = null;
	/**
	 * Zero marks an object that has no database row yet. compareAndUpdate uses it to choose
	 * between insert and update, and insert overwrites it with the generated key.
	 */
	private int id = 0;
	private boolean isClient = false;
	private String name = null;
	private String address = null;
	private String postal = null;
	private String city = null;
	private String phone = null;
	private String fax = null;
	private int regionId = 0;
	private String web = null;
	private int managerId = 0;
	private String contract = null;
	private int contractStateId = 0;
	private float contractCost = 0;
	private String comm = null;

	public IcontactCompany() {

	}

	public IcontactCompany(int id, String name, String address, String postal,
			String city, String phone, String fax, int regionId, String web,
			int managerId, String contract, int contractStateId,
			float contractCost, String comm,
			boolean isClient) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.postal = postal;
		this.city = city;
		this.phone = phone;
		this.fax = fax;
		this.regionId = regionId;
		this.web = web;
		this.managerId = managerId;
		this.contract = contract;
		this.contractStateId = contractStateId;
		this.contractCost = contractCost;
		this.comm = comm;
		this.isClient = isClient;
	}


	/**
	 * Only the "mysql" value of the SGBDR system property, which is also the default when it is
	 * unset, builds an INSERT. With "oracle" it returns false without touching the database, and
	 * with any other value the SQL stays empty. SQL errors are printed, not rethrown, so the
	 * caller sees only false.
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";

		if(System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// not supported for oracle
			return toReturn;
		} else if(System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// Drops ID by cutting getAllFields() after its first comma, so "ID, NAME, ADDRESS,
			// ..." becomes " NAME, ADDRESS, ...". That leaves 14 columns for the 14 placeholders,
			// and the setObject calls below must follow this exact column order.
			sql = "INSERT INTO " + IcontactCompany.table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";	
		}

		try {
			// RETURN_GENERATED_KEYS lets the database-assigned ID be read back after
			// executeUpdate. Without it, the object would keep id 0 and a later compareAndUpdate
			// would insert it again.
			statement = BddTransport.getInstance().getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.address, Types.VARCHAR);
			statement.setObject(3, this.postal, Types.VARCHAR);
			statement.setObject(4, this.city, Types.VARCHAR);
			statement.setObject(5, this.phone, Types.VARCHAR);
			statement.setObject(6, this.fax, Types.VARCHAR);
			statement.setObject(7, this.web, Types.VARCHAR);
			statement.setObject(8, this.regionId, Types.INTEGER);
			statement.setObject(9, this.managerId, Types.INTEGER);
			statement.setObject(10, this.contract, Types.VARCHAR);
			statement.setObject(11, this.contractStateId, Types.INTEGER);
			statement.setObject(12, this.contractCost, Types.FLOAT);
			statement.setObject(13, this.comm, Types.VARCHAR);
			// The flag is stored as the integer 1 or 0, which is what the IS_CLIENT=1 filter in
			// loadList relies on.
			statement.setObject(14, (this.isClient ? 1 : 0), Types.INTEGER);

			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// If no key comes back, id keeps its previous value, normally 0.
			if (keys.next()) {
				this.id = keys.getInt(1);
			}
			keys.close();

			// Listeners hear of the CREATE only after the row and its key have been written.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));

			toReturn = true;

		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			// Closes the inherited statement whether or not the insert succeeded.
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return toReturn;
	}


	/**
	 * Rewrites all 14 data columns of the row whose ID equals this.id, in the same order as
	 * insert, with the id as parameter 15. It returns true once executeUpdate completes, even if
	 * no row matched. A connection timeout shows the timeout notice instead of printing the error.
	 */
	public boolean updateValue() {
		boolean toReturn = false;

		String sql = "UPDATE "+table+" SET "+
				" NAME=? ," + " ADDRESS=? ," + " POSTAL_CODE=? ," + " CITY=? ,"+
				" PHONE=? ," + " FAX=? ," + " WEB=? ," +
				" REGION_ID=? ," +
				" MANAGER_ID=?, " + 
				" CONTRACT_NUMBER=?, " + 
				" CONTRACT_STATE_ID=?, " + 
				" CONTRACT_COST=? ," + 
				" COMM=?," +
				" IS_CLIENT=?" +
				" WHERE ID=?";

		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.address, Types.VARCHAR);
			statement.setObject(3, this.postal, Types.VARCHAR);
			statement.setObject(4, this.city, Types.VARCHAR);
			statement.setObject(5, this.phone, Types.VARCHAR);
			statement.setObject(6, this.fax, Types.VARCHAR);
			statement.setObject(7, this.web, Types.VARCHAR);
			statement.setObject(8, this.regionId, Types.INTEGER);
			statement.setObject(9, this.managerId, Types.INTEGER);
			statement.setObject(10, this.contract, Types.VARCHAR);
			statement.setObject(11, this.contractStateId, Types.INTEGER);
			statement.setObject(12, this.contractCost, Types.FLOAT);
			statement.setObject(13, this.comm, Types.VARCHAR);
			statement.setObject(14, (this.isClient ? 1 : 0), Types.INTEGER);

			// The WHERE parameter comes last because it follows the 14 SET placeholders in the SQL
			// text.
			statement.setObject(15, this.id, Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// The UPDATE event is fired only after the statement has run without an exception.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e){
			e.printStackTrace();
		}

		return toReturn;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int Id) {
		this.id = Id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostal() {
		return this.postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWeb() {
		return this.web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public int getManagerId() {
		return this.managerId;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public String getContract() {
		return this.contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public float getContractCost() {
		return this.contractCost;
	}

	public void setContractCost(float contractCost) {
		this.contractCost = contractCost;
	}

	public String getComm() {
		return this.comm;
	}

	public void setComm(String comm) {
		this.comm = comm;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public int getContractStateId() {
		return contractStateId;
	}

	public void setContractStateId(int contractStateId) {
		this.contractStateId = contractStateId;
	}

	public boolean isClient() {
		return isClient;
	}

	public void setClient(boolean isClient) {
		this.isClient = isClient;
	}

	/**
	 * Each field is compared with its incoming value: strings through Fonctions.fieldChange, and
	 * numbers and the flag with !=. Every differing field appends a line "label 'old' => 'new'" to
	 * the trace and updates the field. For example, changing city from "Lyon" to "Paris" appends
	 * "<city label> 'Lyon' => 'Paris'". Fields stay changed in memory even if the later write
	 * fails.
	 */
	public boolean compareAndUpdate(String name, String address,
			String postal, String city, String phone,
			String fax, int regionId, String web, int managerId,
			String contract, int contractStateId, float contractCost,
			String comm, boolean isClient) {

		// The header uses the name before any change; it is the baseline that the no-change test
		// compares against.
		String tracer = LanguageTranslator.getString("generics.company")+" n\u00b0 " + this.id+ " (" + this.getName() + ") " + "\n";

		if (Fonctions.fieldChange(name, this.name)) {
			tracer += LanguageTranslator.getString("generics.designation")+" '"+ this.name +"' => '"+ name +"'\n";
			this.setName(name);
		}
		if (Fonctions.fieldChange(address, this.address)) {
			tracer += LanguageTranslator.getString("generics.address")+" '"+this.address+"' => '"+address+"'\n";
			this.setAddress(address);
		}
		if (Fonctions.fieldChange(postal, this.postal)) {
			tracer += LanguageTranslator.getString("generics.cp")+" '"+this.postal+"' => '"+postal+"'\n";
			this.setPostal(postal);
		}
		if (Fonctions.fieldChange(city, this.city)) {
			tracer += LanguageTranslator.getString("generics.city")+" '"+this.city+"' => '"+city+"'\n";
			this.setCity(city);
		}
		if (Fonctions.fieldChange(phone, this.phone)) {
			tracer += LanguageTranslator.getString("generics.phone")+" '"+this.phone+"' => '"+phone+"'\n";
			this.setPhone(phone);
		}
		if (Fonctions.fieldChange(fax, this.fax)) {
			tracer += LanguageTranslator.getString("generics.fax")+" '"+this.fax+"' => '"+fax+"'\n";
			this.setFax(fax);
		}
		if (regionId != this.regionId) {
			tracer += LanguageTranslator.getString("generics.region")+" '"+ this.regionId +"' => '"+ regionId +"'\n";
			this.setRegionId(regionId);
		}
		if (Fonctions.fieldChange(web, this.web)) {
			tracer += LanguageTranslator.getString("generics.web")+" '"+this.web+"' => '"+web+"'\n";
			this.setWeb(web);
		}
		if (managerId != this.managerId) {
			tracer += LanguageTranslator.getString("generics.manager")+" '"+ this.managerId +"' => '"+ managerId +"'\n";
			this.setManagerId(managerId);
		}
		if (Fonctions.fieldChange(contract, this.contract)) {
			tracer += LanguageTranslator.getString("generics.contract")+" '"+this.contract+"' => '"+contract+"'\n";
			this.setContract(contract);
		}
		if (contractStateId != this.contractStateId) {
			tracer += LanguageTranslator.getString("generics.contractState")+" '"+ this.contractStateId +"' => '"+ contractStateId +"'\n";
			this.setContractStateId(contractStateId);
		}
		// Exact float comparison, so any bit-level difference in the cost counts as a change and
		// is traced.
		if (contractCost != this.contractCost) {
			tracer += LanguageTranslator.getString("generics.contractCost")+" '"+ this.contractCost +"' => '"+ contractCost +"'\n";
			this.setContractCost(contractCost);
		}
		if (isClient != this.isClient) {
			tracer += LanguageTranslator.getString("generics.isClient")+" '"+ this.isClient +"' => '"+ isClient +"'\n";
			this.setClient(isClient);
		}
		if (Fonctions.fieldChange(comm, this.comm)) {
			tracer += LanguageTranslator.getString("generics.comm")+" '"+this.comm+"' => '"+comm+"'\n";
			this.setComm(comm);
		}

		// The header is rebuilt with the current name. When nothing changed, the name is also
		// unchanged, so both headers match and the method returns true without any database call.
		// A name change always adds a line, so it never looks like "no change".
		if (tracer.equals(LanguageTranslator.getString("generics.company")+" n\u00b0 " + this.id + " (" + this.getName() + ") " + "\n")) {
			TimsLogger.debug("#TypeActivite# no changes");
			return true;
		}
		// a new company is inserted; otherwise an update is attempted
		if (this.id == 0 && insert()) {
			// Records the trace after a successful insert with action code 0, using the connected
			// user's key.
			new Tracking(
					0,
					ConnexionSettings.getInstance().getUserCle(),
					IcontactCompany.table,
					0,
					new Date(), tracer).insert();
			return true;
		}
		// The UPDATE returns true once it executes, even if no row matches.
		if (this.id != 0 && updateValue()) {
			// Same tracking record as after an insert, but with action code 2. If an insert
			// failed, id is still 0, this branch is skipped, and the method returns false.
			new Tracking(
					0,
					ConnexionSettings.getInstance().getUserCle(),
					IcontactCompany.table,
					2,
					new Date(), tracer).insert();
			return true;
		}
		return false;

	}

	/**
	 * Single source of the column order. The SELECTs use it whole, and insert drops its leading
	 * ID.
	 */
	public static String getAllFields() {
		return "ID, NAME, ADDRESS, POSTAL_CODE, CITY, PHONE, FAX, WEB, REGION_ID, MANAGER_ID, CONTRACT_NUMBER, CONTRACT_STATE_ID, CONTRACT_COST, COMM, IS_CLIENT";
	}

	/**
	 * Matches NAME exactly. When several rows match, only the first one the result set returns is
	 * kept, and no ORDER BY fixes which row that is. Returns null when nothing matches or any
	 * exception occurs, after printing the error and logging the SQL.
	 */
	public static IcontactCompany loadByName(String name) {

		PreparedStatement stm = null;
		ResultSet rs = null;
		IcontactCompany result = null;
		String sql = "";
		try {
			sql = "SELECT " + getAllFields() + " FROM " + IcontactCompany.table + " WHERE NAME = ?";
			stm = BddTransport.getInstance().getConnection().prepareStatement(sql);
			stm.setString(1, name);
			rs = stm.executeQuery();
			while (rs.next()) {
				// Guards against later rows overwriting the first match.
				if (result==null ){
				result = new IcontactCompany(
						rs.getInt("ID"),
						rs.getString("NAME"),
						rs.getString("ADDRESS"),
						rs.getString("POSTAL_CODE"),
						rs.getString("CITY"),
						rs.getString("PHONE"),
						rs.getString("FAX"),
						rs.getInt("REGION_ID"),
						rs.getString("WEB"),
						rs.getInt("MANAGER_ID"),
						rs.getString("CONTRACT_NUMBER"),
						rs.getInt("CONTRACT_STATE_ID"),
						rs.getFloat("CONTRACT_COST"),
						rs.getString("COMM"),
						rs.getBoolean("IS_CLIENT"));
				}
			}//while
			rs.close();
			stm.close();
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
			TimsLogger.debug("sql = " + sql);
		}
		return result;

	}
	
	/**
	 * Always queries the database and sorts by NAME; clientOnly adds the IS_CLIENT=1 filter. On a
	 * timeout it shows the timeout notice, and on other errors it logs a warning. In both cases it
	 * returns whatever rows were read so far, possibly an empty vector, never null.
	 */
	public static Vector<IcontactCompany> loadList(boolean clientOnly) {
		String sql = "";
		Vector<IcontactCompany> result = new Vector<IcontactCompany>();
		try {
			sql = "SELECT " + getAllFields() + " FROM " + IcontactCompany.table;
			if (clientOnly) {
				sql += " WHERE IS_CLIENT=1";
			}
			sql += " ORDER BY NAME";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				IcontactCompany toAdd = new IcontactCompany(
						rs.getInt("ID"),
						rs.getString("NAME"),
						rs.getString("ADDRESS"),
						rs.getString("POSTAL_CODE"),
						rs.getString("CITY"),
						rs.getString("PHONE"),
						rs.getString("FAX"),
						rs.getInt("REGION_ID"),
						rs.getString("WEB"),
						rs.getInt("MANAGER_ID"),
						rs.getString("CONTRACT_NUMBER"),
						rs.getInt("CONTRACT_STATE_ID"),
						rs.getFloat("CONTRACT_COST"),
						rs.getString("COMM"),
						rs.getBoolean("IS_CLIENT"));
				result.add(toAdd);
			}

			rs.close();
			stm.close();

		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("IcontactCompany.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return result;
	}
	
	/**
	 * A client-only request always queries fresh and never touches the cache. The full list is
	 * loaded once and that same Vector instance is then returned. For example, two getList(false)
	 * calls run one query, while two getList(true) calls run two. Inserts and updates do not
	 * refresh the cache; setList(null) forces the next full call to reload it.
	 */
	public static Vector<IcontactCompany> getList(boolean clientOnly) {
		if ((list == null) || (clientOnly == true)) {
			if (clientOnly == true) {
				return loadList(clientOnly);
			}
			list = loadList(clientOnly);
		}
		return list;
	}
	
	public static void setList(Vector<IcontactCompany> list) {
		IcontactCompany.list = list;
	}
	
	/**
	 * Does a linear search of the cached full list, loading it on first use, so a row added after
	 * the cache was filled is not found. An unknown id throws DBObjectNotFoundException with the
	 * message "IcontactCompany <id>".
	 */
	public static IcontactCompany get(int id) throws DBObjectNotFoundException {
		Iterator<IcontactCompany> iterator = getList(false).iterator();
		while (iterator.hasNext()) {
			IcontactCompany tmp = iterator.next();
			if (tmp.getId() == id) {
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("IcontactCompany " + id);
	}
}

/*
 * Holds one automatic warning definition (name, calculation class name, frequency code and
 * execution day) and maps it to the automatic_warning table. compareAndUpdate is the usual entry
 * point: it applies the changed values, writes them through insert when id is 0 or through
 * updateValue otherwise, and stores the change text in a Tracking row. Each successful write fires
 * a BddEvent so listeners can refresh. loadList and loadUserList rebuild objects from rows,
 * optionally filtered through the activation tables of a company or a user. isDue tells from the
 * frequency and execution date whether the warning runs on a given day.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class AutomaticWarning extends MainElement{

	/**
	 * Used in the SQL, in the BddEvent and Tracking records, and to build the Oracle sequence name
	 * GEN_automatic_warning.
	 */
	public static String table = "automatic_warning";
	/**
	 * These frequency codes are stored in FREQUENCY and also index LIBELLE, so the values 0 to 3
	 * must keep this order.
	 */
	public static final int DAILY= 0;
	public static final int WEEKLY= 1;
	public static final int MONTHLY= 2;
	public static final int YEARLY= 3;
	
	
	
	/**
	 * The labels are resolved once, when the class loads, so a later language change does not
	 * reach this array.
	 */
	public static String[] LIBELLE = { 
		LanguageTranslator.getString("frequency.daily"), 
		LanguageTranslator.getString("frequency.weekly"),
		LanguageTranslator.getString("frequency.monthly"),
		LanguageTranslator.getString("frequency.yearly")};
		
	/**
	 * 0 means the warning has no database row yet; compareAndUpdate relies on this to choose
	 * insert over update.
	 */
	private int id =0;
	private String name = null;
	private String calculationClass="NONE";
	private int frequency = DAILY;
	/**
	 * Its meaning depends on frequency: weekday 1 to 7 for weekly, day of month for monthly, day
	 * of year for yearly. It is ignored for daily.
	 */
	private int executionDate = 1;
	
		
	public AutomaticWarning(int cle,String name, String calculationClass,int frequency, int executionDate) {
		super();
		this.id = cle;
		this.name = name;
		this.calculationClass = calculationClass;
		this.frequency=frequency;
		this.executionDate=executionDate;
	}
	
	@Override
    public boolean equals(Object obj) {
        // Equal only when id and name both match; name must be non-null or this throws
        // NullPointerException.
        if ((( (obj instanceof AutomaticWarning)) && //if it's instance of AutomaticWarning
        		(this.id == ((AutomaticWarning)obj).getId()) && //id is the same.
        		(this.name.equals( ((AutomaticWarning)obj).getName()))))//name is the same
        { 
            return true;
        }
        return false;
    }

	@Override
	public int hashCode() {
		// Hashing the name alone stays consistent with equals, since equal objects always share a
		// name.
		return this.name.hashCode();
	}

	/**
	 * Writes a new row and copies the generated key back into id, so a later compareAndUpdate on
	 * this object updates instead of inserting again. Returns false when the database call fails.
	 */
	public boolean insert() {
		boolean toReturn=false;
		String sql = "";
//		Insertion
		TimsLogger.debug("#EmployeeObligationType.insert()");
		// Oracle takes the key from the GEN_automatic_warning sequence, so all five columns are
		// listed.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+table+" ("+getAllFields()+")"+
			  " VALUES (GEN_"+table+".nextval,?,?,?,?)";
 		  // The MySQL form drops "ID," from the column list so the database assigns the key.
 		  if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			  sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+table+" ("+ getAllFields().substring(getAllFields().indexOf(",")+1) +")"+
				  " VALUES (?,?,?,?)";
		  }

		try{
			// Naming ID as the generated column lets getGeneratedKeys return the new key with
			// either statement form.
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			// The parameter order must match the column list after ID: NAME, CALCULATION_CLASS,
			// FREQUENCY, EXECUTION_DATE.
			statement.setObject(1, name,Types.VARCHAR);
			statement.setObject(2, calculationClass,Types.VARCHAR);
			statement.setObject(3,frequency,Types.INTEGER);
			statement.setObject(4,executionDate,Types.INTEGER);
			
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next())
				this.id = keys.getInt(1);
			keys.close();
			statement.close();
			// Listeners are notified only after the row is written and its key read back; a
			// failure skips this and leaves toReturn false.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));//trigger the call of listeners
			toReturn =true;
		}catch (CommunicationsException ex) {
			// A lost connection shows the timeout notice instead of a stack trace; this handler
			// must come before the broader SQLException one.
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace();		
		}
		return toReturn;
	}

	/**
	 * Rewrites every column of the row whose ID equals id. If no row matches, nothing changes, but
	 * the method still returns true.
	 */
	public boolean updateValue() {
		boolean toReturn=false;
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+table+" SET "+
		" NAME=? ,"+
		" CALCULATION_CLASS=? ,"+
		" FREQUENCY=?,"+
		" EXECUTION_DATE=?" +
		" WHERE ID=?";
		try{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name,Types.VARCHAR);
			statement.setObject(2, calculationClass,Types.VARCHAR);
			statement.setObject(3,frequency,Types.INTEGER);
			statement.setObject(4,executionDate,Types.INTEGER);
			statement.setObject(5,id,Types.INTEGER);
					
			statement.executeUpdate();
			statement.close();
			toReturn=true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.UPDATE));//trigger the call of listeners
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace();		
		}
		return toReturn;	
	}
	
	/**
	 * Copies each argument that differs into the object and appends an 'old' => 'new' line per
	 * change under a header naming the warning.
	 */
	public boolean compareAndUpdate(  
			String name,
			String calculationClass,
			int frequency,
			int executionDate)
	{
		String tracer = (LanguageTranslator.getString("automatic")) + " n° " + this.id + " ("+this.getName() +") \n";
		
	
		if (Fonctions.fieldChange(name, this.name)) {
			tracer = tracer + LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name+ "'\n";
		    this.setName(name);
		}
		if (Fonctions.fieldChange(calculationClass, this.calculationClass)) {
			tracer = tracer + LanguageTranslator.getString("generics.class") + " '" + this.calculationClass + "' => '" + calculationClass+ "'\n";
			this.setCalculationClass(calculationClass);
		}
		if (frequency != this.frequency) {
			tracer = tracer + LanguageTranslator.getString("generics.frequency") + " '" + this.frequency + "' => '" + frequency+ "'\n";
			this.setFrequency(frequency);
		}
		if (executionDate != this.executionDate) {
			tracer = tracer + LanguageTranslator.getString("generics.executionDate") + " '" + this.executionDate + "' => '" + executionDate+ "'\n";
			this.setExecutionDate(executionDate);
		}
	
		// The text is compared with a freshly rebuilt header. If no line was appended, nothing is
		// written, even for an unsaved object whose id is 0.
		if (!tracer.equals(LanguageTranslator.getString("automatic") + " n° " + this.id + " ("+this.getName() +") \n")) { 
			if (this.id == 0) {
				if (insert()) {
					// Tracking is written only after the database write succeeds; its fourth
					// argument is 0 here and 2 in the update branch.
					new Tracking(0,ConnexionSettings.getInstance().getUserCle()
							, table
							, 0
							, new Date()
							, tracer).insert();
			    	return true;
		        }
				else
					return false;
			} else {
				if (updateValue()) {
					new Tracking(0,ConnexionSettings.getInstance().getUserCle()
							, table
							, 2
							, new Date()
							, tracer).insert();
					return true;
				}
				else
					return false;
			}
		}
		else {
			TimsLogger.debug("#Automaticwarning# no changes");
			return true;
		}
		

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

	public String getCalculationClass() {
		return calculationClass;
	}

	public void setCalculationClass(String calculationClass) {
		this.calculationClass = calculationClass;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public int getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(int executionDate) {
		this.executionDate = executionDate;
	}

	/**
	 * Due every day when daily; otherwise on the day of the week (1 = Monday), of the month or of
	 * the year that the execution date gives. Another frequency is never due.
	 */
	public boolean isDue(Date day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		switch (frequency) {
		case DAILY:
			return true;
		case WEEKLY:
			// Calendar numbers the days from Sunday 1 to Saturday 7. (d + 5) % 7 + 1 shifts this
			// so that Monday (2) gives 1 and Sunday (1) gives 7.
			return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 == executionDate;
		case MONTHLY:
			return cal.get(Calendar.DAY_OF_MONTH) == executionDate;
		case YEARLY:
			// Day of year counts from 1, so 32 is the first day of the second month, and from
			// March on leap years shift the match by one.
			return cal.get(Calendar.DAY_OF_YEAR) == executionDate;
		default:
			return false;
		}
	}

	public void print() {
		TimsLogger.info("#AutomaticWarning.print# id = "+ this.id + ", name = " + this.name + ", calculationClass = " + this.calculationClass);
	}
	
	/**
	 * This column order fixes both the SELECT list and the insert parameters. ID must stay first
	 * because the MySQL insert cuts everything up to the first comma.
	 */
	private static String getAllFields() {
		return "ID, NAME, CALCULATION_CLASS, FREQUENCY, EXECUTION_DATE";
	}

	/**
	 * A companyId of 0 returns every warning; any other value keeps only those linked to that
	 * company in COMPANY_WARNING_ACTIVATION. Errors are logged and the rows read so far are
	 * returned, possibly none.
	 */
	public static Vector<AutomaticWarning> loadList(int companyId) {
		Vector<AutomaticWarning> list = new Vector<AutomaticWarning>();
		AutomaticWarning tmp = null;
		String sql = "SELECT "+ getAllFields()+ " FROM "+BddTransport.getBaseDefault(true)+table;
		if (companyId != 0)
			sql += " WHERE ID IN (SELECT ID_WARNING FROM "+BddTransport.getBaseDefault(true)+"COMPANY_WARNING_ACTIVATION" +
							" WHERE ID_COMPANY = " + companyId + ")";
		try{
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while(rs.next()){
				tmp = new AutomaticWarning(rs.getInt("ID"),
						rs.getString("NAME"),
						rs.getString("CALCULATION_CLASS"),
						rs.getInt("FREQUENCY"),
						rs.getInt("EXECUTION_DATE"));
				list.add(tmp);
			}
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex){
			TimsLogger.error("#loadList() # sql = "+sql+" => " + ex.getMessage());
		}
		return list;
	}
		
	/**
	 * Works like loadList but filters through USER_WARNING_ACTIVATION, and a userId of 0 returns
	 * every warning.
	 */
	public static Vector<AutomaticWarning> loadUserList(int userId) {
		Vector<AutomaticWarning> list = new Vector<AutomaticWarning>();
		AutomaticWarning tmp = null;
		String sql = "SELECT "+ getAllFields()+ " FROM "+BddTransport.getBaseDefault(true)+table;
		if (userId != 0)
			sql += " WHERE ID IN (SELECT ID_WARNING FROM "+BddTransport.getBaseDefault(true)+"USER_WARNING_ACTIVATION" +
							" WHERE ID_USER = " + userId + ")";
		try{
			// Timing starts before the query; endOperation is reached only when all rows were read
			// without error.
			Transport.ps.startOperation();
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while(rs.next()) {
				tmp = new AutomaticWarning(rs.getInt("ID"),
						rs.getString("NAME"),
						rs.getString("CALCULATION_CLASS"),
						rs.getInt("FREQUENCY"),
						rs.getInt("EXECUTION_DATE"));
				list.add(tmp);
			}
			Transport.ps.endOperation(PerformanceScanner.PROCESS, 
					"Requête automatic warning user ",
					"#AutomaticWarning.loadUserList() => %s# sql = "+sql, 
					1);
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex){
			TimsLogger.error("#loadUserList() # sql = "+sql+" => " + ex.getMessage());
		}
		return list;
	}
	
	public static String getFrequencyWording(int id) {
		// id must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		return LIBELLE[id];
	}
	
	/**
	 * Reverses the label lookup; an unknown label falls back to DAILY, and a null word throws
	 * NullPointerException.
	 */
	public static int getFrequencyWording(String word) {
		if (word.equals(LanguageTranslator.getString("frequency.daily")))
			return DAILY;
		else if (word.equals(LanguageTranslator.getString("frequency.weekly")))
			return WEEKLY;
		else if (word.equals(LanguageTranslator.getString("frequency.monthly")))
			return MONTHLY;
		else if (word.equals(LanguageTranslator.getString("frequency.yearly")))
			return YEARLY;
		return DAILY;
	}

	
}

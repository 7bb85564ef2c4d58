/*
 * Offence maps one row of the "offence" table: a driver, a day, an hour, an offence part, a
 * threshold, a raw flag, a severity type and a cost. Single rows are filled through the
 * constructor and setters or through loadByOffence, then written with insert or removed by id with
 * delete. The static loadList overloads build a string of " AND ..." clauses from the agency,
 * driver, date, raw and archive arguments and pass it to loadList(String), which joins
 * t_conducteur under the alias c. The static delete methods filter in a similar way for bulk
 * removal. Every query uses getConnection from MainElement, and a CommunicationsException is
 * reported through BddTransport.showTimeout rather than thrown.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

public class Offence extends MainElement{
	public static int OFFSET = 119;
	
	/**
	 * Table name used in every SQL statement here and in the BddEvent fired on deletion.
	 */
	public static final String table = "offence";
		
	/**
	 * Informative 
	 */
	public static final int INFORMATION = 0;
	
	/**
	 * Lightly penalize
	 */
	public static final int MINOR = 1;
	
	/**
	 * Together with INFORMATION and MINOR this forms the severity scale 0 to 3 stored in the TYPE
	 * column; a new Offence starts as MINOR.
	 */
	public static final int SERIOUS = 2;

	public static final int VERY_SERIOUS = 3;
	
	
	/**
	 * the line key in this table
	 */
	private int id = 0;
	/**
	 * Field "DRIVER_ID"
	 */
	private int driverId = 0;
	
	/**
	 * Field "DAY"
	 */
	private Date date = null;
	
	/**
	 * HOUR
	 */
	private int time = 0;
	
	/**
	 * OFFENCE_PART_ID
	 */
	private int offencePartId = 0;
	
	/**
	 * THRESHOLD
	 */
	private int threshold = 0;
	
	/**
	 * ON_UPDATED
	 */
	private boolean raw = false;
	
	/**
	 * TYPE
	 */
	private int type = MINOR;
	
	/**
	 * COST
	 */
	private int cost = 0;
	
	public Offence() {
	}
	
	/**
	 * id is not a parameter and stays 0, so objects built here, including those made by
	 * loadList(String), carry no database key until setId is called.
	 */
	public Offence(int driverId, Date date, int time, int offencePartId, int threshold, boolean raw, int type, int cost) {
		super();
		this.driverId = driverId;
		this.date = date;
		this.time = time;
		this.offencePartId = offencePartId;
		this.threshold = threshold;
		this.raw = raw;
		this.type = type;
		this.cost = cost;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(java.sql.Date date) {
		this.date = date;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getOffencePartId() {
		return offencePartId;
	}

	public void setOffencePartId(int offencePartId) {
		this.offencePartId = offencePartId;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public boolean isRaw() {
		return raw;
	}

	public void setRaw(boolean raw) {
		this.raw = raw;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Looks up the offence part and then its offence type, translating both names to give
	 * "TypeName (PartName)"; if either lookup returns null, the translated "generics.unknown" text
	 * is returned instead.
	 */
	public String getDesignation() {
		String typeName = "";
		String label = "";
		OffencePart offencePart = OffencePart.getOffencePart(getOffencePartId());
		if(offencePart == null) {
			return LanguageTranslator.getString("generics.unknown");
		}
		OffenceType offenceType = OffenceType.getOffenceType(offencePart.getOffenceTypeId());
		if(offenceType == null) {
			return LanguageTranslator.getString("generics.unknown");
		}
		typeName = offenceType.getName();
		typeName = LanguageTranslator.getString(typeName);
		label = LanguageTranslator.getString(offencePart.getName());
		return typeName+" ("+label+")";
	}
	
	/**
	 * Logs a one-line French summary of the driver, part, day, hour and threshold at info level.
	 */
	public void affiche() {
		TimsLogger.info("Cle conducteur : "+this.getDriverId()+"\tCle infraction : "+this.offencePartId+
				", jour infraction : "+this.getDate()+", heure infraction : "+this.getTime()+", seuil infraction : "+this.getThreshold());
	}
	
	/**
	 * renvoie la chaine de caractere permettant de faire l'insertion dans la base de donnee
	 * @return
	 */
	public String getSQLInsert() {
		// Builds one tab-separated line in the column order used by insert, without ID; for
		// example driver 12, hour 3600, part 5, threshold 10, raw true, type 2, cost 40 gives
		// "12\t<day>\t3600\t5\t10\t1\t2\t40", with the day formatted as yyyy-MM-dd.
		String sBrut="";
		sBrut = this.isRaw() ? "1":"0";
		String sql = this.getDriverId()+"\t"+ConversionTime.dateToString(this.getDate(),"yyyy-MM-dd")+"\t"+this.getTime()+"\t"+
		this.offencePartId+"\t"+this.getThreshold()+"\t"+sBrut+"\t"+this.type+"\t"+this.cost;
		return sql;
	}
	
	public void insert() {
	    String sql = "";
	    
	    // The SGBDR system property selects the dialect and defaults to mysql; under Oracle the ID
	    // comes from the GEN_T_INFRACTIONS sequence, while the MySQL form leaves ID out of the
	    // column list.
	    if(System.getProperty("SGBDR", "mysql").equals("oracle")){
	        sql = "INSERT INTO "+Offence.table+
	        " (ID, DRIVER_ID, DAY, HOUR, OFFENCE_PART_ID, THRESHOLD, ON_UPDATED, TYPE, COST) "+
	        "VALUES (GEN_T_INFRACTIONS.nextval,?,?,?,?,?,?,?,?)";
	    }
	    if(System.getProperty("SGBDR", "mysql").equals("mysql")){
	        sql = "INSERT INTO "+Offence.table+" (DRIVER_ID, DAY, HOUR, OFFENCE_PART_ID, THRESHOLD, ON_UPDATED, TYPE, COST) "+
	        "VALUES (?,?,?,?,?,?,?,?)";
	    }
	    try {
	        // statement is a field inherited from MainElement, not a local variable.
	        statement = getConnection().prepareStatement(sql);
	        statement.setObject(1, this.getDriverId(),Types.INTEGER);
	        // date must be set before insert: getDate().getTime() on a null date throws
	        // NullPointerException, which the SQLException handlers below do not catch.
	        statement.setDate(2, new java.sql.Date(this.getDate().getTime()));
	        statement.setObject(3, this.getTime(), Types.INTEGER);
	        statement.setObject(4, this.offencePartId, Types.INTEGER);
	        statement.setObject(5, this.getThreshold(), Types.INTEGER);
	        // The raw flag is stored as the integer 1 or 0 in ON_UPDATED.
	        statement.setObject(6, this.isRaw() ? 1:0, Types.INTEGER);
	        statement.setObject(7, this.type, Types.INTEGER);
	        statement.setObject(8, this.cost, Types.INTEGER);
	        statement.executeUpdate();
	        statement.close();
	    }catch (CommunicationsException ex) {
	        BddTransport.getInstance().showTimeout();
	    } catch (SQLException e) {
	        e.printStackTrace();		
	    }finally{
	        try{
	            if(statement!=null)statement.close();
	        }catch(SQLException ex){
	            ex.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Finds rows matching the given offence's driver, day, hour, raw flag and part, and copies
	 * each matching row into this object, so when several match the last one read wins. COST is
	 * not read, so cost keeps its current value. Returns true when at least one row matched.
	 */
	public boolean loadByOffence(Offence offence) {
		boolean toReturn=false;
		ResultSet rs = null;
		PreparedStatement stm = null;
		String sql = "SELECT * FROM "+Offence.table+" "+
		"WHERE DRIVER_ID =? AND DAY=? AND HOUR=? AND ON_UPDATED=? AND OFFENCE_PART_ID=?";

		try {
			stm = getConnection().prepareStatement(sql);
			stm.setObject(1, offence.getDriverId(), Types.INTEGER);
			stm.setDate(2, new java.sql.Date(offence.getDate().getTime()));
			stm.setObject(3, offence.getTime(), Types.INTEGER);
			stm.setObject(4, offence.isRaw(), Types.INTEGER);
			stm.setObject(5, offence.getOffencePartId(), Types.INTEGER);
			rs = stm.executeQuery();
			while(rs.next()){
				this.setId(rs.getInt("ID"));
				this.setDriverId(rs.getInt("DRIVER_ID"));
				this.setDate(rs.getDate("DAY"));
				this.setTime(rs.getInt("HOUR"));
				this.setOffencePartId(rs.getInt("OFFENCE_PART_ID"));
				this.setThreshold(rs.getInt("THRESHOLD"));
				this.setRaw(rs.getBoolean("ON_UPDATED"));
				this.setType(rs.getInt("TYPE"));
				toReturn=true;
			}
			// The logged date and offencePartId are this object's values after loading, shown
			// beside the searched offence's values for comparison.
			TimsLogger.debug("#Offence.exist# "+
			date+" "+offence.getTime()+" "+offencePartId+" "+offence.getOffencePartId()+" "+
			(offence.getType() == Offence.MINOR)+" => "+(toReturn?"exist":"does not exist"));
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
		    TimsLogger.warn("#Offence.load() # : "+ex);
		}finally{
			try{
				if(stm!=null)stm.close();
				if(rs!=null)rs.close();
			}catch(SQLException ex){
			    ex.printStackTrace();
			}	
		}
		return toReturn;
	}
	
	/**
	 * Deletes the row whose ID equals this.id, so id must first be set, for example by
	 * loadByOffence. The DELETE event fires after the update succeeds, and true is returned even
	 * when no row matched.
	 */
	public boolean delete() {
		boolean toReturn=false;
		String sql = "DELETE FROM "+Offence.table+" WHERE ID =?";
		PreparedStatement statement=null;
		try{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id);
			statement.executeUpdate();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(Offence.table, Constants.ACTION_TYPE.DELETE));
			
			toReturn=true;
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();		
		}finally{
			try{
				if(statement!=null)statement.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	public byte[] write(OutputStream out) {
		return null;
	}
	
	public void read(byte[] fileBuffer) {
	}
	
	/**
	 * With no drivers given, rows are limited to drivers of the listed agencies through a subquery
	 * and archived drivers are excluded unless includeArchived is set. With drivers given, only
	 * those drivers are kept and the archive filter is skipped. A begin date alone selects one
	 * day; begin with a non-empty end selects that inclusive range.
	 */
	public static Vector<Offence> loadList(Vector<Agence> agencies, Vector<Conducteur> drivers, String begin, String end, boolean raw, boolean includeArchived){
	    String restriction = "";
	    if(drivers==null || drivers.size()==0){
	        String filters = buildAgencyFilters(agencies,"CLE_AGENCE");
	        restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE "+filters+")";
	    }else{
            restriction+=" AND "+ buildDriverFilters(drivers,"DRIVER_ID");
	    }

		// Adds any extra restriction returned by BddTransport for this table, joined with AND.
		String restrict = BddTransport.addNewRestriction(null, true, Offence.table,false);
		if(restrict != "") restriction += " AND "+restrict;
		
		if(begin != null){ // filtrage sur les infractions du chauffeur
		    if(end!=null && !end.equals("")){ // filtrage sur les infractions du chauffeur entre 2 dates
		    	restriction+= " AND DAY BETWEEN "+BddTransport.getDateStringToSGBDR(begin,false)+" AND "+BddTransport.getDateStringToSGBDR(end,false);
		    }else{ // filtrage sur les infractions du chauffeur a une date donnee
		    	restriction+= " AND DAY ="+BddTransport.getDateStringToSGBDR(begin,false);
		    }
		}
		
		// The raw clause is always appended, so the restriction passed on is never empty.
		restriction += " AND ON_UPDATED = "+(raw?"1":"0");
		
		if(!includeArchived && (drivers==null || drivers.size()==0)){
		    // c is the t_conducteur alias defined by the join in loadList(String).
		    restriction += " AND c.ARCHIVAGE = 0";
		}
		
        return loadList(restriction);
	}
	
	/**
	 * Chargement des infractions depuis la base de donnee
	 * @return
	 */
	public static Vector<Offence> loadList(int agencyId, int driverId, String begin, String end, boolean raw, boolean includeArchived){
	    String restriction = "";
	    
	    if(agencyId!=0 && driverId==0)
	        restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "+agencyId+")"; 
	    if(driverId!=0){
	        restriction +=" AND DRIVER_ID = "+driverId;
	    }
	
	    String restrict = BddTransport.addNewRestriction(null, true, Offence.table,true);
	    if(restrict != "") restriction += " AND "+restrict;
	    
	    if(begin != null){ // filtrage sur les infractions du chauffeur
	        if(end!=null && !end.equals("")){ // filtrage sur les infractions du chauffeur entre 2 dates
	            restriction+= " AND DAY BETWEEN "+BddTransport.getDateStringToSGBDR(begin,false)+" AND "+BddTransport.getDateStringToSGBDR(end,false);
	        }else{ // filtrage sur les infractions du chauffeur a une date donnee
	            restriction+= " AND DAY ="+BddTransport.getDateStringToSGBDR(begin,false);
	        }
	    }
	    
	    restriction += " AND ON_UPDATED = "+(raw?"1":"0");
	    
	    if(!includeArchived && driverId==0){
	        restriction += " AND c.ARCHIVAGE = 0";
	    }
	    
	    return loadList(restriction);
	}
	
	/**
	 * filters is expected as " AND ..."-prefixed clauses; the leading five characters " AND " are
	 * dropped before WHERE, so " AND DRIVER_ID = 7 AND ON_UPDATED = 0" becomes "WHERE DRIVER_ID =
	 * 7 AND ON_UPDATED = 0". Results are ordered by driver surname, first name, day, part and
	 * type. On any error the rows read so far are returned.
	 */
	public static Vector<Offence> loadList(String filters){
	    Vector<Offence> list = new Vector<Offence>();
        String sql = "SELECT ID, DRIVER_ID, DAY, HOUR, OFFENCE_PART_ID, THRESHOLD, ON_UPDATED, TYPE, COST, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR "+
        "FROM "+Offence.table+" JOIN t_conducteur c ON c.CLE_CHAUFFEUR = DRIVER_ID"+(filters.equals("")?"":" WHERE "+(filters.startsWith(" AND")?filters.substring(5):filters))+
        " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DAY, OFFENCE_PART_ID, TYPE";
        try{
            // The performance measurement opened here is closed by endOperation only when the
            // query and loop finish without an exception.
            Transport.ps.startOperation();
            
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while(rs.next()){
                Offence toAdd = new Offence(rs.getInt("DRIVER_ID"), rs.getDate("DAY"), rs.getInt("HOUR"), rs.getInt("OFFENCE_PART_ID"),
                        rs.getInt("THRESHOLD"), rs.getBoolean("ON_UPDATED"), rs.getInt("TYPE"), rs.getInt("COST"));
                list.add(toAdd);
            }
            
            Transport.ps.endOperation(PerformanceScanner.PROCESS ,"Requête infraction", "#Offence.loadList() => %s# sql = "+sql, 1);
            
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        }catch (Exception ex) {
            TimsLogger.warn("Offence.loadList()  : "+ex);
            TimsLogger.debug("sql = "+sql);
            ex.printStackTrace();
        }
        return list;
    }
	
	/**
	 * Formats both dates as yyyy-MM-dd strings and delegates to the String overload.
	 */
	public static boolean delete(int agencyId, int driverId, Date begin, Date end, boolean onRaw){
        return delete(agencyId, driverId, ConversionTime.dateToString(begin, "yyyy-MM-dd"), ConversionTime.dateToString(end, "yyyy-MM-dd"), onRaw);
	}
	
	/**
	 * Filters by agency first; if agencyId is 0 it filters by driver; if both are 0 it filters on
	 * drivers whose ARCHIVAGE matches MainFrameTransport.archivage. The date rules match loadList,
	 * and the raw flag is always added. Returns true when the statement runs, whatever the number
	 * of rows removed, and fires no BddEvent.
	 */
	public static boolean delete(int agencyId, int driverId, String begin, String end, boolean onRaw){
		boolean toReturn=false;
		ResultSet rs = null;
		Statement stm = null;
		String sql = "DELETE FROM "+Offence.table;
		String restriction ="";
		
		if(agencyId!=0) // filtrage sur les infractions des chauffeurs d'une agence
			restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "+agencyId+")"; 
		else if(driverId!=0){ // filtrage sur les infractions d'un chauffeur donne
			restriction +=" AND DRIVER_ID = "+driverId;
		}else{ // filtrage sur toutes les infractions
			restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE ARCHIVAGE = "+
			(MainFrameTransport.archivage?"1":"0")+")";
		}
		
		if(begin != null){ // filtrage sur les infractions du chauffeur
			if(end!=null && !end.equals("")){ // filtrage sur les infractions du chauffeur entre 2 dates
				restriction+= " AND DAY BETWEEN "+BddTransport.getDateStringToSGBDR(begin,false)+" AND "+BddTransport.getDateStringToSGBDR(end,false);
			}else{ // filtrage sur les infractions du chauffeur a une date donnee
				restriction+= " AND DAY ="+BddTransport.getDateStringToSGBDR(begin,false);
			}
		}
		
		restriction += " AND ON_UPDATED = "+(onRaw?"1":"0");
		
        // The restriction always holds at least the raw clause, so a WHERE is always added after
        // substring(5) removes the leading " AND ".
        if (!restriction.equals(""))
        	sql += " WHERE "+restriction.substring(5);
        
		try {
			TimsLogger.debug("#Offence.delete# sql = "+sql);
			stm = getConnection().createStatement();
			stm.executeUpdate(sql);
		
			toReturn=true;
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
		    TimsLogger.warn("#Offence.delete() # : "+ex);
		}finally{
			try{
				if(stm!=null)stm.close();
				if(rs!=null)rs.close();
			}catch(SQLException ex){
			    ex.printStackTrace();
			}	
		}
		return toReturn;
	}
}

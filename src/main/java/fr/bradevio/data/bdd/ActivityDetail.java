package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Row of the ACTIVITY_DETAIL table. Unlike ActionType, the table name has no base prefix.
 */
public class ActivityDetail extends MainElement  {
	public static final String table = "ACTIVITY_DETAIL";
		
	
	
	private int id = 0;
	private Date begin = null;
	private Date end = null;
	private int driverId = 0;
	private int vehicleId = 0;
	private String vehicleRegistration = "";
	private int activityId = 0;
	private float avgKm = 0;	
	
	
	
	
	/**
	 * Constructeur vide
	 */
	public ActivityDetail(){}
	
	/**
	 * Constructeur complet
	 * @param id
	 * @param begin
	 * @param end
	 * @param driverId
	 * @param vehicleId
	 * @param vehicleRegistration
	 * @param activityId
	 * @param avgKm
	 */
	public ActivityDetail(int id, Date begin, Date end, int driverId, int vehicleId, String vehicleRegistration, int activityId, float avgKm	) {
		this.id = id;
		this.begin = begin;
		this.end = end;
		this.driverId = driverId;
		this.vehicleId = vehicleId;
		this.vehicleRegistration = vehicleRegistration;
		this.activityId = activityId;
		this.avgKm = avgKm;
	}
	

	/**
	 * Insert into database
	 * @return
	 */		
	public boolean insert() {
		// sql query
		boolean toReturn=false;
		String sql = "";		
		TimsLogger.debug("#ActivityDetail.insert()");
		
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// On Oracle, the ID comes from the GEN_ACTIVITY_DETAIL sequence. On MySQL, the ID is
			// left to the database. Any other SGBDR value leaves sql empty.
			sql ="INSERT INTO " + table +" ("+ getAllFields() +")"+
		    	" VALUES (GEN_"+table+".nextval,?,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql ="INSERT INTO "+ table +" ("+ getAllFields().substring(getAllFields().indexOf(",")+1)+")"+
	    	" VALUES (?,?,?,?,?,?,?)";
		}

		try {
			statement = getConnection().prepareStatement(sql);
			// values in the order of the columns, as getSqlString writes them
			statement.setTimestamp(1, new java.sql.Timestamp(this.begin.getTime()));
			statement.setTimestamp(2, new java.sql.Timestamp(this.end.getTime()));
			statement.setObject(3, this.activityId , Types.INTEGER);
			statement.setObject(4, this.driverId ,Types.INTEGER);
			statement.setObject(5, this.vehicleId ,Types.INTEGER);
			statement.setObject(6, this.vehicleRegistration ,Types.VARCHAR);
			statement.setObject(7, this.avgKm , Types.FLOAT);

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn=true;
		} catch(com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	
	/**
	 * Return a "sql ready" string
	 * @return
	 */
	public String getSqlString() {
		// Tab-separated line in the order begin, end, activity, driver, vehicle id, registration,
		// km. Dates use the form "2010-05-03 08:15:00".
		return ConversionTime.dateToString(this.getBegin() , "yyyy-MM-dd HH:mm:ss") +  "\t"+
			   ConversionTime.dateToString(this.getEnd() , "yyyy-MM-dd HH:mm:ss") +  "\t"+
			   this.getActivityId() + "\t" +
			   this.getDriverId() + "\t" +
		       this.getVehicleId() + "\t" +
			   this.getVehicleRegistration() + "\t" +			   
			   this.getAvgKm();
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
	 * @return the begin
	 */
	public Date getBegin() {
		return begin;
	}

	/**
	 * @param begin the begin to set
	 */
	public void setBegin(Date begin) {
		this.begin = begin;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return the driverId
	 */
	public int getDriverId() {
		return driverId;
	}

	/**
	 * @param driverId the driverId to set
	 */
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	/**
	 * @return the vehicleRegistration
	 */
	public String getVehicleRegistration() {
		return vehicleRegistration;
	}

	/**
	 * @param vehicleRegistration the vehicleRegistration to set
	 */
	public void setVehicleRegistration(String vehicleRegistration) {
		this.vehicleRegistration = vehicleRegistration;
	}

	/**
	 * @return the vehicleId
	 */
	public int getVehicleId() {
		return vehicleId;
	}

	/**
	 * @param vehicleId the vehicleId to set
	 */
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	/**
	 * @return the activityId
	 */
	public int getActivityId() {
		return activityId;
	}

	/**
	 * @param activityId the activityId to set
	 */
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	/**
	 * @return the avgKm
	 */
	public float getAvgKm() {
		return avgKm;
	}

	/**
	 * @param avgKm the avgKm to set
	 */
	public void setAvgKm(int avgKm) {
		// Takes an int even though the field is a float, so fractional values cannot be set
		// through this setter.
		this.avgKm = avgKm;
	}
	
	
	 /** 
	  * @return the allFields
	  */
	 private static String getAllFields() {
		return "ID, BEGIN, END, ACTIVITY_ID, DRIVER_ID, VEHICLE_ID, VEHICLE_REGISTRATION, AVG_KM";
	 }
	 
	 
	 
	 /**
	  * Supprime un enregistrement
	  */
	 public void delete() {
		String sql =  "DELETE FROM "+table+" WHERE ID=?";		
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, Types.INTEGER);			
			statement.executeUpdate();
			statement.close();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch(com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
            e.printStackTrace();
        }
	}

	
	
	 /**
		 * load an entiere list and return a collection
		 * @param archive
		 * @return
		 */
		public static Vector<ActivityDetail> loadList(boolean archive) {
			Vector<ActivityDetail> liste = new Vector<ActivityDetail>();
			// ARCHIVED is not among the fields that insert and the bulk load write, so a row whose
			// ARCHIVED is empty counts as not archived.
			String sql = "SELECT "+ getAllFields() +" FROM "+table+" WHERE COALESCE(ARCHIVED, 0) = "+ (archive==true?1:0) +" ORDER BY NAME";
			try {
				ResultSet rs = null;
				Statement stm = getConnection().createStatement();
				rs = stm.executeQuery(sql);
				while (rs.next()) {
					// getTimestamp keeps the time of day in BEGIN and END.
					ActivityDetail tmp = new ActivityDetail(rs.getInt("ID") , rs.getTimestamp("BEGIN"), rs.getTimestamp("END"), rs.getInt("DRIVER_ID"), rs.getInt("VEHICLE_ID"), rs.getString("VEHICLE_REGISTRATION"), rs.getInt("ACTIVITY_ID"), rs.getFloat("AVG_KM"));
					liste.add(tmp);
				}
				rs.close();
				stm.close();
			} catch(com.mysql.jdbc.CommunicationsException ex) {
				ex.printStackTrace();
				BddTransport.getInstance().showTimeout();
			}  catch (Exception ex) {
				TimsLogger.warn("ActionType.loadList()  : "+ex);
				TimsLogger.debug("sql = " + sql);
				ex.printStackTrace();
			}
			return liste;
		}
		
		
		
		
		/**
		 * Supprime toutes les activites card data detail d'un conducteur et d'un interval de temps
		 * @param cleConducteur
		 * @param sBegin
		 * @param sEnd
		 */
		public static void deleteAll(int cleConducteur, String sBegin, String sEnd) {
			String sql="";
			try {
				// Deletes only the driver's activities lying entirely inside [sBegin, sEnd].
				// Activities that straddle either bound are kept. The conversion with true is
				// applied to both bounds.
				sql=  "DELETE FROM ACTIVITY_DETAIL WHERE DRIVER_ID ="+cleConducteur+" AND BEGIN >= "+BddTransport.getDateStringToSGBDR(sBegin, true)+" AND END <= "+BddTransport.getDateStringToSGBDR(sEnd, true);
				
				// delete the activity
				Statement stm = getConnection().createStatement();				
				// This statement is never closed. Listeners are notified even when no row was
				// deleted.
				stm.executeUpdate(sql);
				BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));

			} catch(com.mysql.jdbc.CommunicationsException ex) {
				ex.printStackTrace();
				BddTransport.getInstance().showTimeout();
			} catch (Exception ex) {
				TimsLogger.error("#ActivityDetail.delete()# "+ex.getMessage() +" - Erreur sql = "+ sql);
			}	
		}
		
}

/*
 * Maps one row of the TASK_REPORT table, a text report with an integer type and a date tied to a
 * task activation id, with JDBC reads and writes following the same pattern as TaskParameter.
 * update() inserts while id is 0 and otherwise rewrites the row by id. insert() does not read back
 * a generated key, so id stays 0 after it and another update() call inserts again. getList()
 * rebuilds reports from rows, and each write that reaches its event call fires a BddEvent, with a
 * CommunicationsException sent to showTimeout().
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Compte-rendu d'une tâche automatique, stocké en base
 */
public class TaskReport extends MainElement{
	public static final	String				table				= "TASK_REPORT";
	/**
	 * Codes meant for reportType; no method here checks that reportType holds one of them.
	 */
	public static final int					FILE_RETRIEVED 		= 0; 
	public static final int					FILE_RECEIVED 		= 1; 
	public static final int					READ_DONE 			= 2; 
	public static final int					REPORT_SEND 		= 3; 
	/**
	 * 0 means not yet stored and makes update() choose insert().
	 */
	private int								id						= 0;
	private int								taskActivationId		= 0;
	private int								reportType			= 0;
	private String							report				= null;
	/**
	 * May be null, in which case insert() and updateValue() write a NULL REPORT_DATETIME.
	 */
	private Date							reportDate			= null;

	/**
	 * Constructeur
	 * @param id id du compte-rendu
	 * @param taskActivationId id de l'activation à laquelle est lié le compte-rendu
	 * @param reportType type du compte-rendu
	 * @param report texte du compte-rendu
	 * @param reportDate date du compte-rendu
	 */
	public TaskReport(int id, int taskActivationId, int reportType, String report, Date reportDate){
		this.id = id;
		this.taskActivationId = taskActivationId;
		this.reportType = reportType;
		this.report = report;
		this.reportDate = reportDate;
	}

	@Override
	public boolean equals(Object obj){
		// Equal when activation id and report text match; id, type and date are ignored, so two
		// reports of different types with the same text on activation 7 are equal.
		if(obj instanceof TaskReport && ((TaskReport)obj).getTaskActivationId()==this.taskActivationId && Objects.equals(((TaskReport)obj).getReport(), this.report))
			return true;
		return false;
	}

	@Override
	public int hashCode(){
		// Uses the same fields as equals; report must be non-null since its hashCode() is called
		// directly.
		return this.report.hashCode()+Integer.valueOf(this.taskActivationId).hashCode();
	}

	public int getId(){
		return this.id;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getReportType(){
		return this.reportType;
	}

	public void setReportType(int reportType){
		this.reportType = reportType;
	}

	public int getTaskActivationId(){
		return this.taskActivationId;
	}

	public void setTaskActivationId(int taskActivationId){
		this.taskActivationId = taskActivationId;
	}

	public String getReport(){
		return this.report;
	}

	public void setReport(String report){
		this.report = report;
	}

	public Date getReportDate(){
		return this.reportDate;
	}

	public void setReportDate(Date reportDate){
		this.reportDate = reportDate;
	}

	public boolean update(){
		if(this.id==0)
			return this.insert();
		else
			return this.updateValue();
	}
	
	
	/**
	 * Returns true only when exactly one row was inserted, false on any SQLException.
	 */
	public boolean insert(){
		boolean retour = false;
		PreparedStatement statement = null;
		String sql = null;

		try{
			//Si on est sur une bdd oracle
			if(System.getProperty("SGBDR","mysql").equals("oracle"))
			{
				sql = "INSERT INTO "+table+" (" + getAllFields() +") VALUES " +
						"(GEN_"+table+".nextval,?,?,?,?)";
			}
			//Si on est sur une bdd MySql
			else if(System.getProperty("SGBDR","mysql").equals("mysql")){
				// Stripping up to the first comma leaves " TASK_ACTIVATION_ID, REPORT_TYPE,
				// REPORT, REPORT_DATETIME", matching the four placeholders while MySQL fills ID.
				sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+table+"("+getAllFields().substring(getAllFields().indexOf(",")+1)
						+ ") VALUES " 
						+ "(?,?,?,?)";
			}

			// No key columns are requested, so the generated ID is not read back into id.
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1,this.taskActivationId, java.sql.Types.INTEGER);
			statement.setObject(2,this.reportType, java.sql.Types.INTEGER);
			statement.setObject(3,this.report, java.sql.Types.VARCHAR);
			// Converts through milliseconds so the time of day is kept in the Timestamp; a null
			// date is bound as NULL.
			statement.setTimestamp(4,this.reportDate!=null?(new Timestamp(this.reportDate.getTime())):null);
	
			// The event below fires whenever executeUpdate returns, even if the count is not 1.
			if(statement.executeUpdate() == 1)
				retour = true;

			//On déclare l'evenement en base
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,(Constants.ACTION_TYPE.CREATE)));	
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace(); 
		}finally{
			try{
				if(statement != null)
					statement.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return retour;
	}
	
	/**
	 * Rewrites all four data columns of the row with this ID; true only when exactly one row
	 * changed.
	 */
	public boolean updateValue(){
		boolean retour = false;
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+table+" SET "+
					" TASK_ACTIVATION_ID=?, "+
					" REPORT_TYPE=?, "+
					" REPORT=?, "+
					" REPORT_DATETIME=? "+
					" WHERE ID=?"; 
		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1,this.taskActivationId, java.sql.Types.INTEGER);
			statement.setObject(2,this.reportType, java.sql.Types.INTEGER);
			statement.setObject(3,this.report, java.sql.Types.VARCHAR);
			statement.setTimestamp(4,this.reportDate!=null?(new Timestamp(this.reportDate.getTime())):null);
			statement.setObject(5,this.id, java.sql.Types.INTEGER);
			if(statement.executeUpdate() == 1)
				retour = true;

			//On ferme le statement
			statement.close();

			//On déclare l'evenement en base
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,(Constants.ACTION_TYPE.UPDATE)));	

		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace(); 
		}finally{
			try{
				if(statement != null)
					statement.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return retour;
	}

	/**
	 * Suppression du compte-rendu en base
	 * @return vrai si la suppression s'est déroulée sans erreur, faux sinon
	 */
	public boolean delete(){
		// True whenever the DELETE raises no SQLException, whether or not a row had this id.
		String sql = "DELETE FROM "+BddTransport.getBaseDefault(true)+table + " WHERE ID =?";

		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.id);
			statement.executeUpdate();

			//On ferme le statement
			statement.close();
			//On déclare l'evenement en base
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,(Constants.ACTION_TYPE.DELETE)));
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
			return false;
		}catch(SQLException e){
			e.printStackTrace(); 

			return false;
		}finally{
			try{
				if(statement != null) statement.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * ID must stay first, because the MySQL insert drops everything before the first comma.
	 */
	private static String getAllFields(){
		return "ID, TASK_ACTIVATION_ID, REPORT_TYPE, REPORT, REPORT_DATETIME";
	}

	/**
	 * -1 loads every report, any other value only that activation's; REPORT_DATETIME comes back as
	 * a Timestamp, which is a Date and fits reportDate directly.
	 */
	public static ArrayList<TaskReport> getList(int activationTaskId){
		ArrayList<TaskReport> toReturn = new ArrayList<>();
		String sql = "SELECT * FROM "+BddTransport.getBaseDefault(true)+table;
		if(activationTaskId!=-1)
			sql += " WHERE TASK_ACTIVATION_ID = "+activationTaskId;
	
		TimsLogger.debug("#TaskReport.getList# activationTaskId : "+activationTaskId+" => "+sql);

		Statement stm = null;
		ResultSet rs = null;
		try{
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while(rs.next()){
				toReturn.add(new TaskReport(
						rs.getInt("ID"), 
						rs.getInt("TASK_ACTIVATION_ID"), 
						rs.getInt("REPORT_TYPE"), 
						rs.getString("REPORT"), 
						rs.getTimestamp("REPORT_DATETIME")
						));
			}

		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace(); 
		}finally{
			try{
				if(stm != null) stm.close();
				if(rs != null) rs.close();	
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Never null: an SQL error yields the reports read before it, or an empty list.
		return toReturn;
	}
}

/*
 * Maps one row of the TASK_PARAMETER table, a named string value tied to a task activation id, and
 * reads and writes it through JDBC. Callers usually go through update(), which inserts while id is
 * still 0 and otherwise rewrites the row by its id. insert() stores the generated key in id, so
 * later update() calls take the rewrite path. The static update() changes a value by activation id
 * and name instead, and getList() loads the rows of one activation or of the whole table. A write
 * that gets past executeUpdate fires a BddEvent for the table, and a CommunicationsException is
 * routed to showTimeout() rather than thrown.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Objects;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Paramètre d'une tâche automatique, stocké en base
 */
public class TaskParameter extends MainElement{
	/**
	 * Table name used in every SQL string and as the source name of each BddEvent fired here.
	 */
	public static final	String					table				= "TASK_PARAMETER";
	/**
	 * 0 marks a parameter not yet stored: update() sends it to insert(), which replaces it with
	 * the key the database generated.
	 */
	private int								id						= 0;
	private int								taskActivationId		= 0;
	private String							name					= null;
	private String							value				= null;

	/**
	 * Constructeur
	 * @param id id du paramètre
	 * @param taskActivationId id de l'activation à laquelle est lié le paramètre
	 * @param name nom du paramètre
	 * @param value valeur du paramètre
	 */
	public TaskParameter(int id, int taskActivationId, String name, String value){
		this.id = id;
		this.taskActivationId = taskActivationId;
		this.name = name;
		this.value = value;
	}

	/**
	 * Two parameters are equal when they share activation id and name; id and value are ignored,
	 * so (5, 7, "x", "a") equals (0, 7, "x", "b").
	 */
	@Override
	public boolean equals(Object obj){
		if(obj instanceof TaskParameter && ((TaskParameter)obj).getTaskActivationId()==this.taskActivationId && Objects.equals(((TaskParameter)obj).getName(), this.name))
			return true;
		
		return false;
	}

	/**
	 * Built from the same two fields as equals so equal parameters hash alike; name must be
	 * non-null here because its hashCode() is called directly.
	 */
	@Override
	public int hashCode(){
		return this.name.hashCode()+Integer.valueOf(this.taskActivationId).hashCode();
	}

	public int getId(){
		return this.id;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getTaskActivationId(){
		return this.taskActivationId;
	}

	public void setTaskActivationId(int taskActivationId){
		this.taskActivationId = taskActivationId;
	}

	public String getName(){
		return this.name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getValue(){
		return this.value;
	}

	public void setValue(String value){
		this.value = value;
	}

	/**
	 * Chooses the SQL by id alone: 0 means insert, any other value means update the row with that
	 * ID.
	 */
	public boolean update(){
		if(this.id==0)
			return this.insert();
		else
			return this.updateValue();
	}
	
	
	/**
	 * Returns true only when exactly one row was inserted; on any SQLException it returns false.
	 */
	public boolean insert(){
		boolean retour = false;
		PreparedStatement statement = null;
		String sql = null;

		try{
			//Si on est sur une bdd oracle
			if(System.getProperty("SGBDR","mysql").equals("oracle"))
			{
				// Oracle fills ID from the GEN_TASK_PARAMETER sequence, so the four columns get
				// nextval plus three placeholders.
				sql = "INSERT INTO "+table+" (" + getAllFields() +") VALUES " +
						"(GEN_"+table+".nextval,?,?,?)";
			}
			//Si on est sur une bdd MySql
			else if(System.getProperty("SGBDR","mysql").equals("mysql")){
				// Dropping everything up to the first comma of getAllFields() leaves "
				// TASK_ACTIVATION_ID, NAME, VALUE", so MySQL generates ID and the three
				// placeholders match the three remaining columns.
				sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+table+"("+getAllFields().substring(getAllFields().indexOf(",")+1)
						+ ") VALUES " 
						+ "(?,?,?)";
			}

			// Naming the ID column asks the driver to return it, so the generated key can be read
			// back below.
			statement = this.getConnection().prepareStatement(sql, new String[]{"ID"});
			// Bound in the order TASK_ACTIVATION_ID, NAME, VALUE, which matches the placeholders
			// of both SQL forms.
			statement.setObject(1,this.taskActivationId, java.sql.Types.INTEGER);
			statement.setObject(2,this.name, java.sql.Types.VARCHAR);
			statement.setObject(3,this.value, java.sql.Types.VARCHAR);
	
			if(statement.executeUpdate() == 1){
				retour = true;
				// The key is copied into id only after a single-row insert; if no key row comes
				// back, id stays 0 and a later update() inserts again.
				ResultSet keys = statement.getGeneratedKeys();
				if(keys.next())
					this.id = keys.getInt(1);
				keys.close();
			}

			//On ferme le statement
			statement.close();
			//On déclare l'evenement en base
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,(Constants.ACTION_TYPE.CREATE)));	
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace(); 
		}finally{
			// Closing again in finally covers the paths where an exception skipped the close
			// inside try.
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
	 * Rewrites every column of the row whose ID equals id and returns true only if exactly one row
	 * changed, so an id absent from the table gives false while the event still fires.
	 */
	public boolean updateValue(){
		boolean retour = false;
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+table+" SET "+
					" TASK_ACTIVATION_ID=?, "+
					" NAME=?, "+
					" VALUE=? "+
					" WHERE ID=?"; 
		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1,this.taskActivationId, java.sql.Types.INTEGER);
			statement.setObject(2,this.name, java.sql.Types.VARCHAR);
			statement.setObject(3,this.value, java.sql.Types.VARCHAR);
			statement.setObject(4,this.id, java.sql.Types.INTEGER);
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
	 * Suppression du paramètre en base
	 * @return vrai si la suppression s'est déroulée sans erreur, faux sinon
	 */
	public boolean delete(){
		// Returns true whenever the DELETE runs without SQLException, even when no row had this
		// id, because the update count is not checked.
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
	 * Columns in the order insert() binds them; the MySQL branch strips the first entry, so ID
	 * must stay first.
	 */
	private static String getAllFields(){
		return "ID, TASK_ACTIVATION_ID, NAME, VALUE";
	}
	
	/**
	 * Targets rows by TASK_ACTIVATION_ID and NAME, the pair equals() uses; it returns true only if
	 * exactly one row matched, while zero or several matches give false even though several rows
	 * are still changed.
	 */
	public static boolean update(int taskActivationId, String name, String newValue){
		boolean retour = false;
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+table+" SET "+
					" VALUE=? "+
					" WHERE TASK_ACTIVATION_ID=? AND NAME = ?"; 

		PreparedStatement stm = null;
		try{
			stm = getConnection().prepareStatement(sql);
			stm.setObject(1, newValue, java.sql.Types.VARCHAR);
			stm.setInt(2,taskActivationId);
			stm.setObject(3, name, java.sql.Types.VARCHAR);
			if(stm.executeUpdate() == 1)
				retour = true;

			//On ferme le statement
			stm.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent(table,(Constants.ACTION_TYPE.UPDATE)));
		}catch(CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace(); 
		}finally{
			try{
				if(stm != null) stm.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		return retour;
	}

	/**
	 * -1 means no filter and selects the whole table; any other value adds a WHERE on
	 * TASK_ACTIVATION_ID, e.g. getList(7) keeps rows whose TASK_ACTIVATION_ID is 7.
	 */
	public static ArrayList<TaskParameter> getList(int activationTaskId){
		ArrayList<TaskParameter> toReturn = new ArrayList<>();
		String sql = "SELECT * FROM "+BddTransport.getBaseDefault(true)+table;
		if(activationTaskId!=-1)
			sql += " WHERE TASK_ACTIVATION_ID = "+activationTaskId;
		
		TimsLogger.debug("#AutomaticTaskParameter.getList# activationTaskId : "+activationTaskId+" => "+sql);

		Statement stm = null;
		ResultSet rs = null;
		try{
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while(rs.next()){
				toReturn.add(new TaskParameter(
						rs.getInt("ID"), 
						rs.getInt("TASK_ACTIVATION_ID"),
						rs.getString("NAME"), 
						rs.getString("VALUE")));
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
		// Never null: after an SQL error the rows read so far are returned, possibly none.
		return toReturn;
	}
}

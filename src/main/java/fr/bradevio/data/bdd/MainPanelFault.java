/*
 * Loads fault rows joined with t_conducteur and returns each one as a Fault paired with the
 * driver's last and first name. loadList builds its WHERE clause from the optional driver and day
 * filters plus a restriction string from BddTransport, binds the placeholders in the same order,
 * and wraps every row in a Fault and then a MainPanelFault.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * This class represents faults together with the driver's name
 */
public class MainPanelFault extends MainElement 
{
  
	private Fault  fault     = null;
	private String lastName  = null;
	private String firstName = null;
    
    public MainPanelFault(Fault fault,String lastName,String firstName)
    {
		this.fault     = fault;
		this.lastName  = lastName;
		this.firstName = firstName;
    }

	/**
	 * Returns fault
	 */
    public Fault getFault()
    {
		return this.fault;
    }


	/**
     * Sets fault
     */
    public void setFault(Fault fault)
    {
		this.fault = fault;
    }
	/**
	 * Returns lastName
	 */
    public String getLastName()
    {
		return this.lastName;
    }


	/**
     * Sets lastName
     */
    public void setLastName(String lastName)
    {
		this.lastName = lastName;
    }
	/**
	 * Returns firstName
	 */
    public String getFirstName()
    {
		return this.firstName;
    }


	/**
     * Sets firstName
     */
    public void setFirstName(String firstName)
    {
		this.firstName = firstName;
    }
	
	public static  Vector<MainPanelFault> loadList(int driverId , Date begin , Date end)
	{
		String sql = "";
	  	Vector<MainPanelFault> result = new Vector<MainPanelFault>();
		try
		{
			String res = "";
			if(driverId != 0)
				res +=  " AND DRIVER_ID = ?";

			if(begin != null )
			{
				if(end != null)
				  res +=  " AND DAY BETWEEN ? AND ?";
				else
					res +=  " AND DAY = ?";
			} 
			// A non-empty restriction from BddTransport becomes one more AND term after the driver
			// and day terms, so its text follows the placeholders bound below.
			String resUser = BddTransport.addRestriction("t_conducteur", "fault");
			if(!resUser.equals(""))
				res +=  " AND "+resUser;
		
			sql = "SELECT ID,NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DRIVER_ID, DAY, TYPE, USER_ID FROM fault JOIN t_conducteur on DRIVER_ID = CLE_CHAUFFEUR";
			
			if(!res.equals(""))
				sql += " WHERE " + res.substring(5);
			
			sql +=  " ORDER BY ID";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			int ind = 1;
			if(driverId != 0)
			{
				stm.setObject(ind, driverId,Types.INTEGER);
				ind++;
			}
			if(begin != null)
			{	
			  	// DAY is bound as a java.sql.Date, so only the date part of begin and end is sent,
			  	// and begin alone matches that exact day.
			  	stm.setDate(ind,new java.sql.Date(begin.getTime()));
			    ind++;
			    if(end != null)
				{			
				  stm.setDate(ind,new java.sql.Date(end.getTime()));
				} 
			}
			ResultSet rs = stm.executeQuery();
			while ( rs.next() )
			{
			    // Arguments follow the Fault constructor order: ID, DRIVER_ID, DAY, USER_ID, TYPE.
			    Fault tmp = new Fault (rs.getInt("ID"),rs.getInt("DRIVER_ID"),rs.getDate("DAY"),rs.getInt("USER_ID"),rs.getInt("TYPE"));
				result.add(new MainPanelFault (tmp,rs.getString("NOM_CONDUCTEUR"),rs.getString("PRENOM_CONDUCTEUR")));
			}

			rs.close();
			stm.close();
			return result;
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
	    catch(Exception ex)
		{
		  TimsLogger.warn("#MainPanelFault.loadList()# ex : " + ex);
		  TimsLogger.debug("sql = " + sql);
		}
	    // Reached only after an exception, returning the rows read before it or an empty vector,
	    // never null.
	    return result;
	
	}
}

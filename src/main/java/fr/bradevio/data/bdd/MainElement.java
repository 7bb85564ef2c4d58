package fr.bradevio.data.bdd;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import transpo.system.ui.resources.Fmresources;

/**
 * This class is the parent class of all db table based classes
 */

public abstract class MainElement
{
  /**
   * Subclasses prepare into this field and close it themselves.
   */
  protected PreparedStatement statement = null;
  protected static final Fmresources res = new Fmresources();
	
  public static String getDateFromSGBD(String date)
  {
    if (date != null)
    {
      // Dates starting with 0001-01-01 or 1970-01-01 are treated as "no date" and shown as an
      // empty string.
      if (date.startsWith("0001-01-01") || date.startsWith("1970-01-01")) return "";
    }
    else
    {
      return "";
    }
    return date;
  }
  

  /**
   * A null or empty input becomes 1970-01-01, which getDateFromSGBD turns back into "". A longer
   * value keeps only its first 10 characters, so "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd".
   */
  public static String getDateToSGBD(String date)
  {
    if (date != null)
    {
      if (!date.equals(""))
      {
        if (date.length() > 10) date = date.substring(0, 10);
      }
      else
      {
        return "1970-01-01";
      }
    }
    else
    {
      return "1970-01-01";
    }
    return date;
  }
  
  
  public static String getTimestampToSGBD(String date)
  {
    if (date != null)
    {
      if (!date.equals(""))
      {
        // A 10-character date-only value gets midnight appended. Values of any other length are
        // returned unchanged.
        if (date.length() == 10) date += " 00:00:00.0";
      }
      else
      {
        // This is the timestamp form of the same 1970-01-01 placeholder used by getDateToSGBD.
        return "1970-01-01 00:00:00.0";
      }
    }
    else
    {
      return "1970-01-01 00:00:00.0";
    }
    return date;
  }
  
  
  /**
   * This static method builds a string containing agencies filters 
   * based on their id. It only contains the conditional part
   * (i.e. <field> IN (<filter_string>))
   */  
  protected static String buildAgencyFilters(Vector<Agence> agencies,String field)
  {
     // An empty string means no filter, so callers must check for it before adding it to a WHERE
     // clause.
     if (agencies == null || agencies.size() == 0) return "";
     String filters = field+" IN (%)";
     String sAgencies = "";
     for (Agence agency : agencies)
     {
        // Keys are concatenated into the SQL text, not bound as parameters.
        sAgencies += ","+agency.getCleAgence();
     }  
     // The leading comma is removed, so ids 3, 7 and 9 give "field IN (3,7,9)".
     return filters.replace("%", sAgencies.substring(1));
  }
  
  /**
   * This static method builds a string containing drivers filters 
   * based on their id. It only contains the conditional part
   * (i.e. <field> IN (<filter_string>))
   */  
  protected static String buildDriverFilters(Vector<Conducteur> drivers,String field)
  {
        if (drivers == null || drivers.size() == 0) return "";
        String filters = field+" IN (%)";
        String sConducteur = "";
        for (Conducteur conducteur : drivers)
        {
            sConducteur += ","+conducteur.getCleConducteur();
        }  
        return filters.replace("%", sConducteur.substring(1));
  }
  
  
  /**
   * This static method builds a string containing vehicles filters 
   * based on their id. It only contains the conditional part
   * (i.e. <field> IN (<filter_string>))
   */  
  protected static String buildVehicleFilters(Vector<Vehicule> vehicles,String field)
  {
        if (vehicles == null || vehicles.size() == 0) return "";
        String filters = field+" IN (%)";
        String sVehicle = "";
        for (Vehicule vehicle : vehicles)
        {
            sVehicle += ","+vehicle.getCleVehicule();
        }  
        return filters.replace("%", sVehicle.substring(1));
  }
  
  /**
   * This static method returns the connection
   */  
  protected static Connection getConnection()
  {
    // All subclasses share the one connection held by the BddTransport singleton.
    return BddTransport.getInstance().getConnection();
  }
  
}

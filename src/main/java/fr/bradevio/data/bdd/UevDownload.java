/*
 * Holds one tachograph file download for a vehicle (vehicle, user id, download date, file name,
 * activity begin and end dates, previous download date) and moves it between memory, the
 * t_telechargement_UEV table and a compact byte form. insert and delete write to the table through
 * the inherited connection and statement, then notify listeners through
 * BddTransport.fireDBChanged. write packs the download day and user id into 3 bytes followed by
 * the file name bytes, and read unpacks that same layout back into the fields. The static loaders
 * join t_vehicule to t_telechargement_UEV, build a Vehicule and an UevDownload for each row, and
 * return them in a Vector.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;

/**
 * Represents an UEV tells us when the tachygraphs files were downloaded
 */
public class UevDownload extends MainElement 
{
   public static final int OFFSET = 54;
  
  /**
   * Null until the full constructor sets it; insert reads its key, so it must be set before insert
   * is called.
   */
  private Vehicule vehicle = null;
  private Date     downloadDate;
  private String   fileName;
    
  /**
   * These three dates may stay null; insert then writes SQL NULL for them.
   */
  private Date beginActivity = null;
  private Date endActivity   = null;
  private Date previousDownload = null;
  
  /**
   * write stores this in 11 bits, so only ids from 0 to 2047 survive a write then read round trip.
   */
  private int userId;

  /**
   * Leaves every field at its default so that read can fill the download date, user id and file
   * name from bytes.
   */
  public UevDownload()
  {

  }
  
  /**
   * Keeps the given Date references as they are; fichier is the file name that delete later
   * matches on.
   */
  public UevDownload( Vehicule vehicle, int userId, Date date, String fichier, Date beginActivity, Date endActivity, Date previousDownload )
  {
    this.vehicle = vehicle;
    downloadDate = date;
    this.fileName = fichier;
    
    this.beginActivity    = beginActivity;
    this.endActivity      = endActivity;
    this.previousDownload = previousDownload;
    this.userId           = userId;
  }
  
  public Date getTelechargement()
  {
    return downloadDate;
  }
  
  public String getFichier()
  {
    return fileName;
  }
    
  public Vehicule getVehicle()
  {
    return vehicle;
  }
  
  public Date getBeginActivity()
  {
    return beginActivity;
  }

  public Date getEndActivity()
  {
    return endActivity;
  }

  public Date getPreviousDownload()
  {
    return previousDownload;
  }
  
  public int getUserId()
  {
    return userId;
  }
  
  public void setUserId( int userId )
  {
    this.userId = userId;
  }

  public void affiche()
  {
    TimsLogger.info( "#UevDownload.affiche# file " + this.fileName + ", date " + downloadDate + ", beginActivity=" + beginActivity + ", endActivity=" + endActivity + ", previousDownload=" + previousDownload );
  }
  
  /**
   * Builds the INSERT for the database named by the SGBDR system property (mysql when unset),
   * binds the seven fields and returns true once the update has run; any exception gives false.
   */
  public boolean insert()
  {
    String sql="";
    
    // On oracle the key comes from the GEN_T_TELECHARGEMENT_UEV sequence; on mysql the key column
    // is left out of the statement. Only these two property values produce a statement.
    if ( System.getProperty( "SGBDR", "mysql" ).equals( "oracle"))
      sql="INSERT INTO t_telechargement_UEV (CLE_TELECHARGEMENT " +
                 ",CLE_VEHICULE, CLE_USER, DATE_TELECHARGEMENT,NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD) " +
          "VALUES (GEN_T_TELECHARGEMENT_UEV.nextval,?,?,?,?,?,?,?)";
    
    if ( System.getProperty( "SGBDR", "mysql" ).equals( "mysql"))
      sql="INSERT INTO t_telechargement_UEV (CLE_VEHICULE, CLE_USER, DATE_TELECHARGEMENT,NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD) " +
          "VALUES (?,?,?,?,?,?,?)";

    try
    {
      statement = getConnection().prepareStatement(sql);
      // vehicle and downloadDate must be non-null; a NullPointerException here falls to the last
      // handler and the method returns false.
      statement.setObject( 1, vehicle.getCle(), Types.INTEGER );
      statement.setObject( 2, userId, Types.INTEGER );
      statement.setTimestamp( 3, new Timestamp( downloadDate.getTime()));
      statement.setObject( 4, fileName, Types.VARCHAR );
      // Begin and end activity keep only the day (java.sql.Date), while the download and previous
      // dates keep the time of day (Timestamp).
      statement.setDate( 5, beginActivity!=null?new java.sql.Date( beginActivity.getTime()):null);
      statement.setDate( 6, endActivity!=null?new java.sql.Date( endActivity.getTime()):null);
      statement.setTimestamp( 7, previousDownload!=null?new Timestamp( previousDownload.getTime()):null);
      statement.executeUpdate();
      statement.close();
      // Listeners hear of the CREATE only after the update has succeeded.
      BddTransport.getInstance().fireDBChanged(new BddEvent("t_telechargement_UEV",Constants.ACTION_TYPE.CREATE));
      return true;
    }
    catch (com.mysql.jdbc.CommunicationsException ex)
    {
      // A lost MySQL connection shows the timeout message instead of a stack trace.
      BddTransport.getInstance().showTimeout();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)  // Si erreur sur base de donnees
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Removes every row whose NOM_FICHIER equals this record's file name, so downloads sharing a
   * name are deleted together; returns true only when the update ran.
   */
  public boolean delete()
  {
    boolean retour = false;
    String sql = "DELETE FROM t_telechargement_UEV WHERE NOM_FICHIER=?";

    try
    {
      statement = getConnection().prepareStatement(sql);
      // attacher les variables de requetage à la requete preparee

      statement.setObject( 1, fileName, Types.VARCHAR );
      statement.executeUpdate();
      statement.close();
      BddTransport.getInstance().fireDBChanged(new BddEvent("t_telechargement_UEV",Constants.ACTION_TYPE.DELETE));
      retour = true;
    }
    catch (com.mysql.jdbc.CommunicationsException ex)
    {
      BddTransport.getInstance().showTimeout();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Closes the statement on both paths; closing an already closed JDBC Statement has no
      // effect, so the success path is not disturbed.
      try
      {
        if (statement != null)
          statement.close();
      }
      catch (SQLException ex)
      {
        ex.printStackTrace();
      }
    }
    return retour;
  }
  
  /**
   * Builds the packed bytes in memory and returns them; any exception is logged and null is
   * returned.
   */
  public byte[] write( OutputStream out )
  {
    try
    {
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();
      
      // ConversionTime turns the day of downloadDate into a bit string; read takes the user id
      // from bits 13 to 23, so this string must fill exactly the first 13 bits.
      String raw = ConversionTime.dateStringToBinary( ConversionTime.dateToString( downloadDate, "yyyy-MM-dd" ));
      
      // Adding 2^11 forces a 12-bit string whose leading 1 is then dropped, zero-padding the id to
      // 11 bits: userId 5 gives 2053 = 100000000101, then 00000000101. The loop below cuts the
      // first 24 bits into three 8-bit groups, each written as one byte.
      raw += Integer.toBinaryString((int)Math.pow( 2, 11 ) + userId ).substring( 1 );

      // date and user id packed in 3 bytes
      for ( int x = 0; x < 3; x++ )
        tmp.write( Integer.parseInt( raw.substring(x*8, (x+1)*8), 2 ) );

      // The name follows the 3 header bytes with no length or terminator, encoded in the platform
      // default charset, so read takes everything after byte 3 as the name.
      if ( this.fileName != null ) tmp.write(this.fileName.getBytes());
      
      TimsLogger.debug( "#UevDownload.write# toByteArray() " + new String( tmp.toByteArray()));
      
      return tmp.toByteArray();
    }
    catch (Exception ex)
    {
      TimsLogger.error( "#UevDownload.write# " + ex );
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Expects at least 3 bytes: bytes 0 to 2 hold the date and user id packed by write, and the rest
   * is the file name.
   */
  public void read( byte[] fileBuffer )
  {
    String tmp="";
    
    for ( int x=0; x<3; x++ )
    {
      // Turns each signed byte into its unsigned value and then into exactly 8 bits: byte -5
      // becomes 251, 256+251 = 507 = 111111011, and dropping the leading 1 leaves 11111011.
      tmp += Integer.toBinaryString( 256 + (fileBuffer[x] < 0?fileBuffer[x]+256:fileBuffer[x]) ).substring( 1 );
      TimsLogger.debug( "#UEVDownLoad.read#" + (fileBuffer[x] < 0?fileBuffer[x]+256:fileBuffer[x])+ " => " + tmp.substring( x*8 ) );
    }
    
    // The whole 24-bit string goes to ConversionTime, which yields the download day; the time of
    // day does not survive the round trip.
    downloadDate = ConversionTime.stringToDate( ConversionTime.binaryToDateString( tmp ), "yyyy-MM-dd" );
    
    // Bits 13 to 23 are the 11-bit user id; for example a tail of 00000000101 gives 5.
    userId = Integer.parseInt( tmp.substring( 13, 24 ), 2 );
    
    // Decodes the whole buffer with the platform default charset and drops the first 3 characters
    // to get the name.
    fileName = (new String( fileBuffer )).substring( 3 );
  }
  
  /**
   * A zero agency or vehicle key and a null or empty date each mean no filter. The filters and the
   * BddTransport restriction are appended to the join's ON condition, which for this inner join
   * narrows the rows as a WHERE would.
   */
  public static Vector<UevDownload> getTelechargementUEV( int cleAgence, int cleVehicule, String dateDebut, String dateFin )
  {
    Vector<UevDownload> result = new Vector<UevDownload>();

    String sql="";
    
    try
    {
      sql = "SELECT v.CLE_VEHICULE, CLE_AGENCE, CLE_USER, N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE, ";
      
      sql += BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "");
      
      sql += ", NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD";
      
      sql += " FROM " + "t_vehicule" + " v JOIN " + "t_telechargement_UEV" + " t";
      sql += " ON v.CLE_VEHICULE = t.CLE_VEHICULE";

      if (cleAgence != 0)
      sql += " AND v.CLE_AGENCE = " + cleAgence;
      if (cleVehicule != 0)
        sql += " AND t.CLE_VEHICULE = " + cleVehicule;
      if (dateDebut != null && !dateDebut.equals(""))
        sql += " AND t.DATE_TELECHARGEMENT >= " + BddTransport.getDateStringToSGBDR(dateDebut,false);
      if (dateFin != null && !dateFin.equals(""))
        sql += " AND t.DATE_TELECHARGEMENT <= " + BddTransport.getDateStringToSGBDR(dateFin,false);

      String restriction = BddTransport.addRestriction("v", "");
      if ( restriction != "" ) sql += " AND " + restriction;          

      // Rows come grouped by plate, oldest download first within each plate.
      sql += " ORDER BY N_IMMATRICULATION, DATE_TELECHARGEMENT";

      Statement stm = getConnection().createStatement();
      ResultSet rs = stm.executeQuery(sql);
      while (rs.next())
      {
        // Each row builds its own Vehicule, so two downloads of one vehicle hold separate Vehicule
        // objects.
        Vehicule tmp = new Vehicule(rs.getInt("CLE_VEHICULE"), rs.
                                    getInt("CLE_AGENCE"),
                                    rs.getString("N_IMMATRICULATION"), rs.
                                    getString("DESIGNATION_VEHICULE"));
          result.add( new UevDownload(tmp, 
                                      rs.getInt( "CLE_USER" ),
                                      rs.  getTimestamp( "DATE_TELECHARGEMENT" ), 
                                      rs.getString( "NOM_FICHIER") ,
                                      rs.  getTimestamp( "BEGIN_ACTIVITY" ), 
                                      rs.  getTimestamp( "END_ACTIVITY" ), 
                                      rs.  getTimestamp( "PREVIOUS_DOWNLOAD" ) ));
      }
      rs.close();
      stm.close();
    }
    catch (com.mysql.jdbc.CommunicationsException ex)
    {
      ex.printStackTrace();
      // A lost connection is reported through showTimeout; any other error is logged with the SQL.
      // In both cases the rows read before the failure are returned.
      BddTransport.getInstance().showTimeout();
    }
    catch (Exception ex)
    {
      TimsLogger.warn("transpo.data.BddTransport.getTelechargementUEV(  )  : "
                       + ex );
      TimsLogger.debug( "sql = " + sql );
    }
    return result;
  }

  /**
   * Same query as the four-argument overload, but it opens a WHERE clause on ARCHIVAGE, 1 when
   * MainFrameTransport.archivage is set and 0 otherwise, and takes more, a raw SQL condition.
   */
  public static Vector<UevDownload> getTelechargementUEV( int cleAgence, int cleVehicule, String dateDebut, String dateFin, String more)
  {
    Vector<UevDownload> result = new Vector<UevDownload>();

    String sql="";
    
    try
    {
      sql = "SELECT v.CLE_VEHICULE, CLE_AGENCE, CLE_USER, N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE, ";
      
      sql += BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "");
      
      sql += ", NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD";
      
      sql += " FROM " + "t_vehicule" + " v JOIN " + "t_telechargement_UEV" + " t";
      sql += " ON v.CLE_VEHICULE = t.CLE_VEHICULE";
      sql += " WHERE ARCHIVAGE=" + (MainFrameTransport.archivage?"1":"0");

      if (cleAgence != 0)
      sql += " AND v.CLE_AGENCE = " + cleAgence;
      if (cleVehicule != 0)
        sql += " AND t.CLE_VEHICULE = " + cleVehicule;
      if (dateDebut != null && !dateDebut.equals(""))
        sql += " AND t.DATE_TELECHARGEMENT >= " + BddTransport.getDateStringToSGBDR(dateDebut,false);
      if (dateFin != null && !dateFin.equals(""))
        sql += " AND t.DATE_TELECHARGEMENT <= " + BddTransport.getDateStringToSGBDR(dateFin,false);
      // more is concatenated into the SQL as is, so it must be a complete condition that refers to
      // the aliases v or t.
      if (more != null && !more.equals(""))
        sql += " AND " + more;

      String restriction = BddTransport.addRestriction("v", "");
      if ( restriction != "" ) sql += " AND " + restriction;          

      sql += " ORDER BY N_IMMATRICULATION, DATE_TELECHARGEMENT";

      Statement stm = getConnection().createStatement();
      ResultSet rs = stm.executeQuery(sql);
      while (rs.next())
      {
        Vehicule tmp = new Vehicule(rs.getInt("CLE_VEHICULE"), rs.
                                    getInt("CLE_AGENCE"),
                                    rs.getString("N_IMMATRICULATION"), rs.
                                    getString("DESIGNATION_VEHICULE"));
          result.add( new UevDownload(tmp, 
                                      rs.getInt( "CLE_USER" ),
                                      rs.  getTimestamp( "DATE_TELECHARGEMENT" ), 
                                      rs.getString( "NOM_FICHIER") ,
                                      rs.  getTimestamp( "BEGIN_ACTIVITY" ), 
                                      rs.  getTimestamp( "END_ACTIVITY" ), 
                                      rs.  getTimestamp( "PREVIOUS_DOWNLOAD" ) ));
      }
      rs.close();
      stm.close();
    }
    catch (com.mysql.jdbc.CommunicationsException ex)
    {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    }
    catch (Exception ex)
    {
      TimsLogger.warn("transpo.data.BddTransport.getTelechargementUEV(  )  : "
                       + ex );
      TimsLogger.debug( "sql = " + sql );
    }
    return result;
  }

  /**
   * Loads every download with its vehicle, with no filter or restriction, ordered by plate and
   * then by download date.
   */
  public static Vector<UevDownload> getAllTelechargementUEV()
  {
    Vector<UevDownload> result = new Vector<UevDownload>();

    String sql="";
    
    try
    {
      sql = "SELECT v.CLE_VEHICULE, CLE_AGENCE, CLE_USER, N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE, ";
      
      sql += BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "");
      
      sql += ", NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD";
      
      sql += " FROM " + "t_vehicule" + " v INNER JOIN " + "t_telechargement_UEV" + " t";
      sql += " ON v.CLE_VEHICULE = t.CLE_VEHICULE";

      sql += " ORDER BY N_IMMATRICULATION, DATE_TELECHARGEMENT";

      Statement stm = getConnection().createStatement();
      ResultSet rs = stm.executeQuery(sql);
      while (rs.next())
      {
        Vehicule tmp = new Vehicule(rs.getInt("CLE_VEHICULE"), rs.
                                    getInt("CLE_AGENCE"),
                                    rs.getString("N_IMMATRICULATION"), rs.
                                    getString("DESIGNATION_VEHICULE"));
          result.add( new UevDownload(tmp, 
                                      rs.getInt( "CLE_USER" ),
                                      rs.  getTimestamp( "DATE_TELECHARGEMENT" ), 
                                      rs.getString( "NOM_FICHIER") ,
                                      rs.  getTimestamp( "BEGIN_ACTIVITY" ), 
                                      rs.  getTimestamp( "END_ACTIVITY" ), 
                                      rs.  getTimestamp( "PREVIOUS_DOWNLOAD" ) ));
      }
      rs.close();
      stm.close();
    }
    catch (com.mysql.jdbc.CommunicationsException ex)
    {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    }
    catch (Exception ex)
    {
      TimsLogger.warn("transpo.data.UevDownload.getAllTelechargementUEV(  )  : "
                       + ex );
      TimsLogger.debug( "sql = " + sql );
    }
    return result;
  }
  
  /**
   * 
   * @param filters
   *            Filtres ajoutés à la requête.
   * @return Liste des Fichiers t&eacute;l&eacute;chargés correspondant aux
   *         filtres pass&eacute;
   */
  public static Vector<UevDownload> loadList(String filters ) 
  {
    Vector<UevDownload> result = new Vector<UevDownload>();
    String sql = "";

    try 
    {
      sql = "SELECT v.CLE_VEHICULE, CLE_AGENCE, CLE_USER, N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE,";
      sql += BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "") + ", NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD" +
      " FROM " + "t_vehicule" + " v INNER JOIN " + "t_telechargement_UEV"
      + " t ON v.CLE_VEHICULE = t.CLE_VEHICULE";
      
      // filters becomes the whole WHERE clause, so it must be a complete condition and may use the
      // aliases v and t; null or empty loads every row.
      if (filters != null && !filters.equals("")) 
      {
        sql += " WHERE " + filters;
      }
      
      sql += " ORDER BY N_IMMATRICULATION, DATE_TELECHARGEMENT";
      
      Statement stm = getConnection().createStatement();
      ResultSet rs = stm.executeQuery(sql);
      while (rs.next()) 
      {
        Vehicule tmp = new Vehicule( rs.getInt("CLE_VEHICULE"), 
                                     rs.getInt("CLE_AGENCE"), 
                                     rs.getString("N_IMMATRICULATION"), 
                                     rs.getString("DESIGNATION_VEHICULE"));
        
         result.add(new UevDownload(tmp, 
                                    rs.getInt( "CLE_USER" ),
                                    rs.  getTimestamp( "DATE_TELECHARGEMENT" ), 
                                    rs.getString( "NOM_FICHIER") ,
                                    rs.  getTimestamp( "BEGIN_ACTIVITY" ), 
                                    rs.  getTimestamp( "END_ACTIVITY" ), 
                                    rs.  getTimestamp( "PREVIOUS_DOWNLOAD" ) ));
      }
      rs.close();
      stm.close();
    }
    catch (com.mysql.jdbc.CommunicationsException ex) 
    {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    } 
    catch (Exception ex) 
    {
      TimsLogger.warn(  "transpo.data.UevDownload.getAllTelechargementUEV(  )  : " + ex );
      TimsLogger.debug( "sql = " + sql );
    }
    return result;
  }
  
  /**
   * Loads the latest UEV download of each vehicle
   * @param agencyId agency to filter on, 0 for all agencies
   * @return the latest download of each vehicle
   */
  public static Vector<UevDownload> loadLastList( int agencyId ) 
  {
    Vector<UevDownload> result = new Vector<UevDownload>();
    String sql = "";

    try 
    {
      sql = "SELECT v.CLE_VEHICULE, CLE_AGENCE, CLE_USER, N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE, ";
      // The correlated EXISTS keeps a row only when its DATE_TELECHARGEMENT equals the maximum for
      // the same vehicle; if two downloads share that latest date, both rows are returned for that
      // vehicle.
      sql += BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "") + ", NOM_FICHIER,BEGIN_ACTIVITY,END_ACTIVITY,PREVIOUS_DOWNLOAD" +
      " FROM " + "t_vehicule" + " v INNER JOIN " + "t_telechargement_UEV" + " t" +
      " ON v.CLE_VEHICULE = t.CLE_VEHICULE WHERE " +
      "  EXISTS "    +
     "(   SELECT  1" +
     "    FROM    " + "t_telechargement_UEV" + " t2" +
     "    WHERE   t2.CLE_VEHICULE = t.CLE_VEHICULE" +
     "    HAVING  MAX(t2.DATE_TELECHARGEMENT) = t.DATE_TELECHARGEMENT" +
     ") ";
      
      // The agency test follows the closing parenthesis of the EXISTS subquery and joins the WHERE
      // with AND; 0 skips it.
      if (agencyId!= 0) sql += "AND CLE_AGENCE=" + agencyId;
     
      sql += " ORDER BY N_IMMATRICULATION";

      Statement stm = getConnection().createStatement();
      ResultSet rs = stm.executeQuery(sql);
      while (rs.next()) 
      {
        Vehicule tmp = new Vehicule( rs.getInt("CLE_VEHICULE"), 
                                     rs.getInt("CLE_AGENCE"), 
                                     rs.getString("N_IMMATRICULATION"), 
                                     rs.getString("DESIGNATION_VEHICULE"));
        
         result.add(new UevDownload(tmp, 
                                    rs.getInt( "CLE_USER" ),
                                    rs.  getTimestamp( "DATE_TELECHARGEMENT" ), 
                                    rs.getString( "NOM_FICHIER") ,
                                    rs.  getTimestamp( "BEGIN_ACTIVITY" ), 
                                    rs.  getTimestamp( "END_ACTIVITY" ), 
                                    rs.  getTimestamp( "PREVIOUS_DOWNLOAD" ) ));
      }
      rs.close();
      stm.close();
    }
    catch (com.mysql.jdbc.CommunicationsException ex) 
    {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    } 
    catch (Exception ex) 
    {
      TimsLogger.warn(  "transpo.data.UevDownload.getAllTelechargementUEV(  )  : " + ex );
      TimsLogger.debug( "sql = " + sql );
    }
    
    // The count is logged even after a failure, when it reflects only the rows read before the
    // error.
    TimsLogger.debug( "#UevDownload.loadLastList# returns " + result.size() + " vehicle files" );
    return result;
  }
}

/*
 * Maps rows of t_telechargement, each joined to its t_conducteur row, to objects that hold a
 * driver, a user key, a download timestamp string and a file name. insert adds one row, taking the
 * key from a sequence under Oracle, and then notifies BddTransport listeners. The three static
 * loaders run the same driver join with different filters and build a Vector of objects, and
 * exists checks whether a file name is already stored. write and read move one record to and from
 * a compact binary form: three bytes of packed date and user bits, then the file name bytes, with
 * write putting a three-byte header in front.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Objet metier pour les entrees de tables T_TELECHARGEMENT.
 */
public class CardDownload extends MainElement
{
	/**
	 * Same value that write emits as the first header byte, ahead of the two length bytes.
	 */
	public static final int OFFSET = 116;
	
	private Conducteur driver = null;
	private String downloadDate = null;
	private String fileName = null;
	private int userId;

	public CardDownload()
	{
		super();
	}

	/**
	 * date must be in JDBC timestamp form (yyyy-mm-dd hh:mm:ss) for insert to succeed, since
	 * insert parses it with Timestamp.valueOf.
	 */
	public CardDownload(Conducteur driver, int userId, String date, String fichier)
	{
		super();
		this.driver = driver;
		this.userId = userId;
		this.downloadDate = date;
		this.fileName = fichier;
	}
	
	public void affiche()
	{
		TimsLogger.debug("#CardDownload.affiche# file "+fileName+", date "+downloadDate);
	}
	
	public String getTelechargement()
	{
		return downloadDate;
	}
	
	public String getFichier()
	{
		return fileName;
	}

	public int getUserId()
	{
		return userId;
	}
	
	public Conducteur getDriver()
	{
		return driver;
	}
	
	/**
	 * Returns true only when the row is written. Any failure is caught and yields false, including
	 * a null driver or a date that Timestamp.valueOf rejects. The change event fires only after a
	 * successful update.
	 */
	public boolean insert()
	{
		 String sql="";
		 // The SGBDR system property, defaulting to mysql, selects the statement. Under Oracle the
		 // key comes from the GEN_T_TELECHARGEMENT sequence, under MySQL the key column is left
		 // out, and any other value leaves sql empty.
		 if (System.getProperty("SGBDR","mysql").equals("oracle"))
		 {
			 sql="INSERT INTO t_telechargement (CLE_TELECHARGEMENT ,CLE_CHAUFFEUR, CLE_USER, DATE_TELECHARGEMENT, NOM_FICHIER) VALUES (GEN_T_TELECHARGEMENT.nextval,?,?,?,?)";
		 }
		 if (System.getProperty("SGBDR","mysql").equals("mysql"))
		 {
			 sql="INSERT INTO t_telechargement (CLE_CHAUFFEUR, CLE_USER, DATE_TELECHARGEMENT, NOM_FICHIER) VALUES (?,?,?,?)";
		 }
		 try
		 {
			 // statement is the field inherited from MainElement and is overwritten by each call.
			 statement = this.getConnection().prepareStatement(sql);
			 statement.setObject(1, driver.getCleConducteur(), java.sql.Types.INTEGER);
			 statement.setObject(2, userId, java.sql.Types.INTEGER);
			 statement.setTimestamp(3, Timestamp.valueOf(downloadDate));
			 statement.setObject(4, fileName, java.sql.Types.VARCHAR);
	 		 statement.executeUpdate();
	 		 TimsLogger.debug("#CardDownload.insert# insertion effectuée : "+sql+" ("+
				 		driver.getCleConducteur()+","+
				 		userId+","+
				 		downloadDate+","+
				 		fileName+")");
	 		 statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_telechargement", Constants.ACTION_TYPE.CREATE));
			return true;
		 }
         catch (CommunicationsException ex) { BddTransport.getInstance().showTimeout(); }
		 catch(SQLException e) { e.printStackTrace(); }
		 catch(Exception e) { e.printStackTrace(); }
		 return false;
	}


	/**
	 * Builds the payload in a buffer, writes a header and then the payload to out, and returns the
	 * payload alone, or null if anything throws. The first 24 bits of the date bits plus the 11
	 * user bits become three bytes. read takes the user id from bits 13 to 23, so the date part
	 * must be 13 bits long for the two methods to agree.
	 */
	public byte[] write(OutputStream out) 
	{
		try
		{
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		    String activite = ConversionTime.dateStringToBinary(downloadDate);
		    // 11 bits for the user id, appended after the binary date
		    activite += Integer.toBinaryString(userId+(int)Math.pow(2,11)).substring(1);
		    for (int x=0;x<3;x++)
		    {
			    tmp.write(Integer.parseInt(activite.substring(x*8,(x+1)*8),2));
		    }
			// The file name is appended as raw bytes in the platform default charset; a null name
			// gives a 3-byte payload.
			if(fileName != null)
				tmp.write(fileName.getBytes());
			out.write(116);
			// Length header: a count byte of size/255+1, then the low byte of the size. A 20-byte
			// payload gives 1, 20 and a 300-byte payload gives 2, 44.
			out.write((byte) (tmp.size()/255+1));
			out.write((byte) tmp.size());
			tmp.writeTo(out);
			return tmp.toByteArray();
	    }
	    catch(Exception ex) 
		{
			TimsLogger.error("#CardDownload.write# "+ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Expects the payload without the three header bytes that write emits. Bytes 0 to 2 carry the
	 * date and user bits and the rest is the file name.
	 */
	public void read(byte fileBuffer[]) 
	{
		String tmp = "";
		for (int x=0;x<3;x++)
		{
			// Maps the signed byte to 0..255, adds 256 and drops the leading 1 to get exactly
			// eight bits. For example, byte -3 gives 253, then 509 = 111111101, kept as 11111101.
			tmp += Integer.toBinaryString(256+(fileBuffer[x]<0?((int) fileBuffer[x]+256):(int)   fileBuffer[x])).substring(1);
		    TimsLogger.debug("#CardDownload.read#"+(fileBuffer[x]<0?((int) fileBuffer[x]+256):(int)   fileBuffer[x])+" => "+tmp.substring(x*8));
		}
		// The whole 24-bit string, user bits included, is handed to binaryToDateString.
		downloadDate = ConversionTime.binaryToDateString(tmp);
		userId = Integer.parseInt(tmp.substring(13,24),2);
		// Decodes the whole buffer with the default charset and drops the first three characters.
		fileName = new String(fileBuffer).substring(3);
	}
	
	/**
	 * A zero key, or a null or empty date bound, disables that filter. The conditions are appended
	 * with AND to the ON clause of the inner join, which filters rows the same way a WHERE clause
	 * would. On any error the query is logged and the rows read so far are returned, so the result
	 * is never null.
	 */
	public static Vector<CardDownload> getTelechargement(int cleAgence,int cleConducteur,
			String dateDebut,String dateFin)
	{
		Vector<CardDownload> result = new Vector<CardDownload>() ;
		String sql="";
		try 
		{
			sql= "SELECT CLE_USER, c.CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, "+
                       BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "")+", NOM_FICHIER"+
                       " FROM "+"t_conducteur"+" c INNER JOIN "+"t_telechargement"+
                       " t ON c.CLE_CHAUFFEUR = t.CLE_CHAUFFEUR";
			if(cleAgence!=0)
				sql+=" AND CLE_AGENCE = " + cleAgence;
			if(cleConducteur!=0)
				sql+=" AND t.CLE_CHAUFFEUR = " + cleConducteur;
			if (dateDebut!=null && !dateDebut.equals(""))
				sql+=" AND DATE_TELECHARGEMENT >= " + BddTransport.getDateStringToSGBDR(dateDebut, false); 
			if (dateFin!=null && !dateFin.equals(""))
				sql+=" AND DATE_TELECHARGEMENT <= " + BddTransport.getDateStringToSGBDR(dateFin, false);
			// addRestriction receives the aliases c and t; its text is appended only when
			// non-empty.
			String restriction = BddTransport.addRestriction("c", "t");
			if(!restriction.equals(""))
				sql+=" AND " + restriction;
			sql+= " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DATE_TELECHARGEMENT";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				Conducteur tmp = new Conducteur(rs.getInt("CLE_CHAUFFEUR"),rs.getString("NOM_CONDUCTEUR"),rs.getString("PRENOM_CONDUCTEUR"));
				tmp.setCleAgence(rs.getInt("CLE_AGENCE"));
                tmp.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
				result.addElement(new CardDownload(tmp,rs.getInt("CLE_USER"),rs.getString("DATE_TELECHARGEMENT"),rs.getString("NOM_FICHIER")));
			}
			rs.close();
			stm.close();
		} 
		catch (CommunicationsException ex) { ex.printStackTrace(); BddTransport.getInstance().showTimeout(); }
		catch (Exception ex)
		{
			TimsLogger.error("getTelechargement()# sql = "+sql+" - "+ex.getMessage());
		}
		return result;
	}
	
	/**
	 * filters is inserted verbatim after WHERE, so it must be valid SQL using the aliases c and t;
	 * null or empty means no filter.
	 */
	public static Vector<CardDownload> loadList(String filters)
	{
		Vector<CardDownload> result = new Vector<CardDownload>() ;
		String sql="";
		
		try 
		{
			sql= "SELECT CLE_USER, c.CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, "+
                       BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "")+", NOM_FICHIER"+
                       " FROM "+"t_conducteur"+" c INNER JOIN "+"t_telechargement"+
                       " t ON c.CLE_CHAUFFEUR = t.CLE_CHAUFFEUR";
			
			if(filters != null && !filters.equals(""))
				sql+=" WHERE " + filters;
			sql+= " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DATE_TELECHARGEMENT";
			TimsLogger.error("loadList()# sql = "+sql);
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				Conducteur tmp = new Conducteur(rs.getInt("CLE_CHAUFFEUR"),rs.getString("NOM_CONDUCTEUR"),rs.getString("PRENOM_CONDUCTEUR"));
				tmp.setCleAgence(rs.getInt("CLE_AGENCE"));
                tmp.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
				result.addElement(new CardDownload(tmp,rs.getInt("CLE_USER"),rs.getString("DATE_TELECHARGEMENT"),rs.getString("NOM_FICHIER")));
			}
			rs.close();
			stm.close();
		} 
		catch (CommunicationsException ex) { ex.printStackTrace(); BddTransport.getInstance().showTimeout(); }
		catch (Exception ex)
		{
			TimsLogger.error("getAllTelechargement()# sql = "+sql+" - "+ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Uses the same join and order as the other loaders, with no filter and no addRestriction
	 * condition.
	 */
	public static Vector<CardDownload> getAllTelechargement()
	{
		Vector<CardDownload> result = new Vector<CardDownload>() ;
		String sql="";
		
		try 
		{
			sql= "SELECT CLE_USER, c.CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, "+
                       BddTransport.getDateSGBDRToString("DATE_TELECHARGEMENT", true, "")+", NOM_FICHIER"+
                       " FROM "+"t_conducteur"+" c INNER JOIN "+"t_telechargement"+
                       " t ON c.CLE_CHAUFFEUR = t.CLE_CHAUFFEUR";
			sql+= " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DATE_TELECHARGEMENT";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				Conducteur tmp = new Conducteur(rs.getInt("CLE_CHAUFFEUR"),rs.getString("NOM_CONDUCTEUR"),rs.getString("PRENOM_CONDUCTEUR"));
				tmp.setCleAgence(rs.getInt("CLE_AGENCE"));
                tmp.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
				result.addElement(new CardDownload(tmp,rs.getInt("CLE_USER"),rs.getString("DATE_TELECHARGEMENT"),rs.getString("NOM_FICHIER")));
			}
			rs.close();
			stm.close();
		} 
		catch (CommunicationsException ex) { ex.printStackTrace(); BddTransport.getInstance().showTimeout(); }
		catch (Exception ex)
		{
			TimsLogger.error("getAllTelechargement()# sql = "+sql+" - "+ex.getMessage());
		}
		return result;
	}
	/**
	 * Returns true when at least one row has this file name; errors are logged and give false.
	 */
	public static boolean exists(String fileName)
	{
		boolean toReturn = false;
		String sql="";
		try 
		{
			sql = "SELECT NOM_FICHIER FROM t_telechargement WHERE NOM_FICHIER=?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, fileName);
			ResultSet rs = stm.executeQuery();
			if(rs.next())
				toReturn = true;
			rs.close();
			stm.close();
		} 
		catch (CommunicationsException ex) { ex.printStackTrace(); BddTransport.getInstance().showTimeout(); }
		catch (Exception ex)
		{
			TimsLogger.error("exists()# sql = "+sql+" - "+ex.getMessage());
		}
		return toReturn;
	}
}

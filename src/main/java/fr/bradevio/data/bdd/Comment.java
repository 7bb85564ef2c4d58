/*
 * Maps rows of t_lien_jour_commass, a text linked to a driver key and a day, to objects that
 * insert, update or delete their own row and notify BddTransport listeners of each change. update
 * chooses between insert and updateValue from the id, where zero means the object is not yet
 * stored. write and read move the date and text to and from a binary form: two bytes of date bits
 * followed by the text bytes, with write putting a three-byte header in front.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.SQLException;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Objet metier pour les entrees de tables T_LIEN_JOUR_COMMASS.
 */
public class Comment extends MainElement 
{
	public static final int OFFSET = 117;
	
	/**
	 * Row key; 0 means the object has no stored row, which makes update call insert.
	 */
	private int id = 0; 
    private int driverId = 0;
    private String date = null;
    private String designation = null;
    private boolean mailed = false;
    
	public Comment()
	{
		super();
	}

    public Comment(int cle, int cleConducteur,String date, String designation, boolean mailed)
    {
        super();
        this.id = cle;
        this.driverId = cleConducteur;
        this.date = date;
        this.designation = designation;
        this.mailed = mailed;
    }
    
	public boolean insert() 
	{
		String sql = "";
		TimsLogger.info("#CardDownload.insert()");
		affiche();
		 // The SGBDR system property, defaulting to mysql, picks the statement. Oracle takes the
		 // key from the GEN_T_LIEN_JOUR_COMMASS sequence, and MySQL leaves the key column out.
		 if (System.getProperty("SGBDR","mysql").equals("oracle"))
		 {
			 sql = "INSERT INTO t_lien_jour_commass (CLE_LIEN_JOUR_COMMASS," +
			 		"CLE_CHAUFFEUR, DATE_JOUR, COMM_ASS) VALUES (GEN_T_LIEN_JOUR_COMMASS.nextval,?,?,?)";
		 }
		 if (System.getProperty("SGBDR","mysql").equals("mysql"))
		 {
			 sql = "INSERT INTO t_lien_jour_commass (CLE_CHAUFFEUR, DATE_JOUR, COMM_ASS) VALUES (?,?,?)";
		 }
		 try
		 {
			 statement = this.getConnection().prepareStatement(sql);
			 statement.setObject(1, driverId, java.sql.Types.INTEGER);
			 // date must be in yyyy-mm-dd form for java.sql.Date.valueOf; otherwise the generic
			 // catch returns false.
			 statement.setDate(2, java.sql.Date.valueOf(date));
			 statement.setObject(3, designation, java.sql.Types.VARCHAR);
	 		 statement.executeUpdate();
	 		 statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_lien_jour_commass",Constants.ACTION_TYPE.CREATE));
			return true;
		}
	 	catch (CommunicationsException ex) { BddTransport.getInstance().showTimeout();}
		catch(SQLException e) { e.printStackTrace(); }
		catch(Exception e) { e.printStackTrace(); }
		return false;
	}

	/**
	 * Writes all three columns for row id and returns true on success. Unlike insert, it catches
	 * only SQL exceptions, so a date that Date.valueOf rejects throws an IllegalArgumentException
	 * to the caller.
	 */
	public boolean updateValue()
	{
		String sql = "" ;
		sql = "UPDATE t_lien_jour_commass SET  CLE_CHAUFFEUR=? , DATE_JOUR=? , COMM_ASS=? WHERE CLE_LIEN_JOUR_COMMASS = ?" ;
		try 
		{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1,driverId, java.sql.Types.INTEGER);
			statement.setDate(2, java.sql.Date.valueOf(date));
			statement.setObject(3,designation, java.sql.Types.VARCHAR);
			statement.setObject(4,id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_lien_jour_commass",Constants.ACTION_TYPE.UPDATE));
			return true;
		} 
		catch (CommunicationsException ex) { BddTransport.getInstance().showTimeout();}
		catch(SQLException e) { e.printStackTrace(); }
		return false;
	}
	
	public boolean update()
	{
		if (id == 0) return insert();
		return updateValue();
	}
	
	/**
	 * Deletes by id and fires a DELETE event. A true result means the statement ran, not that a
	 * row was removed.
	 */
	public boolean delete() 
	{
		String sql = "DELETE FROM t_lien_jour_commass WHERE CLE_LIEN_JOUR_COMMASS=?";
		try 
		{
			statement=getConnection().prepareStatement(sql);
			statement.setObject(1,id);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_lien_jour_commass",Constants.ACTION_TYPE.DELETE));
			return true;
		}
		catch (CommunicationsException ex) { BddTransport.getInstance().showTimeout();}
		catch(SQLException e) { e.printStackTrace(); }
		return false;
	}

	public int getId() {
		return id;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public void affiche() 
	{
		TimsLogger.info("#Comment.affiche# "+designation);
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int cleConducteur) {
		this.driverId = cleConducteur;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isMailed() {
		return mailed;
	}

	public void setMailed(boolean mailed) {
		this.mailed = mailed;
	}

	/**
	 * Returns the payload without the header, or null if anything throws. The date bits plus three
	 * zero bits are cut into two bytes, and read expects exactly this two-byte prefix before the
	 * text.
	 */
	public byte[] write(OutputStream out) 
	{
		try
		{
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		    // binary date padded to 2 bytes
		    String activite = ConversionTime.dateStringToBinary(date)+"000";
		    for (int x=0;x<2;x++)
		    {
			    tmp.write(Integer.parseInt(activite.substring(x*8,(x+1)*8),2));
		    }
			if(designation != null)
				tmp.write(designation.getBytes());
			// The header is OFFSET, then size/255+1, then the low byte of the size, so a 10-byte
			// payload gives 117, 1, 10.
			out.write(Comment.OFFSET);
			out.write((byte) (tmp.size()/255+1));
			out.write((byte) tmp.size());
			tmp.writeTo(out);
			return tmp.toByteArray();
	    }
	    catch(Exception ex) 
		{
			TimsLogger.error("write()# "+" => "+ex);
			return null;
		}
	}
	
	/**
	 * Expects the payload without the header from write. The 16 bits, padding included, go to
	 * binaryToDateString, and the text is the default-charset decoding from the third character
	 * on.
	 */
	public void read(byte fileBuffer[]) 
	{
		String tmp = "";
		for (int x=0;x<2;x++)
		{
			tmp += Integer.toBinaryString(256+(fileBuffer[x]<0?((int) fileBuffer[x]+256):(int)   fileBuffer[x])).substring(1);
		    TimsLogger.debug("#Comment.read#"+(fileBuffer[x]<0?((int) fileBuffer[x]+256):(int)   fileBuffer[x])+" => "+tmp.substring(x*8));
		}
		date = ConversionTime.binaryToDateString(tmp);
		designation = new String(fileBuffer).substring(2);
	}
}

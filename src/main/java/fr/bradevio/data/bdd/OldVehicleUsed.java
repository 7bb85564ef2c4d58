/*
 * Maps one vehicle-use record between its fields, a row of t_prise_vehicule and a packed binary
 * record. update() picks insert() or updateValue() by whether cle is still 0, and insert() stores
 * the generated key in cle so later calls update that row. The database methods use the statement
 * field and getConnection() inherited from MainElement, fire a BddEvent on success and call
 * showTimeout() on a lost connection. write() packs the dates, kilometres and ioCounter into 13
 * bytes followed by source and plate, and read() decodes that layout. loadList() queries rows with
 * optional filters, and find() filters an already loaded list in memory.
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/*
 * 
 1 - 13 : periode de prise du véhicule 
 		3 : date debut
 		3 : date fin
 		21 bits : km debut
 		21 bits : km fin
 		14 bits : ioCounter
 14 : source
 15 - FIN : immatriculation véhicule
 */
public class OldVehicleUsed extends MainElement {
	/**
	 * Tag byte that write() emits before the length bytes to mark this record type.
	 */
	public final static int OFFSET= 121;
	public final static String table ="t_prise_vehicule";
	/**
	 * Values for source; write() stores source as one byte.
	 */
	public static int CARTE=0;
	public static int SCAN=2;
	
	/**
	 * Primary key in the table; 0 means the record has not been stored yet, which is what update()
	 * tests.
	 */
	private int cle=0;
	private int cleConducteur=0;
	private int cleVehicule=0;
	private String dateDebut=null;
	private String dateFin=null;
	private int kmDebut=0;
	private int kmFin=0;
	private int kmEffectue=0;
	private int source=0;
	private String nom=null;
	private String prenom=null;
	private String numeroCarte=null;
	private String immatriculation=null;
	private int ioCounter = 0;

	public OldVehicleUsed(){
	}
	
	/**
	 * Builds a partial record with driver, card and period only; vehicle, kilometres and source
	 * stay 0 until set.
	 */
	public OldVehicleUsed( int cleConducteur ,String nom,String prenom, String numeroCarte, String dateDebut,String dateFin){
		this.cleConducteur = cleConducteur;
		this.dateDebut=dateDebut;
		this.dateFin=dateFin;
		this.nom=nom;
		this.prenom=prenom;
		this.numeroCarte=numeroCarte;
	}
	
			
	/**
	 * Full constructor used by loadList() to rebuild a record from one result row; ioCounter is
	 * not stored in the table and stays 0.
	 */
	public OldVehicleUsed(int cle, int cleConducteur, int cleVehicule, String dateDebut, String dateFin, int kmDebut, int kmFin, int kmEffectue, String nom,
			String prenom, String numeroCarte, String immatriculation, int source) {
		super();
		this.cle = cle;
		this.cleConducteur = cleConducteur;
		this.cleVehicule = cleVehicule;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.kmDebut = kmDebut;
		this.kmFin = kmFin;
		this.kmEffectue = kmEffectue;
		this.nom = nom;
		this.prenom = prenom;
		this.numeroCarte = numeroCarte;
		this.immatriculation = immatriculation;
		this.source = source;
	}


	/**
	 * Inserts the record if it has no key yet, otherwise updates it.
	 */
	public boolean update() {
		if(cle==0){
			return insert();
		} else {			
			return updateValue(); 
		}
	}

		
	/**
	 * The SGBDR system property, "mysql" by default, selects the SQL: the oracle form fills CLE
	 * from a sequence, the mysql form leaves CLE to the database. The dates must be in
	 * Timestamp.valueOf format "yyyy-mm-dd hh:mm:ss"; otherwise it throws
	 * IllegalArgumentException, which neither catch block handles.
	 */
	public boolean insert() {
		boolean retour = false;

		String sql = "";
		if (System.getProperty("SGBDR","mysql").equals("oracle"))
			sql = "INSERT INTO t_prise_vehicule (CLE, CLE_CHAUFFEUR, CLE_VEHICULE,DATE_DEBUT, DATE_FIN, KM_DEBUT, KM_FIN, KM_EFFECTUE, NOM, PRENOM, NUMERO_CARTE, IMMATRICULATION, SOURCE)" +
					" VALUES (GEN_T_LIEN_JOUR_VEHICULE.nextval,?,?,?,?,?,?,?,?,?,?,?,?)";
		if (System.getProperty("SGBDR","mysql").equals("mysql"))
			sql = "INSERT INTO t_prise_vehicule (CLE_CHAUFFEUR, CLE_VEHICULE, DATE_DEBUT, DATE_FIN, KM_DEBUT, KM_FIN, KM_EFFECTUE, NOM, PRENOM, NUMERO_CARTE, IMMATRICULATION, SOURCE)" +
					" VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

		try {
			statement = getConnection().prepareStatement(sql, new String[]{"CLE"});
			statement.setObject(1,cleConducteur,Types.INTEGER);
			statement.setObject(2,cleVehicule,Types.INTEGER);		
			statement.setTimestamp(3, Timestamp.valueOf(dateDebut));
			statement.setTimestamp(4, Timestamp.valueOf(dateFin));
			statement.setObject(5, kmDebut, Types.INTEGER);
			statement.setObject(6, kmFin, Types.INTEGER);
			statement.setObject(7,kmEffectue,Types.INTEGER);
			statement.setObject(8,nom ,Types.VARCHAR);
			statement.setObject(9,prenom ,Types.VARCHAR);
			statement.setObject(10,numeroCarte ,Types.VARCHAR);
			statement.setObject(11,immatriculation ,Types.VARCHAR);
			statement.setObject(12,source,Types.INTEGER);
			// The generated key is read back into cle, so a later update() updates this row.
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next())
				cle = keys.getInt(1);
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
			retour = true;
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			affiche();
			e.printStackTrace();
		}finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retour;
	}

	// execute la mise a jour dans la base de donnee SGBDR
	public boolean updateValue() {
		boolean retour=false;
		if(cle==0){
			TimsLogger.debug("#PriseVehicule.update()#Error# clePrise to update == 0");
			return retour;
		}
		String sql = "UPDATE t_prise_vehicule SET  CLE_CHAUFFEUR=? , CLE_VEHICULE=? , DATE_DEBUT=? , DATE_FIN=? , KM_DEBUT=? , KM_FIN=? , KM_EFFECTUE= ? , NOM= ? , PRENOM= ? , NUMERO_CARTE= ? , IMMATRICULATION= ?,  SOURCE= ?  WHERE CLE=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,cleConducteur,Types.INTEGER);
			statement.setObject(2,cleVehicule,Types.INTEGER);		
			statement.setTimestamp(3, Timestamp.valueOf(dateDebut));
			statement.setTimestamp(4, Timestamp.valueOf(dateFin));
			statement.setObject(5, kmDebut, Types.INTEGER);
			statement.setObject(6, kmFin, Types.INTEGER);
			statement.setObject(7,kmEffectue,Types.INTEGER);		
			statement.setObject(8,nom ,Types.VARCHAR);
			statement.setObject(9,prenom ,Types.VARCHAR);
			statement.setObject(10,numeroCarte ,Types.VARCHAR);
			statement.setObject(11,immatriculation ,Types.VARCHAR);
			statement.setObject(12,source,Types.INTEGER);
			statement.setObject(13,cle,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.UPDATE));
			retour = true;
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retour;
	}

	/**
	 * Deletes this record and notifies the listeners.
	 */
	public boolean delete() {
		boolean retour = false;
		String sql = "DELETE FROM t_prise_vehicule WHERE CLE=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,cle,Types.INTEGER);
			statement.executeUpdate();
			statement.close();			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.DELETE));
			retour = true;
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return retour;
	}


	/**
	 * Display all data (debug information)
	 */
	public void affiche() {
		TimsLogger.info(cleVehicule+"("+immatriculation+") "+dateDebut+" => "+dateFin+" : "+kmDebut+" "+kmFin+" (ioCounter = "+ioCounter+")");
	}



	public int getCle() {
		return cle;
	}

	public void setCle(int cle) {
		this.cle = cle;
	}

	public int getCleConducteur() {
		return cleConducteur;
	}

	public void setCleConducteur(int cleConducteur) {
		this.cleConducteur = cleConducteur;
	}

	public int getCleVehicule() {
		return cleVehicule;
	}

	public void setCleVehicule(int cleVehicule) {
		this.cleVehicule = cleVehicule;
	}

	public String getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	public String getImmatriculation() {
		return immatriculation;
	}

	public void setImmatriculation(String immatriculation) {
		this.immatriculation = immatriculation;
	}

	public int getKmDebut() {
		return kmDebut;
	}

	public void setKmDebut(int kmDebut) {
		this.kmDebut = kmDebut;
		// Keeps kmEffectue equal to kmFin minus kmDebut. For example, kmFin 1250 then kmDebut 1000
		// gives 250; setting kmDebut first while kmFin is still 0 gives -1000 until kmFin is set.
		setKmEffectue(getKmFin()-getKmDebut());
	}

	public int getKmEffectue() {
		return kmEffectue;
	}

	public void setKmEffectue(int kmEffectue) {
		this.kmEffectue = kmEffectue;
	}

	public int getKmFin() {
		return kmFin;
	}

	public void setKmFin(int kmFin) {
		this.kmFin = kmFin;
		setKmEffectue(getKmFin()-getKmDebut());
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getNumeroCarte() {
		return numeroCarte;
	}

	public void setNumeroCarte(String numeroCarte) {
		this.numeroCarte = numeroCarte;
	}


	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getIoCounter() {
		return ioCounter;
	}

	public void setIoCounter(int ioCounter) {
		this.ioCounter = ioCounter;
	}
	
	/**
	 * Writes tag OFFSET, a byte (size/255)+1, the low byte of the payload size, then the payload,
	 * and returns the payload without those three header bytes. On any exception it logs and
	 * returns null.
	 */
	public byte []write(OutputStream out){		
		affiche();
		try {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			// The two dates take 24 bits each, so the kilometre fields start at bit 48, the offset
			// read() relies on.
			String activite = ConversionTime.dateStringToBinary(dateDebut,true);
			activite+=ConversionTime.dateStringToBinary(dateFin,true);
			// Adding 2^21 forces a 22-digit binary string, and dropping its leading 1 leaves a
			// zero-padded 21-bit field. For kmDebut 5 this gives 2097157, "1" plus twenty zeros
			// plus "101", then twenty zeros and "101" after the cut. A value at or above 2^21
			// yields a longer string and shifts every later field.
			activite+=Integer.toBinaryString(kmDebut+(int)Math.pow(2,21)).substring(1);
			activite+=Integer.toBinaryString(kmFin+(int)Math.pow(2,21)).substring(1);
			activite+=Integer.toBinaryString(ioCounter+(int)Math.pow(2,14)).substring(1);

			// 24+24+21+21+14 = 104 bits, exactly 13 bytes, each parsed from 8 binary digits.
			for(int x=0;x<13;x++)
				tmp.write(Integer.parseInt( activite.substring(x*8, (x+1)*8),2));


			tmp.write(source);
			tmp.write(immatriculation.getBytes());
			out.write(OFFSET);
			// For a 20-byte payload this writes 1 then 20; write(int) keeps only the low 8 bits of
			// the size.
			out.write((byte)((tmp.size()/255)+1));
			out.write((byte)tmp.size());
			tmp.writeTo(out);
			return tmp.toByteArray();
		} catch (Exception ex){
			TimsLogger.error("#OldVehicleUsed.write# "+ex);
			ex.printStackTrace();
		}
		return null;

	}	

	/**
	 * Expects the payload as returned by write(), with the 13 packed bytes at index 0 and no
	 * header bytes.
	 */
	public void read(byte[] fileBuffer) {
		String tmp="";
		for(int x=0;x<13;x++){
			// Converts each signed byte to 0..255, adds 256 and drops the leading digit to get
			// exactly 8 bits. For byte -1: 255, then 511, binary "111111111", cut to "11111111".
			tmp += Integer.toBinaryString(256+((fileBuffer[x]<0)?fileBuffer[x]+256:fileBuffer[x])).substring(1);
		}		
		dateDebut = ConversionTime.binaryToDateString(tmp,true);
		dateFin = ConversionTime.binaryToDateString(tmp.substring(24),true);
		kmDebut = Integer.parseInt(tmp.substring(48,69),2);
		kmFin = Integer.parseInt(tmp.substring(69,90),2);
		ioCounter = Integer.parseInt(tmp.substring(90,104),2);
		// Read as a signed byte, so a source above 127 would come back negative.
		source = fileBuffer[13];
		// Everything after byte 13 is decoded with the platform default charset as the plate.
		immatriculation = new String(fileBuffer).substring(14);
	}
	/**
	 * Each filter is appended as " AND ..." and the first five characters are cut off before
	 * WHERE, so any combination of filters gives valid SQL. With a begin date alone the truncated
	 * DATE_DEBUT must equal that day; with both dates the range is used.
	 */
	public static Vector<OldVehicleUsed> loadList(int driverId, int vehicleId,Date begin,Date end){
		Vector<OldVehicleUsed> toReturn = new Vector<OldVehicleUsed>();
		String sql = "SELECT * FROM t_prise_vehicule";
		String res ="";
		if (begin !=null){
			if (end !=null && !end.equals(""))
				res += " AND DATE_DEBUT BETWEEN ? AND ?";
			else 
				res += " AND "+BddTransport.getDateTruncation("DATE_DEBUT")+" =?";
		}

		if (vehicleId !=0){
			res += " AND CLE_VEHICULE = ?";

		}
		if (driverId !=0){
			res += " AND CLE_CHAUFFEUR = ?";

		}
		
		if (!res.equals("")) sql += " WHERE " + res.substring(5);
		sql += " ORDER BY DATE_DEBUT";
		PreparedStatement statement = null;
		try{
			statement = getConnection().prepareStatement(sql);
			int idx=1;
			// Parameters are bound in the same order the clauses were appended: begin, end,
			// vehicle, driver. Adding a filter means keeping both sequences in step.
			if (begin !=null){
				// setDate binds only the calendar day, with no time of day.
				statement.setDate(idx++,new java.sql.Date(begin.getTime()));
			}
			// the end date only has a placeholder when a begin date is given
			if (begin !=null && end !=null){
				statement.setDate(idx++,new java.sql.Date(end.getTime()));
			}			
			if (vehicleId !=0){
				statement.setObject(idx++,vehicleId,Types.INTEGER);
			}			
			if (driverId !=0){
				statement.setObject(idx++,driverId,Types.INTEGER);

			}
			TimsLogger.debug("#OldVehicleUsed.loadList()# sql = "+sql+" returns "+toReturn.size()+" entries");
			ResultSet rs = statement.executeQuery();
			while (rs.next()){
				toReturn.add(new OldVehicleUsed(rs.getInt("CLE"), rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_VEHICULE"), 
						BddTransport.getDateSGBDRToString(rs.getString("DATE_DEBUT"),true,null), BddTransport.getDateSGBDRToString(rs.getString("DATE_FIN"),true,null),
						rs.getInt("KM_DEBUT"), rs.getInt("KM_FIN"), rs.getInt("KM_EFFECTUE"), rs.getString("NOM"),
						rs.getString("PRENOM"),rs.getString("NUMERO_CARTE"),rs.getString("IMMATRICULATION"), rs.getInt("SOURCE")));
			}
			TimsLogger.debug("#OldVehicleUsed.loadList()# returns "+toReturn.size()+" entries");
			statement.close();
		}catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;	
	}
	
	public static Vector<OldVehicleUsed> find (Vector<OldVehicleUsed> toSearch,int driverId, Date date){
		Vector<OldVehicleUsed> toReturn = new Vector<OldVehicleUsed>();
		for (OldVehicleUsed de : toSearch){
			// Each record's start date is truncated before comparison with equals, so the caller
			// must pass a date truncated the same way or nothing matches.
			if (ConversionTime.dateTruncate(ConversionTime.stringToDate(de.getDateDebut(),"yyyy-MM-dd HH:mm:ss")).equals(date) && de.getCleConducteur()==driverId)
				toReturn.add(de);
		}			
		return toReturn;
	}
	
}

/*
 * Holds one conflict record for a driver and moves it between a row in t_conflit, a packed 10-byte
 * binary record and the in-memory fields. insert binds the fields to a prepared INSERT chosen by
 * the SGBDR system property and notifies BddTransport listeners only after the row is written.
 * write packs three dates, two km counts, the handled flag and two user keys into an 80-bit
 * string, cuts it into bytes and sends a three-byte header before them. read parses the same bit
 * layout back into the fields.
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

public class Conflit extends MainElement {

	/**
	 * <Le nom de la table dans la base><br/>
	 */
	public final static String table = "t_conflit";	
	/**
	 * Marker value that write() sends as the first header byte, ahead of the two length bytes.
	 */
	public static final int OFFSET=129;
	private int cle = 0;
	/**
	 * cleUser and cleTraitant each get an 8-bit slot in write(), so only 0 to 255 survive a round
	 * trip through read(); cleConducteur is bound by insert but not packed by write().
	 */
	private int cleConducteur=0, cleUser=0,cleTraitant=0;
	private String nomConducteur = "", prenomConducteur="", agence = "";
	/**
	 * The three date strings go through java.sql.Date.valueOf in insert, so they must be in
	 * yyyy-mm-dd form there; the empty default makes valueOf throw and insert return false.
	 */
	private String dateConflit = "";
	private String dateCreation = "";
	private String dateProcession = "";
	
	private boolean traite=false;
	/**
	 * Each km value fills an 11-bit slot in write(), so only values from 0 to 2047 keep the
	 * layout.
	 */
	private int kmAnalyse=0,kmBase=0;

	public Conflit() {
		super();
	}

	/**
	 * Constructeur
	 */
		
	public Conflit(	int cle,
					int cleConducteur,
					int cleUser,
					int cleTraitant,
					String nomConducteur, 
					String prenomConducteur,
					String agence,
					String dateConflit,
					String dateCreation,
					String dateProcession,
					int kmAnalyse,
					int kmBase,
					boolean traite) {
		super();
		this.cle=cle;
		this.cleUser=cleUser;
		this.cleConducteur=cleConducteur;
		this.nomConducteur=nomConducteur;
		this.cleTraitant=cleTraitant;
		this.prenomConducteur=prenomConducteur;
		this.agence=agence;		
		this.dateConflit=dateConflit;
		this.dateCreation=dateCreation;
		this.dateProcession=dateProcession;
		this.traite=traite;
		this.kmAnalyse=kmAnalyse;
		this.kmBase=kmBase;
	}	
	/**
	 * @return agence
	 */
	public String getAgence() {
		return agence;
	}
		/**
	 * @param agence
	 */
	public void setAgence(String agence) {
		this.agence = agence;
	}

	/**
	 * @return cle
	 */
	public int getCle() {
		return cle;
	}

	/**
	 * @param cle
	 */
	public void setCle(int cle) {
		this.cle = cle;
	}

	public int getCleConducteur() {
		return cleConducteur;
	}

	public void setCleConducteur(int cleConducteur) {
		this.cleConducteur = cleConducteur;
	}
	/**
	 * @return dateConflit
	 */
	public String getDateConflit() {
		return dateConflit;
	}

	/**
	 * @param dateConflit
	 */
	public void setDateConflit(String dateConflit) {
		this.dateConflit = dateConflit;
	}

	/**
	 * @return nomConducteur
	 */
	public String getNomConducteur() {
		return nomConducteur;
	}

	/**
	 * @param nomConducteur
	 */
	public void setNomConducteur(String nomConducteur) {
		this.nomConducteur = nomConducteur;
	}
	/**
	 * @return prenomConducteur
	 */
	public String getPrenomConducteur() {
		return prenomConducteur;
	}

	/**
	 * @param prenomConducteur
	 */
	public void setPrenomConducteur(String prenomConducteur) {
		this.prenomConducteur = prenomConducteur;
	}
	
	public boolean isTraite() {
		return traite;
	}

	public void setTraite(boolean traite) {
		this.traite = traite;
	}
	
	public int getKmAnalyse() {
		return kmAnalyse;
	}

	public void setKmAnalyse(int kmAnalyse) {
		this.kmAnalyse = kmAnalyse;
	}

	public int getKmBase() {
		return kmBase;
	}

	public void setKmBase(int kmBase) {
		this.kmBase = kmBase;
	}
	public int getCleTraitant() {
		return cleTraitant;
	}

	public void setCleTraitant(int cleTraitant) {
		this.cleTraitant = cleTraitant;
	}
	/**
	 * @return dateCreation
	 */
	public String getDateCreation() {
		return dateCreation;
	}

	/**
	 * @param dateCreation
	 */
	public void setDateCreation(String dateCreation) {
		this.dateCreation = dateCreation;
	}
	
	/**
	 * @return dateProcession
	 */
	public String getDateProcession() {
		return dateProcession;
	}

	/**
	 * @param dateProcession
	 */
	public void setDateProcession(String dateProcession) {
		this.dateProcession = dateProcession;
	}	
	/**
	 * <Insere une entree dans la base><br/>
	 */
	public boolean insert() {
		// Stays empty when SGBDR is neither oracle nor mysql; the property defaults to mysql when
		// unset.
		String sql = "";
		TimsLogger.debug("#Conflit.insert()");
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// Oracle takes the key from the GEN_T_CONFLIT sequence inside the SQL text, so its
			// nine placeholders line up with the mysql form and the bindings below serve both.
			sql = "INSERT INTO " + table+" (CLE_CONFLIT,CLE_CHAUFFEUR, DATE_CONFLIT, KM_BASE, KM_ANALYSE,CLE_USER, CLE_TRAITANT,TRAITE,DATE_CREATION,DATE_PROCESSION) VALUES (GEN_T_CONFLIT.nextval,?,?,?,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO " + table+" (CLE_CHAUFFEUR, DATE_CONFLIT, KM_BASE, KM_ANALYSE,CLE_USER, CLE_TRAITANT,TRAITE,DATE_CREATION,DATE_PROCESSION) VALUES (?,?,?,?,?,?,?,?,?)";
			
		}
		try {
			statement = getConnection().prepareStatement(sql);
			// Nom, prenom and agence are not stored by this insert.
			statement.setObject(1, cleConducteur, java.sql.Types.INTEGER);
			statement.setDate(2, java.sql.Date.valueOf(dateConflit));
			statement.setObject(3, kmBase, java.sql.Types.INTEGER);
			statement.setObject(4, kmAnalyse, java.sql.Types.INTEGER);
			statement.setObject(5, cleUser, java.sql.Types.INTEGER);
			statement.setObject(6, cleTraitant, java.sql.Types.INTEGER);
			statement.setObject(7, traite?1:0, java.sql.Types.INTEGER);
			statement.setDate(8, java.sql.Date.valueOf(dateCreation));
			statement.setDate(9, java.sql.Date.valueOf(dateProcession));
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Ecrit le conflit sous forme binaire (80 bits) precede de l'entete.
	 */
	public byte[] write(OutputStream out) {		
		try{
			
			// Payload is built apart from out so its size can go into the header before the bytes.
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			String activite="";
			// read() takes the dates at bits 0, 13 and 26, so each conversion is expected to yield
			// 13 bits.
			activite = ConversionTime.dateStringToBinary(dateConflit);					
			activite+=ConversionTime.dateStringToBinary(dateCreation);
			activite+=ConversionTime.dateStringToBinary(dateProcession);
			
			// Adding 2^11 forces a leading 1 that substring(1) drops, zero-padding to 11 bits:
			// kmAnalyse 5 gives 2053, binary 100000000101, kept as 00000000101. A value of 2048 or
			// more yields 12 or more bits and shifts every later field.
			activite+=Integer.toBinaryString(kmAnalyse+(int)Math.pow(2,11)).substring(1);
			activite+=Integer.toBinaryString(kmBase+(int)Math.pow(2,11)).substring(1);
			// Three flag bits keep the total at 80; read() looks only at the first of them.
			activite+=(traite?"100":"000");
			// Same padding with 2^8 for the 8-bit keys: cleUser 3 gives 259, binary 100000011,
			// kept as 00000011.
			activite+=Integer.toBinaryString(cleUser+(int)Math.pow(2,8)).substring(1);
			activite+=Integer.toBinaryString(cleTraitant+(int)Math.pow(2,8)).substring(1);
			
			// Cuts the 80 bits into 10 bytes, most significant bit first; parseInt yields 0 to 255
			// and write keeps the low 8 bits.
			for(int x=0;x<10;x++){
				tmp.write( Integer.parseInt(activite.substring(x*8,(x+1)*8),2));		
			}
			
			out.write(OFFSET);
			
			// Header after OFFSET: a block count of size/255 + 1, then the size's low byte; for
			// the 10-byte payload this gives 1 and 10.
			out.write((byte)((tmp.size()/255)+1));
			out.write((byte) tmp.size());
			tmp.writeTo(out);
			// Returns the payload without the header; null means a conversion or a stream write
			// threw.
			return tmp.toByteArray();
			} catch (Exception ex) {
				TimsLogger.error("write()# error => "+ex.getMessage());
			}
		return null;
	}
	
	/**
	 * Relit les 10 octets ecrits par write().
	 */
	public void read(byte[] fileBuffer){
		String tmp="";
		// fileBuffer is read from index 0, so it must start at the payload, past the three header
		// bytes write() sends, and hold at least 10 bytes.
		for(int x=0;x<10;x++){
			// Maps the signed byte to 0..255, adds 256 for a leading 1 and drops it, giving
			// exactly 8 digits: byte -1 becomes 255, then 511, binary 111111111, kept as 11111111.
			tmp+=Integer.toBinaryString((256 + (fileBuffer[x] <0 ? fileBuffer[x] + 256 : (int) fileBuffer[x]))).substring(1);			
			
			TimsLogger.debug("#Conflit.read#"+((fileBuffer[x] <0 ? fileBuffer[x] + 256 : (int) fileBuffer[x]))+" => "+tmp.substring(x*8));
		}
		dateConflit = ConversionTime.binaryToDateString(tmp);	
		dateCreation = ConversionTime.binaryToDateString(tmp.substring(13));
		dateProcession = ConversionTime.binaryToDateString(tmp.substring(26));
		
		// Bits 39 to 49 and 50 to 60 mirror the two 11-bit km slots.
		kmAnalyse = Integer.parseInt(tmp.substring(39,50),2);
		kmBase = Integer.parseInt(tmp.substring(50,61),2);	
		// Only bit 61 is checked, the first of the three flag bits.
		traite = tmp.substring(61,62).equals("1")?true:false;
		
		// Bits 62 and 63 are skipped; the two 8-bit keys fill bits 64 to 79.
		cleUser = Integer.parseInt(tmp.substring(64,72),2);
		cleTraitant = Integer.parseInt(tmp.substring(72,80),2);	
		
	}
	

}

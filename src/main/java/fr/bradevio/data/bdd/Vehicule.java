/*
 * Maps rows of the t_vehicule table to objects and back through JDBC prepared statements,
 * switching the SQL between MySQL and Oracle forms on the SGBDR system property. Instance loaders
 * fill the fields of an existing object from one query. Static loaders build lists and keep a
 * lazily filled static cache that the lookup helpers search. The compareAndUpdate family changes
 * fields in memory, stores the change text as a Tracking row, and then runs the full-row update;
 * the writers fire a BddEvent so listeners can refresh. Each vehicle owns a data directory whose
 * path contains its agency, registration and key, so insert creates it once the key is known and
 * compareAndUpdate moves it when the agency or registration changes. write and read carry a subset
 * of the fields in a separate byte layout.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

/**
 * Classe de récupération des données Véhicule en base de données
 */

public class Vehicule extends MainElement implements ElementArbre, MultiBoxItem {

	/**
	 * Table name spliced into every SQL text here, and also passed to getAllFields' date
	 * conversions.
	 */
	public final static String table = "t_vehicule";
	/**
	 * Marker value written first by write and checked by read; read returns at once, leaving every
	 * field unchanged, when the byte at the given offset differs from it.
	 */
	public static final int OFFSET = 48;
	/**
	 * Default day limit for getStatus when the system property vehicle.orange.threshold is absent:
	 * more than 60 days since the last download gives status 1.
	 */
	public static final int STATUS_ORANGE 	= 60; 	//  2 mois
	/**
	 * Default day limit when vehicle.red.threshold is absent: more than 90 days gives status 2,
	 * which takes priority over status 1.
	 */
	public static final int STATUS_ROUGE 	= 90;	//  3 mois

	/**
	 * Static cache shared by every caller, filled by the first getList call with loadList() and
	 * replaced by setList. Null means it is rebuilt on the next getList call. No method in this
	 * class refreshes it after insert, update or delete.
	 */
	public static Vector<Vehicule> fullList = null;

	/**
	 * Primary key. Zero means no stored row is known yet: insert tests for 0 to decide whether to
	 * fall back on loadId, and registrationExists treats a nonzero key as found.
	 */
	private int cleVehicule = 0;
	private int agencyId 	= 0;
	private String designation = null;
	private String registrationNumber = null;
	private String identificationNumber ;
	private String brand = null;
	private String category = null;
	/**
	 * Dates are held as text and converted with getDateToSGBD when written and getDateFromSGBD
	 * when read.
	 */
	private String dateEntree = null;
	private String dateSortie = null;
	private String comment = null;
	private boolean archive = false;
	/**
	 * Filled only by loadGroupedWithFilter, from a COUNT over joined t_etalonnage rows, and by
	 * read. write sends it as a single byte.
	 */
	private int nbEtalonnage;	//Nombre d'etalonnages
	/**
	 * getStatus parses this value with the pattern yyyy-MM-dd. update writes it through
	 * Timestamp.valueOf.
	 */
	private String dateTelechargement;
	private String dateTechnical 	= null;
	private Date guarantee 			= null;
	private String owner 			= null;
	private Date locationLimit 		= null;
	private int locationKm 			= 0;
	private float locationPrice 	= 0;
	private int averageDailyKm 		= 0;
	private int lastKnownKm 		= 0;
	private int typeId 				= 0;
	private int affectationId 		= 0;
	private int bodyId 				= 0;
	private int modelId 			= 0;
	private int analyticCodeId		= 0;
	/**
	 * Only update and the loaders touch this column; insert's column list does not include it.
	 */
	private float targetConsumption = 0; 	// objectif constructeur unité en L/100Km
	private String vuBrand 			= null;
	private String vuVersion 		= null;

	/**
	 * Light form used by loadList, which then fills the remaining fields through setters.
	 */
	public Vehicule(int cleVehicule, int cleAgence,
			String immatriculation, String designation, String marque, String famille){
		this.cleVehicule = cleVehicule;
		this.registrationNumber = immatriculation;
		this.designation = designation;
		this.brand = marque;
		this.category = famille;
		this.agencyId = cleAgence;
	}

	public Vehicule(int cleVehicule, int cleAgence,
			String immatriculation, String designation) {
		this.cleVehicule = cleVehicule;
		this.registrationNumber = immatriculation;
		this.designation = designation;
		this.agencyId = cleAgence;
	}

	/**
	 * Sets the descriptive and date fields but leaves every numeric reference field at 0.
	 */
	public Vehicule(int cleVehicule, String designation, String immatriculation, String marque,
			String famille, String dateEntree, String dateSortie, String remarque, int cleAgence, String dateTechnical){

		this.cleVehicule = cleVehicule;
		this.designation = designation;
		this.registrationNumber = immatriculation;
		this.brand = marque;
		this.category = famille;
		this.dateEntree = dateEntree;
		this.dateSortie = dateSortie;
		this.comment = remarque;
		this.agencyId = cleAgence;
		this.dateTechnical = dateTechnical;
	}

	/**
	 * Blank instance, filled later by one of the load methods; registrationExists relies on its
	 * key starting at 0.
	 */
	public Vehicule(){}

	/**
	 * Loads at once from the database, looking only at non-archived rows. When nothing matches,
	 * the fields keep their defaults and the key stays 0.
	 */
	public Vehicule(String immatriculation){
		this.loadByImmat(immatriculation, false);
	}

	/**
	 * Form used by getDownloadBefore, which sets the agency afterwards.
	 */
	public Vehicule(String designation, String immatriculation, String dernierTelechargement){
		this.designation = designation;
		this.registrationNumber = immatriculation;
		this.dateTelechargement = dernierTelechargement;
	}

	public Vehicule(int cle, String immat, String design, String date, boolean archive){
		this.cleVehicule = cle;
		this.registrationNumber = immat;
		this.designation = design;
		this.archive = archive;
		this.dateTelechargement = date;
	}

	/**
	 * Two vehicles are equal only when both the key and the registration text match. The other
	 * object's registration is dereferenced, so it must not be null.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Vehicule)) return false;
		if (((Vehicule)o).getRegistrationNumber().equals(this.registrationNumber) && (((Vehicule)o).getCle() == this.cleVehicule)) return true;
		return false;
	}

	public String toString(){
		// The suffix is added only for a non-empty designation. For example, "AB123" with
		// designation "Truck" gives "AB123 - Truck", while an empty designation gives just
		// "AB123".
		return  this.registrationNumber +
		((this.designation!= null && !this.designation.equals(""))?
				" - "+this.designation:"");
	}

	@Override
	public String getLibelle() {
		// Builds the same text as toString and also logs it at debug level.
		TimsLogger.debug("#Vehicle.getLibelle# " + this.registrationNumber+" "+this.designation);
		return  this.registrationNumber +
			   ((this.designation!= null && !this.designation.equals(""))? " - "+this.designation:"");
	}
	/**
	 * retourne le statut du véhicule en fonction
	 * de sa date de téléchargement
	 * @return
	 */
	public int getStatus(){
		TimsLogger.debug("#Vehicule.getStatus# Date Téléchargement " + dateTelechargement);
		
		// Status codes: 5 for archived, checked first so it wins over any date; 4 for never
		// downloaded (null, empty or the 1970-01-01 date); then 0, 1 or 2 by age.
		if(archive)return 5;
		if(dateTelechargement == null || dateTelechargement.startsWith("1970-01-01") || dateTelechargement.equals("")){
			return 4;
		}
		else{
			// Today is formatted with the same pattern so both dates reach getNbJourBetween in one
			// form.
			String day = ConversionTime.dateToString(new Date(), "yyyy-MM-dd");
			int numberOfDaySinceLastDownload = ConversionTime.getNbJourBetween(dateTelechargement, day, "yyyy-MM-dd");
			// Both limits are read on every call. A non-integer property value makes
			// Integer.parseInt throw NumberFormatException. Example with the defaults: 75 days
			// exceeds 60 but not 90, giving 1; exactly 90 days also gives 1, because the test is
			// strict.
			if (numberOfDaySinceLastDownload > Integer.parseInt(System.getProperty("vehicle.orange.threshold",String.valueOf(STATUS_ORANGE)))){ 
				if (numberOfDaySinceLastDownload > Integer.parseInt(System.getProperty("vehicle.red.threshold", String.valueOf(STATUS_ROUGE)))) return 2;
				return 1;
			}
			return 0;
		}

	}

	public int getId() {return this.getCleVehicule();}
	/**
	 * getId and getCle both return the key; getCode returns the designation, the column that
	 * loadByCode searches.
	 */
	public int getCle() {return this.getCleVehicule();}
	public String getCode() { return this.getDesignation(); }

	public int getAgencyId() {return agencyId;}
	public void setAgencyId(int cleAgence) {agencyId = cleAgence;}

	public int getCleVehicule() {return cleVehicule;}
	public void setCleVehicule(int cleVehicule) {this.cleVehicule = cleVehicule;}

	public String getComment() {return comment;}
	public void setComment(String commentaire) {this.comment = commentaire;}

	public String getDateTelechargement() {	return dateTelechargement;}
	public void setDateTelechargement(String dateTelechargement) {this.dateTelechargement = dateTelechargement;}

	public String getDesignation() {return designation;}
	public void setDesignation(String designation) {this.designation = designation;}

	public String getCategory() {return category;}
	public void setCategory(String famille) {this.category = famille;}

	public String getRegistrationNumber() {return registrationNumber;}
	public void setRegistrationNumber(String immatriculation) {this.registrationNumber = immatriculation;}

	public String getBrand() {return brand;}
	public void setBrand(String marque) {this.brand = marque;}

	public boolean isArchive() {return archive;}
	public void setArchive(boolean archive) {this.archive = archive;}

	public String getDateEntree() {return dateEntree;}
	public void setDateEntree(String dateEntree) {this.dateEntree = dateEntree;}

	public String getDateSortie() {return dateSortie;}
	public void setDateSortie(String dateSortie) {this.dateSortie = dateSortie;}

	public int getNbEtalonnage() { return nbEtalonnage;	}
	public void setNbEtalonnage(int nbEtalonnage) {	this.nbEtalonnage = nbEtalonnage; }

	public String getIdentificationNumber() {	return identificationNumber;	}
	public void setIdentificationNumber(String identificationNumber) {	this.identificationNumber = identificationNumber; }

	public Date getGuarantee() {return guarantee;}
	public void setGuarantee(Date guarantee) {this.guarantee = guarantee;}

	public String getDateTechnical() {return dateTechnical;	}
	public void setDateTechnical(String dateTechnical) {this.dateTechnical = dateTechnical;}

	public String getOwner() {return owner;	}
	public void setOwner(String owner) {this.owner = owner;	}

	public Date getLocationLimit() {return locationLimit; }
	public void setLocationLimit(Date locationLimit) {this.locationLimit = locationLimit;}

	public int getLocationKm() {return locationKm;}
	public void setLocationKm(int locationKm) {this.locationKm = locationKm;	}

	public float getLocationPrice() {return locationPrice;}
	public void setLocationPrice(float locationPrice) {	this.locationPrice = locationPrice;	}

	public int getAverageDailyKm() {return averageDailyKm;}
	public void setAverageDailyKm(int averageDailyKm) {	this.averageDailyKm = averageDailyKm;}

	public int getLastKnownKm() {return lastKnownKm;}
	public void setLastKnownKm(int lastKnownKm) {this.lastKnownKm = lastKnownKm;}

	public int getTypeId() {return typeId;}
	public void setTypeId(int typeId) {	this.typeId = typeId;}

	public int getAffectationId() {return affectationId;}
	public void setAffectationId(int affectationId) {this.affectationId = affectationId;}

	public int getBodyId() {return bodyId;}
	public void setBodyId(int bodyId) {	this.bodyId = bodyId;}

	public int getModelId() {return modelId;}
	public void setModelId(int modelId) {this.modelId = modelId;}

	public int getAnalyticCodeId() {return analyticCodeId;}
	public void setAnalyticCodeId(int analyticCodeId) {	this.analyticCodeId = analyticCodeId;}

	public float getTargetConsumption() {return targetConsumption;}
	public void setTargetConsumption(float objectif) {this.targetConsumption = objectif;}

	public String getVuBrand() {return vuBrand;}
	public void setVuBrand(String vuBrand) {this.vuBrand = vuBrand;	}

	public String getVuVersion() {return vuVersion;}
	public void setVuVersion(String vuVersion) {this.vuVersion = vuVersion;	}

	/**
	 * retourne le nom du répertoire correspondant
	 * aux données du véhicule
	 * @return
	 */
	public String getDataDirName(){
		// Same as getDataDirName(true): the path ends with a separator.
		return getDataDirName(true);
	}

	/**
	 * retourne le nom du répertoire correspondant
	 * aux données du véhicule
	 * @param withLastSeparator
	 * @return
	 */
	public String getDataDirName(boolean withLastSeparator){
		String separator = "/";
		// The separator is "/" when the URL system property is set, and a backslash otherwise.
		if (System.getProperty("URL") == null) separator = "\\";
		// Example: company base "fleet", agency 3, registration AB123, key 17 gives fleet\3\AB123
		// - 17\ on the backslash branch. A null registration gives fleet\3\ - 17\. Because the
		// agency, registration and key all appear in the path, changing any of them means moving
		// the directory.
		return (BddTransport.getInstance().getCompany().getNomBase()+ separator+
				this.agencyId + separator +
				(this.registrationNumber == null ? "" :	this.registrationNumber) + " - " + this.cleVehicule +(withLastSeparator?separator:""));
	}
	

	/**
	 * Writes a new row and obtains its key before creating the data directory, since the directory
	 * name contains the key. The Tracking row, event and VehicleUsed call follow. Returns false on
	 * any SQLException, and the directory is not created in that case.
	 */
	public boolean insert(){

		boolean retour = false;	
		String sql = "";			

		TimsLogger.debug("#Vehicule.insert()");

		try{
			// With SGBDR=oracle the key comes from the sequence inside the VALUES list. With MySQL
			// (also the default) the key comes from the auto-increment, read back through
			// RETURN_GENERATED_KEYS.
			if (System.getProperty("SGBDR","mysql").equals("oracle")){
				sql = "INSERT INTO " +table + " (CLE_VEHICULE, N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE," +
						" FAMILLE,  DATE_ENTREE, DATE_SORTIE, MARQUE, COMMENTAIRE, ARCHIVAGE, CLE_AGENCE, GUARANTEE, DATE_TECHNICAL," +
						" OWNER, LOCATION_LIMIT, LOCATION_KM, LOCATION_PRICE, DAILY_KM, TYPE_ID, AFFECTATION_ID, BODY_ID, MODEL_ID," +
						" ANALYTIC_CODE_ID, VU_BRAND, VU_VERSION, LAST_KNOWN_KM)"+
						" VALUES (GEN_T_VEHICULE.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// statement is an object field, not a local, so insert, update, updateTechnical,
				// delete and getLastDay on one object all reuse it. Each closes it in its finally
				// block.
				statement = this.getConnection().prepareStatement(sql);
			}
			if (System.getProperty("SGBDR","mysql").equals("mysql")){
				sql = "INSERT INTO " +table + " (N_IMMATRICULATION, IDENTIFICATION, DESIGNATION_VEHICULE, FAMILLE, DATE_ENTREE,  DATE_SORTIE," +
			    		" MARQUE, COMMENTAIRE, ARCHIVAGE, CLE_AGENCE, GUARANTEE, DATE_TECHNICAL, " +
			    		" OWNER, LOCATION_LIMIT, LOCATION_KM, LOCATION_PRICE, DAILY_KM, TYPE_ID, AFFECTATION_ID, BODY_ID, MODEL_ID," +
			    		" ANALYTIC_CODE_ID, VU_BRAND, VU_VERSION, LAST_KNOWN_KM)"+
			    		" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				statement = this.getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			}
			

			statement.setObject(1, this.registrationNumber,Types.VARCHAR);
			statement.setObject(2, this.identificationNumber,Types.VARCHAR);
			statement.setObject(3, this.designation,Types.VARCHAR);
			statement.setObject(4, this.category,Types.VARCHAR);
			// The parameter indices differ by one between the two SQL texts only in the column
			// list; the bound positions 1 to 25 match both statements because Oracle puts the
			// sequence in the VALUES list and not as a placeholder.
			statement.setDate(5, java.sql.Date.valueOf(getDateToSGBD(this.dateEntree)));
			statement.setDate(6,java.sql.Date.valueOf(getDateToSGBD(this.dateSortie)));
			statement.setObject(7, this.brand,Types.VARCHAR);
			statement.setObject(8, this.comment,Types.VARCHAR);
			// The boolean is bound as an integer column, which is what the ARCHIVAGE=0 and
			// ARCHIVAGE=1 filters in the loaders compare against.
			statement.setObject(9, this.archive,Types.INTEGER);
			statement.setObject(10, this.agencyId,Types.INTEGER);
			// A missing guarantee becomes SQL NULL; otherwise its millisecond time is cut to a SQL
			// date.
			statement.setDate(11, this.guarantee == null ? null : new java.sql.Date(this.guarantee.getTime()));
			// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text, so getDateToSGBD must return
			// that form. An IllegalArgumentException is not caught by the handlers below; it
			// leaves insert after the finally block has closed the statement.
			statement.setDate(12, java.sql.Date.valueOf(getDateToSGBD(dateTechnical)));
			statement.setObject(13, this.owner,Types.VARCHAR);
			statement.setDate(14, this.locationLimit == null ? null : new java.sql.Date(this.locationLimit.getTime()));
			statement.setObject(15, this.locationKm,Types.INTEGER);
			statement.setObject(16, this.locationPrice,Types.FLOAT);
			statement.setObject(17, this.averageDailyKm,Types.INTEGER);
			statement.setObject(18, this.typeId,Types.INTEGER);
			statement.setObject(19, this.affectationId,Types.INTEGER);
			statement.setObject(20,	this.bodyId,Types.INTEGER);
			statement.setObject(21,	this.modelId,Types.INTEGER);
			statement.setObject(22,	this.analyticCodeId,Types.INTEGER);
			statement.setObject(23,	this.vuBrand,Types.VARCHAR);
			statement.setObject(24,	this.vuVersion,Types.VARCHAR);
			statement.setObject(25,	this.lastKnownKm,Types.INTEGER);
			statement.executeUpdate();	
			
			// Generated keys are read only on MySQL. On Oracle the key stays 0 for a new object,
			// and the fallback below supplies it.
			if (System.getProperty("SGBDR","mysql").equals("mysql")){
				ResultSet rs = statement.getGeneratedKeys();
				if (!rs.next()) {
					TimsLogger.debug("#Vehicule.insert# no auto generated key availaible");
				} else { 
					TimsLogger.debug("#Vehicule.insert# auto generated key value = "+rs.getInt(1));
					this.cleVehicule = rs.getInt(1);  
				}
				rs.close();
			}
			// Fallback lookup by registration among non-archived rows. loadId reports success even
			// when no row matched, so the key can still be 0 after this call.
			if (this.cleVehicule == 0 ) {
				if (this.loadId()) TimsLogger.debug("#Vehicule.insert# generated key value = "+this.cleVehicule);
				else TimsLogger.debug("#Vehicule.insert# no generated key availaible");
			}
			// A failed directory creation is only logged; insert still returns true.
			if (!FileManager.createDirectory(this.getDataDirName())) TimsLogger.warn("impossible de créer le repertoire");

			// Audit entry with action 0 and the affiche text. Delete uses 1, and the compare
			// methods use 2.
			new Tracking(0,ConnexionSettings.getInstance().getUserCle(),"t_vehicule",0,new Date(), this.affiche()).insert();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_vehicule",Constants.ACTION_TYPE.CREATE));
			VehicleUsed.updateVehicule(this.registrationNumber);
			retour = true;

		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				if (statement != null) statement.close();
			} catch (SQLException ex){
				ex.printStackTrace();
			}
		}
		return retour;
	}


	/**
	 * Looks up the key of a non-archived row whose registration matches exactly. If several match,
	 * the last row read wins. Returns true whenever the query ran, even with no rows, so callers
	 * must check the key. The PreparedStatement is a local that shadows the shared field, so
	 * insert's statement is not replaced while insert still holds it.
	 */
	public boolean loadId(){
		boolean retour = false;
		java.sql.ResultSet rs = null;
		String sql = "SELECT CLE_VEHICULE FROM " + table + " WHERE N_IMMATRICULATION = ? AND ARCHIVAGE=0";
		PreparedStatement statement = null;
		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.registrationNumber,Types.VARCHAR);
			rs = statement.executeQuery();

			while (rs.next()) {
				this.cleVehicule = rs.getInt("CLE_VEHICULE");
				TimsLogger.info("#Vehicule.loadId# id found "+rs.getInt("CLE_VEHICULE"));
			}
			retour = true;
		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex){
			TimsLogger.warn("transpo.data.Vechiule.loadId()  : " + ex);
		} finally {
			try{
				if (statement != null) statement.close();
				// Closing the statement also closes its result set under JDBC, so a second close
				// on the result set has no further effect.
				if (rs != null) rs.close();
			} catch (SQLException e) {
			}
		}
		return retour;
	}

	/**
	 * Rewrites every stored column of the row chosen by the key, including the last download date
	 * and the consumption target. No Tracking row is written here; the compare methods write one
	 * before calling this.
	 */
	public boolean update(){

		String sql = "UPDATE " + table + " SET " +
		" N_IMMATRICULATION=? , IDENTIFICATION=? , DESIGNATION_VEHICULE=? , FAMILLE=? , DATE_ENTREE=? , " +
		"DATE_SORTIE=? , MARQUE=? , COMMENTAIRE=? , ARCHIVAGE=? , CLE_AGENCE=?,  " +
		"DERNIER_TELECHARGEMENT=?,  GUARANTEE=?,  DATE_TECHNICAL=?,  OWNER=?,  LOCATION_LIMIT=?,  LOCATION_KM=?, " +
		" LOCATION_PRICE=?,  DAILY_KM=?,  LAST_KNOWN_KM=?,  TYPE_ID=?,  AFFECTATION_ID=?,  BODY_ID=?,  " +
		"MODEL_ID=?,  ANALYTIC_CODE_ID=?,  CONSUMPTION_TARGET =?,  VU_BRAND=?,  VU_VERSION =? " +
		" WHERE CLE_VEHICULE=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.registrationNumber,Types.VARCHAR);
			statement.setObject(2, this.identificationNumber,Types.VARCHAR);
			statement.setObject(3, this.designation,Types.VARCHAR);
			statement.setObject(4, this.category,Types.VARCHAR);
			statement.setDate(5, java.sql.Date.valueOf(getDateToSGBD(this.dateEntree)));
			statement.setDate(6,java.sql.Date.valueOf(getDateToSGBD(this.dateSortie)));
			statement.setObject(7, this.brand,Types.VARCHAR);
			statement.setObject(8, this.comment,Types.VARCHAR);
			statement.setObject(9, this.archive,Types.INTEGER);
			statement.setObject(10, this.agencyId,Types.INTEGER);
			// Timestamp.valueOf requires yyyy-mm-dd hh:mm:ss[.f] text. Malformed text raises
			// IllegalArgumentException, which the generic Exception branch catches, so update
			// returns false.
			statement.setTimestamp(11, Timestamp.valueOf(getTimestampToSGBD(this.dateTelechargement)));
			statement.setDate(12, this.guarantee == null ? null : new java.sql.Date(this.guarantee.getTime()));
			statement.setDate(13, java.sql.Date.valueOf(getDateToSGBD(dateTechnical)));
			statement.setObject(14, this.owner, Types.VARCHAR);
			statement.setDate(15, this.locationLimit == null ? null : new java.sql.Date(this.locationLimit.getTime()));
			statement.setObject(16, this.locationKm,Types.INTEGER);
			statement.setObject(17, this.locationPrice,Types.FLOAT);
			statement.setObject(18, this.averageDailyKm,Types.INTEGER);
			statement.setObject(19,	this.lastKnownKm, Types.INTEGER);
			statement.setObject(20, this.typeId,Types.INTEGER);
			statement.setObject(21, this.affectationId,Types.INTEGER);
			statement.setObject(22,	this.bodyId,Types.INTEGER);
			statement.setObject(23,	this.modelId,Types.INTEGER);
			statement.setObject(24,	this.analyticCodeId,Types.INTEGER);
			statement.setObject(25,	this.targetConsumption,Types.FLOAT);
			statement.setObject(26,	this.vuBrand,Types.VARCHAR);
			statement.setObject(27,	this.vuVersion,Types.VARCHAR);
			statement.setObject(28, this.cleVehicule,Types.INTEGER);

			statement.executeUpdate();
			// Closed early and then again in finally; closing an already closed JDBC Statement has
			// no effect.
			statement.close();
			// The UPDATE event is fired only after executeUpdate returns without error.
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_vehicule",Constants.ACTION_TYPE.UPDATE));
			return true;
		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();	
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			try{
				statement.close();
			} catch (SQLException ex){
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Compares each argument with the current field. For every difference it appends a "label
	 * 'old' => 'new'" line to tracer and applies the setter. When anything changed, it moves the
	 * data directory if needed, stores tracer as a Tracking row and returns update's result. With
	 * no change it returns true without touching the database.
	 */
	public boolean compareAndUpdate(int agency, String designation, String brand, String category, String immatriculation, String identification,
			String begin, String end, String comm, Date guarantee, String owner, Date locationLimit, int locationKm, 
			float locationPrice, int averageDailyKm, int typeId, int affectationId, int bodyId, int modelId, int analyticCodeId){
		
		// Change detection at the end rebuilds this same header and compares it with tracer, so
		// both must be built from the same key and translation.
		String tracer = LanguageTranslator.getString("generics.vehicle")+" n° "+cleVehicule+" \n";
		// Holds the directory path from before the first path-affecting change. Only the first
		// capture is kept, so the old path stays available after later changes.
		String fromRename = null;

		if (agency != this.agencyId){
			tracer += LanguageTranslator.getString("generics.agency")+" '"+this.agencyId+"' => '"+agency+"'\n";
			// Example: agency 3 to 5 and registration AB to CD together move fleet\3\AB - 17\ to
			// fleet\5\CD - 17\ in one step.
			if (fromRename == null){
				fromRename = this.getDataDirName();
			}

			this.setAgencyId(agency);

		}

		if(Fonctions.fieldChange(this.designation, designation)){
			tracer += LanguageTranslator.getString("generics.designation")+" '"+this.designation+"' => '"+designation+"'\n";
			this.setDesignation(designation);
		}
		
		if(Fonctions.fieldChange(this.brand,brand)){
			tracer += LanguageTranslator.getString("vehicle.brand")+" '"+this.brand+"' => '"+brand+"'\n";
			this.setBrand(brand);
		}
		if(Fonctions.fieldChange(this.category, category)){
			tracer += LanguageTranslator.getString("vehicle.category")+" '"+this.category+"' => '"+category+"'\n";
			this.setCategory(category);
		}
		if(Fonctions.fieldChange(this.registrationNumber, immatriculation)){
			tracer += LanguageTranslator.getString("vehicle.registrationNumber")+" '"+this.registrationNumber
			+"' => '"+immatriculation+"'\n";

			if (fromRename == null){
				fromRename = this.getDataDirName();
			}
			this.setRegistrationNumber(immatriculation);

		}
		if (Fonctions.fieldChange(this.identificationNumber, identification)){
			tracer += LanguageTranslator.getString("vehicle.identificationNumber") +" '" + this.identificationNumber + "' => '" + identification +"'\n";

			if (fromRename == null){
				fromRename = this.getDataDirName();
			}
			this.setIdentificationNumber(identification);

		}

		// The begin text is normalised through getDateFromSGBD before comparing it with the stored
		// value, and the stored value becomes that normalised form.
		if(!getDateFromSGBD(begin).equals(this.dateEntree)){
			tracer += LanguageTranslator.getString("user.enterDate")+" '"+this.dateEntree+"' => '"+getDateFromSGBD(begin) +"'\n";
			this.setDateEntree(getDateFromSGBD(begin));
		}

		if(!getDateFromSGBD(end).equals(this.dateSortie)){
			tracer += LanguageTranslator.getString("user.exitDate")+" '"+this.dateSortie+"' => '"+getDateFromSGBD(end) +"'\n";
			this.setDateSortie(getDateFromSGBD(end));
			// The archive flag follows the exit date: a past exit date archives the vehicle, and
			// an empty or future one clears the flag; an unchanged past one keeps the flag.
			if (!getDateFromSGBD(end).equals("")) this.setArchive( (ConversionTime.stringToDate(end, "yyyy-MM-dd")).before(new Date()));
			else this.setArchive(false);

		}
		else{
			// The current flag is ANDed in, so this branch can only keep or clear the flag, never
			// set it. A vehicle that is not archived stays that way even with a past exit date.
			this.setArchive(this.archive && !getDateFromSGBD(end).equals("") && ConversionTime.stringToDate(end, "yyyy-MM-dd").before(new Date()));
		}

		if(Fonctions.fieldChange(guarantee, this.guarantee )){
			tracer += LanguageTranslator.getString("generics.guarantee") + " '" + this.guarantee+"' => '" + guarantee+"'\n";
			this.setGuarantee(guarantee);
		}
		// Compares the comment field against the comm argument.
		if(Fonctions.fieldChange(comment,comm)){
			tracer += LanguageTranslator.getString("generics.comment")+" '"+this.comment+"' => '"+comm+"'\n";
			this.setComment(comm);
		}

		if(Fonctions.fieldChange(this.owner, owner)){
			tracer += LanguageTranslator.getString("generics.owner")+" '"+this.owner+"' => '"+owner+"'\n";
			this.setOwner(owner);

		}
		if(Fonctions.fieldChange(locationLimit,this.locationLimit)){
			tracer += LanguageTranslator.getString("vehicle.locationLimit")+" '"+this.locationLimit+"' => '"+locationLimit+"'\n";
			this.setLocationLimit(locationLimit);

		}
		// Numeric fields are compared directly; locationPrice is compared as an exact float.
		if(locationKm != this.locationKm ){
			tracer += LanguageTranslator.getString("vehicle.locationKm")+" '"+this.locationKm+"' => '"+locationKm+"'\n";
			this.setLocationKm(locationKm);
		}
		if(locationPrice != this.locationPrice ){
			tracer += LanguageTranslator.getString("vehicle.locationPrice")+" '"+this.locationPrice+"' => '"+locationPrice+"'\n";
			this.setLocationPrice(locationPrice);
		}
		if(averageDailyKm != this.averageDailyKm ){
			tracer += LanguageTranslator.getString("vehicle.averageDailyKm")+" '"+this.averageDailyKm+"' => '"+averageDailyKm+"'\n";
			this.setAverageDailyKm(averageDailyKm);
		}
		if(typeId != this.typeId ){
			tracer += LanguageTranslator.getString("generics.type")+" '"+this.typeId+"' => '"+typeId+"'\n";
			this.setTypeId(typeId);
		}
		if(affectationId != this.affectationId ){
			tracer += LanguageTranslator.getString("generics.affectation")+" '"+this.affectationId+"' => '"+affectationId+"'\n";
			this.setAffectationId(affectationId);
		}
		if(bodyId != this.bodyId){
			tracer += LanguageTranslator.getString("generics.body")+" '"+this.bodyId+"' => '"+bodyId+"'\n";
			this.setBodyId(bodyId);
		}
		if(modelId != this.modelId ){
			tracer += LanguageTranslator.getString("vehicle.model")+" '"+this.modelId+"' => '"+modelId+"'\n";
			this.setModelId(modelId);
		}
		if(analyticCodeId != this.analyticCodeId ){
			tracer += LanguageTranslator.getString("generics.analyticCode")+" '"+this.analyticCodeId+"' => '"+analyticCodeId+"'\n";
			this.setAnalyticCodeId(analyticCodeId);
		}

		// tracer grew beyond its header only when at least one field changed.
		if(!tracer.equals(LanguageTranslator.getString("generics.vehicle")+" n° "+cleVehicule+" \n")){

			if (fromRename != null){
				// A failed move is only logged, and the Tracking row and update still go ahead.
				if (!FileManager.moveDirectory(fromRename, this.getDataDirName()))
					TimsLogger.warn("#Vehicule.c&u# erreur renommage repertoire "+fromRename+ " to "+ this.getDataDirName());
			}
			new Tracking(0,ConnexionSettings.getInstance().getUserCle(), "t_vehicule",2,new Date(), tracer).insert();

			// The in-memory fields are already changed even if update returns false.
			return this.update();
		}
		else return true;
	}

	
	/**
	 * Updated the consumption target associated to the vehicle.
	 * @param target the new target in L/100Km
	 * @return
	 */
	public boolean compareAndUpdateConsumption(float target){
		// Same pattern as compareAndUpdate, but for the consumption target only; the exact float
		// comparison means any difference at all is traced. update then rewrites the whole row.
		String tracer = LanguageTranslator.getString("generics.vehicle")+" n° "+cleVehicule+" \n";
		
		if(target != this.targetConsumption){
			tracer += LanguageTranslator.getString("consumption.target")+" : '"+this.targetConsumption+"' => '"+target+"'"+"\n";
			this.setTargetConsumption(target);			
		}
			
		if(!tracer.equals(LanguageTranslator.getString("generics.vehicle")+" n° "+cleVehicule+" \n")){
			new Tracking(0,ConnexionSettings.getInstance().getUserCle(), "t_vehicule",2,new Date(), tracer).insert();
			return this.update();
		}else{
			TimsLogger.debug("#Conducteur.compareAndUpdate# no changes");
			return true;
		}
		
	}
	
	
	/**
	 * Updates the technical data of the vehicle and traces the changes.
	 * @return
	 */
	public boolean updateTechnical(String identificationNumber, String registrationNumber, String brand, String vuBrand, String vuVersion){
		// Identification and registration are compared through Fonctions.fieldChange. brand,
		// vuBrand and vuVersion are compared with !=, so equal text held in a different String
		// object still counts as a change. The full update is run, and no data directory is moved
		// here.
		String tracer = LanguageTranslator.getString("generics.vehicle")+" n° "+cleVehicule+" \n";
		
		if(Fonctions.fieldChange(identificationNumber, this.identificationNumber)){
			tracer += LanguageTranslator.getString("vehicle.identificationNumber")+" : '"+this.identificationNumber+"' => '"+identificationNumber+"'\n";
			this.setIdentificationNumber(identificationNumber);			
		}
		if(Fonctions.fieldChange(registrationNumber, this.registrationNumber)){
			tracer += LanguageTranslator.getString("vehicle.registrationNumber") +" : '"+ this.registrationNumber +"' => '" + registrationNumber+"'\n";
			this.setRegistrationNumber(registrationNumber);			
		}
		
		if(brand != this.brand){
			tracer += LanguageTranslator.getString("vehicle.brand") +" : '"+ this.brand +"' => '"+ brand +"'\n";
			this.setBrand(brand);			
		}
		
		if(vuBrand != this.vuBrand){
			tracer += LanguageTranslator.getString("vehicle.vuBrand") +" : '"+ this.vuBrand +"' => '"+ vuBrand + "'\n";
			this.setVuBrand(vuBrand);			
		}
		if(vuVersion != this.vuVersion){
			tracer += LanguageTranslator.getString("vehicle.vuVersion") +" : '"+ this.vuVersion +"' => '"+ vuVersion + "'\n";
			this.setVuVersion(vuVersion);			
		}
			
		if(!tracer.equals(LanguageTranslator.getString("generics.vehicle")+" n° "+cleVehicule+" \n")){
			new Tracking(0,ConnexionSettings.getInstance().getUserCle(), "t_vehicule",2,new Date(), tracer).insert();
			return this.update();
		}else{
			TimsLogger.debug("#Conducteur.compareAndUpdate# no changes");
			return true;
		}
		
	}

	public boolean updateTechnical(){

		// Writes only the identification, brand and VU columns of the row chosen by the key, with
		// no Tracking row.
		String sql = "UPDATE " + table + " SET  IDENTIFICATION=? , MARQUE=? , VU_BRAND=?,  VU_VERSION =? " +
		" WHERE CLE_VEHICULE=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.identificationNumber,Types.VARCHAR);
			statement.setObject(2, this.brand,Types.VARCHAR);
			statement.setObject(3, this.vuBrand,Types.VARCHAR);
			statement.setObject(4, this.vuVersion,Types.VARCHAR);
			statement.setObject(5, this.cleVehicule,Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_vehicule",Constants.ACTION_TYPE.UPDATE));
			return true;
		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();	
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			try{
				statement.close();
			} catch (SQLException ex){
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Deletes the row by key, then renames the data directory by appending " - DELETED" to the
	 * path without its trailing separator, for example fleet\3\AB123 - 17 - DELETED. The move
	 * result is ignored. The rename uses the current field values, so they must still describe the
	 * deleted row.
	 */
	public boolean delete(){
		boolean retour = false;
		String sql = "DELETE FROM " + table +
		" WHERE CLE_VEHICULE=?";

		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.cleVehicule,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			FileManager.moveDirectory(this.getDataDirName(), this.getDataDirName(false)+" - DELETED");
			// Audit entry with action 1, carrying the affiche text of the removed vehicle.
			new Tracking(0,ConnexionSettings.getInstance().getUserCle(), "t_vehicule", 1, new Date(),this.affiche()).insert();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_vehicule",Constants.ACTION_TYPE.DELETE));
			retour = true;
		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();	
		} finally{
			try{
				if (statement != null) statement.close();
			} catch (SQLException ex){
			}
		}

		return retour;
	}

	public boolean loadById(int id){
		// The int is written straight into the SQL. genericLoad does not fill nbEtalonnage, unlike
		// the grouped loader.
		String sql = "SELECT "+ getAllFields() +" FROM " + table + " WHERE CLE_VEHICULE= "+id;
		return genericLoad(sql);
	}

	public boolean loadByCode(String code){

		// If several rows share the designation, the last row read wins.
		String sql = "SELECT "+ getAllFields() +" FROM " + table + " WHERE DESIGNATION_VEHICULE= ?";
		return genericLoad(sql, code);
	}

	public boolean loadByIdentification(String identification){
		// Archived rows are included, because no ARCHIVAGE condition is added.
		return this.loadGroupedWithFilter("IDENTIFICATION=?", identification);
	}

	public boolean loadByImmat(String immatriculation,boolean lookInArchive){
		// The column and the bound parameter are both wrapped in BddTransport.getClearedImmat, so
		// the comparison runs on the wrapped forms. With lookInArchive false, only non-archived
		// rows can match.
		return this.loadGroupedWithFilter(BddTransport.getClearedImmat(null) + " = " +
				BddTransport.getClearedImmat("?") + (lookInArchive ? "" : " AND ARCHIVAGE=0"), immatriculation);
	}

	private boolean loadGroupedWithFilter(String filter){
		return loadGroupedWithFilter(filter, new Object[0]);
	}

	/**
	 * The filter text is spliced into the WHERE clause, and params are bound to its placeholders
	 * in order, starting at index 1. The LEFT JOIN keeps vehicles with no t_etalonnage row; their
	 * COUNT is 0. Every row overwrites the fields, so the last one wins. Returns true when at
	 * least one row was read.
	 */
	private boolean loadGroupedWithFilter(String filter, Object... params){
		boolean toReturn = false;
		PreparedStatement statement = null;
		java.sql.ResultSet rs = null;
		String sql = "SELECT v.CLE_VEHICULE, DESIGNATION_VEHICULE, FAMILLE, MARQUE, N_IMMATRICULATION, IDENTIFICATION," +
				" DATE_ENTREE, DATE_SORTIE,COMMENTAIRE, CLE_AGENCE, " +BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", true, "")+
				", COUNT(CLE_ETALONNAGE) as NB, GUARANTEE, DATE_TECHNICAL, " +
				"OWNER, LOCATION_LIMIT, LOCATION_KM, LOCATION_PRICE, DAILY_KM, LAST_KNOWN_KM, TYPE_ID, AFFECTATION_ID, BODY_ID, " +
				"MODEL_ID, ANALYTIC_CODE_ID, CONSUMPTION_TARGET, VU_BRAND, VU_VERSION"+ 
		" FROM " + table + " v LEFT JOIN t_etalonnage e ON v.CLE_VEHICULE = e.CLE_VEHICULE" +
		" WHERE "+ filter +" GROUP BY v.CLE_VEHICULE, DESIGNATION_VEHICULE, FAMILLE, MARQUE, N_IMMATRICULATION," +
		"IDENTIFICATION, DATE_ENTREE, DATE_SORTIE,COMMENTAIRE, CLE_AGENCE, DERNIER_TELECHARGEMENT, GUARANTEE, DATE_TECHNICAL, " +
		"OWNER, LOCATION_LIMIT, LOCATION_KM, LOCATION_PRICE, DAILY_KM, LAST_KNOWN_KM, TYPE_ID, AFFECTATION_ID, BODY_ID, " +
		"MODEL_ID, ANALYTIC_CODE_ID";

		try{
			TimsLogger.debug("#Vehicule.load# sql "+sql);
			statement = this.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			rs = statement.executeQuery();

			while (rs.next()) {
				this.cleVehicule = rs.getInt("CLE_VEHICULE");
				this.agencyId = rs.getInt("CLE_AGENCE");
				this.designation =rs.getString("DESIGNATION_VEHICULE");
				this.category = rs.getString("FAMILLE");
				this.brand = rs.getString("MARQUE");
				this.registrationNumber= rs.getString("N_IMMATRICULATION");
				this.identificationNumber = rs.getString("IDENTIFICATION");
				this.comment = rs.getString("COMMENTAIRE");
				this.dateEntree = getDateFromSGBD(rs.getString("DATE_ENTREE"));
				this.dateSortie = getDateFromSGBD(rs.getString("DATE_SORTIE"));
				// The column was selected through getDateSGBDRToString and is read back here by
				// its name.
				this.dateTelechargement = getDateFromSGBD(rs.getString("DERNIER_TELECHARGEMENT"));
				// NB is the calibration count per vehicle produced by the GROUP BY.
				this.nbEtalonnage = rs.getInt("NB");
				this.guarantee = rs.getDate("GUARANTEE");
				this.dateTechnical = getDateFromSGBD(rs.getString("DATE_TECHNICAL"));

				this.owner 				= rs.getString("OWNER");
				this.locationLimit 		= rs.getDate("LOCATION_LIMIT");
				this.locationKm 		= rs.getInt("LOCATION_KM");
				this.locationPrice 		= rs.getFloat("LOCATION_PRICE");
				this.averageDailyKm 	= rs.getInt("DAILY_KM");
				this.lastKnownKm 		= rs.getInt("LAST_KNOWN_KM");
				this.typeId 			= rs.getInt("TYPE_ID");
				this.affectationId 		= rs.getInt("AFFECTATION_ID");
				this.bodyId 			= rs.getInt("BODY_ID");
				this.modelId 			= rs.getInt("MODEL_ID");
				this.analyticCodeId 	= rs.getInt("ANALYTIC_CODE_ID");
				this.targetConsumption 	= rs.getFloat("CONSUMPTION_TARGET");
				this.vuBrand 			= rs.getString("VU_BRAND");
				this.vuVersion 			= rs.getString("VU_VERSION");

				TimsLogger.debug("#Vehicule.load# loaded");
				toReturn = true;
			}


		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("transpo.data.Vehicule.load()  : " + ex);
			TimsLogger.error(sql);
			ex.printStackTrace();
		} catch (Exception ex){
			ex.printStackTrace();
		} finally {
			try{
				if (statement != null) statement.close();
				if (rs != null) rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Charge le véhicule à partir de la requête donnée.
	 * @param sql requête de sélection
	 * @return true si un véhicule a été chargé
	 */
	public boolean genericLoad(String sql){
		return genericLoad(sql, new Object[0]);
	}

	/**
	 * Same field mapping as loadGroupedWithFilter, except that nbEtalonnage is left untouched.
	 * Neither loader reads an archive column, so the archive flag keeps its previous value.
	 */
	private boolean genericLoad(String sql, Object... params){
		boolean toReturn = false;
		java.sql.ResultSet rs = null;
		PreparedStatement statement = null;

		try{
			statement = this.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			rs = statement.executeQuery();

			while (rs.next()) {
				this.cleVehicule = rs.getInt("CLE_VEHICULE");
				this.agencyId = rs.getInt("CLE_AGENCE");
				this.designation =rs.getString("DESIGNATION_VEHICULE");
				this.category = rs.getString("FAMILLE");
				this.brand = rs.getString("MARQUE");
				this.registrationNumber= rs.getString("N_IMMATRICULATION");
				this.identificationNumber = rs.getString("IDENTIFICATION");
				this.comment = rs.getString("COMMENTAIRE");
				this.dateEntree = getDateFromSGBD(rs.getString("DATE_ENTREE"));
				this.dateSortie = getDateFromSGBD(rs.getString("DATE_SORTIE"));
				this.dateTelechargement = getDateFromSGBD(rs.getString("DERNIER_TELECHARGEMENT"));
				this.guarantee = rs.getDate("GUARANTEE");
				this.dateTechnical = getDateFromSGBD(rs.getString("DATE_TECHNICAL"));

				this.owner = rs.getString("OWNER");
				this.locationLimit = rs.getDate("LOCATION_LIMIT");
				this.locationKm =  rs.getInt("LOCATION_KM");
				this.locationPrice = rs.getFloat("LOCATION_PRICE");
				this.averageDailyKm = rs.getInt("DAILY_KM");
				this.lastKnownKm = rs.getInt("LAST_KNOWN_KM");
				this.typeId = rs.getInt("TYPE_ID");
				this.affectationId = rs.getInt("AFFECTATION_ID");
				this.bodyId = rs.getInt("BODY_ID");
				this.modelId = rs.getInt("MODEL_ID");
				this.analyticCodeId = rs.getInt("ANALYTIC_CODE_ID");
				this.targetConsumption = rs.getFloat("CONSUMPTION_TARGET");
				this.vuBrand = rs.getString("VU_BRAND");
				this.vuVersion = rs.getString("VU_VERSION");
				toReturn = true;
			}
		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#Vehicle.genericLoad() # : " + ex);
			TimsLogger.debug("#Vehicle.genericLoad() # : " +sql);
		} finally {
			try{
				if (statement != null) statement.close();
				if (rs != null) rs.close();

			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * retourne la dernière date d'utilisation du véhicule
	 * Si l'information n'est pas disponible, on retourne la date du jour
	 * @return
	 */
	public Date getLastDay(){
		Date toReturn = null;
		java.sql.ResultSet rs = null;

		String sql = "SELECT max(DATE_USE) as last FROM t_jour_uev WHERE VEHICLE_ID=?";
		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.cleVehicule,Types.INTEGER);
			Transport.ps.startOperation();
			rs = statement.executeQuery();
			long duration = Transport.ps.endOperation(PerformanceScanner.READING, "Requête jour");
			TimsLogger.debug("#Vehicule.getLastDay() => " + duration + " ms# sql : " + sql );
			while (rs.next()) {
				// MAX over no rows yields SQL NULL, which the string check detects before the date
				// is read.
				if (rs.getString("last") != null){
					toReturn = rs.getDate("last");
				}
			}
		} catch (com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally{
			try{
				statement.close();
				rs.close();
			} catch (SQLException ex){
			}
		}
		return (toReturn == null ? new Date() : toReturn);

	}

	public String affiche(){

		String toReturn = "détail véhicule : " ;

		// Example output: "clé : 17 -- immatriculation : AB123 -- désignation : Truck". It is used
		// as the Tracking detail by insert and delete.
		toReturn = "clé : "+ this.cleVehicule +
		" -- immatriculation : "+this.registrationNumber +
		" -- désignation : "+ this.designation;

		return toReturn;
	}


	/**
	 * Ecriture du véhicule dans le flux
	 * @param out
	 */
	public byte[] write(OutputStream out){
		try{

			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			// Each string is prefixed by one length byte holding its character count, which is
			// cast to byte and therefore wraps above 255; getBytes() uses the platform charset, so
			// this count can differ from the number of bytes that follow. A designation, brand or
			// family never given, as a vehicle created by the server's unit import has, is
			// written empty.
			tmp.write((byte)Objects.toString(this.designation, "").length());
			tmp.write(Objects.toString(this.designation, "").getBytes());
			tmp.write((byte)this.registrationNumber.length());
			tmp.write(this.registrationNumber.getBytes());
			tmp.write((byte)Objects.toString(this.brand, "").length());
			tmp.write(Objects.toString(this.brand, "").getBytes());
			tmp.write((byte)Objects.toString(this.category, "").length());
			tmp.write(Objects.toString(this.category, "").getBytes());
			// A missing comment is sent as a single zero length byte with no text.
			if (this.comment!= null){
				tmp.write((byte)this.comment.length());
				tmp.write(this.comment.getBytes());
			}
			else
				tmp.write(0);
			// read takes exactly 10 characters per date, so each getDateToSGBD result must be 10
			// characters long.
			tmp.write(getDateToSGBD(this.dateEntree).getBytes());
			tmp.write(getDateToSGBD(this.dateSortie).getBytes());
			tmp.write(getDateToSGBD(this.dateTelechargement).getBytes());
			// Only the low 8 bits of the calibration count fit in this byte.
			tmp.write((byte)this.nbEtalonnage);

			// Header layout: the marker, then a byte count (size/255 + 1), then the size in that
			// many bytes, high byte first, as read() and the import read it. For example, a
			// 300-byte body gives a count of 2, then 1 and 44.
			out.write(OFFSET);
			out.write((byte)(tmp.size()/0xFF + 1));
			for (int x = tmp.size()/0xFF; x >= 0; x--)
				out.write((byte)(tmp.size() >> (8*x)));
			tmp.writeTo(out);
			// The returned array does not include the marker or the size header.
			return tmp.toByteArray();
		}
		catch(Exception ex){
			TimsLogger.error("#Conducteur.write# "+ex);
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Lecture du véhicule depuis un tableau d'octets
	 * @param bytes
	 * @param offset
	 */
	public void read(byte[] bytes, int offset){

		// Parses the layout written by write, starting at offset. Strings are cut from a String
		// built over the whole array, using byte positions as character indexes, which line up
		// only when every byte decodes to one character. The decoded size is logged but not used
		// to bound the reads.
		int length = 0;

		if(bytes[offset] != OFFSET){
			TimsLogger.warn("Erreur offset");
			return;
		}
		offset++;

		// Number of bytes that hold the body size, which Fonctions.bytesToInt then decodes.
		length = bytes[offset];
		offset++;
		int dataLength = Fonctions.bytesToInt(bytes,offset,length);
		TimsLogger.debug("#Vehicule.read# Size of Vehicule = "+dataLength);
		offset += length;

		length = bytes[offset];
		offset++;
		this.designation = new String(bytes).substring(offset,offset+length);
		offset += length;

		// Turns the signed byte into 0 to 255. For example, byte -56 gives length 200.
		length = bytes[offset] >=0? (int)bytes[offset] : bytes[offset] + 256 ;
		offset++;
		this.registrationNumber = new String(bytes).substring(offset,offset+length);
		offset += length;


		length = bytes[offset] >=0? (int)bytes[offset] : bytes[offset] + 256 ;
		offset++;
		this.brand = new String(bytes).substring(offset,offset+length);
		offset += length;

		length = bytes[offset] >=0? (int)bytes[offset] : bytes[offset] + 256 ;
		offset++;
		this.category = new String(bytes).substring(offset,offset+length);
		offset += length;

		length = bytes[offset] >=0? (int)bytes[offset] : bytes[offset] + 256 ;
		offset++;
		this.comment = new String(bytes).substring(offset,offset+length);
		offset += length;

		// Each date field is a fixed 10 characters, normalised through getDateFromSGBD.
		this.dateEntree = getDateFromSGBD(new String(bytes).substring(offset,offset+10));
		offset += 10;
		this.dateSortie =getDateFromSGBD( new String(bytes).substring(offset,offset+10));
		offset += 10;
		this.dateTelechargement =getDateFromSGBD( new String(bytes).substring(offset,offset+10));
		offset += 10;
		// Read as a signed byte; the offset is not advanced because this is the last field.
		this.nbEtalonnage = (int)bytes[offset];

	}

	/**
	 * Column list shared by loadById, loadByCode and loadList. The five date columns go through
	 * BddTransport.getDateSGBDRToString so the loaders can read them as strings.
	 */
	private static String getAllFields(){

		return "CLE_VEHICULE, CLE_AGENCE, DESIGNATION_VEHICULE, FAMILLE, MARQUE, N_IMMATRICULATION, IDENTIFICATION, COMMENTAIRE, " +
		" " +BddTransport.getDateSGBDRToString("DATE_ENTREE", false, Vehicule.table)+", "+
		" " +BddTransport.getDateSGBDRToString("DATE_SORTIE", false, Vehicule.table)+", "+
		" " +BddTransport.getDateSGBDRToString("DATE_TECHNICAL", false, Vehicule.table)+", "+
		" " +BddTransport.getDateSGBDRToString("GUARANTEE", false, Vehicule.table)+", "+
		" " +BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", true, "")	+ 
		", OWNER, LOCATION_LIMIT, LOCATION_KM, LOCATION_PRICE, DAILY_KM, LAST_KNOWN_KM, TYPE_ID, AFFECTATION_ID, BODY_ID, MODEL_ID, " +
		"ANALYTIC_CODE_ID, CONSUMPTION_TARGET, VU_BRAND, VU_VERSION";
	}

	public static Vector<Vehicule> loadList(Integer... agencyId){
		// All agencies when called with no argument, with the user restriction applied and no text
		// filter.
		return loadList(null, true , agencyId);
	}

	public static Vector<Vehicule> loadUnrestrictedList(Integer... agencyId){
		// Same as loadList but without the user restriction.
		return loadList(null, false , agencyId);
	}

	/**
	 * Retourne une liste de véhicule pour les agences données.
	 * @param filter Filtre supplémentaire
	 * @param withRestriction Prise en compte des restrictions.
	 * @param agencyId Liste d'agence
	 * @return
	 */
	public static Vector<Vehicule> loadList(String filter, boolean withRestriction, Integer... agencyId){
		PreparedStatement stm = null;
		ResultSet rs = null;
		String sql = "";
		Vector<Vehicule> result = new Vector<Vehicule>();
		try{	
			
			
			// Whether archived or current rows are returned is decided by the global
			// MainFrameTransport.archivage flag, not by any parameter.
			sql = 	"SELECT "+ getAllFields() +" FROM "+table+ 
			" WHERE ARCHIVAGE = "+(MainFrameTransport.archivage ? "1" : "0"	);
			
			String agences = "";
			// No ids, or a first id of 0, selects every agency. Otherwise zero entries are
			// skipped. For example, (0, 3) gives all agencies, while (3, 0, 5) builds ",3,5" and
			// then CLE_AGENCE IN (3,5).
			if(agencyId.length != 0 && agencyId[0] != 0){// 0 en premier : toutes les agences
				for (int cle: agencyId){
					if (cle != 0 ) agences+=","+cle;
				}
			}
			if (!agences.equals("")){
				sql += " AND CLE_AGENCE IN (" + agences.substring(1) + ")";
			}
			if (filter != null){
				// Oracle wraps both sides of the LIKE in UPPER so the search ignores case. On
				// MySQL the column collation decides case sensitivity.
				if (System.getProperty("SGBDR","mysql").equals("oracle")){
					sql += " AND (UPPER(" + BddTransport.getClearedImmat(null) + ") LIKE UPPER(?)" +
							" OR UPPER(DESIGNATION_VEHICULE) LIKE UPPER(?))";
				}else{
					sql += " AND (" + BddTransport.getClearedImmat(null) + " LIKE ?"
							+ " OR DESIGNATION_VEHICULE LIKE ?)";
				}
			}
			//ajout de la restriction
			String restriction = BddTransport.addRestriction("t_vehicule", null);
			// The restriction clause is appended only when withRestriction is true.
			if (withRestriction && restriction != "") sql += " AND " + restriction;
			sql += " ORDER BY N_IMMATRICULATION";
			
			stm = getConnection().prepareStatement(sql);
			if (filter != null){
				// The registration pattern strips dashes and spaces to match the cleared column,
				// for example "AB-123 CD" becomes "%AB123CD%". The designation pattern matches the
				// filter anywhere in the designation.
				stm.setString(1, "%" + filter.replace("-", "").replace(" ", "") + "%");
				stm.setString(2, "%" + filter + "%");
			}
			rs = stm.executeQuery();
			while (rs.next()){
				// Rows become light objects. The last download date is stored as returned, without
				// getDateFromSGBD, and the comment and calibration count are not set.
				Vehicule toAdd = new Vehicule(rs.getInt("CLE_VEHICULE"), rs.getInt("CLE_AGENCE"),
						rs.getString("N_IMMATRICULATION"), rs.getString("DESIGNATION_VEHICULE"),
						rs.getString("MARQUE"), rs.getString("FAMILLE"));

				toAdd.setIdentificationNumber(rs.getString("IDENTIFICATION"));
				toAdd.setDateTelechargement( rs.getString("DERNIER_TELECHARGEMENT"));
				toAdd.setDateEntree(getDateFromSGBD(rs.getString("DATE_ENTREE")));
				toAdd.setDateSortie(getDateFromSGBD(rs.getString("DATE_SORTIE")));
				toAdd.setGuarantee(rs.getDate("GUARANTEE"));
				toAdd.setDateTechnical(getDateFromSGBD(rs.getString("DATE_TECHNICAL")));
				toAdd.setAverageDailyKm(rs.getInt("DAILY_KM"));
				toAdd.setLastKnownKm(rs.getInt("LAST_KNOWN_KM"));
				// The archive flag is copied from the same global flag that chose the rows.
				toAdd.setArchive(MainFrameTransport.archivage);
				toAdd.setLocationLimit(rs.getDate("LOCATION_LIMIT"));
				toAdd.setLocationKm(rs.getInt("LOCATION_KM"));
				toAdd.setLocationPrice(rs.getFloat("LOCATION_PRICE"));
				toAdd.setOwner(rs.getString("OWNER"));
				toAdd.setTypeId(rs.getInt("TYPE_ID"));
				toAdd.setBodyId(rs.getInt("BODY_ID"));
				toAdd.setAffectationId(rs.getInt("AFFECTATION_ID"));
				toAdd.setModelId(rs.getInt("MODEL_ID"));
				toAdd.setAnalyticCodeId(rs.getInt("ANALYTIC_CODE_ID"));
				toAdd.setVuBrand(rs.getString("VU_BRAND"));
				toAdd.setVuVersion(rs.getString("VU_VERSION"));
				toAdd.setTargetConsumption(rs.getFloat("CONSUMPTION_TARGET"));
				result.add(toAdd);
			}
			// On any error the rows collected so far are returned; the result is never null.
			rs.close();
			stm.close();
		} catch (com.mysql.jdbc.CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex){
			TimsLogger.warn("Vehicule.loadList(int cleAgence)  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return result;
	}
	
	/**
	 * A null list means the cached getList() is searched. The search is linear, and
	 * DBObjectNotFoundException is thrown when no key matches.
	 */
	public static Vehicule getVehicule(Vector<Vehicule> list, int vehicleId) throws DBObjectNotFoundException{
		if (list == null) list = Vehicule.getList();

		for (Vehicule tmp: list){
			if(tmp.getCle() == vehicleId) return tmp;
		}
		throw new DBObjectNotFoundException(Vehicule.class.getName());
	}

	public static Vehicule getVehicule(Vector<Vehicule> list, String registrationOrIdentificationNumber) throws DBObjectNotFoundException{
		// A null value throws at once. Otherwise the first vehicle whose registration or
		// identification equals the text exactly is returned, in list order, which is by
		// registration for loadList.
		if (registrationOrIdentificationNumber == null) throw new DBObjectNotFoundException(Vehicule.class.getName());
		if (list == null) list = Vehicule.getList();

		for (Vehicule tmp: list){
			if(registrationOrIdentificationNumber.equals(tmp.getRegistrationNumber()) ||
			   registrationOrIdentificationNumber.equals(tmp.getIdentificationNumber())) return tmp;
		}
		throw new DBObjectNotFoundException(Vehicule.class.getName());
	}


	/**
	 * @return the fullList
	 */
	public static Vector<Vehicule> getList() {
		// Lazy fill with no synchronisation. Callers that need fresh data after a database change
		// must call setList(null) first.
		if(fullList == null){
			fullList = loadList();
		}
		return fullList;
	}

	/**
	 * @param fullList the fullList to set
	 */
	public static void setList(Vector<Vehicule> fullList) {
		Vehicule.fullList = fullList;
	}

	public static Vector<Vehicule> getDownloadBefore(String before){
		Vector<Vehicule> result = new Vector<Vehicule>();
		String sql = "";
		try{
			// The cut-off date is converted by getDateStringToSGBDR and spliced into the SQL. Rows
			// with a NULL download date never satisfy the < comparison, so they are left out.
			// Results are ordered by designation, then registration.
			sql = "SELECT CLE_AGENCE, N_IMMATRICULATION, DESIGNATION_VEHICULE" +
			", "+ BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", false, "")+
			" FROM "+Vehicule.table+" WHERE DERNIER_TELECHARGEMENT < "+BddTransport.getDateStringToSGBDR(before, false)+
			" AND ARCHIVAGE = "+(MainFrameTransport.archivage ? "1" : "0");
			// Unlike loadList, the restriction is always applied here.
			String restriction = BddTransport.addRestriction("t_vehicule", "");
			if (restriction != "") sql += " AND " + restriction;
			sql += " ORDER BY DESIGNATION_VEHICULE, N_IMMATRICULATION";
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()){
				Vehicule toAdd = new Vehicule(rs.getString("DESIGNATION_VEHICULE"), rs.getString("N_IMMATRICULATION"), rs.getString("DERNIER_TELECHARGEMENT"));
				toAdd.setAgencyId(rs.getInt("CLE_AGENCE"));
				result.add(toAdd);
			}
			rs.close();
			stm.close();
		} catch (com.mysql.jdbc.CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("#getVehiculeRougeList()# Erreur sql = "+sql);
			ex.printStackTrace();
		} 
		return result;
	}

	public static String getVehicleLibelle(int cleVehicule){
		try {
			// Resolves through the cached list. Any failure, including an unknown key, is logged
			// and gives the translated "generics.unknown" text.
			Vehicule toReturn = Vehicule.getVehicule(null, cleVehicule);
			return toReturn.getLibelle();
		}
		catch(Exception ex){
			TimsLogger.warn(ex.getMessage());
			return LanguageTranslator.getString("generics.unknown");
		}
	}

	public static boolean registrationExists(String registration){
		boolean toReturn = false;
		Vehicule check = new Vehicule();
		// Archived rows count too, so a registration used only by an archived vehicle still
		// exists.
		check.loadByImmat(registration, true);

		if (check.getCleVehicule()!=0)
			toReturn = true;
		return toReturn;
	}
	/**
	 * Recherche les immatriculations non archivées et les retourne sous la forme d'une liste.
	 * @param baseWithinEntreprise nom de la base à interroger
	 * @return
	 */
	public static Vector<String> getRegistrationsList(String baseWithinEntreprise){
		String sql = "";
		Vector<String> result = new Vector<String>();
		try{
			// The schema name is prefixed to the table, so another base can be queried. Only
			// non-archived rows are read, and there is no ORDER BY.
			sql = "SELECT N_IMMATRICULATION"+ 
			" FROM "+baseWithinEntreprise+"."+Vehicule.table+
			" WHERE ARCHIVAGE = 0";
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()){
				// Null and empty registrations are skipped.
				if (rs.getString("N_IMMATRICULATION") != null && rs.getString("N_IMMATRICULATION").length() > 0 ) result.add(rs.getString("N_IMMATRICULATION"));
			}
			rs.close();
			stm.close();
		} catch (com.mysql.jdbc.CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex){
			TimsLogger.warn("Vehicule.getRegistrationsList()  : " + ex);
			TimsLogger.debug("sql = " + sql); 
		}

		return result;
	}
}

/*
 * Holds one driver's working day (totals per activity type, the day's span, night time, distance
 * and the activity list) and moves it between the database, a tab-separated text line and a fixed
 * 19-byte binary record. insert and update write the same twenty columns to t_jour or, when the
 * update marker is not ORIGINAL, to t_jour_modifie, picking Oracle or MySQL SQL from the SGBDR
 * system property, which defaults to mysql. loadCurrent and genericLoad fill the object from query
 * rows through loadRows. updateTime is the only method that rebuilds the totals from the activity
 * list, so it needs to run after the list changes if saved or packed totals are to match it. write
 * packs the totals into bits behind a three-byte header, and read unpacks the same layout,
 * deriving service instead of storing it.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Database access goes through getConnection and the statement field, both taken from MainElement.
 */
public class Jour extends MainElement {
	
    /**
     * Target of insert and update when the update marker is ORIGINAL (zero); any other marker
     * sends them to updateTable.
     */
    public final static String table = "t_jour";
    /**
     * Holds modified versions of days; loadCurrent takes from it only rows flagged CURRENT_VALUE =
     * 1.
     */
    public final static String updateTable = "t_jour_modifie";
    /**
     * First byte write emits for each record, ahead of the two length bytes and the data.
     */
    public final static int OFFSET=105;
    
    /**
     * Values for the update field; in this class only ORIGINAL is tested, as zero, to choose the
     * table.
     */
    public final static int ORIGINAL=0;
    public final static int CURRENT=1;
    public final static int UPDATED=2;
    
    /**
     * Row key CLE; update uses it in its WHERE clause, and it is carried by neither the binary
     * record nor the tab-separated line.
     */
    private int dayId = 0;
    private int driverId = 0;
    private int userId = 0;
    /**
     * insert and update pass this string to java.sql.Date.valueOf, so it must be in yyyy-[m]m-[d]d
     * form; a null or malformed value throws IllegalArgumentException, which their catch blocks do
     * not handle.
     */
    private String date = null;
    /**
     * Per-type totals that updateTime fills from the activity list; each must lie in 0..2047 to
     * fit its 11 bits in the binary record.
     */
    private int driving = 0;
    private int work = 0;
    private int availability = 0;
    private int rest = 0;
    private int crew = 0;
    /**
     * Saved in the AUTRE column and fed by activities of type 7, while other is saved in EVENEMENT
     * and fed by every type outside 1..5 and 7.
     */
    private int unk = 0;
    private int other = 0;
    /**
     * After updateTime this is the summed duration of non-rest activities; after read it is
     * driving + work + availability + crew.
     */
    private int service = 0;
    /**
     * Start of the first and end of the last non-rest activity in list order; updateTime leaves
     * beginTime at -1 when there is none.
     */
    private int beginTime = 0;
    private int endTime = 0;
    private int night = 0;
    private int km = 0;
    /**
     * Update marker saved in MODIFICATION; it picks the target table and takes 4 bits (0..15) in
     * the binary record.
     */
    private int update = 0;
    /**
     * Saved to SUPPRESSION and to one bit of the binary record; loadRows leaves it unchanged.
     */
    private boolean delete = false;
    /**
     * Kept only in memory: none of the save, load or serialization paths in this class read or
     * write it.
     */
    private String comment = null;
    /**
     * updateTime iterates this list without a null check, and toCondensed turns it into the bytes
     * saved in ACTIVITIES.
     */
    private Vector<ActiviteConducteur> activity = null;
    private String sourceName = null;
    /**
     * Saved as 1 or 0, and loadRows reads it back as true only for exactly 1.
     */
    private boolean manualInput = false;
    
    /**
     * The comment parameter comes before userId, unlike the field order.
     */
    public Jour(int cleJour, int cleConducteur, String dateJour, int cumulConduite,
            int cumulTravail, int cumulDispo, int cumulRepos,
            int cumulDoubleEquipage, int cumulInconnu, int cumulAutre, int totalService,
            int debutJour, int finJour, int heureNuit, int km, int modification, boolean hasBeenDeleted,
            Vector<ActiviteConducteur> listeActivite, String commentaire , int userId, String sourceName, boolean manualInput) {
        this.dayId = cleJour;
        this.driverId = cleConducteur;
        this. date = dateJour;
        this.driving = cumulConduite;
        this.work = cumulTravail;
        this.availability = cumulDispo;
        this.rest = cumulRepos;
        this.crew = cumulDoubleEquipage;
        this.unk = cumulInconnu;
        this.other = cumulAutre;
        this.service = totalService;
        this.beginTime = debutJour;
        this.endTime = finJour;
        this.night = heureNuit;
        this.km=km;
        this.update=modification;
        this.delete=hasBeenDeleted;
        this.activity=listeActivite;
        this.comment=commentaire;
        this.userId=userId;
        this.sourceName=sourceName;
        this.manualInput=manualInput;
		
        
    }
    
    /**
     * Sets only the date, the service total and the span; activity stays null, so updateTime
     * throws until setActivity is called.
     */
    public Jour(String dateJour, int cumul, int debut, int fin) {

        this.date = dateJour;
        this.service = cumul;
        this.beginTime = debut;
        this.endTime = fin;
    }
    
    public Jour(){
    	
    }

    /**
     * Replaces every field except dayId and comment, so a loaded day keeps its key for a later
     * update.
     */
    public void setJour(int cleConducteur, String dateJour,
    	int cumulConduite, int cumulTravail, int cumulDispo,
    	int cumulRepos, int cumulDoubleEquipage, int cumulInconnu, int cumulAutre, int totalService,
    	int debutJour, int finJour, int heureNuit,int km, int modification, boolean hasBeenDeleted,
    	Vector<ActiviteConducteur> listeActivite, int cleUser,String sourceName, boolean manualInput) {
	
	this.driverId = cleConducteur;
	this.date=dateJour;
	this.driving = cumulConduite;
	this.work = cumulTravail;
	this.availability = cumulDispo;
	this.rest = cumulRepos;
	this.crew = cumulDoubleEquipage;
	this.unk = cumulInconnu;
	this.other = cumulAutre;
	this.service = totalService;
	this.beginTime = debutJour;
	this.endTime = finJour;
	this.night = heureNuit;
	this.km=km;
	this.update=modification;
	this.delete=hasBeenDeleted;
	this.activity=listeActivite;
	this.userId=cleUser;
	this.sourceName=sourceName;
	this.manualInput=manualInput;
    }
        
    /**
     * Affiche la journee au sens d'une journee de travail du conducteur
     */
    public void affiche() {
	
	// The activity count is printed as the text null when no list is set, so logging a day without
	// activities does not throw.
	TimsLogger.debug("#Jour.affiche# "+ this.driverId + " "+this.dayId+" "+this.date+" "+this.beginTime+"=>"+this.endTime+" --> C = "+this.driving+", T = "+this.work+", D = "+this.availability+", DE = "+this.crew+", R = "+this.rest+", TOTAL = "+this.service+" ("+(((activity==null)?"null":activity.size()))+" activities)");
    }
    
    
    /**
     * Adds one row and returns true only once executeUpdate has completed; failures are reported
     * and give false. Unlike update, it fires no BddEvent.
     */
    public boolean insert() {
        boolean retour = false;
        try{
           // This local shadows the static table constant with the target chosen from the update
           // marker.
           String table = Jour.table;
           if(update!=ORIGINAL)      
        	   table = Jour.updateTable;
                       
           String sql = "";
           // Oracle takes CLE from the sequence GEN_<table> inside the statement, while the MySQL
           // form leaves CLE out; both end with the same 20 placeholders in the same order, so the
           // binding below serves either.
           if(System.getProperty("SGBDR","mysql").equals("oracle")){
        	   sql = "INSERT INTO "+table+"(CLE,CLE_CHAUFFEUR,DATE_JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,"+
        	   "AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT,CLE_USER, MODIFICATION,"+
        	   " SUPPRESSION,ACTIVITIES,SOURCE_NAME, MANUAL_INPUT) VALUES (GEN_"+table+".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";                	   
           }
           if(System.getProperty("SGBDR","mysql").equals("mysql")){
                  	   sql = "INSERT INTO "+table+"(CLE_CHAUFFEUR,DATE_JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,"+
                	   "AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT,CLE_USER, MODIFICATION,"+
                	   " SUPPRESSION,ACTIVITIES,SOURCE_NAME, MANUAL_INPUT) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";                	                 	   
           }
           // statement is the field taken from MainElement, not a local, so each call overwrites
           // the statement that update also uses.
           statement = this.getConnection().prepareStatement(sql);           
            
            // On insere
           statement.setObject(1, this.driverId, java.sql.Types.VARCHAR);
           statement.setDate(2, Date.valueOf(this.date));
           statement.setObject(3, this.driving, java.sql.Types.INTEGER);
           statement.setObject(4, this.work, java.sql.Types.INTEGER);
           statement.setObject(5, this.availability, java.sql.Types.INTEGER);
           statement.setObject(6, this.rest, java.sql.Types.INTEGER);
           statement.setObject(7, this.crew, java.sql.Types.INTEGER);
           // Parameter 8 carries unk into AUTRE and parameter 9 carries other into EVENEMENT, the
           // same pairing loadRows reads back.
           statement.setObject(8, this.unk, java.sql.Types.INTEGER);
           statement.setObject(9, this.other, java.sql.Types.INTEGER);
           // km, beginTime and endTime are sent with VARCHAR type codes although the fields are
           // int; loadRows reads them back with getInt.
           statement.setObject(10, this.km, java.sql.Types.VARCHAR);
           statement.setObject(11, this.service, java.sql.Types.INTEGER);
           statement.setObject(12, this.beginTime, java.sql.Types.VARCHAR);
           statement.setObject(13, this.endTime, java.sql.Types.VARCHAR);
           statement.setObject(14, this.night, java.sql.Types.INTEGER);
           statement.setObject(15, this.userId, java.sql.Types.INTEGER);
           statement.setObject(16, this.update, java.sql.Types.INTEGER);
           // The boolean flag goes with an INTEGER type code, leaving the conversion to the
           // driver.
           statement.setObject(17, this.delete, java.sql.Types.INTEGER);           
           // Oracle gets the condensed activities as a binary stream of known length, MySQL as a
           // BLOB object; each branch calls toCondensed on its own.
           if(System.getProperty("SGBDR","mysql").equals("oracle")){
           // Serialiser le vector d'activites
               byte[] act = ActiviteConducteur.toCondensed(this.activity);
               statement.setBinaryStream(18, new BufferedInputStream(new ByteArrayInputStream(act)), act.length);               
           }
	    	else if(System.getProperty("SGBDR","mysql").equals("mysql")){
	    		statement.setObject(18,ActiviteConducteur.toCondensed(this.activity) , java.sql.Types.BLOB);	    		
	    	}
           statement.setObject(19, this.sourceName, java.sql.Types.VARCHAR);
           // Sent as the string 1 or 0 under an INTEGER type code.
           statement.setObject(20, this.manualInput ? "1" : "0", java.sql.Types.INTEGER);

           statement.executeUpdate();
           // Closed here on success and again in finally on every path; JDBC gives a second close
           // no effect.
           statement.close();
            retour = true;
        }
        catch(CommunicationsException ex){
        	// The MySQL communications failure is a subclass of SQLException, so it has to be
        	// caught first to reach the timeout notice instead of the stack trace below.
        	BddTransport.getInstance().showTimeout();
        }catch(SQLException e){
        	e.printStackTrace();
        }
        finally{
            try{
                if(statement!=null)
                    statement.close();
            }catch(SQLException ex){ex.printStackTrace();}
        }
        TimsLogger.debug("#Jour.insert# insertion d'une journée sur le "+this.date+" (retourne "+retour+")");
        return retour;
    }
    
    /**
     * Rewrites all 20 columns of the row whose CLE equals dayId, in the table insert would choose,
     * and on success notifies BddTransport listeners of the change.
     */
    public boolean update() {
	TimsLogger.debug("#Jour.update# mise à jour d'une journée");
    	String table = Jour.table;
    	  if(update!=ORIGINAL)
              
           	   table = Jour.updateTable;
    	boolean toReturn = false;	
	
	// Logs the day's values before the statement is built.
	this.affiche();	
	
	String sql = "UPDATE "+table+" SET "+
	"CLE_CHAUFFEUR = ?, "+
	"DATE_JOUR = ?, "+ 
	"CONDUITE = ?, "+ 
	"TRAVAIL = ?, "+ 
	"DISPO = ?, "+ 
	"REPOS = ?, "+ 
	"DOUBLE_EQUIP = ?, "+ 
	"AUTRE = ?, "+ 
	"EVENEMENT = ?, "+ 
	"DISTANCE = ?, "+ 
	"CUMUL_T_C_D_DE = ?, "+ 
	"HEURE_DEBUT = ?, "+ 
	"HEURE_FIN = ?, "+ 
	"HEURE_NUIT = ?, "+ 
	"CLE_USER = ?, "+ 
	"MODIFICATION = ?, "+ 
	"SUPPRESSION = ?, "+ 
	"ACTIVITIES = ?, "+
	"SOURCE_NAME = ?, "+
	"MANUAL_INPUT = ? "+
	"WHERE CLE=?";

	try{
	    statement = this.getConnection().prepareStatement(sql);	    

	    statement.setObject(1, this.driverId, java.sql.Types.VARCHAR);
	    statement.setDate(2, Date.valueOf(this.date));
	    statement.setObject(3, this.driving, java.sql.Types.INTEGER);
	    statement.setObject(4, this.work, java.sql.Types.INTEGER);
	    statement.setObject(5, this.availability, java.sql.Types.INTEGER);
	    statement.setObject(6, this.rest, java.sql.Types.INTEGER);
	    statement.setObject(7, this.crew, java.sql.Types.INTEGER);
	    statement.setObject(8, this.unk, java.sql.Types.INTEGER);	    
	    statement.setObject(9, this.other, java.sql.Types.INTEGER);
	    statement.setObject(10, this.km, java.sql.Types.VARCHAR);
	    statement.setObject(11, this.service, java.sql.Types.INTEGER);
	    statement.setObject(12, this.beginTime, java.sql.Types.VARCHAR);
	    statement.setObject(13, this.endTime, java.sql.Types.VARCHAR);
	    statement.setObject(14, this.night, java.sql.Types.INTEGER);
	    statement.setObject(15, this.userId, java.sql.Types.INTEGER);
	    statement.setObject(16, this.update, java.sql.Types.INTEGER);
	    statement.setObject(17, this.delete, java.sql.Types.INTEGER);	    
        if(System.getProperty("SGBDR","mysql").equals("oracle")){
     	// Serialiser le vector d'activites    	    
            byte[] act = ActiviteConducteur.toCondensed(this.activity);	    	
            statement.setBinaryStream(18, new BufferedInputStream(new ByteArrayInputStream(act)), act.length);            
        }
	    if(System.getProperty("SGBDR","mysql").equals("mysql")){
	    	statement.setObject(18,ActiviteConducteur.toCondensed(this.activity) , java.sql.Types.BLOB);
	    }
        statement.setObject(19, this.sourceName, java.sql.Types.VARCHAR);
        statement.setObject(20, this.manualInput ? "1" : "0", java.sql.Types.INTEGER);
	    // Parameter 21 fills WHERE CLE, so dayId must hold the row's key, as set by loadRows, the
	    // full constructor or setDayId; if no row has that key, nothing changes and the method
	    // still returns true.
	    statement.setObject(21, this.dayId, java.sql.Types.INTEGER);
	    
	    TimsLogger.debug("#Jour.update# sql = "+sql);
	    
	    statement.executeUpdate();
	    statement.close();
  
	    toReturn = true;	
	    // Fired only after executeUpdate returned, naming the table that was written.
	    BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
	}catch (CommunicationsException ex) {
		BddTransport.getInstance().showTimeout();
	} catch (SQLException e) {e.printStackTrace();}
	finally{
	    if(statement != null)
		try{statement.close();}catch(Exception ex){ex.printStackTrace();}
	}
    
	return toReturn;
    }
    
    /**
     * Chargement de la journee courante d'un conducteur pour une date donnee
     */
    public boolean loadCurrent(int driverId, String day){
        // The second branch of the union reads the update table by driver and date with
        // CURRENT_VALUE = 1; loadRows keeps whichever row comes last.
        String sql = "SELECT CLE,CLE_CHAUFFEUR,DATE_JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,"+
        "AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT,CLE_USER, MODIFICATION,"+
        " SUPPRESSION,ACTIVITIES,SOURCE_NAME,MANUAL_INPUT FROM t_jour WHERE SUPPRESSION = 0 AND CLE_CHAUFFEUR=?"+
        " AND DATE_JOUR=? AND MODIFICATION = 0"+
    	" UNION ALL "+
    	" SELECT CLE,CLE_CHAUFFEUR,DATE_JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,"+
    	" AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT,CLE_USER,"+
    	" MODIFICATION, SUPPRESSION,ACTIVITIES,SOURCE_NAME,MANUAL_INPUT"+
    	" FROM "+updateTable+
    	" WHERE CURRENT_VALUE = 1 "+    	
    	" AND CLE_CHAUFFEUR=? AND DATE_JOUR=?";
        // Stays false, with every field unchanged, when neither table has a matching row.
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = this.getConnection().prepareStatement(sql);
            // Parameters 1 and 2 feed the t_jour branch and 3 and 4 the update-table branch; the
            // day goes as a string, leaving its conversion to the database.
            ps.setInt(1, driverId);
            ps.setString(2, day);
            ps.setInt(3, driverId);
            ps.setString(4, day);
            rs = ps.executeQuery();
            toReturn = loadRows(rs);
        }catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {TimsLogger.warn("#Jour.loadCurrent() # : "+ex);TimsLogger.warn(sql);}
        finally{
            try{
                if(ps != null)
                    ps.close();
                if(rs != null)
                    rs.close();
            }catch(SQLException ex){ex.printStackTrace();}
        }
        return toReturn;
    }
    
    /**
     * Chargement generique (quelle que soit la requete)
     * @param sql Requête SQL a effectuer
     * @return true si au moins une ligne a été chargée
     */
    public boolean genericLoad(String sql){
        // The query must return every column loadRows reads by name; a missing one throws
        // SQLException, which is logged and gives false, while fields set before it stay changed.
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement=null;
        try {
		statement = this.getConnection().createStatement();
	    	rs = statement.executeQuery(sql);
	    	toReturn = loadRows(rs);
        }catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {TimsLogger.warn("#Jour.genericLoad() # : "+ex);TimsLogger.warn(sql);}
        finally{
            try{
                if(statement != null)
                    statement.close();
                if(rs != null)
                    rs.close();                
            }catch(SQLException ex){ex.printStackTrace();}
        }
        return toReturn;
    }

    /**
     * Copies each row into this object, so with several rows the last one wins; returns true when
     * at least one row was read. A null ACTIVITIES blob keeps whatever list the object already
     * had.
     */
    private boolean loadRows(ResultSet rs) throws SQLException {
        boolean toReturn = false;
	    	while(rs.next()){
	    	    this.dayId = rs.getInt("CLE");	
	    	    this.driverId = rs.getInt("CLE_CHAUFFEUR");
	    	    this.userId = rs.getInt("CLE_USER");
	    	    this.date = rs.getString("DATE_JOUR");
	    	    this.driving = rs.getInt("CONDUITE");
	    	    this.work = rs.getInt("TRAVAIL");
	    	    this.availability = rs.getInt("DISPO");
	    	    this.rest = rs.getInt("REPOS");
	    	    this.crew = rs.getInt("DOUBLE_EQUIP");
	    	    this.unk = rs.getInt("AUTRE");
        	    // other is read from the EVENEMENT column, where insert and update store it.
        	    this.other = rs.getInt("EVENEMENT");
	    	    this.service = rs.getInt("CUMUL_T_C_D_DE");
	    	    this.beginTime = rs.getInt("HEURE_DEBUT");
	    	    this.endTime = rs.getInt("HEURE_FIN");
	    	    this.night = rs.getInt("HEURE_NUIT");
	    	    this.km = rs.getInt("DISTANCE");
	    	    this.update = rs.getInt("MODIFICATION");	
	    	    this.sourceName = rs.getString("SOURCE_NAME");
	    	    this.manualInput = rs.getInt("MANUAL_INPUT") == 1;
	    	    Blob act = rs.getBlob("ACTIVITIES");
	    	    if(act!=null)
	    	    	this.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1, (int)act.length()), this));
	    	    toReturn = true;
	    	}
        return toReturn;
    }
    
    /**
     * Retourne la journée sous la forme d'une ligne d'insertion (champs séparés par des tabulations), sans numéro de clé
     */
    public String getSQLInsert(){
    	// Fields follow insert's column order up to CLE_USER, with a constant 0 at EVENEMENT's
    	// place, then MANUAL_INPUT, SOURCE_NAME and the activities; MODIFICATION and SUPPRESSION
    	// are left out, and a null sourceName becomes \N, which MySQL's LOAD DATA reads as NULL.
    	return this.driverId+"\t"+
    		this.date+"\t"+
    		this.driving+"\t"+
    		this.work+"\t"+
    		this.availability+"\t"+
    		this.rest+"\t"+
    		this.crew+"\t"+
    		this.unk+"\t"+
    		"0"+"\t"+
    		this.km+"\t"+
    		this.service+"\t"+
    		this.beginTime+"\t"+
    		this.endTime+"\t"+
    		this.night+"\t"+
    		this.userId+"\t"+
    		(this.manualInput ? "1" : "0")+"\t"+
			(this.sourceName==null?"\\N":this.sourceName)+"\t"+
			Fonctions.parseHexAscii(ActiviteConducteur.toCondensed(this.activity), 0, -1);
    }
    
    public int getDriverId() {
        return driverId;
    }
    
    public void setDriverId(int cleConducteur) {
        this.driverId = cleConducteur;
    }
    
    public int getDayId() {
        return dayId;
    }
    
    /**
     * Selects the row the next update rewrites.
     */
    public void setDayId(int cleJour) {
        this.dayId = cleJour;
    }
    
    public String getComment() {
        return comment;
    }
    
    public void setComment(String commentaire) {
        this.comment = commentaire;
    }
    
    public int getOther() {
        return other;
    }
    
    public void setOther(int cumulAutre) {
        this.other = cumulAutre;
    }
    
    public int getDriving() {
        return driving;
    }
    
    public void setDriving(int cumulConduite) {
        this.driving = cumulConduite;
    }
    
    public int getAvailability() {
        return availability;
    }
    
    public void setAvailability(int cumulDispo) {
        this.availability = cumulDispo;
    }
    
    public int getCrew() {
        return crew;
    }
    
    public void setCrew(int cumulDoubleEquipage) {
        this.crew = cumulDoubleEquipage;
    }
    
    public int getUnk() {
        return unk;
    }
    
    public void setUnk(int cumulInconnu) {
        this.unk = cumulInconnu;
    }
    
    public int getRest() {
        return rest;
    }
    
    public void setRest(int cumulRepos) {
        this.rest = cumulRepos;
    }
    
    public int getWork() {
        return work;
    }
    
    public void setWork(int cumulTravail) {
        this.work = cumulTravail;
    }
    
    public String getDate() {
        return date;
    }
    
    public void setDate(String dateJour) {
        this.date = dateJour;
    }
    
    public int getBeginTime() {
        return beginTime;
    }
    
    public void setBeginTime(int debutJour) {
        this.beginTime = debutJour;
    }
    
    public int getEndTime() {
        return endTime;
    }
    
    public void setEndTime(int finJour) {
        this.endTime = finJour;
    }
    
    public int getNight() {
        return night;
    }
    
    public void setNight(int heureNuit) {
        this.night = heureNuit;
    }
    
    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public Vector<ActiviteConducteur> getActivity() {
        return activity;
    }
    
    /**
     * Does not recompute the totals; call updateTime afterwards for them to follow the new list.
     */
    public void setActivity(Vector<ActiviteConducteur> listeActivite) {
        this.activity = listeActivite;
    }
    
    public int getUpdate() {
        return update;
    }
    
    /**
     * Changes which table the next insert or update writes to.
     */
    public void setUpdate(int modification) {
        this.update = modification;
    }
    
    public boolean isDelete() {
        return delete;
    }
    
    public void setDelete(boolean supprime) {
        this.delete = supprime;
    }
    
    public int getService() {
        return service;
    }
    public void setService(int totalService) {
        this.service = totalService;
    }

    public int getUserId() {
        return userId;
    }
    public void setUserId(int cleUser) {
        this.userId = cleUser;
    }

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public boolean isManualInput() {
		return manualInput;
	}

	public void setManualInput(boolean manualInput) {
		this.manualInput = manualInput;
	}
	
	/**
	 * Rebuilds every total, the span and night time from the activity list, leaving km and the
	 * markers alone. Example: driving 60 from 480 to 540, a rest of 30, then work 45 from 570 to
	 * 615 give driving 60, rest 30, work 45, service 105, begin 480 and end 615.
	 */
	public void updateTime(){

		TimsLogger.debug("#Jour.updateTime# from C:"+driving+" T:"+work+" D:"+availability+" R:"+rest+" DE:"+crew+" I:"+unk+" A:"+other+" TOTAL:"+service+" begin:"+beginTime+" end:"+endTime+" night:"+night);
		driving=0;
		work=0;
		availability=0;
		rest=0;
		crew=0;
		unk=0;
		other=0;
		service=0;
		// -1 marks that no non-rest activity has been seen yet; an empty or all-rest list leaves
		// it at -1, outside the 0..2047 range write packs.
		this.beginTime=-1;
		this.endTime=0;
		this.night=0;
		
		// Types : 1 conduite, 2 travail, 3 dispo, 4 repos, 5 double equipage, 7 inconnu
		for(ActiviteConducteur act : activity){
			// Type 6 and any code other than 1..5 or 7 add to other.
			if(act.getCleType()==1)
				driving+=act.getDuree();
			else if(act.getCleType()==2)
				work+=act.getDuree();
			else if(act.getCleType()==3)
				availability+=act.getDuree();
			else if(act.getCleType()==4)
				rest+=act.getDuree();
			else if(act.getCleType()==5)
				crew+=act.getDuree();
			else if(act.getCleType()==7)
				unk+=act.getDuree();
			else
			other+=act.getDuree();
			// Service, begin and end skip activities that isRest() reports as rest; begin and end
			// follow list order, so the list has to be chronological for them to be the day's
			// first start and last end.
			if(!act.isRest()){
				if(this.beginTime==-1)
					this.beginTime=act.getHeureDebut();
				this.service+=act.getDuree();
				this.endTime=act.getHeureFin();
			}
			// Night time is added for every activity, rest included.
			this.night+=Fonctions.getTempsNuit(act);
		}
		TimsLogger.debug("#Jour.updateTime# to C:"+driving+" T:"+work+" D:"+availability+" R:"+rest+" DE:"+crew+" I:"+unk+" A:"+other+" TOTAL:"+service+" begin:"+beginTime+" end:"+endTime+" night:"+night);
	}
	
	/**
	 * Se charge d'ecrire une journee dans le fichier : taille 19
	 */
    public byte[] write(OutputStream out){
        this.affiche();
    	try{
            ByteArrayOutputStream tmp = new ByteArrayOutputStream(); // Pour conserver le byte buffer (calcul de taille) 
               		 	
            // The date comes first as 13 bits, and the fields after it match read's offsets in the
            // same order.
            String activite = ConversionTime.dateStringToBinary(date);
        
            // Adding 2^11 forces a leading 1 so that dropping it leaves exactly 11 zero-padded
            // bits: 480 gives 2528, 100111100000, then 00111100000. This holds only for 0..2047; a
            // negative or larger value changes the length and shifts every later field.
            activite+=Integer.toBinaryString(beginTime+(int)Math.pow(2, 11)).substring(1);
            activite+=Integer.toBinaryString(endTime+(int)Math.pow(2, 11)).substring(1);    
            activite+=Integer.toBinaryString(driving+(int)Math.pow(2, 11)).substring(1);    
            activite+=Integer.toBinaryString(work+(int)Math.pow(2, 11)).substring(1);   
            activite+=Integer.toBinaryString(availability+(int)Math.pow(2, 11)).substring(1);    
            activite+=Integer.toBinaryString(rest+(int)Math.pow(2, 11)).substring(1);   
            activite+=Integer.toBinaryString(crew+(int)Math.pow(2, 11)).substring(1);   
            activite+=Integer.toBinaryString(unk+(int)Math.pow(2, 11)).substring(1);   
            activite+=Integer.toBinaryString(other+(int)Math.pow(2, 11)).substring(1);            

            // night gets 10 bits (0..1023), km 11 bits and the update marker 4 bits (0..15).
            activite+=Integer.toBinaryString(night+(int)Math.pow(2, 10)).substring(1);    
            activite+=Integer.toBinaryString(km+(int)Math.pow(2, 11)).substring(1);
            activite+=Integer.toBinaryString(update+(int)Math.pow(2, 4)).substring(1);
            activite+=delete?"1":"0";
            
            // userId takes the last 14 bits.
            activite+=Integer.toBinaryString(userId+(int)Math.pow(2, 14)).substring(1);
            
            // The packed record is 13 date bits then 11+11+11*7+10+11+4+1+14 = 139, total 152
            // bits, written whole as 19 bytes.
            for(int x = 0; x< 19; x++){
                // Each 8-character slice parses to an unsigned byte 0..255; a string shorter than
                // 152 bits throws here before anything reaches out, and bits past 152 are dropped.
                tmp.write(Integer.parseInt(activite.substring(x*8, (x+1)*8),2));
            }            
           
            out.write(OFFSET);//header
            // Length header: the high byte is tmp.size()/255+1 and the low byte is the size cast
            // to byte; for the fixed 19 bytes this writes 1 then 19.
            out.write((byte)(tmp.size()/255+1));//taille longue
            out.write((byte)(tmp.size()));//taille courte

            // The returned array holds only the 19 record bytes, without the header, which is the
            // form read takes.
            tmp.writeTo(out);
            return tmp.toByteArray();
    	}catch(Exception ex){
    		// Any failure is logged and reported as null.
    		TimsLogger.error("#Jour.write# "+ex);
    		return null;
    	}
    }
    
    /**
     * Se charge de lire une journee contenue dans le buffer de fileBuffer et la charge dans l'objet jour
     */
    public void read(byte[] fileBuffer){

        // Expects the bare record without the three header bytes and at least 18 bytes; a shorter
        // buffer makes a substring throw StringIndexOutOfBoundsException, which is not caught.
        // dayId, driverId, activity, sourceName, manualInput and comment are not in the record and
        // keep their values.
        String tmp = "";

        // Adding 256 to the byte's unsigned value and dropping the first digit yields 8 bits with
        // leading zeros: byte -1 becomes 255, 511, 111111111, then 11111111.
        for(int x = 0; x< fileBuffer.length; x++)
            tmp+=Integer.toBinaryString(256+((fileBuffer[x]<0)?fileBuffer[x]+256:fileBuffer[x])).substring(1);
             
		this.date = fr.bradevio.conversion.ConversionTime.binaryToDateString(tmp);//13 premiers bits codent la date
		this.beginTime = java.lang.Integer.parseInt(tmp.substring(13, 24),2);//24
		this.endTime = java.lang.Integer.parseInt(tmp.substring(24, 35),2);//35
		this.driving = java.lang.Integer.parseInt(tmp.substring(35, 46),2);//46
		this.work = java.lang.Integer.parseInt(tmp.substring(46, 57),2);//57
		this.availability = java.lang.Integer.parseInt(tmp.substring(57, 68),2);//68
		this.rest = java.lang.Integer.parseInt(tmp.substring(68, 79),2);//79
		this.crew = java.lang.Integer.parseInt(tmp.substring(79, 90),2);//90
		this.unk = java.lang.Integer.parseInt(tmp.substring(90, 101),2);//101
		this.other = java.lang.Integer.parseInt(tmp.substring(101, 112),2);//112
		// service is not in the record and is derived from four totals, leaving out rest, unk and
		// other: 240 + 60 + 30 + 0 gives 330.
		this.service = this.driving+this.work+this.availability+this.crew;
		this.night = java.lang.Integer.parseInt(tmp.substring(112, 122),2);//122
		this.km = java.lang.Integer.parseInt(tmp.substring(122, 133),2);//133
        this.update = java.lang.Integer.parseInt(tmp.substring(133, 137),2);
		this.delete = tmp.substring(137, 138).equals("1");
        // userId gets all remaining bits from 138 on: 14 in a 19-byte record, only its top 6 in
        // an 18-byte record of an older file.
        this.userId = java.lang.Integer.parseInt(tmp.substring(138),2);

    }
    /**
     * Builds a column list for selecting days, with DATE_JOUR wrapped by
     * BddTransport.getDateSGBDRToString; unlike the load queries it also names DATE_INSERTION.
     */
    private static String getAllFields(){
    	return "CLE, "+BddTransport.getDateSGBDRToString("DATE_JOUR",false,"")+", "+
		"CLE_CHAUFFEUR, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT, AUTRE,"+
		"CUMUL_T_C_D_DE,HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, DATE_INSERTION, ACTIVITIES, SOURCE_NAME, MANUAL_INPUT";
    }
        
}

package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import com.mysql.jdbc.MysqlDataTruncation;
import fr.bradevio.data.bdd.Conducteur;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import transpo.system.TimsLogger;

/**
 * Loads tab-separated files into the database tables with LOAD DATA LOCAL INFILE, and writes
 * per-driver query results back into such files.
 */
public class BddTransport extends LBasedData{
	
    /**
     * Charge un fichier dans la base de données en exécutant la requête sql passée en paramètre
     * @param sql : requête sql à exécuter
     *@return <code>true</code> si le traitement c'est bien effectué pour finaliser la transaction
     *@return <code>false</code> sinon, pour annuler la transaction
     */
    public boolean loadFile(String sql)
    {
    	boolean toReturn = false;
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			stm =  this.getConnection().createStatement();
			// executeQuery runs the LOAD DATA statement as given; toReturn becomes true only if no
			// exception is raised, and it is the result used to finalise or cancel the
			// transaction.
			rs = stm.executeQuery(sql);
			toReturn = true;
		}catch(CommunicationsException ex){
			ex.printStackTrace();
			// A lost connection goes to showTimeout and returns false, so the caller cancels the
			// transaction.
			this.showTimeout();
		
		}catch(MysqlDataTruncation ex){
			TimsLogger.error("#loadFile()#"+ex.getMessage()+" - erreur chargement fichier = "+sql);
			// A data truncation still counts as success, so the transaction is finalised with the
			// truncated rows instead of being cancelled; only the message and the SQL are logged.
			toReturn = true;
                }catch(Exception ex){
			TimsLogger.error("#loadFile()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}finally{
			// The result set is closed before the statement that produced it; any failure while
			// closing is only logged and does not change the returned value.
			try{
				rs.close();
				stm.close();
			}catch(Exception ex){
				TimsLogger.error("#loadFile()# Erreur "+ex.getMessage());
			}
		}
		return toReturn;
    }
    
    public boolean loadDriverService(String filePath) throws IOException {
    	// The file is checked before any SQL is built, so a missing file ends in an IOException,
    	// not in a false result.
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	// The path is placed inside a quoted SQL literal, so it goes through addSlashes first;
    	// each load method below follows the same rule.
    	String fichier = addSlashes(filePath);

		// The column list must follow the field order of each line in the file; LOAD DATA maps
		// fields by position, not by name.
		String sql = "load data local infile '"+fichier+"' into table t_service" 
					+" (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, CONDUITE, TRAVAIL, " +
					"DISPO, REPOS, DOUBLE_EQUIPAGE, INCONNU, EVENEMENT, SERVICE, COUPURE, REPOS_JOURNALIER, " +
					"AMPLITUDE, HEURE_NUIT, NUIT_PENIBILITE, FRAIS, DISTANCE, FIRST_WORK, LAST_WORK, FIRST_WORK_AFTER_REST, " +
					"SECOND_WORK_AFTER_REST, ROUND_ID, THEORIC_SERVICE_POINT, CALCULATED_SERVICE_POINT)";
	return loadFile(fichier, sql);
    }
    
    public boolean loadDriverExpenses(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_lien_jour_frais" 
					+" (CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT, AUTOMATIC)";
		
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverChangedActivity(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
		
		String sql = "load data local infile '"+fichier+"' into table t_activite_modifie"
							+" (CLE_CHAUFFEUR,CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE,"
							+" ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadActivityDetail(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		String sql = "load data local infile '"+fichier+"' into table activity_detail"
					+" (BEGIN, END, ACTIVITY_ID, DRIVER_ID, VEHICLE_ID, VEHICLE_REGISTRATION, AVG_KM)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDay(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		String sql = "load data local infile '"+fichier+"' into table "+"t_jour"+" ("
								+ "CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, AUTRE, EVENEMENT,"
								+ " DISTANCE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, CLE_USER, MANUAL_INPUT, SOURCE_NAME"
								+ ", @HEX_ACTIVITIES) SET ACTIVITIES = UNHEX(@HEX_ACTIVITIES)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverActivityConflictB(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_activite_conflit_base"
							+" (CLE_CHAUFFEUR, CLE_TYPE_ACTIV, HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE,"
							+" ETAT_CARTE, SOURCE, NOM_SOURCE, ANNEE_ACTIVITE, ETAT_CONDUITE, LECTEUR)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverActivityConflictA(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_activite_conflit_analyse"
							+" (CLE_CHAUFFEUR,CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE,"
							+" ETAT_CARTE,SOURCE, NOM_SOURCE, ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverOffense(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"offence"+"" 
							+"(" 
								+"DRIVER_ID, DAY, HOUR, OFFENCE_PART_ID, THRESHOLD, ON_UPDATED, TYPE, COST" 
							+")";
		return loadFile(fichier, sql);
    }

    public boolean loadDriverPlaces(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"place"
							+" (DRIVER_ID, TYPE, DATE_CHANGE, COUNTRY, REGION, KM)";
		return loadFile(fichier, sql);
    }

    public boolean loadSpecific(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"SPECIFIC_CONDITION"
							+" (DRIVER_ID, SPECIFIC_TIMESTAMP, SPECIFIC_TYPE)";
		return loadFile(fichier, sql);
    }

    public boolean loadGnss(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"gnss_place"
							+" (DRIVER_ID, VEHICLE_ID, POINT_TIME, TYPE, ACCURACY, LONGITUDE, LATITUDE, HEADING, ODOMETER_VALUE)";
		return loadFile(fichier, sql);
    }

    public boolean loadLoadUnload(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"DRIVER_LOAD"
							+" (DRIVER_ID, DATE_LOAD, TYPE_LOAD)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleFileData(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_uev"
								+"(CLE_VEHICULE,DATE_MIN,DATE_MAX)";
		
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleUsed(String filePath, String tableToInsert) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	 
		// tableToInsert is concatenated as is, so it must name a table that has every column
		// listed here.
		String sql = "load data local infile '"+fichier+"' into table "+tableToInsert+""
							+" (CLE_VEHICULE, CLE_CHAUFFEUR,"
							+" PRENOM, NOM, NUMERO_CARTE, IMMATRICULATION, DATE_DEBUT, KM_DEBUT, DATE_FIN, KM_FIN, KM_EFFECTUE,"
							+" MANUAL_INPUT, LECTEUR, SOURCE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleActivity(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		String sql = "load data local infile '"+fichier+"' into table t_activite_uev"
								+"(JOUR_TELECHARGE,"
								+"LECTEUR,ETAT_CONDUITE,ETAT_CARTE,TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE,CLE_VEHICULE)";
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleDay(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		String sql = "load data local infile '"+fichier+"' into table "+"t_jour_uev"+" ("
								+"VEHICLE_ID, USER_ID, DATE_USE, KM, DAILY_KM, TOTAL, DAY_COMMENT"
								+", @HEX_ACTIVITIES) SET ACTIVITIES = UNHEX(@HEX_ACTIVITIES)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleEventsFaults(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table UEV_EVENT_FAULT"
								+"(VEHICLE_ID, TYPE_ID, PURPOSE_ID," 
								+"BEGIN, END, DRIVER_CARD_BEGIN, CODRIVER_CARD_BEGIN, DRIVER_CARD_END, CODRIVER_CARD_END, SIMILAR)";
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleEvent(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
		
		String sql = "load data local infile '"+fichier+"' into table t_event_uev" 
								+"(CLE_VEHICULE,TYPE_EVENT,"
								+"RAISON_EVENT,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND_DEBUT,NUM_CARTE_CONV_DEBUT,NUM_CARTE_COND_FIN," 
								+"NUM_CARTE_CONV_FIN,NBR_SIMILAIRE)";
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleSpeed(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_speed_uev" 
								+"(CLE_VEHICULE,TYPE_SPEED," 
								+"RAISON_SPEED,DATE_DEBUT,DATE_FIN,SPEED_MAX,SPEED_MOY,NUM_CARTE_COND,NBR_SIMILAIRE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleOffence(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"UEV_OFFENCE"+" ("
								+ "VEHICLE_ID, DRIVER_ID, OFFENCE_TYPE_ID, BEGIN, END, THRESHOLD, LENGTH, GRAVITY"
								+")";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleCalibration(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_etalonnage" 
								+"(CLE_VEHICULE,TYPE,NOM_MAGASIN," 
								+"ADRESSE_MAGASIN,TYPE_CARTE,NUMERO_CARTE,EXPIRATION_CARTE,IDENTIFICATION_VEHICULE,CLE_PAYS,ENREGISTREMENT_VEHICULE,"
								+"W_VEHICULE,K_VEHICULE,L_VEHICULE,TYRE_SIZE,AUTHORIZED_SPEED,ANCIEN_KM,NOUVEAU_KM,ANCIENNE_DATE,NOUVELLE_DATE," 
								+"PROCHAIN_ETALONNAGE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverComment(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_lien_jour_commass" 
								+" FIELDS ENCLOSED BY '\"'"
								+"(CLE_CHAUFFEUR,DATE_JOUR,COMM_ASS)";
		return loadFile(fichier, sql);
    }

    public void saveStatementConducteurExecution(String sql, Conducteur conducteur, String savePath, Date dateDebut, Date dateFin) {
		try{
			PreparedStatement stm = this.getConnection().prepareStatement(sql);
			// Parameter 1 is always the driver key, bound as a SQL INTEGER.
			stm.setObject(1, Integer.valueOf(conducteur.getCleConducteur()),Types.INTEGER);
			// The dates are bound only when dateDebut is not null; the SQL must then have exactly
			// three placeholders, and dateFin must also be set.
			if(dateDebut != null){
				stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
				stm.setDate(3, new java.sql.Date(dateFin.getTime()));
			}
	    	ResultSet rs = stm.executeQuery();
	    	
			PrintWriter ecrivain = new PrintWriter(new BufferedWriter(new FileWriter(savePath)));
			// informations sur les colonnes
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnNumber = rsmd.getColumnCount();
			
			// création des données à afficher et écriture des données dans le fichier (colonnes séparées par des tabulations)
			while(rs.next())
			{
				// Each row becomes one line of tab-separated columns ending in CRLF; a null column
				// is written as the text "null". For example, a row (12, null, X) gives
				// "12\tnull\tX\r\n".
				String line = "";
				for(int x=1;x<=columnNumber;x++){
					line += rs.getString(x);
					if(x != columnNumber){
						line+= "\t";
					}
				}
				ecrivain.print(line+"\r\n");
				// Flushing after every row keeps the rows already written in the file if a later
				// row fails.
				ecrivain.flush();
			}
			
			ecrivain.close();
			// The result set is not closed here; closing the statement also closes its result set
			// under JDBC.
			stm.close();
		}catch(CommunicationsException ex){
			// A lost connection is reported through showTimeout; any other error is logged
			// together with the SQL and is not passed to the caller.
			ex.printStackTrace();
			this.showTimeout();
		}catch(Exception ex){
			TimsLogger.warn("transpo.data.BddTransport.saveStatementConducteurExecution()  : "+ex);
			TimsLogger.debug("sql = "+sql);
		}
    }
    
	public void saveDriverInformation(Conducteur conducteur, String savePath){
		// The file name is appended with a Windows separator before addSlashes; with savePath
		// C:\out this gives C:\out\conducteur.txt before escaping.
		String fichier = addSlashes(savePath+"\\conducteur.txt");
		
		String sql = "";
		sql = "SELECT TAUX_HORAIRE, DATE_NAISSANCE, CLE_TYPE_PAYE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, NUM_CARTE_CHAUFFEUR, NUM_IMPORT_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, TEL1, TEL2, DATE_ENTREE_SOCIETE, DATE_DERNIERE_VISITE_MEDICALE, TYPE_CONDUCTEUR, NUM_SECURITE_SOCIALE, CLE_TYPE_CHAUFFEUR, CLE_CALENDRIER_INTERV, LOGO, DATE_DEBUT_VALIDITE_CARTE, DATE_EXPIRATION_CARTE, DATE_SORTIE,DATE_DERNIER_CHANGEMENT, IO_COUNTER,NUMERO, A, B, C, D, E, DATE_DELIVRANCE, DATE_VISITE FROM t_conducteur WHERE CLE_CHAUFFEUR = ?";
		
		// No date filter: null dates keep the query to its single driver placeholder.
		saveStatementConducteurExecution(sql, conducteur, fichier, null, null);
	}
	
	public void saveDriverConflit(Conducteur conducteur, String savePath, Date dateDebut, Date dateFin){
		String fichier = addSlashes(savePath+"\\conflit.txt");
		
		String sql = "";
		sql = "SELECT DATE_CONFLIT,TRAITE,CLE_TRAITANT,KM_ANALYSE,KM_BASE FROM t_conflit WHERE CLE_CHAUFFEUR = ?";
		// The BETWEEN clause is added under the same condition that
		// saveStatementConducteurExecution uses to bind parameters 2 and 3, so the placeholders
		// always match the bound values.
		if(dateDebut != null){
			sql = sql + " AND DATE_CONFLIT BETWEEN ? AND ?";
		}
		
		saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut, dateFin);
	}
}

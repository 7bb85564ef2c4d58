package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.Droit;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Utilisateur;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JOptionPane;

import org.jfree.util.Log;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class BddTransport extends LBasedData {
	
	private static final long serialVersionUID = 1L;
	
	private static BddTransport connexionBase = null;

	public static final String tableAnomalieParent = "t_anomalie_parent";
	public static final String tableAnomalieUEV = "t_anomalie_uev";
	public static final String tableComment = "comment";
	public static final String tableCommentOracle = "T_COMMENT";
	public static final String tableConducteur = "t_conducteur";
	public static final String tableConflit = "t_conflit";
	public static final String tableConflitAnalyse = "t_activite_conflit_analyse";
	public static final String tableConflitBase = "t_activite_conflit_base";
	public static final String tableDroit = "t_droit";
	public static final String tableEtalonnage = "t_etalonnage";
	public static final String tableEventUEV = "t_event_uev";
	public static final String tableExport = "t_export";
	public static final String tableExportUpdate = "t_export_update";
	public static final String tableFiche = "t_fiche";
	public static final String tableFrais = "t_frais";
	public static final String tableHistorisationActivite = "t_historique_activite";
	public static final String tableImageScan = "t_scan_image";
	public static final String tableInfraction = "t_infractions";
	public static final String tableIOUEV = "t_io_uev";
	public static final String tableJourModifie = "t_jour_modifie";
	public static final String tableLienJourCommass = "t_lien_jour_commass";
	public static final String tableLienJourTournee = "t_lien_jour_tournee";
	public static final String tablePays = "t_pays";
	public static final String tableProfil = "t_profil";
	public static final String tableRaisonAnomalie = "t_raison_anomalie";
	public static final String tableRegleFrais = "t_regle_frais";
	public static final String tableRestriction = "t_restriction";
	public static final String tableService = "t_service";
	public static final String tableSociete = "t_societe";
	public static final String tableSpeedUEV = "t_speed_uev";
	public static final String tableSuppression = "t_suppression";
	public static final String tableTblInfraction = "t_tbl_infractions";
	public static final String tableTailleAgence = "t_taille_agence";
	public static final String tableTelechargement = "t_telechargement";
	public static final String tableTelechargementUEV = "t_telechargement_UEV";
	public static final String tableTournee = "t_tournee";
	public static final String tableTracking = "tracking";
	public static final String tableTypeActivite = "t_type_activite";
	public static final String tableTypeAnomalie = "t_type_anomalie";
	public static final String tableTypeAgence = "t_type_agence";
	public static final String tableTypePersonnel = "t_type_chauffeur";
	public static final String tableUtilisateur = "t_utilisateur";
	public static final String tableVehicule = "t_vehicule";
	public static final String tableUEV = "t_uev";
 
	public static BddTransport getInstance() {
		if (connexionBase == null)
			connexionBase = new BddTransport();

		return connexionBase;
	}
	
	public static final Fmresources res = new Fmresources();

	private Connection connection = null;
	private long lastConnectionTime = 0;
	public Societe societeCourante = null;
	private static ConnexionSettings conn = ConnexionSettings.getInstance();

	/**
	 * Fermeture de la connection
	 */
	public static void closeConnection() {
		try {
			getInstance().getConnection().close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Fermeture du statement
	 */
	public void closeStatement(Statement stm) {
		if (stm != null) {
			try {
				stm.close();
			} catch (Exception ex) {
				TimsLogger.error("Erreur closeStatement "+ex.getMessage());
			}
		}
	}

	public void startTransaction() {
		Statement stm = null;
		try {
			getConnection().setAutoCommit(false);
			stm = getConnection().createStatement();
			if(System.getProperty("SGBDR", "oracle").equals("mysql"))
				getConnection().commit();
			if(System.getProperty("SGBDR", "mysql").equals("mysql"))
				stm.executeUpdate("start transaction");
		} catch (Exception ex) {
			TimsLogger.error("Erreur startTransaction "+ex.getMessage());
		} finally {
			closeStatement(stm);
		}
	}

	public void commit() {
		Statement stm = null;
		try {
			stm = getConnection().createStatement();
			getConnection().commit();
			getConnection().setAutoCommit(true);
		} catch (Exception ex) {
			TimsLogger.error("Erreur commit "+ex.getMessage());
		} finally {
			closeStatement(stm);
		}
	}
	
	public void rollback() {		
		try {
			getConnection().rollback();
			getConnection().setAutoCommit(true);
		} catch (Exception ex) {
			TimsLogger.error("Erreur rollback " + ex.getMessage());
		}
	}
	
	public void showTimeout() {
		if(Transport.apiMode == 0) {
			JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("connexion.lost"), LanguageTranslator.getString("connexion.error"),0);
		}
		Log.error("Connection timed out");
		System.exit(0);
	}
	
	/**
	 * Echappe les quotes et les antislashs selon le SGBDR utilis\u00e9
	 * 
	 * @param str
	 * @return la cha\u00eene \u00e9chapp\u00e9e, ou une cha\u00eene vide si str est null
	 */
	public static String addSlashes(String str) {
		String quote = "\"";
		String echap = "\\";
		if(System.getProperty("SGBDR", "mysql").equals("oracle")) {
			echap = "'";
			quote = "'";
		}
		if(str == null)
			return "";
		StringBuffer s = new StringBuffer(str);
		for(int i = 0; i < s.length(); i++) {
			if(s.charAt(i) == '\'' || s.charAt(i) == '\\') {
				s.insert(i++, echap);
			}
		}
		return s.toString();
	}
	
	/**
	 * Retourne l'auteur de la derni\u00e8re lecture effectu\u00e9e pour une date donn\u00e9e
	 * 
	 * @param date
	 * @param cleConducteur
	 * @return l'auteur de la lecture
	 */
	public Utilisateur getAuteurLecture(String date , int cleConducteur) {
		Utilisateur user = null;
		String sql = "";
		try {
		    sql = "SELECT NOM_UTILISATEUR, PRENOM_UTILISATEUR" 
		            + " FROM " + getBaseDefault(true) +  tableUtilisateur + " WHERE "
		            + "CLE_UTILISATEUR = (SELECT CLE_USER FROM t_jour WHERE DATE_JOUR = " + getDateStringToSGBDR(date, false)
		            + " AND CLE_CHAUFFEUR = " + cleConducteur + " AND MODIFICATION = 0"
		            + " AND SUPPRESSION = 0" + ")";
	        Statement stm = getConnection().createStatement();
		    ResultSet rs = stm.executeQuery(sql);
		    if (rs.next()) {
		        user = new Utilisateur(rs.getString(1), rs.getString(2));
		    } else {
		        user = new Utilisateur("ADMIN", "");
		    }
		} catch (CommunicationsException ex) {
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getAuteurLecture()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return user;
	}
	
	/**
	 * Retourne l'auteur des modifications apport\u00e9es sur le jour donn\u00e9
	 * 
	 * @param date
	 * @param cleConducteur
	 * @return l'auteur des modifications
	 */
	public Utilisateur getAuteurModification(String date , int cleConducteur) {
		Utilisateur user = null;
		String sql = "";
		try {
		    sql = "SELECT NOM_UTILISATEUR, PRENOM_UTILISATEUR" 
		            + " FROM " + getBaseDefault(true) +  tableUtilisateur + " WHERE "
		            + "CLE_UTILISATEUR = (SELECT CLE_USER FROM " + tableJourModifie + " WHERE DATE_JOUR = " + getDateStringToSGBDR(date, false)
                    + " AND CLE_CHAUFFEUR = " + cleConducteur + " AND CURRENT_VALUE = 1"
                    + " AND SUPPRESSION = 0" + ")";
            Statement stm = getConnection().createStatement();
		    ResultSet rs = stm.executeQuery(sql);
		    while (rs.next()) {
		        user = new Utilisateur(rs.getString(1), rs.getString(2));
		    }
		    return user;
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getAuteurModification()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return user;
	}
	
	/**
	 * Retourne le kilom\u00e9trage de la journ\u00e9e d'un conducteur \u00e0 une date donn\u00e9e
	 * 
	 * @param jour
	 * @param cleCond
	 * @param modification
	 * @return le kilom\u00e9trage
	 */
	public int getKmJour(String jour, int cleCond, int modification) {
		int result = 0;
		String sql = "";
		try {
			String table;
			
			if(modification == 0) 
				table = "t_jour";
			else
			    table = tableJourModifie;
		    
			sql = "SELECT DISTANCE FROM " + table + " WHERE DATE_JOUR = " + getDateStringToSGBDR(jour, false) +
					" AND CLE_CHAUFFEUR=" + cleCond + " AND SUPPRESSION=0";
			if(modification != 0) {
				sql += " AND CURRENT_VALUE=1";
			}
			transpo.system.Transport.ps.startOperation();
	        Statement stm = getConnection().createStatement();
	        ResultSet rs = stm.executeQuery(sql);
	        transpo.system.Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate getKmJour", "#BddT.getKmJour => %s# sql = "+sql, 1);
	        while (rs.next()) {
	            result = rs.getInt(1);
			}
	        rs.close();
	        stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getKmJour()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}	
	
	/**
	 * Retourne le num\u00e9ro de la derni\u00e8re image scann\u00e9e pour l'agence donn\u00e9e
	 * 
	 * @param strAGENCE
	 * @return result
	 */
	public int getNumeroDerniereImage(String strAGENCE)			
	{
		int result = 0;
		String sql = "";
		try {			
			sql = "SELECT max(NUMERO) FROM " + tableImageScan + " WHERE NOM  LIKE '" + strAGENCE.replace("'", "_") + "%'";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				if(rs.getString(1)!=null) {
					result = rs.getInt(1);
				}
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getNumeroDerniereImage()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public Vector<Droit> loadProfileAccess(int cleProfil){
		Vector<Droit> result = new Vector<Droit>();
		String sql = "";
		try {
			sql = "SELECT CLE_DROIT, fi.CLE_FICHE, NOM_FICHE, "+
							"ECRITURE, MODIFICATION, SUPPRESSION, CONSULTATION"+
							" FROM "+getBaseDefault(true)+tableDroit+" dr join "+getBaseDefault(true)+tableFiche+" fi ON dr."+
							"CLE_FICHE=fi.CLE_FICHE WHERE "+
							"dr.CLE_PROFIL =" + cleProfil +
							" ORDER BY NOM_FICHE";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Droit(rs.getInt("CLE_DROIT"), cleProfil, rs.getInt(2), rs.getString(3),
		                   rs.getBoolean(4), rs.getBoolean(5), rs.getBoolean(6), 
		                   rs.getBoolean(7)));
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#loadProfileAccess()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	public Vector<Droit> loadProfileDefaultAccess(int cleProfil){
		Vector<Droit> result = new Vector<Droit>();
		String sql = "";
		try {
			sql = "SELECT CLE_FICHE, NOM_FICHE, DROIT_DEFAUT" +
					" FROM "+getBaseDefault(true)+tableFiche+" ORDER BY NOM_FICHE";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			boolean cons, add, mod, sup;
			while (rs.next()) {				
				cons = Integer.parseInt(rs.getString(3).substring(0, 1))==1;
				add = Integer.parseInt(rs.getString(3).substring(1, 2))==1;
				mod = Integer.parseInt(rs.getString(3).substring(2, 3))==1;
				sup = Integer.parseInt(rs.getString(3).substring(3, 4))==1;
				result.add(new Droit(0, cleProfil, rs.getInt(1), rs.getString(2),
		                   add, mod, sup, cons));
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#loadProfileDefaultAccess()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public Vector<Profil> getProfil(){
		Vector<Profil> result = new Vector<Profil>();
		String sql = "";
		try {
			sql = "SELECT CLE_PROFIL, NOM_PROFIL, DEFAUT" +
					" FROM " + getBaseDefault(true) + tableProfil;
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Profil(rs.getInt(1), rs.getString(2), rs.getInt("DEFAUT")==1));
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getProfil()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public int getCleProfil(String nomProfil){
		int result = 0;
		String sql = "";
		try {
			sql = "SELECT CLE_PROFIL FROM " + getBaseDefault(true) + tableProfil +
					" WHERE NOM_PROFIL ='" + addSlashes(nomProfil) + "'";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result = rs.getInt(1);
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getCleProfil()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public void updateUtilisateur(Utilisateur user, int cleUser, boolean updateRestriction){
		String table = getBaseDefault(true)+tableUtilisateur;
		
		String[] lib = {"CLE_PROFIL", "NOM_UTILISATEUR", "PRENOM_UTILISATEUR", 
		                "NOM_SOCIETE", "CLE_AGENCE", "CLE_CHAUFFEUR", 
		                "ADRESSE", "VILLE", "CODE_POSTAL", 
		                "TELEPHONE", "EMAIL", "RESTRICTION_SOCIETE", 
		                "RESTRICTION_AGENCE", "RESTRICTION_CONDUCTEUR", 
		                "ENABLE", "ALERTED"};
		
		String[] val = {String.valueOf(user.getCleProfil()), user.getNom(), user.getPrenom(), user.getSociete(), 
		                String.valueOf(user.getCleAgence()), String.valueOf(user.getCleConducteur()), 
		                user.getAdresse(), user.getVille(), user.getCp(), user.getTelephone(), user.getEmail(), 
		                user.isRestreintSociete()?"1":"0", user.isRestreintAgence()?"1":"0",
		                user.isRestreintConducteur()?"1":"0", user.isEnable()?"1":"0", user.isAlerted()?"1":"0"};
		
		int[] type = {Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
		              Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, 
		              Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		
		String[] libRef = {"CLE_UTILISATEUR"};
		String[] valRef = {String.valueOf(cleUser)};
		int[] typeRef = {Types.INTEGER};
		updateRecord(table, lib, val, type, libRef, valRef, typeRef);
		
		if(updateRestriction || !user.isRestreintAgence()) {
			/*
			 * On efface les restrictions agence
			 */
			table = getBaseDefault(true)+tableRestriction;
			String[] libToDel = {"CLE_USER"};
			String[] valToDel = {String.valueOf(cleUser)};
			int[] typeToDel = {Types.INTEGER};
			delRecord(table, libToDel, valToDel, typeToDel);
			
			/*
			 * S'il y a des restrictions agences, on les r\u00e9inscrit
			 */
			if(updateRestriction) {
				String[] libRes = {"CLE_RESTRICTION", "CLE_USER", "CLE_AGENCE"};
				int[] typeRes = {Types.INTEGER, Types.INTEGER, Types.INTEGER};
				for(int x=0;x<user.getResAgence().size();x++) {
					String [] valRes = {"GEN_T_RESTRICTION.nextval", String.valueOf(cleUser), user.getResAgence().get(x).toString()};
					addRecord(table, libRes, valRes, typeRes);
				}
			}
		}
	}

	public void updatePassword(Utilisateur user, String mdp){
		String table = getBaseDefault(true)+tableUtilisateur;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateJour = new Date();
		
		String ancienPassword = mdp;
		String actuelPassword;
		int limiteMdp = Integer.parseInt(res.getResourceString("ancien"));
		for(int x=0;x<user.getPasse().length;x++) {
			if(x < limiteMdp) {
				actuelPassword = user.getPasse()[x];
				ancienPassword += ";" + actuelPassword;
			}
		}
		
		String[] lib = {"PASSWORD_UTILISATEUR", "CHANGEMENT_PASSE", "ANCIEN_PASSE"};
		String[] val = {mdp, dateFormat.format(dateJour), ancienPassword};
		int[] type = {Types.VARCHAR, Types.DATE, Types.VARCHAR};
		
		String[] libRef = {"CLE_UTILISATEUR"};
		String[] valRef = {String.valueOf(user.getCleUser())};
		int[] typeRef = {Types.INTEGER};
		updateRecord(table, lib, val, type, libRef, valRef, typeRef);
		user.setMdp(mdp);
	}
	
	public void addUser(Utilisateur user){
		String table = getBaseDefault(true)+tableUtilisateur;
		int cleP = user.getCleProfil();
		String cleS = user.getSociete();
		String nom = user.getNom();
		String prenom = user.getPrenom();
		String login = user.getLogin();
		String password = user.getMdp();
		
		String[] lib = {"CLE_UTILISATEUR", "NOM_UTILISATEUR", "PRENOM_UTILISATEUR",
						"LOGIN_UTILISATEUR", "PASSWORD_UTILISATEUR", "CLE_PROFIL", "",
						"ANCIEN_PASSE"};
		String[] val = {"GEN_T_UTILISATEUR.nextval", nom, prenom, login, password, 
						String.valueOf(cleP), cleS, password+";"};
		int[] type = {Types.OTHER, Types.VARCHAR, Types.VARCHAR,
					  Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
		addRecord(table, lib, val, type);
	}
	
	public void addSociete(String nomSociete, String nomBase){
		String table = getBaseDefault(true)+tableSociete;
		
		String[] lib = {"CLE_SOCIETE", "", "NOM_BASE"};
		String[] val = {"GEN_T_SOCIETE.nextval", nomSociete, nomBase};
		int[] type = {Types.OTHER, Types.VARCHAR, Types.VARCHAR};
		addRecord(table, lib, val, type);
	}
	
	public void updateProfil(Vector<Droit> detailFiches, int cleProfilToUpdate) {
		String cons="", mod="", add="", sup="", table=getBaseDefault(true)+tableDroit;
		Iterator<Droit> iter = detailFiches.iterator();
		Droit ficheToUpdate;
		while(iter.hasNext()) {
			ficheToUpdate = iter.next();
			cons = ficheToUpdate.isConsultation()?"1":"0";
			mod = ficheToUpdate.isModification()?"1":"0";
			add = ficheToUpdate.isAjout()?"1":"0";
			sup = ficheToUpdate.isSuppression()?"1":"0";
			
			String[] lib = {"CONSULTATION", "MODIFICATION", "ECRITURE", "SUPPRESSION"};
			String[] val = {cons, mod, add, sup};
			int[] type = {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
			String[] libRef = {"CLE_FICHE", "CLE_PROFIL"};
			String[] valRef = {String.valueOf(ficheToUpdate.getCleFiche()), String.valueOf(cleProfilToUpdate)};
			int[] typeRef = {Types.INTEGER, Types.INTEGER};
			updateRecord(table, lib, val, type, libRef, valRef, typeRef);
		}
	}
}

package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Conflit;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Tournee;
import fr.bradevio.data.bdd.UevCalibration;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;

public class BddTransport extends LBasedData {
    /********************************************************************************************************************/
	/*get Infraction*/
	/********************************************************************************************************************/
	public Vector<Offence>[] getInfractionConducteurSemaine(int cleCond, Date  dateJour, boolean brut) {
		// Always returns seven buckets, index 0 being dateJour and index 6 dateJour plus six days;
		// a bucket stays empty when that day has no offence, and all seven stay empty on error or
		// when nothing is found.
		Vector<Offence>[] result = new Vector[7];
		for (int i = 0; i < 7; i++) result[i] = new Vector<Offence>();
		GregorianCalendar calendrier = new GregorianCalendar();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendrier.setTime(dateJour);
		String dateBDDDebut = dateFormat.format(calendrier.getTime());
		// The window spans seven calendar days inclusive: for a dateJour of 2020-03-02 the range
		// is 2020-03-02 to 2020-03-08.
		calendrier.add(GregorianCalendar.DAY_OF_MONTH, 6);
		String dateBDDFin = dateFormat.format(calendrier.getTime());
		
		String sql = "";
		try {
			Vector<Offence> tmp = Offence.loadList(0, cleCond, dateBDDDebut, dateBDDFin, brut, false);
			if (tmp.size() != 0) {
				// The calendar is reset to dateJour because it was moved six days forward to build
				// the end bound.
				calendrier.setTime(dateJour);
				// dispatch the sorted offences into one bucket per day of the week
				for (int x = 0, y = 0; x < 7 ; x++) {
					// Matching uses Date.equals on the full instant, so an offence date carrying a
					// time of day other than that of dateJour never matches and the walk stops
					// there, leaving it and every later offence out of all buckets. This relies on
					// loadList returning offences sorted by date.
					while (( y< tmp.size()) && ((tmp.get(y).getDate().equals(calendrier.getTime())))) {
						result[x].add(tmp.get(y));
						y++;
					}
					calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
				}
				return result;
			}
		} catch (Exception ex) {
			TimsLogger.error("#getInfractionConducteurSemaine()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/********************************************************************************************************************/
	/*get Conducteur liste agence*/
	/********************************************************************************************************************/
	public Vector<Conducteur> getConducteurListAgence(String database) {
		Vector<Conducteur> result = new Vector<Conducteur>();
		String sql = "";
		try {
			sql = "SELECT CLE_CHAUFFEUR ,NOM_CONDUCTEUR, PRENOM_CONDUCTEUR FROM ";
			// The table is prefixed with the schema name only for a non-empty database name and
			// only when the SGBDR system property is mysql, which is also its default when unset.
			if (!database.equals("") && System.getProperty("SGBDR", "mysql").equals("mysql")) sql += database+".";
			// Lists archived drivers instead of active ones whenever MainFrameTransport.archivage
			// is set.
			sql += "t_conducteur WHERE ARCHIVAGE = " + (MainFrameTransport.archivage?"1":"0") + " ORDER BY NOM_CONDUCTEUR,PRENOM_CONDUCTEUR";
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) result.add(new Conducteur(rs.getInt(1), rs.getString(2), rs.getString(3)));
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConducteurListAgence()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	/*********************************************************************************************************************/
	/* get Conflit*/
	/*********************************************************************************************************************/
	public Vector<Conflit> getConflitList(int cleConducteur, String date, int processed, boolean restricted) {
		Vector<Conflit> result = new Vector<Conflit>();
		String sql = "";
		try {
			sql = "SELECT CLE_CONFLIT, t_conducteur.CLE_CHAUFFEUR , CLE_USER, CLE_TRAITANT, NOM_CONDUCTEUR, "+
				  "PRENOM_CONDUCTEUR, DES_AGENCE, DATE_CONFLIT, DATE_CREATION, "+
				  "DATE_PROCESSION, KM_ANALYSE, KM_BASE, TRAITE "+
				  "FROM t_conducteur JOIN t_conflit ON t_conducteur.CLE_CHAUFFEUR=t_conflit.CLE_CHAUFFEUR "+
				  "JOIN t_agence ON t_conducteur.CLE_AGENCE=t_agence.CLE_AGENCE "+
				  "WHERE 1=1";
			
			// A processed value of -1 means no filter on TRAITE, a cleConducteur of 0 means all
			// drivers, and a null date means all dates.
			if (processed != -1) sql += " AND TRAITE=" + processed;
			if (cleConducteur != 0)sql += " AND t_conflit.CLE_CHAUFFEUR = " + cleConducteur;
			// The date is converted to the SQL form of the active database before being embedded
			// in the query.
			if(date != null)sql += " AND t_conflit.DATE_CONFLIT = " + getDateStringToSGBDR(date, false);
			String restriction = addRestriction("t_conducteur", "t_conducteur");
			// The restriction is compared by reference, not content, so it is appended whenever
			// the returned string is not the same object as the literal; it applies only when
			// restricted is true.
			if (restriction != "" && restricted)
				sql += " AND "+restriction;
			sql += " ORDER BY DATE_CONFLIT DESC, NOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Conflit(rs.getInt("CLE_CONFLIT"), rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_USER"), rs.getInt("CLE_TRAITANT"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"),
						rs.getString("DES_AGENCE"), rs.getString("DATE_CONFLIT"), ConversionTime.dateToString(rs.getDate("DATE_CREATION"), "yyyy-MM-dd"), ConversionTime.dateToString(rs.getDate("DATE_PROCESSION"), "yyyy-MM-dd"),
						rs.getInt("KM_ANALYSE"), rs.getInt("KM_BASE"), rs.getBoolean("TRAITE")));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConflitList()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Returns true when the driver has at least one unprocessed conflict on the given day, and
	 * false on no match or on any error.
	 */
	public boolean getNombreConflit(int cleCond, String dateJour) {
		boolean result = false;
		String sql = "";
		
		try {
			sql = "SELECT count(*) FROM t_conflit WHERE CLE_CHAUFFEUR="+cleCond+" AND DATE_CONFLIT="+getDateStringToSGBDR(dateJour, false)+" AND TRAITE=0";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				if (rs.getInt(1) > 0) result = true;
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getNombreConflit()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		
		return result;
	}
	/**
	 * Marks every conflict of this driver on dateBDD as processed or not, recording who handled it
	 * and when; the key pair CLE_CHAUFFEUR and DATE_CONFLIT selects the rows.
	 */
	public void updateConflit(int cleCond, String dateBDD, int cleTraitant, boolean traite, String dateProcess) {
	    String lib[] = {"TRAITE", "CLE_TRAITANT", "DATE_PROCESSION"};
	    String val[] = {(traite) ? "1" : "0", String.valueOf(cleTraitant), dateProcess};
	    // The three type codes line up by position with lib and val, so the arrays must be kept
	    // the same length and order; the same holds for the where arrays below.
	    int type[] = {Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP};
	    String lib_[] = {"CLE_CHAUFFEUR", "DATE_CONFLIT"};
	    String val_[] = {String.valueOf(cleCond), dateBDD };
	    int type_[] = {Types.VARCHAR, Types.DATE};
		updateRecord("t_conflit", lib, val, type, lib_, val_, type_);
	}
	/*********************************************************************************************************************/
	/* Affectation*/
	/*********************************************************************************************************************/
	public Vector<Conducteur> getConducteurAAffecter(int cleAgence) {
		String sql = "";
		Vector<Conducteur> result = new Vector<Conducteur>();
		
		try {
			// Drivers count as awaiting assignment when their card number is empty or null;
			// archived drivers are always excluded here, regardless of the archivage flag.
			sql = "SELECT CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR FROM t_conducteur WHERE (NUM_CARTE_CHAUFFEUR = '' OR NUM_CARTE_CHAUFFEUR IS NULL) AND CLE_AGENCE = " + cleAgence;
			sql = sql +" AND ARCHIVAGE = 0";
			sql = sql +" ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) result.add(new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR")));
			rs.close(); stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConducteurAAffecter()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		
		return result;
	}
	/**
	 * A cleAgence or cleConducteur of 0 drops that filter.
	 */
	public Vector<Conducteur> getConducteurListInfraction(int cleAgence, int cleConducteur) {
		Vector<Conducteur> result = new Vector<Conducteur>();
		String sql = "";
		try {
			sql = "SELECT CLE_CHAUFFEUR , CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MEMBER_STATE, TRAVAIL_NUIT, DATE_CALCUL_BRUT, DATE_CALCUL_MODIFIE, TYPE_CONDUCTEUR  FROM t_conducteur ";
			sql += "WHERE ARCHIVAGE = " + (MainFrameTransport.archivage?"1":"0");
			if (cleAgence != 0)
				sql += " AND CLE_AGENCE = " + cleAgence;
			if (cleConducteur != 0)
				sql += " AND CLE_CHAUFFEUR = " + cleConducteur;
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), 
						(rs.getString("DATE_CALCUL_BRUT")==null)?"1970-01-01":rs.getString("DATE_CALCUL_BRUT"), 
						(rs.getString("DATE_CALCUL_MODIFIE")==null)?"1970-01-01":rs.getString("DATE_CALCUL_MODIFIE"), 
						rs.getInt("TYPE_CONDUCTEUR"));
				toAdd.setMemberState(rs.getInt("MEMBER_STATE"));
				toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
				// Only a TRAVAIL_NUIT of exactly 1 marks a night worker.
				toAdd.setNightWorker(rs.getInt("TRAVAIL_NUIT") == 1);
				result.add(toAdd);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConducteurListInfraction()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	public Vector<Pays> getPays() {
		String sql  = "";
		Vector<Pays> result = new Vector<Pays>();
		try {
			sql = "SELECT CLE_PAYS, DES_PAYS FROM t_pays ORDER BY DES_PAYS";
			Statement stm = getConnection().createStatement();
			ResultSet rs  = stm.executeQuery(sql);
			while (rs.next()) {
				// The country name is passed as both the second and third constructor arguments.
				result.add(new Pays(rs.getInt(1), rs.getString(2), rs.getString(2)));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getPays()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	public int getVehiculeCle(String immat) {
		String sql = "";
		int result = 0;
		try {
			// The plate is escaped with addSlashes before being quoted into the query.
			sql = "SELECT CLE_VEHICULE FROM t_vehicule WHERE N_IMMATRICULATION ='" + addSlashes(immat) + "'";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) result = rs.getInt(1);
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getVehiculeCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	public Vector<Tournee> getTournee() {
		String           sql  = "";
		Vector<Tournee> result = new Vector<Tournee>();
		try {
			// Column order matters: Tournee is built from the twenty columns by position, so
			// inserting or reordering a column shifts every later argument.
			sql = "SELECT t_tournee.CLE_TOURNEE, t_tournee.DESIGNATION_TOURNEE DES, "+
			  	  "t_tournee.LIEU_DEPART, t_tournee.LIEU_ARRIVEE, "+
			  	  "t_tournee.HEURE_DEPART, t_tournee.HEURE_ARRIVEE, "+
			  	  "t_tournee.DUREE_CONDUITE, t_tournee.DUREE_TRAVAIL, t_tournee.DUREE_DISPO, "+
			  	  "t_tournee.DUREE_REPOS, t_tournee.DUREE_TOTALE, t_tournee.DISTANCE, "+
			  	  "t_tournee.NB_DESSERTES, t_tournee.DESSERTES_H, t_tournee.KM_DESSERTES, "+
			  	  "t_tournee.TPS_MOY_DESSERTES, t_tournee.FRAIS, t_tournee.REMARQUES, "+
			  	  "t_tournee.HEURE_DEBUT_COUPURE, t_tournee.HEURE_FIN_COUPURE "+
			  	  "from t_tournee ORDER BY DES";
			Statement stm = getConnection().createStatement();
			ResultSet rs  = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Tournee(rs.getString(1), rs.getString(2), rs.getString(3),
									   rs.getString(4), rs.getString(5), rs.getString(6),
									   rs.getString(7), rs.getString(8), rs.getString(9),
									   rs.getString(10), rs.getString(11), rs.getString(12),
									   rs.getString(13), rs.getString(14), rs.getString(15),
									   rs.getString(16), rs.getString(17), rs.getString(18),
									   rs.getString(19), rs.getString(20)));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getTournee()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	public Vector<Tournee> getTournee(String CLE_TOURNEE) {
		String           sql  = "";
		Vector<Tournee> result = new Vector<Tournee>();
		try {
			sql = "SELECT t_tournee.CLE_TOURNEE, t_tournee.DESIGNATION_TOURNEE DES, "+
		  	  "t_tournee.LIEU_DEPART, t_tournee.LIEU_ARRIVEE, "+
		  	  "t_tournee.HEURE_DEPART, t_tournee.HEURE_ARRIVEE, "+
		  	  "t_tournee.DUREE_CONDUITE, t_tournee.DUREE_TRAVAIL, t_tournee.DUREE_DISPO, "+
		  	  "t_tournee.DUREE_REPOS, t_tournee.DUREE_TOTALE, t_tournee.DISTANCE, "+
		  	  "t_tournee.NB_DESSERTES, t_tournee.DESSERTES_H, t_tournee.KM_DESSERTES, "+
		  	  "t_tournee.TPS_MOY_DESSERTES, t_tournee.FRAIS, t_tournee.REMARQUES, "+
		  	  "t_tournee.HEURE_DEBUT_COUPURE, t_tournee.HEURE_FIN_COUPURE "+
		  	  "from t_tournee WHERE t_tournee.CLE_TOURNEE=?";
			// The key is bound as a parameter here, unlike the other queries, which build their
			// values into the SQL text.
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, CLE_TOURNEE);
			ResultSet rs  = stm.executeQuery();
			while (rs.next()) {
				result.add(new Tournee(rs.getString(1), rs.getString(2), rs.getString(3),
									   rs.getString(4), rs.getString(5), rs.getString(6),
									   rs.getString(7), rs.getString(8), rs.getString(9),
									   rs.getString(10), rs.getString(11), rs.getString(12),
									   rs.getString(13), rs.getString(14), rs.getString(15),
									   rs.getString(16), rs.getString(17), rs.getString(18),
									   rs.getString(19), rs.getString(20)));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getTournee()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Returns the calibrations of a vehicle in CLE_ETALONNAGE order; unlike the other readers it
	 * does not return from inside the try, so on error the rows read before the failure are still
	 * returned.
	 */
	public Vector<UevCalibration> getEtalonnage(int cleVehicule) {
		Vector<UevCalibration> result = new Vector<UevCalibration>();
		String sql = "";
		String nouvelleDate, ancienneDate, prochainEtalonnage, expirationCarte;
		try {
			sql = "SELECT CLE_VEHICULE, TYPE, NOM_MAGASIN, ADRESSE_MAGASIN, "+
				  "TYPE_CARTE, NUMERO_CARTE, EXPIRATION_CARTE, IDENTIFICATION_VEHICULE, "+
				  "CLE_PAYS, ENREGISTREMENT_VEHICULE, W_VEHICULE, K_VEHICULE, "+
				  "L_VEHICULE, TYRE_SIZE, AUTHORIZED_SPEED, "+
				  "ANCIEN_KM, NOUVEAU_KM, "+
				  "ANCIENNE_DATE, NOUVELLE_DATE, PROCHAIN_ETALONNAGE "+
				  "FROM t_etalonnage WHERE CLE_VEHICULE="+cleVehicule+" ORDER BY CLE_ETALONNAGE";
			// Only the query execution is timed; reading the rows comes after endOperation and is
			// not counted.
			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();
			ResultSet rs  = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête étalonnage", "#BddT.getEtalonnage() => %s# sql = "+sql, 1);
			// The vehicle key given by the caller, not the CLE_VEHICULE column, is stored in each
			// calibration.
			while(rs.next()) {
				nouvelleDate        = ConversionTime.dateToStringDb(rs.getDate("NOUVELLE_DATE"));
				ancienneDate        = ConversionTime.dateToStringDb(rs.getDate("ANCIENNE_DATE"));
				prochainEtalonnage  = ConversionTime.dateToStringDb(rs.getDate("PROCHAIN_ETALONNAGE"));
				expirationCarte     = ConversionTime.dateToStringDb(rs.getDate("EXPIRATION_CARTE"));
				result.add(new UevCalibration(cleVehicule, rs.getInt("TYPE"), rs.getString("NOM_MAGASIN"), rs.getString("ADRESSE_MAGASIN"),
						                      rs.getInt("TYPE_CARTE"), rs.getString("NUMERO_CARTE"), expirationCarte, rs.getString("IDENTIFICATION_VEHICULE"),
						                      rs.getInt("CLE_PAYS"), rs.getString("ENREGISTREMENT_VEHICULE"), rs.getInt("W_VEHICULE"), rs.getInt("K_VEHICULE"),
						                      rs.getInt("L_VEHICULE"), rs.getString("TYRE_SIZE"), rs.getInt("AUTHORIZED_SPEED"),
						                      rs.getInt("ANCIEN_KM"), rs.getInt("NOUVEAU_KM"),
						                      ancienneDate, nouvelleDate, prochainEtalonnage));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#BddTransport.getEtalonnage()# "+ex.getMessage()+" - Erreur sql = "+sql);
			ex.printStackTrace();
		}
		return result;
	}
}

package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import com.mysql.jdbc.MysqlDataTruncation;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ElementArbre;
import fr.bradevio.data.bdd.Vehicule;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.util.FileManager;

/**
 * Data access for drivers, vehicles, agencies, working days and exports. Every query method
 * catches its own errors: a lost connection calls showTimeout(), any other failure is logged with
 * the SQL text, and the caller gets the default result instead of an exception.
 */
public class BddTransport extends LBasedData {

	public static final Fmresources res = new Fmresources();

	public String getLienJourTourneeCle(int cleChauffeur, String dateJour, 
			String cleTournee) {
		String sql = "";
		String result = "";
		try {
			sql = "SELECT CLE_LIEN_JOUR_TOURNEE "
				+ "FROM t_lien_jour_tournee "
				+ "where CLE_CHAUFFEUR=" + cleChauffeur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(dateJour, false)
				+ " AND CLE_TOURNEE =?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, cleTournee);
			ResultSet rs = stm.executeQuery();
			// When several rows match, the key from the last row read is returned. An empty string
			// means no match or an error.
			while(rs.next()) {
					result = rs.getString(1);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getLienJourTourneeCle()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	/**
	 * Retourne la cle du jour de travail correspondant
	 * Si jour supprimé alors la cle renvoyée sera vide
	 * Tous les autres cas renvoient la clé du jour
	 * @param cleConducteur
	 * @param dateJour
	 * @return cle du jour
	 */
	public String getJourCle(int cleConducteur, String dateJour) {
		String sql = "";
		String result = "";
		try {
			sql = "SELECT CLE "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=" + cleConducteur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(dateJour, false)
				+ " AND SUPPRESSION =0";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while(rs.next()) {
					result = rs.getString(1);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getJourCle()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	/**
	 * Retourne la cle du jour de travail supprimé correspondant
	 * Si aucun jour supprimé n'existe alors la cle renvoyée sera vide
	 * @param cleConducteur
	 * @param dateJour
	 * @return cle du jour supprimé
	 */
	public String getJourSupprimeCle(String cleConducteur, String dateJour) {
		String sql = "";
		String result = "";
		try {
			sql = "SELECT CLE "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=?"
				+ " AND DATE_JOUR =?"
				+ " AND SUPPRESSION =1";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, cleConducteur);
			stm.setString(2, dateJour);
			ResultSet rs = stm.executeQuery();
			while(rs.next()) {
					result = rs.getString(1);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getJourSupprimeCle()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	
	/**
	 * Indique l'état de suppression d'un jour
	 * @param cleConducteur
	 * @param dateJour
	 * @return 0 si le jour est ouvert
	 * 		   1 si le jour est supprimé
	 * 		   2 si le jour n'existe pas dans la base
	 */
	public int getEtatJour(int cleConducteur, String dateJour) {
		String sql = "";
		int result = 2;  // le jour n'existe pas
		try {
			sql = "SELECT SUPPRESSION "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=" + cleConducteur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(dateJour, false);
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while(rs.next()) {
				if(rs.getInt("SUPPRESSION") == 0) {
					result = 0;
				} else {
					result = 1;
				}
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getEtatJour()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}
	
	/**
	 * Unlike getJourSupprimeCle, this returns every deleted day key for the driver and date, in an
	 * empty vector when there is none.
	 */
	public Vector<String> getCleJourSup(int cleConducteur, String date) {
		String sql = "";
		Vector<String> result = new Vector<String>();
		try {
			sql = "SELECT CLE "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=" + cleConducteur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(date, false)
				+ " AND SUPPRESSION=1";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while(rs.next()) {
					result.add(rs.getString(1));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getCleJourSup()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}
	
	
	public Vector<ElementArbre> getArbreConducteura() {
		String sql = "";		
		Vector<ElementArbre> result = new Vector<ElementArbre>();
		try {
			sql = "select t_agence.CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, t_agence.REGION_ID,";
			sql += "CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, "
				+ getDateDiff(getCurrentDate(),"DATE_DERNIER_TELECHARGEMENT") + " as NB_JOUR,"
				+ "t_conducteur" + ".ARCHIVAGE, NUM_IMPORT_CHAUFFEUR"
				+ " FROM "  + "t_agence"
				+ " LEFT JOIN "  + "t_conducteur"
				+ " ON  " + "t_agence" + ".cle_agence=" + "t_conducteur" + ".cle_agence"
				+ " OR " + "t_conducteur" + ".cle_agence IS NULL ";

			String restrction = addRestriction("t_agence", "t_conducteur");
			if (restrction!="") sql +=  " WHERE " + restrction;
			sql += " ORDER BY DES_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			Agence currentagence = null;
			while(rs.next()) {
				Agence agence = new Agence(rs.getInt("CLE_AGENCE"), 
						rs.getString("DES_AGENCE"),
						rs.getString("CLE_INTERNE_AGENCE"), rs.getInt("REGION_ID") );
				Conducteur conducteur = new Conducteur(
						rs.getInt("CLE_CHAUFFEUR"),
						rs.getString("NOM_CONDUCTEUR"),
						rs.getString("PRENOM_CONDUCTEUR"),
						rs.getString("NB_JOUR"),
						rs.getBoolean("ARCHIVAGE"),
						rs.getString("NUM_IMPORT_CHAUFFEUR"));
				// Rows are sorted by DES_AGENCE, so an agency is added once, at its first row.
				// This relies on Agence.equals and on agency names being distinct.
				if (!agence.equals(currentagence)) {
					result.add(agence);
					currentagence = agence;
				}
				// A Conducteur is always built, so the null test never fails. Only drivers whose
				// archive flag matches MainFrameTransport.archivage are listed, but their agency
				// is added even when none of its drivers pass.
				if (conducteur!=null && conducteur.isArchive()==MainFrameTransport.archivage) {	
					result.add(conducteur);	
				}
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getArbreConducteura()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	 public Vector<ElementArbre> getArbreVehicule() {
		String sql = "";
		Vector<ElementArbre> result = new Vector<ElementArbre>();
		try {
			sql = "SELECT t_agence.CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, REGION_ID," 
				+ " CLE_VEHICULE, N_IMMATRICULATION, DESIGNATION_VEHICULE,t_vehicule.ARCHIVAGE,"
				+ getDateDiff(getCurrentDate(),"DERNIER_TELECHARGEMENT") + " AS NB_JOUR "
				+ "FROM " + "t_agence"  + " LEFT JOIN " + "t_vehicule" 
				+ " ON " + "t_agence" + ".cle_agence=" 
				+ "t_vehicule" + ".cle_agence";

			String restrction = addRestriction("t_agence", null);
			if (restrction!="") sql = sql + " WHERE " + restrction;
			sql += " ORDER BY DES_AGENCE, N_IMMATRICULATION";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			Agence agence; 
			Vehicule vehicule;

			Agence currentagence = null;
			Vehicule currentVehicule = null;

			while(rs.next()) {
				agence = new Agence(rs.getInt("CLE_AGENCE"), rs.getString("DES_AGENCE"),
						rs.getString("CLE_INTERNE_AGENCE"), rs.getInt("REGION_ID") );
				vehicule = new Vehicule(rs.getInt("CLE_VEHICULE"),rs.getString("N_IMMATRICULATION"),
						rs.getString("DESIGNATION_VEHICULE"), rs.getString("NB_JOUR"),
						rs.getBoolean("ARCHIVAGE"));		
				// Resetting currentVehicule makes the duplicate check apply only within one
				// agency's run of rows.
				if (!agence.equals(currentagence)) {
					result.add(agence);
					currentagence = agence;
					currentVehicule = null;
				}
				// With the LEFT JOIN, an agency with no vehicle still yields one row whose vehicle
				// columns are null.
				if (!vehicule.equals(currentVehicule) && vehicule.isArchive()==MainFrameTransport.archivage) {
					result.add(vehicule);
					currentVehicule = vehicule;
				}
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getArbreVehicule()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		 return result;
	}

	public void delAgence(int cleAgence) {
		String[] lib = {"CLE_AGENCE"};
		String[] val = { String.valueOf(cleAgence) };
		int[] type = { Types.INTEGER };

		delRecord("t_agence", lib, val, type);
	}

	public void delTournee(String cleTournee) {
		String[] lib = {"CLE_TOURNEE"};
		String[] val = {cleTournee};
		int[] type = {Types.INTEGER};
		delRecord("t_tournee", lib, val, type);
	}

	public void delConducteur(Conducteur conducteur, Date dateDebut, Date dateFin) {
		long start1 = System.currentTimeMillis();
		
		String[] lib = {"CLE_CHAUFFEUR"};
		String[] val = { String.valueOf(conducteur.getCleConducteur()) };
		int[] type = { Types.INTEGER };

		delRecord("t_conducteur", lib, val, type);
		// Export rows for the driver are removed only when the horoquartz resource or system
		// property is "1".
		if (res.getResourceString("horoquartz").equals("1") || System.getProperty("horoquartz", "0").equals("1")) {
			delRecord("t_export", lib, val, type);
			delRecord("t_export_update", lib, val, type);
		}
		
		TimsLogger.info("\t#delConducteur# TOTAL="+(System.currentTimeMillis()-start1));
	}

	public void addPays(String pays) {
		String[] lib = {"CLE_PAYS", "DES_PAYS"};
		// The generator's nextval is passed as a SQL expression marked Types.OTHER rather than as
		// a bound value.
		String[] val = {"GEN_T_PAYS.nextval", pays};
		int[] type = {Types.OTHER, Types.VARCHAR};
		addRecord("t_pays", lib, val, type);
	}

	public void delPays(String pays) {
		String[] lib = {"CLE_PAYS"};
		// The key is looked up by name first. If the name is unknown, the key given to delRecord
		// is whatever getPaysCle returns.
		String[] val = {getPaysCle(pays)};
		int[] type = {Types.INTEGER};
		delRecord("t_pays", lib, val, type);
	}

	public void addTailleAgence(String TailleAgence) {
		String[] lib = {"CLE_TAILLE_AGENCE", "DESIGNATION_TAILLE"};
		String[] val = {"GEN_T_TAILLE_AGENCE.nextval", TailleAgence};
		int[] type = {Types.OTHER, Types.VARCHAR};
		addRecord("t_taille_agence", lib, val, type);
	}

	public void delTailleAgence(String TailleAGENCE) {
		String[] lib = {"CLE_TAILLE_AGENCE"};
		String[] val = {String.valueOf(getTailleAgenceCle(TailleAGENCE))};
		int[] type = {Types.INTEGER};
		delRecord("t_taille_agence", lib, val, type);
	}

	public void addTourneeJ(int b1, String b2, String b3, String b4, String b5, String b6) {
		String[] lib = {"CLE_LIEN_JOUR_TOURNEE", "CLE_CHAUFFEUR", "DATE_JOUR",
				"CLE_TOURNEE", "HRPOINT", "HRDEBUT", "HRFIN"};
		String[] val = { "GEN_T_LIEN_JOUR_TOURNEE.nextval",String.valueOf(b1), 
				b2, b3, b4, b5, b6};
		int[] type = {Types.OTHER, Types.INTEGER, Types.DATE,
				Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		addRecord("t_lien_jour_tournee", lib, val, type);
	}

	public void addComment(int cleConducteur, String date, String commentaire) {
		String[] lib = {"CLE_LIEN_JOUR_COMMASS", "CLE_CHAUFFEUR", "DATE_JOUR", "COMM_ASS"};
		String[] val = { "GEN_T_LIEN_JOUR_COMMASS.nextval", String.valueOf(cleConducteur), 
				date, commentaire};
		int[] type = {Types.OTHER, Types.INTEGER, Types.DATE, Types.VARCHAR};
		addRecord("t_lien_jour_commass", lib, val, type);
	}

	public void updateComment(int cleConducteur, String date, String comment) {
		String[] lib = {"COMM_ASS"};
		String[] val = {comment};
		int[] type = {Types.VARCHAR};
		String[] lib_ = {"CLE_CHAUFFEUR", "DATE_JOUR"};
		String[] val_ = { String.valueOf(cleConducteur), date};
		int[] type_ = {Types.INTEGER, Types.DATE};
		updateRecord("t_lien_jour_commass", lib, val, type, lib_, val_, type_);
	}

	/**
	 * Méthode qui prépare la mise à jour du jour en incrémentant le champ MODIFICATION
	 * @param cleUser clé de l'utilisateur
	 * @param cleCond cle du conducteur
	 * @param dateBDD date du jour
	 */
	public void prepareUpdateJour(int cleUser, int cleCond, String dateBDD) {
		String[] libj = { "MODIFICATION" };
		// The value is passed as a SQL expression, so each call increments the stored counter
		// instead of writing a constant. Only days that are not deleted (SUPPRESSION = 0) are
		// touched.
		String[] valj = { "MODIFICATION+1" };
		int[] typej = { Types.INTEGER };
		String[] lib_ = { "CLE_CHAUFFEUR", "DATE_JOUR", "SUPPRESSION" };
		String[] val_ = { String.valueOf(cleCond), dateBDD, "0" };
		int[] type_ = { Types.INTEGER, Types.DATE, Types.INTEGER };
		
		updateRecord("t_jour", libj, valj, typej, lib_, val_, type_);
		
		// remet CURRENT_VALUE à 0 dans t_jour_modifie
		String[] libjm = { "CURRENT_VALUE" };
		String[] valjm = { "0" };
		// The same driver, date and SUPPRESSION criteria are reused on t_jour_modifie, and the
		// INTEGER type array of the first update is reused for CURRENT_VALUE.
		updateRecord("t_jour_modifie", libjm, valjm, typej, lib_, val_, type_);		
	}

	public Date getLastExport(int cleConducteur){
		Date result = null;
		String sql = "";
		try {
			// The GROUP BY yields at most one row. The result stays null when the driver has never
			// been exported or the query fails.
			sql = "SELECT max(TIMESTAMP_EXPORT)" 
					+ " as DERNIER_EXPORT"
					+ " FROM t_export"
					+ " WHERE CLE_CHAUFFEUR =" + cleConducteur
					+ " GROUP BY CLE_CHAUFFEUR";
			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();		
			ResultSet rs = stm.executeQuery(sql);
			long duration = Transport.ps.endOperation(PerformanceScanner.PROCESS,"Requ\u00eate last export paie");
			TimsLogger.debug("#BddTransport.getLastExport() => "+duration+" ms# sql = "+sql);
			while (rs.next()){
				result = rs.getDate("DERNIER_EXPORT");	
			}
			
			// Only the statement is closed here; the result set is not closed explicitly.
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getLastExport()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;		
	}

	public void updateExportHoroquartz(int cleConducteur, String date){
		String sql = "";
		// A row is inserted only when none exists yet for this driver on this calendar day, so a
		// second export on the same day adds nothing.
		boolean toUpdate = isToUpdate(cleConducteur, date); 
		if (toUpdate==false){
			try {				
				sql = "INSERT INTO t_export_update (CLE_CHAUFFEUR, TIMESTAMP_EXPORT) "
					+ "VALUES ("
					+ cleConducteur
					+ ",?)";
				PreparedStatement stm = getConnection().prepareStatement(sql);
				stm.setString(1, date);
				stm.executeUpdate();

				stm.close();
			} catch (CommunicationsException ex) {
				ex.printStackTrace();
				showTimeout();
			} catch (Exception ex) {
				TimsLogger.error("#updateExportHoroquartz()# " + ex.getMessage() + 
						" - Erreur sql = " +sql); 
			}
		}
	}
	
	/**
	 * The date must be a "yyyy-MM-dd" string, because it is compared with TIMESTAMP_EXPORT
	 * formatted as "%Y-%m-%d".
	 */
	public boolean isToUpdate(int cleConducteur, String date) {
		String sql = "";
		try {
			sql = "SELECT CLE_CHAUFFEUR FROM t_export_update"
				+ " WHERE CLE_CHAUFFEUR ="+cleConducteur
				+ " AND DATE_FORMAT(TIMESTAMP_EXPORT,\"%Y-%m-%d\") = ?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, date);
			ResultSet rs = stm.executeQuery();
			// Returns without closing the result set or the statement when a row is found. On
			// error the method also answers false, which lets the caller insert.
			if (rs.next()) 
				return true;
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#isToUpdate()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return false;
	}
	
	public boolean loadFile(String file, String sql) {
		boolean toReturn = false;
		Statement stm = null;
		ResultSet rs = null;

		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			toReturn = true;	
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (MysqlDataTruncation ex) {
			TimsLogger.error("#loadFile()#" + ex.getMessage() + 
					" - erreur chargement fichier = " + sql);
			toReturn = true;
		} catch (Exception ex) {
			TimsLogger.error("#loadFile()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		} finally {
			// If getConnection() or createStatement() threw, rs is still null and rs.close()
			// throws. The catch below logs it, and stm is then not closed.
			try {
				rs.close();
				stm.close();
			} catch (Exception ex) {
				TimsLogger.error("#loadFile()# Erreur " + ex.getMessage());
			}
		}

		// en cas d'échec, le fichier est renommé avec un horodatage puis déplacé
		if (!toReturn) {
			File error = new File(file);			
			File dest = new File(file.substring(0, file.length()-4) + 
					ConversionTime.dateToString(new Date(), "yyMMddHHmm") + ".txt");
			error.renameTo(dest);
			FileManager.moveTemporaryFile(dest);
			dest.delete();
		}

		return toReturn;
	}
}

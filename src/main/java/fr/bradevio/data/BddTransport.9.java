package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Comment;
import fr.bradevio.data.bdd.TailleAgence;
import fr.bradevio.data.bdd.Vehicule;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;
import transpo.system.TimsLogger;
import transpo.system.ui.resources.Fmresources;
import transpo.system.util.Constants;

public class BddTransport extends LBasedData
{
	public static final Fmresources	res									= new Fmresources();

	
	public void saveUEVEvents(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\evenementUEV.txt");
		String sql = "";
		sql = "SELECT TYPE_EVENT, RAISON_EVENT, DATE_DEBUT, DATE_FIN, "
				+ "NUM_CARTE_COND_DEBUT," 
				+ "NUM_CARTE_CONV_DEBUT, NUM_CARTE_COND_FIN, "
				+ "NUM_CARTE_CONV_FIN, NBR_SIMILAIRE "
				+ "FROM t_event_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}


		saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut, dateFin);
	}

	
	public void saveUEVUsed(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\utilisationUEV.txt");
		String sql = "";
		sql = "SELECT CLE_CHAUFFEUR, PRENOM, NOM, NUMERO_CARTE, "
				+ "IMMATRICULATION, DATE_DEBUT, KM_DEBUT, DATE_FIN, KM_FIN, " 
				+ "MANUAL_INPUT, LECTEUR FROM vehicle_used "
				+ "WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}


		saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut, dateFin);
	}

	public void saveUEVSpeed(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\speedUEV.txt");
		String sql = "";
		sql = "SELECT TYPE_SPEED, RAISON_SPEED, DATE_DEBUT, DATE_FIN, SPEED_MAX,"
				 +"SPEED_MOY, NUM_CARTE_COND, NBR_SIMILAIRE "
				 +"FROM t_speed_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}


		saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut, dateFin);
	}

	public void saveUEVTechnic(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\techniqueUEV.txt");
		String sql = "";
		sql = "SELECT TYPE, NOM_MAGASIN, ADRESSE_MAGASIN, "
				+ "TYPE_CARTE, NUMERO_CARTE, EXPIRATION_CARTE, IDENTIFICATION_VEHICULE, "
				+ "CLE_PAYS, ENREGISTREMENT_VEHICULE,"
				+ "W_VEHICULE, K_VEHICULE, L_VEHICULE, TYRE_SIZE, AUTHORIZED_SPEED, ANCIEN_KM, "
				+ "NOUVEAU_KM,"
				+ "ANCIENNE_DATE, NOUVELLE_DATE, PROCHAIN_ETALONNAGE "
				+ "FROM t_etalonnage WHERE CLE_VEHICULE = ?";

		saveStatementVehiculeExecution(sql, vehicule, fichier, null, null);
	}

	public void deleteStatementVehiculeExecution(String sql, Vehicule vehicule, Date dateDebut,
			Date dateFin)
	{
		
		
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setObject(1, vehicule.getCleVehicule(), java.sql.Types.INTEGER);
			
			if (dateDebut != null) {
				stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
				
				if (dateFin != null)
					stm.setDate(3, new java.sql.Date(dateFin.getTime()));
			}
			
			stm.executeUpdate();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#deleteStatementVehiculeExecution()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		
	}
	
	public void delUEVInformation(Vehicule vehicule)
	{
		String sql = "";
		sql = "DELETE FROM t_uev WHERE CLE_VEHICULE = ?";
		
		deleteStatementVehiculeExecution(sql, vehicule, null, null);
	}
	
	public void delUEVActivity(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_activite_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			if (dateFin != null)
				sql += " AND JOUR_TELECHARGE BETWEEN ? AND ?";
			else
				sql += " AND JOUR_TELECHARGE = ?";
		}
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVActivityAndDay(Vehicule vehicule, String dates)
	{
		String sql = "DELETE FROM t_activite_uev WHERE CLE_VEHICULE = " + vehicule.getCleVehicule() +
				" AND JOUR_TELECHARGE IN(" + dates + ")";
		
		executeCmd(sql);
		
		sql = "DELETE FROM t_jour_uev WHERE VEHICLE_ID = " + vehicule.getCleVehicule() +
				" AND DATE_USE IN(" + dates + ")";
		
		executeCmd(sql);
	}
	
	public void delUEVFaults(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_anomalie_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}
		
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVEvents(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_event_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVUsed(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM vehicle_used WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql +=" AND DATE_DEBUT BETWEEN ? AND ?";
		}
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
		
		sql = "UPDATE driver_vehicle_used SET CLE_VEHICULE = 0 WHERE CLE_VEHICULE = ?";

		if (dateDebut != null) 
		{
			sql +=" AND DATE_DEBUT BETWEEN ? AND ?";
		}

		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVSpeed(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_speed_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql +=" AND DATE_DEBUT BETWEEN ? AND ?";
		}
 
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVTechnic(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_etalonnage WHERE CLE_VEHICULE = ?";
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void updateDateDernierChangement(int cleConducteur, String dateChangement, String dateTelechargement)
	{
		String[] lib = new String[] {"DATE_DERNIER_CHANGEMENT", "DATE_DERNIER_TELECHARGEMENT"};
		String[] val = new String[] {dateChangement, dateTelechargement};
		int[] type = new int[] {Types.TIMESTAMP, Types.TIMESTAMP};
		
		String[] lib_ = new String[] {"CLE_CHAUFFEUR"};
		String[] val_ = new String[] {String.valueOf(cleConducteur)};
		int[] type_ = new int[] {Types.INTEGER};
		
		
		updateRecord("t_conducteur", lib, val, type, lib_, val_, type_);  
	}

	public void addTournee(String b1, String b2, String b3, String b4, String b5, String b6, String b7, String b8, String b9, String b10,
				String b11, String b12, String b13, String b14, String b15, String b16, String b17, String b18, String b19)
	{
		String[] lib = new String[] {"CLE_T_TOURNEE", "DESIGNATION_TOURNEE", "LIEU_DEPART", "LIEU_ARRIVEE", "HEURE_DEPART",
				"HEURE_ARRIVEE", "DUREE_CONDUITE", "DUREE_TRAVAIL", "DUREE_DISPO", "DUREE_REPOS", "DUREE_TOTALE",
				"DISTANCE", "NB_DESSERTES", "DESSERTES_H", "KM_DESSERTES", "TPS_MOY_DESSERTES", "FRAIS", "REMARQUES",
				"HEURE_DEBUT_COUPURE", "HEURE_FIN_COUPURE"};
		// the key column receives the next value of the sequence
		String[] val = new String[] {"GEN_T_TOURNEE.nextval", b1, b2, b3, b4, b5, b6, b7, b8, b9, b10,
				b11, b12, b13, b14, b15, b16, b17, b18, b19};
		int[] type = new int[] {Types.OTHER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.VARCHAR, Types.INTEGER, Types.INTEGER};
		
		addRecord("t_tournee", lib, val, type);
		
	}

	public void updateTournee(String CLE_TOURNEE, String b2, String b3, String b4, String b5, String b6, String b7, String b8, String b9, String b10,
			String b11, String b12, String b13, String b14, String b15, String b16, String b17, String b18, String b19)
	{
		String[] lib = new String[] {"LIEU_DEPART", "LIEU_ARRIVEE", "HEURE_DEPART",
				"HEURE_ARRIVEE", "DUREE_CONDUITE", "DUREE_TRAVAIL", "DUREE_DISPO", "DUREE_REPOS", "DUREE_TOTALE",
				"DISTANCE", "NB_DESSERTES", "DESSERTES_H", "KM_DESSERTES", "TPS_MOY_DESSERTES", "FRAIS", "REMARQUES",
				"HEURE_DEBUT_COUPURE", "HEURE_FIN_COUPURE"};
		String[] val = new String[] {b2, b3, b4, b5, b6, b7, b8, b9, b10,
				b11, b12, b13, b14, b15, b16, b17, b18, b19};
		int[] type = new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		String[] lib_ = new String[] {"CLE_TOURNEE"};
		String[] val_ = new String[] {CLE_TOURNEE};
		int[] type_ = new int[] {Types.INTEGER};
		
		
		updateRecord("t_tournee", lib, val, type, lib_, val_, type_);
		
	}


	public void updateSeuil(String cleRegle, int seuil)
	{
		String[] lib = new String[] {"SEUIL"};
		String[] val = new String[] {String.valueOf(seuil)};
		int[] type = new int[] {Types.INTEGER};
		
		String[] lib_ = new String[] {"CLE"};
		String[] val_ = new String[] {cleRegle};
		int[] type_ = new int[] {Types.INTEGER};
		
		
		updateRecord("t_tbl_infractions", lib, val, type, lib_, val_, type_); 
	}

	public String getCommentJour(int cleConducteur, String date)
	{
		String sql = "";
		String result = "";
		try
		{
			sql  = "SELECT COMM_ASS ";
			sql += "FROM t_lien_jour_commass ";
			sql += "WHERE CLE_CHAUFFEUR=" + cleConducteur + " AND DATE_JOUR=" + BddTransport.getDateStringToSGBDR(date, false);
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result = rs.getString(1);
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getCommentJour()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}

	
	public Vector<Comment> getComment(int cleConducteur, String date)
	{
		String sql = "";
		Vector<Comment> result = new Vector<Comment>();
		try
		{
			sql  = "SELECT CLE_LIEN_JOUR_COMMASS, COMM_ASS, CLE_CHAUFFEUR, DATE_JOUR ";
			sql += "FROM t_lien_jour_commass";
			String res = "";
			if (cleConducteur != -1)
			{
				res += " AND CLE_CHAUFFEUR = " + cleConducteur;
			}
			if (date != null)
			{
				res += " AND DATE_JOUR = " + BddTransport.getDateStringToSGBDR(date, false);
			}
			if (!res.equals(""))
			{
				sql += " WHERE " + res.substring(5);
			}
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result.add(new Comment(rs.getInt("CLE_LIEN_JOUR_COMMASS"), rs.getInt("CLE_CHAUFFEUR"), rs.getString("DATE_JOUR"),
						rs.getString("COMM_ASS"), false));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getComment()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	public int getCommentCount(int cleConducteur, String date, String comment)
	{
		String sql = "";
		int result = 0;
		try
		{
			sql  = "SELECT count(*) as nb ";
			sql += "FROM t_lien_jour_commass";

			String res = "";
			if (cleConducteur != -1)
			{
				res += " AND CLE_CHAUFFEUR = " + cleConducteur;
			}
			if (date != null)
			{
				res += " AND DATE_JOUR BETWEEN \"" + BddTransport.getDateStringToSGBDR(ConversionTime.addDay(date, "yyyy-MM-dd", -30) ,false) + "\"" + 
						" AND \"" +	BddTransport.getDateStringToSGBDR(date, false) + "\"" ;
			}

			res += " AND COMM_ASS = '" + addSlashes(comment) + "'";

			if (!res.equals(""))
			{
				sql += " WHERE " + res.substring(5);
			}
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result = rs.getInt("nb");
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getCommentCount()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	
	public void addTelechargementUEV(int cleVehicule, int cleUser, String date, String nomFichier) {
		if (!telechargementExiste(nomFichier)) {
			String[] lib = new String[] {"CLE_TELECHARGEMENT", "CLE_VEHICULE", "CLE_USER", "DATE_TELECHARGEMENT", 
					"NOM_FICHIER"};
			String[] val = new String[] {"GEN_T_TELECHARGEMENT_UEV.nextval", String.valueOf(cleVehicule), 
					String.valueOf(cleUser), date, nomFichier};
			int[] type = new int[] {Types.OTHER, Types.INTEGER, Types.INTEGER, Types.TIMESTAMP, Types.VARCHAR};
			
			addRecord("t_telechargement_UEV", lib, val, type);
		}
	}
	
	public boolean telechargementExiste(String nomFichier) {
		String sql = "";
		boolean result = false;
		try
		{
			sql  = "SELECT count(*) FROM t_telechargement WHERE NOM_FICHIER = ?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, nomFichier);
			ResultSet rs = stm.executeQuery();
			while (rs.next())
			{
				if (rs.getInt(1) >= 1)
					result = true;
			}
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#telechargementExiste()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	
	
	
	
	

	public Vector<TailleAgence> getTailleAgence()
	{
		String sql = "";
		Vector<TailleAgence> result = new Vector<TailleAgence>();
		try
		{
			sql  = "SELECT t_taille_agence.CLE_TAILLE_AGENCE, t_taille_agence.DESIGNATION_TAILLE FROM t_taille_agence ORDER BY t_taille_agence.DESIGNATION_TAILLE";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result.add(new TailleAgence(rs.getInt(1), rs.getString(2)));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getTailleAgence()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	

	public void delService(int cleConducteur, String dateDebut, String dateFin)
	{
		String sql = "";
		try
		{
			sql  = "DELETE FROM t_service WHERE CLE_CHAUFFEUR=" + cleConducteur;
			if (dateDebut != null)
			{
				sql += " AND DATE_DEBUT=" + BddTransport.getDateStringToSGBDR(dateDebut, true);
			}
			if (dateFin != null)
			{
				sql += " AND DATE_FIN=" + BddTransport.getDateStringToSGBDR(dateFin, true);
			}
			Statement stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			stm.close();
			fireDBChanged(new BddEvent("t_service", Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#delService()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
	}
	
	public void delPeriodeService(int cleConducteur, String dateDebut, String dateFin)
	{
		String sql = "";
		try
		{
			sql  = "DELETE FROM t_service WHERE CLE_CHAUFFEUR=" + cleConducteur;
			sql += " AND DATE_DEBUT < " + BddTransport.getDateStringToSGBDR(dateFin, true);
			sql += " AND DATE_FIN > " + BddTransport.getDateStringToSGBDR(dateDebut, true);
			Statement stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			fireDBChanged(new BddEvent("t_service", Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#delPeriodeService()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
	}

	public void delPeriodeJour(int cleConducteur, String dateDebut, String dateFin)
	{
		String sql = "";
		try
		{
			sql  = "DELETE FROM t_jour WHERE CLE_CHAUFFEUR=" + cleConducteur;
			sql += " AND DATE_JOUR < " + BddTransport.getDateStringToSGBDR(dateFin, true);
			sql += " AND DATE_JOUR > " + BddTransport.getDateStringToSGBDR(dateDebut, true);
			Statement stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			fireDBChanged(new BddEvent("t_jour", Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#delPeriodeJour()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
	}
}

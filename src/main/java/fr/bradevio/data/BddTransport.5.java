package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.VehicleUsed;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

public class BddTransport extends LBasedData {

	/**
	 * la fonction <b>getCycleInsertionCarteSemaine</b> retourne  le cycle des insertion d'une carte sur 7jours
	 * @param cleVehicule la clé du vehicule
	 * @param dateDebut la date de début
	 * @param dureeMin nombre de minutes pour un impact
	 * @return un tableau de 7 listes, une par jour, des insertions couvrant ce jour
	 */
	public Vector<VehicleUsed>[] getCycleInsertionCarteSemaine(int cleVehicule, Date dateDebut, int dureeMin){
		// Each slot is filled with an empty list before the query, so callers get seven non-null
		// lists even when the vehicle has no insertion or the load throws.
		Vector<VehicleUsed>[] result = new Vector[7];

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		for(int i=0; i<7; i++)
			result[i] = new Vector<VehicleUsed>();

		//Ajout de 7 jours
		GregorianCalendar calendrier = new GregorianCalendar();
		calendrier.setTime(dateDebut);
		Date dateBDDDebut=calendrier.getTime();
		calendrier.add(Calendar.DATE, 7);
		Date dateBDDFin = calendrier.getTime();

		// sql is never assigned in this method; the error message below always shows an empty
		// query.
		String sql="";
		try{
			//recuperation insertion du vehicule
			 Vector<VehicleUsed> tmp = VehicleUsed.loadListVehicle(0, cleVehicule, dateBDDDebut, dateBDDFin, true);
			 TimsLogger.debug("#BddTransport.getCycleInsertionCarteSemaine# "+tmp.size()+" insertions entre "+dateBDDDebut+" et "+dateBDDFin);
			 // With no insertion in the range the seven lists stay empty.
			 if(tmp.size()!=0){
				 for(int x =0; x<7; x++){
					//Recuperation d'un jour specifique
					 Date dateTmp = ConversionTime.addDay(dateDebut, x);
					 // The inner scan relies on the list returned by loadListVehicle being ordered
					 // by start date; once an insertion starts after the current day, no later one
					 // can cover it, so the loop stops early.
					 for(int y=0; y<tmp.size(); y++){
						//Date de la carte actuelle dans la liste des cartes
						Date insertion = ConversionTime.dateTruncate(tmp.get(y).getDateDebut());
						Date retrait =ConversionTime.dateTruncate( tmp.get(y).getDateFin());

						TimsLogger.debug("#BddTransport.getCycleInsertionCarteSemaine# "+dateTmp+" => "+insertion+" : "+retrait);
						//La carte est comprise dans la cycle de travail
						if(insertion.compareTo(dateTmp)<=0 && retrait.compareTo(dateTmp)>=0){
							//Ajout de la carte a la liste des activite du jour
							result[x].add(tmp.get(y));
						}
						//Si la date d'insertion de la carte est superieure a la date de debut de la journée
						//sortir de la boucle
						if(insertion.after(dateTmp)) break;
					 }
				 }
			 }
		}catch (Exception ex) {
			TimsLogger.error("#getCycleInsertionCarteSemaine()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}



	/**
	 * La fonction <b>getAmplitudeCarte</b> retourne les amplitudes pour une carte, un jour ou une agence
	 * @param dateDebut la date de début
	 * @param dateFin la date de fin
	 * @param cleAgence la clé de l'agence
	 * @return
	 */
	public Vector<String[]> getAmplitudeCarte(String dateDebut, String dateFin, int cleAgence){
		String sql = "";
		Vector<String[]> result = new Vector<String[]>();

		try{
			sql = "SELECT au.CLE_VEHICULE, N_IMMATRICULATION, DATE_DEBUT, DATE_FIN " +
					" FROM t_vehicule v JOIN vehicle_used au ON v.cle_vehicule = au.cle_vehicule " +
					"WHERE DATE_DEBUT BETWEEN " +getDateStringToSGBDR(dateDebut, false) +
					" AND "+getDateStringToSGBDR(dateFin, false) +
					" AND ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0");

			// A cleAgence of 0 means every agency; any other value restricts the vehicles to that
			// agency.
			if(cleAgence!=0)
				sql += " AND v.CLE_AGENCE = " +cleAgence;

			sql +=" ORDER BY N_IMMATRICULATION, DATE_DEBUT";

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				String[] tmp = {rs.getString("CLE_VEHICULE"), rs.getString("DATE_DEBUT"), rs.getString("DATE_FIN")};
				result.add(tmp);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAmplitudeCarte()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getOccupationUEV</b> retourne la somme des activites du conducteur pour une journee ou un vehicule
	 * @param dateDebut la date de début
	 * @param dateFin la date de fin
	 * @param cleAgence la clé de l'agence
	 * @return Retourne un Vector comprenant les JourUEV
	 */
	public Vector<JourUEV> getOccupationUEV(String dateDebut, String dateFin, int cleAgence){
		String sql = "";
		Vector<JourUEV> result = new Vector<JourUEV>();

		try{
			sql = "SELECT au.CLE_VEHICULE, N_IMMATRICULATION, JOUR_TELECHARGE, sum(DUREE) as TOTAL " +
					"FROM t_vehicule v JOIN t_activite_uev au ON v.cle_vehicule = au.cle_vehicule " +
					"WHERE type_activ in (1,2,3) and lecteur = 'CONDUCTEUR' " +
					" AND ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0") +" AND jour_telecharge BETWEEN "
					+getDateStringToSGBDR(dateDebut, false) +" AND "+getDateStringToSGBDR(dateFin, false);
			if(cleAgence!=0)
					sql += " AND v.CLE_AGENCE = " +cleAgence ;
			// Grouping by vehicle and day gives one total per vehicle per day, ordered by
			// registration then day.
			sql += " GROUP BY au.CLE_VEHICULE, N_IMMATRICULATION, JOUR_TELECHARGE " +
					"ORDER BY N_IMMATRICULATION, JOUR_TELECHARGE";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result.add(new JourUEV(0, rs.getInt("CLE_VEHICULE"), 0, ConversionTime.stringToDate(rs.getString("JOUR_TELECHARGE"), "yyyy-MM-dd"), 0, 0, rs.getInt("TOTAL"), null, null));
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getOccupationUEV()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}
	/**
	 * La fonction <b>getAmplitudeUEV</b> retourne les mise en service et retrait du vehicule via UEV
	 * @param dateDebut la date de début
	 * @param dateFin la date de fin
	 * @param cleAgence la clé de l'agence
	 * @return
	 */
	public Vector<String[]> getAmplitudeUEV(String dateDebut, String dateFin, int cleAgence){
		String sql = "";
		Vector<String[]> result = new Vector<String[]>();

		try{
			sql = "SELECT au.CLE_VEHICULE, N_IMMATRICULATION, DATE_DEBUT, DATE_FIN " +
					" FROM t_vehicule v JOIN vehicle_used au ON v.cle_vehicule = au.cle_vehicule " +
					"WHERE DATE_DEBUT BETWEEN " +getDateStringToSGBDR(dateDebut, false) +
					" AND "+getDateStringToSGBDR(dateFin, false) +
					" AND LECTEUR = 0" +
					" AND ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0");


			if(cleAgence!=0)
				sql += " AND v.CLE_AGENCE = " +cleAgence;

			sql +=" ORDER BY N_IMMATRICULATION, DATE_DEBUT";

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				String[] tmp = {rs.getString("CLE_VEHICULE"), rs.getString("DATE_DEBUT"), rs.getString("DATE_FIN")};
				result.add(tmp);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAmplitudeUEV()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getAgenceSScarte</b> retourne la liste des agences n'ayant pas de condcuteurs attitrés
	 * @return retourne la liste de agences pas de carte de conducteur
	 */
	public Vector<Agence> getAgenceSScarte(){
		String sql = "";
		Vector<Agence> result = new Vector<Agence>();

		try{
			sql = "SELECT t_agence.CLE_AGENCE, DES_AGENCE FROM t_agence " +
					"WHERE CLE_AGENCE IN (" +
							"SELECT DISTINCT CLE_AGENCE " +
							"FROM t_conducteur " +
							"WHERE NUM_CARTE_CHAUFFEUR = '' " +
							"OR NUM_CARTE_CHAUFFEUR IS NULL)";

			String restriction = addRestriction("t_agence", "");
			// The reference comparison with "" only matches when addRestriction returns that same
			// literal instance; any other empty string still appends " AND ".
			if(restriction != ""){
				sql+= " AND "+restriction;
			}

			sql+=" ORDER BY DES_AGENCE";


			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result.add(new Agence(rs.getInt(1), rs.getString(2)));
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAgenceSScarte()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}



	/**
	 * La fonction <b>getPaysCle</b> retourne la clé du pays identifié par sa désignation
	 * @param desPays la désignation du pays
	 * @return retourne la clé du pays
	 */
	public String getPaysCle(String desPays){
		String sql = "";
		String result = "0";

		try{
			sql = "SELECT CLE_PAYS FROM t_pays WHERE DES_PAYS = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desPays);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getPaysCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}




	/**
	 * La fonction <b>getTypeAgenceCle</b> récupère la clé du type d'agence selon son libéllé
	 * @param desType le désignation du type d'agence
	 * @return la clé du type d'agence
	 */
	public int getTypeAgenceCle(String desType){
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_TYPE_AGENCE FROM t_type_agence WHERE DESIGNATION_AGENCE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desType);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeAgenceCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getTypeAgenceDes</b> récupère la désignation du type d'agence selon sa clé
	 * @param cleType la clé du type d'agence
	 * @return la désignation du type d'agence
	 */
	public String getTypeAgenceDes(int cleType){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DESIGNATION_AGENCE FROM t_type_agence WHERE CLE_TYPE_AGENCE ="+cleType;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeAgenceDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getChauffeurCle</b> récupère la clé du chauffeur selon les paramètres : son nom, son prénom et son agence
	 * @param nom le nom du chauffeur
	 * @param prenom le prenom du chauffeur
	 * @param cleAgence la clé de l'agence
	 * @return la clé du chauffeur
	 */
	public int getChauffeurCle(String nom, String prenom, int cleAgence){
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_CHAUFFEUR FROM t_conducteur " +
					"WHERE NOM_CONDUCTEUR = ? AND" +
							" PRENOM_CONDUCTEUR = ? AND" +
									" CLE_AGENCE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, nom);
			stm.setString(2, prenom);
			stm.setInt(3, cleAgence);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getChauffeurCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTypeChauffeurCle</b> récupère la clé du type de chauffeur
	 * @param desChauffeur la désignation du type de chauffeur
	 * @return retourne la clé du type de chauffeur
	 */
	public int getTypeChauffeurCle(String desChauffeur){
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_TYPE_CHAUFFEUR FROM t_type_chauffeur WHERE DESIGNATION_CHAUFFEUR = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desChauffeur);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeChauffeurCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTypeChauffeurDes</b> récupère la désignation du type de chauffeur
	 * @param cleType la clé du type de chauffeur
	 * @return retourne la désignation du type de chauffeur
	 */
	public String getTypeChauffeurDes(int cleType){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DESIGNATION_CHAUFFEUR FROM t_type_chauffeur WHERE CLE_TYPE_CHAUFFEUR ="+cleType;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeChauffeurDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}




	/**
	 * La fonction <b>getTypeActiviteCle</b> récupère la clé du type d'activité selon son libéllé
	 * @param desActivite la désignation du type d'activité
	 * @return la clé du type d'activité
	 */
	public int getTypeActiviteCle(String desActivite){
		String sql = "";
		int result = 0;

		try{

			sql = "SELECT ID FROM t_type_activite WHERE DESIGNATION = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desActivite);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeActiviteCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getAgenceCle</b> récupère la clé de l'agence selon sa désignation
	 * @param desAgence la désignation de l'agence
	 * @return la clé de l'agence
	 */
	public int getAgenceCle(String desAgence){
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_AGENCE FROM t_agence WHERE DES_AGENCE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desAgence);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAgenceCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}



	/**
	 * La fonction <b>getDateSortie</b> retourne la date de sortie du chauffeur
	 * @param cleCond la clé du conducteur
	 * @return retourne une chaine avec la date de sortie du chauffeur
	 */
	public String getDateSortie(int cleCond){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DATE_SORTIE FROM t_conducteur WHERE CLE_CHAUFFEUR ="+cleCond;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
				if(result.equals("1970-01-01"))
					result = "";
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getDateSortie()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTourneeCle</b> retourne la cle de la tournee
	 * @param desTournee la designation de la tournee
	 * @return retourne la cle de la tournee
	 */
	public String getTourneeCle(String desTournee){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT CLE_TOURNEE FROM t_tournee WHERE DESIGNATION_TOURNEE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desTournee);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTourneeCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getPaysDes</b> retourne la designation du pays
	 * @param clePays la cle du pays
	 * @return retourne la designation du pays
	 */
	public String getPaysDes(int clePays){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DES_PAYS FROM t_pays WHERE CLE_PAYS ="+clePays;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getPaysDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTailleAgenceDes</b> retourne la designation de la taille d'agence
	 * @param cleTaille la cle de la taille d'agence
	 * @return retourne la designation de la taille d'agence
	 */
	public String getTailleAgenceDes(int cleTaille){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DESIGNATION_TAILLE FROM t_taille_agence WHERE CLE_TAILLE_AGENCE ="+cleTaille;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTailleAgenceDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTailleAgenceCle</b> retourne la cle de la taille d'agence
	 * @param desTaille la designation de la taille d'agence
	 * @return retourne la cle de la taille d'agence
	 */
	public int getTailleAgenceCle(String desTaille){
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_TAILLE_AGENCE FROM t_taille_agence WHERE DESIGNATION_TAILLE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desTaille);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTailleAgenceCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getDateDernierChangement</b> retourne la date du dernier changement du conducteur
	 * @param cleConducteur la clé du conducteur
	 * @return retourne la chaine de la derniere date du dernier changement
	 */
	public String getDateDernierChangement(int cleConducteur){
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DATE_DERNIER_CHANGEMENT FROM t_conducteur WHERE CLE_CHAUFFEUR ="+cleConducteur;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getDateDernierChangement()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


}

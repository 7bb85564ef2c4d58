package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;

/**
 * Cette classe représente les données d'une activité effectuée par un conducteur durant une journée.
 * Elle doit contenir tous les changements qui se sont produit dans une journée (acquis dynamiquement) et les informations correspondantes
 */

public class ExternalDay extends MainElement {
	/**
	 * La table dans laquelle il est possible de sauvegarder les informations
	 */
	public static final String table = "external_day";
	/**
	 * L'ID des informations sauvegardées
	 */
	private int id = 0;
	/**
	 * L'ID du conducteur pour le compte duquel ont été calculées les activités
	 */
	private int driverId = 0;
	/**
	 * L'utilisateur sous le couvert duquel ces informations ont été sauvegardées
	 */
	private int userId = 0;
	/**
	 * La date du premier jour de cette journée
	 */
	private Date begin = null;
	/**
	 * La date du dernier jour de cette journée
	 */
	private Date end = null;
	/**
	 * La liste des activités du conducteur
	 */
	private Vector<ChangementActivite> activities = null;
	/**
	 * Le temps total de conduite en minutes
	 */
	private int driving = 0;
	/**
	 * Le temps total de travail en minutes
	 */
	private int work = 0;
	/**
	 * Le temps total d'attente en minutes
	 */
	private int availability = 0;
	/**
	 * Le temps total de repos en minutes
	 */
	private int rest = 0;
	/**
	 * Le temps total de contraintes extérieures en minutes
	 */
	private int crew = 0;
	/**
	 * Le temps total de temps inconnu en minutes
	 */
	private int unk = 0;
	/**
	 * Le temps total des autres événements en minutes
	 */
	private int other = 0;
	/**
	 * Le temps total en minutes
	 */
	private int total = 0;
	/**
	 * L'heure de début de période en minutes
	 */
	private int beginTime = 0;
	/**
	 * L'heure de fin de période en minutes
	 */
	private int endTime = 0;
	/**
	 * La distance parcourue durant cette journée (en kilomètres)
	 */
	private int distance = 0;
	
	/**
	 * Construit un nouvelle période normalisée d'activité en spécifiant l'intégralité de ses champs (la version déjà décodée de la liste des activités)
	 * @param id l'ID de la période normalisée sauvegardée
	 * @param driverId l'ID du conducteur
	 * @param userId l'ID de l'utilisateur qui la crée
	 * @param begin la date plus précise que l'on est pour la première journée
	 * @param end la date plus précise que l'on peut fournir pour la fin de période
	 * @param activities la liste des activités du conducteur à cette date
	 * @param driving le temps de conduite (en minutes)
	 * @param work le temps de travail (en minutes)
	 * @param availability le temps d'attente (en minutes)
	 * @param rest le temps de repos (en minutes)
	 * @param crew le temps de contraintes extérieures (en minutes)
	 * @param unk le temps de temps inconnu (en minutes)
	 * @param other le temps des autres événements (en minutes)
	 * @param total le temps total (en minutes)
	 * @param beginTime l'heure de début (en minutes)
	 * @param endTime l'heure de fin (en minutes)
	 * @param distance la distance parcourue (en kilomètres)
	 */
	public ExternalDay(int id, int driverId, int userId, Date begin, Date end, Vector<ChangementActivite> activities, int driving, int work, int availability, int rest, int crew, int unk, int other, int total, int beginTime, int endTime, int distance){
		// The activity list is stored as given, so later changes to the caller's list are visible
		// here.
		super();
		
		this.id = id;
		this.driverId = driverId;
		this.userId = userId;
		this.begin = begin;
		this.end = end;
		this.activities = activities;
		this.driving = driving;
		this.work = work;
		this.availability = availability;
		this.rest = rest;
		this.crew = crew;
		this.unk = unk;
		this.other = other;
		this.total = total;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.distance = distance;
	}
	/**
	 * Construit un nouvelle période normalisée d'activité en spécifiant l'intégralité de ses champs (la version codée sous forme de tableau de la liste des activités)
	 * @param id l'ID de la période normalisée sauvegardée
	 * @param driverId l'ID du conducteur
	 * @param userId l'ID de l'utilisateur qui la crée
	 * @param begin la date plus précise que l'on est pour la première journée
	 * @param end la date plus précise que l'on peut fournir pour la fin de période
	 * @param dbRepresentation la liste des activités du conducteur à cette date (version codée sous forme de tableau)
	 * @param driving le temps de conduite (en minutes)
	 * @param work le temps de travail (en minutes)
	 * @param availability le temps d'attente (en minutes)
	 * @param rest le temps de repos (en minutes)
	 * @param crew le temps de contraintes extérieures (en minutes)
	 * @param unk le temps de temps inconnu (en minutes)
	 * @param other le temps des autres événements (en minutes)
	 * @param total le temps total (en minutes)
	 * @param beginTime l'heure de début (en minutes)
	 * @param endTime l'heure de fin (en minutes)
	 * @param distance la distance parcourue (en kilomètres)
	 */
	public ExternalDay(int id, int driverId, int userId, Date begin, Date end, byte[] dbRepresentation, int driving, int work, int availability, int rest, int crew, int unk, int other, int total, int beginTime, int endTime, int distance){
		super();

		this.id = id;
		this.driverId = driverId;
		this.userId = userId;
		this.begin = begin;
		this.end = end;
		// This must come after the assignment of begin, because the decoder stamps each activity
		// with that date.
		this.activities = fromDBRepresentation(dbRepresentation);
		this.driving = driving;
		this.work = work;
		this.availability = availability;
		this.rest = rest;
		this.crew = crew;
		this.unk = unk;
		this.other = other;
		this.total = total;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.distance = distance;
	}

	/**
	 * assure la persistance de la période normalisée dans la table
	 */
	public boolean insert() {
		// la valeur à renvoyer
		boolean retour = false;
		// l'objet pour effecter la requête
		PreparedStatement statement = null;
		// la chaine avec la requête SQL
		String sql = "";
		// si la base de données est Oracle
		if (System.getProperty("SGBDR", "mysql").equals("oracle")){
			// requête qui utilisera la séquence pour l'insertion
			sql = "INSERT INTO external_day(ID, DRIVER_ID, BEGIN_DATE, END_DATE, ACTIVITIES, USER_ID, DRIVING, WORK, AVAILABILITY, REST, CREW, EVENT, OTHER, TOTAL, DISTANCE, BEGIN_TIME, END_TIME) VALUES (GEN_T_JOUR.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		// si la base de données est MySQL
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			// requête qui utilisera la clé automatique pour l'insertion
			sql = "INSERT INTO external_day(DRIVER_ID, BEGIN_DATE, END_DATE, ACTIVITIES, USER_ID, DRIVING, WORK, AVAILABILITY, REST, CREW, EVENT, OTHER, TOTAL, DISTANCE, BEGIN_TIME, END_TIME) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		// If SGBDR is neither "oracle" nor "mysql", sql stays empty and preparing the statement
		// fails inside this try block.
		try{
			// ajout de la période normalisée dans la base
			statement = getConnection().prepareStatement(sql);
			// clé correspond à cle_chauffeur
			statement.setObject(1, driverId, Types.VARCHAR);
			// passage de java.util.Date en java.sql.Date
			statement.setDate(2, new java.sql.Date(begin.getTime()));
			// passage de java.util.Date en java.sql.Date
			statement.setDate(3, new java.sql.Date(end.getTime()));
			// la version codée sous forme de tableau de la liste des activités
			statement.setBytes(4, toDBRepresentation(activities));
			// The placeholder numbering is the same for both databases, because Oracle fills ID
			// from the sequence rather than from a parameter.
			statement.setObject(5, userId, Types.INTEGER);
			// le temps de conduite
			statement.setObject(6, driving, Types.INTEGER);
			// le temps de travail
			statement.setObject(7, work, Types.INTEGER);
			// le temps d'attente
			statement.setObject(8, availability, Types.INTEGER);
			// le temps de repos
			statement.setObject(9, rest, Types.INTEGER);
			// le temps de contraintes de l'environnement
			statement.setObject(10, crew, Types.INTEGER);
			// le temps d'inconnu
			statement.setObject(11, unk, Types.INTEGER);
			// le temps d'autres événements
			statement.setObject(12, other, Types.INTEGER);
			// le temps total
			statement.setObject(13, total, Types.INTEGER);
			// la distance parcourue durant la journée
			statement.setObject(14, distance, Types.INTEGER);
			// l'heure de début
			statement.setObject(15, beginTime, Types.INTEGER);
			// l'heure de fin
			statement.setObject(16, endTime, Types.INTEGER);
			
			// exécution de la requête
			statement.executeUpdate();
			// tout s'est déroulé correctement
			retour = true;
		}
		// la connection a été coupée par timeout
		catch(CommunicationsException ex){
			// l'interface graphique indique le timeout
			BddTransport.getInstance().showTimeout();
		}
		catch(SQLException e){
			// afficher toutes les informations d'erreur disponibles
			e.printStackTrace();
		}
		catch (Exception ex) {
			// Any other failure, such as a null begin, end or activities, also leaves the return
			// value false.
			ex.printStackTrace();
		}
		finally{
			// The statement is closed whether or not the insert succeeded. A timeout while closing
			// is reported the same way as a timeout during the insert.
			try{
				// s'il reste le statement de la requête SQL
				if (statement != null)
				{
					// le fermer
					statement.close();
				}
			}
			// la connection a été coupée par timeout
			catch(CommunicationsException ex){
				// l'interface graphique indique le timeout
				BddTransport.getInstance().showTimeout();
			}
			catch(SQLException ex){
				// afficher toutes les informations d'erreur disponibles
				ex.printStackTrace();
			}
		}
		
		// The return value is true only if executeUpdate completed without throwing.
		return retour;
	}
	
	/**
	 * retourne l'ID du conducteur
	 * @return l'ID du conducteur
	 */
	public int getDriverId(){
		return driverId;
	}
	
	/**
	 * "fixe" l'ID du conducteur
	 * @param cleConducteur l'ID du conducteur
	 */
	public void setDriverId(int cleConducteur){
		this.driverId = cleConducteur;
	}
	
	/**
	 * retourne l'ID de la période normalisée
	 * @return l'ID de la période normalisée
	 */
	public int getId(){
		return id;
	}
	
	/**
	 * "fixe" l'ID de la période normalisée
	 * @param id l'ID de la période normalisée
	 */
	public void setId(int id){
		this.id = id;
	}
	
	/**
	 * retourne la liste des activités
	 * @return la liste des activités
	 */
	public Vector<ChangementActivite> getActivities(){
		return this.activities;
	}
	
	/**
	 * "fixe" la liste des activités
	 * @param activities  la liste des activités
	 */
	public void setActivities(Vector<ChangementActivite> activities){
		this.activities = activities;
	}

	/**
	 * retourne la date plus précise que l'on est pour la première journée
	 * @return la date plus précise que l'on est pour la première journée
	 */
	public Date getBegin(){
		return this.begin;
	}
	
	/**
	 * "fixe" la date plus précise que l'on est pour la première journée
	 * @param day la date plus précise que l'on est pour la première journée
	 */
	public void setBegin(Date day){
		this.begin = day;
	}

	/**
	 * retourne la date plus précise que l'on peut fournir pour la fin de période
	 * @return la date plus précise que l'on peut fournir pour la fin de période
	 */
	public Date getEnd(){
		return this.end;
	}
	
	/**
	 * "fixe" la date plus précise que l'on peut fournir pour la fin de période
	 * @param end la date plus précise que l'on peut fournir pour la fin de période
	 */
	public void setEnd(Date end){
		this.end = end;
	}

	/**
	 * retourne l'ID de l'utilisateur qui crée la période normalisée
	 * @return l'ID de l'utilisateur qui crée la période normalisée
	 */
	public int getUserId(){
		return userId;
	}
			
	/**
	 * "fixe" l'ID de l'utilisateur qui crée la période normalisée
	 * @param userId l'ID de l'utilisateur qui crée la période normalisée
	 */
	public void setUserId(int userId){
		this.userId = userId;
	}
	
	/**
	 * retourne le temps de conduite (en minutes)
	 * @return le temps de conduite (en minutes)
	 */
	public int getDriving(){
		return driving;
	}
	
	/**
	 * "fixe" le temps de conduite (en minutes)
	 * @param driving le temps de conduite (en minutes)
	 */
	public void setDriving(int driving){
		this.driving = driving;
	}
	
	/**
	 * retourne le temps de travail (en minutes)
	 * @return le temps de travail (en minutes)
	 */
	public int getWork(){
		return work;
	}
	
	/**
	 * "fixe" le temps de travail (en minutes)
	 * @param work le temps de travail (en minutes)
	 */
	public void setWork(int work){
		this.work = work;
	}
	
	/**
	 * retourne le temps d'attente (en minutes)
	 * @return le temps d'attente (en minutes)
	 */
	public int getAvailability(){
		return availability;
	}

	/**
	 * "fixe" le temps d'attente (en minutes)
	 * @param availability le temps d'attente (en minutes)
	 */
	public void setAvailability(int availability){
		this.availability = availability;
	}

	/**
	 * retourne le temps de repos (en minutes)
	 * @return le temps de repos (en minutes)
	 */
	public int getRest(){
		return rest;
	}
	
	/**
	 * "fixe" le temps de repos (en minutes)
	 * @param rest le temps de repos (en minutes)
	 */
	public void setRest(int rest){
		this.rest = rest;
	}

	/**
	 * retourne le temps de contraintes de l'environnement (en minutes)
	 * @return le temps de contraintes de l'environnement (en minutes)
	 */
	public int getCrew(){
		return crew;
	}
	
	/**
	 * "fixe" le temps de contraintes de l'environnement (en minutes)
	 * @param crew le temps de contraintes de l'environnement (en minutes)
	 */
	public void setCrew(int crew){
		this.crew = crew;
	}

	/**
	 * retourne le temps d'inconnu (en minutes)
	 * @return le temps d'inconnu (en minutes)
	 */
	public int getUnk(){
		return unk;
	}
	
	/**
	 * "fixe" le temps d'inconnu (en minutes)
	 * @param unk le temps d'inconnu (en minutes)
	 */
	public void setUnk(int unk){
		this.unk = unk;
	}
	
	/**
	 * retourne le temps d'autres événements (en minutes)
	 * @return le temps d'autres événements (en minutes)
	 */
	public int getOther(){
		return other;
	}
	
	/**
	 * "fixe" le temps d'autres événements (en minutes)
	 * @param other le temps d'autres événements (en minutes)
	 */
	public void setOther(int other){
		this.other = other;
	}
	
	/**
	 * retourne le temps total (en minutes)
	 * @return le temps total (en minutes)
	 */
	public int getTotal(){
		return total;
	}
	
	/**
	 * "fixe" le temps total (en minutes)
	 * @param total le temps total (en minutes)
	 */
	public void setTotal(int total){
		this.total = total;
	}

	/**
	 * retourne l'heure de début (en minutes)
	 * @return l'heure de début (en minutes)
	 */
	public int getBeginTime(){
		return beginTime;
	}
	
	/**
	 * "fixe" l'heure de début (en minutes)
	 * @param begin l'heure de début (en minutes)
	 */
	public void setBeginTime(int begin){
		this.beginTime = begin;
	}
	
	/**
	 * retourne l'heure de fin (en minutes)
	 * @return l'heure de fin (en minutes)
	 */
	public int getEndTime(){
		return endTime;
	}

	/**
	 * "fixe" l'heure de fin (en minutes)
	 * @param end l'heure de fin (en minutes)
	 */
	public void setEndTime(int end){
		this.endTime = end;
	}

	/**
	 * retourne la distance parcourue pendant la journée (en kilomètres)
	 * @return la distance parcourue pendant la journée (en kilomètres)
	 */
	public int getDistance(){
		return distance;
	}

	/**
	 * "fixe" la distance parcourue pendant la journée (en kilomètres)
	 * @param distance la distance parcourue pendant la journée (en kilomètres)
	 */
	public void setDistance(int distance){
		this.distance = distance;
	}
	
	/**
	 * retourne la liste des périodes normalisées d'un conducteur spécifique dans une période donnée
	 * @param agencyId l'ID de l'agence des conducteurs à afficher
	 * @param driverId l'ID du seul conducteur dont il faut afficher les périodes normalisées
	 * @param begin la date du début de la période dont il faut afficher les périodes normalisées
	 * @param end la date de fin de la période dont il faut afficher les périodes normalisées
	 * @return la liste des périodes normalisées
	 */
	public static Vector<ExternalDay> loadList(int agencyId, int driverId, Date begin, Date end) {
		// le vecteur retourné
		Vector<ExternalDay> toReturn = new Vector<ExternalDay>();
		// pour la requête SQL
		String res = "";
		// Conditions are added in a fixed order: agency, driver, then dates. The binding below
		// must follow the same order, because the placeholders are numbered by position.
		if (agencyId != 0){
			res += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = ?)";
		}
		if (driverId != 0){
			res += " AND DRIVER_ID = ?";
		}
		if (begin != null){
			if (end != null){
				res += " AND BEGIN_DATE BETWEEN ? AND ?";
			}
			else{
				// When begin is given without end, only rows whose BEGIN_DATE equals begin are
				// returned. When begin is null, end is ignored.
				res += " AND BEGIN_DATE = ?";
			}
		}
		// table contenant des informations calculées depuis les données/activités de l'ordinateur embarqué
		String sql = "SELECT * FROM external_day";
		if (!res.equals("")){
			// substring(5) removes the leading " AND " (five characters) from the first condition,
			// so the remaining conditions are still joined by AND.
			sql += " WHERE " + res.substring(5);
		}
		// Within one driver, rows come back sorted by BEGIN_DATE, and loadListOrderedByWeek relies
		// on that ordering.
		sql += " ORDER BY DRIVER_ID, BEGIN_DATE";
		// la requête et son résultat, fermés dans le finally
		PreparedStatement stm = null;
		ResultSet rs = null;

		try{			
			// démarrage de la mesure du temps de la requête SQL
			Transport.ps.startOperation();
			
			// préparation de la requête SQL
			stm = getConnection().prepareStatement(sql);
			// idx advances only for the conditions that were added, so each value lands on its
			// matching placeholder.
			int idx = 1;

			if (agencyId != 0){
				// CLE_AGENCE
				stm.setObject(idx, agencyId, Types.INTEGER);
				idx++;
			}
			if (driverId != 0){
				// DRIVER_ID
				stm.setObject(idx, driverId, Types.INTEGER);
				idx++;
			}
			if (begin != null){
				// BEGIN_DATE
				stm.setDate(idx, new java.sql.Date(begin.getTime()));
				idx++;
			}
			// This mirrors the BETWEEN branch: end is bound only when begin is also present.
			if (begin != null && end != null){
				// END_DATE
				stm.setDate(idx, new java.sql.Date(end.getTime()));
				idx++;
			}
			// exécution de la requête SQL
			rs = stm.executeQuery();
			
			// fin de la mesure du temps de la requête SQL
			long duration = Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate Informatique embarqu\u00e9e");
			// debug stipulant le temps d'exécution de la requête
			TimsLogger.debug("#ExternalDay.loadList() => " + duration + " ms# sql = " + sql);
			
			while(rs.next()){
				// The ACTIVITIES column must be non-null here, because the loop reads its length.
				byte[] tbl = rs.getBytes("ACTIVITIES");
				for (byte b : tbl){
					TimsLogger.debug(Integer.toHexString(b & 0xFF) + " ");
				}
				TimsLogger.debug("\r\n" + tbl.length + " byte = " + rs.getString("ACTIVITIES"));
				TimsLogger.debug("\r\n" + tbl.length + " byte = " + rs.getDate("END_DATE"));
				// The ACTIVITIES bytes are decoded in the constructor against the BEGIN_DATE read
				// from the same row.
				toReturn.add(new ExternalDay(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getInt("USER_ID"), rs.getDate("BEGIN_DATE"), rs.getDate("END_DATE"), rs.getBytes("ACTIVITIES"), rs.getInt("DRIVING"), rs.getInt("WORK"), rs.getInt("AVAILABILITY"), rs.getInt("REST"), rs.getInt("CREW"), rs.getInt("EVENT"), rs.getInt("OTHER"), rs.getInt("TOTAL"), rs.getInt("BEGIN_TIME"), rs.getInt("END_TIME"), rs.getInt("DISTANCE")));
			}
		}
		// la connection a été coupée par timeout
		catch(CommunicationsException ex){
			// afficher le message de timeout
			BddTransport.getInstance().showTimeout();
		}
		// Exception déclenchée par l'application coté base de données
		catch(SQLException ex){
			// On a SQL error, the rows collected so far are still returned, so callers may receive
			// a partial or empty list instead of an exception.
			TimsLogger.warn("#ExternalDay.loadList()# " + ex);
			// afficher toutes les informations d'erreur disponibles
			ex.printStackTrace();
			// Log SQL
			TimsLogger.debug(sql);
		}
		finally{
			try{
				// s'il reste le résultat et le statement de la requête SQL
				if (rs != null){
					rs.close();
				}
				if (stm != null){
					stm.close();
				}
			}
			catch(SQLException ex){
				// afficher toutes les informations d'erreur disponibles
				ex.printStackTrace();
			}
		}

		// The list is never null; it is empty when nothing matched or when the query failed.
		return toReturn;
	}
	
	/**
	 * retourne la liste des périodes normalisées d'un conducteur spécifique dans une période donnée de manière structurée
	 * @param driverId l'ID du seul conducteur dont il faut afficher les périodes normalisées
	 * @param begin la date du début de la période dont il faut afficher les périodes normalisées
	 * @return la liste des périodes normalisées (une par journée) structurée en tableau
	 */
	@SuppressWarnings("unchecked")
	public static Vector<ExternalDay>[] loadListOrderedByWeek(int driverId, Date begin) {
		// le vecteur retourné
		Vector[] result = new Vector[7];
		// l'initialiser
		for (int i = 0; i < 7; i++){
			// Each of the seven elements is created empty, so callers always get seven non-null
			// lists, even when no data is found.
			result[i] = new Vector<ExternalDay>();
		}
		// le calendrier pour déterminer la date de fin
		GregorianCalendar calendrier = new GregorianCalendar();
		// The query covers the dates from begin to begin plus 7 days, inclusive, because of the
		// BETWEEN.
		calendrier.setTime(begin);
		calendrier.add(GregorianCalendar.DATE, 7);
		// la date de fin
		Date end = calendrier.getTime();
		// la liste des périodes normalisées
		Vector<ExternalDay> toOrder = loadList(0, driverId, begin, end);
		// s'il n'y en a pas
		if (toOrder.size() == 0){
			// retourner le tableau de vecteurs vides
			return result;
		}
		// le calendrier pour déterminer la fin de la première journée
		calendrier.setTime(begin);
		// The calendar now marks the end of the first day. Each element of the result array gets
		// the entries that begin before that boundary, and the boundary then moves forward one
		// day.
		calendrier.add(GregorianCalendar.DATE, 1);
		// l'index de période normalisée
		int y = 0;
		// l'index de la journée
		for(int x = 0; x < 7; x++){
			// tant qu'il y a une période normalisée ayant une date inférieure à celle de la fin de la journée
			// sinon on a dépassé les limites de la journée et il faut passer à la suivante
			while (y < toOrder.size() && (toOrder.get(y)).getBegin().before(calendrier.getTime())){
				// ajouter la période normalisée de la journée
				result[x].add(toOrder.get(y));
				// incrémenter l'index de la période normalisée
				y++;
			}
			// incrémenter la date de la fin de la journée
			calendrier.add(GregorianCalendar.DATE, 1);
		}
		
		// retourner le tableau
		return result;
	}

	/**
	 * décode une liste d'activités codée dans un tableau
	 * @param toConvert le tableau codé
	 * @return  la liste décodée
	 */
	private Vector<ChangementActivite> fromDBRepresentation(byte[] toConvert) {
		// la liste des activités
		Vector<ChangementActivite> toReturn = new Vector<ChangementActivite>();
		// décoder le tableau en activités
		for (int x = 0, xEnd = toConvert.length / 2; x < xEnd; x++){
			toReturn.add(fromDBRepresentationOne(toConvert, x * 2));
		}

		return toReturn;
	}

	/**
	 * décode une activité depuis une liste d'activités (tableau) avec décalage
	 * @param toConvert le tableau à décoder
	 * @param beginOff l'index dans le tableau de l'activité à décoder
	 * @return l'activité décodée
	 */
	private ChangementActivite fromDBRepresentationOne(byte[] toConvert, int beginOff) {
		/*
		 * chaque octet est converti en sa suite de 8 bits non signée :
		 * pour un octet négatif, le bit de poids fort perdu par substring(1) est remis à gauche
		 */
		String byte1 = Integer.toString(toConvert[beginOff] + (int)Math.pow(2, 8), 2).substring(1);
		
		String byte2 = Integer.toString(toConvert[beginOff + 1] + (int)Math.pow(2, 8),2).substring(1);

		// A negative byte gives a value from 128 to 255, so substring(1) drops its leading 1 and
		// leaves 7 digits; putting the 1 back restores the full 8 bits. For example, -1 gives 255,
		// which becomes "1111111" and then "11111111".
		if (byte1.length() < 8){
			byte1 = "1" + byte1;
		}
		
		if (byte2.length() < 8){
			byte2 = "1" + byte2;
		}
		
		/*
		 * les deux octets concaténés (d'abord le premier) donnent la suite de 16 bits
		 */
		String tmp = byte1 + byte2;

		TimsLogger.debug(toConvert[beginOff] + " " + toConvert[beginOff+1] + " = " + byte1  + " + " + byte2 + " = " + tmp);
		
		/* les 11 premiers bits correspondent à l'heure de l'activité, les 5 suivants à son type */
		// l'heure le début
		int begin = Integer.parseInt(tmp.substring(0, 11), 2);
		// le type d'activité
		int type = Integer.parseInt(tmp.substring(11, 11+5), 2);

		// créer la nouvelle activité
		ChangementActivite toReturn = new ChangementActivite(type, this.begin, begin, "", "", "", "", "");

		return toReturn;
	}

	/**
	 * encode une liste d'activités dans tableau représentant sous forme résumée 
	 * @param activities la liste des activités à encoder
	 * @return le tableau encodé
	 */
	private byte[] toDBRepresentation(Vector<ChangementActivite> activities){
		// le vecteur d'octets à renvoyer
		byte[] toReturn = new byte[activities.size() * 2];
		// l'index des octets à réserver pour l'activité
		int x = 0;
		// parcours des activités
		for (ChangementActivite tmp : activities){
			// encoder une activité sous forme d'octets et les copier à la suite
			byte[] tbl = toDBRepresentationOne(tmp);
			// The high byte comes first, and the decoder relies on this order.
			toReturn[x] = tbl[0];
			x++;
			toReturn[x] = tbl[1];
			x++;
		}
		// retourner
		return toReturn;
	}
	
	/**
	 * encode une activités sous forme d'octets
	 * @param toConvert l'activités à encoder
	 * @return  les octets encodés
	 */
	private byte[] toDBRepresentationOne(ChangementActivite toConvert){
		// l'heure de l'activité
		int time = toConvert.getHeure();
		// le type de l'activité
		int type = toConvert.getTypeActivite();
		// la chaine qui contiendra le binaire résultat
		String toReturn = "";

		// Adding 2^11 and then dropping the leading digit pads time to exactly 11 bits. This holds
		// only for values from 0 to 2047; a larger value makes the string longer and shifts every
		// following bit. For example, 600 becomes "01001011000".
		toReturn += Integer.toBinaryString(time + (int)Math.pow(2,11)).substring(1);
		// Type is padded to 5 bits in the same way, which holds only for values from 0 to 31. For
		// example, 3 becomes "00011".
		toReturn += Integer.toBinaryString(type + (int)Math.pow(2,5)).substring(1);
		
		/*
		 * - l'heure de l'activité est codée sur 11 bits
		 * - le type de l'activité est codé sur 5 bits
		 * le tout est donc codé sur 16 bits soit 2 octets
		 */
		// les deux octets encodés
		byte[] byteTo = new byte[2];
		// récupérer les premiers 8 bits, en extraire la valeur numérique et la convertir en octet
		byteTo[0] = (byte)Integer.parseInt(toReturn.substring(0, 8), 2);
		// récupérer les seconds 8 bits, en extraire la valeur numérique et la convertir en octet		
		byteTo[1] = (byte)Integer.parseInt(toReturn.substring(8, 16), 2);

		TimsLogger.debug(toConvert.getHeure() + "," + toConvert.getTypeActivite() + " = " + toReturn);

		// retourner
		return byteTo;
	}
}

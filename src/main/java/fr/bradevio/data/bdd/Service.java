/*
 * Maps one row of the t_service table, a driver's service with its dates, start and end times,
 * activity durations, distance, expense and derived counters, to a mutable object. Instance
 * methods load, test, insert and update that row through JDBC prepared statements held in the
 * inherited statement field. The static getService overloads turn agency, driver and date criteria
 * into a " WHERE ..." string and pass it to getService(String), which joins t_conducteur under the
 * alias c. The other static methods run single-column updates and aggregate queries directly.
 * write and read convert a service to and from a 23-byte bit-packed record followed by the expense
 * as text.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;

/**
 * Classe ayant un rôle d'entité pour la base de données au niveau des services
 * @see fr.bradevio.data.bdd.MainElement
 */
public class Service extends MainElement {
	/**
	 * Public and not final, so other code can change it; write() emits it, cast to a byte, as the
	 * first header byte before each encoded service.
	 */
	public static int OFFSET = 120;
	/**
	 * Table name shared by every query here; getAllFields and getService(String) also use it to
	 * qualify CLE_CHAUFFEUR, which t_conducteur has too.
	 */
	public final static String table = "t_service";

	/**
	 * Primary key CLE_SERVICE; only load() sets it, so objects built by the constructors or by
	 * read() keep 0 and update() refuses them.
	 */
	private int id = 0;
	private int driverId = 0;
	/**
	 * Kept as "yyyy-MM-dd HH:mm:ss" text because exists() and insert() pass it straight to
	 * Timestamp.valueOf, which throws IllegalArgumentException on other layouts or on null.
	 */
	private String beginDate = null;
	private String endDate = null;
	/**
	 * Integer clock values that ConversionTime.heureIntToString formats; write() packs each into
	 * 11 bits, so they must stay between 0 and 2047.
	 */
	private int beginTime = 0;
	private int endTime = 0;
	private int driving = 0;
	private int work = 0;
	private int availability = 0;
	private int rest = 0;
	private int crew = 0;
	private int unk = 0;
	private int other = 0;
	private int service = 0;
	private int amplitude = 0;
	private int night = 0;
	private int nightHardness = 0;
	private int distance = 0;
	private float expense = 0;
	private int cut = 0;
	private int dailyRest = 0;
	/**
	 * These four have no initializer but still start at 0, the default for int fields.
	 */
	private int firstWork;
	private int lastWork;
	private int firstWorkAfterRest;
	private int secondWorkAfterRest;
	/**
	 * The last three are stored and exported but do not appear in the binary record of write() and
	 * read().
	 */
	private int roundId = 0;
	private int theoricServicePoint = 0;
	private int calculatedServicePoint = 0;

	public Service() {}

	/**
	 * Constructeur surchargé pour ajout ou lecture en bases
	 */
	public Service(int cleConducteur, String dateDebut, String dateFin, int heureDebut,
			int heureFin, int dureeConduite, int dureeTravail,
			int dureeDispo, int dureeRepos, int dureeDE,
			int dureeInconnu, int dureeAutre, int dureeService, int cut,
			int reposJour, int amplitude, int heureNuit, int nightHardness,
			float frais, int distance,
			int firstWork, int lastWork, int firstWorkAfterRest, int secondWorkAfterRest,
			int roundId, int theoricServicePoint, int calculatedServicePoint) {
		// The fields are copied as given; nothing here checks that the durations add up to service
		// or amplitude.
		driverId = cleConducteur;
		// Only the first 10 characters of the date string are kept, so it must begin with
		// yyyy-MM-dd; the time part is rebuilt from heureDebut plus ":00" seconds, giving the
		// layout Timestamp.valueOf accepts.
		beginDate = dateDebut.substring(0,10) + " " + ConversionTime.heureIntToString(heureDebut,":") + ":00";
		endDate = dateFin.substring(0,10) + " " + ConversionTime.heureIntToString(heureFin,":") + ":00";
		beginTime = heureDebut;
		endTime = heureFin;
		driving = dureeConduite;
		work = dureeTravail;
		availability = dureeDispo;
		rest = dureeRepos;
		crew = dureeDE;
		unk = dureeInconnu;
		other = dureeAutre;
		service = dureeService;
		this.cut = cut;
		dailyRest = reposJour;
		this.amplitude = amplitude;
		night = heureNuit;
		this.nightHardness = nightHardness;
		expense = frais;
		this.distance = distance;
		this.firstWork = firstWork;
		this.lastWork = lastWork;
		this.firstWorkAfterRest = firstWorkAfterRest;
		this.secondWorkAfterRest = secondWorkAfterRest;
		this.roundId = roundId;
		this.theoricServicePoint = theoricServicePoint;
		this.calculatedServicePoint = calculatedServicePoint;
	}

	/**
	 * Built with the "h" separator of heureIntToString for display; unlike affiche() it does not
	 * log anything.
	 */
	@Override
	public String toString() {
		return "cleConducteur " + driverId +
				ConversionTime.heureIntToString(this.beginTime, "h")
				+ " de service "
				+ " du " + beginDate + " " + ConversionTime.heureIntToString(this.beginTime, "h")
				+ " au " + endDate + " " + ConversionTime.heureIntToString(endTime, "h");
	}

	/**
	 * Fills every field, including id, from the first row whose driver and DATE_DEBUT match
	 * exactly, and returns true only when such a row exists. The begin argument must use the
	 * Timestamp.valueOf layout; a malformed value throws IllegalArgumentException, which the
	 * SQLException handlers do not catch. An SQL error or a lost connection returns false and
	 * leaves the fields as they were.
	 */
	public boolean load(int driverId, String begin) {
		ResultSet rs = null;
		String sql = "";
		sql = "SELECT " + getAllFields() +
			  " FROM " + table +
			  " WHERE CLE_CHAUFFEUR = ? AND DATE_DEBUT = ?";

		try {
			// The statement is stored in the inherited field rather than a local, so the finally
			// block can close it on every path.
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			statement.setTimestamp(2, Timestamp.valueOf(begin));
			rs = statement.executeQuery();

			if(rs.next()) {
				this.id = rs.getInt("CLE_SERVICE");
				this.driverId = rs.getInt("CLE_CHAUFFEUR");
				this.beginTime = rs.getInt("HEURE_DEBUT");
				this.endTime = rs.getInt("HEURE_FIN");
				// The date columns come back already formatted by the expressions built in
				// getAllFields and are then passed through getDateFromSGBD.
				this.beginDate = getDateFromSGBD(rs.getString("DATE_DEBUT"));
				this.endDate = getDateFromSGBD(rs.getString("DATE_FIN"));
				this.driving = rs.getInt("CONDUITE");
				this.work = rs.getInt("TRAVAIL");
				this.availability = rs.getInt("DISPO");
				this.rest = rs.getInt("REPOS");
				this.crew = rs.getInt("DOUBLE_EQUIPAGE");
				this.unk = rs.getInt("INCONNU");
				this.other = rs.getInt("EVENEMENT");
				this.service = rs.getInt("SERVICE");
				this.dailyRest = rs.getInt("REPOS_JOURNALIER");
				this.amplitude = rs.getInt("AMPLITUDE");
				this.night = rs.getInt("HEURE_NUIT");
				this.nightHardness = rs.getInt("NUIT_PENIBILITE");
				this.expense = rs.getFloat("FRAIS");
				this.distance = rs.getInt("DISTANCE");
				this.firstWork = rs.getInt("FIRST_WORK");
				this.lastWork = rs.getInt("LAST_WORK");
				this.firstWorkAfterRest = rs.getInt("FIRST_WORK_AFTER_REST");
				this.secondWorkAfterRest = rs.getInt("SECOND_WORK_AFTER_REST");
				this.cut = rs.getInt("COUPURE");
				this.roundId = rs.getInt("ROUND_ID");
				this.theoricServicePoint = rs.getInt("THEORIC_SERVICE_POINT");
				this.calculatedServicePoint = rs.getInt("CALCULATED_SERVICE_POINT");

				return true;
			}
			else
				return false;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			return false;
		}
		catch (SQLException e) {e.printStackTrace();}
		finally {
			try {
				if(statement!= null) statement.close();
				if(rs!= null) rs.close();
			}catch(SQLException e){}
		}

		return false;
	}

	/**
	 * True when this driver already has a row whose start equals this object's beginDate or whose
	 * end equals its endDate, so a match on either boundary counts. Both date fields must be set
	 * in Timestamp layout before the call. Errors make it return false, the same as "not found".
	 */
	public boolean exists() {
		ResultSet rs = null;
		String sql = "";
		sql = "SELECT * FROM " + table +
				 " WHERE CLE_CHAUFFEUR = ? AND (DATE_DEBUT = ? OR DATE_FIN = ?)";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			statement.setTimestamp(2, Timestamp.valueOf(beginDate));
			statement.setTimestamp(3, Timestamp.valueOf(endDate));
			rs = statement.executeQuery();

			if(rs.next()) {
				// Closing here and again in finally is harmless, because closing an already closed
				// JDBC statement or result set has no effect.
				statement.close();
				rs.close();
				return true;
			}
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {e.printStackTrace();}
		finally {
			try {
				if(statement!= null) statement.close();
				if(rs!= null) rs.close();
			}catch(SQLException e){}
		}

		return false;
	}

	/**
	 * Joins the 27 column values with tabs, in exactly the order of the column list in insert(),
	 * without the key. For example, driverId 7 followed by beginDate gives "7\t" then the date
	 * text. The expense is written with Float.toString, so 12.5f appears as "12.5".
	 */
	public String getInsertString() {
		return this.getDriverId() + "\t" +
			   this.getBeginDate() + "\t" +
			   this.getEndDate() + "\t" +
			   this.getBeginTime() + "\t" +
			   this.getEndTime() + "\t" +
			   this.getDriving() + "\t" +
			   this.getWork() + "\t" +
			   this.getAvailability() + "\t" +
			   this.getRest() + "\t" +
			   this.getCrew() + "\t" +
			   this.getUnk() + "\t" +
			   this.getOther() + "\t" +
			   this.getService() + "\t" +
			   this.getCut() + "\t" +
			   this.getDailyRest() + "\t" +
			   this.getAmplitude() + "\t" +
			   this.getNight() + "\t" +
			   this.getNightHardness() + "\t" +
			   this.getExpense() + "\t" +
			   this.getDistance() + "\t" +
			   this.getFirstWork() + "\t" +
			   this.getLastWork() + "\t" +
			   this.getFirstWorkAfterRest() + "\t" +
			   this.getSecondWorkAfterRest() + "\t" +
			   this.getRoundId() + "\t" +
			   this.getTheoricServicePoint() + "\t" +
			   this.getCalculatedServicePoint();
	}

	/**
	 * Adds this service as a new row. The generated key is not read back, so id stays 0 and
	 * update() on this object returns false until load() has been called. Unlike update(), it
	 * sends no BddEvent.
	 */
	public void insert(){
		String sql = "";

		// The SGBDR system property chooses the dialect and defaults to mysql. Oracle takes the
		// key from the GEN_T_SERVICE sequence, while the MySQL form leaves CLE_SERVICE out. Any
		// other value leaves sql empty.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO " + table + " (CLE_SERVICE, CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIPAGE, INCONNU, EVENEMENT, SERVICE, COUPURE, REPOS_JOURNALIER, AMPLITUDE, HEURE_NUIT, NUIT_PENIBILITE, FRAIS, DISTANCE, FIRST_WORK, LAST_WORK, FIRST_WORK_AFTER_REST, SECOND_WORK_AFTER_REST,ROUND_ID, THEORIC_SERVICE_POINT, CALCULATED_SERVICE_POINT) VALUES (GEN_T_SERVICE.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO " + table + " (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIPAGE, INCONNU, EVENEMENT, SERVICE, COUPURE, REPOS_JOURNALIER, AMPLITUDE, HEURE_NUIT, NUIT_PENIBILITE, FRAIS, DISTANCE, FIRST_WORK, LAST_WORK, FIRST_WORK_AFTER_REST, SECOND_WORK_AFTER_REST,ROUND_ID, THEORIC_SERVICE_POINT, CALCULATED_SERVICE_POINT) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Both SQL forms have the same 27 placeholders in the same order, because the Oracle key
		// is a sequence call rather than a placeholder, so one set of bindings serves both.
		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			statement.setTimestamp(2, Timestamp.valueOf(beginDate));
			statement.setTimestamp(3, Timestamp.valueOf(endDate));
			statement.setObject(4, beginTime, java.sql.Types.INTEGER);
			statement.setObject(5, endTime, java.sql.Types.INTEGER);
			statement.setObject(6, driving, java.sql.Types.INTEGER);
			statement.setObject(7, work, java.sql.Types.INTEGER);
			statement.setObject(8, availability, java.sql.Types.INTEGER);
			statement.setObject(9, rest, java.sql.Types.INTEGER);
			statement.setObject(10, crew, java.sql.Types.INTEGER);
			statement.setObject(11, unk, java.sql.Types.INTEGER);
			statement.setObject(12, other, java.sql.Types.INTEGER);
			statement.setObject(13, service, java.sql.Types.INTEGER);
			statement.setObject(14, cut, java.sql.Types.INTEGER);
			statement.setObject(15, dailyRest, java.sql.Types.INTEGER);
			statement.setObject(16, amplitude, java.sql.Types.INTEGER);
			statement.setObject(17, night, java.sql.Types.INTEGER);
			statement.setObject(18, nightHardness, java.sql.Types.INTEGER);
			// FRAIS is the only value bound as FLOAT; every other number is bound as INTEGER.
			statement.setObject(19, expense, java.sql.Types.FLOAT);
			statement.setObject(20, distance, java.sql.Types.INTEGER);
			statement.setObject(21, firstWork, java.sql.Types.INTEGER);
			statement.setObject(22, lastWork, java.sql.Types.INTEGER);
			statement.setObject(23, firstWorkAfterRest, java.sql.Types.INTEGER);
			statement.setObject(24, secondWorkAfterRest, java.sql.Types.INTEGER);
			statement.setObject(25, roundId, java.sql.Types.INTEGER);
			statement.setObject(26, theoricServicePoint, java.sql.Types.INTEGER);
			statement.setObject(27, calculatedServicePoint, java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e){e.printStackTrace();}
		finally {
			try {
				if(statement!= null) statement.close();
			}catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Rewrites every column of the row with key id and returns true only after the update has run.
	 * It logs the service first through affiche().
	 */
	public boolean update(){
		TimsLogger.debug("#Service.update# ");
		affiche();
		// Without a key loaded by load(), there is no row to target, so it returns before any SQL
		// runs.
		if(this.id == 0)
			return false;

		String sql = "UPDATE " + table + " SET " +
		" CLE_CHAUFFEUR=? , DATE_DEBUT=? , DATE_FIN=? , HEURE_DEBUT=? , HEURE_FIN=? , CONDUITE=? , TRAVAIL=? , DISPO=? , REPOS=? , DOUBLE_EQUIPAGE=? , INCONNU=? , EVENEMENT=? , SERVICE=? , COUPURE=? , REPOS_JOURNALIER=? , AMPLITUDE=? , HEURE_NUIT=? , NUIT_PENIBILITE=? , FRAIS=? , DISTANCE=? , FIRST_WORK=? , LAST_WORK=? , FIRST_WORK_AFTER_REST=? , SECOND_WORK_AFTER_REST=?, " +
		" ROUND_ID=?, " +
		" THEORIC_SERVICE_POINT=?, " +
		" CALCULATED_SERVICE_POINT=? " +
		"WHERE CLE_SERVICE = ?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			// Here the dates go through getTimestampToSGBD before Timestamp.valueOf, whereas
			// insert() and exists() pass the fields unchanged.
			statement.setTimestamp(2, Timestamp.valueOf(getTimestampToSGBD(beginDate)));
			statement.setTimestamp(3, Timestamp.valueOf(getTimestampToSGBD(endDate)));
			statement.setObject(4, beginTime, java.sql.Types.INTEGER);
			statement.setObject(5, endTime, java.sql.Types.INTEGER);
			statement.setObject(6, driving, java.sql.Types.INTEGER);
			statement.setObject(7, work, java.sql.Types.INTEGER);
			statement.setObject(8, availability, java.sql.Types.INTEGER);
			statement.setObject(9, rest, java.sql.Types.INTEGER);
			statement.setObject(10, crew, java.sql.Types.INTEGER);
			statement.setObject(11, unk, java.sql.Types.INTEGER);
			statement.setObject(12, other, java.sql.Types.INTEGER);
			statement.setObject(13, service, java.sql.Types.INTEGER);
			statement.setObject(14, cut, java.sql.Types.INTEGER);
			statement.setObject(15, dailyRest, java.sql.Types.INTEGER);
			statement.setObject(16, amplitude, java.sql.Types.INTEGER);
			statement.setObject(17, night, java.sql.Types.INTEGER);
			statement.setObject(18, nightHardness, java.sql.Types.INTEGER);
			statement.setObject(19, expense, java.sql.Types.FLOAT);
			statement.setObject(20, distance, java.sql.Types.INTEGER);
			statement.setObject(21, firstWork, java.sql.Types.INTEGER);
			statement.setObject(22, lastWork, java.sql.Types.INTEGER);
			statement.setObject(23, firstWorkAfterRest, java.sql.Types.INTEGER);
			statement.setObject(24, secondWorkAfterRest, java.sql.Types.INTEGER);
			statement.setObject(25, roundId, java.sql.Types.INTEGER);
			statement.setObject(26, theoricServicePoint, java.sql.Types.INTEGER);
			statement.setObject(27, calculatedServicePoint, java.sql.Types.INTEGER);
			// Parameter 28 is the key used by the WHERE clause, so this binding must stay last to
			// match the SQL text.
			statement.setObject(28, id, java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			// on averti de la modification
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			return true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e){e.printStackTrace();}
		finally {
			try {
				if(statement!= null) statement.close();
			}catch(Exception e){e.printStackTrace();}
		}

		return false;
	}

	/**
	 * Pour debug en console
	 */
	public void affiche(){
		// Logs at info level, so these lines appear in normal logs even though update() and
		// write() call it on every use.
		TimsLogger.info("#Service.affiche# "
				+ "cleConducteur " + driverId
				+ " du " + beginDate + " " + ConversionTime.heureIntToString(beginTime, "h")
				+ " au " + endDate + " " + ConversionTime.heureIntToString(endTime, "h")
				+ ", s = " + service + " dr = " + dailyRest + " a = " + amplitude);
	}

	public int getAmplitude() {return amplitude;}
	public void setAmplitude(int amplitude) {this.amplitude = amplitude;}
	public int getDriverId() {return driverId;}
	public void setDriverId(int cleConducteur) {this.driverId = cleConducteur;}
	public String getBeginDate() {return beginDate;}
	public void setBeginDate(String dateDebut) {this.beginDate = dateDebut;}
	public String getEndDate() {return endDate;}
	public void setEndDate(String dateFin) {this.endDate = dateFin;}
	public int getDistance() {return distance;}
	public void setDistance(int distance) {this.distance = distance;}
	public int getDriving() {return driving;}
	public void setDriving(int dureeConduite) {this.driving = dureeConduite;}
	public int getCrew() {return crew;}
	public void setCrew(int dureeDE) {this.crew = dureeDE;}
	public int getAvailability() {return availability;}
	public void setAvailability(int dureeDispo) {this.availability = dureeDispo;}
	public int getOther() {return other;}
	public void setOther(int dureeEvenement) {this.other = dureeEvenement;}
	public int getUnk() {return unk;}
	public void setUnk(int dureeInconnu) {this.unk = dureeInconnu;}
	public int getRest() {return rest;}
	public void setRest(int dureeRepos) {this.rest = dureeRepos;}
	public int getService() {return service;}
	public void setService(int dureeService) {this.service = dureeService;}
	public int getWork() {return work;}
	public void setWork(int dureeTravail) {this.work = dureeTravail;}
	public float getExpense() {return expense;}
	public void setExpense(int frais) {this.expense = frais;}
	public int getBeginTime() {return beginTime;}
	public void setBeginTime(int heureDebut) {this.beginTime = heureDebut;}
	public int getEndTime() {return endTime;}
	public void setEndTime(int heureFin) {this.endTime = heureFin;}
	public int getNight() {return night;}
	public void setNight(int heureNuit) {this.night = heureNuit;}
	public int getNightHardness() {return this.nightHardness;}
	public void setNightHardness(int nightHardness) {this.nightHardness = nightHardness;}
	public int getDailyRest() {return dailyRest;}
	public void setDailyRest(int reposJour) {this.dailyRest = reposJour;}
	public int getFirstWork() {	return firstWork;	}
	public void setFirstWork(int firstWork) {	this.firstWork = firstWork;	}
	public int getFirstWorkAfterRest() {return firstWorkAfterRest;}
	public void setFirstWorkAfterRest(int firstWorkAfterRest) {this.firstWorkAfterRest = firstWorkAfterRest;}
	public int getLastWork() {return lastWork;	}
	public void setLastWork(int lastWork) {	this.lastWork = lastWork;	}
	public int getSecondWorkAfterRest() {return secondWorkAfterRest;}
	public void setSecondWorkAfterRest(int secondWorkAfterRest) {this.secondWorkAfterRest = secondWorkAfterRest;}

	/**
	 * cette méthode retourne une suite d'octet correspondant au service Puis
	 * l'écrit sur le flux passé en paramètre
	 */
	public byte[] write(OutputStream out) {
		// The record is 23 bytes of fixed-width bit fields, 13+13+11+11+7×16+12+12 = 184 bits,
		// followed by Float.toString(expense) as bytes. Before the record, out receives a
		// three-byte header: OFFSET, then size/255+1, then the size cast to a byte. For an expense
		// of 12.5 the text "12.5" adds 4 bytes, so the size is 27 and the header is OFFSET, 1, 27.
		// The record itself is also returned; on any exception it returns null, and part of it may
		// already have been written to out.
		affiche();
		try {
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			String activite = ConversionTime.dateStringToBinary(this.beginDate);// 13 bits
			activite += ConversionTime.dateStringToBinary(this.endDate);// 13 bits
			// Adding 2^11 and dropping the leading 1 pads the value with zeros to exactly 11
			// digits. For example, 480 becomes 2528, binary 100111100000, which gives 00111100000.
			// Values of 2^11 or more, or negative values, give a longer string and shift every
			// later field.
			activite += Integer.toBinaryString(this.beginTime + (int) Math.pow(2,11)).substring(1);// 11 bits, heure de début
			activite += Integer.toBinaryString(this.endTime + (int) Math.pow(2, 11)).substring(1);// 11 bits, heure de fin
			// The same padding trick with 2^16 gives 16-bit fields, so each of these seven
			// durations must be between 0 and 65535.
			activite += Integer.toBinaryString(this.driving + (int) Math.pow(2, 16)).substring(1);// 16 bits
			activite += Integer.toBinaryString(this.work + (int) Math.pow(2, 16)).substring(1);// 16 bits
			activite += Integer.toBinaryString(this.availability + (int) Math.pow(2, 16)).substring(1);
			activite += Integer.toBinaryString(this.rest + (int) Math.pow(2, 16)).substring(1);
			activite += Integer.toBinaryString(this.crew + (int) Math.pow(2, 16)).substring(1);
			activite += Integer.toBinaryString(this.unk + (int) Math.pow(2, 16)).substring(1);
			activite += Integer.toBinaryString(this.other + (int) Math.pow(2, 16)).substring(1);
			// The night and distance fields are 12 bits wide, so they hold values from 0 to 4095.
			activite += Integer.toBinaryString(this.night + (int) Math.pow(2, 12)).substring(1);// 12 bits
			activite += Integer.toBinaryString(this.distance + (int) Math.pow(2, 12)).substring(1);// 12 bits

			// 184 bits = 23 octets, relus tels quels par read()
			for (int x = 0; x < 23; x++) {
				// Each group of 8 binary digits is parsed into 0–255 and written as one byte, so
				// the string must be exactly 184 digits long, or substring fails or bits are lost.
				tmp.write(Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
			}

			tmp.write(Float.toString(expense).getBytes());

			TimsLogger.debug("service to bytearray " + new String(tmp.toByteArray()));

			out.write((byte) OFFSET); // On enregistre l'offset qui pointera vers les services dans les lignes
			// OutputStream.write keeps only the low 8 bits, so the byte after this one carries the
			// size modulo 256, and this byte counts the blocks of 255.
			out.write((byte) ((tmp.size()/255)+1));
			out.write((byte) tmp.size());
			tmp.writeTo(out);

			return tmp.toByteArray();
		} catch (Exception ex) {
			TimsLogger.error("#Service.write# " + ex);
		}

		return null;
	}


	/**
	 * Cette méthode instancie les éléments de la classe Service à partir de la la série
	 * d'octets lu sur le fichier rapport.
	 */
	public void read(byte[] fileBuffer) {
		String tmp = "";

		// On parse le buffer pour trouver les données
		for (int x = 0; x < 23; x++) {// 23 octets à lire
			// Java bytes are signed, so negative values are shifted by 256 first; adding 256 and
			// dropping the leading 1 then yields exactly 8 digits. For example, byte -1 becomes
			// 255, then 511, binary 111111111, which gives 11111111.
			tmp += Integer.toBinaryString(256 + (fileBuffer[x] < 0 ? fileBuffer[x] + 256 : (int) fileBuffer[x])).substring(1);
		}

		this.beginTime = Integer.parseInt(tmp.substring(26, 37), 2);
		this.endTime = Integer.parseInt(tmp.substring(37, 48), 2);

		this.beginDate = ConversionTime.binaryToDateString(tmp) + " " + ConversionTime.heureIntToString(this.beginTime, ":") + ":00";
		// Dropping the first 13 digits makes the end-date bits the start of the string, matching
		// how the begin date is decoded from position 0.
		this.endDate = ConversionTime.binaryToDateString(tmp.substring(13)) + " "+ ConversionTime.heureIntToString(this.endTime, ":") + ":00";

		this.driving = Integer.parseInt(tmp.substring(48, 64), 2);
		this.work = Integer.parseInt(tmp.substring(64, 80), 2);
		this.availability = Integer.parseInt(tmp.substring(80, 96), 2);
		this.rest = Integer.parseInt(tmp.substring(96, 112), 2);
		this.crew = Integer.parseInt(tmp.substring(112, 128), 2);
		this.unk = Integer.parseInt(tmp.substring(128, 144), 2);
		this.other = Integer.parseInt(tmp.substring(144, 160), 2);
		// These totals are recomputed rather than read from the record. service adds driving,
		// work, availability and crew; amplitude also adds rest, unk and other. For example,
		// durations of 100, 50, 10 and 0 give a service of 160.
		this.service = this.driving + this.work + this.availability + this.crew;
		this.amplitude = this.driving + this.work + this.availability + this.crew + this.rest + this.unk + this.other;

		this.night = Integer.parseInt(tmp.substring(160, 172), 2);
		this.distance = Integer.parseInt(tmp.substring(172, 184), 2);

		// Everything after byte 23 is decoded with the platform default charset and parsed as a
		// float, so trailing bytes make parseFloat throw NumberFormatException.
		this.expense = Float.parseFloat(new String(fileBuffer, 23, fileBuffer.length - 23));
	}

	public int getCut() {return cut;}
	public void setCut(int cut) {this.cut = cut;}
	public int getRoundId() {return roundId;}
	public void setRoundId(int roundId) {this.roundId = roundId;}
	public int getTheoricServicePoint() {return theoricServicePoint;}
	public void setTheoricServicePoint(int theoricServicePoint) {this.theoricServicePoint = theoricServicePoint;}
	public int getCalculatedServicePoint() {return calculatedServicePoint;}
	public void setCalculatedServicePoint(int calculatedServicePoint) {this.calculatedServicePoint = calculatedServicePoint;}

	/**
	 * CLE_CHAUFFEUR is qualified with the table name because getService(String) joins
	 * t_conducteur, which has a column of the same name. The date columns are wrapped by
	 * getDateSGBDRToString so the result set returns them as strings.
	 */
	private static String getAllFields() {
		return "CLE_SERVICE, " + table + ".CLE_CHAUFFEUR, SERVICE," +
			   BddTransport.getDateSGBDRToString("DATE_DEBUT", true, "") + "," +
			   BddTransport.getDateSGBDRToString("DATE_FIN", true, "") + ", " +
			   " HEURE_DEBUT, HEURE_FIN, DISPO," +
			   "REPOS, TRAVAIL, DOUBLE_EQUIPAGE, CONDUITE, INCONNU, EVENEMENT," +
			   " DISTANCE, COUPURE, REPOS_JOURNALIER, AMPLITUDE, HEURE_NUIT, NUIT_PENIBILITE, FRAIS, FIRST_WORK, LAST_WORK," +
			   " FIRST_WORK_AFTER_REST, SECOND_WORK_AFTER_REST, ROUND_ID, THEORIC_SERVICE_POINT, CALCULATED_SERVICE_POINT";
	}

	/**
	 * Each criterion adds " AND ..." with its values written into the SQL text, not bound. The
	 * leading five characters are then replaced by WHERE. The archive flag is applied only when no
	 * single driver is requested, so res is never empty here. For example, driver 7 alone gives "
	 * WHERE t_service.CLE_CHAUFFEUR=7".
	 */
	public static Vector<Service> getService(int cleAgence, int cleConducteur, Date debut, Date fin){
		String res = "";
		if (cleConducteur != 0) res += " AND " + table + ".CLE_CHAUFFEUR=" + cleConducteur;
		else res += " AND c.ARCHIVAGE = " + (MainFrameTransport.archivage?"1":"0");

		if (debut != null) res += " AND DATE_DEBUT>="+ BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(debut, "yyyy-MM-dd"), false);
		// The upper bound is the day after fin, taken exclusively, so services starting at any
		// time on the fin day are included.
		if (fin != null) res += " AND DATE_DEBUT<"+ BddTransport.addDayToDate(BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(fin, "yyyy-MM-dd"), false), 1);
		if (cleAgence != 0) res += " AND c.CLE_AGENCE = "+ cleAgence;

		if (!res.equals(""))
			res = " WHERE "+ res.substring(5);

		return getService(res);
	}

	/**
	 * Agencies restrict drivers through a subquery on t_conducteur. Drivers, when given, are
	 * filtered by buildDriverFilters on the qualified column. With no drivers, the archive flag is
	 * added, even when the agency branch has already added it.
	 */
	public static Vector<Service> getService(Vector<Agence> agencies, Vector<Conducteur> drivers, Date debut, Date fin){
		String res = "";
		if (agencies != null && agencies.size() != 0) {
			String agencyFilter = buildAgencyFilters(agencies, "c.CLE_AGENCE");
			res += " AND " + table + ".CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE "+ agencyFilter +")" +
				" AND c.ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");

		}
		if (drivers != null && drivers.size() != 0) {
			res += " AND " + buildDriverFilters(drivers, table + ".CLE_CHAUFFEUR");
		}
		else res += " AND c.ARCHIVAGE = " + (MainFrameTransport.archivage?"1":"0");
		if (debut != null) res += " AND DATE_DEBUT>="+ BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(debut, "yyyy-MM-dd"), false);
		if (fin != null) res += " AND DATE_DEBUT<"+ BddTransport.addDayToDate(BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(fin, "yyyy-MM-dd"), false), 1);
		if (!res.equals(""))
			res = " WHERE "+ res.substring(5);

		return getService(res);
	}

	/**
	 * Converts both dates to yyyy-MM-dd text and delegates to the String overload, which adds no
	 * archive condition.
	 */
	public static Vector<Service> getService(int agencyId, Vector<Conducteur> drivers, Date debut, Date fin) {
		return getService(agencyId, drivers, ConversionTime.dateToString(debut, "yyyy-MM-dd"), ConversionTime.dateToString(fin, "yyyy-MM-dd"));
	}

	/**
	 * With agency 0, no drivers and both dates null, res stays empty and the query runs without
	 * any WHERE clause.
	 */
	public static Vector<Service> getService(int agencyId, Vector<Conducteur> drivers, String debut, String fin){
		String res = "";
		if (agencyId != 0) res += " AND c.CLE_AGENCE = "+ agencyId;
		if (drivers!= null && drivers.size() != 0) res += " AND " + buildDriverFilters(drivers, table + ".CLE_CHAUFFEUR");
		if (debut != null) res += " AND DATE_DEBUT>="+ BddTransport.getDateStringToSGBDR(debut, false);
		if (fin != null) res += " AND DATE_DEBUT<"+ BddTransport.addDayToDate(BddTransport.getDateStringToSGBDR(fin, false), 1);

		if (!res.equals(""))
			res = " WHERE "+ res.substring(5);

		return getService(res);
	}

	/**
	 * Retourne les infos services
	 * @param filters critère de recherche, vide ou commençant par un WHERE
	 */
	public static Vector<Service> getService(String filters){
		ResultSet rs = null;
		String sql = "";
		Vector<Service> result = new Vector<Service>();

		try {
			sql = "SELECT NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, " + Service.getAllFields() +
				  " FROM " + Service.table + " JOIN t_conducteur c on " + Service.table + ".CLE_CHAUFFEUR=c.CLE_CHAUFFEUR" +
				  filters +
				  " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DATE_DEBUT";

			// The performance scanner measures only query execution, not the loop that builds
			// objects; the duration is logged together with the SQL text.
			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			long duration = Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête lieux");
			TimsLogger.debug("#Service.getService() => "+ duration +" ms# sql = " + sql);

			while(rs.next()){
				result.add(new Service(
						rs.getInt("CLE_CHAUFFEUR"),
						rs.getString("DATE_DEBUT"),
						rs.getString("DATE_FIN"),
						rs.getInt("HEURE_DEBUT"),
						rs.getInt("HEURE_FIN"),
						rs.getInt("CONDUITE"),
						rs.getInt("TRAVAIL"),
						rs.getInt("DISPO"),
						rs.getInt("REPOS"),
						rs.getInt("DOUBLE_EQUIPAGE"),
						rs.getInt("INCONNU"),
						rs.getInt("EVENEMENT"),
						rs.getInt("SERVICE"),
						rs.getInt("COUPURE"),
						rs.getInt("REPOS_JOURNALIER"),
						rs.getInt("AMPLITUDE"),
						rs.getInt("HEURE_NUIT"),
						rs.getInt("NUIT_PENIBILITE"),
						rs.getFloat("FRAIS"),
						rs.getInt("DISTANCE"),
						rs.getInt("FIRST_WORK"),
						rs.getInt("LAST_WORK"),
						rs.getInt("FIRST_WORK_AFTER_REST"),
						rs.getInt("SECOND_WORK_AFTER_REST"),
						rs.getInt("ROUND_ID"),
						rs.getInt("THEORIC_SERVICE_POINT"),
						rs.getInt("CALCULATED_SERVICE_POINT")
						));
			}
			// The result set and statement are closed only on the success path; an exception skips
			// these two calls.
			rs.close();
			stm.close();

			return result;
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex) {
			TimsLogger.warn("Service.loadList() : " + ex);
			TimsLogger.debug("sql = " + sql);
			if(Transport.debug>=1) ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Find the services of a driver starting on a given day among a list of services
	 */
	public static Vector<Service> find(Vector<Service> toSearch, int driverId, Date date){
		Vector<Service> toReturn = new Vector<Service>();
		
		// search
		for(Service serv : toSearch){
			if ((ConversionTime.stringToDate(serv.getBeginDate().substring(0, 10), "yyyy-MM-dd").equals(date)) &&
				(serv.getDriverId()==driverId))
				toReturn.add(serv);
		}
		
		return toReturn;
	}

	/**
	 * Sums HEURE_NUIT over the driver's services whose start lies between begin and end, both ends
	 * included because of BETWEEN. When no row matches, SUM gives NULL and getInt turns it into 0;
	 * errors also return 0.
	 */
	public static int getNightHour(int cleConducteur, String begin, String end){
		String sql = "";
		int total = 0;

		try {
			sql = "SELECT SUM(HEURE_NUIT) as TOTAL FROM t_service" +
				" WHERE CLE_CHAUFFEUR = " + cleConducteur +
				" AND DATE_DEBUT BETWEEN ? AND ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, begin);
			stm.setString(2, end);
			ResultSet rs = stm.executeQuery();

			// An aggregate without GROUP BY returns exactly one row, so this loop runs once and
			// keeps that total.
			while (rs.next()) {
				total = rs.getInt("TOTAL");
			}
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex) {
			TimsLogger.warn("Service.getNightHour() : " + ex);
			TimsLogger.debug("sql = " + sql);
			if(Transport.debug>=1) ex.printStackTrace();
		}
		TimsLogger.debug("#Service.getNightHour# Total heure de nuit = "+ total);
		return total;
	}

	/**
	 * Met à jour la distance des services d'un conducteur commençant le jour donné
	 * @param driverId clé du conducteur
	 * @param date jour du service (yyyy-MM-dd)
	 * @param km nouvelle distance
	 */
	public static boolean updateKm(int driverId, String date, int km){
		String sql = "";

		try {
			sql = "UPDATE t_service SET " +
				" DISTANCE = ? " +
				"WHERE " + BddTransport.getDateTruncation("DATE_DEBUT") + " = ? " +
				"AND CLE_CHAUFFEUR = ?";

			TimsLogger.debug("updateKm() sql : "+ sql);
			PreparedStatement stm = getConnection().prepareStatement(sql);

			stm.setObject(1, km, java.sql.Types.INTEGER);
			// The yyyy-MM-dd text is parsed and bound as a java.sql.Date, to be compared with the
			// truncation expression that getDateTruncation builds.
			stm.setDate(2, new java.sql.Date(ConversionTime.stringToDate(date, "yyyy-MM-dd").getTime()));
			stm.setObject(3, driverId, java.sql.Types.INTEGER);

			stm.executeUpdate();
			stm.close();
			return true;
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex) {
			TimsLogger.warn("transpo.data.BddTransport.getService() : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return false;
	}

	/**
	 * Met à jour la pénibilité de nuit des services d'un conducteur commençant le jour donné
	 * @param driverId clé du conducteur
	 * @param date jour du service (yyyy-MM-dd)
	 * @param night nouvelle valeur de pénibilité de nuit
	 */
	public static boolean updateHardness(int driverId, String date, int night){
		String sql = "";

		try {
			sql = "UPDATE t_service SET " +
				" NUIT_PENIBILITE = ? " +
				"WHERE " + BddTransport.getDateTruncation("DATE_DEBUT") + " = ? " +
				"AND CLE_CHAUFFEUR = ?";

			TimsLogger.debug("updateKm() sql : "+ sql);
			PreparedStatement stm = getConnection().prepareStatement(sql);

			stm.setObject(1, night, java.sql.Types.INTEGER);
			stm.setDate(2, new java.sql.Date(ConversionTime.stringToDate(date, "yyyy-MM-dd").getTime()));
			stm.setObject(3, driverId, java.sql.Types.INTEGER);

			stm.executeUpdate();
			stm.close();
			return true;
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex) {
			TimsLogger.warn("Service.updateHardness() : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return false;
	}

	/**
	 * Retourne le début du dernier service du conducteur avant la date donnée
	 * @return date in format yyyy-MM-dd HH:mm:ss, or null if none
	 */
	public static String getPreviousService(int driverId, String date){
		String sql = "";
		String result = null;

		try {
			sql = "SELECT MAX(DATE_DEBUT) as DATE_DEBUT FROM t_service" +
				  " WHERE CLE_CHAUFFEUR = " + driverId +
				  " AND DATE_DEBUT<?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, date);
			ResultSet rs = stm.executeQuery();

			if(rs.next()){
				if (rs.getString("DATE_DEBUT") == null)
					;//no date
				else
					result = rs.getString("DATE_DEBUT").substring(0, 19);
			}
			rs.close();
			stm.close();
			TimsLogger.debug("sql = " + sql);
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex) {
			TimsLogger.warn("Service.getPreviousService() : " + ex);
			TimsLogger.debug("sql = " + sql);
			if(Transport.debug>=1) ex.printStackTrace();
		}
		TimsLogger.debug("#Service.getPreviousService# 1er service avant = "+ date +" = "+ result);
		return result;
	}

	/**
	 * Mirror of getPreviousService: MIN over starts strictly after date, trimmed to 19 characters.
	 * It returns null when there is no later service or when an error occurs.
	 */
	public static String getNextService(int driverId, String date){
		String sql = "";
		String result = null;

		try {
			sql = "SELECT MIN(DATE_DEBUT) as DATE_DEBUT FROM t_service" +
				  " WHERE CLE_CHAUFFEUR = " + driverId +
				  " AND DATE_DEBUT>?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, date);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				if (rs.getString("DATE_DEBUT") == null)
					;//no date
				else
					result = rs.getString("DATE_DEBUT").substring(0, 19);
			}
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}catch (Exception ex) {
			TimsLogger.warn("Service.getNextService() : " + ex);
			TimsLogger.debug("sql = " + sql);
			if(Transport.debug>=1) ex.printStackTrace();
		}
		TimsLogger.debug("#Service.getNextService# 1er service après = "+ date +" = "+ result);
		return result;
	}
}

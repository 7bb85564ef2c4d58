/*
 * Represents one row of the place table (a driver, a type, a timestamp, a kilometre reading, a
 * country and a region) and moves it to and from the database. insert and delete run a prepared
 * statement on the statement field that both share. After a successful write, each announces the
 * change through the BddTransport singleton with a BddEvent. The static load builds a filtered
 * SELECT and turns each row into a Place, ordered by driver and then by date. The SGBDR system
 * property (mysql by default) selects the SQL dialect for insertion.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;

public class Place extends MainElement {

    public static final String table = "place";

    public static final String[] EntryType = {"place.type0",  "place.type1",  "place.type2",  "place.type3",  "place.type4",  "place.type5"};


    /**
     * Database ID of the row. delete uses it as its key, but insert never sends it, because the ID
     * comes from an Oracle sequence or is generated by MySQL.
     */
    int cle = 0;
    int driverId = 0;
    int type = 0;
    Date dateTime = null;
    int km = 0;
    int pays = 0;
    int region = 0;
    

    public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	/**
	 * The parameter order puts km before pays and region, which is not the order of the SQL
	 * columns; load passes its result-set values in this constructor order.
	 */
	public Place(int id, int driverId, int type, Date dateTime, int km, int pays, int region) {
        cle = id;
        this.driverId = driverId;
        this.type = type;
        this.dateTime = dateTime;
        this.km = km;
        this.pays = pays;
        this.region = region;
    }

    /**
     * inserer le lieu dans la base
     * @return true si succes
     */
    public boolean insert() {
        boolean retour = false;

        String sql = "";

        // Each dialect sets its own column list. Oracle fills ID from a sequence, while MySQL
        // leaves it out so the database can generate it. Any other SGBDR value leaves sql as the
        // empty string.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO place (ID, DRIVER_ID, TYPE, DATE_CHANGE, COUNTRY, REGION, KM) VALUES (GEN_T_LIEN_JOUR_VEHICULE.nextval,?,?,?,?,?,?)";
        }

        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO place (DRIVER_ID, TYPE, DATE_CHANGE, COUNTRY, REGION, KM) VALUES (?,?,?,?,?,?)";
        }

        // dateTime must be non-null. Otherwise the Timestamp conversion throws a
        // NullPointerException, which neither catch handles, so it propagates after the finally
        // block runs.
        try {
            statement = getConnection().prepareStatement(sql);

            statement.setObject(1, driverId, java.sql.Types.INTEGER);
            statement.setObject(2, type, java.sql.Types.INTEGER);
            statement.setTimestamp(3, new java.sql.Timestamp(dateTime.getTime()));
            statement.setObject(4, pays, java.sql.Types.INTEGER);
            statement.setObject(5, region, java.sql.Types.INTEGER);
            statement.setObject(6, km, java.sql.Types.INTEGER);

            statement.executeUpdate();
            statement.close();
            // The change event fires only after executeUpdate succeeds, so listeners never see a
            // create that failed.
            BddTransport.getInstance().fireDBChanged(new BddEvent("place", Constants.ACTION_TYPE.CREATE));
            retour = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            // This handler must come before the SQLException handler because
            // CommunicationsException is a subclass of it. A lost connection shows the timeout
            // notice instead of a stack trace.
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            // Logs the row's values to record which place failed to insert.
            affiche();
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return retour;
    }


    /**
     * supprime un lieu de BDD
     * @return true si succes
     */
    public boolean delete() {
        boolean retour = false;

        String sql = "DELETE FROM place WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);

            // Deletes by cle alone, so the object must have been built with the ID of an existing
            // row, for example by load.
            statement.setObject(1, cle, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("place", Constants.ACTION_TYPE.DELETE));
            retour = true;

        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return retour;
    }

    public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public int getKm() {
		return km;
	}

	public void setKm(int km) {
		this.km = km;
	}

	public int getPays() {
		return pays;
	}

	public void setPays(int pays) {
		this.pays = pays;
	}

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public String getSqlString() {
    	// A new SimpleDateFormat is created on each call because that class is not thread-safe.
    	// Fixing the zone to Europe/Paris makes the text independent of the JVM's default zone.
    	DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        // The tab-separated fields follow the same order as the columns in insert, minus the ID.
        return getDriverId() + "\t" + getType() + "\t" +
        dateFormatBddHeure.format(getDateTime()) + "\t" + getPays() + "\t" + getRegion() + "\t" + getKm();
    }

	public void affiche() {
		TimsLogger.info("driver id = " + driverId + "date = " + ConversionTime.dateToString(dateTime, "dd/MM/yyyy HH:mm") + ". pays = " + Pays.getLibellePays(pays) + ". km v\u00e9hicule = " + km);
	}

    /**
     * Charge les lieux d'un porteur donné entre deux dates
     * @param driverId
     * if 0 all drivers with the current archive state
     * @param begin
     * if null or empty no date limit
     * @param end
     * if null or empty only the day of begin
     * @return liste des lieux
     */
    public static Vector<Place> load(int driverId, String begin, String end) {

    	Vector<Place> liste = new Vector<Place>();

    	String restriction = "";

    	// A driverId of 0 is replaced by a subquery that keeps only the drivers whose ARCHIVAGE
    	// flag equals MainFrameTransport.archivage. Either branch adds a clause.
    	if (driverId != 0) {
    		restriction += " AND DRIVER_ID = " + driverId;
    	} else {
    		restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0") + ")";
    	}

    	// With begin and end, the range is inclusive at both ends. With begin only, the
    	// date-truncated DATE_CHANGE must equal begin, which selects that day. An end without a
    	// begin adds no date filter.
    	if (begin!=null && !begin.equals("")) {
    		if (end!=null && !end.equals("")) {
    			restriction +=  " AND DATE_CHANGE >= "+BddTransport.getDateStringToSGBDR(begin, false)+" AND DATE_CHANGE <= "+BddTransport.getDateStringToSGBDR(end, false);
    		} else {
    			restriction +=  " AND "+BddTransport.getDateTruncation("DATE_CHANGE")+" = "+BddTransport.getDateStringToSGBDR(begin, false);
    		}
    	}

    	String sql ="SELECT ID, DRIVER_ID, TYPE, DATE_CHANGE, COUNTRY, REGION, KM FROM place";
    	// Every clause starts with " AND ", which is five characters, so substring(5) removes the
    	// first one. For example, " AND DRIVER_ID = 7" becomes "WHERE DRIVER_ID = 7".
    	if (!restriction.equals("")) { sql += " WHERE "+restriction.substring(5); }
    	sql += " ORDER BY DRIVER_ID, DATE_CHANGE";
        ResultSet rs = null;

        try {
        	// The performance measurement covers statement creation and query execution, not the
        	// reading of the rows.
        	Transport.ps.startOperation();//mesure performance
        	// Création de l'objet gérant les requêtes
        	Statement stm = getConnection().createStatement();
        	// Exécution de la requête
        	rs = stm.executeQuery(sql);
        	Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate lieux", "#Place.load() => %s# sql = "+sql,1);//mesure performance

        	// Récupération des données
        	while (rs.next())
        	{
        		// The values are passed as KM, COUNTRY, REGION to match the constructor's
        		// parameter order.
        		liste.add(new Place(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getInt("TYPE"), rs.getTimestamp("DATE_CHANGE"), rs.getInt("KM"), rs.getInt("COUNTRY"), rs.getInt("REGION")));
        	}

        	// On libère les ressources immédiatement
        	rs.close();
        	stm.close();

        } catch (Exception ex) {
            // Any exception is only logged, so the caller gets the places read so far, possibly
            // none.
            TimsLogger.warn("Place.load()  : " + ex);
            TimsLogger.debug("sql = " + sql);
        }
     	return liste;
    }
}

/*
 * Stores and reads one row per driver and day in t_lien_jour_conducteur, linking a driver key to a
 * day-type key, with a start time, a duration and a type code. Instance methods work on that one
 * row: update() calls insert() or updateJour() depending on the key, and delete() and load() also
 * run their SQL through the inherited statement field and connection. The static loadList
 * overloads build SQL filter fragments and pass them to loadList(String), which joins t_conducteur
 * and builds one object per row. find() filters such a list in memory. The duration getters turn
 * the type code into minutes-style lengths using a contract length or the day type's service.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;

public class LienJourConducteur extends MainElement
{
    public static final String table = "t_lien_jour_conducteur";
    /**
     * Type codes: NORMAL means the stored duree is used as is, SEMI means half of the full day
     * length, FULL means the whole day length, as computed in getDuree, getPrintLength and
     * getFutureDuree.
     */
    public static final int NORMAL = 0;
    public static final int SEMI = 1;
    public static final int FULL = 2;
    /**
     * Last fallback of getPrintLength when every other source gives 0; 8*60 = 480. It is not
     * final, so it can be reassigned at runtime.
     */
    public static int DEFAULT_LENGTH_VALUE = 8*60;
    public static int DEFAULT_BEGIN_VALUE = 8*60;

    /**
     * A key of 0 marks a row that is not yet stored: update() inserts in that case.
     */
    private int cle = 0;
    private int cleConducteur = 0;
    private int cleJourType = 0;
    private int cleUser = 0;
    private int type = NORMAL;
    private java.util.Date date = null;
    /**
     * Default start value 480, the same as DEFAULT_BEGIN_VALUE; getHeureFin and getPrintEnd add a
     * length to it, so both use the same unit.
     */
    private int heureDebut = 8 * 60;
    private int duree = 0;

    public LienJourConducteur()
    {
    }

    /**
     * Assigns every field at once with no checks; loadList(String) uses it once per result row.
     */
    public void setValues(int cle, int cleConducteur, int cleJourType, int cleUser, java.util.Date dateJour, int heureDebut, int duree, int type)
    {
        this.cle = cle;
        this.cleConducteur = cleConducteur;
        this.cleJourType = cleJourType;
        this.cleUser = cleUser;
        this.date = dateJour;
        this.heureDebut = heureDebut;
        this.duree = duree;
        this.type = type;
    }

    /**
     * Only the driver key is set; cle stays 0, so a later update() inserts a new row.
     */
    public LienJourConducteur(int cleCond)
    {
        this.cleConducteur = cleCond;
    }

    /**
     * Two links are equal when driver, day type, date and type match; cle, user, start and
     * duration are ignored. The date is compared through obj.getDateJour().equals, so an argument
     * whose date is null throws NullPointerException.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof LienJourConducteur &&
            ((LienJourConducteur) obj).getCleConducteur() == this.cleConducteur &&
            ((LienJourConducteur) obj).getCleJourType() == this.cleJourType &&
            ((LienJourConducteur) obj).getDateJour().equals(this.date) &&
            ((LienJourConducteur) obj).getType() == this.type)
            return true;

        return false;
    }

    /**
     * The SQL is chosen by the SGBDR system property, which defaults to "mysql". For "oracle" CLE
     * comes from the GEN_T_LIEN_JOUR_CONDUCTEUR sequence. For "mysql" CLE is left out of the
     * column list. Both texts keep the same seven placeholders in the same order, so insert()
     * binds them identically either way. The prepared statement is also left in the inherited
     * statement field.
     */
    public PreparedStatement getPreparedStatement()
    {
        String sql = "";

        if(System.getProperty("SGBDR","mysql").equals("oracle"))
            sql = "INSERT INTO t_lien_jour_conducteur(CLE, CLE_CHAUFFEUR, CLE_JOUR_TYPE, CLE_USER, DATE_JOUR, HEURE_DEBUT, DUREE, TYPE) VALUES (GEN_T_LIEN_JOUR_CONDUCTEUR.nextval,?,?,?,?,?,?,?)";

        if(System.getProperty("SGBDR","mysql").equals("mysql"))
            sql = "INSERT INTO t_lien_jour_conducteur(CLE_CHAUFFEUR, CLE_JOUR_TYPE, CLE_USER, DATE_JOUR, HEURE_DEBUT, DUREE, TYPE) VALUES (?,?,?,?,?,?,?)";

		try
		{
			statement = getConnection().prepareStatement(sql);
		}
		catch ( CommunicationsException ex )
		{
			// CommunicationsException is the MySQL driver's connection failure; the user is shown
			// the timeout notice instead of a stack trace.
			BddTransport.getInstance().showTimeout();
		}
        catch(Exception ex)
        {
            System.err.println("#LienJourConducteur.getPreparedStatement# erreur");
            ex.printStackTrace();
        }

        return statement;
    }

    /**
     * Logs the row first, then dispatches on the key. Both results are discarded. insert() does
     * not read the new key back into cle, so calling update() twice on a new object inserts two
     * rows.
     */
    public void update()
    {
        affiche();

        if(this.cle != 0)
            updateJour();
        else
            insert();
    }

    public void affiche()
    {
        TimsLogger.info("#LJC.affiche()# cleConducteur "+this.cleConducteur+" day = "+this.date+" cle="+this.cle);
    }

    /**
     * Binds the seven fields in the column order shared by both SQL variants and returns true only
     * if executeUpdate completes. A null date throws NullPointerException from getTime(), which is
     * not caught here. A statement that could not be prepared causes the same exception.
     */
    public boolean insert()
    {
		boolean toReturn = false;
        PreparedStatement statement = null;
        try
        {
            statement = getPreparedStatement();
            statement.setObject(1, new Integer(this.cleConducteur), java.sql.Types.INTEGER);
            statement.setObject(2, new Integer(this.cleJourType), java.sql.Types.INTEGER);
            statement.setObject(3, new Integer(this.cleUser), java.sql.Types.INTEGER);
            // The SQL date is built from the millisecond value of date.
            statement.setDate(4, new java.sql.Date(this.date.getTime()));
            statement.setObject(5, new Integer(this.heureDebut), java.sql.Types.INTEGER);
            statement.setObject(6, new Integer(this.duree), java.sql.Types.INTEGER);
            statement.setObject(7, new Integer(this.type), java.sql.Types.INTEGER);

            statement.executeUpdate();
            toReturn = true;
        }
        catch ( CommunicationsException ex )
		{
			BddTransport.getInstance().showTimeout();
		}
        catch(SQLException e)
        {
            e.printStackTrace();
        }
		finally
		{
			// Closing in finally releases the statement even when binding or execution throws.
			try
			{
				if (statement != null)
					statement.close();
			}
			catch ( SQLException ex)
			{
				ex.printStackTrace();
			}
        }

        return toReturn;
    }

    /**
     * Removes the row whose CLE equals this.cle and then fires a DELETE event to BddTransport
     * listeners. Returns false after a connection failure or an SQLException, and true otherwise.
     */
    public boolean delete()
    {
        String sql = "DELETE FROM t_lien_jour_conducteur WHERE CLE= ?";

		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, new Integer(this.cle), java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			// Fired only after executeUpdate succeeded; a failure jumps to a catch block and skips
			// the notification.
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_lien_jour_conducteur", Constants.ACTION_TYPE.DELETE));
		}
		catch ( CommunicationsException ex )
		{
			BddTransport.getInstance().showTimeout();
			return false;
		}
		catch(SQLException e)
        {
            e.printStackTrace();
			return false;
        }
		finally
		{
			try
			{
				if (statement != null)
					statement.close();
			}
			catch ( SQLException ex)
			{
				ex.printStackTrace();
			}
        }

        return true;
    }

    /**
     * Overwrites every column of the row keyed by cle with the current field values; the key is
     * bound last, as parameter 8. Fires an UPDATE event on success and returns false on failure.
     */
    public boolean updateJour()
    {
        String sql = "UPDATE t_lien_jour_conducteur SET  CLE_CHAUFFEUR = ? , CLE_JOUR_TYPE = ? , CLE_USER = ? , DATE_JOUR = ? , HEURE_DEBUT = ? , DUREE = ? , TYPE = ?  WHERE CLE= ?";

		try
		{
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, new Integer(this.cleConducteur), java.sql.Types.INTEGER);
			statement.setObject(2, new Integer(this.cleJourType), java.sql.Types.INTEGER);
			statement.setObject(3, new Integer(this.cleUser), java.sql.Types.INTEGER);
			statement.setDate(4, new java.sql.Date(this.date.getTime()));
			statement.setObject(5, new Integer(this.heureDebut), java.sql.Types.INTEGER);
			statement.setObject(6, new Integer(this.duree), java.sql.Types.INTEGER);
			statement.setObject(7, new Integer(this.type), java.sql.Types.INTEGER);
			statement.setObject(8, new Integer(this.cle), java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent("t_lien_jour_conducteur", Constants.ACTION_TYPE.UPDATE));
		}
		catch ( CommunicationsException ex )
		{
			BddTransport.getInstance().showTimeout();
			return false;
		}
		catch(SQLException e)
        {
            e.printStackTrace();
            return false;
        }
		finally
		{
			try
			{
				if (statement != null)
					statement.close();
			}
			catch ( SQLException ex)
			{
				ex.printStackTrace();
			}

		}

        return true;
    }

    /**
     * Fills this object from the first row whose driver key and DATE_JOUR match the arguments, and
     * returns true if such a row exists. The date match is exact equality against the given
     * timestamp. If several rows match, only the first one returned is used. Returns false when no
     * row matches or on a connection or SQL failure.
     */
    public boolean load(int cleConducteur, java.sql.Timestamp dateJour)
    {
        ResultSet rs = null;

        TimsLogger.debug("#LienJourConducteur.load()#");

        String sql = "SELECT CLE, CLE_CHAUFFEUR, CLE_JOUR_TYPE, CLE_USER, DATE_JOUR, HEURE_DEBUT, DUREE, TYPE FROM t_lien_jour_conducteur WHERE CLE_CHAUFFEUR = ? AND DATE_JOUR = ?";

        try
        {
            statement = getConnection().prepareStatement(sql);

            statement.setObject(1, new Integer(cleConducteur), java.sql.Types.VARCHAR);
            statement.setTimestamp(2, dateJour);

            rs = statement.executeQuery();
            if (rs.next())
            {
                this.cle = rs.getInt("CLE");
                // Driver key and date are taken from the arguments, not from the row; date
                // therefore keeps the Timestamp instance passed in.
                this.cleConducteur = cleConducteur;
                this.cleJourType = rs.getInt("CLE_JOUR_TYPE");
                this.cleUser = rs.getInt("CLE_USER");
                this.date = dateJour;
                this.heureDebut = rs.getInt("HEURE_DEBUT");
                this.duree = rs.getInt("DUREE");
                this.type = rs.getInt("TYPE");
                statement.close();
                return true;
            }
            statement.close();
            return false;
        }
        catch ( CommunicationsException ex )
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public int getCle()
    {
        return cle;
    }

    public void setCle(int cle)
    {
        this.cle = cle;
    }

    public int getCleConducteur()
    {
        return cleConducteur;
    }

    public void setCleConducteur(int cleConducteur)
    {
        this.cleConducteur = cleConducteur;
    }

    public int getCleJourType()
    {
        return cleJourType;
    }

    public void setCleJourType(int cleJourType)
    {
        this.cleJourType = cleJourType;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public java.util.Date getDateJour()
    {
        return date;
    }

    public void setDateJour(java.util.Date dateJour)
    {
        this.date = dateJour;
    }

    /**
     * NORMAL returns the stored duree. For other types the full length is contractDayLength if
     * nonzero, otherwise the day type's service if cleJourType is nonzero, otherwise 0. SEMI
     * halves it with integer division and FULL keeps it; any other type code yields 0. Example:
     * contract 0, service 435, SEMI gives 217.
     */
    public int getDuree(int contractDayLength)
    {
        int returnLength = 0;
        if (this.type != LienJourConducteur.NORMAL)
        {
            JourType dayType = getDayType();
            // A day type coded "CP" on a date for which ConversionTime.getDayOfWeek returns 7
            // always counts as 0, whatever the contract length.
            if (dayType != null && "CP".equals(dayType.getCode()) && ConversionTime.getDayOfWeek(this.getDateJour(), false) == 7)
                return 0;

            int fullDayLength = 0;
            if (contractDayLength != 0)
                fullDayLength = contractDayLength;
            else if (this.cleJourType != 0)
                fullDayLength = (dayType != null ? dayType.getService() : 0);
            if (this.type == LienJourConducteur.SEMI)
                returnLength = fullDayLength / 2;
            if (this.type == LienJourConducteur.FULL)
                returnLength = fullDayLength;
        }
        else
            returnLength = this.duree;

        return returnLength;
    }
    
    
    /**
     * Same type rules as getDuree, without the "CP" rule. The day type is only looked up when no
     * contract length is given, and 420 is used if it is not found. A zero result falls back to
     * duree, then to DEFAULT_LENGTH_VALUE. Example: FULL, contract 0, cleJourType 0, duree 0 gives
     * 480. NORMAL with duree 0 also gives 480.
     */
    public int getPrintLength(int contractDayLength)
    {
        int dureeToReturn = 0;
        if (this.type != LienJourConducteur.NORMAL)
        {
            int toReturn = 0;
            if (contractDayLength != 0)
                toReturn = contractDayLength;
            else if (this.cleJourType != 0)
            {
                JourType dayType = getDayType();
                toReturn = (dayType != null ? dayType.getService() : 420);
              }
            if (this.type == LienJourConducteur.SEMI)
            	dureeToReturn = toReturn / 2;
            if (this.type == LienJourConducteur.FULL)
            	dureeToReturn = toReturn;
        }
        
        if ( dureeToReturn == 0 )
        	dureeToReturn = this.duree;
        
        return dureeToReturn==0? DEFAULT_LENGTH_VALUE : dureeToReturn;
    }


    /**
     * Like getDuree but uses the day type's future service and ignores any contract length. If the
     * day type is missing, the result is 0 for SEMI and FULL. Other non-NORMAL type codes fall
     * through to duree.
     */
    public int getFutureDuree()
    {
        if (this.type != LienJourConducteur.NORMAL)
        {
            int toReturn = 0;
            try
            {
                JourType tmp = JourType.getDayType(cleJourType);
                toReturn = tmp.getFutureService();
            }
            catch (DayTypeNotFoundException ex)
            {
                ex.printStackTrace();
            }
            if (this.type == LienJourConducteur.SEMI)
                return toReturn / 2;
            if (this.type == LienJourConducteur.FULL)
                return toReturn;
        }

        return this.duree;
    }


    public void setDuree(int duree)
    {
        this.duree = duree;
    }

    public int getHeureDebut()
    {
        return heureDebut;
    }

    public void setHeureDebut(int heureDebut)
    {
        this.heureDebut = heureDebut;
    }

    /**
     * getDuree(0) means no contract length, so non-NORMAL rows take the day type's service.
     * Example: start 480, FULL, service 420 gives 900.
     */
    public int getHeureFin()
    {
        return this.getHeureDebut() + this.getDuree(0);
    }

    /**
     * Uses getPrintLength(0), so the end is at least start plus DEFAULT_LENGTH_VALUE when no other
     * length is found.
     */
    public int getPrintEnd()
    {
        return this.getHeureDebut() + this.getPrintLength(0);
    }

    public int getCleUser()
    {
        return cleUser;
    }

    public void setCleUser(int cleUser)
    {
        this.cleUser = cleUser;
    }

    /**
     * Returns null, with a logged warning, when no day type exists for cleJourType. Callers such
     * as getDuree test for that null.
     */
    public JourType getDayType()
    {
        JourType toReturn = null;
        try
        {
            toReturn = JourType.getDayType(this.cleJourType);
        }
        catch (DayTypeNotFoundException ex)
        {
            TimsLogger.warn("#LJC.getDayType()# impossible de trouver le jour type : "+this.cleJourType);
        }

        return toReturn;
    }

    /**
     * Returns an empty string when the day type cannot be found.
     */
    public String getDesignation()
    {
        String toReturn = "";
        try
        {
            toReturn = JourType.getDayType(this.cleJourType).getDesignation();
        }
        catch (DayTypeNotFoundException ex)
        {
            ex.printStackTrace();
        }

        return toReturn;
    }

    /**
     * A zero agencyId or driverId means no filter on it. A driver filter replaces the agency
     * filter. Dates are formatted yyyy-MM-dd and turned into DBMS literals by
     * BddTransport.getDateStringToSGBDR. With begin only, an exact-date filter is used; an end
     * without begin is ignored. Example: agency 3, driver 0, begin only gives an exact-date
     * condition plus a subquery on CLE_AGENCE = 3.
     */
    public static Vector<LienJourConducteur> loadList(int agencyId, int driverId, java.util.Date begin, java.util.Date end)
    {
        String res = "";
        if(begin != null)
        {
            if(end != null)
                res += " AND DATE_JOUR BETWEEN "+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin,"yyyy-MM-dd"),false)+" AND "+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end,"yyyy-MM-dd"),false);
            else
                res += " AND DATE_JOUR ="+BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin,"yyyy-MM-dd"),false);
        }

        if (agencyId != 0 && driverId == 0)
            res += " AND ljc.CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "+agencyId+")";

        if (driverId != 0)
            res += " AND ljc.CLE_CHAUFFEUR = "+driverId;

        return loadList(res);
    }

    /**
     * A non-empty drivers list takes precedence and the agencies are then ignored. The filter
     * builders' output is spliced after " AND " or inside a WHERE, so each must be a complete
     * boolean expression on the column named. Date handling is the same as in the int overload.
     */
    public static Vector<LienJourConducteur> loadList(Vector<Agence> agencies, Vector<Conducteur> drivers,
                                                      java.util.Date begin, java.util.Date end)
    {
        String res = "";

        if (drivers != null && drivers.size() != 0)
            res += " AND "+buildDriverFilters(drivers, "ljc.CLE_CHAUFFEUR");
        else if (agencies != null && agencies.size() != 0)
        {
            String agencyFilter = buildAgencyFilters(agencies, "CLE_AGENCE");
            res += " AND ljc.CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE "+agencyFilter+")";
        }

        if (begin != null)
        {
            if (end != null)
                res += " AND DATE_JOUR BETWEEN " +
                       BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false) +
                       " AND " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
            else
                res += " AND DATE_JOUR =" +
                       BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
        }
        return loadList(res);
    }

    /**
     * Unlike the other overloads, the agency subquery and the driver list are both applied, joined
     * by AND, so a driver outside the agency yields no rows.
     */
    public static Vector<LienJourConducteur> loadList(int agencyId, Vector<Conducteur> drivers, java.util.Date begin, java.util.Date end)
    {
        String res = "";

        if(agencyId != 0)
            res += " AND ljc.CLE_CHAUFFEUR IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "+agencyId+")";

        if (drivers != null && drivers.size() != 0)
            res += " AND "+buildDriverFilters(drivers, "ljc.CLE_CHAUFFEUR");

        if (begin != null)
        {
            if (end != null)
                res += " AND DATE_JOUR BETWEEN " +
                       BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false) +
                       " AND " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
            else
                res += " AND DATE_JOUR =" +
                       BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
        }

        return loadList(res);
    }

    /**
     * filters is appended right after the ARCHIVAGE condition, so each fragment must start with "
     * AND ". MainFrameTransport.archivage selects archived (1) or active (0) drivers. Rows come
     * ordered by driver last name, first name, driver key and date. On any exception the rows read
     * so far are returned, possibly none; the result is never null.
     */
    public static Vector<LienJourConducteur> loadList(String filters)
    {
		Vector<LienJourConducteur> toReturn = new Vector<LienJourConducteur>();
        String sql = "";
        try
        {
            sql=   "SELECT ljc.CLE_CHAUFFEUR, ljc.CLE, DATE_JOUR, CLE_JOUR_TYPE, CLE_USER, HEURE_DEBUT, HEURE_FIN, DUREE, TYPE " +
            	   "FROM t_lien_jour_conducteur ljc " +
            	   "JOIN t_conducteur on ljc.CLE_CHAUFFEUR=t_conducteur.CLE_CHAUFFEUR  " +
            	   "WHERE t_conducteur.ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0")+filters+" " +
            	   "ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ljc.CLE_CHAUFFEUR, DATE_JOUR";

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next())
            {
                LienJourConducteur tmp = new LienJourConducteur();
                tmp.setValues(rs.getInt("CLE"),
                              rs.getInt("CLE_CHAUFFEUR"),
                              rs.getInt("CLE_JOUR_TYPE"),
                              rs.getInt("CLE_USER"),
                              rs.getDate("DATE_JOUR"),
                              rs.getInt("HEURE_DEBUT"),
                              rs.getInt("DUREE"),
                              rs.getInt("TYPE"));
                toReturn.add(tmp);
            }
            rs.close();
            stm.close();
        }
        catch ( CommunicationsException ex )
		{
            ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
        catch(Exception ex)
        {
            TimsLogger.warn("LienJourConducteur.loadList() : "+ex);
            TimsLogger.debug("sql = "+sql);
        }
        return toReturn;
    }

    /**
     * Keeps, in their original order, the entries whose driver key equals driverId and, when date
     * is not null, whose date equals it through equals. A null date matches every date. An entry
     * whose own date is null throws NullPointerException when date is given.
     */
    public static Vector<LienJourConducteur> find(Vector<LienJourConducteur> toSearch, int driverId, java.util.Date date)
    {
        Vector<LienJourConducteur> toReturn = new Vector<LienJourConducteur>();

        for(LienJourConducteur ljc : toSearch)
        {
            if ( (date != null && !ljc.getDateJour().equals(date)) ||
                 ljc.getCleConducteur() != driverId )
                 continue;

            toReturn.add(ljc);
        }

        return toReturn;
    }

}

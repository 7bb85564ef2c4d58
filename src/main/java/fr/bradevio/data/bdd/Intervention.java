/*
 * Maps one row of the INTERVENTION table to an object, loading it through JDBC and saving it back.
 * Instances come from loadById/genericLoad or from the static list loaders. They are changed
 * through setters or compareAndUpdate, then saved by update, which inserts when id is 0 and
 * updates by id otherwise. Each successful insert, update or delete fires a BddEvent through
 * BddTransport. compareAndUpdate and delete also write a Tracking row describing the change.
 * Lost-connection errors go to BddTransport.showTimeout; other SQL errors are logged or printed,
 * and the caller gets false or a possibly partial list.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * An id of 0 marks an object not yet stored: update, compareAndUpdate and the MySQL insert path
 * all rely on it, and a successful insert replaces it with the generated key.
 */
public class Intervention extends MainElement implements Cloneable
{
	/**
	 * Used both in SQL text and as the table name carried by BddEvent and Tracking, so callers
	 * listening for changes match on this value.
	 */
	public static final String table = "INTERVENTION";

	/**
	 * State codes stored in the STATE column; getStatusLibelle maps all of them to labels except
	 * SUGGESTED_AND_LATE, which falls through to the unknown label.
	 */
	public static final int DONE = 0;
	public static final int SCHEDULED = 1;
	public static final int CANCELLED = 2;
	public static final int SUGGESTED = 3;
	public static final int SUGGESTED_AND_LATE = 4;

	// les attributs
	private int id = 0;

	private int typeId = 0;

	private int vehicleId = 0;

	/**
	 * Must be non-null before insert or updateValue, which call day.getTime() outside any handler
	 * for NullPointerException.
	 */
	private Date day = null;

	private int km = 0;

	private String performer = null;

	private float moCost = 0;

	private float cost = 0;

	private String attachment = null;

	/**
	 * New objects start as SCHEDULED unless the full constructor or a load sets another code.
	 */
	private int state = SCHEDULED;

	public Intervention()
	{

	}

	/**
	 * Object.clone copies fields shallowly, so the clone and the original share the same Date
	 * instance for day; changing that Date through one changes the other.
	 */
	@Override
	public Intervention clone() throws CloneNotSupportedException
	{
		return (Intervention) super.clone();
	}

	@Override
	public String toString()
	{
		// km is not part of this text, so two objects differing only in km print the same way.
		return "Intervention id " + id + " : {typeId = " + typeId
				+ "} {vehicleId = " + vehicleId + "}" + " {day = " + day
				+ "} {performer = " + performer + "} {moCost = " + moCost
				+ "} {cost = " + cost + "} {state = " + state
		+ "} {attachment = " + attachment + "}";
	}

	public Intervention(int id, int typeId, int vehicleId, Date day, int km,
			String performer, float moCost, float cost, int status,
			String attachment)
	{
		this.id = id;
		this.typeId = typeId;
		this.vehicleId = vehicleId;
		this.day = day;
		this.km = km;
		this.performer = performer;
		this.moCost = moCost;
		this.cost = cost;
		this.state = status;
		this.attachment = attachment;
	}

	public boolean loadByDay(Date start, int vehicleid)
	{
		return false;
	}

	public boolean loadById(int cle)
	{
		// The key is concatenated into the SQL rather than bound; genericLoad does the execution
		// and field filling.
		String sql = "SELECT " + getAllFields() + " FROM " + table
		+ " WHERE ID=" + cle;
		return genericLoad(sql);
	}

	/**
	 * Fills this object from whatever SQL is given, expecting the columns listed by getAllFields.
	 * If several rows match, each overwrites the previous, so the last row wins. It returns true
	 * when at least one row was read and false on zero rows or any SQL error, leaving the fields
	 * unchanged in that case.
	 */
	public boolean genericLoad(String sql)
	{
		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try
		{
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#Intervention.genericLoad# sql " + sql);
			while (rs.next())
			{
				TimsLogger.debug("#Intervention.genericLoad# Found id "
						+ rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.typeId = rs.getInt("TYPE_ID");
				this.vehicleId = rs.getInt("VEHICLE_ID");
				this.day = rs.getDate("DAY");
				this.km = rs.getInt("KM");
				this.performer = rs.getString("PERFORMER");
				this.moCost = rs.getFloat("MO_COST");
				this.cost = rs.getFloat("COST");
				this.state = rs.getInt("STATE");
				this.attachment = rs.getString("ATTACHMENT");
				toReturn = true;
			}
		} catch (CommunicationsException ex)
		{
			// CommunicationsException is a subclass of SQLException, so it must be caught first or
			// the timeout display would never be reached.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex)
		{
			TimsLogger.warn("#Intervention.genericLoad() # : " + ex);
		} finally
		{
			// fermeture
			try
			{
				// Closing errors are only printed, so the load result already computed is still
				// returned.
				if (statement != null) statement.close();
				if (rs != null) rs.close();
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/****************************************************** update() ****************************************************/

	public boolean update()
	{
		// Chooses the write by the id convention: 0 means the row does not exist yet.
		if (this.id == 0) return this.insert();
		else return this.updateValue();
	}

	public boolean insert()
	{
		boolean toReturn = false;
		String sql = "";
		// The SGBDR system property, defaulting to mysql, picks the statement. For oracle, ID
		// comes from the GEN_INTERVENTION sequence. For mysql, the leading "ID," is cut off the
		// field list: indexOf(",")+1 turns "ID, TYPE_ID, ..." into " TYPE_ID, ...", so the nine
		// placeholders match the nine remaining columns.
		TimsLogger.debug("#Intervention.insert()#");
		/***************** Génération de la chaîne de caractère CAS Oracle *****************/
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) sql = "INSERT INTO INTERVENTION ("
				+ getAllFields() + ")"
				+ " VALUES (GEN_" + table + ".nextval,?,?,?,?,?,?,?,?,?)"; // oracle
		/***************** Génération de la chaîne de caractère CAS MySQL *****************/
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) sql = "INSERT INTO INTERVENTION ("
				+ getAllFields().substring(getAllFields().indexOf(",") + 1)
				+ ")" + " VALUES (?,?,?,?,?,?,?,?,?)";

		try
		{
			// Asking for the ID column as a generated key lets both database paths return the new
			// key through getGeneratedKeys.
			statement = getConnection().prepareStatement(sql, new String[] { "ID" });
			/****************** Positionnement des paramètres CAS Oracle et MySQL *****************/
			statement.setObject(1, this.typeId, Types.INTEGER);
			statement.setObject(2, this.vehicleId, Types.INTEGER);
			// Parameter order follows getAllFields without ID, which lists COST before MO_COST,
			// hence cost at 6 and moCost at 7.
			statement.setDate(3, new java.sql.Date(this.day.getTime()));
			statement.setObject(4, this.km, Types.INTEGER);
			statement.setObject(5, this.performer, Types.VARCHAR);
			statement.setObject(6, this.cost, Types.FLOAT);
			statement.setObject(7, this.moCost, Types.FLOAT);
			statement.setObject(8, this.state, Types.INTEGER);
			statement.setObject(9, this.attachment, Types.VARCHAR);

			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// If the driver returns no key, id stays 0 and a later update would insert again.
			if (keys.next()) this.id = keys.getInt(1);
			keys.close();
			// Listeners are told only after the row and key are in place; an exception before this
			// point skips the event and returns false.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null) statement.close();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	public boolean updateValue()
	{
		boolean toReturn = false;

		// Column order here puts MO_COST before COST, unlike getAllFields, so bindings 6 and 7
		// below are in the opposite order from insert.
		String sql = "UPDATE INTERVENTION SET "
			+ " TYPE_ID=? , VEHICLE_ID=? , DAY=? , KM=? , PERFORMER=? , MO_COST=?"
			+ ",  COST=?"
			+ ",  STATE=?"
			+ ",  ATTACHMENT=? "
			+ " WHERE ID=?";
		try
		{

			statement = getConnection().prepareStatement(sql);
			// String & Integer
			statement.setObject(1, this.typeId, Types.INTEGER);
			statement.setObject(2, this.vehicleId, Types.INTEGER);
			statement.setDate(3, new java.sql.Date(this.day.getTime()));
			statement.setObject(4, this.km, Types.INTEGER);
			statement.setObject(5, this.performer, Types.VARCHAR);		
			statement.setObject(6, this.moCost, Types.FLOAT);
			statement.setObject(7, this.cost, Types.FLOAT);
			statement.setObject(8, this.state, Types.INTEGER);
			statement.setObject(9, this.attachment, Types.VARCHAR);
			// The id is bound last for the WHERE clause; an id that matches no row still runs
			// without error and returns true.
			statement.setObject(10, this.id, Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// The event fires even when zero rows were changed, because executeUpdate's count is
			// not checked.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));

		} catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return toReturn;
	}

	// Accesseurs
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getTypeId()
	{
		return typeId;
	}
	public void setTypeId(int typeId)
	{
		this.typeId = typeId;
	}

	public int getVehicleId()
	{
		return vehicleId;
	}

	public void setVehicleId(int vehicleId)
	{
		this.vehicleId = vehicleId;
	}

	public Date getDay()
	{
		return day;
	}
	public void setDay(Date day)
	{
		this.day = day;
	}

	public int getKm()
	{
		return km;
	}

	public void setKm(int km)
	{
		this.km = km;
	}

	public String getPerformer()
	{
		return performer;
	}

	public void setPerformer(String performer)
	{
		this.performer = performer;
	}

	public float getMoCost()
	{
		return moCost;
	}

	public void setMoCost(float cost)
	{
		this.moCost = cost;
	}
	public float getCost()
	{
		return cost;
	}

	public void setCost(float cost)
	{
		this.cost = cost;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int status)
	{
		this.state = status;
	}

	public String getAttachment()
	{
		return attachment;
	}

	public void setAttachment(String attachment)
	{
		this.attachment = attachment;
	}
	
	/**
	 * Applies the given values to this object, building a translated text of each field that
	 * changed as "old => new", and saves only when something differs. For an unsaved object (id
	 * 0), it copies every value, records a Tracking entry and inserts. The return value is the
	 * write's result, or true when nothing changed.
	 */
	public boolean compareAndUpdate(int typeid, int vehicleid, Date day, int km, String performer,
			float moCost, float cost, int state, String attachment)
	{

		TimsLogger.debug("#Intervention.compareAndUpdate# " + toString());
		// This header is the baseline; the check further down rebuilds the same string to detect
		// whether any change line was appended.
		String tracer = LanguageTranslator.getString("generics.intervention")
				+ " n° " + this.id + " (" + getId() + ") " + "\n";
		if (this.id == 0)
		{
			setTypeId(typeid);
			setVehicleId(vehicleid);
			setDay(day);
			setKm(km);
			setPerformer(performer);
			setMoCost(moCost);
			setCost(cost);
			setState(state);
			setAttachment(attachment);
			tracer = LanguageTranslator.getString("generics.intervention")
					+ "\n" + LanguageTranslator.getString("intervention.type")
					+ " => " + this.typeId
					+ LanguageTranslator.getString("generics.vehicle") + " => "
					+ this.vehicleId
					+ LanguageTranslator.getString("generics.date") + " => "
					+ this.day;
			// The Tracking row is written before insert runs, so it exists even if the insert then
			// fails; its record id is 0 because the new key is not known yet.
			new Tracking(0, ConnexionSettings.getInstance()
					.getUserCle(), table, 0, new Date(), tracer)
					.insert();

			return this.insert();
		} else
		{
			// Numeric fields compare with !=, so for the float costs any difference, however
			// small, counts as a change and is logged.
			if (typeid != this.typeId)
			{
				tracer += LanguageTranslator
				.getString("intervention.type")
				+ " '"
				+ this.typeId + "' => '" + typeid + "'\n";
				setTypeId(typeid);
			}
			if (vehicleid != this.vehicleId)
			{
				tracer += LanguageTranslator
						.getString("generics.vehicle")
						+ " '"
						+ this.vehicleId
						+ "' => '"
						+ vehicleid
						+ "'\n";
				setVehicleId(vehicleid);
			}
			// Date and String fields go through Fonctions.fieldChange instead of !=, which would
			// compare references.
			if (Fonctions.fieldChange(day, this.day))
			{
				tracer += LanguageTranslator
				.getString("generics.date")
				+ " '"
				+ this.day
				+ "' => '"
				+ day
				+ "'\n";
				setDay(day);
			}
			if (km != this.km)
			{
				tracer += LanguageTranslator
						.getString("generics.km") + " '" + this.km + "' => '" + km
						+ "'\n";
				setKm(km);
			}
			if (Fonctions.fieldChange(performer, this.performer))
			{
				tracer += LanguageTranslator
				.getString("intervention.performer")
				+ " '"
				+ this.performer
				+ "' => '"
				+ performer
				+ "'\n";
				setPerformer(performer);
			}

			if (moCost != this.moCost)
			{
				tracer += LanguageTranslator
				.getString("generics.moCost") + " '" + this.moCost
				+ "' => '" + moCost + "'\n";
				setMoCost(moCost);
			}
			if (cost != this.cost)
			{
				tracer += LanguageTranslator
				.getString("generics.cost") + " '" + this.cost + "' => '"
				+ cost + "'\n";
				setCost(cost);
			}
			if (state != this.state)
			{
				tracer += LanguageTranslator
				.getString("generics.state") + " '" + this.state + "' => '"
				+ state + "'\n";
				setState(state);
			}
			if (Fonctions.fieldChange(attachment, this.attachment))
			{
				tracer += LanguageTranslator
				.getString("generics.attachmentAcronym")
				+ " '"
				+ this.attachment
				+ "' => '"
				+ attachment
				+ "'\n";
				setAttachment(attachment);
			}
			// this.id never changes on this path, so the rebuilt header equals tracer only when no
			// field branch appended text. For example, if only km goes from 1200 to 1500, one km
			// line is added, the strings differ, and updateValue runs.
			if (!tracer.equals(LanguageTranslator
					.getString("generics.intervention")
					+ " n° "
					+ this.id
					+ " ("
					+ getId()
			+ ") " + "\n"))
			{
				// Tracking is written only after the update succeeds, with 2 as its fourth
				// argument, where creation passes 0 and delete passes 1.
				if (updateValue())
				{
					new Tracking(0, ConnexionSettings
							.getInstance().getUserCle(), table,
							2, new Date(), tracer).insert();
					return true;
				} else
				{
					return false;
				}
			} else
			{
				TimsLogger.debug("#Intervention# no changes");
				// Returns true so callers treat an unchanged object like a successful save, though
				// no SQL ran and no event fired.
				return true; // no change but no need to update anyway
			}
		}

	}

	public boolean delete()
	{
		boolean toReturn = false;
		String sql = "DELETE FROM " + table + " WHERE ID=?";

		try
		{
			// Deletes by the current id; with id 0 the statement runs, a Tracking row and event
			// are still produced, and true is returned.
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// The Tracking text is built from the in-memory date, vehicle and type, since the row
			// no longer exists to be read.
			new Tracking(0, ConnexionSettings.getInstance()
					.getUserCle(), table, 1, new Date(),
					LanguageTranslator.getString("generics.intervention")
							+ " n° " + this.id + " => date " + this.getDay()
							+ " vehicle " + this.getVehicleId() + " type "
							+ this.getTypeId()).insert();

			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			toReturn = true;
		} catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null) statement.close();
			} catch (SQLException e)
			{
			}
		}

		return toReturn;
	}

	public static String getStatusLibelle(int status)
	{
		// Unknown codes, including SUGGESTED_AND_LATE, get the generics.unknown label rather than
		// an exception.
		if (status == DONE) return LanguageTranslator
				.getString("generics.done");
		else if (status == SCHEDULED) return LanguageTranslator
				.getString("generics.scheduled");
		else if (status == CANCELLED) return LanguageTranslator
				.getString("generics.cancelled");
		else if (status == SUGGESTED) return LanguageTranslator
				.getString("generics.suggested");
		else return LanguageTranslator.getString("generics.unknown");
	}


	/*************************************************** LOAD *******************************************************************************/

	private static String getAllFields()
	{
		// Champs de la table
		return "ID, TYPE_ID, VEHICLE_ID, DAY, KM, PERFORMER, COST, MO_COST, STATE, ATTACHMENT";
	}

	/**
	 * Each filter is skipped when it is 0 or null. Start and end bounds are inclusive and
	 * converted by BddTransport.getDateStringToSGBDR. Agency filtering goes through the vehicle
	 * table's agency key.
	 */
	public static Vector<Intervention> loadList(int agencyid, int vehicleid,
			String start, String end)
	{
		Vector<Intervention> liste = new Vector<Intervention>();
		String sql = "SELECT " + getAllFields() + " FROM " + table;

		// Gestion des restrictions
		String restriction = "";
		// Every restriction starts with " AND " so any combination can be joined the same way; the
		// prefix of the first is removed below.
		if (agencyid != 0) restriction += " AND VEHICLE_ID IN (SELECT "
				+ "CLE_VEHICULE" + " FROM " + "t_vehicule"
				+ " WHERE " + "CLE_AGENCE" + " = " + agencyid + ")";
		if (vehicleid != 0) restriction += " AND VEHICLE_ID = " + vehicleid;
		if (start != null) restriction += " AND DAY >= "
				+ BddTransport.getDateStringToSGBDR(start, false);
		if (end != null) restriction += " AND DAY <= "
				+ BddTransport.getDateStringToSGBDR(end, false);

		// substring(5) drops the leading " AND " (five characters). With only vehicleid 7 given, "
		// AND VEHICLE_ID = 7" becomes "WHERE VEHICLE_ID = 7".
		if (!restriction.equals("")) sql += " WHERE " + restriction.substring(5);

		// Sorting groups rows by vehicle, then type, then date, so callers get each vehicle's
		// history in chronological order per type.
		sql += " ORDER BY VEHICLE_ID, TYPE_ID, DAY";

		try
		{
			Transport.ps.startOperation();
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête intervention",
					"#Intervention.load() => %s# sql = " + sql, 1);

			while ((rs.next()))
			{

				// A null DAY makes getDate(...).getTime() throw; the generic catch below then logs
				// it and the rows read so far are still returned.
				Intervention tmp = new Intervention(rs.getInt("ID"),
						rs.getInt("TYPE_ID"), rs.getInt("VEHICLE_ID"), new Date(
								rs.getDate("DAY").getTime()), rs.getInt("KM"),
								rs.getString("PERFORMER"), rs.getFloat("MO_COST"), rs
								.getFloat("COST"), rs.getInt("STATE"), rs
								.getString("ATTACHMENT"));

				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex)
		{
			TimsLogger.warn("Intervention.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();

		}
		return liste;
	}

	public static Vector<Intervention> loadLastList(int agencyid, int vehicleid)
	{
		Vector<Intervention> liste = new Vector<Intervention>();
		// The correlated subquery keeps, for each type and vehicle pair, the rows whose day equals
		// that pair's latest day; two interventions on that same day both appear.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " i"
				+ " WHERE day = (select max(day) from " + table
				+ " inter where inter.type_id = i.type_id and inter.vehicle_id = i.vehicle_id) ";

		// Gestion des restrictions
		String restriction = "";
		if (agencyid != 0) restriction += " AND VEHICLE_ID IN (SELECT "
				+ "CLE_VEHICULE" + " FROM " + "t_vehicule"
				+ " WHERE " + "CLE_AGENCE" + " = " + agencyid + ")";
		if (vehicleid != 0) restriction += " AND VEHICLE_ID = " + vehicleid;

		// Here the query already has a WHERE, so the " AND " prefixes are appended unchanged.
		if (!restriction.equals("")) sql += restriction;

		sql += " ORDER BY TYPE_ID";

		try
		{
			Transport.ps.startOperation();
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête dernière intervention",
					"#Intervention.loadLastList() => %s# sql = " + sql, 1);

			while ((rs.next()))
			{

				Intervention tmp = new Intervention(rs.getInt("ID"),
						rs.getInt("TYPE_ID"), rs.getInt("VEHICLE_ID"), new Date(
								rs.getDate("DAY").getTime()), rs.getInt("KM"),
								rs.getString("PERFORMER"), rs.getFloat("MO_COST"), rs
								.getFloat("COST"), rs.getInt("STATE"), rs
								.getString("ATTACHMENT"));

				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex)
		{
			TimsLogger.warn("Intervention.loadLastList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();

		}
		return liste;
	}

	/**
	 * Retrieves the interventions whose attachment contains the given text,
	 * restricted to non-archived obligation types
	 */
	public static Vector<Intervention> loadList(String nameRegExp)
	{
		Vector<Intervention> liste = new Vector<Intervention>();
		String sql = "SELECT " + getAllFields() + " FROM " + table
				+ " WHERE ATTACHMENT LIKE ? AND TYPE_ID IN (SELECT ID FROM " + "EMPLOYEE_OBLIGATION_TYPE" + " WHERE ARCHIVED = 0)";

		sql += " ORDER BY TYPE_ID";

		try
		{
			Transport.ps.startOperation();
			ResultSet rs = null;
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// The text is bound as a parameter and wrapped in % for a contains match; any % or _
			// it holds still act as LIKE wildcards.
			stm.setString(1, "%" + nameRegExp + "%");
			rs = stm.executeQuery();
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête dernière obligation",
					"#EmployeeObligation.loadLastList() => %s# sql = " + sql, 1);

			while ((rs.next()))
			{

				Intervention tmp = new Intervention(rs.getInt("ID"),
						rs.getInt("TYPE_ID"), rs.getInt("VEHICLE_ID"), new Date(
								rs.getDate("DAY").getTime()), rs.getInt("KM"),
								rs.getString("PERFORMER"), rs.getFloat("MO_COST"), rs
								.getFloat("COST"), rs.getInt("STATE"), rs
								.getString("ATTACHMENT"));

				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex)
		{
			TimsLogger.warn("EmployeeObligation.loadLastList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();

		}
		return liste;
	}

}

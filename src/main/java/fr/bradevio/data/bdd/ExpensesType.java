/*
 * Maps one row of the T_FRAIS table to an expense type, with its rule fields and a list of
 * ExpensesAmount values ordered by enactment date, and keeps a static cache of the non-archived
 * types. Rows arrive either one at a time, when the load methods build a SELECT from getAllFields
 * and hand it to genericLoad, or in bulk through loadListWithAmount, which joins the amounts into
 * the same query. Writes go through update, which inserts when cle is 0 and otherwise rewrites the
 * row by key; insert then recovers the new key with loadId. compareAndUpdate applies
 * caller-supplied values, builds a change log for Tracking, saves the row when something changed
 * and then reconciles the amounts. Successful inserts, updates and deletes fire a BddEvent for the
 * table through BddTransport.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class ExpensesType extends MainElement implements MultiBoxItem {

	/**
	 * Selector values for the type argument of getMontant: FRENCH picks the French amount, and any
	 * other value picks the foreign amount.
	 */
	public static final int FRENCH = 0;
	public static final int FOREIGN = 1;
	/**
	 * Table name placed in the SELECT and INSERT text built here, in the BddEvent sent to
	 * listeners and in Tracking entries.
	 */
	public final static String	table					= "T_FRAIS";

	public static final int		SUPERIEUR				= 1;

	public static final int		INFERIEUR				= 2;
	public static final int		EGAL					= 3;

	/**
	 * Cache filled lazily by getList with non-archived types only, and shared by all callers until
	 * setList replaces it.
	 */
	private static Vector<ExpensesType> list = null;

	/**
	 * Database key; 0 means the type has not been stored yet, which update and compareAndUpdate
	 * use to choose an insert over an UPDATE.
	 */
	private int			cle						= 0;
	private String		designation				= null;
	private String		code					= null;
	/**
	 * The begin and end bounds and maxDistance start at -1 only when the no-argument constructor
	 * is used; the full constructor and genericLoad overwrite them with column values.
	 */
	private int			beginAfter				= -1;
	private int			beginBefore				= -1;
	private int			endAfter				= -1;
	private int			endBefore				= -1;
	private int			cumulService			= 0;
	private int			cumulAvant				= 0;
	private int			cumulApres				= 0;
	private int			maxDistance				= -1;
	private boolean		fromHome				= false;
	private boolean		fromCompany				= false;
	private boolean		fromAgency				= false;
	/**
	 * Amounts of this type, which getMontant and getLastEnactement read by position as sorted
	 * oldest enactment first. The no-argument constructor starts with an empty list, while the
	 * full constructor leaves it null until setMontants is called.
	 */
	private ArrayList<ExpensesAmount>	montants				= null;
	private float		montantFrance			= (float) 0.0;
	private float		montantEtranger			= (float) 0.0;
	private int			hour					= 0;
	private int			beginView				= 0;
	private int			endView					= 0;
	private boolean		fastView				= false;
	private boolean		actif					= false;
	/**
	 * Both id lists are parsed from, and written back as, ';'-joined text columns through
	 * Fonctions.vectorToString; null stands for an empty column.
	 */
	private Vector<Integer>	enabledDay				= null;
	private Vector<Integer>	quencher				= null;
	private boolean		archived				= false;
	private int			employeeTypeId			= 0;
	private int			export					= 0;

	public ExpensesType()
	{
		this.montants = new ArrayList<ExpensesAmount>();
	}

	/**
	 * Full constructor used by loadListWithAmount with one row's column values; montants is not
	 * set here, so the caller attaches the amount list afterwards with setMontants.
	 */
	public ExpensesType(final int cle, final String designation,
		final String code, final int hour, final int beginBefore,
		final int beginAfter, final int endBefore, final int endAfter,
		final int cumulService, final int cumulAvant, final int cumulApres,
		final int maxDistance, final boolean fromHome, final boolean fromCompany,
		final boolean fromAgency, final float montantFrance,
		final float montantEtranger, final int beginView, final int endView,
		final boolean fastView, final boolean actif, final String quencher,
		final String enabledDay, final int employeeTypeId, final int export,
		final boolean archive)
	{
		this.cle = cle;
		this.designation = designation;
		this.code = code;
		this.hour = hour;
		this.beginAfter = beginAfter;
		this.beginBefore = beginBefore;
		this.endAfter = endAfter;
		this.endBefore = endBefore;
		this.cumulService = cumulService;
		this.cumulAvant = cumulAvant;
		this.cumulApres = cumulApres;
		this.montantFrance = montantFrance;
		this.montantEtranger = montantEtranger;
		this.maxDistance = maxDistance;
		this.fromHome = fromHome;
		this.fromCompany = fromCompany;
		this.fromAgency = fromAgency;
		this.beginView = beginView;
		this.endView = endView;
		this.fastView = fastView;
		this.actif = actif;
		this.employeeTypeId = employeeTypeId;
		this.export = export;
		this.archived = archive;
		// Each ';'-separated piece is parsed as an int, so "2;5" gives [2, 5]; a null or empty
		// string leaves the list null, and a non-numeric piece makes Integer.parseInt throw
		// NumberFormatException.
		if (quencher != null && quencher.length() != 0)
		{
			final String[] quenchersId = quencher.split(";");
			this.quencher = new Vector<Integer>();
			for (int x = 0; x < quenchersId.length; x++)
			{
				this.quencher.add(Integer.parseInt(quenchersId[x]));
			}
		}
		if (enabledDay != null && enabledDay.length() != 0)
		{
			final String[] daysId = enabledDay.split(";");
			this.enabledDay = new Vector<Integer>();
			for (int x = 0; x < daysId.length; x++)
			{
				this.enabledDay.add(Integer.parseInt(daysId[x]));
			}
		}
	}

	/**
	 * Two types are equal when their designations are equal; key, code and every other field are
	 * ignored. The designation of this object must not be null, since equals is called on it.
	 */
	@Override
	public boolean equals(final Object o)
	{
		if (o instanceof ExpensesType)
		{
			if (this.designation.equals(((ExpensesType) o).getDesignation()) == true)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A type renders as its designation wherever it is turned into text.
	 */
	@Override
	public String toString()
	{
		return this.getDesignation();
	}

	/**
	 * Column list shared by the SELECTs and the INSERT. The order matters for insert: after the
	 * leading CLE, the 25 names line up with parameter indexes 1 to 25, and the MySQL branch drops
	 * CLE by cutting the text up to the first comma.
	 */
	private static String getAllFields()
	{
		final String expenses_fields =
			"CLE," + " DESIGNATION," + " CODE," + " HOUR,"
				+ " BEGIN_BEFORE," + " BEGIN_AFTER," + " END_BEFORE,"
				+ " END_AFTER," + " CUMUL_SERVICE," + " CUMUL_AVANT,"
				+ " CUMUL_APRES," + " MAX_DISTANCE," + " FROM_HOME,"
				+ " FROM_COMPANY," + "  FROM_AGENCY, " + "MONTANT_FRANCE,"
				+ " MONTANT_ETRANGER," + " FAST_VIEW, " + "BEGIN_VIEW,"
				+ " END_VIEW, " + " ACTIF," + " QUENCHER, "
				+ "ENABLED_DAY," + " EMPLOYEE_TYPE_ID," + " EXPORT," + " ARCHIVED";

		return expenses_fields;
	}

	/**
	 * The designation is escaped with addSlashes before being placed between quotes in the SQL
	 * text.
	 */
	public boolean loadByName(final String designation)
	{

		final String sql = "SELECT " + getAllFields() + " FROM " + table
			+ " WHERE DESIGNATION='" + BddTransport.getInstance().addSlashes(designation)
			+ "'";

		return genericLoad(sql);
	}

	/**
	 * Matches the stored CODE column, not the value getCode may derive from the designation when
	 * the column is empty.
	 */
	public boolean loadByCode(final String code)
	{

		final String sql = "SELECT " + getAllFields() + " FROM " + table
			+ " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";

		return genericLoad(sql);
	}

	/**
	 * The key is an int, so it is appended to the SQL text with no escaping.
	 */
	public boolean loadById(final int cle)
	{
		final String sql =
			"SELECT " + getAllFields() + " FROM " + table
				+ " WHERE CLE=" + cle;
		return genericLoad(sql);
	}

	/**
	 * Runs any SELECT that returns the getAllFields columns and copies the row into this object.
	 * If several rows match, each overwrites the previous one, so the last row wins; with no row
	 * the fields stay unchanged and false is returned. Amounts are reloaded through
	 * ExpensesAmount.loadList for the key just read. A lost connection shows the timeout notice
	 * and other SQL errors are logged; either way the result is false unless a row was already
	 * copied.
	 */
	public boolean genericLoad(final String sql)
	{

		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try
		{
			statement = super.getConnection().createStatement();
			rs = statement.executeQuery(sql);
			while (rs.next() == true)
			{
				TimsLogger.debug("#ExpensesType.genericLoad# Found id "
					+ rs.getInt("CLE") + " ("
					+ rs.getString("CODE") + ")");
				this.cle = rs.getInt("CLE");
				this.designation = rs.getString("DESIGNATION");
				this.code = rs.getString("CODE");
				this.hour = rs.getInt("HOUR");
				this.beginBefore = rs.getInt("BEGIN_BEFORE");
				this.beginAfter = rs.getInt("BEGIN_AFTER");
				this.endBefore = rs.getInt("END_BEFORE");
				this.endAfter = rs.getInt("END_AFTER");
				this.cumulService = rs.getInt("CUMUL_SERVICE");
				this.cumulAvant = rs.getInt("CUMUL_AVANT");
				this.cumulApres = rs.getInt("CUMUL_APRES");
				this.montantFrance = rs.getFloat("MONTANT_FRANCE");
				this.montantEtranger = rs.getFloat("MONTANT_ETRANGER");
				this.maxDistance = rs.getInt("MAX_DISTANCE");
				this.fromHome = (rs.getBoolean("FROM_HOME"));
				this.fromCompany = (rs.getBoolean("FROM_COMPANY"));
				this.fromAgency = (rs.getBoolean("FROM_AGENCY"));
				this.beginView = rs.getInt("BEGIN_VIEW");
				this.endView = rs.getInt("END_VIEW");
				this.fastView = (rs.getBoolean("FAST_VIEW"));
				this.actif = (rs.getBoolean("ACTIF"));
				this.employeeTypeId = rs.getInt("EMPLOYEE_TYPE_ID");
				this.export = rs.getInt("EXPORT");
				this.archived = rs.getBoolean("ARCHIVED");
				this.montants = ExpensesAmount.loadList(this.getCle());
				toReturn = true;
			}
		}
		catch (final CommunicationsException ex)
		{
			// CommunicationsException is caught before SQLException, its parent class, so a
			// dropped connection shows the timeout notice instead of only a log line.
			BddTransport.getInstance().showTimeout();
		}
		catch (final SQLException ex)
		{
			TimsLogger.warn("#Expense.genericLoad() # : " + ex);
		}
		finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (final SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * A key of 0 means the row was never stored, so it is inserted and receives a key; any other
	 * value rewrites the existing row with that key.
	 */
	public boolean update()
	{
		if (this.cle == 0)
		{
			return this.insert();
		}
		return this.updateValue();
	}

	/**
	 * Stores this type as a new row, sets cle from the new key, then fires a CREATE event and
	 * writes a Tracking entry from the translated 'generics.expenses' label and the designation.
	 * Returns false on any SQL error; if the error comes after executeUpdate, the row already
	 * exists in the table.
	 */
	public boolean insert()
	{
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#ExpensesType.insert()");
		try
		{

			// SGBDR defaults to mysql when unset. On Oracle the key comes from the GEN_T_FRAIS
			// sequence inside the VALUES list, so all 26 columns are named with 25 placeholders
			// after nextval.
			if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			{
				sql =
					"INSERT INTO " + table + " (" + getAllFields() + ")"
						+ " VALUES (GEN_" + table
						+ ".nextval,?,?,?,?,?,?,?,?,?,?"
						+ ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				this.statement = super.getConnection().prepareStatement(sql);
			}

			// On MySQL the CLE column is left out so the database assigns it, and
			// RETURN_GENERATED_KEYS lets loadId read the assigned value back.
			if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			{
				sql =
					"INSERT INTO " + table
						+ " ("
						+ getAllFields().substring(
							getAllFields().indexOf(",") + 1) + ")"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?" + ",?,?,?,?,?,?,?,?,?,?"
						+ ",?,?,?,?,?" + ")";
				this.statement =
					super.getConnection().prepareStatement(sql,
						Statement.RETURN_GENERATED_KEYS);
			}

			// Parameter indexes follow getAllFields without CLE, from designation at 1 to archived
			// at 25. fromHome, fromCompany, fromAgency and fastView are turned into 1 or 0 here,
			// while actif and archived are handed to the driver as booleans with an INTEGER target
			// type.
			this.statement.setObject(1, designation, Types.VARCHAR);
			this.statement.setObject(2, code, Types.VARCHAR);
			this.statement.setObject(3, hour, Types.INTEGER);
			this.statement.setObject(4, beginBefore, Types.INTEGER);
			this.statement.setObject(5, beginAfter, Types.INTEGER);
			this.statement.setObject(6, endBefore, Types.INTEGER);
			this.statement.setObject(7, endAfter, Types.INTEGER);
			this.statement.setObject(8, cumulService, Types.INTEGER);
			this.statement.setObject(9, cumulAvant, Types.INTEGER);
			this.statement.setObject(10, cumulApres, Types.INTEGER);
			this.statement.setObject(11, maxDistance, Types.INTEGER);
			this.statement.setObject(12, this.fromHome ? 1 : 0,
				Types.INTEGER);
			this.statement.setObject(13, this.fromCompany ? 1 : 0,
				Types.INTEGER);
			this.statement.setObject(14, this.fromAgency ? 1 : 0,
				Types.INTEGER);
			this.statement.setObject(15, montantFrance, Types.FLOAT);
			this.statement.setObject(16, montantEtranger, Types.FLOAT);
			this.statement.setObject(17, fastView ? 1 : 0, Types.INTEGER);
			this.statement.setObject(18, beginView, Types.INTEGER);
			this.statement.setObject(19, endView, Types.INTEGER);
			this.statement.setObject(20, actif, Types.INTEGER);
			// The id lists are stored as ';'-joined text, the format the full constructor splits
			// again when the row is loaded in bulk.
			this.statement.setObject(21,
				Fonctions.vectorToString(this.quencher, ";"), Types.VARCHAR);
			this.statement.setObject(22,
				Fonctions.vectorToString(this.enabledDay, ";"),
				Types.VARCHAR);
			this.statement.setObject(23, this.employeeTypeId, Types.INTEGER);
			this.statement.setObject(24, this.export, Types.INTEGER);
			this.statement.setObject(25, archived, Types.INTEGER);
			this.statement.executeUpdate();
			// loadId fills cle either from the generated key or from a MAX(CLE) lookup by code,
			// and returns false only when neither produced a result.
			if (loadId(this.statement) == true)
			{
				TimsLogger.debug("#ExpensesType.insert# generated key value = "
					+ this.cle);
			}
			else
			{
				TimsLogger.debug("#ExpensesType.insert# no generated key availaible");
			}

			BddTransport.getInstance().fireDBChanged(
				new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			String tracer =
				LanguageTranslator.getString("generics.expenses") + " ("
					+ this.getDesignation() + ") \n";
			// A history row is written on every successful insert, including inserts started by
			// compareAndUpdate, which then writes its own entry as well.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
				table, 0, new Date(), tracer).insert();
			statement.close(); // Close the prepared statement
			toReturn = true;
		}
		catch (final CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Rewrites every column of the row whose CLE equals this.cle with the current field values,
	 * then fires an UPDATE event. The placeholder order here differs from getAllFields, since the
	 * two amounts come before MAX_DISTANCE, so indexes must follow this SQL text rather than the
	 * order used by insert.
	 */
	private boolean updateValue()
	{
		boolean toReturn = false;
		final String sql =
			"UPDATE T_FRAIS " + "SET "
				+ " DESIGNATION=? , CODE=? , HOUR=? ,"
				+ " BEGIN_BEFORE=? , BEGIN_AFTER=? ,"
				+ " END_BEFORE=? , END_AFTER=? ," + " CUMUL_SERVICE=? ,"
				+ " CUMUL_AVANT=? , CUMUL_APRES=? ,"
				+ " MONTANT_FRANCE=? , MONTANT_ETRANGER=? ,"
				+ " MAX_DISTANCE=? , FROM_HOME=? ," + " FROM_COMPANY=? ,"
				+ " FROM_AGENCY=? , FAST_VIEW=? ," + " BEGIN_VIEW=? ,"
				+ " END_VIEW=? , ACTIF=?, "
				+ " QUENCHER=?, " + " ENABLED_DAY=?, " + " EMPLOYEE_TYPE_ID=?, "
				+ " EXPORT=?, " + " ARCHIVED=? " + " WHERE CLE=?";
		try
		{
			this.statement = super.getConnection().prepareStatement(sql);
			this.statement.setObject(1, designation, Types.VARCHAR);
			this.statement.setObject(2, code, Types.VARCHAR);
			this.statement.setObject(3, hour, Types.VARCHAR);
			this.statement.setObject(4, beginBefore, Types.INTEGER);
			this.statement.setObject(5, beginAfter, Types.INTEGER);
			this.statement.setObject(6, endBefore, Types.INTEGER);
			this.statement.setObject(7, endAfter, Types.INTEGER);
			this.statement.setObject(8, cumulService, Types.INTEGER);
			this.statement.setObject(9, cumulAvant, Types.INTEGER);
			this.statement.setObject(10, cumulApres, Types.INTEGER);
			this.statement.setObject(11, montantFrance, Types.FLOAT);
			this.statement.setObject(12, montantEtranger, Types.FLOAT);
			this.statement.setObject(13, maxDistance, Types.INTEGER);
			this.statement.setObject(14, this.fromHome ? 1 : 0,
				Types.INTEGER);
			this.statement.setObject(15, this.fromCompany ? 1 : 0,
				Types.INTEGER);
			this.statement.setObject(16, this.fromAgency ? 1 : 0,
				Types.INTEGER);
			this.statement.setObject(17, fastView ? 1 : 0, Types.INTEGER);
			this.statement.setObject(18, beginView, Types.INTEGER);
			this.statement.setObject(19, endView, Types.INTEGER);
			this.statement.setObject(20, actif, Types.INTEGER);
			this.statement.setObject(21,
				Fonctions.vectorToString(this.quencher, ";"), Types.VARCHAR);
			this.statement.setObject(22,
				Fonctions.vectorToString(this.enabledDay, ";"),
				Types.VARCHAR);
			this.statement.setObject(23, this.employeeTypeId, Types.INTEGER);
			this.statement.setObject(24, this.export, Types.INTEGER);
			this.statement.setObject(25, this.archived, Types.INTEGER);
			// The key is parameter 26, matching the WHERE clause. If no row has that key the
			// UPDATE changes nothing and true is still returned.
			this.statement.setObject(26, cle, Types.INTEGER);
			this.statement.executeUpdate();
			this.statement.close(); // Close the prepared statement
			BddTransport.getInstance().fireDBChanged(
				new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			toReturn = true;
		}
		catch (final CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The statement is closed here as well as inside the try block; under JDBC, closing an
			// already closed statement has no effect.
			if (this.statement != null)
			{
				try
				{
					this.statement.close();
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Finds the key of the row just inserted through fromStatement. On MySQL it reads the first
	 * generated key; on other databases, or when the driver returns none, it takes the highest CLE
	 * among non-archived rows with the raw code field. If that query matches nothing, MAX yields
	 * SQL NULL, getInt returns 0 and cle becomes 0 while true is still returned. The fallback
	 * reuses this.statement for its own query.
	 */
	public boolean loadId(final PreparedStatement fromStatement)
		throws SQLException
	{
		boolean retour = false;
		ResultSet rs = null;

		if (fromStatement != null
			&& System.getProperty("SGBDR", "mysql").equals("mysql"))
		{
			rs = fromStatement.getGeneratedKeys();
			if (rs.next() == false)
			{
				TimsLogger.debug("#ExpensesType.loadId# no auto generated key availaible");
			}
			else
			{
				TimsLogger.debug("#ExpensesType.loadId# auto generated key value = "
					+ rs.getInt(1));
				this.cle = rs.getInt(1);
				retour = true;
			}
			rs.close();
		}

		if (retour == true)
		{
			return retour;
		}

		// When several non-archived rows share this code, the highest key among them is taken.
		final String sql =
			"SELECT MAX(CLE) AS CLE FROM T_FRAIS" + " WHERE CODE = ?"
				+ " AND ARCHIVED=0";
		try
		{
			this.statement = super.getConnection().prepareStatement(sql);
			this.statement.setObject(1, code, Types.VARCHAR);
			rs = this.statement.executeQuery();
			while (rs.next() == true)
			{
				this.cle = rs.getInt("CLE");
				TimsLogger.debug("#ExpensesType.loadId# id found "
					+ rs.getInt("CLE"));
			}
			retour = true;
		}
		catch (final CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (final SQLException ex)
		{
			TimsLogger.warn("#ExpensesType.loadId()#  : " + ex);
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (this.statement != null)
				{
					this.statement.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (final SQLException e)
			{}
		}
		return retour;
	}

	/**
	 * Applies caller-supplied values field by field: each one that differs from the current value
	 * is set and appended to tracer as label 'old' => 'new'. Strings go through
	 * Fonctions.fieldChange, ints and booleans through !=, and the two id lists are compared as
	 * ';'-joined text. Only when tracer has grown past its header is the row inserted (cle 0) or
	 * updated and a Tracking entry written; the amounts are reconciled in every case. Returns
	 * false if the insert or update fails, otherwise the result of the amount merge.
	 */
	public boolean compareAndUpdate(final String designation,
		final String code, final int hour, final int beginBefore,
		final int beginAfter, final int endBefore, final int endAfter,
		final int cumulService, final int cumulAvant, 
		final int cumulApres, final int maxDistance, final boolean fromHome,
		final boolean fromCompany, final boolean fromAgency,
		final boolean fastView, final int beginView, final int endView,
		final boolean actif, final Vector<Integer> quencher,
		final Vector<Integer> enabledDay, final int employeeTypeId,
		final int export, final boolean archive,
		final ArrayList<ExpensesAmount> list)
	{

		// Header of the change log; comparing tracer with it later tells whether any field
		// changed. Example: if only hour goes from 8 to 9, tracer gains one line ending in '8' =>
		// '9' and the row is saved.
		String tracer =
			LanguageTranslator.getString("generics.expenses") + " n° "
				+ this.cle + " (" + this.getDesignation() + ")\n";
		if (Fonctions.fieldChange(designation, this.designation) == true)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("generics.designation")
					+ " '" + this.designation + "' => '" + designation
					+ "'\n";
			this.setDesignation(designation);
		}
		if (Fonctions.fieldChange(this.code, code) == true)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.code")
					+ " '" + this.code + "' => '" + code + "'\n";
			this.setCode(code);
		}
		if ((hour != this.hour))
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.hour")
					+ " '" + this.hour + "' => '" + hour + "'\n";
			this.setHour(hour);
		}
		if ((beginBefore != this.beginBefore))
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.begin")
					+ " '" + this.beginBefore + "' => '" + beginBefore + "'\n";
			this.setBeginBefore(beginBefore);
		}
		if (beginAfter != this.beginAfter)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.begin")
					+ " '" + this.beginAfter + "' => '" + beginAfter
					+ "'\n";
			this.setBeginAfter(beginAfter);
		}
		if (endBefore != this.endBefore)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.end") + " '"
					+ this.endBefore + "' => '" + endBefore + "'\n";
			this.setEndBefore(endBefore);
		}
		if (endAfter != this.endAfter)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.end") + " '"
					+ this.endAfter + "' => '" + endAfter + "'\n";
			this.setEndAfter(endAfter);
		}
		if (cumulService != this.cumulService)
		{
			tracer =
				tracer + LanguageTranslator.getString("expenses.totalWorked")
					+ " '" + this.cumulService + "' => '" + cumulService + "'\n";
			this.setCumulService(cumulService);
		}
		if (cumulAvant != this.cumulAvant)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.before")
					+ " '" + this.cumulAvant + "' => '" + cumulAvant + "'\n";
			this.setCumulAvant(cumulAvant);
		}
		if (cumulApres != this.cumulApres)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.after")
					+ " '" + this.cumulApres + "' => '" + cumulApres + "'\n";
			this.setCumulApres(cumulApres);
		}
		if (maxDistance != this.maxDistance)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expense.max.distance")
					+ " '" + this.maxDistance + "' => '" + maxDistance + "'\n";
			this.setMaxDistance(maxDistance);
		}
		if (fromHome != this.fromHome)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expense.from.home") + " '"
					+ this.fromHome + "' => '" + fromHome + "'\n";
			this.setFromHome(fromHome);
		}
		if (fromCompany != this.fromCompany)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expense.from.company")
					+ " '" + this.fromCompany + "' => '" + fromCompany
					+ "'\n";
			this.setFromCompany(fromCompany);
		}
		if (fromAgency != this.fromAgency)
		{
			tracer =
				tracer
					+ LanguageTranslator
						.getString("expense.fromrom.agency")
					+ " '" + this.fromAgency + "' => '" + fromAgency
					+ "'\n";
			this.setFromAgency(fromAgency);
		}
		if (fastView != this.fastView)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expenses.fastView") + " '"
					+ this.fastView + "' => '" + fastView + "'\n";
			this.setFastView(fastView);
		}
		if (beginView != this.beginView)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expenses.beginView") + " '"
					+ this.beginView + "' => '" + beginView + "'\n";
			this.setBeginView(beginView);
		}
		if (endView != this.endView)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expenses.endView") + " '"
					+ this.endView + "' => '" + endView + "'\n";
			this.setEndView(endView);
		}
		if (actif != this.actif)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.active")
					+ " '" + this.actif + "' => '" + actif + "'\n";
			this.setActif(actif);
		}
		if (employeeTypeId != this.employeeTypeId)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("generics.employeeTypeId")
					+ " '" + this.employeeTypeId + "' => '" + employeeTypeId
					+ "'\n";
			this.setEmployeeTypeId(employeeTypeId);
		}
		if (export != this.export)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.export")
					+ " '" + this.export + "' => '" + export + "'\n";
			this.setExport(export);
		}
		if (archive != this.archived)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.archive")
					+ " '" + this.archived + "' => '" + archive + "'\n";
			this.setArchived(archive);
		}
		// The lists are compared through their ';'-joined text rather than element by element.
		if (Fonctions.fieldChange(
			Fonctions.vectorToString(quencher, ";"),
			Fonctions.vectorToString(this.quencher, ";")) == true)
		{
			tracer =
				tracer
					+ LanguageTranslator.getString("expenses.quencher") + " '"
					+ Fonctions.vectorToString(this.quencher, ";") + "' => '"
					+ Fonctions.vectorToString(quencher, ";") + "'\n";
			this.setQuencher(quencher);
		}
		if (Fonctions.fieldChange(
			Fonctions.vectorToString(enabledDay, ";"),
			Fonctions.vectorToString(this.enabledDay, ";")) == true)
		{
			tracer =
				tracer + LanguageTranslator.getString("generics.code")
					+ " '" + Fonctions.vectorToString(this.enabledDay, ";")
					+ "' => '" + Fonctions.vectorToString(enabledDay, ";")
					+ "'\n";
			this.setEnabledDay(enabledDay);
		}
		// The header is rebuilt with the current designation; if the designation changed, tracer
		// already holds a change line for it, so the test still finds a difference.
		if (tracer.equals(LanguageTranslator.getString("generics.expenses")
			+ " n° " + this.cle + " (" + this.getDesignation() + ")\n") == false)
		{
			
//		Si l'ID n'existe pas, on fait l'insertion
			if (this.cle == 0)
			{
				// Enregistrement du nouveau frais
				TimsLogger.debug("#ExpenseType# on insère le nouveau frais");
				
				// Insertion du nouvel Expenses
				if (this.insert() == false) return false;
				
				// A new type ends up with two history rows: the one written inside insert and this
				// one, which lists the changed fields.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
						table, 0, new Date(), tracer).insert();
			}
			else
			{
				// Mise à jour d'un Expenses existant
				TimsLogger.debug("#ExpenseType# on met à jour le frais "
						+ this.cle);
				
				if (this.updateValue() == false) return false; 
				// An existing type gets its history row only here, since updateValue writes none.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
						table, 2, new Date(), tracer).insert();
			}
		}
		else
		{
			TimsLogger.debug("#ExpenseType# no changes before amount");
		}
		// Amounts are reconciled even when no field changed, and only after any insert, so cle is
		// set before new amounts are tied to this type.
		return compareAndupdateExpensesAmount(list);
	}

	/**
	 * Merges the given amounts into montants by id: a matching id updates the stored amount
	 * through its own compareAndUpdate, while an unmatched one is tied to this type's key,
	 * inserted and appended. Entries of montants that are absent from the input stay as they are.
	 * A null input returns true with nothing to merge; otherwise the result is false only when an
	 * update of an existing amount fails.
	 */
	public boolean compareAndupdateExpensesAmount(
		final ArrayList<ExpensesAmount> list)
	{

		if (list == null)
		{
			return true;
		}
		TimsLogger.debug("ExpensesType.compareAndupdateExpensesAmount# "
			+ list.size() + " montants à mettre à jour");
		boolean toReturn = true;

		// Iteration sur la liste des montants en entree
		for (final ExpensesAmount toUpdate : list)
		{
			boolean found = false;
			// On recherche dans la liste existante del'objet
			if (montants != null)
			{
				for (final ExpensesAmount original : montants)
				{
					if (original.getId() == toUpdate.getId())
					{
						found = true;

						// Si le montant est trouvé, on met à jour
						if (original.compareAndUpdate(toUpdate.getEnacted(),
							toUpdate.getFrenchAmount(),
							toUpdate.getForeignAmount()) == false)
						{
							toReturn = false;
						}
						break;
					}
				}
			}
			// On ajoute le nouveau montant à la liste
			if (found == false)
			{
				toUpdate.setExpenseTypeId(this.cle);
				toUpdate.insert();
				montants.add(toUpdate);
			}
		}
		// The list is re-sorted by ExpensesAmount's natural order after appending, since
		// getMontant and getLastEnactement read it by position.
		Collections.sort(montants);
		for (final ExpensesAmount toInsert : montants)
		{
			TimsLogger.debug("#ExpensesType.compareAndUpdateAmount# montant "
				+ toInsert.getEnacted() + " " + toInsert.getFrenchAmount()
				+ " " + toInsert.getForeignAmount());
		}
		return toReturn;
	}

	/**
	 * Deletes the row with this key and fires a DELETE event; because the method returns nothing,
	 * failures show only as the timeout notice or a stack trace.
	 */
	public void delete()
	{

		final String sql = "DELETE FROM T_FRAIS WHERE CLE=?";

		try
		{
			this.statement = super.getConnection().prepareStatement(sql);
			this.statement.setObject(1, cle, Types.INTEGER);
			this.statement.executeUpdate();
			this.statement.close(); // Close the prepared statement
			BddTransport.getInstance().fireDBChanged(
				new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		}
		catch (final CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
	}

	public boolean isActif()
	{
		return actif;
	}

	public void setActif(final boolean actif)
	{
		this.actif = actif;
	}

	public int getCle()
	{
		return cle;
	}

	public void setCle(final int cle)
	{
		this.cle = cle;
	}

	public int getCumulApres()
	{
		return cumulApres;
	}

	public void setCumulApres(final int cumulApres)
	{
		this.cumulApres = cumulApres;
	}

	public int getCumulAvant()
	{
		return cumulAvant;
	}

	public void setCumulAvant(final int cumulAvant)
	{
		this.cumulAvant = cumulAvant;
	}

	public int getCumulService()
	{
		return cumulService;
	}

	public void setCumulService(final int cumulService)
	{
		this.cumulService = cumulService;
	}

	public int getMaxDistance()
	{
		return maxDistance;
	}

	public void setMaxDistance(final int maxDistance)
	{
		this.maxDistance = maxDistance;
	}

	public boolean isFromHome()
	{
		return fromHome;
	}

	public void setFromHome(final boolean fromHome)
	{
		this.fromHome = fromHome;
	}

	public boolean isFromCompany()
	{
		return fromCompany;
	}

	public void setFromCompany(final boolean fromCompany)
	{
		this.fromCompany = fromCompany;
	}

	public boolean isFromAgency()
	{
		return this.fromAgency;
	}

	public void setFromAgency(final boolean fromAgency)
	{
		this.fromAgency = fromAgency;
	}

	public String getDesignation()
	{
		return designation;
	}

	public void setDesignation(final String designation)
	{
		this.designation = designation;
	}

	public int getBeginAfter()
	{
		return beginAfter;
	}

	public void setBeginAfter(final int beginAfter)
	{
		this.beginAfter = beginAfter;
	}

	public int getBeginBefore()
	{
		return beginBefore;
	}

	public void setBeginBefore(final int beginBefore)
	{
		this.beginBefore = beginBefore;
	}

	public int getEndAfter()
	{
		return endAfter;
	}

	public void setEndAfter(final int endAfter)
	{
		this.endAfter = endAfter;
	}

	public int getEndBefore()
	{
		return endBefore;
	}

	public void setEndBefore(final int endBefore)
	{
		this.endBefore = endBefore;
	}

	public ArrayList<ExpensesAmount> getMontants()
	{
		return montants;
	}

	public void setMontants(final ArrayList<ExpensesAmount> montants)
	{
		this.montants = montants;
	}

	/**
	 * Returns the amount in force at date, or at the current time when date is null. Walking the
	 * list oldest first, it keeps the amount of the last entry not enacted after the date and
	 * stops at the first later one. Example: an amount of 10.0 enacted before the date and 12.0
	 * enacted after it give 10.0; a date earlier than every enactment gives 0, as does a null or
	 * empty list.
	 */
	public float getMontant(final Date date, final int type)
	{
		float amountToReturn = 0;
		Date dateFrais = date;
		if (dateFrais == null)
		{
			dateFrais = new Date();
		}
		if (this.getMontants() == null)
		{
			return 0;
		}
		for (final ExpensesAmount expenseAmount : this.getMontants())
		{
			// The stop relies on ascending order; an enactment exactly equal to the date still
			// counts, since after is a strict test.
			if (expenseAmount.getEnacted().after(dateFrais))
			{
				break;
			}
			amountToReturn =
				(type == FRENCH ? expenseAmount.getFrenchAmount()
					: expenseAmount.getForeignAmount());
		}
		return amountToReturn;
	}

	/**
	 * The last element is the newest enactment only while the list is sorted oldest first; null is
	 * returned when there are no amounts.
	 */
	public Date getLastEnactement()
	{
		if (this.getMontants() == null || this.getMontants().size() == 0)
		{
			return null;
		}
		return this.getMontants().get(this.getMontants().size() - 1)
			.getEnacted();
	}

	public int getBeginView()
	{
		return beginView;
	}

	public void setBeginView(final int beginView)
	{
		this.beginView = beginView;
	}

	public int getEndView()
	{
		return endView;
	}

	public void setEndView(final int endView)
	{
		this.endView = endView;
	}

	public boolean isFastView()
	{
		return fastView;
	}

	public void setFastView(final boolean fastView)
	{
		this.fastView = fastView;
	}

	public Vector<Integer> getEnabledDay()
	{
		return enabledDay;
	}

	public void setEnabledDay(final Vector<Integer> enabledDay)
	{
		this.enabledDay = enabledDay;
	}

	/**
	 * When no code is stored, it is built from the upper-cased first letters of the designation.
	 * insert, updateValue and loadId use the raw field instead, which may be null or empty.
	 */
	public String getCode()
	{
		if (code == null || code.equals(""))
		{
			return Fonctions.getFirstLetters(designation).toUpperCase();
		}
		return code;
	}

	public void setCode(final String code)
	{
		this.code = code;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(final int hour)
	{
		this.hour = hour;
	}

	/**
	 * The list is created on first use, since a type whose ENABLED_DAY column was empty has none.
	 */
	public void addEnabledDay(final int dayId)
	{
		if (this.enabledDay == null)
		{
			this.enabledDay = new Vector<Integer>();
		}
		this.enabledDay.add(dayId);
	}

	public Vector<Integer> getQuencher()
	{
		return quencher;
	}

	public void setQuencher(final Vector<Integer> quencher)
	{
		this.quencher = quencher;
	}

	/**
	 * The list is created on first use, since a type whose QUENCHER column was empty has none.
	 */
	public void addQuencher(final int quencherId)
	{
		if (this.quencher == null)
		{
			this.quencher = new Vector<Integer>();
		}
		this.quencher.add(quencherId);
	}

	public int getEmployeeTypeId()
	{
		return employeeTypeId;
	}

	public void setEmployeeTypeId(final int employeeTypeId)
	{
		this.employeeTypeId = employeeTypeId;
	}

	public int getExport()
	{
		return export;
	}

	public void setExport(final int export)
	{
		this.export = export;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(final boolean archive)
	{
		this.archived = archive;
	}

	/**
	 * Loads every type with the given archived state, together with its amounts, in one LEFT JOIN
	 * query that returns one row per amount. Types are ordered by HOUR when the expense.hourOrder
	 * property is "1" and by DESIGNATION otherwise, then by CLE and ENACTED, so the rows of one
	 * type are adjacent and its amounts come oldest first. Example: rows (CLE 4, amount A), (CLE
	 * 4, amount B), (CLE 9, no amount) give two types, the first holding [A, B] and the second an
	 * empty list. On an error the types read so far are returned.
	 */
	public static Vector<ExpensesType> loadListWithAmount(final boolean archive)
	{
		final Vector<ExpensesType> liste = new Vector<ExpensesType>();
		final String sql =
			"SELECT " + getAllFields()
				+ ", a.ID, ENACTED, FRENCH_AMOUNT, FOREIGN_AMOUNT"
				+ " FROM " + table + " f" + " LEFT JOIN "
				+ "expense_amount" + " a" + " ON f.cle=a.expense_type_id"
				+ " WHERE ARCHIVED = " + (archive ? "1" : "0")
				+ " ORDER BY " + ((System.getProperty("expense.hourOrder", "0").equals("1"))?"HOUR":"DESIGNATION") + ", CLE, ENACTED";
		TimsLogger.debug(System.getProperty("expense.hourOrder", "0")+" : "+sql);
		try
		{
			ResultSet rs = null;
			final Statement stm = getConnection().createStatement();
			// Starts at 0, the key of an unsaved type, so the first row with a stored key opens a
			// new type.
			int currentId = 0;
			ArrayList<ExpensesAmount> amountList = null;
			rs = stm.executeQuery(sql);
			while (rs.next() == true)
			{
				// One row per amount: start a new expense type when the key changes
				if (currentId != rs.getInt("CLE"))
				{
					// Flag columns are read as int and compared with 1 here, whereas ARCHIVED here
					// and all flags in genericLoad are read with getBoolean.
					final ExpensesType tmp =
						new ExpensesType(rs.getInt("CLE"),
							rs.getString("DESIGNATION"),
							rs.getString("CODE"), rs
								.getInt("HOUR"),
							rs.getInt("BEGIN_BEFORE"),
							rs.getInt("BEGIN_AFTER"),
							rs.getInt("END_BEFORE"),
							rs.getInt("END_AFTER"),
							rs.getInt("CUMUL_SERVICE"),
							rs.getInt("CUMUL_AVANT"),
							rs.getInt("CUMUL_APRES"),
							rs.getInt("MAX_DISTANCE"),
							rs.getInt("FROM_HOME") == 1,
							rs.getInt("FROM_COMPANY") == 1,
							rs.getInt("FROM_AGENCY") == 1,
							rs.getFloat("MONTANT_FRANCE"),
							rs.getFloat("MONTANT_ETRANGER"),
							rs.getInt("BEGIN_VIEW"),
							rs.getInt("END_VIEW"),
							rs.getInt("FAST_VIEW") == 1,
							rs.getInt("ACTIF") == 1,
							rs.getString("QUENCHER"),
							rs.getString("ENABLED_DAY"),
							rs.getInt("EMPLOYEE_TYPE_ID"),
							rs.getInt("EXPORT"),
							rs.getBoolean("ARCHIVED"));
					liste.add(tmp);
					// amountList keeps a reference to the list now attached to the type, so the
					// amount rows that follow for the same key are added directly to it.
					amountList = new ArrayList<ExpensesAmount>();
					tmp.setMontants(amountList);
					currentId = rs.getInt("CLE");
				}
				// For an expense type with no amount row the LEFT JOIN still yields one row whose
				// amount columns are SQL NULL. Such a row adds no amount, so the type keeps an
				// empty amount list.
				if (rs.getObject("a.ID") != null)
					amountList.add(new ExpensesAmount(rs.getInt("a.ID"),
						rs.getInt("CLE"), rs
							.getDate("ENACTED"), rs
							.getFloat("FRENCH_AMOUNT"),
						rs.getFloat("FOREIGN_AMOUNT")));
			}
			rs.close();
			stm.close();
		}
		catch (final CommunicationsException ex)
		{
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (final Exception ex)
		{
			TimsLogger.warn("ExpensesType.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		for (final ExpensesType tmp : liste)
		{
			TimsLogger.debug(tmp.print());
		}
		return liste;
	}

	/**
	 * One-line summary for the debug log: designation and code, then, when actif is set, either
	 * the cumul settings if cumulService is non-zero or the begin and end bounds; otherwise 'auto
	 * is off'.
	 */
	public String print()
	{
		return this.getDesignation()
			+ " ("
			+ this.getCode()
			+ "), "
			+ (this.isActif() ? " auto is on "
				+ (this.getCumulService() != 0 ? "cumul "
					+ this.getCumulService() + " entre "
					+ this.getCumulApres() + " et " + this.getCumulAvant()
					: "amplitude, debut " + this.getBeginAfter() + " "
						+ this.getBeginBefore() + ", fin "
						+ this.getEndAfter() + " " + this.getEndBefore())
				: "auto is off");
	}

	/**
	 * Returns the cached non-archived types; the database is queried only on the first call or
	 * after setList(null), and archived types never appear here.
	 */
	public static Vector<ExpensesType> getList()
	{
		if (list == null)
		{
			list = loadListWithAmount(false);
		}
		return list;
	}

	/**
	 * Replaces the shared cache for every caller; passing null makes the next getList reload from
	 * the database.
	 */
	public static void setList(final Vector<ExpensesType> list)
	{
		ExpensesType.list = list;
	}

	/**
	 * Linear search of the cache by key. ExpensesNotFoundException is thrown when the key is
	 * absent, which covers archived types and rows stored after the cache was filled.
	 */
	public static ExpensesType getExpenses(final int idExpenses)
		throws ExpensesNotFoundException
	{
		for (final ExpensesType tmp : getList())
		{
			if (tmp.getCle() == idExpenses)
			{
				return tmp;
			}
		}
		throw new ExpensesNotFoundException();
	}

	/**
	 * Returns the same value as getCle, under the name the overridden getId requires.
	 */
	@Override
	public int getId()
	{
		return cle;
	}
}

/*
 * Maps one row of the ACCIDENT table to an object and moves it to and from the database through
 * JDBC. The row holds the accident's identification, the parties involved, the garage stay, the
 * cost figures and the status flags. Loading runs a SELECT over the columns from getAllFields and
 * copies each column into a field. Saving goes through update, which inserts while id is still 0
 * and otherwise rewrites every column by id. compareAndUpdate applies a full set of new values,
 * builds a translated change trace, saves, and writes a Tracking row. Static loadList overloads
 * build WHERE clauses, and a static Vector cache backs getList and getAccident.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class Accident extends MainElement {

  /**
   * Table name used in the SQL built here, in the BddEvent notifications fired after each write,
   * and in the Tracking rows written by compareAndUpdate.
   */
  public static final String table = "ACCIDENT";
  /**
   * Static cache shared by all callers: null means not loaded yet, getList fills it on first use,
   * and setList replaces it; nothing in insert, updateValue or delete refreshes it.
   */
  private static Vector<Accident> list = null;
  /**
   * Three translated labels, read once when the class is initialised; a language change made after
   * that does not alter them.
   */
  public static String[] TYPE_WORDING = { LanguageTranslator.getString("accident.knownThirdParty"),
      LanguageTranslator.getString("accident.unknownThirdParty"), LanguageTranslator.getString("accident.noThirdParty") };
  /**
   * Three translated responsibility labels, also fixed once at class initialisation.
   */
  public static String[] RESPONSABILITY_WORDING = { LanguageTranslator.getString("accident.0"),
      LanguageTranslator.getString("accident.50"), LanguageTranslator.getString("accident.100") };

  
  /**
   * Zero means the record has not been stored yet, so update() inserts instead of updating; insert
   * sets it from the generated key or from loadId.
   */
  private int id = 0;
  private String identificationNumber = null;
  private String insuranceNumber = null;
  private int agencyId = 0;
  private int driverId = 0;
  private int vehicleId = 0;
  /**
   * Declared as java.util.Date but filled with a java.sql.Timestamp on load, so the time of day is
   * kept; writes convert it back to a Timestamp.
   */
  private Date day = null;
  private String place = null;
  private int type = 0;
  private boolean injury = false;
  private boolean steal = false;
  private String description = null;
  private boolean bigDamages = false;
  private int responsability = 0;
  private boolean inTraffic = false;

  /**
   * These three start as empty strings, but loading stores whatever getString returns, which is
   * null for an SQL NULL column.
   */
  private String insuranceType = "";
  private String conventionType = "";
  private String insuranceCode = "";

  private int garageId = 0;
  private Date garageIn = null;
  private Date garageOut = null;
  private boolean towing = false;

  /**
   * All amounts are stored as float and written with Types.FLOAT; none is computed here, so
   * totalCost and totalInsurance are saved exactly as set.
   */
  private float rcCost = 0;
  private float rcExcess = 0;
  private float insuranceRecourse = 0;
  private float companyRecourse = 0;
  private float damageExcess = 0;
  private float VAT = 0;
  private float dilapidation = 0;
  private float selfInsurance = 0;
  private float expertCost = 0;
  private float fixingCost = 0;
  private float companyFixingCost = 0;
  private float locationDebt = 0;
  private float companyLocationDebt = 0;
  private float guarding = 0;
  private float totalCost = 0;
  private float totalInsurance = 0;

  /**
   * Stored as 1 or 0 in the OPENED column, as are the other boolean fields.
   */
  private boolean opened = false;

  /**
   * The three child lists start null and are loaded lazily by their getters for the current id;
   * once loaded they are kept, so a later id change does not reload them.
   */
  private Vector<Injured> injuried = null;
  private Vector<Repairing> repairing = null;
  private Vector<AccidentAction> accidentAction = null;

  // --------------------------------------------
  // PUBLIC METHODS
  // --------------------------------------------
  

  @Override
  public boolean equals(Object o) {
    // Two records are equal when their identification numbers match, whatever their ids. An object
    // whose number is null equals nothing.
    if (o instanceof Accident && identificationNumber != null
        && identificationNumber.equals(((Accident) o).getIdentificationNumber()))
      return true;
    return false;
  }

  /**
   * Returns null when no identification number has been set or loaded.
   */
  @Override
  public String toString() {
    return getIdentificationNumber();
  }

  /**
   * Builds the SQL as a literal rather than a bound parameter, so the value is escaped first.
   * Example: O'Brien becomes O''Brien; on MySQL a single backslash also becomes two. A null
   * argument is left as is, and the concatenation then writes the text null between the quotes.
   */
  public boolean loadByIdentificationNumber(String identificationNumber) {
    // escape the value so it cannot break out of the SQL literal
    String escaped = identificationNumber;
    if (escaped != null) {
      // The backslash step runs when SGBDR is mysql or unset, because MySQL string literals treat
      // a backslash as an escape character by default; quote doubling runs for every database.
      if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
        escaped = escaped.replace("\\", "\\\\");
      }
      escaped = escaped.replace("'", "''");
    }
    String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE IDENTIFICATION_NUMBER='"
        + escaped + "'";
    // True only when at least one row matched; otherwise the fields keep their previous values.
    return genericLoad(sql);
  }

  public boolean loadById(int cle) {
    // The key is an int, so concatenating it cannot change the shape of the query.
    String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
    return genericLoad(sql);
  }

  /**
   * Runs any query that selects the getAllFields columns and copies each returned row into this
   * object. With several rows, the last row wins; with none, nothing changes and false is
   * returned. A connection failure shows the timeout notice, other SQL errors are logged, and both
   * return false.
   */
  public boolean genericLoad(String sql) {
    boolean toReturn = false;
    ResultSet rs = null;
    Statement statement = null;
    try {
      statement = getConnection().createStatement();
      rs = statement.executeQuery(sql);
      TimsLogger.debug("#Accident.genericLoad# sql " + sql);
      // toReturn is set inside the loop, so it becomes true only once a row has actually been
      // read.
      while (rs.next()) {
        TimsLogger.debug("#Accident.genericLoad# Found id " + rs.getInt("ID"));
        id = rs.getInt("ID");
        identificationNumber = rs.getString("IDENTIFICATION_NUMBER");
        insuranceNumber = rs.getString("INSURANCE_NUMBER");
        agencyId = rs.getInt("AGENCY_ID");
        driverId = rs.getInt("DRIVER_ID");
        vehicleId = rs.getInt("VEHICLE_ID");
        // getTimestamp keeps the time of day, as loadList does when reading the same columns.
        day = rs.getTimestamp("DAY");
        place = rs.getString("PLACE");
        type = rs.getInt("TYPE");
        // Booleans are stored as integers: only 1 gives true, while 0, any other value, and NULL
        // (which getInt returns as 0) give false.
        injury = (rs.getInt("INJURY") == 1) ? true : false;
        steal = (rs.getInt("STEAL") == 1) ? true : false;
        description = rs.getString("DESCRIPTION");
        bigDamages = (rs.getInt("BIG_DAMAGES") == 1) ? true : false;
        responsability = rs.getInt("RESPONSABILITY");

        garageId = rs.getInt("GARAGE_ID");
        garageIn = rs.getTimestamp("GARAGE_IN");
        garageOut = rs.getTimestamp("GARAGE_OUT");
        towing = (rs.getInt("TOWING") == 1) ? true : false;

        // getFloat returns 0 for an SQL NULL, so an empty amount column loads as 0 rather than
        // failing.
        rcCost = rs.getFloat("RC_COST");
        rcExcess = rs.getFloat("RC_EXCESS");
        insuranceRecourse = rs.getFloat("INSURANCE_RECOURSE");
        companyRecourse = rs.getFloat("COMPANY_RECOURSE");
        damageExcess = rs.getFloat("DAMAGE_EXCESS");
        VAT = rs.getFloat("VAT");
        dilapidation = rs.getFloat("DILAPIDATION");
        selfInsurance = rs.getFloat("SELF_INSURANCE");
        expertCost = rs.getFloat("EXPERT_COST");
        fixingCost = rs.getFloat("FIXING_COST");
        companyFixingCost = rs.getFloat("COMPANY_FIXING_COST");
        locationDebt = rs.getFloat("LOCATION_DEBT");
        companyLocationDebt = rs.getFloat("COMPANY_LOCATION_DEBT");
        guarding = rs.getFloat("GUARDING");
        guarding = rs.getFloat("GUARDING");

        totalCost = rs.getFloat("TOTAL_COST");
        totalInsurance = rs.getFloat("TOTAL_INSURANCE");

        opened = (rs.getInt("OPENED") == 1) ? true : false;
        inTraffic = (rs.getInt("IN_TRAFFIC") == 1) ? true : false;
        insuranceType = rs.getString("INSURANCE_TYPE");
        conventionType = rs.getString("CONVENTION_TYPE");
        insuranceCode = rs.getString("INSURANCE_CODE");

        toReturn = true;
      }

    } catch (CommunicationsException ex) {
      // Caught before SQLException, so a lost connection takes the timeout path instead of being
      // logged as an ordinary SQL error.
      BddTransport.getInstance().showTimeout();
    } catch (SQLException ex) {
      TimsLogger.error("#Accident.genericLoad() # sql = " + sql + " => " + ex.getMessage());
    } finally {
      // The ResultSet and Statement are closed on every path, including after an exception; close
      // errors are only printed.
      try {
        if (statement != null) {
          statement.close();
        }
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
    return toReturn;
  }

  public boolean update() {
    // Example: a new Accident has id 0, so the first update() inserts and sets id, and a second
    // update() on the same object goes to updateValue.
    if (id == 0) {
      return insert();
    }
    return updateValue();
  }

  /**
   * Prepares the INSERT in the statement field, which is shared with updateValue and delete.
   * Parameters 1 to 38 follow the getAllFields column order after ID, so adding a column means
   * changing getAllFields, both VALUES lists, the setters here and in updateValue, genericLoad and
   * loadList together.
   */
  public boolean insert() {
    boolean toReturn = false;
    String sql = "";
    TimsLogger.debug("#Accident.insert()");
    try {
      // On Oracle, the ID column stays in the list and is filled from the GEN_ACCIDENT sequence,
      // so only the other 38 columns take placeholders.
      if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
        sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (" + "GEN_" + table
            + ".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        statement = getConnection().prepareStatement(sql);
      }
      if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
        // On MySQL, everything up to the first comma is cut off, which removes ID because
        // getAllFields lists it first. The database assigns the key, and RETURN_GENERATED_KEYS
        // asks the driver to return it.
        sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      }

      // setObject with an explicit SQL type sends typed NULLs for null strings instead of failing
      // on them.
      statement.setObject(1, identificationNumber, Types.VARCHAR);
      statement.setObject(2, insuranceNumber, Types.VARCHAR);
      statement.setObject(3, agencyId, Types.INTEGER);
      statement.setObject(4, driverId, Types.INTEGER);
      statement.setObject(5, vehicleId, Types.INTEGER);
      // The Date is converted to a Timestamp so the time of day is stored; a null date becomes SQL
      // NULL.
      statement.setTimestamp(6, day == null ? null : new Timestamp(day.getTime()));
      statement.setObject(7, place, Types.VARCHAR);
      statement.setObject(8, type, Types.INTEGER);
      // Booleans are written as 1 or 0, matching the == 1 test used when reading.
      statement.setObject(9, injury ? 1 : 0, Types.INTEGER);
      statement.setObject(10, steal ? 1 : 0, Types.INTEGER);
      statement.setObject(11, description, Types.VARCHAR);
      statement.setObject(12, bigDamages ? 1 : 0, Types.INTEGER);
      statement.setObject(13, responsability, Types.INTEGER);

      statement.setObject(14, garageId, Types.INTEGER);
      statement.setTimestamp(15, garageIn == null ? null : new Timestamp(garageIn.getTime()));
      statement.setTimestamp(16, garageOut == null ? null : new Timestamp(garageOut.getTime()));
      statement.setObject(17, towing ? 1 : 0, Types.INTEGER);

      statement.setObject(18, rcCost, Types.FLOAT);
      statement.setObject(19, rcExcess, Types.FLOAT);
      statement.setObject(20, insuranceRecourse, Types.FLOAT);
      statement.setObject(21, companyRecourse, Types.FLOAT);
      statement.setObject(22, damageExcess, Types.FLOAT);
      statement.setObject(23, VAT, Types.FLOAT);
      statement.setObject(24, dilapidation, Types.FLOAT);
      statement.setObject(25, selfInsurance, Types.FLOAT);
      statement.setObject(26, expertCost, Types.FLOAT);
      statement.setObject(27, fixingCost, Types.FLOAT);
      statement.setObject(28, companyFixingCost, Types.FLOAT);
      statement.setObject(29, locationDebt, Types.FLOAT);
      statement.setObject(30, companyLocationDebt, Types.FLOAT);
      statement.setObject(31, guarding, Types.FLOAT);
      statement.setObject(32, totalCost, Types.FLOAT);
      statement.setObject(33, totalInsurance, Types.FLOAT);

      statement.setObject(34, opened ? 1 : 0, Types.INTEGER);
      statement.setObject(35, inTraffic ? 1 : 0, Types.INTEGER);
      statement.setObject(36, insuranceType, Types.VARCHAR);
      statement.setObject(37, conventionType, Types.VARCHAR);
      statement.setObject(38, insuranceCode, Types.VARCHAR);

      statement.executeUpdate();

      // Generated keys are only requested on MySQL, so only that branch reads them.
      if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
        ResultSet rs = statement.getGeneratedKeys();
        if (rs.next() == false) {
          TimsLogger.info("#Accident.insert# no auto generated key availaible");
        } else {
          TimsLogger.debug("#Accident.insert# auto generated key value = " + rs.getInt(1));
          id = rs.getInt(1);
        }
        rs.close();
      }

      // Fallback when no key came back, as on Oracle: loadId looks up the highest ID for this
      // identification number. Example: rows numbered A-12 with ids 5 and 9 give id 9.
      if (id == 0) {
        if (loadId()) {
          TimsLogger.debug("#Accident.insert# generated key value = " + id);
        } else {
          TimsLogger.info("#Accident.insert# no generated key availaible");
        }
      }
      // The CREATE event and the true result follow a successful executeUpdate even if the id
      // lookup failed and id is still 0.
      BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
      toReturn = true;
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
    return toReturn;
  }

  /**
   * Sets id to MAX(ID) among rows with this identification number, using a bound parameter. The
   * aggregate always returns one row; when nothing matches, MAX is NULL and getInt yields 0, so id
   * is reset to 0. True means only that the query ran.
   */
  public boolean loadId() {
    boolean retour = false;
    ResultSet rs = null;
    String sql = "SELECT MAX(ID) AS ID FROM ACCIDENT WHERE IDENTIFICATION_NUMBER = ?";
    PreparedStatement statement = null;
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, identificationNumber, Types.VARCHAR);
      rs = statement.executeQuery();
      while (rs.next()) {
        id = rs.getInt("ID");
      }
      retour = true;
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException ex) {
      TimsLogger.error("#Accident.loadId()#  sql = " + sql + " => " + ex.getMessage());
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {
      }
    }
    return retour;
  }

  /**
   * Rewrites all 38 data columns of the row whose ID equals the current id, whether or not they
   * changed. If no row has that id, the update affects nothing, yet true is still returned and the
   * UPDATE event still fired.
   */
  public boolean updateValue() {
    boolean toReturn = false;
    String sql = "UPDATE ACCIDENT SET " + " IDENTIFICATION_NUMBER=? , INSURANCE_NUMBER=? , AGENCY_ID=? , DRIVER_ID=? , VEHICLE_ID=? , DAY=? , PLACE=? , TYPE=? , INJURY=? , STEAL=? , DESCRIPTION=? "
        + ", BIG_DAMAGES=? , RESPONSABILITY=? " + ", GARAGE_ID=? , GARAGE_IN=? , GARAGE_OUT=? , TOWING=? "
        + ", RC_COST=? , RC_EXCESS=? , INSURANCE_RECOURSE=? , COMPANY_RECOURSE=? , DAMAGE_EXCESS=? , VAT=? "
        + ", DILAPIDATION=? , SELF_INSURANCE=? , EXPERT_COST=? , FIXING_COST=? , COMPANY_FIXING_COST=? , LOCATION_DEBT=? , COMPANY_LOCATION_DEBT=? , GUARDING=? "
        + ", TOTAL_COST=? , TOTAL_INSURANCE=? " + ", OPENED=? , IN_TRAFFIC=? , INSURANCE_TYPE=? , CONVENTION_TYPE=? , INSURANCE_CODE=? "
        + " WHERE ID=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, identificationNumber, Types.VARCHAR);
      statement.setObject(2, insuranceNumber, Types.VARCHAR);
      statement.setObject(3, agencyId, Types.INTEGER);
      statement.setObject(4, driverId, Types.INTEGER);
      statement.setObject(5, vehicleId, Types.INTEGER);
      statement.setTimestamp(6, day == null ? null : new Timestamp(day.getTime()));
      statement.setObject(7, place, Types.VARCHAR);
      statement.setObject(8, type, Types.INTEGER);

      statement.setObject(9, injury ? 1 : 0, Types.INTEGER);
      statement.setObject(10, steal ? 1 : 0, Types.INTEGER);
      statement.setObject(11, description, Types.VARCHAR);
      statement.setObject(12, bigDamages ? 1 : 0, Types.INTEGER);
      statement.setObject(13, responsability, Types.INTEGER);

      statement.setObject(14, garageId, Types.INTEGER);
      statement.setTimestamp(15, garageIn == null ? null : new Timestamp(garageIn.getTime()));
      statement.setTimestamp(16, garageOut == null ? null : new Timestamp(garageOut.getTime()));
      statement.setObject(17, towing ? 1 : 0, Types.INTEGER);
      statement.setObject(18, rcCost, Types.FLOAT);
      statement.setObject(19, rcExcess, Types.FLOAT);
      statement.setObject(20, insuranceRecourse, Types.FLOAT);
      statement.setObject(21, companyRecourse, Types.FLOAT);
      statement.setObject(22, damageExcess, Types.FLOAT);
      statement.setObject(23, VAT, Types.FLOAT);
      statement.setObject(24, dilapidation, Types.FLOAT);
      statement.setObject(25, selfInsurance, Types.FLOAT);
      statement.setObject(26, expertCost, Types.FLOAT);
      statement.setObject(27, fixingCost, Types.FLOAT);
      statement.setObject(28, companyFixingCost, Types.FLOAT);
      statement.setObject(29, locationDebt, Types.FLOAT);
      statement.setObject(30, companyLocationDebt, Types.FLOAT);
      statement.setObject(31, guarding, Types.FLOAT);
      statement.setObject(32, totalCost, Types.FLOAT);
      statement.setObject(33, totalInsurance, Types.FLOAT);
      statement.setObject(34, opened ? 1 : 0, Types.INTEGER);
      statement.setObject(35, inTraffic ? 1 : 0, Types.INTEGER);
      statement.setObject(36, insuranceType, Types.VARCHAR);
      statement.setObject(37, conventionType, Types.VARCHAR);
      statement.setObject(38, insuranceCode, Types.VARCHAR);

      // Parameter 39 is the WHERE key, so the SET list must stay in the same order as the setters
      // above.
      statement.setObject(39, id, Types.INTEGER);
      statement.executeUpdate();
      toReturn = true;
      // The event is fired only after executeUpdate returned without an exception.
      BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
    return toReturn;
  }

  /**
   * Compares each incoming value with the current field. For each difference, it appends a line
   * label 'old' => 'new' to the trace and then calls the setter, so the old value is read before
   * it is replaced. Strings and dates go through Fonctions.fieldChange; primitives use !=
   * directly. If anything changed, the record is saved and a Tracking row is written.
   */
  public boolean compareAndUpdate(String identificationNumber, String insuranceNumber, int agencyId, int driverId,
      int vehicleId, Date day, String place, int type, boolean injury, boolean steal, String description,
      boolean bigDamages, int responsability, int garageId, Date garageIn, Date garageOut, boolean towing, float rcCost,
      float rcExcess, float insuranceRecourse, float companyRecourse, float damageExcess, float VAT,
      float dilapidation, float selfInsurance, float expertCost, float fixingCost, float companyFixingCost,
      float locationDebt, float companyLocationDebt, float guarding, float totalCost, float totalInsurance,
      boolean opened, boolean inTraffic, String insuranceType, String conventionType, String insuranceCode,
      Vector<Injured> injuried) {
    // The trace starts with a header of the translated record name and the current id. Nothing
    // here changes id before the final test, so that test can compare against the same header to
    // detect whether any line was added.
    String tracer = LanguageTranslator.getString("accident") + " n° " + id + "\n";
    if (Fonctions.fieldChange(identificationNumber, this.identificationNumber)) {
      tracer += LanguageTranslator.getString("accident.identification") + " '" + this.identificationNumber + "' => '"
          + identificationNumber + "'\n";
      // The setter runs after the trace line is built, so the trace shows the old value, then the
      // new one.
      setIdentificationNumber(identificationNumber);
    }
    if (Fonctions.fieldChange(insuranceNumber, this.insuranceNumber)) {
      tracer += LanguageTranslator.getString("accident.insuranceNumber") + " '" + this.insuranceNumber + "' => '"
          + insuranceNumber + "'\n";
      setInsuranceNumber(insuranceNumber);
    }
    if (this.agencyId != agencyId) {
      tracer += LanguageTranslator.getString("generics.agency") + " '" + this.agencyId + "' => '" + agencyId + "'\n";
      setAgencyId(agencyId);
    }
    if (this.driverId != driverId) {
      tracer += LanguageTranslator.getString("generics.driver") + " '" + this.driverId + "' => '" + driverId + "'\n";
      setDriverId(driverId);
    }
    if (this.vehicleId != vehicleId) {
      tracer += LanguageTranslator.getString("generics.vehicle") + " '" + this.vehicleId + "' => '" + vehicleId + "'\n";
      setVehicleId(vehicleId);
    }
    if (Fonctions.fieldChange(this.day, day)) {
      tracer += LanguageTranslator.getString("generics.date") + " '" + this.day + "' => '" + day + "'\n";
      setDay(day);
    }
    if (Fonctions.fieldChange(this.place, place)) {
      tracer += LanguageTranslator.getString("generics.place") + " '" + this.place + "' => '" + place + "'\n";
      setPlace(place);
    }
    if (this.type != type) {
      tracer += LanguageTranslator.getString("generics.type") + " '" + this.type + "' => '" + type + "'\n";
      setType(type);
    }
    if (this.injury != injury) {
      tracer += LanguageTranslator.getString("generics.injuried") + " '" + this.injury + "' => '" + injury + "'\n";
      setInjury(injury);
    }
    if (this.steal != steal) {
      tracer += LanguageTranslator.getString("accident.steal") + " '" + this.steal + "' => '" + steal + "'\n";
      setSteal(steal);
    }
    if (Fonctions.fieldChange(this.description, description)) {
      tracer += LanguageTranslator.getString("accident.description") + " '" + this.description + "' => '" + description
          + "'\n";
      setDescription(description);
    }
    if (this.bigDamages != bigDamages) {
      tracer += LanguageTranslator.getString("generics.vehicle") + " '" + this.bigDamages + "' => '" + bigDamages
          + "'\n";
      setBigDamages(bigDamages);
    }
    if (this.responsability != responsability) {
      tracer += LanguageTranslator.getString("generics.responsability") + " '" + this.responsability + "' => '"
          + responsability + "'\n";
      setResponsability(responsability);
    }

    if (this.garageId != garageId) {
      tracer += LanguageTranslator.getString("generics.garage") + " '" + this.garageId + "' => '" + garageId + "'\n";
      setGarageId(garageId);
    }
    if (Fonctions.fieldChange(this.garageIn, garageIn)) {
      tracer += LanguageTranslator.getString("generics.date") + " '" + this.garageIn + "' => '" + garageIn + "'\n";
      setGarageIn(garageIn);
    }
    if (Fonctions.fieldChange(this.garageOut, garageOut)) {
      tracer += LanguageTranslator.getString("generics.date") + " '" + this.garageOut + "' => '" + garageOut + "'\n";
      setGarageOut(garageOut);
    }
    if (Fonctions.fieldChange(this.towing, towing)) {
      tracer += LanguageTranslator.getString("accident.towing") + " '" + this.towing + "' => '" + towing + "'\n";
      setTowing(towing);
    }

    // Floats are compared exactly: 12.5 against 12.5 records nothing, while 12.5 against 12.50001
    // records a change.
    if (this.rcCost != rcCost) {
      tracer += LanguageTranslator.getString("accident.rcCost") + " '" + this.rcCost + "' => '" + rcCost + "'\n";
      setRcCost(rcCost);
    }
    if (this.rcExcess != rcExcess) {
      tracer += LanguageTranslator.getString("accident.rcExcess") + " '" + this.rcExcess + "' => '" + rcExcess + "'\n";
      setRcExcess(rcExcess);
    }
    if (this.insuranceRecourse != insuranceRecourse) {
      tracer += LanguageTranslator.getString("accident.insuranceRecourse") + " '" + this.insuranceRecourse + "' => '"
          + insuranceRecourse + "'\n";
      setInsuranceRecourse(insuranceRecourse);
    }
    if (this.companyRecourse != companyRecourse) {
      tracer += LanguageTranslator.getString("accident.companyRecourse") + " '" + this.companyRecourse + "' => '"
          + companyRecourse + "'\n";
      setCompanyRecourse(companyRecourse);
    }
    if (this.damageExcess != damageExcess) {
      tracer += LanguageTranslator.getString("accident.damageExcess") + " '" + this.damageExcess + "' => '"
          + damageExcess + "'\n";
      setDamageExcess(damageExcess);
    }
    if (this.VAT != VAT) {
      tracer += LanguageTranslator.getString("accident.VAT") + " '" + this.VAT + "' => '" + VAT + "'\n";
      setVAT(VAT);
    }
    if (this.dilapidation != dilapidation) {
      tracer += LanguageTranslator.getString("accident.dilapidation") + " '" + this.dilapidation + "' => '"
          + dilapidation + "'\n";
      setDilapidation(dilapidation);
    }
    if (this.selfInsurance != selfInsurance) {
      tracer += LanguageTranslator.getString("accident.selfInsurance") + " '" + this.selfInsurance + "' => '"
          + selfInsurance + "'\n";
      setSelfInsurance(selfInsurance);
    }
    if (this.expertCost != expertCost) {
      tracer += LanguageTranslator.getString("accident.expertCost") + " '" + this.expertCost + "' => '" + expertCost
          + "'\n";
      setExpertCost(expertCost);
    }
    if (this.fixingCost != fixingCost) {
      tracer += LanguageTranslator.getString("accident.fixingCost") + " '" + this.fixingCost + "' => '" + fixingCost
          + "'\n";
      setFixingCost(fixingCost);
    }
    if (this.companyFixingCost != companyFixingCost) {
      tracer += LanguageTranslator.getString("accident.companyFixingCost") + " '" + this.companyFixingCost + "' => '"
          + companyFixingCost + "'\n";
      setCompanyFixingCost(companyFixingCost);
    }
    if (this.locationDebt != locationDebt) {
      tracer += LanguageTranslator.getString("accident.locationDebt") + " '" + this.locationDebt + "' => '"
          + locationDebt + "'\n";
      setLocationDebt(locationDebt);
    }
    if (this.companyLocationDebt != companyLocationDebt) {
      tracer += LanguageTranslator.getString("accident.companyLocationDebt") + " '" + this.companyLocationDebt
          + "' => '" + companyLocationDebt + "'\n";
      setCompanyLocationDebt(companyLocationDebt);
    }
    if (this.guarding != guarding) {
      tracer += LanguageTranslator.getString("accident.guarding") + " '" + this.guarding + "' => '" + guarding + "'\n";
      setGuarding(guarding);
    }

    if (this.totalCost != totalCost) {
      tracer += LanguageTranslator.getString("accident.totalCost") + " '" + this.totalCost + "' => '" + totalCost
          + "'\n";
      setTotalCost(totalCost);
    }
    if (this.totalInsurance != totalInsurance) {
      tracer += LanguageTranslator.getString("accident.totalInsurance") + " '" + this.totalInsurance + "' => '"
          + totalInsurance + "'\n";
      setTotalInsurance(totalInsurance);
    }
    if (this.opened != opened) {
      tracer += LanguageTranslator.getString("accident.opened") + " '" + this.opened + "' => '" + opened + "'\n";
      setOpened(opened);
    }
    if (this.inTraffic != inTraffic) {
      tracer += LanguageTranslator.getString("accident.inTraffic") + " '" + this.inTraffic + "' => '" + inTraffic
          + "'\n";
      setInTraffic(inTraffic);
    }
    if (Fonctions.fieldChange(insuranceType, this.insuranceType)) {
      tracer += LanguageTranslator.getString("accident.insuranceType") + " '" + this.insuranceType + "' => '"
          + insuranceType + "'\n";
      setInsuranceType(insuranceType);
    }
    if (Fonctions.fieldChange(conventionType, this.conventionType)) {
      tracer += LanguageTranslator.getString("accident.conventionType") + " '" + this.conventionType + "' => '"
          + conventionType + "'\n";
      setConventionType(conventionType);
    }
    if (Fonctions.fieldChange(insuranceCode, this.insuranceCode)) {
      tracer += LanguageTranslator.getString("accident.insuranceCode") + " '" + this.insuranceCode + "' => '"
          + insuranceCode + "'\n";
      setInsuranceCode(insuranceCode);
    }
    // The trace still equals its bare header only when no field differed; in that case nothing is
    // written and true is returned.
    if (!tracer.equals(LanguageTranslator.getString("accident") + " n° " + id + "\n")) {
      // A new record is inserted and its Tracking row gets 0 as the fourth argument; an existing
      // one is updated and gets 2. The trace of an insert still shows n° 0, because the header was
      // built before the key existed.
      if (id == 0) {
        if (insert()) {
          new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0,
              new java.util.Date(), tracer).insert();
          return true;
        } else
          return false;
      } else {
        if (updateValue()) {
          new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2,
              new java.util.Date(), tracer).insert();
          return true;
        } else
          return false;
      }
    } else {
      // No field differed, so the database is not touched and the call counts as a success.
      TimsLogger.debug("#Accident.loadId()#  no changes");
      return true;
    }
  }

  /**
   * Deletes the row with the current id and fires the DELETE event. This object keeps its id and
   * the static cache is unchanged, so a later update() here goes to updateValue, which matches no
   * row.
   */
  public void delete() {
    String sql = "DELETE FROM ACCIDENT WHERE ID=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, id, Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
    } catch (CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public int getId() {
    return id;
  }

  /**
   * Setting 0 makes the next update() insert a new row instead of updating.
   */
  public void setId(int id) {
    this.id = id;
  }

  public String getIdentificationNumber() {
    return identificationNumber;
  }

  /**
   * The identification number drives equals, toString and the key lookup in loadId.
   */
  public void setIdentificationNumber(String identificationNumber) {
    this.identificationNumber = identificationNumber;
  }

  public String getInsuranceNumber() {
    return insuranceNumber;
  }

  public void setInsuranceNumber(String insuranceNumber) {
    this.insuranceNumber = insuranceNumber;
  }

  public int getAgencyId() {
    return agencyId;
  }

  public void setAgencyId(int agencyId) {
    this.agencyId = agencyId;
  }

  public int getDriverId() {
    return driverId;
  }

  public void setDriverId(int driverId) {
    this.driverId = driverId;
  }

  public int getVehicleId() {
    return vehicleId;
  }

  public void setVehicleId(int vehicleId) {
    this.vehicleId = vehicleId;
  }

  public Date getDay() {
    return day;
  }

  public void setDay(Date day) {
    this.day = day;
  }

  public String getPlace() {
    return place;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public boolean getInjury() {
    return injury;
  }

  public void setInjury(boolean injury) {
    this.injury = injury;
  }

  public boolean getSteal() {
    return steal;
  }

  public void setSteal(boolean steal) {
    this.steal = steal;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isBigDamages() {
    return bigDamages;
  }

  public void setBigDamages(boolean bigDamages) {
    this.bigDamages = bigDamages;
  }

  public int getResponsability() {
    return responsability;
  }

  public void setResponsability(int responsability) {
    this.responsability = responsability;
  }

  public boolean isInTraffic() {
    return inTraffic;
  }

  public void setInTraffic(boolean inTraffic) {
    this.inTraffic = inTraffic;
  }

  public String getInsuranceType() {
    return insuranceType;
  }

  public void setInsuranceType(String insuranceType) {
    this.insuranceType = insuranceType;
  }

  public String getConventionType() {
    return conventionType;
  }

  public void setConventionType(String conventionType) {
    this.conventionType = conventionType;
  }

  public String getInsuranceCode() {
    return insuranceCode;
  }

  public void setInsuranceCode(String insuranceCode) {
    this.insuranceCode = insuranceCode;
  }

  public int getGarageId() {
    return garageId;
  }

  public void setGarageId(int garageId) {
    this.garageId = garageId;
  }

  public Date getGarageIn() {
    return garageIn;
  }

  public void setGarageIn(Date garageEntry) {
    this.garageIn = garageEntry;
  }

  public Date getGarageOut() {
    return garageOut;
  }

  public void setGarageOut(Date garageOut) {
    this.garageOut = garageOut;
  }

  public boolean isTowing() {
    return towing;
  }

  public void setTowing(boolean towing) {
    this.towing = towing;
  }

  public float getRcCost() {
    return rcCost;
  }

  public void setRcCost(float rcCost) {
    this.rcCost = rcCost;
  }

  public float getRcExcess() {
    return rcExcess;
  }

  public void setRcExcess(float rcExcess) {
    this.rcExcess = rcExcess;
  }

  public float getInsuranceRecourse() {
    return insuranceRecourse;
  }

  public void setInsuranceRecourse(float insuranceRecourse) {
    this.insuranceRecourse = insuranceRecourse;
  }

  public float getCompanyRecourse() {
    return companyRecourse;
  }

  public void setCompanyRecourse(float companyRecourse) {
    this.companyRecourse = companyRecourse;
  }

  public float getDamageExcess() {
    return damageExcess;
  }

  public void setDamageExcess(float damageExcess) {
    this.damageExcess = damageExcess;
  }

  public float getVAT() {
    return VAT;
  }

  /**
   * The parameter is spelled vAT, so it can be assigned to the field VAT without this.
   */
  public void setVAT(float vAT) {
    VAT = vAT;
  }

  public float getDilapidation() {
    return dilapidation;
  }

  public void setDilapidation(float dilapidation) {
    this.dilapidation = dilapidation;
  }

  public float getSelfInsurance() {
    return selfInsurance;
  }

  public void setSelfInsurance(float selfInsurance) {
    this.selfInsurance = selfInsurance;
  }

  public float getExpertCost() {
    return expertCost;
  }

  public void setExpertCost(float expertCost) {
    this.expertCost = expertCost;
  }

  public float getFixingCost() {
    return fixingCost;
  }

  public void setFixingCost(float fixingCost) {
    this.fixingCost = fixingCost;
  }

  public float getCompanyFixingCost() {
    return companyFixingCost;
  }

  public void setCompanyFixingCost(float companyFixingCost) {
    this.companyFixingCost = companyFixingCost;
  }

  public float getLocationDebt() {
    return locationDebt;
  }

  public void setLocationDebt(float locationDebt) {
    this.locationDebt = locationDebt;
  }

  public float getCompanyLocationDebt() {
    return companyLocationDebt;
  }

  public void setCompanyLocationDebt(float companyLocationDebt) {
    this.companyLocationDebt = companyLocationDebt;
  }

  public float getGuarding() {
    return guarding;
  }

  public void setGuarding(float guarding) {
    this.guarding = guarding;
  }

  public float getTotalCost() {
    return totalCost;
  }

  public void setTotalCost(float totalCost) {
    this.totalCost = totalCost;
  }

  public float getTotalInsurance() {
    return totalInsurance;
  }

  public void setTotalInsurance(float totalInsurance) {
    this.totalInsurance = totalInsurance;
  }

  public boolean isOpened() {
    return opened;
  }

  public void setOpened(boolean opened) {
    this.opened = opened;
  }

  /**
   * Loads the injured list for the current id on first call and then returns the same Vector;
   * setInjuried(null) makes the next call reload it.
   */
  public Vector<Injured> getInjuried() {
    if (injuried == null) {
      injuried = Injured.loadList(id);
    }
    return injuried;
  }

  public void setInjuried(Vector<Injured> injuried) {
    this.injuried = injuried;
  }

  /**
   * Same lazy pattern as getInjuried, for the repair list.
   */
  public Vector<Repairing> getRepairing() {
    if (repairing == null) {
      repairing = Repairing.loadList(id);
    }
    return repairing;
  }

  public void setRepairing(Vector<Repairing> repairing) {
    this.repairing = repairing;
  }

  /**
   * Same lazy pattern, for the actions attached to this accident.
   */
  public Vector<AccidentAction> getAccidentAction() {
    if (accidentAction == null) {
      accidentAction = AccidentAction.loadList(id);
    }
    return accidentAction;
  }

  public void setAccidentAction(Vector<AccidentAction> accidentAction) {
    this.accidentAction = accidentAction;
  }



  // --------------------------------------------
  // PRIVATE METHODS
  // --------------------------------------------

  private static String getAllFields() {
    // The single source of the 39 column names and their order; ID must stay first, because the
    // MySQL insert drops everything before the first comma.
    return "ID, IDENTIFICATION_NUMBER, INSURANCE_NUMBER, AGENCY_ID, DRIVER_ID, VEHICLE_ID, DAY, PLACE, TYPE, INJURY, STEAL, DESCRIPTION, BIG_DAMAGES, RESPONSABILITY"
        + ", GARAGE_ID, GARAGE_IN, GARAGE_OUT, TOWING"
        + ", RC_COST, RC_EXCESS, INSURANCE_RECOURSE, COMPANY_RECOURSE, DAMAGE_EXCESS, VAT, DILAPIDATION, SELF_INSURANCE"
        + ", EXPERT_COST, FIXING_COST, COMPANY_FIXING_COST, LOCATION_DEBT, COMPANY_LOCATION_DEBT, GUARDING"
        + ", TOTAL_COST, TOTAL_INSURANCE, OPENED, IN_TRAFFIC, INSURANCE_TYPE, CONVENTION_TYPE, INSURANCE_CODE";
  }

  // --------------------------------------------
  // STATIC METHODS
  // --------------------------------------------

  public static Vector<Accident> loadList(Agence agence, Date begin, Date end) {
    // Each condition is added with a leading " AND ", and the first one is stripped later.
    // Example: agency 3 alone gives " AND AGENCY_ID = 3", which becomes " WHERE AGENCY_ID = 3".
    String filters = "";
    if (agence != null) {
      filters += " AND AGENCY_ID = " + agence.getCleAgence();
    }
    // An end date without a begin date adds no condition.
    if (begin != null) {
      if (end != null) {
        // The upper bound is midnight at the start of the day after end, with a strict less-than,
        // so rows at any time on the end day are kept.
        filters += " AND DAY >= " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
            + " AND DAY < " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(ConversionTime.addDay(end, 1), "yyyy-MM-dd"), false);
      } else {
        // With no end date, DAY is compared for equality with the formatted begin day rather than
        // over a range.
        filters += " AND DAY =" + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
      }
    }
    // substring(5) removes the five characters of the first " AND "; with no filters, an empty
    // string is passed, so no WHERE clause is added.
    return loadList(filters.equals("") ? filters : " WHERE " + filters.substring(5));
  }

  /**
   * Combines optional driver and vehicle conditions with the restriction returned by
   * BddTransport.addNewRestriction for the ACCIDENT table; getList calls this overload with both
   * arguments null.
   */
  public static Vector<Accident> loadList(Conducteur driver, Vehicule vehicle) {
    String restriction = "";
    if (driver != null) {
      restriction += " AND DRIVER_ID = " + driver.getCleConducteur();
    }
    if (vehicle != null) {
      restriction += " AND VEHICLE_ID = " + vehicle.getCleVehicule();
    }
    String restrict = BddTransport.addNewRestriction(null, true, "ACCIDENT", true);
    if (restrict != "") {
      restriction += " AND " + restrict;
    }
    if (!restriction.equals("")) {
      // The same trick as above: the first " AND " is cut off and " WHERE " is put in front.
      restriction = " WHERE " + restriction.substring(5);
    }
    return loadList(restriction);
  }

  /**
   * The filters are appended raw after the table name, so they must be empty or begin with a space
   * and WHERE. Rows come back ordered by DAY, and each one becomes a new Accident filled as in
   * genericLoad.
   */
  public static Vector<Accident> loadList(String filters) {
    Vector<Accident> liste = new Vector<Accident>();
    String sql = "SELECT " + getAllFields() + " FROM " + table;
    sql += filters;
    sql += " ORDER BY DAY";
    try {
      ResultSet rs = null;
      Statement stm = getConnection().createStatement();
      rs = stm.executeQuery(sql);
      // One new object per row; the child lists are left null so their getters load them on
      // demand.
      while (rs.next()) {
        Accident tmp = new Accident();
        TimsLogger.debug("#Accident.genericLoad# Found id " + rs.getInt("ID"));
        tmp.id = rs.getInt("ID");
        tmp.identificationNumber = rs.getString("IDENTIFICATION_NUMBER");
        tmp.insuranceNumber = rs.getString("INSURANCE_NUMBER");
        tmp.agencyId = rs.getInt("AGENCY_ID");
        tmp.driverId = rs.getInt("DRIVER_ID");
        tmp.vehicleId = rs.getInt("VEHICLE_ID");
        tmp.day = rs.getTimestamp("DAY");
        tmp.place = rs.getString("PLACE");
        tmp.type = rs.getInt("TYPE");
        tmp.injury = (rs.getInt("INJURY") == 1) ? true : false;
        tmp.steal = (rs.getInt("STEAL") == 1) ? true : false;
        tmp.description = rs.getString("DESCRIPTION");
        tmp.bigDamages = (rs.getInt("BIG_DAMAGES") == 1) ? true : false;
        tmp.responsability = rs.getInt("RESPONSABILITY");

        tmp.garageId = rs.getInt("GARAGE_ID");
        tmp.garageIn = rs.getTimestamp("GARAGE_IN");
        tmp.garageOut = rs.getTimestamp("GARAGE_OUT");
        tmp.towing = (rs.getInt("TOWING") == 1) ? true : false;

        tmp.rcCost = rs.getFloat("RC_COST");
        tmp.rcExcess = rs.getFloat("RC_EXCESS");
        tmp.insuranceRecourse = rs.getFloat("INSURANCE_RECOURSE");
        tmp.companyRecourse = rs.getFloat("COMPANY_RECOURSE");
        tmp.damageExcess = rs.getFloat("DAMAGE_EXCESS");
        tmp.VAT = rs.getFloat("VAT");
        tmp.dilapidation = rs.getFloat("DILAPIDATION");
        tmp.selfInsurance = rs.getFloat("SELF_INSURANCE");
        tmp.expertCost = rs.getFloat("EXPERT_COST");
        tmp.fixingCost = rs.getFloat("FIXING_COST");
        tmp.companyFixingCost = rs.getFloat("COMPANY_FIXING_COST");
        tmp.locationDebt = rs.getFloat("LOCATION_DEBT");
        tmp.companyLocationDebt = rs.getFloat("COMPANY_LOCATION_DEBT");
        tmp.guarding = rs.getFloat("GUARDING");

        tmp.totalCost = rs.getFloat("TOTAL_COST");
        tmp.totalInsurance = rs.getFloat("TOTAL_INSURANCE");

        tmp.opened = (rs.getInt("OPENED") == 1) ? true : false;
        tmp.inTraffic = (rs.getInt("IN_TRAFFIC") == 1) ? true : false;
        tmp.insuranceType = rs.getString("INSURANCE_TYPE");
        tmp.conventionType = rs.getString("CONVENTION_TYPE");
        tmp.insuranceCode = rs.getString("INSURANCE_CODE");

        liste.add(tmp);
      }
      rs.close();
      stm.close();
    } catch (CommunicationsException ex) {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    } catch (Exception ex) {
      TimsLogger.debug("#loadList()# sql = " + sql + " => " + ex.getMessage());
    }
    // Never null: an error or an empty result gives an empty or partial Vector.
    return liste;
  }

  // --------------------------------------------
  // ...STATIC CACHE
  // --------------------------------------------

  public static Vector<Accident> getList() {
    // The first call loads every accident allowed by the current restriction and keeps the Vector.
    // Later writes do not refresh it, but setList(null) forces a reload on the next call.
    if (list == null) {
      list = loadList(null, null);
    }
    return list;
  }

  public static void setList(Vector<Accident> list) {
    Accident.list = list;
  }

  /**
   * Scans the cached list, loading it first if needed, and returns the first element whose id
   * matches. When none matches, it throws DBObjectNotFoundException instead of returning null.
   */
  public static Accident getAccident(int id) throws DBObjectNotFoundException {
    Iterator it = Accident.getList().iterator();
    Accident tmp;
    while (it.hasNext()) {
      tmp = (Accident) it.next();
      if (tmp.getId() == id) {
        return tmp;
      }
    }
    throw new DBObjectNotFoundException("Accident");
  }

}

/*
 * Maps rows of the ACTION_PRIORITY table to Java objects and back through JDBC. An instance is
 * filled by one of the load methods, each of which builds a SELECT and passes it to genericLoad.
 * It is written back by update, which picks insert or updateValue from the id, or by
 * compareAndUpdate, which also records a tracking entry. Every write and delete notifies listeners
 * through BddTransport.fireDBChanged. A static, lazily filled list of non-archived priorities
 * serves lookups by id through get.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Priorité d'actions
 */
public class ActionPriority extends MainElement{

  /* Variable static */
	public static final String table = BddTransport.getBaseDefault(true)+"ACTION_PRIORITY";
	/**
	 * Cache filled on the first getList call. Nothing in this class refreshes it after insert,
	 * update or delete; setList replaces it, and setting it to null makes the next getList reload
	 * it.
	 */
	private static Vector<ActionPriority> list = null;



  /* Déclaration des variables */
  private int id = 0;
  private String name = null;
  private String code = null;
  private boolean archived = false;



  /*
   *  Table action_priority
   *  + id
   *  + name
   *  + code
   *  + archived
   */

  public ActionPriority() {
  }
  public ActionPriority(int id, String name, String code, boolean archive) {
    this.id = id;
    this.name = name;
    this.code = code;
    this.archived = archive;
  }
  /**
   * Two priorities are equal when their names are equal; id, code and archived are not compared.
   * This instance's name must be non-null, since its equals method is called.
   */
  public boolean equals(java.lang.Object object) {
    if ( object instanceof ActionPriority ) {
      if ( name.equals(((ActionPriority)object).getName()) ) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  public String toString() {
    return getName();
  }
  /**
   * The name is escaped with addSlashes and placed between quotes in the SQL text.
   */
  public boolean loadByName(String designation) {
    String sql = "SELECT "+ getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
    return genericLoad(sql);
  }

  public boolean loadByCode(String code) {
    String sql = "SELECT "+ getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
    return genericLoad(sql);
  }

  /**
   * The key is an int, so it is appended without quotes.
   */
  public boolean loadById(int cle) {
    String sql = "SELECT "+ getAllFields() + " FROM " + table + " WHERE ID=" + cle;
    return genericLoad(sql);
  }

  /**
   * Copies every returned row into this object's fields, so with several matches the last row
   * wins. Returns true only if at least one row was read. With no row, or on an SQL error, the
   * fields keep their previous values and false is returned.
   */
  public boolean genericLoad(String sql) {
    boolean toReturn = false;
    ResultSet rs = null;
    Statement statement = null;
    try {
      statement = getConnection().createStatement();
      rs = statement.executeQuery(sql);
      TimsLogger.debug("#ActionPriority.genericLoad# sql "+ sql);
      while( rs.next() ) {
        TimsLogger.debug("#ActionPriority.genericLoad# Found id "+ rs.getInt("ID"));
        id = rs.getInt("ID");
        name = rs.getString("NAME");
        code = rs.getString("CODE");
        archived = rs.getBoolean("ARCHIVED");
        toReturn = true;
      }
    } catch (com.mysql.jdbc.CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException ex) {
      TimsLogger.warn("#ActionPriority.genericLoad() # : "+ ex);
    } finally {
      try {
        if(statement != null){
          statement.close();
        }
        if(rs != null){
          rs.close();
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
    return toReturn;
  }
  /**
   * An id of 0 marks an object never stored. insert does not read back the generated key, so the
   * id stays 0 afterwards, and a second update call inserts another row unless setId or a load has
   * set the id.
   */
  public boolean update() {
    if ( this.id == 0 ) {
      return insert();
    } else {
      return updateValue();
    }
  }
  public boolean insert() {
    boolean toReturn = false;
    String sql = "";
    TimsLogger.debug("#ActionPriority.insert()");
    // The SGBDR system property, "mysql" when unset, selects the SQL dialect; for any other value
    // sql stays an empty string.
    if ( System.getProperty("SGBDR", "mysql").equals("oracle") ) {
      // Oracle takes the id from the sequence named GEN_ followed by the table name.
      sql =  "INSERT INTO " + table + " ("+ getAllFields() + ")"
        + " VALUES (GEN_"+table+".nextval,?,?,?)";
    }
    if ( System.getProperty("SGBDR", "mysql").equals("mysql") ) {
      // MySQL generates the id itself, so the ID column is cut off. The text after the first comma
      // of "ID, NAME, CODE, ARCHIVED" is " NAME, CODE, ARCHIVED", which matches the three
      // placeholders.
      sql =  "INSERT INTO " + table + " ("+ getAllFields().substring( getAllFields().indexOf(",") + 1 ) + ")"
        + " VALUES (?,?,?)";
    }
    try {
      // Uses the statement field inherited from MainElement, not a local one as in genericLoad.
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, name, java.sql.Types.VARCHAR);
      statement.setObject(2, code, java.sql.Types.VARCHAR);
      // The boolean is bound with INTEGER as its target SQL type, so the column receives a number,
      // the same form loadList filters on with 1 and 0.
      statement.setObject(3, Boolean.valueOf(archived), java.sql.Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      // Listeners receive an UPDATE action for this table even though a new row was created.
      BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
      toReturn = true;
    } catch (com.mysql.jdbc.CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    return toReturn;
  }
  /**
   * Writes all three columns for the row whose ID is this.id. The row count is not checked, so
   * true is returned even when no row has that id.
   */
  public boolean updateValue() {
    boolean toReturn = false;
    String sql = "UPDATE " + table + " SET "
      + " NAME=? ,"
      + " CODE=? ,"
      + " ARCHIVED=? "
      + " WHERE ID=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, name, java.sql.Types.VARCHAR);
      statement.setObject(2, code, java.sql.Types.VARCHAR);
      statement.setObject(3, Boolean.valueOf(archived), java.sql.Types.INTEGER);
      statement.setObject(4, id, java.sql.Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      toReturn = true;
      BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
    } catch (com.mysql.jdbc.CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch(SQLException e) {
      e.printStackTrace();
    }
    return toReturn;
  }
  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public java.lang.String getName() {
    return name;
  }
  public void setName(java.lang.String name) {
    this.name = name;
  }
  public java.lang.String getCode() {
    return code;
  }
  public void setCode(java.lang.String code) {
    this.code = code;
  }
  /**
   * ID must stay the first column, because insert's MySQL branch drops everything up to the first
   * comma.
   */
  private static String getAllFields() {
    return "ID, NAME, CODE, ARCHIVED";
  }

  /**
   * Applies only the given values that differ from the current ones and builds a translated change
   * log, then saves and records it. The id parameter appears only in the log text; the row written
   * is the one with this.id. For example, a name changed from "Haute" to "Urgente" adds a line
   * ending in 'Haute' => 'Urgente'.
   */
  public boolean compareAndUpdate(int id, java.lang.String name, java.lang.String code, boolean archive) {
    String tracer = LanguageTranslator.getString("generics.type") +" n° "+ id +" ("+ getName() +") \n";
    if ( Fonctions.fieldChange(name, this.name)  ) {
      tracer += LanguageTranslator.getString("generics.designation") +" '"+ this.name +"' => '"+ name +"'\n";
      setName(name);
    }
    if ( Fonctions.fieldChange(code, this.code)  ) {
      tracer += LanguageTranslator.getString("generics.code") +" '"+ this.code +"' => '"+ code +"'\n";
      setCode(code);
    }
    if ( archive != archived  ) {
      tracer += LanguageTranslator.getString("generics.archive") +" '"+ this.archived +"' => '"+ archive +"'\n";
      setArchived( archive );
    }
    // Changes are detected by rebuilding the header and comparing it with the log. When the name
    // changed, the rebuilt header already differs because getName now returns the new name. With
    // no change, nothing is written and true is returned.
    if ( ! tracer.equals(LanguageTranslator.getString("generics.type") +" n° "+ id +" ("+ getName() +") \n") ) {
      // The tracking row is inserted only after the update succeeds, with the current user key,
      // this table and action type 2.
      if ( updateValue() ) {
        (new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
        this.table, 2, new java.util.Date(), tracer)).insert();
        return true;
      } else {
        return false;
      }
    } else {
      TimsLogger.debug("#ActionPriority# no changes");
      return true;
    }
  }
  /**
   * Removes the row with this.id; the object itself and the cached list are left unchanged.
   */
  public void delete() {
    String sql = "DELETE FROM " + table + " WHERE ID=?";
    try {
      statement = getConnection().prepareStatement(sql);
      statement.setObject(1, id, java.sql.Types.INTEGER);
      statement.executeUpdate();
      statement.close();
      BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
    } catch (com.mysql.jdbc.CommunicationsException ex) {
      BddTransport.getInstance().showTimeout();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
  public boolean isArchived() {
    return archived;
  }
  public void setArchived(boolean archive) {
    archived = archive;
  }

  /**
   * Reads archived (1) or non-archived (0) rows ordered by name. On any error the vector holds the
   * rows read so far, possibly none, and is never null.
   */
  public static Vector<ActionPriority> loadList(boolean archive) {
    Vector<ActionPriority> liste = new Vector<ActionPriority>();
    String sql = "SELECT "+ ActionPriority.getAllFields() +" FROM "+  ActionPriority.table +" WHERE ARCHIVED = "+ (archive ? "1" : "0") +" ORDER BY NAME";
    try {
      ResultSet rs = null;
      Statement stm = getConnection().createStatement();
      rs = stm.executeQuery(sql);
      while (rs.next()) {
        ActionPriority tmp = new ActionPriority(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
        liste.add(tmp);
      }
      rs.close();
      stm.close();
    } catch (com.mysql.jdbc.CommunicationsException ex) {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    } catch (Exception ex) {
      TimsLogger.warn("ActionPriority.loadList()  : "+ ex);
      TimsLogger.debug("sql = "+ sql);
      ex.printStackTrace();
    }
    return liste;
  }
  /**
   * Only non-archived priorities are loaded here, so get cannot find an archived one unless
   * setList put it in the cache.
   */
  public static Vector<ActionPriority> getList(){
	  if(list == null){
		  list = loadList(false);
	  }
	  return list;
  }
  public static void setList(Vector<ActionPriority> list){
	  ActionPriority.list = list;
  }
  
  /**
   * Searches the cached list linearly and throws DBObjectNotFoundException when no entry has the
   * id.
   */
  public static ActionPriority get(int id) throws DBObjectNotFoundException{
	  ActionPriority tmp;
	  Iterator it =getList().iterator();
	  while(it.hasNext()){
		  tmp = (ActionPriority)it.next();
		  if(tmp.getId() == id){
			  return tmp;
		  }
	  }
	  throw new DBObjectNotFoundException("ActionPriority "+id);
  }
}

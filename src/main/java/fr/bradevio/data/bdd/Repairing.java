/*
 * Maps rows of the REPAIRING table to Repairing objects and writes them back through JDBC.
 * Instances are filled either by genericLoad, from a query built by loadById or loadByPurpose, or
 * by compareAndUpdate, which copies changed values and then stores them. update, insert,
 * updateValue and delete each fire a BddEvent on success; compareAndUpdate and delete also record
 * a Tracking row. A static vector caches the full table after the first getList call, and
 * getObligationType searches that cache by id.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class Repairing extends MainElement {

	public static final String table = "REPAIRING";

	// vector contenant la liste
	private static Vector<Repairing> list = null;

	// Fields:
	private int id = 0;
	private Date day = null;
	private int accidentId = 0;
	private int garageId = 0;
	private String purpose = null;
	private float totalCost = 0;
	private float moCost = 0;

	// constructeurs:
	public Repairing() {

	}

	public Repairing( int id, Date day, int accidentId, int garageId, String purpose, float totalCost, float moCost) {
		this.id = id;
		this.day = day;
		this.accidentId = accidentId;
		this.garageId = garageId;
		this.purpose = purpose;
		this.totalCost = totalCost;
		this.moCost = moCost;
	}
	
	@Override
	public boolean equals( Object o) {
		// Only the accident, the garage and the purpose are compared, so two repairs with
		// different ids, days or costs can still be equal.
		if( o instanceof Repairing && 
		this.accidentId == (( Repairing) o).getAccidentId() &&
		this.garageId == (( Repairing) o).getGarageId() &&
		this.purpose.equals((( Repairing) o).getPurpose())) {
			return true;
		}
		return false;
	}
	
	 @Override 	public String toString(){
	 		return this.getPurpose();
	 	}

	@Override
	public Object clone() {
		// The day reference is passed as is, so the clone and the original share one Date object.
		return new Repairing( this.id, this.day, this.accidentId, this.garageId, this.purpose, this.totalCost, this.moCost);
	}

	// Loading the objects from the database
	public boolean loadByPurpose(String purpose) {
		// The purpose is escaped with addSlashes before it is concatenated, because this query is
		// built as plain text rather than prepared.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE PURPOSE='" + BddTransport.getInstance().addSlashes(purpose) + "'";
		return ( genericLoad( sql));
	}

	public boolean loadById( int cle) {
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
		return ( genericLoad( sql));
	}

	public boolean genericLoad( String sql) {
		boolean toReturn = false;
		Statement stat = null;
		ResultSet rs = null;

		try {
			stat = getConnection().createStatement();
			rs = stat.executeQuery( sql);
			TimsLogger.debug("#Repairing.genericLoad# sql " + sql);
			// Every matching row is copied in turn, so when several rows match, the fields hold
			// the last one read; with no row the fields are left untouched and the result is
			// false.
			while (rs.next()) {
				TimsLogger.debug("#Repairing.genericLoad# Found id " + rs.getInt("ID"));

				id = rs.getInt("ID");
				day = rs.getDate("DAY");
				accidentId = rs.getInt("ACCIDENT_ID");
				garageId = rs.getInt("GARAGE_ID");
				purpose = rs.getString("PURPOSE");
				totalCost = rs.getFloat("TOTAL_COST");
				moCost = rs.getFloat("MO_COST");
				toReturn = true;
			}

		}catch (CommunicationsException ex) {
    		// A lost connection shows the timeout notice and returns false instead of throwing.
    		BddTransport.getInstance().showTimeout();
    	} catch( SQLException ex) {
			TimsLogger.warn("#Repairing.genericLoad() # : " + ex);
		
		}finally {
			try {
				if (stat != null)
					stat.close();
				if( rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}

	// inserting or updating the object :
	public boolean update() {
		// For example, a new Repairing() keeps id 0 and is inserted, while an object loaded with
		// ID 12 is updated in place.
		if ( id == 0) {
			return ( insert());
		} else {
			return ( updateValue());
		}
	}

	public boolean insert(){
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#Repairing.insert()");
		// The SGBDR system property defaults to mysql when unset.
		if(System.getProperty("SGBDR", "mysql").equals("oracle"))
		{
			// On Oracle the ID value comes from the GEN_REPAIRING sequence, so the column list
			// keeps ID and the SQL has seven values, one of them the sequence, plus six
			// placeholders.
			sql = "INSERT INTO " + table + " ("+ getAllFields()+")" + " VALUES ( GEN_" + table + ".nextval" + ",?,?,?,?,?,?)";
		}
		if(System.getProperty("SGBDR", "mysql").equals("mysql"))
		{
			// MySQL generates the ID itself, so the text after the first comma of the column list
			// is used, dropping ID and leaving six columns for six placeholders.
			sql = "INSERT INTO " + table + " ("+ getAllFields().substring(getAllFields().indexOf(",")+1)+")" + " VALUES (?,?,?,?,?,?)";
		}

		try{
			// Asking for the ID column as a generated key lets the new key be read back below.
			statement = getConnection().prepareStatement( sql, new String[] { "ID" });
			statement.setDate( 1, ( day == null ? null : new java.sql.Date( day.getTime())));
			statement.setObject( 2, accidentId, java.sql.Types.INTEGER);
			statement.setObject( 3, garageId, java.sql.Types.INTEGER);
			statement.setObject( 4, purpose, java.sql.Types.VARCHAR);
			statement.setObject( 5, totalCost, java.sql.Types.FLOAT);
			statement.setObject( 6, moCost, java.sql.Types.FLOAT);

			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if ( keys.next()) {
				// Storing the generated key turns this object into a saved one, so a later update
				// call goes to updateValue.
				id = keys.getInt( 1);
			}
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged( new BddEvent( table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
    		BddTransport.getInstance().showTimeout();
    	} catch( SQLException ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}

	public boolean updateValue() {
		boolean toReturn = false;
		// The parameter order must match the setObject indexes below, with ID bound last as
		// parameter 7.
		String sql = "UPDATE " + table + " SET  DAY=? , ACCIDENT_ID=? , GARAGE_ID=? , PURPOSE=? , TOTAL_COST=? , MO_COST=? "	+ " WHERE ID=?";
		try{
			statement = getConnection().prepareStatement( sql);
			statement.setDate( 1, ( day == null ? null : new java.sql.Date( day.getTime())));
			statement.setObject( 2, accidentId, java.sql.Types.INTEGER);
			statement.setObject( 3, garageId, java.sql.Types.INTEGER);
			statement.setObject( 4, purpose, java.sql.Types.VARCHAR);
			statement.setObject( 5, totalCost, java.sql.Types.FLOAT);
			statement.setObject( 6, moCost, java.sql.Types.FLOAT);
			statement.setObject( 7, id, java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged( new BddEvent( table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
    		BddTransport.getInstance().showTimeout();
    	} catch( SQLException ex) {
			ex.printStackTrace();
		}

		return toReturn;
	}
	
	public boolean compareAndUpdate( Date day, int accidentId, int garageId, String purpose, float totalCost, float moCost) {
		String tracer = LanguageTranslator.getString("generics.repair") + " n° " + id + " (" + this.getPurpose() + ") \n";
		if( Fonctions.fieldChange( day, this.day)){
			// For example, changing the day adds one line showing the old and new values to the
			// text later stored in the tracking record.
			tracer += LanguageTranslator.getString("generics.day") + " '" + this.day + "' => '" + day + "'\n";
			setDay( day);
		}
		// For example, accidentId 3 against a new value 5 adds a line "'3' => '5'" and sets the
		// field to 5.
		if( this.accidentId != accidentId){
			tracer += LanguageTranslator.getString("accident") + " '" + this.accidentId + "' => '" + accidentId + "'\n";
			setAccidentId( accidentId);
		}
		if( this.garageId != garageId){
			tracer += LanguageTranslator.getString("generics.garage") + " '" + this.garageId + "' => '" + garageId + "'\n";
			setGarageId( garageId);
		}
		if( Fonctions.fieldChange( purpose, this.purpose)){
			tracer += LanguageTranslator.getString("generics.purpose") + " '" + this.purpose + "' => '" + purpose + "'\n";
			setPurpose( purpose);
		}
		// Costs are compared with exact float inequality, so any difference at all counts as a
		// change.
		if( this.totalCost != totalCost){
			tracer += LanguageTranslator.getString("generics.cost") + " '" + this.totalCost + "' => '" + totalCost + "'\n";
			setTotalCost( totalCost);
		}
		if( this.moCost != moCost){
			tracer += LanguageTranslator.getString("generics.moCost") + " '" + this.moCost + "' => '" + moCost + "'\n";
			setMoCost( moCost);
		}
		// When nothing differs, no SQL is run and true is returned, so callers see no failure.
		if( !tracer.equals(LanguageTranslator.getString("generics.repair") + " n° " + id + " (" + this.getPurpose() + ") \n")) {
			// A zero id means the object was never stored, so the changed values are inserted and
			// traced as a creation.
			if ( id == 0) {
				if ( insert()) {
					// tracking action 0 : creation
					new Tracking( 0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer).insert();
					return true;
				} else {
					return false;
				}
			} else {
				if ( updateValue()) {
					// tracking action 2 : update
					new Tracking( 0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
					return true;
				} else {
					return false;
				}
			}
		} else {
			TimsLogger.debug("#Repairing# no changes");
			return true;
		}
		
	}

	public boolean delete(){
		boolean toReturn = false;
		// Only the row is removed; this object keeps its id and values afterwards.
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try{
			statement = getConnection().prepareStatement( sql);
			statement.setObject( 1, id, java.sql.Types.INTEGER);

			statement.executeUpdate();
			toReturn = true;

			// tracking action 1 : deletion
			new Tracking( 0, ConnexionSettings.getInstance().getUserCle(), table, 1, new Date(),
			LanguageTranslator.getString("generics.repairing") + " n° " + id).insert();
			BddTransport.getInstance().fireDBChanged( new BddEvent( table, Constants.ACTION_TYPE.DELETE));

		} catch (CommunicationsException ex) {
    		BddTransport.getInstance().showTimeout();
    	} catch( SQLException ex) {
			ex.printStackTrace();
		}finally{
			if( statement != null){
				try{
					statement.close();
				}catch( Exception ex){
					ex.printStackTrace();
				}
			}
		}

		return toReturn;
	}

	// Getters & Setters
	public int getId(){
		return this.id;
	}

	public void setId( int id){
		this.id = id;
	}

	public Date getDay(){
		return this.day;
	}

	public void setDay( Date day){
		this.day = day;
	}

	public int getAccidentId(){
		return this.accidentId;
	}

	public void setAccidentId( int accidentId){
		this.accidentId = accidentId;
	}

	public int getGarageId(){
		return this.garageId;
	}

	public void setGarageId( int garageId){
		this.garageId = garageId;
	}

	public String getPurpose(){
		return this.purpose;
	}

	public void setPurpose( String purpose){
		this.purpose = purpose;
	}

	public float getTotalCost(){
		return this.totalCost;
	}

	public void setTotalCost( float totalCost){
		this.totalCost = totalCost;
	}

	public float getMoCost(){
		return this.moCost;
	}

	public void setMoCost( float moCost){
		this.moCost = moCost;
	}

	// liste des colonnes de la table
	private static String getAllFields(){
		// The order here matters: insert drops the text up to the first comma to leave out ID, so
		// ID must stay first.
		String listeChamps = "ID, DAY, ACCIDENT_ID, GARAGE_ID, PURPOSE, TOTAL_COST, MO_COST";

		return listeChamps;
	}
	
	// Loading the list of repairs
	// if accidentId != 0 then it load repairs linked to this accident, else every repairs
	public static Vector<Repairing> loadList( int accidentId){
		Vector<Repairing> liste = new Vector<Repairing>();
		String sql = "SELECT " + getAllFields() + " FROM " + table;
		
		if( accidentId != 0)
			sql += " WHERE ACCIDENT_ID =" + accidentId;
		
		// Rows come back sorted by repair date.
		sql += " ORDER BY DAY";

		try{
			Statement stm = null;
			ResultSet rs = null;
			stm = getConnection().createStatement();
			// Unlike genericLoad, the SQL is not logged on success, only when an exception is
			// caught.
			rs = stm.executeQuery( sql);
			while (rs.next()) {
				Repairing tmp = new Repairing(rs.getInt("ID"), rs.getDate("DAY"), rs.getInt("ACCIDENT_ID"), rs.getInt("GARAGE_ID"), rs.getString("PURPOSE"), rs.getFloat("TOTAL_COST"), rs.getFloat("MO_COST"));
				liste.add( tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			// On any caught exception, the rows read so far are returned, possibly an empty
			// vector, never null.
			ex.printStackTrace();
    		BddTransport.getInstance().showTimeout();
    	} catch( Exception ex){
			TimsLogger.warn("Repairing.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return liste;
	}


	// load all the elements of the list if necessary
	public static Vector<Repairing> getList(){
		// The cache is filled once with every repair; the write methods here do not change it, so
		// it can fall behind the table until setList is called.
		if( Repairing.list == null){
			Repairing.list = loadList( 0);
		}
		return Repairing.list;
	}

	// replace the cached list
	public static void setList( Vector<Repairing> list){
		Repairing.list = list;
	}

		/**
		 * Runs a linear search over the cached list from getList, loading it first if needed, and
		 * matches on the id field only.
		 */
		public static Repairing getObligationType (int idType) throws DBObjectNotFoundException {
			Repairing tmp;
			Iterator iterator = getList().iterator();
			while (iterator.hasNext()) {
			   tmp  = (Repairing) iterator.next();
			   if (tmp.getId()==idType){
				   return tmp;
			   }
			}
			// Reached when no cached repair has the requested id, including when the cache is
			// empty.
			throw new DBObjectNotFoundException ("Repairing");
		}
}

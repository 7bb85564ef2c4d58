/*
 * Keeps the dated French and foreign amounts of an expense type in the expense_amount table.
 * compareAndUpdate copies changed values onto the object, then update stores it, inserting when
 * the id is still 0 and updating otherwise. insert recovers the new id from MySQL generated keys,
 * or failing that from loadId, logs a Tracking row and fires a change event through BddTransport.
 * Every write shares the statement field inherited from MainElement. The static loadList reads
 * rows from the database, while find filters an already loaded vector in memory.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class ExpensesAmount extends MainElement implements Comparable<ExpensesAmount> {
	public static final String table = "expense_amount";
	public static int OFFSET = 118;
	private int id = 0;
	private int expenseTypeId = 0;
	private Date enacted = null;
	private float frenchAmount = 0;
	private float foreignAmount = 0;
	
	public ExpensesAmount() {	}

	public ExpensesAmount(int id, int expenseTypeId, Date enacted,
			float frenchAmount, float foreignAmount) {
		this.id = id;
		this.expenseTypeId = expenseTypeId;
		this.enacted = enacted;
		this.frenchAmount = frenchAmount;
		this.foreignAmount = foreignAmount;
	}
	
	@Override
	public Object clone() {
		// The copy holds the same Date object as the original, so changing that Date through one
		// changes both.
		return new ExpensesAmount(id, expenseTypeId, enacted, frenchAmount, foreignAmount);
	}

	@Override
	public int compareTo(ExpensesAmount o) {
		// Orders amounts by enacted date, earliest first; both objects need a non-null enacted
		// date or this throws NullPointerException.
		return getEnacted().compareTo(o.getEnacted());
	}

	public int getExpenseTypeId() {
		return expenseTypeId;
	}

	public void setExpenseTypeId(int expenseTypeId) {
		this.expenseTypeId = expenseTypeId;
	}

	public Date getEnacted() {
		return enacted;
	}

	public void setEnacted(Date enacted) {
		this.enacted = enacted;
	}

	public float getFrenchAmount() {
		return frenchAmount;
	}

	public void setFrenchAmount(float frenchAmount) {
		this.frenchAmount = frenchAmount;
	}

	public float getForeignAmount() {
		return foreignAmount;
	}

	public void setForeignAmount(float foreignAmount) {
		this.foreignAmount = foreignAmount;
	}

	/**
	 * compare et update
	 * @param begin
	 * @param frenchAmount
	 * @param foreignAmount
	 */
	public boolean compareAndUpdate(Date begin, float frenchAmount, float foreignAmount) {
		// The tracer starts with a fixed header; each changed field appends a line such as "'10.0'
		// => '12.5'" after its label.
		String tracer = LanguageTranslator.getString("expensesAmount")+" n\u00b0 "+id+"\n";
		// Amounts are compared exactly as floats, and each differing value is copied onto this
		// object before anything is saved.
		if (frenchAmount != this.frenchAmount) {
			tracer+= LanguageTranslator.getString("expenses.frenchRate")+" '"+this.frenchAmount+"' => '"+frenchAmount+"'\n";
			this.setFrenchAmount(frenchAmount);
		}
		if (foreignAmount != this.foreignAmount) {
			tracer+= LanguageTranslator.getString("expenses.foreignRate")+" '"+this.foreignAmount+"' => '"+foreignAmount+"'\n";
			this.setForeignAmount(foreignAmount);
		}
		if (Fonctions.fieldChange(begin, this.enacted)) {
			tracer+= LanguageTranslator.getString("generics.begin")+" '"+this.enacted+"' => '"+begin+"'\n";
			this.setEnacted(begin);
		}
		// A tracer still equal to its header means no field changed, so the method returns true
		// without touching the database.
		if (!tracer.equals(LanguageTranslator.getString("expensesAmount")+" n\u00b0 "+id+"\n")) {
			// If saving fails the object keeps the new values in memory but the method returns
			// false and no tracking row is written.
			if (this.update()) {
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table , 2, new Date(), tracer).insert();
				return true;
			} else { return false; }
		} else {
			TimsLogger.debug("#ExpensesAmount# no changes");
			return true;
		}
	}

	public boolean update() {
		// An id of 0 marks an object not yet stored in the database.
		if (this.id == 0)
			return this.insert();
		else return this.updateValue();
	}

	public boolean insert() {
		boolean retour = false;
		String sql = "";
		TimsLogger.debug("#ExpensesValidation.insert()#");
		try {
			// SGBDR defaults to mysql; on Oracle the id comes from the GEN_expense_amount sequence
			// and no generated keys are requested.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO "+ExpensesAmount.table+" ("+ExpensesAmount.getAllFields()+")"	+
						" VALUES (GEN_"+ExpensesAmount.table+".nextval,?,?,?,?)";
				statement = this.getConnection().prepareStatement(sql);
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// Cutting getAllFields after its first comma drops ID so MySQL assigns it, and the
				// four placeholders shift down to match.
				sql = "INSERT INTO "+ExpensesAmount.table+" ("+ExpensesAmount.getAllFields().substring(ExpensesAmount.getAllFields().indexOf(",")+1)+")"	+
						" VALUES (?,?,?,?)";
				statement = this.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			statement.setObject(1, expenseTypeId, Types.INTEGER);
			// A null enacted date throws NullPointerException, which no catch here handles, so it
			// leaves the method after finally closes the statement.
			statement.setDate(2, new java.sql.Date(this.enacted.getTime()));
			statement.setObject(3, frenchAmount, Types.FLOAT);
			statement.setObject(4, foreignAmount, Types.FLOAT);
			statement.executeUpdate();
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				ResultSet rs = statement.getGeneratedKeys();
				if (!rs.next()) {TimsLogger.debug("#ExpensesAmount.insert# no auto generated key availaible");}
				else {
					TimsLogger.debug("#ExpensesAmount.insert# auto generated key value = "+rs.getInt(1));
					this.id =  rs.getInt(1);
				}		
				rs.close();
			}
			// When no generated key was read, loadId takes the largest id stored for this expense
			// type as the new row's id.
			if (this.id == 0) {
				if (this.loadId())
					TimsLogger.debug("#ExpensesAmount.insert# generated key value = "+this.id);
				else 
					TimsLogger.debug("#ExpensesAmount.insert# no generated key availaible");
				
			}
			statement.close();
			// The tracking row records the user, the table, action code 0 and a text naming both
			// amounts, the date and the expense type.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), ExpensesAmount.table, 0, new Date(),
					"Add amount ("+this.frenchAmount+","+this.foreignAmount+") on "+
					ConversionTime.dateToStringFr(this.enacted)+ "on expenses "+this.expenseTypeId).insert();
			BddTransport.getInstance().fireDBChanged(new BddEvent(ExpensesAmount.table, Constants.ACTION_TYPE.CREATE));
			retour = true;
		}
		catch (com.mysql.jdbc.CommunicationsException ex) { BddTransport.getInstance().showTimeout();}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			try{
				if (statement != null)	statement.close();
			} catch (SQLException ex) {						
				TimsLogger.warn("Erreur sql = "+sql);
				ex.printStackTrace();
			}
		}
		return retour;
	}

	public boolean loadId() {
		boolean retour = false;
		ResultSet rs = null;
		// Takes the highest ID among rows of this expense type, which after insert is taken to be
		// the row just added.
		String sql = "SELECT MAX(ID) AS ID FROM "+ExpensesAmount.table+" WHERE EXPENSE_TYPE_ID = ?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.expenseTypeId, Types.VARCHAR);
			rs = statement.executeQuery();
			while (rs.next()) {
				// If the type has no rows, MAX gives NULL, getInt returns 0 and the id stays 0.
				this.id =  rs.getInt("ID");
				TimsLogger.debug("#ExpensesAmount.loadId# id found "+rs.getInt("ID"));
			}
			// True means the query ran, even when the id found is still 0.
			retour = true;
		} catch (com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExpensesValidation.loadId()#  : "+ex);
			ex.printStackTrace();
		} finally {
			try{
				if (statement != null) statement.close();
				if (rs != null) rs.close();
			} catch (SQLException e) {}
		}
		return retour;
	}
	
	public boolean updateValue() {
		boolean retour = false;
		// Rewrites all four columns of the row with this id; enacted is sent as a SQL DATE value,
		// as in insert.
		String sql = "UPDATE "+ExpensesAmount.table+" SET "+
				" EXPENSE_TYPE_ID=? , "+
				"ENACTED=? , "+
				"FRENCH_AMOUNT=? , "+
				"FOREIGN_AMOUNT=? "+
				" WHERE ID=?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, expenseTypeId, Types.INTEGER);
			statement.setDate(2, new java.sql.Date(this.enacted.getTime()));
			statement.setObject(3,frenchAmount, Types.FLOAT);
			statement.setObject(4,foreignAmount, Types.FLOAT);
			statement.setObject(5, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(ExpensesAmount.table, Constants.ACTION_TYPE.UPDATE));
			retour = true;
		} catch (com.mysql.jdbc.CommunicationsException ex) { BddTransport.getInstance().showTimeout(); }
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			try{
				if (statement != null)	statement.close();
			} catch (SQLException ex) {						
				TimsLogger.warn("Erreur sql = "+sql);
				ex.printStackTrace();
			}
		}
		return retour;
	}

	public int getId() { return id; }
	public void setId(int cle) { this.id = cle; } 

	private static String getAllFields()
	{
		return "ID, EXPENSE_TYPE_ID, ENACTED, FRENCH_AMOUNT, FOREIGN_AMOUNT";
	}
	
	public static ArrayList<ExpensesAmount> loadList(int expenseTypeId) {
		String sql = "";
		ArrayList<ExpensesAmount> toReturn = new ArrayList<ExpensesAmount>();
		try {
			sql = "SELECT " + getAllFields()+" FROM "+ExpensesAmount.table;
			// An expenseTypeId of 0 loads every row; rows come back grouped by expense type and
			// then ordered by enacted date.
			if (expenseTypeId != 0)
				sql+=" WHERE EXPENSE_TYPE_ID = "+expenseTypeId;
			sql+=" ORDER BY EXPENSE_TYPE_ID, ENACTED";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			ResultSet rs = stm.executeQuery();
			while (rs.next()) { 
				ExpensesAmount toAdd = new ExpensesAmount(
						rs.getInt("ID"),
						rs.getInt("EXPENSE_TYPE_ID"),
						rs.getDate("ENACTED"),
						rs.getFloat("FRENCH_AMOUNT"),
						rs.getFloat("FOREIGN_AMOUNT"));
				toReturn.add(toAdd);
			}
			rs.close();
			stm.close();
			TimsLogger.debug("#ExpensesAmount.loadList()# toReturn size "+toReturn.size());
		}
		catch (com.mysql.jdbc.CommunicationsException ex) { 
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout(); 
		}	
		catch (Exception ex) {
			TimsLogger.warn("#ExpensesAmount.loadList()# ex : "+ex);
			TimsLogger.debug("sql = "+sql);
		}
		// Any failure returns the rows read so far, possibly none, instead of throwing.
		return toReturn;
	}
	
	/**
	 * Keeps the amounts whose expense type matches, in their original order; a null vector gives
	 * an empty result.
	 */
	public static Vector<ExpensesAmount> find(Vector<ExpensesAmount> toSearch, int expensesTypeId) {
		Vector<ExpensesAmount> toReturn = new Vector<ExpensesAmount>();
		if (toSearch == null) return toReturn;
		for (ExpensesAmount de : toSearch) {
			if (de.getExpenseTypeId() == expensesTypeId)
				toReturn.add(de);
		}
		return toReturn;
	}

}

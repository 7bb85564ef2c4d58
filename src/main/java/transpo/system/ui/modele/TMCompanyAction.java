/*
 * Supplies a read-only Swing table with one row per company action held in the given vector. Each
 * cell is built on every read: the date is formatted, and the company, action type and state ids
 * are looked up to get their names, so a slow or missing record affects only that cell. getData
 * hands back the same vector, so rows the caller adds or removes appear once the table is told to
 * refresh.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActionState;
import fr.bradevio.data.bdd.ActionType;
import fr.bradevio.data.bdd.CompanyAction;
import fr.bradevio.data.bdd.IcontactCompany;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only history of the actions led for client companies; the company, action type and state
 * are looked up from their ids.
 */
public class TMCompanyAction extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.date"), //0
		LanguageTranslator.getString("generics.company"), //1
		LanguageTranslator.getString("generics.action"), //2
		LanguageTranslator.getString("generics.problem"), //3
		LanguageTranslator.getString("generics.solve"), //4
		LanguageTranslator.getString("generics.state") //5
	};
	/**
	 * Kept as given, not copied, and must not be null, since getRowCount calls size on it.
	 */
	private Vector<CompanyAction> data = null;

	public TMCompanyAction(Vector<CompanyAction> data)
	{
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Vector<CompanyAction> getData()
	{
		return data;
	}

	public Object getValueAt(int row, int col) {
		CompanyAction tmp = data.get(row);
		// An unknown id shows as "?" instead of failing the whole table.
		try
		{
			switch (col)
			{
				// The quoted h is printed as a literal letter, so a time of 14:05 shows as 14h05
				// after the day, month and year.
				case 0: return ConversionTime.dateToString(tmp.getDate(), "dd/MM/yyyy HH'h'mm");
				// Each of the three lookups below may throw DBObjectNotFoundException, which the
				// catch turns into "?".
				case 1: return IcontactCompany.get(tmp.getCompanyId()).getName();
				case 2: return ActionType.get(tmp.getActionTypeId()).getName();
				case 3: return tmp.getProblem();
				case 4: return tmp.getSolve();
				case 5: return ActionState.get(tmp.getStateId()).getName();
			}
		}
		catch (DBObjectNotFoundException ex)
		{
			return "?";
		}
		// Reached only for a column outside 0 to 5.
		return "?";
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}

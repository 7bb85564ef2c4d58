/*
 * Provides an editable table of accident actions, showing each action's purpose, insertion date
 * and author. Only the purpose column can be edited, and addLine appends a blank action for the
 * current user.
 */
package transpo.system.ui.modele;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.AccidentAction;
import fr.bradevio.data.bdd.Utilisateur;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMAccidentAction extends AbstractTableModel {
	Vector<AccidentAction> list = null;
	String[] columns = {LanguageTranslator.getString("generics.action"), LanguageTranslator.getString("generics.date"), LanguageTranslator.getString("generics.author")};
	
	public TMAccidentAction()
	{
		this.list = new Vector<AccidentAction>();
	}
	public TMAccidentAction(Vector<AccidentAction> action)
	{
		// Keeps the caller's vector itself, so edits made through the table change that same list.
		this.list = action;
	}
	
	@Override
	public int getRowCount() {
		return list==null?0:list.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columns[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Takes the column type from row 0, using String when that cell is null.
		return this.getValueAt(0,columnIndex)==null?String.class:this.getValueAt(0, columnIndex).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 0)
			return true;
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AccidentAction tmp = list.get(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return tmp.getPurpose();
			case 1:
				return ConversionTime.dateToString(tmp.getInsertionDate(), "dd/MM/yyyy HH'h'mm");
			case 2:
				// Loads the author each time the cell is read; if the load fails, the method falls
				// through to the "unknown" label.
				Utilisateur user = new Utilisateur();
				if(user.loadById(tmp.getUserId()))
					return user.getNom()+" "+user.getPrenom();
		}
		return LanguageTranslator.getString("generics.unknown");
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The value is written to purpose whatever the column, which matches isCellEditable
		// allowing column 0 only.
		list.get(rowIndex).setPurpose(aValue.toString());
		this.fireTableRowsUpdated(rowIndex, rowIndex);
	}
	
	public Vector<AccidentAction> getData()
	{
		return list;
	}

	public void addLine() {
		// The new action carries the connected user's key, the current date and an empty purpose;
		// the insert event covers only the new last row.
		list.add(new AccidentAction(0, ConnexionSettings.getInstance().getUserCle(), new Date(), 0,""));
		this.fireTableRowsInserted(list.size()-1,list.size()-1);
	}

}

/*
 * Lists automatic warnings with a checkbox showing whether the user has activated each one.
 * Activation is a separate list of UserWarningActivation records matched by warning id.
 * setActivation swaps that list in and refreshes the whole table, and getActivation returns the
 * list after edits. Ticking a box appends a new activation record; unticking removes matching ones
 * and deletes from storage only those with a non-zero id.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.bdd.UserWarningActivation;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMUserAlert extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[] columnNames =
		{LanguageTranslator.getString("generics.name"),
		 LanguageTranslator.getString("parameters.enable")
		};

	private ArrayList<AutomaticWarning> data =null;
	private ArrayList<UserWarningActivation> activation = new ArrayList<UserWarningActivation>();
	
	public TMUserAlert(ArrayList<AutomaticWarning> data) {
		this.data = data;
	}
	
	public void setActivation(ArrayList<UserWarningActivation> activation)
	{
		this.activation = activation;
		fireTableDataChanged();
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

	/**
	 * The name column passes the warning's translation key through LanguageTranslator. The enabled
	 * column is true if any activation refers to the warning id, and false otherwise or when the
	 * list is null.
	 */
	public Object getValueAt(int row, int col)
	{
		AutomaticWarning tmp = data.get(row);
		switch (col) {
		case 0 :
			return LanguageTranslator.getString(tmp.getName());
		case 1 : 
			if(activation == null)
				return false;
			for(UserWarningActivation tmpC : activation)
			{
				if(tmp.getId() == tmpC.getAutoWarningId())
					return true;
			}
			return false;
		default:
			return LanguageTranslator.getString("generics.notFound");
		}
		
	}
	
	/**
	 * Column 1 yields Boolean from row 0, which lets the table render it as a checkbox.
	 */
	@Override
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (col < 1 )
			return false;
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		AutomaticWarning tmp = data.get(row);
		
		switch (col) {
		case 1:
			if(activation == null)
				activation = new ArrayList<UserWarningActivation>();
			// The value is compared by its text, so both a Boolean true and the string "true"
			// activate the warning.
			if("true".equals(value.toString()) )
			{
				activation.add(new UserWarningActivation(0,tmp.getId(),0));
			} else
			{
				for (int x = 0; x < activation.size(); x++) {
					UserWarningActivation tmpC = activation.get(x);
					if(tmp.getId()==tmpC.getAutoWarningId())
					{
						if(tmpC.getId() != 0)
							tmpC.delete();
						activation.remove(x);
					}
				}
			}
			break;
		}
	
		fireTableCellUpdated(row,col);
	}

	public ArrayList<UserWarningActivation> getActivation() {
		return activation;
	}
}

/*
 * Swing table model that shows a vector of TypeActivite as eight columns: name, code, colour, paid
 * percentage, HS and RC generator flags, rest flag and modification level. Reads and edits go
 * straight to the objects in the vector given to the constructor, and getData and getRow hand back
 * those same objects. Column 3 and column 4 are linked: setting the percentage to 0 clears the HS
 * flag, and checking HS forces the percentage to 100. addRow and removeRow change the vector first
 * and then fire the matching table event.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.ModificationLevelType;

public class TMFullActivityType extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Headers are translated once, when the model is built; their order must match the column
	 * switches in getValueAt and setValueAt.
	 */
	private String[] columnNames = {
		LanguageTranslator.getString("generics.designation"),
		LanguageTranslator.getString("generics.code"),
		LanguageTranslator.getString("generics.color"),
		LanguageTranslator.getString("activity.percentage"),
		LanguageTranslator.getString("dayType.HSGenerator"),
		LanguageTranslator.getString("dayType.RCGenerator"),
		LanguageTranslator.getString("generics.rest"),
		LanguageTranslator.getString("activity.modificationLevel")
	};
	
	/**
	 * Holds the caller's vector by reference, so addRow and removeRow change the caller's
	 * collection too.
	 */
	private Vector<TypeActivite> data = null;
	
	public TMFullActivityType(Vector<TypeActivite> data) {
		this.data = data;
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Vector<TypeActivite> getData() {
		return data;
	}
	
	/**
	 * Each column index maps to one getter, and any index outside 0–7 yields "?".
	 */
	public Object getValueAt(int row, int col) {
		TypeActivite tmp = data.get(row);
		switch(col) {
			case 0	:	{return tmp.getName();}
			case 1	:	{return tmp.getCode();}
			// The stored int is wrapped as an RGB Color; setValueAt stores getRGB() back, and new
			// Color(int) ignores the top byte.
			case 2	:	{return new Color(tmp.getColor());}
			case 3	:	{return tmp.getPaidPercentage();}
			case 4	:	{return tmp.isHsGenerator();}
			case 5	:	{return tmp.isRcGenerator();}
			case 6	:	{return tmp.isRest();}
			// Column 7 displays a translated label, while setValueAt expects a
			// ModificationLevelType for that column.
			case 7	:	{return getModificationLevelWording(tmp.getModificationLevel());}
		}
		
		return "?";
	}
	
	/**
	 * 0 gives the no-update label, 1 the update-with-comment label and 2 the all-update label; any
	 * other value, such as 3 or -1, gives the unknown label.
	 */
	private String getModificationLevelWording(int type) {
		if (type == 0)
			return LanguageTranslator.getString("activity.noUpdate");
		else if (type == 1)
			return LanguageTranslator.getString("activity.updateWithComment");
		else if (type == 2)
			return LanguageTranslator.getString("activity.allUpdate");
		
		return LanguageTranslator.getString("generics.unknown");
	}
	
	@Override
	public Class getColumnClass(int c) {
		// The class comes from the value in row 0; for example column 2 reports Color, which lets
		// JTable pick the colour renderer.
		return getValueAt(0, c).getClass();
	}
	
	@Override	//Permet les modifications dans la table
	public boolean isCellEditable(int row, int col) {
		return true;
	}
	
	/**
	 * The value is converted to the field's type before it is stored; column 2 expects a Color and
	 * column 7 a ModificationLevelType.
	 */
	public void setValueAt(Object value, int row, int col) {
		TimsLogger.verbose("Setting value at "+row+","+col+" to "+value+" (an instance of "+
				value.getClass()+")");
		TypeActivite tmp = data.get(row);
		switch(col) {
			case 0	:	{tmp.setName(value.toString());break;}
			case 1	:	{tmp.setCode(value.toString());break;}
			case 2	:	{tmp.setColor(((Color) value).getRGB());break;}
			case 3	:	{
				// For "0", HS is cleared and then the percentage is set to 0; for "50", HS is left
				// as it was. Non-numeric text throws NumberFormatException before any field
				// changes.
				if (Integer.parseInt(value.toString()) == 0)
					tmp.setHsGenerator(false);
				tmp.setPaidPercentage(Integer.parseInt(value.toString()));
				break;
			}
			case 4	:	{
				// The text "true" sets the percentage to 100 before HS is turned on; "false"
				// leaves the percentage unchanged.
				if (value.toString().equals("true"))
					tmp.setPaidPercentage(100);
				tmp.setHsGenerator(new Boolean(value.toString()));
				break;
			}
			case 5	:	{tmp.setRcGenerator(new Boolean(value.toString()));break;}
			case 6	:	{tmp.setRest(new Boolean(value.toString()));break;}
			case 7	:	{tmp.setModificationLevel(((ModificationLevelType)value).getIndex());break;}
		}
		// The whole row is refreshed because an edit to column 3 or 4 can change the other column.
		fireTableRowsUpdated(row, row);
	}
	
	public void addRow(TypeActivite tmp) {
		insertRow(getRowCount(), tmp);
	}
	
	private void insertRow(int row, TypeActivite tmp) {
		data.insertElementAt(tmp,row);
		fireTableRowsInserted(row,row);
	}

	/**
	 * The removed object is read before removal so it can be returned; the event reports the index
	 * it had.
	 */
	public TypeActivite removeRow(int row) {
		TypeActivite tmp = data.get(row);
		data.removeElementAt(row);
		fireTableRowsDeleted(row,row);
		return tmp;
	}
	
	public TypeActivite getRow(int row) {
		return data.get(row);		
	}
}

package transpo.system.ui.modele;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.JourType;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modèle de données pour les types de jours futurs.<br/><br/>
 * Ce TableModel permet de modifer ou de supprimer des éléments du tableau.
 *
 */
public class TMFutureDayType extends AbstractTableModel { 
	private static final long serialVersionUID = 1L;
	private String[] columnNames = {
		LanguageTranslator.getString("dayType.designation"),
		LanguageTranslator.getString("generics.code"),
		LanguageTranslator.getString("generics.color"),
		LanguageTranslator.getString("dayType.defaultLength"),
		LanguageTranslator.getString("dayType.paid"),
		LanguageTranslator.getString("dayType.HSGenerator"),
		LanguageTranslator.getString("dayType.RCGenerator")
	};
	
	private Vector<JourType> data; 
	
	/**
	 * Construit un nouveau modèle à partir d'un tableau.
	 * 
	 * @param data
	 */
	public TMFutureDayType(Vector<JourType> data) {
		this.data = data;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return data.size();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Retourne la donnée du modèle : une collection
	 * 
	 * @return data
	 */
	public Vector<JourType> getData() {
		return data;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		JourType tmp = data.get(row);
		switch(col) {
			case 0	:	{return tmp.getDesignation();}
			case 1	:	{return tmp.getCode();}
			case 2	:	{return new Color(tmp.getColor());}				
			// Duration is stored as an int and shown as text with an "h" separator; setValueAt
			// parses it back with the same separator.
			case 3	:	{return ConversionTime.heureIntToString(tmp.getFutureService(),"h");}
			case 4	:	{return tmp.isWillBePaid();}
			case 5	:	{return tmp.isWillGenerateHS();}
			case 6	:	{return tmp.isWillGenerateRC();}
		}
		return "?";
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int c) {
		// Uses the value class from row 0, so an empty table or a null value in row 0 throws.
		return getValueAt(0, c).getClass();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override	//Permet les modifications dans la table
	public boolean isCellEditable(int row, int col) {
		// Only rows whose isDelete() is true can be edited, only from column 3 onwards, and only
		// when CAL_PREVISION is modifiable.
		if (data.get(row).isDelete() && col>2 &&
				(ConnexionSettings.getInstance().isModifiable("CAL_PREVISION")))
			return true;
		else
			return false;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
		TimsLogger.verbose("Setting value at "+row+","+col+" to "+value+" (an instance of "+
				value.getClass()+")");
		JourType tmp = data.get(row);
		switch(col) {
			case 0	:	{tmp.setDesignation(value.toString());break;}
			case 1	:	{tmp.setCode(value.toString());break;}
			case 2	:	{tmp.setColor(((Color) value).getRGB());break;}
			case 3	:	{tmp.setFutureService(ConversionTime.heureStringToInt(value.toString(),"h"));break;}
			case 4	:	{tmp.setWillBePaid(new Boolean(value.toString()));break;} 
			case 5	:	{tmp.setWillGenerateHS(new Boolean(value.toString()));break;}
			case 6	:	{tmp.setWillGenerateRC(new Boolean(value.toString()));break;}
		}
		// Only this cell is refreshed because no column here updates another.
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Ajoute une ligne à l'objet <code>TableModel</code>
	 * 
	 * @param tmp 
	 */
	public void addRow(JourType tmp) {
		insertRow(getRowCount(), tmp);
	}
	
	/**
	 * Insére une nouvelle ligne au niveau au index donné.
	 * 
	 * @param row
	 * @param tmp
	 */
	private void insertRow(int row, JourType tmp) {
		data.insertElementAt(tmp,row);
		fireTableRowsInserted(row,row);
	}
	
	/**
	 * Supprime tous les éléments du modèle
	 */
	public void removeAllElements() {
		// The row count is taken before clearing, so listeners receive every row that was held.
		int count = getRowCount();
		data.clear();
		if (count > 0) fireTableRowsDeleted(0,count - 1);
	}

	/**
	 * Supprime une ligne à partir de son index.
	 * 
	 * @param row
	 * @return l'élément
	 */
	public JourType removeRow(int row) {
		JourType tmp = data.get(row);
		data.removeElementAt(row);
		fireTableRowsDeleted(row,row);
		return tmp;
	}

	/**
	 * Retourne une ligne à partir de son index
	 * 
	 * @param row
	 * @return l'élément
	 */
	public JourType getRow(int row) {
		return data.get(row);		
	}
}

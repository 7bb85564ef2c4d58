package transpo.system.ui.modele;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.PayPeriod;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;

/**
 * Modèle de données pour rédiger un calendrier de paie
 * Valeurs en colonne
 */
public class TMCPP extends AbstractTableModel {
	/**
	 * Pay calendar grid with one column per pay period and one row per day of the year.
	 */
	private static final long serialVersionUID = 1L;
	
	 /**	Liste des pay periods pour avoir les noms associés à chaque jour */
	private Vector<PayPeriod> payPeriods;
	
	/** Valeurs à afficher : I => pay period, J => jour de l'année */
	 private Boolean[][] value;
	
	/**
	 * Initialise toutes les variables de ce modèle de données
	 * @param payPeriods Liste des pay period
	 * @param value Valeurs associées au pay periods (dans la colonne I), pour chaque jour de l'année (dans la ligne J)
	 */
	public TMCPP(Vector<PayPeriod> payPeriods, Boolean[][] value)
	{
		super();
		this.payPeriods=payPeriods;
		this.value=value;
	}
	public void setValue(Vector<PayPeriod> payPeriods, Boolean[][] value)
	{
		this.payPeriods=payPeriods;
		this.value=value;
	}
	public int getColumnCount() {
		return payPeriods.size();
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Indices are swapped because the array is stored column-first.
		return value[columnIndex][rowIndex];
	}

	public int getRowCount() {
		// The row count is taken from the first pay period. An empty array gives zero rows.
		return (value.length != 0 ? value[0].length : 0);
	}
	
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
	
	/** Colonne éditables selon les droits de l'utilisateur pour le panel */
	public boolean isCellEditable(int row, int col)
	{
		// An unchecked cell is editable only with the add right, and a checked cell only with the
		// delete right, both on PAY_PERIOD.
		if (!value[col][row] && ConnexionSettings.getInstance().isAjoutable("PAY_PERIOD"))
		{	
			return true;
		}
		if(value[col][row] && ConnexionSettings.getInstance().isSupprimable("PAY_PERIOD"))
		{
			return true;
		}
		return false;
	}
	
	public String getColumnName(int col)
	{
		return this.payPeriods.get(col).getName();
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		TimsLogger.debug("#TM CPP# Set value "+aValue.toString()+" at "+rowIndex+" "+columnIndex);
		// The value must be a Boolean. Only the edited cell is refreshed.
		value[columnIndex][rowIndex]=((Boolean)aValue);
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

}

/*
 * Lists fuel consumption records for a read-only Swing table, computing each cell from the record
 * on every read. The date and length are turned into text. The driver id becomes a label from
 * Conducteur.getDriverLibelle, and the vehicle id becomes the registration number found through
 * Vehicule.getVehicule in the vector given to the constructor. An id of 0 means no driver or no
 * vehicle and gives an empty cell without any lookup. getRow hands the caller the record behind a
 * selected row.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only list of fuel consumptions. The vehicles are looked up in the given list, or in the
 * full vehicle list when it is null.
 */
public class TMConsumption extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.date"), //0
		LanguageTranslator.getString("generics.driver"), //1
		LanguageTranslator.getString("generics.vehicle"), //2
		LanguageTranslator.getString("generics.km"), //3
		LanguageTranslator.getString("generics.liters"), //4
		LanguageTranslator.getString("generics.length"), //5
		LanguageTranslator.getString("generics.consumption") //6
	};
	private Vector<FuelConsumption> data = null;
	/**
	 * Passed unchanged to Vehicule.getVehicule on each read of the vehicle column.
	 */
	private Vector<Vehicule> vehicles = null;

	public TMConsumption(Vector<FuelConsumption> data, Vector<Vehicule> vehicles) {
		this.data = data;
		this.vehicles = vehicles;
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

	public FuelConsumption getRow(int row) {
		return data.get(row);
	}

	public Object getValueAt(int row, int col) {
		FuelConsumption tmp = data.get(row);
		switch (col)
		{
			// Minutes are separated by a colon here, for example 14:05.
			case 0: return ConversionTime.dateToString(tmp.getDate(), "dd/MM/yyyy HH:mm");
			// No lookup is made for id 0, so a record without a driver shows blank.
			case 1: return tmp.getDriverId() == 0 ? "" : Conducteur.getDriverLibelle(tmp.getDriverId());
			case 2: {
				if (tmp.getVehicleId() == 0) return "";
				try {
					// An id that matches no vehicle throws DBObjectNotFoundException, which is
					// shown as the translated unknown label rather than breaking the row.
					return Vehicule.getVehicule(vehicles, tmp.getVehicleId()).getRegistrationNumber();
				} catch (DBObjectNotFoundException ex) {
					return LanguageTranslator.getString("generics.unknown");
				}
			}
			case 3: return tmp.getKm();
			case 4: return tmp.getLiters();
			// The stored int length is turned into text by heureIntToString, using "h" as the
			// separator.
			case 5: return ConversionTime.heureIntToString(tmp.getLength(), "h");
			case 6: return tmp.getConsumption();
		}
		// Reached only for a column outside 0 to 6.
		return "?";
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}

/*
 * Editable table model over VehicleUsed records, one row each. Its columns are the vehicle, start
 * date, start time, end date, end time, start km, end km and km driven. getValueAt renders each
 * field as text or as an Integer, and setValueAt parses edits back into the record. The date and
 * time of a moment are edited in separate cells and recombined on each write. Row changes go
 * through addRow and removeRow, so listeners, including the one passed to the constructor, receive
 * the matching events.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMVehicleUsed extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	/**
	 * The begin and end labels each appear twice: once over the date column and once over the time
	 * column.
	 */
	private String[] columnNames = { LanguageTranslator.getString("generics.vehicle"), LanguageTranslator.getString("generics.begin"),
			LanguageTranslator.getString("generics.begin"), LanguageTranslator.getString("generics.end"), LanguageTranslator.getString("generics.end"), LanguageTranslator.getString("vehicle.departure"),
			LanguageTranslator.getString("vehicle.arrival"), LanguageTranslator.getString("generics.total") };

	private Vector<VehicleUsed> data = null;

	public TMVehicleUsed(Vector<VehicleUsed> data, TableModelListener listener)
	{
		this.addTableModelListener(listener);
		this.data = data;
	}

	@Override
	public int getColumnCount()
	{
		return this.columnNames.length;
	}

	@Override
	public int getRowCount()
	{
		return this.data.size();
	}

	@Override
	public String getColumnName(int col)
	{
		return this.columnNames[col];
	}

	public Vector<VehicleUsed> getData()
	{
		return this.data;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		VehicleUsed tmp = this.data.get(row);
		switch (col)
		{
			case 0:
				// A record with no vehicle key shows its registration followed by "*", or the
				// unknown label when it has no registration.
				if (tmp.getCleVehicule() != 0) return tmp.getImmatriculation();
				return tmp.getImmatriculation() == null ? LanguageTranslator.getString("generics.unknown") : tmp.getImmatriculation() + "*";
			case 1:
				return ConversionTime.dateToStringFr(tmp.getDateDebut());
			case 2:
				return ConversionTime.dateToString(tmp.getDateDebut(), "HH'h'mm");
			case 3:
				return ConversionTime.dateToStringFr(tmp.getDateFin());
			case 4:
				return ConversionTime.dateToString(tmp.getDateFin(), "HH'h'mm");
			case 5:
				return tmp.getKmDebut();
			case 6:
				return tmp.getKmFin();
			case 7:
				return tmp.getKmFin() - tmp.getKmDebut();
		}
		return "?";
	}

	@Override
	public Class getColumnClass(int c)
	{
		// The class is taken from the value in row 0, so each column's type follows what that row
		// holds.
		return this.getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Start date, end date and km total are read-only; the time columns stay editable.
		if (col == 1 || col == 3 || col == 7) return false;
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		VehicleUsed tmp = this.data.get(row);
		switch (col)
		{
			case 0:
				Vehicule tmpV = new Vehicule();
				String field = (String) value;
				TimsLogger.verbose("#TMVU.setValueOf# last index of '-' = " + field.lastIndexOf("-") + " length = " + field.length());
				// Only the text before the first " - " is used as the registration; for example,
				// "XX1 - label" looks up "XX1", and text without the separator is used whole.
				int endIndex = field.indexOf(" - ");
				if (endIndex == -1) endIndex = ((String) value).length();
				if (!tmpV.loadByImmat(((String) value).substring(0, endIndex).trim(), true))
				{
					TimsLogger.warn("#TMVU.setValueOf# not found : " + ((String) value).substring(0, endIndex).trim());
				}
				// The key and registration are copied from the loaded vehicle even when the lookup
				// failed.
				tmp.setCleVehicule(tmpV.getCleVehicule());
				tmp.setImmatriculation(tmpV.getRegistrationNumber());
				break;
			case 1:
				// The new date is joined with the current time cell, for example the typed date
				// plus "08h30" from column 2, and parsed with the date-time pattern.
				tmp.setDateDebut(ConversionTime.stringToDate(value + " " + this.getValueAt(row, 2), "dd/MM/yyyy HH'h'mm"));
				break;
			case 2:
				tmp.setDateDebut(ConversionTime.stringToDate(this.getValueAt(row, 1) + " " + value, "dd/MM/yyyy HH'h'mm"));
				break;
			case 3:
				tmp.setDateFin(ConversionTime.stringToDate(value + " " + this.getValueAt(row, 4), "dd/MM/yyyy HH'h'mm"));
				break;
			case 4:
				tmp.setDateFin(ConversionTime.stringToDate(this.getValueAt(row, 3) + " " + value, "dd/MM/yyyy HH'h'mm"));
				break;
			case 5:
				tmp.setKmDebut((Integer) value);
				// Recomputes the total through column 7, so kmEffectue and its cell event follow;
				// for example, a start of 1200 and an end of 1350 give 150.
				this.setValueAt((Integer) this.getValueAt(row, 6) - (Integer) this.getValueAt(row, 5), row, 7); // mise à
				// jour
				// du nombre
				// de km
				// effectué
				break;
			case 6:
				tmp.setKmFin((Integer) value);
				this.setValueAt((Integer) this.getValueAt(row, 6) - (Integer) this.getValueAt(row, 5), row, 7); // mise à
				// jour
				// du nombre
				// de km
				// effectué
				break;
			case 7:
				tmp.setKmEffectue((Integer) value);
				break;
		}
		TimsLogger.verbose("nb listener " + this.listenerList.getListenerList().length);
		this.fireTableCellUpdated(row, col);
	}

	public void addRow(VehicleUsed tmp)
	{
		// Appending inserts at index getRowCount(), so the rows-inserted event names the new last
		// row.
		this.insertRow(this.getRowCount(), tmp);
	}

	private void insertRow(int row, VehicleUsed tmp)
	{
		this.data.insertElementAt(tmp, row);
		this.fireTableRowsInserted(row, row);
	}

	public VehicleUsed removeRow(int row)
	{
		// The record is read before removal so it can be returned to the caller.
		VehicleUsed tmp = this.data.get(row);
		this.data.removeElementAt(row);
		this.fireTableRowsDeleted(row, row);
		return tmp;
	}

	public VehicleUsed getRow(int row)
	{
		return this.data.get(row);
	}
}

/*
 * Table model for a planning grid where row i pairs the object at index i of list with the map at
 * index i of data. Each column is named by a day string from date, and that string is the key into
 * the row's map. A cell returns whatever the map holds for that day, such as the one-element
 * DayPlanning Vector that addValue stores. A selection on one row, from a begin column to an end
 * column, is kept in three int fields. It is set by setSelectionBegin and then setSelectionEnd,
 * and getSelectionType reads it back for each cell.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.DayPlanning;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class TMVehiclePlanning extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	protected Vector<?> list;

	protected Vector<String> date;

	protected ArrayList<Map<String, ?>> data = null;

	/**
	 * A value of -1 in any of these fields means unset; clearSelection resets all three.
	 */
	protected int rowSelected = -1, beginSelected = -1, endSelected = -1;

	public TMVehiclePlanning(Vector<?> list, Vector<String> date, ArrayList<Map<String, ?>> data)
	{
		TimsLogger.debug("Show show ");
		for (Map toPrint : data)
		{
			Fonctions.afficheMap(toPrint);
		}
		this.list = list;
		this.date = date;
		this.data = data;
	}

	@Override
	public int getColumnCount()
	{
		return (this.date == null) ? 1 : this.date.size();
	}

	@Override
	public int getRowCount()
	{
		return (this.data == null) ? 0 : this.data.size();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Map<String, ?> tmp = this.data.get(row);
		// This Vector is fetched only for the debug log, which prints its entry count, or "null"
		// for an empty day.
		Vector toReturn = (Vector) tmp.get(getColumnName(column));
		TimsLogger.debug(tmp.get(LanguageTranslator.getString("generics.vehicle")) + " / " + getColumnName(column) + " => "
				+ (toReturn == null ? "null" : Integer.valueOf(toReturn.size())));
		return tmp.get(getColumnName(column));
	}

	@Override
	public String getColumnName(int col)
	{
		return this.date.get(col);
	}

	public ArrayList<Map<String, ?>> getData()
	{
		return this.data;
	}

	public ArrayList<Map<String, ?>> getExcelData()
	{
		ArrayList<Map<String, ?>> excelData = new ArrayList<Map<String, ?>>();

		for (Map map : this.data)
		{

		}

		return excelData;
	}

	public Vector<String> getDate()
	{
		return this.date;
	}

	public Vector<?> getObjectList()
	{
		return this.list;
	}

	public Object getSelectedObject()
	{
		return (this.rowSelected == -1) ? null : this.list.get(this.rowSelected);
	}

	public void addValue(String day, Vehicule vehicle, DayPlanning toAdd)
	{
		TimsLogger.debug("#PTM.addValue# on ajoute " + toAdd.toString() + " pour " + vehicle.getRegistrationNumber() + " le " + day);
		// indexOf relies on equals, so a vehicle that is not in list leaves the model unchanged.
		int row = this.list.indexOf(vehicle);
		if (row == -1) return;
		@SuppressWarnings("unchecked")
		Map<String, Object> tmp = (Map<String, Object>) this.data.get(row);
		// This replaces whatever the day held with a one-element list, so any earlier entries for
		// that day are dropped.
		Vector<DayPlanning> list = new Vector<DayPlanning>();
		list.add(toAdd);
		tmp.put(day, list);
		this.fireTableRowsUpdated(row, row);
	}

	public void removeValue(String begin, String end, Vehicule vehicle)
	{
		boolean first = true;
		int row = this.list.indexOf(vehicle);
		if (row == -1) return;
		@SuppressWarnings("unchecked")
		Map<String, Object> tmp = (Map<String, Object>) this.data.get(row);
		// && binds tighter than ||, so the body always runs at least once. With an empty end only
		// begin is removed. Otherwise days are removed from begin up to, but not including, end,
		// stepping one day at a time in dd/MM/yyyy form; for example, begin D and end D+2 remove D
		// and D+1.
		while (!"".equals(end) && !begin.equals(end) || first)
		{
			tmp.remove(begin);
			first = false;
			begin = ConversionTime.addDay(begin, "dd/MM/yyyy", 1);
		}
		this.fireTableRowsUpdated(row, row);
	}

	public void setSelectionBegin(int row, int column)
	{
		this.rowSelected = row;
		this.beginSelected = column;
		this.endSelected = -1;
		// Starting a new selection clears any previous end, so the cell reads as a single
		// selection (type 4) until setSelectionEnd runs.
		this.fireTableDataChanged();
	}

	public void setSelectionEnd(int column)
	{
		this.endSelected = column;
		this.fireTableDataChanged();
	}

	public void clearSelection()
	{
		// The old row is saved before the reset so that its update can still be announced.
		int row = this.rowSelected;
		this.rowSelected = -1;
		this.beginSelected = -1;
		this.endSelected = -1;
		this.fireTableRowsUpdated(row, row);
	}

	public int getSelectionType(int row, int col)
	{
		// Returns 0 outside the selection and 4 for a lone begin cell. For a range it returns 1 at
		// begin, 2 at end and 3 in between: with begin 2 and end 5, columns 2 to 5 give 1, 3, 3,
		// 2. An end before begin matches no column.
		if (row != this.rowSelected) return 0;
		if (this.endSelected == -1 && this.beginSelected == col) return 4; // once
		// selected
		if (this.endSelected != -1 && this.beginSelected <= col && col <= this.endSelected)
		{ // begin to
			// end
			if (col == this.beginSelected) return 1;
			else if (col == this.endSelected) return 2;
			else
				return 3;
		}
		return 0;
	}
}

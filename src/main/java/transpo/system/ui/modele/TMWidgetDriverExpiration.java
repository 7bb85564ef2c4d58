/*
 * Read-only table model listing drivers with the date each of their qualifications expires. For
 * most columns getValueAt parses a stored yyyy-MM-dd date and adds a number of days read from a
 * system property, falling back to a built-in default. The card column is shown as stored, with no
 * offset. getColumnClass probes row 0 to give the table a type for each column.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMWidgetDriverExpiration extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;

	private String[] columnNames = { LanguageTranslator.getString("generics.driver"),
									 LanguageTranslator.getString("driver.fimoFco"),
									 LanguageTranslator.getString("generics.cardExpiration"),
									 LanguageTranslator.getString("user.medicalExam"),
									 LanguageTranslator.getString("driver.licenceMedicalExam"),
									 LanguageTranslator.getString("driver.adr"),
									 LanguageTranslator.getString("driver.caces") };

	private Vector<Conducteur> data = null;

	public TMWidgetDriverExpiration(Vector<Conducteur> data)
	{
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

	public Vector<Conducteur> getData()
	{
		return this.data;
	}

	public Conducteur getRow(int row)
	{
		return this.data.get(row);
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		Conducteur tmp = this.data.get(row);
		int toAdd = 0;
		Date toReturn = null;
		switch (col)
		{
			case 0:
				return tmp.getNom() + " " + tmp.getPrenom();
			case 1:
				toReturn = ConversionTime.stringToDate2(tmp.getFimoFco(), "yyyy-MM-dd");
				// Properties are read on every call, so a changed value takes effect at the next
				// getValueAt; a non-numeric value makes Integer.parseInt throw
				// NumberFormatException.
				toAdd = Integer.parseInt(System.getProperty("fco_expiration", "1826"));
				break;
			case 2:
				return ConversionTime.stringToDate2(tmp.getDateFinValiditeCarte(), "yyyy-MM-dd");
			case 3:
				toReturn = ConversionTime.stringToDate2(tmp.getDateVisite(), "yyyy-MM-dd");
				toAdd = Integer.parseInt(System.getProperty("medical_visit_expiration", "1826"));
				if (tmp.isNightWorker())
				{
					// Night workers use their own property, whose default of 200 days replaces the
					// 1826-day default.
					toAdd = Integer.parseInt(System.getProperty("medical_visit_night_expiration", "200"));
				}
				break;
			case 4:
				toReturn = ConversionTime.stringToDate2(tmp.getDateVisitePermis(), "yyyy-MM-dd");
				toAdd = Integer.parseInt(System.getProperty("medical_visit_driving_expiration", "1826"));
				break;
			case 5:
				toReturn = ConversionTime.stringToDate2(tmp.getAdr(), "yyyy-MM-dd");
				toAdd = Integer.parseInt(System.getProperty("adr_expiration", "1826"));
				break;
			case 6:
				toReturn = ConversionTime.stringToDate2(tmp.getCaces(), "yyyy-MM-dd");
				toAdd = Integer.parseInt(System.getProperty("caces_expiration", "1826"));
				break;
		}
		// When no date was parsed the cell is null rather than a shifted date; for example, a
		// visit on day D with the default offset gives D plus 1826 days.
		if (toReturn == null) return toReturn;
		return ConversionTime.addDay(toReturn, toAdd);
	}

	@Override
	public Class getColumnClass(int c)
	{
		// A null value in row 0 falls back to String.class.
		return this.getValueAt(0, c) == null ? String.class : this.getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// No cell is editable, so a table never calls setValueAt through cell editing.
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Writes the raw string into the driver for the given column and fires an update for that
		// one cell.
		TimsLogger.verbose("Setting value at " + row + "," + col + " to " + value + " (an instance of " + value.getClass() + ")");
		Conducteur tmp = this.data.get(row);
		switch (col)
		{
			case 2:
				tmp.setFimoFco((String) value);
				break;
			case 3:
				tmp.setDateFinValiditeCarte((String) value);
				break;
			case 5:
				tmp.setDateVisite((String) value);
				break;
		}
		this.fireTableCellUpdated(row, col);
	}

	public void removeAllElements()
	{
		// The count is taken before clearing because the size is 0 afterwards, and no event is
		// fired for a list that was already empty.
		int count = this.getRowCount();
		this.data.clear();
		if (count > 0) this.fireTableRowsDeleted(0, count - 1);
	}
}

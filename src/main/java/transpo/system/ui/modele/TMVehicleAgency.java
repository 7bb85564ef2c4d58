/*
 * Table model over per-row maps keyed by column name; each cell shows the Integer stored for that
 * column as hour text, with a missing value shown as zero.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Intervention;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class TMVehicleAgency extends TMPrintable2
{

	public TMVehicleAgency(Vector<?> list, Vector<String> date, ArrayList<Map<String, ?>> data)
	{
		super(list, date, data);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		String toReturn = "";
		Map<String, ?> tmp = this.data.get(row);
		Integer time = (Integer) tmp.get(getColumnName(column));
		time = time == null ? 0 : time;
		toReturn += ConversionTime.heureIntToString(time.intValue(), "h");
		// For every column other than index date.size(), an Intervention stored under the column
		// name plus "_INT" is returned instead of the hours text.
		if (column != this.date.size())
		{
			Intervention interv = (Intervention) tmp.get(getColumnName(column) + "_INT");
			if (interv != null) return interv;
		}
		return toReturn;
	}
}

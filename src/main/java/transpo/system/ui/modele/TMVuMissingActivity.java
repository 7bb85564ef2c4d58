/*
 * Read-only table model listing missing vehicle activity periods: one DCMissingVuActivity per row,
 * with the vehicle label, begin and end in three columns headed by the translated titres.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.DCMissingVuActivity;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modèle pour la table contenant les activités manquantes des VU.
 */
public class TMVuMissingActivity extends AbstractTableModel
{

	private ArrayList<DCMissingVuActivity> data;

	String[] titres = { LanguageTranslator.getString("generics.vehicle"), LanguageTranslator.getString("generics.begin"), LanguageTranslator.getString("generics.end") };

	public TMVuMissingActivity(ArrayList<DCMissingVuActivity> data)
	{
		this.data = data;
	}

	@Override
	public int getColumnCount()
	{
		return this.titres.length;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		DCMissingVuActivity tmp = this.data.get(row);
		String retour = "";
		// Any column past the three titled ones falls through to an empty string; dates are shown
		// in French form through ConversionTime.dateToStringFr.
		switch (column)
		{
			case 0:
				// The label is looked up from the stored vehicle id on every getValueAt call.
				retour = Vehicule.getVehicleLibelle(tmp.getVehicleId());
				break;
			case 1:
				retour = ConversionTime.dateToStringFr(tmp.getBegin());
				break;
			case 2:
				retour = ConversionTime.dateToStringFr(tmp.getEnd());
				break;
		}

		return retour;
	}

	@Override
	public int getRowCount()
	{
		return this.data.size();
	}

	@Override
	public String getColumnName(int col)
	{
		return this.titres[col];
	}
}

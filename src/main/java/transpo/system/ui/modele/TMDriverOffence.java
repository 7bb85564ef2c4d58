/*
 * Read-only table model that lists a driver's offences. Most columns format fields of the Offence
 * record directly. Column 3 computes the authorised threshold by resolving the offence part, then
 * its offence type, then choosing a threshold key from the type name and, for weekly-work
 * offences, from the driver type. The key is passed with the type and part name to
 * Fonctions.getOffenceThreshold.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class TMDriverOffence extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	ArrayList<Offence> donnees;

	//titres des colonnes
	String[] titres = 
	{
		LanguageTranslator.getString("generics.date"),
		LanguageTranslator.getString("offence.time"),
		LanguageTranslator.getString("generics.designation"),
		LanguageTranslator.getString("offence.autorisedThreshold"),
		LanguageTranslator.getString("offence.threshold"),
		LanguageTranslator.getString("offence.type"),
		LanguageTranslator.getString("offence.maxCost")
	};

	public TMDriverOffence(ArrayList<Offence> donnees) {

		//constructeur du tableau

		//donnees
		this.donnees = donnees;
	}

	public int getColumnCount() {

		//retourne le nombre de colonnes
		return titres.length;
	}

	public Object getValueAt(int row, int col) {

		//retourne la valeur de la cellule
		Offence donnee = donnees.get(row);
		OffencePart part = null;
		OffenceType type = null;

		switch (col) {
			case 0:
				return ConversionTime.dateToString(donnee.getDate(), "dd/MM/yyyy");
			case 1:
				return ConversionTime.heureIntToString(donnee.getTime(), "h");
			case 2:
				return donnee.getDesignation();
			case 3:
			{
				// The part id leads to the type id; when no type is found, the cell shows the
				// translated "unknown" text.
				part = OffencePart.getOffencePart( donnee.getOffencePartId() );
				type = OffenceType.getOffenceType( part.getOffenceTypeId() );
				if ( type == null )
				{
					return LanguageTranslator.getString("generics.unknown");
				}
				// For weekly work the key gets a suffix by driver type: .GR for type 1, .ZC for
				// type 2 and .ME for any other, so type 2 gives "offence.threshold.ZC". If the
				// driver lookup throws, the key stays "offence.threshold" and a warning is logged.
				String sThreshold = "offence.threshold.minor";
				if ( type.getName().equals( "offence.type.weeklyWork" ) )
				{
					sThreshold = "offence.threshold";
					try
					{
						Conducteur detailConducteur = Conducteur.getDriver(null, donnee.getDriverId() );
						int driverType = detailConducteur.getCleTypeConducteur();
						sThreshold += driverType == 1 ? ".GR" : ( driverType == 2 ? ".ZC" : ".ME" );
					}
					catch ( Exception ex )
					{
						TimsLogger.warn( "Driver not found " + donnee.getDriverId() );
					}
				}
				// Manual-input offences use the plain key with no suffix.
				if ( type.getName().equals( "offence.type.manualInput" ) )
				{
					sThreshold = "offence.threshold";
				}
				int threshold = Fonctions.getOffenceThreshold(type, part.getName(), sThreshold).getThreshold();
				return ConversionTime.heureIntToString(threshold, "h");
			}
			case 4:
				return ConversionTime.heureIntToString(donnee.getThreshold(), "h");
			case 5:
				return Fonctions.getTypeWording(donnee.getType());
			case 6:
				// The cost is shown with a euro sign appended.
				return donnee.getCost() + " €";
		}
		// Column indexes outside 0 to 6 show the translated "unknown" text.
		return LanguageTranslator.getString("generics.unknown");
	}

	public ArrayList<Offence> getData()
	{
		return donnees;
	}

	public int getRowCount() {
		return donnees.size();
	}

	public String getColumnName(int col) {
		return titres[col];
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}

/*
 * Shows the offences of an agency, resolving each driver's name from the driver list and each
 * authorised threshold from the offence's part and type. Every cell is a formatted string and the
 * table is read-only.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Modèle de table pour les infractions
 */
public class TMAgencyOffence extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	Vector<Offence> donnees;
	Vector<Conducteur> drivers;
	String[] titres={LanguageTranslator.getString("generics.driver"), LanguageTranslator.getString("generics.date"), LanguageTranslator.getString("offence.time"), LanguageTranslator.getString("generics.designation"), LanguageTranslator.getString("offence.autorisedThreshold"), LanguageTranslator.getString("offence.threshold"), LanguageTranslator.getString("offence.type"), LanguageTranslator.getString("offence.maxCost")};
	
	/**
	 * Initialise le modèle
	 * @param alDonnees Liste des infractions
	 * @param alDrivers Liste des conducteurs
	 */
	public TMAgencyOffence(ArrayList<Offence> alDonnees, ArrayList<Conducteur> alDrivers)
	{
		super();
		// The ArrayList constructor copies both lists into new Vectors, whereas the Vector
		// constructor keeps the given references.
		donnees=new Vector<Offence>(alDonnees);
		drivers=new Vector<Conducteur>(alDrivers);
	}
	public TMAgencyOffence(Vector<Offence> donnees, Vector<Conducteur> drivers)
	{
		super();
		this.donnees=donnees;
		this.drivers=drivers;
	}
	
	public int getColumnCount() {
		return titres.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		Offence donnee = donnees.get(rowIndex);
		
		switch (columnIndex)
		{
			case 0:
				try
				{
					// Any exception from the driver lookup, such as a missing id, is logged and
					// shown as "unknown" instead of breaking the cell.
					Conducteur driver = Conducteur.getDriver(drivers, donnee.getDriverId());
					return driver.getNom()+" "+driver.getPrenom();
				}catch(Exception ex)
				{
					TimsLogger.warn("Driver not found "+donnee.getDriverId());
					return LanguageTranslator.getString("generics.unknown");
				}
			case 1:
				return ConversionTime.dateToString(donnee.getDate(), "dd/MM/yyyy");
			case 2:
				return ConversionTime.heureIntToString(donnee.getTime(), "h");
			case 3:
				return donnee.getDesignation();
			case 4: 
				OffencePart part = OffencePart.getOffencePart(donnee.getOffencePartId());
				OffenceType type = OffenceType.getOffenceType(part.getOffenceTypeId());
				if (type == null)
					return LanguageTranslator.getString("generics.unknown");
				// The threshold key defaults to "offence.threshold.minor". Weekly work uses
				// "offence.threshold" plus a suffix chosen by driver type, so type 2 gives
				// "offence.threshold.ZC". Manual input uses plain "offence.threshold".
				String sThreshold="offence.threshold.minor";
				int driverType;
				if (type.getName().equals("offence.type.weeklyWork"))
				{
					sThreshold="offence.threshold";
					try {
						driverType = Conducteur.getDriver(drivers, donnee.getDriverId()).getCleTypeConducteur();
						sThreshold+= (driverType == 1 ? ".GR" : (driverType == 2 ? ".ZC" : ".ME" ));
					} catch (Exception ex) {
						// If the driver cannot be found, the weekly-work key stays as
						// "offence.threshold" with no suffix.
						TimsLogger.warn("Driver not found "+donnee.getDriverId());
					}
				}
				
				if (type.getName().equals("offence.type.manualInput"))
					sThreshold="offence.threshold";
				int threshold = Fonctions.getOffenceThreshold(type, part.getName(), sThreshold).getThreshold();
				return ConversionTime.heureIntToString(threshold, "h");
			case 5:
				// Column 5 shows the threshold stored on the offence itself, while column 4 shows
				// the configured limit.
				return ConversionTime.heureIntToString(donnee.getThreshold(), "h");
			case 6:
				return getTypeOffenceWording(donnee.getType());
			case 7:
				return donnee.getCost()+" €";
			default:
				return LanguageTranslator.getString("generics.unknown");
		}
	}
	

	
	/**
	 * Maps the severity codes 0 to 3 to translated labels; any other code gives "unknown".
	 */
	private String getTypeOffenceWording(int type)
	{
		if (type == 0)
			return LanguageTranslator.getString("generics.information");
		if (type == 1)
			return LanguageTranslator.getString("offence.minor");
		if (type == 2)
			return LanguageTranslator.getString("offence.serious");
		if (type == 3)
			return LanguageTranslator.getString("offence.verySerious");
		return LanguageTranslator.getString("generics.unknown");
	}
	
	/**
	 * Donner la liste des données
	 * @return La liste des infractions contenues dans la grille
	 */
	public Vector<Offence> getData()
	{
		return donnees;
	}
	public int getRowCount() {
		return donnees.size();
	}
	public String getColumnName(int col)
	{
		return titres[col];
	}
	
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}

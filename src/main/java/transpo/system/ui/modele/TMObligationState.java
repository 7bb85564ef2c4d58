package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.awt.Color;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Table model with one row per driver: agency and driver columns, then three columns per
 * obligation type (date, colour, colour code).
 */
public class TMObligationState extends AbstractTableModel 
{
	private static final long serialVersionUID = 1L;

	private Vector<Conducteur> rows = null;
	private Vector<EmployeeObligationType> columns = null;
	private Vector<EmployeeObligation> datas = null;
	
	public TMObligationState(Vector<Conducteur> rows, Vector<EmployeeObligationType> columns, Vector<EmployeeObligation> datas)
	{
		super();
		this.rows = rows;
		this.columns = columns;
		this.datas = datas;
	}
	
	/**
	 * Example: 3 obligation types give 3*3+2 = 11 columns.
	 */
	public int getColumnCount() 
	{
		// two first columns contains Agency name and the driver name
		// then for each obligation, we have time, couleur_fond, and ID (for later manipulation)
		return ((columns.size() * 3) + 2);
	}

	public int getRowCount() 
	{
		return (rows.size());
	}
	
	public String getColumnName(int col)
	{
		if(col == 0)
			return LanguageTranslator.getString("generics.agency");
		if(col == 1)
			return LanguageTranslator.getString("generics.driver");
		
		// Same layout as the date, colour and ID triplets: column 5 is type 1 date.
		int colF = (col - 2) / 3;
		int text = (col - 2) % 3;
		
		String columnName = columns.get(colF).getName();
		switch(text)
		{
			case 1:
				columnName += "_COLOR";
				break;
			case 2:
				// Obligation Type ID
				columnName += "_ID";
				break;
			case 0:
			default:
			break;
		}
		
		return (columnName);
	}
	
	public Conducteur getRow(int row)
	{
		return (rows.get(row));
	}
	
	/**
	 * Derived from row 0, so this throws on an empty table.
	 */
	public Class getColumnClass(int c)
	{
		return ( (getValueAt(0, c)==null) ? String.class : getValueAt(0, c).getClass() );
	}

	/*
	 * Done to show value :
	 * - agency name into the first column and driver name into the second column of the table
	 * - obligation date
	 * - the color depends on :
	 * 		days before the expiration (errorThreshold and warningThreshold)
	 * 		state of obligation (done or not)
	 * */
	public Object getValueAt(int row, int col) 
	{
		Object retour = null;
		
		// Read before the column test, so every column needs a valid row index.
		int conducteurID = rows.get(row).getCleConducteur();
		
		// Is First column
		if (col==0)
		{
			int agencyID = rows.get(row).getCleAgence();
			Agence agency = Agence.find(Agence.getList(), agencyID);
			
			String agencyString = null;
			if(agency == null)
			{
				agencyString = LanguageTranslator.getString("generics.unknown");
			}
			else
			{
				agencyString = agency.getDescription();
			}
			
			retour = agencyString;
		}
		else
		{
			// Driver Name Column
			if(col == 1)
			{
				retour = rows.get(row).toString();
			}
			else
			{
				retour = null;
				int obligationType = columns.get((col-2)/3).getId();
				
				int choixParam = (col - 2) % 3;
				
				// Only the first obligation matching the driver and type is used.
				for (EmployeeObligation toCheck : datas)
				{
					// Cell corresponding to Driver / Obligation type or not.
					if (toCheck.getDriverId()==conducteurID && toCheck.getTypeId()==obligationType)
					{
						try
						{
							Color color = null;
							int nbJour = 0;
							
							switch(choixParam)
							{
								// On retourne la valeur de l'obligation
								case 0:
									retour = toCheck.getDay(); 
									break;
								
								// on retourne la couleur de fond de la cellule
								case 1:
									
									Date dayOfValue = toCheck.getDay();
								
									// Nombre de jour avant la fin de validite
									nbJour = ConversionTime.getDaysBetween(new Date(), dayOfValue);
									
									// if we find an existing obligation
									if (toCheck.getState()==1)
									{
										// Not still processed most of the time
										if (nbJour>0)
											color = MainFrameTransport.BG_PASTEL_BLUE ;
											
										// Will probably never happen
										else
											color = MainFrameTransport.BG_PASTEL_RED;
									}
									else
									{
										// Thresholds come from the obligation type itself; an
										// unknown type throws DBObjectNotFoundException and the
										// cell becomes 0.
										int warningThreshold = EmployeeObligationType.getObligationType(obligationType).getWarningThreshold();
										int errorThreshold = EmployeeObligationType.getObligationType(obligationType).getErrorThreshold();
										// The error test comes first, so it takes priority when
										// both thresholds match.
										if (nbJour<=errorThreshold)
											color = MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT ;
										else if (nbJour<=warningThreshold)
											color = MainFrameTransport.BG_COLOR_ALERTE_DEFAULT;
										else
											color = MainFrameTransport.BG_COLOR_OK_DEFAULT;
									}
									retour = color;
									break;
									
								// On retourne la convention qui va etre utilisee pour les couleurs
								case 2:
									Date dayOfValue2 = toCheck.getDay();
									// Nombre de jour avant la fin de validite
									nbJour = ConversionTime.getDaysBetween(new Date(), dayOfValue2);
									
									// if we find an existing obligation
									if (toCheck.getState()==1)
									{
										// Not still processed most of the time
										if (nbJour>0)
											color = MainFrameTransport.BG_PASTEL_BLUE ;
											
										// Will probably never happen
										else
											color = MainFrameTransport.BG_PASTEL_RED;
									}
									else
									{
										int warningThreshold = EmployeeObligationType.getObligationType(obligationType).getWarningThreshold();
										int errorThreshold = EmployeeObligationType.getObligationType(obligationType).getErrorThreshold();
										if (nbJour<=errorThreshold)
											color = MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT ;
										else if (nbJour<=warningThreshold)
											color = MainFrameTransport.BG_COLOR_ALERTE_DEFAULT;
										else
											color = MainFrameTransport.BG_COLOR_OK_DEFAULT;				
									}
									
									if (MainFrameTransport.BG_COLOR_OK_DEFAULT.equals(color))
									{
										retour = 1;
									}
									else if(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT.equals(color))
									{
										retour = 2;
									}
									else if(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT.equals(color))
									{
										retour = 3;
									}
									else if(MainFrameTransport.BG_PASTEL_RED.equals(color))
									{
										retour = 4;
									}
									else if(MainFrameTransport.BG_PASTEL_BLUE.equals(color))
									{
										retour = 5;
									}
									
									break;
							}
						}
						catch(DBObjectNotFoundException ex)
						{
							ex.printStackTrace();
							retour = 0;
						}
						//on a trouve la case on peut partir
						return retour;
					}
				}
			}
		}
		
		// Null when the driver has no obligation of this type.
		return retour;
	}

	public boolean isCellEditable(int row, int col)
	{
		return (false);
	}
	
	/**
	 * Ne modifie aucune donnee, notifie seulement la cellule.
	 */
	public void setValueAt(Object value, int row, int col) 
	{
		// A null value throws here.
		TimsLogger.verbose("Setting value at " + row + "," + col + " to " + value	+ " (an instance of " + value.getClass() + ")");

		Conducteur tmp = rows.get(row);
		// Indexes the type list with the raw table column, not (col-2)/3, so large column indexes
		// throw before the notification.
		EmployeeObligationType obligation = columns.get(col);

		fireTableCellUpdated(row, col);
	}

	
}

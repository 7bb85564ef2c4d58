package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Table model with one row per vehicle: agency and vehicle columns, then three columns per
 * intervention type (date, background colour, colour code).
 */
public class  TMInterventionState extends AbstractTableModel 
{
	private static final long serialVersionUID = 1L;

	private Vector<Vehicule> rows = null;
	private Vector<InterventionType> columns = null;
	private Vector<Intervention> datas = null;
	
	public TMInterventionState(Vector<Vehicule> rows, Vector<InterventionType> columns, Vector<Intervention> datas)
	{
		this.rows = rows;
		this.columns = columns;
		this.datas = datas;
	}
	
	/**
	 * Example: 4 intervention types give 4*3+2 = 14 columns.
	 */
	public int getColumnCount() 
	{
		// 2 = agence + vehicule
		// 3 = description dans la cellule, couleur de fond, cle en BDD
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
			return LanguageTranslator.getString("generics.vehicle");
		
		// Column 2 maps to type 0 date, 3 to its colour, 4 to its code, 5 to type 1 date, and so
		// on.
		int colF = (col - 2) / 3;
		int text = (col - 2) % 3;
		
		String columnName = columns.get(colF).getName();
		switch(text)
		{
			case 1:
				columnName += "_COLOR";
				break;
			case 2:
				// Intervention Type ID
				columnName += "_ID";
				break;
			case 0:
			default:
			break;
		}
		
		return (columnName);
	}
	
	public Vehicule getRow(int row)
	{
		return (rows.get(row));
	}
	
	/**
	 * Derived from row 0, so this throws when there are no rows; an empty cell in row 0 makes the
	 * whole column String.
	 */
	public Class getColumnClass(int c)
	{
		return ( (getValueAt(0, c)==null) ? String.class : getValueAt(0, c).getClass() );
	}

	/*
	 * Done to show value :
	 * - agency name
	 * - vehicle name 
	 * - intervention date
	 * - the color depends on :
	 * 		days before the expiration (errorThreshold and warningThreshold)
	 * 		state of intervention (not done or done)
	 * */
	public Object getValueAt(int row, int col) 
	{
		Object retour = null;
		
		// Read before the column test, so every column needs a valid row index.
		int vehiculeID = rows.get(row).getCleVehicule();
		
		// Is First column
		if (col==0)
		{
			int agencyID = rows.get(row).getAgencyId();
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
			// Vehicle Name Column
			if(col == 1)
			{
				retour = rows.get(row).toString();
			}
			else
			{
				retour = null;
				int interventionType = columns.get((col-2)/3).getId();
				
				int choixParam = (col - 2) % 3;
				
				// Only the first matching intervention for the vehicle and type is used; later
				// duplicates are ignored.
				for (Intervention toCheck : datas)
				{
					// Cell corresponding to Vehicle / Intervention type or not.
					if (toCheck.getVehicleId()==vehiculeID && toCheck.getTypeId()==interventionType)
					{
						try
						{
							Color color = null;
							int nbJour = 0;
							
							switch(choixParam)
							{
								// On retourne la valeur de l'intervention
								case 0:
									retour = toCheck.getDay();
									break;
								
								// on retourne la couleur de fond de la cellule
								case 1:
									
									Date dayOfValue = toCheck.getDay();
								
									// Nombre de jour avant la fin de validite
									nbJour = ConversionTime.getDaysBetween(new Date(), dayOfValue);
									
									// if we find an existing intervention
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
										// Thresholds are read from system properties on every
										// call; a non-numeric value throws and the catch below
										// returns 0 for the cell.
										int warningThreshold = Integer.parseInt(System.getProperty("intervention_warning", "60"));
										int errorThreshold = Integer.parseInt(System.getProperty("intervention_error", "10"));
										// The error test comes first, so a threshold at or above
										// the warning one leaves only the red and OK colours.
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
									
									// if we find an existing intervention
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
										int warningThreshold = Integer.parseInt(System.getProperty("intervention_warning", "60"));
										int errorThreshold = Integer.parseInt(System.getProperty("intervention_error", "10"));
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
						catch(Exception ex)
						{
							ex.printStackTrace();
							// Any failure in the cell turns its value into 0 instead of
							// propagating to the table.
							retour = 0;
						}
						//on a trouve la case on peut partir
						return retour;
					}
				}
			}
		}
		
		// Null when the vehicle has no intervention of this type.
		return retour;
	}

	public boolean isCellEditable(int row, int col)
	{
		return (false);
	}
	
	/**
	 * Adds the given intervention to the data and notifies the cell.
	 */
	public void setValueAt(Object value, int row, int col) 
	{
		// value must not be null; getClass throws before anything is added.
		TimsLogger.verbose("Setting value at " + row + "," + col + " to " + value	+ " (an instance of " + value.getClass() + ")");

		// Appends whatever is passed, so value must be an Intervention; the cell shows it only if
		// it is the first match for its vehicle and type.
		datas.add((Intervention) value);
		
		fireTableCellUpdated(row, col);
	}
}
